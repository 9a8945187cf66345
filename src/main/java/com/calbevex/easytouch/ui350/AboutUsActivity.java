/*
 * Shows the About Us screen with a toolbar up arrow, a version row, an email row and link rows for
 * the website, Facebook, Twitter and the privacy policy. A VK row appears only when ThemeManager
 * reports the language "ru". Link rows hand their URL field to SystemIntents.openUri. The email
 * row builds a mailto SENDTO intent from the address shown in its own description. The
 * startActivity override shows a toast instead of starting a mail intent when no installed app can
 * receive it.
 */
package com.calbevex.easytouch.ui350;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.SystemIntents;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.log.Logger;

import java.util.List;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "AboutUsActivity";
	/**
	 * emailItem is kept because onClick reads the recipient address from its description text.
	 * versionItem shows the app's version name.
	 */
	private ClientSettingItemView emailItem, versionItem;
	/**
	 * The URL fields are passed unchanged to SystemIntents.openUri by the matching case in
	 * onClick.
	 */
	private String websiteUrl = "http://samplevendor.example";
	private String twitterUrl = "https://twitter.com/SampleVendor";
	private String facebookUrl = "https://www.facebook.com/pages/SampleVendor/1000000000000000";
	private String vkUrl = "http://vk.com/samplevendor";
	private String privacyPolicyUrl = "https://s3-us-west-2.amazonaws.com/samplevendor/web/en_privacy.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us_453);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// With the toolbar as action bar, the up arrow is reported to onOptionsItemSelected as
		// android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setTitle(getResources().getString(R.string.about_us));

		emailItem = (ClientSettingItemView) findViewById(R.id.lay_us_email);
		emailItem.setOnClickListener(this);

		findViewById(R.id.lay_webset).setOnClickListener(this);
		findViewById(R.id.lay_privacy_policy).setOnClickListener(this);

		versionItem = (ClientSettingItemView) findViewById(R.id.lay_version);
		versionItem.setOnClickListener(this);
		// The version row's description is forced visible and filled from getVersionName, which
		// yields "" if the package lookup fails.
		versionItem.getDescription().setVisibility(View.VISIBLE);
		versionItem.getDescription().setText(getVersionName());

		findViewById(R.id.lay_facebook).setOnClickListener(this);
		findViewById(R.id.lay_twitter).setOnClickListener(this);

		// For "ru" the VK row and its divider are shown, and only then given a click listener. For
		// every other language both stay gone and have no listener.
		if(ThemeManager.getInstance().getLanguage().equals("ru")){
			findViewById(R.id.lay_russia_web).setVisibility(View.VISIBLE);
			findViewById(R.id.view_russia_web_divider).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_russia_web).setOnClickListener(this);
		}else{
			findViewById(R.id.lay_russia_web).setVisibility(View.GONE);
			findViewById(R.id.view_russia_web_divider).setVisibility(View.GONE);
		}
		
		// Logged each time onCreate runs for this screen.
		AnalyticsTracker.trackEvent("mainmenu", "click","update");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow finishes and consumes the event; any other item goes to the superclass.
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_webset:
			SystemIntents.openUri(this, websiteUrl);
			break;
		case R.id.lay_us_email: {
			try {
				// Uri.fromParts builds a mailto URI whose address is the text shown in the email
				// row, so the displayed and used addresses always match. Any exception is logged
				// and the tap otherwise does nothing.
				Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", emailItem.getDescription().getText()
								.toString(), null));
				startActivity(email);
			} catch (Exception e) {
				Logger.error(TAG, e);
			}
			break;
		}
		case R.id.lay_facebook: {
			SystemIntents.openUri(this, facebookUrl);
			break;
		}
		case R.id.lay_twitter: {
			SystemIntents.openUri(this, twitterUrl);
			break;
		}
		case R.id.lay_russia_web: {
			SystemIntents.openUri(this, vkUrl);
			break;
		}
		case R.id.lay_privacy_policy: {
			SystemIntents.openUri(this, privacyPolicyUrl);
			break;
		}
		default: {
			break;
		}
		}
	}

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
	 * Every startActivity call from this activity passes through here. Only intents whose string
	 * form contains "mailto", such as the email row's intent, are checked; all others go straight
	 * to the superclass.
	 */
	@Override
	public void startActivity(Intent intent) {
		// Mail intents are only started when some app can handle them
		if (intent.toString().indexOf("mailto") != -1) {
			PackageManager _pm = getPackageManager();
			// queryIntentActivities lists the activities able to receive the intent. A null or
			// empty list means none can, so a toast is shown and the method returns without
			// starting anything.
			List<ResolveInfo> activities = _pm.queryIntentActivities(intent, 0);
			if (activities == null || activities.size() == 0) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.about_email_no_app),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		super.startActivity(intent);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

}
