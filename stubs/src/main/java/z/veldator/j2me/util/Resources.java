// Replaces the maker's library z.veldator.j2me (not available), written from its callers in veldator.pang.
package z.veldator.j2me.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads resources from the MIDlet jar ("/" + name). A missing resource gives null.
 */
public final class Resources {
	private static Resources instance;
	private final Hashtable cache = new Hashtable();

	private Resources() {
	}

	public static Resources getInstance() {
		if (instance == null) {
			instance = new Resources();
		}
		return instance;
	}

	/** The bytes of a resource, or null when missing; cache = true keeps them for later loads. */
	public byte[] load(String name, boolean cache) {
		byte[] data = (byte[]) this.cache.get(name);
		if (data != null) {
			return data;
		}
		InputStream in = getClass().getResourceAsStream("/" + name);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (cache) {
			this.cache.put(name, data);
		}
		return data;
	}

	/** The image resource, or null when missing or unreadable. */
	public Image loadImage(String name) {
		try {
			return Image.createImage("/" + name);
		} catch (IOException e) {
			return null;
		}
	}
}
