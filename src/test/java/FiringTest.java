/*
 * Checks the player's bullets by sampling Phone.liveBullets, which a repaint listener rebuilds
 * each game frame. fire() holds a key for a number of 70 ms frames and keeps each frame's list
 * once. The test faces down and fires with key 5, then faces right and fires with SELECT, checking
 * each bullet's line, spacing and stopping point.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Firing near the bottom of the 176x220 screen, below the 31 structure's rows. */
public class FiringTest {
	/** The live bullets of each frame while the key is held. */
	static Vector fire(int key, int frames) throws Exception {
		Vector samples = new Vector();
		Phone.press(key);
		long end = System.currentTimeMillis() + 70L * frames;
		while (System.currentTimeMillis() < end) {
			Vector live = Phone.liveBullets;
			// The comparison is by reference: the listener builds a new Vector each frame, so this
			// keeps one sample a frame.
			if (samples.isEmpty() || samples.lastElement() != live)
				samples.addElement(live);
			Thread.sleep(5);
		}
		Phone.release(key);
		// The ten frames after release let the bullets in flight end before the next burst.
		Phone.frames(10);
		return samples;
	}

	@Test
	public void fireSendsABulletInTheFacingDirectionEveryThirdFrame() throws Exception {
		Phone.startGame(Phone.NO_AD_SERVICE);
		MenuScreen.soundOn = false;
		Phone.hold(Phone.DOWN, 2);
		// A downward bullet keeps x + 6 and stays below y + 14.
		int x = GameLevel.playerX + 6, y = GameLevel.playerY + 14;
		Vector samples = fire(Canvas.KEY_NUM5, 6);
		boolean seen = false;
		for (int s = 0; s < samples.size(); s++) {
			Vector live = (Vector) samples.elementAt(s);
			for (int i = 0; i < live.size(); i++) {
				int[] b = (int[]) live.elementAt(i);
				assertEquals(x, b[0]);
				assertTrue(b[1] > y);
				seen = true;
			}
		}
		assertTrue("key 5 fires down, below the player", seen);

		Phone.tap(Phone.RIGHT);
		// Bullets fired right travel at y + 9.
		y = GameLevel.playerY + 9;
		samples = fire(Phone.SELECT, 20);
		int maxX = 0;
		boolean spaced = false;
		for (int s = 0; s < samples.size(); s++) {
			Vector live = (Vector) samples.elementAt(s);
			for (int i = 0; i < live.size(); i++) {
				int[] b = (int[]) live.elementAt(i);
				assertEquals("fired right, at the body's height", y, b[1]);
				maxX = Math.max(maxX, b[0]);
				for (int j = 0; j < i; j++) {
					int gap = Math.abs(b[0] - ((int[]) live.elementAt(j))[0]);
					// Bullets move 9 pixels a frame and one leaves every third frame, so any two
					// in flight are a multiple of 27 apart, such as 27 or 54.
					assertEquals("three frames of 9 pixels apart", 0, gap % 27);
					spaced = true;
				}
			}
		}
		assertTrue("bullets cross the screen", maxX > 140);
		// The furthest bullet must stay left of x 166 on the 176-wide screen.
		assertTrue("they end at the right edge", maxX + 10 < 176);
		assertTrue("several in flight", spaced);
	}
}
