package com.dorsatro.rdefense_free;

import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Achievement progress. GameState adds progress by id; an achievement is earned once, when its
 * progress reaches its threshold, and is then queued for the in-game alert. Progress is kept in
 * SDBackup's preferences (one long per id) by trySaveProgress and loaded again by init.
 */
public final class AchievementData {
	public static final int ACHIEVEMENT_COUNT = 88;
	private static final String PROGRESS_PREF_STR = "ADAchievement";

	// progress needed to earn each achievement; the counted ones are cumulative across games
	private static final long[] thresholds = new long[ACHIEVEMENT_COUNT];
	static {
		java.util.Arrays.fill(thresholds, 1);
		thresholds[16] = 1000;        // kills
		thresholds[24] = 10000;       // kills
		thresholds[17] = 1000000;     // points from kills
		thresholds[18] = 10000000;    // points from kills
		thresholds[19] = 100;         // levels finished
		thresholds[23] = 1000;        // levels finished
		thresholds[36] = 10;          // wins on map 1
		thresholds[40] = 10;          // wins on map 2
		thresholds[44] = 10;          // wins on map 3
		thresholds[49] = 10;          // wins on map 4
	}

	private static long[] progress = new long[ACHIEVEMENT_COUNT];
	private static boolean[] changed = new boolean[ACHIEVEMENT_COUNT];
	private static boolean any_changed;

	// earned achievements waiting for their alert; each id enters at most once
	private static int[] earned_queue = new int[ACHIEVEMENT_COUNT];
	private static int queue_head, queue_tail;

	private static String[] names;
	private static String[] descriptions;

	public static void init(Resources res) {
		names = res.getStringArray(R.array.pd_achievement_names);
		descriptions = res.getStringArray(R.array.pd_achievement_descriptions);
		SharedPreferences prefs = SDBackup.getPrefs();
		for(int id = 0; id < ACHIEVEMENT_COUNT; id++) {
			progress[id] = prefs.getLong(PROGRESS_PREF_STR + id, 0);
			changed[id] = false;
		}
		any_changed = false;
		queue_head = queue_tail = 0;
	}

	/**
	 * Adds progress; an earned achievement no longer changes.
	 */
	public static void increaseLevel(int id, int amount) {
		if(progress[id] >= thresholds[id])
			return;
		progress[id] += amount;
		changed[id] = true;
		any_changed = true;
		if(progress[id] >= thresholds[id]) {
			earned_queue[queue_tail++] = id;
		}
	}

	public static int dequeueEarned() {
		if(queue_head == queue_tail)
			return -1;
		return earned_queue[queue_head++];
	}

	/**
	 * Stores the progress that changed since the last save.
	 */
	public static void trySaveProgress() {
		if(!any_changed)
			return;
		SharedPreferences.Editor editor = SDBackup.editPrefs();
		for(int id = 0; id < ACHIEVEMENT_COUNT; id++) {
			if(changed[id]) {
				editor.putLong(PROGRESS_PREF_STR + id, progress[id]);
				changed[id] = false;
			}
		}
		editor.commit();
		any_changed = false;
	}

	public static boolean isAchieved(int id) {
		return progress[id] >= thresholds[id];
	}

	public static String getName(int id) {
		return names[id];
	}

	public static String getDescription(int id) {
		return descriptions[id];
	}

	public static int totalCount() {
		int count = 0;
		for(int id = 0; id < ACHIEVEMENT_COUNT; id++) {
			if(isAchieved(id))
				++count;
		}
		return count;
	}
}
