/*
 * Draws the in-game text overlay (money, health, level, kill bonus and score), each through a
 * HudEntry placed at screen positions computed from the display size. init must run before draw,
 * because draw uses the entries and positions it sets. draw counts the game states passed since
 * its previous call, hands that count to every entry, and moves pending score deltas from the game
 * event list into the score entry.
 */
package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/** Simple Textual Overlay for the Display
 */
public final class GameHud {
	private static HudEntry level;
	private static HudEntry score;
	private static HudEntry bonus;
	private static HudEntry money;
	private static HudEntry health;
	private static int BONUS_X = -1;
	private static int BONUS_Y = -1;
	private static int HEALTH_X = -1;
	private static int HEALTH_Y = -1;
	private static int LEVEL_X = -1;
	private static int LEVEL_Y = -1;
	private static int MONEY_X = -1;
	private static int MONEY_Y = -1;
	private static int SCORE_X = -1;
	private static int SCORE_Y = -1;
	private static int last_state_idx;
	public static char group_separator = ',';
	
	public static void init(Activity activity, int difficulty_level) {	
		Resources res = activity.getResources();
		level = new HudEntry(res.getString(R.string.level)+":",true);
		level.setFader(true);
		score = new HudEntry(res.getString(R.string.game_hud_score),false);
		bonus = new HudEntry(res.getString(R.string.game_hud_bonus),false);
		// A null health entry marks the first init, so health, money, the separator and
		// last_state_idx keep their values across later init calls, while level, score and bonus
		// are rebuilt each time.
		if(health==null) {
			// Only need to reinit at start of game
			group_separator = NumberFormatter.getGroupingSeparator();
			health = new HudEntry("",false); // will set graphic below
			money = new HudEntry("$:",false);
			last_state_idx = 0;
		}
		
		// A decode failure is ignored, leaving health drawn without its heart image.
		try {
			health.setPrefixImage(ImageLoader.loadResource(activity, R.drawable.heart, C.BITMAP_CONFIG_SMALL));
		} catch (ImageLoader.ResourceDecodeFailure e) { ; }
		
		// Positions depend on UI_PIXEL_SIZE and PIXEL_WIDTH, so init must follow display setup;
		// with a UI size of 80 and a width of 800, HEALTH_X is 790 and MONEY_X is 780.
		BONUS_X = G.UI_PIXEL_SIZE / 8;
		BONUS_Y =  G.UI_PIXEL_SIZE / 2;
		HEALTH_X = G.PIXEL_WIDTH - G.UI_PIXEL_SIZE / 8;
		HEALTH_Y = G.UI_PIXEL_SIZE;
		LEVEL_X = G.PIXEL_WIDTH / 2;
		LEVEL_Y = BONUS_Y;
		MONEY_X = G.PIXEL_WIDTH -  G.UI_PIXEL_SIZE / 4;
		MONEY_Y = BONUS_Y;
		SCORE_X = BONUS_X;
		SCORE_Y = HEALTH_Y;
	}
	public static void draw(Canvas canvas, Paint paint, GameState game_state) {
		// A state index of 120 after a previous 118 gives frames of 2.
		int frames = game_state.getStateIndex() - last_state_idx;
		last_state_idx = game_state.getStateIndex();
		GameEvent ge = game_state.getGameEventList(1);
		while(ge!=null) {
			// var[6] is zeroed once added, so an event seen on a later draw adds nothing more.
			if(ge.var[6]>0) {
				int delta = ge.var[6];
				ge.var[6] = 0; // mark record taken
				score.appendAdder(delta);
			}
			ge = ge.next;
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		money.draw(canvas, paint, MONEY_X, MONEY_Y, frames, game_state.getMoney());
		health.draw(canvas, paint, HEALTH_X, HEALTH_Y, frames, game_state.getHealth());
		paint.setTextAlign(Paint.Align.CENTER);
		level.draw(canvas, paint, LEVEL_X, LEVEL_Y, frames, 
				   game_state.getDifficultyLevel(),
				   game_state.getLevelData().getLevelNum());
		paint.setTextAlign(Paint.Align.LEFT);
		bonus.draw(canvas, paint, BONUS_X, BONUS_Y, frames, game_state.getEnemyKillBonus());
		score.draw(canvas, paint, SCORE_X, SCORE_Y, frames, game_state.getScore());
		// System defaults
		paint.setTypeface(Typeface.DEFAULT);
	}
}
