/*
 * Shows the weather settings: the temperature unit label and the chosen city name. Tapping the
 * unit row opens WeatherTempDialog, which relabels the unit row. Tapping the city row opens
 * WeatherLocationActivity with request code 10001, whose result updates the city text and the
 * auto-location icon. Leaving through back or the home button posts a weather refresh 100 ms later
 * for LocationLogic's current location code.
 */
package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.LocationLogic;
import com.calbevex.easytouch.pink.ui.WeatherTempDialog;
import com.calbevex.simpletools.common.BaseServiceActivity;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

public class WeatherSettingActivity extends BaseServiceActivity implements View.OnClickListener {
    private View tempSettingLayout, citySettingLayout;
    private TextView tempUnitsText;
    private TextView cityText;
    private ImageView locationIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        tempSettingLayout = findViewById(R.id.layout_temp_setting);
        citySettingLayout = findViewById(R.id.layout_city_setting);
        tempUnitsText = (TextView) findViewById(R.id.tv_temp_units);
        cityText = (TextView) findViewById(R.id.tv_weather_setting_city);
        locationIcon = (ImageView) findViewById(R.id.iv_city_location);

        tempSettingLayout.setOnClickListener(this);
        citySettingLayout.setOnClickListener(this);

        // init temp unit text
        int tempUnit = PreferenceHelper.getInt("weather_temp_unit", 1);
        // The stored unit is flipped: stored 0 gives 1, anything else gives 0. Example: the
        // default stored 1 maps to 0, which shows setting_weather_temp_units_2.
        int web_temp_unit = (tempUnit == 0) ? 1 : 0;
        tempUnitsText.setText(Html.fromHtml(getString(web_temp_unit == 0 ? R.string.setting_weather_temp_units_2 :
                R.string.setting_weather_temp_units_1)));

        // init location
        boolean isAutoLocation = LocationLogic.isAutoLocation();
        String location = LocationLogic.getLocationName();
        if (!TextUtils.isEmpty(location)) {
            // Only the last dash-separated part of the stored location name is shown.
            cityText.setText(extractCityName(location));
        }
        locationIcon.setVisibility(isAutoLocation ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the text after the last '-'. For example, "A-B-C" gives "C", and a name without '-'
     * is returned unchanged. A name made only of dashes splits into an empty array and is returned
     * whole.
     */
    private static String extractCityName(String fullLocation) {
        if (fullLocation == null) {
            return null;
        }
        String[] arr = fullLocation.split("-");
        String city = fullLocation;
        if (arr.length > 0) {
            city = arr[arr.length - 1];
        }
        return city;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rereads the auto-location flag each time the screen returns, so the icon follows changes
        // made while away.
        boolean isAutoLocation = LocationLogic.isAutoLocation();
        locationIcon.setVisibility(isAutoLocation ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_temp_setting: {
                WeatherTempDialog dialog = new WeatherTempDialog(this);
                dialog.listener = new WeatherTempDialog.OnTempUnitSelectedListener() {
                    @Override
                    public void onUnitSelected(int index) {
                        // Applies the same flip as onCreate to the dialog's index, so index 0
                        // shows setting_weather_temp_units_1.
                        int web_temp_unit = (index == 0) ? 1 : 0;
                        tempUnitsText.setText(Html.fromHtml(getString(web_temp_unit == 0 ? R.string.setting_weather_temp_units_2 :
                                R.string.setting_weather_temp_units_1)));
                    }
                };
                dialog.show();
            }
            break;
            case R.id.layout_city_setting: {
                startActivityForResult(new Intent(getApplicationContext(), WeatherLocationActivity.class), 10001);
            }
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The refresh is posted after finish(); it is queued on the main looper and uses the
            // application context, so it still runs once this activity is gone.
            finish();
            refreshWeatherComment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        refreshWeatherComment();
    }

    private void refreshWeatherComment() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Context context = WeatherSettingActivity.this.getApplicationContext();
                // Runs 100 ms after leaving, using whatever location code LocationLogic holds at
                // that moment.
                WeatherCommentActivity.showWeather(context, LocationLogic.getLocationNameCode());
            }
        }, 100L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001 && resultCode == RESULT_OK && data != null) {
            String locationName = data.getStringExtra("locationName");
            // A missing flag defaults to true, which shows the auto-location icon.
            boolean isAutoLocation = data.getBooleanExtra("isAutoLocation", true);
            // An empty or missing name leaves the previously shown city text in place.
            if (!TextUtils.isEmpty(locationName)) {
                cityText.setText(extractCityName(locationName));
            }
            locationIcon.setVisibility(isAutoLocation ? View.VISIBLE : View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
