/*
 * Plays each of the three stages through to its boss. For each stage it waits for the stage's tile
 * colour and walks up with fire held, which claims tile 36 and reaches the boss at the map's top.
 * It then checks that the boss comes down, tracks the player and shoots, fires until the boss's
 * ten hit points are gone, and checks the win flash and the next stage with the player back at the
 * start. The modulo makes the third stage lead back to stage 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Walking up each stage to its boss, with fire held: about 30 s a stage. */
public class BossTest {
	/**
	 * Colours read at fixed screen points: each stage's tiles, and the flash after a boss falls.
	 */
	static final int TILES_0 = 0x6a8a4a, TILES_1_2 = 0x8a6a4a, WIN_FLASH = 0xf0f000;
	/**
	 * The boss hit box per stage as width and height, checked against Wave's static size.
	 */
	static final int[][] HIT_BOX = {{64, 64}, {46, 80}, {91, 58}};

	@Test
	public void eachStageHasItsBossAndTheThirdLeadsBackToTheFirst() throws Exception {
		Phone.startGame(Phone.NO_AD_SERVICE);
		MenuScreen.soundOn = false;
		// The level's enemies array, indexed by stage, holds each stage's boss.
		final Wave[] bosses = (Wave[]) Phone.field(Phone.level(), "enemies");
		for (int stage = 0; stage < 3; stage++) {
			assertEquals(stage, GameLevel.stage);
			assertEquals(HIT_BOX[stage][0], Wave.hitWidth);
			assertEquals(HIT_BOX[stage][1], Wave.hitHeight);
			Phone.waitForPixel(2, 60, stage == 0 ? TILES_0 : TILES_1_2);
			final Wave boss = bosses[stage];

			Phone.press(Phone.SELECT);
			Phone.press(Phone.UP);
			// Bullets turn mapData at column 7, row 89 from 36 into 2; the end of the loop checks
			// it is 36 again in the next stage.
			Phone.waitFor("the tile 36 claimed", 10000, () -> TileMap.mapData[89][7] == 2);
			assertEquals("one marker in this level", 1, TileMap.bonusCount);
			Phone.waitFor("the top of the map", 60000, () -> boss.active);
			Phone.release(Phone.UP);
			Phone.release(Phone.SELECT);
			assertTrue(GameLevel.worldY <= 180);
			assertTrue("it starts above the screen", boss.y < 0);
			final int half = HIT_BOX[stage][0] >> 1;
			Phone.waitFor("the boss to come down and follow the player", 15000,
					() -> boss.y > 10 && boss.x + half == GameLevel.playerX + 10);
			final Sprite shot = ((Sprite[]) Phone.field(boss, "upperRow"))[0];
			Phone.waitFor("the boss to fire", 5000, () -> shot.alive);

			assertEquals("hits left", 10, boss.hitPoints);
			Phone.press(Phone.SELECT);
			Phone.waitFor("ten hits", 20000, () -> boss.hitPoints <= 0);
			assertFalse(boss.active);
			Phone.waitForPixel(88, 110, WIN_FLASH);
			final int next = (stage + 1) % 3;
			Phone.waitFor("the next stage", 10000, () -> GameLevel.stage == next);
			Phone.release(Phone.SELECT);
			Phone.frames(2);
			// After the stage change the player is back at the start: screen y 170 and world y
			// 2231.
			assertEquals(170, GameLevel.playerY);
			assertEquals(2231, GameLevel.worldY);
			assertEquals(36, TileMap.mapData[89][7]);
		}
	}
}
