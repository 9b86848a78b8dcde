/*
 * Runs the game's frame loop on its own thread and routes each frame's update and paint by screen
 * id: below 50 to ModeMenu, exactly 50 to LevelSelect, and anything higher to BubbleGame. While
 * Resources.loading is set, a loading bar is drawn instead. All state is static and shared between
 * the loop thread and the platform's event callbacks: key presses become bits in a mask, and one
 * pointer slot records press, drag and release. Screen changes are either queued and applied at
 * the top of the next unpaused frame, or applied at once. Visibility callbacks pause and resume
 * timing and sound. The MIDlet must exist before this class loads, and run() must start before
 * anything calls repaintNow.
 */
package com.renrolia.SweetBubbles;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import com.renrolia.SweetBubbles.Canvas;
import unnamed.HudPanel;
import unnamed.InfoPanel;
import unnamed.LevelSelect;
import unnamed.MenuPanel;
import unnamed.OverlayPanel;
import unnamed.SoundManager;

public final class SweetBubblesCanvas extends GameCanvas implements Runnable
{
	static public int frameTicks;
	static public HudPanel hudPanel;
	static public MenuPanel menuPanel;
	static public InfoPanel infoPanel;
	static public OverlayPanel overlayPanel;
	static public SoundManager soundManager;
	/**
	 * Id of the active screen. Its range selects the handler: below 50, equal to 50, or above 50.
	 * Values of 101 and above also make input events call BubbleGame.idle.
	 */
	static public int screenId;
	/**
	 * Target of the last requestScreen or switchScreen call. The loop applies it whenever it
	 * differs from screenId or a request is flagged.
	 */
	private static int pendingScreen;
	static public int previousScreen;
	private static boolean screenChangePending;
	/**
	 * Milliseconds since the previous unpaused frame, clamped to at most 100. lastFrameDelta keeps
	 * the unclamped value.
	 */
	static public long frameDelta;
	static public long lastFrameDelta;
	private static long lastFrameTime;
	static public long totalElapsed;
	static public int frameCount;
	static public int screenFrameCount;
	private static long frameStartTime;
	private static int fpsCounter;
	private static long fpsWindowTime;
	static public boolean paused;
	static public boolean quitRequested = false;
	static public SweetBubblesCanvas instance;
	private static Midlet midlet;
	private static int baseSize = 22;
	static public long pausedTotal;
	private static long pauseStartTime;
	private static Canvas backBuffer;
	private static final unnamed.Font font;
	private static int fontHeight;
	private static int barY;
	private static int barHeight;
	private static int barOffsetY;
	public static boolean customQwerty;
	private static final char[] keyMap;
	/**
	 * Held-key bitmask: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 and 64 for codes -6 and -7, 128
	 * '#', 256 '*', 512 code -8, 1024 '0', and 2048 through 524288 for '1' through '9' in doubling
	 * steps.
	 */
	private static int keyMask;
	static char lastKeyChar;
	public static boolean debugEnabled;
	public static int[] pointerX;
	public static int[] pointerY;
	public static int[] pressX;
	public static int[] pressY;
	/**
	 * Single-slot pointer state: -1 after resetPointers, 1 pressed, 2 dragged past the threshold,
	 * 0 released.
	 */
	public static int[] pointerState;
	private static int[] prevPointerState;
	private static int pointerHoldCount;
	private static boolean leftTapped;
	private static boolean rightTapped;
	private static boolean middleTapped;
	private static int lastRepaintFrame;
	static public boolean vibrationEnabled;
	static public boolean vibrationSupported;
	private static Random random;
	/**
	 * True while applyScreen runs. Pointer callbacks and drawIcons do nothing during that time.
	 */
	private static boolean inStateChange;
	
	/**
	 * Draws the left and right icon images at the bottom edge (y 176), the right one anchored at x
	 * 220. An index of -1 or a null image skips that side, and nothing is drawn during a screen
	 * change.
	 */
	public static void drawIcons(Canvas canvas, int iconLeft, int iconMid, int iconRight)
	{
		if (!inStateChange)
		{
			final int h = 176;
			if (iconLeft != -1)
			{
				if (Resources.images[iconLeft] != null)
				{
					canvas.drawImage(Resources.images[iconLeft], 0, h, 36);	
				}
			}
			if (iconRight != -1)
			{
				if (Resources.images[iconRight] != null)
				{
					canvas.drawImage(Resources.images[iconRight], 220, h, 40);	
				}
			}
		}
	}
	
	/**
	 * Loads resources, text groups 0 and 1, the "SYSDATA" store and sound, then builds the panels
	 * for the 220x176 screen. Passing false to GameCanvas keeps key events flowing to keyPressed
	 * and keyReleased. An exception is printed and construction still completes, so later steps
	 * may be skipped.
	 */
	public SweetBubblesCanvas( final Midlet midlet )
	{
		super(false);
		try
		{
			SweetBubblesCanvas.midlet = midlet;
			SweetBubblesCanvas.debugEnabled = false;
			Resources.init();
			Text.loadGroup( 0 );
			Text.loadGroup( 1 );
			SaveStore.openStore( "SYSDATA", 1);
			Sound.init();
			SweetBubblesCanvas.hudPanel = HudPanel.create(176, 15);
			SweetBubblesCanvas.menuPanel = MenuPanel.create(220, 176, 15);
			SweetBubblesCanvas.infoPanel = InfoPanel.create(220, 176, 15);
			SweetBubblesCanvas.overlayPanel = OverlayPanel.create(220, 176, 15); 
			SweetBubblesCanvas.soundManager = SoundManager.create( midlet );
			System.gc();
			this.setFullScreenMode(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets instance first, because repaintNow and the loop's paint call both go through it.
	 * vibrate(0) returns false when the device has no controllable vibrator, so it doubles as a
	 * support check.
	 */
	public final void run()
	{
		SweetBubblesCanvas.instance = this;
		SweetBubblesCanvas.backBuffer.dirty = false;
		SweetBubblesCanvas.debugEnabled = false;
		SweetBubblesCanvas.vibrationSupported = Display.getDisplay(SweetBubblesCanvas.midlet).vibrate(0);
		// Queues the first screen, which is applied at the top of the first frame.
		SweetBubblesCanvas.requestScreen(1);
		while(!SweetBubblesCanvas.quitRequested)
		{
			// A wall-clock timestamp taken every iteration, paused or not.
			totalElapsed = System.currentTimeMillis();
			if (!SweetBubblesCanvas.paused)
			{        
				// On the first frame lastFrameTime is 0, so the delta is huge and is cut to 100
				// below. After a stall of 250 ms, updates also see only 100, which keeps a single
				// step bounded.
				SweetBubblesCanvas.lastFrameDelta = SweetBubblesCanvas.frameDelta = System.currentTimeMillis() - SweetBubblesCanvas.lastFrameTime;
				SweetBubblesCanvas.lastFrameTime = System.currentTimeMillis();
				if (SweetBubblesCanvas.frameDelta > 100L)
					SweetBubblesCanvas.frameDelta = 100L;
				try
				{
					// The screen change runs before the update, so a new screen's enter method
					// always runs before its first update and paint.
					if (SweetBubblesCanvas.screenChangePending || SweetBubblesCanvas.screenId != SweetBubblesCanvas.pendingScreen)
						SweetBubblesCanvas.applyScreen(SweetBubblesCanvas.pendingScreen);
					if (SweetBubblesCanvas.screenId < 50)
						ModeMenu.updateState();
					else if(SweetBubblesCanvas.screenId == 50)
						LevelSelect.update(SweetBubblesCanvas.frameDelta);
					else
						BubbleGame.updateGame();
					// Any exception from an update is swallowed, so one bad frame does not end the
					// loop.
					Sound.update();
				}
				catch (Exception e)
				{
				}
				instance.paint(null);
				// Spins until 66 ms have passed since the previous frame started, capping the rate
				// near 15 frames per second.
				while(System.currentTimeMillis() - frameStartTime < 66)
				{
					Thread.yield();
				}
				// The FPS window accumulates frame durations. The counter rises until the total
				// reaches 1000 ms, then both reset.
				if ((fpsWindowTime += System.currentTimeMillis() - frameStartTime) < 1000L)
					fpsCounter++;
				else
				{
					fpsWindowTime = 0L;
					fpsCounter = 0;
				}
				frameStartTime = System.currentTimeMillis();
				SweetBubblesCanvas.frameCount++;
				SweetBubblesCanvas.screenFrameCount++;
			}
			try
			{
				// Runs on every iteration, so while paused the loop only idles in 5 ms steps and
				// no update, paint or counter advances.
				Thread.sleep( 5L );
			}
			catch(InterruptedException e)
			{
			}
		}
		Midlet.ms_vInstance.quitApp();
	}
	
	/**
	 * The argument is ignored. Drawing goes to the GameCanvas off-screen graphics through the
	 * shared back buffer, and flushGraphics pushes it out even if drawing throws.
	 */
	public final void paint(Graphics graphics)
	{        
		try
		{
			graphics = getGraphics();
			backBuffer.setTarget(graphics);
			Canvas canvas = backBuffer;
			if (Resources.loading)
			{
				// loading progress screen
				Resources.loadTicks++;
				// The bar background is filled only on the first loading tick; later ticks redraw
				// just the frame, the progress and the text.
				boolean firstTick = Resources.loadTicks == 1;
				canvas.fillRect( 0, 0, 220, 176	);
				if (firstTick)
				{
					canvas.setColor( 0xffffa2b5 );
					canvas.fillBox(0, barOffsetY, 220, barHeight);
				}
				canvas.setColor( 0xff73514a );
				canvas.fillBox(0, barOffsetY, 220, 1);
				canvas.fillBox(0, barOffsetY + barHeight, 220, 1);
				canvas.drawRect( 72, barY - 2, 77, fontHeight + 3);
				canvas.setColor( 0xff705040 );
				canvas.fillBox(74, barY, 74, fontHeight);
				canvas.setColor( 0xffb8e8ec );
				// Fill width is 74 * progress / total. For example, progress 3 of 6 gives 37 px.
				// loadTotal must be nonzero while loading is set.
				canvas.fillBox(74, barY, (74 * Resources.loadProgress) / Resources.loadTotal, fontHeight);
				// The percentage goes through a 0..360 angle using integer division. Progress 1 of
				// 3 gives 120, then 120 * 100 / 360 = 33%.
				int percentAngle = Resources.loadProgress * 360 / Resources.loadTotal;
				String percentText = (percentAngle * 100 / 360) + "%";
				canvas.setFont(SweetBubblesCanvas.font);
				canvas.setColor( 0xffef5991 );
				// The text is right-aligned to x 147, just inside the bar's right edge at 148, and
				// vertically centred on y 88, the screen's half height.
				canvas.drawString(percentText, 147 - SweetBubblesCanvas.font.stringWidth(percentText), 88 - (SweetBubblesCanvas.font.getAscent() >> 1) - 1, 0);
				canvas.fillRect(74, barY, (74 * Resources.loadProgress) / Resources.loadTotal, fontHeight);
				canvas.setColor( 0xff705040 );
				canvas.drawString(percentText, 147 - SweetBubblesCanvas.font.stringWidth(percentText), 88 - (SweetBubblesCanvas.font.getAscent() >> 1) - 1, 0);
				canvas.fillRect( 0, 0, 176, 176 );
				Resources.loadPending = false;
			}
			else
			{
				// Layers are painted in order, each over the last: the screen itself, the menu
				// panel, the HUD (skipped on screen 100), the info panel, the overlay, and finally
				// the cheat banner.
				if (SweetBubblesCanvas.screenId < 50)
				{
					ModeMenu.paint( canvas);
				}
				else if(SweetBubblesCanvas.screenId == 50)
				{
					LevelSelect.paint(canvas);
				}
				else
					BubbleGame.render(canvas);
				SweetBubblesCanvas.menuPanel.paint( canvas);
				if(SweetBubblesCanvas.screenId != 100)
				{
					SweetBubblesCanvas.hudPanel.paint(canvas);
				}
				InfoPanel.paint(canvas);
				SweetBubblesCanvas.overlayPanel.paint(canvas);
				ModeMenu.paintCheatBanner(canvas);	
			}
		}
		catch (Exception e)
		{
		}
		flushGraphics();
	}
	
	/**
	 * Clears the whole mask before setting a bit, so only the most recently pressed key is held.
	 * Pressing a second key drops the first. Soft keys -6 and -7 are checked before either layout
	 * branch.
	 */
	public final void keyPressed(int code)
	{
		int gameAction = 0;
		SweetBubblesCanvas.keyMask = 0;
		try
		{
			gameAction = getGameAction(code);
		}
		catch(Exception exc)
		{
		}
		if (code == -6)
		{
			SweetBubblesCanvas.keyMask |= 32;
		}
		else if (code == -7)
		{
			SweetBubblesCanvas.keyMask |= 64;
		}
		else if (SweetBubblesCanvas.customQwerty)
		{
			// Positive key codes are treated as characters and lowercased, so 'R' becomes 'r'.
			// That matches keyMap[1] and sets 4096, the same bit as '2'.
			final char keyChar = new StringBuffer().append("").append((char)code).toString().toLowerCase().charAt(0);
			if (code > 0)
			{
				SweetBubblesCanvas.lastKeyChar = keyChar;
				if (keyChar == SweetBubblesCanvas.keyMap[0] || keyChar == '1')
				{
					SweetBubblesCanvas.keyMask |= 2048;
				}
				else if (keyChar == SweetBubblesCanvas.keyMap[1] || keyChar == '2')
				{
					SweetBubblesCanvas.keyMask |= 4096;
				}
				else if (keyChar == SweetBubblesCanvas.keyMap[2] || keyChar == '3')
				{
					SweetBubblesCanvas.keyMask |= 8192;
				}
				else if (keyChar == SweetBubblesCanvas.keyMap[3] || keyChar == '4')
				{
					SweetBubblesCanvas.keyMask |= 16384;
				}
				else if (keyChar == SweetBubblesCanvas.keyMap[4] || keyChar == '5')
				{
					SweetBubblesCanvas.keyMask |= 32768;
				}
				else if (keyChar == SweetBubblesCanvas.keyMap[5] || keyChar == '6')
				{
					SweetBubblesCanvas.keyMask |= 65536;
				}
				else if (keyChar == SweetBubblesCanvas.keyMap[6] || keyChar == '7')
				{
					SweetBubblesCanvas.keyMask |= 131072;
				}
				else if (keyChar == SweetBubblesCanvas.keyMap[7] || keyChar == '8')
				{
					SweetBubblesCanvas.keyMask |= 262144;
				}
				else if (keyChar == SweetBubblesCanvas.keyMap[8] || keyChar == '9')
				{
					SweetBubblesCanvas.keyMask |= 524288;
				}
				else if (keyChar == SweetBubblesCanvas.keyMap[9] || keyChar == '0')
				{
					SweetBubblesCanvas.keyMask |= 1024;
				}
				else if(keyChar == SweetBubblesCanvas.keyMap[10] || keyChar == '#')
				{
					SweetBubblesCanvas.keyMask |= 128;
				}
				else if(keyChar == SweetBubblesCanvas.keyMap[11] || keyChar == '*')
				{
					SweetBubblesCanvas.keyMask |= 256;
				}
			}
			else
			{
				// Non-positive codes in QWERTY mode fall back to MIDP game actions: UP 1, DOWN 6,
				// LEFT 2, RIGHT 5, FIRE 8.
				if (gameAction == 1)
				{
					SweetBubblesCanvas.keyMask |= 1;
				}
				else if (gameAction == 6)
				{
					SweetBubblesCanvas.keyMask |= 2;
				}
				else if (gameAction == 2)
				{
					SweetBubblesCanvas.keyMask |= 4;
				}
				else if (gameAction == 5)
				{
					SweetBubblesCanvas.keyMask |= 8;
				}
				else if (code == -8)
				{
					SweetBubblesCanvas.keyMask |= 512;
				}
				else if (gameAction == 8 && code != 53)
				{
					SweetBubblesCanvas.keyMask |= 16;
				}
			}
		}
		else
		{
			// Digit key codes 48 to 57 are checked before game actions, so '5' (53) sets 32768 and
			// never reaches the fire test.
			if (code == 48)
			{
				SweetBubblesCanvas.keyMask |= 1024;
			}
			else if (code == 49)
			{
				SweetBubblesCanvas.keyMask |= 2048;
			}
			else if (code == 50)
			{
				SweetBubblesCanvas.keyMask |= 4096;
			}
			else if (code == 51)
			{
				SweetBubblesCanvas.keyMask |= 8192;
			}
			else if (code == 52)
			{
				SweetBubblesCanvas.keyMask |= 16384;
			}
			else if (code == 53)
			{
				SweetBubblesCanvas.keyMask |= 32768;
			}
			else if (code == 54)
			{
				SweetBubblesCanvas.keyMask |= 65536;
			}
			else if (code == 55)
			{
				SweetBubblesCanvas.keyMask |= 131072;
			}
			else if (code == 56)
			{
				SweetBubblesCanvas.keyMask |= 262144;
			}
			else if (code == 57)
			{
				SweetBubblesCanvas.keyMask |= 524288;
			}
			else if (code == -8)
			{
				SweetBubblesCanvas.keyMask |= 512;
			}
			else if (gameAction == 1)
			{
				SweetBubblesCanvas.keyMask |= 1;
			}
			else if (gameAction == 6)
			{
				SweetBubblesCanvas.keyMask |= 2;
			}
			else if (gameAction == 2)
			{
				SweetBubblesCanvas.keyMask |= 4;
			}
			else if (gameAction == 5)
			{
				SweetBubblesCanvas.keyMask |= 8;
			}
			else if (gameAction == 8 && code != 53)
			{
				SweetBubblesCanvas.keyMask |= 16;
			}
		}
		// Called after every key press, so screens 101 and above get BubbleGame.idle on each
		// press.
		refreshScreenIfNeeded(false);
	}
	
	/**
	 * Mirrors keyPressed but clears only the matching bit and does not reset the rest of the mask.
	 */
	public final void keyReleased(int code)
	{
		int gameAction = 0;
		try
		{
			gameAction = getGameAction(code);
		}
		catch(Exception exc)
		{
		}
		if (code == -6)
		{
			SweetBubblesCanvas.keyMask &= ~32;
		}
		else if (code == -7)
		{
			SweetBubblesCanvas.keyMask &= ~64;
		}
		else if (SweetBubblesCanvas.customQwerty)
		{
			final char keyChar = new StringBuffer().append("").append((char)code).toString().toLowerCase().charAt(0);
			if (code > 0)
			{
				if (keyChar == SweetBubblesCanvas.keyMap[0] || keyChar == '1')
					SweetBubblesCanvas.keyMask &= ~2048;
				else if (keyChar == SweetBubblesCanvas.keyMap[1] || keyChar == '2')
					SweetBubblesCanvas.keyMask &= ~4096;
				else if (keyChar == SweetBubblesCanvas.keyMap[2] || keyChar == '3')
					SweetBubblesCanvas.keyMask &= ~8192;
				else if (keyChar == SweetBubblesCanvas.keyMap[3] || keyChar == '4')
					SweetBubblesCanvas.keyMask &= ~16384;
				else if (keyChar == SweetBubblesCanvas.keyMap[4] || keyChar == '5')
					SweetBubblesCanvas.keyMask &= ~32768;
				else if (keyChar == SweetBubblesCanvas.keyMap[5] || keyChar == '6')
					SweetBubblesCanvas.keyMask &= ~65536;
				else if (keyChar == SweetBubblesCanvas.keyMap[6] || keyChar == '7')
					SweetBubblesCanvas.keyMask &= ~131072;
				else if (keyChar == SweetBubblesCanvas.keyMap[7] || keyChar == '8')
					SweetBubblesCanvas.keyMask &= ~262144;
				else if (keyChar == SweetBubblesCanvas.keyMap[8] || keyChar == '9')
					SweetBubblesCanvas.keyMask &= ~524288;
				else if (keyChar == SweetBubblesCanvas.keyMap[9] || keyChar == '0')
					SweetBubblesCanvas.keyMask &= ~1024;
				else if (keyChar == SweetBubblesCanvas.keyMap[10] || keyChar == '#')
					SweetBubblesCanvas.keyMask &= ~128;
				else if (keyChar == SweetBubblesCanvas.keyMap[11] || keyChar == '*')
					SweetBubblesCanvas.keyMask &= ~256;
			}
			else if (gameAction == 1)
				SweetBubblesCanvas.keyMask &= ~1;
			else if (gameAction == 6)
				SweetBubblesCanvas.keyMask &= ~2;
			else if (gameAction == 2)
				SweetBubblesCanvas.keyMask &= ~4;
			else if (gameAction == 5)
				SweetBubblesCanvas.keyMask &= ~8;
			else if (code == -8)
				SweetBubblesCanvas.keyMask &= ~512;
			else if (gameAction == 8 && code != 53)
				SweetBubblesCanvas.keyMask &= ~16;
		}
		else
		{
			if (code == 48)
				SweetBubblesCanvas.keyMask &= ~1024;
			else if (code == 49)
				SweetBubblesCanvas.keyMask &= ~2048;
			else if (code == 50)
				SweetBubblesCanvas.keyMask &= ~4096;
			else if (code == 51)
				SweetBubblesCanvas.keyMask &= ~8192;
			else if (code == 52)
				SweetBubblesCanvas.keyMask &= ~16384;
			else if (code == 53)
				SweetBubblesCanvas.keyMask &= ~32768;
			else if (code == 54)
				SweetBubblesCanvas.keyMask &= ~65536;
			else if (code == 55)
				SweetBubblesCanvas.keyMask &= ~131072;
			else if (code == 56)
				SweetBubblesCanvas.keyMask &= ~262144;
			else if (code == 57)
				SweetBubblesCanvas.keyMask &= ~524288;
			else if (code == -8)
				SweetBubblesCanvas.keyMask &= ~512;
			else if (gameAction == 1)
				SweetBubblesCanvas.keyMask &= ~1;
			else if (gameAction == 6)
				SweetBubblesCanvas.keyMask &= ~2;
			else if (gameAction == 2)
				SweetBubblesCanvas.keyMask &= ~4;
			else if (gameAction == 5)
				SweetBubblesCanvas.keyMask &= ~8;
			else if (gameAction == 8 && code != 53)
				SweetBubblesCanvas.keyMask &= ~16;
		}
	}
	
	/**
	 * Called on hide and show so that a key held when the canvas lost focus is not still reported
	 * as held.
	 */
	public static void resetKeys()
	{
		SweetBubblesCanvas.keyMask = 0;
		SweetBubblesCanvas.lastKeyChar = 0;
	}
	
	public static void resetPointers()
	{
		for (int pointerCount = 0; pointerCount < SweetBubblesCanvas.pointerX.length; pointerCount++)
		{
			SweetBubblesCanvas.pointerX[pointerCount] = 0;
			SweetBubblesCanvas.pointerY[pointerCount] = 0;
			SweetBubblesCanvas.pressX[pointerCount] = 0;
			SweetBubblesCanvas.pressY[pointerCount] = 0;
			SweetBubblesCanvas.pointerState[pointerCount] = -1;
		}
		SweetBubblesCanvas.leftTapped = false;
		SweetBubblesCanvas.rightTapped = false;
		SweetBubblesCanvas.middleTapped = false;
	}
	
	/**
	 * Takes a bit index, not a mask. For example, index 5 tests 32, the -6 soft key. XOR clears
	 * the bit only here, where it is known to be set, so a consumed key reads as up until it is
	 * pressed again.
	 */
	public static boolean consumeKeyBit(final byte keyMask, final boolean consume)
	{
		boolean keyPressed;
		if (keyPressed = ((SweetBubblesCanvas.keyMask & 1 << keyMask) != 0x0 ? true : false))
		{
			if (consume)
			{
				SweetBubblesCanvas.keyMask ^= 1 << keyMask;
			}
		}
		return keyPressed;
	}
	
	/**
	 * Records the press point in pressX and pressY; drag and tap tests compare later positions
	 * against it.
	 */
	protected final void pointerPressed(final int x, final int y)
	{
		if (inStateChange)
		{
			return;
		}
		int pointerCount = 0;
		SweetBubblesCanvas.prevPointerState[pointerCount] = SweetBubblesCanvas.pointerState[pointerCount];
		SweetBubblesCanvas.pointerState[pointerCount] = 1;
		SweetBubblesCanvas.pointerX[pointerCount] = x;
		SweetBubblesCanvas.pointerY[pointerCount] = y;
		SweetBubblesCanvas.pointerHoldCount++;
		SweetBubblesCanvas.pressX[pointerCount] = SweetBubblesCanvas.pointerX[pointerCount];
		SweetBubblesCanvas.pressY[pointerCount] = SweetBubblesCanvas.pointerY[pointerCount];
		refreshScreenIfNeeded(false);
	}
	
	protected final void pointerDragged(final int x, final int y)
	{
		if (inStateChange)
		{
			return;
		}
		int pointerCount = 0;
		SweetBubblesCanvas.pointerX[pointerCount] = x;
		SweetBubblesCanvas.pointerY[pointerCount] = y;
		/* ignore small pointer drag */
		if (Math.abs(SweetBubblesCanvas.pressX[pointerCount] - SweetBubblesCanvas.pointerX[pointerCount]) > 13
			|| Math.abs(SweetBubblesCanvas.pressY[pointerCount] - SweetBubblesCanvas.pointerY[pointerCount]) > 11)
		{
			SweetBubblesCanvas.prevPointerState[pointerCount] = SweetBubblesCanvas.pointerState[pointerCount];
			SweetBubblesCanvas.pointerState[pointerCount] = 2;
			SweetBubblesCanvas.pointerHoldCount++;
		}
		// Passes true so that repeated drag events trigger BubbleGame.idle at most once per frame.
		refreshScreenIfNeeded(true);
	}
	
	protected final void pointerReleased(final int x, final int y)
	{
		if (inStateChange)
		{
			return;
		}
		int pointerCount = 0;
		SweetBubblesCanvas.prevPointerState[pointerCount] = SweetBubblesCanvas.pointerState[pointerCount];
		SweetBubblesCanvas.pointerState[pointerCount] = 0;
		SweetBubblesCanvas.pointerX[pointerCount] = x;
		SweetBubblesCanvas.pointerY[pointerCount] = y;
		// Released coordinates are stored, while pressX and pressY keep the press point for
		// wasPointerTapped.
		SweetBubblesCanvas.pointerHoldCount = 0;
		refreshScreenIfNeeded(false);
	}
	
	public static boolean isLayoutReady(final boolean portrait, final boolean checkOnly)
	{
		return false;
	}
	
	public static boolean isAreaActive(final int x, final int y, final int width, final int height, final boolean scaleByScreen, final boolean useLeftBasis)
	{
		return false;
	}
	
	/**
	 * Bottom soft-button zones lie below y 154: id 0 is left (x < 55), id 2 is middle (55 < x <
	 * 165), id 1 is right (x > 165). While the pointer is down, each poll latches whether both the
	 * press point and the current point fall in the zone. After release, the latch is reported
	 * once and cleared. It must be polled during the hold: a press at (20,160) sets leftTapped,
	 * and the first call after release returns true.
	 */
	public static boolean wasButtonTapped(final int buttonId)
	{
		boolean tapped = false;
		if (SweetBubblesCanvas.pointerState[0] == 1
			|| SweetBubblesCanvas.pointerState[0] == 2)
		{
			if(buttonId == 2)
			{
				SweetBubblesCanvas.middleTapped = SweetBubblesCanvas.pointerX[0] > 55 && SweetBubblesCanvas.pointerX[0] < 165 && SweetBubblesCanvas.pointerY[0] > 154
					&& (SweetBubblesCanvas.pressX[0] > 55 && SweetBubblesCanvas.pressX[0] < 165 && SweetBubblesCanvas.pressY[0] > 154);
			}
			else if (buttonId == 0)
			{
				SweetBubblesCanvas.leftTapped = SweetBubblesCanvas.pointerX[0] < 55 && SweetBubblesCanvas.pointerY[0] > 154
					&& (SweetBubblesCanvas.pressX[0] < 55 && SweetBubblesCanvas.pressY[0] > 154);
			}
			else if(buttonId == 1)
			{
				SweetBubblesCanvas.rightTapped = SweetBubblesCanvas.pointerX[0] > 165 && SweetBubblesCanvas.pointerY[0] > 154
					&& (SweetBubblesCanvas.pressX[0] > 165 && SweetBubblesCanvas.pressY[0] > 154);
			}
		}
		else if (SweetBubblesCanvas.pointerState[0] == 0)
		{
			if(buttonId == 2 && SweetBubblesCanvas.middleTapped)
			{
				tapped = true;
				SweetBubblesCanvas.middleTapped = false;
			}
			else if (buttonId == 0 && SweetBubblesCanvas.leftTapped)
			{
				tapped = true;
				SweetBubblesCanvas.leftTapped = false;
			}
			else if (buttonId == 1 && SweetBubblesCanvas.rightTapped)
			{
				tapped = true;
				SweetBubblesCanvas.rightTapped = false;
			}
		}
		return tapped;
	}
	
	/**
	 * Stays true after any release until resetPointers zeroes the press point. A press exactly at
	 * (0,0) is not counted.
	 */
	public static boolean wasPointerTapped()
	{
		if ((SweetBubblesCanvas.pressX[0] > 0 || SweetBubblesCanvas.pressY[0] > 0)
			&& SweetBubblesCanvas.pointerState[0] == 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Non-drag events always pass. Drag events pass only when frameCount has moved on since the
	 * last pass.
	 */
	private static void refreshScreenIfNeeded(final boolean isDrag)
	{
		if (SweetBubblesCanvas.lastRepaintFrame != SweetBubblesCanvas.frameCount || !isDrag)
		{
			if (SweetBubblesCanvas.screenId >= 101)
				BubbleGame.idle();
			SweetBubblesCanvas.lastRepaintFrame = SweetBubblesCanvas.frameCount;
		}
	}
	
	/**
	 * Vibrates only when the device supports it and the setting allows it; platform errors are
	 * ignored.
	 */
	public static void vibrate2(final int duration)
	{
		try
		{
			if (SweetBubblesCanvas.vibrationSupported && SweetBubblesCanvas.vibrationEnabled)
				Display.getDisplay(SweetBubblesCanvas.midlet).vibrate( duration );
		}
		catch (Exception ex)
		{
		}
	}
	
	protected final void hideNotify()
	{
		resetKeys();
		pauseGame();
	}
	
	protected final void showNotify()
	{
		resetKeys();
		resumeGame();
	}
	
	/**
	 * Does nothing if already paused. On screen 104 it pauses the chrono and queues 105, which the
	 * loop applies only after resume. It then waits up to 1500 ms in 150 ms sleeps for Sound.busy
	 * to clear before silencing, so the caller may block about 1.5 s.
	 */
	public static void pauseGame()
	{
		if (!SweetBubblesCanvas.paused)
		{
			SweetBubblesCanvas.paused = true;
			SweetBubblesCanvas.pauseStartTime = System.currentTimeMillis();
			SweetBubblesCanvas.frameDelta = 0L;
			if (SweetBubblesCanvas.screenId == 104)
			{
				BubbleGame.pauseChrono();
				requestScreen(105);
			}
			while(Sound.busy && System.currentTimeMillis() - SweetBubblesCanvas.pauseStartTime < 1500L)
			{
				try
				{
					Thread.sleep(150L);
				}
				catch(Exception ex)
				{
				}
			}
			Sound.silence();
		}
	}
	
	/**
	 * Adds the pause length to pausedTotal and totalElapsed. lastFrameTime is not touched, so the
	 * next frame's delta spans the pause and is clamped to 100. Sound resumes only on screens
	 * below 105, other than 101 and 103.
	 */
	public static void resumeGame()
	{
		if (SweetBubblesCanvas.paused)
		{			
			SweetBubblesCanvas.backBuffer.dirty = false;
			SweetBubblesCanvas.paused = false;
			SweetBubblesCanvas.pausedTotal += System.currentTimeMillis() - SweetBubblesCanvas.pauseStartTime;
			SweetBubblesCanvas.totalElapsed += System.currentTimeMillis() - SweetBubblesCanvas.pauseStartTime;
			SweetBubblesCanvas.frameDelta = 0L;
			if (SweetBubblesCanvas.screenId < 105 && (SweetBubblesCanvas.screenId != 103 && SweetBubblesCanvas.screenId != 101))
				Sound.restore();
		}
	}
	
	/**
	 * Inclusive on both ends. For (10, 100) the remainder is taken modulo 91, giving 0..90 after
	 * abs, then shifted to 10..100. The generator is seeded with 0, so the sequence repeats on
	 * every run.
	 */
	public static int randomInRange(final int low, final int high)
	{
		return low + Math.abs(random.nextInt() % (high + 1 - low));
	}
	
	/**
	 * A negative value returns a signed remainder. For -5 that is -4..4. A value of 0 throws
	 * ArithmeticException in the modulo and returns 0.
	 */
	public static int randomBelow(final int value)
	{
		if (value < 0)
			return random.nextInt() % -value;
		try
		{
			return Math.abs(random.nextInt()) % value;
		}
		catch (Exception ex)
		{
			return 0;
		}
	}
	
	/**
	 * Paints synchronously on the caller's thread through instance, which is set only when run()
	 * starts.
	 */
	public static void repaintNow()
	{		
		SweetBubblesCanvas.instance.paint(null);
	}
	
	/**
	 * Only records the target. The loop applies it before the next update, so calls made mid-frame
	 * take effect on the following frame.
	 */
	public static void requestScreen( final int targetState )
	{
		SweetBubblesCanvas.pendingScreen = targetState;
		SweetBubblesCanvas.screenChangePending = true;
	}
	
	/**
	 * Runs with inStateChange set, and the flag is cleared after the catch, so it resets even if
	 * an enter method throws. Leaving screen 50 releases the level-select images. Entering a menu
	 * or the map clears the MenuScreen cache first.
	 */
	private static void applyScreen(final int targetState)
	{
		try
		{
			SweetBubblesCanvas.inStateChange = true;
			if (SweetBubblesCanvas.screenId == 50)
			{
				LevelSelect.releaseImages();
			}
			SweetBubblesCanvas.screenFrameCount = 0;
			SweetBubblesCanvas.previousScreen = SweetBubblesCanvas.screenId;
			SweetBubblesCanvas.pendingScreen = targetState;
			SweetBubblesCanvas.screenId = targetState;
			SweetBubblesCanvas.screenChangePending = false;
			if (SweetBubblesCanvas.screenId < 50)
			{
				MenuScreen.clearCache();
				ModeMenu.enterState();
			}
			else if (SweetBubblesCanvas.screenId == 50)
			{
				MenuScreen.clearCache();
				LevelSelect.enterMap();
			}
			else
				BubbleGame.updateScreen();
		}
		catch (Exception ex)
		{
		}
		SweetBubblesCanvas.inStateChange = false;
	}
	
	/**
	 * Applies the screen at once on the caller's thread, without the state-change guard, cache
	 * clearing or image release. screenChangePending is left as is, so a pending request makes the
	 * loop rerun applyScreen for this same target.
	 */
	public static void switchScreen(final int targetState)
	{
		try
		{
			SweetBubblesCanvas.screenFrameCount = 0;
			SweetBubblesCanvas.previousScreen = SweetBubblesCanvas.screenId;
			SweetBubblesCanvas.pendingScreen = targetState;
			SweetBubblesCanvas.screenId = targetState;
			if (SweetBubblesCanvas.screenId < 50)
			{
				ModeMenu.enterState();
				return;
			}
			if (SweetBubblesCanvas.screenId == 50)
			{
				LevelSelect.enterMap();
				return;
			}
			BubbleGame.updateScreen();
		}
		catch (Exception ex)
		{
		}
	}
	
	public static boolean isEven(final int value)
	{
		if (value % 2 == 1)
			return false;
		return true;
	}
	
	/**
	 * With the default period of 50 the cycle is 12 frames (50 / 4). It returns true when
	 * frameCount % 12 is between 5 and 10; the ">= 16" arm cannot hold in that cycle. For example,
	 * frame 7 returns true and frame 3 returns false. Positive periods below 4 make the modulus
	 * zero and throw.
	 */
	public static boolean isBlinkPhase(int period)
	{
		if (period <= 0)
			period = 50;
		if (SweetBubblesCanvas.frameCount % (period / 4) >= period / 10
			&& (SweetBubblesCanvas.frameCount % (period / 4) <= period / 5
			|| SweetBubblesCanvas.frameCount % (period / 4) >= period / 3))
			return true;
		return false;
	}
	
	/**
	 * Appends seven digits to the prefix, or to an empty string if it is null. Each digit is the
	 * last digit of the clock after a random 10..100 ms sleep, so the call blocks roughly 70 to
	 * 700 ms. The sleep lengths repeat from run to run, and the digits vary with timing.
	 */
	public static String buildSeedString(final int count, final String prefix)
	{
		String seedString;
		if (prefix != null)
			seedString = prefix;
		else
			seedString = "";
		for (int counter = 0; counter < 7; counter++)
		{
			final int delay = SweetBubblesCanvas.randomInRange(10, 100);
			System.out.println(new StringBuffer().append("Random: ").append(delay).toString());
			try
			{
				Thread.sleep(delay);
			}
			catch (InterruptedException exc)
			{
				exc.printStackTrace();
			}
			final String timeString = new StringBuffer().append("").append(System.currentTimeMillis()).toString();
			seedString = new StringBuffer().append(seedString).append(timeString.charAt(timeString.length() - 1)).toString();
		}
		return seedString;
	}
	
	static 
	{
		final int initialValues[] = {
				0xffffffff, 0xffffffff, 0xffffffff
		};
		// The back buffer matches the fixed 220x176 layout that the drawing code uses throughout.
		SweetBubblesCanvas.backBuffer = new Canvas(220, 176);
		font = unnamed.Font.create( 0, 1, 8);
		// Derives the loading-bar geometry around y 88. For example, a font height of 10 gives
		// fontHeight 16, barY 80, barHeight 24 (the minimum is 22) and barOffsetY 76.
		SweetBubblesCanvas.fontHeight = SweetBubblesCanvas.font.getHeight() + 6;
		SweetBubblesCanvas.barY = 88 - (SweetBubblesCanvas.fontHeight >> 1);
		SweetBubblesCanvas.barHeight = Math.max( SweetBubblesCanvas.fontHeight + 8, 22);
		SweetBubblesCanvas.barOffsetY = 88 - (SweetBubblesCanvas.barHeight >> 1);
		keyMap = new char[12];
		final char[] customKeyMap = {
				'e', 'r', 't', 'd', 'f', 'g', 'x', 'c', 'v', '?', 'b', 's'
		};
		String customQwertyProperty;
		// Any value of the Custom-QWERTY application property, even an empty one, turns on the
		// letter mapping. Reading it here requires the MIDlet instance to exist when this class
		// loads.
		if ((customQwertyProperty = Midlet.ms_vInstance.getAppProperty( "Custom-QWERTY")) != null)
		{
			SweetBubblesCanvas.customQwerty = true;
			for (int mapCount = 0; mapCount < customKeyMap.length && mapCount < SweetBubblesCanvas.keyMap.length; mapCount++)
			{
				SweetBubblesCanvas.keyMap[mapCount] = customKeyMap[mapCount];
			}
		}
		SweetBubblesCanvas.debugEnabled = false;
		// Pointer arrays hold one slot; every pointer method uses index 0.
		SweetBubblesCanvas.pointerX = new int[1];
		SweetBubblesCanvas.pointerY = new int[1];
		SweetBubblesCanvas.pressX = new int[1];
		SweetBubblesCanvas.pressY = new int[1];
		SweetBubblesCanvas.pointerState = new int[1];
		SweetBubblesCanvas.prevPointerState = new int[1];
		SweetBubblesCanvas.vibrationEnabled = true;
		SweetBubblesCanvas.vibrationSupported = false;
		SweetBubblesCanvas.random = new Random( 0L );
	}
}
