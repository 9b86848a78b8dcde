package com.renrolia.SweetBubbles;

import unnamed.ClipPainter;
import unnamed.SpriteImage;

/**
 * Static list/option menu used by TitleScene (menus) and ShopScreen (pause and confirm menus).
 * Row r shows the text of its current value rows[r][optionValues[r]]; a row with two or more
 * values is an option row cycled with LEFT/RIGHT.
 */
public final class MenuPanel {
    /** Selected row. */
    public static int cursor;
    /** Number of rows. */
    public static int rowCount;
    /** Current value index of each row. */
    public static int[] optionValues;
    /** Texts of the row values (icon menus: swapped by the caller for the selected row). */
    public static String[] rowTexts;
    /** Caption texts of the icon menus, or null. */
    public static String[] optionTexts;
    /** Draws a frame around the menu. */
    public static boolean framed;

    private static final int OPENING = 0;
    private static final int OPEN = 1;
    private static final int CLOSING = 2;
    private static final int CLOSED = 3;
    /** Open/close animation time in ms. */
    private static final int ANIM_TIME = 250;
    /** SoundManager effects (sfxPaths order). */
    private static final int SFX_BACK = 0;
    private static final int SFX_SELECT = 1;
    private static final int SFX_OPEN = 2;
    private static final int SFX_CHANGE = 3;

    private static byte[][] rows;
    private static byte[][] optionIds;
    private static int[] iconIds;
    private static boolean iconMenu;
    private static int titleId = -1;
    private static String[] titleTexts;
    private static int centerX;
    private static int centerY;
    private static int rowHeight;
    private static int anchor = 3;
    private static int font;
    private static int state = CLOSED;
    /** Animation progress, 0 (hidden) .. 256 (shown). */
    private static int anim;
    private static boolean confirmed;
    private static boolean cancelled;
    private static boolean changed;
    private static boolean pendingChange;
    private static int pressedRow = -1;

    private MenuPanel() {
    }

    /**
     * Text list menu.
     * @param texts      - text table of the row values
     * @param valueRows  - text indices of the values of each row
     * @param titleText  - text index of the title, -1 for none
     * @param cx         - centre x
     * @param cy         - centre y of the rows
     * @param firstRow   - row selected at the start
     * @param count      - number of rows
     * @param textAnchor - anchor of the texts
     * @param textFont   - font of the rows (the selected row uses font 1)
     * @param unused     - always 0
     * @param pitch      - row height
     */
    public static void setup(String[] texts, byte[][] valueRows, byte titleText, short cx, short cy, int firstRow, int count, int textAnchor, int textFont, int unused, int pitch) {
        rowTexts = texts;
        optionTexts = null;
        optionIds = null;
        iconIds = null;
        iconMenu = false;
        rows = valueRows;
        rowCount = count;
        rowHeight = pitch;
        init(titleText, cx, cy, firstRow, textAnchor, textFont);
    }

    /**
     * Icon menu: an icon per row, the selected row shows its caption and value.
     * @param icons       - SpriteManager image of each row
     * @param texts       - text table of the row values
     * @param valueRows   - text indices of the values of each row
     * @param captions    - text table of the captions, or null
     * @param captionRows - caption text indices per row and value, or null
     * @param titleText   - text index of the title, -1 for none
     * @param cx          - centre x
     * @param cy          - centre y of the rows
     * @param firstRow    - row selected at the start
     * @param unused      - always 2
     * @param textAnchor  - anchor of the texts
     * @param textFont    - font of the captions
     */
    public static void setupOptions(int[] icons, String[] texts, byte[][] valueRows, String[] captions, byte[][] captionRows, byte titleText, short cx, short cy, int firstRow, int unused, int textAnchor, int textFont) {
        rowTexts = texts;
        optionTexts = captions;
        optionIds = captionRows;
        iconIds = icons;
        iconMenu = true;
        rows = valueRows;
        rowCount = valueRows.length;
        int h = BitmapFont.getHeight(0) + BitmapFont.getHeight(1);
        for (int i = 0; i < rowCount; ++i) {
            SpriteImage img = SpriteManager.images[icons[i]];
            if (img != null && img.getHeight() > h) {
                h = img.getHeight();
            }
        }
        rowHeight = h + 6;
        if (rowHeight * rowCount > 180) {
            rowHeight = 180 / rowCount;
        }
        init(titleText, cx, cy, firstRow, textAnchor, textFont);
    }

    private static void init(byte titleText, short cx, short cy, int firstRow, int textAnchor, int textFont) {
        titleId = titleText;
        titleTexts = rowTexts;
        centerX = cx;
        centerY = cy;
        anchor = textAnchor;
        font = textFont;
        optionValues = new int[rowCount];
        cursor = firstRow;
        confirmed = cancelled = changed = pendingChange = false;
        pressedRow = -1;
        anim = 0;
        state = OPENING;
        SoundManager.playSfx(SFX_OPEN);
    }

    /**
     * Once per frame: animation, keys and pointer.
     */
    public static void update() {
        confirmed = cancelled = false;
        changed = pendingChange;
        pendingChange = false;
        int step = (int)(GameCanvas.frameDelta * 256 / ANIM_TIME);
        // the soft key zone is polled every frame so that its release is seen
        boolean back = GameCanvas.isButtonTapped(1);
        if (state == CLOSING) {
            anim -= step;
            if (anim <= 0) {
                anim = 0;
                state = CLOSED;
            }
            return;
        }
        if (state == CLOSED || rowCount <= 0) {
            return;
        }
        if (state == OPENING) {
            anim += step;
            if (anim >= 256) {
                anim = 256;
                state = OPEN;
            }
        }
        int last = cursor;
        if (GameCanvas.takeKey((byte)0, true) | GameCanvas.takeKey((byte)12, true)) {
            cursor = (cursor + rowCount - 1) % rowCount;
        }
        if (GameCanvas.takeKey((byte)1, true) | GameCanvas.takeKey((byte)18, true)) {
            cursor = (cursor + 1) % rowCount;
        }
        if (GameCanvas.takeKey((byte)2, true) | GameCanvas.takeKey((byte)14, true)) {
            stepValue(-1);
        }
        if (GameCanvas.takeKey((byte)3, true) | GameCanvas.takeKey((byte)16, true)) {
            stepValue(1);
        }
        if (GameCanvas.takeKey((byte)4, true) | GameCanvas.takeKey((byte)15, true) | GameCanvas.takeKey((byte)5, true)) {
            confirmed = true;
        }
        if (GameCanvas.takeKey((byte)6, true) | back) {
            cancelled = true;
        }
        if (GameCanvas.pointerEnabled) {
            updatePointer();
        }
        if (confirmed) {
            SoundManager.playSfx(SFX_SELECT);
        } else if (cancelled) {
            SoundManager.playSfx(SFX_BACK);
        } else if (changed || cursor != last) {
            SoundManager.playSfx(SFX_CHANGE);
        }
    }

    private static void updatePointer() {
        int px = GameCanvas.pointerX[0];
        int py = GameCanvas.pointerY[0];
        int row = rowAt(px, py);
        int pointer = GameCanvas.pointerState[0];
        if (pointer == 1 || pointer == 2) {
            if (row >= 0) {
                cursor = row;
            }
            pressedRow = row;
        } else {
            // released on the row it was pressed on: arrows cycle the value, the rest selects
            if (pointer == 0 && pressedRow >= 0 && row == pressedRow) {
                int zone = zoneAt(row, px);
                if (zone == 0) {
                    confirmed = true;
                } else {
                    stepValue(zone);
                }
            }
            pressedRow = -1;
        }
    }

    private static void stepValue(int d) {
        int n = rows[cursor].length;
        if (n > 1) {
            optionValues[cursor] = (optionValues[cursor] + d + n) % n;
            changed = true;
        }
    }

    private static int rowY(int r) {
        return centerY - ((rowCount - 1) * rowHeight >> 1) + r * rowHeight;
    }

    private static int textX() {
        return iconMenu ? centerX + 18 : centerX;
    }

    private static int arrowOffset() {
        return iconMenu ? 48 : 64;
    }

    private static int rowAt(int px, int py) {
        if (px < centerX - 84 || px > centerX + 84) {
            return -1;
        }
        for (int r = 0; r < rowCount; ++r) {
            int y = rowY(r);
            if (py >= y - (rowHeight >> 1) && py < y + rowHeight - (rowHeight >> 1)) {
                return r;
            }
        }
        return -1;
    }

    /** -1 / 1 on the left / right arrow of an option row, else 0. */
    private static int zoneAt(int r, int px) {
        if (rows[r].length > 1) {
            if (Math.abs(px - (textX() - arrowOffset())) <= 14) {
                return -1;
            }
            if (Math.abs(px - (textX() + arrowOffset())) <= 14) {
                return 1;
            }
        }
        return 0;
    }

    /** Starts the closing animation. */
    public static void close() {
        if (state < CLOSING) {
            state = CLOSING;
        }
    }

    /** True from close() on. */
    public static boolean isClosing() {
        return state >= CLOSING;
    }

    /** True once the closing animation has ended. */
    public static boolean isClosed() {
        return state == CLOSED;
    }

    /** The selected row was activated this frame. */
    public static boolean isConfirmed() {
        return confirmed;
    }

    /** BACK was pressed this frame. */
    public static boolean isCancelled() {
        return cancelled;
    }

    /** The value of the selected row changed this frame. */
    public static boolean isChanged() {
        return changed;
    }

    public static int getSelected() {
        return cursor;
    }

    public static int getValue(int row) {
        return optionValues[row];
    }

    public static int getCurrentValue() {
        return optionValues[cursor];
    }

    public static void setValue(int row, int value) {
        optionValues[row] = value;
    }

    public static void setSelectedIndex(int row) {
        cursor = row;
    }

    /** Cycles the selected option row as RIGHT does; isChanged() reports it on the next update(). */
    public static void activateSelected() {
        int n = rows[cursor].length;
        if (n > 1) {
            optionValues[cursor] = (optionValues[cursor] + 1) % n;
            pendingChange = true;
        }
    }

    public static void draw(ClipPainter g) {
        if (state == CLOSED || rows == null) {
            return;
        }
        g.setClip(0, 0, 176, 220);
        int off = (256 - anim) * 176 >> 8;
        int top = rowY(0) - (rowHeight >> 1);
        if (framed) {
            int h = rowCount * rowHeight + (titleId >= 0 ? rowHeight + BitmapFont.getHeight(1) : 0);
            g.setArgb(0xFF773428);
            g.drawRoundRect(centerX - 84, rowY(rowCount - 1) + (rowHeight >> 1) - h - 2, 168, h + 4, 12, 12);
        }
        if (titleId >= 0) {
            drawTitle(g, titleTexts[titleId], 1, -1);
        }
        for (int r = 0; r < rowCount; ++r) {
            int x = centerX + ((r & 1) == 0 ? -off : off);
            int y = rowY(r);
            if (r == cursor) {
                if (!iconMenu && SpriteManager.images[3] != null) {
                    g.drawImage(SpriteManager.images[3], x, y, 3);
                } else {
                    g.setArgb(0xAA773428);
                    g.fillRoundRect(x - 82, top + r * rowHeight + 1, 164, rowHeight - 2, 10, 10);
                    g.setAlpha(255);
                }
            }
            int v = optionValues[r];
            if (iconMenu) {
                SpriteImage icon = SpriteManager.images[iconIds[r]];
                if (icon != null) {
                    g.drawImage(icon, x - 52, y, 3);
                }
                if (r != cursor) {
                    continue;
                }
                int tx = x + 18;
                int vy = y;
                if (optionTexts != null && optionIds != null) {
                    BitmapFont.drawString(g, font, optionTexts[optionIds[r][v]], tx, y - (BitmapFont.getHeight(1) >> 1), anchor, -1);
                    vy = y + (BitmapFont.getHeight(font) >> 1);
                }
                BitmapFont.drawString(g, 1, rowTexts[rows[r][v]], tx, vy, anchor, -1);
                if (rows[r].length > 1) {
                    drawArrow(g, false, tx - 48, vy);
                    drawArrow(g, true, tx + 48, vy);
                }
            } else {
                BitmapFont.drawString(g, r == cursor ? 1 : font, rowTexts[rows[r][v]], x, y, anchor, -1);
                if (rows[r].length > 1) {
                    drawArrow(g, false, x - 64, y);
                    drawArrow(g, true, x + 64, y);
                }
            }
        }
        g.setClip(0, 0, 176, 220);
    }

    /**
     * Draws a title above the rows.
     * @param len - number of characters to draw, -1 for all
     */
    public static void drawTitle(ClipPainter g, String text, int titleFont, int len) {
        if (text == null) {
            return;
        }
        int off = (256 - anim) * 176 >> 8;
        BitmapFont.drawString(g, titleFont, text, centerX + off, rowY(0) - rowHeight - (BitmapFont.getHeight(titleFont) >> 1), 3, len);
    }

    /** Page arrows at both sides of the menu background (help and credits pages). */
    public static void drawArrows(ClipPainter g, boolean left, boolean right) {
        int w = SpriteManager.images[5] != null ? SpriteManager.images[5].getWidth() >> 1 : 74;
        if (left) {
            drawArrow(g, false, 88 - w, 110);
        }
        if (right) {
            drawArrow(g, true, 88 + w, 110);
        }
    }

    private static void drawArrow(ClipPainter g, boolean right, int x, int y) {
        SpriteImage img = SpriteManager.images[right ? 20 : 21];
        if (img != null) {
            g.drawImage(img, x, y, 3);
        } else {
            BitmapFont.drawString(g, 0, right ? ">" : "<", x, y, 3, -1);
        }
    }
}
