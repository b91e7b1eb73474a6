/*
 * Schedules timed events on the shared hero with addEvent and checks their effects and expiry,
 * setting GameState.gameTime to an offset from the load time before each hero update. events lists
 * the first long of each scheduled entry, the event id. The events reach static state elsewhere:
 * event 8 sets Bubble.maxTicks, and event 9 sets Bubble.isMoving and bonusStart. reset clears
 * bonusEnabled, which the freeze test turns on.
 */
package veldator.pang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Timed hero events: the shield, invincibility, slow and freeze, and their expiry in update. */
public class HeroEventRulesTest {
	private Hero hero;
	private long start;

	@Before
	public void load() {
		Play.stage(0);
		GameState.bubbles.removeAllElements();
		hero = GameState.hero;
		start = GameState.gameTime;
	}

	@After
	public void reset() {
		GameState.bonusEnabled = 0;
	}

	// Runs the hero's update at start + ms.
	private void at(long ms) {
		GameState.gameTime = start + ms;
		hero.update();
	}

	private String events() {
		String s = "";
		for (int i = 0; i < hero.getScheduledEvents().size(); i++) {
			s += ((long[]) hero.getScheduledEvents().elementAt(i))[0] + " ";
		}
		return s.trim();
	}

	@Test
	public void aShieldTakesOneHitThenTheHeroBlinksUntilEvent15Ends() {
		// Event 6 takes the bubble's hit: the hero lives, the bubble reports hit level 1, and
		// event 15 replaces event 6. While event 15 holds, takeHit counts nothing.
		hero.addEvent(6, 20000, 1);
		Bubble.captureHero();
		Bubble.ticks = Bubble.maxTicks;
		Bubble b = new Bubble(hero.getX(), hero.getY() - 600, 0, 4, 0, 0, 0, 0);
		b.update();
		assertFalse(hero.isDying());
		assertEquals(1, b.getHitLevel());
		assertEquals("15", events());
		assertFalse(hero.takeHit()); // suspended: no hit counts
		at(LayoutConfig.scoreRewards[15]);
		assertEquals("15", events());
		assertFalse(hero.isDying());
		// Event 15 lasts scoreRewards[15] ms. It is still present at exactly that time and gone 1
		// ms later, and after that a hit costs one of the 3 lives.
		at(LayoutConfig.scoreRewards[15] + 1);
		assertEquals("", events());
		assertFalse(hero.takeHit());
		assertTrue(hero.isDying());
		assertEquals(2, GameState.lives);
	}

	@Test
	public void invincibilityEndsOnceItsDurationHasPassed() {
		hero.addEvent(16, 1000, 0);
		assertTrue(hero.isInvincible());
		// An event ends only once the time has passed its duration, so it still holds at 1000 and
		// is gone at 1001.
		at(1000);
		assertTrue(hero.isInvincible());
		at(1001);
		assertFalse(hero.isInvincible());
	}

	@Test
	public void eventsEndingOnTheSameUpdateAllEnd() {
		hero.addEvent(16, 1000, 0);
		hero.addEvent(8, 1000, 0);
		at(1001);
		assertFalse(hero.isInvincible());
		assertEquals(1, Bubble.maxTicks);
	}

	@Test
	public void slowHalvesTheBubbleRateUntilDurationPlusParam() {
		// The third argument extends the end, so 1000 + 500 keeps maxTicks at 2 through 1500. One
		// update with ticks at 1 leaves the bubble's x at 3000.
		hero.addEvent(8, 1000, 500);
		assertEquals(2, Bubble.maxTicks);
		Bubble b = new Bubble(3000, 3000, 0, 2, 128, 0, 0, 0);
		Bubble.ticks = 1;
		b.update();
		assertEquals(3000, b.getX());
		at(1500);
		assertEquals(2, Bubble.maxTicks);
		at(1501);
		assertEquals(1, Bubble.maxTicks);
	}

	@Test
	public void freezeStopsTheBubblesUntilDurationPlusParam() {
		GameState.bonusEnabled = 1;
		hero.addEvent(9, 1000, 500);
		assertFalse(Bubble.isMoving());
		at(1500);
		assertFalse(Bubble.isMoving());
		assertEquals(start + 1500, GameState.bonusStart); // the bonus clock stands still meanwhile
		at(1501);
		assertTrue(Bubble.isMoving());
	}

	@Test
	public void renewingAFreezeAddsToItsEndOthersRestartFromNow() {
		// Renewed at 400 ms, the freeze runs to 1000 + 1000 = 2000, while invincibility restarts
		// and ends at 400 + 1000 = 1400. Each id stays listed once.
		hero.addEvent(9, 1000, 0);
		hero.addEvent(16, 1000, 0);
		GameState.gameTime = start + 400;
		hero.addEvent(9, 1000, 0);
		hero.addEvent(16, 1000, 0);
		assertEquals("9 16", events());
		at(1401);
		assertFalse(hero.isInvincible());
		assertFalse(Bubble.isMoving());
		at(2001);
		assertTrue(Bubble.isMoving());
	}
}
