// Replaces the maker's library z.veldator.j2me (not available), written from its callers in veldator.pang.
package z.veldator.j2me.graphics;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.veldator.j2me.util.Resources;

/**
 * Frames cut from one image, described by a text descriptor:
 * "i name.png" the image, "r w h ax ay n" a row of n frames of w x h px (rows stack downward,
 * (ax, ay) is the anchor drawn at the given point), "p rrggbb ..." key colours for setPalette,
 * "a frame:ms ..." an animation (read by Animation), "#" a comment.
 */
public class SpriteSheet {
	/** Number of frames in the sheet. */
	public int maxFrame;

	private Image original;
	private Image image;
	private int[] rgb;
	private int width;
	private int height;
	private int scale;
	private boolean transparent;
	private int[] frames;
	private int[] keys;

	/**
	 * firstFrame: descriptor frames before it are skipped, so frame 0 here is descriptor frame
	 * firstFrame. scale: each image pixel becomes scale x scale pixels (1 = as is). transparent:
	 * keep the image's alpha; false draws every pixel opaque. keepRgb: keep the (scaled) pixels
	 * in memory so setPalette does not read them back from the image each time.
	 */
	public SpriteSheet(byte[] descriptor, int firstFrame, int scale, boolean transparent, boolean keepRgb) {
		this.scale = scale < 1 ? 1 : scale;
		this.transparent = transparent;
		if (firstFrame < 0) {
			firstFrame = 0;
		}
		String name = null;
		Vector rows = new Vector();
		Vector lines = parse(descriptor);
		int total = 0;
		for (int i = 0; i < lines.size(); i++) {
			String[] w = (String[]) lines.elementAt(i);
			if (w[0].equals("i") && w.length > 1) {
				name = w[1];
			} else if (w[0].equals("r") && w.length > 5) {
				int[] row = new int[5];
				for (int k = 0; k < 5; k++) {
					row[k] = Integer.parseInt(w[k + 1]);
				}
				rows.addElement(row);
				total += row[4];
			} else if (w[0].equals("p")) {
				keys = new int[w.length - 1];
				for (int k = 0; k < keys.length; k++) {
					keys[k] = Integer.parseInt(w[k + 1], 16);
				}
			}
		}
		maxFrame = total > firstFrame ? total - firstFrame : 0;
		frames = new int[maxFrame * 6];
		int s = this.scale;
		int y = 0;
		int f = 0;
		for (int i = 0; i < rows.size(); i++) {
			int[] row = (int[]) rows.elementAt(i);
			for (int j = 0; j < row[4]; j++, f++) {
				if (f >= firstFrame) {
					int o = (f - firstFrame) * 6;
					frames[o] = j * row[0] * s;
					frames[o + 1] = y * s;
					frames[o + 2] = row[0] * s;
					frames[o + 3] = row[1] * s;
					frames[o + 4] = row[2] * s;
					frames[o + 5] = row[3] * s;
				}
			}
			y += row[1];
		}
		original = name == null ? null : Resources.getInstance().loadImage(name);
		if (original == null) {
			return;
		}
		width = original.getWidth() * s;
		height = original.getHeight() * s;
		if (s == 1 && transparent && !keepRgb) {
			image = original;
			return;
		}
		int[] px = pixels();
		image = Image.createRGBImage(px, width, height, transparent);
		if (keepRgb) {
			rgb = px;
		}
	}

	/**
	 * Recolours the sheet: a pixel whose colour equals key colour k of the "p" line becomes
	 * palette[k] (0xRRGGBB, alpha kept). Always starts from the original pixels.
	 */
	public void setPalette(int[] palette) {
		if (palette == null || keys == null || original == null) {
			return;
		}
		int[] px;
		if (rgb != null) {
			px = new int[rgb.length];
			System.arraycopy(rgb, 0, px, 0, rgb.length);
		} else {
			px = pixels();
		}
		int n = keys.length < palette.length ? keys.length : palette.length;
		for (int i = 0; i < px.length; i++) {
			int c = px[i] & 0xFFFFFF;
			for (int k = 0; k < n; k++) {
				if (c == keys[k] && (px[i] >>> 24) != 0) {
					px[i] = (px[i] & 0xFF000000) | (palette[k] & 0xFFFFFF);
					break;
				}
			}
		}
		image = Image.createRGBImage(px, width, height, transparent);
	}

	/**
	 * Draws a frame so that its anchor, moved along with the transform (a Sprite TRANS_ code),
	 * lands on (x, y). Frames outside 0..maxFrame-1 draw nothing.
	 */
	public void drawFrame(Graphics g, int frame, int x, int y, int transform) {
		if (image == null || frame < 0 || frame >= maxFrame) {
			return;
		}
		int o = frame * 6;
		int w = frames[o + 2];
		int h = frames[o + 3];
		int ax = frames[o + 4];
		int ay = frames[o + 5];
		if (frames[o] + w > width || frames[o + 1] + h > height) {
			return;
		}
		int tx;
		int ty;
		switch (transform) {
		case 1: // TRANS_MIRROR_ROT180 (flip vertical)
			tx = ax;
			ty = h - ay;
			break;
		case 2: // TRANS_MIRROR
			tx = w - ax;
			ty = ay;
			break;
		case 3: // TRANS_ROT180
			tx = w - ax;
			ty = h - ay;
			break;
		case 4: // TRANS_MIRROR_ROT270
			tx = ay;
			ty = ax;
			break;
		case 5: // TRANS_ROT90
			tx = h - ay;
			ty = ax;
			break;
		case 6: // TRANS_ROT270
			tx = ay;
			ty = w - ax;
			break;
		case 7: // TRANS_MIRROR_ROT90
			tx = h - ay;
			ty = w - ax;
			break;
		default:
			transform = 0;
			tx = ax;
			ty = ay;
		}
		g.drawRegion(image, frames[o], frames[o + 1], w, h, transform, x - tx, y - ty, Graphics.TOP | Graphics.LEFT);
	}

	public int frameWidth(int frame) {
		return frame < 0 || frame >= maxFrame ? 0 : frames[frame * 6 + 2];
	}

	public int frameHeight(int frame) {
		return frame < 0 || frame >= maxFrame ? 0 : frames[frame * 6 + 3];
	}

	/** The original image's pixels, scaled up by scale. */
	private int[] pixels() {
		int ow = original.getWidth();
		int oh = original.getHeight();
		int[] src = new int[ow * oh];
		original.getRGB(src, 0, ow, 0, 0, ow, oh);
		if (scale == 1) {
			return src;
		}
		int[] out = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				out[y * width + x] = src[(y / scale) * ow + x / scale];
			}
		}
		return out;
	}

	/** The descriptor's lines as arrays of words, without blank lines and comments. */
	static Vector parse(byte[] data) {
		Vector lines = new Vector();
		Vector words = new Vector();
		StringBuffer word = new StringBuffer();
		int n = data == null ? 0 : data.length;
		for (int i = 0; i <= n; i++) {
			char c = i < n ? (char) (data[i] & 0xFF) : '\n';
			if (c > ' ') {
				word.append(c);
				continue;
			}
			if (word.length() > 0) {
				words.addElement(word.toString());
				word.setLength(0);
			}
			if (c == '\n' && words.size() > 0) {
				String[] line = new String[words.size()];
				words.copyInto(line);
				if (line[0].charAt(0) != '#') {
					lines.addElement(line);
				}
				words.removeAllElements();
			}
		}
		return lines;
	}
}
