/*
 * Robolectric tests drive the options, reward, achievement, credits and title screens, checking
 * both what the screen does (the next started activity, finishing, view state) and what ends up in
 * the stored preferences. Several tests first build a CreditsActivity only to have a context for
 * seeding preferences through SDBackup, and they commit those values before the screen under test
 * is built, because that screen reads them while it is set up. The small helpers find rows,
 * buttons and badges by position, so they depend on how the activities lay out their tables.
 */
package com.dorsatro.rdefense_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

	/**
	 * SDBackup.init is called on every use, so any live activity can serve as the context,
	 * including one built only as a host.
	 */
	private static SharedPreferences prefs(Activity a) {
		SDBackup.init(a);
		return SDBackup.getPrefs();
	}

	private static OptionsActivity startOptions() {
		// The caller extra decides where saving leads; the save assertion below expects
		// LevelSelectActivity for this value.
		Intent i = new Intent().putExtra("CALLER", OptionsActivity.CALLER_LEVEL_SELECT);
		return Robolectric.buildActivity(OptionsActivity.class, i).setup().get();
	}

	private static CheckBox optionBox(Activity a, int idx) {
		// Row index equals the option number: row 5 is stored under "ADOption5", and its CheckBox
		// is the row's second child.
		TableRow row = (TableRow) ((TableLayout) a.findViewById(R.id.options_table)).getChildAt(idx);
		return (CheckBox) row.getChildAt(1);
	}

	@Test
	public void optionsAreSavedAndReadBackAndBackLeavesWithoutSaving() {
		OptionsActivity a = startOptions();
		assertTrue(optionBox(a, 0).isChecked());    // sound on by default
		assertFalse(optionBox(a, 5).isChecked());   // battery gauge off by default
		optionBox(a, 5).setChecked(true);
		a.findViewById(R.id.save_options).performClick();
		assertEquals(LevelSelectActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertTrue(prefs(a).getBoolean("ADOption5", false));

		OptionsActivity b = startOptions();
		assertTrue(optionBox(b, 5).isChecked());
		optionBox(b, 5).setChecked(false);
		// Back after unchecking must finish without writing, so re-reading OptionsData from
		// resources still yields true for option 5.
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
		OptionsData.init(b.getResources());
		assertTrue(OptionsData.optionValue(5));
	}

	private static RewardActivity startRewards(long points) {
		Activity host = Robolectric.buildActivity(CreditsActivity.class).setup().get();
		// commit writes synchronously, so the RewardActivity built next reads the seeded points
		// during its setup.
		prefs(host).edit().putLong(C.REWARD_POINTS_PREF_STR_64, points).commit();
		return Robolectric.buildActivity(RewardActivity.class).setup().get();
	}

	private static String rowText(Activity a, int idx) {
		// The button is found by id and its parent row's first child holds the text showing cost
		// and description.
		TableRow row = (TableRow) a.findViewById(32768 + idx).getParent();
		return ((TextView) row.getChildAt(0)).getText().toString();
	}

	@Test
	public void buyingARewardSpendsPointsAndRefreshesTheRow() {
		RewardActivity a = startRewards(100000);
		// This is the cost of reward 0's first level, formatted as the row shows it.
		String cost = NumberFormatter.format(RewardData.nextLevelRewardCost(0));
		assertTrue(rowText(a, 0).contains(cost));
		a.findViewById(32768).performClick();

		assertEquals(1, RewardData.rewardLevel(0));
		// Stripping non-digits turns the formatted cost back into a number, so a cost shown as
		// "1,500" would leave 100000 - 1500 = 98500.
		long left = 100000 - Long.parseLong(cost.replaceAll("[^0-9]", ""));
		assertEquals(left, RewardData.getRewardPoints());
		assertEquals(left, prefs(a).getLong(C.REWARD_POINTS_PREF_STR_64, 0));
		// After buying, the row must show the next level's cost and description instead of the one
		// just bought.
		assertTrue(rowText(a, 0).contains(NumberFormatter.format(RewardData.nextLevelRewardCost(0))));
		assertTrue(rowText(a, 0).contains(RewardData.nextLevelRewardString(0)));
	}

	@Test
	public void freeVersionCapAtLevelTwoDisablesTheButton() {
		// Ten million points are enough that only the level cap, not the balance, can stop a
		// purchase.
		RewardActivity a = startRewards(10000000);
		Button b = (Button) a.findViewById(32768 + 1);
		b.performClick();
		b.performClick();
		assertEquals(2, RewardData.rewardLevel(1));
		long points = RewardData.getRewardPoints();
		assertTrue(b.isEnabled());

		// The third click buys nothing; it disables the button and replaces the description with
		// the upgrade message.
		b.performClick();
		assertFalse(b.isEnabled());
		assertEquals(a.getString(R.string.ra_upgrade_message),
				((TextView) a.findViewById(R.id.reward_description)).getText().toString());
		// the cap holds in RewardData itself too
		assertFalse(RewardData.tryReward(1));
		assertEquals(2, RewardData.rewardLevel(1));
		// An unchanged balance confirms a refused reward spends no points.
		assertEquals(points, RewardData.getRewardPoints());
	}

	@Test
	public void earnedAchievementShowsAsEarned() {
		Activity host = Robolectric.buildActivity(CreditsActivity.class).setup().get();
		// Called only so SDBackup is initialised before AchievementData reads and saves progress.
		prefs(host);
		AchievementData.init(host.getResources());
		// as GameState.gameWonAchievements and endGame do for a first win on map 1
		AchievementData.increaseLevel(0, 1);
		AchievementData.increaseLevel(36, 1);
		// Progress must be saved here, because the AchievementActivity built next loads it from
		// storage.
		AchievementData.trySaveProgress();

		AchievementActivity a = Robolectric.buildActivity(AchievementActivity.class).setup().get();
		assertEquals(a.getString(R.string.achievement_activity_achievement_points_singular),
				((TextView) a.findViewById(R.id.reward_title)).getText().toString());
		TableLayout table = (TableLayout) a.findViewById(R.id.rewards_table);
		// The table is expected to hold 88 rows; row 36 stays pending even though its level was
		// raised by one.
		assertEquals(88, table.getChildCount());
		assertEquals(R.drawable.achievement_earned, badge(table, 0));
		assertEquals(R.drawable.achievement_pending, badge(table, 36));
	}

	private static int badge(TableLayout table, int idx) {
		ImageView iv = (ImageView) ((TableRow) table.getChildAt(idx)).getChildAt(1);
		// The shadow keeps the resource id the drawable was created from, which allows comparing
		// against R.drawable ids.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void creditsBackButtonAndKeyReturnToTitle() {
		CreditsActivity a = Robolectric.buildActivity(CreditsActivity.class).setup().get();
		a.findViewById(R.id.go_back).performClick();
		assertEquals(TitleActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		CreditsActivity b = Robolectric.buildActivity(CreditsActivity.class).setup().get();
		// A true return means the credits screen consumed the back key itself.
		assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(TitleActivity.class.getName(),
				shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
	}

	@Test
	public void crashedLastRunTurnsHighQualityOffOnceAndShowsTheDialog() {
		Activity host = Robolectric.buildActivity(CreditsActivity.class).setup().get();
		// A false started-OK flag makes TitleActivity treat the last run as crashed, so it shows a
		// dialog and turns option 8 off in memory and in preferences.
		prefs(host).edit().putBoolean(C.GAME_STARTED_OK_PREF_STR, false).commit();

		TitleActivity t = Robolectric.buildActivity(TitleActivity.class).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		assertFalse(OptionsData.optionValue(8));
		assertFalse(prefs(t).getBoolean("ADOption8", true));

		d.dismiss();
		// A second start must not show the dialog again; the latest dialog is still the dismissed
		// one.
		Robolectric.buildActivity(TitleActivity.class).setup().get();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
