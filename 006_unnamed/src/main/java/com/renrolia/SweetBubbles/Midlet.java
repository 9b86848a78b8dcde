/*
 * Starts and stops the MIDP app. The first startApp builds the GameCanvas, runs it on its own
 * thread and shows it, while later calls resume it. pauseApp pauses it, and destroyApp stops
 * sound, releases sprites and asks the game loop to quit.
 */
package com.renrolia.SweetBubbles;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet 
{
	public static GameCanvas ms_vMain; 
	public static Midlet ms_vInstance;
	public static Display ms_vDisplay;
	public static Thread ms_vThread;
	public static String ms_zMIDletVersion = "0.0.1";
	public static String ms_zMIDletName = "Sweet Bubbles";
	
	private static boolean started = false;

    public void startApp()
	{
		// started stops a resume from building a second canvas and thread.
		if ( !started )
		{
			if ( getAppProperty( "MIDlet-Version" ) != null ) 
				ms_zMIDletVersion = getAppProperty( "MIDlet-Version" ); 
			else 
				ms_zMIDletVersion = "NoData"; 					
			
			Display.getDisplay( this ).numColors();
			
			Display.getDisplay( this ).numAlphaLevels();
			
			System.getProperty( "microedition.platform" );
			
			ms_vInstance = this;
			ms_vMain = new GameCanvas( this );

			ms_vThread = new Thread( ms_vMain );
			ms_vThread.start();

			ms_vDisplay = Display.getDisplay( ms_vInstance );					

			ms_vDisplay.setCurrent( ms_vMain );		

			started = true;
		}
		else
		{
			GameCanvas.resume();
		}		
    }

    public void pauseApp()
	{
		if ( ms_vMain != null )
		    GameCanvas.pause();
    }

    private static boolean destroyed = false;
    public final void destroyApp( boolean unconditional ) 
	{
		try
		{
			// destroyed makes repeat calls, such as quitApp followed by one from the platform,
			// return at once; any exception is swallowed.
			if ( destroyed )
				return;
			
			SoundManager.shutdown();
			SpriteManager.releaseUnused();
												
			ms_vInstance.notifyDestroyed();

			System.gc();			

			GameCanvas.quitRequested = true;
															
			destroyed = true;
		}
		catch( Exception e )
		{
		}
    }	

	public void quitApp()
	{
		ms_vInstance.destroyApp( true );
	}
}
