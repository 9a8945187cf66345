package com.calbevex.simpletools.common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Base of the app's Application. The app runs in two processes: the UI process and the
 * ".service" process; isService tells which one this is. The UI process binds the service with
 * serviceConnection, which keeps the service alive while the UI is bound.
 */
public class BaseApplication extends android.app.Application {

	public static boolean isService = false;

	public static ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
}
