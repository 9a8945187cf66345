/*
 * Hosts a tabbed theme store. onCreate loads tab descriptors from ThemeManager, or falls back to
 * six built-in categories, builds one ThemeShopFragment per tab, and shows them in a ViewPager
 * joined to a scrollable TabLayout. Page changes are debounced through a Handler that, after a
 * delay scaled to how far the user jumped, hands the visible fragment its tab's sort id. Broadcast
 * receivers route download progress, purchase and download results, theme-update downloads and
 * config changes to the fragment at currentPosition. downloadProgressReceiver lives from onResume
 * to onPause, and the other two receivers from onCreate to onDestroy.
 */
package com.calbevex.easytouch.ui350;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calbevex.common.download.exception.NetworkException;
import com.calbevex.common.download.exception.ServerException;
import com.calbevex.easytouch.Application;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.pink.adapter350.ThemeShowAdapter;
import com.calbevex.easytouch.pink.bean.NameHolder;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.permission.PermissionActivity;
import com.calbevex.easytouch.pink.permission.PermissionCallback;
import com.calbevex.easytouch.pink.ui.ThemeShopFragment;
import com.calbevex.easytouch.pink.ui.ThemeInstallThread;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.FileUtils;
import com.calbevex.easytouch.pink.util.ImageLoaderHolder;
import com.calbevex.easytouch.pink.util.SharedState;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.LifecycleTracker;
import com.calbevex.simpletools.common.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * The activity is its own page-change listener and click listener, so onPageSelected,
 * onPageScrollStateChanged and onClick below are wired up in onCreate.
 */
@SuppressLint("NewApi")
public class ThemeShopActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
    private Context context;
	protected ViewPager viewPager;
	private TabLayout tabLayout;
	private List<String> tabTitles;
	private ArrayList<ThemeShopFragment> fragments;
	/**
	 * Index of the selected page. It starts at 0, can be overridden by the "tab" intent extra, and
	 * is updated in onPageSelected; the handler and every receiver use it to find the fragment to
	 * act on.
	 */
	protected int currentPosition = 0;
	/**
	 * Kept in the same order and length as fragments, so tabs.get(i).sortId belongs to the
	 * fragment shown at page i.
	 */
	protected ArrayList<TabInfo> tabs = new ArrayList<>();
	/**
	 * Null before onCreate builds it and again after onDestroy; the handler and the download
	 * receiver check it before touching pages.
	 */
	protected MyAdapter adapter = null;
	public String pushThemeName;
	public String messageId;
	public boolean fromPushTheme; // 是否来自推送消息的主题

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.theme_shop);

        // A "theme" screen view is sent on every creation of the activity, including re-creation.
        Tracker tracker = Application.getTracker();
        tracker.setScreenName("theme");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

		//初始化themeManager
		if (ConnectionChecker.isNetworkAvailable(getApplicationContext())) {
			// Initialisation and clearing of the theme notice flag happen here only while a
			// network is available.
			ThemeManager.init();
			ThemeManager.setThemeNotice(getApplicationContext(), false);
		}
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		// Push extras default to false and null when the launching intent does not carry them.
		fromPushTheme = getIntent().getBooleanExtra("pushtheme_flag", false);
		pushThemeName = getIntent().getStringExtra("pushtheme_name");
		messageId = getIntent().getStringExtra("messageid");

		// The busy flag is cleared on entry, set to true by updateTabs, and cleared again in
		// onDestroy.
		SharedState.busy = false;
		ThemeManager.init();
		tabs = ThemeManager.loadTabs(context);

		// An empty result from loadTabs falls back to six fixed categories with sort ids 0 to 5,
		// all shown by ThemeShopFragment.
		if (tabs.size() <= 0) {
            tabs = new ArrayList<>();
            tabs.add(new TabInfo(0, getResources().getString(R.string.str_themeshop_tag_all), ThemeShopFragment.class));
            tabs.add(new TabInfo(1, getResources().getString(R.string.str_themeshop_tag_hot), ThemeShopFragment.class));
            tabs.add(new TabInfo(2, getResources().getString(R.string.str_themeshop_tag_cartoon), ThemeShopFragment.class));
            tabs.add(new TabInfo(3, getResources().getString(R.string.str_themeshop_tag_sports), ThemeShopFragment.class));
            tabs.add(new TabInfo(4, getResources().getString(R.string.str_themeshop_tag_movies), ThemeShopFragment.class));
            tabs.add(new TabInfo(5, getResources().getString(R.string.str_themeshop_tag_holidays), ThemeShopFragment.class));
		}

		// createFragments gives the first fragment sortid -1 and the rest -100; the real sort id
		// is pushed later by the handler when a page is selected.
		fragments = createFragments(tabs);


		Intent intent = getIntent();
		if(intent != null){
			// The "tab" extra picks the start page; without it the value stays at 0.
			currentPosition = intent.getIntExtra("tab", currentPosition);
		}
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyAdapter(this, getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page, but MyAdapter has no page titles,
        // so applyTabTitles must run after this line to label the tabs that now exist.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        applyTabTitles();
		// This deprecated single-listener setter is why onCreate suppresses deprecation warnings;
		// it sets a separate slot and leaves the listener TabLayout added through
		// setupWithViewPager in place.
		viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(currentPosition, false);
		// A limit equal to the tab count keeps every page's fragment alive, so getFragmentAt
		// returns the existing fragment for any position. With the six fallback tabs the limit is
		// 6, which covers all five other pages.
		viewPager.setOffscreenPageLimit(tabs.size());
		findViewById(R.id.fab_addtheme).setOnClickListener(this);
		viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));
		viewPager.setPageMarginDrawable(R.color.color_f6);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FileUtils.configChangedAction);
        // refreshReceiver and themeUpdateReceiver are registered here and unregistered together in
        // onDestroy.
        context.registerReceiver(refreshReceiver, intentFilter);

        IntentFilter intentFilter_3 = new IntentFilter();
        intentFilter_3.addAction("com.calbevex.intent.ACTION_THEMEUPDATE_DOWNLOAD_SUCCESS");
        // On API 33 and up the update receiver is registered as not exported, so only broadcasts
        // from this app reach it; older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(themeUpdateReceiver, intentFilter_3, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(themeUpdateReceiver, intentFilter_3);
        }
	}


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
	public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onDestroy(){
		// Both receiver fields are assigned at declaration, so these checks always pass and each
		// unregister matches the registration made in onCreate.
		if(refreshReceiver != null){
			context.unregisterReceiver(refreshReceiver);
		}
		if (themeUpdateReceiver != null) {
			context.unregisterReceiver(themeUpdateReceiver);
		}

		SharedState.busy = false;

		// Clearing tabs and dropping the adapter and pager releases the references this activity
		// holds to its tabs and pages.
		if (tabs != null) {
			tabs.clear();
			tabs = null;
		}

		adapter = null;

		if (viewPager != null) {
			// Detaching the adapter makes the pager let go of its page fragments before the view
			// is torn down.
			viewPager.setAdapter(null);
			viewPager = null;
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The floating add-theme button is the only view that uses this listener.
		switch (v.getId()) {
			case R.id.fab_addtheme:
				// The editor opens only after the storage permission is granted. Both outcomes
				// broadcast ACTION_BUTTON_SHOW so the service's floating button is shown again.
				launchStoragePermission(new PermissionCallback() {
					@Override
					public void onGranted() {
						Intent intent = new Intent();
						// The target is named by a class string. REORDER_TO_FRONT brings an
						// existing editor instance forward instead of stacking a new one.
						intent.setClassName(ThemeShopActivity.this, "com.calbevex.easytouch.ui350.ThemeEditActivity");
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						ThemeShopActivity.this.startActivity(intent);
						sendBroadcast(new Intent(EasyTouchService.ACTION_BUTTON_SHOW));
					}

					@Override
					public void onDenied() {
						sendBroadcast(new Intent(EasyTouchService.ACTION_BUTTON_SHOW));
					}
				}, R.string.dialog_info_custom_theme, R.string.custom_theme_request_permission_tip);
				// The menu event is reported on every click, whatever the permission outcome.
				AnalyticsTracker.reportEventWithType(context, "theme_menu", "themeedit");

				break;
		}
	}


	/**
	 * Describes one tab: the sort id passed to its fragment, its header title, and the fragment
	 * class used to create the page lazily. Only sortId, groupId, title, sortOrder and loaded are
	 * written to a Parcel; fragment, fragmentClass and active are not.
	 */
	public static class TabInfo implements Parcelable {
        public int sortId;
        private int groupId;
		public String title = null;
        private int sortOrder;
		@SuppressWarnings("unused")
		public boolean active = false;
		public Fragment fragment = null;
		public boolean loaded = false;
		public Class fragmentClass = null;


        /**
         * sortOrder keeps its default of 0 with this constructor.
         */
        public TabInfo(int sid, int gid, String t, Class f) {
            sortId = sid;
            groupId = gid;
            title = t;
            fragmentClass = f;
        }

        /**
         * groupId keeps its default of 0 with this constructor.
         */
        public TabInfo(int sid, String t, Class f) {
            title = t;
            sortId = sid;
            sortOrder = 0;
            fragmentClass = f;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them, with loaded stored as
         * the int 1 or 0.
         */
        public TabInfo(Parcel data) {
            sortId = data.readInt();
            groupId = data.readInt();
            title = data.readString();
            sortOrder = data.readInt();
            loaded = data.readInt() == 1;
        }

        /**
         * Creates the fragment once through the class's public no-argument constructor and caches
         * it. If creation fails, the error is logged, null is returned, and the next call tries
         * again.
         */
        public Fragment getFragment() {
            if (fragment == null) {
                try {
                    fragment = (Fragment) fragmentClass.getConstructor().newInstance();
                } catch (Exception e) {
                    Logger.error("ThemeShopTestActivity", e);
                    e.printStackTrace();
                }
            }
            return fragment;
        }

		public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator<TabInfo>() {
			public TabInfo createFromParcel(Parcel data) {
				return new TabInfo(data);
			}
			public TabInfo[] newArray(int size) {
				return new TabInfo[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * This write order must match the read order in TabInfo(Parcel); changing one without the
		 * other shifts every field.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(sortId);
			dest.writeInt(groupId);
			dest.writeString(title);
			dest.writeInt(sortOrder);
			dest.writeInt(loaded ? 1 : 0);
		}
	}

	/**
	 * Pages over a fragment list whose reference updateTabs replaces directly before calling
	 * notifyDataSetChanged.
	 */
	public class MyAdapter extends FragmentStatePagerAdapter{
		Context context = null;
		ArrayList<ThemeShopFragment> fragments = new ArrayList<>();

		@Override
        public Fragment getItem(int position) {
			// FragmentStatePagerAdapter calls this only when it has no fragment for the position
			// yet, and it returns the prebuilt fragment at that index.
			return ((Fragment) fragments.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1) {
			// Routing through getFragmentAt means the pager and the activity's own lookups share
			// one path.
			return getFragmentAt(arg0, arg1);
		}

		public MyAdapter(Context context, FragmentManager fm, ArrayList<ThemeShopFragment> fragments){
			super(fm);
			this.context = context;
			this.fragments = fragments;
		}

		@Override
		public void startUpdate(View container) {
			super.startUpdate(container);
		}

		@Override
		public int getCount() {
			// A null or empty list counts as zero pages.
			return fragments != null && fragments.size() > 0 ? fragments.size() : 0;
		}

		public ThemeShopFragment getFragmentAt(ViewGroup viewPager, int position){
			// super.instantiateItem returns the fragment already tracked for the position, or adds
			// the one from getItem if there is none. The cast relies on every page being a
			// ThemeShopFragment.
			return (ThemeShopFragment) super.instantiateItem(viewPager, position);
		}
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// The debounce delay grows with the jump distance: from page 0 to 5 gives distance 5 and
		// 300 ms, 0 to 2 gives 210 ms, and 0 to 1 (or no change) gives 170 ms.
		int distance = Math.abs(arg0 - currentPosition);
        long delay;
        if (distance >= 4) {
            delay = 300;
        } else if (distance > 1 && distance < 4) {
            delay = 210;
        } else {
            delay = 170;
        }

		// currentPosition is updated before posting, so the handler reads the newly selected page.
		currentPosition = arg0;
		// Cancelling any pending message means rapid swipes load only the page the user settles
		// on.
		handler.removeMessages(10);
		handler.sendEmptyMessageDelayed(10, delay);
	}
	/**
	 * Created during activity construction with the default constructor, so it runs on the main
	 * thread's looper, where touching fragments is allowed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				if (adapter != null) {
					// The sort id comes from tabs at the same index, which relies on tabs and the
					// adapter's fragments staying aligned.
					adapter.getFragmentAt(viewPager, currentPosition).setSortId(tabs.get(currentPosition).sortId);
				}
			}
		}
	};
	/**
	 * Image loading pauses while the pager is dragged or settling and resumes once it is idle,
	 * which keeps scrolling smooth.
	 */
	public void onPageScrollStateChanged(int state) {
		switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				ImageLoaderHolder.initImageLoader(context).resume();
				break;

			case ViewPager.SCROLL_STATE_DRAGGING:
				ImageLoaderHolder.initImageLoader(context).pause();
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				ImageLoaderHolder.initImageLoader(context).pause();
				break;
		}
	}

	/**
	 * Handles four actions: download progress, purchase success, download success and download
	 * failure, each aimed at the fragment on the current page.
	 */
	private BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.calbevex.easytouch.pink.ACTION_THEME_DOWNLOAD_PROGRESS".equals(action)){
                final int progress = intent.getIntExtra("progress", 0);
                // A missing progress extra reads as 0; values above 100 are ignored.
                if (progress > 100) {
                    return;
                }
                // The count check keeps currentPosition inside the adapter before the page is
                // fetched.
                if(adapter != null && adapter.getCount() > currentPosition){
                    ThemeShopFragment fragmentAt = adapter.getFragmentAt(viewPager, currentPosition);
                    ThemeShowAdapter themeShowAdapter = adapter.getFragmentAt(viewPager, currentPosition).adapter;
                    if (themeShowAdapter != null) {
                        try {
                            // Redrawing the current list shows the new progress; any exception
                            // from the adapter is logged instead of crashing the receiver.
                            themeShowAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Logger.error("ThemeShopTestActivity", e);
                            e.printStackTrace();
                        }
                    }
                }
            }else if("com.calbevex.intent.ACTION_THEME_PURCHASE_SUCCESS".equals(action)){
                // The message is the formatted success string followed by ":" and the theme name.
                // The current page's fragment then installs the theme.
                PushTheme theme = (PushTheme) intent.getSerializableExtra("theme");
				int afterPosition = (Integer) intent.getSerializableExtra("position");

                String message = context.getString(R.string.updatedialog_success, theme.name) + ":" + theme.name;
                Snackbar.make(viewPager,
                        message, Snackbar.LENGTH_LONG).show();

				if (adapter != null) {
					adapter.getFragmentAt(viewPager, currentPosition).installTheme(context, theme);
				}

                String key = ThemeManager.getChannel(ThemeShopActivity.this.context);
                HashMap<String, Object> releases = new HashMap<>();
                releases.put(key, theme.id);
                releases.put("name",theme.name);

            }else if ("com.calbevex.intent.ACTION_THEME_DOWNLOAD_SUCC".equals(action)) {
				// Handled like a purchase: a snackbar, then installation through the current
				// page's fragment.
				PushTheme theme = (PushTheme) intent.getSerializableExtra("theme");
				int afterPosition = (Integer) intent.getSerializableExtra("position");

                String message = context.getString(R.string.updatedialog_success, theme.name) + ":" + theme.name;
                Snackbar.make(viewPager,
                        message, Snackbar.LENGTH_LONG).show();
				if (adapter != null) {
					adapter.getFragmentAt(viewPager, currentPosition).installTheme(context, theme);
				}

			} else if ("com.calbevex.intent.ACTION_THEME_DOWNLOAD_FAIL".equals(action)) {
				final PushTheme theme = (PushTheme) intent.getSerializableExtra("theme");
                /* deal with exepction */
                boolean shown = false;
                try {
                    // The exception class is read as a Serializable first and, if that is null,
                    // from the same key as a Parcelable.
                    Class exception = (Class) intent.getSerializableExtra("exception");
                    if (exception == null) {
                        exception = (Class) (Object) intent.getParcelableExtra("exception");
                    }
                    // Matching uses exact class equality, so subclasses get no special text. For
                    // example, SocketTimeoutException gets the time-out message, SocketException
                    // reuses that text, and an IOException subclass without its own branch gets
                    // the generic failure message.
                    if (exception != null) {
                        shown = true;
                        if (exception.equals(ServerException.class)) {
                            String message = context.getString(R.string.toast_server_error, theme.name);
                            Snackbar.make(viewPager, message, Snackbar.LENGTH_LONG).show();
                        } else if (exception.equals(ConnectTimeoutException.class) ||
                                exception.equals(SocketTimeoutException.class)) {
                            String message = context.getString(R.string.toast_socket_time_out, theme.name);
                            Snackbar.make(viewPager, message, Snackbar.LENGTH_LONG).show();
                        } else if (exception.equals(NetworkException.class) ||
                                exception.equals(HttpHostConnectException.class)) {
                            String message = context.getString(R.string.toast_network_error, theme.name);
                            Snackbar.make(viewPager, message, Snackbar.LENGTH_LONG).show();
                        } else if (exception.equals(IOException.class)) {
                            String message = context.getString(R.string.toast_io_exception, theme.name);
                            Snackbar.make(viewPager, message, Snackbar.LENGTH_LONG).show();
                        } else if (exception.equals(SocketException.class)) {
                            String message = context.getString(R.string.toast_socket_time_out, theme.name);
                            Snackbar.make(viewPager, message, Snackbar.LENGTH_LONG).show();
                        } else if (exception.equals(FileNotFoundException.class)) {
                            String message = context.getString(R.string.toast_file_not_found, theme.name);
                            Snackbar.make(viewPager, message, Snackbar.LENGTH_LONG).show();
                        } else {
                            String message = context.getString(R.string.toast_theme_download_fail, theme.name);
                            Snackbar.make(viewPager, message, Snackbar.LENGTH_LONG).show();
                        }
                    }
                    exception.toString();
                } catch (Exception e) {
                    Logger.error("ThemeShopTestActivity", e);
                    e.printStackTrace();
                }

                // After any failure, the current page is told the active theme package so it can
                // reset its install state (the flag passed is false).
                if (adapter != null) {
					ThemeShopFragment fragmentAt = adapter.getFragmentAt(viewPager, currentPosition);
					ThemeManager.init();
					String currentThemeName = ThemeManager.getCurrentThemePackage(ThemeShopActivity.this.context);
					fragmentAt.updateThemeState(currentThemeName, false);
				}

                // shown stays false when neither extra holds a class, or when reading it throws
                // first; the generic failure message then appears.
                if (!shown) {
                    String message = context.getString(R.string.toast_theme_download_fail, theme.name);
                    Snackbar.make(viewPager, message, Snackbar.LENGTH_LONG).show();
                }
			}
		}
	};


	/**
	 * Reads the download path and update bean before checking the action. On a theme-update
	 * success it starts ThemeInstallThread against the current page's fragment.
	 */
	private BroadcastReceiver themeUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context paramContext, Intent paramIntent) {
			String str = paramIntent.getAction();
			String downloadpath = (String) paramIntent.getSerializableExtra("themeupdate_download_path");
			NameHolder updateThemeBean = (NameHolder) paramIntent.getSerializableExtra("updateThemeBean");
			if ("com.calbevex.intent.ACTION_THEMEUPDATE_DOWNLOAD_SUCCESS".equals(str)) {
				ThemeShopFragment fragment = adapter.getFragmentAt(viewPager, currentPosition);
				new ThemeInstallThread(fragment, updateThemeBean, downloadpath, paramContext).start();
			}
		}
	};


	/**
	 * On a config-changed broadcast, the current page reloads its theme list.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if(FileUtils.configChangedAction.equals(action)){
                ThemeShopFragment fragment = adapter.getFragmentAt(viewPager, currentPosition);
                fragment.refreshThemes();
            }

        }
    };

	/**
	 * Registering here and unregistering in onPause means the four download actions are handled
	 * only while the activity is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        IntentFilter intentFilter_2 = new IntentFilter();
        intentFilter_2.addAction("com.calbevex.intent.ACTION_THEME_PURCHASE_SUCCESS");
        intentFilter_2.addAction("com.calbevex.intent.ACTION_THEME_DOWNLOAD_SUCC");
        intentFilter_2.addAction("com.calbevex.intent.ACTION_THEME_DOWNLOAD_FAIL");
        intentFilter_2.addAction("com.calbevex.easytouch.pink.ACTION_THEME_DOWNLOAD_PROGRESS");
        context.registerReceiver(downloadProgressReceiver, intentFilter_2);
        // Session analytics resume, paired with the pause call in onPause.
        MobclickAgent.onResume(this);
	}

	/**
	 * Replaces the tab set; an empty list is ignored. Unlike createFragments, each fragment here
	 * gets its tab's own sortId as "sortid". The adapter's list is then swapped and refreshed, the
	 * headers are rebuilt, and the busy flag is set.
	 */
	@SuppressWarnings("deprecation")
	public void updateTabs(ArrayList<TabInfo> tabs) {
		if (tabs.size() > 0) {
			this.tabs = tabs;
			ArrayList<ThemeShopFragment> list = new ArrayList<>();
			for (int i = 0; i < this.tabs.size(); i++) {
				TabInfo tabInfo = this.tabs.get(i);
				// getFragment returns the cached fragment when the tab already has one, so the
				// same instance gets new arguments.
				ThemeShopFragment fragment = (ThemeShopFragment) tabInfo.getFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("sortid", tabInfo.sortId);
				fragment.setArguments(bundle);
				list.add(fragment);
			}
			fragments = list;
			if (adapter != null) {
				adapter.fragments = fragments;
				adapter.notifyDataSetChanged();
			}
			// Headers are rebuilt after the adapter is notified so the tab count matches the new
			// page count.
			rebuildTabs();
			SharedState.busy = true;
		}
	}

    /**
     * Rebuilds the tabTitles field from the current tabs and returns it; both callers read the
     * field.
     */
    private List<String> getTabTitles() {
        tabTitles = new ArrayList<>();
        for (TabInfo t : tabs) {
            tabTitles.add(t.title);
        }
        return tabTitles;
    }

    /**
     * Relies on the tabs already created by setupWithViewPager; the title count must not exceed
     * the tab count, or getTabAt returns null.
     */
    private void applyTabTitles() {

        getTabTitles();
        for (int i = 0; i < tabTitles.size(); i++) {
            tabLayout.getTabAt(i).setText(tabTitles.get(i));
        }
	}

    /**
     * Removes every header and re-adds one per title.
     */
    private void rebuildTabs() {
        getTabTitles();
        tabLayout.removeAllTabs();
        for (int i = 0; i < tabTitles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)));
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Always non-null, so this always undoes the registration made in onResume.
		if (downloadProgressReceiver != null) {
			context.unregisterReceiver(downloadProgressReceiver);
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop are reported in matching pairs with onStop.
		LifecycleTracker.activityStarted();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LifecycleTracker.activityStopped();
	}

	@Override
	public void onBackPressed() {
		// Back closes the store directly rather than using the default handling.
		finish();
	}

		/**
		 * Example: the six fallback tabs yield sortid -1 for the first fragment and -100 for the
		 * other five.
		 */
		private static ArrayList<ThemeShopFragment> createFragments(ArrayList<TabInfo> tabs) {
		ArrayList<ThemeShopFragment> fragments = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
			TabInfo tabInfo = tabs.get(i);
			ThemeShopFragment fragment = (ThemeShopFragment) tabInfo.getFragment();
			Bundle bundle = new Bundle();
			if (i == 0) {
				bundle.putInt("sortid", -1);
			} else {
				bundle.putInt("sortid", -100);
			}
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		return fragments;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// A fixed key/value pair is stored before super saves the rest, so the saved bundle is
		// never empty.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.themeshop, menu);
		// Returning true makes the inflated themeshop menu visible.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home closes the activity, "my theme" opens behind a storage-permission request, search
	    // opens directly, and any other item goes to super.
	    int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		} else if (itemId == R.id.menu_mytheme) {
            launchStoragePermission(new PermissionCallback() {
                @Override
                public void onGranted() {
                    startActivity(new Intent(ThemeShopActivity.this, MyThemeActivity.class));
                    sendBroadcast(new Intent(EasyTouchService.ACTION_BUTTON_SHOW));
                }

                @Override
                public void onDenied() {
                    sendBroadcast(new Intent(EasyTouchService.ACTION_BUTTON_SHOW));
                }
            }, R.string.dialog_info_my_theme, R.string.my_theme_permission_tip);
		} else if(itemId == R.id.ab_search){
			startActivity(new Intent(this, ThemeSearchActivity.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}

	/**
	 * Asks PermissionActivity for WRITE_EXTERNAL_STORAGE with the storage icon and the given title
	 * and description strings; the callback decides what happens next.
	 */
	private void launchStoragePermission(PermissionCallback callback, int titleId, int descrId) {
		PermissionActivity.launch(context, callback, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				R.drawable.per_storage, titleId, descrId);
	}
}
