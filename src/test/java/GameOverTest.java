/*
 * Runs a game until it is lost, with the local ad service on. Blood is cut to 1 so one enemy
 * bullet ends the game. The test then waits for the lose flash and the AdLink form, and checks the
 * banner, the text, the Exit command and a count of 1 in the licence record. Selecting the banner
 * resets the count to 0 and ends the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Game over, with the ad service's stand-in running: the "more free tries" form and its banner. */
public class GameOverTest {
	/**
	 * The colour at the screen's centre while the lose image shows.
	 */
	static final int LOSE_FLASH = 0x900000;

	@Test
	public void atNoBloodTheLoseImageFlashesThenTheFormOffersMoreTries() throws Exception {
		String[] port = new String[1];
		Process adService = Phone.startAdService(port);
		try {
			Phone.startGame(port[0]);
			MenuScreen.soundOn = false;
			GameLevel.blood = 1;
			Phone.waitFor("an enemy bullet to take the last blood", 30000, () -> GameLevel.blood == 0);
			Phone.waitForPixel(88, 110, LOSE_FLASH);
			Phone.waitFor("the form", 15000, () -> GameAppBase.display.getCurrent() instanceof Form);

			Form form = (Form) GameAppBase.display.getCurrent();
			assertEquals("AdLink", form.getTitle());
			ImageItem banner = (ImageItem) form.get(0);
			assertEquals(120, banner.getImage().getWidth());
			assertEquals("Want more free try?", ((StringItem) form.get(1)).getText());
			assertNotNull(Phone.findCommand("Exit"));
			String record = Phone.licenceRecord();
			assertTrue(record, record.endsWith(":########-1"));

			Phone.select(banner);
			Phone.waitFor("the MIDlet to end", 5000, Phone::ended);
			// Only the last character, the count, changes from 1 to 0.
			assertEquals("the trial count starts again", record.substring(0, record.length() - 1) + "0", Phone.licenceRecord());
		} finally {
			// The ad service is a child process, so it is destroyed even when an assertion fails.
			adService.destroy();
		}
	}
}
