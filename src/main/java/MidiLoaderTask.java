/*
 * A Runnable that creates a MIDI player for the /loading.mid resource, stores it in the given
 * GameLevel through its static setter, and starts it. Any exception is ignored, which leaves the
 * player unset or unstarted.
 */
import javax.microedition.media.Manager;

final class MidiLoaderTask implements Runnable {
    private final GameLevel owner;

    MidiLoaderTask(GameLevel level) {
        this.owner = level;
    }

    @Override
    public final void run() {
        try {
            GameLevel.setMusicPlayer(this.owner, Manager.createPlayer(getClass().getResourceAsStream("/loading.mid"), "audio/midi"));
            GameLevel.getMusicPlayer(this.owner).start();
        } catch (Exception e) {
        }
    }
}
