package com.dorsatro.rdefense_free;

/**
 * Tracks how often drawing falls behind the game clock. explosionFrameRatio() gives the share of
 * explosion frames to show, over 256: 256 while frames keep pace, lower while they are skipped.
 */
public final class PerformanceMonitor {
	private static final int MAX_RATIO = 256;
	private static final int MIN_RATIO = 64;
	// the ratio drops quickly on a skipped frame and recovers slowly on a kept one
	private static final int SKIP_PENALTY = 32;
	private static final int RECOVERY = 4;

	private static int ratio = MAX_RATIO;

	public static void nextState(boolean is_frame_skip) {
		if (is_frame_skip) {
			ratio = Math.max(MIN_RATIO, ratio - SKIP_PENALTY);
		} else {
			ratio = Math.min(MAX_RATIO, ratio + RECOVERY);
		}
	}

	public static int explosionFrameRatio() {
		return ratio;
	}
}
