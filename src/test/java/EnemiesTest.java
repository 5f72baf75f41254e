import static org.junit.Assert.*;

import org.junit.Test;

/** The shots (Player2.shots) that come in from the edges of the view while the player stands at the start. */
public class EnemiesTest {
	@Test
	public void shotsComeInChaseFireAndDieOfTwoHitsAndTheSpecialOneLeavesBlood() throws Exception {
		// where the first shot is when first seen, and how many frames it has moved: its aiTicks
		// starts at 9 and counts frames modulo 10
		final int[] firstSeen = new int[4];
		Phone.afterFrame = () -> {
			try {
				Enemy first = ((Player2) Phone.field(Phone.level(), "tileStage")).shots[0];
				if (firstSeen[3] == 0 && first.live) {
					firstSeen[0] = first.x;
					firstSeen[1] = first.y;
					firstSeen[2] = ((Integer) Phone.field(first, "aiTicks")).intValue() + 1;
					firstSeen[3] = 1;
				}
			} catch (Exception e) {
			}
		};
		Phone.startGame(Phone.NO_AD_SERVICE);
		MenuScreen.soundOn = false;
		final Player2 stage = (Player2) Phone.field(Phone.level(), "tileStage");
		final Enemy first = stage.shots[0];
		Phone.waitFor("a shot", 15000, () -> firstSeen[3] == 1);
		Phone.afterFrame = null;
		// placed on a border cell of the view (x 0 or 168, y -16 or 176), then moved by 2 a frame;
		// the emulator may paint a frame more than the count shows
		int x = firstSeen[0], y = firstSeen[1];
		int edge = Math.min(Math.min(Math.abs(x), Math.abs(x - 168)), Math.min(Math.abs(y + 16), Math.abs(y - 176)));
		assertTrue("at the edge: " + x + "," + y + " after " + firstSeen[2] + " frames", edge <= 2 * (firstSeen[2] + 1));
		Phone.frames(10);
		assertTrue("it chases the player", Math.abs(first.x - GameLevel.playerX) + Math.abs(first.y - GameLevel.playerY)
				< Math.abs(x - GameLevel.playerX) + Math.abs(y - GameLevel.playerY));
		Phone.waitFor("their bullets to take blood", 20000, () -> GameLevel.blood < 100);

		// the special shot is shots[Player2.frameIndex]; a pickup that ends picks another
		Phone.waitFor("the special shot", 30000, () -> stage.shots[Player2.frameIndex].live);
		// aim at it: down when it is lower, left or right along the row, else up
		boolean hitOnce = false;
		int facing = Phone.UP;
		long end = System.currentTimeMillis() + 30000;
		while (!Player2.paused && System.currentTimeMillis() < end) {
			Enemy special = stage.shots[Player2.frameIndex];
			int dx = special.x - GameLevel.playerX, dy = special.y - GameLevel.playerY;
			int aim = dy > 9 ? Phone.DOWN : dy < -28 ? Phone.UP : dx < 0 ? Phone.LEFT : dx > 0 ? Phone.RIGHT : Phone.DOWN;
			if (aim != facing)
				Phone.tap(facing = aim);
			Phone.press(Phone.SELECT);
			for (int t = 0; t < 100 && !Player2.paused; t++) {
				for (int i = 0; i < stage.shots.length; i++)
					hitOnce |= stage.shots[i].live && !stage.shots[i].died && stage.shots[i].lives == 1;
				Thread.sleep(2);
			}
			Phone.release(Phone.SELECT);
		}
		assertTrue("the special shot died and left its pickup; it is at " + stage.shots[Player2.frameIndex].x + ","
				+ stage.shots[Player2.frameIndex].y + ", the player at " + GameLevel.playerX + "," + GameLevel.playerY, Player2.paused);
		assertTrue("a shot lives through one hit", hitOnce);
		assertTrue("and dies of the second", stage.shots[Player2.frameIndex].died);

		Phone.press(Phone.UP);
		int before = GameLevel.blood, jump = 0;
		end = System.currentTimeMillis() + 5000;
		while (Player2.paused && System.currentTimeMillis() < end) {
			before = GameLevel.blood;
			Thread.sleep(2);
			jump = GameLevel.blood - before;
		}
		Phone.release(Phone.UP);
		assertFalse("the player walks onto the pickup", Player2.paused);
		assertTrue("touching it gives frameIndex + 1 blood (an enemy bullet may take 1 in the same frame): " + jump,
				jump == Player2.frameIndex + 1 || jump == Player2.frameIndex);
	}
}
