/*
 * Drives one game start from the main menu through the world map and the shop before a level, with
 * JUnit running the methods in name order so each one picks up the scene and state the previous
 * one left. The private helpers read the map's private statics by reflection and poll the canvas
 * until a scene or widget takes keys, because a key sent earlier is not acted on. Coins, unlocked
 * levels, bought worlds and item counts are changed directly in the game's statics, then zeroed
 * and read back from SYSDATA and PLYDATA with transferStore(..., 1) to check what the game saved.
 * The last method leaves the game inside a level.
 */
package com.renrolia.SweetBubbles;

import static com.renrolia.SweetBubbles.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AnimatedEffect;
import unnamed.SpriteImage;
import unnamed.WorldMap;

/** The world map (scene 50) and the shop before a level (scene 100), played in order from one game start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapShopTest
{
    /**
     * Runs once before the first method, so every method shares the single game start stopped at
     * the main menu.
     */
    @BeforeClass
    public static void mainMenu()
    {
        toMainMenu();
    }

    /** A private static field of the map, or a private field of an object. */
    private static Object field(Class<?> c, Object owner, String name)
    {
        // getDeclaredField looks only at the class given, not its superclasses; a null owner reads
        // a static field.
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the run as an assertion instead of being skipped.
            throw new AssertionError(e);
        }
    }

    private static Object map(String name)
    {
        // The owner passed is null, so only static fields of WorldMap can be named here.
        return field(WorldMap.class, null, name);
    }

    /** The character stands still (BubbleSprite state 0) and no world change runs: the map takes level and world keys. */
    private static boolean idle()
    {
        // Both parts must hold: a zero counter alone is also seen between the steps of a world
        // change.
        return ((AnimatedEffect) map("mapView")).counter == 0 && !((Boolean) map("transitioning"));
    }

    private static boolean bannerShown()
    {
        // The world banner counts as shown while the active flag of playerNode is set.
        return ((AnimatedEffect) map("playerNode")).active;
    }

    /** A menu scene takes keys once its scene entry has set up the menu widget. */
    private static void waitMenu(int scene)
    {
        waitScene(scene, 8000);
        // The scene number changes before the menu widget is ready, so the closing flag is polled
        // too.
        waitUntil("menu " + scene + " set up", 8000, () -> !MenuPanel.isClosing());
    }

    /** The shop ignores keys while it loads and its panel slides in; its first input frame shows the item banner. */
    private static void waitShop()
    {
        waitScene(100, 8000);
        // A hud state of 0 means the shop is still loading or sliding in.
        waitUntil("shop takes keys", 8000, () -> GameCanvas.hud.getState() != 0);
    }

    /** The canvas shows scene 50 before WorldMap.init has built the map. */
    private static void waitMap()
    {
        waitScene(50, 8000);
        // playerNode is checked first so layoutReady is only read once the map has started
        // building.
        waitUntil("map built", 8000, () -> map("playerNode") != null && (Boolean) map("layoutReady"));
    }

    private static String dialogTitle()
    {
        // The overlay is an ImageDialog; its title tells which dialog the map opened.
        return (String) field(unnamed.ImageDialog.class, GameCanvas.overlay, "title");
    }

    /** Closes the map's dialog with select. */
    private static void closeDialog()
    {
        key(FIRE);
        // Waiting for overlay state 0 keeps the next FIRE from going to the closing dialog.
        waitUntil("dialog closed", 8000, () -> GameCanvas.overlay.getState() == 0);
    }

    @Test
    public void a_mapChoosesOnlyUnlockedLevels()
    {
        // Main menu (6) to the mode menu (12), then the first mode to the map.
        waitMenu(6);
        key(FIRE);
        waitMenu(12);
        key(FIRE);
        waitMap();
        assertEquals(0, WorldMap.currentWorld);
        // -1 means no house is chosen yet in world 0.
        assertEquals(-1, WorldMap.selectedLevel[0]);
        assertTrue("new game opens on the world banner", bannerShown());

        // With 1 as the highest unlocked index, the cursor can reach index 1 (house 2) but not
        // index 2.
        WorldMap.maxLevelUnlocked[0] = 1;
        key(RIGHT);
        // The first RIGHT only dismisses the banner and selects index 0; it moves no further.
        waitUntil("banner gone, house 1 chosen", 8000, () -> !bannerShown() && WorldMap.selectedLevel[0] == 0 && idle());
        key(LEFT);
        // Checked straight after the key: a refused move changes nothing, so there is nothing to
        // wait for.
        assertEquals("nothing before house 1", 0, WorldMap.selectedLevel[0]);
        key(RIGHT);
        // The selection changes on the key press; the walk follows, so the map must be idle before
        // the next key.
        assertEquals(1, WorldMap.selectedLevel[0]);
        waitUntil("walked to house 2", 8000, MapShopTest::idle);
        key(RIGHT);
        assertEquals("house 3 is still locked", 1, WorldMap.selectedLevel[0]);
    }

    @Test
    public void b_worldChangeAndPurchase()
    {
        // Not enough: the purchase below leaves 50 of 250 coins, so world 2 costs 200.
        BubbleGame.coins = 100;
        // Kept to check by reference that a new banner image replaces it.
        SpriteImage oldBanner = WorldMap.bannerImage;
        key(DOWN);
        // Polled inside the wait, because the offset is back at 0 once the change has ended.
        int[] lowest = {0};
        waitUntil("world 2", 8000, () -> {
            lowest[0] = Math.min(lowest[0], (Integer) map("transitionOffset"));
            return WorldMap.currentWorld == 1 && idle();
        });
        assertTrue("the map slid out upwards: " + lowest[0], lowest[0] <= -220);
        assertNotSame("the loader thread loaded world 2's banner", oldBanner, WorldMap.bannerImage);
        assertFalse(WorldMap.worldPurchased[1]);
        assertTrue(bannerShown());

        // FIRE on a world not yet bought opens the purchase dialog, here the not-enough-coins
        // title.
        key(FIRE);
        waitUntil("dialog open", 8000, () -> GameCanvas.overlay.getState() == 2);
        assertEquals(Localization.strings[49], dialogTitle());
        // The refused purchase takes no coins and marks nothing bought.
        assertEquals(100, BubbleGame.coins);
        assertFalse(WorldMap.worldPurchased[1]);
        closeDialog();

        BubbleGame.coins = 250;
        key(FIRE);
        waitUntil("dialog open", 8000, () -> GameCanvas.overlay.getState() == 2);
        assertEquals(Localization.strings[43], dialogTitle());
        // 250 - 200 = 50, and the world is marked bought.
        assertEquals(50, BubbleGame.coins);
        assertTrue(WorldMap.worldPurchased[1]);
        closeDialog();
        // what was saved, read back over changed values
        BubbleGame.coins = 0;
        WorldMap.worldPurchased[1] = false;
        SaveDataStore.transferStore("SYSDATA", 1);
        SaveDataStore.transferStore("PLYDATA", 1);
        assertEquals(50, BubbleGame.coins);
        assertTrue(WorldMap.worldPurchased[1]);
    }

    @Test
    public void c_shopBuysWithCoinsUpTo99()
    {
        key(RIGHT);
        // RIGHT dismisses world 2's banner and selects its first house, index 0.
        waitUntil("banner gone", 8000, () -> !bannerShown() && WorldMap.selectedLevel[1] == 0 && idle());
        pressWhileIn(FIRE, 50, 15000);
        waitShop();

        // the shop opens on item 0, the candy bomb at 40 coins
        BubbleGame.coins = 100;
        key(FIRE);
        // 100 - 40 = 60 coins for one candy bomb.
        assertEquals(60, BubbleGame.coins);
        assertEquals(1, BubbleGame.itemCounts[0]);
        // Zeroed before the read-back, so the asserted values must come from the saved records.
        BubbleGame.coins = 0;
        BubbleGame.itemCounts[0] = 0;
        SaveDataStore.transferStore("SYSDATA", 1);
        SaveDataStore.transferStore("PLYDATA", 1);
        assertEquals(60, BubbleGame.coins);
        assertEquals(1, BubbleGame.itemCounts[0]);

        BubbleGame.coins = 39;
        // 39 coins is one short of the price, so nothing changes.
        key(FIRE);
        assertEquals(39, BubbleGame.coins);
        assertEquals(1, BubbleGame.itemCounts[0]);

        BubbleGame.coins = 1000;
        BubbleGame.itemCounts[0] = 99;
        // At 99 bombs the purchase is refused even with enough coins.
        key(FIRE);
        assertEquals(1000, BubbleGame.coins);
        assertEquals(99, BubbleGame.itemCounts[0]);

        // The right soft key leaves the shop for the map.
        key(RIGHT_SOFT);
        waitMap();
        assertEquals("back on the map at the chosen house", 1, WorldMap.gameMode);
    }

    @Test
    public void d_mapBackToMainMenu()
    {
        // The map came back from the shop with a house chosen, so no banner hides the keys.
        assertFalse(bannerShown());
        key(RIGHT_SOFT);
        waitMenu(6);
    }

    @Test
    public void e_shopLeftSoftKeyStartsTheLevel()
    {
        // A second run from the main menu, with the progress saved above.
        waitMenu(6);
        key(FIRE);
        waitMenu(12);
        key(FIRE);
        waitMap();
        assertEquals("saved progress reopens world 2", 1, WorldMap.currentWorld);
        waitUntil("map idle", 8000, MapShopTest::idle);
        pressWhileIn(FIRE, 50, 15000);
        waitShop();
        key(LEFT_SOFT);
        // nextScreen is set on this first press, before any scene change.
        assertEquals("the first press counts", 101, ShopScreen.nextScreen);
        // Any scene past 100 means the shop has handed over to the level.
        waitUntil("level started", 8000, () -> GameCanvas.currentScene > 100);
    }
}
