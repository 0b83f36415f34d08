package com.dorsatro.rdefense_free;

// SKELETON: to be completed
public final class MovementGrid {
	public MovementGrid(LevelData level_data, int path_idx) {}
	public void calcPaths(GameTower tower_list) {}
	public boolean checkTowerPlacement(GameTower tower_list, Enemy enemy_list, int gridx, int gridy,
			int path_idx, boolean blocking) { return true; }
	/** direction an enemy on this cell takes next: C.RIGHT, C.UP, C.LEFT, C.DOWN, or C.END on the exit */
	public int getDirection(int gridx, int gridy) { return C.RIGHT; }
}
