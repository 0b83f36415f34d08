/*
 * Receives battery broadcasts and draws a small battery gauge from the latest one. init places an
 * outline rectangle measured from the top and right edges, and it must run before onReceive:
 * scale_width stays 0 until then, so every level would compute as 0. onReceive converts the
 * reported charge to a fill width in pixels. draw paints the outline every time and adds a
 * coloured fill for any positive width.
 */
package com.dorsatro.rdefense_free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;

public class BatteryLevel
    extends BroadcastReceiver {

    private static final int ALPHA = 0x90000000;
    private static final int GOOD_COLOR = ALPHA | 0x80FF80;
    private static final int OUTER_COLOR = ALPHA | 0xFFFFFF;
    private static final int PLUGGED_COLOR = OUTER_COLOR;
    private static final int WARN_COLOR = ALPHA | 0xFFD080;
    private static final int CRIT_COLOR = ALPHA | 0xFF8080;

    private Rect outer;
    private Rect inner;
    private int scale_width;
    private int level = -1;
    private boolean plugged = false;
    private Paint paint;

    public BatteryLevel() {
        outer = new Rect();
        inner = new Rect();
        paint = ImageLoader.newPaint(false);
    }

    public void init() {
        final int WIDTH = G.UI_PIXEL_SIZE / 2;
        final int HEIGHT = G.UI_PIXEL_SIZE * 2 / 7;
        final int STROKE = G.UI_PIXEL_SIZE / 20;
        final int IPAD = STROKE + G.UI_PIXEL_SIZE / 40;

        final int TOP_BORDER = G.UI_PIXEL_SIZE * 2 / 9;
        final int RIGHT_BORDER = G.UI_PIXEL_SIZE * 3 / 2;

        outer.right = G.PIXEL_WIDTH - RIGHT_BORDER;
        outer.left = outer.right - WIDTH;
        outer.top = TOP_BORDER;
        outer.bottom = outer.top + HEIGHT;

        inner.left = outer.left + IPAD;
        inner.right = inner.left;
        inner.top = outer.top + IPAD;
        inner.bottom = outer.bottom - IPAD;

        paint.setStrokeWidth(STROKE);
        paint.setStyle(Paint.Style.STROKE);

        // Fill width at full charge: the outline width minus the padding on both sides.
        scale_width = WIDTH - 2 * IPAD;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        plugged = 0 != intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

        // Update battery level scale.
        if (rawlevel >= 0 && scale > 0) {
            // Scales the charge to fill pixels; e.g. scale_width 40 with level 50 of scale 100
            // gives 20. A negative level or a non-positive scale keeps the previous value, so
            // until the first valid broadcast it stays -1 and only the outline is drawn.
            level = scale_width * rawlevel / scale;
        }
    }

    public void draw(Canvas canvas) {
        // always draw graphic outline, even if battery level is unavailable
        paint.setColor(OUTER_COLOR);
        canvas.drawRect(outer, paint);

        // draw battery level
        int level = this.level;
        if (level > 0) {
            // Unless plugged in, integer division picks the colour. With scale_width 40, widths
            // 21–40 give ratio 1 (good), 7–20 give 2–5 (warn), and 1–6 give 6 or more (critical).
            final int ratio = scale_width / level;
            if (plugged)
                paint.setColor(PLUGGED_COLOR);
            else if (ratio <= 1)
                paint.setColor(GOOD_COLOR);
            else if (ratio <= 5)
                paint.setColor(WARN_COLOR);
            else
                paint.setColor(CRIT_COLOR);

            paint.setStyle(Paint.Style.FILL);
            inner.right = inner.left + this.level;
            canvas.drawRect(inner, paint);

            // Restores the stroke style so the next outline is drawn unfilled.
            paint.setStyle(Paint.Style.STROKE);
        }
    }
}
