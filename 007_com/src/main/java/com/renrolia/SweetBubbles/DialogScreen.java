package com.renrolia.SweetBubbles;

import unnamed.ClipPainter;
import unnamed.Image;
import unnamed.ProgressPanel;
import unnamed.SoundManager;
import unnamed.SplashScreen;

public final class DialogScreen 
{
	private String[] texts;

	private static DialogScreen instance;

	private Image image;
	private Image bitmap;

	private static ProgressPanel messageBox;
	private static int subState;
	
	private static SplashScreen optionMenu;

	private static final int RESULT_ACCEPTED = 1;
	private static final int RESULT_DENIED = 2;

	private int pendingState;
	private boolean finished;
	private static int result;
	private int state;
	private int primaryHeldFrames;
	private int secondaryHeldFrames;
	
	private int mode;

	private static final byte STATE_MAIN = 0;
	private static final byte STATE_ANSWER_YES = 1;
	private static final byte STATE_ANSWER_NO = 2;

	private boolean skipAllowed;
	private boolean mirrored;

	private static final int SCREEN_WIDTH = 128;
	private static final int SCREEN_HEIGHT = 160;

	private static final byte ANIM_SPEED = 32;
	private static final byte ANIM_PERIOD = 16;
	private static final byte ANIM_MIN_INC = 0;
	private static final byte ANIM_MAX_INC = 2;
	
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
	
	public final void init(String[] texts, int stringIndex, int soundIndex, Image image, Image paintBorder, int mode, boolean canSkip, boolean isMirrored)
	{
		this.bitmap = paintBorder;
		this.image = image;
		this.texts = texts;
		
		messageBox = ProgressPanel.create(160, 30);
		
		messageBox.setText(this.texts[0]);
		
		this.mode = mode;
		
		this.skipAllowed = canSkip;
		this.mirrored = isMirrored;

		subState = -1;
		
		state = STATE_MAIN;

		finished = false;
		
		int separationY = 5;
		int headerheight = 90 + image.getHeight(); 
		int headerY = (80 - headerheight / 2) + image.getHeight() + 35 + separationY;
		int headerHeight = 70;
		
		messageBox = ProgressPanel.create(160, 30);

		messageBox.configure(texts[0], 1, 64, headerY, 96, headerHeight,
   					 0x11FFDC97,
   					 2, 0x66FFFFFF);
		
		messageBox.show();
		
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
			if (SweetBubblesCanvas.panel.getProgress() != 0)
			{
				if (!messageBox.isComplete() && !skipAllowed)
					break;
				
				if(isPrimaryJustPressed(clear))
				{
					messageBox.hide();
					
					SweetBubblesCanvas.clearPointers();
					SweetBubblesCanvas.resetInput();
					
					messageBox.hide();
					
					pendingState = STATE_ANSWER_YES;
				}
				else if(isSecondaryJustPressed(flush))
				{
					SweetBubblesCanvas.clearPointers();
					SweetBubblesCanvas.resetInput();
					
					messageBox.hide();
					pendingState = STATE_MAIN;
				}
			}
			else if (pendingState != STATE_MAIN)
			{
				optionMenu.start2(bitmap, 4, texts[1]);
				configureMode();
				
				state = pendingState;
			}
			else
			{
				clearImages();
				finished = true;
				result = RESULT_DENIED;
			}
			break;
		case STATE_ANSWER_YES:
			
			// the option menu is still running while its state is neither 3 nor 0
			if (optionMenu.getState() != 3 && optionMenu.getState() != 0)
			{
				if(SweetBubblesCanvas.sound.isPlaying())
				{
					if(subState == SUB_STATE_LOADING)
					{
						if(SweetBubblesCanvas.sound.getStatus() == AUDIO_STATUS_FINISHED)
						{
							subState = SUB_STATE_MODE_MENU;
							SoundManager.play(2, 5, SweetBubblesCanvas.previousState == 992 ? 0 : 1);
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
					SweetBubblesCanvas.resetInput();
					
					if(SweetBubblesCanvas.sound.getStatus() == AUDIO_STATUS_FINISHED)
					{
						switch (subState)
						{
						case SUB_STATE_MESSAGEBOX:
							result = RESULT_ACCEPTED;
							state = 6;
							break;
						case SUB_STATE_MODE_MENU:
							ModeMenu.select(SweetBubblesCanvas.previousState == 992 ? 0 : 1);
							
							if(ModeMenu.selected == 3)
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
					else if(SweetBubblesCanvas.sound.getStatus() == AUDIO_STATUS_READY)
					{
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
			if(isPrimaryJustPressed(clear))
			{
				optionMenu.start2(bitmap, 4, texts[1]);
				
				configureMode();
				
				state = STATE_ANSWER_YES;
			}
			else if(isSecondaryJustPressed(flush))
			{
				SweetBubblesCanvas.clearPointers();
				
				clearImages();
				finished = true;
			}
			
			break;
		case 6:
			if(isPrimaryJustPressed(clear))
			{
				SweetBubblesCanvas.clearPointers();

				SweetBubblesCanvas.resetInput();

				clearImages();
				
				finished = true;
			}
			break;
		}
	

		messageBox.update(time, leftSoftKeyPressed, rightSoftKeyPressed, 
				SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0],
				SweetBubblesCanvas.pointerState[0] == 1,
				SweetBubblesCanvas.pointerState[0] == 2,
				SweetBubblesCanvas.pointerState[0] == 0);
	}

	private void configureMode() 
	{
		if(mode == 1)
		{
			SoundManager.stop();

			mode = 1;
			subState = SUB_STATE_MESSAGEBOX;
		}
		else if(mode == 2)
		{
			SoundManager.playAt(2, 5, ModeMenu.x, ModeMenu.y, new int[] {ModeMenu.width, ModeMenu.height});
			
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
				
				y = (SCREEN_HEIGHT >> 1) - ((70 + image.getHeight()) >> 1) + (image.getHeight() >> 1) - 10;
				
				// when mirrored, the image shakes by a random offset during the first half of each animation period
				g.drawImage(image, (SCREEN_WIDTH >> 1) + ((mirrored ? (SweetBubblesCanvas.isEven(SweetBubblesCanvas.frameCount) ? ((SweetBubblesCanvas.frameCount % ANIM_SPEED < ANIM_PERIOD) ? SweetBubblesCanvas.randomBelow(ANIM_MAX_INC) : ANIM_MIN_INC) : -((SweetBubblesCanvas.frameCount % ANIM_SPEED < ANIM_PERIOD) ? SweetBubblesCanvas.randomBelow(ANIM_MAX_INC) : ANIM_MIN_INC)) : ANIM_MIN_INC)),
									y + ((mirrored ? (SweetBubblesCanvas.isEven(SweetBubblesCanvas.frameCount) ? ((SweetBubblesCanvas.frameCount % ANIM_SPEED < ANIM_PERIOD) ? SweetBubblesCanvas.randomBelow(ANIM_MAX_INC) : ANIM_MIN_INC) : -((SweetBubblesCanvas.frameCount % ANIM_SPEED < ANIM_PERIOD) ? SweetBubblesCanvas.randomBelow(ANIM_MAX_INC) : ANIM_MIN_INC)) : ANIM_MIN_INC)), 
									3);

				if(!messageBox.isComplete() && !skipAllowed)
					return;
				
				SweetBubblesCanvas.drawBanner(g, 17, -1, 18);
				break;
			case STATE_ANSWER_NO:
			case 3:
			case 4:
			case 5:

				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				
				TextRenderer.drawLines(g, 1, new String[] { texts[state] }, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 96, TextRenderer.getLineHeight(1), 1, 2, 0xffffffff, true);
				
				if(!messageBox.isComplete() && !skipAllowed)
					return;
				
				SweetBubblesCanvas.drawBanner(g, 17, -1, 18);
				break;
			case 6:

				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

				TextRenderer.drawLines(g, 0, new String[] { texts[state] }, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 80, TextRenderer.getLineHeight(0), 1, 2, 0xffffffff, true);
				
				if(!messageBox.isComplete() && !skipAllowed)
					return;
				
				SweetBubblesCanvas.drawBanner(g, 17, -1, -1);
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
