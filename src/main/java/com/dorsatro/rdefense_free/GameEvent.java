package com.dorsatro.rdefense_free;

/**
 * One queued game event. GameState keeps a list per event id and recycles finished events
 * through a pool, so init() must clear everything a previous use left behind.
 */
public final class GameEvent {
	// Particle events (list 8) read var[0..8]; the other lists use fewer slots.
	public static final int VAR_COUNT = 9;

	public int[] var = new int[VAR_COUNT];
	public String str;
	public boolean finished;
	public GameEvent next;

	public void init() {
		java.util.Arrays.fill(var, 0);
		str = null;
		finished = false;
		next = null;
	}
}
