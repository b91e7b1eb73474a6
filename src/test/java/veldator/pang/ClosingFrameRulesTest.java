package veldator.pang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The frame grows from a dot (5 steps) to a line and a box, each closing half the rest per step, then a grid. */
public class ClosingFrameRulesTest {
	@BeforeClass
	public static void device() {
		Headless.start();
	}

	// The pixels of row y (or of column x when y < 0) that the frame lights, as 0/1 from `from`.
	private static String lit(ClosingFrame f, int x, int y, int from, int n) {
		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		f.draw(g);
		String s = "";
		int[] rgb = new int[1];
		for (int i = from; i < from + n; i++) {
			image.getRGB(rgb, 0, 1, y < 0 ? x : i, y < 0 ? i : y, 1, 1);
			s += (rgb[0] & 0xFFFFFF) == 0x00FFFF ? 1 : 0;
		}
		return s;
	}

	private static void advance(ClosingFrame f, int steps) {
		for (int i = 0; i < steps; i++) {
			assertFalse(f.isFinished());
			f.advance();
		}
	}

	@Test
	public void dotLineBoxThenGridWithTheirStepCounts() {
		ClosingFrame f = new ClosingFrame(100, 100, 120, 40, false); // half sizes 60 x 20
		advance(f, 4);
		assertEquals("0000000", lit(f, 100, -1, 97, 7)); // dot, hidden on even steps
		advance(f, 1);
		assertEquals("0001000", lit(f, 100, -1, 97, 7)); // line of length 0
		advance(f, 1);
		assertEquals("0110", lit(f, 100, -1, 89, 2) + lit(f, 100, -1, 110, 2)); // +-10
		advance(f, 4);
		assertEquals("0110", lit(f, 100, -1, 80, 2) + lit(f, 100, -1, 119, 2)); // 10 15 17 18 19
		advance(f, 2);
		assertEquals("0110", lit(f, 0, 100, 69, 2) + lit(f, 0, 100, 130, 2)); // box +-30
		advance(f, 5); // 45 52 56 58 59
		assertEquals("0110", lit(f, 0, 100, 40, 2) + lit(f, 0, 100, 159, 2));
		advance(f, 1); // 60: the grid, from x - 60 over 119
		assertTrue(f.isFinished());
		assertEquals("0110", lit(f, 0, 100, 39, 2) + lit(f, 0, 100, 159, 2));
		assertEquals("0110", lit(f, 100, -1, 79, 2) + lit(f, 100, -1, 119, 2)); // y - 20 over 39
	}
}
