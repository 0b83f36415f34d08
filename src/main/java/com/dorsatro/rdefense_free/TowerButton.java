package com.dorsatro.rdefense_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A tower purchase button in the bottom row. Three state bitmaps are pre-rendered once, and draw
 * slides the button off-screen and back when hiding.
 */
public final class TowerButton {
	private static final int ANIMATE_FRAMES = 8;
	private static final int BUTTON_ACTIVE_COLOR = 0x90303030;
	private static final int BUTTON_BORDER_COLOR = 0xffffffff;
	private static final int BUTTON_INACTIVE_COLOR = 0x90000000;
	private static final int BUTTON_DISABLED_BORDER_COLOR = 0x40ffffff;
	private static final int BUTTON_DISABLED_COLOR = 0x30000000;

	Rect bounds; // in pixels
	int tower_id;
	String price_str;
	
	Bitmap active_img;
	Bitmap inactive_img;
	Bitmap disabled_img;
	int button_size;
	int button_top_pad;
	
	boolean active;
	int drag_amount_sq;
	boolean enabled;

	int current_frame;
	int last_state_index;
	
	public TowerButton(int tower_id, int slot_num) {

		// NOTE: must match "drawImages" for sizes and positioning.

		int height = ImageLoader.getUIHeight(TowerData.image(tower_id));
		// cache adjustment for upgradeable towers.
		int tower_height = TowerData.towerHeight(tower_id) * G.UI_PIXEL_SIZE / G.GRID_PIXEL_SIZE;
		// The image height is extended by the tower's overhang, converted from grid to UI pixels.
		// For example, overhang 16 with UI 40 and grid 32 gives 20.
		height += tower_height;
		final int BUTTON_BORDER = G.UI_PIXEL_SIZE/6;
		final int BUTTON_GAP = G.UI_PIXEL_SIZE * 1/5;
		final int BUTTON_TOP_PAD = G.UI_PIXEL_SIZE * 11/40;
		final int BUTTON_BOTTOM_PAD = G.UI_PIXEL_SIZE * 1/40;
		// The button is square; its side is the image height plus top and bottom pads.
		button_size = height + BUTTON_TOP_PAD + BUTTON_BOTTOM_PAD;
		// This horizontal pad centres the image inside the square.
		final int BUTTON_HPAD = (button_size - ImageLoader.getUIWidth(TowerData.image(tower_id))) / 2;

		final int drag_amount = G.UI_PIXEL_SIZE * 3/8;
		// The threshold is squared so fingerDrag can compare without a square root. For example,
		// UI 40 gives 15 px, so the limit is 225.
		drag_amount_sq = drag_amount * drag_amount;
		this.tower_id = tower_id;
		price_str = "$" + TowerData.cost(tower_id);

		// init button bounds.
		bounds = new Rect();
		// Slot 0 is rightmost; each higher slot shifts left by one button plus gap.
		bounds.left = G.PIXEL_WIDTH - BUTTON_BORDER - button_size
				- (button_size + BUTTON_GAP) * slot_num;
		bounds.right = bounds.left + button_size;
		bounds.bottom = G.PIXEL_HEIGHT - BUTTON_BORDER;
		bounds.top = bounds.bottom - button_size;
		
		enabled = true;
		current_frame = 0;
		last_state_index = 0;
		
		drawImages(button_size, BUTTON_TOP_PAD, BUTTON_HPAD);
	}

	public int fingerDown(int xpos, int ypos) {
		active = (enabled &&
				ypos >= bounds.top && ypos <= bounds.bottom &&
				xpos >= bounds.left && xpos <= bounds.right);
		// Returns -1 when disabled or missed.
		return active ? tower_id : -1;
	}
	
	public int fingerDrag(int xpos, int ypos, int pressedx, int pressedy) {
		int ret_tower_id = -1;
		if (active) {
			int xdelta = pressedx - xpos;
			int ydelta = pressedy - ypos;
			// Dragging past the threshold clears active, so the tower id is returned once per
			// press.
			if (xdelta*xdelta + ydelta*ydelta > drag_amount_sq) {
				active = false;
				ret_tower_id = tower_id;
			}
		}
		return ret_tower_id;
	}
	
	public void fingerUp() {
		active = false;
	}
	
	public int getTowerID() { return tower_id; }

	
	private void drawImages(int button_size, int button_top_pad, int button_hpad) {

		// create the images. if we want to screw with button look, font location, whatever - do it here.

		active_img = Bitmap.createBitmap(button_size, button_size, C.BITMAP_CONFIG_UI);
		// DENSITY_NONE prevents density scaling at draw time; sizes are already in pixels.
		active_img.setDensity(Bitmap.DENSITY_NONE);
		inactive_img = Bitmap.createBitmap(button_size, button_size, C.BITMAP_CONFIG_UI);
		inactive_img.setDensity(Bitmap.DENSITY_NONE);
		disabled_img = Bitmap.createBitmap(button_size, button_size, C.BITMAP_CONFIG_UI);
		disabled_img.setDensity(Bitmap.DENSITY_NONE);

		Paint paint = ImageLoader.newPaint(true);
		RectF fbounds = new RectF(0, 0, button_size, button_size);

		// draw all the colors.
		for (int state = 0; state < 3; state++) {
			Canvas canvas;
			if (state == 0) {
				canvas = new Canvas(active_img);
				paint.setColor(BUTTON_ACTIVE_COLOR);
			} else if (state == 1) {
				canvas = new Canvas(inactive_img);
				paint.setColor(BUTTON_INACTIVE_COLOR);
			} else {
				canvas = new Canvas(disabled_img);
				paint.setColor(BUTTON_DISABLED_COLOR);
			}
			paint.setFilterBitmap(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextSize(G.INFO_FONT_SIZE);

			// draw round rect.
			canvas.drawRoundRect(fbounds, 6, 6, paint);

			// draw the border.
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(state < 2 ? BUTTON_BORDER_COLOR : BUTTON_DISABLED_BORDER_COLOR);
			float old_stroke = paint.getStrokeWidth();
			paint.setStrokeWidth(2);
			canvas.drawRoundRect(fbounds, 6, 6, paint);

			// draw the tower image.
			final int tower_height = TowerData.towerHeight(tower_id) * G.UI_PIXEL_SIZE / G.GRID_PIXEL_SIZE;
			ImageLoader.drawUIBitmap(canvas, TowerData.image(tower_id),
					button_hpad, button_top_pad + tower_height, paint);
			// draw the direction image if there is one.
			Bitmap dir_img = TowerData.getDirectionImage(tower_id, 270);
			if (dir_img != null) {
				ImageLoader.drawUIBitmap(canvas, dir_img, button_hpad, button_top_pad, paint);
			}

			// draw the price.
			paint.setStrokeWidth(old_stroke);
			canvas.drawText(price_str, (button_size)/2, G.UI_PIXEL_SIZE * 3/10, paint);
		}
	}
	
	/**
	 * Call this when the button is discarded. The images are null afterward, so draw must not run
	 * again.
	 */
	public void freeImageResources() {
		// very important - we must clean up these bitmaps or we just keep using more and more and more memory.
		if (active_img != null) {
			active_img.recycle();
			active_img = null;
		}
		if (inactive_img != null) {
			inactive_img.recycle();
			inactive_img = null;
		}
		if (disabled_img != null) {
			disabled_img.recycle();
			disabled_img = null;
		}
	}
	
	public void draw(Canvas canvas, Paint paint, int available_cash, boolean hide, int state_index) {

		// change the top adjust depending on hide or dont hide
		int delta = state_index - last_state_index;
		if (delta < 1) {
			delta = 1;  // jic the last index didn't get set yet
		} else if (delta > 15) {
			delta = 15;
		}
		if (hide) {
			// we're hiding, start moving down
			while (current_frame < ANIMATE_FRAMES && delta > 0) {
				current_frame++;
				delta--;
				// Each step moves button_size / 8. For example, 60 / 8 = 7, so eight steps move 56
				// px.
				bounds.top += button_size / ANIMATE_FRAMES;
				bounds.bottom += button_size / ANIMATE_FRAMES;
			}
			if (current_frame > ANIMATE_FRAMES) current_frame = ANIMATE_FRAMES;
		} else {
			// we're coming up, start moving up.
			while (current_frame > 0 && delta > 0) {
				current_frame--;
				delta--;
				bounds.top -= button_size / ANIMATE_FRAMES;
				bounds.bottom -= button_size / ANIMATE_FRAMES;
			}
			if (current_frame < 0) current_frame = 0;
		}
		last_state_index = state_index;
		
		paint.setColor(0xff000000);
		
		// copy in the button - by default check if we have enough cash for this item.
		enabled = TowerData.cost(tower_id) <= available_cash;
		active = active & enabled;
		Bitmap current_img;
		if (enabled && active) {
			current_img = active_img;
		} else if (enabled) {
			current_img = inactive_img;
		} else {
			current_img = disabled_img;
		}

		canvas.drawBitmap(current_img, bounds.left, bounds.top, paint);
	}
}
