package veldator.pang;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Backdrop.clearRun clears a breakable run (24 .. 27 across, 20 .. 23 down) as one piece. */
public class BackdropRulesTest {
	@Before
	public void load() {
		Play.stage(2); // run across: row 10, cols 18-23; run down: col 6, rows 12-17
		GameState.walkers.removeAllElements();
		GameState.items.removeAllElements();
	}

	// The cells from (row, col) on, stepping by (dr, dc), as one string of tile numbers.
	private static String cells(int row, int col, int dr, int dc, int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(GameState.tileMap.tileAt(row + i * dr, col + i * dc)).append(' ');
		}
		return s.toString().trim();
	}

	private static void put(int row, int col, int dr, int dc, int... tiles) {
		for (int i = 0; i < tiles.length; i++) {
			GameState.tileMap.setTileAt(row + i * dr, col + i * dc, (short) tiles[i]);
		}
	}

	@Test
	public void aRunAcrossClearsWholeFromAnyCellAndStopsAtItsMarkers() {
		for (int col : new int[] { 18, 20, 23 }) {
			// hazard neighbours of another run on both sides must stay
			put(10, 17, 0, 1, 25, 24, 25, 25, 25, 25, 27, 25);
			Backdrop.clearRun(col * 512 + 100, 10 * 512 + 500);
			assertEquals("from col " + col, "25 0 0 0 0 0 0 25", cells(10, 17, 0, 1, 8));
		}
	}

	@Test
	public void aRunDownClearsWholeFromAnyCellAndStopsAtItsMarkers() {
		for (int row : new int[] { 12, 15, 17 }) {
			put(11, 6, 1, 0, 21, 20, 21, 21, 21, 21, 23, 21);
			Backdrop.clearRun(6 * 512 + 256, row * 512 + 256);
			assertEquals("from row " + row, "21 0 0 0 0 0 0 21", cells(11, 6, 1, 0, 8));
		}
	}

	@Test
	public void aHiddenItemInAClearedCellDropsAsAWalker() {
		GameState.placeItem(10, 20, 12); // inside the run
		GameState.placeItem(10, 23, 13); // on its end marker
		GameState.placeItem(9, 20, 14); // above the run: stays hidden
		Backdrop.clearRun(19 * 512, 10 * 512);
		assertEquals(1, GameState.items.size());
		assertEquals(14, ((Pickup) GameState.items.elementAt(0)).kind);
		assertEquals(2, GameState.walkers.size());
		String drops = "";
		for (int i = 0; i < 2; i++) {
			Walker w = (Walker) GameState.walkers.elementAt(i);
			drops += w.getType() + "@" + w.getX() + "," + w.getY() + " ";
		}
		assertEquals("12@10496,5376 13@12032,5376 ", drops);
	}

	@Test
	public void drawPaintsNothingWithoutABitmap() {
		Backdrop.releaseBuffer();
		Backdrop.draw(Image.createImage(240, 320).getGraphics(), 0, 0);
	}
}
