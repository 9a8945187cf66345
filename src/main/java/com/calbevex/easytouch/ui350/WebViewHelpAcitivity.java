/*
 * An activity that hosts the online help page in a WebView, choosing the Chinese or the English
 * page from the device language. The WebView stays hidden behind a status text until HelpWebClient
 * reports a page finished without an error. Every callback posts its view change to a Handler
 * created on the main thread. The JavaScript interface "myObj" stays attached only while
 * navigation targets an https page on HELP_HOST.
 */
package com.calbevex.easytouch.ui350;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.WebAppInterface;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;

public class WebViewHelpAcitivity extends BaseActivity {
    private static final String tag = "WebViewHelpAcitivity";
    /**
     * Host shared by the two help page URLs and by the isHelpPage check.
     */
    private static final String HELP_HOST = "help.example";
    private WebView webView;
    private TextView loadResultText;
    /**
     * Set by onReceivedError and cleared only in onCreate. While it is true, onPageFinished leaves
     * the WebView hidden.
     */
    private boolean hasError = false;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calbevex.easytouch.pink.R.layout.activity_webview_help);
        webView = (WebView) this.findViewById(com.calbevex.easytouch.pink.R.id.webview_help);
        // Hidden until a page finishes; the status text is shown meanwhile.
        webView.setVisibility(View.GONE);

        loadResultText = (TextView) findViewById(R.id.load_result);
        loadResultText.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new HelpWebClient());

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Online, normal HTTP caching applies; offline, cached copies are used even when stale, so
        // a page seen before can still open.
        if (ConnectionChecker.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database and the app cache share one folder under the app's private files directory.
        String appCachePath = getFilesDir().getAbsolutePath() + "/webcache";
        webView.getSettings().setDatabasePath(appCachePath);
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAppCacheEnabled(true);

        webView.addJavascriptInterface(new WebAppInterface(this), "myObj");
        String language = getResources().getConfiguration().locale.getLanguage();
        // Only the language code "zh" gets the Chinese page, whatever the region; every other
        // language gets the English page.
        if (language != null && language.equals("zh")) {
            webView.loadUrl("https://" + HELP_HOST + "/help/help-cn-fb.html");
        } else {
            webView.loadUrl("https://" + HELP_HOST + "/help/help-en.html");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayUseLogoEnabled(false);
        hasError = false;
        AnalyticsTracker.trackScreenView("help");

    }

    private static boolean isHelpPage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && HELP_HOST.equalsIgnoreCase(uri.getHost());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean mSuccess = true;
        int what = item.getItemId();
        // The toolbar's up arrow closes the activity, because setDisplayHomeAsUpEnabled was turned
        // on in onCreate.
        if (what == android.R.id.home) {
            finish();
        } else {
            mSuccess = super.onOptionsItemSelected(item);
        }
        return mSuccess;
    }

    private final class HelpWebClient extends WebViewClient {

        private HelpWebClient() {
        }

        /**
         * The interface is added or removed before the load starts, so a page's access to "myObj"
         * follows its own URL. Loading here and returning true keeps the WebView from loading the
         * URL a second time, and the view is hidden until onPageFinished shows it.
         */
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isHelpPage(url)) {
                view.addJavascriptInterface(new WebAppInterface(WebViewHelpAcitivity.this), "myObj");
            } else {
                view.removeJavascriptInterface("myObj");
            }
            view.loadUrl(url);
            view.setVisibility(View.GONE);
            return true;
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The status text shows either a loading message or a no-network message, depending on
            // connectivity when the page starts.
            handler.post(new Runnable() {
                public final void run() {
                    loadResultText.setVisibility(View.VISIBLE);
                    if (!ConnectionChecker.isNetworkAvailable(WebViewHelpAcitivity.this)) {
                        loadResultText.setText(getResources().getString(com.calbevex.easytouch.pink.R.string.error_network_not_available));
                    } else {
                        loadResultText.setText(getResources().getString(com.calbevex.easytouch.pink.R.string.loading));
                    }

                    webView.setVisibility(View.GONE);
                }
            });

            super.onPageStarted(view, url, favicon);
        }

        public final void onPageFinished(WebView view, String url) {
            handler.post(new Runnable() {
                public final void run() {
                    new StringBuilder("onPageFinished resultError=").append(hasError);
                    // The page is revealed only if no load error has been recorded.
                    if (!hasError) {
                        loadResultText.setVisibility(View.GONE);
                        loadResultText.setText("");
                        webView.setVisibility(View.VISIBLE);
                    }

                }
            });

            super.onPageFinished(view, url);
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The flag is set before the UI update is posted, so an onPageFinished runnable queued
            // after this sees the error and keeps the page hidden.
            hasError = true;
            handler.post(new Runnable() {
                public final void run() {
                    loadResultText.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    // With a connection the generic load-failure text is shown; without one the
                    // no-network text is shown.
                    if (ConnectionChecker.isNetworkAvailable(WebViewHelpAcitivity.this)) {
                        loadResultText.setText(getResources().getString(com.calbevex.easytouch.pink.R.string.load_theme_edit_icon_network_error));
                    } else {
                        loadResultText.setText(getResources().getString(com.calbevex.easytouch.pink.R.string.error_network_not_available));
                    }

                }
            });
            new StringBuilder("onReceivedError errorCode = ").append(errorCode).append("----description=").append(description).append("----failingUrl=").append(failingUrl);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy releases the WebView's resources when the
        // activity ends.
        webView.removeAllViews();
        webView.destroy();
    }
}
