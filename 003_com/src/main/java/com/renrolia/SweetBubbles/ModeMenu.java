/*
 * Runs the front-end menu screens chosen by SweetBubblesCanvas.screenId: a splash, language and
 * sound choice, a result screen, name entry, the main menu, options, an exit prompt, a text pager,
 * game-mode choice and two five-row score tables. enterState loads images and builds the
 * SpriteMenu or panel for the current screen; updateState reads keys and taps each frame and
 * requests the next screen; paint draws the screen. Most list screens choose in two phases: a tap
 * stores nextScreen and calls SpriteMenu.advance, and a later frame requests that screen once
 * SpriteMenu reports done. The static fields carry state across frames and screens, so enterState
 * must run for a screen before its updateState or paint reads those arrays. The score tables are
 * filled from Ranking by loadScores, checked, and then merged with the local score.
 */
package com.renrolia.SweetBubbles;

import com.renrolia.SweetBubbles.Canvas;
import com.renrolia.SweetBubbles.Image;
import unnamed.LevelSelect;
import unnamed.Navigator;
import unnamed.Prompt;
import unnamed.Ranking;

public final class ModeMenu
{
    /**
     * Created in enterState for screen 4 and then driven by updateState and paint for that screen;
     * it is null until screen 4 has been entered once.
     */
    private static ResultScreen resultScreen;
    /**
     * An empty string means no name has been entered: screens 3 and 4 send the player to name
     * entry (5) instead of the main menu (6) in that case. A confirmed name is built from all
     * eight slots of nameChars, so it is eight characters long, padded with spaces.
     */
    public static String playerName;    
    /**
     * Set when a name is confirmed. drawScoreTable matches it against the third column to find the
     * player's row, and insertScore uses it with the name to skip a duplicate entry.
     */
    public static String pinCode;      
    /**
     * Reset to 0 on entering screen 13. It becomes 2 when the ranking request fails or the
     * received rows fail the check in loadScores, which opens the error panel, and 3 when a table
     * is received and accepted.
     */
    public static int resultStatus;     
    /**
     * -1 means the tables are only being browsed, so confirm fetches the shown table. 0 or 2 is
     * set after the result screen when previousScreen was 992 or 993, and confirm then starts a
     * game in that table's mode. Screen 6 resets it to -1 before going to screen 13.
     */
    public static int tableSlot;
    /**
     * Indexed by table, 0 for zoneScores and 1 for eventScores. loadScores sets an entry when
     * valid rows arrive. While it is set, drawScoreTable highlights the player's row and
     * enterState no longer writes the local score into that table.
     */
    private static boolean[] tableReceived     = { false, false };    
    /**
     * Set with tableReceived when a table is accepted. Either flag stops screen 13 from putting
     * the local score into row 4 again.
     */
    public static boolean[] tableSaved        = { false, false };    
    /**
     * Marked in the result-screen branch for table 0 (after 992) or 1 (after 993) when the result
     * is 1, just before RNKDATA is passed to SaveStore.
     */
    public static boolean[] tableUpdated      = { false, false };    
    
    /**
     * Five rows of {name, score, pin}. sortScores and insertScore parse the score column with
     * Integer.parseInt, so it must hold digits. Row 4, the lowest, is the slot the local score is
     * written into.
     */
    public static String[][] zoneScores;
    public static String[][] eventScores;
    /**
     * Holds Text flag 1 from entry to screen 13, which may force that flag to 1 while the tables
     * are drawn; entering screen 6 from 13 restores it.
     */
    private static int seed;
    /**
     * Copy of the name and score columns of one table taken before loadScores overwrites it, so
     * the table can be put back if the received data fails the check. The pin column is not
     * copied.
     */
    private static String[][] backupScores = new String[5][2];
    /**
     * The local score that screen 13 writes into row 4 of zoneScores before sorting, and that
     * loadScores offers to insertScore after a download. eventScore plays the same part for
     * eventScores.
     */
    public static int zoneScore;
    
    public static int eventScore = 0;
    
    /**
     * True while a ranking request is pending: paint hides both tables and updateState ignores
     * table input until rankingClient is idle again.
     */
    private static boolean dirty;
    
    /**
     * Horizontal slide in pixels for switching tables, set to 220 (the screen width) and shrunk
     * each frame back to 0. While it is above 0 the long-name scroll in drawScoreTable stops.
     */
    private static int animOffset;
    
    /**
     * Half the width of one table row, from rank to score, clamped in enterState so the row stays
     * inside the frame image beside the arrow image.
     */
    private static int maxOffset;
    
    /**
     * Sideways scroll, in pixels, for names wider than eight X glyphs. It grows with frame time
     * and wraps in drawScoreTable.
     */
    private static float xTab;
    
    /**
     * 0 shows the zone table and 2 the event table. 1 and 3 are the slides from 0 to 2 and from 2
     * to 0; they settle to 2 and 0 once animOffset reaches 0.
     */
    private static int cursorSlot;
    /**
     * Splash start time; the splash compares it with SweetBubblesCanvas.totalElapsed.
     */
    private static long startTime;
    // sprite menu argument for each screen id
    private static byte[] indexMap = { -1, -1, -1, 9, -1, -1, -1, -1, 6, -1, 23, -1, -1, 17, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1 };
    /**
     * Item rows for the exit prompt, screen 8. Each row is an array of text indices passed to
     * SpriteMenu.
     */
    private static final byte[][] spriteIdsA = {
        { 8 }, { 7 }
    };
    /**
     * Item rows for the sound prompt, screen 3; item 0 turns sound off and any other item turns it
     * on.
     */
    private static byte[][] spriteIdsB = {
        { 8 }, { 7 }
    };
    /**
     * Target keys for screen 3, all -1; that screen picks its next screen in code instead.
     */
    private static byte[] spriteKeysB = {
        -1, -1
    };
    private static byte[] spriteKeysC = {
        -1, -1
    };
    /**
     * The five main-menu items of screen 6. initSprites copies them one for one, together with
     * spriteKeysD, so both arrays need at least five entries.
     */
    private static byte[][] spriteIdsC = {
        { 1 }, { 2 }, { 4 }, { 3 }, { 25 }
    };
    /**
     * Screen a main-menu item leads to, in item order: for instance item 0 stores 12 in
     * nextScreen, the mode choice, and item 4 stores 13, the score tables.
     */
    private static byte[] spriteKeysD = {
        12, 7, 9, 10, 13
    };
    /**
     * Value lists for the options screen: initSprites uses row 0 for the sound item and row 1 for
     * the vibration item. The language item's list is built from Strings.labels instead.
     */
    private static byte[][] spriteIdsD = {
        { 8, 7 }, { 8, 7 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }
    };
    /**
     * Value labels paired with spriteIdsD. Rows 0 and 1 go into activeSpriteKeys for the sound and
     * vibration items.
     */
    private static byte[][] spriteIdsE = {
        { 38, 38 }, { 39, 39 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }
    };
    /**
     * Items of the mode choice, screen 12, set in the static block. spriteKeysF gives their
     * targets: 50 leads to the level select, and 101 starts a game in the mode of the chosen
     * index.
     */
    private static byte[][] spriteIdsF;
    private static byte[] spriteKeysF;
    /**
     * Item value lists handed to SpriteMenu by initSprites for the current screen; screens 2 and
     * 11 read focus and item values back through it.
     */
    private static byte[][] activeSprites;
    /**
     * Value-label lists for the options screen, one per item, parallel to activeSprites.
     */
    private static byte[][] activeSpriteKeys;
    /**
     * Text indices into Strings.texts for each item label on screens 6, 7 and 12.
     */
    private static int[] activeSpriteSlots;
    /**
     * Target screen per item on screens 6 and 12. A value of -1 makes screen 12 ignore the tap.
     */
    private static byte[] activeKeys;
    /**
     * Screen to request once SpriteMenu finishes its leave animation, or after name entry and the
     * result screen.
     */
    private static int nextScreen;
    /**
     * Main-menu focus saved when screen 6 is left and used as the starting focus the next time
     * initSprites builds that menu.
     */
    static int selectedSlot;
    private static short spriteX;
    /**
     * One and a half times the height of font 0; for a 12-pixel font that is 12 + 6 = 18 pixels
     * between menu items.
     */
    public static int spriteSpacing;
    /**
     * Height of font 1, used as the line pitch of the text pages on screen 9.
     */
    private static final int ROW_HEIGHT_SMALL;
    /**
     * Page of MenuItems.pages shown on screen 9. It changes only after cheatUnlocked is set, and
     * stays between 0 and pages.length - 1.
     */
    private static int menuRow;
    /**
     * Y of the first text line on screen 9, chosen so the lines sit around the screen middle.
     */
    private static int menuTop;
    /**
     * Title text index for each page of screen 10; glyphGroupsA holds the body text indices of the
     * same pages. The B pair is not chosen by the code shown here.
     */
    private static final short[] glyphIdsA;
    private static final short[][] glyphGroupsA;
    private static final short[] glyphIdsB;
    private static final short[][] glyphGroupsB;
    /**
     * Current page on screen 10, from 0 to pageCount - 1.
     */
    private static int pageIndex;
    /**
     * Number of characters revealed on the current page. It grows by 4 each frame, and a forward
     * or back press first jumps it to the full text length.
     */
    private static int pageCharPos;
    /**
     * Number of pages, taken from pageGlyphGroups.length.
     */
    private static int pageCount;
    private static short[][] pageGlyphGroups;
    private static short[] pageGlyphIds;
    // letters cycled by each keypad key on name entry
    private static final String[] keypadLetters;
    /**
     * Eight-slot name buffer, and eight is the name's length limit. A space means an empty slot,
     * and the name is cut to nameLength on screen.
     */
    private static char[] nameChars;
    /**
     * Horizontal shift of the name-entry widgets, subtracted from every x. It starts at 220,
     * shrinks to 0 as the screen slides in, and grows again after confirm until the screen
     * changes.
     */
    private static int nameSlideX;
    /**
     * Number of used slots in nameChars, from 0 to 8.
     */
    private static int nameLength;
    /**
     * Time of the last accepted key. keyElapsed, recomputed each frame from it, decides whether
     * the same key cycles letters and whether the last letter is drawn in the other font.
     */
    private static long lastKeyTime;
    private static long keyElapsed;
    /**
     * Keypad group of the last press, or -1 after a delete so the next press always starts a new
     * slot.
     */
    private static int lastKeyIndex;
    /**
     * Letter chosen within keypadLetters[lastKeyIndex], wrapping to 0 past the last letter.
     */
    private static int repeatCount;
    /**
     * True when at least one of the first nameLength slots holds something other than a space; a
     * name can only be confirmed while it is set.
     */
    private static boolean nameHasLetters;
    /**
     * Set on confirm. It stops the slide-in and starts the slide-out that ends with the change of
     * screen.
     */
    private static boolean nameConfirmed;
    /**
     * Counts frames in which drawFrame fills the background.
     */
    private static int frameCount;
    /**
     * Set the first time upCounter reaches 16 on screen 9 and never cleared here; from then on the
     * screen 9 pages can be turned.
     */
    private static boolean cheatUnlocked;
    /**
     * Qualifying presses counted on screen 9, each wrapping to 0 at 16: upCounter counts the
     * bottom-left corner or confirm, and downCounter the top-right corner or key bit 10.
     */
    private static int upCounter;
    private static int downCounter;
    /**
     * Frame counter driving the blink of the CHEAT ON banner; it only advances while
     * BubbleGame.trialMode is set.
     */
    private static int cheatBlinkTimer;
    
    static {
        final byte[][] spareIds = { { 8 }, { 7 } };
        final int[] spareOrder = { 5, 3, 7, 1 };
        ModeMenu.playerName = "";
        ModeMenu.pinCode = "";
        // Default table rows of {name, score, pin}. Their scores are already in descending order,
        // so row 4 is the lowest before any data arrives.
        ModeMenu.zoneScores = new String[][] { { "ABC_Z", "5000", "pass" }, { "DEF_Z", "4000", "pass" }, { "GHI_Z", "3000", "pass" }, { "JKM_Z", "2000", "pass" }, { "NMS_Z", "1000", "pass" } };
        ModeMenu.eventScores = new String[][] { { "ABC_E", "5000", "pass" }, { "DEF_E", "4000", "pass" }, { "GHI_E", "3000", "pass" }, { "JKM_E", "2000", "pass" }, { "NMS_E", "1000", "pass" } };
        ModeMenu.spriteIdsF = new byte[][] { { 33 }, { 34 }, { 35 } };
        ModeMenu.spriteKeysF = new byte[] { 50, 101, 101 };
        // The shift by one adds half the height, giving the 1.5 times pitch noted on the field.
        ModeMenu.spriteSpacing = Text.getFontHeight(0) + (Text.getFontHeight(0) >> 1);
        ROW_HEIGHT_SMALL = Text.getFontHeight(1);
        glyphIdsA = new short[] { 64, 64, 65, 66 };
        glyphGroupsA = new short[][] { { 67 }, { 68 }, { 69 }, { 70 } };
        glyphIdsB = new short[] { 64, 65, 66 };
        glyphGroupsB = new short[][] { { 71 }, { 72 }, { 73 } };
        // Eight groups for the keypad keys mapped to indices 0 to 7 in name entry.
        keypadLetters = new String[] { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
        ModeMenu.nameChars = new char[] { ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' };
        // -1 makes the first keypad press open a new slot.
        ModeMenu.lastKeyIndex = -1;
        ModeMenu.repeatCount = 0;
        // -1 starts the score tables in browsing mode.
        ModeMenu.tableSlot = -1;
    }
    
    /**
     * Prepares the screen in SweetBubblesCanvas.screenId: loads the images it draws, sets
     * Resources' loading state and builds its SpriteMenu, panel or counters. It has to run once
     * per screen change before updateState and paint, which expect the arrays and images set here.
     */
    public static void enterState() {
        // All screens but the splash share the frame images; drawFrame and drawScoreTable read
        // images 5, 6, 17, 20 and 21. The splash instead clears everything and keeps only image 0.
        if (SweetBubblesCanvas.screenId != 1) {
            Resources.clearImages();
            Resources.loadImage(4);
            Resources.loadImage(5);
            Resources.loadImage(18);
            Resources.loadImage(17);
            Resources.loadImage(19);
            Resources.loadImage(20);
            Resources.loadImage(21);
            Resources.loadImage(6);
        }
        switch (SweetBubblesCanvas.screenId) {
            case 1: {
                Resources.clearImages();
                Resources.loadImage(0);
                Resources.setLoadingState(false);
                SweetBubblesCanvas.frameTicks = 0;
                // Start time for the 2-second and 4-second limits of the splash.
                ModeMenu.startTime = System.currentTimeMillis();
                break;
            }
            case 2: {
                Resources.loadImage(3);
                Resources.setLoadingState(false);
                // One list whose values are 0 to n-1, one per Strings.spriteIds entry, so the
                // language list's value is the language index. No target keys are needed because
                // the choice goes straight to the sound prompt.
                final byte[][] spriteKeysL = new byte[1][Strings.spriteIds.length];
                for (int i = 0; i < spriteKeysL[0].length; ++i) {
                    spriteKeysL[0][i] = (byte)i;
                }
                final byte[] spriteMenuKeysL = new byte[Strings.spriteIds.length];
                for (int i = 0; i < spriteMenuKeysL.length; ++i) {
                    spriteMenuKeysL[i] = -1;
                }
                initSprites(spriteKeysL, spriteMenuKeysL);
                break;
            }
            case 3: {
                Resources.loadImage(3);
                Resources.setLoadingState(false);
                initSprites(ModeMenu.spriteIdsB, ModeMenu.spriteKeysB);
                break;
            }
            case 4: {
                Resources.loadImage(17);
                Resources.loadImage(18);
                Resources.loadImage(5);
                Resources.loadImage(109);
                // Screens 992 and 993 lead here with a different picture and labels than the
                // registration path; both branches set up the same ResultScreen with seven text
                // lines.
                if (SweetBubblesCanvas.previousScreen == 992 || SweetBubblesCanvas.previousScreen == 993) {
                    Resources.loadImage(11);
                }
                else {
                    Resources.loadImage(2);
                }
                Resources.setLoadingState(false);
                ModeMenu.resultScreen = ResultScreen.create();
                if (SweetBubblesCanvas.previousScreen == 992 || SweetBubblesCanvas.previousScreen == 993) {
                    // Text flow after a game on the tables path: the trailing arguments differ
                    // from the registration branch (2 and true, false against 1 and false, true).
                    ModeMenu.resultScreen.init(new String[] { Strings.texts[76], Strings.texts[63], Strings.texts[57], Strings.texts[58], Strings.texts[59], Strings.texts[60], Strings.texts[79] }, Resources.images[17].getWidth(), Resources.images[17].getHeight(), Resources.images[11], Resources.images[109], 2, true, false);
                }
                else {
                    ModeMenu.resultScreen.init(new String[] { Strings.texts[56], Strings.texts[63], Strings.texts[57], Strings.texts[58], Strings.texts[59], Strings.texts[60], Strings.texts[62] }, Resources.images[17].getWidth(), Resources.images[17].getHeight(), Resources.images[2], Resources.images[109], 1, false, true);
                }
                break;
            }
            case 5: {
                // Copies a stored name back into the buffer so it can be edited. A confirmed name
                // is eight characters, so nameLength becomes 8, trailing spaces included; a name
                // longer than eight would run past the buffer and throw.
                if (!ModeMenu.playerName.equals("")) {
                    for (int i = 0; i < ModeMenu.playerName.length(); ++i) {
                        ModeMenu.nameChars[i] = ModeMenu.playerName.charAt(i);
                    }
                    ModeMenu.playerName.length();
                    ModeMenu.nameLength = ModeMenu.playerName.length();
                }
                SweetBubblesCanvas.lastKeyChar = '\0';
                // Starts the widgets shifted 220 pixels left, one screen width, so they slide in
                // from the left.
                ModeMenu.nameSlideX = 220;
                ModeMenu.nameConfirmed = false;
                ModeMenu.nameHasLetters = false;
                break;
            }
            case 6: {
                // Restarts music track 0 when sound has been started before, so returning to the
                // main menu always plays the menu track from its start.
                if (Sound.startedAt != 0) {
                    Sound.stop();
                    Sound.play((byte)0, true, 0);
                }
                Resources.loadImage(7);
                Resources.loadImage(8);
                Resources.loadImage(9);
                Resources.loadImage(10);
                Resources.loadImage(11);
                Resources.loadImage(70);
                // Coming back from screen 50 or above passes true to setLoadingState; any lower
                // previous screen passes false.
                Resources.setLoadingState(SweetBubblesCanvas.previousScreen >= 50);
                // Restores the Text flag saved when screen 13 was entered.
                if (SweetBubblesCanvas.previousScreen == 13) {
                    Text.setFlag(1, ModeMenu.seed);
                }
                initSprites(ModeMenu.spriteIdsC, ModeMenu.spriteKeysD);
                break;
            }
            case 7: {
                Resources.loadImage(16);
                Resources.loadImage(15);
                Resources.loadImage(72);
                Resources.loadImage(25);
                Resources.setLoadingState(false);
                initSprites(ModeMenu.spriteIdsD, null);
                break;
            }
            case 8: {
                Resources.loadImage(3);
                Resources.setLoadingState(false);
                initSprites(ModeMenu.spriteIdsA, ModeMenu.spriteKeysC);
                break;
            }
            case 9: {
                ModeMenu.menuRow = 0;
                // Centres the page lines around y 88: with 5 lines of height 10, (4 × 10) >> 1 =
                // 20, so menuTop = 88 − 20 + 5 = 73 and the lines fall at 73 to 113.
                ModeMenu.menuTop = 88 - ((MenuItems.pages[ModeMenu.menuRow].length - 1) * ModeMenu.ROW_HEIGHT_SMALL >> 1) + ROW_HEIGHT_SMALL / 2;
                ModeMenu.upCounter = 0;
                ModeMenu.downCounter = 0;
                break;
            }
            case 10: {
                ModeMenu.pageGlyphGroups = ModeMenu.glyphGroupsA;
                ModeMenu.pageGlyphIds = ModeMenu.glyphIdsA;
                ModeMenu.pageIndex = 0;
                ModeMenu.pageCount = ModeMenu.pageGlyphGroups.length;
                // Keeps the total elapsed time in pausedTotal while the text pages are open.
                SweetBubblesCanvas.pausedTotal = SweetBubblesCanvas.totalElapsed;
                break;
            }
            case 12: {
                Resources.loadImage(12);
                Resources.loadImage(13);
                Resources.loadImage(14);
                Resources.setLoadingState(false);
                initSprites(ModeMenu.spriteIdsF, ModeMenu.spriteKeysF);
                break;
            }
            // Score tables. The local scores are put in, the cursor chosen and the row width
            // measured here before the first paint.
            case 13: {
                Resources.loadImage(5);
                Resources.loadImage(18);
                Resources.loadImage(23);
                Resources.loadImage(119);
                Resources.loadImage(120);
                Resources.loadImage(109);
                Resources.setLoadingState(false);
                // Saves Text flag 1 so screen 6 can restore it, then sets it to 1 when the first
                // glyph of font 1 is loaded; drawScoreTable sizes the highlight box differently
                // when that flag is 1.
                ModeMenu.resultStatus = 0;
                ModeMenu.seed = Text.getFlag(1);
                if (Text.fontData[1][0] != null) {
                    Text.setFlag(1, 1);
                }
                // Passes RNKDATA to SaveStore with mode 1 before the local scores are merged, so
                // the merge works on what that call leaves in the tables.
                SaveStore.load("RNKDATA", 1);
                // While a table has neither been received nor saved, the local score replaces its
                // lowest row and the table is resorted. A score lower than all others stays in row
                // 4.
                if (!ModeMenu.tableReceived[0] && !ModeMenu.tableSaved[0]) {
                    ModeMenu.zoneScores[4][0] = ModeMenu.playerName;
                    ModeMenu.zoneScores[4][1] = Integer.toString(ModeMenu.zoneScore);
                    sortScores(ModeMenu.zoneScores, 1);
                }
                if (!ModeMenu.tableReceived[1] && !ModeMenu.tableSaved[1]) {
                    ModeMenu.eventScores[4][0] = ModeMenu.playerName;
                    ModeMenu.eventScores[4][1] = Integer.toString(ModeMenu.eventScore);
                    sortScores(ModeMenu.eventScores, 1);
                }
                // Picks the first table. After screen 992 or with tableSlot 0 the zone table is
                // shown; after 993 or with tableSlot 2 the event table; with tableSlot -1 the zone
                // table; any other tableSlot keeps the last cursorSlot.
                if (SweetBubblesCanvas.previousScreen != 992 && ModeMenu.tableSlot != 0) {
                    if (SweetBubblesCanvas.previousScreen == 993 || ModeMenu.tableSlot == 2) {
                        ModeMenu.cursorSlot = 2;
                    }
                    else if (ModeMenu.tableSlot == -1) {
                        ModeMenu.cursorSlot = 0;
                    }
                }
                else {
                    ModeMenu.cursorSlot = 0;
                }
                // Half the width of a sample row with an eight-character name and five-digit
                // score, but no wider than half the frame less one and a half half-widths of the
                // arrow image.
                ModeMenu.maxOffset = Text.stringWidth(1, "1- XXXXXXXX XXXXX") >> 1;
                final int limit = Resources.images[5].getHalfWidth() - Resources.images[20].getHalfWidth() - (Resources.images[20].getHalfWidth() >> 1);
                if (ModeMenu.maxOffset > limit) {
                    ModeMenu.maxOffset = limit;
                }
                ModeMenu.dirty = false;
                // Clears keys held from the previous screen so they do not trigger a request on
                // the first frame.
                SweetBubblesCanvas.resetKeys();
                break;
            }
            default: {
                Resources.setLoadingState(false);
            }
        }
    }
    
    /**
     * Builds the SpriteMenu for the current screen from item rows and optional target keys.
     * Screens 6 and 12 give fixed text slots per item, screen 7 counts its optional items first,
     * and other screens use a plain list at spriteX with spriteSpacing.
     */
    private static void initSprites(final byte[][] spriteKeys, final byte[] spriteMenuKeys) {
        final int size = spriteKeys.length;
        // Items start half a font-1 height below the screen middle at y 88.
        ModeMenu.spriteX = (short)(88 + Text.getFontHeight(1) / 2);
        switch (SweetBubblesCanvas.screenId) {
            case 2: {
                ModeMenu.activeSprites = spriteKeys;
                final int count = spriteKeys.length;
                // Language list: text comes from Strings.spriteIds, with one value per language in
                // a single item and no wrapping at the ends.
                SpriteMenu.init(Strings.spriteIds, ModeMenu.activeSprites, ModeMenu.indexMap[SweetBubblesCanvas.screenId], (short)110, ModeMenu.spriteX, 0, count, 3, 0, 0, ModeMenu.spriteSpacing);
                SpriteMenu.wrapping = false;
                if (SweetBubblesCanvas.screenId == 11) {
                    SpriteMenu.focus = Strings.selectedOne;
                    break;
                }
                break;
            }
            case 6: {
                // Main menu of exactly five items. Item i shows text 7 + i and leads to
                // spriteKeysD[i]; focus starts on selectedSlot, so the menu reopens on the last
                // item used.
                ModeMenu.activeSprites = new byte[spriteKeys.length][];
                ModeMenu.activeKeys = new byte[ModeMenu.activeSprites.length];
                ModeMenu.activeSpriteSlots = new int[ModeMenu.activeSprites.length];
                ModeMenu.activeSprites[0] = spriteKeys[0];
                ModeMenu.activeKeys[0] = spriteMenuKeys[0];
                ModeMenu.activeSpriteSlots[0] = 7;
                ModeMenu.activeSprites[1] = spriteKeys[1];
                ModeMenu.activeKeys[1] = spriteMenuKeys[1];
                ModeMenu.activeSpriteSlots[1] = 8;
                ModeMenu.activeSprites[2] = spriteKeys[2];
                ModeMenu.activeKeys[2] = spriteMenuKeys[2];
                ModeMenu.activeSpriteSlots[2] = 9;
                ModeMenu.activeSprites[3] = spriteKeys[3];
                ModeMenu.activeKeys[3] = spriteMenuKeys[3];
                ModeMenu.activeSpriteSlots[3] = 10;
                ModeMenu.activeSprites[4] = spriteKeys[4];
                ModeMenu.activeKeys[4] = spriteMenuKeys[4];
                ModeMenu.activeSpriteSlots[4] = 11;
                SpriteMenu.initOptions(ModeMenu.activeSpriteSlots, Strings.texts, ModeMenu.activeSprites, null, null, ModeMenu.indexMap[SweetBubblesCanvas.screenId], (short)110, (short)88, ModeMenu.selectedSlot, 2, 3, 0);
                SpriteMenu.wrapping = true;
                break;
            }
            case 7: {
                // The options menu has sound always, vibration only if the device supports it, and
                // language only when more than one option exists. For example, without vibration
                // and with two languages count is 2 and the language item sits at index 1.
                int count = 0;
                ++count;
                if (SweetBubblesCanvas.vibrationSupported) {
                    ++count;
                }
                if (Strings.options.length > 1) {
                    ++count;
                }
                ModeMenu.activeSprites = new byte[count][];
                ModeMenu.activeSpriteKeys = new byte[count][];
                ModeMenu.activeSpriteSlots = new int[count];
                int index = 0;
                ModeMenu.activeSprites[0] = spriteKeys[0];
                ModeMenu.activeSpriteKeys[0] = ModeMenu.spriteIdsE[0];
                ModeMenu.activeSpriteSlots[0] = 16;
                ++index;
                if (SweetBubblesCanvas.vibrationSupported) {
                    ModeMenu.activeSprites[1] = spriteKeys[1];
                    ModeMenu.activeSpriteKeys[1] = ModeMenu.spriteIdsE[1];
                    ModeMenu.activeSpriteSlots[1] = 72;
                    ++index;
                }
                if (Strings.options.length > 1) {
                    // Language values run 0 to labels.length - 1, so an item value is a language
                    // index as used by Strings.selectedOne.
                    ModeMenu.activeSprites[index] = new byte[Strings.labels.length];
                    ModeMenu.activeSpriteKeys[index] = new byte[Strings.labels.length];
                    for (int i = 0; i < Strings.labels.length; ++i) {
                        ModeMenu.activeSprites[index][i] = (byte)i;
                        ModeMenu.activeSpriteKeys[index][i] = (byte)i;
                    }
                    ModeMenu.activeSpriteSlots[index] = 15;
                }
                SpriteMenu.initOptions(ModeMenu.activeSpriteSlots, Strings.texts, ModeMenu.activeSprites, Strings.texts, ModeMenu.activeSpriteKeys, ModeMenu.indexMap[SweetBubblesCanvas.screenId], (short)110, (short)83, 0, 2, 3, 0);
                SpriteMenu.wrapping = true;
                // Moves each item to its stored setting; item keeps the index the language item
                // got above, so the indices match the layout built above.
                int item = 0;
                SpriteMenu.setItem(0, Sound.enabled ? 1 : 0);
                ++item;
                if (SweetBubblesCanvas.vibrationSupported) {
                    SpriteMenu.setItem(1, !SweetBubblesCanvas.vibrationEnabled ? 0 : 1);
                    ++item;
                }
                if (Strings.options.length > 1) {
                    SpriteMenu.setItem(item, Strings.selectedOne);
                    break;
                }
                break;
            }
            case 11: {
                ModeMenu.activeSprites = spriteKeys;
                final int count = Strings.labels.length;
                SpriteMenu.init(Strings.labels, ModeMenu.activeSprites, ModeMenu.indexMap[SweetBubblesCanvas.screenId], (short)110, ModeMenu.spriteX, 0, count, 3, 0, 0, ModeMenu.spriteSpacing * 3 / 4);
                SpriteMenu.wrapping = false;
                if (SweetBubblesCanvas.screenId == 11) {
                    SpriteMenu.focus = Strings.selectedOne;
                    break;
                }
                break;
            }
            case 12: {
                ModeMenu.activeSprites = new byte[spriteKeys.length][];
                ModeMenu.activeKeys = new byte[spriteMenuKeys.length];
                // Mode choice of three items, showing texts 12 to 14 and wrapping at the ends.
                ModeMenu.activeSpriteSlots = new int[size];
                ModeMenu.activeSprites[0] = spriteKeys[0];
                ModeMenu.activeKeys[0] = spriteMenuKeys[0];
                ModeMenu.activeSpriteSlots[0] = 12;
                ModeMenu.activeSprites[1] = spriteKeys[1];
                ModeMenu.activeKeys[1] = spriteMenuKeys[1];
                ModeMenu.activeSpriteSlots[1] = 13;
                ModeMenu.activeSprites[2] = spriteKeys[2];
                ModeMenu.activeKeys[2] = spriteMenuKeys[2];
                ModeMenu.activeSpriteSlots[2] = 14;
                SpriteMenu.initOptions(ModeMenu.activeSpriteSlots, Strings.texts, ModeMenu.activeSprites, null, null, ModeMenu.indexMap[SweetBubblesCanvas.screenId], (short)110, (short)88, 0, 2, 3, 0);
                SpriteMenu.wrapping = true;
                break;
            }
            default: {
                // Plain list: a null key array keeps the previous activeKeys, which screens 3 and
                // 8 do not read.
                ModeMenu.activeSprites = spriteKeys;
                if (spriteMenuKeys != null) {
                    ModeMenu.activeKeys = spriteMenuKeys;
                }
                SpriteMenu.init(Strings.texts, ModeMenu.activeSprites, ModeMenu.indexMap[SweetBubblesCanvas.screenId], (short)110, ModeMenu.spriteX, 0, size, 3, 0, 0, ModeMenu.spriteSpacing);
                SpriteMenu.wrapping = true;
            }
        }
    }
    
    /**
     * Per-frame input for the current screen. Most branches use SpriteMenu's two phases: while
     * isActive the menu plays its leave animation and the stored nextScreen is requested once
     * isDone; otherwise a tap or button 0 stores nextScreen and calls advance. Other branches
     * drive their own animation counters and panels.
     */
    public static void updateState() {
        switch (SweetBubblesCanvas.screenId) {
            case 1: {
                // The splash lasts at least 2 seconds; from 2 to 4 seconds a confirm key or tap
                // ends it, and at 4 seconds it ends by itself.
                final long elapsed = SweetBubblesCanvas.totalElapsed - ModeMenu.startTime;
                if (elapsed < 4000L && (elapsed < 2000L || (!SweetBubblesCanvas.consumeKeyBit((byte)5, true) && !SweetBubblesCanvas.consumeKeyBit((byte)4, true) && !SweetBubblesCanvas.consumeKeyBit((byte)15, true) && !SweetBubblesCanvas.wasButtonTapped(0)))) {
                    return;
                }
                // Loads system data and options, then skips the language list when
                // Strings.hasOptions reports a stored choice; otherwise language 0 is selected and
                // the list is shown.
                SaveStore.load("SYSDATA", 1);
                Strings.loadOptions();
                if (Strings.hasOptions()) {
                    Strings.applyOption(Strings.options[Strings.selectedOne], 0, Strings.texts);
                    SweetBubblesCanvas.requestScreen(3);
                    break;
                }
                Strings.selectedOne = 0;
                SweetBubblesCanvas.requestScreen(2);
                break;
            }
            case 2: {
                SpriteMenu.update();
                if (!SpriteMenu.isTapped() && !SweetBubblesCanvas.wasButtonTapped(0)) {
                    break;
                }
                // The single item's value is the chosen language index, which is applied to
                // Strings.texts at once so the following screens use it.
                Strings.selectedOne = SpriteMenu.getItemValue(0);
                Strings.applyOption(Strings.options[Strings.selectedOne], 0, Strings.texts);
                SaveStore.load("SYSDATA", 0);
                SweetBubblesCanvas.requestScreen(3);
                break;
            }
            case 3: {
                SpriteMenu.update();
                if (SpriteMenu.isActive()) {
                    if (SpriteMenu.isDone()) {
                        SweetBubblesCanvas.requestScreen(ModeMenu.nextScreen);
                    }
                    return;
                }
                // Item 0 turns sound off and any other item turns it on. The next screen is the
                // result screen when registrationState is 0, otherwise name entry when no name is
                // stored, else the main menu.
                if (!SpriteMenu.isSelectionMade() && (SpriteMenu.isTapped() || SweetBubblesCanvas.wasButtonTapped(0))) {
                    if (SpriteMenu.getSelectedIndex() == 0) {
                        Sound.enabled = false;
                    }
                    else {
                        Sound.enabled = true;
                    }
                    ModeMenu.nextScreen = (SweetBubblesCanvas.registrationState == 0) ? 4 : (!ModeMenu.playerName.equals("") ? 6 : 5);
                    SpriteMenu.advance();
                }
                break;
            }
            case 9: {
                // Back returns to the main menu; this does not end the frame, so the counters
                // below are still checked.
                if (SweetBubblesCanvas.consumeKeyBit((byte)6, true) || SweetBubblesCanvas.wasButtonTapped(1)) {
                    SweetBubblesCanvas.requestScreen(6);
                }
                if (ModeMenu.cheatUnlocked) {
                    // The right edge area or key bits 3 and 16 turn the page forward, and the left
                    // edge or bits 2 and 14 turn it back, within the page range.
                    if ((SweetBubblesCanvas.consumeKeyBit((byte)3, true) || SweetBubblesCanvas.consumeKeyBit((byte)16, true) || SweetBubblesCanvas.isAreaActive(184, 66, 220, 110, true, false)) && ModeMenu.menuRow < MenuItems.pages.length - 1) {
                        ++ModeMenu.menuRow;
                    }
                    if ((SweetBubblesCanvas.consumeKeyBit((byte)2, true) || SweetBubblesCanvas.consumeKeyBit((byte)14, true) || SweetBubblesCanvas.isAreaActive(0, 66, 36, 110, true, false)) && ModeMenu.menuRow > 0) {
                        --ModeMenu.menuRow;
                    }
                }
                // sixteen taps on a corner toggle the cheat mode
                if (SweetBubblesCanvas.isAreaActive(0, 154, 27, 176, true, false) || SweetBubblesCanvas.consumeKeyBit((byte)5, true) || SweetBubblesCanvas.wasButtonTapped(0)) {
                    // Pointers and keys are reset after each counted press so one touch or key
                    // counts once instead of once per frame.
                    ++ModeMenu.upCounter;
                    SweetBubblesCanvas.resetPointers();
                    SweetBubblesCanvas.resetKeys();
                    if (ModeMenu.upCounter == 16) {
                        // The sixteenth count toggles BubbleGame.trialMode. Switching it on adds
                        // 1000 coins, sets every Layouts.unlocked entry to false and passes
                        // SYSDATA to SaveStore; switching it off shows a notice only.
                        if (!BubbleGame.trialMode) {
                            BubbleGame.trialMode = true;
                            ModeMenu.cheatBlinkTimer = 0;
                            BubbleGame.totalCoins += 1000;
                            if (Layouts.unlocked != null) {
                                for (int i = 0; i < Layouts.unlocked.length; ++i) {
                                    Layouts.unlocked[i] = false;
                                }
                            }
                            SaveStore.load("SYSDATA", 0);
                            SweetBubblesCanvas.overlayPanel.showMessage("YOR ARE VERY, VERY, VERY CHEATEEEER!!!", 1, 207, -292728, -1);
                        }
                        else {
                            BubbleGame.trialMode = false;
                            SweetBubblesCanvas.overlayPanel.showMessage("MODE HACK LOCKED", 1, 207, -292728, -1);
                        }
                        ModeMenu.upCounter = 0;
                        ModeMenu.cheatUnlocked = true;
                    }
                }
                // sixteen taps on the other corner clear the player name
                if (SweetBubblesCanvas.isAreaActive(193, 0, 220, 27, true, false) || SweetBubblesCanvas.consumeKeyBit((byte)10, true)) {
                    ++ModeMenu.downCounter;
                    SweetBubblesCanvas.resetPointers();
                    SweetBubblesCanvas.resetKeys();
                    if (ModeMenu.downCounter == 16) {
                        // The sixteenth count clears playerName and passes SYSDATA to SaveStore,
                        // so name entry appears again the next time a path checks for an empty
                        // name.
                        SweetBubblesCanvas.overlayPanel.showMessage("THE RANKING ON LINE HAS DIED: CONGRATS", 1, 207, -292728, -1);
                        ModeMenu.playerName = "";
                        SaveStore.load("SYSDATA", 0);
                        ModeMenu.downCounter = 0;
                    }
                    break;
                }
                break;
            }
            case 10: {
                if (SweetBubblesCanvas.consumeKeyBit((byte)6, true) || SweetBubblesCanvas.wasButtonTapped(1)) {
                    SweetBubblesCanvas.requestScreen(6);
                }
                // A forward press first reveals the whole page; only when it is already fully
                // shown does it move to the next page and restart the reveal. Texts 67 onward
                // match glyphGroupsA, so the length checked is that of the page's body text.
                if (SweetBubblesCanvas.consumeKeyBit((byte)4, true) || SweetBubblesCanvas.consumeKeyBit((byte)3, true) || SweetBubblesCanvas.consumeKeyBit((byte)15, true) || SweetBubblesCanvas.consumeKeyBit((byte)16, true) || SweetBubblesCanvas.isAreaActive(110 + (Resources.images[5].getWidth() >> 1) - Resources.images[20].getWidth(), 88 - (Resources.images[20].getWidth() >> 1), 220, 88 + (Resources.images[20].getWidth() >> 1), true, false)) {
                    if (ModeMenu.pageCharPos < Strings.texts[67 + ModeMenu.pageIndex].length()) {
                        ModeMenu.pageCharPos = Strings.texts[67 + ModeMenu.pageIndex].length();
                    }
                    else if (ModeMenu.pageIndex + 1 < ModeMenu.pageCount) {
                        ++ModeMenu.pageIndex;
                        ModeMenu.pageCharPos = 0;
                    }
                }
                // Back works the same way: it completes the reveal before moving to the previous
                // page, and stops at page 0.
                if (SweetBubblesCanvas.consumeKeyBit((byte)2, true) || SweetBubblesCanvas.consumeKeyBit((byte)14, true) || SweetBubblesCanvas.isAreaActive(0, 88 - (Resources.images[20].getWidth() >> 1), 110 - (Resources.images[5].getWidth() >> 1) + Resources.images[20].getWidth(), 88 + (Resources.images[20].getWidth() >> 1), true, false)) {
                    if (ModeMenu.pageCharPos < Strings.texts[67 + ModeMenu.pageIndex].length()) {
                        ModeMenu.pageCharPos = Strings.texts[67 + ModeMenu.pageIndex].length();
                    }
                    else if (ModeMenu.pageIndex > 0) {
                        --ModeMenu.pageIndex;
                        ModeMenu.pageCharPos = 0;
                    }
                }
                // Reveals four more characters each frame; drawTextBlock caps the visible text at
                // its own length.
                ModeMenu.pageCharPos += 4;
                break;
            }
            case 12: {
                SpriteMenu.update();
                if (SpriteMenu.isActive()) {
                    if (SpriteMenu.isDone()) {
                        SweetBubblesCanvas.requestScreen(ModeMenu.nextScreen);
                    }
                    return;
                }
                // Back leads to the main menu. A tap on an item whose key is -1 does nothing.
                if (SpriteMenu.isBackPressed()) {
                    ModeMenu.nextScreen = 6;
                    SpriteMenu.advance();
                    return;
                }
                if ((SpriteMenu.isTapped() || SweetBubblesCanvas.wasButtonTapped(0)) && ModeMenu.activeKeys[SpriteMenu.getSelectedIndex()] != -1) {
                    // Key 50 goes to the level select with LevelSelect.saveState reset to 0. Other
                    // keys pass PLYDATA to SaveStore, set gameMode to the item index and go to
                    // that key's screen.
                    if (ModeMenu.activeKeys[SpriteMenu.getSelectedIndex()] == 50) {
                        ModeMenu.nextScreen = 50;
                        LevelSelect.saveState = 0;
                        SpriteMenu.advance();
                    }
                    else {
                        SaveStore.load("PLYDATA", 1);
                        BubbleGame.gameMode = SpriteMenu.getSelectedIndex();
                        ModeMenu.nextScreen = ModeMenu.activeKeys[SpriteMenu.getSelectedIndex()];
                        SpriteMenu.advance();
                    }
                    break;
                }
                break;
            }
            case 13: {
                // Slides the table by about a quarter of the remaining distance plus one, twice
                // per frame: from 220 it drops to 164 and then 122 in the first frame, and the
                // clamp stops it at 0.
                if (ModeMenu.animOffset > 0) {
                    ModeMenu.animOffset -= (ModeMenu.animOffset >> 2) + 1;
                    ModeMenu.animOffset -= (ModeMenu.animOffset >> 2) + 1;
                    if (ModeMenu.animOffset < 0) {
                        ModeMenu.animOffset = 0;
                    }
                }
                else {
                    // Once the slide ends the transitional cursor values settle: 1 becomes the
                    // event table (2) and 3 the zone table (0).
                    if (ModeMenu.cursorSlot == 1) {
                        ModeMenu.cursorSlot = 2;
                    }
                    if (ModeMenu.cursorSlot == 3) {
                        ModeMenu.cursorSlot = 0;
                    }
                }
                // Table input is read only while no menu panel is open; an open panel is handled
                // in the else branch below.
                if (SweetBubblesCanvas.menuPanel.getState() == 0) {
                    if (ModeMenu.dirty) {
                        // When the request completes, status 2 counts as a failure; otherwise the
                        // rows are taken over by loadScores for the shown table, which can also
                        // set resultStatus to 2. In both failure cases the error panel opens.
                        if (SweetBubblesCanvas.rankingClient.isIdle()) {
                            ModeMenu.dirty = false;
                            SweetBubblesCanvas.infoPanel.close();
                            if (SweetBubblesCanvas.rankingClient.getStatus() == 2) {
                                ModeMenu.resultStatus = 2;
                                SweetBubblesCanvas.infoPanel.close();
                            }
                            else {
                                loadScores((ModeMenu.cursorSlot == 0) ? 0 : 1);
                            }
                            if (ModeMenu.resultStatus == 2) {
                                SweetBubblesCanvas.menuPanel.open(Strings.texts[49], 1, Strings.texts[85], 1, new Image[] { null, null, Resources.images[18] }, 110, 88, 193, 154, -292728, -207917, -1);
                                SweetBubblesCanvas.resetKeys();
                                SweetBubblesCanvas.resetPointers();
                            }
                        }
                    }
                    else if (SweetBubblesCanvas.infoPanel.getState() == 0 && SweetBubblesCanvas.menuPanel.getState() == 0) {
                        if (SweetBubblesCanvas.consumeKeyBit((byte)6, true) || SweetBubblesCanvas.wasButtonTapped(1)) {
                            SweetBubblesCanvas.requestScreen(6);
                        }
                        else if (SweetBubblesCanvas.consumeKeyBit((byte)5, true) || SweetBubblesCanvas.consumeKeyBit((byte)4, true) || SweetBubblesCanvas.consumeKeyBit((byte)15, true) || SweetBubblesCanvas.wasButtonTapped(0)) {
                            // In browsing mode confirm requests five rows of the shown table
                            // (source 0 for zone, 1 for event) and shows a wait panel; nothing is
                            // sent while rankingClient is busy. After a result screen confirm
                            // starts a game in mode 1 or 2 through screen 101.
                            if (ModeMenu.tableSlot == -1) {
                                final int source = (ModeMenu.cursorSlot == 0) ? 0 : 1;
                                if (SweetBubblesCanvas.rankingClient.isIdle()) {
                                    ModeMenu.dirty = true;
                                    SweetBubblesCanvas.infoPanel.open(Resources.images[109], 4, Strings.texts[63]);
                                    Ranking.request(2, 5, source);
                                }
                            }
                            else if (ModeMenu.cursorSlot == 0) {
                                BubbleGame.gameMode = 1;
                                SweetBubblesCanvas.requestScreen(101);
                            }
                            else if (ModeMenu.cursorSlot == 2) {
                                BubbleGame.gameMode = 2;
                                SweetBubblesCanvas.requestScreen(101);
                            }
                        }
                        // Switching tables is only possible while browsing: from the zone table
                        // the right area or key bits 3 and 16 start the slide to the event table,
                        // and from the event table the left area or bits 2 and 14 slide back.
                        if (ModeMenu.tableSlot == -1) {
                            switch (ModeMenu.cursorSlot) {
                                case 0: {
                                    if ((SweetBubblesCanvas.isAreaActive(110 + (Resources.images[5].getWidth() >> 1) - Resources.images[20].getWidth(), 88 - (Resources.images[20].getWidth() >> 1), 220, 88 + (Resources.images[20].getWidth() >> 1), true, false) || SweetBubblesCanvas.consumeKeyBit((byte)3, true) || SweetBubblesCanvas.consumeKeyBit((byte)16, true)) && SweetBubblesCanvas.infoPanel.getState() == 0 && SweetBubblesCanvas.menuPanel.getState() == 0) {
                                        ModeMenu.cursorSlot = 1;
                                        ModeMenu.animOffset = 220;
                                        break;
                                    }
                                    break;
                                }
                                case 2: {
                                    if ((SweetBubblesCanvas.isAreaActive(0, 88 - (Resources.images[20].getWidth() >> 1), 110 - (Resources.images[5].getWidth() >> 1) + Resources.images[20].getWidth(), 88 + (Resources.images[20].getWidth() >> 1), true, false) || SweetBubblesCanvas.consumeKeyBit((byte)2, true) || SweetBubblesCanvas.consumeKeyBit((byte)14, true)) && SweetBubblesCanvas.infoPanel.getState() == 0 && SweetBubblesCanvas.menuPanel.getState() == 0) {
                                        ModeMenu.cursorSlot = 3;
                                        ModeMenu.animOffset = 220;
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                else if (!Resources.locked && (SweetBubblesCanvas.consumeKeyBit((byte)6, true) || SweetBubblesCanvas.wasButtonTapped(1) || SweetBubblesCanvas.consumeKeyBit((byte)4, true) || SweetBubblesCanvas.consumeKeyBit((byte)15, true) || SweetBubblesCanvas.menuPanel.isPressed(Prompt.closeButton))) {
                    Prompt.close();
                }
                // The panel gets frame time, left and right keys and the first pointer every frame
                // so it can animate and track presses.
                SweetBubblesCanvas.menuPanel.update(SweetBubblesCanvas.frameDelta, SweetBubblesCanvas.consumeKeyBit((byte)12, false) || SweetBubblesCanvas.consumeKeyBit((byte)0, false), SweetBubblesCanvas.consumeKeyBit((byte)18, false) || SweetBubblesCanvas.consumeKeyBit((byte)1, false), SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0], SweetBubblesCanvas.pointerState[0] == 1, SweetBubblesCanvas.pointerState[0] == 2, SweetBubblesCanvas.pointerState[0] == 0);
                break;
            }
            case 4: {
                // Confirm and back inputs are gathered once and passed to the result screen with
                // left and right, which are read without consuming them.
                final boolean up = SweetBubblesCanvas.consumeKeyBit((byte)5, true) || SweetBubblesCanvas.wasButtonTapped(0) || SweetBubblesCanvas.consumeKeyBit((byte)4, true) || SweetBubblesCanvas.consumeKeyBit((byte)15, true);
                final boolean down = SweetBubblesCanvas.consumeKeyBit((byte)6, true) || SweetBubblesCanvas.wasButtonTapped(1);
                final boolean left = SweetBubblesCanvas.consumeKeyBit((byte)12, false) || SweetBubblesCanvas.consumeKeyBit((byte)0, false);
                final boolean right = SweetBubblesCanvas.consumeKeyBit((byte)18, false) || SweetBubblesCanvas.consumeKeyBit((byte)1, false);
                ModeMenu.resultScreen.update(SweetBubblesCanvas.frameDelta, up, down, left, right);
                if (ModeMenu.resultScreen.isDone()) {
                    // After a game result the table of that game is marked with tableSlot (0 after
                    // 992, 2 after 993), and a result of 1 also marks the table as updated and
                    // passes RNKDATA to SaveStore before the tables open.
                    if (SweetBubblesCanvas.previousScreen == 992 || SweetBubblesCanvas.previousScreen == 993) {
                        ModeMenu.tableSlot = ((SweetBubblesCanvas.previousScreen == 992) ? 0 : 2);
                        if (ResultScreen.getResult() == 1) {
                            ModeMenu.tableUpdated[(SweetBubblesCanvas.previousScreen == 992) ? 0 : 1] = true;
                            SaveStore.load("RNKDATA", 0);
                        }
                        SweetBubblesCanvas.requestScreen(13);
                    }
                    else {
                        // On the registration path a result of 1 sets registrationState to 2 and
                        // adds 100 coins only the first time; any other result sets it to 1.
                        // Afterwards the player goes to screen 100 when previousScreen is 4 or
                        // more, else to name entry or the main menu depending on the stored name.
                        if (ResultScreen.getResult() == 1) {
                            if (SweetBubblesCanvas.registrationState != 2) {
                                SweetBubblesCanvas.registrationState = 2;
                                BubbleGame.totalCoins += 100;
                            }
                        }
                        else {
                            SweetBubblesCanvas.registrationState = 1;
                        }
                        SaveStore.load("SYSDATA", 0);
                        if (SweetBubblesCanvas.previousScreen >= 4) {
                            ModeMenu.nextScreen = 100;
                        }
                        else {
                            ModeMenu.nextScreen = (ModeMenu.playerName.equals("") ? 5 : 6);
                        }
                        SweetBubblesCanvas.requestScreen(ModeMenu.nextScreen);
                    }
                    break;
                }
                break;
            }
            case 5: {
                ModeMenu.keyElapsed = System.currentTimeMillis() - ModeMenu.lastKeyTime;
                // Confirm first removes leading spaces by shifting the name left: " AB" with
                // nameLength 3 counts one blank, moves 'A' and 'B' down one slot and leaves
                // nameLength 2. The name is only accepted if it is still non-empty and has
                // letters.
                if (SweetBubblesCanvas.consumeKeyBit((byte)5, true) || SweetBubblesCanvas.consumeKeyBit((byte)4, true) || SweetBubblesCanvas.wasButtonTapped(0)) {
                    int removed = 0;
                    for (int i = 0; i < ModeMenu.nameLength; ++i) {
                        if (ModeMenu.nameChars[i] != ' ') {
                            for (int n = 0; n < ModeMenu.nameLength - removed; ++n) {
                                ModeMenu.nameChars[n] = ModeMenu.nameChars[n + removed];
                            }
                            break;
                        }
                        ++removed;
                    }
                    ModeMenu.nameLength -= removed;
                    // Slots past nameLength are blanked. The name is built from all eight slots, a
                    // pin string is created, SYSDATA is passed to SaveStore, and the slide-out
                    // toward the main menu starts.
                    if (ModeMenu.nameLength > 0 && ModeMenu.nameHasLetters) {
                        for (int i = 0; i < ModeMenu.nameChars.length; ++i) {
                            if (i > ModeMenu.nameLength) {
                                ModeMenu.nameChars[i] = ' ';
                            }
                        }
                        ModeMenu.playerName = "";
                        for (int i = 0; i < ModeMenu.nameChars.length; ++i) {
                            ModeMenu.playerName += "" + ModeMenu.nameChars[i];
                        }
                        ModeMenu.pinCode = SweetBubblesCanvas.buildSeedString(7, "1");
                        SaveStore.load("SYSDATA", 0);
                        ModeMenu.nameConfirmed = true;
                        ModeMenu.nextScreen = 6;
                        SweetBubblesCanvas.lastKeyChar = '\0';
                    }
                }
                else if (SweetBubblesCanvas.consumeKeyBit((byte)2, true) || SweetBubblesCanvas.consumeKeyBit((byte)9, true) || (!SweetBubblesCanvas.debugEnabled && SweetBubblesCanvas.consumeKeyBit((byte)8, true))) {
                    if (ModeMenu.nameLength > 0) {
                        ModeMenu.nameChars[ModeMenu.nameLength - 1] = ' ';
                        if (ModeMenu.nameLength > 0) {
                            --ModeMenu.nameLength;
                        }
                    }
                    SweetBubblesCanvas.lastKeyChar = '\0';
                    ModeMenu.lastKeyIndex = -1;
                    ModeMenu.nameHasLetters = false;
                    for (int j = 0; j < ModeMenu.nameLength; ++j) {
                        if (ModeMenu.nameChars[j] != ' ') {
                            ModeMenu.nameHasLetters = true;
                            break;
                        }
                    }
                }
                // Slide-in, twice per frame by a quarter of the rest plus one, at most 55: from
                // 220 it goes 165 and then 123 in the first frame.
                if (ModeMenu.nameSlideX > 0 && !ModeMenu.nameConfirmed) {
                    ModeMenu.nameSlideX -= Math.min(55, ModeMenu.nameSlideX / 4 + 1);
                    ModeMenu.nameSlideX -= Math.min(55, ModeMenu.nameSlideX / 4 + 1);
                }
                // After confirm the widgets move 54 pixels per frame, and the next screen is
                // requested once the shift passes 176.
                if (ModeMenu.nameConfirmed) {
                    ModeMenu.nameSlideX += 54;
                    if (ModeMenu.nameSlideX > 176) {
                        SweetBubblesCanvas.requestScreen(ModeMenu.nextScreen);
                    }
                }
                // With debugEnabled, typed characters from lastKeyChar are used, upper-cased,
                // instead of multi-tap. At eight characters each new one overwrites the last slot.
                if (SweetBubblesCanvas.debugEnabled) {
                    if (SweetBubblesCanvas.lastKeyChar > '\0') {
                        if (ModeMenu.nameLength < 8) {
                            ++ModeMenu.nameLength;
                        }
                        final char charAt = new StringBuffer().append("").append(SweetBubblesCanvas.lastKeyChar).toString().toUpperCase().charAt(0);
                        ModeMenu.nameChars[ModeMenu.nameLength - 1] = charAt;
                        ModeMenu.nameHasLetters = false;
                        for (int n = 0; n < ModeMenu.nameLength; ++n) {
                            if (ModeMenu.nameChars[n] != ' ') {
                                ModeMenu.nameHasLetters = true;
                                break;
                            }
                        }
                        SweetBubblesCanvas.lastKeyChar = '\0';
                        ModeMenu.lastKeyTime = System.currentTimeMillis();
                    }
                    return;
                }
                // multi-tap entry on the numeric keypad
                int key = -1;
                if (SweetBubblesCanvas.consumeKeyBit((byte)12, true)) {
                    key = 0;
                }
                else if (SweetBubblesCanvas.consumeKeyBit((byte)13, true)) {
                    key = 1;
                }
                else if (SweetBubblesCanvas.consumeKeyBit((byte)14, true)) {
                    key = 2;
                }
                else if (SweetBubblesCanvas.consumeKeyBit((byte)15, true)) {
                    key = 3;
                }
                else if (SweetBubblesCanvas.consumeKeyBit((byte)16, true)) {
                    key = 4;
                }
                else if (SweetBubblesCanvas.consumeKeyBit((byte)17, true)) {
                    key = 5;
                }
                else if (SweetBubblesCanvas.consumeKeyBit((byte)18, true)) {
                    key = 6;
                }
                else if (SweetBubblesCanvas.consumeKeyBit((byte)19, true)) {
                    key = 7;
                }
                if (key == -1) {
                    return;
                }
                // A different key always opens a new slot. The same key within a second cycles to
                // the next letter in the current slot; after more than a second it opens a new
                // slot. Pressing the ABC key four times quickly gives A, B, C and then A again. At
                // eight characters a new slot is not added and the last slot is replaced.
                if (key != ModeMenu.lastKeyIndex) {
                    ModeMenu.repeatCount = 0;
                    ModeMenu.lastKeyIndex = key;
                    if (ModeMenu.nameLength < 8) {
                        ++ModeMenu.nameLength;
                    }
                }
                else {
                    if (ModeMenu.keyElapsed <= 1000L) {
                        ++ModeMenu.repeatCount;
                    }
                    else {
                        ModeMenu.repeatCount = 0;
                        if (ModeMenu.nameLength < 8) {
                            ++ModeMenu.nameLength;
                        }
                    }
                    if (ModeMenu.repeatCount >= ModeMenu.keypadLetters[key].length()) {
                        ModeMenu.repeatCount = 0;
                    }
                }
                final String letters = ModeMenu.keypadLetters[key];
                ModeMenu.nameChars[ModeMenu.nameLength - 1] = letters.charAt(ModeMenu.repeatCount);
                for (int j = 0; j < key; ++j) {
                    ModeMenu.keypadLetters[j].length();
                }
                ModeMenu.nameHasLetters = false;
                for (int k = 0; k < ModeMenu.nameLength; ++k) {
                    if (ModeMenu.nameChars[k] != ' ') {
                        ModeMenu.nameHasLetters = true;
                        break;
                    }
                }
                ModeMenu.lastKeyTime = System.currentTimeMillis();
                return;
            }
            case 6: {
                SpriteMenu.update();
                if (SpriteMenu.isActive()) {
                    if (SpriteMenu.isDone()) {
                        // The focus is stored as the next starting item of this menu. Going to the
                        // score tables resets tableSlot so they open in browsing mode.
                        ModeMenu.selectedSlot = (byte)SpriteMenu.getSelectedIndex();
                        if (ModeMenu.nextScreen == 13) {
                            ModeMenu.tableSlot = -1;
                        }
                        SweetBubblesCanvas.requestScreen(ModeMenu.nextScreen);
                    }
                    return;
                }
                if (SpriteMenu.isTapped() || SweetBubblesCanvas.wasButtonTapped(0)) {
                    // The chosen item's target screen comes from activeKeys, set from spriteKeysD.
                    ModeMenu.nextScreen = ModeMenu.activeKeys[(byte)SpriteMenu.getSelectedIndex()];
                    SpriteMenu.advance();
                }
                // Back leads to the exit prompt, screen 8.
                if (SpriteMenu.isBackPressed()) {
                    ModeMenu.nextScreen = 8;
                    SpriteMenu.advance();
                    return;
                }
                break;
            }
            case 8: {
                SpriteMenu.update();
                if (SpriteMenu.isActive()) {
                    if (SpriteMenu.isDone()) {
                        SweetBubblesCanvas.requestScreen(ModeMenu.nextScreen);
                    }
                    return;
                }
                if (SpriteMenu.isBackPressed()) {
                    ModeMenu.nextScreen = 6;
                    SpriteMenu.advance();
                    return;
                }
                if (SpriteMenu.isTapped() || SweetBubblesCanvas.wasButtonTapped(0)) {
                    // Item 0 returns to the main menu and item 1 calls Navigator.quit.
                    if (SpriteMenu.focus == 0) {
                        ModeMenu.nextScreen = 6;
                        SpriteMenu.advance();
                        return;
                    }
                    if (SpriteMenu.focus == 1) {
                        Navigator.quit();
                        return;
                    }
                    break;
                }
                break;
            }
            case 7: {
                SpriteMenu.update();
                if (SpriteMenu.isActive()) {
                    if (SpriteMenu.isDone()) {
                        SaveStore.load("SYSDATA", 0);
                        SweetBubblesCanvas.requestScreen(6);
                    }
                    return;
                }
                // The language item, always the last one when present, shows its values from
                // Strings.spriteIds and fallbackIds; the other items take theirs from
                // Strings.texts.
                if (SpriteMenu.focus != SpriteMenu.itemCount - 1 || Strings.options.length <= 1) {
                    SpriteMenu.activeLabels = Strings.texts;
                    SpriteMenu.altLabels = Strings.texts;
                }
                else {
                    SpriteMenu.altLabels = Strings.fallbackIds;
                    SpriteMenu.activeLabels = Strings.spriteIds;
                }
                // A tap confirms the options: they are passed to SaveStore with SYSDATA and the
                // menu leaves for the main menu when its animation is done.
                if (SpriteMenu.isTapped() || SweetBubblesCanvas.wasButtonTapped(0)) {
                    SaveStore.load("SYSDATA", 0);
                    SpriteMenu.advance();
                    return;
                }
                // A value change applies at once. Sound is item 0 and restarts track 0; vibration,
                // when supported, is item 1 and vibrates for 150 when switched on; language is the
                // next index and is applied to Strings.texts right away.
                if (SpriteMenu.isSelectionMade()) {
                    int index = 0;
                    if (SpriteMenu.getSelectedIndex() == 0) {
                        Sound.enabled = (SpriteMenu.getSelectedValue() != 0);
                        Sound.stop();
                        Sound.play((byte)0, true, 0);
                    }
                    ++index;
                    if (SweetBubblesCanvas.vibrationSupported) {
                        if (SpriteMenu.getSelectedIndex() == 1) {
                            SweetBubblesCanvas.vibrationEnabled = (SpriteMenu.getSelectedValue() != 0);
                            if (SweetBubblesCanvas.vibrationEnabled) {
                                SweetBubblesCanvas.vibrate(150);
                            }
                        }
                        ++index;
                    }
                    if (Strings.options.length > 1) {
                        if (SpriteMenu.getSelectedIndex() == index) {
                            Strings.selectedOne = SpriteMenu.itemIndices[index];
                            Strings.applyOption(Strings.options[Strings.selectedOne], 0, Strings.texts);
                        }
                        return;
                    }
                    break;
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Draws the shared menu background: bit 0 of colorIdx fills the screen and counts the frame,
     * then the frame image is centred and, if showLogo is set, image 6 is drawn near its top. If
     * the frame image is not loaded a plain fill is used instead.
     */
    public static void drawFrame(final Canvas g, final int colorIdx, final boolean showLogo) {
        g.setClip(0, 0, 220, 176);
        if ((colorIdx & 0x1) != 0x0) {
            g.setColor(-4267280);
            g.fillRect(0, 0, 220, 176);
            ++ModeMenu.frameCount;
        }
        if (Resources.images[5] != null) {
            g.drawImage(Resources.images[5], 110, 88, 3);
            if (showLogo) {
                // The logo's y is the top of the frame image plus a quarter of image 17's height.
                g.drawImage(Resources.images[6], 110, 88 - (Resources.images[5].getHeight() >> 1) + (Resources.images[17].getHeight() >> 2), 3);
            }
        }
        else {
            g.setColor(-292728);
            g.fillRect(0, 0, 220, 176);
        }
    }
    
    /**
     * Draws the current screen. It reads state set by enterState and updateState, so a screen must
     * have been entered before it is painted.
     */
    public static void paint(final Canvas g) {
        switch (SweetBubblesCanvas.screenId) {
            case 1: {
                g.setColor(-1);
                g.setClip(0, 0, 220, 176);
                g.fillRect(0, 0, 220, 176);
                if (Resources.images[0] != null) {
                    g.drawImage(Resources.images[0], 110, 88, 3);
                }
                g.setColor(-1);
                g.setClip(0, 0, 220, 176);
                g.fillRect(0, 0, 220, 176);
                if (Resources.images[0] != null) {
                    g.drawImage(Resources.images[0], 110, 88, 3);
                }
                return;
            }
            case 2:
            case 11: {
                drawFrame(g, 1, true);
                // The title is the label of the language the list's item currently holds, so it
                // changes while the player scrolls.
                SpriteMenu.drawTitle(g, Strings.labels[SpriteMenu.itemIndices[0]].toUpperCase(), 1, -1);
                SpriteMenu.draw(g);
                SweetBubblesCanvas.drawIcons(g, 17, -1, -1);
                return;
            }
            case 3: {
                drawFrame(g, 1, true);
                SpriteMenu.draw(g);
                SweetBubblesCanvas.drawIcons(g, 17, -1, -1);
                return;
            }
            case 4: {
                drawFrame(g, 1, false);
                ModeMenu.resultScreen.paint(g);
                return;
            }
            case 5: {
                drawFrame(g, 1, false);
                Text.drawText(g, 1, Strings.texts[31], 110 - ModeMenu.nameSlideX, 78, 65, -1);
                // Each character cell is 18 pixels wide starting at x 47, giving room for eight
                // letters in the 157-pixel box. The last letter is drawn with font 1 for a second
                // after its key press and with font 0 otherwise, showing it can still be cycled.
                int x = 47;
                g.setColor(-9137501);
                g.fillRoundRect(34 - ModeMenu.nameSlideX, 94, 157, 22, 6, 6);
                g.setColor(-16777216);
                for (int i = 0; i < ModeMenu.nameLength; ++i) {
                    int lastOffset = 0;
                    if (i == ModeMenu.nameLength - 1 && ModeMenu.keyElapsed <= 1000L) {
                        lastOffset = 1;
                    }
                    Text.drawText(g, lastOffset, new StringBuffer().append("").append(ModeMenu.nameChars[i]).toString(), x - ModeMenu.nameSlideX, 105, 3, -1);
                    x += 18;
                }
                // The underscore cursor blinks, shown 10 of every 20 frames, and is hidden once
                // the name has eight characters.
                if (ModeMenu.nameLength < 8 && SweetBubblesCanvas.frameCount % 20 < 10) {
                    Text.drawText(g, 0, "_", x - ModeMenu.nameSlideX, 105, 3, -1);
                }
                // The confirm icon appears only when the name could be accepted, matching the
                // check in updateState.
                SweetBubblesCanvas.drawIcons(g, (ModeMenu.nameLength > 0 && ModeMenu.nameHasLetters) ? 17 : -1, -1, -1);
                return;
            }
            case 6: {
                drawFrame(g, 1, true);
                SpriteMenu.draw(g);
                SweetBubblesCanvas.drawIcons(g, 17, -1, 19);
                return;
            }
            case 7: {
                drawFrame(g, 1, true);
                SpriteMenu.draw(g);
                SweetBubblesCanvas.drawIcons(g, 17, -1, -1);
                return;
            }
            case 8: {
                drawFrame(g, 11, true);
                SweetBubblesCanvas.drawIcons(g, 17, -1, 18);
                SpriteMenu.draw(g);
                return;
            }
            case 9: {
                drawFrame(g, 1, true);
                // Lines of the current page are drawn at the row pitch set for this screen,
                // starting at menuTop.
                for (int i = 0; i < MenuItems.pages[ModeMenu.menuRow].length; ++i) {
                    Text.drawText(g, 1, MenuItems.pages[ModeMenu.menuRow][i], 110, ModeMenu.menuTop + i * ModeMenu.ROW_HEIGHT_SMALL, 3, -1);
                }
                if (ModeMenu.cheatUnlocked) {
                    // Page arrows appear only after cheatUnlocked, matching the input check in
                    // updateState.
                    SpriteMenu.drawNav(g, ModeMenu.menuRow > 0, ModeMenu.menuRow < MenuItems.pages.length - 1);
                }
                SweetBubblesCanvas.drawIcons(g, -1, -1, 18);
                return;
            }
            case 10: {
                drawFrame(g, 1, false);
                // The subtraction binds before the shift, so this is (88 − half the frame height)
                // / 2: with a half height of 70, startY is 9.
                final int startY = 88 - Resources.images[5].getHalfHeight() >> 1;
                Text.drawText(g, 1, Strings.texts[ModeMenu.pageGlyphIds[ModeMenu.pageIndex]], 110, startY, 3, -1);
                final int maxWidth = Resources.images[5].getWidth() - Resources.images[20].getWidth() - (Resources.images[20].getWidth() >> 3);
                Text.drawTextBlock(g, 1, Strings.texts, ModeMenu.pageGlyphGroups[ModeMenu.pageIndex], 110, 88, maxWidth, Text.getFontHeight(1), 17, 2, ModeMenu.pageCharPos, 5 < ModeMenu.pageCharPos);
                // Page counter sits as far from the bottom as the title is from the top, but at
                // least half the height of font 0 plus one.
                final int pageY = 176 - Math.max(startY, (Text.getFontHeight(0) >> 1) + 1);
                final int pageTextWidth = Text.stringWidth(0, new StringBuffer().append(ModeMenu.pageIndex + 1).append(" / ").append(ModeMenu.pageCount).toString());
                Text.drawText(g, 0, new StringBuffer().append(ModeMenu.pageIndex + 1).append(" / ").append(ModeMenu.pageCount).toString(), 110, pageY, 3, -1);
                // The arrows blink, shown 3 of every 7 frames, and only when a page exists on that
                // side.
                if (ModeMenu.pageIndex > 0 && SweetBubblesCanvas.frameCount % 7 > 3) {
                    Text.drawText(g, 0, "<", 110 - pageTextWidth, pageY, 3, -1);
                }
                if (ModeMenu.pageIndex < ModeMenu.pageCount - 1 && SweetBubblesCanvas.frameCount % 7 > 3) {
                    Text.drawText(g, 0, ">", pageTextWidth + 110, pageY, 3, -1);
                }
                g.setClip(0, 0, 220, 176);
                SweetBubblesCanvas.drawIcons(g, -1, -1, 18);
                return;
            }
            case 12: {
                drawFrame(g, 1, true);
                SpriteMenu.draw(g);
                SweetBubblesCanvas.drawIcons(g, 17, -1, 18);
                return;
            }
            case 13: {
                g.setColor(-4267280);
                g.fillRect(0, 0, 220, 176);
                g.drawImage(Resources.images[5], 110, 88, 3);
                // Tables are hidden while a ranking request is pending. The row pitch is four
                // thirds of the font 0 height and the five rows are centred, shifted down by an
                // eighth of the logo height.
                if (!ModeMenu.dirty) {
                    final int iconOffset = (Resources.images[6] != null) ? (Resources.images[6].getHeight() >> 3) : 0;
                    final int rowHeight = Text.getFontHeight(0) + Text.getFontHeight(0) / 3;
                    final int tableHeight = rowHeight * 5;
                    switch (ModeMenu.cursorSlot) {
                        case 0: {
                            // Arrow image 20 on the right edge hints at the event table; it shows
                            // only while browsing with no panel open.
                            drawScoreTable(g, 119, 5, ModeMenu.zoneScores, 110, 88 - (tableHeight >> 1) + iconOffset, rowHeight, 0);
                            if (ModeMenu.tableSlot == -1 && !ModeMenu.dirty && SweetBubblesCanvas.menuPanel.getState() == 0) {
                                g.drawImage(Resources.images[20], 110 + (Resources.images[5].getWidth() >> 1), 88, 3);
                            }
                            break;
                        }
                        case 1: {
                            // Slide to the event table: as animOffset falls from 220 to 0, the
                            // zone table moves from x 110 to −110 and the event table from 330 to
                            // 110.
                            drawScoreTable(g, 119, 5, ModeMenu.zoneScores, -110 + ModeMenu.animOffset, 88 - (tableHeight >> 1) + iconOffset, rowHeight, 0);
                            drawScoreTable(g, 120, 5, ModeMenu.eventScores, 110 + ModeMenu.animOffset, 88 - (tableHeight >> 1) + iconOffset, rowHeight, 1);
                            break;
                        }
                        case 2: {
                            drawScoreTable(g, 120, 5, ModeMenu.eventScores, 110, 88 - (tableHeight >> 1) + iconOffset, rowHeight, 1);
                            if (ModeMenu.tableSlot == -1 && !ModeMenu.dirty && SweetBubblesCanvas.menuPanel.getState() == 0) {
                                g.drawImage(Resources.images[21], 110 - Resources.images[5].getHalfWidth(), 88, 3);
                            }
                            break;
                        }
                        case 3: {
                            // Slide back: the zone table moves from −110 to 110 and the event
                            // table from 110 to 330 as animOffset falls.
                            drawScoreTable(g, 119, 5, ModeMenu.zoneScores, 110 - ModeMenu.animOffset, 88 - (tableHeight >> 1) + iconOffset, rowHeight, 1);
                            drawScoreTable(g, 120, 5, ModeMenu.eventScores, 330 - ModeMenu.animOffset, 88 - (tableHeight >> 1) + iconOffset, rowHeight, 0);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    if (SweetBubblesCanvas.menuPanel.getState() == 0) {
                        // Icon 23 marks the request action while browsing and 20 marks starting a
                        // game.
                        SweetBubblesCanvas.drawIcons(g, (ModeMenu.tableSlot == -1) ? 23 : 20, -1, 18);
                    }
                }
                return;
            }
            default: {
                return;
            }
        }
    }
    
    /**
     * Shows a blinking CHEAT ON line while BubbleGame.trialMode is set. timer % 90 / 4 equal to 1
     * or 6 means frames 4 to 7 and 24 to 27 of each 90, two short flashes per cycle.
     */
    public static void paintCheatBanner(final Canvas g) {
        if (BubbleGame.trialMode) {
            ++ModeMenu.cheatBlinkTimer;
        }
        if (BubbleGame.trialMode && ((ModeMenu.cheatBlinkTimer % 90 / 4 > 0 && ModeMenu.cheatBlinkTimer % 90 / 4 < 2) || (ModeMenu.cheatBlinkTimer % 90 / 4 > 5 && ModeMenu.cheatBlinkTimer % 90 / 4 < 7))) {
            g.setClip(0, 0, 220, 176);
            Text.drawText(g, 1, "CHEAT ON", 110, 176 - Text.getFontHeight(1), 17, -1);
        }
    }
    
    /**
     * Bubble sort of whole rows by the score column, highest first. Only a strictly higher score
     * moves up, so equal scores keep their order; a score that is not a number makes
     * Integer.parseInt throw.
     */
    private static void sortScores(final String[][] scores, final int table) {
        for (int i = 0; i < scores.length - 1; ++i) {
            for (int j = 0; j < scores.length - i - 1; ++j) {
                if (Integer.parseInt(scores[j + 1][1]) > Integer.parseInt(scores[j][1])) {
                    final String[] temp = scores[j + 1];
                    scores[j + 1] = scores[j];
                    scores[j] = temp;
                }
            }
        }
    }
    
    /**
     * Puts a score into a full table by replacing the lowest row and resorting. A zero score, one
     * not above the lowest row, or a name and pin pair already listed changes nothing. With a
     * lowest row of 1000, a score of 1500 takes row 4 and sorting moves it up past any lower rows.
     */
    private static void insertScore(final String[][] scores, final int scoreColumn, final int nameColumn, final int pinColumn, final String score, final String nameId, final String pin) {
        if (Integer.parseInt(score) == 0 || Integer.parseInt(score) <= Integer.parseInt(scores[scores.length - 1][1])) {
            return;
        }
        for (int i = 0; i < scores.length; ++i) {
            if (pin.equals(scores[i][2]) && nameId.equals(scores[i][0])) {
                return;
            }
        }
        scores[scores.length - 1][1] = score;
        scores[scores.length - 1][0] = nameId;
        scores[scores.length - 1][2] = pin;
        sortScores(scores, 1);
    }
    
    /**
     * Returns the index of the last row whose third column equals value, or -1 when no row
     * matches; drawScoreTable uses it to find the player's row.
     */
    private static int findScoreRow(final String[][] scores, final int column, final String value) {
        int result = -1;
        for (int i = 0; i < scores.length; ++i) {
            if (value.equals(scores[i][2])) {
                result = i;
            }
        }
        return result;
    }
    
    /**
     * Draws one five-row table centred at centerX inside the frame's width: rank on the left, name
     * in an eight-character window and score aligned at the right edge. The name window is clipped
     * separately so long names can scroll through it.
     */
    private static void drawScoreTable(final Canvas g, final int imageIndex, final int rows, final String[][] scores, final int centerX, final int top, final int rowHeight, final int side) {
        g.setClip(110 - (Resources.images[5].getWidth() >> 1), 0, Resources.images[5].getWidth(), 176);
        g.drawImage(Resources.images[imageIndex], centerX, 88 - (Resources.images[5].getHeight() >> 1), 3);
        int left = centerX - ModeMenu.maxOffset;
        int right = centerX + ModeMenu.maxOffset;
        // long names scroll sideways while the table is still
        if (ModeMenu.animOffset == 0) {
            // While the table is still, the scroll grows by 0.025 per unit of frameDelta; once it
            // passes the row width it restarts at minus the width of eight X glyphs so the name
            // enters again from the window's left.
            ModeMenu.xTab += 0.025f * SweetBubblesCanvas.frameDelta;
            if (left + (int)ModeMenu.xTab > right) {
                ModeMenu.xTab = -Text.stringWidth(1, "XXXXXXXX");
            }
        }
        // Rows are highlighted only for a received table: the player's row, found by pin, gets a
        // blinking box behind it.
        if (ModeMenu.tableReceived[side]) {
            System.out.println(new StringBuffer().append("PlayerPos:").append(Ranking.getPlayerPosition(side)).toString());
            final int slot = findScoreRow(scores, 2, ModeMenu.pinCode);
            for (int i = 0; i < 5; ++i) {
                if (i != slot) {
                    g.setClip(110 - (Resources.images[5].getWidth() >> 1), 0, Resources.images[5].getWidth(), 176);
                    Text.drawText(g, 1, new StringBuffer().append(i + 1).append("- ").toString(), left, top + i * rowHeight, 20, -1);
                    // Opens a window eight X glyphs wide starting after the rank text, but not
                    // left of the frame, then intersects it with the frame so a sliding table is
                    // not drawn outside it.
                    g.setClip((Text.stringWidth(1, "1- ") + left > 110 - (Resources.images[5].getWidth() >> 1)) ? (Text.stringWidth(1, "1- ") + left) : (110 - (Resources.images[5].getWidth() >> 1)), 0, Text.stringWidth(1, "XXXXXXXX"), 176);
                    g.clipRect(110 - (Resources.images[5].getWidth() >> 1), 0, Resources.images[5].getWidth(), 176);
                    Text.drawText(g, 1, scores[i][0], Text.stringWidth(1, new StringBuffer().append(i + 1).append("- ").toString()) + left - ((Text.stringWidth(1, scores[i][0]) > Text.stringWidth(1, "XXXXXXXX")) ? ((int)ModeMenu.xTab) : 0), top + i * rowHeight, 20, -1);
                    g.setClip(110 - (Resources.images[5].getWidth() >> 1), 0, Resources.images[5].getWidth(), 176);
                    Text.drawText(g, 1, new StringBuffer().append(" ").append(scores[i][1]).toString(), right, top + i * rowHeight, 24, -1);
                }
                else {
                    if (SweetBubblesCanvas.isBlinkPhase(150)) {
                        g.setColor(-4118679);
                        // With Text flag 1 set to 1 the highlight box is an eighth of the font
                        // height shorter and starts that much higher.
                        if (Text.getFlag(1) == 1) {
                            g.fillRoundRect(left - 3, top + i * rowHeight - (Text.getFontHeight(1) >> 3), right - left + 6, Text.getFontHeight(1) - (Text.getFontHeight(1) >> 3), 0, 0);
                        }
                        else {
                            g.fillRoundRect(left - 3, top + i * rowHeight, right - left + 6, Text.getFontHeight(1), 0, 0);
                        }
                    }
                    g.setClip(110 - (Resources.images[5].getWidth() >> 1), 0, Resources.images[5].getWidth(), 176);
                    Text.drawText(g, 1, new StringBuffer().append(i + 1).append("- ").toString(), left, top + i * rowHeight, 20, -1);
                    g.setClip((Text.stringWidth(1, "1- ") + left > 110 - (Resources.images[5].getWidth() >> 1)) ? (Text.stringWidth(1, "1- ") + left) : (110 - (Resources.images[5].getWidth() >> 1)), 0, Text.stringWidth(1, "XXXXXXXX"), 176);
                    g.clipRect(110 - (Resources.images[5].getWidth() >> 1), 0, Resources.images[5].getWidth(), 176);
                    Text.drawText(g, 1, scores[i][0], Text.stringWidth(1, new StringBuffer().append(i + 1).append("- ").toString()) + left - ((Text.stringWidth(1, scores[i][0]) > Text.stringWidth(1, "XXXXXXXX")) ? ((int)ModeMenu.xTab) : 0), top + i * rowHeight, 20, -1);
                    g.setClip(110 - (Resources.images[5].getWidth() >> 1), 0, Resources.images[5].getWidth(), 176);
                    Text.drawText(g, 1, new StringBuffer().append(" ").append(scores[i][1]).toString(), right, top + i * rowHeight, 24, -1);
                }
            }
        }
        else {
            for (int i = 0; i < 5; ++i) {
                g.setClip(110 - (Resources.images[5].getWidth() >> 1), 0, Resources.images[5].getWidth(), 176);
                Text.drawText(g, 1, new StringBuffer().append(i + 1).append("- ").toString(), left, top + i * rowHeight, 20, -1);
                g.setClip((Text.stringWidth(1, "1- ") + left > 110 - (Resources.images[5].getWidth() >> 1)) ? (Text.stringWidth(1, "1- ") + left) : (110 - (Resources.images[5].getWidth() >> 1)), 0, Text.stringWidth(1, "XXXXXXXX"), 176);
                g.clipRect(110 - (Resources.images[5].getWidth() >> 1), 0, Resources.images[5].getWidth(), 176);
                Text.drawText(g, 1, scores[i][0], Text.stringWidth(1, new StringBuffer().append(i + 1).append("- ").toString()) + left - ((Text.stringWidth(1, scores[i][0]) > Text.stringWidth(1, "XXXXXXXX")) ? ((int)ModeMenu.xTab) : 0), top + i * rowHeight, 20, -1);
                g.setClip(110 - (Resources.images[5].getWidth() >> 1), 0, Resources.images[5].getWidth(), 176);
                Text.drawText(g, 1, new StringBuffer().append(" ").append(scores[i][1]).toString(), right, top + i * rowHeight, 24, -1);
            }
        }
        g.setClip(0, 0, 220, 176);
    }
    
    /**
     * Replaces one table (page 0 zone, 1 event) with the five rows held by Ranking: name from
     * field 1, score from field 0, pin from field 2. If any name or score is null or a name equals
     * "nobody", the old names and scores are restored and the status becomes 2; otherwise the
     * table is marked received and saved, status becomes 3, the local score is inserted and
     * RNKDATA is passed to SaveStore.
     */
    public static void loadScores(int page) {
        // Backup is taken first because the rows below are overwritten before they are checked.
        for (int i = 0; i < ModeMenu.zoneScores.length; ++i) {
            if (page == 0) {
                ModeMenu.backupScores[i][0] = ModeMenu.zoneScores[i][0];
                ModeMenu.backupScores[i][1] = ModeMenu.zoneScores[i][1];
            }
            else {
                ModeMenu.backupScores[i][0] = ModeMenu.eventScores[i][0];
                ModeMenu.backupScores[i][1] = ModeMenu.eventScores[i][1];
            }
        }
        for (int i = 0; i < 5; ++i) {
            if (page == 0) {
                ModeMenu.zoneScores[i][0] = Ranking.getEntry(0, i, 1);
                ModeMenu.zoneScores[i][1] = Ranking.getEntry(0, i, 0);
                ModeMenu.zoneScores[i][2] = Ranking.getEntry(0, i, 2);
            }
            else {
                ModeMenu.eventScores[i][0] = Ranking.getEntry(1, i, 1);
                ModeMenu.eventScores[i][1] = Ranking.getEntry(1, i, 0);
                ModeMenu.eventScores[i][2] = Ranking.getEntry(1, i, 2);
            }
        }
        boolean corruption = false;
        for (int i = 0; i < 5; ++i) {
            if (page == 0) {
                if (ModeMenu.zoneScores[i][0] == null || ModeMenu.zoneScores[i][1] == null || ModeMenu.zoneScores[i][0].equals("nobody")) {
                    corruption = true;
                    break;
                }
            }
            else if (ModeMenu.eventScores[i][0] == null || ModeMenu.eventScores[i][1] == null || ModeMenu.eventScores[i][0].equals("nobody")) {
                corruption = true;
                break;
            }
        }
        if (corruption) {
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            System.out.println(new StringBuffer().append("MODE MENU: DATOS CORRUPTOS, SE PROCEDE A RESTABLECER - TABLA: ").append(page).toString());
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            for (int i = 0; i < ModeMenu.zoneScores.length; ++i) {
                if (page == 0) {
                    ModeMenu.zoneScores[i][0] = ModeMenu.backupScores[i][0];
                    ModeMenu.zoneScores[i][1] = ModeMenu.backupScores[i][1];
                }
                else {
                    ModeMenu.eventScores[i][0] = ModeMenu.backupScores[i][0];
                    ModeMenu.eventScores[i][1] = ModeMenu.backupScores[i][1];
                }
            }
            ModeMenu.resultStatus = 2;
            // A rejected table is not marked received, so its player row is not highlighted.
            ModeMenu.tableReceived[page] = false;
        }
        else {
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            System.out.println(new StringBuffer().append("MODE MENU: DATOS RECIBIDOS OK - DATOS VALIDADOS OK - TABLA: ").append(page).toString());
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            ModeMenu.tableReceived[page] = true;
            ModeMenu.tableSaved[page] = true;
            ModeMenu.resultStatus = 3;
            // The local score goes in after the download so a score better than the lowest row
            // appears in the table, unless that name and pin are already listed.
            insertScore((page == 0) ? ModeMenu.zoneScores : ModeMenu.eventScores, 1, 0, 2, new StringBuffer().append("").append((page == 0) ? ModeMenu.zoneScore : ModeMenu.eventScore).toString(), ModeMenu.playerName, ModeMenu.pinCode);
            SaveStore.load("RNKDATA", 0);
        }
    }
}
