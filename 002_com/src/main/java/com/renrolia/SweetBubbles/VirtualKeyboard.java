/*
 * Draws a three-row on-screen letter keyboard and turns touches on it into characters. The
 * constructor stores each key's top-left corner in keyBounds and centres every row on a
 * 176-pixel-wide area. press and release find the key under a point from those corners: press
 * marks it selected and sets touchActive, and release, only after an active press, stores its
 * character in pendingKey. takeKey then hands that character out once, with '#' meaning nothing is
 * pending, and paint draws the rows plus a raised callout over the selected key while a touch is
 * held.
 */
package com.renrolia.SweetBubbles;

import unnamed.ClipPainter;

public final class VirtualKeyboard
{
    private int originX;
    private int originY;
    private int anchor;
    private int rowWidth;
    private int keyWidth;
    private int keyHeight;
    private int gap;
    
    private int[] rowShift;
    private int[][][] keyBounds;
    private int[] selected;
    private char pendingKey;
    /**
     * Static, so one press state is shared by every keyboard instance.
     */
    private static boolean touchActive;

    /**
     * '#' is the empty marker used by takeKey and release; no key label produces it.
     */
    public final boolean hasPendingKey() { return pendingKey != '#'; }
    
    private static String[][] keyLabels = 
    {
    		{"Q","W","E","R","T","Y","U","I","O","P"},
    		{"A","S","D","F","G","H","J","K","L","\u00D1"},
    		{"Z","X","C","V","B","N","M",">","<"}
    };
 
    private static final int[] rowColors = 
    { 
    		0xff7492a3, 
    		0xff7492a3
    };
    
    public VirtualKeyboard( int x, int y, int w, int h, int anchor )
    {
        keyWidth = w;
        keyHeight = h;        
        this.anchor = 0;
        rowShift = new int[keyLabels.length];
        gap = 3;        
        // Holds the row and column of the highlighted key, starting at the first key of the first
        // row.
        selected = new int[2];
        pendingKey = '#';        

        // Sized by the first row, the longest at 10 keys, so the 9-key last row leaves its tenth
        // slot at zero.
        keyBounds = new int[keyLabels.length][keyLabels[0].length][2];
        // With keyWidth 14 and gap 3, a row spans 10 * 17 - 6 = 164 pixels, which gives originX =
        // 88 - 82 = 6.
        rowWidth = keyLabels[0].length * (keyWidth + gap) - (gap << 1);
        originX = (176 / 2)- (rowWidth >> 1);
        originY = y;
        rowShift[0] = 0;
        rowShift[1] = (rowWidth >> 1) - (keyLabels[1].length * (keyWidth + gap) - (gap << 1) >> 1);
        // A shorter row shifts right by half the width difference: the 9-key row spans 9 * 17 - 6
        // = 147, so its shift is 82 - 73 = 9 with keyWidth 14.
        rowShift[2] = (rowWidth >> 1) - (keyLabels[2].length * (keyWidth + gap) - (gap << 1) >> 1);

        int positionY = originY;
        for (int rowIdx = 0; rowIdx < keyLabels.length; rowIdx++) {
            int positionX = originX + rowShift[rowIdx];
            for (int colIdx = 0; colIdx < keyLabels[rowIdx].length; colIdx++) {
                keyBounds[rowIdx][colIdx][0] = positionX;
                keyBounds[rowIdx][colIdx][1] = positionY;
                positionX += keyWidth + gap;
            }
            positionY += keyHeight + gap;
        }
    }
    
    public final void paint(ClipPainter gfx, int offset)
    {
        // offset moves the drawn keyboard up by that many pixels, but keyBounds keeps the
        // unscrolled positions that press and release test against.
        int positionY = originY - offset;
        int hiX = -1;
        int hiY = -1;
        String hiLabel = "";
        for (int rowIdx = 0; rowIdx < keyLabels.length; rowIdx++)
        {
            int positionX = originX + rowShift[rowIdx];

            // Each row gets a full-width band coloured by row parity.
            gfx.setArgb( rowColors[rowIdx % 2] );
            gfx.fillRect(0, positionY, 176, keyHeight );

            for (int colIdx = 0; colIdx < keyLabels[rowIdx].length; colIdx++)
            {
                if (rowIdx == selected[0] && colIdx == selected[1])
                {
                    hiX = positionX;
                    hiY = positionY;
                    hiLabel = keyLabels[rowIdx][colIdx];
                }
                BitmapFont.drawString( gfx, 0, keyLabels[rowIdx][colIdx], positionX + (keyWidth >> 1), positionY + (keyHeight >> 1), 3, 1);
                positionX += keyWidth + gap;
            }
            positionY += keyHeight + gap;
        }

        if (hiLabel.length() > 0 && touchActive)
        {
        	// The callout sits one key height above the selected key: a rounded box half a key
        	// height wider than the key, a triangle pointing down at the key, and the label drawn
        	// again inside.
        	int hiArrowY = hiY - keyHeight;
            gfx.setArgb( 0xffb6d9ee );
            gfx.fillRoundRect( hiX - (keyHeight >> 2), hiArrowY + (keyHeight >> 3), keyWidth + (keyHeight >> 1), keyHeight - (keyHeight >> 2));

            gfx.fillTriangle( hiX + (keyWidth >> 1) - (keyWidth >> 2), hiArrowY + keyHeight - (keyHeight >> 3), hiX + (keyWidth >> 1) + (keyWidth >> 2), hiArrowY + keyHeight - (keyHeight >> 3), hiX + (keyWidth >> 1), hiArrowY + keyHeight + (keyHeight >> 2));
            BitmapFont.drawString( gfx, 0, hiLabel, hiX + (keyWidth >> 1), hiArrowY + (keyHeight >> 1), 3, 1);
        }
    }

    public final char takeKey()
    {
        if (pendingKey == '#')
        {
            // Returns 0 when nothing is pending; otherwise the key is consumed, so each release
            // yields one character.
            return 0;
        }
        char result = pendingKey;
        pendingKey = '#';
        return result;
    }

    public final boolean press(int touchX, int touchY)
    {
        int cellW = keyWidth + gap;
        int cellH = keyHeight + gap;
        touchActive = false;

        int rowIdx = -1;
        // The row is picked by vertical bands one cell high, tested top first so a boundary value
        // goes to the upper row, and the last band reaches 1.5 cells. With keyHeight 20 (cellH
        // 23), 0 to 23 is row 0, 24 to 46 row 1, and 47 to 80 row 2.
        int diffY = touchY - originY;
        if (diffY >= 0 && diffY <= cellH) {
            rowIdx = 0;
        } else if (diffY >= cellH && diffY <= cellH << 1) {
            rowIdx = 1;
        } else {
            if (diffY >= cellH << 1 && diffY <= (cellH << 1) + cellH +(cellH >> 1)) {
                rowIdx = 2;
            }
        }
        
        if (rowIdx >= 0) {
            for (int colIdx = 0; colIdx < keyLabels[rowIdx].length; colIdx++)
            {
                int minX = keyBounds[rowIdx][colIdx][0];
                int minY = keyBounds[rowIdx][colIdx][1];
                // Hit boxes include the gap after each key and both edges, so a touch on a shared
                // edge picks the left key, which is tested first.
                if (touchX >= minX && touchX <= minX + cellW)
                {
                    if (touchY >= minY && touchY <= minY + cellH)
                    {
                        selected[0] = rowIdx;
                        selected[1] = colIdx;
                        touchActive = true;
                        return true;
                    }
                }
            }
        }
        
        // Reached only when no key was hit, so this is false after the reset above.
        return touchActive;
    }

    public final boolean release(int touchX, int touchY)
    {
        if (!touchActive)
        {
            return false;
        }
        int cellW = keyWidth + gap;
        int cellH = keyHeight + gap;
        // Cleared before the hit test so the callout hides even when the release lands off the
        // keys.
        touchActive = false;

        int rowIdx = -1;
        int diffY = touchY - originY;
        if (diffY >= 0 && diffY <= cellH)
        {
            rowIdx = 0;
        }
        else
        {
            if (diffY >= cellH && diffY <= cellH << 1)
            {
                rowIdx = 1;
            }
            else
            {
                if (diffY >= cellH << 1 && diffY <= (cellH << 1) + cellH +(cellH >> 1))
                {
                    rowIdx = 2;
                }
            }
        }
        if (rowIdx >= 0)
        {
            for (int colIdx = 0; colIdx < keyLabels[rowIdx].length; colIdx++)
            {
                int minX = keyBounds[rowIdx][colIdx][0];
                int minY = keyBounds[rowIdx][colIdx][1];
                if (touchX >= minX && touchX <= minX + cellW)
                {                	
                    if (touchY >= minY && touchY <= minY + cellH)
                    {
                        // The key comes from where the touch is released, which can differ from
                        // the key highlighted by press.
                        pendingKey = (keyLabels[rowIdx][colIdx]).charAt(0);
                        // '>' is the space key
                        if (pendingKey == '>') pendingKey = ' ';
                        
                        selected[0] = rowIdx;
                        selected[1] = colIdx;
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
}
