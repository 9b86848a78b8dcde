/*
 * Runs the per-frame update and drawing for several game screens, keeping all of their state in
 * static fields. One screen spends coins on three power-ups, and a tally counts the score up and
 * turns it into coins. Others are options and two-item menus built on OptionMenu, result and pause
 * drawings, and popup layers for unlocks and hints. Update methods read keys and the pointer
 * through SweetBubblesCanvas, change the shared fields, and move to another screen with
 * requestState or setStateImmediate, while the draw methods only read those fields.
 * recomputeTrajectory must run before the tally steps and updateSwap before updateTimers or
 * drawAimLine, because each sets values the others read.
 */
package com.renrolia.SweetBubbles;

import java.io.IOException;

import unnamed.ClipPainter;
import unnamed.Image;
import unnamed.SpeechBubble;
import unnamed.WorldMapScreen;

public final class GameScreen extends BubbleGame
{
    public static int bubbleCount;
    /**
     * Pixel shift subtracted from every x coordinate in drawLauncher; countBalls shrinks it to
     * zero before any input is handled.
     */
    public static float slideOffset;
    /**
     * -1 keeps the shop taking input; any other value is the state passed to requestState once
     * panel.isFinished() returns 0.
     */
    public static int nextState;
    /**
     * Slot armed by a pointer press (0..2 for power-ups, 3 for the bottom button) or -1; a release
     * only acts when it matches the slot under the pointer.
     */
    public static int pressedButton;
    /**
     * Coin price of the three power-up slots; drawLauncher also compares coins against it to
     * choose the greyed images.
     */
    private static final int[] buttonCosts;
    static int buttonTop;
    /**
     * Vertical centre used to hit-test the three slots in countBalls.
     */
    static int buttonCenterY;
    static int buttonY;
    static int labelY;
    static int iconY;
    static int highlightY;
    static int selectedLevel;
    /**
     * Focused shop entry: 0..2 are the power-up slots and buttonCount-1 is the bottom button,
     * which the pointer code treats as index 3 and which exists only while stateCounter is not 2.
     */
    static int focusIndex;
    /**
     * Last focus for which the panel text was shown; a mismatch with focusIndex triggers a new
     * panel.show.
     */
    static int lastFocusIndex;
    static int buttonCount;
    /**
     * Extra scale added to 256 when drawing each slot icon; startPop and buildGridCoords animate
     * it from 160 back to 0.
     */
    public static int[] popOffsets;
    /**
     * Per-slot animation phase: 0 idle, 1 just started, 2 shrinking.
     */
    public static int[] popStates;
    /**
     * Same offset and phase pair as popOffsets, for five entries driven by clearVisitedGrids.
     */
    public static int[] slotOffsets;
    public static int[] slotStates;
    /**
     * Score shown during the tally; it climbs by tickStep per step until it reaches the real
     * score.
     */
    static int scoreDisplay;
    /**
     * Coins counted during the tally, one per 1000 points shown; draw code adds it to coins so the
     * total appears to grow before fillRandomBalls credits it.
     */
    static int bonusPoints;
    /**
     * Points counted since the last bonus coin; reset to 0 on reaching 1000.
     */
    private static int tickCounter;
    /**
     * True once the tally has finished (or had nothing to count); stops further steps and makes
     * sure coins are credited once.
     */
    private static boolean roundOver;
    private static int tickStep;
    /**
     * Selects which PowerTimer is updated and drawn: 0 normally, 1 while the time warning
     * animation is active.
     */
    private static int timerIndex;
    /**
     * Only slots 0 and 1 are filled, by updateSwap.
     */
    private static PowerTimer[] powerTimers;
    /**
     * Rows handed to OptionMenu.init by updateSpecial; row 3 is used only when vibration is
     * supported, so the row order must stay as it is.
     */
    private static final byte[][] keyCodes;
    /**
     * Two rows for the two-item menus set up by updateBallFall and fireBall.
     */
    private static final byte[][] menuKeys;
    /**
     * State the option menus move to once their closing animation is confirmed.
     */
    private static int pendingState2;
    /**
     * Direction of the side images' sway in drawResult; flipped each time swingTimer reaches half
     * the width of image 75.
     */
    private static boolean swingDirection;
    private static int swingTimer;
    private static int swingOffset;
    private static int unusedCounter;
    /**
     * Vertical lift of the top image in drawResult; it rises by 2 while wobbling is false and
     * drops by 1 while it is true.
     */
    private static int wobbleOffset;
    private static boolean wobbling;
    static boolean[] hintShown;
    /**
     * One flag per entry of speeds, set once its popup has been shown in play mode 0.
     */
    static boolean[] unlocked;
    /**
     * Values that indexOfSpeed looks up; the position found indexes unlocked and the popup strings
     * and picture.
     */
    private static byte[] speeds;
    /**
     * Sum of frameDelta since startPopAll, used by useConsumable to show a follow-up message after
     * more than 1000.
     */
    private static long loadTimer;
    private static boolean loadDone;
    /**
     * Screen jitter offsets set by updateShake; both are zero when no time warning is active.
     */
    public static int shakeX;
    public static int shakeY;
    
    /**
     * Per-frame update of the shop screen. It slides the screen in first, then moves the shown
     * coin count one step toward the real balance and advances the pop animations. After that it
     * handles focus keys, pointer taps on the three slots and the bottom button, and buying. It
     * calls requestState only when a transition is pending and the panel reports finished.
     */
    public static void countBalls() {
        if (GameScreen.slideOffset > 0.0f) {
            final float slideOffset = GameScreen.slideOffset;
            // Each frame removes a quarter of the offset plus 0.001: 64 becomes 47.999, then about
            // 35.998. Without the constant the value would only shrink toward 0; with it the value
            // drops below zero in finitely many frames, and the next call clamps it to 0.
            final float n = GameScreen.slideOffset / 8.0f;
            final float n2 = 2.0f;
            final double n3 = n * n2 + 0.001;
            GameScreen.slideOffset = (float)(slideOffset - n3);
            return;
        }
        int focusIndex;
        int n4;
        GameScreen.slideOffset = 0.0f;
        // coinsSnapshot follows coins one unit per frame, so after buying slot 0 for 40 coins the
        // shown balance counts down over 40 frames.
        if (GameScreen.coinsSnapshot > GameScreen.coins) {
            --GameScreen.coinsSnapshot;
        }
        else if (GameScreen.coinsSnapshot < GameScreen.coins) {
            ++GameScreen.coinsSnapshot;
        }
        // Pop animations advance here, once per frame after the slide-in, so a bought icon shrinks
        // back even while no input arrives.
        buildGridCoords();
        // Input is handled while no transition is pending (nextState -1) or while the panel
        // reports a non-zero finished value; otherwise control falls through to requestState
        // below.
        if (SweetBubblesCanvas.panel.isFinished() != 0 || GameScreen.nextState == -1) {
            // Keys 5 and 6 count only while nothing is pending, so holding them cannot retrigger a
            // transition; the two button taps are checked in every case.
            if ((GameScreen.nextState == -1 && SweetBubblesCanvas.consumeKey((byte)5, true)) || SweetBubblesCanvas.consumeButtonTap(0)) {
                GameScreen.nextState = 101;
                SweetBubblesCanvas.panel.reset();
                return;
            }
            if ((GameScreen.nextState == -1 && SweetBubblesCanvas.consumeKey((byte)6, true)) || SweetBubblesCanvas.consumeButtonTap(1)) {
                GameScreen.nextState = 50;
                WorldMapScreen.progressState = 1;
                SweetBubblesCanvas.panel.reset();
                return;
            }
            // Moves focus forward with wrap-around. With the bottom button shown (stateCounter not
            // 2) the cycle skips it: if buttonCount is 4, focus goes 0, 1, 2, 0.
            if (SweetBubblesCanvas.consumeKey((byte)3, true) || SweetBubblesCanvas.consumeKey((byte)16, true)) {
                focusIndex = GameScreen.focusIndex;
                if (SweetBubblesCanvas.stateCounter == 2) {
                    n4 = GameScreen.buttonCount;
                }
                else {
                    n4 = GameScreen.buttonCount - 1;
                }
                GameScreen.focusIndex = (focusIndex + 1) % n4;
            }
            if (SweetBubblesCanvas.consumeKey((byte)2, true) || SweetBubblesCanvas.consumeKey((byte)14, true)) {
                // Moves focus backward; from 0 it wraps to the last slot that the forward cycle
                // reaches, so the two directions visit the same entries.
                if (GameScreen.focusIndex == 0) {
                    int focusIndex2;
                    if (SweetBubblesCanvas.stateCounter == 2) {
                        focusIndex2 = GameScreen.buttonCount - 1;
                    }
                    else {
                        focusIndex2 = GameScreen.buttonCount - 2;
                    }
                    GameScreen.focusIndex = focusIndex2;
                }
                else {
                    --GameScreen.focusIndex;
                }
            }
            // Jumps between the slots and the bottom button: any slot focus moves to
            // buttonCount-1, and the bottom button moves to slot 0. Skipped when stateCounter is
            // 2, where no bottom button is drawn.
            if ((SweetBubblesCanvas.consumeKey((byte)0, true) || SweetBubblesCanvas.consumeKey((byte)12, true)) && SweetBubblesCanvas.stateCounter != 2) {
                int focusIndex3;
                if (GameScreen.focusIndex < GameScreen.buttonCount - 1) {
                    focusIndex3 = GameScreen.buttonCount - 1;
                }
                else {
                    focusIndex3 = 0;
                }
                GameScreen.focusIndex = focusIndex3;
            }
            // Same jump as the block above, for the other pair of keys.
            if ((SweetBubblesCanvas.consumeKey((byte)1, true) || SweetBubblesCanvas.consumeKey((byte)18, true)) && SweetBubblesCanvas.stateCounter != 2) {
                int focusIndex4;
                if (GameScreen.focusIndex < GameScreen.buttonCount - 1) {
                    focusIndex4 = GameScreen.buttonCount - 1;
                }
                else {
                    focusIndex4 = 0;
                }
                GameScreen.focusIndex = focusIndex4;
            }
            boolean b = false;
            final int n6 = SweetBubblesCanvas.pointerX[0];
            final int n7 = SweetBubblesCanvas.pointerY[0];
            // Hit test for the bottom button: within half the width of image 38 around x 64 and
            // below 160 minus its height. A press arms it only if it already had focus, so the
            // first tap only moves focus and the release of a second tap switches to state 4.
            if (SweetBubblesCanvas.stateCounter != 2 && n6 > 64 - (SpriteManager.images[38].getWidth() >> 1) && n6 < 64 + (SpriteManager.images[38].getWidth() >> 1) && n7 > 160 - SpriteManager.images[38].getHeight()) {
                if (SweetBubblesCanvas.pointerState[0] == 1) {
                    if (GameScreen.focusIndex != 3) {
                        GameScreen.pressedButton = -1;
                    }
                    else {
                        GameScreen.pressedButton = GameScreen.focusIndex;
                    }
                    SweetBubblesCanvas.clearPointers();
                }
                else if (SweetBubblesCanvas.pointerState[0] == 0 && GameScreen.pressedButton == 3) {
                    GameScreen.nextState = 4;
                    SweetBubblesCanvas.panel.reset();
                }
                GameScreen.focusIndex = 3;
            }
            else {
                // Tests the three slots, centred 32 pixels apart at x 32, 64 and 96.
                for (int n8 = 0; n8 < 3; ++n8) {
                    int n9;
                    if (n8 == 0) {
                        n9 = -32;
                    }
                    else if (n8 == 1) {
                        n9 = 0;
                    }
                    else {
                        n9 = 32;
                    }
                    // The vertical hit range runs from buttonCenterY minus 1.25 image heights to
                    // buttonCenterY plus 0.25 heights; with a 24-pixel image that is 30 above to 6
                    // below the centre.
                    if (n6 > n9 + 64 - (SpriteManager.images[38].getWidth() >> 1) && n6 < n9 + 64 + (SpriteManager.images[38].getWidth() >> 1) && n7 > GameScreen.buttonCenterY - (SpriteManager.images[38].getHeight() + (SpriteManager.images[38].getHeight() >> 2)) && n7 < GameScreen.buttonCenterY + (SpriteManager.images[38].getHeight() >> 1) - (SpriteManager.images[38].getHeight() >> 2)) {
                        // A slot the player can afford works like the bottom button: a press arms
                        // it only if already focused, and a matching release sets b to buy. An
                        // unaffordable slot only takes focus and clears any armed press.
                        if (GameScreen.coins >= GameScreen.buttonCosts[n8]) {
                            if (SweetBubblesCanvas.pointerState[0] == 1) {
                                if (GameScreen.focusIndex == n8 && GameScreen.coins >= GameScreen.buttonCosts[GameScreen.focusIndex]) {
                                    GameScreen.pressedButton = GameScreen.focusIndex;
                                }
                                else {
                                    GameScreen.pressedButton = -1;
                                }
                                SweetBubblesCanvas.clearPointers();
                            }
                            else if (SweetBubblesCanvas.pointerState[0] == 0 && GameScreen.pressedButton == n8) {
                                b = true;
                                SweetBubblesCanvas.clearPointers();
                            }
                        }
                        else {
                            GameScreen.pressedButton = -1;
                            SweetBubblesCanvas.clearPointers();
                        }
                        GameScreen.focusIndex = n8;
                    }
                }
            }
            // Shows the description string at index 50 plus the focus whenever focus changes;
            // lastFocusIndex starts at -1, so the first frame always shows one.
            if (GameScreen.lastFocusIndex != GameScreen.focusIndex) {
                SweetBubblesCanvas.panel.show(Localization.strings[50 + GameScreen.focusIndex], 1, 64, GameScreen.buttonY, GameScreen.highlightY, GameScreen.selectedLevel, 301980823, 2, 1728053247);
                SweetBubblesCanvas.panel.isPrimaryJustPressed(true);
                GameScreen.lastFocusIndex = GameScreen.focusIndex;
            }
            // Feeds the panel its frame time and input every frame, with the keys read without
            // consuming them so the checks above still see them.
            SweetBubblesCanvas.panel.init(SweetBubblesCanvas.lastFrameDelta, SweetBubblesCanvas.consumeKey((byte)0, false) || SweetBubblesCanvas.consumeKey((byte)12, false), SweetBubblesCanvas.consumeKey((byte)1, false) || SweetBubblesCanvas.consumeKey((byte)18, false), SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0], SweetBubblesCanvas.pointerState[0] == 1, SweetBubblesCanvas.pointerState[0] == 2, SweetBubblesCanvas.pointerState[0] == 0);
            // A purchase or action comes from a pointer release on an armed slot (b) or from key 4
            // or 15 on the focused entry.
            if (b || SweetBubblesCanvas.consumeKey((byte)4, true) || SweetBubblesCanvas.consumeKey((byte)15, true)) {
                // The bottom button leads to state 4, the same target as the pointer path above.
                if (GameScreen.focusIndex == GameScreen.buttonCount - 1 && SweetBubblesCanvas.stateCounter != 2) {
                    GameScreen.nextState = 4;
                    SweetBubblesCanvas.panel.reset();
                    return;
                }
                boolean b2 = false;
                // Buys only when the balance covers the price and fewer than 99 are held, so stock
                // stops at 99; otherwise the key press does nothing.
                if (GameScreen.coins >= GameScreen.buttonCosts[GameScreen.focusIndex] && GameScreen.powerUpCounts[GameScreen.focusIndex] < 99) {
                    GameScreen.coins -= GameScreen.buttonCosts[GameScreen.focusIndex];
                    b2 = true;
                }
                if (b2) {
                    final int[] powerUpCounts = GameScreen.powerUpCounts;
                    final int focusIndex5 = GameScreen.focusIndex;
                    ++powerUpCounts[focusIndex5];
                    // Both records are written after a purchase so the new power-up count and the
                    // reduced balance persist together; startPop then starts the icon's
                    // grow-and-shrink effect.
                    Storage.save("PLYDATA", 0);
                    Storage.save("SYSDATA", 0);
                    startPop(focusIndex5);
                }
            }
            return;
        }
        // Reached only with a transition pending and panel.isFinished() returning 0.
        SweetBubblesCanvas.requestState(GameScreen.nextState);
    }
    
    /**
     * Draws the shop: background, title, the shown coin balance, the panel, a blinking highlight,
     * the bottom button and the three slots with count and price. Everything is shifted left by
     * slideOffset, and nothing beyond the fill is drawn until image 5 is loaded.
     */
    public static void drawLauncher(final ClipPainter clipPainter) {
        clipPainter.setClip(0, 0, 128, 160);
        clipPainter.setArgb(-4267280);
        clipPainter.fillRect(0, 0, 128, 160);
        if (SpriteManager.images[5] == null) {
            return;
        }
        clipPainter.drawImage(SpriteManager.images[5], 64 - (int)GameScreen.slideOffset, 80, 3);
        // Shift binds more loosely than minus, so the y is (160 - height) / 4; an 80-pixel image
        // puts the title at y 20.
        BitmapFont.drawText(clipPainter, 0, Localization.strings[83], 64, 160 - SpriteManager.images[5].getHeight() >> 2, 3, -1);
        final int n = 80 - (SpriteManager.images[5].getHeight() >> 1);
        // Width of the coin icon plus the text; the pair starts at 64 minus half of it so the two
        // are centred together.
        final int n2 = SpriteManager.images[69].getWidth() + BitmapFont.getTextWidth(0, " " + GameScreen.coinsSnapshot);
        clipPainter.drawImage(SpriteManager.images[69], 64 - (n2 >> 1) - (int)GameScreen.slideOffset, n + (SpriteManager.images[5].getHeight() >> 4), 6);
        BitmapFont.drawText(clipPainter, 0, " " + GameScreen.coinsSnapshot, 64 - (int)GameScreen.slideOffset - (n2 >> 1) + SpriteManager.images[69].getWidth(), n + (SpriteManager.images[5].getHeight() >> 4), 6, -1);
        final int n3 = SpriteManager.images[38].getHeight() >> 2;
        int n4 = 0;
        // With a baseline of 0, price labels move down a quarter line so they line up with the
        // coin icon.
        if (BitmapFont.getBaseline(1) == 0) {
            n4 = 0 + (BitmapFont.getLineHeight(1) >> 2);
        }
        SweetBubblesCanvas.panel.draw(clipPainter);
        // The highlight blinks and sits behind a slot when focus is on one of the three, or behind
        // the bottom button otherwise.
        if (SweetBubblesCanvas.isBlinking(50)) {
            if (GameScreen.focusIndex < (SweetBubblesCanvas.stateCounter != 2 ? GameScreen.buttonCount - 1 : GameScreen.buttonCount)) {
                clipPainter.drawImage(SpriteManager.images[38], 64 - (int)GameScreen.slideOffset + (GameScreen.focusIndex == 0 ? -32 : GameScreen.focusIndex == 1 ? 0 : 32), n + (SpriteManager.images[5].getHeight() >> 2), 3);
            }
            else {
                clipPainter.drawImage(SpriteManager.images[38], 64 - (int)GameScreen.slideOffset, 160 - SpriteManager.images[38].getHeight() + (SpriteManager.images[38].getHeight() >> 1) - n3, 3);
            }
        }
        if (SweetBubblesCanvas.stateCounter != 2) {
            clipPainter.drawImage(SpriteManager.images[26], 64 - (int)GameScreen.slideOffset, 160 - SpriteManager.images[38].getHeight() + (SpriteManager.images[38].getHeight() >> 1) - n3, 3);
        }
        for (int i = 0; i < 3; ++i) {
            clipPainter.setClip(0, 0, 128, 160);
            // The slot background is greyed only while the player cannot afford it and it is not
            // popping, so a slot just bought does not grey out mid-animation.
            clipPainter.drawImage((GameScreen.coins < GameScreen.buttonCosts[i] && GameScreen.popStates[i] == 0) ? SpriteManager.images[49] : SpriteManager.images[48], 64 - (int)GameScreen.slideOffset + (i == 0 ? -32 : i == 1 ? 0 : 32), n + (SpriteManager.images[5].getHeight() >> 2), 3);
            // the icon is drawn enlarged while its pop animation runs
            clipPainter.setScale(256 + GameScreen.popOffsets[i], 256 + GameScreen.popOffsets[i]);
            // Icon 55+i is used when affordable and 58+i otherwise; at the start of a pop the
            // scale argument is 256+160.
            clipPainter.drawImage((GameScreen.coins >= GameScreen.buttonCosts[i]) ? SpriteManager.images[i + 55] : SpriteManager.images[i + 58], 64 - (int)GameScreen.slideOffset + (i == 0 ? -32 : i == 1 ? 0 : 32), n + (SpriteManager.images[5].getHeight() >> 2), 3);
            // 256 is the value restored after each icon, so the text and prices that follow are
            // drawn unscaled.
            clipPainter.setScale(256, 256);
            clipPainter.setClip(0, 0, 128, 160);
            // Shows the number of each power-up the player holds as "X n" below its icon.
            BitmapFont.drawText(clipPainter, 1, "X " + GameScreen.powerUpCounts[i], 64 - (int)GameScreen.slideOffset + (i == 0 ? -32 : i == 1 ? 0 : 32), n + (SpriteManager.images[5].getHeight() >> 2) + (SpriteManager.images[5].getHeight() >> 4), 17, -1);
            clipPainter.drawImage(SpriteManager.images[69], 64 - (int)GameScreen.slideOffset + (i == 0 ? -32 : i == 1 ? 0 : 32), n + (SpriteManager.images[5].getHeight() >> 1) - SpriteManager.images[69].getHeight() + n4, 10);
            BitmapFont.drawText(clipPainter, 1, "" + GameScreen.buttonCosts[i], 64 - (int)GameScreen.slideOffset + (i == 0 ? -32 : i == 1 ? 0 : 32), n + (SpriteManager.images[5].getHeight() >> 1) - SpriteManager.images[69].getHeight() + (SpriteManager.images[69].getHeight() >> 3) + n4, 6, -1);
        }
        clipPainter.setClip(0, 0, 128, 160);
        SweetBubblesCanvas.drawHud(clipPainter, 20, -1, 18);
    }
    
    /**
     * Arms the pop for shop slot n; the next buildGridCoords call sets its offset to 160.
     */
    public static void startPop(final int n) {
        GameScreen.popOffsets[n] = 0;
        GameScreen.popStates[n] = 1;
    }
    
    /**
     * Steps each shop slot's pop state machine once per call. Phase 1 jumps to offset 160 and
     * phase 2; phase 2 subtracts 12 per call and returns to idle at 0. From 160 the offset reaches
     * 4 after 13 steps and the 14th clamps it to 0, so a pop lasts 15 calls.
     */
    public static void buildGridCoords() {
        for (int i = 0; i < 3; ++i) {
            switch (GameScreen.popStates[i]) {
                case 1: {
                    GameScreen.popOffsets[i] = 160;
                    GameScreen.popStates[i] = 2;
                    break;
                }
                case 2: {
                    if (GameScreen.popOffsets[i] > 0) {
                        GameScreen.popOffsets[i] -= 12;
                        if (GameScreen.popOffsets[i] <= 0) {
                            GameScreen.popOffsets[i] = 0;
                            GameScreen.popStates[i] = 0;
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Arms entry 0 of the five-slot animation the way startPop arms a shop slot; clearVisitedGrids
     * then drives it.
     */
    public static void cosine(final int n) {
        GameScreen.slotOffsets[0] = 0;
        GameScreen.slotStates[0] = 1;
    }
    
    /**
     * Same state machine as buildGridCoords, run over the five slot entries.
     */
    public static void clearVisitedGrids() {
        for (int i = 0; i < 5; ++i) {
            switch (GameScreen.slotStates[i]) {
                case 1: {
                    GameScreen.slotOffsets[i] = 160;
                    GameScreen.slotStates[i] = 2;
                    break;
                }
                case 2: {
                    if (GameScreen.slotOffsets[i] > 0) {
                        GameScreen.slotOffsets[i] -= 12;
                        if (GameScreen.slotOffsets[i] <= 0) {
                            GameScreen.slotOffsets[i] = 0;
                            GameScreen.slotStates[i] = 0;
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Prepares the tally for the current score, with b adding a flat 10 coins. A score of 0 ends
     * the tally at once, since there is nothing to count up.
     */
    public static void recomputeTrajectory(final boolean b) {
        if (GameScreen.score == 0) {
            GameScreen.scoreDisplay = 0;
            GameScreen.roundOver = true;
            return;
        }
        if (b) {
            GameScreen.coins += 10;
        }
        GameScreen.tickCounter = 0;
        GameScreen.bonusPoints = 0;
        GameScreen.scoreDisplay = 0;
        GameScreen.roundOver = false;
        // count-up speed grows with the score, kept between 2 and 32 per tick
        GameScreen.tickStep = GameScreen.score / 64;
        if (GameScreen.tickStep <= 0) {
            GameScreen.tickStep = 1;
        }
        else if (GameScreen.tickStep > 16) {
            GameScreen.tickStep = 16;
        }
        // Worked values: a score of 640 gives 10, then 20 per step; a score of 30 gives 0, raised
        // to 1, then 2; a score of 5000 gives 78, capped at 16, then 32.
        GameScreen.tickStep <<= 1;
    }
    
    /**
     * One tally step toward the final score n; does nothing once the round is over or the display
     * has reached n.
     */
    private static void activatePowerUp(final int n) {
        if (!GameScreen.roundOver && GameScreen.scoreDisplay < n) {
            GameScreen.scoreDisplay += GameScreen.tickStep;
            GameScreen.tickCounter += GameScreen.tickStep;
            // Each 1000 counted adds one bonus coin for display. The counter is zeroed rather than
            // reduced, so with large steps the displayed bonus can fall behind; fillRandomBalls
            // credits score/1000 in any case.
            if (GameScreen.tickCounter >= 1000) {
                GameScreen.tickCounter = 0;
                ++GameScreen.bonusPoints;
            }
            if (GameScreen.scoreDisplay >= n) {
                // Makes sure the display shows at least one coin per full 1000 before the tally
                // closes.
                if (GameScreen.bonusPoints < n / 1000) {
                    GameScreen.bonusPoints = n / 1000;
                }
                fillRandomBalls(n);
            }
        }
    }
    
    /**
     * Ends the tally: it jumps the display to the final score and credits score/1000 coins, so
     * 2499 gives 2. It also clears bonusPoints so the shown coins + bonus total does not count
     * them twice. The roundOver guard means a skip and the last count-up step in the same frame
     * credit coins only once.
     */
    private static void fillRandomBalls(final int scoreDisplay) {
        if (!GameScreen.roundOver) {
            GameScreen.scoreDisplay = scoreDisplay;
            GameScreen.coins += scoreDisplay / 1000;
            GameScreen.bonusPoints = 0;
            GameScreen.roundOver = true;
            Storage.save("SYSDATA", 0);
        }
    }
    
    /**
     * Outside play mode 1, builds the two timer animations. Timer 0 uses frames half as wide as
     * image 92 with two 400 durations; timer 1 uses frames a third as wide as image 93 with three
     * durations.
     */
    public static void updateSwap() {
        if (BubbleGame.playMode != 1) {
            GameScreen.timerIndex = 0;
            GameScreen.powerTimers[0] = new PowerTimer(new int[] { SpriteManager.images[92].getWidth() / 2 }, new int[] { SpriteManager.images[92].getHeight() }, new long[][] { { 400L, 400L } });
            GameScreen.powerTimers[1] = new PowerTimer(new int[] { SpriteManager.images[93].getWidth() / 3 }, new int[] { SpriteManager.images[93].getHeight() }, new long[][] { { 120L, 120L, 100L } });
        }
    }
    
    /**
     * Switches to timer 1 when a time warning starts. It returns to timer 0 only after the warning
     * has ended and timer 1 reports done, so the warning animation always finishes. Each switch
     * resets the new timer so it starts from its first frame; the active one is then advanced by
     * n.
     */
    public static void updateTimers(final long n) {
        if (BubbleGame.playMode != 1) {
            switch (GameScreen.timerIndex) {
                case 0: {
                    if (BubbleGame.timeWarning) {
                        GameScreen.timerIndex = 1;
                        GameScreen.powerTimers[1].reset();
                        break;
                    }
                    break;
                }
                case 1: {
                    if (!BubbleGame.timeWarning && GameScreen.powerTimers[1].isDone()) {
                        GameScreen.timerIndex = 0;
                        GameScreen.powerTimers[0].reset();
                        break;
                    }
                    break;
                }
            }
            GameScreen.powerTimers[GameScreen.timerIndex].update(n);
        }
    }
    
    /**
     * Draws whichever timer is active at (n, n2) with anchor 33; in play mode 1 nothing is drawn.
     */
    public static void drawAimLine(final ClipPainter clipPainter, final int n, final int n2) {
        if (BubbleGame.playMode != 1) {
            switch (GameScreen.timerIndex) {
                case 0: {
                    GameScreen.powerTimers[0].draw(clipPainter, SpriteManager.images[92], n, n2, 33);
                    break;
                }
                case 1: {
                    GameScreen.powerTimers[1].draw(clipPainter, SpriteManager.images[93], n, n2, 33);
                    break;
                }
            }
        }
    }
    
    /**
     * Opens the options menu and pauses the game. Options.save runs first when Options.enabled is
     * set. The menu has four rows, plus the vibration row when vibration is supported.
     */
    public static void updateSpecial() {
        if (Options.enabled) {
            Options.save();
        }
        int n = 3;
        ++n;
        if (SweetBubblesCanvas.vibrateSupported) {
            ++n;
        }
        final byte[][] array = new byte[n][];
        int n2 = 0;
        // n2 counts the rows as they are added; the vibration row, when present, goes before the
        // last row, so it is index 3 and the last row is n2-1.
        array[n2++] = GameScreen.keyCodes[0];
        array[n2++] = GameScreen.keyCodes[1];
        array[n2++] = GameScreen.keyCodes[2];
        if (SweetBubblesCanvas.vibrateSupported) {
            array[n2++] = GameScreen.keyCodes[3];
        }
        array[n2++] = GameScreen.keyCodes[4];
        OptionMenu.init(Localization.strings, array, (byte)26, (short)64, (short)80, 0, n2, 3, 0, 0, ModeMenu.menuStyle);
        // Row 2 shows the Options.enabled setting; with vibration supported, n2-2 is row 3, which
        // shows the vibration setting.
        OptionMenu.setOption(2, Options.enabled ? 1 : 0);
        if (SweetBubblesCanvas.vibrateSupported) {
            OptionMenu.setOption(n2 - 2, SweetBubblesCanvas.vibrateEnabled ? 1 : 0);
        }
        OptionMenu.visible = true;
        // An active bomb is parked as ready while paused; updateFlash makes it active again only
        // when the player resumes.
        if (BubbleGame.bombActive) {
            BubbleGame.bombActive = false;
            BubbleGame.bombReady = true;
        }
        BubbleGame.pause();
    }
    
    /**
     * Per-frame update of the options menu. While the menu is not busy it takes input once the
     * scroll has fully moved to -160, and it keeps sliding the scroll there. While busy it slides
     * back for a resume and switches state once the menu is confirmed.
     */
    public static void updateFlash() {
        OptionMenu.update();
        if (!OptionMenu.isBusy()) {
            // Left (back) resumes with state 104; both it and right presses are ignored until
            // scrollY reaches -160.
            if (OptionMenu.isLeftPressed() && BubbleGame.scrollY <= -160) {
                GameScreen.pendingState2 = 104;
                OptionMenu.select();
            }
            else if (OptionMenu.isRightPressed() && BubbleGame.scrollY <= -160) {
                // Row 0 resumes, row 1 goes to 106, rows 2 and 3 toggle in place, and the last row
                // goes to 107. Without vibration there are four rows, so row 3 is the last row and
                // leads to 107.
                if (OptionMenu.selectedIndex == 0) {
                    GameScreen.pendingState2 = 104;
                    OptionMenu.select();
                }
                else if (OptionMenu.selectedIndex == 1) {
                    GameScreen.pendingState2 = 106;
                    OptionMenu.select();
                }
                else if (OptionMenu.selectedIndex == 2) {
                    OptionMenu.activate();
                }
                else if (SweetBubblesCanvas.vibrateSupported && OptionMenu.selectedIndex == 3) {
                    OptionMenu.activate();
                }
                else if (OptionMenu.selectedIndex == OptionMenu.itemCount - 1) {
                    GameScreen.pendingState2 = 107;
                    OptionMenu.select();
                }
            }
            else if (OptionMenu.isSelectChanged()) {
                if (OptionMenu.getSelectedItem() == 2) {
                    Options.enabled = (OptionMenu.getSelectedValue() != 0);
                    Storage.save("SYSDATA", 0);
                }
                if (SweetBubblesCanvas.vibrateSupported && OptionMenu.getSelectedItem() == 3) {
                    SweetBubblesCanvas.vibrateEnabled = (OptionMenu.itemStates[3] != 0);
                    if (SweetBubblesCanvas.vibrateEnabled) {
                        SweetBubblesCanvas.vibrate2(150);
                    }
                    Storage.save("SYSDATA", 0);
                }
            }
            if (BubbleGame.scrollY > -160) {
                // Moves 160 pixels per 500 units of frameDelta: with a frameDelta of 50 that is 16
                // per frame, so the slide takes 10 frames before clamping at -160.
                BubbleGame.scrollY = (int)(BubbleGame.scrollY - 160L * SweetBubblesCanvas.frameDelta / 500L);
                if (BubbleGame.scrollY < -160) {
                    BubbleGame.scrollY = -160;
                }
            }
        }
        else {
            // Only a resume slides the view back down to topOffset, at the same rate as above.
            if (GameScreen.pendingState2 == 104 && BubbleGame.scrollY < BubbleGame.topOffset) {
                BubbleGame.scrollY = (int)(BubbleGame.scrollY + 160L * SweetBubblesCanvas.frameDelta / 500L);
            }
            if (BubbleGame.scrollY >= BubbleGame.topOffset) {
                BubbleGame.scrollY = BubbleGame.topOffset;
            }
            if (OptionMenu.isConfirmed()) {
                // The parked bomb is restored only when resuming. A resume switches state only
                // after the scroll is back at topOffset; other targets switch as soon as the menu
                // confirms.
                if (BubbleGame.bombReady && GameScreen.pendingState2 == 104) {
                    BubbleGame.bombActive = true;
                    BubbleGame.bombReady = false;
                }
                if (BubbleGame.scrollY == BubbleGame.topOffset || GameScreen.pendingState2 != 104) {
                    SweetBubblesCanvas.setStateImmediate(GameScreen.pendingState2);
                }
            }
        }
    }
    
    /**
     * States 106 and 107 draw the tiled background behind the menu; other states draw the game
     * under it. The HUD argument differs when a pointer is present.
     */
    public static void drawOverlay(final ClipPainter clipPainter) {
        if (SweetBubblesCanvas.gameState > 105 && SweetBubblesCanvas.gameState < 108) {
            drawBackground(clipPainter, SpriteManager.images[70], 0, 0);
        }
        else {
            BubbleGame.drawGame(clipPainter, 11);
        }
        OptionMenu.draw(clipPainter);
        if (SweetBubblesCanvas.hasPointer) {
            SweetBubblesCanvas.drawHud(clipPainter, -1, -1, 18);
        }
        else {
            SweetBubblesCanvas.drawHud(clipPainter, 17, -1, 18);
        }
    }
    
    /**
     * Sets up a two-item menu from menuKeys with title argument 54 and layout 1.
     */
    public static void updateBallFall() {
        OptionMenu.init(Localization.strings, GameScreen.menuKeys, (byte)54, (short)64, (short)80, 1, GameScreen.menuKeys.length, 3, 0, 0, ModeMenu.menuStyle);
        OptionMenu.setLayout(1);
    }
    
    /**
     * Handles a two-item menu: back and row 1 choose 105, row 0 chooses 101. After the closing
     * animation 101 goes through requestState and 105 through setStateImmediate.
     */
    public static void computeAim() {
        OptionMenu.update();
        if (!OptionMenu.isBusy()) {
            if (OptionMenu.isLeftPressed()) {
                GameScreen.pendingState2 = 105;
                OptionMenu.select();
            }
            else if (OptionMenu.isRightPressed()) {
                if (OptionMenu.selectedIndex == 0) {
                    GameScreen.pendingState2 = 101;
                    OptionMenu.select();
                }
                else if (OptionMenu.selectedIndex == 1) {
                    GameScreen.pendingState2 = 105;
                    OptionMenu.select();
                }
            }
        }
        else if (OptionMenu.isConfirmed()) {
            if (GameScreen.pendingState2 == 101) {
                SweetBubblesCanvas.requestState(GameScreen.pendingState2);
            }
            else {
                SweetBubblesCanvas.setStateImmediate(GameScreen.pendingState2);
            }
        }
    }
    
    /**
     * Sets up the same two-item menu as updateBallFall, with title argument 21.
     */
    public static void fireBall() {
        OptionMenu.init(Localization.strings, GameScreen.menuKeys, (byte)21, (short)64, (short)80, 1, GameScreen.menuKeys.length, 3, 0, 0, ModeMenu.menuStyle);
        OptionMenu.setLayout(1);
    }
    
    /**
     * Handles a two-item menu whose row 0 depends on play mode. Mode 0 returns to the world map
     * with progressState 1 (state 50); other modes reset ModeMenu's selection and go to state 6.
     * Back and row 1 choose 105, which switches immediately; the others are requested.
     */
    public static void updateResult() {
        OptionMenu.update();
        if (!OptionMenu.isBusy()) {
            if (OptionMenu.isLeftPressed()) {
                GameScreen.pendingState2 = 105;
                OptionMenu.select();
            }
            else if (OptionMenu.isRightPressed()) {
                if (OptionMenu.selectedIndex == 0) {
                    if (BubbleGame.playMode == 0) {
                        WorldMapScreen.progressState = 1;
                        GameScreen.pendingState2 = 50;
                    }
                    else {
                        ModeMenu.selectedMode = 0;
                        ModeMenu.selectedSlot = -1;
                        GameScreen.pendingState2 = 6;
                    }
                    OptionMenu.select();
                }
                else if (OptionMenu.selectedIndex == 1) {
                    GameScreen.pendingState2 = 105;
                    OptionMenu.select();
                }
            }
        }
        else if (OptionMenu.isConfirmed()) {
            if (GameScreen.pendingState2 == 105) {
                SweetBubblesCanvas.setStateImmediate(GameScreen.pendingState2);
            }
            else {
                SweetBubblesCanvas.requestState(GameScreen.pendingState2);
            }
        }
    }
    
    /**
     * Keeps the best score of the selected level in the current world and always saves PLYDATA.
     * Scores are stored as shorts and read with & 0xFFFF so values above 32767 compare unsigned: a
     * stored (short)40000 reads as 40000, not -25536.
     */
    private static void saveScore() {
        final int n = WorldMapScreen.levelScores[WorldMapScreen.currentWorld][WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld]] & 0xFFFF;
        if (GameScreen.score > n) {
            WorldMapScreen.levelScores[WorldMapScreen.currentWorld][WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld]] = (short)GameScreen.score;
        }
        Storage.save("PLYDATA", 0);
    }
    
    /**
     * Tally and exit for a finished level, run only when b is true. While the tally runs, a
     * confirm key or pointer start skips to the end before the normal step, so the step then does
     * nothing. After the tally, a confirm key leaves the level.
     */
    public static void handlePlayInput(final boolean b) {
        if (b) {
            if (!GameScreen.roundOver) {
                if (SweetBubblesCanvas.consumeKey((byte)5, true) || SweetBubblesCanvas.consumeButtonTap(0) || SweetBubblesCanvas.consumeKey((byte)4, true) || SweetBubblesCanvas.consumeKey((byte)15, true) || SweetBubblesCanvas.hasNoPointerStart()) {
                    fillRandomBalls(GameScreen.score);
                }
                activatePowerUp(GameScreen.score);
            }
            else if (SweetBubblesCanvas.consumeKey((byte)5, true) || SweetBubblesCanvas.consumeButtonTap(0) || SweetBubblesCanvas.consumeKey((byte)4, true) || SweetBubblesCanvas.consumeKey((byte)15, true)) {
                // Completing the furthest unlocked level moves progress on; replaying an earlier
                // level only saves its score and returns with progressState 1.
                if (WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] == WorldMapScreen.worldLevelsUnlocked[WorldMapScreen.currentWorld]) {
                    // Level 19 leads to state 109 with progressState 3 and unlocks nothing
                    // further.
                    if (WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] == 19) {
                        saveScore();
                        WorldMapScreen.progressState = 3;
                        SweetBubblesCanvas.requestState(109);
                        return;
                    }
                    final int[] worldLevelsUnlocked = WorldMapScreen.worldLevelsUnlocked;
                    final int currentWorld = WorldMapScreen.currentWorld;
                    // The unlock count is raised before saveScore so the new unlock is written in
                    // the same PLYDATA save.
                    ++worldLevelsUnlocked[currentWorld];
                    WorldMapScreen.progressState = 2;
                    saveScore();
                    SweetBubblesCanvas.requestState(50);
                }
                else {
                    saveScore();
                    WorldMapScreen.progressState = 1;
                    SweetBubblesCanvas.requestState(50);
                }
            }
        }
    }
    
    /**
     * Draws the result panel, moved down by n, with swaying side images, a bobbing top image, the
     * tally score and the coins + bonus total. Each call also advances those animations, so their
     * speed follows the call rate.
     */
    public static void drawResult(final ClipPainter clipPainter, final int n) {
        final int n3 = 80 + (SpriteManager.images[74].getHeight() >> 2) + n;
        final int n4 = n3 - (SpriteManager.images[77].getHeight() >> 1);
        final int n5 = n3 - (SpriteManager.images[77].getHeight() >> 1) + (SpriteManager.images[73].getHeight() >> 1);
        final int n6 = 64 + (SpriteManager.images[74].getWidth() >> 1) + (SpriteManager.images[75].getWidth() >> 1);
        final int n7 = 64 - (SpriteManager.images[74].getWidth() >> 1) - (SpriteManager.images[75].getWidth() >> 1);
        final int n8 = n4 - (SpriteManager.images[75].getHeight() >> 2);
        // The sway offset changes by 1 every 6 calls and its direction flips when the timer
        // reaches half the width of image 75; a 36-pixel image flips at 18 calls, giving 3 pixels
        // each way.
        final int swingTimer = GameScreen.swingTimer + 1;
        GameScreen.swingTimer = swingTimer;
        if (GameScreen.swingDirection && swingTimer % 6 == 0) {
            ++GameScreen.swingOffset;
        }
        if (!GameScreen.swingDirection && GameScreen.swingTimer % 6 == 0) {
            --GameScreen.swingOffset;
        }
        if (GameScreen.swingTimer == SpriteManager.images[75].getWidth() >> 1) {
            GameScreen.swingTimer = 0;
            GameScreen.swingDirection = !GameScreen.swingDirection;
        }
        // Both branches can run in one call: rising from 0 gives 2, 4, 6, 8, then falling gives 7
        // down to -1. In the same call the rising branch then lifts -1 to 1, so the loop settles
        // to 1..9 and back.
        if (GameScreen.wobbling) {
            GameScreen.wobbleOffset -= Math.max(1, 0);
            if (GameScreen.wobbleOffset < 0) {
                GameScreen.wobbling = false;
            }
        }
        if (!GameScreen.wobbling) {
            GameScreen.wobbleOffset += 2;
            if (GameScreen.wobbleOffset > 7) {
                GameScreen.wobbling = true;
            }
        }
        drawBackground(clipPainter, SpriteManager.images[70], 0, 0);
        clipPainter.drawImage(SpriteManager.images[74], 64, n4 - GameScreen.wobbleOffset, 3);
        clipPainter.drawImage(SpriteManager.images[77], 64, n3, 3);
        clipPainter.drawImage(SpriteManager.images[75], n6 + GameScreen.swingOffset, n8, 3);
        clipPainter.drawImage(SpriteManager.images[75], n7 - GameScreen.swingOffset, n8, 3);
        clipPainter.drawImage(SpriteManager.images[76], n7 - GameScreen.swingOffset, n4, 3);
        clipPainter.drawImage(SpriteManager.images[76], n6 + GameScreen.swingOffset, n4, 3);
        clipPainter.drawImage(SpriteManager.images[73], 64, n5, 3);
        final int n9 = n5 + (SpriteManager.images[73].getHeight() >> 1) + (SpriteManager.images[78].getHeight() >> 4);
        clipPainter.drawImage(SpriteManager.images[78], 64, n9, 3);
        BitmapFont.drawText(clipPainter, 0, Localization.strings[81], 64, n5 - (SpriteManager.images[73].getHeight() >> 1) + (SpriteManager.images[73].getHeight() >> 2) - (SpriteManager.images[73].getHeight() >> 4), 17, -1);
        final int textWidth = SpriteManager.images[79].getWidth() + BitmapFont.getTextWidth(0, " " + GameScreen.scoreDisplay);
        final int n10 = n3 + SpriteManager.images[79].getHeight() + SpriteManager.images[79].getOffsetY();
        clipPainter.drawImage(SpriteManager.images[79], 64 - (textWidth >> 1), n10, 6);
        BitmapFont.drawText(clipPainter, 0, " " + GameScreen.scoreDisplay, 64 - (textWidth >> 1) + SpriteManager.images[79].getWidth(), n10, 6, -1);
        // Shows coins plus the bonus still being counted, so the total grows during the tally and
        // stays the same when fillRandomBalls credits it.
        final int textWidth2 = SpriteManager.images[69].getWidth() + BitmapFont.getTextWidth(0, " " + (GameScreen.coins + GameScreen.bonusPoints));
        // Shift binds last, so this is half the sum: the coin line sits midway between the
        // adjusted n9 position and the score line n10.
        final int n11 = n9 + SpriteManager.images[78].getOffsetY() - (BitmapFont.getLineHeight(0) >> 1) + n10 >> 1;
        clipPainter.drawImage(SpriteManager.images[69], 64 - (textWidth2 >> 1), n11, 6);
        BitmapFont.drawText(clipPainter, 0, " " + (GameScreen.coins + GameScreen.bonusPoints), 64 - (textWidth2 >> 1) + SpriteManager.images[69].getWidth(), n11, 6, -1);
        if (!GameScreen.roundOver) {
            SweetBubblesCanvas.drawHud(clipPainter, 17, -1, -1);
        }
        else {
            SweetBubblesCanvas.drawHud(clipPainter, 24, -1, -1);
        }
    }
    
    /**
     * Tally and exit for the end of a game in the modes using states 992 and 993, run only when b
     * is true. With no popup layer it runs the tally, then shows a once-only win/lose popup and
     * waits for confirm (replay) or back (menu). With the popup open, confirming closes it and
     * marks the end screen so the next frame without a layer goes to state 4.
     */
    public static void handleMenuInput(final boolean b) {
        if (b) {
            if (SweetBubblesCanvas.layer.getState() == 0) {
                if (BubbleGame.endScreenShown) {
                    BubbleGame.endScreenShown = false;
                    SweetBubblesCanvas.requestState(4);
                    return;
                }
                if (!GameScreen.roundOver) {
                    // Here the back key and tap also skip the tally, unlike handlePlayInput.
                    if (SweetBubblesCanvas.consumeKey((byte)6, true) || SweetBubblesCanvas.consumeButtonTap(1) || SweetBubblesCanvas.consumeKey((byte)5, true) || SweetBubblesCanvas.consumeButtonTap(0) || SweetBubblesCanvas.consumeKey((byte)4, true) || SweetBubblesCanvas.consumeKey((byte)15, true) || SweetBubblesCanvas.hasNoPointerStart()) {
                        fillRandomBalls(GameScreen.score);
                    }
                    activatePowerUp(GameScreen.score);
                }
                else {
                    // The score is recorded as a win or lose score and RNKDATA saved; the flags
                    // are cleared so this happens once per game.
                    if (BubbleGame.gameWon || BubbleGame.gameLost) {
                        SweetBubblesCanvas.layer.show(Localization.strings[77], 1, Localization.strings[78], 1, new Image[] { SpriteManager.images[17], null, null }, 64, 80, 112, 140, -1435028440, 301980823, 1728053247);
                        if (BubbleGame.gameWon) {
                            ModeMenu.winScore = GameScreen.score;
                        }
                        else if (BubbleGame.gameLost) {
                            ModeMenu.loseScore = GameScreen.score;
                        }
                        BubbleGame.gameWon = false;
                        BubbleGame.gameLost = false;
                        Storage.save("RNKDATA", 0);
                    }
                    if (SweetBubblesCanvas.consumeKey((byte)5, true) || SweetBubblesCanvas.consumeButtonTap(0) || SweetBubblesCanvas.consumeKey((byte)4, true) || SweetBubblesCanvas.consumeKey((byte)15, true)) {
                        // Replays in mode 1 from state 992 and in mode 2 otherwise.
                        BubbleGame.playMode = ((SweetBubblesCanvas.gameState == 992) ? 1 : 2);
                        SweetBubblesCanvas.requestState(101);
                    }
                    else if (SweetBubblesCanvas.consumeKey((byte)6, true) || SweetBubblesCanvas.consumeButtonTap(1)) {
                        if (SweetBubblesCanvas.gameState == 992) {
                            ModeMenu.selectedSlot = 1;
                        }
                        else if (SweetBubblesCanvas.gameState == 993) {
                            ModeMenu.selectedSlot = 2;
                        }
                        ModeMenu.selectedMode = 0;
                        SweetBubblesCanvas.requestState(13);
                    }
                }
            }
            else if (SweetBubblesCanvas.layer.isHovered(0) || SweetBubblesCanvas.consumeKey((byte)5, true) || SweetBubblesCanvas.consumeButtonTap(0) || SweetBubblesCanvas.consumeKey((byte)4, true) || SweetBubblesCanvas.consumeKey((byte)15, true)) {
                SpeechBubble.dispose();
                BubbleGame.endScreenShown = true;
            }
            // The layer gets its frame time and input every frame, read without consuming the
            // keys.
            SweetBubblesCanvas.layer.update(SweetBubblesCanvas.frameDelta, SweetBubblesCanvas.consumeKey((byte)12, false) || SweetBubblesCanvas.consumeKey((byte)0, false), SweetBubblesCanvas.consumeKey((byte)18, false) || SweetBubblesCanvas.consumeKey((byte)1, false), SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0], SweetBubblesCanvas.pointerState[0] == 1, SweetBubblesCanvas.pointerState[0] == 2, SweetBubblesCanvas.pointerState[0] == 0);
        }
    }
    
    /**
     * Draws the end panel, moved down by n; image 13 and string 74 are used for state 992, image
     * 14 and string 75 otherwise. It shows coins + bonus and the tally score. The HUD is drawn
     * only while no popup layer is open, and changes once the tally is over.
     */
    public static void drawPause(final ClipPainter clipPainter, final int n) {
        clipPainter.setClip(0, 0, 128, 160);
        drawBackground(clipPainter, SpriteManager.images[70], 0, 0);
        int n3;
        int n4;
        if (SweetBubblesCanvas.gameState == 992) {
            // The shift binds last: (160 - (half image 13 + image 77)) / 4; with heights 40 and 60
            // this is 20, the title's y before n is added.
            final int n2 = 160 - ((SpriteManager.images[13].getHeight() >> 1) + SpriteManager.images[77].getHeight()) >> 2;
            n3 = n2 + n;
            n4 = SpriteManager.images[13].getHeight();
        }
        else {
            final int n5 = 160 - ((SpriteManager.images[14].getHeight() >> 1) + SpriteManager.images[77].getHeight()) >> 2;
            n3 = n5 + n;
            n4 = SpriteManager.images[14].getHeight();
        }
        final int n6 = 80 + (n4 >> 2) + n;
        String s;
        if (SweetBubblesCanvas.gameState == 992) {
            s = Localization.strings[74];
            clipPainter.drawImage(SpriteManager.images[77], 64, n6, 3);
            clipPainter.drawImage(SpriteManager.images[13], 64, n6 - (SpriteManager.images[77].getHeight() >> 1), 3);
        }
        else {
            s = Localization.strings[75];
            clipPainter.drawImage(SpriteManager.images[77], 64, n6, 3);
            clipPainter.drawImage(SpriteManager.images[14], 64, n6 - (SpriteManager.images[77].getHeight() >> 1), 3);
        }
        BitmapFont.drawText(clipPainter, 0, s, 64, n3, 3, -1);
        final int textWidth = SpriteManager.images[69].getWidth() + BitmapFont.getTextWidth(0, " " + (GameScreen.coins + GameScreen.bonusPoints));
        final int textWidth2 = SpriteManager.images[79].getWidth() + BitmapFont.getTextWidth(0, " " + GameScreen.scoreDisplay);
        final int n7 = n6 - (SpriteManager.images[69].getWidth() >> 2);
        clipPainter.drawImage(SpriteManager.images[69], 64 - (textWidth >> 1), n7, 6);
        BitmapFont.drawText(clipPainter, 0, " " + (GameScreen.coins + GameScreen.bonusPoints), 64 - (textWidth >> 1) + SpriteManager.images[69].getWidth(), n7, 6, -1);
        final int n8 = n7 + (SpriteManager.images[79].getHeight() + (SpriteManager.images[69].getWidth() >> 1));
        clipPainter.drawImage(SpriteManager.images[79], 64 - (textWidth2 >> 1), n8, 6);
        BitmapFont.drawText(clipPainter, 0, " " + GameScreen.scoreDisplay, 64 - (textWidth2 >> 1) + SpriteManager.images[79].getWidth(), n8, 6, -1);
        if (SweetBubblesCanvas.layer.getState() == 0) {
            if (!GameScreen.roundOver) {
                SweetBubblesCanvas.drawHud(clipPainter, 17, -1, -1);
            }
            else {
                SweetBubblesCanvas.drawHud(clipPainter, 23, -1, 18);
            }
        }
    }
    
    /**
     * Back and confirm both save PLYDATA first; back returns to the world map with progressState
     * 1, confirm goes to state 101. Nothing happens while b is false.
     */
    public static void handleRetryInput(final boolean b) {
        if (b) {
            if (SweetBubblesCanvas.consumeKey((byte)6, true) || SweetBubblesCanvas.consumeButtonTap(1)) {
                Storage.save("PLYDATA", 0);
                WorldMapScreen.progressState = 1;
                SweetBubblesCanvas.requestState(50);
            }
            else if (SweetBubblesCanvas.consumeKey((byte)5, true) || SweetBubblesCanvas.consumeButtonTap(0) || SweetBubblesCanvas.consumeKey((byte)4, true) || SweetBubblesCanvas.consumeKey((byte)15, true)) {
                Storage.save("PLYDATA", 0);
                SweetBubblesCanvas.requestState(101);
            }
        }
    }
    
    /**
     * Draws a panel centred at y 80 + n with title string 80 and HUD arguments 23 and 25.
     */
    public static void drawHelp(final ClipPainter clipPainter, final int n) {
        final int n2 = 80 + n;
        final int n3 = n2 - (SpriteManager.images[84].getHeight() >> 1) + (SpriteManager.images[82].getHeight() >> 1);
        drawBackground(clipPainter, SpriteManager.images[70], 0, 0);
        clipPainter.drawImage(SpriteManager.images[84], 64, n2, 3);
        clipPainter.drawImage(SpriteManager.images[82], 64, n3, 3);
        BitmapFont.drawText(clipPainter, 0, Localization.strings[80], 64, n3 - (SpriteManager.images[82].getHeight() >> 1) + (SpriteManager.images[82].getHeight() >> 2) + (SpriteManager.images[82].getHeight() >> 3), 3, -1);
        clipPainter.drawImage(SpriteManager.images[83], 64, n2, 3);
        SweetBubblesCanvas.drawHud(clipPainter, 23, -1, 25);
    }
    
    /**
     * Any confirm or back key, tap or pointer start clears ModeMenu's mode and goes to state 50.
     */
    public static void handleQuitInput() {
        if (SweetBubblesCanvas.consumeKey((byte)5, true) || SweetBubblesCanvas.consumeButtonTap(0) || SweetBubblesCanvas.consumeKey((byte)6, true) || SweetBubblesCanvas.consumeButtonTap(1) || SweetBubblesCanvas.consumeKey((byte)15, true) || SweetBubblesCanvas.consumeKey((byte)4, true) || SweetBubblesCanvas.hasNoPointerStart()) {
            ModeMenu.selectedMode = 0;
            SweetBubblesCanvas.requestState(50);
        }
    }
    
    /**
     * Draws the ModeMenu backdrop, image 81 a third of the way into the spare height, and a
     * blinking prompt below. With an image height of 90 and line height 12 the spare height is 58,
     * so the image centre sits at 45 + 19 = 64.
     */
    public static void drawQueue(final ClipPainter clipPainter) {
        clipPainter.setClip(0, 0, 128, 160);
        clipPainter.setArgb(-1);
        ModeMenu.draw(clipPainter, 0, false);
        final int n = 160 - (SpriteManager.images[81].getHeight() + BitmapFont.getLineHeight(1));
        clipPainter.setArgb(-1);
        clipPainter.drawImage(SpriteManager.images[81], 64, (SpriteManager.images[81].getHeight() >> 1) + (n / 3), 3);
        if (SweetBubblesCanvas.isBlinking(100)) {
            BitmapFont.drawText(clipPainter, 0, Localization.strings[43], 64, SpriteManager.images[81].getHeight() + ((n / 3 << 1) + (BitmapFont.getLineHeight(1) >> 1)), 3, -1);
        }
    }
    
    /**
     * Linear search: 6 gives 2, and a value not listed, such as 5, gives -1.
     */
    private static int indexOfSpeed(final int n) {
        for (int i = 0; i < GameScreen.speeds.length; ++i) {
            if (n == GameScreen.speeds[i]) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * True when n is listed in speeds and its entry is still locked, or when cheatEnabled is set.
     * The -1 check comes first, so an unlisted n never indexes unlocked.
     */
    public static boolean removeColorCount(final int n) {
        return indexOfSpeed(n) != -1 && (!GameScreen.unlocked[indexOfSpeed(n)] || BubbleGame.cheatEnabled);
    }
    
    /**
     * Opens the popup for the speeds entry matching n: value 4 is index 1, giving strings 87 and
     * 92 and picture "/pw_up2.png". Callers need a listed n, as removeColorCount checks. If the
     * picture fails to load no popup opens and state 103 is requested. It also restarts the timer
     * that useConsumable reads.
     */
    public static void startPopAll(final int n) {
        try {
            final int min = Math.min(127, 139);
            SweetBubblesCanvas.layer.show(Localization.strings[86 + indexOfSpeed(n)], 1, Localization.strings[91 + indexOfSpeed(n)], 1, Image.load("/pw_up" + (indexOfSpeed(n) + 1) + ".png"), new Image[] { SpriteManager.images[17], null, null }, 64, 80, min, 140, -1435028440, 301980823, 1728053247);
            GameScreen.loadTimer = 0L;
            GameScreen.loadDone = false;
        }
        catch (IOException ex) {
            SweetBubblesCanvas.requestState(103);
        }
    }
    
    /**
     * Opens the first hint popup and marks it shown in hintShown[0].
     */
    public static void showHintOne() {
        SweetBubblesCanvas.layer.show(Localization.strings[34], 1, Localization.strings[96], 1, new Image[] { SpriteManager.images[17], null, null }, 64, 80, 130, 140, -1435028440, 301980823, 1728053247);
        GameScreen.hintShown[0] = true;
    }
    
    /**
     * Opens the second hint popup and marks it shown in hintShown[1].
     */
    public static void showHintTwo() {
        SweetBubblesCanvas.layer.show(Localization.strings[35], 1, Localization.strings[97], 1, new Image[] { SpriteManager.images[17], null, null }, 64, 80, 130, 140, -1435028440, 301980823, 1728053247);
        GameScreen.hintShown[1] = true;
    }
    
    /**
     * Runs while the unlock popup from startPopAll is open; speed must be a value listed in
     * speeds. Once the layer is back to state 0, play mode 0 records the unlock and saves SYSDATA,
     * then state 103 is requested.
     */
    public static void useConsumable(final int speed) {
        if (SweetBubblesCanvas.layer.getState() == 0) {
            if (BubbleGame.playMode == 0) {
                GameScreen.unlocked[indexOfSpeed(speed)] = true;
                Storage.save("SYSDATA", 0);
            }
            SweetBubblesCanvas.requestState(103);
        }
        else {
            if (SweetBubblesCanvas.layer.isHovered(0) || SweetBubblesCanvas.consumeKey((byte)5, true) || SweetBubblesCanvas.consumeButtonTap(0) || SweetBubblesCanvas.consumeKey((byte)4, true) || SweetBubblesCanvas.consumeKey((byte)15, true)) {
                // Confirming closes the bubble only while the layer reports state 2.
                if (SweetBubblesCanvas.layer.getState() == 2) {
                    SpeechBubble.dispose();
                }
            }
            SweetBubblesCanvas.layer.update(SweetBubblesCanvas.frameDelta, SweetBubblesCanvas.consumeKey((byte)12, false) || SweetBubblesCanvas.consumeKey((byte)0, false), SweetBubblesCanvas.consumeKey((byte)18, false) || SweetBubblesCanvas.consumeKey((byte)1, false), SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0], SweetBubblesCanvas.pointerState[0] == 1, SweetBubblesCanvas.pointerState[0] == 2, SweetBubblesCanvas.pointerState[0] == 0);
            if (BubbleGame.playMode == 0) {
                // After more than 1000 of accumulated frame time a second message opens once;
                // loadDone keeps it from repeating. The return skips one frame's addition, which
                // has no effect once loadDone is set.
                if (GameScreen.loadTimer > 1000L && !GameScreen.loadDone) {
                    GameScreen.loadDone = true;
                    SweetBubblesCanvas.sceneLayer.show(Localization.strings[98], 1, 120, -1435028440, 1728053247);
                    return;
                }
                GameScreen.loadTimer += SweetBubblesCanvas.frameDelta;
            }
        }
    }
    
    public static void drawBubbles(final ClipPainter clipPainter) {
        SweetBubblesCanvas.layer.draw(clipPainter);
    }
    
    public static void resetBackBuffer() {
        BubbleGame.backBuffer = null;
    }
    
    /**
     * Width is rounded up past n to whole tiles: n 128 with 30-pixel tiles gives 150, and n 120
     * also gives 150. The height uses the 160-pixel screen height.
     */
    public static Image makeTiledImage(final int n, final int n2, final Image image) {
        return new Image((n / image.getWidth() + 1) * image.getWidth(), (160 / image.getHeight() + 1) * image.getHeight());
    }
    
    public static void tileImage(final Image image, final Image image2, final int n, final int n2) {
        final int width = image2.getWidth();
        final int n3 = n % width;
        // Tiles are placed every image2 width on both axes, starting one tile before the offset
        // remainder so edges stay covered: offset 45 with width 32 starts columns at -19, 13, 45.
        for (int i = n2 % width - width; i < image.getHeight() + width; i += width) {
            for (int j = n3 - width; j < image.getWidth() + width; j += width) {
                image.getPainter().drawImage(image2, j, i, 0);
            }
        }
    }
    
    // fills the whole screen with the image, shifted by the given offsets
    private static void drawBackground(final ClipPainter clipPainter, final Image image, final int n, final int n2) {
        clipPainter.setClip(0, 0, 128, 160);
        final int width = image.getWidth();
        final int n3 = n % width;
        // Same tiling as tileImage, over the 128x160 screen, with the image width as the step on
        // both axes.
        for (int i = n2 % width - width; i < width + 160; i += width) {
            for (int j = n3 - width; j < width + 128; j += width) {
                clipPainter.drawImage(image, j, i, 0);
            }
        }
    }
    
    /**
     * During a time warning each call flips the sign of both shake offsets, so the view jitters
     * back and forth. The size is a random draw divided by 100 when that is positive, else 1; the
     * draw tested and the draw used are separate calls. Without a warning both offsets return to
     * 0.
     */
    public static void updateShake() {
        if (BubbleGame.timeWarning) {
            int shakeX;
            if (GameScreen.shakeX > 0) {
                shakeX = -((SweetBubblesCanvas.randomBelow(150) / 100 > 0) ? (SweetBubblesCanvas.randomBelow(150) / 100) : 1);
            }
            else {
                shakeX = ((SweetBubblesCanvas.randomBelow(150) / 100 > 0) ? (SweetBubblesCanvas.randomBelow(150) / 100) : 1);
            }
            GameScreen.shakeX = shakeX;
            if (GameScreen.shakeY > 0) {
                GameScreen.shakeY = -((SweetBubblesCanvas.randomBelow(100) / 100 > 0) ? (SweetBubblesCanvas.randomBelow(100) / 100) : 1);
            }
            else {
                GameScreen.shakeY = ((SweetBubblesCanvas.randomBelow(100) / 100 > 0) ? (SweetBubblesCanvas.randomBelow(100) / 100) : 1);
            }
        }
        else {
            GameScreen.shakeX = 0;
            GameScreen.shakeY = 0;
        }
    }
    
    static {
        buttonCosts = new int[] { 40, 60, 30 };
        // -1 makes the first countBalls pass show the panel text for the initial focus.
        GameScreen.lastFocusIndex = -1;
        GameScreen.popOffsets = new int[3];
        GameScreen.popStates = new int[3];
        slotOffsets = new int[5];
        slotStates = new int[5];
        powerTimers = new PowerTimer[3];
        // Row 3 must stay the vibration row; updateSpecial skips it by index and addresses it as
        // row 3.
        keyCodes = new byte[][] { { 20 }, { 41 }, { 11, 10 }, { 16, 15 }, { 21 } };
        menuKeys = new byte[][] { { 7 }, { 8 } };
        GameScreen.swingDirection = true;
        GameScreen.swingTimer = 0;
        GameScreen.swingOffset = 0;
        unusedCounter = 0;
        GameScreen.wobbleOffset = 0;
        GameScreen.wobbling = false;
        GameScreen.hintShown = new boolean[] { false, false };
        GameScreen.unlocked = new boolean[] { false, false, false, false, false };
        // Order matters: a value's position selects its unlocked flag, its popup strings and its
        // picture number.
        GameScreen.speeds = new byte[] { 2, 4, 6, 8, 10 };
        GameScreen.shakeX = 0;
        GameScreen.shakeY = 0;
    }
}
