/*
 * Shows text messages one at a time in a box that slides down from the top, holds or scrolls the
 * text, then slides back up. When idle, show lays the message out and starts an UpdateThread on
 * this popup; otherwise it queues up to two more in a three-slot ring. The static state runs 0
 * idle, 1 opening, 2 holding or scrolling, 3 closing, and closing ends by laying out the next
 * queued message.
 */
package unnamed;

import com.renrolia.SweetBubbles.BitmapFont;

public final class MessagePopup extends GameScreen
{
	private String[] messages;
	private long stateTime;
	private int messageIndex;
	private int queuedMessages;
	private static MessagePopup instance;
	private static Thread updateThread;
	private static int state;
	private int fontId;
	private int borderColor;
	private int textColor;
	private int boxWidth;
	private int padding;
	private float targetHeight;
	private int textWidth;
	private float currentHeight;
	private float scrollSpeed;
	private float textX;
	
	/**
	 * The first call always builds a 320x240, 15 FPS instance; later calls return it.
	 */
	public static MessagePopup getInstance(int newWidth, int newHeight, int FPS)  
	{ 
		if(instance == null) 
		{ 
			instance = new MessagePopup(320, 240, 15); 
		} 
		return instance; 
	}

	private MessagePopup(int newWidth, int newHeight, int FPS) 
	{
		super(newWidth, newHeight, FPS);
		messages = new String[3];
		messageIndex = 0;
	}
	
	 public final void show(String message, int textAlign, int boxColor, int textColor, int width) 
	 {
		   if(state == 0)
		   {
			   messageIndex = 0;
			   queuedMessages = 0;
			   messages[0] = message;
			   this.fontId = 1;
			   this.borderColor = 0xFFFB8888;
			   this.textColor = 0xFFFFFFFF;
			   
			   this.boxWidth = 300;
			   layout();
			   
			   updateThread = new UpdateThread(this);
			   updateThread.start();
		   }
		   else 
		   { 
			   if(queuedMessages < 2)
			   { 
				   queuedMessages++;
				   // Slot after those in use: with messageIndex 2 and one queued it lands in slot
				   // 0.
				   messages[(messageIndex + queuedMessages) % messages.length] = message;
			   }
			   else 
			   {
				   System.out.println("PopUp-buffer sobre pasado, se ignorará: " + message);
			   }
		   }
	 }

	private void layout()
	{
		long paddingInt64 = BitmapFont.getHeight(fontId) / 8;
		// An eighth of the font height, at least 2: height 24 gives 3, 16 or 8 give 2.
		padding = paddingInt64 > 1 ? (int)paddingInt64 : 2;
		textWidth = BitmapFont.getHeight(fontId) * messages[messageIndex].length();
		targetHeight = BitmapFont.getHeight(fontId) + BitmapFont.getHeight(fontId) / 2 + padding;
		currentHeight = 0;
		scrollSpeed = targetHeight;
		textWidth = BitmapFont.stringWidth(fontId, messages[messageIndex]);
		// Text that fits is centred; longer text starts at the box's right edge to scroll left.
		if(textWidth < boxWidth - (padding << 1))
		{
			textX = (width >> 1) - (textWidth >> 1);
		}
		else 
		{
			textX = (width >> 1) + (boxWidth >> 1);
		}
		stateTime = 0;
		state = 1;
	}

	@Override  
	protected final void update()
	{
		super.update();
		switch (state) 
		{
		case 0:
			
			break;
		case 1:
			if(currentHeight < targetHeight)
			{	
				// Ease-out: adds a sixth of a shrinking speed, plus 0.5 so the box still reaches
				// targetHeight as speed nears zero.
				currentHeight += scrollSpeed / 6.0f * frameFactor() + 0.5f;
				scrollSpeed -= scrollSpeed / 6.0f * frameFactor() + 0;
				if(currentHeight >= targetHeight)
				{
					currentHeight = targetHeight;
				}
			}
			else 
			{
				scrollSpeed = 0;
				state = 2;
			}
			break;
		case 2:
			if(textWidth < boxWidth - (padding << 1))
			{
				// texto no supera al tamaño del borde del popUp
				stateTime += frameDelta;
				if(stateTime > 3000)
				{
					state = 3;
				}
			}
			else
			{	
				// texto si superá al borde del popUp
				textX -= ((boxWidth * frameDelta) / 2800.0f);
				// Long text moves left boxWidth pixels per 2800 ms and closes once its right end
				// passes x = 0.
				if(textX + textWidth < 0)
				{
					state = 3;
				}
			}
			break;
		case 3:
			if(currentHeight > 0)
			{
				// scrollSpeed is 0 on entry, so the box starts fully open and shrinks faster each
				// frame.
				currentHeight = targetHeight - scrollSpeed;
				scrollSpeed += scrollSpeed / 6.0f * frameFactor() + 0.5f;
				if(currentHeight < 0)
				{
					currentHeight = 0;
				}
			}
			else
			{
				state = 0;
				if(queuedMessages > 0)
				{
					queuedMessages--;
					messageIndex = (messageIndex + 1) % messages.length;
					layout();
				}
			}
			break;
		default:
			break;
		}
	}

	public final void paint(Canvas2 canvas)
	{
		if(state != 0)
		{
			if(messages[messageIndex] != null)
			{
				canvas.setClip(0, 0, width, height); 
				canvas.setColor(textColor);
				// Box in textColor, then an inset in borderColor, leaving a padding-wide frame;
				// the text clip matches the inset so scrolling text stays inside.
				canvas.fillRect((width >> 1) - (boxWidth >> 1), 0, boxWidth, (int)currentHeight);
				canvas.setColor(borderColor);
				canvas.fillRect((width >> 1) - (boxWidth >> 1) + padding, 0, boxWidth - (padding << 1), (int)currentHeight - padding); // Tamaño popUp
				canvas.setClip((width >> 1) - (boxWidth >> 1) + padding, 0, boxWidth - (padding << 1), (int)targetHeight); 
				BitmapFont.drawString(canvas, fontId, messages[messageIndex], (int)textX, (int)currentHeight - (int)(targetHeight / 2) - padding, 6, -1);
				canvas.setClip(0, 0, width, height);
			}
		}
	}
	
	static int getState()
	{
		return state;
	}
}
