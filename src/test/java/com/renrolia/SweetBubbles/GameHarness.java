package com.renrolia.SweetBubbles;

import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game from its Midlet in MicroEmulator's headless mode, in this JVM, with the scores stand-in on this
 * machine (the JAD's setting pointed at it), and drives it with the phone's keys.
 */
final class GameHarness
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static DisplayAccess display;
    static HttpServer scores;

    private GameHarness() {}

    /**
     * Only the first call does anything, so every test class in this JVM shares one game and one
     * scores server. Synchronized so two callers cannot both launch MicroEmulator.
     */
    static synchronized void start()
    {
        if (display != null) {
            return;
        }
        String jad;
        try {
            scores = ScoresStandIn.start();
            File f = File.createTempFile("SweetBubbles", ".jad");
            String text = new String(Files.readAllBytes(new File("SweetBubbles.jad").toPath()), "UTF-8");
            // A temporary copy of the JAD points the scores URL at the local server's port, and
            // the JAD in the working directory stays unchanged. ".*" stops at the end of the line.
            text = text.replaceAll("SweetBubbles-ScoresURL: .*", "SweetBubbles-ScoresURL: http://127.0.0.1:" + scores.getAddress().getPort());
            Files.write(f.toPath(), text.getBytes("UTF-8"));
            jad = f.getPath();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Headless.main(new String[] { "--appclassloader", "system", "com.renrolia.SweetBubbles.Midlet", "--propertiesjad", jad });
        long end = System.currentTimeMillis() + 20000;
        // Waits for both the canvas and the display access, because key() and tap() need the
        // display. Gives up after 20 s.
        while (GameCanvas.instance == null || MIDletBridge.getMIDletAccess() == null || MIDletBridge.getMIDletAccess().getDisplayAccess() == null) {
            if (System.currentTimeMillis() > end) {
                fail("the game did not start");
            }
            sleep(50);
        }
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * From the start to the main menu as a first-time player: language, sound off, online consent accepted (the
     * stand-in answers), a one-letter name.
     */
    static void toMainMenu()
    {
        startTo(6);
    }

    /** As {@link #toMainMenu}, stopping at the first arrival in the given scene. */
    static void startTo(int target)
    {
        start();
        long end = System.currentTimeMillis() + 60000;
        // Confirms scenes 2 to 5 with FIRE. Scene 5 gets '2' first, the one-letter name. Fails
        // after 60 s.
        while (GameCanvas.currentScene != target) {
            if (System.currentTimeMillis() > end) {
                fail("scene " + target + " not reached; the game is in scene " + GameCanvas.currentScene);
            }
            int scene = GameCanvas.currentScene;
            if (scene == 5) {
                key('2');
            }
            if (scene >= 2 && scene <= 5) {
                key(FIRE);
            }
            // the name screen slides out after its confirm: no key may reach the main menu meanwhile
            for (int i = 0; i < 25 && scene == 5 && GameCanvas.currentScene == 5; i++) {
                sleep(200);
            }
            sleep(400);
        }
        // Lets the target scene run a few frames before the caller sends keys.
        sleep(500);
    }

    /** Presses and holds a key long enough for the 30 fps loop to see it, then releases it. */
    static void key(int keyCode)
    {
        // 120 ms held is about 3.6 frames at 30 fps.
        display.keyPressed(keyCode);
        sleep(120);
        display.keyReleased(keyCode);
        sleep(120);
    }

    /** Presses the key every 0.4 s until the game leaves the scene (a screen still sliding in ignores it). */
    static void pressWhileIn(int keyCode, int scene, long timeoutMs)
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (GameCanvas.currentScene == scene) {
            if (System.currentTimeMillis() > end) {
                fail("the game stays in scene " + scene);
            }
            key(keyCode);
            sleep(400);
        }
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
        waitUntil("scene " + scene, timeoutMs, () -> GameCanvas.currentScene == scene);
        sleep(300);
    }

    /** Polls the condition until it holds; fails with what was awaited and the scene the game is in. */
    static void waitUntil(String what, long timeoutMs, Callable<Boolean> done)
    {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for: " + what + "; the game is in scene " + GameCanvas.currentScene);
                }
                sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms)
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The sleep is then cut short, and later sleeps return at
            // once.
            Thread.currentThread().interrupt();
        }
    }
}
