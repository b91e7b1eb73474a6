/*
 * Checks what GameState.loadStage builds for stage 0, then how its bubbles and the hero move under
 * ticks and under arrow keys sent through Play.
 */
package veldator.pang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Starting a stage from the level file, and the hero's moves in it. */
public class StageJobTest {

	@Test
	public void firstStageStandsWhereItsEventsSay() {
		Play.stage(0);
		assertEquals(7680, GameState.hero.getX());
		assertEquals(14336, GameState.hero.getY());
		assertEquals(2, GameState.bubbles.size());
		Bubble big = (Bubble) GameState.bubbles.elementAt(0);
		Bubble small = (Bubble) GameState.bubbles.elementAt(1);
		assertEquals(3840, big.getX());
		assertEquals(3840, big.getY());
		assertEquals(1, big.getSizeIndex());
		assertEquals(2, small.getSizeIndex());
		assertEquals(12160, small.getX());
		assertEquals(2560, small.getY());
		assertEquals(24, GameState.tileMap.tileAt(12, 5));
		assertEquals(120, GameState.remainingTime);
		Pickup item = (Pickup) GameState.items.elementAt(0);
		// The item's cell as row * 30 + col must be row 12, column 7, inside the run of tile 24.
		assertEquals(12 * 30 + 7, item.row * 30 + item.col);
		assertEquals(6, item.kind);
	}

	@Test
	public void bubblesBounceOnTheirOwn() {
		Play.stage(0);
		Bubble big = (Bubble) GameState.bubbles.elementAt(0);
		GameState.bubbles.removeElementAt(1);
		int lowest = 0;
		int after = Integer.MAX_VALUE;
		for (int i = 0; i < 80; i++) {
			Play.ticks(1);
			// lowest tracks the deepest y so far, and after tracks the highest point since then.
			// Together they show a fall and a rise of over 1000 each.
			if (big.getY() > lowest) {
				lowest = big.getY();
				after = Integer.MAX_VALUE;
			} else {
				after = Math.min(after, big.getY());
			}
		}
		assertTrue(lowest > 3840 + 1000);
		assertTrue(after < lowest - 1000);
	}

	@Test
	public void arrowsWalkTheHeroAndClimbTheLadder() {
		Play.stage(0);
		Play.quiet();
		Hero hero = GameState.hero;
		int right = Mid.canvas.getKeyCode(Canvas.RIGHT);
		Play.press(right);
		Play.ticks(5);
		Play.release(right);
		// Five ticks of holding right move the hero 320 each, so it reaches 7680 + 1600 = 9280.
		assertEquals(7680 + 5 * 320, hero.getX());
		// 10496 is 20 * 512 + 256, the middle of column 20. From there, 40 ticks of UP must take
		// the hero to 10240, which is 20 * 512.
		hero.posX = 10496;
		int up = Mid.canvas.getKeyCode(Canvas.UP);
		Play.press(up);
		Play.ticks(40);
		Play.release(up);
		assertEquals(10240, hero.getY());
	}
}
