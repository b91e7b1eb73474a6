/*
 * Maps world coordinates to tile type codes. The constructor sizes a byte table with one entry per
 * frame of the level sheet, load fills it from a resource, and tileAt turns a position into a tile
 * id via the level map and then into that id's type. The static sheet is shared by every instance
 * and by drawTile, so the last constructor or setImage call decides what is drawn. Some of the
 * predicates below overlap: 7 is both ladder and block, and 6 is both ladder and empty.
 */
package veldator.pang;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.SpriteSheet;
import z.veldator.j2me.util.Resources;

public final class TileMap2 {
	private   int maxIndex;
	private byte[]     data  = null;
	public  static SpriteSheet image;

	public TileMap2(String str) {
	 image = new SpriteSheet(Resources.getInstance().load(str, false), 0, 1, true, false);
    	image.setPalette(GameState.palettes[GameState.paletteIndex]);
		maxIndex = image.maxFrame;
		data = new byte[maxIndex+1];
	}
	public static void setImage(SpriteSheet image2) {
		image = image2;

	}

	private void setTile(int pos, final byte tile) {
		if (pos < 0 || pos > maxIndex) {
			return;
		}

		data[pos] = tile;
	}

	public final byte tileAt(final int x, final int y) {
		return cellAt(lookupIndex(x, y));
	}

	// Cells are 512 units wide; coordinates are clamped to the 30x29 grid.
	public static short lookupIndex(final int x, final int y) {
		final int ti  = x / 512;
		final int tj  = y / 512;
		final int ni  = ti < 30 ? ti : 29;
		final int nj  = tj < 29 ? tj : 28;
		      short cell;
		      
		// GameState.tileMap takes row then column; a real id keeps only its low 10 bits (1025
		// becomes 1) while -1 passes through unmasked. Example: x 1000, y 15000 gives column 1 and
		// row 29, clamped to 28.
		if ((cell = GameState.tileMap.tileAt(nj, ni)) != -1) {
			cell &= 1023;
		}

		return cell;
	}

	public final byte cellAt(final short pos) {
		if (pos < 0 || pos > maxIndex)
			return -1;

		return data[pos];
	}

	static void drawTile(final Graphics g, final int x, final int y, final int tile, final int f) {
		if (tile == -1)
			return;

		image.drawFrame(g, tile, x, y, f);
	}

	public final void load(final String res) {
		try {
			final byte[]            temp = Resources.getInstance().load(res, true);
			final ByteArrayInputStream is   = new ByteArrayInputStream(temp);
			final DataInputStream   ds   = new DataInputStream(is);
			int i = 0;

			// Reads one byte per table entry; any exception, such as running out of data, is
			// swallowed and leaves the unread entries as they were.
			while (i < maxIndex + 1) {
				setTile(i, ds.readByte());
				i++;
			}

			ds.close();
			return;
		} catch (Exception e) {
		}
	}

	// Reloads the type table of the level's tile sheet.
	public static void refreshTiles(final String levelName) {
		GameState.tileMap.loadTypes(0, levelName + ".typ");
	}

	public static final boolean isBlockType(final int tile) {
		return tile == 1 || tile == 2
			|| tile == 7 || tile == 8;
	}

	public final boolean isWallType(final int tile) {
		return tile == 1       || tile == 2
			|| isHazardType(tile) || tile == 8;
	}

	public static final boolean isHazardType(final int tile) {
		return tile == 3 || tile == 4
			|| tile == 5;
	}

	public final boolean isSurfaceType(final int tile) {
		return tile == 1  || tile == 2
			|| isHazardType(tile) || tile == 8
			|| tile == 7;
	}

	public static final boolean isGroundType(final int tile) {
		return tile == 1;
	}

	public static final boolean isLadderType(final int tile) {
		return tile == 6 || tile == 7;
	}

	public static final boolean isEmptyType(final int tile) {
		return tile == 0     || tile == 6;
	}

	public static final boolean isPlatformType(final int tile) {
		return tile == 8;
	}
}
