/*
 * Moves one sprite through a small state machine held in the inherited counter field: 0 idle, 1
 * moving toward a target position, 2 a short wait, 3 rising, 5 holding raised and 4 sinking back.
 * update advances the state from the frame's elapsed milliseconds and a target value. While moving
 * it also nudges groups in its two arrays, and it picks which of the four bubbles animates.
 * onEvent then draws the matching bubble at the x pixel derived from scale, raised by lift. start
 * begins the wait-and-rise sequence only from idle.
 */
package unnamed;

import com.renrolia.SweetBubbles.Strings;

public final class BubbleSprite extends BubbleGroup {

    /**
     * State entered once the rise reaches full height; start sets it to 5.
     */
    private int nextState;
    /**
     * Pixels the sprite is drawn above its resting height, eased between 0 and 40 by states 3 and
     * 4.
     */
    private float lift;
    private float speed;
    public int reserved;
    /**
     * Milliseconds spent waiting in state 2; start resets it.
     */
    private long elapsedMs;

    public BubbleSprite(final int baseX, final int baseY) {
        super(0, 4);
        this.active = false;
    }

    /**
     * Calls made in any state other than 0 are ignored, so a move or rise in progress is never
     * restarted.
     */
    public final void start(final int n) {
        if (this.counter == 0) {
            this.counter = 2;
            this.nextState = 5;
            this.elapsedMs = 0L;
        }
    }

    public final void update(final long n, final float n2, final BubbleGroup[] array, final BubbleGroup[] array2) {
        switch (this.counter) {
            case 0:
            case 1: {
                // baseX serves as a speed in units per second: baseX 100 over a 16 ms frame moves
                // scale by 1.6, and the clamps stop it from overshooting n2.
                if (this.scale < n2) {
                    this.scale += this.baseX * n / 1000.0f;
                    if (this.scale > n2) {
                        this.scale = n2;
                    }
                }
                else if (this.scale > n2) {
                    this.scale -= this.baseX * n / 1000.0f;
                    if (this.scale < n2) {
                        this.scale = n2;
                    }
                }
                if (n2 != this.scale) {
                    // Counter 0 here means movement has just begun, so the first group in array
                    // that Collision.overlaps accepts sways once before the state becomes 1.
                    if (this.counter == 0) {
                        for (int i = 0; i < array.length; ++i) {
                            if (Collision.overlaps(array[i].scale, Collision.bubbleSprite.getHeight())) {
                                array[i].startSway(5, 50L, 10);
                                break;
                            }
                        }
                        this.counter = 1;
                    }
                    // On every moving frame, the first non-swaying group in array2 whose span
                    // overlaps half the sprite's width either side of scale gets a stronger sway.
                    for (int j = 0; j < array2.length; ++j) {
                        if (this.scale + (this.bubbles[1].getWidth() >> 1) > array2[j].scale - (Collision.bubbleHitbox.getHeight() >> 1) && this.scale - (this.bubbles[1].getWidth() >> 1) < array2[j].scale + (Collision.bubbleHitbox.getHeight() >> 1) && !array2[j].swaying) {
                            array2[j].startSway(10, 100L, 30);
                            break;
                        }
                    }
                    break;
                }
                // On arrival the first overlapping group is activated with a 300 ms fade-in, or
                // swayed if already active, and the sprite returns to idle.
                if (this.counter == 1) {
                    for (int k = 0; k < array.length; ++k) {
                        if (Collision.overlaps(array[k].scale, Collision.bubbleSprite.getHeight())) {
                            if (!array[k].active) {
                                array[k].active = true;
                                array[k].startFadeIn(300L);
                            }
                            else {
                                array[k].startSway(5, 60L, 30);
                            }
                            break;
                        }
                    }
                    this.counter = 0;
                    break;
                }
                break;
            }
            case 2: {
                // elapsedMs is tested before it is added to, so rising starts on the first frame
                // after 160 ms have built up.
                if (this.elapsedMs >= 160L) {
                    final int nextState = this.nextState;
                    if (this.counter == 2) {
                        this.counter = 3;
                        this.speed = 40.0f;
                        this.nextState = nextState;
                    }
                    break;
                }
                this.elapsedMs += n;
                break;
            }
            case 3: {
                if (this.lift < 40.0f) {
                    // The step is 0.3 of the remaining distance plus 0.8: from lift 0 it rises
                    // 12.8, then 8.96 from 12.8, slowing near 40, where it clamps and enters
                    // nextState.
                    this.speed = Math.abs(40.0f - this.lift);
                    this.lift += this.speed / 10.0f * 3.0f + 0.8f;
                    if (this.lift >= 40.0f) {
                        this.lift = 40.0f;
                        this.counter = this.nextState;
                        break;
                    }
                    break;
                }
                break;
            }
            case 4: {
                if (this.lift > 0.0f) {
                    // The step grows with distance from the top, so sinking starts slow and speeds
                    // up: 0.8 from 40, then 1.1 from 39.2; reaching 0 returns to idle.
                    this.speed = Math.abs(40.0f - this.lift);
                    this.lift -= this.speed / 8.0f * 3.0f + 0.8f;
                    if (this.lift < 0.0f) {
                        this.lift = 0.0f;
                        this.counter = 0;
                        break;
                    }
                    break;
                }
                break;
            }
        }
        // Idle states animate bubble 0, moving animates bubble 1, states 4 and 5 animate bubble 2,
        // and states 2 and 3 hold bubble 3 on frame 0 or 1, matching what onEvent draws.
        if (this.counter != 0 && this.counter != -1) {
            if (this.counter == 1) {
                this.bubbles[1].animate(n);
                return;
            }
            if (this.counter == 4 || this.counter == 5) {
                this.bubbles[2].animate(n);
                return;
            }
            if (this.counter == 2) {
                this.bubbles[3].setFrame(0);
                return;
            }
            this.bubbles[3].setFrame(1);
            return;
        }
        else {
            this.bubbles[0].animate(n);
        }
    }

    /**
     * Sway requests aimed at this sprite have no effect.
     */
    @Override
    public final void startSway(final int n, final long n2, final int n3) {
    }

    /**
     * Each bubble is placed at Collision.toPixel(scale) across and at baseY minus half its height
     * minus lift down; the clip is then reset to a fixed 128 by 160 area.
     */
    public final void onEvent(final Graphics graphics, final int n) {
        switch (this.counter) {
            case -1:
            case 0: {
                this.bubbles[0].draw(graphics, Strings.names[110], Collision.toPixel(this.scale), (int)this.baseY - (this.bubbles[0].getHeight() >> 1) - (int)this.lift, 3);
                break;
            }
            case 1: {
                this.bubbles[1].draw(graphics, Strings.names[109], Collision.toPixel(this.scale), (int)this.baseY - (this.bubbles[1].getHeight() >> 1) - (int)this.lift, 3);
                break;
            }
            case 2:
            case 3: {
                this.bubbles[3].draw(graphics, Strings.names[112], Collision.toPixel(this.scale), (int)this.baseY - (this.bubbles[3].getHeight() >> 1) - (int)this.lift, 3);
                break;
            }
            case 4:
            case 5: {
                this.bubbles[2].draw(graphics, Strings.names[111], Collision.toPixel(this.scale), (int)this.baseY - (this.bubbles[2].getHeight() >> 1) - (int)this.lift, 3);
                break;
            }
        }
        graphics.setClip(0, 0, 128, 160);
    }
}
