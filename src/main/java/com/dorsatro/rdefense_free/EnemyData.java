package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Static data of the enemy types: art, speed, health, kill value. Each type's art is one strip of
 * square frames, ANIM_FRAMES animation frames for each orientation in the order RIGHT, UP, LEFT,
 * DOWN.
 */
public final class EnemyData {
	// enemy types, as LevelData's waves name them
	public static final int WALKER = 0;
	public static final int RUNNER = 1;
	public static final int TANK = 2;
	public static final int FLYER = 3;
	public static final int TYPE_COUNT = 4;

	private static final int ANIM_FRAMES = 2;
	// game states each animation frame is shown for (as a shift)
	private static final int ANIM_SPEED_SHIFT = 2;
	private static final int DEATH_FRAMES = 8;

	private static final int[] IMAGE_IDS = {
		R.drawable.enemy_walker, R.drawable.enemy_runner, R.drawable.enemy_tank, R.drawable.enemy_flyer
	};
	// speed in 1/256 of a grid cell per game state: a walker crosses a cell in 40 states
	private static final int[] SPEED = { 7, 11, 4, 8 };
	// health at level 1, difficulty 0
	private static final int[] BASE_HEALTH = { 10, 6, 30, 8 };
	// money for a kill
	private static final int[] VALUE = { 2, 2, 5, 3 };
	// health grows by this percent for every difficulty level
	private static final int DIFFICULTY_PCT = 15;
	// keeps health * energy bar width inside an int
	private static final int MAX_HEALTH = 10000000;

	private static Bitmap[][] images;

	public static boolean isFlying(int type) { return type == FLYER; }

	public static void init(Activity a, int difficulty_level) throws ImageLoader.ResourceDecodeFailure {
		if(images == null) {
			Bitmap[][] imgs = new Bitmap[TYPE_COUNT][];
			for(int i = 0; i < TYPE_COUNT; ++i) {
				imgs[i] = ImageLoader.loadResourceArray(a, IMAGE_IDS[i], 0, C.BITMAP_CONFIG_SMALL);
			}
			images = imgs;
		}
	}

	public static void freeImageResources() {
		if(images != null) {
			for(int i = 0; i < images.length; ++i) {
				for(int j = 0; j < images[i].length; ++j) {
					images[i][j].recycle();
				}
			}
			images = null;
		}
	}

	/*
	 * frame is any non-negative count (e.g. game states since the enemy appeared)
	 */
	public static Bitmap image(int type, int orientation, int frame) {
		return images[type][(orientation - C.RIGHT) * ANIM_FRAMES
				+ ((frame >> ANIM_SPEED_SHIFT) % ANIM_FRAMES)];
	}

	public static int deathFrames(int type) {
		return DEATH_FRAMES;
	}

	public static int drawShiftX(int type) {
		return 0;
	}

	// flyers are drawn above the ground they cross
	public static int drawShiftY(int type) {
		return isFlying(type) ? -G.GRID_PIXEL_SIZE / 4 : 0;
	}

	// x of the health bar inside the drawn box (Display's bar is the cell less 3 px each side)
	public static int energyBarOffset(int type) {
		return 3;
	}

	public static int value(int type) {
		return RewardData.applyAward(VALUE[type], 19);
	}

	// speed in gamespace units per game state
	public static int speed(int type) {
		return (G.GRID_SIZE * SPEED[type]) >> 8;
	}

	/*
	 * Health grows with the square of the level and linearly with the difficulty
	 */
	public static int baseHealth(int type, int level_num, int difficulty_level) {
		long h = BASE_HEALTH[type];
		h += (h * (level_num - 1)) / 3;
		h = (h * (100 + DIFFICULTY_PCT * difficulty_level)) / 100;
		return (int) Math.max(1, Math.min(MAX_HEALTH, h));
	}
}
