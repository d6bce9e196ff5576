import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Helpers over texts and images.
public class ByteUtil {
    // decimal text to int
    public static int toInt(String text) {
        return Integer.parseInt(text.trim());
    }

    public static int charAt(String text, int index) {
        return text.charAt(index);
    }

    // a new image holding that region of the back buffer
    public static Image captureImage(int x, int y, int width, int height) {
        Image image = Image.createImage(width, height);
        image.getGraphics().drawImage(MainCanvas.backBuffer, -x, -y, Graphics.TOP | Graphics.LEFT);
        return image;
    }

    // a copy of the image with each colour channel and the alpha multiplied by its factor
    public static Image filterImage(Image image, int red, int green, int blue, int alpha) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (Math.min(255, (p >>> 24) * alpha) << 24) | (Math.min(255, (p >> 16 & 255) * red) << 16)
                    | (Math.min(255, (p >> 8 & 255) * green) << 8) | Math.min(255, (p & 255) * blue);
        }
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }
}
