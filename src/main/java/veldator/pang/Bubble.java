/*
 * Moves and draws one bouncing ball. advance applies gravity and horizontal movement to posX/posY.
 * moveAndSweep then replays that move from the previous position in sub-steps, and at each
 * sub-step collideAt tests points on the ball's rim against wall tiles, flipping direction and
 * snapping the drawn position targetX/targetY. Static tables built by buildTables give those rim
 * points per size, and hero geometry stored by captureHero feeds tryHitPlayer for rim points that
 * touched no wall. update gates movement on the shared ticks/maxTicks pair, render draws the ball
 * or its explosion, and onHit records the strongest accepted hit for the getters.
 */
package veldator.pang;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.util.MathUtil;

public final class Bubble extends Sprite {

	// hardcoded collision "signatures" for the bubbles in the game

	public static final int[] rowOffsets32 = { 0, 16, 8, 24, 4, 12, 20, 28, 2, 30, 14, 18, 6, 10, 26, 22, 1, 3, 5, 7,
			9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31 };

	public static final int[] rowOffsets16 = { 0, 16, 8, 24, 4, 12, 20, 28, 2, 30, 14, 18, 6, 10, 26, 22, };

	public static final int[] rowOffsets8 = { 0, 16, 8, 24, 4, 12, 20, 28 };

	public static final int[] rowOffsets4 = { 0, 16, 8, 24 };

	/**
	 * Indexed by sizeIndex: sizes 0 to 3 use 32, 16, 16 and 8 rim points. Slot 4 starts at 8, and
	 * buildTables replaces it with a 4- or 8-point copy.
	 */
	public static final int[][] rowTables = { rowOffsets32, rowOffsets16, rowOffsets16, rowOffsets8, rowOffsets8 };

	public static final int[] colOffsets32 = { 0, 16, 24, 8, 20, 28, 4, 12, 30, 2, 18, 14, 26, 22, 6, 10, 17, 19, 21,
			23, 25, 27, 29, 31, 1, 3, 5, 7, 9, 11, 13, 15 };

	public static final int[] colOffsets16 = { 0, 16, 24, 8, 20, 28, 4, 12, 30, 2, 18, 14, 26, 22, 6, 10, };

	public static final int[] colOffsets8 = { 0, 16, 24, 8, 20, 28, 4, 12 };

	public static final int[] colOffsets4 = { 0, 16, 24, 8 };

	public static int[][] colTables = { colOffsets32, colOffsets16, colOffsets16, colOffsets8, colOffsets8 };

	// 32 points on a circle of radius 64, as x/y pairs, starting at the top and going clockwise

	public static final int[] cosSinTable = { 0, -64, 12, -62, 24, -59, 35, -53, 45, -45, 53, -35, 59, -24, 62, -12, 64,
			0, 62, 12, 59, 24, 53, 35, 45, 45, 35, 53, 24, 59, 12, 62, 0, 64, -12, 62, -24, 59, -35, 53, -45, 45, -53,
			35, -59, 24, -62, 12, -64, 0, -62, -12, -59, -24, -53, -35, -45, -45, -35, -53, -24, -59, -12, -62 };

	private static boolean moving = false;

	private static boolean flagB = false;

	/**
	 * Hero geometry snapshot written by captureHero. tryHitPlayer only sees values as of the last
	 * captureHero call.
	 */
	public static int playerX;
	public static int playerY;
	public static int playerW;
	public static int playerH;
	public static int playerSpanW;
	public static int playerSpanH;

	/**
	 * Shared by every ball: update only moves a ball while ticks has reached maxTicks, and update
	 * itself never changes either value.
	 */
	public static int maxTicks;
	public static int ticks = 0;

	/**
	 * Per size, flat x,y offset pairs from the centre to each rim point. Pair k matches entry k of
	 * rowTables (hitOffsetsX) or colTables (hitOffsetsY). Both stay null until buildTables runs.
	 */
	public static int[][] hitOffsetsX;
	public static int[][] hitOffsetsY;

	/**
	 * A target of 0 lets balls move on the next update; a positive target holds every ball still
	 * while ticks stays below it.
	 */
	public static void resetTimer(int target) {
		maxTicks = target;
		ticks = 0;
	}

	// instance variables
	private boolean movingRight;
	private boolean movingUp;
	private boolean firstStep;
	private boolean prevXSaved;
	private boolean prevYSaved;
	private boolean hitX;
	private boolean hitY;
	private boolean fallen;

	/**
	 * Must be 0 to 4, the range of rowTables, colTables and both hit offset tables.
	 */
	private int sizeIndex;
	/**
	 * stepX and speed hold magnitudes only; movingRight and movingUp carry the signs.
	 */
	private int stepX;
	private int speed;
	private int radius;

	// game-logic coordinates
	private int targetX;
	private int targetY;

	private int kind;
	private int pointCount; // number of collision points
	private int spriteIndex;

	private boolean exploded;
	public boolean blink;

	/**
	 * Start of the current sweep. advance copies posX/posY here before moving, unless
	 * prevXSaved/prevYSaved is false, which keeps a position snapped by the last collision for one
	 * frame.
	 */
	private int prevX;
	private int prevY;

	/**
	 * Stays 0 until onHit accepts a hit; tryHitPlayer only tests the hero while it is 0.
	 */
	private int hitLevel;
	private int hitParam;
	private long hitTime;
	private long timer;

	int drift = 0;

	public Bubble(int posX, int posY, int type, int sizeIndex, int stepX, int speed, int spriteIndex, int kind) {
		this.posX = posX;
		this.posY = posY;
		targetX = this.posX;
		targetY = this.posY;
		prevX = this.posX;
		prevY = this.posY;
		this.type = type;
		this.sizeIndex = sizeIndex;
		radius = LayoutConfig.levelWidths[sizeIndex];
		// Signs set direction: stepX -3 with speed -40 gives movingRight false, movingUp true and
		// stored magnitudes 3 and 40. A speed of 0 also counts as moving up.
		movingRight = stepX > 0;
		movingUp = speed <= 0;
		this.kind = kind;
		this.spriteIndex = spriteIndex;
		firstStep = true;
		prevXSaved = false;
		prevYSaved = false;
		// A ball with negative posY in game mode 1 drops in through advance with no collision
		// until posY passes levelWidths[sizeIndex] + 512.
		fallen = (posY < 0) && (GameState.gameMode == 1);
		this.stepX = MathUtil.abs(stepX);
		this.speed = MathUtil.abs(speed);
		// Read once here, so a size-4 ball keeps the point count rowTables[4] had when it was
		// built. buildTables must already have run for this length to match the hit offset tables.
		pointCount = rowTables[sizeIndex].length;
		active = true;
		exploded = false;
		hitLevel = 0;
		// Type 2 starts visible only when MathUtil.random(0, 100) returns above 66. onHit ignores a
		// bubble whose blink is false.
		blink = (type != 2) || MathUtil.random(0, 100) > 66;
		// update subtracts 40 per moving call, so type 2 toggles blink every 75 such calls.
		timer = (type == 2) ? 3000 : 0;
	}

	/**
	 * playerW/playerH come from the step width and hit height, and playerSpanW/playerSpanH from
	 * the upper width and upper height.
	 */
	public static void captureHero() {
		playerX = GameState.hero.getX();
		playerY = GameState.hero.getY();
		playerW = GameState.hero.getStepWidth();
		playerH = GameState.hero.getHitHeight();
		playerSpanW = GameState.hero.getUpperWidth();
		playerSpanH = GameState.hero.getUpperHeight();
	}

	/**
	 * Must run before any collideAt call, since it creates the hit offset tables. The current
	 * level's levelFlags entry picks 4 or 8 rim points for size 4, copied into fresh arrays, so
	 * rowOffsets4/8 are never aliased by slot 4.
	 */
	public static void buildTables() {
		int j;
		int i;
		int k;
		if (GameState.levelFlags[GameState.levelIndex] == 1) {
			rowTables[4] = new int[rowOffsets4.length];
			for (j = 0; j < rowOffsets4.length; j++) {
				rowTables[4][j] = rowOffsets4[j];
			}
			colTables[4] = new int[colOffsets4.length];
			for (j = 0; j < colOffsets4.length; j++) {
				colTables[4][j] = colOffsets4[j];
			}
		} else {
			rowTables[4] = new int[rowOffsets8.length];
			for (j = 0; j < rowOffsets8.length; j++) {
				rowTables[4][j] = rowOffsets8[j];
			}
			colTables[4] = new int[colOffsets8.length];
			for (j = 0; j < colOffsets8.length; j++) {
				colTables[4][j] = colOffsets8[j];
			}
		}

		hitOffsetsX = new int[5][];
		for (i = 0; i < 5; i++) {
			hitOffsetsX[i] = new int[rowTables[i].length << 1];
			for (k = 0; k < rowTables[i].length; k++) {
				// Rim index r selects pair 2r of cosSinTable, scaled from radius 64 to
				// levelWidths[i] by the >> 6. Index 8 (pair 16, values 64,0) gives x =
				// levelWidths[i] and then pulls it in by 64. Index 16 (pair 32, values 0,64) does
				// the same to y, so the right and bottom points sit 64 inside the rim.
				int angleIdx = rowTables[i][k] << 1;
				hitOffsetsX[i][k << 1] = cosSinTable[angleIdx] * LayoutConfig.levelWidths[i] >> 6;
				hitOffsetsX[i][(k << 1) + 1] = cosSinTable[angleIdx + 1] * LayoutConfig.levelWidths[i] >> 6;
				if (angleIdx == 32) {
					hitOffsetsX[i][(k << 1) + 1] -= 64;
				} else if (angleIdx == 16) {
					hitOffsetsX[i][k << 1] -= 64;
				}
			}
		}

		hitOffsetsY = new int[5][];
		for (i = 0; i < 5; i++) {
			hitOffsetsY[i] = new int[colTables[i].length << 1];
			for (k = 0; k < colTables[i].length; k++) {
				// Same derivation, taking the indices in colTables order.
				int angleIdx = colTables[i][k] << 1;
				hitOffsetsY[i][k << 1] = cosSinTable[angleIdx] * LayoutConfig.levelWidths[i] >> 6;
				hitOffsetsY[i][(k << 1) + 1] = cosSinTable[angleIdx + 1] * LayoutConfig.levelWidths[i] >> 6;
				if (angleIdx == 32) {
					hitOffsetsY[i][(k << 1) + 1] -= 64;
				} else if (angleIdx == 16) {
					hitOffsetsY[i][k << 1] -= 64;
				}
			}
		}
	}

	/**
	 * Both the type-2 blink timer and movement stop while ticks is below maxTicks or once the ball
	 * has exploded.
	 */
	@Override
	public final void update() {
		clock = GameState.gameTime;
		if (ticks >= maxTicks) {
			if (!exploded) {
				if (type == 2) {
					timer -= 40;
					if (timer <= 0) {
						blink = !blink;
						timer = 3000;
					}
				}
				advance();
				moveAndSweep();
			}
		}
	}

	/**
	 * Moves once, with no tick gate, explosion check or blink timer.
	 */
	@Override
	public final void step() {
		advance();
		moveAndSweep();
	}

	@Override
	public final void render(Graphics g) {

		if (!active) {
			return;
		}
		g.setClip(0, 0, 240, 232);

		if (exploded) {
			// Animation time counts from lastTime, which setExploded stamps. A -1 result
			// deactivates the ball, so later renders return at once.
			int animState = GameState.bubbleFrames[spriteIndex].draw(g, LayoutConfig.laneIndices[sizeIndex],
					GameState.gameTime - lastTime, toScreenX(targetX), toScreenY(targetY), 0, false);
			if (animState == -1) {
				setActive(false);
			}

			// type 3 draws two expanding rings over the explosion animation
			if (type == 3) {
				g.setColor(0xFFBB00);
				int tx = toScreenX(targetX);
				int ty = toScreenY(targetY);
				// Ring radius starts at levelWidths in pixels and grows by levelDistances
				// (converted by toPixels) per 300 units of elapsed game time. The second ring has
				// half that radius.
				int radModifier = ((int) (GameState.gameTime - lastTime) * Sprite.toPixels(
						LayoutConfig.levelDistances[sizeIndex]) / 300) + Sprite.toPixels(LayoutConfig.levelWidths[sizeIndex]);
				g.drawArc(tx - radModifier, ty - radModifier, radModifier << 1, radModifier << 1, 0, 360);
				g.drawArc(tx - (radModifier >> 1), ty - (radModifier >> 1), radModifier, radModifier, 0, 360);
			}
			return;
		}
		// Unexploded balls draw at targetX/targetY, the collision-settled position, not at
		// posX/posY. Types outside 0 to 7 draw nothing.
		switch (type) {
			case 0:
				GameState.spriteSheets[spriteIndex].drawFrame(g, sizeIndex, toScreenX(targetX), toScreenY(targetY), 0);
				break;
			case 2:
				if (blink) {
					GameState.spriteSheets[spriteIndex].drawFrame(g, sizeIndex, toScreenX(targetX), toScreenY(targetY), 0);
				} else {
					GameState.spriteSheets[3].drawFrame(g, sizeIndex, toScreenX(targetX), toScreenY(targetY), 0);
				}
				break;
			case 1:
				// Type 1 animates on clock; facing right selects frame sizeIndex + 5.
				if (movingRight) {
					GameState.shadowFrames[spriteIndex].draw(g, sizeIndex + 5, clock, toScreenX(targetX),
							toScreenY(targetY), 0, true);
				} else {
					GameState.shadowFrames[spriteIndex].draw(g, sizeIndex, clock, toScreenX(targetX),
							toScreenY(targetY), 0, true);
				}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				GameState.effectFrame.drawFrame(g, type - 3, toScreenX(targetX), toScreenY(targetY), 0);
				break;
		}
	}

	/**
	 * Replays the move from prevX/prevY to posX/posY in sub-steps, so a long move is tested at
	 * intermediate points, then settles targetX/targetY. Skipped entirely while the ball is
	 * falling in.
	 */
	private void moveAndSweep() {
		if (fallen == true) {
			return;
		}

		int startX = prevX;
		int startY = prevY;

		int dx = posX - startX;
		int dy = posY - startY;
		// Squared distance over 512 squared. With dx 600 and dy 300, 450000 / 262144 = 1 extra
		// sub-step, giving two steps of 300,150. With dx 1024 and dy 0 the result is 4, giving
		// five steps of 204.
		int subSteps = MathUtil.abs(((dx * dx) + (dy * dy)) / 262144);

		// apply stepcounter
		int stridePlus = subSteps + 1;
		int stepSizeX = dx / stridePlus;
		int stepSizeY = dy / stridePlus;

		// lastStepY is what the final sub-step, which jumps to posY, must still cover. When that
		// exceeds the radius, each earlier y step grows by 1.
		int lastStepY = dy - (stepSizeY * (stridePlus - 1));
		if ((lastStepY > radius) && (stridePlus > 1)) {
			stepSizeY++;
			if ((stepSizeY > 512) && (dy != 0)) {
				// this should never happen
				GameState.report("errorrr en bola: " + kind);
			}
		}

		hitX = false;
		hitY = false;
		for (int i = 0; i < stridePlus; i++) {

			// The last sub-step lands exactly on posX/posY, absorbing division remainders.
			if (i == stridePlus - 1) {
				startX = posX;
				startY = posY;
			} else {
				startX += stepSizeX;
				startY += stepSizeY;
			}
			// An axis that has already hit stays pinned to its snapped target for the rest of the
			// sweep.
			if (hitX == true) {
				startX = targetX;
			}
			if (hitY == true) {
				startY = targetY;
			}

			// A return of 1 means a snap at an axis point, and i = -1 makes the loop run
			// stridePlus more sub-steps from there. Each snap needs its axis still unhit, so the
			// loop restarts at most twice.
			if (collideAt(startX, startY) == 1) {
				i = -1;
			}

			if (hitX && hitY) {
				break;
			}
		}

		prevXSaved = true;
		prevYSaved = true;

		// settle the drawn position after the sweep

		if (hitX || hitY) {
			// With one axis hit, the other axis takes its unconstrained position. The settled
			// point becomes the next sweep's start, and clearing the saved flags stops advance
			// from overwriting it.
			if (hitX == true && hitY == false) {
				targetY = posY;
			} else if (hitX == false && hitY == true) {
				targetX = posX;
			}
			prevX = targetX;
			prevY = targetY;
			prevXSaved = false;
			prevYSaved = false;
		} else {
			targetX = posX;
			// Without a hit, y is only followed when the move agrees with movingUp, for example
			// moving up with prevY > posY.
			if ((movingUp && prevY > posY) || !movingUp && prevY < posY) {
				targetY = posY;
			}
		}
	}

	/**
	 * Tests each rim point of a ball centred at startX,startY against wall tiles. Returns 1 after
	 * a snap at the top, right, bottom or left point, 2 once both axes have hit, and 0 otherwise.
	 * Diagonal points flip the matching direction and set the target to the sub-step centre
	 * without returning. Clearing firstStep makes the next advance skip its speed change once.
	 */
	private int collideAt(int startX, int startY) {
		for (int l = 0; l < pointCount; l++) {
			int rod;
			int ox;
			int oy;

			// Both orders test top and then bottom. The row order, used past x 7680, tests right
			// before left; the column order tests left first. This order decides which side wall
			// is found first.
			if (startX > 7680) {
				rod = rowTables[sizeIndex][l];
				ox = hitOffsetsX[sizeIndex][l << 1];
				ox += startX;
				oy = hitOffsetsX[sizeIndex][(l << 1) + 1];
				oy += startY;
			} else {
				rod = colTables[sizeIndex][l];
				ox = hitOffsetsY[sizeIndex][l << 1];
				ox += startX;
				oy = hitOffsetsY[sizeIndex][(l << 1) + 1];
				oy += startY;
			}

			short tile = (short) GameState.tileMap.getSheet(0).tileAt(ox, oy);

			if (GameState.tileMap.getSheet(0).isWallType(tile)) {

				// index of the tested point on the circle: 0 top, 8 right, 16 bottom, 24 left
				if (rod == 0 || rod == 32) {
					if (movingUp) {
						if (!hitY) {
							firstStep = false;
							movingUp = false;
							// Top point blocked: oy 1100 gives (2 + 1) * 512 + radius - 1 = 1535 +
							// radius.
							targetY = (oy / 512 + 1) * 512 + radius - 1;
							hitY = true;
							return 1;
						}
					}
				} else if (rod == 1 || rod == 2 || rod == 3) {
					if (movingUp) {
						if (!hitY) {
							firstStep = false;
							movingUp = false;
							targetY = startY;
							hitY = true;
						}
					}
				} else if (rod == 4) {
					if (movingUp || movingRight) {
						if (!hitY) {
							firstStep = false;
							movingUp = false;
							targetY = startY;
							hitY = true;
						}
						if (!hitX) {
							firstStep = false;
							movingRight = false;
							targetX = startX;
							hitX = true;
						}
					}
				} else if (rod == 5 || rod == 6 || rod == 7) {
					if (movingRight) {
						if (!hitX) {
							firstStep = false;
							movingRight = false;
							targetX = startX;
							hitX = true;
						}
					}
				} else if (rod == 8 || rod == 34) {
					if (movingRight) {
						if (!hitX) {
							movingRight = false;
							// Right point blocked: the centre goes radius left of the boundary, so
							// ox 3000 gives 2560 - radius.
							targetX = ox / 512 * 512;
							targetX -= radius;
							hitX = true;
							return 1;
						}
					}
				} else if (rod == 9 || rod == 10 || rod == 11) {
					if (movingRight) {
						if (!hitX) {
							firstStep = false;
							movingRight = false;
							targetX = startX;
							hitX = true;
						}
					}
				} else if (rod == 12) {
					if (!movingUp || movingRight) {
						if (!hitY) {
							firstStep = false;
							movingUp = true;
							hitY = true;
							targetY = startY;
							// Type 5 reports the contact point on each downward-side hit, rods 12
							// to 20.
							if (type == 5) {
								GameState.notifyHit(ox, oy);
							}
						}
						if (!hitX) {
							firstStep = false;
							movingRight = false;
							hitX = true;
							targetX = startX;
						}
					}
				} else if (rod == 13 || rod == 14 || rod == 15) {
					if (!movingUp) {
						if (!hitY) {
							firstStep = false;
							movingUp = true;
							hitY = true;
							targetY = startY;
							if (type == 5) {
								GameState.notifyHit(ox, oy);
							}
						}
					}
				} else if (rod == 16 || rod == 33) {
					if (!movingUp) {
						if (!hitY) {
							firstStep = false;
							movingUp = true;
							// Bottom point blocked: oy 7000 gives 13 * 512 - radius = 6656 -
							// radius.
							targetY = oy / 512 * 512;
							targetY -= radius;

							// Reaching 14336 also sets posY. Except for type 1, it resets speed
							// from scrollSpeedsB on difficulty 0 or from scrollSpeedsA otherwise.
							if (targetY + radius >= 14336) {
								posY = targetY;
								if (type != 1) {
									speed = (GameState.difficulty == 0) ? LayoutConfig.scrollSpeedsB[sizeIndex] : LayoutConfig.scrollSpeedsA[sizeIndex];
								}
							}

							hitY = true;
							if (type == 5) {
								GameState.notifyHit(ox, oy);
							}
							return 1;
						}
					}
				} else if (rod == 17 || rod == 18 || rod == 19) {
					if (!movingUp) {
						if (!hitY) {
							firstStep = false;
							movingUp = true;
							hitY = true;
							targetY = startY;
							if (type == 5) {
								GameState.notifyHit(ox, oy);
							}
						}
					}
				} else if (rod == 20) {
					if (!movingUp || !movingRight) {
						if (!hitY) {
							firstStep = false;
							movingUp = true;
							hitY = true;
							targetY = startY;
							if (type == 5) {
								GameState.notifyHit(ox, oy);
							}
						}
						if (!hitX) {
							firstStep = false;
							movingRight = true;
							hitX = true;
							targetX = startX;
						}
					}
				} else if (rod == 21 || rod == 22 || rod == 23) {
					if (!movingRight) {
						if (!hitX) {
							firstStep = false;
							movingRight = true;
							hitX = true;
							targetX = startX;
						}
					}
				} else if (rod == 24 || rod == 35) {
					if (!movingRight) {
						if (!hitX) {
							movingRight = true;
							// Left point blocked: ox 3000 gives (5 + 1) * 512 + radius = 3072 +
							// radius.
							targetX = ox / 512 + 1;
							targetX *= 512;
							targetX += radius;
							hitX = true;
							return 1;
						}
					}
				} else if (rod == 25 || rod == 26 || rod == 27) {
					if (!movingRight) {
						if (!hitX) {
							firstStep = false;
							movingRight = true;
							hitX = true;
							targetX = startX;
						}
					}
				} else if (rod == 28) {
					if (movingUp || !movingRight) {
						if (!hitY) {
							firstStep = false;
							movingUp = false;
							hitY = true;
							targetY = startY;
						}
						if (!hitX) {
							firstStep = false;
							movingRight = true;
							hitX = true;
							targetX = startX;
						}
					}
				} else if (rod == 29 || rod == 30 || rod == 31) {
					if (movingUp) {
						if (!hitY) {
							firstStep = false;
							movingUp = false;
							hitY = true;
							targetY = startY;
						}
					}
				}
			}

			// Only rim points reached before any wall hit in this call test the hero.
			if (!hitX && !hitY) {
				tryHitPlayer(ox, oy);
			}
			if (hitX && hitY) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * Checks one rim point against the hero box from captureHero: strictly within playerW/2 of
	 * playerX, and strictly between playerY - playerH and playerY. With playerX 1000 and playerW
	 * 400, ox 801 to 1199 passes. A hit is recorded through onHit with priority 1; once accepted,
	 * hitLevel is above 0 and later points skip the hero.
	 */
	private void tryHitPlayer(int ox, int oy) {
		if (GameState.hero != null) {
			if (getHitLevel() == 0) {
				if (!GameState.hero.isDying()) {
					if (((ox > playerX - (playerW >> 1)) && (ox < playerX + (playerW >> 1))) && ((oy < playerY)
							&& (oy > playerY - playerH))) {
						if (GameState.hero.takeHit()) {
							onHit(clock, 1, 0);
						}
					} else {
						// A hero on a ladder is tested against a second, larger box.
						if (GameState.hero.isOnLadder()) {
							if (((ox > playerX - (playerSpanW >> 1)) && (ox < playerX + (playerSpanW >> 1))) && ((oy < playerY)
									&& (oy > playerY - playerH - playerSpanH))) {
								if (GameState.hero.takeHit()) {
									onHit(clock, 1, 0);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Applies gravity and moves posX/posY by one frame; collisions are handled afterwards by
	 * moveAndSweep.
	 */
	private void advance() {

		int movable = 1;

		if (fallen == true) {
			// Falling in descends at a quarter of speed. Once past levelWidths + 512, the ball
			// starts normal downward motion, from rest unless it is type 1.
			posY += (speed >> 2);
			targetY = posY;
			fallen = (posY <= LayoutConfig.levelWidths[sizeIndex] + 512);
			if (!fallen) {
				prevY = posY;
				targetY = posY;
				movingUp = false;
				if (type != 1) {
					speed = 0;
				}
				GameState.fallStartTime = GameState.gameTime;
			}
			return;
		}

		// Type 1 keeps a constant speed.
		if (type == 1) {
			movable = 0;
		}

		if ((firstStep == true) && (movable != 0)) {
			// Moving up, speed shrinks each frame; moving down, it grows.
			if (movingUp) {
				// On difficulty 1, outside worlds 3 and 15, gravity is weakened by 5. Certain
				// levels of world 3 add a random amount from MathUtil.random(0, 3).
				drift = (GameState.difficulty == 1 && GameState.worldIndex != 3 && GameState.worldIndex != 15) ? -5
						: ((GameState.worldIndex == 3 && GameState.levelIndex == 9) ? MathUtil.random(0, 3) : 0);
				speed -= (LayoutConfig.scrollSteps[sizeIndex] + drift);
			} else {
				drift = (GameState.difficulty == 1 && GameState.worldIndex != 3 && GameState.worldIndex != 15) ? -5
						: ((GameState.worldIndex == 3 && GameState.levelIndex == 0) ? MathUtil.random(0, 3) : 0);
				speed += (LayoutConfig.scrollSteps[sizeIndex] + drift);
			}
		} else {
			firstStep = true;
		}

		// At the top of the arc speed reaches 0 or below, and the ball turns to fall from rest.
		if (speed <= 0) {
			movingUp = false;
			speed = 0;
		}

		// A cleared flag means moveAndSweep just snapped prev to a collision point, so that point
		// is kept for this frame.
		if (prevXSaved == true) {
			prevX = posX;
		} else {
			prevXSaved = true;
		}

		if (prevYSaved == true) {
			prevY = posY;
		} else {
			prevYSaved = true;
		}

		posY = (movingUp ? (posY - speed) : (posY + speed));
		posX = (movingRight ? (posX + stepX) : (posX - stepX));
	}

	/**
	 * Ignored while falling in or while blink is false. Otherwise it accepts a priority equal to
	 * or above the current one, overwriting time and colour index; with hitLevel 1, priority 0 is
	 * ignored. In game mode 1 each accepted hit uses up a shot.
	 */
	public final void onHit(long time, int priority, int colorIndex) {
		if (fallen) {
			return;
		}
		if (blink && priority >= hitLevel) {
			if (GameState.gameMode == 1) {
				GameState.shotsLeft--;
			}
			hitTime = time;
			hitLevel = priority;
			hitParam = colorIndex;
		}
	}

	/**
	 * Returns the settled drawing position, which can differ from posX/posY after a collision.
	 */
	public final int getX() {
		return targetX;
	}

	public final int getY() {
		return targetY;
	}

	public final boolean isExploded() {
		return exploded;
	}

	/**
	 * Also stamps lastTime, the start point render uses for the explosion animation and rings.
	 */
	public final void setExploded(boolean value) {
		exploded = value;
		lastTime = GameState.gameTime;
	}

	public final int getHitLevel() {
		return hitLevel;
	}

	public final long getHitTime() {
		return hitTime;
	}

	public final int getType() {
		return type;
	}

	public final int getSizeIndex() {
		return sizeIndex;
	}

	public final int getSpriteIndex() {
		return spriteIndex;
	}

	public final int getRadius() {
		return LayoutConfig.levelWidths[sizeIndex];
	}

	public final int getHitParam() {
		return hitParam;
	}

	public static void setMoving(boolean value) {
		moving = value;
	}

	public static void setFlagB(boolean value) {
		flagB = value;
	}

	public static boolean isMoving() {
		return moving;
	}

	public static boolean isFlagB() {
		return flagB;
	}

	public final boolean isFallen() {
		return fallen;
	}

}
