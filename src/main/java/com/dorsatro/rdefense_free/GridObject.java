package com.dorsatro.rdefense_free;

/**
 * Base of everything standing on the map grid (enemies and towers), so both can share one
 * draw-order list.
 */
public abstract class GridObject {
	// next object in the draw order (GridObjectOrder)
	public GridObject next_y;

	// 1 for a tower, anything else is an enemy
	public abstract int getClassType();

	// screen y in pixels the draw order sorts by: lower objects (larger y) are drawn later
	public abstract int getSortY();
}
