package com.calbevex.easytouch;

import android.app.Service;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.helper.BackKeyLogic;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.assistive.RootShell;
import com.calbevex.easytouch.pink.messagenotification.util.NotificationHelper;
import com.calbevex.easytouch.pink.util.ResourceUtil;
import com.calbevex.easytouch.pink.util.OverlayPermissions;
import com.calbevex.easytouch.pink.ui.GuideBlankActivity;
import com.calbevex.simpletools.common.log.Logger;
import com.stats.analytics.Analytics;

public class EasyTouchService extends Service implements SurfaceHolder.Callback, View.OnClickListener,
		View.OnLongClickListener {
	static final String logTag;

	public static final String ACTION_RECENT_TASKS;
	private BackKeyLogic fontPanelHelper;
	public Handler handler;

	/**
	 * Above API 23 this needs the accessibility service enabled, otherwise the user is sent to the
	 * guide screen. Older versions toggle recents through RootActionController.
	 */
	private void ensureAccessibilityService() {
		hidePanel(false);

		hidePanel(false);
		try {
			if (Build.VERSION.SDK_INT > 23) {
				BackKeyLogic fontPanelHelper = this.fontPanelHelper;
				if (!BackKeyLogic.isServiceEnabled(fontPanelHelper.service, fontPanelHelper.service.getPackageName(),
						EasyTouchAccessibilityService.class.getName())) {
					NotificationHelper.updateNotification(fontPanelHelper.service.getApplicationContext(), 3);
					Analytics.onEvent(fontPanelHelper.context, "noroot_dialog_ok");
					try {
						GuideBlankActivity.start(fontPanelHelper.context, 34);
					} catch (Exception e) {
						e.printStackTrace();
					}
					fontPanelHelper.service.hidePanel(false);
				}
				else
					fontPanelHelper.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							fontPanelHelper.handleRecentApp();
						}
					}, 120L);
			}
			else {
				RootActionController.getInstance();
				RootActionController.toggleRecentApps();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Fall back to opening the recents screen through a root shell
			try {
				final RootActionController rootAction = RootActionController.getInstance();
				// Lacking root only shows a toast here; the shell command below is still attempted
				// either way.
				if (!RootShell.isRooted()) {
					Toast.makeText(this,
							ResourceUtil.getIdentifier(this, "string", "error_operation_need_root"), Toast.LENGTH_LONG)
							.show();
				}
				try {
					final RootShell r = new RootShell();
					r.write("am start -n com.android.systemui/com.android.systemui.recents.RecentsActivity");
					// The shell stays open for 5000 ms after the command is written, then is
					// released on this service's handler.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							rootAction.releaseShell(r);
						}
					}, 5000L);
				} catch (Exception e1) {
					Logger.error(RootActionController.logTag, e1);
					e1.printStackTrace();
				}

			} catch (Exception e2) {
				e2.printStackTrace();
				Logger.error(logTag, e);
			}

			Logger.error(logTag, e);
		}

	}

	/**
	 * Returns true only on API 23 and later when writing system settings is not yet allowed; it
	 * then hides the panel, opens the request screen and posts message 110 after 300 ms.
	 */
	private boolean requestWritePermission(Handler handler) {
		boolean showSettings = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.System.canWrite(getApplicationContext())) {

				hidePanel(true);
				OverlayPermissions.requestWriteSettings(getApplicationContext());
				handler.sendEmptyMessageDelayed(110, 300L);
				showSettings = true;
			}
		}
		return showSettings;
	}


	private void resetItem(int position, QuickAction quickAction, ImageView imageView,
						   TextView textView) {
		quickAction.label = "";
		quickAction.summary = "";
		quickAction.position = 0;
		MainPanelLogic.getInstance();
		// The favorite key joins position and type with an underscore, so position 2 with type 5
		// gives "2_5".
		MainPanelLogic.setFavorite(this, position + "_" + quickAction.type, "", "");
		MainPanelLogic.getInstance().savePanelItem(position, quickAction);

		imageView.setImageDrawable(null);
		textView.setText("");
	}
}
