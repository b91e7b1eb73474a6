package z.veldator.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import veldator.pang.Headless;
import z.veldator.j2me.graphics.Animation;
import z.veldator.j2me.graphics.ImageFont;
import z.veldator.j2me.util.MathUtil;

public class LibraryRulesTest {
	@BeforeClass
	public static void startDevice() {
		Headless.start();
	}

	@Test
	public void sinAndCosWrapPast360AndBelowZero() {
		assertEquals(512, MathUtil.sin(30));
		assertEquals(512, MathUtil.sin(390));
		assertEquals(-512, MathUtil.sin(-30));
		assertEquals(-1024, MathUtil.sin(-90));
		assertEquals(MathUtil.sin(330), MathUtil.sin(-390));
		assertEquals(-1024, MathUtil.cos(540));
		assertEquals(512, MathUtil.cos(-60));
		assertEquals(1024, MathUtil.cos(-720));
	}

	@Test
	public void sqrtRoundsDown() {
		assertEquals(3, MathUtil.sqrt(9));
		assertEquals(3, MathUtil.sqrt(10));
		assertEquals(4, MathUtil.sqrt(24));
		assertEquals(0, MathUtil.sqrt(0));
		assertEquals(46340, MathUtil.sqrt(Integer.MAX_VALUE));
	}

	@Test
	public void rectsThatOnlyTouchDoNotIntersect() {
		assertFalse(MathUtil.rectsIntersect(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse(MathUtil.rectsIntersect(0, 0, 10, 10, 0, -10, 10, 10));
		assertTrue(MathUtil.rectsIntersect(0, 0, 10, 10, 9, 9, 10, 10));
		assertTrue(MathUtil.rectsIntersect(0, 0, 10, 10, 2, 2, 3, 3));
	}

	@Test
	public void lineHitsCircleNearTheSegmentOnly() {
		// vertical segment 90 thick; circle of radius 64 whose centre is 100 or 200 to the side
		assertTrue(MathUtil.lineHitsCircle(0, 0, 0, 600, 90, 100, 300, 64, 6, true, true));
		assertFalse(MathUtil.lineHitsCircle(0, 0, 0, 600, 90, 200, 300, 64, 6, true, true));
	}

	@Test
	public void wrapSplitsLongTextIntoLinesThatFit() {
		ImageFont font = new ImageFont(Font.SIZE_MEDIUM, 0xffffff, false);
		Font metrics = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		String s = "The quick brown fox jumps over the lazy dog, then Pneumonoultramicroscopicsilicovolcanoconiosis.";
		char[] text = s.toCharArray();
		int width = 80;
		short[][] lines = font.wrap(text, width);
		assertTrue(lines.length >= 5);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(metrics.charsWidth(text, lines[i][0], lines[i][1]) <= width);
			joined.append(text, lines[i][0], lines[i][1]);
		}
		// nothing lost or repeated: only the spaces at the breaks are dropped
		assertEquals(s.replace(" ", ""), joined.toString().replace(" ", ""));
	}

	@Test
	public void oneShotEndsWithMinusOneWhileLoopWraps() {
		Animation anim = new Animation("i elf.png\nr 17 17 8 17 2\na 0:100 1:100\n".getBytes());
		Image canvas = Image.createImage(40, 40);
		Graphics g = canvas.getGraphics();
		assertEquals(0, anim.draw(g, 0, 50, 20, 20, 0, false));
		assertEquals(1, anim.draw(g, 0, 150, 20, 20, 0, false));
		assertFalse(anim.isFinished(0, 199));
		assertTrue(anim.isFinished(0, 200));

		Image blank = Image.createImage(40, 40);
		assertEquals(-1, anim.draw(blank.getGraphics(), 0, 200, 20, 20, 0, false));
		assertEquals(0xffffffff, pixel(blank, 20, 11));
		assertEquals(0, anim.draw(blank.getGraphics(), 0, 250, 20, 20, 0, true));
		assertEquals(1, anim.draw(g, 0, 1150, 20, 20, 0, true));
		assertTrue(pixel(blank, 20, 11) != 0xffffffff);
	}

	private static int pixel(Image image, int x, int y) {
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0];
	}
}
