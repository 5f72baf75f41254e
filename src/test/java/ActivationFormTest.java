/*
 * Drives the activation form that a restart shows after a licence record is saved, with no ad
 * banner on it. Setup saves the record and restarts. enter() shows the form again, types a code,
 * fires Activate and returns the alert's text, which each test checks. Tests run in name order, so
 * the exit test, which ends the MIDlet, comes last.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Behind the gate: an expired trial, with no ad service on this machine. Exit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationFormTest {
	static Form form;

	@BeforeClass
	public static void startBehindTheGate() throws Exception {
		Phone.start();
		// The restart reads this record, and the wrong-code test expects it unchanged afterwards.
		License.saveRecord("HEABCDEFGH", "########", 50);
		form = (Form) Phone.restart();
	}

	static String enter(String code) throws Exception {
		// The form must be set again first, because the previous call left an alert on screen.
		GameAppBase.display.setCurrent(form);
		Phone.waitFor("the form", 5000, () -> GameAppBase.display.getCurrent() == form);
		((TextField) form.get(0)).setString(code);
		Phone.command("Activate");
		Phone.waitFor("an alert", 5000, () -> GameAppBase.display.getCurrent() instanceof Alert);
		return ((Alert) GameAppBase.display.getCurrent()).getString();
	}

	@Test
	public void aWrongCodeIsRefusedAndTheFormStays() throws Exception {
		assertFalse("no ad service, no banner", form.get(0) instanceof ImageItem);
		assertEquals("Invalid activation code", enter("00000000"));
		Phone.waitFor("the form again", 5000, () -> GameAppBase.display.getCurrent() == form);
		assertEquals("HEABCDEFGH:########-50", Phone.licenceRecord());
	}

	@Test
	public void aCodeOfOtherThanEightDigitsAsksForEight() throws Exception {
		assertEquals("Activation Code should be 8 digits", enter("1234567"));
		assertEquals("Activation Code should be 8 digits", enter(""));
	}

	@Test
	public void exitEndsTheMIDlet() throws Exception {
		GameAppBase.display.setCurrent(form);
		Phone.waitFor("the form", 5000, () -> GameAppBase.display.getCurrent() == form);
		Phone.command("Exit");
		Phone.waitFor("the MIDlet to end", 5000, Phone::ended);
	}
}
