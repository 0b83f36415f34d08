package com.dorsatro.rdefense_free;

import Hub.ModInitializer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

/**
 * Title screen menu. One activity-level onClick handles the menu buttons, and the overloaded
 * DialogInterface onClick handles the import confirmation.
 */
public class TitleActivity 
extends Activity
implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, DialogInterface.OnClickListener {
	/**
	 * This id is only matched in onClick. Clicking a view with this id leaves for DebugActivity
	 * like the other navigation buttons.
	 */
	private static final int DEBUG_BUTTON_ID = 427;
	/**
	 * Dialog ids passed to showDialog are resolved in onCreateDialog.
	 */
	private static final int SAVE_EXISTS_DIALOG = 1;
	private static final int GAME_CRASHED_DIALOG = 2;
	/**
	 * Request codes passed to startActivityForResult are matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_EXPORT_SAVE = 5;
	private static final int REQUEST_CODE_IMPORT_SAVE = 6;
	
	private ConcurrentBackground background;
	private int background_ids[] = {
		R.drawable.title1,
		R.drawable.title2,
		R.drawable.title3,
		R.drawable.title4,
		R.drawable.title5,
		R.drawable.title6,
		R.drawable.title7,
		R.drawable.title8,
		R.drawable.title9,
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ModInitializer.Mod(this);

		setContentView(R.layout.main);

		// set the image miniloop as the background
		View layout_view = findViewById(R.id.main_layout);
		// The background is kept in a field so onPause, onResume and every navigation path can
		// stop or restart it.
		layout_view.setBackgroundDrawable(
			background = new ConcurrentBackground(getResources(), 0, 6, 1.0f, 0.9f, ConcurrentBackground.LOWER_RIGHT));
		// The background is picked by wall time in tenths of a second. For example, 12345 tenths %
		// 9 = 6, which selects title7. abs covers a negative result from the int cast.
		int bg_choice = background_ids[
			Math.abs((int) (System.currentTimeMillis() / 100)) % background_ids.length];
		background.changeMap(bg_choice);

		// Both must be initialized before the saveAvailable and getPrefs calls below.
		SDBackup.init(this);
		QuickSave.init(this, getResources());

		((Button) findViewById(R.id.new_game)).setOnClickListener(this);
		Button resume_button = ((Button) findViewById(R.id.resume_saved_game));
		resume_button.setOnClickListener(this);
		// Resume is only clickable when a quick save exists.
		resume_button.setEnabled(QuickSave.saveAvailable());
		((Button) findViewById(R.id.achievements)).setOnClickListener(this);
		((Button) findViewById(R.id.rewards)).setOnClickListener(this);
		((Button) findViewById(R.id.credits)).setOnClickListener(this);
		((Button) findViewById(R.id.export_save)).setOnClickListener(this);
		((Button) findViewById(R.id.import_save)).setOnClickListener(this);
		((Button) findViewById(R.id.exit_game)).setOnClickListener(this);
		TextView reward_msg = (TextView) findViewById(R.id.reward_msg);
		reward_msg.setText(createRewardMessage());

		((TextView) findViewById(R.id.version)).setText("V2.6.2  Build 2917 ");

		// crash detector: 
		SharedPreferences prefs=SDBackup.getPrefs();
		// A missing key reads as true, so a first run never counts as a crash.
		if(!prefs.getBoolean(C.GAME_STARTED_OK_PREF_STR, true)){
			// the start flag was not set back, so the last run probably crashed; show a dialog
			OptionsData.init(getResources());
			if(OptionsData.optionValue(8)){
				// turn off showdialog
				SharedPreferences.Editor editor=SDBackup.getPrefs().edit();						
				// The option is cleared and committed before the dialog is shown, so the dialog
				// appears at most once until the option is set again.
				OptionsData.setOptionValue(8, false, editor);
				editor.commit();
				// only show if the option was set
				showDialog(GAME_CRASHED_DIALOG);
			}
		}
	}
	
	@Override
	public void onPause() {
		// Every exit from this screen stops the background animation; onResume restarts it.
		background.cleanup();
		super.onPause();
	}

	@Override
	public void onResume() {
		background.restart();
		super.onResume();
	}

	private CharSequence createRewardMessage() {
		long reward_points = RewardData.loadAndGetRewardPoints(0);
		return getResources().getString(R.string.title_reward_points_earned) +
				" " + NumberFormatter.format(reward_points);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids fall through to null.
		switch (id) {
			case SAVE_EXISTS_DIALOG:
				return new AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.save_exists_dialog_title)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								newGame();
							}
						 })
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// do nothing.
							}
						})
						.create();
			case GAME_CRASHED_DIALOG:
				return new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.game_crashed_title)
				.setMessage(R.string.game_crashed_msg)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		}
		return null;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case DEBUG_BUTTON_ID:
				background.cleanup();
				startActivity(new Intent(this, DebugActivity.class));
				finish();
				break;

			case R.id.new_game:
				// An existing save needs confirmation, because newGame clears it.
				if (QuickSave.saveAvailable()) {
					showDialog(SAVE_EXISTS_DIALOG);
				} else {
					newGame();
				}
				break;
	
			case R.id.resume_saved_game:
				resumeGame();
				break;

			case R.id.achievements:
				background.cleanup();
				startActivity(new Intent(this, AchievementActivity.class));
				finish();
				break;
	
			case R.id.rewards:
				background.cleanup();
				startActivity(new Intent(this, RewardActivity.class));
				finish();
				break;

			case R.id.credits:
				background.cleanup();
				startActivity(new Intent(this, CreditsActivity.class));
				finish();
				break;

			case R.id.export_save:
				// use the new storage access framework to save outside of the private storage
				// this can be accessed by other apps and cloud storage providers.
				Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
				// Filter to only show results that can be "opened", such as a
				// file (as opposed to a list of contacts or timezones)
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// The generic binary type and suggested file name apply to the exported backup;
				// the user may rename it.
				intent.setType("application/octet-stream");
				intent.putExtra(Intent.EXTRA_TITLE, SDBackup.BACKUP_FILE);
				startActivityForResult(intent, REQUEST_CODE_EXPORT_SAVE);
				break;

			case R.id.import_save:

				// The positive button is routed to this activity's DialogInterface onClick. Cancel
				// has no listener and just closes the dialog.
				new AlertDialog.Builder(this)
						.setMessage(R.string.import_warning)
						.setPositiveButton(R.string.ok, this)
						.setNegativeButton(R.string.cancel, null)
						.show();

				break;

			case R.id.exit_game:
				finish();
				break;
		}
	}

	// this is the handler for the ok button above
	public void onClick(DialogInterface d, int which){
		// Only the confirming button opens the picker.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// bring up file open
			// didnt actually create it yet, it will be created on "onActivityResult"
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			// Filter to only show results that can be "opened", such as a
			// file (as opposed to a list of contacts or timezones)
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// Any type is accepted so a backup stored under a different MIME type can still be
			// picked.
			intent.setType("*/*");
			// send the intent, ret val goes to "onActivityResult" on success
			startActivityForResult(intent, REQUEST_CODE_IMPORT_SAVE);
		}
	}

	private void newGame() {
		// The save is cleared before leaving, so Resume stays disabled for the fresh game.
		QuickSave.clearSave();
		background.cleanup();
		startActivity(new Intent(this, LevelSelectActivity.class));
		finish();
	}

	private void resumeGame() {
		background.cleanup();
		startActivity(new Intent(this, GameActivity.class));
		finish();
	}

	// handle the activity results
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// Cancelled pickers return a different result code and are ignored here.
		if (requestCode == REQUEST_CODE_EXPORT_SAVE && resultCode == Activity.RESULT_OK) {
			// The document selected by the user won't be returned in the intent.
			// Instead, a URI to that document will be contained in the return intent
			// provided to this method as a parameter.
			// Pull that URI using resultData.getData().
			if (resultData == null) { return; }
			Uri uri = resultData.getData();
			// make sure we have write permission.
			int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
					|   Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// Only the read/write grants the picker actually returned are kept, so the document
			// stays reachable after this call.
			getContentResolver().takePersistableUriPermission(uri, takeFlags);
			// BACKUP to given sd card folder.
			SDBackup.SaveResult result = SDBackup.BackupToSDCard(uri);
			// Success is silent; only failures get a message.
			if (result != SDBackup.SaveResult.OK) {
				new AlertDialog.Builder(this)
						.setMessage(SDBackup.MessageForResult(result))
						.setNegativeButton(R.string.cancel, null)
						.show();
			}
		}else if (requestCode == REQUEST_CODE_IMPORT_SAVE && resultCode == Activity.RESULT_OK) {
			// The document selected by the user won't be returned in the intent.
			// Instead, a URI to that document will be contained in the return intent
			// provided to this method as a parameter.
			// Pull that URI using resultData.getData().
			if (resultData == null) { return; }
			Uri uri = resultData.getData();
			// make sure we have write permission.
			int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
					|   Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			getContentResolver().takePersistableUriPermission(uri, takeFlags);
			// RESTORE given sd card folder.
			SDBackup.SaveResult result = SDBackup.RestoreFromSDCard(uri);
			if (result != SDBackup.SaveResult.OK) {
				new AlertDialog.Builder(this)
						.setMessage(SDBackup.MessageForResult(result))
						.setNegativeButton(R.string.cancel, null)
						.show();
			}else{
				// update reward message
				TextView reward_msg = (TextView) findViewById(R.id.reward_msg);
				// The reward text is refreshed only after a successful restore, since restored
				// data may change it.
				reward_msg.setText(createRewardMessage());
			}
		}
	}

}
