/*
 * Receives the outcome of a permission request started by `launch`.
 */
package com.calbevex.easytouch.pink.permission;

public interface PermissionCallback {
	void onGranted();
	void onDenied();

}
