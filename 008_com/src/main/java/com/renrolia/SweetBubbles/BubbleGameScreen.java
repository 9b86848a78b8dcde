/*
 * Runs the front-end screens selected by GameCanvas.gameState: a timed intro fade, a text-set
 * choice, a timer choice, a two-outcome dialog, name entry, the main menu, options, paged text, a
 * mode menu and a two-table score view. For each state, enterState loads images and builds the
 * Menu through setupPaths, updateState handles input once per frame, and render draws. Menu states
 * share a two-phase pattern: a confirmed item stores its target in nextState and calls Menu.open,
 * and the state is requested once Menu reports isSelectPressed. All fields are static and shared;
 * loadRankings refills a score table, restores it on bad data and merges in the player's score.
 */
package com.renrolia.SweetBubbles;

import unnamed.Graphics2;
import unnamed.Image;
import unnamed.Input;
import unnamed.Softkeys;
import unnamed.SoundPlayer;
import unnamed.Transition;

/**
 * Everything here is static, so one set of fields serves every state, and enterState must run for
 * the current GameCanvas.gameState before updateState and render rely on the arrays and Menu
 * layout it prepares.
 */
public final class BubbleGameScreen {
   /**
    * An empty string means no name has been entered yet; states 3 and 4 then route to name entry
    * (state 5) instead of the main menu (state 6). A submitted name is always padded to the eight
    * characters of nameChars.
    */
   public static String playerName = "";
   /**
    * Set from GameCanvas.generateToken when a name is submitted; drawRankingTable uses it to find
    * the player's row through column 2, and insertRankEntry uses it with the name to skip an entry
    * that is already listed.
    */
   public static String playerCode = "";
   /**
    * Reset to 0 on entering state 13, set to 2 when the load is declined or the loaded data fail
    * validation, and set to 3 after a successful load.
    */
   public static int rankingStatus;
   /**
    * -1 when the score view is opened from the main menu, which allows browsing between tables and
    * loading them; 0 or 2 when it is reached through the dialog from previous state 992 or 993,
    * which fixes the column shown.
    */
   public static int rankingSlot = -1;
   /**
    * Indexed 0 for normalRanking and 1 for easyRanking; true only after loadRankings accepts a
    * table, and then drawRankingTable highlights the player's row.
    */
   private static boolean[] tableSubmitted = new boolean[]{false, false};
   /**
    * Once a table is loaded, entering state 13 no longer writes the local score into its last row.
    */
   public static boolean[] tableLoaded = new boolean[]{false, false};
   /**
    * Set for a table when the dialog reached from state 992 or 993 ends with result 1.
    */
   public static boolean[] tableUploaded = new boolean[]{false, false};
   /**
    * Each row is {name, score, code}, with the score kept as a decimal string that sortRanking
    * parses; row 4 is the lowest place and is the one replaced by new scores.
    */
   public static String[][] normalRanking = new String[][]{{"ABC_Z", "5000", "pass"}, {"DEF_Z", "4000", "pass"}, {"GHI_Z", "3000", "pass"}, {"JKM_Z", "2000", "pass"}, {"NMS_Z", "1000", "pass"}};
   public static String[][] easyRanking = new String[][]{{"ABC_E", "5000", "pass"}, {"DEF_E", "4000", "pass"}, {"GHI_E", "3000", "pass"}, {"JKM_E", "2000", "pass"}, {"NMS_E", "1000", "pass"}};
   private static int pendingLevel;
   /**
    * Holds the name and score of each row of one table, copied just before loadRankings overwrites
    * it, so a rejected load can put them back.
    */
   private static String[][] rankingSnapshot = new String[5][2];
   public static int playerScore;
   /**
    * Score written into easyRanking, as playerScore is for normalRanking.
    */
   public static int secondaryScore = 0;
   /**
    * True from the moment a table load is requested until GameCanvas.audio reports a choice; while
    * set, the score view draws only its backdrop.
    */
   private static boolean pendingDialog;
   /**
    * Pixels left in the slide between the two score tables: set to 240 when switching and decayed
    * each frame by a quarter plus one; name scrolling pauses until it reaches zero.
    */
   private static int slideOffset;
   /**
    * Half the width of a ranking row, measured from a sample line and clamped in enterState so a
    * row fits between the arrow images.
    */
   private static int scrollWidth;
   /**
    * Shared horizontal offset applied only to names wider than "XXXXXXXX", so long names scroll
    * inside their fixed-width window.
    */
   private static float scrollOffset;
   /**
    * 0 shows normalRanking and 2 shows easyRanking; 1 and 3 mark the slide from 0 to 2 and from 2
    * to 0, and updateState turns them into 2 and 0 once slideOffset reaches zero.
    */
   private static int selectedColumn;
   /**
    * Time state 1 was entered; both the intro's fade timing and its exit delay are measured from
    * it.
    */
   private static long menuStartTime;
   /**
    * Indexed by GameCanvas.gameState; the entry for the current state is passed to Menu.setup, so
    * a state beyond the array's length cannot be set up.
    */
   private static byte[] stateToPathIndex = new byte[]{-1, -1, -1, 9, -1, -1, -1, -1, 6, -1, 23, -1, -1, 17, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   /**
    * The path tables below hold one row of bytes per menu item and are passed to Menu.setup;
    * marker arrays give one byte per item that updateState reads after a choice.
    */
   private static final byte[][] defaultPathA = new byte[][]{{8}, {7}};
   private static byte[][] pathSetB = new byte[][]{{8}, {7}};
   private static byte[] pathMarkersB = new byte[]{-1, -1};
   private static byte[] pathMarkersC = new byte[]{-1, -1};
   private static byte[][] pathSetC = new byte[][]{{1}, {2}, {4}, {3}, {25}};
   /**
    * Used as the main menu's markers: item i leads to state pathIdsD[i], so the five items open
    * states 12, 7, 9, 10 and 13.
    */
   private static byte[] pathIdsD = new byte[]{12, 7, 9, 10, 13};
   private static byte[][] pathSetD = new byte[][]{{8, 7}, {8, 7}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
   /**
    * Alternate rows for the options menu, paired with pathSetD item by item in setupPaths.
    */
   private static byte[][] pathSetE = new byte[][]{{38, 38}, {39, 39}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
   private static byte[][] pathSetF = new byte[][]{{33}, {34}, {35}};
   /**
    * Markers of the mode menu (state 12): item 0 leads to state 50, items 1 and 2 to state 101.
    */
   private static byte[] pathMarkersE = new byte[]{50, 101, 101};
   /**
    * Arrays built by setupPaths for the current state and handed to Menu; activeMarkers is read
    * again in updateState using the selected index.
    */
   private static byte[][] activePaths;
   private static byte[][] activePathsAlt;
   private static int[] activePathIds;
   private static byte[] activeMarkers;
   /**
    * Target state stored when a choice is made and requested only after the closing menu animation
    * reports isSelectPressed; name entry uses it the same way after its slide-out.
    */
   private static int nextState;
   /**
    * Last item chosen in the main menu; setupPaths passes it back as the starting selection when
    * state 6 is rebuilt.
    */
   static int selectedLevel;
   /**
    * Vertical centre used for vertical menus: 200 plus half of font metric 1.
    */
   private static short bubbleBaseY;
   public static int bubbleSize;
   private static final int lineHeight;
   /**
    * Page of LevelMenu.items shown by state 9.
    */
   private static int menuIndex;
   /**
    * Y of the first line of a state 9 page, chosen so the page is centred on y 200.
    */
   private static int menuStartY;
   /**
    * Indices into TextData.messages for the paged text of state 10: the flat arrays give each
    * page's title and the nested arrays its body; the Alt pair is used when pointer input is
    * enabled.
    */
   private static final short[] glyphCodes;
   private static final short[][] glyphCodeSets;
   private static final short[] glyphCodesAlt;
   private static final short[][] glyphCodeSetsAlt;
   /**
    * Current page, characters revealed so far, and page count of state 10.
    */
   private static int wordIndex;
   private static int letterIndex;
   private static int wordCount;
   private static short[][] activeGlyphSets;
   private static short[] activeGlyphCodes;
   /**
    * Letters of the eight multi-tap keys, indexed 0 to 7 in the order the key codes are checked in
    * state 5.
    */
   private static final String[] keypadLetters;
   /**
    * Eight-slot name buffer; slots past nameLength are kept as blanks so the whole buffer can
    * become playerName.
    */
   private static char[] nameChars;
   /**
    * Created only when pointer input is enabled; render also checks it for null.
    */
   private static WheelPicker wheelPicker;
   /**
    * Horizontal shift applied to the whole name-entry screen: it starts at 240 and shrinks to 0,
    * then grows by 30 per frame after submission until it passes 400.
    */
   private static int nameBarOffset;
   /**
    * Number of used slots in nameChars, 0 to 8.
    */
   private static int nameLength;
   private static long lastKeyTime;
   /**
    * Milliseconds since the last accepted character; within 1000 a repeat press cycles the last
    * letter and that letter is drawn in font 1.
    */
   private static long keyHoldTime;
   /**
    * -1 until the first keypad press, so that press always starts a new slot.
    */
   private static int lastKeyIndex;
   private static int repeatCount;
   /**
    * True when at least one of the first nameLength characters is not a blank; submission and the
    * left soft key both need it.
    */
   private static boolean nameValid;
   private static boolean nameSubmitted;
   /**
    * Counts drawBackdrop calls made with flag bit 1 set.
    */
   private static int frameCounter;
   /**
    * LevelStartScreen singleton that runs the two-outcome dialog of state 4.
    */
   private static LevelStartScreen rankingScreen;
   /**
    * Set after the first sixteen-tap toggle in state 9 and kept afterwards; it enables page
    * navigation and the page arrows.
    */
   private static boolean cheatUnlocked;
   private static int cheatTapCount;
   private static int rankingTapCount;
   private static int cheatBlinkTimer;

   /**
    * Prepares the state already stored in GameCanvas.gameState; GameCanvas.previousState selects
    * between variants in several cases, so both must be set before this runs.
    */
   public static void enterState() {
      // Every state except the intro starts from an empty image cache and reloads the shared set,
      // including the backdrop panel 5, header 6 and arrow images 20 and 21 that drawBackdrop and
      // render use.
      if (GameCanvas.gameState != 1) {
         GameData.unloadAll();
         GameData.loadImage(4);
         GameData.loadImage(5);
         GameData.loadImage(18);
         GameData.loadImage(17);
         GameData.loadImage(19);
         GameData.loadImage(20);
         GameData.loadImage(21);
         GameData.loadImage(6);
      }

      switch(GameCanvas.gameState) {
      case 1:
         // The intro keeps only image 0, the picture it fades in and out.
         GameData.unloadAll();
         GameData.loadImage(0);
         GameData.showLoading(false);
         GameCanvas.stateFrameCount = 0;
         // The intro's timing in updateState and render counts from here.
         menuStartTime = System.currentTimeMillis();
         break;
      case 2: {
         GameData.loadImage(3);
         GameData.showLoading(false);
         // One single-byte row per entry of TextData.levelPaths, holding that entry's own index,
         // with every marker set to -1.
         byte[][] levelItems = new byte[TextData.levelPaths.length][1];

         for(int i = 0; i < levelItems.length; ++i) {
            levelItems[i][0] = (byte)i;
         }

         byte[] levelMarkers = new byte[TextData.levelPaths.length];

         for(int i = 0; i < levelMarkers.length; ++i) {
            levelMarkers[i] = -1;
         }

         setupPaths(levelItems, levelMarkers);
         break;
      }
      case 3:
         GameData.loadImage(3);
         GameData.showLoading(false);
         setupPaths(pathSetB, pathMarkersB);
         break;
      case 4:
         GameData.loadImage(17);
         GameData.loadImage(18);
         GameData.loadImage(5);
         GameData.loadImage(109);
         // Entered from state 992 or 993, the dialog uses image 11 in place of image 2, a
         // different first and last message and other init arguments, and updateState then routes
         // its result to the score view.
         if (GameCanvas.previousState != 992 && GameCanvas.previousState != 993) {
            GameData.loadImage(2);
         } else {
            GameData.loadImage(11);
         }

         GameData.showLoading(false);
         rankingScreen = LevelStartScreen.getInstance();
         if (GameCanvas.previousState != 992 && GameCanvas.previousState != 993) {
            rankingScreen.init(new String[]{TextData.messages[56], TextData.messages[63], TextData.messages[57], TextData.messages[58], TextData.messages[59], TextData.messages[60], TextData.messages[62]}, GameData.images[17].getWidth(), GameData.images[17].getHeight(), GameData.images[2], GameData.images[109], 1, false, true);
         } else {
            rankingScreen.init(new String[]{TextData.messages[76], TextData.messages[63], TextData.messages[57], TextData.messages[58], TextData.messages[59], TextData.messages[60], TextData.messages[79]}, GameData.images[17].getWidth(), GameData.images[17].getHeight(), GameData.images[11], GameData.images[109], 2, true, false);
         }
         break;
      case 5:
         // Copies an existing name into the buffer so it can be edited instead of retyped.
         if (!playerName.equals("")) {
            for(int i = 0; i < playerName.length(); ++i) {
               nameChars[i] = playerName.charAt(i);
            }

            playerName.length();
            nameLength = playerName.length();
         }

         GameCanvas.lastChar = 0;
         // Drawing subtracts this from every x, so the screen starts 240 pixels left of its place
         // and slides in.
         nameBarOffset = 240;
         nameSubmitted = false;
         nameValid = false;
         if (GameCanvas.pointerEnabled) {
            wheelPicker = new WheelPicker(0, 200, 20, 50, 3);
         }
         break;
      case 6:
         // The timer is restarted only when it has a start time.
         if (GameTimer.startTime != 0) {
            GameTimer.reset();
            GameTimer.press((byte)0, true, 0);
         }

         GameData.loadImage(7);
         GameData.loadImage(8);
         GameData.loadImage(9);
         GameData.loadImage(10);
         GameData.loadImage(11);
         GameData.loadImage(70);
         // The loading indicator is shown when returning from states numbered 50 and above.
         GameData.showLoading(GameCanvas.previousState >= 50);
         // Coming back from the score view, channel 1 is played again with the value saved in
         // pendingLevel when state 13 was entered.
         if (GameCanvas.previousState == 13) {
            SoundManager.playSound(1, pendingLevel);
         }

         setupPaths(pathSetC, pathIdsD);
         break;
      case 7:
         GameData.loadImage(16);
         GameData.loadImage(15);
         GameData.loadImage(72);
         GameData.loadImage(25);
         GameData.showLoading(false);
         setupPaths(pathSetD, (byte[])null);
         break;
      case 8:
         GameData.loadImage(3);
         GameData.showLoading(false);
         setupPaths(defaultPathA, pathMarkersC);
         break;
      case 9:
         menuIndex = 0;
         // Centres the page vertically. Example: a three-line page with lineHeight 20 gives 200 -
         // (40 >> 1) + 10 = 190, so lines sit at 190, 210 and 230.
         menuStartY = 200 - ((LevelMenu.items[menuIndex].length - 1) * lineHeight >> 1) + lineHeight / 2;
         // Both sixteen-tap counters restart each time this screen opens.
         cheatTapCount = 0;
         rankingTapCount = 0;
         break;
      case 10:
         if (GameCanvas.pointerEnabled) {
            activeGlyphSets = glyphCodeSetsAlt;
            activeGlyphCodes = glyphCodesAlt;
         } else {
            activeGlyphSets = glyphCodeSets;
            activeGlyphCodes = glyphCodes;
         }

         wordIndex = 0;
         wordCount = activeGlyphSets.length;
         // Stores the loop time in GameCanvas.pausedPointer as the state opens.
         GameCanvas.pausedPointer = GameCanvas.loopStartTime;
         break;
      case 12:
         GameData.loadImage(12);
         GameData.loadImage(13);
         GameData.loadImage(14);
         GameData.showLoading(false);
         setupPaths(pathSetF, pathMarkersE);
         break;
      case 13: {
         GameData.loadImage(5);
         GameData.loadImage(18);
         GameData.loadImage(23);
         GameData.loadImage(119);
         GameData.loadImage(120);
         GameData.loadImage(109);
         GameData.showLoading(false);
         rankingStatus = 0;
         // Saves channel 1's mode so state 6 can restore it when this view closes.
         pendingLevel = SoundManager.getMode(1);
         if (SoundManager.slotFlags[1][0] != null) {
            SoundManager.playSound(1, 1);
         }

         RecordStore.write("RNKDATA", 1);
         // without an online table, show the local score in the last slot
         if (!tableSubmitted[0] && !tableLoaded[0]) {
            // The player's latest score replaces the lowest row and is sorted into place, so the
            // view is meaningful without any load.
            normalRanking[4][0] = playerName;
            normalRanking[4][1] = Integer.toString(playerScore);
            sortRanking(normalRanking, 1);
         }

         if (!tableSubmitted[1] && !tableLoaded[1]) {
            easyRanking[4][0] = playerName;
            easyRanking[4][1] = Integer.toString(secondaryScore);
            sortRanking(easyRanking, 1);
         }

         // Chooses the starting table: previous state 992 or slot 0 gives normalRanking, 993 or
         // slot 2 gives easyRanking, slot -1 gives normalRanking, and any other slot keeps the
         // previous column.
         if (GameCanvas.previousState == 992 || rankingSlot == 0) {
            selectedColumn = 0;
         } else if (GameCanvas.previousState == 993 || rankingSlot == 2) {
            selectedColumn = 2;
         } else if (rankingSlot == -1) {
            selectedColumn = 0;
         }

         // Half the width of a full sample row, clamped to the panel width minus one and a half
         // arrow widths so rows never run under the arrows.
         scrollWidth = SoundManager.textWidth(1, "1- XXXXXXXX XXXXX") >> 1;
         int maxWidth = GameData.images[5].getFrameWidth() - GameData.images[20].getFrameWidth() - (GameData.images[20].getFrameWidth() >> 1);
         if (scrollWidth > maxWidth) {
            scrollWidth = maxWidth;
         }

         pendingDialog = false;
         // Clears held keys so the press that opened the view does not also act on it.
         GameCanvas.resetKeys();
         break;
      }
      default:
         GameData.showLoading(false);
      }

   }

   /**
    * Builds the Menu for the current GameCanvas.gameState from the given item rows and markers,
    * storing the arrays it builds in the active fields that updateState reads later.
    */
   private static void setupPaths(byte[][] paths, byte[] markers) {
      int count = paths.length;
      // Vertical menus centre on y 200 shifted down by half of font metric 1.
      bubbleBaseY = (short)(200 + SoundManager.metric(1) / 2);
      switch(GameCanvas.gameState) {
      case 2: {
         activePaths = paths;
         int itemCount = paths.length;
         Menu.setup(TextData.levelPaths, activePaths, stateToPathIndex[GameCanvas.gameState], (short)120, bubbleBaseY, 0, itemCount, 3, 0, 0, bubbleSize);
         Menu.wrapAround = false;
         if (GameCanvas.gameState == 11) {
            Menu.lastOption = TextData.selectedIndex;
         }
         break;
      }
      // The main menu has exactly five items with label message ids 7 to 11, so paths and markers
      // must each hold at least five entries; selectedLevel restores the previous choice.
      case 6: {
         int itemCount = paths.length;
         activePaths = new byte[itemCount][];
         activeMarkers = new byte[itemCount];
         activePathIds = new int[itemCount];
         activePaths[0] = paths[0];
         activeMarkers[0] = markers[0];
         activePathIds[0] = 7;
         activePaths[1] = paths[1];
         activeMarkers[1] = markers[1];
         activePathIds[1] = 8;
         activePaths[2] = paths[2];
         activeMarkers[2] = markers[2];
         activePathIds[2] = 9;
         activePaths[3] = paths[3];
         activeMarkers[3] = markers[3];
         activePathIds[3] = 10;
         activePaths[4] = paths[4];
         activeMarkers[4] = markers[4];
         activePathIds[4] = 11;
         Menu.setup(activePathIds, TextData.messages, activePaths, null, null, stateToPathIndex[GameCanvas.gameState], (short)120, (short)200, selectedLevel, 2, 3, 0);
         Menu.wrapAround = true;
         break;
      }
      // The options menu always has the timer item, then vibration only if supported, then the
      // text-set item only if more than one set exists. Example: vibration supported and two sets
      // give three items, with the text set at slot 2; without vibration it sits at slot 1.
      case 7: {
         int itemCount = 0;
         ++itemCount;
         if (GameCanvas.vibrationSupported) {
            ++itemCount;
         }

         if (TextData.levelSets.length > 1) {
            ++itemCount;
         }

         activePaths = new byte[itemCount][];
         activePathsAlt = new byte[itemCount][];
         activePathIds = new int[itemCount];
         int slot = 0;
         activePaths[0] = paths[0];
         activePathsAlt[0] = pathSetE[0];
         activePathIds[0] = 16;
         ++slot;
         if (GameCanvas.vibrationSupported) {
            activePaths[1] = paths[1];
            activePathsAlt[1] = pathSetE[1];
            activePathIds[1] = 72;
            ++slot;
         }

         if (TextData.levelSets.length > 1) {
            // The text-set item gets one option per entry of TextData.levelRows, each row holding
            // its own index.
            activePaths[slot] = new byte[TextData.levelRows.length];
            activePathsAlt[slot] = new byte[TextData.levelRows.length];

            for(int i = 0; i < TextData.levelRows.length; ++i) {
               activePaths[slot][i] = (byte)i;
               activePathsAlt[slot][i] = (byte)i;
            }

            activePathIds[slot] = 15;
         }

         Menu.setup(activePathIds, TextData.messages, activePaths, TextData.messages, activePathsAlt, stateToPathIndex[GameCanvas.gameState], (short)120, (short)188, 0, 2, 3, 0);
         Menu.wrapAround = true;
         // Seeds each item's current value: timer on or off, vibration on or off, and the selected
         // text set, using the same slot counting as above.
         int optionSlot = 0;
         Menu.setOption(0, GameTimer.enabled ? 1 : 0);
         ++optionSlot;
         if (GameCanvas.vibrationSupported) {
            Menu.setOption(1, GameCanvas.vibrationEnabled ? 1 : 0);
            ++optionSlot;
         }

         if (TextData.levelSets.length > 1) {
            Menu.setOption(optionSlot, TextData.selectedIndex);
         }
         break;
      }
      // The row list comes from TextData.levelRows with spacing three quarters of bubbleSize, and
      // the current selectedIndex becomes the preset option.
      case 11: {
         activePaths = paths;
         int itemCount = TextData.levelRows.length;
         Menu.setup(TextData.levelRows, activePaths, stateToPathIndex[GameCanvas.gameState], (short)120, bubbleBaseY, 0, itemCount, 3, 0, 0, bubbleSize * 3 / 4);
         Menu.wrapAround = false;
         if (GameCanvas.gameState == 11) {
            Menu.lastOption = TextData.selectedIndex;
         }
         break;
      }
      // The mode menu has three items with label ids 12, 13 and 14 and keeps the given markers.
      case 12:
         activePaths = new byte[paths.length][];
         activeMarkers = new byte[markers.length];
         activePathIds = new int[count];
         activePaths[0] = paths[0];
         activeMarkers[0] = markers[0];
         activePathIds[0] = 12;
         activePaths[1] = paths[1];
         activeMarkers[1] = markers[1];
         activePathIds[1] = 13;
         activePaths[2] = paths[2];
         activeMarkers[2] = markers[2];
         activePathIds[2] = 14;
         Menu.setup(activePathIds, TextData.messages, activePaths, null, null, stateToPathIndex[GameCanvas.gameState], (short)120, (short)200, 0, 2, 3, 0);
         Menu.wrapAround = true;
         break;
      // Other states use the rows directly; a null markers argument leaves activeMarkers as the
      // previous state left it.
      default:
         activePaths = paths;
         if (markers != null) {
            activeMarkers = markers;
         }

         Menu.setup(TextData.messages, activePaths, stateToPathIndex[GameCanvas.gameState], (short)120, bubbleBaseY, 0, count, 3, 0, 0, bubbleSize);
         Menu.wrapAround = true;
      }

   }

   /**
    * Processes one frame of input for the current state; menu states advance only through
    * GameCanvas.requestState.
    */
   public static void updateState() {
      switch(GameCanvas.gameState) {
      case 1: {
         long elapsed;
         // Leaves the intro after 5200 ms, or earlier on a confirm key or tap once 2600 ms have
         // passed. Example: a tap at 1500 ms is ignored, one at 3000 ms leaves.
         if ((elapsed = GameCanvas.loopStartTime - menuStartTime) >= 5200L || elapsed >= 2600L && (GameCanvas.consumeKey((byte)5, true) || GameCanvas.consumeKey((byte)4, true) || GameCanvas.consumeKey((byte)15, true) || GameCanvas.isButtonTapped(0))) {
            RecordStore.write("SYSDATA", 1);
            TextData.load();
            // When TextData.isLoaded reports true, the saved text set is reloaded and the set
            // choice is skipped; otherwise the first set is preselected and state 2 asks for one.
            if (TextData.isLoaded()) {
               TextData.loadLevel(TextData.levelSets[TextData.selectedIndex], 0, TextData.messages);
               GameCanvas.requestState(3);
            } else {
               TextData.selectedIndex = 0;
               GameCanvas.requestState(2);
            }
         }
         break;
      }
      case 2:
         Menu.update();
         if (!Menu.isFirePressed() && !GameCanvas.isButtonTapped(0)) {
            break;
         }

         // The chosen entry becomes the active text set, is loaded into TextData.messages and
         // saved before moving on.
         TextData.selectedIndex = Menu.getSelected();
         TextData.loadLevel(TextData.levelSets[TextData.selectedIndex], 0, TextData.messages);
         RecordStore.write("SYSDATA", 0);
         GameCanvas.requestState(3);
         break;
      case 3:
         Menu.update();
         // First phase: a confirmed choice that is not just a move sets the timer from the item
         // (item 0 turns it off) and starts the closing animation; second phase: once the menu
         // animates and reports isSelectPressed, nextState is requested.
         if (!Menu.isAnimating()) {
            if (Menu.isMoved() || !Menu.isFirePressed() && !GameCanvas.isButtonTapped(0)) {
               break;
            }

            if (Menu.getSelected() == 0) {
               GameTimer.enabled = false;
            } else {
               GameTimer.enabled = true;
            }

            // A counter of 0 means the dialog of state 4 has not been answered; otherwise the
            // player goes to name entry without a stored name or to the main menu with one.
            nextState = GameCanvas.unusedCounter == 0 ? 4 : (!playerName.equals("") ? 6 : 5);
            Menu.open();
         } else if (Menu.isSelectPressed()) {
            GameCanvas.requestState(nextState);
         }
         break;
      case 4: {
         // Confirm, back, up and down are gathered from several key codes and the first button so
         // the dialog sees one set of flags.
         boolean confirm = GameCanvas.consumeKey((byte)5, true) || GameCanvas.isButtonTapped(0) || GameCanvas.consumeKey((byte)4, true) || GameCanvas.consumeKey((byte)15, true);
         boolean back = GameCanvas.consumeKey((byte)6, true) || GameCanvas.isButtonTapped(1);
         boolean up = GameCanvas.consumeKey((byte)12, false) || GameCanvas.consumeKey((byte)0, false);
         boolean down = GameCanvas.consumeKey((byte)18, false) || GameCanvas.consumeKey((byte)1, false);
         rankingScreen.update(GameCanvas.frameTime, confirm, back, up, down);
         if (rankingScreen.isFinished()) {
            if (GameCanvas.previousState != 992 && GameCanvas.previousState != 993) {
               // Result 1 sets the counter to 2 and grants 100 coins only when the counter was not
               // already 2; any other result sets it to 1. Either way state 3 skips the dialog
               // afterwards, since it shows it only at 0.
               if (LevelStartScreen.getResult() == 1) {
                  if (GameCanvas.unusedCounter != 2) {
                     GameCanvas.unusedCounter = 2;
                     BubbleGame2.coins += 100;
                  }
               } else {
                  GameCanvas.unusedCounter = 1;
               }

               RecordStore.write("SYSDATA", 0);
               // From the startup states the flow continues to name entry or the main menu; from
               // any later state it goes to state 100.
               if (GameCanvas.previousState < 4) {
                  nextState = !playerName.equals("") ? 6 : 5;
               } else {
                  nextState = 100;
               }

               GameCanvas.requestState(nextState);
            } else {
               // Slot 0 or 2 tells state 13 which table to show, and result 1 records the matching
               // table index, 0 or 1, as uploaded.
               rankingSlot = GameCanvas.previousState == 992 ? 0 : 2;
               if (LevelStartScreen.getResult() == 1) {
                  tableUploaded[GameCanvas.previousState == 992 ? 0 : 1] = true;
                  RecordStore.write("RNKDATA", 0);
               }

               GameCanvas.requestState(13);
            }
         }
         break;
      }
      case 5: {
         // Measured before this frame's keys are read, so a repeat press is judged against the
         // previous press.
         keyHoldTime = System.currentTimeMillis() - lastKeyTime;
         if (GameCanvas.consumeKey((byte)5, true) || GameCanvas.consumeKey((byte)4, true) || GameCanvas.isButtonTapped(0)) {
            // drop leading blanks before the name is stored
            int leading = 0;
            // Counts blanks from the start and, at the first non-blank, shifts the rest left by
            // that count. Example: "  AB" with length 4 becomes "AB" with length 2; an all-blank
            // name ends with length 0 and is not submitted.
            int pos = 0;
            while(pos < nameLength) {
               if (nameChars[pos] == ' ') {
                  ++leading;
                  ++pos;
                  continue;
               }

               for(int i = 0; i < nameLength - leading; ++i) {
                  nameChars[i] = nameChars[i + leading];
               }
               break;
            }

            nameLength -= leading;
            if (nameLength > 0 && nameValid) {
               // Blanks every slot past the trimmed length, so playerName always has eight
               // characters, for example "AB" followed by six blanks.
               for(int i = 0; i < nameChars.length; ++i) {
                  if (i >= nameLength) {
                     nameChars[i] = ' ';
                  }
               }

               playerName = "";

               for(int i = 0; i < nameChars.length; ++i) {
                  playerName = playerName + nameChars[i];
               }

               playerCode = GameCanvas.generateToken(7, "1");
               RecordStore.write("SYSDATA", 0);
               nameSubmitted = true;
               // The state is requested only after the slide-out below passes 400.
               nextState = 6;
               GameCanvas.lastChar = 0;
            }
         } else if (GameCanvas.consumeKey((byte)2, true) || GameCanvas.consumeKey((byte)9, true) || GameCanvas.consumeKey((byte)8, true)) {
            // Deletes the last character, then nameValid is recomputed over what remains.
            if (nameLength > 0) {
               nameChars[nameLength - 1] = ' ';
               if (nameLength > 0) {
                  --nameLength;
               }
            }

            GameCanvas.lastChar = 0;
            nameValid = false;

            for(int i = 0; i < nameLength; ++i) {
               if (nameChars[i] != ' ') {
                  nameValid = true;
                  break;
               }
            }
         }

         if (nameBarOffset > 0 && !nameSubmitted) {
            // Slides in by a quarter of the distance plus one, capped at 60 per frame. Example:
            // 240, 180, 134, 100, 74, and so on down to 0.
            nameBarOffset -= Math.min(60, nameBarOffset / 4 + 1);
         }

         if (nameSubmitted) {
            // After submission the screen slides out; from 0 it takes 14 frames to pass 400.
            nameBarOffset += 30;
            if (nameBarOffset > 400) {
               GameCanvas.requestState(nextState);
            }
         }

         if (GameCanvas.pointerEnabled) {
            // The wheel spins forward while the pointer is held and backward otherwise.
            if (GameCanvas.isPointerDown(false, true)) {
               wheelPicker.spinForward(GameCanvas.pointerX[0], GameCanvas.pointerY[0]);
            } else {
               wheelPicker.spinBackward(GameCanvas.pointerX[0], GameCanvas.pointerY[0]);
            }

            // A settled wheel applies its character: '<' deletes the last one; a blank extends the
            // name unless it already has seven characters, and the new slot keeps its blank; any
            // other letter extends the name up to eight and fills the last slot, so with eight
            // characters it replaces the last one.
            if (wheelPicker.isSettled()) {
               char picked;
               if ((picked = wheelPicker.getSelectedChar()) == '<') {
                  if (nameLength > 0) {
                     nameChars[nameLength - 1] = ' ';
                     if (nameLength > 0) {
                        --nameLength;
                     }
                  }
               } else {
                  int blankAtEnd = picked == ' ' && nameLength == 7 ? 1 : 0;
                  if (nameLength < 8 && blankAtEnd == 0) {
                     ++nameLength;
                  }

                  if (picked != ' ' && nameLength <= 8) {
                     nameChars[nameLength - 1] = picked;
                     lastKeyTime = System.currentTimeMillis();
                  }
               }

               nameValid = false;

               for(int i = 0; i < nameLength; ++i) {
                  if (nameChars[i] != ' ') {
                     nameValid = true;
                     break;
                  }
               }
            }
         }

         // multi-tap keypad input: repeated presses cycle through the key's letters
         int key = -1;
         // Key codes 12 to 19 map to keypad groups 0 to 7 in keypadLetters; only the first pressed
         // code counts this frame.
         if (GameCanvas.consumeKey((byte)12, true)) {
            key = 0;
         } else if (GameCanvas.consumeKey((byte)13, true)) {
            key = 1;
         } else if (GameCanvas.consumeKey((byte)14, true)) {
            key = 2;
         } else if (GameCanvas.consumeKey((byte)15, true)) {
            key = 3;
         } else if (GameCanvas.consumeKey((byte)16, true)) {
            key = 4;
         } else if (GameCanvas.consumeKey((byte)17, true)) {
            key = 5;
         } else if (GameCanvas.consumeKey((byte)18, true)) {
            key = 6;
         } else if (GameCanvas.consumeKey((byte)19, true)) {
            key = 7;
         }

         if (key != -1) {
            // A different key opens a new slot, or rewrites the last one when eight are used.
            if (key != lastKeyIndex) {
               repeatCount = 0;
               lastKeyIndex = key;
               if (nameLength < 8) {
                  ++nameLength;
               }
            } else {
               // The same key within 1000 ms cycles the letter in the current slot; after a longer
               // pause, or with an empty name, it opens a new slot with the group's first letter.
               // Example: four quick presses on "PQRS" show P, Q, R, S and a fifth wraps back to
               // P.
               if (keyHoldTime <= 1000L && nameLength > 0) {
                  ++repeatCount;
               } else {
                  repeatCount = 0;
                  if (nameLength < 8) {
                     ++nameLength;
                  }
               }

               if (repeatCount >= keypadLetters[key].length()) {
                  repeatCount = 0;
               }
            }

            String letters = keypadLetters[key];
            nameChars[nameLength - 1] = letters.charAt(repeatCount);

            for(int i = 0; i < key; ++i) {
               keypadLetters[i].length();
            }

            nameValid = false;

            for(int i = 0; i < nameLength; ++i) {
               if (nameChars[i] != ' ') {
                  nameValid = true;
                  break;
               }
            }

            lastKeyTime = System.currentTimeMillis();
         }
         break;
      }
      case 6:
         Menu.update();
         if (!Menu.isAnimating()) {
            if (Menu.isFirePressed() || GameCanvas.isButtonTapped(0)) {
               // The selected item's marker from pathIdsD becomes the target state, and back leads
               // to state 8.
               nextState = activeMarkers[(byte)Menu.getSelected()];
               Menu.open();
            }

            if (Menu.isBackPressed()) {
               nextState = 8;
               Menu.open();
            }
         } else if (Menu.isSelectPressed()) {
            // The choice is remembered for the next time the menu is built; entering the score
            // view from here sets rankingSlot to -1, which allows browsing and loading.
            selectedLevel = (byte)Menu.getSelected();
            if (nextState == 13) {
               rankingSlot = -1;
            }

            GameCanvas.requestState(nextState);
         }
         break;
      case 7:
         Menu.update();
         if (!Menu.isAnimating()) {
            // While the last item is the text-set choice and it is highlighted, labels switch to
            // TextData.levelPaths and hints to TextData.altMessages so the option values read as
            // set names.
            if (Menu.lastOption != Menu.optionCount - 1 || TextData.levelSets.length <= 1) {
               Menu.labels = TextData.messages;
               Menu.hints = TextData.messages;
            } else {
               Menu.hints = TextData.altMessages;
               Menu.labels = TextData.levelPaths;
            }

            if (Menu.isFirePressed() || GameCanvas.isButtonTapped(0)) {
               RecordStore.write("SYSDATA", 0);
               Menu.open();
               return;
            }

            // A changed value takes effect at once: item 0 sets the timer flag and restarts the
            // timer, the vibration item stores the flag and gives a 150 vibration when switched
            // on, and the text-set item reloads TextData.messages from the chosen option id.
            if (Menu.isMoved()) {
               int optionSlot = 0;
               if (Menu.getSelected() == 0) {
                  GameTimer.enabled = Menu.getOptionValue() != 0;
                  GameTimer.reset();
                  GameTimer.press((byte)0, true, 0);
               }

               ++optionSlot;
               if (GameCanvas.vibrationSupported) {
                  if (Menu.getSelected() == 1 && (GameCanvas.vibrationEnabled = Menu.getOptionValue() != 0)) {
                     GameCanvas.vibrate2(150);
                  }

                  ++optionSlot;
               }

               if (TextData.levelSets.length > 1) {
                  if (Menu.getSelected() == optionSlot) {
                     TextData.selectedIndex = Menu.optionIds[optionSlot];
                     TextData.loadLevel(TextData.levelSets[TextData.selectedIndex], 0, TextData.messages);
                  }
                  break;
               }
            }
         } else if (Menu.isSelectPressed()) {
            // Settings are saved both when the menu starts closing and when it finishes, before
            // returning to the main menu.
            RecordStore.write("SYSDATA", 0);
            GameCanvas.requestState(6);
         }
         break;
      case 8:
         Menu.update();
         if (!Menu.isAnimating()) {
            if (Menu.isBackPressed()) {
               nextState = 6;
               Menu.open();
               return;
            }

            if (Menu.isFirePressed() || GameCanvas.isButtonTapped(0)) {
               // Item 0 returns to the main menu, as back does; item 1 starts a Transition and
               // stays on this screen.
               if (Menu.lastOption == 0) {
                  nextState = 6;
                  Menu.open();
                  return;
               }

               if (Menu.lastOption == 1) {
                  Transition.start();
               }
            }
         } else if (Menu.isSelectPressed()) {
            GameCanvas.requestState(nextState);
         }
         break;
      case 9:
         if (GameCanvas.consumeKey((byte)6, true) || GameCanvas.isButtonTapped(1)) {
            GameCanvas.requestState(6);
         }

         if (cheatUnlocked) {
            // Pages can be turned only after cheatUnlocked is set; the right screen edge or its
            // keys go forward and the left edge or its keys go back, limited to the first and last
            // page.
            if ((GameCanvas.consumeKey((byte)3, true) || GameCanvas.consumeKey((byte)16, true) || GameCanvas.isTapInArea(200, 150, 240, 250, true, false)) && menuIndex < LevelMenu.items.length - 1) {
               ++menuIndex;
            }

            if ((GameCanvas.consumeKey((byte)2, true) || GameCanvas.consumeKey((byte)14, true) || GameCanvas.isTapInArea(0, 150, 40, 250, true, false)) && menuIndex > 0) {
               --menuIndex;
            }
         }

         // sixteen taps in the bottom-left corner toggle the cheat mode
         if (GameCanvas.isTapInArea(0, 350, 30, 400, true, false) || GameCanvas.consumeKey((byte)5, true) || GameCanvas.isButtonTapped(0)) {
            // Confirm keys and the first button also count toward the sixteen. The sixteenth
            // toggles BubbleGame2.autoPlay: turning it on adds 1000 coins, clears every
            // BubbleGame.unlockedFlags entry and saves, while turning it off only shows a message;
            // the counter restarts either way.
            ++cheatTapCount;
            GameCanvas.resetPointers();
            GameCanvas.resetKeys();
            if (cheatTapCount == 16) {
               if (!BubbleGame2.autoPlay) {
                  BubbleGame2.autoPlay = true;
                  cheatBlinkTimer = 0;
                  BubbleGame2.coins += 1000;
                  if (BubbleGame.unlockedFlags != null) {
                     for(int i = 0; i < BubbleGame.unlockedFlags.length; ++i) {
                        BubbleGame.unlockedFlags[i] = false;
                     }
                  }

                  RecordStore.write("SYSDATA", 0);
                  GameCanvas.controls.showMessage("YOR ARE VERY, VERY, VERY CHEATEEEER!!!", 1, 225, -1435028440, 1728053247);
               } else {
                  BubbleGame2.autoPlay = false;
                  GameCanvas.controls.showMessage("MODE HACK LOCKED", 1, 225, -1435028440, 1728053247);
               }

               cheatTapCount = 0;
               cheatUnlocked = true;
            }
         }

         // sixteen taps in the top-right corner clear the stored player name
         if (GameCanvas.isTapInArea(210, 0, 240, 30, true, false) || GameCanvas.consumeKey((byte)10, true)) {
            // Key code 10 also counts; on the sixteenth, playerName is cleared and saved, so the
            // next pass through state 3 asks for a name again.
            ++rankingTapCount;
            GameCanvas.resetPointers();
            GameCanvas.resetKeys();
            if (rankingTapCount == 16) {
               GameCanvas.controls.showMessage("THE RANKING ON LINE HAS DIED: CONGRATS", 1, 225, -1435028440, 1728053247);
               playerName = "";
               RecordStore.write("SYSDATA", 0);
               rankingTapCount = 0;
            }
         }
         break;
      case 10:
         if (GameCanvas.consumeKey((byte)6, true) || GameCanvas.isButtonTapped(1)) {
            GameCanvas.requestState(6);
         }

         // Going forward first reveals the whole current page; only a second press moves to the
         // next page and restarts the reveal. Going back works the same way toward page 0.
         if (GameCanvas.consumeKey((byte)4, true) || GameCanvas.consumeKey((byte)3, true) || GameCanvas.consumeKey((byte)15, true) || GameCanvas.consumeKey((byte)16, true) || GameCanvas.isTapInArea(120 + (GameData.images[5].getWidth() >> 1) - GameData.images[20].getWidth(), 200 - (GameData.images[20].getWidth() >> 1), 240, 200 + (GameData.images[20].getWidth() >> 1), true, false)) {
            if (letterIndex < TextData.messages[67 + wordIndex].length()) {
               letterIndex = TextData.messages[67 + wordIndex].length();
            } else if (wordIndex + 1 < wordCount) {
               ++wordIndex;
               letterIndex = 0;
            }
         }

         if (GameCanvas.consumeKey((byte)2, true) || GameCanvas.consumeKey((byte)14, true) || GameCanvas.isTapInArea(0, 200 - (GameData.images[20].getWidth() >> 1), 120 - (GameData.images[5].getWidth() >> 1) + GameData.images[20].getWidth(), 200 + (GameData.images[20].getWidth() >> 1), true, false)) {
            if (letterIndex < TextData.messages[67 + wordIndex].length()) {
               letterIndex = TextData.messages[67 + wordIndex].length();
            } else if (wordIndex > 0) {
               --wordIndex;
               letterIndex = 0;
            }
         }

         // Without a pointer the page is revealed two characters per frame; with one, 999 shows it
         // at once.
         if (!GameCanvas.pointerEnabled) {
            letterIndex += 2;
         } else {
            letterIndex = 999;
         }
         break;
      case 11:
      default:
         break;
      case 12:
         Menu.update();
         if (!Menu.isAnimating()) {
            if (Menu.isBackPressed()) {
               nextState = 6;
               Menu.open();
            } else if ((Menu.isFirePressed() || GameCanvas.isButtonTapped(0)) && activeMarkers[Menu.getSelected()] != -1) {
               if (activeMarkers[Menu.getSelected()] == 50) {
                  nextState = 50;
                  Input.keyMask = 0;
                  Menu.open();
               } else {
                  RecordStore.write("PLYDATA", 1);
                  BubbleGame2.mode = Menu.getSelected();
                  nextState = activeMarkers[Menu.getSelected()];
                  Menu.open();
               }
            }
         } else if (Menu.isSelectPressed()) {
            GameCanvas.requestState(nextState);
         }
         break;
      case 13: {
         if (slideOffset > 0) {
            // Decays the slide by a quarter plus one per frame, for example 240, 179, 134, 100,
            // and clamps at zero; when done, transitional columns 1 and 3 settle on 2 and 0.
            slideOffset -= (slideOffset >> 2) + 1;
            if (slideOffset < 0) {
               slideOffset = 0;
            }
         } else {
            if (selectedColumn == 1) {
               selectedColumn = 2;
            }

            if (selectedColumn == 3) {
               selectedColumn = 0;
            }
         }

         // Input here is handled only while no menu bar is open; otherwise the else branch below
         // only lets soft keys activate it.
         if (GameCanvas.menuBar.getState() == 0) {
            if (pendingDialog) {
               // Once the audio prompt has a choice, choice 2 declines and sets status 2; any
               // other choice loads the shown table, which can also end in status 2 on bad data.
               // Status 2 opens a menu bar with a message.
               if (GameCanvas.audio.isChoiceMade()) {
                  pendingDialog = false;
                  GameCanvas.overlay.close();
                  if (GameCanvas.audio.getChoice() == 2) {
                     rankingStatus = 2;
                     GameCanvas.overlay.close();
                  } else {
                     loadRankings(selectedColumn == 0 ? 0 : 1);
                  }

                  if (rankingStatus == 2) {
                     GameCanvas.menuBar.open(TextData.messages[49], 1, TextData.messages[85], 1, new Image[]{null, null, GameData.images[18]}, 120, 200, 165, 275, -1435028440, 301980823, 1728053247);
                     GameCanvas.resetKeys();
                     GameCanvas.resetPointers();
                  }
               }
            } else if (GameCanvas.overlay.getStatus() == 0 && GameCanvas.menuBar.getState() == 0) {
               // Back returns to the main menu. Confirm while browsing starts a load of the shown
               // table only if the audio prompt already has a choice; after a game it starts play
               // with mode 1 for the normal table or mode 2 for the easy one.
               if (!GameCanvas.consumeKey((byte)6, true) && !GameCanvas.isButtonTapped(1)) {
                  if (GameCanvas.consumeKey((byte)5, true) || GameCanvas.consumeKey((byte)4, true) || GameCanvas.consumeKey((byte)15, true) || GameCanvas.isButtonTapped(0)) {
                     if (rankingSlot == -1) {
                        int table = selectedColumn == 0 ? 0 : 1;
                        if (GameCanvas.audio.isChoiceMade()) {
                           pendingDialog = true;
                           GameCanvas.overlay.show(GameData.images[109], 4, TextData.messages[63]);
                           SoundPlayer.play(2, 5, table);
                        }
                     } else if (selectedColumn == 0) {
                        BubbleGame2.mode = 1;
                        GameCanvas.requestState(101);
                     } else if (selectedColumn == 2) {
                        BubbleGame2.mode = 2;
                        GameCanvas.requestState(101);
                     }
                  }
               } else {
                  GameCanvas.requestState(6);
               }

               // Switching tables is possible only while browsing and only when no overlay or menu
               // bar is open: right from table 0 slides through 1 to 2, left from table 2 through
               // 3 to 0.
               if (rankingSlot == -1) {
                  switch(selectedColumn) {
                  case 0:
                     if (GameCanvas.isTapInArea(120 + (GameData.images[5].getWidth() >> 1) - GameData.images[20].getWidth(), 200 - (GameData.images[20].getWidth() >> 1), 240, 200 + (GameData.images[20].getWidth() >> 1), true, false) || GameCanvas.consumeKey((byte)3, true) || GameCanvas.consumeKey((byte)16, true)) {
                        if (GameCanvas.overlay.getStatus() == 0 && GameCanvas.menuBar.getState() == 0) {
                           selectedColumn = 1;
                           slideOffset = 240;
                        }
                     }
                     break;
                  case 2:
                     if (GameCanvas.isTapInArea(0, 200 - (GameData.images[20].getWidth() >> 1), 120 - (GameData.images[5].getWidth() >> 1) + GameData.images[20].getWidth(), 200 + (GameData.images[20].getWidth() >> 1), true, false) || GameCanvas.consumeKey((byte)2, true) || GameCanvas.consumeKey((byte)14, true)) {
                        if (GameCanvas.overlay.getStatus() == 0 && GameCanvas.menuBar.getState() == 0) {
                           selectedColumn = 3;
                           slideOffset = 240;
                        }
                     }
                  }
               }
            }
         } else if (!GameData.busy && (GameCanvas.consumeKey((byte)6, true) || GameCanvas.isButtonTapped(1) || GameCanvas.consumeKey((byte)4, true) || GameCanvas.consumeKey((byte)15, true) || GameCanvas.menuBar.isKeyPressed(Softkeys.menuKey))) {
            Softkeys.activate();
         }

         // The menu bar receives the pointer phase as flags: state 1 is press, 2 is drag and 0 is
         // release.
         boolean up = GameCanvas.consumeKey((byte)12, false) || GameCanvas.consumeKey((byte)0, false);
         boolean down = GameCanvas.consumeKey((byte)18, false) || GameCanvas.consumeKey((byte)1, false);
         int pointerX = GameCanvas.pointerX[0];
         int pointerY = GameCanvas.pointerY[0];
         boolean pointerPressed = GameCanvas.pointerState[0] == 1;
         boolean pointerDragged = GameCanvas.pointerState[0] == 2;
         boolean pointerReleased = GameCanvas.pointerState[0] == 0;
         GameCanvas.menuBar.update(GameCanvas.frameTime, up, down, pointerX, pointerY, pointerPressed, pointerDragged, pointerReleased);
      }
      }

   }

   /**
    * Draws the shared background: flag bit 1 fills a solid colour and counts the frame, then the
    * panel image 5 is centred and, when asked, the header image 6 is placed near the panel's top
    * edge. Without the panel a plain fill is used.
    */
   public static void drawBackdrop(Graphics2 g, int flags, boolean withHeader) {
      g.setClip(0, 0, 240, 400);
      if ((flags & 1) != 0) {
         g.setColor(-4267280);
         g.fillRect(0, 0, 240, 400);
         ++frameCounter;
      }

      if (GameData.images[5] != null) {
         g.drawImage(GameData.images[5], 120, 200, 3);
         if (withHeader) {
            // The header sits at the panel's top edge pushed down by a quarter of image 17's
            // height.
            g.drawImage(GameData.images[6], 120, 200 - (GameData.images[5].getHeight() >> 1) + (GameData.images[17].getHeight() >> 2), 3);
         }
      } else {
         g.setColor(-1435028440);
         g.fillRect(0, 0, 240, 400);
      }

   }

   /**
    * Draws the current state; cases that break share the final soft-key call with right key 18,
    * while cases that return draw their own soft keys or none.
    */
   public static void render(Graphics2 g) {
      Graphics2 target;
      int leftSoftKey;
      switch(GameCanvas.gameState) {
      case 1: {
         int alpha = 255;
         long elapsed;
         // For the first 500 ms the screen blends from black to white with weight (elapsed << 8) /
         // 500; at 250 ms that is 128. Negative elapsed time is clamped to zero.
         if ((elapsed = Math.max(0L, GameCanvas.loopStartTime - menuStartTime)) < 500L) {
            g.setColor(Graphics2.blendColor(-16777216, -1, (int)((elapsed << 8) / 500L)));
         } else {
            g.setColor(-1);
         }

         g.setClip(0, 0, 240, 400);
         g.fillRect(0, 0, 240, 400);
         // Image 0 fades in between 1000 and 2000 ms and out between 4000 and 5000 ms, and is
         // drawn only between 1000 and 5000. Example: at 1500 ms alpha is 127, at 4500 ms it is
         // 128.
         if (elapsed > 1000L && elapsed < 2000L) {
            alpha = (int)(255L * (elapsed - 1000L)) / 1000;
         }

         if (elapsed > 4000L && elapsed < 5000L) {
            alpha = (int)(255L - 255L * (elapsed - 4000L) / 1000L);
         }

         if (elapsed > 1000L && elapsed < 5000L) {
            g.setAlpha(alpha);
            g.drawImage(GameData.images[0], 120, 200, 3);
            g.setAlpha(255);
         }
         return;
      }
      case 2:
      case 11:
         drawBackdrop(g, 1, true);
         Menu.paint(g);
         GameCanvas.drawSoftKeys(g, 17, -1, -1);
         return;
      case 3:
         drawBackdrop(g, 1, true);
         Menu.paint(g);
         GameCanvas.drawSoftKeys(g, 17, -1, -1);
         return;
      case 4:
         drawBackdrop(g, 1, false);
         rankingScreen.paint(g);
         return;
      case 5: {
         drawBackdrop(g, 1, false);
         int baseY = 240;
         // With the wheel picker the name box moves up to y 133 to leave room for the wheel below.
         if (GameCanvas.pointerEnabled && wheelPicker != null) {
            baseY = 133;
         }

         SoundManager.drawText(g, 1, TextData.messages[31], 120 - nameBarOffset, baseY - 50 - 12, 65, -1);
         int x = 50;
         g.setColor(-9137501);
         g.fillRoundRect(35 - nameBarOffset, baseY - 25, 175, 50, 7, 7);
         g.setColor(-16777216);

         for(int i = 0; i < nameLength; ++i) {
            int font = 0;
            // The last character is drawn in font 1 while a repeat press could still change it.
            if (i == nameLength - 1 && keyHoldTime <= 1000L) {
               font = 1;
            }

            SoundManager.drawText(g, font, "" + nameChars[i], x - nameBarOffset, baseY, 3, -1);
            x += 20;
         }

         // A cursor blinks on for 10 of every 20 frames while a slot is free.
         if (nameLength < 8 && GameCanvas.frameCount % 20 < 10) {
            SoundManager.drawText(g, 0, "_", x - nameBarOffset, baseY, 3, -1);
         }

         if (GameCanvas.pointerEnabled && wheelPicker != null) {
            wheelPicker.draw(g, -nameBarOffset);
         }

         // The left soft key appears only when the name could be submitted.
         GameCanvas.drawSoftKeys(g, nameLength > 0 && nameValid ? 17 : -1, -1, -1);
         return;
      }
      case 6:
         drawBackdrop(g, 1, true);
         Menu.paint(g);
         GameCanvas.drawSoftKeys(g, 17, -1, 19);
         return;
      case 7:
         drawBackdrop(g, 1, true);
         Menu.paint(g);
         GameCanvas.drawSoftKeys(g, 17, -1, -1);
         return;
      case 8:
         // Flag value 11 has bit 1 set, so the backdrop is filled as in the other states.
         drawBackdrop(g, 11, true);
         GameCanvas.drawSoftKeys(g, 17, -1, 18);
         Menu.paint(g);
         return;
      case 9:
         drawBackdrop(g, 1, true);

         // Draws every line of the current page, one lineHeight apart from menuStartY.
         for(int i = 0; i < LevelMenu.items[menuIndex].length; ++i) {
            SoundManager.drawText(g, 1, LevelMenu.items[menuIndex][i], 120, menuStartY + i * lineHeight, 3, -1);
         }

         if (cheatUnlocked) {
            Menu.paintArrows(g, menuIndex > 0, menuIndex < LevelMenu.items.length - 1);
         }

         target = g;
         leftSoftKey = -1;
         break;
      case 10: {
         drawBackdrop(g, 1, false);
         // Subtraction binds before the shift, so this is (200 - frame height) / 2. Example: a
         // frame height of 160 gives y 20.
         int titleY = 200 - GameData.images[5].getFrameHeight() >> 1;
         SoundManager.drawText(g, 1, TextData.messages[activeGlyphCodes[wordIndex]], 120, titleY, 3, -1);
         int textWidth = GameData.images[5].getWidth() - GameData.images[20].getWidth() - (GameData.images[20].getWidth() >> 3);
         // Only the first letterIndex characters of the page body are drawn, which gives the
         // reveal effect driven by updateState.
         SoundManager.drawGlyphs(g, 1, TextData.messages, activeGlyphSets[wordIndex], 120, 200, textWidth, SoundManager.metric(1), 17, 2, letterIndex, 3 < letterIndex);
         // The page counter sits as far from the bottom as the title is from the top, but at least
         // half of font 0's metric plus one.
         int footerY = 400 - Math.max(titleY, (SoundManager.metric(0) >> 1) + 1);
         int counterWidth = SoundManager.textWidth(0, wordIndex + 1 + " / " + wordCount);
         SoundManager.drawText(g, 0, wordIndex + 1 + " / " + wordCount, 120, footerY, 3, -1);
         // The page arrows blink, showing on 7 of every 15 frames, only where an earlier or later
         // page exists.
         if (wordIndex > 0 && GameCanvas.frameCount % 15 > 7) {
            SoundManager.drawText(g, 0, "<", 120 - counterWidth, footerY, 3, -1);
         }

         if (wordIndex < wordCount - 1 && GameCanvas.frameCount % 15 > 7) {
            SoundManager.drawText(g, 0, ">", counterWidth + 120, footerY, 3, -1);
         }

         if (GameCanvas.pointerEnabled) {
            if (wordIndex > 0) {
               g.drawImage(GameData.images[21], 120 - GameData.images[5].getFrameWidth(), 200, 3);
            }

            if (wordIndex < wordCount - 1) {
               g.drawImage(GameData.images[20], 120 + (GameData.images[5].getWidth() >> 1), 200, 3);
            }
         }

         g.setClip(0, 0, 240, 400);
         target = g;
         leftSoftKey = -1;
         break;
      }
      case 12:
         drawBackdrop(g, 1, true);
         Menu.paint(g);
         target = g;
         leftSoftKey = 17;
         break;
      case 13: {
         g.setColor(-4267280);
         g.fillRect(0, 0, 240, 400);
         g.drawImage(GameData.images[5], 120, 200, 3);
         // While a load request is pending, only the backdrop is drawn.
         if (pendingDialog) {
            return;
         }

         int offsetY = GameData.images[6] != null ? GameData.images[6].getHeight() >> 3 : 0;
         // Rows are one and a third font heights tall, for example 15 gives 20 and a 100-pixel
         // table centred on y 200.
         int rowHeight = SoundManager.metric(0) + SoundManager.metric(0) / 3;
         int tableHeight = rowHeight * 5;
         switch(selectedColumn) {
         case 0:
            drawRankingTable(g, 119, 5, normalRanking, 120, 200 - (tableHeight >> 1) + offsetY, rowHeight, 0);
            if (rankingSlot == -1 && !pendingDialog && GameCanvas.menuBar.getState() == 0) {
               g.drawImage(GameData.images[20], 120 + (GameData.images[5].getWidth() >> 1), 200, 3);
            }
            break;
         case 1:
            // During the slide from column 0, the normal table moves from x 120 to -120 and the
            // easy table from 360 to 120 as slideOffset falls from 240 to 0; column 3 below moves
            // them the opposite way.
            drawRankingTable(g, 119, 5, normalRanking, -120 + slideOffset, 200 - (tableHeight >> 1) + offsetY, rowHeight, 0);
            drawRankingTable(g, 120, 5, easyRanking, 120 + slideOffset, 200 - (tableHeight >> 1) + offsetY, rowHeight, 1);
            break;
         case 2:
            drawRankingTable(g, 120, 5, easyRanking, 120, 200 - (tableHeight >> 1) + offsetY, rowHeight, 1);
            if (rankingSlot == -1 && !pendingDialog && GameCanvas.menuBar.getState() == 0) {
               g.drawImage(GameData.images[21], 120 - GameData.images[5].getFrameWidth(), 200, 3);
            }
            break;
         case 3:
            drawRankingTable(g, 119, 5, normalRanking, 120 - slideOffset, 200 - (tableHeight >> 1) + offsetY, rowHeight, 1);
            drawRankingTable(g, 120, 5, easyRanking, 360 - slideOffset, 200 - (tableHeight >> 1) + offsetY, rowHeight, 0);
         }

         // No soft keys while a menu bar is open.
         if (GameCanvas.menuBar.getState() != 0) {
            return;
         }

         target = g;
         // Browsing shows left soft key 23; after a game it shows 20.
         if (rankingSlot == -1) {
            leftSoftKey = 23;
         } else {
            leftSoftKey = 20;
         }
         break;
      }
      default:
         return;
      }

      GameCanvas.drawSoftKeys(target, leftSoftKey, -1, 18);
   }

   public static void drawCheatOverlay(Graphics2 g) {
      // The blink timer runs only while autoPlay is on.
      if (BubbleGame2.autoPlay) {
         ++cheatBlinkTimer;
      }

      // Within each 90-frame cycle, (timer % 90) / 2 between 1 and 4 or between 11 and 14 shows
      // the text, giving two 8-frame flashes.
      if (BubbleGame2.autoPlay && (cheatBlinkTimer % 90 / 2 > 0 && cheatBlinkTimer % 90 / 2 < 5 || cheatBlinkTimer % 90 / 2 > 10 && cheatBlinkTimer % 90 / 2 < 15)) {
         g.setClip(0, 0, 240, 400);
         SoundManager.drawText(g, 1, "CHEAT ON", 120, 400 - SoundManager.metric(1), 17, -1);
      }

   }

   // bubble sort, highest score first
   private static void sortRanking(String[][] table, int column) {
      // Scores are compared with Integer.parseInt, so every score must be a decimal string or
      // parsing throws; equal scores keep their order since only a strictly higher one moves up.
      for(int pass = 0; pass < table.length - 1; ++pass) {
         for(int i = 0; i < table.length - pass - 1; ++i) {
            if (Integer.parseInt(table[i + 1][1]) > Integer.parseInt(table[i][1])) {
               String[] swap = table[i + 1];
               table[i + 1] = table[i];
               table[i] = swap;
            }
         }
      }

   }

   private static void insertRankEntry(String[][] table, int scoreColumn, int nameColumn, int codeColumn, String score, String name, String code) {
      // Zero scores and scores not above the last row are ignored, and an entry with the same name
      // and code already listed is skipped. Otherwise the last row is overwritten and sorted.
      // Example: 2500 into 5000 to 1000 replaces 1000 and settles at index 3.
      if (Integer.parseInt(score) == 0 || Integer.parseInt(score) <= Integer.parseInt(table[table.length - 1][1])) {
         return;
      }

      for(int i = 0; i < table.length; ++i) {
         if (code.equals(table[i][2]) && name.equals(table[i][0])) {
            return;
         }
      }

      table[table.length - 1][1] = score;
      table[table.length - 1][0] = name;
      table[table.length - 1][2] = code;
      sortRanking(table, 1);
   }

   private static int findPlayerRank(String[][] table, int codeColumn, String code) {
      // Returns the index of the last row whose code matches, or -1 when none does.
      int rank = -1;

      for(int i = 0; i < table.length; ++i) {
         if (code.equals(table[i][2])) {
            rank = i;
         }
      }

      return rank;
   }

   /**
    * Draws one five-row table centred at x: rank prefix from the left edge, name in a window eight
    * "X" widths wide just after the prefix, score at the right edge, all clipped to the panel's
    * width.
    */
   private static void drawRankingTable(Graphics2 g, int imageIndex, int rows, String[][] table, int x, int y, int rowHeight, int tableIndex) {
      g.setClip(120 - (GameData.images[5].getWidth() >> 1), 0, GameData.images[5].getWidth(), 400);
      g.drawImage(GameData.images[imageIndex], x, 200 - (GameData.images[5].getHeight() >> 1), 3);
      int left = x - scrollWidth;
      int right = x + scrollWidth;
      // long names scroll horizontally inside their column
      if (slideOffset == 0) {
         // Long names advance by 0.05 per unit of GameCanvas.frameTime; once the offset carries
         // past the right edge it restarts at minus one name-window width so the name re-enters
         // from the left.
         scrollOffset += 0.05F * GameCanvas.frameTime;
         if (left + (int)scrollOffset > right) {
            scrollOffset = (float)(-SoundManager.textWidth(1, "XXXXXXXX"));
         }
      }

      if (tableSubmitted[tableIndex]) {
         System.out.println("PlayerPos:" + SoundPlayer.getPosition(tableIndex));
         // After a successful load, the row holding playerCode blinks a highlight bar behind it,
         // with a shorter bar when channel 1's mode is 1.
         int playerRow = findPlayerRank(table, 2, playerCode);

         for(int row = 0; row < 5; ++row) {
            int nameX;
            if (row != playerRow) {
               g.setClip(120 - (GameData.images[5].getWidth() >> 1), 0, GameData.images[5].getWidth(), 400);
               SoundManager.drawText(g, 1, row + 1 + "- ", left, y + row * rowHeight, 20, -1);
               // The name clip starts at the later of the prefix end and the panel's left edge,
               // then is intersected with the panel so names never spill outside it.
               g.setClip(SoundManager.textWidth(1, "1- ") + left > 120 - (GameData.images[5].getWidth() >> 1) ? SoundManager.textWidth(1, "1- ") + left : 120 - (GameData.images[5].getWidth() >> 1), 0, SoundManager.textWidth(1, "XXXXXXXX"), 400);
               g.clipRect(120 - (GameData.images[5].getWidth() >> 1), 0, GameData.images[5].getWidth(), 400);
               nameX = SoundManager.textWidth(1, row + 1 + "- ") + left - (SoundManager.textWidth(1, table[row][0]) > SoundManager.textWidth(1, "XXXXXXXX") ? (int)scrollOffset : 0);
               SoundManager.drawText(g, 1, table[row][0], nameX, y + row * rowHeight, 20, -1);
               g.setClip(120 - (GameData.images[5].getWidth() >> 1), 0, GameData.images[5].getWidth(), 400);
               SoundManager.drawText(g, 1, " " + table[row][1], right, y + row * rowHeight, 24, -1);
            } else {
               if (GameCanvas.isBlinkPhase(150)) {
                  g.setColor(-4118679);
                  if (SoundManager.getMode(1) == 1) {
                     g.fillRoundRect(left - 3, y + row * rowHeight - (SoundManager.metric(1) >> 3), right - left + 7, SoundManager.metric(1) - (SoundManager.metric(1) >> 3), 0, 0);
                  } else {
                     g.fillRoundRect(left - 3, y + row * rowHeight, right - left + 7, SoundManager.metric(1), 0, 0);
                  }
               }

               g.setClip(120 - (GameData.images[5].getWidth() >> 1), 0, GameData.images[5].getWidth(), 400);
               SoundManager.drawText(g, 1, row + 1 + "- ", left, y + row * rowHeight, 20, -1);
               g.setClip(SoundManager.textWidth(1, "1- ") + left > 120 - (GameData.images[5].getWidth() >> 1) ? SoundManager.textWidth(1, "1- ") + left : 120 - (GameData.images[5].getWidth() >> 1), 0, SoundManager.textWidth(1, "XXXXXXXX"), 400);
               g.clipRect(120 - (GameData.images[5].getWidth() >> 1), 0, GameData.images[5].getWidth(), 400);
               nameX = SoundManager.textWidth(1, row + 1 + "- ") + left - (SoundManager.textWidth(1, table[row][0]) > SoundManager.textWidth(1, "XXXXXXXX") ? (int)scrollOffset : 0);
               SoundManager.drawText(g, 1, table[row][0], nameX, y + row * rowHeight, 20, -1);
               g.setClip(120 - (GameData.images[5].getWidth() >> 1), 0, GameData.images[5].getWidth(), 400);
               SoundManager.drawText(g, 1, " " + table[row][1], right, y + row * rowHeight, 24, -1);
            }
         }
      } else {
         for(int row = 0; row < 5; ++row) {
            g.setClip(120 - (GameData.images[5].getWidth() >> 1), 0, GameData.images[5].getWidth(), 400);
            SoundManager.drawText(g, 1, row + 1 + "- ", left, y + row * rowHeight, 20, -1);
            g.setClip(SoundManager.textWidth(1, "1- ") + left > 120 - (GameData.images[5].getWidth() >> 1) ? SoundManager.textWidth(1, "1- ") + left : 120 - (GameData.images[5].getWidth() >> 1), 0, SoundManager.textWidth(1, "XXXXXXXX"), 400);
            g.clipRect(120 - (GameData.images[5].getWidth() >> 1), 0, GameData.images[5].getWidth(), 400);
            int nameX = SoundManager.textWidth(1, row + 1 + "- ") + left - (SoundManager.textWidth(1, table[row][0]) > SoundManager.textWidth(1, "XXXXXXXX") ? (int)scrollOffset : 0);
            SoundManager.drawText(g, 1, table[row][0], nameX, y + row * rowHeight, 20, -1);
            g.setClip(120 - (GameData.images[5].getWidth() >> 1), 0, GameData.images[5].getWidth(), 400);
            SoundManager.drawText(g, 1, " " + table[row][1], right, y + row * rowHeight, 24, -1);
         }
      }

      g.setClip(0, 0, 240, 400);
   }

   /**
    * Must be given 0 or 1, selecting normalRanking or easyRanking. Loads five rows of name, score
    * and code through SoundPlayer.loadRecord, rejects the result if any name or score is null or
    * any name is "nobody", and either restores the snapshot or accepts the table and merges in the
    * player's own score.
    */
   public static void loadRankings(int table) {
      for(int i = 0; i < normalRanking.length; ++i) {
         if (table == 0) {
            // Only names and scores are copied into the snapshot before they are overwritten.
            rankingSnapshot[i][0] = normalRanking[i][0];
            rankingSnapshot[i][1] = normalRanking[i][1];
         } else {
            rankingSnapshot[i][0] = easyRanking[i][0];
            rankingSnapshot[i][1] = easyRanking[i][1];
         }
      }

      for(int i = 0; i < 5; ++i) {
         if (table == 0) {
            // Field 1 holds the name, 0 the score and 2 the code of each row.
            normalRanking[i][0] = SoundPlayer.loadRecord(0, i, 1);
            normalRanking[i][1] = SoundPlayer.loadRecord(0, i, 0);
            normalRanking[i][2] = SoundPlayer.loadRecord(0, i, 2);
         } else {
            easyRanking[i][0] = SoundPlayer.loadRecord(1, i, 1);
            easyRanking[i][1] = SoundPlayer.loadRecord(1, i, 0);
            easyRanking[i][2] = SoundPlayer.loadRecord(1, i, 2);
         }
      }

      boolean corrupted = false;

      for(int i = 0; i < 5; ++i) {
         if (table == 0) {
            if (normalRanking[i][0] == null || normalRanking[i][1] == null || normalRanking[i][0].equals("nobody")) {
               corrupted = true;
               break;
            }
         } else if (easyRanking[i][0] == null || easyRanking[i][1] == null || easyRanking[i][0].equals("nobody")) {
            corrupted = true;
            break;
         }
      }

      if (corrupted) {
         System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
         System.out.println("MODE MENU: DATOS CORRUPTOS, SE PROCEDE A RESTABLECER - TABLA: " + table);
         System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

         for(int i = 0; i < normalRanking.length; ++i) {
            if (table == 0) {
               normalRanking[i][0] = rankingSnapshot[i][0];
               normalRanking[i][1] = rankingSnapshot[i][1];
            } else {
               easyRanking[i][0] = rankingSnapshot[i][0];
               easyRanking[i][1] = rankingSnapshot[i][1];
            }
         }

         // On rejection the table counts as not loaded, so the player's row is not highlighted and
         // status 2 brings up the menu bar message.
         rankingStatus = 2;
         tableSubmitted[table] = false;
      } else {
         System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
         System.out.println("MODE MENU: DATOS RECIBIDOS OK - DATOS VALIDADOS OK - TABLA: " + table);
         System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
         // On acceptance the table is marked loaded, the player's score is inserted if it earns a
         // place and the ranking data are saved.
         tableSubmitted[table] = true;
         tableLoaded[table] = true;
         rankingStatus = 3;
         insertRankEntry(table == 0 ? normalRanking : easyRanking, 1, 0, 2, "" + (table == 0 ? playerScore : secondaryScore), playerName, playerCode);
         RecordStore.write("RNKDATA", 0);
      }

   }

   static {
      byte[][] unusedPaths = new byte[][]{{8}, {7}};
      int[] unusedOrder = new int[]{5, 3, 7, 1};
      // Menu item spacing is one and a half times font metric 0 and the text line height is font
      // metric 1, both measured when the class loads.
      bubbleSize = SoundManager.metric(0) + (SoundManager.metric(0) >> 1);
      lineHeight = SoundManager.metric(1);
      glyphCodes = new short[]{64, 65, 66};
      glyphCodeSets = new short[][]{{67, 68}, {69}, {70}};
      glyphCodesAlt = new short[]{64, 65, 66};
      glyphCodeSetsAlt = new short[][]{{71}, {72}, {73}};
      keypadLetters = new String[]{"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
      // The name buffer starts as eight blanks, matching the eight-character limit of name entry.
      nameChars = new char[]{' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
      lastKeyIndex = -1;
      repeatCount = 0;
   }
}
