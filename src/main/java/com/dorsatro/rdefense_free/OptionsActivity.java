/*
 * Shows one row per option, each a label and a check box preset from OptionsData, and writes the
 * boxes back to preferences on save. onCreate reads which screen opened it, initializes SDBackup
 * and OptionsData, then builds the rows; check_boxes keeps each box at its option's index so
 * saving can read them in order. Every exit, saved or not, starts the calling activity again and
 * finishes this one.
 */
package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class OptionsActivity extends Activity implements View.OnClickListener
{
	private CheckBox[] check_boxes;
	
	private int caller;

	public static final int CALLER_GAME_ACTIVITY = 0;
	public static final int CALLER_LEVEL_SELECT = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras holding CALLER; getExtras returns null when it
		// has none.
		caller = extras.getInt("CALLER");

		setContentView(R.layout.options);

		SDBackup.init(this);
		// Both inits run before addOptions, which reads option names and values from them.
		OptionsData.init(getResources());

		Button save_button = (Button) findViewById(R.id.save_options);
		save_button.setOnClickListener(this);

		Button back_button = (Button) findViewById(R.id.go_back);
		back_button.setOnClickListener(this);

		addOptions();
	}

	private void addOptions()
	{
		check_boxes = new CheckBox[OptionsData.OPTION_COUNT];

		TableLayout list = (TableLayout) findViewById(R.id.options_table);

		for(int idx = 0; idx < OptionsData.OPTION_COUNT; idx++)
		{
			TableRow tr = createOption(idx);
			list.addView(tr);

			// addView has already given the row TableLayout params, a LinearLayout.LayoutParams
			// subclass, so the cast holds.
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) tr.getLayoutParams();
			layout.leftMargin = 5;
			layout.rightMargin = 5;
			layout.bottomMargin = 5;
			layout.topMargin = 5;
		}
	}

	private TableRow createOption(int option_idx)
	{
		TableRow tr = new TableRow(this);

		TextView tv = new TextView(this);
		tv.setText(OptionsData.optionName(option_idx));
		tv.setTextSize(16);
		tr.setGravity(Gravity.CENTER_VERTICAL);
		
		tr.addView(tv);
		((LinearLayout.LayoutParams)tv.getLayoutParams()).weight = 10;

		CheckBox cb = new CheckBox(this);
		cb.setChecked(OptionsData.optionValue(option_idx));

		tr.addView(cb);

		check_boxes[option_idx] = cb;

		return tr;
	}

	@Override
	public void onClick(View v)
	{
		// The back button skips saving; both buttons then return to the caller.
		if (v.getId() == R.id.save_options)
		{
			SharedPreferences.Editor editor = SDBackup.editPrefs();
			
			for(int idx = 0; idx < OptionsData.OPTION_COUNT; idx++)
					OptionsData.setOptionValue(idx, check_boxes[idx].isChecked(), editor);

			SDBackup.commitPrefs(editor);
		}

		returnToCaller();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				returnToCaller();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void returnToCaller()
	{
		// Any value other than CALLER_LEVEL_SELECT returns to GameActivity.
		if(caller == CALLER_LEVEL_SELECT)
		{
			Intent intent = new Intent(this, LevelSelectActivity.class);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, GameActivity.class);
			startActivity(intent);
		}

		finish();
	}
}
