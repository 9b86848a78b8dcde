/*
 * Singleton overlay sliding a black band of text across mid-screen. update eases offset from a
 * positive start to 0 in state 1, holds in state 2, and in state 3 adds an accelerating velocity
 * until offset is not negative, then goes idle and drops the image; paint shifts band and text by
 * offset.
 */
package unnamed;

import com.renrolia.SweetBubbles.BitmapFont;

public final class SlideTransition extends GameScreen
{
	private static SlideTransition instance;
	private static float velocity;
	private static float offset;
	private static SpriteImage image;
	private static int state;
	
	public static SlideTransition getInstance(int width, int height, int FPS)  
	{ 
		if(instance == null) 
		{ 
			instance = new SlideTransition(320, 240, 15); 
		} 
		return instance; 
	}
	
	private SlideTransition(int width, int height, int FPS) 
	{
		super(width, height, FPS);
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
			if(offset > 0)
			{	
				// Two thirds of the remaining distance plus 0.02 each frame: 320 becomes 106.65,
				// then 35.53.
				velocity = offset / 6.0f * 4.0f + 0.02f;
				offset -= velocity;
				if(offset <= 0)
				{
					state = 2;
					offset = 0;
					velocity = 0;
				}
			}
			break;
		case 2:
			
			break;
		case 3:
			velocity += Math.abs((0f - (0f - velocity)) / 6.0f * 4.0f) + 0.02f;
			offset += velocity;
			if(offset >= 0)
			{
				offset = 0;
				state = 0;
				image = null;
			}
			break;
		default:
			break;
		}
	}
	
	public static void paint(Canvas2 canvas)
	{
		switch (state) 
		{
		case 0:
			
			break;
		case 1:
		case 2:
		case 3:
			// recorte de la franja que se mueve
			if(state < 2)
			{
				// Band starts at x = offset while sliding in and at -offset afterwards; it is one
				// font height tall.
				canvas.setClip(-(int)(-offset), height >> 1, width - (int)(-offset), BitmapFont.getHeight(0));
			}
			else 
			{
				canvas.setClip(-(int)(offset), height >> 1, width - (int)(offset), BitmapFont.getHeight(0));
			}
			// negro fijo
			canvas.setColor(0x00000000);
			canvas.fillRect(0, 0, width, height);
			
			canvas.setClip(0, 0, width, height);
			// texto
			if(state < 2)
			{
				BitmapFont.drawString(canvas, 0, null, (width >> 1) - (int)(-offset), (height + BitmapFont.getHeight(0) >> 1) + ( BitmapFont.getDefaultHeight(0) >> 2) + ( BitmapFont.getDefaultHeight(0) >> 3), 1 | 64, 0xFFFFFFFF);
			}
			else
			{
				BitmapFont.drawString(canvas, 0, null, (width >> 1) - (int)(offset), (height + BitmapFont.getHeight(0) >> 1) + ( BitmapFont.getDefaultHeight(0) >> 2) + ( BitmapFont.getDefaultHeight(0) >> 3), 1 | 64, 0xFFFFFFFF);
			}
			break;
		default:
			break;
		}
	}

	public synchronized final int getState() {
		return state;
	}
}
