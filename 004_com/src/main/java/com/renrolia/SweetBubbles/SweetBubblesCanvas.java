/*
 * Runs the game on one MIDP canvas. run() is the loop thread: it measures and caps each frame's
 * time step, switches scenes when one has been requested, updates the active scene, then repaints
 * synchronously and waits out the rest of a roughly 33 ms frame. Scene ids pick the handler for
 * both update and paint: below 50 goes to GameController, 50 to SpecialScene, and any higher id to
 * Progress. Key and pointer callbacks only write shared static state (a bit mask of held keys and
 * single-slot pointer arrays), which scene code later polls through checkKey, isPointerInRect and
 * consumeButton. Visibility callbacks pause and resume the loop, the clock offsets and sound.
 */
package com.renrolia.SweetBubbles;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.ButtonLayer;
import unnamed.Canvas2;
import unnamed.Overlay;
import unnamed.Pad;
import unnamed.SpecialScene;
import unnamed.TopBar;

public final class SweetBubblesCanvas extends Canvas implements Runnable {

    public static int sceneTimer;
    public static TopBar topBar;
    public static Pad sidePanel;
    public static Overlay overlay;
    public static ButtonLayer buttonLayer;
    /**
     * Active scene id. Below 50 is gameplay under GameController, 50 is SpecialScene, and every
     * higher id is handled by Progress.
     */
    public static int sceneId;
    /**
     * Target scene. Each frame run compares it with sceneId, and any difference or a pending flag
     * triggers changeScene.
     */
    private static int nextSceneId;
    public static int prevSceneId;
    private static boolean sceneChangePending;
    /**
     * Milliseconds since the previous frame, capped at 100 and zeroed by pause and resume.
     * frameTime keeps the uncapped value.
     */
    public static long frameDelta;
    public static long frameTime;
    private static long lastFrameTime;
    public static long frameStartTime;
    public static int frameCounter;
    public static int sceneFrames;
    private static long lastRepaintTime;
    private static int fps;
    private static long fpsWindowTime;
    public static boolean paused;
    public static boolean quitRequested = false;
    public static SweetBubblesCanvas instance;
    private static Midlet midlet;
    private static int maxCount = 40;
    public static long pausedDuration;
    private static long pauseStartTime;
    private static Canvas2 screenBuffer;
    private static final BitmapFont font;
    private static int barHeight;
    private static int barTop;
    private static int boxHeight;
    private static int boxTop;
    private static final char[] charBuffer;
    /**
     * Held-key bits, set by keyPressed and cleared by keyReleased. Bits 0 to 4 are the up, down,
     * left, right and fire game actions; bits 5 and 6 are key codes -6 and -7; bit 9 is -8; bits
     * 10 to 19 are digit keys 0 to 9.
     */
    static int keyMask;
    static char keyChar;
    public static boolean pointerEnabled;
    public static int[] pointerX;
    public static int[] pointerY;
    public static int[] pressX;
    public static int[] pressY;
    /**
     * Only index 0 is used. Its states are -1 after clearPointerState, 0 released, 1 pressed, and
     * 2 dragged past the movement threshold.
     */
    public static int[] pointerState;
    private static int[] prevPointerState;
    /**
     * Counts the press and threshold-crossing drag events since the last release. isPointerInRect
     * still treats a drag as a tap while this is below 5.
     */
    private static int dragCount;
    private static boolean leftButton;
    private static boolean rightButton;
    private static boolean middleButton;
    private static int lastCheckedFrame;
    public static boolean vibrateEnabled;
    public static boolean vibrateSupported;
    private static Random random;
    /**
     * True while changeScene runs, so the pointer callbacks drop events instead of touching a
     * scene that is half set up.
     */
    private static boolean transitioning;

    /**
     * Draws nothing while a scene change is pending, so old soft-key labels don't show during the
     * switch. An id of -1 or an unloaded image skips that side. Anchors 36 and 40 are MIDP
     * BOTTOM|LEFT and BOTTOM|RIGHT, so the images sit at the bottom corners of the 240x320 screen.
     */
    public static void drawSoftKeys(Canvas2 graphics, int softKey1, int icon, int softKey2) {
        if (!sceneChangePending) {
            if ((softKey1 != -1) && (Assets.images[softKey1] != null)) {
                graphics.drawImage(Assets.images[softKey1], 0, 320, 36);
            }
            if ((softKey2 != -1) && (Assets.images[softKey2] != null)) {
                graphics.drawImage(Assets.images[softKey2], 240, 320, 40);
            }
        }
    }



    public SweetBubblesCanvas(final Midlet midlet) {
        // Loads assets, both text sets, storage, sound and the four layers before going full
        // screen. Any exception is printed and swallowed, so the canvas is still built even if a
        // later step fails.
        try {
            this.midlet = midlet;
            this.pointerEnabled = this.hasPointerEvents() && this.hasPointerMotionEvents();
            Assets.load();
            TextRenderer.load(0);
            TextRenderer.load(1);
            Storage.open("SYSDATA", 1);
            Sound.init();

            topBar = TopBar.create(320, 30);
            sidePanel = Pad.create(240, 320, 30);
            overlay = Overlay.create(240, 320, 30);
            buttonLayer = ButtonLayer.create(240, 320, 30);

            System.gc();

            this.setFullScreenMode(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void run() {
        this.instance = this;
        screenBuffer.ready = false;

        // Under MIDP, vibrate(0) stops vibration and returns false when the device has no
        // vibrator, so the call doubles as a support check for vibrate2.
        this.vibrateSupported = Display.getDisplay(this.midlet).vibrate(0);

        // Only records the request. The first loop pass sees sceneChangePending and enters scene 1
        // through changeScene.
        this.requestScene(1);

        while (!quitRequested) {
            frameStartTime = System.currentTimeMillis();

            if (!paused) {
                // lastFrameTime starts at 0, so the first delta is the whole clock value. The 100
                // ms cap below turns it into a normal step. The cap also bounds the step after a
                // stall or a resume, for example 3000 ms becomes 100.
                frameTime = (frameDelta = System.currentTimeMillis() - lastFrameTime);
                lastFrameTime = System.currentTimeMillis();
                if (frameDelta > 100L) {
                    frameDelta = 100L;
                }
                try {
                    // Scene switches happen here, on the loop thread, so requestScene from any
                    // thread never changes the scene in the middle of an update.
                    if (sceneChangePending || sceneId != nextSceneId) {
                        this.changeScene(nextSceneId);
                    }
                    if (sceneId < 50) {
                        GameController.update();
                    } else if (sceneId == 50) {
                        SpecialScene.update(frameDelta);
                    } else {
                        Progress.update();
                    }
                    // Exceptions from update or sound are dropped so one bad frame does not end
                    // the loop; the frame is still painted.
                    Sound.update();
                } catch (Exception ex) {
                }
                // serviceRepaints blocks until paint has run, so drawing always sees the state
                // this update just produced.
                this.instance.repaint();
                this.instance.serviceRepaints();

                // Cap the frame rate at roughly 30 fps
                while (System.currentTimeMillis() - lastRepaintTime < 33L) {
                    Thread.yield();
                }

                // Adds the time since the last repaint to a one-second window. fps counts frames
                // within it, and both reset to 0 once the window reaches 1000 ms.
                fpsWindowTime += System.currentTimeMillis() - lastRepaintTime;
                if (fpsWindowTime < 1000L) {
                    ++fps;
                } else {
                    fps = (int) (fpsWindowTime = 0L);
                }
                lastRepaintTime = System.currentTimeMillis();
                ++frameCounter;
                ++sceneFrames;
            }

            try {
                // Runs on every pass, paused or not, so a paused loop sleeps in 5 ms steps instead
                // of spinning.
                Thread.sleep(5L);
            } catch (InterruptedException ex) {
            }
        }
        // Reached only after quitRequested is set; the MIDlet is then shut down from the loop
        // thread.
        Midlet.ms_vInstance.quitApp();
    }

    public final void paint(final Graphics graphics) {
        try {
            // All drawing goes through the shared Canvas2 buffer bound to this call's Graphics.
            screenBuffer.bind(graphics);
            final Canvas2 canvas = screenBuffer;
            // The loading screen replaces the whole scene render and returns early.
            if (Assets.loading) {
                // Loading screen: progress bar with a percentage label
                ++Assets.loadingFrames;
                final boolean firstFrame = Assets.loadingFrames == 1;
                canvas.setClip(0, 0, 240, 320);
                // The box background is filled only on the first loading frame. Later frames
                // redraw just the border, bar and label over it.
                if (firstFrame) {
                    canvas.setColor(-23883);
                    canvas.fillRect(0, boxTop, 240, boxHeight);
                }
                canvas.setColor(-9219766);
                canvas.fillRect(0, boxTop, 240, 1);
                canvas.fillRect(0, boxTop + boxHeight, 240, 1);
                // Outline around the 80 px bar running from x 80 to 160, with a 2 px margin.
                canvas.drawRect(78, barTop - 2, 83, barHeight + 3);
                canvas.setColor(-9416640);
                canvas.fillRect(80, barTop, 80, barHeight);
                canvas.setColor(-4658964);
                // Filled width scales with progress: 3 of 12 assets loaded gives 80 * 3 / 12 = 20
                // px.
                canvas.fillRect(80, barTop, 80 * Assets.loadedCount / Assets.totalCount, barHeight);
                // The percentage goes through degrees with integer division. 3 of 12 gives 90
                // degrees, then 90 * 100 / 360 = 25%. 1 of 3 gives 120 degrees, then 33%.
                final int angle = Assets.loadedCount * 360 / Assets.totalCount;
                final String label = angle * 100 / 360 + "%";
                canvas.setFont(SweetBubblesCanvas.font);
                canvas.setColor(-1091183);
                // Right-aligned to the bar's right edge at x 160 and vertically centred on y 160.
                canvas.drawString(label, 160 - SweetBubblesCanvas.font.stringWidth(label), 160 - (SweetBubblesCanvas.font.charHeight() >> 1) - 1, 0);
                // Redraw the label in the bar colour over the filled part
                canvas.setClip(80, barTop, 80 * Assets.loadedCount / Assets.totalCount, barHeight);
                canvas.setColor(-9416640);
                canvas.drawString(label, 160 - SweetBubblesCanvas.font.stringWidth(label), 160 - (SweetBubblesCanvas.font.charHeight() >> 1) - 1, 0);
                canvas.setClip(0, 0, 320, 320);
                // Tells the asset loader that this progress step has been drawn.
                Assets.loadingDirty = false;
                return;
            }
            if (SweetBubblesCanvas.sceneId < 50) {
                GameController.render(canvas);
            } else if (SweetBubblesCanvas.sceneId == 50) {
                SpecialScene.render(canvas);
            } else {
                Progress.render(canvas);
            }
            // Later draws cover earlier ones: scene, side panel, top bar (hidden in scene 100),
            // overlays, buttons, then the cheat display on top.
            SweetBubblesCanvas.sidePanel.draw(canvas);
            if (SweetBubblesCanvas.sceneId != 100) {
                SweetBubblesCanvas.topBar.draw(canvas);
            }
            Overlay.drawAll(canvas);
            SweetBubblesCanvas.buttonLayer.draw(canvas);
            GameController.drawCheat(canvas);
        } catch (Exception ex) {
        }
    }

    public final void keyPressed(final int keyCode) {
        // getGameAction may throw for codes the device does not know; gameAction then stays 0 and
        // only the raw key codes can match.
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(keyCode);
        } catch (Exception ex) {
        }
        if (keyCode == -6) {
            SweetBubblesCanvas.keyMask |= 32;
        } else if (keyCode == -7) {
            SweetBubblesCanvas.keyMask |= 64;
        } else if (keyCode == 48) {
            SweetBubblesCanvas.keyMask |= 1024;
        } else if (keyCode == 49) {
            SweetBubblesCanvas.keyMask |= 2048;
        } else if (keyCode == 50) {
            SweetBubblesCanvas.keyMask |= 4096;
        } else if (keyCode == 51) {
            SweetBubblesCanvas.keyMask |= 8192;
        } else if (keyCode == 52) {
            SweetBubblesCanvas.keyMask |= 16384;
        } else if (keyCode == 53) {
            SweetBubblesCanvas.keyMask |= 32768;
        } else if (keyCode == 54) {
            SweetBubblesCanvas.keyMask |= 65536;
        } else if (keyCode == 55) {
            SweetBubblesCanvas.keyMask |= 131072;
        } else if (keyCode == 56) {
            SweetBubblesCanvas.keyMask |= 262144;
        } else if (keyCode == 57) {
            SweetBubblesCanvas.keyMask |= 524288;
        } else if (keyCode == -8) {
            SweetBubblesCanvas.keyMask |= 512;
        } else if (gameAction == 1) {
            SweetBubblesCanvas.keyMask |= 1;
        } else if (gameAction == 6) {
            SweetBubblesCanvas.keyMask |= 2;
        } else if (gameAction == 2) {
            SweetBubblesCanvas.keyMask |= 4;
        } else if (gameAction == 5) {
            SweetBubblesCanvas.keyMask |= 8;
        } else if (gameAction == 8 && keyCode != 53) {
            SweetBubblesCanvas.keyMask |= 16;
        }
        // Presses always reach checkSceneRefresh; releases do not call it.
        this.checkSceneRefresh(false);
    }

    public final void keyReleased(final int keyCode) {
        // Mirrors keyPressed: each branch clears the same bit with its inverted mask, for example
        // 0xFFFFFFDF clears bit 5 (32) for key -6.
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(keyCode);
        } catch (Exception ex) {
        }
        if (keyCode == -6) {
            SweetBubblesCanvas.keyMask &= 0xFFFFFFDF;
        } else if (keyCode == -7) {
            SweetBubblesCanvas.keyMask &= 0xFFFFFFBF;
        } else if (keyCode == 48) {
            SweetBubblesCanvas.keyMask &= 0xFFFFFBFF;
        } else if (keyCode == 49) {
            SweetBubblesCanvas.keyMask &= 0xFFFFF7FF;
        } else if (keyCode == 50) {
            SweetBubblesCanvas.keyMask &= 0xFFFFEFFF;
        } else if (keyCode == 51) {
            SweetBubblesCanvas.keyMask &= 0xFFFFDFFF;
        } else if (keyCode == 52) {
            SweetBubblesCanvas.keyMask &= 0xFFFFBFFF;
        } else if (keyCode == 53) {
            SweetBubblesCanvas.keyMask &= 0xFFFF7FFF;
        } else if (keyCode == 54) {
            SweetBubblesCanvas.keyMask &= 0xFFFEFFFF;
        } else if (keyCode == 55) {
            SweetBubblesCanvas.keyMask &= 0xFFFDFFFF;
        } else if (keyCode == 56) {
            SweetBubblesCanvas.keyMask &= 0xFFFBFFFF;
        } else if (keyCode == 57) {
            SweetBubblesCanvas.keyMask &= 0xFFF7FFFF;
        } else if (keyCode == -8) {
            SweetBubblesCanvas.keyMask &= 0xFFFFFDFF;
        } else if (gameAction == 1) {
            SweetBubblesCanvas.keyMask &= 0xFFFFFFFE;
        } else if (gameAction == 6) {
            SweetBubblesCanvas.keyMask &= 0xFFFFFFFD;
        } else if (gameAction == 2) {
            SweetBubblesCanvas.keyMask &= 0xFFFFFFFB;
        } else if (gameAction == 5) {
            SweetBubblesCanvas.keyMask &= 0xFFFFFFF7;
        } else if (gameAction == 8 && keyCode != 53) {
            SweetBubblesCanvas.keyMask &= 0xFFFFFFEF;
        }
    }

    public static void resetInput() {
        SweetBubblesCanvas.keyMask = 0;
        SweetBubblesCanvas.keyChar = '\0';
    }

    /**
     * Resets every slot to the no-pointer state -1 and drops all three bottom-button latches, so
     * consumeButton cannot fire from an earlier press.
     */
    public static void clearPointerState() {
        for (int i = 0; i < SweetBubblesCanvas.pointerX.length; ++i) {
            SweetBubblesCanvas.pointerX[i] = 0;
            SweetBubblesCanvas.pointerY[i] = 0;
            SweetBubblesCanvas.pressX[i] = 0;
            SweetBubblesCanvas.pressY[i] = 0;
            SweetBubblesCanvas.pointerState[i] = -1;
        }
        SweetBubblesCanvas.leftButton = false;
        SweetBubblesCanvas.rightButton = false;
        SweetBubblesCanvas.middleButton = false;
    }

    public static boolean checkKey(final byte bit, final boolean clear) {
        // bit is a bit index, not a mask: bit 5 tests 32. When clear is true the XOR removes a set
        // bit, so a press is reported once until the key is pressed again.
        final boolean pressed = (SweetBubblesCanvas.keyMask & 1 << (int) bit) != 0x0;
        if (pressed && clear) {
            final int toggled = SweetBubblesCanvas.keyMask ^ 1 << (int) bit;
            SweetBubblesCanvas.keyMask = toggled;
        }
        return pressed;
    }

    protected final void pointerPressed(final int x, final int y) {
        // Ignored while changeScene runs. Otherwise it records the press point, which later drags
        // and consumeButton compare against.
        if (SweetBubblesCanvas.transitioning) {
            return;
        }
        SweetBubblesCanvas.prevPointerState[0] = SweetBubblesCanvas.pointerState[0];
        SweetBubblesCanvas.pointerState[0] = 1;
        SweetBubblesCanvas.pointerX[0] = x;
        SweetBubblesCanvas.pointerY[0] = y;
        ++SweetBubblesCanvas.dragCount;
        SweetBubblesCanvas.pressX[0] = SweetBubblesCanvas.pointerX[0];
        SweetBubblesCanvas.pressY[0] = SweetBubblesCanvas.pointerY[0];
        this.checkSceneRefresh(false);
    }

    protected final void pointerDragged(int x, int y) {
        if (SweetBubblesCanvas.transitioning) {
            return;
        }
        SweetBubblesCanvas.pointerX[0] = x;
        SweetBubblesCanvas.pointerY[0] = y;
        // Only movement beyond 15 px horizontally or 20 px vertically from the press point counts
        // as a drag. A press at (100,100) dragged to (110,118) stays state 1, while (116,100)
        // becomes state 2.
        if (Math.abs(SweetBubblesCanvas.pressX[0] - SweetBubblesCanvas.pointerX[0]) > 15 || Math.abs(SweetBubblesCanvas.pressY[0] - SweetBubblesCanvas.pointerY[0]) > 20) {
            SweetBubblesCanvas.prevPointerState[0] = SweetBubblesCanvas.pointerState[0];
            SweetBubblesCanvas.pointerState[0] = 2;
            ++SweetBubblesCanvas.dragCount;
        }
        // Drag events call Progress.onInput at most once per frame, because checkSceneRefresh
        // throttles calls marked as dragging.
        this.checkSceneRefresh(true);
    }

    protected final void pointerReleased(final int x, final int y) {
        if (SweetBubblesCanvas.transitioning) {
            return;
        }
        SweetBubblesCanvas.prevPointerState[0] = SweetBubblesCanvas.pointerState[0];
        // The release position replaces the last drag point, and dragCount returns to 0 ready for
        // the next press.
        SweetBubblesCanvas.pointerState[0] = 0;
        SweetBubblesCanvas.pointerX[0] = x;
        SweetBubblesCanvas.pointerY[0] = y;
        SweetBubblesCanvas.dragCount = 0;
        this.checkSceneRefresh(false);
    }

    public static boolean isPointerActive(final boolean consume, final boolean allowDrag) {
        // The result depends only on pointerState and pointerEnabled: true for state 1 or 2,
        // whatever the two flags passed in.
        return (SweetBubblesCanvas.pointerState[0] == 1 || (SweetBubblesCanvas.pointerState[0] == 2 && SweetBubblesCanvas.dragCount < 5) || SweetBubblesCanvas.pointerState[0] == 2) && SweetBubblesCanvas.pointerEnabled;
    }

    public static boolean isPointerInRect(final int left, final int top, final int right, final int bottom, final boolean consume, final boolean allowDrag) {
        // All bounds are exclusive. With rect (10,10,50,50), a pointer at (10,20) is outside. A
        // drag counts while dragCount is below 5, or at any count when allowDrag is set.
        boolean inside = (SweetBubblesCanvas.pointerState[0] == 1 || (SweetBubblesCanvas.pointerState[0] == 2 && SweetBubblesCanvas.dragCount < 5) || (SweetBubblesCanvas.pointerState[0] == 2 && allowDrag)) && SweetBubblesCanvas.pointerEnabled && SweetBubblesCanvas.pointerX[0] > left && SweetBubblesCanvas.pointerX[0] < right && SweetBubblesCanvas.pointerY[0] > top && SweetBubblesCanvas.pointerY[0] < bottom;
        // Consuming marks the pointer released and sets dragCount to 5. The same touch then cannot
        // hit another rect, even as a short drag, until the next release resets the count.
        if (inside && consume && !allowDrag) {
            SweetBubblesCanvas.prevPointerState[0] = SweetBubblesCanvas.pointerState[0];
            SweetBubblesCanvas.pointerState[0] = 0;
            SweetBubblesCanvas.dragCount = 5;
        }
        return inside;
    }

    // Soft-key areas along the bottom edge: 0 = left, 1 = right, 2 = middle
    public static boolean consumeButton(final int button) {
        boolean released = false;
        // While touching, each call latches whether both the press point and the current point lie
        // in the zone. All zones need y above 280; left is x below 60, right above 180, middle
        // between 60 and 180.
        if (SweetBubblesCanvas.pointerState[0] == 1 || SweetBubblesCanvas.pointerState[0] == 2) {
            if (button == 2) {
                SweetBubblesCanvas.middleButton = (SweetBubblesCanvas.pointerX[0] > 60 && SweetBubblesCanvas.pointerX[0] < 180 && SweetBubblesCanvas.pointerY[0] > 280 && SweetBubblesCanvas.pressX[0] > 60 && SweetBubblesCanvas.pressX[0] < 180 && SweetBubblesCanvas.pressY[0] > 280);
            } else if (button == 0) {
                SweetBubblesCanvas.leftButton = (SweetBubblesCanvas.pointerX[0] < 60 && SweetBubblesCanvas.pointerY[0] > 280 && SweetBubblesCanvas.pressX[0] < 60 && SweetBubblesCanvas.pressY[0] > 280);
            } else if (button == 1) {
                SweetBubblesCanvas.rightButton = (SweetBubblesCanvas.pointerX[0] > 180 && SweetBubblesCanvas.pointerY[0] > 280 && SweetBubblesCanvas.pressX[0] > 180 && SweetBubblesCanvas.pressY[0] > 280);
            }
        } else if (SweetBubblesCanvas.pointerState[0] == 0) {
            if (button == 2 && SweetBubblesCanvas.middleButton) {
                SweetBubblesCanvas.middleButton = false;
                released = true;
            } else if (button == 0 && SweetBubblesCanvas.leftButton) {
                SweetBubblesCanvas.leftButton = false;
                released = true;
            } else if (button == 1 && SweetBubblesCanvas.rightButton) {
                SweetBubblesCanvas.rightButton = false;
                released = true;
            }
        }
        return released;
    }

    public static boolean isPointerDown() {
        // True only after a release (state 0) with a recorded press point off the origin. Press
        // coordinates persist after release, so this stays true until clearPointerState or a state
        // change.
        return (SweetBubblesCanvas.pressX[0] > 0 || SweetBubblesCanvas.pressY[0] > 0) && SweetBubblesCanvas.pointerState[0] == 0;
    }

    private static void checkSceneRefresh(final boolean dragging) {
        // Presses and releases always pass. Drags pass only when frameCounter has moved on since
        // the last call, so a burst of drag events within one frame reaches Progress.onInput once.
        if (SweetBubblesCanvas.lastCheckedFrame != SweetBubblesCanvas.frameCounter || !dragging) {
            if (SweetBubblesCanvas.sceneId >= 101) {
                Progress.onInput();
            }
            SweetBubblesCanvas.lastCheckedFrame = SweetBubblesCanvas.frameCounter;
        }
    }

    public static void vibrate2(final int strength) {
        try {
            // Vibrates for a fixed 150 ms whatever strength is given. It needs both the device
            // support found in run and the vibrateEnabled setting.
            if (SweetBubblesCanvas.vibrateSupported && SweetBubblesCanvas.vibrateEnabled) {
                Display.getDisplay(SweetBubblesCanvas.midlet).vibrate(150);
            }
        } catch (Exception ex) {
        }
    }

    protected final void hideNotify() {
        // Clearing the key mask stops a key whose release arrived while hidden from staying set.
        resetInput();
        pause();
    }

    protected final void showNotify() {
        resetInput();
        resume();
    }

    public static void pause() {
        // The paused guard makes repeated calls do nothing until resume.
        if (!SweetBubblesCanvas.paused) {
            SweetBubblesCanvas.paused = true;
            pauseStartTime = System.currentTimeMillis();
            frameDelta = 0L;
            // Scene 104 is handed to Progress before suspending, and scene 105 is requested; run
            // applies it once the loop is unpaused.
            if (sceneId == 104) {
                Progress.prepareSuspend();
                requestScene(105);
            }
            // Give busy sound up to 1.5 seconds before pausing it
            while (Sound.busy && (System.currentTimeMillis() - pauseStartTime) < 1500L) {
                try {
                    Thread.sleep(150L);
                } catch (Exception ex) {
                }
            }
            Sound.pause();
        }
    }

    public static void resume() {
        if (SweetBubblesCanvas.paused) {
            // ready is cleared so the buffer is treated as stale after the pause.
            SweetBubblesCanvas.screenBuffer.ready = false;
            SweetBubblesCanvas.paused = false;
            // Both clocks are shifted by the pause length so time-based code skips the paused
            // span. lastFrameTime is not shifted, so the first delta after resume includes the
            // pause and is capped to 100 ms.
            pausedDuration += System.currentTimeMillis() - pauseStartTime;
            frameStartTime += System.currentTimeMillis() - pauseStartTime;
            frameDelta = 0L;
            // Sound comes back only below scene 105, and not in scenes 101 or 103.
            if (sceneId < 105 && sceneId != 103 && sceneId != 101) {
                Sound.resume();
            }
        }
    }

    public static int randomInt(final int min, final int max) {
        // Inclusive on both ends. For (10, 100), nextInt % 91 lies in -90..90, its absolute value
        // in 0..90, so the result lies in 10..100. The fixed seed of 0 gives the same sequence
        // every run.
        return min + Math.abs(random.nextInt() % (max + 1 - min));
    }

    public static int randomBelow(final int bound) {
        try {
            // A negative bound keeps the sign of nextInt, so -10 gives values from -9 to 9. A zero
            // bound throws ArithmeticException, which is caught and returns 0.
            return (bound < 0) ? (random.nextInt() % -bound) : (Math.abs(random.nextInt()) % bound);
        } catch (Exception ex) {
            return 0;
        }
    }

    public static void requestScene(final int nextSceneId) {
        // Only records the target. The loop thread performs the switch at the start of its next
        // unpaused frame.
        SweetBubblesCanvas.nextSceneId = nextSceneId;
        SweetBubblesCanvas.sceneChangePending = true;
    }

    private static void changeScene(final int sceneId) {
        try {
            // Set first and cleared after the catch, so pointer input is blocked for the whole
            // switch and always unblocked again, even if an enter method throws.
            transitioning = true;
            // Leaving scene 50 lets SpecialScene close down before sceneId moves on.
            if (SweetBubblesCanvas.sceneId == 50) {
                SpecialScene.exit();
            }
            SweetBubblesCanvas.sceneFrames = 0;
            prevSceneId = SweetBubblesCanvas.sceneId;
            nextSceneId = sceneId;
            SweetBubblesCanvas.sceneId = sceneId;
            // Cleared before the enter methods run, so a requestScene made inside an enter method
            // stays pending and takes effect on the next frame.
            SweetBubblesCanvas.sceneChangePending = false;
            if (SweetBubblesCanvas.sceneId < 50) {
                Settings.apply();
                GameController.enterState();
            } else if (SweetBubblesCanvas.sceneId == 50) {
                Settings.apply();
                SpecialScene.enter();
            } else {
                Progress.enterScene();
            }
        } catch (Exception ex) {
        }
        transitioning = false;
    }

    public static void changeSceneNow(final int sceneId) {
        // Switches immediately on the calling thread. Unlike changeScene, it skips
        // SpecialScene.exit, Settings.apply and the transitioning guard, and leaves
        // sceneChangePending as it was. A request still pending makes the loop run changeScene
        // again with this same id.
        try {
            SweetBubblesCanvas.sceneFrames = 0;
            prevSceneId = SweetBubblesCanvas.sceneId;
            nextSceneId = sceneId;
            SweetBubblesCanvas.sceneId = sceneId;
            if (sceneId < 50) {
                GameController.enterState();
            } else if (SweetBubblesCanvas.sceneId == 50) {
                SpecialScene.enter();
            } else {
                Progress.enterScene();
            }
        } catch (Exception ex) {
        }
    }

    public static boolean isEven(final int value) {
        // Returns true for zero and positive even values.
        return value % 2 != 1;
    }

    public static boolean isBlinking(int period) {
        // With the default period of 50, the cycle is frameCounter % 25. The result is true for 5
        // to 10 and for 16 to 24, and false for 0 to 4 and 11 to 15.
        if (period <= 0) {
            period = 50;
        }
        return SweetBubblesCanvas.frameCounter % (period / 2) >= period / 10 && (SweetBubblesCanvas.frameCounter % (period / 2) <= period / 5 || SweetBubblesCanvas.frameCounter % (period / 2) >= period / 3);
    }

    // Appends seven digits taken from the clock after random short sleeps
    public static String randomSuffix(final int count, final String prefix) {
        // A null prefix starts from an empty string. The result is always the prefix plus seven
        // characters, and the seven sleeps of 10 to 100 ms block the caller for about 70 to 700 ms
        // in total.
        String result = "";
        if (prefix != null) {
            result = prefix;
        }
        for (int i = 0; i < 7; ++i) {
            final int delay = randomInt(10, 100);
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            final String stamp = "" + System.currentTimeMillis();
            result += stamp.charAt(stamp.length() - 1);
        }
        return result;
    }

    static {
        final int[] array = {-1, -1, -1};
        // One 240x320 buffer is shared by every paint.
        screenBuffer = new Canvas2(240, 320);
        font = BitmapFont.create(0, 1, 8);
        // The loading layout centres on y 160, half of the 320 px height. With a line height of
        // 14, barHeight is 12 and barTop 154, while boxHeight is max(20, 40) = 40 and boxTop 140.
        barHeight = SweetBubblesCanvas.font.lineHeight() - 2;
        barTop = 160 - (barHeight >> 1);
        boxHeight = Math.max(SweetBubblesCanvas.barHeight + 8, 40);
        boxTop = 160 - (boxHeight >> 1);
        charBuffer = new char[12];
        SweetBubblesCanvas.pointerEnabled = false;
        // Every pointer array has one slot, since only a single pointer is tracked.
        SweetBubblesCanvas.pointerX = new int[1];
        SweetBubblesCanvas.pointerY = new int[1];
        SweetBubblesCanvas.pressX = new int[1];
        SweetBubblesCanvas.pressY = new int[1];
        SweetBubblesCanvas.pointerState = new int[1];
        SweetBubblesCanvas.prevPointerState = new int[1];
        SweetBubblesCanvas.vibrateEnabled = true;
        SweetBubblesCanvas.vibrateSupported = false;
        random = new Random(0L);
    }
}
