package unnamed;

import com.renrolia.SweetBubbles.SaveDataStore;

final class UnlockEffect extends AnimatedEffect
{
    UnlockEffect(int anim, int index)
    {
        super(4, 1);
    }

    public final void onShow()
    {
        startWobble(8, 120, 20);
        if (!WorldMap.worldBought[WorldMap.currentWorld])
        {
			WorldMap.getFollowSprite().active = true;
			WorldMap.getFollowSprite().startIn(300);
        }
        else
        {
			WorldMap.getFollowSprite().active = false;
        }
    }

    public final void onHide()
    {
    	this.active = false;
        if (WorldMap.getLevelMenu().counter == 0 && WorldMap.worldBought[WorldMap.currentWorld])
        {
            WorldMap.levelPerWorld[WorldMap.currentWorld]++;
            WorldMap.currentLevel = WorldMap.levelPerWorld[WorldMap.currentWorld];
            SaveDataStore.transferStore("PLYDATA", 0);
        }
    }

    public final void onWobbleEnd()
    {
    	return;
    }

}
