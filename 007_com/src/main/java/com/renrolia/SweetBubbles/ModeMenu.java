/*
 * Runs the game's front-end screens from three static entry points keyed on
 * SweetBubblesCanvas.gameState. enterState prepares sprite marks, menus and counters when a state
 * begins. updateState consumes input each frame and calls requestState to move on. The two
 * drawState overloads paint the current state. Most menus are built by setupItems into ChoiceMenu,
 * and the chosen target is parked in nextState and only requested once ChoiceMenu reports it is
 * done and selected. State 5 is a multi-tap name editor, and state 13 shows two five-row ranking
 * tables that loadTable can refill through SoundManager, merge with the player's score and persist
 * with RecordStore. Everything lives in static fields shared by these calls, so a state's
 * updateState and drawState rely on the fields its enterState set.
 */
package com.renrolia.SweetBubbles;

import com.renrolia.SweetBubbles.Game;
import com.renrolia.SweetBubbles.BitmapFont;
import com.renrolia.SweetBubbles.BubbleGame;
import com.renrolia.SweetBubbles.ChoiceMenu;
import com.renrolia.SweetBubbles.DialogScreen;
import com.renrolia.SweetBubbles.GameScreen;
import com.renrolia.SweetBubbles.Options;
import com.renrolia.SweetBubbles.RecordStore;
import com.renrolia.SweetBubbles.SpriteManager;
import com.renrolia.SweetBubbles.SweetBubblesCanvas;
import com.renrolia.SweetBubbles.Audio;
import unnamed.ClipPainter;
import unnamed.SoundManager;
import unnamed.Platform;
import unnamed.Image;
import unnamed.SpeechBubble;
import unnamed.WorldMapScreen;

public final class ModeMenu {
    /**
     * Obtained in enterState state 4 from DialogScreen.getInstance() and used only by the state 4
     * update and paint, so it is null until state 4 has been entered once.
     */
    private static DialogScreen dialog;
    /**
     * An empty string means no name has been entered yet: states 3 and 4 then route to name entry
     * (5) instead of the main menu (6). After confirmation in state 5 it holds all eight
     * nameChars, trailing blanks included, so it never exceeds the eight-slot buffer that
     * enterState copies it back into.
     */
    public static String playerName = "";
    /**
     * Rebuilt on every name confirmation by buildRandomTag(7, "1"). It is matched against column 2
     * of a ranking row, both to find the player's own row for highlighting and to refuse a
     * duplicate entry in insertScore.
     */
    public static String randomTag = "";
    /**
     * Set to 0 on entering the rankings, 2 when a fetch cannot be used (mode 2 or corrupt data,
     * which triggers the message popup), and 3 after loadTable validated a table.
     */
    public static int resultState = 0;
    /**
     * -1 means the rankings are only being browsed, so arrows and the fetch on confirm are active.
     * 0 or 2 is set after the dialog reached from state 992 or 993: it locks focus to table A or
     * B, and confirm then starts play mode 1 or 2.
     */
    public static int tableChoice = -1;
    /**
     * Per table (0 = tableA, 1 = tableB), true once loadTable accepted fetched data. drawTable
     * then highlights the row whose tag matches randomTag. It is cleared again when a later fetch
     * is rejected.
     */
    private static boolean[] tableSaved = {false, false};
    /**
     * Set together with tableSaved on a valid fetch but never cleared here. While both flags of a
     * table are false, entering state 13 writes the local name and score into that table's last
     * row.
     */
    public static boolean[] tableValid = {false, false};
    /**
     * Flag per table set when the dialog opened from state 992 (index 0) or 993 (index 1) returns
     * result 1; it is written, not read, in this class.
     */
    public static boolean[] tableBeaten = {false, false};
    /**
     * Five rows of {name, score as a decimal string, tag}, kept sorted by score with the highest
     * first. Scores must parse as int for sortTable and insertScore, and row 4 is the one
     * overwritten by new entries. Table A pairs with focus 0, loadTable kind 0, play mode 1 and
     * standardScore.
     */
    public static String[][] tableA = {new String[]{"ABC_Z", "5000", "pass"}, new String[]{"DEF_Z", "4000", "pass"}, new String[]{"GHI_Z", "3000", "pass"}, new String[]{"JKM_Z", "2000", "pass"}, new String[]{"NMS_Z", "1000", "pass"}};
    /**
     * Same layout as tableA, paired with focus 2, loadTable kind 1, play mode 2 and eventScore.
     */
    public static String[][] tableB = {new String[]{"ABC_E", "5000", "pass"}, new String[]{"DEF_E", "4000", "pass"}, new String[]{"GHI_E", "3000", "pass"}, new String[]{"JKM_E", "2000", "pass"}, new String[]{"NMS_E", "1000", "pass"}};
    /**
     * Font state 1 as it was on entering state 13, which forces it to 1. State 6 restores it when
     * arriving from 13.
     */
    private static int savedState = 0;
    /**
     * Backup of the name and score columns only, taken by loadTable before it overwrites a table,
     * so a rejected fetch can put the previous rows back.
     */
    private static String[][] defaultTable = new String[5][2];
    public static int standardScore = 0;
    public static int eventScore = 0;
    /**
     * True from the moment a ranking fetch is started until SweetBubblesCanvas.sound reports
     * ready. While it is set, the tables are not drawn and input is not read for the rankings.
     */
    private static boolean choosing = false;
    /**
     * Pixel offset of the table slide: set to 128 when an arrow is taken, decayed each update, and
     * 0 when no slide is running. The name marquee only advances at 0.
     */
    private static int slideTimer = 0;
    /**
     * Half the width of a full sample row in font 1, capped in enterState so the row fits inside
     * the frame image. drawTable spans each row from x - slideWidth to x + slideWidth.
     */
    private static int slideWidth = 0;
    /**
     * Shared marquee position for names wider than eight X characters. It is one value for every
     * row and both tables.
     */
    private static float slideOffset = 0.0f;
    /**
     * 0 shows tableA and 2 shows tableB. 1 is the slide from A to B and 3 the slide from B to A,
     * and they settle to 2 and 0 once slideTimer reaches 0.
     */
    private static int focus = 0;
    /**
     * Start of the splash in state 1; both the skip timing and the fades are measured from it.
     */
    private static long modeStartTime = 0;
    /**
     * Indexed by gameState and handed to ChoiceMenu.setup by setupItems, so any state that calls
     * setupItems needs an entry here.
     */
    private static byte[] stateIndexes = new byte[]{-1, -1, -1, 9, -1, -1, -1, -1, 6, -1, 23, -1, -1, 17, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * One single-entry group per row of the state 8 menu; buttonIndexesB is its result map.
     */
    private static final byte[][] startButtons = {new byte[]{8}, new byte[]{7}};
    /**
     * Row groups for the state 3 menu, whose row 0 turns sound off and any other row turns it on.
     */
    private static byte[][] buttonsA = {new byte[]{8}, new byte[]{7}};
    private static byte[] buttonIndexes = {-1, -1};
    private static byte[] buttonIndexesB = {-1, -1};
    /**
     * Five row groups of the main menu (state 6). tableKeys gives the state each row leads to: row
     * 0 to 12, row 1 to 7, row 2 to 9, row 3 to 10 and row 4 to 13.
     */
    private static byte[][] tableIds = {new byte[]{1}, new byte[]{2}, new byte[]{4}, new byte[]{3}, new byte[]{25}};
    private static byte[] tableKeys = {12, 7, 9, 10, 13};
    /**
     * The first two groups give the two choices of the sound row and the vibration row in the
     * options menu.
     */
    private static byte[][] listIndexes = {new byte[]{8, 7}, new byte[]{8, 7}, new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
    /**
     * Second label index sets passed as drawBytesB for the options rows, in the same row order as
     * listIndexes.
     */
    private static byte[][] alternateIndexes = {new byte[]{38, 38}, new byte[]{39, 39}, new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
    /**
     * Three rows of the state 12 menu. textSlots maps row 0 to state 50 and rows 1 and 2 to state
     * 101.
     */
    private static byte[][] textIndexes = {new byte[]{33}, new byte[]{34}, new byte[]{35}};
    private static byte[] textSlots = {50, 101, 101};
    /**
     * Per-row label index arrays passed to ChoiceMenu; drawBytesB holds the alternate set used
     * only by the options menu.
     */
    private static byte[][] drawBytes;
    private static byte[][] drawBytesB;
    /**
     * String ids of the row labels for the menus that setupItems builds row by row.
     */
    private static int[] drawIds;
    /**
     * Maps the selected row to the next state for states 6 and 12. In the default branch it is
     * replaced only when a non-null result array is passed.
     */
    private static byte[] resultMap;
    /**
     * Target state held while ChoiceMenu plays its closing animation; it is requested once
     * isDone() and isSelected() are both true.
     */
    private static int nextState;
    /**
     * Main-menu row stored when leaving state 6 and passed back into setup, so returning to the
     * menu restores the cursor.
     */
    static int selectedRow;
    /**
     * Menu baseline, 80 plus half a font-1 line, set on each setupItems call.
     */
    private static short menuY;
    /**
     * One and a half font-0 lines; for example a line height of 10 gives 10 + (10 >> 1) = 15
     * pixels between items.
     */
    public static int itemSpacing = (BitmapFont.getLineHeight(0) + (BitmapFont.getLineHeight(0) >> 1));
    private static final int lineSpacing = BitmapFont.getLineHeight(1);
    /**
     * Page of Options.texts shown in state 9. It can only move after the hidden unlock sequence
     * has run.
     */
    private static int listIndex = 0;
    /**
     * Top of the state 9 text block, computed for page 0 when the state is entered.
     */
    private static int listY;
    /**
     * Page title string ids for keypad devices; shortIconsMulti holds each page's body line ids.
     * Keypad devices get four pages.
     */
    private static final short[] shortIcons = {64, 64, 65, 66};
    private static final short[][] shortIconsMulti = {new short[]{67}, new short[]{68}, new short[]{69}, new short[]{70}};
    /**
     * Pointer devices get three pages, one fewer than keypad devices.
     */
    private static final short[] shortStarts = {64, 65, 66};
    private static final short[][] shortStartsMulti = {new short[]{71}, new short[]{72}, new short[]{73}};
    /**
     * Current page of the state 10 help screens; pageCount is the length of the chosen set.
     */
    private static int pageIndex;
    /**
     * Progress through the current page text. It grows by 2 per keypad frame and is fixed at 999
     * on pointer devices, so pages show at once there.
     */
    private static int pageOffset;
    private static int pageCount;
    private static short[][] pageSprites;
    private static short[] pageStarts;
    /**
     * Letters cycled by the eight letter keys; keyIndex 0 to 7 picks a group and repeated presses
     * step through it.
     */
    private static final String[] letterGroups = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
    /**
     * Eight-slot name buffer in which a space means blank. nameLength counts the slots in use.
     */
    private static char[] nameChars = {' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
    /**
     * Horizontal offset of the whole name screen. It starts at 128 so the screen slides in, decays
     * to 0, and after confirmation grows until it passes 160, which triggers the state change.
     */
    private static int shakeAmount;
    private static int nameLength = 0;
    /**
     * Time of the last letter key. keyHoldTime is the time since then: within 1000 ms the same key
     * cycles the last letter, otherwise it adds a new one.
     */
    private static long lastKeyTime;
    private static long keyHoldTime;
    /**
     * Key group of the previous letter press and how many times it has been repeated; together
     * they index the letter shown in the last slot.
     */
    private static int lastKey = -1;
    private static int repeatCount = 0;
    /**
     * True when at least one of the first nameLength slots is not blank. Confirmation needs it,
     * and so does the confirm soft key.
     */
    private static boolean nameValid;
    private static boolean nameConfirmed;
    /**
     * Counts frames painted with background bit 0 set; it is only incremented here.
     */
    private static int cheatFrame = 0;
    /**
     * Becomes true after the first sixteen-press toggle in state 9 and is never cleared here. Once
     * set, it enables paging and arrows on the state 9 text.
     */
    private static boolean cheatUnlocked = false;
    /**
     * Press counters for the two hidden sequences in state 9; each resets to 0 on entering the
     * state and after reaching 16.
     */
    private static int cheatPresses = 0;
    private static int resetPresses = 0;
    /**
     * Frame counter that drives the CHEAT ON blink in drawCheatLabel; it restarts when the mode is
     * switched on.
     */
    private static int cheatTimer;

    /**
     * Called once when a state begins. It builds a SpriteManager mark list for the state's images,
     * commits it, and then prepares the menu, dialog or counters that updateState and drawState
     * read for that state.
     */
    public static void enterState() {
        // Every state except the splash starts from the same common set of marks. Each case then
        // adds its own ids before committing, and the default case commits just the common set.
        if (SweetBubblesCanvas.gameState != 1) {
            SpriteManager.clearMarks();
            SpriteManager.markForUnload(4);
            SpriteManager.markForUnload(5);
            SpriteManager.markForUnload(18);
            SpriteManager.markForUnload(17);
            SpriteManager.markForUnload(19);
            SpriteManager.markForUnload(20);
            SpriteManager.markForUnload(21);
            SpriteManager.markForUnload(6);
        }
        switch (SweetBubblesCanvas.gameState) {
            case 1:
                // The splash clears the list and marks only image 0, which is what drawState state
                // 1 paints.
                SpriteManager.clearMarks();
                SpriteManager.markForUnload(0);
                SpriteManager.commitMarks(false);
                SweetBubblesCanvas.stateCounter = 0;
                // The splash timing in updateState and the fades in drawState both measure from
                // this value.
                modeStartTime = System.currentTimeMillis();
                return;
            case 2:
                SpriteManager.markForUnload(3);
                SpriteManager.commitMarks(false);
                // One group that lists every level index 0 to n-1, with a -1 result for each, so
                // the language menu shows all entries. The choice is read back with pickIndex(0).
                byte[][] items = new byte[1][Game.levelIndexes.length];
                for (int i = 0; i < items[0].length; i++) {
                    items[0][i] = (byte) i;
                }
                byte[] ids = new byte[Game.levelIndexes.length];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = -1;
                }
                setupItems(items, ids);
                return;
            case 3:
                SpriteManager.markForUnload(3);
                SpriteManager.commitMarks(false);
                setupItems(buttonsA, buttonIndexes);
                return;
            case 4:
                SpriteManager.markForUnload(17);
                SpriteManager.markForUnload(18);
                SpriteManager.markForUnload(5);
                SpriteManager.markForUnload(109);
                // Arriving from state 992 or 993, the dialog is built with image 11, a different
                // first and last string and the trailing flags 2, true, false. Otherwise it uses
                // image 2 and 1, false, true. updateState state 4 checks the same two states to
                // decide where to go.
                if (SweetBubblesCanvas.previousState == 992 || SweetBubblesCanvas.previousState == 993) {
                    SpriteManager.markForUnload(11);
                } else {
                    SpriteManager.markForUnload(2);
                }
                SpriteManager.commitMarks(false);
                dialog = DialogScreen.getInstance();
                if (SweetBubblesCanvas.previousState == 992 || SweetBubblesCanvas.previousState == 993) {
                    dialog.init(new String[]{Game.strings[76], Game.strings[63], Game.strings[57], Game.strings[58], Game.strings[59], Game.strings[60], Game.strings[79]}, SpriteManager.images[17].getWidth(), SpriteManager.images[17].getHeight(), SpriteManager.images[11], SpriteManager.images[109], 2, true, false);
                    return;
                } else {
                    dialog.init(new String[]{Game.strings[56], Game.strings[63], Game.strings[57], Game.strings[58], Game.strings[59], Game.strings[60], Game.strings[62]}, SpriteManager.images[17].getWidth(), SpriteManager.images[17].getHeight(), SpriteManager.images[2], SpriteManager.images[109], 1, false, true);
                    return;
                }
            case 5:
                // Copies the current name back into the buffer so that editing continues from it.
                // This relies on playerName having at most eight characters, which state 5
                // guarantees when it builds it.
                if (!playerName.equals("")) {
                    for (int i = 0; i < playerName.length(); i++) {
                        nameChars[i] = playerName.charAt(i);
                    }
                    nameLength = playerName.length();
                }
                // Clears the pending typed character and restarts the slide-in from 128. Both
                // flags are cleared so confirmation has to be earned again.
                SweetBubblesCanvas.keyChar = (char) 0;
                shakeAmount = 128;
                nameConfirmed = false;
                nameValid = false;
                if (SweetBubblesCanvas.hasPointer) {
                    return;
                }
                return;
            case 6:
                // Restarts tone 0 when something was playing on arrival at the main menu.
                if (Audio.lastPlay != 0) {
                    Audio.stop();
                    Audio.playTone((byte) 0, true, 0);
                }
                SpriteManager.markForUnload(7);
                SpriteManager.markForUnload(8);
                SpriteManager.markForUnload(9);
                SpriteManager.markForUnload(10);
                SpriteManager.markForUnload(11);
                SpriteManager.markForUnload(70);
                // The commit flag is true only when arriving from a state numbered 50 or higher,
                // such as 50 or 101, which states 12 and 13 request.
                SpriteManager.commitMarks(SweetBubblesCanvas.previousState >= 50);
                // Undoes the font state change that entering the rankings made.
                if (SweetBubblesCanvas.previousState == 13) {
                    BitmapFont.setState(1, savedState);
                }
                setupItems(tableIds, tableKeys);
                return;
            case 7:
                SpriteManager.markForUnload(16);
                SpriteManager.markForUnload(15);
                SpriteManager.markForUnload(72);
                SpriteManager.markForUnload(25);
                SpriteManager.commitMarks(false);
                setupItems(listIndexes, null);
                return;
            case 8:
                SpriteManager.markForUnload(3);
                SpriteManager.commitMarks(false);
                setupItems(startButtons, buttonIndexesB);
                return;
            case 9:
                // Always opens on the first text page, with both hidden press counters reset.
                listIndex = 0;
                // Places the block by its line count. For example, five lines with lineSpacing 10
                // give ((4 * 10) >> 1) - 5 = 15, so listY = 65 and the lines sit at 65, 75, 85, 95
                // and 105.
                listY = 80 - ((((Options.texts[listIndex].length - 1) * lineSpacing) >> 1) - (lineSpacing / 2));
                cheatPresses = 0;
                resetPresses = 0;
                return;
            case 10:
                // Pointer devices get the three-page set and keypad devices the four-page set;
                // pageCount follows the chosen array.
                if (SweetBubblesCanvas.hasPointer) {
                    pageSprites = shortStartsMulti;
                    pageStarts = shortStarts;
                } else {
                    pageSprites = shortIconsMulti;
                    pageStarts = shortIcons;
                }
                pageIndex = 0;
                pageCount = pageSprites.length;
                SweetBubblesCanvas.pausedTotal = SweetBubblesCanvas.elapsedTime;
                return;
            case 12:
                SpriteManager.markForUnload(12);
                SpriteManager.markForUnload(13);
                SpriteManager.markForUnload(14);
                SpriteManager.commitMarks(false);
                setupItems(textIndexes, textSlots);
                return;
            case 13:
                SpriteManager.markForUnload(5);
                SpriteManager.markForUnload(18);
                SpriteManager.markForUnload(23);
                SpriteManager.markForUnload(119);
                SpriteManager.markForUnload(120);
                SpriteManager.markForUnload(109);
                SpriteManager.commitMarks(false);
                // Entering the rankings saves font state 1 and, if that font page is loaded,
                // switches it to state 1. State 6 restores it later.
                resultState = 0;
                savedState = BitmapFont.getState(1);
                if (BitmapFont.pages[1][0] != null) {
                    BitmapFont.setState(1, 1);
                }
                RecordStore.writeRecord("RNKDATA", 1);
                // While a table has never been validated, the local player takes its last row and
                // the sort lifts it to its rank. For example, with scores 5000 down to 1000 and
                // standardScore 3500, row 4 becomes the player with 3500 and the sort orders the
                // table 5000, 4000, 3500, 3000, 2000. Row 4 keeps the tag that was already there.
                if (!tableSaved[0] && !tableValid[0]) {
                    tableA[4][0] = playerName;
                    tableA[4][1] = Integer.toString(standardScore);
                    sortTable(tableA, 1);
                }
                if (!tableSaved[1] && !tableValid[1]) {
                    tableB[4][0] = playerName;
                    tableB[4][1] = Integer.toString(eventScore);
                    sortTable(tableB, 1);
                }
                // A dialog from 992, or tableChoice 0, opens on table A, and one from 993, or
                // tableChoice 2, opens on table B. Browsing (-1) opens on table A, and any other
                // value keeps the previous focus.
                if (SweetBubblesCanvas.previousState == 992 || tableChoice == 0) {
                    focus = 0;
                } else if (SweetBubblesCanvas.previousState == 993 || tableChoice == 2) {
                    focus = 2;
                } else if (tableChoice == -1) {
                    focus = 0;
                }
                // Half the width of a sample row. It is capped by the frame's centre minus image
                // 20's centre and half of that again, so the row stays clear of the arrow image.
                slideWidth = BitmapFont.getTextWidth(1, "1- XXXXXXXX XXXXX") >> 1;
                if (slideWidth > ((SpriteManager.images[5].getCenterX() - SpriteManager.images[20].getCenterX()) - (SpriteManager.images[20].getCenterX() >> 1))) {
                    slideWidth = (SpriteManager.images[5].getCenterX() - SpriteManager.images[20].getCenterX()) - (SpriteManager.images[20].getCenterX() >> 1);
                }
                choosing = false;
                // Drops input left over from the previous screen so it cannot confirm or page
                // right away.
                SweetBubblesCanvas.resetInput();
                return;
            default:
                SpriteManager.commitMarks(false);
                return;
        }
    }

    /**
     * Turns row groups into a ChoiceMenu layout for the current gameState. It also fills
     * drawBytes, drawIds and resultMap, which updateState uses to turn the chosen row into the
     * next state. The state 6 and 12 branches expect exactly five and three groups.
     */
    private static void setupItems(byte[][] groups, byte[] result) {
        int count = groups.length;
        // Baseline shared by the list-style menus: 80 plus half a font-1 line.
        menuY = (short) (80 + (BitmapFont.getLineHeight(1) / 2));
        switch (SweetBubblesCanvas.gameState) {
            case 2:
                drawBytes = groups;
                int levelCount = groups.length;
                ChoiceMenu.setup(Game.levelIndexes, drawBytes, stateIndexes[SweetBubblesCanvas.gameState], (short) 64, menuY, 0, levelCount, 3, 0, 0, itemSpacing);
                ChoiceMenu.animate = false;
                if (SweetBubblesCanvas.gameState == 11) {
                    ChoiceMenu.selectedIndex = Game.selectedSlot;
                    return;
                }
                return;
            case 6:
                // Main menu: row i shows label id 7 + i and leads to result[i]. The cursor starts
                // on selectedRow, so returning from a submenu keeps the previous choice.
                drawBytes = new byte[groups.length][];
                resultMap = new byte[groups.length];
                drawIds = new int[groups.length];
                drawBytes[0] = groups[0];
                resultMap[0] = result[0];
                drawIds[0] = 7;
                drawBytes[1] = groups[1];
                resultMap[1] = result[1];
                drawIds[1] = 8;
                drawBytes[2] = groups[2];
                resultMap[2] = result[2];
                drawIds[2] = 9;
                drawBytes[3] = groups[3];
                resultMap[3] = result[3];
                drawIds[3] = 10;
                drawBytes[4] = groups[4];
                resultMap[4] = result[4];
                drawIds[4] = 11;
                ChoiceMenu.setup(drawIds, Game.strings, drawBytes, null, null, stateIndexes[SweetBubblesCanvas.gameState], (short) 64, (short) 80, selectedRow, 2, 3, 0);
                ChoiceMenu.animate = true;
                return;
            case 7:
                // sound row always, vibration and language rows only when available
                int rowCount = 0 + 1;
                if (SweetBubblesCanvas.vibrateSupported) {
                    rowCount++;
                }
                if (Game.levelBytes.length > 1) {
                    rowCount++;
                }
                drawBytes = new byte[rowCount][];
                drawBytesB = new byte[rowCount][];
                drawIds = new int[rowCount];
                int nameIndex = 0;
                drawBytes[0] = groups[0];
                drawBytesB[0] = alternateIndexes[0];
                drawIds[0] = 16;
                nameIndex = 0 + 1;
                if (SweetBubblesCanvas.vibrateSupported) {
                    drawBytes[1] = groups[1];
                    drawBytesB[1] = alternateIndexes[1];
                    drawIds[1] = 72;
                    nameIndex++;
                }
                if (Game.levelBytes.length > 1) {
                    // The language row offers one entry per name, indexed 0 to names.length - 1.
                    // updateState swaps its labels in while the cursor sits on it.
                    drawBytes[nameIndex] = new byte[Game.names.length];
                    drawBytesB[nameIndex] = new byte[Game.names.length];
                    for (int i = 0; i < Game.names.length; i++) {
                        drawBytes[nameIndex][i] = (byte) i;
                        drawBytesB[nameIndex][i] = (byte) i;
                    }
                    drawIds[nameIndex] = 15;
                }
                ChoiceMenu.setup(drawIds, Game.strings, drawBytes, Game.strings, drawBytesB, stateIndexes[SweetBubblesCanvas.gameState], (short) 64, (short) 75, 0, 2, 3, 0);
                ChoiceMenu.animate = true;
                // Current values are pushed in the same row order as the rows were built. Sound on
                // gives choice 1, and the language row starts on Game.selectedSlot.
                int choiceId = 0;
                ChoiceMenu.setChoice(0, Audio.soundOn ? 1 : 0);
                choiceId++;
                if (SweetBubblesCanvas.vibrateSupported) {
                    ChoiceMenu.setChoice(1, SweetBubblesCanvas.vibrateEnabled ? 1 : 0);
                    choiceId++;
                }
                if (Game.levelBytes.length > 1) {
                    ChoiceMenu.setChoice(choiceId, Game.selectedSlot);
                    return;
                }
                return;
            case 11:
                drawBytes = groups;
                int nameCount = Game.names.length;
                // Language list spacing is three quarters of the normal spacing, so more names fit
                // on screen. The cursor starts on the current slot.
                ChoiceMenu.setup(Game.names, drawBytes, stateIndexes[SweetBubblesCanvas.gameState], (short) 64, menuY, 0, nameCount, 3, 0, 0, (itemSpacing * 3) / 4);
                ChoiceMenu.animate = false;
                if (SweetBubblesCanvas.gameState == 11) {
                    ChoiceMenu.selectedIndex = Game.selectedSlot;
                    return;
                }
                return;
            case 12:
                drawBytes = new byte[groups.length][];
                // Three mode rows with label ids 12, 13 and 14. resultMap receives textSlots, so
                // the chosen row gives 50 or 101.
                resultMap = new byte[result.length];
                drawIds = new int[count];
                drawBytes[0] = groups[0];
                resultMap[0] = result[0];
                drawIds[0] = 12;
                drawBytes[1] = groups[1];
                resultMap[1] = result[1];
                drawIds[1] = 13;
                drawBytes[2] = groups[2];
                resultMap[2] = result[2];
                drawIds[2] = 14;
                ChoiceMenu.setup(drawIds, Game.strings, drawBytes, null, null, stateIndexes[SweetBubblesCanvas.gameState], (short) 64, (short) 80, 0, 2, 3, 0);
                ChoiceMenu.animate = true;
                return;
            default:
                // Used by states 3 and 8. A null result leaves the previous resultMap untouched.
                drawBytes = groups;
                if (result != null) {
                    resultMap = result;
                }
                ChoiceMenu.setup(Game.strings, drawBytes, stateIndexes[SweetBubblesCanvas.gameState], (short) 64, menuY, 0, count, 3, 0, 0, itemSpacing);
                ChoiceMenu.animate = true;
                return;
        }
    }

    /**
     * Per-frame logic for the current gameState. Menus follow one pattern: while ChoiceMenu is not
     * done, a press or tap stores nextState and calls close(). Once ChoiceMenu is done and
     * selected, the stored state is requested. Keys are consumed as they are read, so the order of
     * the checks decides which one wins.
     */
    public static void updateState() {
        switch (SweetBubblesCanvas.gameState) {
            case 1:
                // The splash ends on its own at 5200 ms, or from 2600 ms onwards on a confirm key
                // or a tap on button 0.
                long elapsed = SweetBubblesCanvas.elapsedTime - modeStartTime;
                if (elapsed >= 5200 || (elapsed >= 2600 && (SweetBubblesCanvas.consumeKey((byte) 5, true) || SweetBubblesCanvas.consumeKey((byte) 4, true) || SweetBubblesCanvas.consumeKey((byte) 15, true) || SweetBubblesCanvas.consumeButtonTap(0)))) {
                    RecordStore.writeRecord("SYSDATA", 1);
                    Game.reset();
                    // With a save present, its level slot is applied and the language choice
                    // (state 2) is skipped. Otherwise slot 0 is preset and the player picks in
                    // state 2.
                    if (Game.hasSave()) {
                        Game.applyLevel(Game.levelBytes[Game.selectedSlot], 0, Game.strings);
                        SweetBubblesCanvas.requestState(3);
                        return;
                    }
                    Game.selectedSlot = 0;
                    SweetBubblesCanvas.requestState(2);
                    return;
                }
                return;
            case 2:
                ChoiceMenu.update();
                // The picked entry becomes the level slot, is applied and saved, and flow
                // continues to the sound question in state 3.
                if (ChoiceMenu.isPressed() || SweetBubblesCanvas.consumeButtonTap(0)) {
                    Game.selectedSlot = ChoiceMenu.pickIndex(0);
                    Game.applyLevel(Game.levelBytes[Game.selectedSlot], 0, Game.strings);
                    RecordStore.writeRecord("SYSDATA", 0);
                    SweetBubblesCanvas.requestState(3);
                    return;
                }
                return;
            case 3:
                ChoiceMenu.update();
                // The press only records the target and closes the menu; the request waits for the
                // closing animation to finish and report selected.
                if (!ChoiceMenu.isDone()) {
                    if (!ChoiceMenu.isBusy() && (ChoiceMenu.isPressed() || SweetBubblesCanvas.consumeButtonTap(0))) {
                        // Row 0 switches sound off; any other row switches it on.
                        if (ChoiceMenu.getSelection() == 0) {
                            Audio.soundOn = false;
                        } else {
                            Audio.soundOn = true;
                        }
                        // Players who have not yet answered the dialog (optInState 0) see it
                        // first. Otherwise a missing name sends them to name entry, and an
                        // existing name goes straight to the main menu.
                        if (SweetBubblesCanvas.optInState == 0) {
                            nextState = 4;
                        } else {
                            nextState = playerName.equals("") ? 5 : 6;
                        }
                        ChoiceMenu.close();
                        return;
                    }
                    return;
                } else if (ChoiceMenu.isSelected()) {
                    SweetBubblesCanvas.requestState(nextState);
                    return;
                } else {
                    return;
                }
            case 4:
                // Confirm and back are gathered into flags before the update. The two scroll pairs
                // are read with false and passed straight into the dialog's update.
                boolean action = SweetBubblesCanvas.consumeKey((byte) 5, true) || SweetBubblesCanvas.consumeButtonTap(0) || SweetBubblesCanvas.consumeKey((byte) 4, true) || SweetBubblesCanvas.consumeKey((byte) 15, true);
                boolean back = SweetBubblesCanvas.consumeKey((byte) 6, true) || SweetBubblesCanvas.consumeButtonTap(1);
                dialog.update(SweetBubblesCanvas.frameDelta, action, back, SweetBubblesCanvas.consumeKey((byte) 12, false) || SweetBubblesCanvas.consumeKey((byte) 0, false), SweetBubblesCanvas.consumeKey((byte) 18, false) || SweetBubblesCanvas.consumeKey((byte) 1, false));
                if (dialog.isFinished()) {
                    // A dialog opened from state 992 or 993 locks the rankings onto table A or B.
                    // Result 1 marks that table as beaten and saves before the rankings open.
                    if (SweetBubblesCanvas.previousState == 992 || SweetBubblesCanvas.previousState == 993) {
                        tableChoice = SweetBubblesCanvas.previousState == 992 ? 0 : 2;
                        if (DialogScreen.getResult() == 1) {
                            tableBeaten[SweetBubblesCanvas.previousState != 992 ? 1 : 0] = true;
                            RecordStore.writeRecord("RNKDATA", 0);
                        }
                        SweetBubblesCanvas.requestState(13);
                        return;
                    }
                    // Result 1 sets optInState to 2 and grants 100 coins only the first time,
                    // because the check against 2 blocks repeats. Any other result sets optInState
                    // to 1.
                    if (DialogScreen.getResult() == 1) {
                        if (SweetBubblesCanvas.optInState != 2) {
                            SweetBubblesCanvas.optInState = 2;
                            BubbleGame.coins += 100;
                        }
                    } else {
                        SweetBubblesCanvas.optInState = 1;
                    }
                    RecordStore.writeRecord("SYSDATA", 0);
                    // During the first-run flow (arriving from a state below 4) the player
                    // continues to name entry or the main menu; from later states the dialog leads
                    // to state 100.
                    if (SweetBubblesCanvas.previousState < 4) {
                        nextState = playerName.equals("") ? 5 : 6;
                    } else {
                        nextState = 100;
                    }
                    SweetBubblesCanvas.requestState(nextState);
                    return;
                }
                return;
            case 5:
                // multi-tap name entry
                keyHoldTime = System.currentTimeMillis() - lastKeyTime;
                if (SweetBubblesCanvas.consumeKey((byte) 5, true) || SweetBubblesCanvas.consumeKey((byte) 4, true) || SweetBubblesCanvas.consumeButtonTap(0)) {
                    // Confirm first shifts out leading blanks. For example, " AB" with nameLength
                    // 3 counts one blank, copies "AB" to the front and leaves nameLength 2. An
                    // all-blank name ends with nameLength 0 and is not accepted.
                    int offset = 0;
                    int i = 0;
                    // drop leading blanks
                    while (i < nameLength) {
                        if (nameChars[i] == ' ') {
                            offset++;
                            i++;
                        } else {
                            for (int j = 0; j < nameLength - offset; j++) {
                                nameChars[j] = nameChars[j + offset];
                            }
                            break;
                        }
                    }
                    nameLength -= offset;
                    // Only a non-empty name with a visible letter is accepted. The remaining slots
                    // are blanked, and all eight slots are joined, so playerName is exactly eight
                    // characters long.
                    if (nameLength > 0 && nameValid) {
                        for (int j = 0; j < nameChars.length; j++) {
                            if (j > nameLength) {
                                nameChars[j] = ' ';
                            }
                        }
                        playerName = "";
                        for (int j = 0; j < nameChars.length; j++) {
                            playerName = new StringBuffer().append(playerName).append(nameChars[j]).toString();
                        }
                        // A new tag comes with each confirmed name, so ranking rows written under
                        // an earlier name no longer match this player.
                        randomTag = SweetBubblesCanvas.buildRandomTag(7, "1");
                        RecordStore.writeRecord("SYSDATA", 0);
                        nameConfirmed = true;
                        nextState = 6;
                        SweetBubblesCanvas.keyChar = 0;
                    }
                } else if (SweetBubblesCanvas.consumeKey((byte) 2, true) || SweetBubblesCanvas.consumeKey((byte) 9, true) || SweetBubblesCanvas.consumeKey((byte) 8, true)) {
                    // Delete blanks the last slot, shortens the name by one and rescans the
                    // remaining slots for a visible letter.
                    if (nameLength > 0) {
                        nameChars[nameLength - 1] = ' ';
                        if (nameLength > 0) {
                            nameLength--;
                        }
                    }
                    SweetBubblesCanvas.keyChar = 0;
                    nameValid = false;
                    int i = 0;
                    while (i < nameLength) {
                        if (nameChars[i] == ' ') {
                            i++;
                        } else {
                            nameValid = true;
                            i++;
                        }
                    }
                }
                // Slide-in: each frame removes min(32, amount / 4 + 1) from the offset. For
                // example, 128 goes to 96, then 71, then 53, easing to 0.
                if (shakeAmount > 0 && !nameConfirmed) {
                    shakeAmount -= Math.min(32, (shakeAmount / 4) + 1);
                }
                // After confirmation the offset grows by 16 per frame. From 0 it passes 160 on the
                // eleventh frame (176), and only then is the stored state requested.
                if (nameConfirmed) {
                    shakeAmount += 16;
                    if (shakeAmount > 160) {
                        SweetBubblesCanvas.requestState(nextState);
                    }
                }
                // Keys 12 to 19 map to letter groups 0 to 7; at most one letter key is handled per
                // frame.
                int keyIndex = -1;
                if (SweetBubblesCanvas.consumeKey((byte) 12, true)) {
                    keyIndex = 0;
                } else if (SweetBubblesCanvas.consumeKey((byte) 13, true)) {
                    keyIndex = 1;
                } else if (SweetBubblesCanvas.consumeKey((byte) 14, true)) {
                    keyIndex = 2;
                } else if (SweetBubblesCanvas.consumeKey((byte) 15, true)) {
                    keyIndex = 3;
                } else if (SweetBubblesCanvas.consumeKey((byte) 16, true)) {
                    keyIndex = 4;
                } else if (SweetBubblesCanvas.consumeKey((byte) 17, true)) {
                    keyIndex = 5;
                } else if (SweetBubblesCanvas.consumeKey((byte) 18, true)) {
                    keyIndex = 6;
                } else if (SweetBubblesCanvas.consumeKey((byte) 19, true)) {
                    keyIndex = 7;
                }
                if (keyIndex != -1) {
                    // A different key starts a new slot at the first letter of its group. Once
                    // eight slots are in use, the last slot is overwritten instead.
                    if (keyIndex != lastKey) {
                        repeatCount = 0;
                        lastKey = keyIndex;
                        if (nameLength < 8) {
                            nameLength++;
                        }
                    } else {
                        // The same key within 1000 ms cycles the last letter; later, or on an
                        // empty name, it starts a new slot. For example, three quick presses on
                        // group 0 show A, B, then C, and a fourth wraps back to A.
                        if (keyHoldTime <= 1000 && nameLength > 0) {
                            repeatCount++;
                        } else {
                            repeatCount = 0;
                            if (nameLength < 8) {
                                nameLength++;
                            }
                        }
                        if (repeatCount >= letterGroups[keyIndex].length()) {
                            repeatCount = 0;
                        }
                    }
                    // Every branch above leaves nameLength at 1 or more, so the last slot index is
                    // valid.
                    nameChars[nameLength - 1] = letterGroups[keyIndex].charAt(repeatCount);
                    for (int i = 0; i < keyIndex; i++) {
                        letterGroups[i].length();
                    }
                    // Validity is recomputed after each letter, because a name can still be made
                    // only of blanks left at the front.
                    nameValid = false;
                    for (int i = 0; i < nameLength; i++) {
                        if (nameChars[i] != ' ') {
                            nameValid = true;
                            break;
                        }
                    }
                    lastKeyTime = System.currentTimeMillis();
                    return;
                }
                return;
            case 6:
                ChoiceMenu.update();
                if (!ChoiceMenu.isDone()) {
                    if (ChoiceMenu.isPressed() || SweetBubblesCanvas.consumeButtonTap(0)) {
                        // The chosen row is mapped through resultMap (from tableKeys) to its
                        // target state.
                        nextState = resultMap[(byte) ChoiceMenu.getSelection()];
                        ChoiceMenu.close();
                    }
                    // Back from the main menu leads to state 8.
                    if (ChoiceMenu.isBack()) {
                        nextState = 8;
                        ChoiceMenu.close();
                        return;
                    }
                    return;
                } else if (ChoiceMenu.isSelected()) {
                    // Remembers the row for the cursor on return. Opening the rankings from the
                    // menu resets tableChoice, so they open in browse mode.
                    selectedRow = (byte) ChoiceMenu.getSelection();
                    if (nextState == 13) {
                        tableChoice = -1;
                    }
                    SweetBubblesCanvas.requestState(nextState);
                    return;
                } else {
                    return;
                }
            case 7:
                ChoiceMenu.update();
                if (!ChoiceMenu.isDone()) {
                    // Only while the cursor sits on the language row (the last row, when there is
                    // more than one level set) do the labels switch to level indexes and alternate
                    // names. Every other row uses Game.strings.
                    if (ChoiceMenu.selectedIndex != ChoiceMenu.itemCount - 1 || Game.levelBytes.length <= 1) {
                        ChoiceMenu.labelsA = Game.strings;
                        ChoiceMenu.labelsB = Game.strings;
                    } else {
                        ChoiceMenu.labelsB = Game.altNames;
                        ChoiceMenu.labelsA = Game.levelIndexes;
                    }
                    // A press saves all settings and closes, and the menu then returns to state 6.
                    if (ChoiceMenu.isPressed() || SweetBubblesCanvas.consumeButtonTap(0)) {
                        RecordStore.writeRecord("SYSDATA", 0);
                        ChoiceMenu.close();
                        return;
                    } else if (ChoiceMenu.isBusy()) {
                        int row = 0;
                        if (ChoiceMenu.getSelection() == 0) {
                            Audio.soundOn = ChoiceMenu.getValue() != 0;
                            Audio.stop();
                            Audio.playTone((byte) 0, true, 0);
                        }
                        row++;
                        if (SweetBubblesCanvas.vibrateSupported) {
                            if (ChoiceMenu.getSelection() == 1) {
                                SweetBubblesCanvas.vibrateEnabled = ChoiceMenu.getValue() != 0;
                                if (SweetBubblesCanvas.vibrateEnabled) {
                                    SweetBubblesCanvas.vibrate(150);
                                }
                            }
                            row++;
                        }
                        if (Game.levelBytes.length > 1) {
                            if (ChoiceMenu.getSelection() == row) {
                                // Switching language applies that level set right away, so the
                                // labels change while the menu is still open.
                                Game.selectedSlot = ChoiceMenu.selections[row];
                                Game.applyLevel(Game.levelBytes[Game.selectedSlot], 0, Game.strings);
                                return;
                            }
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                } else if (ChoiceMenu.isSelected()) {
                    RecordStore.writeRecord("SYSDATA", 0);
                    SweetBubblesCanvas.requestState(6);
                    return;
                } else {
                    return;
                }
            case 8:
                ChoiceMenu.update();
                if (!ChoiceMenu.isDone()) {
                    if (ChoiceMenu.isBack()) {
                        nextState = 6;
                        ChoiceMenu.close();
                        return;
                    } else if (ChoiceMenu.isPressed() || SweetBubblesCanvas.consumeButtonTap(0)) {
                        // Row 0 returns to the main menu. Row 1 calls Platform.launch() and leaves
                        // the menu open.
                        if (ChoiceMenu.selectedIndex == 0) {
                            nextState = 6;
                            ChoiceMenu.close();
                            return;
                        } else if (ChoiceMenu.selectedIndex == 1) {
                            Platform.launch();
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (ChoiceMenu.isSelected()) {
                    SweetBubblesCanvas.requestState(nextState);
                    return;
                } else {
                    return;
                }
            case 9:
                // Back requests the main menu, but the checks below still run in this frame.
                if (SweetBubblesCanvas.consumeKey((byte) 6, true) || SweetBubblesCanvas.consumeButtonTap(1)) {
                    SweetBubblesCanvas.requestState(6);
                }
                if (cheatUnlocked) {
                    // Paging uses the right and left strips of the screen (x 107 to 128 and 0 to
                    // 21, y 60 to 100) as well as the keys, and it is clamped to the page range.
                    if ((SweetBubblesCanvas.consumeKey((byte) 3, true) || SweetBubblesCanvas.consumeKey((byte) 16, true) || SweetBubblesCanvas.pointerHitRect(107, 60, 128, 100, true, false)) && listIndex < Options.texts.length - 1) {
                        listIndex++;
                    }
                    if ((SweetBubblesCanvas.consumeKey((byte) 2, true) || SweetBubblesCanvas.consumeKey((byte) 14, true) || SweetBubblesCanvas.pointerHitRect(0, 60, 21, 100, true, false)) && listIndex > 0) {
                        listIndex--;
                    }
                }
                // sixteen presses on the bottom-left corner toggle cheat mode
                if (SweetBubblesCanvas.pointerHitRect(0, 140, 16, 160, true, false) || SweetBubblesCanvas.consumeKey((byte) 5, true) || SweetBubblesCanvas.consumeButtonTap(0)) {
                    // Each hit clears the pointers and input, so one tap counts once. On the
                    // sixteenth the mode flips: switching it on adds 1000 coins, clears every
                    // GameScreen.unlocked flag, saves and restarts cheatTimer, while switching it
                    // off only shows a message.
                    cheatPresses++;
                    SweetBubblesCanvas.clearPointers();
                    SweetBubblesCanvas.resetInput();
                    if (cheatPresses == 16) {
                        if (!BubbleGame.cheatEnabled) {
                            BubbleGame.cheatEnabled = true;
                            cheatTimer = 0;
                            BubbleGame.coins += 1000;
                            if (GameScreen.unlocked != null) {
                                for (int i = 0; i < GameScreen.unlocked.length; i++) {
                                    GameScreen.unlocked[i] = false;
                                }
                            }
                            RecordStore.writeRecord("SYSDATA", 0);
                            SweetBubblesCanvas.sceneLayer.showMessage("YOR ARE VERY, VERY, VERY CHEATEEEER!!!", 1, 120, -1435028440, 1728053247);
                        } else {
                            BubbleGame.cheatEnabled = false;
                            SweetBubblesCanvas.sceneLayer.showMessage("MODE HACK LOCKED", 1, 120, -1435028440, 1728053247);
                        }
                        cheatPresses = 0;
                        cheatUnlocked = true;
                    }
                }
                // sixteen presses on the top-right corner clear the player name
                if (SweetBubblesCanvas.pointerHitRect(112, 0, 128, 16, true, false) || SweetBubblesCanvas.consumeKey((byte) 10, true)) {
                    // Sixteen hits on the top-right 16x16 corner (or key 10) clear playerName and
                    // save. The next first-run flow then asks for a name again.
                    resetPresses++;
                    SweetBubblesCanvas.clearPointers();
                    SweetBubblesCanvas.resetInput();
                    if (resetPresses == 16) {
                        SweetBubblesCanvas.sceneLayer.showMessage("THE RANKING ON LINE HAS DIED: CONGRATS", 1, 120, -1435028440, 1728053247);
                        playerName = "";
                        RecordStore.writeRecord("SYSDATA", 0);
                        resetPresses = 0;
                        return;
                    }
                    return;
                }
                return;
            case 10:
                // Forward and back first complete the current page text (pageOffset jumps to its
                // length); only a second press changes the page. For example, on a 40-character
                // page at offset 10, one press sets 40 and the next moves on with offset 0.
                if (SweetBubblesCanvas.consumeKey((byte) 6, true) || SweetBubblesCanvas.consumeButtonTap(1)) {
                    SweetBubblesCanvas.requestState(6);
                }
                if (SweetBubblesCanvas.consumeKey((byte) 4, true) || SweetBubblesCanvas.consumeKey((byte) 3, true) || SweetBubblesCanvas.consumeKey((byte) 15, true) || SweetBubblesCanvas.consumeKey((byte) 16, true) || SweetBubblesCanvas.pointerHitRect((64 + (SpriteManager.images[5].getWidth() >> 1)) - SpriteManager.images[20].getWidth(), 80 - (SpriteManager.images[20].getWidth() >> 1), 128, 80 + (SpriteManager.images[20].getWidth() >> 1), true, false)) {
                    if (pageOffset < Game.strings[67 + pageIndex].length()) {
                        pageOffset = Game.strings[67 + pageIndex].length();
                    } else if (pageIndex + 1 < pageCount) {
                        pageIndex++;
                        pageOffset = 0;
                    }
                }
                if (SweetBubblesCanvas.consumeKey((byte) 2, true) || SweetBubblesCanvas.consumeKey((byte) 14, true) || SweetBubblesCanvas.pointerHitRect(0, 80 - (SpriteManager.images[20].getWidth() >> 1), (64 - (SpriteManager.images[5].getWidth() >> 1)) + SpriteManager.images[20].getWidth(), 80 + (SpriteManager.images[20].getWidth() >> 1), true, false)) {
                    if (pageOffset < Game.strings[67 + pageIndex].length()) {
                        pageOffset = Game.strings[67 + pageIndex].length();
                    } else if (pageIndex > 0) {
                        pageIndex--;
                        pageOffset = 0;
                    }
                }
                // Keypad devices reveal two more characters each frame. On pointer devices 999
                // marks the page as complete, so a single tap turns the page.
                if (!SweetBubblesCanvas.hasPointer) {
                    pageOffset += 2;
                    return;
                } else {
                    pageOffset = 999;
                    return;
                }
            case 12:
                ChoiceMenu.update();
                if (!ChoiceMenu.isDone()) {
                    if (ChoiceMenu.isBack()) {
                        nextState = 6;
                        ChoiceMenu.close();
                        return;
                    } else if ((ChoiceMenu.isPressed() || SweetBubblesCanvas.consumeButtonTap(0)) && resultMap[ChoiceMenu.getSelection()] != -1) {
                        if (resultMap[ChoiceMenu.getSelection()] == 50) {
                            nextState = 50;
                            WorldMapScreen.progressState = 0;
                            ChoiceMenu.close();
                            return;
                        }
                        RecordStore.writeRecord("PLYDATA", 1);
                        BubbleGame.playMode = ChoiceMenu.getSelection();
                        nextState = resultMap[ChoiceMenu.getSelection()];
                        ChoiceMenu.close();
                        return;
                    } else {
                        return;
                    }
                } else if (ChoiceMenu.isSelected()) {
                    SweetBubblesCanvas.requestState(nextState);
                    return;
                } else {
                    return;
                }
            case 13:
                // The slide decays by timer / 4 + 1 per frame: 128, 95, 71, 53, 39, 29, 21, 15,
                // 11, 8, 5, 3, 2, 1, 0, which is fourteen steps. On the following update the
                // in-between focus settles on its target table.
                if (slideTimer <= 0) {
                    if (focus == 1) {
                        focus = 2;
                    }
                    if (focus == 3) {
                        focus = 0;
                    }
                } else {
                    slideTimer -= (slideTimer >> 2) + 1;
                    if (slideTimer < 0) {
                        slideTimer = 0;
                    }
                }
                // Ranking input is handled only while the popup layer is in state 0; otherwise the
                // branch below handles the popup.
                if (SweetBubblesCanvas.layer.getState() == 0) {
                    // While a fetch is pending, nothing else is read. When sound is ready, mode 2
                    // counts as a failure; any other mode loads the focused table, and a load that
                    // sets resultState 2 opens the message popup.
                    if (choosing) {
                        if (SweetBubblesCanvas.sound.isReady()) {
                            choosing = false;
                            SweetBubblesCanvas.textBox.clearText();
                            if (SweetBubblesCanvas.sound.getMode() == 2) {
                                resultState = 2;
                                SweetBubblesCanvas.textBox.clearText();
                            } else {
                                loadTable(focus == 0 ? 0 : 1);
                            }
                            if (resultState == 2) {
                                SweetBubblesCanvas.layer.show(Game.strings[49], 1, Game.strings[85], 1, new Image[]{null, null, SpriteManager.images[18]}, 64, 80, 112, 140, -1435028440, 301980823, 1728053247);
                                SweetBubblesCanvas.resetInput();
                                SweetBubblesCanvas.clearPointers();
                            }
                        }
                    } else if (SweetBubblesCanvas.textBox.getState() == 0 && SweetBubblesCanvas.layer.getState() == 0) {
                        // Back returns to the main menu. With tableChoice set, confirm starts play
                        // mode 1 or 2 (focus 0 or 2) in state 101. Browsing instead starts a fetch
                        // for the focused table, if the sound side is ready, and shows the text
                        // box until it finishes.
                        if (!SweetBubblesCanvas.consumeKey((byte) 6, true) && !SweetBubblesCanvas.consumeButtonTap(1)) {
                            if (SweetBubblesCanvas.consumeKey((byte) 5, true) || SweetBubblesCanvas.consumeKey((byte) 4, true) || SweetBubblesCanvas.consumeKey((byte) 15, true) || SweetBubblesCanvas.consumeButtonTap(0)) {
                                if (tableChoice != -1) {
                                    if (focus == 0) {
                                        BubbleGame.playMode = 1;
                                        SweetBubblesCanvas.requestState(101);
                                    } else if (focus == 2) {
                                        BubbleGame.playMode = 2;
                                        SweetBubblesCanvas.requestState(101);
                                    }
                                } else {
                                    int table = focus == 0 ? 0 : 1;
                                    if (SweetBubblesCanvas.sound.isReady()) {
                                        choosing = true;
                                        SweetBubblesCanvas.textBox.show(SpriteManager.images[109], 4, Game.strings[63]);
                                        SoundManager.play(2, 5, table);
                                    }
                                }
                            }
                        } else {
                            SweetBubblesCanvas.requestState(6);
                        }
                        // Only browse mode slides between the tables. From A, a right input starts
                        // focus 1; from B, a left input starts focus 3. The hit areas match the
                        // arrow images drawn at the frame edges.
                        if (tableChoice == -1) {
                            switch (focus) {
                                case 0:
                                    if (SweetBubblesCanvas.pointerHitRect((64 + (SpriteManager.images[5].getWidth() >> 1)) - SpriteManager.images[20].getWidth(), 80 - (SpriteManager.images[20].getWidth() >> 1), 128, 80 + (SpriteManager.images[20].getWidth() >> 1), true, false) || SweetBubblesCanvas.consumeKey((byte) 3, true) || SweetBubblesCanvas.consumeKey((byte) 16, true)) {
                                        if (SweetBubblesCanvas.textBox.getState() == 0 && SweetBubblesCanvas.layer.getState() == 0) {
                                            focus = 1;
                                            slideTimer = 128;
                                        }
                                    }
                                    break;
                                case 2:
                                    if (SweetBubblesCanvas.pointerHitRect(0, 80 - (SpriteManager.images[20].getWidth() >> 1), (64 - (SpriteManager.images[5].getWidth() >> 1)) + SpriteManager.images[20].getWidth(), 80 + (SpriteManager.images[20].getWidth() >> 1), true, false) || SweetBubblesCanvas.consumeKey((byte) 2, true) || SweetBubblesCanvas.consumeKey((byte) 14, true)) {
                                        if (SweetBubblesCanvas.textBox.getState() == 0 && SweetBubblesCanvas.layer.getState() == 0) {
                                            focus = 3;
                                            slideTimer = 128;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else if (!SpriteManager.loading && (SweetBubblesCanvas.consumeKey((byte) 6, true) || SweetBubblesCanvas.consumeButtonTap(1) || SweetBubblesCanvas.consumeKey((byte) 4, true) || SweetBubblesCanvas.consumeKey((byte) 15, true) || SweetBubblesCanvas.layer.isHovered(SpeechBubble.spacing))) {
                    SpeechBubble.dispose();
                }
                // The layer is updated every frame with the scroll keys and pointer 0:
                // pointerState 1, 2 and 0 are passed as three separate flags.
                SweetBubblesCanvas.layer.update(SweetBubblesCanvas.frameDelta, SweetBubblesCanvas.consumeKey((byte) 12, false) || SweetBubblesCanvas.consumeKey((byte) 0, false), SweetBubblesCanvas.consumeKey((byte) 18, false) || SweetBubblesCanvas.consumeKey((byte) 1, false), SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0], SweetBubblesCanvas.pointerState[0] == 1, SweetBubblesCanvas.pointerState[0] == 2, SweetBubblesCanvas.pointerState[0] == 0);
                return;
            default:
                return;
        }
    }

    /**
     * Common backdrop. Bit 0 of bg fills the 128x160 screen; image 5 is drawn centred at (64, 80),
     * with the title image near its top when showTitle is set. For example, state 8 passes 11,
     * whose bit 0 is set. Without image 5, only a flat fill is painted.
     */
    public static void drawState(ClipPainter painter, int bg, boolean showTitle) {
        painter.setClip(0, 0, 128, 160);
        if ((bg & 1) != 0) {
            painter.setArgb(-4267280);
            painter.fillRect(0, 0, 128, 160);
            cheatFrame++;
        }
        if (SpriteManager.images[5] != null) {
            painter.drawImage(SpriteManager.images[5], 64, 80, 3);
            if (showTitle) {
                // The title's vertical centre is the frame's top edge moved down by a quarter of
                // image 17's height.
                painter.drawImage(SpriteManager.images[6], 64, (80 - (SpriteManager.images[5].getHeight() >> 1)) + (SpriteManager.images[17].getHeight() >> 2), 3);
                return;
            }
            return;
        }
        painter.setArgb(-1435028440);
        painter.fillRect(0, 0, 128, 160);
    }

    /**
     * Paints the current gameState using the fields that enterState and updateState keep. Most
     * menus reuse the backdrop overload and ChoiceMenu.draw.
     */
    public static void drawState(ClipPainter painter) {
        switch (SweetBubblesCanvas.gameState) {
            case 1:
                int alpha = 255;
                // During the first 500 ms the fill blends between the two colours by (elapsed <<
                // 8) / 500; for example, 250 ms gives a factor of 128.
                long elapsed = Math.max(0L, SweetBubblesCanvas.elapsedTime - modeStartTime);
                if (elapsed < 500) {
                    painter.setArgb(ClipPainter.blendColors(-16777216, -1, (int) ((elapsed << 8) / 500)));
                } else {
                    painter.setArgb(-1);
                }
                painter.setClip(0, 0, 128, 160);
                painter.fillRect(0, 0, 128, 160);
                // The logo fades in between 1000 and 2000 ms, holds between 2000 and 4000 ms, and
                // fades out by 5000 ms. For example, 1500 ms gives alpha 127 and 4500 ms gives 255
                // - 127 = 128.
                if (elapsed > 1000 && elapsed < 2000) {
                    alpha = (int) ((255 * (elapsed - 1000)) / 1000);
                }
                if (elapsed > 4000 && elapsed < 5000) {
                    alpha = (int) (255 - ((255 * (elapsed - 4000)) / 1000));
                }
                if (elapsed > 1000 && elapsed < 5000) {
                    painter.setAlpha(alpha);
                    painter.drawImage(SpriteManager.images[0], 64, 80, 3);
                    painter.setAlpha(255);
                    return;
                }
                return;
            case 2:
            case 11:
                drawState(painter, 1, true);
                // The title shows the upper-cased name of the entry chosen in group 0.
                ChoiceMenu.drawTitle(painter, Game.names[ChoiceMenu.selections[0]].toUpperCase(), 1, -1);
                ChoiceMenu.draw(painter);
                SweetBubblesCanvas.drawSoftKeys(painter, 17, -1, -1);
                return;
            case 3:
                drawState(painter, 1, true);
                ChoiceMenu.draw(painter);
                SweetBubblesCanvas.drawSoftKeys(painter, 17, -1, -1);
                return;
            case 4:
                drawState(painter, 1, false);
                dialog.paint(painter);
                return;
            case 5:
                drawState(painter, 1, false);
                // Everything is shifted left by shakeAmount, so the screen slides with the offset
                // that updateState animates. Letters sit 10 px apart from x 29.
                BitmapFont.drawText(painter, 1, Game.strings[31], 64 - shakeAmount, 71, 65, -1);
                int slotX = 29;
                painter.setArgb(-9137501);
                painter.fillRoundRect(21 - shakeAmount, 86, 88, 20, 4, 4);
                painter.setArgb(-16777216);
                for (int i = 0; i < nameLength; i++) {
                    int state = 0;
                    // The last letter is drawn in font state 1 while it can still be cycled
                    // (within 1000 ms of its key).
                    if (i == nameLength - 1 && keyHoldTime <= 1000) {
                        state = 1;
                    }
                    BitmapFont.drawText(painter, state, new StringBuffer().append("").append(nameChars[i]).toString(), slotX - shakeAmount, 96, 3, -1);
                    slotX += 10;
                }
                // With room left, an underscore cursor blinks in the next slot, shown for 10 of
                // every 20 frames.
                if (nameLength < 8 && SweetBubblesCanvas.frameCount % 20 < 10) {
                    BitmapFont.drawText(painter, 0, "_", slotX - shakeAmount, 96, 3, -1);
                }
                // The confirm soft key only appears when updateState would accept the name.
                SweetBubblesCanvas.drawSoftKeys(painter, (nameLength <= 0 || !nameValid) ? -1 : 17, -1, -1);
                return;
            case 6:
                drawState(painter, 1, true);
                ChoiceMenu.draw(painter);
                SweetBubblesCanvas.drawSoftKeys(painter, 17, -1, 19);
                return;
            case 7:
                drawState(painter, 1, true);
                ChoiceMenu.draw(painter);
                SweetBubblesCanvas.drawSoftKeys(painter, 17, -1, -1);
                return;
            case 8:
                drawState(painter, 11, true);
                SweetBubblesCanvas.drawSoftKeys(painter, 17, -1, 18);
                ChoiceMenu.draw(painter);
                return;
            case 9:
                drawState(painter, 1, true);
                for (int i = 0; i < Options.texts[listIndex].length; i++) {
                    BitmapFont.drawText(painter, 1, Options.texts[listIndex][i], 64, listY + (i * lineSpacing), 3, -1);
                }
                if (cheatUnlocked) {
                    ChoiceMenu.drawArrows(painter, listIndex > 0, listIndex < Options.texts.length);
                }
                SweetBubblesCanvas.drawSoftKeys(painter, -1, -1, 18);
                return;
            case 10:
                drawState(painter, 1, false);
                // The title sits halfway between the screen top and the frame cell's top edge; for
                // example, a cell height of 60 gives (80 - 60) >> 1 = 10.
                int pageY = (80 - SpriteManager.images[5].getCellHeight()) >> 1;
                BitmapFont.drawText(painter, 1, Game.strings[pageStarts[pageIndex]], 64, pageY, 3, -1);
                // Body text is as wide as the frame minus one arrow image and an eighth of
                // another.
                int pageWidth = (SpriteManager.images[5].getWidth() - SpriteManager.images[20].getWidth()) - (SpriteManager.images[20].getWidth() >> 3);
                BitmapFont.drawLinesByIndex(painter, 1, Game.strings, pageSprites[pageIndex], 64, 80, pageWidth, BitmapFont.getLineHeight(1), 17, 2, pageOffset, 3 < pageOffset);
                int footerY = 160 - Math.max(pageY, (BitmapFont.getLineHeight(0) >> 1) + 1);
                // The previous and next markers sit one counter width either side of the "n / m"
                // page counter and show in 7 of every 15 frames.
                int arrowOffset = BitmapFont.getTextWidth(0, new StringBuffer().append(pageIndex + 1).append(" / ").append(pageCount).toString());
                BitmapFont.drawText(painter, 0, new StringBuffer().append(pageIndex + 1).append(" / ").append(pageCount).toString(), 64, footerY, 3, -1);
                if (pageIndex > 0 && SweetBubblesCanvas.frameCount % 15 > 7) {
                    BitmapFont.drawText(painter, 0, "<", 64 - arrowOffset, footerY, 3, -1);
                }
                if (pageIndex < pageCount - 1 && SweetBubblesCanvas.frameCount % 15 > 7) {
                    BitmapFont.drawText(painter, 0, ">", 64 + arrowOffset, footerY, 3, -1);
                }
                // Arrow images are shown only on pointer devices and only where a page exists in
                // that direction.
                if (SweetBubblesCanvas.hasPointer) {
                    if (pageIndex > 0) {
                        painter.drawImage(SpriteManager.images[21], (64 - SpriteManager.images[5].getCenterX()), 80, 3);
                    }
                    if (pageIndex < pageCount - 1) {
                        painter.drawImage(SpriteManager.images[20], 64 + (SpriteManager.images[5].getWidth() >> 1), 80, 3);
                    }
                }
                painter.setClip(0, 0, 128, 160);
                SweetBubblesCanvas.drawSoftKeys(painter, -1, -1, 18);
                return;
            case 12:
                drawState(painter, 1, true);
                ChoiceMenu.draw(painter);
                SweetBubblesCanvas.drawSoftKeys(painter, 17, -1, 18);
                return;
            case 13:
                painter.setArgb(-4267280);
                painter.fillRect(0, 0, 128, 160);
                painter.drawImage(SpriteManager.images[5], 64, 80, 3);
                // The tables are hidden while a fetch is pending.
                if (!choosing) {
                    int imageHeight = SpriteManager.images[6] != null ? SpriteManager.images[6].getHeight() >> 3 : 0;
                    int h = BitmapFont.getLineHeight(0) + (BitmapFont.getLineHeight(0) / 3);
                    // Five rows of h pixels each are centred on 80 and moved down by an eighth of
                    // the title height. For example, a line height of 9 gives h = 12, span = 60
                    // and a top of 50 plus that offset.
                    int span = h * 5;
                    // focus 1 and 3 slide between the two ranking tables
                    switch (focus) {
                        case 0:
                            drawTable(painter, 119, 5, tableA, 64, (80 - (span >> 1)) + imageHeight, h, 0);
                            if (tableChoice == -1 && !choosing && SweetBubblesCanvas.layer.getState() == 0) {
                                painter.drawImage(SpriteManager.images[20], 64 + (SpriteManager.images[5].getWidth() >> 1), 80, 3);
                            }
                            break;
                        case 1:
                            // Slide to B: at slideTimer 128, A sits at 64 and B at 192 off screen;
                            // as the timer reaches 0, A has moved to -64 and B to 64.
                            drawTable(painter, 119, 5, tableA, -64 + slideTimer, (80 - (span >> 1)) + imageHeight, h, 0);
                            drawTable(painter, 120, 5, tableB, 64 + slideTimer, (80 - (span >> 1)) + imageHeight, h, 1);
                            break;
                        case 2:
                            drawTable(painter, 120, 5, tableB, 64, (80 - (span >> 1)) + imageHeight, h, 1);
                            if (tableChoice == -1 && !choosing && SweetBubblesCanvas.layer.getState() == 0) {
                                painter.drawImage(SpriteManager.images[21], (64 - SpriteManager.images[5].getCenterX()), 80, 3);
                            }
                            break;
                        case 3:
                            // Slide to A runs the other way: at 128, A sits at -64 and B at 64; at
                            // 0, A is back at 64 and B at 192.
                            drawTable(painter, 119, 5, tableA, 64 - slideTimer, (80 - (span >> 1)) + imageHeight, h, 1);
                            drawTable(painter, 120, 5, tableB, 192 - slideTimer, (80 - (span >> 1)) + imageHeight, h, 0);
                            break;
                    }
                    if (SweetBubblesCanvas.layer.getState() == 0) {
                        // Browse mode and the dialog-driven choice show different confirm soft
                        // keys (23 and 20).
                        SweetBubblesCanvas.drawSoftKeys(painter, tableChoice == -1 ? 23 : 20, -1, 18);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws a blinking CHEAT ON line at the bottom while the mode is on. The counter only advances
     * on those frames.
     */
    public static void drawCheatLabel(ClipPainter painter) {
        if (BubbleGame.cheatEnabled) {
            cheatTimer++;
        }
        // With phase = (cheatTimer % 90) / 2, the label shows for phases 1 to 4 and 11 to 14. That
        // is two 8-frame flashes per 90-frame cycle, at counts 2 to 9 and 22 to 29.
        if (BubbleGame.cheatEnabled && (((cheatTimer % 90) / 2 > 0 && (cheatTimer % 90) / 2 < 5) || ((cheatTimer % 90) / 2 > 10 && (cheatTimer % 90) / 2 < 15))) {
            painter.setClip(0, 0, 128, 160);
            BitmapFont.drawText(painter, 1, "CHEAT ON", 64, 160 - BitmapFont.getLineHeight(1), 17, -1);
        }
    }

    /**
     * Sorts the rows in place by the integer in column 1, highest first. Integer.parseInt throws
     * NumberFormatException on a score that is not numeric.
     */
    private static void sortTable(String[][] table, int state) {
        // bubble sort by score, highest first
        for (int i = 0; i < table.length - 1; i++) {
            // The strict comparison swaps only when the lower row is higher, so rows with equal
            // scores keep their order.
            for (int j = 0; j < (table.length - i) - 1; j++) {
                if (Integer.parseInt(table[j + 1][1]) > Integer.parseInt(table[j][1])) {
                    String[] temp = table[j + 1];
                    table[j + 1] = table[j];
                    table[j] = temp;
                }
            }
        }
    }

    /**
     * Puts a score into the last row and re-sorts, only if it is non-zero and beats the current
     * lowest score. For example, with a lowest score of 1000, 1500 enters while 1000 is refused.
     */
    private static void insertScore(String[][] table, int tableId, int pos, int inc, String value, String name, String tag) {
        if (Integer.parseInt(value) == 0 || Integer.parseInt(value) <= Integer.parseInt(table[table.length - 1][1])) {
            return;
        }
        // A row that already carries this name and tag means the entry is present, and nothing is
        // changed.
        for (int i = 0; i < table.length; i++) {
            if (tag.equals(table[i][2]) && name.equals(table[i][0])) {
                return;
            }
        }
        // The last row is the lowest after sorting, so overwriting it drops the weakest entry
        // before the re-sort.
        table[table.length - 1][1] = value;
        table[table.length - 1][0] = name;
        table[table.length - 1][2] = tag;
        sortTable(table, 1);
    }

    /**
     * Returns the index of the last row whose tag equals tag, or -1 if none does; with -1,
     * drawTable highlights no row.
     */
    private static int findSlot(String[][] table, int col, String tag) {
        int slot = -1;
        for (int i = 0; i < table.length; i++) {
            if (tag.equals(table[i][2])) {
                slot = i;
            }
        }
        return slot;
    }

    /**
     * Draws one table with its header image centred at x, and each row laid out between x -
     * slideWidth and x + slideWidth. Everything is clipped to the frame width centred at 64, which
     * hides the table that is sliding out.
     */
    private static void drawTable(ClipPainter painter, int imgId, int rows, String[][] table, int x, int y, int spacing, int clipId) {
        painter.setClip(64 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 160);
        painter.drawImage(SpriteManager.images[imgId], x, 80 - (SpriteManager.images[5].getHeight() >> 1), 3);
        // Ranks are drawn from startX and scores end at endX.
        int startX = x - slideWidth;
        int endX = x + slideWidth;
        // scroll long names while the table is not sliding
        if (slideTimer == 0) {
            // The marquee advances 0.025 px per unit of frameDelta. Once its start passes endX, it
            // restarts one name window to the left, so long names re-enter from the left.
            slideOffset += 0.025f * ((float) SweetBubblesCanvas.frameDelta);
            if (startX + ((int) slideOffset) > endX) {
                slideOffset = (float) (-BitmapFont.getTextWidth(1, "XXXXXXXX"));
            }
        }
        if (tableSaved[clipId]) {
            System.out.println(new StringBuffer().append("PlayerPos:").append(SoundManager.getPlayerName(clipId)).toString());
            // The player's row is found by randomTag, so the highlight follows the row however the
            // sort moved it.
            int pos = findSlot(table, 2, randomTag);
            for (int i = 0; i < 5; i++) {
                if (i != pos) {
                    painter.setClip(64 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 160);
                    BitmapFont.drawText(painter, 1, new StringBuffer().append(i + 1).append("- ").toString(), startX, y + (i * spacing), 20, -1);
                    // Names are clipped to an eight-X window starting after the rank prefix, or at
                    // the frame edge if that is further right. clipRect then intersects this with
                    // the frame. Names wider than the window are shifted by slideOffset; shorter
                    // ones stay still.
                    painter.setClip(BitmapFont.getTextWidth(1, "1- ") + startX > 64 - (SpriteManager.images[5].getWidth() >> 1) ? BitmapFont.getTextWidth(1, "1- ") + startX : 64 - (SpriteManager.images[5].getWidth() >> 1), 0, BitmapFont.getTextWidth(1, "XXXXXXXX"), 160);
                    painter.clipRect(64 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 160);
                    BitmapFont.drawText(painter, 1, table[i][0], (BitmapFont.getTextWidth(1, new StringBuffer().append(i + 1).append("- ").toString()) + startX) - (BitmapFont.getTextWidth(1, table[i][0]) > BitmapFont.getTextWidth(1, "XXXXXXXX") ? (int) slideOffset : 0), y + (i * spacing), 20, -1);
                    painter.setClip(64 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 160);
                    BitmapFont.drawText(painter, 1, new StringBuffer().append(" ").append(table[i][1]).toString(), endX, y + (i * spacing), 24, -1);
                } else {
                    // highlight the player's own entry
                    if (SweetBubblesCanvas.isBlinking(150)) {
                        // The highlight bar blinks on isBlinking(150). In font state 1 it is
                        // trimmed by an eighth of a line so it fits that font's rows.
                        painter.setArgb(-4118679);
                        if (BitmapFont.getState(1) == 1) {
                            painter.fillRoundRect(startX - 2, y + (i * spacing) - (BitmapFont.getLineHeight(1) >> 3), (endX - startX) + 4, BitmapFont.getLineHeight(1) - (BitmapFont.getLineHeight(1) >> 3), 0, 0);
                        } else {
                            painter.fillRoundRect(startX - 2, y + (i * spacing), (endX - startX) + 4, BitmapFont.getLineHeight(1), 0, 0);
                        }
                    }
                    painter.setClip(64 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 160);
                    BitmapFont.drawText(painter, 1, new StringBuffer().append(i + 1).append("- ").toString(), startX, y + (i * spacing), 20, -1);
                    painter.setClip(BitmapFont.getTextWidth(1, "1- ") + startX > 64 - (SpriteManager.images[5].getWidth() >> 1) ? BitmapFont.getTextWidth(1, "1- ") + startX : 64 - (SpriteManager.images[5].getWidth() >> 1), 0, BitmapFont.getTextWidth(1, "XXXXXXXX"), 160);
                    painter.clipRect(64 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 160);
                    BitmapFont.drawText(painter, 1, table[i][0], (BitmapFont.getTextWidth(1, new StringBuffer().append(i + 1).append("- ").toString()) + startX) - (BitmapFont.getTextWidth(1, table[i][0]) > BitmapFont.getTextWidth(1, "XXXXXXXX") ? (int) slideOffset : 0), y + (i * spacing), 20, -1);
                    painter.setClip(64 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 160);
                    BitmapFont.drawText(painter, 1, new StringBuffer().append(" ").append(table[i][1]).toString(), endX, y + (i * spacing), 24, -1);
                }
            }
        } else {
            for (int i = 0; i < 5; i++) {
                painter.setClip(64 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 160);
                BitmapFont.drawText(painter, 1, new StringBuffer().append(i + 1).append("- ").toString(), startX, y + (i * spacing), 20, -1);
                painter.setClip(BitmapFont.getTextWidth(1, "1- ") + startX > 64 - (SpriteManager.images[5].getWidth() >> 1) ? BitmapFont.getTextWidth(1, "1- ") + startX : 64 - (SpriteManager.images[5].getWidth() >> 1), 0, BitmapFont.getTextWidth(1, "XXXXXXXX"), 160);
                painter.clipRect(64 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 160);
                BitmapFont.drawText(painter, 1, table[i][0], (BitmapFont.getTextWidth(1, new StringBuffer().append(i + 1).append("- ").toString()) + startX) - (BitmapFont.getTextWidth(1, table[i][0]) > BitmapFont.getTextWidth(1, "XXXXXXXX") ? (int) slideOffset : 0), y + (i * spacing), 20, -1);
                painter.setClip(64 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 160);
                BitmapFont.drawText(painter, 1, new StringBuffer().append(" ").append(table[i][1]).toString(), endX, y + (i * spacing), 24, -1);
            }
        }
        painter.setClip(0, 0, 128, 160);
    }

    /**
     * Replaces one table (kind 0 for tableA, 1 for tableB) with rows read through
     * SoundManager.loadRecord, then validates them. On success it marks the table saved and valid,
     * merges the player's score and persists. On rejection it restores the previous names and
     * scores and sets resultState 2.
     */
    public static void loadTable(int kind) {
        // keep a copy to restore if the received data is corrupt
        for (int i = 0; i < tableA.length; i++) {
            if (kind == 0) {
                defaultTable[i][0] = tableA[i][0];
                defaultTable[i][1] = tableA[i][1];
            } else {
                defaultTable[i][0] = tableB[i][0];
                defaultTable[i][1] = tableB[i][1];
            }
        }
        // For each row, column 1 of the record supplies the name, column 0 the score and column 2
        // the tag.
        for (int i = 0; i < 5; i++) {
            if (kind == 0) {
                tableA[i][0] = SoundManager.loadRecord(0, i, 1);
                tableA[i][1] = SoundManager.loadRecord(0, i, 0);
                tableA[i][2] = SoundManager.loadRecord(0, i, 2);
            } else {
                tableB[i][0] = SoundManager.loadRecord(1, i, 1);
                tableB[i][1] = SoundManager.loadRecord(1, i, 0);
                tableB[i][2] = SoundManager.loadRecord(1, i, 2);
            }
        }
        // A single row with a null name or score, or the name "nobody", rejects the whole table.
        boolean error = false;
        for (int i = 0; i < 5; i++) {
            if (kind == 0) {
                if (tableA[i][0] == null || tableA[i][1] == null || tableA[i][0].equals("nobody")) {
                    error = true;
                    break;
                }
            } else if (tableB[i][0] == null || tableB[i][1] == null || tableB[i][0].equals("nobody")) {
                error = true;
                break;
            }
        }
        if (error) {
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            System.out.println(new StringBuffer().append("MODE MENU: DATOS CORRUPTOS, SE PROCEDE A RESTABLECER - TABLA: ").append(kind).toString());
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            // Only names and scores are rolled back. The tags keep whatever the load returned, and
            // tableSaved turns off, so no row is highlighted.
            for (int i = 0; i < tableA.length; i++) {
                if (kind == 0) {
                    tableA[i][0] = defaultTable[i][0];
                    tableA[i][1] = defaultTable[i][1];
                } else {
                    tableB[i][0] = defaultTable[i][0];
                    tableB[i][1] = defaultTable[i][1];
                }
            }
            resultState = 2;
            tableSaved[kind] = false;
            return;
        }
        System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        System.out.println(new StringBuffer().append("MODE MENU: DATOS RECIBIDOS OK - DATOS VALIDADOS OK - TABLA: ").append(kind).toString());
        System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        // Both flags go true, so entering state 13 later will not write the local row into this
        // table again.
        tableSaved[kind] = true;
        tableValid[kind] = true;
        resultState = 3;
        // The current score for this table is merged under the player's name and tag. For example,
        // with standardScore 4500 and a lowest loaded score of 2000, the player replaces row 4 and
        // sorts to second place behind 5000.
        insertScore(kind == 0 ? tableA : tableB, 1, 0, 2, new StringBuffer().append("").append(kind == 0 ? standardScore : eventScore).toString(), playerName, randomTag);
        RecordStore.writeRecord("RNKDATA", 0);
    }
}
