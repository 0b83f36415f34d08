/*
 * An Activity that listens for clicks but does nothing with them.
 */
package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.view.View;

public class MixerSelectActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
	
}
