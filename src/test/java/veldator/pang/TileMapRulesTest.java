/*
 * Writes a three-record level file into the directory the test classes come from, then loads one
 * record into a new TileMap. It installs that map as GameState.tileMap, resets the shared lists
 * and arrays, applies the tile events, and checks the tiles and what each event set. The file
 * starts with a width byte, a height byte and a record count short. Each record holds 870 tile
 * shorts row by row, then an event count byte, then 7 bytes per event.
 */
package veldator.pang;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** TileMap.loadLevel picks one record of a level file; applyTileEvents places what its events say. */
public class TileMapRulesTest {
	// Three 30 x 29 records; cell (row 2, col 5) holds 100 + record, and each record starts with a hero.
	private static final int[][][] EVENTS = {
			{ { 10, 10, 0, 1, 0 }, { 0, 0, 2 | 5 << 3, 99, 0 } },
			{ { 100, 150, 0, 3, 200 }, { 40, 60, 1 | 3 << 4, -50, 0 }, { 200, 80, 1 | 8 | 3 << 4, 0, 0 },
					{ 0, 0, 2 | 5 << 3, -7, 0 }, { 0, 0, 2 | 31 << 3, 9, 0 }, { 0, 0, 3 | 4 << 3, 6, 12 },
					{ 72, 40, 4 | 13 << 3, 0, 0 }, { 120, 100, 5 | 3 << 3 | 0x80, 20, 0 }, { 8, 8, 6, 0, 0 } },
			{ { 20, 10, 0, 2, 0 } } };

	@BeforeClass
	public static void writeLevel() throws Exception {
		Play.stage(0);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(30);
		out.writeByte(29);
		out.writeShort(EVENTS.length);
		for (int r = 0; r < EVENTS.length; r++) {
			for (int i = 0; i < 30 * 29; i++) {
				// Index 2 * 30 + 5 = 65, so record 1 puts 101 at row 2, col 5.
				out.writeShort(i == 2 * 30 + 5 ? 100 + r : 0);
			}
			out.writeByte(EVENTS[r].length);
			for (int[] e : EVENTS[r]) {
				for (int k = 0; k < 7; k++) {
					// writeByte keeps only the low 8 bits, so -50 goes out as 0xCE and 200 as
					// 0xC8; the last two bytes of each event are 0.
					out.writeByte(k < 5 ? e[k] : 0);
				}
			}
		}
		File root = new File(TileMapRulesTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		FileOutputStream file = new FileOutputStream(new File(root, "rulelevel_0.mdf"));
		file.write(bytes.toByteArray());
		file.close();
	}

	@After
	public void reload() {
		// load replaces GameState.tileMap and clears its lists, so stage 0 is put back after each
		// test.
		Play.stage(0);
	}

	private static TileMap load(int record) {
		TileMap map = new TileMap((byte) 1, (byte) 1);
		map.setTileSet(0, "tiles.sht");
		map.loadTypes(0, "world1.typ");
		map.loadLevel("rulelevel", record);
		GameState.tileMap = map;
		// The lists are emptied and the arrays recreated, so counts and flags reflect only the
		// record just loaded.
		GameState.bubbles.removeAllElements();
		GameState.items.removeAllElements();
		GameState.flagValues = new int[32];
		GameState.linkFrom = new int[32];
		GameState.linkTo = new int[32];
		map.applyTileEvents();
		return map;
	}

	@Test
	public void theAskedRecordIsDecodedRowByRow() {
		TileMap map = load(1);
		assertEquals(101, map.tileAt(2, 5));
		// The zero at (5, 2) shows the tiles are read row by row, not column by column.
		assertEquals(0, map.tileAt(5, 2));
		// The hero event x byte 100 gives 6400 = 100 * 64; record 2's x of 20 gives 1280.
		assertEquals(6400, GameState.hero.getX());
		map = load(2);
		assertEquals(102, map.tileAt(2, 5));
		assertEquals(1280, GameState.hero.getX());
		// load created a new flag array, so record 1's flag 5 is gone.
		assertEquals(0, GameState.flagValues[5]);
	}

	@Test
	public void eachEventTypeLandsWhereItSays() {
		load(1);
		assertEquals(6400, GameState.hero.getX());
		// y byte 150 gives 9600 = 150 * 64, plus 1024.
		assertEquals(9600 + 1024, GameState.hero.getY());
		assertEquals(3, GameState.hero.getMode());
		assertEquals(200, GameState.heroValue);
		// For event type 2, bits 3 and up pick the flag (5 here) and byte 3 holds its value.
		assertEquals(-7, GameState.flagValues[5]);
		assertEquals(9, GameState.flagValues[31]);
		assertEquals(6, GameState.linkFrom[4]);
		assertEquals(12, GameState.linkTo[4]);
		assertEquals(1, GameState.items.size());
		// The item event at (72, 40) becomes row 40 / 8 = 5, col 72 / 8 = 9, with kind 13 taken
		// from bits 3 and up.
		Pickup item = (Pickup) GameState.items.elementAt(0);
		assertEquals("5 9 13", item.row + " " + item.col + " " + item.kind);
		// type size x y, then one free step shows the speeds' signs and sizes
		assertEquals(3, GameState.bubbles.size());
		// The first bubble starts at (40 * 64, 60 * 64) = (2560, 3840) and one step moves it by
		// (-96, -34). The second moves by (-192, -192) and the third by (+128, +36).
		String[] want = { "0 3 2560 3840 2464 3806", "1 3 12800 5120 12608 4928", "5 1 7680 6400 7808 6436" };
		Bubble.captureHero();
		for (int i = 0; i < 3; i++) {
			Bubble b = (Bubble) GameState.bubbles.elementAt(i);
			String at = b.getType() + " " + b.getSizeIndex() + " " + b.getX() + " " + b.getY();
			b.step();
			assertEquals(want[i], at + " " + b.getX() + " " + b.getY());
			// Every bubble uses the actor palette chosen by paletteIndex.
			assertEquals(GameState.actorPalettes[GameState.paletteIndex], b.getSpriteIndex());
		}
	}
}
