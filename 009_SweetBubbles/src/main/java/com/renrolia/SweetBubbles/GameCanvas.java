/*
 * Full-screen MIDP canvas that owns the main loop, the input state and the routing between
 * screens. run() repeats until quitRequested: it applies any pending screen change, sends the
 * update by screen number (below 50 menu, 50 scene, above 50 game), repaints synchronously and
 * holds each frame to about 33 ms. Key and pointer callbacks write into shared static bit masks
 * and arrays, which game code polls through checkKey, isPointerInRect and isButtonTapped.
 * hideNotify and showNotify pause and resume the loop body and the music. instance is assigned
 * only in run(), so repaintNow depends on run having started.
 */
package com.renrolia.SweetBubbles;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.Backdrop;
import unnamed.BitmapFont;
import unnamed.Foreground;
import unnamed.Overlay;
import unnamed.Painter;
import unnamed.Scene;
import unnamed.Scenery;
import unnamed.SoundPlayer;

public final class GameCanvas extends Canvas implements Runnable
{
	/** Draws the soft key icons in the bottom corners */
	public static void drawSoftKeys(Painter g, int left, int middle, int right)
	{
		if (!screenChangePending)
		{
			if (left != -1 && Resources.images[left] != null)
				g.drawImage(Resources.images[left], 0, SCREEN_H, Graphics.BOTTOM | Graphics.LEFT);
			if (right != -1 && Resources.images[right] != null)
				g.drawImage(Resources.images[right], SCREEN_W, SCREEN_H, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	public GameCanvas(Midlet midlet)
	{
		// Resources.init runs before the loaders. Any exception is printed and construction goes
		// on, so static layers not yet assigned stay null.
		try
		{
			GameCanvas.midlet = midlet;

			// Pointer input counts only when the device reports both press and motion events.
			pointerEnabled = hasPointerEvents() && hasPointerMotionEvents();

			Resources.init();

			Loader.load(0);
			Loader.load(1);
			Storage.load("SYSDATA", 1);

			Music.init();

			overlay = Overlay.create(SCREEN_H, TILE);
			backdrop = Backdrop.create(SCREEN_W, SCREEN_H, TILE);
			scenery = Scenery.create(SCREEN_W, SCREEN_H, TILE);
			foreground = Foreground.create(SCREEN_W, SCREEN_H, TILE);
			sound = SoundPlayer.create(GameCanvas.midlet);

			System.gc();

			setFullScreenMode(true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public final void run()
	{
		instance = this;
		backBuffer.dirty = false;

		// Display.vibrate(0) stops vibration and returns whether vibration can be controlled,
		// which serves here as the support check.
		vibrateSupported = Display.getDisplay(midlet).vibrate(0);
		// The change is deferred, so the first loop pass enters screen 1 through changeScreen.
		requestScreen(1);

		while (!quitRequested)
		{
			gameTime = System.currentTimeMillis();

			if (!paused)
			{
				// frameTime keeps the raw delta and frameDelta is capped at 100. A 700 ms stall,
				// or the first frame when lastFrameTime is still 0, advances updates by only 100
				// ms.
				frameTime = frameDelta = System.currentTimeMillis() - lastFrameTime;
				lastFrameTime = System.currentTimeMillis();
				if (frameDelta > PLAY_MAX_STEP) frameDelta = PLAY_MAX_STEP;

				try
				{
					// screen change
					if (screenChangePending || screen != nextScreen)
						changeScreen(nextScreen);

					// Numbers below 50 are menu states, 50 is the scene, and higher numbers go to
					// Game.
					if (screen < 50)
						ModeMenu.updateState();
					else if (screen == 50)
						Scene.update(frameDelta);
					else
						Game.update();
					Music.update();
				}
				catch (Exception ex)
				{
				}
				// Soft key flags are cleared after each update, so a soft key press is seen by a
				// single update; keyReleased never clears them.
				if ((keyState & SOFT1) != 0)
				{
					keyState &= ~SOFT1;
				}
				if ((keyState & SOFT2) != 0)
				{
					keyState &= ~SOFT2;
				}
				repaintNow();
				// Busy-waits with yield until 33 ms have passed since frameStart, which caps the
				// rate near 30 frames per second.
				while (System.currentTimeMillis() - frameStart < 33L)
					Thread.yield();

				// Counts frames within a one-second window and restarts both at 1000 ms.
				fpsWindowMs += System.currentTimeMillis() - frameStart;
				if (fpsWindowMs < 1000L)
				{
					fpsCounter++;
				}
				else
				{
					fpsWindowMs = 0L;
					fpsCounter = 0;
				}

				frameStart = System.currentTimeMillis();
				frameCount++;
				screenFrames++;
			}

			try
			{
				// Runs on every pass, including while paused, so a paused loop just idles in 5 ms
				// sleeps.
				Thread.sleep(5L);
			}
			catch (InterruptedException ex)
			{
			}
		}

		Midlet.ms_vInstance.quitApp();
	}

	@Override
	public final void paint(Graphics graphics)
	{
		try
		{
			// backBuffer wraps the platform Graphics for this paint call.
			backBuffer.setGraphics(graphics);

			Painter b = backBuffer;

			// While resources load, only a progress bar is drawn. The panel fill is painted only
			// on the first loading frame. With 3 of 12 loaded the bar is 59*3/12=14 px wide, angle
			// is 90 and the text reads 25%.
			if (Resources.loading)
			{
				// loading progress bar
				boolean first = false;
				Resources.loadingFrames++;
				if (Resources.loadingFrames == 1) first = true;

				b.setClip(0, 0, SCREEN_W, SCREEN_H);
				if (first)
				{
					b.setColor(-23883);
					b.fillRect(0, panelTop, SCREEN_W, panelHeight);
				}
				b.setColor(-9219766);
				b.fillRect(0, panelTop, SCREEN_W, 1);
				b.fillRect(0, panelTop + panelHeight, SCREEN_W, 1);
				b.drawRect(57, barTop - 2, 62, fontHeight + 3);
				b.setColor(-9416640);
				b.fillRect(59, barTop, 59, fontHeight);
				b.setColor(-4658964);
				b.fillRect(59, barTop, 59 * Resources.loadedCount / Resources.totalCount, fontHeight);

				int angle = Resources.loadedCount * 360 / Resources.totalCount;
				String percent = (angle * 100 / 360) + "%";
				b.setFont(font);
				b.setColor(-1091183);
				b.drawString(percent, 117 - font.stringWidth(percent), SCREEN_H / 2 - (font.getLineHeight() >> 1) - 2, 0);
				// redraw the text in the bar colour over the filled part
				b.setClip(59, barTop, 59 * Resources.loadedCount / Resources.totalCount, fontHeight);
				b.setColor(-9416640);
				b.drawString(percent, 117 - font.stringWidth(percent), SCREEN_H / 2 - (font.getLineHeight() >> 1) - 2, 0);
				b.setClip(0, 0, 208, 208);
				Resources.progressDirty = false;
				return;
			}

			// The active screen paints first, then the layers are drawn over it in a fixed order.
			if (screen < 50)
				ModeMenu.paint(b);
			else if (screen == 50)
				Scene.paint(b);
			else
				Game.paint(b);

			backdrop.paint(b);

			// The overlay is skipped only on screen 100.
			if (screen != 100) overlay.paint(b);

			Scenery.paint(b);
			foreground.paint(b);

			ModeMenu.drawCheatOverlay(b);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Correctly handle the soft keys prior to treating it like a normal key
	 */
	@Override
	public final void keyPressed(int keyCode)
	{
		// getGameAction can throw for unmapped codes, and then gameAction stays 0.
		int gameAction = 0;
		try
		{
			gameAction = getGameAction(keyCode);
		}
		catch (Exception ex)
		{
		}

		// key code -16 with game action 93 is treated as the right soft key
		if (gameAction == 93 && keyCode == -16)
			keyCode = -8; //KEY_SOFTRIGHT;

		// The chain is exclusive and the first match wins, so each press sets at most one bit.
		// Digits are matched by character code before game actions, so '2' sets KEY_N2 and not
		// KEY_UP.
		if (keyCode == -6)
		{
			// Left Soft Key
			keyState |= SOFT1;
		}
		else if (keyCode == -7)
		{
			// Right Soft Key
			keyState |= SOFT2;
		}
		else if (keyCode == '0')
		{
			keyState |= KEY_N0;
		}
		else if (keyCode == '1')
		{
			keyState |= KEY_N1;
		}
		else if (keyCode == '2')
		{
			keyState |= KEY_N2;
		}
		else if (keyCode == '3')
		{
			keyState |= KEY_N3;
		}
		else if (keyCode == '4')
		{
			keyState |= KEY_N4;
		}
		else if (keyCode == '5')
		{
			keyState |= KEY_N5;
		}
		else if (keyCode == '6')
		{
			keyState |= KEY_N6;
		}
		else if (keyCode == '7')
		{
			keyState |= KEY_N7;
		}
		else if (keyCode == '8')
		{
			keyState |= KEY_N8;
		}
		else if (keyCode == '9')
		{
			keyState |= KEY_N9;
		}
		else if (keyCode == -8)
		{
			keyState |= KEY_RIGHTSOFT;
		}
		else if (gameAction == Canvas.UP)
		{
			keyState |= KEY_UP;
		}
		else if (gameAction == Canvas.RIGHT)
		{
			keyState |= KEY_RIGHT;
		}
		else if (gameAction == Canvas.DOWN)
		{
			keyState |= KEY_DOWN;
		}
		else if (gameAction == Canvas.LEFT)
		{
			keyState |= KEY_LEFT;
		}
		else if (gameAction == Canvas.FIRE && keyCode != '5')
		{
			keyState |= KEY_ENTER;
		}

		// Every key press is forwarded without the once-per-frame limit.
		refresh(false);
	}

	/**
	 * Correctly handle the soft keys prior to treating it like a normal key
	 */
	@Override
	public final void keyReleased(int keyCode)
	{
		// Mirrors keyPressed but has no branch for -6 and -7; the run loop clears those bits.
		int gameAction = 0;
		try
		{
			gameAction = getGameAction(keyCode);
		}
		catch (Exception ex)
		{
		}

		// key code -16 with game action 93 is treated as the right soft key
		if (gameAction == 93 && keyCode == -16)
			keyCode = -8; //KEY_SOFTRIGHT;

		if (keyCode == '0')
		{
			keyState &= ~KEY_N0;
		}
		else if (keyCode == '1')
		{
			keyState &= ~KEY_N1;
		}
		else if (keyCode == '2')
		{
			keyState &= ~KEY_N2;
		}
		else if (keyCode == '3')
		{
			keyState &= ~KEY_N3;
		}
		else if (keyCode == '4')
		{
			keyState &= ~KEY_N4;
		}
		else if (keyCode == '5')
		{
			keyState &= ~KEY_N5;
		}
		else if (keyCode == '6')
		{
			keyState &= ~KEY_N6;
		}
		else if (keyCode == '7')
		{
			keyState &= ~KEY_N7;
		}
		else if (keyCode == '8')
		{
			keyState &= ~KEY_N8;
		}
		else if (keyCode == '9')
		{
			keyState &= ~KEY_N9;
		}
		else if (keyCode == -8)
		{
			keyState &= ~KEY_RIGHTSOFT;
		}
		else if (gameAction == Canvas.UP)
		{
			keyState &= ~KEY_UP;
		}
		else if (gameAction == Canvas.RIGHT)
		{
			keyState &= ~KEY_RIGHT;
		}
		else if (gameAction == Canvas.DOWN)
		{
			keyState &= ~KEY_DOWN;
		}
		else if (gameAction == Canvas.LEFT)
		{
			keyState &= ~KEY_LEFT;
		}
		else if (gameAction == Canvas.FIRE && keyCode != '5')
		{
			keyState &= ~KEY_ENTER;
		}
	}

	/** Reset all key states */
	public static void resetKeys()
	{
		keyState = 0;
		lastKey = 0;
	}

	/** Resets pointer states */
	public static void resetPointers()
	{
		// State -1 means no pointer activity, which differs from 0, a release.
		for (int i = 0; i < pointerX.length; i++)
		{
			pointerX[i] = 0;
			pointerY[i] = 0;
			pressX[i] = 0;
			pressY[i] = 0;
			pointerState[i] = -1;
		}
		leftTapped = false;
		rightTapped = false;
		middleTapped = false;
	}

	/** Checks for a key state */
	public static boolean checkKey(byte id, boolean reset)
	{
		// id is a bit position, not a mask: KEY_N5 is 0x8000, bit 15, so checkKey((byte)15, true)
		// reads it and clears it. XOR clears the bit only because it is known to be set.
		boolean pressed = (keyState & (1 << id)) != 0;
		if (pressed && reset)
			keyState ^= 1 << id;

		return pressed;
	}

	/** Handler for pointer pressed events */
	@Override
	protected final void pointerPressed(int x, int y)
	{
		// Pointer events are dropped while changeScreen runs.
		if (transitioning) return;
		prevPointerState[DOWN_STATE] = pointerState[DOWN_STATE];
		pointerState[DOWN_STATE] = 1;
		pointerX[DOWN_STATE] = x;
		pointerY[DOWN_STATE] = y;
		pointerEvents++;
		pressX[DOWN_STATE] = pointerX[DOWN_STATE];
		pressY[DOWN_STATE] = pointerY[DOWN_STATE];
		refresh(false);
	}

	/** Handler for pointer dragged events */
	@Override
	protected final void pointerDragged(int x, int y)
	{
		if (transitioning) return;
		pointerX[DOWN_STATE] = x;
		pointerY[DOWN_STATE] = y;
		// Moves of up to 11 px across and 13 px down keep the press state; only larger moves
		// switch to state 2 and count an event.
		if (Math.abs(pressX[DOWN_STATE] - pointerX[DOWN_STATE]) > 11
			|| Math.abs(pressY[DOWN_STATE] - pointerY[DOWN_STATE]) > 13)
		{
			prevPointerState[DOWN_STATE] = pointerState[DOWN_STATE];
			pointerState[DOWN_STATE] = 2;
			pointerEvents++;
		}
		// Drags are forwarded at most once per frame.
		refresh(true);
	}

	/** Handler for pointer released events */
	@Override
	protected final void pointerReleased(int x, int y)
	{
		if (transitioning) return;
		prevPointerState[DOWN_STATE] = pointerState[DOWN_STATE];
		pointerState[DOWN_STATE] = 0;
		pointerX[DOWN_STATE] = x;
		pointerY[DOWN_STATE] = y;

		// Resetting the event count lets the next drag count as fresh in isPointerInRect.
		pointerEvents = 0;
		refresh(false);
	}

	/** Check if pointer is down */
	public static boolean isPointerDown(boolean start, boolean drag)
	{
		// True while the pointer is pressed or dragged on a device with pointer support.
		boolean down = (pointerState[0] == 1
			|| pointerState[0] == 2 && pointerEvents < 5
			|| pointerState[0] == 2);

		return down && pointerEnabled;
	}

	/** Is the pointer strictly inside the given bounds? If yes, consume the event */
	public static boolean isPointerInRect(int x, int y, int right, int bottom, boolean consume, boolean drag)
	{
		// A drag qualifies only during its first four counted events or when drag is true, and the
		// bounds are exclusive. Consuming sets the state to released and pointerEvents to 5, so
		// further checks fail until a new press.
		boolean ok = (pointerState[0] == 1
			|| pointerState[0] == 2 && pointerEvents < 5
			|| pointerState[0] == 2 && drag);

		boolean down = ok && pointerEnabled
			&& pointerX[DOWN_STATE] > x && pointerX[DOWN_STATE] < right
			&& pointerY[DOWN_STATE] > y && pointerY[DOWN_STATE] < bottom;

		if (down && consume && !drag)
		{
			prevPointerState[DOWN_STATE] = pointerState[DOWN_STATE];
			pointerState[DOWN_STATE] = 0;
			pointerEvents = 5;
		}

		return down;
	}

	/**
	 * While the pointer is down, records whether the press point and the current point both lie in
	 * the same bottom zone (y>182): left x<44, middle 44–132, right x>132. After release it
	 * reports that tap once and clears it, so the method must be polled both while down and after
	 * release.
	 */
	public static boolean isButtonTapped(int btn)
	{
		boolean fn = false;
		if (pointerState[0] == 1 || pointerState[0] == 2) // down
		{
			if (btn == 2)
			{
				middleTapped =pointerX[DOWN_STATE] > 44
					&& pointerX[DOWN_STATE] < 132
					&& pointerY[DOWN_STATE] > 182
					&& pressX[DOWN_STATE] > 44
					&& pressX[DOWN_STATE] < 132
					&& pressY[DOWN_STATE] > 182;
			}
			else if (btn == 0)
			{
				leftTapped = pointerX[DOWN_STATE] < 44
					&& pointerY[DOWN_STATE] > 182
					&& pressX[DOWN_STATE] < 44
					&& pressY[DOWN_STATE] > 182;
			}
			else if (btn == 1)
			{
				rightTapped =pointerX[DOWN_STATE] > 132
					&& pointerY[DOWN_STATE] > 182
					&& pressX[DOWN_STATE] > 132
					&& pressY[DOWN_STATE] > 182;
			}
		}
		else if (pointerState[0] == 0) // released
		{
			if (btn == 2 && middleTapped)
			{
				middleTapped = false;
				fn = true;
			}
			else if (btn == 0 && leftTapped)
			{
				leftTapped = false;
				fn = true;
			}
			else if (btn == 1 && rightTapped)
			{
				rightTapped = false;
				fn = true;
			}
		}
		return fn;
	}

	public static boolean wasPointerTapped()
	{
		// True after a release whose press point was not at or before the origin on both axes.
		return !(pressX[DOWN_STATE] <= 0 && pressY[DOWN_STATE] <= 0) && pointerState[DOWN_STATE] == 0;
	}

	/** Forwards input to the game screens, at most once per frame when allowSpam is set */
	private static void refresh(boolean allowSpam)
	{
		// When allowSpam is set, calls within the same frame are dropped; key presses and pointer
		// presses and releases always pass.
		if (lastRepaintFrame == frameCount && allowSpam)
			return;

		if (screen >= 101)
			Game.onPointer();

		lastRepaintFrame = frameCount;
	}

	/** Vibrate The Device (for effects) */
	public static void vibrate2(int duration)
	{
		try
		{
			// Vibrates for 150 ms when supported and enabled, and ignores any platform exception.
			if (vibrateSupported && vibrateEnabled)
				Display.getDisplay(midlet).vibrate(150);
		}
		catch (Exception ex)
		{
		}
	}

	/** Called when Canvas is hidden */
	@Override
	protected final void hideNotify()
	{
		resetKeys();
		pause();
	}

	/** Called when Canvas is shown */
	@Override
	protected final void showNotify()
	{
		resetKeys();
		resume();
	}

	/**
	 * Pauses the game
	 * - stop animating
	 * - stops the music
	 */
	public static void pause()
	{
		// Runs at most once until resume. On screen 104 the game is told to pause and screen 105
		// is requested. It then waits up to 1500 ms, checking every 150 ms, for Music.busy to
		// clear before stopping the music.
		if (paused) return;
		paused = true;
		pauseStart = System.currentTimeMillis();
		frameDelta = 0L;

		if (screen == 104)
		{
			Game.onPause();
			requestScreen(105);
		}
		while (Music.busy
			&& (System.currentTimeMillis() - pauseStart) < 1500L)
		{
			try
			{
				Thread.sleep(150L);
			}
			catch (Exception ex)
			{
			}
		}
		Music.stop();
	}

	/**
	 * Resumes the game
	 * - start animating again
	 * - resumes the music on most screens
	 */
	public static void resume()
	{
		// Shifts gameTime and pausedTotal by the pause length. lastFrameTime is not shifted, so
		// the first frame's delta includes the pause but is capped at 100. Music resumes only on
		// screens below 105 other than 101 and 103.
		if (!paused) return;
		backBuffer.dirty = false;
		paused = false;
		pausedTotal += (System.currentTimeMillis() - pauseStart);
		gameTime += (System.currentTimeMillis() - pauseStart);
		frameDelta = 0L;
		if (screen < 105
			&& screen != 103
			&& screen != 101)
		{
			Music.resume();
		}
	}

	/** Generate a random integer value */
	public static int randomInt(int start, int end)
	{
		// Inclusive on both ends. For randomInt(10,100) the span is 91, nextInt()%91 lies in
		// -90..90, and abs gives 0..90, so the result is 10..100. The fixed seed repeats the same
		// sequence on every run.
		return start + Math.abs(random.nextInt() % (end + 1 - start));
	}

	/** Generate a random integer below a value */
	public static int randomBelow(int maxRandomRange)
	{
		// A negative bound returns a value in (-|m|, |m|); a zero bound throws
		// ArithmeticException, which is caught and returns 0.
		if (maxRandomRange < 0)
			return random.nextInt() % -maxRandomRange;
		try
		{
			return Math.abs(random.nextInt()) % maxRandomRange;
		}
		catch (Exception ex)
		{
			return 0;
		}
	}

	/** Repaint and forces a serviceRepaints() */
	public static void repaintNow()
	{
		instance.repaint();
		instance.serviceRepaints();
	}

	/** Requests a new screen to be drawn */
	public static void requestScreen(int nextscreen)
	{
		// Only records the target; run() applies it at the start of its next pass.
		nextScreen = nextscreen;
		screenChangePending = true;
	}

	/** Changes screen (mode) */
	private static void changeScreen(int nextScreen)
	{
		try
		{
			// Blocks the pointer handlers until the switch ends; exceptions are swallowed, and the
			// flag is still reset afterwards.
			transitioning = true;

			// cleanup
			switch (screen)
			{
				// Only the scene has exit cleanup.
				case 50:
					Scene.leave();
					break;
			}

			// prepare
			screenFrames = 0;
			previousScreen = GameCanvas.screen;
			GameCanvas.nextScreen = nextScreen;
			screen = nextScreen;
			screenChangePending = false;

			// Menu and scene entries clear the PlayScreen cache first; game screens go straight to
			// Game.enter.
			if (screen < 50)
			{
				PlayScreen.clearCache();
				ModeMenu.enterState();
			}
			else if (screen == 50)
			{
				PlayScreen.clearCache();
				Scene.enter();
			}
			else
			{
				Game.enter();
			}
		}
		catch (Exception ex)
		{
		}

		transitioning = false;
	}

	/** Changes screen immediately */
	public static void switchScreen(int switchTo)
	{
		// Applies at once, without the Scene.leave cleanup, without clearing the cache and without
		// touching screenChangePending.
		try
		{
			// prepare
			screenFrames = 0;
			previousScreen = screen;
			nextScreen = switchTo;
			screen = nextScreen;

			if (nextScreen < 50)
			{
				ModeMenu.enterState();
			}
			else if (screen == 50)
			{
				Scene.enter();
			}
			else
			{
				Game.enter();
			}
		}
		catch (Exception ex)
		{
		}
	}

	public static boolean isEven(int num)
	{
		if (num % 2 == 1) return false;
		return true;
	}

	public static boolean isBlinking(int blinkRate)
	{
		// Non-positive rates fall back to 50. With 50 the period is 25 frames and the result is
		// true for frame%25 in 5..10 and 16..24.
		if (blinkRate <= 0) blinkRate = 50;
		return (frameCount % (blinkRate / 2) >= blinkRate / 10
			&& (frameCount % (blinkRate / 2) <= blinkRate / 5
			|| frameCount % (blinkRate / 2) >= blinkRate / 3));
	}

	public static String randomSuffix(int length, String seed)
	{
		// Appends seven digits, each the last digit of the clock after a random 10–100 ms sleep,
		// so the call blocks for about 70–700 ms.
		String str = (seed != null) ? seed : "";
		for (int i = 0; i < 7; i++)
		{
			int r = randomInt(10, 100);
			try
			{
				Thread.sleep(r);
			}
			catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
			String t = "" + System.currentTimeMillis();
			str += t.charAt(t.length() - 1);
		}
		return str;
	}

	// ---------------------------------------------------------------------------
	// Constants & Variables
	// ---------------------------------------------------------------------------
	// --- Constants ---
	// screen width and height
	public static final int SCREEN_W = 176;
	public static final int SCREEN_H = 208;

	// upper limit of the frame delta in ms
	public static final int PLAY_MAX_STEP = 100;

	// tile size passed to the layers
	public static final int TILE = 30;

	// -------------------------------------------------------------------------
	// Defs
	// -------------------------------------------------------------------------

	public static final int SOFT1 = 0x20;
	public static final int SOFT2 = 0x40;
	/**
	 * Key flags are single bits of keyState; digits occupy bits 10–19.
	 */
	public static final int KEY_N0 = 0x400;
	public static final int KEY_N1 = 0x800;
	public static final int KEY_N2 = 0x1000;
	public static final int KEY_N3 = 0x2000;
	public static final int KEY_N4 = 0x4000;
	public static final int KEY_N5 = 0x8000;
	public static final int KEY_N6 = 0x10000;
	public static final int KEY_N7 = 0x20000;
	public static final int KEY_N8 = 0x40000;
	public static final int KEY_N9 = 0x80000;
	public static final int KEY_RIGHTSOFT = 0x200;
	public static final int KEY_UP = 0x01;
	public static final int KEY_RIGHT = 0x08;
	public static final int KEY_DOWN = 0x02;
	public static final int KEY_LEFT = 0x04;
	public static final int KEY_ENTER = 0x10;

	// index of the tracked pointer
	private static final int DOWN_STATE = 0;

	// -------------------------------------------------------------------------
	// Properties
	// -------------------------------------------------------------------------

	/** reference to the MIDlet */
	private static Midlet midlet;

	public static boolean quitRequested = false;
	public static GameCanvas instance;
	public static SoundPlayer sound;
	public static Overlay overlay;
	public static Backdrop backdrop;
	public static Scenery scenery;
	public static Foreground foreground;

	/**
	 * Number of the active screen, which selects menu, scene or game handling.
	 */
	public static int screen;
	private static int nextScreen;
	public static int previousScreen;
	private static boolean screenChangePending;
	public static int screenFrames;
	public static int pendingScreen;

	/** The duration of a single frame */
	public static long frameDelta;
	public static long frameTime;
	private static long lastFrameTime;
	public static long gameTime;

	/**
	 * Counts completed frames; isBlinking and refresh read it.
	 */
	public static int frameCount;
	private static long frameStart;

	private static int fpsCounter;
	private static long fpsWindowMs;

	public static long pausedTotal;
	private static long pauseStart;

	public static boolean paused;

	/**
	 * Painter sized to the screen that paint() points at the platform Graphics.
	 */
	private static Painter backBuffer = new Painter(SCREEN_W, SCREEN_H);

	private static final BitmapFont font = BitmapFont.create(0, 1, 8);

	/**
	 * Layout of the loading bar: the bar and panel are centred vertically, and the panel is at
	 * least 26 px tall.
	 */
	private static int fontHeight = font.getHeight() - 2,
		barTop = SCREEN_H / 2 - (fontHeight >> 1),
		minPanelHeight = 26,
		panelHeight = Math.max(fontHeight + 8, minPanelHeight),
		panelTop = SCREEN_H / 2 - (panelHeight >> 1);

	private static int lastRepaintFrame;

	/** true when the device reports pointer and pointer motion events */
	public static boolean pointerEnabled;
	/**
	 * Single-pointer arrays indexed by DOWN_STATE. pointerState is -1 for none, 0 for released, 1
	 * for pressed and 2 for dragged.
	 */
	public static int[] pointerX = new int[1], pointerY = new int[1], pressX = new int[1], pressY = new int[1], pointerState = new int[1];
	private static int[] prevPointerState = new int[1];
	/**
	 * Counts drag events since the last release; isPointerInRect sets it to 5 to consume a press.
	 */
	private static int pointerEvents;
	private static boolean leftTapped, rightTapped, middleTapped;

	/** key pressed flags, also supports key hold flags.*/
	static int keyState;
	static char lastKey;

	public static boolean vibrateEnabled = true;
	public static boolean vibrateSupported = false;

	// Random generator with a fixed seed
	private static Random random = new Random(0L);

	private static boolean transitioning;

	private static final char[] textBuffer = new char[12];
}
