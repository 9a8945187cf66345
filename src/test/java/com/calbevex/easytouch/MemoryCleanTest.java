/*
 * Exercises the Boost tile against a faked process list. DeviceActivityManager shadows
 * ActivityManager, and the test expects two ended processes to free 2 * PROCESS_BYTES. running()
 * installs each package other than this app, flags com.android.* packages as system apps and sets
 * the process list and memory info; boost() taps the tile and gives its worker thread time to run;
 * cleanResult() waits for the CleanSuccessDialog. The checks read which processes survived and the
 * message in the result dialog.
 */
package com.calbevex.easytouch;

import static com.calbevex.easytouch.PanelSteps.openPanel;
import static com.calbevex.easytouch.PanelSteps.shown;
import static com.calbevex.easytouch.PanelSteps.startTouch;
import static com.calbevex.easytouch.PanelSteps.tap;
import static com.calbevex.easytouch.PanelSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.format.Formatter;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.ui.CleanSuccessDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The panel's Boost tile: other apps' background processes end and the memory freed shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceActivityManager.class)
public class MemoryCleanTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

	@Test
	public void boostEndsOtherAppsAndShowsTheMemoryFreed() throws Exception {
		// Game and chat are user apps, phone is a system app by its prefix, and the last one is
		// this app, so exactly two should end.
		running("com.example.game", "com.example.chat", "com.android.phone", app.getPackageName());
		startTouch();
		openPanel();
		boost();
		tap("btn_main_panel_7"); // ignored while the clean runs
		// Nothing that the mid-clean tap would open may be on screen.
		assertNull(shown("lay_setting"));
		Dialog result = cleanResult();
		Screens.save(result.getWindow().getDecorView(), "clean-result");
		List<String> left = new ArrayList<String>();
		for (ActivityManager.RunningAppProcessInfo process : activities.getRunningAppProcesses()) {
			left.add(process.processName);
		}
		// The order follows the list given to running(), with the two user apps taken out.
		assertEquals("system apps and this app keep running", Arrays.asList("com.android.phone", app.getPackageName()), left);
		// Two ended user processes of PROCESS_BYTES each, formatted the way Android shows file
		// sizes.
		assertEquals(app.getString(R.string.cleaned_ram_n, Formatter.formatFileSize(app, 2 * DeviceActivityManager.PROCESS_BYTES)),
				((TextView) result.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void nothingToEndShowsThatMemoryIsAlreadyClean() throws Exception {
		// Only this app runs, and it is never ended, so nothing is freed.
		running(app.getPackageName());
		startTouch();
		openPanel();
		boost();
		assertEquals(app.getString(R.string.error_clean_memory_cleanly),
				((TextView) cleanResult().findViewById(R.id.message)).getText().toString());
	}

	/**
	 * Taps Boost. Its clean animation (about a second) outlasts the worker that ends the processes
	 * (half a second); the worker gets that time here as it does on a device.
	 */
	private static void boost() throws InterruptedException {
		PanelSteps.touch(shown("btn_main_panel_4"));
		PanelSteps.idle(300);
		// The wall-clock sleep lets the worker thread run; 300 ms of looper time plus 800 ms of
		// real time covers its half second.
		Thread.sleep(800);
	}

	/** The device runs these processes, one app each, with 700 MB free. */
	private void running(String... packages) {
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (String name : packages) {
			// This app is already installed, so only the others are added to the package manager.
			if (!name.equals(app.getPackageName())) {
				PackageInfo info = new PackageInfo();
				info.packageName = name;
				info.applicationInfo = new ApplicationInfo();
				info.applicationInfo.packageName = name;
				// Here the system flag comes only from the com.android. prefix.
				info.applicationInfo.flags = name.startsWith("com.android.") ? ApplicationInfo.FLAG_SYSTEM : 0;
				Shadows.shadowOf(app.getPackageManager()).installPackage(info);
			}
			// The pid is 1000 plus the list index, so 1000, 1001 and so on, one process per app.
			processes.add(new ActivityManager.RunningAppProcessInfo(name, 1000 + processes.size(), new String[] { name }));
		}
		Shadows.shadowOf(activities).setProcesses(processes);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 700 MB free out of 2048 MB.
		memory.availMem = 700L * 1024 * 1024;
		memory.totalMem = 2048L * 1024 * 1024;
		Shadows.shadowOf(activities).setMemoryInfo(memory);
	}

	/** The clean animation's end shows the result dialog. */
	private static Dialog cleanResult() throws Exception {
		// waitFor polls until the newest dialog is a CleanSuccessDialog that is showing; false
		// means it never came.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof CleanSuccessDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		return ShadowDialog.getLatestDialog();
	}
}
