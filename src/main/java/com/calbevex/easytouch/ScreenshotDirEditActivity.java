/*
 * Lets the user type a folder for saved screenshots; the field starts with the external storage
 * root followed by "/". Done trims the text and creates the folder if it is missing. Only if the
 * folder exists afterwards does it store screenshot dir type 4 and the absolute path under
 * "customize_screenshot_dir", then close. Empty text, or a folder that cannot be created, shows a
 * toast and keeps the screen open.
 */
package com.calbevex.easytouch;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.io.File;

/**
 * 截屏保存目录修改Activity 
 */
public class ScreenshotDirEditActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_done:
			//转换为文件夹
			EditText et=(EditText)findViewById(R.id.et_screenshot_dir);
			String customizePath=et.getText().toString().trim();
			if (customizePath!=null&&!customizePath.trim().equals("")) {
				File dir=new File(customizePath);
				//如果文件夹在不存在则创建
				if (!dir.exists()) {
					dir.mkdirs();
				}
				//如果文件夹存在则保存设置
				if (dir.exists()) {
					//更新设置			
					AssistiveTouchLogic.getInstance();
					// Type 4 selects the custom folder; the path itself is saved on the next line.
					AssistiveTouchLogic.setScreenshotDirType(4);
					AssistiveTouchLogic.getInstance();
					PreferenceHelper.putString("customize_screenshot_dir", dir.getAbsolutePath());
				}else{
					Toast.makeText(ScreenshotDirEditActivity.this, getString(R.string.toast_screenshot_dir_not_legal), Toast.LENGTH_LONG).show();
					return;
				}
				
			}else{
				Toast.makeText(ScreenshotDirEditActivity.this, getString(R.string.toast_screenshot_dir_not_legal), Toast.LENGTH_LONG).show();
				return;
			}			
		// Reached from Cancel, and also from Done after a save, since that case has no break and
		// falls through to here.
		case R.id.btn_cancel:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_screenshot_dir_edit);
		EditText editText = (EditText) findViewById(R.id.et_screenshot_dir);
		editText.setText(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/");
		//点击保存按钮事件
		findViewById(R.id.btn_done).setOnClickListener(this);
		//点击返回按钮事件
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

}
