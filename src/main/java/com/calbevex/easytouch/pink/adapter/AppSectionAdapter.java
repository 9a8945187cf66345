/*
 * Backs a list of alphabetical sections, each row holding a FullShowGridView of the apps stored
 * under that section key in sectionMap. getView builds or reuses the row and styles it by
 * position. It gives the row's grid a new AppGridAdapter only while AllAppsDialog.isScrollIdle is
 * set. The adapter also listens for grid taps and, by listType, saves a favourite, a gesture
 * action or a notification item, toggles a selection, forwards the app, or launches it. Results go
 * back through the Handler given to setHandler, which must be set before any tap because every tap
 * branch uses it. The static selectionState is shared with AppGridAdapter and drives the selection
 * marks.
 */
package com.calbevex.easytouch.pink.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.calbevex.easytouch.AllAppsDialog;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.easytouch.pink.bean.ActionItem;
import com.calbevex.easytouch.pink.bean.AppInfo;
import com.calbevex.easytouch.pink.bean.NotificationItem;
import com.calbevex.easytouch.pink.notification.ForegroundNotificationManager;
import com.calbevex.easytouch.pink.notify.CustomNotificationPanel;
import com.calbevex.easytouch.pink.ui.FullShowGridView;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public final class AppSectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private ArrayList<String> sectionKeys;
    private String categoryKey;
    private int listType;
    /**
     * Maps each section key to its apps; a key absent from the map binds an empty grid.
     */
    public HashMap<String, ArrayList<AppInfo>> sectionMap;
    /**
     * Overwritten on every getView with the list of the row just bound.
     */
    public ArrayList<AppInfo> apps;
    public ArrayList<String> selectedPackages;
    public Context context;
    private Handler handler;
    /**
     * Shared by every instance and read by AppGridAdapter: 0 marks all apps selected, 1 marks
     * none, other values mark only the packages in selectedPackages.
     */
    public static int selectionState = 0;
    /**
     * Holds the last view returned for each position; getItem hands these back instead of app
     * data.
     */
    private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
    public final class AppSectionHolder {
        public FullShowGridView gridView;
        public Button firstLetter;
        public String sectionName;
    }

    /**
     * The new state takes effect as grid cells are next bound.
     */
    public static void setSelectionState(int state) {
        selectionState = state;
    }

    public AppSectionAdapter(HashMap<String, ArrayList<AppInfo>> sectionMap,
            ArrayList<String> sectionKeys, Context context, int listType, String categoryKey) {
        this.sectionMap = sectionMap;
        this.context = context;
        this.sectionKeys = sectionKeys;
        this.listType = listType;
        this.categoryKey = categoryKey;
    }

    /**
     * The state argument overwrites the shared static selectionState, which affects every
     * AppGridAdapter cell bound afterwards.
     */
    public AppSectionAdapter(HashMap<String, ArrayList<AppInfo>> sectionMap, ArrayList<String> sectionKeys,
            Context context, int listType, String categoryKey, ArrayList<String> selectedPackages, int state) {
        this.sectionMap = sectionMap;
        this.context = context;
        this.sectionKeys = sectionKeys;
        this.listType = listType;
        this.categoryKey = categoryKey;
        this.selectedPackages = selectedPackages;
        selectionState = state;
    }

    /**
     * Called for a tap on an app inside any section grid; parent is that grid, so
     * getItemAtPosition returns the AppInfo bound by its AppGridAdapter. A listType not matched by
     * the earlier branches falls to the last branch, which launches the app.
     */
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Saves the app as a favourite under categoryKey and sends 1002. It then has the service
        // reopen the favourites panel.
        if (listType == 1010) {
            AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
            AssistiveTouchLogic.getInstance().saveFavoriteApp(context.getApplicationContext()
                    , categoryKey, appInfo.resolveInfo.activityInfo.packageName
                    , appInfo.resolveInfo.activityInfo.name);
            handler.sendEmptyMessage(1002);
            Intent intent = new Intent(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON);
            intent.putExtra("panel_id", R.id.lay_favor);
            context.sendBroadcast(intent);
        } else if (listType == 1014) {
            AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
            MainPanelLogic.getInstance().setFavorite(context.getApplicationContext()
                    , categoryKey, appInfo.resolveInfo.activityInfo.packageName
                    , appInfo.resolveInfo.activityInfo.name);
            handler.sendEmptyMessage(1014);
            // The handler receives 1014 at once and 10000 half a second later.
            handler.sendEmptyMessageDelayed(10000, 500);
        } else if (listType == 1015) {
            AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
            ActionItem action = new ActionItem();
            // categoryKey must hold a decimal integer here; otherwise parseInt throws
            // NumberFormatException out of the tap.
            action.position = Integer.parseInt(categoryKey);
            action.action = 1000;
            PreferenceHelper.putBoolean("action_open_app", true);
            action.packageName = appInfo.resolveInfo.activityInfo.packageName;
            int sourceId = action.position;
            MobclickAgent.onEvent(context, "change_gestures");
            AssistiveTouchLogic.getInstance().saveClickAction(action);
            handler.sendEmptyMessage(1016);
        } else if (listType == 1012) {
            ResolveInfo resolveInfo = ((AppInfo) parent.getAdapter().getItem(position)).resolveInfo;
            // This branch requires context to be an Activity; the slot number comes from the
            // position extra of its launching intent, or 0 if that extra is absent.
            Activity  act = (Activity) context;
            Intent currIntent = act.getIntent();
            NotificationItem notificationItem = new NotificationItem();
            notificationItem.type = currIntent.getIntExtra("position", 0);
            notificationItem.kind = 100;
            notificationItem.packageName = resolveInfo.activityInfo.packageName;
            notificationItem.className = resolveInfo.activityInfo.name;
            CustomNotificationPanel.saveItem(context.getApplicationContext(), notificationItem);
            ForegroundNotificationManager.getInstance(context).saveNotificationType(3);
            // The change broadcast is posted 100 ms later on the handler's thread, after the item
            // and the notification type have been saved.
            this.handler.postDelayed(new Runnable() {
				
				public final void run() {
		            Intent intent = new Intent(CustomNotificationPanel.ACTION_CUSTOM_CHANGED);
		            context.sendBroadcast(intent);					
				}
			}, 100);

            MobclickAgent.onEvent(context, "change_advanced");
            handler.sendEmptyMessage(1002);
        } else if (listType == 1013) {
            AppInfo appInfo = (AppInfo) parent.getAdapter().getItem(position);
            int viewSelect = 0;
            // The tapped cell's tag is the AppGridHolder set by AppGridAdapter, so the mark can be
            // flipped in place.
            AppGridAdapter.AppGridHolder holder = (AppGridAdapter.AppGridHolder) view.getTag();
            String packageName = appInfo.resolveInfo.activityInfo.packageName;
            // isShown is false when the mark or any ancestor is hidden, so a hidden mark is turned
            // on and viewSelect becomes 1.
            if (holder.selectIcon.isShown()) {
                holder.selectIcon.setVisibility(View.GONE);
                viewSelect = 0;
            } else {
                holder.selectIcon.setVisibility(View.VISIBLE);
                viewSelect = 1;
            }
            // arg1 carries 1 for selected or 0 for deselected, and obj carries the package name.
            Message msg = handler.obtainMessage(1013);
            msg.arg1 = viewSelect;
            msg.obj = packageName;
            handler.sendMessage(msg);
        }  else if (listType == 1115) {
            AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
            // The whole AppInfo is passed on as obj.
            Message msg = Message.obtain();
            msg.what = 1115;
            msg.obj = appInfo;
            handler.sendMessage(msg);
        } else {
            try {
                AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(appInfo.resolveInfo.activityInfo.packageName,
                        appInfo.resolveInfo.activityInfo.name));
                // One specific contacts activity name is replaced by another activity in the same
                // package before the launch.
                if (appInfo.resolveInfo.activityInfo.name.equals("com.lewa.PIM.contacts.activities.PeopleActivity")) {
                    intent.setComponent(new ComponentName(appInfo.resolveInfo.activityInfo.packageName,
                            "com.lewa.PIM.contacts.activities.ContactsEntryActivity"));
                }
                // NEW_TASK is required when context is not an Activity; CLEAR_TASK clears the
                // target task before the activity starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                handler.sendEmptyMessage(1002);
            } catch (SecurityException e) {
            	Logger.error(TAG, e);
                e.printStackTrace();
            } catch (Exception e) {
            	Logger.error(TAG, e);
                e.printStackTrace();
            }
        }
    }

    public final int getCount() {
        return sectionKeys.size();
    }

    /**
     * Returns the row View cached for the position, or null before any row is bound, rather than
     * section data.
     */
    public final Object getItem(int position) {
        if (viewCache.size() == 0) {
            return null;
        }
        return viewCache.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        AppSectionHolder holder;
        View view = convertView;
        // Row 0 with the key "*" is the special top section and uses its own layout.
        final String sectionKey = sectionKeys.get(position);
        if (view == null) {
            if (position == 0 && "*".equals(sectionKey)) {
                view = View.inflate(context, R.layout.all_apps_list_view_item, null);
            } else {
                view = View.inflate(context, R.layout.all_apps_list_view_item_other, null);
            }
            holder = new AppSectionHolder();
            holder.gridView = (FullShowGridView) view.findViewById(R.id.gv);
            holder.gridView.setOnItemClickListener(this);
            // A long press opens the system app details screen for the app, except in listTypes
            // 1013, 1010 and 1014, where it does nothing. It returns true in every case.
            holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                	if (listType != 1013 && listType != 1010 && listType != 1014) {
                    AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
                    Context context = AppSectionAdapter.this.context;
                    String packageName = appInfo.resolveInfo.activityInfo.packageName;
                    // 打开应用详情设置页
                    Intent detailsIntent = new Intent();
                    String scheme = "package";
                    int apiLevel = Build.VERSION.SDK_INT;
                    // API 9 and later use the APPLICATION_DETAILS_SETTINGS action with a package:
                    // URI. Older releases start the settings app's details activity with the
                    // package in an extra, whose key differs on API 8.
                    if(apiLevel >= 9) {
                        detailsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts(scheme, packageName, null);
                        detailsIntent.setData(uri);
                    } else {
                        final String appPkgName = (apiLevel == 8 ? "pkg"
                                : "com.android.settings.ApplicationPkgName");
                        final String appDetailPkgName = (apiLevel == 8 ? "com.android.settings.InstalledAppDetails"
                                : "com.android.settings.InstalledAppDetails");
                        detailsIntent.setAction(Intent.ACTION_VIEW);
                        detailsIntent.setClassName("com.android.settings", appDetailPkgName);
                        detailsIntent.putExtra(appPkgName, packageName);
                    }
                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(detailsIntent);
                    // The fade transition can only be applied when context is an Activity.
                    if (context instanceof Activity) {
                		Activity act = (Activity)context;
                		act.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                    }
                    handler.sendEmptyMessage(1002);
                }
                    return true;
                }
            });

            // A touch on empty grid space sends 1001 if a handler is set.
            holder.gridView.setOnTouchInvalidPositionListener(new FullShowGridView.OnTouchInvalidPositionListener() {
                public final boolean onTouchInvalidPosition() {
                    if (handler != null) {
                        handler.sendEmptyMessage(1001);
                    }
                    return false;
                }
            });
            holder.firstLetter = (Button) view.findViewById(R.id.iv_all_apps_first_letter);
            // sectionName is recorded only when the row is first built.
            holder.sectionName = sectionKey;
            view.setTag(holder);
        } else {
            holder = (AppSectionHolder) view.getTag();
        }
        // Rounded backgrounds stack the rows as one block: the first real section gets the top
        // piece, the last gets the bottom and the others get the middle. With keys
        // ["*","A","B","C"], "*" gets none, A gets first, B center and C last. With ["A"] alone, A
        // gets the first piece because that test comes before the last one.
        if (!(position == 0 && "*".equals(sectionKey))) {
            if (sectionKeys.get(0).equals("*")){
                if (position == 1) {
                    view.setBackgroundResource(R.drawable.search_app_first_background);
                } else if (position == sectionKeys.size() - 1) {
                    view.setBackgroundResource(R.drawable.search_app_last_background);
                } else {
                    view.setBackgroundResource(R.drawable.search_app_center_background);
                }
            } else {
                if (position == 0) {
                    view.setBackgroundResource(R.drawable.search_app_first_background);
                } else if (position == sectionKeys.size() - 1) {
                    view.setBackgroundResource(R.drawable.search_app_last_background);
                } else {
                    view.setBackgroundResource(R.drawable.search_app_center_background);
                }
            }
        } else {
            // The "*" row has its background cleared, so a reused view does not keep a section
            // piece.
            view.setBackgroundResource(0);
        }
        // The "*" section shows a picture instead of a letter. Other sections show their key and
        // drop any background; that step is wrapped in try, so a failure is only logged.
        if ("*".equals(sectionKey)) {
            holder.firstLetter.setBackgroundResource(R.drawable.recent_background_big);
            holder.firstLetter.setText(""); // 清空首字母
        } else {
            holder.firstLetter.setText(sectionKey);
            try {
            holder.firstLetter.setBackgroundDrawable(null);
            } catch(Exception e) {
            	Logger.error(TAG, e);
            	e.printStackTrace();
            }
        }
        apps = sectionMap.get(sectionKeys.get(position));
        // While the list is scrolling no adapter is set, so a reused row keeps the grid adapter of
        // its earlier section until it is bound again while idle.
        if (AllAppsDialog.isScrollIdle) {
            if (listType == 1013) {
                // Missing lists are replaced by empty ones so AppGridAdapter can count them.
                if (apps == null) {
                    apps = new ArrayList<AppInfo>();
                }
                if (selectedPackages == null) {
                    selectedPackages = new ArrayList<String>();
                }
                holder.gridView.setAdapter(new AppGridAdapter(apps, context, selectedPackages, selectionState, listType));
            } else {
                if (apps == null) {
                    apps = new ArrayList<AppInfo>();
                }
                holder.gridView.setAdapter(new AppGridAdapter(apps, context, listType));
            }
        }
        
        // Records the view under this position for getItem; an older entry stays even after its
        // view is reused for another position.
        viewCache.put(position, view);
        return view;
    }

    private static final String TAG = "ListAdapter";

    /**
     * A null argument is ignored, so a handler that is already set cannot be cleared through this
     * method.
     */
    public final void setHandler(Handler handler){
        if(handler != null){
    		this.handler = handler;
    	}
    }
}
