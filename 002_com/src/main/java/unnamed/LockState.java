package unnamed;

/**
 * One-shot latch: signalled once the startup thread has loaded the configuration.
 * Used as the monitor of {@code OnlineScores.awaitLock()}/{@code releaseLock()}.
 */
final class LockState {

	private boolean signalled = false;

	static boolean isSignalled(LockState lock) {
		return lock.signalled;
	}

	static void signal(LockState lock) {
		lock.signalled = true;
	}
}
