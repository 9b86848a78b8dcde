/*
 * Animates a group of bubbles, held in a fixed-size Bubble array, with a fade driven by a 0..256
 * progress value, a sway whose swing shrinks over time, and a continuous vertical shake. Each
 * frame, update(time) advances whichever effects are on, and draw turns the current offsets into a
 * translation and a sprite position. The start methods (startFadeIn, startFadeOut, startSway,
 * startShake) set state that update later consumes. Completion calls go to empty hooks that
 * subclasses may override. The static startPending flag is shared by every group: the first
 * active-mode group (mode 2 or 5) to update starts a 300-unit fade-in and clears it.
 */
package unnamed;

import com.renrolia.SweetBubbles.Bubble;
import com.renrolia.SweetBubbles.Game;

public class BubbleGroup
{
    public boolean      active;
    /**
     * Static, so raising it affects every instance; groups whose mode is neither 2 nor 5 leave it
     * set for others to consume.
     */
    public static boolean startPending = false;
    
    public int          counter;
    private int         mode;
    public float		scale;
    public float		baseY;
    public float		baseX;

    protected Bubble[] bubbles;
    
    private int         progress    = 0;                    // 0 a 256
    private long        duration;
    private long        elapsed;
    public int         phase;
    public boolean      swaying;
    private int         segmentsLeft;
    private int         amplitude;
    private float         offsetX;
    private float         offsetY;
    private int         swayState;
    /**
     * One row per sway segment: [0] is the X target and [1] its negation, used as the Y rate. Rows
     * are read at index length - segmentsLeft, so they are used front to back.
     */
    private int[][]     swayTable;
    private long        swayPeriod;
    private boolean     shaking     = false;
    private float         shakeOffset;
    private float         shakeTarget;

    private int         shakeLevel;
    private float         shakeSpeed;


    public BubbleGroup(int m,  int max)
    {
		mode = m;
        bubbles = new Bubble[max];
		phase = 0;
        active = false;
    }

    /**
     * Fills the first null slot; when every slot is taken, the bubble is dropped with no error.
     */
    public final void addBubble(int color, int co, long stamp, int bubbleMode) {
		for(int i = 0; i < bubbles.length; i++) {
            if(bubbles[i] == null) {
	            bubbles[i] = new Bubble(color, co, stamp, bubbleMode);
                return;
			}
		}
	}

    /**
     * Overwrites whatever is at pos; pos must be within the capacity given to the constructor.
     */
    public final void replaceBubble(int pos, int color, int co, long stamp, int bubbleMode) {
		bubbles[pos] = new Bubble(color, co, stamp, bubbleMode);
	}

    public final void update(long time)
    {

        if(active)
        {

            // fade in / fade out
            if(phase == 1)
            {
                elapsed += time;
                // Fixed-point ratio scaled to 256, e.g. duration 300 and elapsed 150 give 128; a
                // zero duration throws ArithmeticException.
                progress = (int) ( (elapsed << 8) / duration);
                if(progress >= 256)
                {
                    // reset zeroes phase before the hook runs, so the hook may start a new fade;
                    // because phase 2 is tested next, a fade-out started there advances in this
                    // same call.
                    reset();
                    phase = 0;
                    this.onFadeInDone();
                }
            }
            if(phase == 2)
            {
                elapsed += time;
                // Counts down from 256, e.g. duration 300 and elapsed 75 give 192; it only goes
                // negative once elapsed passes duration.
                progress = 256 - (int) ( (elapsed << 8) / duration);
                if(progress < 0)
                {
                    reset();
                    phase = 0;
                    this.onFadeOutDone();
                }

            }

            // sway
            if(swaying)
            {
                // Alternates direction on each crossing and writes the next row's target as
                // segmentsLeft * amplitude / rows (integer division). With 4 rows and amplitude
                // 40, the X targets go -40, 30, -20, 10.
                if(segmentsLeft > 1)
                {
                    switch(swayState)
                    {
                        case 0:
                            offsetX += (time * swayTable[swayTable.length - segmentsLeft][0] / (float) swayPeriod);
                            offsetY += - (time * swayTable[swayTable.length - segmentsLeft][0] / (float) swayPeriod);
                            if(offsetX <= swayTable[swayTable.length - segmentsLeft][0]) {
								segmentsLeft--;
								int offset = (segmentsLeft * amplitude) / swayTable.length;
								swayTable[swayTable.length - segmentsLeft][0] = offset;
	                            swayTable[swayTable.length - segmentsLeft][1] = - swayTable[swayTable.length - segmentsLeft][0];
                            	swayState = 1;
							}
                        break;
                        case 1:
                            offsetX += Math.abs((time * swayTable[swayTable.length - segmentsLeft][0]) / (float) swayPeriod);
                            offsetY += - (time * swayTable[swayTable.length - segmentsLeft][0] / (float) swayPeriod);
                            if(offsetX >= swayTable[swayTable.length - segmentsLeft][0]) {
                                segmentsLeft--;
                                int newOffset = (segmentsLeft * amplitude) / swayTable.length;
	                            swayTable[swayTable.length - segmentsLeft][0] = - newOffset;
    	                        swayTable[swayTable.length - segmentsLeft][1] = - swayTable[swayTable.length - segmentsLeft][0];
        	                    swayState = 0;
							}
                        break;
                    }
                }
                else if(segmentsLeft == 1)
                {
                    // On the last segment both offsets ease back toward zero at the last row's
                    // rate, clamped so they cannot overshoot; only offsetX reaching exactly 0 ends
                    // the sway.
                    if(offsetX != 0) {
                        if(offsetX > 0) {
                            float move = Math.abs((float) (time * swayTable[swayTable.length - segmentsLeft][0]) / (float) swayPeriod);
							offsetX -= move;
	                        if(offsetX < 0) offsetX = 0;
    	                } else if(offsetX < 0) {
        	                float move = Math.abs((float) (time * swayTable[swayTable.length - segmentsLeft][0]) / (float) swayPeriod);
            	            offsetX += move;
	    	                if(offsetX > 0) offsetX = 0;
        	            }
				        if(offsetY > 0) {
	                        offsetY -= Math.abs((float) (time * swayTable[swayTable.length - segmentsLeft][1]) / (float) swayPeriod);
	                        if(offsetY < 0) offsetY = 0;
    	                } else if(offsetY < 0) {
        	                offsetY += Math.abs((float) (time * swayTable[swayTable.length - segmentsLeft][1]) / (float) swayPeriod);
            	            if(offsetY > 0) offsetY = 0;
                	    }
					} else {
                        swaying = false;
                        this.onSwayDone();
                    }
                }
            }

            // shake
            if(shaking)
            {
                // Moves by shakeSpeed per 1000 time units toward shakeTarget; once past it, a new
                // target of the opposite sign is drawn from Game.randomOffset(shakeLevel).
                if(shakeTarget > 0)
                {
                    shakeOffset += (time * shakeSpeed) / 1000f;
                    if(shakeOffset > shakeTarget)
                    {
                        shakeTarget = - Game.randomOffset(shakeLevel);
                    }
                }
                else
                {
                    shakeOffset -= (time * shakeSpeed) / 1000f;
                    if(shakeOffset < shakeTarget)
                    {
                        shakeTarget = Game.randomOffset(shakeLevel);
                    }
                }
            }

        }

        if(startPending)
        {
            switch(mode)
            {
                case 5:
                    active = true;
                    this.startFadeIn(300);
                    startPending = false;
                    break;
                case 2:
                    active = true;
                    this.startFadeIn(300);
                    startPending = false;
                    break;
            }
        }

    }

    public void onEvent(Graphics graphics, int httpcode) { }

    public final void startFadeIn(long duration)
    {
        phase = 1;
        progress = 0;
        this.duration = duration;
        elapsed = 0;
    }

    public final void startFadeOut(long duration)
    {
        phase = 2;
        progress = 256;
        this.duration = duration;
        elapsed = 0;
    }

    /**
     * Maps progress to -256..0, e.g. progress 192 gives -64; progress rises during a fade-in and
     * falls during a fade-out, so the offset moves toward 0 and back.
     */
    public final int getFadeOffset()
    {
        switch(phase)
        {
            case 1:
                return - (256 - progress);
            case 2:
                return - (256 - progress);
            default:
                return 0;
        }
    }

    public void onFadeInDone()
    {    }

    public void onFadeOutDone()
    {    }

    // Movement helpers

    private void reset()
    {
        progress = 0;
        elapsed = 0;
        phase = 0;
    }

    /**
     * The first argument sets the number of segments (rows) and must be at least 1, since row 0 is
     * written here; swayingValue is the peak offset; duration divides each step's movement.
     */
    public void startSway(int amplitude, long duration, int swayingValue)
    {
        swaying = true;
        swayTable = new int[amplitude][2];
        segmentsLeft = swayTable.length;
        swayPeriod = duration;
        this.amplitude = swayingValue;

        swayState = 0;
        int offset = (segmentsLeft * this.amplitude) / swayTable.length;
        swayTable[swayTable.length - segmentsLeft][0] = - offset;
        swayTable[swayTable.length - segmentsLeft][1] = - swayTable[swayTable.length - segmentsLeft][0];
    }

    public void onSwayDone()
    {    }

    /**
     * Pinta el sprite base aplicando el fundido, el balanceo y la vibraci\u00f3n activos
     */
    public final void draw(Graphics graphics, Sprite baseSprite, int x, int y, boolean swaying, int swayAdjust)
    {
        // The swaying parameter shadows the field: when it is true, no vertical squash is applied;
        // this.swaying refers to the sway effect.
        if(active)
        {
            int swayingOffset = 0;

            // Scales the fade offset, or the sway Y offset, by sprite height / 256; half of it is
            // later subtracted from y.
            if(phase != 0)
                swayingOffset = swaying ? 0 : (this.getFadeOffset() * baseSprite.getHeight()) / 256;
            else
                if(this.swaying)
                    swayingOffset = swaying ? 0 : ((int) offsetY * baseSprite.getHeight()) / 256;

            // At rest with no fade this translates by 256,256; the fade offset and the sway
            // offsets shift it from there.
            graphics.translate( ( (256 + this.getFadeOffset() ) + (int) offsetX), ( (256 + this.getFadeOffset() ) + (int) offsetY));

            // Aqu\u00ed movemos lo que sea necesario con el graphics antes de pintar. De momento solo pinto sprites.
            graphics.drawSprite(baseSprite, (int) (x), (int) (y) - (swayingOffset / 2) + (int) shakeOffset, 3);
            graphics.translate(256, 256);
        }
    }

    /**
     * Inicia una vibraci\u00f3n vertical continua. La intensidad recibida no se usa: el nivel es siempre 2.
     * period es la velocidad del desplazamiento por segundo.
     */
    public final void startShake(int intensity, float period)
    {
        shaking = true;
        shakeLevel = 2;
        shakeSpeed = period;
        // The sign of this first target decides which branch of update moves the offset first.
        shakeTarget = Game.randomOffset(2);
    }

    /**
     * Devuelve el offset vertical que ha tenido el objeto debido a una acci\u00f3n de shake
     */
    public final float getShakeOffset()
    {
        return shakeOffset;
    }

    /**
     * Establece el offset para un shake
     */
    public final void setShakeOffset(float offset)
    {
        // Moves the offset only; shaking keeps running.
        shakeOffset = offset;
    }

}
