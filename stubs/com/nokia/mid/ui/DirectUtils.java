// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves.
// Only the member unnamed.ClipPainter calls. MIDP Graphics has no alpha for primitives, so a colour with
// alpha 0 draws nothing and any other alpha draws opaque.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void setARGBColor(int argbColor) {
                g.setColor(argbColor & 0xFFFFFF);
            }

            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
                if ((argbColor >>> 24) == 0 || nPoints < 3) {
                    return;
                }
                int old = g.getColor();
                g.setColor(argbColor & 0xFFFFFF);
                // a fan of triangles from the first point (exact for the convex polygons ClipPainter passes)
                for (int i = 1; i + 1 < nPoints; i++) {
                    g.fillTriangle(xPoints[xOffset], yPoints[yOffset],
                            xPoints[xOffset + i], yPoints[yOffset + i],
                            xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
                }
                g.setColor(old);
            }
        };
    }
}
