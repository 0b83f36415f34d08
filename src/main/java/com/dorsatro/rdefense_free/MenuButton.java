/*
 * Draws a three-bar menu icon near the bottom edge of the screen and reports taps on it. init has
 * to run before any other call, because it works out the button square and its bars from
 * G.UI_PIXEL_SIZE and G.PIXEL_HEIGHT. fingerDown records whether a press landed near the button.
 * fingerUp then reports a tap only when both the press and the release landed there.
 */
package com.dorsatro.rdefense_free;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Implements the "Main" menu button used to interact with the heads up
 * display graphical interface. 
 *
 */
public final class MenuButton {
	private final static int ALPHA = 128;
	private final static int BUTTON_COLOR = 0xA0A00000;
	
	private Rect menu_rect1;
	private Rect menu_rect2;
	private Rect menu_rect3;
	private Rect bounds;
	private Path triangle;
	
	private int frame_index;
	
	private int press_pad;
	private boolean pressed_inside;
	
	public void init() {
		int BUTTON_HPAD = G.UI_PIXEL_SIZE / 2;
		int BUTTON_VPAD = G.UI_PIXEL_SIZE / 2;
		int BUTTON_WIDTH = G.UI_PIXEL_SIZE;
		int BUTTON_HEIGHT = G.UI_PIXEL_SIZE;
		int MENU_GAP = G.UI_PIXEL_SIZE / 5;
		
		press_pad = BUTTON_HPAD;
		
		bounds = new Rect();
		bounds.left = G.UI_PIXEL_SIZE * 3 + BUTTON_HPAD;
		bounds.right = bounds.left + BUTTON_WIDTH;
		bounds.bottom = G.PIXEL_HEIGHT - BUTTON_VPAD;
		bounds.top = bounds.bottom - BUTTON_HEIGHT;
		
		menu_rect1 = new Rect();
		menu_rect2 = new Rect();
		menu_rect3 = new Rect();
		
		// Each bar is a quarter of the inner height. With UI_PIXEL_SIZE at 40, the gap is 8 and
		// each bar is 6 pixels tall; bar 1 sits 8 below the top, bar 3 sits 8 above the bottom,
		// and bar 2 is centred.
		int rect_height = (BUTTON_HEIGHT - 2 * MENU_GAP) / 4;
		menu_rect1.top = bounds.top + MENU_GAP;
		menu_rect1.bottom = menu_rect1.top + rect_height;
		menu_rect1.left = bounds.left + MENU_GAP;
		menu_rect1.right = bounds.right - MENU_GAP;
		
		menu_rect2.left = menu_rect1.left;
		menu_rect2.right = menu_rect1.right;
		menu_rect2.top = bounds.bottom - BUTTON_HEIGHT / 2 - rect_height / 2;
		menu_rect2.bottom = menu_rect2.top + rect_height;
		
		menu_rect3.left = menu_rect1.left;
		menu_rect3.right = menu_rect1.right;
		menu_rect3.top = bounds.bottom - MENU_GAP - rect_height;
		menu_rect3.bottom = bounds.bottom - MENU_GAP;
	}
	
	public void fingerDown(int xpos, int ypos, int run_mode) {		
		// The hit area is the button grown by half a button size on every side.
		pressed_inside = (ypos >= bounds.top - press_pad && ypos <= bounds.bottom + press_pad) &&
			(xpos >= bounds.left - press_pad && xpos <= bounds.right + press_pad);
	}
	
	public boolean fingerUp(int xpos, int ypos, int run_mode) {
		if (pressed_inside) {
			fingerDown(xpos, ypos, run_mode);
		}
		return pressed_inside; // True if the press started and ended on the button
	}
	
	public void draw(Canvas canvas, Paint paint, int run_mode) {
		paint.setColor(BUTTON_COLOR);
		// Alpha is set after the colour, so it replaces the colour's alpha byte with 128.
		paint.setAlpha(ALPHA);

		canvas.drawRect(menu_rect1, paint);
		canvas.drawRect(menu_rect2, paint);
		canvas.drawRect(menu_rect3, paint);
	}
}
