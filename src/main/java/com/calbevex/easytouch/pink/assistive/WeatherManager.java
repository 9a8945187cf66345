package com.calbevex.easytouch.pink.assistive;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.calbevex.easytouch.pink.bean.Config;
import com.calbevex.easytouch.pink.bean.WeatherInfo;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Asks the weather server with Volley and keeps its last good answer (status "200") as JSON in
 * the preferences, with the time it came in "weather_last_time_update".
 * <p>
 * WEATHER_URL takes code=&lt;city code&gt;, or lat= and lng=, or neither (the server then places the
 * caller itself), plus lang=. It answers {"status", "location": {"code", "name", "region"}, "code"
 * (icon), "iconPrefix", "temperature" (Fahrenheit), "airDescription", "humidity",
 * "rainProbability", "uv": {"index"}, "windDirection", "windSpeed", "units": {"speed"}, "rain":
 * [percent per hour], "forecasts": [{"date": "date,shown date,weekday", "high", "low", "code"}]}.
 * SEARCH_URL takes q=&lt;words&gt; and lang=, and answers {"status", "locations": [{"region", "name",
 * "code"}]}.
 * <p>
 * Callbacks run on the main thread. A callback may be null: the answer is then only saved.
 */
public final class WeatherManager {
	private static final String TAG = "WeatherManager";
	static final String WEATHER_URL = "http://weather.example:8080/weather/query";
	static final String SEARCH_URL = "http://weather.example:8080/weather/search";
	static final String WEATHER_JSON_KEY = "weather_json";
	private static final int TIMEOUT_MS = 15000;

	private static WeatherManager instance;
	private final RequestQueue requestQueue;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface WeatherCallback {
		void onWeatherLoaded(WeatherInfo weather);

		/**
		 * weather is the last saved answer, or null when there is none.
		 */
		void onError(VolleyError error, WeatherInfo weather);
	}

	public interface LocationCallback {
		/**
		 * Each Config holds a city: first its region, second its name, third its code.
		 */
		void onLocationsFound(List<Config> locations);

		void onFailure();
	}

	private WeatherManager(Context context) {
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized WeatherManager getInstance(Context context) {
		if (instance == null) {
			instance = new WeatherManager(context);
		}
		return instance;
	}

	/**
	 * Weather where the server places the device.
	 */
	public void getWeather(WeatherCallback callback) {
		request(buildUrl(WEATHER_URL, new String[0]), callback);
	}

	public void getWeatherByLatLng(String latitude, String longitude, WeatherCallback callback) {
		request(buildUrl(WEATHER_URL, "lat", latitude, "lng", longitude), callback);
	}

	/**
	 * An empty code asks for the weather where the server places the device.
	 */
	public void getWeatherByCode(String code, WeatherCallback callback) {
		request(buildUrl(WEATHER_URL, "code", code), callback);
	}

	/**
	 * With useSaved, a saved answer for this code is handed on without asking the server. Else
	 * the server is asked and this waits for the answer; on the main thread it does not wait, it
	 * asks as getWeatherByCode does.
	 */
	public void getWeatherBlocking(String code, WeatherCallback callback, boolean useSaved) {
		if (useSaved) {
			WeatherInfo saved = parseWeatherJson(getSavedWeatherJson());
			if (saved != null && "200".equals(saved.status)
					&& (TextUtils.isEmpty(code) || code.equals(saved.location.code))) {
				deliver(callback, saved, null);
				return;
			}
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			getWeatherByCode(code, callback);
			return;
		}
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		add(buildUrl(WEATHER_URL, "code", code), future, future);
		try {
			onAnswer(future.get(TIMEOUT_MS * 2, TimeUnit.MILLISECONDS), callback);
		} catch (Exception e) {
			Logger.error(TAG, e);
			deliver(callback, null, toVolleyError(e));
		}
	}

	/**
	 * Cities whose names match the words, or null when the server cannot be asked. It waits for
	 * the answer, so it must not run on the main thread.
	 */
	public List<Config> searchLocations(String words) {
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		add(buildUrl(SEARCH_URL, "q", words), future, future);
		try {
			JSONObject answer = future.get(TIMEOUT_MS * 2, TimeUnit.MILLISECONDS);
			if (!"200".equals(answer.optString("status"))) {
				return null;
			}
			List<Config> locations = new ArrayList<Config>();
			JSONArray array = answer.optJSONArray("locations");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Config location = new Config();
				location.first = item.optString("region");
				location.second = item.optString("name");
				location.third = item.optString("code");
				locations.add(location);
			}
			return locations;
		} catch (Exception e) {
			Logger.error(TAG, e);
			return null;
		}
	}

	public String getSavedWeatherJson() {
		return PreferenceHelper.getString(WEATHER_JSON_KEY, "");
	}

	/**
	 * Returns null for an empty or broken text. Missing text fields read as "".
	 */
	public WeatherInfo parseWeatherJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject root = new JSONObject(json);
			WeatherInfo weather = new WeatherInfo();
			weather.status = root.optString("status");
			JSONObject location = root.optJSONObject("location");
			weather.location = new WeatherInfo.Location();
			if (location != null) {
				weather.location.code = location.optString("code");
				weather.location.name = location.optString("name");
				weather.location.region = location.optString("region");
			}
			weather.code = root.optString("code");
			weather.iconPrefix = root.optString("iconPrefix");
			weather.temperature = root.optString("temperature");
			weather.airDescription = root.optString("airDescription");
			weather.humidity = root.optString("humidity");
			weather.rainProbability = root.optString("rainProbability");
			weather.uv = new WeatherInfo.Uv();
			JSONObject uv = root.optJSONObject("uv");
			weather.uv.index = uv != null ? uv.optString("index") : "";
			weather.windDirection = root.optString("windDirection");
			weather.windSpeed = root.optString("windSpeed");
			weather.units = new WeatherInfo.Units();
			JSONObject units = root.optJSONObject("units");
			weather.units.speed = units != null ? units.optString("speed") : "";
			weather.rainChartData = new ArrayList<Float>();
			JSONArray rain = root.optJSONArray("rain");
			for (int i = 0; rain != null && i < rain.length(); i++) {
				weather.rainChartData.add((float) rain.getDouble(i));
			}
			weather.forecasts = new ArrayList<WeatherInfo.Forecast>();
			JSONArray forecasts = root.optJSONArray("forecasts");
			for (int i = 0; forecasts != null && i < forecasts.length(); i++) {
				JSONObject item = forecasts.getJSONObject(i);
				WeatherInfo.Forecast forecast = new WeatherInfo.Forecast();
				forecast.dateInfo = item.optString("date");
				forecast.maxTemperature = item.optString("high");
				forecast.minTemperature = item.optString("low");
				forecast.iconCode = item.optString("code");
				weather.forecasts.add(forecast);
			}
			return weather;
		} catch (JSONException e) {
			Logger.error(TAG, e);
			return null;
		}
	}

	private void request(String url, final WeatherCallback callback) {
		add(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject answer) {
				onAnswer(answer, callback);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				deliver(callback, null, error);
			}
		});
	}

	private void add(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		JsonObjectRequest request = new JsonObjectRequest(url, listener, errorListener);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1f));
		requestQueue.add(request);
	}

	/**
	 * A "200" answer is saved with its time before it is handed on.
	 */
	private void onAnswer(JSONObject answer, WeatherCallback callback) {
		String json = answer.toString();
		WeatherInfo weather = parseWeatherJson(json);
		if (weather != null && "200".equals(weather.status)) {
			PreferenceHelper.putString(WEATHER_JSON_KEY, json);
			PreferenceHelper.putLong("weather_last_time_update", System.currentTimeMillis());
		}
		deliver(callback, weather, null);
	}

	/**
	 * Runs the callback on the main thread: onWeatherLoaded without an error, else onError with
	 * the saved answer.
	 */
	private void deliver(final WeatherCallback callback, final WeatherInfo weather, final VolleyError error) {
		if (callback == null) {
			return;
		}
		final WeatherInfo saved = error != null ? parseWeatherJson(getSavedWeatherJson()) : null;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					callback.onWeatherLoaded(weather);
				} else {
					callback.onError(error, saved);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	private static VolleyError toVolleyError(Exception e) {
		if (e instanceof ExecutionException && e.getCause() instanceof VolleyError) {
			return (VolleyError) e.getCause();
		}
		return new VolleyError(e);
	}

	/**
	 * Empty values are left out; lang is always added.
	 */
	private static String buildUrl(String url, String... params) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (!TextUtils.isEmpty(params[i + 1])) {
				builder.appendQueryParameter(params[i], params[i + 1]);
			}
		}
		builder.appendQueryParameter("lang", Locale.getDefault().getLanguage());
		return builder.build().toString();
	}
}
