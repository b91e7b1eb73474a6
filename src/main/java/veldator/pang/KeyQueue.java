package veldator.pang;

/**
 * Key events for the dialogs: the canvas adds them, Stage reads them. next() sets eventType to
 * the event's type, 0 for a press and 1 for a release.
 */
public final class KeyQueue {
	private final char[] codes = new char[16];
	private final int[] types = new int[16];
	private int head;
	private int count;

	public boolean hasEvents;
	public int eventType;

	/** Adds an event; when the queue is full the oldest one is dropped. */
	public synchronized void add(final char code, final int type) {
		if (count == codes.length) {
			next();
		}
		final int tail = (head + count) % codes.length;
		codes[tail] = code;
		types[tail] = type;
		count++;
		hasEvents = true;
	}

	public synchronized char next() {
		final char code = codes[head];
		eventType = types[head];
		head = (head + 1) % codes.length;
		count--;
		hasEvents = count > 0;
		return code;
	}

	public synchronized void clear() {
		count = 0;
		hasEvents = false;
	}
}
