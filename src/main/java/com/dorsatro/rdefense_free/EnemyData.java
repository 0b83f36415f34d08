package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.graphics.Bitmap;

// SKELETON: to be completed
public final class EnemyData {
	public static void init(Activity a, int difficulty_level) throws ImageLoader.ResourceDecodeFailure {}
	public static void freeImageResources() {}
	public static Bitmap image(int type, int orientation, int frame) { return null; }
	public static int deathFrames(int type) { return 8; }
	public static int drawShiftX(int type) { return 0; }
	public static int drawShiftY(int type) { return 0; }
	public static int energyBarOffset(int type) { return 0; }
	public static int value(int type) { return 1; }
	public static int baseHealth(int type, int level_num, int difficulty_level) { return 10; }
}
