/*
 * Holds a name and a looping list of frames; each nextFrame call moves one step and wraps from the
 * last frame to the first.
 */
import javax.microedition.lcdui.Image;

public final class AnimatedImage {
    public String name;
    private Image[] frames;
    /**
     * Starts at -1 so that the first nextFrame returns frame 0. An empty array fails on that first
     * call.
     */
    private int frameIndex = -1;

    public AnimatedImage(String label, Image[] imageArray) {
        this.name = label;
        this.frames = imageArray;
    }

    public final Image nextFrame() {
        this.frameIndex++;
        if (this.frameIndex >= this.frames.length) {
            this.frameIndex = 0;
        }
        return this.frames[this.frameIndex];
    }
}
