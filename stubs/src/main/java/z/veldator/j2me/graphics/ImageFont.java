// Replaces the maker's library z.veldator.j2me (not available), written from its callers in veldator.pang.
package z.veldator.j2me.graphics;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in one colour with a handset font: wrapping, boxes and scrolling line lists.
 */
public class ImageFont {
	private static final int GAP = 2;
	private final Font font;
	private final int colour;

	/**
	 * fontSize: Font.SIZE_SMALL, SIZE_MEDIUM or SIZE_LARGE (anything else means medium);
	 * colour: 0xRRGGBB; bold: Font.STYLE_BOLD instead of STYLE_PLAIN. The face is FACE_SYSTEM.
	 */
	public ImageFont(int fontSize, int colour, boolean bold) {
		if (fontSize != Font.SIZE_SMALL && fontSize != Font.SIZE_LARGE) {
			fontSize = Font.SIZE_MEDIUM;
		}
		font = Font.getFont(Font.FACE_SYSTEM, bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, fontSize);
		this.colour = colour;
	}

	/** Height of the default (medium, plain) font. */
	public static int lineHeight() {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
	}

	/** Space between two lines. */
	public static int lineGap() {
		return GAP;
	}

	/**
	 * Splits text into lines {start, length} no wider than width: at '\n', at the last space that
	 * fits, or inside a word that is wider than width on its own.
	 */
	public short[][] wrap(char[] text, int width) {
		Vector out = new Vector();
		int n = text == null ? 0 : text.length;
		int pos = 0;
		while (pos < n) {
			int i = pos;
			int space = -1;
			while (i < n && text[i] != '\n' && font.charsWidth(text, pos, i - pos + 1) <= width) {
				if (text[i] == ' ') {
					space = i;
				}
				i++;
			}
			int len;
			int next;
			boolean soft = true;
			if (i >= n || text[i] == '\n' || text[i] == ' ') {
				soft = i < n && text[i] == ' ';
				len = i - pos;
				next = i + 1;
			} else if (space >= 0) {
				len = space - pos;
				next = space + 1;
			} else {
				len = i > pos ? i - pos : 1;
				next = pos + len;
			}
			out.addElement(new short[] { (short) pos, (short) len });
			pos = next;
			while (soft && pos < n && text[pos] == ' ') {
				pos++;
			}
		}
		short[][] lines = new short[out.size()][];
		out.copyInto(lines);
		return lines;
	}

	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		if (s != null) {
			drawChars(g, s.toCharArray(), x, y, anchor);
		}
	}

	/** Like Graphics.drawChars, and VCENTER in anchor centres the text vertically on y. */
	public void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
		if (text == null) {
			return;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= font.getHeight() >> 1;
			anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
		}
		if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
			anchor |= Graphics.TOP;
		}
		if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
			anchor |= Graphics.LEFT;
		}
		g.setFont(font);
		g.setColor(colour);
		g.drawChars(text, 0, text.length, x, y, anchor);
	}

	/** Wraps text to w and places the block in the box (x, y, w, h) as anchor says. */
	public void drawTextBox(Graphics g, char[] text, int x, int y, int w, int h, int anchor) {
		short[][] lines = wrap(text, w);
		int block = lines.length * (font.getHeight() + GAP) - GAP;
		if ((anchor & Graphics.VCENTER) != 0) {
			y += (h - block) / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y += h - block;
		}
		drawLines(g, text, lines, x, y, w, anchor, 0, lines.length);
	}

	/**
	 * Draws lines[first .. first + count - 1] one below another from y, each aligned within
	 * (x, w) by the LEFT / HCENTER / RIGHT bit of align.
	 */
	public void drawLines(Graphics g, char[] text, short[][] lines, int x, int y, int w, int align, int first, int count) {
		int anchor = Graphics.TOP | Graphics.LEFT;
		if ((align & Graphics.HCENTER) != 0) {
			anchor = Graphics.TOP | Graphics.HCENTER;
			x += w >> 1;
		} else if ((align & Graphics.RIGHT) != 0) {
			anchor = Graphics.TOP | Graphics.RIGHT;
			x += w;
		}
		g.setFont(font);
		g.setColor(colour);
		int pitch = font.getHeight() + GAP;
		for (int i = first < 0 ? 0 : first; i < first + count && i < lines.length; i++) {
			g.drawChars(text, lines[i][0], lines[i][1], x, y + (i - first) * pitch, anchor);
		}
	}
}
