package com.dorsatro.rdefense_free;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/*
 * Per-game level data: the map being played (cells in C's path codes, path starts,
 * star regions, start/exit markers) and the wave of the current level.
 */
public final class LevelData {

	// levels in a normal game; survival games never run out of levels
	private static final int LEVEL_COUNT = 20;

	// maps offered by level select are 0..6
	private static final int MAP_COUNT = 7;

	// map 0, rows of cells in C's path codes (OPEN 0, WALL 6, END 7, OPEN_FOR_TOWER 8)
	private static final int[][] MAP_CLASSIC = {
		{ 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 },
		{ 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6 },
		{ 6, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6 },
		{ 6, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6 },
		{ 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7 },
		{ 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 6 },
		{ 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 6 },
		{ 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6 },
		{ 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 },
	};
	// start x, y, orientation of each path
	private static final int[] STARTS_CLASSIC = { 0, 4, C.RIGHT };

	// map 6: two lanes out of space, joining before the exit
	private static final int[][] MAP_STAR_STATION = {
		{ 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6 },
		{ 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 8, 0, 0, 0, 0, 0, 0, 6 },
		{ 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 8, 0, 0, 0, 0, 0, 0, 7 },
		{ 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 8, 0, 0, 0, 0, 0, 0, 6 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6 },
		{ 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 },
	};
	private static final int[] STARTS_STAR_STATION = { 0, 2, C.RIGHT, 0, 8, C.RIGHT };
	// star regions (the space walls): left, top, width, height in grid cells, one byte each
	private static final int[] STARS_STAR_STATION = {
		0x00001201, 0x000a1201, 0x11010104, 0x11060104, 0x00040903
	};

	private static final int[] NAME_IDS = {
		R.string.map_name_classic, R.string.map_name_valley, R.string.map_name_crossing,
		R.string.map_name_islands, R.string.map_name_random, R.string.map_name_survivor,
		R.string.map_name_star_station
	};

	// drawable of the map last init'ed
	private static int image_id = R.drawable.basic_level_classic;

	// seed of the level mixer of other versions; this version has no mixer
	private int mixer_seed;

	// map being played
	private int level_type;
	private int[][] map;
	private int[] starts;
	private int[] star_rects;
	private int score_weight;

	// built on first use, as they need G's metrics
	private Starfield starfield;
	private LevelOverlay[] underlays;

	// level and its wave
	private int level_num;
	private int difficulty_level;
	private boolean survival_mode;
	private int[] wave_units;
	private int wave_spacing;
	private int units_spawned;
	private int wave_state;
	private int unit_type;
	private int unit_path;

	public LevelData(int mixer_seed) {
		this.mixer_seed = mixer_seed;
	}

	/*
	 * Set up the requested map and start at level 1. Maps without a layout of
	 * their own are played on map 0's layout.
	 */
	public void init(int level_type) {
		this.level_type = level_type;
		if (level_type == 6) {
			map = MAP_STAR_STATION;
			starts = STARTS_STAR_STATION;
			star_rects = STARS_STAR_STATION;
			score_weight = 150;
			image_id = R.drawable.star_station_level;
		} else {
			map = MAP_CLASSIC;
			starts = STARTS_CLASSIC;
			star_rects = null;
			score_weight = 100;
			image_id = R.drawable.basic_level_classic;
		}
		starfield = null;
		underlays = null;
		level_num = 1;
		wave_units = null;
		units_spawned = 0;
		wave_state = 0;
		unit_type = -1;
		unit_path = 0;
	}

	/*
	 * Set up the current level's wave. Spawn progress is kept, so a resumed or
	 * loaded level carries on where it was.
	 */
	public void generateLevel(int difficulty_level, boolean survival_mode) {
		this.difficulty_level = difficulty_level;
		this.survival_mode = survival_mode;
		wave_units = LevelDataGenerator.waveUnits(level_num, difficulty_level, survival_mode);
		wave_spacing = LevelDataGenerator.waveSpacing(level_num, difficulty_level, survival_mode);
	}

	/*
	 * Advance one running state: every wave_spacing states the next unit of the
	 * wave is due, its path alternating over the map's paths. A game that has
	 * ended keeps no wave until it is started again.
	 */
	public void nextState() {
		unit_type = -1;
		if (wave_units != null && units_spawned < wave_units.length && ++wave_state % wave_spacing == 0) {
			unit_type = wave_units[units_spawned];
			unit_path = units_spawned % getPathCount();
			++units_spawned;
		}
	}

	public int getUnitType() {
		return unit_type;
	}

	public int getUnitPathNum() {
		return unit_path;
	}

	public boolean levelHasEnded() {
		return wave_units != null && units_spawned >= wave_units.length;
	}

	/*
	 * Move on to the next level and its wave; false when the last level of a
	 * normal game is done.
	 */
	public boolean nextLevel() {
		if (!survival_mode && level_num >= LEVEL_COUNT) {
			return false;
		}
		++level_num;
		units_spawned = 0;
		wave_state = 0;
		unit_type = -1;
		generateLevel(difficulty_level, survival_mode);
		return true;
	}

	public int getGridWidth() {
		return map[0].length;
	}

	public int getGridHeight() {
		return map.length;
	}

	public int getLevelNum() {
		return level_num;
	}

	public int getLevelType() {
		return level_type;
	}

	public int getPathCount() {
		return starts.length / 3;
	}

	public boolean isFixedPath() {
		return true;
	}

	// score weight of a kill: grows by a tenth of the map's weight per level
	public int getScoreMultiplier() {
		return score_weight + (score_weight * (level_num - 1)) / 10;
	}

	public int getStartX(int path) {
		return starts[path * 3];
	}

	public int getStartY(int path) {
		return starts[path * 3 + 1];
	}

	public int getStartOrientation(int path) {
		return starts[path * 3 + 2];
	}

	/** map cell path code (C.OPEN, C.WALL, C.END, C.OPEN_FOR_TOWER) */
	public int getCell(int gridx, int gridy) {
		return map[gridy][gridx];
	}

	public LevelOverlay[] getLevelOverlays() {
		return null;
	}

	/*
	 * Markers under the units: one on each path start, one on each exit cell
	 * (world pixel positions).
	 */
	public LevelOverlay[] getLevelUnderlays() {
		if (underlays == null) {
			int exits = 0;
			for (int y = 0; y < map.length; ++y) {
				for (int x = 0; x < map[y].length; ++x) {
					if (map[y][x] == C.END) {
						++exits;
					}
				}
			}
			int paths = getPathCount();
			LevelOverlay[] lo = new LevelOverlay[paths + exits];
			for (int p = 0; p < paths; ++p) {
				lo[p] = new LevelOverlay(R.drawable.path_start,
						getStartX(p) * G.GRID_PIXEL_SIZE, getStartY(p) * G.GRID_PIXEL_SIZE);
			}
			int idx = paths;
			for (int y = 0; y < map.length; ++y) {
				for (int x = 0; x < map[y].length; ++x) {
					if (map[y][x] == C.END) {
						lo[idx++] = new LevelOverlay(R.drawable.path_exit,
								x * G.GRID_PIXEL_SIZE, y * G.GRID_PIXEL_SIZE);
					}
				}
			}
			underlays = lo;
		}
		return underlays;
	}

	public Starfield getStarfield() {
		if (starfield == null && star_rects != null) {
			starfield = new Starfield(star_rects);
		}
		return starfield;
	}

	public void saveState(ObjectOutputStream oout) throws IOException {
		oout.writeInt(level_type);
		oout.writeInt(level_num);
		oout.writeInt(units_spawned);
		oout.writeInt(wave_state);
	}

	/*
	 * Restore map, level and wave progress; the wave itself is rebuilt by
	 * generateLevel once the game state is loaded.
	 */
	public boolean loadState(ObjectInputStream oin, GameState gs) throws IOException {
		int type = oin.readInt();
		if (type < 0 || type >= MAP_COUNT) {
			gs.showError("Load Error: invalid map type: " + type);
			return false;
		}
		init(type);
		if ((level_num = oin.readInt()) < 1) {
			gs.showError("Load Error: invalid level number: " + level_num);
			return false;
		}
		units_spawned = oin.readInt();
		wave_state = oin.readInt();
		if (units_spawned < 0 || wave_state < 0) {
			gs.showError("Load Error: invalid wave progress: " + units_spawned + "/" + wave_state);
			return false;
		}
		return true;
	}

	public static int getImageID() {
		return image_id;
	}

	public static int getNameResourceID(int map) {
		return NAME_IDS[map];
	}
}
