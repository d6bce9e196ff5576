package view;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main screen: carries Start, Back and Stop, and shows the name of the file that plays, with
 * its picture when it is an image.
 */
public class MainScreen extends Canvas {

	private Image image = null;

	public void loadFile(String name) {
		setTitle(name);
		image = null;
		repaint();
	}

	public void showImage(byte[] data, String name) {
		image = Image.createImage(data, 0, data.length);
		setTitle(name);
		repaint();
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null) {
			g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER
					| Graphics.VCENTER);
		}
		if (getTitle() != null) {
			g.setColor(0x000000);
			g.drawString(getTitle(), getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
