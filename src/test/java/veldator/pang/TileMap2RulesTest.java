/*
 * Checks that the tile-type predicates accept exactly the expected types, and that lookupIndex
 * maps a position of 512 units per cell to the tile stored there. Positions past the grid clamp to
 * the last column or row, and a negative x gives -1.
 */
package veldator.pang;

import static org.junit.Assert.assertEquals;

import java.util.function.IntPredicate;

import org.junit.Before;
import org.junit.Test;

/** The tile-type predicates, and lookupIndex clamping positions to the 30 x 29 grid. */
public class TileMap2RulesTest {
	@Before
	public void load() {
		Play.stage(0);
	}

	// The tile types from -1 to 9 that the predicate accepts.
	private static String accepted(IntPredicate p) {
		String s = "";
		// Starting at -1 means a predicate that accepted -1 would show up as "-1" in the string.
		for (int t = -1; t <= 9; t++) {
			s += p.test(t) ? t : "";
		}
		return s;
	}

	@Test
	public void eachPredicateAcceptsItsTypes() {
		// isWallType and isSurfaceType are called on a sheet instance; the other predicates are
		// static.
		TileMap2 sheet = GameState.tileMap.getSheet(0);
		assertEquals("1278", accepted(TileMap2::isBlockType));
		assertEquals("123458", accepted(sheet::isWallType));
		assertEquals("1234578", accepted(sheet::isSurfaceType));
		assertEquals("345", accepted(TileMap2::isHazardType));
		assertEquals("67", accepted(TileMap2::isLadderType));
		assertEquals("06", accepted(TileMap2::isEmptyType));
		assertEquals("8", accepted(TileMap2::isPlatformType));
	}

	@Test
	public void lookupIndexClampsToTheLastColumnAndRowAndDropsTransformBits() {
		// setTileAt takes (row, col), so this is row 5, col 29; the bits from 10 up should not
		// appear in the lookup result.
		GameState.tileMap.setTileAt(5, 29, (short) (3 << 10 | 11));
		GameState.tileMap.setTileAt(28, 4, (short) 12);
		GameState.tileMap.setTileAt(28, 29, (short) 13);
		assertEquals(11, TileMap2.lookupIndex(29 * 512, 5 * 512));
		// Column 30 is clamped to 29, and y 5 * 512 + 511 is still in row 5.
		assertEquals(11, TileMap2.lookupIndex(30 * 512, 5 * 512 + 511));
		assertEquals(11, TileMap2.lookupIndex(90000, 5 * 512));
		// Row 29 is clamped to row 28, the last of the 29 rows.
		assertEquals(12, TileMap2.lookupIndex(4 * 512, 29 * 512));
		assertEquals(12, TileMap2.lookupIndex(4 * 512 + 511, 90000));
		assertEquals(13, TileMap2.lookupIndex(90000, 90000));
		// A negative x is not clamped to column 0; it gives -1.
		assertEquals(-1, TileMap2.lookupIndex(-512, 5 * 512));
	}
}
