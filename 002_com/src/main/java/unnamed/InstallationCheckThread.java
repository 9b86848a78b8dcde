package unnamed;

/**
 * Makes sure the installation has a code (/getInstallationCode when it has none).
 */
final class InstallationCheckThread extends Thread {

	public void run() {
		try {
			OnlineScores.awaitLock();
			OnlineScores.setScoresReady(OnlineScores.hasInstallationCodeSync());
			OnlineScores.saveConfig();
		} finally {
			OnlineScores.setIdle(true);
		}
	}
}
