/**
 * A stage's boss: it moves toward the player and spawns shots from up to three sprite rows. Which
 * rows are used depends on GameLevel.stage.
 */
public final class Wave {
	private LoadedImage bossImage;
	private GameCanvas canvas;
	/**
	 * Each row holds two sprites, and all six share the same image and kind.
	 */
	private Sprite[] upperRow, middleRow, lowerRow;
	public boolean active = false;
	public boolean placed = false;

	public int hitPoints = 10;
	public int x, y;
	public boolean turning = false;
	public static int hitWidth = 64;
	public static int hitHeight = 64;
	/**
	 * The counter starts at 2, so its first increment gives 0 and the first pass spawns. With two
	 * increments per call, spawns go to slot 0 on call 1, slot 1 on call 2, and slot 0 again on
	 * call 4.
	 */
	private int shotCounter = 2;
	/**
	 * The counter starts at 3, so the first increment gives 0. With two increments per call and a
	 * period of 4, zero always falls on i = 0, every second call, so in stage 1 only upperRow[0]
	 * is placed.
	 */
	private int frameCounter = 3;

	public Wave(final GameCanvas canvas, final LoadedImage bossImage,
			final LoadedImage image, int kind) {
		this.canvas = canvas;
		this.bossImage = bossImage;
		int i;
		this.upperRow = new Sprite[2];
		for (i = 0; i < 2; ++i)
			this.upperRow[i] = new Sprite(canvas, image, kind);
		this.middleRow = new Sprite[2];
		for (i = 0; i < 2; ++i)
			this.middleRow[i] = new Sprite(canvas, image, kind);
		this.lowerRow = new Sprite[2];
		for (i = 0; i < 2; ++i)
			this.lowerRow[i] = new Sprite(canvas, image, kind);
	}

	public final void steer(final int halfWidth, final int playerHalfWidth) {
		if (!this.active)
			return;
		if (this.turning) {
			// Moving 1 pixel per call keeps the pursuit slow; x stops moving once x + halfWidth equals
			// playerX + playerHalfWidth.
			if (this.x + halfWidth > GameLevel.playerX + playerHalfWidth)
				--this.x;
			else if (this.x + halfWidth < GameLevel.playerX + playerHalfWidth)
				++this.x;
		} else {
			// Before turning, the boss moves down 2 pixels per call until y passes 10. From y 0
			// this takes six calls (2, 4 up to 12).
			this.y += 2;
			if (this.y > 10)
				this.turning = true;
		}
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void update() {
		// The boss is drawn before its shots, so the shots appear on top of it.
		if (this.active)
			this.canvas.drawImage(this.x, this.y, this.bossImage.width,
					this.bossImage.height, 0, 0, this.bossImage);
		if (this.active) {
			int i, j, k, l;

			// A stage outside 0 to 2 draws the boss but spawns and moves no shots.
			if (GameLevel.stage == 0) {
				for (j = 0; j < 2; ++j) {
					this.shotCounter = ++this.shotCounter % 3;
					if (this.shotCounter != 0)
						continue;
					if (!this.upperRow[j].alive) {
						// Spawn points are offsets from the boss's top-left corner. The j * 3 term
						// puts the two upper shots 3 pixels apart vertically.
						k = this.x + 6;
						l = this.y + 42 + j * 3;
						this.upperRow[j].placeAt(k, l);
					}
					if (!this.middleRow[j].alive) {
						k = this.x + 58;
						l = this.y + 45 + j * 5;
						this.middleRow[j].placeAt(k, l);
					}
				}
			} else if (GameLevel.stage == 1) {
				for (i = 0; i < 2; ++i) {
					this.frameCounter = ++this.frameCounter % 4;
					if (this.frameCounter == 0) {
						if (!this.upperRow[i].alive) {
							k = this.x + 23;
							l = this.y + 80;
							this.upperRow[i].placeAt(k, l);
						}
					}
				}
			} else if (GameLevel.stage == 2) {
				for (j = 0; j < 2; ++j) {
					this.shotCounter = ++this.shotCounter % 3;
					if (this.shotCounter != 0)
						continue;
					if (!this.upperRow[j].alive) {
						k = this.x + 45;
						l = this.y + 58;
						this.upperRow[j].placeAt(k, l);
					}
					if (!this.middleRow[j].alive) {
						k = this.x + 20;
						l = this.y + 38;
						this.middleRow[j].placeAt(k, l);
					}
					if (!this.lowerRow[j].alive) {
						k = this.x + 71;
						l = this.y + 38;
						this.lowerRow[j].placeAt(k, l);
					}
				}
			}
		}

		// Each live shot can hit the player at most once, because hitPlayerHard kills it on contact
		// and it is removed before drawing.
		if (this.active) {
			if (GameLevel.stage == 0) {
				for (int j = 0; j < 2; ++j) {
					// The order is advance, hit test, off-screen check, then draw. A shot that
					// hits the player or leaves the screen on this tick is therefore not drawn.
					this.upperRow[j].advance();
					this.upperRow[j].hitPlayerHard(GameLevel.playerX,
							GameLevel.playerY, GameLevel.playerSize,
							GameLevel.bodyHeight);
					this.upperRow[j].killIfOffscreen();
					this.upperRow[j].draw();
					this.middleRow[j].advance();
					this.middleRow[j].hitPlayerHard(GameLevel.playerX,
							GameLevel.playerY, GameLevel.playerSize,
							GameLevel.bodyHeight);
					this.middleRow[j].killIfOffscreen();
					this.middleRow[j].draw();
				}
			} else if (GameLevel.stage == 1) {
				for (int i = 0; i < 2; ++i) {
					this.upperRow[i].advance();
					this.upperRow[i].hitPlayerHard(GameLevel.playerX,
							GameLevel.playerY, GameLevel.playerSize,
							GameLevel.bodyHeight);
					this.upperRow[i].killIfOffscreen();
					this.upperRow[i].draw();
				}
			} else if (GameLevel.stage == 2) {
				for (int i = 0; i < 2; ++i) {
					this.upperRow[i].advance();
					this.upperRow[i].hitPlayerHard(GameLevel.playerX,
							GameLevel.playerY, GameLevel.playerSize,
							GameLevel.bodyHeight);
					this.upperRow[i].killIfOffscreen();
					this.upperRow[i].draw();

					this.middleRow[i].advance();
					this.middleRow[i].hitPlayerHard(GameLevel.playerX,
							GameLevel.playerY, GameLevel.playerSize,
							GameLevel.bodyHeight);
					this.middleRow[i].killIfOffscreen();
					this.middleRow[i].draw();

					this.lowerRow[i].advance();
					this.lowerRow[i].hitPlayerHard(GameLevel.playerX,
							GameLevel.playerY, GameLevel.playerSize,
							GameLevel.bodyHeight);
					this.lowerRow[i].killIfOffscreen();
					this.lowerRow[i].draw();
				}
			}
		}
	}
}
