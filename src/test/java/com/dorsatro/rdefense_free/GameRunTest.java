/*
 * Drives the game end to end under Robolectric on an 800 by 480 landscape screen. The tests go
 * from the title and level-select screens into a running game, play waves until the game is lost,
 * play scripted turns until a win on maps 0 and 6, and work the on-screen buttons and touch
 * gestures. Each test builds a GameScreen, which starts GameActivity and draws its first frames.
 * It then advances play by calling nextState on the GameState read from the view, without waiting
 * on real time. Preferences are written through SDBackup after a title activity is set up and
 * before the GameScreen is built, so the new game starts with them.
 */
package com.dorsatro.rdefense_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.graphics.Rect;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The qualifiers fix the screen at 800 by 480, so a tap at (400, 240) lands in its middle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameRunTest {

	@Test
	public void levelSelectStartsAGameWhoseWavesWalkToTheExit() {
		// A click only records the next intent on the shadow, so each following activity is built
		// separately instead of being followed.
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		title.findViewById(R.id.new_game).performClick();
		assertEquals(LevelSelectActivity.class.getName(),
				shadowOf(title).getNextStartedActivity().getComponent().getClassName());
		LevelSelectActivity select = Robolectric.buildActivity(LevelSelectActivity.class).setup().get();
		select.findViewById(R.id.start_game).performClick();
		assertEquals(GameActivity.class.getName(),
				shadowOf(select).getNextStartedActivity().getComponent().getClassName());

		// The constructor draws two frames, which load the game but leave it waiting for the first
		// tap.
		GameScreen g = new GameScreen();
		GameState gs = g.state();
		assertEquals(GameState.GAME_NOT_STARTED, gs.getRunState());
		g.tap(400, 240);
		assertEquals(GameState.GAME_RUNNING, gs.getRunState());
		// Enemies appear only after some states, so up to 500 steps are allowed for the first one
		// to reach the head of the enemy list.
		assertTrue(g.stepUntil(() -> gs.getEnemyList() != null, 500));
		Enemy e = gs.getEnemyList();
		LevelData ld = gs.getLevelData();
		// A new enemy begins at the start column of the path it walks.
		assertEquals(ld.getStartX(e.getPathNum()), e.getGridX());
		int x = e.calcPixelX(), y = e.calcPixelY();
		// A condition that never holds makes this a fixed advance of 20 states, after which the
		// enemy's pixel position must differ.
		g.stepUntil(() -> false, 20);
		assertTrue(x != e.calcPixelX() || y != e.calcPixelY());
		g.frame();
		// With no towers built, the first wave runs out and the level number moves to 2 within
		// 5000 states.
		assertTrue(g.stepUntil(() -> gs.getLevelData().getLevelNum() == 2, 5000));
		assertTrue(gs.getGameEventList(5) != null);
		// each enemy through costs a life, and with none left the game is lost
		assertTrue(gs.getHealth() < 20);
		// Undefended, the enemies keep leaking until the game is lost. After the loss the test
		// expects the health to read 20.
		assertTrue(g.stepUntil(() -> gs.getRunState() == GameState.GAME_LOST, 20000));
		assertEquals(20, gs.getHealth());
		// Stepping a game that has already been lost must not throw.
		g.step(10);
	}

	@Test
	public void keepScreenOnHoldsTheWakeLockAgainAfterARestart() {
		Robolectric.buildActivity(TitleActivity.class).setup();
		// ADOption3 is the keep-screen-on option that this test is named for.
		SDBackup.editPrefs().putBoolean("ADOption3", true).commit();
		GameScreen g = new GameScreen();
		// The most recent wake lock is the one the new game took.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		g.stop();
		assertFalse(lock.isHeld());
		// Starting and resuming the same controller again must re-acquire that same lock object.
		g.controller.start().resume();
		assertTrue(lock.isHeld());
	}

	@Test
	public void bothMapsCanBePlayedToGameWon() {
		for (int map : new int[] { 0, 6 }) {
			Robolectric.buildActivity(TitleActivity.class).setup();
			// Survival is off so the wave sequence has a last level that can be won.
			SDBackup.editPrefs().putInt(C.MAP_PREF_STR, map).putBoolean(C.SURVIVAL_MODE_STR, false).commit();
			GameScreen g = new GameScreen();
			GameState gs = g.state();
			assertEquals(map, gs.getLevelData().getLevelType());
			g.tap(400, 240);
			// A purchase on every fifth state leaves kills time to earn money in between. The
			// 20000 cap ends a losing strategy at the assertion below instead of hanging.
			for (int i = 0; i < 20000 && gs.getRunState() != GameState.GAME_WON; i++) {
				if (i % 5 == 0) buy(gs);
				gs.nextState();
			}
			assertEquals(GameState.GAME_WON, gs.getRunState());
			g.step(1);
			if (map == 0) {
				// the first win is an achievement: its banner is queued and it is kept
				GameEvent alert = gs.getGameEventList(10);
				while (alert.var[0] != 0) alert = alert.next;
			}
			g.frame();
			g.stop();
		}
		// Reloading achievement data from resources must still show achievement 0, so the first
		// win was stored and not only kept in memory.
		AchievementData.init(RuntimeEnvironment.getApplication().getResources());
		assertTrue(AchievementData.isAchieved(0));
		// the wins banked reward points, which the title screen shows
		long points = SDBackup.getPrefs().getLong(C.REWARD_POINTS_PREF_STR_64, 0);
		assertTrue(points > 0);
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		assertTrue(((TextView) title.findViewById(R.id.reward_msg)).getText().toString()
				.endsWith(" " + NumberFormatter.format(points)));
	}

	/**
	 * Each pair is a from-type and a to-type, tried in order: guns to level 2, guns to level 3,
	 * then rockets likewise.
	 */
	private static final int[][] UPGRADES = {
		{ TowerData.TOWER_GUN1, TowerData.TOWER_GUN2 }, { TowerData.TOWER_GUN2, TowerData.TOWER_GUN3 },
		{ TowerData.TOWER_ROCKET1, TowerData.TOWER_ROCKET2 }, { TowerData.TOWER_ROCKET2, TowerData.TOWER_ROCKET3 } };

	/*
	 * A player's turn with the money earned: anti-air ahead of the flyer levels, a maze of guns
	 * across the way, their upgrades, then rockets.
	 */
	private static void buy(GameState gs) {
		int level = gs.getLevelData().getLevelNum(), towers = 0, anti_air = 0, guns = 0;
		for (GameTower t = gs.getTowerList(); t != null; t = t.next) {
			towers++;
			if (t.getType() == TowerData.TOWER_ANTIAIR1 || t.getType() == TowerData.TOWER_ANTIAIR2) anti_air++;
			if (t.getType() == TowerData.TOWER_GUN1) guns++;
		}
		// Flyers count as near when the level modulo 5 is 2, 3 or 4. For example, level 7 gives 2
		// and qualifies, while level 10 gives 0 and does not.
		boolean flyers_near = level % 5 >= 2;
		// Once four towers stand, anti-air is wanted up to 1 + level / 3, so level 7 wants 3.
		// Anti-air comes only from upgrading a TOWER_GUN1, so a gun is placed first when none is
		// left to convert.
		if (flyers_near && towers >= 4 && anti_air < 1 + level / 3) {
			if (guns == 0) place(gs, TowerData.TOWER_GUN1);
			else upgrade(gs, TowerData.TOWER_GUN1, TowerData.TOWER_ANTIAIR1);
			// The turn ends here whether or not there was money, so nothing else is bought while
			// anti-air is short.
			return;
		}
		if (flyers_near && upgrade(gs, TowerData.TOWER_ANTIAIR1, TowerData.TOWER_ANTIAIR2)) return;
		// The first eight towers are all basic guns, which lay the maze.
		if (towers < 8) {
			place(gs, TowerData.TOWER_GUN1);
			return;
		}
		for (int[] u : UPGRADES) {
			if (upgrade(gs, u[0], u[1])) return;
		}
		// After the upgrades, rockets are added until 16 towers stand, then guns again.
		place(gs, towers < 16 ? TowerData.TOWER_ROCKET1 : TowerData.TOWER_GUN1);
	}

	private static boolean upgrade(GameState gs, int from, int to) {
		// Money is tested against the cost of the target type. The first tower of the from-type is
		// upgraded. False means no such tower or too little money.
		for (GameTower t = gs.getTowerList(); t != null && gs.getMoney() >= TowerData.cost(to); t = t.next) {
			if (t.getType() == from) {
				gs.upgradeTower(t, to);
				return true;
			}
		}
		return false;
	}

	/* builds on the free cell nearest a start's straight line to the exit (leftmost first), across the way */
	private static void place(GameState gs, int type) {
		if (gs.getMoney() < TowerData.cost(type)) return;
		LevelData ld = gs.getLevelData();
		// The exit is taken as the right edge at mid-height; on map 0's 16 by 10 grid this gives
		// (15,5).
		int ex = ld.getGridWidth() - 1, ey = ld.getGridHeight() / 2;
		int best = Integer.MAX_VALUE;
		int bx = -1, by = -1;
		for (int x = 0; x < ld.getGridWidth(); x++) {
			for (int y = 0; y < ld.getGridHeight(); y++) {
				if (gs.findTowerAt(x, y) != null || !gs.checkTowerPlacement(x, y, type, true)) continue;
				for (int p = 0; p < ld.getPathCount(); p++) {
					int sx = ld.getStartX(p), sy = ld.getStartY(p);
					// The detour start-to-cell plus cell-to-exit minus start-to-exit is zero on
					// the straight line and grows away from it. It is truncated, multiplied by 100
					// and x is added, so cells within one unit of detour are ordered left first.
					// For start (0,4) and cell (3,4): 3 + 12.04 - 15.03 truncates to 0, giving d =
					// 3.
					int d = (int) (Math.hypot(x - sx, y - sy) + Math.hypot(x - ex, y - ey)
							- Math.hypot(ex - sx, ey - sy)) * 100 + x;
					if (d < best) {
						best = d;
						bx = x;
						by = y;
					}
				}
			}
		}
		// Nothing is built when no free cell passed the placement check.
		if (bx >= 0) gs.tryPlaceTower(type, bx, by);
	}

	@Test
	public void screenControlsWorkOverTheGame() {
		// the star station map is larger than the screen, so it can be zoomed and scrolled
		Robolectric.buildActivity(TitleActivity.class).setup();
		SDBackup.editPrefs().putInt(C.MAP_PREF_STR, 6).commit();
		GameScreen g = new GameScreen();
		GameState gs = g.state();
		g.tap(400, 240);
		// The display's button bounds are read by reflection so that taps land on the drawn
		// buttons.
		Display d = (Display) g.member("game_display");
		Rect pause = (Rect) GameScreen.field(GameScreen.field(d, "pause_button"), "bounds");
		g.tap(pause.centerX(), pause.centerY());
		assertEquals(GameState.GAME_PAUSED, gs.getRunState());
		g.tap(pause.centerX(), pause.centerY());
		assertEquals(GameState.GAME_RUNNING, gs.getRunState());
		Rect ff = (Rect) GameScreen.field(GameScreen.field(d, "ff_button"), "bounds");
		g.tap(ff.centerX(), ff.centerY());
		assertEquals(GameState.GAME_FAST_FWD, gs.getRunState());

		// zoom in with the bar along the top, then drag the map
		int scale = (Integer) GameScreen.field(d, "scale");
		// A drag of 100 pixels to the right along the top bar must raise the zoom scale.
		g.touch(MotionEvent.ACTION_DOWN, 400, 5);
		g.touch(MotionEvent.ACTION_MOVE, 450, 5);
		g.touch(MotionEvent.ACTION_MOVE, 500, 5);
		g.touch(MotionEvent.ACTION_UP, 500, 5);
		assertTrue((Integer) GameScreen.field(d, "scale") > scale);
		int xbase = (Integer) GameScreen.field(d, "xbase");
		// A drag of 100 pixels to the left over the map must raise xbase.
		g.touch(MotionEvent.ACTION_DOWN, 400, 200);
		g.touch(MotionEvent.ACTION_MOVE, 300, 200);
		g.touch(MotionEvent.ACTION_UP, 300, 200);
		assertTrue((Integer) GameScreen.field(d, "xbase") > xbase);

		Rect menu = (Rect) GameScreen.field(GameScreen.field(d, "menu_button"), "bounds");
		g.tap(menu.centerX(), menu.centerY());
		// Save-and-quit from the menu finishes the activity and leaves a quick save behind.
		shadowOf(g.activity).clickMenuItem(GameActivity.SAVE_AND_QUIT_ID);
		assertTrue(g.activity.isFinishing());
		assertTrue(QuickSave.saveAvailable());
	}
}
