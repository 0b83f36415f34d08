/*
 * Saves a running game to a private app file and restores it later. saveState writes an int marker
 * and C.VERSION, then lets GameState write its own data; only after the stream closes cleanly does
 * it set the preference flag that saveAvailable reads. tryQuickLoad picks a file (a debug slot
 * file when the debug flag is set, else the quick save file), checks the marker and version, and
 * only then hands the stream to GameState.loadState; a failed load clears the flag. init must run
 * first, because saveState and tryQuickLoad use the stored context and res.
 */
package com.dorsatro.rdefense_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class QuickSave 
{
    // static global that can save to "temp" file
    
    //--------------------------------------------
    private static final String save_filename = "android_defense_qsave.bin";
    /**
     * Written first and checked first on load, so a file that saveState did not write is rejected
     * before GameState reads any of it.
     */
    private static final int save_eyecatcher = 0x41444546;

    /**
     * Null until init is called; openFileOutput and openFileInput on a null context would throw
     * NullPointerException.
     */
    private static Context context;
    private static Resources res;
    
    public static void init(Context the_context, Resources the_res) {
        context = the_context;
        res = the_res;
    }
    
    public static boolean saveState(GameState master, boolean debug_save)
    {
        boolean save_ok = false;
        // Achievement progress is saved on every normal call, even when the run state below rules
        // out the quick save; debug saves skip it.
        if (!debug_save) AchievementData.trySaveProgress();
        
        // Only saves in GAME_RUNNING, GAME_PAUSED and GAME_FAST_FWD, the same states in which the
        // pause button is active; any other state returns false with no file written.
        if ( master.getRunState() == GameState.GAME_RUNNING || 
             master.getRunState() == GameState.GAME_PAUSED ||
             master.getRunState() == GameState.GAME_FAST_FWD)
        {
            FileOutputStream fout = null;
            try {
                String filename;
                if (debug_save) {
                    // Debug saves go to a slot file, such as android_defense_dbg_3.bin for slot 3,
                    // and never set the quick save flag.
                    filename = makeDebugFilename();
                } else {
                    filename = save_filename;
                }
                fout = context.openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream oout = new ObjectOutputStream(fout);
                oout.writeInt(save_eyecatcher);
                // tryQuickLoad reads these two ints in the same order, before any GameState data.
                oout.writeInt(C.VERSION);   // save format version
                
                master.saveState(oout);
                // Closing flushes the object stream, and the flag is set only after this succeeds,
                // so a failed write never marks the save as available.
                oout.close();
                
                if (!debug_save) {
                    SharedPreferences.Editor editor = SDBackup.editPrefs();
                    editor.putBoolean(C.QUICK_SAVE_AVAIL_PREF_STR, true);
                    editor.commit();
                }
                save_ok = true;
                
            } catch (FileNotFoundException e) {
                // Stored under a preference key rather than shown at once.
                setStartupMsg(res.getString(R.string.quick_save_failed)+": file not found");
            } catch (IOException e) {
                // The file was already replaced, so the earlier save is no longer loadable.
                if (!debug_save) clearSave();
                setStartupMsg(res.getString(R.string.quick_save_failed)+": IOException");
            } finally {
                // Covers paths where an exception skipped oout.close(), so the file handle is
                // always released.
                if (fout != null) try { fout.close(); } catch (IOException e) { }
            }
        }
        Log.i(C.TAG, "QuickSave: save_ok="+(save_ok?"Y":"N"));
        return save_ok;
    } //saveState()
    
    
    public static void clearSave()
    {
        // Commits only when the flag is set. Only the flag changes; the save file itself stays on
        // disk.
        if (saveAvailable()) {
            Log.i(C.TAG, "QuickSave: clear save");
            SharedPreferences.Editor editor = SDBackup.editPrefs();
            editor.putBoolean(C.QUICK_SAVE_AVAIL_PREF_STR, false);
            editor.commit();
        }
    } //clearSave()
    
    
    public static boolean saveAvailable()
    {
        // Boolean quickSaveAvailable only gets set to 'true' when the game is successfully
        // saved to file.
        return SDBackup.getPrefs().getBoolean(C.QUICK_SAVE_AVAIL_PREF_STR, false);
    }// saveAvailable()
    
    
    public static boolean tryQuickLoad(GameState master)
    {
        Log.i(C.TAG, "QuickSave: tryQuickLoad");
        boolean loaded_ok = false;
        boolean try_load = false;
        // When both flags are set, the debug slot file is the one loaded.
        boolean qsave_valid = saveAvailable();
        boolean dbg_valid = SDBackup.getPrefs().getBoolean(C.DEBUG_SAVE_FLAG_PREF_STR, false);
        
        if ( qsave_valid || dbg_valid ) {
            FileInputStream fin = null;
            try {
                String filename;
                if (dbg_valid) {
                    filename = makeDebugFilename();
                } else {
                    filename = save_filename;
                }
                fin = context.openFileInput(filename);
                ObjectInputStream oin = new ObjectInputStream(fin);
                int eyecatcher = oin.readInt();
                // Returning here skips clearSave and the debug flag reset below, though finally
                // still closes fin.
                if (eyecatcher != save_eyecatcher) {
                    master.showError(res.getString(R.string.quick_load_failed)+": bad eyecatcher");
                    return false;
                }
                int version = oin.readInt();
                // Any difference, older or newer, rejects the file, because saveState always
                // writes the current C.VERSION.
                if (version != C.VERSION) {
                    master.showError(res.getString(R.string.quick_load_failed)+": Game was updated");
                    return false;
                }
                
                // Set just before loadState, so that a load that returns false or throws triggers
                // the recovery below, while header failures above do not.
                try_load = true;
                loaded_ok = master.loadState(oin);
                oin.close();
                
            } catch (FileNotFoundException e) {
                master.showError(res.getString(R.string.quick_load_failed)+": Could not open file");
            } catch (StreamCorruptedException e) {
                master.showError(res.getString(R.string.quick_load_failed)+": data corrupted");
            } catch (IOException e) {
                master.showError(res.getString(R.string.quick_load_failed)+": IOException");
            } finally {
                if (fin != null) try { fin.close(); } catch (IOException e) { }
            }
            if (loaded_ok) {
                master.showMessage(res.getString(R.string.quick_load_success));
            } else {
                // A debug load that fails also clears the normal quick save flag, since clearSave
                // only touches that flag.
                clearSave();
            }
            // The debug flag is one-shot: it is reset after any attempt that gets this far,
            // whether or not the load worked.
            if (dbg_valid) {
                SharedPreferences.Editor editor = SDBackup.editPrefs();
                editor.putBoolean(C.DEBUG_SAVE_FLAG_PREF_STR, false);
                editor.commit();
            }
        }
        
        // If loading failed after it began, the game state may be partly overwritten, so the game
        // is resumed and then ended with GAME_NOT_STARTED.
        if (!loaded_ok && try_load) {
            // bad read: resume, then end the game
            master.resumeGame();
            master.endGame(GameState.GAME_NOT_STARTED);
        }
        
        return loaded_ok;
    } //tryQuickLoad()
    
    
    //---------------------------------------
    // PRIVATE Methods
    
    private static void setStartupMsg(String msg) 
    {
        Log.i(C.TAG, "QuickSave: set startup message: "+msg);
        SharedPreferences.Editor editor = SDBackup.editPrefs();
        editor.putString("AndroidDefenseStartupMsg", msg);
        editor.commit();
    }
    
    private static String makeDebugFilename()
    {
        // The slot defaults to 0 when unset, giving android_defense_dbg_0.bin.
        return "android_defense_dbg_"+SDBackup.getPrefs().getInt(C.DEBUG_SAVE_SLOT_PREF_STR, 0)+".bin";
    }
    
    
} //class QuickSave
