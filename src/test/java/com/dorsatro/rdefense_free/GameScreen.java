package com.dorsatro.rdefense_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helper: runs GameActivity in the Robolectric host, drawing frames as a device would. */
final class GameScreen {
	final ActivityController<GameActivity> controller;
	final GameActivity activity;
	final View view;
	private Bitmap board;

	GameScreen() {
		// as in a fresh process (tests leave static metrics behind), so the first draw sets them
		G.PIXEL_WIDTH = -12345;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// the first frame sets the screen metrics, the second loads the game
		frame();
		frame();
	}

	/*
	 * One frame. The first (the display metrics) on a screen-sized bitmap; later ones on a
	 * bitmap holding the whole map, as the host's legacy canvas ignores the view matrix and
	 * fails on bitmaps drawn wholly outside its target.
	 */
	void frame() {
		Bitmap b = board;
		if (b == null) {
			b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			board = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
		}
		view.draw(new Canvas(b));
	}

	void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A field of the game's view (its SampleView). */
	Object member(String name) {
		return field(view, name);
	}

	/** A private field of an object of the program, as the tests inspect it. */
	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/* money for the towers a test builds (a player earns it by kills) */
	void fund(int money) {
		try {
			Field f = GameState.class.getDeclaredField("money");
			f.setAccessible(true);
			f.setInt(state(), money);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	GameState state() {
		return (GameState) member("game_state");
	}

	/** Steps the game state until the condition holds, at most max states. */
	boolean stepUntil(BooleanSupplier cond, int max) {
		for (int i = 0; i < max && !cond.getAsBoolean(); i++) {
			state().nextState();
		}
		return cond.getAsBoolean();
	}

	void step(int n) {
		stepUntil(() -> false, n);
	}

	void stop() {
		controller.pause().stop();
	}
}
