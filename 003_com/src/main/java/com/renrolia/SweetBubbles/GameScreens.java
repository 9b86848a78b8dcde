/*
 * Runs the screens around play: a coin shop for three power-up kinds, a pause menu with quit and
 * restart confirmations, level-complete, level-failed and ranked-result screens with an animated
 * score count-up, power-up info and tip dialogs, a mascot animation and a screen shake. Each
 * screen has an update method that reads Engine input and picks the next state with
 * Engine.setState or Engine.switchState, and a draw method that paints a 220x176 area. Update and
 * draw share the static fields here plus fields reached unqualified, such as coins, score and
 * powerupCounts. The count-up needs startScoreCount before the per-frame countScore and
 * finishScoreCount calls, and openPauseMenu sets the rain flags and menu items that
 * updatePauseMenu later relies on.
 */
package com.renrolia.SweetBubbles;

import java.io.IOException;

import unnamed.Bitmap;
import unnamed.Feedback;
import unnamed.LevelSelect;
import unnamed.Painter;

/**
 * Every member is static, so each screen's state exists once and carries over between visits
 * unless a method resets it.
 */
public final class GameScreens extends Game
{

    public static int menuState;

    /**
     * Horizontal slide-in distance of the shop panel; updateShop shrinks it every frame and
     * ignores input until it reaches 0, and drawShop shifts each shop element left by it.
     */
    public static float slideOffset2;

    /**
     * Screen queued by the shop: arrow-key exits are taken only while it is -1, and once the
     * menu's animation state is 0 updateShop hands this value to Engine.setState.
     */
    public static int nextScreen;

    /**
     * Item recorded on pointer state 1; a later pointer state 0 over the same item completes the
     * action, and -1 means no press counts.
     */
    public static int pressedIndex;

    /**
     * Coin price of each of the three shop items, indexed the same way as powerupCounts and the
     * item columns.
     */
    private static final int[] levelCosts;

    static int layoutX;

    /**
     * Vertical reference for the pointer hit boxes of the three shop items.
     */
    static int rowY;

    /**
     * Together with columnX and anchorFlags, the position and anchor arguments passed to
     * menu.setText for the selected item's description.
     */
    static int baseY;

    static int layoutY;

    static int layoutGap;

    static int columnX;

    static int anchorFlags;

    /**
     * Shop cursor: 0 to 2 pick an item column, and index 3 / itemCount - 1 picks the bottom
     * button, which exists only when inputMode is not 2.
     */
    static int selection;

    /**
     * Starts at -1 so the first updateShop call always pushes a description, because selection can
     * never equal it.
     */
    static int lastSelection = -1;

    /**
     * Number of shop cursor slots; cursor arithmetic leaves out the last slot when inputMode is 2.
     */
    static int itemCount;

    /**
     * Pop size of each shop item, added to 256 as the draw scale; counts down from 160 in steps of
     * 24.
     */
    public static int[] pressOffsets = new int[3];

    /**
     * Per-item pop state: 0 idle, 1 armed by animateItem, 2 shrinking back.
     */
    public static int[] pressStates = new int[3];

    /**
     * Five-slot counterparts of pressOffsets and pressStates, driven by updateBubbleAnimations.
     */
    public static int[] bubbleOffsets2 = new int[5];

    public static int[] bubbleStates = new int[5];

    /**
     * Score as displayed during the count-up, climbing from 0 to the real score.
     */
    static int score2;

    /**
     * Coins earned so far in the count-up; the result screens show coins + bonusPoints until
     * finishScoreCount moves the total into coins and zeroes this.
     */
    static int bonusPoints;

    /**
     * Points counted since the last bonus coin; reaching 1000 grants one and resets to 0.
     */
    private static int tickCounter;

    /**
     * True once the count-up has been credited; blocks further counting and a second coin credit.
     */
    private static boolean finished;

    /**
     * Points added per countScore call, fixed by startScoreCount.
     */
    private static int stepSize;

    /**
     * Mascot phase used to index animations: 0 idle, 1 warning.
     */
    private static int phase;

    /**
     * Mascot animations; initMascot fills indexes 0 and 1.
     */
    private static Animation[] animations = new Animation[3];

    /**
     * Menu entry rows given to MenuList.open with Texts.strings for the pause menu; row 3 is used
     * only when vibration is supported.
     */
    private static final byte[][] buttonFrames = { { 20 }, { 41 }, { 11, 10 }, { 16, 15 }, { 21 } };

    /**
     * Two entry rows for the quit and restart confirmation menus.
     */
    private static final byte[][] confirmFrames = { { 7 }, { 8 } };

    /**
     * State to enter once the open MenuList has finished closing.
     */
    private static int pendingState;

    /**
     * Direction of the side-ornament sway on the level-complete screen; flips each half cycle.
     */
    private static boolean swayRight = true;

    /**
     * Frame counter for the sway; offset moves every 6th frame and the counter resets at half the
     * ornament width.
     */
    private static int swayCounter = 0;

    private static int swayOffset = 0;

    private static int spareCounter = 0;

    /**
     * Vertical bob of the level-complete header; pulseUp true makes it fall by 1 per frame, false
     * makes it rise by 3.
     */
    private static int pulseValue = 0;

    private static boolean pulseUp = false;

    /**
     * Marks which of the two tips has been opened.
     */
    static boolean[] dialogShown = { false, false };

    /**
     * Per power-up flag, indexed by position in powerCodes, set once its info dialog has been seen
     * in game mode 0.
     */
    static boolean[] achieved = { false, false, false, false, false };

    /**
     * Power-up codes that have an info dialog; a code's position selects its texts, its image file
     * and its achieved flag.
     */
    private static byte[] powerCodes = { 2, 4, 6, 8,
            10 };

    /**
     * Milliseconds the power-info dialog has been open in game mode 0; stops growing once the
     * toast fires.
     */
    private static long elapsedMs;

    private static boolean timeoutFired;

    /**
     * Shake displacement from updateShake; sign flips every call while dangerWarning is set, 0
     * otherwise.
     */
    public static int velocityX = 0;

    public static int velocityY = 0;

    /**
     * Sets the prices 40, 60 and 30 for items 0, 1 and 2.
     */
    static
    {
        levelCosts = new int[] { 40, 60, 30 };
    }

    // Shop screen: spend coins on power-ups
    public static void updateShop()
    {
        // Halves the offset each frame (4 * x / 8) plus a tiny amount so it is sure to cross 0,
        // e.g. 100 to about 50 to about 25; input waits until it does.
        if (slideOffset2 > 0.0F)
        {
            slideOffset2 -= 4F * (slideOffset2 / 8F) + 0.001D;
            return;
        }
        slideOffset2 = 0.0F;
        // The displayed coin count moves one step per frame toward the real count, so a purchase
        // of 40 rolls down over 40 frames.
        if (coinsSnapshot > coins)
        {
            coinsSnapshot--;
        } else
        if (coinsSnapshot < coins)
        {
            coinsSnapshot++;
        }
        updateItemAnimations();
        // An exit was queued earlier; leave only after the closing menu has finished animating.
        if (Engine.menu.getAnimState() == 0 && nextScreen != -1)
        {
            Engine.setState(nextScreen);
            return;
        }
        // The soft key check sits outside the && because of operator precedence, so soft key 0
        // queues state 101 whether or not nextScreen is already set.
        if (nextScreen == -1 && Engine.isKey((byte)5, true) || Engine.isSoftKey(0))
        {
            nextScreen = 101;
            Engine.menu.close();
            return;
        }
        if (nextScreen == -1 && Engine.isKey((byte)6, true) || Engine.isSoftKey(1))
        {
            nextScreen = 50;
            // entryMode 1 is set before leaving for state 50, as the other screens that return
            // there also do.
            LevelSelect.entryMode = 1;
            Engine.menu.close();
            return;
        }
        // Right cycles only over the items when the bottom button exists; e.g. with itemCount 4
        // and inputMode not 2, selection 2 wraps to 0.
        if (Engine.isKey((byte)3, true) || Engine.isKey((byte)16, true))
            selection = (selection + 1) % (Engine.inputMode != 2 ? itemCount - 1 : itemCount);
        // Left from 0 wraps to the last item, itemCount - 2, or to itemCount - 1 when inputMode is
        // 2 and there is no bottom button.
        if (Engine.isKey((byte)2, true) || Engine.isKey((byte)14, true))
            selection = selection != 0 ? selection - 1 : Engine.inputMode != 2 ? itemCount - 2 : itemCount - 1;
        // Up and down jump between the bottom button and item 0: from the button to 0, from any
        // item to itemCount - 1.
        if ((Engine.isKey((byte)0, true) || Engine.isKey((byte)12, true)) && Engine.inputMode != 2)
            selection = selection >= itemCount - 1 ? 0 : itemCount - 1;
        if ((Engine.isKey((byte)1, true) || Engine.isKey((byte)18, true)) && Engine.inputMode != 2)
            selection = selection >= itemCount - 1 ? 0 : itemCount - 1;
        boolean flag = false;
        int j2 = Engine.pointerX[0];
        int k2 = Engine.pointerY[0];
        // Pointer over the bottom button, centred at x 110 and touching the lower edge; only
        // checked when the button is shown.
        if (Engine.inputMode != 2 && j2 > 110 - (Resources.images[38].getWidth() >> 1) && j2 < 110 + (Resources.images[38].getWidth() >> 1) && k2 > 176 - Resources.images[38].getHeight())
        {
            if (Engine.pointerState[0] == 1)
            {
                // A press counts only if the button was already selected, so a first tap just
                // moves the cursor there.
                pressedIndex = selection != 3 ? -1 : selection;
                Engine.clearPointer();
            } else
            if (Engine.pointerState[0] == 0 && pressedIndex == 3)
            {
                nextScreen = 4;
                Engine.menu.close();
            }
            selection = 3;
        } else
        {
            // Hit test for the three columns at x 55, 110 and 165, each one image-38 wide, in a
            // band around rowY.
            for (int i3 = 0; i3 < 3; i3++)
            {
                int l2 = i3 != 0 ? i3 != 1 ? 55 : 0 : -55;
                if (j2 > 110 + l2 - (Resources.images[38].getWidth() >> 1) && j2 < 110 + l2 + (Resources.images[38].getWidth() >> 1) && k2 > rowY - (Resources.images[38].getHeight() + (Resources.images[38].getHeight() >> 2)) && k2 < rowY + (Resources.images[38].getHeight() >> 1) - (Resources.images[38].getHeight() >> 2))
                {
                    // An item the player cannot afford cancels any press and eats the pointer
                    // event, though it still becomes the selection.
                    if (coins >= levelCosts[i3])
                    {
                        if (Engine.pointerState[0] == 1)
                        {
                            // As with the button, a press counts only on an already selected,
                            // affordable item; the release then sets flag to buy it.
                            pressedIndex = selection != i3 || coins < levelCosts[selection] ? -1 : selection;
                            Engine.clearPointer();
                        } else
                        if (Engine.pointerState[0] == 0 && pressedIndex == i3)
                        {
                            flag = true;
                            Engine.clearPointer();
                        }
                    } else
                    {
                        pressedIndex = -1;
                        Engine.clearPointer();
                    }
                    selection = i3;
                }
            }

        }
        // Description text is string 50 plus the selection, pushed only when the selection changes
        // so the menu is not reset every frame.
        if (lastSelection != selection)
        {
            Engine.menu.setText(Texts.strings[50 + selection], 1, 110, baseY, columnX, anchorFlags, -207917, 3, -1);
            Engine.menu.setActive(true);
            lastSelection = selection;
        }
        Engine.menu.update(Engine.menuDelta, Engine.isKey((byte)0, false) || Engine.isKey((byte)12, false), Engine.isKey((byte)1, false) || Engine.isKey((byte)18, false), Engine.pointerX[0], Engine.pointerY[0], Engine.pointerState[0] == 1, Engine.pointerState[0] == 2, Engine.pointerState[0] == 0);
        // A release over an item or a confirm key buys the selected item, or leaves for state 4
        // from the bottom button.
        if (flag || Engine.isKey((byte)4, true) || Engine.isKey((byte)15, true))
        {
            if (selection == itemCount - 1 && Engine.inputMode != 2)
            {
                nextScreen = 4;
                Engine.menu.close();
                return;
            }
            boolean flag1 = false;
            // Purchase needs enough coins and a count below 99, so counts stop at 99; a failed
            // check costs nothing and plays no pop.
            if (coins >= levelCosts[selection] && powerupCounts[selection] < 99)
            {
                coins -= levelCosts[selection];
                flag1 = true;
            }
            if (flag1)
            {
                powerupCounts[selection]++;
                // Both save slots are written because a purchase changes coins and the power-up
                // count.
                Storage.save("PLYDATA", 0);
                Storage.save("SYSDATA", 0);
                animateItem(selection);
            }
        }
    }

    public static void drawShop(Painter g1)
    {
        g1.setClip(0, 0, 220, 176);
        g1.setColor(-4267280);
        g1.fillRect(0, 0, 220, 176);
        // Nothing past the background is drawn until image 5 exists.
        if (Resources.images[5] == null)
            return;
        g1.drawImage(Resources.images[5], 110 - (int)slideOffset2, 88, 3);
        Fonts.drawString(g1, 0, Texts.strings[83], 110, (176 - Resources.images[5].getHeight()) >> 2, 3, -1);
        // j2 is the panel's top edge; item rows sit a quarter and the prices a half of the panel
        // height below it.
        int j2 = 88 - (Resources.images[5].getHeight() >> 1);
        // Width of the coin icon plus its text, halved below to centre the pair on x 110.
        int k2 = Resources.images[69].getWidth() + Fonts.stringWidth(0, (new StringBuffer()).append(" ").append(coinsSnapshot).toString());
        g1.drawImage(Resources.images[69], 110 - (k2 >> 1) - (int)slideOffset2, j2 + (Resources.images[5].getHeight() >> 4), 6);
        Fonts.drawString(g1, 0, (new StringBuffer()).append(" ").append(coinsSnapshot).toString(), (110 - (int)slideOffset2 - (k2 >> 1)) + Resources.images[69].getWidth(), j2 + (Resources.images[5].getHeight() >> 4), 6, -1);
        int i3 = Resources.images[38].getHeight() >> 2;
        int fontShift = 0;
        // Font type 0 gets the price icon and text lowered by a quarter of font height.
        if (Fonts.getType(1) == 0)
            fontShift = 0 + (Fonts.getHeight(1) >> 2);
        Engine.menu.draw(g1);
        // The cursor highlight is drawn only on blink frames, so it flashes; indexes past the
        // items put it on the bottom button.
        if (Engine.blink(50))
        {
            if (selection < (Engine.inputMode != 2 ? itemCount - 1 : itemCount))
            {
                g1.drawImage(Resources.images[38], (110 - (int)slideOffset2) + (selection == 0 ? -55 : selection != 1 ? 55 : 0), j2 + (Resources.images[5].getHeight() >> 2), 3);
            } else
            {
                g1.drawImage(Resources.images[38], 110 - (int)slideOffset2, (176 - Resources.images[38].getHeight()) + (Resources.images[38].getHeight() >> 1) - i3, 3);
            }
        }
        if (Engine.inputMode != 2)
            g1.drawImage(Resources.images[26], 110 - (int)slideOffset2, (176 - Resources.images[38].getHeight()) + (Resources.images[38].getHeight() >> 1) - i3, 3);
        for (int i2 = 0; i2 < 3; i2++)
        {
            g1.setClip(0, 0, 220, 176);
            int l3 = i2 != 0 ? i2 != 1 ? 55 : 0 : -55;
            // Background 49 greys out an unaffordable item, unless its pop animation is still
            // running.
            g1.drawImage(coins < levelCosts[i2] && pressStates[i2] == 0 ? Resources.images[49] : Resources.images[48], (110 - (int)slideOffset2) + l3, j2 + (Resources.images[5].getHeight() >> 2), 3);
            // Pop scale: 256 plus the item's offset, restored to 256 right after so later drawing
            // is unscaled.
            g1.setScale(256 + pressOffsets[i2], 256 + pressOffsets[i2]);
            g1.drawImage(coins < levelCosts[i2] ? Resources.images[58 + i2] : Resources.images[i2 + 55], (110 - (int)slideOffset2) + l3, j2 + (Resources.images[5].getHeight() >> 2), 3);
            g1.setScale(256, 256);
            g1.setClip(0, 0, 220, 176);
            // Owned count as "X n" under the item, and the price beside a coin icon below it.
            Fonts.drawString(g1, 1, (new StringBuffer()).append("X ").append(powerupCounts[i2]).toString(), (110 - (int)slideOffset2) + l3, j2 + (Resources.images[5].getHeight() >> 2) + (Resources.images[5].getHeight() >> 4), 17, -1);
            g1.drawImage(Resources.images[69], (110 - (int)slideOffset2) + l3, (j2 + (Resources.images[5].getHeight() >> 1)) - Resources.images[69].getHeight() + fontShift, 10);
            Fonts.drawString(g1, 1, (new StringBuffer()).append("").append(levelCosts[i2]).toString(), (110 - (int)slideOffset2) + l3, (j2 + (Resources.images[5].getHeight() >> 1)) - Resources.images[69].getHeight() + (Resources.images[69].getHeight() >> 3) + fontShift, 6, -1);
        }

        g1.setClip(0, 0, 220, 176);
        Engine.drawSoftKeys(g1, 20, -1, 18);
    }

    /**
     * Arms item i2's pop; the next updateItemAnimations call sets its offset to 160 and state 2.
     */
    public static void animateItem(int i2)
    {
        pressOffsets[i2] = 0;
        pressStates[i2] = 1;
    }

    public static void updateItemAnimations()
    {
        // State 2 shrinks the offset by 24 per call: 160, 136, ... 16, then -8 is clamped to 0 and
        // the item returns to state 0 after seven steps.
        for (int i2 = 0; i2 < 3; i2++)
            switch (pressStates[i2])
            {
            case 1:
                pressOffsets[i2] = 160;
                pressStates[i2] = 2;
                break;

            case 2:
                if (pressOffsets[i2] > 0)
                {
                    pressOffsets[i2] -= 24;
                    if (pressOffsets[i2] <= 0)
                    {
                        pressOffsets[i2] = 0;
                        pressStates[i2] = 0;
                    }
                }
                break;
            }

    }

    public static void animateBubble(int i2)
    {
        bubbleOffsets2[0] = 0;
        bubbleStates[0] = 1;
    }

    public static void updateBubbleAnimations()
    {
        // Same two-stage pop as updateItemAnimations, applied to all five bubble slots.
        for (int i2 = 0; i2 < 5; i2++)
            switch (bubbleStates[i2])
            {
            case 1:
                bubbleOffsets2[i2] = 160;
                bubbleStates[i2] = 2;
                break;

            case 2:
                if (bubbleOffsets2[i2] > 0)
                {
                    bubbleOffsets2[i2] -= 24;
                    if (bubbleOffsets2[i2] <= 0)
                    {
                        bubbleOffsets2[i2] = 0;
                        bubbleStates[i2] = 0;
                    }
                }
                break;
            }

    }

    public static void startScoreCount(boolean flag)
    {
        // A zero score finishes at once and skips the coin bonus and the coin credit.
        if (score == 0)
        {
            score2 = 0;
            finished = true;
            return;
        }
        // flag adds a flat 10 coins before counting starts.
        if (flag)
            coins += 10;
        tickCounter = 0;
        bonusPoints = 0;
        score2 = 0;
        finished = false;
        // count-up speed grows with the score, clamped to 1..16 and scaled by 4
        stepSize = score / 64;
        if (stepSize <= 0)
            stepSize = 1;
        else
        if (stepSize > 16)
            stepSize = 16;
        // Examples: score 100 gives 1 then 4 points per call; 640 gives 10 then 40 (16 calls);
        // 5000 gives 78, clamped to 16, then 64 (79 calls).
        stepSize <<= 2;
    }

    private static void countScore(int i2)
    {
        // Called every frame; does nothing after finishing or once the target is reached.
        if (finished || score2 >= i2)
            return;
        score2 += stepSize;
        tickCounter += stepSize;
        // One bonus coin per 1000 counted points shows while counting; with step 64 the counter
        // hits 1024 and restarts at 0, dropping the 24 extra.
        if (tickCounter >= 1000)
        {
            tickCounter = 0;
            bonusPoints++;
        }
        // The last step may overshoot; finishScoreCount sets the exact value.
        if (score2 >= i2)
        {
            if (bonusPoints < i2 / 1000)
                bonusPoints = i2 / 1000;
            finishScoreCount(i2);
            return;
        }
        else
        {
            return;
        }
    }

    private static void finishScoreCount(int i2)
    {
        // The guard keeps a skip key and the natural end from both crediting coins.
        if (!finished)
        {
            score2 = i2;
            // Coins credited are whole thousands of the score, e.g. 5432 gives 5, replacing the
            // bonusPoints shown during the count.
            coins += i2 / 1000;
            bonusPoints = 0;
            finished = true;
            Storage.save("SYSDATA", 0);
            return;
        } else
        {
            return;
        }
    }

    public static void initMascot()
    {
        // Game mode 1 has no mascot; update and draw check the same condition, so animations are
        // only used after this call has filled them.
        if (Game.gameMode != 1)
        {
            phase = 0;
            // Idle animation uses half of image 92's width per frame with two 400 ms entries; the
            // warning one uses a third of image 93's width with three entries.
            animations[0] = new Animation(new int[] {
                Resources.images[92].getWidth() / 2
            }, new int[] {
                Resources.images[92].getHeight()
            }, new long[][] {
                new long[] {
                    400L, 400L
                }
            });
            animations[1] = new Animation(new int[] {
                Resources.images[93].getWidth() / 3
            }, new int[] {
                Resources.images[93].getHeight()
            }, new long[][] {
                new long[] {
                    120L, 120L, 100L
                }
            });
        }
    }

    public static void updateMascot(long l3)
    {
        if (Game.gameMode == 1)
            return;
        // Warning starts as soon as dangerWarning is set, but idle resumes only after the warning
        // animation is done, so a short warning still plays in full.
        if (phase == 0 && dangerWarning)
        {
            phase = 1;
            animations[1].restart();
        } else
        if (phase == 1 && !dangerWarning && animations[1].isDone())
        {
            phase = 0;
            animations[0].restart();
        }
        // Only the current phase's animation advances, and restart rewinds the other when it takes
        // over.
        animations[phase].update(l3);
    }

    public static void drawMascot(Painter g1, int i2, int j2)
    {
        if (Game.gameMode == 1)
            return;
        switch (phase)
        {
        case 0:
            animations[0].draw(g1, Resources.images[92], i2, j2, 33);
            return;

        case 1:
            animations[1].draw(g1, Resources.images[93], i2, j2, 33);
            break;
        }
    }

    public static void openPauseMenu()
    {
        // Music stops when play is paused.
        if (Music.enabled)
            Music.stop();
        // Four entries always, plus one when vibration is supported.
        int i2 = 3;
        i2 = i2 + 1;
        if (Engine.vibrationSupported)
            i2++;
        byte abyte0[][] = new byte[i2][];
        int j2 = 0;
        abyte0[j2++] = buttonFrames[0];
        abyte0[j2++] = buttonFrames[1];
        abyte0[j2++] = buttonFrames[2];
        if (Engine.vibrationSupported)
            abyte0[j2++] = buttonFrames[3];
        abyte0[j2++] = buttonFrames[4];
        // j2 is the filled count, 4 or 5, so the vibration row is skipped cleanly when absent.
        MenuList.open(Texts.strings, abyte0, (byte)26, (short)110, (short)88, 0, j2, 3, 0, 0, Ranking.menuStyle);
        // Entry 2 is the music toggle; entry j2 - 2 equals 3, the vibration row, when that row
        // exists.
        MenuList.setValue(2, !Music.enabled ? 0 : 1);
        if (Engine.vibrationSupported)
            MenuList.setValue(j2 - 2, !Engine.vibrationEnabled ? 0 : 1);
        MenuList.animated = true;
        // Rain is suspended while paused; rainSpawned records this so updatePauseMenu can bring it
        // back on resume.
        if (rainActive)
        {
            rainActive = false;
            rainSpawned = true;
        }
        onPaused();
    }

    public static void updatePauseMenu()
    {
        MenuList.update();
        if (!MenuList.isClosing())
        {
            // Input is ignored until the view has slid fully to -176.
            if (MenuList.isBackPressed() && viewOffsetY <= -176)
            {
                pendingState = 104;
                MenuList.close();
            } else
            if (MenuList.isSelectPressed() && viewOffsetY <= -176)
            {
                if (MenuList.selectedIndex == 0)
                {
                    pendingState = 104;
                    MenuList.close();
                } else
                if (MenuList.selectedIndex == 1)
                {
                    pendingState = 106;
                    MenuList.close();
                } else
                if (MenuList.selectedIndex == 2)
                    MenuList.toggleSelected();
                else
                if (Engine.vibrationSupported && MenuList.selectedIndex == 3)
                    MenuList.toggleSelected();
                else
                if (MenuList.selectedIndex == MenuList.itemCount - 1)
                {
                    pendingState = 107;
                    MenuList.close();
                }
            } else
            if (MenuList.isValueChanged())
            {
                if (MenuList.getChangedIndex() == 2)
                {
                    Music.enabled = MenuList.getChangedValue() == 0 ? false : true;
                    Storage.save("SYSDATA", 0);
                }
                if (Engine.vibrationSupported && MenuList.getChangedIndex() == 3)
                {
                    // The new vibration value is stored, and a short 100 ms vibration confirms
                    // turning it on.
                    if (Engine.vibrationEnabled = MenuList.values[3] != 0)
                    {
                        if (Engine.vibrationEnabled)
                            Engine.vibrate(100);
                    }
                    Storage.save("SYSDATA", 0);
                }
            }
            if (viewOffsetY > -176)
            {
                // Slides 176 pixels per 500 ms of frame time, e.g. 17 pixels for a 50 ms frame,
                // clamped at -176.
                viewOffsetY -= (176L * (long)Engine.frameDelta) / 500L;
                if (viewOffsetY < -176)
                    viewOffsetY = -176;
            }
            return;
        }
        // Only resuming (104) slides the view back down to viewRestY; other exits switch as soon
        // as the list is closed.
        if (pendingState == 104 && viewOffsetY < viewRestY)
            viewOffsetY += (176L * (long)Engine.frameDelta) / 500L;
        if (viewOffsetY >= viewRestY)
            viewOffsetY = viewRestY;
        if (MenuList.isClosed())
        {
            // Rain suspended by openPauseMenu comes back only when play resumes.
            if (rainSpawned && pendingState == 104)
            {
                rainActive = true;
                rainSpawned = false;
            }
            // For resume the switch waits until the view is back at rest, avoiding a jump.
            if (viewOffsetY == viewRestY || pendingState != 104)
                Engine.switchState(pendingState);
        }
    }

    public static void drawPauseMenu(Painter g1)
    {
        // States 106 and 107 show the tiled backdrop instead of the frozen game.
        if (Engine.state > 105 && Engine.state < 108)
            drawTiled(g1, Resources.images[70], 0, 0);
        else
            drawGame(g1, 11);
        MenuList.draw(g1);
        Engine.drawSoftKeys(g1, 17, -1, 18);
    }

    public static void openQuitConfirm()
    {
        MenuList.open(Texts.strings, confirmFrames, (byte)54, (short)110, (short)88, 1, confirmFrames.length, 3, 0, 0, Ranking.menuStyle);
        // The second entry is preselected, so a hasty confirm leads back to state 105.
        MenuList.select(1);
    }

    public static void updateQuitConfirm()
    {
        MenuList.update();
        if (!MenuList.isClosing())
        {
            if (MenuList.isBackPressed())
            {
                pendingState = 105;
                MenuList.close();
            } else
            if (MenuList.isSelectPressed())
                if (MenuList.selectedIndex == 0)
                {
                    pendingState = 101;
                    MenuList.close();
                } else
                if (MenuList.selectedIndex == 1)
                {
                    pendingState = 105;
                    MenuList.close();
                }
        } else
        if (MenuList.isClosed())
            if (pendingState == 101)
                Engine.setState(pendingState);
            else
                Engine.switchState(pendingState);
    }

    public static void openRestartConfirm()
    {
        MenuList.open(Texts.strings, confirmFrames, (byte)21, (short)110, (short)88, 1, confirmFrames.length, 3, 0, 0, Ranking.menuStyle);
        MenuList.select(1);
    }

    public static void updateRestartConfirm()
    {
        MenuList.update();
        if (!MenuList.isClosing())
        {
            if (MenuList.isBackPressed())
            {
                pendingState = 105;
                MenuList.close();
            } else
            if (MenuList.isSelectPressed())
                if (MenuList.selectedIndex == 0)
                {
                    // Game mode 0 returns to state 50 with entryMode 1; other modes reset the
                    // ranking page and mode and go to state 6.
                    if (gameMode == 0)
                    {
                        LevelSelect.entryMode = 1;
                        pendingState = 50;
                    } else
                    {
                        Ranking.page = 0;
                        Ranking.mode = -1;
                        pendingState = 6;
                    }
                    MenuList.close();
                } else
                if (MenuList.selectedIndex == 1)
                {
                    pendingState = 105;
                    MenuList.close();
                }
        } else
        if (MenuList.isClosed())
            if (pendingState == 105)
                Engine.switchState(pendingState);
            else
                Engine.setState(pendingState);
    }

    private static void saveHighScore()
    {
        // The stored short is masked to 16 unsigned bits so scores up to 65535 compare correctly;
        // the store keeps only the low 16 bits of larger scores.
        int j2 = LevelSelect.highScores[LevelSelect.world][LevelSelect.currentLevel[LevelSelect.world]] & 0xffff;
        if (score > j2)
            LevelSelect.highScores[LevelSelect.world][LevelSelect.currentLevel[LevelSelect.world]] = (short)score;
        Storage.save("PLYDATA", 0);
    }

    public static void updateLevelComplete(boolean flag)
    {
        // flag gates the whole screen; false ignores input.
        if (!flag)
            return;

        if (!finished)
        {
            // Any confirm key or tap skips the count-up and credits coins at once; countScore then
            // returns because finished is set.
            if (Engine.isKey((byte)5, true) || Engine.isSoftKey(0) || Engine.isKey((byte)4, true) || Engine.isKey((byte)15, true) || Engine.isTapped())
                finishScoreCount(score);
            countScore(score);
            return;
        }

        if (Engine.isKey((byte)5, true) || Engine.isSoftKey(0) || Engine.isKey((byte)4, true) || Engine.isKey((byte)15, true))
        {
            // Finishing the highest unlocked level unlocks the next, except level 19, which leads
            // to state 109 with entryMode 3.
            if (LevelSelect.currentLevel[LevelSelect.world] == LevelSelect.unlockedLevel[LevelSelect.world])
            {
                if (LevelSelect.currentLevel[LevelSelect.world] == 19)
                {
                    saveHighScore();
                    LevelSelect.entryMode = 3;
                    Engine.setState(109);
                    return;
                }
                LevelSelect.unlockedLevel[LevelSelect.world]++;
                LevelSelect.entryMode = 2;
                // currentLevel is not changed above, so the high score is stored for the level
                // just played.
                saveHighScore();
                Engine.setState(50);
            } else
            {
                saveHighScore();
                LevelSelect.entryMode = 1;
                Engine.setState(50);
            }
        }
    }

    public static void drawLevelComplete(Painter g1, int i2)
    {
        // k2 is the centre of the result panel, moved by i2 so callers can slide the screen.
        int k2 = 88 + (Resources.images[74].getHeight() >> 2) + i2;
        int topY = k2 - (Resources.images[77].getHeight() >> 1);
        int i3 = (k2 - (Resources.images[77].getHeight() >> 1)) + (Resources.images[73].getHeight() >> 1);
        int j3 = 110 + (Resources.images[74].getWidth() >> 1) + (Resources.images[75].getWidth() >> 1);
        int k3 = 110 - (Resources.images[74].getWidth() >> 1) - (Resources.images[75].getWidth() >> 1);
        int l3 = topY - (Resources.images[75].getHeight() >> 2);
        // Sway advances one pixel every 6 frames and changes direction each half cycle; e.g. an
        // ornament 48 wide flips every 24 frames after moving 4 pixels.
        swayCounter++;
        if (swayRight && swayCounter % 6 == 0)
            swayOffset++;
        if (!swayRight && swayCounter % 6 == 0)
            swayOffset--;
        if (swayCounter == Resources.images[75].getWidth() >> 1)
        {
            swayCounter = 0;
            swayRight = !swayRight;
        }
        // Bob rises by 3 to 12, then falls by 1; on reaching -1 the second test fires in the same
        // frame, giving 2, so it stays between about -1 and 12.
        if (pulseUp && --pulseValue < 0)
            pulseUp = false;
        if (!pulseUp && (pulseValue += 3) > 9)
            pulseUp = true;
        drawTiled(g1, Resources.images[70], 0, 0);
        g1.drawImage(Resources.images[74], 110, topY - pulseValue, 3);
        g1.drawImage(Resources.images[77], 110, k2, 3);
        g1.drawImage(Resources.images[75], j3 + swayOffset, l3, 3);
        g1.drawImage(Resources.images[75], k3 - swayOffset, l3, 3);
        g1.drawImage(Resources.images[76], k3 - swayOffset, topY, 3);
        g1.drawImage(Resources.images[76], j3 + swayOffset, topY, 3);
        g1.drawImage(Resources.images[73], 110, i3, 3);
        int l2 = i3 + (Resources.images[73].getHeight() >> 1) + (Resources.images[78].getHeight() >> 4);
        g1.drawImage(Resources.images[78], 110, l2, 3);
        int j2 = (i3 - (Resources.images[73].getHeight() >> 1) + (Resources.images[73].getHeight() >> 2)) - (Resources.images[73].getHeight() >> 4);
        Fonts.drawString(g1, 0, Texts.strings[81], 110, j2, 17, -1);
        int k1 = Resources.images[79].getWidth() + Fonts.stringWidth(0, (new StringBuffer()).append(" ").append(score2).toString());
        int scoreY = k2 + Resources.images[79].getHeight() + Resources.images[79].getOffsetY();
        g1.drawImage(Resources.images[79], 110 - (k1 >> 1), scoreY, 6);
        Fonts.drawString(g1, 0, (new StringBuffer()).append(" ").append(score2).toString(), (110 - (k1 >> 1)) + Resources.images[79].getWidth(), scoreY, 6, -1);
        k1 = Resources.images[69].getWidth() + Fonts.stringWidth(0, (new StringBuffer()).append(" ").append(coins + bonusPoints).toString());
        // The shift applies to the whole sum, placing the coin line midway between the plaque text
        // line and the score line.
        int coinsY = l2 + Resources.images[78].getOffsetY() - (Fonts.getHeight(0) >> 1) + scoreY >> 1;
        g1.drawImage(Resources.images[69], 110 - (k1 >> 1), coinsY, 6);
        Fonts.drawString(g1, 0, (new StringBuffer()).append(" ").append(coins + bonusPoints).toString(), (110 - (k1 >> 1)) + Resources.images[69].getWidth(), coinsY, 6, -1);
        // Soft key 17 is shown while counting, 24 once a confirm will leave.
        if (!finished)
        {
            Engine.drawSoftKeys(g1, 17, -1, -1);
            return;
        }
        Engine.drawSoftKeys(g1, 24, -1, -1);
    }

    public static void updateRankedResult(boolean flag)
    {
        if (!flag)
            return;
        // Input below runs only while the dialog's state is 0; otherwise only the dialog is
        // served.
        if (Engine.dialog.getState() == 0)
        {
            // Set when the dialog's button was used; the next frame with dialog state 0 goes to
            // state 4.
            if (bonusAwarded)
            {
                bonusAwarded = false;
                Engine.setState(4);
                return;
            }
            if (!finished)
            {
                if (Engine.isKey((byte)6, true) || Engine.isSoftKey(1) || Engine.isKey((byte)5, true) || Engine.isSoftKey(0) || Engine.isKey((byte)4, true) || Engine.isKey((byte)15, true) || Engine.isTapped())
                    finishScoreCount(score);
                countScore(score);
            } else
            {
                // A win or loss opens the result dialog once, stores the score for ranking mode
                // one or two, clears both flags and saves the ranking data.
                if (playerWon || playerLost)
                {
                    Engine.dialog.open(Texts.strings[77], 1, Texts.strings[78], 1, new Bitmap[] {
                        Resources.images[17], null, null
                    }, 110, 88, 193, 154, -292728, -207917, -1);
                    if (playerWon)
                    {
                        Ranking.modeOneScore = score;
                    } else
                    if (playerLost)
                    {
                        Ranking.modeTwoScore = score;
                    }
                    playerWon = false;
                    playerLost = false;
                    Storage.save("RNKDATA", 0);
                }
                if (Engine.isKey((byte)5, true) || Engine.isSoftKey(0) || Engine.isKey((byte)4, true) || Engine.isKey((byte)15, true))
                {
                    // Confirm sets gameMode from the screen (1 for state 992, else 2) before state
                    // 101.
                    gameMode = Engine.state != 992 ? 2 : 1;
                    Engine.setState(101);
                } else
                if (Engine.isKey((byte)6, true) || Engine.isSoftKey(1))
                {
                    // Soft key 1 opens the ranking at page 0, for mode 1 from state 992 or mode 2
                    // from state 993.
                    if (Engine.state == 992)
                        Ranking.mode = 1;
                    else
                    if (Engine.state == 993)
                        Ranking.mode = 2;
                    Ranking.page = 0;
                    Engine.setState(13);
                }
            }
        } else
        if (Engine.dialog.isPressed(0) || Engine.isKey((byte)5, true) || Engine.isSoftKey(0) || Engine.isKey((byte)4, true) || Engine.isKey((byte)15, true))
        {
            Feedback.trigger();
            bonusAwarded = true;
        }
        Engine.dialog.update(Engine.frameDelta, Engine.isKey((byte)12, false) || Engine.isKey((byte)0, false), Engine.isKey((byte)18, false) || Engine.isKey((byte)1, false), Engine.pointerX[0], Engine.pointerY[0], Engine.pointerState[0] == 1, Engine.pointerState[0] == 2, Engine.pointerState[0] == 0);
    }

    public static void drawRankedResult(Painter graphics, int yOffset)
    {
        graphics.setClip(0, 0, 220, 176);
        drawTiled(graphics, Resources.images[70], 0, 0);

        int j2;
        int panelY;

        // State 992 lays out around image 13 and header string 74; other states use image 14 and
        // string 75.
        if (Engine.state == 992)
        {
            j2 = ((176 - ((Resources.images[13].getHeight() >> 1) + Resources.images[77].getHeight())) >> 2) + yOffset;
            panelY = Resources.images[13].getHeight();
        } else
        {
            j2 = ((176 - ((Resources.images[14].getHeight() >> 1) + Resources.images[77].getHeight())) >> 2) + yOffset;
            panelY = Resources.images[14].getHeight();
        }

        int k2 = (88 + (panelY >> 2)) + yOffset;
        String header;

        if (Engine.state == 992)
        {
            header = Texts.strings[74];
            graphics.drawImage(Resources.images[77], 110, k2, 3);
            graphics.drawImage(Resources.images[13], 110, k2 - (Resources.images[77].getHeight() >> 1), 3);
        } else
        {
            header = Texts.strings[75];
            graphics.drawImage(Resources.images[77], 110, k2, 3);
            graphics.drawImage(Resources.images[14], 110, k2 - (Resources.images[77].getHeight() >> 1), 3);
        }

        Fonts.drawString(graphics, 0, header, 110, j2, 3, -1);

        int coinsWidth = Resources.images[69].getWidth() + Fonts.stringWidth(0, (new StringBuffer()).append(" ").append(coins + bonusPoints).toString());
        int scoreWidth = Resources.images[79].getWidth() + Fonts.stringWidth(0, (new StringBuffer()).append(" ").append(score2).toString());
        // Coins row sits just above the panel centre, with the score row one score-icon height
        // plus half a coin width lower.
        int coinsY = k2 - (Resources.images[69].getWidth() >> 2);
        graphics.drawImage(Resources.images[69], 110 - (coinsWidth >> 1), coinsY, 6);
        Fonts.drawString(graphics, 0, (new StringBuffer()).append(" ").append(coins + bonusPoints).toString(), (110 - (coinsWidth >> 1)) + Resources.images[69].getWidth(), coinsY, 6, -1);
        int scoreY = coinsY + (Resources.images[79].getHeight() + (Resources.images[69].getWidth() >> 1));
        graphics.drawImage(Resources.images[79], 110 - (scoreWidth >> 1), scoreY, 6);
        Fonts.drawString(graphics, 0, (new StringBuffer()).append(" ").append(score2).toString(), (110 - (scoreWidth >> 1)) + Resources.images[79].getWidth(), scoreY, 6, -1);

        if (Engine.dialog.getState() == 0)
            if (!finished)
            {
                Engine.drawSoftKeys(graphics, 17, -1, -1);
            } else
            {
                Engine.drawSoftKeys(graphics, 23, -1, 18);
            }
    }

    public static void updateLevelFailed(boolean flag)
    {
        if (!flag)
            return;
        // Soft key 1 goes to state 50 with entryMode 1, and confirm goes to 101; both save player
        // data first.
        if (Engine.isKey((byte)6, true) || Engine.isSoftKey(1))
        {
            Storage.save("PLYDATA", 0);
            LevelSelect.entryMode = 1;
            Engine.setState(50);
            return;
        }
        if (Engine.isKey((byte)5, true) || Engine.isSoftKey(0) || Engine.isKey((byte)4, true) || Engine.isKey((byte)15, true))
        {
            Storage.save("PLYDATA", 0);
            Engine.setState(101);
            return;
        } else
        {
            return;
        }
    }

    public static void drawLevelFailed(Painter g1, int i2)
    {
        int j2 = 88 + i2;
        // k2 centres image 82 so its top edge meets the top of image 84 centred at j2.
        int k2 = (j2 - (Resources.images[84].getHeight() >> 1)) + (Resources.images[82].getHeight() >> 1);
        drawTiled(g1, Resources.images[70], 0, 0);
        g1.drawImage(Resources.images[84], 110, j2, 3);
        g1.drawImage(Resources.images[82], 110, k2, 3);
        Fonts.drawString(g1, 0, Texts.strings[80], 110, (k2 - (Resources.images[82].getHeight() >> 1)) + (Resources.images[82].getHeight() >> 2) + (Resources.images[82].getHeight() >> 3), 3, -1);
        g1.drawImage(Resources.images[83], 110, j2, 3);
        Engine.drawSoftKeys(g1, 23, -1, 25);
    }

    public static void updatePressKey()
    {
        // Any key or tap resets the ranking page and goes to state 50.
        if (Engine.isKey((byte)5, true) || Engine.isSoftKey(0) || Engine.isKey((byte)6, true) || Engine.isSoftKey(1) || Engine.isKey((byte)15, true) || Engine.isKey((byte)4, true) || Engine.isTapped())
        {
            Ranking.page = 0;
            Engine.setState(50);
            return;
        } else
        {
            return;
        }
    }

    public static void drawPressKey(Painter g1)
    {
        g1.setClip(0, 0, 220, 176);
        g1.setColor(-1);
        Ranking.drawBackground(g1, 0, false);
        // j2 is the free height left over, split so a third sits above the image and the prompt
        // lies in the next third.
        int j2 = 176 - (Resources.images[81].getHeight() + Fonts.getHeight(1));
        g1.setColor(-1);
        g1.drawImage(Resources.images[81], 110, (Resources.images[81].getHeight() >> 1) + (j2 / 3), 3);
        // The prompt blinks on a 100 frame-time cycle.
        if (Engine.blink(100))
            Fonts.drawString(g1, 0, Texts.strings[43], 110, (j2 / 3 << 1) + Resources.images[81].getHeight() + (Fonts.getHeight(1) >> 1), 3, -1);
    }

    private static int indexOfPowerCode(int i2)
    {
        // Linear search; returns -1 for a code not in powerCodes.
        for (int j2 = 0; j2 < powerCodes.length; j2++)
            if (i2 == powerCodes[j2])
                return j2;

        return -1;
    }

    public static boolean shouldShowPowerInfo(int i2)
    {
        // True for a known code not yet achieved; trialMode shows it every time.
        return indexOfPowerCode(i2) != -1 && (!achieved[indexOfPowerCode(i2)] || trialMode);
    }

    public static void showPowerInfo(int i2)
    {
        try
        {
            int j2 = 219;
            j2 = Math.min(j2, 229);
            // Code position picks title 86+n, text 91+n and image "/pw_up(n+1).png", e.g. code 6
            // gives n 2, strings 88 and 93, file "/pw_up3.png".
            Engine.dialog.open(Texts.strings[86 + indexOfPowerCode(i2)], 1, Texts.strings[91 + indexOfPowerCode(i2)], 1, Bitmap.load((new StringBuffer()).append("/pw_up").append(indexOfPowerCode(i2) + 1).append(".png").toString()), new Bitmap[] {
                Resources.images[17], null, null
            }, 110, 88, j2, 154, -292728, -207917, -1);
            // Restarts the timer used by updatePowerInfo for its one-time toast.
            elapsedMs = 0L;
            timeoutFired = false;
            return;
        }
        catch (IOException ioexception)
        {
            // A missing or unreadable image skips the dialog and returns to state 103.
            Engine.setState(103);
        }
    }

    public static void showFirstTip()
    {
        Engine.dialog.open(Texts.strings[34], 1, Texts.strings[96], 1, new Bitmap[] {
            Resources.images[17], null, null
        }, 110, 88, 217, 154, -292728, -207917, -1);
        // Recorded so the tip is shown only once if callers check this flag.
        dialogShown[0] = true;
    }

    public static void showSecondTip()
    {
        Engine.dialog.open(Texts.strings[35], 1, Texts.strings[97], 1, new Bitmap[] {
            Resources.images[17], null, null
        }, 110, 88, 217, 154, -292728, -207917, -1);
        dialogShown[1] = true;
    }

    public static void updatePowerInfo(int i2)
    {
        // Dialog state 0 means it has closed, ending the screen.
        if (Engine.dialog.getState() != 0)
        {
            // Feedback only plays when the dialog is in state 2 as the close input arrives.
            if (Engine.dialog.isPressed(0) || Engine.isKey((byte)5, true) || Engine.isSoftKey(0) || Engine.isKey((byte)4, true) || Engine.isKey((byte)15, true))
                if (Engine.dialog.getState() == 2)
                    Feedback.trigger();
            Engine.dialog.update(Engine.frameDelta, Engine.isKey((byte)12, false) || Engine.isKey((byte)0, false), Engine.isKey((byte)18, false) || Engine.isKey((byte)1, false), Engine.pointerX[0], Engine.pointerY[0], Engine.pointerState[0] == 1, Engine.pointerState[0] == 2, Engine.pointerState[0] == 0);
            // In game mode 0, after more than 1000 ms open, one toast with string 98 appears.
            if (gameMode == 0)
                if (elapsedMs > 1000L && !timeoutFired)
                {
                    timeoutFired = true;
                    Engine.toast.show(Texts.strings[98], 1, 207, -292728, -1);
                } else
                {
                    elapsedMs += Engine.frameDelta;
                }
        } else
        {
            // i2 must be a code in powerCodes; an unknown one gives index -1 and the array write
            // throws.
            if (gameMode == 0)
            {
                achieved[indexOfPowerCode(i2)] = true;
                Storage.save("SYSDATA", 0);
            }
            Engine.setState(103);
        }
    }

    public static void drawDialog(Painter g1)
    {
        Engine.dialog.draw(g1);
    }

    public static void releaseBackBuffer()
    {
        Game.backBuffer = null;
    }

    public static Bitmap createTiledImage(int i2, int j2, Bitmap tile)
    {
        // Size rounds up to whole tiles plus one; width 220 with a 32-pixel tile gives 7 tiles
        // (224), and the fixed height 176 gives 6 (192).
        int k2 = i2 / tile.getWidth() + 1;
        int l2 = 176 / tile.getHeight() + 1;
        return new Bitmap(k2 * tile.getWidth(), l2 * tile.getHeight());
    }

    public static void tileImage(Bitmap target, Bitmap tile, int tx, int ty)
    {
        int l2 = tile.getWidth();
        // Both offsets are taken modulo the tile width; loops begin one tile earlier and end one
        // later so shifted tiles leave no gaps.
        int i3 = tx % l2;
        int m3 = ty % l2;
        for (int j3 = m3 - l2; j3 < target.getHeight() + l2; j3 += l2)
        {
            for (int k3 = i3 - l2; k3 < target.getWidth() + l2; k3 += l2)
                target.getPainter().drawImage(tile, k3, j3, 0);

        }

    }

    // Fills the whole screen with the tile, starting one tile before the offset
    private static void drawTiled(Painter g1, Bitmap tile, int tx, int ty)
    {
        g1.setClip(0, 0, 220, 176);
        int k2 = tile.getWidth();
        // Java's % keeps the sign, so a negative offset starts further left, still covering the
        // screen.
        int l2 = tx % k2;
        int m2 = ty % k2;
        for (int i3 = m2 - k2; i3 < 176 + k2; i3 += k2)
        {
            for (int j3 = l2 - k2; j3 < 220 + k2; j3 += k2)
                g1.drawImage(tile, j3, i3, 0);

        }

    }

    public static void updateShake()
    {
        if (dangerWarning)
        {
            // X direction flips every call; magnitude is a second random(225)/100 draw, forced to
            // 1 when the first draw gives 0 or less.
            velocityX = velocityX <= 0 ? Engine.random(225) / 100 <= 0 ? 1 : Engine.random(225) / 100 : -(Engine.random(225) / 100 <= 0 ? 1 : Engine.random(225) / 100);
            if (velocityY > 0)
            {
                // Y also alternates sign, using random(150)/100 in the same way.
                velocityY = -(Engine.random(150) / 100 <= 0 ? 1 : Engine.random(150) / 100);
            } else
            {
                velocityY = Engine.random(150) / 100 <= 0 ? 1 : Engine.random(150) / 100;
                return;
            }
        } else
        {
            // Without a warning both velocities are zeroed so the shake stops at once.
            velocityY = 0;
            velocityX = 0;
            return;
        }
    }
}
