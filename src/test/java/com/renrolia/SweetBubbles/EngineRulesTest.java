package com.renrolia.SweetBubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the play rests on, on BubbleGame's static grid (no canvas needed): snapping, popping, dropping, the end
 * of a level and the records of the zen and infinite results. Grid coordinates: x from the field's left edge, y from
 * the ceiling; row 0 is full width (8 cells of 16 px), row 1 is shifted half a cell.
 */
public class EngineRulesTest
{
    @Before
    public void emptyBoard()
    {
        // The grid and marks are static and shared by every test, so each test starts from an
        // empty board.
        BubbleGame.clearGrid();
        BubbleGame.clearMarks();
    }

    @Test
    public void aShotSnapsToTheFreeCellItTouches()
    {
        // under the ceiling: the row-0 cell under the bubble
        assertTrue(BubbleGame.touches(60, 6));
        // 60 px falls in column 3 (48 to 63) of row 0.
        assertEquals(3, BubbleGame.snapCell(60, 6));
        // hitting the pair (0,3)(0,4) from below: the shifted cell between them, row 1 column 3
        BubbleGame.grid[0][3] = 1;
        BubbleGame.grid[0][4] = 1;
        // At y 24 the shot is still clear of the pair; at y 18 it touches it.
        assertFalse(BubbleGame.touches(64, 24));
        assertTrue(BubbleGame.touches(64, 18));
        // Cells are numbered row * COLS + column. x 64 is the border between columns 3 and 4 of
        // row 0.
        assertEquals(1 * BubbleGame.COLS + 3, BubbleGame.snapCell(64, 18));
        // never a cell that would hang from nothing: far below, the nearest cell still joined to the pair
        assertEquals(1 * BubbleGame.COLS + 3, BubbleGame.snapCell(64, 80));
    }

    @Test
    public void threeOrMoreOfOneColourPopFewerStay()
    {
        BubbleGame.grid[0][3] = 1;
        BubbleGame.grid[1][3] = 1;
        BubbleGame.grid[0][4] = 2;
        // A group of two does not pop: the count is 0 and the grid is unchanged.
        assertEquals(0, BubbleGame.popAndDrop(1, 3));
        assertEquals(1, BubbleGame.grid[0][3]);
        assertEquals(1, BubbleGame.grid[1][3]);

        BubbleGame.grid[0][4] = 1;
        // The group is (0,3), (1,3) and (0,4), all of colour 1.
        assertEquals(3, BubbleGame.matchGroup(1, 3));
        // The count returned is the group popped; nothing else is on the board, so it ends empty.
        assertEquals(3, BubbleGame.popAndDrop(1, 3));
        assertTrue(BubbleGame.boardEmpty());
    }

    @Test
    public void bubblesNoLongerHangingFromTheCeilingDrop()
    {
        BubbleGame.grid[0][2] = 2;
        BubbleGame.grid[0][3] = 1;
        BubbleGame.grid[0][4] = 1;
        BubbleGame.grid[1][3] = 1;
        // (2,4) hangs only from (1,3); (2,2) hangs from (1,2), which hangs from (0,2)
        BubbleGame.grid[2][4] = 3;
        BubbleGame.grid[1][2] = 3;
        BubbleGame.grid[2][2] = 3;
        // Before the pop every bubble hangs from the ceiling, so nothing is marked as floating.
        assertEquals(0, BubbleGame.markFloating());

        // 4 = three popped plus (2,4), which dropped; colour 2 and the 3s under (0,2) stay.
        assertEquals(4, BubbleGame.popAndDrop(1, 3));
        assertEquals(0, BubbleGame.grid[2][4]);
        assertEquals(2, BubbleGame.grid[0][2]);
        assertEquals(3, BubbleGame.grid[1][2]);
        assertEquals(3, BubbleGame.grid[2][2]);
    }

    @Test
    public void aLevelIsWonOnAClearBoardAndLostPastTheLimitLine()
    {
        // With gameMode 0, endGame chooses between the level scenes.
        BubbleGame.gameMode = 0;
        assertTrue(BubbleGame.boardEmpty());
        BubbleGame.endGame(true);
        assertEquals(BubbleGame.SCENE_LEVEL_DONE, BubbleGame.resultScene);

        // ten rows fit above the line; the eleventh, or the ceiling coming down two rows over nine, cross it
        for (int r = 0; r < 10; r++) {
            BubbleGame.grid[r][0] = 1;
        }
        assertFalse(BubbleGame.boardEmpty());
        assertFalse(BubbleGame.crossesLimit());
        BubbleGame.grid[10][0] = 1;
        assertTrue(BubbleGame.crossesLimit());
        BubbleGame.grid[10][0] = 0;
        BubbleGame.grid[9][0] = 0;
        // Rows 0 to 8 are filled: nine rows plus two ceiling rows make eleven, past the line.
        BubbleGame.ceilingRows = 2;
        assertTrue(BubbleGame.crossesLimit());
        BubbleGame.endGame(false);
        assertEquals(BubbleGame.SCENE_LEVEL_FAILED, BubbleGame.resultScene);
    }

    @Test
    public void zenAndInfiniteResultsFlagOnlyANewRecord()
    {
        TitleScene.localScore = 500;
        TitleScene.onlineScore = 800;
        BubbleGame.gameMode = 1;
        BubbleGame.score = 500;
        // In mode 1 the score is measured against localScore: 500 only ties it and is no record,
        // while 501 beats it.
        BubbleGame.endGame(false);
        assertEquals(992, BubbleGame.resultScene);
        assertFalse(BubbleGame.playerWon);
        BubbleGame.score = 501;
        BubbleGame.endGame(false);
        assertTrue(BubbleGame.playerWon);
        assertFalse(BubbleGame.playerLost);

        // infinite compares with its own best, not the zen one
        BubbleGame.playerWon = false;
        BubbleGame.gameMode = 2;
        BubbleGame.score = 700;
        // 700 beats localScore but not onlineScore, so it is no record; 801 is. Mode 2 reports a
        // record through playerLost.
        BubbleGame.endGame(false);
        assertEquals(993, BubbleGame.resultScene);
        assertFalse(BubbleGame.playerLost);
        BubbleGame.score = 801;
        BubbleGame.endGame(false);
        assertTrue(BubbleGame.playerLost);
        assertFalse(BubbleGame.playerWon);
    }
}
