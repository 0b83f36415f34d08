package com.dorsatro.rdefense_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameRunTest {

	@Test
	public void levelSelectStartsAGameWhoseWavesWalkToTheExit() {
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		title.findViewById(R.id.new_game).performClick();
		assertEquals(LevelSelectActivity.class.getName(),
				shadowOf(title).getNextStartedActivity().getComponent().getClassName());
		LevelSelectActivity select = Robolectric.buildActivity(LevelSelectActivity.class).setup().get();
		select.findViewById(R.id.start_game).performClick();
		assertEquals(GameActivity.class.getName(),
				shadowOf(select).getNextStartedActivity().getComponent().getClassName());

		GameScreen g = new GameScreen();
		GameState gs = g.state();
		assertEquals(GameState.GAME_NOT_STARTED, gs.getRunState());
		g.tap(400, 240);
		assertEquals(GameState.GAME_RUNNING, gs.getRunState());
		assertTrue(g.stepUntil(() -> gs.getEnemyList() != null, 500));
		Enemy e = gs.getEnemyList();
		LevelData ld = gs.getLevelData();
		assertEquals(ld.getStartX(e.getPathNum()), e.getGridX());
		int x = e.calcPixelX(), y = e.calcPixelY();
		g.stepUntil(() -> false, 20);
		assertTrue(x != e.calcPixelX() || y != e.calcPixelY());
		g.frame();
		assertTrue(g.stepUntil(() -> gs.getLevelData().getLevelNum() == 2, 5000));
		assertTrue(gs.getGameEventList(5) != null);
	}

	@Test
	public void bothMapsCanBePlayedToGameWon() {
		for (int map : new int[] { 0, 6 }) {
			Robolectric.buildActivity(TitleActivity.class).setup();
			SDBackup.editPrefs().putInt(C.MAP_PREF_STR, map).putBoolean(C.SURVIVAL_MODE_STR, false).commit();
			GameScreen g = new GameScreen();
			GameState gs = g.state();
			assertEquals(map, gs.getLevelData().getLevelType());
			g.tap(400, 240);
			assertTrue(g.stepUntil(() -> gs.getRunState() == GameState.GAME_WON, 200000));
			g.step(1);
			if (map == 0) {
				// the first win is an achievement: its banner is queued and it is kept
				GameEvent alert = gs.getGameEventList(10);
				while (alert.var[0] != 0) alert = alert.next;
			}
			g.frame();
			g.stop();
		}
		AchievementData.init(RuntimeEnvironment.getApplication().getResources());
		assertTrue(AchievementData.isAchieved(0));
	}

	@Test
	public void screenControlsWorkOverTheGame() {
		// the star station map is larger than the screen, so it can be zoomed and scrolled
		Robolectric.buildActivity(TitleActivity.class).setup();
		SDBackup.editPrefs().putInt(C.MAP_PREF_STR, 6).commit();
		GameScreen g = new GameScreen();
		GameState gs = g.state();
		g.tap(400, 240);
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
		g.touch(MotionEvent.ACTION_DOWN, 400, 5);
		g.touch(MotionEvent.ACTION_MOVE, 450, 5);
		g.touch(MotionEvent.ACTION_MOVE, 500, 5);
		g.touch(MotionEvent.ACTION_UP, 500, 5);
		assertTrue((Integer) GameScreen.field(d, "scale") > scale);
		int xbase = (Integer) GameScreen.field(d, "xbase");
		g.touch(MotionEvent.ACTION_DOWN, 400, 200);
		g.touch(MotionEvent.ACTION_MOVE, 300, 200);
		g.touch(MotionEvent.ACTION_UP, 300, 200);
		assertTrue((Integer) GameScreen.field(d, "xbase") > xbase);

		Rect menu = (Rect) GameScreen.field(GameScreen.field(d, "menu_button"), "bounds");
		g.tap(menu.centerX(), menu.centerY());
		shadowOf(g.activity).clickMenuItem(GameActivity.SAVE_AND_QUIT_ID);
		assertTrue(g.activity.isFinishing());
		assertTrue(QuickSave.saveAvailable());
	}
}
