package com.dorsatro.rdefense_free;

import android.app.Activity;

/**
 * Taps and drags are told apart by squared distance, so no square root is needed. 225 is 15
 * squared, so a press that ends within 15 pixels of where it started counts as a tap.
 */
public class GameInput {
	// squared tolerance level for detecting clicks vs. drags
	private static final int TOUCH_TOLERANCE_SQ = 225;
	
	// track state of the input
	private static final int STATE_NONE = 0;
	private static final int STATE_TOWER_BUTTON_ACTIVE = 1;
	private static final int STATE_TOWER_SELECTED = 2;
	private static final int STATE_UPGRADE_DIALOG = 3;
	private static final int STATE_UPGRADE_CANCEL = 4;
	private static final int STATE_SCALING_CONTROL_ACTIVE = 5;
	private int state;
	
	// keep track of where the most recent finger movement was
	private int last_move_x, last_move_y;
	
	// keep track of where the latest finger press was
	private int pressed_x, pressed_y;
	
	// constructor
	public GameInput() {
		init();
	}
	
	public void init() {
		state = STATE_NONE;
	}
	
	public void fingerDown(int x, int y, Display game_display, GameState game_state) {
		int run_state = game_state.getRunState();
				
		if((run_state == GameState.GAME_RUNNING) ||
		   (run_state == GameState.GAME_PAUSED) ||
		   (run_state == GameState.GAME_FAST_FWD)) {
			
			// store the coordinates of the finger press
			pressed_x = x;
			pressed_y = y;
			last_move_x = x;
			last_move_y = y;

			// In STATE_UPGRADE_DIALOG, a press the dialog does not handle moves to
			// STATE_UPGRADE_CANCEL. The matching fingerUp then resets to STATE_NONE through its
			// default case, so that press is not also taken as a map tap.
			switch(state) {
				// single tap on the upgrade dialog
				case STATE_UPGRADE_DIALOG:
					if(!game_display.upgradeDialogFingerDown(x, y)) {
						state = STATE_UPGRADE_CANCEL;
						game_display.clearActiveTower();
					}
					break;
				
				default:
					// UI buttons that can be pressed
					if(((run_state == GameState.GAME_RUNNING)  ||
					   (run_state == GameState.GAME_FAST_FWD)) &&
					   game_display.checkTowerButtons(false, x, y, x, y)) {
						// set state to an active tower button
						state = STATE_TOWER_BUTTON_ACTIVE;
					} else if(OptionsData.optionValue(6)) {
						if(((run_state == GameState.GAME_RUNNING) ||
						    (run_state == GameState.GAME_FAST_FWD) ||
						    (run_state == GameState.GAME_PAUSED)   ) &&
						   game_display.scaleControlFingerDown(x, y)) {
							state = STATE_SCALING_CONTROL_ACTIVE;
						}
					}
					
					// check permanent UI buttons
					game_display.pauseButtonFingerDown(last_move_x, last_move_y, run_state);
					game_display.fastFwdButtonFingerDown(last_move_x, last_move_y, run_state);
					game_display.menuButtonFingerDown(last_move_x, last_move_y, run_state);
					
					break;
			}
		} else if(run_state == GameState.GAME_NOT_STARTED) {
			// any touch resumes the game from this run state
			game_state.resumeGame();
		} else if((run_state == GameState.GAME_LOST) ||
			      (run_state == GameState.GAME_WON)) {

			// In GAME_LOST and GAME_WON, only the menu button responds. The position is still stored
			// because fingerUp reads last_move_x and last_move_y.
			last_move_x = x;
			last_move_y = y;
			game_display.menuButtonFingerDown(x, y, run_state);
		}
	}
	
	public void fingerDrag(int x, int y, Display game_display, GameState game_state) {
		int run_state = game_state.getRunState();
		
		if((run_state == GameState.GAME_RUNNING) ||
		   (run_state == GameState.GAME_PAUSED) ||
		   (run_state == GameState.GAME_FAST_FWD)) {

			// last_move_x and last_move_y are updated only after the switch, so each case sees the
			// previous position. Scrolling uses the step since the last event, not the total since
			// the press.
			int grid_x, grid_y;
			
			grid_x = game_display.screen2GridX(x, game_state);
			grid_y = game_display.screen2GridY(y, true, game_state);
			
			// what to do with a finger drag depends on our current state
			switch(state) {
				// scroll the map display
				case STATE_NONE:
					game_display.scrollView(x - last_move_x, y - last_move_y,
							                game_state.getLevelData());
					break;
					
				// scaling control swipe action
				case STATE_SCALING_CONTROL_ACTIVE:
					game_display.scaleControlFingerDrag(x, game_state);
					break;
					
				// dragged from a tower button, place a new tower
				case STATE_TOWER_BUTTON_ACTIVE:
					if(game_display.checkTowerButtons(true, x, y, pressed_x, pressed_y)) {
						state = STATE_TOWER_SELECTED;
						game_display.moveActiveTower(grid_x, grid_y, game_state.getStateIndex());
					}
					break;
					
				// continued dragging after placing a new tower
				case STATE_TOWER_SELECTED:
					game_display.moveActiveTower(grid_x, grid_y, game_state.getStateIndex());
					break;
				
				// finger moved on the tower upgrade dialog
				case STATE_UPGRADE_DIALOG:
					game_display.upgradeDialogFingerDrag(last_move_x, last_move_y);
					break;
				
				default:
					break;
			}
					
			last_move_x = x;
			last_move_y = y;
		} else {
			// if it was some other path, reset the state
			state = STATE_NONE;
		}
	}
	
	
	public void fingerUp(Display game_display, GameState game_state, Activity activity) {
		int run_state = game_state.getRunState();
		
		// if we're in a valid run state
		if((run_state == GameState.GAME_RUNNING) ||
		   (run_state == GameState.GAME_PAUSED) ||
		   (run_state == GameState.GAME_FAST_FWD)   ) {
						
			// fingerUp gets no coordinates, so the last drag or press position is used.
			int grid_x, grid_y;
			
			// convert pixel coordinates to map coordinates
			grid_x = game_display.screen2GridX(last_move_x, game_state);
			grid_y = game_display.screen2GridY(last_move_y, true, game_state);
			
			// what happens now depends on our state
			switch(state) {
				case STATE_NONE:
					// check if one of the permanent game buttons was pressed
					if(game_display.pauseButtonFingerUp(last_move_x, last_move_y, 
													    run_state)) {
						game_state.togglePause(game_display.getFrameIndex());
					} else if(game_display.fastFwdButtonFingerUp(last_move_x, last_move_y, run_state)) {
						game_state.toggleFastFwd();
					} else if(game_display.menuButtonFingerUp(last_move_x, last_move_y, run_state)) {
						activity.openOptionsMenu();
					} else if((run_state == GameState.GAME_RUNNING) ||
							  (run_state == GameState.GAME_FAST_FWD)   ) {
						
						// For example, dx 9 and dy 12 give 81 + 144 = 225. That is still a tap,
						// while 226 or more is a drag.
						int dx = last_move_x - pressed_x;
						int dy = last_move_y - pressed_y;
						if((dx*dx + dy*dy) <= TOUCH_TOLERANCE_SQ) {
							// before trying to find the tower tap, correct
							// the y coordinate
							grid_y = game_display.screen2GridY(last_move_y, false, game_state);
							
							// figure out if there was a tower here and if so, show
							// the upgrade dialog by activating that tower
							GameTower selected_tower = game_state.findTowerAt(grid_x, grid_y);
							if(selected_tower != null) {							
						   		// activate the tower, update state and set active tower
						   		state = STATE_UPGRADE_DIALOG;
						   		game_display.activateUpgradeDialog(selected_tower,
						   				game_state.getStateIndex());
							}
						} 
					}
					break;
				case STATE_TOWER_BUTTON_ACTIVE:
					// remove the tower buttons
					game_display.clearTowerButtons();
					state = STATE_NONE;
					break;
				case STATE_TOWER_SELECTED:
					// place the selected tower
	        		game_state.tryPlaceTower(game_display.getActiveTowerID(), 
	        				                 grid_x, grid_y);
	        		
	        		// stop showing the selected tower
	        		game_display.clearActiveTower();
	        		
	        		// reset the input state
	        		state = STATE_NONE;
					break;
				// The dialog stays open while upgradeDialogFingerUp returns true.
				case STATE_UPGRADE_DIALOG:
					if(!game_display.upgradeDialogFingerUp(last_move_x, 
														   last_move_y,
														   game_state)) {
						state = STATE_NONE;
					}
					break;
				case STATE_SCALING_CONTROL_ACTIVE:
					state = STATE_NONE;
					break;
				default:
					// put yourself back into the default state
					state = STATE_NONE;
					break;
			}
		} else if((run_state == GameState.GAME_LOST) ||
				  (run_state == GameState.GAME_WON)) {
			if(game_display.menuButtonFingerUp(last_move_x, last_move_y, run_state)) {
				activity.openOptionsMenu();
			}
		} else {
			// Releases in GAME_NOT_STARTED drop the input state.
			state = STATE_NONE;
		}
	}
		
	// handle the back key press
	public boolean backPressed(Display game_display, GameState game_state) {
		// either clear the buttons that are active or close the
		// tower upgrade dialog
		
		// what to do with the back key depends on the current state
		switch(state) {
			// no state, do nothing
			case STATE_NONE:
				// Returning false leaves the back key unhandled here.
				return false;
			
			// clear the tower buttons
			case STATE_TOWER_BUTTON_ACTIVE:
				game_display.clearTowerButtons();
				state = STATE_NONE;
				break;
			case STATE_TOWER_SELECTED:
				game_display.clearActiveTower();
				state = STATE_NONE;
				break;
			
			// close the tower upgrade dialog and do nothing
			case STATE_UPGRADE_DIALOG:
				// pretend that the player wants to cancel the upgrade
				fingerDown(0, 0, game_display, game_state);
				break;
			
			// otherwise reset our state
			default:
				state = STATE_NONE;
				break;
		}
		
		return true;
	}
}
