/*
 * Checks the game's saved records and image loading in one running game started through
 * MicroEmulator. The start method points one image path at a file absent from the jar before the
 * game starts, and the first method checks the game reached the main menu with that slot empty.
 * The second method quits through the exit confirm, resets the statics a new process would start
 * from and restarts the Midlet, expecting saved name, id, coins and tick to return without the
 * consent and name scenes. The third writes known values to SYSDATA, PLYDATA and RNKDATA, clears
 * them, reads them back and compares, with the game loop paused throughout.
 */
package com.renrolia.SweetBubbles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import unnamed.WorldMap;

/**
 * Saved data (SaveDataStore's three records) and image loading, in the running game. The game is started with the
 * main menu's first icon (/i_play.png) pointed at a file the jar does not hold.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    /**
     * Index into SpriteManager's imagePaths and images; the neighbouring index is checked to show
     * the loading went on past it.
     */
    private static final int MISSING = 7;

    @BeforeClass
    public static void start() throws Exception {
        // Changed before toMainMenu, so the image loading during start-up already uses the bad
        // path.
        Field paths = SpriteManager.class.getDeclaredField("imagePaths");
        paths.setAccessible(true);
        ((String[]) paths.get(null))[MISSING] = "/not_in_the_jar.png";
        GameHarness.toMainMenu();
    }

    @Test
    public void a_missingImageLeavesItsSlotEmptyAndTheGameGoesOn() {
        // toMainMenu reached scene 6 with the missing icon
        assertNull(SpriteManager.images[MISSING]);
        assertNotNull(SpriteManager.images[MISSING + 1]);
        // The game still reached the main menu despite the missing image.
        assertEquals(6, GameCanvas.currentScene);
    }

    @Test
    public void b_progressComesBackAfterARestart() throws Exception {
        // what the first run saved: consent (tick 2, +100 coins), name and id
        String name = TitleScene.playerName;
        String id = TitleScene.playerId;
        int coins = BubbleGame.coins;
        // Tick 2 here is the state after the consent scene of the first start.
        assertEquals(2, GameCanvas.tick);
        assertEquals(8, id.length());

        // quit through the exit confirm: the canvas loop ends and the Midlet is destroyed
        GameHarness.key(GameHarness.RIGHT_SOFT);
        GameHarness.waitScene(8, 3000);
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
        // join waits at most 5 s; the assert then shows whether the game loop ended.
        Midlet.ms_vThread.join(5000);
        assertFalse(Midlet.ms_vThread.isAlive());

        // one JVM: put back the values a new process starts from, then start the Midlet again in MicroEmulator
        setStatic(Midlet.class, "started", false);
        setStatic(Midlet.class, "destroyed", false);
        GameCanvas.quitRequested = false;
        // A null instance lets the wait below tell when the new canvas exists.
        GameCanvas.instance = null;
        TitleScene.playerName = "";
        TitleScene.playerId = "";
        GameCanvas.tick = 0;
        // Zeroed so the values asserted after the restart can only come from the saved records.
        BubbleGame.coins = 0;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);

        // the saved game skips the consent and name scenes
        DisplayAccess display = null;
        long end = System.currentTimeMillis() + 40000;
        // Loops until the new canvas shows the main menu, failing after 40 s.
        while (GameCanvas.currentScene != 6 || GameCanvas.instance == null) {
            if (System.currentTimeMillis() > end) {
                fail("main menu not reached after the restart; scene " + GameCanvas.currentScene);
            }
            int scene = GameCanvas.currentScene;
            // Scenes 4 and 5 of the new canvas are the consent and name scenes, which a saved game
            // must skip.
            assertTrue("scene " + scene + " shown again", GameCanvas.instance == null || scene != 4 && scene != 5);
            // Scenes 2 and 3 wait for a key, so FIRE is pressed and released straight through the
            // display.
            if (GameCanvas.instance != null && (scene == 2 || scene == 3)) {
                if (display == null) {
                    display = MIDletBridge.getMIDletAccess().getDisplayAccess();
                }
                display.keyPressed(GameHarness.FIRE);
                GameHarness.sleep(120);
                display.keyReleased(GameHarness.FIRE);
            }
            GameHarness.sleep(200);
        }
        assertEquals(name, TitleScene.playerName);
        assertEquals(id, TitleScene.playerId);
        assertEquals(coins, BubbleGame.coins);
        assertEquals(2, GameCanvas.tick);
    }

    @Test
    public void c_recordsWrittenAndReadBackGiveTheSameProgress() {
        // Paused so the game loop does not change these statics between the write and the read.
        GameCanvas.paused = true;
        GameHarness.sleep(100);
        try {
            // Each value differs from the reset below, so a field the records do not carry fails
            // its assert.
            ShopScreen.powerUpUnlocked = new boolean[] {true, false, true, false, false};
            BubbleGame.coins = 1234;
            GameCanvas.tick = 1;
            TitleScene.playerName = "BOB     ";
            TitleScene.playerId = "11234567";
            GameCanvas.vibrationEnabled = true;
            SoundManager.enabled = true;
            BubbleGame.itemCounts = new byte[] {3, 0, 98};
            WorldMap.selectedLevel = new byte[] {2, 0, -1, -1};
            WorldMap.currentWorld = 1;
            WorldMap.maxLevelUnlocked = new byte[] {19, 4, 0, 0};
            WorldMap.levelScores = new short[4][20];
            WorldMap.levelScores[0][0] = 31000;
            WorldMap.levelScores[1][19] = 250;
            WorldMap.worldPurchased = new boolean[] {true, true, false, false};
            TitleScene.rankSaved = new boolean[] {true, false};
            TitleScene.rankUnlocked = new boolean[] {true, true};
            TitleScene.localScore = 4200;
            TitleScene.onlineScore = 987654;
            String[][] ranks = new String[5][];
            for (int i = 0; i < 5; i++) {
                ranks[i] = new String[] {"PLAYER_" + i, "" + (999999 - i), "1000000" + i};
            }
            TitleScene.localRanks = ranks;
            TitleScene.onlineRanks = ranks;
            // Mode 0 writes the current statics to each record.
            SaveDataStore.transferStore("SYSDATA", 0);
            SaveDataStore.transferStore("PLYDATA", 0);
            SaveDataStore.transferStore("RNKDATA", 0);

            ShopScreen.powerUpUnlocked = new boolean[5];
            BubbleGame.coins = 0;
            GameCanvas.tick = 0;
            // Null arrays and zeros show that the read itself rebuilds them.
            TitleScene.playerName = TitleScene.playerId = "";
            GameCanvas.vibrationEnabled = SoundManager.enabled = false;
            BubbleGame.itemCounts = null;
            WorldMap.selectedLevel = WorldMap.maxLevelUnlocked = null;
            WorldMap.currentWorld = 0;
            WorldMap.levelScores = null;
            WorldMap.worldPurchased = TitleScene.rankSaved = TitleScene.rankUnlocked = null;
            TitleScene.localScore = TitleScene.onlineScore = 0;
            TitleScene.localRanks = TitleScene.onlineRanks = null;
            // Mode 1 reads the records back into the statics.
            SaveDataStore.transferStore("SYSDATA", 1);
            SaveDataStore.transferStore("PLYDATA", 1);
            SaveDataStore.transferStore("RNKDATA", 1);

            assertArrayEquals(new boolean[] {true, false, true, false, false}, ShopScreen.powerUpUnlocked);
            assertEquals(1234, BubbleGame.coins);
            assertEquals(1, GameCanvas.tick);
            assertEquals("BOB     ", TitleScene.playerName);
            assertEquals("11234567", TitleScene.playerId);
            assertTrue(GameCanvas.vibrationEnabled && SoundManager.enabled);
            assertArrayEquals(new byte[] {3, 0, 98}, BubbleGame.itemCounts);
            assertArrayEquals(new byte[] {2, 0, -1, -1}, WorldMap.selectedLevel);
            assertEquals(1, WorldMap.currentWorld);
            assertArrayEquals(new byte[] {19, 4, 0, 0}, WorldMap.maxLevelUnlocked);
            assertEquals(31000, WorldMap.levelScores[0][0]);
            assertEquals(250, WorldMap.levelScores[1][19]);
            // The score table comes back as 4 worlds of 20 levels, 80 entries.
            assertEquals(4 * 20, WorldMap.levelScores.length * WorldMap.levelScores[3].length);
            assertArrayEquals(new boolean[] {true, true, false, false}, WorldMap.worldPurchased);
            assertArrayEquals(new boolean[] {true, false}, TitleScene.rankSaved);
            assertArrayEquals(new boolean[] {true, true}, TitleScene.rankUnlocked);
            assertEquals(4200, TitleScene.localScore);
            assertEquals(987654, TitleScene.onlineScore);
            // assertArrayEquals compares the nested arrays by content, not reference.
            assertArrayEquals(ranks, TitleScene.localRanks);
            assertArrayEquals(ranks, TitleScene.onlineRanks);
        } finally {
            // Reset even if an assert fails, so sound stays off and the loop resumes for later
            // code.
            SoundManager.enabled = false;
            GameCanvas.paused = false;
        }
    }

    private static void setStatic(Class<?> c, String field, boolean value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        // null as owner sets a static field.
        f.setBoolean(null, value);
    }
}
