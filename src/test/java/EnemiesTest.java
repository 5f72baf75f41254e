import static org.junit.Assert.*;

import org.junit.Test;

/** The shots (Player2.shots) that come in from the edges of the view while the player stands at the start. */
public class EnemiesTest {
	@Test
	public void shotsComeInChaseFireAndDieOfTwoHitsAndTheSpecialOneLeavesBlood() throws Exception {
		Phone.startGame(Phone.NO_AD_SERVICE);
		MenuScreen.soundOn = false;
		final GameLevel level = Phone.level();
		final Player2 stage = (Player2) Phone.field(level, "tileStage");
		final Enemy first = stage.shots[0];

		// a shot is placed on a border cell of the view as the map draws it: column 0 or 7, row 0 or
		// 8 of the 24-pixel cells, shifted by the scroll's momentum (seen on a Player2 of the test's
		// own, whose shots nothing moves)
		Player2 spawner = new Player2(Phone.canvas(), null, null, null, null);
		int hopLimit = ((Integer) Phone.field(level, "hopLimit")).intValue(), hops = ((Integer) Phone.field(level, "hops")).intValue();
		for (int i = 0; i < 10000 && !spawner.shots[0].live; i++)
			spawner.tryFire(Phone.canvas(), hopLimit, hops);
		int col = (spawner.shots[0].x - GameLevel.momentumX) / 24, row = (spawner.shots[0].y - GameLevel.momentumY) / 24;
		assertEquals(GameLevel.momentumX + 24 * col, spawner.shots[0].x);
		assertEquals(GameLevel.momentumY + 24 * row, spawner.shots[0].y);
		assertTrue("a border cell: " + col + "," + row, col == 0 || col == 7 || row == 0 || row == 8);

		Phone.waitFor("a shot", 15000, () -> first.live);
		int x = first.x, y = first.y;
		Phone.frames(10);
		assertTrue("it chases the player", Math.abs(first.x - GameLevel.playerX) + Math.abs(first.y - GameLevel.playerY)
				< Math.abs(x - GameLevel.playerX) + Math.abs(y - GameLevel.playerY));
		Phone.waitFor("their bullets to take blood", 20000, () -> GameLevel.blood < 100);

		// the special shot is shots[Player2.specialIndex]; a pickup that ends picks another
		Phone.waitFor("the special shot", 30000, () -> stage.shots[Player2.specialIndex].live);
		// aim at it: down when it is lower, left or right along the row, else up
		boolean hitOnce = false;
		int facing = Phone.UP;
		long end = System.currentTimeMillis() + 30000;
		while (!Player2.pickupActive && System.currentTimeMillis() < end) {
			Enemy special = stage.shots[Player2.specialIndex];
			int dx = special.x - GameLevel.playerX, dy = special.y - GameLevel.playerY;
			int aim = dy > 9 ? Phone.DOWN : dy < -28 ? Phone.UP : dx < 0 ? Phone.LEFT : dx > 0 ? Phone.RIGHT : Phone.DOWN;
			if (aim != facing)
				Phone.tap(facing = aim);
			Phone.press(Phone.SELECT);
			for (int t = 0; t < 100 && !Player2.pickupActive; t++) {
				for (int i = 0; i < stage.shots.length; i++)
					hitOnce |= stage.shots[i].live && !stage.shots[i].died && stage.shots[i].lives == 1;
				Thread.sleep(2);
			}
			Phone.release(Phone.SELECT);
		}
		assertTrue("the special shot died and left its pickup; it is at " + stage.shots[Player2.specialIndex].x + ","
				+ stage.shots[Player2.specialIndex].y + ", the player at " + GameLevel.playerX + "," + GameLevel.playerY, Player2.pickupActive);
		assertTrue("a shot lives through one hit", hitOnce);
		assertTrue("and dies of the second", stage.shots[Player2.specialIndex].died);

		Phone.press(Phone.UP);
		int before = GameLevel.blood, jump = 0;
		end = System.currentTimeMillis() + 5000;
		while (Player2.pickupActive && System.currentTimeMillis() < end) {
			before = GameLevel.blood;
			Thread.sleep(2);
			jump = GameLevel.blood - before;
		}
		Phone.release(Phone.UP);
		assertFalse("the player walks onto the pickup", Player2.pickupActive);
		assertTrue("touching it gives frameIndex + 1 blood (an enemy bullet may take 1 in the same frame): " + jump,
				jump == Player2.specialIndex + 1 || jump == Player2.specialIndex);
	}
}
