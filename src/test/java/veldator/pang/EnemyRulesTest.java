/*
 * Checks Enemy's four damage paths (takeDamage, pulseDamage, scatter and flinch) and its kill
 * reward. It calls them directly on enemies of types 0 to 3 built outside the game loop. The tests
 * add 40 ms to GameState.gameTime before each update, and for pulseDamage they set the enemy's
 * clock field by hand.
 */
package veldator.pang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** How each enemy type takes hits, and the reward that only a marked kill pays. */
public class EnemyRulesTest {
	@Before
	public void load() {
		Play.stage(0);
		GameState.bubbles.removeAllElements();
		GameState.enemies.removeAllElements();
	}

	// Runs update until the enemy ends or 5 s pass.
	private static void runOut(Enemy e) {
		// 125 updates of 40 ms each make the 5 s cap.
		for (int i = 0; i < 125 && e.isActive(); i++) {
			GameState.gameTime += 40;
			e.update();
		}
		assertFalse(e.isActive());
	}

	@Test
	public void takeDamageFlinchesUntil500ThenKills() {
		Enemy e = new Enemy(0, 0, 0);
		assertTrue(e.takeDamage(499));
		assertEquals(11, e.state);
		// In state 11 further damage is refused. The loop waits, for at most 5 s of game time, for
		// state 3, after which one more point, making 499 + 1 = 500, kills.
		assertFalse(e.takeDamage(1)); // refused while flinching
		for (int i = 0; i < 125 && e.state == 11; i++) {
			GameState.gameTime += 40;
			e.update();
		}
		assertEquals(3, e.state);
		assertTrue(e.takeDamage(1));
		assertTrue(e.isDead());
		assertFalse(e.takeDamage(1));
	}

	@Test
	public void pulseDamageCountsOncePerSecondAndKillsAtTen() {
		Enemy e = new Enemy(1, 4000, 2000);
		// A pulse counts only when the clock is more than 1000 past the last counted one. 5000
		// counts, 6000 does not, and 6001 does. Pulses of 1 and 8 leave the enemy alive, 7000 is
		// too early, and at 7002 one more point reaches 10 and kills.
		e.clock = 5000;
		assertTrue(e.pulseDamage(1));
		e.clock = 6000;
		assertFalse(e.pulseDamage(1));
		e.clock = 6001;
		assertTrue(e.pulseDamage(8));
		assertFalse(e.isDead());
		e.clock = 7000;
		assertFalse(e.pulseDamage(1));
		e.clock = 7002;
		assertTrue(e.pulseDamage(1));
		assertTrue(e.isDead());
		e.clock = 9000;
		assertFalse(e.pulseDamage(1));
	}

	@Test
	public void aDiveScattersAndOnlyAForcedSecondHitKills() {
		Enemy e = new Enemy(3, 0, 0);
		assertTrue(e.scatter(false));
		assertEquals(9, e.state);
		assertFalse(e.scatter(false));
		assertFalse(e.isDead());
		assertTrue(e.scatter(true));
		assertTrue(e.isDead());
		assertFalse(e.scatter(true));
	}

	@Test
	public void flinchKillsTheBouncerAtOnce() {
		Enemy e = new Enemy(2, -1984, 4096);
		assertTrue(e.flinch());
		assertTrue(e.isDead());
		assertFalse(e.flinch());
	}

	@Test
	public void onlyAKillMarkedForRewardPaysItsTypesPoints() {
		for (int type = 0; type < 4; type++) {
			for (int pay = 0; pay < 2; pay++) {
				Enemy e = new Enemy(type, 4000, 2000);
				e.die();
				e.setRewardOnKill(pay == 1);
				int before = GameState.score;
				// runOut lets the dead enemy finish. The score grows by killPoints[type] only when
				// the reward flag was set.
				runOut(e);
				assertEquals("type " + type, pay * LayoutConfig.killPoints[type], GameState.score - before);
			}
		}
	}
}
