/*
 * Checks the path grid that steers enemies, and the tower placement rules built on it. Most tests
 * use map 0, a 16 by 10 grid with its start at (0,4) and exit at (15,5); one test uses map 6.
 * setUp fixes the grid size at 40 and loads TowerData from a throwaway activity before each game
 * starts. grid builds a fresh MovementGrid for path 0 from the current towers. walk follows that
 * grid's directions cell by cell to the exit, so a test can compare the route before and after a
 * placement.
 */
package com.dorsatro.rdefense_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovementGridTest {
	private static final int GUN = 1;
	/**
	 * A gun blocks the way; a mine is a type that may stand on the path.
	 */
	private static final int MINE = 20;

	private GameState gs;

	@Before
	public void setUp() throws Exception {
		G.GRID_PIXEL_SIZE = 40;
		// The derived constants are computed from GRID_PIXEL_SIZE, so it must be set first.
		G.updateGridDependentConstants();
		TowerData.init(Robolectric.buildActivity(Activity.class).setup().get());
		gs = new GameState(0, 0, false);
		gs.initGame(0); // map 0: start (0,4), exit (15,5)
	}

	private MovementGrid grid() {
		MovementGrid g = new MovementGrid(gs.getLevelData(), 0);
		// A grid reflects only the towers present when it is built, so a new one is made after
		// each placement.
		g.calcPaths(gs.getTowerList());
		return g;
	}

	// cells (y * 100 + x) walked from path 0's start until the exit
	private int[] walk(MovementGrid g) {
		LevelData ld = gs.getLevelData();
		int x = ld.getStartX(0), y = ld.getStartY(0);
		// A walk longer than the grid's cell count must be looping, and it ends at the
		// AssertionError below.
		int[] cells = new int[ld.getGridWidth() * ld.getGridHeight()];
		for (int n = 0; n < cells.length; ++n) {
			// Cells are packed as y * 100 + x, so (4,6) becomes 604.
			cells[n] = y * 100 + x;
			int d = g.getDirection(x, y);
			if (d == C.END) {
				return java.util.Arrays.copyOf(cells, n + 1);
			}
			// Any value outside RIGHT to DOWN that is not END means no route leads on from this
			// cell.
			assertTrue("no route at " + x + "," + y, d >= C.RIGHT && d <= C.DOWN);
			x += d == C.RIGHT ? 1 : d == C.LEFT ? -1 : 0;
			y += d == C.DOWN ? 1 : d == C.UP ? -1 : 0;
		}
		throw new AssertionError("path does not reach the exit");
	}

	@Test
	public void placedTowerSendsEnemiesAround() {
		MovementGrid before = grid();
		int[] route = walk(before);
		// Blocking the fourth cell of the route must change the direction taken at the cell before
		// it.
		int cell = route[3], prev = route[2];

		gs.tryPlaceTower(GUN, cell % 100, cell / 100);
		assertEquals(cell % 100, gs.getTowerList().getGridX());

		MovementGrid after = grid();
		assertNotEquals(before.getDirection(prev % 100, prev / 100),
				after.getDirection(prev % 100, prev / 100));
		for (int c : walk(after)) {
			assertNotEquals(cell, c);
		}
		// The tower's cell becomes OPEN, and the exit still reads END.
		assertEquals(C.OPEN, after.getDirection(cell % 100, cell / 100));
		assertEquals(C.END, after.getDirection(15, 5));
	}

	@Test
	public void nonBlockingTowerLeavesPathsAlone() {
		MovementGrid before = grid();
		// (1,4) is the start's only way out: a mine may stand there, a gun may not
		assertFalse(gs.checkTowerPlacement(1, 4, GUN, true));
		assertTrue(gs.checkTowerPlacement(1, 4, MINE, true));
		gs.tryPlaceTower(MINE, 1, 4);
		assertEquals(MINE, gs.getTowerList().getType());

		MovementGrid after = grid();
		for (int y = 0; y < 10; ++y) {
			for (int x = 0; x < 16; ++x) {
				// A mine on the start's only exit leaves every direction in the grid unchanged.
				assertEquals(before.getDirection(x, y), after.getDirection(x, y));
			}
		}
	}

	@Test
	public void placementRefusals() {
		gs.tryPlaceTower(GUN, 4, 6);
		assertFalse("occupied", gs.checkTowerPlacement(4, 6, GUN, true));
		assertFalse("occupied, non-blocking", gs.checkTowerPlacement(4, 6, MINE, true));
		assertFalse("wall", gs.checkTowerPlacement(5, 2, GUN, true));
		assertFalse("exit", gs.checkTowerPlacement(15, 5, MINE, true));
		assertFalse("off board", gs.checkTowerPlacement(16, 4, GUN, true));
		assertFalse("off board", gs.checkTowerPlacement(-1, 4, GUN, true));
		// A cell at y = 0 takes a gun even though it is not walkable.
		assertTrue("tower-only cell", gs.checkTowerPlacement(3, 0, GUN, true));
		assertTrue("open cell", gs.checkTowerPlacement(4, 5, GUN, true));

		// (14,5) is the exit's only walkable neighbour
		assertFalse("seals the exit", gs.checkTowerPlacement(14, 5, GUN, true));
	}

	@Test
	public void enemyMayNotBeSealedIn() {
		// (1,1) is a corner pocket: wall left, tower-only row above
		gs.tryPlaceTower(GUN, 2, 1);
		// A walker in the pocket makes (1,2) its last way out, so a gun there is refused while
		// enemies are counted.
		gs.dropNewUnit(EnemyData.WALKER, 1, 1, C.RIGHT, 0);
		assertFalse(gs.checkTowerPlacement(1, 2, GUN, true));
		// without enemies only the start counts
		assertTrue(gs.checkTowerPlacement(1, 2, GUN, false));
	}

	@Test
	public void enemiesOfOtherPathsAreNotChecked() {
		gs.initGame(6);
		// (16,1) is a corner pocket of map 6; its enemy walks path 1
		gs.tryPlaceTower(GUN, 15, 1);
		gs.dropNewUnit(EnemyData.WALKER, 16, 1, C.RIGHT, 1);
		MovementGrid g0 = new MovementGrid(gs.getLevelData(), 0);
		// The two checks differ only in their fifth argument. The first allows (16,2) and the
		// second refuses it.
		assertTrue(g0.checkTowerPlacement(gs.getTowerList(), gs.getEnemyList(), 16, 2, 0, true));
		assertFalse(g0.checkTowerPlacement(gs.getTowerList(), gs.getEnemyList(), 16, 2, 1, true));
	}
}
