package com.dorsatro.rdefense_free;

import android.graphics.Bitmap;

/**
 * Defines image overlays used to dress up maps and also to add visual cues
 * in the game.
 *
 */
public final class LevelOverlay {
	public int image_id;
	public int x;
	public int y;
	
	public Bitmap bitmap;
	
	public LevelOverlay(int image_id, int x, int y) {
		this.image_id = image_id;
		this.x = x;
		this.y = y;
		// The bitmap starts out null; nothing in this class loads it from image_id.
		this.bitmap = null;
	}
}
