/*
 * Holds the game's shared constants: tuning limits, pathing cell codes, grid pixel sizes, bitmap
 * pixel formats, shared-preference key strings and message timings. Every field is public static
 * final, so other classes read these values directly and nothing here changes at run time.
 */
package com.dorsatro.rdefense_free;

import android.graphics.Bitmap;

// Constants and common settings for the whole game
public final class C {
	// General Constants
	public static final int VERSION = 1;
	public static final String TAG = "RDefenseFREE"; // Used for debug Logging
	
	// Special Game variable (flags, etc.)
	public static final int FREE_UPGRADE_MAX = 2;
	public static final int ENEMY_ALLOCATION_SANITY_LIMIT = 100;
	public static final int EVENT_ALLOCATION_SANITY_LIMIT = 500;
	public static final int STARTING_MONEY = 999999;
	public static final int STARTING_HEALTH = 20;
	
	
	
	// === GAME Constants ===
	// Direction for pathing
	public static final int OPEN = 0;
	/**
	 * The nine pathing cell codes are all distinct and together cover 0 to 8 with no gaps. Reusing
	 * a value for a second code would make two cell kinds impossible to tell apart.
	 */
	public static final int RIGHT = 1;
	public static final int UP = 2;
	public static final int LEFT = 3;
	public static final int DOWN = 4;
	public static final int  END = 7;
	public static final int WALL = 6;
	public static final int OPEN_FOR_TOWER = 8;
	public static final int BLOCKING_TOWER = 5;

	// === graphics constants ===
	// Pixel sizes of a single grid block

	public static final int GRID_PIXEL_SD_SIZE = 40;
	public static final int GRID_PIXEL_HD_SIZE = 70;		
	public static final int GRID_PIXEL_TINY_SIZE = 30;
	
	public static final int SCALE_SHIFT = 3;

	// Bitmap configurations
	public static final Bitmap.Config BITMAP_CONFIG_SMALL = Bitmap.Config.ARGB_8888;
	/**
	 * ARGB_4444 stores 2 bytes per pixel against 4 for ARGB_8888. This halves the memory used by
	 * large bitmaps, at the cost of colour precision.
	 */
	public static final Bitmap.Config BITMAP_CONFIG_LARGE = Bitmap.Config.ARGB_4444;
	public static final Bitmap.Config BITMAP_CONFIG_UI = Bitmap.Config.ARGB_8888;
	public static final Bitmap.Config BITMAP_CONFIG_TITAN= Bitmap.Config.ARGB_4444;	// For the large background bitmap
	
	// Preference keys
	public static final String MAP_PREF_STR                 = "ADMapSelection";
	public static final String QUICK_SAVE_AVAIL_PREF_STR    = "AndroidDefenseQuickSaveValid";
	public static final String PERMISSION_REQUESTED_PREF_STR= "AndroidDefensePermissionRequested";
	public static final String REWARD_POINTS_PREF_STR_32    = "ADRewardPoints";
	public static final String REWARD_POINTS_PREF_STR_64    = "ADRewardPoints64";
	public static final String GAME_STARTED_OK_PREF_STR     = "AndroidDefenseGameStartedOK";
	public static final String SURVIVOR_DIALOG_SHOWN        = "AndroidDefenseSurvivorDialogShown";
	public static final String SURVIVAL_MODE_STR            = "AndroidDefenseSurvivalMode";	
	public static final String ZOOM_SCALE_PREF_STR          = "AndroidDefenseZoomScale";
	public static final String DEBUG_SAVE_SLOT_PREF_STR     = "ADDebugSaveSlot";
	public static final String DEBUG_SAVE_FLAG_PREF_STR     = "ADDebugSaveFlag";
	
	// Game Difficulty
	public static final String DIFFICULTY_PREF_STR          = "ADDifficultyLevel";
	public static final int STORED_SURVIVAL_DIFFICULTY = -666;
	
	public static final String MIXER_VALUE_STR              = "AndroidDefenseMixerValue";
	public static final String TOWER_MIXER_ENABLED          = "AndroidDefenseTowerMixerEnabled";
	public static final String TOWER_MIXER_VALUE_STR        = "AndroidDefenseTowerMixerValue";

	public static final String MAX_LEVEL_WON_STR            = "ADMaxLevelWon";			
	public static final String TIMES_LAUNCHED_PREF_STR      = "ADTimesLaunched";
	
	
	/**
	 * These durations are counted in drawn frames, not time, so how long a message stays visible
	 * depends on the frame rate.
	 */
	public static final int MESSAGE_DISPLAY_FRAMES = 45;
	public static final int MESSAGE_ERROR_FRAMES = 90;
	public static final int MESSAGE_FADE_FRAMES = 30;
	public static final int NUM_MESSAGE_SLOTS = 10;
	
	public static final int FRAME_SKIP = 0;
	
	
}
