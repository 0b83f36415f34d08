/*
 * Renders each game frame and maps touch input between screen, world and grid coordinates. init
 * reads the saved zoom, centres the view on the first start cell, and fills static bitmap caches
 * that later instances reuse until the level image or the tower costs change. draw first marks
 * every event finished, draws world content under a scale-and-translate matrix, restores the
 * canvas's own matrix for the HUD and buttons, and lets each event handler clear finished on
 * events that are still live. scrollView keeps that matrix and its inverse in step, and
 * screen2GridX and screen2GridY depend on the inverse. registerBatteryManager must come before
 * cleanup, which unregisters the receiver and saves the zoom.
 */
package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Display {

    /**
     * Inset in world pixels between a grid cell's edge and the rectangle used for flame placement
     * on an enemy.
     */
    private static final int EFFECT_BORDER = 1;

    
    private static final int MESSAGE_Y_BASE = 15;
    private static final int MESSAGE_X_BASE = 15;
    /**
     * Vertical spacing between message rows; drawEventMessage multiplies it by the event's row
     * number.
     */
    private static final int MESSAGE_Y_GAP = 30/2;
    
    private static final int ENERGY_BAR_HEIGHT = 2;
    private static final int ENERGY_BAR_TOP_BORDER = 1;
    private static final int ENERGY_BAR_SIDE_BORDER = 3;
    
    private static final int MONEY_OVERLAY_COLOR = 0xFFFFFF00;
	/**
	 * Number of state steps a money text stays up; it rises one pixel per step, so this is also
	 * its travel in pixels.
	 */
	private static final int MONEY_FLOAT_DIST = 10;
	
    /**
     * Flames are kept width >> 3, one eighth of the effect width, away from the sprite edges.
     */
    private static final int FLAME_BORDER_SHIFT = 3;

    
    private UpgradeDialog upgrade_dialog;
    
    private Activity activity;
    private Resources resources;
    /**
     * Instruction font size and left edge for the start screen, worked out once; 0 in
     * display_instructions_x means not yet computed, and init resets both.
     */
    float display_instructions_font_size = 0;
	float display_instructions_x = 0;

    /**
     * Zoom factor in units of 1/1024 (scrollView divides by 1024, so 1024 draws at 1:1). It is
     * static, so it carries over between Display instances; cleanup saves it to preferences and
     * init reads it back.
     */
    private static int scale = 1000000;
    
    /**
     * Scroll offsets in scaled screen pixels; scrollView clamps them and writes them negated into
     * the matrix translation.
     */
    private int xbase;
    private int ybase;
    
    /**
     * matrix maps world pixels to screen; inv_matrix maps touches back; points is a scratch pair
     * for that mapping; old_matrix holds the canvas's matrix while draw uses matrix.
     */
    private Matrix matrix;
    private Matrix inv_matrix;
    private float[] points;
    private Matrix old_matrix;
    /**
     * Row-major 3x3 values for matrix: index 0 and 4 hold the scale, 2 and 5 the translation.
     */
    private float[] matrix_array;

    /**
     * Static caches shared by every Display; freeImageResources recycles and nulls them, and
     * setupBackgroundAndOverlays refills them.
     */
    private static Bitmap[] flames;
	private static Map<Integer,Bitmap> bitmap_hash;
    private static TowerButton[] tower_buttons;
	/**
	 * Tower costs seen when the buttons were last built; -1 until the first snapshot.
	 */
	private static int slow_tower_cost_snapshot = -1;
	private static int rocket_tower_cost_snapshot = -1;
	private static int gun_tower_cost_snapshot = -1; 
    private static Bitmap bg_image = null;
	private static int level_image_id = -1;
    
    private Paint paint;
    private Paint text_paint;
    private Paint enemy_paint;
    private Rect rect;
    private ActiveTower active_tower;
    private PauseButton pause_button;
    private FastFwdButton ff_button;
    private MenuButton menu_button;
    String frame_num_string;
    
    private Paint bmp_paint;
    private Paint active_paint;
    /**
     * Animation counter that moves one step per running frame and three in fast forward; drawTower
     * animates from it and list-11 events resync it to the state index.
     */
    private int frame_index;
    
    private int energy_bar_width;
    private int effect_width;
    
    private Paint slow_paint;
    private Paint fire_paint;
    private Paint fireslow_paint;
    private BatteryLevel battery_level;
    
    private Canvas bg_canvas;
    private DisplayScaleUI scale_ui;
    public Display(Activity activity) {
        
        this.activity = activity;
        this.resources = this.activity.getResources();
        
        matrix = new Matrix();
        inv_matrix = new Matrix();
        points = new float[2];
        old_matrix = new Matrix();
       
        matrix_array = new float[9];
        // scrollView writes only indices 0, 2, 4 and 5, so the bottom-right term must be set here
        // for setValues to give an affine transform.
        matrix_array[8] = 1.0f;
        
        paint = ImageLoader.newPaint(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        
        text_paint = ImageLoader.newPaint(true);
        enemy_paint = ImageLoader.newPaint(false);
        
        rect = new Rect();
        
        active_tower = new ActiveTower();
        pause_button = new PauseButton();
        ff_button = new FastFwdButton();
        menu_button = new MenuButton();
        frame_num_string = "???";
        // Starts with room for values 0 to 7; getMoneyString replaces it with a larger array as
        // needed.
        money_cache = new String[8];
        
        bmp_paint = ImageLoader.newPaint(false);
        
        active_paint = ImageLoader.newPaint(false);
        active_paint.setARGB(128, 0, 0, 0);
        
        slow_paint = ImageLoader.newPaint(false);
        slow_paint.setColorFilter(
            new android.graphics.PorterDuffColorFilter(
                0xFFC0FFE0,
                PorterDuff.Mode.MULTIPLY
            )
        );
        
        fire_paint = ImageLoader.newPaint(false);
        fire_paint.setColorFilter(
            new android.graphics.PorterDuffColorFilter(
                0xFFFFFF80,
                PorterDuff.Mode.MULTIPLY
            )
        );
        
        fireslow_paint = ImageLoader.newPaint(false);
        fireslow_paint.setColorFilter(
            new android.graphics.PorterDuffColorFilter(
                0xFFC0FF80,
                PorterDuff.Mode.MULTIPLY
            )
        );
        
        new_level_str = new StringBuffer();
        battery_level = new BatteryLevel();
        scale_ui = new DisplayScaleUI();
    }
    
    public void registerBatteryManager() {
        IntentFilter battery_level_filter =
            new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The receiver stays registered until cleanup; Android throws on unregisterReceiver for a
        // receiver that was never registered, so cleanup must not run without this call first.
        activity.registerReceiver(battery_level, battery_level_filter);
    }
    
    public void cleanup() {
        activity.unregisterReceiver(battery_level);
        SharedPreferences.Editor editor = SDBackup.getPrefs().edit();
        // Saves the current zoom under the same key that init reads, so the next level opens at
        // this zoom.
        editor.putInt(C.ZOOM_SCALE_PREF_STR, scale);
        SDBackup.commitPrefs(editor);
    }
    
    public int getFrameIndex() {
        return frame_index;
    }
    
    /**
     * Resets per-level counters and view, then loads images. scale must be set before findGoodView
     * because scrollView clamps with it. If setupBackgroundAndOverlays throws, the paint and bar
     * setup below never runs.
     */
    public void init(GameState game_state) throws ImageLoader.ResourceDecodeFailure {
        frame_index = 0;
    	display_instructions_x = 0;
    	display_instructions_font_size = 0;
        LevelData level_data = game_state.getLevelData();
        int map_width = G.GRID_PIXEL_SIZE * level_data.getGridWidth();
        int map_height = G.GRID_PIXEL_SIZE * level_data.getGridHeight();
        scale = SDBackup.getPrefs().getInt(C.ZOOM_SCALE_PREF_STR, 1000000);
        // The saved value goes through scale_ui.init together with the map size, and its result
        // becomes the active zoom.
        scale = scale_ui.init(map_width, map_height, scale);
        findGoodView(game_state);
        setupBackgroundAndOverlays(game_state);
        battery_level.init();
        pause_button.init();
        menu_button.init();
        
        text_paint.setTextSize(G.NORMAL_FONT_SIZE);
        enemy_paint.setTextSize(G.NORMAL_FONT_SIZE);
        
        // Bar and effect widths derive from the cell size; with G.GRID_PIXEL_SIZE of 32 the bar is
        // 32 - 6 = 26 pixels and the effect area 32 - 2 = 30.
        energy_bar_width = G.GRID_PIXEL_SIZE - ENERGY_BAR_SIDE_BORDER * 2;
        effect_width = G.GRID_PIXEL_SIZE - EFFECT_BORDER * 2;
        
        // Bitmap filtering is enabled when option 9 is set and the grid
        // isn't drawn at UI pixel size.
        boolean filter = OptionsData.optionValue(9) &&
            (G.UI_PIXEL_SIZE != G.GRID_PIXEL_SIZE);
        paint.setFilterBitmap(filter);
        text_paint.setFilterBitmap(filter);
        enemy_paint.setFilterBitmap(filter);
        bmp_paint.setFilterBitmap(filter);
        active_paint.setFilterBitmap(filter);
        slow_paint.setFilterBitmap(filter);
        fire_paint.setFilterBitmap(filter);
        fireslow_paint.setFilterBitmap(filter);
    }
    
    /**
     * Draws one frame in a fixed order: background and underlays, sorted towers and enemies with
     * overlays, particles, explosions, bullets, money texts and the placement preview in world
     * coordinates; then tower buttons, battery, HUD, buttons and state screens in screen
     * coordinates; overlay events go on top of everything.
     */
    public void draw(Canvas canvas, GameState game_state) {

        Profiler.add("D.draw");

        int state_index = game_state.getStateIndex();
        int run_state = game_state.getRunState();
        
        // Every event starts the frame as finished; each handler below sets finished back to false
        // for events still in their time window, so lists not handled this frame end up finished.
        markAllEventsFinished(game_state);

        handlePredrawEvents(game_state);

        // The canvas's own matrix is kept so screen-space drawing can switch back to it after the
        // world pass.
        canvas.getMatrix(old_matrix);
        canvas.setMatrix(matrix);
        
        Profiler.add("D.bg_direct");
        redrawBackground(game_state, canvas);
        drawUnderlays(canvas, game_state);
        
        drawEnemiesAndTowers(canvas, game_state, state_index);
        
        handleParticleEvents(canvas, game_state.getGameEventList(8), state_index);

        handleExplosionEvents(canvas, game_state.getGameEventList(9), state_index);
        drawBullets(canvas, game_state.getBulletList(), state_index);

        handleMoneyEvents(canvas, game_state, state_index);
        
        	// Outside GAME_RUNNING and GAME_FAST_FWD the tower being placed is dropped, so no placement
        	// preview stays on screen.
        	if (run_state != GameState.GAME_RUNNING &&
        	    run_state != GameState.GAME_FAST_FWD) {
        		clearActiveTower();
        	}

        // active tower is in world coords:
        active_tower.draw(canvas, paint, game_state);
        
        // rest of this screen IS in screen coords:
        canvas.setMatrix(old_matrix);
        
        // Tower buttons are hidden while paused.
        if (run_state != GameState.GAME_PAUSED) {
            drawTowerButtons(canvas, game_state, state_index);
        }
        
        if (OptionsData.optionValue(5)) {
            battery_level.draw(canvas);
        }

        // In GAME_FAST_FWD the frame counter moves three steps per frame instead of one.
        switch (run_state) {
            case GameState.GAME_RUNNING:
            case GameState.GAME_FAST_FWD:
                frame_index++;
                if (run_state == GameState.GAME_FAST_FWD) {
                	frame_index += 2;
                }
            	drawInfo(canvas, game_state);
            	// When the upgrade dialog's draw returns true, the pause, fast-forward and menu
            	// buttons and the zoom control are not drawn this frame.
            	if (!upgrade_dialog.draw(canvas,
            	        paint, game_state.getMoney(), state_index)) {
            	    pause_button.draw(canvas, paint, run_state);
            	    ff_button.draw(canvas, paint, run_state);
                    menu_button.draw(canvas, paint, run_state);
                    scale_ui.draw(canvas, scale);
            	}
                break;
            case GameState.GAME_PAUSED:
            	drawInfo(canvas, game_state);
            	drawPause(canvas);
            	pause_button.draw(canvas, paint, run_state);
                menu_button.draw(canvas, paint, run_state);
                scale_ui.draw(canvas, scale);
                break;
            case GameState.GAME_LOST:
            	menu_button.draw(canvas, paint, run_state);
            	drawGameLost(canvas);
                break;
            case GameState.GAME_WON:
                menu_button.draw(canvas, paint, run_state);
            	drawGameWon(canvas);
            	break;
            case GameState.GAME_NOT_STARTED:
            	drawNotStarted(canvas);
                break;
        	default:
        		break;
        }
        
        // Drawn last and in screen coordinates so messages, achievement alerts and score overlays
        // sit above all other content.
        handleOverlayEvents(canvas, game_state);
    }

    public boolean scaleControlFingerDown(int xpos, int ypos) {
        return scale_ui.fingerDown(xpos, ypos, scale);
    }
    
    public void scaleControlFingerDrag(int xpos, GameState game_state) {
        // The dragged position becomes the new zoom; setDrawScale then re-clamps the view and
        // rebuilds the matrices.
        setDrawScale(scale_ui.fingerDrag(xpos), game_state);
    }
    
    /**
     * Moves the view by a screen-space delta and clamps it to the scaled map. Example: a
     * 20-cell-wide map with 32-pixel cells is 640 world pixels; at scale 1024 that is 640 screen
     * pixels, so on a 480-pixel-wide screen xmax is 160 and xbase stays within 0..160.
     */
    public void scrollView(int xdiff, int ydiff, LevelData level_data) {
        xbase -= xdiff;
        ybase -= ydiff;
        
        // The >> 10 divides by 1024 to turn the world size into scaled screen pixels.
        int xmax = ((
            (level_data.getGridWidth() * G.GRID_PIXEL_SIZE) * scale) >> 10
        ) - G.PIXEL_WIDTH;
        int ymax = ((
            (level_data.getGridHeight() * G.GRID_PIXEL_SIZE) * scale) >> 10
        ) - G.PIXEL_HEIGHT + G.BOTTOM_SCROLL_PAD;
        
        // A map narrower than the screen gets a negative xbase of half the spare width, which
        // centres it; e.g. xmax -80 gives xbase -40, i.e. a 40-pixel margin on each side.
        if (xmax < 0) {
            xbase = xmax / 2;
        } else if (xbase < 0) {
            xbase = 0;
        } else if (xbase > xmax) {
            xbase = xmax;
        }
        if (ymax < 0) {
            ybase = ymax / 2;
        } else if (ybase < -G.GRID_PIXEL_SIZE) {
            ybase = -G.GRID_PIXEL_SIZE;
        } else if (ybase > ymax) {
            ybase = ymax;
        }
        
        // The transform is screen = world * scale/1024 - base. The inverse must be rebuilt
        // together with it, or touch mapping would use a stale view.
        float scalef = scale / 1024.0f;
        matrix_array[2] = -xbase;
        matrix_array[5] = -ybase;
        matrix_array[0] = scalef;
        matrix_array[4] = scalef;
        
        matrix.setValues(matrix_array);
        matrix.invert(inv_matrix);
    }
    
    // Returns true when a tower button was hit; on a drag the hit tower
    // becomes the active tower.
    public boolean checkTowerButtons(
        boolean drag_event, int xpos, int ypos, int last_drag_x, int last_drag_y
    ) {
        int tower_id = -1;
        // Stops at the first button that reports a tower id of 0 or more; later buttons are not
        // queried.
        for (int idx = 0; idx < tower_buttons.length && tower_id == -1; idx++) {
            if (drag_event) {
            	tower_id = tower_buttons[idx].fingerDrag(xpos, ypos, last_drag_x, last_drag_y);
            } else {
            	tower_id = tower_buttons[idx].fingerDown(xpos, ypos);
            }
        }
        
        // A plain finger-down only reports the hit; only a drag selects the tower for placement.
        if (drag_event && tower_id >= 0) {
        	active_tower.setTowerId(tower_id);
        }
        
        return tower_id >= 0;
    }
    
    public void clearTowerButtons() {
        // Calls fingerUp on every button so none keeps a pressed or dragging state.
        for (int idx = 0; idx < tower_buttons.length; idx++) {
            tower_buttons[idx].fingerUp();
        }
    }
    
    public void moveActiveTower(int grid_x, int grid_y, int state_index) {
    	active_tower.setPosition(grid_x, grid_y, state_index);
    }
    
    public void clearActiveTower() {
    	active_tower.setTowerId(-1);
    }
    
    public int getActiveTowerID() {
    	return active_tower.getTowerID();
    }
    
    /**
     * Maps a screen x through the inverse matrix into world pixels, divides by the cell size and
     * clamps to the map. Example: at scale 2048 with xbase 100, screen x 228 maps to (228 + 100) /
     * 2 = 164 world pixels, which is cell 5 with 32-pixel cells.
     */
    public int screen2GridX(int screen_x, GameState game_state) {
        points[0] = screen_x;
        points[1] = 0;
        inv_matrix.mapPoints(points);
        
        int xgrid = (int) (points[0] / G.GRID_PIXEL_SIZE);
        if (xgrid < 0) {
        	xgrid = 0;
        } else if (xgrid >= game_state.getLevelData().getGridWidth()) {
        	xgrid = game_state.getLevelData().getGridWidth() - 1;
        }
        return xgrid;
    }
    
    public int screen2GridY(int screen_y, boolean using_fingers, GameState game_state) {
        // With fingers the touch point is moved up by G.FINGER_OFFSET screen pixels before
        // mapping, so the chosen cell is not hidden under the finger.
        int offset = using_fingers ? G.FINGER_OFFSET : 0;
        points[0] = 0;
        points[1] = screen_y - offset;
        inv_matrix.mapPoints(points);

        int ygrid = (int) (points[1] / G.GRID_PIXEL_SIZE);
        if (ygrid < 0) {
        	ygrid = 0;
        } else if (ygrid >= game_state.getLevelData().getGridHeight()) {
        	ygrid = game_state.getLevelData().getGridHeight() - 1;
        }
        return ygrid;
    }
    
    /**
     * Opens the upgrade dialog at the tower's centre converted to screen pixels by the same
     * formula as the matrix; e.g. cell 3 with 32-pixel cells gives world x 112, and at scale 1024
     * with xbase 40 that is screen x 72. The tower also becomes the active tower at its own cell,
     * with state index -1.
     */
    public void activateUpgradeDialog(GameTower t, int state_index) {
    	int x = t.getGridX()*G.GRID_PIXEL_SIZE + G.GRID_PIXEL_SIZE/2;
    	int y = t.getGridY()*G.GRID_PIXEL_SIZE + G.GRID_PIXEL_SIZE/2;
    	upgrade_dialog.enable(t, x*scale/1024 - xbase, y*scale/1024 - ybase, state_index);
    	active_tower.setTowerId(t.getType());
    	active_tower.setPosition(t.getGridX(), t.getGridY(), -1);
    }
    
    public boolean upgradeDialogFingerDown(int xpos, int ypos) {
    	return upgrade_dialog.fingerDown(xpos, ypos);
    }
    
    public void upgradeDialogFingerDrag(int xpos, int ypos) {
    	upgrade_dialog.fingerDrag(xpos, ypos);
    }
    
    public boolean upgradeDialogFingerUp(int xpos, int ypos, GameState game_state) {
    	// When the dialog's fingerUp returns false, the active-tower highlight set by
    	// activateUpgradeDialog is cleared as well.
    	if (!upgrade_dialog.fingerUp(xpos, ypos, game_state)) {
    		clearActiveTower();
    		return false;
    	}
    	return true;
    }
    
    public void upgradeDialogCancel() {
    	upgrade_dialog.disable();
    }
    
    public void pauseButtonFingerDown(int xpos, int ypos, int run_state) {
        pause_button.fingerDown(xpos, ypos, run_state);
    }
    
    public boolean pauseButtonFingerUp(int xpos, int ypos, int run_state) {
        return pause_button.fingerUp(xpos, ypos, run_state);
    }
    
    public void fastFwdButtonFingerDown(int xpos, int ypos, int run_state) {
    	ff_button.fingerDown(xpos, ypos, run_state);
    }
    
    public boolean fastFwdButtonFingerUp(int xpos, int ypos, int run_state) {
    	return ff_button.fingerUp(xpos, ypos, run_state);
    }
    
    public void menuButtonFingerDown(int xpos, int ypos, int run_state) {
    	menu_button.fingerDown(xpos, ypos, run_state);
    }
    
    public boolean menuButtonFingerUp(int xpos, int ypos, int run_state) {
    	return menu_button.fingerUp(xpos, ypos, run_state);
    }
    
    private StringBuffer new_level_str;
    
    /**
     * Loads or reuses everything the level draws. A new level image triggers freeImageResources
     * first, which also drops flames, hashed bitmaps, tower buttons and the upgrade dialog, so the
     * blocks below rebuild them. The first call always takes that path because bg_image starts
     * null, and that path is what creates bitmap_hash before getHashedBitmap reads it.
     */
    private void setupBackgroundAndOverlays(GameState game_state) throws ImageLoader.ResourceDecodeFailure {
        LevelData level_data = game_state.getLevelData();
        
        int current_level_id = LevelData.getImageID();
        if (bg_image == null || current_level_id != level_image_id) {
        	freeImageResources();
            level_image_id = current_level_id;
            // Option 10 selects the 16-bit RGB_565 format for the background, otherwise full
            // ARGB_8888.
            bg_image = ImageLoader.loadResource(activity, level_image_id,
                OptionsData.optionValue(10)?
                    Bitmap.Config.RGB_565 :
                    Bitmap.Config.ARGB_8888
            );
        }
        
        if (flames == null) {
            flames = ImageLoader.loadResourceArray(activity, R.drawable.fire, 0, C.BITMAP_CONFIG_SMALL);
        }
        
        // Buttons are rebuilt when none exist or when a tower's cost differs from the saved
        // snapshot, so the costs shown on the buttons follow TowerData.
        if (tower_buttons == null || towerCostChanged()) {
        	freeTowerButtons();
            tower_buttons = new TowerButton[3];
            tower_buttons[0] = new TowerButton(TowerData.TOWER_SLOW1, 0);
            tower_buttons[1] = new TowerButton(TowerData.TOWER_ROCKET1, 1);
            tower_buttons[2] = new TowerButton(TowerData.TOWER_GUN1, 2);
            snapshotTowerCost();
        }
        if (upgrade_dialog == null) {
        	upgrade_dialog = new UpgradeDialog(resources);
        }
        this.ff_button.init(this.paint);
        // Overlay and underlay images go through the id-keyed hash, so entries that share an image
        // id share one bitmap.
        LevelOverlay[] lo = level_data.getLevelOverlays();
        if (lo != null) {
            for (int idx = 0; idx < lo.length; idx++) {
                lo[idx].bitmap = getHashedBitmap(lo[idx].image_id);
            }
        }
        
        lo = level_data.getLevelUnderlays();
        if (lo != null) {
            for (int idx = 0; idx < lo.length; idx++) {
                lo[idx].bitmap = getHashedBitmap(lo[idx].image_id);
            }
        }
    }
    
    /**
     * True when any of the three first-level tower costs differs from its snapshot, and always
     * before the first snapshot while the snapshots hold -1 and a cost does not.
     */
    private boolean towerCostChanged() {
    	return slow_tower_cost_snapshot != TowerData.cost(TowerData.TOWER_SLOW1) ||
    			rocket_tower_cost_snapshot != TowerData.cost(TowerData.TOWER_ROCKET1) ||
    			gun_tower_cost_snapshot != TowerData.cost(TowerData.TOWER_GUN1);
    }
    
    private void snapshotTowerCost() {
    	slow_tower_cost_snapshot = TowerData.cost(TowerData.TOWER_SLOW1);
    	rocket_tower_cost_snapshot = TowerData.cost(TowerData.TOWER_ROCKET1);
    	gun_tower_cost_snapshot = TowerData.cost(TowerData.TOWER_GUN1);
    }
    
    /**
     * Recycles and nulls every cached bitmap and drops the upgrade dialog.
     * setupBackgroundAndOverlays must run again before the next draw, because redrawBackground and
     * drawEnemy read the caches cleared here.
     */
    public void freeImageResources() {
    	if (bg_image != null) {
    		bg_image.recycle();
    		bg_image = null;
    	}
    	if (flames != null) {
    		for (int i = 0; i < flames.length; i++) {
    			flames[i].recycle();
    			flames[i] = null;
    		}
    		flames = null;
    	}
    	clearBitmapHash();
    	// A fresh empty map replaces the cleared one, so getHashedBitmap can run right after this.
    	bitmap_hash = new HashMap<Integer,Bitmap>();
    	freeTowerButtons();
    	upgrade_dialog = null;
    	ff_button.freeImageResources();
    	System.gc();
    }
    
    private void freeTowerButtons() {
    	if (tower_buttons != null) {
    		for (int i = 0; i < tower_buttons.length; i++) {
    			if (tower_buttons[i] != null) {
    				tower_buttons[i].freeImageResources();
    				tower_buttons[i] = null;
    			}
    		}
    		tower_buttons = null;
    	}
    }
    
    /**
     * Recycles every cached bitmap; level overlays still point at them until
     * setupBackgroundAndOverlays assigns new ones.
     */
    private void clearBitmapHash() {
    	if (bitmap_hash != null) {
	    	for (Bitmap img : bitmap_hash.values()) {
	            img.recycle();
	        }
	    	bitmap_hash = null;
    	}
    }
    
    /**
     * Returns the cached bitmap for an image id, loading and storing it on first use, so each id
     * is decoded once until the hash is cleared.
     */
    private Bitmap getHashedBitmap(int image_id) throws ImageLoader.ResourceDecodeFailure {
    	Bitmap val;
    	Integer key = new Integer(image_id);
    	if (bitmap_hash.containsKey(key)) {
        	val = bitmap_hash.get(key);
    	} else {
    		val = ImageLoader.loadResource(activity, image_id,
    		    C.BITMAP_CONFIG_SMALL
    		);
            bitmap_hash.put(key, val);
        }
    	return val;
    }
    
    private void markAllEventsFinished(GameState game_state) {
        // Walks all twelve event lists, ids 0 to 11, including those no handler draws in this
        // frame.
        for (int id_idx = 0; id_idx < 12; id_idx++) {
            GameEvent event = game_state.getGameEventList(id_idx);
            while (event != null) {
                event.finished = true;
                event = event.next;
            }
        }
    }
    
    private void drawUnderlays(Canvas canvas, GameState game_state) {
        LevelData level_data = game_state.getLevelData();
        LevelOverlay[] lo = level_data.getLevelUnderlays();
        if (lo != null) {
            for (int idx = 0; idx < lo.length; idx++) {
                // Underlays are drawn before towers and enemies, while overlays are drawn after
                // them in drawEnemiesAndTowers, so sprites pass between the two layers.
                canvas.drawBitmap(lo[idx].bitmap, lo[idx].x, lo[idx].y, bmp_paint);
            }
        }
    }
    
    private void drawEnemiesAndTowers(Canvas canvas,
        GameState game_state, int state_index
    ) {
        Profiler.add("D.drawEandT");
        // Objects are drawn in the order of the list linked through next_y, so later entries paint
        // over earlier ones; class type 1 is drawn as a tower and everything else as an enemy.
        for (GridObject obj = game_state.getSortedList(); obj != null; obj = obj.next_y) {
            if (obj.getClassType() == 1) {
                drawTower(canvas, (GameTower) obj);
            } else {
                drawEnemy(canvas, (Enemy) obj, state_index);
            }
        }
        LevelData level_data = game_state.getLevelData();
        LevelOverlay[] lo = level_data.getLevelOverlays();
        if (lo != null) {
            for (int idx = 0; idx < lo.length; idx++) {
                canvas.drawBitmap(lo[idx].bitmap, lo[idx].x, lo[idx].y, bmp_paint);
            }
        }
    }
    
    private void drawEnemy(
        Canvas canvas, Enemy enemy, int state_index
    ) {
        // The sprite is shifted per enemy type; rect is its effect area inset by EFFECT_BORDER.
        // Example: with 32-pixel cells effect_width is 30, so xpos 100 gives left 101, right 130,
        // width 29 and hborder 29 >> 3 = 3.
        int xpos = enemy.calcPixelX() + EnemyData.drawShiftX(enemy.getType());
        int ypos = enemy.calcPixelY() + EnemyData.drawShiftY(enemy.getType());
        rect.left = xpos + EFFECT_BORDER;
        rect.top = ypos + EFFECT_BORDER;
        rect.right = effect_width + xpos;
        rect.bottom = effect_width + ypos;
        
        int width = rect.right - rect.left;
        int hborder = width >> FLAME_BORDER_SHIFT;
        
        if (enemy.getDeathFrame() != -1) {
            int death_frame = enemy.getDeathFrame();
            Bitmap enemy_img = EnemyData.image(
                enemy.getType(),
                enemy.getOrientation(),
                enemy.getFirstState() + death_frame
            );
            int death_frames = EnemyData.deathFrames(enemy.getType());
            // The fade goes into the top byte of the paint colour, which sets the bitmap's alpha.
            // Example: with 8 death frames and state_index - death_frame of 2, alpha is 255 - 510
            // / 8 = 192. The colour is reset to opaque black afterwards because bmp_paint is
            // shared.
            bmp_paint.setColor(
                (255 - (((state_index - death_frame) * 255) / death_frames)) << 24
            );
            canvas.drawBitmap(enemy_img, xpos, ypos, bmp_paint);
            bmp_paint.setColor(Color.BLACK);
        } else {
            int anim_frame = enemy.getFirstState() + state_index;
            int num_flames = enemy.getFlameCount();
            int slow_counter = enemy.getSlowCounter();
            
            // The local enemy_paint hides the field of the same name. The paint is chosen from
            // four: plain, fire tint, slow tint, or both when burning and slowed.
            Paint enemy_paint = (num_flames > 0) ? fire_paint : bmp_paint;
            
            if (slow_counter > 0) {
                // Slowed enemies step through their animation at half rate.
                anim_frame >>= 1;
                enemy_paint = (num_flames > 0) ? fireslow_paint : slow_paint;
            }
            Bitmap enemy_img = EnemyData.image(
                enemy.getType(), enemy.getOrientation(), anim_frame
            );
            canvas.drawBitmap(enemy_img, xpos, ypos, enemy_paint);
            
            for (int idx = 0; idx < num_flames; idx++) {
                int f_frame = enemy.getFlameFrame(idx);
                if (f_frame >= 0) {
                	// Each flame's stored offset is folded with % into the room left inside the
                	// effect area after the flame size and borders. Example: width 29, flame width
                	// 8 and hborder 3 give a range of 15, so x lies from left + 3 to left + 17.
                	// The y start skips two borders.
                	int x = rect.left + hborder +
                		enemy.getFlameX(idx)%(width-flames[0].getWidth()-hborder-hborder);
                	int y = rect.top + hborder + hborder +
                		enemy.getFlameY(idx)%(rect.bottom-rect.top-flames[0].getHeight()-hborder);
                    // The flame frame is (state_index + f_frame) modulo the frame count, so each
                    // flame animates with its own phase.
                    canvas.drawBitmap(flames[Math.abs(state_index + f_frame) % flames.length],
                        x, y, bmp_paint
                    );
                }
            }
            
            // The health bar uses the same paint as the sprite, so it carries that paint's colour
            // filter.
            enemy_paint.setColor(Color.RED);
            rect.left = xpos + EnemyData.energyBarOffset(enemy.getType());
            // Bar length scales with remaining health; e.g. a 26-pixel bar at 30 of 60 health is
            // 13 pixels.
            int ewidth = (energy_bar_width * enemy.getHealth()) / enemy.getMaxHealth();
            rect.right = rect.left + ewidth;
            rect.top = ypos + ENERGY_BAR_TOP_BORDER;
            rect.bottom = rect.top + ENERGY_BAR_HEIGHT;
            canvas.drawRect(rect, enemy_paint);
        }
    }
    
    /**
     * Walks the bullet list and centres each bullet on its position with a size that can vary by
     * state index; bullets without a direction image are drawn as squares of their colour.
     */
    private void drawBullets(
        Canvas canvas, Bullet b, int state_index
    ) {
        Profiler.add("D.drawBullets");
        
        while (b != null) {
        	int size = b.getSize(state_index);
        	int xpos = b.getX() - (size>>1);
        	int ypos = b.getY() - (size>>1);
        	Bitmap img = b.getDirectionImage();
        	if (img != null) {
        		canvas.drawBitmap(img, xpos, ypos, paint);
        	} else {
	            rect.left = xpos;
	            rect.top = ypos;
	            rect.right = rect.left + size;
	            rect.bottom = rect.top + size;
	            paint.setColor(b.getColor());
	            canvas.drawRect(rect, paint);
        	}
            b = b.next;
        }
    }
    
    /**
     * Draws the tower's direction image raised by its type's height over the base image that
     * redrawBackground already drew; the image index is frame_index >> 1, so it advances every
     * second counter step.
     */
    private void drawTower(Canvas canvas, GameTower t) {
        int ttype = t.getType();
        int xpos = t.getGridX() * G.GRID_PIXEL_SIZE;
        int ypos = t.getGridY() * G.GRID_PIXEL_SIZE - TowerData.towerHeight(ttype);
        Bitmap dir_img = TowerData.getDirectionImage(
            ttype, t.getDirection(), (frame_index >> 1)
        );
        if (dir_img != null) {
        	canvas.drawBitmap(dir_img, xpos, ypos, bmp_paint);
        }
    }
    
    /**
     * Paints the whole level image under the world matrix. The starfield is drawn with the
     * canvas's saved matrix and gets xbase, ybase and scale passed in, then the world matrix goes
     * back. Every tower's base image is drawn here; drawTower adds the direction image on top. The
     * parameter hides the bg_canvas field.
     */
    private void redrawBackground(GameState game_state, Canvas bg_canvas) {
        bg_canvas.drawBitmap(bg_image, 0, 0, bmp_paint);
        Starfield sf = game_state.getLevelData().getStarfield();
        if (sf != null) {
            int map_width = game_state.getLevelData().getGridWidth() * G.GRID_PIXEL_SIZE;
            int map_height = game_state.getLevelData().getGridHeight() * G.GRID_PIXEL_SIZE;
            bg_canvas.setMatrix(old_matrix);
            sf.draw(
            	bg_canvas,
            	game_state.getStateIndex(), xbase, ybase, scale, map_width, map_height
            );
            bg_canvas.setMatrix(matrix);
        }
        
        GameTower t = game_state.getTowerList();
        while (t != null) {
        	bg_canvas.drawBitmap(
        		TowerData.image(t.getType()),
        	    t.getGridX() * G.GRID_PIXEL_SIZE,
        	    t.getGridY() * G.GRID_PIXEL_SIZE, bmp_paint
            );
        	t = t.next;
        }
    }
    
    
    private void drawTowerButtons(Canvas canvas, GameState game_state, int state_index) {
    	Profiler.add("D.drawTowerB");
        int money = game_state.getMoney();
        for (int idx = 0; idx < tower_buttons.length; idx++) {
            // Each button gets the current money and whether a tower is being placed, and draws
            // itself from those.
            tower_buttons[idx].draw(canvas, paint, money, active_tower.getTowerID() >= 0, state_index);
        }
    }
    
    private void drawInfo(Canvas canvas, GameState game_state) {
    	Profiler.add("D.drawInfo");
    	GameHud.draw(canvas, text_paint, game_state);
    }
    
    private void drawOverlay(Canvas canvas, String line1, String line2) {
    	paint.setColor(0x60000000);
        rect.left = 0;
        rect.top = 0;
        rect.right = G.PIXEL_WIDTH;
        rect.bottom = G.PIXEL_HEIGHT;
        canvas.drawRect(rect, paint);
        
        text_paint.setColor(Color.WHITE);
        int xpos = G.PIXEL_WIDTH / 2;
        int ypos = G.PIXEL_HEIGHT / 2;
        text_paint.setTextAlign(Paint.Align.CENTER);
        text_paint.setTextSize(G.TITLE_FONT_SIZE);
        canvas.drawText(line1, xpos, ypos, text_paint);
        ypos += G.UI_PIXEL_SIZE * 3 / 8;
        text_paint.setTextSize(G.INFO_FONT_SIZE);
        canvas.drawText(line2, xpos, ypos, text_paint);
        text_paint.setTextSize(G.NORMAL_FONT_SIZE);
        text_paint.setTextAlign(Paint.Align.LEFT);
    }
    
    /**
     * Draws only the centred title, without the dimming used by drawOverlay; the HUD is drawn
     * before it.
     */
    private void drawPause(Canvas canvas) {
        text_paint.setColor(Color.WHITE);
        int xpos = G.PIXEL_WIDTH / 2;
        int ypos = G.PIXEL_HEIGHT / 2;
        text_paint.setTextAlign(Paint.Align.CENTER);
        text_paint.setTextSize(G.TITLE_FONT_SIZE);
        canvas.drawText(resources.getString(R.string.display_game_paused), xpos, ypos, text_paint);
        text_paint.setTextSize(G.NORMAL_FONT_SIZE);
        text_paint.setTextAlign(Paint.Align.LEFT);
    }
    
    private void drawGameWon(Canvas canvas) {
        drawOverlay(canvas,
            resources.getString(R.string.display_game_won),
            resources.getString(R.string.display_play_again)
        );
    }
    
    private void drawGameLost(Canvas canvas) {
        drawOverlay(canvas,
            resources.getString(R.string.display_game_over),
            resources.getString(R.string.display_play_again)
        );
    }
    
    /**
     * Start screen: a dark fill, welcome and start lines, then an instruction heading and five
     * instruction lines, each half a UI cell apart, at the font size and left edge worked out once
     * per init.
     */
    private void drawNotStarted(Canvas canvas) {
    	paint.setColor(0xB0000030);
        rect.left = 0;
        rect.top = 0;
        rect.right = G.PIXEL_WIDTH;
        rect.bottom = G.PIXEL_HEIGHT;
        canvas.drawRect(rect, paint);
        
        text_paint.setColor(Color.WHITE);
        int xpos = G.PIXEL_WIDTH / 2;
        int ypos = G.UI_PIXEL_SIZE;
        text_paint.setTextAlign(Paint.Align.CENTER);
        text_paint.setTextSize(G.TITLE_FONT_SIZE);
        canvas.drawText(resources.getString(R.string.display_welcome), xpos, ypos, text_paint);
        ypos += G.UI_PIXEL_SIZE * 3 / 8;
        text_paint.setTextSize(G.INFO_FONT_SIZE);
        canvas.drawText(resources.getString(R.string.display_start_game), xpos, ypos, text_paint);

        int[] str_ids = {
        	R.string.display_instructions_0, R.string.display_instructions_1,
        	R.string.display_instructions_2, R.string.display_instructions_3,
        	R.string.display_instructions_4
        };
        if (display_instructions_x == 0) {
        	calculateDisplayInstructionMetrics(str_ids);
        }
        text_paint.setTextSize(display_instructions_font_size);
        text_paint.setTextAlign(Paint.Align.LEFT);
        ypos += G.UI_PIXEL_SIZE * 3 / 2;
        canvas.drawText(
        	resources.getString(R.string.display_instructions), display_instructions_x, ypos, text_paint
        );
        ypos += G.UI_PIXEL_SIZE * 3 / 4;
        for (int ii = 0; ii < str_ids.length; ii++) {
        	canvas.drawText(
        		resources.getString(str_ids[ii]), display_instructions_x, ypos, text_paint
        	);
        	ypos += G.UI_PIXEL_SIZE / 2;
        }
        text_paint.setTextSize(G.NORMAL_FONT_SIZE);
    }
    
    /**
     * Measures the five instruction lines, not the heading, at normal size; if the widest passes
     * the screen width less one UI cell, the font shrinks in proportion. Example: normal size 16,
     * available 400 and widest 500 give 16 * 400 / 500 = 12.8.
     */
    private void calculateDisplayInstructionMetrics(int[] str_ids) {
    	final int MAX_X_BORDER = G.UI_PIXEL_SIZE / 2;
    	final int SCREEN_WIDTH = G.PIXEL_WIDTH - G.UI_PIXEL_SIZE;
    	display_instructions_font_size = G.NORMAL_FONT_SIZE;
    	display_instructions_x = MAX_X_BORDER;
    	Rect bounds = new Rect();
    	float max_width = 0;
    	text_paint.setTextSize(display_instructions_font_size);
        for (int ii = 0; ii < str_ids.length; ii++) {
        	String str = resources.getString(str_ids[ii]);
	        text_paint.getTextBounds(str, 0, str.length(), bounds);
	        if (bounds.right > max_width) max_width = bounds.right;
        }
        if (max_width > SCREEN_WIDTH) {
        	display_instructions_font_size =
        		G.NORMAL_FONT_SIZE * (float)SCREEN_WIDTH / max_width;
        }
    }
    
    /**
     * Sets a base from zero so that, in unscaled pixels, the centre of start cell 0 lands at the
     * screen centre: xbase becomes startX * G.GRID_PIXEL_SIZE + G.GRID_PIXEL_HSIZE - G.PIXEL_WIDTH
     * / 2. scrollView then clamps it at the current scale.
     */
    private void findGoodView(GameState game_state) {
        xbase = 0;
        ybase = 0;
        LevelData level_data = game_state.getLevelData();
        int xdiff = -(level_data.getStartX(0) * G.GRID_PIXEL_SIZE) + G.PIXEL_WIDTH/2 - G.GRID_PIXEL_HSIZE;
        int ydiff = -(level_data.getStartY(0) * G.GRID_PIXEL_SIZE) + G.PIXEL_HEIGHT/2 - G.GRID_PIXEL_HSIZE;
        scrollView(xdiff, ydiff, level_data);
    }

    private void setDrawScale(int set_scale, GameState game_state) {
        scale = set_scale;
    	// A zero-delta scroll keeps the view position but re-clamps it for the new zoom and
    	// rebuilds both matrices.
    	scrollView(0, 0, game_state.getLevelData());
	}

	private void handleOverlayEvents(
        Canvas canvas, GameState game_state
    ) {
        GameEvent e;
        // Message events: drawEventMessage counts each one down and sets its finished flag itself.
        for (e = game_state.getGameEventList(0);
            e != null; e = e.next ) {
            drawEventMessage(canvas, e);
        }
        
        boolean announce_score_next_turn = false;
        
        for (e = game_state.getGameEventList(10);
            e != null; e = e.next) {
            // Every event in this list is kept alive, but only the last one is drawn.
            e.finished = false;
            if (e.next == null) {
                AchievementAlert.draw(canvas, text_paint, e, resources); 
                announce_score_next_turn = true;
            }
        }
        
        // The score overlay is skipped while an achievement alert is shown.
        for (e = game_state.getGameEventList(7); e != null; e = e.next) {
            // As with achievements, all score events stay alive and only the tail is drawn.
            e.finished = false;
            if (e.next == null && !announce_score_next_turn) {
                ScoreOverlay.draw(canvas, text_paint, e, resources);
            }
        }
    }
    
    /**
     * Handles events that must act before drawing: list 3 reloads level images and overlays, list
     * 6 rebuilds the upgrade dialog's buttons, list 11 sets frame_index to the current state
     * index.
     */
    private void handlePredrawEvents(GameState game_state) {
        if (game_state.getGameEventList(3) != null) {
            try {
                setupBackgroundAndOverlays(game_state);
            } catch (ImageLoader.ResourceDecodeFailure exc) {
            	Log.e(C.TAG, "ResourceDecodeFailure while reloading a background image mid-game.  Panic!");
            	String arg = null;
            	arg.equals("");
            }
        }
        
        if (game_state.getGameEventList(6) != null) {
        	upgrade_dialog.initButtons();
        }
        
        if (game_state.getGameEventList(11) != null) {
        	frame_index = game_state.getStateIndex();
        }
    }
    
    private void handleParticleEvents(
        Canvas canvas, GameEvent e, int state_index
    ) {
    	Profiler.add("D.particles");
        while (e != null) {
            handleParticleEvent(canvas, state_index, e);
            e = e.next;
        }
    }
    
    private void handleMoneyEvents(Canvas canvas, GameState game_state, int state_index) {
        Profiler.add("D.$Overlay");
        GameEvent e = game_state.getGameEventList(1);
        while (e != null) {
            handleEnemyDefeatedMoneyAdd(canvas, state_index, game_state, e);
            e = e.next;
        }
    }
    
    private void handleExplosionEvents(
        Canvas canvas, GameEvent e, int state_index
    ) {
    	Profiler.add("D.explosion");
        while (e != null) {
            handleExplosionEvent(canvas, state_index, e);
            e = e.next;
        }
    }

    
    
    /**
     * Draws one square particle moving in a straight line. var[0..1] are its fixed-point start,
     * var[2..3] its step per state, var[4] colour, var[5] start alpha, var[6] size, var[7] start
     * state, var[8] duration. With a duration of 0 the event is always finished, so the alpha
     * division is never reached.
     */
    private void handleParticleEvent(
        Canvas canvas, int state_index, GameEvent e
    ) {
        int first_sidx = e.var[7];
        int dur = e.var[8];
        e.finished = (state_index < first_sidx) || (state_index >= first_sidx + dur);
        if (!e.finished) {
            int sub_idx = state_index - first_sidx;
            rect.left = ((e.var[0] + e.var[2] * sub_idx) >> C.SCALE_SHIFT);
            rect.top = ((e.var[1] + e.var[3] * sub_idx) >> C.SCALE_SHIFT);
            rect.right = rect.left+e.var[6];
            rect.bottom = rect.top+e.var[6];
            paint.setColor(e.var[4]);
            // Alpha falls linearly to zero across the duration; e.g. start alpha 200, duration 10,
            // step 5 gives 100.
            paint.setAlpha((e.var[5] * (dur - sub_idx)) / dur);
            canvas.drawRect(rect, paint);
            // Alpha is restored because paint is shared with bullets and buttons.
            paint.setAlpha(255);
        }
    }

    private void handleExplosionEvent(
        Canvas canvas, int state_index, GameEvent e
    ) {
        // var[0..1] are the fixed-point position, var[2] the explosion type, var[3] the start
        // state and var[4] the duration; the frame shown is the number of steps since the start.
        int e_type = e.var[2];
        int first_sidx = e.var[3];
        int dur = e.var[4];
        e.finished = (state_index < first_sidx) || (state_index >= first_sidx + dur);
        if (!e.finished) {
            int sub_idx = state_index - first_sidx;
            paint.setAlpha(255);
            canvas.drawBitmap(
                ExplosionData.image(e_type, sub_idx), e.var[0] >> C.SCALE_SHIFT, e.var[1] >> C.SCALE_SHIFT, paint
            );
        }
    }
    
    private void handleEnemyDefeatedMoneyAdd(
        Canvas canvas, int state_index, GameState game_state, GameEvent e
    ) {
        // The text rises one pixel per state step from var[4] + G.GRID_PIXEL_HSIZE; e.g. var[4]
        // 64, half cell 16 and step 3 give y 77. It counts as finished outside steps 0 to 9, but
        // is still drawn in this frame.
        int sub_idx = state_index - e.var[0];
        int x = e.var[3] + 5;
        int y = e.var[4] + G.GRID_PIXEL_HSIZE - sub_idx;
        e.finished = (sub_idx >= MONEY_FLOAT_DIST) || (sub_idx < 0);
        
        String str = getMoneyString(e.var[1]);
        text_paint.setColor(Color.BLACK);
        text_paint.setTextSize(G.MONEY_ADD_FONT_SIZE);
        // A black copy offset by one pixel is drawn first as a shadow under the yellow text; size
        // and colour are then set back for other users of text_paint.
        canvas.drawText(str, x+1, y+1, text_paint);
        text_paint.setColor(MONEY_OVERLAY_COLOR);
        canvas.drawText(str, x, y, text_paint);
        text_paint.setTextSize(G.INFO_FONT_SIZE);
        text_paint.setColor(Color.WHITE);
    }
    
    /**
     * Cache of "$n" strings indexed by amount, so repeated rewards don't build new strings each
     * frame.
     */
    String[] money_cache;
    private String getMoneyString(int enemy_type) {
    	int money_val = EnemyData.value(enemy_type);
    	// Amounts above 10000 are capped.
    	if (money_val > 10000) return "$10000";
    	// Grows to the next power of two above the amount, e.g. 12 gives 16; strings cached in the
    	// old array are dropped.
    	if (money_val >= money_cache.length) {
    		int len = 1;
    		while (len <= money_val) len <<= 1;
    		money_cache = new String[len];
    	}
    	String ret = money_cache[money_val];
    	if (ret == null) {
    		ret = "$" + money_val;
    		money_cache[money_val] = ret;
    	}
    	return ret;
    }
    
    /**
     * var[0] is a frame countdown decremented on each call, and var[1] the row. In the last
     * C.MESSAGE_FADE_FRAMES frames alpha falls linearly, e.g. 5 left of 10 gives 127. The colour
     * switches between tint and white every two frames (counts 0–1 tinted, 2–3 white), over a
     * one-pixel black shadow.
     */
    private void drawEventMessage(
        Canvas canvas, GameEvent e
    ) {
        e.var[0] = e.var[0] - 1;
        int pulse_duration = e.var[0];
        e.finished = pulse_duration <= 0;
        if (!e.finished) {
            int alpha_val = (pulse_duration < C.MESSAGE_FADE_FRAMES) ?
                (255 * pulse_duration / C.MESSAGE_FADE_FRAMES) : 255;
            int xpos = MESSAGE_X_BASE;
            int ypos = MESSAGE_Y_BASE + MESSAGE_Y_GAP * e.var[1];
            boolean blinking_state = ((pulse_duration >> 1) & 1) == 0;
            text_paint.setColor(Color.BLACK);
            text_paint.setAlpha(alpha_val);
            canvas.drawText(e.str, xpos+1, ypos+1, text_paint);
            text_paint.setColor(
                blinking_state ? 0xFFFFA0A0 : Color.WHITE
            );
            text_paint.setAlpha(alpha_val);
            canvas.drawText(e.str, xpos, ypos, text_paint);
            // setColor resets both the colour and the alpha, so text_paint returns to opaque white
            // for later text.
            text_paint.setColor(Color.WHITE);
        }
    }
}
