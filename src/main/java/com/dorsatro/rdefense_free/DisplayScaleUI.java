/*
 * Draws a horizontal slider along the top of the screen and turns touches on it into a scale
 * value. init must run first: it sizes the slider from G.UI_PIXEL_SIZE, works out the allowed
 * scale range and returns a usable starting scale. fingerDown records where the tab and the finger
 * started, and each later fingerDrag moves the tab by the finger's offset and maps it back to a
 * clamped scale.
 */
package com.dorsatro.rdefense_free;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Screen widget allows display scale to be changed.
 */

class DisplayScaleUI {
    private static final int IDLE_ALPHA = 128;

    public int init(int map_width, int map_height, int scale) {
        HBORDER = G.UI_PIXEL_SIZE * 5 / 2;
        VBORDER = G.UI_PIXEL_SIZE / 8;
        TAB_HWIDTH = G.UI_PIXEL_SIZE / 14;
        TAB_HEIGHT = G.UI_PIXEL_SIZE / 2;
        TAB_OVERLAP = G.UI_PIXEL_SIZE / 8;
        TICK_MAJOR_HEIGHT = G.UI_PIXEL_SIZE / 4;
        TICK_MINOR_HEIGHT = G.UI_PIXEL_SIZE / 6;

        SCALE_FLOOR = 512;
        // MAX_SCALE is three times G.XDPI but never below 1024; when grid and UI pixel sizes
        // differ, both limits are multiplied by their ratio.
        MAX_SCALE = G.XDPI * 3;
        if (MAX_SCALE < 1024)
            MAX_SCALE = 1024;
        if (G.GRID_PIXEL_SIZE != G.UI_PIXEL_SIZE) {
            SCALE_FLOOR = SCALE_FLOOR * G.UI_PIXEL_SIZE / G.GRID_PIXEL_SIZE;
            MAX_SCALE = MAX_SCALE * G.UI_PIXEL_SIZE / G.GRID_PIXEL_SIZE;
        }
        // The smaller of the width and height ratios wins: a 1920x1080 screen and 3840x1620 map
        // give 512 and 682, so 512 is kept before the floor check.
        MIN_SCALE = G.PIXEL_WIDTH * 1024 / map_width;
        int tmp = G.PIXEL_HEIGHT * 1024 / map_height;
        if (MIN_SCALE >= tmp) {
            MIN_SCALE = tmp;
        }
        if (MIN_SCALE < SCALE_FLOOR)
            MIN_SCALE = SCALE_FLOOR;
        // If even the minimum exceeds the maximum, the range collapses to one value, which hides
        // the slider and rejects touches.
        if (MIN_SCALE > MAX_SCALE) {
            MAX_SCALE = MIN_SCALE;
        }

        paint = ImageLoader.newPaint(false);
        paint.setColor(Color.WHITE);
        paint.setAlpha(IDLE_ALPHA);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(G.UI_PIXEL_SIZE / 20);

        // A saved scale outside either limit is replaced, so a stale value from another
        // screen size never survives.
        if (scale < MIN_SCALE || scale > MAX_SCALE) {
            if (G.GRID_PIXEL_SIZE == G.UI_PIXEL_SIZE) {
                scale = MAX_SCALE;
            } else {
                scale = (MIN_SCALE + MAX_SCALE) / 2;
            }
        }
        return scale;
    }

    public void draw(Canvas canvas, int scale) {
        if (!OptionsData.optionValue(6))
            return;
        // With an empty range there is nothing to slide, and both pixel conversions would divide
        // by zero.
        if (MIN_SCALE >= MAX_SCALE)
            return;

        int xvalue = scale2Pixel(scale);

        canvas.drawLine(HBORDER, VBORDER,
                    G.PIXEL_WIDTH - HBORDER, VBORDER, paint);
        canvas.drawLine(HBORDER, VBORDER, HBORDER, VBORDER + TICK_MAJOR_HEIGHT, paint);
        canvas.drawLine(G.PIXEL_WIDTH - HBORDER, VBORDER, G.PIXEL_WIDTH - HBORDER, VBORDER + TICK_MAJOR_HEIGHT, paint);
        canvas.drawLine(G.PIXEL_WIDTH/2, VBORDER, G.PIXEL_WIDTH/2, VBORDER + TICK_MAJOR_HEIGHT, paint);
        canvas.drawRect(xvalue + HBORDER - TAB_HWIDTH,
                VBORDER - TAB_OVERLAP,
                xvalue + HBORDER + TAB_HWIDTH,
                VBORDER - TAB_OVERLAP + TAB_HEIGHT, paint);
    }

    public boolean fingerDown(int x, int y, int scale) {
        if (MIN_SCALE >= MAX_SCALE)
            return false;
        // Touches count only between the top edge and VBORDER plus one UI pixel size, both ends
        // excluded.
        if (y <= 0 || y >= VBORDER + G.UI_PIXEL_SIZE) {
            return false;
        }
        // Anchoring makes a drag move the tab relative to its start instead of jumping to the
        // finger.
        tab_anchor = HBORDER + scale2Pixel(scale);
        touch_anchor = x;
        return true;
    }

    public int fingerDrag(int x) {
        int scale = pixel2Scale(tab_anchor + x - touch_anchor - HBORDER);
        if (scale < MIN_SCALE) {
            scale = MIN_SCALE;
        } else if (scale > MAX_SCALE) {
            scale = MAX_SCALE;
        }
        return scale;
    }

    /**
     * Linear map onto the track: an 800 pixel track, range 600 to 1400 and scale 1000 give
     * 800*400/800 = 400.
     */
    private int scale2Pixel(int scale) {
        return (G.PIXEL_WIDTH - HBORDER - HBORDER)
              * (scale - MIN_SCALE) / (MAX_SCALE - MIN_SCALE);
    }

    /**
     * A pixel past either track end yields a value outside the range, which fingerDrag clamps.
     */
    private int pixel2Scale(int pixel) {
        return pixel * (MAX_SCALE - MIN_SCALE)/ (G.PIXEL_WIDTH - HBORDER - HBORDER) + MIN_SCALE;
    }

    private Paint paint;
    private int HBORDER;
    private int VBORDER;
    private int TAB_HWIDTH;
    private int TAB_HEIGHT;
    private int TAB_OVERLAP;
    private int TICK_MAJOR_HEIGHT;
    private int TICK_MINOR_HEIGHT;

    private int MIN_SCALE;
    private int MAX_SCALE;
    private int SCALE_FLOOR;

    /**
     * Set by fingerDown and read by fingerDrag.
     */
    private int touch_anchor;
    private int tab_anchor;
}
