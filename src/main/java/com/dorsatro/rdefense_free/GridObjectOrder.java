package com.dorsatro.rdefense_free;

// SKELETON: to be completed
public final class GridObjectOrder {
	public GridObjectOrder() {}
	public void clear() {}
	public void insertObject(GridObject o) {}
	public void deleteObject(GridObject o) {}
	public void ensureSorted() {}
	public GridObject getSortedList() { return null; }
}
