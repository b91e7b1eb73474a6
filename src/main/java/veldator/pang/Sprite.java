/*
 * Abstract base for on-screen game objects: it keeps world position, frame size, type code, an
 * active flag and timer fields that subclasses advance in update. It also offers helpers that
 * scale world units to pixels and flip a blink phase on a schedule.
 */
package veldator.pang;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.util.MathUtil;

public abstract class Sprite {

	public static final int[] spawnSizes = { 1, 1, 2, 1, 2, 1 };

	protected int posX;
	protected int posY;
	protected int originX;
	protected int clipY;

	protected int frameWidth;
	protected int frameHeight;
	protected int type;
	protected boolean active;
	protected boolean phase;

	protected int state;
	protected long nextToggleTime;

	protected long clock;
	protected long lastTime;
	protected long deadline;

	public void setActive(final boolean active) {
		this.active = active;
	}

	public final boolean isActive() {
		return active;
	}

	public int getType() {
		return type;
	}

	// Package-private because Walker, Enemy and Hero declare update, and Hero render, package-private.
	abstract void update();

	void step() { }

	void render(Graphics g) { }

	// Scales world units down to screen pixels.
	public static final int toPixels(final int pixel) {
		// Multiplying by 128 then shifting right by 13 divides by 64, so 512 world units become 8
		// pixels; the arithmetic shift rounds negative values down.
		return pixel * 128 >> 13;
	}

	public final int toScreenX(final int worldX) {
		return toPixels(worldX) + 0;
	}

	public final int toScreenY(final int worldY) {
		return toPixels(worldY) + 0;
	}

	public int getX() {
		return posX;
	}

	public int getY() {
		return posY;
	}

	public final int getWidth() {
		return frameWidth;
	}

	public final int getHeight() {
		return frameHeight;
	}

	public final boolean tickToggle(final int period,
			final long now) {
		// phase flips at most once per period: with period 100 and steady calls, the result
		// alternates each time now passes the stored time.
		if (now > nextToggleTime) {
			phase = !phase;
			nextToggleTime = now + period;
		}

		return phase;
	}

	protected static final int randomDirection() {
		if (MathUtil.random(0, 9) < 5) {
			return 1;
		} else {
			return -1;
		}
	}
}
