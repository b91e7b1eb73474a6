/*
 * Fires single Harpoons by hand on stage 0 and steps them with update, 40 ms of game time each, to
 * check where each type stops, turns or ends. up builds a straight shot rising 384 per update, and
 * flyToStop runs it until an update rises by anything else. Each test first clears bubbles and
 * enemies, so only the stage layout and the enemies placed here meet the shot.
 */
package veldator.pang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Where each kind of harpoon stops: blocks, breakable runs, the ceiling, sticking, turning, bouncing. */
public class HarpoonRulesTest {
	@Before
	public void load() {
		Play.stage(0); // wall of blocks on row 20 (cols 16-24), breakable run on row 12 (cols 5-9)
		GameState.bubbles.removeAllElements();
		GameState.enemies.removeAllElements();
	}

	private static Harpoon up(int type, int x, int y, int give) {
		return new Harpoon(type, x, y, 0, -384, 0, 0, 1, 0, 0, false, give);
	}

	private static void update(Harpoon h) {
		GameState.gameTime += 40;
		h.update();
	}

	// Updates until the tip no longer rises at full speed (or 60 times).
	private static void flyToStop(Harpoon h) {
		// y holds the tip before the last update. On the first pass the difference is 0, so the
		// loop always runs at least once.
		for (int i = 0, y = h.getY(); i < 60 && y - h.getY() == (i == 0 ? 0 : 384); i++) {
			y = h.getY();
			update(h);
		}
	}

	@Test
	public void aBlockStopsAShotBelowItAndEndsItNextUpdate() {
		Harpoon h = up(0, 16 * 512 + 256, 12000, 1);
		flyToStop(h);
		assertTrue(h.isHitWall());
		// 21 * 512 is the lower edge of block row 20, so the tip is held just under it. The shot
		// stays active for one more update.
		assertEquals(21 * 512, h.getY());
		assertTrue(h.isActive());
		update(h);
		assertFalse(h.isActive());
	}

	@Test
	public void aBreakableRunIsClearedAndCostsTheShot() {
		Harpoon h = up(0, 7 * 512 + 256, 8000, 1);
		flyToStop(h);
		for (int col = 5; col <= 9; col++) {
			assertEquals(0, GameState.tileMap.tileAt(12, col));
		}
		// 13 * 512 is the lower edge of row 12. Breaking the run stops the tip there without
		// counting as a wall hit.
		assertEquals(13 * 512, h.getY());
		assertFalse(h.isHitWall());
		update(h);
		assertFalse(h.isActive());
	}

	@Test
	public void theTopEdgeEndsAShotInAnOpenColumn() {
		// Clearing tile (row 0, column 3) opens that column up to the top edge.
		GameState.tileMap.setTileAt(0, 3, (short) 0);
		Harpoon h = up(0, 3 * 512 + 256, 3000, 1);
		for (int i = 1; i <= 6; i++) {
			update(h);
			assertEquals(3000 - 384 * i, h.getY());
		}
		// Six updates take the tip from 3000 to 3000 - 6 * 384 = 696. A seventh would reach 312,
		// above 512, so the tip is held at 512.
		update(h); // the tip would pass above 512
		assertTrue(h.isHitWall());
		assertEquals(512, h.getY());
		update(h);
		assertFalse(h.isActive());
	}

	@Test
	public void aStickyShotHoldsForItsDelayThenDrainsOnePerUpdate() {
		Harpoon h = up(1, 16 * 512 + 256, 12000, 2);
		flyToStop(h);
		assertEquals(1, h.state);
		long stuck = GameState.gameTime;
		update(h);
		assertEquals(2, h.state);
		// The shot must stay active at the block's edge until stuck plus delayTimes[0] plus 80 ms.
		// The next update then ends it.
		while (GameState.gameTime < stuck + LayoutConfig.delayTimes[0] + 80) {
			update(h);
			assertTrue(h.isActive());
			assertEquals(21 * 512, h.getY());
		}
		update(h);
		assertFalse(h.isActive());
	}

	@Test
	public void aChainTurnsSidewaysOnceAndStopsAtTheSideWall() {
		for (int dir = 0; dir <= 2; dir += 2) {
			// For dir 0 and 2, two updates lift a type-4 shot from 5000 to 4232, and tryExtend
			// succeeds only once. The next update moves it 384 sideways, to 3384 for dir 2 or 2616
			// for dir 0. It then stops at 29 * 512 or 512 at the same height.
			Harpoon h = new Harpoon(4, 3000, 5000, 0, -384, 0, 0, 2, 0, dir, false, 1);
			update(h);
			update(h);
			assertTrue(h.tryExtend());
			assertFalse(h.tryExtend());
			update(h);
			assertEquals(dir == 2 ? 3384 : 2616, h.getX());
			assertEquals(4232, h.getY());
			for (int i = 0; i < 60 && h.isActive(); i++) {
				update(h);
			}
			assertEquals(dir == 2 ? 29 * 512 : 512, h.getX());
			assertEquals(4232, h.getY());
		}
	}

	@Test
	public void aBouncingShotTurnsAtEachBlockUntilItsBouncesAreUsed() {
		Harpoon h = new Harpoon(6, 9000, 4000, 384, -384, 0, 0, 2, 0, 0, false, 1);
		String turns = "";
		for (int i = 0; i < 100 && h.isActive(); i++) {
			int x = h.getX(), y = h.getY();
			update(h);
			// Records each change of direction as the sign of x, then of y. Updates that leave the
			// shot in place add nothing.
			String way = (h.getX() > x ? "+" : "-") + (h.getY() > y ? "+" : "-");
			if ((h.getX() != x || h.getY() != y) && !turns.endsWith(way)) {
				turns += " " + way;
			}
		}
		assertEquals(" +- ++ -+", turns); // ceiling flips y, right wall flips x, the floor ends it
		assertFalse(h.isActive());
		assertTrue(h.getY() > 14000);
	}

	@Test
	public void aChainsSidewaysSegmentHitsAnEnemyOnItsLine() {
		Harpoon h = new Harpoon(4, 3000, 5000, 0, -384, 0, 0, 2, 0, 2, false, 1);
		update(h);
		update(h);
		h.tryExtend();
		Enemy e = new Enemy(2, 4500, 4232); // its lower edge on the segment's line
		GameState.enemies.addElement(e);
		for (int i = 0; i < 5 && !e.isDead(); i++) {
			update(h);
		}
		assertTrue(e.isDead());
	}

	@Test
	public void aShotSpentOnAnEnemyItPassesEndsNextUpdate() {
		Enemy e = new Enemy(2, 3000 + 496, 11900); // its left edge on the shot's line
		GameState.enemies.addElement(e);
		Harpoon h = up(0, 3000, 12000, 1);
		update(h);
		// The shot kills the enemy in its first update, then ends on the next one.
		assertTrue(e.isDead());
		update(h);
		assertFalse(h.isActive());
	}
}
