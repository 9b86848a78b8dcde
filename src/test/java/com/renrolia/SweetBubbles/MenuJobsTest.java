package com.renrolia.SweetBubbles;

import static com.renrolia.SweetBubbles.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu scenes (TitleScene) as a player goes through them, from one game start; the exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest
{
    private static void waitFor(String what, long ms, BooleanSupplier done)
    {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail(what);
            }
            sleep(30);
        }
    }

    /**
     * Presses a key until the game shows its effect: a press released while the game thread is busy (image
     * loading, the sound device failing to open) is never seen.
     */
    private static void press(int code, BooleanSupplier done)
    {
        for (int i = 0; i < 5; i++) {
            key(code);
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                if (done.getAsBoolean()) {
                    return;
                }
                sleep(30);
            }
        }
        fail("key " + code + " had no effect in scene " + GameCanvas.currentScene);
    }

    private static void toScene(int code, int scene)
    {
        press(code, () -> GameCanvas.currentScene == scene && GameCanvas.sceneFrames > 3);
    }

    /** Moves the cursor of the menu on screen to a row. */
    private static void row(int row)
    {
        while (MenuPanel.getSelected() != row) {
            int from = MenuPanel.getSelected();
            press(from < row ? DOWN : UP, () -> MenuPanel.getSelected() != from);
        }
    }

    private static String post(String path, String form) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + scores.getAddress().getPort() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes("ISO-8859-1"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "ISO-8859-1")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** Name entry by touch: S, U, N and X on the on-screen keyboard, its delete key, then the left soft key. */
    @Test
    public void a_nameTypedOnTheOnScreenKeyboard()
    {
        startTo(5);
        assertTrue(GameCanvas.pointerEnabled);
        int[][] keys = {{30, 149}, {115, 122}, {107, 176}, {39, 176}, {158, 176}};
        for (int[] k : keys) {
            tap(k[0], k[1]);
        }
        tap(20, 210);
        waitFor("name not confirmed", 5000, () -> GameCanvas.currentScene == 6);
        assertEquals("SUN", TitleScene.playerName.trim());
        TitleScene.playerName = "";
        SaveDataStore.transferStore("SYSDATA", 1);
        assertEquals("SUN", TitleScene.playerName.trim());
    }

    @Test
    public void a_startToMainMenuAndExitDeclined()
    {
        toMainMenu();
        toScene(RIGHT_SOFT, 8);
        assertEquals(0, MenuPanel.getSelected());
        toScene(FIRE, 6);
    }

    @Test
    public void b_optionsChangeSoundAndLanguageAndAreSaved()
    {
        row(1);
        toScene(FIRE, 7);
        boolean sound = SoundManager.enabled;
        press(RIGHT, () -> SoundManager.enabled != sound);
        // the last row is the language row (cf.lng lists two languages)
        row(MenuPanel.rowCount - 1);
        press(RIGHT, () -> "Jugar".equals(Localization.strings[1]));
        assertEquals(1, Localization.languageIndex);
        toScene(FIRE, 6);

        SoundManager.enabled = sound;
        Localization.languageIndex = 0;
        SaveDataStore.transferStore("SYSDATA", 1);
        assertEquals(!sound, SoundManager.enabled);
        assertEquals(1, Localization.languageIndex);
    }

    @Test
    public void c_helpPagesAndCredits() throws Exception
    {
        Field page = TitleScene.class.getDeclaredField("slotIndex");
        page.setAccessible(true);
        row(3);
        toScene(FIRE, 10);
        press(RIGHT, () -> pageOf(page) == 1);
        press(RIGHT, () -> pageOf(page) == 2);
        press(LEFT, () -> pageOf(page) == 1);
        toScene(RIGHT_SOFT, 6);

        row(2);
        toScene(FIRE, 9);
        toScene(RIGHT_SOFT, 6);
    }

    private static int pageOf(Field page)
    {
        try {
            return page.getInt(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Another installation's best scores, sent straight to the stand-in. */
    private static void rival(String name, String bestScores) throws Exception
    {
        String reply = post("/getInstallationCode", "&gamecode=sweet_bubbles&family=renrolia");
        post("/addOnlineScore", "&installationcode=" + reply.substring(reply.indexOf("IC"), reply.lastIndexOf('"'))
                + "&gamecode=sweet_bubbles&name=" + name + "&avatar=19999999" + bestScores);
    }

    /** The ranking screen's download, as the fire key starts it, until the table is shown. */
    private static void fetchRanking()
    {
        press(FIRE, () -> GameCanvas.menu.getState() != 0);
        waitFor("ranking not loaded", 30000, () -> TitleScene.resultState == 3 && GameCanvas.menu.getState() == 0);
    }

    @Test
    public void d_rankingFetchedFromTheServerAndFailureReported() throws Exception
    {
        rival("RIVAL", "&bestscoretable1=5000&bestscoretable2=500");

        row(4);
        toScene(FIRE, 13);
        fetchRanking();
        assertEquals("RIVAL", TitleScene.localRanks[0][0]);
        assertEquals("5000", TitleScene.localRanks[0][1]);
        assertEquals("19999999", TitleScene.localRanks[0][2]);
        assertEquals("", TitleScene.localRanks[1][0]);

        // the player's own best, not on the server, takes the fifth row only where it beats it, in its order
        for (int score = 4000; score >= 1000; score -= 1000) {
            rival("R" + score, "&bestscoretable1=" + score);
        }
        TitleScene.localScore = 500;
        fetchRanking();
        assertEquals("R1000", TitleScene.localRanks[4][0]);
        TitleScene.localScore = 2500;
        fetchRanking();
        assertEquals("2500", TitleScene.localRanks[3][1]);
        assertEquals("R2000", TitleScene.localRanks[4][0]);

        // no server: the error dialog, the table kept
        scores.stop(0);
        press(FIRE, () -> GameCanvas.menu.getState() != 0);
        waitFor("failure not reported", 30000, () -> TitleScene.resultState == 2 && GameCanvas.overlay.getState() != 0);
        assertEquals("RIVAL", TitleScene.localRanks[0][0]);
        press(RIGHT_SOFT, () -> GameCanvas.overlay.getState() == 0);
        toScene(RIGHT_SOFT, 6);
    }

    @Test
    public void e_modeMenuStartsZen()
    {
        row(0);
        toScene(FIRE, 12);
        row(1);
        press(FIRE, () -> GameCanvas.currentScene >= 101);
        assertEquals(1, BubbleGame.gameMode);
        // back to the menu as a player: pause, "Quit to menu", "Yes"
        waitScene(102, 5000);
        toScene(FIRE, 104);
        toScene(RIGHT_SOFT, 105);
        row(3);
        toScene(FIRE, 107);
        row(0);
        toScene(FIRE, 6);
    }

    @Test
    public void f_exitConfirmedEndsTheGame() throws Exception
    {
        toScene(RIGHT_SOFT, 8);
        row(1);
        press(FIRE, () -> GameCanvas.quitRequested);
        Midlet.ms_vThread.join(5000);
        assertFalse("game loop still running", Midlet.ms_vThread.isAlive());
    }
}
