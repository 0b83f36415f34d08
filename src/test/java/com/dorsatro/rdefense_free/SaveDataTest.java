/*
 * Robolectric tests of saving and loading: the quick save written when a game stops, recovery from
 * a corrupt quick-save file, a debug save slot chosen on the debug screen, and export and import
 * of the preference backup. A playing state is built by starting a game with a tap, placing a
 * rocket tower near the first path start and stepping until the tower has killed and enemies are
 * on the map. Each save is then loaded through a fresh GameScreen and compared field by field.
 * Document pickers are never shown; their start-for-result requests are answered directly with a
 * file URI.
 */
package com.dorsatro.rdefense_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SaveDataTest {

	/** Starts a game by touch, builds a rocket tower next to the first path and plays until it has killed. */
	private static GameState playWithTower(GameScreen g) {
		// With the 800x480 dp, mdpi configuration, dp equal pixels, so (400, 240) is the middle of
		// the screen.
		g.tap(400, 240);
		GameState gs = g.state();
		assertEquals(GameState.GAME_RUNNING, gs.getRunState());
		LevelData ld = gs.getLevelData();
		int sx = ld.getStartX(0), sy = ld.getStartY(0);
		// Squares are tried in rings of distance 1 to 3 around the start; a failed placement
		// leaves the tower list null, and every loop stops once a tower exists.
		for (int d = 1; gs.getTowerList() == null && d < 4; d++) {
			for (int x = sx - d; gs.getTowerList() == null && x <= sx + d; x++) {
				for (int y = sy - d; gs.getTowerList() == null && y <= sy + d; y++) {
					gs.tryPlaceTower(TowerData.TOWER_ROCKET1, x, y);
				}
			}
		}
		assertNotNull(gs.getTowerList());
		// Event list 1 becoming non-null is taken as the tower's kill; each wait is bounded at
		// 3000 steps so the test fails rather than hangs.
		assertTrue("tower kills", g.stepUntil(() -> gs.getGameEventList(1) != null, 3000));
		// Waiting for enemies ensures the saved state has a non-empty enemy chain to count and
		// compare.
		assertTrue(g.stepUntil(() -> gs.getEnemyList() != null, 3000));
		return gs;
	}

	@Test
	public void gameSavedOnStopResumesPausedAsItWas() {
		GameScreen g = new GameScreen();
		GameState gs = playWithTower(g);
		GameTower t = gs.getTowerList();
		int level = gs.getLevelData().getLevelNum(), enemies = count(gs.getEnemyList());
		int tx = t.getGridX(), ty = t.getGridY(), type = t.getType();
		// Stopping the screen writes the quick save that the title screen then offers to resume.
		g.stop();
		assertTrue(QuickSave.saveAvailable());

		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		assertTrue(title.findViewById(R.id.resume_saved_game).isEnabled());
		title.findViewById(R.id.resume_saved_game).performClick();
		assertEquals(GameActivity.class.getName(),
				shadowOf(title).getNextStartedActivity().getComponent().getClassName());

		// A fresh GameScreen loads the quick save, which must come back paused with the same
		// level, enemies, tower and money.
		GameState loaded = new GameScreen().state();
		assertEquals(GameState.GAME_PAUSED, loaded.getRunState());
		assertEquals(level, loaded.getLevelData().getLevelNum());
		assertEquals(enemies, count(loaded.getEnemyList()));
		GameTower lt = loaded.findTowerAt(tx, ty);
		assertNotNull(lt);
		assertEquals(type, lt.getType());
		assertEquals(gs.getMoney(), loaded.getMoney());
	}

	@Test
	public void brokenQuickSaveIsDroppedAndGameRestarts() throws Exception {
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		// Mode 0 is MODE_PRIVATE; junk bytes in the quick-save file, with the available flag set,
		// force the loader onto a corrupt file.
		try (FileOutputStream out = title.openFileOutput("android_defense_qsave.bin", 0)) {
			out.write("not a save".getBytes());
		}
		SDBackup.editPrefs().putBoolean(C.QUICK_SAVE_AVAIL_PREF_STR, true).commit();
		GameState gs = new GameScreen().state();
		// A failed load clears the available flag and starts a new game from the start, with its
		// first event list present.
		assertFalse(QuickSave.saveAvailable());
		assertEquals(GameState.GAME_NOT_STARTED, gs.getRunState());
		assertNotNull(gs.getGameEventList(0));
	}

	@Test
	public void debugSlotIsLoadedOnceFromDebugScreen() {
		GameScreen g = new GameScreen();
		GameState gs = playWithTower(g);
		// With slot preference 2, saveState(gs, true) writes the state the debug screen later
		// loads as slot 2.
		SDBackup.editPrefs().putInt(C.DEBUG_SAVE_SLOT_PREF_STR, 2).commit();
		assertTrue(QuickSave.saveState(gs, true));
		int tx = gs.getTowerList().getGridX(), ty = gs.getTowerList().getGridY();
		g.controller.pause();
		// Clearing the quick save and resetting the slot to 0 means the later load can only come
		// from the slot picked on the debug screen.
		QuickSave.clearSave();
		SDBackup.editPrefs().putInt(C.DEBUG_SAVE_SLOT_PREF_STR, 0).commit();

		DebugActivity d = Robolectric.buildActivity(DebugActivity.class).setup().get();
		// Each level_up click raises the slot by one, so two clicks move from 0 to slot 2, as the
		// label shows.
		d.findViewById(R.id.level_up).performClick();
		d.findViewById(R.id.level_up).performClick();
		assertEquals(" Save Slot 2 ", ((TextView) d.findViewById(R.id.level_text)).getText().toString());
		d.findViewById(R.id.start_game).performClick();
		assertEquals(GameActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertTrue(SDBackup.getPrefs().getBoolean(C.DEBUG_SAVE_FLAG_PREF_STR, false));

		GameState loaded = new GameScreen().state();
		assertEquals(GameState.GAME_PAUSED, loaded.getRunState());
		assertNotNull(loaded.findTowerAt(tx, ty));
		// The flag is cleared by the load, so the debug slot is loaded once rather than on every
		// later start.
		assertFalse(SDBackup.getPrefs().getBoolean(C.DEBUG_SAVE_FLAG_PREF_STR, false));
	}

	@Test
	public void exportThenImportBringsSettingsBack() throws Exception {
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		// Difficulty 7 serves as a marker value that only a successful import can restore.
		SDBackup.editPrefs().putInt(C.DIFFICULTY_PREF_STR, 7).commit();
		File f = File.createTempFile("backup", ".bak");
		title.findViewById(R.id.export_save).performClick();
		pick(title, Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(f));
		assertTrue(f.length() > 0);

		SDBackup.editPrefs().putInt(C.DIFFICULTY_PREF_STR, 2).commit();
		importFile(title, Uri.fromFile(f));
		assertEquals(7, SDBackup.getPrefs().getInt(C.DIFFICULTY_PREF_STR, 0));
		assertTrue(((TextView) title.findViewById(R.id.reward_msg)).getText().length() > 0);

		// a broken file shows its message and changes nothing
		byte[] good = Files.readAllBytes(f.toPath());
		File cut = File.createTempFile("cut", ".bak");
		// Cutting the last 12 bytes is expected to give io_error, plain text invalid_file, and a
		// missing file open_error.
		Files.write(cut.toPath(), Arrays.copyOf(good, good.length - 12));
		File foreign = File.createTempFile("foreign", ".bak");
		Files.write(foreign.toPath(), "just some text".getBytes());
		Object[][] cases = {
			{ cut, R.string.io_error }, { foreign, R.string.invalid_file },
			{ new File(f.getParent(), "no-such-file.bak"), R.string.open_error } };
		// Marker 3 must survive every failing import unchanged.
		SDBackup.editPrefs().putInt(C.DIFFICULTY_PREF_STR, 3).commit();
		for (Object[] c : cases) {
			importFile(title, Uri.fromFile((File) c[0]));
			assertEquals(title.getString((Integer) c[1]),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals(3, SDBackup.getPrefs().getInt(C.DIFFICULTY_PREF_STR, 0));
		}
	}

	private static void importFile(TitleActivity title, Uri uri) {
		title.findViewById(R.id.import_save).performClick();
		// Import asks for confirmation first; idling the main looper runs the posted work that
		// starts the picker request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pick(title, Intent.ACTION_OPEN_DOCUMENT, uri);
	}

	private static void pick(TitleActivity title, String action, Uri uri) {
		// The next start-for-result request is checked for the expected action and answered with
		// RESULT_OK and the URI as its data.
		ShadowActivity.IntentForResult request = shadowOf(title).getNextStartedActivityForResult();
		assertEquals(action, request.intent.getAction());
		shadowOf(title).receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent().setData(uri));
	}

	/**
	 * Enemies form a singly linked chain through next; a null head counts as 0.
	 */
	private static int count(Enemy e) {
		int n = 0;
		for (; e != null; e = e.next) n++;
		return n;
	}
}
