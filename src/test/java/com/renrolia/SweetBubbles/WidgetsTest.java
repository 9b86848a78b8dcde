/*
 * Tests the menu widget and the canvas's three overlays in a game brought to its main menu once,
 * before all tests. Method name prefixes fix the run order under NAME_ASCENDING, so the menu test
 * runs before the overlay tests. Held-loop tests feed key presses or taps, call the update methods
 * themselves, and in finally clear keys or pointers and release the loop so later tests find a
 * running game. The popup and slide-in tests instead leave the loop running and poll state values
 * with time limits.
 */
package com.renrolia.SweetBubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ImageDialog;
import unnamed.SpriteImage;
import unnamed.TextPopup;

/**
 * The menu widget (MenuPanel) and the canvas's overlays (dialog, overlay, menu) in the running game, from its main
 * menu. Where a check needs single frames, the game loop is held (GameCanvas.paused) and the test runs the frame.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WidgetsTest {

    @BeforeClass
    public static void start() {
        GameHarness.toMainMenu();
    }

    /** Holds or releases the game loop; while held, only the test runs frames. */
    private static void hold(boolean on) {
        GameCanvas.paused = on;
        // The wait gives a frame already under way time to end before the caller touches the
        // widgets.
        GameHarness.sleep(100);
    }

    /** One menu frame with the key pressed on the canvas. */
    private static void menuFrame(int keyCode) {
        // Press, one update, then release make the key count for exactly one frame and keep it
        // from staying down into the next update.
        GameCanvas.instance.keyPressed(keyCode);
        MenuPanel.update();
        GameCanvas.instance.keyReleased(keyCode);
    }

    @Test
    public void a_menuCursorAndOneFrameFlags() {
        hold(true);
        try {
            GameCanvas.frameDelta = 33;
            int rows = MenuPanel.rowCount;
            int start = MenuPanel.getSelected();
            menuFrame(GameHarness.DOWN);
            // Down then up must return to the start row even at the end: with 5 rows and row 4
            // selected, down gives (4 + 1) % 5 = 0, and up from 0 must give 4 again.
            assertEquals((start + 1) % rows, MenuPanel.getSelected());
            menuFrame(GameHarness.UP);
            assertEquals(start, MenuPanel.getSelected());

            menuFrame(GameHarness.FIRE);
            assertTrue(MenuPanel.isConfirmed());
            // An update with no key pressed must clear the confirm flag set by the previous frame.
            MenuPanel.update();
            assertFalse("confirm lasts one frame", MenuPanel.isConfirmed());

            menuFrame(GameHarness.RIGHT_SOFT);
            assertTrue(MenuPanel.isCancelled());
            MenuPanel.update();
            assertFalse("back lasts one frame", MenuPanel.isCancelled());
            // Back is reported, but as asserted here it does not put the menu into its closing
            // state.
            assertFalse(MenuPanel.isClosing());
        } finally {
            // Clears any key left down when an assertion failed between press and release.
            GameCanvas.resetKeys();
            hold(false);
        }
    }

    @Test
    public void d_popupShowsForItsTimeAndGoes() throws Exception {
        // The popup state is static (read with null), so it is polled while the game loop keeps
        // running.
        Field state = TextPopup.class.getDeclaredField("state");
        state.setAccessible(true);
        GameCanvas.dialog.showMessage("HELLO", 1, 165, -1435028440, 1728053247);
        GameHarness.waitUntil("popup shown", 2000, () -> state.getInt(null) == 2);
        long shown = System.currentTimeMillis();
        GameHarness.waitUntil("popup leaving", 5000, () -> state.getInt(null) == 3);
        // The popup must stay in state 2 for at least 2900 ms before moving to state 3.
        assertTrue(System.currentTimeMillis() - shown >= 2900);
        GameHarness.waitUntil("popup gone", 2000, () -> state.getInt(null) == 0);
    }

    @Test
    public void d_popupTakesAMessageWhileItsQueueRunsOn() throws Exception {
        // Index and messages belong to the popup instance, unlike the static state.
        Field state = TextPopup.class.getDeclaredField("state");
        Field index = TextPopup.class.getDeclaredField("index");
        Field messages = TextPopup.class.getDeclaredField("messages");
        state.setAccessible(true);
        index.setAccessible(true);
        messages.setAccessible(true);
        TextPopup popup = GameCanvas.dialog;
        for (String text : new String[] { "ONE", "TWO", "THREE" }) {
            popup.showMessage(text, 1, 165, -1435028440, 1728053247);
        }
        // Waiting for index 1 means ONE has been shown and TWO is up, so FOUR arrives while the
        // queue is running rather than at rest.
        GameHarness.waitUntil("the second message", 6000, () -> index.getInt(popup) == 1);
        // two still queued behind the shown one: the fourth goes round the three slots
        popup.showMessage("FOUR", 1, 165, -1435028440, 1728053247);
        // FOUR counts as shown only when the slot at the current index holds it and the state is
        // 2; the 12 s limit leaves room for TWO and THREE first.
        GameHarness.waitUntil("the fourth message", 12000, () -> "FOUR".equals(((String[]) messages.get(popup))[index.getInt(popup)]) && state.getInt(null) == 2);
        GameHarness.waitUntil("popup gone", 6000, () -> state.getInt(null) == 0);
    }

    @Test
    public void e_imageDialogReturnsTheTappedButton() throws Exception {
        ImageDialog dialog = GameCanvas.overlay;
        // Image 18 fills only the third button slot; the first two are null.
        SpriteImage button = SpriteManager.images[18];
        hold(true);
        try {
            dialog.showDialog("TITLE", 1, "MESSAGE", 1, new SpriteImage[] {null, null, button}, 88, 110, 154, 193, -1435028440, 301980823, 1728053247);
            // Allows up to 200 frames in state 1, then requires state 2 before the tap.
            for (int i = 0; i < 200 && dialog.getState() == 1; i++) {
                frame(dialog);
            }
            assertEquals(2, dialog.getState());
            // the 3rd button sits in the bottom right corner of the box (154x193 less a 3 px border)
            GameHarness.tap(88 + 74 - button.getWidth() / 2, 110 + 93 - button.getHeight() / 2);
            frame(dialog);
            // One frame with the tap applied must hover the third button, index 2, and not the
            // first.
            assertTrue(dialog.isHovered(2));
            assertFalse(dialog.isHovered(0));
            // After the static cleanup call the dialog must reach state 0 within 400 frames.
            ImageDialog.cleanup();
            for (int i = 0; i < 400 && dialog.getState() != 0; i++) {
                frame(dialog);
            }
            assertEquals(0, dialog.getState());
        } finally {
            // Clears the tap so the released game loop does not see it.
            GameCanvas.clearPointers();
            hold(false);
        }
    }

    /** A frame of the dialog as its callers run it. */
    private static void frame(ImageDialog dialog) {
        // Only pointer 0 is passed, with a fixed 33 ms step; pointer states 1, 2 and 0 map to the
        // three boolean pointer arguments in that order.
        dialog.update(33, false, false, GameCanvas.pointerX[0], GameCanvas.pointerY[0],
                GameCanvas.pointerState[0] == 1, GameCanvas.pointerState[0] == 2, GameCanvas.pointerState[0] == 0);
    }

    @Test
    public void f_slideInOpensAndCloses() throws Exception {
        // State 1 holds right after showSplash, and 2 must follow within 3 s with the loop
        // running; fadeOut gives 3 at once, and 0 must follow within 3 s.
        GameCanvas.menu.showSplash(SpriteManager.images[109], 4, "CONNECTING");
        assertEquals(1, GameCanvas.menu.getState());
        GameHarness.waitUntil("slid in", 3000, () -> GameCanvas.menu.getState() == 2);
        GameCanvas.menu.fadeOut();
        assertEquals(3, GameCanvas.menu.getState());
        GameHarness.waitUntil("slid out", 3000, () -> GameCanvas.menu.getState() == 0);
    }
}
