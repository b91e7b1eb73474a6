package veldator.pang;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It measures the full-screen canvas before anything reads LayoutConfig, then starts
 * the game thread.
 */
public final class Mid extends MIDlet {
	public static int w;
	public static int v;
	public static GameState canvas;
	private static Mid midlet;

	protected void startApp() {
		midlet = this;
		if (canvas == null) {
			final GameState game = new GameState();
			game.setFullScreenMode(true);
			w = game.getWidth();
			v = game.getHeight();
			canvas = game;
			GameState.running = true;
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		} else {
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(final boolean unconditional) {
		GameState.running = false;
	}

	/** Ends the MIDlet: the game loop has stopped. */
	static void exit() {
		if (midlet != null) {
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		}
	}
}
