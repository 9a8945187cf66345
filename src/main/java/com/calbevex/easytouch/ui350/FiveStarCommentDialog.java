/*
 * Shows a rating prompt as an overlay whose title and button texts depend on a caller-supplied
 * type, and routes its three controls. The yes button opens the app's store page and falls back to
 * a share URL. The no button opens a fixed web page, and the close icon only dismisses. Each
 * control records a "praisebox_select" analytics event, and with onCreate they update the stored
 * comment action through FiveStarLogic. showDialog is the only way to build the dialog; it keeps
 * the latest one in a static field that isShown reads.
 */
package com.calbevex.easytouch.ui350;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.FiveStarLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.ui.HomeKeyDialog;
import com.calbevex.easytouch.pink.util.ResourceUtil;
import com.calbevex.easytouch.pink.util.SystemIntents;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.simpletools.common.log.Logger;

import java.util.HashMap;

public final class FiveStarCommentDialog extends HomeKeyDialog implements
		View.OnClickListener {

	/**
	 * Holds the most recently created dialog. showDialog overwrites it on every call, so isShown
	 * reports only that latest dialog and returns false before the first call.
	 */
	static FiveStarCommentDialog instance;
	private static final String logTag = "FiveStarGoodCommentActivity";
	private Context context;
	/**
	 * Any value other than 1 to 4, including 0, gets the default texts in onCreate.
	 */
	private int type;    //1: 切换新主题
                         //2: 自定义更换图标
                         //3：使用root
                         //4：accessibility动作返回失败
	private Button yesButton;
	private Button noButton;
	private TextView titleView;

	public static boolean isShown() {
		boolean showing = false;
		if(instance!=null){
			showing = instance.isShowing();
		}
		return showing;
	}

	/**
	 * Builds a new dialog on every call, even if one is already showing.
	 */
	public static void showDialog(Context ctx, int type){
		instance = new FiveStarCommentDialog(ctx, type);
		instance.show();
	}

	private FiveStarCommentDialog(Context context, int type) {
		super(context, ResourceUtil.getIdentifier(context, "style", "MyDialog"));
		this.context = context;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When showing with the screen off is enabled, the window uses TYPE_SYSTEM_ERROR;
		// otherwise it uses TYPE_SYSTEM_ALERT. Either is set before show() adds the window.
		if(AssistiveTouchLogic.getInstance().isShowWhenScreenOff()){
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		}else{
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		setContentView(R.layout.activity_five_star_good_comment);

		titleView = (TextView) findViewById(R.id.tv_five_star_title);
		yesButton = (Button) findViewById(R.id.bt_five_star_comment_yes);
		yesButton.setOnClickListener(this);
		noButton = (Button) findViewById(R.id.bt_five_star_comment_no);
		noButton.setOnClickListener(this);
		findViewById(R.id.iv_five_star_close).setOnClickListener(this);
		switch (type) {
			case 1:
				titleView.setText(R.string.str_five_star_use_new_theme_title);
				yesButton.setText(R.string.str_five_star_comment_yes);
				noButton.setText(R.string.str_five_star_comment_no); 
				break;
			case 2:
				titleView.setText(R.string.str_five_star_custom_define_title);
				yesButton.setText(R.string.str_five_star_comment_good);
				noButton.setText(R.string.str_five_star_comment_no); 
				break;
			case 3:
				titleView.setText(R.string.str_five_star_use_root_title);
				yesButton.setText(R.string.str_five_star_comment_good);
				noButton.setText(R.string.str_five_star_comment_no); 
				break;
			case 4:
				titleView.setText(R.string.str_five_star_accessibility_return_title);
				yesButton.setText(R.string.str_five_star_comment_good);
				noButton.setText(R.string.str_five_star_comment_no); 
				break;
			default:
				titleView.setText(R.string.str_five_star_client_activity_menu_title);
				yesButton.setText(R.string.str_five_star_comment_normal);
				noButton.setText(R.string.str_five_star_comment_no); 
				break;
		}
		// For a non-zero type, a stored action of 1 becomes 2 as soon as the dialog is created.
		// Any other stored value is left alone, and type 0 never changes it.
		if(type != 0){
			if(FiveStarLogic.getCommentAction(context)==1){
				FiveStarLogic.setCommentAction(context, 2);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_five_star_comment_yes:
			// Unless the theme manager asks for the share URL, the store app is launched.
			// getLaunchIntentForPackage returns null when that package is absent, so the next call
			// throws and the catch opens the share URL instead.
			if(!ThemeManager.getInstance().shouldOpenShareUrl(context)){
				try {
					PackageManager manager = context.getPackageManager();
					Intent intent = manager.getLaunchIntentForPackage("com.android.vending");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					openShareUrl();
					Logger.logException(logTag, e);
				}
			}else{
				openShareUrl();
			}
			// The stored action becomes 2 whichever page opened and whether or not either launch
			// succeeded.
			FiveStarLogic.setCommentAction(context, 2);
			Intent intent = new Intent(EasyTouchService.ACTION_DIALOG_CLOSED);
			context.sendBroadcast(intent);
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("type", "praise");
			MobclickAgent.onEvent(context,
					"praisebox_select", map);
			dismiss();
			break;
		// Unlike the yes button and close, this path leaves the stored comment action unchanged.
		case R.id.bt_five_star_comment_no:
			SystemIntents.openUri(context,
					"https://www.facebook.com/examplepage/");
			Intent intent2 = new Intent(EasyTouchService.ACTION_DIALOG_CLOSED);
			context.sendBroadcast(intent2);
			HashMap<String,String> map2 = new HashMap<String,String>();
			map2.put("type", "improve");
			MobclickAgent.onEvent(context,
			        "praisebox_select", map2);
			dismiss();
			break;
		// Close sends no ACTION_DIALOG_CLOSED broadcast, unlike the two buttons. For a non-zero
		// type it sets the action to 1 unless it is already 2, so a stored 2 stays 2 and a stored
		// 0 becomes 1.
		case R.id.iv_five_star_close:
			if(type != 0){
				if(FiveStarLogic.getCommentAction(context)!=2){
					FiveStarLogic.setCommentAction(context, 1);
				}
			}
			HashMap<String,String> map3 = new HashMap<String,String>();
			map3.put("type", "close");
			MobclickAgent.onEvent(context,
			        "praisebox_select", map3);
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the URL formed by appending the package name to the info_share_url string. If no
	 * activity handles the plain view intent, it retries through a chooser, and a failure there is
	 * only logged.
	 */
	private void openShareUrl(){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(context.getString(R.string.info_share_url)
		        + context.getPackageName()));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.logException(logTag, e);
			try {
				context.startActivity(Intent.createChooser(intent,
				        context.getString(R.string.str_select_browser)));
			} catch (Exception e1) {
				e1.printStackTrace();
				Logger.logException(logTag, e1);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, so the dialog can be left only through its three controls.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
