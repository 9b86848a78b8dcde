/*
 * Runs a modal dialog as a singleton state machine. init stores the labels and images, shows a
 * banner through the shared Toast and creates the Indicator. The caller then calls update once per
 * frame with its key flags and render each frame to draw the current state. In state 0 a key
 * choice either begins a Sequencer run (state 1) or closes the dialog. State 1 turns indicator and
 * touch results into states 2 to 6. The caller polls isFinished and then reads the static result
 * through getResult.
 */
package com.renrolia.SweetBubbles;

import unnamed.Graphics;
import unnamed.Indicator;
import unnamed.Sequencer;
import unnamed.Sprite;
import unnamed.Toast;

public final class DialogPanel
{
    // if this dialog is skippable
    private boolean skippable;
    // if the image bounces
    private boolean mirrored;

    // sequencer mode
    private int mode;

    // step within the current scene
    private static int step;

    // singleton instance
    private static DialogPanel instance;

    // status
    private static Toast menu;
    /**
     * Static, like step and result, so it is shared through getInstance rather than kept per
     * object.
     */
    private static Indicator indicator;
    private boolean finished;
    /**
     * Set to 2 when back is taken in state 0, and to 1 or 0 in state 1; states 2 to 5 close
     * without assigning it, so they keep the 0 set when they were entered.
     */
    private static int result;

    // input state
    private int pressFrames;
    /**
     * Count consecutive update calls with confirm (pressFrames) or back (releaseFrames) held, and
     * drop to 0 when the flag is clear.
     */
    private int releaseFrames;

    // transition state
    private int state;
    /**
     * Stays -1 until state 0 reads a key: 1 after confirm, 0 after back.
     */
    private int nextState;

    // labels
    private String[] labels;

    // dialog images
    private Sprite background;
    private Sprite overlay;

    /**
     * Called on every path that sets finished; render's state 0 returns early once background is
     * null.
     */
    private void clearImages() {
        background = null;
        overlay = null;
    }

    // accessors

    public static DialogPanel getInstance() {
        if (instance == null) {
            instance = new DialogPanel();
        }
        return instance;
    }

    /**
     * labels needs entries 0 and 1, plus an entry at index state for states 2 to 6 when render
     * draws them; image must be non-null because its height is read below.
     */
    public final void init(String[] labels, int choiceBack, int choiceConfirm, Sprite image, Sprite overlay, int mode, boolean skippable, boolean mirrored)
    {
        this.overlay = overlay;

        this.background = image;

        this.labels = labels;

        menu = Toast.getInstance(160, 20);
        menu.show(this.labels[0]);

        this.mode = mode;

        this.skippable = skippable;

        this.mirrored = mirrored;

        // -1 means no sequence has begun, so state 1 matches none of its step cases and a touch
        // only resets the indicator.
        step = -1;

        state = 0;

        finished = false;
        // For a 40-pixel background, cardH is 130 and the banner y is 80 - 65 + 40 + 35 + 5 = 95,
        // just below the image.
        int cardH = 90 + this.background.getHeight();
        menu = Toast.getInstance(160, 20);
        menu.showBanner(this.labels[0], 1,
                        64, 80 - cardH / 2 + this.background.getHeight() + 35 + 5,
                        96, 70,
                        -207917, 2, -1);

        menu.display();

        indicator = Indicator.create(128, 160, 20);

        nextState = -1;
    }

    public final void update(long currentTime, boolean fire, boolean isStartKey, boolean keyLeft, boolean keyRight)
    {
        boolean backPressed = isStartKey;
        boolean confirmPressed = fire;

        // Counters update before the switch, so on the first held frame the count is 1 and
        // justPressed is true; on the next frame it is 2 and it is false.
        if (confirmPressed) {
            pressFrames++;
        } else {
            pressFrames = 0;
        }

        if (backPressed) {
            releaseFrames++;
        } else {
            releaseFrames = 0;
        }

        switch (state)
        {
            case 0: // hiding
                // Acts on Game.toast's state, not on menu's, before it resolves the choice stored
                // in nextState.
                if (Game.toast.getState() == 0)
                {
                    // Any nextState other than 0 begins the sequence and moves to that state; 0
                    // clears the images and finishes with result 2.
                    if (nextState != 0)
                    {
                        indicator.show(this.overlay, 4, this.labels[1]);
                        // launch whatever scene is chosen
                        beginSequence();

                        // step 2nd part
                        state = nextState;
                    }
                    else
                    {
                        clearImages();
                        finished = true;
                        result = 2;
                    }
                }
                else if (menu.isScrollDone() || skippable)
                {
                    // Confirm is tested first, so if confirm and back arrive on the same frame,
                    // confirm wins; keys are read only after the banner scroll is done or when the
                    // dialog is skippable.
                    if (justPressed(fire))
                    {
                        menu.retract();
                        Game.flushInput();
                        Game.consumeInput();
                        menu.retract();
                        nextState = 1;
                    }
                    else if (justReleased(isStartKey))
                    {
                        Game.flushInput();
                        Game.consumeInput();
                        menu.retract();
                        nextState = 0;
                    }
                }
                break;

            case 1: // visible - startup
                // Waits while the indicator is in any state other than 3 or 0, and decides only at
                // 0, after consuming input.
                if ((indicator.getState() == 3) || (indicator.getState() == 0))
                {
                    if (indicator.getState() == 0)
                    {
                        Game.consumeInput();
                        if (Game.touch.getGesture() == 3)
                        {
                            // result type and state to enter
                            switch (step)
                            {
                                case 0:
                                    result = 1;
                                    state = 6;
                                    break;

                                case 2:
                                    // keyCode 992 gives phase 0 and anything else gives 1;
                                    // Level.phase is then read back, and only 3 leads to state 6
                                    // with result 1.
                                    Level.setPhase(Game.keyCode == 992 ? 0 : 1);
                                    if (Level.phase == 3)
                                    {
                                        result = 1;
                                        state = 6;
                                    }
                                    else
                                    {
                                        result = 0;
                                        state = 5;
                                    }
                                    break;
                            }
                        }
                        else if (Game.touch.getGesture() == 2)
                        {
                            result = 0;
                            switch (step)
                            {
                                case 0:
                                    state = 2;
                                    break;

                                case 1:
                                    state = 3;
                                    break;

                                case 2:
                                    state = 4;
                                    break;

                            }
                        }
                    }
                }
                else if (Game.touch.isTouched())
                {
                    if (step != 1)
                    {
                        indicator.reset();

                    }
                    else if (Game.touch.getGesture() == 3)
                    {
                        step = 2;
                        Sequencer.start(2, 5, Game.keyCode == 992 ? 0 : 1);
                    }
                    else
                    {
                        indicator.reset();
                    }
                }
                break;

            case 2:
            case 3:
            case 4:
            case 5:
                // Confirm re-shows the indicator, reruns beginSequence and returns to state 1;
                // back finishes without changing result.
                if (justPressed(confirmPressed))
                {
                    indicator.show(this.overlay, 4, this.labels[1]);
                    // launch whatever scene is chosen
                    beginSequence();
                    state = 1;
                }
                else if (justReleased(isStartKey))
                {
                    Game.flushInput();
                    clearImages();
                    finished = true;
                }
                break;

            case 6:
                // Only confirm closes this state; back is ignored.
                if (justPressed(fire))
                {
                    Game.flushInput();
                    Game.consumeInput();
                    clearImages();
                    finished = true;
                }
                break;

            default:
                break;
        }

        // update toast display
        menu.tick(currentTime, keyLeft, keyRight, Game.keyX[0], Game.keyY[0],
                  Game.keyState[0] == 1, Game.keyState[0] ==
                  2, Game.keyState[0] == 0);
    }

    /**
     * Mode 1 resets the Sequencer and sets step 0, and mode 2 starts a grid from Level's size and
     * start cell and sets step 1; any other mode leaves step unchanged, -1 after init.
     */
    private void beginSequence()
    {
        if (mode == 1)
        {
            Sequencer.reset();
            mode = 1;

            step = 0;
        }
        else if (mode == 2)
        {
            Sequencer.startGrid(2, 5, Level.cols, Level.rows,
                            new int[] { Level.startX, Level.startY });
            mode = 2;
            step = 1;
        }
    }

    public final void render(Graphics g)
    {
        try
        {
            // Clips to the full 128x160 area whose centre, (64, 80), the drawing below uses.
            g.clip(0, 0, 128, 160);
            switch (state)
            {
                case 0: // hiding

                    // After clearImages nothing is drawn, not even the HUD.
                    if (background == null) {
                        return;
                    }

                    {
                        // For a 40-pixel background: 80 - (110 / 2) + 20 - 10 = 35.
                        int cardTop = 80 - (70 + this.background.getHeight()) / 2 + this.background.getHeight() / 2 - 10;
                        // Zero unless mirrored; otherwise wobble(2) for the first 16 of every 32
                        // frames and 0 for the rest, negated when Game.isActive is false. X and Y
                        // use the same expression.
                        int bounceX = mirrored ? (Game.isActive(Game.frame) ? (Game.frame % 32) < 16 ? Game.wobble(2) : 0 : -((Game.frame % 32) < 16 ? Game.wobble(2) : 0)) : 0;
                        int bounceY = mirrored ? (Game.isActive(Game.frame) ? (Game.frame % 32) < 16 ? Game.wobble(2) : 0 : -((Game.frame % 32) < 16 ? Game.wobble(2) : 0)) : 0;

                        g.drawSprite(background, 64 + bounceX, cardTop + bounceY, 3);
                    }

                    // The HUD appears under the same condition that lets update accept keys.
                    if (menu.isScrollDone() || skippable)
                    {
                        Game.drawHud(g, 17, -1, 18);
                    }
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                {
                    // draw centered text
                    g.clip(0, 0, 128, 160);
                    // Indexing by state draws labels[2] to labels[5] for these states.
                    TextRenderer.draw(g, 1, new String[]
                        {
                            labels[state]
                        }, 64,
                                      80,
                                      96,
                                      TextRenderer.measure(1), 1, 2, -1, true);
                    if (menu.isScrollDone() || skippable)
                    {
                        Game.drawHud(g, 17, -1, 18);
                    }
                    
                    break;

                }

                case 6:
                {
                    // draw centered text
                    g.clip(0, 0, 128, 160);
                    TextRenderer.draw(g, 0, new String[]
                        {
                            labels[state]
                        }, 64,
                                      80,
                                      80,
                                      TextRenderer.measure(0), 1, 2, -1, true);
                    // Until keys are accepted, the label is drawn without the HUD.
                    if (!menu.isScrollDone() && !skippable)
                    {
                        return;
                    }
                    
                    Game.drawHud(g, 17, -1, -1);

                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True only on the first frame the flag is held, using the count update has already bumped.
     */
    private boolean justPressed(boolean fire)
    {
        if ((fire) && (pressFrames <= 1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Despite its name, true on the first frame the passed flag is held, using releaseFrames;
     * callers pass the back key.
     */
    private boolean justReleased(boolean keyLeft)
    {
        if ((keyLeft) && (releaseFrames <= 1)) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isFinished()
    {
        if (finished) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Meaningful only once isFinished is true; before that it holds whatever was last set,
     * including a value left from an earlier dialog.
     */
    public static int getResult()
    {
        return result;
    }
}
