/*
 * Instances are shared per directory string through a synchronized map, so every caller in one
 * process that names the same directory uses one object and one lock. Each get reloads the whole
 * properties file before reading. Each write reloads, applies its changes, writes a temporary file
 * and renames it over the real one, so the file is replaced in one step rather than rewritten in
 * place. migrateSharedPrefs runs once per store, marked by a flag key written in the same batch as
 * the copied values.
 */
package com.calbevex.simpletools.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A key/value store kept in one file of a directory, so that the UI process and the ".service"
 * process read the same values: every read loads the file, every write replaces it whole.
 */
public class FilePrefStore {

	private static final String FILE_NAME = "preference.properties";
	private static final String MIGRATED_KEY = "shared_prefs_migrated";

	/**
	 * Keyed by the exact directory string, so two spellings of one directory get separate
	 * instances and separate locks.
	 */
	private static final Map<String, FilePrefStore> stores = new HashMap<String, FilePrefStore>();

	private final File file;
	private final Properties values = new Properties();

	private FilePrefStore(String directory) {
		file = new File(directory, FILE_NAME);
	}

	public static synchronized FilePrefStore getInstance(String directory) {
		FilePrefStore store = stores.get(directory);
		if (store == null) {
			store = new FilePrefStore(directory);
			stores.put(directory, store);
		}
		return store;
	}

	/** Copies the values of the old default SharedPreferences into the store, once. */
	public static void migrateSharedPrefs(Context context) {
		FilePrefStore store = getInstance(context.getFilesDir().getAbsolutePath());
		// The flag is written together with the copied values, so a finished migration is not
		// repeated; a failed write leaves the flag unset and the next call tries again.
		if ("true".equals(store.get(MIGRATED_KEY))) {
			return;
		}
		SharedPreferences old = PreferenceManager.getDefaultSharedPreferences(context);
		Map<String, String> copied = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : old.getAll().entrySet()) {
			// Null values are skipped and any key the store already holds keeps the store's value;
			// everything else is kept in string form, e.g. an int 5 becomes "5".
			if (entry.getValue() != null && store.get(entry.getKey()) == null) {
				copied.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		copied.put(MIGRATED_KEY, "true");
		store.putAll(copied);
	}

	public synchronized String get(String key) {
		// Reloading on each read picks up writes the other process has made since the last call.
		reload();
		return values.getProperty(key);
	}

	public void put(String key, String value) {
		Map<String, String> one = new HashMap<String, String>();
		one.put(key, value);
		putAll(one);
	}

	private synchronized void putAll(Map<String, String> entries) {
		reload();
		for (Map.Entry<String, String> entry : entries.entrySet()) {
			// A null value removes the key, which is how putString with null deletes a setting.
			if (entry.getValue() == null) {
				values.remove(entry.getKey());
			} else {
				values.setProperty(entry.getKey(), entry.getValue());
			}
		}
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// The process id in the name keeps two processes from writing the same temporary file at
		// once.
		File tmp = new File(parent, FILE_NAME + "." + android.os.Process.myPid() + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			values.store(out, null);
			out.close();
			out = null;
			// A failed rename becomes an IOException so it is logged like any other write failure;
			// the in-memory values then differ from the file until the next reload.
			if (!tmp.renameTo(file)) {
				throw new IOException("cannot replace " + file);
			}
		} catch (IOException e) {
			com.calbevex.simpletools.common.log.Logger.logException("FilePrefStore", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void reload() {
		// Cleared first so that keys deleted from the file do not linger; a missing file reads as
		// an empty store.
		values.clear();
		if (!file.exists()) {
			return;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			values.load(in);
		} catch (IOException e) {
			com.calbevex.simpletools.common.log.Logger.logException("FilePrefStore", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
