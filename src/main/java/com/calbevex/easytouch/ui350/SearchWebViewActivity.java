/*
 * Hosts a search page in a WebView, plus a popup history box that turns a typed query into a page
 * to load. onCreate loads a home search URL built from locale and network data, and every link
 * tapped inside the page goes to SystemIntents.openUri instead of loading in place. Tapping the
 * search bar opens a full-screen popup backed by HistoryAdapter. Choosing a value saves it to a
 * comma-separated history in SharedPreferences, asks a server for a jump URL on a background
 * thread, and posts the result to uiHandler, which loads it on the main thread. showingHome
 * decides whether Back reloads the home page or closes the screen.
 */
package com.calbevex.easytouch.ui350;

import android.annotation.SuppressLint;
import com.loopj.android.http.RequestParams;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.LibraryStub;
import com.calbevex.easytouch.pink.util.SystemIntents;
import com.calbevex.easytouch.pink.ui.CustomAutoCompleteView;
import com.calbevex.easytouch.pink.ui.ProgressWebView;
import com.calbevex.simpletools.common.BaseServiceActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchWebViewActivity extends BaseServiceActivity {
    private static final String TAG = SearchWebViewActivity.class
            .getSimpleName();
    private RelativeLayout searchLayout;
    private EditText searchText;

    private ProgressWebView webView;
    /**
     * True while the home search page is on screen. It is cleared once a query is submitted, so
     * the next Back reloads the home page instead of finishing.
     */
    private boolean showingHome = true;
    private CustomAutoCompleteView.SearchAdapter mSuggestionAdapter;
    private CustomAutoCompleteView autoComplete;
    /**
     * History rows for the popup, rebuilt by loadHistory each time the popup opens; each map holds
     * an "image" drawable id and a "title" string.
     */
    private List<Map<String, Object>> list;
    /**
     * Same object as this; kept so the popup dismiss listener can reach the window and the input
     * service.
     */
    SearchWebViewActivity activity;
    /**
     * Receives messages from the query thread so the WebView and EditText are only touched on the
     * main thread; msg.obj is a String array of the query followed by the URL to load.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            String[] temp;
            // What 0 writes the query into the search bar, then falls through to case 1 and the
            // load below. What 1 only loads the URL. Any other code returns without loading.
            switch (msg.what) {
            default:
                return;
            case 0:
                temp = (String[]) msg.obj;
                SearchWebViewActivity.this.searchText.setText(temp[0]);
            case 1:
            }
            temp = (String[]) msg.obj;
            SearchWebViewActivity.this.webView.loadUrl(temp[1]);
            ProgressWebView view = SearchWebViewActivity.this.webView;
            // Shows the page progress bar, starts a ProgressWebView.ProgressThread with the load
            // start time, and turns on the title-bar spinner.
            long startTime = System.currentTimeMillis();
            view.progressBar.setVisibility(View.VISIBLE);
            new ProgressWebView.ProgressThread(view, startTime).start();
            SearchWebViewActivity.this.setProgressBarIndeterminateVisibility(true);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreenView("search");
        setContentView(R.layout.activity_search_webview);
        activity = this;
        searchLayout = (RelativeLayout) findViewById(R.id.searchlayout);
        searchText = (EditText) findViewById(R.id.searchtext);
        // Puts the cursor after the existing text whenever the field gains focus, so typing
        // appends to the current query.
        searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchText.setSelection(searchText.getText().length());
                }
            }
        });
        // The field is not typed into directly: both it and its surrounding layout open the
        // history popup, where the typing happens.
        searchText.setCursorVisible(false);
        searchText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showHistoryPopup(searchText);
            }
        });
        searchLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showHistoryPopup(searchText);
            }
        });
        webView = (ProgressWebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // The WebView does not handle downloads itself; http and https links go to an external
        // ACTION_VIEW activity, and any other scheme or a null URL is ignored.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Every navigation from the page is passed to SystemIntents.openUri, and returning
            // true stops the WebView from loading it, so the WebView only shows URLs this activity
            // loads. A URL carrying "&minwz=" or "&maxwz=" is first logged as a grid or banner ad
            // click, with the text after the first marker as the type: "...&minwz=abc" logs type
            // "abc". When both markers appear, only the grid event is logged.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.contains("&minwz=")||url.contains("&maxwz=")){
                	if(url.contains("&minwz=")){
                		String type=url.split("&minwz=")[1];
                		HashMap<String, String> property=new HashMap<String, String>();
                		property.put("type", type);
                		MobclickAgent.onEvent(getApplicationContext(), "search_grid_ad_click", property);
                	}else if(url.contains("&maxwz=")){
                		String type=url.split("&maxwz=")[1];
                		HashMap<String, String> property=new HashMap<String, String>();
                		property.put("type", type);
                		MobclickAgent.onEvent(getApplicationContext(), "search_banner_ad_click", property);
                	}
                }
                SystemIntents.openUri(SearchWebViewActivity.this, url);
                return true;
            }
        });

        // Without a network, the bundled failure page is shown instead of the search page.
        if (ConnectionChecker.isNetworkAvailable(getApplicationContext())) {
            webView.loadUrl(buildSearchUrl());
        } else {
            webView.loadUrl("file:///android_asset/webfail.html");
        }
    }

    protected void onResume() {
        super.onResume();
        // Each return to the screen counts as being on the home page, so Back right after resuming
        // finishes the activity. It also logs a search box page-show event.
        showingHome = true;
        HashMap<String, String> property=new HashMap<String, String>();
		property.put("type", "pageshow");
		MobclickAgent.onEvent(getApplicationContext(), "search_box", property);
    }

    /**
     * After a query, Back reloads the home search URL and stays open, or finishes if offline. On
     * the home page, Back finishes.
     */
    public void onBackPressed() {
        if (!showingHome) {
            showingHome = true;

            if (ConnectionChecker.isNetworkAvailable(getApplicationContext()))
                webView.loadUrl(buildSearchUrl());
            else
                finish();
        } else {
            finish();
        }

    }

    /**
     * Builds the home search URL by appending a query string: the network operator code as mcc,
     * the ThemeManager language, the Android release, a fixed ad count of 10, the ThemeManager
     * country code as ned, and a fixed ad unit name.
     */
    private String buildSearchUrl() {
        String url = "http://portal.example/Search.html";
        String imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperator();
        // ThemeManager.init runs before each getter here, as it also does in fetchJumpUrl.
        ThemeManager.init();
        String lang = ThemeManager.getLanguage();
        String os_v = android.os.Build.VERSION.RELEASE;
        int ad_num = 10;
        ThemeManager.init();
        String ned = ThemeManager.getCountryCode();
        String ad_unit = "abroadpink_search";
        String queryString = "?mcc=" + imei + "&language=" + lang + "&os_version=" + os_v
                + "&ad_num=" + ad_num + "&ned=" + ned + "&ad_unit=" + ad_unit;

        return url + queryString;
    }



    /**
     * Opens a full-screen focusable popup (-1 is MATCH_PARENT for width and height) holding a
     * CustomAutoCompleteView seeded with the search bar's text and up to five history entries.
     */
    final void showHistoryPopup(EditText editText) {

        View inputWindow = LayoutInflater.from(this).inflate(
                R.layout.dialog_select_autocomplete, null);
        this.autoComplete = ((CustomAutoCompleteView) inputWindow
                .findViewById(R.id.CustomAutoCompleteView));
        loadHistory();
        this.mSuggestionAdapter = new HistoryAdapter(this, this.list);
        this.autoComplete.setAdapter(this.mSuggestionAdapter);
        this.autoComplete.setInitValue(editText.getText());
        final PopupWindow window = new PopupWindow(inputWindow, -1, -1, true);
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);//关闭输入法再点击弹出输入法所需代码

        window.setTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOnDismissListener(new WindowDismissListener());
        window.showAtLocation(getCurrentFocus(), Gravity.CENTER, 0, 0);

        // After 300 ms the soft keyboard is toggled open, giving the popup time to appear and take
        // focus first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//打开输入法所需代码
            }
        }, 300);
        // On selection the popup closes at once while a background thread saves history and
        // resolves the URL. fetchJumpUrl makes a blocking network request, which has to stay off
        // the main thread.
        this.autoComplete
                .setOnValueSelectedListener(new CustomAutoCompleteView.OnValueSelectedListener() {
                    public void onValueSelected(final String value) {
                        new Thread() {
                            public void run() {
                                super.run();
                                // An empty value does nothing at all; it does not even clear
                                // showingHome.
                                if (!value.isEmpty()) {
                                    SharedPreferences shared = getSharedPreferences(
                                            "network_url", MODE_PRIVATE);
                                    String tempStr = shared.getString(
                                            "history", "");
                                    // History is one string of values, each followed by a comma,
                                    // newest first. With "cat,dog," stored, choosing "bird" gives
                                    // "bird,cat,dog,". Choosing "dog" leaves it unchanged, so a
                                    // repeated query is not moved to the front.
                                    String strIDs = value + ",";
                                    if (!tempStr.contains(strIDs)) {
                                        StringBuilder history = new StringBuilder(
                                                tempStr);
                                        history.insert(0, strIDs);
                                        shared.edit()
                                                .putString("history",
                                                        history.toString())
                                                .commit();
                                    }
                                    // Set before the load so that Back returns to the home page.
                                    showingHome = false;
                                    if (ConnectionChecker.isNetworkAvailable(getApplicationContext())) {
                                        // A null from fetchJumpUrl, meaning no usable server
                                        // answer, falls back to the bundled failure page. The
                                        // query is still written to the search bar through message
                                        // 0.
                                        String jumpUrl = fetchJumpUrl(value);
                                        if (jumpUrl == null) {
                                            jumpUrl = "file:///android_asset/webfail.html";
                                        }
                                        Message message = uiHandler
                                                .obtainMessage(0);
                                        String[] strs = new String[] {
                                                value, jumpUrl };
                                        message.obj = strs;
                                        uiHandler.sendMessage(message);
                                    } else {
                                        // Offline, message 1 loads only the failure page and
                                        // leaves the search bar text as it was.
                                        Message message = uiHandler
                                                .obtainMessage(1);
                                        String[] strs = new String[] {
                                                value,
                                                "file:///android_asset/webfail.html" };
                                        message.obj = strs;
                                        uiHandler.sendMessage(message);
                                    }
                                }
                            }
                        }.start();

                        window.dismiss();
                    }
                });

    }

    /**
     * Asks the server for a page URL for the query, posting q with the network operator code,
     * language and Android release through LibraryStub.request. It returns data.jumpUrl only for a
     * reply shaped like {"msg":"ok","status":1,"data":{"jumpUrl":"..."}}. An empty or "null" body,
     * a status other than 1, a missing key, malformed JSON or any exception yields null, which the
     * caller replaces with the failure page.
     */
    protected final String fetchJumpUrl(String query) {
        String jumpUrl = null;
        try {
            LibraryStub libraryStub = new LibraryStub();
            libraryStub.prepare();

            RequestParams param = new RequestParams();
            String imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .getNetworkOperator();
            ThemeManager.init();
            String lang = ThemeManager.getLanguage();
            String os_v = android.os.Build.VERSION.RELEASE;
            param.put("q", query);
            param.put("mcc", imei);
            param.put("language", lang);
            param.put("os_version", os_v);

            String url = "http://portal.example/php/AdSenseJumpUrl.php";
            String result = libraryStub.request(url, param);
            // Blank bodies and the literal text "null" are skipped before parsing, leaving jumpUrl
            // null.
            if (result != null && !result.trim().equals("")
                    && !result.trim().equals("null")) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // getString throws JSONException when "msg" is absent, so such a reply also
                    // returns null even with status 1.
                    String msg = resultJson.getString("msg");
                    int status = resultJson.getInt("status");
                    if (status == 1) {
                        JSONObject dataJson = resultJson.getJSONObject(
                                "data");
                        if (dataJson != null) {
                            jumpUrl = dataJson.getString("jumpUrl");
                        }

                    }
                } catch (JSONException e) {
                    Logger.error(TAG, e);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            e.printStackTrace();
        }
        return jumpUrl;

    }

    /**
     * Adapter for the popup's suggestion list. Rows are read straight from the list it is given;
     * getItem returns null and getItemId returns 0.
     */
    final class HistoryAdapter extends BaseAdapter implements
            CustomAutoCompleteView.SearchAdapter {
        private Context context;
        private LayoutInflater inflater = null;
        private List<Map<String, Object>> items;

        public HistoryAdapter(Context context,
                List<Map<String, Object>> strings) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.items = strings;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the row tag, so findViewById runs
         * only when a row is first inflated. Click handlers are attached again on every call, so a
         * recycled row acts on its current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_search_listview,
                        null);
                holder.icon = ((ImageView) convertView
                        .findViewById(R.id.itemIcon));
                holder.text = ((TextView) convertView
                        .findViewById(R.id.itemtext));
                holder.endButton = ((ImageView) convertView
                        .findViewById(R.id.itemend));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setBackgroundResource((Integer) items.get(position)
                    .get("image"));
            holder.text
                    .setText((String) items.get(position).get("title"));
            // The end icon copies the title into the text box and puts the cursor after it, so the
            // entry can be edited before it is submitted.
            holder.endButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    autoComplete.getAutoCompleteTextView().setText(
                            (String) items.get(position).get("title"));
                    autoComplete
                            .getAutoCompleteTextView()
                            .setSelection(
                                    ((String) items.get(position).get("title"))
                                            .length());
                }
            });
            // Tapping the row itself passes its title to setCurrentValue.
            convertView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    autoComplete
                            .setCurrentValue((String) items.get(position).get(
                                    "title"));
                }
            });
            return convertView;
        }

        public Filter getFilter() {
            return null;
        }

        /**
         * Holds a row's three child views between getView calls.
         */
        public final class ViewHolder {
            public ImageView endButton;
            public ImageView icon;
            public TextView text;
        }
    }

    /**
     * Runs whenever the history popup closes, after a selection or otherwise.
     */
    final class WindowDismissListener implements PopupWindow.OnDismissListener {
        WindowDismissListener() {
        }

        public final void onDismiss() {
            // Hides the keyboard after 300 ms, then sets the window alpha back to 1.0 so the
            // activity is fully opaque.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                            .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 300);//这段代码是隐藏输入法

            WindowManager.LayoutParams layoutParams = SearchWebViewActivity.this
                    .getWindow().getAttributes();
            layoutParams.alpha = 1.0F;
            SearchWebViewActivity.this.getWindow().setAttributes(
                    layoutParams);
        }
    }

    /**
     * Reads the comma-separated history and keeps the first entries, which are the newest because
     * new values are inserted at the front. For example, "e,d,c,b,a,z," gives rows e to a; split
     * drops the trailing empty string after the last comma. Every row uses the same history icon.
     */
    private void loadHistory() {
        SharedPreferences shared = getSharedPreferences("network_url",
                MODE_PRIVATE);
        String history = shared.getString("history", "");
        String[] urls = history == "" ? new String[0] : history.split(",");
        if (urls == null) {
            list = null;
        } else {
            list = new ArrayList<Map<String, Object>>();
            // Caps the popup at five rows however long the stored history is.
            int hisNum = (urls.length < 5 ? urls.length : 5);
            for (int i = 0; i < hisNum; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("image", R.drawable.ic_history_search);
                map.put("title", urls[i]);
                if (i == 0) {
                    map.put("image", R.drawable.ic_history_search);
                } else {
                    map.put("image", R.drawable.ic_history_search);
                }
                list.add(map);
            }
        }
    }
}
