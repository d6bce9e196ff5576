// Stand-in for Nokia's FullCanvas, which MicroEmulator does not serve: a plain Canvas. The
// calendar (MainCanvas) calls only Canvas's own members on it.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
    }
}
