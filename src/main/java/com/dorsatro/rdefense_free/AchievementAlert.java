package com.dorsatro.rdefense_free;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * In-game "achievement earned" banner for a list-10 event. Like ScoreOverlay it steps a small
 * state machine once per frame: event.var[0] is the achievement id, var[1] the frames spent in
 * the current state and var[2] the state. The banner fades in, holds and fades out; finished is
 * kept false while it shows and set true once the fade-out ends.
 */
public final class AchievementAlert {
	private static final int TITLE_COLOR = 0xffffff00; //yellow
	private static final int NAME_COLOR = 0xffffffff; //white
	private static final int RECT_BORDER = 7;

	private static final int STATE_FADE_IN = 0;
	private static final int STATE_HOLD = 1;
	private static final int STATE_FADE_OUT = 2;

	private static final int FADE_IN_FRAMES = 15;
	private static final int HOLD_FRAMES = 90;
	private static final int FADE_OUT_FRAMES = 30;

	private static String title;
	private static final Rect rect = new Rect();
	private static final Rect str_rect = new Rect();

	public static void draw(Canvas canvas, Paint paint, GameEvent event, Resources res) {
		event.finished = false;

		int alpha = 255; //fully opaque
		int frame = event.var[1] + 1;
		int state = event.var[2];

		switch(state) {
		case STATE_FADE_IN:
			if(frame >= FADE_IN_FRAMES) {
				state = STATE_HOLD;
				frame = 0;
			} else {
				alpha = 255 * frame / FADE_IN_FRAMES;
			}
			break;
		case STATE_HOLD:
			if(frame > HOLD_FRAMES) {
				state = STATE_FADE_OUT;
				frame = 0;
			}
			break;
		case STATE_FADE_OUT:
			if(frame >= FADE_OUT_FRAMES) {
				event.finished = true;
			}
			alpha = 255 - 255 * frame / FADE_OUT_FRAMES;
			break;
		}
		event.var[1] = frame;
		event.var[2] = state;

		if(event.finished)
			return;

		if(title == null)
			title = res.getString(R.string.pd_achievement_earned);
		String name = AchievementData.getName(event.var[0]);

		float old_size = paint.getTextSize();
		paint.setTextSize(G.NORMAL_FONT_SIZE);

		// banner centred at the top, wide enough for the longer line
		paint.getTextBounds(title, 0, title.length(), str_rect);
		int width = str_rect.width();
		paint.getTextBounds(name, 0, name.length(), str_rect);
		if(str_rect.width() > width)
			width = str_rect.width();
		int line_gap = (int)(G.NORMAL_FONT_SIZE * 1.1f);

		rect.left = (G.PIXEL_WIDTH - width) / 2 - RECT_BORDER;
		rect.right = rect.left + width + 2 * RECT_BORDER;
		rect.top = G.UI_PIXEL_SIZE;
		rect.bottom = rect.top + 2 * line_gap + 2 * RECT_BORDER;

		paint.setColor(0xff000000); //background is always black
		paint.setAlpha(alpha - (alpha >> 2));
		canvas.drawRect(rect, paint);

		int x = rect.left + RECT_BORDER;
		int y = rect.top + RECT_BORDER + line_gap;
		paint.setColor(TITLE_COLOR);
		paint.setAlpha(alpha);
		canvas.drawText(title, x, y, paint);
		paint.setColor(NAME_COLOR);
		paint.setAlpha(alpha);
		canvas.drawText(name, x, y + line_gap, paint);

		paint.setAlpha(255); //return to full
		paint.setTextSize(old_size);
	}
}
