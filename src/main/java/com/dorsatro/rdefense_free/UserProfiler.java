/*
 * Measures wall-clock time between frameStart and frameEnd, keeps the last 30 samples in a ring,
 * and draws their average against a target frame window in the bottom-right corner. frameEnd must
 * follow frameStart on each frame. draw reads the running sum kept by frameEnd and draws nothing
 * until a frame is recorded. Text is right-aligned with a one-pixel black shadow, and a warning
 * line is added above it when the average reaches the window.
 */
package com.dorsatro.rdefense_free;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public final class UserProfiler {

    /**
     * Samples are clamped to this value so each one fits in a signed byte.
     */
    private static final int MAX_FRAME_TIME = 127;
    private static final int NUM_FRAMES = 30;

    private Paint text_paint;
    private byte[] frame_time = new byte[NUM_FRAMES];
    /**
     * Running total of the samples now in the ring, so the average needs no re-summing.
     */
    private int frame_sum = 0;
    private int frame_index = 0;
    private long frame_start_time = 0;
    private String format_string;
    private String perf_message;
    private String cached_ms_str;
    private int cached_frame_ms;

    public UserProfiler(Resources res) {
        text_paint = ImageLoader.newPaint(true);
        text_paint.setTextAlign(Paint.Align.RIGHT);
        text_paint.setTypeface(Typeface.DEFAULT_BOLD);
        format_string = res.getString(R.string.user_profiler_format_str);
        perf_message = res.getString(R.string.user_profiler_perf_message);
    }

    public void frameStart() {
        frame_start_time = System.currentTimeMillis();
    }

    public void frameEnd() {
        int this_frame_time = (int) (System.currentTimeMillis() - frame_start_time);
        int slot = frame_index % NUM_FRAMES;
        // A clock that moves backwards gives a negative duration, which is clamped to 0.
        if (this_frame_time < 0) {
            this_frame_time = 0;
        } else if (this_frame_time > MAX_FRAME_TIME) {
            this_frame_time = MAX_FRAME_TIME;
        }
        // The evicted sample is subtracted only once the ring has wrapped; before that, the slot
        // still holds its default zero.
        if (frame_index >= NUM_FRAMES) {
            frame_sum -= frame_time[slot];
        }
        frame_time[slot] = (byte) this_frame_time;
        frame_sum += this_frame_time;
        ++frame_index;
    }

    public void draw(Canvas canvas, int frame_window) {
        if (frame_index > 0) {
            // Averages over the recorded count until 30 is reached. For example, 12 frames summing
            // 240 ms give an average of 20.
            int avg_frames = (frame_index > NUM_FRAMES) ? NUM_FRAMES : frame_index;
            int frame_ms = frame_sum / avg_frames;
            // The string is reformatted only when the average changes, avoiding a format call on
            // each draw.
            if ((cached_ms_str == null) || (frame_ms != cached_frame_ms)) {
                cached_ms_str = String.format(format_string, frame_ms, frame_window);
                cached_frame_ms = frame_ms;
            }
            final int x = G.PIXEL_WIDTH - (G.UI_PIXEL_SIZE >> 1);
            int y = G.PIXEL_HEIGHT - (G.UI_PIXEL_SIZE >> 1);

            // Headroom under the window picks the colour. For example, window 33 with an average
            // of 25 gives 8 and the second colour; an average of 34 gives -1, the last colour,
            // plus the warning line.
            final int frame_diff = frame_window - frame_ms;
            final int color;
            if (frame_diff >= 10) {
                color = 0xFF40FF40;
            } else if (frame_diff >= 5) {
                color = 0xFFFFFF40;
            } else if (frame_diff >= 0) {
                color = 0xFFFF9040;
            } else {
                color = 0xFFFF8080;
            }

            drawShadowText(canvas, cached_ms_str, x, y, color);

            if (frame_ms >= frame_window) {
                // The warning sits half a UI unit above the timing line.
                y -= G.UI_PIXEL_SIZE / 2;
                drawShadowText(canvas, perf_message, x, y, 0xFFFFFFFF);
            }
        }
    }

    public void drawShadowText(Canvas canvas, String text, int x, int y, final int color) {
        text_paint.setTextSize(G.INFO_FONT_SIZE);
        text_paint.setColor(0xFF000000);
        // The shadow is drawn first, one pixel down and right, so the coloured text lands on top
        // of it.
        canvas.drawText(text, x + 1, y + 1, text_paint);
        text_paint.setColor(color);
        canvas.drawText(text, x, y, text_paint);
    }
}
