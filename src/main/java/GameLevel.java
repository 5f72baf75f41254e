/*
 * Runs one stage of a top-down shooter, one frame per update() call. Each frame reads KeyState and
 * moves the player, either on screen or by scrolling the tile map. It then draws the map, player
 * and HUD, fires and tests the player's bullets, and drives the current stage's boss from enemies.
 * Player position is kept in two linked systems: playerX/playerY on screen and worldX/worldY in
 * map pixels, with hops, hopLimit, momentumX and momentumY giving how far the map is scrolled;
 * these go to TileMap for drawing and to Player2 for its enemies. Much state is public static and
 * shared with Player2, TileMap and Wave. Beating a boss sets phase, which makes later frames flash
 * the win image and call advanceStage() to load the next stage in a 0, 1, 2 cycle.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameLevel {
	private GameCanvas canvas;

	private TileMap map;

	private LoadedImage playerSprite = null;
	private LoadedImage bulletSprite = null;
	private LoadedImage tile1Sprite = null;
	private LoadedImage tile2Sprite = null;
	private LoadedImage boss0Sprite = null;
	private LoadedImage boss1Sprite = null;
	private LoadedImage boss2Sprite = null;
	private LoadedImage winSprite = null;
	private LoadedImage loseSprite = null;
	private LoadedImage bonusSprite = null;

	/**
	 * Holds the enemy arrays shots and bonusShots that the player's bullets are tested against,
	 * and shares static pickup and boss-fight state with this class.
	 */
	private Player2 tileStage;
	private Sprite[] bullets;
	/**
	 * One boss per stage, indexed by stage.
	 */
	private Wave[] enemies;

	/**
	 * Overlay tile ids that make update() redraw the overlay layer over the player sprite.
	 */
	private static int[] hazardTiles = { 19, 20, 23, 24, 27 };
	/**
	 * Tile ids the player cannot step onto; advanceStage() replaces this list per stage.
	 */
	private static int[] solidTiles = { 9, 10, 21, 22, 25, 26, 31, 36 };

	/**
	 * Starting sub-tile offsets for momentumX and momentumY; minX is also the lowest momentumX
	 * allowed once scrolling right runs out.
	 */
	private static int minX = -16;
	private static int minY = -8;
	/**
	 * Both the starting hopLimit and the row count in the start worldY: 84 * 24 = 2016 pixels.
	 */
	public static int startY = 84;

	/**
	 * Size of the reusable player bullet pool.
	 */
	private static int bulletCount = 20;
	/**
	 * Starting value of hops and the value it reaches when the map is scrolled fully right.
	 */
	private static int maxHops = 3;

	/**
	 * Spawn position on screen, top-left of the sprite.
	 */
	private static int spawnX = 80;
	private static int spawnY = 170;
	/**
	 * Screen lines where movement turns into scrolling: topLimit is compared with the feet,
	 * leftLimit and rightLimit with the sprite's horizontal center. They open to 37, 10 and 166
	 * when scrolling that way runs out.
	 */
	private int topLimit = 180;
	private int leftLimit = 50;
	private int rightLimit = 120;
	private int screenHeight;
	/**
	 * Tile columns of horizontal scroll, between 0 and maxHops.
	 */
	private int hops;
	/**
	 * Direction of the sprite: 0 up, 1 down, 2 left, 3 right.
	 */
	private int facing;
	private int animTick;
	/**
	 * Screen position of the sprite's top-left corner.
	 */
	public static int playerX;
	public static int playerY;
	/**
	 * Map pixel position of the middle of the feet, used for tile tests and boss activation.
	 */
	public static int worldX;
	public static int worldY;
	/**
	 * Sprite frame size: 20 pixels wide, 37 high.
	 */
	public static int playerSize = 20;
	public static int bodyHeight = 37;
	public static int tileWidth = 24;
	public static int tileHeight = 24;
	/**
	 * Pixel offset inside the current scroll column (X) and row (Y); goes to TileMap.drawLayers()
	 * with hops and hopLimit.
	 */
	public static int momentumX;
	public static int momentumY;
	/**
	 * Tile rows still left to scroll upward; starts at startY and counts down to 0.
	 */
	private int hopLimit;
	private static int moveStep = 5;

	private boolean doubleShot;
	private Player musicPlayer = null;
	private Player sfxPlayer;

	/**
	 * Up input moves only while playerY is greater than this.
	 */
	private static int scrollLimit = 130;

	/**
	 * Sprite sheet column: 0 while idle, cycling 1 to 3 while moving.
	 */
	private static int animFrame;
	/**
	 * Frames counted by the win and loss flashes; even counts draw the grey box, odd counts the
	 * image.
	 */
	private int frameTicks = 0;
	/**
	 * Current stage 0, 1 or 2; it is static, so a new GameLevel starts on whatever stage is
	 * current.
	 */
	public static int stage = 0;
	/**
	 * 0 in play; 400, 800 or 1200 while the win flash runs after a boss dies; 401 and 801 after
	 * the first two switches.
	 */
	private static int phase = 0;

	public static byte flagA;
	public static byte flagB;
	public static byte flagC;
	public static byte flagD;
	public static byte flagE;
	public static byte flagF;
	public static int speedX;
	public static int speedY;
	/**
	 * Player health; update() shows the loss screen only when it is exactly 0.
	 */
	public static int blood;

	public static int ticks;
	/**
	 * While true, update() returns at once without drawing.
	 */
	public static boolean paused;

	/**
	 * Builds one boss Wave per stage, the Player2 for the regular enemies, and a pool of 20 bullet
	 * sprites reused by update(). The spawn matches advanceStage(): screen (80, 170), worldX 16 +
	 * 72 + 80 + 10 = 178 and worldY 2016 + 8 + 170 + 37 = 2231, so the feet start on tile column
	 * 7, row 92. The map for the current static stage loads before the two loader threads start;
	 * musicPlayer and sfxPlayer begin null.
	 */
	public GameLevel(GameCanvas gameCanvas, LoadedImage playerImage,
			LoadedImage bulletImage, LoadedImage tile1Image, LoadedImage tile2Image,
			LoadedImage enemyImage, LoadedImage senemyImage,
			LoadedImage deadEnemyImage, LoadedImage enemyBulletImage,
			LoadedImage boss0Image, LoadedImage boss1Image,
			LoadedImage boss2Image, LoadedImage bossBullet0Image,
			LoadedImage bossBullet1Image, LoadedImage bossBullet2Image,
			LoadedImage winImage, LoadedImage loseImage,
			LoadedImage bonusImage) {
		this.canvas = gameCanvas;
		this.tile1Sprite = tile1Image;
		this.tile2Sprite = tile2Image;
		this.playerSprite = playerImage;
		this.bulletSprite = bulletImage;
		this.boss1Sprite = boss1Image;
		this.boss0Sprite = boss0Image;
		this.boss2Sprite = boss2Image;
		this.winSprite = winImage;
		this.loseSprite = loseImage;
		this.bonusSprite = bonusImage;
		animFrame = 0;

		blood = 100;
		speedX = 0;
		speedY = 0;
		this.enemies = new Wave[3];
		this.enemies[0] = new Wave(gameCanvas, boss0Image, bossBullet0Image, 2);
		this.enemies[1] = new Wave(gameCanvas, boss1Image, bossBullet1Image, 3);
		this.enemies[2] = new Wave(gameCanvas, boss2Image, bossBullet2Image, 4);
		this.tileStage = new Player2(gameCanvas, enemyImage, senemyImage,
				deadEnemyImage, enemyBulletImage);
		this.bullets = new Sprite[bulletCount];
		this.doubleShot = false;

		// A pooled bullet is reused whenever its alive flag is false.
		for (int i = 0; i < bulletCount; i++) {
			this.bullets[i] = new Sprite(gameCanvas, this.bulletSprite, 0);
		}

		this.facing = 0;
		this.screenHeight = GameCanvas.screenHeight;
		this.map = new TileMap(gameCanvas);
		setMotion(maxHops, startY, minX, minY);
		setPosition(spawnX, spawnY,
				(-minX + maxHops * tileWidth + spawnX),
				(startY * tileHeight - minY + spawnY));

		this.map.loadLevel(stage, tile1Image, bonusImage);
		new Thread(new MidiLoaderTask(this)).start();
		new Thread(new WavLoaderTask(this)).start();
	}

	/**
	 * The screen point is the sprite's top-left; the world point is its feet: ox plus half the
	 * 20-pixel width, oy plus the 37-pixel height, so canMove() tests the tile under the middle of
	 * the feet.
	 */
	private static void setPosition(int px, int py, int ox, int oy) {
		playerX = px;
		playerY = py;
		worldX = ox + playerSize / 2;
		worldY = oy + bodyHeight;
	}

	/**
	 * Sets the four scroll counters; every caller passes maxHops, startY, minX, minY to put the
	 * view back at its bottom start.
	 */
	private void setMotion(int hop, int offset, int mx, int my) {
		hops = hop;
		hopLimit = offset;
		momentumX = mx;
		momentumY = my;
	}

	/**
	 * Finds the tile under the feet (column worldX / 24, row worldY / 24) in both base and overlay
	 * layers and returns false if either matches any id in entry; an empty list allows every move.
	 * Callers shift worldX or worldY first and undo the step on false, so the world point must
	 * stay inside the map arrays.
	 */
	private boolean canMove(int[] entry) {
		int tx = worldX / tileWidth;
		int ty = worldY / tileHeight;

		for (int ch = 0; ch < entry.length; ch++) {
			if (entry[ch] == TileMap.mapData[ty][tx]
					|| entry[ch] == TileMap.overlayData[ty][tx]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Moves to the next stage: clears pickup state, resets the scroll edges and the boss-fight
	 * flag, kills every player bullet and every Player2 shot and bonus shot with their bullets,
	 * then sets the stage's tile lists, spawn point, map and boss values. Clearing first keeps
	 * nothing from the old stage alive on the new map.
	 */
	private void advanceStage() {
		Player2.pickupActive = false;
		Player2.specialPicked = false;
		Player2.pickupPlaced = false;

		Player2.pickupActive = false;
		Player2.pickupPlaced = false;

		topLimit = 180;
		leftLimit = 50;
		rightLimit = 120;
		Player2.bossFight = false;

		for (int i = 0; i < tileStage.bonusShots.length; i++) {
			tileStage.bonusShots[i].live = false;
		}

		for (int i = 0; i < tileStage.shots.length; i++) {
			tileStage.shots[i].live = false;
		}

		for (int i = 0; i < bullets.length; i++) {
			bullets[i].alive = false;
		}

		for (int i = 0; i < tileStage.shots.length; i++) {
			for (int j = 0; j < tileStage.shots[i].bullets.length; j++) {
				tileStage.shots[i].bullets[j].alive = false;
			}
		}

		for (int i = 0; i < tileStage.bonusShots.length; i++) {
			for (int j = 0; j < tileStage.bonusShots[i].bullets.length; j++) {
				tileStage.bonusShots[i].bullets[j].alive = false;
			}
		}

		speedY = 0;
		speedX = 0;

		animFrame = 0;

		// Stages cycle 0 to 1 to 2 to 0; phase -1 after the last boss becomes 0 once update() adds
		// 1.
		if (stage == 2) {
			stage = 0;
			phase = -1;
		} else {
			stage++;
		}

		if (stage == 0) {
			// Stage 0 uses the same lists restored after a loss, and draws with tile1Sprite;
			// stages 1 and 2 use tile2Sprite.
			int[] ent1 = { 9, 10, 21, 22, 25, 26, 31, 36 };
			int[] enb1 = { 21, 22, 25, 26, 9, 10, 36, 43, 44 };
			solidTiles = ent1;
			Player2.blockedTiles = enb1;
			setMotion(maxHops, startY, minX, minY);
			setPosition(spawnX, spawnY,
					(-minX + maxHops * tileWidth + spawnX),
					(startY * tileHeight - minY + spawnY));

			this.map.loadLevel(stage, this.tile1Sprite, this.bonusSprite);
			// Wave.hitWidth/hitHeight are the boss hit box used by the bullet checks in
			// update(), so they must be set per stage before any bullet test.
			Wave.hitWidth = 64;
			Wave.hitHeight = 64;
			// scrollLimit is the same 130 in every stage.
			scrollLimit = 130;
			// hitPoints is the boss hit count: each bullet hit takes 1, and the boss goes inactive at
			// 0, so 10 hits per stage.
			this.enemies[0].hitPoints = 10;
			// Clearing placed makes update() place this stage's boss at its start position once on
			// the next frame.
			this.enemies[0].placed = false;
			this.enemies[0].turning = false;
		} else if (stage == 1) {
			int[] ent2 = { 16, 15, 19, 23, 24, 20, 43, 44, 28, 13, 14, 18, 17,
					21, 22, 10, 36, 31, 35, 34, 33 };
			int[] enb2 = { 35, 34, 31, 19, 15, 20, 29, 30, 32, 18, 14 };
			solidTiles = ent2;
			Player2.blockedTiles = enb2;
			setMotion(maxHops, startY, minX, minY);
			setPosition(spawnX, spawnY,
					(-minX + maxHops * tileWidth + spawnX),
					(startY * tileHeight - minY + spawnY));

			this.map.loadLevel(stage, this.tile2Sprite, this.bonusSprite);
			Wave.hitWidth = 46;
			Wave.hitHeight = 80;
			scrollLimit = 130;
			this.enemies[1].hitPoints = 10;
			this.enemies[1].placed = false;
			this.enemies[1].turning = false;
		} else if (stage == 2) {
			int[] ent3 = { 31, 23, 19, 32, 29, 30, 28, 22, 18, 14, 21, 17, 15,
					10, 33, 34, 43, 44, 24, 20, 16 };
			int[] enb4 = { 19, 32, 14, 18, 31, 20, 16, 15, 34, 17 };
			solidTiles = ent3;
			Player2.blockedTiles = enb4;
			setMotion(maxHops, startY, minX, minY);
			setPosition(spawnX, spawnY,
					(-minX + maxHops * tileWidth + spawnX),
					(startY * tileHeight - minY + spawnY));

			this.map.loadLevel(stage, this.tile2Sprite, this.bonusSprite);
			Wave.hitWidth = 91;
			Wave.hitHeight = 58;
			scrollLimit = 130;
			this.enemies[2].hitPoints = 10;
			this.enemies[2].placed = false;
			this.enemies[2].turning = false;
		}
	}

	/**
	 * Draws the blood count in red, anchored bottom-left, 10 pixels in from the left and up from
	 * the bottom; play and loss frames both call it.
	 */
	private void drawHud() {
		canvas.graphics.setColor(0xff0000);
		canvas.graphics.drawString("PlayerBlood x " + blood, 10,
				screenHeight - 10, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Runs one frame into canvas.graphics. Loss and win screens may return early; otherwise
	 * movement, map, player, HUD, overlay, boss, bullets, Player2 enemies and pickups follow in
	 * that order, so later items are painted on top.
	 */
	public final void update() {
		if (paused) {
			return;
		} else if (blood == 0) {
			canvas.font = Font.getDefaultFont();
			drawHud();

			if (frameTicks % 2 == 0) {
				canvas.graphics.setColor(0x888888);
				canvas.graphics.fillRect(canvas.getWidth() - loseSprite.width
						>> 1, canvas.getHeight() - loseSprite.height >> 1,
						loseSprite.width, loseSprite.height);
			} else {
				canvas.graphics.setColor(0);
				canvas.drawImage(canvas.getWidth() - loseSprite.width
						>> 1, canvas.getHeight() - loseSprite.height >> 1,
						loseSprite.width, loseSprite.height, 0, 0, loseSprite);
			}

			frameTicks += 1;

			if (frameTicks < 40) {
				return;
			} else {
				canvas.loadingScreen.loadScene(null, canvas.menuScreen, true);
				phase = 0;
				blood = 10;
				stage = 0;
				Player2.bossFight = false;
				topLimit = 180;
				leftLimit = 50;
				rightLimit = 120;
				scrollLimit = 130;
				int[] ent = { 9, 10, 21, 22, 25, 26, 31, 36 };
				int[] enb = { 21, 22, 25, 26, 9, 10, 36, 43, 44 };
				solidTiles = ent;
				Player2.blockedTiles = enb;

				// Blocks the thread that calls update() for four seconds before the AdLinkForm is
				// shown.
				try {
					Thread.sleep(4000L);
				} catch (Exception e1) {
				}

				AdLinkForm ad = new AdLinkForm();
				GameAppBase.display.setCurrent(ad);
				return;
			}
		}

		// Stage boss defeated: flash the image, then switch to the next stage
		if (phase == 400) {
			canvas.font = Font.getDefaultFont();

			if (frameTicks % 2 == 0) {
				canvas.graphics.setColor(0x888888);
				canvas.graphics.fillRect(canvas.getWidth() - winSprite.width
						>> 1, canvas.getHeight() - winSprite.height >> 1,
						winSprite.width, winSprite.height);
			} else {
				canvas.graphics.setColor(0);
				canvas.drawImage(canvas.getWidth() - winSprite.width
						>> 1, canvas.getHeight() - winSprite.height >> 1,
						winSprite.width, winSprite.height, 0, 0, winSprite);
			}

			frameTicks += 1;

			if (frameTicks < 30) {
				return;
			}

			// advanceStage() loads the new stage, then phase moves off the flash value so it runs
			// once: 400 to 401, 800 to 801, and after the last boss -1 to 0. The rest of update()
			// still runs this frame on the new stage.
			advanceStage();
			phase++;
			frameTicks = 0;
		} else if (phase == 800) {
			canvas.font = Font.getDefaultFont();

			if (frameTicks % 2 == 0) {
				canvas.graphics.setColor(0x888888);
				canvas.graphics.fillRect(canvas.getWidth() - winSprite.width
						>> 1, canvas.getHeight() - winSprite.height >> 1,
						winSprite.width, winSprite.height);
			} else {
				canvas.graphics.setColor(0);
				canvas.drawImage(canvas.getWidth() - winSprite.width
						>> 1, canvas.getHeight() - winSprite.height >> 1,
						winSprite.width, winSprite.height, 0, 0, winSprite);
			}

			frameTicks += 1;

			if (frameTicks < 30) {
				return;
			}

			advanceStage();
			phase++;
			frameTicks = 0;
		} else if (phase == 1200) {
			canvas.font = Font.getDefaultFont();

			if (frameTicks % 2 == 0) {
				canvas.graphics.setColor(0x888888);
				canvas.graphics.fillRect(canvas.getWidth() - winSprite.width
						>> 1, canvas.getHeight() - winSprite.height >> 1,
						winSprite.width, winSprite.height);
			} else {
				canvas.graphics.setColor(0);
				canvas.drawImage(canvas.getWidth() - winSprite.width
						>> 1, canvas.getHeight() - winSprite.height >> 1,
						winSprite.width, winSprite.height, 0, 0, winSprite);
			}

			frameTicks += 1;

			if (frameTicks < 30) {
				return;
			}

			advanceStage();
			phase++;
			frameTicks = 0;
		}

		// At world y 180 or less (tile row 7 or above) the current stage's boss is set active and
		// Player2.bossFight is set, again on every frame the condition holds.
		if (worldY <= 180 && stage == 0) {
			this.enemies[0].active = true;
			Player2.bossFight = true;
		} else if (worldY <= 180 && stage == 1) {
			this.enemies[1].active = true;
			Player2.bossFight = true;
		} else if (worldY <= 180 && stage == 2) {
			this.enemies[2].active = true;
			Player2.bossFight = true;
		}

		int tx;
		int i;

		// Each move advances animFrame through 1, 2, 3 and back to 1; idle frames reset it to 0.
		if (KeyState.up) {
			if (++animFrame > 3) {
				animFrame = 1;
			}

			this.facing = 0;

			// Up scrolls rather than moving the sprite once the feet reach topLimit. momentumY
			// counts pixels within the current tile row, and hopLimit counts the rows left to
			// scroll; when it hits 0 the sprite walks the rest of the way.
			if (playerY > scrollLimit) {
				if (playerY + bodyHeight == this.topLimit) {
					if (this.topLimit != bodyHeight) {
						// worldY moves first and the pickup and bonus screen y shift the other
						// way, since the map slides under them; if the new tile is blocked every
						// shift is undone below.
						worldY -= moveStep;

						if (Player2.pickupActive) {
							Player2.pickupY += moveStep;
						}

						if (Player2.bonusActive) {
							Player2.bonusY += moveStep;
						}

						if (canMove(solidTiles)) {
							// Example: momentumY starts at -8; two scroll steps give -3, then 2,
							// which is >= 0, so hopLimit goes 84 to 83 and momentumY becomes 2 -
							// 24 = -22. A full upward scroll step reports 5 in speedX.
							momentumY += moveStep;

							if (momentumY >= 0) {
								if (this.hopLimit == 0) {
									playerY -= momentumY;
									momentumY = 0;
									// Scrolling has ended, so topLimit drops to bodyHeight, and
									// the sprite can now reach the top edge.
									this.topLimit = bodyHeight;
								} else {
									this.hopLimit -= 1;
									momentumY -= tileHeight;
									speedX = moveStep;
									speedY = 0;
								}
							} else {
								speedX = moveStep;
								speedY = 0;
							}
						} else {
							worldY += moveStep;

							if (Player2.pickupActive) {
								Player2.pickupY -= moveStep;
							}

							if (Player2.bonusActive) {
								Player2.bonusY -= moveStep;
							}

							speedX = 0;
							speedY = 0;
						}
					}
				} else if (playerY + bodyHeight <= bodyHeight) {
					playerY = 0;
					worldY = bodyHeight;
				} else {
					worldY -= moveStep;

					if (canMove(solidTiles)) {
						i = playerY - moveStep;

						if (i + bodyHeight >= this.topLimit) {
							playerY -= moveStep;
							speedX = 0;
							speedY = 0;
						} else {
							// Example: topLimit 180, feet at 182 so playerY 145; i = 140 puts the
							// feet at 177, so the sprite stops at 143 and momentumY gains 180 -
							// 140 - 37 = 3.
							playerY = this.topLimit - bodyHeight;
							// When a step would cross topLimit, the sprite is clamped there and
							// the excess goes into the scroll momentum.
							momentumY += this.topLimit - i - bodyHeight;

							if (momentumY >= 0) {
								if (this.hopLimit == 0) {
									playerY -= momentumY;
									momentumY = 0;
									this.topLimit = bodyHeight;
								} else {
									this.hopLimit -= 1;
									momentumY -= tileHeight;
									speedX = 0;
									speedY = 0;
								}
							} else {
								speedX = 0;
								speedY = 0;
							}
						}
					} else {
						worldY += moveStep;
						speedX = 0;
						speedY = 0;
					}
				}
			}
		} else if (KeyState.down) {
			if (++animFrame > 3) {
				animFrame = 1;
			}

			this.facing = 1;
			// Down only moves the sprite and never scrolls back; a step pushing the feet past
			// screenHeight clamps the sprite to the bottom and pulls worldY back by the same
			// overshoot, e.g. 3 pixels over moves worldY back 3.
			worldY += moveStep;

			if (canMove(solidTiles)) {
				i = playerY + moveStep;

				if (i + bodyHeight > this.screenHeight) {
					playerY = this.screenHeight - bodyHeight;
					worldY -= i + bodyHeight - this.screenHeight;
				} else {
					playerY += moveStep;
				}
			} else {
				worldY -= moveStep;
			}

			speedX = 0;
			speedY = 0;
		} else if (KeyState.left) {
			if (++animFrame > 3) {
				animFrame = 1;
			}

			this.facing = 2;

			// Horizontal scrolling follows the same scheme: leftLimit (left) and rightLimit
			// (right) are the scroll edges, hops counts tile columns scrolled, and momentumX is
			// the offset in the current column, from minX (-16) up to 0.
			if (playerX + playerSize / 2 == this.leftLimit) {
				if (this.leftLimit != playerSize / 2) {
					worldX -= moveStep;

					if (Player2.pickupActive) {
						Player2.pickupX += moveStep;
					}

					if (Player2.bonusActive) {
						Player2.bonusX += moveStep;
					}

					if (canMove(solidTiles)) {
						// Example: momentumX starts at -16; steps give -11, -6, -1, then 4 >= 0,
						// so hops goes 3 to 2 and momentumX becomes -20. With hops at 0 a positive
						// momentumX goes to the sprite instead, and leftLimit drops to 10 so it
						// can reach the left edge. Left scroll steps report 5 in speedY.
						momentumX += moveStep;

						if (this.hops == 0 && momentumX > 0) {
							playerX -= momentumX;
							momentumX = 0;
							this.leftLimit = playerSize / 2;
						} else {
							if (momentumX >= 0) {
								this.hops -= 1;
								momentumX -= tileWidth;
							}

							speedX = 0;
							speedY = moveStep;
						}
					} else {
						speedX = 0;
						speedY = 0;
						worldX += moveStep;

						if (Player2.pickupActive) {
							Player2.pickupX -= moveStep;
						}

						if (Player2.bonusActive) {
							Player2.bonusX -= moveStep;
						}
					}
				}
			} else {
				// Once the center is back at 120 or less, the right scroll edge, opened to 166
				// (176 - 10) when right scrolling ran out, returns to 120.
				if (this.rightLimit == 176 - playerSize / 2
						&& playerX + playerSize / 2 <= 120) {
					this.rightLimit = 120;
				}

				// At the left edge the sprite is pinned at x 0 and the world point at half its
				// width, 10.
				if (playerX <= 0) {
					playerX = 0;
					worldX = playerSize / 2;
				} else {
					worldX -= moveStep;

					if (canMove(solidTiles)) {
						i = playerX - moveStep;

						if (i + playerSize / 2 >= this.leftLimit) {
							playerX -= moveStep;
							speedX = 0;
							speedY = 0;
						} else {
							playerX = this.leftLimit - playerSize / 2;
							// The part of the step that would cross leftLimit is added to
							// momentumX, as in the vertical case.
							momentumX += this.leftLimit - i - playerSize / 2;

							if (this.hops == 0 && momentumX > 0) {
								playerX -= momentumX;
								momentumX = 0;
								this.leftLimit = playerSize / 2;
							} else {
								if (momentumX >= 0) {
									this.hops -= 1;
									momentumX -= tileWidth;
								}

								speedX = 0;
								speedY = 0;
							}
						}
					} else {
						worldX += moveStep;
						speedX = 0;
						speedY = 0;
					}
				}
			}
		} else if (KeyState.right) {
			if (++animFrame > 3) {
				animFrame = 1;
			}

			this.facing = 3;

			if (playerX + playerSize / 2 == this.rightLimit) {
				if (this.rightLimit != 176 - playerSize / 2) {
					worldX += moveStep;

					if (Player2.pickupActive) {
						Player2.pickupX -= moveStep;
					}

					if (Player2.bonusActive) {
						Player2.bonusX -= moveStep;
					}

					if (canMove(solidTiles)) {
						// Scrolling right runs the counters the other way: momentumX falls by 5,
						// and at -24 or less a column is added (hops + 1, momentumX + 24). At hops
						// 3 any drop below -16 goes back to the sprite, e.g. -21 moves it 5 pixels
						// right, momentumX is held at -16 and rightLimit opens to 166. These steps
						// report -5 in speedY.
						momentumX -= moveStep;

						if (this.hops == maxHops && momentumX < minX) {
							playerX += -momentumX + minX;
							momentumX = minX;
							this.rightLimit = 176 - playerSize / 2;
						} else {
							if (momentumX <= -tileWidth) {
								this.hops += 1;
								momentumX += tileWidth;
							}

							speedY = -moveStep;
							speedX = 0;
						}
					} else {
						speedY = 0;
						speedX = 0;
						worldX -= moveStep;

						if (Player2.pickupActive) {
							Player2.pickupX += moveStep;
						}

						if (Player2.bonusActive) {
							Player2.bonusX += moveStep;
						}
					}
				}
			} else {
				// Mirrors the left case: a center back at 50 or more restores the left scroll edge
				// from 10 to 50.
				if (this.leftLimit == playerSize / 2
						&& playerX + playerSize / 2 >= 50) {
					this.leftLimit = 50;
				}

				// At the right edge the sprite is pinned at x 156 (176 - 20) and worldX comes from
				// the map width: (cols - 1) * 24 - 10.
				if (playerX + playerSize / 2 >= 176 - playerSize / 2) {
					worldX = (this.map.cols - 1) * tileWidth - playerSize / 2;
					playerX = 176 - playerSize;
				} else {
					worldX += moveStep;

					if (canMove(solidTiles)) {
						i = playerX + moveStep;

						if (i + playerSize / 2 <= this.rightLimit) {
							playerX += moveStep;
							speedY = 0;
							speedX = 0;
						} else {
							playerX = this.rightLimit - playerSize / 2;
							momentumX -= i + playerSize / 2 - this.rightLimit;

							if (this.hops == maxHops && momentumX < minX) {
								playerX += minX - momentumX;
								momentumX = minX;
								this.rightLimit = 176 - playerSize / 2;
							} else {
								if (momentumX <= -tileWidth) {
									this.hops += 1;
									momentumX += tileWidth;
								}

								speedY = 0;
								speedX = 0;
							}
						}
					} else {
						worldX -= moveStep;
						speedY = 0;
						speedX = 0;
					}
				}
			}
		} else {
			speedY = 0;
			speedX = 0;
			animFrame = 0;
		}

		// With the feet on a bonus cell, that bonus's flag is cleared; a bonus whose frame value
		// is 1 turns on doubleShot, which nothing in this class sets back to false, so it carries
		// across stages.
		tx = worldX / tileWidth;
		i = worldY / tileHeight;

		for (int k = 0; k < TileMap.bonusCount; k++) {
			if (TileMap.bonusX[k] == tx && TileMap.bonusY[k] == i) {
				TileMap.bonusFlags[k] = false;

				if (TileMap.bonusFrames[k] == 1) {
					this.doubleShot = true;
				}
			}
		}

		// The map is drawn first so the player sprite, HUD and boss are painted over it.
		this.map.drawLayers(this.hops, this.hopLimit, momentumX, momentumY);
		int srcY = 0;

		// facing picks the sheet row; each frame is 20 by 37 pixels at column animFrame and row
		// srcY. Only values 0 to 3 are assigned to facing in this class.
		switch (this.facing) {
		case 0:
			srcY = 4;
			break;
		case 1:
			srcY = 0;
			break;
		case 2:
			srcY = 6;
			break;
		case 3:
			srcY = 2;
			break;
		case 4:
			srcY = 5;
			break;
		case 5:
			srcY = 3;
			break;
		case 6:
			srcY = 7;
			break;
		case 7:
			srcY = 1;
		}

		canvas.drawImage(playerX, playerY, playerSize, bodyHeight, animFrame
				* playerSize, srcY * bodyHeight, this.playerSprite);
		drawHud();
		int shift = worldX / tileWidth;
		int k = worldY / tileHeight;

		// When the overlay tile under the feet is in hazardTiles, the overlay layer is drawn again
		// over the player sprite.
		for (int j = 0; j < hazardTiles.length; j++) {
			if (hazardTiles[j] == TileMap.overlayData[k][shift]) {
				this.map.drawOverlay(this.hops, this.hopLimit, momentumX,
						momentumY);
				break;
			}
		}

		// Each boss is positioned once per stage, on the first frame placed is false: stage 0
		// centered and fully above the screen, stage 1 at x 0, stage 2 against the right edge. The
		// >> applies after the subtraction or negation, so stage 0's x is (width - bossWidth) / 2
		// and the other y values are half the boss height above 0.
		if (stage == 0) {
			if (!this.enemies[0].placed) {
				this.enemies[0].setPosition(this.canvas.getWidth()
						- this.boss0Sprite.width >> 1, -this.boss0Sprite.height);
				this.enemies[0].placed = true;
			}
		} else if (stage == 1) {
			if (!this.enemies[1].placed) {
				this.enemies[1].setPosition(0, -this.boss1Sprite.height >> 1);
				this.enemies[1].placed = true;
			}
		} else if (stage == 2) {
			if (!this.enemies[2].placed) {
				this.enemies[2].setPosition(this.canvas.getWidth()
						- this.boss2Sprite.width, -this.boss2Sprite.height >> 1);
				this.enemies[2].placed = true;
			}
		}

		// steer() and then update() run only for the current stage's boss, with half the boss
		// width and half the player width as arguments.
		if (stage == 0) {
			this.enemies[0].steer(this.boss0Sprite.width >> 1, playerSize >> 1);
		} else if (stage == 1) {
			this.enemies[1]
					.steer(this.boss1Sprite.width >> 1, playerSize >> 1);
		} else if (stage == 2) {
			this.enemies[2].steer(this.boss2Sprite.width >> 1, playerSize >> 1);
		}

		if (stage == 0) {
			this.enemies[0].update();
		} else if (stage == 1) {
			this.enemies[1].update();
		} else if (stage == 2) {
			this.enemies[2].update();
		}

		int idleCount;

		if (KeyState.fire) {
			// Counts bullets launched in this burst and picks the first or second double-shot
			// offset.
			idleCount = 0;
			// Counts 0, 1, 2 while fire is held. Releasing fire sets it to 2, so the next press
			// fires at once: ++2 is 3, and 3 % 3 is 0.
			this.animTick = ++this.animTick % 3;

			// fire on every third frame; with the pickup two bullets leave at once
			if (this.animTick == 0) {
				// The first free slot takes the bullet; with doubleShot the loop goes on to a
				// second free slot and stops after two. If no slot is free nothing fires, but the
				// shot sound still plays.
				for (int slot = 0; slot < bulletCount; slot++) {
					if (!this.bullets[slot].alive) {
						int bulletX = 0;
						int bulletY = 0;

						switch (this.facing) {
						case 0:
							if (this.doubleShot) {
								if (idleCount == 0) {
									bulletX = playerX + 1;
									bulletY = playerY;
								} else if (idleCount == 1) {
									bulletX = playerX + 6;
									bulletY = playerY;
								}
							} else {
								bulletX = playerX + 3;
								bulletY = playerY;
							}
							break;
						case 1:
							if (this.doubleShot) {
								if (idleCount == 0) {
									bulletX = playerX + 5;
									bulletY = playerY + 14;
								} else if (idleCount == 1) {
									bulletX = playerX + 10;
									bulletY = playerY + 14;
								}
							} else {
								bulletX = playerX + 6;
								bulletY = playerY + 14;
							}
							break;
						case 2:
							if (this.doubleShot) {
								if (idleCount == 0) {
									bulletX = playerX - 1;
									bulletY = playerY + 5;
								} else if (idleCount == 1) {
									bulletX = playerX - 1;
									bulletY = playerY + 10;
								}
							} else {
								bulletX = playerX - 1;
								bulletY = playerY + 8;
							}
							break;
						case 3:
							if (this.doubleShot) {
								if (idleCount == 0) {
									bulletX = playerX + 11;
									bulletY = playerY + 6;
								} else if (idleCount == 1) {
									bulletX = playerX + 11;
									bulletY = playerY + 11;
								}
							} else {
								bulletX = playerX + 13;
								bulletY = playerY + 9;
							}
						}

						this.bullets[slot].placeAt(bulletX, bulletY,
								this.facing);
						idleCount = idleCount
								+ (this.doubleShot ? 1 : 0);

						if (!this.doubleShot || idleCount == 2) {
							break;
						}
					}
				}

				if (MenuScreen.soundOn) {
					playShotSound();
				}
			}
		} else {
			this.animTick = 2;
		}

		Player2.initIndex(canvas);

		// Each bullet runs its move, bounds, enemy, map and draw calls in this order before the
		// boss test; the boss test requires alive, so a bullet that ends earlier in the frame
		// cannot also hit the boss.
		for (i = 0; i < bulletCount; i++) {
			this.bullets[i].move();
			this.bullets[i].killIfOutOfBounds();
			this.bullets[i].damageTargets(this.tileStage.shots, Enemy.shipWidth,
					Enemy.shipHeight);
			this.bullets[i].hitTargets(this.tileStage.bonusShots, Enemy.enemyWidth,
					Enemy.enemyHeight);
			this.bullets[i].claimCell(TileMap.mapData);
			this.bullets[i].clearMatches();
			this.bullets[i].draw();

			// Boss hit test uses strict bounds against Wave.hitWidth/hitHeight. A boss reduced
			// to 0 sets phase to the stage flash value (400, 800, 1200) handled at the top of
			// update().
			if (stage == 0) {
				if (this.bullets[i].alive
						&& this.enemies[0].active
						&& this.bullets[i].x > this.enemies[0].x
						&& this.bullets[i].x < this.enemies[0].x + Wave.hitWidth
						&& this.bullets[i].y > this.enemies[0].y
						&& this.bullets[i].y < this.enemies[0].y + Wave.hitHeight) {
					this.enemies[0].hitPoints -= 1;

					if (this.enemies[0].hitPoints <= 0) {
						this.enemies[0].active = false;
						phase = 400;
					}

					// The bullet dies on a hit, so one bullet removes at most one hit point.
					this.bullets[i].alive = false;
				}
			} else if (stage == 1) {
				if (this.bullets[i].alive
						&& this.enemies[1].active
						&& this.bullets[i].x > this.enemies[1].x
						&& this.bullets[i].x < this.enemies[1].x + Wave.hitWidth
						&& this.bullets[i].y > this.enemies[1].y
						&& this.bullets[i].y < this.enemies[1].y + Wave.hitHeight) {
					this.enemies[1].hitPoints -= 1;

					if (this.enemies[1].hitPoints <= 0) {
						this.enemies[1].active = false;
						phase = 800;
					}

					this.bullets[i].alive = false;
				}
			} else if (stage == 2) {
				if (this.bullets[i].alive
						&& this.enemies[2].active
						&& this.bullets[i].x > this.enemies[2].x
						&& this.bullets[i].x < this.enemies[2].x + Wave.hitWidth
						&& this.bullets[i].y > this.enemies[2].y
						&& this.bullets[i].y < this.enemies[2].y + Wave.hitHeight) {
					this.enemies[2].hitPoints -= 1;

					if (this.enemies[2].hitPoints <= 0) {
						this.enemies[2].active = false;
						phase = 1200;
					}

					this.bullets[i].alive = false;
				}
			}
		}

		// Player2 draws its enemies after the player's bullets.
		this.tileStage.draw(this.canvas, this.bonusSprite);

		if (Player2.pickupActive) {
			Player2.pickupTimer += 1;

			// Touching the pickup (a 24-pixel box) collects it for specialIndex + 1 blood. If it
			// times out after 40 frames, it still grants specialIndex.
			if (playerX >= Player2.pickupX
					&& playerX <= Player2.pickupX + 24
					&& playerY >= Player2.pickupY
					&& playerY <= Player2.pickupY + 24) {
				Player2.pickupActive = false;
				Player2.specialPicked = false;
				Player2.pickupPlaced = false;
				blood = blood + Player2.specialIndex + 1;
			}

			if (Player2.pickupTimer == 40) {
				Player2.pickupActive = false;
				Player2.specialPicked = false;
				Player2.pickupPlaced = false;
				blood += Player2.specialIndex;
			}
		}

		if (Player2.bonusActive) {
			// bonusTimer counts this bonus item's frames. After 40 frames, or on touch, the
			// item ends and gives 3 blood.
			Player2.bonusTimer += 1;

			if (Player2.bonusTimer == 40) {
				Player2.bonusActive = false;
				Player2.bonusPlaced = false;
				Player2.specialPicked = false;
				blood += 3;
			}

			if (playerX >= Player2.bonusX
					&& playerX <= Player2.bonusX + 24
					&& playerY >= Player2.bonusY
					&& playerY <= Player2.bonusY + 24) {
				Player2.bonusActive = false;
				Player2.bonusPlaced = false;
				Player2.specialPicked = false;
				blood += 3;
			}
		}

		// The frame ends by giving Player2 the scroll counters for its firing step and the
		// player's screen position through setOffset.
		this.tileStage.tryFire(this.canvas, this.hopLimit, this.hops);
		this.tileStage.setOffset(playerX, playerY);
	}

	/**
	 * Restarts the shot clip from time 0 on each call, so a new shot cuts off the last one; does
	 * nothing while sfxPlayer is null, and media errors are ignored.
	 */
	private void playShotSound() {
		try {
			if (this.sfxPlayer != null) {
				this.sfxPlayer.stop();
				this.sfxPlayer.setMediaTime(0);
				this.sfxPlayer.start();
			}
		} catch (MediaException e) {
		}

	}

	/**
	 * Static accessors to another instance's private player fields; each setter stores and returns
	 * the given Player.
	 */
	static Player setMusicPlayer(GameLevel instance, Player player) {
		return instance.musicPlayer = player;
	}

	static Player getMusicPlayer(GameLevel instance) {
		return instance.musicPlayer;
	}

	static Player setSfxPlayer(GameLevel instance, Player player) {
		return instance.sfxPlayer = player;
	}

	static Player getSfxPlayer(GameLevel instance) {
		return instance.sfxPlayer;
	}
}
