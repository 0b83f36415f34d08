package com.dorsatro.rdefense_free;

import android.content.SharedPreferences;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/* 
 * Game State object manages all of the game objects and state.
 * 
 * Note that this class acts as an intermediary between the UI-level code and the
 *  lower-level object and array classes
 */
public final class GameState {

	// health increases by this percent for every 1 point of health remaining
	private static final int HEALTH_BONUS_PCT = 1;
	
	// health/score increases by this percent if player wins level(s)
	private static final int WON_BONUS_PCT = 20;

	// if player doesn't lose a single point of health over game, add this %
	private static final int PERFECT_GAME_PCT = 20;
	
	public static final int GAME_RUNNING = 0;
	public static final int GAME_LOST = 1;
	public static final int GAME_WON = 2;
	public static final int GAME_PAUSED = 3;
	public static final int GAME_FAST_FWD = 4;
	public static final int GAME_NOT_STARTED = 5;
	
	// milestone in levels reached for titan achievement
	public static final int PERFECT_LEVELS_FOR_TITAN = 77;
	
	/**
	 * The powered-up achievements require tower_powup_counter to be at most 12 at the time of
	 * winning.
	 */
	private static final int POWERED_UP_TRIGGER = 12;
	
	// save file eyecatchers
	private static final int game_eye = 1195461957;
	private static final int tower_eye = 1414485842;
	private static final int enemy_eye = 1162759513;
	// end-of-file marker
	private static final int eof_eye = 1162757190;

	private int difficulty_level;
	
	// Game object order (sorted exactly as they will be drawn on the grid)
	private GridObjectOrder grid_order;
	
	// per-game level data
	private LevelData level_data;

	// object movement grid for each path
	private MovementGrid[] movement_grid;
	
	// collision grid shared across all object types
	private CollisionGrid collision_grid;
	
	// Game State Variables 
	private int run_state;
	private int health;
	private int score;
	private int level_bonus;
	private int money;
	private boolean unit_created_this_level; // did a unit get created in this level yet?
	private int state_index; // array index of current frame of game, for state settings

	// Game Enemy Objects
	private Enemy enemy_pool;
	private Enemy enemy_list;
	private Enemy enemy_graveyard;
	private int enemies_allocated;
	
	// Game Bullet Objects
	private Bullet bullet_pool;
	private Bullet bullet_list;
	
	// Game Tower Objects
	private GameTower tower_list;
	
	// Game Event Objects
	private GameEvent event_pool;
	private GameEvent event_list[];
	private int events_allocated;
	private int active_events;
	
	// special achievement flags
	private boolean no_slow_towers_created;
	private boolean no_gun_towers_created;
	private boolean no_rocket_towers_created;
	private boolean cheapskate;
	private boolean no_sale;
	private boolean only_one_tower_created;
	private int tower_powup_counter;
	
	private boolean survival_mode; // is this a survival (un-ending) game?
	
	// for achievement
	private int fast_fwd_counter;
	
	// health at the start of the game
	private int starting_health;

	
	public GameState(int difficulty_level, int mixer_seed, boolean survival_mode) {
		this.level_data = new LevelData(mixer_seed);
		this.grid_order = new GridObjectOrder();
		// The 12 event queues are indexed by event id. Loops elsewhere assume exactly 12.
		this.event_list = new GameEvent[12];
		this.difficulty_level = difficulty_level;
		this.survival_mode = survival_mode;
	}

	public void initGame(int start_level_type) {
		state_index = 0;
		score = 0;
		level_bonus = 0;
		run_state = GAME_NOT_STARTED;
		
		// reset all object lists
		enemy_list = null;
		enemy_graveyard = null;
		enemy_pool = null;
		enemies_allocated = 0;
		bullet_list = null;
		tower_list = null;
		unit_created_this_level = false;
		
		// reset event list/pool and count
		event_pool = null;
		events_allocated = 0;
		// event_pool has just been dropped, so only events still sitting in the queues are counted
		// as allocated.
		for (int i = 0; i < 12; ++i) {
			GameEvent e = event_list[i];
			while (e != null) {
				++events_allocated;
				e = e.next;
			}
		}

		// allocate a towers-changed event for the initial display
		allocateGameEvent(6);
		
		// reset object order list
		grid_order.clear();

		// reinitialize level data, based on type requested
		level_data.init(start_level_type);
			
		// reset collision grid
		collision_grid = new CollisionGrid(level_data.getGridWidth(), 
				level_data.getGridHeight());
		
		allocateGameEvent(3);

		// reset special achievement flags
		no_slow_towers_created = true;
		no_rocket_towers_created = true;
		no_gun_towers_created = true;
		cheapskate = true;
		no_sale = true;
		only_one_tower_created = true;
		tower_powup_counter = 0; // keep track of how close to powerup
		fast_fwd_counter = 0; // keep track of fast forward use
		
		// init/regenerate object movement grids
		initMovementGrid();
		
		// start player off with base money and health plus reward bonuses
		setMoney(25 + RewardData.rewardFactor(8));
		// starting_health is kept for the perfect-game checks at the end of the game.
		setHealth((starting_health = C.STARTING_HEALTH + RewardData.rewardFactor(7)));
		
		// Survival difficulty follows the level number, so it is recomputed after level_data.init.
		if(survival_mode) {
			difficulty_level = LevelDataGenerator.getSurvivalDifficultyLevel(level_data.getLevelNum());
		}
		
		// do necessary system garbage collection to claim back some memory
		System.gc();
	}

	public GridObject getSortedList() {
		return grid_order.getSortedList();
	}

	public GameTower getTowerList() {
		return tower_list;
	}

	public Enemy getEnemyList() {
		return enemy_list;
	}

	public GameEvent getGameEventList(int event_id) {
		return event_list[event_id];
	}
	
	public Bullet getBulletList() {
		return bullet_list;
	}

	public int getRunState() {
		return run_state;
	}
	
	public int getDifficultyLevel() {
		return difficulty_level;
	}

	public int getHealth() {
		return health;
	}

	public int getScore() {
		return score;
	}

	public int activeEventCount() {
		return active_events;
	}

	public int allocEventCount() {
		return events_allocated;
	}

	public int allocEnemyCount() {
		return enemies_allocated;
	}
	
	public void resumeGame() {
		run_state = GAME_RUNNING;
		level_data.generateLevel(difficulty_level, survival_mode);

		if(survival_mode) {
			difficulty_level = LevelDataGenerator.getSurvivalDifficultyLevel(level_data.getLevelNum());
		}
	}

	/*
	 * End the current game, saving score and rewards if it was in progress
	 */
	public void endGame(int end_state) {
		// Scores and rewards are recorded only when a game in progress ends with a non-running
		// state. GAME_NOT_STARTED also takes this path, so an abandoned game still banks its
		// score.
		switch(run_state) {
		case GAME_NOT_STARTED:
			break;
		case GAME_LOST:
			break;
		case GAME_WON:
			break;
		case GAME_PAUSED:
		case GAME_FAST_FWD:
		case GAME_RUNNING:
			switch(end_state) {
			case GAME_RUNNING:
				break;
			case GAME_LOST:
			case GAME_WON:
			case GAME_NOT_STARTED:
				// saveScore and gameWonAchievements must run before initGame, which resets score,
				// health, money, flags and the tower list that they read.
				SharedPreferences.Editor se = SDBackup.editPrefs();

				// calculate reward points
				saveScore(end_state, se);
				
				// activate winner status if appropriate
				if(end_state == GAME_WON) {
					RewardData.gameWon(se);
				}
				
				// don't forget to write back the score
				SDBackup.commitPrefs(se);
				
				// just won the game, check achievements
				if(end_state == GAME_WON) {
					gameWonAchievements();
				}

				// clear out old save file 
				QuickSave.clearSave();
				
				// now, initialize game in same level
				initGame(level_data.getLevelType());
				
				// finally, set run state to the requested end state
				run_state = end_state;
				// run_state is set after initGame because initGame forces GAME_NOT_STARTED.
				break;
			}
			break;
		}

		// attempt to save achievement progress
		AchievementData.trySaveProgress();
	}

	/*
	 * Toggle game pause state and log profiling stats when pausing
	 */
	public void togglePause(int timer_interval) {
		switch(run_state) {
		case GAME_RUNNING:
		case GAME_FAST_FWD:
			run_state = GAME_PAUSED;
			
			// log current pause state?
			Profiler.logStats("Game Paused", this, timer_interval);
			break;
		case GAME_PAUSED:
			run_state = GAME_RUNNING;
			break;
		case GAME_LOST:
		case GAME_WON:
		case GAME_NOT_STARTED:
			break;
		}
	}

	/*
	 * Toggle fast forward game state
	 */
	public void toggleFastFwd() {
		switch(run_state) {
		case GAME_RUNNING:
			run_state = GAME_FAST_FWD;
			break;
		case GAME_FAST_FWD:
			run_state = GAME_RUNNING;
			break;
		}
	}

	/*
	 * Advance the state one increment
	 */
	public void nextState() {
		// Finished events are recycled and achievements dequeued every frame, even when paused or
		// not started.
		Profiler.add("GS.nextState()");

		// make sure event queues are pruned so we don't fill the heap
		recycleGameEvents();

		// also dequeue any badged achievements for display
		dequeueAchievements();
		
		// Frame order matters. The collision grid is reset, enemies register in it, towers aim
		// using it, bullets fly, and then the level may spawn units.
		switch(run_state) {
		case GAME_RUNNING:
		case GAME_FAST_FWD:
			// increment state index counter
			++state_index;

			// reset collision grid for new frame
			collision_grid.reset();

			// advance all active enemy states
			advanceActiveEnemiesState();

			// advance towers state and create bullets where necessary
			advanceTowersState();

			// advance bullets that are currently in the air
			advanceBulletsState();

			// advance level data so new units can be created, etc.
			advanceLevelState();
			
			// Make sure object draw order is sorted
			grid_order.ensureSorted();
			break;
		case GAME_LOST:
			break;
		case GAME_WON:
			break;
		case GAME_PAUSED:
			break;
		case GAME_NOT_STARTED: // handled in main screen renderer
			break;
		}
	}

	/*
	 * Function for upgrading tower at specified location. If new_tower_id is
	 *  0, the tower is sold back at appropriate rate.
	 */
	public void upgradeTower(GameTower t, int new_tower_id) {

		// special case to just sell the tower
		if(new_tower_id == 0) {
			sellTower(t);
			
			// no sales here...
			no_sale = false;

			// update powerup counter
			if(tower_powup_counter <= POWERED_UP_TRIGGER) {
				// A sale takes back one placement only while the counter is at or below
				// POWERED_UP_TRIGGER. Once above the trigger, it never drops back.
				--tower_powup_counter;
			}

			// nothing else to do here
			return;
		}

		// can we afford this purchase?
		if(TowerData.cost(new_tower_id) > money) {
			// An unaffordable upgrade returns without charging or changing the tower.
			return;
		}

		// atomic sequence of steps to upgrade tower
		setMoney(money - TowerData.cost(new_tower_id));

		// record old id for future reference
		int old_id = t.getType();
		
		// init existing tower object as it was new tower
		t.init(collision_grid, t.getGridX(), t.getGridY(), new_tower_id, state_index);
		
		// now, generate any necessary DO order changes and move if necessary
		if(TowerData.isBlocking(old_id) == TowerData.isBlocking(new_tower_id)) {
			// If blocking is unchanged, enemy paths stay valid and only a tower-redraw event is
			// needed. Otherwise paths are recalculated.
			allocateGameEvent(6);
		} else {
			// block change affects unit movement
			towersChanged();
		}
	
		// any upgrade means we don't have a cheapskate achievement.
		cheapskate = false;
	}
	
	/*
	 * Check if tower can be placed at specified location. Assumes game is in
	 * ready state.
	 */
	public void tryPlaceTower(int new_tower_id, int gridx, int gridy) {

		boolean buildable = true;
		
		// A negative id is rejected before the placement check, which looks up the id's blocking
		// flag.
		if(new_tower_id < 0 || !checkTowerPlacement(gridx, gridy, new_tower_id, true)) {
			buildable =false;
		}

		// can we afford this purchase?
		if(buildable && TowerData.cost(new_tower_id) > money) {
			buildable = false;
		}
		
		// figure out if unit was placeable
		if(buildable) {
			// allocate a new tower object on games tower list
			GameTower tower = allocateGameTower();
			
			// initialize tower at requested grid location
			tower.init(collision_grid, gridx, gridy, new_tower_id, state_index);

			// since towers have changed, we may need to adjust enemy paths
			towersChanged();
			
			// tower cost money is drained out of our money allotment
			setMoney(money - TowerData.cost(new_tower_id));
			
			// update single-tower achievement flag
			if(++tower_powup_counter > 1) {
				// The counter counts placements, so a second placement clears the one-tower flag
				// for the rest of the game.
				only_one_tower_created = false;
			}
			
			// update exclusive upgrade flags
			switch(new_tower_id) {
			case TowerData.TOWER_SLOW1:
				no_slow_towers_created = false;
				break;
			case TowerData.TOWER_GUN1:
				no_gun_towers_created = false;
				break;
			case TowerData.TOWER_ROCKET1:
				no_rocket_towers_created = false;
				break;
			}
		}
	}

	/*
	 * Function to check if specified location is valid for tower placement.
	 * Checking stops at the first invalid result. Enemies are only passed to
	 * the path checks when iterate_all is set to true.
	 */
	public boolean checkTowerPlacement(int gridx, int gridy, int tower_id, boolean iterate_all) {
		// An enemy standing on the cell blocks placement. Every path grid must also accept the
		// tower, and the checks stop at the first refusal.
		boolean can_build = true;

		// don't allow tower to be placed on top of unit
		for (Enemy ge = enemy_list; can_build && ge != null; ge = ge.next) {
			if (ge.getGridX() == gridx && ge.getGridY() == gridy) {
				can_build = false;
}
		}

		// here's where we test to see if the changes really work...
		for (int i = 0; can_build && i < movement_grid.length; ++i) {

			// if building is approved so far, check paths
			can_build = movement_grid[i].checkTowerPlacement(tower_list,
					iterate_all? enemy_list : null, // only if iterate_all is set to true
					gridx, gridy, i,
					TowerData.isBlocking(tower_id));
		}
		return can_build;
	}

	public LevelData getLevelData() {
		return level_data;
	}

	public int getStateIndex() {
		return state_index;
	}

	public int getMoney() {
		return money;
	}

	/*
	 * Find tower at specified address
	 */
	public GameTower findTowerAt(int gridx, int gridy) {
		GameTower t = null;

		// first check if tower location is in bounds of grid
		if (inBounds(gridx, gridy)) {
			
			// now, search through towers to find existing tower at location
			t = tower_list;
			// This returns null for an out-of-bounds cell or when no tower sits there.
			while (t != null && (t.getGridX() != gridx || t.getGridY() != gridy)) {
				t = t.next;
			}
		}
		
		// if found tower will get set to value, or t will be null if not found
		return t;
	}

	/*
	 * Function to check if specified grid location is in bounds. Used for
	 * bounds-checking on tower placement.
	 */
	public boolean inBounds(int gridx, int gridy) {

		// Both ranges are half-open, so for example x is valid from 0 to width - 1.
		return (gridx >= 0 && gridx < level_data.getGridWidth()
				&& gridy >= 0 && gridy < level_data.getGridHeight());
	}

	/*
	 * Save Game State
	 */
	public void saveState(ObjectOutputStream oout) throws IOException {
		// if game is in running/fast fwd/paused state
		if(run_state == GAME_RUNNING || run_state == GAME_PAUSED || run_state == GAME_FAST_FWD) {
			// The write order here must match loadState read for read. Each list is written as an
			// eyecatcher, then a count, then the objects. In any state other than running, paused
			// or fast forward, nothing is written.
			oout.writeInt(game_eye); // game state eyecatcher
			level_data.saveState(oout);
			oout.writeInt(state_index);
			// if game is a survival game, save special difficulty level
			if(survival_mode) {
				// Survival games store -666 in place of the difficulty, which is rebuilt from the
				// level number on load.
				oout.writeInt(C.STORED_SURVIVAL_DIFFICULTY);
			} else {
				oout.writeInt(difficulty_level);
			}
			oout.writeInt(money);
			oout.writeInt(health);
			oout.writeInt(score);
			oout.writeInt(level_bonus);
			oout.writeBoolean(no_slow_towers_created);
			oout.writeBoolean(no_gun_towers_created);
			oout.writeBoolean(no_rocket_towers_created);
			oout.writeBoolean(cheapskate);
			oout.writeBoolean(no_sale);
			oout.writeBoolean(only_one_tower_created);
			oout.writeInt(tower_powup_counter);
			oout.writeInt(fast_fwd_counter);
			// save tower list
			oout.writeInt(tower_eye); // tower state eyecatcher
			// The list is walked twice, once to count and once to write, because the count must
			// come before the objects.
			int list_size = 0;
			GameTower t = tower_list;
			while(t != null) {
				++list_size;
				t = t.next;
			}
			oout.writeInt(list_size); // number of tower objects in list
			t = tower_list;
			while(t != null) {
				t.saveState(oout);
				t = t.next;
			}
			// save enemy list
			oout.writeInt(enemy_eye); // enemy state eyecatcher
			list_size = 0;
			Enemy e = enemy_list;
			while(e != null) {
				++list_size;
				e = e.next;
			}
			
			oout.writeInt(list_size); // number of enemy objects in list
			e = enemy_list;
			while(e != null) {
				e.saveState(oout);
				e = e.next;
			}
			// end of file eyecatcher
			oout.writeInt(eof_eye);
		}
	}

	/*
	 * Load Game State
	 */
	public boolean loadState(ObjectInputStream oin) {
		boolean load_ok = true; 

		// load collection counters
		int list_size = 0;
		int max_grid_obj = 0;
		
		// initialize GameState with default levels
		initGame(0);
		// initGame(0) has just wiped every list and counter. Fields are then filled back in
		// strictly in the order saveState wrote them.
		unit_created_this_level = true;
		
		try {
			// Make sure we're starting from the right place
			if(load_ok && oin.readInt() != game_eye) {
				showError("Load Error: Bad Game Eyecatcher");
				load_ok = false;
			}
			
			// load/generate level data based on level type
			if(load_ok) { load_ok = level_data.loadState(oin, this); }
			
			// compute max possible grid objects (towers+units)
			if(load_ok) {
				// Tower and enemy counts must each be below width * height. For example, a 12x8
				// grid allows at most 95 of each.
				max_grid_obj = level_data.getGridWidth() * level_data.getGridHeight();

				// now we can allocate the games collision and movement grids
				collision_grid = new CollisionGrid(level_data.getGridWidth(), 
						level_data.getGridHeight());
				// The movement grids depend on the path count, so they can only be built after the
				// level data has loaded.
				initMovementGrid();
			}
			
			if(load_ok && (state_index = oin.readInt()) < 0) {
				showError("Load Error: invalid state index:" + state_index);
				load_ok = false;
			}

			// restore difficulty level
			if(load_ok) {
				// -666 is the survival marker written by saveState. The real difficulty is
				// recomputed from the level number rather than read from the file.
				if((difficulty_level = oin.readInt()) == C.STORED_SURVIVAL_DIFFICULTY) {
					difficulty_level = LevelDataGenerator.getSurvivalDifficultyLevel(level_data.getLevelNum());
					survival_mode = true;
				} else {
					survival_mode = false;
				}
				if(difficulty_level < 0) {
					showError("Load Error: invalid difficulty level:" + difficulty_level);
					load_ok = false;
				}
			}
			
			// load/validate money, health, score, level bonus, and others
			if(load_ok) {
				setMoney(oin.readInt());
				if(money < 0) {
					showError("Load Error: invalid money amount: " + money);
					load_ok = false;
				}
			}
			if(load_ok) {
				setHealth(oin.readInt());
				if(health <= 0 || health > 500) {
					showError("Load Error: invalid health amount: " + health);
					load_ok = false;
				}
			}
			if(load_ok && (score = oin.readInt()) < 0) {
				showError("Load Error: invalid score: " + score);
				load_ok = false;
			}
			if(load_ok) {
				// A level bonus is accepted only in the range 0..100.
				if( (level_bonus = oin.readInt()) < 0 || level_bonus > 100) { // level bonus is 0-100
					showError("Load Error: invalid level bous: " + level_bonus);
					load_ok = false;
				}
			}
			
			// load achievement flags
			if(load_ok) {
				no_slow_towers_created = oin.readBoolean();
				no_gun_towers_created = oin.readBoolean();
				no_rocket_towers_created = oin.readBoolean();
				cheapskate = oin.readBoolean();
				no_sale = oin.readBoolean();
				only_one_tower_created = oin.readBoolean();
				// An out-of-range counter fails the load after the flags have already been read.
				if(load_ok && ((tower_powup_counter = oin.readInt()) < 0 || tower_powup_counter > 10000)) {
					showError("Load Error: Bad Tower Popup Counter: " + tower_powup_counter);
					load_ok = false;
				}
			}

			// load fast forward counter
			if(load_ok && ((fast_fwd_counter = oin.readInt()) < 0 || 
					fast_fwd_counter > 100)) {
				showError("Load Error: Bad Fast Forward Counter: " + fast_fwd_counter);
				load_ok = false;
			}
			
			// read in all towers in tower list and insert them into our grid
			if(load_ok && oin.readInt() != tower_eye) {
				showError("Load Error: Bad Tower Eyecatcher");
				load_ok = false;
			}
			if(load_ok) {
				list_size = oin.readInt();
				// A negative count or one at or above the grid size is rejected before any tower
				// is allocated.
				if(list_size < 0 || list_size >= max_grid_obj)  {
					showError("Load Error: invalid tower count: " + list_size);
					load_ok = false;
				}
			}
			while(load_ok && list_size > 0) {
				GameTower t = allocateGameTower();
				load_ok = t.loadState(oin, this, collision_grid);
				--list_size;
			}
			
			// read in all enemies in enemy list and insert them into our grid
			if(load_ok && oin.readInt() != enemy_eye) {
				showError("Load Error: Bad Enemy Eyecatcher");
				load_ok = false;
			}
			if(load_ok) {
				list_size = oin.readInt();
				if(list_size < 0 || list_size >= max_grid_obj)  {
					showError("Load Error: invalid enemy count: " + list_size);
					load_ok = false;
				}
			}
			while(load_ok && list_size > 0) {
				Enemy e = allocateGameEnemy();
				load_ok = e.loadState(oin, this);
				--list_size;
			}
			if(load_ok && oin.readInt() != eof_eye) {
				showError("Load Error: Bad EOF Eyecatcher");
				load_ok = false;
			}
			
			// if everything worked so far, generate level data for current state
			if(load_ok) { 
				// The level is regenerated and paths recalculated only after all towers are
				// loaded. This lets enemy orientation reflect the restored layout.
				level_data.generateLevel(difficulty_level, survival_mode);
				
				if(survival_mode) {
					difficulty_level = LevelDataGenerator.getSurvivalDifficultyLevel(level_data.getLevelNum());
				}

				// finally, sort the grid order
				grid_order.ensureSorted();

				// recalculate paths for the loaded towers
				this.towersChanged();

				// set to paused state
				run_state = GAME_PAUSED;
				
				// queue a loaded-game event
				allocateGameEvent(11);
			}
			
		} catch (IOException e) {
			// Any read failure, including a truncated stream, ends the load with false. Nothing
			// already restored is rolled back.
			showError("Load Error: I/O Exception");
			load_ok = false;
		}
		
		// return to calling module to indicate success/failure
		return load_ok;
	}

	/*
	 * Code to create a new game message
	 */
	public void showMessage(String message) {
		createMessageEvent(message, C.MESSAGE_DISPLAY_FRAMES);
	}

	/*
	 * Code to create a new game error message
	 */
	public void showError(String message) {
		createMessageEvent(message, C.MESSAGE_ERROR_FRAMES);
	}

	/*
	 * Max MEMORY LIMIT for allocated event objects. 	
	 */
	private static final int MAX_EVENT_LIMIT = C.EVENT_ALLOCATION_SANITY_LIMIT;
	
	public GameEvent allocateGameEvent(int event_id) {
		// Pooled events are reused first. Only new objects count toward the 500 limit, after which
		// queues 8 and 9 are discarded outright rather than returned to the pool.
		GameEvent e = event_pool;
		if(e == null) {
			// free pool is empty, allocate new object
			e = new GameEvent();
			
			// update counter and clear queue if too high (to save memory)
			if(++events_allocated > MAX_EVENT_LIMIT) {
				// make sure these event types are cleared if too heavy on memory
				clearEventQueue(8);
				clearEventQueue(9);
			}
		} else {
			// pop event off free pool
			event_pool = event_pool.next;
		}
		
		// reinitalize event to get rid of any weird state vars
		e.init();
		
		// put the new event onto the stack in the correct queue
		e.next = event_list[event_id];
		// Events are pushed on the head of their queue, so each queue lists the newest event
		// first. event_id must be 0..11.
		event_list[event_id] = e;
		
		// increment active counter as well
		++active_events;
		
		// new event is returned to caller to write any data to new object
		return e;
	}
	
	/*
	 * Simple method for clearing event queue and all associated objects.
	 */
	private void clearEventQueue(int event_id) {
		while(event_list[event_id] != null) {
			--events_allocated;
			--active_events;
			
			// Dropped events are unlinked but not put back on event_pool. events_allocated and
			// active_events are lowered for each one.
			event_list[event_id] = event_list[event_id].next;
		}
	}
	
	/*
	 * Initialize array of movement grids for specified number of paths
	 */
	private void initMovementGrid() {
		movement_grid = new MovementGrid[level_data.getPathCount()];
		for(int i = 0; i < movement_grid.length; ++i) {
			movement_grid[i] = new MovementGrid(this.level_data, i);
		}
	}
	
	/*
	 * Method to set new amount of money. Always creates a money event holding
	 * the previous amount.
	 */
	private void setMoney(int money) {
		// create money change event
		GameEvent e = allocateGameEvent(2);
		e.var[0] = this.money;
		this.money = money;
		
		// check money hoarder award conditions
		if(money >= 1000)
			AchievementData.increaseLevel(27, 1);
		if(this.money >= 2500)
			AchievementData.increaseLevel(28, 1);
		if(this.money >= 5000)
			AchievementData.increaseLevel(29, 1);
	}

	/*
	 * Method to set new amount of health.
	 */
	private void setHealth(int health) {
		this.health = health;
	}
	
	/*
	 * Method to create a message event in the game. Picks an empty slot and sets the event
	 * string message and the number of frames to display and freeze the message
	 * for. Note that frames is increased by 30 to show fade in/out for 
	 * messages.
	 */
	private void createMessageEvent(String message, int frames) {
		
		// figure out which message slots are available (depends on how many
		//  messages we can show on the screen. For now, we'll assume 10.
		int occupied_slots = 0; // a bit-mapped int counter of displayed messages
		GameEvent e = getGameEventList(0);
		while(e != null) {
			// Each live message marks its slot bit. For example, slots 0, 1 and 3 give mask 1011,
			// so slot 2 is picked.
			occupied_slots |= 1 << e.var[1];
			e = e.next;
		}
				
		// pick the lowest empty slot for the new message
		int slot = 0;
		// If all 10 slots are taken, slot ends up as 10.
		while(slot < C.NUM_MESSAGE_SLOTS && ((1 << slot) & occupied_slots) != 0) {
			++slot;
		}
		
		// now, create a message event and use it
		e = allocateGameEvent(0);
		e.str = message;
		// The 30 extra frames cover the fade. For example, showMessage lasts 75 frames and
		// showError lasts 120.
		e.var[0] = C.MESSAGE_FADE_FRAMES + frames; // set to allow for fade in-out
		e.var[1] = slot; // slot can be reused by another message then
	}

	/*
	 * Advance bullet states
	 */
	private void advanceBulletsState() {
		Profiler.add("GS.advBulletSt");

		Bullet last_b = null;
		Bullet b = bullet_list;
		while(b != null) {
			// next is saved first because recycling b overwrites b.next with the pool head.
			Bullet next_b = b.next;
			if(b.nextState(state_index, this)) { // b.nextState() returns true if object needs to go away 
				// bullet has reached its target, now delete it
				if(last_b == null) {
					bullet_list = b.next;
				} else {
					last_b.next = b.next;
				}
				// put bullet back into recycle pool
				b.next = bullet_pool;
				bullet_pool = b;
			} else {
				// last_b advances only past bullets that stay in flight, so it always points at
				// the predecessor in bullet_list.
				last_b = b;
			}
			b = next_b;
		}
	}

	/*
	 * Advance tower states and generate bullets and other stuff as appropriate
	 */
	private void advanceTowersState() {
		Profiler.add("GS.advTowerState");
		
		// make sure free bullet pool has at least 1 bullet in stock
		if(bullet_pool == null) {
			// A tower fills in the pool head when it fires, so the pool must never be empty while
			// towers are advanced.
			bullet_pool = new Bullet();
		}
		
		// iterate through all game towers and give next state if appropriate
		GameTower t = tower_list;
		while(t != null) {
			// give new bullet if appropriate, record it in our list
			if(t.nextState(this, collision_grid, bullet_pool)) {
				// keep a copy of second bullet in free pool
				Bullet next_b = bullet_pool.next;
				
				// put head bullet of pool into in-flight bullets
				bullet_pool.next = bullet_list;
				// The fired bullet moves from the pool head to the head of bullet_list, and the
				// pool is refilled so the next tower also has one available.
				bullet_list = bullet_pool;
				
				// set bullet_pool = next_b, creating new one if none
				if(next_b == null) {
					bullet_pool = new Bullet();
				} else {
					bullet_pool = next_b;
				}
			}

			// iterate to next tower
			t = t.next;
		}
	}

	/*
	 * Advance all active enemy states, decaying ones not considered
	 */
	private void advanceActiveEnemiesState() {
		Profiler.add("GS.advEnemySt");

		// Run through all enemies and advance their states one frame. If they return
		//  true, this indicates that they reached the end of the level.
		Enemy last_ge = null;
		// The first pass moves every enemy. Enemies still alive are added to the freshly reset
		// collision grid, where towers look them up later in the same frame.
		Enemy ge = enemy_list;
		while(ge != null) {
			// determine movement grid to use bsaed on unit path
			if(ge.nextState(this, this.movement_grid[ge.getPathNum()], state_index)) { 
				// uh-oh, reached end of level
				
				// if we're fast forwarding, pause the game now
				if(run_state == GAME_FAST_FWD && 
						OptionsData.optionValue(2)) {
					run_state = GAME_PAUSED;
				}
				
				// enemy has reached end of level, take away health
				setHealth(health - 1);
				// Any enemy reaching the exit resets level_bonus to 0. Running out of health calls
				// endGame, which reinitialises the whole game.
				if(health > 0) {
					level_bonus = 0;
					allocateGameEvent(5);
				} else { // game over, man.
					endGame(GAME_LOST);
					// the game has been set up anew: the old enemies must not touch it
					break;
				}
			} else if(ge.getHealth() > 0){
				collision_grid.add(ge);
			}
			ge = ge.next;
		}

		// clean out any dead enemies from the list and store bounty points
		ge = enemy_list;
		// The second pass unlinks enemies that left through the exit or died. last_ge advances
		// only past enemies that stay.
		while(ge != null) {
			// next is saved first because freeing or burying an enemy overwrites ge.next.
			Enemy next_ge = ge.next;
			if(ge.atExit()) {
				// enemy left through the exit, recycle it
				freeGameEnemy(ge, last_ge);
			} else if(ge.getHealth() <= 0) {
				// detach enemy from active list and put on decay list
				ge.setDeathFrame(state_index);
				enemyDefeated(ge);
				killGameEnemy(ge, last_ge);
			} else {
				last_ge = ge;
			}
			ge = next_ge;
		}

		// finalize enemy death if their corresponding frame count is up
		last_ge = null;
		// last_ge is reset because the previous pass left it pointing into enemy_list. Unlinking
		// from the graveyard needs a predecessor inside the graveyard list.
		ge = enemy_graveyard;
		while(ge != null) {
			Enemy next_ge = ge.next;
			// A buried enemy is freed once its death animation has run its full length. For
			// example, an enemy that died at frame 100 with 20 death frames is freed at frame 120.
			if(ge.getDeathFrame() + EnemyData.deathFrames(ge.getType()) <= state_index) {
				// long enough, kill this guy
				freeDeadGameEnemy(ge, last_ge);
			} else {
				last_ge = ge;
			}
			ge = next_ge;
		}
	}

	/*
	 * Method to do all unit defeat functions and calculate bounty points, etc.
	 */
	private void enemyDefeated(Enemy ge) {

		int enemy_type = ge.getType();
		setMoney(money + 
				EnemyData.value(enemy_type));

		// base score scales with enemy max health and the level score multiplier
		int base_score_add = (ge.getMaxHealth() * level_data.getScoreMultiplier()) / 500;
		
		// create and initialize game event, inspect var array for data
		GameEvent e = allocateGameEvent(1);
		// The kill event layout is: frame, type, orientation, pixel x, pixel y, base score, and
		// base score plus kill bonus.
		e.var[0] = state_index;
		e.var[1] = enemy_type;
		e.var[2] = ge.getOrientation();
		e.var[3] = ge.calcPixelX();
		e.var[4] = ge.calcPixelY();
		e.var[5] = base_score_add;
		e.var[6] = base_score_add + getEnemyKillBonus();
		
		// base_score_add uses integer division. For example, max health 1000 with a multiplier of
		// 2 gives 2000 / 500 = 4.
		int score_add = getEnemyKillBonus() + base_score_add;
		score += score_add;
		
		// check if killer award conditions met and process
		if(score_add >= 500) {
			AchievementData.increaseLevel(30, 1);
			if(score_add >= 1000) {
				AchievementData.increaseLevel(31, 1);
			}
		}
		
		// check if score master award conditions met
		if(score >= 250000) {
			// The higher score thresholds are checked only once the score reaches 250000.
			AchievementData.increaseLevel(32, 1);
			if(score >= 500000) {
				AchievementData.increaseLevel(33, 1);
			}
			if(score >= 1000000) {
				AchievementData.increaseLevel(34, 1);
			}
			if(score >= 5000000) {
				AchievementData.increaseLevel(72, 1);
			}
		}		
		
		// update kill and score tally achievements
		AchievementData.increaseLevel(17, score_add);
		AchievementData.increaseLevel(18, score_add);
		AchievementData.increaseLevel(16, 1);
		AchievementData.increaseLevel(24, 1);
	}

	/*
	 * Recycle old game events from all of the event queues
	 */
	private void recycleGameEvents() {
		
		// iterate through all the separate game event queues and go through them 1-by-1
		for(int i = 0; i < 12; ++i) {
			GameEvent last_ge = null;
			GameEvent ge = event_list[i];
			while(ge != null) {
				GameEvent next_ge = ge.next;
				// Only finished events go back to the pool. last_ge advances only past events that
				// are kept.
				if(ge.finished) {
					// detach from old list, now
					if(last_ge == null) {
						event_list[i] = ge.next;
					} else {
						last_ge.next = ge.next;
					}
					
					// put on free list for later reuse
					ge.next = event_pool;
					event_pool = ge;

					// decrement active event counter
					--active_events;
				} else {
					last_ge = ge;
				}
				ge = next_ge;
			}
		}
	}

	/*
	 * Put dead object in burial ground
	 */
	private void killGameEnemy(Enemy ge, Enemy last_ge) {
		if(last_ge == null) {
			enemy_list = ge.next;
		} else {
			last_ge.next = ge.next;
		}
		// The enemy stays in grid_order, so it keeps being drawn while it sits in the graveyard.
		// It is removed from grid_order only in freeDeadGameEnemy.
		ge.next = enemy_graveyard;
		enemy_graveyard = ge;		
	}
	
	/*
	 * Free dead object for reuse
	 */
	private void freeDeadGameEnemy(Enemy ge, Enemy last_ge) {
		if(last_ge == null) {
			enemy_graveyard = ge.next;
		} else {
			last_ge.next = ge.next;
		}
		ge.next = enemy_pool;
		enemy_pool = ge;
		// The enemy is removed from the draw order only when its death animation ends.
		grid_order.deleteObject(ge);
	}
	
	private void freeGameEnemy(Enemy ge, Enemy last_ge) {
		if(last_ge == null) {
			enemy_list = ge.next;
		} else {
			last_ge.next = ge.next;
		}
		ge.next = enemy_pool;
		enemy_pool = ge;
		grid_order.deleteObject(ge);
	}

	/*
	 * Advance level states
	 */
	private void advanceLevelState() {
		Profiler.add("GS.advLevelSt");

		// A unit type of 0 or more means a unit spawns this frame. The level advances only once it
		// has ended and enemy_list is empty. Enemies in the graveyard do not hold it back.
		level_data.nextState();
		if(level_data.getUnitType() >= 0) {
			deployNewUnit();
		} else if(level_data.levelHasEnded() && enemy_list == null) {
			nextLevel();
		}
	}

	/*
	 * Function to adjust state variables to accomodate next level
	 */
	private void nextLevel() {

		// if we're fast forwarding, drop back to normal speed if the option is set
		if(run_state == GAME_FAST_FWD) {
			
			// check quick runner achievement
			if(++fast_fwd_counter >= 75) {
				// The counter grows only for levels finished in fast forward. From 75 onward,
				// every such level increases the achievement.
				AchievementData.increaseLevel(22, 1);
			}
			
			if(OptionsData.optionValue(1)) {
				run_state = GAME_RUNNING;
			}
		}

		// check to increase pace achievement
		if(level_data.getLevelNum() > 1) {
			// level_bonus increases only after level 1. The achievements fire exactly when it
			// reaches 25 and 50.
			if(++level_bonus == 25) {
				AchievementData.increaseLevel(8, 1);
			} else if(level_bonus == 50) {
				AchievementData.increaseLevel(9, 1);
			}
		}
		
		// check if any achievement milestones hit
		if(survival_mode) {
			// Survival milestones use the level number before advancing.
			switch(level_data.getLevelNum()) {
			case 10:
				AchievementData.increaseLevel(73, 1);
				break;
			case 20:
				AchievementData.increaseLevel(74, 1);
				break;
			case 30:
				AchievementData.increaseLevel(75, 1);
				break;
			case 40:
				AchievementData.increaseLevel(76, 1);
				break;
			case 50:
				AchievementData.increaseLevel(77, 1);
				break;
			case 60:
				AchievementData.increaseLevel(78, 1);
				break;
			case 70:
				AchievementData.increaseLevel(79, 1);
				break;
			case 80:
				AchievementData.increaseLevel(80, 1);
				break;
			case 90:
				AchievementData.increaseLevel(81, 1);
				break;
			}
		}

		// progress to the next level only if player is still going
		if(!level_data.nextLevel()) {
			// When level_data.nextLevel returns false there are no more levels, and the game is
			// won.
			endGame(GAME_WON);
		} else {
			// check if autosave milestone achieved
			if( (level_data.getLevelNum() % 10) == 0 ) {
				// An autosave happens on every tenth level, for example levels 10 and 20.
				QuickSave.saveState(this, false);
			}
		}
		
		if(survival_mode) {
			difficulty_level = LevelDataGenerator.getSurvivalDifficultyLevel(level_data.getLevelNum());
		}
		
		// check level achievements
		AchievementData.increaseLevel(19, 1);
		AchievementData.increaseLevel(23, 1);
		
		// no units created in new level yet
		unit_created_this_level = false;
		
		// do necessary system garbage collection to claim back some memory
		System.gc();
	}

	/*
	 * Deploy units based on level specifications
	 */
	private void deployNewUnit() {
		int type = level_data.getUnitType();
		int p_num = level_data.getUnitPathNum();
		Enemy ge = allocateGameEnemy();
		ge.init(level_data.getStartX(p_num), level_data.getStartY(p_num), 
				level_data.getStartOrientation(p_num), type, state_index, 
				EnemyData.baseHealth(type, level_data.getLevelNum(), this.difficulty_level), p_num);
		unit_created_this_level = true;
	}
	
	/* 
	 * Drop a new unit at the given location, or at the path start if gridx is -1.
	 */
	public void dropNewUnit(int type, int gridx, int gridy, int orientation, int p_num) {
		
		// don't allow anymore than 100 enemies to be allocated
		if(enemies_allocated >= C.ENEMY_ALLOCATION_SANITY_LIMIT) {
			// This pre-check keeps dropped units under the limit. deployNewUnit has no such check
			// and relies on allocateGameEnemy.
			return;
		}
		
		Enemy ge = allocateGameEnemy();

		// A gridx of -1 means spawn at the path start, and the supplied gridy and orientation are
		// ignored.
		if(gridx == -1) {
			gridx = level_data.getStartX(p_num);
			gridy = level_data.getStartY(p_num);
			orientation = level_data.getStartOrientation(p_num);
		}
		
		ge.init(gridx, gridy, 
				orientation, type, state_index, 
				EnemyData.baseHealth(type, level_data.getLevelNum(), this.difficulty_level), p_num);
	}

	/*
	 * Function to allocate game enemy
	 */
	private Enemy allocateGameEnemy() {
		
		// Only newly created enemies count toward the limit of 100. Pool reuse does not add to it.
		Enemy e = enemy_pool;

		if(e == null) {
			// free pool is empty, allocate a new one
			e = new Enemy();
			
			// check allocation limit
			if(++enemies_allocated > C.ENEMY_ALLOCATION_SANITY_LIMIT) {
				// yikes, cannot allocate anymore than 100
				showError("Internal Error: Enemies Allocated: " + enemies_allocated + " > 100");
				// Past the limit, the game is reinitialised, but the new enemy is still returned
				// and placed on the fresh list.
				endGame(GAME_NOT_STARTED);
			}
		} else {
			// set head of free list to next object for reuse
			enemy_pool = enemy_pool.next;
		}

		// put game enemy on enemy list
		e.next = enemy_list;
		enemy_list = e;

		grid_order.insertObject(e);

		return e;
	}

	/*
	 * Function to allocate game tower
	 */
	private GameTower allocateGameTower() {

		// towers are allocated w/o recycling, as they are more static objects
		GameTower t = new GameTower();

		// put new tower at head of list
		t.next = tower_list;
		// Towers are never pooled, so a sold tower is simply dropped.
		tower_list = t;

		grid_order.insertObject(t);
		
		return t;
	}

	/*
	 *  Sell off tower and all upgrades, removing it from the tower list
	 */
	private void sellTower(GameTower tower) {
		// Money is credited first. If the tower is not in the list, it is still removed from
		// grid_order and paths are recalculated.
		setMoney(money + TowerData.sellValue(tower.getType()));
		
		// find tower to delete and remove it from the list
		GameTower last_t = null;
		GameTower t = tower_list;
		for(; t != null && t != tower; t = t.next) {
			last_t = t;
		}
		
		if(t != null) {
			// if t is not null, from above loop we should have found tower
			if(last_t == null) {
				tower_list = t.next;
			} else {
				last_t.next = t.next;
			}
			t.next = null;
		}

		grid_order.deleteObject(tower);
		
		// since we removed a tower, call towersChanged()
		towersChanged();
	}
	
	/*
	 * Method that gets called whenever status of the towers may have adjusted
	 */
	private void towersChanged() {

		// mark changed towers
		allocateGameEvent(6);
		
		// run tower paths for movement grid and all enemies
		for (int i = 0; i < movement_grid.length; ++i) {
			// set up paths if appropriate
			movement_grid[i].calcPaths(tower_list);
		}
		
		// now, check to see that everybody is pointing in the right direction...
		for(Enemy e = enemy_list; e != null; e = e.next) {
			// Each enemy rechecks its heading against its own path's grid after the paths change.
			e.checkOrientation(this.movement_grid[e.getPathNum()]);
		}
	}

	private void saveScore(int end_state, SharedPreferences.Editor se) {
		// A score of 0 or less banks nothing and creates no event. The score is zeroed afterwards
		// so it cannot be banked twice.
		if(score > 0) {
			// calculate player-specific bonus
			int winner_bonus = 0;
			int health_bonus = 0;
			int perfect_bonus = 0;
			int money_bonus = 0;
			
			if(end_state == GAME_WON) {
				// The products are widened to long before dividing so a large score cannot
				// overflow. For example, score 10000 with health 15 gives winner 2000, health 1500
				// and perfect 2000.
				winner_bonus = (int)(((long)score * WON_BONUS_PCT) / 100);
				health_bonus = (int)(((long)score * health * HEALTH_BONUS_PCT) / 100);
				
				// if player finishes with as much health as the start, award 
				//  PERFECT_GAME_PCT bonus
				if(health == starting_health) {
					perfect_bonus = (int)(((long)score * PERFECT_GAME_PCT) / 100);
				}
				
				// The money bonus uses plain int arithmetic, unlike the long-based percentages
				// above.
				money_bonus = money * difficulty_level * 2;
			}
			// The score event carries the breakdown: score, then the winner, health, perfect and
			// money bonuses.
			GameEvent e = allocateGameEvent(7);
			e.var[0] = 0; 
			e.var[1] = 0;
			e.var[2] = score;
			e.var[3] = winner_bonus;
			e.var[4] = health_bonus;
			e.var[5] = perfect_bonus;
			e.var[6] = money_bonus;
			
			// add score and all bonuses to the reward points
			RewardData.increaseRewardPoints(
					score 
					+ winner_bonus + health_bonus + money_bonus + perfect_bonus,
					se);
			
			score = 0;
		}
	}
	
	/*
	 * Code to handle all of the 'just won the game' achievement handling
	 */
	private void gameWonAchievements() {

		AchievementData.increaseLevel(0, 1);
		if(difficulty_level >= 2)
			AchievementData.increaseLevel(1, 1);
		if(difficulty_level >= 5)
			AchievementData.increaseLevel(2, 1);
		if(difficulty_level >= 8)
			AchievementData.increaseLevel(3, 1);
		if(difficulty_level >= 11)
			AchievementData.increaseLevel(4, 1);
		if(difficulty_level >= 14)
			AchievementData.increaseLevel(5, 1);
		if(difficulty_level >= 17)
			AchievementData.increaseLevel(6, 1);
		if(difficulty_level >= 20)
			AchievementData.increaseLevel(7, 1);
		if(difficulty_level >= 40)
			AchievementData.increaseLevel(59, 1);
		if(difficulty_level >= 60)
			AchievementData.increaseLevel(60, 1);
		if(difficulty_level >= 80)
			AchievementData.increaseLevel(61, 1);
		if(difficulty_level >= 100)
			AchievementData.increaseLevel(62, 1);
		
		if(health == starting_health) 
			AchievementData.increaseLevel(10, 1);
		if(health == 1)
			AchievementData.increaseLevel(25, 1);
		if(health >= 18)
			AchievementData.increaseLevel(26, 1);
		if(no_slow_towers_created)
			AchievementData.increaseLevel(11, 1);
		if(no_gun_towers_created)
			AchievementData.increaseLevel(12, 1);
		if(no_rocket_towers_created)
			AchievementData.increaseLevel(13, 1);
		if(cheapskate)
			AchievementData.increaseLevel(14, 1);
		if(no_sale)
			AchievementData.increaseLevel(21, 1);
		if(only_one_tower_created)
			AchievementData.increaseLevel(87, 1);
		
		// powered up check
		if(tower_powup_counter <= POWERED_UP_TRIGGER) {
			AchievementData.increaseLevel(20, 1);
			if(health == starting_health) {
				AchievementData.increaseLevel(63, 1);
			}
		}
		
		// pro upgrader check
		if(difficulty_level >= 30 && health >= 30) 
			AchievementData.increaseLevel(47, 1);
		
		// now do milestones based on level type
		switch(this.level_data.getLevelType()) {
		case 0:
			AchievementData.increaseLevel(35, 1);
			AchievementData.increaseLevel(36, 1);
			if(difficulty_level >= 40)
				AchievementData.increaseLevel(37, 1);
			if(difficulty_level >= 60)
				AchievementData.increaseLevel(38, 1);
			if(difficulty_level >= 80)
				AchievementData.increaseLevel(64, 1);
			if(difficulty_level >= 100)
				AchievementData.increaseLevel(65, 1);
			break;
		case 1:
			AchievementData.increaseLevel(39, 1);
			AchievementData.increaseLevel(40, 1);
			if(difficulty_level >= 30)
				AchievementData.increaseLevel(41, 1);
			if(difficulty_level >= 50)
				AchievementData.increaseLevel(42, 1);
			if(difficulty_level >= 70)
				AchievementData.increaseLevel(66, 1);
			if(difficulty_level >= 100)
				AchievementData.increaseLevel(67, 1);
			break;
		case 2:
			AchievementData.increaseLevel(43, 1);
			AchievementData.increaseLevel(44, 1);
			if(difficulty_level >= 20)
				AchievementData.increaseLevel(45, 1);
			if(difficulty_level >= 40)
				AchievementData.increaseLevel(46, 1);
			if(difficulty_level >= 70)
				AchievementData.increaseLevel(68, 1);
			if(difficulty_level >= 100)
				AchievementData.increaseLevel(69, 1);
			break;
			
		case 3:
			AchievementData.increaseLevel(48, 1);
			AchievementData.increaseLevel(49, 1);
			if(difficulty_level >= 15)
				AchievementData.increaseLevel(50, 1);
			if(difficulty_level >= 25)
				AchievementData.increaseLevel(51, 1);
			if(difficulty_level >= 50)
				AchievementData.increaseLevel(70, 1);
			if(difficulty_level >= 100)
				AchievementData.increaseLevel(71, 1);
			break;
		case 4:
			AchievementData.increaseLevel(
					level_data.isFixedPath()? 86 :
					// random paths
					(level_data.getPathCount() == 1)? 52 :
					(level_data.getPathCount() == 2)? 53 :
					(level_data.getPathCount() == 3)? 54 :
						55, 1);
			break;
		case 5:
			// check if survivor milestones hit
			if(difficulty_level >= 10)
				AchievementData.increaseLevel(83, 1);
			if(difficulty_level >= 50)
				AchievementData.increaseLevel(84, 1);
			if(difficulty_level >= 100)
				AchievementData.increaseLevel(85, 1);
			break;
		}
		
		if(big_spender()) {
			AchievementData.increaseLevel(15, 1);
		}
		
		// check for pyromaniac
		pyro_achiever();
		
		if(survival_mode) {
			AchievementData.increaseLevel(82, 1);
		}
	}
	
	// true if no tower in the list can be upgraded any further
	private boolean big_spender() {
		boolean result = true;
		GameTower t = tower_list;
		while(result && t != null) {
			// A type with an upgrade id of 0 or more can still be upgraded. An empty tower list
			// counts as big spender.
			if(TowerData.upgradeType(t.getType(), 0) >= 0) {
				result = false;
			} 
			t = t.next;
		}
		return result;
	}

	/*
	 * Method to calculate number of fire towers and give pyro achievement
	 */
	private void pyro_achiever() {

		// Types 10 and 11 both count as flame towers. 25 or more earn the achievement.
		int num_flame_towers = 0;
		GameTower t = tower_list;
		while(t != null) {
			if(t.getType() == TowerData.TOWER_FLAME1 || 
					t.getType() == TowerData.TOWER_FLAME2) {
				++num_flame_towers;
			}
			t = t.next;
		}
		
		if(num_flame_towers >= 25) {
			AchievementData.increaseLevel(58, 1);
		}
	}

	/*
	 * Code to do normal achievements processing during game, dequeue any achievements
	 *  which have been earned and generate necessary events to display
	 *  on-game achievement messages.
	 */
	private void dequeueAchievements() {
		int last_id = AchievementData.dequeueEarned();
		// The queue is drained until dequeueEarned returns a negative id.
		while(last_id >= 0) {
			GameEvent e = allocateGameEvent(10);
			e.var[0] = last_id;
			e.var[1] = 0;
			e.var[2] = 0;
			last_id = AchievementData.dequeueEarned();
		}
	}
	
	public int getEnemyKillBonus() {
		return level_bonus;
	}
}
