package com.dorsatro.rdefense_free;

import android.content.res.Resources;

// SKELETON: to be completed
public final class AchievementData {
	public static void init(Resources res) {}
	public static void increaseLevel(int id, int amount) {}
	public static int dequeueEarned() { return -1; }
	public static void trySaveProgress() {}
	public static boolean isAchieved(int id) { return false; }
	public static String getName(int id) { return ""; }
	public static String getDescription(int id) { return ""; }
	public static int totalCount() { return 0; }
}
