package com.calbevex.easytouch;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's activity manager for the tests: killing a package's background processes ends
 * them, and the memory they held becomes available.
 */
@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {

	/** The memory each running process holds. */
	static final long PROCESS_BYTES = 48L * 1024 * 1024;

	@Implementation
	@Override
	protected void killBackgroundProcesses(String packageName) {
		super.killBackgroundProcesses(packageName);
		List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		long freed = 0;
		for (ActivityManager.RunningAppProcessInfo process : getRunningAppProcesses()) {
			if (packageName.equals(process.processName)) {
				freed += PROCESS_BYTES;
			} else {
				left.add(process);
			}
		}
		setProcesses(left);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		getMemoryInfo(memory);
		memory.availMem += freed;
		setMemoryInfo(memory);
	}
}
