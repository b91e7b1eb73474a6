// Replaces the maker's library z.veldator.j2me (not available), written from its callers in veldator.pang.
package z.veldator.j2me.graphics;

/**
 * Maps the transform ids of the level files to MIDP Sprite transform codes.
 */
public final class Transform {
	// ids 0..7: none, mirror, flip vertical, rotate 180, rotate 90, rotate 270, mirror + rotate 90,
	// mirror + rotate 270 (Sprite.TRANS_NONE, TRANS_MIRROR, TRANS_MIRROR_ROT180, TRANS_ROT180,
	// TRANS_ROT90, TRANS_ROT270, TRANS_MIRROR_ROT90, TRANS_MIRROR_ROT270)
	private static final int[] BY_ID = { 0, 2, 1, 3, 5, 6, 7, 4 };

	/** Entry i = Sprite transform code of level transform id i; ids from 8 on repeat id & 7. */
	public static final int[] modes = new int[64];

	static {
		for (int i = 0; i < modes.length; i++) {
			modes[i] = BY_ID[i & 7];
		}
	}

	private Transform() {
	}
}
