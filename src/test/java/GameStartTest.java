/*
 * After Start, watches the loading screen load one image a frame up to index 17, checks the bar,
 * then expects the game with 100 blood and its red HUD text.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameStartTest {
	@Test
	public void startShowsTheLoadingBarThenTheGameWithFullBlood() throws Exception {
		final GameCanvas canvas = Phone.startAtMenu(Phone.NO_AD_SERVICE);
		Phone.tap(Phone.SELECT);
		assertSame(canvas.loadingScreen, canvas.currentScreen);

		int last = canvas.loadingScreen.loadIndex;
		boolean barDrawn = false;
		while (canvas.currentScreen == canvas.loadingScreen) {
			int loaded = canvas.loadingScreen.loadIndex;
			assertTrue("one image a frame", loaded <= last + 1);
			// The bar pixel is read as index 8 turns into 9, while loading still shows.
			if (loaded == 9 && last == 8)
				barDrawn = Phone.pixel(38, 123) == 0xffffff;
			last = loaded;
			Thread.sleep(10);
		}
		assertEquals(17, last);
		assertTrue("the loading bar", barDrawn);
		assertSame(canvas.gameScreen, canvas.currentScreen);
		assertEquals(100, GameLevel.blood);
		Phone.frames(2);
		boolean hud = false;
		// Any red pixel in this box counts as the blood line.
		for (int x = 10; x < 120 && !hud; x++)
			for (int y = 195; y < 210 && !hud; y++)
				hud = Phone.pixel(x, y) == 0xff0000;
		assertTrue("PlayerBlood x 100 in red", hud);
	}
}
