/*
 * Copies the game's shared preferences to and from a user-chosen backup URI as a Java object
 * stream, and commits preference edits while bumping a launch counter. init must run first, since
 * every other method reads preferences through the stored activity. BackupToSDCard writes a
 * warning string, the launch count, then one key, type tag and value per eligible entry, ending
 * with an end marker. RestoreFromSDCard reads the same layout back in that order and commits only
 * once it reaches the marker. Both report through SaveResult, which MessageForResult turns into a
 * string resource.
 */
package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.Map;

public class SDBackup {
	public static final String BACKUP_FILE = "robo_defense_free.bak";
	private static final String SHARED_PREF_FILE = "AndroidDefense";
	/**
	 * Type tags written after each key; the reader switches on them to know how many bytes the
	 * value takes, so a writer and reader must agree on these numbers.
	 */
	private static final int BACKUP_TYPE_BOOL = 1;
	private static final int BACKUP_TYPE_INT = 2;
	private static final int BACKUP_TYPE_STRING = 3;
	private static final int BACKUP_TYPE_LONG = 4;
	private static final String BACKUP_WARNING = "Edit this file at your own risk!";
	/**
	 * Sentinel key that ends the entry list; a preference actually named this would end a restore
	 * early.
	 */
	private static final String BACKUP_EOF = "BACKUP EOF";	

	/**
	 * Starts null, so any call other than MessageForResult before init fails on the first
	 * preference access.
	 */
	private static Activity activity = null;

    public static int MessageForResult(SaveResult result) {
        switch (result)
        {
            case OPEN_ERROR: return R.string.open_error;
            case IOERROR: return R.string.io_error;
            case INVALID_FILE: return R.string.invalid_file;
            // Default sits with OK, so any unlisted result falls through to the OK message.
            default:
            case OK: return R.string.ok;
        }
    }

	public static void init(Activity this_activity) {
		activity = this_activity;
	}

    public static SharedPreferences getPrefs() {
		return activity.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_MULTI_PROCESS);
	}

	public static SharedPreferences.Editor editPrefs() {
		return getPrefs().edit();
	}

	/**
	 * Every commit through here also raises the launch count by one, read from the saved
	 * preferences rather than the editor: a stored 4 is committed as 5 along with the caller's
	 * edits.
	 */
	public static void commitPrefs(SharedPreferences.Editor ed) {
		int curr_launches = getPrefs().getInt(C.TIMES_LAUNCHED_PREF_STR, 0);
		curr_launches++;
		ed.putInt(C.TIMES_LAUNCHED_PREF_STR, curr_launches);
		ed.commit();
		Log.i(C.TAG, "Incremented launches=" + curr_launches);
	}

    public enum SaveResult { OK, OPEN_ERROR, IOERROR, INVALID_FILE }

    /**
     * Any early return drops the editor uncommitted, so a file that fails partway leaves the
     * current preferences untouched.
     */
    public static SaveResult RestoreFromSDCard(Uri bak_uri) {
		try (InputStream inputStream = activity.getContentResolver().openInputStream(bak_uri)) {
			if (inputStream != null) {
				// Limits deserialization to String objects and rejects proxies, so the stream can
				// only yield the strings this format uses; anything else surfaces as
				// InvalidClassException.
				try (ObjectInputStream ois = new ObjectInputStream(inputStream) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!String.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in backup file");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						throw new InvalidClassException("Unexpected proxy class in backup file");
					}
				}) {
					SharedPreferences.Editor ed = getPrefs().edit();
					try
					{
						String warning = (String) ois.readObject();
						if (! warning.equals(BACKUP_WARNING)) {
							Log.i(C.TAG, "SD data corrupt: no warning msg");
							return SaveResult.INVALID_FILE;
						}
					} 
					catch (ClassNotFoundException e1) {
						Log.i(C.TAG, "SD data corrupt: no string at start");
						return SaveResult.INVALID_FILE;
					}
					
					int sd_launches = ois.readInt();
					Log.i(C.TAG, "Read sd_launches=" + sd_launches);
					Log.i(C.TAG, "Loading SD data: sd_launches=" + sd_launches);
					// The editor applies clear before its puts on commit, so the launch count from
					// the file survives while every other existing preference is wiped and rebuilt
					// from the file.
					ed.putInt(C.TIMES_LAUNCHED_PREF_STR, sd_launches);
					ed.clear();
					while (true) {
						String key;
						try {
							key = (String)ois.readObject();
						}
						catch (ClassNotFoundException e) {
							Log.i(C.TAG, "SD data corrupt: class not found");
							return SaveResult.INVALID_FILE;
						}
						if (key.equals(BACKUP_EOF)) {
							Log.i(C.TAG, "Committing to internal memory");
							ed.commit();
							return SaveResult.OK;
						}

						boolean put_key = true;
						// A skipped key still has its type tag and value read below, which keeps
						// the stream aligned for the next entry.
						if (! shouldWriteKeyToSD(key)) {
							Log.i(C.TAG, "Skipping " + key + " because its not a valid SD key");
							put_key = false;
						}
						// An unknown tag cannot be skipped because its value size is unknown, so
						// the whole restore is rejected.
						switch (ois.readInt()) {
							case BACKUP_TYPE_BOOL:
								boolean bool_val = ois.readBoolean();
								if (!key.equals(C.QUICK_SAVE_AVAIL_PREF_STR) && put_key) {
									ed.putBoolean(key, bool_val);
									Log.i(C.TAG, "boolean " + (bool_val?"1":"0") + " => " + key);
								}
								break;
							case BACKUP_TYPE_STRING:
								try {
									String string_val = (String)ois.readObject();
									if (put_key) {
										ed.putString(key, string_val);
										Log.i(C.TAG, "string " + string_val + " => " + key);
									}
								} 
								catch (ClassNotFoundException e) {
									Log.i(C.TAG, "SD data corrupt: reading tag");
									return SaveResult.INVALID_FILE;
								}
								break;
							case BACKUP_TYPE_INT:
								int int_val = ois.readInt();
								if (put_key) {
									ed.putInt(key, int_val);
									Log.i(C.TAG, "int " + int_val + " => " + key);
								}
								break;
							case BACKUP_TYPE_LONG:
								long long_val = ois.readLong();
								if (put_key) {
									ed.putLong(key, long_val);
									Log.i(C.TAG, "long " + long_val + " => " + key);
								}
								break;
							default:
								Log.i(C.TAG, "SD data corrupt: unknown enum");
								return SaveResult.INVALID_FILE;
						}
					}
				}
				catch (StreamCorruptedException e)
				{
					Log.i(C.TAG, "SD data corrupt: StreamCorruptedException");
					return SaveResult.INVALID_FILE;
				}
				catch (InvalidClassException e)
				{
					Log.i(C.TAG, "SD data corrupt: InvalidClassException");
					return SaveResult.INVALID_FILE;
				}
				catch (IOException e)
				{
					Log.i(C.TAG, "SD data IOException");
					return SaveResult.IOERROR;
				}
			}
			Log.e(C.TAG, "Input stream was null");
			return SaveResult.OPEN_ERROR;
        } catch (FileNotFoundException e) {
            Log.e(C.TAG, "File not found: " + e);
            return SaveResult.OPEN_ERROR;
        }
		catch (IOException e) {
            Log.e(C.TAG, "IO Exception opening URI: " + e);
            return SaveResult.IOERROR;
        }
	}

    public static SaveResult BackupToSDCard(Uri bak_uri) {
		int sd_launches = getPrefs().getInt(C.TIMES_LAUNCHED_PREF_STR, 0);
		RewardData.loadAndGetRewardPoints(0);
		Log.i(C.TAG, "BackupToSD new sd_launches=" + sd_launches + " to " + bak_uri);

		// The content resolver may return null instead of throwing, which is reported as an open
		// error.
		try (OutputStream outputStream = activity.getContentResolver().openOutputStream(bak_uri)) {
            if(outputStream != null) {
                // Closing the object stream flushes its buffer; a failure on close is caught here
                // and reported as IOERROR.
                try (ObjectOutputStream oos = new ObjectOutputStream(outputStream)) {
                    oos.writeObject(BACKUP_WARNING);
                    // The launch count is written once in the header, not as an entry, since
                    // shouldWriteKeyToSD excludes its key from the loop.
                    oos.writeInt(sd_launches);

                    Map<String, ?> from_map = getPrefs().getAll();
                    for (Map.Entry<String, ?> entry : from_map.entrySet()) {
                        String key = entry.getKey();
                        boolean put_val = shouldWriteKeyToSD(key);

                        if (put_val) {
                            Object val = entry.getValue();
                            // The key is written only inside a matched branch, so a value of any
                            // other type is left out whole and never leaves a key without a tag.
                            if (val instanceof String) {
                                oos.writeObject(key);
                                oos.writeInt(BACKUP_TYPE_STRING);
                                oos.writeObject(val);
                            } else if (val instanceof Integer) {
                                oos.writeObject(key);
                                oos.writeInt(BACKUP_TYPE_INT);
                                oos.writeInt((Integer) val);
                            } else if (val instanceof Long) {
                                oos.writeObject(key);
                                oos.writeInt(BACKUP_TYPE_LONG);
                                oos.writeLong((Long) val);
                            } else if (val instanceof Boolean) {
                                oos.writeObject(key);
                                oos.writeInt(BACKUP_TYPE_BOOL);
                                oos.writeBoolean((Boolean) val);
                            }
                        }
                    }
                    oos.writeObject(BACKUP_EOF);
                } catch (IOException e) {
                    Log.i(C.TAG, "BackupToSD Failed: IOException ObjectOutputStream");
                    return SaveResult.IOERROR;
                }
            }
            else {
                Log.e(C.TAG, "OutputStream was null");
                return SaveResult.OPEN_ERROR;
            }
        } catch (FileNotFoundException e) {
            Log.i(C.TAG, "BackupToSD Failed: FileNotFound");
            return SaveResult.OPEN_ERROR;
        } catch (IOException e) {
            Log.i(C.TAG, "BackupToSD Failed: IOException OutputStream");
            return SaveResult.IOERROR;
        }

        // Reached only after both streams have closed without error.
        return SaveResult.OK;
    }

	/**
	 * Filters keys the same way for backup and restore; a false result here leaves that preference
	 * out of the file and out of restored data.
	 */
	private static boolean shouldWriteKeyToSD(String key) {
		// Don't bother with this key
		if (key.equals(C.QUICK_SAVE_AVAIL_PREF_STR) || key.equals(C.TIMES_LAUNCHED_PREF_STR) || key.equals(C.GAME_STARTED_OK_PREF_STR)) {
			return false;
		}
		return true;
	}
}
