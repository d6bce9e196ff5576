/*
 * Helpers for the back buffer and for soft-key handling, used by MainCanvas. mapKey folds device
 * key codes and key names into -6 or -7, drawImageClipped and repaintRegion draw part of an image
 * and request a partial repaint, and createBackBuffer sizes the buffer to the canvas. Every helper
 * goes through MainCanvas.instance or its static graphics fields, so those must be set first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ScreenUtil {
	/**
	 * Twelve key names built at class load the same way as in MainCanvas, which mapKey compares
	 * against the lower-cased key name.
	 */
	private static String[] keyNames = new String[] {
		toDecodedString(toXorChars("")),
		toDecodedString(toXorChars("")),
		toDecodedString(toXorChars("")),
		toDecodedString(toXorChars("")),
		toDecodedString(toXorChars("")),
		toDecodedString(toXorChars("")),
		toDecodedString(toXorChars("")),
		toDecodedString(toXorChars("")),
		toDecodedString(toXorChars("")),
		toDecodedString(toXorChars("")),
		toDecodedString(toXorChars("")),
		toDecodedString(toXorChars(""))
	};

	// Maps device specific soft key codes and names to -6 (left) or -7 (right)
	public static int mapKey (int keyCode) {
		String keyName;
		// getKeyName throws IllegalArgumentException for an invalid code; the null name that
		// results skips the name checks.
		try {
			keyName = MainCanvas.instance.getKeyName(keyCode);
		}
		catch(IllegalArgumentException e) {
			keyName = null;
		}
		// Numeric codes are checked before names. For example, 57345 returns -6, and -8 or -204
		// return -7, so several other keys also act as the right soft key.
		if (keyCode == -6 		|| keyCode == -21 || keyCode == 21 || keyCode == 105 || keyCode == -202
			|| keyCode == 113 || keyCode == 57345) return -6;
		if (keyCode == -7 		|| keyCode == -22 || keyCode == 22 || keyCode == 106 || keyCode == -203
			|| keyCode == 112 || keyCode == 57346) return -7;
		if (keyCode == -8 	|| keyCode == -11 || keyCode == -16 || keyCode == -19
			|| keyCode == -204) return -7;

		if (keyName != null) {
			keyName = keyName.toLowerCase();
			if (keyName.equals(keyNames[4]) 			|| keyName.equals(keyNames[10]) 			|| keyName.equals(keyNames[5]) 			|| keyName.equals(keyNames[11]) || keyName.startsWith(keyNames[6])) return -6;
			if (keyName.equals(keyNames[1]) 		|| keyName.equals(keyNames[8]) 			|| keyName.equals(keyNames[2]) 			|| keyName.equals(keyNames[3]) || keyName.startsWith(keyNames[0])) return -7;
			if (keyName.equals(keyNames[9]) 	|| keyName.equals(keyNames[7])) return -7;
			if (keyName.equals("") || keyName.equals("")) return -6;
			if (keyName.equals("") || keyName.equals("")) return -7;
		}
		// Unrecognised keys pass through unchanged, so '*' and '#' reach the caller's own checks.
		return keyCode;
	}

	/**
	 * Clips to the w-by-h rectangle at (x, y) and shifts the image back by (ox, oy), so only the
	 * region starting at (ox, oy) shows; the clip stays set afterwards.
	 */
	public static void drawImageClipped(int x, int y, Image img, int ox, int oy, int w, int h) {
		MainCanvas.backGraphics.setClip(x, y, w, h);
		MainCanvas.backGraphics.drawImage(img, x-ox, y-oy, Graphics.LEFT|Graphics.TOP);
	}
	public static void repaintRegion(int x, int y, int w, int h) {
		MainCanvas.instance.repaint(x,y,w,h);
	}

	/**
	 * The mode is switched before the buffer is sized, because getWidth and getHeight can change
	 * with full-screen mode.
	 */
	public static void createBackBuffer(int fullScreen) {
		MainCanvas.instance.setFullScreenMode((fullScreen == 1));
		MainCanvas.backBuffer = Image.createImage(MainCanvas.instance.getWidth(), MainCanvas.instance.getHeight());
		MainCanvas.backGraphics = MainCanvas.backBuffer.getGraphics();
	}

    // Undoes the character masking applied to the string constants.
    private static char[] toXorChars(String s) {
        char[] m = s.toCharArray();
        // A single character gets an extra XOR with 0x73; longer strings are left as they are.
        if (m.length == 1) m[0] ^= 0x73;
        return m;
    }
    /**
     * Each character is XORed in place with a mask chosen by its position mod 5, for example 119
     * at positions 0 and 5 and 85 at position 1.
     */
    private static String toDecodedString(char[] m) {
        for (int i = 0; i < m.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 119; break;
                case 1: mask = 85; break;
                case 2: mask = 71; break;
                case 3: mask = 30; break;
                default: mask = 115; break;
            }
            m[i] ^= mask;
        }
        return new String(m);
    }
}
