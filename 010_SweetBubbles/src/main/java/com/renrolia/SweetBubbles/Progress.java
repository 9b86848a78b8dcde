/*
 * Runs the front-end screens outside play, chosen by GameController.state: a timed splash, a
 * language list, name entry, the main menu, options, an exit prompt, a paged text viewer, a help
 * reader, a play submenu and two high score tables. enterState builds each screen once by queuing
 * sprites in SpriteBank and configuring Menu, update handles input each tick, and draw renders the
 * same state. All three share static fields, so enterState must run before update and draw for a
 * new state. Settings, names and rankings are written through DataStore.sync under "SYSDATA",
 * "RNKDATA" and "PLYDATA".
 */
package com.renrolia.SweetBubbles;

import unnamed.Application;
import unnamed.Canvas;
import unnamed.Sound;

public final class Progress {
    public static boolean[] unlockFlags = {false, false};
    public static boolean[] doneFlags = {false, false};
    /**
     * Score inserted into highScoresE when the score screen is entered with rankIndex 2.
     */
    public static int currentScore;
    /**
     * Score inserted into highScoresZ when the score screen is entered with rankIndex 0.
     */
    public static int lastScore;
    /**
     * -1 means the score screen only browses; 0 or 2 picks which table receives a new entry on
     * entry to state 13. The main menu setup resets it to -1.
     */
    public static int rankIndex = -1;
    /**
     * Empty until a name is submitted; the splash and language screens go to name entry when it is
     * empty and to the main menu otherwise.
     */
    public static String inputName = "";
    /**
     * Third column of a new score row; name submission fills it with a random non-negative number
     * in decimal.
     */
    public static String scoreText = "";
    /**
     * Five rows of {name, score, text}; scores are decimal strings parsed with Integer.parseInt
     * and kept in descending order by sortScores.
     */
    public static String[][] highScoresZ = {{"ABC_Z", "8000", "pass"}, {"DEF_Z", "4000", "pass"}, {"GHI_Z", "2000", "pass"}, {"JKM_Z", "1000", "pass"}, {"NMS_Z", "500", "pass"}};
    public static String[][] highScoresE = {{"ABC_E", "8000", "pass"}, {"DEF_E", "4000", "pass"}, {"GHI_E", "2000", "pass"}, {"JKM_E", "1000", "pass"}, {"NMS_E", "500", "pass"}};
    /**
     * Holds font 1's colour from entry to the score screen so the main menu can put it back when
     * GameController.level is 13.
     */
    private static int bonusCode;
    private static boolean needsRedraw;
    /**
     * Pixel offset of the slide between the two score tables; set to 176 and eased back to 0 by
     * update.
     */
    private static int slideOffset = 0;
    /**
     * Half the width of a score row, used as the distance from the table centre to the rank prefix
     * and to the right-aligned score.
     */
    private static int scrollRange;
    private static float scrollPos = 0.0f;
    /**
     * 0 shows highScoresZ, 2 shows highScoresE; 1 and 3 are the slides between them and settle to
     * 2 and 0 once slideOffset reaches 0.
     */
    private static int menuState;
    private static long stateStartTime;
    /**
     * Indexed by GameController.state; the value is passed straight to Menu.setup or
     * Menu.setupWithIds.
     */
    private static byte[] stateCodeMap = {-1, -1, -1, 9, -1, -1, -1, -1, 6, -1, 23, -1, -1, 17, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Row option lists for the exit prompt (state 8); each inner array holds one entry.
     */
    private static final byte[][] keyGroupsA = {new byte[]{8}, new byte[]{7}};
    private static byte[] idleKeys = {-1, -1};
    /**
     * Main menu rows; keyCodesB holds the state each row leads to, read by update as nextState
     * when a row is confirmed.
     */
    private static byte[][] keyGroupsB = {new byte[]{1}, new byte[]{2}, new byte[]{4}, new byte[]{3}, new byte[]{25}};
    private static byte[] keyCodesB = {12, 7, 9, 10, 13};
    /**
     * Options screen rows: the sound row takes the second array, and the language row is built
     * from the language count instead.
     */
    private static byte[][] keyGroupsC = {new byte[]{11, 12, 13, 14}, new byte[]{8, 7}, new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
    /**
     * Only the second array is read, as the option masks of the sound row.
     */
    private static byte[][] keyGroupsD = {new byte[]{38, 38, 38, 38}, new byte[]{39, 39}, new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
    private static byte[][] keyGroupsE = {new byte[]{33}, new byte[]{34}, new byte[]{35}};
    /**
     * Target states for the three play submenu rows; 50 is handled without saving, the others sync
     * "PLYDATA" first.
     */
    private static byte[] keyCodesE = {50, 101, 101};
    /**
     * Per-row option lists handed to Menu by initLayout; rebuilt for each screen.
     */
    private static byte[][] activeFrames;
    private static byte[][] activeFrameMasks;
    private static int[] frameIds;
    /**
     * Target state per visible main menu or submenu row, indexed by Menu.getSelectedIndex().
     */
    private static byte[] frameCodes;
    /**
     * State to enter once the closing Menu animation finishes or the name panel has slid out.
     */
    private static int nextState;
    /**
     * Remembered main menu row, restored as the initial selection on every return to the main
     * menu.
     */
    static int selectedIndex;
    /**
     * One and a half font heights; with a font height of 12 this is 12 + 6 = 18 pixels between
     * rows.
     */
    private static int rowSpacing = (TextRenderer.getFontHeight(0) + (TextRenderer.getFontHeight(0) >> 1));
    /**
     * Page of LevelData.levels shown in state 9.
     */
    private static int levelIndex;
    private static short layoutY;
    private static final int lineHeight = TextRenderer.getFontHeight(0);
    /**
     * Y of the first line of the state 9 page, computed so the page is centred around y 110.
     */
    private static int levelTop;
    /**
     * Indices into Resources.texts for each help page title, parallel to wordCodeGroups.
     */
    private static final short[] wordCodes = {64, 64, 65, 66};
    /**
     * Paragraph text indices for each help page; update assumes page i uses text 67 + i, which
     * these values match.
     */
    private static final short[][] wordCodeGroups = {new short[]{67}, new short[]{68}, new short[]{69}, new short[]{70}};
    private static final short[] shortWordCodes = {64, 65, 66};
    private static final short[][] shortWordCodeGroups = {new short[]{71}, new short[]{72}, new short[]{73}};
    /**
     * Current help page, 0 to wordCount - 1.
     */
    private static int wordIndex;
    /**
     * Number of paragraph characters revealed; grows by 2 each tick so text types itself in.
     */
    private static int letterOffset;
    private static int wordCount = 0;
    private static short[][] activeWordGroups;
    private static short[] activeWordCodes;
    // Multi-tap letter groups, one per keypad key
    private static final String[] letterGroups = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
    /**
     * Eight letter slots of the name being typed; only the first typedLength are in use.
     */
    private static char[] typedLetters = {' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
    /**
     * Horizontal offset of the name panel, subtracted from its x; 176 places it a full screen
     * width to the left.
     */
    private static int slideInX;
    private static int typedLength;
    /**
     * Time of the last typed letter, used to decide whether a repeated keypad press cycles or
     * appends.
     */
    private static long lastKeyTime;
    private static long elapsedSinceKey;
    /**
     * Letter group of the last keypad press, or -1 so the next press always starts a new letter.
     */
    private static int lastGroup = -1;
    /**
     * Position inside the current letter group, e.g. 2 selects 'C' in "ABC".
     */
    private static int letterCycle = 0;
    /**
     * Set once the name is accepted; from then on the panel slides out instead of in.
     */
    private static boolean submitted;
    /**
     * True when any used slot holds a non-space; the name can only be submitted while it is true.
     */
    private static boolean hasTyped;
    /**
     * Counts background redraws made with flag bit 1.
     */
    private static int frameCounter;
    /**
     * Consecutive presses of the first hidden input in state 9; 16 toggles
     * BaseScreen.cheatEnabled.
     */
    private static int cheatCounterA;
    /**
     * Presses of the second hidden input in state 9; 16 clears the stored name.
     */
    private static int cheatCounterB;
    /**
     * Steps of cheatSequenceKeys matched so far; when it equals the sequence length, paging in
     * state 9 is unlocked. It is not reset on entering state 9, so the unlock lasts for the
     * session.
     */
    private static int cheatProgress;
    /**
     * Frame count for the blinking notice, restarted at 0 when the cheat is switched on.
     */
    private static int cheatBlink;
    // Key and touch sequence that unlocks level browsing
    private static final byte[] cheatSequenceKeys = {0, 0, 1, 1, 3, 2, 3, 2};
    /**
     * Top-left corner of a 22 by 22 touch square for each step, matched index by index with
     * cheatSequenceKeys.
     */
    private static final short[][] cheatSequenceRects = {{77, 0}, {77, 0}, {77, 198}, {77, 198}, {0, 99}, {154, 99}, {0, 99}, {154, 99}};

    /**
     * Builds the screen for the current GameController.state: every state except the splash first
     * empties SpriteBank and queues the shared panel sprites, then each case queues its own
     * sprites, calls loadRequired and sets up Menu through initLayout or its own fields.
     */
    public static void enterState() {
        // The splash skips the shared sprites, since its own case empties the bank and loads only
        // sprite 0.
        if (GameController.state != 1) {
            SpriteBank.unloadAll();
            SpriteBank.require(4);
            SpriteBank.require(5);
            SpriteBank.require(18);
            SpriteBank.require(17);
            SpriteBank.require(19);
            SpriteBank.require(20);
            SpriteBank.require(21);
            SpriteBank.require(6);
        }
        switch (GameController.state) {
            case 1:
                SpriteBank.unloadAll();
                SpriteBank.require(0);
                SpriteBank.loadRequired(false);
                // stateStartTime is what update compares against; the 3500 ms splash wait starts
                // here.
                GameController.timer = 0;
                stateStartTime = System.currentTimeMillis();
                return;
            case 2:
                SpriteBank.require(3);
                SpriteBank.loadRequired(false);
                // One row whose options are the language indices 0..n-1, with every mask -1, so
                // Menu's value at row 0 is the chosen language.
                byte[][] rowIndices = new byte[1][Resources.languageLabels.length];
                for (int index = 0; index < rowIndices[0].length; index++) {
                    rowIndices[0][index] = (byte) index;
                }
                byte[] rowMasks = new byte[Resources.languageLabels.length];
                for (int index = 0; index < rowMasks.length; index++) {
                    rowMasks[index] = -1;
                }
                initLayout(rowIndices, rowMasks);
                return;
            case 5:
                // Name entry empties the bank again and loads a smaller set than the shared list
                // queued above.
                SpriteBank.unloadAll();
                SpriteBank.require(5);
                SpriteBank.require(17);
                SpriteBank.require(18);
                SpriteBank.require(20);
                SpriteBank.loadRequired(false);
                // A stored name is copied back into the slots so it can be edited rather than
                // retyped.
                if (!inputName.equals("")) {
                    for (int index = 0; index < inputName.length(); index++) {
                        typedLetters[index] = inputName.charAt(index);
                    }
                    int index = inputName.length();
                    typedLength = inputName.length();
                }
                // Drops any character left over from before, so text input mode does not take it
                // as the first letter.
                GameController.keyChar = (char) 0;
                // Panel starts 176 pixels to the left and eases in from update.
                slideInX = 176;
                submitted = false;
                hasTyped = false;
                return;
            case 6:
                SpriteBank.require(7);
                SpriteBank.require(8);
                SpriteBank.require(9);
                SpriteBank.require(10);
                SpriteBank.require(11);
                SpriteBank.loadRequired(GameController.level >= 50);
                // Restores the font colour saved by the score screen in bonusCode.
                if (GameController.level == 13) {
                    TextRenderer.setFontColor(1, bonusCode);
                }
                initLayout(keyGroupsB, keyCodesB);
                return;
            case 7:
                SpriteBank.require(16);
                SpriteBank.require(15);
                SpriteBank.require(72);
                SpriteBank.require(25);
                SpriteBank.loadRequired(false);
                initLayout(keyGroupsC, null);
                return;
            case 8:
                SpriteBank.require(3);
                SpriteBank.loadRequired(false);
                initLayout(keyGroupsA, idleKeys);
                return;
            case 9:
                levelIndex = 0;
                // Centres the page on y 110: with 5 lines of height 12, levelTop = 110 - 24 + 6 =
                // 92 and lines sit at 92, 104 and so on.
                levelTop = 110 - ((LevelData.levels[levelIndex].length - 1) * lineHeight >> 1) + lineHeight / 2;
                // Both hidden-input counters restart on each visit; cheatProgress does not.
                cheatCounterA = 0;
                cheatCounterB = 0;
                return;
            case 10:
                // The full page lists are used, giving four pages.
                activeWordGroups = wordCodeGroups;
                activeWordCodes = wordCodes;
                wordIndex = 0;
                wordCount = activeWordGroups.length;
                GameController.keyCodes = GameController.currentTime;
                return;
            case 12:
                SpriteBank.require(12);
                SpriteBank.require(13);
                SpriteBank.require(14);
                SpriteBank.loadRequired(false);
                initLayout(keyGroupsE, keyCodesE);
                return;
            case 13:
                SpriteBank.require(5);
                SpriteBank.require(18);
                SpriteBank.require(23);
                SpriteBank.require(119);
                SpriteBank.require(120);
                SpriteBank.require(109);
                SpriteBank.loadRequired(false);
                // Font 1's colour is saved before it may be switched to colour 1, and the main
                // menu restores it when level is 13.
                bonusCode = TextRenderer.getFontColor(1);
                if (TextRenderer.saves[1][0] != null) {
                    TextRenderer.setFontColor(1, 1);
                }
                // Ranking data is synced with mode 1 before a score is inserted and with mode 0
                // after sorting.
                DataStore.sync("RNKDATA", 1);
                if (rankIndex == 0) {
                    // findRank only decides whether the score qualifies; the new row overwrites
                    // the last (lowest) row and sortScores moves it up. With lastScore 3000
                    // against 8000, 4000, 2000, 1000, 500 the 500 row is replaced and the sort
                    // lifts 3000 to index 2.
                    int rank = findRank(highScoresZ, 1, lastScore) < 0 ? -1 : highScoresZ.length - 1;
                    highScoresZ[rank][0] = inputName;
                    highScoresZ[rank][1] = Integer.toString(lastScore);
                    highScoresZ[rank][2] = scoreText;
                    sortScores(highScoresZ, 1);
                } else if (rankIndex == 2) {
                    int rank2 = findRank(highScoresE, 1, currentScore) < 0 ? -1 : highScoresE.length - 1;
                    highScoresE[rank2][0] = inputName;
                    highScoresE[rank2][1] = Integer.toString(currentScore);
                    highScoresE[rank2][2] = scoreText;
                    sortScores(highScoresE, 1);
                }
                DataStore.sync("RNKDATA", 0);
                // Picks the first table shown: level 992 or a Z entry opens on highScoresZ, level
                // 993 or an E entry on highScoresE, and plain browsing opens on Z.
                if (GameController.level == 992 || rankIndex == 0) {
                    menuState = 0;
                } else if (GameController.level == 993 || rankIndex == 2) {
                    menuState = 2;
                } else if (rankIndex == -1) {
                    menuState = 0;
                }
                // Half the width of a template row, clamped so the row fits the panel minus one
                // and a half arrow widths; with a 150-pixel panel and a 20-pixel arrow the limit
                // is 150 - 20 - 10 = 120.
                scrollRange = TextRenderer.getStringWidth(1, "1- XXXXXXXX XXXXX") >> 1;
                int maxRange = SpriteBank.sprites[5].getFrameWidth() - SpriteBank.sprites[20].getFrameWidth() - (SpriteBank.sprites[20].getFrameWidth() >> 1);
                if (scrollRange > maxRange) {
                    scrollRange = maxRange;
                }
                needsRedraw = false;
                // Touches from the previous screen are dropped so they cannot flip tables on the
                // first tick.
                GameController.clearTouches();
                return;
            default:
                // Other states only load the shared sprites queued above.
                SpriteBank.loadRequired(false);
                return;
        }
    }

    /**
     * Turns row option lists and target codes into a Menu for the current state, anchored at x 88;
     * depending on the state it copies the arrays as given or builds filtered copies with matching
     * frameIds and frameCodes.
     */
    private static void initLayout(byte[][] frames, byte[] codes) {
        int length = frames.length;
        // Top of the list rows sits one font-1 height below the screen centre.
        layoutY = (short) (110 + TextRenderer.getFontHeight(1));
        switch (GameController.state) {
            case 2:
            case 11:
                activeFrames = frames;
                int length2 = frames.length;
                Menu.setup(Resources.languageLabels, activeFrames, stateCodeMap[GameController.state], (short) 88, layoutY, 0, length2, 3, 0, 0, rowSpacing);
                Menu.animated = false;
                // The language list in state 11 starts on the language in use.
                if (GameController.state == 11) {
                    Menu.selectedItem = Resources.language;
                    return;
                }
                return;
            case 6:
                // Any score screen reached from the main menu is browse-only.
                rankIndex = -1;
                int length3 = frames.length;
                // The second row leads to the options screen, which only has rows for sound (with
                // a tutorial) or language (with several language files), so the row is dropped
                // when neither exists. Without both, the menu has 4 rows with ids 7, 9, 10, 11 and
                // codes 12, 9, 10, 13.
                if (!GameController.hasTutorial && Resources.languageFiles.length <= 1) {
                    length3--;
                }
                activeFrames = new byte[length3][];
                frameCodes = new byte[length3];
                frameIds = new int[length3];
                int index = 0;
                activeFrames[0] = frames[0];
                frameCodes[0] = codes[0];
                // frameIds are passed to setupWithIds together with Resources.texts; the three
                // arrays stay index-aligned.
                frameIds[0] = 7;
                int index2 = index + 1;
                if (GameController.hasTutorial || Resources.languageFiles.length > 1) {
                    activeFrames[index2] = frames[1];
                    frameCodes[index2] = codes[1];
                    frameIds[index2] = 8;
                    index2++;
                }
                activeFrames[index2] = frames[2];
                frameCodes[index2] = codes[2];
                frameIds[index2] = 9;
                int nextSlot = index2 + 1;
                activeFrames[nextSlot] = frames[3];
                frameCodes[nextSlot] = codes[3];
                frameIds[nextSlot] = 10;
                int lastSlot = nextSlot + 1;
                activeFrames[lastSlot] = frames[4];
                frameCodes[lastSlot] = codes[4];
                frameIds[lastSlot] = 11;
                // Starts on selectedIndex so returning from a sub-screen keeps the previous row
                // highlighted.
                Menu.setupWithIds(frameIds, Resources.texts, activeFrames, null, null, stateCodeMap[GameController.state], (short) 88, (short) 110, selectedIndex, 3, 0);
                Menu.animated = true;
                return;
            case 7:
                // One row for sound when a tutorial exists and one for language when there are
                // several language files.
                int history = 0;
                if (GameController.hasTutorial) {
                    history = 0 + 1;
                }
                if (Resources.languageFiles.length > 1) {
                    history++;
                }
                activeFrames = new byte[history][];
                activeFrameMasks = new byte[history][];
                frameIds = new int[history];
                int slot = 0;
                if (GameController.hasTutorial) {
                    activeFrames[0] = frames[1];
                    // The sound row takes options {8, 7} with masks {39, 39}.
                    activeFrameMasks[0] = keyGroupsD[1];
                    frameIds[0] = 72;
                    slot = 0 + 1;
                }
                if (Resources.languageFiles.length > 1) {
                    // The language row lists every language index, using the same indices as
                    // masks.
                    activeFrames[slot] = new byte[Resources.languageNames.length];
                    activeFrameMasks[slot] = new byte[Resources.languageNames.length];
                    for (int index3 = 0; index3 < Resources.languageNames.length; index3++) {
                        activeFrames[slot][index3] = (byte) index3;
                        activeFrameMasks[slot][index3] = (byte) index3;
                    }
                    frameIds[slot] = 15;
                }
                Menu.setupWithIds(frameIds, Resources.texts, activeFrames, Resources.texts, activeFrameMasks, stateCodeMap[GameController.state], (short) 88, (short) 110, 0, 3, 0);
                Menu.animated = true;
                // Row values are seeded from current settings: sound as 1 or 0, then the language
                // index in the next slot.
                int valueSlot = 0;
                if (GameController.hasTutorial) {
                    Menu.setValueAt(0, GameController.soundOn ? 1 : 0);
                    valueSlot = 0 + 1;
                }
                if (Resources.languageFiles.length > 1) {
                    Menu.setValueAt(valueSlot, Resources.language);
                    return;
                }
                return;
            case 12:
                activeFrames = new byte[frames.length][];
                frameCodes = new byte[codes.length];
                // Three fixed rows with ids 12, 13 and 14 and the codes from keyCodesE.
                frameIds = new int[length];
                activeFrames[0] = frames[0];
                frameCodes[0] = codes[0];
                frameIds[0] = 12;
                activeFrames[1] = frames[1];
                frameCodes[1] = codes[1];
                frameIds[1] = 13;
                activeFrames[2] = frames[2];
                frameCodes[2] = codes[2];
                frameIds[2] = 14;
                Menu.setupWithIds(frameIds, Resources.texts, activeFrames, null, null, stateCodeMap[GameController.state], (short) 88, (short) 110, 0, 3, 0);
                Menu.animated = true;
                return;
            default:
                activeFrames = frames;
                // A null codes array keeps the previous frameCodes instead of clearing them.
                if (codes != null) {
                    frameCodes = codes;
                }
                Menu.setup(Resources.texts, activeFrames, stateCodeMap[GameController.state], (short) 88, layoutY, 0, length, 3, 0, 0, rowSpacing);
                Menu.animated = true;
                return;
        }
    }

    /**
     * Advances the current state by one tick: reads input, moves animations and requests state
     * changes through GameController.setState, mostly after Menu has finished closing.
     */
    public static void update() {
        switch (GameController.state) {
            case 1:
                long elapsed = GameController.currentTime - stateStartTime;
                // After 3500 ms the saved system data is synced and a language chosen; a saved
                // language skips the language list.
                if (elapsed >= 3500) {
                    DataStore.sync("SYSDATA", 1);
                    Resources.detectLanguage();
                    System.out.println("TxtManager.ms_iLanguage: " + Resources.language);
                    if (Resources.hasSavedLanguage()) {
                        Resources.loadTexts(Resources.languageFiles[Resources.language], 0, Resources.texts);
                        GameController.setState(!inputName.equals("") ? 6 : 5);
                        return;
                    }
                    // Without a saved language the list starts on index 0.
                    Resources.language = 0;
                    GameController.setState(2);
                    return;
                }
                return;
            case 2:
                Menu.update();
                if (Menu.isConfirmed()) {
                    // Row 0 of the language list holds the chosen index; texts are reloaded and
                    // saved before moving on.
                    Resources.language = Menu.getValueAt(0);
                    Resources.loadTexts(Resources.languageFiles[Resources.language], 0, Resources.texts);
                    DataStore.sync("SYSDATA", 0);
                    GameController.setState(!inputName.equals("") ? 6 : 5);
                    return;
                }
                return;
            case 5:
                // Measured every tick so the keypad branch below knows how long ago the last
                // letter was typed.
                elapsedSinceKey = System.currentTimeMillis() - lastKeyTime;
                // On submit, leading spaces are removed first: " AB" with typedLength 3 finds one
                // leading space, shifts to "AB" and leaves typedLength 2.
                if (GameController.isKeyPressed((byte) 5, true) || GameController.isKeyPressed((byte) 4, true) || GameController.isSoftKeyPressed(0)) {
                    int leading = 0;
                    int index = 0;
                    while (true) {
                        if (index < typedLength) {
                            if (typedLetters[index] != ' ') {
                                for (int i = 0; i < typedLength - leading; i++) {
                                    typedLetters[i] = typedLetters[i + leading];
                                }
                                break;
                            } else {
                                leading++;
                                index++;
                            }
                        } else {
                            break;
                        }
                    }
                    typedLength -= leading;
                    // Submission needs at least one used slot holding a letter; otherwise the
                    // press is ignored.
                    if (typedLength > 0 && hasTyped) {
                        for (int index2 = 0; index2 < typedLetters.length; index2++) {
                            if (index2 > typedLength) {
                                typedLetters[index2] = ' ';
                            }
                        }
                        // The name is built from all eight slots, spaces included.
                        inputName = "";
                        for (int index3 = 0; index3 < typedLetters.length; index3++) {
                            String letter = new StringBuffer().append("").append(typedLetters[index3]).toString();
                            inputName = new StringBuffer().append(inputName).append(letter).toString();
                        }
                        scoreText = new StringBuffer().append("").append(Math.abs(GameController.randomInt(Integer.MAX_VALUE))).toString();
                        DataStore.sync("SYSDATA", 0);
                        // The state does not change yet; the panel slides out first and the switch
                        // happens once slideInX passes 220.
                        submitted = true;
                        nextState = 6;
                        GameController.keyChar = (char) 0;
                    }
                } else if (GameController.isKeyPressed((byte) 2, true) || GameController.isKeyPressed((byte) 9, true) || (!GameController.textInput && GameController.isKeyPressed((byte) 8, true))) {
                    if (typedLength > 0) {
                        typedLetters[typedLength - 1] = ' ';
                        if (typedLength > 0) {
                            typedLength--;
                        }
                    }
                    GameController.keyChar = (char) 0;
                    // Forgetting the group makes the next keypad press start a new letter instead
                    // of cycling the deleted one.
                    lastGroup = -1;
                    hasTyped = false;
                    int index4 = 0;
                    while (true) {
                        if (index4 < typedLength) {
                            if (typedLetters[index4] != ' ') {
                                hasTyped = true;
                                break;
                            } else {
                                index4++;
                            }
                        } else {
                            break;
                        }
                    }
                }
                // Eases in by a quarter of the remaining distance plus one, capped at 44: 176
                // steps to 132, 98, 73, 54, 40 and on to 0.
                if (slideInX > 0 && !submitted) {
                    slideInX -= Math.min(44, (slideInX / 4) + 1);
                }
                if (submitted) {
                    // Slides out at 22 pixels a tick; from 0 it takes 11 ticks to pass 220.
                    slideInX += 22;
                    if (slideInX > 220) {
                        GameController.setState(nextState);
                    }
                }
                // With text input each typed character is upper-cased and appended; at eight
                // letters typedLength stays 8 and the last slot is overwritten.
                if (GameController.textInput) {
                    if (GameController.keyChar != 0) {
                        if (typedLength < 8) {
                            typedLength++;
                        }
                        char upper = new StringBuffer().append("").append(GameController.keyChar).toString().toUpperCase().charAt(0);
                        typedLetters[typedLength - 1] = upper;
                        hasTyped = false;
                        int index5 = 0;
                        while (true) {
                            if (index5 < typedLength) {
                                if (typedLetters[index5] == ' ') {
                                    index5++;
                                } else {
                                    hasTyped = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        GameController.keyChar = (char) 0;
                        lastKeyTime = System.currentTimeMillis();
                        return;
                    }
                    return;
                } else {
                    // Keypad keys 12 to 19 select letterGroups 0 to 7.
                    int group = -1;
                    if (GameController.isKeyPressed((byte) 12, true)) {
                        group = 0;
                    } else if (GameController.isKeyPressed((byte) 13, true)) {
                        group = 1;
                    } else if (GameController.isKeyPressed((byte) 14, true)) {
                        group = 2;
                    } else if (GameController.isKeyPressed((byte) 15, true)) {
                        group = 3;
                    } else if (GameController.isKeyPressed((byte) 16, true)) {
                        group = 4;
                    } else if (GameController.isKeyPressed((byte) 17, true)) {
                        group = 5;
                    } else if (GameController.isKeyPressed((byte) 18, true)) {
                        group = 6;
                    } else if (GameController.isKeyPressed((byte) 19, true)) {
                        group = 7;
                    }
                    if (group != -1) {
                        // Pressing the same key within 1000 ms cycles the current letter in place,
                        // so three quick presses of group 0 give A, B, C and a fourth wraps to A;
                        // a slower press or another key appends a new letter starting at the
                        // group's first one.
                        if (group == lastGroup) {
                            if (elapsedSinceKey <= 1000) {
                                letterCycle++;
                            } else {
                                letterCycle = 0;
                                if (typedLength < 8) {
                                    typedLength++;
                                }
                            }
                            if (letterCycle >= letterGroups[group].length()) {
                                letterCycle = 0;
                            }
                        } else {
                            letterCycle = 0;
                            lastGroup = group;
                            if (typedLength < 8) {
                                typedLength++;
                            }
                        }
                        String letters = letterGroups[group];
                        // At eight letters typedLength stays 8, so a new letter replaces the last
                        // slot.
                        typedLetters[typedLength - 1] = letters.charAt(letterCycle);
                        for (int index6 = 0; index6 < group; index6++) {
                            String letters2 = letterGroups[index6];
                            letters2.length();
                        }
                        // hasTyped is recomputed after every change, since the confirm soft key
                        // and submission depend on it.
                        hasTyped = false;
                        int index7 = 0;
                        while (true) {
                            if (index7 < typedLength) {
                                if (typedLetters[index7] == ' ') {
                                    index7++;
                                } else {
                                    hasTyped = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        lastKeyTime = System.currentTimeMillis();
                        return;
                    }
                    return;
                }
            case 6:
                Menu.update();
                // Confirm and cancel only start Menu's closing animation; the state switch waits
                // until Menu reports closed, and the row is remembered at that point.
                if (!Menu.isClosing()) {
                    if (Menu.isConfirmed()) {
                        // The chosen row's code from frameCodes becomes the next state.
                        nextState = frameCodes[(byte) Menu.getSelectedIndex()];
                        Menu.close();
                    }
                    if (Menu.isCancelled()) {
                        // Cancelling the main menu leads to the exit prompt.
                        nextState = 8;
                        Menu.close();
                        return;
                    }
                    return;
                } else if (Menu.isClosed()) {
                    selectedIndex = (byte) Menu.getSelectedIndex();
                    GameController.setState(nextState);
                    return;
                } else {
                    return;
                }
            case 7:
                Menu.update();
                if (!Menu.isClosing()) {
                    // While the last row is the language row, Menu shows language titles and
                    // names; otherwise it shows the loaded texts.
                    if (Menu.selectedItem != Menu.itemCount - 1 || Resources.languageFiles.length <= 1) {
                        Menu.labels = Resources.texts;
                        Menu.titles = Resources.texts;
                    } else {
                        Menu.titles = Resources.languageTitles;
                        Menu.labels = Resources.languageLabels;
                    }
                    if (Menu.isConfirmed()) {
                        // Confirm saves settings and closes; changed values are applied below as
                        // soon as they change.
                        DataStore.sync("SYSDATA", 0);
                        Menu.close();
                        return;
                    } else if (Menu.isValueChanged()) {
                        int subIndex = 0;
                        if (GameController.hasTutorial) {
                            if (Menu.getSelectedIndex() == 0) {
                                // The first row toggles sound when a tutorial exists; turning it
                                // on plays a short feedback of 150.
                                GameController.soundOn = Menu.getCurrentValue() != 0;
                                if (GameController.soundOn) {
                                    GameController.playFeedback(150);
                                }
                            }
                            subIndex = 0 + 1;
                        }
                        if (Resources.languageFiles.length > 1) {
                            if (Menu.getSelectedIndex() == subIndex) {
                                // A new language is loaded at once, so the menu redraws in that
                                // language on the next frame.
                                Resources.language = Menu.optionValues[subIndex];
                                Resources.loadTexts(Resources.languageFiles[Resources.language], 0, Resources.texts);
                                return;
                            }
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                } else if (Menu.isClosed()) {
                    // Settings are saved again on close before returning to the main menu.
                    DataStore.sync("SYSDATA", 0);
                    GameController.setState(6);
                    return;
                } else {
                    return;
                }
            case 8:
                Menu.update();
                if (!Menu.isClosing()) {
                    if (Menu.isCancelled()) {
                        nextState = 6;
                        Menu.close();
                        return;
                    } else if (Menu.isConfirmed()) {
                        // First item returns to the main menu; second item quits the application
                        // immediately without waiting for the close animation.
                        if (Menu.selectedItem == 0) {
                            nextState = 6;
                            Menu.close();
                            return;
                        } else if (Menu.selectedItem == 1) {
                            Application.quit();
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (Menu.isClosed()) {
                    GameController.setState(nextState);
                    return;
                } else {
                    return;
                }
            case 9:
                // The back key leaves for the main menu, though the rest of this tick still runs.
                if (GameController.isKeyPressed((byte) 6, true) || GameController.isSoftKeyPressed(1)) {
                    GameController.setState(6);
                }
                // Paging through LevelData.levels only works once the full hidden sequence has
                // been entered.
                if (cheatProgress == cheatSequenceKeys.length) {
                    if (GameController.isKeyPressed((byte) 3, true) || GameController.isKeyPressed((byte) 16, true) || GameController.isTouchInRect(147, 83, 176, 137, true, false)) {
                        if (levelIndex < LevelData.levels.length - 1) {
                            levelIndex++;
                        }
                    }
                    if (GameController.isKeyPressed((byte) 2, true) || GameController.isKeyPressed((byte) 14, true) || GameController.isTouchInRect(0, 83, 29, 137, true, false)) {
                        if (levelIndex > 0) {
                            levelIndex--;
                        }
                    }
                }
                // Hidden inputs are checked on every tick of this screen.
                handleCheatCodes();
                return;
            case 10:
                if (GameController.isKeyPressed((byte) 6, true) || GameController.isSoftKeyPressed(1)) {
                    GameController.setState(6);
                }
                // Forward input first completes the current page's reveal; only a second press
                // moves on, resetting letterOffset so the next page types in.
                if (GameController.isKeyPressed((byte) 4, true) || GameController.isKeyPressed((byte) 3, true) || GameController.isKeyPressed((byte) 15, true) || GameController.isKeyPressed((byte) 16, true) || GameController.isTouchInRect(88 + (SpriteBank.sprites[5].getWidth() >> 1) + (-SpriteBank.sprites[20].getWidth()), 110 + (-(SpriteBank.sprites[20].getWidth() >> 1)), 176, 110 + (SpriteBank.sprites[20].getWidth() >> 1), true, false)) {
                    if (letterOffset < Resources.texts[67 + wordIndex].length()) {
                        letterOffset = Resources.texts[67 + wordIndex].length();
                    } else if (wordIndex + 1 < wordCount) {
                        wordIndex++;
                        letterOffset = 0;
                    }
                }
                // Back input works the same way: complete the reveal first, then step to the
                // previous page.
                if (GameController.isKeyPressed((byte) 2, true) || GameController.isKeyPressed((byte) 14, true) || GameController.isTouchInRect(0, 110 + (-(SpriteBank.sprites[20].getWidth() >> 1)), 88 + (-(SpriteBank.sprites[5].getWidth() >> 1)) + SpriteBank.sprites[20].getWidth(), 110 + (SpriteBank.sprites[20].getWidth() >> 1), true, false)) {
                    if (letterOffset < Resources.texts[67 + wordIndex].length()) {
                        letterOffset = Resources.texts[67 + wordIndex].length();
                    } else if (wordIndex > 0) {
                        wordIndex--;
                        letterOffset = 0;
                    }
                }
                // Two characters a tick: a 40-character paragraph is fully shown after 20 ticks.
                letterOffset += 2;
                return;
            case 12:
                Menu.update();
                if (!Menu.isClosing()) {
                    if (Menu.isCancelled()) {
                        nextState = 6;
                        Menu.close();
                        return;
                    } else if (Menu.isConfirmed() && frameCodes[Menu.getSelectedIndex()] != -1) {
                        // Code 50 goes straight to its state; other rows sync "PLYDATA" with mode
                        // 1 and store the row in BaseScreen.menuChoice before moving on.
                        if (frameCodes[Menu.getSelectedIndex()] == 50) {
                            nextState = 50;
                            Menu.close();
                            return;
                        }
                        DataStore.sync("PLYDATA", 1);
                        BaseScreen.menuChoice = Menu.getSelectedIndex();
                        nextState = frameCodes[Menu.getSelectedIndex()];
                        Menu.close();
                        return;
                    } else {
                        return;
                    }
                } else if (Menu.isClosed()) {
                    GameController.setState(nextState);
                    return;
                } else {
                    return;
                }
            case 13:
                // Eases the table slide by a quarter plus one: 176 steps to 131, 98, 73 and on to
                // 0, after which the transitional states settle on the table they slid to.
                if (slideOffset > 0) {
                    slideOffset -= (slideOffset >> 2) + 1;
                    if (slideOffset < 0) {
                        slideOffset = 0;
                    }
                } else {
                    if (menuState == 1) {
                        menuState = 2;
                    }
                    if (menuState == 3) {
                        menuState = 0;
                    }
                }
                // Keys and touches are only acted on while the touch state is 0 and no keys are
                // pending.
                if (GameController.touch.getState() == 0) {
                    if (GameController.keys.getPendingCount() == 0 && GameController.touch.getState() == 0) {
                        if (GameController.isKeyPressed((byte) 6, true) || GameController.isSoftKeyPressed(1)) {
                            GameController.setState(6);
                        } else if (GameController.isKeyPressed((byte) 5, true) || GameController.isKeyPressed((byte) 4, true) || GameController.isKeyPressed((byte) 15, true) || GameController.isSoftKeyPressed(0)) {
                            // With a new score shown, confirm sets BaseScreen.menuChoice to 1 for
                            // the Z table or 2 for the E table and moves to state 101.
                            if (rankIndex != -1) {
                                if (menuState == 0) {
                                    BaseScreen.menuChoice = 1;
                                    GameController.setState(101);
                                } else if (menuState == 2) {
                                    BaseScreen.menuChoice = 2;
                                    GameController.setState(101);
                                }
                            }
                        }
                        // While browsing, right input slides from the Z table to E (menuState 1)
                        // and left input slides back (menuState 3); each slide restarts
                        // slideOffset at 176.
                        if (rankIndex == -1) {
                            switch (menuState) {
                                case 0:
                                    if (GameController.isTouchInRect(88 + (SpriteBank.sprites[5].getWidth() >> 1) + (-SpriteBank.sprites[20].getWidth()), 110 + (-(SpriteBank.sprites[20].getWidth() >> 1)), 176, 110 + (SpriteBank.sprites[20].getWidth() >> 1), true, false) || GameController.isKeyPressed((byte) 3, true) || GameController.isKeyPressed((byte) 16, true)) {
                                        if (GameController.keys.getPendingCount() == 0 && GameController.touch.getState() == 0) {
                                            slideOffset = 176;
                                            menuState = 1;
                                        } else {
                                            System.out.println("Ignore input");
                                        }
                                    }
                                    break;
                                case 2:
                                    if (GameController.isTouchInRect(0, 110 + (-(SpriteBank.sprites[20].getWidth() >> 1)), 88 + (-(SpriteBank.sprites[5].getWidth() >> 1)) + SpriteBank.sprites[20].getWidth(), 110 + (SpriteBank.sprites[20].getWidth() >> 1), true, false) || GameController.isKeyPressed((byte) 2, true) || GameController.isKeyPressed((byte) 14, true)) {
                                        if (GameController.keys.getPendingCount() == 0 && GameController.touch.getState() == 0) {
                                            slideOffset = 176;
                                            menuState = 3;
                                        } else {
                                            System.out.println("Ignore input");
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                } else if (!SpriteBank.locked && (GameController.isKeyPressed((byte) 6, true) || GameController.isSoftKeyPressed(1) || GameController.isKeyPressed((byte) 4, true) || GameController.isKeyPressed((byte) 15, true) || GameController.touch.isHit(Sound.playing))) {
                    Sound.stop();
                }
                // The touch object is updated every tick, whatever branch ran, with deltaTime, two
                // held-key flags and the first key slot's state and kind.
                GameController.touch.update(GameController.deltaTime, GameController.isKeyPressed((byte) 12, false) || GameController.isKeyPressed((byte) 0, false), GameController.isKeyPressed((byte) 18, false) || GameController.isKeyPressed((byte) 1, false), GameController.keyStates[0], GameController.keyHeld[0], GameController.keyKind[0] == 1, GameController.keyKind[0] == 2, GameController.keyKind[0] == 0);
                return;
            default:
                return;
        }
    }

    /**
     * Draws the shared backdrop: flag bit 1 fills the screen and counts the frame, then the
     * centred panel sprite 5 and, when showSprites is set, sprite 6 near the panel's top edge; if
     * sprite 5 is not loaded a plain fill is drawn instead.
     */
    public static void drawBackground(Canvas canvas, int flags, boolean showSprites) {
        canvas.setClip(0, 0, 176, 220);
        if ((flags & 1) != 0) {
            canvas.setColor(-4267280);
            canvas.fillRect(0, 0, 176, 220);
            frameCounter++;
        }
        if (SpriteBank.sprites[5] != null) {
            canvas.drawSprite(SpriteBank.sprites[5], 88, 110, 3);
            if (showSprites) {
                // Sprite 6 sits half the panel height above centre, lowered by a quarter of sprite
                // 17's height.
                canvas.drawSprite(SpriteBank.sprites[6], 88, 110 + (-(SpriteBank.sprites[5].getHeight() >> 1)) + (SpriteBank.sprites[17].getHeight() >> 2), 3);
                return;
            }
            return;
        }
        canvas.setColor(-292728);
        canvas.fillRect(0, 0, 176, 220);
    }

    /**
     * Renders the current state each frame, using the fields that enterState and update keep.
     */
    public static void draw(Canvas canvas) {
        switch (GameController.state) {
            case 1:
                canvas.setColor(-1);
                canvas.setClip(0, 0, 176, 220);
                canvas.fillRect(0, 0, 176, 220);
                if (SpriteBank.sprites[0] != null) {
                    canvas.drawSprite(SpriteBank.sprites[0], 88, 110, 3);
                }
                canvas.setColor(-1);
                canvas.setClip(0, 0, 176, 220);
                canvas.fillRect(0, 0, 176, 220);
                if (SpriteBank.sprites[0] != null) {
                    canvas.drawSprite(SpriteBank.sprites[0], 88, 110, 3);
                    return;
                }
                return;
            case 2:
            case 11:
                drawBackground(canvas, 1, true);
                Menu.drawTitle(canvas, Resources.languageNames[Menu.optionValues[0]].toUpperCase(), 1, -1);
                Menu.draw(canvas);
                GameController.drawSoftKeys(canvas, 17, -1, -1);
                return;
            case 3:
                drawBackground(canvas, 1, true);
                Menu.draw(canvas);
                GameController.drawSoftKeys(canvas, 17, -1, -1);
                return;
            case 5:
                drawBackground(canvas, 1, false);
                // Title and input box both move with slideInX, so they slide in and out together.
                TextRenderer.drawString(canvas, 1, Resources.texts[31], 88 - slideInX, 99, 65, -1);
                int x = 27 - slideInX;
                canvas.setColor(-9137501);
                canvas.fillRoundRect(x, 119, 123, 27, 5, 5);
                canvas.setColor(-16777216);
                int x2 = x + 7;
                // Letters are drawn 14 pixels apart starting 7 pixels inside the box.
                for (int index = 0; index < typedLength; index++) {
                    TextRenderer.drawString(canvas, 1, new StringBuffer().append("").append(typedLetters[index]).toString(), x2, 132, 3, -1);
                    x2 += 14;
                }
                // The cursor shows for 10 of every 20 frames while there is room for another
                // letter.
                if (typedLength < 8 && GameController.frameTick % 20 < 10) {
                    TextRenderer.drawString(canvas, 1, "_", x2 - slideInX, 132, 3, -1);
                }
                // The confirm label appears under the same condition that update needs to submit
                // the name.
                GameController.drawSoftKeys(canvas, typedLength > 0 && hasTyped ? 17 : -1, -1, -1);
                return;
            case 6:
                drawBackground(canvas, 1, true);
                Menu.draw(canvas);
                GameController.drawSoftKeys(canvas, 17, -1, 19);
                return;
            case 7:
                drawBackground(canvas, 1, true);
                Menu.draw(canvas);
                GameController.drawSoftKeys(canvas, 17, -1, -1);
                return;
            case 8:
                // The exit prompt draws its soft keys before the Menu, so the Menu is on top.
                drawBackground(canvas, 11, true);
                GameController.drawSoftKeys(canvas, 17, -1, 18);
                Menu.draw(canvas);
                return;
            case 9:
                drawBackground(canvas, 1, true);
                for (int index2 = 0; index2 < LevelData.levels[levelIndex].length; index2++) {
                    TextRenderer.drawString(canvas, 1, LevelData.levels[levelIndex][index2], 88, levelTop + (index2 * lineHeight), 3, -1);
                }
                if (cheatProgress == cheatSequenceKeys.length) {
                    // Arrows only appear once paging is unlocked, matching update.
                    Menu.drawArrows(canvas, levelIndex > 0, levelIndex < LevelData.levels.length);
                }
                GameController.drawSoftKeys(canvas, -1, -1, 18);
                return;
            case 10:
                drawBackground(canvas, 1, false);
                int y2 = 110 - SpriteBank.sprites[5].getFrameHeight() >> 1;
                TextRenderer.drawString(canvas, 1, Resources.texts[activeWordCodes[wordIndex]], 88, y2, 3, -1);
                // letterOffset limits how many paragraph characters are drawn.
                TextRenderer.drawParagraph(canvas, 1, Resources.texts, activeWordGroups[wordIndex], 88, 110, 132, TextRenderer.getFontHeight(1), 17, 2, letterOffset, 3 < letterOffset);
                int footerY = 220 - Math.max(y2, (TextRenderer.getFontHeight(0) >> 1) + 1);
                // The width of the "n / m" counter sets how far the arrows sit from the centre.
                int arrowGap = TextRenderer.getStringWidth(0, new StringBuffer().append(wordIndex + 1).append(" / ").append(wordCount).toString());
                TextRenderer.drawString(canvas, 0, new StringBuffer().append(wordIndex + 1).append(" / ").append(wordCount).toString(), 88, footerY, 3, -1);
                // Each arrow blinks, showing for 7 of every 15 frames, and only when there is a
                // page in that direction.
                if (wordIndex > 0 && GameController.frameTick % 15 > 7) {
                    TextRenderer.drawString(canvas, 0, "<", 88 - arrowGap, footerY, 3, -1);
                }
                if (wordIndex < wordCount - 1 && GameController.frameTick % 15 > 7) {
                    TextRenderer.drawString(canvas, 0, ">", arrowGap + 88, footerY, 3, -1);
                }
                canvas.setClip(0, 0, 176, 220);
                GameController.drawSoftKeys(canvas, -1, -1, 18);
                return;
            case 12:
                drawBackground(canvas, 1, true);
                Menu.draw(canvas);
                GameController.drawSoftKeys(canvas, 17, -1, 18);
                return;
            case 13:
                canvas.setColor(-4267280);
                canvas.fillRect(0, 0, 176, 220);
                canvas.drawSprite(SpriteBank.sprites[5], 88, 110, 3);
                int tailH = SpriteBank.sprites[6] != null ? SpriteBank.sprites[6].getHeight() >> 3 : 0;
                // Rows are spaced by a font height plus a third: with height 12 this is 16, a
                // 5-row block of 80 whose top is 110 - 40 + tailH.
                int lineSize = TextRenderer.getFontHeight(0) + (TextRenderer.getFontHeight(0) / 3);
                int blockH = lineSize * 5;
                switch (menuState) {
                    case 0:
                        // Static states draw one table, plus a hint arrow toward the other table
                        // while browsing.
                        drawScoreTable(canvas, 119, 5, highScoresZ, 88, 110 - (blockH >> 1) + tailH, lineSize);
                        if (rankIndex == -1 && GameController.touch.getState() == 0) {
                            canvas.drawSprite(SpriteBank.sprites[20], 88 + (SpriteBank.sprites[5].getWidth() >> 1), 110, 3);
                            break;
                        }
                        break;
                    case 1:
                        // During the slide from Z to E, Z moves from x 88 to -88 and E from 264 to
                        // 88 as slideOffset drops from 176 to 0.
                        drawScoreTable(canvas, 119, 5, highScoresZ, (-88) + slideOffset, 110 - (blockH >> 1) + tailH, lineSize);
                        drawScoreTable(canvas, 120, 5, highScoresE, 88 + slideOffset, 110 - (blockH >> 1) + tailH, lineSize);
                        break;
                    case 2:
                        drawScoreTable(canvas, 120, 5, highScoresE, 88, 110 - (blockH >> 1) + tailH, lineSize);
                        if (rankIndex == -1 && GameController.touch.getState() == 0) {
                            canvas.drawSprite(SpriteBank.sprites[21], 88 - SpriteBank.sprites[5].getFrameWidth(), 110, 3);
                            break;
                        }
                        break;
                    case 3:
                        // The reverse slide moves Z from -88 back to 88 and E from 88 out to 264.
                        drawScoreTable(canvas, 119, 5, highScoresZ, 88 - slideOffset, 110 - (blockH >> 1) + tailH, lineSize);
                        drawScoreTable(canvas, 120, 5, highScoresE, 264 - slideOffset, 110 - (blockH >> 1) + tailH, lineSize);
                        break;
                }
                if (GameController.touch.getState() == 0) {
                    // Label 20 is only shown when a new score has been placed.
                    GameController.drawSoftKeys(canvas, rankIndex == -1 ? -1 : 20, -1, 18);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Checks three hidden inputs on the level page: 16 presses of a corner or the left soft key
     * toggle cheat mode, 16 presses of the opposite corner clear the stored name, and an
     * eight-step key or touch sequence unlocks paging.
     */
    private static void handleCheatCodes() {
        if (GameController.isTouchInRect(0, 193, 22, 220, true, false) || GameController.isKeyPressed((byte) 5, true) || GameController.isSoftKeyPressed(0)) {
            cheatCounterA++;
            // Keys and touches are cleared after each counted press, so one press counts once and
            // is not seen again this tick.
            GameController.clearKeys();
            GameController.clearTouches();
            if (cheatCounterA == 16) {
                // Enabling adds 1000 to BaseScreen.bonusScore, resets every claimed reward flag,
                // restarts the notice blink and saves system data; a second run of 16 presses
                // switches it off.
                if (!BaseScreen.cheatEnabled) {
                    BaseScreen.cheatEnabled = true;
                    cheatBlink = 0;
                    BaseScreen.bonusScore += 1000;
                    if (CheatFlags.rewardClaimed != null) {
                        for (int index = 0; index < CheatFlags.rewardClaimed.length; index++) {
                            CheatFlags.rewardClaimed[index] = false;
                        }
                    }
                    DataStore.sync("SYSDATA", 0);
                    GameController.hud.showMessage("YOR ARE VERY, VERY, VERY CHEATEEEER!!!", 1, 165, -292728, -1);
                } else {
                    BaseScreen.cheatEnabled = false;
                    GameController.hud.showMessage("MODE HACK LOCKED", 1, 165, -292728, -1);
                }
                cheatCounterA = 0;
            }
        }
        if (GameController.isTouchInRect(154, 0, 176, 22, true, false) || GameController.isKeyPressed((byte) 10, true)) {
            cheatCounterB++;
            GameController.clearKeys();
            GameController.clearTouches();
            if (cheatCounterB == 16) {
                // With the name cleared and saved, the next start goes to name entry.
                inputName = "";
                DataStore.sync("SYSDATA", 0);
                cheatCounterB = 0;
            }
        }
        if (cheatProgress < cheatSequenceKeys.length) {
            // The expected key or touch square advances the sequence; any other key or touch
            // restarts it, and a tick with no input keeps the progress.
            if (GameController.isKeyPressed(cheatSequenceKeys[cheatProgress], true) || GameController.isTouchInRect(cheatSequenceRects[cheatProgress][0], cheatSequenceRects[cheatProgress][1], 22, 22, true, false)) {
                cheatProgress++;
            } else if (!(GameController.touchCount == 0 && GameController.keyKind[0] == 0)) {
                cheatProgress = 0;
            }
        }
    }

    /**
     * Shows a blinking notice while cheat mode is on; the phase (cheatBlink % 90) / 2 shows it for
     * 1 to 4 and 11 to 14, giving two 8-frame flashes per 90 frames.
     */
    public static void drawCheatNotice(Canvas canvas) {
        if (BaseScreen.cheatEnabled) {
            cheatBlink++;
        }
        if (BaseScreen.cheatEnabled && ((cheatBlink % 90) / 2 > 0 && (cheatBlink % 90) / 2 < 5 || (cheatBlink % 90) / 2 > 10 && (cheatBlink % 90) / 2 < 15)) {
            canvas.setClip(0, 0, 176, 220);
            TextRenderer.drawString(canvas, 1, "CHEAT ON", 88, 220 - TextRenderer.getFontHeight(1), 17, -1);
        }
    }

    /**
     * Returns the first row whose score is at or below value, or -1 when value is below every row;
     * with 8000, 4000, 2000, 1000, 500 and value 4000 it returns 1. The second parameter is not
     * read, and enterState only uses the sign.
     */
    private static int findRank(String[][] scores, int unused, int value) {
        for (int index = 0; index < scores.length; index++) {
            if (value >= Integer.parseInt(scores[index][1])) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Draws one five-row table centred on x: header sprite at the panel top, then per row a rank
     * prefix from the left edge, a name clipped to the width of eight characters, and the score
     * aligned at the right edge.
     */
    private static void drawScoreTable(Canvas canvas, int spriteIndex, int scale, String[][] scores, int x, int y2, int rowGap) {
        // Clipping to the panel width hides tables that are sliding outside it.
        canvas.setClip(88 - (SpriteBank.sprites[5].getWidth() >> 1), 0, SpriteBank.sprites[5].getWidth(), 220);
        canvas.drawSprite(SpriteBank.sprites[spriteIndex], x, 110 - (SpriteBank.sprites[5].getHeight() >> 1), 3);
        int left = x - scrollRange;
        int right = x + scrollRange;
        // Long names scroll horizontally inside the clipped name column
        scrollPos += 0.025f * GameController.deltaTime;
        // Once the scroll passes the row width it restarts five character widths back, so the name
        // runs through the column again.
        if (left + ((int) scrollPos) > right) {
            scrollPos = -TextRenderer.getStringWidth(1, "XXXXX");
        }
        for (int row = 0; row < 5; row++) {
            TextRenderer.drawString(canvas, 1, new StringBuffer().append(row + 1).append("- ").toString(), left, y2 + (row * rowGap), 20, -1);
            canvas.setClip(TextRenderer.getStringWidth(1, "1- ") + left, 0, TextRenderer.getStringWidth(1, "XXXXXXXX"), 220);
            // Only names wider than the eight-character column are shifted left by scrollPos;
            // shorter names stay still.
            TextRenderer.drawString(canvas, 1, scores[row][0], (TextRenderer.getStringWidth(1, new StringBuffer().append(row + 1).append("- ").toString()) + left) - (TextRenderer.getStringWidth(1, scores[row][0]) > TextRenderer.getStringWidth(1, "XXXXXXXX") ? (int) scrollPos : 0), y2 + (row * rowGap), 20, -1);
            canvas.setClip(0, 0, 176, 220);
            TextRenderer.drawString(canvas, 1, new StringBuffer().append(" ").append(scores[row][1]).toString(), right, y2 + (row * rowGap), 24, -1);
        }
        canvas.setClip(0, 0, 176, 220);
    }

    /**
     * Bubble sort in descending score order, swapping whole rows; the second parameter is not
     * read. Equal scores never swap, so a new row inserted last stays below existing rows with the
     * same score.
     */
    private static void sortScores(String[][] scores, int unused) {
        for (int pass = 0; pass < scores.length - 1; pass++) {
            for (int index = 0; index < (scores.length - pass) - 1; index++) {
                if (Integer.parseInt(scores[index + 1][1]) > Integer.parseInt(scores[index][1])) {
                    String[] swap = scores[index + 1];
                    scores[index + 1] = scores[index];
                    scores[index] = swap;
                }
            }
        }
    }
}
