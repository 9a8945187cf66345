package com.calbevex.easytouch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.ui.FloatImageButton;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

/** What a user does on the app's screens, in the steps the tests share. */
final class AppSteps {

	/** Taps the main screen's row of the floating button until its switch shows the state. */
	static void switchMain(Activity main, boolean on) {
		com.calbevex.easytouch.ui350.ClientSettingItemView row =
				(com.calbevex.easytouch.ui350.ClientSettingItemView) main.findViewById(R.id.rl_assistant_touch_enable);
		if (row.getSwitch().isChecked() != on) {
			row.performClick();
		}
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** The next started service of that class, skipping others. */
	static Intent nextStartedService(Class<?> service) {
		Intent intent;
		do {
			intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	/**
	 * Lets the service finish its start (about ten seconds at most), closing the tips it shows,
	 * and answers the floating button's window.
	 */
	static View waitForFloatingButton(ActivityController<? extends Activity> screenBehind) throws InterruptedException {
		View button = floatingButtonWindow();
		boolean covered = false;
		for (int i = 0; i < 100 && (button == null || button.getVisibility() != View.VISIBLE); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.close) != null) {
				dialog.findViewById(R.id.close).performClick();
			}
			Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null && screenBehind != null) {
				// another screen comes over the one behind; when it has gone, that one resumes
				screenBehind.pause().stop();
				covered = true;
			} else if (covered) {
				screenBehind.restart().start().resume();
				covered = false;
			}
			button = floatingButtonWindow();
		}
		return button;
	}

	/** The floating button's window, or null when none is shown. */
	static View floatingButtonWindow() {
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (view instanceof FloatImageButton) {
				return view;
			}
		}
		return null;
	}

	/** The next started activity of that class, skipping others. */
	static Intent nextStartedActivity(Class<?> activity) {
		Intent intent;
		do {
			intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && (intent.getComponent() == null
				|| !activity.getName().equals(intent.getComponent().getClassName())));
		return intent;
	}

	/** Forgets the activities started so far. */
	static void drainStartedActivities() {
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Starts the activity an intent names, as Android would, and lets its looper run. */
	@SuppressWarnings("unchecked")
	static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Stands in for Android's activity manager while the app runs on its own: starts each activity
	 * the app asks for, destroys each that finishes, and lets the main looper (and the app's own
	 * threads) run in steps of 100 ms, until the condition holds or the time is up.
	 */
	static final class Device {
		final java.util.List<ActivityController<? extends Activity>> running = new java.util.ArrayList<>();
		/** The simple names of the activities started, in order. */
		final java.util.List<String> started = new java.util.ArrayList<>();

		@SuppressWarnings("unchecked")
		boolean runUntil(java.util.concurrent.Callable<Boolean> condition, int seconds) throws Exception {
			for (int i = 0; i < seconds * 10; i++) {
				if (condition.call()) {
					return true;
				}
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(5);
				Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null && next.getComponent() != null
						&& next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
					started.add(type.getSimpleName());
					// the new screen covers the one on top
					if (!running.isEmpty() && !top().get().isFinishing()) {
						top().pause().stop();
					}
					running.add(org.robolectric.Robolectric.buildActivity(type, next).setup());
				}
				for (ActivityController<? extends Activity> controller : new java.util.ArrayList<>(running)) {
					if (controller.get().isFinishing()) {
						boolean wasTop = controller == top();
						if (wasTop) {
							controller.pause().stop();
						}
						controller.destroy();
						running.remove(controller);
						// the screen below comes back
						if (wasTop && !running.isEmpty() && !top().get().isFinishing()) {
							top().restart().start().resume();
						}
					}
				}
			}
			return condition.call();
		}

		private ActivityController<? extends Activity> top() {
			return running.get(running.size() - 1);
		}

		/** The running activity of that class, or null. */
		<T extends Activity> T find(Class<T> type) {
			for (ActivityController<? extends Activity> controller : running) {
				if (type.isInstance(controller.get()) && !controller.get().isFinishing()) {
					return type.cast(controller.get());
				}
			}
			return null;
		}
	}
}
