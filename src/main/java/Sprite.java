/**
 * Shots and similar moving sprites: placeAt brings one to life, move or advance shifts it each
 * tick, and the hit, bounds and tile methods kill it when it touches something. Most callers then
 * call draw, which does nothing once the sprite is dead. Kind 0 also tracks a world position in
 * offsetX and offsetY, in pixels of the tile grids, which clearMatches and claimCell turn into a
 * tile cell. The sprite shares static state with GameLevel (player position, blood, tile flags),
 * Player2 (special index, pickup and bonus flags) and TileMap (overlay grid and bonus markers).
 */
public final class Sprite {
	private LoadedImage image;
	private GameCanvas canvas;
	public int x, y;
	private int direction;
	private int speed;
	private int screenWidth;
	private int screenHeight;
	public boolean alive;
	private int stepX;
	private int stepY;
	private int width;
	private int height;
	private int offsetX;
	private int offsetY;
	private static int edgeMargin = 50;
	/**
	 * These are the tile values clearMatches reacts to: 31 starts the tile swap, and 45 is the
	 * swapped tile, which restores the saved originals.
	 */
	private static int[] matchTiles = { 31, 45 };
	// selects speed and frame size, see constructor
	private int kind;

	public Sprite(final GameCanvas canvas, final LoadedImage image, int kind) {
		super();
		this.alive = false;
		this.stepX = 0;
		this.stepY = 0;
		this.kind = kind;
		// A kind outside 0 to 4 leaves speed, width and height at 0.
		switch (this.kind) {
		case 0:
			this.speed = 9;
			this.width = 10;
			this.height = 10;
			break;
		case 1:
			this.speed = 4;
			this.width = 4;
			this.height = 4;
			break;
		case 2:
			this.speed = 10;
			this.width = 8;
			this.height = 8;
			break;
		case 3:
			this.speed = 10;
			this.width = 5;
			this.height = 14;
			break;
		case 4:
			this.speed = 10;
			this.width = 10;
			this.height = 10;
			break;
		}
		this.image = image;
		this.canvas = canvas;
		this.screenWidth = GameCanvas.screenWidth;
		this.screenHeight = GameCanvas.screenHeight;
	}

	public final void draw() {
		// The source frame is cell (stepX, stepY) in a grid of width by height cells. For example,
		// kind 0 moving right uses stepX 1 and stepY 2, so it reads from (10, 20).
		if (this.alive)
			this.canvas.drawImage(this.x, this.y, this.width, this.height, this.stepX
					* this.width, this.stepY * this.height, this.image);
	}

	public final void placeAt(final int x, final int y, final int direction) {
		this.x = x;
		this.y = y;
		this.direction = direction;
		this.alive = true;
		// Only kind 0 records a world offset: the screen position shifted by the gap between the
		// player's screen and world positions. For example, worldX 200, playerSize 20, x 50 and
		// playerX 40 give 200 - 10 + 10 = 200.
		if (this.kind == 0) {
			this.offsetX = GameLevel.worldX - (GameLevel.playerSize / 2)
					+ (x - GameLevel.playerX);
			this.offsetY = GameLevel.worldY - GameLevel.bodyHeight
					+ (y - GameLevel.playerY);
		}
	}

	/**
	 * The previous direction is kept, so move keeps going the way the last three-argument placeAt
	 * set.
	 */
	public final void placeAt(final int x, final int y) {
		this.x = x;
		this.y = y;
		this.alive = true;
		if (this.kind == 0) {
			this.offsetX = GameLevel.worldX - (GameLevel.playerSize / 2)
					+ (x - GameLevel.playerX);
			this.offsetY = GameLevel.worldY - GameLevel.bodyHeight
					+ (y - GameLevel.playerY);
		}
	}

	public final void advance() {
		if (this.alive) {
			// This always moves straight down, whatever the direction. It updates offsetY for
			// every kind, while move changes offsets only for kind 0.
			this.y += this.speed;
			this.offsetY += this.speed;
		}
	}

	public final void move() {
		if (this.alive)
			switch (this.kind) {
			case 0:
				switch (this.direction) {
				case 0: // Up
					this.stepX = 1;
					this.stepY = 0;
					this.y -= this.speed;
					this.offsetY -= this.speed;
					break;
				case 1: // Down
					this.stepX = 0;
					this.stepY = 3;
					this.y += this.speed;
					this.offsetY += this.speed;
					break;
				case 2: // Left
					this.stepX = 0;
					this.stepY = 1;
					this.x -= this.speed;
					this.offsetX -= this.speed;
					break;
				case 3: // Right
					this.stepX = 1;
					this.stepY = 2;
					this.x += this.speed;
					this.offsetX += this.speed;
					break;
				}
				break;
			case 1:
				// Kind 1 flips stepY between 0 and 1 on each call, a two-frame animation, and
				// never updates its offsets.
				this.stepX = 0;
				if (this.stepY == 0)
					this.stepY = 1;
				else
					this.stepY = 0;
				switch (this.direction) {
				case 0:
					this.y -= this.speed;
					break;
				case 1:
					this.y += this.speed;
					break;
				case 2:
					this.x -= this.speed;
					break;
				case 3:
					this.x += this.speed;
					break;
				}
				break;
			}
	}

	/**
	 * The sprite dies on the first target it overlaps. A later overlapping target in the same call
	 * is skipped because the loop ends once the sprite dies.
	 */
	public final void hitTargets(final Enemy[] targets, final int width,
			final int height) {
		if (!this.alive)
			return;
		int i;
		// The hit test checks only the sprite's top-left point against the target box, with
		// inclusive edges. So a target at x 100 with width 20 is hit for any sprite x from 100 to
		// 120.
		for (i = 0; i < targets.length && this.alive; ++i) {
			if (targets[i].live)
				if (this.x >= targets[i].x && this.x <= targets[i].x + width)
					if (this.y >= targets[i].y && this.y <= targets[i].y
							+ height) {
						// Each hit costs the target one life, and it is marked died once its lives
						// reach zero or below.
						--targets[i].lives;
						if (targets[i].lives <= 0)
							if (i == Player2.specialIndex) {
								targets[i].died = true;

								Player2.bonusTimer = 0;
								Player2.bonusActive = true;
							} else {
								targets[i].died = true;
							}
						this.alive = false;
					}
		}
	}

	/**
	 * This matches hitTargets, except that the special index raises the pickup flags here instead
	 * of the bonus flags.
	 */
	public final void damageTargets(final Enemy[] targets, final int width,
			final int height) {
		if (!this.alive)
			return;
		int i;
		for (i = 0; i < targets.length && this.alive; ++i) {
			if (targets[i].live)
				if (this.x >= targets[i].x && this.x <= targets[i].x + width)
					if (this.y >= targets[i].y && this.y <= targets[i].y
							+ height) {
						--targets[i].lives;
						if (targets[i].lives <= 0) {
							// The special shot dying here shows its pickup and restarts the pickup timer
							// instead.
							if (i == Player2.specialIndex) {
								targets[i].died = true;
								Player2.pickupActive = true;
								Player2.pickupTimer = 0;
							} else {
								targets[i].died = true;
							}
						}
						this.alive = false;
					}
		}
	}

	public final void hitPlayer(final int x, final int y,
			final int targetWidth, final int targetHeight) {
		if (!this.alive)
			return;
		// The same inclusive top-left point test is used. Blood drops by 1 and is clamped at 0.
		if (this.x >= x && this.x <= x + targetWidth)
			if (this.y >= y && this.y <= y + targetHeight) {
				--GameLevel.blood;
				this.alive = false;
				if (GameLevel.blood < 0)
					GameLevel.blood = 0;
			}
	}

	public final void hitPlayerHard(final int x, final int y,
			final int targetWidth, final int targetHeight) {
		if (!this.alive)
			return;
		if (this.x >= x && this.x <= x + targetWidth)
			if (this.y >= y && this.y <= y + targetHeight) {
				// For example, with blood at 1 this gives -1, which the clamp below turns into 0.
				GameLevel.blood -= 2;
				this.alive = false;
				if (GameLevel.blood < 0)
					GameLevel.blood = 0;
			}
	}

	public final void clearMatches() {
		if (!this.alive)
			return;
		final byte[][] tileMap = TileMap.overlayData;
		// The cell comes from integer division of the world offset, so offsetX 50 with tileWidth
		// 24 gives column 2. The cells up to three rows above, and one column to the right, must
		// also lie inside the grid.
		final int mapX = this.offsetX / GameLevel.tileWidth;
		final int mapY = this.offsetY / GameLevel.tileHeight;
		int i;
		for (i = 0; i < matchTiles.length; ++i) {
			if (matchTiles[i] == tileMap[mapY][mapX]) {
				// Hits on tile 31 add to GameLevel.ticks. Starting from 0 with nothing else
				// changing ticks, hits alternate like this: hit 1 swaps the block to 45 (ticks 1),
				// hit 2 restores it, hit 3 swaps again (ticks 2), hit 4 restores, and hit 5 (ticks
				// 3) clears all six cells.
				if (tileMap[mapY][mapX] == 31) {
					++GameLevel.ticks;
					if (GameLevel.ticks > 2) {
						tileMap[mapY][mapX] = 0;
						tileMap[mapY - 1][mapX] = 0;
						tileMap[mapY - 2][mapX] = 0;
						tileMap[mapY - 3][mapX] = 0;
						tileMap[mapY - 3][mapX + 1] = 0;
						tileMap[mapY - 2][mapX + 1] = 0;
						GameLevel.ticks = 0;
						return;
					}
					// Each original is saved in flagA to flagF only when the neighbour holds the
					// expected value. The restore branch below writes all six saved values back.
					tileMap[mapY][mapX] = 45;
					GameLevel.flagA = 31;
					if (tileMap[mapY - 1][mapX] == 27) {
						tileMap[mapY - 1][mapX] = 41;
						GameLevel.flagB = 27;
					}
					if (tileMap[mapY - 2][mapX] == 23) {
						tileMap[mapY - 2][mapX] = 37;
						GameLevel.flagC = 23;
					}
					if (tileMap[mapY - 3][mapX] == 19) {
						tileMap[mapY - 3][mapX] = 33;
						GameLevel.flagD = 19;
					}
					if (tileMap[mapY - 3][mapX + 1] == 20) {
						tileMap[mapY - 3][mapX + 1] = 34;
						GameLevel.flagE = 20;
					}
					if (tileMap[mapY - 2][mapX + 1] == 24) {
						tileMap[mapY - 2][mapX + 1] = 38;
						GameLevel.flagF = 24;
					}
				} else {
					tileMap[mapY][mapX] = GameLevel.flagA;
					tileMap[mapY - 1][mapX] = GameLevel.flagB;
					tileMap[mapY - 2][mapX] = GameLevel.flagC;
					tileMap[mapY - 3][mapX] = GameLevel.flagD;
					tileMap[mapY - 3][mapX + 1] = GameLevel.flagE;
					tileMap[mapY - 2][mapX + 1] = GameLevel.flagF;
				}
				// Any matching tile uses up the sprite.
				this.alive = false;
				return;
			}
		}
	}

	/**
	 * Compares y with screenHeight and x with screenWidth, and treats the top 50 pixels as out of
	 * bounds.
	 */
	public final void killIfOutOfBounds() {
		// The bottom and right edges test the sprite's full size, while the top and left edges
		// test only its top-left corner.
		if (this.alive)
			if (this.y <= Sprite.edgeMargin)
				this.alive = false;
			else if (this.y + this.height >= this.screenHeight)
				this.alive = false;
			else if (this.x <= 0)
				this.alive = false;
			else if (this.x + this.width >= this.screenWidth)
				this.alive = false;
	}

	public final void killIfOffscreen() {
		if (!this.alive)
			return;
		// Only the top-left point is checked, with no margin, so the sprite can stick out past the
		// right or bottom edge before it dies.
		if (this.y <= 0 || this.y >= this.screenHeight)
			this.alive = false;
		else if (this.x <= 0 || this.x >= this.screenWidth)
			this.alive = false;
	}

	/**
	 * Tile 36 becomes tile 2 and records a bonus marker. TileMap.loadLevel resets bonusCount with
	 * the marker arrays, which hold 2 entries.
	 */
	public final void claimCell(final byte[][] tileMap) {
		final int tileX = this.offsetX / GameLevel.tileWidth;
		final int tileY = this.offsetY / GameLevel.tileHeight;
		// This works on the grid passed in and has no alive check. Only two markers fit, so a
		// third claim before the next loadLevel throws ArrayIndexOutOfBoundsException.
		if (36 == tileMap[tileY][tileX]) {
			tileMap[tileY][tileX] = 2;
			TileMap.bonusY[TileMap.bonusCount] = tileY;
			TileMap.bonusX[TileMap.bonusCount] = tileX;
			TileMap.bonusFlags[TileMap.bonusCount] = true;
			TileMap.bonusCount++;
			this.alive = false;
		}
	}
}
