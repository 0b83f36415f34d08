/*
 * Provides the on-screen fast-forward control: two triangles drawn once into a square bitmap,
 * UI_PIXEL_SIZE wide, near the bottom-left of the screen. The bitmap and its bounds are static and
 * built by the first init, so G.UI_PIXEL_SIZE and G.PIXEL_HEIGHT must be set before it, and init
 * must precede the touch and draw calls. The press state and frame counter belong to each
 * instance. A tap counts only if fingerDown lands inside the padded area and fingerUp, re-testing
 * the release point, is inside too.
 */
package com.dorsatro.rdefense_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public final class FastFwdButton {

	
	
	private static Bitmap ff_img;
	private static Rect bounds;
	
	private boolean pressed_inside;
	private static int press_pad;
	int frame_idx;
	
	public void init(Paint paint) {
		if(null == ff_img) {
			// With UI_PIXEL_SIZE 48: HPAD 4, VPAD 8, press_pad 24, button x 96 to 144, bottom edge
			// 24 pixels above the screen bottom.
			final int HPAD = G.UI_PIXEL_SIZE / 12;
			final int VPAD = G.UI_PIXEL_SIZE / 6;
			final int BUTTON_WIDTH = G.UI_PIXEL_SIZE;
			final int BUTTON_HEIGHT = G.UI_PIXEL_SIZE;
			final int BUTTON_COLOR = 0xA0A00000;//DARK COLOR
			press_pad = G.UI_PIXEL_SIZE / 2;
			bounds = new Rect();
			bounds.left = G.UI_PIXEL_SIZE * 2;
			bounds.right = bounds.left + BUTTON_WIDTH;
			bounds.bottom = G.PIXEL_HEIGHT - (G.UI_PIXEL_SIZE / 2);
			bounds.top = bounds.bottom - BUTTON_HEIGHT;
			
			ff_img = Bitmap.createBitmap(BUTTON_WIDTH, BUTTON_HEIGHT, C.BITMAP_CONFIG_UI);
			// Density 0 means the bitmap carries no density, so the canvas draws it at its pixel
			// size without scaling.
			ff_img.setDensity(0);
			Canvas canvas = new Canvas(ff_img);
			paint.setColor(BUTTON_COLOR);
			
			// The left triangle tips at (W-HPAD)/2 and the right one starts at (W+HPAD)/2, leaving
			// an HPAD gap; with W 48 that is 22 and 26.
			Path path = new Path();
			path.moveTo(0, VPAD);
			path.lineTo((BUTTON_WIDTH - HPAD) / 2, BUTTON_HEIGHT / 2);
			path.lineTo(0, BUTTON_HEIGHT - VPAD);
			canvas.drawPath(path, paint);
			
			path = new Path();
			path.moveTo((BUTTON_WIDTH + HPAD) / 2, VPAD);
			path.lineTo(BUTTON_WIDTH, BUTTON_HEIGHT / 2);
			path.lineTo((BUTTON_WIDTH + HPAD) / 2, BUTTON_HEIGHT - VPAD);
			canvas.drawPath(path, paint);
		}
	}
	
	public void freeImageResources() {
		if(null != ff_img) {
			ff_img.recycle();
			// Nulling lets the next init rebuild the image and bounds.
			ff_img = null;
		}
	}
	
	/**
	 * Presses count only in GAME_RUNNING and GAME_FAST_FWD, with press_pad of slack on every side of the
	 * button.
	 */
	public void fingerDown(int pixel_x, int pixel_y, int run_mode) {
		pressed_inside = (run_mode == GameState.GAME_RUNNING || run_mode == GameState.GAME_FAST_FWD) &&
			pixel_y >= bounds.top - press_pad && pixel_y <= bounds.bottom + press_pad &&
			pixel_x >= bounds.left - press_pad && pixel_x <= bounds.right + press_pad;
	}
	
	/**
	 * A release outside the padded area, or in another run mode, clears the press and returns
	 * false.
	 */
	public boolean fingerUp(int pixel_x, int pixel_y, int run_mode) {
		if(pressed_inside) {
			fingerDown(pixel_x, pixel_y, run_mode);
		}
		return(pressed_inside);
	}
	
	public void draw(Canvas canvas, Paint paint, int run_mode) {
		++frame_idx;
		// In GAME_FAST_FWD the button blinks: bit 2 of the frame counter hides it four frames out of
		// every eight.
		if(run_mode == GameState.GAME_RUNNING || (run_mode == GameState.GAME_FAST_FWD && (frame_idx & 4) == 0)) {
			canvas.drawBitmap(ff_img, bounds.left, bounds.top, paint);
		}
	}
}
