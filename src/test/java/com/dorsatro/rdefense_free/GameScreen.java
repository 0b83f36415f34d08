package com.dorsatro.rdefense_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helper: runs GameActivity in the Robolectric host, drawing frames as a device would. */
final class GameScreen {
	final ActivityController<GameActivity> controller;
	final GameActivity activity;
	final View view;

	GameScreen() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// the first frame sets the screen metrics, the second loads the game
		frame();
		frame();
	}

	void frame() {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
	}

	GameState state() {
		try {
			Method m = view.getClass().getMethod("getGameState");
			m.setAccessible(true);
			return (GameState) m.invoke(view);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Steps the game state until the condition holds, at most max states. */
	boolean stepUntil(java.util.function.BooleanSupplier cond, int max) {
		for (int i = 0; i < max && !cond.getAsBoolean(); i++) {
			state().nextState();
		}
		return cond.getAsBoolean();
	}

	void stop() {
		controller.pause().stop();
	}
}
