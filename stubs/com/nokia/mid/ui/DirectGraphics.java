// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves.
// Only the members unnamed.ClipPainter calls; DirectUtils draws them through MIDP Graphics.
package com.nokia.mid.ui;

public interface DirectGraphics {

    /** Sets the colour for the following drawing, as 0xAARRGGBB. */
    void setARGBColor(int argbColor);

    /** Fills the polygon of nPoints points taken from xPoints/yPoints at the given offsets, in argbColor. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
