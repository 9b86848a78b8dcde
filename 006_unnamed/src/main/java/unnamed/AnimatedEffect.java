/*
 * Animates one drawable's scale and vertical position. It combines a timed entrance or exit (mode
 * 1 or 2) tracked as progress out of 256, a wobble whose swings shrink and alternate in sign, and
 * a random bounce. update advances all three, calls the onShow, onHide and onWobbleEnd hooks that
 * subclasses override, and consumes the static pendingFlash shared by every instance; drawImage
 * turns the state into a scale and a y shift.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.renrolia.SweetBubbles.SpriteAnimation;
import com.renrolia.SweetBubbles.GameCanvas;

public class AnimatedEffect 
{
	protected SpriteAnimation sprites[];
	public boolean active;
	public int counter;
	public float speed;
	public int mode;
	public float posX;
	public float posY;
	public boolean wobbling;
	/**
	 * Read by every instance on each update, even inactive ones; the first whose kind is 2 or 5
	 * starts its entrance and clears it, and other kinds ignore it.
	 */
	public static boolean pendingFlash = false;
	
	/**
	 * One row per swing: [0] is the x target and [1] its negation for y; row length - remaining is
	 * the live one.
	 */
	private int[][] wobbleSteps;
	private int remaining;
	private long wobbleDuration;
	private int wobbleRange;
	private int wobbleDir;
	private float wobbleX;
	private float wobbleY;
	
	private long duration;
	private long elapsed;
	private int progress = 0;
	private float bounceOffset;
	private float bounceTarget;
	private int bounceType;
	private float bounceSpeed;
	private boolean bouncing = false;
	
	private int kind;
	
	public AnimatedEffect(int stack, int length)
	{
		this.kind = stack;
		this.sprites = new SpriteAnimation[length];
		mode = 0;
		this.active = false;
	}
	
	/**
	 * Fills the first empty slot; when all are taken the sprite is dropped silently.
	 */
	public final void addSprite(int group, int idx, long anim, int loop)
	{
		for(int i = 0; i < sprites.length; i++)
		{
			if(sprites[i] == null)
			{
				sprites[i] = new SpriteAnimation(group, idx, anim, loop);
				break;
			}
		}
	}
	
	public final void setSprite(int idxSprite, int group, int idx, long anim, int loop)
	{
		sprites[idxSprite] = new SpriteAnimation(group, idx, anim, loop);
	}
	
	public final void update(long delta)
	{
		if(this.active)
		{	
			if(this.mode == 1)
			{
				elapsed += (delta);
				// Fixed-point progress, e.g. 150 ms into a 300 ms entrance gives 150*256/300 =
				// 128; duration must be nonzero, as startIn or startOut set it.
				progress = (int) ((elapsed << 8) / duration);
				if(progress >= 256)
				{
					reset();
					mode = 0;
					onShow();
				}
			}
			if(this.mode == 2)
			{
				elapsed += (delta);
				// Counts down from 256 and finishes once it drops below 0.
				progress = 256 - (int) ((elapsed << 8) / duration);
				if(progress < 0)
				{
					reset();
					mode = 0;
					onHide();
				}
			}
			if(wobbling)
			{
				if(remaining > 1)
				{	
					switch (wobbleDir) 
					{
					case 0:
						// In direction 0 the target is negative, so x falls and y rises by
						// target/wobbleDuration per millisecond.
						wobbleX += ((delta * wobbleSteps[wobbleSteps.length - remaining][0]) / (float)wobbleDuration);
						wobbleY += -((delta * wobbleSteps[wobbleSteps.length - remaining][0]) / (float)wobbleDuration);
						// Swing done: the next row gets a smaller, opposite-signed target;
						// startWobble(5, 60, 30) yields -30, 24, -18, 12, then -6 used only as the
						// easing rate.
						if(wobbleX <= wobbleSteps[wobbleSteps.length - remaining][0])
						{	
							remaining--;
							wobbleSteps[wobbleSteps.length - remaining][0] = (remaining * wobbleRange) / wobbleSteps.length;
							wobbleSteps[wobbleSteps.length - remaining][1] = -wobbleSteps[wobbleSteps.length - remaining][0];
							wobbleDir = 1;
						}
						break;
					case 1:
						wobbleX += (Math.abs((delta * wobbleSteps[wobbleSteps.length - remaining][0]) / (float)wobbleDuration));
						wobbleY += -((delta * wobbleSteps[wobbleSteps.length - remaining][0]) / (float)wobbleDuration);
						if(wobbleX >= wobbleSteps[wobbleSteps.length - remaining][0])
						{
							remaining--;
							wobbleSteps[wobbleSteps.length - remaining][0] = -((remaining * wobbleRange) / wobbleSteps.length);
							wobbleSteps[wobbleSteps.length - remaining][1] = -wobbleSteps[wobbleSteps.length - remaining][0];
							wobbleDir = 0;
						}
						break;
					default:
						break;
					}
				}
				else if (remaining == 1) 
				{
					// Final step eases x and y to 0, clamped so they land exactly; the end test
					// looks only at x.
					if(wobbleX != 0)
					{
						if(wobbleX > 0)
						{
							wobbleX -= (Math.abs(((delta * wobbleSteps[wobbleSteps.length - remaining][0]) / (float)wobbleDuration)));
							if(wobbleX < 0)
							{
								wobbleX = 0;
							}
						}
						else if(wobbleX < 0)
						{
							wobbleX += (Math.abs(((delta * wobbleSteps[wobbleSteps.length - remaining][0]) / (float)wobbleDuration)));
							if(wobbleX > 0)
							{
								wobbleX = 0;
							}
						}
						if(wobbleY > 0)
						{	
							wobbleY -= (Math.abs(((delta * wobbleSteps[wobbleSteps.length - remaining][1]) / (float)wobbleDuration)));
							if(wobbleY < 0)
							{
								wobbleY = 0;
							}
						}
						else if(wobbleY < 0)
						{
							wobbleY += (Math.abs(((delta * wobbleSteps[wobbleSteps.length - remaining][1]) / (float)wobbleDuration)));
							if(wobbleY > 0)
							{
								wobbleY = 0;
							}
						}
					}
					else 
					{
						wobbling = false;
						onWobbleEnd();
					}
				} 
			}
			if(bouncing)
			{
				// Moves toward the target at bounceSpeed per second; passing it picks a random
				// target on the other side.
				if(bounceTarget > 0)
				{	
					bounceOffset += ((delta * bounceSpeed) / 1000f);
					if(bounceOffset > bounceTarget)
					{
						bounceTarget = -GameCanvas.randomInt(bounceType);
					}
				}
				else
				{	
					bounceOffset -= ((delta * bounceSpeed) / 1000f);
					if(bounceOffset < bounceTarget)
					{
						bounceTarget = GameCanvas.randomInt(bounceType);
					}
				}
			}
		}
		// Outside the active check, so this also switches on a hidden effect.
		if(pendingFlash)
		{
			switch (kind) 
			{
			case 2:
				active = true;
				startIn((300));
				pendingFlash = false;
				break;
			case 5:
				active = true;
				startIn((300));
				pendingFlash = false;
				break;
			default:
				break;
			}
		}
	}
	
	public void paint(ClipPainter canvas, int frame)
	{
		return;
	}
	
	public final void startIn(long millis)
	{
		this.mode = 1;
		this.progress = 0;
		this.duration = millis;
		this.elapsed = 0;
	}
	
	public final void startOut(long millis)
	{
		this.mode = 2;
		this.progress = 256;
		this.duration = millis;
		this.elapsed = 0;
	}

	/**
	 * progress - 256 while animating: -256 at the start of an entrance or end of an exit, 0 when
	 * fully shown; drawImage adds it to 256 as the scale.
	 */
	public final int getAlphaOffset()
	{
		switch (mode) 
		{
		case 1:
			return -(256 - progress);
		case 2:
			return -(256 - progress);
		default:
			break;
		}
		return 0;
	}
	
	public void onShow()
	{
		return;
	}
	
	public void onHide()
	{
		return;
	}
	
	public void onWobbleEnd()
	{
		return;
	}
	
	private void reset()
	{
		this.progress = 0;
		this.elapsed = 0;
		this.mode = 0;
		return;
	}
	
	/**
	 * wobbleType is the swing count and must be at least 1; offset is the first amplitude. wobbleX
	 * and wobbleY carry over.
	 */
	public void startWobble(int wobbleType, long duration, int offset) 
	{
		this.wobbling = true;
		wobbleSteps = new int[wobbleType][2];
		this.remaining = wobbleSteps.length;
		this.wobbleDuration = duration;
		this.wobbleRange = offset;
		this.wobbleDir = 0;
		wobbleSteps[wobbleSteps.length - remaining][0] = -((remaining * wobbleRange) / wobbleSteps.length);
		wobbleSteps[wobbleSteps.length - remaining][1] = -wobbleSteps[wobbleSteps.length - remaining][0];
	}
	
	public final void drawImage(ClipPainter g, SpriteImage image, int x, int y, boolean isFrame, int alpha)
	{
		if (this.active)
		{
			int offset = 0;
			if (this.mode != 0)
			{
				// Moves the centre down by half the height lost to scaling so the bottom edge
				// stays put: a 64-pixel image at progress 128 is drawn 32 high, offset -32, centre
				// 16 lower, bottom still y + 32.
				offset = isFrame ? 0 : this.getAlphaOffset() * image.getHeight() / 256;
			}
			else if (this.wobbling)
			{	
				offset = isFrame ? 0 : (int)wobbleY * image.getHeight() / 256;
			}
			
			g.setScale(256 + getAlphaOffset() + (int)wobbleX, 256 + getAlphaOffset() + (int)wobbleY);
			g.drawImage(image, x, y - offset / 2 + (int)bounceOffset, Graphics.VCENTER | Graphics.HCENTER);
			// Back to 256, 256 so later draws through this painter are not scaled.
			g.setScale(256, 256);
		}
	}
	
	public final void startBounce(int time, float speed)
	{
		bouncing = true;
		bounceType = 3;
		this.bounceSpeed = speed;
		bounceTarget = GameCanvas.randomInt(3);
	}

	public final float getBounceOffset() {
		return bounceOffset;
	}

	public final void setBounceOffset(float offset) {
		this.bounceOffset = offset;
	}
}
