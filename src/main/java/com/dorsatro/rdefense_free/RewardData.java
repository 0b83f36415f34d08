package com.dorsatro.rdefense_free;

import android.content.SharedPreferences;
import android.content.res.Resources;

// SKELETON: to be completed
public final class RewardData {
	public static void init(Resources res) {}
	public static long getRewardPoints() { return 0; }
	public static long loadAndGetRewardPoints(int x) { return 0; }
	public static void increaseRewardPoints(int points, SharedPreferences.Editor se) {}
	public static void gameWon(SharedPreferences.Editor se) {}
	public static int rewardLevel(int idx) { return 0; }
	public static int rewardFactor(int idx) { return 0; }
	public static int applyAward(int base, int reward_idx) { return base; }
	public static String towerString(int reward_idx, Resources res) { return ""; }
	public static boolean isUnlockable(int idx) { return false; }
	public static String isBlocked(int idx, Resources res) { return null; }
	public static long nextLevelRewardCost(int idx) { return 0; }
	public static String nextLevelRewardString(int idx) { return ""; }
	public static String name(int idx) { return ""; }
	public static boolean tryReward(int idx) { return false; }
}
