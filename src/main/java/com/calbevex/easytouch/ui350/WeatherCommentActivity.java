/*
 * Shows a floating weather panel for one location: it renders the current conditions, a forecast
 * grid of up to six days and a rain-probability chart, and it supports pull-to-refresh. On
 * creation it shows the saved weather JSON when that data is under an hour old and matches the
 * current location; otherwise it requests fresh data through WeatherManager. Every load path ends
 * in updateViews, which fills the views and builds a ForecastAdapter for the grid. The dialog
 * turns off auto-rotation while it is open, restores it in dismiss, and asks EasyTouchService by
 * broadcast to hide the floating button on start and show it again on stop.
 */
package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.WeatherManager;
import com.calbevex.easytouch.pink.assistive.WeatherManager.WeatherCallback;
import com.calbevex.easytouch.pink.bean.WeatherInfo;
import com.calbevex.easytouch.pink.bean.WeatherInfo.Forecast;
import com.calbevex.easytouch.pink.helper.LocationLogic;
import com.calbevex.easytouch.pink.ui.HomeKeyDialog;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.CalendarUtils;
import com.calbevex.easytouch.pink.util.ImageLoaderHolder;
import com.calbevex.easytouch.pink.util.ResourceUtil;
import com.calbevex.easytouch.pink.ui.RainChartView;
import com.calbevex.easytouch.pink.util.TemperatureConverter;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

// 天气
public class WeatherCommentActivity extends HomeKeyDialog implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
{
	private Context context;
	private GridView gridView;
	// 下雨
	private LinearLayout rainLayout;
	private LinearLayout rainChartLayout;
	private ImageView locationIcon;
	private TextView cityText;
	private TextView updateText;
	private TextView temperatureText;
	private TextView airDescText;
	private TextView humidityText;
	private TextView rainText;
	private TextView uvText;
	private TextView airQualityText;
	private TextView windText;
	private TextView pm25Text;
	private ForecastAdapter forecastAdapter;
	private View airQualityDivider;
	private LinearLayout airQualityLayout;
	private LinearLayout airPm25Layout;
	private ImageView weatherIcon;
	private SwipeRefreshLayout swipeRefresh;
	private DisplayImageOptions displayOptions;
	private static final String TAG7 = WeatherCommentActivity.class.getSimpleName();
	private long lastUpdateTime = 0l;
	private ImageLoadingListener imageListener = new ImageLoadListener();

	/**
	 * Once a weather icon has loaded, clears the background of the ImageView and of its parent so
	 * the placeholder background no longer shows behind the bitmap. A failed load leaves a null
	 * bitmap, so the backgrounds stay as they are.
	 */
	private static final class ImageLoadListener extends SimpleImageLoadingListener
	{
		static final List<String> loadingUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap)
		{
			if (loadedBitmap != null)
			{
				ImageView imageView = (ImageView) view;
				ViewGroup llpp = (ViewGroup) imageView.getParent();
				llpp.setBackgroundDrawable(null);
				imageView.setBackgroundDrawable(null);
			}
		}
	}

	private static boolean initialized = false;
	private static String pendingText = "";

	private String locationId;
	/**
	 * Holds the last panel built by showWeather; isWeatherShowing reads it, and each new call to
	 * showWeather replaces it.
	 */
	static WeatherCommentActivity current;

	/**
	 * Returns false until showWeather has run at least once; after that it reports whether that
	 * most recent panel is still on screen.
	 */
	public static boolean isWeatherShowing()
	{
		if (current == null)
		{
			return false;
		}
		return current.isShowing();
	}

	/**
	 * The only way to create the panel, because the constructor is private; it builds and shows
	 * the dialog in one step.
	 */
	public static void showWeather(Context c, String locationId)
	{
		current = new WeatherCommentActivity(c, locationId);
		current.show();
	}

	/**
	 * True only when onCreate itself switched auto-rotation off, so dismiss turns it back on only
	 * in that case and never overrides a setting the user chose.
	 */
	private boolean rotationLocked = false;

	/**
	 * Looks up the dialog theme by resource name at run time, so a theme named WeatherDialog must
	 * exist in the app's style resources.
	 */
	private WeatherCommentActivity(Context context, String locationId)
	{
		super(context, ResourceUtil.getIdentifier(context, "style", "WeatherDialog"));
		this.locationId = locationId;
		this.context = context;
	}

	/**
	 * Handles no messages. It is only a main-thread queue, used for the delayed icon load in
	 * updateViews and handed to LocationLogic during refresh.
	 */
	private Handler mainHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
		}

	};

	/**
	 * Enables in-memory caching, unlike displayOptions; the forecast grid reuses it for every
	 * cell's icon, so rebinding grid views does not decode the same bitmaps again.
	 */
	private DisplayImageOptions cachedDisplayOptions;

	/**
	 * Sets up the window, the views and the image options first, then picks one of two paths. One
	 * path shows cached data with no request; the other shows a spinning location icon and fetches
	 * weather by locationId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AnalyticsTracker.trackScreenView("weather");
		// Both window types draw the dialog as a system overlay, which a context that is not an
		// Activity needs; the error type is used when the panel must also show with the screen
		// off.
		if (AssistiveTouchLogic.getInstance().isShowWhenScreenOff())
		{
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		}
		else
		{
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		// 锁定屏幕转向
		try
		{
			// Turns auto-rotation off only if it is on now (value 1), and records that in
			// rotationLocked. Writing system settings can throw without the permission to do so;
			// the catch logs the error and the panel still opens.
			if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1)
			{
				rotationLocked = true;
				Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			}
		}
		catch (Exception e)
		{
			Logger.logException(TAG7, e);
			e.printStackTrace();
		}

		// The content view must be set before any findViewById call below, or each lookup returns
		// null.
		setContentView(R.layout.activity_weather_comment);
		gridView = (GridView) findViewById(R.id.gv_weather);
		rainLayout = (LinearLayout) findViewById(R.id.ll_rain);
		rainChartLayout = (LinearLayout) findViewById(R.id.ll_rain_chart);
		locationIcon = (ImageView) findViewById(R.id.iv_weather_location);
		View settingicon = findViewById(R.id.iv_setting);
		settingicon.setOnClickListener(this);
		updateText = (TextView) findViewById(R.id.tv_update);
		temperatureText = (TextView) findViewById(R.id.tv_temperature);
		cityText = (TextView) findViewById(R.id.tv_city);
		uvText = (TextView) findViewById(R.id.tv_uv);
		rainText = (TextView) findViewById(R.id.tv_rain);
		humidityText = (TextView) findViewById(R.id.tv_humidity);
		windText = (TextView) findViewById(R.id.tv_wind);
		airDescText = (TextView) findViewById(R.id.tv_air_dsc);
		rainLayout.setOnClickListener(this);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		airQualityLayout = (LinearLayout) findViewById(R.id.ll_air_quality);
		airPm25Layout = (LinearLayout) findViewById(R.id.ll_air_quality_pm25);
		airQualityText = (TextView) findViewById(R.id.tv_air_quality);
		pm25Text = (TextView) findViewById(R.id.tv_pm25);
		airQualityDivider = findViewById(R.id.view_air_quality);
		weatherIcon = (ImageView) findViewById(R.id.iv_weather);
		// Samsung devices on API 21-22 get their own refresh color
		if ("samsung".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& Build.VERSION.SDK_INT < 23)
		{
			swipeRefresh.setColorSchemeResources(R.color.weather_color_swipe);
		}
		else
		{
			swipeRefresh.setColorSchemeResources(R.color.client_colorPrimary);
		}
		swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
		swipeRefresh.setOnRefreshListener(this);
		cityText.setText(R.string.position_in);
		// 图片加载选项
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// If the icon URI is empty or the load fails, the stock weather drawable is shown. The
		// main icon skips the memory cache and relies on the disk cache.
		builder.showImageForEmptyUri(R.drawable.icon_weather);
		builder.showImageOnFail(R.drawable.icon_weather);
		builder.displayer(new SimpleBitmapDisplayer());
		builder.cacheInMemory(false);
		displayOptions = builder.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
		builder2.showImageForEmptyUri(R.drawable.icon_weather);
		builder2.showImageOnFail(R.drawable.icon_weather);
		builder2.displayer(new SimpleBitmapDisplayer());
		builder2.cacheInMemory(true);
		cachedDisplayOptions = builder2.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Reads and parses the saved JSON before the freshness check, so the network callbacks
		// below can fall back to this snapshot when a request fails.
		String response = WeatherManager.getInstance(context).getSavedWeatherJson();
		final WeatherInfo cached = WeatherManager.getInstance(context).parseWeatherJson(response);
		// 更新时间在一小时内显示缓存
		if (PreferenceHelper.getLong("weather_last_time_update", 0) != 0
				&& System.currentTimeMillis()
						- PreferenceHelper.getLong("weather_last_time_update", 0) <= 60 * 60 * 1000)
		{
			// Uses the cache only when the last update was at most 3,600,000 ms ago and the cached
			// location code matches LocationLogic's current code; a null cache also counts as a
			// match. Example: an update 50 minutes old for the same code is shown without any
			// request, while one 61 minutes old triggers a fetch.
			if ((cached == null || cached.location != null)
					&& (cached == null || cached.location.code
							.equals(LocationLogic.getLocationNameCode())))
			{
				// The "updated ... ago" label in updateViews is measured from this stored time, so
				// it must be set before updateViews runs.
				lastUpdateTime = PreferenceHelper.getLong("weather_last_time_update", 0);
				if (cached != null && cached.status.equals("200"))
				{
					updateViews(cached, 2);
				}
				else
				{
					if (cached != null)
					{
						cached.status.equals("500");
					}
					cityText.setText(R.string.position_error);
					updateViews(null, 2);
				}
				// No request is made on this path. The toast warns when the network is down or
				// when nothing was cached, in which case only placeholder dates are shown.
				if (!ConnectionChecker.isNetworkAvailable(getContext()) || cached == null)
				{
					Toast toast = Toast.makeText(context, R.string.load_theme_edit_icon_network_error,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM, 0, 10);
					toast.show();
				}
			}
			else
			{
				// Starts the spinning refresh icon; updateViews clears the animation once data
				// arrives.
				final Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.refresh_rotating);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				cityText.setText(context.getResources().getString(R.string.position_in));
				locationIcon.setImageResource(R.drawable.icon_weather_refresh);
				locationIcon.startAnimation(operatingAnim);
				final long tt = System.currentTimeMillis();
				// Any reply arrives through one of these callbacks. A body with status "200" is
				// rendered; any other result falls back to the snapshot read at creation time.
				WeatherManager.getInstance(context).getWeatherByCode(locationId,
						new WeatherCallback()
						{
							@Override
							public void onWeatherLoaded(WeatherInfo weather)
							{
								// Rereads the stored update time when the reply arrives, so the
								// age label uses whatever value the preference holds at that
								// moment.
								lastUpdateTime = PreferenceHelper.getLong("weather_last_time_update", 0);
								if (weather != null && weather.status.equals("200"))
								{
									updateViews(weather, 2);
								}
								else
								{
									if (weather != null)
									{
										weather.status.equals("500");
									}
									// Shows the error text first; if cached is not null,
									// updateViews then replaces it with the cached location name,
									// and if cached is null the grid shows placeholder dates.
									cityText.setText(R.string.position_error);
									updateViews(cached, 2);
									Toast toast = Toast.makeText(context,
											R.string.toast_server_error,
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.BOTTOM, 0, 10);
									toast.show();
								}
								new StringBuilder("success").append(System
										.currentTimeMillis() - tt);
							}

							@Override
							public void onError(VolleyError volleyError,
									WeatherInfo weather)
							{
								new StringBuilder("falie").append(System
										.currentTimeMillis() - tt);
								lastUpdateTime = PreferenceHelper.getLong("weather_last_time_update", 0);
								if (weather != null && weather.status.equals("200"))
								{
									updateViews(weather, 2);
								}
								else
								{
									if (weather != null)
									{
										weather.status.equals("500");
									}
									cityText.setText(R.string.position_error);
									updateViews(cached, 2);
								}
								// The toast separates a missing network connection from a failure
								// while the network is up, which is reported as a server error.
								if (!ConnectionChecker.isNetworkAvailable(getContext()))
								{
									Toast toast = Toast.makeText(context,
											R.string.load_theme_edit_icon_network_error,
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.BOTTOM, 0, 10);
									toast.show();
								}
								else
								{
									Toast toast = Toast.makeText(context,
											R.string.toast_server_error,
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.BOTTOM, 0, 10);
									toast.show();
								}
							}
						});
			}
		}
		else
		{
			// Same request flow as the stale-location branch above, taken when no update time is
			// stored or the last update is over an hour old.
			final Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.refresh_rotating);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			cityText.setText(context.getResources().getString(R.string.position_in));
			locationIcon.setImageResource(R.drawable.icon_weather_refresh);
			locationIcon.startAnimation(operatingAnim);
			final long tt = System.currentTimeMillis();
			// These callbacks handle replies the same way as those in the other branch.
			WeatherManager.getInstance(context).getWeatherByCode(locationId, new WeatherCallback()
			{

				@Override
				public void onWeatherLoaded(WeatherInfo weather)
				{
					lastUpdateTime = PreferenceHelper.getLong("weather_last_time_update", 0);
					if (weather != null && weather.status.equals("200"))
					{
						updateViews(weather, 2);
					}
					else
					{
						if (weather != null)
						{
							weather.status.equals("500");
						}
						cityText.setText(R.string.position_error);
						updateViews(cached, 2);
						Toast toast = Toast.makeText(context, R.string.toast_server_error,
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.BOTTOM, 0, 10);
						toast.show();
					}
					new StringBuilder("success").append(System.currentTimeMillis() - tt);
				}

				@Override
				public void onError(VolleyError volleyError, WeatherInfo weather)
				{
					new StringBuilder("falie").append(System.currentTimeMillis() - tt);
					lastUpdateTime = PreferenceHelper.getLong("weather_last_time_update", 0);
					if (weather != null && weather.status.equals("200"))
					{
						updateViews(weather, 2);
					}
					else
					{
						if (weather != null)
						{
							weather.status.equals("500");
						}
						cityText.setText(R.string.position_error);
						updateViews(cached, 2);
					}
					if (!ConnectionChecker.isNetworkAvailable(getContext()))
					{
						Toast toast = Toast.makeText(context,
								R.string.load_theme_edit_icon_network_error,
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.BOTTOM, 0, 10);
						toast.show();
					}
					else
					{
						Toast toast = Toast.makeText(context,
								R.string.toast_server_error,
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.BOTTOM, 0, 10);
						toast.show();
					}
				}
			});
		}
	}

	/**
	 * With weather set, fills every view and binds a grid adapter built from the forecast list.
	 * With null, shows a placeholder grid of upcoming weekdays and dates. The flag only decides
	 * when the main icon loads: 1 delays it by 100 ms through mainHandler, and any other value
	 * loads it at once. Callers from onCreate pass 2; callers from onRefresh pass 1.
	 */
	@SuppressWarnings("deprecation")
	private void updateViews(final WeatherInfo weather, int flag)
	{
		if (weather != null)
		{
			// A negative age, meaning a stored time in the future, blanks the label. Ages of 360
			// days or more match no branch, so the label keeps its earlier text.
			long ago = System.currentTimeMillis() - lastUpdateTime;
			String language = getContext().getResources().getConfiguration().locale
					.getLanguage();
			// Each band divides by its unit, truncating. Example: 150,000 ms falls in the minutes
			// band, and 150,000 / 60,000 gives 2 minutes; 7,200,000 ms gives 2 hours.
			if (ago < 0)
			{
				updateText.setText("");
			}
			else if (ago < 60000)
			{
				updateText.setText(R.string.update_just_now);
			}
			else if (ago < 3600000)
			{
				// Arabic puts the number after the unit word and adds a trailing word, so it
				// overwrites the text set just before; the hour, day and month bands do the same.
				ago = ago / 60000;
				updateText.setText(getContext().getResources().getString(
						R.string.update_just)
						+ ago
						+ getContext().getResources().getString(
								R.string.update_just_min));
				if (language != null && language.equals("ar"))
				{
					updateText.setText(getContext().getResources().getString(
							R.string.update_just)
							+ getContext().getResources().getString(
									R.string.update_just_min) + ago
							+ getContext().getResources().getString(
									R.string.str_just));
				}
			}
			else if (ago < 86400000)
			{
				ago = ago / 3600000;
				updateText.setText(getContext().getResources().getString(
						R.string.update_just)
						+ ago
						+ getContext().getResources().getString(
								R.string.update_just_hour));
				if (language != null && language.equals("ar"))
				{
					updateText.setText(getContext().getResources().getString(
							R.string.update_just)
							+ getContext().getResources().getString(
									R.string.update_just_hour) + ago
							+ getContext().getResources().getString(
									R.string.str_just));
				}
			}
			else if (ago < 30L * 86400000L)
			{
				ago = ago / 86400000;
				updateText.setText(getContext().getResources().getString(
						R.string.update_just)
						+ ago
						+ getContext().getResources().getString(
								R.string.update_just_day));
				if (language != null && language.equals("ar"))
				{
					updateText.setText(getContext().getResources().getString(
							R.string.update_just)
							+ getContext().getResources().getString(
									R.string.update_just_day) + ago
							+ getContext().getResources().getString(
									R.string.str_just));
				}
			}
			else if (ago < 12L * 30L * 86400000L)
			{
				// A month is counted as a flat 30 days. Example: 90 days gives 90 / 30 = 3 months.
				ago = ago / (30L * 86400000L);
				updateText
						.setText(getContext().getResources()
								.getString(R.string.update_just)
								+ ago
								+ getContext().getResources().getString(
										R.string.update_just_month));
				if (language != null && language.equals("ar"))
				{
					updateText.setText(getContext().getResources().getString(
							R.string.update_just)
							+ getContext().getResources().getString(
									R.string.update_just_month) + ago
							+ getContext().getResources().getString(
									R.string.str_just));
				}
			}
			// Keeps whichever panel was showing. If the grid is visible, the rain chart is hidden
			// and rainLayout becomes invisible, so the next check fails; the chart and rainLayout
			// are shown only when the grid was not visible.
			if (gridView.getVisibility() == View.VISIBLE)
			{
				rainChartLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				rainLayout.setVisibility(View.INVISIBLE);
			}
			if (rainLayout.getVisibility() == View.VISIBLE)
			{
				gridView.setVisibility(View.INVISIBLE);
				rainChartLayout.setVisibility(View.VISIBLE);
				rainLayout.setVisibility(View.VISIBLE);
			}
			// Requires weather.location to be present; cityText here replaces the loading or error
			// text set before this call.
			cityText.setText(weather.location.name);
			// Temperatures arrive as strings in Fahrenheit; an empty string or the text "null"
			// leaves the previous value on screen.
			if (!weather.temperature.equals("") && !weather.temperature.equals("null"))
			{
				// Unit preference 1, the default, shows the raw Fahrenheit value; any other value
				// converts to Celsius. Example: "50" becomes 10°C, and a fractional result is
				// truncated by the int cast.
				if (PreferenceHelper.getInt("weather_temp_unit", 1) == 1)
				{
					temperatureText.setText(weather.temperature + "°F");
				}
				else
				{
					int temp = (int) TemperatureConverter.fahrenheitToCelsius(Float.valueOf(weather.temperature));
					temperatureText.setText(temp + "°C");
				}

			}
			airDescText.setText(weather.airDescription);
			humidityText.setText(weather.humidity);
			rainText.setText(weather.rainProbability + "%");
			uvText.setText(weather.uv.index);
			// 空气质量
			airQualityLayout.setVisibility(View.GONE);
			// The location icon is shown only for automatic location; a location the user set
			// hides it.
			if (LocationLogic.isAutoLocation())
			{
				locationIcon.setImageResource(R.drawable.icon_weather_location);
				locationIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				locationIcon.setVisibility(View.INVISIBLE);
			}
			// Stops the refresh spin started in onCreate or onRefresh and restores the static
			// location icon.
			if (locationIcon != null
					&& locationIcon.getAnimation() != null)
			{
				locationIcon.clearAnimation();
				locationIcon.setImageResource(R.drawable.icon_weather_location);
			}
			// Joins direction, speed and unit. Example: direction "N", speed "5" and unit "mph"
			// become "N 5mph".
			windText.setText(weather.windDirection + " " + weather.windSpeed + weather.units.speed);
			// 降雨图表
			if (weather.rainChartData != null && weather.rainChartData.size() >= 10)
			{
				// Rebuilds the chart only when at least 10 data points exist; with fewer, the old
				// chart, if any, stays in place.
				rainChartLayout.removeAllViews();
				rainChartLayout.addView(new RainChartView(context, weather.rainChartData));
			}
			// A new adapter is bound on every call, so stale forecast rows never survive a reload.
			forecastAdapter = new ForecastAdapter(weather, weather.forecasts);
			gridView.setAdapter(forecastAdapter);
			// Builds the icon URL as iconPrefix + code + ".png". Example: prefix "p/" and code "7"
			// give "p/7.png".
			if (flag == 1)
			{
				mainHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						ImageLoaderHolder.initImageLoader(context).displayImage(weather.iconPrefix + weather.code
								+ ".png", weatherIcon, displayOptions, imageListener);
					}
				}, 100);
			}
			else
			{
				ImageLoaderHolder.initImageLoader(context).displayImage(weather.iconPrefix + weather.code + ".png",
						weatherIcon, displayOptions, imageListener);
			}
			// Tapping any forecast cell switches to the rain chart; tapping rainLayout in onClick
			// switches back to the grid.
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					gridView.setVisibility(View.INVISIBLE);
					rainChartLayout.setVisibility(View.VISIBLE);
					rainLayout.setVisibility(View.VISIBLE);
				}
			});
		}
		else
		{
			// The placeholder adapter's getCount returns 6, so the weekday and date lists must
			// hold at least six entries.
			locationIcon.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.VISIBLE);
			List<String> weekdays = CalendarUtils.getUpcomingWeekdays(getContext());
			List<String> dateList = CalendarUtils.getUpcomingDates();
			forecastAdapter = new ForecastAdapter(weekdays, dateList);
			gridView.setAdapter(forecastAdapter);
		}
	}

	/**
	 * Caches a grid cell's child views in the cell's tag, so reused cells skip findViewById.
	 */
	static class ViewHolder
	{
		TextView weekdayText, dateText, maxTempText, minTempText;
		ImageView iconView;
		View divider;
	}

	/**
	 * Works in one of two modes, set by its constructor: forecast mode, with a WeatherInfo and its
	 * forecast list, or placeholder mode, with lists of weekday names and dates. getView uses
	 * mWeatherInfo being non-null to tell the two apart.
	 */
	final class ForecastAdapter extends BaseAdapter
	{
		private ArrayList<Forecast> mForecastRecords;
		private WeatherInfo mWeatherInfo;
		private List<String> weekdays;
		private List<String> dates;

		public ForecastAdapter(WeatherInfo w, ArrayList<Forecast> RecordList)
		{
			mForecastRecords = RecordList;
			mWeatherInfo = w;
		}

		public ForecastAdapter(List<String> weeks, List<String> arr)
		{
			weekdays = weeks;
			dates = arr;
		}

		/**
		 * Caps the grid at 6 cells. A null record list, as in placeholder mode, also yields 6.
		 * Example: 4 forecasts give 4 cells and 10 give 6.
		 */
		@Override
		public int getCount()
		{
			return mForecastRecords != null
					&& mForecastRecords.size() <= 6 ? mForecastRecords.size() : 6;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * Reuses a recycled cell and its holder when one is passed in; otherwise it inflates
		 * item_weather and stores a new holder in the tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView != null)
			{
				holder = (ViewHolder) convertView.getTag();
			}
			else
			{
				convertView = View.inflate(context,
						R.layout.item_weather, null);
				holder = new ViewHolder();
				holder.weekdayText = (TextView) convertView
						.findViewById(R.id.tv_weekday);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_weather);
				holder.maxTempText = (TextView) convertView
						.findViewById(R.id.tv_max_temperature);
				holder.minTempText = (TextView) convertView
						.findViewById(R.id.tv_min_temperature);
				holder.divider = convertView.findViewById(R.id.view_line);
				convertView.setTag(holder);
			}
			// The first cell hides its divider, so dividers appear only between cells.
			if (position == 0)
			{
				holder.divider.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.divider.setVisibility(View.VISIBLE);
			}
			// Forecast mode: the position must be within mForecastRecords, which getCount ensures
			// by never exceeding the list size.
			if (mWeatherInfo != null)
			{
				Forecast record = mForecastRecords.get(position);
				// dateInfo must have at least three comma-separated parts. Part 1 is shown as the
				// date and part 2 as the weekday; for "a,b,c", "b" is the date and "c" the
				// weekday.
				String[] tempDate = record.dateInfo.split(",");
				if (!record.maxTemperature.equals("") && !record.maxTemperature.equals("null"))
				{
					if (PreferenceHelper.getInt("weather_temp_unit", 1) == 1)
					{
						holder.maxTempText.setText(record.maxTemperature + "°");
					}
					else
					{
						int temp = (int) TemperatureConverter.fahrenheitToCelsius(Float.valueOf(record.maxTemperature));
						holder.maxTempText.setText(temp + "°");
					}
				}
				else
				{
					holder.maxTempText.setText("_ _°");
				}
				if (!record.minTemperature.equals("") && !record.minTemperature.equals("null"))
				{
					if (PreferenceHelper.getInt("weather_temp_unit", 1) == 1)
					{
						holder.minTempText.setText(record.minTemperature + "°");
					}
					else
					{
						int temp = (int) TemperatureConverter.fahrenheitToCelsius(Float.valueOf(record.minTemperature));
						holder.minTempText.setText(temp + "°");
					}
				}
				else
				{
					holder.minTempText.setText("_ _°");
				}
				// Forecast icons use cachedDisplayOptions, with memory caching on, since every
				// grid rebind loads them again.
				holder.dateText.setText(tempDate[1]);
				holder.weekdayText.setText(tempDate[2]);
				ImageLoaderHolder.initImageLoader(context).displayImage(mWeatherInfo.iconPrefix
						+ mForecastRecords.get(position).iconCode + ".png",
						holder.iconView, cachedDisplayOptions, imageListener);
			}
			else
			{

				// Placeholder mode: the first cell reads "today" and the others take their names
				// from the weekday list, all with the stock weather icon.
				if (position == 0)
				{
					holder.weekdayText.setText(R.string.str_today);
				}
				else
				{
					holder.weekdayText.setText(weekdays.get(position));
				}
				holder.dateText.setText(dates.get(position));
				holder.iconView.setImageResource(R.drawable.icon_weather);
			}
			return convertView;
		}
	}

	/**
	 * Handles the settings icon and the rain tile; any other view is ignored.
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.iv_setting)
		{
			Intent intent = new Intent(context,
					WeatherSettingActivity.class);
			// A new-task flag is needed to start an activity from a context that is not an
			// Activity. The panel then closes, which also restores auto-rotation.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			dismiss();
		}
		else if (v.getId() == R.id.ll_rain)
		{
			// Logs a rain-probability event and switches back from the rain chart to the forecast
			// grid.
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("type", "weather_raining_prob");
			MobclickAgent.onEvent(context, "weather_panel", parameters);
			gridView.setVisibility(View.VISIBLE);
			rainLayout.setVisibility(View.INVISIBLE);
			forecastAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Back closes the panel through dismiss, so rotation is restored; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Logs the manual refresh and restarts the spinner, then loads weather in one of two ways.
	 * With automatic location it asks LocationLogic to locate and fetch; otherwise it fetches by
	 * locationId. Each callback ends by calling setRefreshing(false) to stop the pull indicator.
	 */
	@Override
	public void onRefresh()
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("type", "manual_refresh");
		MobclickAgent.onEvent(context, "weather_panel", parameters);
		final Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.refresh_rotating);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		cityText.setText(context.getResources().getString(R.string.position_in));
		locationIcon.setVisibility(View.VISIBLE);
		locationIcon.setImageResource(R.drawable.icon_weather_refresh);
		locationIcon.startAnimation(operatingAnim);
		// Decided on each refresh, so changing the location mode in settings takes effect at the
		// next pull.
		if (LocationLogic.isAutoLocation())
		{
			LocationLogic locationToParse = new LocationLogic(getContext(),
					mainHandler);
			// The reply is passed to LocationLogic.saveWeatherLocation before the spinner is
			// stopped and the views are updated.
			locationToParse.requestWeather(-1,
					new WeatherCallback()
					{
						@Override
						public void onWeatherLoaded(WeatherInfo w)
						{
							LocationLogic.saveWeatherLocation(w);
							if (locationIcon != null
									&& locationIcon.getAnimation() != null)
							{
								locationIcon.clearAnimation();
								locationIcon
										.setImageResource(R.drawable.icon_weather_location);
							}
							// Rereads the saved JSON inside the callback, so the fallback uses the
							// latest snapshot and not the one read in onCreate.
							String response = WeatherManager.getInstance(context).getSavedWeatherJson();
							WeatherInfo cached = WeatherManager.getInstance(context).parseWeatherJson(response);
							lastUpdateTime = PreferenceHelper.getLong("weather_last_time_update", 0);
							if (w != null && w.status.equals("200"))
							{
								updateViews(w, 1);
							}
							else
							{
								if (w != null)
								{
									w.status.equals("500");
								}
								cityText.setText(R.string.position_error);
								updateViews(cached, 1);
								Toast toast = Toast.makeText(context,
										R.string.toast_server_error,
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 0, 10);
								toast.show();
							}
							// Without this call the pull indicator would keep spinning after the
							// reply.
							swipeRefresh.setRefreshing(false);
						}

						@Override
						public void onError(VolleyError volleyError,
								WeatherInfo weather)
						{
							if (locationIcon != null
									&& locationIcon.getAnimation() != null)
							{
								locationIcon.clearAnimation();
								locationIcon
										.setImageResource(R.drawable.icon_weather_location);
							}
							lastUpdateTime = PreferenceHelper.getLong("weather_last_time_update", 0);
							if (weather != null && weather.status.equals("200"))
							{
								updateViews(weather, 1);
							}
							else
							{
								if (weather != null)
								{
									weather.status.equals("500");
								}
								cityText.setText(R.string.position_error);
								// On a failed automatic-location refresh, the placeholder grid is
								// shown, not the cached data.
								updateViews(null, 1);
							}
							swipeRefresh.setRefreshing(false);
							if (!ConnectionChecker.isNetworkAvailable(getContext()))
							{
								Toast toast = Toast.makeText(context,
										R.string.load_theme_edit_icon_network_error,
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 0, 10);
								toast.show();
							}
							else
							{
								Toast toast = Toast.makeText(context,
										R.string.toast_server_error,
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 0, 10);
								toast.show();
							}
						}
					});
		}
		else
		{
			// Manual location: fetches by the locationId given to showWeather.
			WeatherManager.getInstance(context).getWeatherByCode(locationId,
					new WeatherCallback()
					{
						@Override
						public void onWeatherLoaded(WeatherInfo weather)
						{
							if (locationIcon != null
									&& locationIcon.getAnimation() != null)
							{
								locationIcon.clearAnimation();
								locationIcon
										.setImageResource(R.drawable.icon_weather_location);
							}
							String response = WeatherManager.getInstance(context).getSavedWeatherJson();
							WeatherInfo cached = WeatherManager.getInstance(context).parseWeatherJson(response);
							lastUpdateTime = PreferenceHelper.getLong("weather_last_time_update", 0);
							if (weather != null && weather.status.equals("200"))
							{
								updateViews(weather, 1);
							}
							else
							{
								if (weather != null)
								{
									weather.status.equals("500");
								}
								cityText.setText(R.string.position_error);
								updateViews(cached, 1);
								Toast toast = Toast.makeText(context,
										R.string.toast_server_error,
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 0, 10);
								toast.show();
							}
							// Stops the pull indicator after a successful or non-200 reply.
							swipeRefresh.setRefreshing(false);
						}

						@Override
						public void onError(VolleyError volleyError,
								WeatherInfo weather)
						{
							if (locationIcon != null
									&& locationIcon.getAnimation() != null)
							{
								locationIcon.clearAnimation();
								locationIcon
										.setImageResource(R.drawable.icon_weather_location);
							}
							lastUpdateTime = PreferenceHelper.getLong("weather_last_time_update", 0);
							if (weather != null && weather.status.equals("200"))
							{
								updateViews(weather, 1);
							}
							else
							{
								if (weather != null)
								{
									weather.status.equals("500");
								}
								cityText.setText(R.string.position_error);
								// As in the automatic-location path, a failed request falls back
								// to the placeholder grid.
								updateViews(null, 1);
							}
							swipeRefresh.setRefreshing(false);
							if (!ConnectionChecker.isNetworkAvailable(getContext()))
							{
								Toast toast = Toast.makeText(context,
										R.string.load_theme_edit_icon_network_error,
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 0, 10);
								toast.show();
							}
							else
							{
								Toast toast = Toast.makeText(context,
										R.string.toast_server_error,
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 0, 10);
								toast.show();
							}
						}
					});
		}
	}

	/**
	 * Turns auto-rotation back on only if onCreate turned it off; the close goes ahead even if the
	 * settings write throws.
	 */
	@Override
	public void dismiss()
	{
		try
		{
			// Only dismiss restores rotation; onStop does not, so the setting is restored only
			// when the dialog closes through dismiss.
			if (rotationLocked)
			{
				Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.dismiss();
	}

	/**
	 * Each time the panel appears, a broadcast asks EasyTouchService to hide the floating button,
	 * with the quickhide extra set to true.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		Intent intent = new Intent();
		intent.setAction(EasyTouchService.ACTION_HIDE_FLOATBUTTON);
		intent.putExtra("quickhide", true);
		context.sendBroadcast(intent);
	}

	/**
	 * When the panel stops, a broadcast asks EasyTouchService to show the floating button again,
	 * with the force_show extra set to 2.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		Intent intent = new Intent();
		intent.setAction(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
		intent.putExtra("force_show", 2);
		context.sendBroadcast(intent);
	}
}
