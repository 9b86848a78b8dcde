package com.renrolia.SweetBubbles;

import unnamed.AppExit;
import unnamed.AppState;
import unnamed.Confirmation;
import unnamed.GameImage;
import unnamed.GfxContext;
import unnamed.SoundPlayer;

/**
 * Menu screens (splash, mode selection, options, name entry, main menu,
 * settings, help, credits) and the ranking tables.
 */
public final class RankingMenu {

    private static LevelScreen levelScreen;
    public static String playerName = "";
    public static String playerKey = "";
    public static int tableStatus;
    public static int serverSlot = -1;
    private static boolean[] tableLoaded = new boolean[]{false, false};
    public static boolean[] tableSaved = new boolean[]{false, false};
    public static boolean[] tableSynced = new boolean[]{false, false};
    public static String[][] localTable = new String[][]{{"ABC_Z", "8000", "pass"}, {"DEF_Z", "4000", "pass"}, {"GHI_Z", "2000", "pass"}, {"JKM_Z", "1000", "pass"}, {"NMS_Z", "500", "pass"}};
    public static String[][] remoteTable = new String[][]{{"ABC_E", "8000", "pass"}, {"DEF_E", "4000", "pass"}, {"GHI_E", "2000", "pass"}, {"JKM_E", "1000", "pass"}, {"NMS_E", "500", "pass"}};
    private static int savedCount;
    private static String[][] tableBackup = new String[5][2];
    public static int localScore;
    public static int remoteScore = 0;
    private static byte[] modeLayout = new byte[]{-1, -1, -1, 9, -1, -1, -1, -1, 6, -1, 23, -1, -1, 17, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private static final byte[][] lockSprites = new byte[][]{{8}, {7}};
    private static byte[][] bonusSprites = new byte[][]{{8}, {7}};
    private static byte[] bonusIds = new byte[]{-1, -1};
    private static byte[] lockIds = new byte[]{-1, -1};
    private static byte[][] mainSprites = new byte[][]{{1}, {2}, {4}, {3}, {25}};
    private static byte[] mainIds = new byte[]{12, 7, 9, 10, 13};
    private static byte[][] audioSprites = new byte[][]{{8, 7}, {8, 7}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
    private static byte[][] scoreSprites = new byte[][]{{38, 38}, {39, 39}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
    private static byte[][] keySprites = new byte[][]{{33}, {34}, {35}};
    private static byte[] keyIds = new byte[]{50, 101, 101};
    private static byte[][] rowSprites;
    private static int nextState;
    static int selectedRow;
    private static short xOffset;
    public static int cellSize = Prefs.metric(0) + (Prefs.metric(0) >> 1);
    private static int pageNumber;
    private static int startY;
    private static final short[] levelIds = new short[]{64, 65, 66};
    private static final short[][] levelSprites = new short[][]{{67, 68}, {69}, {70}};
    private static final short[] altLevelIds = new short[]{64, 65, 66};
    private static final short[][] altLevelSprites = new short[][]{{71}, {72}, {73}};
    private static int levelIndex;
    private static int letterIndex;
    private static short[] activeIds;
    private static short[][] activeSprites;
    private static int nameLength;
    private static long lastKeyTime;
    private static long keyHoldTime;
    private static int lastKeyIndex = -1;
    private static int repeatCount = 0;
    private static final int stepSize = Prefs.metric(1);
    // multi-tap letters for the keypad keys
    private static final String[] letterGroups = new String[]{"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
    private static char[] nameChars = new char[]{' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
    private static VirtualKeyboard keyboard;
    private static int slideX;
    private static int levelCount;
    private static boolean nameNonBlank;
    private static boolean nameSubmitted;
    private static int redrawCount = 0;
    private static int selectedColumn;
    private static boolean promptPending;
    private static int scrollCountdown;
    private static int scrollWidth;
    private static float scrollPosition;
    private static long startTime;
    private static int[] rowTypes;
    private static byte[][] rowIds;
    private static byte[] rowIdMap;
    private static int cheatCounter;
    private static int resetCounter;
    private static int sequenceIndex;
    // key / touch sequence that unlocks the page arrows on the help screen
    private static final byte[] cheatSequence = new byte[]{0, 0, 1, 1, 2, 3, 2, 3};
    private static final short[][] cheatPositions = new short[][]{{158, 0}, {158, 0}, {158, 595}, {158, 595}, {0, 298}, {315, 298}, {0, 298}, {315, 298}};
    private static int cheatFrames = 0;

    public static void updateMenu() {
        if (GameCanvas.gameState != 1) {
            GameData.clearSprites();
            GameData.loadSprite(4);
            GameData.loadSprite(5);
            GameData.loadSprite(18);
            GameData.loadSprite(17);
            GameData.loadSprite(19);
            GameData.loadSprite(20);
            GameData.loadSprite(21);
            GameData.loadSprite(6);
        }
        byte[][] sprites;
        byte[] ids;
        int i;
        switch (GameCanvas.gameState) {
            case 1:
                GameData.clearSprites();
                GameData.loadSprite(0);
                GameData.setBackdrop(false);
                GameCanvas.stateStep = 0;
                startTime = System.currentTimeMillis();
                return;
            case 2:
                GameData.loadSprite(3);
                GameData.setBackdrop(false);
                sprites = new byte[LevelData.rowLayout.length][1];
                for (i = 0; i < sprites.length; i++) {
                    sprites[i][0] = (byte) i;
                }
                ids = new byte[LevelData.rowLayout.length];
                for (i = 0; i < ids.length; i++) {
                    ids[i] = -1;
                }
                setupSprites(sprites, ids);
                return;
            case 3:
                GameData.loadSprite(3);
                GameData.setBackdrop(false);
                setupSprites(bonusSprites, bonusIds);
                return;
            case 4:
                GameData.loadSprite(17);
                GameData.loadSprite(18);
                GameData.loadSprite(5);
                GameData.loadSprite(109);
                if (GameCanvas.previousState != 992 && GameCanvas.previousState != 993) {
                    GameData.loadSprite(2);
                } else {
                    GameData.loadSprite(11);
                }
                GameData.setBackdrop(false);
                levelScreen = LevelScreen.getInstance();
                if (GameCanvas.previousState != 992 && GameCanvas.previousState != 993) {
                    levelScreen.init(new String[]{LevelData.texts[56], LevelData.texts[63], LevelData.texts[57], LevelData.texts[58], LevelData.texts[59], LevelData.texts[60], LevelData.texts[62]}, GameData.sprites[17].getWidth(), GameData.sprites[17].getHeight(), GameData.sprites[2], GameData.sprites[109], 1, false, true);
                    return;
                }
                levelScreen.init(new String[]{LevelData.texts[76], LevelData.texts[63], LevelData.texts[57], LevelData.texts[58], LevelData.texts[59], LevelData.texts[60], LevelData.texts[79]}, GameData.sprites[17].getWidth(), GameData.sprites[17].getHeight(), GameData.sprites[11], GameData.sprites[109], 2, true, false);
                return;
            case 5:
                if (!playerName.equals("")) {
                    for (i = 0; i < playerName.length(); i++) {
                        nameChars[i] = playerName.charAt(i);
                    }
                    playerName.length();
                    nameLength = playerName.length();
                }
                GameCanvas.lastKey = '\u0000';
                slideX = 360;
                nameSubmitted = false;
                nameNonBlank = false;
                if (GameCanvas.hasPointer) {
                    keyboard = new VirtualKeyboard(0, 320, 30, 80, 3);
                    return;
                }
                break;
            case 6:
                if (AudioManager.activeTrack != 0) {
                    AudioManager.stop();
                    AudioManager.play((byte) 0, true, 0);
                }
                GameData.loadSprite(7);
                GameData.loadSprite(8);
                GameData.loadSprite(9);
                GameData.loadSprite(10);
                GameData.loadSprite(11);
                GameData.loadSprite(70);
                GameData.setBackdrop(GameCanvas.previousState >= 50);
                if (GameCanvas.previousState == 13) {
                    Prefs.setSlot(1, savedCount);
                }
                setupSprites(mainSprites, mainIds);
                return;
            case 7:
                GameData.loadSprite(16);
                GameData.loadSprite(15);
                GameData.loadSprite(72);
                GameData.loadSprite(25);
                GameData.setBackdrop(false);
                setupSprites(audioSprites, null);
                return;
            case 8:
                GameData.loadSprite(3);
                GameData.setBackdrop(false);
                setupSprites(lockSprites, lockIds);
                return;
            case 9:
                pageNumber = 0;
                startY = 320 - ((Credits.pages[pageNumber].length - 1) * stepSize >> 1) + stepSize / 2;
                cheatCounter = 0;
                resetCounter = 0;
                return;
            case 10:
                if (GameCanvas.hasPointer) {
                    activeSprites = altLevelSprites;
                    activeIds = altLevelIds;
                } else {
                    activeSprites = levelSprites;
                    activeIds = levelIds;
                }
                levelIndex = 0;
                levelCount = activeSprites.length;
                GameCanvas.pausedTotal = GameCanvas.frameStartTime;
                return;
            case 12:
                GameData.loadSprite(12);
                GameData.loadSprite(13);
                GameData.loadSprite(14);
                GameData.setBackdrop(false);
                setupSprites(keySprites, keyIds);
                return;
            case 13:
                GameData.loadSprite(5);
                GameData.loadSprite(18);
                GameData.loadSprite(23);
                GameData.loadSprite(119);
                GameData.loadSprite(120);
                GameData.loadSprite(109);
                GameData.setBackdrop(false);
                tableStatus = 0;
                savedCount = Prefs.getSetting(1);
                if (Prefs.slotTable[1][0] != null) {
                    Prefs.setSlot(1, 1);
                }
                GameStorage.syncStore("RNKDATA", 1);
                if (!tableLoaded[0] && !tableSaved[0]) {
                    localTable[4][0] = playerName;
                    localTable[4][1] = Integer.toString(localScore);
                    sortByScore(localTable, 1);
                }
                if (!tableLoaded[1] && !tableSaved[1]) {
                    remoteTable[4][0] = playerName;
                    remoteTable[4][1] = Integer.toString(remoteScore);
                    sortByScore(remoteTable, 1);
                }
                if (GameCanvas.previousState == 992 || serverSlot == 0) {
                    selectedColumn = 0;
                } else if (GameCanvas.previousState == 993 || serverSlot == 2) {
                    selectedColumn = 2;
                } else if (serverSlot == -1) {
                    selectedColumn = 0;
                }
                scrollWidth = Prefs.textWidth(1, "1- XXXXXXXX XXXXX") >> 1;
                int max = GameData.sprites[5].getLeftOffset() - GameData.sprites[20].getLeftOffset() - (GameData.sprites[20].getLeftOffset() >> 1);
                if (scrollWidth > max) {
                    scrollWidth = max;
                }
                promptPending = false;
                GameCanvas.resetKeys();
                return;
            default:
                GameData.setBackdrop(false);
                break;
        }
    }

    private static void setupSprites(byte[][] sprites, byte[] ids) {
        int rows = sprites.length;
        xOffset = (short) (320 + Prefs.metric(1) / 2);
        int i;
        switch (GameCanvas.gameState) {
            case 2:
                rowSprites = sprites;
                i = sprites.length;
                SpriteList.setup(LevelData.rowLayout, rowSprites, modeLayout[GameCanvas.gameState], (short) 180, xOffset, 0, i, 3, 0, 0, cellSize);
                SpriteList.wrap = false;
                if (GameCanvas.gameState == 11) {
                    SpriteList.chosenIndex = LevelData.modeIndex;
                    return;
                }
                break;
            case 6:
                rowSprites = new byte[sprites.length][];
                rowIdMap = new byte[sprites.length];
                rowTypes = new int[sprites.length];
                rowSprites[0] = sprites[0];
                rowIdMap[0] = ids[0];
                rowTypes[0] = 7;
                rowSprites[1] = sprites[1];
                rowIdMap[1] = ids[1];
                rowTypes[1] = 8;
                rowSprites[2] = sprites[2];
                rowIdMap[2] = ids[2];
                rowTypes[2] = 9;
                rowSprites[3] = sprites[3];
                rowIdMap[3] = ids[3];
                rowTypes[3] = 10;
                rowSprites[4] = sprites[4];
                rowIdMap[4] = ids[4];
                rowTypes[4] = 11;
                SpriteList.setupRows(rowTypes, LevelData.texts, rowSprites, null, null, modeLayout[GameCanvas.gameState], (short) 180, (short) 320, selectedRow, 2, 3, 0);
                SpriteList.wrap = true;
                return;
            case 7:
                int optionCount = 0 + 1;
                if (GameCanvas.vibrationSupported) {
                    optionCount++;
                }
                if (LevelData.modeRows.length > 1) {
                    optionCount++;
                }
                rowSprites = new byte[optionCount][];
                rowIds = new byte[optionCount][];
                rowTypes = new int[optionCount];
                int rowIndex = 0;
                rowSprites[0] = sprites[0];
                rowIds[0] = scoreSprites[0];
                rowTypes[0] = 16;
                rowIndex++;
                if (GameCanvas.vibrationSupported) {
                    rowSprites[1] = sprites[1];
                    rowIds[1] = scoreSprites[1];
                    rowTypes[1] = 72;
                    rowIndex++;
                }
                if (LevelData.modeRows.length > 1) {
                    rowSprites[rowIndex] = new byte[LevelData.slotRows.length];
                    rowIds[rowIndex] = new byte[LevelData.slotRows.length];
                    for (int j = 0; j < LevelData.slotRows.length; j++) {
                        rowSprites[rowIndex][j] = (byte) j;
                        rowIds[rowIndex][j] = (byte) j;
                    }
                    rowTypes[rowIndex] = 15;
                }
                SpriteList.setupRows(rowTypes, LevelData.texts, rowSprites, LevelData.texts, rowIds, modeLayout[GameCanvas.gameState], (short) 180, (short) 300, 0, 2, 3, 0);
                SpriteList.wrap = true;
                rowIndex = 0;
                SpriteList.setOption(0, AudioManager.soundEnabled ? 1 : 0);
                rowIndex++;
                if (GameCanvas.vibrationSupported) {
                    SpriteList.setOption(1, GameCanvas.vibrationEnabled ? 1 : 0);
                    rowIndex++;
                }
                if (LevelData.modeRows.length > 1) {
                    SpriteList.setOption(rowIndex, LevelData.modeIndex);
                    return;
                }
                break;
            case 11:
                rowSprites = sprites;
                i = LevelData.slotRows.length;
                SpriteList.setup(LevelData.slotRows, rowSprites, modeLayout[GameCanvas.gameState], (short) 180, xOffset, 0, i, 3, 0, 0, cellSize * 3 / 4);
                SpriteList.wrap = false;
                if (GameCanvas.gameState == 11) {
                    SpriteList.chosenIndex = LevelData.modeIndex;
                    return;
                }
                break;
            case 12:
                rowSprites = new byte[sprites.length][];
                rowIdMap = new byte[ids.length];
                rowTypes = new int[rows];
                rowSprites[0] = sprites[0];
                rowIdMap[0] = ids[0];
                rowTypes[0] = 12;
                rowSprites[1] = sprites[1];
                rowIdMap[1] = ids[1];
                rowTypes[1] = 13;
                rowSprites[2] = sprites[2];
                rowIdMap[2] = ids[2];
                rowTypes[2] = 14;
                SpriteList.setupRows(rowTypes, LevelData.texts, rowSprites, null, null, modeLayout[GameCanvas.gameState], (short) 180, (short) 320, 0, 2, 3, 0);
                SpriteList.wrap = true;
                return;
            default:
                rowSprites = sprites;
                if (ids != null) {
                    rowIdMap = ids;
                }
                SpriteList.setup(LevelData.texts, rowSprites, modeLayout[GameCanvas.gameState], (short) 180, xOffset, 0, rows, 3, 0, 0, cellSize);
                SpriteList.wrap = true;
                break;
        }
    }

    public static void handleInput() {
        switch (GameCanvas.gameState) {
            case 1: {
                long elapsed;
                if ((elapsed = GameCanvas.frameStartTime - startTime) < 5200L && (elapsed < 2600L
                        || !GameCanvas.isKeyPressed((byte) 5, true) && !GameCanvas.isKeyPressed((byte) 4, true)
                        && !GameCanvas.isKeyPressed((byte) 15, true) && !GameCanvas.checkButtonTap(0))) {
                    break;
                }
                GameStorage.syncStore("SYSDATA", 1);
                LevelData.load();
                if (LevelData.hasSavedGame()) {
                    LevelData.startLevel(LevelData.modeRows[LevelData.modeIndex], 0, LevelData.texts);
                    GameCanvas.requestState(3);
                    return;
                }
                LevelData.modeIndex = 0;
                GameCanvas.requestState(2);
                return;
            }
            case 2:
                SpriteList.tick();
                if (!SpriteList.isPressed() && !GameCanvas.checkButtonTap(0)) {
                    break;
                }
                LevelData.modeIndex = SpriteList.selectedIndex();
                LevelData.startLevel(LevelData.modeRows[LevelData.modeIndex], 0, LevelData.texts);
                GameStorage.syncStore("SYSDATA", 0);
                GameCanvas.requestState(3);
                return;
            case 3:
                SpriteList.tick();
                if (!SpriteList.isAnimating()) {
                    if (!SpriteList.isCyclePressed() && (SpriteList.isPressed() || GameCanvas.checkButtonTap(0))) {
                        if (SpriteList.selectedIndex() == 0) {
                            AudioManager.soundEnabled = false;
                        } else {
                            AudioManager.soundEnabled = true;
                        }
                        nextState = GameCanvas.screenIndex == 0 ? 4 : !playerName.equals("") ? 6 : 5;
                        SpriteList.confirm();
                        return;
                    }
                    break;
                }
                if (SpriteList.isDone()) {
                    GameCanvas.requestState(nextState);
                    return;
                }
                break;
            case 4: {
                boolean pressed = GameCanvas.isKeyPressed((byte) 5, true) || GameCanvas.checkButtonTap(0) || GameCanvas.isKeyPressed((byte) 4, true) || GameCanvas.isKeyPressed((byte) 15, true);
                boolean released = GameCanvas.isKeyPressed((byte) 6, true) || GameCanvas.checkButtonTap(1);
                boolean prevHeld = GameCanvas.isKeyPressed((byte) 12, false) || GameCanvas.isKeyPressed((byte) 0, false);
                boolean nextHeld = GameCanvas.isKeyPressed((byte) 18, false) || GameCanvas.isKeyPressed((byte) 1, false);
                levelScreen.update(GameCanvas.frameDelta, pressed, released, prevHeld, nextHeld);
                if (levelScreen.isFinished()) {
                    if (GameCanvas.previousState != 992 && GameCanvas.previousState != 993) {
                        if (LevelScreen.getNextState() == 1) {
                            if (GameCanvas.screenIndex != 2) {
                                GameCanvas.screenIndex = 2;
                                BubbleGame.bonusScore += 100;
                            }
                        } else {
                            GameCanvas.screenIndex = 1;
                        }
                        GameStorage.syncStore("SYSDATA", 0);
                        if (GameCanvas.previousState < 4) {
                            nextState = !playerName.equals("") ? 6 : 5;
                        } else {
                            nextState = 100;
                        }
                        GameCanvas.requestState(nextState);
                        return;
                    }
                    serverSlot = GameCanvas.previousState == 992 ? 0 : 2;
                    if (LevelScreen.getNextState() == 1) {
                        tableSynced[GameCanvas.previousState == 992 ? 0 : 1] = true;
                        GameStorage.syncStore("RNKDATA", 0);
                    }
                    GameCanvas.requestState(13);
                    return;
                }
                break;
            }
            case 5: {
                keyHoldTime = System.currentTimeMillis() - lastKeyTime;
                if (GameCanvas.isKeyPressed((byte) 5, true) || GameCanvas.isKeyPressed((byte) 4, true) || GameCanvas.checkButtonTap(0)) {
                    // strip leading blanks before storing the name
                    int leading = 0;
                    int count = 0;
                    while (count < nameLength) {
                        if (nameChars[count] != ' ') {
                            break;
                        }
                        leading++;
                        count++;
                    }
                    int k = 0;
                    while (k < nameLength - leading) {
                        nameChars[k] = nameChars[k + leading];
                        k++;
                    }
                    nameLength -= leading;
                    if (nameLength > 0 && nameNonBlank) {
                        count = 0;
                        while (count < nameChars.length) {
                            if (count >= nameLength) {
                                nameChars[count] = ' ';
                            }
                            count++;
                        }
                        playerName = "";
                        count = 0;
                        while (count < nameChars.length) {
                            playerName = playerName + ("" + nameChars[count]);
                            count++;
                        }
                        playerKey = GameCanvas.appendTimeDigits(7, "1");
                        GameStorage.syncStore("SYSDATA", 0);
                        nameSubmitted = true;
                        nextState = 6;
                        GameCanvas.lastKey = '\u0000';
                    }
                } else if (GameCanvas.isKeyPressed((byte) 2, true) || GameCanvas.isKeyPressed((byte) 9, true) || GameCanvas.isKeyPressed((byte) 8, true)) {
                    if (nameLength > 0) {
                        nameChars[nameLength - 1] = ' ';
                        if (nameLength > 0) {
                            nameLength--;
                        }
                    }
                    GameCanvas.lastKey = '\u0000';
                    nameNonBlank = false;
                    for (int count = 0; count < nameLength; count++) {
                        if (nameChars[count] != ' ') {
                            nameNonBlank = true;
                            break;
                        }
                    }
                }
                if (slideX > 0 && !nameSubmitted) {
                    slideX -= Math.min(90, (slideX / 4) + 1);
                    slideX -= Math.min(90, (slideX / 4) + 1);
                }
                if (nameSubmitted) {
                    slideX += 90;
                    if (slideX > 640) {
                        GameCanvas.requestState(nextState);
                    }
                }
                if (GameCanvas.hasPointer) {
                    if (GameCanvas.isPointerPressed(false, true)) {
                        keyboard.press(GameCanvas.pointerX[0], GameCanvas.pointerY[0]);
                    } else {
                        keyboard.release(GameCanvas.pointerX[0], GameCanvas.pointerY[0]);
                    }
                    if (keyboard.hasPendingKey()) {
                        char key = keyboard.takeKey();
                        if (key == '<') {
                            if (nameLength > 0) {
                                nameChars[nameLength - 1] = ' ';
                                if (nameLength > 0) {
                                    nameLength--;
                                }
                            }
                        } else {
                            boolean allowSpace = key != ' ' || nameLength != 7;
                            if (nameLength < 8 && allowSpace) {
                                nameLength++;
                            }
                            if (key != ' ' && nameLength <= 8) {
                                nameChars[nameLength - 1] = key;
                                lastKeyTime = System.currentTimeMillis();
                            }
                        }
                        nameNonBlank = false;
                        for (int j = 0; j < nameLength; j++) {
                            if (nameChars[j] != ' ') {
                                nameNonBlank = true;
                                break;
                            }
                        }
                    }
                }
                int groupIndex = -1;
                if (GameCanvas.isKeyPressed((byte) 12, true)) {
                    groupIndex = 0;
                } else if (GameCanvas.isKeyPressed((byte) 13, true)) {
                    groupIndex = 1;
                } else if (GameCanvas.isKeyPressed((byte) 14, true)) {
                    groupIndex = 2;
                } else if (GameCanvas.isKeyPressed((byte) 15, true)) {
                    groupIndex = 3;
                } else if (GameCanvas.isKeyPressed((byte) 16, true)) {
                    groupIndex = 4;
                } else if (GameCanvas.isKeyPressed((byte) 17, true)) {
                    groupIndex = 5;
                } else if (GameCanvas.isKeyPressed((byte) 18, true)) {
                    groupIndex = 6;
                } else if (GameCanvas.isKeyPressed((byte) 19, true)) {
                    groupIndex = 7;
                }
                if (groupIndex != -1) {
                    // a new key starts a new letter, the same key within a second cycles through its letters
                    if (groupIndex != lastKeyIndex) {
                        repeatCount = 0;
                        lastKeyIndex = groupIndex;
                        if (nameLength < 8) {
                            nameLength++;
                        }
                    } else {
                        if (keyHoldTime <= 1000L && nameLength > 0) {
                            repeatCount++;
                        } else {
                            repeatCount = 0;
                            if (nameLength < 8) {
                                nameLength++;
                            }
                        }
                        if (repeatCount >= letterGroups[groupIndex].length()) {
                            repeatCount = 0;
                        }
                    }
                    nameChars[nameLength - 1] = letterGroups[groupIndex].charAt(repeatCount);
                    for (int i = 0; i < groupIndex; i++) {
                        letterGroups[i].length();
                    }
                    nameNonBlank = false;
                    for (int j = 0; j < nameLength; j++) {
                        if (nameChars[j] != ' ') {
                            nameNonBlank = true;
                            break;
                        }
                    }
                    lastKeyTime = System.currentTimeMillis();
                    return;
                }
                return;
            }
            case 6:
                SpriteList.tick();
                if (!SpriteList.isAnimating()) {
                    if (SpriteList.isPressed() || GameCanvas.checkButtonTap(0)) {
                        nextState = (byte) SpriteList.selectedIndex();
                        nextState = rowIdMap[nextState];
                        SpriteList.confirm();
                    }
                    if (SpriteList.isBackPressed()) {
                        nextState = 8;
                        SpriteList.confirm();
                        return;
                    }
                    break;
                }
                if (SpriteList.isDone()) {
                    selectedRow = (byte) SpriteList.selectedIndex();
                    if (nextState == 13) {
                        serverSlot = -1;
                    }
                    GameCanvas.requestState(nextState);
                    return;
                }
                break;
            case 7:
                SpriteList.tick();
                if (!SpriteList.isAnimating()) {
                    if (SpriteList.chosenIndex != SpriteList.itemCount - 1 || LevelData.modeRows.length <= 1) {
                        SpriteList.labelSet = LevelData.texts;
                        SpriteList.iconSet = LevelData.texts;
                    } else {
                        SpriteList.iconSet = LevelData.slotRowsAlt;
                        SpriteList.labelSet = LevelData.rowLayout;
                    }
                    if (!SpriteList.isPressed() && !GameCanvas.checkButtonTap(0)) {
                        if (SpriteList.isCyclePressed()) {
                            int curIndex = 0;
                            if (SpriteList.selectedIndex() == 0) {
                                AudioManager.soundEnabled = SpriteList.toggleValue() != 0;
                                AudioManager.stop();
                                AudioManager.play((byte) 0, true, 0);
                            }
                            curIndex++;
                            if (GameCanvas.vibrationSupported) {
                                if (SpriteList.selectedIndex() == 1 && (GameCanvas.vibrationEnabled = SpriteList.toggleValue() != 0)) {
                                    GameCanvas.vibrate2(150);
                                }
                                curIndex++;
                            }
                            if (LevelData.modeRows.length > 1) {
                                if (SpriteList.selectedIndex() == curIndex) {
                                    LevelData.modeIndex = SpriteList.optionIds[curIndex];
                                    LevelData.startLevel(LevelData.modeRows[LevelData.modeIndex], 0, LevelData.texts);
                                }
                                return;
                            }
                        }
                        break;
                    }
                    GameStorage.syncStore("SYSDATA", 0);
                    SpriteList.confirm();
                    return;
                }
                if (SpriteList.isDone()) {
                    GameStorage.syncStore("SYSDATA", 0);
                    GameCanvas.requestState(6);
                    return;
                }
                break;
            case 8:
                SpriteList.tick();
                if (!SpriteList.isAnimating()) {
                    if (SpriteList.isBackPressed()) {
                        nextState = 6;
                        SpriteList.confirm();
                        return;
                    }
                    if (!SpriteList.isPressed() && !GameCanvas.checkButtonTap(0)) {
                        break;
                    }
                    if (SpriteList.chosenIndex == 0) {
                        nextState = 6;
                        SpriteList.confirm();
                        return;
                    }
                    if (SpriteList.chosenIndex == 1) {
                        AppExit.quit();
                        return;
                    }
                    break;
                }
                if (SpriteList.isDone()) {
                    GameCanvas.requestState(nextState);
                    return;
                }
                break;
            case 9:
                if (GameCanvas.isKeyPressed((byte) 6, true) || GameCanvas.checkButtonTap(1)) {
                    GameCanvas.requestState(6);
                }
                if (sequenceIndex == cheatSequence.length) {
                    if ((GameCanvas.isKeyPressed((byte) 3, true) || GameCanvas.isKeyPressed((byte) 16, true) || GameCanvas.isPointerInRect(300, 240, 360, 400, true, false))
                            && pageNumber < Credits.pages.length - 1) {
                        pageNumber++;
                    }
                    if ((GameCanvas.isKeyPressed((byte) 2, true) || GameCanvas.isKeyPressed((byte) 14, true) || GameCanvas.isPointerInRect(0, 240, 60, 400, true, false)) && pageNumber > 0) {
                        pageNumber--;
                    }
                }
                if (GameCanvas.isPointerInRect(0, 560, 45, 640, true, false) || GameCanvas.isKeyPressed((byte) 5, true) || GameCanvas.checkButtonTap(0)) {
                    cheatCounter++;
                    GameCanvas.resetPointers();
                    GameCanvas.resetKeys();
                    if (cheatCounter == 16) {
                        if (!BubbleGame.cheatActive) {
                            BubbleGame.cheatActive = true;
                            cheatFrames = 0;
                            BubbleGame.bonusScore += 1000;
                            if (BubbleLevelScreen.powerUpBought != null) {
                                for (int i = 0; i < BubbleLevelScreen.powerUpBought.length; i++) {
                                    BubbleLevelScreen.powerUpBought[i] = false;
                                }
                            }
                            GameStorage.syncStore("SYSDATA", 0);
                            GameCanvas.softKeyBar.showMessage("YOR ARE VERY, VERY, VERY CHEATEEEER!!!", 1, 338, -1435028440, 1728053247);
                        } else {
                            BubbleGame.cheatActive = false;
                            GameCanvas.softKeyBar.showMessage("MODE HACK LOCKED", 1, 338, -1435028440, 1728053247);
                        }
                        cheatCounter = 0;
                    }
                }
                if (GameCanvas.isPointerInRect(315, 0, 360, 45, true, false) || GameCanvas.isKeyPressed((byte) 10, true)) {
                    resetCounter++;
                    GameCanvas.resetPointers();
                    GameCanvas.resetKeys();
                    if (resetCounter == 16) {
                        GameCanvas.softKeyBar.showMessage("THE RANKING ON LINE HAS DIED: CONGRATS", 1, 338, -1435028440, 1728053247);
                        playerName = "";
                        GameStorage.syncStore("SYSDATA", 0);
                        resetCounter = 0;
                    }
                }
                if (sequenceIndex < cheatSequence.length) {
                    if (GameCanvas.isKeyPressed(cheatSequence[sequenceIndex], true) || GameCanvas.isPointerInRect(cheatPositions[sequenceIndex][0], cheatPositions[sequenceIndex][1], 45, 45, true, false)) {
                        sequenceIndex++;
                        break;
                    }
                    if (GameCanvas.keyState != 0 || GameCanvas.pointerStates[0] != 0) {
                        sequenceIndex = 0;
                    }
                }
                return;
            case 10:
                if (GameCanvas.isKeyPressed((byte) 6, true) || GameCanvas.checkButtonTap(1)) {
                    GameCanvas.requestState(6);
                }
                if (GameCanvas.isKeyPressed((byte) 4, true) || GameCanvas.isKeyPressed((byte) 3, true) || GameCanvas.isKeyPressed((byte) 15, true) || GameCanvas.isKeyPressed((byte) 16, true)
                        || GameCanvas.isPointerInRect(180 + (GameData.sprites[5].getWidth() >> 1) - GameData.sprites[20].getWidth(), 320 - (GameData.sprites[20].getWidth() >> 1), 360,
                        320 + (GameData.sprites[20].getWidth() >> 1), true, false)) {
                    if (letterIndex < LevelData.texts[67 + levelIndex].length()) {
                        letterIndex = LevelData.texts[67 + levelIndex].length();
                    } else if (levelIndex + 1 < levelCount) {
                        levelIndex++;
                        letterIndex = 0;
                    }
                }
                if (GameCanvas.isKeyPressed((byte) 2, true) || GameCanvas.isKeyPressed((byte) 14, true) || GameCanvas.isPointerInRect(0, 320 - (GameData.sprites[20].getWidth() >> 1),
                        180 - (GameData.sprites[5].getWidth() >> 1) + GameData.sprites[20].getWidth(), 320 + (GameData.sprites[20].getWidth() >> 1), true, false)) {
                    if (letterIndex < LevelData.texts[67 + levelIndex].length()) {
                        letterIndex = LevelData.texts[67 + levelIndex].length();
                    } else if (levelIndex > 0) {
                        levelIndex--;
                        letterIndex = 0;
                    }
                }
                if (!GameCanvas.hasPointer) {
                    letterIndex += 4;
                    return;
                }
                letterIndex = 999;
                return;
            case 12:
                SpriteList.tick();
                if (!SpriteList.isAnimating()) {
                    if (SpriteList.isBackPressed()) {
                        nextState = 6;
                        SpriteList.confirm();
                        return;
                    }
                    if (!SpriteList.isPressed() && !GameCanvas.checkButtonTap(0) || rowIdMap[SpriteList.selectedIndex()] == -1) {
                        break;
                    }
                    if (rowIdMap[SpriteList.selectedIndex()] == 50) {
                        nextState = 50;
                        AppState.timeSinceUnpause = 0;
                        SpriteList.confirm();
                        return;
                    }
                    GameStorage.syncStore("PLYDATA", 1);
                    BubbleGame.modeChoice = SpriteList.selectedIndex();
                    nextState = rowIdMap[SpriteList.selectedIndex()];
                    SpriteList.confirm();
                    return;
                }
                if (SpriteList.isDone()) {
                    GameCanvas.requestState(nextState);
                    return;
                }
                break;
            case 13:
                if (scrollCountdown > 0) {
                    scrollCountdown -= (scrollCountdown >> 2) + 1;
                    scrollCountdown -= (scrollCountdown >> 2) + 1;
                    if (scrollCountdown < 0) {
                        scrollCountdown = 0;
                    }
                } else {
                    if (selectedColumn == 1) {
                        selectedColumn = 2;
                    }
                    if (selectedColumn == 3) {
                        selectedColumn = 0;
                    }
                }
                if (GameCanvas.board.state() == 0) {
                    if (promptPending) {
                        if (GameCanvas.soundPlayer.isConfirmed()) {
                            promptPending = false;
                            GameCanvas.menuBar.reset();
                            if (GameCanvas.soundPlayer.choice() == 2) {
                                tableStatus = 2;
                                GameCanvas.menuBar.reset();
                            } else {
                                loadTable(selectedColumn == 0 ? 0 : 1);
                            }
                            if (tableStatus == 2) {
                                GameCanvas.board.open(LevelData.texts[49], 1, LevelData.texts[85], 1, new GameImage[]{null, null, GameData.sprites[18]}, 180, 320, 248, 440,
                                        -1435028440, 301980823, 1728053247);
                                GameCanvas.resetKeys();
                                GameCanvas.resetPointers();
                            }
                        }
                    } else if (GameCanvas.menuBar.state() == 0 && GameCanvas.board.state() == 0) {
                        if (!GameCanvas.isKeyPressed((byte) 6, true) && !GameCanvas.checkButtonTap(1)) {
                            if (GameCanvas.isKeyPressed((byte) 5, true) || GameCanvas.isKeyPressed((byte) 4, true) || GameCanvas.isKeyPressed((byte) 15, true) || GameCanvas.checkButtonTap(0)) {
                                if (serverSlot == -1) {
                                    int table = selectedColumn == 0 ? 0 : 1;
                                    if (GameCanvas.soundPlayer.isConfirmed()) {
                                        promptPending = true;
                                        GameCanvas.menuBar.open(GameData.sprites[109], 4, LevelData.texts[63]);
                                        SoundPlayer.playSound(2, 5, table);
                                    }
                                } else if (selectedColumn == 0) {
                                    BubbleGame.modeChoice = 1;
                                    GameCanvas.requestState(101);
                                } else if (selectedColumn == 2) {
                                    BubbleGame.modeChoice = 2;
                                    GameCanvas.requestState(101);
                                }
                            }
                        } else {
                            GameCanvas.requestState(6);
                        }
                        if (serverSlot == -1) {
                            switch (selectedColumn) {
                                case 0:
                                    if (!GameCanvas.isPointerInRect(180 + (GameData.sprites[5].getWidth() >> 1) - GameData.sprites[20].getWidth(), 320 - (GameData.sprites[20].getWidth() >> 1), 360,
                                            320 + (GameData.sprites[20].getWidth() >> 1), true, false) && !GameCanvas.isKeyPressed((byte) 3, true)
                                            && !GameCanvas.isKeyPressed((byte) 16, true) || GameCanvas.menuBar.state() != 0 || GameCanvas.board.state() != 0) {
                                        break;
                                    }
                                    selectedColumn = 1;
                                    scrollCountdown = 360;
                                    break;
                                case 2:
                                    if (!GameCanvas.isPointerInRect(0, 320 - (GameData.sprites[20].getWidth() >> 1), 180 - (GameData.sprites[5].getWidth() >> 1) + GameData.sprites[20].getWidth(),
                                            320 + (GameData.sprites[20].getWidth() >> 1), true, false) && !GameCanvas.isKeyPressed((byte) 2, true)
                                            && !GameCanvas.isKeyPressed((byte) 14, true) || GameCanvas.menuBar.state() != 0 || GameCanvas.board.state() != 0) {
                                        break;
                                    }
                                    selectedColumn = 3;
                                    scrollCountdown = 360;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else if (!GameData.dialogShown && (GameCanvas.isKeyPressed((byte) 6, true) || GameCanvas.checkButtonTap(1) || GameCanvas.isKeyPressed((byte) 4, true) || GameCanvas.isKeyPressed((byte) 15, true)
                        || GameCanvas.board.handleKey(Confirmation.confirmKey))) {
                    Confirmation.show();
                }
                GameCanvas.board.update(GameCanvas.frameDelta, GameCanvas.isKeyPressed((byte) 12, false) || GameCanvas.isKeyPressed((byte) 0, false),
                        GameCanvas.isKeyPressed((byte) 18, false) || GameCanvas.isKeyPressed((byte) 1, false), GameCanvas.pointerX[0], GameCanvas.pointerY[0], GameCanvas.pointerStates[0] == 1,
                        GameCanvas.pointerStates[0] == 2, GameCanvas.pointerStates[0] == 0);
                break;
            default:
                break;
        }
    }

    public static void drawBackground(GfxContext gfx, int fillColor, boolean drawBoard) {
        gfx.setClip(0, 0, 360, 640);
        if ((fillColor & 1) != 0) {
            gfx.setColor(-4267280);
            gfx.fillRect(0, 0, 360, 640);
            redrawCount++;
        }
        if (GameData.sprites[5] != null) {
            gfx.drawImage(GameData.sprites[5], 180, 320, 3);
            if (drawBoard) {
                gfx.drawImage(GameData.sprites[6], 180, (320 - (GameData.sprites[5].getHeight() >> 1)) + (GameData.sprites[17].getHeight() >> 2), 3);
                return;
            }
            return;
        }
        gfx.setColor(-1435028440);
        gfx.fillRect(0, 0, 360, 640);
    }

    public static void render(GfxContext gfx) {
        int i;
        switch (GameCanvas.gameState) {
            case 1: {
                int alpha = 255;
                long elapsed;
                if ((elapsed = Math.max(0L, GameCanvas.frameStartTime - startTime)) < 500L) {
                    gfx.setColor(GfxContext.blendColor(-16777216, -1, (int) ((elapsed << 8) / 500L)));
                } else {
                    gfx.setColor(-1);
                }
                gfx.setClip(0, 0, 360, 640);
                gfx.fillRect(0, 0, 360, 640);
                if (elapsed > 1000L && elapsed < 2000L) {
                    alpha = (int) (255L * (elapsed - 1000L)) / 1000;
                }
                if (elapsed > 4000L && elapsed < 5000L) {
                    alpha = (int) (255L - 255L * (elapsed - 4000L) / 1000L);
                }
                if (elapsed > 1000L && elapsed < 5000L) {
                    gfx.setAlpha(alpha);
                    gfx.drawImage(GameData.sprites[0], 180, 320, 3);
                    gfx.setAlpha(255);
                    return;
                }
                return;
            }
            case 2:
            case 11:
                drawBackground(gfx, 1, true);
                SpriteList.draw(gfx);
                GameCanvas.drawSoftKeys(gfx, 17, -1, -1);
                return;
            case 3:
                drawBackground(gfx, 1, true);
                SpriteList.draw(gfx);
                GameCanvas.drawSoftKeys(gfx, 17, -1, -1);
                return;
            case 4:
                drawBackground(gfx, 1, false);
                levelScreen.render(gfx);
                return;
            case 5: {
                drawBackground(gfx, 1, false);
                i = 384;
                if (GameCanvas.hasPointer && keyboard != null) {
                    i = 213;
                }
                Prefs.drawText(gfx, 1, LevelData.texts[31], 180 - slideX, i - 80 - 20, 65, -1);
                int x = 75;
                gfx.setColor(-9137501);
                gfx.fillRoundRect(53 - slideX, i - 40, 262, 80, 11, 11);
                gfx.setColor(-16777216);
                for (int i2 = 0; i2 < nameLength; i2++) {
                    int pressed = 0;
                    if (i2 == nameLength - 1 && keyHoldTime <= 1000L) {
                        pressed = 1;
                    }
                    Prefs.drawText(gfx, pressed, "" + nameChars[i2], x - slideX, i, 3, -1);
                    x += 30;
                }
                if (nameLength < 8 && GameCanvas.frameCount % 20 < 10) {
                    Prefs.drawText(gfx, 0, "_", x - slideX, i, 3, -1);
                }
                if (GameCanvas.hasPointer && keyboard != null) {
                    keyboard.paint(gfx, -slideX);
                }
                GameCanvas.drawSoftKeys(gfx, nameLength > 0 && nameNonBlank ? 17 : -1, -1, -1);
                return;
            }
            case 6:
                drawBackground(gfx, 1, true);
                SpriteList.draw(gfx);
                GameCanvas.drawSoftKeys(gfx, 17, -1, 19);
                return;
            case 7:
                drawBackground(gfx, 1, true);
                SpriteList.draw(gfx);
                GameCanvas.drawSoftKeys(gfx, 17, -1, -1);
                return;
            case 8:
                drawBackground(gfx, 11, true);
                GameCanvas.drawSoftKeys(gfx, 17, -1, 18);
                SpriteList.draw(gfx);
                return;
            case 9:
                drawBackground(gfx, 1, true);
                for (i = 0; i < Credits.pages[pageNumber].length; i++) {
                    Prefs.drawText(gfx, 1, Credits.pages[pageNumber][i], 180, startY + (i * stepSize), 3, -1);
                }
                if (sequenceIndex == cheatSequence.length) {
                    SpriteList.drawArrows(gfx, pageNumber > 0, pageNumber < Credits.pages.length - 1);
                }
                GameCanvas.drawSoftKeys(gfx, -1, -1, 18);
                return;
            case 10: {
                drawBackground(gfx, 1, false);
                int actualY = 320 - GameData.sprites[5].getFrameCount() >> 1;
                Prefs.drawText(gfx, 1, LevelData.texts[activeIds[levelIndex]], 180, actualY, 3, -1);
                int preferredWidth = GameData.sprites[5].getWidth() - GameData.sprites[20].getWidth() - (GameData.sprites[20].getWidth() >> 3);
                Prefs.drawStrip(gfx, 1, LevelData.texts, activeSprites[levelIndex], 180, 320, preferredWidth, Prefs.metric(1), 17, 2, letterIndex, 5 < letterIndex);
                actualY = 640 - Math.max(actualY, (Prefs.metric(0) >> 1) + 1);
                int preferredHeight = Prefs.textWidth(0, "" + (levelIndex + 1) + " / " + levelCount);
                Prefs.drawText(gfx, 0, "" + (levelIndex + 1) + " / " + levelCount, 180, actualY, 3, -1);
                if (levelIndex > 0 && GameCanvas.frameCount % 7 > 3) {
                    Prefs.drawText(gfx, 0, "<", 180 - preferredHeight, actualY, 3, -1);
                }
                if (levelIndex < levelCount - 1 && GameCanvas.frameCount % 7 > 3) {
                    Prefs.drawText(gfx, 0, ">", preferredHeight + 180, actualY, 3, -1);
                }
                if (GameCanvas.hasPointer) {
                    if (levelIndex > 0) {
                        gfx.drawImage(GameData.sprites[21], 180 - GameData.sprites[5].getLeftOffset(), 320, 3);
                    }
                    if (levelIndex < levelCount - 1) {
                        gfx.drawImage(GameData.sprites[20], 180 + (GameData.sprites[5].getWidth() >> 1), 320, 3);
                    }
                }
                gfx.setClip(0, 0, 360, 640);
                GameCanvas.drawSoftKeys(gfx, -1, -1, 18);
                return;
            }
            case 12:
                drawBackground(gfx, 1, true);
                SpriteList.draw(gfx);
                GameCanvas.drawSoftKeys(gfx, 17, -1, 18);
                return;
            case 13:
                gfx.setColor(-4267280);
                gfx.fillRect(0, 0, 360, 640);
                gfx.drawImage(GameData.sprites[5], 180, 320, 3);
                if (!promptPending) {
                    i = 0;
                    if (GameData.sprites[6] != null) {
                        i = GameData.sprites[6].getHeight() >> 3;
                    }
                    int j = Prefs.metric(0);
                    j += Prefs.metric(0) / 3;
                    int k = j * 5;
                    switch (selectedColumn) {
                        case 0:
                            drawScoreTable(gfx, 119, 5, localTable, 180, (320 - (k >> 1)) + i, j, 0);
                            if (serverSlot == -1 && !promptPending && GameCanvas.board.state() == 0) {
                                gfx.drawImage(GameData.sprites[20], 180 + (GameData.sprites[5].getWidth() >> 1), 320, 3);
                            }
                            break;
                        case 1:
                            drawScoreTable(gfx, 119, 5, localTable, -180 + scrollCountdown, (320 - (k >> 1)) + i, j, 0);
                            drawScoreTable(gfx, 120, 5, remoteTable, 180 + scrollCountdown, (320 - (k >> 1)) + i, j, 1);
                            break;
                        case 2:
                            drawScoreTable(gfx, 120, 5, remoteTable, 180, (320 - (k >> 1)) + i, j, 1);
                            if (serverSlot == -1 && !promptPending && GameCanvas.board.state() == 0) {
                                gfx.drawImage(GameData.sprites[21], 180 - GameData.sprites[5].getLeftOffset(), 320, 3);
                            }
                            break;
                        case 3:
                            drawScoreTable(gfx, 119, 5, localTable, 180 - scrollCountdown, (320 - (k >> 1)) + i, j, 1);
                            drawScoreTable(gfx, 120, 5, remoteTable, 540 - scrollCountdown, (320 - (k >> 1)) + i, j, 0);
                            break;
                        default:
                            break;
                    }
                    if (GameCanvas.board.state() == 0) {
                        GameCanvas.drawSoftKeys(gfx, serverSlot == -1 ? 23 : 20, -1, 18);
                    }
                }
                return;
            default:
                return;
        }
    }

    public static void drawCheatOverlay(GfxContext gfx) {
        if (BubbleGame.cheatActive) {
            cheatFrames++;
        }
        if (BubbleGame.cheatActive && ((cheatFrames % 90) / 4 > 0 && (cheatFrames % 90) / 4 < 2 || (cheatFrames % 90) / 4 > 5 && (cheatFrames % 90) / 4 < 7)) {
            gfx.setClip(0, 0, 360, 640);
            Prefs.drawText(gfx, 1, "CHEAT ON", 180, 640 - Prefs.metric(1), 17, -1);
        }
    }

    // bubble sort by the score column, highest first
    private static void sortByScore(String[][] rows, int column) {
        for (int i = 0; i < rows.length - 1; i++) {
            for (int j = 0; j < (rows.length - i) - 1; j++) {
                if (Integer.parseInt(rows[j + 1][1]) > Integer.parseInt(rows[j][1])) {
                    String[] temp = rows[j + 1];
                    rows[j + 1] = rows[j];
                    rows[j] = temp;
                }
            }
        }
    }

    private static void insertScore(String[][] areas, int i, int j, int k, String str, String key, String area) {
        if (Integer.parseInt(str) == 0 || Integer.parseInt(str) <= Integer.parseInt(areas[areas.length - 1][1])) {
            return;
        }
        for (int i2 = 0; i2 < areas.length; i2++) {
            if (area.equals(areas[i2][2]) && key.equals(areas[i2][0])) {
                return;
            }
        }
        areas[areas.length - 1][1] = str;
        areas[areas.length - 1][0] = key;
        areas[areas.length - 1][2] = area;
        sortByScore(areas, 1);
    }

    private static int findRow(String[][] areas, int i, String item) {
        int row = -1;
        for (int i2 = 0; i2 < areas.length; i2++) {
            if (item.equals(areas[i2][2])) {
                row = i2;
            }
        }
        return row;
    }

    private static void drawScoreTable(GfxContext gfx, int img, int length, String[][] areas, int x, int y, int width, int area) {
        gfx.setClip(180 - (GameData.sprites[5].getWidth() >> 1), 0, GameData.sprites[5].getWidth(), 640);
        gfx.drawImage(GameData.sprites[img], x, 320 - (GameData.sprites[5].getHeight() >> 1), 3);
        int left = x - scrollWidth;
        int right = x + scrollWidth;
        // long names scroll horizontally while the table is at rest
        if (scrollCountdown == 0) {
            scrollPosition += 0.05F * GameCanvas.frameDelta;
            if (left + (int) scrollPosition > right) {
                scrollPosition = -Prefs.textWidth(1, "XXXXXXXX");
            }
        }
        int playerRow = -1;
        if (tableLoaded[area]) {
            System.out.println("PlayerPos:" + SoundPlayer.rankPosition(area));
            playerRow = findRow(areas, 2, playerKey);
        }
        for (int row = 0; row < 5; row++) {
            int rowY = y + row * width;
            if (row == playerRow && GameCanvas.isBlinkOn(150)) {
                gfx.setColor(-4118679);
                if (Prefs.getSetting(1) == 1) {
                    gfx.fillRoundRect(left - 5, rowY - (Prefs.metric(1) >> 3), right - left + 11, Prefs.metric(1) - (Prefs.metric(1) >> 3), 0, 0);
                } else {
                    gfx.fillRoundRect(left - 5, rowY, right - left + 11, Prefs.metric(1), 0, 0);
                }
            }
            String label = (row + 1) + "- ";
            gfx.setClip(180 - (GameData.sprites[5].getWidth() >> 1), 0, GameData.sprites[5].getWidth(), 640);
            Prefs.drawText(gfx, 1, label, left, rowY, 20, -1);
            gfx.setClip(Prefs.textWidth(1, "1- ") + left > 180 - (GameData.sprites[5].getWidth() >> 1) ? Prefs.textWidth(1, "1- ") + left
                    : 180 - (GameData.sprites[5].getWidth() >> 1), 0, Prefs.textWidth(1, "XXXXXXXX"), 640);
            gfx.clipRect(180 - (GameData.sprites[5].getWidth() >> 1), 0, GameData.sprites[5].getWidth(), 640);
            Prefs.drawText(gfx, 1, areas[row][0],
                    Prefs.textWidth(1, label) + left
                    - (Prefs.textWidth(1, areas[row][0]) > Prefs.textWidth(1, "XXXXXXXX") ? (int) scrollPosition : 0), rowY, 20, -1);
            gfx.setClip(180 - (GameData.sprites[5].getWidth() >> 1), 0, GameData.sprites[5].getWidth(), 640);
            Prefs.drawText(gfx, 1, " " + areas[row][1], right, rowY, 24, -1);
        }
        gfx.setClip(0, 0, 360, 640);
    }

    public static void loadTable(int which) {
        for (int i = 0; i < localTable.length; i++) {
            if (which == 0) {
                tableBackup[i][0] = localTable[i][0];
                tableBackup[i][1] = localTable[i][1];
            } else {
                tableBackup[i][0] = remoteTable[i][0];
                tableBackup[i][1] = remoteTable[i][1];
            }
        }
        for (int i = 0; i < 5; i++) {
            if (which == 0) {
                localTable[i][0] = SoundPlayer.rankEntry(0, i, 1);
                localTable[i][1] = SoundPlayer.rankEntry(0, i, 0);
                localTable[i][2] = SoundPlayer.rankEntry(0, i, 2);
            } else {
                remoteTable[i][0] = SoundPlayer.rankEntry(1, i, 1);
                remoteTable[i][1] = SoundPlayer.rankEntry(1, i, 0);
                remoteTable[i][2] = SoundPlayer.rankEntry(1, i, 2);
            }
        }
        boolean corrupt = false;
        for (int i = 0; i < 5; i++) {
            if (which == 0) {
                if (localTable[i][0] == null || localTable[i][1] == null || localTable[i][0].equals("nobody")) {
                    corrupt = true;
                    break;
                }
            } else if (remoteTable[i][0] == null || remoteTable[i][1] == null || remoteTable[i][0].equals("nobody")) {
                corrupt = true;
                break;
            }
        }
        if (corrupt) {
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            System.out.println("MODE MENU: DATOS CORRUPTOS, SE PROCEDE A RESTABLECER - TABLA: " + which);
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            // restore the previous entries
            for (int i = 0; i < localTable.length; i++) {
                if (which == 0) {
                    localTable[i][0] = tableBackup[i][0];
                    localTable[i][1] = tableBackup[i][1];
                } else {
                    remoteTable[i][0] = tableBackup[i][0];
                    remoteTable[i][1] = tableBackup[i][1];
                }
            }
            tableStatus = 2;
            tableLoaded[which] = false;
            return;
        }
        System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        System.out.println("MODE MENU: DATOS RECIBIDOS OK - DATOS VALIDADOS OK - TABLA: " + which);
        System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        tableLoaded[which] = true;
        tableSaved[which] = true;
        tableStatus = 3;
        insertScore(which == 0 ? localTable : remoteTable, 1, 0, 2, "" + (which == 0 ? localScore : remoteScore), playerName, playerKey);
        GameStorage.syncStore("RNKDATA", 0);
    }
}
