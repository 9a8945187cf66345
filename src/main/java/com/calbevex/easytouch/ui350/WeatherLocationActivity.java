/*
 * Lets the user pick the weather location in one of three ways: device auto-location, a saved
 * city, or a typed city-name search. Locating and searching start on the "auto_location"
 * HandlerThread through autoLocationHandler. Outcomes come back as numbered messages to uiHandler
 * on the main thread, which switches between the saved-city list (listLayout), the search result
 * list and the searching/not-found panel. A pick is written into LocationLogic's static state and,
 * in some cases, into savedLocations and the LocationStore, and a weather fetch is started on a
 * new thread. finish() packs the current selection into a RESULT_OK intent for the caller.
 */
package com.calbevex.easytouch.ui350;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.LocationAdapter;
import com.calbevex.easytouch.pink.assistive.WeatherLocationTask;
import com.calbevex.easytouch.pink.assistive.WeatherManager;
import com.calbevex.easytouch.pink.bean.Config;
import com.calbevex.easytouch.pink.bean.StringPair;
import com.calbevex.easytouch.pink.bean.WeatherInfo;
import com.calbevex.easytouch.pink.db.LocationStore;
import com.calbevex.easytouch.pink.helper.LocationLogic;
import com.calbevex.easytouch.pink.util.ToastHelper;
import com.calbevex.easytouch.pink.ui.WeatherFriendDialog;
import com.calbevex.simpletools.common.BaseServiceActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class WeatherLocationActivity extends BaseServiceActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Toolbar toolbar;
    private static final String LOG_TAG = WeatherLocationActivity.class.getSimpleName();
    private ImageView searchIcon;
    ImageView deleteIcon;
    private EditText searchEdit;
    private TextView cancelText;
    private LinearLayout listLayout;
    private LinearLayout autoLocationLayout;
    private ImageView autoLocationIcon;
    private TextView autoLocationText;
    private ImageView autoLocationDeleteIcon;
    private ListView locationList;
    private LocationAdapter locationAdapter;
    private ListView resultList;
    private LocationAdapter resultAdapter;
    private LinearLayout notFoundLayout;
    private ImageView refreshIcon;
    private TextView notFoundText;
    com.calbevex.easytouch.pink.db.LocationStore locationStore;
    /**
     * Loaded from locationStore on a background thread in onCreate; the saved-list adapter is
     * built over this same list, so adding to it or clearing it followed by notifyDataSetChanged
     * updates the screen.
     */
    ArrayList<StringPair> savedLocations;
    /**
     * One list reused for every search: the search callback empties and refills it before posting
     * the search-finished message, and the result adapter is built over it.
     */
    ArrayList<StringPair> searchResults;
    /**
     * Current selection, seeded from LocationLogic in onCreate so finish() returns the existing
     * location when nothing new is picked.
     */
    private boolean isAutoLocation = false;
    private String locationName;
    private String locationCode;
    com.calbevex.easytouch.pink.helper.LocationLogic locationLogic;
    WeatherManager weatherManager;

    /**
     * Bound to the looper of the "auto_location" HandlerThread made in onCreate, so auto-location
     * and city searches start off the UI thread; onDestroy quits that looper.
     */
    private Handler autoLocationHandler;

    /**
     * Given to the weather fetches started after a city is chosen.
     */
    private com.calbevex.easytouch.pink.assistive.WeatherManager.WeatherCallback weatherCallback = new com.calbevex.easytouch.pink.assistive.WeatherManager.WeatherCallback() {

        @Override
        public void onWeatherLoaded(WeatherInfo weather) {
            if (weather != null && weather.status.equals("200")) {
                new StringBuilder("WeatherLocationActivity loadCallBack onResponse weather.getLocation().getCode() =").append(weather.location.code);
                new StringBuilder("WeatherLocationActivity loadCallBack onResponse weather.getLocation().getRegion() =").append(weather.location.region);
                new StringBuilder("WeatherLocationActivity loadCallBack onResponse LocationLogic.getLocationNameCode() =").append(LocationLogic.getLocationNameCode());
            }
        }

        @Override
        public final void onError(VolleyError error, final WeatherInfo weather) {
            if (weather != null) {
                new StringBuilder("WeatherLocationActivity onErrorResponse weather.getLocation().getCode() =").append(weather.location.code);
                new StringBuilder("WeatherLocationActivity onErrorResponse weather.getLocation().getRegion() =").append(weather.location.region);
                new StringBuilder("WeatherLocationActivity onErrorResponse LocationLogic.getLocationNameCode() =").append(LocationLogic.getLocationNameCode());
                // The retry runs when the failed response's code is not the current LocationLogic
                // code, or when its status is not "200".
                if (weather.location.code != LocationLogic.getLocationNameCode() || !weather.status.equals("200")) {
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                // Waits 3 seconds on its own thread before retrying, so the UI
                                // thread is not held up.
                                Thread.sleep(3000L);
                            } catch (InterruptedException e) {
                                Logger.error(LOG_TAG, e);
                                e.printStackTrace();
                            }
                            // The retry reads the location code current at wake-up time, not the
                            // one that failed, and passes no callback.
                            WeatherLocationActivity.this.weatherManager.getWeatherBlocking(LocationLogic.getLocationNameCode(), null, false);
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * Made with the no-argument Handler constructor during field initialisation, so it runs on the
     * thread that creates the activity; every view change driven by background work goes through
     * here.
     */
    Handler uiHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 10000: // saved locations loaded
                    // The saved-list adapter exists only once this message arrives. The adapter
                    // gets uiHandler so its rows can post messages back; the last argument is 1
                    // here and 0 for the search-result adapter.
                    locationAdapter = new LocationAdapter(WeatherLocationActivity.this, savedLocations, uiHandler, 1);
                    locationList.setAdapter(locationAdapter);
                    break;
                case 10006: // empty search word, back to the saved list
                    resetSearchState();
                    break;
                case 10003: // auto location finished
                    if (autoLocationIcon != null) {
                        autoLocationIcon.clearAnimation();
                        autoLocationIcon.setImageResource(R.drawable.selector_ic_auto_locate);
                    }
                    // An arg1 of -1 reports a failed locate; otherwise obj carries the name
                    // (first) and code (second).
                    if (message.arg1 == -1) {
                        autoLocationText.setText(getResources().getString(R.string.position_error));
                        break;
                    } else {
                        StringPair obj = (StringPair) message.obj;
                        // A result is accepted only when both name and code are present; otherwise
                        // the label shows the position error text.
                        if (obj.first != null && obj.second != null) {
                            isAutoLocation = true;
                            locationName = obj.first;
                            locationCode = obj.second;
                            autoLocationText.setText(locationName);
                            new StringBuilder("MESSAGE_AUTO_LOCATION_COMPLETE locationCode = ").append(locationCode);
                            LocationLogic.setAutoLocation(true);
                            LocationLogic.setLocationName(locationName);
                            LocationLogic.setLocationNameCode(locationCode);
                            // Duplicate check uses List.contains, so StringPair equality decides
                            // whether the located city is added to the list and the store again.
                            if (!savedLocations.contains(obj)) {
                                savedLocations.add(obj);
                                locationStore.add(obj);
                                locationAdapter.notifyDataSetChanged();
                            }
                            new Thread(new Runnable() {
                                @Override
                                public final void run() {
                                    weatherManager.getWeatherBlocking(locationCode, weatherCallback, false);
                                }
                            }).start();
                        } else {
                            autoLocationText.setText(getResources().getString(R.string.position_error));
                        }
                    }
                    break;
                case 10004: // city search finished
                    // A non-zero arg1 comes from the search callback's onFailure, which sends -1.
                    // Each branch changes views only while listLayout is hidden. If the user
                    // cleared the search before the result arrived, the stale result is ignored.
                    if (message.arg1 != 0) {
                        if (!listLayout.isShown()) {
                            resultList.setVisibility(View.GONE);
                            listLayout.setVisibility(View.GONE);
                            notFoundLayout.setVisibility(View.VISIBLE);
                            if (refreshIcon != null && refreshIcon.getAnimation() != null) {
                                refreshIcon.clearAnimation();
                                refreshIcon.setVisibility(View.GONE);
                            }
                            notFoundText.setVisibility(View.VISIBLE);
                            notFoundText.setText(getResources().getString(R.string.str_not_found_result));
                            break;
                        }
                    } else if (searchResults != null && searchResults.size() > 0 && !listLayout.isShown()) {
                        resultList.setVisibility(View.VISIBLE);
                        notFoundLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.GONE);
                        resultAdapter = new LocationAdapter(WeatherLocationActivity.this, searchResults, uiHandler, 0);
                        resultList.setAdapter(resultAdapter);
                        break;
                    } else {
                        if (!listLayout.isShown()) {
                            resultList.setVisibility(View.GONE);
                            listLayout.setVisibility(View.GONE);
                            notFoundLayout.setVisibility(View.VISIBLE);
                            if (refreshIcon != null && refreshIcon.getAnimation() != null) {
                                refreshIcon.clearAnimation();
                                refreshIcon.setVisibility(View.GONE);
                            }
                            notFoundText.setVisibility(View.VISIBLE);
                            notFoundText.setText(getResources().getString(R.string.str_not_found_result));
                            break;
                        }
                    }
                    break;
                // obj holds the picked pair, with name first and code second.
                case 10005: // a city was picked from a list
                    isAutoLocation = false;
                    StringPair obj2 = (StringPair) message.obj;
                    locationName = obj2.first;
                    locationCode = obj2.second;
                    LocationLogic.setAutoLocation(isAutoLocation);
                    LocationLogic.setLocationName(locationName);
                    LocationLogic.setLocationNameCode(locationCode);
                    new StringBuilder("MESSAGE_SELECT_SEARCH_CITY locationCode = ").append(locationCode);
                    // Only picks sent with arg1 0 are added to the saved list and store, and only
                    // if not already present.
                    if (message.arg1 == 0 && !savedLocations.contains(obj2)) {
                        savedLocations.add(obj2);
                        locationStore.add(obj2);
                    }
                    // The weather fetch runs on its own thread. finish() right after returns the
                    // new selection to the caller without waiting for the fetch.
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            weatherManager.getWeatherBlocking(locationCode, weatherCallback, false);
                        }
                    }).start();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_location);

        toolbar = (Toolbar) findViewById(R.id.weather_location_toolbar);
        setSupportActionBar(toolbar);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayUseLogoEnabled(false);

        searchIcon = (ImageView) findViewById(R.id.iv_weather_location_search_icon);
        searchIcon.setOnClickListener(this);

        deleteIcon = (ImageView) findViewById(R.id.iv_weather_location_delete_icon);
        deleteIcon.setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.iv_weather_location_search_edit_words);
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        searchEdit.addTextChangedListener(this);

        cancelText = (TextView) findViewById(R.id.tv_weather_location_cancel);
        cancelText.setOnClickListener(this);

        listLayout = (LinearLayout) findViewById(R.id.ll_weather_location_layout);

        autoLocationLayout = (LinearLayout) findViewById(R.id.ll_weather_auto_location_layout);
        autoLocationLayout.setOnClickListener(this);
        autoLocationIcon = (ImageView) findViewById(R.id.iv_weather_auto_location);
        autoLocationText = (TextView) findViewById(R.id.tv_weather_auto_location);
        // The label is set to the generic auto-locate text, not the stored location name.
        String auto_loc = LocationLogic.getLocationName();
        String auto_loc_txt = getResources().getString(R.string.str_auto_locate);
        autoLocationText.setText(auto_loc_txt);
        autoLocationDeleteIcon = (ImageView) findViewById(R.id.iv_weather_auto_location_delete);
        autoLocationDeleteIcon.setOnClickListener(this);
        locationList = (ListView) findViewById(R.id.lv_weather_location_list);
        resultList = (ListView) findViewById(R.id.lv_weather_location_result_list);
        notFoundLayout = (LinearLayout) findViewById(R.id.ll_weather_location_not_found);
        refreshIcon = (ImageView) findViewById(R.id.iv_weather_location_refresh);
        notFoundText = (TextView) findViewById(R.id.tv_weather_location_not_found);

        searchResults = new ArrayList<>();
        locationStore = new LocationStore(getApplicationContext());
        isAutoLocation = LocationLogic.isAutoLocation();
        locationName = LocationLogic.getLocationName();
        locationCode = LocationLogic.getLocationNameCode();
        // Reading the store happens off the UI thread; message 10000 then hands the filled list to
        // uiHandler to build the saved-list adapter.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                savedLocations = locationStore.load();
                uiHandler.sendEmptyMessage(10000);
            }
        }).start();
        // LocationLogic is built with uiHandler, the handler that acts on the
        // auto-location-finished message 10003.
        locationLogic = new LocationLogic(this, uiHandler);
        weatherManager = WeatherManager.getInstance(this);
        HandlerThread thread = new HandlerThread("auto_location");
        thread.start();
        Looper looper = thread.getLooper();
        autoLocationHandler = new Handler(looper) {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    // Auto-locate request queued by tapping the auto-location row.
                    case 10001:
                        locationLogic.refreshWeather(true, 1);
                        break;
                    // Search request posted by afterTextChanged with the typed text; an empty word
                    // sends 10006 so the UI returns to the saved list instead of searching.
                    case 10002:
                        String searchWord = (String) msg.obj;
                        if (searchWord.length() > 0) {
                            WeatherManager weatherManager = WeatherLocationActivity.this.weatherManager;
                            WeatherManager.LocationCallback callback = new WeatherManager.LocationCallback() {
                                @Override
                                public final void onLocationsFound(List<Config> locations) {
                                    // removeAll with the list itself empties it, dropping the
                                    // previous search's entries.
                                    searchResults.removeAll(searchResults);
                                    for (Config location : locations) {
                                        com.calbevex.easytouch.pink.bean.StringPair property = new com.calbevex.easytouch.pink.bean.StringPair();
                                        // Each Config's second value becomes the display name and
                                        // its third the code, matching the name-first, code-second
                                        // pairs used elsewhere.
                                        property.first = location.second;
                                        property.second = location.third;
                                        searchResults.add(property);
                                    }
                                    Message message = new Message();
                                    message.what = 10004;
                                    message.arg1 = 0;
                                    uiHandler.sendMessage(message);
                                }

                                @Override
                                public final void onFailure() {
                                    Message message = new Message();
                                    message.what = 10004;
                                    message.arg1 = -1;
                                    uiHandler.sendMessage(message);
                                }
                            };
                            // The task reports through the callback: a match list gives message
                            // 10004 with arg1 0, and a failure gives 10004 with arg1 -1.
                            new WeatherLocationTask(weatherManager, searchWord, callback).start();
                            break;
                        } else {
                            uiHandler.sendEmptyMessage(10006);
                            break;
                        }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_weather_location_delete_icon:
                // Clearing the text triggers onTextChanged with empty input, which cancels any
                // pending search and restores the saved list.
                searchEdit.setText("");
                return;
            case R.id.tv_weather_location_cancel:
                // Cancel closes the screen when the saved list is showing. Otherwise it only
                // leaves search mode and clears the query.
                if (listLayout.isShown()) {
                    finish();
                    return;
                } else {
                    resetSearchState();
                    searchEdit.setText("");
                    return;
                }
            case R.id.ll_weather_auto_location_layout:
                // The spinner is started only if not already spinning, but every tap still queues
                // another locate request.
                if (autoLocationIcon.getAnimation() == null) {
                    Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_rotating);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    autoLocationText.setText(getResources().getString(R.string.position_in));
                    autoLocationIcon.setImageResource(R.drawable.ic_refreshing);
                    autoLocationIcon.startAnimation(rotateAnimation);
                }
                Message msg = new Message();
                msg.what = 10001;
                autoLocationHandler.sendMessage(msg);
                return;
            case R.id.iv_weather_auto_location_delete:
                try {
                    WeatherFriendDialog dialog = new WeatherFriendDialog(this);
					// On confirm, both the persistent store and the in-memory list are cleared;
					// the adapter shares that list, so notifying it empties the view.
					dialog.callback = new WeatherFriendDialog.OnConfirmListener() {
						
						@Override
						public void onConfirm() {
							locationStore.clear();
							savedLocations.clear();
							locationAdapter.notifyDataSetChanged();
						}
					};
                    dialog.show();
                    return;
                } catch (Exception e) {
                    Logger.error(LOG_TAG, e);
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Emptying the field drops any queued search and returns to the saved list at once.
        if (s.toString().length() == 0) {
            autoLocationHandler.removeMessages(10002);
            resetSearchState();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Offline, a toast is shown and no search is queued; the views stay as they were.
        if (!ConnectionChecker.isNetworkAvailable(this)) {
            ToastHelper.showNetworkErrorToast(this);
            return;
        }
        searchResults.clear();
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
        // Debounces typing: each edit drops the queued search and requeues one 1200 ms later. For
        // example, "Lo" then "Lon" within 1.2 s searches only "Lon", 1.2 s after the last
        // keystroke.
        autoLocationHandler.removeMessages(10002);
        Message msg = new Message();
        msg.what = 10002;
        msg.obj = s.toString();
        autoLocationHandler.sendMessageDelayed(msg, 1200L);
        // While the search is pending, the lists are hidden and the panel shows a spinning refresh
        // icon with the "searching" text.
        resultList.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.VISIBLE);
        if (refreshIcon.getAnimation() == null) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_rotating);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            refreshIcon.setImageResource(R.drawable.ic_refreshing);
            refreshIcon.startAnimation(rotateAnimation);
        }
        notFoundText.setVisibility(View.VISIBLE);
        notFoundText.setText(getResources().getString(R.string.str_is_searching_city));
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper ends the background thread; messages still queued there, such as a
        // pending search, are dropped.
        autoLocationHandler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While a search view is visible, back leaves search mode instead of closing the screen.
        if (resultList.isShown() || notFoundLayout.isShown()) {
            resetSearchState();
            searchEdit.setText("");
            return;
        } else {
            super.onBackPressed();
        }
    }

    private void resetSearchState() {
        notFoundLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        // The refresh icon is hidden only if it was still animating, i.e. a search was in
        // progress.
        if (refreshIcon != null && refreshIcon.getAnimation() != null) {
            refreshIcon.clearAnimation();
            refreshIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // These values end up in the caller's onActivityResult. With nothing picked, they are the
        // ones read from LocationLogic in onCreate.
        Intent data = new Intent();
        data.putExtra("isAutoLocation", isAutoLocation);
        data.putExtra("locationName", locationName);
        data.putExtra("locationCode", locationCode);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
