/*
 * Draws the placement preview for a tower being positioned on the grid: a tinted backdrop on the
 * target cell, the attack radius when option 4 allows it, and the tower image. setTowerId chooses
 * the tower, and a negative id draws nothing. setPosition records the cell together with the
 * game-state index at which it was reached, and draw uses that index to delay the placement check
 * until the cell has been held for a while.
 */
package com.dorsatro.rdefense_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public final class ActiveTower {

    private static final int DRAG_CHECK_TOLERANCE = 6;
    private static final int VALID_COLOR = 0x90606060;
    private static final int INVALID_COLOR = 0x90FF0000;

    private Rect rect = new Rect();
    private RectF rectf = new RectF();

    private int tower_id = -1;

    private int gridx;
    private int gridy;

    private int position_state;

    public void draw(Canvas canvas, Paint paint, GameState game_state) {
        if (tower_id < 0)
            return;

        boolean valid = true;
        // The check runs only after more than 6 state steps on the same cell: positioned at index
        // 100, indexes up to 106 count as valid and 107 calls checkTowerPlacement. A negative
        // state never checks.
        if (position_state >= 0
            && game_state.getStateIndex() - position_state > DRAG_CHECK_TOLERANCE)
            valid = game_state.checkTowerPlacement(gridx, gridy, tower_id, false);

        // Only draw the radius when the placement is valid.
        if (valid && OptionsData.optionValue(4)) {
            paint.setColor(0x2000FFFF);

            // The oval is centred on the cell's middle with the tower's attack radius.
            int x = gridx * G.GRID_PIXEL_SIZE + G.GRID_PIXEL_HSIZE;
            int y = gridy * G.GRID_PIXEL_SIZE + G.GRID_PIXEL_HSIZE;
            int r = TowerData.attackRadius(tower_id);
            rectf.left = x - r;
            rectf.right = x + r;
            rectf.top = y - r;
            rectf.bottom = y + r;
            canvas.drawOval(rectf, paint);
        }

        // Draw backdrop for tile, red for an invalid placement.
        paint.setColor(valid ? VALID_COLOR : INVALID_COLOR);
        rect.left = gridx * G.GRID_PIXEL_SIZE;
        rect.top = gridy * G.GRID_PIXEL_SIZE;
        rect.right = rect.left + G.GRID_PIXEL_SIZE;
        rect.bottom = rect.top + G.GRID_PIXEL_SIZE;
        canvas.drawRect(rect, paint);

        // Draw tower image.
        if (position_state >= 0) {
            canvas.drawBitmap(TowerData.image(tower_id),
                              rect.left, rect.top, paint);
            Bitmap dir_img = TowerData.getDirectionImage(tower_id, 270);
            if (dir_img != null)
                canvas.drawBitmap(dir_img,
                                  rect.left, rect.top - TowerData.towerHeight(tower_id), paint);
        }
    }

    public void setPosition(int x, int y, int state) {
        // Repeating the same cell keeps the first index, so the delay is not restarted. A negative
        // state always overwrites and also suppresses the tower image.
        if (x != gridx || y != gridy || state < 0) {
            gridx = x;
            gridy = y;
            position_state = state;
        }
    }

    public void setTowerId(int tower_id) {
        this.tower_id = tower_id;
    }

    public int getTowerID() {
        return tower_id;
    }
}
