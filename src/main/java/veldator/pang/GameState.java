package veldator.pang;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.veldator.j2me.graphics.Animation;
import z.veldator.j2me.graphics.ImageFont;
import z.veldator.j2me.graphics.SpriteSheet;
import z.veldator.j2me.util.MathUtil;
import z.veldator.j2me.util.Resources;

/**
 * The game canvas and the state every sprite reads. One thread runs the screens: the dialogs
 * block it in their own loops, and play advances in 40 ms ticks of gameTime. Key events are queued
 * for the dialogs and also kept as the held state that the hero polls.
 */
public final class GameState extends Canvas implements Runnable {

	public static final int STAGES = 3;

	// Text lines (texts.txt); soft-key label id n is line T_KEYS + n.
	private static final int T_TITLE = 0, T_INTRO = 1, T_HERO = 2, T_DIFFICULTY = 3, T_MODE = 4,
			T_QUIT = 5, T_GAME_OVER = 6, T_ALL_CLEAR = 7, T_CLEAR = 8, T_KEYS = 10, T_STATUS = 25,
			T_STAGES = 30;

	private static final byte K_OK = 1, K_EXIT = 2, K_YES = 3, K_NO = 4, K_START = 5, K_BOY = 6,
			K_GIRL = 7, K_NORMAL = 8, K_HARD = 9, K_ARCADE = 10, K_SHOTS = 11, K_MENU = 12;

	// Play phases: 3 playing, 4 fire taken and not yet released, 5 stage cleared.
	private static final byte PLAYING = 3, FIRED = 4, CLEARED = 5;

	// Flag slots a level sets with event type 2.
	// Slots 0 and 4 each name an enemy type + 1 (0 for none); two named types take turns.
	private static final int F_ENEMY = 0, F_ENEMY_SECONDS = 1, F_COMBO = 2, F_TIME = 3, F_ENEMY2 = 4;

	public static final String levelName = "world1";

	// Level and map
	public static TileMap tileMap;
	public static int heroIndex;
	public static int levelIndex;
	public static int worldIndex;
	public static int[] levelFlags = { 0, 0, 1 };
	public static SpriteSheet statusBar;
	public static int[] dirtyRegion = new int[4];
	public static Image fieldImage;

	// Level events
	public static Hero hero;
	public static int heroValue;
	public static int paletteIndex;
	public static int[] actorPalettes = { 0, 1, 2 };
	public static int[][] palettes = { { 0x8B5A2B, 0x808080, 0xFF8C00 }, { 0x2E8B57, 0x4682B4, 0xDC143C },
			{ 0x6A5ACD, 0xA9A9A9, 0xDAA520 } };
	private static final int[][] bubblePalettes = { { 0xE03030, 0x801010 }, { 0x3060E0, 0x102080 },
			{ 0x30C040, 0x106020 } };
	public static int[] flagValues = new int[32];
	public static int[] linkFrom = new int[32];
	public static int[] linkTo = new int[32];
	public static Vector items = new Vector();

	// Sprites
	public static Vector bubbles = new Vector();
	public static Vector enemies = new Vector();
	public static Vector harpoonGroups = new Vector();
	public static Vector walkers = new Vector();
	public static Vector obstacles;
	private static Vector popups = new Vector();

	// Clocks
	public static long gameTime;
	public static long fallStartTime;
	public static long pauseTotal, pauseStart;
	public static long deathTime;
	public static long bonusStart;
	public static int bonusEnabled;
	private static long nextEnemyTime;
	private static int enemyTurn = F_ENEMY2;

	// Score and counters
	public static int score;
	public static int bonus = 1;
	public static int comboState;
	public static int bonusScore, itemScore;
	public static int remainingTime;
	public static int lives;
	public static int shotsLeft;
	public static int gameMode, difficulty;

	// Sheets
	public static Animation[] sprites;
	public static Animation[] bubbleFrames, shadowFrames;
	public static SpriteSheet[] spriteSheets;
	public static SpriteSheet effectFrame;
	public static Animation piTileSet, stagePreview, heroSheet, heroSheetAlt, effectSheet, animations;

	// Hero support
	// Ticks each direction (action 0 up, 1 down, 2 left, 3 right) has been held.
	public static int[] holdCounts = new int[4];
	public static boolean levelFinished;
	public static int spriteId, dropType;
	public static int nextScreen = 2;
	private static byte phase, nextPhase;
	private static int lastFacing;
	private static boolean fireHeld, menuPressed;
	private static final boolean[] held = new boolean[4];

	// Dialogs
	public static Stage dialog, timedDialog;
	public static KeyQueue input = new KeyQueue();
	public static boolean pendingNotice;
	public static String[] texts;
	public static ImageFont[] fonts;
	public static int titleFont = 0, bodyFont = 1;
	public static int screenMode = 2;
	private static int savedScreenMode;
	public static Image backgroundImage;
	public static int currentStage;
	public static int[] stageRanks = new int[STAGES];
	public static int[] rankScores = { 200, 600, 1200, 300, 900, 1800, 400, 1200, 2400 };
	public static char[] scrollKeys = { '2', '8' };
	public static int keyHoldTime;
	public static long lastFrameTime, frameTime;
	public static boolean running, repaintNeeded;
	public static ClosingFrame closingFrame;
	public static int[] viewRect = { 0, 0, 240, 232 };

	/**
	 * Loads the texts, fonts and sheets. Runs on the game thread, after Mid has set the screen
	 * size, because LayoutConfig and Stage read it.
	 */
	static void loadResources() {
		texts = split(new String(Resources.getInstance().load("texts.txt", false)));
		fonts = new ImageFont[] { new ImageFont(Font.SIZE_MEDIUM, 0xFFFFFF, true), new ImageFont(Font.SIZE_MEDIUM, 0xFFFFFF, false) };
		backgroundImage = Resources.getInstance().loadImage("title.png");
		fieldImage = Resources.getInstance().loadImage("field.png");
		statusBar = sheet("status.sht");
		effectFrame = sheet("special.sht");
		piTileSet = animation("harpoon.ani");
		stagePreview = animation("preview.ani");
		effectSheet = animation("effect.ani");
		animations = animation("items.ani");
		sprites = new Animation[LayoutConfig.monsterNames.length];
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = animation(LayoutConfig.monsterNames[i] + ".ani");
		}
		spriteSheets = new SpriteSheet[4];
		bubbleFrames = new Animation[3];
		shadowFrames = new Animation[3];
		for (int i = 0; i < 3; i++) {
			spriteSheets[i] = sheet("bubble.sht");
			spriteSheets[i].setPalette(bubblePalettes[i]);
			bubbleFrames[i] = animation("pop.ani");
			bubbleFrames[i].setPalette(bubblePalettes[i]);
			shadowFrames[i] = animation("spiky.ani");
			shadowFrames[i].setPalette(bubblePalettes[i]);
		}
		spriteSheets[3] = sheet("bubble_hidden.sht");
	}

	private static SpriteSheet sheet(String name) {
		return new SpriteSheet(Resources.getInstance().load(name, false), 0, 1, true, false);
	}

	private static Animation animation(String name) {
		return new Animation(Resources.getInstance().load(name, false));
	}

	// One string a line; a written \n stands for a line break inside the string.
	private static String[] split(String all) {
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i <= all.length(); i++) {
			if (i == all.length() || all.charAt(i) == '\n') {
				String line = all.substring(start, i);
				StringBuffer text = new StringBuffer();
				for (int j = 0; j < line.length(); j++) {
					if (line.charAt(j) == '\\' && j + 1 < line.length() && line.charAt(j + 1) == 'n') {
						text.append('\n');
						j++;
					} else if (line.charAt(j) != '\r') {
						text.append(line.charAt(j));
					}
				}
				lines.addElement(text.toString());
				start = i + 1;
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// ------------------------------------------------------------------ screens

	public void run() {
		loadResources();
		while (running) {
			if (title() && newGame()) {
				play();
			}
		}
	}

	/** Returns false when the player exits. */
	static boolean title() {
		tileMap = null;
		boolean start = show(0, 1, T_INTRO, T_TITLE, K_START, K_EXIT) == 1;
		if (!start) {
			running = false;
			Mid.exit();
		}
		return start;
	}

	static boolean newGame() {
		heroIndex = show(1, 3, T_HERO, -1, K_BOY, K_GIRL) - 1;
		difficulty = show(1, 3, T_DIFFICULTY, -1, K_NORMAL, K_HARD) - 1;
		gameMode = show(1, 3, T_MODE, -1, K_ARCADE, K_SHOTS) - 1;
		score = itemScore = bonusScore = 0;
		lives = 3;
		bonus = difficulty + 1;
		bonusEnabled = difficulty == 0 ? 1 : 0;
		return running;
	}

	/** Plays the stages from the first until the game ends or the player quits. */
	static void play() {
		loadStage(0);
		while (running) {
			long start = System.currentTimeMillis();
			if (!step()) {
				return;
			}
			sleep(40 - (System.currentTimeMillis() - start));
		}
	}

	/**
	 * One tick of play and what follows from it: the menu, the result and the next stage, a
	 * restart after a death, or the end. Returns false once the game is over or quit.
	 */
	static boolean step() {
		if (pendingNotice || menuPressed) {
			menuPressed = false;
			if (show(1, 2, T_QUIT, -1, K_YES, K_NO) == 1) {
				return false;
			}
		}
		synchronized (Mid.canvas) {
			tick();
		}
		Mid.canvas.repaint();
		Mid.canvas.serviceRepaints();
		// The stage's reward drop gets a second to land on the hero before the result.
		if (phase == CLEARED && gameTime > pauseStart + 2000) {
			clearBonus(0);
			show(3, 1, T_CLEAR, T_STAGES + currentStage, K_OK, (byte) 0);
			while (stageRanks[currentStage] < 3 && score >= rankScores[currentStage * 3 + stageRanks[currentStage]]) {
				stageRanks[currentStage]++;
			}
			if (currentStage + 1 == STAGES) {
				show(0, 0, T_ALL_CLEAR, -1, K_OK, (byte) 0);
				return false;
			}
			loadStage(currentStage + 1);
		} else if (hero.isDying() && hero.getLimit() == 0) {
			if (lives <= 0) {
				show(0, 0, T_GAME_OVER, -1, K_OK, (byte) 0);
				return false;
			}
			loadStage(currentStage);
		}
		return true;
	}

	/**
	 * Shows a modal dialog with texts[body] and texts[heading] (-1 for none), then plays the
	 * closing frame that Stage leaves behind. Returns Stage's action: 1 left, 2 right, 0 none.
	 */
	static int show(int kind, int layout, int body, int heading, byte left, byte right) {
		// A soft key pressed after the last dialog closed must not hold up this one.
		Stage.keyState = 0;
		int result = Stage.show(kind, layout, texts[body].toCharArray(),
				heading < 0 ? null : texts[heading].toCharArray(), fonts[bodyFont], Mid.canvas, left, right);
		while (running && closingFrame != null && !closingFrame.isFinished()) {
			closingFrame.advance();
			Mid.canvas.repaint();
			Mid.canvas.serviceRepaints();
			sleep(40);
		}
		closingFrame = null;
		return result;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms > 1 ? ms : 1);
		} catch (InterruptedException e) {
		}
	}

	// ------------------------------------------------------------------ stage

	/** Loads stage `stage` of the level file and starts it with a stage intro. */
	static void loadStage(int stage) {
		currentStage = levelIndex = stage;
		paletteIndex = stage % palettes.length;
		bubbles.removeAllElements();
		enemies.removeAllElements();
		harpoonGroups.removeAllElements();
		walkers.removeAllElements();
		items.removeAllElements();
		popups.removeAllElements();
		flagValues = new int[32];
		linkFrom = new int[32];
		linkTo = new int[32];
		heroSheet = animation(LayoutConfig.avatarNames[heroIndex] + ".ani");
		heroSheetAlt = animation(LayoutConfig.avatarNames[heroIndex + 2] + ".ani");
		tileMap = new TileMap((byte) 1, (byte) 1);
		tileMap.setTileSet(0, "tiles.sht");
		TileMap2.refreshTiles(levelName);
		tileMap.loadLevel(levelName, stage);
		Bubble.buildTables();
		Bubble.resetTimer(1);
		Bubble.setMoving(true);
		levelFinished = false;
		phase = nextPhase = PLAYING;
		tileMap.applyTileEvents();
		spriteId = dropType = heroValue;
		comboState = flagValues[F_COMBO];
		remainingTime = flagValues[F_TIME] > 0 ? flagValues[F_TIME] * 10 : 100;
		// Each try at a stage has hits enough to split all its bubbles down (stage 2 takes 71).
		shotsLeft = 80;
		bonusStart = gameTime;
		nextEnemyTime = gameTime + flagValues[F_ENEMY_SECONDS] * 1000L;
		enemyTurn = F_ENEMY2;
		Backdrop backdrop = new Backdrop();
		if (Backdrop.buffer == null) {
			backdrop.render(false);
		}
		Backdrop.bufferGraphics.drawImage(fieldImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		backdrop.render(true);
		if (Mid.canvas != null && running) {
			show(0, 1, T_STAGES + stage, -1, K_OK, (byte) 0);
		}
	}

	/** One 40 ms step of play. */
	static void tick() {
		gameTime += 40;
		for (int i = 0; i < holdCounts.length; i++) {
			holdCounts[i] = held[i] ? holdCounts[i] + 1 : 0;
		}
		if (phase != CLEARED) {
			Bubble.captureHero();
			hero.update();
			countDown();
		}
		updateBubbles();
		for (int g = harpoonGroups.size() - 1; g >= 0; g--) {
			Vector group = (Vector) harpoonGroups.elementAt(g);
			for (int i = group.size() - 1; i >= 0; i--) {
				Harpoon harpoon = (Harpoon) group.elementAt(i);
				harpoon.update();
				// A type 4 harpoon turns sideways once its rise time has passed.
				if (harpoon.getType() == 4 && gameTime > harpoon.deadline) {
					harpoon.tryExtend();
				}
				if (!harpoon.isActive()) {
					group.removeElementAt(i);
				}
			}
			if (group.isEmpty()) {
				harpoonGroups.removeElementAt(g);
			}
		}
		for (int i = walkers.size() - 1; i >= 0; i--) {
			Walker walker = (Walker) walkers.elementAt(i);
			walker.update();
			if (!walker.isActive()) {
				walkers.removeElementAt(i);
			}
		}
		updateEnemies();
		for (int i = popups.size() - 1; i >= 0; i--) {
			if (((int[]) popups.elementAt(i))[4] < gameTime) {
				popups.removeElementAt(i);
			}
		}
		if (!levelFinished && bubbles.isEmpty() && !hero.isDying()) {
			// Stage clear: the hero's victory animation runs, then Hero calls setNextPhase(5).
			levelFinished = true;
			pauseStart = gameTime;
			hero.pause();
		}
		phase = nextPhase;
	}

	private static void countDown() {
		if (remainingTime > 0) {
			while (gameTime - bonusStart >= 1000) {
				bonusStart += 1000;
				remainingTime--;
			}
		} else if (!hero.isDying()) {
			// Time out costs a life, unless a shield takes it.
			hero.takeHit();
		}
	}

	private static void updateBubbles() {
		Bubble.ticks++;
		for (int i = bubbles.size() - 1; i >= 0; i--) {
			Bubble bubble = (Bubble) bubbles.elementAt(i);
			if (!bubble.isActive()) {
				bubbles.removeElementAt(i);
			} else if (bubble.getHitLevel() > 0 && !bubble.isExploded()) {
				if (gameTime > bubble.getHitTime()) {
					pop(bubble);
				}
			} else if (Bubble.isMoving() && !bubble.isExploded()) {
				bubble.update();
			}
		}
		if (Bubble.ticks >= Bubble.maxTicks) {
			Bubble.ticks = 0;
		}
	}

	/**
	 * Bursts a hit bubble. Below size index 4 a harpoon, contact or dynamite hit splits it into two
	 * of the next size moving apart, kicked upward; a power-hit harpoon (3) and event 18 (4) destroy it.
	 */
	static void pop(Bubble bubble) {
		bubble.setExploded(true);
		int size = bubble.getSizeIndex() + 1;
		if (size > 4 || bubble.getHitLevel() > 2) {
			return;
		}
		for (int dir = -1; dir <= 1; dir += 2) {
			if (bubble.getType() == 1) {
				spawnActor(bubble.getX(), bubble.getY(), 1, size, dir * LayoutConfig.levelOffsetsPos[size],
						LayoutConfig.levelOffsetsMirror[size], bubble.getSpriteIndex(), false);
			} else {
				spawnActor(bubble.getX(), bubble.getY(), bubble.getType(), size, dir * LayoutConfig.levelHeights[size],
						LayoutConfig.levelOffsetsNeg[size], bubble.getSpriteIndex(), false);
			}
		}
	}

	private static void updateEnemies() {
		if (flagValues[F_ENEMY] > 0 && enemies.isEmpty() && gameTime > nextEnemyTime && !levelFinished) {
			enemyTurn = flagValues[F_ENEMY2] > 0 ? F_ENEMY + F_ENEMY2 - enemyTurn : F_ENEMY;
			int type = flagValues[enemyTurn] - 1;
			// Types 0 and 3 place themselves; the walker drops in from the top, the bouncer from the left.
			enemies.addElement(new Enemy(type, type == 2 ? -LayoutConfig.enemySizes[type][0] : MathUtil.random(2048, 13312),
					type == 2 ? 4096 : 0));
		}
		for (int i = enemies.size() - 1; i >= 0; i--) {
			Enemy enemy = (Enemy) enemies.elementAt(i);
			enemy.update();
			if (!enemy.isActive()) {
				enemies.removeElementAt(i);
				nextEnemyTime = gameTime + flagValues[F_ENEMY_SECONDS] * 1000L;
			}
		}
	}

	// ------------------------------------------------------------------ called by the sprites

	public static void spawnActor(int x, int y, int type, int size, int speedX, int speedY, int palette, boolean fromLevel) {
		// In game mode 1 the level's bubbles drop in from above the top.
		if (fromLevel && gameMode == 1) {
			y = -LayoutConfig.levelWidths[size];
		}
		bubbles.addElement(new Bubble(x, y, type, size, speedX, speedY, palette, bubbles.size()));
	}

	public static void placeItem(int row, int col, int kind) {
		Pickup item = new Pickup();
		item.row = row;
		item.col = col;
		item.kind = kind;
		items.addElement(item);
	}

	public static void spawnItem(int kind, int x, int y) {
		walkers.addElement(new Walker(x, y, kind, kind, LayoutConfig.spawnCooldowns[kind], LayoutConfig.scoreRewards[kind],
				MathUtil.random(0, 3)));
	}

	/** A type-5 bubble breaks the breakable run it strikes. */
	public static void notifyHit(int x, int y) {
		if (TileMap2.isHazardType(tileMap.getSheet(0).tileAt(x, y))) {
			Backdrop.clearRun(x, y);
		}
	}

	public static void report(String message) {
		System.out.println(message);
	}

	/** Fires trigger n: every link of the level from n drops the item kind it links to. */
	public static void trigger(int n) {
		for (int slot = 0; slot < linkFrom.length; slot++) {
			if (linkFrom[slot] == n && n != 0) {
				spawnItem(linkTo[slot], hero.getX(), 1024);
			}
		}
	}

	public static void spawnReward(int x, int y, int points, int style) {
		popups.addElement(new int[] { x, y, points, style, (int) gameTime + 800 });
	}

	/** The background of one cell, to paint over a cleared tile. */
	public static Image tileImage(int col, int row) {
		return Image.createImage(fieldImage, col * 8, row * 8, 8, 8, 0);
	}

	/** Marks a breakable cell's column on the status strip at the bottom of the map bitmap. */
	public static void markHazard(SpriteSheet bar, int col, int row) {
		bar.drawFrame(Backdrop.bufferGraphics, 1, col * 8 + 4, 224, 0);
	}

	/** Records cell (col, row) as the region to repaint and asks for that part of the screen. */
	public void markDirty(int[] region, int col, int row) {
		region[0] = col * 8;
		region[1] = row * 8;
		region[2] = region[3] = 8;
		repaint(region[0], region[1], region[2], region[3]);
	}

	/** The hero's action: 0 up, 1 down, 2 left, 3 right, 4 fire (once per press), -1 none. */
	public static int pollAction() {
		if (fireHeld && phase == PLAYING) {
			return 4;
		}
		for (int i = 0; i < 4; i++) {
			if (held[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fires the weapon of the hero's mode from (x, y) as one group of harpoons, while the mode's
	 * count allows it (one more with extra). Mode 0 shoots type 0; the item modes 1 to 6 shoot
	 * types 2, 1, 3, 4, 5 and 6.
	 */
	public static boolean fireWeapon(int mode, int x, int y, boolean extra) {
		final int[] types = { 0, 2, 1, 3, 4, 5, 6 };
		final int[] counts = { 1, 2, 1, 3, 1, 2, 1 };
		int type = types[mode];
		if (harpoonGroups.size() >= counts[mode] + (extra ? 1 : 0) || gameMode == 1 && shotsLeft <= 0) {
			return false;
		}
		Vector group = new Vector();
		int side = lastFacing == 2 ? 1 : -1;
		switch (type) {
		case 3:
			group.addElement(new Harpoon(3, x - 256, y, 0, -640, 0, 0, 1, 0, lastFacing, false, 1));
			group.addElement(new Harpoon(3, x + 256, y, 0, -640, 0, 0, 1, 0, lastFacing, false, 1));
			break;
		case 4:
			group.addElement(new Harpoon(4, x, y, 0, -384, 0, 0, 2, gameTime + 600, lastFacing, false, 1));
			break;
		case 5:
			group.addElement(new Harpoon(5, x, y, 0, -448, 0, 0, 1, 0, lastFacing, true, 3));
			break;
		case 6:
			group.addElement(new Harpoon(6, x, y - 1024, side * LayoutConfig.bounceSpeeds[heroIndex],
					-LayoutConfig.bounceSpeeds[heroIndex], 0, 0, 4, 0, lastFacing, false, 1));
			break;
		default:
			group.addElement(new Harpoon(type, x, y, 0, -384, 0, 0, 1, 0, lastFacing, false, 1));
		}
		harpoonGroups.addElement(group);
		return true;
	}

	public static void setPhase(byte value) {
		phase = value;
		nextPhase = value;
	}

	public static void setNextPhase(byte value) {
		nextPhase = value;
	}

	/** Settles the stage's item points and coins into the score and restarts them from value. */
	public static void clearBonus(int value) {
		score += itemScore + bonusScore * 100;
		itemScore = bonusScore = value;
	}

	/** Clears the hero's shots and held-key counts. */
	public static void resetHero() {
		harpoonGroups.removeAllElements();
		for (int i = 0; i < holdCounts.length; i++) {
			holdCounts[i] = 0;
		}
	}

	/**
	 * Drops item `type`, drawn with animation `sprite`, at the hero's middle moved by (dx, dy) cells; with
	 * take set it is resolved at once (crush as resolveHit takes it).
	 */
	public static void spawnSprite(int sprite, byte dx, byte dy, int type, boolean take, boolean crush) {
		if (type < 0 || type >= LayoutConfig.spawnCooldowns.length) {
			return;
		}
		Walker walker = new Walker(hero.getX() + dx * 512, hero.getY() - (hero.getBodyHeight() >> 1) + dy * 512, sprite, type,
				LayoutConfig.spawnCooldowns[type], LayoutConfig.scoreRewards[type], 0);
		walkers.addElement(walker);
		if (take) {
			walker.resolveHit(crush);
		}
	}

	/** Switches the screen mode; flash lights the play field, the others clear shots and items. */
	public static void changeScreen(int mode, boolean flash, boolean clearShots, boolean clearItems) {
		screenMode = mode;
		if (flash) {
			deathTime = gameTime;
		}
		if (clearShots) {
			harpoonGroups.removeAllElements();
		}
		if (clearItems) {
			walkers.removeAllElements();
		}
	}

	// ------------------------------------------------------------------ called by Stage

	public static void beginOverlay() {
		savedScreenMode = screenMode;
		screenMode = 2;
	}

	public static void endOverlay() {
		screenMode = savedScreenMode;
	}

	public static long elapsed() {
		long now = System.currentTimeMillis();
		long elapsed = now - lastFrameTime;
		lastFrameTime = now;
		return elapsed;
	}

	public static void fillColor(Graphics g, int x, int y, int w, int h, int argb) {
		// MIDP fills opaquely, so only the colour part is used.
		g.setColor(argb & 0xFFFFFF);
		g.fillRect(x, y, w, h);
	}

	public static void drawSoftKeys(Graphics g, byte left, byte right) {
		g.setClip(0, 0, Mid.w, Mid.v);
		if (left != 0) {
			fonts[bodyFont].drawString(g, texts[T_KEYS + left], 2, Mid.v - 2, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (right != 0) {
			fonts[bodyFont].drawString(g, texts[T_KEYS + right], Mid.w - 2, Mid.v - 2, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	public static void drawTitleBar(Graphics g, int y, int anchor) {
		g.setClip(0, 0, Mid.w, Mid.v);
		g.setColor(0x203060);
		g.fillRect(0, (anchor & Graphics.BOTTOM) != 0 ? y - ImageFont.lineHeight() - 4 : y - 2, Mid.w, ImageFont.lineHeight() + 4);
	}

	public static void drawStars(Graphics g, int count, int y, int size) {
		g.setColor(0xFFD700);
		int x = (Mid.w - count * size) >> 1;
		for (int i = 0; i < count; i++, x += size) {
			int cx = x + (size >> 1), r = size * 2 / 5;
			g.fillTriangle(cx, y, cx - r, y + size - 2, cx + r, y + size - 2);
			g.fillTriangle(cx, y + size, cx - r, y + 4, cx + r, y + 4);
		}
	}

	public static void paintOverlay(Graphics g) {
		// Between the panel and the rank text that Stage draws at 80 % of the height.
		fonts[bodyFont].drawString(g, texts[T_STATUS] + " " + score, Mid.w >> 1, Mid.v * 70 / 100,
				Graphics.HCENTER | Graphics.VCENTER);
	}

	/** The play field with every sprite, and the status strip below it. */
	public static void paintScene(Graphics g) {
		g.setClip(0, 0, Mid.w, Mid.v);
		g.setColor(0);
		g.fillRect(0, 0, Mid.w, Mid.v);
		// Between games the scene is the title picture.
		if (tileMap == null) {
			if (backgroundImage != null)
				g.drawImage(backgroundImage, Mid.w >> 1, Mid.v >> 1, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		Backdrop.draw(g, 0, 0);
		for (int i = 0; i < bubbles.size(); i++) {
			((Bubble) bubbles.elementAt(i)).render(g);
		}
		for (int i = 0; i < harpoonGroups.size(); i++) {
			Vector group = (Vector) harpoonGroups.elementAt(i);
			for (int j = 0; j < group.size(); j++) {
				((Harpoon) group.elementAt(j)).draw(g);
			}
		}
		for (int i = 0; i < walkers.size(); i++) {
			((Walker) walkers.elementAt(i)).draw(g);
		}
		for (int i = 0; i < enemies.size(); i++) {
			((Enemy) enemies.elementAt(i)).paint(g);
		}
		hero.render(g);
		g.setClip(0, 0, Mid.w, Mid.v);
		for (int i = 0; i < popups.size(); i++) {
			int[] popup = (int[]) popups.elementAt(i);
			g.setColor(popup[3] == 0 ? 0xFFFFFF : 0xFFFF00);
			g.drawString(String.valueOf(popup[2]), Sprite.toPixels(popup[0]),
					Sprite.toPixels(popup[1]) - (800 - popup[4] + (int) gameTime) / 40, Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (gameTime - deathTime < 120 && deathTime > 0) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 232);
		}
		int y = 236, line = ImageFont.lineHeight() + 2;
		ImageFont font = fonts[bodyFont];
		font.drawString(g, texts[T_STATUS] + " " + score, 4, y, Graphics.TOP | Graphics.LEFT);
		font.drawString(g, texts[T_STATUS + 1] + " " + lives, Mid.w - 4, y, Graphics.TOP | Graphics.RIGHT);
		font.drawString(g, texts[T_STATUS + 2] + " " + remainingTime, 4, y + line, Graphics.TOP | Graphics.LEFT);
		font.drawString(g, texts[T_STAGES + currentStage], Mid.w - 4, y + line, Graphics.TOP | Graphics.RIGHT);
		if (gameMode == 1) {
			font.drawString(g, texts[T_STATUS + 3] + " " + shotsLeft, 4, y + 2 * line, Graphics.TOP | Graphics.LEFT);
		}
		drawSoftKeys(g, (byte) 0, K_MENU);
	}

	// ------------------------------------------------------------------ canvas

	protected void paint(Graphics g) {
		synchronized (this) {
			if (dialog != null) {
				dialog.paint(g);
			} else {
				paintScene(g);
			}
			if (timedDialog != null) {
				timedDialog.paint(g);
			}
			if (closingFrame != null) {
				g.setClip(0, 0, Mid.w, Mid.v);
				closingFrame.draw(g);
			}
		}
	}

	/** Dialog code of a key: 0 and 1 the soft keys, 5 up, 6 down, else the key's own code. */
	private char code(int keyCode) {
		if (keyCode == -6 || keyCode == -7) {
			return (char) (-6 - keyCode);
		}
		int action = keyCode < 0 ? getGameAction(keyCode) : 0;
		return action == UP ? '\u0005' : action == DOWN ? '\u0006' : (char) keyCode;
	}

	protected void keyPressed(int keyCode) {
		input.add(code(keyCode), 0);
		setHeld(keyCode, true);
		if (keyCode == -7 && dialog == null) {
			menuPressed = true;
		}
	}

	protected void keyReleased(int keyCode) {
		input.add(code(keyCode), 1);
		setHeld(keyCode, false);
	}

	private void setHeld(int keyCode, boolean down) {
		int action = keyCode == -6 || keyCode == -7 ? 0 : getGameAction(keyCode);
		if (action == FIRE || keyCode == KEY_NUM5) {
			fireHeld = down;
			if (!down && phase == FIRED) {
				phase = nextPhase = PLAYING;
			}
		} else if (action == UP || action == DOWN || action == LEFT || action == RIGHT) {
			held[action == UP ? 0 : action == DOWN ? 1 : action == LEFT ? 2 : 3] = down;
			if (down && (action == LEFT || action == RIGHT)) {
				lastFacing = action == RIGHT ? 2 : 0;
			}
		}
	}

	/**
	 * A soft key that a dialog held back on its press (screen modes other than 0 and 1) acts on
	 * its release; in modes 0 and 1 the press already acted.
	 */
	public void handleKeyUp(char keyCode) {
		if (Stage.keyState == keyCode + 1) {
			Stage.keyState = screenMode == 0 || screenMode == 1 ? 0 : (byte) (Stage.keyState + 2);
		}
	}

	protected void hideNotify() {
		pendingNotice = true;
	}
}
