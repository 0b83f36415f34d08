package com.dorsatro.rdefense_free;

import java.util.Arrays;

public final class CollisionGrid {
	// Divides the board into coarse cells, each three tower grids wide.  Every cell holds
	// a linked list of the enemies inside it, so towers only check cells within their range.
	
	private static int CGRID_PIXEL_SIZE = -1;
	
	private Enemy[] grid;
	private int gridw, gridh;
	
	public CollisionGrid(int max_grid_width, int max_grid_height) {
		// Each cell is three tower grids wide. The size is static and is set again by every new
		// grid, so all instances share the last G.GRID_PIXEL_SIZE.
		CGRID_PIXEL_SIZE = G.GRID_PIXEL_SIZE * 3;
		// Adding size-1 before dividing rounds up, so a partial cell at the edge still gets a
		// slot; 10 grids of 40px is 400px, and with 120px cells that gives 4 cells.
		int w_pixel = max_grid_width*G.GRID_PIXEL_SIZE + CGRID_PIXEL_SIZE - 1;		// round up
		int h_pixel = max_grid_height*G.GRID_PIXEL_SIZE + CGRID_PIXEL_SIZE - 1;	
		this.gridw = w_pixel / CGRID_PIXEL_SIZE;
		this.gridh = h_pixel / CGRID_PIXEL_SIZE;
		this.grid = new Enemy[this.gridw * this.gridh];
	}
		
	public void reset() {
		Arrays.fill(grid, null);
	}
	
	public void add(Enemy e) {
		int y_index = e.calcPixelY() / CGRID_PIXEL_SIZE;
		int x_index = e.calcPixelX() / CGRID_PIXEL_SIZE;
		// Row-major index. The enemy's pixel position must lie inside the board, or the index
		// falls outside the array.
		int final_index = y_index * this.gridw + x_index;
		// The enemy is pushed onto the front of the cell's list, so each enemy must be added only
		// once per reset or the list would loop.
		e.grid_next = this.grid[final_index];
		this.grid[final_index] = e;
	}
	
	// Head of the linked list of enemies in this cell
	public Enemy getList(int gridx, int gridy) {
		return this.grid[gridy * this.gridw + gridx];
	}
	
	public void setupGrid(GameTower t) {
		int x = t.getGridX() * G.GRID_PIXEL_SIZE;
		int y = t.getGridY() * G.GRID_PIXEL_SIZE;
		int r = TowerData.attackRadius(t.getType());
		// Integer division truncates toward zero, so a negative x-r gives 0 rather than -1; the
		// clamps below keep the range inside the grid.
		int sx = (x - r) / CGRID_PIXEL_SIZE;
		if (sx < 0)
			sx = 0;
		int ex = (x + r) / CGRID_PIXEL_SIZE;
		if (ex >= this.gridw)
			ex = this.gridw - 1;
		int sy = (y - r) / CGRID_PIXEL_SIZE;
		if (sy < 0)
			sy = 0;
		int ey = (y + r) / CGRID_PIXEL_SIZE;
		if (ey >= this.gridh)
			ey = this.gridh - 1;
		t.setCollisionBounds(sx, ex, sy, ey);
	}
	
	
}
