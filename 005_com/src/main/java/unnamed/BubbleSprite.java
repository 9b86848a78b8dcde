package unnamed;

import com.renrolia.SweetBubbles.SpriteManager;

public final class BubbleSprite extends Sprite
{
	private int nextState;
	
	public int flag;
		
	private float speed;
	private float lift;
	
	private long elapsed;
	
	private final static int STATE_PROPELLED = 0;
	private final static int STATE_SPINNING = 1;
	private final static int STATE_POPPING = 2;
	private final static int STATE_DROPPING = 3;
	private final static int STATE_EXPLODING = 4;

	public BubbleSprite(int x, int y)
	{
		super(0, 4);
		caught = false;
	}
	
	public final void activate( int characterFace )
	{
		if (state == STATE_PROPELLED) {
			state = STATE_POPPING;
			nextState = 5;
			elapsed = 0;
		}
	}

	public final void update(long time, float houseRight, Sprite[] plumis, Sprite[] objects)
	{
		switch(state) {
				case STATE_PROPELLED:
				case STATE_SPINNING:
					if (x < houseRight) { 
						x += moveSpeed * time / (1000.0f);

						if (x > houseRight) {
							x = houseRight;
						}
					}
					else if (x > houseRight) {
						x -= moveSpeed * time / (1000.0f);
						
						if (x < houseRight) {
							x = houseRight;
						}
					}
					
					if(houseRight != x) {
						if(state == STATE_PROPELLED)
						{
							for( int i = 0; i < plumis.length; i++)
							{
								if(WorldMap.isOnScreen( plumis[i].x, WorldMap.houseImage.getHeight()))
								{
									plumis[i].onHit(5, 50, 10);
									break;
								}
							}
							state = STATE_SPINNING;
						}
						for(int i = 0; i < objects.length; i++) {
							if(x + (animations[1].getWidth()>>1) > objects[i].x - (WorldMap.signImage.getHeight()>>1)
								&& x - (animations[1].getWidth()>>1) < objects[i].x + (WorldMap.signImage.getHeight()>>1))	
							{		
								if(!objects[i].locked)
								{
									objects[i].onHit(10, 100, 30);
									break;
								}
							}
						}
					}
					else
					
					if(state == STATE_SPINNING) {
						for(int i = 0; i < plumis.length; i++)
						{				
							if(WorldMap.isOnScreen( plumis[i].x, WorldMap.houseImage.getHeight()))
							{
								if(!plumis[i].caught) {
									plumis[i].caught = true;
									plumis[i].startTimer(300);
								}
								else
								{
									plumis[i].onHit(5, 60, 30);
								}
								break;
							}
						}
						state = STATE_PROPELLED;
					}
				
					break;
				case STATE_POPPING:
					if(elapsed < 160) {
						elapsed += time;
						break;
					}
					else {
						int next = nextState;
						if(state == STATE_POPPING) {
							state = STATE_DROPPING;
							speed = 55;
							nextState = next;
						}
					}
					break;
					
					case STATE_DROPPING:
	
					if(lift < 55 )
					{
						speed = Math.abs(55 - lift);
						lift += (speed/10)*2 + 0.8f;
						if(lift >= 55) {
							lift = 55;
							state = nextState;
							
						}
					}
					break;
					
					case STATE_EXPLODING:
	
					if(lift > 0) {
						speed = Math.abs(55 - lift);
						lift -= (speed/8)*2  + 0.8f;
						if(lift < 0) {
							lift = 0;
									state = STATE_PROPELLED;
						}
					}
					break;
			}
		
		// advance the animation that belongs to the current state
	if(state == STATE_PROPELLED || state == -1) { 
			animations[0].update(time);

		}
		else {
			if(state == STATE_SPINNING) {
				animations[1].update(time);
			}
			else {
				if(state == STATE_EXPLODING || state == 5) {
					animations[2].update(time);
				}
				else {
					if(state == STATE_POPPING) {
						animations[3].setFrame(0);
					}
					else {
						animations[3].setFrame(1);
					}
				}
				
			}
		}
	}
	public final void onHit( int attackType, long duration, int entity ){}

	public final void draw(GameGraphics g, int screenRotation)
	{
		switch(state)
		{
			case -1:
			case STATE_PROPELLED:
				animations[0].draw(g, SpriteManager.images[110], WorldMap.toScreenX(x), (int)y - (animations[0].getHeight()>>1) - (int)lift, 3);
				break;
			case STATE_SPINNING:				
				animations[1].draw(g, SpriteManager.images[109], WorldMap.toScreenX(x), (int)y - (animations[1].getHeight()>>1) - (int)lift, 3);
				break;
			case STATE_POPPING:
			case STATE_DROPPING:
				animations[3].draw(g, SpriteManager.images[112], WorldMap.toScreenX(x), (int)y - (animations[3].getHeight()>>1) - (int)lift, 3);
				break;
			case STATE_EXPLODING:
			case 5:
				animations[2].draw(g, SpriteManager.images[111], WorldMap.toScreenX(x), (int)y - (animations[2].getHeight()>>1) - (int)lift, 3);
				break;
		}
		g.setClip(0,0,176,220);
	}
}
