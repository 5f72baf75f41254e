/*
 * Key 1 toggles pause: while paused, three frames of RIGHT leave the player at x 80, and after a
 * second tap they move it. The right soft key then ends the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseAndQuitTest {
	@Test
	public void key1PausesAndResumesAndTheRightSoftKeyQuits() throws Exception {
		Phone.startGame(Phone.NO_AD_SERVICE);
		MenuScreen.soundOn = false;
		Phone.tap(Canvas.KEY_NUM1);
		Phone.hold(Phone.RIGHT, 3);
		assertEquals("paused", 80, GameLevel.playerX);
		Phone.tap(Canvas.KEY_NUM1);
		Phone.hold(Phone.RIGHT, 3);
		assertTrue("playing again", GameLevel.playerX > 80);
		Phone.tap(Phone.RIGHT_SOFT);
		Phone.waitFor("the MIDlet to end", 5000, Phone::ended);
	}
}
