/*
 * Runs Stage.show on a single-thread executor and feeds it key events through GameState.input. The
 * tests check which soft key ends a dialog of each kind, the value it returns, and the limits of
 * the scroll offset. load sets screenMode 2 and clears any pending notice. stop ends running,
 * interrupts the executor, and clears the key state and closing frame that a dialog leaves in
 * static fields.
 */
package veldator.pang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import z.veldator.j2me.graphics.ImageFont;

/** A dialog's soft keys by its kind, and its scrolling held between the first and the last line. */
public class StageRulesTest {
	private final ExecutorService thread = Executors.newSingleThreadExecutor();

	@Before
	public void load() {
		Play.stage(0);
		GameState.running = true;
		GameState.screenMode = 2; // soft keys act when released
		GameState.pendingNotice = false;
	}

	@After
	public void stop() {
		GameState.running = false;
		thread.shutdownNow();
		Stage.keyState = 0;
		GameState.closingFrame = null;
	}

	private Future<Integer> show(int kind, String text, int right) throws InterruptedException {
		Stage.keyState = 0; // a press left over from the last dialog would be held against this one
		GameState.dialog = null;
		// Left is given label 1 and right the given label. The notice test passes 0 for the right
		// label.
		Future<Integer> dialog = thread.submit(() -> Stage.show(kind, 1, text.toCharArray(), null, GameState.fonts[GameState.bodyFont],
				Mid.canvas, (byte) 1, (byte) right));
		// Waits until show has published its dialog in GameState.dialog.
		while (GameState.dialog == null) {
			Thread.sleep(5);
		}
		return dialog;
	}

	// Sends key `code` (pressed, and released when `release`) every 40 ms for ms or until the dialog ends.
	private static void keys(Future<Integer> dialog, char code, boolean release, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; !dialog.isDone() && System.currentTimeMillis() < end;) {
			// In input.add, 0 marks a press and 1 a release of the same code.
			GameState.input.add(code, 0);
			if (release) {
				GameState.input.add(code, 1);
			}
			Thread.sleep(40);
		}
	}

	@Test
	public void aQuestionAnswersLeftWith1AndRightWith2OnRelease() throws Exception {
		Future<Integer> dialog = show(1, "?", 4);
		// Presses alone leave the question open for 1.5 s. Adding releases answers it with 1, and
		// the right key answers with 2.
		keys(dialog, '\0', false, 1500);
		assertFalse(dialog.isDone());
		keys(dialog, '\0', true, 3000);
		assertEquals(1, (int) dialog.get(1, TimeUnit.SECONDS));
		dialog = show(1, "?", 4);
		keys(dialog, '\1', true, 3000);
		assertEquals(2, (int) dialog.get(1, TimeUnit.SECONDS));
	}

	@Test
	public void aNoticeWithoutRightLabelIgnoresTheRightKey() throws Exception {
		Future<Integer> dialog = show(0, "!", 0);
		keys(dialog, '\1', true, 1500);
		assertFalse(dialog.isDone());
		keys(dialog, '\0', true, 3000);
		assertEquals(1, (int) dialog.get(1, TimeUnit.SECONDS));
	}

	@Test
	public void scrollingStopsAtTheLastLineAndAtTheTop() throws Exception {
		String text = "";
		for (int i = 0; i < 16; i++) {
			text += "line " + i + "\n";
		}
		Future<Integer> dialog = show(0, text, 0);
		Stage stage = GameState.dialog;
		// The lowest offset is the number of lines beyond the visible ones times the line pitch,
		// which is height plus gap.
		int last = (stage.lines.length - stage.visibleLines) * (ImageFont.lineHeight() + ImageFont.lineGap());
		assertTrue(last > 0);
		for (int i = 0; i < 100 && stage.scrollOffset < last; i++) {
			keys(dialog, '8', false, 40);
		}
		// 300 ms more of '8' must not move past that offset, and '2' must likewise stop at 0.
		keys(dialog, '8', false, 300);
		assertEquals(last, stage.scrollOffset);
		for (int i = 0; i < 100 && stage.scrollOffset > 0; i++) {
			keys(dialog, '2', false, 40);
		}
		keys(dialog, '2', false, 300);
		assertEquals(0, stage.scrollOffset);
		keys(dialog, '\0', true, 3000);
		assertEquals(1, (int) dialog.get(1, TimeUnit.SECONDS));
	}
}
