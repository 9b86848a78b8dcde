package unnamed;

/**
 * Base of the overlays (ImageDialog, TextPopup, Toast, SplashScreen): screen size, frames per second and
 * frame pacing for the runner threads that call update() in a loop.
 */
public class Overlay
{

    /**Screen size, shared by every overlay (the hud reads it before any overlay has been built)*/
    public static int screenWidth = 176;
    public static int screenHeight = 220;

    /**The same screen size under the names SplashScreen uses*/
    protected static int width = 176;
    protected static int height = 220;

    /**Frames per second given to the constructor*/
    protected int zOrder;

    /**Milliseconds since the previous update()*/
    protected long frameDelta;

    private long lastUpdate;
    private float speedFactor = 1f;

    protected Overlay(int width, int height, int fps)
    {
        screenWidth = Overlay.width = width;
        screenHeight = Overlay.height = height;
        zOrder = fps;
    }

    /**Waits until a frame (1000/fps ms) has passed since the previous call, then measures the frame time*/
    protected void update()
    {
        long frameTime = 1000 / zOrder;
        long now = System.currentTimeMillis();
        long wait = lastUpdate + frameTime - now;
        if(wait > 0)
        {
            try
            {
                Thread.sleep(wait);
            }
            catch(InterruptedException e)
            {
            }
            now = System.currentTimeMillis();
        }

        frameDelta = now - lastUpdate;
        //first frame of a new run (the overlay was idle): count one frame
        if(frameDelta > 100)
            frameDelta = frameTime;
        lastUpdate = now;

        speedFactor = frameDelta / (float) frameTime;
    }

    /**Per-frame speed multiplier: 1 at the nominal fps (also when update() is never called)*/
    protected float getSpeedFactor()
    {
        return speedFactor;
    }

    /**Integer version of the speed factor, at least 1*/
    protected int getDamping()
    {
        int damping = (int) (speedFactor + 0.5f);
        return damping > 1 ? damping : 1;
    }
}
