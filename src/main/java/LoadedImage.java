/*
 * Wraps a resource image together with its size. loadImage returns 0 and records the width and
 * height, or returns -1 on an IOException and leaves the old fields unchanged.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class LoadedImage {
    public Image image;
    int width;
    int height;

    public LoadedImage() {
        this.image = null;
        this.width = 0;
        this.height = 0;
    }

    public final int loadImage(String path) {
        try {
            this.image = Image.createImage(path);
            this.width = this.image.getWidth();
            this.height = this.image.getHeight();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
