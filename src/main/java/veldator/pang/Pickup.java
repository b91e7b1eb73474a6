package veldator.pang;

/**
 * A hidden item waiting in a cell until a harpoon clears the cell (Harpoon.collectItem).
 */
public final class Pickup {
	public int row;
	public int col;
	public int kind;
}
