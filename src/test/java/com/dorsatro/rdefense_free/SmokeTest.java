package com.dorsatro.rdefense_free;

import static org.junit.Assert.assertTrue;

import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void titleStarts() {
		TitleActivity a = Robolectric.buildActivity(TitleActivity.class).setup().get();
		assertTrue(((Button) a.findViewById(R.id.new_game)).getText().length() > 0);
	}
}
