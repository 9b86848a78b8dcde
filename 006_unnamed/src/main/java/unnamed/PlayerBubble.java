/*
 * Moves a player marker across the map and plays its hop, with counter as the state: 0 idle and 1
 * walking to targetX, then after begin 2 a 160 ms wait, 3 rising to a lift of 60 and 4 falling
 * back. Each state chooses which of the four sprites animates and which image paint draws. Walking
 * wobbles markers and birds it reaches; arriving shows or wobbles the first on-screen marker.
 */
package unnamed;

import com.renrolia.SweetBubbles.SpriteManager;

public final class PlayerBubble extends AnimatedEffect
{

	public int score;
    private float lift;
    private float delta;
    public PlayerBubble(int anim, int index)
    {
        super(0, 4);
        active = false;
    }
    
    /**
     * Only from idle; the hop ends in state 5, which has no update branch, so the bubble stays
     * lifted until counter is changed from outside.
     */
    public final void begin(int height)
    {
        if (this.counter != 0)
            return;
        this.counter = 2;
        this.nextState = 5;
        this.stateTime = 0;
    }
    
    private long stateTime;
    private int nextState;
    
    public final void updateBubbles(long elapsedTime, float targetX, AnimatedEffect[] markers, AnimatedEffect[] birds) 
    {
    	switch (counter) 
    	{
    	case 0:
    	case 1:
    		if(posX < targetX)
    		{
    			// speed units per second toward targetX, clamped so it never overshoots.
    			posX += ((speed * elapsedTime) / 1000f);
    			if(posX > targetX)
    				posX = targetX;
    		}
    		else if(posX > targetX)
    		{
    			posX -= ((speed * elapsedTime) / 1000f);
    			if(posX < targetX)
    				posX = targetX;
    		}
    		if(targetX != posX)
    		{
    			// First walking frame only: wobbles the first on-screen marker, then state 1 stops
    			// repeats.
    			if(counter == 0)
    			{	
    				for(int i = 0; i < markers.length; i++)
    				{
    					if(WorldMap.isOnScreen(markers[i].posX, WorldMap.houseImage.getWidth()))
    					{
    						markers[i].startWobble(5, 50, 10);
    						break;
    					}
    				}
    				counter = 1;
    			}
    			for(int i = 0; i < birds.length; i++)
    			{
    				// Bubble span is half its walk frame height each side, bird span half the sign
    				// width; only the first overlapping, still bird wobbles.
    				if(posX + (sprites[1].getFrameHeight() >> 1) > birds[i].posX - (WorldMap.signImage.getWidth() >> 1) && posX - (sprites[1].getFrameHeight() >> 1) < birds[i].posX + (WorldMap.signImage.getWidth() >> 1) && !birds[i].wobbling)
    				{
    					birds[i].startWobble(10, 100, 30);
    					break;
    				}
    			}
    		}
    		else 
    		{
    			// On arrival the first on-screen marker gets a 300 ms entrance if hidden, else a
    			// wobble.
    			if(counter == 1)
    			{
    				for(int i = 0; i < markers.length; i++)
    				{
    					if(!WorldMap.isOnScreen(markers[i].posX, WorldMap.houseImage.getWidth()))
    					{
				    		continue;
    					}
    					else 
    					{
    						if(!markers[i].active)
    						{
    							markers[i].active = true;
    							markers[i].startIn(300);
    						}
    						else 
    						{
    							markers[i].startWobble(5, 60, 30);
							}
    						break;
    					}
    				}
    				counter = 0;
    			}
    		}
    		break;
    	case 2:
    		if(stateTime < 100f + 60f)
    		{
    			stateTime += elapsedTime;
    		}
    		else
    		{ 	
    			int desiredState = nextState;
    			if(counter == 2)
    			{
    				counter = 3;
        			delta = 60;
        			nextState = desiredState;
    			}
    		}
    		break;
    	case 3:
    		if(lift < 60)
    		{
    			delta = Math.abs(60 - (lift));
    			// From 0 it gains 24.8, then (60 - 24.8) / 10 * 4 + 0.8 = 14.88, shrinking until
    			// clamped at 60.
    			lift += (delta / 10.0f) * 4.0f + 0.8f;
    			if(lift >= 60)
    			{
    				lift = 60;
    				counter = nextState;
    			}
    		}
    		break;
    	case 4:
    		if(lift > 0)
    		{
    			delta = Math.abs(60 - (lift));
    			// delta grows as lift leaves 60, so the fall speeds up: the first step is 0.8.
    			lift -= (delta / 8.0f) * 4.0f + 0.8f;
    			if(lift < 0)
    			{
    				lift = 0;
    				counter = 0;
    			}
    		}
    		break;
		default:
			break;
		}
    	// Idle advances sprite 0, walking sprite 1, states 4 and 5 sprite 2; states 2 and 3 hold
    	// sprite 3 on frames 0 and 1.
    	if(counter != 0 && counter != -1)
    	{
    		if(counter == 1)
    		{
    			sprites[1].advance(elapsedTime);
    		}
    		else
    		{
    			if(counter == 4 || counter == 5)
    			{
    				sprites[2].advance(elapsedTime);
    			}
    			else 
    			{
    				if(counter == 2)
    				{
    					sprites[3].setFrame(0);
    				}
    				else 
    				{
    					sprites[3].setFrame(1);
					}
    			}
    		}
    	}
    	else 
    	{
    		sprites[0].advance(elapsedTime);
		}
    }
    
    /**
     * Empty override, so wobble requests on the bubble do nothing.
     */
    public final void startWobble(int anim, long duration, int direction)
    {
    	return;
    }
    
    public final void paint(Canvas2 g, int frame)
    {
    	switch (counter) 
    	{
    	case -1:
    	case 0:
    		// Bottom sits at posY, raised by lift.
    		sprites[0].render(g, SpriteManager.images[110], WorldMap.toScreenX(posX), (int)posY - (sprites[0].getDrawHeight() >> 1) - (int)lift, 3);
    		break;
    	case 1:
    		sprites[1].render(g, SpriteManager.images[109], WorldMap.toScreenX(posX), (int)posY - (sprites[1].getDrawHeight() >> 1) - (int)lift, 3);
    		break;
    	case 2:
    	case 3:
    		sprites[3].render(g, SpriteManager.images[112], WorldMap.toScreenX(posX), (int)posY - (sprites[3].getDrawHeight() >> 1) - (int) lift, 3);
    		break;
    	case 4:
    	case 5:
    		sprites[2].render(g, SpriteManager.images[111], WorldMap.toScreenX(posX), (int)posY - (sprites[2].getDrawHeight() >> 1) - (int)lift, 3);
    		break;
		default:
			break;
		}
    	g.setClip(0, 0, 320, 240);
    }
}
