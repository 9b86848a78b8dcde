/*
 * Runs the game's front-end screens, each picked by GameCanvas.currentScene: the timed splash,
 * language choice, a sound on/off prompt, a DialogScreen prompt, name entry, the main menu,
 * options, exit confirmation, credits pages, paged help text, mode selection and a two-table
 * ranking view. enterScene must run once when a scene becomes current; it marks sprite images
 * dirty, refreshes them and, for menu scenes, builds the MenuPanel through buildRows. After that,
 * update reads input every frame and moves on through GameCanvas.requestScene, and paint draws the
 * same scene from the shared static fields. Ranking tables come from RankingStore through
 * loadRanks, which backs up the visible table, rejects incomplete data, merges the player's score
 * with insertRank and sortRanks, and drawRanking renders them.
 */
package com.renrolia.SweetBubbles;

import unnamed.ClipPainter;
import unnamed.ImageDialog;
import unnamed.RankingStore;
import unnamed.Resources;
import unnamed.SpriteImage;
import unnamed.WorldMap;

public final class TitleScene
{
    /** Nombre del jugador actual. */
    public static String playerName = "";
    /** ID aleatorio del jugador. */
    public static String playerId = "";
    /** Resultado de la carga del ranking (0=pendiente, 2=error, 3=correcto). */
    public static int resultState;
    /** Tabla de ranking de origen (-1=abierto desde el menu, 0 o 2=tras una partida). */
    public static int rankMode = -1;

    /**
     * Obtained in enterScene for scene 4 and driven only by that scene's update and paint.
     */
    private static DialogScreen rankingScreen;
    /** Valor del ajuste 1 de TextRenderer guardado al entrar al ranking. */
    private static int savedLevel;

    /** Copia de seguridad de una tabla antes de recargarla. */
    private static String[][] backupRanks = new String[5][2];

    /** Indica si cada tabla se recibio y valido correctamente. */
    private static boolean[] rankSubmitted = {false, false};

    /** Flag de datos recuperados. */
    public static boolean[] rankSaved = {false, false};

    /** Flags de entrada al ranking. */
    public static boolean[] rankUnlocked = {false, false};

    /** Tabla de ranking 0 (nombre, puntos, id). */
    public static String[][] localRanks = {{"ABC_Z", "5000", "pass"}, {"DEF_Z", "4000", "pass"}, {"GHI_Z", "3000", "pass"},
            {"JKM_Z", "2000", "pass"}, {"NMS_Z", "1000", "pass"}};
    /** Tabla de ranking 1 (nombre, puntos, id). */
    public static String[][] onlineRanks = {{"ABC_E", "5000", "pass"}, {"DEF_E", "4000", "pass"}, {"GHI_E", "3000", "pass"},
            {"JKM_E", "2000", "pass"}, {"NMS_E", "1000", "pass"}};
    /** Puntos del jugador para la tabla 0. */
    public static int localScore;
    /** Puntos del jugador para la tabla 1. */
    public static int onlineScore = 0;

    /** Indica que se espera la respuesta de la peticion de ranking. */
    private static boolean confirmPending;
    /** Desplazamiento horizontal de la animacion entre tablas. */
    private static int slideOffset;
    /** Mitad del ancho de las filas de la tabla de ranking. */
    private static int slideRange;
    /** Desplazamiento del texto de los nombres largos en el ranking. */
    private static float slidePos;
    /** Tabla visible (0 y 2) o animacion entre tablas (1 y 3). */
    private static int selectedTab;
    /**
     * Recorded on entering scene 1; update and paint measure the splash timeline from it.
     */
    private static long startTime;

    /** Valor por escena que se pasa al configurar el MenuPanel. */
    private static byte[] sceneSlots = {-1, -1, -1, 9, -1, -1, -1, -1, 6, -1, 23, -1, -1, 17, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    /** Filas del menu de la escena 8. */
    private static final byte[][] headerIdsA = {
        {8},
        {7},
    };

    /** Filas del menu de la escena 3. */
    private static byte[][] headerIdsB = {
        {8},
        {7},
    };

    /** Escenas destino del menu de la escena 3 (ninguna). */
    private static byte[] footerIdsA = {-1, -1};
    /** Escenas destino del menu de la escena 8 (ninguna). */
    private static byte[] footerIdsB = {-1, -1};

    /** Filas del menu principal (5 entradas). */
    private static byte[][] menuRowsA = {
        {1},
        {2},
        {4},
        {3},
        {25},
    };

    /** Escenas destino de cada entrada del menu principal. */
    private static byte[] menuRowIdsA = {12, 7, 9, 10, 13};
    /** Filas del menu de opciones. */
    private static byte[][] digitRowsA = {
        {8, 7},
        {8, 7},
        {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
    };
    /** Textos de los valores de cada fila del menu de opciones. */
    private static byte[][] digitRowsB = {
        {38, 38},
        {39, 39},
        {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
    };
    /** Filas del menu de la escena 12. */
    private static byte[][] titleRows = {
        {33},
        {34},
        {35},
    };

    /** Escenas destino del menu de la escena 12. */
    private static byte[] titleIds = {50, 101, 101};

    /** Matriz temporal de filas para construir menu visible. */
    private static byte[][] currentRows;
    /** Textos de los valores de cada fila del menu de opciones visible. */
    private static byte[][] currentRowIds;
    /** Indice en Localization.strings del titulo de cada fila. */
    private static int[] rowSceneIds;

    /** Escena destino de cada fila del menu visible. */
    private static byte[] rowKeyIds;
    /** Escena a la que se pasa al cerrar el menu. */
    private static int nextScene;

    /** Entrada seleccionada en el menú principal (0-4). */
    static int selectedEntry;
    /** Coordenada Y de los menus de lista. */
    private static short menuY;
    /** Medida de fila que se pasa a los menus de lista. */
    public static int rowWidth = BitmapFont.getHeight(0) + (BitmapFont.getHeight(0) >> 1);
    /** Separacion entre lineas de texto de la escena 9. */
    private static final int rowSpacing = BitmapFont.getHeight(1);

    /** Pagina visible de Credits.entries. */
    private static int cursorIndex;
    /** Coordenada Y de la primera linea del menu. */
    private static int listTop;

    /** Titulos de las paginas de la escena 10 sin puntero. */
    private static final short[] slotIdsA = {64, 64, 65, 66};

    /** Textos de las paginas de la escena 10 sin puntero (4 paginas). */
    private static final short[][] slotTableA = {
        {67},
        {68},
        {69},
        {70},
    };

    /** Titulos de las paginas de la escena 10 con puntero. */
    private static final short[] slotIdsB = {64, 65, 66};

    /** Textos de las paginas de la escena 10 con puntero (3 paginas). */
    private static final short[][] slotTableB = {
        {71},
        {72},
        {73},
    };

    /** Pagina actual de la escena 10. */
    private static int slotIndex;
    /** Caracteres ya mostrados del texto de la pagina. */
    private static int charIndex;

    /** Numero de paginas de la escena 10. */
    private static int slotCount;
    /** Tabla de textos activa (slotTableA o slotTableB). */
    private static short[][] slotTable;
    /** Titulos activos para la tabla actual. */
    private static short[] slotIds;
    /** Tabla de teclas del keypad numérico (8 teclas). */
    private static final String[] keypadLetters = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
    /** Buffer de caracteres del nombre del jugador (8 chars max). */
    private static char[] nameChars = {' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
    /** Teclado en pantalla de la escena de nombre (pantallas tactiles). */
    private static VirtualKeyboard keyboard;
    /** Desplazamiento horizontal de la pantalla de nombre. */
    private static int nameOffset;
    /** Longitud actual del nombre ingresado. */
    private static int nameLength;

    /** Momento de la ultima pulsacion de letra. */
    private static long lastKeyTime;
    /** Tiempo desde la ultima pulsacion de letra (ms). */
    private static long holdTime;

    /** Código de la última tecla del keypad tocada. */
    private static int lastKeyCode = -1;
    /** Índice de repetición actual dentro de la tecla activa. */
    private static int keyRepeat = 0;
    /** Indicador de si el nombre contiene caracteres válidos. */
    private static boolean nameHasChars;
    /** Indicador de si el nombre ya fue guardado y va a cerrar. */
    private static boolean nameSaved;

    /** Contador de fondos dibujados con relleno. */
    private static int frameCount;

    /** Permite cambiar de pagina en la escena 9 tras completar los toques del truco. */
    private static boolean cheatOn;
    /** Contador de taps consecutivos en la zona de trampa (16 para activar). */
    private static int cheatTaps1;
    /** Contador de taps consecutivos en la zona de depuración (16 para resetear). */
    private static int cheatTaps2;
    /** Contador de frames del marcador de trampa (parpadeo). */
    private static int cheatFlash;

    /**
     * Prepara la escena actual: carga sus imagenes y construye su menu.
     */
    public static void enterScene() {
        // Every scene except the splash clears the masks and marks the shared frame images 4, 5, 6
        // and 17 to 21, which drawBackground and the ranking and help screens draw; each case
        // below then adds its own images and calls refreshImages.
        if (GameCanvas.currentScene != 1) {
            SpriteManager.clearMasks();
            SpriteManager.markDirty(4);
            SpriteManager.markDirty(5);
            SpriteManager.markDirty(18);
            SpriteManager.markDirty(17);
            SpriteManager.markDirty(19);
            SpriteManager.markDirty(20);
            SpriteManager.markDirty(21);
            SpriteManager.markDirty(6);
        }
        switch (GameCanvas.currentScene) {
            case 1: {
                // The splash clears again and marks only image 0, the logo paint fades in;
                // startTime starts the timeline that update and paint read.
                SpriteManager.clearMasks();
                SpriteManager.markDirty(0);
                SpriteManager.refreshImages(false);
                GameCanvas.sceneFrames = 0;
                TitleScene.startTime = System.currentTimeMillis();
                break;
            }
            case 2: {
                SpriteManager.markDirty(3);
                SpriteManager.refreshImages(false);
                // Builds a single row whose values are the language indices 0 to n-1, so
                // MenuPanel.getValue(0) later yields the chosen index; every key is -1.
                byte[][] ids = new byte[1][];
                ids[0] = new byte[Localization.languageNames.length];
                for (int i = 0; i < ids[0].length; ++i) {
                    ids[0][i] = (byte)i;
                }
                byte[] keys = new byte[Localization.languageNames.length];
                for (int i = 0; i < keys.length; ++i) {
                    keys[i] = -1;
                }
                TitleScene.buildRows(ids, keys);
                break;
            }
            case 3: {
                SpriteManager.markDirty(3);
                SpriteManager.refreshImages(false);
                // Sound prompt: row texts 8 and 7, and the footer entries are all -1.
                TitleScene.buildRows(TitleScene.headerIdsB, TitleScene.footerIdsA);
                break;
            }
            case 4: {
                SpriteManager.markDirty(17);
                SpriteManager.markDirty(18);
                SpriteManager.markDirty(5);
                SpriteManager.markDirty(109);
                // Arrivals from scene 992 or 993 use image 11 and different title and last strings
                // (76 and 79), while other arrivals use image 2 with 56 and 62.
                if (GameCanvas.previousScene == 992 || GameCanvas.previousScene == 993) {
                    SpriteManager.markDirty(11);
                } else {
                    SpriteManager.markDirty(2);
                }
                SpriteManager.refreshImages(false);
                TitleScene.rankingScreen = DialogScreen.getInstance();
                if (GameCanvas.previousScene == 992 || GameCanvas.previousScene == 993) {
                    // Both variants pass seven strings, the size of image 17, an icon, image 109
                    // and different mode and flag arguments; the break skips the second init.
                    TitleScene.rankingScreen.init(new String[]{Localization.strings[76], Localization.strings[63], Localization.strings[57], Localization.strings[58], Localization.strings[59], Localization.strings[60], Localization.strings[79]}, SpriteManager.images[17].getWidth(), SpriteManager.images[17].getHeight(), SpriteManager.images[11], SpriteManager.images[109], 2, true, false);
                    break;
                }
                TitleScene.rankingScreen.init(new String[]{Localization.strings[56], Localization.strings[63], Localization.strings[57], Localization.strings[58], Localization.strings[59], Localization.strings[60], Localization.strings[62]}, SpriteManager.images[17].getWidth(), SpriteManager.images[17].getHeight(), SpriteManager.images[2], SpriteManager.images[109], 1, false, true);
                break;
            }
            case 5: {
                // Copies the saved, space-padded name back into the buffer so editing resumes from
                // it; this needs playerName to be at most 8 characters, which holds for names
                // saved by scene 5.
                if (!playerName.equals("")) {
                    for (int i = 0; i < playerName.length(); ++i) {
                        nameChars[i] = playerName.charAt(i);
                    }
                    playerName.length();
                    nameLength = playerName.length();
                }
                // Clears the last key so a key still held from the previous scene is not taken as
                // input.
                GameCanvas.lastKey = 0;
                nameOffset = 176;
                nameSaved = false;
                nameHasChars = false;
                if (!GameCanvas.pointerEnabled) break;
                // Keyboard geometry is fixed; paint moves it with the panel by passing
                // -nameOffset.
                TitleScene.keyboard = new VirtualKeyboard(0, 110, 14, 24, 3);
                break;
            }
            case 6: {
                // Restarts track 0 only when another track is current, so returning from submenus
                // does not restart the menu music.
                if (SoundManager.currentTrack != 0) {
                    SoundManager.stopMusic();
                    SoundManager.play((byte)0, true, 0);
                }
                SpriteManager.markDirty(7);
                SpriteManager.markDirty(8);
                SpriteManager.markDirty(9);
                SpriteManager.markDirty(10);
                SpriteManager.markDirty(11);
                SpriteManager.markDirty(70);
                // The refresh argument is true only when coming from scene 50 or above.
                SpriteManager.refreshImages(GameCanvas.previousScene >= 50);
                // Coming back from the ranking view restores the font flag that enterScene saved
                // for scene 13.
                if (GameCanvas.previousScene == 13) {
                    BitmapFont.setFlag(1, TitleScene.savedLevel);
                }
                TitleScene.buildRows(TitleScene.menuRowsA, TitleScene.menuRowIdsA);
                break;
            }
            case 7: {
                SpriteManager.markDirty(16);
                SpriteManager.markDirty(15);
                SpriteManager.markDirty(72);
                SpriteManager.markDirty(25);
                SpriteManager.refreshImages(false);
                // The options menu builds its rows from current settings in buildRows, so no
                // destination ids are needed.
                TitleScene.buildRows(TitleScene.digitRowsA, null);
                break;
            }
            case 8: {
                SpriteManager.markDirty(3);
                SpriteManager.refreshImages(false);
                TitleScene.buildRows(TitleScene.headerIdsA, TitleScene.footerIdsB);
                break;
            }
            case 9: {
                TitleScene.cursorIndex = 0;
                // Centres page 0 vertically around y 110; with 5 lines and a spacing of 12 this
                // gives 110 - 24 + 6 = 92. The shift applies after the multiplication.
                TitleScene.listTop = 110 - ((Credits.entries[TitleScene.cursorIndex].length - 1) * TitleScene.rowSpacing >> 1) + TitleScene.rowSpacing / 2;
                TitleScene.cheatTaps1 = 0;
                TitleScene.cheatTaps2 = 0;
                break;
            }
            case 10: {
                // Pointer devices get the three-page texts and titles, keypad devices the
                // four-page ones; both arrays of a pair are switched together.
                if (GameCanvas.pointerEnabled) {
                    TitleScene.slotTable = TitleScene.slotTableB;
                    TitleScene.slotIds = TitleScene.slotIdsB;
                } else {
                    TitleScene.slotTable = TitleScene.slotTableA;
                    TitleScene.slotIds = TitleScene.slotIdsA;
                }
                TitleScene.slotIndex = 0;
                TitleScene.slotCount = TitleScene.slotTable.length;
                GameCanvas.pausedTotal = GameCanvas.frameStartTime;
                break;
            }
            case 12: {
                SpriteManager.markDirty(12);
                SpriteManager.markDirty(13);
                SpriteManager.markDirty(14);
                SpriteManager.refreshImages(false);
                TitleScene.buildRows(TitleScene.titleRows, TitleScene.titleIds);
                break;
            }
            case 13: {
                SpriteManager.markDirty(5);
                SpriteManager.markDirty(18);
                SpriteManager.markDirty(23);
                SpriteManager.markDirty(119);
                SpriteManager.markDirty(120);
                SpriteManager.markDirty(109);
                SpriteManager.refreshImages(false);
                // Marks the result as pending before any request is made.
                TitleScene.resultState = 0;
                // The font flag is saved so scene 6 can restore it, and set to 1 only when the
                // first page image of font 1 exists.
                TitleScene.savedLevel = BitmapFont.getFlag(1);
                if (BitmapFont.pageImages[1][0] != null) {
                    BitmapFont.setFlag(1, 1);
                }
                // Mode 1 here, as in the splash, precedes use of stored values; mode 0 is used
                // elsewhere after values change.
                SaveDataStore.transferStore("RNKDATA", 1);
                // Until a table has been loaded and validated, the player's entry replaces row 4
                // and the table is re-sorted so the player shows locally; with scores 5000 to 1000
                // and a score of 3500, the player ends up at index 2.
                if (!TitleScene.rankSubmitted[0] && !TitleScene.rankSaved[0]) {
                    TitleScene.localRanks[4][0] = playerName;
                    TitleScene.localRanks[4][1] = Integer.toString(TitleScene.localScore);
                    TitleScene.sortRanks(TitleScene.localRanks, 1);
                }
                if (!TitleScene.rankSubmitted[1] && !TitleScene.rankSaved[1]) {
                    TitleScene.onlineRanks[4][0] = playerName;
                    TitleScene.onlineRanks[4][1] = Integer.toString(TitleScene.onlineScore);
                    TitleScene.sortRanks(TitleScene.onlineRanks, 1);
                }
                // Arrival from scene 992 or rankMode 0 shows the local table, from 993 or rankMode
                // 2 the online one, and rankMode -1 starts on local; in any other case the last
                // tab is kept.
                if (GameCanvas.previousScene == 992 || TitleScene.rankMode == 0) {
                    TitleScene.selectedTab = 0;
                } else if (GameCanvas.previousScene == 993 || TitleScene.rankMode == 2) {
                    TitleScene.selectedTab = 2;
                } else if (TitleScene.rankMode == -1) {
                    TitleScene.selectedTab = 0;
                }
                // Half the width of a sample row in font 1, capped by a limit from the centres of
                // images 5 and 20 so the columns end before the arrow image.
                TitleScene.slideRange = BitmapFont.stringWidth(1, "1- XXXXXXXX XXXXX") >> 1;
                int limit = SpriteManager.images[5].getCenterX() - SpriteManager.images[20].getCenterX() - (SpriteManager.images[20].getCenterX() >> 1);
                if (TitleScene.slideRange > limit) {
                    TitleScene.slideRange = limit;
                }
                TitleScene.confirmPending = false;
                // Clears keys so the confirm that opened the ranking is not read again as a
                // request.
                GameCanvas.resetKeys();
                break;
            }
            default: {
                // Scenes without their own case only refresh the images marked above.
                SpriteManager.refreshImages(false);
            }
        }
    }

    /**
     * Construye y configura el MenuPanel de la escena actual.
     * @param rows - matriz de filas a mostrar
     * @param ids  - escenas destino de cada fila, o null
     */
    private static void buildRows(byte[][] rows, byte[] ids) {
        // Defaults to the number of rows; the language and options cases replace it with their own
        // count.
        int rowCount = rows.length;
        // Uses the font 1 height, so the list sits half a line below the screen centre.
        TitleScene.menuY = (short)(110 + BitmapFont.getHeight(1) / 2);
        switch (GameCanvas.currentScene) {
            case 2: {
                TitleScene.currentRows = rows;
                rowCount = rows.length;
                // Language rows use Localization.languageNames as texts at full rowWidth, and the
                // panel is drawn without a frame.
                MenuPanel.setup(Localization.languageNames, TitleScene.currentRows, TitleScene.sceneSlots[GameCanvas.currentScene], (short)88, TitleScene.menuY, 0, rowCount, 3, 0, 0, TitleScene.rowWidth);
                MenuPanel.framed = false;
                if (GameCanvas.currentScene != 11) break;
                MenuPanel.cursor = Localization.languageIndex;
                break;
            }
            case 11: {
                TitleScene.currentRows = rows;
                rowCount = Localization.languageLabels.length;
                // This variant shows languageLabels at three quarters of rowWidth and puts the
                // cursor on the current language.
                MenuPanel.setup(Localization.languageLabels, TitleScene.currentRows, TitleScene.sceneSlots[GameCanvas.currentScene], (short)88, TitleScene.menuY, 0, rowCount, 3, 0, 0, TitleScene.rowWidth * 3 / 4);
                MenuPanel.framed = false;
                if (GameCanvas.currentScene != 11) break;
                MenuPanel.cursor = Localization.languageIndex;
                break;
            }
            case 6: {
                // The main menu is fixed at five rows, so rows and ids must both have at least
                // five entries; titles 7 to 11 are paired by position and the cursor starts at
                // selectedEntry.
                TitleScene.currentRows = new byte[rowCount][];
                TitleScene.rowKeyIds = new byte[rowCount];
                TitleScene.rowSceneIds = new int[rowCount];
                TitleScene.currentRows[0] = rows[0];
                TitleScene.rowKeyIds[0] = ids[0];
                TitleScene.rowSceneIds[0] = 7;
                TitleScene.currentRows[1] = rows[1];
                TitleScene.rowKeyIds[1] = ids[1];
                TitleScene.rowSceneIds[1] = 8;
                TitleScene.currentRows[2] = rows[2];
                TitleScene.rowKeyIds[2] = ids[2];
                TitleScene.rowSceneIds[2] = 9;
                TitleScene.currentRows[3] = rows[3];
                TitleScene.rowKeyIds[3] = ids[3];
                TitleScene.rowSceneIds[3] = 10;
                TitleScene.currentRows[4] = rows[4];
                TitleScene.rowKeyIds[4] = ids[4];
                TitleScene.rowSceneIds[4] = 11;
                MenuPanel.setupOptions(TitleScene.rowSceneIds, Localization.strings, TitleScene.currentRows, null, null, TitleScene.sceneSlots[GameCanvas.currentScene], (short)88, (short)110, TitleScene.selectedEntry, 2, 3, 0);
                MenuPanel.framed = true;
                break;
            }
            case 7: {
                // One row for sound, one more when vibration is supported, and one more when there
                // are several language files; for example, without vibration and with 3 files
                // there are 2 rows and the language row is at index 1.
                rowCount = 0;
                ++rowCount;
                if (GameCanvas.vibrationSupported) {
                    ++rowCount;
                }
                if (Localization.languageFiles.length > 1) {
                    ++rowCount;
                }
                TitleScene.currentRows = new byte[rowCount][];
                TitleScene.currentRowIds = new byte[rowCount][];
                TitleScene.rowSceneIds = new int[rowCount];
                // k tracks the next free row so the language row lands right after whichever rows
                // exist.
                int k = 0;
                TitleScene.currentRows[0] = rows[0];
                TitleScene.currentRowIds[0] = TitleScene.digitRowsB[0];
                TitleScene.rowSceneIds[0] = 16;
                ++k;
                if (GameCanvas.vibrationSupported) {
                    TitleScene.currentRows[1] = rows[1];
                    TitleScene.currentRowIds[1] = TitleScene.digitRowsB[1];
                    TitleScene.rowSceneIds[1] = 72;
                    ++k;
                }
                if (Localization.languageFiles.length > 1) {
                    // Each language option uses its own index as both value and text, and update
                    // swaps in languageNames and languageExtras when this row has the cursor.
                    TitleScene.currentRows[k] = new byte[Localization.languageLabels.length];
                    TitleScene.currentRowIds[k] = new byte[Localization.languageLabels.length];
                    for (int i = 0; i < Localization.languageLabels.length; ++i) {
                        TitleScene.currentRows[k][i] = (byte)i;
                        TitleScene.currentRowIds[k][i] = (byte)i;
                    }
                    TitleScene.rowSceneIds[k] = 15;
                }
                MenuPanel.setupOptions(TitleScene.rowSceneIds, Localization.strings, TitleScene.currentRows, Localization.strings, TitleScene.currentRowIds, TitleScene.sceneSlots[GameCanvas.currentScene], (short)88, (short)104, 0, 2, 3, 0);
                MenuPanel.framed = true;
                // Walks the same row layout again to load the current settings: sound 1 or 0,
                // vibration 1 or 0, then the language index.
                k = 0;
                MenuPanel.setValue(0, SoundManager.enabled ? 1 : 0);
                ++k;
                if (GameCanvas.vibrationSupported) {
                    MenuPanel.setValue(1, GameCanvas.vibrationEnabled ? 1 : 0);
                    ++k;
                }
                if (Localization.languageFiles.length > 1) {
                    MenuPanel.setValue(k, Localization.languageIndex);
                    break;
                }
                break;
            }
            case 12: {
                // Three fixed rows with titles 12 to 14; their destinations come from titleIds.
                TitleScene.currentRows = new byte[rows.length][];
                TitleScene.rowKeyIds = new byte[ids.length];
                TitleScene.rowSceneIds = new int[rowCount];
                TitleScene.currentRows[0] = rows[0];
                TitleScene.rowKeyIds[0] = ids[0];
                TitleScene.rowSceneIds[0] = 12;
                TitleScene.currentRows[1] = rows[1];
                TitleScene.rowKeyIds[1] = ids[1];
                TitleScene.rowSceneIds[1] = 13;
                TitleScene.currentRows[2] = rows[2];
                TitleScene.rowKeyIds[2] = ids[2];
                TitleScene.rowSceneIds[2] = 14;
                MenuPanel.setupOptions(TitleScene.rowSceneIds, Localization.strings, TitleScene.currentRows, null, null, TitleScene.sceneSlots[GameCanvas.currentScene], (short)88, (short)110, 0, 2, 3, 0);
                MenuPanel.framed = true;
                break;
            }
            default: {
                // Generic list: the rows are shown as given, and rowKeyIds keeps its previous
                // value when ids is null.
                TitleScene.currentRows = rows;
                if (ids != null) {
                    TitleScene.rowKeyIds = ids;
                }
                MenuPanel.setup(Localization.strings, TitleScene.currentRows, TitleScene.sceneSlots[GameCanvas.currentScene], (short)88, TitleScene.menuY, 0, rowCount, 3, 0, 0, TitleScene.rowWidth);
                MenuPanel.framed = true;
                break;
            }
        }
    }

    /**
     * Procesa la entrada del usuario para la escena actual.
     * En la escena 5 el nombre se escribe con el keypad alfabético.
     */
    public static void update() {
        switch (GameCanvas.currentScene) {
            case 1: {
                long l;
                // Before 2600 ms all input is ignored; from 2600 to 5200 ms key 5, 4, 15 or button
                // 0 skips the wait; at 5200 ms the splash ends by itself. Then system data and the
                // language table are loaded.
                if ((l = GameCanvas.frameStartTime - TitleScene.startTime) < 5200L && (l < 2600L || !GameCanvas.takeKey((byte)5, true) && !GameCanvas.takeKey((byte)4, true) && !GameCanvas.takeKey((byte)15, true) && !GameCanvas.isButtonTapped(0))) break;
                SaveDataStore.transferStore("SYSDATA", 1);
                Localization.loadLanguageTable();
                // When the device locale maps to a language, its strings are loaded and the
                // language menu is skipped; otherwise language 0 is preselected and scene 2 asks.
                if (Localization.detectLocale()) {
                    Localization.readStringFile(Localization.languageFiles[Localization.languageIndex], 0, Localization.strings);
                    GameCanvas.requestScene(3);
                    return;
                }
                Localization.languageIndex = 0;
                GameCanvas.requestScene(2);
                return;
            }
            case 2: {
                MenuPanel.update();
                if (!MenuPanel.isConfirmed() && !GameCanvas.isButtonTapped(0)) break;
                // The chosen index comes from row 0's current value; strings are loaded before
                // saving so the next scene is drawn in the new language.
                Localization.languageIndex = MenuPanel.getValue(0);
                Localization.readStringFile(Localization.languageFiles[Localization.languageIndex], 0, Localization.strings);
                SaveDataStore.transferStore("SYSDATA", 0);
                GameCanvas.requestScene(3);
                return;
            }
            case 3: {
                MenuPanel.update();
                if (!MenuPanel.isClosing()) {
                    // Acts only on a confirm that is not also a value change in the same frame;
                    // row 0 disables sound and any other row enables it.
                    if (MenuPanel.isChanged() || !MenuPanel.isConfirmed() && !GameCanvas.isButtonTapped(0)) break;
                    if (MenuPanel.getSelected() == 0) {
                        SoundManager.enabled = false;
                    } else {
                        SoundManager.enabled = true;
                    }
                    // A tick of 0 sends the player to the DialogScreen prompt first; otherwise to
                    // name entry when no name is saved, or to the main menu.
                    TitleScene.nextScene = GameCanvas.tick == 0 ? 4 : (playerName.equals("") ? 5 : 6);
                    MenuPanel.close();
                    break;
                }
                // The scene change waits until the close animation has finished.
                if (!MenuPanel.isClosed()) break;
                GameCanvas.requestScene(TitleScene.nextScene);
                return;
            }
            case 4: {
                // Confirm and cancel use the consuming form of takeKey, while up and down use
                // false so held keys keep reporting.
                boolean confirm = GameCanvas.takeKey((byte)5, true) || GameCanvas.isButtonTapped(0) || GameCanvas.takeKey((byte)4, true) || GameCanvas.takeKey((byte)15, true);
                boolean cancel = GameCanvas.takeKey((byte)6, true) || GameCanvas.isButtonTapped(1);
                boolean up = GameCanvas.takeKey((byte)12, false) || GameCanvas.takeKey((byte)0, false);
                boolean down = GameCanvas.takeKey((byte)18, false) || GameCanvas.takeKey((byte)1, false);
                TitleScene.rankingScreen.update(GameCanvas.frameDelta, confirm, cancel, up, down);
                if (!TitleScene.rankingScreen.isFinished()) break;
                // From scene 992 or 993 the ranking view opens for the matching table, and result
                // 1 unlocks that table and saves the ranking store first.
                if (GameCanvas.previousScene == 992 || GameCanvas.previousScene == 993) {
                    TitleScene.rankMode = GameCanvas.previousScene == 992 ? 0 : 2;
                    if (DialogScreen.getResult() == 1) {
                        int idx = GameCanvas.previousScene == 992 ? 0 : 1;
                        TitleScene.rankUnlocked[idx] = true;
                        SaveDataStore.transferStore("RNKDATA", 0);
                    }
                    GameCanvas.requestScene(13);
                    return;
                }
                // Result 1 sets tick to 2 and gives 100 coins only once, because a second time
                // tick is already 2; any other result sets tick to 1. A non-zero tick makes scene
                // 3 skip this prompt later.
                if (DialogScreen.getResult() == 1) {
                    if (GameCanvas.tick != 2) {
                        GameCanvas.tick = 2;
                        BubbleGame.coins += 100;
                    }
                } else {
                    GameCanvas.tick = 1;
                }
                SaveDataStore.transferStore("SYSDATA", 0);
                // From scenes below 4 the flow continues into the title screens; from any other
                // scene it goes to scene 100.
                TitleScene.nextScene = GameCanvas.previousScene < 4 ? (playerName.equals("") ? 5 : 6) : 100;
                GameCanvas.requestScene(TitleScene.nextScene);
                return;
            }
            case 5: {
                // Measured every frame so that multi-tap and paint see how long ago the last
                // letter was typed.
                TitleScene.holdTime = System.currentTimeMillis() - TitleScene.lastKeyTime;
                if (GameCanvas.takeKey((byte)5, true) || GameCanvas.takeKey((byte)4, true) || GameCanvas.isButtonTapped(0)) {
                    // Quita los espacios iniciales del nombre
                    int spaces = 0;
                    for (int i = 0; i < TitleScene.nameLength; ++i) {
                        if (TitleScene.nameChars[i] == ' ') {
                            ++spaces;
                            continue;
                        }
                        for (int j = 0; j < TitleScene.nameLength - spaces; ++j) {
                            TitleScene.nameChars[j] = TitleScene.nameChars[j + spaces];
                        }
                        break;
                    }
                    // For example, a buffer starting "  AB" with length 4 counts two spaces,
                    // shifts "AB" to the front and ends with length 2. If every character is a
                    // space the shift never runs and the length drops to 0, so confirm does
                    // nothing.
                    TitleScene.nameLength -= spaces;
                    // The name must have at least one non-space. The tail is padded with spaces
                    // and all 8 characters are joined, so the saved name is always 8 long.
                    if (TitleScene.nameLength > 0 && TitleScene.nameHasChars) {
                        int i;
                        for (i = 0; i < TitleScene.nameChars.length; ++i) {
                            if (i >= TitleScene.nameLength) {
                                TitleScene.nameChars[i] = ' ';
                            }
                        }
                        playerName = "";
                        for (i = 0; i < TitleScene.nameChars.length; ++i) {
                            String str = "" + TitleScene.nameChars[i];
                            playerName += str;
                        }
                        // A new id is created on every save, so an edited name also gets a new id.
                        playerId = GameCanvas.appendRandomDigits(7, "1");
                        SaveDataStore.transferStore("SYSDATA", 0);
                        TitleScene.nameSaved = true;
                        TitleScene.nextScene = 6;
                        // Saving only starts the slide-out; the scene request happens below once
                        // nameOffset passes 220.
                        GameCanvas.lastKey = 0;
                    }
                } else if (GameCanvas.takeKey((byte)2, true) || GameCanvas.takeKey((byte)9, true) || GameCanvas.takeKey((byte)8, true)) {
                    if (TitleScene.nameLength > 0) {
                        TitleScene.nameChars[TitleScene.nameLength - 1] = ' ';
                        if (TitleScene.nameLength > 0) {
                            --TitleScene.nameLength;
                        }
                    }
                    GameCanvas.lastKey = 0;
                    TitleScene.nameHasChars = false;
                    for (int i = 0; i < TitleScene.nameLength; ++i) {
                        if (TitleScene.nameChars[i] == ' ') continue;
                        TitleScene.nameHasChars = true;
                        break;
                    }
                }
                // Eases the panel in by min(44, offset / 4 + 1) per frame: 176, 132, 98, 73 and so
                // on down to 0.
                if (TitleScene.nameOffset > 0 && !TitleScene.nameSaved) {
                    TitleScene.nameOffset -= Math.min(44, TitleScene.nameOffset / 4 + 1);
                }
                // After saving the panel leaves at 22 per frame; above 220 it is off screen and
                // scene 6 is requested.
                if (TitleScene.nameSaved && (TitleScene.nameOffset += 11 * 2) > 110 * 2) {
                    GameCanvas.requestScene(TitleScene.nextScene);
                }
                if (GameCanvas.pointerEnabled) {
                    // The keyboard gets a press while the first pointer is active and a release
                    // otherwise, and hands over at most one character per frame.
                    if (GameCanvas.isPointerActive(false, true)) {
                        TitleScene.keyboard.press(GameCanvas.pointerX[0], GameCanvas.pointerY[0]);
                    } else {
                        TitleScene.keyboard.release(GameCanvas.pointerX[0], GameCanvas.pointerY[0]);
                    }
                    if (TitleScene.keyboard.hasPendingKey()) {
                        char c = TitleScene.keyboard.takeKey();
                        if (c == '<') {
                            if (TitleScene.nameLength > 0) {
                                TitleScene.nameChars[TitleScene.nameLength - 1] = ' ';
                                --TitleScene.nameLength;
                            }
                        } else {
                            // The length grows unless it is already 8, or unless a space comes at
                            // length 7; a space writes nothing, leaving the space already in that
                            // slot. At length 8 a new letter overwrites the last slot.
                            if (TitleScene.nameLength < 8 && (c != ' ' || TitleScene.nameLength != 7)) {
                                ++TitleScene.nameLength;
                            }
                            if (c != ' ' && TitleScene.nameLength <= 8) {
                                TitleScene.nameChars[TitleScene.nameLength - 1] = c;
                                TitleScene.lastKeyTime = System.currentTimeMillis();
                            }
                        }
                        TitleScene.nameHasChars = false;
                        for (int i = 0; i < TitleScene.nameLength; ++i) {
                            if (TitleScene.nameChars[i] == ' ') continue;
                            TitleScene.nameHasChars = true;
                            break;
                        }
                    }
                }
                // Key codes 12 to 19 map in order to keypadLetters indices 0 to 7; only the first
                // pressed key in this order counts each frame.
                int key = -1;
                if (GameCanvas.takeKey((byte)12, true)) {
                    key = 0;
                } else if (GameCanvas.takeKey((byte)13, true)) {
                    key = 1;
                } else if (GameCanvas.takeKey((byte)14, true)) {
                    key = 2;
                } else if (GameCanvas.takeKey((byte)15, true)) {
                    key = 3;
                } else if (GameCanvas.takeKey((byte)16, true)) {
                    key = 4;
                } else if (GameCanvas.takeKey((byte)17, true)) {
                    key = 5;
                } else if (GameCanvas.takeKey((byte)18, true)) {
                    key = 6;
                } else if (GameCanvas.takeKey((byte)19, true)) {
                    key = 7;
                }
                if (key != -1) {
                    // Sin letras escritas, la pulsacion siempre empieza una letra nueva
                    if (key != TitleScene.lastKeyCode || TitleScene.nameLength == 0) {
                        TitleScene.keyRepeat = 0;
                        TitleScene.lastKeyCode = key;
                        if (TitleScene.nameLength < 8) {
                            ++TitleScene.nameLength;
                        }
                    } else if (TitleScene.holdTime > 1000L) {
                        TitleScene.keyRepeat = 0;
                        if (TitleScene.nameLength < 8) {
                            ++TitleScene.nameLength;
                        }
                    } else {
                        ++TitleScene.keyRepeat;
                    }
                    // Wraps the cycle, so a fourth quick press on "ABC" returns to A.
                    if (TitleScene.keyRepeat >= TitleScene.keypadLetters[key].length()) {
                        TitleScene.keyRepeat = 0;
                    }
                    String str = TitleScene.keypadLetters[key];
                    TitleScene.nameChars[TitleScene.nameLength - 1] = str.charAt(TitleScene.keyRepeat);
                    for (int i = 0; i < key; ++i) {
                        TitleScene.keypadLetters[i].length();
                    }
                    TitleScene.nameHasChars = false;
                    for (int i = 0; i < TitleScene.nameLength; ++i) {
                        if (TitleScene.nameChars[i] == ' ') continue;
                        TitleScene.nameHasChars = true;
                        break;
                    }
                    // Starting the hold timer here makes paint show this letter in font 1 while it
                    // can still be cycled.
                    TitleScene.lastKeyTime = System.currentTimeMillis();
                    break;
                }
                break;
            }
            case 6: {
                MenuPanel.update();
                if (!MenuPanel.isClosing()) {
                    if (MenuPanel.isConfirmed() || GameCanvas.isButtonTapped(0)) {
                        // The selected row picks its destination scene from rowKeyIds, and the
                        // panel closes before the scene changes.
                        TitleScene.nextScene = TitleScene.rowKeyIds[(byte)MenuPanel.getSelected()];
                        MenuPanel.close();
                    }
                    // Cancel on the main menu opens the exit confirmation, scene 8.
                    if (!MenuPanel.isCancelled()) break;
                    TitleScene.nextScene = 8;
                    MenuPanel.close();
                    return;
                }
                if (!MenuPanel.isClosed()) break;
                // The cursor is stored so the menu reopens on the same entry; opening the ranking
                // from here marks it as browsing with rankMode -1.
                TitleScene.selectedEntry = (byte)MenuPanel.getSelected();
                if (TitleScene.nextScene == 13) {
                    TitleScene.rankMode = -1;
                }
                GameCanvas.requestScene(TitleScene.nextScene);
                return;
            }
            case 7: {
                MenuPanel.update();
                if (!MenuPanel.isClosing()) {
                    // The last row is the language row only when several language files exist;
                    // while it has the cursor, rows and options show language names and extras
                    // instead of the string table.
                    if (MenuPanel.cursor != MenuPanel.rowCount - 1 || Localization.languageFiles.length <= 1) {
                        MenuPanel.rowTexts = Localization.strings;
                        MenuPanel.optionTexts = Localization.strings;
                    } else {
                        MenuPanel.optionTexts = Localization.languageExtras;
                        MenuPanel.rowTexts = Localization.languageNames;
                    }
                    // Confirm saves the settings and closes; the closed branch below saves again
                    // and returns to the main menu.
                    if (MenuPanel.isConfirmed() || GameCanvas.isButtonTapped(0)) {
                        SaveDataStore.transferStore("SYSDATA", 0);
                        MenuPanel.close();
                        break;
                    }
                    if (!MenuPanel.isChanged()) break;
                    // rowIdx walks the same layout as buildRows: sound is row 0, vibration next
                    // when supported, and language last when there are several files.
                    int rowIdx = 0;
                    if (MenuPanel.getSelected() == rowIdx) {
                        // Changing sound restarts track 0 so the new setting takes effect at once.
                        SoundManager.enabled = MenuPanel.getCurrentValue() != 0;
                        SoundManager.stopMusic();
                        SoundManager.play((byte)0, true, 0);
                    }
                    ++rowIdx;
                    if (GameCanvas.vibrationSupported) {
                        if (MenuPanel.getSelected() == rowIdx) {
                            GameCanvas.vibrationEnabled = MenuPanel.getCurrentValue() != 0;
                            if (GameCanvas.vibrationEnabled) {
                                // Turning vibration on vibrates for 150 as feedback.
                                GameCanvas.vibrate2(150);
                            }
                        }
                        ++rowIdx;
                    }
                    if (Localization.languageFiles.length > 1) {
                        if (MenuPanel.getSelected() == rowIdx) {
                            // The language takes effect immediately by reloading
                            // Localization.strings from the new file.
                            Localization.languageIndex = MenuPanel.optionValues[rowIdx];
                            Localization.readStringFile(Localization.languageFiles[Localization.languageIndex], 0, Localization.strings);
                        }
                        return;
                    }
                    break;
                }
                if (!MenuPanel.isClosed()) break;
                SaveDataStore.transferStore("SYSDATA", 0);
                GameCanvas.requestScene(6);
                return;
            }
            case 8: {
                MenuPanel.update();
                if (!MenuPanel.isClosing()) {
                    // Cancel and row 0 both return to the main menu through the close animation,
                    // while row 1 quits at once without closing the panel.
                    if (MenuPanel.isCancelled()) {
                        TitleScene.nextScene = 6;
                        MenuPanel.close();
                        return;
                    }
                    if (!MenuPanel.isConfirmed() && !GameCanvas.isButtonTapped(0)) break;
                    if (MenuPanel.cursor == 0) {
                        TitleScene.nextScene = 6;
                        MenuPanel.close();
                        return;
                    }
                    if (MenuPanel.cursor != 1) break;
                    Resources.quit();
                    return;
                }
                if (!MenuPanel.isClosed()) break;
                GameCanvas.requestScene(TitleScene.nextScene);
                return;
            }
            case 9: {
                // Back returns to the menu, but the rest of the frame is still processed.
                if (GameCanvas.takeKey((byte)6, true) || GameCanvas.isButtonTapped(1)) {
                    GameCanvas.requestScene(6);
                }
                if (TitleScene.cheatOn) {
                    // Paging is only possible once cheatOn is set: right keys or the right-edge
                    // touch zone go forward, left keys or the left-edge zone go back, within the
                    // page range.
                    if ((GameCanvas.takeKey((byte)3, true) || GameCanvas.takeKey((byte)16, true) || GameCanvas.isPointerInRect(147, 83, 176, 137, true, false)) && TitleScene.cursorIndex < Credits.entries.length - 1) {
                        ++TitleScene.cursorIndex;
                    }
                    if ((GameCanvas.takeKey((byte)2, true) || GameCanvas.takeKey((byte)14, true) || GameCanvas.isPointerInRect(0, 83, 29, 137, true, false)) && TitleScene.cursorIndex > 0) {
                        --TitleScene.cursorIndex;
                    }
                }
                // Taps in the bottom-left 22 by 27 corner, key 5 or button 0 count; pointers and
                // keys are cleared each time so one tap counts once. The 16th toggles
                // BubbleGame.cheatUnlocked, and unlocking also gives 1000 coins, clears every
                // power-up unlock and saves.
                if (GameCanvas.isPointerInRect(0, 193, 22, 220, true, false) || GameCanvas.takeKey((byte)5, true) || GameCanvas.isButtonTapped(0)) {
                    ++TitleScene.cheatTaps1;
                    GameCanvas.clearPointers();
                    GameCanvas.resetKeys();
                    if (TitleScene.cheatTaps1 == 16) {
                        if (!BubbleGame.cheatUnlocked) {
                            BubbleGame.cheatUnlocked = true;
                            TitleScene.cheatFlash = 0;
                            BubbleGame.coins += 1000;
                            if (ShopScreen.powerUpUnlocked != null) {
                                for (int i = 0; i < ShopScreen.powerUpUnlocked.length; ++i) {
                                    ShopScreen.powerUpUnlocked[i] = false;
                                }
                            }
                            SaveDataStore.transferStore("SYSDATA", 0);
                            GameCanvas.dialog.showMessage("YOR ARE VERY, VERY, VERY CHEATEEEER!!!", 1, 165, -1435028440, 1728053247);
                        } else {
                            BubbleGame.cheatUnlocked = false;
                            GameCanvas.dialog.showMessage("MODE HACK LOCKED", 1, 165, -1435028440, 1728053247);
                        }
                        // Whichever way it toggled, the counter restarts and credits paging is
                        // enabled.
                        TitleScene.cheatTaps1 = 0;
                        TitleScene.cheatOn = true;
                    }
                }
                // Sixteen taps in the top-right corner, or on key 10, clear playerName and save
                // it, so the next pass through scene 3 or 4 leads to name entry.
                if (GameCanvas.isPointerInRect(154, 0, 176, 22, true, false) || GameCanvas.takeKey((byte)10, true)) {
                    ++TitleScene.cheatTaps2;
                    GameCanvas.clearPointers();
                    GameCanvas.resetKeys();
                    if (TitleScene.cheatTaps2 == 16) {
                        GameCanvas.dialog.showMessage("THE RANKING ON LINE HAS DIED: CONGRATS", 1, 165, -1435028440, 1728053247);
                        playerName = "";
                        SaveDataStore.transferStore("SYSDATA", 0);
                        TitleScene.cheatTaps2 = 0;
                    }
                }
                return;
            }
            case 10: {
                if (GameCanvas.takeKey((byte)6, true) || GameCanvas.isButtonTapped(1)) {
                    GameCanvas.requestScene(6);
                }
                // The forward zone is the strip right of the frame's inner edge, with the arrow
                // image width as its height. A first press shows the whole page at once; a second
                // press moves to the next page and restarts the reveal.
                if (GameCanvas.takeKey((byte)4, true) || GameCanvas.takeKey((byte)3, true) || GameCanvas.takeKey((byte)15, true) || GameCanvas.takeKey((byte)16, true) || GameCanvas.isPointerInRect(88 + (SpriteManager.images[5].getWidth() >> 1) - SpriteManager.images[20].getWidth(), 110 - (SpriteManager.images[20].getWidth() >> 1), 176, 110 + (SpriteManager.images[20].getWidth() >> 1), true, false)) {
                    // The page length is taken from Localization.strings[67 + slotIndex].
                    if (TitleScene.charIndex < Localization.strings[67 + TitleScene.slotIndex].length()) {
                        TitleScene.charIndex = Localization.strings[67 + TitleScene.slotIndex].length();
                    } else if (TitleScene.slotIndex + 1 < TitleScene.slotCount) {
                        ++TitleScene.slotIndex;
                        TitleScene.charIndex = 0;
                    }
                }
                // The backward zone mirrors the forward one on the left edge, with the same
                // two-step reveal rule.
                if (GameCanvas.takeKey((byte)2, true) || GameCanvas.takeKey((byte)14, true) || GameCanvas.isPointerInRect(0, 110 - (SpriteManager.images[20].getWidth() >> 1), 88 - (SpriteManager.images[5].getWidth() >> 1) + SpriteManager.images[20].getWidth(), 110 + (SpriteManager.images[20].getWidth() >> 1), true, false)) {
                    if (TitleScene.charIndex < Localization.strings[67 + TitleScene.slotIndex].length()) {
                        TitleScene.charIndex = Localization.strings[67 + TitleScene.slotIndex].length();
                    } else if (TitleScene.slotIndex > 0) {
                        --TitleScene.slotIndex;
                        TitleScene.charIndex = 0;
                    }
                }
                // Keypad devices reveal two more characters per frame; pointer devices always show
                // the full page by setting charIndex to 999.
                if (!GameCanvas.pointerEnabled) {
                    TitleScene.charIndex += 2;
                    return;
                }
                TitleScene.charIndex = 999;
                return;
            }
            case 12: {
                MenuPanel.update();
                if (!MenuPanel.isClosing()) {
                    // Cancel returns to the main menu; only rows whose destination is not -1 react
                    // to confirm.
                    if (MenuPanel.isCancelled()) {
                        TitleScene.nextScene = 6;
                        MenuPanel.close();
                        return;
                    }
                    if ((MenuPanel.isConfirmed() || GameCanvas.isButtonTapped(0)) && TitleScene.rowKeyIds[MenuPanel.getSelected()] != -1) {
                        // Destination 50 only sets WorldMap.gameMode to 0; other rows load player
                        // data and use the row index as BubbleGame.gameMode before moving to their
                        // destination.
                        if (TitleScene.rowKeyIds[MenuPanel.getSelected()] == 50) {
                            TitleScene.nextScene = 50;
                            WorldMap.gameMode = 0;
                            MenuPanel.close();
                            return;
                        }
                        SaveDataStore.transferStore("PLYDATA", 1);
                        BubbleGame.gameMode = MenuPanel.getSelected();
                        TitleScene.nextScene = TitleScene.rowKeyIds[MenuPanel.getSelected()];
                        MenuPanel.close();
                        break;
                    }
                    break;
                }
                if (!MenuPanel.isClosed()) break;
                GameCanvas.requestScene(TitleScene.nextScene);
                return;
            }
            case 13: {
                // Eases the slide by offset / 4 + 1 per frame: 176, 131, 98, 73 and so on. Once it
                // reaches 0, transient tab 1 settles on 2 and tab 3 on 0.
                if (TitleScene.slideOffset > 0) {
                    TitleScene.slideOffset -= (TitleScene.slideOffset >> 2) + 1;
                    if (TitleScene.slideOffset < 0) {
                        TitleScene.slideOffset = 0;
                    }
                } else {
                    if (TitleScene.selectedTab == 1) {
                        TitleScene.selectedTab = 2;
                    }
                    if (TitleScene.selectedTab == 3) {
                        TitleScene.selectedTab = 0;
                    }
                }
                // Input is handled here only while the overlay state is 0; otherwise the branch at
                // the end lets keys or hover close the dialog.
                if (GameCanvas.overlay.getState() == 0) {
                    if (TitleScene.confirmPending) {
                        // When the pending request is ready, the splash fades out; status 2 is
                        // treated as an error, and any other status loads the visible tab, 0 for
                        // local and 1 for online.
                        if (GameCanvas.soundPlayer.isReady()) {
                            TitleScene.confirmPending = false;
                            GameCanvas.menu.fadeOut();
                            if (GameCanvas.soundPlayer.getStatus() == 2) {
                                TitleScene.resultState = 2;
                                GameCanvas.menu.fadeOut();
                            } else {
                                TitleScene.loadRanks(TitleScene.selectedTab == 0 ? 0 : 1);
                            }
                            // An error from either the status or loadRanks' validation shows the
                            // dialog with strings 49 and 85 and clears input so the dialog is not
                            // closed at once.
                            if (TitleScene.resultState == 2) {
                                GameCanvas.overlay.showDialog(Localization.strings[49], 1, Localization.strings[85], 1, new SpriteImage[]{null, null, SpriteManager.images[18]}, 88, 110, 154, 193, -1435028440, 301980823, 1728053247);
                                GameCanvas.resetKeys();
                                GameCanvas.clearPointers();
                            }
                        }
                    } else if (GameCanvas.menu.getState() == 0 && GameCanvas.overlay.getState() == 0) {
                        if (GameCanvas.takeKey((byte)6, true) || GameCanvas.isButtonTapped(1)) {
                            GameCanvas.requestScene(6);
                        } else if (GameCanvas.takeKey((byte)5, true) || GameCanvas.takeKey((byte)4, true) || GameCanvas.takeKey((byte)15, true) || GameCanvas.isButtonTapped(0)) {
                            // When browsing from the menu, confirm sends a request for the visible
                            // table, but only when the player reports ready; otherwise it starts a
                            // game for the table shown, gameMode 1 from tab 0 and 2 from tab 2, in
                            // scene 101.
                            if (TitleScene.rankMode == -1) {
                                int tab = TitleScene.selectedTab == 0 ? 0 : 1;
                                if (GameCanvas.soundPlayer.isReady()) {
                                    TitleScene.confirmPending = true;
                                    GameCanvas.menu.showSplash(SpriteManager.images[109], 4, Localization.strings[63]);
                                    RankingStore.requestNameEntry(2, 5, tab);
                                }
                            } else if (TitleScene.selectedTab == 0) {
                                BubbleGame.gameMode = 1;
                                GameCanvas.requestScene(101);
                            } else if (TitleScene.selectedTab == 2) {
                                BubbleGame.gameMode = 2;
                                GameCanvas.requestScene(101);
                            }
                        }
                        // Tabs can only be switched when browsing from the menu: from tab 0 the
                        // right zone or right keys start slide 1, from tab 2 the left zone or left
                        // keys start slide 3. Both start at 176.
                        if (TitleScene.rankMode == -1) {
                            switch (TitleScene.selectedTab) {
                                case 0: {
                                    if ((GameCanvas.isPointerInRect(88 + (SpriteManager.images[5].getWidth() >> 1) - SpriteManager.images[20].getWidth(), 110 - (SpriteManager.images[20].getWidth() >> 1), 176, 110 + (SpriteManager.images[20].getWidth() >> 1), true, false) || GameCanvas.takeKey((byte)3, true) || GameCanvas.takeKey((byte)16, true)) && GameCanvas.menu.getState() == 0 && GameCanvas.overlay.getState() == 0) {
                                        TitleScene.selectedTab = 1;
                                        TitleScene.slideOffset = 176;
                                    }
                                    break;
                                }
                                case 2: {
                                    if ((GameCanvas.isPointerInRect(0, 110 - (SpriteManager.images[20].getWidth() >> 1), 88 - (SpriteManager.images[5].getWidth() >> 1) + SpriteManager.images[20].getWidth(), 110 + (SpriteManager.images[20].getWidth() >> 1), true, false) || GameCanvas.takeKey((byte)2, true) || GameCanvas.takeKey((byte)14, true)) && GameCanvas.menu.getState() == 0 && GameCanvas.overlay.getState() == 0) {
                                        TitleScene.selectedTab = 3;
                                        TitleScene.slideOffset = 176;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (!SpriteManager.loading && (GameCanvas.takeKey((byte)6, true) || GameCanvas.isButtonTapped(1) || GameCanvas.takeKey((byte)4, true) || GameCanvas.takeKey((byte)15, true) || GameCanvas.overlay.isHovered(ImageDialog.defaultValue))) {
                    ImageDialog.cleanup();
                }
                // The overlay gets up and down as held keys, and the first pointer's position and
                // state flags, every frame in this scene.
                GameCanvas.overlay.update(GameCanvas.frameDelta, GameCanvas.takeKey((byte)12, false) || GameCanvas.takeKey((byte)0, false), GameCanvas.takeKey((byte)18, false) || GameCanvas.takeKey((byte)1, false), GameCanvas.pointerX[0], GameCanvas.pointerY[0], GameCanvas.pointerState[0] == 1, GameCanvas.pointerState[0] == 2, GameCanvas.pointerState[0] == 0);
                break;
            }
        }
    }

    /**
     * Dibuja el fondo de los menus.
     * @param g        - contexto de graficos
     * @param flags    - con el bit 1 rellena antes toda la pantalla
     * @param showLogo - si dibujar la imagen 6 sobre el marco
     */
    public static void drawBackground(final ClipPainter g, final int flags, final boolean showLogo) {
        // Resets the clip to the full 176 by 220 screen first, because callers may have left a
        // narrower clip.
        g.setClip(0, 0, 176, 220);
        // Any flags value with bit 0 set fills the screen first, so scene 8's value of 11 fills
        // too; only these fills are counted in frameCount.
        if ((flags & 0x1) != 0x0) {
            g.setArgb(-4267280);
            g.fillRect(0, 0, 176, 220);
            ++TitleScene.frameCount;
        }
        // The frame image is centred on the screen; the logo sits on its top edge, moved down by a
        // quarter of image 17's height. If the frame image is not loaded, a flat fill takes its
        // place.
        if (SpriteManager.images[5] != null) {
            g.drawImage(SpriteManager.images[5], 88, 110, 3);
            if (showLogo) {
                g.drawImage(SpriteManager.images[6], 88, 110 - (SpriteManager.images[5].getHeight() >> 1) + (SpriteManager.images[17].getHeight() >> 2), 3);
            }
        }
        else {
            g.setArgb(-1435028440);
            g.fillRect(0, 0, 176, 220);
        }
    }

    /**
     * Dibuja la escena actual.
     */
    public static void paint(final ClipPainter g) {
        switch (GameCanvas.currentScene) {
            case 1: {
                int n = 255;
                long l;
                // For the first 500 ms the background blends from black to white; at 250 ms the
                // blend factor is 256 * 250 / 500 = 128.
                if ((l = Math.max(0L, GameCanvas.frameStartTime - TitleScene.startTime)) < 500L) {
                    g.setArgb(ClipPainter.blendColors(-16777216, -1, (int)(((long)256 * l) / 500L)));
                }
                else {
                    g.setArgb(-1);
                }
                g.setClip(0, 0, 176, 220);
                g.fillRect(0, 0, 176, 220);
                // The logo fades in between 1000 and 2000 ms (at 1500 ms alpha is 127), stays at
                // 255 until 4000 ms, fades out by 5000 ms and is not drawn outside that window.
                if (l > 1000L && l < 2000L) {
                    n = (int)(255L * (l - 1000L)) / 1000;
                }
                if (l > 4000L && l < 5000L) {
                    n = (int)(255L - 255L * (l - 4000L) / 1000L);
                }
                if (l > 1000L && l < 5000L) {
                    g.setAlpha(n);
                    g.drawImage(SpriteManager.images[0], 88, 110, 3);
                    // Alpha is set back to 255 so later drawing is not left translucent.
                    g.setAlpha(255);
                    return;
                }
                return;
            }
            case 2:
            case 11: {
                drawBackground(g, 1, true);
                // The title is the uppercased label of the language currently selected in row 0,
                // so it follows the cursor.
                MenuPanel.drawTitle(g, Localization.languageLabels[MenuPanel.optionValues[0]]
                                         .toUpperCase(), 1, -1);
                MenuPanel.draw(g);
                GameCanvas.drawButtons(g, 17, -1, -1);
                return;
            }
            case 3: {
                drawBackground(g, 1, true);
                MenuPanel.draw(g);
                GameCanvas.drawButtons(g, 17, -1, -1);
                return;
            }
            case 4: {
                drawBackground(g, 1, false);
                TitleScene.rankingScreen.paint(g);
                return;
            }
            case 5: {
                drawBackground(g, 1, false);
                // With the touch keyboard the panel moves up to y 73 to leave room for the keys.
                int y = 132;
                if (GameCanvas.pointerEnabled && TitleScene.keyboard != null) {
                    y = 73;
                }
                BitmapFont.drawString(g, 1, Localization.strings[31], 88 - TitleScene.nameOffset, y - 33, 65, -1);
                int n = 39;
                g.setArgb(-9137501);
                g.fillRoundRect(28 - TitleScene.nameOffset, y - 13, 123, 27, 5, 5);
                g.setArgb(-16777216);
                int i = 0;
                while (i < TitleScene.nameLength) {
                    int j = 0;
                    // Characters are 14 pixels apart from x 39; the last one is drawn in font 1
                    // while it can still be cycled by multi-tap, the rest in font 0.
                    if (i == TitleScene.nameLength - 1 && (TitleScene.holdTime <= 1000L)) {
                        j = 1;
                    }
                    BitmapFont.drawString(g, j, "" + TitleScene.nameChars[i], n - TitleScene.nameOffset, y, 3, -1);
                    n += 14;
                    ++i;
                }
                // The underscore cursor blinks, visible 10 frames out of every 20, and is hidden
                // once 8 characters are in.
                if (TitleScene.nameLength < 8 && (GameCanvas.frameNumber % 20) < 10) {
                    BitmapFont.drawString(g, 0, "_", n - TitleScene.nameOffset, y, 3, -1);
                }
                if (GameCanvas.pointerEnabled && TitleScene.keyboard != null) {
                    TitleScene.keyboard.paint(g, -TitleScene.nameOffset);
                }
                // Button 17 is shown under the same condition that update uses to accept the name.
                GameCanvas.drawButtons(g, (TitleScene.nameLength > 0 && TitleScene.nameHasChars) ? 17 : -1, -1, -1);
                return;
            }
            case 6: {
                drawBackground(g, 1, true);
                MenuPanel.draw(g);
                GameCanvas.drawButtons(g, 17, -1, 19);
                return;
            }
            case 7: {
                drawBackground(g, 1, true);
                MenuPanel.draw(g);
                GameCanvas.drawButtons(g, 17, -1, -1);
                return;
            }
            case 8: {
                // Unlike the other menus, the buttons are drawn before the panel.
                drawBackground(g, 11, true);
                GameCanvas.drawButtons(g, 17, -1, 18);
                MenuPanel.draw(g);
                return;
            }
            case 9: {
                drawBackground(g, 1, true);
                // Draws the lines of the current credits page from the fixed listTop; arrows
                // appear only once paging has been enabled.
                for (int i = 0; i < Credits.entries[TitleScene.cursorIndex].length; ++i) {
                    BitmapFont.drawString(g, 1, Credits.entries[TitleScene.cursorIndex][i], 88, TitleScene.listTop + i * TitleScene.rowSpacing, 3, -1);
                }
                if (TitleScene.cheatOn) {
                    MenuPanel.drawArrows(g, TitleScene.cursorIndex > 0, TitleScene.cursorIndex < Credits.entries.length - 1);
                    break;
                }
                break;
            }
            case 10: {
                drawBackground(g, 1, false);
                // The subtraction happens before the shift, so a centre Y of 80 gives (110 - 80)
                // >> 1 = 15 as the title line.
                int titleY = 110 - SpriteManager.images[5].getCenterY() >> 1;
                BitmapFont.drawString(g, 1, Localization.strings[TitleScene.slotIds[TitleScene.slotIndex]], 88, titleY, 3, -1);
                // The text box is the frame width minus one arrow width and an eighth of it, so
                // the text does not reach the arrows.
                int textWidth = SpriteManager.images[5].getWidth() - SpriteManager.images[20].getWidth() - (SpriteManager.images[20].getWidth() >> 3);
                // charIndex limits how many characters drawIndexed shows, which gives the typing
                // effect.
                BitmapFont.drawIndexed(g, 1, Localization.strings, TitleScene.slotTable[TitleScene.slotIndex], 88, 110, textWidth, BitmapFont.getHeight(1), 17, 2, TitleScene.charIndex, (TitleScene.charIndex > 3));
                int counterY = 220 - Math.max(titleY, (BitmapFont.getHeight(0) >> 1) + 1);
                // The counter "n / m" is measured first so the blinking arrows can be placed one
                // counter width to each side.
                int counterWidth = BitmapFont.stringWidth(0, new StringBuffer().append(TitleScene.slotIndex + 1).append(" / ").append(TitleScene.slotCount).toString());
                BitmapFont.drawString(g, 0, new StringBuffer().append(TitleScene.slotIndex + 1).append(" / ").append(TitleScene.slotCount).toString(), 88, counterY, 3, -1);
                // The arrows are visible for 7 out of every 15 frames, and only when a page exists
                // in that direction.
                if (TitleScene.slotIndex > 0 && (GameCanvas.frameNumber % 15) > 7) {
                    BitmapFont.drawString(g, 0, "<", 88 - counterWidth, counterY, 3, -1);
                }
                if (TitleScene.slotIndex < TitleScene.slotCount - 1 && (GameCanvas.frameNumber % 15) > 7) {
                    BitmapFont.drawString(g, 0, ">", counterWidth + 88, counterY, 3, -1);
                }
                if (GameCanvas.pointerEnabled) {
                    // Touch devices also get arrow images on the frame edges over the same zones
                    // that update checks.
                    if (TitleScene.slotIndex > 0) {
                        g.drawImage(SpriteManager.images[21], 88 - SpriteManager.images[5].getCenterX(), 110, 3);
                    }
                    if (TitleScene.slotIndex < TitleScene.slotCount - 1) {
                        g.drawImage(SpriteManager.images[20], 88 + (SpriteManager.images[5].getWidth() >> 1), 110, 3);
                    }
                }
                g.setClip(0, 0, 176, 220);
                break;
            }
            case 12: {
                drawBackground(g, 1, true);
                MenuPanel.draw(g);
                GameCanvas.drawButtons(g, 17, -1, 18);
                return;
            }
            case 13: {
                g.setArgb(-4267280);
                g.fillRect(0, 0, 176, 220);
                g.drawImage(SpriteManager.images[5], 88, 110, 3);
                // While a request is pending only the backdrop and frame are drawn, since the
                // table is about to change.
                if (TitleScene.confirmPending) {
                    return;
                }
                // The tables are moved down by an eighth of image 6's height, or not at all when
                // that image is missing.
                int offsetY = (SpriteManager.images[6] != null) ? (SpriteManager.images[6].getHeight() >> 3) : 0;
                int rowHeight;
                // Row height is the font 0 height plus a third of it; with a height of 9, rows are
                // 12 apart and the five-row table, 60 high, is centred on y 110.
                int tableHeight = (rowHeight = BitmapFont.getHeight(0) + BitmapFont.getHeight(0) / 3) * 5;
                switch (TitleScene.selectedTab) {
                    case 0: {
                        drawRanking(g, 119, 5, TitleScene.localRanks, 88, 110 - (tableHeight >> 1) + offsetY, rowHeight, 0);
                        if (TitleScene.rankMode == -1 && !TitleScene.confirmPending && GameCanvas.overlay.getState() == 0) {
                            g.drawImage(SpriteManager.images[20], 88 + (SpriteManager.images[5].getWidth() >> 1), 110, 3);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        // During slide 1 the local table moves from x 88 off to the left while the
                        // online one comes in from x 264; at offset 0 the online table sits at 88.
                        drawRanking(g, 119, 5, TitleScene.localRanks, -88 + TitleScene.slideOffset, 110 - (tableHeight >> 1) + offsetY, rowHeight, 0);
                        drawRanking(g, 120, 5, TitleScene.onlineRanks, 88 + TitleScene.slideOffset, 110 - (tableHeight >> 1) + offsetY, rowHeight, 1);
                        break;
                    }
                    case 2: {
                        drawRanking(g, 120, 5, TitleScene.onlineRanks, 88, 110 - (tableHeight >> 1) + offsetY, rowHeight, 1);
                        if (TitleScene.rankMode == -1 && !TitleScene.confirmPending && GameCanvas.overlay.getState() == 0) {
                            g.drawImage(SpriteManager.images[21], 88 - SpriteManager.images[5].getCenterX(), 110, 3);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        // Slide 3 mirrors slide 1: local comes in from x -88 to 88 while online
                        // leaves from 88 toward 264.
                        drawRanking(g, 119, 5, TitleScene.localRanks, 88 - TitleScene.slideOffset, 110 - (tableHeight >> 1) + offsetY, rowHeight, 1);
                        drawRanking(g, 120, 5, TitleScene.onlineRanks, 264 - TitleScene.slideOffset, 110 - (tableHeight >> 1) + offsetY, rowHeight, 0);
                        break;
                    }
                }
                if (GameCanvas.overlay.getState() != 0) {
                    return;
                }
                // Button 23 is shown when browsing from the menu and 20 after a game; both share
                // back button 18.
                GameCanvas.drawButtons(g, (TitleScene.rankMode == -1) ? 23 : 20, -1, 18);
                return;
            }
            default: {
                return;
            }
        }
        // Only scenes that break out of the switch, the credits and help pages, reach this line
        // and get just the back button.
        GameCanvas.drawButtons(g, -1, -1, 18);
    }

    /** Dibuja el aviso parpadeante de truco activo. */
    public static void drawCheatBanner(final ClipPainter g) {
        if (BubbleGame.cheatUnlocked) {
            ++TitleScene.cheatFlash;
        }
        // The counter advances once per call while unlocked; with phase = cheatFlash % 90 / 2 the
        // text shows for phases 1 to 4 and 11 to 14, that is counts 2 to 9 and 22 to 29 of every
        // 90 calls, two short blinks.
        if (BubbleGame.cheatUnlocked && (TitleScene.cheatFlash % 90 / 2 > 0 && TitleScene.cheatFlash % 90 / 2 < 5 || TitleScene.cheatFlash % 90 / 2 > 10 && TitleScene.cheatFlash % 90 / 2 < 15)) {
            g.setClip(0, 0, 176, 220);
            BitmapFont.drawString(g, 1, "CHEAT ON", 88, 220 - BitmapFont.getHeight(1), 17, -1);
        }
    }

    /**
     * Ordena los rankings por puntuacion en orden descendente.
     */
    private static void sortRanks(final String[][] ranks, final int level) {
        // Bubble sort on the parsed scores in column 1; swapping only when strictly greater keeps
        // equal scores in their order. Whole rows are swapped, so name and id stay with their
        // score, and a non-numeric score throws NumberFormatException.
        for (int i = 0; i < ranks.length - 1; ++i) {
            for (int j = 0; j < ranks.length - i - 1; ++j) {
                if (Integer.parseInt(ranks[j + 1][1]) > Integer.parseInt(ranks[j][1])) {
                    final String[] array = ranks[j + 1];
                    ranks[j + 1] = ranks[j];
                    ranks[j] = array;
                }
            }
        }
    }

    /**
     * Escribe el puntaje del jugador en la ultima fila si supera al de esa fila y el jugador no esta ya en la tabla,
     * y reordena la tabla.
     */
    private static void insertRank(final String[][] set, final int tab, final int i, final int type, final String score, final String name, final String id) {
        // Zero scores and scores not above the last row are ignored; with a last row of 1000, a
        // score of 1500 replaces that row and sorting moves it up.
        if (Integer.parseInt(score) == 0 || Integer.parseInt(score) <= Integer.parseInt(set[set.length - 1][1])) {
            return;
        }
        // An entry with the same id and name already in the table blocks a second copy.
        for (int j = 0; j < set.length; ++j) {
            if (id.equals(set[j][2]) && name.equals(set[j][0])) {
                return;
            }
        }
        // Only the last row is replaced, so the table keeps its size and the lowest entry drops
        // out.
        set[set.length - 1][1] = score;
        set[set.length - 1][0] = name;
        set[set.length - 1][2] = id;
        sortRanks(set, 1);
    }

    /**
     * Busca el indice del jugador actual en una tabla de rankings.
     */
    private static int findRank(final String[][] ranks, final int column, final String playerId) {
        // Compares column 2 with the given id; the loop does not stop early, so the last match
        // wins, and -1 means the player is not in the table.
        int index = -1;
        for (int i = 0; i < ranks.length; ++i) {
            if (playerId.equals(ranks[i][2])) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Renderiza una tabla de ranking local o online.
     */
    private static void drawRanking(final ClipPainter g, final int imageIndex, final int frameImage, final String[][] ranks, final int x, final int y, final int rowHeight, final int table) {
        // All drawing is clipped to the frame's width, so a table slid partly off the frame is cut
        // at its edges.
        g.setClip(88 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 220);
        g.drawImage(SpriteManager.images[imageIndex], x, 110 - (SpriteManager.images[5].getHeight() >> 1), 3);
        // The rank number starts at left and the score ends at right, so the columns follow x
        // during slides.
        int left = x - TitleScene.slideRange;
        int right = x + TitleScene.slideRange;
        if (TitleScene.slideOffset == 0) {
            // Long names scroll only while no slide is running; when the offset passes the right
            // column, it jumps back to minus one name-window width and the scroll starts again
            // from the right.
            TitleScene.slidePos += 0.025f * GameCanvas.frameDelta;
            if (left + (int)TitleScene.slidePos > right) {
                TitleScene.slidePos = -BitmapFont.stringWidth(1, "XXXXXXXX");
            }
        }
        // When this table has been loaded and validated, the player's row, found by playerId, gets
        // a flashing highlight behind it; every other row draws as in the branch below.
        if (TitleScene.rankSubmitted[table]) {
            System.out.println(new StringBuffer().append("PlayerPos:").append(RankingStore.playerPos(table)).toString());
            int playerRow = findRank(ranks, 2, TitleScene.playerId);
            for (int i = 0; i < 5; ++i) {
                if (i != playerRow) {
                    g.setClip(88 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 220);
                    BitmapFont.drawString(g, 1, new StringBuffer().append(i + 1).append("- ").toString(), left, y + i * rowHeight, 20, -1);
                    // The name window starts after the "1- " prefix, or at the frame edge if that
                    // is further right, is one "XXXXXXXX" wide, and is then intersected with the
                    // frame.
                    g.setClip((BitmapFont.stringWidth(1, "1- ") + left > 88 - (SpriteManager.images[5].getWidth() >> 1)) ? (BitmapFont.stringWidth(1, "1- ") + left) : (88 - (SpriteManager.images[5].getWidth() >> 1)), 0, BitmapFont.stringWidth(1, "XXXXXXXX"), 220);
                    g.clipRect(88 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 220);
                    // Only names wider than the window are shifted by slidePos; shorter names stay
                    // still.
                    BitmapFont.drawString(g, 1, ranks[i][0], BitmapFont.stringWidth(1, new StringBuffer().append(i + 1).append("- ").toString()) + left - ((BitmapFont.stringWidth(1, ranks[i][0]) > BitmapFont.stringWidth(1, "XXXXXXXX")) ? ((int)TitleScene.slidePos) : 0), y + i * rowHeight, 20, -1);
                    g.setClip(88 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 220);
                    BitmapFont.drawString(g, 1, new StringBuffer().append(" ").append(ranks[i][1]).toString(), right, y + i * rowHeight, 24, -1);
                }
                else {
                    if (GameCanvas.isFlashing(150)) {
                        g.setArgb(-4118679);
                        // The highlight is shorter and raised by an eighth of the font height when
                        // font flag 1 is 1, otherwise it takes the full font 1 height.
                        if (BitmapFont.getFlag(1) == 1) {
                            g.fillRoundRect(left - 2, y + i * rowHeight - (BitmapFont.getHeight(1) >> 3), right - left + 5, BitmapFont.getHeight(1) - (BitmapFont.getHeight(1) >> 3), 0, 0);
                        }
                        else {
                            g.fillRoundRect(left - 2, y + i * rowHeight, right - left + 5, BitmapFont.getHeight(1), 0, 0);
                        }
                    }
                    g.setClip(88 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 220);
                    BitmapFont.drawString(g, 1, new StringBuffer().append(i + 1).append("- ").toString(), left, y + i * rowHeight, 20, -1);
                    g.setClip((BitmapFont.stringWidth(1, "1- ") + left > 88 - (SpriteManager.images[5].getWidth() >> 1)) ? (BitmapFont.stringWidth(1, "1- ") + left) : (88 - (SpriteManager.images[5].getWidth() >> 1)), 0, BitmapFont.stringWidth(1, "XXXXXXXX"), 220);
                    g.clipRect(88 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 220);
                    BitmapFont.drawString(g, 1, ranks[i][0], BitmapFont.stringWidth(1, new StringBuffer().append(i + 1).append("- ").toString()) + left - ((BitmapFont.stringWidth(1, ranks[i][0]) > BitmapFont.stringWidth(1, "XXXXXXXX")) ? ((int)TitleScene.slidePos) : 0), y + i * rowHeight, 20, -1);
                    g.setClip(88 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 220);
                    BitmapFont.drawString(g, 1, new StringBuffer().append(" ").append(ranks[i][1]).toString(), right, y + i * rowHeight, 24, -1);
                }
            }
        }
        else {
            for (int i = 0; i < 5; ++i) {
                g.setClip(88 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 220);
                BitmapFont.drawString(g, 1, new StringBuffer().append(i + 1).append("- ").toString(), left, y + i * rowHeight, 20, -1);
                g.setClip((BitmapFont.stringWidth(1, "1- ") + left > 88 - (SpriteManager.images[5].getWidth() >> 1)) ? (BitmapFont.stringWidth(1, "1- ") + left) : (88 - (SpriteManager.images[5].getWidth() >> 1)), 0, BitmapFont.stringWidth(1, "XXXXXXXX"), 220);
                g.clipRect(88 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 220);
                BitmapFont.drawString(g, 1, ranks[i][0], BitmapFont.stringWidth(1, new StringBuffer().append(i + 1).append("- ").toString()) + left - ((BitmapFont.stringWidth(1, ranks[i][0]) > BitmapFont.stringWidth(1, "XXXXXXXX")) ? ((int)TitleScene.slidePos) : 0), y + i * rowHeight, 20, -1);
                g.setClip(88 - (SpriteManager.images[5].getWidth() >> 1), 0, SpriteManager.images[5].getWidth(), 220);
                BitmapFont.drawString(g, 1, new StringBuffer().append(" ").append(ranks[i][1]).toString(), right, y + i * rowHeight, 24, -1);
            }
        }
        // Restores the full-screen clip so later drawing is not cut to the frame.
        g.setClip(0, 0, 176, 220);
    }

    /**
     * Carga una tabla de ranking desde RankingStore; si llega corrupta restaura la copia anterior.
     */
    public static void loadRanks(final int mode) {
        // Backs up names and scores of the table being replaced; mode 0 is local and any other
        // value online, and rankSubmitted is later indexed by mode, so callers pass 0 or 1.
        for (int i = 0; i < TitleScene.localRanks.length; ++i) {
            if (mode == 0) {
                TitleScene.backupRanks[i][0] = TitleScene.localRanks[i][0];
                TitleScene.backupRanks[i][1] = TitleScene.localRanks[i][1];
            }
            else {
                TitleScene.backupRanks[i][0] = TitleScene.onlineRanks[i][0];
                TitleScene.backupRanks[i][1] = TitleScene.onlineRanks[i][1];
            }
        }
        // RankingStore field 1 is the name, field 0 the score and field 2 the id, stored into
        // columns 0, 1 and 2.
        for (int i = 0; i < 5; ++i) {
            if (mode == 0) {
                TitleScene.localRanks[i][0] = RankingStore.readEntry(0, i, 1);
                TitleScene.localRanks[i][1] = RankingStore.readEntry(0, i, 0);
                TitleScene.localRanks[i][2] = RankingStore.readEntry(0, i, 2);
            }
            else {
                TitleScene.onlineRanks[i][0] = RankingStore.readEntry(1, i, 1);
                TitleScene.onlineRanks[i][1] = RankingStore.readEntry(1, i, 0);
                TitleScene.onlineRanks[i][2] = RankingStore.readEntry(1, i, 2);
            }
        }
        boolean b = false;
        // The table is rejected if any row lacks a name or score or is named "nobody".
        for (int i = 0; i < 5; ++i) {
            if (mode == 0) {
                if (TitleScene.localRanks[i][0] == null || TitleScene.localRanks[i][1] == null || TitleScene.localRanks[i][0].equals("nobody")) {
                    b = true;
                    break;
                }
            }
            else if (TitleScene.onlineRanks[i][0] == null || TitleScene.onlineRanks[i][1] == null || TitleScene.onlineRanks[i][0].equals("nobody")) {
                b = true;
                break;
            }
        }
        // On rejection names and scores are restored from the backup, the error state is raised
        // for update's dialog, and the table is marked as not loaded.
        if (b) {
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            System.out.println(new StringBuffer().append("MODE MENU: DATOS CORRUPTOS, SE PROCEDE A RESTABLECER - TABLA: ").append(mode).toString());
            System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            for (int i = 0; i < TitleScene.localRanks.length; ++i) {
                if (mode == 0) {
                    TitleScene.localRanks[i][0] = TitleScene.backupRanks[i][0];
                    TitleScene.localRanks[i][1] = TitleScene.backupRanks[i][1];
                }
                else {
                    TitleScene.onlineRanks[i][0] = TitleScene.backupRanks[i][0];
                    TitleScene.onlineRanks[i][1] = TitleScene.backupRanks[i][1];
                }
            }
            TitleScene.resultState = 2;
            TitleScene.rankSubmitted[mode] = false;
            return;
        }
        System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        System.out.println(new StringBuffer().append("MODE MENU: DATOS RECIBIDOS OK - DATOS VALIDADOS OK - TABLA: ").append(mode).toString());
        System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        // A valid load marks the table both loaded and saved, so enterScene stops writing the
        // player into row 4, and the success state is set.
        TitleScene.rankSubmitted[mode] = true;
        TitleScene.rankSaved[mode] = true;
        TitleScene.resultState = 3;
        // The player's own score is then merged under insertRank's rules, and the result is
        // written to the ranking store.
        insertRank((mode == 0) ? TitleScene.localRanks : TitleScene.onlineRanks, 1, 0, 2, new StringBuffer().append("").append((mode == 0) ? TitleScene.localScore : TitleScene.onlineScore).toString(), TitleScene.playerName, TitleScene.playerId);
        SaveDataStore.transferStore("RNKDATA", 0);
    }
}
