/*
 * Keeps one process-wide table of explosion animations, one per type constant, each holding its
 * bitmap frames and the pixel width of its first frame. init loads the table only while it is
 * null, and freeImageResources recycles every frame and nulls the table so a later init reloads
 * it. image, size and addExplosion read the table without checks, so init must run first.
 * addExplosion writes a new explosion into a pooled GameEvent: position in game space, type, state
 * index and a random frame count.
 */
package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.graphics.Bitmap;

public final class ExplosionData {

	private static class ExplosionProp {
		public Bitmap [] images;
		public int width;
	
		public void setImage(Activity activity, int resource_id) throws ImageLoader.ResourceDecodeFailure {
			images = ImageLoader.loadResourceArray(activity, resource_id, 0, C.BITMAP_CONFIG_SMALL);
			// Frame 0's width is used as the size of the whole animation.
			width = images[0].getWidth();
		}
	}
	
	public static final int ROCKET = 0;
	public static final int TELEPORT = 1;
	public static final int EXPLOSION_TYPE_COUNT = 2;
	
	/**
	 * Null before init and after freeImageResources.
	 */
	private static ExplosionProp [] explosion_props;
	
	public static void init(Activity activity)  throws ImageLoader.ResourceDecodeFailure {
		if(null == explosion_props) {
			initProps(activity);
		}
	}
	
	private static void initProps(Activity activity) throws ImageLoader.ResourceDecodeFailure {
		explosion_props = new ExplosionProp[EXPLOSION_TYPE_COUNT];
		
		explosion_props[ROCKET] = new ExplosionProp();
		explosion_props[ROCKET].setImage(activity, R.drawable.explosion);
 
		explosion_props[TELEPORT] = new ExplosionProp();
		explosion_props[TELEPORT].setImage(activity, R.drawable.teleport_explosion);
	}
	
	
	public static Bitmap image(int type, int frame) {
		return explosion_props[type].images[frame];
	}

	public static int size(int type) {
		return explosion_props[type].width;
	}
	
	public static void freeImageResources() {
		if(null != explosion_props) {
			for(int i = 0; i < explosion_props.length; ++i) {
				if(null !=  explosion_props[i] && null != explosion_props[i].images) {
					for(int j = 0; j < explosion_props[i].images.length; ++ j) {
						explosion_props[i].images[j].recycle();
						explosion_props[i].images[j] = null;
					}
				}
				explosion_props[i] = null;
			}
			explosion_props = null;
		}
	}
	
	public static void addExplosion(GameState game_state, int pixel_x, int pixel_y, int exp_type) {
		GameEvent e = game_state.allocateGameEvent(9);
		// Shifting by C.SCALE_SHIFT turns screen pixels into game-space units.
		e.var[0] = pixel_x << C.SCALE_SHIFT; // gamespace
		e.var[1] = pixel_y << C.SCALE_SHIFT;
		e.var[3] = game_state.getStateIndex();
		e.var[2] = exp_type;
		int max_frames = explosion_props[exp_type].images.length;
		// The ratio acts as a fraction of 256: 16 frames with a ratio of 128 leaves 8.
		max_frames = (max_frames * PerformanceMonitor.explosionFrameRatio()) >> 8;
		// The remainder caps the count at max_frames, and the floor of 2 still yields two frames
		// when the ratio shrinks max_frames to 0 or 1.
		int num_frames = FastRandom.nextInt() % (max_frames + 1);
		if(num_frames < 2) {
			num_frames = 2;
		}
		e.var[4] = num_frames;
	}
	

}
