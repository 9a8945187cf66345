/*
 * Builds and shows a themed AppCompat alert that explains root use, assembled from five string
 * resources. The negative button stores false under "show_root_datail_explain" before closing, and
 * the positive button only closes. The window type follows the same screen-off setting that the
 * other overlay dialogs use.
 */
package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

public final class RootExplainDialog {

	public static void show(final Context ctx){
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
		builder.setTitle(R.string.str_root_explain_title);
		// Each of the five parts is followed by a newline, so the message also ends with one.
		String content = ctx.getResources().getString(R.string.str_root_explain_content) + "\n" 
		                 + ctx.getResources().getString(R.string.str_root_advantage_title) + "\n" 
		                 + ctx.getResources().getString(R.string.str_root_advantage_content) + "\n" 
		                 + ctx.getResources().getString(R.string.str_root_shortcoming_title) + "\n" 
		                 + ctx.getResources().getString(R.string.str_root_shortcoming_content) + "\n"; 
		builder.setMessage(content);
		builder.setNegativeButton(ctx.getString(R.string.notip), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PreferenceHelper.putBoolean("show_root_datail_explain", false);
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(ctx.getString(R.string.i_got_it), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		// The type is set after create() but before show(), while the window is not yet added, so
		// it takes effect and the alert can appear above other apps.
		if(AssistiveTouchLogic.getInstance().isShowWhenScreenOff()){
			alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		}else{
			alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		alertDialog.show();
	}
}
