/*
 * Controls the player's character: each update reads one joypad code, moves the hero against the
 * tiles of TileMap2 sheet 0, and runs timed power-up events. update() runs processEvents, then
 * handleAction, then adjustPosition. adjustPosition calls tryClimb at each 512-unit step of
 * vertical travel, then updateAlignment for sideways movement and updateGroundFlags for the ladder
 * and slope flags. Those flags are read on the next update and by render. render chooses an
 * animation row from the state flags and clears the one-shot flags jumping, falling and landing
 * when their row finishes. Other objects call takeHit, addEvent, removeEvent and pause, which
 * change the same flags.
 */
package veldator.pang;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.Animation;
import z.veldator.j2me.util.MathUtil;

public final class Hero extends Sprite {

	/**
	 * Vertical scans, snapping and ladder runs all work in multiples of this size.
	 */
	private static final int UNIT_SIZE = 512;

	/**
	 * Stored in originX and used for the half-width kept from the side walls.
	 */
	private static final int BODY_WIDTH = 1536;

	/**
	 * Both the gravity added per update and the offset of the probe just above the feet.
	 */
	private static final int PIXEL = 64;

	/**
	 * Null until the first addEvent. Each element is a long[2] of {event type, expiry in game
	 * time}.
	 */
	private Vector scheduledEvents;

	/**
	 * Probes are taken at posX plus or minus half this value, which is 512 for the 1024 set in the
	 * constructor.
	 */
	private int stepWidth;
	
	private int hitHeight;

	private int upperWidth;
	
	private int upperHeight;

	/**
	 * Set by event 16 and cleared when that event expires. While set, firing is skipped and render
	 * alternates the sprite sheet.
	 */
	private boolean invincible;

	/**
	 * Set to the duration by event 17. It is decremented on every fire attempt made while not
	 * invincible, so it can drop below zero. isBusy reports only positive values.
	 */
	private int pendingCount; 

	/**
	 * Hits the shield can still absorb; event 6 sets it from its param.
	 */
	private int shieldHits;

	private boolean dying;

	/**
	 * Set by pause(). update then waits for animation row 6 to finish before resetting the hero.
	 */
	private boolean paused;

	private boolean shieldShown; 

	private boolean shielded; 

	/**
	 * Set by event 15. While set, takeHit ignores hits and render draws the hero only on alternate
	 * ticks.
	 */
	private boolean suspended;

	private int mode; 

	/**
	 * Starts at 100 and drops to 0 only when the death fall leaves the bottom of the play area.
	 */
	private int limit;

	/** Horizontal velocity. Negative = leftward. */
	private int velocityX;

	/** Vertical velocity. Negative = upward. */
	private int velocityY;

	/**
	 * Changes walking from instant speed to gradual acceleration and deceleration of 32 per
	 * update.
	 */
	private boolean onSlope;

	private boolean onLadder;

	private boolean airborne;

	private boolean jumping;

	private boolean landing;

	/**
	 * The position proposed for this update. tryClimb and updateAlignment compare it with posX and
	 * posY and commit it.
	 */
	private int targetX;

	private int targetY;

	/** Sprite transform: 0 normal, 2 mirrored. */
	private int facing;

	/**
	 * Set when the hero steps off the top of a ladder; render clears it when row 3 finishes.
	 */
	private boolean falling;

	/**
	 * Also chooses the walk animation in render and keeps a slope from forcing the standing frame.
	 */
	private boolean movingHorizontally;

	private boolean movingVertically;

	/**
	 * Initializes the hero at the given world position with a weapon mode.
	 *
	 * @param x    spawn X position
	 * @param y    spawn Y position
	 * @param mode weapon mode
	 */
	public Hero(int x, int y, int mode) {
		posX = x;
		posY = y;
		originX = BODY_WIDTH;
		// The sizes come from per-hero tables indexed by GameState.heroIndex, so that index must
		// be set before a Hero is built.
		clipY = LayoutConfig.heroHeights[GameState.heroIndex];
		frameWidth = LayoutConfig.heroFrameWidths[GameState.heroIndex];
		frameHeight = LayoutConfig.heroFrameHeights[GameState.heroIndex];
		stepWidth = 1024;
		hitHeight = LayoutConfig.heroHitHeights[GameState.heroIndex];
		upperWidth = 512;
		upperHeight = LayoutConfig.heroUpperHeights[GameState.heroIndex];
		airborne = false;
		shielded = false;
		limit = 100;
		nextToggleTime = 0;
		this.mode = mode;
		pendingCount = 0;
		shieldHits = 0;
	}

	/** Renders the hero sprite with state-based animation (walk, jump, fall, death, pause). */
	final void render(Graphics g) {

		// The clip insets the 240 by 232 area by toPixels(512) on every side.
		g.setClip(0 + toPixels(512), 0 + toPixels(512), 240
						- (toPixels(512) << 1), 232
						- (toPixels(512) << 1));

		// While invincible, the sheet switches to heroSheetAlt whenever tickToggle(50, clock)
		// holds, which makes the sprite flicker.
		Animation sheet = GameState.heroSheet;
		if (invincible && tickToggle(50, clock)) {
			sheet = GameState.heroSheetAlt;
		}
		if (paused) {
			// Row 6 plays from lastTime, which pause() sets. update polls the same row for
			// completion.
			sheet.draw(g, 6, clock - lastTime, toScreenX(posX), toScreenY(posY),
					0, true);
		} else if (!suspended || (suspended && tickToggle(50, clock))) {
			if (shieldShown) {
				GameState.effectSheet.draw(g, 0, clock, toScreenX(posX),
						toScreenY(posY), 0, true);
			}
			// During death states 0 and 1 this test fails, so the branches below still draw the
			// usual pose.
			if (dying && (state == 2 || state == 3)) {

				sheet.draw(g, 5, clock, toScreenX(posX),
						toScreenY(posY), facing, false);
			} else if (jumping) {
				// The one-shot rows play from lastTime. A return of -1 marks the end and clears
				// the flag, so these flags are reset here rather than in update.
				if (sheet
						.draw(g, 4, clock - lastTime,
								toScreenX(posX), toScreenY(posY), facing, false) == -1) {
					jumping = false;
				}
			} else if (falling) {
				if (sheet
						.draw(g, 3, clock - lastTime,
								toScreenX(posX), toScreenY(posY), facing, false) == -1) {
					falling = false;
				}
			} else if (landing) {
				if (sheet
						.draw(g, 1, clock - lastTime,
								toScreenX(posX), toScreenY(posY), facing, false) == -1) {
					landing = false;
					// The slide left over from a landing stops only when the landing animation
					// ends.
					velocityX = 0;
				}
			} else {
				// On a slope without sideways movement, the idle frame 9 below is drawn even on a
				// ladder or in the air.
				if (!onSlope || movingHorizontally) {
					if (onLadder) {
						if (movingHorizontally || movingVertically) {
							sheet.draw(g, 2, clock, toScreenX(posX),
									toScreenY(posY), facing, true);
						} else {
							sheet.drawFrame(g, 5, toScreenX(posX),
									toScreenY(posY), facing);
						}
						return;
					} else if (airborne) {
						sheet.drawFrame(g, 0, toScreenX(posX),
								toScreenY(posY), facing);
						return;
					} else if (movingHorizontally) {
						sheet.draw(g, 0, clock, toScreenX(posX),
								toScreenY(posY), facing, true);
						return;
					} else {
						sheet.drawFrame(g, 9, toScreenX(posX),
								toScreenY(posY), facing);
						return;
					}
				}
				sheet.drawFrame(g, 9, toScreenX(posX), toScreenY(posY), facing);
			}
		}
	}

	/** Updates hero position, input handling, collision detection, and event processing. */
	final void update() {
		// A dying hero ignores input and events and only advances the death sequence.
		if (dying) {
			updateDeath();
			return;
		}
		if (paused) {
			clock = GameState.gameTime;
			if (GameState.heroSheet.isFinished(6, clock - lastTime)) {
				// The paused stretch is added to pauseTotal before the hero is reset, so time
				// already spent is not lost.
				GameState.pauseTotal += GameState.gameTime - GameState.pauseStart;
				GameState.clearBonus(0);
				GameState.resetHero();
				GameState.setNextPhase((byte) 5);
				GameState.spawnSprite(GameState.spriteId, (byte) 0, (byte) 0,
						GameState.dropType, false, false);
			}
			return;
		}
		clock = GameState.gameTime;
		// Expired events end first, so an invincibility that runs out this update no longer blocks
		// firing below.
		processEvents();
		int joy = GameState.pollAction();
		// handleAction runs before adjustPosition because it is the argument; its result becomes
		// the idle flag.
		adjustPosition(joy, handleAction(joy));
	}

	public final boolean isBusy() {
		if (pendingCount > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Handles action-button input while not in death animation.
	 * Returns true when no special action was triggered, allowing normal movement.
	 */
	private boolean handleAction(int joy) {
		// Only code 4, the action button, does anything here; every other code goes on to ordinary
		// movement.
		if (joy != 4) {
			return true;
		}
		// fireWeapon sees whether pendingCount was positive before the decrement. A successful
		// shot starts the jump animation, and jumping then blocks left and right input in
		// adjustPosition.
		if (!invincible
				&& GameState.fireWeapon(mode, posX, posY, pendingCount-- > 0)) {
			jumping = true;
			lastTime = GameState.gameTime;
		}
		// The phase is set to 4 whether or not a shot was fired.
		GameState.setPhase((byte) 4);
		// Returning false keeps adjustPosition from damping velocityX and clearing movingHorizontally on
		// this update.
		return false;
	}

	/** Computes hero movement based on joypad direction and updates facing state. */
	private void adjustPosition(int joy, boolean idle) {
		// Starting from the current position means a missing direction leaves that axis unchanged,
		// unless a slope glide or gravity changes it.
		targetX = posX;
		targetY = posY;
		// Code 2 moves left: velocityX goes negative and setFacing(3) mirrors the sprite.
		if (joy == 2 && !jumping) {

			if (onSlope) {
				// On a slope speed builds by 32 per update up to walkSpeeds; off a
				// slope it is full speed at once.
				velocityX -= 32;
				if (MathUtil.abs(velocityX) > LayoutConfig.walkSpeeds[GameState.heroIndex]) {
					velocityX = -LayoutConfig.walkSpeeds[GameState.heroIndex];
				}
			} else {
				velocityX = -LayoutConfig.walkSpeeds[GameState.heroIndex];
			}
			targetX = posX + velocityX;
			setFacing(3);
			idle = false;
			movingHorizontally = true;
		}
		// Code 3 moves right: the same clamping, with a positive sign and an unmirrored sprite.
		if (joy == 3 && !jumping) {
			if (onSlope) {
				velocityX += 32;
				if (MathUtil.abs(velocityX) > LayoutConfig.walkSpeeds[GameState.heroIndex]) {
					velocityX = LayoutConfig.walkSpeeds[GameState.heroIndex];
				}
			} else {
				velocityX = LayoutConfig.walkSpeeds[GameState.heroIndex];
			}
			targetX = posX + velocityX;
			setFacing(2);
			idle = false;
			movingHorizontally = true;
		}
		// With no input on a slope, speed decays by 32 per update toward zero, e.g. 80 gives 48,
		// then 16, then 0, because 16 - 32 is not above 0.
		if (idle) {
			if (onSlope) {
				if (velocityX > 0 && velocityX - 32 > 0) {
					velocityX -= 32;
				} else if (velocityX < 0 && velocityX + 32 < 0) {
					velocityX += 32;
				} else {
					velocityX = 0;
				}
				targetX = posX + velocityX;
			} else {
				velocityX = 0;
			}
			movingHorizontally = false;
		}

		// Codes 0 and 1 move up and down by climbSpeeds. The setFacing calls they make leave
		// facing unchanged.
		if (joy == 0) {
			targetY = posY - LayoutConfig.climbSpeeds[GameState.heroIndex];
			setFacing(0);
			idle = false;
			movingVertically = true;
		}
		if (joy == 1) {
			targetY = posY + LayoutConfig.climbSpeeds[GameState.heroIndex];
			setFacing(1);
			idle = false;
			movingVertically = true;
		}
		if (idle) {
			movingVertically = false;
		}

		// While airborne, velocityY grows by 64 each update; startFall starts it at 64.
		if (airborne) {
			targetY = posY + velocityY;
			velocityY += PIXEL;
		}

		// The vertical path is probed at every 512 step strictly between posY and the target, and
		// the first probe that resolves stops the scan. E.g. posY 2048 and target 1000 probe 1536
		// and 1024; then, since 1048 % 512 is 24, the target itself is probed. A target of 1024
		// probes only 1536, and no vertical movement probes nothing.
		int tempY = targetY;
		boolean resolved = false;
		if (posY - targetY > 0) {
			for (int i = posY - UNIT_SIZE; i > tempY; i -= UNIT_SIZE) {
				targetY = i;
				if (tryClimb()) {
					resolved = true;
					break;
				}
			}
		} else {
			for (int i = posY + UNIT_SIZE; i < tempY; i += UNIT_SIZE) {
				targetY = i;
				if (tryClimb()) {
					resolved = true;
					break;
				}
			}
		}
		targetY = tempY;
		if (!resolved && (posY - targetY) % UNIT_SIZE != 0) {
			tryClimb();
		}

		// The horizontal check uses the posY just committed by tryClimb, so the vertical move must
		// come first.
		updateAlignment();
		updateGroundFlags();
	}

	/** Iterates scheduled events, removing expired ones and ending their effects. */
	private void processEvents() {
		if (scheduledEvents != null) {
			for (int i = 0; i < scheduledEvents.size(); i++) {
				long[] values = (long[]) scheduledEvents.elementAt(i);
				int event = (int) values[0];
				// An entry expires once its stored time is below clock. Each listed case ends its
				// effect and removes the entry. Unlisted types such as 6 hit the default continue
				// and stay until removeEvent takes them out.
				if (values[1] < clock) {
					switch (event) {
					case 9:
						Bubble.setMoving(true);
						Bubble.setFlagB(true);
						break;
					case 18:
						break;
					case 7:
						break;
					case 8:
						Bubble.resetTimer(1);
						break;
					case 15:
						suspended = false;
						break;
					case 16:
						invincible = false;
						break;
					case 17:
						break;
					default:
						continue;
					}
					// The index steps back so the element that moved into slot i is not skipped.
					scheduledEvents.removeElementAt(i--);
					continue;
				}
				// While an unexpired event 9 exists and bonusEnabled is 1, bonusStart follows the
				// current game time on every update.
				if (event == 9 && GameState.bonusEnabled == 1) {
					GameState.bonusStart = GameState.gameTime;
				}
			}
		}
	}

	/** Plays the hero death animation step by step. */
	private void updateDeath() {
		// State 0 redraws the tiles and waits one second. State 1 launches the hero. State 2 flies
		// until it hits a side wall. State 3 falls under gravity until it leaves the screen.
		switch (state) {
		case 0:
			TileMap2.refreshTiles(GameState.levelName);
			Backdrop.drawAllTiles();
			lastTime = GameState.gameTime + 1000L;
			state = 1;
			break;

		case 1:
			if (lastTime < GameState.gameTime) {
				int i = Sprite.randomDirection();
				facing = i != 1 ? 0 : 2;
				// velocityX is 640 times the random direction value, and the launch starts upward
				// at 384.
				velocityX = 640 * i;
				velocityY = -384;
				state = 2;
			}
			break;

		case 2:
			posX += velocityX;
			posY += velocityY;
			// Near the top edge an upward velocity is flipped so the hero heads down.
			if (posY - clipY < 512 && velocityY < 0) {
				velocityY = -velocityY;
			}
			if (posX > 14848 - (originX >> 1)) {
				posX = 14848 - (originX >> 1);
				// At a side wall the horizontal speed is halved, e.g. 640 to 320, and state 3
				// subtracts it so the hero travels back away from the wall.
				velocityX >>= 1;
				state = 3;
				facing = facing != 2 ? 2 : 0;
			} else if (posX < 512 + (originX >> 1)) {
				posX = 512 + (originX >> 1);
				velocityX >>= 1;
				state = 3;
				facing = facing != 2 ? 2 : 0;
			}
			break;

		case 3:
			posX -= velocityX;
			posY += velocityY;
			velocityY += PIXEL;
			// Dropping below 14848 plus the body height ends the sequence by setting limit to 0.
			if (posY > 14848 + clipY) {
				limit = 0;
			}
			break;

		default:
			return;
		}
	}

	/** Checks ground tiles and ladder types, then scans for platform obstacles under the hero. */
	private void updateGroundFlags() {
		// The feet are probed at the left edge, centre and right edge of frameWidth. The centre is
		// also probed 64, 576 and 1088 above the feet.
		TileMap2 tileMap2 = GameState.tileMap.getSheet(0);
		int tempY = posY;
		byte tile1 = tileMap2.tileAt(posX
				- (frameWidth >> 1), tempY);
		byte tile3 = tileMap2.tileAt(
				posX, tempY);
		byte tile5 = tileMap2.tileAt(posX
				+ (frameWidth >> 1), tempY);
		tempY -= PIXEL;
		byte tile2 = tileMap2.tileAt(
				posX, tempY);
		tempY -= UNIT_SIZE;
		byte tile4 = tileMap2.tileAt(
				posX, tempY);
		tempY -= UNIT_SIZE;
		byte tempTile = tileMap2.tileAt(posX,
				tempY);
		onLadder = false;
		// onLadder needs a ladder tile in one of the three probes above the feet (64, 576 and 1088
		// up). When posY + 1 is a multiple of 512 the foot tile must not be a surface; otherwise
		// it must not be type 1, 2, 3 or 8.
		if ((TileMap2.isLadderType(tile2) || TileMap2.isLadderType(tile4) || TileMap2.isLadderType(tempTile))
				&& ((14848 - posY - 1) % UNIT_SIZE == 0 ? !tileMap2
						.isSurfaceType(tile3)
						: tile3 != 1 && tile3 != 2 && tile3 != 3
								&& tile3 != 8)) {
			onLadder = true;
		}
		// Each obstacle is {x, y, width in 512 units}, tested as a 32-high strip against a 64-high
		// strip at the hero's feet. The first overlap sets onSlope and skips the tile test.
		if (GameState.obstacles != null) {
			for (int i = 0; i < GameState.obstacles.size(); i++) {
				long[] values = (long[]) GameState.obstacles.elementAt(i);
				int tempX = (int) values[0];
				int y = (int) values[1];
				int range = (int) (values[2] * 512L);
				if (MathUtil.rectsIntersect(posX - (frameWidth >> 1), posY - 64,
						frameWidth, 64, tempX, y, range, 32)) {
					onSlope = true;
					return;
				}
			}
		}
		onSlope = TileMap2.isPlatformType(tile1)
				|| TileMap2.isPlatformType(tile3)
				|| TileMap2.isPlatformType(tile5);
	}

	/**
	 * Only directions 3, which mirrors, and 2, which unmirrors, change facing; 0 and 1 leave it as
	 * it is.
	 */
	private void setFacing(int dir) {
		if (dir == 3) {
			facing = 2;
		} else if (dir == 2) {
			facing = 0;
		}
	}

	/** Probes tiles above/below the hero and resolves vertical collisions (climb or fall). */
	private boolean tryClimb() {
		TileMap2 tileMap2 = GameState.tileMap.getSheet(0);
		int tempY = posY;
		byte tile1 = tileMap2.tileAt(posX - (stepWidth >> 1),
				tempY);
		byte tile3 = tileMap2.tileAt(posX, tempY);
		byte tile5 = tileMap2.tileAt(posX + (stepWidth >> 1),
				tempY);
		tempY -= PIXEL;
		byte tile2 = tileMap2.tileAt(posX, tempY);
		tempY -= UNIT_SIZE;
		byte tile4 = tileMap2.tileAt(posX, tempY);
		tempY -= UNIT_SIZE;
		byte tempTile = tileMap2.tileAt(posX, tempY);
		// Climbing up needs a ladder tile in one of the three probes above the feet.
		if (posY - targetY > 0) { // moving up
			boolean flag1 = TileMap2.isLadderType(tile2)
					|| TileMap2.isLadderType(tile4) || TileMap2.isLadderType(tempTile);
			if (flag1) {
				byte tile6 = tileMap2.tileAt(posX, targetY - 1);
				if (tile6 == 0 && TileMap2.isLadderType(tile3)) {
					falling = true;
					lastTime = GameState.gameTime;
				}
				tile6 = tileMap2.tileAt(posX, targetY);
				byte tile7 = tileMap2.tileAt(posX, targetY - clipY);
				if (tile6 == 0 && TileMap2.isLadderType(tile3)) {
					// Rounds up to the next unit boundary, e.g. targetY 1400 gives posY 1536.
					// targetY briefly holds a unit index, and adjustPosition restores it
					// afterwards.
					targetY = targetY / UNIT_SIZE + 1;
					posY = targetY * UNIT_SIZE;
					falling = true;
					lastTime = GameState.gameTime;
					return true;
				}
				// The move is accepted while the head position is empty or ladder, and the hero is
				// centred on the ladder run at the new row.
				if (tile7 == 0 || TileMap2.isLadderType(tile7)) {
					posY = targetY;
					targetX = findLedge();
					posX = targetX;
					return true;
				}
			}
		} else { // moving down
			boolean flag1 = TileMap2.isLadderType(tile3)
					|| TileMap2.isLadderType(tile2) || TileMap2.isLadderType(tile4)
					|| TileMap2.isLadderType(tempTile);
			if (airborne) {
				byte tile6 = tileMap2.tileAt(posX
						- (stepWidth >> 1), targetY);
				byte tile7 = tileMap2
						.tileAt(posX, targetY);
				byte tile8 = tileMap2.tileAt(posX
						+ (stepWidth >> 1), targetY);
				int tempX = findLedge();
				// A falling hero lands on a ladder top when it is already centred on that run, or
				// when holdCounts[0] is at least 1 and a ladder is nearby.
				if ((tempX == posX || (GameState.holdCounts[0] >= 1 && flag1))
						&& TileMap2.isLadderType((short) tileMap2
								.tileAt(tempX, targetY))) {
					targetX = tempX;
					posX = targetX;
					// Rounds down to a unit boundary and ends the fall, e.g. targetY 1300 gives
					// posY 1024.
					targetY /= UNIT_SIZE;
					posY = targetY * UNIT_SIZE;
					airborne = false;
					return true;
				}
				// Lands when any of the three foot probes at the target row is a surface, rounding
				// down to a unit boundary.
				if (tileMap2.isSurfaceType(tile6)
						|| tileMap2.isSurfaceType(tile7)
						|| tileMap2.isSurfaceType(tile8)) {
					targetY /= UNIT_SIZE;
					posY = targetY * UNIT_SIZE;
					airborne = false;
					return true;
				}
				// Still airborne: the hero moves to this probe row and the scan stops, so a
				// downward move covers at most the first probe step per update.
				posY = targetY;
				return true;
			}
			if (flag1) {
				byte tile6 = tileMap2.tileAt(posX,
						targetY);
				// Climbing down onto a wall tile stops at the unit boundary above it.
				if (tileMap2.isWallType(tile6)) {
					targetY /= UNIT_SIZE;
					posY = targetY * UNIT_SIZE;
					airborne = false;
					return true;
				}
				if (TileMap2.isLadderType(tile6)) {
					posY = targetY;
					targetX = findLedge();
					posX = targetX;
					return true;
				}
				// Leaving the bottom of a ladder starts a fall only if the tile at mid-body is
				// also empty.
				if (tile6 == 0) {
					tile6 = tileMap2.tileAt(posX,
							posY - (frameHeight >> 1));
					if (tile6 == 0) {
						startFall();
					}
					posY = targetY;
					return true;
				}
			} else if (!tileMap2.isSurfaceType(tile1)
					&& !tileMap2.isSurfaceType(tile3)
					&& !tileMap2.isSurfaceType(tile5)) {
				startFall();
				posY = targetY;
				return true;
			}
		}
		return false;
	}

	/** Returns the horizontal centre of the run of ladder tiles at the hero's row. */
	private int findLedge() {
		int tempX = posX;
		TileMap2 tileMap2 = GameState.tileMap.getSheet(0);
		short tile;
		for (tile = (short) tileMap2.tileAt(tempX, posY); tempX > 0
				&& TileMap2.isLadderType(tile); tile = (short) tileMap2
				.tileAt(tempX, posY)) {
			tempX -= UNIT_SIZE;
		}

		// Rounds up to the boundary after the last non-ladder column, which is the left edge of
		// the run.
		tempX = (tempX / UNIT_SIZE + 1) * UNIT_SIZE;
		short tempTile = (short) tileMap2.tileAt(tempX, posY);
		int count = 0;
		while (tempX < 15360 && TileMap2.isLadderType(tempTile)) {
			tempX += UNIT_SIZE;
			tempTile = (short) tileMap2.tileAt(tempX, posY);
			count++;
		}

		tempX = tempX / UNIT_SIZE * UNIT_SIZE
				- (count * UNIT_SIZE >> 1);
		return tempX;
	}

	/** Checks wall collisions and adjusts horizontal position to prevent wall overlap. */
	private void updateAlignment() {
		// Probes at targetX plus or minus 512: the feet, then 64, 576, 1088 and 1600 above them on
		// each side.
		TileMap2 tileMap2 = GameState.tileMap.getSheet(0);
		int tempY = posY;
		byte tile1 = tileMap2.tileAt(targetX
				- (stepWidth >> 1), tempY);
		byte tile2 = tileMap2.tileAt(targetX,
				tempY);
		byte tile3 = tileMap2.tileAt(targetX
				+ (stepWidth >> 1), tempY);
		tempY -= PIXEL;
		byte tile4 = tileMap2.tileAt(targetX
				- (stepWidth >> 1), tempY);
		byte tile5 = tileMap2.tileAt(targetX
				+ (stepWidth >> 1), tempY);
		tempY -= UNIT_SIZE;
		byte tile6 = tileMap2.tileAt(targetX
				- (stepWidth >> 1), tempY);
		byte tile7 = tileMap2.tileAt(targetX
				+ (stepWidth >> 1), tempY);
		tempY -= UNIT_SIZE;
		byte tile8 = tileMap2.tileAt(targetX
				- (stepWidth >> 1), tempY);
		byte tile9 = tileMap2.tileAt(targetX
				+ (stepWidth >> 1), tempY);
		tempY -= UNIT_SIZE;
		byte tile10 = tileMap2.tileAt(targetX
				- (stepWidth >> 1), tempY);
		byte tile11 = tileMap2.tileAt(targetX
				+ (stepWidth >> 1), tempY);
		// On a ladder, a side step with a surface at knee height and empty tiles above climbs up
		// one unit through snapTo. With no knee surface it starts a fall. Any other case leaves
		// posX unchanged.
		if (onLadder) {
			if (airborne) {
				if (tileMap2.isSurfaceType(tile1)
						|| tileMap2.isSurfaceType(tile2) || tileMap2
						.isSurfaceType(tile3)) {
					airborne = false;
				}
				posX = targetX;
			} else if (targetX > posX) {
				if (tileMap2.isSurfaceType(tile5)
						&& TileMap2.isEmptyType(tile7)
						&& TileMap2.isEmptyType(tile9)
						&& TileMap2
								.isEmptyType(tile11)) {
					snapTo(targetX, posY);
				} else if (!tileMap2.isSurfaceType(tile5)) {
					startFall();
					posX = targetX;
				}
			} else if (targetX < posX) {
				if (tileMap2.isSurfaceType(tile4)
						&& TileMap2.isEmptyType(tile6)
						&& TileMap2.isEmptyType(tile8)
						&& TileMap2.isEmptyType(tile10)) {
					snapTo(targetX, posY);
				} else if (!tileMap2.isSurfaceType(tile4)) {
					startFall();
					posX = targetX;
				}
			}
		} else if (targetX > posX) {
			// Off a ladder, a clear side path moves the hero, and also starts a fall when all
			// three foot tiles at the target are 0. A knee-high step with clear headroom is
			// climbed. Anything else blocks the move.
			if (!tileMap2.isSurfaceType(tile5)
					&& !tileMap2.isSurfaceType(tile7)
					&& !tileMap2.isSurfaceType(tile9)
					&& !tileMap2.isSurfaceType(tile11)) {
				if (tile1 == 0 && tile2 == 0 && tile3 == 0) {
					posX = targetX;
					startFall();
				} else if (TileMap2.isEmptyType(tile5)
						&& TileMap2.isEmptyType(tile7)
						&& TileMap2.isEmptyType(tile9)
						&& TileMap2.isEmptyType(tile11)) {
					posX = targetX;
				}
			} else if (tileMap2.isSurfaceType(tile5)
					&& TileMap2.isEmptyType(tile7)
					&& TileMap2.isEmptyType(tile9)
					&& TileMap2.isEmptyType(tile11)) {
				snapTo(targetX, posY);
			}
		} else if (targetX < posX) {
			if (!tileMap2.isSurfaceType(tile4)
					&& !tileMap2.isSurfaceType(tile6)
					&& !tileMap2.isSurfaceType(tile8)
					&& !tileMap2.isSurfaceType(tile10)) {
				if (tile1 == 0 && tile2 == 0 && tile3 == 0) {
					posX = targetX;
					startFall();
				} else if (TileMap2.isEmptyType(tile4)
						&& TileMap2.isEmptyType(tile6)
						&& TileMap2.isEmptyType(tile8)
						&& TileMap2.isEmptyType(tile10)) {
					posX = targetX;
				}
			} else if (tileMap2.isSurfaceType(tile4)
					&& TileMap2.isEmptyType(tile6)
					&& TileMap2.isEmptyType(tile8)
					&& TileMap2.isEmptyType(tile10)) {
				snapTo(targetX, posY);
			}
		}
		// Clamps the body inside 512 to 14848. With originX 1536, posX stays between 1280 and
		// 14080.
		if (posX - (originX >> 1) < 512) {
			posX = 512
					+ (originX >> 1);
		} else if (posX + (originX >> 1) > 14848) {
			posX = 14848 - (originX >> 1);
		}
	}

	/** Moves the hero to the landing position and marks it as landing. */
	private void snapTo(int x, int y) {
		posX = x;
		// Lifts y by one unit when it is on a boundary, e.g. 2048 gives 1536. Otherwise it rounds
		// up the distance after lifting, e.g. 2100 gives 2048.
		posY = (y - UNIT_SIZE - 1) / UNIT_SIZE + 1;
		posY *= UNIT_SIZE;
		landing = true;
		lastTime = GameState.gameTime;
	}

	/**
	 * Returns true only when the shield absorbs the hit. After the level is finished, and while
	 * suspended, hits have no effect.
	 */
	public final boolean takeHit() {
		if (!GameState.levelFinished) {
			if (suspended) {
				return false;
			}
			if (shieldShown) {
				shieldHits--;
				// shieldHits counts down once per call while event 6 is active; at zero event 15 starts
				// the suspended phase and event 6 is removed.
				if (shieldHits <= 0) {
					addEvent(15, LayoutConfig.scoreRewards[15],
							0);
					removeEvent(6);
					shielded = false;
				}
				return true;
			}
			// shielded stays true while event 6 is active; once it and shieldShown are both false, this
			// call starts the death sequence and costs a life.
			if (!shielded) {
				// The death branch makes the same Harpoon, Bubble, Walker and Enemy calls as
				// pause().
				GameState.changeScreen(GameState.nextScreen, true, false,
						false);
				GameState.deathTime = GameState.gameTime;
				dying = true;
				GameState.lives--;
				Harpoon.setPaused(false);
				Bubble.setMoving(false);
				Walker.setPaused(false);
				Enemy.setPaused(false);
			}
			return false;
		}
		return false;
	}

	public final int getBodyWidth() {
		return originX;
	}

	public final int getBodyHeight() {
		return clipY;
	}

	public final int getStepWidth() {
		return stepWidth;
	}

	public final int getHitHeight() {
		return hitHeight;
	}

	public final int getUpperWidth() {
		return upperWidth;
	}

	public final int getUpperHeight() {
		return upperHeight;
	}

	/**
	 * Only the first call sets the initial downward speed, so repeated calls during a fall keep
	 * the speed already built up.
	 */
	private void startFall() {
		if (!airborne) {
			airborne = true;
			velocityY = PIXEL;
		}
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final int getMode() {
		return mode;
	}

	public final boolean isDying() {
		return dying;
	}

	public final boolean isOnLadder() {
		return onLadder;
	}

	public final int getLimit() {
		return limit;
	}

	public final Vector getScheduledEvents() {
		return scheduledEvents;
	}

	/**
	 * First applies the effect for the type, then either refreshes an existing entry of the same
	 * type or appends a new one. Type 17 skips the search, so each call adds another entry.
	 */
	public final void addEvent(int type, int duration, int param) {
		boolean search = true;
		if (scheduledEvents == null) {
			scheduledEvents = new Vector();
		}
		switch (type) {
		case 6:
			shieldHits = param;
			shielded = true;
			shieldShown = true;
			suspended = false;
			break;

		case 7:
			for (int i = 0; i < GameState.bubbles.size(); i++) {
				Bubble bubble = (Bubble) GameState.bubbles.elementAt(i);
				boolean hit = false;
				// Bubbles of types 0 to 2 that are blinking are hit; size index 4 is hit only when
				// the random value is below param.
				int j = MathUtil.random(0, 100);
				if ((bubble.getType() == 0 || bubble.getType() == 1 || bubble
						.getType() == 2)
						&& bubble.blink
						&& (bubble.getSizeIndex() != 4 || j < param)) {
					hit = true;
				}
				if (hit) {
					bubble.onHit(clock + LayoutConfig.scoreRewards[7],
							2, 0);
				}
			}

			break;

		case 8:
			// Types 8 and 9 lengthen their duration by param.
			duration += param;
			Bubble.resetTimer(2);
			break;

		case 9:
			// While paused, type 9 neither extends the duration nor stops the bubbles.
			if (!paused) {
				duration += param;
				Bubble.setMoving(false);
			}
			break;

		case 15:
			suspended = true;
			break;

		case 16:
			invincible = true;
			break;

		case 17:
			pendingCount = duration;
			search = false;
			break;

		case 18:
			for (int j = 0; j < GameState.bubbles.size(); j++) {
				Bubble bubble1 = (Bubble) GameState.bubbles.elementAt(j);
				bubble1.onHit(clock + LayoutConfig.scoreRewards[18],
						4, 0);
			}

			break;
		}
		boolean found = false;
		if (search) {
			for (int i = 0; i < scheduledEvents.size(); i++) {
				long[] values = (long[]) scheduledEvents.elementAt(i);
				if (values[0] != type) {
					continue;
				}
				// An existing type 9 entry stacks the new time onto its expiry, e.g. 5000 plus
				// 3000 gives 8000 whatever the current time. Other types restart from now. The
				// refreshed entry moves to the end of the list.
				switch (type) {
				case 9:
					values[1]+=duration;
					scheduledEvents.removeElementAt(i);
					scheduledEvents.addElement(values);
					break;

				default:
					values[1] = GameState.gameTime + duration;
					scheduledEvents.removeElementAt(i);
					scheduledEvents.addElement(values);
					break;
				}
				found = true;
				break;
			}

		}
		if (!found) {
			long[] values1 = { type, GameState.gameTime + duration };
			scheduledEvents.addElement(values1);
		}
	}

	/**
	 * Only the first entry with the given id is removed.
	 */
	public final void removeEvent(int id) {
		// These side effects apply even if no entry of that id is scheduled; id 6 clears shieldShown
		// and shielded only when its entry is found.
		if (id == 15) {
			suspended = false;
		} else if (id == 9) {
			Bubble.setMoving(true);
			Bubble.setFlagB(true);
		}
		if (scheduledEvents != null) {
			for (int i = 0; i < scheduledEvents.size(); i++) {
				long[] values = (long[]) scheduledEvents.elementAt(i);
				if (values[0] != id) {
					continue;
				}
				if (id == 6) {
					shieldShown = false;
					shielded = false;
				}
				scheduledEvents.removeElementAt(i);
				break;
			}
		}
	}

	public final boolean isInvincible() {
		return invincible;
	}

	public final void pause() {
		// Row 6 plays from this moment, and update resets the hero once that row finishes.
		lastTime = clock;
		paused = true;
		Harpoon.setPaused(false);
		Bubble.setMoving(false);
		Walker.setPaused(false);
		Enemy.setPaused(false);
	}

	public final boolean isPaused() {
		return paused;
	}
}
