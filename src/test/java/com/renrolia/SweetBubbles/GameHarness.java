package com.renrolia.SweetBubbles;

import static org.junit.Assert.fail;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game from its Midlet in MicroEmulator's headless mode, in this JVM, and drives it with the phone's keys. */
final class GameHarness
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static DisplayAccess display;

    private GameHarness() {}

    static synchronized void start()
    {
        if (display != null) {
            return;
        }
        Headless.main(new String[] { "--appclassloader", "system", "com.renrolia.SweetBubbles.Midlet", "--propertiesjad", "SweetBubbles.jad" });
        long end = System.currentTimeMillis() + 20000;
        while (GameCanvas.instance == null || MIDletBridge.getMIDletAccess() == null || MIDletBridge.getMIDletAccess().getDisplayAccess() == null) {
            if (System.currentTimeMillis() > end) {
                fail("the game did not start");
            }
            sleep(50);
        }
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and holds a key long enough for the 30 fps loop to see it, then releases it. */
    static void key(int keyCode)
    {
        display.keyPressed(keyCode);
        sleep(120);
        display.keyReleased(keyCode);
        sleep(120);
    }

    static void tap(int x, int y)
    {
        display.pointerPressed(x, y);
        sleep(120);
        display.pointerReleased(x, y);
        sleep(120);
    }

    /** Waits until the canvas shows the given scene. */
    static void waitScene(int scene, long timeoutMs)
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (GameCanvas.currentScene != scene) {
            if (System.currentTimeMillis() > end) {
                fail("scene " + scene + " not reached; the game is in scene " + GameCanvas.currentScene);
            }
            sleep(30);
        }
        sleep(300);
    }

    static void sleep(long ms)
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
