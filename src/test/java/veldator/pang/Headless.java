package veldator.pang;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test support: starts MicroEmulator's default device once, without a window and without the
 * game's MIDlet, so that Image, Graphics and Font work inside JUnit (also with no DISPLAY).
 */
public final class Headless {
	private static boolean started;
	// Held here for good: MicroEmulator keeps MIDlet contexts in a WeakHashMap.
	private static MIDlet current;

	private Headless() {
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		try {
			// What org.microemu.app.Headless.main does, minus the MIDlet start at its end.
			org.microemu.app.Headless app = new org.microemu.app.Headless();
			Field field = org.microemu.app.Headless.class.getDeclaredField("emulator");
			field.setAccessible(true);
			Common emulator = (Common) field.get(app);
			List<String> args = new ArrayList<String>();
			args.add("--rms");
			args.add("memory");
			DeviceEntry device = new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false);
			if (!emulator.initParams(args, device, J2SEDevice.class)) {
				throw new IllegalStateException("MicroEmulator did not start");
			}
			// Image.createImage("/name") reads through the current MIDlet's class; with none it
			// looks in the boot class path and finds nothing. An empty MIDlet of this class
			// loader, made current for every thread, lets it read the test class path.
			current = new Placeholder();
			MIDletBridge.setCurrentMIDlet(current);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("MicroEmulator did not start", e);
		}
		started = true;
	}

	private static final class Placeholder extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}
}
