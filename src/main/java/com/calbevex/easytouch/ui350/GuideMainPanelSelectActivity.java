/*
 * Lets the user choose which quick action fills one slot of a floating main panel, then saves the
 * choice and closes. The slot arrives as the serializable extra "main_panel_bean", and
 * "from_where" picks a mode: 1 hides the floating button and watches the home key, 2 runs a guided
 * demo, and other values do neither. Tapping a grid item or a category header is delayed 230 ms,
 * then writes the new position to preferences, broadcasts ACTION_MAIN_PANEL_CHANGED and finishes.
 * In mode 2, after the first layout a FloatWindow pointer is shown over the grid, descriptions
 * flash, and the activity finishes by itself.
 */
package com.calbevex.easytouch.ui350;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.AllAppsDialog;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.helper.FiveStarLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.guide.FloatWindow;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.util.HapticUtils;
import com.calbevex.easytouch.pink.ui.ETMarqueeTextView;
import com.calbevex.easytouch.pink.ui.NoScrollGridView21;
import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.adapter.ItemListAdapter;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.log.StringUtils;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class GuideMainPanelSelectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GuideMainPanelSelectActivity.class.getSimpleName();
    /**
     * Private and never reassigned in this class, so every preference key built here uses 1 and
     * the rating prompt always takes its "main_panel_2" branch.
     */
    private static int panelIndex = 1;
    /**
     * Grid of general actions; in guide mode it also anchors the pointer and has its adapter
     * swapped.
     */
    NoScrollGridView21 mainPanelGrid;
    /**
     * Kept as a field so showGuideAtPosition can rebind the same list to ItemDescAdapter and back
     * to ItemAdapter.
     */
    ArrayList<QuickAction> mainItems;
    /**
     * Set only by the shortcut header; onStop reads it to skip the cancel or show broadcast.
     */
    protected boolean shortcutSelected;
    /**
     * Application context handed to AllAppsDialog, so the dialog does not hold this activity,
     * which finishes right after.
     */
    private Context appContext;
    private RelativeLayout contactsLayout;
    private View selectAppLayout;
    private View needRootLayout;
    private NoScrollGridView21 rootGrid;
    private View settingsLayout;
    private NoScrollGridView21 settingsGrid;
    private View toolboxLayout;
    private NoScrollGridView21 toolboxGrid;
    private View cameraLayout;
    private NoScrollGridView21 cameraGrid;
    private View mobilePhoneLayout;
    private NoScrollGridView21 mobilePhoneGrid;
    private ImageView closeButton;
    /**
     * Slot being edited; the apply methods overwrite its position, and its type forms part of the
     * preference key. It is read from the intent in onCreate and again in onNewIntent.
     */
    private QuickAction selectedBean;
    /**
     * 1 and 2 select the modes described above; the value comes from the launching intent and is
     * read only once, in onCreate.
     */
    int fromWhere = 0;
    /**
     * Set by homeKeyReceiver, then read and cleared in onStop to choose between a forced show and
     * a cancel broadcast.
     */
    private boolean homeKeyPressed = false;
    /**
     * Registered only in mode 1, between onStart and onStop, for ACTION_CLOSE_SYSTEM_DIALOGS.
     */
    BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {

            if (intent != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {

                // The "reason" extra tells the cause; "globalactions" is ignored, and "homekey" is
                // recorded and forwarded to the service.
                if (!"globalactions".equals(intent.getStringExtra("reason"))) {
                    if ("homekey".equals(intent.getStringExtra("reason"))) {
                        homeKeyPressed = true;
                        Intent intent2 = new Intent();
                        intent2.setAction(EasyTouchService.ACTION_HOME_KEY_PRESSED);
                        context.sendBroadcast(intent2);

                    } else "recentapps".equals(intent.getStringExtra("reason"));
                }
            }

        }
    };

    /**
     * Decides whether to show the rating prompt after a choice; created at the end of onCreate.
     */
    private FiveStarLogic praiseHelper;
    /**
     * Set only in mode 2, so showGuideAtPosition and the hide in onDestroy must run only in that
     * mode.
     */
    private FloatWindow guideManager;

    /**
     * Registered only in mode 2; ends the activity when the guide sends its close action.
     */
    BroadcastReceiver guideCloseReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String actionString = intent.getAction();

            // Both actions are in the filter, but only the close action leads to finish; the
            // edit-notify action does nothing here.
            if (!"com.calbevex.easytouch.guide.edit.notify".equals(actionString)
                    && "com.calbevex.easytouch.guide.close".equals(actionString)) {
                finish();
            }

        }
    };
    /**
     * One listener shared by all six grids; each clicked item carries only its position, which is
     * copied into the slot.
     */
    AdapterView.OnItemClickListener itemClickListener;
    /**
     * Created with the activity on the main thread, so every posted delay below runs on the UI
     * thread.
     */
    Handler handler = new Handler();
    private RelativeLayout shortcutLayout;
    /**
     * Set only by the app header; read in onStop like shortcutSelected.
     */
    private boolean appSelected = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        overridePendingTransition(R.anim.fade_in_quick, R.anim.fade_out);
        // setFinishOnTouchOutside exists only from API 11, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(true);
        }
        setContentView(R.layout.activity_main_panel_select);
        selectedBean = (QuickAction) this.getIntent().getSerializableExtra(
                "main_panel_bean");

        // The item is read at tap time, but the slot is updated after 230 ms, the same delay
        // onClick uses; any exception is logged instead of crashing the activity.
        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view,
                                          int pos, long id) {
                final QuickAction item = (QuickAction) adapterView.getItemAtPosition(pos);

                handler.postDelayed(new Runnable() {

                    @Override
                    public final void run() {
                        try {
                            applyBeanSelection(selectedBean, item);
                        } catch (Exception e) {
                            Logger.logException(TAG, e);
                            e.printStackTrace();
                        }
                    }
                }, 230);
            }
        };
        fromWhere = getIntent().getIntExtra("from_where", 0);
        if (fromWhere == 2) {

            // Guide mode also raises the shared flag that onDestroy lowers again.
            guideManager = FloatWindow.getInstance();
            BootGuideDialog.isGestureSetupDone = true;
        }

        contactsLayout = (RelativeLayout) findViewById(R.id.rl_contacts);
        mainPanelGrid = (NoScrollGridView21) findViewById(R.id.lv_main_panel_item);
        mainPanelGrid.setOnItemClickListener(itemClickListener);
        try {
            // Screens 800 px wide or less hide the contacts block; for example, 720 px hides it
            // and 1080 px keeps it.
            if (this.getResources().getDisplayMetrics().widthPixels <= 800) {
                contactsLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            MobclickAgent.reportError(appContext, e);
            e.printStackTrace();
        }
        if (fromWhere == 2) {

            // The pointer position needs real on-screen coordinates, which exist only after
            // layout, so the work waits for the first global layout.
            mainPanelGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public final void onGlobalLayout() {
                            // The guide may have closed already; finish is requested, but the
                            // pointer is still scheduled, and the posted task checks again.
                            if (!BootGuideDialog.isGuideShowing) {
                                finish();
                            }
                            if (fromWhere == 2) {
                                int x, y, itemHeight;
                                // Worked example: grid at (40, 300), width 800, item height 144
                                // gives x = 40 + 200 = 240 and y = 300 + 216 = 516. Note that
                                // posWindow2Height holds the grid's width.
                                itemHeight = measureItemHeight();
                                int[] position = new int[2];
                                mainPanelGrid.getLocationInWindow(position);
                                int posWindow2Height = mainPanelGrid.getWidth();
                                x = position[0] + posWindow2Height / 4;
                                y = position[1] + itemHeight * 3 / 2;
                                // Waits a further 500 ms before the pointer shows, and bails out
                                // if the guide ended meanwhile.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public final void run() {
                                        if (!BootGuideDialog.isGuideShowing) {
                                            finish();
                                            return;
                                        }
                                        String locale = getResources()
                                                .getConfiguration().locale
                                                .getLanguage();
                                        // For Arabic the point (-1, -1) is passed instead of the
                                        // computed one.
                                        if (locale != null
                                                && !locale.equalsIgnoreCase("ar")) {
                                            showGuideAtPosition(x, y);
                                        } else {
                                            showGuideAtPosition(-1, -1);
                                        }
                                    }

                                }, 500);
                            }
                            // Removed after the first call, so the pointer is scheduled once even
                            // though layout passes repeat.
                            mainPanelGrid.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                    });
        }

        ThemeManager.init();
        String currentLocal = ThemeManager.getLanguage();
        // The fields are typed View, so the casts only check the view class; in Arabic the headers
        // must be RelativeLayout and otherwise LinearLayout, and a mismatch throws
        // ClassCastException here.
        if (currentLocal.equals("ar")) {
            selectAppLayout = (RelativeLayout) findViewById(R.id.ll_select_app);
            needRootLayout = (RelativeLayout) findViewById(R.id.ll_need_root);
            settingsLayout = (RelativeLayout) findViewById(R.id.ll_settings);
            toolboxLayout = (RelativeLayout) findViewById(R.id.ll_toolbox);
            cameraLayout = (RelativeLayout) findViewById(R.id.ll_camera);
            mobilePhoneLayout = (RelativeLayout) findViewById(R.id.ll_mobilephone);
            shortcutLayout = (RelativeLayout) findViewById(R.id.ll_select_shortcut);
            shortcutLayout.setOnClickListener(this);
        } else {
            selectAppLayout = (RelativeLayout) findViewById(R.id.ll_select_app);
            needRootLayout = (LinearLayout) findViewById(R.id.ll_need_root);
            settingsLayout = (LinearLayout) findViewById(R.id.ll_settings);
            toolboxLayout = (LinearLayout) findViewById(R.id.ll_toolbox);
            cameraLayout = (LinearLayout) findViewById(R.id.ll_camera);
            mobilePhoneLayout = (LinearLayout) findViewById(R.id.ll_mobilephone);
            shortcutLayout = (RelativeLayout) findViewById(R.id.ll_select_shortcut);
            shortcutLayout.setOnClickListener(this);

        }
        selectAppLayout.setOnClickListener(this);
        // Focus moves to the app view when the activity opens.
        View appView = findViewById(R.id.app);
        appView.setFocusable(true);
        appView.setFocusableInTouchMode(true);
        appView.requestFocus();

        needRootLayout.setOnClickListener(this);
        rootGrid = (NoScrollGridView21) findViewById(R.id.lv_root_item);
        rootGrid.setOnItemClickListener(itemClickListener);

        settingsLayout.setOnClickListener(this);
        settingsGrid = (NoScrollGridView21) findViewById(R.id.lv_settings_item);
        settingsGrid.setOnItemClickListener(itemClickListener);

        toolboxLayout.setOnClickListener(this);
        toolboxGrid = (NoScrollGridView21) findViewById(R.id.lv_toolbox_item);
        toolboxGrid.setOnItemClickListener(itemClickListener);

        cameraLayout.setOnClickListener(this);
        cameraGrid = (NoScrollGridView21) findViewById(R.id.lv_camera_item);
        cameraGrid.setOnItemClickListener(itemClickListener);

        mobilePhoneLayout.setOnClickListener(this);
        mobilePhoneGrid = (NoScrollGridView21) findViewById(R.id.lv_mobilephone_item);
        mobilePhoneGrid.setOnItemClickListener(itemClickListener);

        closeButton = (ImageView) findViewById(R.id.bt_main_panel_close);
        closeButton.setOnClickListener(this);
        // Must run after the six grids are found, since it sets their adapters.
        populateGrids();
        praiseHelper = new FiveStarLogic(getApplicationContext());
    }

    /**
     * A reused instance refreshes only the slot; fromWhere, the receivers and the grids keep their
     * state from onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectedBean = (QuickAction) this.getIntent().getSerializableExtra(
                "main_panel_bean");
    }

    /**
     * Builds one list per category from the QuickAction id arrays, with each entry holding only a
     * position, and binds it to its grid. The loop bound length - 1 with <= covers every index, so
     * an empty array gives an empty grid. The contacts ids fill mobilePhoneGrid.
     */
    private void populateGrids() {

        // Stored in the field because showGuideAtPosition later rebinds this list.
        mainItems = new ArrayList<>();
        for (int i = 0, nLen = QuickAction.mainIdsFirst.length - 1; i <= nLen; ++i) {
            int id = QuickAction.mainIdsFirst[i];
            if (fromWhere == 2 && id == 19) { // id 19 is not offered in guide mode
                continue;
            }
            QuickAction bean = new QuickAction();
            bean.position = id;
            mainItems.add(bean);
        }
        ItemAdapter mainItemAdapter = new ItemAdapter(mainItems);
        mainPanelGrid.setAdapter(mainItemAdapter);

        ArrayList<QuickAction> rootItems = new ArrayList<>();
        for (int i = 0, nLen = QuickAction.rootIdsFirst.length - 1; i <= nLen; ++i) {
            int id = QuickAction.rootIdsFirst[i];
            QuickAction bean = new QuickAction();
            bean.position = id;
            rootItems.add(bean);
        }
        ItemAdapter rootItemAdapter = new ItemAdapter(rootItems);
        rootGrid.setAdapter(rootItemAdapter);

        ArrayList<QuickAction> settingsItems = new ArrayList<>();
        for (int i = 0, nLen = QuickAction.screenIdsFirst.length - 1; i <= nLen; ++i) {
            int id = QuickAction.screenIdsFirst[i];
            QuickAction bean = new QuickAction();
            bean.position = id;
            settingsItems.add(bean);
        }
        ItemAdapter screenItemAdapter = new ItemAdapter(settingsItems);
        settingsGrid.setAdapter(screenItemAdapter);

        ArrayList<QuickAction> toolboxItems = new ArrayList<>();
        for (int i = 0, nLen = QuickAction.toolboxIdsFirst.length - 1; i <= nLen; ++i) {
            int id = QuickAction.toolboxIdsFirst[i];
            QuickAction bean = new QuickAction();
            bean.position = id;
            toolboxItems.add(bean);
        }
        ItemAdapter toolboxItemAdapter = new ItemAdapter(toolboxItems);
        toolboxGrid.setAdapter(toolboxItemAdapter);

        ArrayList<QuickAction> cameraItems = new ArrayList<>();
        for (int i = 0, nLen = QuickAction.cameraIdsFirst.length - 1; i <= nLen; ++i) {
            int id = QuickAction.cameraIdsFirst[i];
            QuickAction bean = new QuickAction();
            bean.position = id;
            cameraItems.add(bean);
        }
        ItemAdapter cameraItemAdapter = new ItemAdapter(cameraItems);
        cameraGrid.setAdapter(cameraItemAdapter);

        ArrayList<QuickAction> contactsItems = new ArrayList<>();
        for (int i = 0, nLen = QuickAction.contactsIdsFirst.length - 1; i <= nLen; ++i) {
            int id = QuickAction.contactsIdsFirst[i];
            QuickAction bean = new QuickAction();
            bean.position = id;
            contactsItems.add(bean);
        }
        ItemAdapter contactsItemAdapter = new ItemAdapter(contactsItems);
        mobilePhoneGrid.setAdapter(contactsItemAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Mode 1 asks the service to hide the floating button quickly while this picker is
        // visible, and listens for the home key until onStop.
        if (fromWhere == 1) {
            Intent vIntent = new Intent();
            vIntent.setAction(EasyTouchService.ACTION_HIDE_FLOATBUTTON);
            vIntent.putExtra("quickhide", true);
            sendBroadcast(vIntent);

            IntentFilter filter = new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, filter);
        } else if (fromWhere == 2) {
            // Paired with the unregister in onStop, so each start and stop registers the receiver
            // once.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.calbevex.easytouch.guide.edit.notify");
            intentFilter.addAction("com.calbevex.easytouch.guide.close");
            registerReceiver(guideCloseReceiver, intentFilter);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Needs guideManager, which is set only in mode 2. After the pointer finishes, it vibrates if
     * enabled, shows descriptions for 500 ms, restores the plain grid for 500 ms, then finishes,
     * so the activity closes about one second after the callback.
     */
    public final void showGuideAtPosition(final int x, final int y) {

        FloatWindow.Callback callback = new FloatWindow.Callback() {

            @Override
            public void onFinished() {
                if (!BootGuideDialog.isGuideShowing) {
                    finish();
                }
                HapticUtils.vibrateIfEnabled(GuideMainPanelSelectActivity.this);
                ItemDescAdapter shortcutItemAdapter = new ItemDescAdapter(mainItems);
                mainPanelGrid.setAdapter(shortcutItemAdapter);
                mainPanelGrid.invalidate();

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!BootGuideDialog.isGuideShowing) {
                            finish();
                        }
                        ItemAdapter mainItemAdapter = new ItemAdapter(mainItems);
                        mainPanelGrid.setAdapter(mainItemAdapter);
                        mainPanelGrid.invalidate();
                        // 隐藏
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }

                        }, 500);

                    }
                }, 500);

            }
        };
        // Shows the pointer anchored to mainPanelGrid at (x, y); the callback above drives the
        // rest of the sequence.
        guideManager.show(this, mainPanelGrid, x, y, true, 500, callback);

    }

    /**
     * Unregistering is wrapped because it throws if the receiver was never registered.
     */
    @Override
    protected void onStop() {

        super.onStop();
        if (fromWhere == 1) {
            try {
                unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
                Logger.logException(TAG, e);
                e.printStackTrace();
            }

            // Choosing from a grid or a category header sets neither flag, so those paths also
            // reach this branch. A home press forces the floating button back; otherwise the
            // service is told the selection was cancelled.
            if (!appSelected && !shortcutSelected) {

                if (homeKeyPressed) {
                    homeKeyPressed = false;
                    Intent intent = new Intent();
                    intent.setAction(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
                    intent.putExtra("force_show", 1);
                    sendBroadcast(intent);

                } else {
                    Intent intent = new Intent(EasyTouchService.ACTION_SELECT_CANCELED);

                    sendBroadcast(intent);
                }
            }
        } else if (fromWhere == 2) {
            try {
                unregisterReceiver(guideCloseReceiver);
            } catch (Exception e) {
                Logger.logException(TAG, e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells the guide the edit step is complete, hides the pointer, and lowers the flag raised in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fromWhere == 2) {

            sendBroadcast(new Intent("com.calbevex.easytouch.guide.edit.notify.complete"));
            guideManager.hide();

            BootGuideDialog.isGestureSetupDone = false;
        }
    }

    /**
     * The view id is captured now and acted on after 230 ms. The app and shortcut headers open the
     * app list for the same slot and panel, then mark the choice so onStop sends nothing. The
     * other headers write the fixed position each one maps to.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case R.id.bt_main_panel_close:
                        finish();
                        break;
                    case R.id.ll_select_app:
                        AllAppsDialog.openFromPanel(appContext, selectedBean.type + "",
                                selectedBean, panelIndex);
                        appSelected = true;
                        finish();
                        break;
                    case R.id.ll_select_shortcut:
                        AllAppsDialog.openFromPanel(appContext, selectedBean.type + "",
                                selectedBean, panelIndex);
                        shortcutSelected = true;
                        finish();
                        break;
                    case R.id.ll_need_root:
                        applyNewType(selectedBean, 11);
                        break;
                    case R.id.ll_settings:
                        applyNewType(selectedBean, 10);
                        break;
                    case R.id.ll_toolbox:
                        applyNewType(selectedBean, 9);
                        break;
                    case R.id.ll_camera:
                        applyNewType(selectedBean, 5);
                        break;
                    case R.id.ll_mobilephone:
                        applyNewType(selectedBean, 4);
                        break;
                }
            }
        }, 230);
    }

    /**
     * Copies the chosen item's position into the slot and saves it; for example, panelIndex 1 and
     * type 3 give the key "main_panel_1_3". The service then reloads the panel from the broadcast.
     * Outside guide mode the rating prompt may appear and an analytics event is logged when it
     * does.
     */
    private synchronized void applyBeanSelection(QuickAction mainPanelBean, QuickAction quickAction) {
        new StringBuilder("onClickResponse = ").append(mainPanelBean.type);
        mainPanelBean.position = quickAction.position;
        String fin = "main_panel_" + panelIndex + "_"
                + mainPanelBean.type;

        PreferenceHelper.putInt(fin, mainPanelBean.position);
        // Position 14 additionally logs a "battery" click event.
        if (quickAction.position == 14) {
            HashMap<String, String> argsMap = new HashMap<>();
            argsMap.put("type", "battery");
            MobclickAgent.onEvent(getApplicationContext(),
                    "mainpanel_click", argsMap);
        }
        Intent intent = new Intent();
        intent.setAction(EasyTouchService.ACTION_MAIN_PANEL_CHANGED);
        sendBroadcast(intent);
        if (fromWhere != 2) {
            if (panelIndex == 0) {
                if (praiseHelper.triggerPrompt("main_panel_1")) {
                    HashMap<String, String> argsMap = new HashMap<>();
                    argsMap.put("type", "mainpanel1");
                    MobclickAgent.onEvent(getApplicationContext(),
                            "pop_praisebox", argsMap);
                }
            } else {
                if (praiseHelper.triggerPrompt("main_panel_2")) {
                    HashMap<String, String> argsMap = new HashMap<>();
                    argsMap.put("type", "mainpanel2");
                    MobclickAgent.onEvent(getApplicationContext(),
                            "pop_praisebox", argsMap);
                }
            }
        }

        finish();
    }

    /**
     * Same save, broadcast, prompt and finish as applyBeanSelection, but with a fixed position
     * from a category header and without the battery event.
     */
    private synchronized void applyNewType(QuickAction mainPanelBean, int position) {
        new StringBuilder("setNewType mainPanelBean.index = ").append(mainPanelBean.type);
        mainPanelBean.position = position;
        String fin = "main_panel_" + panelIndex + "_"
                + mainPanelBean.type;
        PreferenceHelper.putInt(fin, mainPanelBean.position);

        Intent intent = new Intent();
        intent.setAction(EasyTouchService.ACTION_MAIN_PANEL_CHANGED);
        sendBroadcast(intent);
        if (fromWhere != 2) {
            if (panelIndex == 0) {
                if (praiseHelper.triggerPrompt("main_panel_1")) {
                    HashMap<String, String> argsMap = new HashMap<>();
                    argsMap.put("type", "mainpanel1");
                    MobclickAgent.onEvent(getApplicationContext(),
                            "pop_praisebox", argsMap);
                }
            } else {
                if (praiseHelper.triggerPrompt("main_panel_2")) {
                    HashMap<String, String> argsMap = new HashMap<>();
                    argsMap.put("type", "mainpanel2");
                    MobclickAgent.onEvent(getApplicationContext(),
                            "pop_praisebox", argsMap);
                }
            }
        }
        finish();
    }

    /**
     * Builds row 0 through the adapter and measures it with both specs unspecified, giving its
     * natural height. Without layout params, or on any exception such as an empty grid or a
     * different adapter class, it falls back to 72 dp, about 144 px at density 2.
     */
    public final int measureItemHeight() {
        int itemHeight = 0;
        try {
            ItemAdapter adapter = (ItemAdapter) mainPanelGrid.getAdapter();
            if (adapter == null) {
                return itemHeight;
            }
            View itemView = adapter.getView(0, null, mainPanelGrid);
            if (itemView.getLayoutParams() != null) {
                itemView.measure(0, 0);
                itemHeight = itemView.getMeasuredHeight();
            } else {
                itemHeight = DensityUtils.dip2px(this, 72f);
            }

        } catch (Exception e) {
            Logger.logException(TAG, e);
            e.printStackTrace();
            itemHeight = DensityUtils.dip2px(this, 72f);
        }
        return itemHeight;

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Plain row binder for every grid. getItemId returns the same layout resource id for every
     * position, not a per-item id.
     */
    final class ItemAdapter extends ItemListAdapter<QuickAction> {

        public ItemAdapter(ArrayList<QuickAction> items) {
            super(items);
        }

        @Override
        public final long getItemId(int arg0) {
            return R.layout.item_quick_action_select;
        }

        @Override
        public final View bindView(int pos, View view, ViewGroup vg) {
            // On devices below API 21 the row gets a drawable background.
            if (view != null) {
                if (Build.VERSION.SDK_INT < 21) {
                    view.setBackgroundResource(R.drawable.ripple_colorbg_rectangle);

                }
            }
            Context context = vg.getContext();
            QuickAction item = (QuickAction) getItem(pos);
            ETMarqueeTextView tv_name = (ETMarqueeTextView) view
                    .findViewById(R.id.tv_name);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            // States that a -1 row turns off are switched back on first, so a view bound earlier
            // as -1 shows correctly if it is passed in again.
            view.setEnabled(true);
            iv_icon.setVisibility(View.VISIBLE);
            tv_name.setVisibility(View.VISIBLE);
            // Position 0 shows the "none" label without an icon, -1 is an empty disabled cell, and
            // any other position gets icon, label and an optional description from QuickAction.
            if (item.position == 0) {
                // None
                iv_icon.setImageDrawable(null);
                tv_name.setText(R.string.none);
                tv_desc.setVisibility(View.GONE);
            } else if (item.position == -1) {
                iv_icon.setVisibility(View.GONE);
                tv_name.setVisibility(View.GONE);
                tv_desc.setVisibility(View.GONE);
                view.setClickable(false);
                view.setOnClickListener(null);
                view.setEnabled(false);
            } else {
                iv_icon.setImageDrawable(QuickAction.getIcon(context, item.position));
                tv_name.setText(QuickAction.getLabel(context, item.position));
                String desc = QuickAction.getDescription(context, item.position);
                if (!StringUtils.isEmpty(desc)) {
                    tv_desc.setText(desc);
                    tv_desc.setVisibility(View.VISIBLE);
                } else {
                    tv_desc.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

    /**
     * Same row binding as ItemAdapter, but position 3 also gets a colored background; used only
     * for the brief description step of the guide.
     */
    private final class ItemDescAdapter extends ItemListAdapter<QuickAction> {

        public ItemDescAdapter(ArrayList<QuickAction> items) {
            super(items);
        }

        @Override
        public final long getItemId(int arg0) {
            return R.layout.item_quick_action_select;
        }

        @Override
        public final View bindView(int pos, View view, ViewGroup vg) {
            Context context = vg.getContext();
            QuickAction item = (QuickAction) getItem(pos);
            ETMarqueeTextView tv_name = (ETMarqueeTextView) view.findViewById(R.id.tv_name);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            view.setEnabled(true);
            iv_icon.setVisibility(View.VISIBLE);
            if (item.position == 0) {
                // None
                iv_icon.setImageDrawable(null);
                tv_name.setText(context.getString(R.string.none));
                tv_desc.setVisibility(View.GONE);
                tv_name.setVisibility(View.VISIBLE);

            } else if (item.position == -1) {
                iv_icon.setVisibility(View.GONE);
                tv_name.setVisibility(View.GONE);
                tv_desc.setVisibility(View.GONE);
                view.setClickable(false);
                view.setOnClickListener(null);
                view.setEnabled(false);
            } else if (item.position == 3) {

                iv_icon.setImageDrawable(QuickAction.getIcon(context,
                        item.position));
                tv_name.setText(QuickAction.getLabel(context,
                        item.position));
                tv_name.setVisibility(View.VISIBLE);
                String desc = QuickAction.getDescription(
                        context, item.position);
                if (!StringUtils.isEmpty(desc)) {
                    tv_desc.setText(desc);
                    tv_desc.setVisibility(View.VISIBLE);
                } else {
                    tv_desc.setVisibility(View.GONE);
                }
                // Only this row gets the highlight color; other branches do not set a background.
                view.setBackgroundResource(android.support.design.R.color.ripple_material_light);
            } else {

                iv_icon.setImageDrawable(QuickAction.getIcon(context,
                        item.position));
                tv_name.setText(QuickAction.getLabel(context,
                        item.position));
                tv_name.setVisibility(View.VISIBLE);
                String desc = QuickAction.getDescription(
                        context, item.position);
                if (!StringUtils.isEmpty(desc)) {
                    tv_desc.setText(desc);
                    tv_desc.setVisibility(View.VISIBLE);
                } else {
                    tv_desc.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

}
