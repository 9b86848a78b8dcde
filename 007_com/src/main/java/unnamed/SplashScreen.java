/*
 * Runs one shared splash overlay whose state is all static, so every caller sees the same splash.
 * showSplash starts a slide-in, update eases it to rest, and fadeOut slides it away. draw paints a
 * black band, one frame of a sprite strip and a line of text at the current offset. State 0 is
 * idle, 1 is sliding in, 2 is resting and 3 is leaving, and a new splash can start only from 0.
 */
package unnamed;

import com.renrolia.SweetBubbles.BitmapFont;

public final class SplashScreen extends Overlay {

    private static SplashScreen instance;
    private static Thread animThread;
    private static float startPosition;
    private static float speed;
    private static float position;
    private static String text;
    private static SpriteImage image;
    private static long lastTickTime;
    private static long elapsed;
    private static int state;
    private static int frameCount;
    private static int frameIndex;
    private static int frameWidth;
    private static int frameHeight;

    public static SplashScreen getInstance(int w, int h, int nid) {
        if (instance == null) {
            instance = new SplashScreen(w, h, nid);
        }
        return instance;
    }

    /**
     * x is the number of frames in the horizontal strip; when an image is given, x must be nonzero
     * because it divides the image width. position starts at width, fully off-screen.
     */
    public final void showSplash(SpriteImage image, int x, String text) {
        if (state == 0) {
            state = 1;
            frameCount = x;
            position = startPosition = (float) width;
            SplashScreen.text = text;
            if (image != null) {
                SplashScreen.image = image;
                frameWidth = image.getWidth() / frameCount;
                frameHeight = SplashScreen.image.getHeight();
            }
            animThread = new unnamed.AnimationThread(this);
            animThread.start();
        }
    }

    private SplashScreen(int w, int h, int fps) {
        super(w, h, fps);
    }

    protected final void update() {
        super.update();
        switch (state) {
            case 1: {
                if (position > 0.0f) {
                    // speed is position/3 + 0.02, so the slide eases out: at width 240 speed is
                    // 80.02 and position drops to 159.98, then the next speed is about 53.35.
                    // Reaching zero snaps to rest in state 2.
                    unnamed.SplashScreen.speed = (position / 6.0f * 2.0f + 0.02f);
                    if ((position -= speed) <= 0.0f) {
                        state = 2;
                        position = 0.0f;
                        speed = 0.0f;
                    }
                    unnamed.SplashScreen.advanceFrame();
                    break;
                }
                unnamed.SplashScreen.advanceFrame();
                break;
            }
            case 2: {
                unnamed.SplashScreen.advanceFrame();
                break;
            }
            case 3: {
                // The expression reduces to speed/3 + 0.02 added on each tick, so the exit speeds
                // up: from rest, speed goes 0.02, then about 0.0467. On reaching startPosition the
                // state returns to 0 and the image is cleared.
                unnamed.SplashScreen.speed += Math.abs((startPosition - (startPosition - speed)) / 6.0f * 2.0f) + 0.02f;
                if ((position += speed) >= startPosition) {
                    position = startPosition;
                    state = 0;
                    image = null;
                }
                unnamed.SplashScreen.advanceFrame();
            }
        }
    }

    private static void advanceFrame() {
        if (image != null) {
            // elapsed is refreshed on one call and tested on the next, so the frame steps on the
            // first tick after more than 80 ms.
            if (elapsed > 80L) {
                elapsed = 0L;
                lastTickTime = System.currentTimeMillis();
                frameIndex = (frameIndex + 1) % frameCount;
            } else {
                elapsed = System.currentTimeMillis() - lastTickTime;
            }
        }
    }

    public static void draw(ClipPainter clipPainter) {
        switch (state) {
            case 1:
            case 2:
            case 3: {
                // The offset is -position while sliding in and +position afterwards, so the image
                // and band move one way and the text, which subtracts the offset, moves the other.
                // setArgb(0) keeps the current alpha and sets black.
                clipPainter.setClip(0 - (int) (state < 2 ? -position : position), height + frameHeight >> 1, width - (int) (state < 2 ? -position : position), BitmapFont.getHeight(0));
                clipPainter.setArgb(0);
                clipPainter.fillRect(0, 0, width, height);
                if (image != null) {
                    clipPainter.setClip((width >> 1) - (frameWidth >> 1) + (int) (state < 2 ? -position : position), (height >> 1) - (frameHeight >> 1), frameWidth, frameHeight);
                    // Shifting the strip left by frameWidth * frameIndex under a one-frame clip
                    // shows a single frame; frameWidth 32 at index 2 shifts it 64 pixels, which
                    // shows the third frame.
                    clipPainter.drawImage(image, (width >> 1) - (frameWidth >> 1) - frameWidth * frameIndex + (int) (state < 2 ? -position : position), (height >> 1) - (frameHeight >> 1), 0);
                }
                clipPainter.setClip(0, 0, width, height);
                BitmapFont.drawString(clipPainter, 0, text, (width >> 1) - (int) (state < 2 ? -position : position), (height + frameHeight + BitmapFont.getHeight(0) >> 1) + (BitmapFont.getDefaultHeight(0) >> 2) + (BitmapFont.getDefaultHeight(0) >> 3), 1 | 64, -1);
                break;
            }
        }
    }

    public final synchronized void fadeOut() {
        // Only a splash that is sliding in or resting can start leaving; calls in states 0 and 3
        // change nothing.
        if (unnamed.SplashScreen.state == 1 || unnamed.SplashScreen.state == 2) {
            unnamed.SplashScreen.state = 3;
        }
    }

    public final synchronized int getState() {
        return unnamed.SplashScreen.state;
    }

    static int currentState() {
        return unnamed.SplashScreen.state;
    }
}
