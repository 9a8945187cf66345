/*
 * Shows and edits the screenshot settings kept by AssistiveTouchLogic: whether a sound plays,
 * which trigger mode is used, which directory receives the image and how long the capture waits.
 * onCreate wires every radio button and directory row to the single onClick handler. onResume
 * reads the stored values each time the screen comes to the front and checks the matching buttons.
 * onClick clears a group with one of the uncheck helpers, checks the chosen button and writes the
 * new value back, sending an analytics event only when the value actually changes. Choosing the
 * 20-second delay also writes a one-line timestamped record to a file under the app's private
 * files directory.
 */
package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.ui.ETMarqueeTextView;
import com.calbevex.easytouch.pink.ui.ETRadioButton;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.simpletools.common.log.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenCutSettingActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Voice on/off pair; onResume and onClick keep exactly one checked, mirroring
	 * isScreenshotVoiceEnabled.
	 */
	private ETRadioButton voiceOpenButton;
	private ETRadioButton voiceCloseButton;

	/**
	 * Trigger mode buttons for the stored modes 0, 1 and 2; any other stored mode leaves all three
	 * unchecked after onResume.
	 */
	private ETRadioButton modeDefaultButton;
	private ETRadioButton modePowerHomeButton;
	private ETRadioButton modePowerVolumeButton;

	/**
	 * Directory buttons for types 1, 2 and 3; each has a label showing the path from
	 * getScreenshotDirByType, and only the checked type's label is visible.
	 */
	private ETRadioButton dirImageButton;
	private ETRadioButton dirDcimButton;
	private ETRadioButton dirEtButton;
	private ETMarqueeTextView dirImageLabel;
	private ETMarqueeTextView dirDcimLabel;
	private ETMarqueeTextView dirEtLabel;
	
	/**
	 * Delay buttons for the stored values 3000, 5000, 10000 and 20000 milliseconds, plus a first
	 * button whose stored value depends on the animation duration.
	 */
	private ETRadioButton delay0Button;
	private ETRadioButton delay3Button;
	private ETRadioButton delay5Button;
	private ETRadioButton delay10Button;
	private ETRadioButton delay20Button;

	/**
	 * Holds the singleton from getInstance, while the reads and writes in this class go through
	 * static calls on AssistiveTouchLogic.
	 */
	private AssistiveTouchLogic appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_cut_setting);

		AnalyticsTracker.trackScreenView("screenshot");
		appSettings = AssistiveTouchLogic.getInstance();

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Enables the up arrow, whose android.R.id.home item onOptionsItemSelected turns into
		// finish().
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		voiceOpenButton = (ETRadioButton) findViewById(R.id.rb_voice_open);
		voiceCloseButton = (ETRadioButton) findViewById(R.id.rb_voice_close);
		voiceOpenButton.setOnClickListener(this);
		voiceCloseButton.setOnClickListener(this);

		modeDefaultButton = (ETRadioButton) findViewById(R.id.rb_mode_default);
		modePowerHomeButton = (ETRadioButton) findViewById(R.id.rb_mode_power_home);
		modePowerVolumeButton = (ETRadioButton) findViewById(R.id.rb_mode_power_volume);
		modeDefaultButton.setOnClickListener(this);
		modePowerHomeButton.setOnClickListener(this);
		modePowerVolumeButton.setOnClickListener(this);

		dirImageButton = (ETRadioButton) findViewById(R.id.rg_screencut_dir_image);
		dirDcimButton = (ETRadioButton) findViewById(R.id.rg_screencut_dir_dcim);
		dirEtButton = (ETRadioButton) findViewById(R.id.rg_screencut_dir_et);
		dirImageLabel = (ETMarqueeTextView) findViewById(R.id.tv_screencut_dir_image);
		dirDcimLabel = (ETMarqueeTextView) findViewById(R.id.tv_screencut_dir_dcim);
		dirEtLabel = (ETMarqueeTextView) findViewById(R.id.tv_screencut_dir_et);
		//事件
		LinearLayout dirImageLayout = (LinearLayout) findViewById(R.id.ll_screencut_dir_image);
		LinearLayout dirDcimLayout = (LinearLayout) findViewById(R.id.ll_screencut_dir_dcim);
		LinearLayout dirEtLayout = (LinearLayout) findViewById(R.id.ll_screencut_dir_et);
		dirImageLayout.setOnClickListener(this);
		dirDcimLayout.setOnClickListener(this);
		dirEtLayout.setOnClickListener(this);
		dirImageButton.setOnClickListener(this);
		dirDcimButton.setOnClickListener(this);
		dirEtButton.setOnClickListener(this);

		delay0Button = (ETRadioButton) findViewById(R.id.rg_screenshot_delay_0);
		delay3Button = (ETRadioButton) findViewById(R.id.rg_screenshot_delay_3);
		delay5Button = (ETRadioButton) findViewById(R.id.rg_screenshot_delay_5);
		delay10Button = (ETRadioButton) findViewById(R.id.rg_screenshot_delay_10);
		delay20Button = (ETRadioButton) findViewById(R.id.rg_screenshot_delay_20);
		delay0Button.setOnClickListener(this);
		delay3Button.setOnClickListener(this);
		delay5Button.setOnClickListener(this);
		delay10Button.setOnClickListener(this);
		delay20Button.setOnClickListener(this);
    }
    
    @Override
	protected void onResume() {
		// State is refreshed here rather than in onCreate, so values changed elsewhere appear each
		// time the screen returns.
		if (AssistiveTouchLogic.isScreenshotVoiceEnabled()) {
			voiceOpenButton.setCheck(true);
			voiceCloseButton.setCheck(false);
		} else {
			voiceOpenButton.setCheck(false);
			voiceCloseButton.setCheck(true);
		}

		int screenshotMode = AssistiveTouchLogic.getScreenshotMode();
		// Unchecking first matters because the branches below check only one button, and a check
		// left from an earlier resume would otherwise stay on.
		uncheckModeButtons();
		if (screenshotMode == 0) {
			modeDefaultButton.setCheck(true);
		} else if (screenshotMode == 1) {
			modePowerHomeButton.setCheck(true);
		} else if (screenshotMode == 2) {
			modePowerVolumeButton.setCheck(true);
		}

		uncheckDirButtons();
		hideDirLabels();
		// Types 0 and 1 both show the image directory, and type 0 is rewritten as 1; likewise type
		// 4 is rewritten as 3. After one resume, a stored type that started in 0 to 4 is therefore
		// 1, 2 or 3. Any other value checks no button and leaves every label hidden.
		switch (AssistiveTouchLogic.getScreenshotDirType()) {
		case 0: case 1:
		{
			dirImageButton.setCheck(true);
			AssistiveTouchLogic.setScreenshotDirType(1);
			String dirImagePath = AssistiveTouchLogic.getScreenshotDirByType(getApplicationContext(), 1);
			dirImageLabel.setText(dirImagePath);
			dirImageLabel.setVisibility(View.VISIBLE);
		} break;
		case 2: {
			dirDcimButton.setCheck(true);
			String dirDcimPath = AssistiveTouchLogic.getScreenshotDirByType(getApplicationContext(), 2);
			dirDcimLabel.setText(dirDcimPath);
			dirDcimLabel.setVisibility(View.VISIBLE);
		} break;
		case 3: case 4:
		{
			dirEtButton.setCheck(true);
			AssistiveTouchLogic.setScreenshotDirType(3);
			String dirEtPath = AssistiveTouchLogic.getScreenshotDirByType(getApplicationContext(), 3);
			dirEtLabel.setText(dirEtPath);
			dirEtLabel.setVisibility(View.VISIBLE);
		} break;
		}

		// A stored delay that matches no button falls to the default case and checks the first
		// button. An example is the 100 plus animation duration written by that first button: a
		// duration of 300 stores 400, which shows as the 0 button.
		int delay = AssistiveTouchLogic.getScreenshotDelay();
		uncheckDelayButtons();
		switch (delay) {
		case 0: delay0Button.setCheck(true); break;
		case 3000: delay3Button.setCheck(true); break;
		case 5000: delay5Button.setCheck(true); break;
		case 10000: delay10Button.setCheck(true); break;
		case 20000: delay20Button.setCheck(true); break;
			default: {
				delay0Button.setCheck(true);
				break;
			}
		}

		// super.onResume runs only after every group has been updated.
		super.onResume();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// b stays true for the home item, reporting it as handled; every other item is left to the
		// superclass.
		boolean b = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else {
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}

	
	@Override
	public void onClick(View v) {
		// Each case follows the same order: compare the stored value with the chosen one and send
		// "change_advanced" only if they differ, then clear the group, check the chosen button and
		// store the value. Reading before storing is required, or the comparison would always see
		// the new value and never send the event.
		switch (v.getId()) {
		case R.id.rb_voice_open: {
			if (! AssistiveTouchLogic.isScreenshotVoiceEnabled()) {
				MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
			}

			voiceOpenButton.setCheck(true);
			voiceCloseButton.setCheck(false);
			AssistiveTouchLogic.setScreenshotVoiceEnabled(true);
		} break;
		case R.id.rb_voice_close: {
			if (AssistiveTouchLogic.isScreenshotVoiceEnabled()) {
				MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
			}

			voiceOpenButton.setCheck(false);
			voiceCloseButton.setCheck(true);
			AssistiveTouchLogic.setScreenshotVoiceEnabled(false);
		} break;
		case R.id.rb_mode_default: {
			if (AssistiveTouchLogic.getScreenshotMode() != 0) {
				MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
			}

			uncheckModeButtons();
			modeDefaultButton.setCheck(true);
			AssistiveTouchLogic.setScreenshotMode(0);
		} break;
		case R.id.rb_mode_power_home: {
			if (AssistiveTouchLogic.getScreenshotMode() != 1) {
				MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
			}

			uncheckModeButtons();
			modePowerHomeButton.setCheck(true);
			AssistiveTouchLogic.setScreenshotMode(1);
		} break;
		case R.id.rb_mode_power_volume: {
			if (AssistiveTouchLogic.getScreenshotMode() != 2) {
				MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
			}

			uncheckModeButtons();
			modePowerVolumeButton.setCheck(true);
			AssistiveTouchLogic.setScreenshotMode(2);
		} break;
		case R.id.ll_screencut_dir_image: case R.id.rg_screencut_dir_image: {
			if (AssistiveTouchLogic.getScreenshotDirType() != 1) {
				MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
			}

			uncheckDirButtons();
			dirImageButton.setCheck(true);
			AssistiveTouchLogic.setScreenshotDirType(1);
			// Hiding all labels before showing one keeps only the chosen directory's path visible.
			hideDirLabels();
			String dirImagePath = AssistiveTouchLogic.getScreenshotDirByType(getApplicationContext(), 1);
			dirImageLabel.setText(dirImagePath);
			dirImageLabel.setVisibility(View.VISIBLE);
		} break;
		case R.id.ll_screencut_dir_dcim: case R.id.rg_screencut_dir_dcim: {
			if (AssistiveTouchLogic.getScreenshotDirType() != 2) {
				MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
			}

			uncheckDirButtons();
			dirDcimButton.setCheck(true);
			AssistiveTouchLogic.setScreenshotDirType(2);
			hideDirLabels();
			String dirDcimPath = AssistiveTouchLogic.getScreenshotDirByType(getApplicationContext(), 2);
			dirDcimLabel.setText(dirDcimPath);
			dirDcimLabel.setVisibility(View.VISIBLE);
		} break;
		case R.id.ll_screencut_dir_et: case R.id.rg_screencut_dir_et: {
			if (AssistiveTouchLogic.getScreenshotDirType() != 3) {
				MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
			}

			uncheckDirButtons();
			dirEtButton.setCheck(true);
			AssistiveTouchLogic.setScreenshotDirType(3);
			hideDirLabels();

			String dirEtPath = AssistiveTouchLogic.getScreenshotDirByType(getApplicationContext(), 3);
			dirEtLabel.setText(dirEtPath);
			dirEtLabel.setVisibility(View.VISIBLE);
		} break;
		case R.id.rg_screenshot_delay_0: {
			// This button stores 100 ms plus the animation duration rather than 0, so its
			// comparison uses the same sum; with a duration of 250 it stores and compares 350.
			int delay = 100 + AssistiveTouchLogic.getAnimDuration();
			if (AssistiveTouchLogic.getScreenshotDelay() != delay) {
				MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
			}

			uncheckDelayButtons();
			delay0Button.setCheck(true);
			AssistiveTouchLogic.setScreenshotDelay(delay);
		} break;
		case R.id.rg_screenshot_delay_3: {
			if (AssistiveTouchLogic.getScreenshotDelay() != 3000) {
				MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
			}

			uncheckDelayButtons();
			delay3Button.setCheck(true);
			AssistiveTouchLogic.setScreenshotDelay(3000);
		} break;
		case R.id.rg_screenshot_delay_5: {
			if (AssistiveTouchLogic.getScreenshotDelay() != 5000) {
				MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
			}

			uncheckDelayButtons();
			delay5Button.setCheck(true);
			AssistiveTouchLogic.setScreenshotDelay(5000);
		} break;
		case R.id.rg_screenshot_delay_10: {
			if (AssistiveTouchLogic.getScreenshotDelay() != 10000) {
				MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
			}

			uncheckDelayButtons();
			delay10Button.setCheck(true);
			AssistiveTouchLogic.setScreenshotDelay(10000);
		} break;
		case R.id.rg_screenshot_delay_20: {
			if (AssistiveTouchLogic.getScreenshotDelay() != 20000) {
				MobclickAgent.onEvent(getApplicationContext(), "change_advanced");
			}

			uncheckDelayButtons();
			delay20Button.setCheck(true);
			AssistiveTouchLogic.setScreenshotDelay(20000);

			Context context = getApplicationContext();
			// The preferences file is named by ClientMainActivity's simple class name, so it is
			// the same file any code using that name reads. An absent "regid" yields an empty
			// string, which the branch below keeps as empty.
			SharedPreferences prefs = getSharedPreferences(ClientMainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
			String registrationId = prefs.getString("regid", "");
			if (registrationId.isEmpty()) {
				registrationId = "";
			} else {
				// A registration ID stored under another app version is discarded
				int registeredVersion = prefs.getInt("versioncode", Integer.MIN_VALUE);
				// An absent "versioncode" key reads as Integer.MIN_VALUE before the comparison.
				// getVersionCode throws instead of returning if the package lookup fails.
				int currentVersion = getVersionCode(context);
				if (registeredVersion != currentVersion) {
					registrationId = "";
				}
			}

			Date date = new Date();
			dateFormat.format(date);
			// The record is the date and time, a fixed "    tag    " separator and the
			// registration ID, which is empty when none is stored or its version does not match.
			String log = dateTimeFormat.format(date) + "    tag    " + registrationId;

			try {
				// The folder sits under getFilesDir(), and mkdir creates only this one level.
				File folder = new File(getFilesDir(), logDirPath);
				if (!folder.exists()) {
					folder.mkdir();
				}
				//创建文件
				File file = new File(folder, logFileName);
				//创建到文件输出流
				FileWriter writer = new FileWriter(file, false);
				// FileWriter with append set to false replaces the file's contents, so the file
				// holds only the record from the latest selection of this button.
				BufferedWriter bufferedWriter = new BufferedWriter(writer);
				//写入文件
				bufferedWriter.write(log);
				bufferedWriter.newLine();


				//关闭输出流
				bufferedWriter.close();

				writer.close();

			} catch (Exception e) {
				// A failure while creating or writing the file is only printed; the delay stored
				// above stays set.
				e.printStackTrace();
			}
		} break;
		}
	}

	/**
	 * Called before one directory label is shown, so that at most one label is visible at a time.
	 */
	private void hideDirLabels() {
		dirImageLabel.setVisibility(View.GONE);
		dirDcimLabel.setVisibility(View.GONE);
		dirEtLabel.setVisibility(View.GONE);
	}

	/**
	 * Each uncheck helper clears its whole group, so callers can then check exactly one button.
	 */
	private void uncheckModeButtons() {
		modeDefaultButton.setCheck(false);
		modePowerHomeButton.setCheck(false);
		modePowerVolumeButton.setCheck(false);
	}
	
	private void uncheckDirButtons() {
		dirImageButton.setCheck(false);
		dirDcimButton.setCheck(false);
		dirEtButton.setCheck(false);
	}
	
	private void uncheckDelayButtons() {
		delay0Button.setCheck(false);
		delay3Button.setCheck(false);
		delay5Button.setCheck(false);
		delay10Button.setCheck(false);
		delay20Button.setCheck(false);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Reads versionCode from this app's own package. NameNotFoundException is logged and rethrown
	 * as a RuntimeException, so callers never receive a fallback value.
	 */
	private static int getVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("ScreenCutSettingActivity", e);
			throw new RuntimeException("Could not get version code: " + e);
		}
	}

	/**
	 * Together these give the log file's location as easytouchLog/sdfile inside the app's files
	 * directory.
	 */
	private static String logDirPath = "easytouchLog";
	private static String logFileName = "sdfile";
	// 这里创建一个日期格式化类，时间规定为年月日 时分秒
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
}
