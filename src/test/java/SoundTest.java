import static org.junit.Assert.*;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.Test;

/**
 * Sound, played through the sound device's stand-in (stubs/asound.conf). The lines that the
 * players hold open show on Java Sound's mixers: the music's as source data lines, the shot's as a
 * Clip.
 */
public class SoundTest {
	static final int SOUND_ON = 0x40ff40, SOUND_OFF = 0x208020, START = 0xff4040;

	static Line line(boolean clip) {
		Mixer.Info[] mixers = AudioSystem.getMixerInfo();
		for (int m = 0; m < mixers.length; m++) {
			Line[] lines = AudioSystem.getMixer(mixers[m]).getSourceLines();
			for (int i = 0; i < lines.length; i++)
				if ((lines[i] instanceof Clip) == clip)
					return lines[i];
		}
		return null;
	}

	@Test
	public void theSoundSettingDecidesWhetherAVolleyPlaysTheShot() throws Exception {
		final GameCanvas canvas = Phone.startAtMenu(Phone.NO_AD_SERVICE);
		Phone.tap(Phone.RIGHT);
		Phone.waitForPixel(61, 186, SOUND_ON);
		Phone.tap(Phone.SELECT);
		Phone.waitForPixel(61, 186, SOUND_OFF);
		Phone.tap(Phone.SELECT);
		Phone.waitForPixel(61, 186, SOUND_ON);
		Phone.tap(Phone.SELECT);
		Phone.waitForPixel(61, 186, SOUND_OFF);
		assertNull("no music in the menu", line(false));

		Phone.tap(Phone.LEFT);
		Phone.waitForPixel(61, 186, START);
		Phone.tap(Phone.SELECT);
		Phone.waitFor("the game", 10000, () -> canvas.currentScreen == canvas.gameScreen);
		Phone.waitFor("the loading music", 5000, () -> line(false) != null);
		Phone.waitFor("the shot sound to be ready", 5000, () -> line(true) != null);
		final Clip shot = (Clip) line(true);
		Phone.waitFor("the music to end and close", 20000, () -> line(false) == null);

		Phone.hold(Phone.SELECT, 7);
		Phone.frames(3);
		assertEquals("sound off: the shot is not played", 0, shot.getLongFramePosition());

		// each volley starts the shot again from its start, so it is watched while fire is held
		MenuScreen.soundOn = true;
		Phone.press(Phone.SELECT);
		Phone.waitFor("the shot to play", 15000, () -> shot.getLongFramePosition() > 0);
		Phone.release(Phone.SELECT);
	}
}
