package com.dorsatro.rdefense_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
			assertNotEquals(0, gs.getLevelData().getGridWidth());
			g.frame();
			g.stop();
		}
	}
}
