package com.calbevex.easytouch.pink.sdkthan21;

final class ContactPermissionCallback implements com.calbevex.easytouch.pink.permission.PermissionCallback {
    final RecentTaskWindow window;

    ContactPermissionCallback(RecentTaskWindow window1) {
       this.window = window1;
    }

    /**
     * Grant and denial are handled the same way: the service opens the recent-apps window again.
     */
    @Override
    public final void onGranted() {
       this.window.service.cancelTimerTask();
    }

    @Override
    public final void onDenied() {
       this.window.service.cancelTimerTask();
    }
}
