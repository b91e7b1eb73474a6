/*
 * Checks Bubble's moves against the walls, floor and ceiling of stage 0, and a bubble's hit on the
 * hero, by calling step or update directly rather than through the game tick. load reloads the
 * stage and empties the shared bubble list, so only the bubbles built here move. reset sets the
 * static difficulty back to 0, because the floor test changes it.
 */
package veldator.pang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Bubbles bounce off walls, floor and ceiling, and a bubble touching the hero costs a life. */
public class BubbleRulesTest {
	@Before
	public void load() {
		Play.stage(0); // open field between the walls of cols 0 and 29, ceiling row 0, floor row 28
		GameState.bubbles.removeAllElements();
	}

	@After
	public void reset() {
		GameState.difficulty = 0;
	}

	private static void steps(Bubble b, int n) {
		for (int i = 0; i < n; i++) {
			b.step();
		}
	}

	@Test
	public void wallsSendABubbleBackFromTheTileEdge() {
		Bubble b = new Bubble(13980, 5000, 0, 2, 128, 0, 0, 0);
		steps(b, 2);
		// 14848 is 29 * 512, the left edge of the right wall column. Two steps from 13980 must
		// leave the bubble exactly 768 short of it, and four more must carry it over 256 further
		// left.
		assertEquals(14848 - 768, b.getX());
		steps(b, 4);
		assertTrue(b.getX() < 14080 - 256);
		b = new Bubble(1400, 5000, 0, 2, -128, 0, 0, 0);
		steps(b, 1);
		// This is the mirror case, where 512 is the right edge of wall column 0.
		assertEquals(512 + 768, b.getX());
		steps(b, 3);
		assertTrue(b.getX() > 1280 + 256);
	}

	@Test
	public void theFloorKicksABubbleUpAtTheSpeedOfTheDifficulty() {
		int[] rise = new int[2];
		for (int d = 0; d < 2; d++) {
			GameState.difficulty = d;
			Bubble b = new Bubble(3000, 13000, 0, 4, 0, 100, 0, 0);
			for (int i = 0; i < 20 && b.getY() != 14336 - 256; i++) {
				b.step();
			}
			assertEquals(14336 - 256, b.getY());
			b.step();
			rise[d] = 14336 - 256 - b.getY();
		}
		assertEquals(LayoutConfig.scrollSpeedsB[4], rise[0]);
		assertEquals(LayoutConfig.scrollSpeedsA[4], rise[1]);
	}

	@Test
	public void theCeilingTurnsARisingBubbleDownBelowIt() {
		Bubble b = new Bubble(3000, 1500, 0, 2, 0, -400, 0, 0);
		b.step();
		// The tip of the rise is held at 1279, one above 512 + 768. The next step must turn the
		// bubble down by more than 100.
		assertEquals(512 + 768 - 1, b.getY());
		b.step();
		assertTrue(b.getY() > 1279 + 100);
	}

	@Test
	public void aBubbleOnTheCapturedHeroCostsALife() {
		Hero hero = GameState.hero;
		hero.posX = 4000; // away from where every stage starts the hero
		Bubble.captureHero();
		Bubble.ticks = Bubble.maxTicks;
		new Bubble(hero.getX() - 2048, hero.getY() - 600, 0, 4, 0, 0, 0, 0).update();
		assertFalse(hero.isDying());
		Bubble b = new Bubble(hero.getX(), hero.getY() - 600, 0, 4, 0, 0, 0, 0);
		b.update();
		assertTrue(hero.isDying());
		assertEquals(2, GameState.lives);
		assertEquals(0, b.getHitLevel());
	}
}
