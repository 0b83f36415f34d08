package com.dorsatro.rdefense_free;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

// SKELETON: to be completed
public final class AchievementAlert {
	public static void draw(Canvas canvas, Paint paint, GameEvent event, Resources res) { event.finished = true; }
}
