/*
 * On showing, wobbles and sets pendingFlash so kind 2 and 5 effects enter; wobble end clears it.
 */
package unnamed;

final class FlashEffect extends AnimatedEffect
{
    FlashEffect(int anim, int index)
    {
        super(1,  1);
    }

    public final void onShow()
    {
        startWobble(5, 60, 30);
        pendingFlash = true;
    }

    public final void onWobbleEnd()
    {
    	pendingFlash = false;
    }
}
