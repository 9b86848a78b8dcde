/*
 * Runs a singleton modal dialog. init shows the first text in a banner beside an image, update
 * advances a per-frame state machine from key flags, and paint draws whatever the current state
 * needs. On the first screen the primary key opens an option splash and runs a RankingStore action
 * picked by mode, while the secondary key declines. Audio status and the splash state then choose
 * a follow-up text screen (states 2 to 6), where the player retries or leaves. Callers poll
 * isFinished and then read the static getResult.
 */
package com.renrolia.SweetBubbles;

import unnamed.ClipPainter;
import unnamed.RankingStore;
import unnamed.SplashScreen;
import unnamed.SpriteImage;
import unnamed.Toast;

public final class DialogScreen 
{
	private String[] texts;

	/**
	 * Shared by every getInstance call; init overwrites its fields instead of a new object being
	 * built.
	 */
	private static DialogScreen instance;

	private SpriteImage image;
	private SpriteImage bitmap;

	private static Toast messageBox;
	/**
	 * -1 after init; configureMode sets it, and in state 1 LOADING becomes MODE_MENU once audio
	 * finishes.
	 */
	private static int subState;
	
	private static SplashScreen optionMenu;

	private static final int RESULT_ACCEPTED = 1;
	private static final int RESULT_DENIED = 2;

	/**
	 * Choice recorded while the HUD is active: -1 until a key is pressed, then STATE_ANSWER_YES or
	 * STATE_MAIN.
	 */
	private int pendingState;
	private boolean finished;
	/**
	 * RESULT_ACCEPTED, RESULT_DENIED, or 0 when a failure screen was reached; static, so it
	 * outlives the dialog until overwritten.
	 */
	private static int result;
	private int state;
	/**
	 * Consecutive frames the key has been down, so 1 on the frame it is first pressed.
	 */
	private int primaryHeldFrames;
	private int secondaryHeldFrames;
	
	private int mode;

	private static final byte STATE_MAIN = 0;
	private static final byte STATE_ANSWER_YES = 1;
	private static final byte STATE_ANSWER_NO = 2;

	private boolean skipAllowed;
	private boolean mirrored;

	private static final int SCREEN_WIDTH = 176;
	private static final int SCREEN_HEIGHT = 220;

	private static final byte ANIM_SPEED = 32;
	private static final byte ANIM_PERIOD = 16;
	private static final byte ANIM_MIN_INC = 0;
	private static final byte ANIM_MAX_INC = 3;
	
	private static final byte AUDIO_STATUS_READY = 2;
	private static final byte AUDIO_STATUS_FINISHED = 3;
	
	private static final byte SUB_STATE_MESSAGEBOX = 0;
	private static final byte SUB_STATE_LOADING = 1;
	private static final byte SUB_STATE_MODE_MENU = 2;
	
	private void clearImages()
	{
		image = null;
		bitmap = null;
	}
	
	public static DialogScreen getInstance()
	{
		if (instance == null)
			instance = new DialogScreen();
		
		return instance;
	}
	
	/**
	 * image must be non-null because its height places the banner, and texts needs an entry for
	 * index 0, index 1 and every state from 2 to 6 that paint reaches.
	 */
	public final void init(String[] texts, int stringIndex, int soundIndex, SpriteImage image, SpriteImage paintBorder, int mode, boolean canSkip, boolean isMirrored)
	{
		this.bitmap = paintBorder;
		this.image = image;
		this.texts = texts;
		
		messageBox = Toast.getInstance(SCREEN_HEIGHT, 30);
		
		messageBox.show(this.texts[0]);
		
		this.mode = mode;
		
		this.skipAllowed = canSkip;
		this.mirrored = isMirrored;

		subState = -1;
		
		state = STATE_MAIN;

		finished = false;
		
		int separationY = 7;
		int headerheight = 124 + image.getHeight(); 
		// With an image 40 high: headerheight is 164, 110 - 82 = 28, then 28 + 40 + 48 + 7 gives a
		// banner at y 123.
		int headerY = (110 - headerheight / 2) + image.getHeight() + 48 + separationY;
		int headerHeight = 96;
		
		messageBox = Toast.getInstance(SCREEN_HEIGHT, 30);

		messageBox.showBanner(texts[0], 1, SCREEN_WIDTH >> 1, headerY, 132, headerHeight,
   					 0x11FFDC97,
   					 3, 0x66FFFFFF);
		
		messageBox.display();
		
		optionMenu = SplashScreen.getInstance(SCREEN_WIDTH, SCREEN_HEIGHT, 30);

		
		pendingState = -1;
	}
	
	public final void update(long time, boolean clear, boolean flush, boolean leftSoftKeyPressed, boolean rightSoftKeyPressed)
	{		
		// hold counters let each key fire only on the frame it goes down
		boolean pressed = clear;
		
		if (pressed)
		    primaryHeldFrames++;
		else
		    primaryHeldFrames = 0;
		
		boolean pressed2 = false;
		
		pressed2 = flush;
		
		if (pressed2)
		    secondaryHeldFrames++;
		else
		    secondaryHeldFrames = 0;
		
		
		
		switch (state)
		{
		case STATE_MAIN:
			// While the HUD state is nonzero, keys only record a choice; that choice is acted on
			// once the HUD state returns to 0.
			if (GameCanvas.hud.getState() != 0)
			{
				if (!messageBox.isScrollDone() && !skipAllowed)
					break;
				
				if(isPrimaryJustPressed(clear))
				{
					messageBox.retract();
					
					GameCanvas.clearPointers();
					GameCanvas.resetKeys();
					
					messageBox.retract();
					
					pendingState = STATE_ANSWER_YES;
				}
				else if(isSecondaryJustPressed(flush))
				{
					GameCanvas.clearPointers();
					GameCanvas.resetKeys();
					
					messageBox.retract();
					pendingState = STATE_MAIN;
				}
			}
			else if (pendingState != STATE_MAIN)
			{
				// Accepting opens the splash with texts[1] and runs the mode action before moving
				// to the recorded state.
				optionMenu.showSplash(bitmap, 4, texts[1]);
				configureMode();
				
				state = pendingState;
			}
			else
			{
				// pendingState equal to STATE_MAIN means the secondary key declined.
				clearImages();
				finished = true;
				result = RESULT_DENIED;
			}
			break;
		case STATE_ANSWER_YES:
			
			// the option menu is still running while its state is neither 3 nor 0
			if (optionMenu.getState() != 3 && optionMenu.getState() != 0)
			{
				// While the splash runs, each frame with a ready sound player fades it out. The
				// exception is loading with finished audio, which requests name entry with 0 after
				// scene 992 and 1 otherwise.
				if(GameCanvas.soundPlayer.isReady())
				{
					if(subState == SUB_STATE_LOADING)
					{
						if(GameCanvas.soundPlayer.getStatus() == AUDIO_STATUS_FINISHED)
						{
							subState = SUB_STATE_MODE_MENU;
							RankingStore.requestNameEntry(2, 5, GameCanvas.previousScene == 992 ? 0 : 1);
						}
						else
						{
							optionMenu.fadeOut();
						}
					}
					else
					{
						optionMenu.fadeOut();
					}
				}

			}
			else
			{
				if(optionMenu.getState() == 0)
				{
					GameCanvas.resetKeys();
					
					// Mode 1 with finished audio gives RESULT_ACCEPTED and state 6. Mode 2 gives
					// that only when TitleScene.resultState is 3; otherwise the result is 0 and
					// state 5 shows.
					if(GameCanvas.soundPlayer.getStatus() == AUDIO_STATUS_FINISHED)
					{
						switch (subState)
						{
						case SUB_STATE_MESSAGEBOX:
							result = RESULT_ACCEPTED;
							state = 6;
							break;
						case SUB_STATE_MODE_MENU:
							TitleScene.loadRanks(GameCanvas.previousScene == 992 ? 0 : 1);
							
							if(TitleScene.resultState == 3)
							{
								result = RESULT_ACCEPTED;
								state = 6;
							}
							else
							{
								result = 0;
								state = 5;
							}
							break;
						}
					}
					else if(GameCanvas.soundPlayer.getStatus() == AUDIO_STATUS_READY)
					{
						// Ready status maps subState 0, 1 and 2 to the text screens for states 2,
						// 3 and 4.
						result = 0;
						
						switch (subState)
						{
						case SUB_STATE_MESSAGEBOX:
							state = STATE_ANSWER_NO;
							break;
						case SUB_STATE_LOADING:
							state = 3;
							break;
						case SUB_STATE_MODE_MENU:
							state = 4;
							break;
						}
					}
				}
			}
			break;
		case STATE_ANSWER_NO:
		case 3:
		case 4:
		case 5:
			// Primary retries the same mode action from the splash, and secondary leaves with the
			// result still 0.
			if(isPrimaryJustPressed(clear))
			{
				optionMenu.showSplash(bitmap, 4, texts[1]);
				
				configureMode();
				
				state = STATE_ANSWER_YES;
			}
			else if(isSecondaryJustPressed(flush))
			{
				GameCanvas.clearPointers();
				
				clearImages();
				finished = true;
			}
			
			break;
		case 6:
			if(isPrimaryJustPressed(clear))
			{
				GameCanvas.clearPointers();

				GameCanvas.resetKeys();

				clearImages();
				
				finished = true;
			}
			break;
		}
	

		// Ticks every frame whatever the state, passing pointer slot 0 as press (1), drag (2) and
		// release (0) flags.
		messageBox.tick(time, leftSoftKeyPressed, rightSoftKeyPressed, 
				GameCanvas.pointerX[0], GameCanvas.pointerY[0],
				GameCanvas.pointerState[0] == 1,
				GameCanvas.pointerState[0] == 2,
				GameCanvas.pointerState[0] == 0);
	}

	private void configureMode() 
	{
		// Any mode other than 1 or 2 leaves subState as it was, which is -1 straight after init.
		if(mode == 1)
		{
			RankingStore.checkInstall();

			mode = 1;
			subState = SUB_STATE_MESSAGEBOX;
		}
		else if(mode == 2)
		{
			RankingStore.submit(2, 5, TitleScene.playerName, TitleScene.playerId, new int[] {TitleScene.localScore, TitleScene.onlineScore});
			
			mode = 2;
			subState = SUB_STATE_LOADING;
		}
		
	}

	public final void paint(ClipPainter g)
	{
		try
		{			
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			
			int y;
			switch (state) 
			{
			
			case STATE_MAIN:
				if(image == null)
					return;
				
				// An image 40 high gives 110 - 68 + 20 - 14 = 48.
				y = (SCREEN_HEIGHT >> 1) - ((96 + image.getHeight()) >> 1) + (image.getHeight() >> 1) - 14;
				
				// when mirrored, the image shakes by a random offset during the first half of each animation period
				g.drawImage(image, (SCREEN_WIDTH >> 1) + ((mirrored ? (GameCanvas.isEven(GameCanvas.frameNumber) ? ((GameCanvas.frameNumber % ANIM_SPEED < ANIM_PERIOD) ? GameCanvas.randomInt(ANIM_MAX_INC) : ANIM_MIN_INC) : -((GameCanvas.frameNumber % ANIM_SPEED < ANIM_PERIOD) ? GameCanvas.randomInt(ANIM_MAX_INC) : ANIM_MIN_INC)) : ANIM_MIN_INC)),
									y + ((mirrored ? (GameCanvas.isEven(GameCanvas.frameNumber) ? ((GameCanvas.frameNumber % ANIM_SPEED < ANIM_PERIOD) ? GameCanvas.randomInt(ANIM_MAX_INC) : ANIM_MIN_INC) : -((GameCanvas.frameNumber % ANIM_SPEED < ANIM_PERIOD) ? GameCanvas.randomInt(ANIM_MAX_INC) : ANIM_MIN_INC)) : ANIM_MIN_INC)), 
									3);

				// Buttons appear only after the banner finishes scrolling, unless skipping is
				// allowed.
				if(!messageBox.isScrollDone() && !skipAllowed)
					return;
				
				GameCanvas.drawButtons(g, 17, -1, 18);
				break;
			case STATE_ANSWER_NO:
			case 3:
			case 4:
			case 5:

				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				
				// The text index equals the state, so state 3 draws texts[3].
				BitmapFont.drawWrapped(g, 1, new String[] { texts[state] }, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 132, BitmapFont.getHeight(1), 1, 2, 0xffffffff, true);
				
				if(!messageBox.isScrollDone() && !skipAllowed)
					return;
				
				GameCanvas.drawButtons(g, 17, -1, 18);
				break;
			case 6:

				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

				BitmapFont.drawWrapped(g, 0, new String[] { texts[state] }, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 110, BitmapFont.getHeight(0), 1, 2, 0xffffffff, true);
				
				if(!messageBox.isScrollDone() && !skipAllowed)
					return;
				
				// The last screen shows only the first button, since the other two slots are -1.
				GameCanvas.drawButtons(g, 17, -1, -1);
				break;
			}
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}

	private boolean isPrimaryJustPressed(boolean pressed)
	{
	    // update increments the counter before this check, so a held key gives 1 on its first
	    // frame (true) and then 2 (false).
	    return pressed && primaryHeldFrames <= 1;
	}
	
	private boolean isSecondaryJustPressed(boolean pressed)
	{
	    return pressed && secondaryHeldFrames <= 1;
	}
	
	public final boolean isFinished()
	{
		if(finished)
			return true;

		return false;
	}

	public static int getResult() 
	{
		return result;
	}
}
