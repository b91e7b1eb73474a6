package veldator.pang;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Test support: the game as Mid starts it (240 x 320 canvas, resources loaded), without the
 * game thread, so a test drives GameState's ticks and keys itself.
 */
public final class Play {
	private static boolean started;

	private Play() {
	}

	/** Starts the device and the canvas once, then loads stage `stage` of the level file. */
	public static synchronized void stage(final int stage) {
		if (!started) {
			Headless.start();
			Mid.w = 240;
			Mid.v = 320;
			Mid.canvas = new GameState();
			GameState.loadResources();
			started = true;
		}
		GameState.running = false;
		GameState.gameMode = GameState.heroIndex = 0;
		GameState.difficulty = 0;
		GameState.lives = 3;
		GameState.score = GameState.itemScore = GameState.bonusScore = 0;
		GameState.bonus = 1;
		GameState.stageRanks = new int[GameState.STAGES];
		GameState.loadStage(stage);
	}

	/** Leaves one small bubble, frozen in the top-left corner, so the stage stays uncleared. */
	public static void quiet() {
		GameState.bubbles.removeAllElements();
		GameState.bubbles.addElement(new Bubble(1024, 1536, 0, 4, 0, 0, 0, 0));
		Bubble.setMoving(false);
	}

	public static void ticks(final int count) {
		for (int i = 0; i < count; i++) {
			GameState.tick();
		}
	}

	/** Paints one frame into an off-screen image, as the canvas would. */
	public static void paint() {
		Mid.canvas.paint(Image.createImage(240, 320).getGraphics());
	}

	public static void press(final int keyCode) {
		Mid.canvas.keyPressed(keyCode);
	}

	public static void release(final int keyCode) {
		Mid.canvas.keyReleased(keyCode);
	}

	public static final int FIRE = Canvas.KEY_NUM5;
}
