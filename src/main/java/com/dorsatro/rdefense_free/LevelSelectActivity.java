/*
 * Lets the player choose a map, a difficulty level or survival mode, and then go to the title,
 * options or game screen. onCreate loads the saved map, difficulty and survival flag from
 * SDBackup's preferences, and the sound flag from OptionsData. Clicks change the map through
 * setMapUI and the difficulty through updateDifficultyUI. Every way off this screen goes through
 * switchActivity, which saves all four values in one commit and then starts the next activity. The
 * animated background is stopped on pause and on exit, and restarted on resume.
 */
package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Activity for selecting which map and difficulty level to play.
 * From here you can get to OptionsActivity. You can also go back to
 * TitleActivity.
 * 
 *
 */
public class LevelSelectActivity extends Activity implements View.OnClickListener {
	
	private ConcurrentBackground background;

	private ImageButton level_down_b;
	private ImageButton level_up_b;
	private ImageButton map_down_b;
	private ImageButton map_up_b;

	private TextView level_label_text;
	private TextView map_text;
	
	private CheckBox survival_check_box;
	private EditText level_text;
	/**
	 * Difficulty is held between 0 and max_difficulty_level by updateDifficultyUI, which reads the
	 * level text field again each time it runs.
	 */
	private int level;
	/**
	 * Map index, which setMapUI wraps into the range 0 to 6.
	 */
	private int map;
	
	private SharedPreferences settings;
	
	private LevelData level_data;

	private int max_difficulty_level;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		int level;
		super.onCreate(savedInstanceState);
		level_data = new LevelData(0);
		setContentView(R.layout.level_select);
		View v = findViewById(R.id.level_select_layout);
		background = new ConcurrentBackground(getResources(), 180, 3, 1.0f, 1.0f, ConcurrentBackground.CENTER);
		v.setBackgroundDrawable(background);
		SDBackup.init(this);
    	SharedPreferences settings = SDBackup.getPrefs();
		
    	max_difficulty_level = 10;
    	
		Button b = (Button) findViewById(R.id.go_back);
		b.setOnClickListener(this);
		b = (Button) findViewById(R.id.ls_options);
		b.setOnClickListener(this);
		b = (Button)findViewById(R.id.start_game);
		b.setOnClickListener(this);
		level_down_b = (ImageButton) findViewById(R.id.level_down);
		level_down_b.setOnClickListener(this);
		level_up_b = (ImageButton) findViewById(R.id.level_up);
		level_up_b.setOnClickListener(this);
		level_label_text = (TextView)findViewById(R.id.level_text);
		level_text = (EditText)findViewById(R.id.level_number_text);
		map_text = (TextView)findViewById(R.id.map_text);
		
		// The saved value is only capped from above here; the updateDifficultyUI(0) call at the
		// end of onCreate also raises a negative value to 0.
		level = settings.getInt(C.DIFFICULTY_PREF_STR, 0);
		if (level > max_difficulty_level) {
			level = max_difficulty_level;
		}
		this.level = level;
		level_text.setText(Integer.toString(level));
		// Not range-checked here, because setMapUI wraps any out-of-range value before the map is
		// used.
		map = settings.getInt(C.MAP_PREF_STR, 0);
		
		OptionsData.init(getResources());
		
		CheckBox sb = (CheckBox)findViewById(R.id.CheckBox01);
		sb.setChecked(OptionsData.optionValue(0));
		
		map_down_b = (ImageButton) findViewById(R.id.map_down);
		map_down_b.setOnClickListener(this);
		map_up_b = (ImageButton) findViewById(R.id.map_up);
		map_up_b.setOnClickListener(this);
		
		TextView max_level = (TextView)findViewById(R.id.level_msg);
		String str = getResources().getString(R.string.level_select_activity_max_level);
		// With max_difficulty_level at 10, the message gets 10 and 20 as its two format arguments.
		max_level.setText(String.format(str, max_difficulty_level, max_difficulty_level + 10));
		
		survival_check_box = (CheckBox)findViewById(R.id.survival_check_box);
		survival_check_box.setChecked(settings.getBoolean(C.SURVIVAL_MODE_STR, false));
		survival_check_box.setOnClickListener(this);
		
		updateLevelSelectUI();
		
		updateDifficultyUI(0);
		setMapUI();
	}

    @Override
    public void onPause() {
		background.cleanup();
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	background.restart();
    	super.onResume();
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.go_back:
			{
				Intent intent = new Intent(this, TitleActivity.class);
				switchActivity(intent);
			}
			break;
		case R.id.ls_options:
		{
			Intent intent = new Intent(this, OptionsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("CALLER", OptionsActivity.CALLER_LEVEL_SELECT);
			intent.putExtras(bundle);
			switchActivity(intent);
		}
			break;
		case R.id.map_down:
		case R.id.map_up:
			// Both arrows do the same thing: map 0 becomes 6, and any other value becomes 0.
			if (map == 0) {
				map = 6;
			} else {
				map = 0;
			}
			setMapUI();
			break;
		case R.id.start_game:
		{
			Intent intent = new Intent(this, GameActivity.class);
			switchActivity(intent);
		}
			break;
		case R.id.level_down:
			updateDifficultyUI(-1);
			break;
		case R.id.level_up:
			updateDifficultyUI(1);
			break;
		case R.id.survival_check_box:
			// Survival mode toggled
			updateLevelSelectUI();
			break;
		}
	}
	
	private void switchActivity(Intent intent) {
		CheckBox sb = (CheckBox)findViewById(R.id.CheckBox01);
		boolean sound_on = sb.isChecked();
		boolean survival_mode = survival_check_box.isChecked();
		// The level field is parsed into this.level first, so a value the player typed but did not
		// confirm is the one that gets saved.
		updateDifficultyUI(0);
		
		SharedPreferences.Editor prefs_edit = SDBackup.editPrefs();
		
		// Save map
		prefs_edit.putInt(C.MAP_PREF_STR, map);
		
		// Save survival mode
		prefs_edit.putBoolean(C.SURVIVAL_MODE_STR, survival_mode);
		
		// Save the difficulty level
		prefs_edit.putInt(C.DIFFICULTY_PREF_STR, level);
		
		// Save the sound setting
		OptionsData.setOptionValue(0, sound_on, prefs_edit);
		
		SDBackup.commitPrefs(prefs_edit);
		
		background.cleanup();
		
		startActivity(intent);
		finish();
		
	}
	
	private void updateLevelSelectUI() {
		// Survival mode only hides the difficulty controls; the stored level is kept and is still
		// saved by switchActivity.
		if (survival_check_box.isChecked()) {
			level_up_b.setVisibility(View.GONE);
			level_down_b.setVisibility(View.GONE);
			level_text.setVisibility(View.GONE);
			level_label_text.setText(getResources().getString(R.string.survival_mode));
		} else {
			level_up_b.setVisibility(View.VISIBLE);
			level_down_b.setVisibility(View.VISIBLE);
			level_text.setVisibility(View.VISIBLE);
			level_label_text.setText(getResources().getString(R.string.level) + " ");
		}
	}
	
	/**
	 * Parses the level field and clamps it to 0..max_difficulty_level. The change is applied only
	 * when the typed value is already in range: with a max of 10, "3" with change 1 gives 4, "15"
	 * gives 10 and "-2" gives 0 whatever the change, and text that is not a number keeps the old
	 * level. The field is then rewritten with the result and the cursor moved to its end.
	 */
	private void updateDifficultyUI(int change) {
		int level = this.level;
		
		try {
			level = Integer.parseInt(level_text.getText().toString());
			if (level < 0) {
				this.level = 0;
			} else if (level > max_difficulty_level) { 
				this.level = max_difficulty_level;
			} else {
				this.level = level + change;
			}
		} catch (NumberFormatException ex) {
			// Keep the previous level when the text is not a number
		}
		level_text.setText(Integer.toString(this.level));
		level_text.setSelection(level_text.getText().length());
		
		// An arrow is enabled only when its step stays in range: down when above 0, up when below
		// max_difficulty_level.
		level_down_b.setEnabled(this.level > 0);
		level_up_b.setEnabled(this.level < max_difficulty_level);
	}

	private void setMapUI() {
		// Wraps the index into 0..6, so -1 becomes 6 and 7 becomes 0.
		if (map < 0)
			map = 6;
		else if (map >= 7)
			map = 0;
		
		map_text.setText(getResources().getString(LevelData.getNameResourceID(map)));
		level_data.init(map);
		// LevelData.getImageID takes no map argument, so it is called only after init(map) has run
		// for the new map.
		background.changeMap(LevelData.getImageID());
	}
}
