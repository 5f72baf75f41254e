/*
 * Wraps one decoded frame image for GifDecoder's frame list.
 */
import javax.microedition.lcdui.Image;

final class GifFrame {
    public Image image;

    public GifFrame(Image img, int delay) {
        this.image = img;
    }
}
