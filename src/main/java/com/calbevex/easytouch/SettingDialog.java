package com.calbevex.easytouch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.SettingItem;

/**
 * Picks the setting for a slot of the settings panel in edit mode. The choice is stored with
 * AssistiveTouchLogic.setSettingFor under the panel kind, the panel page and the slot; the
 * settings panel then opens again, still in edit mode, and shows it.
 */
public final class SettingDialog {

	/** Labels of setting kinds 1 to 13, in kind order (as the settings panel shows them). */
	private static final int[] LABELS = { R.string.screen_lightness, R.string.volume, R.string.auto_orientation,
			R.string.blue_tooth, R.string.moblie_network, R.string.wifi, R.string.gps, R.string.setting_ringer_mode,
			R.string.airplane_mode, R.string.screen_light, R.string.auto_sync, R.string.volume_add,
			R.string.volume_minus };

	public static void showSettingItem(final Context context, final int panelKind, final int panelIndex,
			final SettingItem item) {
		final Context appContext = context.getApplicationContext();
		String[] labels = new String[LABELS.length];
		for (int i = 0; i < LABELS.length; i++) {
			labels[i] = appContext.getString(LABELS[i]);
		}
		AlertDialog dialog = new AlertDialog.Builder(appContext)
				.setTitle(R.string.setting_select_title)
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						item.value = which + 1;
						AssistiveTouchLogic.setSettingFor(panelKind, panelIndex, item.position, item.value);
					}
				})
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Intent intent = new Intent(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON);
				intent.putExtra("panel_id", R.id.lay_setting);
				appContext.sendBroadcast(intent);
			}
		});
		CustomMessageDialog.setOverlayType(dialog);
		dialog.show();
	}
}
