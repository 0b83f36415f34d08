/*
 * Robolectric tests that run a real game and check combat: towers are placed either through
 * GameState calls or by touch input on the screen, enemies are dropped on or next to them, and the
 * game is stepped while health, tower types, money, bullets, events and saved state are asserted.
 * Each test calls startGame first, which sets the shared fields g and gs. freeCell finds a cell
 * the game accepts near the start of path 0, place and drop build the scene on it, and screenPoint
 * turns a cell back into screen pixels for the tests that go through touches.
 */
package com.dorsatro.rdefense_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/*
 * Enemies, towers and bullets inside a running game (skeleton or real paths alike: towers go on
 * cells the game accepts near the start of path 0, enemies are dropped next to them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CombatTest {
	/**
	 * Set anew by startGame in every test; no test reuses a game from another.
	 */
	private GameScreen g;
	private GameState gs;

	/* start the game activity, load it and touch to start the game */
	private void startGame() {
		g = new GameScreen();
		gs = g.state();
		assertNotNull(gs);
		g.frame();
		g.tap(10, 10);
		assertEquals(GameState.GAME_RUNNING, gs.getRunState());
	}

	private void step(int n) {
		g.step(n);
	}

	/* a screen point the input maps onto the cell (a drag is lifted above the finger, a tap is not) */
	private int[] screenPoint(int[] c, boolean drag) {
		Display d = (Display) g.member("game_display");
		int sx = -1, sy = -1;
		// Scans in 5-pixel steps and keeps the first pixel that maps onto the column; if no pixel
		// matches, -1 is returned and later taps land off the view.
		for (int x = 0; x < g.view.getWidth() && sx < 0; x += 5) {
			if (d.screen2GridX(x, gs) == c[0]) sx = x;
		}
		for (int y = 0; y < g.view.getHeight() && sy < 0; y += 5) {
			// The drag flag is passed through because a drag maps onto a different row than a tap
			// at the same pixel.
			if (d.screen2GridY(y, drag, gs) == c[1]) sy = y;
		}
		return new int[] { sx, sy };
	}

	/* taps a tower, lets the upgrade dialog open and taps its button */
	private void upgradeByDialog(int[] c, int button) {
		int[] p = screenPoint(c, false);
		g.tap(p[0], p[1]);
		step(10);
		g.frame();
		// The dialog and its button bounds are private, so they are read by reflection; the index
		// chooses the button.
		Object dialog = GameScreen.field(g.member("game_display"), "upgrade_dialog");
		Rect b = (Rect) GameScreen.field(((Object[]) GameScreen.field(dialog, "button"))[button], "bounds");
		g.tap(b.centerX(), b.centerY());
	}

	@Test
	public void upgradeDialogUpgradesSellsAndOffersBoughtTowers() {
		// the teleporter is bought on the reward screen first
		Robolectric.buildActivity(TitleActivity.class).setup();
		// A million points is enough for the purchase, and the commit makes them visible before
		// the reward screen reads them.
		SDBackup.editPrefs().putLong(C.REWARD_POINTS_PREF_STR_64, 1000000).commit();
		RewardActivity r = Robolectric.buildActivity(RewardActivity.class).setup().get();
		r.findViewById(32768 + 9).performClick();
		assertEquals(1, RewardData.rewardLevel(9));

		startGame();
		g.fund(1000);
		int[] c = freeCell(TowerData.TOWER_SLOW1);
		GameTower t = place(TowerData.TOWER_SLOW1, c);
		// Button 1 upgrades, button 0 sells (findTowerAt then returns null), and button 2 is the
		// teleporter conversion, which the dialog offers only because reward 9 was bought above.
		upgradeByDialog(c, 1);
		assertEquals(TowerData.TOWER_SLOW2, t.getType());
		upgradeByDialog(c, 0);
		assertNull(gs.findTowerAt(c[0], c[1]));
		t = place(TowerData.TOWER_SLOW1, c);
		upgradeByDialog(c, 2);
		assertEquals(TowerData.TOWER_TELEPORT_UNARMED, t.getType());
	}

	/* a free cell near the start of path 0 (not the start) where the tower may stand */
	private int[] freeCell(int tower_id) {
		LevelData ld = gs.getLevelData();
		// Searches rings at growing distance r around the start, and only the border of each ring,
		// where max(|dx|, |dy|) == r; for r = 1 these are the 8 neighbours, so the start cell
		// itself is never returned.
		for (int r = 1; r < 5; r++) {
			for (int dy = -r; dy <= r; dy++) {
				for (int dx = -r; dx <= r; dx++) {
					int x = ld.getStartX(0) + dx, y = ld.getStartY(0) + dy;
					if (Math.max(Math.abs(dx), Math.abs(dy)) == r && gs.inBounds(x, y)
							&& gs.findTowerAt(x, y) == null && gs.checkTowerPlacement(x, y, tower_id, true)) {
						return new int[] { x, y };
					}
				}
			}
		}
		throw new AssertionError("no free cell");
	}

	private GameTower place(int tower_id, int[] c) {
		// The placement result is not checked here; a failed placement shows up on the next lines,
		// because findTowerAt then returns no tower of that type.
		gs.tryPlaceTower(tower_id, c[0], c[1]);
		GameTower t = gs.findTowerAt(c[0], c[1]);
		assertEquals(tower_id, t.getType());
		return t;
	}

	/* drop an enemy on a cell (given health), or next to the cell when beside is set */
	private Enemy drop(int type, int[] c, boolean beside, int health) {
		int x = c[0], y = c[1];
		if (beside) {
			// Prefers the right neighbour and falls back to the left one when x + 1 is off the
			// board.
			x = gs.inBounds(x + 1, y) ? x + 1 : x - 1;
		}
		gs.dropNewUnit(type, x, y, C.RIGHT, 0);
		// The new enemy is taken to be the head of the enemy list, and init then overwrites its
		// position, health and first state with the test's values.
		Enemy e = gs.getEnemyList();
		e.init(x, y, C.RIGHT, type, gs.getStateIndex(), health, 0);
		return e;
	}

	@Test
	public void towerPlacedByDragFiresAndKills() throws Exception {
		startGame();
		gs.toggleFastFwd();
		int[] c = freeCell(TowerData.TOWER_ROCKET1);
		Field f = Display.class.getDeclaredField("tower_buttons");
		f.setAccessible(true);
		// Index 1 of the static button array is expected to hold the rocket tower, which the
		// assert confirms before the drag relies on it.
		TowerButton rocket = ((TowerButton[]) f.get(null))[1];
		assertEquals(TowerData.TOWER_ROCKET1, rocket.getTowerID());
		Rect b = rocket.bounds;
		int[] p = screenPoint(c, true);
		int sx = p[0], sy = p[1];
		g.touch(MotionEvent.ACTION_DOWN, b.centerX(), b.centerY());
		g.touch(MotionEvent.ACTION_MOVE, sx, sy);
		g.frame();
		// Money is read after the drag but before the release, because the tower is bought on
		// ACTION_UP; the assert then expects the balance to drop by exactly its cost.
		int money = gs.getMoney();
		g.touch(MotionEvent.ACTION_UP, sx, sy);
		GameTower t = gs.findTowerAt(c[0], c[1]);
		assertEquals(TowerData.TOWER_ROCKET1, t.getType());
		assertEquals(money - TowerData.cost(TowerData.TOWER_ROCKET1), gs.getMoney());

		gs.dropNewUnit(EnemyData.WALKER, -1, 0, 0, 0);
		Enemy e = gs.getEnemyList();
		boolean fired = false, killed = false;
		// At most 300 frames, stopping at the first kill; fired stays true once any bullet has
		// existed.
		for (int i = 0; i < 300 && !killed; i++) {
			g.frame();
			fired |= gs.getBulletList() != null;
			// the dropped walker or any other enemy (kill event) fell
			killed = e.getDeathFrame() != -1 || gs.getGameEventList(1) != null;
		}
		assertTrue(fired);
		assertTrue(killed);
		// a kill pays its bounty and scores
		assertTrue(gs.getMoney() > money - TowerData.cost(TowerData.TOWER_ROCKET1));
		assertTrue(gs.getScore() > 0);
	}

	@Test
	public void upgradeChangesShotAntiAirIgnoresGroundSellFreesCell() throws Exception {
		startGame();
		int[] c = freeCell(TowerData.TOWER_GUN1);
		GameTower t = place(TowerData.TOWER_GUN1, c);
		Enemy walker = drop(EnemyData.WALKER, c, true, 1000);
		step(20);
		assertTrue(walker.getHealth() < 1000);

		gs.upgradeTower(t, TowerData.TOWER_ANTIAIR1);
		assertEquals(TowerData.TOWER_ANTIAIR1, t.getType());
		// Stepping before the new walker lets shots from the gun tower clear, so the null bullet
		// list below reflects only the anti-air tower ignoring ground units.
		step(20);
		walker = drop(EnemyData.WALKER, c, true, 1000);
		for (int i = 0; i < 40; i++) {
			step(1);
			assertNull(gs.getBulletList());
		}
		assertEquals(1000, walker.getHealth());
		Enemy flyer = drop(EnemyData.FLYER, c, true, 1000);
		step(20);
		assertTrue(flyer.getHealth() < 1000);
		assertEquals(1000, walker.getHealth());

		// Upgrading to type 0 sells the tower: it must be gone both from the cell lookup and from
		// the draw-order list.
		gs.upgradeTower(t, 0);
		assertNull(gs.findTowerAt(c[0], c[1]));
		for (GridObject o = gs.getSortedList(); o != null; o = o.next_y) {
			assertTrue(o != t);
		}
		assertTrue(gs.checkTowerPlacement(c[0], c[1], TowerData.TOWER_GUN1, false));
		place(TowerData.TOWER_GUN1, c);
	}

	@Test
	public void slowAndFlamesRunOut() throws Exception {
		startGame();
		g.fund(1000);
		int[] c = freeCell(TowerData.TOWER_SLOW1);
		GameTower t = place(TowerData.TOWER_SLOW1, c);
		Enemy e = drop(EnemyData.TANK, c, true, 1000);
		for (int i = 0; i < 30 && e.getSlowCounter() == 0; i++) {
			step(1);
		}
		assertTrue(e.getSlowCounter() > 0);
		assertEquals(1000, e.getHealth());
		gs.upgradeTower(t, 0);
		// The slow tower's power is its slow duration, so one state more must bring the counter
		// back to zero even with the tower sold.
		step(TowerData.power(TowerData.TOWER_SLOW1) + 1);
		assertEquals(0, e.getSlowCounter());

		t = place(TowerData.TOWER_GUN1, c);
		gs.upgradeTower(t, TowerData.TOWER_FLAME1);
		e = drop(EnemyData.TANK, c, true, 1000);
		for (int i = 0; i < 30 && e.getFlameCount() == 0; i++) {
			step(1);
		}
		assertEquals(TowerData.FLAME_AMOUNT, e.getFlameCount());
		gs.upgradeTower(t, 0);
		int h = e.getHealth();
		// Flames burn on after the tower is sold and then stop; the extra ten states prove the
		// health no longer drops.
		step(TowerData.FLAME_ADD_PER_SEC + 5);
		assertEquals(0, e.getFlameCount());
		assertTrue(e.getHealth() < h);
		h = e.getHealth();
		step(10);
		assertEquals(h, e.getHealth());
	}

	@Test
	public void teleportAndMineFireOnceAndRevert() throws Exception {
		startGame();
		g.fund(1000);
		LevelData ld = gs.getLevelData();
		int[] c = freeCell(TowerData.TOWER_SLOW1);
		GameTower t = place(TowerData.TOWER_SLOW1, c);
		gs.upgradeTower(t, TowerData.TOWER_TELEPORT_UNARMED);
		gs.upgradeTower(t, TowerData.TOWER_TELEPORT_ARMED);
		Enemy e = drop(EnemyData.WALKER, c, false, 1000);
		step(1);
		// An armed teleporter fires once and reverts to unarmed, sending the enemy back to the
		// start of path 0 without damage.
		assertEquals(TowerData.TOWER_TELEPORT_UNARMED, t.getType());
		assertEquals(ld.getStartX(0), e.getGridX());
		assertEquals(ld.getStartY(0), e.getGridY());
		assertNotNull(gs.getGameEventList(9));
		assertEquals(1000, e.getHealth());

		gs.upgradeTower(t, TowerData.TOWER_SLOW1);
		gs.upgradeTower(t, TowerData.TOWER_MINE_UNARMED);
		gs.upgradeTower(t, TowerData.TOWER_MINE_ARMED);
		e = drop(EnemyData.WALKER, c, false, 1000);
		step(1);
		assertEquals(TowerData.TOWER_MINE_UNARMED, t.getType());
		assertEquals(1000 - TowerData.power(TowerData.TOWER_MINE_ARMED), e.getHealth());
		// The mine reverted to unarmed after the first blast, so a second walker on the same cell
		// takes no damage.
		Enemy second = drop(EnemyData.WALKER, c, false, 1000);
		step(5);
		assertEquals(1000, second.getHealth());
	}

	@Test
	public void enemyAndTowerSaveLoad() throws Exception {
		startGame();
		int[] c = freeCell(TowerData.TOWER_SLOW1);
		GameTower t = place(TowerData.TOWER_SLOW1, c);
		Enemy e = drop(EnemyData.TANK, c, true, 1000);
		step(12);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oout = new ObjectOutputStream(bos);
		e.saveState(oout);
		t.saveState(oout);
		// Hand-written records follow the real ones: an enemy record with an unknown type and ten
		// zero fields, then a tower record whose cell lies off the board.
		oout.writeInt(99); // an enemy of a type that does not exist
		for (int i = 0; i < 10; i++) oout.writeInt(0);
		oout.writeInt(1); // a tower at an off-board cell
		oout.writeInt(-1);
		for (int i = 0; i < 3; i++) oout.writeInt(1);
		oout.close();

		// load on a smaller grid: same cells, positions scaled
		int old_px = e.calcPixelX(), old_py = e.calcPixelY(), old_gx = e.getGridX(), old_gy = e.getGridY();
		// Loads on a 40-pixel grid instead of 70: cells stay the same and pixel positions scale,
		// e.g. 350 becomes 200, within one pixel of rounding. The finally block puts 70 back for
		// the other tests.
		G.GRID_PIXEL_SIZE = 40;
		G.updateGridDependentConstants();
		try {
			ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			Enemy e2 = new Enemy();
			assertTrue(e2.loadState(oin, gs));
			assertEquals(old_gx, e2.getGridX());
			assertEquals(old_gy, e2.getGridY());
			assertEquals(old_px * 40 / 70, e2.calcPixelX(), 1);
			assertEquals(old_py * 40 / 70, e2.calcPixelY(), 1);
			assertEquals(e.getOrientation(), e2.getOrientation());
			assertEquals(e.getHealth(), e2.getHealth());
			assertEquals(e.getMaxHealth(), e2.getMaxHealth());
			assertEquals(e.getSlowCounter(), e2.getSlowCounter());
			assertEquals(e.getFirstState(), e2.getFirstState());
			GameTower t2 = new GameTower();
			CollisionGrid cg = new CollisionGrid(gs.getLevelData().getGridWidth(), gs.getLevelData().getGridHeight());
			assertTrue(t2.loadState(oin, gs, cg));
			assertEquals(t.getType(), t2.getType());
			assertEquals(t.getGridX(), t2.getGridX());
			assertEquals(t.getGridY(), t2.getGridY());
			assertEquals(t.getDirection(), t2.getDirection());

			// Each bad record must fail to load and post a Load Error event.
			assertFalse(new Enemy().loadState(oin, gs));
			assertTrue(gs.getGameEventList(0).str.startsWith("Load Error"));
			assertFalse(new GameTower().loadState(oin, gs, cg));
			assertTrue(gs.getGameEventList(0).str.startsWith("Load Error"));
		} finally {
			G.GRID_PIXEL_SIZE = 70;
			G.updateGridDependentConstants();
		}
	}
}
