package com.dorsatro.rdefense_free;

/**
 * Lookup tables for aiming and movement. Angles are whole degrees 0..359 measured on the screen:
 * 0 is right, 90 up, 180 left, 270 down (the default tower facing). sin/cos are fixed point with
 * ONE_SHIFT fraction bits.
 */
public final class VectorLookup {
	public static final int ONE_SHIFT = 12;

	// step of a grid orientation (C.RIGHT, C.UP, C.LEFT, C.DOWN), indexed by orientation
	public static final int[] ORIENT_DX = { 0, 1, 0, -1, 0 };
	public static final int[] ORIENT_DY = { 0, 0, -1, 0, 1 };

	// atan_table[i] = atan(i / ATAN_STEPS) in degrees, for ratios 0..1
	private static final int ATAN_STEPS = 256;

	private static int[] sin_table;
	private static int[] atan_table;

	public static void init() {
		sin_table = new int[360];
		for(int i = 0; i < 360; ++i) {
			sin_table[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * (1 << ONE_SHIFT));
		}
		atan_table = new int[ATAN_STEPS + 1];
		for(int i = 0; i <= ATAN_STEPS; ++i) {
			atan_table[i] = (int) Math.round(Math.toDegrees(Math.atan((double) i / ATAN_STEPS)));
		}
	}

	public static int sin(int degrees) {
		return sin_table[degrees % 360];
	}

	public static int cos(int degrees) {
		return sin_table[(degrees + 90) % 360];
	}

	/*
	 * Screen angle of the vector (dx, dy), y growing downwards; 0 for a zero vector
	 */
	public static int angle(int dx, int dy) {
		int ax = Math.abs(dx);
		int ay = Math.abs(dy);
		if(ax == 0 && ay == 0) {
			return 0;
		}
		int a;
		if(ax >= ay) {
			a = atan_table[(int) (((long) ay * ATAN_STEPS) / ax)];
		} else {
			a = 90 - atan_table[(int) (((long) ax * ATAN_STEPS) / ay)];
		}
		// screen y points down, so an upward vector has a negative dy
		if(dx >= 0) {
			return (dy <= 0) ? a : (360 - a) % 360;
		}
		return (dy <= 0) ? 180 - a : 180 + a;
	}
}
