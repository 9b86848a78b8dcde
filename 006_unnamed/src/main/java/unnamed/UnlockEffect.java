/*
 * Kind 4, unaffected by pendingFlash. Its entrance wobbles and gives the follower node its own 300
 * ms entrance only while the current world is unpurchased, hiding it otherwise. Its exit hides
 * itself and, if the map view's counter is 0 and the world is purchased, advances and saves the
 * selected level.
 */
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
        if (!WorldMap.worldPurchased[WorldMap.currentWorld])
        {
			WorldMap.getFollowerNode().active = true;
			WorldMap.getFollowerNode().startIn(300);
        }
        else
        {
			WorldMap.getFollowerNode().active = false;
        }
    }

    public final void onHide()
    {
    	this.active = false;
        if (WorldMap.getMapView().counter == 0 && WorldMap.worldPurchased[WorldMap.currentWorld])
        {
            WorldMap.selectedLevel[WorldMap.currentWorld]++;
            WorldMap.currentLevel = WorldMap.selectedLevel[WorldMap.currentWorld];
            SaveDataStore.transferStore("PLYDATA", 0);
        }
    }

    public final void onWobbleEnd()
    {
    	return;
    }

}
