/*
 * Shows a single shared dialog that slides in from the left with a title, an optional portrait, a
 * text box and up to three images, then slides back out. showDialog or showDialogWithPortrait
 * calls setup, which lays everything out, opens a Toast text box and sets state 1. After that,
 * update and draw are called each frame. The states run 1 (sliding in), 2 (interactive: image
 * hit-testing plus delegation to the text box), 3 (sliding out) and 0 (hidden). The images,
 * portrait, text box and slide positions are static, so all callers share one dialog. currentX is
 * subtracted from every drawn x, and 0 means the dialog sits at its final place.
 */
package unnamed;

import com.renrolia.SweetBubbles.GameCanvas;
import com.renrolia.SweetBubbles.Localization;
import com.renrolia.SweetBubbles.BitmapFont;

public final class ImageDialog extends Overlay
{

    public static int stateIdle = 0;
    public static int defaultValue = 2;

    /*Referencias de mensajes*/
    private static ImageDialog instance;
    private static Toast textBox;
    private static SpriteImage[] images;
    private static SpriteImage portrait;
    private static SpriteImage pendingImage;

    private int border;
    private String message;
    private String title;
    private boolean[] pressed;

    private boolean finished;
    private int[] imageX;
    private int[] imageY;

    /*Estados de un dialogo*/
    private int state = 0;
    private int fontId;
    private int style;
    private int centerX, centerY, width, height;
    private int outlineColor, textColor, innerColor;
    private boolean hovered[];
    /**
     * currentX is the slide offset, targetX is the full slide distance and finalX is the distance
     * left while sliding out.
     */
    private static float targetX, finalX, currentX;



    /**Constructor que recibe expl\u00edcitamente el ancho y el alto*/
    private ImageDialog(int width, int height, int minimumSwipeDuration)
    {
        super(width, height, minimumSwipeDuration);
    }

 /*Metodos de la  interfaz Singleton*/
    public static ImageDialog getInstance(int width, int height, int minimumSwipeDuration)
    {
        // Dimensions are used only on the first call; later calls get the existing instance and
        // their arguments are ignored.
        if(instance == null)
        {
            instance = new ImageDialog(width, height, minimumSwipeDuration);
        }
        return instance;

    }

    public final void  showDialog(String message, 
                                  int contentFontId, 
                                  String content, 
                                  int textStyle,
                                  SpriteImage images[],
                                  int centerX, 
                                  int centerY, 
                                  int width,
                                  int imageStyle,
                                  int argA, 
                                  int argB, 
                                  int argC)
    {
        // Builds and immediately catches an exception only to print a stack trace as a warning;
        // the call goes on, and setup keeps the first three images.
        if(images.length > 3)
        {
            try
            {
                throw new Exception(
                    "Has enviado " +
                    images.length +
                    " im\u00e1genes, pero solo se admite un m\u00e1ximo de tres. El resto se ignorar\u00e1");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

        }

        // setup's first parameter becomes the title and its third the text-box message, so here
        // message is drawn as the title and content goes to the text box; argA, argB and argC
        // become innerColor, textColor and outlineColor.
        setup(message, contentFontId, content, textStyle, images, centerX, centerY, width, imageStyle, argA, argB, argC);
    }

    public final void showDialogWithPortrait(String message, 
                                             int contentFontId, 
                                             String content, 
                                             int textStyle,
                                             SpriteImage portrait, 
                                             SpriteImage images[], 
                                             int centerX, 
                                             int centerY, 
                                             int width,
                                             int imageStyle,
                                             int argA, 
                                             int argB,
                                             int argC)
    {
        if(images.length > 3)
        {
            try
            {
                throw new Exception(
                    "Has enviado " +
                    images.length +
                    " im\u00e1genes, pero solo se admite un m\u00e1ximo de tres. El resto se ignorar\u00e1");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

        }
        // Stays set until the slide-out in update finishes; showDialog does not change it.
        ImageDialog.portrait = portrait;
        setup(message, contentFontId, content, textStyle, images, centerX, centerY, width, imageStyle, argA, argB, argC);
    }



    private void setup(String content, 
                       int contentFontId, 
                       String message, 
                       int textStyle,
                       SpriteImage images[], 
                       int centerX, 
                       int centerY,
                       int width, 
                       int imageStyle, 
                       int innerColor, 
                       int textColor,
                       int outlineColor)
    {
        this.title = content;
        this.fontId = contentFontId;
        this.message = message;
        this.style = textStyle;
        // Always three slots; a shorter array leaves trailing nulls, which layout, hit-testing and
        // drawing skip.
        ImageDialog.images = new SpriteImage[3];
        System.arraycopy(images, 0, ImageDialog.images, 0, Math.min(images.length, 3));
        this.centerX = centerX;
        this.centerY = centerY;
        this.textColor = textColor;
        this.innerColor = innerColor;
        this.outlineColor = outlineColor;

        finished = false;
        hovered = new boolean[3];
        this.width = width;
        // The box height comes from the argument passed as imageStyle.
        this.height = imageStyle;

        // Border grows with box size with a minimum of 2: a 400x300 box gives 700 / 88 = 7, and
        // width and height then shrink by 14 to 386x286.
        border = (this.width + this.height) / 88;
        border = (border > 2) ? border : 2;

        this.width -= border << 1;
        this.height -= border << 1;

        imageX = new int[ImageDialog.images.length];
        imageY = new int[ImageDialog.images.length];
        this.pressed = new boolean[ImageDialog.images.length];

        // Image 0 is left-aligned, 1 centered and 2 right-aligned, all resting on the inner box's
        // bottom edge; -1 marks an empty slot.
        imageX[0] = (ImageDialog.images[0] != null) ? this.centerX - (this.width >> 1) : -1;
        imageY[0] = (ImageDialog.images[0] != null) ? this.centerY + (this.height >> 1) - ImageDialog.images[0]
            .getHeight() : -1;

        imageX[1] = (ImageDialog.images[1] != null) ? this.centerX - (ImageDialog.images[1].getWidth() >> 1) : -1;
        imageY[1] = (ImageDialog.images[1] != null) ? this.centerY + (this.height >> 1) - ImageDialog.images[1]
            .getHeight() : -1;

        imageX[2] = (ImageDialog.images[2] != null) ? this.centerX + (this.width >> 1) - ImageDialog.images[2]
            .getWidth() : -1;
        imageY[2] = (ImageDialog.images[2] != null) ? this.centerY + (this.height >> 1) - ImageDialog.images[2]
            .getHeight() : -1;

        // An outlineColor of -1 selects the plain showAt; any other value selects showBanner with
        // the border and outline. The text area is width - width/16 - 2*border wide (386 gives
        // 348) and half the height minus 2*border tall.
        textBox = Toast.getInstance(screenHeight, zOrder);

        if(this.outlineColor != -1)
        {
            textBox.showBanner(
                this.message,
                this.style, this.centerX,
                this.centerY,
                this.width - (this.width / 16) - (border << 1),
                ( (this.height / 2) - (border << 1)),
                this.textColor,
                border,
                this.outlineColor);
        }
        else
        {
            textBox.showAt(
                this.message,
                this.style, this.centerX,
                this.centerY,
                this.width - (this.width / 16) - (border << 1),
                ( (this.height / 2) - (border << 1)),
                this.textColor);
        }
        textBox.display();

        // With currentX equal to this distance, the inner box's right edge is drawn at x = 0, so
        // the dialog starts just off the left edge.
        targetX = Math.abs(this.centerX + (this.width / 2));

        currentX = targetX;


        state = 1;
    }

    /**
     * Retracts the text box only; the dialog's own state is left as is.
     */
    public static void cleanup()
    {
        if(textBox != null)
            textBox.retract();
    }

    public final void update(long timeInc, 
                             boolean isPressed, 
                             boolean wasPressed, 
                             int pointerX, 
                             int pointerY,
                             boolean wasReleased, 
                             boolean wasMoved, 
                             boolean startedWithLeft)
    {
        switch(state)
        {
            case 1:
                if(currentX > 0)
                {
                    // Eases in by a quarter of the remaining distance, scaled by getSpeedFactor,
                    // plus 1.5 so it ends in a finite number of frames; with a factor of 1, 100
                    // becomes 73.5.
                    currentX -= (currentX / 4.0f) * getSpeedFactor() + 1.5f;
                    if(currentX <= 0)
                    {
						state = 2;
                        currentX = 0;
                        finalX = targetX;
                        // Pointer state is cleared as the dialog becomes interactive.
                        GameCanvas.clearPointers();

                    }

                }
                break;
            case 2:
                // Strict inequalities exclude edge pixels. pressed is reset every frame, while
                // hovered is set only when startedWithLeft is true and cleared only when the
                // pointer is outside.
                for(int i = 0; i < images.length; i++)
                {
                    if(images[i] != null)
                    {
                        pressed[i] = false;
                        if(pointerX > imageX[i] &&
                           pointerX < (imageX[i] + images[i].getWidth()) &&
                           pointerY > imageY[i] &&
                           pointerY < (imageY[i] + images[i].getHeight()))
                        {
                            if(!startedWithLeft)
                                pressed[i] = true;
                            else
                                hovered[i] = true;
                        }
                        else
                            hovered[i] = false;

                    }
                }

                // The text box decides dismissal: once its state reads 0, the dialog starts
                // sliding out.
                textBox.tick(timeInc, isPressed, wasPressed, pointerX, pointerY, wasReleased, wasMoved, startedWithLeft);
                if(textBox.getState() == 0)
                {
                    state = 3;
                    return;
                }
                break;
            case 3:
                finalX = Math.abs(targetX - currentX);
                // Mirrors the slide-in easing but grows toward targetX; on arrival the portrait
                // and pendingImage are cleared and the dialog goes hidden.
                currentX += (finalX / 4.0f) * getSpeedFactor() + 1.5f;
                if(currentX >= targetX)
                {
                    currentX = targetX;
                    portrait = null;
                    pendingImage = null;
                    state = 0;
                }
                break;
        }

    }

    public final void draw(ClipPainter graphics)
    {
        if(state != 0)
        {
            // The expression is the inner box's right edge; nothing is drawn until it has passed
            // the border width.
            if(centerX - (width >> 1) - (int) (currentX) + width > border)
            {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setArgb(outlineColor);
                graphics.setAlpha(255);
                // The outer rounded rectangle, grown by the border on each side, is filled with
                // outlineColor, and the inner one is then filled with innerColor over it.
                graphics.fillRoundRect(centerX - (width >> 1) - border - (int) currentX,
                                       centerY - (height >> 1) - border,
                                       width + (border << 1),
                                       height + (border << 1),
                                       18,
                                       18);
                graphics.setArgb(innerColor);
                graphics.setAlpha(255);
                graphics.fillRoundRect(centerX - (width >> 1) - (int) currentX,
                                       centerY - (height >> 1),
                                       width,
                                       height,
                                       20,
                                       20);
                graphics.setAlpha(255);

                // The title line sits 3/8 of the height above center (height 286 gives 71 + 35 =
                // 106). For language files whose paths start with /ar, /bn or /ru it drops by an
                // eighth of the portrait height when a portrait is shown.
                int portraitSpace = centerY - (height >> 2) - (height >> 3) ;
                if( ( (Localization.languageFiles[Localization.languageIndex].startsWith("/ar")) ||
                      (Localization.languageFiles[Localization.languageIndex].startsWith("/bn")) ||
                      (Localization.languageFiles[Localization.languageIndex].startsWith("/ru"))) &&
                    portrait != null)
                    portraitSpace += portrait.getHeight() >> 3;

                if(portrait == null)
                {
                    BitmapFont.drawString(graphics, fontId, title, centerX - (int) currentX,
                                          portraitSpace,
                                          3, -1);
                }
                else
                {
                    //portrait != null ==> center portrait + text

                    int halfWidth = (
                        BitmapFont.stringWidth(fontId, title) + portrait.getWidth()
                    ) >> 1;

                    graphics.drawImage(portrait,
                                        centerX - halfWidth - (int) currentX,
                                        portraitSpace,
                                        6);

                    BitmapFont.drawString(graphics, fontId, title, centerX - halfWidth + portrait.getWidth() - (int) currentX,
                                          portraitSpace,
                                          6, -1);
                }

                textBox.draw(graphics);

                // Images use the positions computed in setup; only the horizontal slide is
                // applied.
                for(int i = 0; i < images.length; i++)
                {
                    if(images[i] != null)
                    {
                        graphics.drawImage(images[i],
                                            imageX[i] - (int) (currentX),
                                            imageY[i],
                                            0);
                    }
                }
            }
        }
    }

    //--------------------------------------------------------------------------------------------

    public final boolean isHovered(int index)
    {
        // index must be 0 to 2, and setup must have run at least once so that hovered exists.
        return hovered[index];
    }

    public final int getState()
    {
        return state;
    }

}
