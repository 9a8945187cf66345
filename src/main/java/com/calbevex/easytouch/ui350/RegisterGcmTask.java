/*
 * Registers the device for push messages on a background thread, then uploads the registration
 * through the activity. The new ID is saved with the current version code so that onCreate can
 * reuse it. The task writes the activity's package-private fields directly; postToServer reads
 * them later.
 */
package com.calbevex.easytouch.ui350;

import android.os.AsyncTask;

import com.device.id.util.DeviceIdProvider;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calbevex.simpletools.common.log.Logger;

import android.content.SharedPreferences;

final class RegisterGcmTask extends AsyncTask<Void, Void, String> {

	
	final ClientMainActivity activity;
	
	
	RegisterGcmTask(ClientMainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final String doInBackground(final Void... params) {
		return registerGcm();

	}

	protected final void onPostExecute(final String resultMsg) {
	}

	private String registerGcm() {

		String msg;
		try {

			// onCreate leaves gcm null when Play Services is unavailable, so it is created here
			// from the application context.
			if (activity.gcm == null) {
				activity.gcm = GoogleCloudMessaging.getInstance(activity.appContext);
			}
			activity.regId = activity.gcm.register("YOUR_GCM_SENDER_ID");

			msg = "Device registered, registration ID=" + activity.regId;

			activity.packageName = ClientMainActivity.getAppPackageName(activity.appContext);

			activity.uuid = DeviceIdProvider.getDeviceId(activity.appContext);

			String versionCodeStr = Integer.toString(activity.versionCode);

			activity.versionName = ClientMainActivity.getVersionName(activity.appContext);

			// The upload is started before the ID is saved, and it only runs when a network is
			// connected.
			activity.uploadRegIdIfOnline();
			final SharedPreferences prefs = activity.getClientPrefs();
			int appVersion = ClientMainActivity.getVersionCode(activity.appContext);

			// Save the regid with the app version it belongs to
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString("regid", activity.regId);
			// Saving the version code next to the ID lets onCreate drop the ID after an app update
			// and register again.
			editor.putInt("versioncode", appVersion);
			editor.commit();

		} catch (Exception ex) {
			Logger.logError(ClientMainActivity.TAG, ex);
			// On failure nothing is saved, so the next onCreate finds no ID and starts this task
			// again. The message is returned but onPostExecute ignores it.
			msg = "Error :" + ex.getMessage();
		}
		return msg;
	}

	

}
