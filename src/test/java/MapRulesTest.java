import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * Level 0 holds the 31 structure in its overlay at column 9, rows 88 to 91 (with 24 and 20 in
 * column 10), right of the start, and the tile 36 in column 7, row 89, above it.
 */
public class MapRulesTest {
	static byte[] structure() {
		byte[][] o = TileMap.overlayData;
		return new byte[] {o[91][9], o[90][9], o[89][9], o[88][9], o[89][10], o[88][10]};
	}

	static final byte[] STANDING = {31, 27, 23, 19, 24, 20}, SWAPPED = {45, 41, 37, 33, 38, 34}, CLEARED = new byte[6];

	/** Fires single bullets to the right until one hits the structure: it must then be as given. */
	static void hit(byte[] expected) throws Exception {
		byte[] before = structure();
		for (int i = 0; i < 10 && Arrays.equals(before, structure()); i++) {
			Phone.press(Phone.SELECT);
			Phone.frames(1);
			Phone.release(Phone.SELECT);
			Phone.frames(7);
		}
		assertArrayEquals(expected, structure());
	}

	@Test
	public void bulletsClearTheStructureAndClaimTheDoubleShot() throws Exception {
		Phone.startGame(Phone.NO_AD_SERVICE);
		MenuScreen.soundOn = false;
		Phone.tap(Phone.RIGHT);
		assertArrayEquals(STANDING, structure());
		hit(SWAPPED);
		hit(STANDING);
		hit(SWAPPED);
		hit(STANDING);
		hit(CLEARED);

		Phone.tap(Phone.UP);
		Phone.press(Phone.SELECT);
		Phone.waitFor("a bullet to claim the tile 36", 5000, () -> TileMap.mapData[89][7] == 2);
		Phone.release(Phone.SELECT);
		assertEquals(1, TileMap.bonusCount);
		assertEquals(7, TileMap.bonusX[0]);
		assertEquals(89, TileMap.bonusY[0]);
		// the marker's cell is 80-103, 112-135; a shot that stops above the player may cover its right
		Phone.waitForPixel(81, 131, 0x00e0ff);

		Phone.press(Phone.UP);
		Phone.waitFor("the player on the marker", 5000, () -> !TileMap.bonusFlags[0]);
		Phone.release(Phone.UP);
		Phone.frames(1);

		Phone.waitFor("the earlier bullets to end", 5000, () -> Phone.liveBullets.isEmpty());
		final int x = GameLevel.playerX;
		final Vector[] volley = new Vector[1];
		Phone.press(Phone.SELECT);
		Phone.waitFor("a volley", 5000, () -> !(volley[0] = Phone.liveBullets).isEmpty());
		Phone.release(Phone.SELECT);
		assertEquals("two leave at once", 2, volley[0].size());
		int[] first = (int[]) volley[0].elementAt(0), second = (int[]) volley[0].elementAt(1);
		assertEquals(first[1], second[1]);
		assertEquals(x + 1, first[0]);
		assertEquals(x + 6, second[0]);
	}
}
