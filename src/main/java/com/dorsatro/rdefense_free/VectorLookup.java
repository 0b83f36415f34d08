package com.dorsatro.rdefense_free;

// SKELETON: to be completed
public final class VectorLookup {
	public static void init() {}
}
