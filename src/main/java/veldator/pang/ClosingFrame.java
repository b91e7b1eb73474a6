/*
 * Animates a frame that appears as a blinking dot, stretches into a vertical line, widens into a
 * rounded box, then stays as a box filled with a tiled grid and a sliding vertical bar. advance
 * steps the phase and offset, draw and drawBars paint the current state, and isFinished reports
 * the last phase. The two images are shared by all instances, loaded on the first construction and
 * again after releaseImages.
 */
package veldator.pang;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.veldator.j2me.util.Resources;

public final class ClosingFrame {
	// frame that grows from a dot to a line to a box, then shows a grid with a scrolling bar

	private int x;
	private int y;
	/**
	 * These hold half sizes until enterFinalPhase, which moves x,y from the centre to the top-left
	 * corner and sets the sizes to full size minus 1.
	 */
	private int width;
	private int height;
	private boolean filled;

	private int phase;
	private int offset;

	private static Image gridImage = null;
	private static Image barImage = null;
	private static int gridW = 0;
	private static int barW = 0;

	public static void loadImages() {
		gridImage = Resources.getInstance().loadImage("grid.png");
		gridW = gridImage.getWidth();
		barImage = Resources.getInstance().loadImage("bar_vert.png");
		barW = barImage.getWidth();
	}

	public static void releaseImages() {
		gridImage = null;
		barImage = null;
	}

	public ClosingFrame(int posX, int posY, int fullWidth, int fullHeight, boolean isFilled) {
		if (gridImage == null) {
			loadImages();
		}
		x = posX;
		y = posY;
		// fullWidth and fullHeight need to be at least 2; with a half size of 0 the growth phases
		// overshoot and never end.
		width = fullWidth >> 1;
		height = fullHeight >> 1;
		phase = 0;
		filled = isFilled;
	}

	public final void advance() {
		switch (phase) {
			case 0:
				// Blinks for five calls; draw shows the dot only on the odd offsets 1 and 3.
				offset += 1;
				if (offset == 5) {
					offset = 0;
					phase = 1;
				}
				break;
			case 1:
				// The shift binds looser than the subtraction, so this halves the remaining gap,
				// with a minimum step of 1, and lands exactly on height: 50 goes 25, 37, 43, 46,
				// 48, 49, 50.
				offset += Math.max(1, height - offset >> 1);
				if (offset == height) {
					offset = 0;
					phase = 2;
				}
				break;
			case 2:
				offset += Math.max(1, width - offset >> 1);
				if (offset == width) {
					offset = 0;
					enterFinalPhase();
				}
				break;
			case 3:
				// The bar moves 8 per call, from fully left of the box to fully right, then wraps.
				offset = (offset + 8) % (width + (barW << 1));
				break;
		}
	}

	public final void enterFinalPhase() {
		phase = 3;
		x -= width;
		y -= height;
		width = (width << 1) - 1;
		height = (height << 1) - 1;
	}

	public final boolean isFinished() {
		return (phase == 3);
	}

	public final void drawBars(Graphics g) {
		if (phase != 3) {
			return;
		}
		// Clips inside the 1-pixel border, then resets the clip to Mid.w by Mid.v.
		g.setClip(x + 1, y + 1, width - 1, height - 1);
		int r;
		for (r = y; r < y + height; r += barImage.getHeight()) {
			g.drawImage(barImage, x - barW + offset, r, Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(0, 0, Mid.w, Mid.v);
	}

	private void drawRoundBox(Graphics g, int posX, int posY, int boxW, int boxH, int radius) {
		if (filled) {
			g.setColor(0x111133);
			g.fillRoundRect(posX, posY, boxW, boxH, radius, radius);
		}
		g.setColor(0x00FFFF);
		g.drawRoundRect(posX, posY, boxW, boxH, radius, radius);
	}

	public final void draw(Graphics g) {
		g.setColor(0x00FFFF);
		switch (phase) {
			case 0:
				if (offset % 2 != 0) {
					g.fillArc(x - 3, y - 3, 6, 6, 0, 360);
				}
				break;
			case 1:
				g.drawLine(x, y - offset, x, y + offset);
				break;
			case 2:
				// The box spans offset on each side of the centre and the full height.
				drawRoundBox(g, x - offset, y - height, offset << 1, height << 1, 3);
				break;
			case 3:
				drawRoundBox(g, x, y, width, height, 3);
				g.setClip(x + 1, y + 1, width - 1, height - 1);
				int r;
				int c;
				// Grid tiles step by gridW in both directions.
				for (r = y; r < y + height; r += gridW) {
					for (c = x; c < x + width; c += gridW) {
						g.drawImage(gridImage, c, r, Graphics.TOP | Graphics.LEFT);
					}
				}
				g.setClip(0, 0, Mid.w, Mid.v);
				break;
		}
	}
}
