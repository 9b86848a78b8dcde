package com.renrolia.SweetBubbles;

import static com.renrolia.SweetBubbles.GameHarness.DOWN;
import static com.renrolia.SweetBubbles.GameHarness.FIRE;
import static com.renrolia.SweetBubbles.GameHarness.LEFT_SOFT;
import static com.renrolia.SweetBubbles.GameHarness.RIGHT_SOFT;
import static com.renrolia.SweetBubbles.GameHarness.UP;
import static com.renrolia.SweetBubbles.GameHarness.key;
import static com.renrolia.SweetBubbles.GameHarness.pressWhileIn;
import static com.renrolia.SweetBubbles.GameHarness.waitScene;
import static com.renrolia.SweetBubbles.GameHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.WorldMap;

/**
 * Playing, from the Midlet in headless MicroEmulator, in one game start: an adventure level won and one lost, the
 * pause menu, and the zen and infinite games to their results, records and ranking. The board is brought near its end
 * through the engine's fields; the last shot or row comes through the game loop.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest
{
    @BeforeClass
    public static void start()
    {
        GameHarness.toMainMenu();
    }

    @Test
    public void t1_adventureLevelWonUnlocksAndSavesTheNextLevel()
    {
        toModeMenu();
        key(FIRE);
        waitScene(50, 5000);
        pressWhileIn(FIRE, 50, 15000);
        waitScene(100, 3000);
        // Keys pressed while the panel slides in are ignored.
        waitUntil("the shop panel to slide in", 3000, () -> ShopScreen.slideOffset == 0);
        key(LEFT_SOFT);
        waitScene(104, 8000);
        // A level is entered through scene 103.
        assertEquals(103, GameCanvas.previousScene);
        assertEquals(0, BubbleGame.gameMode);

        // one bubble short of a clear board: the pair at the top and a third of their colour in the shooter
        BubbleGame.clearGrid();
        BubbleGame.grid[0][3] = 1;
        BubbleGame.grid[0][4] = 1;
        BubbleGame.current = 1;
        // 128 shifted left 8 bits, 32768.
        BubbleGame.aim = 128 << 8;
        key(FIRE);
        waitScene(BubbleGame.SCENE_LEVEL_DONE, 5000);
        assertTrue(BubbleGame.boardEmpty());
        int score = BubbleGame.score;
        assertTrue(score > 0);

        // the map reloads PLYDATA on entry: what it shows is what was saved
        pressWhileIn(FIRE, BubbleGame.SCENE_LEVEL_DONE, 8000);
        waitScene(50, 3000);
        assertEquals(1, WorldMap.maxLevelUnlocked[0]);
        assertEquals(score, WorldMap.levelScores[0][0]);
    }

    @Test
    public void t2_adventureLevelLostPastTheLimitLine()
    {
        pressWhileIn(FIRE, 50, 15000);
        waitScene(100, 3000);
        waitUntil("the shop panel to slide in", 3000, () -> ShopScreen.slideOffset == 0);
        key(LEFT_SOFT);
        waitScene(104, 8000);

        // ten full rows; the next bubble has a colour of its own and lands in the eleventh
        BubbleGame.clearGrid();
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < BubbleGame.rowLength(r); c++) {
                BubbleGame.grid[r][c] = (byte) (1 + (r + c) % 2);
            }
        }
        // Colour 3 is in none of the rows, so the shot cannot clear anything.
        BubbleGame.current = 3;
        key(FIRE);
        waitScene(BubbleGame.SCENE_LEVEL_FAILED, 5000);
        assertTrue(BubbleGame.crossesLimit());
        // Losing does not change the unlock that t1 saved.
        assertEquals(1, WorldMap.maxLevelUnlocked[0]);

        // retry: the level loads again
        waitUntil("the result panel to slide in", 2000, () -> BubbleGame.resultDy == 0);
        key(LEFT_SOFT);
        waitScene(104, 8000);
        assertEquals(103, GameCanvas.previousScene);
        assertFalse(BubbleGame.crossesLimit());
    }

    @Test
    public void t3_pauseMenuResumeRestartAndQuit() throws Exception
    {
        // hidden during play: the game stops and shows the pause menu when it comes back
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(BubbleGame.gamePaused);
        MIDletBridge.getMIDletAccess().startApp();
        waitScene(105, 3000);
        // Read while paused: after resuming the clock must go below this value.
        int clock = BubbleGame.dropTimer;
        menuReady();
        key(FIRE);
        waitScene(104, 3000);
        assertFalse(BubbleGame.gamePaused);
        waitUntil("the clock to go on after resuming", 2000, () -> BubbleGame.dropTimer < clock);

        // restart, confirmed: the level loads again
        key(RIGHT_SOFT);
        waitScene(105, 3000);
        menuReady();
        key(DOWN);
        key(FIRE);
        waitScene(106, 3000);
        key(UP);
        key(FIRE);
        waitScene(104, 8000);
        assertEquals(103, GameCanvas.previousScene);

        // quit, confirmed: back to the map of the adventure
        key(RIGHT_SOFT);
        waitScene(105, 3000);
        menuReady();
        key(UP);
        key(FIRE);
        waitScene(107, 3000);
        key(UP);
        key(FIRE);
        waitScene(50, 5000);
    }

    @Test
    public void t4_zenGameEndsWithARecordSentToTheRanking()
    {
        pressWhileIn(RIGHT_SOFT, 50, 5000);
        waitScene(6, 3000);
        startModeGame(1);

        // 1234 above the stored record, so the game counts it as a new one.
        int score = TitleScene.localScore + 1234;
        nearlyLost(score);
        key(FIRE);
        waitScene(992, 5000);
        assertTrue(BubbleGame.playerWon);

        // tally, the "new record" popup, then the submission of scene 4 to the stand-in, then the ranking
        pressWhileIn(FIRE, 992, 8000);
        waitScene(4, 3000);
        assertEquals(score, TitleScene.localScore);
        assertEquals(992, GameCanvas.previousScene);
        pressWhileIn(FIRE, 4, 15000);
        waitScene(13, 3000);
        waitUntil("the sent score in the ranking", 8000, () -> String.valueOf(score).equals(TitleScene.localRanks[0][1]));
    }

    @Test
    public void t5_infiniteGameEndsWhenTheRowsReachTheLine()
    {
        pressWhileIn(RIGHT_SOFT, 13, 5000);
        waitScene(6, 3000);
        startModeGame(2);

        // no shot: the clock pushes a new row in and the board crosses the line
        int score = TitleScene.onlineScore + 1234;
        nearlyLost(score);
        // The game thread also writes dropTimer. The write repeats until the value read is at most
        // 300.
        while (BubbleGame.dropTimer > 300) {
            BubbleGame.dropTimer = 300;
        }
        waitScene(993, 5000);
        assertTrue(BubbleGame.playerLost);
        assertFalse(BubbleGame.playerWon);

        // the record is kept; the submission is declined and the ranking shows
        pressWhileIn(FIRE, 993, 8000);
        waitScene(4, 3000);
        assertEquals(score, TitleScene.onlineScore);
        pressWhileIn(RIGHT_SOFT, 4, 8000);
        waitScene(13, 3000);
    }

    @Test
    public void t6_aBombWaitingWhileARowIsPushedInGoesOffWhereItLanded()
    {
        pressWhileIn(RIGHT_SOFT, 13, 5000);
        waitScene(6, 3000);
        startModeGame(2);

        // A large value stops a row being pushed in while the board is set up.
        BubbleGame.dropTimer = 60000;
        fillRows(3);
        // the bomb waits under row 2 and the clock pushes a row in before it goes off
        BubbleGame.bombCell = 3 * BubbleGame.COLS + 3;
        BubbleGame.bombTimer = 400;
        BubbleGame.bombActive = true;
        // 100 is below the bomb's 400, so the row is pushed in first.
        BubbleGame.dropTimer = 100;
        waitUntil("the bomb to go off", 3000, () -> BubbleGame.bombCell == -1);
        // all moved a row down, the bomb too: old row 1 is whole, old row 2 lost the two bubbles over the bomb
        assertEquals(BubbleGame.rowLength(2), bubblesIn(2));
        assertEquals(BubbleGame.rowLength(3) - 2, bubblesIn(3));
    }

    @Test
    public void t7_aResultWithoutPointsShowsNoneOfTheLastOne()
    {
        // the game of t6 ends without a point, after the scored result of t5
        nearlyLost(0);
        while (BubbleGame.dropTimer > 300) {
            BubbleGame.dropTimer = 300;
        }
        waitScene(993, 5000);
        // Waits for the result screen to set progress.
        GameHarness.sleep(500);
        // The earlier scored result must not show through.
        assertEquals(0, ShopScreen.progress);
    }

    private static int bubblesIn(int row)
    {
        int n = 0;
        for (int c = 0; c < BubbleGame.rowLength(row); c++) {
            if (BubbleGame.grid[row][c] != 0) {
                n++;
            }
        }
        return n;
    }

    private static void nearlyLost(int score)
    {
        // Ten full rows of two alternating colours leave one more shot or row push before the
        // board crosses the line.
        fillRows(10);
        BubbleGame.current = 3;
        BubbleGame.score = score;
    }

    /** An empty board with its top rows full, of two colours that never make a group of three. */
    private static void fillRows(int rows)
    {
        BubbleGame.clearGrid();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < BubbleGame.rowLength(r); c++) {
                BubbleGame.grid[r][c] = (byte) (1 + (r + c) % 2);
            }
        }
    }

    private static void toModeMenu()
    {
        // Also works when the game is already in scene 12.
        if (GameCanvas.currentScene == 6) {
            key(FIRE);
        }
        waitScene(12, 5000);
    }

    /** From the main menu into a zen (1) or infinite (2) game, past its tip popup, shown the first time. */
    private static void startModeGame(int mode)
    {
        toModeMenu();
        // One DOWN per mode, from row 0.
        for (int i = 0; i < mode; i++) {
            key(DOWN);
        }
        key(FIRE);
        // The tip shows only the first time, so either scene can come next.
        waitUntil("the game or its tip", 5000, () -> GameCanvas.currentScene == BubbleGame.SCENE_TIP || GameCanvas.currentScene == 104);
        pressWhileIn(FIRE, BubbleGame.SCENE_TIP, 5000);
        waitScene(104, 3000);
        assertEquals(mode, BubbleGame.gameMode);
    }

    /** The pause menu takes its choices once the board has slid away. */
    private static void menuReady()
    {
        // The board counts as gone once its top is at -220 or higher up.
        waitUntil("the board to slide away", 3000, () -> BubbleGame.boardTop <= -220);
    }
}
