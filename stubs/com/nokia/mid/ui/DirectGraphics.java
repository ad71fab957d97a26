// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. Only the member that
// GfxUtil calls; it draws through MIDP 2.0's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /**
     * Draws img anchored at (x, y) after manipulation: 0, 90, 180 or 270 degrees counter-clockwise,
     * each plus 8192 when the image is first mirrored left to right.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
