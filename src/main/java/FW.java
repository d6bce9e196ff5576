import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: shows MainCanvas and runs it on a thread of its own.
public class FW extends MIDlet {
    public static FW midlet;

    public void startApp() {
        // A resumed MIDlet keeps the canvas and thread it has.
        if (midlet != this) {
            midlet = this;
            MainCanvas.instance = new MainCanvas();
            ScreenUtil.createBackBuffer(0);
            Display.getDisplay(this).setCurrent(MainCanvas.instance);
            new Thread(MainCanvas.instance).start();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
