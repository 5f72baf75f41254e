/*
 * Drives the trial licence through real app restarts: each start raises the count in the licence
 * record, a saved count of 49 allows one more start, and the next start shows an Activation form
 * with the PID instead of the game. A check with false reads the record without counting.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrialTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
	}

	@Test
	public void eachStartIsCountedUntilFiftyThenTheActivationFormShows() throws Exception {
		assertTrue(GameAppBase.display.getCurrent() instanceof GameCanvas);
		String first = Phone.licenceRecord();
		assertTrue(first, first.matches("HE[A-Z]{8}:########-1"));
		// The first ten characters, HE plus eight capitals, are the token kept across restarts.
		String token = first.substring(0, 10);

		assertTrue(Phone.restart() instanceof GameCanvas);
		assertEquals(token + ":########-2", Phone.licenceRecord());

		License.saveRecord(token, "########", 49);
		assertTrue(Phone.restart() instanceof GameCanvas);
		assertEquals(token + ":########-50", Phone.licenceRecord());

		Form form = (Form) Phone.restart();
		assertEquals("Activation", form.getTitle());
		boolean pidShown = false;
		for (int i = 0; i < form.size(); i++)
			if (form.get(i) instanceof StringItem && ((StringItem) form.get(i)).getText().startsWith("PID: " + token))
				pidShown = true;
		assertTrue(pidShown);
		assertEquals("an expired trial is no longer counted", token + ":########-50", Phone.licenceRecord());
	}

	@Test
	public void anUncountedCheckReportsTheTokenAndLeavesTheCount() throws Exception {
		String before = Phone.licenceRecord();
		License.saveRecord("HEQWERTYUI", "########", 3);
		try {
			assertEquals("HEQWERTYUI", License.checkLicense(false));
			assertEquals("HEQWERTYUI:########-3", Phone.licenceRecord());
		} finally {
			// Restores the phone's earlier record by parsing the count after the 20-character
			// "token:########-" prefix.
			License.saveRecord(before.substring(0, 10), "########", Integer.parseInt(before.substring(20)));
		}
	}
}
