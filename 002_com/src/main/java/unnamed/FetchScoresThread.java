package unnamed;

/**
 * Fetches the score tables (/getOnlineScores) and hands them to the host.
 */
final class FetchScoresThread extends Thread {

	public void run() {
		try {
			OnlineScores.awaitLock();
			OnlineScores.getHost().loadLayout();
			boolean ok = OnlineScores.submitScoreSyncOrFetch();
			OnlineScores.setScoresReady(ok);
			if (ok) OnlineScores.getHost().fillCells();
			OnlineScores.saveConfig();
		} finally {
			OnlineScores.setIdle(true);
		}
	}
}
