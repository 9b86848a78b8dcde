/*
 * Runs one bubble-shooter game on a hex grid of 14 rows by 8 cells, with all state held in static
 * fields that ShopScreen, GameCanvas and SpriteManager also read and write. updateState,
 * updateFrame and paint each switch on GameCanvas.currentScene and hand most non-play scenes to
 * ShopScreen: scene 101 builds a fresh board through startGame, 103 slides it in from above, and
 * 104 runs updatePlay every frame. A shot moves through launch and moveShot and snaps to a cell in
 * land. Then matchGroup, markFloating and removeMarked pop and drop bubbles through the shared
 * marked array. checkEnd decides whether endGame starts the one-second wait before the result
 * scene. gameMode 0, 1 and 2 differ in how the board is built, in the drop clock and in the end
 * rule.
 */
package com.renrolia.SweetBubbles;

import java.util.Random;

import unnamed.ClipPainter;
import unnamed.SpriteImage;
import unnamed.WorldMap;

// The bubble-shooter engine: scenes above 50 (shop, level load, tips, play, pause, results),
// the hex grid, aiming, shooting, popping, dropping, the clock and the three game modes.
// ShopScreen extends it and holds the screens; everything here is static like the rest of the game.
public class BubbleGame {
    // scene numbers only the engine requests
    public static final int SCENE_TIP = 102;
    /**
     * Result scenes that endGame picks in mode 0; modes 1 and 2 end on 992 and 993 instead.
     */
    public static final int SCENE_LEVEL_DONE = 990;
    public static final int SCENE_LEVEL_FAILED = 991;

    // play field (176x220); grid coordinates are relative to the field's left edge and the ceiling
    static final int CELL = 16;
    static final int RADIUS = 8;
    static final int ROW_H = 14;
    static final int COLS = 8;
    static final int ROWS = 14;
    static final int FIELD_X = 36;
    /**
     * 8 * 16 = 128 px, so the field spans x 36 to 164 and SHOOTER_X is 36 + 64 = 100.
     */
    static final int FIELD_W = COLS * CELL;
    static final int CEILING_Y = 22;
    static final int LIMIT_Y = 172;
    static final int SHOOTER_X = FIELD_X + (FIELD_W >> 1);
    static final int SHOOTER_Y = 192;
    /**
     * Centre distance under which a moving shot counts as touching a grid bubble; two bubbles of
     * radius 8 meet at 16, so contact registers once they overlap by about 2 px.
     */
    static final int HIT_DIST = 14;
    // aim angle in SinTable units (512 a turn, 128 straight up)
    static final int AIM_MIN = 16;
    /**
     * Aim clamps: 16 units (16/512 of a turn, about 11 degrees) is kept from each horizontal, so
     * the shot never travels flat along a row.
     */
    static final int AIM_MAX = 240;
    /**
     * Turn rate in angle units per second; updatePlay scales it by 256 because aim is kept in 8.8
     * fixed point.
     */
    static final int AIM_SPEED = 192;
    /**
     * Shot speed in pixels per second: a 33 ms frame gives 380 * 33 / 1000 = 12 px, moved as three
     * 4 px steps.
     */
    static final int SHOT_SPEED = 380;
    /**
     * Special shot codes above the six colours; neither stays in grid, because land turns a
     * rainbow into a neighbour's colour and never writes a bomb.
     */
    static final int RAINBOW = 7;
    static final int BOMB = 8;
    /**
     * timeWarning is set once dropTimer falls below this many ms, which switches the HUD clock to
     * the blinking icon.
     */
    static final int WARN_MS = 2000;
    /**
     * Delay between a bomb landing and explodeBomb; drawBoard also uses it to grow the blast ring.
     */
    static final int BOMB_MS = 500;
    /**
     * Length of the intro slide in scene 103.
     */
    static final int INTRO_MS = 700;
    /**
     * In mode 1 a new row is pushed after every eighth landed shot.
     */
    static final int ZEN_SHOTS = 8;
    static final int SFX_COLLISION = 4;
    static final int SFX_SHOOT = 5;
    static final int SFX_EXPLOSION = 6;

    // fields the other classes use
    public static int coins = 0;
    public static int prevCoins = 0;
    /**
     * Stock of each consumable: index 0 bomb, 1 rainbow bubble, 2 time; updatePowerUnlocks keeps
     * it at three entries in 0..99.
     */
    public static byte[] itemCounts = new byte[3];
    public static int score = 0;
    public static int gameMode = 0;
    public static boolean timeWarning = false;
    public static boolean bombActive = false;
    public static boolean bombOver = false;
    /**
     * paintOverlay draws the board offset by boardTop - boardTopBase, so the offset is 0 during
     * play and -220 when the intro starts.
     */
    public static int boardTop = 0;
    public static int boardTopBase = 0;
    public static boolean cheatUnlocked = false;
    public static SpriteImage background;
    // [0] bomb, then 3 entries per bubble colour (particle colour = (colour-1)*3, read at +1), [19] chocolate, [20] white
    public static int[] palette = {
            0xFF3A2418,
            0xFFE8383D, 0xFFE8383D, 0xFFE8383D,
            0xFFF6D32B, 0xFFF6D32B, 0xFFF6D32B,
            0xFF4CC24A, 0xFF4CC24A, 0xFF4CC24A,
            0xFF3D7FE0, 0xFF3D7FE0, 0xFF3D7FE0,
            0xFFA650D8, 0xFFA650D8, 0xFFA650D8,
            0xFFF28A2E, 0xFFF28A2E, 0xFFF28A2E,
            0xFF5B3420, 0xFFFFFFFF
    };
    public static boolean playerDone = false;
    public static boolean playerWon = false;
    public static boolean playerLost = false;

    // the board
    static byte[][] grid = new byte[ROWS][COLS];
    /**
     * Scratch flags that matchGroup, markFloating and explodeBomb set and removeMarked consumes;
     * spawnMarked reads them in between to place effects.
     */
    static boolean[][] marked = new boolean[ROWS][COLS];
    /**
     * Flips on each pushRow so that every row keeps its horizontal shift after moving down one
     * row.
     */
    static int rowParity = 0;
    /**
     * Rows the ceiling has come down in mode 0; ceilingY moves the whole grid down 14 px for each.
     */
    static int ceilingRows = 0;
    /**
     * How many colours (1..colourCount) new random bubbles may take.
     */
    static int colourCount = 3;
    static Random random = new Random();

    // shooter and shot
    static int aim = 128 << 8;
    /**
     * Colour loaded in the shooter and the one shown as next; launch moves next into current.
     */
    static int current;
    static int next;
    static boolean flying;
    /**
     * Shot position in 16.16 fixed point screen coordinates; flyDX and flyDY are the SinTable
     * components added once per pixel of travel.
     */
    static int flyX;
    static int flyY;
    static int flyDX;
    static int flyDY;
    static int flyColour;
    static boolean aimTouch;
    /**
     * Milliseconds left for the recoil sprite, set to 150 by launch.
     */
    static int recoil;

    // clock, modes, effects
    static int dropPeriod;
    static int dropTimer;
    static int drops;
    /**
     * Landed coloured or rainbow shots in this game; bombs do not count.
     */
    static int shots;
    static int bombTimer;
    /**
     * Landing cell of the live bomb as row * COLS + col, -1 when none.
     */
    static int bombCell = -1;
    static boolean ending;
    /**
     * Milliseconds left between endGame and the request for resultScene.
     */
    static int endTimer;
    static int resultScene;
    static int introTime;
    /**
     * Pixels the result panel still has to slide up; the result input handlers only get true once
     * it reaches 0.
     */
    static int resultDy;
    static boolean gamePaused;

    // falling bubbles (time < 0) and syrup splashes (time = ms left)
    private static final int MAX_FX = 48;
    private static final float[] fxX = new float[MAX_FX];
    private static final float[] fxY = new float[MAX_FX];
    private static final float[] fxV = new float[MAX_FX];
    private static final int[] fxColour = new int[MAX_FX];
    private static final int[] fxTime = new int[MAX_FX];
    private static int fxCount;

    // ---------------------------------------------------------------- scene dispatch

    public static void updateState() {
        // Entry step of the scene just set in GameCanvas.currentScene. For 101 it stops the music,
        // loads the play images and builds a fresh game, so that updateFrame can then choose the
        // intro for an already built level.
        switch (GameCanvas.currentScene) {
            case 100:
                enterShop();
                break;
            case 101:
                SoundManager.stopMusic();
                loadGameImages();
                startGame();
                ShopScreen.updateBonus();
                break;
            case 103:
                introTime = 0;
                // The board starts a full screen (220 px) above its place and updateFrame slides
                // it down over INTRO_MS.
                boardTop = boardTopBase - 220;
                break;
            case 104:
                // from the intro the clock starts, from the pause menu it goes on where it stopped
                gamePaused = false;
                aimTouch = false;
                boardTop = boardTopBase;
                SoundManager.play((byte) 2, true, 0);
                break;
            case 105:
                ShopScreen.updateFlight();
                break;
            case 106:
                ShopScreen.updatePopping();
                break;
            case 107:
                ShopScreen.fireBall();
                break;
            case SCENE_LEVEL_DONE:
                // Each result scene starts its panel 220 px down; slideResult brings it to 0.
                resultDy = 220;
                SoundManager.play((byte) 3, false, 0);
                ShopScreen.computeBouncePath(gameMode == 0);
                break;
            case SCENE_LEVEL_FAILED:
                resultDy = 220;
                SoundManager.play((byte) 4, false, 0);
                break;
            case 992:
            case 993:
                resultDy = 220;
                // Modes 1 and 2 share the sound choice: sound 3 when endGame set playerWon or
                // playerLost, otherwise sound 4.
                SoundManager.play((byte) ((playerWon || playerLost) ? 3 : 4), false, 0);
                ShopScreen.computeBouncePath(gameMode == 0);
                break;
            case 109:
                SpriteManager.markDirty(5);
                SpriteManager.markDirty(17);
                SpriteManager.markDirty(81);
                SpriteManager.refreshImages(true);
                break;
        }
    }

    public static void updateFrame() {
        // Frame time in ms as GameCanvas measured it; the play code works in whole milliseconds.
        final long dt = GameCanvas.frameDelta;
        switch (GameCanvas.currentScene) {
            case 100:
                ShopScreen.countBubbles();
                break;
            case 101:
                // startGame has already run for scene 101, so chooseIntro sees the level it built.
                GameCanvas.requestScene(chooseIntro());
                break;
            case SCENE_TIP:
                ShopScreen.useItem(currentLevel());
                break;
            case 103:
                ShopScreen.updateSpriteAnim(dt);
                introTime += (int) dt;
                // Once INTRO_MS has passed the board is put exactly in place, and scene 104 starts
                // play.
                if (introTime >= INTRO_MS) {
                    boardTop = boardTopBase;
                    GameCanvas.requestScene(104);
                } else {
                    // Linear slide: at introTime 350 of 700 the board is drawn 220 * 350 / 700 =
                    // 110 px above its place.
                    boardTop = boardTopBase - 220 * (INTRO_MS - introTime) / INTRO_MS;
                }
                break;
            case 104:
                updatePlay((int) dt);
                break;
            case 105:
                ShopScreen.updateLightning();
                break;
            case 106:
                ShopScreen.aimPath();
                break;
            case 107:
                ShopScreen.handleResultInput();
                break;
            case SCENE_LEVEL_DONE:
                slideResult(dt);
                // Each result handler learns whether the panel has finished sliding in.
                ShopScreen.handleUpdateInput(resultDy == 0);
                break;
            case SCENE_LEVEL_FAILED:
                slideResult(dt);
                ShopScreen.handleResultScrollInput(resultDy == 0);
                break;
            case 992:
            case 993:
                slideResult(dt);
                ShopScreen.handleRecordInput(resultDy == 0);
                break;
            case 109:
                ShopScreen.updateScroll();
                break;
        }
    }

    public static void paint(final ClipPainter g) {
        // The full-screen clip is reset before each scene draws, since the play drawing narrows it
        // for the ceiling and the gauge.
        g.setClip(0, 0, 176, 220);
        switch (GameCanvas.currentScene) {
            case 100:
                ShopScreen.drawSpinWheel(g);
                break;
            case 101:
                paintOverlay(g, 15);
                break;
            case SCENE_TIP:
                paintOverlay(g, 15);
                ShopScreen.paint(g);
                break;
            case 103:
                paintOverlay(g, 15);
                if (gameMode == 0) {
                    // Adventure label "world-level", both shown counting from 1.
                    BitmapFont.drawString(g, 0, (WorldMap.currentWorld + 1) + "-" + (currentLevel() + 1), 88, 110, 3, -1);
                }
                break;
            case 104:
                paintOverlay(g, 15);
                SpriteManager.drawParticles(g, true);
                SpriteManager.drawFlyingParticles(g, true);
                // The soft buttons are hidden during the end wait.
                if (!ending) {
                    GameCanvas.drawButtons(g, -1, -1, 22);
                }
                break;
            case 105:
            case 106:
            case 107:
                ShopScreen.drawPowerItems(g);
                break;
            case SCENE_LEVEL_DONE:
                ShopScreen.paintResultScreen(g, resultDy);
                break;
            case SCENE_LEVEL_FAILED:
                ShopScreen.paintPauseMenu(g, resultDy);
                break;
            case 992:
            case 993:
                ShopScreen.paintRecordScreen(g, resultDy);
                break;
            case 109:
                ShopScreen.paintLoading(g);
                break;
        }
    }

    // touch aiming: aim while pressed or dragged above the soft keys, shoot on release
    public static void handleInput() {
        // Touch does nothing outside play, during the one-second end wait or while paused.
        if (GameCanvas.currentScene != 104 || ending || gamePaused) {
            return;
        }
        final int state = GameCanvas.pointerState[0];
        final int px = GameCanvas.pointerX[0];
        final int py = GameCanvas.pointerY[0];
        if (state == 1 || state == 2) {
            if (state == 1) {
                // A press on a consumable slot uses it; aimTouch is cleared so the later release
                // cannot fire a shot.
                final int k = itemAt(px, py);
                if (k >= 0) {
                    useConsumable(k);
                    aimTouch = false;
                    GameCanvas.clearPointers();
                    return;
                }
            }
            // Only points above y 193 and right of x 26 aim, which keeps the consumable column and
            // the bottom strip out of aiming.
            if (py < 193 && px >= FIELD_X - 10) {
                aimAt(px, py);
                aimTouch = true;
            }
        } else if (state == 0 && aimTouch) {
            aimTouch = false;
            // Releasing at or below y 193 drops the aim without shooting.
            if (py < 193) {
                launch();
            }
        }
    }

    // called twice when the game is hidden in 104 (canvas, then the pause menu entry)
    public static void pauseGame() {
        gamePaused = true;
        aimTouch = false;
    }

    // flags: 1 background, 2 board, 4 shooter and shot, 8 HUD (the pause menu passes 11: all but the shooter)
    public static void paintOverlay(final ClipPainter g, final int flags) {
        // The board and the shooter use both offsets (scroll shake plus the intro slide), the HUD
        // only the vertical one, and drawBackground applies the scroll itself.
        final int ox = ShopScreen.scrollDeltaX;
        final int oy = boardTop - boardTopBase + ShopScreen.scrollDeltaY;
        g.setClip(0, 0, 176, 220);
        if ((flags & 1) != 0) {
            drawBackground(g);
        }
        if ((flags & 2) != 0) {
            drawBoard(g, ox, oy);
        }
        if ((flags & 4) != 0) {
            drawShooter(g, ox, oy);
        }
        if ((flags & 8) != 0) {
            drawHud(g, oy);
        }
        g.setClip(0, 0, 176, 220);
    }

    // after PLYDATA is loaded: the consumables array must have its 3 counts within 0..99
    public static void updatePowerUnlocks() {
        // A missing or wrongly sized array is replaced by a three-entry one that keeps up to the
        // first three old counts.
        if (itemCounts == null || itemCounts.length != 3) {
            final byte[] counts = new byte[3];
            if (itemCounts != null) {
                System.arraycopy(itemCounts, 0, counts, 0, Math.min(3, itemCounts.length));
            }
            itemCounts = counts;
        }
        for (int i = 0; i < 3; i++) {
            // Each count is then clamped into 0..99.
            if (itemCounts[i] < 0) {
                itemCounts[i] = 0;
            } else if (itemCounts[i] > 99) {
                itemCounts[i] = 99;
            }
        }
    }

    // ---------------------------------------------------------------- scene entries

    private static void enterShop() {
        SpriteManager.markDirty(5);
        SpriteManager.markDirty(17);
        SpriteManager.markDirty(18);
        SpriteManager.markDirty(20);
        SpriteManager.markDirty(26);
        SpriteManager.markDirty(38);
        SpriteManager.markDirty(48);
        SpriteManager.markDirty(49);
        for (int i = 55; i <= 60; i++) {
            SpriteManager.markDirty(i);
        }
        SpriteManager.markDirty(69);
        SpriteManager.refreshImages(true);

        // Sprite sizes are read after refreshImages; a sprite that is not loaded gives 0, and the
        // layout falls back to its constants.
        final int panelH = imageHeight(5);
        final int iconH = imageHeight(38);
        ShopScreen.itemCount = (GameCanvas.tick == 2) ? 3 : 4;
        // item row centre as drawSpinWheel draws it; the text box sits under it
        ShopScreen.itemRowY = 110 - (panelH >> 1) + (panelH >> 2) + (iconH >> 1);
        // Panel x is kept within 100..154, whatever the sprite width.
        ShopScreen.panelX = Math.min(154, Math.max(imageWidth(5) - 16, 100));
        ShopScreen.panelWidth = 3 * BitmapFont.getHeight(1) + 8;
        ShopScreen.titleY = 110 + (panelH >> 2);
        // The panel is centred vertically on titleY.
        ShopScreen.panelY = ShopScreen.titleY - (ShopScreen.panelWidth >> 1);
        ShopScreen.nextScreen = -1;
        ShopScreen.selectedItem = 0;
        ShopScreen.lastSelectedItem = -1;
        ShopScreen.pendingItem = -1;
        ShopScreen.slideOffset = 176;
        // Coin count on entering the shop, kept for comparison with the later total.
        prevCoins = coins;
    }

    private static void loadGameImages() {
        // Every sprite used in play is marked, then a single refreshImages call loads them
        // together.
        final int[] ids = {3, 4, 13, 14, 17, 18, 22, 23, 24, 25, 27, 29, 30, 31, 32, 33, 34, 35, 36, 37,
                55, 56, 57, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 73, 74, 75, 76, 77, 78, 79, 80,
                82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 126, 127, 128, 129};
        for (int i = 0; i < ids.length; i++) {
            SpriteManager.markDirty(ids[i]);
        }
        SpriteManager.refreshImages(true);
    }

    // after the level is built: power-up intro (adventure), mode tip (first zen / infinite game) or straight to the intro
    private static int chooseIntro() {
        if (gameMode == 0) {
            final int level = currentLevel();
            // In mode 0 ShopScreen.decrementType decides whether this level gets the power-up
            // intro; if not, play goes straight to the intro slide.
            if (ShopScreen.decrementType(level)) {
                ShopScreen.changeRow(level);
                // The tip scene is used only when GameCanvas.overlay reports a non-zero state.
                return (GameCanvas.overlay.getState() != 0) ? SCENE_TIP : 103;
            }
        } else if (gameMode == 1 && !ShopScreen.tipShown[0]) {
            ShopScreen.showTipOne();
            return SCENE_TIP;
        } else if (gameMode == 2 && !ShopScreen.tipShown[1]) {
            ShopScreen.showTipTwo();
            return SCENE_TIP;
        }
        return 103;
    }

    static int currentLevel() {
        // Selected level of the current world, counted from 0 (the intro label adds 1).
        return WorldMap.selectedLevel[WorldMap.currentWorld];
    }

    // resets the game state and builds the board of the current mode
    static void startGame() {
        // Every flag of the previous game is reset before the board is built, so no bomb, shot or
        // end wait carries over.
        score = 0;
        playerDone = false;
        playerWon = false;
        playerLost = false;
        timeWarning = false;
        bombActive = false;
        bombOver = false;
        bombCell = -1;
        boardTop = boardTopBase;
        flying = false;
        aimTouch = false;
        ending = false;
        gamePaused = false;
        recoil = 0;
        shots = 0;
        drops = 0;
        fxCount = 0;
        aim = 128 << 8;
        SpriteManager.resetParticles();
        if (gameMode == 0) {
            buildLevel(WorldMap.currentWorld, currentLevel());
            // Adventure clock gets shorter with world and level but never under 6 s: world 2,
            // level 10 gives 16000 - 4000 - 2000 = 10000 ms; world 4, level 15 gives 5000, raised
            // to 6000.
            dropPeriod = Math.max(6000, 16000 - WorldMap.currentWorld * 2000 - currentLevel() * 200);
        } else {
            clearGrid();
            // Mode 1 uses five colours, mode 2 starts with four; both start from five random rows.
            colourCount = (gameMode == 1) ? 5 : 4;
            for (int i = 0; i < 5; i++) {
                pushRow(colourCount);
            }
            dropPeriod = 10000;
        }
        dropTimer = dropPeriod;
        // Both shooter colours are picked after the board exists, so pickColour draws from colours
        // on the board.
        current = pickColour();
        next = pickColour();
    }

    private static void slideResult(final long dt) {
        if (resultDy > 0) {
            // Slides about 220 px per 400 ms plus 1 px a frame: at dt 33 it moves 18 + 1 = 19 px,
            // reaching 0 in about 12 frames.
            resultDy -= (int) (220L * dt / 400L) + 1;
            if (resultDy < 0) {
                resultDy = 0;
            }
        }
    }

    // ---------------------------------------------------------------- play (scene 104)

    private static void updatePlay(final int dt) {
        // Effects and the recoil keep running during the end wait; the early return after it
        // freezes input, the shot and the clock.
        ShopScreen.updateSpriteAnim(dt);
        ShopScreen.updateState();
        ShopScreen.markConnected();
        updateEffects(dt);
        if (recoil > 0) {
            recoil -= dt;
        }
        if (ending) {
            endTimer -= dt;
            if (endTimer <= 0) {
                GameCanvas.requestScene(resultScene);
            }
            return;
        }
        // Pause is checked before aiming and shooting, so a pause in the same frame takes
        // priority.
        if (GameCanvas.takeKey((byte) 5, true) || GameCanvas.takeKey((byte) 6, true) || GameCanvas.isButtonTapped(1)) {
            pauseGame();
            GameCanvas.requestScene(105);
            return;
        }
        // Turn per frame in 8.8 units: at dt 33, 192 * 33 * 256 / 1000 = 1622, about 6.3 angle
        // units.
        final int turn = AIM_SPEED * dt * 256 / 1000;
        if (GameCanvas.takeKey((byte) 2, false) || GameCanvas.takeKey((byte) 14, false)) {
            aim = Math.min(aim + turn, AIM_MAX << 8);
        }
        if (GameCanvas.takeKey((byte) 3, false) || GameCanvas.takeKey((byte) 16, false)) {
            aim = Math.max(aim - turn, AIM_MIN << 8);
        }
        if (GameCanvas.takeKey((byte) 4, true) || GameCanvas.takeKey((byte) 15, true)
                || GameCanvas.takeKey((byte) 0, true) || GameCanvas.takeKey((byte) 12, true)) {
            // launch returns at once while a shot is flying, so repeated presses cannot fire a
            // second shot.
            launch();
        }
        if (GameCanvas.takeKey((byte) 11, true)) {
            useConsumable(0);
        }
        if (GameCanvas.takeKey((byte) 13, true)) {
            useConsumable(1);
        }
        if (GameCanvas.takeKey((byte) 17, true)) {
            useConsumable(2);
        }
        if (flying) {
            // The shot moves in the same frame it was launched in.
            moveShot(dt);
        }
        if (bombActive) {
            bombTimer -= dt;
            if (bombTimer <= 0) {
                bombActive = false;
                // The bomb explodes once its 500 ms run out; bombActive is cleared first.
                explodeBomb();
            }
        }
        // The clock runs last, after any landing or explosion of this frame.
        updateClock(dt);
    }

    // adventure: the chocolate ceiling comes down a row when the gauge runs out; infinite: a new row is pushed in
    private static void updateClock(final int dt) {
        if (gameMode == 1 || ending) {
            timeWarning = false;
            return;
        }
        dropTimer -= dt;
        // The warning comes on 2000 ms before the drop.
        timeWarning = dropTimer < WARN_MS;
        if (dropTimer <= 0) {
            drops++;
            if (gameMode == 0) {
                // Mode 0 lowers the ceiling one row, moving the whole board 14 px nearer the
                // limit.
                ceilingRows++;
            } else {
                // Mode 2 adds colours as drops grow: 8 drops give 5 colours, 16 or more give 6.
                colourCount = Math.min(6, 4 + drops / 8);
                pushRow(colourCount);
                if (bombActive) {
                    // A pending bomb follows its cell down one row, because pushRow moved the
                    // board under it.
                    bombCell += COLS;
                }
                // Mode 2 speeds up by 250 ms per drop down to 4 s: after 4 drops the period is
                // 9000 ms, from 24 drops on it is 4000 ms.
                dropPeriod = Math.max(4000, 10000 - drops * 250);
            }
            dropTimer = dropPeriod;
            timeWarning = false;
            // A drop can push the lowest row past the limit, so the end rules are checked at once.
            checkEnd();
        }
    }

    private static void launch() {
        // Only one shot exists at a time, and none is fired while a bomb is counting down or the
        // game is ending.
        if (flying || bombActive || ending) {
            return;
        }
        final int a = aim >> 8;
        flying = true;
        flyColour = current;
        flyX = SHOOTER_X << 16;
        flyY = SHOOTER_Y << 16;
        // Reading the table a quarter turn (128 of 512) ahead gives the horizontal part; dy is
        // negated because screen y grows downward, so the shot always leaves upward.
        flyDX = SinTable.table[(a + 128) & 511];
        flyDY = -SinTable.table[a & 511];
        // The next bubble becomes current and a new next is drawn from colours still on the board.
        current = next;
        next = pickColour();
        recoil = 150;
        SoundManager.playSfx(SFX_SHOOT);
    }

    // moves the shot in steps of at most 4 px, bouncing off the side walls, until it touches the board
    private static void moveShot(final int dt) {
        // Distance for this frame in whole pixels; 380 * dt / 1000 rounds down, so for dt 33 it is
        // 12 px.
        int dist = SHOT_SPEED * dt / 1000;
        final int left = (FIELD_X + RADIUS) << 16;
        final int right = (FIELD_X + FIELD_W - RADIUS) << 16;
        while (dist > 0 && flying) {
            // Steps of at most 4 px keep the shot from skipping past the 14 px contact circle of a
            // bubble between checks.
            final int step = Math.min(4, dist);
            dist -= step;
            flyX += flyDX * step;
            flyY += flyDY * step;
            if (flyX < left) {
                // Mirrors the overshoot back inside and reverses dx: the left wall centre is x 44,
                // so a shot at x 42 continues from 46.
                flyX = left + (left - flyX);
                flyDX = -flyDX;
            } else if (flyX > right) {
                flyX = right - (flyX - right);
                flyDX = -flyDX;
            }
            // touches and snapCell work in field coordinates, with x from the field's left edge
            // and y from the current ceiling line.
            final int lx = (flyX >> 16) - FIELD_X;
            final int ly = (flyY >> 16) - ceilingY();
            if (touches(lx, ly)) {
                // land clears flying, which ends the step loop.
                land(lx, ly);
            }
        }
    }

    private static void land(final int lx, final int ly) {
        flying = false;
        final int cell = snapCell(lx, ly);
        // No free cell hangs from the ceiling or a bubble, so the shot cannot be placed and the
        // game is lost.
        if (cell < 0) {
            endGame(false);
            return;
        }
        final int row = cell / COLS;
        final int col = cell % COLS;
        // A bomb is never written into grid; it only records its cell and starts the 500 ms
        // countdown.
        if (flyColour == BOMB) {
            bombCell = cell;
            bombTimer = BOMB_MS;
            bombActive = true;
            SoundManager.playSfx(SFX_EXPLOSION);
            return;
        }
        int colour = flyColour;
        if (colour == RAINBOW) {
            // A rainbow shot takes the colour of its first occupied neighbour in the order left,
            // right, up-left, up-right, down-left, down-right.
            colour = neighbourColour(row, col);
        }
        grid[row][col] = (byte) colour;
        shots++;
        // Size of the same-colour group that includes the new bubble; the marks stay set for the
        // removal below.
        final int popped = matchGroup(row, col);
        if (popped >= 3) {
            spawnMarked(false);
            removeMarked();
            // After the pop, everything no longer linked to the top row is marked and removed as
            // falling bubbles.
            final int dropped = markFloating();
            spawnMarked(true);
            removeMarked();
            // Popped bubbles score 10, dropped ones 20: popping 4 and dropping 2 gives 40 + 40 =
            // 80.
            score += popped * 10 + dropped * 20;
            SoundManager.playSfx(SFX_EXPLOSION);
        } else {
            SoundManager.playSfx(SFX_COLLISION);
        }
        // shots already counts this landing, so mode 1 pushes a row on shots 8, 16, 24 and so on.
        if (gameMode == 1 && shots % ZEN_SHOTS == 0) {
            pushRow(colourCount);
        }
        checkEnd();
    }

    // the bomb clears its cell and the six around it, then whatever no longer hangs drops
    private static void explodeBomb() {
        // The blast uses the shared marks: the landing cell when occupied, plus each occupied
        // neighbour.
        clearMarks();
        final int row = bombCell / COLS;
        final int col = bombCell % COLS;
        marked[row][col] = grid[row][col] != 0;
        for (int k = 0; k < 6; k++) {
            final int q = neighbour(row, col, k);
            if (q >= 0 && grid[q / COLS][q % COLS] != 0) {
                marked[q / COLS][q % COLS] = true;
            }
        }
        spawnMarked(false);
        // removeMarked counts only occupied cells, so an empty landing cell adds nothing to the
        // score.
        final int popped = removeMarked();
        final int dropped = markFloating();
        spawnMarked(true);
        removeMarked();
        score += popped * 10 + dropped * 20;
        bombCell = -1;
        checkEnd();
    }

    // adventure: won on an empty board, lost past the limit line; zen/infinite: over past the line, refilled when empty
    private static void checkEnd() {
        // Only the first end counts; later landings or drops during the wait cannot change the
        // result scene.
        if (ending) {
            return;
        }
        // The limit is checked first, so a board that crosses the line loses even in mode 0.
        if (crossesLimit()) {
            endGame(false);
        } else if (boardEmpty()) {
            if (gameMode == 0) {
                endGame(true);
            } else {
                // In modes 1 and 2 a cleared board refills with four random rows and play goes on.
                for (int i = 0; i < 4; i++) {
                    pushRow(colourCount);
                }
            }
        }
    }

    static void endGame(final boolean won) {
        flying = false;
        bombActive = false;
        bombOver = false;
        timeWarning = false;
        ending = true;
        // The board stays on screen for 1000 ms before updatePlay requests resultScene.
        endTimer = 1000;
        if (gameMode == 0) {
            resultScene = won ? SCENE_LEVEL_DONE : SCENE_LEVEL_FAILED;
        } else if (gameMode == 1) {
            // Mode 1 sets playerWon when the score beats TitleScene.localScore; mode 2 sets
            // playerLost when it beats TitleScene.onlineScore.
            playerWon = score > TitleScene.localScore;
            resultScene = 992;
        } else {
            playerLost = score > TitleScene.onlineScore;
            resultScene = 993;
        }
    }

    // 0 bomb, 1 rainbow bubble, 2 time (refills the gauge; nothing to refill in zen)
    static void useConsumable(final int k) {
        // Nothing is used without stock, during a shot, a bomb or the end, or while a bomb or
        // rainbow is already loaded.
        if (itemCounts[k] <= 0 || flying || bombActive || ending || current == BOMB || current == RAINBOW) {
            return;
        }
        if (k == 2) {
            // Mode 1 has no clock, so the time item is refused and its stock kept.
            if (gameMode == 1) {
                return;
            }
            dropTimer = dropPeriod;
            timeWarning = false;
        } else {
            // The loaded colour is replaced and lost; next is unchanged.
            current = (k == 0) ? BOMB : RAINBOW;
        }
        // The stock is lowered, ShopScreen.cos(k) is told which item was used, and the PLYDATA
        // store is written through SaveDataStore.
        itemCounts[k]--;
        ShopScreen.cos(k);
        SaveDataStore.transferStore("PLYDATA", 0);
    }

    private static int itemAt(final int px, final int py) {
        // Slot k is centred at y 100, 128 or 156; a touch hits it left of x 30 and within 12 px of
        // its centre.
        for (int k = 0; k < 3; k++) {
            final int y = itemY(k);
            if (px < 30 && py > y - 13 && py < y + 13) {
                return k;
            }
        }
        return -1;
    }

    private static int itemY(final int k) {
        return 100 + k * 28;
    }

    // the aim angle that points closest to the pointer
    private static void aimAt(final int px, final int py) {
        // Pointer vector from the shooter, with y turned so that up is positive, as in launch.
        final int vx = px - SHOOTER_X;
        final int vy = SHOOTER_Y - py;
        int best = aim >> 8;
        long bestDot = Long.MIN_VALUE;
        // Tries each allowed angle and keeps the one whose direction has the largest dot product
        // with the pointer vector; all directions share the table's length, so that is the angle
        // nearest the pointer. A pointer exactly on the shooter gives 0 for every angle, and the
        // first (16) is kept.
        for (int a = AIM_MIN; a <= AIM_MAX; a++) {
            final long dot = (long) vx * SinTable.table[(a + 128) & 511] + (long) vy * SinTable.table[a & 511];
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        aim = best << 8;
    }

    // ---------------------------------------------------------------- grid rules (static, testable)

    static int ceilingY() {
        // The grid's top line: 22 px with no drops, 50 after two ceiling drops.
        return CEILING_Y + ceilingRows * ROW_H;
    }

    static boolean isShifted(final int row) {
        // Rows alternate shift; pushRow flips rowParity, so row r with parity p and row r+1 with
        // parity p^1 shift alike.
        return ((row + rowParity) & 1) != 0;
    }

    static int rowLength(final int row) {
        // Shifted rows hold 7 bubbles, so they fit the 128 px field with the half-cell offset.
        return isShifted(row) ? COLS - 1 : COLS;
    }

    static int cellX(final int row, final int col) {
        // Centre x in the field: column 0 is at 8 or, in a shifted row, 16; the last cell is at
        // 120 in a full row and 112 in a shifted one.
        return RADIUS + col * CELL + (isShifted(row) ? RADIUS : 0);
    }

    static int cellY(final int row) {
        // Centre y below the ceiling: row 0 at 8, row 13 at 190.
        return RADIUS + row * ROW_H;
    }

    static boolean inGrid(final int row, final int col) {
        return row >= 0 && row < ROWS && col >= 0 && col < rowLength(row);
    }

    // neighbour k (0 left, 1 right, 2/3 up-left/up-right, 4/5 down-left/down-right) as row*COLS+col, or -1
    static int neighbour(final int row, final int col, final int k) {
        int r = row;
        int c = col;
        if (k == 0) {
            c--;
        } else if (k == 1) {
            c++;
        } else {
            r += (k < 4) ? -1 : 1;
            // Diagonal neighours: in a shifted row column c touches columns c and c+1 of the rows
            // above and below, in a full row columns c-1 and c, because adjacent rows always have
            // opposite shift.
            c += (isShifted(row) ? 0 : -1) + (k & 1);
        }
        return inGrid(r, c) ? r * COLS + c : -1;
    }

    static void clearGrid() {
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                grid[r][c] = 0;
            }
        }
        rowParity = 0;
        ceilingRows = 0;
    }

    static void clearMarks() {
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                marked[r][c] = false;
            }
        }
    }

    // does a bubble centred at (x,y) touch the ceiling or a bubble of the grid?
    static boolean touches(final int x, final int y) {
        // Reaching the ceiling line counts as contact even with no bubble there.
        if (y <= RADIUS) {
            return true;
        }
        // Only the row under the shot and the rows next to it can hold a bubble within 14 px,
        // since rows are 14 px apart.
        final int row = (y - RADIUS) / ROW_H;
        for (int r = row - 1; r <= row + 1; r++) {
            if (r < 0 || r >= ROWS) {
                continue;
            }
            for (int c = 0; c < rowLength(r); c++) {
                if (grid[r][c] != 0) {
                    final int dx = x - cellX(r, c);
                    final int dy = y - cellY(r);
                    if (dx * dx + dy * dy < HIT_DIST * HIT_DIST) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // nearest free cell that hangs from the ceiling or from a bubble, as row*COLS+col, or -1
    static int snapCell(final int x, final int y) {
        int best = -1;
        int bestDist = Integer.MAX_VALUE;
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < rowLength(r); c++) {
                // Occupied cells are skipped, and below row 0 a cell must have an occupied
                // neighbour; row 0 always qualifies because it hangs from the ceiling.
                if (grid[r][c] != 0 || (r > 0 && !hasNeighbour(r, c))) {
                    continue;
                }
                final int dx = x - cellX(r, c);
                final int dy = y - cellY(r);
                final int d = dx * dx + dy * dy;
                // Strict comparison keeps the first cell scanned among equal distances, so ties go
                // to the higher row and then the left column.
                if (d < bestDist) {
                    bestDist = d;
                    best = r * COLS + c;
                }
            }
        }
        return best;
    }

    static boolean hasNeighbour(final int row, final int col) {
        for (int k = 0; k < 6; k++) {
            final int q = neighbour(row, col, k);
            if (q >= 0 && grid[q / COLS][q % COLS] != 0) {
                return true;
            }
        }
        return false;
    }

    // marks the group of the colour of (row,col) connected to it; returns its size
    static int matchGroup(final int row, final int col) {
        clearMarks();
        final int colour = grid[row][col];
        if (colour == 0) {
            return 0;
        }
        // Each cell is marked before it is pushed and so is pushed at most once; 112 entries
        // always suffice.
        final int[] stack = new int[ROWS * COLS];
        int top = 0;
        int count = 0;
        stack[top++] = row * COLS + col;
        marked[row][col] = true;
        while (top > 0) {
            final int p = stack[--top];
            count++;
            for (int k = 0; k < 6; k++) {
                final int q = neighbour(p / COLS, p % COLS, k);
                if (q >= 0 && !marked[q / COLS][q % COLS] && grid[q / COLS][q % COLS] == colour) {
                    marked[q / COLS][q % COLS] = true;
                    stack[top++] = q;
                }
            }
        }
        return count;
    }

    // marks every bubble not connected to the top row; returns how many
    static int markFloating() {
        // Flood fill from every occupied top-row cell; held marks what still hangs from the
        // ceiling.
        final boolean[][] held = new boolean[ROWS][COLS];
        final int[] stack = new int[ROWS * COLS];
        int top = 0;
        for (int c = 0; c < rowLength(0); c++) {
            if (grid[0][c] != 0) {
                held[0][c] = true;
                stack[top++] = c;
            }
        }
        while (top > 0) {
            final int p = stack[--top];
            for (int k = 0; k < 6; k++) {
                final int q = neighbour(p / COLS, p % COLS, k);
                if (q >= 0 && !held[q / COLS][q % COLS] && grid[q / COLS][q % COLS] != 0) {
                    held[q / COLS][q % COLS] = true;
                    stack[top++] = q;
                }
            }
        }
        int count = 0;
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                // Overwrites all marks, so marks left from an earlier group do not carry into the
                // drop.
                marked[r][c] = grid[r][c] != 0 && !held[r][c];
                if (marked[r][c]) {
                    count++;
                }
            }
        }
        return count;
    }

    static int removeMarked() {
        int count = 0;
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                if (marked[r][c]) {
                    // Marked empty cells are cleared too but not counted.
                    if (grid[r][c] != 0) {
                        count++;
                    }
                    grid[r][c] = 0;
                    marked[r][c] = false;
                }
            }
        }
        return count;
    }

    // pops the group at (row,col) when it has 3 or more bubbles, then drops what no longer hangs; returns bubbles removed
    static int popAndDrop(final int row, final int col) {
        // The same pop and drop sequence land runs, without effects or score; a group under 3
        // leaves the board untouched and the marks cleared.
        if (matchGroup(row, col) < 3) {
            clearMarks();
            return 0;
        }
        int count = removeMarked();
        markFloating();
        count += removeMarked();
        return count;
    }

    static boolean boardEmpty() {
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                if (grid[r][c] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    // a bubble reaching below the limit line (the ceiling lowers every row with it)
    static boolean crossesLimit() {
        // Scans from the bottom up, so the lowest occupied row alone decides.
        for (int r = ROWS - 1; r >= 0; r--) {
            for (int c = 0; c < COLS; c++) {
                if (grid[r][c] != 0) {
                    // With no ceiling drops the line is crossed from row 10 on (22 + 8 + 140 + 8 =
                    // 178 > 172, while row 9 gives 164); each ceiling drop makes that one row
                    // earlier.
                    return ceilingY() + cellY(r) + RADIUS > LIMIT_Y;
                }
            }
        }
        return false;
    }

    // a new random row enters at the top, the others move down one row keeping their place
    static void pushRow(final int colours) {
        // Each row moves down one; row 13 is overwritten and its bubbles are discarded.
        for (int r = ROWS - 1; r > 0; r--) {
            for (int c = 0; c < COLS; c++) {
                grid[r][c] = grid[r - 1][c];
            }
        }
        // Parity flips before the new row is filled, so rowLength(0) already reflects the new
        // row's shift.
        rowParity ^= 1;
        for (int c = 0; c < COLS; c++) {
            // The new top row has random colours 1..colours, and its outside eighth cell stays 0
            // when shifted.
            grid[0][c] = (c < rowLength(0)) ? (byte) (1 + random.nextInt(colours)) : 0;
        }
    }

    // adventure layout: same board for the same world and level
    static void buildLevel(final int world, final int level) {
        clearGrid();
        // A fixed seed per world and level makes java.util.Random give the same sequence, so the
        // layout repeats exactly; each cell always draws two numbers to keep that sequence
        // aligned.
        final Random rnd = new Random(world * 1000 + level * 37 + 1);
        // Starting rows grow by one every 4 levels up to 8: level 0 has 4, level 9 has 6, level 16
        // on has 8.
        final int rows = Math.min(4 + level / 4, 8);
        // Colours grow with the world and every 7 levels, up to 6.
        colourCount = Math.min(3 + world + level / 7, 6);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < rowLength(r); c++) {
                int colour = 1 + rnd.nextInt(colourCount);
                final int pick = rnd.nextInt(3);
                // One draw in three copies the left neighbour and one in three the bubble above,
                // which builds same-colour clusters.
                if (pick == 0 && c > 0) {
                    colour = grid[r][c - 1];
                } else if (pick == 1 && r > 0) {
                    // The column is clamped because the row above may be a 7-cell shifted row.
                    colour = grid[r - 1][Math.min(c, rowLength(r - 1) - 1)];
                }
                grid[r][c] = (byte) colour;
            }
        }
    }

    // the next bubble takes a colour still on the board
    static int pickColour() {
        // Indexed by colour 1..6; index 0 stays unused.
        final boolean[] present = new boolean[7];
        int n = 0;
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                final int colour = grid[r][c];
                if (colour > 0 && colour < 7 && !present[colour]) {
                    present[colour] = true;
                    n++;
                }
            }
        }
        if (n == 0) {
            // With an empty board any colour up to colourCount may come.
            return 1 + random.nextInt(colourCount);
        }
        // Picks the k-th present colour, so each colour on the board is equally likely whatever
        // its count.
        int k = random.nextInt(n);
        for (int colour = 1; colour < 7; colour++) {
            if (present[colour] && k-- == 0) {
                return colour;
            }
        }
        return 1;
    }

    private static int neighbourColour(final int row, final int col) {
        for (int k = 0; k < 6; k++) {
            final int q = neighbour(row, col, k);
            if (q >= 0 && grid[q / COLS][q % COLS] != 0) {
                return grid[q / COLS][q % COLS];
            }
        }
        // With no occupied neighbour (a lone landing against the ceiling), the rainbow takes a
        // random colour.
        return 1 + random.nextInt(colourCount);
    }

    // ---------------------------------------------------------------- effects

    // popped bubbles burst into particles and leave syrup; dropped ones fall
    private static void spawnMarked(final boolean falling) {
        // Effects are placed in screen coordinates at the moment of removal, so they stay put
        // while the board moves.
        final int top = ceilingY();
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                if (!marked[r][c] || grid[r][c] == 0) {
                    continue;
                }
                final int colour = grid[r][c];
                final int x = FIELD_X + cellX(r, c);
                final int y = top + cellY(r);
                // Falling bubbles get time -1 and start rising at 1.5 px per 16 ms; popped ones
                // leave a syrup splash for 300 ms.
                addFx(x, y, colour, falling ? -1 : 300, falling ? -1.5F : 0F);
                if (!falling) {
                    for (int i = 0; i < 3; i++) {
                        // Three burst particles per popped bubble with random sideways and upward
                        // speeds, coloured through the palette index (colour-1)*3.
                        SpriteManager.addParticle(x << 16, y << 16, GameCanvas.randomRange(-4, 4) << 16,
                                -GameCanvas.randomRange(2, 5) << 16, 0, 1 << 15, 5 << 16, 1 << 16, 450,
                                (colour - 1) * 3, (byte) 4);
                    }
                    // One more particle falling downward, given the bubble's palette colour
                    // directly.
                    SpriteManager.addParticle(x << 16, y << 16, GameCanvas.randomRange(-3, 3) << 16,
                            GameCanvas.randomRange(2, 4) << 16, 0, 0, 4 << 16, 0, 350, palette[(colour - 1) * 3 + 1], (byte) 6);
                }
            }
        }
    }

    private static void addFx(final int x, final int y, final int colour, final int time, final float v) {
        // Effects past 48 are silently skipped.
        if (fxCount >= MAX_FX) {
            return;
        }
        fxX[fxCount] = x;
        fxY[fxCount] = y;
        fxV[fxCount] = v;
        fxColour[fxCount] = colour;
        fxTime[fxCount] = time;
        fxCount++;
    }

    private static void updateEffects(final int dt) {
        for (int i = 0; i < fxCount; i++) {
            boolean done;
            if (fxTime[i] < 0) {
                // Gravity of 0.02 px per ms²-step: a bubble starting at -1.5 slows to -1.18 after
                // a 16 ms frame and then falls faster each frame.
                fxV[i] += 0.02F * dt;
                fxY[i] += fxV[i] * dt / 16F;
                // Removed once past y 240, below the 220 px screen.
                done = fxY[i] > 240;
            } else {
                fxTime[i] -= dt;
                done = fxTime[i] <= 0;
            }
            if (done) {
                // The finished entry is replaced by the last one and i is stepped back so that
                // moved entry is updated too.
                fxCount--;
                fxX[i] = fxX[fxCount];
                fxY[i] = fxY[fxCount];
                fxV[i] = fxV[fxCount];
                fxColour[i] = fxColour[fxCount];
                fxTime[i] = fxTime[fxCount];
                i--;
            }
        }
    }

    // ---------------------------------------------------------------- drawing

    private static void drawBackground(final ClipPainter g) {
        final SpriteImage tile = SpriteManager.images[71];
        // The tiled background is built once from sprite 71 and cached in background.
        if (background == null && tile != null) {
            background = ShopScreen.makeTiledImage(176, 220, tile);
            ShopScreen.tileImage(background, tile, 0, 0);
        }
        if (background != null) {
            g.drawImage(background, ShopScreen.scrollDeltaX - 2, ShopScreen.scrollDeltaY - 2, 20);
        } else {
            // Plain fill when the tile sprite is not loaded.
            g.setArgb(palette[19]);
            g.fillRect(0, 0, 176, 220);
        }
    }

    private static void drawBoard(final ClipPainter g, final int ox, final int oy) {
        // Screen y of the ceiling line, including the intro and shake offset.
        final int top = ceilingY() + oy;
        // chocolate ceiling down to the current ceiling line
        g.setClip(FIELD_X + ox, 0, FIELD_W, 220);
        final SpriteImage bar = SpriteManager.images[34];
        if (bar != null) {
            // Chocolate tiles stack upward from the ceiling line until one sticks out above the
            // screen top, so the whole band above the grid is covered.
            for (int y = top - bar.getHeight(); y > -bar.getHeight(); y -= bar.getHeight()) {
                for (int x = FIELD_X + ox; x < FIELD_X + FIELD_W + ox; x += bar.getWidth()) {
                    g.drawImage(bar, x, y, 20);
                }
            }
        } else {
            g.setArgb(palette[0]);
            g.fillRect(FIELD_X + ox, 0, FIELD_W, top);
        }
        final SpriteImage eclair = SpriteManager.images[37];
        if (eclair != null) {
            for (int x = FIELD_X + ox; x < FIELD_X + FIELD_W + ox; x += SpriteManager.getSpriteWidth(0)) {
                g.drawImage(eclair, x, top, 6);
            }
        }
        g.setClip(0, 0, 176, 220);
        // limit line
        if (SpriteManager.images[35] != null) {
            g.drawImage(SpriteManager.images[35], SHOOTER_X + ox, LIMIT_Y + oy, 3);
        } else {
            g.setArgb(palette[1]);
            g.fillRect(FIELD_X + ox, LIMIT_Y + oy, FIELD_W, 1);
        }
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < rowLength(r); c++) {
                if (grid[r][c] != 0) {
                    // During the bomb countdown its blast cells blink.
                    if (bombActive && bombCell >= 0 && isBlastCell(r, c) && GameCanvas.isFlashing(10)) {
                        continue;
                    }
                    drawBall(g, grid[r][c], FIELD_X + cellX(r, c) + ox, top + cellY(r));
                }
            }
        }
        for (int i = 0; i < fxCount; i++) {
            // Falling bubbles draw as balls; splashes use sprite 85 + colour when loaded.
            if (fxTime[i] < 0) {
                drawBall(g, fxColour[i], (int) fxX[i] + ox, (int) fxY[i] + oy);
            } else if (SpriteManager.images[85 + fxColour[i]] != null) {
                g.drawImage(SpriteManager.images[85 + fxColour[i]], (int) fxX[i] + ox, (int) fxY[i] + oy, 3);
            }
        }
        if (bombActive && bombCell >= 0) {
            // The blast ring grows from 16 px to 64 px: with 250 of 500 ms left it is 48 * 250 /
            // 500 + 16 = 40 px.
            final int size = CELL * 3 * (BOMB_MS - bombTimer) / BOMB_MS + CELL;
            g.setArgb(palette[20]);
            g.setAlpha(160);
            g.fillRoundRect(FIELD_X + cellX(bombCell / COLS, bombCell % COLS) + ox - (size >> 1),
                    top + cellY(bombCell / COLS) - (size >> 1), size, size, size, size);
            // Alpha is set back to opaque so later drawing is not translucent.
            g.setAlpha(255);
        }
        // chocolate frame
        SpriteManager.drawSprite(g, 8, FIELD_X - 2 + ox, 3 + oy);
        SpriteManager.drawSprite(g, 9, FIELD_X + FIELD_W + 2 + ox, 21 + oy);
        SpriteManager.drawSprite(g, 10, FIELD_X - 5 + ox, 194 + oy);
    }

    private static boolean isBlastCell(final int r, final int c) {
        final int br = bombCell / COLS;
        final int bc = bombCell % COLS;
        if (r == br && c == bc) {
            return true;
        }
        for (int k = 0; k < 6; k++) {
            if (neighbour(br, bc, k) == r * COLS + c) {
                return true;
            }
        }
        return false;
    }

    private static void drawShooter(final ClipPainter g, final int ox, final int oy) {
        final int sx = SHOOTER_X + ox;
        final int sy = SHOOTER_Y + oy;
        // Aim dots only show while a shot can be fired in play.
        if (!flying && !ending && GameCanvas.currentScene == 104) {
            drawAimDots(g, ox, oy);
        }
        SpriteManager.drawSprite(g, 6, sx, 219 + oy);
        // Sprite 5 replaces 4 for 150 ms after each launch.
        SpriteManager.drawSprite(g, (recoil > 0) ? 5 : 4, sx, 210 + oy);
        if (!ending) {
            // Once the game ends the loaded bubble is no longer drawn.
            drawBall(g, current, sx, sy);
        }
        if (flying) {
            drawBall(g, flyColour, (flyX >> 16) + ox, (flyY >> 16) + oy);
        }
    }

    // dots along the path the shot will take, with its bounces
    private static void drawAimDots(final ClipPainter g, final int ox, final int oy) {
        // Repeats moveShot's path in 4 px steps with the same wall bounce, stopping where the shot
        // would first touch.
        final int a = aim >> 8;
        int x = SHOOTER_X << 16;
        int y = SHOOTER_Y << 16;
        int dx = SinTable.table[(a + 128) & 511];
        final int dy = -SinTable.table[a & 511];
        final int left = (FIELD_X + RADIUS) << 16;
        final int right = (FIELD_X + FIELD_W - RADIUS) << 16;
        final SpriteImage dot = SpriteManager.images[30];
        // At most 40 steps, so the preview reaches 160 px.
        for (int i = 1; i <= 40; i++) {
            x += dx * 4;
            y += dy * 4;
            if (x < left) {
                x = left + (left - x);
                dx = -dx;
            } else if (x > right) {
                x = right - (x - right);
                dx = -dx;
            }
            if (touches((x >> 16) - FIELD_X, (y >> 16) - ceilingY())) {
                break;
            }
            // A dot every fourth step from the eighth, so at most nine dots, 16 px apart, none
            // right at the shooter.
            if (i % 4 == 0 && i > 4) {
                if (dot != null) {
                    g.drawImage(dot, (x >> 16) + ox, (y >> 16) + oy, 3);
                } else {
                    g.setArgb(palette[20]);
                    g.fillRect((x >> 16) + ox - 1, (y >> 16) + oy - 1, 2, 2);
                }
            }
        }
    }

    private static void drawHud(final ClipPainter g, final int oy) {
        // score and coins
        if (SpriteManager.images[32] != null) {
            g.drawImage(SpriteManager.images[32], 2, 2 + oy, 20);
        }
        // Text is centred on the panel sprite; when it is missing the 40 by 14 fallback size is
        // used.
        BitmapFont.drawString(g, 1, "" + score, 2 + (Math.max(imageWidth(32), 40) >> 1), 2 + (Math.max(imageHeight(32), 14) >> 1) + oy, 3, -1);
        if (SpriteManager.images[33] != null) {
            g.drawImage(SpriteManager.images[33], 174, 2 + oy, 24);
        }
        BitmapFont.drawString(g, 1, "" + coins, 174 - (Math.max(imageWidth(33), 30) >> 1), 2 + (Math.max(imageHeight(33), 14) >> 1) + oy, 3, -1);
        // next bubble
        if (SpriteManager.images[31] != null) {
            g.drawImage(SpriteManager.images[31], 62, 206 + oy, 3);
        }
        drawBall(g, next, 62, 206 + oy);
        // clock: gauge emptying toward the next drop, hourglass when it is about to fall
        if (gameMode != 1) {
            // When the warning is on the clock icon switches to sprite 85 and blinks.
            final SpriteImage icon = SpriteManager.images[timeWarning ? 85 : 80];
            if (icon != null && (!timeWarning || GameCanvas.isFlashing(20))) {
                g.drawImage(icon, 17, 24 + oy, 17);
            }
            final SpriteImage gauge = SpriteManager.images[27];
            final int gy = 24 + Math.max(imageHeight(80), 14) + oy;
            final int gh = (gauge != null) ? gauge.getHeight() : 40;
            // The gauge height shrinks with the time left: gh 40 with 5000 of 10000 ms left shows
            // 20 px; dropPeriod is floored at 1 against division by zero.
            final int filled = gh * Math.max(dropTimer, 0) / Math.max(dropPeriod, 1);
            // Clipping to the bottom part makes the gauge empty from the top down.
            g.setClip(0, gy + gh - filled, 34, filled);
            if (gauge != null) {
                g.drawImage(gauge, 17, gy, 17);
            } else {
                g.setArgb(timeWarning ? palette[1] : palette[4]);
                g.fillRect(13, gy, 8, gh);
            }
            g.setClip(0, 0, 176, 220);
        }
        // consumables, touch or keys 1/3/7
        for (int k = 0; k < 3; k++) {
            final int y = itemY(k) + oy;
            if (SpriteManager.images[55 + k] != null) {
                // Each slot sprite is scaled by ShopScreen.slotOffsets[k], then the scale is put
                // back to 256.
                g.setScale(256 + ShopScreen.slotOffsets[k], 256 + ShopScreen.slotOffsets[k]);
                g.drawImage(SpriteManager.images[55 + k], 14, y, 3);
                g.setScale(256, 256);
            }
            BitmapFont.drawString(g, 1, "" + itemCounts[k], 28, y + 6, 3, -1);
        }
        ShopScreen.drawAimLine(g, 17, 218 + oy);
    }

    static void drawBall(final ClipPainter g, int colour, final int x, final int y) {
        // The bomb draws as a dark disc with a blinking spark.
        if (colour == BOMB) {
            g.setArgb(palette[0]);
            g.fillRoundRect(x - 7, y - 7, 14, 14, 14, 14);
            if (GameCanvas.isFlashing(20)) {
                g.setArgb(palette[16]);
                g.fillRect(x - 1, y - 10, 3, 4);
            }
            return;
        }
        if (colour == RAINBOW) {
            // A rainbow cycles through colours 1..6 every three frames: frames 0-2 show 1, 3-5
            // show 2, and frame 18 starts over.
            colour = 1 + (GameCanvas.frameNumber / 3) % 6;
        }
        // 0 (empty) and other codes draw nothing.
        if (colour < 1 || colour > 6) {
            return;
        }
        final SpriteImage img = SpriteManager.images[60 + colour];
        if (img != null) {
            g.drawImage(img, x, y, 3);
        } else {
            // Fallback disc in the colour's middle palette entry: colour 1 uses palette[1], colour
            // 6 palette[16].
            g.setArgb(palette[(colour - 1) * 3 + 1]);
            g.fillRoundRect(x - RADIUS, y - RADIUS, CELL, CELL, CELL, CELL);
        }
    }

    private static int imageWidth(final int id) {
        // A missing sprite gives 0, letting callers fall back to their own sizes through Math.max.
        return (SpriteManager.images[id] != null) ? SpriteManager.images[id].getWidth() : 0;
    }

    private static int imageHeight(final int id) {
        return (SpriteManager.images[id] != null) ? SpriteManager.images[id].getHeight() : 0;
    }
}
