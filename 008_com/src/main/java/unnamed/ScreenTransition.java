/*
 * Slides a clipped black text band, a looping sprite-sheet animation and one line of text onto the
 * screen, then back off. start2 arms phase 1 and starts a TransitionTask thread. update eases
 * slideOffset toward zero, holds in phase 2 until beginClose, then speeds it back out and returns
 * to phase 0. All state is static and shared by the single instance that getInstance builds.
 */
package unnamed;

import com.renrolia.SweetBubbles.SoundManager;

// Phases: 0 idle, 1 sliding in, 2 shown, 3 sliding out.
public final class ScreenTransition extends Layer {

    private static ScreenTransition instance;
    private static Thread worker;
    private static float slideOffset;
    private static float slideVelocity;
    private static float savedOffset;
    private static Image sheetImage;
    private static String displayText;
    private static int frameCount;
    private static int frameIndex;
    private static int sourceLeft;
    private static int sourceTop;
    private static long elapsed;
    private static long lastTick;
    private static int phase;

    /**
     * The arguments are ignored; the instance is always 240 by 400 with delay 30.
     */
    public static ScreenTransition getInstance(int sw, int sh, int delay) {
        if (instance == null) {
            instance = new ScreenTransition(240, 400, 30);
        }
        return instance;
    }

    /**
     * Ignored unless the transition is idle, so a call made during a transition does nothing. With
     * a null sheet no animation is drawn, because sheetImage starts null and is cleared at the end
     * of each slide-out.
     */
    public final void start2(Image sheet, int frames, String text) {
        if (phase == 0) {
            phase = 1;
            slideOffset = savedOffset = width;
            // the sheet always holds four frames
            frameCount = 4;
            displayText = text;
            if (sheet != null) {
                sheetImage = sheet;
                // One frame's width; the sheet's full height is the frame height.
                sourceLeft = sheet.getWidth() / frameCount;
                sourceTop = sheetImage.getHeight();
            }
            worker = new TransitionTask(this);
            worker.start();
        }
    }

    private ScreenTransition(int sw, int sh, int delay) {
        super(sw, sh, delay);
    }

    protected final void update() {
        super.update();
        switch (phase) {
            case 1:
                if (slideOffset > 0) {
                    // Eases in: each tick removes a third of the remaining offset plus 0.02, so
                    // from 240 the offset goes to about 160, 107 and 71, and the 0.02 makes it
                    // actually reach zero.
                    slideVelocity = ((slideOffset / ((float) (30 / 5))) * 2) + 0.02f;
                    slideOffset -= slideVelocity;
                    if (slideOffset <= 0) {
                        phase = 2;
                        slideOffset = slideVelocity = 0;
                    }
                }
                advanceFrame();
                return;
            case 2:
                advanceFrame();
                return;
            case 3:
                // The difference reduces to slideVelocity, so each tick the velocity grows by a
                // third plus 0.02, speeding up from zero when closing from phase 2.
                slideVelocity += Math.abs((savedOffset - (savedOffset - slideVelocity)) / 6.0f * 2.0f) + 0.02f;
                slideOffset += slideVelocity;
                if (slideOffset >= savedOffset) {
                    phase = 0;
                    // Snapped back so the next start2 begins from the same edge.
                    slideOffset = savedOffset;
                    sheetImage = null;
                }
                advanceFrame();
                return;
            default:
                return;
        }
    }

    /**
     * Uses wall-clock time: once more than 80 ms have passed since lastTick, the frame advances,
     * wrapping at frameCount, and the timer restarts.
     */
    private static void advanceFrame() {
        if (sheetImage == null) {
            return;
        }
        if (elapsed > 80) {
            elapsed = 0;
            lastTick = System.currentTimeMillis();
            frameIndex = (frameIndex + 1) % frameCount;
        } else {
            elapsed = System.currentTimeMillis() - lastTick;
        }
    }

    public static void paint(Graphics2 g) {
        switch (phase) {
            case 1:
            case 2:
            case 3:
                // The signed offset is negative in phase 1 and positive in phase 3, so the band
                // enters from the right and leaves to the left. The band is one font line high and
                // starts at (height + frame height) / 2, just below the centred frame.
                g.setClip(-(int) ((phase < 2) ? -slideOffset : slideOffset), height + sourceTop >> 1,
                        width - (int) ((phase < 2) ? -slideOffset : slideOffset),
                        SoundManager.getSize(0));
                g.setColor(0);
                g.fillRect(0, 0, width, height);
                if (sheetImage != null) {
                    // Clips to one frame and shifts the sheet left by frameIndex frame widths, so
                    // only the current frame shows.
                    g.setClip((width >> 1) - (sourceLeft >> 1) + (int) ((phase < 2) ? -slideOffset : slideOffset),
                            (height >> 1) - (sourceTop >> 1), sourceLeft, sourceTop);
                    g.drawImage(sheetImage, ((width >> 1) - (sourceLeft >> 1)) - (sourceLeft) * frameIndex + (int) ((phase < 2) ? -slideOffset : slideOffset),
                            (height >> 1) - (sourceTop >> 1), 0);
                }
                g.setClip(0, 0, width, height);
                SoundManager.drawText(g, 0, displayText, (width >> 1) - (int) ((phase < 2) ? -slideOffset : slideOffset),
                        ((height + sourceTop + SoundManager.getSize(0)) >> 1)
                        + (SoundManager.getPadding(0) >> 2)
                        + (SoundManager.getPadding(0) >> 3),
                        65, -1);
                break;
        }
    }

    /**
     * Acts only in phase 1 or 2; if called during phase 1, the slide-out keeps the current
     * velocity as its starting speed.
     */
    public final synchronized void beginClose() {
        if (phase == 1 || phase == 2) {
            phase = 3;
        }
    }

    public final synchronized int getPhase() {
        return phase;
    }

    /**
     * Package-level read of the same phase without synchronization.
     */
    static int getCurrentPhase() {
        return phase;
    }
}
