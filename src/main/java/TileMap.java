/*
 * Loads a level's base and overlay tile grids into static arrays that the sprites and shot code
 * read and change. It then draws a window of visibleCols by visibleRows cells from a tile sheet.
 * loadLevel must run before any draw call, because the draw methods index straight into mapData
 * and overlayData. Bonus markers recorded by Sprite.claimCell are drawn between the two layers by
 * drawLayers.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class TileMap {
	public int cols;
	private int rows;
	private LoadedImage bonusImage, tiles;
	public static byte[][] mapData, overlayData;
	public static int tileWidth = 24;
	public static int tileHeight = 24;
	private GameCanvas canvas;
	/**
	 * Tile value v is 1-based: it sits at column (v - 1) % 4 and row (v - 1) / 4 of the tile
	 * sheet.
	 */
	private static int tilesPerRow = 4;
	public static int visibleCols = 9;
	public static int visibleRows = 10;
	/**
	 * Each marker has a frame index into bonusImage. It starts at 0 and switches to 1 after the
	 * marker's first draw.
	 */
	public static int[] bonusFrames;
	public static boolean[] bonusFlags;
	public static int[] bonusX, bonusY;
	public static int bonusCount = 0;

	public TileMap(final GameCanvas canvas) {
		super();
		this.canvas = canvas;
		this.rows = 0;
		this.cols = 0;
	}

	/**
	 * Resets the bonus markers and loads the level from /res/data/<levelNum>.data. The header is
	 * cols then rows, followed by the full base grid and then the full overlay grid.
	 */
	public final boolean loadLevel(final int levelNum,
			final LoadedImage tiles, final LoadedImage bonusImage) {
		// The old grids are cleared first, so a failed load leaves no grids from the previous
		// level.
		TileMap.mapData = null;
		TileMap.overlayData = null;
		this.bonusImage = bonusImage;
		this.tiles = tiles;

		TileMap.bonusFrames = new int[2];
		TileMap.bonusX = new int[2];
		TileMap.bonusY = new int[2];
		TileMap.bonusFlags = new boolean[2];
		TileMap.bonusCount = 0;
		for (int i = 0; i < 2; ++i) {
			TileMap.bonusFrames[i] = 0;
			TileMap.bonusX[i] = -1;
			TileMap.bonusY[i] = -1;
			TileMap.bonusFlags[i] = false;
		}

		final String fileName = "/res/data/" + String.valueOf(levelNum)
				+ ".data";
		// Any exception while reading is swallowed and the method still returns true. If the
		// header fails, mapData stays null. If a later read fails, the unread cells stay 0.
		final InputStream in = getClass().getResourceAsStream(fileName);
		final DataInputStream dis = new DataInputStream(in);

		try {
			this.cols = dis.readByte();
			// second header byte is read unsigned
			int rowCount = dis.readByte();
			// For example, a byte read as -56 becomes 200.
			if (rowCount < 0)
				rowCount = rowCount + 256;

			this.rows = rowCount;
			// The arrays are sized [rows][cols] while the fill and all readers use the same order,
			// so the first index runs over the count given by the second header byte.
			TileMap.mapData = new byte[this.rows][this.cols];
			TileMap.overlayData = new byte[this.rows][this.cols];

			for (int i = 0; i < this.rows; i++) {
				for (int j = 0; j < this.cols; j++) {
					TileMap.mapData[i][j] = dis.readByte();
				}
			}

			for (int i = 0; i < this.rows; i++) {
				for (int j = 0; j < this.cols; j++) {
					TileMap.overlayData[i][j] = dis.readByte();
				}
			}

		} catch (final Exception ignored) {
		} finally {
			try {
				dis.close();
			} catch (final Exception ignored) {
			}
		}

		return true;
	}

	public final void drawLayers(final int mapX, final int mapY,
			final int offsetX, final int offsetY) {
		int tileX, tileY, firstImageCol, firstImageRow;
		int drawX, drawY;
		tileY = 0;
		int i, j;

		// The window starts at row mapY and column mapX, so mapY + 10 must not exceed rows and
		// mapX + 9 must not exceed cols. Screen position is offset plus 24 times the local index:
		// for example, tileX 3 draws at offsetX + 72.
		for (i = mapY; i < mapY + TileMap.visibleRows; ++i) {
			tileX = 0;
			for (j = mapX; j < mapX + TileMap.visibleCols; ++j) {
				// For example, tile value 6 gives sheet column 1 and row 1, so the source is (24,
				// 24).
				firstImageCol = (TileMap.mapData[i][j] - 1) % TileMap.tilesPerRow;
				firstImageRow = (TileMap.mapData[i][j] - 1) / TileMap.tilesPerRow;

				this.canvas.drawImage(offsetX + TileMap.tileWidth * tileX, offsetY
						+ TileMap.tileHeight * tileY, TileMap.tileWidth,
						TileMap.tileHeight, firstImageCol * TileMap.tileWidth,
						TileMap.tileHeight * firstImageRow, this.tiles);
				// bonus markers placed on this cell
				drawX = offsetX + TileMap.tileWidth * tileX;
				drawY = offsetY + TileMap.tileHeight * tileY;
				// Markers are drawn after the base tile and before the overlay tile, so overlay
				// tiles cover them.
				for (int k = 0; k < TileMap.bonusCount; ++k) {
					if (TileMap.bonusFlags[k]) {
						if (TileMap.bonusX[k] == j && TileMap.bonusY[k] == i) {
							this.canvas.drawImage(drawX, drawY, TileMap.tileWidth,
									TileMap.tileHeight, TileMap.bonusFrames[k]
											* TileMap.tileWidth, 0, this.bonusImage);
							if (TileMap.bonusFrames[k] == 0)
								TileMap.bonusFrames[k] = 1;
						}
					}
				}

				// An overlay value of 0 means the cell is empty and nothing is drawn.
				if (TileMap.overlayData[i][j] != 0) {
					firstImageCol = (TileMap.overlayData[i][j] - 1)
							% TileMap.tilesPerRow;
					firstImageRow = (TileMap.overlayData[i][j] - 1)
							/ TileMap.tilesPerRow;
					this.canvas.drawImage(offsetX + TileMap.tileWidth * tileX, offsetY
							+ TileMap.tileHeight * tileY, TileMap.tileWidth,
							TileMap.tileHeight, firstImageCol
									* TileMap.tileWidth, TileMap.tileHeight
									* firstImageRow, this.tiles);
				}
				tileX++;
			}
			tileY++;
		}
	}

	/**
	 * Drawing only the overlay layer lets a caller put it above anything drawn after drawLayers.
	 */
	public final void drawOverlay(final int mapX, final int mapY,
			final int offsetX, final int offsetY) {
		int tileX, tileY, firstImageCol, firstImageRow;
		tileY = 0;
		int i, j;

		for (i = mapY; i < mapY + TileMap.visibleRows; ++i) {
			tileX = 0;
			for (j = mapX; j < mapX + TileMap.visibleCols; ++j) {
				if (TileMap.overlayData[i][j] != 0) {
					firstImageCol = (TileMap.overlayData[i][j] - 1)
							% TileMap.tilesPerRow;
					firstImageRow = (TileMap.overlayData[i][j] - 1)
							/ TileMap.tilesPerRow;

					this.canvas.drawImage(offsetX + TileMap.tileWidth * tileX, offsetY
							+ TileMap.tileHeight * tileY, TileMap.tileWidth,
							TileMap.tileHeight, firstImageCol
									* TileMap.tileWidth, TileMap.tileHeight
									* firstImageRow, this.tiles);
				}
				tileX++;
			}
			tileY++;
		}
	}
}
