/*
 * A pickup that drops 128 units per update until the cell below is ground type, then waits, blinks
 * and disappears, unless the hero touches it first or, for types 12 and up, a harpoon does. state
 * runs 0 falling, 1 landed, 2 blinking, 3 playing its end animation. update drives timers and
 * movement each frame, while draw renders from state and clock and ends state 3. A touch applies
 * an effect chosen by type and variant, then deactivates the walker.
 */
package veldator.pang;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.util.MathUtil;

public final class Walker extends Sprite {
	private int snapY;
	private int bonus;
	private int spriteId;
	private int variant;
	private long delay;
	private static boolean paused;

	public Walker(final int tx, final int ty,
				final int sprite,final int type, final int delay,final int bonus,
				 final int variant) {
		active  = true;
		state   = 0;

		frameWidth  = LayoutConfig.screenBounds[type][0];
		frameHeight = LayoutConfig.screenBounds[type][1];

		this.variant = variant;
		
		posX = adjustToWall(tx, ty, frameWidth);
		posY = ty;
		this.type= type;
		this.spriteId   = sprite;
		this.bonus = bonus;
		this.delay = delay;
	}

	private static final int adjustToWall(final int tx, final int ty,
										  final int width) {
		int x = tx;
		
		final TileMap2 tileMap = GameState.tileMap.getSheet(0);
		final byte leftCell  = tileMap.tileAt(x - (width >> 1), ty);
		final byte rightCell = tileMap.tileAt(x + (width >> 1), ty);

		// Steps one unit at a time away from the overlapping side. Example: width 512 at x 1000
		// puts the left edge at 744, in cell 1; if only that cell is type 1, x stops at 1280. The
		// bounds 15360 (30 cells of 512) and 0 stop at the grid's edges.
		if (leftCell == 1) {
			byte edgeCell;

			do {
				x += 1;
				edgeCell = tileMap.tileAt(x - (width >> 1), ty);
			} while (edgeCell == 1 && x < 256 * 60);

			return x;
		} else if (rightCell == 1) {
			byte edgeCell;

			do {
				x -= 1;
				edgeCell = tileMap.tileAt(x + (width >> 1), ty);
			} while (edgeCell == 1 && x > 0);

			return x;
		}

		return x;
	}

    final void draw(final Graphics graphics) {
		if (active) {
			// Blinks while about to expire.
			if (state == 2) {
				// Draws only while tickToggle returns true, so the sprite shows and hides in
				// alternating 100-unit spans.
				if (!tickToggle(100, clock)) {
					return;
				}
			}

			// Insets the clip by one cell per side: toPixels(512) is 8, giving 8, 8, 224, 216.
			graphics.setClip(0  + Sprite.toPixels(512), 0 +  Sprite.toPixels(512), 240 -  (Sprite.toPixels(512) << 1), 232 - (Sprite.toPixels(512) << 1));

			if (state == 3) {
				if (GameState.animations.draw(graphics, 54, clock, toScreenX(posX), toScreenY(posY), 0, false) == -1) {
					active = false;
					return;
				}
			} else {
				GameState.animations.draw(graphics, spriteId, clock,
						toScreenX(posX),
						toScreenY(posY), 0, true);
			}
		}
	}

    final void update() {
		if (active) {
			clock = GameState.gameTime;
			if (state == 3)
				return;

			// resolveHit runs even when updateState has just cleared active, so a walker can still
			// be collected on the frame it expires.
			updateState();
			applyGravity();
			resolveHit(false);
		}
	}

	///////////
	// Logic //
	///////////
	public final void resolveHit(boolean crush) {
		if (type >= 12) {
			for (int i = 0; i < GameState.harpoonGroups.size(); i++) {
				final Vector slice = (Vector) GameState.harpoonGroups.elementAt(i);
				for (int j = 0; j < slice.size(); j++) {
					final Harpoon harpoon = (Harpoon) slice.elementAt(j);
					
					if (harpoon.isActive() == true 
							&& harpoon.getX() > posX - (frameWidth >> 1) 
							&& harpoon.getX() < posX + (frameWidth >> 1)
							&& harpoon.getY() > posY - frameHeight 
							&& harpoon.getY() < posY) {
						crush = true;
						harpoon.reduceLifetime(1);
						// break ends only the scan of this group, so a matching harpoon in each
						// later group also loses lifetime.
						break;
					}
				}
			}
		}


		if (!crush) {
			final int heroWidth  = GameState.hero.getBodyWidth();
			final int heroX      = GameState.hero.getX() - (heroWidth >> 1);
			final int heroHeight = GameState.hero.getBodyHeight();
			final int heroY      = GameState.hero.getY() - heroHeight;

			if (MathUtil.rectsIntersect(heroX, heroY, heroWidth, heroHeight, posX - (frameWidth >> 1), posY - frameHeight, frameWidth, frameHeight)) {
				crush = true;
			}
		}

			
		if (crush) {
			// Types 0 to 5 set hero mode type plus 1; for 6 to 10 the effect grows with variant,
			// and a variant outside 0 to 3 adds nothing though the walker is still consumed.
			switch (type) {
				case 0:
					GameState.hero.setMode(1);  
					break;
				case 1:
					GameState.hero.setMode(2);
					break;
				case 2:
					GameState.hero.setMode(3);
					break;
				case 3:
					GameState.hero.setMode(4);
					break;
				case 4:
					GameState.hero.setMode(5);
					break;
				case 5:
					GameState.hero.setMode(6);
					break;
			case 6:

				switch (variant) {
				case 0:
					GameState.hero.addEvent(type,
							bonus, 1);
					break;
				case 1:
					GameState.hero.addEvent(type,
							bonus, 2);
					break;
				case 2:
					GameState.hero.addEvent(type,
							bonus, 3);

					break;
				case 3:
					GameState.hero.addEvent(type,
							bonus, 4);
					break;
				}
				break;
			case 7:

				switch (variant) {
				case 0:
					GameState.hero.addEvent(7,
							bonus, 0);
					break;
				case 1:
					GameState.hero.addEvent(7,
							bonus, 20);
					break;
				case 2:
					GameState.hero.addEvent(7,
							bonus, 40);
					break;
				case 3:
					GameState.hero.addEvent(7,
							bonus, 60);
					break;
				}

				// Stays active in state 3 so draw can play the end animation; update then only moves the clock.
				state = 3;
				return;
			case 8:
				switch (variant) {
				case 0:
					GameState.hero.addEvent(8,
							bonus,0);
					break;
				case 1:
					GameState.hero.addEvent(8,
							bonus, 2000);
					break;
				case 2:
					GameState.hero.addEvent(8,
							bonus, 4000);
					break;
				case 3:
					GameState.hero.addEvent(8,
							bonus, 6000);
					break;
				}

				break;
			case 9:
				switch (variant) {
				case 0:
					GameState.hero.addEvent(9,
							bonus, 0);

					break;
				case 1:
					GameState.hero.addEvent(9,
							bonus, 2000);
					break;
				case 2:
					GameState.hero.addEvent(9,
							bonus, 4000);
					break;
				case 3:
					GameState.hero.addEvent(9,
							bonus, 6000);
					break;
				}

				break;
			case 10:
				// Turns bonus into whole units before adding it; bonus 5000 with variant 2 adds 5
				// + 30 = 35 to remainingTime.
				bonus /= 1000;

				switch (variant) {
				case 0:
					GameState.remainingTime += bonus;
					break;
				case 1:
					GameState.remainingTime += (bonus + 15);
					break;
				case 2:
					GameState.remainingTime += (bonus + 30);
					break;
				case 3:
					GameState.remainingTime += (bonus + 45);
					break;
				}
				break;
			case 11:
				GameState.lives++;

				break;
			case 12:
			{
				final int points = LayoutConfig.bonusValues[12];

				GameState.bonusScore += points;
				GameState.spawnReward(posX, posY,
						points, 0);
				break;
			}
			case 13:
			{
				final int points = MathUtil.random(0, 10) * 10 + LayoutConfig.bonusValues[13];

				GameState.itemScore += points;
				GameState.spawnReward(posX, posY,
						points, 1);
				break;
			}
			case 14:
			{
				final int points = MathUtil.random(0, 10) * 10 + LayoutConfig.bonusValues[14];
				GameState.itemScore += points;
				GameState.spawnReward(posX, posY,
						points, 1);
				break;
			}
				
		}

			// Reached for every type except 7, including types above 14 that have no effect.
			active = false;
		}
	}

	private void applyGravity() {
		// Probes 128 units below the bottom edge; on ground type the bottom snaps to the top of
		// that cell, e.g. posY 1000 probes 1128 in row 2 and lands at 1024.
		snapY = posY + 128;
		final TileMap2 tileMap = GameState.tileMap.getSheet(0);
		final byte  below   = tileMap.tileAt(posX, snapY);

		if (TileMap2.isGroundType(below)) {	
			snapY /= 512;
			posY = snapY * 512;
			
			if (state == 0) {
				state = 1;
				// Only the first landing starts the timer: delay minus 2000 waiting, then 2000
				// blinking, so the time on the ground totals about delay.
				deadline = clock + delay  - 2000L;
				return;
			}
		} else {
			posY = snapY;

			// Leaving the ground from state 1 or 2 resets to 0, so landing again restarts the full
			// timer.
			state = 0;
			
		}	
	}


	private void updateState() {
		switch(state){
		case 1:

			if (clock > deadline) {
				deadline = clock +  2000L;
				state = 2;
				return;
			}
			break;

		case 2:

			if (clock > deadline) {
				active = false;
			}
			break;

		default:
			break;
		}
			
	}

	public final int getType() {
		return type;
	}

	public static void setPaused(boolean pause) {
		paused = pause;
	}

	public static boolean isPaused() {
		return paused;
	}
}
