package com.dorsatro.rdefense_free;

// SKELETON: to be completed
public final class LevelDataGenerator {
	public static int getSurvivalDifficultyLevel(int level_num) { return 0; }
}
