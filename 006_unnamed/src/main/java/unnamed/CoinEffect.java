/*
 * Kind 2, so pendingFlash starts its entrance, after which it wobbles. Its exit hides it, advances
 * and saves the current world's level, and sets the map view's counter to 1.
 */
package unnamed;

import com.renrolia.SweetBubbles.SaveDataStore;

final class CoinEffect extends AnimatedEffect
{    
    CoinEffect(int anim, int index)
    {
        super(2, 1);
    }

    public final void onShow()
    {
        startWobble(5, 60, 30);
    }

    public final void onHide()
    {
    	active = false;

        WorldMap.selectedLevel[WorldMap.currentWorld]++;
        WorldMap.currentLevel = WorldMap.selectedLevel[WorldMap.currentWorld];
        SaveDataStore.transferStore("PLYDATA", 0);
        WorldMap.getMapView().counter = 1;
    }

}
