package veldator.pang;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map bitmap, its grid size and offsets are static, so every instance shares one bitmap.
 */
public final class Backdrop
{
    public static Image buffer;
    public static Graphics bufferGraphics;

    public static int tilesAcross, tilesDown;
    public static int offsetX, offsetY;
    private static boolean ready;

    /**
     * Constructing any instance enables draw; before that, and while there is no bitmap, draw
     * paints nothing.
     */
    public Backdrop()
    {
        ready = true;
    }

    /**
     * Draw the map into the Game's graphics.
     */
    public static void draw(Graphics g, int x, int y)
    {
        if (ready && buffer != null)
            g.drawImage(buffer, offsetX + x, offsetY + y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Paint the background onto the map bitmap.
     */
    public final void render(boolean checkHazard)
    {
        // The bitmap is created once and reused on later renders until releaseBuffer clears it.
        if (buffer == null)
            createBuffer();

        resetOffset();
        drawTiles(checkHazard);
    }

    private static void resetOffset()
    {
        offsetX = offsetY = 0;
    }

    /**
     * Create map bitmap.
     */
    private static void createBuffer()
    {
        tilesAcross = 30;
        tilesDown = 29;

        // 30 x 29 tiles at 8 pixels each (toPixels(512)) fill exactly this 240 x 232 bitmap.
        buffer = Image.createImage(240, 232);
        bufferGraphics = buffer.getGraphics();
    }

    /**
     * Free the map bitmap.
     */
    public static final void releaseBuffer()
    {
        buffer = null;
        bufferGraphics = null;
    }

    /**
     * Converts map units to pixels: v * 128 >> 13 equals v / 64, so one 512-unit tile is 8 pixels
     * and 1024 becomes 16. v * 128 overflows int above about 16.7 million.
     */
    public static int toPixels(int v)
    {
        return v * 128 >> 13;
    }

    public static int scaleX(int x)
    {
        return toPixels(x) + 0;
    }

    public static int scaleY(int y)
    {
        return toPixels(y) + 0;
    }

    /**
     * Draw the status strip onto the map bitmap.
     */
    private static void drawHeader()
    {
        GameState.statusBar.drawFrame(bufferGraphics, 0, 120, 232 - toPixels(512), 0);
    }

    /**
     * Draw the initial background.
     */
    private static void drawTiles(boolean checkHazard)
    {
        int tx = toPixels(512);
        int ty = toPixels(512);

        if (checkHazard)
            drawHeader();

        bufferGraphics.setClip(0, 0, buffer.getWidth(), buffer.getHeight());

        // Row and column are passed as (my, mx), so drawTileLayers receives the row as its cellX.
        for (int iy = 0, my = 0; iy < tilesDown; iy++, my++)
            for (int ix = 0, mx = 0; ix < tilesAcross; ix++, mx++)
                GameState.tileMap.drawTileLayers(bufferGraphics, ix * tx, iy * ty, my, mx, false, checkHazard);
    }

    /**
     * Repaint the whole tile grid in preview mode.
     */
    public static final void drawAllTiles()
    {
        int tx = toPixels(512);
        int ty = toPixels(512);

        for (int iy = 0, my = 0; iy < tilesDown; iy++, my++)
            for (int ix = 0, mx = 0; ix < tilesAcross; ix++, mx++)
                GameState.tileMap.drawTileLayers(bufferGraphics, ix * tx, iy * ty, my, mx, true, false);
    }

    /**
     * Clear the run of tiles that contains the given point, walking
     * horizontally or vertically depending on the tile type, and repaint
     * the cleared cells on the map bitmap.
     */
    public static void clearRun(int x, int y)
    {
        int cx = x;
        int cy = y;
        boolean stop = false;

        TileMap2 map = GameState.tileMap.getSheet(0);
        short tile = (short) map.tileAt(cx, cy);
        short ref = TileMap2.lookupIndex(cx, cy);
        int offx;
        int offy;

        // Type 3 runs are walked horizontally and type 4 runs vertically, one 512-unit tile per
        // step; any other type sets stop, so only the touched cell is cleared.
        if (tile == 3)
        {
            offx = 512;
            offy = 0;
        } else if (tile == 4)
        {
            offx = 0;
            offy = 512;
        } else
        {
            offx = offy = 0;
            stop = true;
        }

        // Back up through hazard cells until a start marker (24 or 20) is reached.
        while (TileMap2.isHazardType(tile)
                && ref != 24
                && ref != 20
                && !stop)
        {
            // Walk back to the start of the run
            cx -= offx;
            cy -= offy;

            tile = (short) map.tileAt(cx, cy);
            ref = TileMap2.lookupIndex(cx, cy);
        }

        int tx = toPixels(512);
        int ty = toPixels(512);
        int ix, iy;

        // As a do-while, this always clears the starting cell at least once, even when stop is
        // set.
        do
        {
            ix = cx / 512;
            iy = cy / 512;
            bufferGraphics.drawImage(GameState.tileImage(ix, iy), ix * tx, iy * ty, Graphics.TOP | Graphics.LEFT);

            Mid.canvas.markDirty(
                    GameState.dirtyRegion, ix, iy);
            // setTileAt takes the row first, then the column.
            GameState.tileMap.setTileAt(iy, ix, (short) 0);
            Harpoon.collectItem(cx, cy);

            cx += offx;
            cy += offy;
            tile = (short) map.tileAt(cx, cy);
            ref = TileMap2.lookupIndex(cx, cy);
        } while (TileMap2.isHazardType(tile)
                && ref != 27
                && ref != 23
                && !stop);

        // Clear the cell at the end marker as well
        if (TileMap2.isHazardType(tile))
        {
            ix = cx / 512;
            iy = cy / 512;
            bufferGraphics.drawImage(GameState.tileImage(ix, iy), ix * tx, iy * ty, Graphics.TOP | Graphics.LEFT);
            Mid.canvas.markDirty(
                    GameState.dirtyRegion, ix, iy);
            GameState.tileMap.setTileAt(iy, ix, (short) 0);

            Harpoon.collectItem(cx, cy);
        }
    }
}
