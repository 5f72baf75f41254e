/*
 * A Runnable that creates a WAV player for the /sound3.wav resource, stores it in the given
 * GameLevel through its static setter, and realizes it without starting it. Any exception is
 * ignored.
 */
import javax.microedition.media.Manager;

final class WavLoaderTask implements Runnable {
    private final GameLevel parent;

    WavLoaderTask(GameLevel gameLevel) {
        this.parent = gameLevel;
    }

    @Override
    public final void run() {
        try {
            GameLevel.setSfxPlayer(this.parent, Manager.createPlayer(getClass().getResourceAsStream("/sound3.wav"), "audio/x-wav"));
            GameLevel.getSfxPlayer(this.parent).realize();
        } catch (Exception e) {
        }
    }
}
