/*
 * Drives the world and level map screen. init loads the save data and sprites, places the map
 * items along a horizontal track with 440 world units per level, and picks a starting state from
 * saveState. Each frame, update turns keys and pointer taps into one-frame navigation flags, moves
 * the level or world selection, buys locked worlds with coins, eases the camera toward the avatar
 * and steps the world-change slide. paint then draws the gradient sky, the parallax layers, the
 * nodes, the buttons and the HUD from that shared static state. update and paint use the arrays
 * and sprites that init creates and releaseImages nulls, so init must run first.
 */
package unnamed;

import com.renrolia.SweetBubbles.Resources;
import com.renrolia.SweetBubbles.SaveStore;
import com.renrolia.SweetBubbles.Sound;
import com.renrolia.SweetBubbles.Strings;
import com.renrolia.SweetBubbles.SweetBubblesCanvas;
import com.renrolia.SweetBubbles.Text;
import com.renrolia.SweetBubbles.BubbleGame;
import com.renrolia.SweetBubbles.MenuScreen;

/**
 * All state is static and shared by init, update and paint. World x positions become screen x
 * through toScreenX, and vertical slide effects add slideOffset at per-layer rates.
 */
public final class LevelSelect {
	/**
	 * Font index read at the end of init. paint switches font 0 to index 1 for labels and restores
	 * this value afterwards.
	 */
	private static int savedFontIndex;
	public static boolean ready = false;
	/**
	 * Coin price per world, indexed by currentWorld. World 0 costs nothing and init marks it
	 * purchased before loading.
	 */
	private static final int[] worldCosts = { 0, 200, 275, 375 };
	/**
	 * One flag per parallax sign layer. Each set flag gets pathPoints in init and is drawn and
	 * scrolled only while set.
	 */
	private static final boolean[] worldUnlocked;
	private static int unlockedCount;
	/**
	 * Indexed [layer][copy][x or y]: three copies of each sign layer, spaced 220 apart starting at
	 * x -110.
	 */
	private static final float[][][] pathPoints = new float[3][3][2];
	/**
	 * Indexed [layer][x, y, speed] for the three background sprites 106 to 108. The speed is in
	 * pixels per second.
	 */
	private static final float[][] scrollLayers = new float[3][3];
	private static Sprite worldSignA;
	private static Sprite worldSignB;
	private static Sprite worldSignC;
	public static Sprite houseImage;
	public static Sprite signImage;
	public static Sprite boardImage;
	/**
	 * The five nav flags are computed at the top of update and cleared at its end, so each one
	 * lasts a single frame.
	 */
	private static boolean navLeft;
	private static boolean navRight;
	private static boolean navDown;
	private static boolean navUp;
	private static boolean navSelect;
	/**
	 * Set after a purchase. Once the dialog is closed and the world is bought, update stops the
	 * shop button animation and clears the flag.
	 */
	private static boolean shownDeletedWarning;
	/**
	 * Per-world count used as the level bound. A value n lets unlockLevels activate nodes 0..n-1
	 * and lets the avatar step right up to index n.
	 */
	public static byte[] savedLevels;
	public static short[][] levelScores;
	public static boolean[] worldPurchased;
	/**
	 * World that was shown before a world change. resetColors takes the starting colours of the
	 * fade from it.
	 */
	private static int previousWorld;
	/**
	 * Copy of currentLevelPerWorld[currentWorld]. A value of -1 means the avatar stands at the
	 * track origin with no level chosen.
	 */
	public static int selectedLevel = -1;
	/**
	 * Per-world avatar position: -1 is the origin (home board), 0..19 a level node.
	 */
	public static byte[] currentLevelPerWorld;
	public static int currentWorld;
	/**
	 * 0 and 3 start at the origin, 1 resumes at the stored level, and 2 resumes and also plays the
	 * lock animation. init promotes 0 to 1 when saved levels exist.
	 */
	public static int saveState;
	private static int menuHeight;
	private static int panelY;
	private static boolean panelReady;
	private static boolean imagesLoaded;
	/**
	 * World number handed to the transition thread; it can be read back through
	 * getPendingTransition.
	 */
	private static int pendingTransition;
	/**
	 * Screen x where the camera's scrollX lands. The static block sets 55 and init sets 110, the
	 * screen centre.
	 */
	private static int cameraX;
	/**
	 * Camera world position, eased toward the avatar each update. scrollY returns to 88 on reset.
	 */
	private static float scrollX;
	private static float scrollY;
	/**
	 * Set only while scrollX is moving this frame; scrollPathPoints shifts the signs only when one
	 * of them is true.
	 */
	private static boolean scrollingLeft;
	private static boolean scrollingRight;
	private static float scrollSpeedX;
	private static float scrollSpeedY;
	/**
	 * Blend weight from previousColors to currentColors, 0..255. It rises by 32 per update after
	 * resetColors sets it to 0.
	 */
	private static int fadeAlpha;
	private static final int[] currentColors;
	private static final int[] previousColors;
	private static final int[][] worldColors;
	/**
	 * Slide state machine step, 0 to 4, which runs only while transitioning is true.
	 */
	private static int transitionStep;
	private static boolean transitioning;
	/**
	 * While true, paint hides sign layer A and step 2 of the slide waits.
	 */
	private static boolean exiting;
	/**
	 * 0 slides the scene up and out (toward negative offsets), 1 slides it down.
	 */
	private static int transitionDirection;
	/**
	 * Vertical pixel offset added to drawn y values. Nodes and locks move at 1.25 times this
	 * value, sign C at 1.5 times.
	 */
	private static int slideOffset;
	private static float slideSpeed;
	private static WorldPanel avatar;
	private static MapItem[] levelNodes;
	private static MapItem[] levelLocks;
	private static MapItem[] decorations;
	private static MapItem[] bonusNodes;
	private static MapItem homeButton;
	private static MapItem shopButton;
	private static MapItem[] menuButtons;
	private static int baseY;
	/**
	 * Written by paintMenuButtons and read by the hit tests in the next update, so tap areas
	 * follow the last painted button positions.
	 */
	private static float[] buttonOffsets;

	/**
	 * Builds the whole screen from the save data. Resets the player tables, loads them, loads
	 * sprites, lays out every map item and button, then sets the active flags from saveState and
	 * starts the music.
	 */
	public static void init() {
		SweetBubblesCanvas.resetPointers();
		// frameTicks acts as the displayed coin counter. It starts equal to coins, and update
		// later moves it toward coins.
		MenuScreen.frameTicks = BubbleGame.coins;
		panelReady = false;
		savedLevels = new byte[4];
		levelScores = new short[4][20];
		worldPurchased = new boolean[4];
		worldPurchased[0] = true;
		for (int wi = 0; wi < levelScores.length; ++wi) {
			for (int lj = 0; lj < levelScores[wi].length; ++lj) {
				levelScores[wi][lj] = 0;
			}
		}
		// The transfer here uses mode 1, while update uses mode 0 after each change it makes to
		// the tables.
		SaveStore.transfer("PLYDATA", 1);
		BubbleGame.unlockPowerups();
		// levelsEmpty stays true only if all four worlds have a saved count of zero or less.
		boolean levelsEmpty = true;
		for (int i = 0; i < 4; ++i) {
			if (savedLevels[i] > 0) {
				levelsEmpty = false;
				break;
			}
		}
		if (saveState == 0 && !levelsEmpty) {
			saveState = 1;
			System.out.println("No es standard, hay datos guardados");
		}
		// Origin start versus resume. At level 2 the camera starts at (2+1)*440 = 1320, the x of
		// levelNodes[2].
		if (saveState == 0 || saveState == 3) {
			currentLevelPerWorld[currentWorld] = -1;
			scrollX = 0 * 440;
			previousWorld = currentWorld;
		} else {
			scrollX = (currentLevelPerWorld[currentWorld] + 1) * 440;
			previousWorld = currentWorld;
		}
		// Keeps paint from drawing while the sprites below are still loading.
		imagesLoaded = false;
		Resources.loadSprite(18);
		Resources.loadSprite(25);
		Resources.loadSprite(17);
		for (int imgIdx = 109; imgIdx <= 118; ++imgIdx) {
			Resources.loadSprite(imgIdx);
		}
		Resources.loadSprite(69);
		Resources.loadSprite(79);
		for (int k = 0; k < LevelSelect.worldUnlocked.length; ++k) {
			if (LevelSelect.worldUnlocked[k]) {
				++LevelSelect.unlockedCount;
			}
		}
		for (int imgIdx2 = 106; imgIdx2 <= 108; ++imgIdx2) {
			Resources.loadSprite(imgIdx2);
		}
		Resources.loadAll(true);
		try {
			// Each sign sprite is picked by a per-layer base index plus currentWorld. Any
			// exception is printed, and the sprites not yet set stay as they were.
			if (LevelSelect.worldUnlocked[0]) {
				setSignA(Sprite.load(Resources.getBytes(94 + currentWorld)));
			}
			if (LevelSelect.worldUnlocked[1]) {
				setSignB(Sprite.load(Resources.getBytes(98 + currentWorld)));
			}
			if (LevelSelect.worldUnlocked[2]) {
				setSignC(Sprite.load(Resources.getBytes(102 + currentWorld)));
			}
			// File names depend on the world: world 0 reads "/casa1.png", "/cartel1.png" and
			// "/letrero1.png".
			houseImage = Sprite.load("/casa" + (currentWorld + 1) + ".png");
			signImage = Sprite.load("/cartel" + (currentWorld + 1) + ".png");
			boardImage = Sprite.load("/letrero" + (currentWorld + 1) + ".png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Layer m starts at x = m*110, is stacked below the previous layers by height, and drifts
		// at half its own sprite height in pixels per second.
		for (int m = 0; m < scrollLayers.length; ++m) {
			scrollLayers[m][0] = m * 110;
			scrollLayers[m][1] = Resources.sprites[106].getHeight() * m
					+ Resources.sprites[m + 106].getHeight() / 2
					+ Resources.sprites[108 - m].getHeight() / 4;
			scrollLayers[m][2] = Resources.sprites[m + 106].getHeight() / 2;
		}
		imagesLoaded = true;
		ScreenFade.fade(64, 0, 8);
		scrollY = 88;
		fadeAlpha = 255;
		currentColors[0] = LevelSelect.worldColors[currentWorld][0];
		currentColors[1] = LevelSelect.worldColors[currentWorld][1];
		previousColors[0] = currentColors[0];
		previousColors[1] = currentColors[1];
		// Scales a layout value from a 176-high to a 220 basis and measures it up from 175. For
		// example, 44 gives 175 - 44*220/176 = 120.
		baseY = 175 - Resources.getLayoutValue(22) * 220 / 176;
		// Arrays are created only when null, so a second init reuses the items and only refreshes
		// their positions and animations.
		if (levelNodes == null) {
			levelNodes = new MapItem[20];
		}
		if (bonusNodes == null) {
			bonusNodes = new MapItem[20];
		}
		if (levelLocks == null) {
			levelLocks = new MapItem[20];
		}
		if (decorations == null) {
			decorations = new MapItem[40];
		}
		if (menuButtons == null) {
			menuButtons = new MapItem[4];
		}
		// Places the four arrow buttons. 0 is left and 1 is its mirror about x 220, 2 (previous
		// world) is centred at the top, and 3 (next world) is centred below the board.
		for (int nj = 0; nj < menuButtons.length; ++nj) {
			if (menuButtons[nj] == null) {
				menuButtons[nj] = new MenuButton(7, 1);
			}
			final int middleY = Resources.sprites[117].getHeight() / 2;
			// A quarter of the half height, computed with a shift.
			final int quarterY = middleY >> 2;
			if (nj == 2) {
				menuButtons[nj].posX = 110;
				menuButtons[nj].posY = quarterY +2+ Resources.sprites[117].getHeight() / 2;
			} else if (nj == 0) {
				menuButtons[nj].posX = Resources.sprites[115].getWidth() / 2
						+ Resources.sprites[115].getWidth() / 4;
				menuButtons[nj].posY = quarterY +6+ Resources.sprites[117].getHeight()
						+ LevelSelect.boardImage.getHeight() / 2;
			} else if (nj == 1) {
				menuButtons[nj].posX = 220 - Resources.sprites[115].getWidth()
						/ 2 - Resources.sprites[115].getWidth() / 4;
				menuButtons[nj].posY = menuButtons[0].posY;
			} else if (nj == 3) {
				menuButtons[nj].posX = 110;
				menuButtons[nj].posY = middleY + 10+Resources.sprites[117].getHeight()
						+ LevelSelect.boardImage.getHeight()+ Resources.sprites[118].getHeight()/2;
			}
			menuButtons[nj].setAnimation(Resources.sprites[115].getWidth(), Resources.sprites[115].getHeight(),
					100L, 1);
			menuButtons[nj].setTiming(2, Resources.sprites[115].getHeight() / 6.0F);
			// Buttons start hidden; updateMenuButtons turns them on when the avatar is idle.
			menuButtons[nj].active = false;
		}
		// menuHeight and panelY feed the button offsets and the price panel in paint.
		LevelSelect.menuHeight = Resources.sprites[69].getHeight() << 1;
		LevelSelect.panelY = Resources.sprites[117].getHeight()
				+ LevelSelect.boardImage.getHeight() + 8;
		LevelSelect.panelY += Text.getLineHeight(0) >> 1;
		// The home board is recreated on each init and centred on menuButtons[0]'s row. The shop
		// button sits on it and follows its x in update.
		LevelSelect.homeButton = new HomeButton(4, 1);
		LevelSelect.homeButton.posX = 110;
		LevelSelect.homeButton.posY = menuButtons[0].posY;
		LevelSelect.homeButton.setAnimation(LevelSelect.boardImage.getWidth(),
				LevelSelect.boardImage.getHeight(), 100L, 1);
		LevelSelect.homeButton.setTiming(2, 2);
		if (LevelSelect.shopButton == null) {
			LevelSelect.shopButton = new ShopButton(5, 1);
		}
		LevelSelect.shopButton.posX = LevelSelect.homeButton.posX;
		LevelSelect.shopButton.posY = LevelSelect.homeButton.posY;
		LevelSelect.shopButton.setAnimation(LevelSelect.boardImage.getWidth(),
				LevelSelect.boardImage.getHeight(), 100L, 1);
		if (avatar == null) {
			LevelSelect.avatar = new WorldPanel(0, 4);
		}
		LevelSelect.avatar.addFrame(Resources.sprites[110].getWidth(), Resources.sprites[110].getHeight(), 140L, 2);
		LevelSelect.avatar.addFrame(Resources.sprites[109].getWidth(), Resources.sprites[109].getHeight(), 80L, 4);
		LevelSelect.avatar.addFrame(Resources.sprites[111].getWidth(), Resources.sprites[111].getHeight(), 160L, 2);
		LevelSelect.avatar.addFrame(Resources.sprites[112].getWidth(), Resources.sprites[112].getHeight(), 0L, 2);
		// The avatar stands 30 units left of its node, and the camera targets posX + 30, so the
		// selected node ends up at cameraX.
		LevelSelect.avatar.posX = scrollX - 30;
		LevelSelect.avatar.posY = LevelSelect.baseY;
		LevelSelect.avatar.height = 247;
		LevelSelect.avatar.world = currentWorld;
		for (int nk = 0; nk < levelNodes.length; ++nk) {
			if (levelNodes[nk] == null) {
				levelNodes[nk] = new LevelNode(1, 1);
			}
			levelNodes[nk].setAnimation(LevelSelect.houseImage.getWidth(),
					LevelSelect.houseImage.getHeight(), 100L, 1);
			// Node k sits at 440*(k+1), so level index i is reached at scrollX = (i+1)*440, and
			// the origin is at x 0.
			levelNodes[nk].posX = 440 * (nk + 1);
			levelNodes[nk].posY = LevelSelect.baseY - (LevelSelect.houseImage
					.getHeight() >> 1);
		}
		for (int nl = 0; nl < bonusNodes.length; ++nl) {
			if (bonusNodes[nl] == null) {
				bonusNodes[nl] = new MapItem(1, 1);
				bonusNodes[nl].active = true;
			}
			bonusNodes[nl].posX = 440 * (nl + 1);
			bonusNodes[nl].posY = LevelSelect.homeButton.posY;
		}
		for (int nm = 0; nm < levelLocks.length; ++nm) {
			if (levelLocks[nm] == null) {
				levelLocks[nm] = new LevelLock(2, 1);
			}
			levelLocks[nm].setAnimation(Resources.sprites[113].getWidth(),
					Resources.sprites[113].getHeight(), 100L, 1);
			// Each lock sits 30 units right of its house, on the same baseline.
			levelLocks[nm].posX = 440 * (nm + 1) + 30;
			levelLocks[nm].posY = LevelSelect.baseY - (Resources.sprites[113]
					.getHeight() >> 1);
		}
		for (int nn = 0; nn < decorations.length; ++nn) {
			if (decorations[nn] == null) {
				decorations[nn] = new MapItem(3, 1);
			}
			decorations[nn].setAnimation(LevelSelect.signImage.getWidth(),
					LevelSelect.signImage.getHeight(), 100L, 1);
			// Two decorations per 440 units, one every 220. Decoration 0 is centred at x 110 by
			// subtracting half the sign width.
			decorations[nn].posX = 220 * (nn + 1) - 220 / 2
					- LevelSelect.signImage.getWidth() / 2;
			decorations[nn].posY = LevelSelect.baseY
					- (LevelSelect.signImage.getHeight() >> 1);
			decorations[nn].active = true;
		}
		cameraX = 220 / 2;
		// Each enabled sign layer gets three copies at x -110, 110 and 330. Layer 0 sits at y 175,
		// and layers 1 and 2 are lifted by parts of their sprite height.
		for (int no = 0; no < LevelSelect.worldUnlocked.length; ++no) {
			if (LevelSelect.worldUnlocked[no]) {
				pathPoints[no][0][0] = -110;
				pathPoints[no][1][0] = 110;
				pathPoints[no][2][0] = 330;
				if (no == 0) {
					pathPoints[no][0][1] = 175;
					pathPoints[no][1][1] = 175;
					pathPoints[no][2][1] = 175;
				}
				if (no == 1) {
					pathPoints[no][0][1] = 175 - LevelSelect.worldSignB.getCenterY()
							- LevelSelect.worldSignB.getHeight() / 8
							- LevelSelect.worldSignB.getHeight() / 12;
					pathPoints[no][1][1] = 175 - LevelSelect.worldSignB.getCenterY()
							- LevelSelect.worldSignB.getHeight() / 8
							- LevelSelect.worldSignB.getHeight() / 12;
					pathPoints[no][2][1] = 175 - LevelSelect.worldSignB.getCenterY()
							- LevelSelect.worldSignB.getHeight() / 8
							- LevelSelect.worldSignB.getHeight() / 12;
				}
				if (no == 2) {
					pathPoints[no][0][1] = 175 - LevelSelect.worldSignC.getHeight() / 8;
					pathPoints[no][1][1] = 175 - LevelSelect.worldSignC.getHeight() / 8;
					pathPoints[no][2][1] = 175 - LevelSelect.worldSignC.getHeight() / 8;
				}
			}
		}
		// Chooses what is active on arrival. Origin states show the home board, a resume activates
		// the node and lock of the stored level, and state 2 also stops the lock animation and
		// sets avatar state -1.
		switch (saveState) {
		case 3:
		case 0: {
			LevelSelect.homeButton.startAnim(400L);
			LevelSelect.homeButton.active = true;
			break;
		}
		case 1: {
			if (currentLevelPerWorld[currentWorld] != -1) {
				levelNodes[currentLevelPerWorld[currentWorld]].active = true;
				levelLocks[currentLevelPerWorld[currentWorld]].active = true;
				break;
			}
			LevelSelect.homeButton.startAnim(400L);
			LevelSelect.homeButton.active = true;
			break;
		}
		// This branch uses currentLevelPerWorld[currentWorld] as an index, so that value must be
		// 0..19 here; -1 would throw ArrayIndexOutOfBoundsException.
		case 2: {
			levelNodes[currentLevelPerWorld[currentWorld]].active = true;
			levelLocks[currentLevelPerWorld[currentWorld]].active = true;
			levelLocks[currentLevelPerWorld[currentWorld]].stopAnim(1800L);
			LevelSelect.avatar.state = -1;
			break;
		}
		}
		Achievements.init();
		ready = true;
		panelReady = true;
		// selectedLevel must mirror the stored position before unlockLevels and paint use it.
		selectedLevel = currentLevelPerWorld[currentWorld];
		unlockLevels(currentWorld);
		// Music restarts only when the current screen id is below 50 or 101 and above.
		if (SweetBubblesCanvas.currentScreen < 50 || SweetBubblesCanvas.currentScreen >= 101) {
			Sound.stopAll();
			Sound.play((byte) 1, true, 0);
		}
		LevelSelect.savedFontIndex = Text.getFontIndex(0);
	}

	/**
	 * Records the target world, then starts a new TransitionThread on each call.
	 */
	private static void startTransition(final int world) {
		LevelSelect.pendingTransition = world;
		final TransitionThread th;
		(th = new TransitionThread()).start();
	}

	/**
	 * One frame of input and animation. It reads the nav flags, applies at most one selection
	 * change per frame in the branches below, updates the items, eases the camera, steps the slide
	 * machine and moves the coin counter.
	 */
	public static void update(long frameMs) {
		// Because || binds looser than &&, only the first key test waits for transitioning to be
		// false. The second key and a tap inside menuButtons[0]'s box (half the sprite 115 size
		// around the button plus its painted offset) count at any time.
		navLeft = (!LevelSelect.transitioning && SweetBubblesCanvas
				.isKeyPressed((byte) 2, true))
				|| SweetBubblesCanvas.isKeyPressed((byte) 14, true)
				|| (SweetBubblesCanvas.pointerState[0] == 0
						&& SweetBubblesCanvas.pointerX[0] > menuButtons[0].posX
								- Resources.sprites[115].getCenterX()
						&& SweetBubblesCanvas.pointerX[0] < menuButtons[0].posX
								+ Resources.sprites[115].getCenterX()
						&& SweetBubblesCanvas.pointerY[0] > menuButtons[0].posY
								+ buttonOffsets[0]
								- Resources.sprites[115].getCenterY()
						&& SweetBubblesCanvas.pointerY[0] < menuButtons[0].posY
								+ buttonOffsets[0]
								+ Resources.sprites[115].getCenterY());
		navRight = (!LevelSelect.transitioning && SweetBubblesCanvas.isKeyPressed(
				(byte) 3, true))
				|| SweetBubblesCanvas.isKeyPressed((byte) 16, true)
				|| (SweetBubblesCanvas.pointerState[0] == 0
						&& SweetBubblesCanvas.pointerX[0] > menuButtons[1].posX
								- Resources.sprites[115].getCenterX()
						&& SweetBubblesCanvas.pointerX[0] < menuButtons[1].posX
								+ Resources.sprites[115].getCenterX()
						&& SweetBubblesCanvas.pointerY[0] > menuButtons[1].posY
								+ buttonOffsets[1]
								- Resources.sprites[115].getCenterY()
						&& SweetBubblesCanvas.pointerY[0] < menuButtons[1].posY
								+ buttonOffsets[1]
								+ Resources.sprites[115].getCenterY());
		navUp = (!LevelSelect.transitioning && SweetBubblesCanvas
				.isKeyPressed((byte) 18, true))
				|| SweetBubblesCanvas.isKeyPressed((byte) 1, true)
				|| (SweetBubblesCanvas.pointerState[0] == 0
						&& SweetBubblesCanvas.pointerX[0] > menuButtons[3].posX
								- Resources.sprites[115].getCenterX()
						&& SweetBubblesCanvas.pointerX[0] < menuButtons[3].posX
								+ Resources.sprites[115].getCenterX()
						&& SweetBubblesCanvas.pointerY[0] > menuButtons[3].posY
								+ buttonOffsets[3]
								- Resources.sprites[115].getCenterY()
						&& SweetBubblesCanvas.pointerY[0] < menuButtons[3].posY
								+ buttonOffsets[3]
								+ Resources.sprites[115].getCenterY());
		// navDown uses menuButtons[2] and navUp uses menuButtons[3], matching the previous-world
		// and next-world buttons.
		navDown = (!LevelSelect.transitioning && SweetBubblesCanvas.isKeyPressed(
				(byte) 12, true))
				|| SweetBubblesCanvas.isKeyPressed((byte) 0, true)
				|| (SweetBubblesCanvas.pointerState[0] == 0
						&& SweetBubblesCanvas.pointerX[0] > menuButtons[2].posX
								- Resources.sprites[115].getCenterX()
						&& SweetBubblesCanvas.pointerX[0] < menuButtons[2].posX
								+ Resources.sprites[115].getCenterX()
						&& SweetBubblesCanvas.pointerY[0] > menuButtons[2].posY
								+ buttonOffsets[2]
								- Resources.sprites[115].getCenterY()
						&& SweetBubblesCanvas.pointerY[0] < menuButtons[2].posY
								+ buttonOffsets[2]
								+ Resources.sprites[115].getCenterY());
		navSelect = (!LevelSelect.transitioning && SweetBubblesCanvas.isKeyPressed(
				(byte) 4, true))
				|| SweetBubblesCanvas.isKeyPressed((byte) 15, true)
				|| SweetBubblesCanvas.isKeyPressed((byte) 5, true)
				|| SweetBubblesCanvas.wasButtonTapped(0);
		// Clears the pointers after any arrow so the same tap is not read again next frame.
		if (LevelSelect.navLeft || LevelSelect.navRight || LevelSelect.navUp
				|| LevelSelect.navDown) {
			SweetBubblesCanvas.resetPointers();
		}
		if (shownDeletedWarning
				&& SweetBubblesCanvas.menuPanel.getState() == 0
				&& worldPurchased[currentWorld]) {
			shopButton.stopAnim(400L);
			shownDeletedWarning = false;
		}
		// Normal map control applies only when the world is bought and no dialog is open (menu
		// panel state 0).
		if (worldPurchased[currentWorld]
				&& SweetBubblesCanvas.menuPanel.getState() == 0) {
			// While the home board is up, any arrow, select or touch on the 220x176 screen hides
			// it, unless the board is already in animState 2 or the avatar is in state 2, 3 or 5.
			if (LevelSelect.homeButton.active) {
				if ((LevelSelect.navLeft || LevelSelect.navRight
						|| LevelSelect.navUp || LevelSelect.navDown
						|| LevelSelect.navSelect || SweetBubblesCanvas
							.isAreaActive(0, 0, 220, 176, true, false))
						&& LevelSelect.homeButton.animState != 2
						&& LevelSelect.avatar.state != 2
						&& LevelSelect.avatar.state != 3
						&& LevelSelect.avatar.state != 5) {
					LevelSelect.homeButton.stopAnim(400L);
				}
			} else if (LevelSelect.navLeft) {
				// Moves left only from level 1 or higher, so once on the track the avatar cannot
				// walk back to the origin (-1).
				if (currentLevelPerWorld[currentWorld] + 1 > 1
						&& LevelSelect.avatar.state == 0) {
					--currentLevelPerWorld[currentWorld];
					selectedLevel = currentLevelPerWorld[currentWorld];
					SaveStore.transfer("PLYDATA", 0);
				}
			} else if (LevelSelect.navRight) {
				// Moves right while the next index is within the saved count and below 20. For
				// example, with savedLevels 3 the avatar at level 2 may step to 3, but not to 4.
				if (currentLevelPerWorld[currentWorld] + 1 <= savedLevels[currentWorld]
						&& currentLevelPerWorld[currentWorld] + 1 < 20
						&& LevelSelect.avatar.state == 0) {
					++currentLevelPerWorld[currentWorld];
					selectedLevel = currentLevelPerWorld[currentWorld];
					SaveStore.transfer("PLYDATA", 0);
				}
			} else if (LevelSelect.navDown) {
				if (currentWorld > 0 && LevelSelect.avatar.state == 0) {
					previousWorld = currentWorld;
					--currentWorld;
					SaveStore.transfer("PLYDATA", 0);
					LevelSelect.avatar.startFade(5);
					beginWorldChange(1);
				}
			} else if (LevelSelect.navUp) {
				if (currentWorld < 3 && LevelSelect.avatar.state == 0) {
					previousWorld = currentWorld;
					++currentWorld;
					SaveStore.transfer("PLYDATA", 0);
					LevelSelect.avatar.startFade(5);
					beginWorldChange(0);
				}
			} else if (LevelSelect.navSelect
					|| SweetBubblesCanvas.isKeyPressed((byte) 5, true)
					|| SweetBubblesCanvas.wasButtonTapped(0)
					|| SweetBubblesCanvas.isAreaActive(
							110 - (LevelSelect.houseImage.getWidth() >> 1),
							(int) levelNodes[0].posY
									- (LevelSelect.houseImage.getHeight() >> 1),
							110 + (LevelSelect.houseImage.getWidth() >> 1),
							(int) levelNodes[0].posY
									+ (LevelSelect.houseImage.getHeight() >> 1),
							true, false)) {
				// Starting a level needs an idle avatar and a real level (0 or more). Screen 100
				// is requested with gameMode 0.
				if (LevelSelect.avatar.state == 0
						&& currentLevelPerWorld[currentWorld] >= 0) {
					System.out.println("Se va a cargar el nivel: "
							+ currentLevelPerWorld[currentWorld] + " del mundo: "
							+ currentWorld);
					SaveStore.transfer("PLYDATA", 0);
					SweetBubblesCanvas.requestScreen(100);
					BubbleGame.gameMode = 0;
				}
			}
		} else if (LevelSelect.homeButton.active) {
			if (SweetBubblesCanvas.menuPanel.getState() == 0) {
				if (LevelSelect.avatar.state == 0
						&& LevelSelect.navDown) {
					if (currentWorld > 0
							&& LevelSelect.avatar.state == 0) {
						previousWorld = currentWorld;
						--currentWorld;
						SaveStore.transfer("PLYDATA", 0);
						LevelSelect.avatar.startFade(5);
						beginWorldChange(1);
					}
				} else if (LevelSelect.avatar.state == 0
						&& LevelSelect.navUp) {
					if (currentWorld < 3
							&& LevelSelect.avatar.state == 0) {
						previousWorld = currentWorld;
						++currentWorld;
						SaveStore.transfer("PLYDATA", 0);
						LevelSelect.avatar.startFade(5);
						beginWorldChange(0);
					}
				} else if (LevelSelect.navSelect
						|| SweetBubblesCanvas.isKeyPressed((byte) 5, true)
						|| (SweetBubblesCanvas.pointerX[0] > (int) LevelSelect.homeButton.posX
								- LevelSelect.boardImage.getWidth() / 2
								&& SweetBubblesCanvas.pointerX[0] < (int) LevelSelect.homeButton.posX
										+ LevelSelect.boardImage.getWidth() / 2
								&& SweetBubblesCanvas.pointerY[0] > (int) LevelSelect.homeButton.posY
										- LevelSelect.boardImage.getHeight() / 2
								&& SweetBubblesCanvas.pointerY[0] < (int) LevelSelect.homeButton.posY
										+ LevelSelect.boardImage.getWidth() / 2
								&& SweetBubblesCanvas.pointerState[0] == 0 && LevelSelect.avatar.state == 0)) {
					SweetBubblesCanvas.resetPointers();
					// buy the world if enough coins are available
					if (BubbleGame.coins >= LevelSelect.worldCosts[currentWorld]) {
						BubbleGame.coins -= LevelSelect.worldCosts[currentWorld];
						worldPurchased[currentWorld] = true;
						shownDeletedWarning = true;
						SaveStore.transfer("SYSDATA", 0);
						SaveStore.transfer("PLYDATA", 0);
						SweetBubblesCanvas.menuPanel.showDialog(
								Strings.texts[43], 1, Strings.texts[48], 1,
								new Sprite[] { null, null,
										Resources.sprites[18] }, 110, 88, 193,
								154, -292728, -207917, -1);
					} else {
						SweetBubblesCanvas.menuPanel.showDialog(
								Strings.texts[49], 1, Strings.texts[46], 1,
								new Sprite[] { null, null,
										Resources.sprites[18] }, 110, 88, 193,
								154, -292728, -207917, -1);
					}
				}
			} else if ((SweetBubblesCanvas.menuPanel.hasEvent(Achievements.confirmButton)
					|| SweetBubblesCanvas.isKeyPressed((byte) 6, true)
					|| SweetBubblesCanvas.wasButtonTapped(1) || LevelSelect.navSelect)
					&& SweetBubblesCanvas.menuPanel.getState() == 2) {
				Achievements.init();
			}
		}
		// The back key or button 1 goes to screen 6, only while the avatar is idle, no dialog is
		// open and no slide is running.
		if ((!LevelSelect.homeButton.active || !worldPurchased[currentWorld])
				&& LevelSelect.avatar.state == 0
				&& SweetBubblesCanvas.menuPanel.getState() == 0
				&& !LevelSelect.transitioning
				&& (SweetBubblesCanvas.isKeyPressed((byte) 6, true) || SweetBubblesCanvas.wasButtonTapped(1))) {
			SweetBubblesCanvas.requestScreen(6);
		}
		SweetBubblesCanvas.menuPanel.update(frameMs, false, false,
				SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0],
				SweetBubblesCanvas.pointerState[0] == 1,
				SweetBubblesCanvas.pointerState[0] == 2, SweetBubblesCanvas.pointerState[0] == 0);
		LevelSelect.homeButton.update(frameMs);
		LevelSelect.shopButton.followX(LevelSelect.homeButton.getPosX());
		LevelSelect.shopButton.update(frameMs);
		// The avatar walks toward (level+1)*440 - 30. At level -1 that is -30, the origin spot.
		LevelSelect.avatar.update(frameMs, (currentLevelPerWorld[currentWorld] + 1)
				* 440 - 30, levelNodes, decorations);
		// Only nodes and locks whose sprite overlaps the screen are updated. Decorations update
		// every frame.
		for (int p = 0; p < levelNodes.length; ++p) {
			if (isOnScreen((int) levelNodes[p].posX,
					LevelSelect.houseImage.getWidth())) {
				levelNodes[p].update(frameMs);
			}
		}
		for (int q = 0; q < levelLocks.length; ++q) {
			if (isOnScreen((int) levelLocks[q].posX,
					Resources.sprites[113].getWidth())) {
				levelLocks[q].update(frameMs);
			}
		}
		for (int r = 0; r < decorations.length; ++r) {
			decorations[r].update(frameMs);
		}
		updateMenuButtons(frameMs);
		// the camera eases towards the avatar
		final float nx = LevelSelect.avatar.posX + 30;
		final float ny = LevelSelect.avatar.posY;
		float newScrollX = nx;
		LevelSelect.scrollingLeft = false;
		LevelSelect.scrollingRight = false;
		float d10 = Math.abs(newScrollX - LevelSelect.scrollX);
		final float d11 = Math.abs(ny - LevelSelect.scrollY);
		if (newScrollX != LevelSelect.scrollX) {
			if (LevelSelect.scrollX < newScrollX) {
				LevelSelect.scrollingRight = true;
				LevelSelect.scrollSpeedX = d10 / 12 * 4 + 1;
				LevelSelect.scrollX += LevelSelect.scrollSpeedX;
				if (LevelSelect.scrollX > newScrollX) {
					LevelSelect.scrollX = newScrollX;
				}
			} else if (LevelSelect.scrollX > newScrollX) {
				LevelSelect.scrollingLeft = true;
				LevelSelect.scrollSpeedX = -(d10 / 2 * 4 + 1);
				LevelSelect.scrollX += LevelSelect.scrollSpeedX;
				if (LevelSelect.scrollX < newScrollX) {
					LevelSelect.scrollX = newScrollX;
				}
			}
		}
		if (ny != LevelSelect.scrollY) {
			if (LevelSelect.scrollY < ny) {
				// d/4*4 + 1 is about d + 1 here, so the clamp puts scrollY on the target in one
				// step. For example, a gap of 20 gives 21, which is clamped to 20.
				LevelSelect.scrollSpeedY = d11 / 4 * 4 + 1;
				LevelSelect.scrollY += LevelSelect.scrollSpeedY;
				if (LevelSelect.scrollY > ny) {
					LevelSelect.scrollY = ny;
				}
			} else if (LevelSelect.scrollY > ny) {
				LevelSelect.scrollSpeedY = -(d11 / 4 * 4 + 1);
				LevelSelect.scrollY += LevelSelect.scrollSpeedY;
				if (LevelSelect.scrollY < ny) {
					LevelSelect.scrollY = ny;
				}
			}
		}
		// The fade reaches full weight in 8 updates (0, 32, ... 256, clamped to 255).
		if (fadeAlpha < 255) {
			fadeAlpha += 32;
		}
		if (fadeAlpha > 255) {
			fadeAlpha = 255;
		}
		scrollPathPoints();
		scrollBackground(frameMs);
		// Step 0 waits for avatar state 5. Step 1 slides out, then starts the thread, the colour
		// fade and resetWorld. Step 2 waits for exiting to clear and jumps to the far side. Step 3
		// slides back to 0, and step 4 finishes.
		if (LevelSelect.transitioning) {
			switch (transitionStep) {
			case 0: {
				if (LevelSelect.avatar.state == 5) {
					transitionStep = 1;
					break;
				}
				break;
			}
			case 1: {
				// Upward slide-out: from offset 0 the first step is |176-0|/16*4 + 1 = 45. It ends
				// once the offset passes -176.
				if (transitionDirection == 0) {
					if (slideOffset > -176) {
						d10 = Math.abs(176 - slideOffset);
						slideSpeed = d10 / 16 * 4 + 1;
						slideOffset -= slideSpeed;
					} else {
						startTransition(currentWorld);
						resetColors();
						transitionStep = 2;
						resetWorld();
					}
					break;
				}
				if (transitionDirection == 1) {
					if (slideOffset < 211) {
						d10 = Math.abs(176 - slideOffset);
						slideSpeed = d10 / 16 * 4 + 1;
						slideOffset += slideSpeed;
					} else {
						startTransition(currentWorld);
						resetColors();
						transitionStep = 2;
						resetWorld();
					}
					break;
				}
				break;
			}
			case 2: {
				if (!LevelSelect.exiting) {
					if (transitionDirection == 0) {
						// The new world enters from the side opposite the exit: from below (176)
						// after an upward exit, from above (-176) after a downward one.
						slideOffset = 176;
					} else if (transitionDirection == 1) {
						slideOffset = -176;
					}
					transitionStep = 3;
					break;
				}
				break;
			}
			case 3: {
				if (transitionDirection == 0) {
					if (slideOffset > 0) {
						d10 = Math.abs(slideOffset);
						slideSpeed = d10 / 24 * 4 + 1;
						slideOffset -= slideSpeed;
					} else {
						slideOffset = 0;
						transitionStep = 4;
					}
					break;
				}
				if (transitionDirection == 1) {
					if (slideOffset < 0) {
						d10 = Math.abs(slideOffset);
						slideSpeed = d10 / 16 * 4 + 1;
						slideOffset += slideSpeed;
					} else {
						slideOffset = 0;
						transitionStep = 4;
					}
					break;
				}
				break;
			}
			case 4: {
				// Arriving at the origin brings back the home board. Avatar state 4 marks the end
				// of the slide.
				if (currentLevelPerWorld[currentWorld] == -1) {
					LevelSelect.homeButton.active = true;
					LevelSelect.shopButton.active = false;
					LevelSelect.homeButton.startAnim(400L);
				}
				LevelSelect.transitioning = false;
				LevelSelect.avatar.state = 4;
				SweetBubblesCanvas.resetPointers();
				break;
			}
			}
		}
		// The displayed coin count drops by 4 per frame toward the real value and jumps straight
		// up when the real value rises.
		if (MenuScreen.frameTicks > BubbleGame.coins) {
			MenuScreen.frameTicks -= 4;
			if (MenuScreen.frameTicks < BubbleGame.coins) {
				MenuScreen.frameTicks = BubbleGame.coins;
			}
		} else if (MenuScreen.frameTicks < BubbleGame.coins) {
			MenuScreen.frameTicks = BubbleGame.coins;
		}
		LevelSelect.navLeft = false;
		LevelSelect.navRight = false;
		LevelSelect.navUp = false;
		LevelSelect.navDown = false;
		LevelSelect.navSelect = false;
	}

	/**
	 * Draws only when init has finished (imagesLoaded) and the panel is ready. The draw order
	 * makes sign layer A the back layer and layers B and C the front layers.
	 */
	public static void paint(final Graphics g) {
		if (LevelSelect.imagesLoaded && LevelSelect.panelReady) {
			g.setClip(0, 0, 220, 176);
			// The colour read back after each blendLayer call gives the top and bottom colours of
			// the sky, blended by fadeAlpha.
			g.blendLayer(LevelSelect.previousColors[0],
					LevelSelect.currentColors[0], LevelSelect.fadeAlpha);
			final int sc = g.getColor();
			g.blendLayer(LevelSelect.previousColors[1],
					LevelSelect.currentColors[1], LevelSelect.fadeAlpha);
			final int ec = g.getColor();
			g.fillRect(0, 0, 220, 176);
			final int h = 176;
			final int w = 220;
			final int screenSize = 0;
			final int y = 0;
			final int screenSize2 = ec;
			final int screenSize3 = sc;
			final Graphics g2 = g;
			final int count = 64;
			// vertical gradient between the two blended colours
			final int[] c0 = { screenSize3 >> 16 & 0xFF,
					screenSize3 >> 8 & 0xFF, screenSize3 & 0xFF };
			final int[] c1 = { screenSize2 >> 16 & 0xFF,
					screenSize2 >> 8 & 0xFF, screenSize2 & 0xFF };
			// Per-band colour steps in 16.16 fixed point over 64 bands. For example, red going
			// from 0 to 128 gives inc = 2<<16, so band 10 has red 20.
			final int[] inc = { (c1[0] - c0[0] << 16) / count,
					(c1[1] - c0[1] << 16) / count, (c1[2] - c0[2] << 16) / count };
			g2.setColor(screenSize3);
			g2.fillRect(screenSize, y, w, h);
			for (int i = 0; i < count; ++i) {
				g2.setColor((c0[0] + (i * inc[0] >> 16) << 16)
						| (c0[1] + (i * inc[1] >> 16) << 8)
						| (c0[2] + (i * inc[2] >> 16)));
				// Bands are 2 pixels tall, and the last one stretches to the bottom edge at 176.
				if (i != count - 1) {
					g2.fillRect(screenSize, y + (i << 1), w, 2);
				} else {
					g2.fillRect(screenSize, y + (i << 1), w, h
							- (y + (i << 1)));
				}
			}
			for (int j = 0; j < LevelSelect.scrollLayers.length; ++j) {
				g.drawImage(Resources.sprites[j + 106], (int) LevelSelect.scrollLayers[j][0],
						(int) LevelSelect.scrollLayers[j][1], 3);
			}
			boolean temp = false;
			// The back sign layer uses the raw slideOffset, so it moves less than the nodes.
			if (LevelSelect.worldUnlocked[0]) {
				if (!LevelSelect.exiting) {
					g.drawImage(LevelSelect.worldSignA, (int) LevelSelect.pathPoints[0][0][0],
							(int) LevelSelect.pathPoints[0][0][1] + LevelSelect.slideOffset,
							33);
					g.drawImage(LevelSelect.worldSignA, (int) LevelSelect.pathPoints[0][1][0],
							(int) LevelSelect.pathPoints[0][1][1] + LevelSelect.slideOffset,
							33);
					g.drawImage(LevelSelect.worldSignA, (int) LevelSelect.pathPoints[0][2][0],
							(int) LevelSelect.pathPoints[0][2][1] + LevelSelect.slideOffset,
							33);
				}
			}
			// Only the first on-screen node is drawn, because the loop breaks. Its index nid
			// chooses the level label below.
			int nid = -1;
			for (int k = 0; k < levelNodes.length; ++k) {
				if (isOnScreen((int) levelNodes[k].posX,
						LevelSelect.houseImage.getWidth())) {
					final int nx = toScreenX((int) levelNodes[k].posX);
					final int ny = LevelSelect.baseY
							- (LevelSelect.houseImage.getHeight() >> 1) + LevelSelect.slideOffset
							+ LevelSelect.slideOffset / 4;
					if (LevelSelect.houseImage != null) {
						levelNodes[k].draw(g, LevelSelect.houseImage, nx, ny, false,
								3);
					}
					nid = k;
					break;
				}
			}
			// A lock shows when the avatar's x, pushed forward by the lock width plus 110, lies in
			// a 440-unit slot past the saved count, or while the lock is in animState 2.
			for (int l = 0; l < levelLocks.length; ++l) {
				if (isOnScreen((int) levelLocks[l].posX,
						Resources.sprites[113].getWidth())
						&& ((int) (LevelSelect.avatar.posX
								+ Resources.sprites[113].getWidth() + 110) / 440 > savedLevels[LevelSelect.avatar
								.world]
								|| levelLocks[l].animState == 2)) {
					final int nx = toScreenX((int) levelLocks[l].posX);
					final int ny = (int) levelLocks[l].posY + LevelSelect.slideOffset
							+ LevelSelect.slideOffset / 4;
					levelLocks[l].draw(g, Resources.sprites[113], nx, ny, false, 3);
				}
			}
			for (int m = 0; m < LevelSelect.decorations.length; ++m) {
				// Draws decoration 0 and the odd-indexed ones, so after the first only every other
				// slot has a sign.
				if (!SweetBubblesCanvas.isEven(m) || m == 0) {
					final int ny = (int) LevelSelect.decorations[m].posY
							+ LevelSelect.slideOffset + LevelSelect.slideOffset / 4;
					if (isOnScreen((int) LevelSelect.decorations[m].posX,
							LevelSelect.signImage.getWidth())) {
						final int nx = toScreenX((int) LevelSelect.decorations[m].posX);
						if (LevelSelect.signImage != null) {
							LevelSelect.decorations[m].draw(g, LevelSelect.signImage, nx, ny,
									false, 3);
						}
					}
				}
			}
			// Normally the boards and avatar are drawn here, below the front sign layers. During
			// the state 5 exit (unless an upward slide is past step 1) they are drawn at the end
			// instead, above the HUD.
			if (LevelSelect.avatar.state != 5
					|| (transitionDirection == 0 && transitionStep > 1)) {
				if (LevelSelect.homeButton != null) {
					LevelSelect.homeButton.draw(g, LevelSelect.boardImage,
							(int) LevelSelect.homeButton.posX, (int) LevelSelect.homeButton.posY
									+ LevelSelect.slideOffset + LevelSelect.slideOffset / 4, true, 3);
				}
				if (LevelSelect.shopButton != null) {
					LevelSelect.shopButton.draw(g, Resources.sprites[114],
							(int) LevelSelect.shopButton.posX, (int) LevelSelect.shopButton.posY
									+ LevelSelect.slideOffset + LevelSelect.slideOffset / 4, true, 3);
				}
				LevelSelect.avatar.draw(g, 3);
				temp = true;
			}
			// Layer B is drawn 33 pixels lower and slides at 1.25 times, layer C 16 pixels lower
			// at 1.5 times, giving depth to the slide.
			if (LevelSelect.worldUnlocked[1]) {
				g.drawImage(LevelSelect.worldSignB, (int) LevelSelect.pathPoints[1][0][0],
						(int) LevelSelect.pathPoints[1][0][1] + 33 + LevelSelect.slideOffset
								+ LevelSelect.slideOffset / 4, 33);
				g.drawImage(LevelSelect.worldSignB, (int) LevelSelect.pathPoints[1][1][0],
						(int) LevelSelect.pathPoints[1][1][1] + 33 + LevelSelect.slideOffset
								+ LevelSelect.slideOffset / 4, 33);
				g.drawImage(LevelSelect.worldSignB, (int) LevelSelect.pathPoints[1][2][0],
						(int) LevelSelect.pathPoints[1][2][1] + 33 + LevelSelect.slideOffset
								+ LevelSelect.slideOffset / 4, 33);
			}
			if (LevelSelect.worldUnlocked[2]) {
				g.drawImage(LevelSelect.worldSignC, (int) LevelSelect.pathPoints[2][0][0],
						(int) LevelSelect.pathPoints[2][0][1] + 16 + LevelSelect.slideOffset
								+ LevelSelect.slideOffset / 2, 33);
				g.drawImage(LevelSelect.worldSignC, (int) LevelSelect.pathPoints[2][1][0],
						(int) LevelSelect.pathPoints[2][1][1] + 16 + LevelSelect.slideOffset
								+ LevelSelect.slideOffset / 2, 33);
				g.drawImage(LevelSelect.worldSignC, (int) LevelSelect.pathPoints[2][2][0],
						(int) LevelSelect.pathPoints[2][2][1] + 16 + LevelSelect.slideOffset
								+ LevelSelect.slideOffset / 2, 33);
			}
			Text.setFontIndex(0, 1);
			if (nid != -1 && levelNodes[nid].active
					&& LevelSelect.avatar.state != 1) {
				// The label goes below button 3. Its y is the larger of that line and the midpoint
				// toward the house top, then raised half a line. The text reads "world-level", so
				// world 0 with node 2 shows "1-3".
				int ny = (int) menuButtons[3].posY
						+ (int) buttonOffsets[3] + Text.getLineHeight(0)
						+ (Text.getLineHeight(0) >> 1);
				if (ny < 176) {
					ny = Math
							.max(
									ny,
									ny
											+ ((int) levelNodes[nid].posY - (LevelSelect.houseImage
													.getHeight() >> 1) - Text
													.getLineHeight(0)) >> 1);
					ny -= Text.getLineHeight(0) >> 1;
					Text.drawText(g, 0, "" + (avatar.world + 1) + "-" + (nid + 1), 110,
							ny + LevelSelect.slideOffset + LevelSelect.slideOffset / 4, 17,
							-1);
					// The stored short is masked so scores above 32767 show as positive.
					final int s = levelScores[currentWorld][selectedLevel]
							& 0xFFFF;
					final int sw = Resources.sprites[79].getWidth()
							+ Text.stringWidth(0, " " + s);
					g.drawImage(Resources.sprites[79], 110 - (sw >> 1),
							176 - (Resources.sprites[79].getHeight() >> 1), 6);
					Text.drawText(g, 0, "" + s, 110 - (sw >> 1)
							+ (Resources.sprites[79].getWidth()
							+ Text.stringWidth(0, " ")), 176 - (Resources.sprites[79].getHeight() >> 1), 6,
							-1);
				}
			}
			// The coin icon is inset by a quarter and half of its own width, with the coin count
			// to its right after a space.
			int hud_margin = Resources.sprites[69].getWidth();
			g.drawImage(Resources.sprites[69], hud_margin >> 2, hud_margin >> 1, 6);
			Text.drawText(g, 0, "" + BubbleGame.coins, (hud_margin >> 2)
					+ (Resources.sprites[69].getWidth() + Text.stringWidth(0, " ")),
					hud_margin >> 1, 6, -1);
			Text.setFontIndex(0, LevelSelect.savedFontIndex);
			if (!temp) {
				if (LevelSelect.homeButton != null) {
					LevelSelect.homeButton.draw(g, LevelSelect.boardImage,
							(int) LevelSelect.homeButton.posX, (int) LevelSelect.homeButton.posY
									+ LevelSelect.slideOffset + LevelSelect.slideOffset / 4, true, 3);
				}
				if (LevelSelect.shopButton != null) {
					LevelSelect.shopButton.draw(g, Resources.sprites[114],
							(int) LevelSelect.shopButton.posX, (int) LevelSelect.shopButton.posY
									+ LevelSelect.slideOffset + LevelSelect.slideOffset / 4, true, 3);
				}
				LevelSelect.avatar.draw(g, 3);
			}
			LevelSelect.paintMenuButtons(g);
			// For an unbought world, with the avatar idle and no slide, the price and sprite 69
			// are centred on panelY.
			if (!worldPurchased[LevelSelect.avatar.world]
					&& !LevelSelect.transitioning && LevelSelect.avatar.state == 0) {
				final String price = "" + worldCosts[currentWorld];
				final int priceW = Resources.sprites[69].getWidth()
						+ Text.stringWidth(0, "" + worldCosts[currentWorld] + " "
								+ Strings.texts[47]);
				g.drawImage(Resources.sprites[69], 110 - (priceW >> 1), LevelSelect.panelY,
						20);
				Text.drawText(g, 0, "" + worldCosts[currentWorld] + " "
						+ Strings.texts[47], 110
						+ ((price.length() % 2 == 0 ? (price.length() / 2)
								: (price.length() / 2 + 1))
								* Text.getLineHeight(0) >> 1) * 3 / 4,
						LevelSelect.panelY + (Resources.sprites[69].getHeight() >> 1), 3, -1);
			}
			// Icon choice. While the board is up, the avatar is busy or a dialog is open, icon 17
			// shows only when no slide is running and the board is up or the world is locked.
			// Otherwise the select icon 17 appears once a level is chosen.
			if (LevelSelect.homeButton.active && worldPurchased[currentWorld]
					|| LevelSelect.avatar.state != 0
					|| SweetBubblesCanvas.menuPanel.getState() != 0) {
				if ((LevelSelect.homeButton.active || !worldPurchased[currentWorld])
						&& !LevelSelect.transitioning) {
					SweetBubblesCanvas.drawIcons(g, 17, -1, -1);
				}
				return;
			}
			SweetBubblesCanvas.drawIcons(g, worldPurchased[currentWorld]
					&& (selectedLevel < 0 || LevelSelect.avatar.state != 0) ? -1 : 17, -1, 25);
		}
	}

	/**
	 * Moves each layer left by speed*ms/1000. For example, speed 20 over 50 ms gives 1 pixel. A
	 * layer whose right half has left the screen wraps to just past x 220.
	 */
	private static void scrollBackground(long frameMs) {
		for (int i = 0; i < LevelSelect.scrollLayers.length; ++i) {
			LevelSelect.scrollLayers[i][0] -= LevelSelect.scrollLayers[i][2] * frameMs / 1000.0f;
			if (LevelSelect.scrollLayers[i][0] + (Resources.sprites[i + 106].getWidth() >> 1) < 0.0f) {
				LevelSelect.scrollLayers[i][0] = 220
						+ (Resources.sprites[i + 106].getWidth() >> 1);
			}
		}
	}

	/**
	 * Maps world x to screen x. With scrollX 440 and cameraX 110, levelNodes[0] at 440 is drawn at
	 * 110.
	 */
	public static int toScreenX(final float n) {
		return (int) (n - LevelSelect.scrollX + LevelSelect.cameraX);
	}

	/**
	 * True when a sprite of width w centred at wx overlaps the 0..220 screen columns.
	 */
	public static boolean isOnScreen(final float wx, final int w) {
		return toScreenX(wx) + (w >> 1) > 0
				&& toScreenX(wx) - (w >> 1) < 220;
	}

	private static void scrollPathPoints() {
		for (int i = 0; i < LevelSelect.worldUnlocked.length; ++i) {
			if (LevelSelect.worldUnlocked[i]) {
				if (LevelSelect.scrollingLeft || LevelSelect.scrollingRight) {
					// each layer scrolls at its own parallax speed
					for (int j = 0; j < pathPoints[i].length; ++j) {
						// Layers 0, 1 and 2 move at 0.5, 1 and 1.5 times scrollSpeedX.
						pathPoints[i][j][0] -= (i == 0 ? (scrollSpeedX / 2)
								: (i == 1 ? scrollSpeedX
										: (scrollSpeedX + scrollSpeedX / 2)));
					}
				}
				// When the middle copy leaves -110..330, all three copies snap back to -110, 110
				// and 330, so the row always covers the screen.
				if (pathPoints[i][1][0] > 220 + 110
						|| pathPoints[i][1][0] < -110) {
					LevelSelect.pathPoints[i][0][0] = -110;
					LevelSelect.pathPoints[i][1][0] = 110;
					LevelSelect.pathPoints[i][2][0] = 330;
				}
			}
		}
	}

	/**
	 * Arms the slide machine at step 0. The step only advances once the avatar reaches state 5.
	 */
	private static void beginWorldChange(int dir) {
		transitionDirection = dir;
		transitioning = true;
		transitionStep = 0;
	}

	/**
	 * Sets the old world's colours as the start and the new world's as the end, with fadeAlpha at
	 * 0 so update fades between them.
	 */
	private static void resetColors() {
		previousColors[0] = worldColors[previousWorld][0];
		previousColors[1] = worldColors[previousWorld][1];
		currentColors[0] = worldColors[currentWorld][0];
		currentColors[1] = worldColors[currentWorld][1];
		fadeAlpha = 0;
	}

	/**
	 * Runs mid-slide, while the scene is off screen, so the jump of camera and avatar to the new
	 * world's stored level (or the origin) is not seen.
	 */
	private static void resetWorld() {
		scrollY = 88;
		LevelSelect.avatar.posY = LevelSelect.baseY;
		LevelSelect.avatar.world = currentWorld;
		LevelSelect.homeButton.active = false;
		LevelSelect.shopButton.active = false;
		selectedLevel = currentLevelPerWorld[currentWorld];
		if (currentLevelPerWorld[currentWorld] != -1) {
			scrollX = (currentLevelPerWorld[currentWorld] + 1) * 440;
			LevelSelect.avatar.posX = scrollX - 30;
			levelNodes[currentLevelPerWorld[currentWorld]].active = true;
			levelLocks[currentLevelPerWorld[currentWorld]].active = true;
		} else {
			scrollX = 0 * 440;
			LevelSelect.avatar.posX = scrollX - 30;
			// At the origin every node and lock is turned off, and unlockLevels then switches on
			// the saved nodes again.
			for (int i = 0; i < levelNodes.length; ++i) {
				levelNodes[i].active = false;
			}
			for (int i = 0; i < levelLocks.length; ++i) {
				levelLocks[i].active = false;
			}
		}
		unlockLevels(currentWorld);
	}

	/**
	 * Drops the sprite and item references so they can be collected. init must run again before
	 * update or paint, which dereference them.
	 */
	public static void releaseImages() {
		if (LevelSelect.worldSignA != null) {
			LevelSelect.worldSignA = null;
		}
		if (LevelSelect.worldSignB != null) {
			LevelSelect.worldSignB = null;
		}
		if (LevelSelect.worldSignC != null) {
			LevelSelect.worldSignC = null;
		}
		if (LevelSelect.boardImage != null) {
			LevelSelect.boardImage = null;
		}
		if (LevelSelect.signImage != null) {
			LevelSelect.signImage = null;
		}
		if (LevelSelect.homeButton != null) {
			LevelSelect.homeButton = null;
		}
		if (LevelSelect.shopButton != null) {
			LevelSelect.shopButton = null;
		}
		if (LevelSelect.houseImage != null) {
			LevelSelect.houseImage = null;
		}
		if (LevelSelect.avatar != null) {
			LevelSelect.avatar = null;
		}
		if (levelNodes != null) {
			levelNodes = null;
		}
		if (bonusNodes != null) {
			bonusNodes = null;
		}
		if (levelLocks != null) {
			levelLocks = null;
		}
		if (decorations != null) {
			decorations = null;
		}
		if (menuButtons != null) {
			menuButtons = null;
		}
	}

	/**
	 * Shows or hides each arrow from the avatar's position, and only while the avatar is idle.
	 * Otherwise every active arrow not already in animState 2 is stopped.
	 */
	private static void updateMenuButtons(long frameMs) {
		if (LevelSelect.avatar.state == 0) {
			// The left arrow appears from level 1 up, matching the left-move rule in update.
			if (currentLevelPerWorld[currentWorld] + 1 > 1
					&& !menuButtons[0].active) {
				menuButtons[0].active = true;
				menuButtons[0].startAnim(300L);
			}
			// The right arrow appears while the next level is within the saved count and the home
			// board is hidden.
			if (currentLevelPerWorld[currentWorld] + 1 <= savedLevels[currentWorld]
					&& !LevelSelect.homeButton.active && !menuButtons[1].active) {
				menuButtons[1].active = true;
				menuButtons[1].startAnim(300L);
			}
			// The world arrows appear when a neighbour world exists and either the board is hidden
			// or the shop button is active.
			if (currentWorld > 0
					&& (!LevelSelect.homeButton.active || LevelSelect.shopButton.active)) {
				if (!menuButtons[2].active) {
					menuButtons[2].active = true;
					menuButtons[2].startAnim(300L);
				}
			} else if (menuButtons[2].active
					&& (menuButtons[2].getPhase() == 0 || menuButtons[2].getPhase() == 0)) {
				menuButtons[2].stopAnim(300L);
			}
			if (currentWorld < 3
					&& (!LevelSelect.homeButton.active || LevelSelect.shopButton.active)) {
				if (!menuButtons[3].active) {
					menuButtons[3].active = true;
					menuButtons[3].startAnim(300L);
				}
			} else if (menuButtons[3].getPhase() == 0 || menuButtons[3].getPhase() == 0) {
				menuButtons[3].stopAnim(300L);
			}
		} else {
			for (int i = 0; i < menuButtons.length; ++i) {
				if (menuButtons[i].active && menuButtons[i].animState != 2) {
					menuButtons[i].stopAnim(300L);
				}
			}
		}
		for (int i = 0; i < menuButtons.length; ++i) {
			menuButtons[i].update(frameMs);
		}
	}

	/**
	 * Each arrow is drawn in one of three layouts: locked world, home board up, or on the track.
	 * The offset used is stored in buttonOffsets for the next frame's tap tests.
	 */
	private static void paintMenuButtons(final Graphics g) {
		for (int i = 0; i < menuButtons.length; ++i) {
			if (!worldPurchased[LevelSelect.avatar.world]) {
				buttonOffsets[i] = LevelSelect.slideOffset
						+ LevelSelect.slideOffset / 4
						+ (i == 3 ? LevelSelect.boardImage.getHeight() : 0);
				menuButtons[i]
						.draw(
								g,
								Resources.sprites[i + 115],
								(int) menuButtons[i].posX,
								(int) menuButtons[i].posY
										+ (int) buttonOffsets[i], true, 3);
			} else if (LevelSelect.homeButton.active) {
				buttonOffsets[i] = LevelSelect.slideOffset
						+ LevelSelect.slideOffset / 4
						- (i != 2 && !LevelSelect.homeButton.active ? (LevelSelect.boardImage
								.getHeight() >> 1)
								: 0)
						+ (i == 3 ? (LevelSelect.boardImage.getHeight() >> 1) : 0);
				menuButtons[i]
						.draw(
								g,
								Resources.sprites[i + 115],
								(int) menuButtons[i].posX,
								(int) menuButtons[i].posY
										+ (int) buttonOffsets[i], true, 3);
			} else {
				buttonOffsets[i] = LevelSelect.slideOffset
						+ LevelSelect.slideOffset / 4
						+ (i == 3 ? LevelSelect.menuHeight : 0)
						- (i != 2 ? LevelSelect.boardImage.getCenterY() : 0)
						- (i == 3 ? (LevelSelect.boardImage.getHeight()
								+ (LevelSelect.boardImage.getHeight() >> 1) + (LevelSelect.boardImage
								.getHeight() >> 2))
								: 0);
				menuButtons[i]
						.draw(
								g,
								Resources.sprites[i + 115],
								(int) menuButtons[i].posX,
								(int) menuButtons[i].posY
										+ (int) buttonOffsets[i], true, 3);
			}
		}
	}

	/**
	 * Activates the first savedLevels[world] nodes and resets their animation. For example, a
	 * count of 3 activates nodes 0, 1 and 2. Nodes past the count are left as they are.
	 */
	private static void unlockLevels(final int world) {
		for (int i = 0; i < levelNodes.length; ++i) {
			if (savedLevels[world] > i) {
				levelNodes[i].active = true;
				levelNodes[i].animState = 0;
			}
		}
	}

	static MapItem getShopButton() {
		return shopButton;
	}

	static WorldPanel getAvatar() {
		return avatar;
	}

	/**
	 * Returns the value just stored. While it is true, sign layer A is hidden and the slide holds
	 * at step 2.
	 */
	static boolean setExiting(final boolean exiting) {
		return LevelSelect.exiting = exiting;
	}

	static boolean[] getWorldUnlocked() {
		return worldUnlocked;
	}

	/**
	 * Assigns and returns the sprite, so init can set it in one expression.
	 */
	static Sprite setSignA(final Sprite signA) {
		return worldSignA = signA;
	}

	static int getPendingTransition() {
		return pendingTransition;
	}

	static Sprite setSignB(final Sprite signB) {
		return worldSignB = signB;
	}

	static Sprite setSignC(final Sprite signC) {
		return worldSignC = signC;
	}

	static MapItem getHomeButton() {
		return homeButton;
	}

	static MapItem[] getLevelNodes() {
		return levelNodes;
	}

	static MapItem[] getDecorations() {
		return decorations;
	}

	static {
		// Only the first two sign layers are enabled; layer 2 gets no pathPoints and is never
		// drawn.
		worldUnlocked = new boolean[] { true, true, false };
		// Every world starts at the origin until the save data says otherwise.
		currentLevelPerWorld = new byte[] { -1, -1, -1, -1 };
		currentWorld = 0;
		LevelSelect.cameraX = 55;
		currentColors = new int[2];
		previousColors = new int[2];
		// One pair per world: the top and bottom sky colours used by the gradient.
		worldColors = new int[][] { { -10051633, -1640456 },
				{ -6376766, -3829155 }, { -4161656, -263968 },
				{ -6160390, -721184 } };
		// Created up front so init's null checks find them. releaseImages can null them, and init
		// then recreates them.
		LevelSelect.levelNodes = new MapItem[20];
		LevelSelect.levelLocks = new MapItem[20];
		LevelSelect.decorations = new MapItem[40];
		LevelSelect.bonusNodes = new MapItem[40];
		LevelSelect.menuButtons = new MapItem[4];
		LevelSelect.buttonOffsets = new float[4];
	}
}
