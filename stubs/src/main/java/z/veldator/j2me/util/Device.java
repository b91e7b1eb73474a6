// Replaces the maker's library z.veldator.j2me (not available), written from its callers in veldator.pang.
// Plain stand-in: the maker's class drove the handset's sound and vibration; this game has no such
// device, so there is nothing to pause or release.
package z.veldator.j2me.util;

public final class Device {
	private Device() {
	}

	public static void pause() {
	}

	public static void release() {
	}
}
