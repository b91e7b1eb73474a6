/*
 * Loads one level's tile grid and its 7-byte event records from a packed resource, turns those
 * events into game objects, and serves the grid for lookup, editing and drawing. The constructor
 * must be given a positive layer count so the arrays exist. setTileSet must fill sheet slot 0
 * before drawTileLayers or loadTypes use it. loadLevel must run before tileAt, setTileAt,
 * applyTileEvents or drawTileLayers. The flat grid it builds is the shared working copy that tile
 * clearing edits and drawing reads.
 */
package veldator.pang;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.util.Resources;

public final class TileMap
{
    /**
     * Sheets are filled by setTileSet; drawTileLayers and getSheet read them by slot, and drawing
     * uses only slot 0.
     */
    private TileMap2[] tileSets;
    private short[][][][] tiles;
    private short[] flatTiles;
    /**
     * The selected level's raw event bytes are kept in tileFlags[0][0][0], 7 bytes per record.
     */
    private byte[][][][] tileFlags;
    /**
     * Holds the two header bytes per layer; tileSizes[0][0] is the row stride used by tileAt and
     * setTileAt.
     */
    private short[][] tileSizes;

    static
    {
        int[][] flipTable = {{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5},
                {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 3, 1, 2, 0}, {5, 7, 4, 6, 2, 0, 3, 1}, {6, 4, 7, 5, 1, 3, 0, 2},
                {7, 5, 6, 4, 0, 2, 1, 3}};
    }

    public TileMap(byte layerCount, byte spriteCount)
    {
        // With a layer count of zero or less nothing is allocated, so loadLevel's catch leaves
        // flatTiles unset.
        if (layerCount > 0)
        {
            tiles = new short[layerCount][spriteCount][][];
            tileFlags = new byte[layerCount][spriteCount][][];
            tileSizes = new short[layerCount][2];
            tileSets = new TileMap2[spriteCount];
        }
    }

    public final void loadLevel(String levelName, int levelIdx)
    {
        try
        {
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            int tileCount = 0;
            short animCount = 0;
            int cnt = 0;

            for (byte i = 0; i < 1; i++)
            {
                // Only the file named levelName followed by "_0.mdf" is read.
                bais = new ByteArrayInputStream(Resources.getInstance().load(levelName + "_" + i + ".mdf", true));
                dis = new DataInputStream(bais);
                boolean oneSprite = (i == 0);

                // Read header: width, height
                tileSizes[i][0] = dis.readByte();
                tileSizes[i][1] = dis.readByte();
                // Header bytes 30 and 29, for example, give 870 shorts per level.
                tileCount = tileSizes[i][0] * tileSizes[i][1];

                for (byte j = 0; j < 1; j++)
                {
                    animCount = dis.readShort();

                    if (oneSprite)
                    {
                        tiles[i][j] = new short[1][tileCount];
                        tileFlags[i][j] = new byte[1][];
                        // Levels are stored back to back, each as tileCount shorts, a count byte
                        // and count*7 event bytes. Setting k to animCount ends the scan after the
                        // wanted level; if levelIdx is not below animCount, the grid stays all
                        // zeros.
                        for (short k = 0; k < animCount; k++)
                        {
                            if (k == levelIdx)
                            {
                                // Read tiles
                                for (int l = 0; l < tileCount; l++)
                                {
                                    tiles[i][j][0][l] = dis.readShort();
                                }
                                // Read event records (7 bytes each)
                                cnt = dis.readByte();
                                // The count is a signed byte, so zero or a byte above 127 leaves
                                // no event array for this level.
                                if (cnt > 0)
                                {
                                    tileFlags[i][j][0] = new byte[cnt * 7];
                                    dis.read(tileFlags[i][j][0]);
                                }
                                k = animCount;
                            } else
                            {
                                // Each tile is a two-byte short, so 870 tiles skip 1740 bytes.
                                dis.skip(tileCount << 1);
                                cnt = dis.readByte();
                                dis.skip(cnt * 7);
                            }
                        }
                    } else
                    {
                        tiles[i][j] = new short[animCount][tileCount];
                        tileFlags[i][j] = new byte[animCount][];
                        for (short k = 0; k < animCount; k++)
                        {
                            for (int l = 0; l < tileCount; l++)
                            {
                                tiles[i][j][k][l] = dis.readShort();
                            }
                        }
                    }
                }
                // Close files
                dis.close();
                bais.close();
            }

            // flatTiles is a separate copy, so setTileAt changes it but not tiles.
            flatTiles = new short[tiles[0][0][0].length];
            for (int l = 0; l < tiles[0][0][0].length; l++)
            {
                flatTiles[l] = tiles[0][0][0][l];
            }

        } catch (Exception ex)
        {
        }
    }

    public final void applyTileEvents()
    {
        int idx = 0;
        int type = 0;
        int x = 0;
        int y = 0;

        // This needs a loaded level with at least one event record, because the event array is
        // read without a null check.
        int cnt = tileFlags[0][0][0].length / 7;
        for (int i = 0, j = 0; i < cnt; i++, j += 7)
        {
            // Record layout: byte 0 is the x cell, byte 1 the y cell, and byte 2 packs the type in
            // bits 0-2 with type-specific fields above; bytes 3 and 4 are parameters.
            type = tileFlags[0][0][0][j + 2] & 0x07;
            // Adding 256 and taking % 256 turns the signed byte into 0..255, and << 6 scales it:
            // byte 200 gives 12800, so x / 512 in case 4 gives cell 25.
            x = (tileFlags[0][0][0][j] + 256) % 256 << 6;
            y = (tileFlags[0][0][0][j + 1] + 256) % 256 << 6;
            switch (type)
            {
                case 0:
                    GameState.hero = new Hero(x, y + (LayoutConfig.heroHeights[GameState.heroIndex] >> 1), tileFlags[0][0][0][j + 3]);
                    GameState.heroValue = (tileFlags[0][0][0][j + 4] + 256) % 256;
                    break;
                case 1:
                    // For byte 2 = 0x99, read as -103: type = 1, hflag = (-103 >> 3) & 1 = 1, and
                    // idx = (-103 >> 4) & 7 = 1. The masks keep the arithmetic shifts correct.
                    int hflag = (tileFlags[0][0][0][j + 2] >> 3) & 0x01;
                    idx = (tileFlags[0][0][0][j + 2] >> 4) & 0x07;
                    if (hflag == 0)
                    {
                        // Bit 7 selects the sign: set gives +1 and clear gives -1 times the table
                        // value.
                        GameState.spawnActor(x, y, hflag, idx, (((tileFlags[0][0][0][j + 2] >> 7) & 0x01) * 2 - 1) * LayoutConfig.levelHeights[idx], tileFlags[0][0][0][j + 3], GameState.actorPalettes[GameState.paletteIndex], true);
                    } else if (hflag == 1)
                    {
                        GameState.spawnActor(x, y, hflag, idx, (((tileFlags[0][0][0][j + 2] >> 7) & 0x01) * 2 - 1) * LayoutConfig.levelOffsetsPos[idx], LayoutConfig.levelOffsetsMirror[idx], GameState.actorPalettes[GameState.paletteIndex], true);
                    }
                    break;
                case 2:
                    int size = (tileFlags[0][0][0][j + 2] >> 3) & 0x1f;
                    GameState.flagValues[size] = tileFlags[0][0][0][j + 3];
                    break;
                case 3:
                    idx = (tileFlags[0][0][0][j + 2] >> 3) & 0x1f;
                    GameState.linkFrom[idx] = tileFlags[0][0][0][j + 3];
                    GameState.linkTo[idx] = tileFlags[0][0][0][j + 4];
                    break;
                case 4:
                    idx = (tileFlags[0][0][0][j + 2] >> 3) & 0x1f;
                    GameState.placeItem(y / 512, x / 512, idx);
                    break;
                case 5:
                    idx = (tileFlags[0][0][0][j + 2] >> 3) & 0x0f;
                    // For type 5, bits 3-6 select the kind passed as idx + 2, and the size is
                    // looked up through Sprite.spawnSizes.
                    GameState.spawnActor(x, y, idx + 2, Sprite.spawnSizes[idx], (((tileFlags[0][0][0][j + 2] >> 7) & 0x01) * 2 - 1) * LayoutConfig.levelHeights[Sprite.spawnSizes[idx]], tileFlags[0][0][0][j + 3], GameState.actorPalettes[GameState.paletteIndex], true);
                    break;
            }
        }
    }

    public final void setTileSet(int index, String sheetPath)
    {
        tileSets[index] = new TileMap2(sheetPath);
    }

    public final void loadTypes(int index, String path)
    {
        // Only slots 0 and 1 are accepted, and an empty slot is ignored.
        if (index < 0 || index > 1)
        {
            return;
        }
        if (tileSets[index] != null)
        {
            tileSets[index].load(path);
        }
    }

    public final short tileAt(int x, int y)
    {
        // Returns -1 for negative coordinates, which drawTileLayers treats as no tile; upper
        // bounds are not checked, so y must stay below the width.
        if (x < 0 || y < 0)
        {
            return -1;
        }
        // The grid is stored row-major: the index is row * width + column, with x as the row.
        return flatTiles[x * tileSizes[0][0] + y];
    }

    public final void setTileAt(int x, int y, short tile)
    {
        flatTiles[x * tileSizes[0][0] + y] = tile;
    }

    public final void drawTileLayers(Graphics g, int x, int y, int cellX, int cellY, boolean previewOnly, boolean checkHazard)
    {
        int tileValue = 0;
        int tileId = 0;
        int transform = 0;
        byte layerIdx = 0;

        for (layerIdx = 0; layerIdx < 1; layerIdx++)
        {
            // A stored value of -1 is skipped the same way as an out-of-range coordinate.
            if ((tileValue = tileAt(cellX, cellY)) != -1)
            {
                // Extract tile ID (10 bits)
                tileId = tileValue & 0x3ff;
                // Extract transform ID (10 bits)
                transform = (tileValue >> 10) & 0x3ff;
                // For value 2053 (0x0805), the tile id is 5 and the transform is 2. Preview draws
                // only cells whose sheet entry is 1; otherwise every cell is drawn, and hazard
                // cells are also marked on the status bar when checkHazard is set.
                if (previewOnly)
                {
                    if (tileSets[layerIdx].cellAt((short) tileId) == 1)
                    {
                        TileMap2.drawTile(g, x, y, tileId - 1, z.veldator.j2me.graphics.Transform.modes[transform]);
                    }
                } else
                {
                    if (TileMap2.isHazardType(tileSets[layerIdx].cellAt((short) tileId)) && checkHazard)
                    {
                        GameState.markHazard(GameState.statusBar, cellY, cellX);
                    }
                    TileMap2.drawTile(g, x, y, tileId - 1, z.veldator.j2me.graphics.Transform.modes[transform]);
                }
            }
        }
    }

    public final TileMap2 getSheet(int index)
    {
        // The result is null for a slot never given to setTileSet.
        return tileSets[index];
    }
}
