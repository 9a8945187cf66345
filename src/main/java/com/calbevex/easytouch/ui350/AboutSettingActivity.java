/*
 * Shows the About screen of the settings, with a version label and rows for checking updates, the
 * share dialog, the About Us page and uninstalling. onCreate sends clicks from every row and from
 * the bottom bar to this activity's onClick, which branches on the clicked view's id. The update
 * row runs UpdateChecker on a new thread only when a network is available. That thread then posts
 * either the update dialog or a "newest version" toast back through the handler field. finish and
 * the About Us launch both apply the fade animation.
 */
package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.UninstallActivity;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.UpdateChecker;
import com.calbevex.easytouch.pink.bean.UpdateInfo;
import com.calbevex.easytouch.pink.ui.SuiCustomBottomBar;
import com.calbevex.easytouch.pink.util.ThrottleTimer;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;

import java.util.HashMap;

public class AboutSettingActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Log tag passed to Logger when getVersionName cannot find this app's package.
	 */
	private static final String TAG = "AboutSettingActivity";
	private SuiCustomBottomBar bottomBar;
	private TextView versionText;
		/**
		 * Created as a field while the activity is constructed, so it is bound to the main
		 * thread's looper. This lets the worker thread in onClick hand its results back to the UI.
		 */
		Handler handler=new Handler();
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_setting);
		bottomBar = (SuiCustomBottomBar) findViewById(R.id.bottom_bar);
		bottomBar.setTitleText(R.string.setting_system_about_35);
		// Clicks from the bottom bar arrive in onClick, where the BTN_bottom_back and Bottom_bar
		// ids both close the screen.
		bottomBar.setListener(this);
		versionText = (TextView) findViewById(R.id.tv_current_version);
		findViewById(R.id.lay_upgrade).setOnClickListener(this);
		findViewById(R.id.lay_share).setOnClickListener(this);
		findViewById(R.id.lay_about).setOnClickListener(this);
		findViewById(R.id.lay_uninstall).setOnClickListener(this);
		// The version name is appended to whatever text the layout already gives the label, so
		// that text acts as a prefix. If the lookup fails, the name is empty and the label is left
		// unchanged.
		String versionName = getVersionName();
		String currentText = versionText.getText().toString();
		versionText.setText(currentText + versionName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back ids call finish, which also runs the fade transition from the finish override
		// below.
		case R.id.BTN_bottom_back:
		case R.id.Bottom_bar:
			finish();
			break;
        case  R.id.lay_about:
        	  // The fade transition is applied right after the launch, the same pair that finish
        	  // uses.
        	  startActivity(new Intent(this.getApplicationContext(),AboutUsActivity.class));
        	  this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
        case  R.id.lay_uninstall:
        	  UninstallActivity.launch(this.getApplicationContext());
			break;
        case   R.id.lay_upgrade:
            // The thread is built on every tap of the upgrade row, but it is started only in the
            // network-available branch below. Without a network it is never run.
            Thread thread=new Thread(){
            	public final void run() 
                {

                    UpdateChecker localUpdateChecker = UpdateChecker.getInstance();
                    Context localContext = getApplicationContext();
                    // checkUpdate runs here on the worker thread. A null result is treated as
                    // "already the newest version".
                    final UpdateInfo localUpdateInfo = localUpdateChecker.checkUpdate(localContext);
					// The timestamp is recorded after every finished check, whether or not an
					// update was found.
					ThrottleTimer.markTimestamp("check_version_update");
                    if (localUpdateInfo != null)
                    {
                     // Both outcomes touch the UI, so they are posted through handler to the main
                     // thread rather than run on the worker.
                     handler.post(new Runnable() 
                     {
                     
                      @Override
                      public final void run()
                       {
                       
                       UpdateChecker localUpdateChecker = UpdateChecker.getInstance();
                       AboutSettingActivity localActivity = AboutSettingActivity.this;
                       String localStr = AboutSettingActivity.this.getApplicationContext().getPackageName();
                       localUpdateChecker.showUpdateDialog(localActivity,localUpdateInfo);
                       }
                     });
                    }else{
                    	handler.post(new Runnable() {
                            @Override
                            public final void run()
                            {
                                Toast.makeText(AboutSettingActivity.this.getApplicationContext(), AboutSettingActivity.this.getString(R.string.version_newest), 0).show();
                            }
                        });
                     
                    }
                }
            };

            // The "checking" toast is shown and the thread started only when a network is
            // available. Otherwise only the network error toast appears.
            if (ConnectionChecker.isNetworkAvailable(this.getApplicationContext()))
            {
                Toast.makeText(this, this.getString(R.string.checking_update), 0).show();
                thread.start();
            }
            else
            {
                Toast.makeText(this.getApplicationContext(), this.getString(R.string.error_network_not_available), 0).show();
            }
            // This event is logged on every tap of the upgrade row, whether or not a check was
            // started.
            MobclickAgent.onEvent(getApplicationContext(), "setting_system_more_update");
            break;
        case R.id.lay_share:
        	// Opens FiveStarCommentDialog and logs "pop_praisebox" with type "mainmenu" on each
        	// tap.
        	FiveStarCommentDialog.showDialog(this,0);
        	HashMap<String, String> map = new HashMap<String, String>();
    		map.put("type","mainmenu");
    		MobclickAgent.onEvent(this.getApplicationContext(), "pop_praisebox", map);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads versionName of this app's own package from PackageManager. If NameNotFoundException is
	 * thrown, it is logged and "" is returned.
	 */
	private String getVersionName() {
		String name = "";
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			name = info.versionName;
		} catch (NameNotFoundException e) {
			Logger.error(TAG, e);
		}
		return name;
	}
	
	/**
	 * The fade is applied after super.finish, so every path that closes this screen, including the
	 * bottom bar, gets the same animation.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

}
