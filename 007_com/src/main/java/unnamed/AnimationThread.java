package unnamed;

final class AnimationThread extends Thread {

    /** The slide-in overlay. */
    private final SplashScreen splashScreen;

    AnimationThread(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    /**
     * Keeps updating the overlay until it has closed.
     */
    public final void run() {
        while (SplashScreen.currentState() != 0) {
            splashScreen.update();
        }
    }
}
