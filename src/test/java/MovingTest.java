import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Moving from the start cell (column 7, row 92; player at 80,170 on the screen, world 178,2231),
 * with the solid tile 36 three rows above it in column 7.
 */
public class MovingTest {
	@Test
	public void theArrowsAndDigitsMoveThePlayerAndTheMapScrollsAtItsEdges() throws Exception {
		Phone.startGame(Phone.NO_AD_SERVICE);
		assertEquals(80, GameLevel.playerX);
		assertEquals(170, GameLevel.playerY);

		Phone.hold(Phone.UP, 3);
		assertTrue(GameLevel.playerY < 170);
		assertEquals("the player walks on the screen", 170 - GameLevel.playerY, 2231 - GameLevel.worldY);
		Phone.hold(Phone.UP, 8);
		assertEquals("the scroll edge: feet at 180", 143, GameLevel.playerY);
		assertTrue("the map scrolls", 2231 - GameLevel.worldY > 170 - 143);
		Phone.hold(Phone.UP, 10);
		assertEquals("stopped below the solid tile in row 89", 2161, GameLevel.worldY);

		Phone.hold(Canvas.KEY_NUM8, 2);
		assertTrue(GameLevel.playerY > 143);
		assertEquals(GameLevel.playerY - 143, GameLevel.worldY - 2161);

		int momentumX = GameLevel.momentumX;
		Phone.hold(Phone.LEFT, 16);
		assertEquals("the left scroll edge", 40, GameLevel.playerX);
		assertTrue("the map scrolls", 178 - GameLevel.worldX > 80 - 40);
		assertTrue(GameLevel.momentumX != momentumX);

		Phone.hold(Canvas.KEY_NUM6, 2);
		assertTrue(GameLevel.playerX > 40);
		Phone.hold(Canvas.KEY_NUM4, 4);
		assertEquals(40, GameLevel.playerX);
		int y = GameLevel.playerY;
		Phone.hold(Canvas.KEY_NUM2, 2);
		assertTrue(GameLevel.playerY < y);

		// above the 31 structure's rows, right to the screen's border (x 156, off the 5-pixel grid),
		// then left past the left scroll edge: the scroll takes the overshoot, so the world point
		// stays the scrolled screen point
		Phone.hold(Phone.UP, 14);
		Phone.press(Phone.RIGHT);
		Phone.waitFor("the right border", 10000, () -> GameLevel.playerX == 156);
		Phone.release(Phone.RIGHT);
		Phone.press(Phone.LEFT);
		Phone.waitFor("the left scroll edge", 10000, () -> GameLevel.playerX == 40);
		Phone.release(Phone.LEFT);
		Phone.frames(1);
		int hops = ((Integer) Phone.field(Phone.level(), "hops")).intValue();
		assertEquals(GameLevel.worldX, hops * 24 - GameLevel.momentumX + GameLevel.playerX + GameLevel.playerSize / 2);
	}
}
