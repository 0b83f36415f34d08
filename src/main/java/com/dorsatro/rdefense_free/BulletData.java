package com.dorsatro.rdefense_free;

import android.app.Activity;

// SKELETON: to be completed
public final class BulletData {
	public static void init(Activity a) throws ImageLoader.ResourceDecodeFailure {}
	public static void freeImageResources() {}
}
