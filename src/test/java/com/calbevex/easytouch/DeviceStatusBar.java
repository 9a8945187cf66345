package com.calbevex.easytouch;

import android.app.StatusBarManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatusBarManager;

/** The device's status bar for the tests: remembers that its notification shade was pulled down. */
@Implements(StatusBarManager.class)
public class DeviceStatusBar extends ShadowStatusBarManager {

	static boolean shadeExpanded;

	@Implementation
	protected void expandNotificationsPanel() {
		shadeExpanded = true;
	}
}
