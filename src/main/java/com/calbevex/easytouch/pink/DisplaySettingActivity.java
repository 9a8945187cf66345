/*
 * Settings screen for the floating button's animation speed, transparency and size. Each control
 * starts from the value AssistiveTouchLogic reports, then stores changes and sends
 * EasyTouchService broadcasts so the running service can pick them up.
 */
package com.calbevex.easytouch.pink;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseActivity;

public class DisplaySettingActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_setting);


		int animDuration = AssistiveTouchLogic.getInstance().getAnimDuration(getApplicationContext());
		RadioGroup rgAnimSpeed = (RadioGroup) findViewById(R.id.rg_anim_speed);
		// Only the durations 160, 230 and 300 map to a button; any other stored value leaves the
		// group unchecked.
		switch (animDuration) {
		case 160:
			rgAnimSpeed.check(R.id.rb_quick);
			break;
		case 230:
			rgAnimSpeed.check(R.id.rb_normal);
			break;
		case 300:
			rgAnimSpeed.check(R.id.rb_slow);
			break;
		default:
			break;
		}

		// Attached after the initial check, so restoring the saved speed does not write or
		// broadcast.
		rgAnimSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
				// Speed goes straight to the "config" preferences under "anim_duation" with
				// commit, which completes before the broadcast below is sent.
				switch (checkedId) {
				case R.id.rb_quick:
					editor.putInt("anim_duation", 160).commit();
					break;
				case R.id.rb_normal:
					editor.putInt("anim_duation", 230).commit();
					break;
				case R.id.rb_slow:
					editor.putInt("anim_duation", 300).commit();
					break;

				default:
					break;
				}

				// Sent on every checked change, including an id matched by none of the cases.
				Intent intent = new Intent(EasyTouchService.ACTION_ANIMATION_SETTING_CHANGED);
				getApplicationContext().sendBroadcast(intent);
			}
		});

		SeekBar sbAlpha = (SeekBar) findViewById(R.id.sb_alpha);
		// Alpha progress runs from 0 to 200.
		sbAlpha.setMax(200);
		int alpha = AssistiveTouchLogic.getInstance().getAlpha(getApplicationContext());
		sbAlpha.setProgress(alpha);
		sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				Intent intent = new Intent(EasyTouchService.ACTION_SETTING_CHANGED);
				getApplicationContext().sendBroadcast(intent);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are saved, so the setProgress above writes nothing; each drag
				// step saves, but the service is told only when the finger lifts.
				if (fromUser) {
					AssistiveTouchLogic.getInstance().setAlpha(getApplicationContext(), progress);
				}
			}
		});

		SeekBar sbSize = (SeekBar) findViewById(R.id.sb_size);
		// The size range tops out at the float button's dimension in pixels; a stored size above
		// it is clamped to that maximum by setProgress.
		int maxSize = (int) getResources().getDimensionPixelSize(R.dimen.size_float_button);
		sbSize.setMax(maxSize);
		int size = AssistiveTouchLogic.getInstance().getSize(getApplicationContext());
		sbSize.setProgress(size);
		sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				Intent intent = new Intent(EasyTouchService.ACTION_SETTING_CHANGED);
				getApplicationContext().sendBroadcast(intent);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					AssistiveTouchLogic.getInstance().setSize(getApplicationContext(), progress);
				}
			}
		});

		findViewById(R.id.btn_topbar_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                finish();
			}
		});
	}
}
