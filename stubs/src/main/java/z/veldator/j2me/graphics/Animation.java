// Replaces the maker's library z.veldator.j2me (not available), written from its callers in veldator.pang.
package z.veldator.j2me.graphics;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite sheet with timed frame sequences: each descriptor line "a frame:ms frame:ms ..." is one
 * animation, numbered from 0 in file order.
 */
public class Animation extends SpriteSheet {
	/** tmap[anim] = index in hmap of the first entry of that animation. */
	public int[] tmap;
	/** Frames of all sequences, one after another. */
	public int[] hmap;

	private int[] times;
	private int[] totals;

	public Animation(byte[] descriptor) {
		super(descriptor, 0, 1, true, false);
		Vector lines = parse(descriptor);
		Vector anims = new Vector();
		int entries = 0;
		for (int i = 0; i < lines.size(); i++) {
			String[] w = (String[]) lines.elementAt(i);
			if (w[0].equals("a")) {
				anims.addElement(w);
				entries += w.length - 1;
			}
		}
		tmap = new int[anims.size()];
		totals = new int[anims.size()];
		hmap = new int[entries];
		times = new int[entries];
		int e = 0;
		for (int a = 0; a < tmap.length; a++) {
			String[] w = (String[]) anims.elementAt(a);
			tmap[a] = e;
			for (int k = 1; k < w.length; k++, e++) {
				int colon = w[k].indexOf(':');
				hmap[e] = Integer.parseInt(colon < 0 ? w[k] : w[k].substring(0, colon));
				times[e] = colon < 0 ? 100 : Integer.parseInt(w[k].substring(colon + 1));
				totals[a] += times[e];
			}
		}
	}

	/**
	 * Draws the frame of animation anim that is showing `time` ms after its start and returns it.
	 * loop = true wraps around; loop = false returns -1 and draws nothing once time reaches the
	 * animation's duration.
	 */
	public int draw(Graphics g, int anim, long time, int x, int y, int transform, boolean loop) {
		if (anim < 0 || anim >= tmap.length || totals[anim] <= 0) {
			return -1;
		}
		if (time < 0) {
			time = 0;
		}
		if (time >= totals[anim]) {
			if (!loop) {
				return -1;
			}
			time %= totals[anim];
		}
		int i = tmap[anim];
		int end = anim + 1 < tmap.length ? tmap[anim + 1] : hmap.length;
		while (i < end - 1 && time >= times[i]) {
			time -= times[i];
			i++;
		}
		drawFrame(g, hmap[i], x, y, transform);
		return hmap[i];
	}

	/** True once time has reached the duration of animation anim. */
	public boolean isFinished(int anim, long time) {
		return anim < 0 || anim >= tmap.length || time >= totals[anim];
	}
}
