/*
 * Runs GameState's screen entry points (title, newGame, step and a loop of step) on a worker
 * thread while the JUnit thread waits for each dialog and taps soft keys through Play. The two
 * threads meet only through static fields: GameState.dialog for the dialog on screen, timedDialog
 * for the notice, and the result array for the worker's return value. start loads stage 0 with
 * running set. stop clears running so that a looping worker can end, joins it, and lets the
 * bubbles move again, because Play.quiet froze them for every later test.
 */
package veldator.pang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The screens as the game thread shows them: each runs here on its own thread while the test
 * presses the keys (F1 = -6 and F2 = -7 are the soft keys).
 */
public class DialogJobTest {
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, DOWN = -2;

	private Thread thread;
	/**
	 * This is a one-element array so that the anonymous Runnables can store their return value. It
	 * is read only after finished has seen the worker end.
	 */
	private final boolean[] result = new boolean[1];
	/**
	 * This holds the dialog that nextDialog returned last, so that a wait never accepts the same
	 * dialog twice.
	 */
	private Stage seen;

	@Before
	public void start() {
		Play.stage(0);
		Play.quiet();
		GameState.running = true;
	}

	@After
	public void stop() throws InterruptedException {
		GameState.running = false;
		thread.join(5000);
		Bubble.setMoving(true);
	}

	private void run(final Runnable screen) {
		thread = new Thread(screen);
		thread.start();
	}

	/** Waits for the next dialog, and for its opening frame, which holds keys back. */
	private Stage nextDialog() throws InterruptedException {
		// Polls up to 200 times at 20 ms, about 4 s, for a dialog other than the last one seen.
		for (int i = 0; i < 200 && (GameState.dialog == null || GameState.dialog == seen); i++) {
			Thread.sleep(20);
		}
		seen = GameState.dialog;
		assertNotNull(seen);
		// Dialogs of layout 3 are given 100 ms before keys are sent, and all others a full second.
		Thread.sleep(seen.layout == 3 ? 100 : 1000);
		return seen;
	}

	private static void tap(final int keyCode, final int holdMs) throws InterruptedException {
		Play.press(keyCode);
		Thread.sleep(holdMs);
		Play.release(keyCode);
		Thread.sleep(150);
	}

	private boolean finished() throws InterruptedException {
		// Joins for at most 3 s, and a worker still alive after that counts as not finished.
		thread.join(3000);
		return !thread.isAlive();
	}

	@Test
	public void titleScrollsItsTextStartsAndExits() throws InterruptedException {
		run(new Runnable() {
			public void run() {
				result[0] = GameState.title();
			}
		});
		Stage title = nextDialog();
		tap(DOWN, 300);
		// Holding DOWN for 300 ms must have scrolled the title text away from its top.
		assertTrue(title.scrollOffset > 0);
		tap(LEFT_SOFT, 60);
		assertTrue(finished() && result[0]);
		run(new Runnable() {
			public void run() {
				result[0] = GameState.title();
			}
		});
		nextDialog();
		tap(RIGHT_SOFT, 60);
		// The second title ends through the right soft key with false and also clears running.
		assertTrue(finished());
		assertFalse(result[0] || GameState.running);
	}

	@Test
	public void newGameQuestionsSetHeroDifficultyAndMode() throws InterruptedException {
		run(new Runnable() {
			public void run() {
				GameState.newGame();
			}
		});
		nextDialog();
		// The three questions are answered right, left, right, and they leave heroIndex 1,
		// difficulty 0 and gameMode 1.
		tap(RIGHT_SOFT, 60);
		nextDialog();
		tap(LEFT_SOFT, 60);
		nextDialog();
		tap(RIGHT_SOFT, 60);
		assertTrue(finished());
		assertEquals(1, GameState.heroIndex);
		assertEquals(0, GameState.difficulty);
		assertEquals(1, GameState.gameMode);
		GameState.heroIndex = GameState.gameMode = 0;
	}

	@Test
	public void theMenuDuringPlayQuitsToTheTitle() throws InterruptedException {
		// The tap comes before step starts, so step opens the in-play menu of layout 2. There the
		// left key quits, and step returns false.
		tap(RIGHT_SOFT, 60);
		run(new Runnable() {
			public void run() {
				result[0] = GameState.step();
			}
		});
		assertEquals(2, nextDialog().layout);
		tap(LEFT_SOFT, 60);
		assertTrue(finished());
		assertFalse(result[0]);
	}

	@Test
	public void theNoticeShowsAfterTheGameWasHidden() throws InterruptedException {
		// After hideNotify, step raises a timed notice first. The left key dismisses it, then a
		// second dialog follows, and its right key lets step return true.
		Mid.canvas.hideNotify();
		run(new Runnable() {
			public void run() {
				result[0] = GameState.step();
			}
		});
		for (int i = 0; i < 100 && GameState.timedDialog == null; i++) {
			Thread.sleep(20);
		}
		assertNotNull(GameState.timedDialog);
		tap(LEFT_SOFT, 60);
		assertEquals(null, GameState.timedDialog);
		nextDialog();
		tap(RIGHT_SOFT, 60);
		assertTrue(finished() && result[0]);
	}

	@Test
	public void theResultShowsItsStarAndTheNextStageFollows() throws InterruptedException {
		GameState.bubbles.removeAllElements();
		GameState.score = 100;
		run(new Runnable() {
			public void run() {
				// The bubble list is empty, so the stage counts as clear. step repeats until the
				// stage index moves past 0 or running drops.
				while (GameState.running && GameState.currentStage == 0) {
					GameState.step();
				}
			}
		});
		Stage resultScreen = nextDialog();
		assertEquals(3, resultScreen.kind);
		Image screen = Image.createImage(240, 320);
		resultScreen.paint(screen.getGraphics());
		int[] pixel = new int[1];
		int size = LayoutConfig.badgeWidth;
		// Samples the centre column at the middle of the badge, which lies below one small text
		// line and two tiny lines. With 100 points that pixel must have colour 0xFFD700.
		screen.getRGB(pixel, 0, 1, 120, LayoutConfig.textHeightSmall + (LayoutConfig.tinyHeight << 1) + size / 2, 1, 1);
		assertEquals(0xFFD700, pixel[0] & 0xFFFFFF);
		tap(LEFT_SOFT, 60);
		nextDialog();
		tap(LEFT_SOFT, 60);
		assertTrue(finished());
		assertEquals(1, GameState.currentStage);
		// With 100 points stage 0 ranks 1, while PlayJobTest expects rank 2 with 650.
		assertEquals(1, GameState.stageRanks[0]);
	}

	@Test
	public void gameOverEndsTheGame() throws InterruptedException {
		GameState.lives = 1;
		// With one life and no time left, the loop runs step until it returns false or running
		// drops. The dialog of kind 0 must end it with false.
		GameState.remainingTime = 0;
		run(new Runnable() {
			public void run() {
				while ((result[0] = GameState.step()) && GameState.running) {
				}
			}
		});
		assertEquals(0, nextDialog().kind);
		tap(LEFT_SOFT, 60);
		assertTrue(finished());
		assertFalse(result[0]);
	}
}
