/*
 * Runs the game as a full-screen canvas whose run loop, on its own thread, applies any pending
 * state change, updates whichever part of the game owns the current state (below 50 the bubble
 * game screen, exactly 50 the main menu, above 50 the second game), ticks the game timer, then
 * repaints synchronously and throttles to roughly one frame per 33 ms. Key and pointer callbacks
 * from the UI thread mostly record input into static fields (a key bitmask and a one-slot pointer
 * state) that state updates poll later. State changes queued with requestState take effect at the
 * top of the next frame. Hiding the canvas pauses the loop and the timer, and showing it resumes
 * them.
 */
package com.renrolia.SweetBubbles;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.GameFont;
import unnamed.Graphics2;
import unnamed.MainMenu;
import unnamed.MenuBar;
import unnamed.ScreenTransition;
import unnamed.SoundPlayer;
import unnamed.TextPanel;
import unnamed.TouchControls;

public final class GameCanvas extends FullCanvas implements Runnable {
	public static int unusedCounter;
	public static TextPanel hud;

	public static MenuBar menuBar;

	public static ScreenTransition overlay;

	public static TouchControls controls;

	public static SoundPlayer audio;
	/**
	 * Current state id; its range picks the code that updates and paints, 100 also hides the hud,
	 * and 104 is special-cased when pausing.
	 */
	public static int gameState;
	private static int nextState;
	public static int previousState;
	/**
	 * Set by requestState and cleared by changeState; while set, drawSoftKeys draws nothing.
	 */
	private static boolean stateChangeRequested;
	/**
	 * frameTime is the milliseconds since the previous frame clamped to 100, lastFrameTime the
	 * same delta before clamping; pause and resume zero frameTime.
	 */
	public static long
			frameTime, lastFrameTime;
	private static long lastTime;
	public static long loopStartTime;
	public static int frameCount;
	public static int stateFrameCount;
	private static long lastRenderTime;
	private static int framesThisSecond;
	private static long secondTimer;
	public static boolean paused , quitRequested = false;

	public static GameCanvas instance;

	private static Midlet midlet;
	private static int defaultState = 50;
	public static long totalPausedTime;
	private static long pauseStartTime;

	static {
		int[] initialStates = {-1, -1, -1};
	}

	/**
	 * Off-screen wrapper sized to the 240x400 layout that every coordinate in this class assumes.
	 */
	private static Graphics2 buffer = new Graphics2(240, 400);

	private static final GameFont font = GameFont.getFont(0, 1, 8);
	/**
	 * Loading box geometry centred on y 200: with a font 12 tall, fontHeight is 10, barY 195,
	 * boxHeight max(18, 50) = 50 and boxY 175.
	 */
	private static int fontHeight = font.getHeight() - 2;
	private static int barY = 200 - (fontHeight >> 1);
	private static int boxHeight = Math.max(fontHeight + 8 , 50);
	private static int boxY = 200 - (boxHeight>>1);

	private static final char[] charBuffer = new char[12];

	/**
	 * Held-key bitmask: 1, 2, 4, 8 and 0x10 for up, down, left, right and fire, 0x20 and 0x40 for
	 * the soft keys, 0x200 for key code -8, and bits 10 to 19 for digits 0 to 9.
	 */
	private static int keyState;
	static char lastChar;

	public static boolean pointerEnabled = false;
	/**
	 * One-slot pointer arrays; pressX and pressY keep where the current press started, and
	 * pointerState is -1 after resetPointers.
	 */
	public static int[] pointerX = new int[1], pointerY = new int[1],
		pressX = new int[1], pressY = new int[1], pointerState = new int[1];
	private static int[] previousPointerState = new int[1];
	/**
	 * Counts the press plus each drag step past the threshold since the last release; drags with
	 * fewer than 5 events still count as taps in isTapInArea.
	 */
	private static int pointerEventCount;
	private static boolean leftTap, rightTap, upTap;

	private static int lastActionFrame;

	public static boolean vibrationEnabled = true;
	public static boolean vibrationSupported = false;

	/**
	 * Fixed seed 0, so every launch draws the same sequence.
	 */
	private static Random random = new Random( 0 );

	private static boolean inputLocked;

	/**
	 * Draws the left and right soft key icons in the bottom corners; an index of -1 or a null icon
	 * skips that side.
	 */
	public static void drawSoftKeys(Graphics2 g, int left, int center , int right)
	{
        if (!stateChangeRequested)
        {
            if (left != -1 && GameData.icons[left] != null)
                g.drawImage(GameData.icons[left], 0, 400, Graphics.BOTTOM | Graphics.LEFT);
            if (right != -1 && GameData.icons[right] != null)
                g.drawImage(GameData.icons[right], 240, 400, Graphics.BOTTOM | Graphics.RIGHT);
        }
	}

	/**
	 * Every step runs inside one try, so an exception is printed and the steps after it are
	 * skipped, leaving later fields such as hud or controls null; pointer input counts as enabled
	 * only with both press and motion events.
	 */
	public GameCanvas(Midlet midlet) {

		try {
			GameCanvas.midlet = midlet;
			GameCanvas.pointerEnabled = hasPointerEvents() && hasPointerMotionEvents();

			// Load resources/gamedata
			GameData.load();

			SoundManager.play(0);
			SoundManager.play(1);

			Storage.open( "SYSDATA", 1 );

			GameTimer.start();
			hud = TextPanel.create( 400, 30 );
			menuBar = MenuBar.create(240, 400, 30);
			overlay = ScreenTransition.getInstance(240, 400, 30);
			controls = TouchControls.create(240 , 400 , 30 );

			audio = SoundPlayer.create(GameCanvas.midlet);
			System.gc();
			setFullScreenMode( true );
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	  /**
	   * Loop body: once per iteration it checks the pause flag, while paused it only sleeps, and
	   * it exits to quitApp once quitRequested is set.
	   */
	  public final void run() {
			instance = this;

			buffer.dirty = false;

			// fall back to the Nokia vibra API when the MIDP one is unavailable
			vibrationSupported = Display.getDisplay(midlet).vibrate(0);

			// Display.vibrate returns false when the vibrator can't be controlled; the Nokia call
			// then serves as a probe, and if it throws the flag stays false, while stopVibra runs
			// either way.
			if (!vibrationSupported) {
				try {
					DeviceControl.startVibra(1, 1);
					vibrationSupported = true;
				} catch (Exception ex) {}
				DeviceControl.stopVibra();
			}

			// The first frame sees the request and enters state 1 through changeState.
			requestState(1);
			while (!quitRequested) {
				loopStartTime = System.currentTimeMillis();
				if (!paused) {
					// On the first frame lastTime is 0, and after a pause lastTime is stale, so
					// the raw delta is huge; the clamp below limits it to 100 ms.
					lastFrameTime = frameTime = (System.currentTimeMillis() - lastTime);
					lastTime = System.currentTimeMillis();
					if (frameTime > 100) // clamp the frame delta
						frameTime = 100;
					// Main functionality for this frame
					try {
						// Either a pending request or a nextState differing from gameState
						// triggers the change before updating.
						if (stateChangeRequested || gameState != nextState)
							changeState(nextState);
						if ( gameState < 50)
							BubbleGameScreen.updateState();
						else if ( gameState == 50) {
							MainMenu.update( frameTime );
						}
						else
						{
							BubbleGame2.update();
						}
						// Update exceptions are swallowed so the loop keeps running, and the
						// repaint below still happens.
						GameTimer.tick();
					} catch (Exception ex) {
					}
					repaintCanvas();

					// cap the loop at roughly 30 frames per second
					while( System.currentTimeMillis() - lastRenderTime < 33 )
						Thread.yield();

					// to count the averaged (seconds) fps
					if( ( secondTimer += System.currentTimeMillis() - lastRenderTime) < 1000 )
						framesThisSecond ++;
					else
					{
						secondTimer = 0;
						framesThisSecond = 0;
					}
					lastRenderTime = System.currentTimeMillis();
					frameCount++;
					stateFrameCount++;
				}

				try {
					// Also runs while paused, so a paused loop does not spin.
					Thread.sleep(5);
				}
				catch (InterruptedException ex) {}
			}
			Midlet.ms_vInstance.quitApp ();
	}

        public final void paint(Graphics g) {
		try {
			buffer.setGraphics(g);

			Graphics2 sg = buffer;
			// While loading, only the progress box is painted and the state screens are skipped.
			if (GameData.loading) {
				GameData.loadingFrames++;

				// Do things only once
				boolean first = (GameData.loadingFrames == 1);

				sg.setClip(0, 0, 240, 400);
				// The translucent backdrop is drawn only on the first loading frame; later frames
				// draw over what is already there.
				if (first) {
					sg.setColor(-23883);
					sg.setAlpha(200);
					sg.fillRect(0, boxY, 240, boxHeight);
					sg.setAlpha(0xff);
				}
				sg.setColor(-9219766);
				sg.fillRect(0, boxY, 240, 1);
				sg.fillRect(0, boxY + boxHeight, 240, 1);

				// progress
				sg.drawRect(78, barY - 2, 83, fontHeight+3);
				sg.setColor(-9416640);
				sg.fillRect(80, barY, 80, fontHeight);
				sg.setColor(-4658964);
				// Filled width of the 80 px bar: 30 of 120 loaded gives 20 px.
				int loaded = 80 * GameData.loaded / GameData.total;
				sg.fillRect(80, barY, loaded, fontHeight);

				// The percentage goes through a 0 to 360 angle: 30 of 120 gives angle 90 and then
				// 25%; 1 of 3 gives 120 and then 33%.
				int angle = GameData.loaded * 360 / GameData.total;
				// text
				String percent = (angle * 100 / 360) + "%";

				sg.setFont(font);
				sg.setColor(-1091183);

				// Right-aligned to x 160, the bar's right end, and vertically centred on y 200.
				sg.drawString(percent, 160 - font.stringWidth(percent), 200 - (font.getLineHeight() >> 1) - 1, 0);
				// draw the text again, clipped to the filled part of the bar
				sg.setClip(80, barY, loaded, fontHeight);
				// Redrawn in the bar's background colour, so text over the filled part appears
				// inverted.
				sg.setColor(-9416640);
				sg.drawString(percent, 160 - font.stringWidth(percent), 200 - (font.getLineHeight() >> 1) - 1, 0);
				sg.setClip(0, 0, 400, 400);
				GameData.loadingScreenDirty = false;
				return;
			}

			if (gameState < 50)
				BubbleGameScreen.render(sg);
			else if ( gameState == 50 )
				MainMenu.paint(sg);
			else
			{
				BubbleGame2.paint(sg);
			}
			// Layer order: state screen, menu bar, hud (except in state 100), transition, touch
			// controls, then the cheat overlay on top.
			menuBar.paint(sg);
			if (gameState != 100)
				hud.paint(sg);

			ScreenTransition.paint(sg);

			controls.paint( sg );
			BubbleGameScreen.drawCheatOverlay(sg);
		}
		catch (Exception ex) {
		}
	}

	public final void keyPressed(int keyCode) {

		int gameAction = 0;
		// getGameAction can throw for unmapped codes, in which case the action stays 0 and only
		// explicit key codes set bits.
		try {gameAction = getGameAction(keyCode); } catch(Exception ex){}

		if(keyCode == -6)
                	keyState |= 0x20;  // left soft key

                else if(keyCode == -7)
                	keyState |= 0x40;  // right soft key

            else if(keyCode ==KEY_NUM0)
                keyState |=0x400;
            else if(keyCode ==KEY_NUM1)
                keyState |=0x800;
            else if(keyCode ==KEY_NUM2)
                keyState |=0x1000;
            else if(keyCode ==KEY_NUM3)
                keyState |=0x2000;
            else if(keyCode ==KEY_NUM4)
                keyState |=0x4000;
            else if(keyCode ==KEY_NUM5)
                keyState |=0x8000;
            else if(keyCode ==KEY_NUM6)
                keyState |=0x10000;
            else if(keyCode ==KEY_NUM7)
                keyState |=0x20000;
            else if(keyCode ==KEY_NUM8)
                keyState |=0x40000;
            else if(keyCode ==KEY_NUM9)
                keyState |=0x80000;
            else if(keyCode ==-8)
                keyState |=0x200;
		else
        {
            if(gameAction == UP)
                keyState |= 1;
            else if(gameAction == DOWN)
                keyState |= 2;
            else if(gameAction == LEFT)
                keyState |= 4;
            else if(gameAction == RIGHT)
                keyState |= 8;
            else if(gameAction == FIRE && keyCode != KEY_NUM5)
                keyState |= 0x10;
		}

                // Every key press dispatches immediately, since isDrag is false.
                updateFrame(false);
	}


	       /**
	        * Clears the same bits keyPressed sets; releases do not call updateFrame.
	        */
	       public final void keyReleased(int keyCode) {
		int gameAction = 0;
		try {gameAction = getGameAction(keyCode);} catch(Exception ex){}
		if(keyCode == -6)
                	keyState &= ~0x20;
                else if(keyCode == -7)
                	keyState &= ~0x40;
            else
            if(keyCode ==KEY_NUM0)
                keyState &=~0x400;
            else if(keyCode ==KEY_NUM1)
                keyState&=~0x800;
            else if(keyCode ==KEY_NUM2)
                keyState&=~0x1000;
            else if(keyCode ==KEY_NUM3)
                keyState&=~0x2000;
            else if(keyCode ==KEY_NUM4)
                keyState&=~0x4000;
            else if(keyCode ==KEY_NUM5)
                keyState&=~0x8000;
            else if(keyCode ==KEY_NUM6)
                keyState&=~0x10000;
            else if(keyCode ==KEY_NUM7)
                keyState&=~0x20000;
            else if(keyCode ==KEY_NUM8)
                keyState&=~0x40000;
            else if(keyCode ==KEY_NUM9)
                keyState&=~0x80000;
            else if(keyCode ==-8)
                keyState&=~0x200;
		else{
		 	 if(gameAction == UP)
                keyState &= ~1;
            else if(gameAction == DOWN)
                keyState &= ~2;
            else if(gameAction == LEFT)
                keyState &= ~4;
            else if(gameAction == RIGHT)
                keyState &= ~8;
            else if(gameAction == FIRE && keyCode != KEY_NUM5)
                keyState &= ~0x10;

                }

	}

    /**
     * Clears every held-key bit.
     */
    public static void resetKeys() {
        keyState = 0;
        lastChar = (char)0;
    }

	/**
	 * State -1 matches neither the pressed, dragged nor released checks, so all pointer queries
	 * return false until the next event.
	 */
	public static void resetPointers()
	{
    	for( int i = 0 ; i < pointerX.length ; i++ ){
    		pointerX[i] = pointerY[i] = pressX[i] = pressY[i] = 0;
			pointerState[i] = -1;
		}
		leftTap = rightTap = upTap = false;
	}

	/**
	 * key is a bit index into keyState: key 5 tests 0x20, the left soft key; with consume the XOR
	 * runs only when the bit is set, so it just clears it, and the pre-clear state is returned.
	 */
	public static boolean consumeKey(byte key, boolean consume) {
        boolean pressed;
        if ((pressed = (keyState & (1 << key))!=0)&&consume)
			keyState ^= 1 << key;
        return pressed;
	}

	// pointer states: 0 released, 1 pressed, 2 dragged
	protected final void pointerPressed(int x, int y) {
		// inputLocked is set only during changeState; events arriving then are dropped entirely.
		if (inputLocked) return;
		previousPointerState[0] = pointerState[0];

        pointerState[0] = 1;
		pointerX[0] = x; pointerY[0] = y;
		pointerEventCount++;
		pressX[0] = pointerX[0];
		pressY[0] = pointerY[0];

		updateFrame(false);
	}

	protected final void pointerDragged(int x, int y) {
		if (inputLocked) return;
		pointerX[0] = x; pointerY[0] = y;

		// only count as a drag once the pointer left the press area
		if( Math.abs( pressX[0] - pointerX[0] ) > 15 || Math.abs( pressY[0] - pointerY[0] ) > 25 )
        {
            previousPointerState[0] = pointerState[0];
            pointerState[0] = 2;
            pointerEventCount ++;
        }


		// Passes isDrag true, so updateFrame forwards at most one drag per frame; pointerX/Y move
		// even below the threshold while the state stays 1.
		updateFrame(true);
	}

	protected final void pointerReleased(int x, int y) {
		if (inputLocked) return;

		previousPointerState[0] = pointerState[0];

        pointerState[0] = 0;
		pointerX[0] = x; pointerY[0] = y;
		// Resetting the count lets the next gesture count as a tap again after isTapInArea
		// consumed one.
		pointerEventCount = 0;

		updateFrame(false);
	}

	/**
	 * True for a press or any drag, as long as pointer input is enabled.
	 */
	public static boolean isPointerDown (boolean ignoreTapFix, boolean isPrioritized)
	{
		return ( pointerState[0] == 1 ||
		  ( pointerState[0] == 2 && pointerEventCount < 5 ) ||
		  pointerState[0] == 2 ) && GameCanvas.pointerEnabled;
	}

	/**
	 * Bounds are exclusive on all four sides; a drag counts while it has fewer than 5 events, or
	 * always with ignoreEventcount.
	 */
	public static boolean isTapInArea(int areaStartX,int areaStartY,
										int areaEndX,int areaEndY, boolean fixPointer, boolean ignoreEventcount) {
		boolean ret = (
	(
		pointerState[0] == 1
	) ||
	( ( pointerState[0] == 2 && pointerEventCount < 5 )||
		( pointerState[0] == 2 && ignoreEventcount ) ) )
	&& GameCanvas.pointerEnabled
	&& pointerX[0] > areaStartX
	&& pointerX[0] < areaEndX
	&& pointerY[0] > areaStartY
	&& pointerY[0] < areaEndY;
	// Consumes the tap: state 0 and count 5 make further drags in this gesture fail the count test
	// until release resets it.
	if ( ret && fixPointer && !ignoreEventcount )
	{
		previousPointerState[0] = pointerState[0];
		pointerState[0] = 0;
		pointerEventCount = 5;
	}
	return ret;
	}

	// button: 0 left, 1 right, 2 up; reports a tap once the pointer is released
	public static boolean isButtonTapped( int button )
	{
		boolean tapped = false;
		if( pointerState[0] == 1 || pointerState[0] == 2 )
		{
			if( button == 2 )
            {
				// Buttons live in the strip below y 350: left under x 60, up between 60 and 180,
				// right above 180; both the press origin and the current position must lie inside,
				// and each flag updates only when that button is polled during the gesture.
				upTap = pointerX[0] > 60 && pointerX[0] < 180 && pointerY[0] > 350
						&& pressX[0] > 60 && pressX[0] < 180 && pressY[0] > 350;
			}
			else if( button == 0 )
			{
				leftTap = pointerX[0] < 60 && pointerY[0] > 350 && pressX[0] < 60 && pressY[0] > 350;
			}
			else if( button == 1 )
			{
				rightTap = pointerX[0] > 180 && pointerY[0] > 350 && pressX[0] > 180 && pressY[0] > 350;
			}
		}
		else if ( pointerState[0] == 0 )
		{
			if( button == 2 && upTap )
			{
				upTap = false;
				tapped = true;
			}
			else if( button == 0 && leftTap )
			{
				leftTap = false;
				tapped = true;
			}
			else if( button == 1 && rightTap )
			{
				rightTap = false;
				tapped = true;
			}
		}
		return tapped;
	}



	/**
	 * True only after a release whose press origin was not at or above-left of (0, 0); the -1
	 * state after resetPointers gives false.
	 */
	public static boolean isPointerOnScreen(  )
	{
		if( ( pressX[0] <= 0 && pressY[0] <= 0 ) || ( pointerState[0] != 0 ) )
			return false;
		return true;
	}


   private static void updateFrame(boolean isDrag) {

            // drags are handled at most once per frame
            if (lastActionFrame != frameCount||!isDrag) {
                    // Only states 101 and above take direct input; other states poll the stored
                    // input during their update.
                    if (gameState >= 101 )
                        BubbleGame2.handleTouch();
                    lastActionFrame = frameCount;
            }
   }

        /**
         * Starts a 150 ms vibration at level 50 through the Nokia API when supported and enabled;
         * errors are ignored.
         */
        public static void vibrate2( int duration ) {
            try {
                if (vibrationSupported && vibrationEnabled)
                    DeviceControl.startVibra(50, 150);
            } catch (Exception ex) {
            }
        }



	protected final void hideNotify() {
		// Clearing keys here keeps a key held during hiding from staying set after the release is
		// missed.
		resetKeys();
		pauseGame();
	}

	protected final void showNotify() {
		resetKeys();
		resumeGame();
	}

	/**
	 * Only the first call acts; repeated calls while paused do nothing.
	 */
	public static void pauseGame() {
		if (!paused ) {
			paused = true;
			pauseStartTime = System.currentTimeMillis();
			frameTime = 0;
			// The 105 request is applied only after resuming, because the paused loop never
			// reaches changeState.
			if( gameState == 104 )
			{
				BubbleGame2.pauseChrono();
				requestState( 105 );
			}
			// wait for the timer to finish its work, at most 1.5 seconds
			while( GameTimer.busy && ( System.currentTimeMillis() - pauseStartTime ) < 1500 )
			{
				try{ Thread.sleep( 150 ); } catch( Exception ex ){ }
			}
			GameTimer.pause();
		}

	}

	public static void resumeGame() {
		// The paused interval is added to totalPausedTime and loopStartTime so time-based code can
		// skip it.
		if (paused) {
			buffer.dirty = false;
			paused = false;
			totalPausedTime += System.currentTimeMillis() - pauseStartTime;
			loopStartTime += (System.currentTimeMillis() - pauseStartTime);
			frameTime = 0;
			// The timer resumes only for states below 105 other than 101 and 103; a pause in 104
			// still has gameState 104 here, so it resumes, and state 105 is entered on the next
			// frame.
			if (gameState < 105 && gameState != 103 && gameState != 101) {
				GameTimer.resume();
			}
		}
	}

	/**
	 * Inclusive on both ends: randomRange(10, 100) takes a remainder modulo 91, whose absolute
	 * value 0 to 90 gives 10 to 100.
	 */
	public static int randomRange(int from, int to) {
		return from + Math.abs(random.nextInt() % (to + 1 - from));
	}

	public static int randomBelow(int num) {
        // For negative num the result keeps nextInt's sign, ranging from -(|num|-1) to |num|-1.
        if (num < 0)
            return random.nextInt() % -num;
        try{
            // num 0 throws ArithmeticException, caught to return 0.
            return Math.abs(random.nextInt()) % num;
        }
        catch( Exception ex )
        {
            return 0;
        }
	}

	public static void repaintCanvas () {
		// serviceRepaints blocks until paint finishes, so updating and painting never overlap; it
		// needs instance, which run sets.
		instance.repaint();
		instance.serviceRepaints();
	}

	/**
	 * Deferred: the loop applies it at the start of the next frame.
	 */
	public static void requestState (int state) {
		nextState = state;
		stateChangeRequested = true;
	}

	/** Change to state with given ID (called from main game loop). */
	private static void changeState (int state) {
		try {
			// Blocks pointer callbacks while states are left and entered; the unlock below sits
			// outside the try, so it happens even when entering fails.
			inputLocked = true;
			if (gameState == 50)
			{
				MainMenu.leave();
			}
			stateFrameCount = 0;
			previousState = gameState;
			nextState = gameState = state;
			stateChangeRequested = false;
			// Is it part of the game screen?
			if (gameState < 50) {
                // The game cache is cleared when entering states up to 50, but not when entering
                // states above 50.
                BubbleGame.clearCache();
	    		BubbleGameScreen.enterState();
			}
			else if (gameState == 50)
			{
				BubbleGame.clearCache();
                MainMenu.enter();
			}
			else
			{
                BubbleGame2.enterState();
			}
		} catch (Exception ex) {
			}
		inputLocked = false;
	}

    /**
     * Enters the state immediately on the caller's thread, without leaving the menu, clearing the
     * cache, locking input or clearing a pending request.
     */
    public static void switchState(int state) {
        try {
            stateFrameCount = 0;
            previousState = gameState;
            nextState = gameState = state;

            if (gameState < 50) {
            	BubbleGameScreen.enterState();
            } else if (gameState == 50) {
            	MainMenu.enter();
            } else {
                BubbleGame2.enterState();
            }
        } catch (Exception ex) {
        }
    }


	/**
	 * Negative odd numbers leave remainder -1, so isEven(-3) returns true.
	 */
	public static boolean isEven( int num )
	{
		if( ( num % 2 ) == 1 )
		return false;
		return true;
	}

	/**
	 * With the default period 50, r = frameCount mod 25 is true for 5 to 10 and 16 to 24; a period
	 * of 1 makes period / 2 zero and the modulo throws.
	 */
	public static boolean isBlinkPhase (int period) {
		if (period <= 0) period = 50;

		if (((frameCount % ( period / 2)) >= (period / 10)) &&
			(((frameCount % ( period / 2)) <= (period / 5)) ||
			((frameCount % (period / 2)) >= (period / 3))))
			return true;
		return false;
	}


	// appends the last clock digit after each of seven random delays
	public static String generateToken( int growupto, String startwith )
	{
		int randomNum;
		String key = startwith != null ? startwith : "";
		for( int i = 0 ; i < 7; i++ )
		{
			randomNum = randomRange( 10, 100 );

			System.out.println("Random: " + randomNum);
			try{
				Thread.sleep(randomNum);
			}catch(InterruptedException e){
				e.printStackTrace();
				}
			String time = System.currentTimeMillis() + "";
			int length = time.length();
			char lastDigit = time.charAt(length - 1);
			key += lastDigit;
		}
		return key;
	}
}
