package com.dorsatro.rdefense_free;

/*
 * Builds the wave of a level from its level number and difficulty. Waves are
 * the same for the same inputs, so a loaded game gets back the wave it saved.
 */
public final class LevelDataGenerator {

	// unit mixes, one per level, repeating every five levels
	private static final int[][] WAVE_MIXES = {
		{ EnemyData.WALKER },
		{ EnemyData.RUNNER },
		{ EnemyData.WALKER, EnemyData.RUNNER },
		{ EnemyData.FLYER },
		{ EnemyData.TANK, EnemyData.WALKER },
	};

	// states between two spawns, by the first unit type of the mix
	private static final int[] TYPE_SPACING = new int[EnemyData.TYPE_COUNT];
	static {
		TYPE_SPACING[EnemyData.WALKER] = 16;
		TYPE_SPACING[EnemyData.RUNNER] = 10;
		TYPE_SPACING[EnemyData.TANK] = 24;
		TYPE_SPACING[EnemyData.FLYER] = 12;
	}

	private static final int MIN_SPACING = 4;

	// keeps a wave well under the game's enemy allocation limit
	private static final int MAX_WAVE_UNITS = 40;

	// survival games get one difficulty step harder every level
	public static int getSurvivalDifficultyLevel(int level_num) {
		return level_num - 1;
	}

	/*
	 * Unit types of the level's wave, in spawn order
	 */
	public static int[] waveUnits(int level_num, int difficulty_level, boolean survival_mode) {
		if (survival_mode) {
			difficulty_level = getSurvivalDifficultyLevel(level_num);
		}
		int[] mix = WAVE_MIXES[(level_num - 1) % WAVE_MIXES.length];
		int count = 8 + (level_num - 1) / 2 + difficulty_level / 10;
		if (count > MAX_WAVE_UNITS) {
			count = MAX_WAVE_UNITS;
		}
		int[] units = new int[count];
		for (int i = 0; i < count; ++i) {
			units[i] = mix[i % mix.length];
		}
		return units;
	}

	/*
	 * States between two spawns of the level's wave
	 */
	public static int waveSpacing(int level_num, int difficulty_level, boolean survival_mode) {
		if (survival_mode) {
			difficulty_level = getSurvivalDifficultyLevel(level_num);
		}
		int spacing = TYPE_SPACING[WAVE_MIXES[(level_num - 1) % WAVE_MIXES.length][0]]
				- difficulty_level / 10;
		return spacing < MIN_SPACING ? MIN_SPACING : spacing;
	}
}
