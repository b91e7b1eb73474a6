/*
 * Steps a Walker on stage 0, where the ground of row 28 starts at y 14336 = 28 * 512, moving game
 * time 40 ms per update. The tests check the fall of 128 per update, the landing exactly on the
 * ground, resting in state 1, blinking in state 2, and going inactive. A walker dropped on the
 * hero schedules event 7 once.
 */
package veldator.pang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** A dropped item falls to the ground, rests, blinks and goes. */
public class WalkerRulesTest {
	@Before
	public void load() {
		Play.stage(0); // ground (type 1) on row 28, the hero at x 7680
		GameState.harpoonGroups.removeAllElements();
	}

	private static void update(Walker w) {
		// Time moves before update, so every timing below counts in 40 ms frames.
		GameState.gameTime += 40;
		w.update();
	}

	@Test
	public void itFallsUntilAGroundTileThenRests() {
		Walker w = new Walker(22 * 512 + 256, 9000, 16, 16, 5000, 0, 0); // above row 20, whose blocks are not ground
		// From 9000 the loop ends at 14248, because 14248 + 128 passes 14336; the next update
		// stops at 14336 instead of overshooting.
		for (int y = 9000; y + 128 < 14336; y += 128) {
			assertEquals(y, w.getY());
			update(w);
		}
		update(w);
		assertEquals(14336, w.getY());
		assertEquals(1, w.state);
		update(w);
		assertEquals(14336, w.getY());
	}

	@Test
	public void itRestsForDelayLess2000ThenBlinks2000ThenGoes() {
		// The walker starts 100 above the ground, so one update lands it; with a delay of 3000 it
		// rests for 1000 ms.
		Walker w = new Walker(3000, 14336 - 100, 16, 16, 3000, 0, 0);
		update(w);
		long landed = GameState.gameTime;
		assertEquals(1, w.state);
		while (GameState.gameTime < landed + 1000) {
			update(w);
			assertEquals(1, w.state);
		}
		update(w);
		assertEquals(2, w.state);
		// It blinks from landing + 1040 and is still active at landing + 3040; the update at +
		// 3080 ends it.
		while (GameState.gameTime < landed + 3040) {
			update(w);
			assertTrue(w.isActive());
		}
		update(w);
		assertFalse(w.isActive());
	}

	@Test
	public void aDynamiteGrantsItsEventOnceWhileTheHeroStaysOnIt() {
		Hero hero = GameState.hero;
		Walker w = new Walker(hero.getX(), hero.getY() - 256, 7, 7, 5000, LayoutConfig.scoreRewards[7], 0);
		update(w);
		long[] event = (long[]) hero.getScheduledEvents().lastElement();
		assertEquals(7, event[0]);
		long expiry = event[1];
		update(w);
		update(w);
		// Further updates while the hero stays on it leave the scheduled expiry unchanged.
		assertEquals(expiry, event[1]);
	}
}
