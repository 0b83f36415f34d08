package com.dorsatro.rdefense_free;

import java.util.Arrays;

/*
 * Direction grid of one path: for every cell, the next step towards the exit.
 *
 * Enemies walk OPEN and END cells (path starts are OPEN cells). WALL cells take
 * neither units nor towers; OPEN_FOR_TOWER cells take towers but no units, so a
 * tower there never changes a route. Towers that are not blocking (mines,
 * teleporters, flares) stand on the path and are walked over.
 */
public final class MovementGrid {
	private LevelData level_data;
	private int width;
	private int height;

	// direction of each cell, read by enemies
	private int[] direction;

	// scratch grid for placement checks, so the enemies' grid stays untouched
	private int[] scratch;
	private int[] queue;
	private boolean[] blocked;

	// All paths share the map's exit, so the grid itself is the same for every path;
	// checkTowerPlacement is told which path's start and enemies to keep connected.
	public MovementGrid(LevelData level_data, int path_idx) {
		this.level_data = level_data;
		this.width = level_data.getGridWidth();
		this.height = level_data.getGridHeight();
		int size = width * height;
		direction = new int[size];
		scratch = new int[size];
		queue = new int[size];
		blocked = new boolean[size];
		calcPaths(null);
	}

	/*
	 * Recompute every cell's direction around the blocking towers
	 */
	public void calcPaths(GameTower tower_list) {
		markTowers(tower_list);
		search(direction);
	}

	/*
	 * Check whether a tower may be built on the cell: not off the board, on a
	 * wall, on the exit or on another tower. A blocking tower must also leave a
	 * way to the exit from this path's start and, when enemies are given, from
	 * the cell of every enemy on this path.
	 */
	public boolean checkTowerPlacement(GameTower tower_list, Enemy enemy_list, int gridx, int gridy,
			int path_idx, boolean blocking) {
		if (gridx < 0 || gridx >= width || gridy < 0 || gridy >= height) {
			return false;
		}
		int code = level_data.getCell(gridx, gridy);
		if (code == C.WALL || code == C.END) {
			return false;
		}
		for (GameTower t = tower_list; t != null; t = t.next) {
			if (t.getGridX() == gridx && t.getGridY() == gridy) {
				return false;
			}
		}
		// only a blocking tower on a walked cell can change the routes
		if (!blocking || code != C.OPEN) {
			return true;
		}
		markTowers(tower_list);
		blocked[gridy * width + gridx] = true;
		search(scratch);
		boolean can_build = scratch[level_data.getStartY(path_idx) * width
				+ level_data.getStartX(path_idx)] != C.OPEN;
		for (Enemy e = enemy_list; can_build && e != null; e = e.next) {
			if (e.getPathNum() == path_idx
					&& scratch[e.getGridY() * width + e.getGridX()] == C.OPEN) {
				can_build = false;
			}
		}
		return can_build;
	}

	/** direction an enemy on this cell takes next: C.RIGHT, C.UP (gridy - 1), C.LEFT, C.DOWN (gridy + 1),
	 *  C.END on the exit, C.OPEN when the cell has no route to the exit */
	public int getDirection(int gridx, int gridy) {
		return direction[gridy * width + gridx];
	}

	private void markTowers(GameTower tower_list) {
		Arrays.fill(blocked, false);
		for (GameTower t = tower_list; t != null; t = t.next) {
			if (TowerData.isBlocking(t.getType())) {
				blocked[t.getGridY() * width + t.getGridX()] = true;
			}
		}
	}

	/*
	 * Breadth-first search from the exit cells over walkable cells that hold no
	 * blocking tower: each reached cell gets the step towards its neighbour one
	 * step closer to the exit, unreached cells stay C.OPEN.
	 */
	private void search(int[] dir) {
		int head = 0;
		int tail = 0;
		for (int i = 0; i < dir.length; ++i) {
			if (level_data.getCell(i % width, i / width) == C.END) {
				dir[i] = C.END;
				queue[tail++] = i;
			} else {
				dir[i] = C.OPEN;
			}
		}
		while (head < tail) {
			int i = queue[head++];
			int x = i % width;
			int y = i / width;
			if (x > 0) {
				tail = reach(dir, x - 1, y, C.RIGHT, tail);
			}
			if (x < width - 1) {
				tail = reach(dir, x + 1, y, C.LEFT, tail);
			}
			if (y > 0) {
				tail = reach(dir, x, y - 1, C.DOWN, tail);
			}
			if (y < height - 1) {
				tail = reach(dir, x, y + 1, C.UP, tail);
			}
		}
	}

	private int reach(int[] dir, int x, int y, int step, int tail) {
		int i = y * width + x;
		if (dir[i] == C.OPEN && !blocked[i] && level_data.getCell(x, y) == C.OPEN) {
			dir[i] = step;
			queue[tail++] = i;
		}
		return tail;
	}
}
