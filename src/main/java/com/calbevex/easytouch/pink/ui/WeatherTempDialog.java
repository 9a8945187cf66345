/*
 * Lets the user pick one of two temperature units with a pair of ETRadioButtons and stores the
 * choice under the weather_temp_unit preference. onCreate checks the button that matches the
 * stored value, and clicking an item moves the check to it. OK saves and reports 0 or 1, while
 * Cancel closes without saving.
 */
package com.calbevex.easytouch.pink.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calbevex.easytouch.pink.R;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

public final class WeatherTempDialog extends Dialog implements View.OnClickListener {

    private ETRadioButton sheshiduButton;
    private ETRadioButton huashiButton;
    private View cancelButton;
    private View okButton;

    public interface OnTempUnitSelectedListener{
        void onUnitSelected(int unit);
    }

    /**
     * Optional callback set by the caller; when it is null, OK still saves the unit.
     */
    public OnTempUnitSelectedListener listener;

    public WeatherTempDialog(Context context) {
        super(context, R.style.WeatherTempSettingDialog);
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_weather_temp_unit_select);
        sheshiduButton = (ETRadioButton) findViewById(R.id.item_sheshidu);
        huashiButton = (ETRadioButton) findViewById(R.id.item_huashi);
        cancelButton = findViewById(R.id.btn_cancle);
        okButton = findViewById(R.id.btn_ok);

        sheshiduButton.setOnClickListener(this);
        huashiButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Defaults to 1 when unset. A stored 0 checks the first item and 1 the second; any other
        // value leaves both unchecked.
        int unit = PreferenceHelper.getInt("weather_temp_unit", 1);
        sheshiduButton.setCheck(unit == 0);
        huashiButton.setCheck(unit == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.item_sheshidu:
            // Clicking the item that is already checked does nothing, so an item cannot be
            // unchecked directly.
            if (!sheshiduButton.getCheckState()) {
                sheshiduButton.setCheck(true);
                huashiButton.setCheck(false);
            }
            break;
        case R.id.item_huashi:
            if (!huashiButton.getCheckState()) {
                sheshiduButton.setCheck(false);
                huashiButton.setCheck(true);
            }
            break;
        case R.id.btn_cancle:
            dismiss();
            break;
        case R.id.btn_ok:
            // The result depends only on the first item: 0 if it is checked, otherwise 1,
            // including when neither item is checked. It is saved before the listener is told.
            int signal = sheshiduButton.getCheckState() ? 0 : 1;
            PreferenceHelper.putInt("weather_temp_unit", signal);
            if (listener != null)
                listener.onUnitSelected(signal);
            dismiss();
            break;
        }
    }
}
