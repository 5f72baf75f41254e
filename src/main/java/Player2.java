/**
 * Shots and bonus shots share static state. specialIndex selects one special shot whose death drops
 * a pickup.
 */
public final class Player2 {
	public static boolean specialPicked = false, pickupActive = false;
	public static int specialIndex;
	public static int pickupTimer = 0;
	public static boolean bonusActive = false;
	public static int bonusX, bonusY;
	public static int bonusTimer = 0;
	private int lastRow = 0;
	private static int maxShots = 5;
	public static boolean bossFight, bonusPlaced, pickupPlaced;

	/**
	 * Tile ids from which tryFire refuses to launch a shot.
	 */
	public static int[] blockedTiles = { 21, 22, 25, 26, 9, 10, 36, 43, 44 };
	public Enemy[] shots = new Enemy[maxShots], bonusShots = new Enemy[maxShots];
	private static int pickupTile = 43;
	private int fireDelay = 0;
	public static int pickupX, pickupY;

	public Player2(final GameCanvas canvas, final LoadedImage enemyImage,
			final LoadedImage senemyImage, final LoadedImage explosionImage,
			final LoadedImage bulletImage) {
		int i;
		for (i = 0; i < maxShots; ++i) {
			this.shots[i] = new Enemy(canvas, enemyImage, explosionImage,
					bulletImage);
			this.bonusShots[i] = new Enemy(canvas, senemyImage, explosionImage,
					bulletImage);
		}
	}

	/**
	 * Each call picks a random visible cell. It spawns bonus shots for pickup tiles on row yTile
	 * once per row, and fires a regular shot only when the picked cell lies on the border of the
	 * visible area.
	 */
	public final void tryFire(final GameCanvas canvas, final int yTile,
			final int xTile) {
		int i;
		if (Player2.bossFight)
			return;
		final int xPick = canvas.randomUpTo(0, TileMap.visibleCols - 2), yPick = canvas
				.randomUpTo(0, TileMap.visibleRows - 2);
		final int x = xTile + xPick, y = yTile + yPick;
		// Spawn bonus shots at pickup tiles of row yTile, once per row
		for (i = xTile; i < xTile + TileMap.visibleCols - 2; ++i) {
			// lastRow remembers the last row scanned, so the same row is not scanned twice in a
			// row. It is set on the last column of the scan.
			if (yTile == this.lastRow)
				break;
			if (i == xTile + TileMap.visibleCols - 3)
				this.lastRow = yTile;
			if (TileMap.mapData[yTile][i] == pickupTile)
				for (int k = 0; k < maxShots; ++k)
					if (!this.bonusShots[k].live) {
						this.bonusShots[k]
								.spawn((i - xTile) * TileMap.tileWidth
										+ GameLevel.momentumX + 14,
										GameLevel.momentumY - 14, 1);
						break;
					}
		}
		// Fire only from the border of the visible area and never from a blocked tile
		for (i = 0; i < Player2.blockedTiles.length; ++i) {
			// A picked cell inside the border returns on the first check, so only edge cells can
			// fire.
			if (x == xTile || x == xTile + TileMap.visibleCols - 2) {
				if (TileMap.mapData[y][x] == Player2.blockedTiles[i])
					return;
			} else if (y == yTile || y == yTile + TileMap.visibleRows - 2) {
				if (TileMap.mapData[y][x] == Player2.blockedTiles[i])
					return;
			} else
				return;
		}
		// Only every tenth call that reaches this point fires, using the first inactive slot. If
		// all 5 slots are busy, nothing fires.
		this.fireDelay = ++this.fireDelay % 10;
		if (this.fireDelay == 0)
			for (i = 0; i < maxShots; ++i)
				if (!this.shots[i].live) {
					this.shots[i].spawn(xPick * TileMap.tileWidth + GameLevel.momentumX,
							yPick * TileMap.tileHeight + GameLevel.momentumY, 1);
					break;
				}
	}

	/**
	 * Picks the special shot index once; later calls keep the first pick until specialPicked is reset.
	 */
	public static final void initIndex(final GameCanvas canvas) {
		if (Player2.specialPicked)
			return;
		Player2.specialIndex = canvas.randomDirection();
		Player2.specialPicked = true;
	}

	public final void draw(final GameCanvas canvas, final LoadedImage bonusImage) {
		if (Player2.pickupActive) {
			// The position is captured once, on the pickup's first frame, so the marker stays where
			// the special shot died.
			if (!Player2.pickupPlaced) {
				Player2.pickupX = this.shots[Player2.specialIndex].x;
				Player2.pickupY = this.shots[Player2.specialIndex].y;
				Player2.pickupPlaced = true;
			}
			// The strip has 4 frames of width/4 each. The frame matches specialIndex here, while the
			// bonus marker below always uses frame 3.
			canvas.drawImage(Player2.pickupX, Player2.pickupY, bonusImage.width >> 2,
					bonusImage.height, (Player2.specialIndex * bonusImage.width) >> 2,
					0, bonusImage);
		}
		if (Player2.bonusActive) {
			if (!Player2.bonusPlaced) {
				Player2.bonusX = this.bonusShots[Player2.specialIndex].x;
				Player2.bonusY = this.bonusShots[Player2.specialIndex].y;
				Player2.bonusPlaced = true;
			}
			canvas.drawImage(Player2.bonusX, Player2.bonusY, bonusImage.width >> 2,
					bonusImage.height, (3 * bonusImage.width) >> 2, 0, bonusImage);
		}
	}

	public final void setOffset(final int xOff, final int yOff) {
		for (int j = 0; j < maxShots; ++j) {
			this.shots[j].update(xOff, yOff, true);
			this.bonusShots[j].update(xOff, yOff, false);
		}
	}
}
