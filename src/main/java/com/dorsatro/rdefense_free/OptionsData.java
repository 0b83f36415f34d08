package com.dorsatro.rdefense_free;

import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * The player's options, kept in SDBackup's preferences as one boolean per option. Options are
 * read by the screens after init; setOptionValue changes the value at once and writes it into the
 * caller's editor, which the caller commits.
 */
public final class OptionsData {
	public static final int OPTION_COUNT = 13;
	private static final String OPTION_PREF_STR = "ADOption";

	// 0 sound, 1 fast-forward ends at next level, 2 pause fast-forward when an enemy gets
	// through, 3 keep screen on, 4 show range while placing, 5 battery gauge, 6 zoom control,
	// 7 frame-time display, 8 high-quality graphics, 9 bitmap filtering, 10 low-colour
	// background, 11 unused, 12 half frame rate
	private static final boolean[] option_defaults = {
		true, false, true, true, true, false, true, false, true, true, false, false, false
	};

	private static boolean[] option_values = new boolean[OPTION_COUNT];
	private static String[] option_names;

	public static void init(Resources res) {
		option_names = res.getStringArray(R.array.pd_option_names);
		SharedPreferences prefs = SDBackup.getPrefs();
		for(int idx = 0; idx < OPTION_COUNT; idx++) {
			option_values[idx] = prefs.getBoolean(OPTION_PREF_STR + idx, option_defaults[idx]);
		}
	}

	public static boolean optionValue(int idx) {
		return option_values[idx];
	}

	public static String optionName(int idx) {
		return option_names[idx];
	}

	public static void setOptionValue(int idx, boolean value, SharedPreferences.Editor editor) {
		option_values[idx] = value;
		editor.putBoolean(OPTION_PREF_STR + idx, value);
	}
}
