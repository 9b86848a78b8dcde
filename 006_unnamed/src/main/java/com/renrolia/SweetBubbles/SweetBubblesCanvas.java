/*
 * Runs the game on a full-screen 320x240 canvas. run() loops until m_bQuitGame is set, and each
 * frame applies any pending scene, updates it, repaints it and paces to about 15 frames per
 * second. The scene number picks the handler: below 50 goes to GameScreenManager, exactly 50 to
 * WorldMap, anything above to Camera. Key and pointer callbacks arrive on the platform's event
 * thread and write static fields: a bitmask of held keys and single-pointer state arrays. Scene
 * code reads these through static helpers such as consumeKeyBit, isPointerInRect and
 * consumeSoftKey. While SpriteManager reports loading, paint shows a progress bar instead of the
 * scene. hideNotify and showNotify pause and resume the loop and add the paused time to
 * m_lPausedTime.
 */
package com.renrolia.SweetBubbles;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.BackgroundLayer;
import unnamed.BubbleLayer;
import unnamed.Canvas2;
import unnamed.FontWrapper;
import unnamed.MessagePopup;
import unnamed.SlideTransition;
import unnamed.WorldMap;

public final class SweetBubblesCanvas extends Canvas implements Runnable {

    public static int m_nTask;

    public static BubbleLayer ms_cHUD2;

    public static BackgroundLayer ms_cBack;
    public static SlideTransition ms_cTransition;
    public static MessagePopup m_cMessagePopup;

    /**
     * Current scene number, changed only by changeScene and switchScene; its range (below 50, 50,
     * above 50) decides which handler updates and paints it.
     */
    public static int m_nState = 0;
    /**
     * Scene asked for by requestScene; run() applies it at the start of the next unpaused frame.
     */
    private static int m_nPendingState = 0;
    /**
     * Scene that was current before the last change, saved by changeScene and switchScene.
     */
    public static int m_nPreviousState;
    /**
     * When set, run() leaves its loop after the current iteration and calls
     * Midlet.ms_vInstance.quitApp().
     */
    public static boolean m_bQuitGame = false;
    /**
     * Set to this canvas at the start of run(); the loop repaints through it.
     */
    public static SweetBubblesCanvas ms_vCSweetBubblesCanvas;
    /**
     * Midlet passed to the constructor, used to reach the Display for vibration.
     */
    private static Midlet ms_vInstanceCMIDletCafelandia;
    private static int m_nDontUseThisvar = 30;
    /**
     * Milliseconds between the last two frame starts, uncapped; ms_lTime_this holds the same value
     * capped to 100.
     */
    public static long ms_lTime_elapsed;
    public static long ms_lTime_this;
    private static long ms_lTime_last;
    public static long ms_lTime_now;
    /**
     * Frame counters: ms_nFramesInGame never resets, ms_nFramesInState is zeroed on every scene
     * change.
     */
    public static int ms_nFramesInGame;
    public static int ms_nFramesInState;
    /**
     * ms_lFrameTimer marks the end of the previous frame's wait; ms_vPPMeterTimer sums frame
     * periods until it reaches 1000 ms, while ms_nFrameCounter counts the frames in that window.
     */
    private static long ms_lFrameTimer;
    private static int ms_nFrameCounter;
    private static long ms_vPPMeterTimer;
    /**
     * True while paused; run() then skips update, paint and frame pacing but keeps looping.
     */
    public static boolean ms_bGamePaused;
    /**
     * Only one pointer is tracked, and every pointer method reads and writes index 0.
     */
    static final int POINTERS_NUMBER = 1;
    /**
     * Used two ways: as slack on the drag distance (plus 15 px in x, plus 10 px in y) and as a
     * limit on m_nPointerMoveState.
     */
    private static final int ACTIVATION_DISTANCE = 5;
    /**
     * Touch soft-key regions lie below y 210: left of x 80 is the left key, right of x 240 the
     * right key, and strictly between them the centre key.
     */
    private static final int LEFT_SOFTKEY_X = 80;
    private static final int RIGHT_SOFTKEY_X = 240;
    private static final int SOFTKEY_Y = 210;
    /**
     * Total milliseconds spent paused, added to by each resumeGame.
     */
    public static long m_lPausedTime;
    private static final int BACKGROUND_COLOR = 0xFFFFA2B5;
    private static final int BORDER_COLOR = 0xFF73514A;
    private static final int BAR_COLOR = 0xFF705040;
    private static final int PROGRESS_COLOR = 0xFFB8E8EC;
    private static final int TEXT_COLOR = 0xFFEF5991;
    /**
     * Clock value when the current pause began.
     */
    private static long m_ulPauseTime;
    /**
     * Fixed 320x240 drawing wrapper; paint rebinds it to the platform Graphics on every call.
     */
    private static Canvas2 mGraphics = new Canvas2(320, 240);
    private static final FontWrapper m_vIFontMini = FontWrapper.create(0, 1, 8);
    /**
     * Bar geometry centred on y 120, half of the 240-pixel height. For example, a font height of
     * 10 gives BAR_HEIGHT 8 and BAR_Y 116, while PANEL_H is max(16, 30) = 30 and PANEL_Y is 105.
     */
    private static final int BAR_HEIGHT = m_vIFontMini.getHeight() - 2;
    private static final int BAR_Y = 120 - (BAR_HEIGHT >> 1);
    private static final int PANEL_H = Math.max((BAR_HEIGHT + 8), 30);
    private static final int PANEL_Y = 120 - (PANEL_H >> 1);
    /**
     * Set by the static block when the application property "Custom-QWERTY" exists; it switches
     * keyPressed and keyReleased to character matching.
     */
    public static boolean m_bCustomKeys = false;
    /**
     * Slot i stands for, in order, keypad keys 1 to 9, then 0, pound and star; the static block
     * fills only the first ten slots.
     */
    private static final char[] PRV_CUSTOM_QWERTY_KEYBOARD = new char[12];

    static {
        // Runs at class load, so Midlet.ms_vInstance must already exist when this class is first
        // used. The copy is bounded by both array lengths.
        char[] customQwertyKeys = {'w', 'e', 'r', 's', 'd', 'f', 'z', 'x', 'c', '0'};
        if (Midlet.ms_vInstance.getAppProperty("Custom-QWERTY") != null) {
            m_bCustomKeys = true;
            for (int i = 0; i < customQwertyKeys.length && i < PRV_CUSTOM_QWERTY_KEYBOARD.length; i++) {
                PRV_CUSTOM_QWERTY_KEYBOARD[i] = customQwertyKeys[i];
            }
        }
    }

    /**
     * Each key constant is one distinct bit of m_nKeyMap; consumeKeyBit takes the bit's index, for
     * example 15 for KEY_NUM5 (0x8000).
     */
    public static final int KEY_NUM0 = 0x00000400; //mapped also to '0'
    public static final int KEY_NUM1 = 0x00000800;
    public static final int KEY_NUM2 = 0x00001000;
    public static final int KEY_NUM3 = 0x00002000;
    public static final int KEY_NUM4 = 0x00004000;
    public static final int KEY_NUM5 = 0x00008000;
    public static final int KEY_NUM6 = 0x00010000;
    public static final int KEY_NUM7 = 0x00020000;
    public static final int KEY_NUM8 = 0x00040000;
    public static final int KEY_NUM9 = 0x00080000;
    public static final int KEY_STAR = 0x00000100;
    public static final int KEY_POUND = 0x00000080;
    public static final int KEY_SOFT1 = 0x00000010;
    public static final int KEY_FREE2 = 0x00000200;
    /**
     * Direction bits, set from getGameAction results rather than from raw key codes.
     */
    static final int GKEY_UP = 0x00000001;
    static final int GKEY_DOWN = 0x00000002;
    static final int GKEY_LEFT = 0x00000004;
    static final int GKEY_RIGHT = 0x00000008;
    /**
     * Set only by the raw key codes -6 and -7.
     */
    static final int KEY_SCT = 0x00000020;
    static final int KEY_CLR = 0x00000040;
    /**
     * Bitmask of keys now held: keyPressed ORs a bit in, keyReleased clears it, consumeKeyBit can
     * clear it early, and resetKeys zeroes it.
     */
    static int m_nKeyMap = 0;
    /**
     * Last printable character pressed, lower-cased; written only in custom-key mode.
     */
    static char m_nLastPressedChar;
    /**
     * True only when the device reports both press and motion pointer events; isPointerActive,
     * isPointerInRect and the consumeSoftKey latches require it.
     */
    public static boolean m_bPointerSupported = false;
    /**
     * Current pointer position, plus the position of the last press; a release leaves the press
     * position in place.
     */
    public static int[] ms_vPointerScreenCoordX = new int[POINTERS_NUMBER],
            ms_vPointerScreenCoordY = new int[POINTERS_NUMBER],
            ms_vLastPressScreenCoordX = new int[POINTERS_NUMBER],
            ms_vLastPressScreenCoordY = new int[POINTERS_NUMBER];
    /**
     * Pointer state: -1 after resetPointers, 0 released, 1 pressed, 2 dragged.
     */
    public static int[] ms_nPointerState = new int[POINTERS_NUMBER];
    private static int[] m_nPointerStatePrev = new int[POINTERS_NUMBER];
    /**
     * Counts the press and each drag event past the threshold since the last release, which resets
     * it to 0.
     */
    private static int m_nPointerMoveState = 0;
    /**
     * Soft-key latches that consumeSoftKey sets while the pointer is down and reports once after
     * release.
     */
    private static boolean m_bLeftSoftKeyPressed = false,
            m_bRightSoftKeyPressed = false,
            m_bCentreSoftKeyPressed = false;
    /**
     * Frame number of the last redraw request, used by requestRedraw to limit drag redraws to one
     * per frame.
     */
    private static int m_nLastRedraw;
    /**
     * m_bVibrate is the game's own switch; m_bVibrateSupported comes from the zero-length vibrate
     * call in run().
     */
    public static boolean m_bVibrate = true;
    public static boolean m_bVibrateSupported = false;
    /**
     * Fixed seed 0, so the random sequence is the same on every launch.
     */
    private static Random random = new Random(0L);
    /**
     * Set by requestScene and cleared by changeScene; it forces a change even when the pending
     * scene equals the current one, so a scene can be re-entered.
     */
    private static boolean m_bStateChange = false;
    // set while a scene change is running, pointer events are ignored meanwhile
    private static boolean m_bChangingScene;

    /**
     * Draws image leftIndex anchored at the bottom-left corner (0,240) and rightIndex at the
     * bottom-right corner (320,240). Index -1 or a null image is skipped, and nothing is drawn
     * while a scene request is pending.
     */
    public static void drawSideImages(Canvas2 g, int leftIndex, int centerIndex0, int rightIndex) {
        if (!m_bStateChange) {
            if (leftIndex != -1) {
                if (SpriteManager.m_cImages[leftIndex] != null) {
                    g.drawImage(SpriteManager.m_cImages[leftIndex], 0, 240, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            if (rightIndex != -1) {
                if (SpriteManager.m_cImages[rightIndex] != null) {
                    g.drawImage(SpriteManager.m_cImages[rightIndex], 320, 240, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
        }
    }

    /**
     * Records the midlet, then loads image sizes, two bitmap fonts, saved data and effects before
     * building the HUD, background, transition and popup objects. An exception is printed and
     * swallowed, so the steps after the failing one, full-screen mode included, do not run.
     */
    public SweetBubblesCanvas(Midlet midlet) {
        try {
            m_vInstanceCMIDletCafelandiaSet(midlet);
            // Pointer input is used only when the device reports both press and motion events.
            m_bPointerSupported = hasPointerEvents() && hasPointerMotionEvents();

            SpriteManager.loadImageSizes();
            BitmapFont.load(0);
            BitmapFont.load(1);
            SaveDataStore.transferStore("SYSDATA", 1);
            EffectsManager.init();


            ms_cHUD2 = BubbleLayer.create(240, 20 - 5);

            ms_cBack = BackgroundLayer.create(320, 240, 20 - 5);

            ms_cTransition = SlideTransition.getInstance(320, 240, 20 - 5);

            m_cMessagePopup = MessagePopup.getInstance(320, 240, 20 - 5);
            System.gc();
            setFullScreenMode(true);
        } catch (Exception vException) {
            vException.printStackTrace();
        }
    }

    private static void m_vInstanceCMIDletCafelandiaSet(Midlet midlet) {
        ms_vInstanceCMIDletCafelandia = midlet;
    }

    /**
     * Thread body. It publishes this instance, checks vibration support with a zero-length
     * vibrate, and requests scene 1, which the first frame enters because m_bStateChange is set.
     * The 5 ms sleep at the end of each pass runs even while paused, so a paused loop does not
     * spin.
     */
    public final void run() {
        ms_vCSweetBubblesCanvas = this;
        mGraphics.m_bHidden = false;
        m_bVibrateSupported = Display.getDisplay(ms_vInstanceCMIDletCafelandia).vibrate(0);
        requestScene(1);

        while (!m_bQuitGame) {
            ms_lTime_now = System.currentTimeMillis();

            // If not paused we update and paint
            if (!ms_bGamePaused) {

                // Update frame times
                ms_lTime_elapsed = ms_lTime_this = System.currentTimeMillis() - ms_lTime_last;
                // On the first frame ms_lTime_last is still 0, so the difference is the whole
                // clock value; the cap below turns that into 100.
                ms_lTime_last = System.currentTimeMillis();

                // Example: a 250 ms stall leaves ms_lTime_elapsed at 250 while ms_lTime_this
                // becomes 100.
                if (ms_lTime_this > 100) { // Cap to 100 ms
                    ms_lTime_this = 100;
                }


                try {
                    // The scene switch runs before the update, so the new scene's first update
                    // happens in the same frame it is entered.
                    if (m_bStateChange || (m_nState != m_nPendingState)) {
                        changeScene(m_nPendingState);
                    }
                    if (m_nState < 50) {
                        GameScreenManager.updateState();
                    } else if (m_nState == 50) {
                        WorldMap.update(ms_lTime_this);
                    } else {
                        Camera.update();
                    }
                    // Any exception from update is swallowed, and the frame is still painted.
                    EffectsManager.update();
                } catch (Exception e) {
                }
                // serviceRepaints blocks until paint has run, so each paint shows this frame's
                // update.
                ms_vCSweetBubblesCanvas.repaint();
                ms_vCSweetBubblesCanvas.serviceRepaints();
                //sleep for 15 fps, clock is 66ms period (15 fps)
                while (System.currentTimeMillis() - ms_lFrameTimer < (1000 / 15)) {
                    Thread.yield();
                }
                // The counter climbs by one per frame and drops back to 0 once a second of frame
                // periods has built up, which is about 15 at full speed.
                ms_vPPMeterTimer += System.currentTimeMillis() - ms_lFrameTimer;
                if (ms_vPPMeterTimer < 1000) { //first time it's 0
                    ms_nFrameCounter++;
                } else {
                    ms_vPPMeterTimer = 0L;
                    ms_nFrameCounter = 0;
                }
                // Taken after the wait, so the next frame's wait is measured from the end of this
                // one.
                ms_lFrameTimer = System.currentTimeMillis();
                ms_nFramesInGame++;
                ms_nFramesInState++;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
            }
        }
        Midlet.ms_vInstance.quitApp();
    }

    /**
     * Draws the loading bar while SpriteManager.m_bShowProgressBar is set; otherwise it paints the
     * scene, then the background layer, the HUD (except in scene 100), the transition, the popup
     * and the cheat banner, each drawn over the one before. Exceptions are swallowed and leave the
     * frame partly drawn.
     */
    public final void paint(Graphics g) {
        try {
            int ProgressBarValue;
            mGraphics.setGraphics(g);
            Canvas2 graphics = mGraphics;
            if (SpriteManager.m_bShowProgressBar) {
                boolean bFirstDraw;

                // startIndex rises on every progress paint, so only the first one fills the panel
                // background; later paints draw the outline, bar and text over it.
                SpriteManager.startIndex++;
                // 1º Frame
                bFirstDraw = SpriteManager.startIndex == 1;

                int x = 0;
                int y = 0;
                int Alto = 240;
                int Ancho = 320;

                Canvas2 g2 = graphics;

                g2.setClip(x, y, Ancho, Alto);

                // Limpiamos si es el primer frame
                if (bFirstDraw) {
                    g2.setColor(BACKGROUND_COLOR);
                    g2.fillRect(x, PANEL_Y, Ancho, PANEL_H);
                }

                // Pintamos el contorno.
                g2.setColor(BORDER_COLOR);
                // Two 1-pixel lines, one at the top edge of the panel and one at its bottom edge.
                g2.fillRect(x, PANEL_Y, Ancho, 1);
                g2.fillRect(x, PANEL_Y + PANEL_H, Ancho, 1);


                // Pintamos el borde.
                g2.drawRect(104 + 1, BAR_Y - 2, 104 + 6, BAR_HEIGHT + 3);
                // The bar's empty track starts at x 107 and is 107 px wide, the same width the
                // filled part reaches at 100%.
                g2.setColor(BAR_COLOR);
                g2.fillRect(104 + 3, BAR_Y, 104 + 3, BAR_HEIGHT);

                // Fill width in pixels: for example, 30 of 60 loaded gives 107 * 30 / 60 = 53.
                // loadedTotal must not be 0, or the division throws and the catch drops the rest
                // of the frame.
                ProgressBarValue = (107 * SpriteManager.loadProgress / SpriteManager.loadedTotal);

                // Pintamos la barra de progreso.
                g2.setColor(PROGRESS_COLOR);
                g2.fillRect(104 + 3, BAR_Y, ProgressBarValue, BAR_HEIGHT);

                // Pintamos el texto.
                ProgressBarValue = (SpriteManager.loadProgress * (104 + 256) / SpriteManager.loadedTotal);

                // Percent goes through a 360 scale with two truncations: 1 of 3 gives 120, then
                // 120 * 100 / 360 = 33%.
                int currentPercent = (ProgressBarValue) * 100 / (104 + 256);
                String s = currentPercent + "%";

                g2.setFont(m_vIFontMini);

                g2.setColor(TEXT_COLOR);
                // The text's right edge sits at x 213, and it is centred vertically near y 120.
                g2.drawString(s, 213 - m_vIFontMini.stringWidth(s), 120 - (m_vIFontMini.getLineHeight() >> 1) + 2, 0);

                // redraw the text over the filled part of the bar in the bar colour
                y = BAR_Y;
                Alto = BAR_HEIGHT;

                // The clip width uses the same formula as the fill, so only the glyph pixels lying
                // over the filled part are redrawn.
                g2.setClip(104 + 3, y, 107 * SpriteManager.loadProgress / SpriteManager.loadedTotal, Alto);

                g2.setColor(BAR_COLOR);

                g2.drawString(s, 213 - m_vIFontMini.stringWidth(s), 120 - (m_vIFontMini.getLineHeight() >> 1) + 2, 0);

                g2.setClip(0, 0, 240, 240);

                SpriteManager.m_bSkipProgressBar = false;

            } else {
                // Same scene-range dispatch as the update step in run().
                if (m_nState < 50) {
                    GameScreenManager.paintState(graphics);
                } else if (m_nState == 50) {
                    WorldMap.render(graphics);
                } else {
                    Camera.render(graphics);
                }
                ms_cBack.paint(graphics);
                if (m_nState != 100) {
                    ms_cHUD2.paint(graphics);
                }
                SlideTransition.paint(graphics);
                m_cMessagePopup.paint(graphics);
                GameScreenManager.paintCheatBanner(graphics);
            }
        } catch (Exception vException) {
        }
    }

    /**
     * Turns a platform key code into one bit of m_nKeyMap; because the tests are chained with
     * else, each event sets at most one bit. The raw codes -6 and -7 come first. In custom mode,
     * positive codes are read as lower-cased characters, and other codes go through their game
     * action. Otherwise the keypad digits are tested, then -8, then the game actions.
     */
    public final void keyPressed(int keyCode) {
        int mappedKeyCode = 0;

        try {
            // getGameAction throws for codes the device does not know; mappedKeyCode then stays 0,
            // which matches none of UP, DOWN, LEFT, RIGHT or FIRE.
            mappedKeyCode = getGameAction(keyCode);
        } catch (Exception vException) {
        }

        if (keyCode == -6) {
            m_nKeyMap |= KEY_SCT;
        } else if (keyCode == -7) {
            m_nKeyMap |= KEY_CLR;
        } else if (m_bCustomKeys) {
            // Lower-casing makes 'W' and 'w' the same key.
            char pressedChar = new StringBuffer().append("").append((char) keyCode).toString().toLowerCase().charAt(0);
            if (keyCode > 0) {
                //printable chars
                m_nLastPressedChar = pressedChar;
                // Example: pressing 'e', slot 1 of the table, sets KEY_NUM2 just as '2' does.
                if (m_nLastPressedChar == PRV_CUSTOM_QWERTY_KEYBOARD[0] ||
                        m_nLastPressedChar == '1') {
                    m_nKeyMap |= KEY_NUM1;
                } else if (m_nLastPressedChar == PRV_CUSTOM_QWERTY_KEYBOARD[1] ||
                        m_nLastPressedChar == '2') {
                    m_nKeyMap |= KEY_NUM2;
                } else if (m_nLastPressedChar == PRV_CUSTOM_QWERTY_KEYBOARD[2] ||
                        m_nLastPressedChar == '3') {
                    m_nKeyMap |= KEY_NUM3;
                } else if (m_nLastPressedChar == PRV_CUSTOM_QWERTY_KEYBOARD[3] ||
                        m_nLastPressedChar == '4') {
                    m_nKeyMap |= KEY_NUM4;
                } else if (m_nLastPressedChar == PRV_CUSTOM_QWERTY_KEYBOARD[4] ||
                        m_nLastPressedChar == '5') {
                    m_nKeyMap |= KEY_NUM5;
                } else if (m_nLastPressedChar == PRV_CUSTOM_QWERTY_KEYBOARD[5] ||
                        m_nLastPressedChar == '6') {
                    m_nKeyMap |= KEY_NUM6;
                } else if (m_nLastPressedChar == PRV_CUSTOM_QWERTY_KEYBOARD[6] ||
                        m_nLastPressedChar == '7') {
                    m_nKeyMap |= KEY_NUM7;
                } else if (m_nLastPressedChar == PRV_CUSTOM_QWERTY_KEYBOARD[7] ||
                        m_nLastPressedChar == '8') {
                    m_nKeyMap |= KEY_NUM8;
                } else if (m_nLastPressedChar == PRV_CUSTOM_QWERTY_KEYBOARD[8] ||
                        m_nLastPressedChar == '9') {
                    m_nKeyMap |= KEY_NUM9;
                } else if (m_nLastPressedChar == PRV_CUSTOM_QWERTY_KEYBOARD[9] ||
                        m_nLastPressedChar == '0') {
                    m_nKeyMap |= KEY_NUM0;
                } else if (m_nLastPressedChar == PRV_CUSTOM_QWERTY_KEYBOARD[10] ||
                        m_nLastPressedChar == '#') {
                    m_nKeyMap |= KEY_POUND;
                } else if (m_nLastPressedChar == PRV_CUSTOM_QWERTY_KEYBOARD[11] ||
                        m_nLastPressedChar == '*') {
                    m_nKeyMap |= KEY_STAR;
                }
            } else {
                //non-printable
            if (mappedKeyCode == UP) {
                    m_nKeyMap |= GKEY_UP;
                } else if (mappedKeyCode == DOWN) {
                    m_nKeyMap |= GKEY_DOWN;
                } else if (mappedKeyCode == RIGHT) {
                    m_nKeyMap |= GKEY_RIGHT;
                } else if (mappedKeyCode == LEFT) {
                    m_nKeyMap |= GKEY_LEFT;
                } else if (keyCode == -8) {
                    m_nKeyMap |= KEY_FREE2;
                } else if (mappedKeyCode == FIRE && keyCode != 53) {
                    m_nKeyMap |= KEY_SOFT1;
                }
            }
        } else if (keyCode == Canvas.KEY_NUM0) {
            // In standard mode a digit key is tested before any game action, so a digit that the
            // device also maps to a direction sets only its digit bit.
            m_nKeyMap |= KEY_NUM0;
        } else if (keyCode == Canvas.KEY_NUM1) {
            m_nKeyMap |= KEY_NUM1;
        } else if (keyCode == Canvas.KEY_NUM2) {
            m_nKeyMap |= KEY_NUM2;
        } else if (keyCode == Canvas.KEY_NUM3) {
            m_nKeyMap |= KEY_NUM3;
        } else if (keyCode == Canvas.KEY_NUM4) {
            m_nKeyMap |= KEY_NUM4;
        } else if (keyCode == Canvas.KEY_NUM5) {
            m_nKeyMap |= KEY_NUM5;
        } else if (keyCode == Canvas.KEY_NUM6) {
            m_nKeyMap |= KEY_NUM6;
        } else if (keyCode == Canvas.KEY_NUM7) {
            m_nKeyMap |= KEY_NUM7;
        } else if (keyCode == Canvas.KEY_NUM8) {
            m_nKeyMap |= KEY_NUM8;
        } else if (keyCode == Canvas.KEY_NUM9) {
            m_nKeyMap |= KEY_NUM9;
        } else if (keyCode == -8) {
            m_nKeyMap |= KEY_FREE2;
        } else if (mappedKeyCode == UP) {
            m_nKeyMap |= GKEY_UP;
        } else if (mappedKeyCode == DOWN) {
            m_nKeyMap |= GKEY_DOWN;
        } else if (mappedKeyCode == RIGHT) {
            m_nKeyMap |= GKEY_RIGHT;
        } else if (mappedKeyCode == LEFT) {
            m_nKeyMap |= GKEY_LEFT;
        } else if (mappedKeyCode == FIRE && keyCode != 53) {
            m_nKeyMap |= KEY_SOFT1;
        }
        // This is never once-per-frame, so in scenes 101 and above every key press triggers
        // Camera.redraw.
        requestRedraw(false);
    }

    /**
     * Mirrors keyPressed test for test, but clears bits with AND NOT, so releasing a key whose bit
     * is already clear changes nothing. It does not update m_nLastPressedChar and does not request
     * a redraw.
     */
    public final void keyReleased(int keyCode) {
        int mappedKeyCode = 0;
        try {
            mappedKeyCode = getGameAction(keyCode);
        } catch (Exception vException) {
        }

        if (keyCode == -6) {
            m_nKeyMap &= ~KEY_SCT;
        } else if (keyCode == -7) {
            m_nKeyMap &= ~KEY_CLR;
        } else if (m_bCustomKeys) {
            String asChar = new StringBuffer().append("").append((char) keyCode).toString().toLowerCase();
            char releasedChar = asChar.charAt(0);
            if (keyCode > 0) {
                //printable chars
                if (releasedChar == PRV_CUSTOM_QWERTY_KEYBOARD[0] ||
                        releasedChar == '1') {
                    m_nKeyMap &= ~KEY_NUM1;
                } else if (releasedChar == PRV_CUSTOM_QWERTY_KEYBOARD[1] ||
                        releasedChar == '2') {
                    m_nKeyMap &= ~KEY_NUM2;
                } else if (releasedChar == PRV_CUSTOM_QWERTY_KEYBOARD[2] ||
                        releasedChar == '3') {
                    m_nKeyMap &= ~KEY_NUM3;
                } else if (releasedChar == PRV_CUSTOM_QWERTY_KEYBOARD[3] ||
                        releasedChar == '4') {
                    m_nKeyMap &= ~KEY_NUM4;
                } else if (releasedChar == PRV_CUSTOM_QWERTY_KEYBOARD[4] ||
                        releasedChar == '5') {
                    m_nKeyMap &= ~KEY_NUM5;
                } else if (releasedChar == PRV_CUSTOM_QWERTY_KEYBOARD[5] ||
                        releasedChar == '6') {
                    m_nKeyMap &= ~KEY_NUM6;
                } else if (releasedChar == PRV_CUSTOM_QWERTY_KEYBOARD[6] ||
                        releasedChar == '7') {
                    m_nKeyMap &= ~KEY_NUM7;
                } else if (releasedChar == PRV_CUSTOM_QWERTY_KEYBOARD[7] ||
                        releasedChar == '8') {
                    m_nKeyMap &= ~KEY_NUM8;
                } else if (releasedChar == PRV_CUSTOM_QWERTY_KEYBOARD[8] ||
                        releasedChar == '9') {
                    m_nKeyMap &= ~KEY_NUM9;
                } else if (releasedChar == PRV_CUSTOM_QWERTY_KEYBOARD[9] ||
                        releasedChar == '0') {
                    m_nKeyMap &= ~KEY_NUM0;
                } else if (releasedChar == PRV_CUSTOM_QWERTY_KEYBOARD[10] ||
                        releasedChar == '#') {
                    m_nKeyMap &= ~KEY_POUND;
                } else if (releasedChar == PRV_CUSTOM_QWERTY_KEYBOARD[11] ||
                        releasedChar == '*') {
                    m_nKeyMap &= ~KEY_STAR;
                }
            } else {
                //non-printable
            if (mappedKeyCode == UP) {
                    m_nKeyMap &= ~GKEY_UP;
                } else if (mappedKeyCode == DOWN) {
                    m_nKeyMap &= ~GKEY_DOWN;
                } else if (mappedKeyCode == RIGHT) {
                    m_nKeyMap &= ~GKEY_RIGHT;
                } else if (mappedKeyCode == LEFT) {
                    m_nKeyMap &= ~GKEY_LEFT;
                } else if (keyCode == -8) {
                    m_nKeyMap &= ~KEY_FREE2;
                } else if (mappedKeyCode == FIRE && keyCode != 53) {
                    m_nKeyMap &= ~KEY_SOFT1;
                }
            }
        } else if (keyCode == Canvas.KEY_NUM0) {
            m_nKeyMap &= ~KEY_NUM0;
        } else if (keyCode == Canvas.KEY_NUM1) {
            m_nKeyMap &= ~KEY_NUM1;
        } else if (keyCode == Canvas.KEY_NUM2) {
            m_nKeyMap &= ~KEY_NUM2;
        } else if (keyCode == Canvas.KEY_NUM3) {
            m_nKeyMap &= ~KEY_NUM3;
        } else if (keyCode == Canvas.KEY_NUM4) {
            m_nKeyMap &= ~KEY_NUM4;
        } else if (keyCode == Canvas.KEY_NUM5) {
            m_nKeyMap &= ~KEY_NUM5;
        } else if (keyCode == Canvas.KEY_NUM6) {
            m_nKeyMap &= ~KEY_NUM6;
        } else if (keyCode == Canvas.KEY_NUM7) {
            m_nKeyMap &= ~KEY_NUM7;
        } else if (keyCode == Canvas.KEY_NUM8) {
            m_nKeyMap &= ~KEY_NUM8;
        } else if (keyCode == Canvas.KEY_NUM9) {
            m_nKeyMap &= ~KEY_NUM9;
        } else if (keyCode == -8) {
            m_nKeyMap &= ~KEY_FREE2;
        } else if (mappedKeyCode == UP) {
            m_nKeyMap &= ~GKEY_UP;
        } else if (mappedKeyCode == DOWN) {
            m_nKeyMap &= ~GKEY_DOWN;
        } else if (mappedKeyCode == RIGHT) {
            m_nKeyMap &= ~GKEY_RIGHT;
        } else if (mappedKeyCode == LEFT) {
            m_nKeyMap &= ~GKEY_LEFT;
        } else if (mappedKeyCode == FIRE && keyCode != 53) {
            m_nKeyMap &= ~KEY_SOFT1;
        }
    }

    /**
     * Called on both hide and show, so keys held while the canvas was hidden do not stay down.
     */
    public static void resetKeys() {
        m_nKeyMap = 0;
        m_nLastPressedChar = 0;
    }

    /**
     * Sets every pointer to state -1, which none of the queries treat as pressed, dragged or
     * released; the zeroed press position also makes wasPointerTapped return false.
     */
    public static void resetPointers() {
        for (int i = 0; i < POINTERS_NUMBER; i++) {
            ms_vPointerScreenCoordX[i] = ms_vPointerScreenCoordY[i] =
                    ms_vLastPressScreenCoordX[i] = ms_vLastPressScreenCoordY[i] = 0;
            ms_nPointerState[i] = -1; //released
        }
        m_bLeftSoftKeyPressed = false;
        m_bRightSoftKeyPressed = false;
        m_bCentreSoftKeyPressed = false;
    }

    /**
     * Takes a bit index, not a mask: index 12 tests KEY_NUM2 (0x1000). The XOR runs only when the
     * bit is set, so it always clears it; with abConsume false the call only peeks.
     */
    public static boolean consumeKeyBit(byte anKeyBit, boolean abConsume) {
        boolean bPressed = ((m_nKeyMap & (1 << anKeyBit)) != 0);
        if (bPressed && abConsume) { //consume key
            m_nKeyMap ^= (1 << anKeyBit); //XOR to clear
        }
        return bPressed;
    }

    /**
     * Ignored while changeScene runs. The press point also becomes the drag origin and the region
     * that consumeSoftKey checks.
     */
    protected final void pointerPressed(int x, int y) {
        if (m_bChangingScene) {
            return;
        }
        m_nPointerStatePrev[0] = ms_nPointerState[0];
        ms_nPointerState[0] = 1; //pressed
        ms_vPointerScreenCoordX[0] = x;
        ms_vPointerScreenCoordY[0] = y;
        ++m_nPointerMoveState;
        ms_vLastPressScreenCoordX[0] = ms_vPointerScreenCoordX[0];
        ms_vLastPressScreenCoordY[0] = ms_vPointerScreenCoordY[0];
        requestRedraw(false);
    }

    /**
     * The position updates on every call, but the state turns to dragged only after moving more
     * than 20 px in x or 15 px in y from the press. Pressing at (100,100) and dragging to
     * (115,110) stays pressed; dragging to (121,100) becomes dragged.
     */
    protected final void pointerDragged(int x, int y) {
        if (m_bChangingScene) {
            return;
        }
        ms_vPointerScreenCoordX[0] = x;
        ms_vPointerScreenCoordY[0] = y;
        if (Math.abs(ms_vLastPressScreenCoordX[0] - ms_vPointerScreenCoordX[0]) >
                ACTIVATION_DISTANCE + 15 ||
                Math.abs(ms_vLastPressScreenCoordY[0] - ms_vPointerScreenCoordY[0]) >
                ACTIVATION_DISTANCE + 10) {
            m_nPointerStatePrev[0] = ms_nPointerState[0];
            ms_nPointerState[0] = 2; //dragged
            ++m_nPointerMoveState;
        }
        // Drag events can come many times per frame, so the redraw is limited to once per frame.
        requestRedraw(true);
    }

    /**
     * Keeps the last press position, which wasPointerTapped and consumeSoftKey still read after
     * release.
     */
    protected final void pointerReleased(int x, int y) {
        if (m_bChangingScene) {
            return;
        }
        m_nPointerStatePrev[0] = ms_nPointerState[0];
        ms_nPointerState[0] = 0; //released
        ms_vPointerScreenCoordX[0] = x;
        ms_vPointerScreenCoordY[0] = y;
        m_nPointerMoveState = 0;
        requestRedraw(false);
    }

    /**
     * Returns true while the pointer is pressed or dragged, and only when pointer motion is
     * supported.
     */
    public static boolean isPointerActive(boolean emulateDown, boolean evenIfDragged) {
        boolean active = (ms_nPointerState[0] == 1 /*pressed*/) ||
                (ms_nPointerState[0] == 2 /*dragged*/ && m_nPointerMoveState < ACTIVATION_DISTANCE) ||
                (ms_nPointerState[0] == 2);
        return (active && m_bPointerSupported);
    }

    /**
     * Bounds are exclusive: for the rect (10,10,50,50), a pointer at (50,30) is outside. A drag
     * counts only while m_nPointerMoveState is below 5, unless evenIfDragged is set. A digested
     * hit forces the state to released, so later queries on the same touch return false.
     */
    public static boolean isPointerInRect(int x1, int y1, int x2, int y2,
            boolean digested, boolean evenIfDragged) {
        boolean in = ((ms_nPointerState[0] == 1 /*pressed*/) ||
                (ms_nPointerState[0] == 2 /*dragged*/ && m_nPointerMoveState < ACTIVATION_DISTANCE) ||
                (ms_nPointerState[0] == 2 && evenIfDragged)) &&
                (m_bPointerSupported && ms_vPointerScreenCoordX[0] > x1 && ms_vPointerScreenCoordX[0] < x2) &&
                (ms_vPointerScreenCoordY[0] > y1 && ms_vPointerScreenCoordY[0] < y2);

        if (in && (digested && !evenIfDragged)) {
            m_nPointerStatePrev[0] = ms_nPointerState[0];
            ms_nPointerState[0] = 0; //released
            m_nPointerMoveState = ACTIVATION_DISTANCE;
        }
        return in;
    }

    /**
     * Works in two steps. While the pointer is down, each call re-latches the requested key's
     * flag, and the flag holds only if both the current point and the press point lie in that
     * key's region. After release, the call returns true once and clears the flag. keyNum 0 is
     * left, 1 right, 2 centre, and x exactly 80 or 240 belongs to no key.
     */
    public static boolean consumeSoftKey(int keyNum) {
        boolean pressed = false;
        if (ms_nPointerState[0] == 1 /*pressed*/ || ms_nPointerState[0] == 2 /*dragged*/) {
            if (keyNum == 2) { //center menu key
                m_bCentreSoftKeyPressed = (ms_vPointerScreenCoordX[0] > LEFT_SOFTKEY_X &&
                        ms_vPointerScreenCoordX[0] < RIGHT_SOFTKEY_X) &&
                        ms_vPointerScreenCoordY[0] > SOFTKEY_Y &&
                        (ms_vLastPressScreenCoordX[0] > LEFT_SOFTKEY_X &&
                        ms_vLastPressScreenCoordX[0] < RIGHT_SOFTKEY_X &&
                        ms_vLastPressScreenCoordY[0] > SOFTKEY_Y);
            } else if (keyNum == 0) { // left soft key
                m_bLeftSoftKeyPressed = ms_vPointerScreenCoordX[0] < LEFT_SOFTKEY_X &&
                        ms_vPointerScreenCoordY[0] > SOFTKEY_Y &&
                        (ms_vLastPressScreenCoordX[0] < LEFT_SOFTKEY_X &&
                        ms_vLastPressScreenCoordY[0] > SOFTKEY_Y);
            } else if (keyNum == 1) { //right key
                m_bRightSoftKeyPressed = ms_vPointerScreenCoordX[0] > RIGHT_SOFTKEY_X &&
                        ms_vPointerScreenCoordY[0] > SOFTKEY_Y &&
                        (ms_vLastPressScreenCoordX[0] > RIGHT_SOFTKEY_X &&
                        ms_vLastPressScreenCoordY[0] > SOFTKEY_Y);
            }
        } else if (ms_nPointerState[0] == 0 /*released*/) {
            if (keyNum == 2 && m_bCentreSoftKeyPressed) {
                m_bCentreSoftKeyPressed = false;
                pressed = true;
            } else if (keyNum == 0 && m_bLeftSoftKeyPressed) {
                m_bLeftSoftKeyPressed = false;
                pressed = true;
            } else if (keyNum == 1 && m_bRightSoftKeyPressed) {
                m_bRightSoftKeyPressed = false;
                pressed = true;
            }
        }
        return pressed;
    }

    /**
     * Stays true after any release until resetPointers zeroes the press position, because release
     * does not clear it; a press at exactly (0,0) never counts.
     */
    public static boolean wasPointerTapped() {
        if ((ms_vLastPressScreenCoordX[0] > 0 || ms_vLastPressScreenCoordY[0] > 0) &&
                ms_nPointerState[0] == 0 /*released*/) {
            return true;
        }
        return false;
    }

    // when oncePerFrame is set, the redraw is requested at most once per frame
    private static void requestRedraw(boolean oncePerFrame) {
        if (m_nLastRedraw != ms_nFramesInGame ||
                !oncePerFrame) {
            if (m_nState >= 101) {
                Camera.redraw();
            }
            m_nLastRedraw = ms_nFramesInGame;
        }
    }

    /**
     * Vibrates only when the device reported support and m_bVibrate is on; any exception is
     * swallowed.
     */
    public static void vibrate2(int durationMs) {
        try {
            if (m_bVibrateSupported && m_bVibrate) {
                Display.getDisplay(ms_vInstanceCMIDletCafelandia).vibrate(150);
            }
        } catch (Exception vException) {
        }
    }

    /**
     * Called by the platform when the canvas leaves the screen; keys are cleared before pausing.
     */
    protected final void hideNotify() {
        resetKeys();
        pauseGame();
    }

    protected final void showNotify() {
        resetKeys();
        resumeGame();
    }

    /**
     * Does nothing when already paused. In scene 104 it asks Camera to pause and requests scene
     * 105, which run() applies only after resuming. It then waits in 150 ms sleeps, up to 1500 ms,
     * for EffectsManager to stop being busy, which blocks the caller, often the platform's event
     * thread.
     */
    public static void pauseGame() {
// Check if we are already paused, in that case we don't do anything.
        if (ms_bGamePaused) {
            return;
        }

// Pause game.
        ms_bGamePaused = true;

// Set pause time.
        m_ulPauseTime = System.currentTimeMillis();

// Set time values to 0 to avoid objects to move.
        ms_lTime_this = 0;

        if (m_nState == 104) {
            Camera.onPause();
            requestScene(105);
        }

        while (EffectsManager.m_bBusy &&
                System.currentTimeMillis() - m_ulPauseTime < 1500) {
            try {
                Thread.sleep(150);
            } catch (Exception e) {
            }
        }
        EffectsManager.pause();
    }

    /**
     * Does nothing unless paused. Effects resume only in scenes below 105 other than 101 and 103.
     * After a pause in scene 104, m_nState is still 104 here, since run() has not yet applied 105,
     * so effects resume.
     */
    public static void resumeGame() {
// Resume game only if we are in pause state.
        if (ms_bGamePaused) {
            mGraphics.m_bHidden = false;

// Clean flags.
            ms_bGamePaused = false;

// Set pause time.
            m_lPausedTime += System.currentTimeMillis() - m_ulPauseTime;

// Correct start time values.
            ms_lTime_now += System.currentTimeMillis() - m_ulPauseTime;

// Update time values to avoid objects to move.
            ms_lTime_this = 0;

            if (m_nState < 105 &&
                    m_nState != 103 &&
                    m_nState != 101) {
                EffectsManager.resume();
            }
        }
    }

    /**
     * Both ends are inclusive: (10,100) gives a span of 91 and results from 10 to 100. The
     * remainder takes the sign of nextInt(), and Math.abs folds it positive. A span of 0 throws
     * ArithmeticException, which this method does not catch.
     */
    public static int randomRange(int nRangeMin, int nRangeMax) {
        int nResult = 0;
        nResult = nRangeMin + Math.abs(random.nextInt() % (nRangeMax + 1 - nRangeMin));
        return nResult;
    }

    /**
     * A positive limit gives 0 to nRangeMax - 1. A negative limit returns the signed remainder, so
     * -5 gives values from -4 to 4. A zero limit throws inside the try and yields 0.
     */
    public static int randomBelow(int nRangeMax) {
        int nResult = 0;
        //cuando random.nextInt() es tan grande que es negativo, random.nextInt() % nRangeMax es negativo tb.          
        if (nRangeMax < 0) {
            nResult = random.nextInt() % -nRangeMax;
        } else {
            try {
                nResult = Math.abs(random.nextInt()) % nRangeMax;
            } catch (Exception vException) {
                nResult = 0;
            }
        }
        return nResult;
    }

    /**
     * Only records the request. run() switches at the start of its next unpaused frame, so if two
     * requests come before then, the last one wins.
     */
    public static void requestScene(int anNewTask) {
        m_nPendingState = anNewTask;
        m_bStateChange = true;
    }

    /**
     * Blocks pointer events while it runs, and releases the world map when leaving scene 50. Flags
     * are cleared before the enter call, so a requestScene made inside enterState schedules
     * another change for the next frame. m_bChangingScene is reset after the catch, so pointer
     * input resumes even if entering fails.
     */
    private static void changeScene(int anNewState) {
        try {
            m_bChangingScene = true;
            if (m_nState == 50) {
                WorldMap.release();
            }

            ms_nFramesInState = 0;
            m_nPreviousState = m_nState;
            m_nPendingState = anNewState;
            m_nState = anNewState;
            m_bStateChange = false;

            if (m_nState < 50) {
                BubbleGame.clearImageCache();
                GameScreenManager.enterState();
            } else if (m_nState == 50) {
                BubbleGame.clearImageCache();
                WorldMap.enterWorld();
            } else {
                Camera.enterState();
            }
        } catch (Exception vException) {
        }
        m_bChangingScene = false;
    }

    /**
     * Switches at once, without releasing the world map, clearing the image cache or blocking
     * pointer events. If a requestScene is pending, m_bStateChange is still set, so run() calls
     * changeScene with this same scene and enters it a second time.
     */
    public static void switchScene(int anNewTask) {
        try {
            ms_nFramesInState = 0;
            m_nPreviousState = m_nState;
            m_nPendingState = anNewTask;
            m_nState = anNewTask;

            if (anNewTask < 50) {
                GameScreenManager.enterState();
            } else if (m_nState == 50) {
                WorldMap.enterWorld();
            } else {
                Camera.enterState();
            }
        } catch (Exception vException) {
        }
    }

    public static boolean isEven(int anNumber) {
        return anNumber % 2 != 1;
    }

    /**
     * Tells whether the current game frame falls in the "on" phases of a
     * blinking animation whose cycle is a quarter of the given delta.
     * @param animSequenceDelta Reference delta of the animation; 50 when not positive.
     * @return True if is pulsing, false otherwise.
     **/
    public static boolean isPulsing(int animSequenceDelta) {
        // Non-positive deltas fall back to 50. Positive values below 4 make the cycle 0, and the
        // modulo then throws.
        if (animSequenceDelta <= 0) {
            animSequenceDelta = 50;
        }
        // With 50 the cycle is 12 frames: the remainder is "on" from 5 to 10, and the second test
        // needs at least 16, which a remainder below 12 never reaches, so 6 of every 12 frames
        // pulse.
        return (ms_nFramesInGame % ((animSequenceDelta) / 4) >= (animSequenceDelta) / 10 &&
                ms_nFramesInGame % ((animSequenceDelta) / 4) <= (animSequenceDelta) / 5)
                ||
                (ms_nFramesInGame % ((animSequenceDelta) / 4) >= (animSequenceDelta) / 3);
    }

    /**
     * Returns the prefix followed by seven clock digits, so the prefix "A" gives an 8-character
     * tag. The random sleeps block the caller for 70 to 700 ms in total.
     */
    public static String buildRandomTag(int anLenghtTags, String abPrefix) {
        String sauxPrefix;
        int intto;
        String sTiempo;

        // A null prefix is treated as empty.
        sauxPrefix = abPrefix != null ? abPrefix : "";

        // always appends 7 digits taken from the clock
        for (intto = 0; intto < 7; intto++) {

            // The random delay between samples makes consecutive last digits vary.
            int nTimeToSleep = randomRange(10, 100);
            try {
                Thread.sleep(nTimeToSleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            sTiempo = new StringBuffer().append("").append(System.currentTimeMillis()).toString();

            // Only the final decimal digit of the millisecond clock is kept.
            sauxPrefix += sTiempo.charAt(sTiempo.length() - 1);
        }

        return sauxPrefix;
    }
}
