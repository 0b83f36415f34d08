package com.dorsatro.rdefense_free;

import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Reward points and the permanent rewards bought with them. Points and reward levels are kept in
 * SDBackup's preferences. The free version caps every reward at C.FREE_UPGRADE_MAX.
 */
public final class RewardData {
	public static final int REWARD_COUNT = 23;
	private static final String REWARD_LEVEL_PREF_STR = "ADRewardLevel";

	// unlock-type rewards have a single level
	private static final boolean[] unlockable = {
		false, false, false, false, false, false, false, false, false,
		true, true, true, true, true, true, true, true,
		false, false, false, false, false,
		true
	};

	// reload rewards: a higher level means a shorter delay
	private static final boolean[] reload = {
		false, false, true, true, true, false, false, false, false,
		false, false, false, false, false, false, false, false,
		false, false, false, false, false,
		false
	};

	// effect per level: percent for scaled rewards, health (7) and money (8) for start bonuses
	private static final int[] level_step = {
		20, 20, 15, 15, 15, 20, 20, 5, 25,
		1, 1, 1, 1, 1, 1, 1, 1,
		20, 20, 20, 20, 20,
		1
	};

	// points for the first level; level n costs base * n * n
	private static final int[] base_cost = {
		5000, 8000, 6000, 6000, 6000, 6000, 5000, 10000, 10000,
		25000, 25000, 15000, 20000, 15000, 20000, 20000, 15000,
		6000, 6000, 8000, 8000, 6000,
		30000
	};

	// reward that must be bought first, -1 when none (flares need mines)
	private static final int[] blocked_by = {
		-1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1,
		10
	};

	private static int[] reward_levels = new int[REWARD_COUNT];
	private static long reward_points;
	private static String[] names;
	private static String[] next_strings;

	public static void init(Resources res) {
		names = res.getStringArray(R.array.pd_reward_names);
		next_strings = res.getStringArray(R.array.pd_reward_next);
		SharedPreferences prefs = SDBackup.getPrefs();
		for(int idx = 0; idx < REWARD_COUNT; idx++) {
			reward_levels[idx] = prefs.getInt(REWARD_LEVEL_PREF_STR + idx, 0);
		}
		loadAndGetRewardPoints(0);
	}

	public static long getRewardPoints() {
		return reward_points;
	}

	/**
	 * Reloads the points from the preferences. The 64-bit key wins; without it the older 32-bit
	 * key is read, and without either the given default.
	 */
	public static long loadAndGetRewardPoints(int default_points) {
		SharedPreferences prefs = SDBackup.getPrefs();
		if(prefs.contains(C.REWARD_POINTS_PREF_STR_64)) {
			reward_points = prefs.getLong(C.REWARD_POINTS_PREF_STR_64, default_points);
		} else {
			reward_points = prefs.getInt(C.REWARD_POINTS_PREF_STR_32, default_points);
		}
		return reward_points;
	}

	public static void increaseRewardPoints(int points, SharedPreferences.Editor se) {
		reward_points += points;
		se.putLong(C.REWARD_POINTS_PREF_STR_64, reward_points);
	}

	/**
	 * Records the highest difficulty level a game was won at.
	 */
	public static void gameWon(SharedPreferences.Editor se) {
		SharedPreferences prefs = SDBackup.getPrefs();
		int level = prefs.getInt(C.DIFFICULTY_PREF_STR, 0);
		if(level > prefs.getInt(C.MAX_LEVEL_WON_STR, 0)) {
			se.putInt(C.MAX_LEVEL_WON_STR, level);
		}
	}

	public static int rewardLevel(int idx) {
		return reward_levels[idx];
	}

	/**
	 * The reward's effect at its current level: percent for scaled rewards, extra start health
	 * for 7 and extra start money for 8.
	 */
	public static int rewardFactor(int idx) {
		return reward_levels[idx] * level_step[idx];
	}

	/**
	 * Scales base by the reward's level: reload rewards shorten the delay, the others raise the
	 * value (rounded up, so small values still grow).
	 */
	public static int applyAward(int base, int reward_idx) {
		int percent = rewardFactor(reward_idx);
		if(reload[reward_idx]) {
			return base * 100 / (100 + percent);
		}
		return base + (base * percent + 99) / 100;
	}

	/**
	 * Upgrade text shown on a tower's upgrade button, null while the reward is not bought.
	 */
	public static String towerString(int reward_idx, Resources res) {
		if(reward_levels[reward_idx] == 0)
			return null;
		return String.format(res.getStringArray(R.array.pd_reward_tower)[reward_idx],
				reward_levels[reward_idx]);
	}

	public static boolean isUnlockable(int idx) {
		return unlockable[idx];
	}

	/**
	 * Returns the text naming the reward that must be bought first, or null when not blocked.
	 */
	public static String isBlocked(int idx, Resources res) {
		int blocker = blocked_by[idx];
		if(blocker < 0 || reward_levels[blocker] > 0)
			return null;
		return res.getString(R.string.pd_reward_needs, names[blocker]);
	}

	public static long nextLevelRewardCost(int idx) {
		long next = reward_levels[idx] + 1;
		return base_cost[idx] * next * next;
	}

	public static String nextLevelRewardString(int idx) {
		return String.format(next_strings[idx], (reward_levels[idx] + 1) * level_step[idx]);
	}

	public static String name(int idx) {
		return names[idx];
	}

	/**
	 * Buys the reward's next level when it is not blocked, below its last level (one for an
	 * unlock, the free version's cap C.FREE_UPGRADE_MAX otherwise) and affordable; stores the
	 * points and level.
	 */
	public static boolean tryReward(int idx) {
		int level = reward_levels[idx];
		long cost = nextLevelRewardCost(idx);
		int blocker = blocked_by[idx];
		if((blocker >= 0 && reward_levels[blocker] == 0) ||
				level >= (unlockable[idx] ? 1 : C.FREE_UPGRADE_MAX) ||
				cost > reward_points) {
			return false;
		}

		reward_points -= cost;
		reward_levels[idx] = level + 1;

		SharedPreferences.Editor se = SDBackup.editPrefs();
		se.putLong(C.REWARD_POINTS_PREF_STR_64, reward_points);
		se.putInt(REWARD_LEVEL_PREF_STR + idx, reward_levels[idx]);
		SDBackup.commitPrefs(se);
		return true;
	}
}
