package unnamed;

import com.renrolia.SweetBubbles.BitmapFont;

/**
 * Cuadro de texto que aparece en la parte superior de la pantalla y muestra,
 * uno tras otro, los mensajes que se pasen a push().
 */
public final class PopupText extends TimedView {

    // Buffer de mensajes (Máximo tres, el resto se pierden)
    private String[] queue = new String[3];
    private int pending;
    private int index;
    private PopupText(int tileSize, int viewportWidth, int viewportHeight) {
        super(tileSize, viewportWidth, viewportHeight);
        index = 0;
    }

    // Fase: 0 oculto, 1 entrando, 2 mostrándose, 3 saliendo
    static private int phase = 0;
    /**
     * A new thread is started on every push made while the popup is hidden.
     */
    static private Thread thread;

    private static PopupText instance;

    /**
     * The arguments are not used; the single instance is always built with 128, 160 and 30.
     */
    public static PopupText getInstance(int sizeAux, int width, int height) {
        if (instance == null) {
            instance = new PopupText(128, 160, 30);
        }
        return instance;
    }

    /**
     * Apila un nuevo mensaje para mostrar en pantalla cuando se pueda
     * 
     * @param string Cadena de caracteres con todos los datos ya desgranados sobre el
     *               objeto a mostrar
     */
    public final void push(String string, int sizeAux, int width, int height, int delay) {
        // When hidden, the message shows at once and the queue restarts at slot 0. Otherwise it
        // goes to slot index + pending + 1, which must stay at most 2. Slots are not reused until
        // the popup goes hidden, so at most two messages can wait behind the one on screen.
        if (phase == 0) {
            index = pending = 0;
            // índice apuntará a la primera posición, pendiente == index == 0
            queue[pending] = string;
            // The width argument is replaced: the box is always 120 wide, with fixed colours and
            // font 1.
            width = 120;
            int backTextColor = 0x66FFFFFF;
            int borderColor = 0xAA773428;
            int fontId = 1;
            this.font = fontId;
            this.textColor = borderColor;
            this.backgroundColor = backTextColor;
            this.width = width;

            // prepare() sets phase 1 before the thread starts, so later pushes are queued.
            prepare();
            thread = new PopupThread(this);
            thread.start();

        } else if (index + pending < queue.length - 1) {
            pending++;
            queue[index + pending] = string;
        } else {
            System.out.println("PopUp-buffer sobre pasado, se ignorará: " + string);
        }
    }

    /**
     * Prepara el siguiente mensaje para ser mostrado.
     */
    private void prepare() {
        // Espaciado entre bordes
        padding = (BitmapFont.getLineHeight(font) / 8) > 1 ? (BitmapFont.getLineHeight(font) / 8) : 2;
        this.textWidth = BitmapFont.getLineHeight(font) * queue[index].length();
        // Box height is 1.5 line heights plus padding. With line height 16 and padding 2 this
        // gives 26.
        this.maxOffset = (BitmapFont.getLineHeight(font)) + (BitmapFont.getLineHeight(font) / 2)
                + this.padding;
        this.offset = 0;
        this.speed = maxOffset;
        this.textWidth = BitmapFont.getTextWidth(font, queue[index]);

        // Si el texto cabe se centra, si no entra por la derecha y se desplaza
        if (textWidth < width - (padding << 1)) {
            textX = (this.screenWidth >> 1) - (textWidth >> 1);
        } else {
            textX = (this.screenWidth >> 1) + (width >> 1);
        }

        this.elapsed = 0l;
        phase = 1;
    }

    private long elapsed;

    @Override
    protected final void tick() {
        super.tick();
        switch (phase) {
            case 1:
                // Ease-in: speed loses a sixth each tick while offset gains it plus 0.5. Phase 2
                // starts on the tick after offset reaches maxOffset.
                if (offset < maxOffset) {
                    offset += ((speed / 6)) * deltaScale() + 0.50f;
                    speed -= (speed / 6) * deltaScale();
                    if (offset >= maxOffset) {
                        offset = maxOffset;
                    }
                } else {
                    speed = 0;
                    phase = 2;
                }
                break;

            case 2:
                // Text that fits stays for 3000 ms. Longer text scrolls left at width/2800 pixels
                // per ms (120 wide takes 2.8 s to cross the box) until its right end passes x 0.
                if (textWidth < width - (padding << 1)) {
                    elapsed += this.frameTime;
                    if (elapsed > 3000l) {
                        phase = 3;
                    }
                } else {

                    textX -= this.frameTime * width / 2800f;
                    if (textX + textWidth < 0) {
                        phase = 3;
                    }
                }
                break;

            case 3:
                if (offset > 0) {
                    // speed was zeroed in phase 2, so the box closes slowly at first and then
                    // speeds up.
                    offset = maxOffset - speed;
                    speed += ((speed / 6)) * deltaScale() + 0.50f;
                    if (offset < 0) {
                        offset = 0;
                    }
                } else {
                    phase = 0;
                    // Shows the next queued message; prepare() sets phase back to 1.
                    if (pending > 0) {
                        // Si hay elementos por imprimir se mostrarán :).
                        pending--;
                        index++;
                        prepare();
                    }
                }
                break;
        }
    }

    private int textWidth;
    private float textX;
    private float offset;
    private float maxOffset;
    private float speed;

    private int width;
    private int padding;
    private int font;
    private int textColor;
    private int backgroundColor;

    public final void draw(ClipPainter g) {
        if (phase == 0 || queue[index] == null) {
            return;
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setArgb(backgroundColor);
        g.fillRect((screenWidth >> 1) - (width >> 1), 0, width, (int) offset);
        g.setArgb(textColor);
        g.fillRect((screenWidth >> 1) - (width >> 1) + padding, 0, width - (padding << 1), (int) offset - padding);
        g.setAlpha(0xFF);
        // El texto se recorta al interior de la caja
        g.setClip((screenWidth >> 1) - (width >> 1) + padding, 0, width - (padding << 1), (int) maxOffset);
        BitmapFont.drawText( g, font,
                queue[index],(int) textX,
                (int) offset - (int) (maxOffset / 2f) - padding,
                6, 0xFFFFFFFF);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setAlpha(255);
    }

    static int getPhase() {
        return phase;
    }
}
