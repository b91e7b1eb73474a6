/*
 * Drives one enemy through a per-type state machine, moving and animating it, testing it against
 * the hero and the bubbles, and applying damage and death. update() copies GameState.gameTime into
 * clock, runs the movement method for the enemy's type, and then runs the two collision checks.
 * The damage methods only change state, damage, lastTime and deadline; the movement and drawing
 * methods then act on those fields. paint() picks an animation from the same state and is expected
 * to follow update(), because it reads the clock that update() stored. Positions are world units
 * that the off-screen tests bound to 0..15360 horizontally.
 */
package veldator.pang;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.util.MathUtil;

/**
 * Each type starts in state 0, which its movement method turns into a spawn or setup step on the
 * first update. State 11 is a hurt animation and state 12 is a dying animation that ends with
 * active set to false. The other state numbers differ from one type to the next.
 */
public final class Enemy extends Sprite {

    /**
     * Position that the ground walker proposes for this step; moveGround uses it only when the way
     * ahead is clear.
     */
    private int nextX;
    /**
     * Per-update displacement. The scatter and loop states also read the sign of these values to
     * choose their direction.
     */
    private int speedX, speedY;
    /**
     * Angle in degrees passed to MathUtil.sin and MathUtil.cos, whose results the code treats as
     * scaled by 1024 (every product is shifted right by 10). It can grow past 360 or go negative,
     * so readers reduce it with % 360.
     */
    private int angle;
    /**
     * Degrees added to angle on each update. In moveBounce its sign records the loop direction,
     * and drawBounce reads that sign.
     */
    private int angleStep;
    /**
     * Centre or anchor point of the current circular, hover or sweep motion. It is kept apart from
     * originX, which holds the enemy's width.
     */
    private int originX2;
    private int originY;
    /**
     * Signed offsets for arc state 3. At angle 90 the enemy sits at originX2 + amplitudeX and
     * originY + amplitudeY.
     */
    private int amplitudeX;
    private int amplitudeY;
    /**
     * Hits taken so far. Each damage method compares it against its own limit: 500, 10, 0 or 2.
     */
    private int damage;
    /**
     * Number of wall reflections during scatter state 9. At least three are needed before the
     * enemy leaves that state.
     */
    private int bounceCount;
    /**
     * State to return to once the bouncer's hurt animation in state 11 ends.
     */
    private int previousState;
    /**
     * Transform value passed to the draw calls: 0 when facing right and 2 when mirrored to face
     * left.
     */
    private int facing;
    /**
     * When true, the end of the death animation adds killPoints for this type to the score and
     * spawns a reward. Hits from the hero or from bubbles clear it.
     */
    private boolean rewardOnKill;
    /**
     * A single flag shared by all enemies; only the static accessors below touch it.
     */
    private static boolean paused;

    /**
     * Builds an enemy in state 0. Its size comes from LayoutConfig.enemySizes, and its hit box is
     * a fraction of that size chosen by type.
     */
    public Enemy(int type, int x, int y) {
        this.type = type;
        this.active = true;
        this.state = 0;
        // originX and clipY hold the enemy's full width and height. They are not coordinates.
        this.originX = LayoutConfig.enemySizes[type][0];
        this.clipY = LayoutConfig.enemySizes[type][1];
        this.rewardOnKill = false;
        switch (type) {
        case 0:
            this.frameWidth = this.originX >> 1;
            this.frameHeight = this.clipY >> 1;
            break;
        case 3:
            this.frameWidth = this.originX >> 1;
            this.frameHeight = this.clipY >> 1;
            break;
        case 1:
            // The hit box is two thirds of the full size: for a 60 by 90 enemy, 40 by 60. Types 1,
            // 2 and 4 keep the given x and y. Types 0 and 3 ignore them and choose their own
            // position in state 0.
            this.frameWidth = this.originX * 2 / 3;
            this.frameHeight = this.clipY * 2 / 3;
            this.posX = x;
            this.posY = y;
            break;
        case 2:
            this.frameWidth = this.originX >> 1;
            this.frameHeight = this.clipY >> 1;
            this.posX = x;
            this.posY = y;
            break;
        case 4:
            this.frameWidth = this.originX;
            this.frameHeight = this.clipY;
            this.posX = x;
            this.posY = y;
            break;
        default:
            // An unknown type logs an error and falls back to a half-size hit box.
            System.out.println("!!!!!!!!Error creating enemy");
            this.frameWidth = this.originX >> 1;
            this.frameHeight = this.clipY >> 1;
        }

        this.damage = 0;
    }

    /**
     * Does nothing for an inactive enemy, so an enemy that has finished dying vanishes on the next
     * frame.
     */
    final void paint(Graphics graphics) {
        if (this.active) {
            // Clip to the 240x232 area inset by toPixels(512) on every side, then restore the
            // full screen. Type 4 draws nothing.
            graphics.setClip(0 + Sprite.toPixels(512), 0 + Sprite.toPixels(512), 240 - (Sprite.toPixels(512) << 1), 232 - (Sprite.toPixels(512) << 1));
            switch (this.type) {
            case 0:
                drawSwoop(graphics, this.facing);
                break;
            case 1:
                drawGround(graphics, this.facing);
                break;
            case 2:
                drawBounce(graphics, this.facing);
                break;
            case 3:
                drawArc(graphics, this.facing);
            }

            graphics.setClip(0, 0, Mid.w, Mid.v);
        }
    }

    /**
     * Animation indices for states 1 and 12 must match what moveArc passes to isFinished
     * (3 and 4). Both use time since lastTime so they start from their first frame.
     */
    private void drawArc(Graphics graphics, int flip) {
        switch (this.state) {
        case 1:
            GameState.sprites[this.type].draw(graphics, 3, this.clock - this.lastTime, this.toScreenX(this.posX), this.toScreenY(this.posY), flip, false);
            break;
        case 2:
        case 3:
        case 6:
        case 7:
        case 9:
        case 11:
            // These states share looping animation 0 driven by the absolute clock, so the loop
            // keeps running when the enemy moves between them. States 1 and 12 instead play from
            // their first frame.
            GameState.sprites[this.type].draw(graphics, 0, this.clock, this.toScreenX(this.posX), this.toScreenY(this.posY), flip, true);
            break;
        case 4:
            GameState.sprites[this.type].draw(graphics, 2, this.clock, this.toScreenX(this.posX), this.toScreenY(this.posY), flip, true);
            break;
        case 8:
            GameState.sprites[this.type].draw(graphics, 1, this.clock, this.toScreenX(this.posX), this.toScreenY(this.posY), flip, true);
            break;
        case 12:
            GameState.sprites[this.type].draw(graphics, 4, this.clock - this.lastTime, this.toScreenX(this.posX), this.toScreenY(this.posY), flip, true);
        }

    }

    /**
     * Animation 0 loops while flying. The hurt animation 1 and the death animation 2 run from
     * lastTime and are the same indices that moveSwoop checks with isFinished.
     */
    private void drawSwoop(Graphics graphics, int flip) {
        switch (this.state) {
        case 3:
        case 4:
        case 5:
            GameState.sprites[this.type].draw(graphics, 0, this.clock, this.toScreenX(this.posX), this.toScreenY(this.posY), flip, true);
            break;
        case 11:
            GameState.sprites[this.type].draw(graphics, 1, this.clock - this.lastTime, this.toScreenX(this.posX), this.toScreenY(this.posY), flip, true);
            break;
        case 12:
            GameState.sprites[this.type].draw(graphics, 2, this.clock - this.lastTime, this.toScreenX(this.posX), this.toScreenY(this.posY), flip, true);
        }

    }

    private void drawGround(Graphics graphics, int flip) {
        // While deadline is still ahead, which is the 1000 ms after pulseDamage scores a point,
        // the enemy is drawn only on frames where tickToggle(50, clock) is false, so it blinks.
        // Once the deadline has passed, it draws every frame.
        if (this.deadline <= this.clock || !tickToggle(50, this.clock)) {
            switch (this.state) {
            case 2:
            case 3:
            case 4:
                GameState.sprites[this.type].draw(graphics, 0, this.clock, this.toScreenX(this.posX), this.toScreenY(this.posY), flip, true);
                break;
            case 12:
                GameState.sprites[this.type].draw(graphics, 1, this.clock - this.lastTime, this.toScreenX(this.posX), this.toScreenY(this.posY), flip, true);
            }

        }
    }

    /**
     * Draws single frames chosen from direction or loop angle in flight, and timed animations when
     * hurt or dying.
     */
    private void drawBounce(Graphics graphics, int flip) {
        switch (this.state) {
        case 3:
            // Frame 4 is used while moving down and frame 1 while moving up. Transform 2 mirrors
            // the frame when moving right.
            if (this.speedY > 0) {
                if (this.speedX > 0) {
                    GameState.sprites[this.type].drawFrame(graphics, 4, this.toScreenX(this.posX), this.toScreenY(this.posY), 2);
                } else {
                    GameState.sprites[this.type].drawFrame(graphics, 4, this.toScreenX(this.posX), this.toScreenY(this.posY), 0);
                }
            } else if (this.speedX > 0) {
                GameState.sprites[this.type].drawFrame(graphics, 1, this.toScreenX(this.posX), this.toScreenY(this.posY), 2);
            } else {
                GameState.sprites[this.type].drawFrame(graphics, 1, this.toScreenX(this.posX), this.toScreenY(this.posY), 0);
            }
            break;
        case 4:
            if (this.speedY > 0) {
                if (this.speedX > 0) {
                    GameState.sprites[this.type].drawFrame(graphics, 4, this.toScreenX(this.posX), this.toScreenY(this.posY), 2);
                } else {
                    GameState.sprites[this.type].drawFrame(graphics, 4, this.toScreenX(this.posX), this.toScreenY(this.posY), 0);
                }
            } else if (this.speedX > 0) {
                GameState.sprites[this.type].drawFrame(graphics, 1, this.toScreenX(this.posX), this.toScreenY(this.posY), 2);
            } else {
                GameState.sprites[this.type].drawFrame(graphics, 1, this.toScreenX(this.posX), this.toScreenY(this.posY), 0);
            }
            break;
        case 5:
            // choose frame and mirroring from the 30-degree sector of the loop
            int sector = (this.angle % 360 + 15) / 30;
            int frame = 0;
            int transform = 0;
            // With a positive angleStep and angle 270, the sector is (270 + 15) / 30 = 9, which
            // gives frame 0 mirrored. Sector 12 covers angles of 345 or more. A sector that
            // matches no case keeps frame 0 untransformed. Java's % keeps the sign, so an angle of
            // -45 or below gives a negative sector, and so does frame 0.
            if (this.angleStep > 0) {
                switch (sector) {
                case 0:
                    frame = 2;
                    break;
                case 1:
                    frame = 4;
                    break;
                case 2:
                    frame = 4;
                    break;
                case 3:
                    frame = 0;
                    break;
                case 4:
                    frame = 4;
                    break;
                case 5:
                    frame = 5;
                    break;
                case 6:
                    frame = 6;
                    break;
                case 7:
                    frame = 5;
                    transform = 2;
                    break;
                case 8:
                    frame = 4;
                    transform = 2;
                    break;
                case 9:
                    frame = 0;
                    transform = 2;
                    break;
                case 10:
                    frame = 1;
                    transform = 2;
                    break;
                case 11:
                    frame = 2;
                    transform = 2;
                    break;
                case 12:
                    frame = 3;
                }
            } else {
                // The counter-clockwise loop has its own table, with no case for sector 11 or 12.
                switch (sector) {
                case 0:
                    frame = 4;
                    break;
                case 1:
                    frame = 6;
                    break;
                case 2:
                    frame = 5;
                    transform = 2;
                    break;
                case 3:
                    frame = 4;
                    transform = 2;
                    break;
                case 4:
                    frame = 0;
                    transform = 2;
                    break;
                case 5:
                    frame = 2;
                    transform = 2;
                    break;
                case 6:
                    frame = 3;
                    break;
                case 7:
                    frame = 2;
                    break;
                case 8:
                    frame = 1;
                    break;
                case 9:
                    frame = 0;
                    break;
                case 10:
                    frame = 4;
                }
            }

            GameState.sprites[this.type].drawFrame(graphics, frame, this.toScreenX(this.posX), this.toScreenY(this.posY), transform);
            break;
        default:
            break;
        case 11:
            // Indices 0 and 1 match the isFinished checks in moveBounce for states 11 and 12.
            GameState.sprites[this.type].draw(graphics, 0, this.clock - this.lastTime, this.toScreenX(this.posX), this.toScreenY(this.posY), flip, true);
            break;
        case 12:
            GameState.sprites[this.type].draw(graphics, 1, this.clock - this.lastTime, this.toScreenX(this.posX), this.toScreenY(this.posY), flip, true);
        }

    }

    /**
     * Inactive enemies are skipped entirely. Type 4 has no movement branch, so for that type only
     * the collision checks run.
     */
    final void update() {
        if (this.active) {
            this.clock = GameState.gameTime;
            switch (this.type) {
            case 0:
                moveSwoop();
                break;
            case 1:
                moveGround();
                break;
            case 2:
                moveBounce();
                break;
            case 3:
                moveArc();
            }

            // Collisions are tested after the move, so they use this update's position.
            checkPlayerHit();
            checkBubbleHit();
        }
    }

    /**
     * Skipped while the hero is invincible. On a hit it applies the type's contact damage, and
     * only if that damage takes effect does it clear the kill reward and send event 16 to the
     * hero.
     */
    private void checkPlayerHit() {
        if (!GameState.hero.isInvincible()) {
            boolean hit = false;
            int playerWidth = GameState.hero.getStepWidth();
            // Boxes are anchored at the bottom centre. A hero at x 1000 with width 200 spans
            // 900..1100. The enemy box is built the same way from frameWidth and frameHeight.
            int playerLeft = GameState.hero.getX() - (playerWidth >> 1);
            int playerHeight = GameState.hero.getHitHeight();
            int playerTop = GameState.hero.getY() - playerHeight;
            int enemyHeight = this.frameHeight;
            int enemyLeft = this.posX - (this.frameWidth >> 1);
            int enemyTop = this.posY - enemyHeight;
            if (MathUtil.rectsIntersect(playerLeft, playerTop, playerWidth, playerHeight, enemyLeft, enemyTop, this.frameWidth, enemyHeight)) {
                hit = true;
            }

            // A second box, stacked directly above the first, is tested only while the player is
            // on a ladder. Both boxes are anchored at the player's bottom-centre point.
            if (!hit && GameState.hero.isOnLadder()) {
                int upperWidth = GameState.hero.getUpperWidth();
                playerLeft = GameState.hero.getX() - (upperWidth >> 1);
                playerHeight = GameState.hero.getUpperHeight();
                playerTop = GameState.hero.getY() - GameState.hero.getHitHeight() - playerHeight;
                enemyHeight = this.frameHeight;
                enemyLeft = this.posX - (this.frameWidth >> 1);
                enemyTop = this.posY - enemyHeight;
                if (MathUtil.rectsIntersect(playerLeft, playerTop, upperWidth, playerHeight, enemyLeft, enemyTop, this.frameWidth, enemyHeight)) {
                    hit = true;
                }
            }

            if (hit) {
                // Types 0 and 4 return without effect. The other types go on only if their damage
                // method reports a change.
                switch (this.type) {
                case 1:
                    if (!pulseDamage(1)) {
                        return;
                    }
                    break;
                case 2:
                    if (!flinch()) {
                        return;
                    }
                    break;
                case 3:
                    if (!scatter(false)) {
                        return;
                    }
                    break;
                default:
                    return;
                }

                // A kill caused by touching the hero earns no reward. The hero instead gets event
                // 16 with the score from scoreRewards[16].
                this.rewardOnKill = false;
                GameState.hero.addEvent(16, LayoutConfig.scoreRewards[16], 0);
            }

        }
    }

    /**
     * Tests every bubble whose hit level is 0, each as a square of side 2 × radius centred on the
     * bubble. The loop goes on after a hit, but the guards in the damage methods make later hits
     * in the same update return false.
     */
    private void checkBubbleHit() {
        for (int i = 0; i < GameState.bubbles.size(); ++i) {
            Bubble bubble = (Bubble) GameState.bubbles.elementAt(i);
            int radius = bubble.getRadius();
            if (bubble.getHitLevel() == 0) {
                switch (this.type) {
                case 0:
                    // Type 0 uses its reduced hit box. Types 1 and 3 below use their full originX
                    // by clipY size.
                    if (MathUtil.rectsIntersect(this.posX - (this.frameWidth >> 1), this.posY - this.frameHeight, this.frameWidth, this.frameHeight, bubble.getX() - radius, bubble.getY() - radius, radius << 1, radius << 1) && takeDamage(1)) {
                        break;
                    }
                    continue;
                case 1:
                    if (MathUtil.rectsIntersect(this.posX - (this.originX >> 1), this.posY - this.clipY, this.originX, this.clipY, bubble.getX() - radius, bubble.getY() - radius, radius << 1, radius << 1) && pulseDamage(1)) {
                        break;
                    }
                    continue;
                case 3:
                    if (MathUtil.rectsIntersect(this.posX - (this.originX >> 1), this.posY - this.clipY, this.originX, this.clipY, bubble.getX() - radius, bubble.getY() - radius, radius << 1, radius << 1) && scatter(false)) {
                        break;
                    }
                    continue;
                // Types 2 and 4 ignore bubbles.
                default:
                    continue;
                }

                // The bubble is told about the hit only when the enemy's damage method returned
                // true.
                this.rewardOnKill = false;
                bubble.onHit(this.clock, 1, 2);
            }
        }

    }

    /**
     * Ignored while already hurt or dying. Otherwise it adds the damage and enters hurt state 11,
     * or dying state 12 once the total reaches 500. For example, 499 + 1 gives 12. It returns
     * whether the state changed.
     */
    public final boolean takeDamage(int amount) {
        if (this.state != 12 && this.state != 11) {
            this.damage += amount;
            this.lastTime = this.clock;
            this.state = (this.damage < 500 ? 11 : 12);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Has no effect once dying. A point is added only after the previous deadline has passed,
     * because the comparison is strict, so a contact exactly at the deadline adds nothing.
     */
    public final boolean pulseDamage(int amount) {
        if (this.state == 12) {
            return false;
        } else {
            boolean damaged = false;
            // At most one point per 1000 ms. A contact at clock 5000 sets deadline 6000, and
            // contacts before then add nothing. drawGround blinks while the clock is below this
            // deadline.
            if (this.clock > this.deadline) {
                this.deadline = this.clock + 1000L;
                this.damage += amount;
                damaged = true;
            }

            // This test runs even when no point was added, so a count that already reached 10
            // still moves the enemy to dying state 12.
            if (this.damage >= 10) {
                this.lastTime = this.clock;
                this.state = 12;
                damaged = true;
            }

            return damaged;
        }
    }

    /**
     * With a non-negative damage count it sends the enemy straight to dying state 12 and returns
     * true. With a negative count it adds one, saves the current state so moveBounce can restore
     * it after animation 0, enters state 11 and returns false.
     */
    public final boolean flinch() {
        if (this.state == 12) {
            return false;
        } else if (this.damage >= 0) {
            this.lastTime = this.clock;
            this.state = 12;
            return true;
        } else {
            this.damage++;
            this.lastTime = this.clock;
            this.previousState = this.state;
            this.state = 11;
            return false;
        }
    }

    /**
     * The first accepted hit starts scatter state 9, and the second starts dying state 12. Either
     * one returns true.
     */
    public final boolean scatter(boolean force) {
        if (this.state == 12) {
            return false;
        } else if (((this.state != 9 && this.state != 8) || !force) && (this.state == 9 || this.state == 8)) {
            return false;
        } else {
            this.damage++;
            if (this.damage >= 2) {
                this.lastTime = this.clock;
                this.state = 12;
                return true;
            } else {
                // Sets a diagonal speed of 8 × direction << 6, which is 512 units per update on
                // each axis when the direction is 1. It also sets a 1500 ms minimum before state 9
                // can end.
                this.speedX = 8 * Sprite.randomDirection() << 6;
                this.speedY = 8 * Sprite.randomDirection() << 6;
                this.angle = 0;
                this.angleStep = 10;
                this.originX2 = this.posX;
                this.originY = this.posY;
                this.bounceCount = 0;
                this.deadline = GameState.gameTime + 1500L;
                this.state = 9;
                return true;
            }
        }
    }

    /**
     * Forces the dying state. It returns false only if the enemy is already dying.
     */
    public final boolean die() {
        if (this.state == 12) {
            return false;
        } else {
            this.lastTime = this.clock;
            this.state = 12;
            return true;
        }
    }

    /**
     * Type 3: appear (states 0 and 1), sink along a swinging path (2), hover (6), sweep upward
     * (3), hover (7), then leave sideways (4). After scatter (9), a hover (8) sends it back to
     * sinking or leaving.
     */
    private void moveArc() {
        switch (this.state) {
        case 2:
            // posX swings ±1280 around originX2. posY sits 0..640 below originY, in proportion to
            // |sin(180 + angle)|.
            this.posX = this.originX2 + (MathUtil.cos(this.angle) * 1280 >> 10);
            int rise = MathUtil.abs(MathUtil.sin(180 + this.angle));
            this.posY = this.originY + ((rise << 7) * 5 >> 10);
            // The centre sinks by up to 128 per update, which is the most at the peaks of the
            // swing, so the path steps downward.
            this.originY += rise * 128 >> 10;
            this.angle += this.angleStep;
            // Below y 9600, it waits until the swing angle is within one step of 180 before
            // switching to hover state 6 for 3000 ms.
            if (this.originY > 9600) {
                int turn = this.angle % 360;
                if (turn >= 180 - this.angleStep && turn <= 180 + this.angleStep) {
                    this.angle = 90;
                    this.state = 6;
                    this.originX2 = this.posX;
                    this.originY = this.posY;
                    this.deadline = GameState.gameTime + 3000L;
                }
            }
        default:
            break;
        case 0:
            // Spawn x is random but kept 1152 units plus the full width away from each world edge.
            // y is 1.5 heights from the top.
            this.posX = MathUtil.random(this.originX + 640 + 512, 15360 - this.originX - 640 - 512);
            this.posY = 3 * (this.clipY >> 1);
            this.facing = Sprite.randomDirection() > 0 ? 0 : 2;
            this.lastTime = this.clock;
            this.state = 1;
            break;
        case 1:
            if (GameState.sprites[this.type].isFinished(3, this.clock - this.lastTime)) {
                this.speedX = 128;
                this.speedY = 128;
                this.angleStep = 10;
                this.angle = 270;
                this.originX2 = this.posX;
                this.originY = this.posY;
                rise = MathUtil.abs(MathUtil.sin(180 + this.angle));
                // At angle 270, rise is 1024 and the offset is (1024 × 5 << 7) >> 10 = 640. The
                // first state-2 step then adds exactly 640 back, and cos(270) is 0, so the enemy
                // starts sinking without a jump.
                this.originY -= rise * 5 << 7 >> 10;
                this.state = 2;
            }
            break;
        case 3:
            // Sweeps along a quarter sine from the hover point toward originX2 + amplitudeX and
            // originY + amplitudeY. It faces the direction of travel while it sweeps.
            this.angle += this.angleStep;
            this.posX = this.originX2 + (this.amplitudeX * MathUtil.sin(this.angle) >> 10);
            this.posY = this.originY + (this.amplitudeY * MathUtil.sin(this.angle) >> 10);
            this.facing = (this.originX2 < this.posX ? 0 : 2);
            // With a step of 5, the sweep ends at angle 95. Facing is reversed and hover state 7
            // begins for 3000 ms.
            if (this.angle > 90) {
                this.facing = (this.facing == 2 ? 0 : 2);
                this.angle = 0;
                this.angleStep = 10;
                this.originX2 = this.posX;
                this.originY = this.posY;
                this.deadline = GameState.gameTime + 3000L;
                this.state = 7;
            }
            break;
        case 4:
            // Flies off sideways and deactivates once it is wholly outside 0..15360.
            this.posX += this.speedX;
            if (this.posX - (this.originX >> 1) > 15360 || this.posX + (this.originX >> 1) < 0) {
                this.active = false;
            }
            break;
        case 6:
            this.angle += this.angleStep;
            // Hovers on an ellipse 320 units wide and 160 units tall around the point where it
            // stopped.
            this.posX = this.originX2 + (MathUtil.cos(this.angle) * 5 << 6 >> 10);
            this.posY = this.originY + (MathUtil.sin(this.angle) * 5 << 5 >> 10);
            if (GameState.gameTime > this.deadline) {
                this.state = 3;
                this.angle = 0;
                this.angleStep = 5;
                this.originX2 = this.posX;
                this.originY = this.posY;
                // The sweep heads toward the middle of the screen (x 7680): left from the right
                // half, right from the left half. amplitudeY brings it up to y 3200.
                if (this.posX > 7680) {
                    this.amplitudeX = -6144;
                    this.amplitudeY = -(this.posY - 3200);
                } else {
                    this.amplitudeX = 6144;
                    this.amplitudeY = -(this.posY - 3200);
                }
            } else {
                int hoverAngle = this.angle % 360;
                // angle is never negative here, so this fires only at exact multiples of 360.
                // Starting from 90 with a step of 10, that happens once per turn.
                if (hoverAngle >= 0 - this.angleStep && hoverAngle <= 0) {
                    this.facing = (this.facing == 2 ? 0 : 2);
                }
            }
            break;
        case 7:
            this.angle += this.angleStep;
            // A narrower hover (96 wide, 192 tall). When it times out, the enemy leaves sideways
            // at ±384 per update.
            this.posX = this.originX2 + (MathUtil.cos(this.angle) * 3 << 5 >> 10);
            this.posY = this.originY + (MathUtil.sin(this.angle) * 3 << 6 >> 10);
            if (GameState.gameTime > this.deadline) {
                this.speedX = 6 * Sprite.randomDirection() << 6;
                this.facing = this.speedX > 0 ? 0 : 2;
                this.state = 4;
            } else {
                int hoverAngle = this.angle % 360;
                if (hoverAngle >= 0 - this.angleStep && hoverAngle <= 0) {
                    this.facing = (this.facing == 2 ? 0 : 2);
                }
            }
            break;
        case 8:
            this.angle += this.angleStep;
            this.posX = this.originX2 + (MathUtil.cos(this.angle) * 3 << 5 >> 10);
            // Hover after scattering. When the deadline has passed, it waits until the angle is
            // near 270, the top of the ellipse.
            this.posY = this.originY + (MathUtil.sin(this.angle) * 192 << 1 >> 10);
            if (GameState.gameTime > this.deadline) {
                int hoverAngle = this.angle % 360;
                if (hoverAngle >= 270 - this.angleStep && hoverAngle <= 270 + this.angleStep) {
                    // Inside the same horizontal margins used at spawn, it resumes sinking, with
                    // the same 640 offset as state 1 so there is no jump. Near an edge it leaves
                    // sideways instead.
                    if (this.posX >= (this.originX >> 1) + 640 + 512 && this.posX <= 15360 - ((this.originX >> 1) + 640 + 512)) {
                        this.speedX = 128;
                        this.speedY = 128;
                        this.angle = 270;
                        this.angleStep = 10;
                        this.originX2 = this.posX;
                        rise = MathUtil.abs(MathUtil.sin(180 + this.angle));
                        this.originY = this.posY - (rise * 5 << 7 >> 10);
                        this.state = 2;
                    } else {
                        this.speedX = 6 * Sprite.randomDirection() << 6;
                        this.facing = this.speedX > 0 ? 0 : 2;
                        this.state = 4;
                    }
                }
            }
            break;
        case 9:
            // Scattering ends only after more than two wall bounces, inside the vertical band, and
            // after scatter's 1500 ms deadline.
            if (this.bounceCount > 2 && this.posY < 9600 && this.posY > (this.clipY << 1) + 512 && GameState.gameTime > this.deadline) {
                this.angle = 0;
                this.angleStep = 10;
                this.originX2 = this.posX;
                this.originY = this.posY;
                this.deadline = GameState.gameTime + 3000L;
                this.state = 8;
            } else {
                // Circles 40 degrees per update with radius 320 around a centre that drifts by
                // speedX and speedY.
                this.facing = (this.speedX > 0 ? 0 : 2);
                this.angle += 40;
                this.originX2 += this.speedX;
                this.originY += this.speedY;
                this.posX = this.originX2 + (MathUtil.cos(this.angle) * 5 << 6 >> 10);
                this.posY = this.originY + (MathUtil.sin(this.angle) * 5 << 6 >> 10);
                // The walls are x 512..14848 and y 14336 at the bottom, with a top limit of 512
                // for the enemy's upper edge. A reflection happens only when moving toward the
                // wall, so an enemy already past a wall is not flipped again.
                if (this.posX + (this.originX >> 1) > 14848 && this.speedX > 0 || this.posX - (this.originX >> 1) < 512 && this.speedX < 0) {
                    this.speedX = -this.speedX;
                    this.bounceCount++;
                }

                if (this.posY > 14336 && this.speedY > 0) {
                    this.speedY = -this.speedY;
                    this.bounceCount++;
                } else if (this.posY - this.clipY < 512 && this.speedY < 0) {
                    this.speedY = -this.speedY;
                    this.bounceCount++;
                }
            }
            break;
        case 11:
            // The hurt state lasts one update and then returns to scattering.
            this.state = 9;
            break;
        case 12:
            // Waits for death animation 4 to finish, adds the reward if it is still enabled, then
            // deactivates.
            if (GameState.sprites[this.type].isFinished(4, this.clock - this.lastTime)) {
                if (this.rewardOnKill) {
                    GameState.score += LayoutConfig.killPoints[this.type];
                    GameState.spawnReward(this.posX, this.posY, LayoutConfig.killPoints[this.type], 1);
                }

                this.active = false;
            }
        }

    }

    /**
     * Type 1: falls until its bottom edge meets a wall tile, walks left and right, reverses at
     * obstacles, and falls again when the floor ends.
     */
    private void moveGround() {
        switch (this.state) {
        case 0:
            // Starts as a straight vertical fall at 128 units per update.
            this.speedX = 0;
            this.speedY = 128;
            this.state = 2;
            break;
        case 2:
            this.posY += this.speedY;
            if (this.posY > 512) {
                // The sampled span is narrowed by |speedX| / 32. That is 4 units after walking off
                // a ledge at speed 128, and nothing on the first fall.
                int width = this.originX - MathUtil.abs(this.speedX >> 5);
                byte landed = 0;
                TileMap2 layer = GameState.tileMap.getSheet(0);
                int left = this.posX - (width >> 1);
                int row = this.posY;
                // The bottom edge is sampled every 512 units. For a width of 1200, points left and
                // left + 512 are checked here, and left + 1200 is checked just below.
                for (int step = 0; step < width / 512; step++) {
                    if (layer.isWallType(layer.tileAt(left + 512 * step, row))) {
                        landed = 1;
                        break;
                    }
                }

                if (landed == 0 && layer.isWallType(layer.tileAt(left + width, row))) {
                    landed = 1;
                }

                if (landed != 0) {
                    this.speedX = 8 * Sprite.randomDirection() << 4;
                    // Snaps down to a multiple of 512 (for example 5000 becomes 4608) and starts
                    // walking at ±128 in a random direction.
                    this.posY = this.posY / 512 * 512;
                    this.state = 3;
                }
            }
            break;
        default:
            break;
        case 3:
            // Walking uses the same narrowed width as landing.
            int width = this.originX - MathUtil.abs(this.speedX >> 5);
            this.nextX = this.posX + this.speedX;
            byte falling = 1;
            TileMap2 layer = GameState.tileMap.getSheet(0);
            int left = this.posX - (width >> 1);
            int row = this.posY;
            // Walking counts any non-zero tile as floor and samples one point more (<=), while
            // landing needs isWallType.
            for (int step = 0; step <= width / 512; step++) {
                if (layer.tileAt(left + 512 * step, row) != 0) {
                    falling = 0;
                    break;
                }
            }

            if (falling != 0 && layer.tileAt(left + width, row) != 0) {
                falling = 0;
            }

            int bodyLeft = this.posX - (this.originX >> 1);
            // Moving up one unit puts the side checks in the row the body occupies, not in the
            // floor row.
            row--;
            byte leftTile = layer.tileAt(bodyLeft, row);
            byte rightTile = layer.tileAt(bodyLeft + this.originX, row);
            // With no floor below, the enemy takes the step and switches to falling. Otherwise it
            // moves only if the tile on its leading side is empty, and if not, it reverses without
            // moving this update.
            if (falling != 0) {
                this.posX = this.nextX;
                this.state = 2;
            } else if ((this.speedX > 0 && TileMap2.isEmptyType(rightTile)) || (this.speedX < 0 && TileMap2.isEmptyType(leftTile))) {
                this.posX = this.nextX;
            } else {
                this.speedX = -this.speedX;
            }

            this.facing = this.speedX > 0 ? 0 : 2;
            if (this.posX - (this.originX >> 1) > 15360 || this.posX + (this.originX >> 1) < 0) {
                this.active = false;
            }
            break;
        case 12:
            // Waits for death animation 1, adds the reward if enabled, then deactivates.
            if (GameState.sprites[this.type].isFinished(1, this.clock - this.lastTime)) {
                if (this.rewardOnKill) {
                    GameState.score += LayoutConfig.killPoints[this.type];
                    GameState.spawnReward(this.posX, this.posY, LayoutConfig.killPoints[this.type], 1);
                }

                this.active = false;
            }
        }

    }

    /**
     * Type 0: flies straight across the screen on a vertical sine wave, pausing in a hurt
     * animation when hit.
     */
    private void moveSwoop() {
        switch (this.state) {
        case 0:
            // Spawns one full width outside the left or right edge and moves inward at 128 per
            // update.
            if (Sprite.randomDirection() == 1) {
                this.posX = -this.originX;
                this.speedX = 128;
                this.facing = 0;
            } else {
                this.posX = 15360 + this.originX;
                this.speedX = -128;
                this.facing = 2;
            }

            this.angle = 0;
            this.angleStep = 16;
            // The wave centre is chosen at random between 512 + height and 6186.
            this.originY = MathUtil.random(512 + this.clipY, 6186);
            this.state = 3;
            break;
        default:
            break;
        case 3:
            this.angle += this.angleStep;
            // The wave rises and falls 320 units around originY, advancing 16 degrees per update.
            this.posY = this.originY + (MathUtil.sin(this.angle) * 5 << 6 >> 10);
            this.posX += this.speedX;
            // An enemy is removed only once it is past the edge it is heading toward. A newly
            // spawned enemy, outside the opposite edge, survives. For example, at x -width moving
            // at +128, the left test fails only when speedX < 0.
            if ((this.posX - (this.originX >> 1) <= 15360 || this.speedX <= 0) && (this.posX + (this.originX >> 1) >= 0 || this.speedX >= 0)) {
                break;
            }

            this.active = false;
            break;
        case 11:
            // After hurt animation 1 it resumes flying at the same position. Its angle keeps its
            // value from before the hit.
            if (GameState.sprites[this.type].isFinished(1, this.clock - this.lastTime)) {
                this.state = 3;
            }
            break;
        case 12:
            if (GameState.sprites[this.type].isFinished(2, this.clock - this.lastTime)) {
                if (this.rewardOnKill) {
                    GameState.score += LayoutConfig.killPoints[this.type];
                    GameState.spawnReward(this.posX, this.posY, LayoutConfig.killPoints[this.type], 1);
                }

                this.active = false;
            }
        }

    }

    /**
     * Type 2: flies toward the middle of the screen, makes one full loop when it crosses x 7680,
     * then leaves the way it was heading.
     */
    private void moveBounce() {
        switch (this.state) {
        case 0:
            // Horizontal speed is 448 toward the centre. Vertical speed is 192, upward if it
            // starts below y 7424 and downward otherwise.
            this.speedX = this.posX < 0 ? 7 * 64 : -(7 * 64);
            this.speedY = this.posY > 7424 ? -(3 * 64) : 3 * 64;
            this.state = 3;
            break;
        default:
            break;
        case 3:
            this.posX += this.speedX;
            this.posY += this.speedY;
            // The loop starts on the first update after crossing x 7680. Its direction follows the
            // direction of travel: a positive step when moving right, a negative step when moving
            // left.
            if (this.speedX <= 0) {
                if (this.posX < 7680) {
                    this.state = 5;
                    this.speedX = -this.speedX;
                    // The loop centre is 1280 above the current point. At angle 270, cos is 0 and
                    // sin is -1024, so the first loop position equals the current position.
                    this.angle = 270;
                    this.angleStep = -25;
                    this.originX2 = this.posX;
                    this.originY = this.posY;
                }
            } else if (this.posX > 7680) {
                this.state = 5;
                this.speedX = -this.speedX;
                this.angle = 270;
                this.angleStep = 25;
                this.originX2 = this.posX;
                this.originY = this.posY;
            }
            break;
        case 4:
            this.posX += this.speedX;
            this.posY += this.speedY;
            if (this.posX - (this.originX >> 1) > 15360 || this.posX + (this.originX >> 1) < 0) {
                this.active = false;
            }
            break;
        case 5:
            this.angle += this.angleStep;
            if (this.angleStep > 0) {
                // With a step of 25, the angle goes 270, 295, ..., 645, so the loop ends after 15
                // updates, just past one full turn. The enemy then leaves rightward with its
                // vertical direction reversed.
                if (this.angle > 630) {
                    this.state = 4;
                    this.speedX = 7 * 64;
                    this.speedY = -this.speedY;
                    this.posX = this.originX2;
                    this.posY = this.originY;
                    this.posX = this.originX2 + (MathUtil.cos(this.angle) * 1280 >> 10);
                    this.posY = this.originY - (MathUtil.sin(this.angle) * 1280 >> 10) - 1280;
                } else {
                    this.posX = this.originX2 + (MathUtil.cos(this.angle) * 1280 >> 10);
                    this.posY = this.originY - (MathUtil.sin(this.angle) * 1280 >> 10) - 1280;
                }
            } else if (this.angle < -90) {
                this.state = 4;
                this.speedX = -(7 * 64);
                this.speedY = -this.speedY;
                this.posX = this.originX2;
                this.posY = this.originY;
                this.posX = this.originX2 + (MathUtil.cos(this.angle) * 1280 >> 10);
                this.posY = this.originY - (MathUtil.sin(this.angle) * 1280 >> 10) - 1280;
            } else {
                this.posX = this.originX2 + (MathUtil.cos(this.angle) * 1280 >> 10);
                this.posY = this.originY - (MathUtil.sin(this.angle) * 1280 >> 10) - 1280;
            }
            break;
        case 11:
            // After hurt animation 0 it returns to the state saved by flinch.
            if (GameState.sprites[this.type].isFinished(0, this.clock - this.lastTime)) {
                this.state = this.previousState;
            }
            break;
        case 12:
            if (GameState.sprites[this.type].isFinished(1, this.clock - this.lastTime)) {
                if (this.rewardOnKill) {
                    GameState.score += LayoutConfig.killPoints[this.type];
                    GameState.spawnReward(this.posX, this.posY, LayoutConfig.killPoints[this.type], 1);
                }

                this.active = false;
            }
        }

    }

    public final int getType() {
        return this.type;
    }

    /**
     * Enables or disables the score and reward that are given when the death animation ends.
     */
    public final void setRewardOnKill(boolean reward) {
        this.rewardOnKill = reward;
    }

    /**
     * True from the moment dying starts. The enemy stays active until its death animation
     * finishes.
     */
    public final boolean isDead() {
        return this.state == 12;
    }

    /**
     * Sets the flag shared by every enemy instance.
     */
    public static void setPaused(boolean value) {
        paused = value;
    }

    public static boolean isPaused() {
        return paused;
    }
}
