/*
 * Moves and draws one harpoon shot as a chain of segments whose endpoints sit as (x, y) pairs in
 * points and whose hit extents sit in sizes. Each update skips a shot that has ended, refreshes
 * clock, runs type 1's timed states, advances the tip by speed and acceleration, then sub-steps
 * each segment against items, hazard tiles, bubbles, enemies, block tiles and the arena edges in
 * that order. Collision handlers write the snapped stopping point into points and set state,
 * finished, jammed or bouncePending, usually spending durability. tryExtend then adds a segment
 * for types 4 and 6, and draw tiles frames from GameState.piTileSet along the same points.
 */
package veldator.pang;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.util.MathUtil;

/**
 * 鱼叉武器处理类
 * 处理所有类型鱼叉的行为，包括移动、碰撞检测和状态更新
 */
public final class Harpoon extends Sprite {
   // 各段端点坐标 (x, y)，下标 0 为起点
   private int[] points;
   // 各段的宽和高 (w, h)
   private int[] sizes;
   /**
    * Read only by tryExtend, where 2 sends type 4's second segment toward positive x, and by
    * getDirection.
    */
   private int dir;
   // 当前段数
   private int slen;
   // 当前段本帧的目标位置
   private int tipX;
   /**
    * animate sets this each frame from the last stored point plus speed. Collision handlers
    * overwrite it with the snapped point, so the value stored at the end of updateSegments is the
    * snapped one.
    */
   private int tipY;
   /**
    * Per-frame displacement added to the tip. tryExtend rewrites both: type 4 turns them
    * horizontal and type 6 negates them on a bounce.
    */
   private int speedX;
   private int speedY;
   /**
    * Added to the speeds after each use, so acceleration first shows in the next frame's move.
    */
   private int accX;
   private int accY;
   // 剩余耐久值
   private int durability;
   // 还可追加的段数
   private int mlen;
   /**
    * Static, so every harpoon shares one flag. This class only stores and returns it.
    */
   private static boolean paused;
   /**
    * Ends the shot on the next update, not at once. Set by reduceLifetime at zero durability and
    * by several wall and block hits.
    */
   private boolean finished;
   /**
    * Set only by a type 5 block hit and cleared at the start of every state-0 checkHit. draw uses
    * it to pick head frame 10 instead of 9.
    */
   private boolean jammed;
   /**
    * Makes every bubble hit call onHit with strength 3 instead of 1.
    */
   private boolean powerHit;
   /**
    * Set by a type 6 block hit so the new segment is added only after all current segments have
    * been processed this frame.
    */
   private boolean bouncePending;
   // 反弹时是否翻转水平 / 垂直速度
   private boolean flipX;
   private boolean flipY;
   /**
    * Set when a hit bubble reports blink. Only the constructor clears it.
    */
   private boolean target;
   /**
    * Set by checkHit and checkWall stops and returned by isHitWall.
    */
   private boolean towall;

   /**
    * 构造函数
    * @param type 鱼叉类型
    * @param sx 起始X坐标
    * @param sy 起始Y坐标
    * @param dvx 初始水平速度
    * @param dvy 初始垂直速度
    * @param ax 水平加速度
    * @param ay 垂直加速度
    * @param maxlen 最大段数
    * @param dead 截止时间
    * @param dir 方向
    * @param powerHit 是否强力击中
    * @param durability 耐久值
    */
   public Harpoon(int type, int sx, int sy, int dvx, int dvy, int ax, int ay,
           int maxlen, long dead, int dir, boolean powerHit, int durability) {
      this.type = type;
      this.mlen = maxlen;
      this.dir = dir;
      slen = 1;
      /** 初始化鱼叉状态 **/
      points = new int[(maxlen + 2) << 1];
      // One (w, h) pair per segment, segment i at pair i - 1. slen reaches at most maxlen + 1, so
      // this needs maxlen + 1 pairs.
      sizes = new int[(maxlen + 1) << 1];
      // Start and first tip share one point, so segment 1 begins with zero length.
      points[0] = sx;
      points[1] = sy;
      points[2] = sx;
      points[3] = sy;
      tipX = sx;
      tipY = sy;
      speedX = dvx;
      speedY = dvy;
      accX = ax;
      accY = ay;
      active = true;
      finished = false;
      bouncePending = false;
      flipX = false;
      flipY = false;
      this.powerHit = powerHit;
      this.durability = durability;
      deadline = dead;
      // 0 means flying. checkHit sets 1 when a type 1 shot sticks, and several hits set 2, which
      // type 1 and type 3 treat as the ending phase.
      state = 0;
      jammed = false;
      target = false;
      towall = false;
      /** 设置初始极限 **/
      initSegmentSize();
   }

   /**
    * 设置当前段的宽高
    */
   private void initSegmentSize() {
      // Writes the size pair of segment slen by type. Fields not written stay 0 from array
      // creation. For example, type 3 gets 256 by 704 and type 6 gets 90 by 90, while type 4's
      // second segment gets only a height of 256 because it runs horizontally. Any other type
      // leaves both fields at 0.
      switch (this.type) {
      case 0:
      case 2:
         sizes[(slen - 1 << 1) + 0] = 128;
         break;
      case 1:
         sizes[(slen - 1 << 1) + 0] = 128;
         break;
      case 3:
         sizes[(slen - 1 << 1) + 0] = 256;
         sizes[(slen - 1 << 1) + 1] = 704;
         break;
      case 4:
         if (slen == 1) {
            sizes[(slen - 1 << 1) + 0] = 128;
            break;
         }
         sizes[(slen - 1 << 1) + 1] = 256;
         break;
      case 5:
         sizes[(slen - 1 << 1) + 0] = 256;
         break;
      case 6:
         sizes[(slen - 1 << 1) + 0] = 90;
         sizes[(slen - 1 << 1) + 1] = 90;
         break;
      default:
         return;
      }
   }

   /**
    * 绘制鱼叉
    * @param g 图形上下文
    */
   final void draw(Graphics g) {
      // Inactive harpoons draw nothing. Segment i is drawn from its previous point (px2, py2) up
      // to its tip (px, py).
      if (active) {
         // Margin in pixels, converted from world units, kept clear on the left, right and top of
         // the drawing area.
         final int clipWidth = Sprite.toPixels(512);
         final int clipHeight = Sprite.toPixels(512);

         for (int i = 1; i <= slen; i++) {
            int bpx = points[(i << 1) + 0];
            int bpy = points[(i << 1) + 1];
            int px = toScreenX(bpx);
            int py = toScreenY(bpy);
            int prevX = points[((i - 1) << 1) + 0];
            int py2 = toScreenY(points[((i - 1) << 1) + 1]);
            int px2 = toScreenX(prevX);

            // 设置裁剪区域，确保鱼叉不超出屏幕
            g.setClip(0 + clipWidth, 0 + clipHeight, 240 - (clipWidth << 1), py2 - 0 - clipHeight);

            switch (this.type) {
            case 0:
            case 1:
            case 2:
            case 5: {
               // fBar is the head frame drawn at the tip and cBar the shaft frame repeated below
               // it. Type 1 picks them by state and type 5 by jammed.
               int cBar, fBar;
               if (this.type == 1) {
                  if (state == 0) {
                     cBar = 5;
                     fBar = 3;
                  } else if (state == 2) {
                     cBar = 8;
                     fBar = 7;
                  } else {
                     cBar = 5;
                     fBar = 4;
                  }
               } else if (this.type == 5) {
                  cBar = 5;
                  fBar = (jammed ? 10 : 9);
               } else {
                  cBar = 1;
                  fBar = 0;
               }
               // Shaft tiles stack downward from just under the head until they pass py2. With
               // head height 10, shaft height 8, py 20 and py2 50, shaft tiles land at 30, 38 and
               // 46, and the loop stops at 54.
               GameState.piTileSet.draw(g, fBar, clock, px, py, 0, true);
               int cmh = GameState.piTileSet.frameHeight(GameState.piTileSet.hmap[GameState.piTileSet.tmap[fBar]]);
               int cmv = GameState.piTileSet.frameHeight(GameState.piTileSet.hmap[GameState.piTileSet.tmap[cBar]]);
               int tv = py + cmh;
               while (tv <= py2) {
                  GameState.piTileSet.draw(g, cBar, clock, px, tv, 0, true);
                  tv += cmv;
               }
               break;
            }
            case 3:
               // State 1 draws nothing. State 2 draws frame 7 once and then deactivates the shot,
               // so the final frame is shown for a single draw.
               if (state == 0) {
                  GameState.piTileSet.drawFrame(g, 6, px, py, 0);
               } else if (state == 2) {
                  GameState.piTileSet.drawFrame(g, 7, px, py, 0);
                  setActive(false);
               }
               break;
            case 4: {
               // Segment 1 of type 4 is vertical. Any later segment is a horizontal chain drawn
               // with head frame 11 and link frame 12.
               if (i == 1) {
                  // 绘制鱼叉头部
                  if (state == 0) {
                     // The head frame 3 appears only before the turn. Once a second segment
                     // exists, segment 1 starts with shaft frame 5, although cmh still uses frame
                     // 3's height.
                     if (slen == 1)
                        GameState.piTileSet.draw(g, 3, clock, px, py, 0, true);
                     else
                        GameState.piTileSet.draw(g, 5, clock, px, py, 0, true);
                     int cmh = GameState.piTileSet.frameHeight(GameState.piTileSet.hmap[GameState.piTileSet.tmap[3]]);
                     int cmv = GameState.piTileSet.frameHeight(GameState.piTileSet.hmap[GameState.piTileSet.tmap[5]]);
                     int vy = py + cmh;
                     while (vy <= py2) {
                        GameState.piTileSet.draw(g, 5, clock, px, vy, 0, true);
                        vy += cmv;
                     }
                  } else {
                     // Outside state 0, segment 1 is shaft frames only, starting right at the tip.
                     int th = GameState.piTileSet.frameHeight(GameState.piTileSet.hmap[GameState.piTileSet.tmap[5]]);
                     int vy = py;
                     while (vy <= py2) {
                        GameState.piTileSet.draw(g, 5, clock, px, vy, 0, true);
                        vy += th;
                     }
                  }
               } else {
                  int headW = GameState.piTileSet.frameWidth(GameState.piTileSet.hmap[GameState.piTileSet.tmap[11]]);
                  int linkW = GameState.piTileSet.frameWidth(GameState.piTileSet.hmap[GameState.piTileSet.tmap[12]]);
                  // A positive speedX means the chain runs rightward from px2 to the tip. The
                  // first clip covers the head; the narrower second clip leaves the head out so
                  // links stop short of it.
                  if (speedX > 0) {
                     // 从左向右绘制链条
                     g.setClip(px2, 0 + clipHeight, (px - px2), 232);
                     GameState.piTileSet.draw(g, 11, clock, px, py, 0, true);
                     g.setClip(px2, 0 + clipHeight, (px - px2 - headW), 232);
                     int lx = px2 + linkW;
                     while (lx <= px - headW + linkW) {
                        GameState.piTileSet.draw(g, 12, clock, lx, py, 0, true);
                        lx += linkW;
                     }
                  } else {
                     // 从右向左绘制链条
                     g.setClip(px, 0 + clipHeight, (px2 - px), 232);
                     // For a leftward chain the head is drawn with transform 2 and links run from
                     // just right of the head toward px2.
                     GameState.piTileSet.draw(g, 11, clock, px, py, 2, true);
                     g.setClip(px + headW, 0 + clipHeight, (px2 - px - headW), 232);
                     int lx = px + headW + linkW;
                     while (lx <= px2 + linkW) {
                        GameState.piTileSet.draw(g, 12, clock, lx, py, 0, true);
                        lx += linkW;
                     }
                  }
               }
            }
               break;
            case 6: {
               // Type 6 segments are diagonal. The branch follows where the tip lies relative to
               // the previous point. Frame 13 marks the final segment's tip, frame 14 is drawn at
               // earlier tips and for the links, and links step by one frame height and the frame
               // width less 2.
               int cmh = GameState.piTileSet.frameHeight(GameState.piTileSet.hmap[GameState.piTileSet.tmap[13]]);
               int cmv = GameState.piTileSet.frameWidth(GameState.piTileSet.hmap[GameState.piTileSet.tmap[13]]);
               int chh = GameState.piTileSet.frameHeight(GameState.piTileSet.hmap[GameState.piTileSet.tmap[14]]);
               int chv = GameState.piTileSet.frameWidth(GameState.piTileSet.hmap[GameState.piTileSet.tmap[14]]);
               if (px2 < px) {
                  if (py2 < py) { // Down & Right
                     g.setClip(0, 0, Mid.w, Mid.v);
                     g.setClip(px2, py2, px - px2, py - py2 + 2);
                     if (i == slen)
                        GameState.piTileSet.draw(g, 13, clock, px, py, 1, true);
                     else
                        GameState.piTileSet.draw(g, 14, clock, px - chv + 2, py - chh, 2, true);
                     g.setClip(px2, py2, px - px2 - (cmv >> 1), py - py2 - (cmh >> 1));
                     // The first link sits 1 pixel right of px2, then each step adds chv - 2. With
                     // chv 10 the links fall at px2+1, px2+9, px2+17, …, stopping once k reaches
                     // px + chv.
                     int j = py2 + 1, m = 1;
                     for (int k = px2; (k += m) < px + chv; m = chv - 2) {
                        GameState.piTileSet.draw(g, 14, clock, k, j, 2, true);
                        j += chh;
                     }
                  } else { // Up & Right
                     g.setClip(px2, py, (px - px2), (py2 - py));
                     if (slen == i)
                        GameState.piTileSet.draw(g, 13, clock, px + 2, py, 0, true);
                     else
                        GameState.piTileSet.draw(g, 14, clock, px + 2, py, 0, true);
                     // Segments after the first get a 5-pixel offset that extends the clip and
                     // shifts the first link so the chain overlaps the joint with the previous
                     // segment.
                     int dpv = 0;
                     if (i > 1) {
                        dpv = 5;
                     }
                     g.setClip(px2, py + (cmh >> 1), px - px2 - (cmv >> 1), py2 - py - (cmh >> 1) + dpv);
                     int j = py2 - chh + dpv, k = px2 + chv - dpv;
                     while (k < px + chv) {
                        GameState.piTileSet.draw(g, 14, clock, k, j, 0, true);
                        j -= chh;
                        k += chv - 2;
                     }
                  }
               } else {
                  if (py2 < py) { // Down & Left
                     g.setClip(px, py2, (px2 - px), (py - py2));
                     if (slen == i)
                        GameState.piTileSet.draw(g, 13, clock, px + 2, py, 4, true);
                     else
                        GameState.piTileSet.draw(g, 14, clock, px + 2, py, 4, true);
                     g.setClip(px + (cmv >> 1), py2, px2 - px - (cmv >> 1), py - py2 - (cmh >> 1));
                     // Links start one frame to the right of px2 and move left by chv - 2 and down
                     // by chh each step until they pass half a frame width left of the tip.
                     int j = py2 - chh, k = px2 + chv;
                     while (k > px - (cmv >> 1)) {
                        GameState.piTileSet.draw(g, 14, clock, k, j, 0, true);
                        j += chh;
                        k += -(chv - 2);
                     }
                  } else { // Up & Left
                     g.setClip(px, py, px2 - px, py2 - py);
                     if (slen == i)
                        GameState.piTileSet.draw(g, 13, clock, px - 2, py, 2, true);
                     else
                        GameState.piTileSet.draw(g, 14, clock, px - 2, py, 2, true);
                     int dpv = 0;
                     if (i > 1) {
                        dpv = 5;
                     }
                     g.setClip(px + (cmv >> 1), py + (cmh >> 1), px2 - px - (cmv >> 1),
                           py2 - py - (cmh >> 1) + dpv);
                     // The same stepping as the rightward-up case, mirrored leftward, with the
                     // 5-pixel joint overlap for segments after the first.
                     int j = py2 - chh + dpv, k = px2 - chv + dpv;
                     while (k > px - (cmv >> 1)) {
                        GameState.piTileSet.draw(g, 14, clock, k, j, 2, true);
                        j += -chh;
                        k += -(chv - 2);
                     }
                  }
               }
            }
               break;
            default:
               break;
            }
         }
      }
   }

   public final void update() {
      if (!active)
         return;

      // finished ends the harpoon on the next update rather than at once, so it stays active until
      // then.
      if (finished) {
         setActive(false);
         return;
      }
      // clock must be refreshed before checkTimeout compares it with deadline and before collision
      // handlers stamp hits with it.
      clock = GameState.gameTime;
      checkTimeout();
      animate();
      updateSegments();
   }

   /**
    * Only type 1 has timed states. checkHit sets deadline to clock + delayTimes[0] - 1500 on
    * sticking, and this adds the 1500 back when entering state 2. With delayTimes[0] at 3000 and a
    * stick at clock 10000, state 2 starts after 11500. After 13000, every update costs 1
    * durability until the shot ends.
    */
   private void checkTimeout() {
      switch (this.type) {
      case 1:
         if (state == 1 && deadline < clock) {
            deadline += 1500L;
            state = 2;
            return;
         }
         if (state == 2 && deadline < clock) {
            reduceLifetime(1);
         }
         break;
      default:
         break;
      }
   }

   public final void setActive(boolean active) {
      this.active = active;
   }

   /**
    * Only flying shots move. The tip is the last stored point plus the current speed, and the
    * speed then gains acceleration. For example, speedY -600 with accY 20 moves by -600 now and
    * -580 next frame.
    */
   private void animate() {
      if (state == 0) {
         tipX = points[(slen << 1) + 0] + speedX;
         speedX += accX;
         tipY = points[(slen << 1) + 1] + speedY;
         speedY += accY;
         // 第一段不能低于玩家头顶
         if (type != 3 && type != 6 && slen == 1
               && tipY > GameState.hero.getY() - GameState.hero.getHeight()) {
            tipY = GameState.hero.getY() - GameState.hero.getHeight();
         }
      }
   }

   /**
    * Durability can go below zero. The shot ends only on the next update, through finished.
    */
   public final void reduceLifetime(int value) {
      durability -= value;
      if (durability <= 0) {
         finished = true;
      }
   }

   /**
    * Only the last segment moves. Each earlier segment gets a single check at its stored tip so
    * its whole span still collides every frame. The first check that stops breaks the sub-step
    * loop, and the remaining checks for that step are skipped.
    */
   private void updateSegments() {
      for (int i = 1; i <= slen; i++) {
         int tlen;
         int mdx;
         int mdy;
         // Type 6 walks in fixed 64-unit diagonal steps instead, with the step count taken from
         // bounceSpeeds for the current hero. Only the final step sets moved.
         if (this.type == 6) {
            if (i == slen) {
               tlen = Sprite.toPixels(LayoutConfig.bounceSpeeds[GameState.heroIndex]);
               mdx = (speedX > 0 ? 64 : -64);
               mdy = (speedY > 0 ? 64 : -64);
            } else {
               tlen = 1;
               mdx = 0;
               mdy = 0;
            }
         } else {
            if (i == slen) {
               // 按距离把本帧位移拆成若干小步
               int vx = tipX - points[(slen << 1) + 0];
               int vy = tipY - points[(slen << 1) + 1];
               int dist = vx * vx + vy * vy;
               // The move is split into about one step per 512 units, because dist / 262144 is the
               // squared length in 512-unit steps. For vx 0 and vy -1024, dist / 262144 is 4, its
               // root is 2, and tlen is 3. mdy is -341, so the steps land at -341 and -682 before
               // the final step lands exactly on the tip.
               tlen = MathUtil.sqrt(dist / 262144) + 1;
               mdx = vx / tlen;
               mdy = vy / tlen;
            } else {
               tlen = 1;
               mdx = 0;
               mdy = 0;
            }
         }
         int px = points[(i << 1) + 0];
         int py = points[(i << 1) + 1];
         // Extents of this segment, used by the tile and hazard tests. findHitEnemy reads the last
         // segment's pair instead.
         int pv = sizes[(i - 1 << 1) + 0];
         int ph = sizes[(i - 1 << 1) + 1];
         // Start of the segment, needed by the line tests that span from it to the tip.
         int x2 = points[((i - 1) << 1) + 0];
         int y2 = points[((i - 1) << 1) + 1];
         boolean moved = false, stopped = false;
         for (int x = 0; x < tlen; x++) {
            if (i == slen) {
               // Intermediate steps add the even share, and the final step lands on the exact tip
               // so integer truncation never loses distance.
               if (x != tlen - 1) {
                  px += mdx;
                  py += mdy;
               } else {
                  px = tipX;
                  py = tipY;
                  moved = true;
               }
            } else {
               moved = true;
            }
            // Non-type-6 shots check every sub-step. Type 6 checks only once moved is set.
            if (!(type == 6) || moved) {
               collectItem(px, py);
            }
            if ((!(type == 6) || moved) && checkHazard(px, py, pv, ph, y2, i)) {
               stopped = true;
            }
            Bubble obj;
            if (!stopped && (!(type == 6) || moved)
                  && (obj = findHitBubble(px, py, pv, ph, x2, y2, i)) != null) {
               // 检查是否碰到目标
               if (obj.blink) {
                  target = true;
                  int score = LayoutConfig.bubbleScores[obj.getType()] * GameState.bonus;
                  GameState.score += score;
                  if (GameState.comboState == 1) {
                     GameState.trigger(6);
                     GameState.trigger(7);
                     GameState.trigger(8);
                  }
                  GameState.spawnReward(obj.getX(), obj.getY(), score, 1);
               }
               stopped = true;
            }
            Enemy enemy;
            if (!stopped && (!(type == 6) || moved)
                  && (enemy = findHitEnemy(px, py, x2, y2, i)) != null) {
               // 检查是否碰到方块
               if (hitEnemy(enemy)) {
                  finished = true;
                  stopped = true;
               } else {
                  stopped = false;
               }
               GameState.trigger(9);
               GameState.trigger(10);
               GameState.trigger(11);
            }
            // Only checkHit and checkWall mark towall. Hazard stops from checkHazard do
            // not, so isHitWall reports only these two kinds of stop.
            if (!stopped && checkHit(px, py, pv, ph, i)) {
               towall = true;
               stopped = true;
            }
            if (!stopped && (!(type == 6) || moved) && checkWall(px, py)) {
               towall = true;
               stopped = true;
            }
            if (stopped) {
               break;
            }
         }
         // The tip is stored only while the harpoon is still flying. Ending (finished), sticking
         // (state 1) or bouncing (bouncePending) keeps the point the collision handler already wrote,
         // which tryExtend then copies.
         if (!finished && state == 0 && i == slen && !bouncePending) {
            points[(i << 1) + 0] = tipX;
            points[(i << 1) + 1] = tipY;
         }
      }
      // Extending here, after the loop, keeps the new segment out of this frame's processing.
      // Clearing the flag afterwards lets the next block hit request another extension.
      if (bouncePending) {
         tryExtend();
         bouncePending = false;
      }
   }

   /**
    * 鱼叉与方块的碰撞检测
    * @param x 碰撞点 X 坐标
    * @param y 碰撞点 Y 坐标
    * @param x2 上一端点 X 坐标
    * @param y2 上一端点 Y 坐标
    * @param i 鱼叉段索引
    */
   private Enemy findHitEnemy(int x, int y, int x2, int y2, int i) {
      // Always uses the last segment's size pair, whatever i is.
      int pv = sizes[(slen - 1 << 1) + 0];
      int ph = sizes[(slen - 1 << 1) + 1];
      boolean isLine_Sect = false;
      boolean isCircle_Sect = false;
      boolean isSect_rotation = false;
      boolean isLine_RectArea = false;
      switch (type) {
      case 0:
         isLine_Sect = true;
         break;
      case 1:
         isLine_Sect = true;
         break;
      case 2:
         isLine_Sect = true;
         break;
      case 3:
         isLine_RectArea = true;
         break;
      case 4:
         if (i == 1) {
            isLine_Sect = true;
            break;
         }
         isCircle_Sect = true;
         break;
      case 5:
         isLine_Sect = true;
         break;
      case 6:
         isSect_rotation = true;
         break;
      default:
         break;
      }
      for (int j = 0; j < GameState.enemies.size(); j++) {
         Enemy enemy = (Enemy) GameState.enemies.elementAt(j);
         if (enemy.isDead())
            continue;
         int ex = enemy.getX();
         int ey = enemy.getY();
         int ew = enemy.getWidth();
         int eh = enemy.getHeight();
         // First test is the point itself inside the enemy box, which is centred on ex and sits
         // above ey. A hit found this way spends no durability.
         if (x > ex - (ew >> 1) && x < ex + (ew >> 1) && y > ey - eh && y < ey) {
            return enemy;
         }
         // Type 3 tests a pv by ph box centred on x and hanging down from the tip. A hit also
         // switches the shot to state 2.
         if (isLine_RectArea && MathUtil.rectsIntersect(ex - (ew >> 1), ey - eh, ew, eh, x - (pv >> 1), y, pv, ph)) {
            state = 2;
            reduceLifetime(1);
            return enemy;
         }
         if (isLine_Sect) {
            // Orders the ends so the vertical strip from tip to segment start gets a non-negative
            // height.
            if (y > y2) {
               int tmp = y;
               y = y2;
               y2 = tmp;
            }
            if (MathUtil.rectsIntersect(ex - (ew >> 1), ey - eh, ew, eh, x - (pv >> 1), y, pv, y2 - y)) {
               reduceLifetime(1);
               return enemy;
            }
         }
         if (isCircle_Sect) {
            // Type 4's horizontal segment is tested as a strip ph tall centred on y, running from
            // the smaller x to the larger.
            if (x < x2) {
               int tmp = x;
               x = x2;
               x2 = tmp;
            }
            if (MathUtil.rectsIntersect(ex - (ew >> 1), ey - eh, ew, eh, x2, y - (ph >> 1), x - x2, ph)) {
               reduceLifetime(1);
               return enemy;
            }
         }
         if (isSect_rotation) {
            if (x < x2) {
               int tmp = x;
               x = x2;
               x2 = tmp;
            }
            if (y > y2) {
               int tmp = y;
               y = y2;
               y2 = tmp;
            }
            // Type 6 tests its segment line against a circle at the enemy's middle whose radius is
            // half the enemy's larger side.
            if (MathUtil.lineHitsCircle(x, y, x2, y2, 90, ex, ey - (eh >> 1), (ew > eh ? ew : eh) >> 1, 6, true, true)) {
               reduceLifetime(1);
               return enemy;
            }
         }
      }
      return null;
   }

   private boolean checkWall(int x, int y) {
      // Leaving the allowed x range ends the shot in any state. A y below 512 ends it only while
      // flying, after clamping the stored tip to 512.
      if ((x < 512 || x > 14848)) {
         finished = true;
         return true;
      } else {
         if (y < 512 && state == 0) {
            points[(slen << 1) + 1] = 512;
            finished = true;
            return true;
         }
         return false;
      }
   }

   /**
    * Applies the type's reaction. When that call returns true, the enemy gets
    * setRewardOnKill(true). Returns true, meaning the shot ends, for every type but 2. For type 2
    * a flinch sets the reward flag but the shot carries on.
    */
   private static boolean hitEnemy(Enemy enemy) {
      boolean ret = true;
      switch (enemy.getType()) {
      case 0:
         if (enemy.takeDamage(500)) {
            break;
         }
         return ret;
      case 1:
         if (enemy.pulseDamage(10)) {
            break;
         }
         return ret;
      case 2:
         if (enemy.flinch()) {
            enemy.setRewardOnKill(true);
         }
         return false;
      case 3:
         if (enemy.scatter(true)) {
            break;
         }
         return ret;
      case 4:
         if (enemy.die()) {
            break;
         }
         return ret;
      default:
         return ret;
      }
      enemy.setRewardOnKill(true);
      return ret;
   }

   private boolean checkHit(int x, int y, int pv, int ph, int i) {
      // Only a flying shot tests block tiles. jammed is cleared first so it reflects only this
      // check.
      if (state == 0) {
         jammed = false;
         switch (this.type) {
         case 0:
         case 2: {
            TileMap2 sprite = GameState.tileMap.getSheet(0);
            // Probes the tiles under the left and right edges of the segment's width.
            short leftTile = (short) sprite.tileAt(x - (pv >> 1), y);
            short rightTile = (short) sprite.tileAt(x + (pv >> 1), y);
            if (TileMap2.isBlockType((int) leftTile) || TileMap2.isBlockType((int) rightTile)) {
               // Snaps the tip to the bottom edge of the blocking cell. For y 1300, 1300/512 is 2,
               // giving 1536.
               points[(slen << 1) + 1] = (y / 512 + 1) * 512;
               tipY = points[(i << 1) + 1];
               finished = true;
               return true;
            }
            break;
         }
         case 1: {
            if (state != 1) {
               TileMap2 sprite = GameState.tileMap.getSheet(0);
               short leftTile = (short) sprite.tileAt(x - (pv >> 1), y);
               short rightTile = (short) sprite.tileAt(x + (pv >> 1), y);
               if (TileMap2.isBlockType((int) leftTile)
                     || TileMap2.isBlockType((int) rightTile)) {
                  points[(slen << 1) + 1] = (y / 512 + 1) * 512;
                  tipY = points[(i << 1) + 1];
                  // Chosen so checkTimeout's extra 1500 makes state 2 begin delayTimes[0] after
                  // sticking.
                  deadline = clock + LayoutConfig.delayTimes[0] - 1500L;
                  state = 1;
                  return true;
               }
            }
            break;
         }
         case 3: {
            TileMap2 sprite = GameState.tileMap.getSheet(0);
            short leftTile = (short) sprite.tileAt(x - (pv >> 1), y);
            short rightTile = (short) sprite.tileAt(x + (pv >> 1), y);
            if (TileMap2.isBlockType((int) leftTile) || TileMap2.isBlockType((int) rightTile)) {
               // Type 3 ends through state 2, which draw turns into one final frame and
               // deactivation, rather than through finished.
               state = 2;
               points[(slen << 1) + 1] = (y / 512 + 1) * 512;
               tipY = points[(i << 1) + 1];
               return true;
            }
            break;
         }
         case 4: {
            if (i == 1) {
               TileMap2 sprite = GameState.tileMap.getSheet(0);
               short leftTile = (short) sprite.tileAt(x - (pv >> 1), y);
               short rightTile = (short) sprite.tileAt(x + (pv >> 1), y);
               if (TileMap2.isBlockType((int) leftTile) || TileMap2.isBlockType((int) rightTile)) {
                  points[(slen << 1) + 1] = (y / 512 + 1) * 512;
                  tipY = points[(i << 1) + 1];
                  finished = true;
                  return true;
               }
               break;
            }
            TileMap2 sprite = GameState.tileMap.getSheet(0);
            // The horizontal segment probes the tile at the tip and the one a full height above
            // it.
            short centerTile = (short) sprite.tileAt(x, y);
            short topTile = (short) sprite.tileAt(x, y - ph);
            if (TileMap2.isBlockType((int) centerTile) || TileMap2.isBlockType((int) topTile)) {
               int col;
               // Snaps to the cell edge the chain met. Moving right, x 2100 gives column 4 and x
               // 2048; moving left, it gives column 5 and x 2560.
               if (speedX > 0) {
                  col = x / 512;
               } else {
                  col = x / 512 + 1;
               }
               points[(slen << 1) + 0] = col * 512;
               tipX = points[(i << 1) + 0];
               finished = true;
               return true;
            }
            break;
         }
         case 5: {
            // Reads the stored tip from the previous frame, so a type 5 shot ends once it has
            // already been stored above 512.
            if (points[(slen << 1) + 1] < 512) {
               finished = true;
               return true;
            }
            TileMap2 sprite = GameState.tileMap.getSheet(0);
            short centerTile = (short) sprite.tileAt(x, y);
            short leftTile = (short) sprite.tileAt(x - (pv >> 1), y);
            short rightTile = (short) sprite.tileAt(x + (pv >> 1), y);
            if (TileMap2.isBlockType((int) centerTile) || TileMap2.isBlockType((int) leftTile)
                  || TileMap2.isBlockType((int) rightTile)) {
               // Stops without ending, so draw shows the jammed head frame until the next state-0
               // check clears the flag.
               jammed = true;
               return true;
            }
            break;
         }
         case 6: {
            // Only the final segment bounces, and it probes just the single tile under the tip.
            if (i == slen && TileMap2.isBlockType((int) (short) GameState.tileMap.getSheet(0).tileAt(x, y))) {
               checkBounce(x, y);
               // Backs off 64 units against the travel direction on both axes, so the new segment
               // starts outside the block. bouncePending defers the extension to the end of
               // updateSegments.
               points[(slen << 1) + 0] = x + (speedX > 0 ? -64 : 64);
               tipX = points[(i << 1) + 0];
               points[(slen << 1) + 1] = y + (speedY > 0 ? -64 : 64);
               tipY = points[(i << 1) + 1];
               bouncePending = true;
               return true;
            }
            break;
         }
         default:
            break;
         }
      }
      return false;
   }

   /**
    * 根据碰撞点周围的方块决定反弹方向
    * @param x 碰撞点 X 坐标
    * @param y 碰撞点 Y 坐标
    */
   private void checkBounce(int x, int y) {
      // Picks which speed components tryExtend will negate by probing tiles 64 units diagonally
      // from the hit point. An open tile ahead in x and behind in y means a horizontal surface, so
      // only flipY is set and the method returns. Otherwise flipX is set at the end, together with
      // flipY when the opposite diagonal is also blocked, which reverses both. Moving +x +y, an
      // open (x+64, y-64) gives flipY only; a blocked one plus a blocked (x-64, y+64) gives both.
      TileMap2 sprite = GameState.tileMap.getSheet(0);
      if (speedX > 0) {
         if (speedY > 0) {
            if (!TileMap2.isBlockType((int) (short) sprite.tileAt(x + 64, y - 64))) {
               flipY = true;
               return;
            }
            if (TileMap2.isBlockType((int) (short) sprite.tileAt(x - 64, y + 64))) {
               flipY = true;
            }
         } else {
            if (!TileMap2.isBlockType((int) (short) sprite.tileAt(x + 64, y + 64))) {
               flipY = true;
               return;
            }
            if (TileMap2.isBlockType((int) (short) sprite.tileAt(x - 64, y - 64))) {
               flipY = true;
            }
         }
      } else if (speedY > 0) {
         if (!TileMap2.isBlockType((int) (short) sprite.tileAt(x - 64, y - 64))) {
            flipY = true;
            return;
         }
         if (TileMap2.isBlockType((int) (short) sprite.tileAt(x + 64, y + 64))) {
            flipY = true;
         }
      } else {
         if (!TileMap2.isBlockType((int) (short) sprite.tileAt(x - 64, y + 64))) {
            flipY = true;
            return;
         }
         if (TileMap2.isBlockType((int) (short) sprite.tileAt(x + 64, y - 64))) {
            flipY = true;
         }
      }
      flipX = true;
   }

   /**
    * 追加新的鱼叉段
    * @return 是否追加了新段
    */
   public final boolean tryExtend() {
      // Returns true only when type 4 adds its one turn segment. Type 6 returns false whether it
      // extends or ends.
      switch (this.type) {
      // Type 4 turns only once. The second segment starts at the first one's tip and moves
      // horizontally at the turnSpeeds speed, toward positive x when dir is 2.
      case 4: {
         if (slen == 1) {
            // 添加另一个鱼叉段
            slen++;
            // 设置初始速度和位置
            if (dir == 2) {
               speedX = LayoutConfig.turnSpeeds[GameState.heroIndex];
            } else {
               speedX = -LayoutConfig.turnSpeeds[GameState.heroIndex];
            }
            speedY = 0;
            // 设置初始位置
            points[(slen << 1) + 0] = points[(slen - 1 << 1) + 0];
            points[(slen << 1) + 1] = points[(slen - 1 << 1) + 1];
            // 设置初始极限
            initSegmentSize();
            return true;
         }
         return false;
      }
      case 6: {
         // Each bounce uses one of mlen. When none remain, the bounce ends the shot instead.
         if (mlen > 0) {
            slen++;
            // 应用反弹方向
            if (flipX)
               speedX = -speedX;
            if (flipY)
               speedY = -speedY;
            // 设置初始状态
            points[(slen << 1) + 0] = points[(slen - 1 << 1) + 0];
            points[(slen << 1) + 1] = points[(slen - 1 << 1) + 1];
            mlen--;
         } else {
            finished = true;
         }
         // Flips are cleared on both paths so the next bounce starts from a fresh decision.
         flipX = false;
         flipY = false;
         return false;
      }
      default:
         return false;
      }
   }

   /**
    * 检查指定坐标是否可以收集道具
    * @param x X 坐标
    * @param y Y 坐标
    * @return 是否收集到道具
    */
   public static boolean collectItem(int x, int y) {
      // Turns the point into a cell index on a 30-cell-wide grid of 512-unit cells. For x 1300 and
      // y 700 that is 1 × 30 + 2 = 32.
      int check = (y / 512 * 30 + x / 512);
      for (int i = 0; i < GameState.items.size(); i++) {
         Pickup item = (Pickup) GameState.items.elementAt(i);
         int id = (item.row * 30 + item.col);
         // Collects only when the tile at the point is 0. The item spawns at its cell's centre,
         // 256 units in, and is removed, so each call collects at most one item.
         if ((id == check) && GameState.tileMap.getSheet(0).tileAt(x, y) == 0) {
            GameState.spawnItem(item.kind, item.col * 512 + 256,
                  item.row * 512 + 256);
            GameState.items.removeElementAt(i);
            return true;
         }
      }
      return false;
   }

   /**
    * 设置暂停标志
    * @param pause 是否暂停
    */
   public static void setPaused(boolean pause) {
      paused = pause;
   }

   /**
    * 返回暂停标志
    * @return 是否暂停
    */
   public static boolean isPaused() {
      return paused;
   }

   /**
    * 鱼叉端点碰撞检测
    * @param x 碰撞点 X 坐标
    * @param y 碰撞点 Y 坐标
    * @param pv 碰撞点半径或长度
    * @param ph 碰撞点高度
    * @param x2 上一端点 X 坐标
    * @param y2 上一端点 Y 坐标
    * @param i 鱼叉段索引
    */
   private Bubble findHitBubble(int x, int y, int pv, int ph, int x2, int y2, int i) {
      // Skips fallen bubbles and any whose hit level is not 0. A tip inside the circle always
      // counts; otherwise the type's shape test decides. The first bubble hit is returned after
      // onHit.
      boolean isLine_RectArea = false;
      boolean isLine_Sect = false;
      boolean isCircle_Sect = false;
      boolean isSect_rotation = false;
      switch (type) {
      case 0:
         isLine_Sect = true;
         break;
      case 1:
         isLine_Sect = true;
         break;
      case 2:
         isLine_Sect = true;
         break;
      case 3:
         isLine_RectArea = true;
         break;
      case 4: {
         if (i == 1) {
            isLine_Sect = true;
         } else {
            isCircle_Sect = true;
         }
         break;
      }
      case 5:
         isLine_Sect = true;
         break;
      case 6:
         isSect_rotation = true;
         break;
      default:
         break;
      }
      for (int j = 0; j < GameState.bubbles.size(); j++) {
         Bubble ball = (Bubble) GameState.bubbles.elementAt(j);
         if (ball.isFallen())
            continue;
         if (ball.getHitLevel() != 0)
            continue;
         int bx = ball.getX();
         int xx = x - bx;
         int by = ball.getY();
         int yy = y - by;
         // Squared distance against squared radius, with no root needed. A tip 30 right of and 40
         // above the centre gives 2500, which hits a radius of exactly 50.
         int val = xx * xx + yy * yy;
         int r = ball.getRadius();
         if (val <= r * r) {
            ball.onHit(clock, powerHit ? 3 : 1, 0);
            reduceLifetime(1);
            return ball;
         }
         if (isLine_RectArea) {
            // The type 3 box hit switches the shot to state 2 and spends no durability.
            if (MathUtil.rectsIntersect(bx - r, by - r, r << 1, r << 1, x - (pv >> 1),
                  y, pv, ph)) {
               ball.onHit(clock, powerHit ? 3 : 1, 0);
               state = 2;
               return ball;
            }
         }
         if (isLine_Sect) {
            if (y > y2) {
               // XOR swap of y and y2 so the strip below runs downward from the smaller y.
               y ^= y2;
               y2 ^= y;
               y ^= y2;
            }
            if (MathUtil.rectsIntersect(bx - r, by - r, r << 1, r << 1, x - (pv >> 1),
                  y, pv, y2 - y) && ball.getHitLevel() == 0) {
               ball.onHit(clock, powerHit ? 3 : 1, 0);
               reduceLifetime(1);
               return ball;
            }
         }
         if (isCircle_Sect) {
            if (y > y2) {
               y ^= y2;
               y2 ^= y;
               y ^= y2;
            }
            // The horizontal strip spans between x2 and x in travel order, ph tall and centred on
            // y2.
            if (speedX > 0) {
               if (MathUtil.rectsIntersect(x2, y2 - (ph >> 1), x - x2, ph, bx - r, by - r, r << 1, r << 1)) {
                  ball.onHit(clock, powerHit ? 3 : 1, 0);
                  reduceLifetime(1);
                  return ball;
               }
            } else {
               if (MathUtil.rectsIntersect(x, y2 - (ph >> 1), x2 - x, ph, bx - r, by - r, r << 1, r << 1)) {
                  ball.onHit(clock, powerHit ? 3 : 1, 0);
                  reduceLifetime(1);
                  return ball;
               }
            }
         }
         if (isSect_rotation) {
            if (MathUtil.lineHitsCircle(x, y, x2, y2, 90,
                  bx, by, ball.getRadius(), 6, true, true)) {
               ball.onHit(clock, powerHit ? 3 : 1, 0);
               reduceLifetime(1);
               return ball;
            }
         }
      }
      return null;
   }

   /**
    * 鱼叉端点碰墙检测
    * @param x 碰撞点 X 坐标
    * @param y 碰撞点 Y 坐标
    * @param pv 碰撞点半径或长度
    * @param ph 碰撞点高度
    * @param y2 上一端点 Y 坐标
    * @param i 鱼叉段索引
    */
   private boolean checkHazard(int x, int y, int pv, int ph, int y2, int i) {
      // Returns true when a hazard tile stops the shot. Each branch handles at most one hazard and
      // clears it with Backdrop.clearRun at the probed point. Type 3 instead moves to state 2
      // without clearing or spending durability.
      boolean ret = false;
      switch (type) {
      case 0:
      case 1:
      case 2:
      case 5: {
         TileMap2 sprite = GameState.tileMap.getSheet(0);
         short major = (short) sprite.tileAt(x - (pv >> 1), y);
         short minor = (short) sprite.tileAt(x + (pv >> 1), y);
         // The left edge is tested before the right, so at most one hazard is handled and
         // Backdrop.clearRun gets that edge's point. Durability drops by 1 only when a hazard
         // was found.
         if (TileMap2.isHazardType(major)) {
            ret = true;
            points[(slen << 1) + 1] = (y / 512 + 1) * 512;
            tipY = points[(i << 1) + 1];
            Backdrop.clearRun(x - (pv >> 1), y);
         } else if (TileMap2.isHazardType(minor)) {
            ret = true;
            points[(slen << 1) + 1] = (y / 512 + 1) * 512;
            tipY = points[(i << 1) + 1];
            Backdrop.clearRun(x + (pv >> 1), y);
         } else break;
         reduceLifetime(1);
         break;
      }
      case 3: {
         TileMap2 sprite = GameState.tileMap.getSheet(0);
         short major = (short) sprite.tileAt(x - (pv >> 1), y);
         short minor = (short) sprite.tileAt(x + (pv >> 1), y);
         if (TileMap2.isHazardType(major) || TileMap2.isHazardType(minor)) {
            ret = true;
            state = 2;
            points[(slen << 1) + 1] = (y / 512 + 1) * 512;
            tipY = points[(i << 1) + 1];
         }
         break;
      }
      case 4:
         if (i == 1) {
            TileMap2 sprite = GameState.tileMap.getSheet(0);
            short major = (short) sprite.tileAt(x - (pv >> 1), y);
            short minor = (short) sprite.tileAt(x + (pv >> 1), y);
            if (TileMap2.isHazardType(major)) {
               ret = true;
               points[(slen << 1) + 1] = (y / 512 + 1) * 512;
               tipY = points[(i << 1) + 1];
               Backdrop.clearRun(x - (pv >> 1), y);
            } else if (TileMap2.isHazardType(minor)) {
               ret = true;
               points[(slen << 1) + 1] = (y / 512 + 1) * 512;
               tipY = points[(i << 1) + 1];
               Backdrop.clearRun(x + (pv >> 1), y);
            } else break;
            reduceLifetime(1);
         } else {
            TileMap2 sprite = GameState.tileMap.getSheet(0);
            // The horizontal segment probes half a height above and below the tip. An upper hazard
            // snaps x to the left edge of its cell and a lower one to the right edge.
            short major = (short) sprite.tileAt(x, y - (ph >> 1));
            short minor = (short) sprite.tileAt(x, y + (ph >> 1));
            if (TileMap2.isHazardType(major)) {
               ret = true;
               points[(slen << 1) + 0] = (x / 512) * 512;
               tipX = points[(i << 1) + 0];
               Backdrop.clearRun(x, y - (ph >> 1));
            } else if (TileMap2.isHazardType(minor)) {
               ret = true;
               points[(slen << 1) + 0] = (x / 512 + 1) * 512;
               tipX = points[(i << 1) + 0];
               Backdrop.clearRun(x, y + (ph >> 1));
            } else break;
            reduceLifetime(1);
         }
         break;
      case 6: {
         TileMap2 sprite = GameState.tileMap.getSheet(0);
         short major = (short) sprite.tileAt(x, y);
         int xx, yy, XX, YY;
         // Besides the tip, type 6 probes one point 448 units below and one 448 units sideways,
         // each on the side set by speedX. The downward probe falls back to y when it would pass
         // y2.
         if (speedX > 0) {
            xx = x;
            yy = y + 448;
            if (yy > y2)
               yy = y;
            XX = x - 448;
            YY = y;
         } else {
            xx = x + 448;
            yy = y;
            XX = x;
            YY = y + 448;
            if (YY > y2)
               YY = y;
         }
         short minor = (short) sprite.tileAt(xx, yy);
         short center = (short) sprite.tileAt(XX, YY);
         if (TileMap2.isHazardType(major)) {
            ret = true;
            Backdrop.clearRun(x, y);
         } else if (TileMap2.isHazardType(minor)) {
            ret = true;
            Backdrop.clearRun(xx, yy);
         } else if (TileMap2.isHazardType(center)) {
            ret = true;
            Backdrop.clearRun(XX, YY);
         } else break;
         reduceLifetime(1);
         break;
      }
      default:
         break;
      }
      return ret;
   }

   /**
    * Tip of the last segment as last stored, which is the snapped point after a stop.
    */
   public final int getX() {
      return points[(slen << 1) + 0];
   }

   public final int getY() {
      return points[(slen << 1) + 1];
   }

   /**
    * 检查鱼叉是否已经击中目标
    * @return 鱼叉是否击中目标
    */
   public final boolean isHitTarget() {
      // Stays true once any blinking bubble was hit.
      return target;
   }

   /**
    * 检查鱼叉是否已经碰到墙壁
    * @return 鱼叉是否已经碰到墙壁
    */
   public final boolean isHitWall() {
      return towall;
   }

   /**
    * 获取方向
    * @return 鱼叉的方向
    */
   public final int getDirection() {
      // The value passed to the constructor, never changed afterwards.
      return dir;
   }
}
