/*
 * Waits for the startup lock, runs the host load, submit sync and config save, then always marks
 * idle.
 */
package unnamed;

/**
 * Sends the player's best scores (/addOnlineScore).
 */
final class AddScoreThread extends Thread {

	public void run() {
		try {
			OnlineScores.awaitLock();
			OnlineScores.getHost().loadText();
			OnlineScores.hasSubmitDataSync();
			OnlineScores.saveConfig();
		} finally {
			OnlineScores.setIdle(true);
		}
	}
}
