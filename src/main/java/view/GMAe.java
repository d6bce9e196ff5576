package view;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.DownloadController;
import unnamed.MediaPlayerCanvas;
import unnamed.PortalClient;
import unnamed.RecordStorage;

/**
 * The MIDlet: holds the screens, the storage and the portal client, and shows the main screen.
 */
public class GMAe extends MIDlet {

	public RecordStorage recordStorage;

	public ConfigForm configForm;

	public MainScreen mainScreen;

	public MediaPlayerCanvas mediaCanvas;

	public PortalClient portal;

	public DownloadController downloadController;

	public void startApp() {
		// A resumed MIDlet keeps the screens it has.
		if (downloadController == null) {
			recordStorage = new RecordStorage();
			configForm = new ConfigForm();
			mainScreen = new MainScreen();
			mediaCanvas = new MediaPlayerCanvas(this);
			portal = new PortalClient(this);
			downloadController = new DownloadController(this);
			showScreen(mainScreen);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	public void showScreen(Displayable screen) {
		Display.getDisplay(this).setCurrent(screen);
	}

	public void showAlert(Alert alert) {
		Display.getDisplay(this).setCurrent(alert);
	}

	// Queued after the screens shown before it, as setCurrent(Alert) is; the alert returns to next.
	public void showAlert(Alert alert, Displayable next) {
		Display.getDisplay(this).setCurrent(next);
		Display.getDisplay(this).setCurrent(alert);
	}
}
