/*
 * Acts as the MIDlet entry point and gates the game behind VservManager ad screens. startApp shows
 * a start ad until VservManager.startMainApp is true, and then hands over to startMainApp. The
 * first startMainApp call reads the version, stores the platform name in i.a_2, and runs an h
 * object both on its own thread and as the current display; later calls only call h.d(). pauseApp
 * forwards to h.c() only after that flag is set. destroyApp calls r.f() and p.c(), then shows an
 * end ad once.
 */
package com.renrolia.SweetBubbles;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
	public static h ms_vMain;
	public static Midlet ms_vInstance;
	public static Display ms_vDisplay;
	public static Thread ms_vThread;
	public static String ms_zMIDletVersion = "0.0.1";
	public static String ms_zMIDletName = "Sweet Bubbles";
	
	/**
	 * Splits the first startMainApp call, which builds h and its thread, from later calls, which
	 * only call h.d().
	 */
	private static boolean mainAppStarted = false;
	private static boolean isDestroyed = false;

	public void startMainApp() {
		if (!mainAppStarted) {
			// If the descriptor has no MIDlet-Version, the version becomes "NoData", so the
			// "0.0.1" default is replaced either way.
			if (getAppProperty("MIDlet-Version") != null) {
				ms_zMIDletVersion = getAppProperty("MIDlet-Version");
			} else {
				ms_zMIDletVersion = "NoData";
			}

			Display.getDisplay(this).numColors();
			Display.getDisplay(this).numAlphaLevels();

			i.a_2 = System.getProperty("microedition.platform");

			// quitApp reaches destroyApp through this field, so it depends on this step having
			// run.
			ms_vInstance = this;
			ms_vMain = new h(this);
			// The same h instance is passed to Thread and to setCurrent, so it must be both a
			// Runnable and a Displayable.
			ms_vThread = new Thread(ms_vMain);
			ms_vThread.start();
			ms_vDisplay = Display.getDisplay(ms_vInstance);
			ms_vDisplay.setCurrent(ms_vMain);

			mainAppStarted = true;
		} else {
			h.d();
		}
	}

	public void pauseMainApp() {
		if (ms_vMain != null) {
			h.c();
		}
	}

	public final void destroyApp(boolean unconditional) {

		try {
			if (isDestroyed == false) {

				r.f();
				p.c();
				
				vservMidlet = Midlet.ms_vInstance; //set the midlet instance
		        // Blocks a second end ad, but every destroyApp call that gets here has already run
		        // r.f() and p.c() again.
		        if(isEndInstanceRunning)
		            return;

		        isEndInstanceRunning = true;

		        //create config hashtable
		        configHashTable = new Hashtable();

		        //Set all config parameters for staticAd
		        configHashTable.put("staticAdOnlyOnFailure","false");
		        configHashTable.put("zoneId", "YOUR_ZONE_ID");
		        configHashTable.put("viewMandatory", "true");
		        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		        configHashTable.put("staticAdPosition", "0");
		        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
		        configHashTable.put("showAds", "true");

		        //Create instance of VservManager and show Vserv advertisement
		        VservManager vservManager = new VservManager(vservMidlet,configHashTable);
		        vservManager.showAtEnd();        
			}
		} catch (Exception exp) {
			
		}
		
	}

	/**
	 * Call this function to quit the application (programmatically). When
	 * quitting has been initiated, you will be informed through
	 * destroyApp(·)-method.
	 */
	public void quitApp() {
		ms_vInstance.destroyApp(true);
	}

	public void pauseApp() {
		// While the start ad is pending, pause requests are ignored and h.c() is not reached.
		if(!VservManager.startMainApp){
			return;
		}
		pauseMainApp();
	}
	public void constructorMainApp() {
	}
	
	/**
	 * The start and end paths each replace this shared table with a fresh one.
	 */
	static Hashtable    configHashTable;
	static MIDlet       vservMidlet;
    /**
     * Stops a repeated startApp from creating a second start-ad VservManager.
     */
    static boolean      isStartInstanceRunning = false;
    static boolean      isEndInstanceRunning = false;
	
	protected void startApp() {
		
		if(VservManager.startMainApp){
			startMainApp();
			return;
		}
		
		
		if(isStartInstanceRunning){
            return;
		}

        isStartInstanceRunning = true;

        //create config hashtable
        configHashTable = new Hashtable();
        
		//Set all config parameters for staticAd
        configHashTable.put("staticAdOnlyOnFailure","false");
        configHashTable.put("staticAdTemplate","staticAd_start.txt"); 
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("showAds", "true");

        //Create instance of VservManager and show Vserv advertisement
        VservManager vservManager = new VservManager(this, configHashTable);
        // startMainApp is reached only from a later startApp call, once VservManager.startMainApp
        // is true.
        vservManager.showAtStart();        
	}
}
