package unnamed;

/**
 * Loads the configuration (/scr.dat, record store CON_CONF) and opens the lock for the request threads.
 */
final class StartupThread extends Thread {

	public void run() {
		OnlineScores.loadConfig();
		OnlineScores.releaseLock();
	}
}
