package com.dorsatro.rdefense_free;

/**
 * Build-time flag for debugging mode.
 */
public final class BuildConfig {
	public final static boolean DEBUG = false;
}
