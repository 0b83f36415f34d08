/*
 * Shows a centred four-button panel for acting on one selected tower. enable() stores the tower,
 * starts a grow animation from a touch point and fills the buttons through initButtons(). draw()
 * then expands an outline on each call until the state index reaches the final frame, after which
 * it draws the full panel and its buttons. While a tower is held, fingerDown passes touches inside
 * the panel to every button and closes the panel on a touch outside it, and fingerUp asks the game
 * state to upgrade the tower with the released button's id and then closes. The tower field acts
 * as the open flag: each touch and draw method that returns a boolean reports whether it is still
 * non-null.
 */
package com.dorsatro.rdefense_free;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class UpgradeDialog {

    /**
     * ARGB colours: a low-alpha fill, plus a darker outline stroked over the same rect.
     */
    private static final int BACKGROUND_COLOR = 0x30000000;
    private static final int OUTLINE_COLOR = 0x90000000;
    /**
     * Number of state steps the opening animation spans; also the divisor for the per-step edge
     * increments.
     */
    private static final int ANIMATE_FRAMES = 8;

    /**
     * IPAD is the gap between button columns and rows, and PAD is the gap between the buttons and
     * the panel edge, both in pixels.
     */
    private static final int BUTTON_IPAD = 10;
    private static final int BUTTON_PAD = 15;

    Rect bounds;
    /**
     * State index at which the opening animation ends, set by enable().
     */
    private int final_frame;

    /**
     * Current animated rect; anim_bounds_inc holds the amount each edge moves per draw call.
     */
    private Rect anim_bounds;
    private Rect anim_bounds_inc;

    private UpgradeButton[] button;

    /**
     * Tower the dialog acts on; non-null means the dialog is open.
     */
    private GameTower tower;

    public UpgradeDialog(Resources res) {

        final int DIALOG_WIDTH = G.UI_PIXEL_SIZE * 19 / 2;
        final int DIALOG_HEIGHT = G.UI_PIXEL_SIZE * 5;

        int wborder = (G.PIXEL_WIDTH - DIALOG_WIDTH) / 2;
        int hborder = (G.PIXEL_HEIGHT - DIALOG_HEIGHT) / 2;

        // The borders centre the dialog but are clamped to at least one UI unit, so on a screen
        // narrower than the dialog plus two units the panel shrinks rather than reaching the
        // screen edge.
        if (wborder < G.UI_PIXEL_SIZE) {
            wborder = G.UI_PIXEL_SIZE;
        }
        if (hborder < G.UI_PIXEL_SIZE) {
            hborder = G.UI_PIXEL_SIZE;
        }

        bounds = new Rect();

        bounds.left = wborder;
        bounds.top = hborder;
        bounds.right = G.PIXEL_WIDTH - wborder;
        bounds.bottom = G.PIXEL_HEIGHT - hborder;

        anim_bounds = new Rect();
        anim_bounds_inc = new Rect();

        button = new UpgradeButton[4];

        int col1_left = bounds.left + BUTTON_PAD;
        // Example: bounds 100..500 give col1_right (100+500-10)/2 = 295 and col2_left 305, leaving
        // a 10-pixel gap at the centre.
        int col1_right = (bounds.left + bounds.right - BUTTON_IPAD) / 2;

        int col2_left = col1_right + BUTTON_IPAD;
        int col2_right = bounds.right - BUTTON_PAD;

        int row1_top = bounds.top + BUTTON_PAD;
        int row1_bottom = (bounds.top + bounds.bottom - BUTTON_IPAD) / 2;

        int row2_top = row1_bottom + BUTTON_IPAD;
        int row2_bottom = bounds.bottom - BUTTON_PAD;

        // Slot 0 is the top-left button; initButtons() later gives it the sell label, while slots
        // 1 to 3 get upgrade types.
        button[0] = new UpgradeButton(col1_left, row1_top, col1_right, row1_bottom, res);
        button[0].init(0);

        button[1] = new UpgradeButton(col2_left, row1_top, col2_right, row1_bottom, res);

        button[2] = new UpgradeButton(col1_left, row2_top, col1_right, row2_bottom, res);

        button[3] = new UpgradeButton(col2_left, row2_top, col2_right, row2_bottom, res);
    }

    public boolean fingerDown(int xpos, int ypos) {
        if (tower != null) {
            // The test includes all four edges.
            if ((xpos >= bounds.left) && (xpos <= bounds.right)
                    && (ypos >= bounds.top) && (ypos <= bounds.bottom)) {
                for (int i = 0; i < button.length; i++) {
                    button[i].fingerDown(xpos, ypos);
                }
            } else {
                // A touch outside the panel dismisses it without reaching any button.
                tower = null;
            }
        }
        return (tower != null);
    }

    public void fingerDrag(int xpos, int ypos) {
        // Drags are forwarded whether or not a tower is selected.
        for (int i = 0; i < button.length; i++) {
            button[i].fingerDrag(xpos, ypos);
        }
    }

    public boolean fingerUp(int xpos, int ypos, GameState game_state) {
        if (tower != null) {
            for (int i = 0; i < button.length; i++) {
                // The first button that claims the release wins, and the break keeps later buttons
                // from acting on the same release.
                if (button[i].fingerUp(xpos, ypos)) {
                    game_state.upgradeTower(tower, button[i].getTowerId());
                    tower = null;
                    break;
                }
            }
        }
        return (tower != null);
    }

    public boolean draw(Canvas canvas, Paint paint, int available_cash, int state_idx) {
        if (tower != null) {
            // Stays positive while the opening animation is still running.
            int frame_countdown = final_frame - state_idx;

            if (frame_countdown <= 0) {
                paint.setColor(BACKGROUND_COLOR);
                canvas.drawRect(bounds, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(OUTLINE_COLOR);
                canvas.drawRect(bounds, paint);
                paint.setStyle(Paint.Style.FILL);

                for (int i = 0; i < button.length; i++) {
                    button[i].draw(canvas, available_cash);
                }
            } else {
                --frame_countdown;
                // The edges grow by their increments once per draw call, not once per state step.
                anim_bounds.left += anim_bounds_inc.left;
                anim_bounds.right += anim_bounds_inc.right;

                anim_bounds.top += anim_bounds_inc.top;
                anim_bounds.bottom += anim_bounds_inc.bottom;

                paint.setColor(BACKGROUND_COLOR);
                canvas.drawRect(anim_bounds, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(OUTLINE_COLOR);
                canvas.drawRect(anim_bounds, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }

        return (tower != null);
    }

    public void disable() {
        tower = null;
    }

    public void enable(GameTower tower, int left, int top, int state_idx) {
        final_frame = state_idx + ANIMATE_FRAMES;
        // The animation starts from a zero-size rect at (left, top).
        anim_bounds.left = anim_bounds.right = left;
        anim_bounds.top = anim_bounds.bottom = top;
        // Integer division truncates, so the rect can stop a few pixels short. For example,
        // bounds.left 100 reached from 260 gives -20 per step and lands exactly, but from 263
        // (100-263)/8 is also -20 and stops at 103. The full bounds are drawn once the countdown
        // reaches zero.
        anim_bounds_inc.left = (bounds.left - anim_bounds.left) / ANIMATE_FRAMES;
        anim_bounds_inc.right = (bounds.right - anim_bounds.right) / ANIMATE_FRAMES;
        anim_bounds_inc.top = (bounds.top - anim_bounds.top) / ANIMATE_FRAMES;
        anim_bounds_inc.bottom = (bounds.bottom - anim_bounds.bottom) / ANIMATE_FRAMES;
        // The tower is set before initButtons() because that method reads it.
        this.tower = tower;
        initButtons();
    }

    public void initButtons() {
        if (tower != null) {
            final int tower_type = tower.getType();
            // Button 0 shows the sell value, and buttons 1 to 3 get upgrade entries 0 to 2 for
            // this tower type.
            button[0].setSellLabel(TowerData.sellValue(tower_type));
            for (int i = 1; i < button.length; i++) {
                button[i].init(TowerData.upgradeType(tower_type, i - 1));
            }
        }
    }
}
