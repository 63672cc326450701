// Stand-in for the phone's Nokia UI API (no registry serves it): draws through MIDP 2.0's
// Graphics.drawRegion, whose Sprite transforms turn clockwise where DirectGraphics turns
// counter-clockwise.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                        transform(manipulation), x, y, anchor);
            }
        };
    }

    private static int transform(int manipulation) {
        switch (manipulation) {
        case DirectGraphics.ROTATE_90:
            return Sprite.TRANS_ROT270;
        case DirectGraphics.ROTATE_180:
            return Sprite.TRANS_ROT180;
        case DirectGraphics.ROTATE_270:
            return Sprite.TRANS_ROT90;
        case DirectGraphics.FLIP_HORIZONTAL:
            return Sprite.TRANS_MIRROR;
        case DirectGraphics.FLIP_VERTICAL:
            return Sprite.TRANS_MIRROR_ROT180;
        default:
            return Sprite.TRANS_NONE;
        }
    }
}
