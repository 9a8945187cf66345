/*
 * Collects timestamped lifecycle lines in one static list. register hooks every activity's
 * creation and destruction, while callers report starts and stops to keep a count of visible
 * activities. flush writes the lines to the debug log and empties the list, release drops them
 * without logging, and killSelf flushes before ending the process.
 */
package com.calbevex.simpletools.common.log;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a short log of the app's lifecycle (activities started and stopped, marks set by the
 * guide) until it is flushed to the system log or released; killSelf ends the process.
 */
public class LifecycleTracker {

	private static final String TAG = "LifecycleTracker";
	private static final List<String> events = new ArrayList<String>();
	/**
	 * Count of started but not yet stopped activities, changed only under the class lock by
	 * activityStarted and activityStopped.
	 */
	private static int startedActivities;

	public static void register(Application application) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				add("created " + activity.getClass().getSimpleName());
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
				add("destroyed " + activity.getClass().getSimpleName());
			}
		});
	}

	public static synchronized void activityStarted() {
		startedActivities++;
		add("started, visible " + startedActivities);
	}

	public static synchronized void activityStopped() {
		// Clamped at zero, so a stop with no matching start leaves the count at 0 instead of going
		// negative.
		startedActivities = Math.max(0, startedActivities - 1);
		add("stopped, visible " + startedActivities);
	}

	public static void onActivityStopped() {
		activityStopped();
	}

	public static void mark() {
		add("mark");
	}

	public static synchronized void flush() {
		for (String event : events) {
			Log.d(TAG, event);
		}
		events.clear();
	}

	public static synchronized void release() {
		events.clear();
	}

	public static void killSelf() {
		// Flushed first because the lines live only in memory and would be lost with the process.
		flush();
		Process.killProcess(Process.myPid());
	}

	private static synchronized void add(String event) {
		// Each line starts with the wall-clock time in milliseconds and a space, so a mark reads
		// as that number followed by "mark".
		events.add(System.currentTimeMillis() + " " + event);
	}
}
