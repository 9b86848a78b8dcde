/*
 * Animates one sprite with three separate motions advanced by update(delta): a 256-step grow or
 * shrink (state 1 or 2) read through currentOffset, a decaying side-to-side sway held in swayX and
 * swayY, and a random vertical wobble in wobbleOffset. These motions only advance while active is
 * set, and drawSprite combines them when drawing. Subclasses override paint and the
 * onGrowComplete, onShrinkComplete and onSwayEnd hooks, which update calls when each motion ends.
 * The static pendingStart flag lets one effect of kind 2 or 5 activate itself and begin a 300 ms
 * grow.
 */
package unnamed;

import com.renrolia.SweetBubbles.GameCanvas;
import com.renrolia.SweetBubbles.Particle;

public class Effect {

    public boolean active;
    /**
     * Shared by all effects; cleared by the first kind 2 or 5 effect whose update sees it, so one
     * setting starts one effect.
     */
    public static boolean pendingStart = false;
    public int id;
    private int kind;
    public float posX;
    public float posY;
    public float alpha;
    protected Particle[] particles;
    /**
     * Progress in 256ths of duration.
     */
    private int progress = 0;
    private long duration;
    private long elapsed;
    public int state;
    public boolean swaying;
    /**
     * Sway rows still to run; each turn uses one, and the last row only brings the sway back to
     * zero.
     */
    private int remainingSteps;
    private int amplitude;
    private float swayX;
    private float swayY;
    private int direction;
    /**
     * One row per turn, holding the x and y targets; each row is filled just before it is used.
     */
    private int[][] swayPath;
    private long swayPeriod;
    private boolean wobbling = false;
    private float wobbleOffset;
    private float wobbleTarget;
    private int wobbleIndex;
    private float wobbleSpeed;

    public Effect(int kind, int particleCount) {
        this.kind = kind;
        this.particles = new Particle[particleCount];
        this.state = 0;
        this.active = false;
    }

    /**
     * Fills the first empty slot; when every slot is taken, the particle is dropped.
     */
    public final void addParticle(int x, int y, long life, int renderType) {
        for (int i = 0; i < particles.length; ++i) {
            if (particles[i] == null) {
                particles[i] = new Particle(x, y, life, renderType);
                return;
            }
        }
    }

    public final void spawnParticle(int bubbleType, int x, int y, long life, int renderType) {
        // bubbleType is used directly as the slot index and replaces whatever was there, so it
        // must be below the array length.
        particles[bubbleType] = new Particle(x, y, life, renderType);
    }

    public final void update(long delta) {
        if (active) {
            if (state == 1) {
                elapsed += delta;
                // Fixed point: duration 300 and elapsed 150 give (150 << 8) / 300 = 128. A zero
                // duration throws ArithmeticException here.
                progress = (int) ((elapsed << 8) / duration);
                if (progress >= 256) {
                    reset();
                    state = 0;
                    onGrowComplete();
                }
            }
            // Checked after the grow branch, which has already reset state to 0, so a finished
            // grow never runs a shrink in the same call.
            if (state == 2) {
                elapsed += delta;
                // Ends only once progress falls below zero, one step past a full shrink.
                progress = 256 - (int) ((elapsed << 8) / duration);
                if (progress < 0) {
                    reset();
                    state = 0;
                    onShrinkComplete();
                }
            }
            if (swaying) {
                if (remainingSteps > 1) {
                    // Direction 0 moves swayX down toward the negative target and direction 1
                    // moves it up toward the positive one; swayY moves by the opposite amount each
                    // time.
                    switch (direction) {
                        case 0:
                            swayX += (delta * swayPath[swayPath.length - remainingSteps][0] / (float) swayPeriod);
                            swayY += -(delta * swayPath[swayPath.length - remainingSteps][0] / (float) swayPeriod);
                            if (swayX <= swayPath[swayPath.length - remainingSteps][0]) {
                                --remainingSteps;
                                // Amplitude falls linearly with the rows left: steps 4 and amp 20
                                // give targets -20, 15, -10, then 5 for the return row.
                                int nextAmp = remainingSteps * amplitude / swayPath.length;
                                swayPath[swayPath.length - remainingSteps][0] = nextAmp;
                                swayPath[swayPath.length - remainingSteps][1] = -swayPath[swayPath.length - remainingSteps][0];
                                direction = 1;
                            }
                            break;
                        case 1:
                            swayX += Math.abs(delta * swayPath[swayPath.length - remainingSteps][0] / (float) swayPeriod);
                            swayY += -(delta * swayPath[swayPath.length - remainingSteps][0] / (float) swayPeriod);
                            if (swayX >= swayPath[swayPath.length - remainingSteps][0]) {
                                --remainingSteps;
                                int nextAmp = remainingSteps * amplitude / swayPath.length;
                                swayPath[swayPath.length - remainingSteps][0] = -nextAmp;
                                swayPath[swayPath.length - remainingSteps][1] = -swayPath[swayPath.length - remainingSteps][0];
                                direction = 0;
                            }
                            break;
                    }
                } else if (remainingSteps == 1) {
                    if (swayX != 0) {
                        if (swayX > 0) {
                            float step = Math.abs((float) (delta * swayPath[swayPath.length - remainingSteps][0]) / swayPeriod);
                            swayX -= step;
                            if (swayX < 0) {
                                swayX = 0;
                            }
                        } else if (swayX < 0) {
                            float step = Math.abs((float) (delta * swayPath[swayPath.length - remainingSteps][0]) / swayPeriod);
                            swayX += step;
                            if (swayX > 0) {
                                swayX = 0;
                            }
                        }
                        if (swayY > 0) {
                            swayY -= Math.abs((float) (delta * swayPath[swayPath.length - remainingSteps][1]) / swayPeriod);
                            if (swayY < 0) {
                                swayY = 0;
                            }
                        } else if (swayY < 0) {
                            swayY += Math.abs((float) (delta * swayPath[swayPath.length - remainingSteps][1]) / swayPeriod);
                            if (swayY > 0) {
                                swayY = 0;
                            }
                        }
                    } else {
                        // The sway ends on the first update where swayX is exactly zero.
                        swaying = false;
                        onSwayEnd();
                    }
                }
            }
            // delta is in milliseconds, so wobbleSpeed is in units per second. Each time the
            // offset passes its target, a new target of the opposite sign is drawn from
            // randomBelow(wobbleIndex).
            if (wobbling) {
                if (wobbleTarget > 0) {
                    wobbleOffset += delta * wobbleSpeed / 1000;
                    if (wobbleOffset > wobbleTarget) {
                        wobbleTarget = -GameCanvas.randomBelow(wobbleIndex);
                    }
                } else {
                    wobbleOffset -= delta * wobbleSpeed / 1000;
                    if (wobbleOffset < wobbleTarget) {
                        wobbleTarget = GameCanvas.randomBelow(wobbleIndex);
                    }
                }
            }
        }
        // Runs whether or not the effect is active; the grow it starts first advances on the next
        // update.
        if (pendingStart) {
            switch (kind) {
                case 2:
                    active = true;
                    startExpanding(300);
                    pendingStart = false;
                    return;
                case 5:
                    active = true;
                    startExpanding(300);
                    pendingStart = false;
                    break;
            }
        }
    }

    // Drawing hook; empty by default.
    public void paint(Graphics2 g, int offset) {
    }

    public final void startExpanding(long duration) {
        state = 1;
        progress = 0;
        this.duration = duration;
        elapsed = 0L;
    }

    public final void startShrinking(long duration) {
        state = 2;
        progress = 256;
        this.duration = duration;
        elapsed = 0L;
    }

    /**
     * Same formula in both states: a grow runs from -256 to 0 and a shrink from 0 to -256;
     * progress 64 gives -192.
     */
    public final int currentOffset() {
        switch (state) {
            case 1:
                return -(256 - progress);
            case 2:
                return -(256 - progress);
            default:
                return 0;
        }
    }

    public void onGrowComplete() {
    }

    public void onShrinkComplete() {
    }

    /**
     * Clears the timing so a later start begins from zero.
     */
    private void reset() {
        progress = 0;
        elapsed = 0L;
        state = 0;
    }

    /**
     * steps must be at least 1, because the amplitude is divided by it. swayX and swayY are not
     * reset, so a new sway starts from where the last one stopped; with steps 1 the return row is
     * used straight away.
     */
    public void startSway(int steps, long period, int amp) {
        swaying = true;
        swayPath = new int[steps][2];
        remainingSteps = swayPath.length;
        swayPeriod = period;
        amplitude = amp;
        direction = 0;
        int step = remainingSteps * amplitude / swayPath.length;
        swayPath[swayPath.length - remainingSteps][0] = -step;
        swayPath[swayPath.length - remainingSteps][1] = -swayPath[swayPath.length - remainingSteps][0];
    }

    public void onSwayEnd() {
    }

    /**
     * An offset of -128 with a 40 px sprite gives renderH -20, which draws the sprite 10 px lower;
     * skipCentering keeps renderH at 0. Sway only sets renderH while no grow or shrink is running.
     */
    public final void drawSprite(Graphics2 g, Image sprite, int cx, int cy, boolean skipCentering, int tag) {
        if (active) {
            int renderH = 0;
            if (state != 0) {
                renderH = skipCentering ? 0 : currentOffset() * sprite.getHeight() / 256;
            } else if (swaying) {
                renderH = skipCentering ? 0 : (int) swayY * sprite.getHeight() / 256;
            }

            g.translate(256 + currentOffset() + (int) swayX, 256 + currentOffset() + (int) swayY);
            g.drawImage(sprite, cx, cy - renderH / 2 + (int) wobbleOffset, 3);
            g.translate(256, 256);
        }
    }

    /**
     * The target's size is drawn from randomBelow(6), since wobbleIndex is fixed at 6.
     */
    public final void startWobble(int minOffset, float speed) {
        wobbling = true;
        wobbleIndex = 6;
        wobbleSpeed = speed;
        wobbleTarget = GameCanvas.randomBelow(wobbleIndex);
    }

    public final float getWobbleOffset() {
        return wobbleOffset;
    }

    public final void setWobbleOffset(float wobbleOffset) {
        this.wobbleOffset = wobbleOffset;
    }
}
