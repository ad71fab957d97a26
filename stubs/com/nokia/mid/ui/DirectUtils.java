// Stand-in for the Nokia UI API's DirectUtils, which no registry serves. Only the member that
// GfxUtil calls: a DirectGraphics that draws on the given Graphics through drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), toTransform(manipulation),
                        x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }

    /** Maps a Nokia manipulation onto the MIDP 2.0 transform that gives the same picture. */
    static int toTransform(int manipulation) {
        switch (manipulation) {
            case 90:
                return Sprite.TRANS_ROT270;
            case 180:
                return Sprite.TRANS_ROT180;
            case 270:
                return Sprite.TRANS_ROT90;
            case 8192:
                return Sprite.TRANS_MIRROR;
            case 8192 + 90:
                return Sprite.TRANS_MIRROR_ROT90;
            case 8192 + 180:
                return Sprite.TRANS_MIRROR_ROT180;
            case 8192 + 270:
                return Sprite.TRANS_MIRROR_ROT270;
            // Nokia's vertical flip (16384) and any other value draw unchanged in this stub.
            default:
                return Sprite.TRANS_NONE;
        }
    }
}
