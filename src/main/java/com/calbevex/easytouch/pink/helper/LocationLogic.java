/*
 * Keeps weather data current for the user's location. refreshWeather chooses among three actions:
 * signal the handler from the saved city code, fetch new weather, or only react to a
 * temperature-unit change. A fetch runs on a worker thread that waits up to five seconds for a
 * last known location, then asks WeatherManager by coordinates or with no location. Results are
 * saved to preferences (name, code, auto-location flag) and reported through the handler with
 * message 101 or 10003. The static currentCityCode and currentTempUnit record what the handler was
 * last told and are shared by all instances.
 */
package com.calbevex.easytouch.pink.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.assistive.WeatherManager;
import com.calbevex.easytouch.pink.bean.StringPair;
import com.calbevex.easytouch.pink.bean.WeatherInfo;
import com.calbevex.easytouch.pink.permission.PermissionChecker;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

public final class LocationLogic {
    /**
     * Preference key for the auto-location flag. It reads as true when it was never stored.
     */
    public static String AUTO_LOCATION_KEY = "is_auto_location";
    private static final String TAG = "LocationLogic";
    /**
     * One hour in milliseconds. isWeatherStale compares the time since the last update against it.
     */
    public static int CACHE_DURATION_MS = 60 * 60 * 1000;
    private Handler handler;
    /**
     * Coordinates start at 0 and are written both by fetchLastLocation on the worker thread and by
     * the network listener on the main looper.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    /**
     * City code the handler was last signalled for with message 101. It is null until the first
     * signal, and refreshWeather compares it with the saved code.
     */
    public static String currentCityCode = null;
    public static String LOCATION_NAME_CODE_KEY = "location_name_code";
    private Context context;
    /**
     * Set by the inner fetch thread in requestWeather and read once the join returns. It is not
     * reset between requests.
     */
    private boolean locationFound;
    /**
     * Kept so that a repeat network request first removes the previous registration before adding
     * a new one.
     */
    private LocationListener networkListener;
    public static String LOCATION_NAME_KEY = "location_name";
    /**
     * Unit last seen by the same-city check. It starts at 0 while the preference defaults to 1, so
     * the first such check sees a change.
     */
    public static int currentTempUnit = 0;

    public LocationLogic(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Fills latitude and longitude from the last known GPS fix, or from the network provider when
     * GPS is off or has no fix. Returns true only when a last known fix was read. A
     * SecurityException from the GPS check is logged and treated as GPS being off.
     */
    public boolean fetchLastLocation(Context context) {
        int providerFlag = -1;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            Logger.error(TAG, e);
        }
        // If GPS is enabled but has no cached fix, the network provider is tried next.
        if (gpsEnabled) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                this.latitude = location.getLatitude();
                this.longitude = location.getLongitude();
                providerFlag = 0;
                new StringBuilder("getCurrentLocation GPS_PROVIDER: latitude: ").append(location.getLatitude())
                        .append(" longitude: ").append(location.getLongitude());
            }
        }
        if (providerFlag == -1) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Updates arrive on the main looper every 1000 ms with no minimum distance until
                // the first fix. It overwrites latitude and longitude whenever it comes, even after
                // this method has returned, but it never changes its return value.
                if (networkListener != null) {
                    locationManager.removeUpdates(networkListener);
                }
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, networkListener = new LocationListener() {
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }

                    @Override
                    public void onLocationChanged(Location location) {
                        new StringBuilder("getCurrentLocation onLocationChanged: latitude: ").append(location.getLatitude())
                                .append(" longitude: ").append(location.getLongitude());
                        LocationLogic.this.latitude = location.getLatitude();
                        LocationLogic.this.longitude = location.getLongitude();
                        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
                        if (location != null) {
                            new StringBuilder("Location changed : Lat: ").append(location.getLatitude()).append(" Lng: ")
                                    .append(location.getLongitude());
                        }
                    }

                }, Looper.getMainLooper());
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    this.latitude = location.getLatitude();
                    this.longitude = location.getLongitude();
                    providerFlag = 0;
                    new StringBuilder("getCurrentLocation NETWORK_PROVIDER: latitude: ")
                            .append(location.getLatitude()).append(" longitude: ")
                            .append(location.getLongitude());
                }
            }
        }
        // For example, with GPS off and a network fix present, the flag becomes 0 and the method
        // returns true. With both providers off, it returns false and the coordinates keep their
        // earlier values.
        return providerFlag != -1;
    }

    /**
     * Determines if auto-detect location is currently enabled.
     * @return true if auto-detect location is enabled, false otherwise.
     */
    public static boolean isAutoLocation() {
        // Absent preference defaults to true.
        return PreferenceHelper.getBoolean(AUTO_LOCATION_KEY, true);
    }

    /**
     * Sets the flag for auto-detecting location.
     * @param value The new state for auto-location (true for on, false for off).
     */
    public static void setAutoLocation(boolean value) {
        PreferenceHelper.putBoolean(AUTO_LOCATION_KEY, value);
    }

    /**
     * Retrieves the city code for the current location.
     * @return The location code as a String, or an empty String if not set.
     */
    public static String getLocationNameCode() {
        return PreferenceHelper.getString(LOCATION_NAME_CODE_KEY, "");
    }

    /**
     * Saves the city code for the current location.
     * @param code The location code to save.
     */
    public static void setLocationNameCode(String code) {
        PreferenceHelper.putString(LOCATION_NAME_CODE_KEY, code);
    }

    /**
     * Saves the display name of the current location.
     * @param value The location name to save.
     */
    public static void setLocationName(String value) {
        PreferenceHelper.putString(LOCATION_NAME_KEY, value);
    }

    /**
     * Retrieves the display name of the current location.
     * @return The location name as a String, or an empty String if not set.
     */
    public static String getLocationName() {
        return PreferenceHelper.getString(LOCATION_NAME_KEY, "");
    }

    /**
     * Does nothing without fine location permission. In the first branch, locationFlag 0 with a
     * non-empty saved code signals 101 when the code differs from currentCityCode, the weather is
     * stale, a cursor refresh was asked for, or currentCityCode is empty. That branch also clears
     * EasyTouchService.isLeftHanded. Because of this, flag 0 reaches a fetch only when the saved
     * code is empty. Flag 1 fetches only when the data is stale or a refresh was asked for. Any
     * other flag value matches no branch.
     */
    public synchronized void refreshWeather(boolean isCursorRefresh, int locationFlag) {
        if (!PermissionChecker.hasPermissions(context, new String[]{"android.permission.ACCESS_FINE_LOCATION"})) {
            return;
        }

        // Captured before any branch runs and stored as the update time only on the fetch path.
        long currentTime = System.currentTimeMillis();
        new StringBuilder("refreshWeather LocationLogic.currentCityCode = ").append(currentCityCode);
        new StringBuilder("refreshWeather LocationLogic.getLocationNameCode() = ").append(getLocationNameCode());
        new StringBuilder("refreshWeather currentTempUnit = ").append(currentTempUnit);
        new StringBuilder("refreshWeather WeatherUtils.getTempUnit() = ")
                .append(PreferenceHelper.getInt("weather_temp_unit", 1));

        // Read once, so every condition below sees the same answer.
        boolean                                     isWeatherExpired = isWeatherStale();
        if (locationFlag == 0 && !TextUtils.isEmpty(getLocationNameCode())
                && (!getLocationNameCode().equals(currentCityCode) || isWeatherExpired || isCursorRefresh
                || TextUtils.isEmpty(currentCityCode))) {
            // The code is recorded only when a handler exists, so without one this branch matches
            // again on the next call.
            if (handler != null) {
                handler.sendEmptyMessage(101);
                currentCityCode = getLocationNameCode();
                EasyTouchService.isLeftHanded = false;
            }
           
        } else if ((locationFlag == 0 && (TextUtils.isEmpty(getLocationNameCode()) || isCursorRefresh))
                || (locationFlag == 1 && (isWeatherExpired || isCursorRefresh))) {
            /*
             * Do all operation about weather which location is automatic detection
             */
            PreferenceHelper.putLong("weather_last_time_update", currentTime);
            // The update time is stored before the request starts, so even a failed fetch counts
            // as fresh for the next hour. For example, with flag 1 and a last update two hours
            // ago, the data is stale, so this path runs.
            requestWeather(locationFlag, new WeatherManager.WeatherCallback() {
                @Override
                public void onWeatherLoaded(WeatherInfo weatherInfo) {
                    applyWeatherResult(weatherInfo, locationFlag);
                }

                @Override
                public void onError(VolleyError error,WeatherInfo weatherInfo) {
                    new StringBuilder("onErrorResponse error = ").append(error.toString());
                    onWeatherFailure(weatherInfo, locationFlag);
                }
            });

        } else if(locationFlag == 0 && getLocationNameCode().equals(currentCityCode) && !isWeatherExpired && !isCursorRefresh && !TextUtils.isEmpty(currentCityCode)){
            // Same city and fresh data: only a unit change sends 101. For example, a stored unit
            // of 1 against the initial 0 sends one signal, and after that both hold 1.
            if (PreferenceHelper.getInt("weather_temp_unit", 1) != currentTempUnit && handler != null) {
                handler.sendEmptyMessage(101);
                currentTempUnit = PreferenceHelper.getInt("weather_temp_unit", 1);
            }

        }
    }

    /**
     * The outer thread keeps the caller from blocking. The inner thread runs fetchLastLocation,
     * and its result reaches this thread only through the locationFound field. The callback is
     * invoked by WeatherManager, not by this method.
     */
    public void requestWeather(final int locationFlag, final WeatherManager.WeatherCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        locationFound = fetchLastLocation(context);
                    }
                });
                thread.start();
                // Wait at most five seconds for a location fix
                try {
                    // If the fix takes longer than 5000 ms, the code goes ahead with whatever
                    // locationFound and the coordinates already hold, which may come from an
                    // earlier request.
                    thread.join(5000);
                } catch (InterruptedException e) {
                    Logger.error(TAG, e);
                    e.printStackTrace();
                }
                // Without a network, flag 1 reports failure as 10003 with arg1 -1, and flag -1
                // still asks WeatherManager. Flag 0 does nothing, so the callback is never called.
                if (!ConnectionChecker.isNetworkAvailable(context)) {
                    if (locationFlag == 1) {
                        Message msg = new Message();
                        msg.what = 10003;
                        msg.arg1 = -1;
                        handler.sendMessage(msg);
                    } else if (locationFlag == -1) {
                        if (locationFound) {
                            WeatherManager.getInstance(context).getWeatherByLatLng(String.valueOf(latitude), String.valueOf(longitude), callback);
                        } else {
                            WeatherManager.getInstance(context).getWeather(callback);
                        }
                    }
                } else {
                    new StringBuilder("refreshWeather result = ").append(locationFound);
                    new StringBuilder("refreshWeather String.valueOf(latitude) = ").append(String.valueOf(latitude));
                    new StringBuilder("refreshWeather String.valueOf(longitude) = ").append(String.valueOf(longitude));
                    // With a network, coordinates are sent only when a fix was found. Otherwise
                    // getWeather is called without a location.
                    if (locationFound) {
                        WeatherManager.getInstance(context).getWeatherByLatLng(String.valueOf(latitude), String.valueOf(longitude), callback);
                    } else {
                        WeatherManager.getInstance(context).getWeather(callback);
                    }
                }
            }
        }).start();
    }

    /**
     * A null result goes to onWeatherFailure, which reports only for flag 1. A non-null result
     * must have a non-null location. Its name and code are each saved when non-null, and
     * auto-location is forced on. Flag 1 then sends 10003 with arg1 0 and the name/code pair. Any
     * other flag sends 101 and records the code when a handler exists.
     */
    public void applyWeatherResult(WeatherInfo weatherInfo, int locationFlag) {
        if (weatherInfo == null) {
            onWeatherFailure(weatherInfo, locationFlag);
        } else {
            StringPair location = new StringPair();
            location.first = weatherInfo.location.name;
            location.second = weatherInfo.location.code;
            new StringBuilder("refreshWeather location.city = ").append(location.first);
            new StringBuilder("refreshWeather location.cityCode = ").append(location.second);
            LocationLogic.setAutoLocation(true);
            if (location.first != null) {
                LocationLogic.setLocationName(location.first);
            }
            if (location.second != null) {
                LocationLogic.setLocationNameCode(location.second);
            }
            if (locationFlag == 1) {
                Message msg = new Message();
                msg.what = 10003;
                msg.arg1 = 0;
                msg.obj = location;
                handler.sendMessage(msg);
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(101);
                    currentCityCode = location.second;
                }
            }
        }

    }

    /**
     * Makes the same preference writes as applyWeatherResult but sends no handler message.
     * weatherInfo and its location must be non-null.
     */
    public static void saveWeatherLocation(WeatherInfo weatherInfo){
        StringPair location = new StringPair();
        location.first = weatherInfo.location.name;
        location.second = weatherInfo.location.code;
        new StringBuilder("refreshWeather location.city = ").append(location.first);
        new StringBuilder("refreshWeather location.cityCode = ").append(location.second);
        LocationLogic.setAutoLocation(true);
        if (location.first != null) {
            LocationLogic.setLocationName(location.first);
        }
        if (location.second != null) {
            LocationLogic.setLocationNameCode(location.second);
        }
    }

    /**
     * Never updated means a stored 0, so the difference equals the current epoch time, far above
     * 3,600,000, and the data is stale. Exactly one hour is not yet stale because the comparison
     * is strict.
     */
    public static boolean isWeatherStale() {
        return (System.currentTimeMillis() - PreferenceHelper.getLong("weather_last_time_update", 0L)) > CACHE_DURATION_MS;

    }

    /**
     * A WeatherInfo whose status is "200" is treated as success, so status must be
     * non-null whenever weatherInfo is. Otherwise only flag 1 reports failure.
     */
    public void onWeatherFailure(WeatherInfo weatherInfo, int locationFlag){
        if(weatherInfo!=null && weatherInfo.status.equals("200")){
            applyWeatherResult(weatherInfo, locationFlag);
        }else{
            if (locationFlag == 1) {
                Message msg = new Message();
                msg.what = 10003;
                msg.arg1 = -1;
                handler.sendMessage(msg);
            }
        }
    }

}
