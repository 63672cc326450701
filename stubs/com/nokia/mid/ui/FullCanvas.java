// Stand-in for the phone's Nokia UI API (no registry serves it): a Canvas that takes the whole
// screen, so the soft keys reach keyPressed as their raw key codes (-6 left, -7 right).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
