/*
 * Walks the menu by colour: each item's icon has its own colour at (61,186), and the menu
 * background shows at (2,2). Tests run in name order on one started MIDlet, and each begins where
 * the last one left the cursor.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu. The icon of the selected item shows at (60, 185); each placeholder has its colour. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static final int START = 0xff4040, SOUND_ON = 0x40ff40, HELP = 0x4040ff, KEY = 0xff40ff,
			EXIT = 0xff8000, BACKGROUND = 0x2a4a7a;

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
	}

	static void selected(int colour) throws Exception {
		Phone.waitForPixel(61, 186, colour);
	}

	/** Whether the help page has white text on its fourth line, which only the second page has. */
	static boolean fourthLineWritten() {
		// Help lines sit the font's height plus 5 apart from y 10, so the fourth line spans 10 +
		// 3h to 10 + 4h.
		int lineHeight = Font.getFont(64, 0, 8).getHeight() + 5;
		for (int y = 10 + 3 * lineHeight; y < 10 + 4 * lineHeight; y++)
			for (int x = 10; x < 170; x++)
				if (Phone.pixel(x, y) == 0xffffff)
					return true;
		return false;
	}

	@Test
	public void a_startShowsTheMenuOnTheGameCanvas() throws Exception {
		assertTrue(GameAppBase.display.getCurrent() instanceof GameCanvas);
		final GameCanvas canvas = Phone.canvas();
		Phone.waitFor("the menu", 5000, () -> canvas.currentScreen == canvas.menuScreen);
		Phone.waitForPixel(2, 2, BACKGROUND);
		selected(START);
	}

	@Test
	public void b_theCursorWrapsAndHelpPagesTurnAndClose() throws Exception {
		// One right from Start selects Sound on; two lefts wrap past Start to Exit, and one right
		// wraps back to Start.
		Phone.tap(Phone.RIGHT);
		selected(SOUND_ON);
		Phone.tap(Phone.LEFT);
		Phone.tap(Phone.LEFT);
		selected(EXIT);
		Phone.tap(Phone.RIGHT);
		selected(START);

		for (int i = 0; i < 3; i++)
			Phone.tap(Phone.RIGHT);
		selected(HELP);
		Phone.tap(Phone.LEFT_SOFT);
		// The help page's black background replaces the menu's.
		Phone.waitForPixel(2, 2, 0x000000);
		assertFalse(fourthLineWritten());
		// Down turns page one to page two and back again; Up from page one goes to the last page,
		// which is also page two.
		Phone.tap(Phone.DOWN);
		Phone.waitFor("the second help page", 5000, MenuTest::fourthLineWritten);
		Phone.tap(Phone.DOWN);
		Phone.waitFor("back to the first page", 5000, () -> !fourthLineWritten());
		Phone.tap(Phone.UP);
		Phone.waitFor("the last page", 5000, MenuTest::fourthLineWritten);
		Phone.tap(Phone.RIGHT_SOFT);
		Phone.waitForPixel(2, 2, BACKGROUND);
		selected(HELP);
	}

	@Test
	public void c_theKeyPageLocksTheCursor() throws Exception {
		Phone.tap(Phone.RIGHT);
		selected(KEY);
		Phone.tap(Phone.LEFT_SOFT);
		Phone.waitForPixel(2, 2, 0x000000);
		// These taps on the key page leave the cursor alone, so Key is still selected once the
		// page closes.
		Phone.tap(Phone.RIGHT);
		Phone.tap(Phone.LEFT);
		Phone.tap(Phone.LEFT);
		Phone.tap(Phone.RIGHT_SOFT);
		Phone.waitForPixel(2, 2, BACKGROUND);
		selected(KEY);
		Phone.tap(Phone.LEFT);
		selected(HELP);
	}

	@Test
	public void d_exitEndsTheMIDlet() throws Exception {
		Phone.tap(Phone.RIGHT);
		Phone.tap(Phone.RIGHT);
		selected(EXIT);
		Phone.tap(Phone.LEFT_SOFT);
		Phone.waitFor("the MIDlet to end", 5000, Phone::ended);
	}
}
