/*
 * Animates an end-of-round score box, one frame per call. draw() reads a frame counter, a state
 * and the earned amounts from the event's var array, steps a small state machine, draws the box
 * and writes the counter and state back. The box fades in, then shows the score, win bonus,
 * health, money and perfect lines one step at a time. It then counts the total up from the points
 * held before the round, holds, fades out and sets event.finished. The formatted strings and
 * layout metrics are static fields that draw() and initMetrics() fill on the first frame, and
 * every caller shares them.
 */
package com.dorsatro.rdefense_free;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class ScoreOverlay {
	private static final int COLUMN_COLOR = 0xffffff00; //yellow;
	private static final int TOTAL_COLOR = 0xffffffff; //white
	/**
	 * Box behind the text. Left, right and top come from initMetrics; the bottom is rewritten in
	 * draw() from the number of lines.
	 */
	private static Rect rect;
	private static float text_size;
	private static int label_x;
	/**
	 * value_x is the left edge of the number column, and value_width is the width of the widest
	 * expected number.
	 */
	private static int value_width, value_x;
	/**
	 * Spacing between text baselines, 1.1 times the text size.
	 */
	private static int line_gap;
	
	// Bit flags selecting which lines are drawn:
	private static final int DRAW_SCORE = 0x01;
	private static final int DRAW_WON = 0x02;
	private static final int DRAW_HEALTH = 0x04;
	private static final int DRAW_MONEY = 0x08;
	private static final int DRAW_PERFECT = 0x10;
	private static final int DRAW_TOTAL = 0x20;
	
	private static final int RECT_BORDER = 7;
	private static final int BOTTOM_BORDER = 50;
	
	private static String won_string;
	
	private static String score_string;
	private static String won_title;
	private static String score_title;
	private static String funds_string, funds_title;
	private static String health_string, health_title;
	private static String total_string, total_title;
	private static String perfect_string, perfect_title;
	
	private static final int STATE_NEW = 0;
	private static final int STATE_SCORE = 1;
	private static final int STATE_WON = 2;
	private static final int STATE_HEALTH = 3;
	private static final int STATE_MONEY = 4;
	private static final int STATE_PERFECT = 5;
	private static final int STATE_COUNTDOWN_PAUSE= 6;
	private static final int STATE_COUNTDOWN = 7;
	private static final int STATE_HOLD = 8;
	private static final int STATE_FADE = 9;
	
	/**
	 * Frame counts per state. A state moves on on the first frame after its count is passed, so a
	 * SHOW_FRAMES state is drawn for 16 calls.
	 */
	private static final int SHOW_FRAMES = 15;
	private static final int COUNTDOWN_FRAMES = 45;
	private static final int HOLD_FRAMES = 120;
	private static final int FADE_FRAMES =30;
	
	/**
	 * Expects var[0] and var[1] to start at 0, so the first call lands in STATE_NEW with frame 1
	 * and loads the strings. var[2] to var[6] hold score, win bonus, health, perfect and money,
	 * which RewardData's points already include.
	 */
	public static void draw(Canvas canvas, Paint paint, GameEvent event, Resources res){
		event.finished = false;
		
		int done = 255; //fully opaque
		
		int frame = event.var[0]+1; //frames in this state, default to 1 since ths is the first frame
		int state = event.var[1]; 
		long points_counted;
		final int score = event.var[2];
		final int won_bonus = event.var[3];
		final int health = event.var[4];
		final int money = event.var[6];
		final int perfect = event.var[5];
		// Subtracting this round's earnings gives the starting total: 5000 stored points with 1200
		// earned starts the count at 3800.
		final long points_before = RewardData.getRewardPoints() - (score + won_bonus + health + money + perfect);
		
		int draw_lines = 0;
		
		// Sets the box height in lines: score plus total, three more lines when won_bonus > 0, and
		// one more for perfect. Health and money lines are only drawn under won_bonus > 0, which
		// the +3 reserves room for.
		int total_to_draw = 2;
		if(won_bonus > 0) total_to_draw += 3;
		if(perfect > 0) total_to_draw += 1;
		
		switch(state){
		case STATE_NEW:
			// Strings and metrics load only here, and initMetrics must come after the titles
			// because it measures them.
			if (frame <= 1) { //first frame
				score_string = NumberFormatter.format(score);
				score_title = res.getString(R.string.score_score);
				
				total_string = NumberFormatter.format(points_before);
				total_title = res.getString(R.string.score_total);
				
				won_string = NumberFormatter.format(won_bonus);
				won_title = res.getString(R.string.score_won);
				
				health_string = NumberFormatter.format(health);
				health_title = res.getString(R.string.score_health);
				
				funds_string = NumberFormatter.format(money);
				funds_title = res.getString(R.string.score_money);
				
				perfect_string = NumberFormatter.format(perfect);
				perfect_title = res.getString(R.string.score_perfect);
				
				initMetrics(paint); //set rect with sizes
			}
			// Fades in with no text lines: frame 5 gives alpha 255*5/15 = 85.
			if(frame > SHOW_FRAMES){
				state = STATE_SCORE;
				// The next call adds 1, so the new state starts at frame 1.
				frame = 0;
			}
			else
				done = 255*frame/SHOW_FRAMES;
			break;
		case STATE_SCORE:
			draw_lines = DRAW_SCORE;
			if(frame > SHOW_FRAMES){
				// With no win bonus, the won, health, money and perfect reveal steps are skipped.
				state = won_bonus > 0 ? STATE_WON : STATE_COUNTDOWN_PAUSE;
				frame = 0;
			}
			break;
		case STATE_WON:
			draw_lines = DRAW_SCORE | DRAW_WON;
			if(frame > SHOW_FRAMES){
				state = STATE_HEALTH;
				frame = 0;
			}
			break;
		case STATE_HEALTH:
			draw_lines = DRAW_SCORE | DRAW_WON | DRAW_HEALTH;
			if(frame > SHOW_FRAMES){
				state = STATE_MONEY;
				frame = 0;
			}
			break;
		case STATE_MONEY:
			draw_lines = DRAW_SCORE | DRAW_WON | DRAW_HEALTH | DRAW_MONEY;
			if(frame > SHOW_FRAMES){
				state = perfect > 0 ? STATE_PERFECT : STATE_COUNTDOWN_PAUSE;
				frame = 0;
			}
			break;
		case STATE_PERFECT:
			draw_lines = DRAW_SCORE | DRAW_WON | DRAW_HEALTH | DRAW_MONEY | DRAW_PERFECT;
			if(frame > SHOW_FRAMES){
				state = STATE_COUNTDOWN_PAUSE;
				frame = 0;
			}
			break;
		case STATE_COUNTDOWN_PAUSE:
			draw_lines = DRAW_SCORE | DRAW_WON | DRAW_HEALTH | DRAW_MONEY | DRAW_PERFECT | DRAW_TOTAL;
			if(frame > SHOW_FRAMES){
				state = STATE_COUNTDOWN;
				frame = 0;
			}
			break;
		case STATE_COUNTDOWN: //this is countdown to total
			// Long arithmetic keeps points_added*frame from overflowing an int.
			final long points_added = score + won_bonus + health + money +perfect;
			draw_lines = DRAW_SCORE | DRAW_WON | DRAW_HEALTH | DRAW_MONEY | DRAW_PERFECT | DRAW_TOTAL;
			
			if(frame > COUNTDOWN_FRAMES){
				state = STATE_HOLD;
				frame = 0;
				// On the last frame the total snaps to the exact sum, so integer division never
				// leaves it short.
				points_counted = points_added;
			}
			else
				points_counted = (points_added*frame)/COUNTDOWN_FRAMES;
			
			total_string = NumberFormatter.format(points_before + points_counted);
			break;
		case STATE_HOLD:
			draw_lines = DRAW_SCORE | DRAW_WON | DRAW_HEALTH | DRAW_MONEY | DRAW_PERFECT | DRAW_TOTAL;
			if(frame > HOLD_FRAMES){
				state = STATE_FADE;
				frame = 0;
			}
			break;
		case STATE_FADE:
			if(frame >= FADE_FRAMES){
				event.finished = true;
				// Only the value strings are dropped; the titles stay loaded until the next
				// STATE_NEW.
				total_string = null;
				
				score_string = null;
				won_string = null;
				
				health_string = null;
				funds_string = null;
				perfect_string = null;
			}
			else
				draw_lines = DRAW_SCORE | DRAW_WON | DRAW_HEALTH | DRAW_MONEY | DRAW_PERFECT | DRAW_TOTAL;
			// Alpha falls from 255 to 0: frame 15 gives 255-127 = 128, and frame 30 gives 0.
			done = -255*frame/FADE_FRAMES+255;
			break;
		}
		
		//done is the alpha, from 0=clear to 255=opaque:
		paint.setColor(0xff000000); //background is always black
		// The background is three quarters of the text alpha: 255 - 63 = 192 when fully shown.
		paint.setAlpha(done - (done >> 2));
		canvas.drawRect(rect, paint);
		
		paint.setColor(COLUMN_COLOR);
		
		
		paint.setAlpha(done);
		
		int y = rect.top + RECT_BORDER + line_gap;
		// Height follows the line count chosen above: 2 lines with line_gap 22 and border 7 gives
		// 51 pixels.
		rect.bottom = rect.top + line_gap*total_to_draw + RECT_BORDER;
		
		paint.setTextSize(text_size);
		
		if((draw_lines & DRAW_SCORE) != 0)
			y = drawLine(canvas, paint, y, score_title, score_string);
		
		// Each line also needs a nonzero amount. A zero health, money or perfect line is left out,
		// but the box keeps its space.
		if((draw_lines & DRAW_WON) != 0 && won_bonus > 0)
			y = drawLine(canvas, paint, y, won_title, won_string);
		
		if((draw_lines & DRAW_HEALTH) != 0 && health > 0)
			y = drawLine(canvas, paint, y, health_title, health_string);
		
		if((draw_lines & DRAW_MONEY) != 0 && money > 0)
			y = drawLine(canvas, paint, y, funds_title, funds_string);
		
		if((draw_lines & DRAW_PERFECT) != 0 && perfect > 0)
			y = drawLine(canvas, paint, y, perfect_title, perfect_string);
		
		
		if((draw_lines & DRAW_TOTAL) != 0){
			paint.setColor(TOTAL_COLOR);
			paint.setAlpha(done);
			
			// Steps back to just under the previous baseline to draw the separator, then restores
			// y for the total line.
			y = y - line_gap + 2;
			
			canvas.drawLine(label_x, y, value_x + value_width, y, paint);
			y = y + line_gap - 2;
			
			y = drawLine(canvas, paint, y, total_title, total_string);
		}
		
		event.var[0] = frame;
		event.var[1] = state;
		// The paint is shared with the caller, so a lowered alpha is put back; the color stays as
		// it was last set.
		if(done < 255)
			paint.setAlpha(255); //return to full
	}
	
	/**
	 * Draws the label and the value on the same baseline and returns the next baseline.
	 */
	private static int drawLine(Canvas canvas, Paint paint, int y, String text, String value){
		canvas.drawText(text, label_x, y, paint);
		canvas.drawText(value, value_x, y, paint);
		return y + line_gap;
	}
	
	/**
	 * Lays out the box from the current titles and font size.
	 */
	private static void initMetrics(Paint paint){
		rect = new Rect();
		Rect str_rect = new Rect();
		
		text_size = G.NORMAL_FONT_SIZE;
		paint.setTextSize(text_size);
		
		label_x = G.UI_PIXEL_SIZE + RECT_BORDER;
		// The value column is sized for an eight-digit grouped number.
		String maxvalue = "99,999,999";
		paint.getTextBounds(maxvalue, 0, maxvalue.length(), str_rect);
		value_width = str_rect.right;
		
		//widest label that still leaves room for the value column
		final int MAX_STR_WIDTH = G.PIXEL_WIDTH - 2*RECT_BORDER - 3*G.UI_PIXEL_SIZE - value_width;
		
		String[] strs = { score_title, total_title, won_title, health_title, funds_title, perfect_title };
		
		float total_string_width = 0;
		for(int i = 0; i < strs.length; i++){
			paint.getTextBounds(strs[i], 0, strs[i].length(), str_rect);
			if(str_rect.right > total_string_width)
				total_string_width = str_rect.right;
		}
		
		// If the widest label is too wide, the font and the value column shrink by the same ratio.
		// A label 600 wide against a 450 limit scales both by 0.75, and the values are then
		// right-aligned to the screen edge.
		if(total_string_width > MAX_STR_WIDTH){
			text_size = (float)G.NORMAL_FONT_SIZE*MAX_STR_WIDTH/total_string_width;
			value_width = (int) ((float)value_width*MAX_STR_WIDTH/total_string_width);
			value_x = G.PIXEL_WIDTH - G.UI_PIXEL_SIZE - RECT_BORDER - value_width; //right align value column
		}
		else
			value_x = RECT_BORDER + (int)total_string_width + 2*G.UI_PIXEL_SIZE;
		
		line_gap = (int) (text_size*1.1);
		
		rect.left = label_x - RECT_BORDER;
		rect.right = value_x + value_width + RECT_BORDER;
		rect.top = 43;
		rect.bottom = 0; //height is set while drawing
	}
}
