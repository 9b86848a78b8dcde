/*
 * Runs a bubble as a small state machine held in the inherited counter: update advances it, paint
 * draws the sprite strip for that state, and activate starts the pop sequence. While propelled or
 * spinning, the bubble slides toward a target x and wobbles on-screen plumis entries and
 * overlapping objects. After activate it pauses, rises along an eased lift, and then stays in
 * state 5. Paint shows whatever state the last update left.
 */
package unnamed;

import com.renrolia.SweetBubbles.SpriteManager;

public final class BubbleSprite extends AnimatedEffect
{
	/**
	 * State entered once the drop lift reaches 55; activate sets it to 5.
	 */
	private int nextState;
	
	public int flag;
		
	private float speed;
	/**
	 * Offset subtracted from the drawn y, kept between 0 and 55.
	 */
	private float lift;
	
	/**
	 * Milliseconds spent in the popping state; activate resets it.
	 */
	private long elapsed;
	
	private final static int STATE_PROPELLED = 0;
	private final static int STATE_SPINNING = 1;
	private final static int STATE_POPPING = 2;
	private final static int STATE_DROPPING = 3;
	private final static int STATE_EXPLODING = 4;

	public BubbleSprite(int x, int y)
	{
		super(0, 4);
		active = false;
	}
	
	public final void activate( int characterFace )
	{
		// Only a propelled bubble can be activated; in any other state the call does nothing.
		if (counter == STATE_PROPELLED) {
			counter = STATE_POPPING;
			nextState = 5;
			elapsed = 0;
		}
	}

	public final void update(long time, float houseRight, AnimatedEffect[] plumis, AnimatedEffect[] objects)
	{
		switch(counter) {
				case STATE_PROPELLED:
				case STATE_SPINNING:
					if (posX < houseRight) { 
						// time is in milliseconds, so the inherited speed is per second: speed 100
						// over 50 ms moves 5. The clamp below stops overshoot.
						posX += super.speed * time / (1000.0f);

						if (posX > houseRight) {
							posX = houseRight;
						}
					}
					else if (posX > houseRight) {
						posX -= super.speed * time / (1000.0f);
						
						if (posX < houseRight) {
							posX = houseRight;
						}
					}
					
					// Still travelling: a propelled bubble wobbles the first on-screen plumis
					// entry and turns spinning, so this happens once per leg.
					if(houseRight != posX) {
						if(counter == STATE_PROPELLED)
						{
							for( int i = 0; i < plumis.length; i++)
							{
								if(WorldMap.isOnScreen( plumis[i].posX, WorldMap.houseImage.getWidth()))
								{
									plumis[i].startWobble(5, 50, 10);
									break;
								}
							}
							counter = STATE_SPINNING;
						}
						for(int i = 0; i < objects.length; i++) {
							// Horizontal overlap test using half the spinning frame width and half
							// the sign width; only the first overlapping object not already
							// wobbling is wobbled.
							if(posX + (sprites[1].getFrameWidth()>>1) > objects[i].posX - (WorldMap.signImage.getWidth()>>1)
								&& posX - (sprites[1].getFrameWidth()>>1) < objects[i].posX + (WorldMap.signImage.getWidth()>>1))	
							{		
								if(!objects[i].wobbling)
								{
									objects[i].startWobble(10, 100, 30);
									break;
								}
							}
						}
					}
					else
					
					if(counter == STATE_SPINNING) {
						// On arrival while spinning, the first on-screen entry is brought in if
						// inactive, otherwise wobbled, and the bubble returns to propelled.
						for(int i = 0; i < plumis.length; i++)
						{				
							if(WorldMap.isOnScreen( plumis[i].posX, WorldMap.houseImage.getWidth()))
							{
								if(!plumis[i].active) {
									plumis[i].active = true;
									plumis[i].startIn(300);
								}
								else
								{
									plumis[i].startWobble(5, 60, 30);
								}
								break;
							}
						}
						counter = STATE_PROPELLED;
					}
				
					break;
				case STATE_POPPING:
					// The switch to dropping happens on the first call after 160 ms have built up,
					// not on the call that crosses 160.
					if(elapsed < 160) {
						elapsed += time;
						break;
					}
					else {
						int next = nextState;
						if(counter == STATE_POPPING) {
							counter = STATE_DROPPING;
							speed = 55;
							nextState = next;
						}
					}
					break;
					
					case STATE_DROPPING:
	
					if(lift < 55 )
					{
						// Each step adds a fifth of the remaining distance plus 0.8, so from 0
						// lift goes to 11.8 and then to 21.24. The constant makes sure it reaches
						// 55.
						speed = Math.abs(55 - lift);
						lift += (speed/10)*2 + 0.8f;
						if(lift >= 55) {
							lift = 55;
							counter = nextState;
							
						}
					}
					break;
					
					case STATE_EXPLODING:
	
					if(lift > 0) {
						speed = Math.abs(55 - lift);
						// Steps start at 0.8 near 55 and grow as lift falls; reaching 0 returns to
						// propelled.
						lift -= (speed/8)*2  + 0.8f;
						if(lift < 0) {
							lift = 0;
									counter = STATE_PROPELLED;
						}
					}
					break;
			}
		
		// advance the animation that belongs to the current state
	if(counter == STATE_PROPELLED || counter == -1) { 
			sprites[0].advance(time);

		}
		else {
			if(counter == STATE_SPINNING) {
				sprites[1].advance(time);
			}
			else {
				if(counter == STATE_EXPLODING || counter == 5) {
					sprites[2].advance(time);
				}
				else {
					if(counter == STATE_POPPING) {
						// The pop strip is not animated: frame 0 while popping, frame 1 in every
						// other state that reaches here.
						sprites[3].setFrame(0);
					}
					else {
						sprites[3].setFrame(1);
					}
				}
				
			}
		}
	}
	public final void startWobble( int attackType, long duration, int entity ){}

	public final void paint(ClipPainter g, int screenRotation)
	{
		switch(counter)
		{
			case -1:
			case STATE_PROPELLED:
				// Drawn y is posY minus half the frame height minus lift, so a larger lift draws
				// higher.
				sprites[0].draw(g, SpriteManager.images[110], WorldMap.toScreenX(posX), (int)posY - (sprites[0].getFrameHeight()>>1) - (int)lift, 3);
				break;
			case STATE_SPINNING:				
				sprites[1].draw(g, SpriteManager.images[109], WorldMap.toScreenX(posX), (int)posY - (sprites[1].getFrameHeight()>>1) - (int)lift, 3);
				break;
			case STATE_POPPING:
			case STATE_DROPPING:
				sprites[3].draw(g, SpriteManager.images[112], WorldMap.toScreenX(posX), (int)posY - (sprites[3].getFrameHeight()>>1) - (int)lift, 3);
				break;
			case STATE_EXPLODING:
			case 5:
				sprites[2].draw(g, SpriteManager.images[111], WorldMap.toScreenX(posX), (int)posY - (sprites[2].getFrameHeight()>>1) - (int)lift, 3);
				break;
		}
		// Resets the clip to a fixed 176 by 220 rectangle at the origin after drawing.
		g.setClip(0,0,176,220);
	}
}
