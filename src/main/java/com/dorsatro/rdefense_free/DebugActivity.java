/*
 * Reuses the level_select layout as a picker for a debug save slot, hiding the map preview and the
 * checkbox. The slot starts from the stored preference, and the up and down buttons change it,
 * with setSaveSlotUI disabling each button at its end of the range. Start stores the slot and sets
 * the debug save flag before opening GameActivity. Back stores only the slot and returns to
 * TitleActivity.
 */
package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DebugActivity extends Activity implements View.OnClickListener
{
	private SharedPreferences settings;
	private TextView level_text;
	private ImageButton up_button;
	private ImageButton down_button;
	
	private static final int MAX_SAVE_SLOT = 4;		// Highest selectable save slot
	private int save_slot;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_select);
		
		SDBackup.init(this);
		settings = SDBackup.getPrefs();
		
		Button go_back = (Button)findViewById(R.id.go_back);
		go_back.setOnClickListener(this);
		
		Button start_game = (Button)findViewById(R.id.start_game);		
		start_game.setOnClickListener(this);
		
		down_button = (ImageButton)findViewById(R.id.level_down);
		down_button.setOnClickListener(this);
		
		up_button = (ImageButton)findViewById(R.id.level_up);
		up_button.setOnClickListener(this);
		
		TextView tv = (TextView)findViewById(R.id.level_title);
		tv.setText("Set/Load Debug Save Slot");
		
		level_text = (TextView)findViewById(R.id.level_text);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.map_display_layout);
		layout.setVisibility(View.INVISIBLE);
		
		tv = (TextView)findViewById(R.id.map_title);
		tv.setVisibility(View.INVISIBLE);
		
		// From Settings
		this.save_slot =  settings.getInt(C.DEBUG_SAVE_SLOT_PREF_STR, 0);
		CheckBox cb = (CheckBox)findViewById(R.id.CheckBox01);
		cb.setText("");
		cb.setVisibility(View.INVISIBLE);
				
		setSaveSlotUI();
	}
	
	public void onClick(View view)
	{
		switch (view.getId()) {
		case R.id.level_up:
			// The buttons are disabled at the limits by setSaveSlotUI, which runs after every
			// change. For example, at slot 4 the up button is disabled and this branch cannot be
			// reached.
			this.save_slot++;
			setSaveSlotUI();
			break;
		case R.id.level_down:
			this.save_slot--;
			setSaveSlotUI();
			break;
		case R.id.start_game:
			{
				SharedPreferences.Editor editor = this.settings.edit();
				editor.putInt(C.DEBUG_SAVE_SLOT_PREF_STR, this.save_slot);
				editor.putBoolean(C.DEBUG_SAVE_FLAG_PREF_STR, true);
				// commit writes synchronously, so the slot and flag are saved before the game
				// activity is started.
				editor.commit();
				// Launch
				startActivity(new Intent(this, GameActivity.class));
				// finish removes this picker, so pressing back from the game does not return to
				// it.
				finish();
			}
			break;
		case R.id.go_back:
			{
				SharedPreferences.Editor editor = this.settings.edit();
				editor.putInt(C.DEBUG_SAVE_SLOT_PREF_STR, this.save_slot);
				editor.commit();
				startActivity(new Intent(this, TitleActivity.class));
				finish();
			}
			break;
		default:			// Not reached
			break;
		}		
	}
	
	private void setSaveSlotUI() {
		this.level_text.setText(" Save Slot " + this.save_slot + " ");
		// Down is enabled only above 0 and up only below MAX_SAVE_SLOT, which keeps button presses
		// within 0 to 4.
		this.down_button.setEnabled(this.save_slot > 0);
		this.up_button.setEnabled(this.save_slot < MAX_SAVE_SLOT);
		return;
	}
	
}
