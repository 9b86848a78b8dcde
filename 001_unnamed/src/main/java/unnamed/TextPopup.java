/*
 * Shows a banner that drops from the top of the screen with one line of text, then retracts it,
 * with up to two more messages queued in a ring of three slots. showMessage, when idle, copies the
 * settings, calls prepareMessage to measure the text and set state 1, and starts an UpdateThread
 * given this popup. update then moves through the states 1 (dropping), 2 (holding or scrolling)
 * and 3 (retracting) back to 0. After each retraction the next queued message is prepared. state
 * is static, so it is shared and readable through getState.
 */
package unnamed;

import com.renrolia.SweetBubbles.BitmapFont;

public final class TextPopup extends Overlay
{

    /**A "mailbox" for messages reserving memory for up to three of them that will be queued and shown in order as the previous one has been done drawing*/
    private String[] messages;

    /**Thread started whenever a new popup is shown*/
    private static Thread animationThread;

    /**Current message to be displayed in the PopUpText*/
    private int index;

    /**If no pending messages are buffered then zero, else it is one for every pending message to be show*/
    private int pendingCount;

    private static int state; // 0 idle, 1 retrayendo cortina, 2 centrado, 3 subiendo cortina
    private long elapsed;

    private int font, fillColor, bgColor;
    private int width, padding;
    private float fullHeight, visibleHeight, slideSpeed;
    private int textWidth;
    private float textX;

    private static TextPopup instance;

    //---------------------------------------------------------------------------------

    public static TextPopup getInstance(int width, int height, int delay)
    {
        if(instance == null)
        {
            instance = new TextPopup(width, height, delay);
        }
        return instance;
    }

    //---------------------------------------------------------------------------------

    private TextPopup(int width, int height, int headline)
    {
        super(width, height, headline);
        this.messages = new String[3];

        this.index = 0;
    }

    public final void showMessage(String content, int gameFont, int argA, int argB, int argC)
    {
        if(state == 0)
        {
            index = 0;
            pendingCount = 0;
            messages[0] = content;
            font = gameFont;
            fillColor = argB;
            bgColor = argC;
            width = argA;

            prepareMessage();
            animationThread = new UpdateThread(this);
            animationThread.start();
        }
        else //there is a message being displayed, then enqueue it
        {
            // Ring buffer: at most two messages wait behind the current one, in slot (index +
            // pendingCount) % 3; e.g. index 2 with one pending uses slot 0. Only the text is
            // stored, so queued messages reuse the current font, colors and width, and any extra
            // message is printed and dropped.
            if(pendingCount < 2)
            {
                pendingCount++;
                messages[(index + pendingCount) % messages.length] = content;
            }
            else
                System.out.println("PopUp-buffer sobre pasado, se ignorar\u00e1: " + content);
        }
    }

    private void prepareMessage()
    {
        // Padding is an eighth of the font height when that is above 1, otherwise 2; height 24
        // gives 3 and height 15 gives 2.
        padding = (BitmapFont.getHeight(font) / 8) > 1 ? (BitmapFont.getHeight(font) / 8) : 2;
        textWidth = BitmapFont.getHeight(font) * messages[index].length();

        // The banner is 1.5 font heights plus padding tall, e.g. 24 + 12 + 3 = 39.
        fullHeight = BitmapFont.getHeight(font) + (BitmapFont.getHeight(font) / 2) + padding;
        visibleHeight = 0;
        slideSpeed = fullHeight;

        // This measured width replaces the estimate above and decides between centered text and
        // scrolling text.
        textWidth = BitmapFont.stringWidth(font, messages[index]);

        // Text that fits is centered on screen; longer text starts at the banner's right edge and
        // scrolls left in state 2.
        if(textWidth < width - (padding << 1))
            textX = (screenWidth >> 1) - (textWidth >> 1);
        else
            textX = (screenWidth >> 1) + (width >> 1);
        elapsed = 0;
        state = 1;
    }

    protected final void update()
    {
        super.update();

        switch(state)
        {
            case 1:

                if(visibleHeight < fullHeight)
                {
                    // Each step adds a sixth of slideSpeed, scaled by getSpeedFactor, plus 0.5
                    // while slideSpeed decays, so the drop slows as it ends; the switch to state 2
                    // happens on the following update.
                    visibleHeight += (slideSpeed / 6f) * getSpeedFactor() + 0.5f;
                    slideSpeed -= (slideSpeed / 6f) * getSpeedFactor();
                    if(visibleHeight >= fullHeight)
                    {
                        visibleHeight = fullHeight;
                        break;
                    }
                }
                else
                {
                    slideSpeed = 0;
                    state = 2;
                    break;
                }
                break;

            case 2:
                if(textWidth < width - (padding << 1))
                {
                    // Fitting text holds for 3000 frameDelta units, while scrolling text moves
                    // width/2800 per unit until its right end passes x = 0.
                    elapsed += frameDelta;
                    if(elapsed > 3000)
                    {
                        state = 3;
                        break;
                    }
                }
                else
                {
                    textX -= (frameDelta * width / 2800f);
                    if(textX + textWidth < 0)
                    {
                        state = 3;
                        break;
                    }
                }

                break;
            case 3:
                if(visibleHeight > 0)
                {
                    // slideSpeed starts at 0 here and grows by a sixth plus 0.5 each step, so the
                    // retraction speeds up as it goes.
                    visibleHeight = fullHeight - slideSpeed;
                    slideSpeed += (slideSpeed / 6f) * getSpeedFactor() + 0.5f;
                    if(visibleHeight < 0)
                    {
                        visibleHeight = 0;
                        break;
                    }
                }
                else
                {
                    state = 0;

                    //Buffer/mailbox mode, if there are more messages to display
                    if(pendingCount > 0)
                    {
                        // Moves to the next ring slot; prepareMessage sets state back to 1, so the
                        // banner drops again with the queued text.
                        pendingCount--;
                        index = (index + 1) % messages.length;

                        prepareMessage();
                    }
                }
                break;
        }
    }

    public final void draw(ClipPainter graphics)
    {

        if(state != 0)
        {
            if(messages[index] == null) return;
            graphics.setClip(0, 0, screenWidth, screenHeight);

            // The background strip spans the full banner, the fill is inset by padding at the
            // sides and bottom, and the text is clipped to the inner width; its y follows
            // visibleHeight, so the text moves with the banner.
            graphics.setArgb(bgColor);
            graphics.fillRect( (screenWidth >> 1) - (width >> 1), 0, width, (int) visibleHeight);

            graphics.setArgb(fillColor);

            graphics.fillRect( (screenWidth >> 1) - (width >> 1) + padding, 0, width - (padding << 1),
                              (int) visibleHeight - padding);

            graphics.setAlpha(255);

            graphics.setClip( (screenWidth >> 1) - (width >> 1) + padding, 0, width - (padding << 1), (int) fullHeight);
            BitmapFont.drawString(graphics, font, messages[index], (int) textX,
                                  (int) visibleHeight - (int) (fullHeight * 0.5f) - padding,
                                  6, -1);

            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setAlpha(255);
        }
    }


    /**
     * Package-private and static: it reports the single shared popup state.
     */
    static int getState()
    {
        return state;
    }
}
