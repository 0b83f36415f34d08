/*
 * Draws and hit-tests one rectangular upgrade-or-sell button whose entry is chosen through init:
 * id 0 is the sell entry, any positive id shows that tower's image, and a negative id leaves the
 * button undrawn. Each draw recomputes affordability from the cash passed in, and the touch
 * handlers only track a press while the last draw found the entry affordable. A tap counts when
 * fingerUp sees both the initial touch and the latest drag position inside the bounds.
 */
package com.dorsatro.rdefense_free;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class UpgradeButton {
	private static final int BUTTON_PENDING_COLOR = 0x90303030;
	private static final int BUTTON_ACTIVE_COLOR = 0x90606060;
	private static final int BUTTON_INACTIVE_COLOR = 0x90000000;
	private static final int BUTTON_BORDER_COLOR = 0xffffffff;
	private static final int BUTTON_DISABLED_BORDER_COLOR = 0x40ffffff;
	private static final int BUTTON_DISABLED_COLOR = 0x30000000;
	private static final int LVL_TXT_COLOR= 0xff7070ff;

	/**
	 * The multiply comes before the integer divide, so with a UI size of 40 this is 8 pixels
	 * rather than 0.
	 */
	private static final int INNER_PAD = G.UI_PIXEL_SIZE * 8/40;
	private static final int LVL_TXT_GAP = G.UI_PIXEL_SIZE * 1/3;
	
	private Rect bounds;

	private boolean pressed_inside;
	private boolean dragged_inside;
	private String message;
	private int tower_id;
	private int text_x;
	private int text_y;
	private int lvl_text_x;
	private int lvl_text_y;
	private int img_x;
	private int img_y;
	private Paint paint;
	private Paint lvl_paint;
	/**
	 * Static, so it is shared by every button, and each constructor overwrites it with the same
	 * resource string.
	 */
	static private String format_string = null;
	private boolean affordable;
	
	public UpgradeButton(int left, int top, int right, int bottom, Resources res) {
		bounds = new Rect();
		bounds.left = left;
		bounds.right = right;
		bounds.top = top;
		bounds.bottom = bottom;
		paint = ImageLoader.newPaint(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(G.INFO_FONT_SIZE);
		text_x = (bounds.left + bounds.right) / 2;
		text_y = bounds.top + G.UI_PIXEL_SIZE * 1/3;
		img_x = bounds.left + INNER_PAD;

		lvl_paint = ImageLoader.newPaint(true);
		lvl_paint.setStyle(Paint.Style.FILL);
		lvl_paint.setTextAlign(Paint.Align.RIGHT);
		lvl_paint.setColor(LVL_TXT_COLOR);
		lvl_paint.setTextSize(G.INFO_FONT_SIZE);
		lvl_text_x = bounds.right - INNER_PAD;
		lvl_text_y = text_y + G.GRID_PIXEL_SIZE / 2;

		// With -1 the message stays unset, but draw skips negative ids, so nothing reads it until
		// a real id is set.
		init(-1);
		
		// get string if necessary
		format_string = res.getString(R.string.upgrade_button_sell_label);
	}
	
	public void init(int tower_id) {
		this.tower_id = tower_id;
		int image_height = 0;
		// The sell entry draws no image, so its height counts as 0 and img_y is simply the
		// vertical middle of the bounds.
		if (tower_id >= 0 && tower_id != 0) {  // 0 means sell.
			image_height = TowerData.image(tower_id).getHeight() - TowerData.towerHeight(tower_id);
		}
		// Centres the image vertically, e.g. top 100, bottom 200 and image_height 40 give (300 -
		// 40) / 2 = 130.
		img_y = ((bounds.bottom + bounds.top) - image_height) / 2; 
		pressed_inside = false;
		dragged_inside = false;
		affordable = false;
		if (tower_id >= 0) {
			message = TowerData.label(tower_id) + ": $" + TowerData.cost(tower_id);
		} 
	}
	
	/**
	 * For the sell entry this must be called after init, because init(0) writes the tower label
	 * and cost into message.
	 */
	public void setSellLabel(int sell_amount) {
		message = String.format(format_string, sell_amount);
	}

	public void fingerDown(int xpos, int ypos) {
		if (affordable) {
			pressed_inside = xpos >= bounds.left && xpos <= bounds.right &&
					ypos >= bounds.top && ypos <= bounds.bottom;
			dragged_inside = pressed_inside;
		}
	}

	public void fingerDrag(int xpos, int ypos) {
		if (affordable) {
			boolean inside_now = xpos >= bounds.left && xpos <= bounds.right &&
					ypos >= bounds.top && ypos <= bounds.bottom;
			// The flag follows the latest position, so sliding out and back in before lifting
			// still activates the button.
			if (inside_now) {
				dragged_inside = true;
			} else {
				dragged_inside = false;
			}
		}
	}
	
	public boolean fingerUp(int xpos, int ypos) {
		// Both flags are cleared whatever the result, so the next gesture starts fresh.
		boolean activated = (pressed_inside && dragged_inside);
		pressed_inside = false;
		dragged_inside = false;
		return activated;
	}
	
	public int getTowerId() {
		return tower_id;
	}
	
	public void draw(Canvas canvas, int available_cash) {
		if (tower_id >= 0) {
			int out_color = BUTTON_BORDER_COLOR;
			int inside_color = BUTTON_INACTIVE_COLOR;
			int lvl_color = LVL_TXT_COLOR;
			
			// check if we can afford this item.
			affordable = available_cash >= TowerData.cost(tower_id);
			// Unaffordable styling also dims the level text by giving it the disabled border
			// colour.
			if (!affordable) {
				out_color = BUTTON_DISABLED_BORDER_COLOR;
				inside_color = BUTTON_DISABLED_COLOR;
				lvl_color = out_color;
			} else if (pressed_inside) {
				// A press whose finger has slid outside shows the darker pending colour, not the
				// active one.
				inside_color = dragged_inside ? BUTTON_ACTIVE_COLOR : BUTTON_PENDING_COLOR;
			}			
			
			paint.setColor(inside_color);
			canvas.drawRect(bounds, paint);
			paint.setColor(out_color);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(bounds, paint);
			paint.setStyle(Paint.Style.FILL);

			if (tower_id != 0) {  // 0 means sell.
				ImageLoader.drawUIBitmap(canvas, TowerData.image(tower_id), img_x, img_y, paint);

				// draw a direction image if there is one
				Bitmap dir_img = TowerData.getDirectionImage(tower_id, 270);
				if (dir_img != null) {
					// The tower height is scaled from grid pixels to UI pixels, and the direction
					// image is drawn that far above the tower image.
					final int tower_height = TowerData.towerHeight(tower_id) * G.UI_PIXEL_SIZE / G.GRID_PIXEL_SIZE;
					ImageLoader.drawUIBitmap(canvas, dir_img, img_x, img_y - tower_height, paint);
				}
			}
			canvas.drawText(message, text_x, text_y, paint);
			
			// draw the text of the upgrade levels
			lvl_paint.setColor(lvl_color);
			String lvl_string[] = TowerData.upgradeStrings(tower_id);
			// Null entries are skipped but still keep their row, because each y offset comes from
			// idx.
			for (int idx = 0; idx < lvl_string.length; ++idx) {
				if (lvl_string[idx] != null) {
					canvas.drawText(lvl_string[idx],
							lvl_text_x, lvl_text_y + LVL_TXT_GAP * idx,
							lvl_paint);
				}
			}
			
			paint.setStyle(Paint.Style.FILL);
		}
	}
}
