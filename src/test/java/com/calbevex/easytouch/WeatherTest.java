/*
 * Exercises the weather features against a local weather server that holds two cities, each with a
 * current reading in Fahrenheit and five forecast days. Tests set either a chosen city through
 * LocationLogic or a GPS fix with location permission. They then drive the panel tile through
 * PanelTaps on EasyTouchService, or the window opened by WeatherCommentActivity.showWeather, and
 * poll because the text fills in only after loading. City choice goes through
 * WeatherSettingActivity and WeatherLocationActivity, whose result is handed back with
 * receiveResult. The offline test stops the server and clears the network.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.helper.LocationLogic;
import com.calbevex.easytouch.ui350.WeatherCommentActivity;
import com.calbevex.easytouch.ui350.WeatherLocationActivity;
import com.calbevex.easytouch.ui350.WeatherSettingActivity;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.WeatherServer;

/** The weather: the panel's tile and the weather window for the saved or located city. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	/**
	 * Started with two cities before each test; the offline test stops it.
	 */
	private WeatherServer server;

	@Before
	public void cities() throws Exception {
		server = WeatherServer.start();
		// Each city gets a code, a name, a country and coordinates. The fixes used below sit near
		// them: (35.6, 139.7) resolves to Tokyo and (31.2, 121.5) to Shanghai.
		server.addCity("2151849", "Shanghai", "China", 31.23, 121.47, weather(68, "Sunny"));
		server.addCity("1118370", "Tokyo", "Japan", 35.68, 139.69, weather(50, "Rain"));
	}

	/**
	 * Builds one city's weather: the current temperature in Fahrenheit as a string, plus five
	 * forecast days whose high and low spread from it by 5 plus the day index. For 50 on day 2,
	 * that gives a high of 57 and a low of 43. The rain array holds twelve values.
	 */
	private static JSONObject weather(int fahrenheit, String description) throws Exception {
		JSONArray forecasts = new JSONArray();
		for (int day = 0; day < 5; day++) {
			forecasts.put(new JSONObject().put("date", "2026-12-1" + day + ",12/1" + day + ",Mon")
					.put("high", fahrenheit + 5 + day).put("low", fahrenheit - 5 - day).put("code", "3"));
		}
		return new JSONObject().put("code", "3").put("iconPrefix", "http://icons.example:8087/weather/")
				.put("temperature", String.valueOf(fahrenheit)).put("airDescription", description)
				.put("humidity", "60").put("rainProbability", "20").put("uv", new JSONObject().put("index", "4"))
				.put("windDirection", "NE").put("windSpeed", "7").put("units", new JSONObject().put("speed", "mph"))
				.put("rain", new JSONArray("[10,20,30,40,50,60,50,40,30,20,10,0]")).put("forecasts", forecasts);
	}

	@Test
	public void panelTileAndWindowShowTheWeatherOfTheLocatedCity() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The permission and a last GPS fix near Tokyo let the panel locate the device.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		locateAt(35.6, 139.7);
		// the user has put the weather on the first slot of the main panel
		PanelTaps.chooseMainPanelAction(0, QuickAction.ACTION_WEATHER);

		// The service is started and its panel opened. The degree text fills in only after
		// locating and the weather lookup.
		final EasyTouchService service = PanelTaps.startService();
		PanelTaps.openPanel(service);
		// the panel locates the device, and shows the weather of the city the server finds there
		PanelTaps.waitUntil(() -> "50°F".equals(((TextView) PanelTaps.tile(service, QuickAction.ACTION_WEATHER)
				.findViewById(R.id.label_degree)).getText().toString()));
		// Locating also stores the found city name in LocationLogic.
		assertEquals("Tokyo", LocationLogic.getLocationName());
		View tile = PanelTaps.tile(service, QuickAction.ACTION_WEATHER);
		assertEquals("50°F", ((TextView) tile.findViewById(R.id.label_degree)).getText().toString());
		assertEquals("Tokyo", ((TextView) tile.findViewById(R.id.label)).getText().toString());

		// Tapping the tile opens the weather window as a dialog. It shows the same city and
		// reading, and one grid item per forecast day, five here.
		PanelTaps.tap(tile);
		Dialog window = ShadowDialog.getLatestDialog();
		assertNotNull(window);
		assertTrue(window.isShowing());
		assertEquals("Tokyo", ((TextView) window.findViewById(R.id.tv_city)).getText().toString());
		assertEquals("50°F", ((TextView) window.findViewById(R.id.tv_temperature)).getText().toString());
		assertEquals(5, ((android.widget.GridView) window.findViewById(R.id.gv_weather)).getAdapter().getCount());
	}

	@Test
	public void settingsChangeTheUnitAndTheSearchedCityOfTheWindow() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// the weather window of the city the user had chosen
		chooseTokyo();
		// The window is opened with the chosen city's code rather than a located one.
		WeatherCommentActivity.showWeather(app, LocationLogic.getLocationNameCode());
		Dialog window = ShadowDialog.getLatestDialog();
		waitForText(window, R.id.tv_temperature, "50°F");
		Screens.save(window.getWindow().getDecorView(), "weather-window");

		// The settings icon starts WeatherSettingActivity and closes the window. The started
		// intent is built into a controller so the activity runs.
		window.findViewById(R.id.iv_setting).performClick();
		ActivityController<WeatherSettingActivity> settings = Robolectric.buildActivity(WeatherSettingActivity.class,
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		assertFalse(window.isShowing());
		settings.get().findViewById(R.id.layout_temp_setting).performClick();
		Dialog units = ShadowDialog.getLatestDialog();
		// Picking item_sheshidu and confirming stores unit 0. The default of 1 passed to getInt
		// would show up if nothing had been saved.
		units.findViewById(R.id.item_sheshidu).performClick();
		units.findViewById(R.id.btn_ok).performClick();
		assertEquals(0, PreferenceHelper.getInt("weather_temp_unit", 1));
		// The row's text is the HTML resource, parsed to plain text.
		assertEquals(android.text.Html.fromHtml(app.getString(R.string.setting_weather_temp_units_1)).toString(),
				((TextView) settings.get().findViewById(R.id.tv_temp_units)).getText().toString());

		settings.get().findViewById(R.id.layout_city_setting).performClick();
		// The city row starts the search for a result. The same intent builds the search activity
		// and later carries its result back.
		Intent search = Shadows.shadowOf(settings.get()).getNextStartedActivityForResult().intent;
		ActivityController<WeatherLocationActivity> cities = Robolectric.buildActivity(WeatherLocationActivity.class, search).setup();
		Screens.save(cities.get().getWindow().getDecorView(), "weather-cities");
		((EditText) cities.get().findViewById(R.id.iv_weather_location_search_edit_words)).setText("shang");
		ListView results = (ListView) cities.get().findViewById(R.id.lv_weather_location_result_list);
		PanelTaps.waitUntil(() -> results.getVisibility() == View.VISIBLE);
		assertEquals(1, results.getAdapter().getCount());
		// getView builds the row as the list would. Clicking it, then idling, selects the city:
		// the activity finishes and the code is stored.
		View shanghai = results.getAdapter().getView(0, null, results);
		assertEquals("Shanghai", ((TextView) shanghai.findViewById(R.id.tv_weather_location_name)).getText().toString());
		shanghai.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(cities.get().isFinishing());
		assertEquals("2151849", LocationLogic.getLocationNameCode());
		// Handing back the search result updates the settings screen's city. The location icon is
		// hidden because the city was searched for, not located.
		Shadows.shadowOf(settings.get()).receiveResult(search, android.app.Activity.RESULT_OK,
				Shadows.shadowOf(cities.get()).getResultIntent());
		assertEquals("Shanghai", ((TextView) settings.get().findViewById(R.id.tv_weather_setting_city)).getText().toString());
		assertEquals(View.GONE, settings.get().findViewById(R.id.iv_city_location).getVisibility());

		// back: the window opens again on the chosen city, in Celsius (68°F)
		settings.get().onBackPressed();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		window = ShadowDialog.getLatestDialog();
		waitForText(window, R.id.tv_temperature, "20°C");
		assertEquals("Shanghai", ((TextView) window.findViewById(R.id.tv_city)).getText().toString());
	}

	@Test
	public void locatingAddsTheCityAndTheFriendDialogForgetsTheSavedOnes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The fix is near Shanghai while the chosen city is Tokyo, so locating has to replace it.
		locateAt(31.2, 121.5);
		chooseTokyo();
		ActivityController<WeatherSettingActivity> settings = Robolectric.buildActivity(WeatherSettingActivity.class).setup();
		settings.get().findViewById(R.id.layout_city_setting).performClick();
		Intent search = Shadows.shadowOf(settings.get()).getNextStartedActivityForResult().intent;
		WeatherLocationActivity cities = Robolectric.buildActivity(WeatherLocationActivity.class, search).setup().get();
		TextView located = (TextView) cities.findViewById(R.id.tv_weather_auto_location);
		// Before locating, the row shows the auto-locate prompt.
		assertEquals(app.getString(R.string.str_auto_locate), located.getText().toString());

		// Tapping auto-location fills in Shanghai, stores its code and turns on automatic mode. It
		// also saves Shanghai as the single entry in both the list and LocationStore.
		cities.findViewById(R.id.ll_weather_auto_location_layout).performClick();
		ListView saved = (ListView) cities.findViewById(R.id.lv_weather_location_list);
		PanelTaps.waitUntil(() -> "Shanghai".equals(located.getText().toString()));
		assertEquals("Shanghai", located.getText().toString());
		assertEquals("2151849", LocationLogic.getLocationNameCode());
		assertTrue(LocationLogic.isAutoLocation());
		assertEquals(1, saved.getAdapter().getCount());
		assertEquals(1, new com.calbevex.easytouch.pink.db.LocationStore(app).load().size());

		// Deleting the located entry asks first. OK removes it from the list and the store,
		// leaving both empty.
		cities.findViewById(R.id.iv_weather_auto_location_delete).performClick();
		Dialog forget = ShadowDialog.getLatestDialog();
		forget.findViewById(R.id.btn_ok).performClick();
		assertFalse(forget.isShowing());
		assertEquals(0, saved.getAdapter().getCount());
		assertEquals(0, new com.calbevex.easytouch.pink.db.LocationStore(app).load().size());

		// After cancel, the activity's result intent, delivered as RESULT_OK, leaves settings on
		// Shanghai and shows the location icon that marks a located city.
		cities.findViewById(R.id.tv_weather_location_cancel).performClick();
		Shadows.shadowOf(settings.get()).receiveResult(search, android.app.Activity.RESULT_OK,
				Shadows.shadowOf(cities).getResultIntent());
		assertEquals("Shanghai", ((TextView) settings.get().findViewById(R.id.tv_weather_setting_city)).getText().toString());
		assertEquals(View.VISIBLE, settings.get().findViewById(R.id.iv_city_location).getVisibility());
	}

	@Test
	public void withoutNetworkTheWindowKeepsTheLastWeatherAndLocatingAndSearchingFail() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		locateAt(35.6, 139.7);
		chooseTokyo();
		// A first online load fills the window with Tokyo at 50°F, giving the offline part
		// something to keep.
		WeatherCommentActivity.showWeather(app, LocationLogic.getLocationNameCode());
		Dialog window = ShadowDialog.getLatestDialog();
		waitForText(window, R.id.tv_temperature, "50°F");
		window.dismiss();

		// two hours later the device has lost its network
		PreferenceHelper.putLong("weather_last_time_update", System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both ways of being offline: no active network, and the server stopped.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		server.stop();
		WeatherCommentActivity.showWeather(app, LocationLogic.getLocationNameCode());
		window = ShadowDialog.getLatestDialog();
		// The failure shows up as a network-error toast, while the window keeps Tokyo and 50°F.
		PanelTaps.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.load_theme_edit_icon_network_error), ShadowToast.getTextOfLatestToast());
		assertEquals("Tokyo", ((TextView) window.findViewById(R.id.tv_city)).getText().toString());
		assertEquals("50°F", ((TextView) window.findViewById(R.id.tv_temperature)).getText().toString());
		window.dismiss();

		// Locating offline ends with position_error in the auto-location row.
		WeatherLocationActivity cities = Robolectric.buildActivity(WeatherLocationActivity.class).setup().get();
		cities.findViewById(R.id.ll_weather_auto_location_layout).performClick();
		TextView located = (TextView) cities.findViewById(R.id.tv_weather_auto_location);
		PanelTaps.waitUntil(() -> app.getString(R.string.position_error).equals(located.getText().toString()));
		assertEquals(app.getString(R.string.position_error), located.getText().toString());
		// Reset so the next assertion sees a toast raised by the search, not the earlier one.
		ShadowToast.reset();
		((EditText) cities.findViewById(R.id.iv_weather_location_search_edit_words)).setText("shang");
		// After two seconds of looper time, the search has failed with a toast and the result list
		// stays hidden. The chosen code is still Tokyo's.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals(View.GONE, cities.findViewById(R.id.lv_weather_location_result_list).getVisibility());
		assertEquals("1118370", LocationLogic.getLocationNameCode());
	}

	/** The city the user had chosen, not located. */
	private static void chooseTokyo() {
		// Auto-location is turned off, so the screens use this saved name and code.
		LocationLogic.setAutoLocation(false);
		LocationLogic.setLocationName("Tokyo");
		LocationLogic.setLocationNameCode("1118370");
	}

	/** The device's last GPS fix. */
	private static void locateAt(double latitude, double longitude) {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Enables GPS and sets its last known location, in degrees of latitude and longitude.
		Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		Shadows.shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	private static void waitForText(Dialog dialog, int id, String text) throws InterruptedException {
		TextView view = (TextView) dialog.findViewById(id);
		// Polls through PanelTaps.waitUntil, then asserts, so a timeout reports both the expected
		// and the actual text.
		PanelTaps.waitUntil(() -> text.equals(view.getText().toString()));
		assertEquals(text, view.getText().toString());
	}
}
