package com.dorsatro.rdefense_free;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// SKELETON: to be completed
public final class LevelData {
	public LevelData(int mixer_seed) {}
	public void init(int level_type) {}
	public void generateLevel(int difficulty_level, boolean survival_mode) {}
	public void nextState() {}
	public int getUnitType() { return -1; }
	public int getUnitPathNum() { return 0; }
	public boolean levelHasEnded() { return false; }
	public boolean nextLevel() { return true; }
	public int getGridWidth() { return 12; }
	public int getGridHeight() { return 8; }
	public int getLevelNum() { return 1; }
	public int getLevelType() { return 0; }
	public int getPathCount() { return 1; }
	public boolean isFixedPath() { return true; }
	public int getScoreMultiplier() { return 1; }
	public int getStartX(int path) { return 0; }
	public int getStartY(int path) { return 0; }
	public int getStartOrientation(int path) { return C.RIGHT; }
	/** map cell path code (C.OPEN, C.WALL, C.END, ...) */
	public int getCell(int gridx, int gridy) { return C.OPEN; }
	public LevelOverlay[] getLevelOverlays() { return null; }
	public LevelOverlay[] getLevelUnderlays() { return null; }
	public Starfield getStarfield() { return null; }
	public void saveState(ObjectOutputStream oout) throws IOException {}
	public boolean loadState(ObjectInputStream oin, GameState gs) throws IOException { return true; }
	public static int getImageID() { return R.drawable.basic_level_classic; }
	public static int getNameResourceID(int map) { return R.string.level; }
}
