/*
 * Runs the non-gameplay screens, chosen by SweetBubblesCanvas.sceneId: splash, language choice,
 * sound question, name entry, main menu, settings, exit prompt, credits, help, mode choice and the
 * two high-score tables. enterState loads images and builds menu tables when a scene starts,
 * update reads input once per frame and picks the next scene, draw renders it on a 240x320 screen
 * centred at (120,160), and drawOverlay adds the cheat label. Most list scenes leave in two steps:
 * on selection update stores nextMode and calls MenuList.clear(); on a later frame, while
 * MenuList.isDragging() is true, isFire() triggers requestScene(nextMode). All state is static and
 * shared between these calls, including the name buffer, the score tables and the tables of the
 * current list.
 */
package com.renrolia.SweetBubbles;

/**
 * Менеджер отдельных игровых экранов (меню, рейтинги, настройки и т.п.).
 * Здесь живут таблицы рекордов, отрисовка меню,
 * обработка тача и логика ввода имени.
 *
 * Точка смотра 240x320.
 */
public final class GameController {
    /**
     * Created in enterState for scene 4, then updated and drawn only while scene 4 runs; its
     * isDone() and OptionsMenu.getMode() decide where scene 4 goes next.
     */
    private static OptionsMenu menu;

    /**
     * Player name built by scene 5 from all eight nameChars, trailing spaces included, so an
     * accepted name is 8 characters long. Scenes 3 and 4 use its emptiness to choose between name
     * entry (5) and the main menu (6). Scene 13 writes it into a score row, and the hidden counter
     * in scene 9 clears it.
     */
    public static String typedText = "";
    /**
     * Set from SweetBubblesCanvas.makeCode(7, "1") when a name is accepted; stored as the third
     * column of the score row that scene 13 inserts.
     */
    public static String code = "";

    /** Выбранная таблица рекордов: 0 — первая, 2 — вторая, -1 — нет. */
    public static int recordSlot = -1;

    public static boolean[] unlocked = {
            false, false
    };

    /** Отметки по таблицам рекордов (первая / вторая). */
    public static boolean[] rankSaved = {
            false, false
    };

    /** Первая таблица рекордов: пять строк {имя, счёт, код}. */
    public static String[][] localScores = {
            {
                    "ABC_Z", "8000", "pass"
            }, {
            "DEF_Z", "4000", "pass"
    }, {
            "GHI_Z", "2000", "pass"
    }, {
            "JKM_Z", "1000", "pass"
    }, {
            "NMS_Z", "500", "pass"
    }
    };

    /**
     * Second score table, selected by recordSlot 2 and drawn with title image 120. Its rows use
     * the same layout as localScores. Column 1 must stay a decimal integer string, because
     * sortScores and findRank parse it with Integer.parseInt.
     */
    public static String[][] onlineScores = {
            {
                    "ABC_E", "8000", "pass"
            }, {
            "DEF_E", "4000", "pass"
    }, {
            "GHI_E", "2000", "pass"
    }, {
            "JKM_E", "1000", "pass"
    }, {
            "NMS_E", "500", "pass"
    }
    };

    /** Значение слота 1, восстанавливается при возврате из рейтинга. */
    private static int mapIndex;

    /**
     * Score that scene 13 inserts into localScores when it starts with recordSlot 0.
     */
    public static int localScore;
    /**
     * Score that scene 13 inserts into onlineScores when it starts with recordSlot 2.
     */
    public static int onlineScore = 0;

    private static boolean rankingDone;

    /**
     * Horizontal offset of the slide between the two score tables in scene 13. It is set to 240
     * when a slide starts and falls by a quarter plus one each frame until it reaches 0, for
     * example 240, 179, 134, 100. While it is non-zero the name marquee in drawRanking stays
     * frozen.
     */
    private static int slideOffset;
    /**
     * Half the width of a score row, taken from a sample row and clamped to the panel in
     * enterState. Row numbers start at centerX - scrollRange and scores end at centerX +
     * scrollRange.
     */
    private static int scrollRange;
    /**
     * Marquee shift, in pixels, for names wider than "XXXXXXXX". drawRanking adds 0.05 *
     * frameDelta to it and wraps it back to minus that width.
     */
    private static float scrollPos;

    /**
     * View state of the ranking scene: 0 shows the first table, 2 the second, 1 slides from first
     * to second, and 3 slides from second to first. Once slideOffset reaches 0, update turns 1
     * into 2 and 3 into 0.
     */
    private static int menuCursor;

    /**
     * Time at which the splash (scene 1) began; update compares SweetBubblesCanvas.frameStartTime
     * against it for the 2000 ms and 4000 ms thresholds.
     */
    private static long startTime;

    /** Параметр списка меню для каждой сцены. */
    private static byte[] modeCodes = {
            -1, -1, -1, 9, -1, -1, -1, -1, 6, -1, 23,
            -1, -1, 17, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1
    };

    /**
     * Two rows of the exit prompt (scene 8). update treats cursor 0 as return to the menu and
     * cursor 1 as exit.
     */
    private static final byte[][] introTones = {
            {
                    8
            }, {
            7
    }
    };

    /**
     * Two rows of the sound question (scene 3). update turns music off when row 0 is chosen and on
     * for the other row.
     */
    private static byte[][] introToneAlt = {
            {
                    8
            }, {
            7
    }
    };

    /**
     * Per-row values for scene 3, all -1. The default branch of loadTable stores them in
     * activeValues.
     */
    private static byte[] introTrack = {
            -1, -1
    };

    /**
     * Per-row values for scene 8, all -1, stored like introTrack.
     */
    private static byte[] tuneTrack = {
            -1, -1
    };

    /**
     * Five item rows of the main menu (scene 6). Case 6 of loadTable pairs them, in order, with
     * label ids 7 to 11, and it reads exactly five entries.
     */
    private static byte[][] pitchSet = {
            {
                    1
            }, {
            2
    }, {
            4
    }, {
            3
    }, {
            25
    }
    };

    /**
     * Next scene for each main-menu row, read by update scene 6 through activeValues. Row 0 leads
     * to 12, row 1 to 7, row 2 to 9, row 3 to 10 and row 4 to 13.
     */
    private static byte[] pitchList = {
            12, 7, 9, 10, 13
    };

    /**
     * Settings item rows for scene 7. Case 7 of loadTable takes the first two rows, for the music
     * and vibration options, and builds the language row itself from TextData.languageOptions.
     */
    private static byte[][] keyMap = {
            {
                    8, 7
            }, {
            8, 7
    }, {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9
    }
    };

    /**
     * Value-label rows for the settings options, paired by index with the keyMap rows in
     * activeKeys.
     */
    private static byte[][] keyMapAlt = {
            {
                    38, 38
            }, {
            39, 39
    }, {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9
    }
    };

    /**
     * Three item rows of the mode list (scene 12), paired with label ids 12, 13 and 14.
     */
    private static byte[][] previewIds = {
            {
                    33
            }, {
            34
    }, {
            35
    }
    };

    /**
     * Next scene for each row of scene 12. A value of 50 resets unnamed.GameLoop.phase and goes to
     * scene 50. Any other value except -1 opens the PLYDATA store, sets GameScene.gameMode to the
     * row index and goes to that scene, here 101.
     */
    private static byte[] levelKeyTable = {
            50, 101, 101
    };

    /**
     * Items of the list scene now shown. loadTable rebuilds it each time such a scene starts.
     */
    private static byte[][] activeSet;
    /**
     * Value-label rows for the option lists; only the settings scene fills it.
     */
    private static byte[][] activeKeys;
    /**
     * Text ids of the option labels, passed to MenuList.layoutOptions.
     */
    private static int[] activeIds;
    /**
     * Per-row values that scenes 6 and 12 use to pick the next scene. Scenes 7, 11 and 2 do not
     * overwrite it, and the default branch keeps the old array when given null.
     */
    private static byte[] activeValues;

    /**
     * Scene to request once the current list has finished closing. It is set when the choice is
     * made and used when MenuList.isFire() reports.
     */
    private static int nextMode;

    /**
     * Last main-menu index chosen. Case 6 of loadTable passes it to MenuList.layoutOptions, so
     * returning to the main menu reopens on the same row.
     */
    static int selectedId;

    /**
     * Coordinate passed to MenuList.layoutList after 120; loadTable sets it to 160 plus half the
     * size of font 1.
     */
    private static short barX;

    /**
     * List width, 1.5 times the size of font 0; for a size of 16 this is 16 + 8 = 24. Scene 11
     * uses three quarters of it.
     */
    public static int barWidth = SaveSlots.getFontSize(0) + (SaveSlots.getFontSize(0) >> 1);

    /**
     * Line spacing of the credits text in scene 9, equal to the size of font 1.
     */
    private static final int ROW_HEIGHT = SaveSlots.getFontSize(1);

    /**
     * Current credits page in scene 9, kept between 0 and Credits.lines.length - 1 by update.
     */
    private static int levelIndex;

    /**
     * Y of the first credits line, centring the page on 160: 160 - ((n - 1) * ROW_HEIGHT >> 1) +
     * ROW_HEIGHT / 2. For n = 3 and ROW_HEIGHT = 20 this gives 160 - 20 + 10 = 150. enterState
     * computes it once, from page 0.
     */
    private static int levelStartX;

    /**
     * Title text ids of the help pages, indexed by pageIndex; key-input layout.
     */
    private static final short[] LEVEL_COLUMNS = {
            64, 65, 66
    };
    /**
     * Paragraph text ids of each help page for key input, passed to SaveSlots.drawParagraph; the
     * row count sets pageCount.
     */
    private static final short[][] LEVEL_ROWS = {
            {
                    67, 68
            }, {
            69
    }, {
            70
    }
    };
    /**
     * Title text ids of the help pages for pointer input.
     */
    private static final short[] LEVEL_COLUMNS_TOUCH = {
            64, 65, 66
    };
    /**
     * Paragraph text ids of the help pages for pointer input.
     */
    private static final short[][] LEVEL_ROWS_TOUCH = {
            {
                    71
            }, {
            72
    }, {
            73
    }
    };

    /**
     * Current help page, from 0 to pageCount - 1.
     */
    private static int pageIndex;
    /**
     * Number of help characters revealed so far. It grows by 2 per frame without pointer input and
     * is forced to 999 with it; a page key first completes the page, and only a second press turns
     * it.
     */
    private static int charPos;
    /**
     * Number of help pages, taken from the chosen row table when scene 10 starts.
     */
    private static int pageCount;

    /**
     * Paragraph table chosen in scene 10 by SweetBubblesCanvas.pointerEnabled.
     */
    private static short[][] activeSlots;
    /**
     * Title table chosen alongside activeSlots.
     */
    private static short[] activeXs;

    /** Раскладка букв по цифровым клавишам. */
    private static final String[] keyLabels = {
            "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"
    };

    /**
     * Eight-slot name buffer. Slots at or past nameLength hold spaces once a name is confirmed or
     * a character deleted, and entry code writes only slot nameLength - 1.
     */
    private static char[] nameChars = {
            ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '
    };

    /**
     * On-screen letter picker, created only when pointer input is enabled; update reads characters
     * from it and draw shifts it by -wheelOffset.
     */
    private static LetterWheel wheel;
    /**
     * Slide offset of the name-entry screen. It starts at 240 and shrinks each frame by min(60,
     * offset / 4 + 1), giving 240, 180, 134, 100. After acceptance it grows by 30 per frame, and
     * the scene changes once it passes 320.
     */
    private static int wheelOffset;
    /**
     * Number of used slots in nameChars, from 0 to 8.
     */
    private static int nameLength;

    /**
     * Time of the last letter typed by digit key or wheel.
     */
    private static long lastKeyTime;
    /**
     * Milliseconds since lastKeyTime, computed at the start of each scene-5 frame. Up to 1000 ms,
     * the same digit key cycles letters in place and the last character is drawn in font 1.
     */
    private static long holdTime;

    /**
     * Letter group (0 to 7) of the last digit key, or -1. A different group always starts a new
     * slot.
     */
    private static int lastKeyIndex = -1;

    /**
     * Position within keyLabels[lastKeyIndex] of the letter in the last slot; it wraps to 0 past
     * the group's end.
     */
    private static int repeatCount = 0;

    /**
     * True when any of the first nameLength slots holds a non-space. It gates name acceptance and
     * the confirm soft key.
     */
    private static boolean nameHasChars;
    /**
     * Set once a name is accepted; it stops the slide-in and starts the slide-out that leads to
     * nextMode.
     */
    private static boolean nameDone;

    /**
     * Counts the drawBackground calls whose flags have bit 0 set.
     */
    private static int backgroundFrames;

    /**
     * Counts taps on the hidden bottom-left zone or presses of key 5 in scene 9; at 16 it toggles
     * GameScene.cheatMode and restarts from 0.
     */
    private static int safetyTicks;

    /**
     * Counts taps on the hidden top-right zone or presses of key 10 in scene 9; at 16 it clears
     * typedText, saves SYSDATA and restarts from 0.
     */
    private static int slotPhase;

    /**
     * How many steps of comboKeys have been entered in order. Credits paging in scene 9 only works
     * once it equals comboKeys.length, 8.
     */
    private static int comboStep;

    /**
     * Key codes that must be entered in this order in scene 9; step i also accepts a touch in the
     * 30x30 zone whose top-left corner is comboHits[i].
     */
    private static final byte[] comboKeys = {
            0, 0, 1, 1, 2, 3, 2, 3
    };

    /**
     * Top-left corners of the touch zones for each combo step; for example, step 2 accepts key 1
     * or a touch at (105,290).
     */
    private static final short[][] comboHits = {
            {
                    105, 0
            }, {
            105, 0
    }, {
            105, 290
    }, {
            105, 290
    }, {
            0, 145
    }, {
            210, 145
    }, {
            0, 145
    }, {
            210, 145
    }
    };

    /**
     * Number of drawOverlay calls since cheat mode was turned on; it drives the blinking of the
     * label.
     */
    private static int cheatTicks;

    /**
     * Sets up the scene named by SweetBubblesCanvas.sceneId and must run before update and draw
     * for that scene. Every scene except the splash first releases all images and loads the shared
     * set used by drawBackground and the panels; the switch then adds what each scene needs.
     */
    public static void enterState() {
        // The splash skips the shared set because it releases everything again and loads only
        // image 0.
        if (SweetBubblesCanvas.sceneId != 1) {
            GameImages.release();
            GameImages.loadImage(4);
            GameImages.loadImage(5);
            GameImages.loadImage(18);
            GameImages.loadImage(17);
            GameImages.loadImage(19);
            GameImages.loadImage(20);
            GameImages.loadImage(21);
            GameImages.loadImage(6);
        }
        switch (SweetBubblesCanvas.sceneId) {
            case 1:
                GameImages.release();
                GameImages.loadImage(0);
                GameImages.setLoaded(false);
                // Reset so that the splash timers in update start from now.
                SweetBubblesCanvas.sceneFrames = 0;
                startTime = System.currentTimeMillis();
                return;

            case 2: {
                // выбор языка
                GameImages.loadImage(3);
                GameImages.setLoaded(false);
                // One single-entry row per language, holding its own index, so the list shows
                // every entry of TextData.languageNames.
                byte[][] activeSlots2 = new byte[TextData.languageNames.length][1];
                for (int i = 0; i < activeSlots2.length; i++) {
                    activeSlots2[i][0] = (byte) i;
                }
                // Value -1 for every language row; update scene 2 does not read these values and
                // takes the language from the cursor instead.
                byte[] activeValues2 = new byte[TextData.languageNames.length];
                for (int i = 0; i < activeValues2.length; i++) {
                    activeValues2[i] = -1;
                }
                loadTable(activeSlots2, activeValues2);
                return;
            }

            case 3: {
                // вопрос о звуке
                GameImages.loadImage(3);
                GameImages.setLoaded(false);
                loadTable(introToneAlt, introTrack);
                return;
            }

            case 4:
                GameImages.loadImage(17);
                GameImages.loadImage(18);
                GameImages.loadImage(5);
                GameImages.loadImage(109);
                // Previous scenes 992 and 993 select the other panel image, other labels, mode 2
                // and other flags; the same test in update sends the menu's result to the ranking
                // scene.
                if (SweetBubblesCanvas.previousSceneId == 992
                        || SweetBubblesCanvas.previousSceneId == 993) {
                    GameImages.loadImage(11);
                } else {
                    GameImages.loadImage(2);
                }
                GameImages.setLoaded(false);
                menu = OptionsMenu.create();
                if (SweetBubblesCanvas.previousSceneId == 992
                        || SweetBubblesCanvas.previousSceneId == 993) {
                    menu.setup(new String[]{
                                    TextData.text[76], TextData.text[63],
                                    TextData.text[57], TextData.text[58],
                                    TextData.text[59], TextData.text[60],
                                    TextData.text[79]
                            },
                            GameImages.images[17].getWidth(),
                            GameImages.images[17].getHeight(),
                            GameImages.images[11],
                            GameImages.images[109], 2, true, false);
                } else {
                    menu.setup(new String[]{
                                    TextData.text[56], TextData.text[63],
                                    TextData.text[57], TextData.text[58],
                                    TextData.text[59], TextData.text[60],
                                    TextData.text[62]
                            },
                            GameImages.images[17].getWidth(),
                            GameImages.images[17].getHeight(),
                            GameImages.images[2],
                            GameImages.images[109], 1, false, true);
                }
                return;

            case 5: {
                // ввод имени
                if (!typedText.equals("")) {
                    for (int i = 0; i < typedText.length(); i++) {
                        nameChars[i] = typedText.charAt(i);
                    }
                    typedText.length();
                    nameLength = typedText.length();
                }
                SweetBubblesCanvas.keyChar = '\0';
                // Starts the screen shifted 240 pixels to the side, so it slides in over the next
                // frames.
                wheelOffset = 240;
                nameDone = false;
                nameHasChars = false;
                // The wheel exists only for pointer input; draw and update check pointerEnabled
                // before using it.
                if (SweetBubblesCanvas.pointerEnabled) {
                    wheel = new LetterWheel(0, 160, 20, 40, 3);
                    return;
                }
                return;
            }

            case 6:
                // главное меню
                if (AudioController.playing != 0) {
                    AudioController.stop();
                    AudioController.play((byte) 0, true, 0);
                }
                GameImages.loadImage(7);
                GameImages.loadImage(8);
                GameImages.loadImage(9);
                GameImages.loadImage(10);
                GameImages.loadImage(11);
                GameImages.loadImage(70);
                // Passes true to setLoaded only when the previous scene id is 50 or more.
                GameImages.setLoaded(SweetBubblesCanvas.previousSceneId >= 50);
                // Puts back the slot 1 value that scene 13 saved in mapIndex before it overwrote
                // slot 1.
                if (SweetBubblesCanvas.previousSceneId == 13) {
                    SaveSlots.setSlot(1, mapIndex);
                }
                loadTable(pitchSet, pitchList);
                return;

            case 7:
                // настройки
                GameImages.loadImage(16);
                GameImages.loadImage(15);
                GameImages.loadImage(72);
                GameImages.loadImage(25);
                GameImages.setLoaded(false);
                loadTable(keyMap, null);
                return;

            case 8:
                // выход
                GameImages.loadImage(3);
                GameImages.setLoaded(false);
                loadTable(introTones, tuneTrack);
                return;

            case 9: {
                // о программе
                levelIndex = 0;
                // Vertical centring of credits page 0 around 160; see levelStartX.
                levelStartX = 160 - ((Credits.lines[levelIndex].length - 1)
                        * ROW_HEIGHT >> 1) + ROW_HEIGHT / 2;
                safetyTicks = 0;
                slotPhase = 0;
                return;
            }

            case 10:
                // помощь
                if (SweetBubblesCanvas.pointerEnabled) {
                    activeSlots = LEVEL_ROWS_TOUCH;
                    activeXs = LEVEL_COLUMNS_TOUCH;
                } else {
                    activeSlots = LEVEL_ROWS;
                    activeXs = LEVEL_COLUMNS;
                }
                pageIndex = 0;
                pageCount = activeSlots.length;
                // Stores the current frame time in SweetBubblesCanvas.pausedDuration when the help
                // scene starts.
                SweetBubblesCanvas.pausedDuration = SweetBubblesCanvas.frameStartTime;
                return;

            case 12:
                GameImages.loadImage(12);
                GameImages.loadImage(13);
                GameImages.loadImage(14);
                GameImages.setLoaded(false);
                loadTable(previewIds, levelKeyTable);
                return;

            case 13: {
                // таблица рекордов
                GameImages.loadImage(5);
                GameImages.loadImage(18);
                GameImages.loadImage(23);
                GameImages.loadImage(119);
                GameImages.loadImage(120);
                GameImages.loadImage(109);
                GameImages.setLoaded(false);
                // Saves slot 1's value before it is set to 1; returning to scene 6 restores it.
                mapIndex = SaveSlots.findSlot(1);
                if (SaveSlots.slotData[1][0] != null) {
                    SaveSlots.setSlot(1, 1);
                }
                GameStore.openStore("RNKDATA", 1);
                // Inserts the new score. findRank gives the first row whose score is at most the
                // new one; the new entry then overwrites the last row and sortScores restores the
                // order. With 8000, 4000, 2000, 1000, 500 and a new 3000, findRank returns 2, the
                // 500 row becomes 3000, and sorting yields 8000, 4000, 3000, 2000, 1000.
                if (recordSlot == 0) {
                    int pos = findRank(localScores, 1, localScore) < 0 ? -1 : localScores.length - 1;
                    localScores[pos][0] = typedText;
                    localScores[pos][1] = Integer.toString(localScore);
                    localScores[pos][2] = code;
                    sortScores(localScores, 1);
                } else if (recordSlot == 2) {
                    int pos = findRank(onlineScores, 1, onlineScore) < 0 ? -1 : onlineScores.length - 1;
                    onlineScores[pos][0] = typedText;
                    onlineScores[pos][1] = Integer.toString(onlineScore);
                    onlineScores[pos][2] = code;
                    sortScores(onlineScores, 1);
                }
                GameStore.openStore("RNKDATA", 0);
                // Chooses the table shown first. Scene 992 or recordSlot 0 opens the first table;
                // scene 993 or recordSlot 2 opens the second; recordSlot -1 opens the first. Any
                // other case keeps the previous menuCursor.
                if (SweetBubblesCanvas.previousSceneId == 992
                        || recordSlot == 0) {
                    menuCursor = 0;
                } else if (SweetBubblesCanvas.previousSceneId == 993
                        || recordSlot == 2) {
                    menuCursor = 2;
                } else if (recordSlot == -1) {
                    menuCursor = 0;
                }
                // половина ширины строки, но не шире панели
                scrollRange = SaveSlots.textWidth(1, "1- XXXXXXXX XXXXX") >> 1;
                // The limit is half the panel width minus 1.5 half-widths of arrow image 20. With
                // a half-panel of 100, an arrow half-width of 12 and a sample half-row of 90,
                // scrollRange becomes 100 - 12 - 6 = 82.
                int width = GameImages.images[5].getHalfWidth()
                        - GameImages.images[20].getHalfWidth()
                        - (GameImages.images[20].getHalfWidth() >> 1);
                if (scrollRange > width) {
                    scrollRange = width;
                }
                rankingDone = false;
                // Clears pending input so the key that opened the table does not act on it at
                // once.
                SweetBubblesCanvas.resetInput();
                return;
            }

            default:
                GameImages.setLoaded(false);
                break;
        }
    }

    /**
     * Fills activeSet, activeValues, activeIds and activeKeys for the current scene, then lays out
     * MenuList. Option lists (scenes 6, 7 and 12) call layoutOptions with label ids; plain lists
     * (2, 11 and the default) call layoutList. Each branch also fixes whether the cursor wraps
     * around.
     */
    private static void loadTable(byte[][] itemIds, byte[] activeValues2) {
        int max = itemIds.length;
        // The same coordinate is used for every plain list.
        barX = (short) (160
                + SaveSlots.getFontSize(1) / 2);
        switch (SweetBubblesCanvas.sceneId) {
            case 6: {
                int length1;
                // Scene 6 must receive exactly five item rows and five values; each row gets label
                // ids 7 to 11 in order.
                activeSet = new byte[length1 = itemIds.length][];
                activeValues = new byte[length1];
                activeIds = new int[length1];
                activeSet[0] = itemIds[0];
                activeValues[0] = activeValues2[0];
                activeIds[0] = 7;
                activeSet[1] = itemIds[1];
                activeValues[1] = activeValues2[1];
                activeIds[1] = 8;
                activeSet[2] = itemIds[2];
                activeValues[2] = activeValues2[2];
                activeIds[2] = 9;
                activeSet[3] = itemIds[3];
                activeValues[3] = activeValues2[3];
                activeIds[3] = 10;
                activeSet[4] = itemIds[4];
                activeValues[4] = activeValues2[4];
                activeIds[4] = 11;
                // selectedId restores the cursor to the row last chosen from the main menu.
                MenuList.layoutOptions(activeIds,
                        TextData.text,
                        activeSet, null,
                        null,
                        modeCodes[SweetBubblesCanvas.sceneId],
                        (short) 120, (short) 160,
                        selectedId, 2, 3, 0);
                MenuList.circular = true;
                return;
            }

            case 7: {
                // The settings rows are counted first so the arrays fit. Music is always present,
                // vibration only if supported, and language only if there is more than one text
                // page. For example, without vibration and with 3 pages, total is 2 and the
                // language row has index 1.
                int countA = 1;
                int countB = 0;
                if (SweetBubblesCanvas.vibrateSupported) {
                    countB = 1;
                }
                int countC = 0;
                if (TextData.pages.length > 1) {
                    countC = 1;
                }
                int total = countA + countB + countC;
                activeSet = new byte[total][];
                activeKeys = new byte[total][];
                activeIds = new int[total];
                int idx = 0;
                activeSet[idx] = itemIds[0];
                activeKeys[idx] = keyMapAlt[0];
                activeIds[idx] = 16;
                idx++;
                if (SweetBubblesCanvas.vibrateSupported) {
                    activeSet[idx] = itemIds[1];
                    activeKeys[idx] = keyMapAlt[1];
                    activeIds[idx] = 72;
                    idx++;
                }
                if (TextData.pages.length > 1) {
                    // The language row lists every entry of TextData.languageOptions, with each
                    // row value equal to its own index.
                    activeSet[idx] = new byte[TextData.languageOptions.length];
                    activeKeys[idx] = new byte[TextData.languageOptions.length];
                    for (int i = 0; i < TextData.languageOptions.length; i++) {
                        activeSet[idx][i] = (byte) i;
                        activeKeys[idx][i] = (byte) i;
                    }
                    activeIds[idx] = 15;
                }
                MenuList.layoutOptions(activeIds,
                        TextData.text,
                        activeSet,
                        TextData.text,
                        activeKeys,
                        modeCodes[SweetBubblesCanvas.sceneId],
                        (short) 120, (short) 150, 0, 2, 3, 0);
                MenuList.circular = true;
                // Sets the initial value of each option in the same row order as above, so
                // stateIdx matches idx.
                int stateIdx = 0;
                MenuList.setSlotState(stateIdx, AudioController.musicOn ? 1 : 0);
                stateIdx++;
                if (SweetBubblesCanvas.vibrateSupported) {
                    MenuList.setSlotState(stateIdx,
                            !SweetBubblesCanvas.vibrateEnabled ? 0 : 1);
                    stateIdx++;
                }
                if (TextData.pages.length > 1) {
                    // The language row starts on the current language, TextData.index.
                    MenuList.setSlotState(stateIdx, TextData.index);
                    return;
                }
                return;
            }

            case 11: {
                activeSet = itemIds;
                int length = TextData.languageOptions.length;
                // Scene 11 lists the language options at three quarters of barWidth, does not
                // wrap, and starts on the current language.
                MenuList.layoutList(TextData.languageOptions,
                        activeSet,
                        modeCodes[SweetBubblesCanvas.sceneId],
                        (short) 120, barX, 0, length, 3, 0, 0,
                        barWidth * 3 / 4);
                MenuList.circular = false;
                if (SweetBubblesCanvas.sceneId == 11) {
                    MenuList.cursor = TextData.index;
                    return;
                }
                return;
            }

            case 12:
                // Scene 12 needs three item rows and three values, paired with label ids 12, 13
                // and 14.
                activeSet = new byte[itemIds.length][];
                activeValues = new byte[activeValues2.length];
                activeIds = new int[max];
                activeSet[0] = itemIds[0];
                activeValues[0] = activeValues2[0];
                activeIds[0] = 12;
                activeSet[1] = itemIds[1];
                activeValues[1] = activeValues2[1];
                activeIds[1] = 13;
                activeSet[2] = itemIds[2];
                activeValues[2] = activeValues2[2];
                activeIds[2] = 14;
                MenuList.layoutOptions(activeIds,
                        TextData.text,
                        activeSet, null,
                        null,
                        modeCodes[SweetBubblesCanvas.sceneId],
                        (short) 120, (short) 160, 0, 2, 3, 0);
                MenuList.circular = true;
                return;

            case 2: {
                activeSet = itemIds;
                int length2 = itemIds.length;
                MenuList.layoutList(TextData.languageNames,
                        activeSet,
                        modeCodes[SweetBubblesCanvas.sceneId],
                        (short) 120, barX, 0, length2, 3, 0, 0, barWidth);
                MenuList.circular = false;
                if (SweetBubblesCanvas.sceneId == 11) {
                    MenuList.cursor = TextData.index;
                    return;
                }
                return;
            }

            // Used by scenes 3 and 8. A null value array keeps the previous activeValues, and the
            // row count sets the list length.
            default: {
                activeSet = itemIds;
                if (activeValues2 != null) {
                    activeValues = activeValues2;
                }
                MenuList.layoutList(TextData.text,
                        activeSet,
                        modeCodes[SweetBubblesCanvas.sceneId],
                        (short) 120, barX, 0, max, 3, 0, 0, barWidth);
                MenuList.circular = true;
                return;
            }
        }
    }

    /**
     * Runs one frame of input and transitions for the current scene. It reads keys with
     * SweetBubblesCanvas.checkKey and consumeButton, drives MenuList, the OptionsMenu and the
     * LetterWheel, and changes scene only through SweetBubblesCanvas.requestScene.
     */
    public static void update() {
        long timeElapsed;

        switch (SweetBubblesCanvas.sceneId) {
            case 1:
                // The splash ends after 4000 ms, or after 2000 ms if keys 5, 4 or 15 or button 0
                // are pressed. Once 4000 ms have passed, the key checks are skipped by the
                // short-circuit.
                if ((timeElapsed = SweetBubblesCanvas.frameStartTime - startTime) >= 4000L || timeElapsed >= 2000L && (SweetBubblesCanvas.checkKey((byte) 5, true)
                        || SweetBubblesCanvas.checkKey((byte) 4, true)
                        || SweetBubblesCanvas.checkKey((byte) 15, true)
                        || SweetBubblesCanvas.consumeButton(0))) {
                    // Resets the text data inside an open SYSDATA store, sets sceneTimer to 1,
                    // then reopens the store with 0. With a saved language the text is loaded and
                    // the sound question follows; otherwise language 0 is selected and the
                    // language list is shown.
                    GameStore.openStore("SYSDATA", 1);
                    TextData.reset();
                    SweetBubblesCanvas.sceneTimer = 1;
                    GameStore.openStore("SYSDATA", 0);
                    if (TextData.hasSave()) {
                        TextData.loadPage(TextData.pages[TextData.index],
                                0, TextData.text);
                        SweetBubblesCanvas.requestScene(3);
                        return;
                    } else {
                        TextData.index = 0;
                        SweetBubblesCanvas.requestScene(2);
                        return;
                    }
                }
                return;

            case 2:
                MenuList.update();
                // A release in the list or button 0 confirms the language under the cursor, loads
                // its text, saves SYSDATA and moves to the sound question.
                if (!MenuList.isReleased() && !SweetBubblesCanvas.consumeButton(0)) {
                    return;
                } else {
                    TextData.index = MenuList.getIndex();
                    TextData.loadPage(TextData.pages[TextData.index], 0, TextData.text);
                    GameStore.openStore("SYSDATA", 0);
                    SweetBubblesCanvas.requestScene(3);
                    return;
                }

            case 3:
                MenuList.update();
                // Before the list starts closing, a confirmed choice sets the music flag and picks
                // the next scene. sceneTimer 0 leads to scene 4; otherwise an existing name leads
                // to the main menu (6) and an empty one to name entry (5).
                if (!MenuList.isDragging()) {
                    if (MenuList.isMoved() || !MenuList.isReleased()
                            && !SweetBubblesCanvas.consumeButton(0)) {
                        return;
                    }
                    if (MenuList.getIndex() == 0) {
                        AudioController.musicOn = false;
                    } else {
                        AudioController.musicOn = true;
                    }
                    nextMode = SweetBubblesCanvas.sceneTimer == 0 ? 4
                            : !typedText.equals("") ? 6
                            : 5;
                    MenuList.clear();
                    return;
                } else {
                    // The scene only changes once the closing animation reports isFire().
                    if (MenuList.isFire()) {
                        SweetBubblesCanvas.requestScene(nextMode);
                        return;
                    }
                    return;
                }

            case 4: {
                // Confirm input: keys 5, 4 or 15, or button 0.
                boolean key = SweetBubblesCanvas.checkKey((byte) 5, true)
                        || SweetBubblesCanvas.consumeButton(0)
                        || SweetBubblesCanvas.checkKey((byte) 4, true)
                        || SweetBubblesCanvas.checkKey((byte) 15, true);
                // Back input: key 6 or button 1.
                boolean key2 = SweetBubblesCanvas.checkKey((byte) 6, true)
                        || SweetBubblesCanvas.consumeButton(1);
                // Held keys 12 or 0, and 18 or 1, are passed as the two remaining directions.
                boolean key3 = SweetBubblesCanvas.checkKey((byte) 12, false)
                        || SweetBubblesCanvas.checkKey((byte) 0, false);
                boolean key4 = SweetBubblesCanvas.checkKey((byte) 18, false)
                        || SweetBubblesCanvas.checkKey((byte) 1, false);
                menu.update(SweetBubblesCanvas.frameDelta,
                        key, key2, key3, key4);
                if (menu.isDone()) {
                    // After entering from 992 or 993, the result goes to the matching score table.
                    // Mode 1 also marks that table in rankSaved and saves RNKDATA.
                    if (SweetBubblesCanvas.previousSceneId == 992
                            || SweetBubblesCanvas.previousSceneId == 993) {
                        recordSlot = SweetBubblesCanvas.previousSceneId == 992
                                ? 0 : 2;
                        if (OptionsMenu.getMode() == 1) {
                            rankSaved[SweetBubblesCanvas.previousSceneId == 992
                                    ? 0 : 1] = true;
                            GameStore.openStore("RNKDATA", 0);
                        }
                        SweetBubblesCanvas.requestScene(13);
                        return;
                    }
                    // Mode 1 sets sceneTimer to 2 and adds 100 to the score only the first time;
                    // while sceneTimer is already 2 the bonus is not given again. Any other mode
                    // sets sceneTimer to 1.
                    if (OptionsMenu.getMode() == 1) {
                        if (SweetBubblesCanvas.sceneTimer != 2) {
                            SweetBubblesCanvas.sceneTimer = 2;
                            GameScene.score += 100;
                        }
                    } else {
                        SweetBubblesCanvas.sceneTimer = 1;
                    }
                    GameStore.openStore("SYSDATA", 0);
                    // Coming from the startup scenes (below 4) continues to name entry or the main
                    // menu; any other origin goes to scene 100.
                    if (SweetBubblesCanvas.previousSceneId < 4) {
                        nextMode = !typedText.equals("") ? 6 : 5;
                    } else {
                        nextMode = 100;
                    }
                    SweetBubblesCanvas.requestScene(nextMode);
                    return;
                } else {
                    return;
                }
            }

            case 5: {
                // Measured before any key this frame updates lastKeyTime, so it tells whether this
                // press follows the previous letter within 1000 ms.
                holdTime = System.currentTimeMillis() - lastKeyTime;
                if (SweetBubblesCanvas.checkKey((byte) 5, true)
                        || SweetBubblesCanvas.checkKey((byte) 4, true)
                        || SweetBubblesCanvas.consumeButton(0)) {
                    // убираем пробелы в начале имени
                    int spaces = 0;
                    int pos = 0;
                    while (pos < nameLength) {
                        if (nameChars[pos] == ' ') {
                            spaces++;
                            pos++;
                            continue;
                        }
                        for (int i = 0; i < nameLength - spaces; i++) {
                            nameChars[i] = nameChars[i + spaces];
                        }
                        break;
                    }
                    if ((nameLength -= spaces) > 0 && nameHasChars) {
                        // Blanks the slots past the new length, which still hold characters left
                        // by the shift; typedText then gets all 8 slots, so "AB" becomes "AB"
                        // followed by six spaces.
                        for (int i = 0; i < nameChars.length; i++) {
                            if (i >= nameLength) {
                                nameChars[i] = ' ';
                            }
                        }
                        typedText = "";
                        for (int i = 0; i < nameChars.length; i++) {
                            String letter = new StringBuffer().append("").append(nameChars[i]).toString();
                            typedText = new StringBuffer().append(typedText).append(letter).toString();
                        }
                        code = SweetBubblesCanvas.makeCode(7, "1");
                        GameStore.openStore("SYSDATA", 0);
                        // Starts the slide-out; the scene changes to nextMode once wheelOffset
                        // passes 320.
                        nameDone = true;
                        nextMode = 6;
                        SweetBubblesCanvas.keyChar = '\0';
                    }
                } else if (SweetBubblesCanvas.checkKey((byte) 2, true)
                        || SweetBubblesCanvas.checkKey((byte) 9, true)
                        || SweetBubblesCanvas.checkKey((byte) 8, true)) {
                    // Keys 2, 9 or 8 delete the last slot and recheck whether any non-space
                    // remains; on an empty name they only recheck.
                    if (nameLength > 0) {
                        nameChars[nameLength - 1] = ' ';
                        if (nameLength > 0) {
                            nameLength--;
                        }
                    }
                    SweetBubblesCanvas.keyChar = '\0';
                    nameHasChars = false;
                    for (int i = 0; i < nameLength; i++) {
                        if (nameChars[i] != ' ') {
                            nameHasChars = true;
                            break;
                        }
                    }
                }
                // The slide-in shrinks by a quarter plus one, but by no more than 60 per frame, so
                // it ends at exactly 0.
                if (wheelOffset > 0 && !nameDone) {
                    wheelOffset -= Math.min(60, wheelOffset / 4 + 1);
                }
                if (nameDone && (wheelOffset += 30) > 320) {
                    SweetBubblesCanvas.requestScene(nextMode);
                }
                if (SweetBubblesCanvas.pointerEnabled) {
                    // The wheel gets press or release every frame with the first pointer's
                    // coordinates; hasInput() reports a finished pick.
                    if (SweetBubblesCanvas.isPointerPressed(false, true)) {
                        wheel.press(SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0]);
                    } else {
                        wheel.release(SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0]);
                    }
                    if (wheel.hasInput()) {
                        char typed;
                        // '<' deletes the last slot, like the delete keys.
                        if ((typed = wheel.getChar()) == '<') {
                            if (nameLength > 0) {
                                nameChars[nameLength - 1] = ' ';
                                if (nameLength > 0) {
                                    nameLength--;
                                }
                            }
                        } else {
                            // Any other character takes a new slot. A space at length 7 does not
                            // grow the name, and a space writes nothing, so the new slot keeps its
                            // space. At length 8 a letter overwrites slot 7.
                            int keepLength = typed == ' ' && nameLength == 7 ? 1 : 0;
                            if (nameLength < 8 && keepLength == 0) {
                                nameLength++;
                            }
                            if (typed != ' ' && nameLength <= 8) {
                                nameChars[nameLength - 1] = typed;
                                lastKeyTime = System.currentTimeMillis();
                            }
                        }
                        nameHasChars = false;
                        for (int i = 0; i < nameLength; i++) {
                            if (nameChars[i] != ' ') {
                                nameHasChars = true;
                                break;
                            }
                        }
                    }
                }
                // цифровые клавиши: повторное нажатие листает буквы
                int key = -1;
                // Keys 12 to 19 select letter groups 0 to 7 in keyLabels.
                if (SweetBubblesCanvas.checkKey((byte) 12, true)) {
                    key = 0;
                } else if (SweetBubblesCanvas.checkKey((byte) 13, true)) {
                    key = 1;
                } else if (SweetBubblesCanvas.checkKey((byte) 14, true)) {
                    key = 2;
                } else if (SweetBubblesCanvas.checkKey((byte) 15, true)) {
                    key = 3;
                } else if (SweetBubblesCanvas.checkKey((byte) 16, true)) {
                    key = 4;
                } else if (SweetBubblesCanvas.checkKey((byte) 17, true)) {
                    key = 5;
                } else if (SweetBubblesCanvas.checkKey((byte) 18, true)) {
                    key = 6;
                } else if (SweetBubblesCanvas.checkKey((byte) 19, true)) {
                    key = 7;
                }
                if (key != -1) {
                    // A different group always opens a new slot. The same group within 1000 ms
                    // moves to its next letter in the same slot; after 1000 ms it opens a new
                    // slot. Pressing group 0 three times quickly gives A, B, C in one slot, and a
                    // fourth press wraps back to A. At length 8 a new slot overwrites the last
                    // one.
                    if (key != lastKeyIndex) {
                        repeatCount = 0;
                        lastKeyIndex = key;
                        if (nameLength < 8) {
                            nameLength++;
                        }
                    } else {
                        // The nameLength > 0 test makes a repeat on an empty name open a slot
                        // rather than index slot -1.
                        if (holdTime <= 1000L && nameLength > 0) {
                            repeatCount++;
                        } else {
                            repeatCount = 0;
                            if (nameLength < 8) {
                                nameLength++;
                            }
                        }
                        if (repeatCount >= keyLabels[key].length()) {
                            repeatCount = 0;
                        }
                    }
                    String letters = keyLabels[key];
                    nameChars[nameLength - 1] = letters.charAt(repeatCount);
                    for (int i = 0; i < key; i++) {
                        keyLabels[i].length();
                    }
                    nameHasChars = false;
                    for (int i = 0; i < nameLength; i++) {
                        if (nameChars[i] != ' ') {
                            nameHasChars = true;
                            break;
                        }
                    }
                    lastKeyTime = System.currentTimeMillis();
                    return;
                }
                return;
            }

            case 6:
                MenuList.update();
                if (!MenuList.isDragging()) {
                    if (MenuList.isReleased() || SweetBubblesCanvas.consumeButton(0)) {
                        // A confirmed row looks up its next scene in activeValues; back leads to
                        // the exit prompt (8).
                        nextMode = activeValues[(byte) MenuList.getIndex()];
                        MenuList.clear();
                    }
                    if (MenuList.isBack()) {
                        nextMode = 8;
                        MenuList.clear();
                        return;
                    }
                    return;
                } else {
                    if (MenuList.isFire()) {
                        // Remembered so the main menu reopens on this row. Opening the tables from
                        // the menu sets recordSlot to -1, so they are shown for viewing only and
                        // scores can be browsed.
                        selectedId = (byte) MenuList.getIndex();
                        if (nextMode == 13) {
                            recordSlot = -1;
                        }
                        SweetBubblesCanvas.requestScene(nextMode);
                        return;
                    }
                    return;
                }

            case 7:
                MenuList.update();
                if (!MenuList.isDragging()) {
                    // On the language row (the last one, when there are several pages), labels
                    // switch to the language names and value labels to TextData.altText.
                    if (MenuList.cursor != MenuList.itemCount - 1 || TextData.pages.length <= 1) {
                        MenuList.labels = TextData.text;
                        MenuList.valueLabels = TextData.text;
                    } else {
                        MenuList.valueLabels = TextData.altText;
                        MenuList.labels = TextData.languageNames;
                    }
                    if (!MenuList.isReleased() && !SweetBubblesCanvas.consumeButton(0)) {
                        // Changes take effect as the option moves. Music restarts track 0 with the
                        // new flag; turning vibration on gives a 150 vibration; the language row
                        // loads the chosen text at once. optionIdx follows the row order built by
                        // loadTable.
                        if (MenuList.isMoved()) {
                            int optionIdx = 0;
                            if (MenuList.getIndex() == 0) {
                                AudioController.musicOn = MenuList.getOptionValue() != 0;
                                AudioController.stop();
                                AudioController.play((byte) 0, true, 0);
                            }
                            optionIdx++;
                            if (SweetBubblesCanvas.vibrateSupported) {
                                if (MenuList.getIndex() == 1
                                        && (SweetBubblesCanvas.vibrateEnabled = MenuList.getOptionValue() != 0)) {
                                    SweetBubblesCanvas.vibrate(150);
                                }
                                optionIdx++;
                            }
                            if (TextData.pages.length > 1) {
                                if (MenuList.getIndex() == optionIdx) {
                                    TextData.index = MenuList.optionValues[optionIdx];
                                    TextData.loadPage(TextData.pages[TextData.index], 0, TextData.text);
                                }
                                return;
                            }
                        }
                        return;
                    }
                    // Confirming saves the settings and closes the list; the return to the main
                    // menu happens once isFire() reports, and SYSDATA is saved again then.
                    GameStore.openStore("SYSDATA", 0);
                    MenuList.clear();
                    return;
                }
                if (MenuList.isFire()) {
                    GameStore.openStore("SYSDATA", 0);
                    SweetBubblesCanvas.requestScene(6);
                    return;
                }
                return;

            case 8:
                MenuList.update();
                if (!MenuList.isDragging()) {
                    if (MenuList.isBack()) {
                        nextMode = 6;
                        MenuList.clear();
                        return;
                    }
                    if (!MenuList.isReleased() && !SweetBubblesCanvas.consumeButton(0)) {
                        return;
                    }
                    // Cursor 0 goes back to the main menu; cursor 1 ends the program through
                    // unnamed.Launcher.exit().
                    if (MenuList.cursor == 0) {
                        nextMode = 6;
                        MenuList.clear();
                        return;
                    }
                    if (MenuList.cursor == 1) {
                        unnamed.Launcher.exit();
                        return;
                    }
                    return;
                }
                if (MenuList.isFire()) {
                    SweetBubblesCanvas.requestScene(nextMode);
                    return;
                }
                return;

            case 9:
                // Back (key 6 or button 1) returns to the main menu.
                if (SweetBubblesCanvas.checkKey((byte) 6, true) || SweetBubblesCanvas.consumeButton(1)) {
                    SweetBubblesCanvas.requestScene(6);
                }
                if (comboStep == comboKeys.length) {
                    // Credits paging: keys 3 or 16 or the right screen edge go forward, keys 2 or
                    // 14 or the left edge go back, within the page range.
                    if ((SweetBubblesCanvas.checkKey((byte) 3, true) || SweetBubblesCanvas.checkKey((byte) 16, true)
                            || SweetBubblesCanvas.isTouched(200, 120, 240, 200, true, false))
                            && levelIndex < Credits.lines.length - 1) {
                        levelIndex++;
                    }
                    if ((SweetBubblesCanvas.checkKey((byte) 2, true) || SweetBubblesCanvas.checkKey((byte) 14, true)
                            || SweetBubblesCanvas.isTouched(0, 120, 40, 200, true, false)) && levelIndex > 0) {
                        levelIndex--;
                    }
                }
                // скрытые счётчики нажатий: чит-режим и сброс имени
                if (SweetBubblesCanvas.isTouched(0, 280, 30, 320, true, false)
                        || SweetBubblesCanvas.checkKey((byte) 5, true) || SweetBubblesCanvas.consumeButton(0)) {
                    // Each hit clears keys and pointer input so one press counts once. It also
                    // means keys 5 and button 0 cannot reach the combo check below in the same
                    // frame.
                    safetyTicks++;
                    SweetBubblesCanvas.clearKeys();
                    SweetBubblesCanvas.resetInput();
                    // The 16th hit toggles cheat mode. Turning it on adds 1000 to the score,
                    // unlocks every entry of LevelData.locked and saves SYSDATA.
                    if (safetyTicks == 16) {
                        if (!GameScene.cheatMode) {
                            GameScene.cheatMode = true;
                            cheatTicks = 0;
                            GameScene.score += 1000;
                            if (LevelData.locked != null) {
                                for (int i = 0; i < LevelData.locked.length; i++) {
                                    LevelData.locked[i] = false;
                                }
                            }
                            GameStore.openStore("SYSDATA", 0);
                            SweetBubblesCanvas.popup.show("YOR ARE VERY, VERY, VERY CHEATEEEER!!!", 1, 225, -292728, -1);
                        } else {
                            GameScene.cheatMode = false;
                            SweetBubblesCanvas.popup.show("MODE HACK LOCKED", 1, 225, -292728, -1);
                        }
                        safetyTicks = 0;
                    }
                }
                if (SweetBubblesCanvas.isTouched(210, 0, 240, 30, true, false)
                        || SweetBubblesCanvas.checkKey((byte) 10, true)) {
                    slotPhase++;
                    SweetBubblesCanvas.clearKeys();
                    SweetBubblesCanvas.resetInput();
                    if (slotPhase == 16) {
                        SweetBubblesCanvas.popup.show("THE RANKING ON LINE HAS DIED: CONGRATS", 1, 225, -292728, -1);
                        typedText = "";
                        GameStore.openStore("SYSDATA", 0);
                        slotPhase = 0;
                    }
                }
                // An expected key or a touch in the matching zone advances the combo and ends the
                // frame. Any other key or pointer activity, shown by a non-zero keyState or
                // pointerState, starts it over.
                if (comboStep < comboKeys.length) {
                    if (SweetBubblesCanvas.checkKey(comboKeys[comboStep], true)
                            || SweetBubblesCanvas.isTouched(comboHits[comboStep][0], comboHits[comboStep][1], 30, 30, true, false)) {
                        comboStep++;
                        return;
                    }
                    if (SweetBubblesCanvas.keyState != 0 || SweetBubblesCanvas.pointerState[0] != 0) {
                        comboStep = 0;
                    }
                }
                return;

            case 10:
                if (SweetBubblesCanvas.checkKey((byte) 6, true) || SweetBubblesCanvas.consumeButton(1)) {
                    SweetBubblesCanvas.requestScene(6);
                }
                // Forward input (keys 4, 3, 15, 16 or the right arrow area) first reveals the rest
                // of the page, then turns to the next one. Backward input does the same in the
                // other direction.
                if (SweetBubblesCanvas.checkKey((byte) 4, true) || SweetBubblesCanvas.checkKey((byte) 3, true)
                        || SweetBubblesCanvas.checkKey((byte) 15, true) || SweetBubblesCanvas.checkKey((byte) 16, true)
                        || SweetBubblesCanvas.isTouched(120 + (GameImages.images[5].getWidth() >> 1) - GameImages.images[20].getWidth(),
                        160 - (GameImages.images[20].getWidth() >> 1), 240,
                        160 + (GameImages.images[20].getWidth() >> 1), true, false)) {
                    if (charPos < TextData.text[67 + pageIndex].length()) {
                        charPos = TextData.text[67 + pageIndex].length();
                    } else if (pageIndex + 1 < pageCount) {
                        pageIndex++;
                        charPos = 0;
                    }
                }
                if (SweetBubblesCanvas.checkKey((byte) 2, true) || SweetBubblesCanvas.checkKey((byte) 14, true)
                        || SweetBubblesCanvas.isTouched(0, 160 - (GameImages.images[20].getWidth() >> 1),
                        120 - (GameImages.images[5].getWidth() >> 1) + GameImages.images[20].getWidth(),
                        160 + (GameImages.images[20].getWidth() >> 1), true, false)) {
                    if (charPos < TextData.text[67 + pageIndex].length()) {
                        charPos = TextData.text[67 + pageIndex].length();
                    } else if (pageIndex > 0) {
                        pageIndex--;
                        charPos = 0;
                    }
                }
                // Without pointer input, text appears 2 characters per frame, so a 40-character
                // page needs 20 frames. With pointer input, 999 shows it at once.
                if (!SweetBubblesCanvas.pointerEnabled) {
                    charPos += 2;
                    return;
                }
                charPos = 999;
                return;

            case 12:
                MenuList.update();
                if (!MenuList.isDragging()) {
                    if (MenuList.isBack()) {
                        nextMode = 6;
                        MenuList.clear();
                        return;
                    }
                    // Rows whose value is -1 cannot be chosen.
                    if (!MenuList.isReleased() && !SweetBubblesCanvas.consumeButton(0)
                            || activeValues[MenuList.getIndex()] == -1) {
                        return;
                    }
                    if (activeValues[MenuList.getIndex()] == 50) {
                        nextMode = 50;
                        unnamed.GameLoop.phase = 0;
                        MenuList.clear();
                        return;
                    }
                    // Other rows open the PLYDATA store and set the game mode to the row index
                    // before the scene changes.
                    GameStore.openStore("PLYDATA", 1);
                    GameScene.gameMode = MenuList.getIndex();
                    nextMode = activeValues[MenuList.getIndex()];
                    MenuList.clear();
                    return;
                }
                if (MenuList.isFire()) {
                    SweetBubblesCanvas.requestScene(nextMode);
                    return;
                }
                return;

            case 13:
                // The slide shrinks by a quarter plus one and is clamped at 0; only then do the
                // sliding states settle on the table they move towards.
                if (slideOffset > 0) {
                    if ((slideOffset -= (slideOffset >> 2) + 1) < 0) {
                        slideOffset = 0;
                    }
                } else {
                    if (menuCursor == 1) {
                        menuCursor = 2;
                    }
                    if (menuCursor == 3) {
                        menuCursor = 0;
                    }
                }
                if (SweetBubblesCanvas.dialog.getState() == 0) {
                    // Table input is read only while the dialog is idle (state 0) and the fader is
                    // at phase 0.
                    if (SweetBubblesCanvas.fader.getPhase() == 0 && SweetBubblesCanvas.dialog.getState() == 0) {
                        if (!SweetBubblesCanvas.checkKey((byte) 6, true) && !SweetBubblesCanvas.consumeButton(1)) {
                            // Confirm works only after a score was just inserted (recordSlot is
                            // not -1). It starts scene 101 with game mode 1 for the first table or
                            // 2 for the second.
                            if ((SweetBubblesCanvas.checkKey((byte) 5, true) || SweetBubblesCanvas.checkKey((byte) 4, true)
                                    || SweetBubblesCanvas.checkKey((byte) 15, true) || SweetBubblesCanvas.consumeButton(0))
                                    && recordSlot != -1) {
                                if (menuCursor == 0) {
                                    GameScene.gameMode = 1;
                                    SweetBubblesCanvas.requestScene(101);
                                } else if (menuCursor == 2) {
                                    GameScene.gameMode = 2;
                                    SweetBubblesCanvas.requestScene(101);
                                }
                            }
                        } else {
                            SweetBubblesCanvas.requestScene(6);
                        }
                        // In view-only mode, the right arrow area or keys 3 or 16 slide from the
                        // first table to the second, and the left area or keys 2 or 14 slide back.
                        // Each slide starts 240 pixels out.
                        if (recordSlot == -1) {
                            switch (menuCursor) {
                                case 0:
                                    if (!SweetBubblesCanvas.isTouched(120 + (GameImages.images[5].getWidth() >> 1) - GameImages.images[20].getWidth(),
                                            160 - (GameImages.images[20].getWidth() >> 1), 240,
                                            160 + (GameImages.images[20].getWidth() >> 1), true, false)
                                            && !SweetBubblesCanvas.checkKey((byte) 3, true)
                                            && !SweetBubblesCanvas.checkKey((byte) 16, true)
                                            || SweetBubblesCanvas.fader.getPhase() != 0
                                            || SweetBubblesCanvas.dialog.getState() != 0) {
                                        break;
                                    }
                                    menuCursor = 1;
                                    slideOffset = 240;
                                    break;
                                case 2:
                                    if (!SweetBubblesCanvas.isTouched(0, 160 - (GameImages.images[20].getWidth() >> 1),
                                            120 - (GameImages.images[5].getWidth() >> 1) + GameImages.images[20].getWidth(),
                                            160 + (GameImages.images[20].getWidth() >> 1), true, false)
                                            && !SweetBubblesCanvas.checkKey((byte) 2, true)
                                            && !SweetBubblesCanvas.checkKey((byte) 14, true)
                                            || SweetBubblesCanvas.fader.getPhase() != 0
                                            || SweetBubblesCanvas.dialog.getState() != 0) {
                                        break;
                                    }
                                    menuCursor = 3;
                                    slideOffset = 240;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else if (!GameImages.busy && (SweetBubblesCanvas.checkKey((byte) 6, true)
                        || SweetBubblesCanvas.consumeButton(1)
                        || SweetBubblesCanvas.checkKey((byte) 4, true)
                        || SweetBubblesCanvas.checkKey((byte) 15, true)
                        || SweetBubblesCanvas.dialog.isPressed(unnamed.OnlineRanking.cancelButton))) {
                    unnamed.OnlineRanking.cancel();
                }
                // The dialog gets frame time, held direction keys and the first pointer's position
                // and state every frame, whether or not it is open.
                SweetBubblesCanvas.dialog.update(SweetBubblesCanvas.frameDelta,
                        SweetBubblesCanvas.checkKey((byte) 12, false) || SweetBubblesCanvas.checkKey((byte) 0, false),
                        SweetBubblesCanvas.checkKey((byte) 18, false) || SweetBubblesCanvas.checkKey((byte) 1, false),
                        SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0],
                        SweetBubblesCanvas.pointerState[0] == 1,
                        SweetBubblesCanvas.pointerState[0] == 2,
                        SweetBubblesCanvas.pointerState[0] == 0);
                return;

            default:
                return;
        }
    }

    /**
     * Фон экрана и, при необходимости, заголовок.
     */
    public static void drawBackground(unnamed.Painter graphics, int flags, boolean showHeader) {
        graphics.setClip(0, 0, 240, 320);
        // Bit 0 of flags fills the screen with a solid colour before the panel is drawn; scene 8
        // passes 11, which also has bit 0 set.
        if ((flags & 1) != 0) {
            graphics.setColor(-4267280);
            graphics.fillRect(0, 0, 240, 320);
            backgroundFrames++;
        }
        if (GameImages.images[5] != null) {
            graphics.drawImage(GameImages.images[5], 120, 160, 3);
            if (showHeader) {
                // The header sits above the panel centre at 160 - panel height / 2 + a quarter of
                // image 17's height.
                graphics.drawImage(GameImages.images[6], 120,
                        160 - (GameImages.images[5].getHeight() >> 1)
                                + (GameImages.images[17].getHeight() >> 2),
                        3);
                return;
            }
            return;
        } else {
            // Without panel image 5 the screen is filled with a flat colour and no header is
            // drawn.
            graphics.setColor(-292728);
            graphics.fillRect(0, 0, 240, 320);
            return;
        }
    }

    /**
     * Draws the current scene. Scenes 9, 10, 12 and 13 (13 only while its dialog is idle) leave
     * the switch with c and index set and share the soft-key call at the end; the other scenes
     * draw their own soft keys or none, and return early.
     */
    public static void draw(unnamed.Painter graphics) {
        unnamed.Painter c;
        int index;

        switch (SweetBubblesCanvas.sceneId) {
            case 1: {
                graphics.setColor(-1);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);
                if (GameImages.images[0] != null) {
                    graphics.drawImage(GameImages.images[0], 120, 160, 3);
                }
                graphics.setColor(-1);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);
                if (GameImages.images[0] != null) {
                    graphics.drawImage(GameImages.images[0], 120, 160, 3);
                    return;
                }
                return;
            }

            case 2:
            case 11: {
                drawBackground(graphics, 1, true);
                MenuList.draw(graphics);
                SweetBubblesCanvas.drawSoftKeys(graphics, 17, -1, -1);
                return;
            }

            case 3: {
                drawBackground(graphics, 1, true);
                MenuList.draw(graphics);
                SweetBubblesCanvas.drawSoftKeys(graphics, 17, -1, -1);
                return;
            }

            case 4: {
                drawBackground(graphics, 1, false);
                menu.draw(graphics);
                return;
            }

            case 5: {
                // ввод имени
                drawBackground(graphics, 1, false);
                // The name field sits at y 192, or at 106 when the letter wheel takes the lower
                // screen.
                int fieldY = 192;
                if (SweetBubblesCanvas.pointerEnabled && wheel != null) {
                    fieldY = 106;
                }
                SaveSlots.draw(graphics, 1, TextData.text[31], 120 - wheelOffset, fieldY - 40 - 10, 65, -1);
                int charX = 50;
                graphics.setColor(-9137501);
                graphics.fillRoundRect(35 - wheelOffset, fieldY - 20, 175, 40, 7, 7);
                graphics.setColor(-16777216);
                // Characters are spaced 20 pixels apart from x 50, and the whole field shifts with
                // wheelOffset. The last character uses font 1 for up to 1000 ms after typing.
                for (int i = 0; i < nameLength; i++) {
                    int font = 0;
                    if (i == nameLength - 1 && holdTime <= 1000L) {
                        font = 1;
                    }
                    SaveSlots.draw(graphics, font, new StringBuffer().append("").append(nameChars[i]).toString(),
                            charX - wheelOffset, fieldY, 3, -1);
                    charX += 20;
                }
                // While there is room, an underscore cursor blinks for 10 of every 20 frames after
                // the last character.
                if (nameLength < 8 && SweetBubblesCanvas.frameCount % 20 < 10) {
                    SaveSlots.draw(graphics, 0, "_", charX - wheelOffset, fieldY, 3, -1);
                }
                if (SweetBubblesCanvas.pointerEnabled && wheel != null) {
                    wheel.draw(graphics, -wheelOffset);
                }
                // The confirm soft key (17) appears only when the name has a non-space character.
                SweetBubblesCanvas.drawSoftKeys(graphics, nameLength > 0 && nameHasChars ? 17 : -1, -1, -1);
                return;
            }

            case 6: {
                drawBackground(graphics, 1, true);
                MenuList.draw(graphics);
                SweetBubblesCanvas.drawSoftKeys(graphics, 17, -1, 19);
                return;
            }

            case 7: {
                drawBackground(graphics, 1, true);
                MenuList.draw(graphics);
                SweetBubblesCanvas.drawSoftKeys(graphics, 17, -1, -1);
                return;
            }

            case 8: {
                drawBackground(graphics, 11, true);
                SweetBubblesCanvas.drawSoftKeys(graphics, 17, -1, 18);
                MenuList.draw(graphics);
                return;
            }

            case 9: {
                drawBackground(graphics, 1, true);
                // Lines of the current credits page, spaced ROW_HEIGHT apart from levelStartX.
                for (int i = 0; i < Credits.lines[levelIndex].length; i++) {
                    SaveSlots.draw(graphics, 1,
                            Credits.lines[levelIndex][i],
                            120, levelStartX + i * ROW_HEIGHT,
                            3, -1);
                }
                // Page arrows appear only after the hidden combo is complete, which is also when
                // paging works.
                if (comboStep == comboKeys.length) {
                    MenuList.drawArrows(graphics, levelIndex > 0, levelIndex < Credits.lines.length);
                }
                c = graphics;
                index = -1;
                break;
            }

            case 10: {
                // помощь
                drawBackground(graphics, 1, false);
                // Shift binds after subtraction: (160 - half panel height) >> 1, so a half-height
                // of 120 puts the title at y 20.
                int titleY = 160 - GameImages.images[5].getHalfHeight() >> 1;
                SaveSlots.draw(graphics,
                        1,
                        TextData.text[activeXs[pageIndex]],
                        120, titleY, 3, -1);
                int textWidth = GameImages.images[5].getWidth() - GameImages.images[20].getWidth()
                        - (GameImages.images[20].getWidth() >> 3);
                // charPos limits how many characters drawParagraph shows, which gives the
                // typewriter effect.
                SaveSlots.drawParagraph(graphics,
                        1,
                        TextData.text,
                        activeSlots[pageIndex], 120, 160, textWidth,
                        SaveSlots.getFontSize(1), 17, 2,
                        charPos, 3 < charPos);
                // The page label sits as far from the bottom edge as the title is from the top,
                // but at least half a font-0 line up.
                int pageY = 320 - Math.max(titleY, (SaveSlots.getFontSize(0) >> 1) + 1);
                int labelWidth = SaveSlots.textWidth(0,
                        new StringBuffer().append(pageIndex + 1).append(" / ").append(pageCount).toString());
                SaveSlots.draw(graphics,
                        0,
                        new StringBuffer().append(pageIndex + 1).append(" / ").append(pageCount).toString(),
                        120, pageY, 3, -1);
                // The "<" and ">" marks beside the page label blink, shown when frameCount % 15 is
                // 8 to 14.
                if (pageIndex > 0 && SweetBubblesCanvas.frameCount % 15 > 7) {
                    SaveSlots.draw(graphics, 0, "<",
                            120 - labelWidth, pageY, 3, -1);
                }
                if (pageIndex < pageCount - 1 && SweetBubblesCanvas.frameCount % 15 > 7) {
                    SaveSlots.draw(graphics, 0, ">",
                            labelWidth + 120, pageY, 3, -1);
                }
                // With pointer input, arrow images mark the tap areas at the panel edges that
                // update tests.
                if (SweetBubblesCanvas.pointerEnabled) {
                    if (pageIndex > 0) {
                        graphics.drawImage(GameImages.images[21],
                                120
                                        - GameImages.images[5].getHalfWidth(),
                                160, 3);
                    }
                    if (pageIndex < pageCount - 1) {
                        graphics.drawImage(GameImages.images[20],
                                120
                                        + (GameImages.images[5].getWidth() >> 1),
                                160, 3);
                    }
                }
                graphics.setClip(0, 0, 240, 320);
                c = graphics;
                index = -1;
                break;
            }

            case 12: {
                drawBackground(graphics, 1, true);
                MenuList.draw(graphics);
                c = graphics;
                index = 17;
                break;
            }

            case 13: {
                // таблица рекордов
                graphics.setColor(-4267280);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(GameImages.images[5], 120, 160, 3);
                int headerShift = GameImages.images[6] != null
                        ? GameImages.images[6].getHeight() >> 3 : 0;
                int rowHeight;
                // rowHeight is the font-0 size plus a third of it; a size of 15 gives 20 and a
                // five-row height of 100, centred on 160 and pushed down by an eighth of the
                // header height.
                int tableHeight = (rowHeight = SaveSlots.getFontSize(0) + SaveSlots.getFontSize(0) / 3) * 5;
                switch (menuCursor) {
                    case 0:
                        drawRanking(graphics, 119, 5, localScores, 120, 160
                                - (tableHeight >> 1)
                                + headerShift, rowHeight);
                        if (recordSlot == -1
                                && SweetBubblesCanvas.dialog.getState() == 0) {
                            graphics.drawImage(
                                    GameImages.images[20],
                                    120
                                            + (GameImages.images[5].getWidth() >> 1),
                                    160, 3);
                        }
                        break;
                    // During a slide both tables are drawn 240 pixels apart. In state 1, as
                    // slideOffset falls from 240 to 0, the first table moves from 120 to -120 and
                    // the second from 360 to 120. State 3 moves them back from -120 and 120 to 120
                    // and 360.
                    case 1:
                        drawRanking(graphics, 119, 5, localScores, -120 + slideOffset, 160
                                - (tableHeight >> 1)
                                + headerShift, rowHeight);
                        drawRanking(graphics, 120, 5, onlineScores, 120 + slideOffset, 160
                                - (tableHeight >> 1)
                                + headerShift, rowHeight);
                        break;
                    case 2:
                        drawRanking(graphics, 120, 5, onlineScores, 120, 160
                                - (tableHeight >> 1)
                                + headerShift, rowHeight);
                        if (recordSlot == -1
                                && SweetBubblesCanvas.dialog.getState() == 0) {
                            graphics.drawImage(
                                    GameImages.images[21],
                                    120
                                            - GameImages.images[5].getHalfWidth(),
                                    160, 3);
                        }
                        break;
                    case 3:
                        drawRanking(graphics, 119, 5, localScores, 120 - slideOffset, 160
                                - (tableHeight >> 1)
                                + headerShift, rowHeight);
                        drawRanking(graphics, 120, 5, onlineScores, 360 - slideOffset, 160
                                - (tableHeight >> 1)
                                + headerShift, rowHeight);
                        break;
                    default:
                        break;
                }
                // Soft keys are drawn only while the dialog is idle; key 20 appears only when a
                // score was just inserted.
                if (SweetBubblesCanvas.dialog.getState() == 0) {
                    c = graphics;
                    index = recordSlot == -1 ? -1 : 20;
                    break;
                }
                return;
            }

            default:
                return;
        }
        SweetBubblesCanvas.drawSoftKeys(c, index, -1, 18);
    }

    /**
     * Called once per frame; cheatTicks counts calls while cheat mode is on.
     */
    public static void drawOverlay(unnamed.Painter graphics) {
        if (GameScene.cheatMode) {
            cheatTicks++;
        }
        if (GameScene.cheatMode) {
            // With p = cheatTicks % 90 / 2, the label shows when p is 1 to 4 or 11 to 14, that is
            // when cheatTicks % 90 is 2 to 9 or 22 to 29: two 8-call flashes per 90 calls.
            if (cheatTicks % 90 / 2 > 0 && cheatTicks % 90 / 2 < 5 || cheatTicks % 90 / 2 > 10 && cheatTicks % 90 / 2 < 15) {
                graphics.setClip(0, 0, 240, 320);
                SaveSlots.draw(graphics, 1,
                        "CHEAT ON", 120, 320 - SaveSlots.getFontSize(1), 17, -1);
            }
        }
    }

    /**
     * Bubble sort that puts rows in descending order of their parsed score. Rows swap only when
     * the later score is strictly greater, so rows with equal scores keep their order and a newly
     * inserted row stays below an older one with the same score.
     */
    private static void sortScores(String[][] entries, int max) {
        for (int i = 0; i < entries.length - 1; i++) {
            for (int j = 0; j < entries.length - i - 1; j++) {
                if (Integer.parseInt(entries[j + 1][1]) > Integer.parseInt(entries[j][1])) {
                    String[] temp = entries[j + 1];
                    entries[j + 1] = entries[j];
                    entries[j] = temp;
                }
            }
        }
    }

    /**
     * Returns the index of the first row whose score is less than or equal to progress, which is
     * where the new score belongs in a descending table, or -1 when it is below every row. With
     * 8000, 4000, 2000, 1000, 500, a score of 2000 gives 2 and a score of 400 gives -1.
     */
    private static int findRank(String[][] slots, int max, int progress) {
        for (int i = 0; i < slots.length; i++) {
            if (progress >= Integer.parseInt(slots[i][1])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws one five-row table inside the panel's clip. The title image sits at the panel's top
     * edge; each row has "n- " at centerX - scrollRange, the name in a window as wide as
     * "XXXXXXXX", and the score ending at centerX + scrollRange.
     */
    private static void drawRanking(unnamed.Painter graphics, int titleImage, int rows, String[][] entries, int centerX, int top, int rowHeight) {
        graphics.setClip(120 - (GameImages.images[5].getWidth() >> 1), 0,
                GameImages.images[5].getWidth(), 320);
        graphics.drawImage(GameImages.images[titleImage], centerX, 160
                - (GameImages.images[5].getHeight() >> 1), 3);
        int left2 = centerX - scrollRange;
        int left3 = centerX + scrollRange;
        // длинные имена прокручиваются бегущей строкой
        if (slideOffset == 0) {
            scrollPos += 0.05F * SweetBubblesCanvas.frameDelta;
            if (left2 + (int) scrollPos > left3) {
                scrollPos = -SaveSlots.textWidth(1, "XXXXXXXX");
            }
        }
        for (int col = 0; col < 5; col++) {
            graphics.setClip(120
                            - (GameImages.images[5].getWidth() >> 1), 0,
                    GameImages.images[5].getWidth(), 320);
            SaveSlots.draw(graphics,
                    1,
                    new StringBuffer().append(col + 1).append("- ").toString(),
                    left2, top + col * rowHeight, 20, -1);
            // The name window starts just after the "1- " prefix, but not left of the panel edge.
            int rowStartX = SaveSlots.textWidth(1, "1- ") + left2 > 120
                    - (GameImages.images[5].getWidth() >> 1) ? SaveSlots.textWidth(1, "1- ")
                    + left2
                    : 120
                    - (GameImages.images[5].getWidth() >> 1);
            graphics.setClip(rowStartX, 0, SaveSlots.textWidth(
                            1, "XXXXXXXX"),
                    320);
            // clipRect intersects the name window with the panel, so a name never draws outside
            // either.
            graphics.clipRect(120
                            - (GameImages.images[5].getWidth() >> 1), 0,
                    GameImages.images[5].getWidth(), 320);
            // Only names wider than the window are shifted by scrollPos; shorter names stay still.
            SaveSlots.draw(
                    graphics,
                    1,
                    entries[col][0],
                    SaveSlots.textWidth(1, new StringBuffer()
                            .append(col + 1).append("- ").toString())
                            + left2
                            - (SaveSlots
                            .textWidth(1, entries[col][0]) > SaveSlots
                            .textWidth(1, "XXXXXXXX") ? (int) scrollPos
                            : 0),
                    top + col * rowHeight, 20, -1);
            graphics.setClip(120
                            - (GameImages.images[5].getWidth() >> 1), 0,
                    GameImages.images[5].getWidth(), 320);
            SaveSlots.draw(graphics, 1,
                    new StringBuffer().append(" ").append(entries[col][1])
                            .toString(),
                    left3, top + col * rowHeight, 24, -1);
        }
        // Restores the full-screen clip for what is drawn next.
        graphics.setClip(0, 0, 240, 320);
    }
}
