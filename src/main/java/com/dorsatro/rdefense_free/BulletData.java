package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Bullet art: the missile strip holds the missile turned through 360 degrees, frame 0 pointing
 * right (0 degrees) and each next frame turned further counter-clockwise.
 */
public final class BulletData {
	private static Bitmap[] missile_images;

	public static void init(Activity a) throws ImageLoader.ResourceDecodeFailure {
		if(missile_images == null) {
			missile_images = ImageLoader.loadResourceArray(a, R.drawable.bullet_missile, 0,
					C.BITMAP_CONFIG_SMALL);
		}
	}

	public static void freeImageResources() {
		if(missile_images != null) {
			for(int i = 0; i < missile_images.length; ++i) {
				missile_images[i].recycle();
			}
			missile_images = null;
		}
	}

	// missile frame nearest to the direction in degrees (0..359)
	public static Bitmap missileImage(int direction) {
		int n = missile_images.length;
		return missile_images[((direction * n + 180) / 360) % n];
	}

	public static int missileSize() {
		return missile_images[0].getWidth();
	}
}
