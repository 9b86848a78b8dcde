/*
 * Shows a single message box that grows open, lets long text scroll and shrinks closed; tick
 * drives it once per frame and draw paints it. The show methods pass text and geometry through
 * layout, which measures the wrapped text, decides whether it needs scrolling and starts the
 * opening. state runs 1 opening, 2 open, 3 closing and 0 hidden; retract begins closing. While
 * open, scrollable text first scrolls by itself until its offset reaches zero, then keys or a drag
 * inside the box move it, and after dismiss it loops back to its start following an idle pause.
 */
package unnamed;

import com.renrolia.SweetBubbles.GameCanvas;
import com.renrolia.SweetBubbles.BitmapFont;

public final class Toast extends Overlay
{
    /**
     * Ticks spent open; draw tells drawWrapped whether fewer than 2 have passed.
     */
    private int frameCount;
    private static Toast instance;
    private String[] texts;
    private int width;
    private int height;
    private int totalHeight;
    /**
     * Border thickness set by showBanner; 0 means no border and no tail animation.
     */
    private int shadow;
    private int innerWidth;
    private int innerHeight;
    /**
     * True when the wrapped text is at least innerHeight plus padY tall.
     */
    private boolean scrollable;
    /**
     * Static, so every layout call overwrites the padding shared by all uses.
     */
    private static int padX;
    private static int padY;
    private int centerY;
    private int centerX;
    private int fillColor;
    private int shadowColor;
    private int fontId;
    /**
     * textHeight is textWidth, which holds BitmapFont.getHeight and serves as the line step, times
     * the count returned by wrapText.
     */
    private int textHeight;
    private int textWidth;
    /**
     * Fixed-point shift added to the text's y; it starts at textHeight and auto-scroll lowers it
     * to 0.
     */
    private int scrollOffset;
    /**
     * Milliseconds since the last manual scroll, counted up to 1500; auto-scroll runs only at 1500
     * or more.
     */
    private int pauseTimer;
    /**
     * Set when auto-scroll first reaches offset 0; manual scrolling and the arrows require it.
     */
    private boolean atEdge;
    private int idleTimer;
    private boolean dismissed;
    /**
     * Current drawn height of the box; tailOffset is the border's height.
     */
    private int slideOffset;
    private int velocity;
    private int tailOffset;
    private int tailVelocity;
    /**
     * 0 hidden, 1 opening, 2 open, 3 closing.
     */
    private int state;
    private static long scrollStep;
    /**
     * Milliseconds auto-scroll takes to move the text by one box height.
     */
    private long scrollPeriod;
    private long delta;
    private boolean scrollingDown;
    private boolean scrollingUp;
    private int lastPos;
    private int prevPos;
    private boolean touchInside;

    private Toast(final int screenWidth, final int screenHeight, final int fps)
    {
        super(screenWidth, screenHeight, fps);
        this.scrollPeriod = 3000L;
    }

    /**
     * Only the first call constructs the instance, using Overlay.screenWidth; later calls return
     * it and ignore their arguments.
     */
    public static Toast getInstance(final int screenHeight, final int fps)
    {
        if (Toast.instance == null)
        {
            Toast.instance = new Toast(Overlay.screenWidth, screenHeight, fps);
        }
        return Toast.instance;
    }

    /**
     * Exceptions are printed rather than thrown, so a failed layout can leave fields partly
     * updated.
     */
    public final void showAt(final String text, final int fontId, final int centerX, final int centerY, final int width, final int height, final int fillColor)
    {
        try
        {
            this.shadow = 0;
            this.width = width;
            this.height = height;
            this.layout(text, fontId, centerX, centerY, fillColor);
            this.state = 1;
        }
        catch (Exception ex)
        {
            System.out.println("Notification error!");
        }
    }

    /**
     * Sizes include the border: height 80 with shadow 4 gives a 72-pixel inner box, while the
     * border animates to the full 80.
     */
    public final void showBanner(final String text, final int fontId, final int centerX, final int centerY, final int width, final int height, final int fillColor, final int shadow, final int shadowColor)
    {
        try
        {
            this.shadow = shadow;
            this.shadowColor = shadowColor;
            this.width = width - (shadow << 1);
            this.height = height - (shadow << 1);
            this.totalHeight = height;
            this.layout(text, fontId, centerX, centerY, fillColor);
            this.state = 1;
        }
        catch (Exception ex)
        {
            System.out.println("Notification error!");
        }
    }

    /**
     * Redisplays the last text only when hidden; texts is set only by layout, so some show call
     * must have run first.
     */
    public final void display()
    {
        if (this.state == 0)
        {
            this.layout(this.texts[0], this.fontId, this.centerX, this.centerY, this.fillColor);
            this.state = 1;
        }
    }

    /**
     * layout always resets the height to zero and the state to 1, so calling this on an open box
     * makes it open again from nothing.
     */
    public final void show(final String text)
    {
        this.layout(text, this.fontId, this.centerX, this.centerY, this.fillColor);
    }

    /**
     * Example: a 240 by 320 screen averages 280, giving padX 8 and padY 4, so a 100 by 60 box has
     * an 84 by 52 inner area.
     */
    private void layout(final String text, final int fontId, final int centerX, final int centerY, final int fillColor)
    {
        this.fontId = fontId;
        this.texts = new String[]{text};
        this.centerX = centerX;
        this.centerY = centerY;
        this.fillColor = fillColor;
        Toast.padX = (Overlay.screenWidth + Overlay.screenHeight) / 2 / 32;
        Toast.padY = (Overlay.screenWidth + Overlay.screenHeight) / 2 / 64;
        this.innerWidth = this.width - (Toast.padX << 1);
        this.innerHeight = this.height - (Toast.padY << 1);
        this.textWidth = BitmapFont.getHeight(fontId);
        this.textHeight = this.textWidth * BitmapFont.wrapText(fontId, this.texts, this.innerWidth);
        // Text up to padY taller than the inner area still counts as fitting and is drawn centred
        // without scrolling.
        if (this.textHeight < this.innerHeight + Toast.padY)
        {
            this.scrollable = false;
        }
        else
        {
            this.scrollable = true;
        }
        // offsets and velocities are kept in 16.16 fixed point
        this.scrollOffset = this.textHeight << 16;
        this.atEdge = false;
        this.dismissed = false;
        this.idleTimer = 0;
        this.state = 1;
        this.slideOffset = 0;
        // The opening steps in tick consume this velocity, starting from the full height.
        this.velocity = this.height << 16;
        if (this.shadow > 0)
        {
            this.tailOffset = 0;
            this.tailVelocity = this.totalHeight << 16;
        }
        this.frameCount = 0;
    }

    /**
     * States 1 and 3 move a fixed amount per call whatever elapsedTime is; only state 2 uses the
     * elapsed milliseconds.
     */
    public final void tick(final long elapsedTime, final boolean upPressed, final boolean downPressed, final int pointerX, final int pointerY, final boolean pointerPressed, final boolean pointerDragged, final boolean pointerReleased)
    {
        if (this.state == 0)
        {
            return;
        }
        switch (this.state)
        {
            case 1:
            {
                // Opening continues while the box, or the border if there is one, is short of full
                // size. The switch to state 2 happens on the tick after both have clamped, with
                // pauseTimer at 1500 so auto-scroll starts at once.
                if (this.slideOffset < this.height << 16 && (this.shadow == 0 || this.tailOffset < this.height + (this.shadow << 1) << 16))
                {
                    // Each step is one pixel (65536) plus an eighth of the remaining velocity
                    // times getDamping; velocity falls by the same delta, and the absolute value
                    // keeps the height growing.
                    this.velocity -= (this.delta = 65536 + (this.velocity >> 3) * this.getDamping());
                    this.slideOffset += Math.abs(this.delta);
                    if (this.slideOffset > this.height << 16)
                    {
                        this.slideOffset = this.height << 16;
                    }
                }
                else
                {
                    this.slideOffset = this.height << 16;
                    this.pauseTimer = 1500;
                    this.state = 2;
                }
                if (this.shadow <= 0)
                {
                    return;
                }
                // The border grows on its own velocity toward height plus twice the shadow, so it
                // may finish on a different tick from the box.
                if (this.tailOffset < this.height + (this.shadow << 1) << 16)
                {
                    this.tailVelocity -= (this.delta = 65536 + (this.tailVelocity >> 3) * this.getDamping());
                    this.tailOffset += Math.abs(this.delta);
                    if (this.tailOffset > this.height + (this.shadow << 1) << 16)
                    {
                        this.tailOffset = this.height + (this.shadow << 1) << 16;
                    }
                    return;
                }
                this.tailOffset = this.height + (this.shadow << 1) << 16;
                return;
            }
            case 3:
            {
                // Hidden is reached only once the box, and the border if any, have both shrunk to
                // zero.
                if (this.slideOffset > 0 && (this.shadow == 0 || this.tailOffset > 0))
                {
                    this.velocity -= (this.delta = (this.velocity >> 3) * this.getDamping() + 65536);
                    this.slideOffset -= Math.abs(this.delta);
                    if (this.slideOffset < 0)
                    {
                        this.slideOffset = 0;
                    }
                }
                else
                {
                    this.slideOffset = 0;
                    this.state = 0;
                }
                if (this.tailOffset <= 0) {
                    break;
                }
                this.tailVelocity -= (this.delta = (this.tailVelocity >> 3) * this.getDamping() + 65536);
                this.tailOffset -= Math.abs(this.delta);
                if (this.tailOffset < 0) {
                    this.tailOffset = 0;
                }
                break;
            }
            case 2:
            {
                if (!this.scrollable) {
                    break;
                }
                // Drag direction comes from comparing this frame's pointer y with the previous
                // one; any tick without a drag inside the box resets tracking to -1.
                if (pointerDragged && this.checkTouch(pointerX, pointerY, pointerPressed, pointerDragged, pointerReleased))
                {
                    this.prevPos = this.lastPos;
                    this.lastPos = pointerY;
                    if (this.prevPos < this.lastPos)
                    {
                        this.scrollingDown = true;
                        this.scrollingUp = false;
                    }
                    else if (this.prevPos > this.lastPos)
                    {
                        this.scrollingDown = false;
                        this.scrollingUp = true;
                    }
                    else
                    {
                        this.scrollingDown = false;
                        this.scrollingUp = false;
                    }
                }
                else
                {
                    this.lastPos = -1;
                    this.prevPos = -1;
                    this.scrollingDown = false;
                    this.scrollingUp = false;
                }
                // Moves one box height per scrollPeriod: height 60 over a 50 ms frame gives 50 *
                // 60 * 65536 / 3000 = 65536, one pixel. The 250 ms cap keeps a stall from causing
                // a large jump.
                Toast.scrollStep = Math.min(250L, elapsedTime) * (this.height << 16) / this.scrollPeriod;
                // Up key or downward drag raises the offset at twice the auto speed; down key or
                // upward drag lowers it. Both need atEdge and no dismiss, and zeroing pauseTimer
                // delays auto-scroll by 1500 ms.
                if (this.atEdge && !this.dismissed && (upPressed || this.scrollingDown) && this.scrollOffset >> 16 < this.textHeight - this.innerHeight)
                {
                    this.scrollOffset += Toast.scrollStep << 1;
                    this.pauseTimer = 0;
                    if (this.scrollOffset > this.textHeight << 16)
                    {
                        this.scrollOffset = this.textHeight << 16;
                    }
                }
                else if (this.atEdge && !this.dismissed && (downPressed || this.scrollingUp) && this.scrollOffset > 0)
                {
                    this.scrollOffset -= Toast.scrollStep << 1;
                    this.pauseTimer = 0;
                    if (this.scrollOffset < 0)
                    {
                        this.scrollOffset = 0;
                    }
                }
                else if (this.scrollOffset > 0 && this.pauseTimer >= 1500)
                {
                    // Reaching offset 0 sets atEdge, which unlocks manual scrolling and the
                    // arrows.
                    this.scrollOffset -= Toast.scrollStep;
                    if (this.scrollOffset <= 0)
                    {
                        this.atEdge = true;
                        this.scrollOffset = 0;
                    }
                }
                // This call runs on every open tick, so presses and releases are recorded even
                // when the drag check above was skipped.
                if (this.checkTouch(pointerX, pointerY, pointerPressed, pointerDragged, pointerReleased) && this.atEdge)
                {
                    this.pauseTimer = 0;
                }
                else if (this.pauseTimer < 1500)
                {
                    this.pauseTimer += elapsedTime;
                }
                ++this.frameCount;
                // After dismiss, once scrolling has been done for over 3000 ms, the text jumps
                // back to its start offset and atEdge clears, so it auto-scrolls again.
                if (this.dismissed && this.isScrollDone())
                {
                    this.idleTimer += elapsedTime;
                    if (this.idleTimer > 3000L)
                    {
                        this.idleTimer = 0;
                        this.atEdge = false;
                        this.scrollOffset = this.textHeight << 16;
                    }
                }
                return;
            }
        }
    }

    /**
     * A press strictly inside the box arms touchInside, a release disarms it, and only a drag
     * while armed returns true.
     */
    private boolean checkTouch(final int pointerX, final int pointerY, final boolean pointerPressed, final boolean pointerDragged, final boolean pointerReleased)
    {
        if (pointerPressed)
        {
            if (pointerX > this.centerX - (this.width >> 1) && pointerX < this.centerX + (this.width >> 1) && pointerY > this.centerY - (this.height >> 1) && pointerY < this.centerY + (this.height >> 1))
            {
                this.touchInside = true;
            }
            else
            {
                this.touchInside = false;
            }
        }
        if (pointerReleased)
        {
            this.touchInside = false;
        }
        if (pointerDragged && this.touchInside)
        {
            return true;
        }
        return false;
    }

    /**
     * Border and box are rectangles centred on centerY at their animated heights; text is skipped
     * only while opening, so it still shows during closing.
     */
    public final void draw(final ClipPainter graphics)
    {
        if (this.state == 0)
        {
            return;
        }
        graphics.setClip(0, 0, Overlay.screenWidth, Overlay.screenHeight);
        if (this.shadow > 0)
        {
            graphics.setArgb(this.shadowColor);
            graphics.fillRect(this.centerX - (this.width >> 1) - this.shadow, this.centerY - (this.tailOffset >> 16 >> 1), this.width + (this.shadow << 1), this.tailOffset >> 16);
        }
        graphics.setArgb(this.fillColor);
        graphics.fillRect(this.centerX - (this.width >> 1), this.centerY - (this.slideOffset >> 16 >> 1), this.width, this.slideOffset >> 16);
        graphics.setAlpha(255);
        if (this.state == 1)
        {
            return;
        }
        // Text is clipped to the visible box minus padY above and below, so it disappears with the
        // box as it closes.
        graphics.setClip(0, this.centerY - (this.slideOffset >> 16 >> 1) + Toast.padY, Overlay.screenWidth, (this.slideOffset >> 16) - (Toast.padY << 1));
        // Scrollable text shifts by innerHeight/2 - textHeight/2 + offset: with innerHeight 40 and
        // textHeight 100 that is +70 at the start offset and -30 at offset 0.
        BitmapFont.drawWrapped(graphics, this.fontId, this.texts, this.centerX, this.centerY + (this.scrollable ? ((this.innerHeight >> 1) - (this.textHeight >> 1) + (this.scrollOffset >> 16)) : 0), this.innerWidth, this.textWidth, 1, 2, -1, this.frameCount < 2);
        graphics.setClip(0, 0, Overlay.screenWidth, Overlay.screenHeight);
        graphics.setRgb(255, 0, 0);
        // Each flashing triangle, 3 * padY tall, sits just outside the box and appears under the
        // same offset test that allows key scrolling in its direction.
        final int arrowSize = Toast.padY * 3;
        if (this.state == 2 && this.atEdge && !this.dismissed)
        {
            if (this.scrollOffset >> 16 < this.textHeight - this.innerHeight && GameCanvas.isFlashing(100))
            {
                graphics.fillTriangle(this.centerX, this.centerY - (this.height >> 1) - arrowSize, this.centerX - (arrowSize >> 1), this.centerY - (this.height >> 1), this.centerX + (arrowSize >> 1), this.centerY - (this.height >> 1));
            }
            if (this.scrollOffset > 0 && GameCanvas.isFlashing(100))
            {
                graphics.fillTriangle(this.centerX, this.centerY + (this.height >> 1) + arrowSize, this.centerX - (arrowSize >> 1), this.centerY + (this.height >> 1), this.centerX + (arrowSize >> 1), this.centerY + (this.height >> 1));
            }
        }
    }

    /**
     * True for text that never needed scrolling; otherwise true only after auto-scroll has reached
     * offset 0.
     */
    public final boolean isScrollDone()
    {
        if (!this.atEdge && this.scrollable)
        {
            return false;
        }
        return true;
    }

    /**
     * Disables manual scrolling and the arrows and lets the idle loop in tick restart the text.
     */
    public final void dismiss(final boolean b)
    {
        this.dismissed = true;
    }

    public final int getState()
    {
        return this.state;
    }

    /**
     * Closing starts from the opening or open state by refilling both velocities; when hidden or
     * already closing this does nothing.
     */
    public final void retract()
    {
        if (this.state == 1 || this.state == 2)
        {
            this.velocity = this.height << 16;
            if (this.shadow > 0)
            {
                this.tailVelocity = this.height + (this.shadow << 1) << 16;
            }
            this.state = 3;
        }
    }
}
