/*
 * Sets a 176x220 screen once, then moves one sprite to three points and checks which of them
 * killIfOffscreen leaves alive.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The screen bounds of sprites on the 176x220 screen. */
public class SpriteTest {
	@BeforeClass
	public static void screen() {
		GameCanvas.screenWidth = 176;
		GameCanvas.screenHeight = 220;
	}

	@Test
	public void bossShotsLiveDownToTheBottomAndEndAtTheSides() {
		Sprite shot = new Sprite(null, null, 2);
		shot.placeAt(60, 200);
		shot.killIfOffscreen();
		assertTrue("below 176 but on the screen", shot.alive);
		// y=220 equals the screen height, so a sprite on that row already counts as off the
		// screen.
		shot.placeAt(60, 220);
		shot.killIfOffscreen();
		assertFalse(shot.alive);
		shot.placeAt(180, 100);
		shot.killIfOffscreen();
		assertFalse("right of the screen", shot.alive);
	}
}
