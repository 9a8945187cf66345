package com.calbevex.simpletools.common.pref;

import android.os.Binder;

/**
 * What the service hands to a binding client: the service process's preference store in the
 * given files directory.
 */
public class LocalPreference extends Binder {

	public final FilePrefStore store;

	public LocalPreference(String filesDir) {
		store = FilePrefStore.getInstance(filesDir);
	}
}
