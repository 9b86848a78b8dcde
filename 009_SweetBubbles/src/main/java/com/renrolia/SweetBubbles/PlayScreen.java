/*
 * Drives the menu and result screens around the levels: a three-item coin shop with purchase
 * animations, an options menu with sound and vibration toggles, exit and retry confirmations, the
 * level-complete, challenge-result and level-failed screens, the title screen, power-up tip
 * dialogs and tiled background helpers. Each screen is a pair of static update and draw methods
 * that share the static fields below. They read keys and pointer state from Game, move on through
 * Game.setState or Game.switchState, and persist through Storage.save. Result screens count the
 * score up after startScoreCount: stepScoreCount adds a clamped step per frame, and
 * finishScoreCount credits one coin per 1000 points at most once. Each menu is built by its init
 * method before its update method runs, and initCharacterAnims has to run before the character is
 * updated or drawn.
 */
package com.renrolia.SweetBubbles;

import java.io.IOException;

import unnamed.GameGraphics;
import unnamed.GameImage;

/**
 * All members are static, and each screen's update and draw methods share them. Names used without
 * qualification, such as score, coins, menuOffsetY, repeatGuard and pendingReset, are static
 * members inherited through ScreenBase.
 */
public final class PlayScreen extends ScreenBase {

    public static int scrollTicks = 0;
    /**
     * Screen the shop leaves for once the closed info box reports mode 0. The value -1 means no
     * transition is pending, and the key 5 and key 6 presses in updateShop are only accepted while
     * it is -1.
     */
    public static int nextScreen;

    /**
     * Shop cursor. Values 0 to 2 are the item slots. When controlMode is not 2, index slotCount-1
     * is the back button that select leaves the shop from. The pointer back area sets the cursor
     * to 3.
     */
    static int selectedIndex;
    /**
     * Target armed by a pointer state-1 event. A later state-0 event completes the action only if
     * it lands on the same target, and -1 means nothing is armed.
     */
    public static int dragStartSlot;
    /**
     * Horizontal shift applied to all shop drawing. While it is positive, updateShop only shrinks
     * it and returns, so no input is read during the slide.
     */
    public static float slideOffset;
    /**
     * Coin cost of each shop slot (index aligned with slotOffsets/slotAnimStates).
     */
    private static final int[] slotCosts = {40, 60, 30};
    static int spareCounterD;
    /**
     * Y position of the shop slot row, used for pointer hit tests.
     */
    static int slotRowY;
    /**
     * Position and width passed to the info box for the selected slot's text. The locals labelY
     * and labelWidth in drawShop shadow these fields and do not update them.
     */
    static int labelX;
    static int spareCounterG;
    static int spareCounterH;
    static int labelY;
    static int labelWidth;
    /**
     * Selection the info box text was last shown for. Starting at -1 makes the first updateShop
     * call show the text for the current selection.
     */
    static int lastSelectedIndex = -1;
    /**
     * Number of cursor positions the shop navigation wraps over. Outside controlMode 2, index
     * slotCount-1 counts as the back button.
     */
    static int slotCount;
    /**
     * Per-slot scale boost for the purchase pop animation.
     */
    public static int[] slotOffsets = new int[3];
    /**
     * Per-slot animation state: 0=idle, 1=starting, 2=animating.
     */
    public static int[] slotAnimStates = new int[3];
    /**
     * Per-bubble animation offsets.
     */
    public static int[] bubbleOffsets = new int[5];
    /**
     * Per-bubble animation state: 0=idle, 1=starting, 2=animating.
     */
    public static int[] bubbleAnimStates = new int[5];
    /**
     * Score counted up so far by the result screens.
     */
    static int elapsedMs;
    /**
     * Coins earned so far while the score counts up (one per 1000 points).
     */
    static int overflowSeconds;
    /**
     * Score added since the last provisional coin. Reaching 1000 adds one to overflowSeconds and
     * restarts this counter from 0.
     */
    private static int msAccumulator;
    /**
     * True once the count-up has ended. finishScoreCount checks it, so coins are credited at most
     * once per startScoreCount.
     */
    private static boolean roundOver;
    /**
     * Score added per frame while counting up.
     */
    private static int tickStep;
    /**
     * Active animator: 0 plays the idle animation and 1 the pressed one. It indexes animators
     * directly.
     */
    private static int phaseIndex;

    /**
     * Only entries 0 and 1 are filled, by initCharacterAnims.
     */
    private static FrameAnimation[] animators = new FrameAnimation[3];
    /**
     * Text ids of the options menu entries.
     */
    private static final byte[][] frameSequences = {
        {20}, {41}, {11, 10}, {16, 15}, {21}
    };
    /**
     * Text ids of the confirm menu entries.
     */
    private static final byte[][] finalFrames = {
        {7}, {8}
    };
    /**
     * State to switch to once the open menu has closed.
     */
    private static int pendingState;
    /**
     * Direction of the side decorations' sway on the level-complete screen; drawLevelComplete
     * flips it.
     */
    private static boolean bobbingUp = true;

    /**
     * Frame counter for that sway. bobOffset changes on every sixth frame.
     */
    private static int bobTimer = 0;
    private static int bobOffset = 0;
    private static int spareTimerD = 0;
    /**
     * Vertical lift of the level-complete title image and its direction flag; drawLevelComplete
     * advances both.
     */
    private static int wobbleOffset = 0;
    private static boolean wobbleUp = false;
    /**
     * Set by showFirstHint and showSecondHint respectively.
     */
    static boolean[] hintShown = {false, false};
    /**
     * One flag per entry of lookupKeys. updatePowerUpTip sets a flag after the tip for that key
     * closes in gameMode 0. isKeyUnlocked reports true only while the flag is still false, unless
     * tipsAlwaysOn is set.
     */
    static boolean[] unlocked={false, false, false, false, false};
    /**
     * Key values whose positions index unlocked and the tip texts. indexOfKey maps 2, 4, 6, 8 and
     * 10 to 0 through 4.
     */
    private static byte[] lookupKeys={2, 4, 6, 8, 10};

    /**
     * Time the open tip dialog has been shown in gameMode 0; showPowerUpTip resets it. Past 1000,
     * a one-off notice appears, guarded by hintSent.
     */
    private static long idleMillis;
    private static boolean hintSent;
    /**
     * Jitter set by updateSway on each call. Both axes are zero whenever pressX is false.
     */
    public static int swayX = 0;
    public static int swayY = 0;

    /**
     * Shop screen — input and update.
     */
    public static void updateShop() {

        // Slide-in easing: each frame removes a quarter of the offset plus 0.001. For example, 100
        // becomes 74.999 and then about 56.248. The constant term makes the tail cross zero
        // instead of shrinking forever.
        if (slideOffset > 0f) {
            slideOffset = (float) (slideOffset - (slideOffset / 8f * 2f + 0.001));
            return;
        }
        // The last easing step can undershoot below zero, so the offset is pinned back to 0.
        slideOffset = 0f;
        // The shown coin count moves one step per frame toward the real one, so a 40-coin purchase
        // counts down over 40 frames.
        if (ScreenBase.displayCoins > ScreenBase.coins) {
            ScreenBase.displayCoins--;
        } else if (ScreenBase.displayCoins < ScreenBase.coins) {
            ScreenBase.displayCoins++;
        }
        updateSlotAnims();
        // A transition chosen on an earlier frame is carried out only after the closed info box
        // reaches mode 0.
        if (Game.infoBox.getMode() == 0 && (nextScreen != -1)) {

            Game.setState(nextScreen);

            return;
        }
        // Choosing a target here only closes the info box and returns. The state change itself
        // happens through the check above on a later frame.
        if (nextScreen == -1 && Game.isKey((byte) 5, true) || Game.isSoftKeyHit(0)) {
            nextScreen = 101;
            Game.infoBox.close();
            return;
        }
        // Same deferred pattern, this time targeting state 50 with LevelProgress.returnMode set to
        // 1.
        if (nextScreen == -1 && Game.isKey((byte) 6, true) || Game.isSoftKeyHit(1)) {
            nextScreen = 50;
            unnamed.LevelProgress.returnMode = 1;
            Game.infoBox.close();
            return;
        }
// Right moves the cursor with wrap-around: over slotCount positions in controlMode 2, otherwise
// over slotCount-1 so the back button is skipped. For example, with slotCount 4 outside
// controlMode 2, index 2 wraps to 0.
if(Game.isKey((byte)3, true) || Game.isKey((byte)16, true)) {
		selectedIndex = (selectedIndex + 1) % ((Game.controlMode==2)? slotCount : (slotCount-1));
	}
	if(Game.isKey((byte)2, true) || Game.isKey((byte)14, true)) {
		// Left wraps from 0 to the last position of the same range: slotCount-1 in controlMode 2,
		// otherwise slotCount-2.
		selectedIndex = selectedIndex==0? ((Game.controlMode==2)? slotCount-1 : slotCount-2) : (selectedIndex-1);
	}
	// Up and down behave the same outside controlMode 2. From any item slot they jump to index
	// slotCount-1, and from there back to slot 0.
	if((Game.isKey((byte)0, true) || Game.isKey((byte)12, true)) && Game.controlMode!=2) {
		selectedIndex = selectedIndex < (slotCount-1)? slotCount-1 : 0;
	}
	if((Game.isKey((byte)1, true) || Game.isKey((byte)18, true)) && Game.controlMode!=2) {
		selectedIndex = selectedIndex < (slotCount-1)? slotCount-1 : 0;
	}

        // Set only when a pointer state-0 event completes an armed, affordable slot. It is then
        // handled together with the select keys below.
        boolean selectPressed=false;
        int pointerXValue=Game.pointerX[0];
        int pointerYValue=Game.pointerY[0];

        // Back button area at the bottom of the screen.
        if (Game.controlMode!=2&&pointerXValue>(88-(Resources.images[38].getWidth()>>1))&&pointerXValue<(88+(Resources.images[38].getWidth()>>1))&&pointerYValue>(208-Resources.images[38].getHeight())){
			if(Game.pointerState[0]==1){
				// A state-1 event arms the back button only when it is already selected. A first
				// tap therefore just moves the cursor there, and a second tap, ending in a state-0
				// event, leaves for state 4.
				if(selectedIndex!=3) dragStartSlot=-1;
						else dragStartSlot=selectedIndex;
				Game.clearPointer();
			}else if(Game.pointerState[0]==0&&dragStartSlot==3) {
				nextScreen= 4;

					Game.infoBox.close();

			}
		selectedIndex=3;
		}else{
		// Slot centres sit at x 44, 88 and 132. Each hit box is one image 38 wide and runs from
		// 1.25 image heights above slotRowY to a quarter height below it. For example, a 32-pixel
		// image gives slotRowY-40 to slotRowY+8.
		for(int slot=0;slot<3;slot++){
			int slotX=(slot==0)? -44: ((slot==1)? 0 : 44);
			if(pointerXValue>(88+slotX-(Resources.images[38].getWidth()>>1))&&pointerXValue<(88+slotX+(Resources.images[38].getWidth()>>1))&&pointerYValue>(slotRowY-(Resources.images[38].getHeight()+(Resources.images[38].getHeight()>>2)))&&pointerYValue<(slotRowY+(Resources.images[38].getHeight()>>1)-(Resources.images[38].getHeight()>>2))){

				// Affordable slot: a state-1 event on an unselected slot only selects it, while a
				// state-1 event on the selected slot arms it. The matching state-0 event then
				// requests the purchase.
				if((ScreenBase.coins>=slotCosts[slot])){
					if(Game.pointerState[0]==1) {
					if(selectedIndex==slot&&(ScreenBase.coins>=slotCosts[selectedIndex])) dragStartSlot=selectedIndex;
						else dragStartSlot=-1;
					Game.clearPointer();
					}else if(Game.pointerState[0]==0&&dragStartSlot==slot) {
						selectPressed=true;
						Game.clearPointer();
					}
				}else {

				// Touching a slot the player cannot afford disarms and consumes the pointer, but
				// the cursor still moves to that slot.
				dragStartSlot=-1;
				Game.clearPointer();


				}
				selectedIndex=slot;
			}
		}
	}

	// The description (text 50 plus the index) is rebuilt only when the selection changes, not
	// every frame.
	if(lastSelectedIndex!=selectedIndex) {
		    Game.infoBox.show(Texts.strings[50+selectedIndex], 1, 88, labelX, labelY, labelWidth, -207917, 3, -1);
			   Game.infoBox.setActive(true);
			  lastSelectedIndex= selectedIndex;
		}
	 // Runs every frame so the info box receives the frame time, the two up/down key pairs and the
	 // pointer state.
	 Game.infoBox.update(Game.frameDelta, Game.isKey((byte)0, false) || Game.isKey((byte)12, false), Game.isKey((byte)1, false) || Game.isKey((byte)18, false), Game.pointerX[0], Game.pointerY[0], (Game.pointerState[0]==1), (Game.pointerState[0]==2), (Game.pointerState[0]==0));


	if(selectPressed||Game.isKey((byte)4, true)||Game.isKey((byte)15, true)) {
	// Selecting the back-button index outside controlMode 2 leaves for state 4 instead of buying.
	if(selectedIndex==(slotCount-1)&&Game.controlMode!=2) {
	            nextScreen = 4;

				Game.infoBox.close();
				return;
			}
			boolean success=false;
        // A purchase needs enough coins and a stock below 99, so counts stop at 99. If either
        // check fails, nothing changes and no animation plays.
        if(ScreenBase.coins>=slotCosts[selectedIndex]&&ScreenBase.unitCounts[selectedIndex]<99) {
			ScreenBase.coins-= slotCosts[selectedIndex];
			success=true;
		}
			if(success){
				ScreenBase.unitCounts[selectedIndex]++;
				// Both save records are written after each purchase, and then the slot's pop
				// animation starts.
				Storage.save("PLYDATA", 0);
				Storage.save("SYSDATA", 0);
			startSlotAnim(selectedIndex);
			}
	}
}

    /**
     * Shop screen — render.
     */
    public static void drawShop(GameGraphics canvas) {
        canvas.setClip(0, 0, 176, 208);
        canvas.setColor(-4267280);
        canvas.fillRect(0, 0, 176, 208);
        // Without image 5 only the plain fill is drawn, since every layout value below depends on
        // that image's size.
        if(Resources.images[5]==null) return;

		canvas.drawImage(Resources.images[5], (88-(int)slideOffset), 104, 3);
        // Shift binds looser than minus, so the y is (208 - panel height) / 4. For example, a
        // 120-pixel panel puts the text at 22.
        Fonts.drawString(canvas, 0, Texts.strings[83], 88, 208-Resources.images[5].getHeight()>>2, 3, -1);

        // Top edge of the panel, which is centred on y 104. The coin row and the slot row are
        // placed from it.
        int labelY=(104-(Resources.images[5].getHeight()>>1));
        // The coin icon and the number are centred as one unit of this combined width.
        int labelWidth=(Resources.images[69].getWidth()+Fonts.stringWidth(0, " "+ScreenBase.displayCoins ));
        canvas.drawImage(Resources.images[69], 88-(labelWidth>>1)-(int)slideOffset, labelY+(Resources.images[5].getHeight()>>4), 6);
        Fonts.drawString(canvas, 0, " "+ScreenBase.displayCoins , 88-(int)slideOffset -(labelWidth>>1)+(Resources.images[69].getWidth()), labelY+(Resources.images[5].getHeight()>>4), 6, -1);

        // A quarter of image 38's height, used to lift the back-button cursor. currentPick moves
        // the price rows down a quarter of the font height when font 1 reports type 0.
        int highlightShift=Resources.images[38].getHeight()>>2;
        int currentPick=0;
        if(Fonts.getType(1)==0) currentPick+=(Fonts.height(1)>>2);
        Game.infoBox.draw(canvas);
        // The cursor blinks. On blink frames it is drawn over the selected slot, or at the
        // back-button position once the index is past the slots. The image 26 draw after it is
        // outside this condition.
        if(Game.blink(50))
        if(selectedIndex<(Game.controlMode==2? slotCount : (slotCount-1))) {
			canvas.drawImage(Resources.images[38], ((88-(int)slideOffset)+((selectedIndex==0)? -44 : ((selectedIndex==1)? 0 : 44))), labelY+(Resources.images[5].getHeight()>>2), 3);
		}else {
		canvas.drawImage(Resources.images[38], 88-(int)slideOffset, 208-Resources.images[38].getHeight()+(Resources.images[38].getHeight()>>1)-highlightShift, 3);
		}
		if(Game.controlMode!=2) canvas.drawImage(Resources.images[26], 88-(int)slideOffset, 208-Resources.images[38].getHeight()+(Resources.images[38].getHeight()>>1)-highlightShift, 3);




        // Draw 3 shop slots with animation.
        for (int i = 0; i < 3; i++) {
            canvas.setClip(0, 0, 176, 208);
            // The slot frame switches to image 49 when the item is unaffordable, except while its
            // pop animation runs.
            canvas.drawImage((ScreenBase.coins < slotCosts[i] && slotAnimStates[i]==0)? Resources.images[49] : Resources.images[48], (88-(int)slideOffset)+((i==0)? -44 : ((i==1)? 0 : 44)), labelY+(Resources.images[5].getHeight()>>2), 3);
            // Scale 256 is the normal size, restored right after. A fresh pop offset of 160
            // therefore draws the icon at 416/256, about 1.6 times larger.
            canvas.setScale(256+slotOffsets[i], 256+slotOffsets[i]);
            // Icons come from images 55 to 57 when affordable and from 58 to 60 when not.
            canvas.drawImage(ScreenBase.coins < slotCosts[i]? Resources.images[i+58] : Resources.images[i+55], (88-(int)slideOffset)+((i==0)? -44 : ((i==1)? 0 : 44)), labelY+(Resources.images[5].getHeight()>>2), 3);
            canvas.setScale(256, 256);

            canvas.setClip(0, 0, 176, 208);
            Fonts.drawString(canvas, 1, "X "+ScreenBase.unitCounts[i], (88-(int)slideOffset)+((i==0)? -44 : ((i==1)? 0 : 44)), labelY+(Resources.images[5].getHeight()>>2)+(Resources.images[5].getHeight()>>4), 17, -1);

            canvas.drawImage(Resources.images[69], (88-(int)slideOffset)+((i==0)? -44 : ((i==1)? 0 : 44)), labelY+(Resources.images[5].getHeight()>>1)-Resources.images[69].getHeight()+currentPick, 10);
            Fonts.drawString(canvas, 1, ""+slotCosts[i], (88-(int)slideOffset)+((i==0)? -44 : ((i==1)? 0 : 44)), labelY+(Resources.images[5].getHeight()>>1)-Resources.images[69].getHeight()+(Resources.images[69].getHeight()>>3)+currentPick, 6, -1);

        }

        canvas.setClip(0, 0, 176, 208);
        Game.drawSoftKeys(canvas, 20, -1, 18);
    }


    /**
     * Starts the purchase pop animation of a shop slot.
     */
    public static void startSlotAnim(int slot) {
        // State 1 makes the next updateSlotAnims call set the full 160 boost, so the pop starts on
        // the following frame.
        slotOffsets[slot] = 0;
        slotAnimStates[slot] = 1;
    }

    /**
     * Advances the shop slot animations.
     */
    public static void updateSlotAnims() {
        // Each slot moves from state 1 to state 2 with a 160 boost, then loses 12 per call.
        // Starting at 160, the 14th decrement reaches -8, which is clamped to 0, and the slot
        // returns to idle.
        for (int slot = 0; slot < 3;slot++ ) {
            switch (slotAnimStates[slot]) {
                case 1:

                    slotOffsets[slot] = 160;
                    slotAnimStates[slot] = 2;
                    break;
                case 2:
                    if (slotOffsets[slot] > 0) {
                        slotOffsets[slot] -= 12;
                        if (slotOffsets[slot] <= 0) {
                            slotOffsets[slot] = 0;
                            slotAnimStates[slot] = 0;

                        }
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Starts the animation of bubble 0; the argument is not used.
     */
    public static void startBubbleAnim(int slot) {
        bubbleOffsets[0] = 0;
        bubbleAnimStates[0] = 1;
    }

    /**
     * Advance all bubble animation slots.
     */
    public static void updateBubbleAnims() {
        // Same timing as the shop slots: 160 on start, minus 12 per call, idle again after 14
        // decrements.
        for (int slot = 0; slot < 5; slot++) {
            switch (bubbleAnimStates[slot]) {
                case 1:

                    bubbleOffsets[slot] = 160;
                    bubbleAnimStates[slot] = 2;
                    break;
                case 2:
                    if (bubbleOffsets[slot] > 0) {
                        bubbleOffsets[slot] -= 12;
                        if (bubbleOffsets[slot] <= 0) {
                            bubbleOffsets[slot] = 0;
                            bubbleAnimStates[slot] = 0;

                        }
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Resets the score count-up shown on the result screens.
     *
     * @param awardStarBonus if true, add 10 bonus coins first
     */
    public static void startScoreCount(boolean awardStarBonus) {
        // A zero score finishes at once with nothing counted and no coins credited. The star bonus
        // is skipped as well.
        if (score == 0) {
            elapsedMs = 0;
            roundOver = true;
            return;
        }
        if (awardStarBonus) {
            coins += 10;
        }
        msAccumulator = 0;
        overflowSeconds = 0;
        elapsedMs = 0;
        roundOver = false;
        // The step per frame is score/64 clamped to 1..16 and then doubled, giving 2 to 32. A
        // score of 100 gives 2, taking 50 frames. A score of 1500 gives 23, clamped to 16 and
        // doubled to 32, taking 47 frames.
        tickStep = score / 64;
        if (tickStep <= 0) {
            tickStep = 1;
        } else if (tickStep > 16) {
            tickStep = 16;
        }
        tickStep <<= 1;
    }

    /**
     * Advances the score count-up by one step.
     */
    private static void stepScoreCount(int totalScore) {
        if (roundOver) {
            return;
        }
        // Already at or past the target, so there is nothing more to count.
        if (elapsedMs >= totalScore) {
            return;
        }
        elapsedMs += tickStep;
        msAccumulator += tickStep;
        // Every 1000 counted points adds one provisional coin. The accumulator restarts at 0,
        // dropping any amount past 1000.
        if (msAccumulator >= 1000) {
            msAccumulator = 0;
            overflowSeconds++;
        }
        if (elapsedMs >= totalScore) {
            // Because that excess is dropped, the provisional count can fall short. It is raised
            // to totalScore/1000 before finishing; for example, 2500 points end at 2.
            if (overflowSeconds < totalScore / 1000) {
                overflowSeconds = totalScore / 1000;
            }
            finishScoreCount(totalScore);
        }
    }

    /**
     * Snaps the score count-up to its end and credits the coins.
     */
    private static void finishScoreCount(int totalScore) {
        if (roundOver) {
            return;
        }
        // Jumps straight to the final score, then moves the provisional coins into coins. Whether
        // counted out or skipped, the shown total coins+overflowSeconds ends at the old coins plus
        // totalScore/1000.
        elapsedMs = totalScore;
        coins += totalScore / 1000;
        overflowSeconds = 0;
        roundOver = true;
        // Only the system record is written here.
        Storage.save("SYSDATA", 0);
    }

    /**
     * Creates the idle and pressed character animations.
     */
    public static void initCharacterAnims() {
        // Nothing is built, updated or drawn in gameMode 1.
        if (ScreenBase.gameMode!= 1) {
            phaseIndex = 0;
            // The first argument divides image 92's width by two and image 93's by three. These
            // match the two and three values in the respective long arrays.
            animators[0] = new FrameAnimation(new int[]{Resources.images[92].getWidth() / 2}, new int[]{Resources.images[92].getHeight()}, new long[][]{{400L, 400L}});
            animators[1] = new FrameAnimation(new int[]{Resources.images[93].getWidth() / 3}, new int[]{Resources.images[93].getHeight()}, new long[][]{{120L, 120L, 100L}});
        }
    }


    /**
     * Advances the character animation by delta ms.
     */
    public static void updateCharacterAnim(long deltaMs) {
        if (ScreenBase.gameMode!= 1) {
            switch (phaseIndex) {
                case 0:
                    // Pressing restarts the pressed animation from its beginning. It returns to
                    // idle only once pressX is released and the pressed animation reports
                    // finished, so a short tap still plays it out.
                    if (ScreenBase.pressX) {
                        phaseIndex = 1;
                        animators[1].restart();
                    }
                    break;
                case 1:
                    if (!ScreenBase.pressX && animators[1].isFinished()) {
                        phaseIndex = 0;
                        animators[0].restart();
                    }
                    break;
                default:
            }
            // Only the active animator advances; the other keeps its position until it is
            // restarted.
            animators[phaseIndex].update(deltaMs);
        }
    }

    /**
     * Renders the current character animation frame.
     */
    public static void drawCharacter(GameGraphics canvas, int x, int y) {
        if (ScreenBase.gameMode!= 1) {
            switch (phaseIndex) {
                case 0:
                    animators[0].draw(canvas, Resources.images[92], x, y, 33);
                    break;
                case 1:
                    animators[1].draw(canvas, Resources.images[93], x, y, 33);
                    break;
                default:
            }
        }
    }

    /**
     * Options menu — build the menu entries and toggles.
     */
    public static void initOptionsMenu() {
        // Audio is stopped while the menu is open. The sound toggle is handled in
        // updateOptionsMenu.
        if (Audio.enabled) {
            Audio.stop();
        }

        // Three fixed entries plus the last one make 4, and a fifth is added when vibration is
        // supported.
        int effectCount = 3;
        effectCount++;
        if (Game.vibrationSupported) {
            effectCount++;
        }

        // Entries are text id lists from frameSequences. Entry 3 appears only with vibration
        // support, so the last entry sits at index 3 or 4.
        byte[][] currentFrameSeq = new byte[effectCount][];
        int idx = 0;

        currentFrameSeq[idx++] = frameSequences[0];

        currentFrameSeq[idx++] = frameSequences[1];

        currentFrameSeq[idx++] = frameSequences[2];
        if (Game.vibrationSupported) {
            currentFrameSeq[idx++] = frameSequences[3];
        }

        currentFrameSeq[idx++] = frameSequences[4];

        Menu.init(Texts.strings, currentFrameSeq, (byte)26, (short)88, (short)104, 0, idx, 3, 0, 0, Leaderboard.menuSkin);
        int soundFlag = 0;
        if (Audio.enabled) {
            soundFlag = 1;
        }
        // Entry 2 is the sound toggle, preset from Audio.enabled.
        Menu.setToggle(2, soundFlag);

        if (Game.vibrationSupported) {
            // With five entries, effectCount-2 is 3, which is the vibration entry.
            int speakerIdx = effectCount - 2;
            soundFlag = 0;
            if (Game.vibrationEnabled) {
                soundFlag = 1;
            }
            Menu.setToggle(speakerIdx, soundFlag);
        }

        Menu.active = true;
        // A pending reset flag is moved into resetPending while the menu is open.
        // updateOptionsMenu moves it back only when the menu closes toward state 104.
        if (pendingReset) {
            pendingReset = false;
            resetPending = true;
        }
        onMenuCreated();
    }

    /**
     * Options menu — slide in/out and handle input.
     */
    public static void updateOptionsMenu() {
        Menu.update();
        if (!Menu.isClosing()) {
            // Input is accepted only once the menu has slid fully to -208. Back and entry 0 both
            // lead to state 104, entry 1 to state 106, and the last entry to state 107.
            if (Menu.isBackPressed() && menuOffsetY <= -208) {
                pendingState = 104;
                Menu.close();
            } else if (Menu.isSelectPressed() && menuOffsetY <= -208) {
                if (Menu.selectedIndex == 0) {
                    pendingState = 104;
                    Menu.close();
                } else if (Menu.selectedIndex == 1) {
                    pendingState = 106;
                    Menu.close();
                } else if (Menu.selectedIndex == 2) {
                    // Toggle entries flip in place without closing the menu; the isToggleChanged
                    // branch picks up the change.
                    Menu.toggleSelected();
                } else if (Game.vibrationSupported && Menu.selectedIndex == 3) {
                    Menu.toggleSelected();
                } else if (Menu.selectedIndex == Menu.itemCount - 1) {
                    pendingState = 107;
                    Menu.close();
                }
            } else if (Menu.isToggleChanged()) {
                // A sound change writes Audio.enabled and saves the system record straight away.
                if (Menu.getChangedIndex() == 2) {
                    Audio.enabled = Menu.getToggleValue() != 0;
                    Storage.save("SYSDATA", 0);
                }
                if (Game.vibrationSupported && Menu.getChangedIndex() == 3) {
                    Game.vibrationEnabled = Menu.toggleStates[3] != 0;
                    // Turning vibration on gives a 150 buzz as feedback before saving.
                    if (Game.vibrationEnabled) {
                        Game.vibrate(150);
                    }
                    Storage.save("SYSDATA", 0);
                }
            }
            // The menu slides at 208 pixels per 500 ms of elapsed time, clamped at -208. For
            // example, 50 ms moves it 20 pixels.
            if (menuOffsetY > -208) {
                menuOffsetY -= (208L * Game.elapsed) / 500;
                if (menuOffsetY < -208) {
                    menuOffsetY = -208;
                }
            }
            return;
        }
        // On close, the menu slides back down only when returning to state 104. Other targets
        // switch as soon as the menu reports closed.
        if (pendingState == 104 && menuOffsetY < 0) {
            menuOffsetY += (208L * Game.elapsed) / 500;
        }
        if (menuOffsetY >= 0) {
            menuOffsetY = 0;
        }
        if (Menu.isClosed()) {
            if (resetPending && pendingState == 104) {
                pendingReset = true;
                resetPending = false;
            }
            if (menuOffsetY == 0 || pendingState != 104) {
                Game.switchState(pendingState);
            }
        }
    }

    /**
     * Options menu — render.
     */
    public static void drawOptionsMenu(GameGraphics canvas) {
        // States 106 and 107 get the tiled background; every other state uses background 11.
        if (Game.state > 105 && Game.state < 108) {
            drawTiled(canvas, Resources.images[70], 0, 0);
        } else {
            drawBackground(canvas, 11);
        }
        Menu.draw(canvas);
        if (Game.inGame) {
            Game.drawSoftKeys(canvas, -1, -1, 18);
        } else {
            Game.drawSoftKeys(canvas, 17, -1, 18);
        }
    }

    /**
     * Exit confirmation — build the yes/no menu.
     */
    public static void initExitConfirm() {
        // Two entries from finalFrames under title text 54. The cursor starts on entry 1, the
        // entry that returns to state 105.
        Menu.init(Texts.strings, finalFrames, (byte)54, (short)88, (short)104, 1, finalFrames.length, 3, 0, 0, Leaderboard.menuSkin);
        Menu.select(1);
    }

    /**
     * Exit confirmation — handle input and transitions.
     */
    public static void updateExitConfirm() {
        Menu.update();
        // While closing, the stored target is applied once the menu reports closed: 101 through
        // setState, any other target through switchState.
        if (Menu.isClosing()) {
            if (Menu.isClosed()) {
                if (pendingState == 101) {
                    Game.setState(pendingState);
                } else {
                    Game.switchState(pendingState);
                }
            }
            return;
        }
        // Back behaves the same as choosing entry 1.
        if (Menu.isBackPressed()) {
            pendingState = 105;
            Menu.close();
            return;
        }
        if (Menu.isSelectPressed()) {
            if (Menu.selectedIndex == 0) {
                pendingState = 101;
                Menu.close();
                return;
            }
            if (Menu.selectedIndex == 1) {
                pendingState = 105;
                Menu.close();
                return;
            }
        }
    }

    /**
     * Retry confirmation — build the yes/no menu.
     */
    public static void initRetryConfirm() {
        // Same two-entry layout with title text 21, starting on entry 1.
        Menu.init(Texts.strings, finalFrames, (byte)21, (short)88, (short)104, 1, finalFrames.length, 3, 0, 0, Leaderboard.menuSkin);
        Menu.select(1);
    }

    /**
     * Retry confirmation — handle input and transitions.
     */
    public static void updateRetryConfirm() {
        Menu.update();
        if (Menu.isClosing()) {
            if (Menu.isClosed()) {
                // Only the 105 target uses switchState; the retry targets use setState.
                if (pendingState == 105) {
                    Game.switchState(pendingState);
                } else {
                    Game.setState(pendingState);
                }
            }
            return;
        }
        if (Menu.isBackPressed()) {
            pendingState = 105;
            Menu.close();
            return;
        }
        if (Menu.isSelectPressed()) {
            if (Menu.selectedIndex == 0) {
                // Confirming a retry in gameMode 0 goes to state 50 with returnMode 1. Any other
                // mode goes to state 6, with the leaderboard scroll reset and the leaderboard mode
                // set to -1.
                if (ScreenBase.gameMode == 0) {
                    unnamed.LevelProgress.returnMode = 1;
                    pendingState = 50;
                } else {
                    Leaderboard.scrollIndex = 0;
                    Leaderboard.mode = -1;
                    pendingState = 6;
                }
                Menu.close();
                return;
            }
            if (Menu.selectedIndex == 1) {
                pendingState = 105;
                Menu.close();
                return;
            }
        }
    }

    /**
     * Save score for current level if it is a new best.
     */
    private static void saveBestScore() {
        // Bests are stored as shorts and read back as unsigned values from 0 to 65535. For
        // example, 40000 is stored as -25536 and reads back as 40000.
        int currentBest = unnamed.LevelProgress.bestScores[unnamed.LevelProgress.currentWorld][unnamed.LevelProgress.currentLevel[unnamed.LevelProgress.currentWorld]] & 0xFFFF;
        if (score > currentBest) {
            unnamed.LevelProgress.bestScores[unnamed.LevelProgress.currentWorld][unnamed.LevelProgress.currentLevel[unnamed.LevelProgress.currentWorld]] = (short) score;
        }
        // The player record is saved even when the score is not a new best.
        Storage.save("PLYDATA", 0);
    }


    /**
     * Level complete — count up the score, then continue to the next level.
     */
    public static void updateLevelComplete(boolean selected) {
        // Does nothing unless the caller passes selected as true.
        if (!selected) return;
        // After the count-up, a confirm key leaves the screen. The route depends on whether the
        // finished level is the highest unlocked one in the current world.
        if (roundOver) {
            if (Game.isKey((byte)5, true)|| Game.isSoftKeyHit(0)|| Game.isKey((byte)4, true)||Game.isKey((byte)15, true)) {
                if (unnamed.LevelProgress.currentLevel[unnamed.LevelProgress.currentWorld] == unnamed.LevelProgress.unlockedLevel[unnamed.LevelProgress.currentWorld]) {
                    // Level index 19 leads to state 109 with returnMode 3 instead of unlocking
                    // another level.
                    if (unnamed.LevelProgress.currentLevel[unnamed.LevelProgress.currentWorld] == 19) {
                        saveBestScore();
                        unnamed.LevelProgress.returnMode = 3;
                        Game.setState(109);
                    } else {
                        // Finishing the highest unlocked level unlocks the next one and goes to
                        // state 50 with returnMode 2. Replaying an earlier level uses returnMode 1
                        // and unlocks nothing.
                        unnamed.LevelProgress.unlockedLevel[unnamed.LevelProgress.currentWorld]++;
                        unnamed.LevelProgress.returnMode = 2;
                        saveBestScore();
                        Game.setState(50);
                    }
                } else {
                    saveBestScore();
                    unnamed.LevelProgress.returnMode = 1;
                    Game.setState(50);
                }
            }
        } else {
            // Any of these keys or a tap skips the count-up to its end. stepScoreCount then
            // returns at once because roundOver is set.
            if (Game.isKey((byte)5, true)|| Game.isSoftKeyHit(0)|| Game.isKey((byte)4, true)||Game.isKey((byte)15, true)|| Game.isScreenTapped()) {
                finishScoreCount(score);
            }
            stepScoreCount(score);
        }
    }

    /**
     * Level complete — render.
     */
    public static void drawLevelComplete(GameGraphics canvas, int panelOffsetY) {
        // The layout hangs off centerY: a quarter of image 74's height below the screen centre,
        // plus the panel's slide offset. The side decorations sit just outside image 74's left and
        // right edges.
        int centerY = 104 + (Resources.images[74].getHeight() >> 2) + panelOffsetY;
        int stageLabelY = centerY - (Resources.images[77].getHeight() >> 1);
        int scoreLabelY = centerY - (Resources.images[77].getHeight() >> 1) + (Resources.images[73].getHeight() >> 1);
        int rightStarX = 88 + (Resources.images[74].getWidth() >> 1) + (Resources.images[75].getWidth() >> 1);
        int leftStarX = 88 - (Resources.images[74].getWidth() >> 1) - (Resources.images[75].getWidth() >> 1);
        int minY = stageLabelY - (Resources.images[75].getHeight() >> 2);

        // The sway advances inside the draw call. bobOffset moves 1 pixel every sixth frame, and
        // the direction flips when bobTimer reaches half of image 75's width. For example, a
        // 36-pixel image gives 18-frame halves and a 3-pixel sway.
        bobTimer++;
        if (bobbingUp && bobTimer % 6 == 0) {
            bobOffset++;
        }
        if (!bobbingUp && bobTimer % 6 == 0) {
            bobOffset--;
        }
        if (bobTimer == Resources.images[75].getWidth() >> 1) {
            bobTimer = 0;
            bobbingUp = !bobbingUp;
        }

        // Math.max(1, 0) is 1, so wobbleOffset falls by one per frame until it drops below 0, then
        // rises by four per frame until it passes 12. Starting from 0 it goes 4, 8, 12, 16, then
        // down to -1, and the same frame adds 4 again.
        if (wobbleUp && (wobbleOffset -= Math.max(1, 0)) < 0) {
            wobbleUp = false;
        }
        if (!wobbleUp && (wobbleOffset += 4) > 12) {
            wobbleUp = true;
        }

        drawTiled(canvas, Resources.images[70], 0, 0);

        canvas.drawImage(Resources.images[74], 88, stageLabelY - wobbleOffset, 3);

        canvas.drawImage(Resources.images[77], 88, centerY, 3);

        // Side decorations swing in and out.
        canvas.drawImage(Resources.images[75], rightStarX + bobOffset, minY, 3);
        canvas.drawImage(Resources.images[75], leftStarX - bobOffset, minY, 3);
        canvas.drawImage(Resources.images[76], leftStarX - bobOffset, stageLabelY, 3);
        canvas.drawImage(Resources.images[76], rightStarX + bobOffset, stageLabelY, 3);

         canvas.drawImage(Resources.images[73], 88, scoreLabelY, 3);
         int stageTextY= scoreLabelY+(Resources.images[73].getHeight()>>1)+(Resources.images[78].getHeight()>>4);
        canvas.drawImage(Resources.images[78], 88, stageTextY, 3);
        int stageScoreY= scoreLabelY-(Resources.images[73].getHeight()>>1)+(Resources.images[73].getHeight()>>2)-(Resources.images[73].getHeight()>>4);

        Fonts.drawString(canvas, 0, Texts.strings[81], 88, stageScoreY, 17, -1);


        // Score row: the icon and the counted-up value are centred together as one width. The row
        // sits below centerY by the icon's height plus its baseline.
        int w1 = (Resources.images[79].getWidth() + Fonts.stringWidth(0, " " + elapsedMs));
        int h1=centerY+Resources.images[79].getHeight()+Resources.images[79].getBaseline();
        // Counted-up score.
        canvas.drawImage(Resources.images[79], 88 - (w1 >> 1), h1, 6);
        Fonts.drawString(canvas, 0, " " + elapsedMs, 88 - (w1 >> 1) + (Resources.images[79].getWidth()), h1, 6, -1);

        // The coin total includes the provisional coins, so it climbs during the count-up. Its row
        // sits midway between the stage text line and the score row.
        w1 = (Resources.images[69].getWidth() + Fonts.stringWidth(0, " " + (ScreenBase.coins+overflowSeconds)));
         h1=(stageTextY+(Resources.images[78].getBaseline()-(Fonts.height(0)>>1))+ h1)>>1;
        // Coin total.
        canvas.drawImage(Resources.images[69], 88 - (w1 >> 1), h1, 6);
        Fonts.drawString(canvas, 0, " " + (ScreenBase.coins+overflowSeconds), 88 - (w1 >> 1) + (Resources.images[69].getWidth()), h1, 6, -1);

        if(!roundOver) Game.drawSoftKeys(canvas, 17, -1, -1);
        else Game.drawSoftKeys(canvas, 24, -1, -1);

    }

    /**
     * Challenge mode result — count up the score, store the record and continue.
     */
    public static void updateChallengeResult(boolean selected) {
        if(!selected) return;
        // Dialog state 0 means no ranking dialog is active. If one was just dismissed
        // (repeatGuard), the screen leaves for state 4 instead of reading keys.
        if (Game.dialog.getState() == 0) {
        if (repeatGuard) {
            repeatGuard = false;
            Game.setState(4);
            return;
        }

        if (!roundOver) {
            // Any of these keys or a tap skips to the end of the count-up.
            if (Game.isKey((byte)6, true)|| Game.isSoftKeyHit(1)|| Game.isKey((byte)5, true)|| Game.isSoftKeyHit(0)|| Game.isKey((byte)4, true)||Game.isKey((byte)15, true)|| Game.isScreenTapped()) {
                finishScoreCount(score);
            }
            stepScoreCount(score);
        } else {
            // A pending record opens the dialog once. The score goes into recordModeOne or
            // recordModeTwo, both flags are cleared and the ranking record is saved, so later
            // frames skip this block.
            if (pendingRankLocal || pendingRankRemote) {
                Game.dialog.show(Texts.strings[77], 1, Texts.strings[78], 1, new GameImage[]{Resources.images[17], null, null}, 88, 104, 154, 182, -292728, -207917, -1);
                if (pendingRankLocal) {
                    Leaderboard.recordModeOne = score;
                } else if (pendingRankRemote) {
                    Leaderboard.recordModeTwo = score;
                }
                pendingRankLocal = false;
                pendingRankRemote = false;
                Storage.save("RNKDATA", 0);
            }
            if (Game.isKey((byte)5, true)|| Game.isSoftKeyHit(0)|| Game.isKey((byte)4, true)||Game.isKey((byte)15, true)) {
                // Confirm sets gameMode 1 in state 992 and gameMode 2 otherwise, then goes to
                // state 101. The other soft key opens state 13 with the matching leaderboard mode.
                ScreenBase.gameMode = (Game.state == 992) ? 1 : 2;
                Game.setState(101);
            } else if (Game.isKey((byte)6, true)|| Game.isSoftKeyHit(1)) {
                if (Game.state == 992) {
                    Leaderboard.mode = 1;
                } else if (Game.state == 993) {
                    Leaderboard.mode = 2;
                }
                Leaderboard.scrollIndex = 0;
                Game.setState(13);
            }
        }

        } else {
            // While the dialog is open, confirming plays a click and sets repeatGuard. That flag
            // sends the screen to state 4 once the dialog is back in state 0.
            if (Game.dialog.isButtonTouched(0)|| Game.isKey((byte)5, true)|| Game.isSoftKeyHit(0)|| Game.isKey((byte)4, true)||Game.isKey((byte)15, true)) {
                           unnamed.ClickSound.play();
                          repeatGuard=true;
            }
        }
        // The dialog is updated every frame, including the frame on which it was opened.
        Game.dialog.update(Game.elapsed, Game.isKey((byte)12, false) || Game.isKey((byte)0, false), Game.isKey((byte)18, false) || Game.isKey((byte)1, false), Game.pointerX[0], Game.pointerY[0], (Game.pointerState[0]==1), (Game.pointerState[0]==2), (Game.pointerState[0]==0));

    }

    /**
     * Challenge mode result — render.
     */
    public static void drawChallengeResult(GameGraphics canvas, int panelOffsetY) {
        canvas.setClip(0, 0, 176, 208);
        drawTiled(canvas, Resources.images[70], 0, 0);
        int titleY;
        int frameHeight;
        // State 992 uses frame image 13 and title text 74; any other state uses image 14 and text
        // 75.
        if (Game.state == 992) {
            // The title sits a quarter of the way down the space left after half the frame and
            // image 77, plus the slide offset.
            titleY = ((208 - ((Resources.images[13].getHeight() >> 1) + Resources.images[77].getHeight())) >> 2) + panelOffsetY;
            frameHeight = Resources.images[13].getHeight();
        } else {
            titleY = ((208 - ((Resources.images[14].getHeight() >> 1) + Resources.images[77].getHeight())) >> 2) + panelOffsetY;
            frameHeight = Resources.images[14].getHeight();
        }
        int labelY = 104 + (frameHeight >> 2) + panelOffsetY;
        String levelName;
        if (Game.state == 992) {
            levelName = Texts.strings[74];
            canvas.drawImage(Resources.images[77], 88, labelY, 3);
            canvas.drawImage(Resources.images[13], 88, labelY - (Resources.images[77].getHeight() >> 1), 3);
        } else {
            levelName = Texts.strings[75];
            canvas.drawImage(Resources.images[77], 88, labelY, 3);
            canvas.drawImage(Resources.images[14], 88, labelY - (Resources.images[77].getHeight() >> 1), 3);

        }
                Fonts.drawString(canvas, 0, levelName, 88, titleY, 3, -1);
        int w1 = (Resources.images[69].getWidth() + Fonts.stringWidth(0, " " + (ScreenBase.coins + overflowSeconds)));
        int w2 = (Resources.images[79].getWidth() + Fonts.stringWidth(0, " " + elapsedMs));

        // Coin total and counted-up score.
        canvas.drawImage(Resources.images[69], 88 - (w1 >> 1), labelY-(Resources.images[69].getWidth()>>2), 6);
        Fonts.drawString(canvas, 0, " " + (ScreenBase.coins + overflowSeconds), 88 - (w1 >> 1) + (Resources.images[69].getWidth()), labelY-(Resources.images[69].getWidth()>>2), 6, -1);
        // The score row sits one image 79 height plus half the coin icon's width below the coin
        // row. Both rows use image 69's width for their spacing.
        canvas.drawImage(Resources.images[79], 88 - (w2 >> 1), labelY-(Resources.images[69].getWidth()>>2)+(Resources.images[79].getHeight()+(Resources.images[69].getWidth()>>1)), 6);
        Fonts.drawString(canvas, 0, " " + elapsedMs, 88 - (w2 >> 1) + (Resources.images[79].getWidth()), labelY-(Resources.images[69].getWidth()>>2)+(Resources.images[79].getHeight()+(Resources.images[69].getWidth()>>1)), 6, -1);

         // Soft keys are hidden while the ranking dialog is open.
         if (Game.dialog.getState() == 0)
         if(!roundOver) Game.drawSoftKeys(canvas, 17, -1, -1);
         else Game.drawSoftKeys(canvas, 23, -1, 18);

    }

    /**
     * Level failed — retry or return to the main menu.
     */
    public static void updateLevelFailed(boolean selected) {
        if(!selected) return;
        // Both exits save the player record first. The second soft key goes to state 50 with
        // returnMode 1, and confirm goes to state 101.
        if (Game.isKey((byte)6, true)|| Game.isSoftKeyHit(1)) {
            Storage.save("PLYDATA", 0);
            unnamed.LevelProgress.returnMode = 1;
            Game.setState(50);
        } else if (Game.isKey((byte)5, true)|| Game.isSoftKeyHit(0)|| Game.isKey((byte)4, true)||Game.isKey((byte)15, true)) {
            Storage.save("PLYDATA", 0);
            Game.setState(101);
        }
    }

    /**
     * Level failed — render.
     */
    public static void drawLevelFailed(GameGraphics canvas, int panelOffsetY) {
        int labelY = panelOffsetY + 104;
        // Image 82 is placed so its top lines up with image 84's top. The caption sits 3/8 of
        // image 82's height below that top edge.
        int textY = labelY - (Resources.images[84].getHeight() >> 1) + (Resources.images[82].getHeight() >> 1);

        drawTiled(canvas, Resources.images[70], 0, 0);
        canvas.drawImage(Resources.images[84], 88, labelY, 3);
        canvas.drawImage(Resources.images[82], 88, textY, 3);
        Fonts.drawString(canvas, 0, Texts.strings[80], 88, textY - (Resources.images[82].getHeight() >> 1) + (Resources.images[82].getHeight() >> 2) + (Resources.images[82].getHeight() >> 3), 3, -1);
        canvas.drawImage(Resources.images[83], 88, labelY, 3);
        Game.drawSoftKeys(canvas, 23, -1, 25);
    }

    /**
     * Title screen — any key continues.
     */
    public static void updateTitle() {
        // Any confirm or soft key, key 15, key 4 or a tap leaves for state 50, with the
        // leaderboard scroll reset.
        if (Game.isKey((byte)5, true)|| Game.isSoftKeyHit(0)|| Game.isKey((byte)6, true)|| Game.isSoftKeyHit(1)||Game.isKey((byte)15, true)|| Game.isKey((byte)4, true)|| Game.isScreenTapped()) {
            Leaderboard.scrollIndex = 0;
            Game.setState(50);
        }
    }

    /**
     * Title screen — render logo and blinking prompt.
     */
    public static void drawTitle(GameGraphics canvas) {
        canvas.setClip(0, 0, 176, 208);
        canvas.setColor(-1);
	Leaderboard.drawBackground(canvas ,0, false);

	// logoX holds the vertical space left after the logo and one line of font 1. The logo starts a
	// third of that space from the top, and the prompt sits after two thirds. For example, a
	// 100-pixel logo and 16-pixel font give a gap of 92, a logo centre at 80 and the prompt at
	// 168.
	int logoX =208 - (Resources.images[81].getHeight()+Fonts.height(1));

		canvas.setColor(-1);
		canvas.drawImage(Resources.images[81], 88, (Resources.images[81].getHeight()>>1)+logoX/3, 3);
         // The prompt (text 43) appears only on blink frames.
         if(Game.blink(100)) Fonts.drawString(canvas, 0, Texts.strings[43], 88, Resources.images[81].getHeight()+(logoX/3<<1)+(Fonts.height(1)>>1), 3, -1);
    }

    /**
     * Linear search of lookupKeys that returns -1 for any other value. For example, 6 gives 2 and
     * 7 gives -1.
     */
    private static int indexOfKey(int key){
       for(int i=0;i<lookupKeys.length;i++){
          if(key==lookupKeys[i]) return i;
       }
       return -1;
    }

    /**
     * True for a listed key whose tip has not yet been marked seen, and for any listed key when
     * tipsAlwaysOn is set. Unlisted keys give false.
     */
    public static boolean isKeyUnlocked(int key){
            if((indexOfKey(key)!=-1)&&(!unlocked[indexOfKey(key)]||ScreenBase.tipsAlwaysOn)) return true;
            return false;
    }

    /**
     * Opens the power-up tip dialog for the given key.
     */
    public static void showPowerUpTip(int key) {
      // If the icon cannot be loaded, no dialog is shown and the game goes straight to state 103,
      // the same state a closed tip returns to.
      try{
        // Math.min(175, 190) is 175, which is passed on as the panel height. The title text is 86
        // plus the key's index, the body text 91 plus it, and the icon file number is the index
        // plus one. For example, key 6 loads /pw_up3.png with texts 88 and 93.
        int panelHeight = Math.min(175, 190);
        Game.dialog.showWithIcon(
                Texts.strings[86+indexOfKey(key)], 1, Texts.strings[91 + indexOfKey(key)], 1,
                GameImage.load("/pw_up"+(indexOfKey(key)+1)+".png"),
                new GameImage[]{Resources.images[17], null, null},
                88, 104,  panelHeight, 182,
                0xFFFB8888, 0xFFFCD3D3, 0xFFFFFFFF
        );
        // Restarts the idle timer, so the one-off notice in updatePowerUpTip can fire again for
        // this tip.
        idleMillis=0;
        hintSent=false;
    }catch(IOException e){Game.setState(103);}
    }

    /**
     * Shows hint texts 34 and 96 and records this in hintShown[0]; showSecondHint does the same
     * with texts 35 and 97 and hintShown[1].
     */
    public static void showFirstHint() {
        Game.dialog.show(
                Texts.strings[34], 1, Texts.strings[96], 1,
                new GameImage[]{Resources.images[17], null, null},
                88, 104, 178, 182,
                0xFFFB8888, 0xFFFCD3D3, 0xFFFFFFFF
        );
        hintShown[0]=true;
    }

    public static void showSecondHint() {
        Game.dialog.show(
                Texts.strings[35], 1, Texts.strings[97], 1,
                new GameImage[]{Resources.images[17], null, null},
                88, 104, 178, 182,
                0xFFFB8888, 0xFFFCD3D3, 0xFFFFFFFF
        );
        hintShown[1]=true;
    }

    /**
     * Power-up tip — update the dialog; marks the tip as seen once closed.
     */
    public static void updatePowerUpTip(int key) {
     // While the dialog is open, it receives input each frame. A confirm plays the click only when
     // the dialog is in state 2.
     if(Game.dialog.getState()!=0) {
     if((Game.dialog.isButtonTouched(0)||Game.isKey((byte)5, true)|| Game.isSoftKeyHit(0)||Game.isKey((byte)4, true)||Game.isKey((byte)15, true))&&Game.dialog.getState()==2){
                unnamed.ClickSound.play();
     }
     Game.dialog.update(Game.elapsed, Game.isKey((byte)12, false) || Game.isKey((byte)0, false), Game.isKey((byte)18, false) || Game.isKey((byte)1, false), Game.pointerX[0], Game.pointerY[0], (Game.pointerState[0]==1), (Game.pointerState[0]==2), (Game.pointerState[0]==0));
	// In gameMode 0, once the tip has been open for more than 1000 ms, the notice with text 98
	// appears once. The timer is advanced by Game.elapsed after the check.
	if(gameMode == 0){
	if(idleMillis>1000&&!hintSent){
                hintSent=true;
				Game.notice.show(Texts.strings[98], 1, 165, 0xFFFB8888, 0xFFFFFFFF);
				return;
			}
			idleMillis+=Game.elapsed;
		}
    }else{
	  // After the dialog closes, gameMode 0 marks this key's tip as seen and saves the system
	  // record, so isKeyUnlocked stops reporting the key unless tipsAlwaysOn is set. Every mode
	  // then returns to state 103.
	  if(gameMode == 0){
          unlocked[indexOfKey(key)]=true;
		  Storage.save("SYSDATA", 0);
		 }
    Game.setState(103);
   }
    }

    public static void drawDialog(GameGraphics canvas) {
        Game.dialog.draw(canvas);
    }

    public static void clearCachedImage(){
        ScreenBase.cachedImage = null;

    }

    /**
     * Creates a buffer covering the given width and the screen height in whole tiles.
     */
    public static GameImage createTileBuffer(int w, int h, GameImage src){
        // The h argument is ignored and replaced by the screen height, 208. Each side gets one
        // more tile than the whole tiles that fit, even when the size divides exactly. For
        // example, width 176 with 48-pixel tiles gives 4 tiles (192), and height 208 gives 5
        // (240).
        h=208;
        int v1=(w/src.getWidth())+1;
        int v2=(h/src.getHeight())+1;
        return new GameImage(v1*src.getWidth(), v2*src.getHeight());

    }

    /**
     * Tiles src over the whole target image; the tile width is used as step on both axes.
     */
    public static void tileInto(GameImage shade, GameImage src, int x, int y){
        int w=src.getWidth();
        int xoff=x%w; int yoff=y%w;
        // Drawing starts one tile before the wrapped offset and ends one tile past the edge, so a
        // shift in either direction still covers the border. For example, x 10 with a 32-pixel
        // tile draws columns at -22, 10, 42 and onward.
        for(int yi=yoff-w;  yi < shade.getHeight()+w; yi+=w){
            for(int xi=xoff-w;  xi < shade.getWidth()+w; xi+=w){
                shade.getGraphics().drawImage(src,xi, yi, 0);
            }
        }

    }
    /**
     * Fills the 176 by 208 screen with src in the same way as tileInto, resetting the clip first.
     * With x and y at 0, the first tile starts one tile width to the left and above.
     */
    private static void drawTiled(GameGraphics canvas, GameImage src, int x, int y){
        canvas.setClip(0, 0, 176, 208);

        int w = src.getWidth();
        int xoff = x % w; int yoff = y%w;

        for (int yi = yoff-w;  yi < 208+w; yi += w) {
            for (int xi = xoff-w;  xi < 176+w; xi += w) {
                canvas.drawImage(src, xi, yi, 0);
            }
        }
    }
    /**
     * Picks a new random sway direction while pressed, resets it otherwise.
     */
    public static void updateSway(){
        // While pressed, each call flips the sign of both offsets and picks new sizes from
        // Game.random(225)/100 and Game.random(150)/100, falling back to 1 when the tested draw is
        // 0. A zero offset becomes positive.
        if(ScreenBase.pressX) {
        swayX=swayX>0? -(Game.random(225)/100 > 0? Game.random(225)/100 : 1):
        (Game.random(225)/100 > 0? Game.random(225)/100 : 1);
        swayY=swayY>0? -(Game.random(150)/100 > 0? Game.random(150)/100 : 1):
        (Game.random(150)/100 > 0? Game.random(150)/100 : 1);
    }else{
        swayX=0;
        swayY=0;
    }

}
}
