/*
 * Runs several menu-style screens from shared static state: a shop where coins buy stock for three
 * slots, the main, title and help menus built on MenuList, the score tally after a level or timed
 * mode, power-up info dialogs and tiled backdrops. Each screen pairs an update method with a draw
 * method. The update method is called each tick, reads keys and pointer, and picks the next state.
 * The draw method reads the same static fields. Screen changes often wait until a hud, board or
 * menu has finished closing. Purchases, records, unlocks and settings are written out at once with
 * GameStorage.syncStore.
 */
package com.renrolia.SweetBubbles;

import java.io.IOException;

import unnamed.ButtonFeedback;
import unnamed.GameImage;
import unnamed.GfxContext;
import unnamed.LevelProgress;

public final class BubbleLevelScreen extends LevelScreen2 {

    public static int extraState;
    /**
     * Target state for the shop. -1 means nothing is pending. Once set, the hud is hidden, and
     * updateLevelSelect switches to this state when the hud's visibility reaches 0.
     */
    public static int nextState;
    /**
     * Horizontal shift of the shop panel during its slide-in. Every shop element is drawn at 180
     * minus this value, and input is ignored until it reaches 0.
     */
    public static float slideOffset;
    /**
     * Slot pressed by the pointer, or -1.
     */
    public static int confirmedSlot;

    static int idleTicks;
    static int gridCenterY;
    static int panelX;
    static int hintTimer;
    static int hintCount;
    static int textY;
    static int textX1;
    /**
     * Current shop entry. 0 to 2 are the buyable slots, and the last index (slotCount - 1) is the
     * Back button.
     */
    static int selectedSlot;
    /**
     * Starts at -1 so that the first update always differs from selectedSlot and the hud message
     * for the initial entry is set.
     */
    static int prevSelectedSlot = -1;
    /**
     * Number of shop entries including Back. When screenIndex is 2 there is no Back button, so
     * keyboard cycling uses all slotCount entries instead of slotCount - 1.
     */
    static int slotCount;

    /**
     * Score shown so far by the tally. It climbs from 0 to progress in steps of tallyRate.
     */
    static int tallyProgress;
    /**
     * Coins earned so far during the tally, one per 1000 points counted. Screens show coins +
     * bonusCounter until finishTally moves the real amount into coins.
     */
    static int bonusCounter;
    private static int tallyStep;
    private static boolean tallyDone;
    /**
     * Points added per tally tick. beginTally keeps it between 4 and 64.
     */
    private static int tallyRate;

    // Mini animations
    private static int activeMiniGame;
    /**
     * Slot 0 holds the idle animation and slot 1 the danger animation. Slot 2 is not filled by
     * initMiniGames.
     */
    private static FrameAnimation[] miniGames = new FrameAnimation[3];

    // Main menu entries
    private static final byte[][] iconFrames;

    static {
        byte[][] fArr = {
                {20}, {41}, {11, 10}, {16, 15}, {21}
        };
        iconFrames = fArr;
    }

    // Two-entry menu entries
    private static final byte[][] introFrames;

    static {
        byte[][] fArr2 = {
                {7}, {8}
        };
        introFrames = fArr2;
    }

    // Screen management
    private static int pendingScreen;
    private static boolean bobbingUp = true;
    private static int bobTimer = 0;
    private static int bobOffset = 0;
    private static int idleCounter = 0;
    private static int jumpOffset = 0;
    private static boolean jumpActive = false;

    static boolean[] shownHints;

    static {
        boolean[] zArr = {
                false, false
        };
        shownHints = zArr;
    }

    /**
     * Parallel to powerUpIds. A true entry means that power-up's info dialog has been confirmed in
     * game mode 0.
     */
    static boolean[] powerUpBought = {false, false, false, false, false,};

    // Power-up IDs
    private static byte[] powerUpIds = {2, 4, 6, 8, 10};

    /**
     * Milliseconds the power-up dialog has been open. It is reset by loadPowerUpImage and drives
     * the one-time message in updateTallyDialog.
     */
    private static long elapsedMillis;
    private static boolean timeoutShown;
    /**
     * Screen shake offsets
     */
    public static int shakeX = 0;
    public static int shakeY = 0;

    /**
     * Coin price of each shop slot. The same index selects barCounts, the icons at images 55 and
     * 58 plus slot, and the cost label.
     */
    private static final int[] slotCosts = {40, 60, 30};
    /**
     * Per-slot scale boost while a bought icon pops
     */
    public static int[] slotFlash = new int[3];
    /**
     * Flash states: 0=idle, 1=start, 2=shrinking
     */
    public static int[] slotFlashState = new int[3];
    /**
     * Per-power-up flash (5 power-ups)
     */
    public static int[] powerUpFlash = new int[5];
    /**
     * Phase for each power-up flash, using the same 0, 1 and 2 states as slotFlashState.
     */
    public static int[] powerUpState = new int[5];

    /**
     * One tick of the shop. Returns early while the panel is still sliding in, then eases the
     * displayed coin count and advances the purchase pops. It then either handles input or, once a
     * transition is pending and the hud has hidden, changes state. Touch needs two taps on a slot:
     * the first press only selects it, and a press on an already selected affordable slot arms
     * confirmedSlot. Releasing on the armed slot buys one item.
     */
    public static void updateLevelSelect() {
        int i;
        int centerX;

        // Handle the slide-in transition
        if (slideOffset > 0) {
            float speed = slideOffset / 8.0F;
            slideOffset = (float) (slideOffset - (speed * 4.0F + 0.001));
            return;
        }
        slideOffset = 0.0F;

        // coinsCopy moves one coin per tick toward coins, so a purchase of 40 visibly counts down
        // over 40 ticks.
        if (coinsCopy > coins) {
            coinsCopy--;
        } else if (coinsCopy < coins) {
            coinsCopy++;
        }

        updateSlotFlash();

        // Input is handled while the hud is still visible or no state is pending. Otherwise the
        // hide animation has finished and the pending state is entered.
        if (GameCanvas.hud.getVisibility() != 0 || nextState == -1) {
            // Key 5 or soft key 0 leaves for state 101, and key 6 or soft key 1 leaves for state
            // 50 with resultType 1. The key checks only count while no state is pending, but the
            // soft key checks always count.
            if ((nextState != -1 || !GameCanvas.isKey((byte) 5, true)) && !GameCanvas.isSoftKey(0)) {
                if ((nextState != -1 || !GameCanvas.isKey((byte) 6, true)) && !GameCanvas.isSoftKey(1)) {
                    // Keyboard: next slot
                    if (GameCanvas.isKey((byte) 3, true) || GameCanvas.isKey((byte) 16, true)) {
                        // When a Back entry exists it is left out of the ring. With slotCount 4,
                        // total is 3, so the selection cycles 0, 1, 2, 0.
                        int total = GameCanvas.screenIndex != 2 ? slotCount - 1 : slotCount;
                        selectedSlot = (selectedSlot + 1) % total;
                    }

                    // Keyboard: previous slot
                    if (GameCanvas.isKey((byte) 2, true) || GameCanvas.isKey((byte) 14, true)) {
                        // Wraps from 0 to the last buyable slot, which is slotCount - 2 when Back
                        // exists, or to the last entry when it does not.
                        selectedSlot = selectedSlot == 0 ? GameCanvas.screenIndex != 2 ? slotCount - 2 : slotCount - 1 : selectedSlot - 1;
                    }

                    // Keyboard: jump to Back
                    if (GameCanvas.isKey((byte) 0, true) || GameCanvas.isKey((byte) 12, true)) {
                        // Up and down both toggle between Back and slot 0. From any slot they jump
                        // to Back, and from Back they return to slot 0.
                        if (GameCanvas.screenIndex != 2) {
                            selectedSlot = selectedSlot < slotCount - 1 ? slotCount - 1 : 0;
                        }
                    }
                    if (GameCanvas.isKey((byte) 1, true) || GameCanvas.isKey((byte) 18, true)) {
                        if (GameCanvas.screenIndex != 2) {
                            selectedSlot = selectedSlot < slotCount - 1 ? slotCount - 1 : 0;
                        }
                    }

                    boolean tapConfirmed = false;
                    int px = GameCanvas.pointerX[0];
                    int py = GameCanvas.pointerY[0];

                    // Touch: check if tapping Back button
                    if (GameCanvas.screenIndex != 2 && px > 180 - (GameData.images[38].getWidth() >> 1) && px < 180 + (GameData.images[38].getWidth() >> 1) && py > (640 - GameData.images[38].getHeight())) {
                        // Pointer state 1 is a press, 0 is a release and 2 is a drag, matching the
                        // hud.update arguments below. A press arms Back only if Back was already
                        // selected. The release then starts the transition to state 4.
                        if (GameCanvas.pointerStates[0] == 1) { // DOWN
                            if (selectedSlot != 3) {
                                confirmedSlot = -1;
                            } else {
                                confirmedSlot = selectedSlot;
                            }
                            GameCanvas.consumePointer();
                        } else if (GameCanvas.pointerStates[0] == 0 && confirmedSlot == 3) {
                            nextState = 4;
                            GameCanvas.hud.hide();
                        }
                        selectedSlot = 3;
                    } else {
                        // Touch: check if tapping any slot
                        for (i = 0; i < 3; i++) {
                            // The three slots are centred 90 px apart at x 90, 180 and 270, the
                            // same offsets drawLevelSelect uses.
                            centerX = i == 0 ? -90 : i == 1 ? 0 : 90;

                            // The vertical hit band runs from 1.25 cursor heights above
                            // gridCenterY to a quarter height below it.
                            if (px > centerX + 180 - (GameData.images[38].getWidth() >> 1) && px < centerX + 180 + (GameData.images[38].getWidth() >> 1) && py > gridCenterY - (GameData.images[38].getHeight() + (GameData.images[38].getHeight() >> 2)) && py < gridCenterY + (GameData.images[38].getHeight() >> 1) - (GameData.images[38].getHeight() >> 2)) {
                                if (coins >= slotCosts[i]) {
                                    if (GameCanvas.pointerStates[0] == 1) { // DOWN
                                        if (selectedSlot == i && coins >= slotCosts[selectedSlot]) {
                                            confirmedSlot = selectedSlot;
                                        } else {
                                            confirmedSlot = -1;
                                        }
                                        GameCanvas.consumePointer();
                                    } else if (GameCanvas.pointerStates[0] == 0 && confirmedSlot == i) {
                                        tapConfirmed = true;
                                        GameCanvas.consumePointer();
                                    }
                                } else {
                                    confirmedSlot = -1;
                                    GameCanvas.consumePointer();
                                }
                                selectedSlot = i;
                            }
                        }
                    }

                    if (prevSelectedSlot != selectedSlot) {
                        // The description text for the entry is found at index 50 plus the slot.
                        GameCanvas.hud.setMessage(GameText.texts[50 + selectedSlot], 1, 180, panelX, textY, textX1, 0x11FFDC97, 7, 0x66FFFFFF);
                        GameCanvas.hud.setAnimated(true);
                        prevSelectedSlot = selectedSlot;
                    }

                    // The hud receives held up and down keys, not just-pressed ones, plus the
                    // pointer position with press, drag and release flags.
                    GameCanvas.hud.update(

                            GameCanvas.tickDelta,
                            GameCanvas.isKey((byte) 0, false) || GameCanvas.isKey((byte) 12, false), GameCanvas.isKey((byte) 1, false) || GameCanvas.isKey((byte) 18, false), GameCanvas.pointerX[0],

                            GameCanvas.pointerY[0], GameCanvas.pointerStates[0] == 1, GameCanvas.pointerStates[0] == 2, GameCanvas.pointerStates[0] == 0
                    );

                    // Confirm: leave or try purchasing the selected power-up
                    if (tapConfirmed || GameCanvas.isKey((byte) 4, true) || GameCanvas.isKey((byte) 15, true)) {
                        // Check if Back is selected
                        if (selectedSlot == slotCount - 1 && GameCanvas.screenIndex != 2) {
                            nextState = 4;
                            GameCanvas.hud.hide();
                            return;
                        }

                        boolean bought = false;
                        // A buy needs enough coins and fewer than 99 items in that slot, so counts
                        // stop at 99. For example, with 50 coins, buying slot 0 at cost 40 leaves
                        // 10 coins and raises barCounts[0] by one.
                        if (coins >= slotCosts[selectedSlot] && barCounts[selectedSlot] < 99) {
                            coins -= slotCosts[selectedSlot];
                            bought = true;
                        }

                        if (bought) {
                            barCounts[selectedSlot]++;
                            // Both stores are written straight after each purchase.
                            GameStorage.syncStore("PLYDATA", 0);
                            GameStorage.syncStore("SYSDATA", 0);
                            startSlotFlash(selectedSlot);
                        }
                    }
                } else {
                    nextState = 50;
                    LevelProgress.resultType = 1;
                    GameCanvas.hud.hide();
                }
            } else {
                nextState = 101;
                GameCanvas.hud.hide();
            }
        } else {
            GameCanvas.changeState(nextState);
        }
    }

    /**
     * Draws the shop. The background and panel are drawn first, then the coin counter and the hud,
     * then the blinking cursor, the Back button and the three slots. Each slot shows its frame,
     * its icon scaled by the flash, its stock count and its price. Everything on the panel is
     * shifted left by slideOffset. Nothing but the fill is drawn until image 5 is loaded.
     */
    public static void drawLevelSelect(GfxContext g) {
        g.setClip(0, 0, 360, 640);
        g.setColor(0xFFBEE2F0);
        g.fillRect(0, 0, 360, 640);

        if (GameData.images[5] == null) {
            return;
        }

        g.drawImage(GameData.images[5], 180 - (int) slideOffset, 320, 3);

        Prefs.drawText(
                g,
                0,
                GameText.texts[83],
                180,
                640 - GameData.images[5].getHeight() >> 2,
                3,
                -1
        );

        int defX = 320 - (GameData.images[5].getHeight() >> 1);
        String coinText = " " + coinsCopy;
        // The icon and the text are measured together so the pair is centred. The icon is drawn at
        // the left edge of that width and the text starts right after it.
        int coinTextW = Prefs.textWidth(0, coinText) + GameData.images[69].getWidth();
        g.drawImage(GameData.images[69], 180 - (coinTextW >> 1) - (int) slideOffset, defX + (GameData.images[5].getHeight() >> 4), 6);

        Prefs.drawText(g, 0, " " + coinsCopy, 180 - (int) slideOffset - (coinTextW >> 1) + GameData.images[69].getWidth(), defX + (GameData.images[5].getHeight() >> 4), 6, -1);

        int cornerGap = GameData.images[38].getHeight() >> 2;
        int offsetY = 0;
        // Pushes price labels down a quarter line when font 1 has type 0.
        if (Prefs.fontType(1) == 0) {
            offsetY += Prefs.fontHeight(1) >> 2;
        }

        GameCanvas.hud.draw(g);

        // Blinking selection cursor
        if (GameCanvas.blink(50)) {
            // Same rule as the keyboard ring. Selections past the buyable slots put the cursor
            // over the Back button at the bottom.
            int maxIterations = GameCanvas.screenIndex != 2 ? slotCount - 1 : slotCount;
            if (selectedSlot < maxIterations) {
                int offset = (selectedSlot == 0 ? -90 : selectedSlot == 1 ? 0 : 90);
                g.drawImage(GameData.images[38], 180 - (int) slideOffset + offset, defX + (GameData.images[5].getHeight() >> 2), 3);
            } else {
                g.drawImage(GameData.images[38], 180 - (int) slideOffset, 640 - GameData.images[38].getHeight() + (GameData.images[38].getHeight() >> 1) - cornerGap, 3);
            }
        }

        if (GameCanvas.screenIndex != 2) {
            g.drawImage(GameData.images[26], 180 - (int) slideOffset, 640 - GameData.images[38].getHeight() + (GameData.images[38].getHeight() >> 1) - cornerGap, 3);
        }

        for (int slot = 0; slot < 3; slot++) {
            g.setClip(0, 0, 360, 640);
            int offset = (slot == 0 ? -90 : slot == 1 ? 0 : 90);

            // A slot that is still popping from a purchase is not dimmed, even if the purchase
            // left too few coins for another.
            boolean dimmed = coins < slotCosts[slot] && slotFlashState[slot] == 0;
            g.drawImage(dimmed ? GameData.images[49] : GameData.images[48], 180 - (int) slideOffset + offset, defX + (GameData.images[5].getHeight() >> 2), 3);

            // Scale is fixed point with 256 meaning 1.0. The first tick of a pop gives 416, about
            // 1.6 times size. The scale is reset to 256 before anything else is drawn.
            int scale = 256 + slotFlash[slot];
            g.setScale(scale, scale);
            g.drawImage(coins >= slotCosts[slot] ? GameData.images[slot + 55] : GameData.images[slot + 58], 180 - (int) slideOffset + offset, defX + (GameData.images[5].getHeight() >> 2), 3);
            g.setScale(256, 256);

            g.setClip(0, 0, 360, 640);
            Prefs.drawText(
                    g, 1, "X " + barCounts[slot], 180 - (int) slideOffset + offset, defX + (GameData.images[5].getHeight() >> 2) + (GameData.images[5].getHeight() >> 4), 17, -1
            );
            g.drawImage(GameData.images[69], 180 - (int) slideOffset + offset, defX + (GameData.images[5].getHeight() >> 1) - GameData.images[69].getHeight() + offsetY, 10);

            Prefs.drawText(g, 1, "" + slotCosts[slot], 180 - (int) slideOffset + offset, defX + (GameData.images[5].getHeight() >> 1) - GameData.images[69].getHeight() + (GameData.images[69].getHeight() >> 3) + offsetY, 6, -1);
        }

        g.setClip(0, 0, 360, 640);
        GameCanvas.drawSoftKeys(g, 20, -1, 18);
    }

    /**
     * Only arms the pop. updateSlotFlash gives it its starting size on the next tick.
     */
    public static void startSlotFlash(int slotIndex) {
        slotFlash[slotIndex] = 0;
        slotFlashState[slotIndex] = 1;
    }

    /**
     * State 1 jumps to a boost of 160. State 2 then subtracts 24 each tick: 136, 112, 88, 64, 40,
     * 16, then -8, which is clamped to 0 and returns the slot to idle after seven shrinking ticks.
     */
    public static void updateSlotFlash() {
        for (int i = 0; i < 3; i++) {
            switch (slotFlashState[i]) {
                case 1:
                    slotFlash[i] = 160;
                    slotFlashState[i] = 2;
                    break;
                case 2:
                    if (slotFlash[i] > 0) {
                        slotFlash[i] -= 24;
                        if (slotFlash[i] <= 0) {
                            slotFlash[i] = 0;
                            slotFlashState[i] = 0;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Arms the pop on entry 0 of the power-up arrays. updatePowerUpFlash then applies the same
     * 160-minus-24 decay that updateSlotFlash uses.
     */
    public static void startPowerUpFlash(int slotIndex) {
        powerUpFlash[0] = 0;
        powerUpState[0] = 1;
    }

    public static void updatePowerUpFlash() {
        for (int i = 0; i < 5; i++) {
            switch (powerUpState[i]) {
                case 1:
                    powerUpFlash[i] = 160;
                    powerUpState[i] = 2;
                    break;
                case 2:
                    if (powerUpFlash[i] > 0) {
                        powerUpFlash[i] -= 24;
                        if (powerUpFlash[i] <= 0) {
                            powerUpFlash[i] = 0;
                            powerUpState[i] = 0;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Prepares the animated count of progress. A progress of 0 ends the tally at once with no
     * coins. fast adds a flat 10 coins immediately. The rate is progress / 64, clamped to 1 to 16,
     * then multiplied by 4. For example, progress 500 gives 7, so 28 points per tick and about 18
     * ticks. Progress 5000 gives 78, clamped to 16, so 64 per tick.
     */
    public static void beginTally(boolean fast) {
        if (progress == 0) {
            tallyProgress = 0;
            tallyDone = true;
            return;
        }

        if (fast) {
            coins += 10;
        }

        bonusCounter = tallyProgress = tallyStep = 0;
        tallyDone = false;

        tallyRate = progress / 64;
        if (tallyRate <= 0) {
            tallyRate = 1;
        } else if (tallyRate > 16) {
            tallyRate = 16;
        }
        tallyRate <<= 2;
    }

    /**
     * Advances the count by one step. Every time the step accumulator passes 1000 it restarts from
     * 0, discarding any overshoot, and one bonus coin is added. On reaching the target, the bonus
     * is raised to the whole thousands of the target before finishTally settles it. For example,
     * 2500 at 64 per tick gives 2 coins after 40 ticks.
     */
    private static void stepTally(int maxProgress) {
        if (!tallyDone && tallyProgress < maxProgress) {
            tallyProgress += tallyRate;
            tallyStep += tallyRate;

            if (tallyStep >= 1000) {
                tallyStep = 0;
                bonusCounter++;
            }

            if (tallyProgress >= maxProgress) {
                if (bonusCounter < maxProgress / 1000) {
                    bonusCounter = maxProgress / 1000;
                }
                finishTally(maxProgress);
            }
        }
    }

    /**
     * Guarded by tallyDone, so coins are credited only once, whether the tally ends naturally or
     * is skipped. It sets the shown score exactly to the target, moves maxProgress / 1000 coins
     * into coins, and clears the on-screen bonus so coins + bonusCounter stays the same total.
     */
    private static void finishTally(int maxProgress) {
        if (!tallyDone) {
            tallyProgress = maxProgress;
            coins += maxProgress / 1000;
            bonusCounter = 0;
            tallyDone = true;
            GameStorage.syncStore("SYSDATA", 0);
        }
    }

    /**
     * Must run before updateMiniGame or drawMiniGame in any mode other than 1, because those use
     * the animation slots. Each frame is a slice of a sprite strip: image 92 holds two frames of
     * 400 ms each, and image 93 holds three frames of 120, 120 and 100 ms.
     */
    public static void initMiniGames() {
        if (LevelScreen2.gameMode != 1) {
            activeMiniGame = 0;

            miniGames[0] = new FrameAnimation(
                    new int[]{GameData.images[92].getWidth() / 2},
                    new int[]{GameData.images[92].getHeight()},
                    new long[][]{new long[]{400, 400,}}
            );

            miniGames[1] = new FrameAnimation(
                    new int[]{GameData.images[93].getWidth() / 3},
                    new int[]{GameData.images[93].getHeight()},
                    new long[][]{new long[]{120, 120, 100,}}
            );
        }
    }

    /**
     * Switches to the danger animation as soon as danger is set. It switches back only when danger
     * has cleared and the danger animation has finished a full cycle. Each switch restarts the new
     * animation from its first frame. Only the active animation advances.
     */
    public static void updateMiniGame(long deltaMs) {
        if (LevelScreen2.gameMode != 1) {
            // State transitions
            switch (activeMiniGame) {
                case 0:
                    if (danger) {
                        activeMiniGame = 1;
                        miniGames[1].reset();
                    }
                    break;

                case 1:
                    if (!danger && miniGames[1].isCycleDone()) {
                        activeMiniGame = 0;
                        miniGames[0].reset();
                    }
                    break;
            }

            // Update active animation
            miniGames[activeMiniGame].update(deltaMs);
        }
    }

    public static void drawMiniGame(GfxContext g, int x, int y) {
        if (LevelScreen2.gameMode != 1) {
            switch (activeMiniGame) {
                case 0:
                    miniGames[0].draw(g, GameData.images[92], x, y, 0x21);
                    break;
                case 1:
                    miniGames[1].draw(g, GameData.images[93], x, y, 0x21);
                    break;
            }
        }
    }

    /**
     * Builds the main menu. Without vibration support there are four entries, with the audio
     * toggle at index 2 and the last entry at index 3. With support, the vibration toggle is
     * inserted at index 3 and the last entry moves to index 4. idx - 2 is therefore the vibration
     * entry. A banner that was active is parked in bannerShown so updateScreenSlide can restore it
     * on the way back.
     */
    public static void showMainMenu() {
        if (AudioManager.enabled) {
            AudioManager.disable();
        }

        // The vibration entry is only listed when vibration is supported
        byte[][] menuFrames = new byte[3 + 1 + (GameCanvas.vibrationSupported ? 1 : 0)][];
        int idx = 0;
        menuFrames[idx++] = iconFrames[0];
        menuFrames[idx++] = iconFrames[1];
        menuFrames[idx++] = iconFrames[2];
        if (GameCanvas.vibrationSupported) menuFrames[idx++] = iconFrames[3];
        menuFrames[idx++] = iconFrames[4];

        MenuList.setup(
                GameText.texts,
                menuFrames,
                (byte) 26,
                (short) 180,
                (short) 320,
                0,
                idx,
                3, 0, 0, RankingMenu.cellSize
        );

        MenuList.setOption(2, AudioManager.enabled ? 1 : 0);

        if (GameCanvas.vibrationSupported) {
            MenuList.setOption(idx - 2, GameCanvas.vibrationEnabled ? 1 : 0);
        }

        MenuList.active = true;

        if (bannerActive) {
            bannerActive = false;
            bannerShown = true;
        }

        prepareMenu();
    }

    /**
     * Each tick of the main menu. Choices are accepted only once the menu has slid fully up to
     * -640. The slide covers 640 px in 500 ms, scaled by frameDelta, so 50 ms moves it 64 px.
     * Toggling entry 2 stores the audio setting, and toggling entry 3 stores vibration and gives a
     * 150 ms buzz when it is turned on.
     */
    public static void updateScreenSlide() {

        MenuList.update();

        if (!MenuList.isClosing()) {
            if (MenuList.backPressed() && menuOffsetY <= -640) {
                pendingScreen = 104;
                MenuList.close();
            } else if (MenuList.selectPressed() && menuOffsetY <= -640) {
                if (MenuList.selectedIndex == 0) {
                    pendingScreen = 104;
                    MenuList.close();
                } else if (MenuList.selectedIndex == 1) {
                    pendingScreen = 106;
                    MenuList.close();
                } else if (MenuList.selectedIndex == 2) {
                    MenuList.toggleSelected();
                } else if (GameCanvas.vibrationSupported && MenuList.selectedIndex == 3) {
                    MenuList.toggleSelected();
                } else if (MenuList.selectedIndex == MenuList.itemCount - 1) {
                    pendingScreen = 107;
                    MenuList.close();
                }
            } else if (MenuList.optionChanged()) {
                if (MenuList.changedIndex() == 2) {
                    AudioManager.enabled = MenuList.changedValue() != 0;
                    GameStorage.syncStore("SYSDATA", 0);
                }
                if (GameCanvas.vibrationSupported && MenuList.changedIndex() == 3) {
                    GameCanvas.vibrationEnabled = MenuList.optionValues[3] != 0;
                    if (GameCanvas.vibrationEnabled) GameCanvas.vibrate2(150);
                    GameStorage.syncStore("SYSDATA", 0);
                }
            }

            if (menuOffsetY > -640) {
                menuOffsetY = (int) (menuOffsetY - 640L * GameCanvas.frameDelta / 500L);

                if (menuOffsetY < -640) {
                    menuOffsetY = -640;
                }
            }
        } else {
            if (pendingScreen == 104 && menuOffsetY < topOffset) {
                menuOffsetY = (int) (menuOffsetY + 640L * GameCanvas.frameDelta / 500L);
            }

            if (menuOffsetY >= topOffset) {
                menuOffsetY = topOffset;
            }

            if (MenuList.isClosed()) {
                if (bannerShown && pendingScreen == 104) {
                    bannerActive = true;
                    bannerShown = false;
                }

                if (menuOffsetY == topOffset || pendingScreen != 104) {
                    GameCanvas.changeStateImmediate(pendingScreen);
                }
            }
        }
    }

    public static void drawScreenFrame(GfxContext g) {
        // States 106 and 107 use the tiled image 70 as background. The other states use the menu
        // background.
        if (GameCanvas.gameState > 105 && GameCanvas.gameState < 108) {
            drawScrollingTiles(
                    g,
                    GameData.images[70],
                    0, 0
            );
        } else {
            drawMenuBackground(g, 11);
        }

        MenuList.draw(g);

        // With a pointer the left soft key is hidden, because the menu itself is tapped.
        if (GameCanvas.hasPointer) {
            GameCanvas.drawSoftKeys(g, -1, -1, 18);
        } else {
            int slot = 17;
            GameCanvas.drawSoftKeys(g, slot, -1, 18);
        }
    }

    /**
     * Two-entry menu with title text 54. The layout is set after setup.
     */
    public static void showTitleScreen() {
        MenuList.setup(

                GameText.texts,
                introFrames,
                (byte) 54,
                (short) 180,
                (short) 320,
                1,
                introFrames.length,
                3, 0, 0, RankingMenu.cellSize
        );

        MenuList.setLayout(1);
    }

    /**
     * Entry 0 leads to 101, and Back or entry 1 leads to 105. Only state 101 uses changeState.
     * State 105 is entered with changeStateImmediate.
     */
    public static void updateStartScreen() {
        MenuList.update();

        if (!MenuList.isClosing()) {
            if (MenuList.backPressed()) {
                pendingScreen = 105;
                MenuList.close();
                return;
            }
            if (MenuList.selectPressed()) {
                if (MenuList.selectedIndex == 0) {
                    pendingScreen = 101;
                    MenuList.close();
                    return;
                }
                if (MenuList.selectedIndex == 1) {
                    pendingScreen = 105;
                    MenuList.close();
                    return;
                }
            }
        } else if (MenuList.isClosed()) {
            if (pendingScreen == 101) {
                GameCanvas.changeState(pendingScreen);
                return;
            }
            GameCanvas.changeStateImmediate(pendingScreen);
        }
    }

    /**
     * Same two-entry menu as the title screen, but with title text 21.
     */
    public static void showHelpScreen() {
        MenuList.setup(

                GameText.texts,
                introFrames,
                (byte) 21,
                (short) 180,
                (short) 320,
                1,
                introFrames.length,
                3, 0, 0, RankingMenu.cellSize
        );

        MenuList.setLayout(1);
    }

    /**
     * Entry 0 continues to state 50 with resultType 1 in game mode 0. In other modes it resets the
     * ranking selection and goes to state 6. Back and entry 1 return to 105 immediately, and every
     * other target uses changeState.
     */
    public static void updateHelpScreen() {
        MenuList.update();

        if (!MenuList.isClosing()) {
            if (MenuList.backPressed()) {
                pendingScreen = 105;
                MenuList.close();
                return;
            }
            if (MenuList.selectPressed()) {
                if (MenuList.selectedIndex == 0) {
                    if (gameMode == 0) {
                        LevelProgress.resultType = 1;
                        pendingScreen = 50;
                    } else {
                        RankingMenu.selectedRow = 0;
                        RankingMenu.serverSlot = -1;
                        pendingScreen = 6;
                    }
                    MenuList.close();
                    return;
                }
                if (MenuList.selectedIndex == 1) {
                    pendingScreen = 105;
                    MenuList.close();
                    return;
                }
            }
        } else if (MenuList.isClosed()) {
            if (pendingScreen == 105) {
                GameCanvas.changeStateImmediate(pendingScreen);
                return;
            }
            GameCanvas.changeState(pendingScreen);
        }
    }

    /**
     * The best score is kept as a short and read back unsigned, so values up to 65535 compare
     * correctly. It is replaced only when beaten, but PLYDATA is written either way.
     */
    private static void saveLevelScore() {
        int storedScore = LevelProgress.bestScores[LevelProgress.world][LevelProgress.currentLevel[LevelProgress.world]] & 0xFFFF;
        if (progress > storedScore) {
            LevelProgress.bestScores[LevelProgress.world][LevelProgress.currentLevel[LevelProgress.world]] = (short) progress;
        }
        GameStorage.syncStore("PLYDATA", 0);
    }

    /**
     * Runs only while the result dialog is animating. Until the tally is done, confirm keys or a
     * tap jump it to the end. After that, confirm decides where to go. Clearing the highest
     * unlocked level unlocks the next one and sets resultType 2. If that level is 19, it instead
     * goes to state 109 with resultType 3. Replaying an earlier level gives resultType 1.
     */
    public static void updateGameplay(boolean dialogAnimating) {
        if (dialogAnimating) {
            if (!tallyDone) {
                if (GameCanvas.isKey((byte) 5, true) || GameCanvas.isSoftKey(0) ||
                        GameCanvas.isKey((byte) 4, true) || GameCanvas.isKey((byte) 15, true) ||
                        GameCanvas.isScreenTapped()) {
                    finishTally(progress);
                }

                stepTally(progress);
                return;
            }

            if (GameCanvas.isKey((byte) 5, true) || GameCanvas.isSoftKey(0) ||
                    GameCanvas.isKey((byte) 4, true) || GameCanvas.isKey((byte) 15, true)) {

                if (LevelProgress.currentLevel[LevelProgress.world] == LevelProgress.unlockedLevel[LevelProgress.world]) {
                    if (LevelProgress.currentLevel[LevelProgress.world] == 19) {
                        saveLevelScore();
                        LevelProgress.resultType = 3;
                        GameCanvas.changeState(109);
                    } else {
                        // bestScores is indexed by currentLevel, which this increment does not
                        // touch, so saveLevelScore still records the level just played.
                        LevelProgress.unlockedLevel[LevelProgress.world]++;
                        LevelProgress.resultType = 2;
                        saveLevelScore();
                        GameCanvas.changeState(50);
                    }
                } else {
                    saveLevelScore();
                    LevelProgress.resultType = 1;
                    GameCanvas.changeState(50);
                }
            }
        }
    }

    /**
     * Draws the level result board and advances its two motions once per call, so their speed
     * depends on the draw rate. The side ornaments drift one pixel every six calls and reverse
     * direction whenever bobTimer reaches half the width of image 75. The board hops: it rises 9
     * px per call through 9, 18, 27 and 36, then sinks 2 px per call until it drops below 0, then
     * starts rising again.
     */
    public static void drawScoreBoard(GfxContext g, int centerY) {
        int panelY = (320 + (GameData.images[74].getHeight() >> 2)) + centerY;
        int progressY = panelY - (GameData.images[77].getHeight() >> 1);
        int coinY = (panelY - (GameData.images[77].getHeight() >> 1)) + (GameData.images[73].getHeight() >> 1);
        int progressX = (180 + (GameData.images[74].getWidth() >> 1)) + (GameData.images[75].getWidth() >> 1);
        int coinX = (180 - (GameData.images[74].getWidth() >> 1)) - (GameData.images[75].getWidth() >> 1);
        int particleY = progressY - (GameData.images[75].getHeight() >> 2);

        bobTimer++;
        if (bobbingUp && bobTimer % 6 == 0) bobOffset++;
        if (!bobbingUp && bobTimer % 6 == 0) bobOffset--;
        if (bobTimer == GameData.images[75].getWidth() >> 1) {
            bobTimer = 0;
            bobbingUp = !bobbingUp;
        }

        if (jumpActive) {
            jumpOffset -= Math.max(1, 2);
            if (jumpOffset < 0) jumpActive = false;
        }
        if (!jumpActive) {
            jumpOffset += 9;
            if (jumpOffset > 27) jumpActive = true;
        }
        int boardY = progressY - jumpOffset;

        drawScrollingTiles(g, GameData.images[70], 0, 0);
        g.drawImage(GameData.images[74], 180, boardY, 3);
        g.drawImage(GameData.images[77], 180, panelY, 3);
        g.drawImage(GameData.images[75], progressX + bobOffset, particleY, 3);
        g.drawImage(GameData.images[75], coinX - bobOffset, particleY, 3);
        g.drawImage(GameData.images[76], coinX - bobOffset, progressY, 3);
        g.drawImage(GameData.images[76], progressX + bobOffset, progressY, 3);
        g.drawImage(GameData.images[73], 180, coinY, 3);
        int levelIconY = (coinY + (GameData.images[73].getHeight() >> 1)) + (GameData.images[78].getHeight() >> 4);
        g.drawImage(GameData.images[78], 180, levelIconY, 3);

        int labelY = (coinY - (GameData.images[73].getHeight() >> 1)) + (GameData.images[73].getHeight() >> 2) - (GameData.images[73].getHeight() >> 4);
        Prefs.drawText(
                g,
                0,
                GameText.texts[81],
                180,
                labelY,
                17,
                -1
        );

        String progressStr = " " + tallyProgress;
        int progressW = GameData.images[79].getWidth() + Prefs.textWidth(0, progressStr);
        int progressTextY = panelY + GameData.images[79].getHeight() + GameData.images[79].getOffsetY();
        g.drawImage(GameData.images[79], 180 - (progressW >> 1), progressTextY, 6);

        Prefs.drawText(g, 0, progressStr, 180 - (progressW >> 1) + GameData.images[79].getWidth(), progressTextY, 6, -1);

        // During the tally the coin line includes the bonus earned so far. finishTally keeps the
        // same sum when it moves the bonus into coins.
        String coinText = " " + (coins + bonusCounter);
        int coinW = GameData.images[69].getWidth() + Prefs.textWidth(0, coinText);
        // Puts the coin line halfway between the score line and a point half a font height above
        // the offset-adjusted level icon position.
        int coinTextY = (((levelIconY + GameData.images[78].getOffsetY()) - (Prefs.fontHeight(0) >> 1)) + progressTextY) >> 1;
        g.drawImage(GameData.images[69], 180 - (coinW >> 1), coinTextY, 6);
        Prefs.drawText(g, 0, coinText, 180 - (coinW >> 1) + GameData.images[69].getWidth(), coinTextY, 6, -1);

        // Soft key 17 skips the count while it runs. Key 24 appears once it is finished.
        if (!tallyDone) {
            GameCanvas.drawSoftKeys(g, 17, -1, -1);
        } else {
            GameCanvas.drawSoftKeys(g, 24, -1, -1);
        }
    }

    /**
     * Result screen for the timed modes, state 992 or 993. While the board is closed, it runs the
     * tally, then shows a new-record dialog at most once. Otherwise confirm replays the mode
     * (gameMode 1 for 992, else 2) and key 6 opens the rankings for that mode. While the board is
     * open, its button or confirm sets dialogDismissed. The next tick with the board closed then
     * goes to state 4. The board is updated on every active tick so its animation keeps running.
     */
    public static void updateResultScreen(boolean active) {
        if (active) {
            if (GameCanvas.board.getState() == 0) {
                if (dialogDismissed) {
                    dialogDismissed = false;
                    GameCanvas.changeState(4);
                    return;
                }
                if (!tallyDone) {
                    if (GameCanvas.isKey((byte) 6, true) || GameCanvas.isSoftKey(1) ||
                            GameCanvas.isKey((byte) 5, true) || GameCanvas.isSoftKey(0) ||
                            GameCanvas.isKey((byte) 4, true) || GameCanvas.isKey((byte) 15, true) ||
                            GameCanvas.isScreenTapped()) {
                        finishTally(progress);
                    }
                    stepTally(progress);
                } else {
                    // A new record opens its dialog once and is stored
                    if (newRecordFirstMode || newRecordSecondMode) {
                        GameCanvas.board.open(
                                GameText.texts[77],
                                1,
                                GameText.texts[78],
                                1,
                                new GameImage[]{GameData.images[17], null, null},
                                180,
                                320,
                                248,
                                440,
                                0xAA773428,
                                0x11FFDC97,
                                0x66FFFFFF
                        );
                        // Records the new best and clears both flags, so the dialog opens only
                        // once, then writes RNKDATA.
                        if (newRecordFirstMode) {
                            RankingMenu.firstModeRecord = progress;
                        } else if (newRecordSecondMode) {
                            RankingMenu.secondModeRecord = progress;
                        }
                        newRecordFirstMode = false;
                        newRecordSecondMode = false;
                        GameStorage.syncStore("RNKDATA", 0);
                    }
                    if (!GameCanvas.isKey((byte) 5, true) && !GameCanvas.isSoftKey(0) &&
                            !GameCanvas.isKey((byte) 4, true) && !GameCanvas.isKey((byte) 15, true)) {
                        if (GameCanvas.isKey((byte) 6, true) || GameCanvas.isSoftKey(1)) {
                            if (GameCanvas.gameState == 992) {
                                RankingMenu.serverSlot = 1;
                            } else if (GameCanvas.gameState == 993) {
                                RankingMenu.serverSlot = 2;
                            }
                            RankingMenu.selectedRow = 0;
                            GameCanvas.changeState(13);
                        }
                    } else {
                        LevelScreen2.gameMode = GameCanvas.gameState == 992 ? 1 : 2;
                        GameCanvas.changeState(101);
                    }
                }
            } else if (GameCanvas.board.buttonPressed(0) ||
                    GameCanvas.isKey((byte) 5, true) || GameCanvas.isSoftKey(0) ||
                    GameCanvas.isKey((byte) 4, true) || GameCanvas.isKey((byte) 15, true)) {
                ButtonFeedback.play();
                dialogDismissed = true;
            }

            GameCanvas.board.update(
                    GameCanvas.frameDelta,
                    GameCanvas.isKey((byte) 12, false) || GameCanvas.isKey((byte) 0, false),
                    GameCanvas.isKey((byte) 18, false) || GameCanvas.isKey((byte) 1, false),
                    GameCanvas.pointerX[0],
                    GameCanvas.pointerY[0],
                    GameCanvas.pointerStates[0] == 1,
                    GameCanvas.pointerStates[0] == 2,
                    GameCanvas.pointerStates[0] == 0
            );
        }
    }

    /**
     * Draws the timed-mode result: a header in image 13 with text 74 for state 992, or image 14
     * with text 75 otherwise. Below it are the coin line and the score line, all shifted
     * vertically by dialogY.
     */
    public static void drawHelpScreen(GfxContext g, int dialogY) {
        g.setClip(0, 0, 360, 640);

        drawScrollingTiles(g, GameData.images[70], 0, 0);

        int titleY;
        int headerY;
        if (GameCanvas.gameState == 992) {
            // The shift applies to the whole difference, giving (640 - half header height - panel
            // height) / 4, and dialogY is added afterwards.
            titleY = ((640 - (GameData.images[13].getHeight() >> 1)) - GameData.images[77].getHeight() >> 2) + dialogY;
            headerY = GameData.images[13].getHeight();
        } else {
            titleY = ((640 - (GameData.images[14].getHeight() >> 1)) - GameData.images[77].getHeight() >> 2) + dialogY;
            headerY = GameData.images[14].getHeight();
        }
        int progressY = (320 + (headerY >> 2)) + dialogY;


        String headerText;
        if (GameCanvas.gameState == 992) {
            headerText = GameText.texts[74];
            g.drawImage(GameData.images[77], 180, progressY, 3);
            g.drawImage(GameData.images[13], 180, progressY - (GameData.images[77].getHeight() >> 1), 3);
        } else {
            headerText = GameText.texts[75];

            g.drawImage(GameData.images[77], 180, progressY, 3);
            g.drawImage(GameData.images[14], 180, progressY - (GameData.images[77].getHeight() >> 1), 3);
        }
        Prefs.drawText(g, 0, headerText, 180, titleY, 3, -1);

        String coinText = " " + (coins + bonusCounter);
        String progressText = " " + tallyProgress;
        int coinW = GameData.images[69].getWidth() + Prefs.textWidth(0, coinText);
        int progressW = GameData.images[79].getWidth() + Prefs.textWidth(0, progressText);
        int coinY = progressY - (GameData.images[69].getWidth() >> 2);
        g.drawImage(GameData.images[69], 180 - (coinW >> 1), coinY, 6);
        Prefs.drawText(g, 0, coinText, 180 - (coinW >> 1) + GameData.images[69].getWidth(), coinY, 6, -1);

        int progressLabelY = coinY + (GameData.images[79].getHeight() + (GameData.images[69].getWidth() >> 1));
        g.drawImage(GameData.images[79], 180 - (progressW >> 1), progressLabelY, 6);
        Prefs.drawText(g, 0, progressText, 180 - (progressW >> 1) + GameData.images[79].getWidth(), progressLabelY, 6, -1);

        // Soft keys are drawn only while no board dialog covers the screen.
        if (GameCanvas.board.getState() == 0) {
            if (!tallyDone) {
                GameCanvas.drawSoftKeys(g, 17, -1, -1);
                return;
            }
            GameCanvas.drawSoftKeys(g, 23, -1, 18);
        }
    }

    /**
     * Key 6 or soft key 1 goes to state 50 with resultType 1. A confirm key goes to state 101.
     * Both write PLYDATA first. Input is ignored unless bouncing is true.
     */
    public static void updateRetryPrompt(boolean bouncing) {
        if (bouncing) {
            if (GameCanvas.isKey((byte) 6, true) || GameCanvas.isSoftKey(1)) {
                GameStorage.syncStore("PLYDATA", 0);
                LevelProgress.resultType = 1;
                GameCanvas.changeState(50);
            } else if (GameCanvas.isKey((byte) 5, true) || GameCanvas.isSoftKey(0) ||
                    GameCanvas.isKey((byte) 4, true) || GameCanvas.isKey((byte) 15, true)) {
                GameStorage.syncStore("PLYDATA", 0);
                GameCanvas.changeState(101);
            }
        }
    }

    /**
     * The ribbon image 82 is placed so its top edge meets the top of panel 84. The text sits 3/8
     * of the ribbon height below that edge, and overlay 83 is drawn last over the panel.
     */
    public static void drawDialog(GfxContext g, int dialogY) {
        int panelY = 320 + dialogY;
        int textY = (panelY - (GameData.images[84].getHeight() >> 1)) + (GameData.images[82].getHeight() >> 1);
        drawScrollingTiles(g, GameData.images[70], 0, 0);
        g.drawImage(GameData.images[84], 180, panelY, 3);
        g.drawImage(GameData.images[82], 180, textY, 3);
        Prefs.drawText(
                g,
                0,
                GameText.texts[80],
                180,
                (textY - (GameData.images[82].getHeight() >> 1)) + (GameData.images[82].getHeight() >> 2) + (GameData.images[82].getHeight() >> 3),
                3,
                -1
        );
        g.drawImage(GameData.images[83], 180, panelY, 3);
        GameCanvas.drawSoftKeys(g, 23, -1, 25);
    }

    /**
     * Any confirm, back, soft key or tap resets the ranking row and goes to state 50.
     */
    public static void showHintOne() {
        if (GameCanvas.isKey((byte) 5, true) || GameCanvas.isSoftKey(0) ||
                GameCanvas.isKey((byte) 6, true) || GameCanvas.isSoftKey(1) ||
                GameCanvas.isKey((byte) 15, true) || GameCanvas.isKey((byte) 4, true) ||
                GameCanvas.isScreenTapped()) {
            RankingMenu.selectedRow = 0;
            GameCanvas.changeState(50);
        }
    }

    public static void drawScrollingBackdrop(GfxContext g) {
        g.setClip(0, 0, 360, 640);
        g.setColor(0xFFFFFFFF);

        RankingMenu.drawBackground(g, 0, false);

        // scrollY is the height left after the logo and one line of text. A third of it goes above
        // the logo and another third between the logo and the blinking text.
        int scrollY = 640 - (GameData.images[81].getHeight() + Prefs.fontHeight(1));
        g.setColor(-1);

        g.drawImage(GameData.images[81], 180, (GameData.images[81].getHeight() >> 1) + (scrollY / 3), 3);

        if (GameCanvas.blink(100)) {
            Prefs.drawText(
                    g,
                    0,
                    GameText.texts[43],
                    180,
                    (scrollY / 3 << 1) + GameData.images[81].getHeight() + (Prefs.fontHeight(1) >> 1),
                    3,
                    -1
            );
        }
    }

    /**
     * Linear search. Returns the position of the id in powerUpIds, or -1 when the id is not
     * listed.
     */
    private static int indexOfPowerUp(int id) {
        for (int i = 0; i < powerUpIds.length; i++) {
            if (id == powerUpIds[i]) return i;
        }
        return -1;
    }

    /**
     * True for a listed id that has not been bought yet, or for any listed id when skipAllowed is
     * set. Unlisted ids are always false.
     */
    public static boolean isPowerUpAvailable(int id) {
        if (indexOfPowerUp(id) != -1 && (!powerUpBought[indexOfPowerUp(id)] || LevelScreen2.skipAllowed)) {
            return true;
        }
        return false;
    }

    /**
     * Opens the info dialog for a power-up. The index picks title text 86 plus index, body text 91
     * plus index, and the file /pw_up(index + 1).png. For example, id 6 is index 2, giving texts
     * 88 and 93 and /pw_up3.png. The id is expected to come from powerUpIds. If the image cannot
     * be loaded, the dialog is skipped and the game goes straight to state 103.
     */
    public static void loadPowerUpImage(int id) {
        try {
            // Math.min(359, 341) gives a width of 341.
            final int panelWidth = Math.min(359, 341);
            final int panelHeight = 440;

            GameCanvas.board.openWithImage(

                    GameText.texts[86 + indexOfPowerUp(id)],
                    1,
                    GameText.texts[91 + indexOfPowerUp(id)],
                    1,
                    GameImage.load("/pw_up" + (indexOfPowerUp(id) + 1) + ".png"),
                    new GameImage[]{GameData.images[17], null, null},
                    180,
                    320,
                    panelWidth,
                    panelHeight,
                    0xAA773428,
                    0x11FFDC97,
                    0x66FFFFFF
            );

            // Restarts the one-second timer that updateTallyDialog uses for its one-time message.
            elapsedMillis = 0;
            timeoutShown = false;
        } catch (IOException e) {
            GameCanvas.changeState(103);
        }
    }

    public static void showHintTwo() {
        GameCanvas.board.open(

                GameText.texts[34],
                1,
                GameText.texts[96],
                1,
                new GameImage[]{GameData.images[17], null, null},
                180,
                320,
                310,
                440,
                0xAA773428,
                0x11FFDC97,
                0x66FFFFFF
        );

        // Records that this hint has been shown, using the same index-0 flag that the other hint
        // methods share through shownHints.
        shownHints[0] = true;
    }

    public static void showHintThree() {
        GameCanvas.board.open(

                GameText.texts[35],
                1,
                GameText.texts[97],
                1,
                new GameImage[]{GameData.images[17], null, null},
                180,
                320,
                310,
                440,
                0xAA773428,
                0x11FFDC97,
                0x66FFFFFF
        );

        // Records that this hint has been shown, using entry 1 of shownHints.
        shownHints[1] = true;
    }

    /**
     * Drives the power-up dialog opened by loadPowerUpImage. Feedback plays only when the board is
     * in state 2 and a confirm is pressed. In game mode 0, once more than 1000 ms have passed,
     * message 98 is shown once on the soft-key bar. When the board reports closed, game mode 0
     * marks the power-up as bought and writes SYSDATA, and every mode then goes to state 103.
     */
    public static void updateTallyDialog(int id) {
        if (GameCanvas.board.getState() != 0) {
            if ((GameCanvas.board.buttonPressed(0) ||
                    GameCanvas.isKey((byte) 5, true) || GameCanvas.isSoftKey(0) ||
                    GameCanvas.isKey((byte) 4, true) || GameCanvas.isKey((byte) 15, true))
                    && GameCanvas.board.getState() == 2) {
                ButtonFeedback.play();
            }


            GameCanvas.board.update(
                    GameCanvas.frameDelta,
                    GameCanvas.isKey((byte) 12, false) || GameCanvas.isKey((byte) 0, false),
                    GameCanvas.isKey((byte) 18, false) || GameCanvas.isKey((byte) 1, false),
                    GameCanvas.pointerX[0],
                    GameCanvas.pointerY[0],
                    GameCanvas.pointerStates[0] == 1,
                    GameCanvas.pointerStates[0] == 2,
                    GameCanvas.pointerStates[0] == 0
            );

            if (gameMode == 0) {
                if (elapsedMillis <= 1000 || timeoutShown) {
                    elapsedMillis += GameCanvas.frameDelta;
                } else {
                    timeoutShown = true;

                    GameCanvas.softKeyBar.showMessage(

                            GameText.texts[98],
                            1,
                            338,
                            0xAA773428,
                            0x66FFFFFF
                    );
                }
            }
        } else {
            if (gameMode == 0) {
                powerUpBought[indexOfPowerUp(id)] = true;
                GameStorage.syncStore("SYSDATA", 0);
            }
            GameCanvas.changeState(103);
        }
    }

    public static void drawPowerUpMenu(GfxContext g) {
        GameCanvas.board.draw(g);
    }

    public static void clearCachedImages() {
        LevelScreen2.cachedImage = null;
    }

    /**
     * Both counts add one tile so the canvas covers the screen plus up to one extra tile. For
     * example, a 64 px tile gives 6 columns for a width of 360, which is 384 px, and 11 rows for
     * 640, which is 704 px. The row count always uses 640.
     */
    public static GameImage createTileCanvas(int screenW, int screenH, GameImage tile) {
        int colCount = screenW / tile.getWidth() + 1;
        int rowCount = 640 / tile.getHeight() + 1;
        return new GameImage(colCount * tile.getWidth(), rowCount * tile.getHeight());
    }

    /**
     * Tiles the image into target starting one tile before the offset and ending one tile past the
     * edge, so partial tiles fill both borders for any start position. The tile width is used as
     * the step on both axes.
     */
    public static void drawTiledBackground(GameImage target, GameImage image, int startX, int startY) {
        int tileW = image.getWidth();
        int offsetX = startX % tileW;
        int offsetY = startY % tileW;

        for (int y = offsetY - tileW; y < target.getHeight() + tileW; y += tileW) {
            for (int x = offsetX - tileW; x < target.getWidth() + tileW; x += tileW) {
                target.getGraphics().drawImage(image, x, y, 0);
            }
        }
    }

    /**
     * Same tiling as drawTiledBackground, but drawn straight to the 360 by 640 screen.
     */
    private static void drawScrollingTiles(GfxContext g, GameImage image, int startX, int startY) {
        g.setClip(0, 0, 360, 640);
        int tileW = image.getWidth();
        int offsetX = startX % tileW;
        int offsetY = startY % tileW;

        for (int y = offsetY - tileW; y < tileW + 640; y += tileW) {
            for (int x = offsetX - tileW; x < tileW + 360; x += tileW) {
                g.drawImage(image, x, y, 0);
            }
        }
    }

    /**
     * While danger is set, each call flips the shake direction. A positive offset becomes
     * negative, and a zero or negative one becomes positive. The size comes from a random value
     * divided by 100, and a first draw of 0 is replaced by 1. Without danger both offsets return
     * to 0.
     */
    public static void clearFlags() {
        if (danger) {
            shakeX = shakeX > 0 ? -(GameCanvas.randomBelow(450) / 100 > 0 ? GameCanvas.randomBelow(450) / 100 : 1) : (GameCanvas.randomBelow(450) / 100 > 0 ? GameCanvas.randomBelow(450) / 100 : 1);
            shakeY = shakeY > 0 ? -(GameCanvas.randomBelow(300) / 100 > 0 ? GameCanvas.randomBelow(300) / 100 : 1) : (GameCanvas.randomBelow(300) / 100 > 0 ? GameCanvas.randomBelow(300) / 100 : 1);
        } else {
            shakeX = 0;
            shakeY = 0;
        }
    }
}
