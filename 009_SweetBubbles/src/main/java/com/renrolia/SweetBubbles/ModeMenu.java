package com.renrolia.SweetBubbles;

import unnamed.Application;
import unnamed.Graphics;
import unnamed.Image;
import unnamed.OnlineRanking;
import unnamed.Popup;
import unnamed.Session;

public final class ModeMenu {

    public static String playerName = "";
    public static String playerKey = "";
    public static int tableState = 0;
    public static int teamSide = -1;
    private static boolean[] tableLoaded = {false, false};
    public static boolean[] tableSaved = {false, false};
    public static boolean[] rankingSent = {false, false};
    public static String[][] localTable = {{"ABC_Z", "8000", "pass"}, {"DEF_Z", "4000", "pass"}, {"GHI_Z", "2000", "pass"}, {"JKM_Z", "1000", "pass"}, {"NMS_Z", "500", "pass"}};
    public static String[][] remoteTable = {{"ABC_E", "8000", "pass"}, {"DEF_E", "4000", "pass"}, {"GHI_E", "2000", "pass"}, {"JKM_E", "1000", "pass"}, {"NMS_E", "500", "pass"}};
    private static int bestScore;
    private static String[][] tableBackup = new String[5][2];
    public static int localScore;
    public static int remoteScore = 0;
    private static RankingForm rankingScreen;
    private static boolean awaitingChoice = false;
    private static int slideOffset;
    private static int halfWidth;
    private static float scrollOffset;
    private static int modeSelection;
    private static long lastTime;
    private static byte[] stateIndex = {-1, -1, -1, 9, -1, -1, -1, -1, 6, -1,
        23, -1, -1, 17, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1};
    private static final byte[][] menuTracks = {{8}, {7}};
    private static byte[][] altMenuTracks = {{8}, {7}};
    private static byte[] altMenuIds = {-1, -1};
    private static byte[] menuIds = {-1, -1};
    private static byte[][] pauseTracks = {{1}, {2}, {4}, {3}, {25}};
    private static byte[] pauseIds = {12, 7, 9, 10, 13};
    private static byte[][] settingsTracks = {{8, 7}, {8, 7}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
    private static byte[][] settingsFrames = {{38, 38}, {39, 39}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}};
    private static byte[][] recordTracks = {{33}, {34}, {35}};
    private static byte[] recordIds = {(byte) 50, (byte) 101, (byte) 101};
    private static byte[][] trackTable;
    private static byte[][] idTable;
    private static int[] trackIds;
    private static byte[] idValues;
    private static int nextState;
    static int selectedId;
    private static short trackX;
    public static int trackWidth = (TextRenderer.lineHeight(0) + (TextRenderer.lineHeight(0) >> 1));
    private static final int slotHeight = TextRenderer.lineHeight(1);
    private static final short[] bubbleIdsA = {64, 64, 65, 66};
    private static final short[][] bubbleTracksA = {{67}, {68}, {69}, {70}};
    private static final short[] bubbleIdsB = {64, 65, 66};
    private static final short[][] bubbleTracksB = {{71}, {72}, {73}};
    private static int pageIndex;
    private static int pageOffset;
    private static int pageCount;
    private static short[][] pageTracks;
    private static short[] pageIds;
    private static final String[] letterGroups = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
    private static char[] nameChars = {' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
    private static int shakeOffset;
    private static int nameLength;
    private static long lastKeyTime;
    private static long keyHoldMs;
    private static int lastKeyIndex = -1;
    private static int repeatCount = 0;
    private static boolean nameValid;
    private static boolean nameSubmitted;
    private static int overlayFrames;
    private static int menuIndex;
    private static int menuTop;
    private static int cheatTapsA;
    private static int cheatTapsB;
    private static int cheatStep;
    private static int cheatFrames;
    private static final byte[] cheatKeys = {
        (byte) 0, (byte) 0, (byte) 1, (byte) 1,
        (byte) 2, (byte) 3, (byte) 2, (byte) 3
    };
    private static final short[][] cheatRegions = {
        {(short) 77, (short) 0}, {(short) 77, (short) 0},
        {(short) 77, (short) 186}, {(short) 77, (short) 186},
        {(short) 0, (short) 93}, {(short) 154, (short) 93},
        {(short) 0, (short) 93}, {(short) 154, (short) 93}
    };

    public static void enterState() {
        if (GameCanvas.screen != 1) {
            Images.releaseAll();
            Images.require(4);
            Images.require(5);
            Images.require(18);
            Images.require(17);
            Images.require(19);
            Images.require(20);
            Images.require(21);
            Images.require(6);
        }
        switch (GameCanvas.screen) {
            case 1: // splash screen
                Images.releaseAll();
                Images.require(0);
                Images.loadRequired(false);
                GameCanvas.screenFrames = 0;
                lastTime = System.currentTimeMillis();
                return;
            case 2: // language select
                Images.require(3);
                Images.loadRequired(false);
                byte[][] tempTrack = new byte[1][Texts.languageNames.length];
                for (int i = 0; i < tempTrack[0].length; ++i) {
                    tempTrack[0][i] = (byte) i;
                }
                byte[] tempIds = new byte[Texts.languageNames.length];
                for (int j = 0; j < tempIds.length; ++j) {
                    tempIds[j] = -1;
                }
                setupTrack(tempTrack, tempIds);
                return;
            case 3: // sound prompt
                Images.require(3);
                Images.loadRequired(false);
                setupTrack(altMenuTracks, altMenuIds);
                return;
            case 4: // ranking screen
                Images.require(17);
                Images.require(18);
                Images.require(5);
                Images.require(109);
                if (GameCanvas.previousScreen != 992 && GameCanvas.previousScreen != 993) {
                    Images.require(2);
                } else {
                    Images.require(11);
                }
                Images.loadRequired(false);
                rankingScreen = RankingForm.getInstance();
                if (GameCanvas.previousScreen != 992 && GameCanvas.previousScreen != 993) {
                    rankingScreen.setup(new String[]{Texts.strings[56], Texts.strings[63], Texts.strings[57], Texts.strings[58], Texts.strings[59], Texts.strings[60], Texts.strings[62]},
                            Images.table[17].getWidth(), Images.table[17].getHeight(), Images.table[2], Images.table[109], 1, false, true);
                } else {
                    rankingScreen.setup(new String[]{Texts.strings[76], Texts.strings[63], Texts.strings[57], Texts.strings[58], Texts.strings[59], Texts.strings[60], Texts.strings[79]},
                            Images.table[17].getWidth(), Images.table[17].getHeight(), Images.table[11], Images.table[109], 2, true, false);
                }
                return;
            case 5: // name entry
                if (!playerName.equals("")) {
                    for (int i = 0; i < playerName.length(); ++i) {
                        nameChars[i] = playerName.charAt(i);
                    }
                    playerName.length();
                    nameLength = playerName.length();
                }
                GameCanvas.lastKey = '\0';
                shakeOffset = 176;
                nameSubmitted = false;
                nameValid = false;
                if (GameCanvas.pointerEnabled) {
                    return;
                }
                break;
            case 6: // main menu
                if (Sound.currentTrack != 0) {
                    Sound.stop();
                    Sound.play((byte) 0, true, 0);
                }
                Images.require(7);
                Images.require(8);
                Images.require(9);
                Images.require(10);
                Images.require(11);
                Images.require(70);
                Images.loadRequired(GameCanvas.previousScreen >= 50);
                if (GameCanvas.previousScreen == 13) {
                    TextRenderer.setStyle(1, bestScore);
                }
                setupTrack(pauseTracks, pauseIds);
                return;
            case 7: // settings menu
                Images.require(16);
                Images.require(15);
                Images.require(72);
                Images.require(25);
                Images.loadRequired(false);
                setupTrack(settingsTracks, null);
                return;
            case 8: // exit confirmation
                Images.require(3);
                Images.loadRequired(false);
                setupTrack(menuTracks, menuIds);
                return;
            case 9: // credits
                menuIndex = 0;
                menuTop = 104 - ((Credits.pages[menuIndex].length - 1) * slotHeight >> 1) + slotHeight / 2;
                cheatTapsA = 0;
                cheatTapsB = 0;
                return;
            case 10: // help pages
                if (GameCanvas.pointerEnabled) {
                    pageTracks = bubbleTracksB;
                    pageIds = bubbleIdsB;
                } else {
                    pageTracks = bubbleTracksA;
                    pageIds = bubbleIdsA;
                }
                pageIndex = 0;
                pageCount = pageTracks.length;
                GameCanvas.pausedTotal = GameCanvas.gameTime;
                return;
            case 12: // game mode select
                Images.require(12);
                Images.require(13);
                Images.require(14);
                Images.loadRequired(false);
                setupTrack(recordTracks, recordIds);
                return;
            case 13: // online ranking tables
                Images.require(5);
                Images.require(18);
                Images.require(23);
                Images.require(119);
                Images.require(120);
                Images.require(109);
                Images.loadRequired(false);
                tableState = 0;
                bestScore = TextRenderer.getStyle(1);
                if (TextRenderer.styleImages[1][0] != null) {
                    TextRenderer.setStyle(1, 1);
                }
                SaveData.process("RNKDATA", 1);
                if (!tableLoaded[0] && !tableSaved[0]) {
                    localTable[4][0] = playerName;
                    localTable[4][1] = Integer.toString(localScore);
                    sortTable(localTable, 1);
                }
                if (!tableLoaded[1] && !tableSaved[1]) {
                    remoteTable[4][0] = playerName;
                    remoteTable[4][1] = Integer.toString(remoteScore);
                    sortTable(remoteTable, 1);
                }
                if (GameCanvas.previousScreen == 992 || teamSide == 0) {
                    modeSelection = 0;
                } else if (GameCanvas.previousScreen == 993 || teamSide == 2) {
                    modeSelection = 2;
                } else if (teamSide == -1) {
                    modeSelection = 0;
                }
                halfWidth = TextRenderer.stringWidth(1, "1- XXXXXXXX XXXXX") >> 1;
                int maxHalf = Images.table[5].getHalfWidth() - Images.table[20].getHalfWidth() - (Images.table[20].getHalfWidth() >> 1);
                if (halfWidth > maxHalf) {
                    halfWidth = maxHalf;
                }
                awaitingChoice = false;
                GameCanvas.resetKeys();
                return;
            default:
                Images.loadRequired(false);
                break;
        }
    }

    private static void setupTrack(byte[][] tracks, byte[] ids) {
        int count = tracks.length;
        trackX = (short) (104 + TextRenderer.lineHeight(1) / 2);
        switch (GameCanvas.screen) {
            case 2: // language select
                trackTable = tracks;
                int items = tracks.length;
                MenuList.init(Texts.languageNames, trackTable, stateIndex[GameCanvas.screen], (short) 88, trackX, 0, items, 3, 0, 0, trackWidth);
                MenuList.framed = false;
                if (GameCanvas.screen == 11) {
                    MenuList.cursor = Texts.language;
                }
                return;
            case 6: // main menu
                trackTable = new byte[tracks.length][];
                idValues = new byte[tracks.length];
                trackIds = new int[tracks.length];
                trackTable[0] = tracks[0];
                idValues[0] = ids[0];
                trackIds[0] = 7;
                trackTable[1] = tracks[1];
                idValues[1] = ids[1];
                trackIds[1] = 8;
                trackTable[2] = tracks[2];
                idValues[2] = ids[2];
                trackIds[2] = 9;
                trackTable[3] = tracks[3];
                idValues[3] = ids[3];
                trackIds[3] = 10;
                trackTable[4] = tracks[4];
                idValues[4] = ids[4];
                trackIds[4] = 11;
                MenuList.initOptions(trackIds, Texts.strings, trackTable, null, null, stateIndex[GameCanvas.screen],
                        (short) 88, (short) 104, selectedId, 2, 3, 0);
                MenuList.framed = true;
                return;
            case 7: // settings menu
                int optionCount = 0;
                optionCount++;
                if (GameCanvas.vibrateSupported) {
                    optionCount++;
                }
                if (Texts.languageFiles.length > 1) {
                    optionCount++;
                }
                trackTable = new byte[optionCount][];
                idTable = new byte[optionCount][];
                trackIds = new int[optionCount];
                int slot = 0;
                trackTable[0] = tracks[0];
                idTable[0] = settingsFrames[0];
                trackIds[0] = 16;
                slot++;
                if (GameCanvas.vibrateSupported) {
                    trackTable[1] = tracks[1];
                    idTable[1] = settingsFrames[1];
                    trackIds[1] = 72;
                    slot++;
                }
                if (Texts.languageFiles.length > 1) {
                    trackTable[slot] = new byte[Texts.languageLabels.length];
                    idTable[slot] = new byte[Texts.languageLabels.length];
                    for (int z = 0; z < Texts.languageLabels.length; ++z) {
                        trackTable[slot][z] = (byte) z;
                        idTable[slot][z] = (byte) z;
                    }
                    trackIds[slot] = 15;
                }
                MenuList.initOptions(trackIds, Texts.strings, trackTable, Texts.strings, idTable, stateIndex[GameCanvas.screen],
                        (short) 88, (short) 98, 0, 2, 3, 0);
                MenuList.framed = true;
                int sel = 0;
                int enabled = Sound.enabled ? 1 : 0;
                MenuList.setChoice(sel, enabled);
                sel++;
                if (GameCanvas.vibrateSupported) {
                    int vib = GameCanvas.vibrateEnabled ? 1 : 0;
                    MenuList.setChoice(sel, vib);
                    sel++;
                }
                if (Texts.languageFiles.length > 1) {
                    MenuList.setChoice(sel, Texts.language);
                }
                return;
            case 11: // language select
                trackTable = tracks;
                int labelCount = Texts.languageLabels.length;
                MenuList.init(Texts.languageLabels, trackTable, stateIndex[GameCanvas.screen], (short) 88, trackX, 0, labelCount, 3, 0, 0, trackWidth * 3 / 4);
                MenuList.framed = false;
                if (GameCanvas.screen == 11) {
                    MenuList.cursor = Texts.language;
                }
                return;
            case 12: // game mode select
                trackTable = new byte[tracks.length][];
                idValues = new byte[ids.length];
                trackIds = new int[count];
                trackTable[0] = tracks[0];
                idValues[0] = ids[0];
                trackIds[0] = 12;
                trackTable[1] = tracks[1];
                idValues[1] = ids[1];
                trackIds[1] = 13;
                trackTable[2] = tracks[2];
                idValues[2] = ids[2];
                trackIds[2] = 14;
                MenuList.initOptions(trackIds, Texts.strings, trackTable, null, null, stateIndex[GameCanvas.screen],
                        (short) 88, (short) 104, 0, 2, 3, 0);
                MenuList.framed = true;
                return;
            default:
                trackTable = tracks;
                if (ids != null) {
                    idValues = ids;
                }
                MenuList.init(Texts.strings, trackTable, stateIndex[GameCanvas.screen], (short) 88, trackX, 0, count, 3, 0, 0, trackWidth);
                MenuList.framed = true;
                return;
        }
    }

    public static void updateState() {
        long elapsed;
        boolean upCheck;
        boolean downCheck;
        boolean leftCheck;
        boolean rightCheck;
        switch (GameCanvas.screen) {
            case 1: // splash screen
                if ((elapsed = GameCanvas.gameTime - lastTime) < 4000L && (elapsed < 2000L || !GameCanvas.checkKey((byte) 5, true) && !GameCanvas.checkKey((byte) 4, true) && !GameCanvas.checkKey((byte) 15, true) && !GameCanvas.isButtonTapped(0))) {
                    return;
                }
                SaveData.process("SYSDATA", 1);
                Texts.init();
                if (Texts.hasLanguage()) {
                    Texts.load(Texts.languageFiles[Texts.language], 0, Texts.strings);
                    GameCanvas.requestScreen(3);
                    return;
                } else {
                    Texts.language = 0;
                    GameCanvas.requestScreen(2);
                    return;
                }
            case 2: // language select
                MenuList.update();
                if (!MenuList.isConfirmed() && !GameCanvas.isButtonTapped(0)) break;
                Texts.language = MenuList.getChoice(0);
                Texts.load(Texts.languageFiles[Texts.language], 0, Texts.strings);
                SaveData.process("SYSDATA", 0);
                GameCanvas.requestScreen(3);
                return;
            case 3: // sound prompt
                MenuList.update();
                if (!MenuList.isClosing()) {
                    if (MenuList.isChanged() || !MenuList.isConfirmed() && !GameCanvas.isButtonTapped(0)) return;
                    if (MenuList.getSelected() == 0) {
                        Sound.enabled = false;
                    } else {
                        Sound.enabled = true;
                    }
                    nextState = GameCanvas.pendingScreen != 0 ? (!playerName.equals("") ? 6 : 5) : 4;
                    MenuList.close();
                    return;
                } else {
                    if (MenuList.isClosed()) {
                        GameCanvas.requestScreen(nextState);
                        return;
                    }
                    return;
                }
            case 4: // ranking screen
                upCheck = GameCanvas.checkKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || GameCanvas.checkKey((byte) 4, true) || GameCanvas.checkKey((byte) 15, true);
                downCheck = GameCanvas.checkKey((byte) 6, true) || GameCanvas.isButtonTapped(1);
                leftCheck = GameCanvas.checkKey((byte) 12, false) || GameCanvas.checkKey((byte) 0, false);
                rightCheck = GameCanvas.checkKey((byte) 18, false) || GameCanvas.checkKey((byte) 1, false);
                rankingScreen.update(GameCanvas.frameDelta, upCheck, downCheck, leftCheck, rightCheck);
                if (rankingScreen.isDone()) {
                    if (GameCanvas.previousScreen == 992 || GameCanvas.previousScreen == 993) {
                        teamSide = GameCanvas.previousScreen == 992 ? 0 : 2;
                        if (RankingForm.getResult() == 1) {
                            rankingSent[GameCanvas.previousScreen == 992 ? 0 : 1] = true;
                            SaveData.process("RNKDATA", 0);
                        }
                        GameCanvas.requestScreen(13);
                        return;
                    }
                    if (RankingForm.getResult() == 1) {
                        if (GameCanvas.pendingScreen != 2) {
                            GameCanvas.pendingScreen = 2;
                            Player.points += 100;
                        }
                    } else {
                        GameCanvas.pendingScreen = 1;
                    }
                    SaveData.process("SYSDATA", 0);
                    nextState = GameCanvas.previousScreen < 4 ? (!playerName.equals("") ? 6 : 5) : 100;
                    GameCanvas.requestScreen(nextState);
                    return;
                }
                return;
            case 5: // name entry
                keyHoldMs = System.currentTimeMillis() - lastKeyTime;
                if (GameCanvas.checkKey((byte) 5, true) || GameCanvas.checkKey((byte) 4, true) || GameCanvas.isButtonTapped(0)) {
                    int shift = 0;
                    for (int i = 0; i < nameLength; ++i) {
                        if (nameChars[i] == ' ') {
                            ++shift;
                            continue;
                        }
                        for (int s = 0; s < nameLength - shift; ++s) {
                            nameChars[s] = nameChars[s + shift];
                        }
                        break;
                    }
                    nameLength -= shift;
                    if (nameLength > 0 && nameValid) {
                        for (int i = 0; i < nameChars.length; ++i) {
                            if (i > nameLength) {
                                nameChars[i] = ' ';
                            }
                        }
                        playerName = "";
                        for (int s = 0; s < nameChars.length; ++s) {
                            String temp = "" + nameChars[s];
                            playerName = playerName + temp;
                        }
                        playerKey = GameCanvas.randomSuffix(7, "1");
                        SaveData.process("SYSDATA", 0);
                        nameSubmitted = true;
                        nextState = 6;
                        GameCanvas.lastKey = '\u0000';
                    }
                } else if (GameCanvas.checkKey((byte) 2, true) || GameCanvas.checkKey((byte) 9, true) || GameCanvas.checkKey((byte) 8, true)) {
                    if (nameLength > 0) {
                        nameChars[nameLength - 1] = ' ';
                        if (nameLength > 0) {
                            --nameLength;
                        }
                    }
                    GameCanvas.lastKey = '\u0000';
                    nameValid = false;
                    for (int i = 0; i < nameLength; ++i) {
                        if (nameChars[i] == ' ') continue;
                        nameValid = true;
                        break;
                    }
                }
                if (shakeOffset > 0 && !nameSubmitted) {
                    shakeOffset -= Math.min(44, shakeOffset / 4 + 1);
                }
                if (nameSubmitted) {
                    if ((shakeOffset += 22) > 208) {
                        GameCanvas.requestScreen(nextState);
                    }
                }
                int keyIndex = -1;
                if (GameCanvas.checkKey((byte) 12, true)) {
                    keyIndex = 0;
                } else if (GameCanvas.checkKey((byte) 13, true)) {
                    keyIndex = 1;
                } else if (GameCanvas.checkKey((byte) 14, true)) {
                    keyIndex = 2;
                } else if (GameCanvas.checkKey((byte) 15, true)) {
                    keyIndex = 3;
                } else if (GameCanvas.checkKey((byte) 16, true)) {
                    keyIndex = 4;
                } else if (GameCanvas.checkKey((byte) 17, true)) {
                    keyIndex = 5;
                } else if (GameCanvas.checkKey((byte) 18, true)) {
                    keyIndex = 6;
                } else if (GameCanvas.checkKey((byte) 19, true)) {
                    keyIndex = 7;
                }
                if (keyIndex == -1) return;
                if (keyIndex != lastKeyIndex) {
                    repeatCount = 0;
                    lastKeyIndex = keyIndex;
                    if (nameLength < 8) {
                        ++nameLength;
                    }
                } else {
                    // cycling through letters needs a character to cycle on
                    if (keyHoldMs <= 1000L && nameLength > 0) {
                        ++repeatCount;
                    } else {
                        repeatCount = 0;
                        if (nameLength < 8) {
                            ++nameLength;
                        }
                    }
                    if (repeatCount >= letterGroups[keyIndex].length()) {
                        repeatCount = 0;
                    }
                }
                String chars = letterGroups[keyIndex];
                nameChars[nameLength - 1] = chars.charAt(repeatCount);
                for (int s = 0; s < keyIndex; ++s) {
                    letterGroups[s].length();
                }
                nameValid = false;
                for (int i = 0; i < nameLength; ++i) {
                    if (nameChars[i] == ' ') continue;
                    nameValid = true;
                    break;
                }
                lastKeyTime = System.currentTimeMillis();
                return;
            case 6: // main menu
                MenuList.update();
                if (!MenuList.isClosing()) {
                    if (MenuList.isConfirmed() || GameCanvas.isButtonTapped(0)) {
                        nextState = idValues[(byte) MenuList.getSelected()];
                        MenuList.close();
                    }
                    if (!MenuList.isBack()) return;
                    nextState = 8;
                    MenuList.close();
                    return;
                } else {
                    if (MenuList.isClosed()) {
                        selectedId = (byte) MenuList.getSelected();
                        if (nextState == 13) {
                            teamSide = -1;
                        }
                        GameCanvas.requestScreen(nextState);
                        return;
                    }
                    return;
                }
            case 7: // settings menu
                MenuList.update();
                if (!MenuList.isClosing()) {
                    if (MenuList.cursor != MenuList.itemCount - 1 || Texts.languageFiles.length <= 1) {
                        MenuList.labels = Texts.strings;
                        MenuList.optionLabels = Texts.strings;
                    } else {
                        MenuList.optionLabels = Texts.languageTitles;
                        MenuList.labels = Texts.languageNames;
                    }
                    if (!MenuList.isConfirmed() && !GameCanvas.isButtonTapped(0)) {
                        if (MenuList.isChanged()) {
                            int sIdx = 0;
                            if (MenuList.getSelected() == 0) {
                                Sound.enabled = MenuList.getOptionValue() != 0;
                                Sound.stop();
                                Sound.play((byte) 0, true, 0);
                            }
                            sIdx++;
                            if (GameCanvas.vibrateSupported) {
                                if (MenuList.getSelected() == 1) {
                                    boolean vibra = MenuList.getOptionValue() != 0;
                                    GameCanvas.vibrateEnabled = vibra;
                                    if (vibra) {
                                        GameCanvas.vibrate(150);
                                    }
                                }
                                sIdx++;
                            }
                            if (Texts.languageFiles.length > 1) {
                                if (MenuList.getSelected() == sIdx) {
                                    Texts.language = MenuList.choices[sIdx];
                                    Texts.load(Texts.languageFiles[Texts.language], 0, Texts.strings);
                                }
                                return;
                            }
                        }
                        return;
                    }
                    SaveData.process("SYSDATA", 0);
                    MenuList.close();
                    return;
                } else {
                    if (MenuList.isClosed()) {
                        SaveData.process("SYSDATA", 0);
                        GameCanvas.requestScreen(6);
                        return;
                    }
                    return;
                }
            case 8: // exit confirmation
                MenuList.update();
                if (!MenuList.isClosing()) {
                    if (MenuList.isBack()) {
                        nextState = 6;
                        MenuList.close();
                        return;
                    }
                    if (!MenuList.isConfirmed() && !GameCanvas.isButtonTapped(0)) return;
                    if (MenuList.cursor == 0) {
                        nextState = 6;
                        MenuList.close();
                        return;
                    }
                    if (MenuList.cursor == 1) {
                        Application.exit();
                    }
                } else {
                    if (MenuList.isClosed()) {
                        GameCanvas.requestScreen(nextState);
                        return;
                    }
                }
                return;
            case 9: // credits, with hidden cheat inputs
                if (GameCanvas.checkKey((byte) 6, true)
                        || GameCanvas.isButtonTapped(1)) {
                    GameCanvas.requestScreen(6);
                }
                if (cheatStep == cheatKeys.length) {
                    if (GameCanvas.checkKey((byte) 3, true)
                            || GameCanvas.checkKey((byte) 16, true)
                            || GameCanvas.isPointerInRect(147, 78, 176, 130, true, false)) {
                        if (menuIndex < Credits.pages.length - 1) {
                            ++menuIndex;
                        }
                    }
                    if (GameCanvas.checkKey((byte) 2, true)
                            || GameCanvas.checkKey((byte) 14, true)
                            || GameCanvas.isPointerInRect(0, 78, 29, 130, true, false)) {
                        if (menuIndex > 0) {
                            --menuIndex;
                        }
                    }
                }
                if (GameCanvas.isPointerInRect(0, 182, 22, 208, true, false)
                        || GameCanvas.checkKey((byte) 5, true) || GameCanvas.isButtonTapped(0)) {
                    ++cheatTapsA;
                    GameCanvas.resetPointers();
                    GameCanvas.resetKeys();
                    if (cheatTapsA == 16) {
                        if (!Player.cheatMode) {
                            Player.cheatMode = true;
                            cheatFrames = 0;
                            Player.points += 1000;
                            if (Levels.locked != null) {
                                for (int i = 0; i < Levels.locked.length; ++i) {
                                    Levels.locked[i] = false;
                                }
                            }
                            SaveData.process("SYSDATA", 0);
                            GameCanvas.foreground.showMessage("YOR ARE VERY, VERY, VERY CHEATEEEER!!!", 1, 165, -292728, -1);
                        } else {
                            Player.cheatMode = false;
                            GameCanvas.foreground.showMessage("MODE HACK LOCKED", 1, 165, -292728, -1);
                        }
                        cheatTapsA = 0;
                    }
                }
                if (GameCanvas.isPointerInRect(154, 0, 176, 22, true, false)
                        || GameCanvas.checkKey((byte) 10, true)) {
                    ++cheatTapsB;
                    GameCanvas.resetPointers();
                    GameCanvas.resetKeys();
                    if (cheatTapsB == 16) {
                        GameCanvas.foreground.showMessage("THE RANKING ON LINE HAS DIED: CONGRATS", 1, 165, -292728, -1);
                        playerName = "";
                        SaveData.process("SYSDATA", 0);
                        cheatTapsB = 0;
                    }
                }
                if (cheatStep < cheatKeys.length) {
                    if (GameCanvas.checkKey(cheatKeys[cheatStep], true)
                            || GameCanvas.isPointerInRect(cheatRegions[cheatStep][0], cheatRegions[cheatStep][1], 22, 22, true, false)) {
                        ++cheatStep;
                    } else if (GameCanvas.keyState != 0 || GameCanvas.pointerState[0] != 0) {
                        cheatStep = 0;
                    }
                    return;
                }
                return;
            case 10: // help pages
                if (GameCanvas.checkKey((byte) 6, true) || GameCanvas.isButtonTapped(1)) {
                    GameCanvas.requestScreen(6);
                }
                if (GameCanvas.checkKey((byte) 4, true)
                        || GameCanvas.checkKey((byte) 3, true)
                        || GameCanvas.checkKey((byte) 15, true)
                        || GameCanvas.checkKey((byte) 16, true)
                        || GameCanvas.isPointerInRect(88 + (Images.table[5].getWidth() >> 1) - Images.table[20].getWidth(), 104 - (Images.table[20].getWidth() >> 1), 176, 104 + (Images.table[20].getWidth() >> 1), true, false)) {
                    if (pageOffset < Texts.strings[67 + pageIndex].length()) {
                        pageOffset = Texts.strings[67 + pageIndex].length();
                    } else if (pageIndex + 1 < pageCount) {
                        ++pageIndex;
                        pageOffset = 0;
                    }
                }
                if (GameCanvas.checkKey((byte) 2, true)
                        || GameCanvas.checkKey((byte) 14, true)
                        || GameCanvas.isPointerInRect(0, 104 - (Images.table[20].getWidth() >> 1), 88 - (Images.table[5].getWidth() >> 1) + Images.table[20].getWidth(), 104 + (Images.table[20].getWidth() >> 1), true, false)) {
                    if (pageOffset < Texts.strings[67 + pageIndex].length()) {
                        pageOffset = Texts.strings[67 + pageIndex].length();
                    } else if (pageIndex > 0) {
                        --pageIndex;
                        pageOffset = 0;
                    }
                }
                if (!GameCanvas.pointerEnabled) {
                    pageOffset += 2;
                    return;
                } else {
                    pageOffset = 999;
                }
                return;
            case 12: // game mode select
                MenuList.update();
                if (!MenuList.isClosing()) {
                    if (MenuList.isBack()) {
                        nextState = 6;
                        MenuList.close();
                        return;
                    }
                    if (MenuList.isConfirmed() || GameCanvas.isButtonTapped(0)) {
                        if (idValues[MenuList.getSelected()] != -1) {
                            if (idValues[MenuList.getSelected()] == 50) {
                                nextState = 50;
                                Session.level = 0;
                                MenuList.close();
                                return;
                            }
                            SaveData.process("PLYDATA", 1);
                            Player.gameMode = MenuList.getSelected();
                            nextState = idValues[MenuList.getSelected()];
                            MenuList.close();
                            return;
                        }
                        return;
                    }
                } else {
                    if (MenuList.isClosed()) {
                        GameCanvas.requestScreen(nextState);
                        return;
                    }
                    return;
                }
                return;
            case 13: // online ranking tables
                if (slideOffset > 0) {
                    if ((slideOffset -= (slideOffset >> 2) + 1) < 0) {
                        slideOffset = 0;
                    }
                } else {
                    if (modeSelection == 1) {
                        modeSelection = 2;
                    }
                    if (modeSelection == 3) {
                        modeSelection = 0;
                    }
                }
                if (GameCanvas.backBuffer.getState() == 0) {
                    if (awaitingChoice) {
                        if (GameCanvas.sound.isReady()) {
                            awaitingChoice = false;
                            GameCanvas.scenery.hide();
                            if (GameCanvas.sound.getResult() == 2) {
                                tableState = 2;
                                GameCanvas.scenery.hide();
                            } else {
                                loadTable(modeSelection == 0 ? 0 : 1);
                            }
                            if (tableState == 2) {
                                GameCanvas.backBuffer.show(Texts.strings[49], 1, Texts.strings[85], 1, new Image[]{null, null, Images.table[18]}, 88, 104, 154, 182, -292728, -207917, -1);
                                GameCanvas.resetKeys();
                                GameCanvas.resetPointers();
                            }
                        }
                    } else {
                        if (GameCanvas.scenery.getState() != 0 || GameCanvas.backBuffer.getState() != 0) ; else {
                            if (GameCanvas.checkKey((byte) 6, true) || GameCanvas.isButtonTapped(1)) {
                                GameCanvas.requestScreen(6);
                            } else if (GameCanvas.checkKey((byte) 5, true)
                                    || GameCanvas.checkKey((byte) 4, true)
                                    || GameCanvas.checkKey((byte) 15, true)
                                    || GameCanvas.isButtonTapped(0)) {
                                if (teamSide == -1) {
                                    int team = modeSelection == 0 ? 0 : 1;
                                    if (GameCanvas.sound.isReady()) {
                                        awaitingChoice = true;
                                        GameCanvas.scenery.show(Images.table[109], 4, Texts.strings[63]);
                                        OnlineRanking.request(2, 5, team);
                                    }
                                } else if (modeSelection == 0) {
                                    Player.gameMode = 1;
                                    GameCanvas.requestScreen(101);
                                } else if (modeSelection == 2) {
                                    Player.gameMode = 2;
                                    GameCanvas.requestScreen(101);
                                }
                            }
                            if (teamSide == -1) {
                                switch (modeSelection) {
                                    case 0: {
                                        if (!GameCanvas.isPointerInRect(88 + (Images.table[5].getWidth() >> 1) - Images.table[20].getWidth(), 104 - (Images.table[20].getWidth() >> 1), 176, 104 + (Images.table[20].getWidth() >> 1), true, false)
                                                && !GameCanvas.checkKey((byte) 3, true)
                                                && !GameCanvas.checkKey((byte) 16, true)
                                                || GameCanvas.scenery.getState() != 0
                                                || GameCanvas.backBuffer.getState() != 0) break;
                                        modeSelection = 1;
                                        slideOffset = 176;
                                        break;
                                    }
                                    case 2: {
                                        if (!GameCanvas.isPointerInRect(0, 104 - (Images.table[20].getWidth() >> 1), 88 - (Images.table[5].getWidth() >> 1) + Images.table[20].getWidth(), 104 + (Images.table[20].getWidth() >> 1), true, false)
                                                && !GameCanvas.checkKey((byte) 2, true)
                                                && !GameCanvas.checkKey((byte) 14, true)
                                                || GameCanvas.scenery.getState() != 0
                                                || GameCanvas.backBuffer.getState() != 0) break;
                                        modeSelection = 3;
                                        slideOffset = 176;
                                    }
                                }
                            }
                        }
                    }
                } else if (!Images.loading && (GameCanvas.checkKey((byte) 6, true) || GameCanvas.isButtonTapped(1)
                        || GameCanvas.checkKey((byte) 4, true) || GameCanvas.checkKey((byte) 15, true)
                        || GameCanvas.backBuffer.isPressed(Popup.closeButton))) {
                    Popup.close();
                }
                GameCanvas.backBuffer.update(GameCanvas.frameDelta, GameCanvas.checkKey((byte) 12, false) || GameCanvas.checkKey((byte) 0, false),
                        GameCanvas.checkKey((byte) 18, false) || GameCanvas.checkKey((byte) 1, false), GameCanvas.pointerX[0], GameCanvas.pointerY[0],
                        GameCanvas.pointerState[0] == 1, GameCanvas.pointerState[0] == 2, GameCanvas.pointerState[0] == 0);
                return;
            default:
                return;
        }
    }

    public static void drawFrame(Graphics g, int objID, boolean noGrass) {
        g.setClip(0, 0, 176, 208);
        if ((objID & 1) != 0) {
            g.setColor(-4267280);
            g.fillRect(0, 0, 176, 208);
            ++overlayFrames;
        }
        if (Images.table[5] != null) {
            g.drawImage(Images.table[5], 88, 104, 3);
            if (noGrass) {
                g.drawImage(Images.table[6], 88, 104 - (Images.table[5].getHeight() >> 1) + (Images.table[17].getHeight() >> 2), 3);
            }
        } else {
            g.setColor(-292728);
            g.fillRect(0, 0, 176, 208);
        }
    }

    public static void paintState(Graphics g) {
        switch (GameCanvas.screen) {
            case 1: // splash screen
                g.setColor(-1);
                g.setClip(0, 0, 176, 208);
                g.fillRect(0, 0, 176, 208);
                if (Images.table[0] != null) {
                    g.drawImage(Images.table[0], 88, 104, 3);
                }
                g.setColor(-1);
                g.setClip(0, 0, 176, 208);
                g.fillRect(0, 0, 176, 208);
                if (Images.table[0] != null) {
                    g.drawImage(Images.table[0], 88, 104, 3);
                }
                return;
            case 2: // language select
            case 11: // language select
                drawFrame(g, 1, true);
                MenuList.paintTitle(g, Texts.languageLabels[MenuList.choices[0]].toUpperCase(), 1, -1);
                MenuList.paint(g);
                GameCanvas.drawButtons(g, 17, -1, -1);
                return;
            case 3: // sound prompt
                drawFrame(g, 1, true);
                MenuList.paint(g);
                GameCanvas.drawButtons(g, 17, -1, -1);
                return;
            case 4: // ranking screen
                drawFrame(g, 1, false);
                rankingScreen.paint(g);
                return;
            case 5: { // name entry
                drawFrame(g, 1, false);
                TextRenderer.drawString(g, 1, Texts.strings[31], 88 - shakeOffset, 92, 65, -1);
                int boxX = 28;
                int boxY = 111;
                int boxW = 123;
                int boxH = 26;
                g.setColor(-9137501);
                g.fillRoundRect(boxX - shakeOffset, boxY, boxW, boxH, 5, 5);
                g.setColor(-16777216);
                int textX = 39;
                for (int i = 0; i < nameLength; ++i) {
                    int showCursor = 0;
                    if (i == nameLength - 1) {
                        showCursor = keyHoldMs > 1000L ? 0 : 1;
                    }
                    TextRenderer.drawString(g, showCursor, "" + nameChars[i], textX - shakeOffset, 124, 3, -1);
                    textX += 14;
                }
                if (nameLength < 8 && GameCanvas.frameCount % 20 < 10) {
                    TextRenderer.drawString(g, 0, "_", textX - shakeOffset, 124, 3, -1);
                }
                GameCanvas.drawButtons(g, nameLength > 0 && nameValid ? 17 : -1, -1, -1);
                return;
            }
            case 6: // main menu
                drawFrame(g, 1, true);
                MenuList.paint(g);
                GameCanvas.drawButtons(g, 17, -1, 19);
                return;
            case 7: // settings menu
                drawFrame(g, 1, true);
                MenuList.paint(g);
                GameCanvas.drawButtons(g, 17, -1, -1);
                return;
            case 8: // exit confirmation
                drawFrame(g, 11, true);
                GameCanvas.drawButtons(g, 17, -1, 18);
                MenuList.paint(g);
                return;
            case 9: { // credits
                drawFrame(g, 1, true);
                for (int i = 0; i < Credits.pages[menuIndex].length; ++i) {
                    TextRenderer.drawString(g, 1, Credits.pages[menuIndex][i], 88,
                            menuTop + i * slotHeight, 3, -1);
                }
                if (cheatStep == cheatKeys.length) {
                    MenuList.paintArrows(g, menuIndex > 0, menuIndex < Credits.pages.length);
                }
                GameCanvas.drawButtons(g, -1, -1, 18);
                return;
            }
            case 10: { // help pages
                drawFrame(g, 1, false);
                int textY = 104 - Images.table[5].getHalfHeight() >> 1;
                TextRenderer.drawString(g, 1, Texts.strings[pageIds[pageIndex]], 88, textY, 3, -1);
                int textH = Images.table[5].getWidth() - Images.table[20].getWidth() - (Images.table[20].getWidth() >> 3);
                TextRenderer.drawParagraph(g, 1, Texts.strings, pageTracks[pageIndex], 88, 104, textH,
                        TextRenderer.lineHeight(1), 17, 2, pageOffset, 3 < pageOffset ? true : false);
                textY = 208 - Math.max(textY, (TextRenderer.lineHeight(0) >> 1) + 1);
                int totalW = TextRenderer.stringWidth(0, pageIndex + 1 + " / " + pageCount);
                TextRenderer.drawString(g, 0, pageIndex + 1 + " / " + pageCount, 88, textY, 3, -1);
                if (pageIndex > 0 && GameCanvas.frameCount % 15 > 7) {
                    TextRenderer.drawString(g, 0, "<", 88 - totalW, textY, 3, -1);
                }
                if (pageIndex < pageCount - 1 && GameCanvas.frameCount % 15 > 7) {
                    TextRenderer.drawString(g, 0, ">", totalW + 88, textY, 3, -1);
                }
                if (GameCanvas.pointerEnabled) {
                    if (pageIndex > 0) {
                        g.drawImage(Images.table[21], 88 - Images.table[5].getHalfWidth(), 104, 3);
                    }
                    if (pageIndex < pageCount - 1) {
                        g.drawImage(Images.table[20], 88 + (Images.table[5].getWidth() >> 1), 104, 3);
                    }
                }
                g.setClip(0, 0, 176, 208);
                GameCanvas.drawButtons(g, -1, -1, 18);
                return;
            }
            case 12: // game mode select
                drawFrame(g, 1, true);
                MenuList.paint(g);
                GameCanvas.drawButtons(g, 17, -1, 18);
                return;
            case 13: { // online ranking tables
                g.setColor(-4267280);
                g.fillRect(0, 0, 176, 208);
                g.drawImage(Images.table[5], 88, 104, 3);
                if (awaitingChoice) {
                    return;
                }
                int addY = 0;
                if (Images.table[6] != null) {
                    addY = Images.table[6].getHeight() >> 3;
                }
                int cellHL = TextRenderer.lineHeight(0) + TextRenderer.lineHeight(0) / 3;
                int totalH = cellHL * 5;
                switch (modeSelection) {
                    case 0: {
                        drawTable(g, 119, 5, localTable, 88, 104 - (totalH >> 1) + addY, cellHL, 0);
                        if (teamSide == -1 && !awaitingChoice && GameCanvas.backBuffer.getState() == 0) {
                            g.drawImage(Images.table[20], 88 + (Images.table[5].getWidth() >> 1), 104, 3);
                        }
                        break;
                    }
                    case 2: {
                        drawTable(g, 120, 5, remoteTable, 88, 104 - (totalH >> 1) + addY, cellHL, 1);
                        if (teamSide == -1 && !awaitingChoice && GameCanvas.backBuffer.getState() == 0) {
                            g.drawImage(Images.table[21], 88 - Images.table[5].getHalfWidth(), 104, 3);
                        }
                        break;
                    }
                    case 3: {
                        drawTable(g, 119, 5, localTable, 88 - slideOffset, 104 - (totalH >> 1) + addY, cellHL, 1);
                        drawTable(g, 120, 5, remoteTable, 264 - slideOffset, 104 - (totalH >> 1) + addY, cellHL, 0);
                        break;
                    }
                    case 1: {
                        drawTable(g, 119, 5, localTable, -88 + slideOffset, 104 - (totalH >> 1) + addY, cellHL, 0);
                        drawTable(g, 120, 5, remoteTable, 88 + slideOffset, 104 - (totalH >> 1) + addY, cellHL, 1);
                    }
                }
                if (GameCanvas.backBuffer.getState() == 0) {
                    GameCanvas.drawButtons(g, teamSide == -1 ? 23 : 20, -1, 18);
                }
                return;
            }
            default:
                break;
        }
    }

    public static void drawCheatOverlay(Graphics g) {
        int blinkVisible;
        if (Player.cheatMode) {
            ++cheatFrames;
        }
        if (Player.cheatMode && ((blinkVisible = cheatFrames % 90 / 2) > 0 && blinkVisible < 5
                || blinkVisible > 10 && blinkVisible < 15)) {
            g.setClip(0, 0, 176, 208);
            TextRenderer.drawString(g, 1, "CHEAT ON", 88, 208 - TextRenderer.lineHeight(1), 17, -1);
        }
    }

    private static void sortTable(String[][] table, int dir) {
        for (int i = 0; i < table.length - 1; ++i) {
            for (int j = 0; j < table.length - i - 1; ++j) {
                if (Integer.parseInt(table[j + 1][1]) <= Integer.parseInt(table[j][1])) continue;
                String[] temp = table[j + 1];
                table[j + 1] = table[j];
                table[j] = temp;
            }
        }
    }

    private static void insertEntry(String[][] table, int table2, int score, int name, String key, String str, String id) {
        int i;
        if (Integer.parseInt(key) == 0 || Integer.parseInt(key) <= Integer.parseInt(table[table.length - 1][1])) return;
        for (i = 0; i < table.length; ++i) {
            if (id.equals(table[i][2]) && str.equals(table[i][0])) {
                return;
            }
        }
        table[table.length - 1][1] = key;
        table[table.length - 1][0] = str;
        table[table.length - 1][2] = id;
        sortTable(table, 1);
    }

    private static int findEntryIndex(String[][] table, int column, String id) {
        int result = -1;
        for (int i = 0; i < table.length; ++i) {
            if (!id.equals(table[i][2])) continue;
            result = i;
        }
        return result;
    }

    private static void drawTable(Graphics g, int record, int shH, String[][] scores, int locX, int locY, int ht, int step) {
        int yPos = locY;
        String numStr = "";
        g.setClip(88 - (Images.table[5].getWidth() >> 1), 0, Images.table[5].getWidth(), 208);
        g.drawImage(Images.table[record], locX, 104 - (Images.table[5].getHeight() >> 1), 3);
        int leftEdge = locX - halfWidth;
        int rightEdge = locX + halfWidth;
        if (slideOffset == 0) {
            scrollOffset += 0.025f * GameCanvas.frameDelta;
            if (leftEdge + (int) scrollOffset > rightEdge) {
                scrollOffset = -TextRenderer.stringWidth(1, "XXXXXXXX");
            }
        }
        int maxTextW = TextRenderer.stringWidth(1, "XXXXXXXX");
        if (tableLoaded[step]) {
            System.out.println("PlayerPos:" + OnlineRanking.getPlayerPosition(step));
            int highlightIdx = findEntryIndex(scores, 2, playerKey);
            for (int i = 0; i < 5; ++i) {
                if (i != highlightIdx) {
                    g.setClip(88 - (Images.table[5].getWidth() >> 1), 0, Images.table[5].getWidth(), 208);
                    numStr = i + 1 + "- ";
                    TextRenderer.drawString(g, 1, numStr, leftEdge, yPos + i * ht, 20, -1);
                    int clipLeft = TextRenderer.stringWidth(1, "1- ") + leftEdge;
                    int clipW = maxTextW;
                    g.setClip(clipLeft > 88 - (Images.table[5].getWidth() >> 1) ? TextRenderer.stringWidth(1, "1- ") + leftEdge : 88 - (Images.table[5].getWidth() >> 1), 0, clipW, 208);
                    g.clipRect(88 - (Images.table[5].getWidth() >> 1), 0, Images.table[5].getWidth(), 208);
                    int numW = TextRenderer.stringWidth(1, numStr);
                    int textW = TextRenderer.stringWidth(1, scores[i][0]);
                    int drawX = leftEdge + numW - (textW > maxTextW ? (int) scrollOffset : 0);
                    TextRenderer.drawString(g, 1, scores[i][0], drawX, yPos + i * ht, 20, -1);
                    g.setClip(88 - (Images.table[5].getWidth() >> 1), 0, Images.table[5].getWidth(), 208);
                    TextRenderer.drawString(g, 1, " " + scores[i][1], rightEdge, yPos + i * ht, 24, -1);
                    continue;
                }
                if (GameCanvas.isBlinking(150)) {
                    g.setColor(-4118679);
                    if (TextRenderer.getStyle(1) == 1) {
                        g.fillRoundRect(leftEdge - 2, yPos + i * ht - (TextRenderer.lineHeight(1) >> 3), rightEdge - leftEdge + 5, TextRenderer.lineHeight(1) - (TextRenderer.lineHeight(1) >> 3), 0, 0);
                    } else {
                        g.fillRoundRect(leftEdge - 2, yPos + i * ht, rightEdge - leftEdge + 5, TextRenderer.lineHeight(1), 0, 0);
                    }
                }
                g.setClip(88 - (Images.table[5].getWidth() >> 1), 0, Images.table[5].getWidth(), 208);
                numStr = i + 1 + "- ";
                TextRenderer.drawString(g, 1, numStr, leftEdge, yPos + i * ht, 20, -1);
                int clipLeft2 = TextRenderer.stringWidth(1, "1- ") + leftEdge;
                int clipW2 = maxTextW;
                g.setClip(clipLeft2 > 88 - (Images.table[5].getWidth() >> 1) ? TextRenderer.stringWidth(1, "1- ") + leftEdge : 88 - (Images.table[5].getWidth() >> 1), 0, clipW2, 208);
                g.clipRect(88 - (Images.table[5].getWidth() >> 1), 0, Images.table[5].getWidth(), 208);
                int numW2 = TextRenderer.stringWidth(1, numStr);
                int textW2 = TextRenderer.stringWidth(1, scores[i][0]);
                int drawX2 = leftEdge + numW2 - (textW2 > maxTextW ? (int) scrollOffset : 0);
                TextRenderer.drawString(g, 1, scores[i][0], drawX2, yPos + i * ht, 20, -1);
                g.setClip(88 - (Images.table[5].getWidth() >> 1), 0, Images.table[5].getWidth(), 208);
                TextRenderer.drawString(g, 1, " " + scores[i][1], rightEdge, yPos + i * ht, 24, -1);
            }
        } else {
            for (int i = 0; i < 5; ++i) {
                g.setClip(88 - (Images.table[5].getWidth() >> 1), 0, Images.table[5].getWidth(), 208);
                numStr = i + 1 + "- ";
                TextRenderer.drawString(g, 1, numStr, leftEdge, yPos + i * ht, 20, -1);
                int clipLeft3 = TextRenderer.stringWidth(1, "1- ") + leftEdge;
                int clipW3 = maxTextW;
                g.setClip(clipLeft3 > 88 - (Images.table[5].getWidth() >> 1) ? TextRenderer.stringWidth(1, "1- ") + leftEdge : 88 - (Images.table[5].getWidth() >> 1), 0, clipW3, 208);
                g.clipRect(88 - (Images.table[5].getWidth() >> 1), 0, Images.table[5].getWidth(), 208);
                int numW3 = TextRenderer.stringWidth(1, numStr);
                int textW3 = TextRenderer.stringWidth(1, scores[i][0]);
                int drawX3 = leftEdge + numW3 - (textW3 > maxTextW ? (int) scrollOffset : 0);
                TextRenderer.drawString(g, 1, scores[i][0], drawX3, yPos + i * ht, 20, -1);
                g.setClip(88 - (Images.table[5].getWidth() >> 1), 0, Images.table[5].getWidth(), 208);
                TextRenderer.drawString(g, 1, " " + scores[i][1], rightEdge, yPos + i * ht, 24, -1);
            }
        }
        g.setClip(0, 0, 176, 208);
    }

    public static void loadTable(int step) {
        for (int i = 0; i < localTable.length; ++i) {
            if (step == 0) {
                tableBackup[i][0] = localTable[i][0];
                tableBackup[i][1] = localTable[i][1];
                continue;
            }
            tableBackup[i][0] = remoteTable[i][0];
            tableBackup[i][1] = remoteTable[i][1];
        }
        for (int i = 0; i < 5; ++i) {
            if (step == 0) {
                localTable[i][0] = OnlineRanking.getField(0, i, 1);
                localTable[i][1] = OnlineRanking.getField(0, i, 0);
                localTable[i][2] = OnlineRanking.getField(0, i, 2);
                continue;
            }
            remoteTable[i][0] = OnlineRanking.getField(1, i, 1);
            remoteTable[i][1] = OnlineRanking.getField(1, i, 0);
            remoteTable[i][2] = OnlineRanking.getField(1, i, 2);
        }
        boolean dataError = false;
        for (int i = 0; i < 5; ++i) {
            if (step == 0) {
                if (localTable[i][0] != null && localTable[i][1] != null && !localTable[i][0].equals("nobody")) continue;
                dataError = true;
                break;
            }
            if (remoteTable[i][0] != null && remoteTable[i][1] != null && !remoteTable[i][0].equals("nobody")) continue;
            dataError = true;
            break;
        }
        if (dataError) {
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            System.out.println("MODE MENU: DATOS CORRUPTOS, SE PROCEDE A RESTABLECER - TABLA: " + step);
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            for (int i = 0; i < localTable.length; ++i) {
                if (step == 0) {
                    localTable[i][0] = tableBackup[i][0];
                    localTable[i][1] = tableBackup[i][1];
                    continue;
                }
                remoteTable[i][0] = tableBackup[i][0];
                remoteTable[i][1] = tableBackup[i][1];
            }
            tableState = 2;
            tableLoaded[step] = false;
        } else if (!dataError) {
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            System.out.println("MODE MENU: DATOS RECIBIDOS OK - DATOS VALIDADOS OK - TABLA: " + step);
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            tableLoaded[step] = true;
            tableSaved[step] = true;
            tableState = 3;
            insertEntry(step == 0 ? localTable : remoteTable, 1, 0, 2, "" + (step == 0 ? localScore : remoteScore), playerName, playerKey);
            SaveData.process("RNKDATA", 0);
        }
    }
}
