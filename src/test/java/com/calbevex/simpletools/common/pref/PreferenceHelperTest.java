/*
 * Exercises PreferenceHelper over a properties file in the app's files directory. Values written
 * through the helper must be seen by a separate FilePrefStore over the same file, and values
 * written there must be seen by the helper. Missing or unparsable values must give the caller's
 * default, and migrating old SharedPreferences must never overwrite a key that the file already
 * holds.
 */
package com.calbevex.simpletools.common.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

	private Context context;
	private String dir;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		dir = context.getFilesDir().getAbsolutePath();
		// Deleting the file first keeps each test from seeing values that an earlier test wrote.
		new File(dir, "preference.properties").delete();
		// The helper finds its store through this static, so it is set before any test touches the
		// helper.
		PreferenceHelper.prefStoreDirectory = dir;
	}

	@Test
	public void valuesWrittenInOneProcessAreReadInTheOther() {
		// the other process has its own store object over the same file
		FilePrefStore otherProcess = FilePrefStore.getInstance(dir + "/.");
		PreferenceHelper.putInt("float_button_x", 120);
		PreferenceHelper.putBoolean("assistive_touch_enabled", true);
		// Values are kept as text: the int 120 reads back as "120".
		assertEquals("120", otherProcess.get("float_button_x"));

		otherProcess.put("float_button_x", "300");
		// The helper sees 300 written through the other store rather than a value it held, and the
		// boolean written earlier is still there.
		assertEquals(300, PreferenceHelper.getInt("float_button_x", -1));
		assertTrue(PreferenceHelper.getBoolean("assistive_touch_enabled", false));
	}

	@Test
	public void missingOrUnreadableValuesGiveTheDefault() {
		assertEquals(-1, PreferenceHelper.getInt("float_button_y", -1));
		assertEquals("none", PreferenceHelper.getString("theme", "none"));
		PreferenceHelper.putString("count", "many");
		// "many" cannot be parsed as a long, so getLong gives the default 7 instead of throwing.
		assertEquals(7L, PreferenceHelper.getLong("count", 7L));
		PreferenceHelper.putString("count", null);
		// After a null is put, the key reads as missing and the default comes back.
		assertEquals("gone", PreferenceHelper.getString("count", "gone"));
	}

	@Test
	public void oldSharedPreferencesAreCopiedOnceWithoutOverwriting() {
		// commit writes synchronously, so the migration below finds both keys.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("alpha", 80).putString("theme", "old")
				.commit();
		PreferenceHelper.putString("theme", "new");
		FilePrefStore.migrateSharedPrefs(context);
		// alpha is copied from the old preferences, while theme keeps the value already in the
		// file.
		assertEquals(80, PreferenceHelper.getInt("alpha", 0));
		assertEquals("new", PreferenceHelper.getString("theme", null));

		PreferenceHelper.putInt("alpha", 50);
		FilePrefStore.migrateSharedPrefs(context);
		// A second migration keeps 50 instead of copying the old 80 again.
		assertEquals(50, PreferenceHelper.getInt("alpha", 0));
		assertFalse(PreferenceHelper.getBoolean("missing", false));
	}
}
