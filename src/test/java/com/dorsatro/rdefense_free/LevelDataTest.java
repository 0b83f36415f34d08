/*
 * Checks LevelData on its own, without a running game. The tests cover which map level select
 * shows, where map overlays sit in world pixels, how waves spawn and end in normal and survival
 * play, how a two-path wave alternates and resumes, and that saved state round-trips while corrupt
 * input is refused. Most tests call init with a map number, then generateLevel with a difficulty
 * and survival flag, and then drive spawns through nextState via runWave. Grid and screen sizes
 * are static fields of G, so the tests that depend on them set those fields first.
 */
package com.dorsatro.rdefense_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {

	// spawns (type * 10 + path) over the states until the wave is fully out
	private static List<Integer> runWave(LevelData ld) {
		List<Integer> spawns = new ArrayList<>();
		// The 10000-state cap turns a wave that never ends into a failed assertion instead of a
		// hang.
		for (int s = 0; s < 10000 && !ld.levelHasEnded(); ++s) {
			ld.nextState();
			if (ld.getUnitType() >= 0) {
				// Type times ten plus path packs both into one number, so type 3 on path 1 gives
				// 31. Paths stay distinct only while their numbers are below 10.
				spawns.add(ld.getUnitType() * 10 + ld.getUnitPathNum());
			}
		}
		assertTrue(ld.levelHasEnded());
		// One more state after the wave has ended must spawn nothing.
		ld.nextState();
		assertEquals(-1, ld.getUnitType());
		return spawns;
	}

	@Test
	public void levelSelectShowsBothMapsBeforeMetricsAreSet() {
		// A negative grid size stands for the state before any frame has set the metrics.
		G.GRID_PIXEL_SIZE = -12345;
		LevelSelectActivity a = Robolectric.buildActivity(LevelSelectActivity.class).setup().get();
		TextView map_text = a.findViewById(R.id.map_text);
		assertEquals("Classic", map_text.getText().toString());
		// Pressing map_up twice goes from Classic to Star Station and back to the classic image,
		// so exactly two maps cycle.
		a.findViewById(R.id.map_up).performClick();
		assertEquals("Star Station", map_text.getText().toString());
		assertEquals(R.drawable.star_station_level, LevelData.getImageID());
		a.findViewById(R.id.map_up).performClick();
		assertEquals(R.drawable.basic_level_classic, LevelData.getImageID());
	}

	@Test
	public void mapCuesUseWorldPixels() {
		G.GRID_PIXEL_SIZE = 40;
		G.PIXEL_WIDTH = 800;
		G.PIXEL_HEIGHT = 480;
		LevelData ld = new LevelData(0);
		ld.init(0);
		assertNull(ld.getStarfield());
		ld.init(6);
		assertNotNull(ld.getStarfield());
		LevelOverlay[] lo = ld.getLevelUnderlays();
		assertEquals(3, lo.length); // two starts, one exit
		// Underlay positions are grid cells times the 40-pixel size: the second start is at row 8
		// and the exit at column 17.
		assertEquals(8 * 40, lo[1].y);
		assertEquals(R.drawable.path_exit, lo[2].image_id);
		assertEquals(17 * 40, lo[2].x);
	}

	@Test
	public void normalGameEndsAfterLastLevel() {
		LevelData ld = new LevelData(0);
		ld.init(0);
		ld.generateLevel(3, false);
		int first = runWave(ld).size();
		int last = 0;
		int levels = 1;
		// nextLevel returns false after the last level, which is level 20 here.
		while (ld.nextLevel()) {
			++levels;
			last = runWave(ld).size();
		}
		assertEquals(20, levels);
		assertEquals(20, ld.getLevelNum());
		assertTrue(last > first);
	}

	@Test
	public void survivalNeverRunsOutAndGetsHarder() {
		LevelData ld = new LevelData(0);
		ld.init(0);
		ld.generateLevel(LevelDataGenerator.getSurvivalDifficultyLevel(1), true);
		for (int i = 0; i < 60; ++i) {
			runWave(ld);
			// In survival, nextLevel keeps returning true through 60 levels.
			assertTrue(ld.nextLevel());
		}
		assertEquals(61, ld.getLevelNum());
		assertTrue(LevelDataGenerator.getSurvivalDifficultyLevel(61)
				> LevelDataGenerator.getSurvivalDifficultyLevel(1));
		assertTrue(runWave(ld).size() > LevelDataGenerator.waveUnits(1, 0, true).length);
	}

	@Test
	public void twoPathWaveAlternatesPathsAndResumeKeepsProgress() {
		LevelData ld = new LevelData(0);
		ld.init(6);
		ld.generateLevel(0, false);
		List<Integer> whole = runWave(ld);
		for (int i = 0; i < whole.size(); ++i) {
			// Spawns alternate between paths, so even-indexed spawns use path 0 and odd-indexed
			// spawns use path 1.
			assertEquals(i % 2, whole.get(i) % 10);
		}

		ld.init(6);
		ld.generateLevel(0, false);
		List<Integer> part = new ArrayList<>();
		while (part.size() < 3) {
			ld.nextState();
			if (ld.getUnitType() >= 0) {
				part.add(ld.getUnitType() * 10 + ld.getUnitPathNum());
			}
		}
		// Calling generateLevel again in mid-wave must continue after the three spawns already
		// made rather than restart the wave.
		ld.generateLevel(0, false); // resume
		part.addAll(runWave(ld));
		assertEquals(whole, part);
	}

	@Test
	public void saveLoadRoundTrip() throws Exception {
		LevelData ld = new LevelData(0);
		ld.init(6);
		ld.generateLevel(5, false);
		runWave(ld);
		ld.nextLevel();
		for (int s = 0; s < 40; ++s) {
			ld.nextState();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream oout = new ObjectOutputStream(bytes);
		ld.saveState(oout);
		oout.close();

		LevelData loaded = new LevelData(0);
		// The target is set up on map 0, so the load itself must restore map 6 and level 2.
		loaded.init(0);
		assertTrue(loaded.loadState(new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())), new GameState(5, 0, false)));
		loaded.generateLevel(5, false);
		assertEquals(6, loaded.getLevelType());
		assertEquals(2, loaded.getLevelNum());
		assertEquals(2, loaded.getPathCount());
		// The saved and the loaded level must spawn the same remainder of the wave.
		assertEquals(runWave(ld), runWave(loaded));
	}

	@Test
	public void corruptLevelDataIsRefused() throws Exception {
		// Each of these short int sequences must be refused, and a "Load Error" event must be
		// queued in event list 0.
		int[][] bad = { { 99, 1, 0, 0 }, { 0, 0, 0, 0 }, { 0, 1, -3, 0 } };
		for (int[] values : bad) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream oout = new ObjectOutputStream(bytes);
			for (int v : values) {
				oout.writeInt(v);
			}
			oout.close();
			GameState gs = new GameState(0, 0, false);
			assertFalse(new LevelData(0).loadState(new ObjectInputStream(
					new ByteArrayInputStream(bytes.toByteArray())), gs));
			assertTrue(gs.getGameEventList(0).str.startsWith("Load Error"));
		}
	}
}
