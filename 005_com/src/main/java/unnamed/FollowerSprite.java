package unnamed;

// Padlock over the world banner (kind 5): shown by UnlockEffect.onShow
// or by the pendingFlash rule, faded out by WorldMap after a purchase.
final class FollowerSprite extends AnimatedEffect
{
    FollowerSprite(int anim, int index)
    {
        super(5, 1);
    }

    public final void onHide()
    {
        active = false;
    }
}
