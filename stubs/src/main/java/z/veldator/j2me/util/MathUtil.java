// Replaces the maker's library z.veldator.j2me (not available), written from its callers in veldator.pang.
package z.veldator.j2me.util;

import java.util.Random;

/**
 * Integer maths for the game: fixed point with 1.0 = 1024, angles in degrees.
 */
public final class MathUtil {
	private static final int[] SIN = new int[91];
	private static final Random RANDOM = new Random();

	static {
		for (int i = 0; i <= 90; i++) {
			SIN[i] = (int) (Math.sin(Math.toRadians(i)) * 1024 + 0.5);
		}
	}

	private MathUtil() {
	}

	public static int abs(int v) {
		return v < 0 ? -v : v;
	}

	/** sin of any angle in degrees, 1.0 = 1024. */
	public static int sin(int degrees) {
		int d = degrees % 360;
		if (d < 0) {
			d += 360;
		}
		if (d <= 90) {
			return SIN[d];
		}
		if (d <= 180) {
			return SIN[180 - d];
		}
		if (d <= 270) {
			return -SIN[d - 180];
		}
		return -SIN[360 - d];
	}

	public static int cos(int degrees) {
		return sin(degrees % 360 + 90);
	}

	/** Integer square root rounded down; 0 for n <= 0. */
	public static int sqrt(int n) {
		if (n <= 0) {
			return 0;
		}
		int root = 0;
		int bit = 1 << 30;
		while (bit > n) {
			bit >>= 2;
		}
		while (bit != 0) {
			if (n >= root + bit) {
				n -= root + bit;
				root = (root >> 1) + bit;
			} else {
				root >>= 1;
			}
			bit >>= 2;
		}
		return root;
	}

	/** Uniform in lo..hi, both ends included. */
	public static int random(int lo, int hi) {
		if (hi < lo) {
			int t = lo;
			lo = hi;
			hi = t;
		}
		return lo + RANDOM.nextInt(hi - lo + 1);
	}

	/** Strict overlap: boxes that only share an edge do not intersect. */
	public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * Samples steps + 1 points evenly along (x1,y1)-(x2,y2); a point hits when it lies closer than
	 * r + width / 2 to (cx,cy). The end points count only when their cap flag is set.
	 */
	public static boolean lineHitsCircle(int x1, int y1, int x2, int y2, int width, int cx, int cy, int r,
			int steps, boolean startCap, boolean endCap) {
		if (steps < 1) {
			steps = 1;
		}
		long reach = r + (width >> 1);
		for (int i = 0; i <= steps; i++) {
			if (i == 0 && !startCap || i == steps && !endCap) {
				continue;
			}
			long dx = x1 + (long) (x2 - x1) * i / steps - cx;
			long dy = y1 + (long) (y2 - y1) * i / steps - cy;
			if (dx * dx + dy * dy < reach * reach) {
				return true;
			}
		}
		return false;
	}
}
