/*
 * Runs the front-end scenes of the game: a timed splash, language and sound prompts, player-name
 * entry, the main menu, options, an exit prompt, paged text screens, mode selection and two
 * high-score tables. The shared static field SweetBubblesCanvas.sceneId selects the branch in each
 * entry point. enterState must run once when a scene starts, because it loads images and builds
 * the SelectorMenu or MenuScreen that updateState then drives each frame and paintState draws.
 * Scenes hand control to each other by storing a target in nextState, closing the menu, and
 * calling SweetBubblesCanvas.requestScene once the menu reports closed. Player name, rank tables,
 * rank mode and the bonus flag live in static fields that survive across scenes and are saved
 * through SaveDataStore.
 */
package com.renrolia.SweetBubbles;

/**
 * Every member is static, so all screen state is shared by the whole program and persists between
 * scene changes until a method resets it.
 */
public final class GameScreenManager {
    /**
     * The MenuScreen built for scene 4; updateState and paintState use it only while that scene is
     * active.
     */
    private static MenuScreen currentScreen;
    /**
     * Empty means no name has been entered yet; scenes 3 and 4 then route to name entry (scene 5)
     * instead of scene 6. Once confirmed it always holds all eight buffer characters, padded with
     * trailing spaces.
     */
    public static String playerName = "";
    /**
     * Rebuilt by SweetBubblesCanvas.buildRandomTag every time a name is confirmed, and copied into
     * the third column of a rank row when a score is inserted.
     */
    public static String rankTag = "";
    /**
     * -1 while the tables are browsed from the main menu (left and right then switch tables); 0 or
     * 2 after scene 4 ran from scene 992 or 993, which chooses the z or e table and lets confirm
     * start scene 101.
     */
    public static int rankMode = -1;
    public static boolean[] rankUnlocked;
    /**
     * Entry 0 belongs to the z table and entry 1 to the e table; set in scene 4 when the
     * MenuScreen result is 1.
     */
    public static boolean[] rankSubmitted;
    /**
     * Each row is {name, score as decimal text, tag}. findRankSlot and sortRanks parse the score
     * column with Integer.parseInt, so it must stay numeric.
     */
    public static String[][] zRankTable;
    public static String[][] eRankTable;
    /**
     * Holds font flag 1 from entry to scene 13 until scene 6 starts next, when it is written back.
     */
    private static int slotIndex;
    public static int zScore;
    public static int eScore;
    private static boolean scoreSubmitted;
    /**
     * Counts down from 320 toward 0 during a sideways table slide in scene 13. Both the slide
     * positions and the name scrolling in paintRankTable read it.
     */
    private static int slideTimer;
    /**
     * Half the horizontal distance between the rank number and the score column, computed once in
     * enterState for scene 13.
     */
    private static int rankOffset;
    /**
     * Horizontal scroll in pixels for names wider than eight X glyphs. Kept as a float so that
     * small per-frame steps add up.
     */
    private static float scrollOffset;
    /**
     * 0 shows the z table and 2 the e table. 1 means a slide from 0 to 2 is in progress and 3
     * means a slide from 2 to 0; each settles once slideTimer reaches 0.
     */
    private static int menuSlideState;
    /**
     * Wall-clock time at which the splash scene began; updateState measures the 2 s and 4 s limits
     * from it.
     */
    private static long startTime;
    /**
     * Indexed by scene id and passed unchanged to SelectorMenu.init; only slots 3, 8, 10 and 13
     * are not -1.
     */
    private static byte[] stateParams;
    private static final byte[][] defaultCodes;
    private static byte[][] keyCodes;
    /**
     * Second-column targets for scene 3's menu, built from keyCodes; both entries are -1.
     */
    private static byte[] keyCodesAlt;
    private static byte[] keyCodesB;
    /**
     * Option-value tables for the five main-menu rows in scene 6.
     */
    private static byte[][] keySeqA;
    /**
     * The scene that each main-menu row opens, in row order; updateState reads it through
     * activeKeys.
     */
    private static byte[] keySeqB;
    /**
     * Value tables for the options scene: two values for the first two rows, and a ten-entry table
     * whose third slot setupStateSprites replaces with language indices.
     */
    private static byte[][] keySeqC;
    /**
     * Value-label indices shown for each options row; passed as the second value table to
     * SelectorMenu.init in scene 7.
     */
    private static byte[][] keySeqD;
    private static byte[][] keySeqE;
    /**
     * Scene targets for the three rows of scene 12; 50 is handled separately there, and the other
     * two set Camera.gameMode from the row.
     */
    private static byte[] keySeqF;
    /**
     * Per-row value tables for whichever SelectorMenu the current scene built; setupStateSprites
     * replaces the array on every call.
     */
    private static byte[][] activeCodes;
    private static byte[][] activeCodesB;
    /**
     * Localization string indices used as row labels for the menus of scenes 6, 7 and 12.
     */
    private static int[] activeIds;
    /**
     * Scene targets parallel to activeCodes; scenes 6 and 12 index it with the selected row.
     */
    private static byte[] activeKeys;
    /**
     * Scene to request once the closing menu or screen finishes. Set before SelectorMenu.close,
     * read after SelectorMenu.isClosed.
     */
    private static int nextState;
    /**
     * Main-menu row to restore on the next entry to scene 6; saved when that menu closes.
     */
    static int lastSelection;
    /**
     * Vertical centre passed to SelectorMenu.init for list menus: 120 plus half of font 1's
     * height.
     */
    private static short trackY;
    /**
     * One and a half times the height of font 0 (integer arithmetic); used as list row spacing.
     */
    public static int layoutHeight;
    /**
     * Line spacing for the paged text of scene 9.
     */
    private static final int rowSpacing;
    /**
     * Index of the page in Image2.pages shown by scene 9.
     */
    private static int levelIndex;
    /**
     * Y of the first line in scene 9, chosen so that the page's rows are centred near y 120.
     */
    private static int levelTop;
    /**
     * Localization string indices used as page titles in scene 10 without pointer support; the
     * arrays ending in Alt hold each page's body line indices.
     */
    private static final short[] slotXsNormal;
    private static final short[][] slotXsNormalAlt;
    /**
     * Title indices used in scene 10 when pointer input is supported, paired with slotXsHardAlt.
     */
    private static final short[] slotXsHard;
    private static final short[][] slotXsHardAlt;
    /**
     * Current page of scene 10; starts at 0 and stays between 0 and levelCount - 1.
     */
    private static int levelCursor;
    /**
     * How many characters of the current scene-10 page are revealed; grows each frame without a
     * pointer and jumps to 999 with one.
     */
    private static int charCursor;
    private static int levelCount;
    private static short[][] activeSlots;
    private static short[] activeSlotX;
    /**
     * Multi-tap letter groups; index 0 is bound to key bit 12, up to index 7 for key bit 19.
     */
    private static final String[] letterGroups;
    /**
     * Fixed eight-slot buffer for name entry; nameLength is at most 8, so no write goes past it.
     */
    private static char[] nameBuffer;
    /**
     * Horizontal offset of the name-entry panel; starts at 320 (off screen right), eases to about
     * 0, then grows by 80 per frame while the scene exits.
     */
    private static int panelSlide;
    private static int nameLength;
    /**
     * Time of the last accepted letter; the difference from it decides whether the next press on
     * the same key cycles or appends.
     */
    private static long lastKeyTime;
    private static long elapsedKeyTime;
    /**
     * Letter group pressed last, or -1 after a deletion so that the next press always appends.
     */
    private static int lastKeyIndex;
    /**
     * Position inside the current letter group; wraps back to 0 at the group length.
     */
    private static int repeatIndex;
    /**
     * True when at least one typed character is not a space; a name is accepted only when this
     * holds.
     */
    private static boolean nameNonBlank;
    /**
     * Once true, name input stops easing the panel in and the panel slides out until the scene
     * changes.
     */
    private static boolean nameFinishing;
    private static int frameCount;
    /**
     * Count of presses on the bottom-left hotspot in scene 9; at 16 it toggles Camera.bonusMode
     * and resets.
     */
    private static int cheatHits;
    /**
     * Count of presses on the top-right hotspot in scene 9; at 16 it clears the player name and
     * resets.
     */
    private static int rankHits;
    /**
     * Steps of cheatSequence matched so far. Only scene 9 changes it and enterState never clears
     * it, so once complete the page arrows stay enabled for the rest of the run.
     */
    private static int sequenceStep;
    /**
     * Frame counter for the blinking bonus banner; restarts at 0 whenever bonus mode is switched
     * on.
     */
    private static int cheatFrame;
    // key sequence that unlocks the credits page arrows
    private static final byte[] cheatSequence;
    // touch areas matching each step of cheatSequence
    private static final short[][] cheatRects;

    static {
        boolean[] defaultFlags = {false, false};
        rankUnlocked = new boolean[] {false, false};
        rankSubmitted = new boolean[] {false, false};
        zRankTable = new String[][] {{"ABC_Z", "8000", "pass"}, {"DEF_Z", "4000", "pass"}, {"GHI_Z", "2000", "pass"},
                {"JKM_Z", "1000", "pass"}, {"NMS_Z", "500", "pass"}};
        eRankTable = new String[][] {{"ABC_E", "8000", "pass"}, {"DEF_E", "4000", "pass"}, {"GHI_E", "2000", "pass"},
                {"JKM_E", "1000", "pass"}, {"NMS_E", "500", "pass"}};
        eScore = 0;
        stateParams = new byte[] {-1, -1, -1, 9, -1, -1, -1, -1, 6, -1, 23, -1, -1, 17, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1};
        defaultCodes = new byte[][] {{8}, {7}};
        keyCodes = new byte[][] {{8}, {7}};
        keyCodesAlt = new byte[] {-1, -1};
        keyCodesB = new byte[] {-1, -1};
        keySeqA = new byte[][] {{1}, {2}, {4}, {3}, {25}};
        keySeqB = new byte[] {12, 7, 9, 10, 13};
        keySeqC = new byte[][] {{8, 7}, {8, 7}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
        keySeqD = new byte[][] {{38, 38}, {39, 39}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
        byte[][] defaultPairs = {{8}, {7}};
        keySeqE = new byte[][] {{33}, {34}, {35}};
        keySeqF = new byte[] {50, 101, 101};
        int[] keyOrder = {5, 3, 7, 1};
        // With a font 0 height of 12 this gives 12 + 6 = 18 pixels.
        layoutHeight = BitmapFont.getHeight(0) + (BitmapFont.getHeight(0) >> 1);
        rowSpacing = BitmapFont.getHeight(1);
        slotXsNormal = new short[] {64, 65, 66};
        slotXsNormalAlt = new short[][] {{67, 68}, {69}, {70}};
        slotXsHard = new short[] {64, 65, 66};
        slotXsHardAlt = new short[][] {{71}, {72}, {73}};
        letterGroups = new String[] {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
        nameBuffer = new char[] {' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
        lastKeyIndex = -1;
        repeatIndex = 0;
        cheatSequence = new byte[] {0, 0, 1, 1, 2, 3, 2, 3};
        cheatRects = new short[][] {{140, 0}, {140, 0}, {140, 200}, {140, 200}, {0, 100}, {280, 100}, {0, 100}, {280, 100}};
    }

    public static void enterState() {
        // Every scene except the splash releases the earlier image set and marks the shared panel,
        // arrow and title images, so scene-specific marks below add to a common base.
        if (SweetBubblesCanvas.sceneId != 1) {
            SpriteManager.resetMasks();
            SpriteManager.markDirty(4);
            SpriteManager.markDirty(5);
            SpriteManager.markDirty(18);
            SpriteManager.markDirty(17);
            SpriteManager.markDirty(19);
            SpriteManager.markDirty(20);
            SpriteManager.markDirty(21);
            SpriteManager.markDirty(6);
        }
        switch (SweetBubblesCanvas.sceneId) {
            case 1:
                SpriteManager.resetMasks();
                SpriteManager.markDirty(0);
                // refreshImages loads whatever has been marked; each case marks its images first
                // and refreshes afterwards.
                SpriteManager.refreshImages(false);
                SweetBubblesCanvas.frameCount = 0;
                // The splash timing starts here, so updateState measures its limits from the
                // moment the scene was entered.
                startTime = System.currentTimeMillis();
                return;
            case 2:
                {
                    SpriteManager.markDirty(3);
                    SpriteManager.refreshImages(false);
                    // One value table holding every language index 0..n-1, so the menu's single
                    // row cycles through all languages; every row target is -1.
                    byte[][] stateBytes = new byte[1][Localization.languageNames.length];
                    for (int i = 0; i < stateBytes[0].length; i++) {
                        stateBytes[0][i] = (byte) i;
                    }
                    byte[] stateFlags = new byte[Localization.languageNames.length];
                    for (int i = 0; i < stateFlags.length; i++) {
                        stateFlags[i] = -1;
                    }
                    setupStateSprites(stateBytes, stateFlags);
                    return;
                }
            case 3:
                SpriteManager.markDirty(3);
                SpriteManager.refreshImages(false);
                setupStateSprites(keyCodes, keyCodesAlt);
                return;
            case 4:
                SpriteManager.markDirty(17);
                SpriteManager.markDirty(18);
                SpriteManager.markDirty(5);
                SpriteManager.markDirty(109);
                // Arriving from scene 992 or 993 uses image 11 instead of image 2 and a different
                // first and last label, and passes different trailing arguments to setup.
                if (SweetBubblesCanvas.previousSceneId != 992 && SweetBubblesCanvas.previousSceneId != 993) {
                    SpriteManager.markDirty(2);
                } else {
                    SpriteManager.markDirty(11);
                }
                SpriteManager.refreshImages(false);
                currentScreen = MenuScreen.create();
                if (SweetBubblesCanvas.previousSceneId != 992 && SweetBubblesCanvas.previousSceneId != 993) {
                    currentScreen.setup(new String[] {Localization.strings[56], Localization.strings[63], Localization.strings[57], Localization.strings[58], Localization.strings[59], Localization.strings[60], Localization.strings[62]},
                            SpriteManager.images[17].getWidth(), SpriteManager.images[17].getHeight(), SpriteManager.images[2], SpriteManager.images[109], 1, false, true);
                    return;
                }
                currentScreen.setup(new String[] {Localization.strings[76], Localization.strings[63], Localization.strings[57], Localization.strings[58], Localization.strings[59], Localization.strings[60], Localization.strings[79]},
                        SpriteManager.images[17].getWidth(), SpriteManager.images[17].getHeight(), SpriteManager.images[11], SpriteManager.images[109], 2, true, false);
                return;
            case 5:
                // Refills the buffer from a name saved earlier; a stored name already has all
                // eight characters, trailing spaces included, so nameLength becomes 8.
                if (!playerName.equals("")) {
                    for (int i = 0; i < playerName.length(); i++) {
                        nameBuffer[i] = playerName.charAt(i);
                    }
                    playerName.length();
                    nameLength = playerName.length();
                }
                // Clears any character typed before the scene began, so it is not taken as the
                // first letter.
                SweetBubblesCanvas.lastKeyChar = '\0';
                // The panel starts one screen width to the right and slides in while updateState
                // runs.
                panelSlide = 320;
                nameFinishing = false;
                nameNonBlank = false;
                if (SweetBubblesCanvas.pointerSupported) {
                    return;
                }
                break;
            case 6:
                // Restarts track 0 only when another track is current, so the music is not
                // restarted when returning from a sub-menu.
                if (MusicPlayer.currentTrack != 0) {
                    MusicPlayer.stop();
                    MusicPlayer.play((byte) 0, true, 0);
                }
                SpriteManager.markDirty(7);
                SpriteManager.markDirty(8);
                SpriteManager.markDirty(9);
                SpriteManager.markDirty(10);
                SpriteManager.markDirty(11);
                SpriteManager.markDirty(70);
                SpriteManager.refreshImages(SweetBubblesCanvas.previousSceneId >= 50);
                // Coming back from the rank tables, font flag 1 is set back to the value scene 13
                // saved in slotIndex.
                if (SweetBubblesCanvas.previousSceneId == 13) {
                    BitmapFont.setFlag(1, slotIndex);
                }
                setupStateSprites(keySeqA, keySeqB);
                return;
            case 7:
                SpriteManager.markDirty(16);
                SpriteManager.markDirty(15);
                SpriteManager.markDirty(72);
                SpriteManager.markDirty(25);
                SpriteManager.refreshImages(false);
                setupStateSprites(keySeqC, null);
                return;
            case 8:
                SpriteManager.markDirty(3);
                SpriteManager.refreshImages(false);
                setupStateSprites(defaultCodes, keyCodesB);
                return;
            case 9:
                levelIndex = 0;
                // Centres the page around y 120. With 5 lines and rowSpacing 20: 120 - (4 * 20 >>
                // 1) + 10 = 90, so the lines fall at 90, 110, 130, 150 and 170.
                levelTop = 120 - ((Image2.pages[levelIndex].length - 1) * rowSpacing >> 1) + rowSpacing / 2;
                cheatHits = 0;
                rankHits = 0;
                return;
            case 10:
                // Pointer devices get the slotXsHard page set; others get slotXsNormal. Both have
                // three pages.
                if (SweetBubblesCanvas.pointerSupported) {
                    activeSlots = slotXsHardAlt;
                    activeSlotX = slotXsHard;
                } else {
                    activeSlots = slotXsNormalAlt;
                    activeSlotX = slotXsNormal;
                }
                levelCursor = 0;
                levelCount = activeSlots.length;
                // Records the scene start time in the canvas's shared timer.
                SweetBubblesCanvas.stateStartTime = SweetBubblesCanvas.currentTime;
                return;
            case 12:
                SpriteManager.markDirty(12);
                SpriteManager.markDirty(13);
                SpriteManager.markDirty(14);
                SpriteManager.refreshImages(false);
                setupStateSprites(keySeqE, keySeqF);
                return;
            case 13:
                {
                    SpriteManager.markDirty(5);
                    SpriteManager.markDirty(18);
                    SpriteManager.markDirty(23);
                    SpriteManager.markDirty(119);
                    SpriteManager.markDirty(120);
                    SpriteManager.markDirty(109);
                    SpriteManager.refreshImages(false);
                    // Saves font flag 1 so that scene 6 can restore it on the way back, then sets
                    // it to 1 while the table shows if page image 1,0 is loaded.
                    slotIndex = BitmapFont.getFlag(1);
                    if (BitmapFont.pageImages[1][0] != null) {
                        BitmapFont.setFlag(1, 1);
                    }
                    // The rank store is transferred with mode 1 before the tables are changed and
                    // with mode 0 afterwards.
                    SaveDataStore.transferStore("RNKDATA", 1);
                    if (rankMode == 0) {
                        // When the new score is at least one score in the table, the last (lowest)
                        // row is overwritten and the bubble sort moves it up. For example 2500
                        // against 8000, 4000, 2000, 1000, 500 replaces 500 and ends in third
                        // place.
                        int slot = findRankSlot(zRankTable, 1, zScore) < 0 ? -1 : zRankTable.length - 1;
                        zRankTable[slot][0] = playerName;
                        zRankTable[slot][1] = Integer.toString(zScore);
                        zRankTable[slot][2] = rankTag;
                        sortRanks(zRankTable, 1);
                    } else if (rankMode == 2) {
                        int slot = findRankSlot(eRankTable, 1, eScore) < 0 ? -1 : eRankTable.length - 1;
                        eRankTable[slot][0] = playerName;
                        eRankTable[slot][1] = Integer.toString(eScore);
                        eRankTable[slot][2] = rankTag;
                        sortRanks(eRankTable, 1);
                    }
                    SaveDataStore.transferStore("RNKDATA", 0);
                    // Coming from 992 or with rankMode 0 opens on the z table; coming from 993 or
                    // with rankMode 2 opens on the e table; otherwise rankMode -1 opens on the z
                    // table.
                    if (SweetBubblesCanvas.previousSceneId != 992 && rankMode != 0) {
                        if (SweetBubblesCanvas.previousSceneId != 993 && rankMode != 2) {
                            if (rankMode == -1) {
                                menuSlideState = 0;
                            }
                        } else {
                            menuSlideState = 2;
                        }
                    } else {
                        menuSlideState = 0;
                    }
                    // Half the width of a full sample row, capped so that the rank numbers and
                    // scores stay inside the panel clear of the arrow image, whose half width is
                    // allowed for one and a half times.
                    rankOffset = BitmapFont.stringWidth(1, "1- XXXXXXXX XXXXX") >> 1;
                    int maxOffset = SpriteManager.images[5].getHalfWidth() - SpriteManager.images[20].getHalfWidth() - (SpriteManager.images[20].getHalfWidth() >> 1);
                    if (rankOffset > maxOffset) {
                        rankOffset = maxOffset;
                    }
                    scoreSubmitted = false;
                    // Drops any key still held from the previous scene so that it does not act on
                    // the table at once.
                    SweetBubblesCanvas.resetKeys();
                    return;
                }
            default:
                SpriteManager.refreshImages(false);
                break;
        }
    }

    /**
     * Fills the active value and target arrays from the given tables and builds the SelectorMenu
     * for the current scene. The row layout per scene is fixed here, so the cases expect codes and
     * keys to have at least as many entries as the rows they copy.
     */
    private static void setupStateSprites(byte[][] codes, byte[] keys) {
        int count = codes.length;
        // Shared vertical centre for list-style menus: 120 plus half of font 1's height.
        trackY = (short) (120 + BitmapFont.getHeight(1) / 2);
        switch (SweetBubblesCanvas.sceneId) {
            case 2:
                {
                    activeCodes = codes;
                    int codeCount = codes.length;
                    SelectorMenu.init(Localization.languageNames, activeCodes, stateParams[SweetBubblesCanvas.sceneId], (short) 160, trackY, 0, codeCount, 3, 0, 0, layoutHeight);
                    SelectorMenu.framed = false;
                    if (SweetBubblesCanvas.sceneId == 11) {
                        SelectorMenu.cursor = Localization.languageIndex;
                        return;
                    }
                    return;
                }
            case 6:
                {
                    int codeCount;
                    // Scene 6 copies exactly five rows, pairing each value table and target with
                    // label string indices 7 to 11.
                    activeCodes = new byte[codeCount = codes.length][];
                    activeKeys = new byte[codeCount];
                    activeIds = new int[codeCount];
                    activeCodes[0] = codes[0];
                    activeKeys[0] = keys[0];
                    activeIds[0] = 7;
                    activeCodes[1] = codes[1];
                    activeKeys[1] = keys[1];
                    activeIds[1] = 8;
                    activeCodes[2] = codes[2];
                    activeKeys[2] = keys[2];
                    activeIds[2] = 9;
                    activeCodes[3] = codes[3];
                    activeKeys[3] = keys[3];
                    activeIds[3] = 10;
                    activeCodes[4] = codes[4];
                    activeKeys[4] = keys[4];
                    activeIds[4] = 11;
                    // The cursor opens on lastSelection, so the main menu returns to the row
                    // chosen last.
                    SelectorMenu.init(activeIds, Localization.strings, activeCodes, null, null, stateParams[SweetBubblesCanvas.sceneId], (short) 160, (short) 120, lastSelection, 2, 3, 0);
                    SelectorMenu.framed = true;
                    return;
                }
            case 11:
                {
                    activeCodes = codes;
                    int codeCount = Localization.languageLabels.length;
                    SelectorMenu.init(Localization.languageLabels, activeCodes, stateParams[SweetBubblesCanvas.sceneId], (short) 160, trackY, 0, codeCount, 3, 0, 0, layoutHeight * 3 / 4);
                    SelectorMenu.framed = false;
                    if (SweetBubblesCanvas.sceneId == 11) {
                        SelectorMenu.cursor = Localization.languageIndex;
                        return;
                    }
                    return;
                }
            case 7:
                // Counts option rows: sound always, vibration only if the device supports it, and
                // language only if more than one language file exists. The row order and indices
                // here must match the checks in updateState's scene-7 branch.
                int n = 0;
                n++;
                if (SweetBubblesCanvas.vibrationSupported) {
                    n++;
                }
                if (Localization.languageFiles.length > 1) {
                    n++;
                }
                activeCodes = new byte[n][];
                activeCodesB = new byte[n][];
                activeIds = new int[n];
                int k = 0;
                activeCodes[0] = codes[0];
                activeCodesB[0] = keySeqD[0];
                activeIds[0] = 16;
                k++;
                if (SweetBubblesCanvas.vibrationSupported) {
                    activeCodes[1] = codes[1];
                    activeCodesB[1] = keySeqD[1];
                    activeIds[1] = 72;
                    k++;
                }
                if (Localization.languageFiles.length > 1) {
                    // The language row gets its own index table 0..n-1, replacing the third
                    // keySeqC table, so its values are language indices.
                    activeCodes[k] = new byte[Localization.languageLabels.length];
                    activeCodesB[k] = new byte[Localization.languageLabels.length];
                    for (int j = 0; j < Localization.languageLabels.length; j++) {
                        activeCodes[k][j] = (byte) j;
                        activeCodesB[k][j] = (byte) j;
                    }
                    activeIds[k] = 15;
                }
                SelectorMenu.init(activeIds, Localization.strings, activeCodes, Localization.strings, activeCodesB, stateParams[SweetBubblesCanvas.sceneId], (short) 160, (short) 113, 0, 2, 3, 0);
                SelectorMenu.framed = true;
                int m = 0;
                // Sets each row's current value from the live settings; the language row's index m
                // is counted the same way as k above.
                SelectorMenu.setOptionValue(0, MusicPlayer.soundEnabled ? 1 : 0);
                m++;
                if (SweetBubblesCanvas.vibrationSupported) {
                    SelectorMenu.setOptionValue(1, !SweetBubblesCanvas.vibrationEnabled ? 0 : 1);
                    m++;
                }
                if (Localization.languageFiles.length > 1) {
                    SelectorMenu.setOptionValue(m, Localization.languageIndex);
                    return;
                }
                return;
            case 12:
                // Scene 12 builds exactly three rows, with label strings 12, 13 and 14.
                activeCodes = new byte[codes.length][];
                activeKeys = new byte[keys.length];
                activeIds = new int[count];
                activeCodes[0] = codes[0];
                activeKeys[0] = keys[0];
                activeIds[0] = 12;
                activeCodes[1] = codes[1];
                activeKeys[1] = keys[1];
                activeIds[1] = 13;
                activeCodes[2] = codes[2];
                activeKeys[2] = keys[2];
                activeIds[2] = 14;
                SelectorMenu.init(activeIds, Localization.strings, activeCodes, null, null, stateParams[SweetBubblesCanvas.sceneId], (short) 160, (short) 120, 0, 2, 3, 0);
                SelectorMenu.framed = true;
                return;
            default:
                // Other scenes use the tables as given; keys stays unchanged when null is passed.
                activeCodes = codes;
                if (keys != null) {
                    activeKeys = keys;
                }
                SelectorMenu.init(Localization.strings, activeCodes, stateParams[SweetBubblesCanvas.sceneId], (short) 160, trackY, 0, count, 3, 0, 0, layoutHeight);
                SelectorMenu.framed = true;
                return;
        }
    }

    public static void updateState() {
        switch (SweetBubblesCanvas.sceneId) {
            case 1:
                long elapsed;
                // Before 2 s input is ignored; between 2 s and 4 s any of key bits 5, 4, 15 or
                // soft key 0 ends the splash; at 4 s it ends on its own.
                if ((elapsed = SweetBubblesCanvas.currentTime - startTime) < 4000L && (elapsed < 2000L
                        || !SweetBubblesCanvas.consumeKeyBit((byte) 5, true) && !SweetBubblesCanvas.consumeKeyBit((byte) 4, true) && !SweetBubblesCanvas.consumeKeyBit((byte) 15, true) && !SweetBubblesCanvas.consumeSoftKey(0))) {
                    return;
                }
                // System data is transferred with mode 1 and pendingScene is forced to 1 before it
                // is transferred back with mode 0.
                SaveDataStore.transferStore("SYSDATA", 1);
                Localization.loadLanguageTable();
                SweetBubblesCanvas.pendingScene = 1;
                SaveDataStore.transferStore("SYSDATA", 0);
                // When the locale matches a language, that string file is loaded and the language
                // menu is skipped; otherwise index 0 is used and scene 2 lets the player choose.
                if (Localization.detectLocale()) {
                    Localization.readStringFile(Localization.languageFiles[Localization.languageIndex], 0, Localization.strings);
                    SweetBubblesCanvas.requestScene(3);
                    return;
                }
                Localization.languageIndex = 0;
                SweetBubblesCanvas.requestScene(2);
                return;
            case 2:
                SelectorMenu.update();
                if (!SelectorMenu.isConfirmed() && !SweetBubblesCanvas.consumeSoftKey(0)) {
                    return;
                }
                // Row 0 holds the language index, because the scene's only value table is 0..n-1.
                Localization.languageIndex = SelectorMenu.getOptionValue(0);
                Localization.readStringFile(Localization.languageFiles[Localization.languageIndex], 0, Localization.strings);
                SaveDataStore.transferStore("SYSDATA", 0);
                SweetBubblesCanvas.requestScene(3);
                return;
            case 3:
                SelectorMenu.update();
                // Confirm only starts the close animation; the scene changes on a later frame once
                // isClosed reports true.
                if (!SelectorMenu.isClosing()) {
                    if (!SelectorMenu.isValueChanged() && (SelectorMenu.isConfirmed() || SweetBubblesCanvas.consumeSoftKey(0))) {
                        // Row 0 turns sound off and any other row turns it on.
                        if (SelectorMenu.getSelected() == 0) {
                            MusicPlayer.soundEnabled = false;
                        } else {
                            MusicPlayer.soundEnabled = true;
                        }
                        // pendingScene 0 goes through scene 4 first; otherwise a missing name
                        // sends the player to name entry (5) and a stored one to the main menu
                        // (6).
                        nextState = SweetBubblesCanvas.pendingScene == 0 ? 4 : !playerName.equals("") ? 6 : 5;
                        SelectorMenu.close();
                        return;
                    }
                    return;
                }
                if (SelectorMenu.isClosed()) {
                    SweetBubblesCanvas.requestScene(nextState);
                    return;
                }
                return;
            case 4:
                // The four flags are passed to MenuScreen.update in this order; left and right are
                // read with the false flag, unlike the others.
                boolean up = SweetBubblesCanvas.consumeKeyBit((byte) 5, true) || SweetBubblesCanvas.consumeSoftKey(0) || SweetBubblesCanvas.consumeKeyBit((byte) 4, true) || SweetBubblesCanvas.consumeKeyBit((byte) 15, true);
                boolean down = SweetBubblesCanvas.consumeKeyBit((byte) 6, true) || SweetBubblesCanvas.consumeSoftKey(1);
                boolean left = SweetBubblesCanvas.consumeKeyBit((byte) 12, false) || SweetBubblesCanvas.consumeKeyBit((byte) 0, false);
                boolean right = SweetBubblesCanvas.consumeKeyBit((byte) 18, false) || SweetBubblesCanvas.consumeKeyBit((byte) 1, false);
                currentScreen.update(SweetBubblesCanvas.frameDelta, up, down, left, right);
                if (currentScreen.isFinished()) {
                    if (SweetBubblesCanvas.previousSceneId != 992 && SweetBubblesCanvas.previousSceneId != 993) {
                        // A result of 1 moves pendingScene to 2 and awards 100 coins only the
                        // first time, because the award is skipped when pendingScene is already 2;
                        // any other result sets pendingScene to 1.
                        if (MenuScreen.getResult() == 1) {
                            if (SweetBubblesCanvas.pendingScene != 2) {
                                SweetBubblesCanvas.pendingScene = 2;
                                Camera.coins += 100;
                            }
                        } else {
                            SweetBubblesCanvas.pendingScene = 1;
                        }
                        SaveDataStore.transferStore("SYSDATA", 0);
                        // A previous scene below 4 continues to name entry or the main menu; from
                        // any other scene the flow continues to scene 100.
                        if (SweetBubblesCanvas.previousSceneId < 4) {
                            nextState = !playerName.equals("") ? 6 : 5;
                        } else {
                            nextState = 100;
                        }
                        SweetBubblesCanvas.requestScene(nextState);
                        return;
                    }
                    // Scene 992 maps to the z table (mode 0, flag 0) and scene 993 to the e table
                    // (mode 2, flag 1) before the rank scene opens.
                    rankMode = SweetBubblesCanvas.previousSceneId == 992 ? 0 : 2;
                    if (MenuScreen.getResult() == 1) {
                        rankSubmitted[SweetBubblesCanvas.previousSceneId == 992 ? 0 : 1] = true;
                        SaveDataStore.transferStore("RNKDATA", 0);
                    }
                    SweetBubblesCanvas.requestScene(13);
                    return;
                }
                return;
            case 5:
                // Measured once per frame before input, so the multi-tap check and the highlight
                // in paintState see the same gap.
                elapsedKeyTime = System.currentTimeMillis() - lastKeyTime;
                if (SweetBubblesCanvas.consumeKeyBit((byte) 5, true) || SweetBubblesCanvas.consumeKeyBit((byte) 4, true) || SweetBubblesCanvas.consumeSoftKey(0)) {
                    // strip leading spaces before storing the name
                    int spaces = 0;
                    // Counts leading spaces, then shifts the rest left by that count. For " AB"
                    // with length 3: spaces becomes 1 and the buffer becomes "AB" with length 2.
                    // An all-space name leaves the loop without shifting and length becomes 0.
                    int pos = 0;
                    while (pos < nameLength) {
                        if (nameBuffer[pos] == ' ') {
                            spaces++;
                            pos++;
                            continue;
                        }
                        for (int j = 0; j < nameLength - spaces; j++) {
                            nameBuffer[j] = nameBuffer[j + spaces];
                        }
                        break;
                    }
                    // A name is accepted only if something remains after stripping and at least
                    // one letter is not a space; otherwise confirm does nothing.
                    if ((nameLength -= spaces) > 0 && nameNonBlank) {
                        // Blanks every slot past the name so that the stored string is exactly
                        // eight characters long, padded with spaces.
                        for (int j = 0; j < nameBuffer.length; j++) {
                            if (j >= nameLength) {
                                nameBuffer[j] = ' ';
                            }
                        }
                        playerName = "";
                        for (int j = 0; j < nameBuffer.length; j++) {
                            String ch = new StringBuffer().append("").append(nameBuffer[j]).toString();
                            playerName = new StringBuffer().append(playerName).append(ch).toString();
                        }
                        // Each accepted name gets a fresh rank tag before system data is written.
                        rankTag = SweetBubblesCanvas.buildRandomTag(7, "1");
                        SaveDataStore.transferStore("SYSDATA", 0);
                        nameFinishing = true;
                        nextState = 6;
                        SweetBubblesCanvas.lastKeyChar = '\0';
                    }
                } else if (SweetBubblesCanvas.consumeKeyBit((byte) 2, true) || SweetBubblesCanvas.consumeKeyBit((byte) 9, true) || !SweetBubblesCanvas.customKeys && SweetBubblesCanvas.consumeKeyBit((byte) 8, true)) {
                    if (nameLength > 0) {
                        nameBuffer[nameLength - 1] = ' ';
                        if (nameLength > 0) {
                            nameLength--;
                        }
                    }
                    SweetBubblesCanvas.lastKeyChar = '\0';
                    // Forgetting the last key makes the next multi-tap press append a new letter
                    // instead of changing the previous one.
                    lastKeyIndex = -1;
                    nameNonBlank = false;
                    for (int j = 0; j < nameLength; j++) {
                        if (nameBuffer[j] != ' ') {
                            nameNonBlank = true;
                            break;
                        }
                    }
                }
                if (panelSlide > 0 && !nameFinishing) {
                    // Eases the panel in, faster when far away. From 320 the first step subtracts
                    // min(80, 81) to reach 240, then min(80, 61) reaches 179; the loop stops once
                    // the value is no longer above 0.
                    panelSlide = (panelSlide -= Math.min(80, panelSlide / 4 + 1)) - Math.min(80, panelSlide / 4 + 1);
                }
                // On the exit path the panel moves 80 pixels per frame. From about 0 it reaches
                // 80, 160, 240 and then 320, so the scene is requested on the fourth frame.
                if (nameFinishing && (panelSlide += 80) > 240) {
                    SweetBubblesCanvas.requestScene(nextState);
                }
                // With custom keys a typed character is upper-cased and appended; at eight
                // characters nameLength stays 8 and the last character is overwritten.
                if (SweetBubblesCanvas.customKeys) {
                    if (SweetBubblesCanvas.lastKeyChar > '\0') {
                        if (nameLength < 8) {
                            nameLength++;
                        }
                        char letter = new StringBuffer().append("").append(SweetBubblesCanvas.lastKeyChar).toString().toUpperCase()
                                .charAt(0);
                        nameBuffer[nameLength - 1] = letter;
                        nameNonBlank = false;
                        for (int j = 0; j < nameLength; j++) {
                            if (nameBuffer[j] != ' ') {
                                nameNonBlank = true;
                                break;
                            }
                        }
                        SweetBubblesCanvas.lastKeyChar = '\0';
                        lastKeyTime = System.currentTimeMillis();
                        return;
                    }
                    return;
                }
                // multi-tap keypad entry: repeated presses within a second cycle through the key's letters
                int keyIndex = -1;
                // Key bits 12 to 19 select letter groups 0 to 7 in letterGroups.
                if (SweetBubblesCanvas.consumeKeyBit((byte) 12, true)) {
                    keyIndex = 0;
                } else if (SweetBubblesCanvas.consumeKeyBit((byte) 13, true)) {
                    keyIndex = 1;
                } else if (SweetBubblesCanvas.consumeKeyBit((byte) 14, true)) {
                    keyIndex = 2;
                } else if (SweetBubblesCanvas.consumeKeyBit((byte) 15, true)) {
                    keyIndex = 3;
                } else if (SweetBubblesCanvas.consumeKeyBit((byte) 16, true)) {
                    keyIndex = 4;
                } else if (SweetBubblesCanvas.consumeKeyBit((byte) 17, true)) {
                    keyIndex = 5;
                } else if (SweetBubblesCanvas.consumeKeyBit((byte) 18, true)) {
                    keyIndex = 6;
                } else if (SweetBubblesCanvas.consumeKeyBit((byte) 19, true)) {
                    keyIndex = 7;
                }
                if (keyIndex != -1) {
                    // A different key starts a new letter. The same key within 1000 ms advances
                    // through its group and replaces the last letter; after a longer pause it
                    // appends a new one.
                    if (keyIndex != lastKeyIndex) {
                        repeatIndex = 0;
                        lastKeyIndex = keyIndex;
                        if (nameLength < 8) {
                            nameLength++;
                        }
                    } else {
                        if (elapsedKeyTime <= 1000L) {
                            repeatIndex++;
                        } else {
                            repeatIndex = 0;
                            if (nameLength < 8) {
                                nameLength++;
                            }
                        }
                        // Wraps the cycle. Pressing the ABC key four times quickly shows A, B, C
                        // and then A again.
                        if (repeatIndex >= letterGroups[keyIndex].length()) {
                            repeatIndex = 0;
                        }
                    }
                    String group = letterGroups[keyIndex];
                    // The letter always lands in the last slot, which is either the one just
                    // appended or the one being cycled.
                    nameBuffer[nameLength - 1] = group.charAt(repeatIndex);
                    for (int j = 0; j < keyIndex; j++) {
                        letterGroups[j].length();
                    }
                    nameNonBlank = false;
                    for (int j = 0; j < nameLength; j++) {
                        if (nameBuffer[j] != ' ') {
                            nameNonBlank = true;
                            break;
                        }
                    }
                    lastKeyTime = System.currentTimeMillis();
                    return;
                }
                return;
            case 6:
                SelectorMenu.update();
                if (!SelectorMenu.isClosing()) {
                    if (SelectorMenu.isConfirmed() || SweetBubblesCanvas.consumeSoftKey(0)) {
                        // The selected row's target from keySeqB becomes the next scene; cancel
                        // instead leads to scene 8.
                        nextState = activeKeys[(byte) SelectorMenu.getSelected()];
                        SelectorMenu.close();
                    }
                    if (SelectorMenu.isCancelled()) {
                        nextState = 8;
                        SelectorMenu.close();
                        return;
                    }
                    return;
                }
                if (SelectorMenu.isClosed()) {
                    lastSelection = (byte) SelectorMenu.getSelected();
                    // Opening the rank tables from the menu sets rankMode -1, which makes them
                    // browsable and blocks the start-game confirm.
                    if (nextState == 13) {
                        rankMode = -1;
                    }
                    SweetBubblesCanvas.requestScene(nextState);
                    return;
                }
                return;
            case 7:
                SelectorMenu.update();
                if (!SelectorMenu.isClosing()) {
                    // While the cursor is on the last row and a language row exists, the menu
                    // shows language names and extras; elsewhere it shows the normal string table.
                    if (SelectorMenu.cursor != SelectorMenu.rowCount - 1 || Localization.languageFiles.length <= 1) {
                        SelectorMenu.optionStrings = Localization.strings;
                        SelectorMenu.hintStrings = Localization.strings;
                    } else {
                        SelectorMenu.hintStrings = Localization.languageExtras;
                        SelectorMenu.optionStrings = Localization.languageNames;
                    }
                    if (!SelectorMenu.isConfirmed() && !SweetBubblesCanvas.consumeSoftKey(0)) {
                        if (SelectorMenu.isValueChanged()) {
                            int index = 0;
                            if (SelectorMenu.getSelected() == 0) {
                                // Any change to the sound row restarts track 0, so the new setting
                                // takes effect at once.
                                MusicPlayer.soundEnabled = SelectorMenu.getSelectedValue() != 0;
                                MusicPlayer.stop();
                                MusicPlayer.play((byte) 0, true, 0);
                            }
                            index++;
                            if (SweetBubblesCanvas.vibrationSupported) {
                                // The assignment inside the condition runs only for row 1; turning
                                // vibration on gives a 150 ms test vibration.
                                if (SelectorMenu.getSelected() == 1 && (SweetBubblesCanvas.vibrationEnabled = SelectorMenu.getSelectedValue() != 0)) {
                                    SweetBubblesCanvas.vibrate2(150);
                                }
                                index++;
                            }
                            if (Localization.languageFiles.length > 1) {
                                if (SelectorMenu.getSelected() == index) {
                                    // Changing the language row loads the new string file at once,
                                    // so the menu redraws in that language.
                                    Localization.languageIndex = SelectorMenu.values[index];
                                    Localization.readStringFile(Localization.languageFiles[Localization.languageIndex], 0, Localization.strings);
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // Confirm saves the settings and closes; the closed branch saves again and
                    // returns to the main menu.
                    SaveDataStore.transferStore("SYSDATA", 0);
                    SelectorMenu.close();
                    return;
                }
                if (SelectorMenu.isClosed()) {
                    SaveDataStore.transferStore("SYSDATA", 0);
                    SweetBubblesCanvas.requestScene(6);
                    return;
                }
                return;
            case 8:
                SelectorMenu.update();
                if (!SelectorMenu.isClosing()) {
                    if (SelectorMenu.isCancelled()) {
                        nextState = 6;
                        SelectorMenu.close();
                        return;
                    }
                    if (!SelectorMenu.isConfirmed() && !SweetBubblesCanvas.consumeSoftKey(0)) {
                        return;
                    }
                    // Row 0 closes back to the main menu; row 1 calls ResourceLoader.release and
                    // does not close the menu.
                    if (SelectorMenu.cursor == 0) {
                        nextState = 6;
                        SelectorMenu.close();
                        return;
                    }
                    if (SelectorMenu.cursor == 1) {
                        unnamed.ResourceLoader.release();
                        return;
                    }
                    return;
                }
                if (SelectorMenu.isClosed()) {
                    SweetBubblesCanvas.requestScene(nextState);
                    return;
                }
                return;
            case 9:
                if (SweetBubblesCanvas.consumeKeyBit((byte) 6, true) || SweetBubblesCanvas.consumeSoftKey(1)) {
                    SweetBubblesCanvas.requestScene(6);
                }
                // Paging through Image2.pages is possible only after the full cheatSequence has
                // been entered; right moves forward and left moves back, within the page range.
                if (sequenceStep == cheatSequence.length) {
                    if ((SweetBubblesCanvas.consumeKeyBit((byte) 3, true) || SweetBubblesCanvas.consumeKeyBit((byte) 16, true) || SweetBubblesCanvas.isPointerInRect(267, 90, 320, 150, true, false))
                            && levelIndex < Image2.pages.length - 1) {
                        levelIndex++;
                    }
                    if ((SweetBubblesCanvas.consumeKeyBit((byte) 2, true) || SweetBubblesCanvas.consumeKeyBit((byte) 14, true) || SweetBubblesCanvas.isPointerInRect(0, 90, 53, 150, true, false)) && levelIndex > 0) {
                        levelIndex--;
                    }
                }
                // Sixteen presses of the corner area, key bit 5 or soft key 0 toggle bonus mode;
                // each press clears pointer and key state, so one touch counts once.
                if (SweetBubblesCanvas.isPointerInRect(0, 210, 40, 240, true, false) || SweetBubblesCanvas.consumeKeyBit((byte) 5, true) || SweetBubblesCanvas.consumeSoftKey(0)) {
                    cheatHits++;
                    SweetBubblesCanvas.resetPointers();
                    SweetBubblesCanvas.resetKeys();
                    if (cheatHits == 16) {
                        // Enabling adds 1000 coins, clears every entry of
                        // BubbleGame.unlockedLevels if that array exists, and saves; disabling
                        // only clears the flag and shows a message.
                        if (!Camera.bonusMode) {
                            Camera.bonusMode = true;
                            cheatFrame = 0;
                            Camera.coins += 1000;
                            if (BubbleGame.unlockedLevels != null) {
                                for (int i = 0; i < BubbleGame.unlockedLevels.length; i++) {
                                    BubbleGame.unlockedLevels[i] = false;
                                }
                            }
                            SaveDataStore.transferStore("SYSDATA", 0);
                            SweetBubblesCanvas.overlayPanel.showMessage("YOR ARE VERY, VERY, VERY CHEATEEEER!!!", 1, 300, -292728, -1);
                        } else {
                            Camera.bonusMode = false;
                            SweetBubblesCanvas.overlayPanel.showMessage("MODE HACK LOCKED", 1, 300, -292728, -1);
                        }
                        cheatHits = 0;
                    }
                }
                // Sixteen presses of the top-right area or key bit 10 clear the stored name and
                // save, so the next visit to scene 3 goes through name entry again.
                if (SweetBubblesCanvas.isPointerInRect(280, 0, 320, 40, true, false) || SweetBubblesCanvas.consumeKeyBit((byte) 10, true)) {
                    rankHits++;
                    SweetBubblesCanvas.resetPointers();
                    SweetBubblesCanvas.resetKeys();
                    if (rankHits == 16) {
                        SweetBubblesCanvas.overlayPanel.showMessage("THE RANKING ON LINE HAS DIED: CONGRATS", 1, 300, -292728, -1);
                        playerName = "";
                        SaveDataStore.transferStore("SYSDATA", 0);
                        rankHits = 0;
                    }
                }
                if (sequenceStep < cheatSequence.length) {
                    // Each step accepts its own key bit or a touch in its rectangle. Any other
                    // held key or pointer activity starts the sequence again from step 0.
                    if (SweetBubblesCanvas.consumeKeyBit(cheatSequence[sequenceStep], true) || SweetBubblesCanvas.isPointerInRect(cheatRects[sequenceStep][0], cheatRects[sequenceStep][1], 40, 40, true, false)) {
                        sequenceStep++;
                        return;
                    }
                    if (SweetBubblesCanvas.keysDown != 0 || SweetBubblesCanvas.pointerState[0] != 0) {
                        sequenceStep = 0;
                        return;
                    }
                    return;
                }
                return;
            case 10:
                if (SweetBubblesCanvas.consumeKeyBit((byte) 6, true) || SweetBubblesCanvas.consumeSoftKey(1)) {
                    SweetBubblesCanvas.requestScene(6);
                }
                if (SweetBubblesCanvas.consumeKeyBit((byte) 4, true) || SweetBubblesCanvas.consumeKeyBit((byte) 3, true) || SweetBubblesCanvas.consumeKeyBit((byte) 15, true) || SweetBubblesCanvas.consumeKeyBit((byte) 16, true)
                        || SweetBubblesCanvas.isPointerInRect(160 + (SpriteManager.images[5].getWidth() >> 1) - SpriteManager.images[20].getWidth(), 120 - (SpriteManager.images[20].getWidth() >> 1), 320,
                        120 + (SpriteManager.images[20].getWidth() >> 1), true, false)) {
                    // The first right press completes the current page's text; only a second press
                    // moves to the next page and restarts the reveal.
                    if (charCursor < Localization.strings[67 + levelCursor].length()) {
                        charCursor = Localization.strings[67 + levelCursor].length();
                    } else if (levelCursor + 1 < levelCount) {
                        levelCursor++;
                        charCursor = 0;
                    }
                }
                if (SweetBubblesCanvas.consumeKeyBit((byte) 2, true) || SweetBubblesCanvas.consumeKeyBit((byte) 14, true) || SweetBubblesCanvas.isPointerInRect(0, 120 - (SpriteManager.images[20].getWidth() >> 1),
                        160 - (SpriteManager.images[5].getWidth() >> 1) + SpriteManager.images[20].getWidth(), 120 + (SpriteManager.images[20].getWidth() >> 1), true, false)) {
                    if (charCursor < Localization.strings[67 + levelCursor].length()) {
                        charCursor = Localization.strings[67 + levelCursor].length();
                    } else if (levelCursor > 0) {
                        levelCursor--;
                        charCursor = 0;
                    }
                }
                // Without a pointer the text appears 4 characters per frame; with one it shows at
                // once, because 999 exceeds any page length.
                if (!SweetBubblesCanvas.pointerSupported) {
                    charCursor += 4;
                    return;
                }
                charCursor = 999;
                return;
            case 12:
                SelectorMenu.update();
                if (!SelectorMenu.isClosing()) {
                    if (SelectorMenu.isCancelled()) {
                        nextState = 6;
                        SelectorMenu.close();
                        return;
                    }
                    // A confirm does nothing when the row's target is -1.
                    if (!SelectorMenu.isConfirmed() && !SweetBubblesCanvas.consumeSoftKey(0) || activeKeys[SelectorMenu.getSelected()] == -1) {
                        return;
                    }
                    // Target 50 also sets BackgroundLayer.progressState to 0 and leaves
                    // Camera.gameMode and player data untouched.
                    if (activeKeys[SelectorMenu.getSelected()] == 50) {
                        nextState = 50;
                        unnamed.BackgroundLayer.progressState = 0;
                        SelectorMenu.close();
                        return;
                    }
                    // Player data is transferred with mode 1 and the selected row becomes
                    // Camera.gameMode (1 or 2 for the rows leading to scene 101).
                    SaveDataStore.transferStore("PLYDATA", 1);
                    Camera.gameMode = SelectorMenu.getSelected();
                    nextState = activeKeys[SelectorMenu.getSelected()];
                    SelectorMenu.close();
                    return;
                }
                if (SelectorMenu.isClosed()) {
                    SweetBubblesCanvas.requestScene(nextState);
                    return;
                }
                return;
            case 13:
                if (slideTimer > 0) {
                    // Ease-out: from 320 the first step removes 81 (239) and the second 60 (179),
                    // so a frame removes about 40 percent. Negative results are clamped to 0.
                    if ((slideTimer = (slideTimer -= (slideTimer >> 2) + 1) - ((slideTimer >> 2) + 1)) < 0) {
                        slideTimer = 0;
                    }
                } else {
                    // Once the timer reaches 0 the slide states settle on the table they were
                    // moving toward.
                    if (menuSlideState == 1) {
                        menuSlideState = 2;
                    }
                    if (menuSlideState == 3) {
                        menuSlideState = 0;
                    }
                }
                // Table input is read only while the sprite panel is idle; otherwise the close
                // keys or its close button call PanelHandler.close, unless images are still
                // loading.
                if (SweetBubblesCanvas.spritePanel.getState() == 0) {
                    if (SweetBubblesCanvas.effectPanel.getState() == 0 && SweetBubblesCanvas.spritePanel.getState() == 0) {
                        if (!SweetBubblesCanvas.consumeKeyBit((byte) 6, true) && !SweetBubblesCanvas.consumeSoftKey(1)) {
                            // With rankMode 0 or 2, confirm starts scene 101; the shown table
                            // decides the game mode, 1 for the z table and 2 for the e table.
                            // Mid-slide states start nothing.
                            if ((SweetBubblesCanvas.consumeKeyBit((byte) 5, true) || SweetBubblesCanvas.consumeKeyBit((byte) 4, true) || SweetBubblesCanvas.consumeKeyBit((byte) 15, true) || SweetBubblesCanvas.consumeSoftKey(0))
                                    && rankMode != -1) {
                                if (menuSlideState == 0) {
                                    Camera.gameMode = 1;
                                    SweetBubblesCanvas.requestScene(101);
                                } else if (menuSlideState == 2) {
                                    Camera.gameMode = 2;
                                    SweetBubblesCanvas.requestScene(101);
                                }
                            }
                        } else {
                            SweetBubblesCanvas.requestScene(6);
                        }
                        if (rankMode == -1) {
                            // Only browsing mode allows switching tables. Right goes from the z
                            // table to the e table and left goes back, each starting a 320-pixel
                            // slide, and only while both panels are idle.
                            switch (menuSlideState) {
                                case 0:
                                    if (!SweetBubblesCanvas.isPointerInRect(160 + (SpriteManager.images[5].getWidth() >> 1) - SpriteManager.images[20].getWidth(), 120 - (SpriteManager.images[20].getWidth() >> 1), 320,
                                            120 + (SpriteManager.images[20].getWidth() >> 1), true, false) && !SweetBubblesCanvas.consumeKeyBit((byte) 3, true)
                                            && !SweetBubblesCanvas.consumeKeyBit((byte) 16, true) || SweetBubblesCanvas.effectPanel.getState() != 0 || SweetBubblesCanvas.spritePanel.getState() != 0) {
                                        break;
                                    }
                                    menuSlideState = 1;
                                    slideTimer = 320;
                                    break;
                                case 2:
                                    if (!SweetBubblesCanvas.isPointerInRect(0, 120 - (SpriteManager.images[20].getWidth() >> 1), 160 - (SpriteManager.images[5].getWidth() >> 1) + SpriteManager.images[20].getWidth(),
                                            120 + (SpriteManager.images[20].getWidth() >> 1), true, false) && !SweetBubblesCanvas.consumeKeyBit((byte) 2, true)
                                            && !SweetBubblesCanvas.consumeKeyBit((byte) 14, true) || SweetBubblesCanvas.effectPanel.getState() != 0 || SweetBubblesCanvas.spritePanel.getState() != 0) {
                                        break;
                                    }
                                    menuSlideState = 3;
                                    slideTimer = 320;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else if (!SpriteManager.refreshingImages && (SweetBubblesCanvas.consumeKeyBit((byte) 6, true) || SweetBubblesCanvas.consumeSoftKey(1) || SweetBubblesCanvas.consumeKeyBit((byte) 4, true) || SweetBubblesCanvas.consumeKeyBit((byte) 15, true)
                        || SweetBubblesCanvas.spritePanel.isButtonHit(unnamed.PanelHandler.closeButton))) {
                    unnamed.PanelHandler.close();
                }
                // The sprite panel is updated every frame, including when idle, with left and
                // right plus pointer 0's position and its state compared with 1, 2 and 0.
                SweetBubblesCanvas.spritePanel.update(SweetBubblesCanvas.frameDelta, SweetBubblesCanvas.consumeKeyBit((byte) 12, false) || SweetBubblesCanvas.consumeKeyBit((byte) 0, false),
                        SweetBubblesCanvas.consumeKeyBit((byte) 18, false) || SweetBubblesCanvas.consumeKeyBit((byte) 1, false), SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0], SweetBubblesCanvas.pointerState[0] == 1,
                        SweetBubblesCanvas.pointerState[0] == 2, SweetBubblesCanvas.pointerState[0] == 0);
                return;
        }
    }

    /**
     * Bit 1 of panelFlags fills the background and advances frameCount; with the panel image
     * present it is centred, and the title image is placed a quarter of image 17's height below
     * the panel's top edge. Without the panel image the screen is filled with a plain colour.
     */
    public static void paintPanel(unnamed.GraphicsContext canvas, int panelFlags, boolean showTitle) {
        canvas.setClip(0, 0, 320, 240);
        if ((panelFlags & 1) != 0) {
            canvas.setColor(-4267280);
            canvas.fillRect(0, 0, 320, 240);
            frameCount++;
        }
        if (SpriteManager.images[5] != null) {
            canvas.drawImage(SpriteManager.images[5], 160, 120, 3);
            if (showTitle) {
                canvas.drawImage(SpriteManager.images[6], 160, 120 - (SpriteManager.images[5].getHeight() >> 1) + (SpriteManager.images[17].getHeight() >> 2), 3);
            }
        } else {
            canvas.setColor(-292728);
            canvas.fillRect(0, 0, 320, 240);
        }
    }

    /**
     * Draws the current scene. Scenes 9, 10, 12 and 13 leave the switch with a target and an
     * anchor for the shared side images drawn at the end; the other scenes draw their own side
     * images or none and return early.
     */
    public static void paintState(unnamed.GraphicsContext canvas) {
        unnamed.GraphicsContext target;
        int anchor;
        switch (SweetBubblesCanvas.sceneId) {
            case 1:
                canvas.setColor(-1);
                canvas.setClip(0, 0, 320, 240);
                canvas.fillRect(0, 0, 320, 240);
                if (SpriteManager.images[0] != null) {
                    canvas.drawImage(SpriteManager.images[0], 160, 120, 3);
                }
                canvas.setColor(-1);
                canvas.setClip(0, 0, 320, 240);
                canvas.fillRect(0, 0, 320, 240);
                if (SpriteManager.images[0] != null) {
                    canvas.drawImage(SpriteManager.images[0], 160, 120, 3);
                    return;
                }
                return;
            case 2:
            case 11:
                paintPanel(canvas, 1, true);
                // The title shows the language label chosen by row 0's current value, upper-cased.
                SelectorMenu.drawTitle(canvas, Localization.languageLabels[SelectorMenu.values[0]].toUpperCase(), 1, -1);
                SelectorMenu.draw(canvas);
                SweetBubblesCanvas.drawSideImages(canvas, 17, -1, -1);
                return;
            case 3:
                paintPanel(canvas, 1, true);
                SelectorMenu.draw(canvas);
                SweetBubblesCanvas.drawSideImages(canvas, 17, -1, -1);
                return;
            case 4:
                paintPanel(canvas, 1, false);
                currentScreen.paint(canvas);
                return;
            case 5:
                paintPanel(canvas, 1, false);
                BitmapFont.drawString(canvas, 1, Localization.strings[31], 160 - panelSlide, 107, 65, -1);
                // Letters are spaced 26 pixels apart starting at x 69, and every element is moved
                // left by panelSlide so that the whole panel slides as one.
                int x = 69;
                canvas.setColor(-9137501);
                canvas.fillRoundRect(49 - panelSlide, 129, 228, 30, 10, 10);
                canvas.setColor(-16777216);
                for (int i = 0; i < nameLength; i++) {
                    int flag = 0;
                    // The last letter uses font 1 while its multi-tap window of 1000 ms is still
                    // open, marking the letter that the next press on that key would change.
                    if (i == nameLength - 1 && elapsedKeyTime <= 1000L) {
                        flag = 1;
                    }
                    BitmapFont.drawString(canvas, flag, new StringBuffer().append("").append(nameBuffer[i]).toString(), x - panelSlide, 144, 3, -1);
                    x += 26;
                }
                // The underscore cursor shows while room remains and blinks, visible for 10 frames
                // of every 20.
                if (nameLength < 8 && SweetBubblesCanvas.frameTime % 20 < 10) {
                    BitmapFont.drawString(canvas, 0, "_", x - panelSlide, 144, 3, -1);
                }
                // The side image with index 17 appears only when confirm would accept the name.
                SweetBubblesCanvas.drawSideImages(canvas, nameLength > 0 && nameNonBlank ? 17 : -1, -1, -1);
                return;
            case 6:
                paintPanel(canvas, 1, true);
                SelectorMenu.draw(canvas);
                SweetBubblesCanvas.drawSideImages(canvas, 17, -1, 19);
                return;
            case 7:
                paintPanel(canvas, 1, true);
                SelectorMenu.draw(canvas);
                SweetBubblesCanvas.drawSideImages(canvas, 17, -1, -1);
                return;
            case 8:
                paintPanel(canvas, 11, true);
                SweetBubblesCanvas.drawSideImages(canvas, 17, -1, 18);
                SelectorMenu.draw(canvas);
                return;
            case 9:
                paintPanel(canvas, 1, true);
                for (int i = 0; i < Image2.pages[levelIndex].length; i++) {
                    BitmapFont.drawString(canvas, 1, Image2.pages[levelIndex][i], 160, levelTop + i * rowSpacing, 3, -1);
                }
                // Page arrows appear only after the full sequence, matching when updateState
                // allows paging.
                if (sequenceStep == cheatSequence.length) {
                    SelectorMenu.drawArrows(canvas, levelIndex > 0, levelIndex < Image2.pages.length - 1);
                }
                target = canvas;
                anchor = -1;
                break;
            case 10:
                paintPanel(canvas, 1, false);
                // Subtraction binds before the shift, so with a panel half-height of 80 the title
                // sits at (120 - 80) >> 1 = 20, midway between the screen top and the panel top.
                int titleY = 120 - SpriteManager.images[5].getHalfHeight() >> 1;
                BitmapFont.drawString(canvas, 1, Localization.strings[activeSlotX[levelCursor]], 160, titleY, 3, -1);
                int listY = SpriteManager.images[5].getWidth() - SpriteManager.images[20].getWidth() - (SpriteManager.images[20].getWidth() >> 3);
                BitmapFont.drawIndexed(canvas, 1, Localization.strings, activeSlots[levelCursor], 160, 120, listY, BitmapFont.getHeight(1), 17, 2, charCursor, 5 < charCursor);
                // Places the page counter as far from the bottom as the title is from the top, but
                // at least half a font-0 line plus one pixel up.
                int countY = 240 - Math.max(titleY, (BitmapFont.getHeight(0) >> 1) + 1);
                // The width of the "n / m" text sets the gap, so the arrows sit one text width
                // left and right of centre; they blink, shown on 3 frames of every 7.
                int arrowGap = BitmapFont.stringWidth(0, new StringBuffer().append(levelCursor + 1).append(" / ").append(levelCount).toString());
                BitmapFont.drawString(canvas, 0, new StringBuffer().append(levelCursor + 1).append(" / ").append(levelCount).toString(), 160, countY, 3, -1);
                if (levelCursor > 0 && SweetBubblesCanvas.frameTime % 7 > 3) {
                    BitmapFont.drawString(canvas, 0, "<", 160 - arrowGap, countY, 3, -1);
                }
                if (levelCursor < levelCount - 1 && SweetBubblesCanvas.frameTime % 7 > 3) {
                    BitmapFont.drawString(canvas, 0, ">", arrowGap + 160, countY, 3, -1);
                }
                if (SweetBubblesCanvas.pointerSupported) {
                    if (levelCursor > 0) {
                        canvas.drawImage(SpriteManager.images[21], 160 - SpriteManager.images[5].getHalfWidth(), 120, 3);
                    }
                    if (levelCursor < levelCount - 1) {
                        canvas.drawImage(SpriteManager.images[20], 160 + (SpriteManager.images[5].getWidth() >> 1), 120, 3);
                    }
                }
                canvas.setClip(0, 0, 320, 240);
                target = canvas;
                anchor = -1;
                break;
            case 12:
                paintPanel(canvas, 1, true);
                SelectorMenu.draw(canvas);
                target = canvas;
                anchor = 17;
                break;
            case 13:
                canvas.setColor(-4267280);
                canvas.fillRect(0, 0, 320, 240);
                canvas.drawImage(SpriteManager.images[5], 160, 120, 3);
                // Pushes the rows down by an eighth of the title image's height when that image is
                // loaded.
                int titleH = SpriteManager.images[6] != null ? SpriteManager.images[6].getHeight() >> 3 : 0;
                int rowH;
                // Rows are a third taller than font 0, and the block of five rows is centred
                // vertically on y 120 before the title shift.
                int rowTotal = (rowH = BitmapFont.getHeight(0) + BitmapFont.getHeight(0) / 3) * 5;
                switch (menuSlideState) {
                    case 0:
                        paintRankTable(canvas, 119, 5, zRankTable, 160, 120 - (rowTotal >> 1) + titleH, rowH);
                        if (rankMode == -1 && SweetBubblesCanvas.spritePanel.getState() == 0) {
                            canvas.drawImage(SpriteManager.images[20], 160 + (SpriteManager.images[5].getWidth() >> 1), 120, 3);
                            break;
                        }
                        break;
                    case 1:
                        // From 320 down to 0 the z table moves from x 160 to -160 while the e
                        // table moves from 480 to 160, so it slides in from the right.
                        paintRankTable(canvas, 119, 5, zRankTable, -160 + slideTimer, 120 - (rowTotal >> 1) + titleH, rowH);
                        paintRankTable(canvas, 120, 5, eRankTable, 160 + slideTimer, 120 - (rowTotal >> 1) + titleH, rowH);
                        break;
                    case 2:
                        paintRankTable(canvas, 120, 5, eRankTable, 160, 120 - (rowTotal >> 1) + titleH, rowH);
                        if (rankMode == -1 && SweetBubblesCanvas.spritePanel.getState() == 0) {
                            canvas.drawImage(SpriteManager.images[21], 160 - SpriteManager.images[5].getHalfWidth(), 120, 3);
                            break;
                        }
                        break;
                    case 3:
                        // The reverse slide: the z table returns from -160 to 160 and the e table
                        // leaves from 160 to 480.
                        paintRankTable(canvas, 119, 5, zRankTable, 160 - slideTimer, 120 - (rowTotal >> 1) + titleH, rowH);
                        paintRankTable(canvas, 120, 5, eRankTable, 480 - slideTimer, 120 - (rowTotal >> 1) + titleH, rowH);
                        break;
                }
                if (SweetBubblesCanvas.spritePanel.getState() == 0) {
                    target = canvas;
                    // Browsing mode uses no anchor image; after a game-linked entry, image 20 is
                    // passed. Nothing is drawn over an open sprite panel.
                    anchor = rankMode == -1 ? -1 : 20;
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
        SweetBubblesCanvas.drawSideImages(target, anchor, -1, 18);
    }

    public static void paintCheatBanner(unnamed.GraphicsContext canvas) {
        if (Camera.bonusMode) {
            cheatFrame++;
        }
        // cheatFrame % 90 / 4 equals 1 for frames 4 to 7 and 6 for frames 24 to 27 of each 90, so
        // the banner blinks twice, for 8 frames per cycle.
        if (Camera.bonusMode && (cheatFrame % 90 / 4 > 0 && cheatFrame % 90 / 4 < 2 || cheatFrame % 90 / 4 > 5 && cheatFrame % 90 / 4 < 7)) {
            canvas.setClip(0, 0, 320, 240);
            BitmapFont.drawString(canvas, 1, "CHEAT ON", 160, 240 - BitmapFont.getHeight(1), 17, -1);
        }
    }

    /**
     * Bubble sort in descending order of the numeric score column. Only strictly higher scores
     * swap, so rows with equal scores keep their order. A score that is not numeric makes parseInt
     * throw.
     */
    private static void sortRanks(String[][] ranks, int mode) {
        for (int i = 0; i < ranks.length - 1; i++) {
            for (int j = 0; j < ranks.length - i - 1; j++) {
                if (Integer.parseInt(ranks[j + 1][1]) > Integer.parseInt(ranks[j][1])) {
                    String[] temp = ranks[j + 1];
                    ranks[j + 1] = ranks[j];
                    ranks[j] = temp;
                }
            }
        }
    }

    /**
     * Returns the index of the first row whose score is not above the given score, or -1 when
     * every row is higher. Against 8000, 4000, 2000, 1000, 500, a score of 4000 returns 1 and 100
     * returns -1.
     */
    private static int findRankSlot(String[][] ranks, int mode, int score) {
        for (int i = 0; i < ranks.length; i++) {
            if (score >= Integer.parseInt(ranks[i][1])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws one table: the header image at centreX, then for each of the first five rows the rank
     * on the left, the name clipped to an eight-character box, and the score right-aligned at the
     * right edge, all clipped to the panel width.
     */
    private static void paintRankTable(unnamed.GraphicsContext canvas, int imageIndex, int rowCount, String[][] ranks, int centerX, int startY, int rowHeight) {
        canvas.setClip(160 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 240);
        canvas.drawImage(SpriteManager.images[imageIndex], centerX, 120 - (SpriteManager.images[5].getHeight() >> 1), 3);
        int leftX = centerX - rankOffset;
        int rightX = centerX + rankOffset;
        // long names scroll horizontally while the table is not sliding
        if (slideTimer == 0) {
            scrollOffset += 0.05F * SweetBubblesCanvas.frameDelta;
            if (leftX + (int) scrollOffset > rightX) {
                scrollOffset = -BitmapFont.stringWidth(1, "XXXXXXXX");
            }
        }
        for (int row = 0; row < 5; row++) {
            canvas.setClip(160 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 240);
            BitmapFont.drawString(canvas, 1, new StringBuffer().append(row + 1).append("- ").toString(), leftX, startY + row * rowHeight, 20, -1);
            // The name clip starts after the "1- " prefix, or at the panel's left edge if that
            // lies further right, and is one eight-X width wide; clipRect then keeps it inside the
            // panel.
            canvas.setClip(BitmapFont.stringWidth(1, "1- ") + leftX > 160 - (SpriteManager.images[5].getWidth() >> 1) ? BitmapFont.stringWidth(1, "1- ") + leftX : 160 - (SpriteManager.images[5].getWidth() >> 1), 0,
                    BitmapFont.stringWidth(1, "XXXXXXXX"), 240);
            canvas.clipRect(160 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 240);
            // Only names wider than eight X glyphs are shifted by scrollOffset; shorter names stay
            // fixed after their prefix.
            BitmapFont.drawString(canvas, 1, ranks[row][0],
                    BitmapFont.stringWidth(1, new StringBuffer().append(row + 1).append("- ").toString()) + leftX
                    - (BitmapFont.stringWidth(1, ranks[row][0]) > BitmapFont.stringWidth(1, "XXXXXXXX") ? (int) scrollOffset : 0), startY + row * rowHeight, 20, -1);
            canvas.setClip(160 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 240);
            BitmapFont.drawString(canvas, 1, new StringBuffer().append(" ").append(ranks[row][1]).toString(), rightX, startY + row * rowHeight, 24, -1);
        }
        // Restores the full-screen clip so that later drawing is not cut to the panel.
        canvas.setClip(0, 0, 320, 240);
    }
}
