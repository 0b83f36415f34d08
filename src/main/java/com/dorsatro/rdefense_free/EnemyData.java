package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.graphics.Bitmap;

// SKELETON: to be completed
public final class EnemyData {
	// enemy types, as LevelData's waves name them
	public static final int WALKER = 0;
	public static final int RUNNER = 1;
	public static final int TANK = 2;
	public static final int FLYER = 3;
	public static final int TYPE_COUNT = 4;
	public static boolean isFlying(int type) { return type == FLYER; }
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
