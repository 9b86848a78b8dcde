/*
 * Drives a level-intro screen that shows a picture and dialog text, then lets the player either
 * continue or start an online request, and reports the outcome. init sets up the shared dialog and
 * transition and resets the per-screen state. update is then called each frame to advance a small
 * state machine from button taps and connection status, and render draws what the current state
 * needs. The caller polls isFinished and then reads getNextState to choose the following screen.
 */
package com.renrolia.SweetBubbles;

import unnamed.Dialog;
import unnamed.GameImage;
import unnamed.GfxContext;
import unnamed.ScreenTransition;
import unnamed.SoundPlayer;

public final class LevelScreen {
    /**
     * When true, taps and soft keys are active even before the dialog has finished.
     */
    private boolean skippable;
    private boolean shaking;
    /**
     * Selects what playCue does: 1 stops sound and records request type 0, 2 sends the player's
     * scores and records type 1.
     */
    private int mode;
    /**
     * Kind of request in flight: -1 none, 0 or 1 set by playCue, 2 once a type-1 request reaches
     * connection state 3; it picks the result state when the transition ends.
     */
    private static int requestType;
    private static LevelScreen s_levelScreen;
    private static Dialog dialog;
    private static ScreenTransition transition;
    private boolean finished;
    /**
     * Result for the caller: 2 when the screen ends from state 0, 1 when it reaches state 6, 0
     * when it reaches a message state with an error text.
     */
    private static int nextState;
    /**
     * 0 intro, 1 waiting on transition and connection, 2 to 5 message states showing texts[state],
     * 6 final message.
     */
    private int state;
    /**
     * Choice made in state 0: -1 none yet, 1 after a back tap, 0 after a close tap.
     */
    private int pendingState;
    private String[] texts;
    private GameImage image;
    private GameImage transitionImage;
    /**
     * Count of consecutive update calls with backPressed held; regionY counts the same for
     * closePressed.
     */
    private int regionX;
    private int regionY;

    private void clearImages() {
        this.image = null;
        this.transitionImage = null;
    }

    /**
     * Creates the single instance on first call and reuses it; per-screen values are reset by
     * init, not here.
     */
    public static LevelScreen getInstance() {
        if (s_levelScreen == null) {
            s_levelScreen = new LevelScreen();
        }
        return s_levelScreen;
    }

    /**
     * Indexes 0 to 6 of stringValues are read: 0 is the dialog, 1 the transition label, 2 to 6 the
     * message for the state of that number. With an image width of 100, imageTop is 320 - 380 / 2
     * = 130 and the dialog top is 130 + 100 + 140 = 370.
     */
    public final void init(String[] stringValues, int bgX, int bgY, GameImage bgImage1, GameImage bgImage2, int levelIndex, boolean skipDialog, boolean animate) {
        this.transitionImage = bgImage2;
        this.image = bgImage1;
        this.texts = stringValues;
        dialog = Dialog.create(640, 15);
        dialog.setText(this.texts[0]);
        this.mode = levelIndex;
        this.skippable = skipDialog;
        this.shaking = animate;
        // Reset so a new screen starts with no request in flight and no choice made.
        requestType = -1;
        this.state = 0;
        this.finished = false;
        int textX = 180;
        int textWidth = 225;
        int imageTop = 320 - (280 + this.image.getWidth()) / 2;
        dialog = Dialog.create(640, 15);
        dialog.show(this.texts[0], 1, textX, imageTop + this.image.getWidth() + 20 + 120, textWidth, 240, 301980823, 7, 1728053247);
        dialog.open();
        transition = ScreenTransition.create(360, 640, 15);
        this.pendingState = -1;
    }

    /**
     * The held counters are updated before the state switch so the tap checks see this frame's
     * count; the dialog always gets the frame time, arrows and first pointer last.
     */
    public final void update(long frameTime, boolean backPressed, boolean closePressed, boolean leftPressed, boolean rightPressed) {
        boolean rightDown = closePressed;
        boolean leftDown = backPressed;
        // count the frames each button has been held, so only a fresh press counts as a tap
        if (leftDown) {
            this.regionX++;
        } else {
            this.regionX = 0;
        }
        if (rightDown) {
            this.regionY++;
        } else {
            this.regionY = 0;
        }
        switch (this.state) {
            case 0:
                // The stored choice takes effect only while the loader status is 0: any
                // pendingState other than 0 starts the transition, fires the request and becomes
                // the state, while 0 ends the screen with nextState 2.
                if (GameCanvas.loader.getStatus() == 0) {
                    if (this.pendingState != 0) {
                        transition.start(this.transitionImage, 4, this.texts[1]);
                        playCue();
                        this.state = this.pendingState;
                        break;
                    }
                    clearImages();
                    this.finished = true;
                    nextState = 2;
                    break;
                } else if (dialog.isDone() || this.skippable) {
                    if (isFirstTap(backPressed)) {
                        dialog.dismiss();
                        GameCanvas.resetPointers();
                        GameCanvas.resetKeys();
                        dialog.dismiss();
                        this.pendingState = 1;
                        break;
                    } else if (isSecondTap(closePressed)) {
                        GameCanvas.resetPointers();
                        GameCanvas.resetKeys();
                        dialog.dismiss();
                        this.pendingState = 0;
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            case 1:
                // Phases other than 0 and 3 mean the transition is still running; while the
                // connection plays, only a type-1 request may continue, and on connection state 3
                // it becomes type 2 and a sound plays whose last argument is 0 when the previous
                // state was 992, else 1.
                if (transition.getPhase() != 3 && transition.getPhase() != 0) {
                    if (GameCanvas.connection.isPlaying()) {
                        if (requestType != 1) {
                            transition.cancel();
                            break;
                        } else if (GameCanvas.connection.getState() == 3) {
                            requestType = 2;
                            SoundPlayer.play(2, 5, GameCanvas.previousState == 992 ? 0 : 1);
                            break;
                        } else {
                            transition.cancel();
                            break;
                        }
                    } else {
                        break;
                    }
                } else if (transition.getPhase() == 0) {
                    GameCanvas.resetKeys();
                    if (GameCanvas.connection.getState() == 3) {
                        switch (requestType) {
                            case 0:
                                nextState = 1;
                                this.state = 6;
                                break;
                            case 1:
                            default:
                                break;
                            case 2:
                                RankingMenu.loadTable(GameCanvas.previousState == 992 ? 0 : 1);
                                if (RankingMenu.tableStatus == 3) {
                                    nextState = 1;
                                    this.state = 6;
                                    break;
                                }
                                nextState = 0;
                                this.state = 5;
                                break;
                        }
                    } else if (GameCanvas.connection.getState() == 2) {
                        nextState = 0;
                        switch (requestType) {
                            case 0:
                                this.state = 2;
                                break;
                            case 1:
                                this.state = 3;
                                break;
                            case 2:
                                this.state = 4;
                                break;
                            default:
                                break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
                break;
            // A back tap retries by restarting the transition and request, while a close tap ends
            // the screen with the nextState already set.
            case 2:
            case 3:
            case 4:
            case 5:
                if (isFirstTap(backPressed)) {
                    transition.start(this.transitionImage, 4, this.texts[1]);
                    playCue();
                    this.state = 1;
                    break;
                } else if (isSecondTap(closePressed)) {
                    GameCanvas.resetPointers();
                    clearImages();
                    this.finished = true;
                    break;
                } else {
                    break;
                }
            // Only a back tap closes the final message.
            case 6:
                if (isFirstTap(backPressed)) {
                    GameCanvas.resetPointers();
                    GameCanvas.resetKeys();
                    clearImages();
                    this.finished = true;
                    break;
                }
                break;
            default:
                break;
        }
        dialog.update(frameTime, leftPressed, rightPressed, GameCanvas.pointerX[0], GameCanvas.pointerY[0], GameCanvas.pointerAction[0] == 1, GameCanvas.pointerAction[0] == 2, GameCanvas.pointerAction[0] == 0);
    }

    /**
     * Issues the request chosen by mode and records its kind in requestType; any other mode does
     * nothing.
     */
    private void playCue() {
        if (this.mode == 1) {
            SoundPlayer.stop();
            this.mode = 1;
            requestType = 0;
        } else if (this.mode == 2) {
            SoundPlayer.play(2, 5, RankingMenu.playerName, RankingMenu.playerKey, new int[]{RankingMenu.localScore, RankingMenu.remoteScore});
            this.mode = 2;
            requestType = 1;
        }
    }

    /**
     * Draws inside a 360 by 640 clip; state 1 draws nothing here, and exceptions are printed
     * instead of reaching the caller.
     */
    public final void render(GfxContext g) {
        try {
            g.setClip(0, 0, 360, 640);
            switch (this.state) {
                case 0:
                    if (this.image != null) {
                        // The image is centred at x 180; with width 100 its centre y is 130 + 50 =
                        // 180.
                        int imageY = 320 - (280 + this.image.getWidth()) / 2 + this.image.getWidth() / 2;
                        // when shaking, jitter the image by a random offset during the first half of every 32 frames
                        g.drawImage(this.image, 180 + (this.shaking ? GameCanvas.isEven(GameCanvas.frameCount) ? GameCanvas.frameCount % 32 < 16 ? GameCanvas.randomInt(7) : 0 : -(GameCanvas.frameCount % 32 < 16 ? GameCanvas.randomInt(7) : 0) : 0), imageY + (this.shaking ? GameCanvas.isEven(GameCanvas.frameCount) ? GameCanvas.frameCount % 32 < 16 ? GameCanvas.randomInt(7) : 0 : -(GameCanvas.frameCount % 32 < 16 ? GameCanvas.randomInt(7) : 0) : 0), 3);
                        // Soft keys appear under the same condition that lets update accept taps.
                        if (dialog.isDone() || this.skippable) {
                            GameCanvas.drawSoftKeys(g, 17, -1, 18);
                            return;
                        }
                        return;
                    }
                    return;
                case 2:
                case 3:
                case 4:
                case 5:
                    g.setClip(0, 0, 360, 640);
                    // Shows texts[state] centred at 180, 320 within 225 pixels using text style 1.
                    Prefs.drawText(g, 1, new String[]{this.texts[this.state]}, 180, 320, 225, Prefs.getTextColor(1), 1, 2, -1, true);
                    if (dialog.isDone() || this.skippable) {
                        GameCanvas.drawSoftKeys(g, 17, -1, 18);
                        return;
                    }
                    return;
                case 6:
                    g.setClip(0, 0, 360, 640);
                    Prefs.drawText(g, 0, new String[]{this.texts[this.state]}, 180, 320, 225, Prefs.getTextColor(0), 1, 2, -1, true);
                    if (dialog.isDone() || this.skippable) {
                        // Only one soft key is drawn, since state 6 reacts to the back tap alone.
                        GameCanvas.drawSoftKeys(g, 17, -1, -1);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only on the first frame of a press: update has already counted it, so regionX is 1,
     * while on the second held frame it is 2 and this returns false.
     */
    private boolean isFirstTap(boolean leftDown) {
        if (!leftDown || this.regionX > 1) {
            return false;
        }
        return true;
    }

    /**
     * Same rule for the close button, using regionY.
     */
    private boolean isSecondTap(boolean rightDown) {
        if (!rightDown || this.regionY > 1) {
            return false;
        }
        return true;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * Static, so it holds the value from whichever screen last set it; read it after isFinished
     * returns true.
     */
    public static int getNextState() {
        return nextState;
    }
}
