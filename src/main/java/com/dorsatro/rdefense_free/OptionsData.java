package com.dorsatro.rdefense_free;

import android.content.SharedPreferences;
import android.content.res.Resources;

// SKELETON: to be completed
public final class OptionsData {
	public static void init(Resources res) {}
	public static boolean optionValue(int idx) { return false; }
	public static String optionName(int idx) { return ""; }
	public static void setOptionValue(int idx, boolean value, SharedPreferences.Editor editor) {}
}
