/*
 * Drives the whole game through Play. Each test loads a stage, arranges bubbles, items or the
 * hero, then runs GameState.tick or step and checks the shared state that results. fire presses
 * the fire key, runs one tick and releases it. Most tests start from Play.quiet, which leaves one
 * frozen bubble so the stage is not cleared under them. unfreeze lets bubbles move again after
 * each test, because the moving flag is static and outlives the test.
 */
package veldator.pang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** Play as GameState drives it: shots, splits, blocks, items, enemies, deaths and stage clears. */
public class PlayJobTest {

	@After
	public void unfreeze() {
		Bubble.setMoving(true);
	}

	private static void fire() {
		Play.press(Play.FIRE);
		Play.ticks(1);
		Play.release(Play.FIRE);
	}

	@Test
	public void aShotSplitsABubbleIntoTwoSmallerOnesAndScores() {
		Play.stage(0);
		Play.quiet();
		// This places a size-1 bubble above the hero's start column 7680, where the shot rises.
		Bubble target = new Bubble(7680, 8000, 0, 1, 0, 0, 0, 0);
		GameState.bubbles.addElement(target);
		fire();
		Play.ticks(15);
		assertTrue(target.isExploded());
		assertEquals(LayoutConfig.bubbleScores[0], GameState.score);
		// The quiet bubble, the exploded target and its two halves make four, with the halves at
		// indexes 2 and 3.
		assertEquals(4, GameState.bubbles.size());
		Bubble left = (Bubble) GameState.bubbles.elementAt(2), right = (Bubble) GameState.bubbles.elementAt(3);
		assertEquals(2, left.getSizeIndex());
		Bubble.setMoving(true);
		Play.ticks(3);
		// Once bubbles move, the left half must head left and up and the right half right.
		assertTrue(left.getX() < 7680 && right.getX() > 7680 && left.getY() < 8000);
	}

	@Test
	public void theSmallestBubblesVanish() {
		Play.stage(0);
		Play.quiet();
		Bubble.setMoving(true);
		Bubble small = (Bubble) GameState.bubbles.elementAt(0);
		// This hits the quiet bubble, of size 4. The last assert accepts an empty list or a
		// finished stage, since that bubble was the only one.
		small.onHit(GameState.gameTime, 1, 0);
		for (int i = 0; i < 12; i++) {
			Play.ticks(1);
			Play.paint();
		}
		assertFalse(GameState.bubbles.contains(small));
		assertTrue(GameState.bubbles.isEmpty() || GameState.levelFinished);
	}

	@Test
	public void aHarpoonBreaksTheRunAndItsHiddenShieldIsTaken() {
		Play.stage(0);
		Play.quiet();
		// Column 6 lies under the breakable run of row 12, columns 5 to 9. The run hides an item,
		// and after 80 ticks the hero holds event 6, so one hit is absorbed.
		GameState.hero.posX = 6 * 512 + 256;
		fire();
		Play.ticks(80);
		for (int col = 5; col <= 9; col++) {
			assertEquals(0, GameState.tileMap.tileAt(12, col));
		}
		assertEquals(2, GameState.items.size());
		assertTrue(GameState.walkers.isEmpty());
		long[] shield = (long[]) GameState.hero.getScheduledEvents().elementAt(0);
		assertEquals(6, shield[0]);
		assertTrue(GameState.hero.takeHit());
		assertFalse(GameState.hero.isDying());
	}

	@Test
	public void eachWeaponModeFiresItsHarpoon() {
		Play.stage(0);
		Play.quiet();
		// Weapon mode i fires harpoon type types[i], so modes 1 and 2 swap to types 2 and 1.
		int[] types = { 0, 2, 1, 3, 4, 5, 6 };
		for (int mode = 0; mode < types.length; mode++) {
			GameState.resetHero();
			GameState.hero.setMode(mode);
			fire();
			Vector group = (Vector) GameState.harpoonGroups.elementAt(0);
			assertEquals(types[mode], ((Harpoon) group.elementAt(0)).getType());
		}
	}

	@Test
	public void inShotsModeTheLevelBubblesFallInAndEachHitCostsAShot() {
		// Every stage is loaded in shots mode, the last one first, so stage 0 remains for the
		// firing checks. After 150 ticks each level bubble must be no higher than levelWidths of
		// its size.
		for (int stage = GameState.STAGES - 1; stage >= 0; stage--) {
			Play.stage(stage);
			GameState.gameMode = 1;
			GameState.loadStage(stage);
			// Bubbles pass through the hero, so none freezes the field with a death.
			GameState.hero.addEvent(15, 20000, 0);
			Vector level = (Vector) GameState.bubbles.clone();
			Play.ticks(150);
			for (int i = 0; i < level.size(); i++) {
				Bubble bubble = (Bubble) level.elementAt(i);
				assertTrue(bubble.getY() >= LayoutConfig.levelWidths[bubble.getSizeIndex()]);
			}
		}
		int shots = GameState.shotsLeft;
		// Fires up to 200 times until a hit costs one shot. With shotsLeft at 0, firing creates no
		// harpoon group.
		for (int i = 0; i < 200 && GameState.shotsLeft == shots; i++) {
			fire();
		}
		assertEquals(shots - 1, GameState.shotsLeft);
		GameState.resetHero();
		GameState.shotsLeft = 0;
		fire();
		assertTrue(GameState.harpoonGroups.isEmpty());
	}

	@Test
	public void itemsGiveTheirEffects() {
		Play.stage(0);
		GameState.bubbles.removeAllElements();
		GameState.bubbles.addElement(new Bubble(1536, 2560, 0, 2, 0, 0, 0, 0));
		Hero hero = GameState.hero;
		int lives = GameState.lives, time = GameState.remainingTime;
		// Each item kind from 0 to 14 is spawned 512 above the hero and caught within one tick.
		// Kinds 0 to 5 set weapon mode kind + 1.
		for (int kind = 0; kind <= 14; kind++) {
			GameState.spawnItem(kind, hero.getX(), hero.getY() - 512);
			Play.ticks(1);
			if (kind < 6) {
				assertEquals(kind + 1, hero.getMode());
			}
		}
		assertEquals(lives + 1, GameState.lives);
		assertTrue(GameState.remainingTime >= time + 30);
		assertEquals(1, GameState.bonusScore);
		assertTrue(GameState.itemScore >= 800);
		assertEquals(2, Bubble.maxTicks);
		assertFalse(Bubble.isMoving());
		Bubble corner = (Bubble) GameState.bubbles.elementAt(0);
		assertEquals(2, corner.getHitLevel());
		// The dynamite keeps lighting until its end animation has been drawn, then goes off.
		for (int i = 0; i <= LayoutConfig.scoreRewards[7] / 40; i++) {
			Play.paint();
			Play.ticks(1);
		}
		assertTrue(corner.isExploded());
	}

	@Test
	public void anEnemyComesInAndIsShotForItsReward() {
		Play.stage(1);
		Play.quiet();
		// 8000 ms of 40 ms ticks, plus one, lets stage 1's enemy enter.
		Play.ticks(8000 / 40 + 1);
		assertEquals(1, GameState.enemies.size());
		Enemy crab = (Enemy) GameState.enemies.elementAt(0);
		// Places the enemy in the hero's column at 12288 so the next shot meets it.
		crab.posX = GameState.hero.getX();
		crab.posY = 12288;
		fire();
		for (int i = 0; i < 40 && !GameState.enemies.isEmpty(); i++) {
			Play.ticks(1);
		}
		assertTrue(crab.isDead());
		assertEquals(LayoutConfig.killPoints[1], GameState.score);
	}

	@Test
	public void aBubbleTouchingTheHeroCostsALifeAndTheStageRestarts() {
		Play.stage(0);
		Play.quiet();
		Hero hero = GameState.hero;
		GameState.bubbles.addElement(new Bubble(hero.getX(), hero.getY() - 1024, 0, 2, 0, 0, 0, 0));
		Bubble.setMoving(true);
		Play.ticks(2);
		assertTrue(hero.isDying());
		assertEquals(2, GameState.lives);
		// Steps at most 400 times until a new hero object appears, and each step must keep the
		// game going. The restart rebuilds stage 0's two bubbles.
		for (int i = 0; i < 400 && GameState.hero == hero; i++) {
			assertTrue(GameState.step());
		}
		assertNotSame(hero, GameState.hero);
		assertEquals(0, GameState.currentStage);
		assertEquals(2, GameState.bubbles.size());
	}

	@Test
	public void runningOutOfTimeCostsALife() {
		Play.stage(0);
		Play.quiet();
		GameState.remainingTime = 1;
		// One second runs out within 26 ticks of 40 ms, which is 1040 ms.
		Play.ticks(26);
		assertEquals(0, GameState.remainingTime);
		assertTrue(GameState.hero.isDying());
		assertEquals(2, GameState.lives);
	}

	@Test
	public void clearingTheStageMovesOnToTheNext() {
		Play.stage(0);
		GameState.bubbles.removeAllElements();
		GameState.score = 650;
		for (int i = 0; i < 200 && GameState.currentStage == 0; i++) {
			assertTrue(GameState.step());
		}
		assertEquals(1, GameState.currentStage);
		// With 650 points the cleared stage ranks 2, and the clear adds points on top.
		assertEquals(2, GameState.stageRanks[0]);
		assertTrue(GameState.score > 650);
	}
}
