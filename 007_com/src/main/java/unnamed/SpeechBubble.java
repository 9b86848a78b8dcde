/*
 * Shows a dialog box with a title, a text panel and up to three tappable images, sliding it in
 * from the left and back out. `show` and `showWithImage` hand content to `init`, which sets the
 * border, image slots and the shared text panel, then starts entry. `update` runs the states: 1
 * slides in by shrinking `currentSize` to 0, 2 hit-tests images and feeds input to the panel until
 * its status is 0, and 3 slides out to `targetSize` then hides. `draw` shifts every x by
 * `currentSize`, so that one value carries the whole slide.
 */
package unnamed;

import com.renrolia.SweetBubbles.BitmapFont;
import com.renrolia.SweetBubbles.Game;
import com.renrolia.SweetBubbles.SweetBubblesCanvas;

/**
 * Clase que muestra una caja de texto con un título, un panel de texto y hasta
 * tres imágenes pulsables sobre la escena.
 */
public final class SpeechBubble extends TimedView {
    static public int spacing = 2;
    // Ancho y alto de la caja
    private int width, height;
    /**
     * `selectedImage` is drawn in front of the title; both fields are set to null once the exit
     * slide ends.
     */
    static private Image pendingImage, selectedImage;
    private int border;
    private String title;

    // Texto a mostrar
    private String message;
    private int textStyle;
    // Centro de la caja
    private int originX, originY;
    private int fontId;
    // Color del texto y fondo
    private int fillColor, textColor, borderColor;
    // Estado de la caja: 0 oculta, 1 entrando, 2 mostrándose, 3 saliendo
    private int state = 0;
    private static SpeechBubble instance;
    private boolean visible;

    public static int instanceCount = 0;

    /**
     * Per-slot flags. `pressed` means the pointer is over the image without a tap; `hovered` is
     * set by a tap over it and cleared when the pointer leaves.
     */
    private boolean[] pressed, hovered;
    private int[] imageX, imageY;
    /**
     * `currentSize` is subtracted from every drawn x. `targetSize` is the offset at which the
     * box's right edge sits at x = 0, fully off-screen.
     */
    private static float delta, currentSize, targetSize;
    private static Image[] images;
    private static ProgressPanel textBox;

    private SpeechBubble(int tileSize, int viewportWidth, int viewportHeight) {
        super(tileSize, viewportWidth, viewportHeight);
    }

    /**
     * Creates the single instance on the first call; later calls return it unchanged.
     */
    static public SpeechBubble getInstance(int sizeAux, int width, int height) {
        if (instance == null) {
            instance = new SpeechBubble(128, 160, 30);
        }
        return instance;
    }

    public final void show(String title, int titleAlign, String sText, int infoAlign, Image[] useful, int x, int y,
            int width, int height, int color, int stringColor, int backColorHex) {
        // More than three images only prints a warning; `init` copies just the first three.
        if (useful.length > 3) {
            Exception errorOutOfBounds = new Exception("Has enviado " + useful.length
                    + " imágenes, pero solo se admite un máximo de tres. El resto se ignorará");
            errorOutOfBounds.printStackTrace();
        }
        init(title, 1, sText, 1, useful, 64, 80, width, 140,
                0xAA773428, 0x11FFDC97, 0x66FFFFFF);
    }

    public final void showWithImage(String title, int titleAlign, String sText, int infoAlign, Image selectedImg,
            Image[] useful, int x, int y, int width, int height, int color, int stringColor, int backColorHex) {
        if (useful.length > 3) {
            Exception errorOutOfBounds = new Exception("Has enviado " + useful.length
                    + " imágenes, pero solo se admite un máximo de tres. El resto se ignorará");
            errorOutOfBounds.printStackTrace();
        }
        // Set before `init` so that the title is laid out with the image from the first drawn
        // frame.
        selectedImage = selectedImg;
        init(title, 1, sText, 1, useful, 64, 80, width, 140,
                0xAA773428, 0x11FFDC97, 0x66FFFFFF);
    }

    private void init(String title, int titleFont, String sText, int infoAlign, Image[] useful, int x, int y, int width,
            int height,
            int color, int stringColor, int backColorHex) {
        this.title = title;
        this.message = sText;
        textStyle = infoAlign;
        fontId = titleFont;
        // A fresh three-slot array; slots beyond `useful.length` stay null and are skipped in hit
        // tests and drawing, with coordinates -1.
        images = new Image[3];
        // Las imágenes que sobren se ignoran
        System.arraycopy(useful, 0, images, 0, Math.min(useful.length, images.length));
        originX = x;
        originY = y;
        textColor = stringColor;
        borderColor = color;
        fillColor = backColorHex;
        visible = false;
        hovered = new boolean[3];
        this.width = width;
        this.height = height;
        // Border = (width + height) / 88, at least 2. For 120 + 140 that gives 2, for 240 + 140 it
        // gives 4; the inner size then shrinks by two borders.
        this.border = (this.width + this.height) / 88 > 2 ? (this.width + this.height) / 88 : 2;
        this.width -= this.border << 1;
        this.height -= this.border << 1;
        // Cálculo dónde pintar las imágenes
        imageX = new int[3];
        imageY = new int[3];
        pressed = new boolean[3];
        // Images sit on the inner bottom edge: slot 0 aligned left, slot 1 centred, slot 2 aligned
        // right.
        imageX[0] = images[0] != null ? originX - (this.width >> 1) : -1;
        imageY[0] = images[0] != null ? originY + (this.height >> 1) - images[0].getHeight() : -1;
        imageX[1] = images[1] != null ? originX - (images[1].getWidth() >> 1) : -1;
        imageY[1] = images[1] != null ? originY + (this.height >> 1) - images[1].getHeight() : -1;
        imageX[2] = images[2] != null ? originX + (this.width >> 1) - images[2].getWidth() : -1;
        imageY[2] = images[2] != null ? originY + (this.height >> 1) - images[2].getHeight() : -1;

        // The panel gets the inner width less a sixteenth and two borders, and half the inner
        // height; the fill variant is used unless `fillColor` is -1.
        textBox = ProgressPanel.create(this.screenHeight, this.screenDepth);
        if (fillColor != -1) {
            textBox.setup(message, textStyle, originX, originY,
                    this.width - (this.width / 16) - (this.border << 1),
                    (this.height / 2) - (this.border << 1), textColor, this.border, fillColor);
        } else {
            textBox.setup(message, textStyle, originX, originY,
                    this.width - (this.width / 16) - (this.border << 1),
                    (this.height / 2) - (this.border << 1), textColor);
        }
        textBox.begin();
        // Right edge = originX + width/2 - currentSize, so this value puts it at 0. With originX
        // 64 and width 116 it is 122.
        currentSize = targetSize = Math.abs((originX) + (this.width / 2));
        state = 1;
    }

    public final void update(long dt, boolean keysHold, boolean keysPressed, int pointerNormalizedX,
            int pointerNormalizedY, boolean dragging, boolean released, boolean tapped) {
        switch (state) {
            // Entrando
            case 1:
                if (currentSize > 0) {
                    // Shrinks by a quarter of the remainder plus 1.5, scaled by frame time: 122
                    // becomes 90, fast at first and slower near the end.
                    currentSize -= ((currentSize / 4) * deltaScale() + 1.5f);
                    if (currentSize <= 0) {
                        state = 2;
                        currentSize = 0;
                        delta = targetSize;
                        // Pointers are cleared as the box becomes interactive.
                        SweetBubblesCanvas.clearPointers();
                    }
                }
                break;
            // Mostrándose
            case 2:
                for (int i = 0; i < images.length; i++) {
                    if (images[i] != null) {
                        pressed[i] = false;
                        // Strict comparisons, so the image's edge pixels do not count as hits.
                        if ((pointerNormalizedX > imageX[i] && pointerNormalizedX < imageX[i] + images[i].getWidth())
                                &&
                                (pointerNormalizedY > imageY[i]
                                        && pointerNormalizedY < imageY[i] + images[i].getHeight())) {
                            if (!tapped) {
                                pressed[i] = true;
                            } else {
                                hovered[i] = true;

                            }
                        } else {
                            hovered[i] = false;
                        }
                    }
                }
                textBox.update(dt, keysHold, keysPressed, pointerNormalizedX, pointerNormalizedY, dragging, released,
                        tapped);

                // The box closes when the text panel reports status 0.
                if (textBox.getStatus() == 0) {
                    state = 3;
                }
                break;

            // Saliendo
            case 3:
                // Exit speeds up as it goes: from 0 toward 122 the first step is 122/4 + 1.5 = 32.
                delta = Math.abs(targetSize - currentSize);
                currentSize += (delta / 4) * deltaScale() + 1.5f;
                if (currentSize >= targetSize) {
                    currentSize = targetSize;

                    selectedImage = null; // LIMPIA
                    pendingImage = null;

                    state = 0;
                }
                break;
        }
    }

    public final void draw(ClipPainter g) {
        if (state == 0) {
            return;
        }
        // Skips drawing while the right edge is within `border` of the left side of the screen.
        if ((originX) - (width >> 1) - (int) currentSize + width <= border) {
            return;
        }
        // Borde grueso de la caja
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setArgb(fillColor);
        g.setAlpha(255);
        g.fillRoundRect( (originX) - (this.width >> 1) - border - (int) currentSize,
                originY - (this.height >> 1) - border, width + (border << 1),
                height + (border << 1), 18, 18);

        // Cuerpo interior de la caja
        g.setArgb(borderColor);
        g.setAlpha(255);
        g.fillRoundRect(originX - (this.width >> 1) - (int) currentSize, originY - (this.height >> 1), width, height, 20, 20);
        g.setAlpha(255);
        // Places the title 3/8 of the inner height above the centre; for locales whose path starts
        // with /ar, /bn or /ru it moves down by an eighth of the selected image's height.
        int yText = originY - (this.height >> 2) - (this.height >> 3);
        if ((Game.localePaths[Game.localeIndex].startsWith("/ar") ||
                Game.localePaths[Game.localeIndex].startsWith("/bn") ||
                Game.localePaths[Game.localeIndex].startsWith("/ru"))
                && selectedImage != null) {
            yText += (selectedImage.getHeight() >> 3);
        }
        if (selectedImage == null) {
            BitmapFont.drawText(g, fontId, title, (originX) - (int) currentSize, yText,
                    3, 0xFFFFFFFF);
        } else {
            // Total width of image plus title, used to centre them as one group, with the image
            // first.
            int xText = BitmapFont.getTextWidth(fontId, title) + selectedImage.getWidth();
            g.drawImage(selectedImage, originX - (xText >> 1) - (int) currentSize, yText,
                    6);
            BitmapFont.drawText(g, fontId, title,
                    originX - (xText >> 1) + selectedImage.getWidth() - (int) currentSize, yText,
                    6, 0xFFFFFFFF);
        }
        // The text panel is drawn over the box body, and the images after it.
        textBox.draw(g);

        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                g.drawImage(images[i], imageX[i] - (int) currentSize, imageY[i], pressed[i] ? 0 : 0);
            }
        }

    }

    /**
     * Frees the shared text panel if one was created.
     */
    public static void dispose() {
        if (textBox != null)
            textBox.release();
    }

    /**
     * Valid only after `init` has run; the index must be 0 to 2.
     */
    public final boolean isHovered(int index) {
        return hovered[index];
    }

    public final int getState() {
        return this.state;
    }

}
