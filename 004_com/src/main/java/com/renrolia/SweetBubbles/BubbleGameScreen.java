/*
 * Runs several of the game's menu and results scenes as static update and render pairs that share
 * this class's fields and the inherited GameScene state. In the purchase menu, coins are spent on
 * three items at fixed prices, with a pop animation on each buy. At level end, startTally sets up
 * a count-up that tallyTick advances each frame, converting every 1000 points into a coin, and
 * finishTally settles it; the results and popup screens draw that running total. Other members
 * drive the Touch-based title, help and results menus, the unlock-page dialogs, tiled backgrounds
 * and a random shake used while a button is held.
 */
package com.renrolia.SweetBubbles;

import java.io.IOException;

import unnamed.Canvas2;
import unnamed.Image;
import unnamed.Pad;
import unnamed.WorldMapScreen;

/**
 * Every member is static, and names used unqualified here but not declared (coins, score,
 * displayedCoins, purchaseCounts, buttonHeld, scrollY and others) are inherited, so these screens
 * read and write the same values as the rest of the game.
 */
public final class BubbleGameScreen extends GameScene {
    public static int screenValue;
    /**
     * Horizontal pixel offset subtracted from every x in render. updateMenu shrinks it to zero
     * before it reads any input, so the menu slides in.
     */
    public static float slideOffset;
    /**
     * Scene that updateMenu requests once the top bar has closed. While it is -1 the menu keeps
     * handling input.
     */
    public static int nextState;
    /**
     * Item whose press has been armed by a touch; a release only counts when it lands on this same
     * item. -1 means nothing is armed.
     */
    public static int pressedButton;
    /**
     * Coin price of each item, indexed like purchaseCounts, bubblePopOffsets and bubblePopStates.
     */
    private static final int[] levelCosts = {40, 60, 30};
    static int ticksElapsed;
    /**
     * Vertical reference used for the touch hit boxes of the three items.
     */
    static int listBaseY;
    static int baseX;
    static int tickCounter;
    static int baseY;
    static int iconY;
    static int iconX;
    /**
     * 0 to 2 selects an item; optionCount - 1 is the back entry at the bottom.
     */
    static int selectedIndex;
    /**
     * Starts at -1 so the first updateMenu call always differs from selectedIndex and shows the
     * description.
     */
    static int lastSelectedIndex = -1;
    static int optionCount;
    /**
     * Extra scale added to each item icon while it pops; it falls from 160 to 0.
     */
    public static int[] bubblePopOffsets = new int[3];
    /**
     * 0 idle, 1 just started, 2 shrinking, as advanced by updateBubblePops.
     */
    public static int[] bubblePopStates = new int[3];
    public static int[] fadeOffsets = new int[5];
    public static int[] fadeStates = new int[5];
    /**
     * Points counted up so far on the results and popup screens; it reaches score when the tally
     * ends.
     */
    static int pendingScore;
    /**
     * Coins earned so far in a running tally. It is only shown, added to coins, until finishTally
     * adds the real coins and clears it.
     */
    static int bonusCounter;
    /**
     * Points counted since bonusCounter last went up; it resets to 0 at 1000.
     */
    private static int timerAccumulator;
    private static boolean tallyFinished;
    private static int tallyStep;
    private static int activeAnimIndex;
    /**
     * Slot 0 is the idle animation and slot 1 the one played while the button is held;
     * loadAnimations must fill them before updateAnimations or renderAnimations run.
     */
    private static AnimationSet[] animations = new AnimationSet[3];
    /**
     * Icon rows for the title menu entries. Row 3 is used only when vibration is supported, so the
     * last menu entry always gets row 4.
     */
    private static final byte[][] buttonIconSets = {{20}, {41}, {11, 10}, {16, 15}, {21}};
    private static final byte[][] introIconSets = {{7}, {8}};
    /**
     * Scene that the title, help and results menus change to once Touch reports that its closing
     * animation is done.
     */
    private static int nextScreenId;
    /**
     * Bob state for the two side decorations on the results screen: direction, frame count and
     * current pixel offset.
     */
    private static boolean bobUp = true;
    private static int bobTimer = 0;
    private static int bobOffset = 0;
    private static int spareCounter = 0;
    /**
     * Vertical lift of image 74 on the results screen; wobbling tells whether it is falling back.
     */
    private static int wobbleOffset = 0;
    private static boolean wobbling = false;
    static boolean[] dialogShown = {false, false};
    /**
     * Parallel to pageIds: true once that page's dialog has been completed in mode 0.
     */
    static boolean[] pageUnlocked = {false, false, false, false, false};
    /**
     * Maps a page id to an index through findPageIndex; the index selects that page's strings and
     * image file.
     */
    private static byte[] pageIds = {2, 4, 6, 8, 10};
    /**
     * Time accumulated while a page dialog is open, used to show the extra notice once it passes
     * 1000.
     */
    private static long elapsedMillis;
    private static boolean warningShown;
    public static int shakeX = 0;
    public static int shakeY = 0;

    /**
     * Runs one frame of the purchase menu: slide-in, coin counter, pop animations, key and touch
     * navigation, buying, and leaving through nextState.
     */
    public static void updateMenu() {
        if (slideOffset > 0.0F) {
            // Removes a quarter of the offset plus 0.001 each frame, for example 80 to about 60 to
            // 45. The small constant makes the value cross zero in a finite number of frames,
            // since the quarter step on its own only gets smaller.
            slideOffset -= slideOffset / 8.0F * 2.0F + 0.001;
            return;
        }

        // Clamps the overshoot below zero so render draws the panel exactly centred.
        slideOffset = 0.0F;

        // Moves the shown count one coin per frame toward coins, so a purchase counts down visibly
        // rather than jumping.
        if (displayedCoins > coins) {
            displayedCoins--;
        } else if (displayedCoins < coins) {
            displayedCoins++;
        }

        updateBubblePops();

        // The menu stays interactive while the top bar still has content or no exit is chosen.
        // Once an exit is set and the bar has closed, the else branch requests that scene.
        if (Input.topBar.count() != 0 || nextState == -1) {
            // The key test only applies while no exit is chosen, but consumeButton(0) leaves for
            // scene 101 at any time.
            if (nextState == -1 && Input.checkKey((byte) 5, true) || Input.consumeButton(0)) {
                nextState = 101;
                Input.topBar.close();
            } else {
                // Key 6 or button 1 goes to the else branch below, which returns to scene 50.
                if ((nextState != -1 || !Input.checkKey((byte) 6, true)) && !Input.consumeButton(1)) {
                    if (Input.checkKey((byte) 3, true) || Input.checkKey((byte) 16, true)) {
                        // With optionCount 4 and sceneTimer not 2, this cycles 0, 1, 2, 0 and
                        // never reaches the back entry. When sceneTimer is 2 the range covers all
                        // optionCount entries.
                        selectedIndex = (selectedIndex + 1) % (Input.sceneTimer != 2 ? optionCount - 1 : optionCount);
                    }

                    if (Input.checkKey((byte) 2, true) || Input.checkKey((byte) 14, true)) {
                        // Steps back within the same range as the forward step, wrapping 0 to its
                        // last index.
                        selectedIndex = selectedIndex == 0 ? (Input.sceneTimer != 2 ? optionCount - 2 : optionCount - 1) : selectedIndex - 1;
                    }

                    // Jumps between the items and the back entry: any item goes to optionCount -
                    // 1, and the back entry goes to 0. It is disabled when sceneTimer is 2, as at
                    // the next check.
                    if ((Input.checkKey((byte) 0, true) || Input.checkKey((byte) 12, true)) && Input.sceneTimer != 2) {
                        selectedIndex = selectedIndex < optionCount - 1 ? optionCount - 1 : 0;
                    }

                    if ((Input.checkKey((byte) 1, true) || Input.checkKey((byte) 18, true)) && Input.sceneTimer != 2) {
                        selectedIndex = selectedIndex < optionCount - 1 ? optionCount - 1 : 0;
                    }

                    boolean consumed = false;
                    int pointerX = Input.pointerX[0];
                    int pointerY = Input.pointerY[0];

                    // The back entry's hit box is image 38's width centred on x 120, from 320
                    // minus its height down to the bottom. When sceneTimer is 2 only the item
                    // boxes are tested.
                    if (Input.sceneTimer == 2 || pointerX <= 120 - (Images.images[38].getWidth() >> 1) || pointerX >= 120 + (Images.images[38].getWidth() >> 1)
                            || pointerY <= 320 - Images.images[38].getHeight()) {
                        // touch on one of the three shop items
                        for (int i = 0; i < 3; i++) {
                            // Column offsets -60, 0 and +60 for items 0, 1 and 2; render uses the
                            // same formula.
                            int offsetX = i == 0 ? -60 : (i != 1 ? 60 : 0);

                            if (pointerX > 120 + offsetX - (Images.images[38].getWidth() >> 1) && pointerX < 120 + offsetX + (Images.images[38].getWidth() >> 1)
                                    && pointerY > listBaseY - (Images.images[38].getHeight() + (Images.images[38].getHeight() >> 2))
                                    && pointerY < listBaseY + (Images.images[38].getHeight() >> 1) - (Images.images[38].getHeight() >> 2)) {
                                // A purchase needs two taps. The first press selects the item with
                                // pressedButton -1. A later press on the already selected item
                                // arms it (state 1), and a release on it (state 0) sets consumed.
                                // Items the player cannot afford disarm instead.
                                if (coins >= levelCosts[i]) {
                                    if (Input.pointerState[0] == 1) {
                                        pressedButton = selectedIndex == i && coins >= levelCosts[selectedIndex] ? selectedIndex : -1;
                                        Input.clearPointerState();
                                    } else if (Input.pointerState[0] == 0 && pressedButton == i) {
                                        consumed = true;
                                        Input.clearPointerState();
                                    }
                                } else {
                                    pressedButton = -1;
                                    Input.clearPointerState();
                                }

                                selectedIndex = i;
                            }
                        }
                    } else {
                        // touch on the back button at the bottom
                        if (Input.pointerState[0] == 1) {
                            // Same two-tap rule for the back entry: the press arms only if it was
                            // already selected, and the release leaves for scene 4.
                            pressedButton = selectedIndex == 3 ? selectedIndex : -1;
                            Input.clearPointerState();
                        } else if (Input.pointerState[0] == 0 && pressedButton == 3) {
                            nextState = 4;
                            Input.topBar.close();
                        }

                        selectedIndex = 3;
                    }

                    if (lastSelectedIndex != selectedIndex) {
                        // Strings from index 50 upward describe the entries, one per
                        // selectedIndex. The bar is re-shown only when the selection changes.
                        Input.topBar.show(Strings.strings[50 + selectedIndex], 1, 120, baseX, iconY, iconX, -207917, 4, -1);
                        Input.topBar.setActive(true);
                        lastSelectedIndex = selectedIndex;
                    }

                    Input.topBar.update(Input.frameTime, Input.checkKey((byte) 0, false) || Input.checkKey((byte) 12, false),
                            Input.checkKey((byte) 1, false) || Input.checkKey((byte) 18, false), Input.pointerX[0], Input.pointerY[0], Input.pointerState[0] == 1,
                            Input.pointerState[0] == 2, Input.pointerState[0] == 0);

                    // Without a confirmed touch or confirm key 4 or 15, the frame ends here.
                    if (!consumed && !Input.checkKey((byte) 4, true) && !Input.checkKey((byte) 15, true)) {
                        return;
                    }

                    if (selectedIndex == optionCount - 1 && Input.sceneTimer != 2) {
                        nextState = 4;
                        Input.topBar.close();
                        return;
                    }

                    boolean canPurchase = false;

                    // Needs enough coins and a count below 99, so counts stop at 99. For example,
                    // with 100 coins item 1 (60) leaves 40, and a second confirm fails because 40
                    // < 60.
                    if (coins >= levelCosts[selectedIndex] && purchaseCounts[selectedIndex] < 99) {
                        coins -= levelCosts[selectedIndex];
                        canPurchase = true;
                    }

                    if (canPurchase) {
                        purchaseCounts[selectedIndex]++;
                        // Both save slots are written after every purchase, so the coin deduction
                        // and the new count are stored together.
                        Storage.save("PLYDATA", 0);
                        Storage.save("SYSDATA", 0);
                        startBubblePop(selectedIndex);
                    }
                } else {
                    nextState = 50;
                    WorldMapScreen.saveState = 1;
                    Input.topBar.close();
                }
            }
        } else {
            // Reached only after the top bar has finished closing, so its closing animation plays
            // before the scene changes.
            Input.requestScene(nextState);
        }
    }

    /**
     * Draws the purchase menu: panel, coin total, selection highlight, back entry, then each item
     * with frame, icon, owned count and price, all shifted left by slideOffset.
     */
    public static void render(Canvas2 canvas) {
        canvas.setClip(0, 0, 240, 320);
        canvas.setColor(-4267280);
        canvas.fillRect(0, 0, 240, 320);

        // Until image 5 exists only the solid fill is drawn, since every position below is derived
        // from its size.
        if (Images.images[5] == null) {
            return;
        }

        canvas.drawImage(Images.images[5], 120 - (int) slideOffset, 160, 3);
        // Shift binds looser than minus, so this is (320 - height) / 4; a 200 px panel puts the
        // title at y 30.
        TextRenderer.drawText(canvas, 0, Strings.strings[83], 120, 320 - Images.images[5].getHeight() >> 2, 3, -1);
        int pageY = 160 - (Images.images[5].getHeight() >> 1);
        // The coin icon and the " N" text are measured together so the pair can be centred as one
        // unit.
        int storeStringWidth = Images.images[69].getWidth() + TextRenderer.measureText(0, " " + displayedCoins);
        canvas.drawImage(Images.images[69], 120 - (storeStringWidth >> 1) - (int) slideOffset, pageY + (Images.images[5].getHeight() >> 4), 6);
        TextRenderer.drawText(canvas, 0, " " + displayedCoins, 120 - (int) slideOffset - (storeStringWidth >> 1) + Images.images[69].getWidth(),
                pageY + (Images.images[5].getHeight() >> 4), 6, -1);
        int keyAdjust = Images.images[38].getHeight() >> 2;
        int textAdjust = 0;

        // When font 1 reports flags 0, the price text is moved down by a quarter of its line
        // height.
        if (TextRenderer.getFlags(1) == 0) {
            textAdjust += TextRenderer.getLineHeight(1) >> 2;
        }

        Input.topBar.paint(canvas);

        // The highlight blinks and is drawn before the item frames, behind either the selected
        // item or the back entry.
        if (Input.isBlinking(50)) {
            if (selectedIndex < (Input.sceneTimer != 2 ? optionCount - 1 : optionCount)) {
                canvas.drawImage(Images.images[38], 120 - (int) slideOffset + (selectedIndex == 0 ? -60 : (selectedIndex != 1 ? 60 : 0)),
                        pageY + (Images.images[5].getHeight() >> 2), 3);
            } else {
                canvas.drawImage(Images.images[38], 120 - (int) slideOffset,
                        320 - Images.images[38].getHeight() + (Images.images[38].getHeight() >> 1) - keyAdjust, 3);
            }
        }

        if (Input.sceneTimer != 2) {
            canvas.drawImage(Images.images[26], 120 - (int) slideOffset,
                    320 - Images.images[38].getHeight() + (Images.images[38].getHeight() >> 1) - keyAdjust, 3);
        }

        for (int i = 0; i < 3; i++) {
            canvas.setClip(0, 0, 240, 320);
            // An unaffordable item gets frame 49 unless it is popping; otherwise it gets frame 48.
            canvas.drawImage(coins < levelCosts[i] && bubblePopStates[i] == 0 ? Images.images[49] : Images.images[48],
                    120 - (int) slideOffset + (i == 0 ? -60 : (i != 1 ? 60 : 0)), pageY + (Images.images[5].getHeight() >> 2), 3);
            // The scale is raised by the pop offset only around the icon and set back to 256 right
            // after, so frames and text are unaffected.
            canvas.scale(256 + bubblePopOffsets[i], 256 + bubblePopOffsets[i]);
            // Images 55 to 57 are the affordable icons and 58 to 60 the unaffordable ones, one per
            // item.
            canvas.drawImage(coins >= levelCosts[i] ? Images.images[i + 55] : Images.images[i + 58],
                    120 - (int) slideOffset + (i == 0 ? -60 : (i != 1 ? 60 : 0)), pageY + (Images.images[5].getHeight() >> 2), 3);
            canvas.scale(256, 256);
            canvas.setClip(0, 0, 240, 320);
            TextRenderer.drawText(canvas, 1, "X " + purchaseCounts[i],
                    120 - (int) slideOffset + (i == 0 ? -60 : (i != 1 ? 60 : 0)),
                    pageY + (Images.images[5].getHeight() >> 2) + (Images.images[5].getHeight() >> 4), 17, -1);
            canvas.drawImage(Images.images[69], 120 - (int) slideOffset + (i == 0 ? -60 : (i != 1 ? 60 : 0)),
                    pageY + (Images.images[5].getHeight() >> 1) - Images.images[69].getHeight() + textAdjust, 10);
            TextRenderer.drawText(canvas, 1, "" + levelCosts[i],
                    120 - (int) slideOffset + (i == 0 ? -60 : (i != 1 ? 60 : 0)),
                    pageY + (Images.images[5].getHeight() >> 1) - Images.images[69].getHeight() + (Images.images[69].getHeight() >> 3) + textAdjust, 6, -1);
        }

        canvas.setClip(0, 0, 240, 320);
        Input.drawSoftKeys(canvas, 20, -1, 18);
    }

    public static void startBubblePop(int index) {
        bubblePopOffsets[index] = 0;
        bubblePopStates[index] = 1;
    }

    /**
     * Each started pop is set to 160 on its first frame, then loses 12 per frame. From 160 it
     * takes 14 shrinking frames (156 after 13, then -8 clamped to 0) to return to idle.
     */
    public static void updateBubblePops() {
        for (int i = 0; i < 3; i++) {
            switch (bubblePopStates[i]) {
            case 1:
                bubblePopOffsets[i] = 160;
                bubblePopStates[i] = 2;
                break;
            case 2:
                if (bubblePopOffsets[i] > 0) {
                    bubblePopOffsets[i] -= 12;

                    if (bubblePopOffsets[i] <= 0) {
                        bubblePopOffsets[i] = 0;
                        bubblePopStates[i] = 0;
                    }
                }

                break;
            }
        }
    }

    public static void startFade(int index) {
        fadeOffsets[0] = 0;
        fadeStates[0] = 1;
    }

    /**
     * Same 160-down-by-12 animation as updateBubblePops, over five slots.
     */
    public static void updateFades() {
        for (int i = 0; i < 5; i++) {
            switch (fadeStates[i]) {
            case 1:
                fadeOffsets[i] = 160;
                fadeStates[i] = 2;
                break;
            case 2:
                if (fadeOffsets[i] > 0) {
                    fadeOffsets[i] -= 12;

                    if (fadeOffsets[i] <= 0) {
                        fadeOffsets[i] = 0;
                        fadeStates[i] = 0;
                    }
                }

                break;
            }
        }
    }

    /**
     * Prepares the end-of-level count-up. A zero score finishes at once with nothing added, not
     * even the optional 10-coin bonus.
     */
    public static void startTally(boolean addBonus) {
        if (score == 0) {
            pendingScore = 0;
            tallyFinished = true;
            return;
        }

        if (addBonus) {
            coins += 10;
        }

        timerAccumulator = 0;
        bonusCounter = 0;
        pendingScore = 0;
        tallyFinished = false;

        // count-up step scales with the score, between 2 and 32
        if ((tallyStep = score / 64) <= 0) {
            tallyStep = 1;
        } else if (tallyStep > 16) {
            tallyStep = 16;
        }

        tallyStep <<= 1;
    }

    /**
     * Adds one step per call. The last step can pass totalScore, and finishTally then sets the
     * exact value.
     */
    private static void tallyTick(int totalScore) {
        if (tallyFinished || pendingScore >= totalScore) {
            return;
        }

        pendingScore += tallyStep;
        timerAccumulator += tallyStep;

        // Every 1000 points counted raises the shown coin preview by one.
        if (timerAccumulator >= 1000) {
            timerAccumulator = 0;
            bonusCounter++;
        }

        if (pendingScore >= totalScore) {
            if (bonusCounter < totalScore / 1000) {
                bonusCounter = totalScore / 1000;
            }

            finishTally(totalScore);
        }
    }

    /**
     * Guarded by tallyFinished, so it runs once whether reached by skipping or by counting out. It
     * adds totalScore / 1000 coins (2500 gives 2) and clears the preview, since coins now include
     * it.
     */
    private static void finishTally(int totalScore) {
        if (!tallyFinished) {
            pendingScore = totalScore;
            coins += totalScore / 1000;
            bonusCounter = 0;
            tallyFinished = true;
            Storage.save("SYSDATA", 0);
        }
    }

    /**
     * Skipped in mode 1. Image 92 is split into halves with two durations of 400, and image 93
     * into thirds with three durations.
     */
    public static void loadAnimations() {
        if (GameScene.mode != 1) {
            activeAnimIndex = 0;
            animations[0] = new AnimationSet(new int[] { Images.images[92].getWidth() / 2 }, new int[] { Images.images[92].getHeight() }, new long[][] { { 400L, 400L } });
            animations[1] = new AnimationSet(new int[] { Images.images[93].getWidth() / 3 }, new int[] { Images.images[93].getHeight() }, new long[][] { { 120L, 120L, 100L } });
        }
    }

    /**
     * Switches to slot 1, restarted, as soon as the button is held, and back to slot 0 only when
     * it is released and slot 1 has finished. Only the active slot advances.
     */
    public static void updateAnimations(long deltaTime) {
        if (GameScene.mode == 1) {
            return;
        }

        switch (activeAnimIndex) {
        case 0:
            if (buttonHeld) {
                activeAnimIndex = 1;
                animations[1].start();
            }

            break;
        case 1:
            if (!buttonHeld && animations[1].isDone()) {
                activeAnimIndex = 0;
                animations[0].start();
            }

            break;
        }

        animations[activeAnimIndex].update(deltaTime);
    }

    public static void renderAnimations(Canvas2 canvas, int x, int y) {
        if (GameScene.mode == 1) {
            return;
        }

        switch (activeAnimIndex) {
        case 0:
            animations[0].draw(canvas, Images.images[92], x, y, 33);
            break;
        case 1:
            animations[1].draw(canvas, Images.images[93], x, y, 33);
            break;
        }
    }

    /**
     * Starts music if enabled and builds the title menu: three fixed entries, an optional
     * vibration entry, then a last entry. index ends equal to itemCount, so it is 5 with vibration
     * and 4 without.
     */
    public static void initButtons() {
        if (Sound.musicOn) {
            Sound.startMusic();
        }

        int itemCount = 3;
        itemCount++;

        if (Input.vibrateSupported) {
            itemCount++;
        }

        byte[][] icons = new byte[itemCount][];
        int index = 0;
        icons[index++] = buttonIconSets[0];
        icons[index++] = buttonIconSets[1];
        icons[index++] = buttonIconSets[2];

        if (Input.vibrateSupported) {
            icons[index++] = buttonIconSets[3];
        }

        icons[index++] = buttonIconSets[4];
        Touch.setup(Strings.strings, icons, (byte) 26, (short) 120, (short) 160, 0, index, 3, 0, 0, GameController.barWidth);
        Touch.setItemValue(2, !Sound.musicOn ? 0 : 1);

        if (Input.vibrateSupported) {
            // The vibration entry sits just before the last one, so index - 2 is 3.
            Touch.setItemValue(index - 2, !Input.vibrateEnabled ? 0 : 1);
        }

        Touch.visible = true;

        // A vibration change carried over from a previous visit to scene 104 becomes the current
        // one again.
        if (pendingVibrateToggle) {
            pendingVibrateToggle = false;
            vibrateChanged = true;
        }

        refreshState();
    }

    /**
     * While the menu is idle it handles choices and scrolls it in; while Touch animates it scrolls
     * back and changes scene when Touch is done.
     */
    public static void updateTitle() {
        Touch.update();

        if (!Touch.isAnimating()) {
            // Choices count only after the scroll-in has reached -320.
            if (Touch.isUpPressed() && scrollY <= -320) {
                nextScreenId = 104;
                Touch.close();
            } else if (Touch.isDownPressed() && scrollY <= -320) {
                if (Touch.selected == 0) {
                    nextScreenId = 104;
                    Touch.close();
                } else if (Touch.selected == 1) {
                    nextScreenId = 106;
                    Touch.close();
                } else if (Touch.selected == 2) {
                    Touch.activate();
                } else if (Input.vibrateSupported && Touch.selected == 3) {
                    Touch.activate();
                } else if (Touch.selected == Touch.itemCount - 1) {
                    nextScreenId = 107;
                    Touch.close();
                }
            } else if (Touch.isSelected()) {
                // Kind 2 is the music toggle and kind 3 the vibration toggle. Each new setting is
                // saved, and switching vibration on gives a 150 test pulse.
                if (Touch.getKind() == 2) {
                    Sound.musicOn = Touch.selectedValue() != 0;
                    Storage.save("SYSDATA", 0);
                }

                if (Input.vibrateSupported && Touch.getKind() == 3) {
                    Input.vibrateEnabled = Touch.itemValues[3] != 0;

                    if (Input.vibrateEnabled && Input.vibrateEnabled) {
                        Input.vibrate2(150);
                    }

                    Storage.save("SYSDATA", 0);
                }
            }

            if (scrollY <= -320) {
                return;
            }

            // Moves 320 px per 500 units of frameDelta, for example 32 px for a delta of 50,
            // clamped at -320.
            scrollY = (int) (scrollY - 320L * Input.frameDelta / 500L);

            if (scrollY < -320) {
                scrollY = -320;
            }
        } else {
            // Only a close toward 104 scrolls back to scrollTarget. Other targets change scene as
            // soon as Touch is done, without waiting for the scroll.
            if (nextScreenId == 104 && scrollY < scrollTarget) {
                scrollY = (int) (scrollY + 320L * Input.frameDelta / 500L);
            }

            if (scrollY >= scrollTarget) {
                scrollY = scrollTarget;
            }

            if (Touch.isDone()) {
                // The vibration change is kept only for the trip to 104, where initButtons turns
                // it back into vibrateChanged.
                if (vibrateChanged && nextScreenId == 104) {
                    pendingVibrateToggle = true;
                    vibrateChanged = false;
                }

                if (scrollY == scrollTarget || nextScreenId != 104) {
                    Input.changeSceneNow(nextScreenId);
                }
            }
        }
    }

    public static void renderTitle(Canvas2 canvas) {
        // Scenes 106 and 107 use the tiled image 70; all others use backdrop 11.
        if (Input.sceneId <= 105 || Input.sceneId >= 108) {
            drawBackdrop(canvas, 11);
        } else {
            drawTiledBackground(canvas, Images.images[70], 0, 0);
        }

        Touch.draw(canvas);

        // The left soft-key label 17 is drawn only when there is no pointer input.
        if (Input.pointerEnabled) {
            Input.drawSoftKeys(canvas, -1, -1, 18);
        } else {
            Input.drawSoftKeys(canvas, 17, -1, 18);
        }
    }

    /**
     * Two-entry menu with title 54 and entry 1 preselected; initHelp builds the same menu with
     * title 21.
     */
    public static void initIntro() {
        Touch.setup(Strings.strings, introIconSets, (byte) 54, (short) 120, (short) 160, 1, introIconSets.length, 3, 0, 0, GameController.barWidth);
        Touch.setSelected(1);
    }

    /**
     * Back or entry 1 goes to 105 through changeSceneNow; entry 0 goes to 101 through
     * requestScene.
     */
    public static void updateHelp() {
        Touch.update();

        if (!Touch.isAnimating()) {
            if (Touch.isUpPressed()) {
                nextScreenId = 105;
                Touch.close();
            } else if (Touch.isDownPressed()) {
                if (Touch.selected == 0) {
                    nextScreenId = 101;
                    Touch.close();
                } else if (Touch.selected == 1) {
                    nextScreenId = 105;
                    Touch.close();
                }
            }
        } else if (Touch.isDone()) {
            if (nextScreenId == 101) {
                Input.requestScene(nextScreenId);
            } else {
                Input.changeSceneNow(nextScreenId);
            }
        }
    }

    public static void initHelp() {
        Touch.setup(Strings.strings, introIconSets, (byte) 21, (short) 120, (short) 160, 1, introIconSets.length, 3, 0, 0, GameController.barWidth);
        Touch.setSelected(1);
    }

    /**
     * Entry 0 returns to scene 50 in mode 0, and in other modes clears selectedId and recordSlot
     * and goes to 6. Back or entry 1 goes to 105.
     */
    public static void updateResults() {
        Touch.update();

        if (!Touch.isAnimating()) {
            if (Touch.isUpPressed()) {
                nextScreenId = 105;
                Touch.close();
            } else if (Touch.isDownPressed()) {
                if (Touch.selected == 0) {
                    if (GameScene.mode == 0) {
                        WorldMapScreen.saveState = 1;
                        nextScreenId = 50;
                    } else {
                        GameController.selectedId = 0;
                        GameController.recordSlot = -1;
                        nextScreenId = 6;
                    }

                    Touch.close();
                } else if (Touch.selected == 1) {
                    nextScreenId = 105;
                    Touch.close();
                }
            }
        } else if (Touch.isDone()) {
            if (nextScreenId == 105) {
                Input.changeSceneNow(nextScreenId);
            } else {
                Input.requestScene(nextScreenId);
            }
        }
    }

    /**
     * Keeps the best score for the current world's current level. The stored short is masked with
     * 65535 to read it as unsigned, so a stored -25536 reads as 40000. PLYDATA is saved even when
     * the score did not improve.
     */
    private static void recordLevelScore() {
        int stored = WorldMapScreen.levelScores[WorldMapScreen.currentWorld][WorldMapScreen.levelProgress[WorldMapScreen.currentWorld]] & 65535;

        if (score > stored) {
            WorldMapScreen.levelScores[WorldMapScreen.currentWorld][WorldMapScreen.levelProgress[WorldMapScreen.currentWorld]] = (short) score;
        }

        Storage.save("PLYDATA", 0);
    }

    /**
     * Does nothing unless the flag is true. Before the tally ends, any confirm or touch settles
     * it; afterwards a confirm leaves.
     */
    public static void updatePlay(boolean transitioning) {
        if (!transitioning) {
            return;
        }

        if (tallyFinished) {
            if (Input.checkKey((byte) 5, true) || Input.consumeButton(0) || Input.checkKey((byte) 4, true) || Input.checkKey((byte) 15, true)) {
                // Finishing the highest unlocked level unlocks the next one, or at level 19 goes
                // to scene 109 with saveState 3. Replaying an earlier level returns with saveState
                // 1.
                if (WorldMapScreen.levelProgress[WorldMapScreen.currentWorld] == WorldMapScreen.unlockedLevels[WorldMapScreen.currentWorld]) {
                    if (WorldMapScreen.levelProgress[WorldMapScreen.currentWorld] == 19) {
                        recordLevelScore();
                        WorldMapScreen.saveState = 3;
                        Input.requestScene(109);
                    } else {
                        // Incrementing before recordLevelScore is harmless, because that method
                        // indexes by levelProgress, not unlockedLevels.
                        WorldMapScreen.unlockedLevels[WorldMapScreen.currentWorld]++;
                        WorldMapScreen.saveState = 2;
                        recordLevelScore();
                        Input.requestScene(50);
                    }
                } else {
                    recordLevelScore();
                    WorldMapScreen.saveState = 1;
                    Input.requestScene(50);
                }
            }
        } else {
            if (Input.checkKey((byte) 5, true) || Input.consumeButton(0) || Input.checkKey((byte) 4, true) || Input.checkKey((byte) 15, true)
                    || Input.isPointerDown()) {
                finishTally(score);
            }

            // After finishTally in this frame, tallyTick returns at once because tallyFinished is
            // now true.
            tallyTick(score);
        }
    }

    /**
     * Draws the level results with bobbing side decorations and a lifting image, and shows the
     * running score and coins+bonus.
     */
    public static void renderResults(Canvas2 canvas, int yOffset) {
        int centerX = 120;
        int centerY = 160 + (Images.images[74].getHeight() >> 2) + yOffset;
        int balloonY = centerY - (Images.images[77].getHeight() >> 1);
        int textY = centerY - (Images.images[77].getHeight() >> 1) + (Images.images[73].getHeight() >> 1);
        int star2X = centerX + (Images.images[74].getWidth() >> 1) + (Images.images[75].getWidth() >> 1);
        int star1X = centerX - (Images.images[74].getWidth() >> 1) - (Images.images[75].getWidth() >> 1);
        int starY = balloonY - (Images.images[75].getHeight() >> 2);
        bobTimer++;

        // bobOffset moves one pixel every sixth frame and reverses when bobTimer reaches half of
        // image 75's width; a 48 px width gives 4 steps each way.
        if (bobUp && bobTimer % 6 == 0) {
            bobOffset++;
        }

        if (!bobUp && bobTimer % 6 == 0) {
            bobOffset--;
        }

        if (bobTimer == Images.images[75].getWidth() >> 1) {
            bobTimer = 0;
            bobUp = !bobUp;
        }

        // The lift rises 6 per frame to 24, then falls 1 per frame. When it drops below 0, the
        // block below runs in the same frame and starts it again at 5.
        if (wobbling) {
            wobbleOffset -= Math.max(1, 1);

            if (wobbleOffset < 0) {
                wobbling = false;
            }
        }

        if (!wobbling) {
            wobbleOffset += 6;

            if (wobbleOffset > 18) {
                wobbling = true;
            }
        }

        drawTiledBackground(canvas, Images.images[70], 0, 0);
        canvas.drawImage(Images.images[74], centerX, balloonY - wobbleOffset, 3);
        canvas.drawImage(Images.images[77], centerX, centerY, 3);
        canvas.drawImage(Images.images[75], star2X + bobOffset, starY, 3);
        canvas.drawImage(Images.images[75], star1X - bobOffset, starY, 3);
        canvas.drawImage(Images.images[76], star1X - bobOffset, balloonY, 3);
        canvas.drawImage(Images.images[76], star2X + bobOffset, balloonY, 3);
        canvas.drawImage(Images.images[73], centerX, textY, 3);
        int filledY = textY + (Images.images[73].getHeight() >> 1) + (Images.images[78].getHeight() >> 4);
        canvas.drawImage(Images.images[78], centerX, filledY, 3);
        int emptyY = textY - (Images.images[73].getHeight() >> 1) + (Images.images[73].getHeight() >> 2) - (Images.images[73].getHeight() >> 4);
        TextRenderer.drawText(canvas, 0, Strings.strings[81], centerX, emptyY, 17, -1);
        int scoreTotalWidth = Images.images[79].getWidth() + TextRenderer.measureText(0, " " + pendingScore);
        // Shift binds last, so coinsY is the midpoint between the slot below image 78 and starsY.
        int starsY = centerY + Images.images[79].getHeight() + Images.images[79].getOffsetY();
        canvas.drawImage(Images.images[79], centerX - (scoreTotalWidth >> 1), starsY, 6);
        TextRenderer.drawText(canvas, 0, " " + pendingScore, centerX - (scoreTotalWidth >> 1) + Images.images[79].getWidth(), starsY, 6, -1);
        // coins + bonusCounter climbs during the tally. finishTally moves the bonus into coins and
        // zeros it, so the shown total stays the same at the end.
        int coinTotalWidth = Images.images[69].getWidth() + TextRenderer.measureText(0, " " + (coins + bonusCounter));
        int coinsY = filledY + Images.images[78].getOffsetY() - (TextRenderer.getLineHeight(0) >> 1) + starsY >> 1;
        canvas.drawImage(Images.images[69], centerX - (coinTotalWidth >> 1), coinsY, 6);
        TextRenderer.drawText(canvas, 0, " " + (coins + bonusCounter), centerX - (coinTotalWidth >> 1) + Images.images[69].getWidth(), coinsY, 6, -1);

        if (!tallyFinished) {
            Input.drawSoftKeys(canvas, 17, -1, -1);
        } else {
            Input.drawSoftKeys(canvas, 24, -1, -1);
        }
    }

    /**
     * Runs the end-of-run screen that may offer to save a ranked score. A confirm on the popup
     * sets returnPending, and the next frame with the popup closed goes to scene 13.
     */
    public static void updatePopup(boolean transitioning) {
        if (!transitioning) {
            return;
        }

        if (Input.popup.getState() == 0) {
            if (returnPending) {
                returnPending = false;
                // recordSlot is 0 in mode 1 and 2 otherwise.
                GameController.recordSlot = GameScene.mode == 1 ? 0 : 2;
                Input.requestScene(13);
                return;
            } else if (tallyFinished) {
                // Runs once per pending save because both flags are cleared. The local slot takes
                // precedence if both are set, and the ranking data is saved.
                if (savePendingLocal || savePendingOnline) {
                    Input.popup.show(Strings.strings[77], 1, Strings.strings[78], 1, new Image[] { Images.images[17], null, null }, 120, 160, 165, 220,
                            -292728, -207917, -1);

                    if (savePendingLocal) {
                        GameController.localScore = score;
                    } else if (savePendingOnline) {
                        GameController.onlineScore = score;
                    }

                    savePendingLocal = false;
                    savePendingOnline = false;
                    Storage.save("RNKDATA", 0);
                }

                if (Input.checkKey((byte) 5, true) || Input.consumeButton(0) || Input.checkKey((byte) 4, true) || Input.checkKey((byte) 15, true)) {
                    // Scene 992 replays in mode 1 and any other scene in mode 2.
                    GameScene.mode = Input.sceneId == 992 ? 1 : 2;
                    Input.requestScene(101);
                } else if (Input.checkKey((byte) 6, true) || Input.consumeButton(1)) {
                    if (Input.sceneId == 992) {
                        GameController.recordSlot = 1;
                    } else if (Input.sceneId == 993) {
                        GameController.recordSlot = 2;
                    }

                    GameController.selectedId = 0;
                    Input.requestScene(13);
                }
            } else {
                if (Input.checkKey((byte) 6, true) || Input.consumeButton(1) || Input.checkKey((byte) 5, true) || Input.consumeButton(0) || Input.checkKey((byte) 4, true)
                        || Input.checkKey((byte) 15, true) || Input.isPointerDown()) {
                    finishTally(score);
                }

                tallyTick(score);
            }
        } else if (Input.popup.hasPressed(0) || Input.checkKey((byte) 5, true) || Input.consumeButton(0) || Input.checkKey((byte) 4, true) || Input.checkKey((byte) 15, true)) {
            Pad.playClick();
            returnPending = true;
        }

        // The popup is updated every frame except when returnPending just caused a scene request.
        Input.popup.update(Input.frameDelta, Input.checkKey((byte) 12, false) || Input.checkKey((byte) 0, false),
                Input.checkKey((byte) 18, false) || Input.checkKey((byte) 1, false), Input.pointerX[0], Input.pointerY[0], Input.pointerState[0] == 1,
                Input.pointerState[0] == 2, Input.pointerState[0] == 0);
    }

    /**
     * Draws the end-of-run panel: header and image 13 for scene 992, 14 otherwise, then the coin
     * line and score line below.
     */
    public static void renderPopup(Canvas2 canvas, int yOffset) {
        canvas.setClip(0, 0, 240, 320);
        drawTiledBackground(canvas, Images.images[70], 0, 0);
        int textY;
        int textAdjust;
        String header;

        if (Input.sceneId == 992) {
            // textAdjust first holds the header y and is then reused as the panel centre; an 80 px
            // image 13 and a 120 px image 77 give (320 - 160) / 4 = 40.
            textAdjust = (320 - ((Images.images[13].getHeight() >> 1) + Images.images[77].getHeight()) >> 2) + yOffset;
            header = Strings.strings[74];
            textY = textAdjust;
            textAdjust = 160 + (Images.images[13].getHeight() >> 2) + yOffset;
            canvas.drawImage(Images.images[77], 120, textAdjust, 3);
            canvas.drawImage(Images.images[13], 120, textAdjust - (Images.images[77].getHeight() >> 1), 3);
        } else {
            textAdjust = (320 - ((Images.images[14].getHeight() >> 1) + Images.images[77].getHeight()) >> 2) + yOffset;
            header = Strings.strings[75];
            textY = textAdjust;
            textAdjust = 160 + (Images.images[14].getHeight() >> 2) + yOffset;
            canvas.drawImage(Images.images[77], 120, textAdjust, 3);
            canvas.drawImage(Images.images[14], 120, textAdjust - (Images.images[77].getHeight() >> 1), 3);
        }

        TextRenderer.drawText(canvas, 0, header, 120, textY, 3, -1);
        int coinTotalWidth = Images.images[69].getWidth() + TextRenderer.measureText(0, " " + (coins + bonusCounter));
        int scoreTotalWidth = Images.images[79].getWidth() + TextRenderer.measureText(0, " " + pendingScore);
        textY = textAdjust - (Images.images[69].getWidth() >> 2);
        canvas.drawImage(Images.images[69], 120 - (coinTotalWidth >> 1), textY, 6);
        TextRenderer.drawText(canvas, 0, " " + (coins + bonusCounter), 120 - (coinTotalWidth >> 1) + Images.images[69].getWidth(), textY, 6, -1);
        textY += Images.images[79].getHeight() + (Images.images[69].getWidth() >> 1);
        canvas.drawImage(Images.images[79], 120 - (scoreTotalWidth >> 1), textY, 6);
        TextRenderer.drawText(canvas, 0, " " + pendingScore, 120 - (scoreTotalWidth >> 1) + Images.images[79].getWidth(), textY, 6, -1);

        // Soft keys are drawn only while no popup is open.
        if (Input.popup.getState() == 0) {
            if (!tallyFinished) {
                Input.drawSoftKeys(canvas, 17, -1, -1);
            } else {
                Input.drawSoftKeys(canvas, 23, -1, 18);
            }
        }
    }

    /**
     * Saves player data on either choice; back returns to scene 50 with saveState 1, confirm goes
     * to 101.
     */
    public static void updateOptions(boolean transitioning) {
        if (!transitioning) {
            return;
        }

        if (Input.checkKey((byte) 6, true) || Input.consumeButton(1)) {
            Storage.save("PLYDATA", 0);
            WorldMapScreen.saveState = 1;
            Input.requestScene(50);
        } else if (Input.checkKey((byte) 5, true) || Input.consumeButton(0) || Input.checkKey((byte) 4, true) || Input.checkKey((byte) 15, true)) {
            Storage.save("PLYDATA", 0);
            Input.requestScene(101);
        }
    }

    public static void renderCredits(Canvas2 canvas, int yOffset) {
        int done = 160 + yOffset;
        // Image 82 is centred so its middle sits half of image 84's height above done, shifted
        // down by half its own height.
        int remaining = done - (Images.images[84].getHeight() >> 1) + (Images.images[82].getHeight() >> 1);
        // Text inset of three eighths of image 82's height; a 64 px image gives 16 + 8 = 24.
        int GRID_COLUMNS = (Images.images[82].getHeight() >> 2) + (Images.images[82].getHeight() >> 3);
        drawTiledBackground(canvas, Images.images[70], 0, 0);
        canvas.drawImage(Images.images[84], 120, done, 3);
        canvas.drawImage(Images.images[82], 120, remaining, 3);
        TextRenderer.drawText(canvas, 0, Strings.strings[80], 120, remaining - (Images.images[82].getHeight() >> 1) + GRID_COLUMNS, 3, -1);
        canvas.drawImage(Images.images[83], 120, done, 3);
        Input.drawSoftKeys(canvas, 23, -1, 25);
    }

    /**
     * Any confirm, back or touch input leaves for scene 50 with selectedId cleared.
     */
    public static void updateSplash() {
        if (Input.checkKey((byte) 5, true) || Input.consumeButton(0) || Input.checkKey((byte) 6, true) || Input.consumeButton(1) || Input.checkKey((byte) 15, true)
                || Input.checkKey((byte) 4, true) || Input.isPointerDown()) {
            GameController.selectedId = 0;
            Input.requestScene(50);
        }
    }

    public static void renderPause(Canvas2 canvas) {
        canvas.setClip(0, 0, 240, 320);
        canvas.setColor(-1);
        GameController.drawBackground(canvas, 0, false);
        // textY is the height left after image 81 and one text line. The image sits a third of it
        // down and the blinking text two thirds down. For example, a leftover of 100 with image
        // height 200 puts the image centre at 133 and the text at 276.
        int textY = 320 - (Images.images[81].getHeight() + TextRenderer.getLineHeight(1));
        canvas.setColor(-1);
        canvas.drawImage(Images.images[81], 120, (Images.images[81].getHeight() >> 1) + textY / 3, 3);

        if (Input.isBlinking(100)) {
            TextRenderer.drawText(canvas, 0, Strings.strings[43], 120,
                    (textY / 3 << 1) + Images.images[81].getHeight() + (TextRenderer.getLineHeight(1) >> 1), 3, -1);
        }
    }

    /**
     * Linear search; page 6 gives 2, and an id not in pageIds gives -1.
     */
    private static int findPageIndex(int pageId) {
        for (int i = 0; i < pageIds.length; i++) {
            if (pageId == pageIds[i]) {
                return i;
            }
        }

        return -1;
    }

    public static boolean isPageAvailable(int pageId) {
        // Short-circuit keeps -1 from indexing pageUnlocked. A page is offered while not yet
        // unlocked, or always when allUnlocked.
        return findPageIndex(pageId) != -1 && (!pageUnlocked[findPageIndex(pageId)] || GameScene.allUnlocked);
    }

    /**
     * Strings 86 + index and 91 + index and image "/pw_up" + (index + 1) belong to the page, so
     * page 2 loads "/pw_up1.png". If loading fails it goes straight to scene 103.
     */
    public static void showPageDialog(int pageId) {
        try {
            int dialogWidth = Math.min(239, 217);
            String title = Strings.strings[86 + findPageIndex(pageId)];
            String options = Strings.strings[91 + findPageIndex(pageId)];
            Image icon = Image.load("/pw_up" + (findPageIndex(pageId) + 1) + ".png");
            Input.popup.show(title, 1, options, 1, icon, new Image[] { Images.images[17], null, null }, 120, 160, dialogWidth, 220, -292728, -207917, -1);
            elapsedMillis = 0L;
            warningShown = false;
        } catch (IOException e) {
            Input.requestScene(103);
        }
    }

    public static void showFirstDialog() {
        Input.popup.show(Strings.strings[34], 1, Strings.strings[96], 1, new Image[] { Images.images[17], null, null }, 120, 160, 200, 220, -292728, -207917, -1);
        dialogShown[0] = true;
    }

    public static void showSecondDialog() {
        Input.popup.show(Strings.strings[35], 1, Strings.strings[97], 1, new Image[] { Images.images[17], null, null }, 120, 160, 200, 220, -292728, -207917, -1);
        dialogShown[1] = true;
    }

    /**
     * While the popup is open, only a confirm in popup state 2 plays a click. In mode 0, time
     * accumulates until it passes 1000 and the notice is then shown once.
     */
    public static void updatePageDialog(int pageId) {
        if (Input.popup.getState() != 0) {
            if ((Input.popup.hasPressed(0) || Input.checkKey((byte) 5, true) || Input.consumeButton(0) || Input.checkKey((byte) 4, true)
                    || Input.checkKey((byte) 15, true)) && Input.popup.getState() == 2) {
                Pad.playClick();
            }

            Input.popup.update(Input.frameDelta, Input.checkKey((byte) 12, false) || Input.checkKey((byte) 0, false),
                    Input.checkKey((byte) 18, false) || Input.checkKey((byte) 1, false), Input.pointerX[0], Input.pointerY[0], Input.pointerState[0] == 1,
                    Input.pointerState[0] == 2, Input.pointerState[0] == 0);

            if (GameScene.mode == 0) {
                if (elapsedMillis > 1000L && !warningShown) {
                    warningShown = true;
                    Input.buttonLayer.show(Strings.strings[98], 1, 225, -292728, -1);
                } else {
                    elapsedMillis += Input.frameDelta;
                }
            }
        } else {
            // Closing the dialog records the page as unlocked only in mode 0, so in other modes
            // the page stays available.
            if (GameScene.mode == 0) {
                pageUnlocked[findPageIndex(pageId)] = true;
                Storage.save("SYSDATA", 0);
            }

            Input.requestScene(103);
        }
    }

    public static void renderPageDialog(Canvas2 canvas) {
        Input.popup.paint(canvas);
    }

    public static void clearImageCache() {
        GameScene.imageCache = null;
    }

    /**
     * Allocates a blank image rounded up to whole tiles plus one; a width of 240 with a 32 px tile
     * gives 8 tiles, 256 px. Nothing is drawn into it.
     */
    public static Image createTiledImage(int width, int height, Image tile) {
        int repeatX = width / tile.getWidth() + 1;
        int repeatY = 320 / tile.getHeight() + 1;
        return new Image(repeatX * tile.getWidth(), repeatY * tile.getHeight());
    }

    /**
     * The start is the offset modulo the tile width. Both loops begin one tile before it and end
     * one tile past the far edge, so partial tiles cover the borders.
     */
    public static void drawTiled(Image target, Image tile, int offsetX, int offsetY) {
        int tileWidth = tile.getWidth();
        int startX = offsetX % tileWidth;
        offsetY %= tileWidth;

        for (int y = offsetY - tileWidth; y < target.getHeight() + tileWidth; y += tileWidth) {
            for (int x = startX - tileWidth; x < target.getWidth() + tileWidth; x += tileWidth) {
                target.getGraphics().drawImage(tile, x, y, 0);
            }
        }
    }

    /**
     * Covers the whole 240x320 screen. For example, offsetX 40 with a 32 px tile starts at x -24.
     */
    private static void drawTiledBackground(Canvas2 canvas, Image tile, int offsetX, int offsetY) {
        canvas.setClip(0, 0, 240, 320);
        int tileWidth = tile.getWidth();
        int rotAngle = offsetX % tileWidth;
        offsetY %= tileWidth;

        for (int y = offsetY - tileWidth; y < 320 + tileWidth; y += tileWidth) {
            for (int x = rotAngle - tileWidth; x < 240 + tileWidth; x += tileWidth) {
                canvas.drawImage(tile, x, y, 0);
            }
        }
    }

    /**
     * While the button is held, each call flips the sign of both offsets. The size comes from
     * randomBelow(300) / 100 for x and randomBelow(200) / 100 for y, with 1 used when that test
     * gives 0. On release both are set to 0.
     */
    public static void updateShake() {
        if (buttonHeld) {
            shakeX = shakeX > 0 ? -(Input.randomBelow(300) / 100 > 0 ? Input.randomBelow(300) / 100 : 1) : Input.randomBelow(300) / 100 > 0 ? Input.randomBelow(300) / 100 : 1;

            if (shakeY > 0) {
                shakeY = -(Input.randomBelow(200) / 100 > 0 ? Input.randomBelow(200) / 100 : 1);
            } else {
                shakeY = Input.randomBelow(200) / 100 > 0 ? Input.randomBelow(200) / 100 : 1;
            }
        } else {
            shakeY = shakeX = 0;
        }
    }
}
