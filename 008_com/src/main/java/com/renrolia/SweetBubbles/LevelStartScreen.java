/*
 * Runs a single shared popup screen. Page 0 shows artwork, still or shaking, over a text panel
 * until the HUD status reads 0, then either ends with RESULT_PREV or starts the shared
 * ScreenTransition and a sound request chosen by mode. Page 1 waits on the transition and the
 * audio state, then picks a result page from 2 to 6 using messageIndex and the playback state.
 * Callers must call init before update or paint, call update and paint each frame, then poll
 * isFinished and read the static getResult.
 */
package com.renrolia.SweetBubbles;

import unnamed.Graphics2;
import unnamed.Image;
import unnamed.ScreenTransition;
import unnamed.SoundPlayer;
import unnamed.TextPanel;

public final class LevelStartScreen {

	/**
	 * Lets the player dismiss page 0 before the text panel finishes, and shows the soft keys
	 * meanwhile.
	 */
	private boolean skippable;

	// shakes the artwork while set
	private boolean centerHorizontal;

	/**
	 * Picks what advanceMode requests: 1 stops sound, 2 plays with the player's score data, and
	 * any other value leaves messageIndex unchanged.
	 */
	private int mode;
	// request the transition is waiting on
	private static int messageIndex;
	private static LevelStartScreen instance;
	private static TextPanel messagePanel;
	private static ScreenTransition transition;
	private boolean done;
	/**
	 * Static, so it outlives the instance and is read through getResult; holds 0, RESULT_NEXT or
	 * RESULT_PREV.
	 */
	private static int nextState;
	/**
	 * Page 0 is artwork, 1 waits on the transition, 2 to 5 offer a retry, 6 is final; pages 2 to 6
	 * also index messages, so messages needs an entry for every page reached.
	 */
	private int page;
	/**
	 * Set by taps on page 0: 1 to go on, 0 to back out, and -1 until either happens.
	 */
	private int targetPage;
	private String[] messages;
	private Image artwork;   // popup art shown on the first page
	private Image spare;

	private void clearImages() {
		this.artwork = null;
		this.spare = null;
	}

	public static LevelStartScreen getInstance() {
		if (instance == null)
			instance = new LevelStartScreen();
		return instance;
	}

	/**
	 * Artwork must be non-null and msgs non-empty, since both are read unconditionally here; page
	 * 1 also reads msgs[1]. Panel y with 100 px art: totalH 275, so y = 200 - 137 + 100 + 87 =
	 * 250, which puts the panel below the art.
	 */
	public final void init(String[] msgs, int w, int h,
			Image art, Image sp, int mode, boolean skip, boolean center) {
		this.spare = sp;
		this.artwork = art;
		this.messages = msgs;
		messagePanel = TextPanel.create(400, 30);
		messagePanel.setText(this.messages[0]);
		this.mode = mode;
		this.skippable = skip;
		this.centerHorizontal = center;
		messageIndex = -1;
		this.page = 0;
		this.done = false;
		// Same height sum as paint uses, so the panel lines up under the drawn artwork.
		int totalH = 175 + this.artwork.getHeight();
		messagePanel = TextPanel.create(400, 30);
		messagePanel.show(this.messages[0], 1,
				(240 - 240) / 2 + (240 / 2),
				200 - totalH / 2 + this.artwork.getHeight() + 12 + 75,
				240 - 90, 150, 301980823,
				5, 1728053247);
		messagePanel.start();
		// The transition is a shared singleton, so its phase carries over between screens.
		transition = ScreenTransition.getInstance(240, 400, 30);
		this.targetPage = -1;
	}

	/**
	 * Counts consecutive frames each button is held; justPressed takes a count of 1 as a fresh
	 * press, so holding a key fires once.
	 */
	private int primaryHoldFrames;
	private int secondaryHoldFrames;

	public final void update(long delta, boolean pa, boolean pb, boolean pressed1,
			boolean pressed2) {
		if (pa)
			primaryHoldFrames++;
		else
			primaryHoldFrames = 0;
		if (pb)
			secondaryHoldFrames++;
		else
			secondaryHoldFrames = 0;
		switch (page) {
			case 0:
				// While the HUD status is non-zero, page 0 only takes input; it moves on in the
				// first update that reads 0, using whatever targetPage holds then.
				if (GameCanvas.hud.getStatus() != 0) {
					boolean canTap = messagePanel.isDone() || this.skippable;
					if (canTap && justPressed(pa)) {
						messagePanel.close();
						GameCanvas.resetPointers();
						GameCanvas.resetKeys();
						messagePanel.close();
						targetPage = 1;
					} else if (canTap && justPressedSecondary(pb)) {
						GameCanvas.resetPointers();
						GameCanvas.resetKeys();
						messagePanel.close();
						targetPage = 0;
					}
					break;
				}
				// Any value but 0, including the initial -1, starts the transition.
				if (targetPage != 0) {
					transition.start2(spare, 4, this.messages[1]);
					advanceMode();
					page = targetPage;
				} else {
					clearImages();
					done = true;
					nextState = RESULT_PREV;
				}
				break;
			case 1:
				// Phases 1 and 2 mean the transition is on screen. Each branch here either closes
				// it or, for request 1 with playback state 3, issues request 2 and keeps the
				// transition open.
				if (transition.getPhase() != 3
						&& transition.getPhase() != 0) {
					if (GameCanvas.audio.isReady()) {
						if (messageIndex != 1) {
							transition.beginClose();
						} else if (GameCanvas.audio.getPlaybackState() == 3) {
							messageIndex = 2;
							SoundPlayer.play(2, 5,
									GameCanvas.previousState == 992 ? 0 : 1);
						} else {
							transition.beginClose();
						}
					}
					break;
				}
				// Phase 0 means the slide-out has finished. Playback state 3 sends request 0, or a
				// ranking load whose status is 3, to page 6 with RESULT_NEXT; state 2 maps
				// requests 0, 1 and 2 to pages 2, 3 and 4.
				if (transition.getPhase() == 0) {
					GameCanvas.resetKeys();
					if (GameCanvas.audio.getPlaybackState() == 3) {
						switch (messageIndex) {
							case 0:
								nextState = RESULT_NEXT;
								page = 6;
								break;
							case 2:
								BubbleGameScreen.loadRankings(
										GameCanvas.previousState == 992 ? 0 : 1);
								if (BubbleGameScreen.rankingStatus == 3) {
									nextState = RESULT_NEXT;
									page = 6;
									break;
								}
								nextState = 0;
								page = 5;
								break;
						}
					} else if (GameCanvas.audio.getPlaybackState() == 2) {
						nextState = 0;
						switch (messageIndex) {
							case 0:
								page = 2;
								break;
							case 1:
								page = 3;
								break;
							case 2:
								page = 4;
								break;
						}
					}
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				// Primary retries the same request by re-running the transition; secondary ends
				// the screen with nextState as page 1 left it.
				if (justPressed(pa)) {
					transition.start2(spare, 4, this.messages[1]);
					advanceMode();
					page = 1;
				} else if (justPressedSecondary(pb)) {
					GameCanvas.resetPointers();
					clearImages();
					done = true;
				}
				break;
			case 6:
				if (justPressed(pa)) {
					GameCanvas.resetPointers();
					GameCanvas.resetKeys();
					clearImages();
					done = true;
				}
				break;
		}
		// The panel gets pointer 0 every frame on every page, not just page 0.
		messagePanel.update(delta, pressed1, pressed2,
				GameCanvas.pointerX[0], GameCanvas.pointerY[0],
				GameCanvas.pointerState[0] == 1,
				GameCanvas.pointerState[0] == 2,
				GameCanvas.pointerState[0] == 0);
	}

	/**
	 * Issues the sound request for the current mode and records it in messageIndex, which page 1
	 * reads to decide the next step.
	 */
	private void advanceMode() {
		if (this.mode == 1) {
			SoundPlayer.stop();
			this.mode = 1;
			messageIndex = 0;
		} else if (this.mode == 2) {
			SoundPlayer.play(2, 5,
					BubbleGameScreen.playerName,
					BubbleGameScreen.playerCode,
					new int[] {
							BubbleGameScreen.playerScore,
							BubbleGameScreen.secondaryScore
					});
			this.mode = 2;
			messageIndex = 1;
		}
	}

	/**
	 * Page 1 draws nothing here; any exception is printed and the rest of that frame's drawing is
	 * skipped.
	 */
	public final void paint(Graphics2 g) {
		try {
			g.setClip(0, 0, 240, 400);
			switch (page) {
				case 0: {
					if (this.artwork == null)
						return;
					int totalH = 175 + this.artwork.getHeight();
					int cy = 200 - totalH / 2 + this.artwork.getHeight() / 2;
					int cx = (240 - 240) / 2 + (240 / 2);

					int i = 0;
					int j = 0;
					// During the first 16 of every 32 frames each axis gets randomBelow(5),
					// negated on odd frames; in the other 16 frames the art stays still.
					if (this.centerHorizontal) {
						i = (GameCanvas.frameCount % 32 < 16)
								? (int) GameCanvas.randomBelow(5)
								: 0;
						i = (GameCanvas.isEven(GameCanvas.frameCount)) ? i : -i;
						j = (GameCanvas.frameCount % 32 < 16)
								? (int) GameCanvas.randomBelow(5)
								: 0;
						j = (GameCanvas.isEven(GameCanvas.frameCount)) ? j : -j;
					}

					g.drawImage(this.artwork, cx + i, cy + j, 3);

					if (messagePanel.isDone() || this.skippable)
						GameCanvas.drawSoftKeys(g, 17, -1, 18);
					break;
				}

				case 2:
				case 3:
				case 4:
				case 5: {
					g.setClip(0, 0, 240, 400);
					SoundManager.drawText(g, 1,
							new String[] { this.messages[this.page] },
							240 / 2, 400 / 2, 240 - 90,
							SoundManager.getSize(1), 1, 2, -1, true);

					if (messagePanel.isDone() || this.skippable)
						GameCanvas.drawSoftKeys(g, 17, -1, 18);
					break;
				}

				case 6: {
					g.setClip(0, 0, 240, 400);
					SoundManager.drawText(g, 0,
							new String[] { this.messages[this.page] },
							240 / 2, 400 / 2, 240 - 90,
							SoundManager.getSize(0), 1, 2, -1, true);

					// The final page shows only the left soft key.
					if (messagePanel.isDone() || this.skippable)
						GameCanvas.drawSoftKeys(g, 17, -1, -1);
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static final int RESULT_NEXT = 1;
	private static final int RESULT_PREV = 2;

	/**
	 * A press counts as new only on the frame its hold counter reaches 1.
	 */
	private boolean justPressed(boolean down) {
		return down && primaryHoldFrames <= 1;
	}

	private boolean justPressedSecondary(boolean down) {
		return down && secondaryHoldFrames <= 1;
	}

	public final boolean isFinished() {
		return this.done;
	}

	public static int getResult() {
		return nextState;
	}
}
