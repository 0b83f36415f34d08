package com.dorsatro.rdefense_free;

/**
 * Cheap shared pseudo-random source for visual effects (explosion lengths, flame placement).
 * A 32-bit xorshift generator: nextInt() returns the whole int range, negatives included.
 */
public final class FastRandom {
	private static int seed = 0x2545F491;

	public static void init() {
		seed = (int) System.nanoTime() | 1;
	}

	public static int nextInt() {
		int x = seed;
		x ^= x << 13;
		x ^= x >>> 17;
		x ^= x << 5;
		seed = x;
		return x;
	}
}
