/*
 * Kind 7, so pendingFlash does not start it; each entrance leads to an eight-step wobble and the
 * exit hides it.
 */
package unnamed;

final class ShakeEffect extends AnimatedEffect
{
    ShakeEffect(int anim, int index)
    {
        super(7, 1);
    }

    public final void onShow()
    {
        startWobble(8, 120, 20);
    }

    public final void onHide()
    {
    	active = false;
    }

	public final void onWobbleEnd()
    {
    	return;
    }
}
