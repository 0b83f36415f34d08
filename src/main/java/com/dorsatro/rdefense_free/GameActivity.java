package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Semaphore;

/**
 * Hosts the game view and maps the activity lifecycle onto it: onStart reloads resources, onResume
 * starts the tick thread, onPause stops it, onStop quick-saves and releases resources.
 */
public class GameActivity extends Activity {
	public static final int NEW_GAME_ID = Menu.FIRST + 0;
	public static final int OPTIONS_ID  = Menu.FIRST + 1;
	public static final int EXIT_TO_TITLE_ID = Menu.FIRST + 2;
	public static final int SAVE_AND_QUIT_ID = Menu.FIRST + 3;
	public static final int DEBUG_SAVE_ID = Menu.FIRST + 4;
	
	static final int SCALE_VTILES = 10;
	static final int SCALE_FONT_ROWS = 35;
	// BackBuffer is scaled to keep this DPI
	static final int DPI_RATIO = 235;
	
    private SampleView sample_view;

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Profiler.init();
        SDBackup.init(this);
        sample_view = new SampleView(this);
        setContentView(sample_view);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
   }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean result = super.onCreateOptionsMenu(menu);
    	menu.add(Menu.NONE, NEW_GAME_ID, Menu.NONE, R.string.new_game);
    	menu.add(Menu.NONE, OPTIONS_ID, Menu.NONE, R.string.options);
    	menu.add(Menu.NONE, SAVE_AND_QUIT_ID, Menu.NONE, R.string.save_and_quit);    	
    	menu.add(Menu.NONE, EXIT_TO_TITLE_ID, Menu.NONE, R.string.exit_to_title);
    	return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent i; Bundle b;
    	// Sampled once before the switch, so every branch acts on the run state as it was when the
    	// item was picked.
    	boolean is_running = sample_view.gameIsRunning();
    	switch (item.getItemId()) {
    	case NEW_GAME_ID:
    		if (is_running) {
    			sample_view.endGame();
    		} else {
    			sample_view.resumeGame();
    		}
    		break;
    	case OPTIONS_ID:
    		// The activity is left only when no game is running or the quick save succeeded; a
    		// failed save keeps the player here with the error shown.
    		if ( (!is_running) || (tryQuickSave(false)) ) {
        		// Note: making the assumption that QuickSaving won't then exit out of the activity
        		i = new Intent(this, OptionsActivity.class);
        		b = new Bundle();
        		b.putInt("CALLER", OptionsActivity.CALLER_GAME_ACTIVITY);
        		i.putExtras(b);
        		startActivity(i);
        		this.finish();
    		}
    		break;
    	case EXIT_TO_TITLE_ID:
    		if ( (!is_running) || (tryQuickSave(false)) ) {
        		// Note: making the assumption that QuickSaving won't then exit out of the activity
        		i = new Intent(this, TitleActivity.class);
        		startActivity(i);
        		this.finish();
    		}
    		break;
    	case SAVE_AND_QUIT_ID:
    		if ( (!is_running) || (tryQuickSave(false)) ) {
        		// Note: making the assumption that QuickSaving won't then exit out of the activity
        		this.finish();
    		}
    		break;
    	case DEBUG_SAVE_ID:
    		tryQuickSave(true);
    		break;
    	default:
    		break;
    	}
    	// Returning the superclass result keeps default menu handling for any item not matched
    	// above.
    	return super.onOptionsItemSelected(item);
    }
    
	/**
	 * Returns false when there is no game state, so a view that never finished loading blocks the
	 * menu exits that need a save.
	 */
	private boolean tryQuickSave(boolean debug_save) {
		boolean success = false;
		GameState game_state = sample_view.getGameState();
		if (game_state!=null) {
			success = QuickSave.saveState(sample_view.getGameState(), debug_save);
			if (!success) {
				// Pending startup messages are shown before the save error, so both reach the
				// game's error display.
				sample_view.showStartupMessage();
				sample_view.showError(getResources().getString(R.string.game_activity_quick_save_failed));
			}
		}
		return success;
	}

	/* Suspension Events */
    @Override
    public void onPause() {
    	// Stopping the monitor first means no further state requests are queued while the activity
    	// is not visible.
    	sample_view.stopUpdating();
    	super.onPause();
    }
  	@Override
    public void onStop() {
		// try to quick save state. this should still work if we're paused.
    	tryQuickSave(false);
  		sample_view.cleanup();
		super.onStop();
  	}
  	@Override
    public void onStart() {
  		// Only does work once cleanup or the first landscape draw has set the load state, so a
  		// first start before any draw is a no-op here.
  		sample_view.reInit();
  		super.onStart();
  	}
  	@Override
    public void onResume() {
  		sample_view.resumeUpdating();
  		super.onResume();
  	}
    
 
    /**
     * The Game's View
     */
    private static class SampleView extends View {
    	private static final int INIT_SHOW_LOADING = 0;
    	private static final int INIT_DO_LOAD = 1;
    	private static final int INIT_LOADED = 2;
    	/** Stop requesting new game states once this many are waiting to be processed,
    	 * as otherwise they will just pool up */
    	private static final int STATE_REQUEST_MAX_DELTA = 30;
    	private GameState game_state;
    	/** Controls the presentation of the game state */
    	private Display game_display;
		/** Translates user input into game actions */
    	private GameInput game_input;
		/** User stats */
    	private UserProfiler user_profiler;
    	/** Monitor thread that periodically poke us with invalidate to tick off the timing */
		private Monitor monitor;
		private boolean images_loaded;
		private boolean sound_enabled;
		private int init_state;
		// When we've ran out of memory, for now this is globally remembered that it OOM'd.
		private static boolean oom_triggered = false;
		// Synchronization Semaphore between the GameState processing and UI Loops
		private Semaphore state_request_sync;
		private Thread monitor_thread;
		private PowerManager.WakeLock wake_lock;
		private static int frame_skip = 1;
		private Activity activity;
		
		public SampleView(Activity activity) {
			super(activity);
			// Active mode
			this.activity = activity;
			setFocusable(true);
			// We need the touch buttons in touch mode
			setFocusableInTouchMode(true);
			
			// resource data must be preloaded
			FastRandom.init();
			RewardData.init(activity.getResources());
			AchievementData.init(activity.getResources());
			OptionsData.init(activity.getResources());
			VectorLookup.init();
			game_display = new Display(activity);
			// One permit at start, so the first loaded draw processes one batch of states before
			// any monitor tick.
			state_request_sync = new Semaphore(1);
			game_input = new GameInput();
			game_input.init();
			if (OptionsData.optionValue(7)==true) {
				user_profiler = new UserProfiler(activity.getResources());
			} else {
				user_profiler = null;
			}
			QuickSave.init(activity, activity.getResources());
			
			sound_enabled = OptionsData.optionValue(0);
	   		// The wake lock is held from construction until cleanup; reInit takes it again on
	   		// restart.
	   		if ( (OptionsData.optionValue(3)==true) &&
	   			 (wake_lock==null) ) {
	   			PowerManager pm = (PowerManager)
	   				activity.getSystemService(Context.POWER_SERVICE);
	   			wake_lock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "RoboDefense");
	   			wake_lock.acquire();
	   		}			
			monitor = null;
			monitor_thread = null;
			resumeUpdating();
			// Set after resumeUpdating, so monitor ticks before this assignment still see the
			// default loading state and only redraw.
			init_state = INIT_SHOW_LOADING;
		}
		
		/** 
		 * Re-Initialize Active Display, loading the game resources when needed.
		 * */
		public void reInit() {	
			if(wake_lock!=null && !wake_lock.isHeld()) {
				wake_lock.acquire();
			}
			// Runs only in the load state, so calling it repeatedly from onStart and onDraw loads
			// resources once per cleanup cycle.
			if(init_state == INIT_DO_LOAD) {
				SoundManager.init(activity);
				game_display.registerBatteryManager();
				
				boolean scale_up_images;
				// scale up if the UI grid size differs from the grid size
	   			if (G.GRID_PIXEL_SIZE != G.UI_PIXEL_SIZE) {
	   				scale_up_images = true;
	   			} else {
	   				scale_up_images = false;
	   			}
		   		boolean hq_mode = OptionsData.optionValue(8);
	   			// override the option-selected HQ Mode if we've had to trigger OOM crashes
	   			if(oom_triggered) {
		   			hq_mode = false;	   				
	   			}
	   			// if the hq selection does not match the image size, reload with the matching size
		   		if ( (G.UI_PIXEL_SIZE == C.GRID_PIXEL_HD_SIZE) &&			   		   
			   		 (hq_mode == scale_up_images) ) {
		   			if(hq_mode) {
		   				Log.i(C.TAG, "Allowing HD Load from options");
		   			} else {
		   				Log.i(C.TAG, "Forcing SD Load from options");
		   			}
			   		freeImageResources();
		   			// without HD, the grid falls back to the SD size
			   		scale_up_images = (!hq_mode); 
			   		if (scale_up_images) {
			   			G.GRID_PIXEL_SIZE = C.GRID_PIXEL_SD_SIZE;
			   		} else {
			   			G.GRID_PIXEL_SIZE = G.UI_PIXEL_SIZE;
			   		}
			   		G.updateGridDependentConstants();
		   		}
		   		Log.i(C.TAG, "GPS="+G.GRID_PIXEL_SIZE+" UPS="+G.UI_PIXEL_SIZE);
				images_loaded = false;
		   		// HD is only tried with a 70 px grid drawn unscaled; any failure drops the grid to
		   		// 40 px for the SD retry below.
		   		if ( (G.GRID_PIXEL_SIZE == C.GRID_PIXEL_HD_SIZE) &&
			         (!scale_up_images) ) {
			   		// Large screen w/large images with a UI which isn't scaled up
			   		try {
			   			Log.i(C.TAG, "Trying to load HD images");
			   			loadImageResources();
					} catch (OutOfMemoryError e) {
						Log.i(C.TAG, "Ran out of memory");
					} catch (ImageLoader.ResourceDecodeFailure e) {
						Log.w(C.TAG, "Error Decoding Image Resources");
					}
			   		if (!images_loaded) {
				   		Log.i(C.TAG, "Falling back to SD images");
				   		// Also set on a decode failure, not only on OutOfMemoryError.
				   		oom_triggered = true;
			   			freeImageResources();
			   			G.GRID_PIXEL_SIZE = C.GRID_PIXEL_SD_SIZE;				   		
			   			G.updateGridDependentConstants();					
			   		}
		   		}
		   		// Didn't try HD to begin with, or we tried and fell back
		   		if(!images_loaded) {
		   			Log.i(C.TAG, "Loading SD image resources");					
		   			try {
						loadImageResources();
					} catch (ImageLoader.ResourceDecodeFailure e) {
						Log.e(C.TAG, "Error Decoding SD Resources (uh oh)");
						// crash
						String bad_string = null;
						// Deliberately throws NullPointerException, since the game cannot run
						// without SD images.
						bad_string.equals("");
					}
		   		}
		   		// Finish startup sequence with an attempt to load the game
		   		QuickSave.tryQuickLoad(game_state);
	   			init_state = INIT_LOADED;
			}
		}
		private void loadImageResources() throws ImageLoader.ResourceDecodeFailure {
			// Consider the start not-OK until we're done loading
			SharedPreferences.Editor editor = SDBackup.getPrefs().edit();
			// The flag is committed false before loading and true only after every loader
			// finishes, so a crash during loading leaves it false in the preferences.
			editor.putBoolean(C.GAME_STARTED_OK_PREF_STR, false);
			editor.commit();
			Profiler.init();
   			int difficulty_level = SDBackup.getPrefs().getInt(C.DIFFICULTY_PREF_STR, 0);
   	   		int map_selection = SDBackup.getPrefs().getInt(C.MAP_PREF_STR, 0);
   			int mixer_value = SDBackup.getPrefs().getInt(C.MIXER_VALUE_STR, 0);
   			boolean survivable = SDBackup.getPrefs().getBoolean(C.SURVIVAL_MODE_STR, false);
   			// A fresh game state is built on every load, replacing any previous one before quick
   			// load restores it.
   			game_state = new GameState(difficulty_level, mixer_value, survivable);
   			game_state.initGame(map_selection);
   			showStartupMessage();
			// Image Resources - first time game loading hotspot
			TowerData.init(activity);
			game_display.init(game_state);
			EnemyData.init(activity, game_state.getDifficultyLevel());
			BulletData.init(activity);
			ExplosionData.init(activity);
			GameHud.init(activity, game_state.getDifficultyLevel());
			images_loaded = true;
			// Mark as good load since we made it to the point of end of game startup
			editor = SDBackup.getPrefs().edit();
			editor.putBoolean(C.GAME_STARTED_OK_PREF_STR, true);
			editor.commit();
		}
		private void freeImageResources() {
			game_display.freeImageResources();
			EnemyData.freeImageResources();
			TowerData.freeImageResources();
			BulletData.freeImageResources();
			ExplosionData.freeImageResources();
			Log.i(C.TAG, "Image Resources Freed");
			// Requests collection so freed bitmaps can be reclaimed before the next, smaller load.
			System.gc();
		}
		public void cleanup() {
			// Only a loaded view is torn down, and it is marked for reload so the next onStart or
			// draw restores resources.
			if(init_state == INIT_LOADED) {
				SoundManager.release();
				game_display.cleanup();
				// Will rerun some of init to (re)load resources
				init_state=INIT_DO_LOAD;			
			}
			if(wake_lock!=null && wake_lock.isHeld()) {
				wake_lock.release();
			}
		}
		/** check if game is currently running  */
		public boolean gameIsRunning() {
			int run_state;
			if(game_state==null) {
				return false;
			}
			run_state = game_state.getRunState();
			// GAME_RUNNING, GAME_FAST_FWD and GAME_PAUSED count as running; any other state means no game is in
			// progress.
			if ( (run_state == GameState.GAME_RUNNING) ||
			     (run_state == GameState.GAME_FAST_FWD) ||
			     (run_state == GameState.GAME_PAUSED) ) {
				return true;
			} else {
				return false;
			}
		}
		public void endGame() {
			if(game_state!=null && game_display!=null) {
				game_display.upgradeDialogCancel();
				game_state.endGame(GameState.GAME_NOT_STARTED);
			}
		}
		public void resumeGame() {
			if(game_state!=null) {
				game_state.resumeGame();
			}
		}
		public void showStartupMessage() {
			String msg = SDBackup.getPrefs().getString("AndroidDefenseStartupMsg", "");
			// The message is cleared after being shown, so each stored startup message appears
			// once.
			if(msg.length()>0) {
				showError(msg);
				SharedPreferences.Editor editor = SDBackup.getPrefs().edit();
				editor.putString("AndroidDefenseStartupMsg", "");
				editor.commit();
			} 
		}
		public void showError(String msg) {
			// Display error/warning to user (only if game is running)
			Log.i(C.TAG, "showError: " + msg);
			if(game_state!=null) {
				game_state.showError(msg);
			}
		}
		public GameState getGameState() {
			return game_state;
		}
		
		/** The View Draw Function
		 * 
		 * The View Draw function is the central clock to drive the game, but runs concurrently with
		 * the Monitor Updater.  Drawing time is therefore regulated as
		 * FrameSkip(OPTION)*MONITOR_DELAY(33) ms.
		 */
		@Override protected void onDraw(Canvas canvas) {
			if(init_state==INIT_SHOW_LOADING) {
				int w = canvas.getWidth(); int h = canvas.getHeight();
				// Config changes and other message ordering can call draw() before we've setup initial metrics
				if( w>0 && h>0 ) {
					if(w>h) {
						// We're only going to change these ONCE, assuming we start in landscape mode
						setupInitialDisplayMetrics(canvas.getWidth(), canvas.getHeight());
						init_state = INIT_DO_LOAD;
					}
				}
				// partial startup, show a loading message
				Paint paint = ImageLoader.newPaint(true);
				paint.setColor(Color.WHITE);
				paint.setTextSize(G.NORMAL_FONT_SIZE);
				canvas.drawText(activity.getString(R.string.loading_wait),
						G.GRID_PIXEL_SIZE,
						G.GRID_PIXEL_SIZE, paint);				
				// Returns before touching game_state, which does not exist until loading has run.
				return;
			} else if (init_state==INIT_DO_LOAD) {
				reInit();
			}
			
			// Captured before processing, so the skip check below can measure how many states this
			// draw advanced.
			int enter_state_idx = game_state.getStateIndex();
			int run_state = game_state.getRunState();
			boolean game_ticks = (run_state == GameState.GAME_RUNNING || 
					              run_state == GameState.GAME_FAST_FWD);

			// Start user profile clock and compensate state processing time
			// (Do not instrument game state processing of non-ticking states)
			if (user_profiler != null && game_ticks) user_profiler.frameStart();
			
			// Process every state request the monitor has issued
			while(state_request_sync.tryAcquire() == true) {
					// We're using two separate profilers, measuring average state process time and graphical frame rate
					Profiler.enable(game_ticks);
					Profiler.newFrame(game_state, game_display.getFrameIndex());
					// FrameSkip is configurable reduction in visible FPS
					for (int i = 0; i < frame_skip ; i++) {
						game_state.nextState();
					}
			}
			if (game_ticks) {
				// See if we've skipped frames
				int new_state_idx_floor = enter_state_idx + frame_skip;
				// More than frame_skip states in one draw means the draw fell behind. Example:
				// frame_skip 2, entry index 100, now 106, so it is a skip.
				boolean is_frame_skip = game_state.getStateIndex() > new_state_idx_floor;
				PerformanceMonitor.nextState(is_frame_skip);
			}

			if(game_state.getRunState()==GameState.GAME_FAST_FWD) {
				// Roll through extra states in this run state
				for (int i = 0; i < frame_skip * 2; i++) {
					game_state.nextState();
				}
			}
			
			/** Note: Sound runs on a different clock using the game state - keep it 
			 * contained here, after the draw. */
			game_display.draw(canvas, game_state);	
			if ( sound_enabled == true) SoundManager.playLoop();
			
			if (user_profiler != null && game_ticks) user_profiler.frameEnd();
			else if (user_profiler != null && run_state==GameState.GAME_PAUSED )
				user_profiler.draw(canvas, frame_skip*Monitor.MONITOR_DELAY);
				
			Profiler.endFrame();
		}
		private void setupInitialDisplayMetrics(int new_w, int new_h) {
			if ( (G.PIXEL_WIDTH != new_w) || (G.PIXEL_HEIGHT != new_h) ) {
				G.PIXEL_WIDTH = new_w;
				G.PIXEL_HEIGHT = new_h;
				
				// Get the XDPI from DisplayMetrics.
	   			DisplayMetrics disp_metrics = this.getResources().getDisplayMetrics();

	   			// If xdpi differs from densityDpi by more than 20 percent of xdpi, densityDpi is
	   			// used. Example: xdpi 160, densityDpi 240 gives 0.5, so 240 is used.
	   			if(Math.abs(disp_metrics.xdpi-disp_metrics.densityDpi)/disp_metrics.xdpi > 0.2) {
	   				// ignore xdpi
		   			Log.i(C.TAG, "Ignoring suspicious xdpi value of "+disp_metrics.xdpi);
		   			G.XDPI = disp_metrics.densityDpi;
	   			} else {
	   				G.XDPI = (int) disp_metrics.xdpi;
	   			}
	   			Log.i(C.TAG, "Setup Display: width="+new_w+" height="+new_h+" xdpi="+G.XDPI);
	   	   				   			
	   			// If we have room on the LCD use the 70 px hi-res data, otherwise
	   			// 40px or 30px grids.
	   			if ( (G.PIXEL_WIDTH >= 700) &&
	   				 (G.PIXEL_HEIGHT >= 300) ) {
	   				G.GRID_PIXEL_SIZE = C.GRID_PIXEL_HD_SIZE;
	   				// Font size is scaled to DPI. Example: XDPI 235 keeps 70; XDPI 470 gives 140.
	   				G.FONT_SCALE = G.GRID_PIXEL_SIZE * G.XDPI / DPI_RATIO;
	   			} else if ( (G.PIXEL_WIDTH >= 480) &&
	   						(G.PIXEL_HEIGHT >= 320) ) {
	   				G.GRID_PIXEL_SIZE = C.GRID_PIXEL_SD_SIZE;
	   				G.FONT_SCALE = G.GRID_PIXEL_SIZE;
	   			} else {
	   				G.GRID_PIXEL_SIZE = C.GRID_PIXEL_TINY_SIZE;
	   				G.FONT_SCALE = 40;
	   			}
	   			// Target UI tile size for the DPI. Example: XDPI 320 gives 320*70/235 = 95 px.
	   			G.UI_PIXEL_SIZE = G.XDPI * C.GRID_PIXEL_HD_SIZE / DPI_RATIO;
	   			
	   			// Relative sizes can only increase the minimum
	   			int rel_grid_size = G.PIXEL_HEIGHT / SCALE_VTILES;
	   			if (rel_grid_size > G.UI_PIXEL_SIZE) {
	   				Log.i(C.TAG, "Choosing relative grid over minimum: " +
	   						"(rs="+rel_grid_size+", ms="+G.UI_PIXEL_SIZE+")");
	   				G.UI_PIXEL_SIZE = rel_grid_size;
	   			} else {
	   				Log.i(C.TAG, "Choosing minimum grid over relative: " +
	   						"(rs="+rel_grid_size+", ms="+G.UI_PIXEL_SIZE+")");
	   			}
	   			// Example: height 1080 over 35 rows gives 30, kept only if larger than FONT_SCALE.
	   			int rel_font_size = G.PIXEL_HEIGHT / SCALE_FONT_ROWS;
	   			if (rel_font_size > G.FONT_SCALE) {
	   				Log.i(C.TAG, "Choosing relative font over minimum: " +
	   						"(rfs="+rel_font_size+", mfs="+G.FONT_SCALE+")");
	   				G.FONT_SCALE = rel_font_size;	   				
	   			} else {
	   				Log.i(C.TAG, "Choosing minimum font over relative: " +
	   						"(rfs="+rel_font_size+", mfs="+G.FONT_SCALE+")");
	   			}
	   			G.updateGridDependentConstants();
   			}
		}
		
		/** 
		 * Touch Driven Input
		 */
		@Override
		public boolean onTouchEvent(MotionEvent touch_event) {
			// Touch input events
			if(init_state==INIT_LOADED) {
				switch (touch_event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					game_input.fingerDown((int)touch_event.getX(), (int)touch_event.getY(), game_display, game_state);
					break;
				case MotionEvent.ACTION_UP:
					game_input.fingerUp(game_display, game_state, activity);
					break;
				case MotionEvent.ACTION_MOVE:
					game_input.fingerDrag((int)touch_event.getX(), (int)touch_event.getY(), game_display, game_state);
					break;
				}
			}
			
			return true;
		}		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Button Input Events
			if(init_state == INIT_LOADED) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if(game_input.backPressed(game_display, game_state)) {
						return true;
					}
					break;
			}}
			return super.onKeyDown(keyCode, event);
		}

		/** Stop timing the GameState and Graphical (look) Frame Rate Loops */
		public void stopUpdating() {
			if (monitor != null) {
				monitor.stopUpdating();
				// Try to let it end gracefully
		        try { monitor_thread.join(250); } catch (InterruptedException e) { e.printStackTrace(); }
				monitor = null;
				monitor_thread = null;
			}
		}
		/** Set the GameState loop timing for the monitor */
		public void resumeUpdating() {
			if (monitor == null) {
				// frame_skip is read only when a new monitor starts, so an option change applies
				// after the next pause and resume.
				frame_skip = OptionsData.optionValue(12) ? 2 : 1;
				monitor = new Monitor();
				monitor_thread = new Thread(monitor);
				monitor_thread.start();
			}
		}
		
		/** GameState Loop/tick Timing, the pacemaker for the game */
		protected class Monitor implements Runnable {
		    public void stopUpdating() {
		    	running = false;
			}
			boolean running = true;
	        /**
	         * 33 ms is about 30 ticks per second; with frame_skip 2 the monitor sleeps 66 ms
	         * between ticks.
	         */
	        protected final static int MONITOR_DELAY = 33;
		  
			public void run() {
				int my_delay = MONITOR_DELAY * frame_skip;
		        while(running==true){
		        	try { Thread.sleep(my_delay); } catch (InterruptedException e) { e.printStackTrace(); }
		            postInvalidate();
		            
		        	// A permit is added only while fewer than the maximum are pending, otherwise
		        	// the monitor backs off for two delays.
		        	if(state_request_sync.availablePermits() < STATE_REQUEST_MAX_DELTA) {
		        		// Now, only issue requests if the draw function is keeping pace,
		        		// to keep GameState latency minimized
		        		state_request_sync.release();
		        	} else {
		        		// Otherwise wait a bit and let the draw function catch up
		        		try { Thread.sleep(MONITOR_DELAY*2); } catch (InterruptedException e) { e.printStackTrace(); }
		        	}
		        }
		    }
		  };
	}
}
