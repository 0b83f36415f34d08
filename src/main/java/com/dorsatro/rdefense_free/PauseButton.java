package com.dorsatro.rdefense_free;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Button in the lower-left corner that shows a pause symbol in GAME_RUNNING and GAME_FAST_FWD and a
 * pulsing play triangle in GAME_PAUSED; it draws nothing and ignores touches in any other mode.
 */
public final class PauseButton {
    // animated button to alert user they are paused
    
    
    //--------------------------------------------
    // Constants
    static private final int BUTTON_COLOR = 0xa0a00000;
    /**
     * Alpha stays in 128..255, so the play symbol never fades below half opacity.
     */
    static private final int MIN_ALPHA = 128, ALPHA_RANGE = 127;
    
    
    //--------------------------------------------
    // Member variables
    private Rect bounds;            // screen button rectangle
    private Rect pause_rect1;       // for drawing pause symbol
    private Rect pause_rect2; 
    private Path triangle;          // drawing resume symbol
    private int frame_index = 0;
    /**
     * Set to the horizontal pad, so the touch area reaches half a UI pixel size past every edge of
     * the button.
     */
    private int press_pad;          // hit slop for making button easier to push
    private boolean pressed_inside;
    
    
    //--------------------------------------------
    public void init()
    {
        // All sizes come from G.UI_PIXEL_SIZE, so init() must run after that value and
        // G.PIXEL_HEIGHT are set.
        final int BUTTON_HPAD = G.UI_PIXEL_SIZE/2;
        final int BUTTON_VPAD = G.UI_PIXEL_SIZE/2;
        final int BUTTON_WIDTH = G.UI_PIXEL_SIZE;
        final int BUTTON_HEIGHT = G.UI_PIXEL_SIZE;
        final int PAUSE_GAP = G.UI_PIXEL_SIZE/5;   // for drawing pause symbol
        
        press_pad = BUTTON_HPAD;
        bounds = new Rect();
        bounds.left = BUTTON_HPAD;
        bounds.right = bounds.left + BUTTON_WIDTH;
        bounds.bottom = G.PIXEL_HEIGHT - BUTTON_VPAD;
        bounds.top = bounds.bottom - BUTTON_HEIGHT;
        
        pause_rect1 = new Rect();
        pause_rect2 = new Rect();
        
        pause_rect1.top = bounds.top + PAUSE_GAP;
        pause_rect1.bottom = bounds.bottom - PAUSE_GAP;
        pause_rect1.left = bounds.left + PAUSE_GAP;
        // Two bars split the inner area around a center gap of PAUSE_GAP; for example, left=50,
        // right=150, gap=20 gives bar 1 ending at 90 and bar 2 starting at 110.
        pause_rect1.right = (bounds.left + bounds.right - PAUSE_GAP) / 2;
        
        pause_rect2.top = pause_rect1.top;
        pause_rect2.bottom = pause_rect1.bottom;
        pause_rect2.left =  (bounds.left + bounds.right + PAUSE_GAP) / 2;
        pause_rect2.right = bounds.right - PAUSE_GAP;
        
        triangle = new Path();
        // The triangle fills the whole button, with its tip at the middle of the right edge.
        triangle.moveTo(bounds.left, bounds.top);
        triangle.lineTo(bounds.right, (bounds.top+bounds.bottom)/2);
        triangle.lineTo(bounds.left, bounds.bottom);
        
    } //init()
    
    
    //--------------------------------------------
    public void fingerDown(int xpos, int ypos, int run_mode)
    {
        // The touch only counts if it starts inside the padded area while the button is active;
        // the result is kept for fingerUp().
        pressed_inside = isActive(run_mode) &&
                ypos >= (bounds.top - press_pad) &&
                ypos <= (bounds.bottom + press_pad) &&
                xpos >= (bounds.left - press_pad) &&
                xpos <= (bounds.right + press_pad);
    } //fingerDown()
    
    
    //--------------------------------------------
    public boolean fingerUp(int xpos, int ypos, int run_mode) 
    {
        // returns if button was pressed
        if (pressed_inside) {
            // A press counts only if the finger both starts and ends inside the padded area, so
            // sliding off the button cancels it.
            fingerDown(xpos, ypos, run_mode);  // re-check with the release position
        }
        return pressed_inside;
    } //fingerUp()
    
    
    //--------------------------------------------
    public void draw(Canvas canvas, Paint paint, int run_mode)
    {
        if (isActive(run_mode)) {
            // frame_index grows by 16 on every draw, so the pulse speed depends on frame rate; int
            // overflow only shows after a very long run.
            frame_index += 16;  // increase animation
            paint.setColor(BUTTON_COLOR);
            
            switch (run_mode) {
            case GameState.GAME_RUNNING:
            case GameState.GAME_FAST_FWD:
                // Pause Button
                canvas.drawRect(pause_rect1, paint);
                canvas.drawRect(pause_rect2, paint);
                break;
            case GameState.GAME_PAUSED:
                // Play button
                int alpha = frame_index % (ALPHA_RANGE*2);
                if (alpha > ALPHA_RANGE) {
                    alpha = (ALPHA_RANGE*2) - alpha;
                }
                paint.setAlpha(alpha + MIN_ALPHA);
                canvas.drawPath(triangle, paint);
                // The paint is shared, so full opacity is restored for whatever is drawn next.
                paint.setAlpha(255);
                break;
            default: break;
            }
        }
    } //draw()
    
    
    //--------------------------------------------
    private boolean isActive(int run_mode)
    {
        return run_mode == GameState.GAME_RUNNING ||
            run_mode == GameState.GAME_PAUSED ||
            run_mode == GameState.GAME_FAST_FWD;
    } //isActive()
    
    
} //class PauseButton
