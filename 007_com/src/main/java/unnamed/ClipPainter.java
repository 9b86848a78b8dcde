/*
 * Wraps an MIDP Graphics and a Nokia DirectGraphics on the same target. It forwards clip, colour,
 * shape and text calls, and keeps a current alpha and a fixed-point scale pair (dx, dy, with 256
 * meaning unchanged) that the image methods apply themselves. bind must run before any drawing
 * method, because g and dg stay null until then. When alpha is 255 and both scales are 256, images
 * go straight to Graphics. Otherwise pixels are read one source row or column at a time, resampled
 * with 13-bit fixed-point steps, trimmed to the current clip and written with drawRGB. Anchor bits
 * follow the Graphics constants: 1 HCENTER, 2 VCENTER, 8 RIGHT, 32 BOTTOM, 64 BASELINE.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ClipPainter {

    /**
     * Target of every clip, colour, text and image call; it is null until bind runs.
     */
    private Graphics g;
    /**
     * DirectGraphics view of the same target, used for ARGB colours and filled triangles; bind
     * replaces it together with g.
     */
    private DirectGraphics dg;
    public boolean ready;
    /**
     * Read by drawImage, drawImageRegion and fillTriangle; at 0 or less both image methods return
     * without drawing.
     */
    private int alpha = 255;
    /**
     * Scale factor in 1/256 steps: 256 keeps the size, 128 halves it and 512 doubles it.
     */
    private int dx = 256;
    private int dy = 256;
    private FontWrapper font = new FontWrapper(Font.getDefaultFont());
    private int[] clip = new int[4];
    /**
     * Rectangle as x, y, width, height that saveClip writes and restoreClip reads; it starts as
     * the full area, so restoring before any save sets the clip to the whole surface.
     */
    private int[] backup = new int[4];

    /**
     * Both arrays start at origin 0,0 with the given size.
     */
    public ClipPainter(int width, int height) {
        backup[2] = width;
        clip[2] = width;
        backup[3] = height;
        clip[3] = height;
    }

    public final void bind(Graphics g) {
        this.g = g;
        this.dg = DirectUtils.getDirectGraphics(g);
        // ready turns true on the first bind and stays true on later binds.
        if (!ready) {
            g.getClipWidth();
            g.getClipHeight();
            ready = true;
        }
    }

    public final void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public final void clipRect(int x, int y, int width, int height) {
        g.clipRect(x, y, width, height);
    }

    /**
     * There is only one slot, so a second saveClip before restoreClip overwrites the first and
     * saves do not nest.
     */
    public final void saveClip() {
        backup[0] = g.getClipX();
        backup[1] = g.getClipY();
        backup[2] = g.getClipWidth();
        backup[3] = g.getClipHeight();
    }

    public final void restoreClip() {
        g.setClip(backup[0], backup[1], backup[2], backup[3]);
    }

    public final int getClipX() {
        return g.getClipX();
    }

    public final int getClipY() {
        return g.getClipY();
    }

    public final int getClipWidth() {
        return g.getClipWidth();
    }

    public final int getClipHeight() {
        return g.getClipHeight();
    }

    /**
     * The stored value is capped at 255; the DirectGraphics colour places the argument in the top
     * byte above the current RGB from Graphics.
     */
    public final void setAlpha(int alpha) {
        this.alpha = Math.min(alpha, 255);
        this.dg.setARGBColor(alpha << 24 | this.g.getColor());
    }

    /**
     * Changes only the Graphics RGB and leaves the stored alpha alone; components are shifted
     * without masking, so each must be 0..255.
     */
    public final void setRgb(int r, int g, int b) {
        this.g.setColor(r << 16 | g << 8 | b);
    }

    public final void setArgb(int argb) {
        int alpha1;

        // A zero top byte keeps the previous alpha: setArgb(0xFF0000) paints red at the current
        // alpha, while 0x80FF0000 also sets alpha to 128.
        if ((alpha1 = argb >>> 24) > 0) {
            this.alpha = alpha1;
        }

        dg.setARGBColor(this.alpha << 24 | (argb >> 16 & 255) << 16 | (argb >> 8 & 255) << 8 | argb & 255);
    }

    public final int getColor() {
        return this.g.getColor();
    }

    /**
     * Linear blend per channel with t in 1/256 steps, where t 0 gives argb1 and t 256 gives argb2.
     * For example, with r1 0, r2 200 and t 128, red is 0 + (200*128 >> 8) = 100. A t outside
     * 0..256 can push channels out of range and into neighbouring bytes.
     */
    public static int blendColors(int argb1, int argb2, int t) {
        int a1 = argb1 >>> 24;
        int a2 = argb2 >>> 24;
        int r1 = argb1 >> 16 & 255;
        int r2 = argb2 >> 16 & 255;
        int g1 = argb1 >> 8 & 255;
        int g2 = argb2 >> 8 & 255;
        int b1 = argb1 & 255;
        int b2 = argb2 & 255;
        int a = 0;
        int r;
        int g;
        int b;
        // Alpha stays 0 when both inputs have zero alpha, and setArgb then reads 0 as keeping the
        // current alpha.
        if (a1 > 0 || a2 > 0) {
            a = a1 + ((a2 - a1) * t >> 8);
        }

        r = r1 + ((r2 - r1) * t >> 8);
        g = g1 + ((g2 - g1) * t >> 8);
        b = b1 + ((b2 - b1) * t >> 8);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public final void setBlendedColor(int argb1, int argb2, int t) {
        this.setArgb(blendColors(argb1, argb2, t));
    }

    /**
     * Negative factors become 0; a zero factor gives a scaled size of 0, and both image methods
     * then draw nothing.
     */
    public final void setScale(int dx, int dy) {
        if (dx < 0) {
            dx = 0;
        }

        if (dy < 0) {
            dy = 0;
        }

        this.dx = dx;
        this.dy = dy;
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        this.g.drawLine(x1, y1, x2, y2);
    }

    public final void drawRect(int x, int y, int w, int h) {
        this.g.drawRect(x, y, w, h);
    }

    public final void fillRect(int x, int y, int w, int h) {
        this.g.fillRect(x, y, w, h);
    }

    public final void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        this.g.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
        this.g.drawString("x", -50, -50, 0);
    }

    public final void fillRoundRect(int x, int y, int w, int h) {
        // The arc is half the shorter side, so a 40x20 rectangle gets arcs of 10.
        int arc = Math.min(w, h) >> 1;
        this.fillRoundRect(x, y, w, h, arc, arc);
    }

    public final void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        this.g.drawRoundRect(x, y, w, h, arcWidth, arcHeight);
    }

    public final void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        // A sweep of zero or less draws nothing; a sweep of 360 or more is drawn as two 180-degree
        // halves from angle 0.
        if (arcAngle > 0) {
            if (arcAngle >= 360) {
                this.g.fillArc(x, y, w, h, 0, 180);
                this.g.fillArc(x, y, w, h, 180, 180);
            } else {
                this.g.fillArc(x, y, w, h, startAngle, arcAngle);
            }
            this.g.fillArc(x, y, w, h, startAngle, arcAngle);
        }
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        // Drawn through DirectGraphics with the stored alpha over the Graphics RGB, so this shape
        // follows setAlpha while fillRect does not.
        this.dg.fillPolygon(new int[]{x1, x2, x3}, 0, new int[]{y1, y2, y3}, 0, 3, this.alpha << 24 | this.g.getColor());
    }

    public final void setFont(FontWrapper font) {
        // drawText measures with this wrapper, so it has to match the font set on Graphics.
        this.font = font;
        this.g.setFont(font.font);
    }

    /**
     * Turns the anchor into a top-left point using the current font, then draws with anchor 0
     * (top-left). For HCENTER|BASELINE (1|64), a 60-pixel-wide text with baseline 12 moves x left
     * 30 and y up 12. VCENTER moves up half the baseline position, not half the font height.
     */
    public final void drawText(String text, int x, int y, int anchor) {
        if ((anchor & 32) != 0) {
            y -= this.font.font.getHeight();
        }

        if ((anchor & 64) != 0) {
            y -= this.font.font.getBaselinePosition();
        }

        if ((anchor & 8) != 0) {
            x -= this.font.stringWidth(text);
        }

        if ((anchor & 2) != 0) {
            y -= this.font.font.getBaselinePosition() >> 1;
        }

        if ((anchor & 1) != 0) {
            x -= this.font.stringWidth(text) >> 1;
        }

        this.g.drawString(text, x, y, 0);
    }

    /**
     * The anchor is resolved against the unscaled image size before any scaling is done.
     */
    public final void drawImage(SpriteImage image, int x, int y, int anchor) {
        if (this.alpha <= 0) {
            return;
        }

        if ((anchor & 32) != 0) {
            y -= image.getHeight();
        }

        if ((anchor & 8) != 0) {
            x -= image.getWidth();
        }

        if ((anchor & 2) != 0) {
            y -= image.getHeight() >> 1;
        }

        if ((anchor & 1) != 0) {
            x -= image.getWidth() >> 1;
        }

        // Opaque, unscaled images go straight to Graphics; any other alpha or scale takes the
        // row-by-row resampling below.
        if (this.alpha == 255 && this.dx == 256 && this.dy == 256) {
            this.g.drawImage(image.image, x, y, 0);
        } else {
            int x1 = x;
            int y1 = y;
            int rx = 0;
            int ry = 0;
            int w = image.getWidth();
            int h = image.getHeight();
            int width = w * this.dx >> 8;
            int height = h * this.dy >> 8;
            if (width != 0 && height != 0) {
                // These steps shift the start so the anchored edge stays put after scaling. A
                // 40-pixel image at scale 128 is 20 wide; with RIGHT at x 100, the first pass
                // gives 60 and this one gives 80, so the image spans 80 to 100.
                if ((anchor & 32) != 0) {
                    y1 += h - height;
                }

                if ((anchor & 8) != 0) {
                    x1 += w - width;
                }

                if ((anchor & 2) != 0) {
                    y1 += h - height >> 1;
                }

                if ((anchor & 1) != 0) {
                    x1 += w - width >> 1;
                }

                try {
                    // arridr holds one full source row; arridw holds one scaled destination row,
                    // indexed by destination x.
                    int[] arridr = new int[w];
                    int[] arridw = new int[width];
                    // 13-bit fixed-point step through the source pixels
                    int gx = (w << 13) / width;
                    // Same step for rows: h 30 scaled to height 60 gives gy 4096, so destination
                    // row 5 reads source row (5*4096) >> 13 = 2.
                    int gy = (h << 13) / height;
                    // rx and ry count the leading destination columns and rows that lie left of or
                    // above the clip. When width and height overrun the clip, they are cut so the
                    // right and bottom ends meet its edge. From here on they act as end indices
                    // for loops that start at rx and ry.
                    if (x1 < this.g.getClipX()) {
                        rx = this.g.getClipX() - x1;
                    }

                    if (x1 + width > this.g.getClipX() + this.g.getClipWidth()) {
                        width -= x1 + width - (this.g.getClipX() + this.g.getClipWidth());
                    }

                    if (y1 < this.g.getClipY()) {
                        ry = this.g.getClipY() - y1;
                    }

                    if (y1 + height > this.g.getClipY() + this.g.getClipHeight()) {
                        height -= y1 + height - (this.g.getClipY() + this.g.getClipHeight());
                    }

                    int i;
                    // With partial alpha, pixels whose alpha byte is zero are copied unchanged;
                    // every other pixel gets this.alpha << 24 added to its value.
                    if (this.alpha <= 254) {
                        for (i = ry; i < height; i++) {
                            image.readPixels(arridr, 0, w, 0, (i * gy) >> 13, w, 1);
                            int x2 = rx;
                            while (x2 < width) {
                                int t1 = (x2 * gx) >> 13;
                                arridw[x2] = (arridr[t1] >>> 24 == 0) ? arridr[t1] : arridr[t1] + (this.alpha << 24);
                                ++x2;
                            }
                            // Draws width - rx pixels, starting at buffer index rx, at screen x x1
                            // + rx, with alpha processing on.
                            this.g.drawRGB(arridw, rx, width - rx, x1 + rx, y1 + i, width - rx, 1, true);
                        }
                    } else {
                        // If nothing lies inside the clip, the opaque path stops before reading
                        // any pixels.
                        if (width - rx <= 0 || height - ry <= 0) {
                            return;
                        }
                        for (i = ry; i < height; i++) {
                            image.readPixels(arridr, 0, w, 0, (i * gy) >> 13, w, 1);
                            for (int x3 = rx; x3 < width; x3++) {
                                // Nearest-neighbour pick: destination x maps to source column (x *
                                // gx) >> 13.
                                arridw[x3] = arridr[(x3 * gx) >> 13];
                            }
                            this.g.drawRGB(arridw, rx, width - rx, x1 + rx, y1 + i, width - rx, 1, true);
                        }
                    }
                } catch (Exception exception) {
                }
            }
        }
    }

    /**
     * The dx and dy parameters are the destination point and hide the scale fields, which this
     * method reads as this.dx and this.dy. trans takes the Sprite transform values; opaque,
     * unscaled calls go to Graphics.drawRegion and all others are resampled here.
     */
    public final void drawImageRegion(SpriteImage image, int sx, int sy, int sw, int sh, int trans, int dx, int dy, int anchor) {
        if (this.alpha <= 0) {
            return;
        }

        if (this.alpha == 255 && this.dx == 256 && this.dy == 256) {
            this.g.drawRegion(image.image, sx, sy, sw, sh, trans, dx, dy, anchor);
        } else {
            int width = sw * this.dx >> 8;
            int height = sh * this.dy >> 8;
            if (width != 0 && height != 0) {
                int rx = 0;
                int ry = 0;
                try {
                    int[] arridr;
                    int[] arridw;
                    switch (trans) {
                        // Transforms 4 to 7 turn the region a quarter turn, so the scaled source
                        // width becomes the on-screen height and the scaled source height the
                        // on-screen width; >> 9 gives half of a scaled size for centring. The
                        // buffers hold one source column of sh pixels and one destination line of
                        // height pixels.
                        default: {
                            if ((anchor & 32) != 0) {
                                dy -= sw * this.dx >> 8;
                            }

                            if ((anchor & 8) != 0) {
                                dx -= sh * this.dy >> 8;
                            }

                            if ((anchor & 2) != 0) {
                                dy -= sw * this.dx >> 9;
                            }

                            if ((anchor & 1) != 0) {
                                dx -= sh * this.dy >> 9;
                            }

                            arridr = new int[sh];
                            arridw = new int[height];
                            break;
                        }
                        case 1:
                        case 2:
                        case 3:
                        // Transforms 0 to 3 keep the orientation, so anchors use the scaled sw and
                        // sh; for example, sw 40 at scale 256 with HCENTER moves dx left 20.
                        case 0: {
                            if ((anchor & 32) != 0) {
                                dy -= sh * this.dy >> 8;
                            }

                            if ((anchor & 8) != 0) {
                                dx -= sw * this.dx >> 8;
                            }

                            if ((anchor & 2) != 0) {
                                dy -= sh * this.dy >> 9;
                            }

                            if ((anchor & 1) != 0) {
                                dx -= sw * this.dx >> 9;
                            }

                            arridr = new int[sw];
                            arridw = new int[width];
                        }
                    }

                    // 13-bit fixed-point steps through the source region, as in drawImage.
                    int gx = (sw << 13) / width;
                    int gy = (sh << 13) / height;
                    // Trimmed to the clip as in drawImage: rx and ry count leading pixels outside
                    // the clip, and width and height become end indices.
                    if (dx < this.g.getClipX()) {
                        rx = this.g.getClipX() - dx;
                    }

                    if (dx + width > this.g.getClipX() + this.g.getClipWidth()) {
                        width -= dx + width - (this.g.getClipX() + this.g.getClipWidth());
                    }

                    if (dy < this.g.getClipY()) {
                        ry = this.g.getClipY() - dy;
                    }

                    if (dy + height > this.g.getClipY() + this.g.getClipHeight()) {
                        height -= dy + height - (this.g.getClipY() + this.g.getClipHeight());
                    }

                    int i;
                    if (this.alpha > 254) {
                        switch (trans) {
                            case 0: {
                                // With no transform, destination row i reads source row sy + ((i *
                                // gy) >> 13).
                                for (i = ry; i < height; i++) {
                                    image.readPixels(arridr, 0, sw, sx, (i * gy >> 13) + sy, sw, 1);
                                    for (int w = rx; w < width; w++) {
                                        arridw[w] = arridr[(w * gx) >> 13];
                                    }
                                    this.g.drawRGB(arridw, 0, width, dx, dy + i, width, 1, true);
                                }
                                break;
                            }
                            case 1: {
                                // Vertical flip: rows are filled in top-down order but drawn from
                                // the bottom, at dy + height - i - 1.
                                for (i = ry; i < height; i++) {
                                    image.readPixels(arridr, 0, sw, sx, (i * gy >> 13) + sy, sw, 1);
                                    for (int w = 0; w < arridw.length - rx; w++) {
                                        arridw[w] = arridr[(w * gx) >> 13];
                                    }
                                    this.g.drawRGB(arridw, 0, width, dx, dy + height - i - 1, width, 1, true);
                                }
                                break;
                            }
                            case 2: {
                                // Horizontal mirror: the row buffer is filled from its end
                                // backwards.
                                for (i = ry; i < height; i++) {
                                    image.readPixels(arridr, 0, sw, sx, (i * gy >> 13) + sy, sw, 1);
                                    for (int w = 0; w < arridw.length - rx; w++) {
                                        arridw[arridw.length - 1 - w] = arridr[(w * gx) >> 13];
                                    }
                                    this.g.drawRGB(arridw, 0, width, dx, dy + i, width, 1, true);
                                }
                                break;
                            }
                            case 3: {
                                // Both flips at once, a half turn: the mirrored buffer is drawn
                                // bottom-up.
                                for (i = ry; i < height; i++) {
                                    image.readPixels(arridr, 0, sw, sx, (i * gy >> 13) + sy, sw, 1);
                                    for (int w = 0; w < arridw.length - rx; w++) {
                                        arridw[arridw.length - 1 - w] = arridr[(w * gx) >> 13];
                                    }
                                    this.g.drawRGB(arridw, 0, width, dx, dy + height - i - 1, width, 1, true);
                                }
                                break;
                            }
                            case 4: {
                                // The quarter-turn cases read one source column per step
                                // (readPixels with width 1 and sh rows) at sx + ((i * gx) >> 13),
                                // and draw it as a horizontal line of height pixels. Case 4
                                // reverses the column and puts line i at dy + width - i - 1.
                                for (i = 0; i < width; i++) {
                                    image.readPixels(arridr, 0, 1, sx + ((i * gx) >> 13), sy, 1, sh);
                                    for (int w = 0; w < height; w++) {
                                        arridw[arridw.length - 1 - w] = arridr[(w * gy) >> 13];
                                    }
                                    this.g.drawRGB(arridw, 0, height, dx, dy + width - i - 1, height, 1, true);
                                }
                                break;
                            }
                            case 5: {
                                // Case 5 reverses the column and puts line i at dy + i, starting
                                // from rx.
                                for (i = rx; i < width; i++) {
                                    image.readPixels(arridr, 0, 1, sx + ((i * gx) >> 13), sy, 1, sh);
                                    for (int w = ry; w < height; w++) {
                                        arridw[arridw.length - 1 - w] = arridr[(w * gy) >> 13];
                                    }
                                    this.g.drawRGB(arridw, 0, height, dx, dy + i, height, 1, true);
                                }
                                break;
                            }
                            case 6: {
                                // Case 6 keeps the column order and puts line i at dy + width - i
                                // - 1.
                                for (i = 0; i < width; i++) {
                                    image.readPixels(arridr, 0, 1, sx + ((i * gx) >> 13), sy, 1, sh);
                                    for (int w = 0; w < height; w++) {
                                        arridw[w] = arridr[(w * gy) >> 13];
                                    }
                                    this.g.drawRGB(arridw, 0, height, dx, dy + width - i - 1, height, 1, true);
                                }
                                break;
                            }
                            case 7: {
                                // Case 7 keeps the column order and puts line i at dy + i.
                                for (i = 0; i < width; i++) {
                                    image.readPixels(arridr, 0, 1, sx + ((i * gx) >> 13), sy, 1, sh);
                                    for (int w = 0; w < height; w++) {
                                        arridw[w] = arridr[(w * gy) >> 13];
                                    }
                                    this.g.drawRGB(arridw, 0, height, dx, dy + i, height, 1, true);
                                }
                            }
                        }
                    } else {
                        // Same eight transforms with partial alpha: transparent pixels are copied
                        // as they are, and the others get this.alpha << 24 added.
                        switch (trans) {
                            case 0: {
                                for (i = ry; i < height; i++) {
                                    image.readPixels(arridr, 0, sw, sx, (i * gy >> 13) + sy, sw, 1);
                                    for (int w = rx; w < arridw.length; w++) {
                                        int t1 = (w * gx) >> 13;
                                        arridw[w] = (arridr[t1] >>> 24 == 0) ? arridr[t1] : arridr[t1] + (this.alpha << 24);
                                    }
                                    this.g.drawRGB(arridw, 0, width, dx, dy + i, width, 1, true);
                                }
                                break;
                            }
                            case 1: {
                                for (i = ry; i < height; i++) {
                                    image.readPixels(arridr, 0, sw, sx, (i * gy >> 13) + sy, sw, 1);
                                    for (int w = 0; w < arridw.length - rx; w++) {
                                        int t1 = (w * gx) >> 13;
                                        arridw[w] = arridr[t1] >>> 24 == 0 ? arridr[t1] : arridr[t1] + (this.alpha << 24);
                                    }
                                    this.g.drawRGB(arridw, 0, width, dx, dy + height - i - 1, width, 1, true);
                                }
                                break;
                            }
                            case 2: {
                                for (i = ry; i < height; i++) {
                                    image.readPixels(arridr, 0, sw, sx, (i * gy >> 13) + sy, sw, 1);
                                    for (int w = 0; w < width - rx; w++) {
                                        int t1 = (w * gx) >> 13;
                                        arridw[arridw.length - 1 - w] = arridr[t1] >>> 24 == 0 ? arridr[t1] : arridr[t1] + (this.alpha << 24);
                                    }
                                    this.g.drawRGB(arridw, 0, width, dx, dy + i, width, 1, true);
                                }
                                break;
                            }
                            case 3: {
                                for (i = ry; i < height; i++) {
                                    image.readPixels(arridr, 0, sw, sx, (i * gy >> 13) + sy, sw, 1);
                                    for (int w = 0; w < arridw.length - rx; w++) {
                                        int t1 = (w * gx) >> 13;
                                        arridw[arridw.length - 1 - w] = arridr[t1] >>> 24 == 0 ? arridr[t1] : arridr[t1] + (this.alpha << 24);
                                    }
                                    this.g.drawRGB(arridw, 0, width, dx, dy + height - i - 1, width, 1, true);
                                }
                                break;
                            }
                            case 4: {
                                // Reads whole source columns and places lines as in the opaque
                                // case 4, with the alpha rule applied to each pixel.
                                for (i = 0; i < width; i++) {
                                    image.readPixels(arridr, 0, 1, sx + ((i * gx) >> 13), sy, 1, sh);
                                    for (int w = 0; w < height; w++) {
                                        int t1 = (w * gy) >> 13;
                                        arridw[arridw.length - 1 - w] = arridr[t1] >>> 24 == 0 ? arridr[t1] : arridr[t1] + (this.alpha << 24);
                                    }
                                    this.g.drawRGB(arridw, 0, height, dx, dy + width - i - 1, height, 1, true);
                                }
                                break;
                            }
                            case 5: {
                                for (i = rx; i < width; i++) {
                                    image.readPixels(arridr, 0, 1, sx + ((i * gx) >> 13), sy, 1, sh);
                                    for (int w = ry; w < height; w++) {
                                        int t1 = (w * gy) >> 13;
                                        arridw[arridw.length - 1 - w] = arridr[t1] >>> 24 == 0 ? arridr[t1] : arridr[t1] + (this.alpha << 24);
                                    }
                                    this.g.drawRGB(arridw, 0, height, dx, dy + i, height, 1, true);
                                }
                                break;
                            }
                            case 6: {
                                for (i = 0; i < width; i++) {
                                    image.readPixels(arridr, 0, 1, sx + ((i * gx) >> 13), sy, 1, sh);
                                    for (int w = 0; w < height; w++) {
                                        int t1 = (w * gy) >> 13;
                                        arridw[w] = arridr[t1] >>> 24 == 0 ? arridr[t1] : arridr[t1] + (this.alpha << 24);
                                    }
                                    this.g.drawRGB(arridw, 0, height, dx, dy + width - i - 1, height, 1, true);
                                }
                                break;
                            }
                            case 7: {
                                for (i = 0; i < width; i++) {
                                    image.readPixels(arridr, 0, 1, sx + ((i * gx) >> 13), sy, 1, sh);
                                    for (int w = 0; w < height; w++) {
                                        int t1 = (w * gy) >> 13;
                                        arridw[w] = arridr[t1] >>> 24 == 0 ? arridr[t1] : arridr[t1] + (this.alpha << 24);
                                    }
                                    this.g.drawRGB(arridw, 0, height, dx, dy + i, height, 1, true);
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                }
            }
        }

    }
}
