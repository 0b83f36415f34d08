/*
 * Checks the player's persistent rules: reward unlocks bought with reward points, how bought
 * rewards scale values, points moving from a 32-bit to a 64-bit preference key, and achievement
 * thresholds, queueing and saved progress. It also times how long an achievement banner keeps
 * drawing. setUp builds a credits activity only to give SDBackup a context and the tests a
 * Resources object. Each test then writes preferences directly and calls init on RewardData or
 * AchievementData so that their static state is rebuilt from those preferences.
 */
package com.dorsatro.rdefense_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
	private Resources res;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Activity host = Robolectric.buildActivity(CreditsActivity.class).setup().get();
		SDBackup.init(host);
		prefs = SDBackup.getPrefs();
		res = host.getResources();
	}

	@Test
	public void flareIsBlockedUntilMinesAreUnlockedAndUnlocksHaveOneLevel() {
		// A million points keeps cost from being what blocks a purchase.
		prefs.edit().putLong(C.REWARD_POINTS_PREF_STR_64, 1000000).commit();
		RewardData.init(res);
		assertTrue(RewardData.isUnlockable(10) && RewardData.isUnlockable(22));
		// The block message names reward 10, the reward that 22 waits on. Once 10 is bought, the
		// block is null.
		String blocked = RewardData.isBlocked(22, res);
		assertTrue(blocked.contains(RewardData.name(10)));
		assertFalse(RewardData.tryReward(22));
		assertEquals(0, RewardData.rewardLevel(22));

		assertTrue(RewardData.tryReward(10));
		// A second purchase of the same reward fails, so a reward has one level.
		assertFalse(RewardData.tryReward(10));
		assertEquals(1, RewardData.rewardLevel(10));
		assertNull(RewardData.isBlocked(22, res));
		assertTrue(RewardData.tryReward(22));

		// levels survive a reload; points short of the cost refuse the purchase
		prefs.edit().putLong(C.REWARD_POINTS_PREF_STR_64, 1).commit();
		RewardData.init(res);
		assertEquals(1, RewardData.rewardLevel(22));
		// With 1 point, reward 0 is refused and the balance is left at 1.
		assertFalse(RewardData.tryReward(0));
		assertEquals(1, RewardData.getRewardPoints());
	}

	@Test
	public void applyAwardScalesByLevelAndReloadGetsShorter() {
		// Reward levels are written straight into the "ADRewardLevel" + index keys, with no
		// purchase made.
		prefs.edit().putInt("ADRewardLevel0", 2).putInt("ADRewardLevel2", 1)
				.putInt("ADRewardLevel4", 2).putInt("ADRewardLevel7", 2).commit();
		RewardData.init(res);
		assertEquals(70, RewardData.applyAward(50, 0));    // +40%
		assertTrue(RewardData.applyAward(1, 0) > 1);       // small powers still grow
		assertEquals(50, RewardData.applyAward(50, 1));    // not bought: unchanged
		// reload: a higher level means a shorter delay (reward 2 at level 1, reward 4 at level 2)
		int level1 = RewardData.applyAward(90, 2);
		int level2 = RewardData.applyAward(90, 4);
		assertTrue(0 < level2 && level2 < level1 && level1 < 90);
		assertEquals(10, RewardData.rewardFactor(7));      // extra start health
		assertEquals(0, RewardData.rewardFactor(8));
		assertNull(RewardData.towerString(1, res));
	}

	@Test
	public void pointsComeFromTheOlder32BitKeyUntilThe64BitKeyExists() {
		// Only the older 32-bit key holds points, and init reads it.
		prefs.edit().putInt(C.REWARD_POINTS_PREF_STR_32, 12345).commit();
		RewardData.init(res);
		assertEquals(12345, RewardData.getRewardPoints());

		SharedPreferences.Editor se = prefs.edit();
		// Adding points through the editor writes the total of 12350 under the 64-bit key.
		RewardData.increaseRewardPoints(5, se);
		se.commit();
		assertEquals(12350, prefs.getLong(C.REWARD_POINTS_PREF_STR_64, 0));
		prefs.edit().putInt(C.REWARD_POINTS_PREF_STR_32, 1).commit();
		// Once the 64-bit key exists, a changed 32-bit value is ignored.
		assertEquals(12350, RewardData.loadAndGetRewardPoints(0));
	}

	@Test
	public void achievementsAreEarnedAtTheirThresholdAndQueuedOnce() {
		AchievementData.init(res);
		AchievementData.increaseLevel(16, 999);              // 1,000 kills needed
		assertFalse(AchievementData.isAchieved(16));
		assertEquals(-1, AchievementData.dequeueEarned());
		AchievementData.increaseLevel(16, 1);
		// Achievement 16 is earned at 1000 kills and achievement 0 right after it. Repeat
		// increments queue nothing more, so the queue gives 16, then 0, then -1.
		AchievementData.increaseLevel(0, 1);
		AchievementData.increaseLevel(0, 1);
		AchievementData.increaseLevel(16, 1);
		assertEquals(16, AchievementData.dequeueEarned());
		assertEquals(0, AchievementData.dequeueEarned());
		assertEquals(-1, AchievementData.dequeueEarned());
		assertEquals(2, AchievementData.totalCount());
	}

	@Test
	public void progressIsKeptAcrossInitOnlyWhenSaved() {
		AchievementData.init(res);
		// Saved progress of 6000 survives init, so exactly 6000 + 3999 + 1 = 10000 earns
		// achievement 24. The unsaved 99 for achievement 19 is lost, so one more increment falls
		// short.
		AchievementData.increaseLevel(24, 6000);
		AchievementData.trySaveProgress();
		AchievementData.increaseLevel(19, 99);               // not saved
		AchievementData.init(res);
		AchievementData.increaseLevel(19, 1);
		assertFalse(AchievementData.isAchieved(19));
		AchievementData.increaseLevel(24, 3999);
		assertFalse(AchievementData.isAchieved(24));
		AchievementData.increaseLevel(24, 1);
		assertTrue(AchievementData.isAchieved(24));
		assertEquals(24, AchievementData.dequeueEarned());
	}

	@Test
	public void alertStaysUnfinishedWhileShowingThenFinishes() {
		G.NORMAL_FONT_SIZE = 20;
		G.PIXEL_WIDTH = 800;
		G.UI_PIXEL_SIZE = 40;
		AchievementData.init(res);
		GameEvent e = new GameEvent();
		e.init();
		e.var[0] = 87;
		Canvas c = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		Paint p = new Paint();
		int frames = 0;
		do {
			e.finished = true;                 // Display's marking must not end it
			AchievementAlert.draw(c, p, e, res);
			frames++;
		} while(!e.finished && frames < 1000);
		// The banner must keep drawing for more than 100 frames and end before 1000.
		assertTrue(frames > 100 && frames < 1000);
	}
}
