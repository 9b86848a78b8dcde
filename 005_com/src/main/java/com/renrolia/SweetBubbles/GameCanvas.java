/*
 * Runs the game's main loop on its own thread and serves as the full-screen canvas that receives
 * paint, key and pointer events. run() steps the current scene about once every 33 ms and then
 * repaints synchronously through paint(). Both use the same routing by scene number: below 50 goes
 * to TitleScene, exactly 50 to WorldMap, and above 50 to BubbleGame. Key and pointer callbacks
 * only record state in static fields, a key bit set and a one-slot pointer record, and scenes poll
 * that state through takeKey, isPointerInRect and isButtonTapped. Scene changes requested with
 * requestScene take effect at the start of the next loop pass. pause and resume freeze the frame
 * clock and the music while the canvas is hidden.
 */
package com.renrolia.SweetBubbles;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.ClipPainter;

public final class GameCanvas extends Canvas
        implements Runnable
{
    /**
     * Checked once per loop pass; setting it ends run(), which then quits the midlet.
     */
    public static boolean quitRequested = false;

    public static int tick = 0;
    /**
     * True only while switchScene runs; the pointer callbacks drop their events during that time.
     */
    private static boolean inSceneChange;

    public static unnamed.Toast hud = null;
    public static unnamed.ImageDialog overlay = null;
    public static unnamed.SplashScreen menu = null;
    public static unnamed.TextPopup dialog = null;
    public static unnamed.RankingStore soundPlayer;
    public static int currentScene;
    /**
     * Target scene set by requestScene; run compares it with currentScene at the start of every
     * pass.
     */
    private static int nextScene;
    public static int previousScene;
    private static boolean sceneChangePending;
    /**
     * Milliseconds since the previous frame, capped at 100 and set to 0 by pause and resume; the
     * world map update receives it.
     */
    public static long frameDelta;
    /**
     * Same delta as frameDelta but without the 100 ms cap.
     */
    public static long elapsedTime;
    private static long lastFrameTime;
    public static long frameStartTime;
    public static int frameNumber;
    /**
     * Frames counted since the last scene switch; switchScene and setSceneImmediate reset it to 0.
     */
    public static int sceneFrames;
    private static long lastTickTime;
    private static int fpsCount;
    private static long fpsWindowTime;
    public static boolean paused;
    public static GameCanvas instance;
    private static Midlet ms_vInstance;
    private static int minBoxHeight = 27;
    /**
     * Running total of all time spent paused, added to in resume.
     */
    public static long pausedTotal;
    private static long pauseStartTime;
    private static ClipPainter screenBuffer;
    private static final unnamed.FontWrapper font;
    private static int barHeight;
    private static int barTop;
    private static int boxHeight;
    private static int boxTop;
    private static final char[] charBuffer;
    // bit set of held keys, filled in keyPressed and cleared in keyReleased
    private static int keyState;
    static char lastKey;
    public static boolean pointerEnabled;
    public static int[] pointerX;
    public static int[] pointerY;
    public static int[] pressX;
    public static int[] pressY;
    /**
     * Only index 0 is used: -1 after clearPointers, 0 released, 1 pressed, 2 dragged past the
     * threshold.
     */
    public static int[] pointerState;
    private static int[] prevPointerState;
    /**
     * Counts press and drag events since the last release; isPointerInRect sets it to 5 to mark
     * the touch as used.
     */
    private static int pointerCount;
    private static boolean leftPressed;
    private static boolean rightPressed;
    private static boolean centerPressed;
    /**
     * frameNumber at the moment input was last forwarded, so that move events reach the scene at
     * most once per frame.
     */
    private static int lastRepaintFrame;
    public static boolean vibrationEnabled;
    public static boolean vibrationSupported;
    /**
     * Seeded with 0 in the static block, so the sequence is the same on every launch.
     */
    private static Random random;

    /**
     * Draws the left and right soft-key images at the bottom corners, skipping any index of -1 and
     * any image that is not loaded. Drawing is suppressed while a scene change is pending. The
     * anchors 36 and 40 set the bottom bit (0x20) combined with the left bit (0x4) or the right
     * bit (0x8).
     */
    public static void drawButtons(ClipPainter aGraphics, int iLeftIndex, int iCenterIndex, int iRightIndex)
    {
        if (sceneChangePending) {
            return;
        }

        if ((iLeftIndex != -1) && (SpriteManager.images[iLeftIndex] != null)) {
            aGraphics.drawImage(SpriteManager.images[iLeftIndex], 0, 220, 36);
        }

        if ((iRightIndex != -1) && (SpriteManager.images[iRightIndex] != null)) {
            aGraphics.drawImage(SpriteManager.images[iRightIndex], 176, 220, 40);
        }
    }

    public GameCanvas(Midlet midlet)
    {
        try
        {
            ms_vInstance = midlet;

            // Touch input counts only if the device reports both press and motion events.
            pointerEnabled = (hasPointerEvents()) && (hasPointerMotionEvents());

            SpriteManager.loadImageSizes();

            BitmapFont.load(0);

            BitmapFont.load(1);

            SaveDataStore.transferStore("SYSDATA", 1);
            SoundManager.init();

            hud = unnamed.Toast.getInstance(220, 30);
            overlay = unnamed.ImageDialog.getInstance(176, 220, 30);
            menu = unnamed.SplashScreen.getInstance(176, 220, 30);
            dialog = unnamed.TextPopup.getInstance(176, 220, 30);

            soundPlayer = unnamed.RankingStore.create(ms_vInstance);

            System.gc();

            // Each step depends on the previous one inside one try block, so an exception skips
            // everything after it and only prints the stack trace.
            setFullScreenMode(true);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public final void run()
    {
        instance = this;
        screenBuffer.ready = false;

        Display localDisplay = Display.getDisplay(ms_vInstance);

        // A zero-length vibrate returns whether vibration is supported, so the call only probes
        // support.
        vibrationSupported = localDisplay.vibrate(0);

        // Only records the request; the first loop pass then switches to scene 1.
        requestScene(1);

        while (!quitRequested) {
            frameStartTime = System.currentTimeMillis();

            if (!paused) {
                // elapsedTime keeps the raw gap, while frameDelta is capped below. For example,
                // after a 400 ms stall elapsedTime is 400 and frameDelta is 100.
                elapsedTime = frameDelta = System.currentTimeMillis() - lastFrameTime;
                lastFrameTime = System.currentTimeMillis();
                if (frameDelta > 100L) {
                    frameDelta = 100L;
                }
                try
                {
                    // Scene switches happen here on the loop thread, before the update, so a scene
                    // never updates before its enter step has run.
                    if ((sceneChangePending) || (currentScene != nextScene)) {
                        switchScene(nextScene);
                    }
                    if (currentScene < 50)
                        TitleScene.update();
                    else if (currentScene == 50)
                        unnamed.WorldMap.update(frameDelta);
                    else {
                        BubbleGame.updateFrame();
                    }
                    SoundManager.update();
                } catch (Exception localException) {
                }

                repaintNow();

                // hold each frame to at least 33 ms
                while (System.currentTimeMillis() - lastTickTime < 33L) {
                    Thread.yield();
                }

                // Counts frames within a one-second window and restarts the count once the window
                // reaches 1000 ms.
                fpsWindowTime += System.currentTimeMillis() - lastTickTime;
                if (fpsWindowTime < 1000L) {
                    fpsCount += 1;
                } else {
                    fpsWindowTime = 0L;
                    fpsCount = 0;
                }

                lastTickTime = System.currentTimeMillis();
                frameNumber += 1;
                sceneFrames += 1;
            }

            try
            {
                // The short sleep runs on every pass, paused or not, so a paused loop does not
                // spin at full speed.
                Thread.sleep(5L);
            } catch (InterruptedException ie) {
            }
        }
        Midlet.ms_vInstance.quitApp();
    }

    public final void paint(Graphics gr)
    {
        try
        {
            // Every draw goes through the shared ClipPainter bound to this Graphics.
            screenBuffer.bind(gr);
            ClipPainter aGraphics = screenBuffer;

            // loading screen: progress bar with percentage
            if (SpriteManager.forceRedraw) {
                // While the loading flag is set, this screen replaces all scene drawing. The
                // translucent box is filled only on the first such paint, while the borders, bar
                // and text are drawn again on every call.
                SpriteManager.frameCounter += 1;

                boolean bRedrawAll = SpriteManager.frameCounter == 1;

                aGraphics.setClip(0, 0, 176, 220);

                if (bRedrawAll) {
                    aGraphics.setArgb(-23883);
                    aGraphics.setAlpha(200);
                    aGraphics.fillRect(0, boxTop, 176, boxHeight);
                    aGraphics.setAlpha(255);
                }

                aGraphics.setArgb(-9219766);
                aGraphics.fillRect(0, boxTop, 176, 1);
                aGraphics.fillRect(0, boxTop + boxHeight, 176, 1);
                aGraphics.drawRect(57, barTop - 2, 62, barHeight + 3);
                aGraphics.setArgb(-9416640);
                aGraphics.fillRect(59, barTop, 59, barHeight);
                aGraphics.setArgb(-4658964);
                // The fill width scales the 59 px bar by progress; with 3 of 4 items loaded it is
                // 59*3/4 = 44 px.
                aGraphics.fillRect(59, barTop, (59 * SpriteManager.loadedSoFar / SpriteManager.totalToLoad), barHeight);

                // Percent of items loaded. With 3 of 4 loaded: 3*360/4 = 270, then 270*100 =
                // 27000, then 27000/360 = 75.
                int iLoadPercent = SpriteManager.loadedSoFar * 360 / SpriteManager.totalToLoad * 100 / 360;
                String sPercent = new StringBuffer().append(iLoadPercent).append("%").toString();

                aGraphics.setFont(font);

                aGraphics.setArgb(-1091183);
                // The text is right-aligned to x 117 and vertically centred on y 110, the same
                // centre the static block uses for the bar.
                aGraphics.drawText(sPercent, 117 - font.stringWidth(sPercent), 110 - (font.getBaseline() >> 1) - 1, 0);
                // redraw the text in the bar colour only over the filled part of the bar
                aGraphics.setClip(59, barTop, (59 * SpriteManager.loadedSoFar / SpriteManager.totalToLoad), barHeight);
                aGraphics.setArgb(-9416640);
                aGraphics.drawText(sPercent, 117 - font.stringWidth(sPercent), 110 - (font.getBaseline() >> 1) - 1, 0);
                aGraphics.setClip(0, 0, 220, 220);

                SpriteManager.paused = false;
                return;
            }

            if (currentScene < 50)
                TitleScene.paint(aGraphics);
            else if (currentScene == 50)
                unnamed.WorldMap.render(aGraphics);
            else {
                BubbleGame.paint(aGraphics);
            }

            // Shared layers are drawn after the scene and in a fixed order, so each one covers
            // those before it. The HUD is skipped in scene 100.
            overlay.draw(aGraphics);

            if (currentScene != 100) {
                hud.draw(aGraphics);
            }

            unnamed.SplashScreen.draw(aGraphics);

            dialog.draw(aGraphics);

            TitleScene.drawCheatBanner(aGraphics);
        } catch (Exception localException) {
        }
    }

    /**
     * Sets one bit per held key so several keys can be held at once. Bits 0 to 4 come from the
     * game actions UP, DOWN, LEFT, RIGHT and FIRE, bits 5 and 6 from key codes -6 and -7, bit 9
     * from -8, and bits 10 to 19 from the digit keys 0 to 9 (codes 48 to 57). Raw key codes are
     * tested first, so a digit key mapped to a game action sets only its digit bit.
     */
    public final void keyPressed(int keyCode)
    {
        int gameAction = 0;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception ex) {
        }
        if (keyCode == -6) {
            keyState |= 32;
        } else if (keyCode == -7) {
            keyState |= 64;
        } else if (keyCode == 48) {
            keyState |= 1024;
        }
        else if (keyCode == 49) {
            keyState |= 2048;
        }
        else if (keyCode == 50) {
            keyState |= 4096;
        }
        else if (keyCode == 51) {
            keyState |= 8192;
        }
        else if (keyCode == 52) {
            keyState |= 16384;
        }
        else if (keyCode == 53) {
            keyState |= 32768;
        }
        else if (keyCode == 54) {
            keyState |= 65536;
        }
        else if (keyCode == 55) {
            keyState |= 131072;
        }
        else if (keyCode == 56) {
            keyState |= 262144;
        }
        else if (keyCode == 57) {
            keyState |= 524288;
        }
        else if (keyCode == -8) {
            keyState |= 512;
        }
        else if (gameAction == 1) {
            keyState |= 1;
        }
        else if (gameAction == 6) {
            keyState |= 2;
        }
        else if (gameAction == 2) {
            keyState |= 4;
        }
        else if (gameAction == 5) {
            keyState |= 8;
        }
        else if ((gameAction == 8) && (keyCode != 53)) {
            keyState |= 16;
        }
        // Key presses are forwarded to the scene at once; the false argument bypasses the
        // once-per-frame limit.
        tickScene(false);
    }

    /**
     * Clears exactly the bit keyPressed set for the same code, using the same order of tests.
     */
    public final void keyReleased(int keyCode)
    {
        int gameAction = 0;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception ex) {
        }
        if (keyCode == -6) {
            keyState &= -33;
        }
        else if (keyCode == -7) {
            keyState &= -65;
        }
        else if (keyCode == 48) {
            keyState &= -1025;
        }
        else if (keyCode == 49) {
            keyState &= -2049;
        }
        else if (keyCode == 50) {
            keyState &= -4097;
        }
        else if (keyCode == 51) {
            keyState &= -8193;
        }
        else if (keyCode == 52) {
            keyState &= -16385;
        }
        else if (keyCode == 53) {
            keyState &= -32769;
        }
        else if (keyCode == 54) {
            keyState &= -65537;
        }
        else if (keyCode == 55) {
            keyState &= -131073;
        }
        else if (keyCode == 56) {
            keyState &= -262145;
        }
        else if (keyCode == 57) {
            keyState &= -524289;
        }
        else if (keyCode == -8) {
            keyState &= -513;
        }
        else if (gameAction == 1) {
            keyState &= -2;
        }
        else if (gameAction == 6) {
            keyState &= -3;
        }
        else if (gameAction == 2) {
            keyState &= -5;
        }
        else if (gameAction == 5) {
            keyState &= -9;
        }
        else if ((gameAction == 8) && (keyCode != 53))
            keyState &= -17;
    }

    public static void resetKeys()
    {
        keyState = 0;
        lastKey = 0;
    }

    public static void clearPointers()
    {
        for (int i = 0; i < pointerX.length; i++) {
            pointerX[i] = (pointerY[i] = pressX[i] = pressY[i] = 0);
            pointerState[i] = -1;
        }
        leftPressed = (rightPressed = centerPressed = false);
    }

    /**
     * Tests bit number keyCode of the held-key set; for example, keyCode 5 tests 1 << 5 = 32, the
     * bit keyPressed sets for code -6. With isEventKey set, a found bit is cleared, so a held key
     * is reported once until it is pressed again.
     */
    public static boolean takeKey(byte keyCode, boolean isEventKey)
    {
        boolean bFetched = (keyState & 1 << keyCode) != 0;

        if ((bFetched) && (isEventKey)) {
            keyState ^= 1 << keyCode;
        }
        return bFetched;
    }

    /**
     * Records a new touch at slot 0 and keeps its start point in pressX and pressY for the drag
     * threshold and the button tests.
     */
    protected final void pointerPressed(int x, int y)
    {
        if (inSceneChange) {
            return;
        }
        prevPointerState[0] = pointerState[0];
        pointerState[0] = 1;
        pointerX[0] = x;
        pointerY[0] = y;
        pointerCount += 1;
        pressX[0] = pointerX[0];
        pressY[0] = pointerY[0];

        tickScene(false);
    }

    protected final void pointerDragged(int x, int y)
    {
        if (inSceneChange) {
            return;
        }
        pointerX[0] = x;
        pointerY[0] = y;

        // only counts as a drag once the pointer left a small area around the press point
        if ((Math.abs(pressX[0] - pointerX[0]) > 11) || (Math.abs(pressY[0] - pointerY[0]) > 13)) {
            prevPointerState[0] = pointerState[0];
            pointerState[0] = 2;
            pointerCount += 1;
        }
        tickScene(true);
    }

    protected final void pointerReleased(int x, int y)
    {
        if (inSceneChange) {
            return;
        }
        // pointerCount goes back to 0 on release, which re-enables count-based drag matching for
        // the next touch.
        prevPointerState[0] = pointerState[0];
        pointerState[0] = 0;
        pointerX[0] = x;
        pointerY[0] = y;
        pointerCount = 0;

        tickScene(false);
    }

    public static boolean isPointerActive(boolean isEventFetched, boolean isDrag)
    {
        boolean bActive = false;

        bActive = ((pointerState[0] == 1) || ((pointerState[0] == 2) && (pointerCount < 5)) || (pointerState[0] == 2)) && (pointerEnabled);

        return bActive;
    }

    /**
     * Reports whether an active touch lies strictly inside the box from (x1,y1) to (x2,y2). A
     * press always qualifies; a drag qualifies only while fewer than 5 events have arrived, unless
     * the last flag is set. When isEventFetched is set and the last flag is not, a hit marks the
     * touch as released and sets the count to 5, so later checks for the same touch fail.
     */
    public static boolean isPointerInRect(int x1, int y1, int x2, int y2, boolean isEventFetched, boolean EventFetched)
    {
        boolean bInside = false;

        bInside = ((pointerState[0] == 1) || ((pointerState[0] == 2) && (pointerCount < 5)) || ((pointerState[0] == 2) && (EventFetched))) && (pointerEnabled) && (pointerX[0] > x1) && (pointerX[0] < x2) && (pointerY[0] > y1) && (pointerY[0] < y2);

        if ((bInside) && (isEventFetched) && (!EventFetched)) {
            prevPointerState[0] = pointerState[0];
            pointerState[0] = 0;
            pointerCount = 5;
        }
        return bInside;
    }

    /**
     * The button bands lie below y 193: left for x under 44, centre for 44 to 132, right for x
     * over 132. Both the press point and the current point must lie in the band. The method must
     * be polled both while the touch is held and after release; it returns true exactly once, on
     * the first poll after release, then clears the flag.
     */
    public static boolean isButtonTapped(int iButtonIndex)
    {
        boolean bTapped = false;

        // while pressed, remember whether the touch is on the button; report a tap on release
        if ((pointerState[0] == 1) || (pointerState[0] == 2)) {
            if (iButtonIndex == 2) {
                centerPressed = ((pointerX[0] > 44) && (pointerX[0] < 132) && (pointerY[0] > 193) && (pressX[0] > 44) && (pressX[0] < 132) && (pressY[0] > 193));
            }
            else if (iButtonIndex == 0) {
                leftPressed = ((pointerX[0] < 44) && (pointerY[0] > 193) && (pressX[0] < 44) && (pressY[0] > 193));
            }
            else if (iButtonIndex == 1) {
                rightPressed = ((pointerX[0] > 132) && (pointerY[0] > 193) && (pressX[0] > 132) && (pressY[0] > 193));
            }
        }
        else if (pointerState[0] == 0) {
            if ((iButtonIndex == 2) && (centerPressed)) {
                centerPressed = false;
                bTapped = true;
            }
            else if ((iButtonIndex == 0) && (leftPressed)) {
                leftPressed = false;
                bTapped = true;
            }
            else if ((iButtonIndex == 1) && (rightPressed)) {
                rightPressed = false;
                bTapped = true;
            }
        }
        return bTapped;
    }

    /**
     * True only when the touch is released and its start point has a positive x or y, so a touch
     * cleared back to (0,0) does not count.
     */
    public static boolean isPointerIdle()
    {
        if (((pressX[0] <= 0) && (pressY[0] <= 0)) || (pointerState[0] != 0)) {
            return false;
        }
        return true;
    }

    /**
     * Input is forwarded only to BubbleGame scenes (101 and up). Press and release events always
     * pass, while drag events pass at most once per frameNumber.
     */
    private static void tickScene(boolean isMovedEvent)
    {
        // move events are passed on at most once per frame
        if ((lastRepaintFrame != frameNumber) || (!isMovedEvent)) {
            if (currentScene >= 101)
                BubbleGame.handleInput();
            lastRepaintFrame = frameNumber;
        }
    }

    public static void vibrate2(int duration)
    {
        try {
            if ((vibrationSupported) && (vibrationEnabled))
            {
                Display localDisplay = Display.getDisplay(ms_vInstance);
                localDisplay.vibrate(150);
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Held keys are cleared because a release that happens while hidden would not reach
     * keyReleased.
     */
    protected final void hideNotify()
    {
        resetKeys();
        pause();
    }

    protected final void showNotify()
    {
        resetKeys();
        resume();
    }

    /**
     * Runs only once per pause. In scene 104 it pauses the game and requests scene 105. It then
     * waits, in 150 ms sleeps for at most 1500 ms, for the sound update to finish before pausing
     * the music.
     */
    public static void pause()
    {
        if (!paused) {
            paused = true;
            pauseStartTime = System.currentTimeMillis();

            frameDelta = 0L;

            if (currentScene == 104) {
                BubbleGame.pauseGame();
                requestScene(105);
            }

            while ((SoundManager.updating) && (System.currentTimeMillis() - pauseStartTime < 1500L)) {
                try {
                    Thread.sleep(150L);
                }
                catch (Exception localException)
                {
                }
            }
            SoundManager.pauseMusic();
        }
    }

    /**
     * Adds the pause length to pausedTotal and to frameStartTime, so time spent paused is not
     * counted as frame time. Music stays off in scenes 101, 103 and 105 and up.
     */
    public static void resume()
    {
        if (paused) {
            screenBuffer.ready = false;

            paused = false;
            pausedTotal += System.currentTimeMillis() - pauseStartTime;
            frameStartTime += System.currentTimeMillis() - pauseStartTime;

            frameDelta = 0L;

            if ((currentScene >= 105) || (currentScene == 103) || (currentScene == 101)) {
                return;
            }

            SoundManager.resumeMusic();
        }
    }

    /**
     * Returns a value from a to b inclusive. For randomRange(10,100) the remainder lies from -90
     * to 90, its absolute value from 0 to 90, and the result from 10 to 100.
     */
    public static int randomRange(int a, int b)
    {
        return a + Math.abs(random.nextInt() % (1 + b - a));
    }

    public static int randomInt(int i)
    {
        // A negative bound returns the raw remainder, which can be negative, instead of the
        // absolute value.
        if (i < 0) {
            return random.nextInt() % -i;
        }
        try {
            return Math.abs(random.nextInt()) % i;
        } catch (Exception localException) {
        }
        return 0;
    }

    /**
     * serviceRepaints blocks until paint() has run, so every loop pass draws its frame before the
     * next update.
     */
    public static void repaintNow()
    {
        instance.repaint();
        instance.serviceRepaints();
    }

    public static void requestScene(int index)
    {
        nextScene = index;
        sceneChangePending = true;
    }

    /**
     * Applies a scene change. It releases the world map images when leaving scene 50, resets the
     * frame count, then runs the enter step of the new scene group. inSceneChange blocks pointer
     * events meanwhile and is cleared even if the enter step throws.
     */
    private static void switchScene(int sceneIndex)
    {
        try {
            inSceneChange = true;
            if (currentScene == 50) {
                unnamed.WorldMap.releaseImages();
            }
            sceneFrames = 0;
            previousScene = currentScene;
            nextScene = sceneIndex;
            currentScene = nextScene;
            sceneChangePending = false;
            if (currentScene < 50) {
                ShopScreen.releaseCache();
                TitleScene.enterScene();

            }
            else if (currentScene == 50) {
                ShopScreen.releaseCache();
                unnamed.WorldMap.init();
            }
            else {
                BubbleGame.updateState();
            }
        } catch (Exception localException) {
        }
        inSceneChange = false;
    }

    /**
     * Switches at once from the caller's thread without releasing the world map images, setting
     * inSceneChange or clearing a pending request.
     */
    public static void setSceneImmediate(int a)
    {
        try {
            sceneFrames = 0;
            previousScene = currentScene;
            nextScene = a;
            currentScene = nextScene;
            if (a < 50) {
                TitleScene.enterScene();
            }
            else if (currentScene == 50) {
                unnamed.WorldMap.init();
            }
            else {
                BubbleGame.updateState();
            }
        }
        catch (Exception localException)
        {
        }
    }

    public static boolean isEven(int a)
    {
        if (a % 2 == 1) {
            return false;
        }
        return true;
    }

    /**
     * The pattern repeats every a/2 frames, and a non-positive a becomes 50. For a = 50 the period
     * is 25, and the result is true when frameNumber % 25 is 5 to 10 or 16 to 24; for example
     * frame 12 gives false and frame 30 (phase 5) gives true.
     */
    public static boolean isFlashing(int a)
    {
        if (a <= 0) {
            a = 50;
        }
        if ((frameNumber % (a / 2) >= a / 10) && ((frameNumber % (a / 2) <= a / 5) || (frameNumber % (a / 2) >= a / 3))) {
            return true;
        }

        return false;
    }

    /**
     * A null base is treated as empty. Each of the seven digits is the last digit of the clock
     * after a random 10 to 100 ms sleep, so the call blocks for about 70 to 700 ms.
     */
    public static String appendRandomDigits(int iLength, String sBase)
    {
        String s = "";

        if (sBase != null) {
            s = sBase;
        }

        // appends the last digit of the clock after random waits, seven times
        for (int i = 0; i < 7; i++) {
            int rand = randomRange(10, 100);
            System.out.println(new StringBuffer().append("Random: ").append(rand).toString());
            try {
                Thread.sleep(rand);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String t = new StringBuffer().append("").append(System.currentTimeMillis()).toString();
            s = new StringBuffer().append(s).append(t.charAt(t.length() - 1)).toString();
        }
        return s;
    }

    static
    {
        int[] defaults = { -1, -1, -1 };

        // Fixes the drawing surface and all screen coordinates in this class to 176 by 220.
        screenBuffer = new ClipPainter(176, 220);

        font = unnamed.FontWrapper.create(0, 1, 8);
        // Centres the loading bar and its box on y 110, with a box at least 27 px tall. For a 12
        // px font: barHeight 10, barTop 105, boxHeight max(18,27) = 27, boxTop 110 - 13 = 97.
        barHeight = font.getHeight() - 2;
        barTop = 110 - (barHeight >> 1);
        boxHeight = Math.max(barHeight + 8, 27);
        boxTop = 110 - (boxHeight >> 1);
        charBuffer = new char[12];

        pointerEnabled = false;

        pointerX = new int[1];
        pointerY = new int[1];
        pressX = new int[1];
        pressY = new int[1];
        pointerState = new int[1];
        prevPointerState = new int[1];

        vibrationEnabled = true;
        vibrationSupported = false;

        random = new Random(0L);
    }
}
