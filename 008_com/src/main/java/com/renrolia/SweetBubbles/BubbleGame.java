/*
 * Runs the bubble game's shop, options menu, yes/no menus, level-result tally, game-over and exit
 * screens, and power-up dialogs. Update methods are called once a frame: they read keys and the
 * pointer through GameCanvas, change shared static state, and request the next game state. Draw
 * methods paint from the same fields. All state is static and shared with BubbleGame2 (coins,
 * mode, timerStep, fieldTop, warned), so a screen's set-up call, such as tracePath,
 * updateChronoFlash or showPowerUp, must run before its update and draw methods. Purchases,
 * settings and results are written out with RecordStore.save as soon as they change.
 */
package com.renrolia.SweetBubbles;

import java.io.IOException;

import unnamed.Feedback;
import unnamed.Graphics2;
import unnamed.Image;
import unnamed.Progress;

public final class BubbleGame extends BubbleGame2 {

	public static int shopMode;

	/**
	 * Horizontal offset in pixels that drawQueue subtracts from every shop x coordinate;
	 * countBalls eases it to zero and reads no input while it is above zero.
	 */
	public static float slideOffset2;

	/**
	 * State the shop will request once the hud has finished closing; -1 means none has been chosen
	 * yet.
	 */
	public static int pendingScreen;

	/**
	 * Shop entry that took the pointer press; a release counts as a tap only on that same entry,
	 * and -1 means no press is pending.
	 */
	public static int pressedLane;

	/**
	 * Coin price of each of the three shop items, indexed by lane; the same index selects the
	 * item's bonusCount entry and its icons.
	 */
	private static final int[] laneCosts = {
			40, 60, 30
	};

	static int laneTop;
	/**
	 * Vertical reference for the pointer hit test of the three item buttons in countBalls.
	 */
	static int laneCenterY;
	static int hudTop;
	static int hudWidth;
	static int hudHeight;
	static int hudLeft;
	static int hudRight;

	/**
	 * Highlighted shop entry: 0 to 2 are the items, and 3 is the bottom button, which the confirm
	 * step compares with laneCount - 1.
	 */
	static int currentLane;

	/**
	 * Starts at -1, so the first shop frame always differs from currentLane and shows that entry's
	 * caption.
	 */
	static int lastLane = -1;
	static int laneCount;
	/**
	 * Extra scale for each item icon in 1/256 units, set and decayed by updateAimPoints.
	 */
	public static int[] laneShake = new int[3];

	/**
	 * Pop state per item: 0 idle, 1 requested by sin, 2 shrinking back.
	 */
	public static int[] laneState = new int[3];

	/**
	 * Same scale and state pair as laneShake and laneState, but for five slots, driven by cos and
	 * dropFloating.
	 */
	public static int[] bubbleShake = new int[5];

	public static int[] bubbleState = new int[5];

	/**
	 * Tally value counted up towards the target (timerStep) on the result screens.
	 */
	static int elapsedTicks;

	/**
	 * Coins earned so far by the running tally but not yet credited; the screens show coins plus
	 * this value, so the total climbs smoothly until fillRandomBalls credits the real amount.
	 */
	static int secondsCounter;

	/**
	 * Ticks counted since the last increment of secondsCounter.
	 */
	private static int tickAccumulator;

	/**
	 * True once the tally has finished; the input handlers use it to switch from skipping the
	 * tally to leaving the screen.
	 */
	private static boolean timerDone;

	/**
	 * Ticks added per frame, worked out from timerStep in tracePath.
	 */
	private static int activeSlot;

	/**
	 * Index of the panels animation that is playing, 0 or 1.
	 */
	private static int spawnDelay;

	/**
	 * updateRowSweep fills entries 0 and 1.
	 */
	private static Particle[] panels = new Particle[3];

	/**
	 * Row entries for the options menu, passed to OptionMenu.init with Texts.strings; group 3 is
	 * added only when vibration is supported.
	 */
	private static final byte[][] keyGroups = {
			{20}, {41}, {11, 10}, {16, 15}, {21}
	};

	/**
	 * Two rows shared by the menus that updateFallingBubbles and shoot build.
	 */
	private static final byte[][] menuKeysSource = {
			{7}, {8}
	};

	/**
	 * State to enter once the option menu's closing animation finishes.
	 */
	private static int pendingAction;

	/**
	 * Animation state for drawResults: the side pieces swing out and back, and the top image
	 * bounces.
	 */
	private static boolean swingOut = true;
	private static int swingTicks = 0;
	private static int swingOffset = 0;
	private static int bounceX = 0;
	private static int bounceY = 0;
	private static boolean bounceDown = false;

	/**
	 * Set by showPopupOne and showPopupTwo.
	 */
	static boolean[] popupShown = {
			false, false
	};

	/**
	 * One flag per keyCodes entry, set when that power-up's dialog is closed in mode 0.
	 */
	static boolean[] unlockedFlags = {
			false, false, false, false, false
	};

	/**
	 * Button values that findKeyIndex maps to indexes 0 to 4; the index picks the unlock flag,
	 * texts 86+i and 91+i, and image pw_up(i+1).
	 */
	private static byte[] keyCodes = {
			2, 4, 6, 8, 10
	};

	/**
	 * Per-frame shop logic: it animates the offset and coin counter, then handles leaving, moving
	 * between entries, pointer taps and purchases, and it runs only after the slide-in offset
	 * reaches zero.
	 */
	public static void countBalls() {
		if (slideOffset2 > 0.0f) {
			// Removes a quarter of what remains plus a small constant, so the offset really
			// reaches zero; 80 becomes 80 - 20.001 = 59.999.
			slideOffset2 -= slideOffset2 / 8.0f * 2.0f + 0.001;
		} else {
			slideOffset2 = 0.0f;
			// The shown balance steps by one per frame towards the real coins, so each purchase
			// counts down visibly.
			if (coinsSaved > coins) {
				coinsSaved--;
			} else if (coinsSaved < coins) {
				coinsSaved++;
			}
			updateAimPoints();
			// After hud.reset, the chosen screen is requested only when the hud reports state 0.
			if (GameCanvas.hud.getState() == 0 && pendingScreen != -1) {
				GameCanvas.requestState(pendingScreen);
			} else if (pendingScreen == -1 && GameCanvas.consumeKey((byte) 5, true) || GameCanvas.isButtonTapped(0)) {
				pendingScreen = 101;
				GameCanvas.hud.reset();
			} else if (pendingScreen == -1 && GameCanvas.consumeKey((byte) 6, true) || GameCanvas.isButtonTapped(1)) {
				pendingScreen = 50;
				Progress.startMode = 1;
				GameCanvas.hud.reset();
			} else {
				if (GameCanvas.consumeKey((byte) 3, true) || GameCanvas.consumeKey((byte) 16, true)) {
					// The cycle wraps over laneCount - 1 entries unless unusedCounter is 2, in
					// which case it covers laneCount; with laneCount 4 in the first case, lane 2
					// wraps to 0.
					currentLane = (currentLane + 1) % (GameCanvas.unusedCounter != 2 ? laneCount - 1 : laneCount);
				}
				if (GameCanvas.consumeKey((byte) 2, true) || GameCanvas.consumeKey((byte) 14, true)) {
					// Mirror of the step above: from lane 0 it wraps to the last entry of the same
					// cycle.
					currentLane = currentLane == 0 ? GameCanvas.unusedCounter != 2 ? laneCount - 2 : laneCount - 1 : currentLane - 1;
				}
				if ((GameCanvas.consumeKey((byte) 0, true) || GameCanvas.consumeKey((byte) 12, true)) && GameCanvas.unusedCounter != 2) {
					// Up and down toggle between the bottom entry and lane 0: any lower lane jumps
					// to laneCount - 1, and the bottom entry goes back to 0.
					currentLane = currentLane < laneCount - 1 ? laneCount - 1 : 0;

				}
				if ((GameCanvas.consumeKey((byte) 1, true) || GameCanvas.consumeKey((byte) 18, true)) && GameCanvas.unusedCounter != 2) {
					currentLane = currentLane < laneCount - 1 ? laneCount - 1 : 0;
				}
				boolean btPressed = false;

				int px = GameCanvas.pointerX[0];
				int py = GameCanvas.pointerY[0];

				// Hit box of the bottom button: one image-38 width centred on x 120, within the
				// last image-38 height of the 400-pixel screen.
				if (GameCanvas.unusedCounter != 2 && px > 120 - (GameData.images[38].width() >> 1) && px < 120 + (GameData.images[38].width() >> 1) && py > 400 - GameData.images[38].height()) {
					// On state 1 the press is kept only if this button was already current, so the
					// first tap just selects it and a second press and release (state 0) opens
					// screen 4.
					if (GameCanvas.pointerState[0] == 1) {
						if (currentLane != 3) {
							pressedLane = -1;
						} else {
							pressedLane = currentLane;
						}
						GameCanvas.resetPointers();

					} else if (GameCanvas.pointerState[0] == 0 && pressedLane == 3) {
						pendingScreen = 4;
						GameCanvas.hud.reset();
					}
					currentLane = 3;

				} else {
					// Item buttons sit at x offsets -60, 0 and +60 from 120; with an image height
					// h of 40 the band runs from laneCenterY - 50 to laneCenterY + 10.
					for (int i = 0; i < 3; ++i) {
						int l = i == 0 ? -60 : i == 1 ? 0 : 60;
						if (px > l + 120 - (GameData.images[38].width() >> 1) && px < l + 120 + (GameData.images[38].width() >> 1) && py > laneCenterY - (GameData.images[38].height() + (GameData.images[38].height() >> 2)) && py < laneCenterY + (GameData.images[38].height() >> 1) - (GameData.images[38].height() >> 2)) {

							// A press on an item the player cannot afford drops any pending press,
							// but the item still becomes current.
							if (coins >= laneCosts[i]) {
								if (GameCanvas.pointerState[0] == 1) {
									if (currentLane != i || coins < laneCosts[currentLane]) {
										pressedLane = -1;
									} else {
										pressedLane = currentLane;
									}
									GameCanvas.resetPointers();
								} else if (GameCanvas.pointerState[0] == 0 && pressedLane == i) {
									btPressed = true;
									GameCanvas.resetPointers();
								}
							} else {
								pressedLane = -1;
								GameCanvas.resetPointers();
							}
							currentLane = i;

						}
					}
				}

				// The caption (text 50 + lane) is rebuilt only when the selection changes.
				if (lastLane != currentLane) {
					GameCanvas.hud.show(Texts.strings[50 + currentLane], 1, 120, hudTop, hudLeft, hudRight, 301980823, 5, 0x66ffffff);
					GameCanvas.hud.setVisible(true);
					lastLane = currentLane;
				}
				// Key state is read here without consuming it, so the hud sees the same up and
				// down presses the lane logic used.
				GameCanvas.hud.update(GameCanvas.lastFrameTime, GameCanvas.consumeKey((byte) 0, false) || GameCanvas.consumeKey((byte) 12, false), GameCanvas.consumeKey((byte) 1, false) || GameCanvas.consumeKey((byte) 18, false), GameCanvas.pointerX[0], GameCanvas.pointerY[0], GameCanvas.pointerState[0] == 1, GameCanvas.pointerState[0] == 2, GameCanvas.pointerState[0] == 0);

				if (btPressed || (GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 15, true))) {
					// Confirming the bottom entry leaves the shop for screen 4 instead of buying.
					if (currentLane == laneCount - 1 && GameCanvas.unusedCounter != 2) {
						pendingScreen = 4;
						GameCanvas.hud.reset();
						return;
					} else {
                        boolean purchased = false;

						// A purchase needs enough coins and caps each item at 99; otherwise
						// confirm does nothing.
						if (coins >= laneCosts[currentLane] && bonusCount[currentLane] < 99) {
							coins -= laneCosts[currentLane];
							purchased = true;
						}

						if (purchased) {
							bonusCount[currentLane]++;

							// Both stores are saved straight after the change, then sin starts the
							// bought item's pop animation.
							RecordStore.save("PLYDATA", 0);
							RecordStore.save("SYSDATA", 0);
							sin(currentLane);
						}
					}
				}
			}
		}
	}

	/**
	 * Paints the shop from the fields countBalls updates; every x is shifted left by slideOffset2
	 * so the whole layout slides in together.
	 */
	public static void drawQueue(Graphics2 g) {
		g.setClip(0, 0, 240, 400);

		g.setColor(0xffbee2f0);
		g.fillRect(0, 0, 240, 400);

		// If image 5 has not been loaded, only the plain background is drawn.
		if (GameData.images[5] == null) {
			return;
		}

		g.drawImage(GameData.images[5], 120 - (int) slideOffset2, 200, 3);

		// The shift binds looser than the minus, so this is (400 - h) >> 2; with h 200 the text
		// sits at y 50.
		SoundManager.drawText(g, 0, Texts.strings[83], 120, 400 - GameData.images[5].height() >> 2, 3, 0xffffffff);
		int cmbY = 200 - (GameData.images[5].height() >> 1);

		// Combined width of the coin icon and the number, used to centre the pair on x 120.
		int lw = GameData.images[69].width() + SoundManager.textWidth(0, " " + coinsSaved);

		g.drawImage(GameData.images[69], 120 - (lw >> 1) - (int) slideOffset2, cmbY + (GameData.images[5].height() >> 4), 6);
		SoundManager.drawText(g, 0, " " + coinsSaved, 120 - (int) slideOffset2 - (lw >> 1) + GameData.images[69].width(), cmbY + (GameData.images[5].height() >> 4), 6, 0xffffffff);
		int optFix = GameData.images[38].height() >> 2;

		int topFix = 0;

		// When isReady(1) returns 0, price labels move down by a quarter of font 1's height.
		if (SoundManager.isReady(1) == 0) {
			topFix += SoundManager.getFontHeight(1) >> 2;
		}

		GameCanvas.hud.paint(g);

		// The highlight is drawn only in blink phases, so the cursor flashes; lanes below the
		// cycle limit are items, and anything else marks the bottom button.
		if (GameCanvas.isBlinkPhase(50)) {
			if (currentLane < (GameCanvas.unusedCounter != 2 ? laneCount - 1 : laneCount)) {
				g.drawImage(GameData.images[38], 120 - (int) slideOffset2 + (currentLane == 0 ? -60 : (currentLane == 1 ? 0 : 60)), cmbY + (GameData.images[5].height() >> 2), 3);
			} else {
				g.drawImage(GameData.images[38], 120 - (int) slideOffset2, 400 - GameData.images[38].height() + (GameData.images[38].height() >> 1) - optFix, 3);
			}
		}

		if (GameCanvas.unusedCounter != 2) {
			g.drawImage(GameData.images[26], 120 - (int) slideOffset2, 400 - GameData.images[38].height() + (GameData.images[38].height() >> 1) - optFix, 3);
		}
		for (int i = 0; i < 3; i++) {
			g.setClip(0, 0, 240, 400);

			// Image 49 is used for an item the player cannot afford while it is not animating;
			// otherwise image 48.
			g.drawImage(coins < laneCosts[i] && laneState[i] == 0 ? GameData.images[49] : GameData.images[48], 120 - (int) slideOffset2 + (i == 0 ? -60 : (i == 1 ? 0 : 60)), cmbY + (GameData.images[5].height() >> 2), 3);

			// Scale is in 1/256 units; a laneShake of 160 draws the icon at 416/256, about 1.6
			// times, and the next call restores 256 for the rest of the drawing.
			g.scale(256 + laneShake[i], 256 + laneShake[i]);
			// Affordable items use icons 55 to 57, unaffordable ones 58 to 60.
			g.drawImage(coins >= laneCosts[i] ? GameData.images[55 + i] : GameData.images[58 + i], 120 - (int) slideOffset2 + (i == 0 ? -60 : (i == 1 ? 0 : 60)), cmbY + (GameData.images[5].height() >> 2), 3);

			g.scale(256, 256);
			g.setClip(0, 0, 240, 400);
			SoundManager.drawText(g, 1, "X " + bonusCount[i], 120 - (int) slideOffset2 + (i == 0 ? -60 : (i == 1 ? 0 : 60)), cmbY + (GameData.images[5].height() >> 2) + (GameData.images[5].height() >> 4), 0x11, 0xffffffff);

			g.drawImage(GameData.images[69], 120 - (int) slideOffset2 + (i == 0 ? -60 : (i == 1 ? 0 : 60)), cmbY + (GameData.images[5].height() >> 1) - GameData.images[69].height() + topFix, 10);
			SoundManager.drawText(g, 1, laneCosts[i] + "", 120 - (int) slideOffset2 + (i == 0 ? -60 : (i == 1 ? 0 : 60)), cmbY + (GameData.images[5].height() >> 1) - GameData.images[69].height() + (GameData.images[69].height() >> 3) + topFix, 6, 0xffffffff);
		}
		g.setClip(0, 0, 240, 400);
		GameCanvas.drawSoftKeys(g, 20, 0xffffffff, 18);
	}

	/**
	 * Queues the pop animation for item pos; the next updateAimPoints call turns state 1 into a
	 * scale boost of 160.
	 */
	public static void sin(int pos) {
		laneShake[pos] = 0;
		laneState[pos] = 1;
	}

	/**
	 * Steps each item's pop: the boost falls by 12 per call, so from 160 it reaches zero on the
	 * 14th call (160 - 13*12 = 4, then clamped from -8) and the state returns to idle.
	 */
	public static void updateAimPoints() {
		for (int i = 0; i < 3; ++i) {
			switch (laneState[i]) {
				case 1:
					laneShake[i] = 0xa0;
					laneState[i] = 2;
					break;
				case 2:
					if (laneShake[i] > 0) {
						laneShake[i] -= 0xc;
						if (laneShake[i] <= 0) {
							laneShake[i] = 0;
							laneState[i] = 0;
						}
					}
					break;
				default:
					break;
			}
		}
	}

	public static void cos(int pos) {
		bubbleShake[0] = 0;
		bubbleState[0] = 1;
	}

	/**
	 * Same three-state pop animation as updateAimPoints, applied to the five bubble slots.
	 */
	public static void dropFloating() {
		for (int i = 0; i < 5; ++i) {
			switch (bubbleState[i]) {
				case 1:
					bubbleShake[i] = 0xa0;
					bubbleState[i] = 2;
					break;
				case 2:
					if (bubbleShake[i] > 0) {
						bubbleShake[i] -= 0xc;
						if (bubbleShake[i] <= 0) {
							bubbleShake[i] = 0;
							bubbleState[i] = 0;
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Starts the result tally towards timerStep, optionally adding a flat 10-coin bonus first;
	 * activatePowerUp then advances it each frame.
	 */
	public static void tracePath(boolean bonusCoins) {
		// A zero target has nothing to count, so the tally is marked finished and no bonus is
		// paid.
		if (timerStep == 0) {
			elapsedTicks = 0;
			timerDone = true;
			return;
		}
		if (bonusCoins) {
			coins += 10;
		}
		tickAccumulator = 0;
		secondsCounter = 0;
		elapsedTicks = 0;
		timerDone = false;
		// Step per frame is timerStep / 64, clamped to 1..16 and doubled, giving 2 to 32; a target
		// of 500 gives 7, then 14, so about 36 frames.
		activeSlot = timerStep / 64;

		activeSlot = activeSlot <= 0 ? 1 : activeSlot > 16 ? 16 : activeSlot;

		activeSlot = activeSlot << 1;
	}

	/**
	 * Advances the tally by one frame's step; every 1000 ticks accumulated adds one pending coin,
	 * and passing the target finishes the tally.
	 */
	private static void activatePowerUp(int accountScore) {
		if (!timerDone && elapsedTicks < accountScore) {
			elapsedTicks += activeSlot;
			tickAccumulator += activeSlot;

			if (tickAccumulator >= 1000) {
				tickAccumulator = 0;
				secondsCounter++;
			}
			if (elapsedTicks >= accountScore) {
				if (secondsCounter < accountScore / 1000) {
					secondsCounter = accountScore / 1000;
				}
				fillRandomBalls(accountScore);
			}
		}
	}

	/**
	 * Finishes the tally at once: the shown value jumps to the target, the real coins gain target
	 * / 1000 (2500 gives 2), and the pending count clears. The timerDone guard stops a second
	 * payout.
	 */
	private static void fillRandomBalls(int accountScore) {
		if (!timerDone) {
			elapsedTicks = accountScore;
			coins += accountScore / 1000;
			secondsCounter = 0;
			timerDone = true;
			RecordStore.save("SYSDATA", 0);
		}
	}

	/**
	 * Outside mode 1, rebuilds the two Particle animations for images 92 and 93 and resets
	 * spawnDelay so panel 0 plays first.
	 */
	public static void updateRowSweep() {
		if (mode != 1) {
			spawnDelay = 0;

            panels[0] = new Particle(new int[]{GameData.images[92].width() / 2}, new int[]{GameData.images[92].height()},
					new long[][]{
							{
									400, 400
							}
					});

            panels[1] = new Particle(new int[]{GameData.images[93].width() / 3}, new int[]{GameData.images[93].height()},
					new long[][]{
							{
									120, 120, 100
							}
					});
		}
	}

	/**
	 * Switches to panel 1 when warned becomes true, and back to panel 0 only after warned clears
	 * and panel 1 reports done; only the active panel is advanced.
	 */
	public static void updatePanels(long time) {
		if (mode != 1) {
			switch (spawnDelay) {
				case 0:
					if (warned) {
						spawnDelay = 1;
						panels[1].reset();
					}
					break;
				case 1:
					if (!warned && panels[1].isDone()) {
						spawnDelay = 0;
						panels[0].reset();
					}
					break;
			}

			panels[spawnDelay].update(time);
		}
	}

	/**
	 * Draws whichever panel updatePanels made active, at x, y with anchor 33; in mode 1 nothing is
	 * drawn.
	 */
	public static void drawAimLine(Graphics2 g, int x, int y) {
		if (mode != 1) {
			switch (spawnDelay) {
				case 0:
                    panels[0].draw(g, GameData.images[92], x, y, 33);
					break;
				case 1:
                    panels[1].draw(g, GameData.images[93], x, y, 33);
					break;
			}
		}
	}

	/**
	 * Sets up the options menu: pauses GameTimer if it is running, builds four or five rows, and
	 * loads the current timer and vibration settings into the toggles.
	 */
	public static void updateChronoFlash() {
		if (GameTimer.enabled) {
			GameTimer.pause();
		}
		// Four fixed rows, plus one for vibration when the device supports it.
		int btns = 3;
		btns++;

		if (GameCanvas.vibrationSupported) {
			btns++;
		}
		byte[][] btnIds = new byte[btns][];
		int idx = 0;

		btnIds[idx++] = keyGroups[0];
		btnIds[idx++] = keyGroups[1];
		btnIds[idx++] = keyGroups[2];

		if (GameCanvas.vibrationSupported) {
			btnIds[idx++] = keyGroups[3];
		}
		btnIds[idx++] = keyGroups[4];

		// Row layout: 0 and 1 lead to other screens, 2 toggles the timer, 3 toggles vibration when
		// supported, and the last row exits.
		OptionMenu.init(Texts.strings, btnIds, (byte) 0x1a, (short) 120, (short) 200, 0, btnIds.length, 3, 0, 0, BubbleGameScreen.bubbleSize);

		OptionMenu.setOption(2, GameTimer.enabled ? 1 : 0);

		if (GameCanvas.vibrationSupported) {
			OptionMenu.setOption(3, GameCanvas.vibrationEnabled ? 1 : 0);
		}
		OptionMenu.needsRedraw = true;

		// cheatUnlocked is held in comboFlag while the menu is open; updateFlight puts it back
		// only when the menu closes with action 104.
		if (cheatUnlocked) {
			cheatUnlocked = false;
			comboFlag = true;
		}
		prepareOptionsScreen();
	}

	/**
	 * Per-frame options logic. Input is ignored until fieldTop has slid up to -400. A chosen
	 * action starts the closing animation, and the state switches once it finishes.
	 */
	public static void updateFlight() {
		OptionMenu.update();
		if (!OptionMenu.isAnimating()) {
			if (OptionMenu.isBackPressed() && fieldTop <= -400) {
				pendingAction = 104;
				OptionMenu.start();
			} else if (OptionMenu.isSelectPressed() && fieldTop <= -400) {
				if (OptionMenu.selectedIndex == 0) {
					pendingAction = 104;
					OptionMenu.start();
				} else if (OptionMenu.selectedIndex == 1) {
					pendingAction = 106;
					OptionMenu.start();
				} else if (OptionMenu.selectedIndex == 2) {
					// Toggle rows change in place; the new value is picked up below through
					// hasChanged.
					OptionMenu.activateSelected();
				} else if (GameCanvas.vibrationSupported && OptionMenu.selectedIndex == 3) {
					OptionMenu.activateSelected();
				} else if (OptionMenu.selectedIndex == OptionMenu.itemCount - 1) {
					pendingAction = 107;
					OptionMenu.start();
				}
			} else if (OptionMenu.hasChanged()) {
                if (OptionMenu.getSelectedItem() == 2) {
					GameTimer.enabled = (OptionMenu.getOptionValue() != 0);
					// Each toggle change is saved immediately, and turning vibration on gives a
					// 150 ms test pulse.
					RecordStore.save("SYSDATA", 0);
				}

				if (GameCanvas.vibrationSupported && OptionMenu.getSelectedItem() == 3) {
					GameCanvas.vibrationEnabled = (OptionMenu.optionValues[3] != 0);
					if (GameCanvas.vibrationEnabled) {
						GameCanvas.vibrate2(150);
					}
					RecordStore.save("SYSDATA", 0);
				}
			}

			if (fieldTop > -400) {
				// Slides 400 pixels per 500 ms of frame time; a 50 ms frame moves 40 pixels,
				// clamped at -400.
				fieldTop = (int) (fieldTop - (400L * GameCanvas.frameTime) / 500L);
				if (fieldTop < -400) {
					fieldTop = -400;
				}
			}
		} else {
			// Only action 104 slides the field back down to topOffset, and its switch waits for
			// the slide to finish; other actions switch as soon as the menu finishes.
			if (pendingAction == 104 && fieldTop < topOffset) {
				fieldTop = (int) (fieldTop + (400L * GameCanvas.frameTime) / 500L);
			}

			if (fieldTop >= topOffset) {
				fieldTop = topOffset;
			}

			if (OptionMenu.isFinished()) {
				if (comboFlag && pendingAction == 104) {
					cheatUnlocked = true;
					comboFlag = false;
				}
				if (fieldTop == topOffset || pendingAction != 104) {
					GameCanvas.switchState(pendingAction);
				}
			}
		}
	}

	public static void drawBonusRow(Graphics2 g) {
		// States 106 and 107 get the tiled image 70; all other states use menu background 11.
		if (GameCanvas.gameState > 105 && GameCanvas.gameState < 108) {
			drawBackground(g, GameData.images[70], 0, 0);
		} else {
			drawMenuBackground(g, 11);
		}

		OptionMenu.paint(g);

		if (GameCanvas.pointerEnabled) {
			GameCanvas.drawSoftKeys(g, -1, -1, 18);
		} else {
			GameCanvas.drawSoftKeys(g, 17, 0xffffffff, 18);
		}
	}

	/**
	 * Builds a two-row menu with the cursor on the second row; traceAim drives it.
	 */
	public static void updateFallingBubbles() {
		OptionMenu.init(Texts.strings, menuKeysSource, (byte) 0x36, (short) 120, (short) 200, 1, menuKeysSource.length, 3, 0, 0, BubbleGameScreen.bubbleSize);
		OptionMenu.setCursor(1);
	}

	/**
	 * Row 0 requests state 101; back or row 1 switches to state 105. Either happens only after the
	 * closing animation finishes.
	 */
	public static void traceAim() {
		OptionMenu.update();
		if (!OptionMenu.isAnimating()) {
			if (OptionMenu.isBackPressed()) {
				pendingAction = 105;
				OptionMenu.start();
			} else if (OptionMenu.isSelectPressed()) {
				if (OptionMenu.selectedIndex == 0) {
					pendingAction = 101;
					OptionMenu.start();
				} else if (OptionMenu.selectedIndex == 1) {
					pendingAction = 105;
					OptionMenu.start();
				}
			}
		} else if (OptionMenu.isFinished()) {
			if (pendingAction == 101) {
				GameCanvas.requestState(pendingAction);
			} else {
				GameCanvas.switchState(pendingAction);
			}
		}
	}

	/**
	 * Same two-row menu as updateFallingBubbles with a different header value; handleBackInput
	 * drives it.
	 */
	public static void shoot() {
		OptionMenu.init(Texts.strings, menuKeysSource, (byte) 0x15, (short) 120, (short) 200, 1, menuKeysSource.length, 3, 0, 0, BubbleGameScreen.bubbleSize);
		OptionMenu.setCursor(1);
	}

	public static void handleBackInput() {
		OptionMenu.update();
		if (!OptionMenu.isAnimating()) {
			if (OptionMenu.isBackPressed()) {
				pendingAction = 105;
				OptionMenu.start();
			} else if (OptionMenu.isSelectPressed()) {
				if (OptionMenu.selectedIndex == 0) {
					// In mode 0, row 0 returns to the level map (state 50, start mode 1); other
					// modes clear the level selection and go to state 6.
					if (mode == 0) {
						Progress.startMode = 1;
						pendingAction = 50;
					} else {
						BubbleGameScreen.selectedLevel = 0;
						BubbleGameScreen.rankingSlot = -1;
						pendingAction = 6;
					}
					OptionMenu.start();
				} else if (OptionMenu.selectedIndex == 1) {
					pendingAction = 105;
					OptionMenu.start();
				}
			}
		} else if (OptionMenu.isFinished()) {
			if (pendingAction == 105) {
				GameCanvas.switchState(pendingAction);
			} else {
				GameCanvas.requestState(pendingAction);
			}
		}
	}

	/**
	 * Stores the best result for the current level. Scores are shorts read back as unsigned with &
	 * 65535, so a stored -1 compares as 65535.
	 */
	private static void saveProgress() {
		int accountScore = Progress.scores[Progress.worldIndex][Progress.levelIndex[Progress.worldIndex]] & 65535;

		if (timerStep > accountScore) {
			Progress.scores[Progress.worldIndex][Progress.levelIndex[Progress.worldIndex]] = (short) timerStep;
		}
		RecordStore.save("PLYDATA", 0);
	}

	/**
	 * Per-frame logic for the level-result tally; nothing happens unless goTop is true. While
	 * counting, any confirm key or screen touch completes the tally. After that, a confirm saves
	 * and leaves.
	 */
	public static void handleTimerInput(boolean goTop) {
		if (goTop) {
			if (!timerDone) {
				if (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || (GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 15, true) || GameCanvas.isPointerOnScreen())) {
					fillRandomBalls(timerStep);
				}
				activatePowerUp(timerStep);
			} else {
				if (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || (GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 15, true))) {
					// Finishing the newest unlocked level advances progress: at level 19 it goes
					// to state 109 with start mode 3, otherwise it unlocks the next level with
					// start mode 2. Replaying an earlier level returns with start mode 1.
					if (Progress.levelIndex[Progress.worldIndex] == Progress.levelCount[Progress.worldIndex]) {
						if (Progress.levelIndex[Progress.worldIndex] == 19) {
							saveProgress();
							Progress.startMode = 3;
							GameCanvas.requestState(109);
						} else {
							Progress.levelCount[Progress.worldIndex]++;
							Progress.startMode = 2;
							saveProgress();
							GameCanvas.requestState(50);
						}
					} else {
						saveProgress();
						Progress.startMode = 1;
						GameCanvas.requestState(50);
					}
				}
			}
		}
	}

	/**
	 * Draws the result board and advances its animations by one step per call, so the animation
	 * speed follows the frame rate.
	 */
	public static void drawResults(Graphics2 g, int yOffs) {
		int centerY = 200 + (GameData.images[74].height() >> 2) + yOffs;
		int popY = centerY - (GameData.images[77].height() >> 1);
		int boardY = centerY - (GameData.images[77].height() >> 1) + (GameData.images[73].height() >> 1);
		int rightX = 120 + (GameData.images[74].width() >> 1) + (GameData.images[75].width() >> 1);
		int leftX = 120 - (GameData.images[74].width() >> 1) - (GameData.images[75].width() >> 1);
		int sideY = popY - (GameData.images[75].height() >> 2);

		// swing the side decorations outwards and back
		swingTicks++;
		// The swing moves one pixel every 6th frame and reverses every (width of image 75) / 2
		// frames; with a width of 60 it travels 5 pixels each way.
		if (swingOut && swingTicks % 6 == 0) {
			swingOffset++;
		}
		if (!swingOut && swingTicks % 6 == 0) {
			swingOffset--;
		}
		if (swingTicks == GameData.images[75].width() >> 1) {
			swingTicks = 0;
			swingOut = !swingOut;
		}

		// bounce the top image up and down
		if (bounceDown && (bounceY -= Math.max(1, 1)) < 0) {
			bounceDown = false;
		}
		if (!bounceDown && (bounceY += 6) > 18) {
			bounceDown = true;
		}

		drawBackground(g, GameData.images[70], 0, 0);
		g.drawImage(GameData.images[74], 120, popY - bounceY, 3);
		g.drawImage(GameData.images[77], 120, centerY, 3);
		g.drawImage(GameData.images[75], rightX + swingOffset, sideY, 3);
		g.drawImage(GameData.images[75], leftX - swingOffset, sideY, 3);
		g.drawImage(GameData.images[76], leftX - swingOffset, popY, 3);
		g.drawImage(GameData.images[76], rightX + swingOffset, popY, 3);
		g.drawImage(GameData.images[73], 120, boardY, 3);

		int ribbonY = boardY + (GameData.images[73].height() >> 1) + (GameData.images[78].height() >> 4);
		g.drawImage(GameData.images[78], 120, ribbonY, 3);

		int titleY = boardY - (GameData.images[73].height() >> 1) + (GameData.images[73].height() >> 2) - (GameData.images[73].height() >> 4);
		SoundManager.drawText(g, 0, Texts.strings[81], 120, titleY, 17, 0xffffffff);

		// The tally value is centred with its icon (image 79).
		int lw = GameData.images[79].width() + SoundManager.textWidth(0, " " + elapsedTicks);
		int ticksY = centerY + GameData.images[79].height() + GameData.images[79].yOffset();
		g.drawImage(GameData.images[79], 120 - (lw >> 1), ticksY, 6);
		SoundManager.drawText(g, 0, " " + elapsedTicks, 120 - (lw >> 1) + GameData.images[79].width(), ticksY, 6, 0xffffffff);

		int lw2 = GameData.images[69].width() + SoundManager.textWidth(0, " " + (coins + secondsCounter));
		// The shift applies to the whole sum, so the coin line sits midway between the
		// ribbon-based line and the tally line.
		int coinsY = ribbonY + GameData.images[78].yOffset() - (SoundManager.getFontHeight(0) >> 1) + ticksY >> 1;
		g.drawImage(GameData.images[69], 120 - (lw2 >> 1), coinsY, 6);
		SoundManager.drawText(g, 0, " " + (coins + secondsCounter), 120 - (lw2 >> 1) + GameData.images[69].width(), coinsY, 6, 0xffffffff);

		// Soft key label 17 is shown while counting and 24 once the tally has finished.
		if (!timerDone) {
			GameCanvas.drawSoftKeys(g, 17, 0xffffffff, -1);
			return;
		}
		GameCanvas.drawSoftKeys(g, 24, 0xffffffff, -1);
	}

	/**
	 * Per-frame logic for the end-of-game screens in states 992 and 993. While menuBar is idle, it
	 * runs the tally and then handles the result dialog and exit keys. While menuBar is busy, a
	 * confirm plays feedback and sets hideTimer, so the next idle frame goes to state 4.
	 */
	public static void handleLevelInput(boolean goTop) {
		if (goTop) {
			if (GameCanvas.menuBar.getState() == 0) {
				if (hideTimer) {
					hideTimer = false;
					GameCanvas.requestState(4);
					return;
				} else if (!timerDone) {
					if (GameCanvas.consumeKey((byte) 6, true) || GameCanvas.isButtonTapped(1) || (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || (GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 15, true) || GameCanvas.isPointerOnScreen()))) {
						fillRandomBalls(timerStep);
					}
					activatePowerUp(timerStep);
				} else {
					// The result dialog and ranking save run once, because both flags are cleared
					// here; the score goes to playerScore on a loss and to secondaryScore on a
					// win.
					if (lostGame || wonGame) {
						GameCanvas.menuBar.showDialog(Texts.strings[77], 1, Texts.strings[78], 1, new Image[]{
								GameData.images[17],
								null,
								null
						}, 120, 200, 0xa5, 275, -1435028440, 301980823, 0x66ffffff);

						if (lostGame) {
							BubbleGameScreen.playerScore = timerStep;
						} else if (wonGame) {
							BubbleGameScreen.secondaryScore = timerStep;
						}

						lostGame = false;
						wonGame = false;
						RecordStore.save("RNKDATA", 0);
					}
					if (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 15, true)) {
						// Replay keeps the mode that matches this screen: state 992 replays in
						// mode 1, anything else in mode 2.
						BubbleGame2.mode = GameCanvas.gameState == 992 ? 1 : 2;
						GameCanvas.requestState(101);
					} else if (GameCanvas.consumeKey((byte) 6, true) || GameCanvas.isButtonTapped(1)) {
						// The ranking screen opens on slot 1 for state 992 and slot 2 for state
						// 993.
						if (GameCanvas.gameState == 992) {
							BubbleGameScreen.rankingSlot = 1;
						} else if (GameCanvas.gameState == 993) {
							BubbleGameScreen.rankingSlot = 2;
						}
						BubbleGameScreen.selectedLevel = 0;
						GameCanvas.requestState(13);
					}
				}
			} else if (GameCanvas.menuBar.isPressed(0) || (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || (GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 15, true)))) {
				Feedback.play();
				hideTimer = true;
			}
			GameCanvas.menuBar.update(GameCanvas.frameTime, GameCanvas.consumeKey((byte) 12, false) || GameCanvas.consumeKey((byte) 0, false), GameCanvas.consumeKey((byte) 18, false) || GameCanvas.consumeKey((byte) 1, false), GameCanvas.pointerX[0], GameCanvas.pointerY[0], GameCanvas.pointerState[0] == 1, GameCanvas.pointerState[0] == 2, (GameCanvas.pointerState[0] == 0));
		}
	}

	/**
	 * Draws the end-of-game board for states 992 and 993 with the coin total and tally value; soft
	 * keys appear only while menuBar is idle.
	 */
	public static void drawPause(Graphics2 g, int yOffs) {
		g.setClip(0, 0, 240, 400);
		drawBackground(g, GameData.images[70], 0, 0);

		String str;

		// Precedence makes this (400 - (h/2 + h77)) >> 2; with h 100 and h77 120 the title sits at
		// 57 before yOffs is added.
		int topFix = GameCanvas.gameState == 992 ? 400 - ((GameData.images[13].height() >> 1) + GameData.images[77].height()) >> 2 : 400 - ((GameData.images[14].height() >> 1) + GameData.images[77].height()) >> 2;

		topFix += yOffs;
		int startY = 200 + (GameCanvas.gameState == 992 ? GameData.images[13].height() >> 2 : GameData.images[14].height() >> 2) + yOffs;

		if (GameCanvas.gameState == 992) {
			str = Texts.strings[74];

			g.drawImage(GameData.images[77], 120, startY, 3);
			g.drawImage(GameData.images[13], 120, startY - (GameData.images[77].height() >> 1), 3);
		} else {
			str = Texts.strings[75];
			g.drawImage(GameData.images[77], 120, startY, 3);
			g.drawImage(GameData.images[14], 120, startY - (GameData.images[77].height() >> 1), 3);
		}
		SoundManager.drawText(g, 0, str, 120, topFix, 3, 0xffffffff);
		int lw2 = GameData.images[69].width() + SoundManager.textWidth(0, " " + (coins + secondsCounter));
		int lw3 = GameData.images[79].width() + SoundManager.textWidth(0, " " + elapsedTicks);

		int countY = startY - (GameData.images[69].width() >> 2);

		g.drawImage(GameData.images[69], 120 - (lw2 >> 1), countY, 6);
		SoundManager.drawText(g, 0, " " + (coins + secondsCounter), 120 - (lw2 >> 1) + GameData.images[69].width(), countY, 6, 0xffffffff);
		countY += GameData.images[79].height() + (GameData.images[69].width() >> 1);

		g.drawImage(GameData.images[79], 120 - (lw3 >> 1), countY, 6);
		SoundManager.drawText(g, 0, " " + elapsedTicks, 120 - (lw3 >> 1) + GameData.images[79].width(), countY, 6, 0xffffffff);

		if (GameCanvas.menuBar.getState() == 0) {
			if (!timerDone) {
				GameCanvas.drawSoftKeys(g, 17, 0xffffffff, -1);
			} else {
				GameCanvas.drawSoftKeys(g, 23, 0xffffffff, 18);
			}
		}
	}

	/**
	 * Both keys save PLYDATA first; soft button 1 returns to the level map with start mode 1, and
	 * confirm requests state 101.
	 */
	public static void handleExitInput(boolean goTop) {
		if (goTop) {
			if (GameCanvas.consumeKey((byte) 6, true) || GameCanvas.isButtonTapped(1)) {
				RecordStore.save("PLYDATA", 0);
				Progress.startMode = 1;
				GameCanvas.requestState(50);
			} else if (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || (GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 15, true))) {
				RecordStore.save("PLYDATA", 0);
				GameCanvas.requestState(101);
			}
		}
	}

	/**
	 * Draws a static board with its title text, layering images 84, 82 and 83 over the tiled
	 * background.
	 */
	public static void drawHelp(Graphics2 g, int yOffs) {
		drawBackground(g, GameData.images[70], 0, 0);

		int popY = yOffs + 200;
		int countY = popY - (GameData.images[84].height() >> 1) + (GameData.images[82].height() >> 1);

		g.drawImage(GameData.images[84], 120, popY, 3);
		g.drawImage(GameData.images[82], 120, countY, 3);
		SoundManager.drawText(g, 0, Texts.strings[80], 120, countY - (GameData.images[82].height() >> 1) + (GameData.images[82].height() >> 2) + (GameData.images[82].height() >> 3), 3, 0xffffffff);

		g.drawImage(GameData.images[83], 120, popY, 3);
		GameCanvas.drawSoftKeys(g, 23, 0xffffffff, 25);
	}

	/**
	 * Any soft key, confirm key or screen touch clears the level selection and returns to state
	 * 50.
	 */
	public static void handleExitInput2() {
		if (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || (GameCanvas.consumeKey((byte) 6, true) || GameCanvas.isButtonTapped(1) || (GameCanvas.consumeKey((byte) 15, true) || GameCanvas.consumeKey((byte) 4, true) || GameCanvas.isPointerOnScreen()))) {
			BubbleGameScreen.selectedLevel = 0;
			GameCanvas.requestState(50);
		}
	}

	public static void drawLevelSelect(Graphics2 g) {
		g.setClip(0, 0, 240, 400);
		g.setColor(0xffffffff);
		BubbleGameScreen.drawBackdrop(g, 0, false);

		// Leftover height after the image and one font-1 line, split into thirds: the image is
		// placed one third down and the blinking text two thirds down.
		int ch = 400 - (GameData.images[81].height() + SoundManager.getFontHeight(1));

		g.setColor(0xffffffff);
		g.drawImage(GameData.images[81], 120, (GameData.images[81].height() >> 1) + (ch / 3), 3);
		
		if (GameCanvas.isBlinkPhase(100)) {
			SoundManager.drawText(g, 0, Texts.strings[43], 120, (ch / 3 << 1) + GameData.images[81].height() + (SoundManager.getFontHeight(1) >> 1), 3, 0xffffffff);
		}
	}

	/**
	 * Per-frame logic for the power-up dialog that showPowerUp opens. While menuBar is busy, it
	 * forwards input and, in mode 0, shows a hint once after 1000 ms. Once menuBar is idle, the
	 * button's unlock flag is set in mode 0 and the game moves on to state 103. The button must be
	 * one of keyCodes, since index -1 would be out of range.
	 */
	public static void decCount(int button) {
		if (GameCanvas.menuBar.getState() != 0) {
			if (GameCanvas.menuBar.isPressed(0) || (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || (GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 15, true)))) {
				if (GameCanvas.menuBar.getState() == 2) {
					Feedback.play();
				}
			}
			GameCanvas.menuBar.update(GameCanvas.frameTime, GameCanvas.consumeKey((byte) 12, false) || GameCanvas.consumeKey((byte) 0, false), GameCanvas.consumeKey((byte) 18, false) || GameCanvas.consumeKey((byte) 1, false), GameCanvas.pointerX[0], GameCanvas.pointerY[0], GameCanvas.pointerState[0] == 1, GameCanvas.pointerState[0] == 2, (GameCanvas.pointerState[0] == 0));
			if (BubbleGame2.mode == 0) {
				// show the hint once after the dialog has been open for a while
				if (holdTime > 1000L && !holdWarned) {
					holdWarned = true;
					GameCanvas.hintBox.show(Texts.strings[98], 1, 225, -1435028440, 0x66ffffff);
					return;
				}
				holdTime += GameCanvas.frameTime;
			}
			return;
		}
		if (BubbleGame2.mode == 0) {
			unlockedFlags[findKeyIndex(button)] = true;
			RecordStore.save("SYSDATA", 0);
		}
		GameCanvas.requestState(103);
	}

	private static long holdTime;
	private static boolean holdWarned;

	private static int findKeyIndex(int button) {
		for (int i = 0; i < keyCodes.length; i++) {
			if (button == keyCodes[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * False for codes not in keyCodes; for a known code, true unless its flag is set, and autoPlay
	 * overrides the flag. Code 4 with flag 1 set and autoPlay off gives false.
	 */
	public static boolean isKeyAvailable(int pos) {
		return !(findKeyIndex(pos) == -1 || unlockedFlags[findKeyIndex(pos)] && !BubbleGame2.autoPlay);
	}

	/**
	 * Opens the dialog for the power-up linked to button; code 6 maps to index 2, which gives
	 * texts 88 and 93 and image /pw_up3.png. It also resets the hint timer decCount uses, and a
	 * failed image load goes straight to state 103.
	 */
	public static void showPowerUp(int button) {
		try {
			if (false) {
				throw (IOException) null;
			}
			int min = Math.min(239, 225);
			GameCanvas.menuBar.showDialog(Texts.strings[86 + findKeyIndex(button)], 1, Texts.strings[91 + findKeyIndex(button)], 1,
					Image.load("/pw_up" + (findKeyIndex(button) + 1) + ".png"), new Image[]{
							GameData.images[17],
							null,
							null
					}, 120, 200, min, 275, -1435028440, 301980823, 0x66ffffff);
			holdTime = 0L;
			holdWarned = false;
		} catch (IOException e) {
			GameCanvas.requestState(103);
		}
	}

	/**
	 * Shows the first info dialog and marks it as shown in popupShown[0].
	 */
	public static void showPopupOne() {
		GameCanvas.menuBar.showDialog(Texts.strings[34], 1, Texts.strings[96], 1, new Image[]{
				GameData.images[17],
				null,
				null
		}, 120, 200, 0xcd, 275, -1435028440, 301980823, 0x66ffffff);
		popupShown[0] = true;
	}

	/**
	 * Shows the second info dialog and marks it as shown in popupShown[1].
	 */
	public static void showPopupTwo() {
		GameCanvas.menuBar.showDialog(Texts.strings[35], 1, Texts.strings[97], 1, new Image[]{
				GameData.images[17],
				null,
				null
		}, 120, 200, 0xcd, 275, -1435028440, 301980823, 0x66ffffff);
		popupShown[1] = true;
	}

	public static void drawUnlock(Graphics2 g) {
		GameCanvas.menuBar.paint(g);
	}

	public static void clearCache() {
		BubbleGame2.gameBuffer = null;
	}

	/**
	 * Allocates an image large enough for whole copies of src plus one spare tile; with iw 240 and
	 * a 64-pixel tile that is 4 tiles (256) wide and 400 / 64 + 1 = 7 tiles (448) high.
	 */
	public static Image tileBounds(int iw, int ih, Image src) {
		int a = iw / src.width() + 1;
		int b = 400 / src.height() + 1;
		return new Image(a * src.width(), b * src.height());
	}

	/**
	 * Fills dst with copies of src, shifted by srcX and srcY modulo the tile width. It starts one
	 * tile before the offset so partial tiles cover the top and left edges.
	 */
	public static void tileImage(Image dst, Image src, int srcX, int srcY) {
		int iw = src.width();

		int offsetX = srcX % iw, offsetY = srcY % iw;

		for (int l = offsetY - iw; l < dst.height() + iw; l += iw) {
			for (int k = offsetX - iw; k < dst.width() + iw; k += iw) {
				dst.getGraphics().drawImage(src, k, l, 0);
			}
		}
	}

	/**
	 * Same tiling as tileImage, drawn straight onto the 240 by 400 screen after resetting the
	 * clip.
	 */
	private static void drawBackground(Graphics2 g, Image src, int srcX, int srcY) {
		g.setClip(0, 0, 240, 400);

		int iw = src.width();

		int offsetX = srcX % iw, offsetY = srcY % iw;

		for (int l = offsetY - iw; l < iw + 400; l += iw) {
			for (int k = offsetX - iw; k < iw + 240; k += iw) {
				g.drawImage(src, k, l, 0);
			}
		}
	}

	public static int shakeX = 0;
	public static int shakeY = 0;

	/**
	 * While warned is set, the sign of each offset flips on every call. The size is
	 * randomBelow(300) / 100 across and randomBelow(200) / 100 down, with 1 used when that is 0.
	 * The value tested and the value used come from separate calls. Otherwise both offsets return
	 * to 0.
	 */
	public static void updateShake() {
		if (warned) {
			shakeX = shakeX > 0 ? -(GameCanvas.randomBelow(300) / 100 > 0 ? GameCanvas.randomBelow(300) / 100 : 1) : GameCanvas.randomBelow(300) / 100 > 0 ? GameCanvas.randomBelow(300) / 100 : 1;
			shakeY = shakeY > 0 ? -(GameCanvas.randomBelow(200) / 100 > 0 ? GameCanvas.randomBelow(200) / 100 : 1) : GameCanvas.randomBelow(200) / 100 > 0 ? GameCanvas.randomBelow(200) / 100 : 1;
		} else {
			shakeX = 0;
			shakeY = 0;
		}
	}
}
