package com.dorsatro.rdefense_free;

// SKELETON: to be completed
public abstract class GridObject {
	public GridObject next_y;
	public abstract int getClassType();
}
