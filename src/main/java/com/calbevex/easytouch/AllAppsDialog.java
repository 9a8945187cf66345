/*
 * Shows a dialog that lists launchable apps grouped under an alphabet side index, with a search
 * box that matches titles or pinyin, and in panel type 1013 a select-all picker for notification
 * apps. A factory method builds the dialog through a constructor chain that fixes the panel type
 * and filter. onCreate then binds the views and starts a background thread that loads apps, groups
 * them into appsByLetter by first letter, caches icons and posts message -1. The handler builds
 * the section adapter on the UI thread and also handles the selection, close, panel-save and
 * rating-prompt codes. selectedPackages and selectState are shared by the loader thread, the
 * handler, the check box and the click handlers, while onStart and onStop broadcast to hide and
 * show the floating button.
 */
package com.calbevex.easytouch;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.AppSectionAdapter;
import com.calbevex.easytouch.pink.adapter.SearchResultAdapter;
import com.calbevex.easytouch.pink.bean.AppInfo;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.helper.FiveStarLogic;
import com.calbevex.easytouch.pink.messagenotification.guide.NotificationHelper;
import com.calbevex.easytouch.pink.messagenotification.util.NotificationUtils;
import com.calbevex.easytouch.pink.ui.HomeKeyDialog;
import com.calbevex.easytouch.pink.ui.SideCharIndex;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.IconCache;
import com.calbevex.easytouch.pink.util.PinyinConverter;
import com.calbevex.easytouch.pink.util.SystemIntents;
import com.calbevex.easytouch.pink.util.TextConverter;
import com.calbevex.easytouch.ui350.GestureSelectActivity350;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.log.StringUtils;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllAppsDialog extends HomeKeyDialog
  implements TextWatcher, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
  /**
   * Written by the scroll listener set in onCreate: true when the list's scroll state is idle,
   * false while it moves. Being static, its value is shared by every dialog instance.
   */
  public static boolean isScrollIdle = true;
  private static final String logTag = "AppLauncherSelectActivity";
  /**
   * Maps an index letter to the apps filed under it. "#" collects apps whose first letter is not
   * in indexLetters, and "*" holds the running apps from loadRunningApps. Filled by the loader
   * thread and handed to the section adapter.
   */
  public HashMap<String, ArrayList<AppInfo>> appsByLetter = new HashMap();
  /**
   * Flat list of every loaded app. It is the source for search, allSelected and
   * collectPackageNames.
   */
  private ArrayList<AppInfo> allApps = new ArrayList();
  private Button cancelButton;
  private Context context;
  /**
   * Tag passed on to both adapters; for the gesture constructor it is the gesture id as a decimal
   * string.
   */
  private String filter;
  private FiveStarLogic fiveStarLogic;
  private GestureSelectActivity350 gestureActivity;
  /**
   * Parallel to indexLetters: a slot is set once at least one app is filed under that letter, and
   * the flags later decide which letters stay in visibleLetters.
   */
  private boolean[] letterHasApps;
  private LinearLayout bottomBar;
  private RelativeLayout loadingLayout;
  private LinearLayout appListLayout;
  private String[] indexLetters;
  private ImageView clearSearchIcon;
  /**
   * Selection summary used by the 1013 picker: 0 means every loaded app is selected, 1 none, 2
   * some. It is copied into AppSectionAdapter's static selection state.
   */
  int selectState;
  private final int defaultValue = -1;
  ListView appListView;
  private TextView confirmText;
  private CheckBox selectAllCheckBox;
  /**
   * Which main panel opened the dialog. It forms part of the preference key in savePanelAndNotify
   * and picks the rating prompt key in the 10000 case.
   */
  private int panelIndex = 1;
  AppSectionAdapter appAdapter;
  /**
   * Package names ticked in the picker. The loader thread replaces it with the saved list from
   * NotificationHelper, and the check-box paths replace it with a fresh list, so other holders of
   * the old object can fall out of step.
   */
  ArrayList<String> selectedPackages;
  private RelativeLayout notFoundLayout;
  /**
   * Mode chosen by the constructor: 1010 for openForTag, 1014 for openFromPanel, 1015 for
   * openForSelection, or whatever openDialog passes. It selects the titles, the app source, the
   * adapter constructor and where back and cancel return to.
   */
  private int panelType;
  private ListView searchListView;
  private EditText searchInput;
  private SearchResultAdapter searchAdapter;
  /**
   * First filled with every index letter so indexOf can map a letter to its flag slot, then
   * rebuilt to hold only letters that have apps. The rebuilt list feeds the adapter and the side
   * index.
   */
  private ArrayList<String> visibleLetters;
  private ArrayList<AppInfo> systemApps;
  private SideCharIndex sideIndex;
  /**
   * Read in onCreate, so the factories set it before calling show().
   */
  public boolean overlayMode = false;
  private QuickAction panelConfig;
  /**
   * Becomes true on any selection change, including programmatic check-box changes; the confirm
   * button saves only when it is set.
   */
  boolean userChangedSelection = false;
  
  /**
   * The no-argument Handler binds to the Looper of the thread that builds the dialog, so messages
   * posted by the loader thread run there.
   */
  private Handler handler = new Handler()
  {
    public final void handleMessage(Message message)
    {
      // This class itself only sends -1; the handler is also given to both list adapters, which is
      // how the other codes can arrive.
      switch (message.what)
      {
      default:
        break;
      case -1:
        // app list finished loading
        loadingLayout.setVisibility(View.GONE);
        // Only the 1013 picker gets the selection list and state. A null saved list leaves the box
        // unchecked.
        if (panelType == 1013)
        {
          appAdapter = new AppSectionAdapter(appsByLetter, visibleLetters, context, panelType, filter, selectedPackages, selectState);
          if (selectedPackages != null)
          {
            // Checking the box here also fires its change listener, which sets
            // userChangedSelection and refills selectedPackages with every loaded package;
            // unchecking an already unchecked box fires nothing.
            if (allSelected(selectedPackages, allApps))
              selectAllCheckBox.setChecked(true);
            else
              selectAllCheckBox.setChecked(false);
          }
          else
          {
            selectAllCheckBox.setChecked(false);
          }
        }
        else
        {
          appAdapter = new AppSectionAdapter(appsByLetter, visibleLetters, context, panelType, filter);
        }
        appAdapter.setHandler(handler);
        appListView.setAdapter(appAdapter);
        // A ListView keeps a single scroll listener, so this replaces the idle-tracking listener
        // from onCreate. From now on, scrolling drives the side index range through onScroll.
        appListView.setOnScrollListener(AllAppsDialog.this);
        if (visibleLetters != null)
          sideIndex.setupWithList(appListView, visibleLetters);
        // Kept disabled until now because the check listener calls appAdapter, which is null
        // before this point.
        selectAllCheckBox.setEnabled(true);
        break;

      case 1002:
        // Broadcasts the finish action, then closes the dialog.
        Intent finishIntent = new Intent("com.calbevex.easytouch.action.finish");
        context.sendBroadcast(finishIntent);
        dismiss();
        break;

      // Toggle message: arg1 == 1 adds the package in obj, any other value removes it, and the
      // contains checks keep the list free of duplicates. The state is then recomputed; for
      // example, with 5 apps and 4 selected it becomes 2 and the box is unchecked.
      case 1013:
        if (!userChangedSelection)
        {
          userChangedSelection = true;
        }
        int isFavor = message.arg1;
        String pkgName = (String) message.obj;
        if (isFavor == 1)
        {
          if (!selectedPackages.contains(pkgName))
          {
            selectedPackages.add(pkgName);
          }
        }
        else
        {
          if (selectedPackages.contains(pkgName))
          {
            selectedPackages.remove(pkgName);
          }
        }
        if (allSelected(selectedPackages, allApps))
        {
          // setChecked(true) on an unchecked box runs the check listener, which refills the list
          // with every package, the same set that is already selected.
          AppSectionAdapter.selectionState = 0;
          selectState = 0;
          selectAllCheckBox.setChecked(true);
        }
        else if (selectedPackages.size() == 0)
        {
          AppSectionAdapter.selectionState = 1;
          selectState = 1;
          selectAllCheckBox.setChecked(false);
        }
        else
        {
          // selectState becomes 2 before the box is unchecked, so the check listener, which skips
          // clearing in state 2, keeps the partial selection.
          selectState = 2;
          selectAllCheckBox.setChecked(false);
          AppSectionAdapter.selectionState = 2;
        }
        // Reassigned because the check listener may have replaced selectedPackages with a new list
        // object.
        appAdapter.selectedPackages = selectedPackages;
        appAdapter.notifyDataSetChanged();
        break;

      case 1014:
        // Stores the panel slot, reopens the custom main panel, then closes this dialog.
        savePanelAndNotify(context, panelConfig, panelIndex);
        Intent panelIntent = new Intent(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON);
        panelIntent.putExtra("panel_id", R.id.lay_main_custom);
        context.sendBroadcast(panelIntent);
        dismiss();
        break;

      case 1016:
        Intent exitIntent = new Intent("com.calbevex.easytouch.action.finish");
        context.sendBroadcast(exitIntent);
        dismiss();
        // gestureActivity is only assigned by the gesture-selection constructor, so this case
        // needs a dialog opened through openForSelection.
        gestureActivity.finish();
        break;

      case 10000:
        // Created lazily on the first rating message and then reused. Panel indexes 0, 1 and 2
        // each use their own prompt key, and the analytics event is logged only when triggerPrompt
        // returns true; any other index does nothing.
        if (fiveStarLogic == null)
          fiveStarLogic = new FiveStarLogic(context);
        if (panelIndex == 0)
        {
          if (fiveStarLogic.triggerPrompt("main_panel_1"))
          {
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("type", "mainpanel1");
            MobclickAgent.onEvent(context, "pop_praisebox", eventMap);
          }
          break;
        }
        if (panelIndex == 1)
        {
          if (fiveStarLogic.triggerPrompt("main_panel_2"))
          {
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("type", "mainpanel2");
            MobclickAgent.onEvent(context, "pop_praisebox", eventMap);
          }
          break;
        }
        if (panelIndex == 2 && fiveStarLogic.triggerPrompt("main_panel_contact"))
        {
          HashMap<String, String> eventMap = new HashMap<String, String>();
          eventMap.put("type", "mainpanel_contact");
          MobclickAgent.onEvent(context, "pop_praisebox", eventMap);
        }
        break;
      }
    }
  };
	
  /**
   * Mutates the passed QuickAction to position 100 and stores that under
   * "main_panel_<index>_<type>"; for example, index 1 and type 5 give "main_panel_1_5" = 100. The
   * broadcast then tells the service that icons changed. It is synchronized on the dialog
   * instance.
   */
  private synchronized void savePanelAndNotify(Context targetContext, QuickAction panelConfig, int panelIndex)
  {
    panelConfig.position = 100;
    PreferenceHelper.putInt(
    		"main_panel_" + panelIndex + "_" + panelConfig.type,
    		panelConfig.position);
    Intent notifyIntent = new Intent();
    notifyIntent.setAction(EasyTouchService.ACTION_SETTING_ICON_CHANGE);
    targetContext.sendBroadcast(notifyIntent);
  }

  /**
   * Base constructor that every other constructor chains to. It builds the 28-entry letter table,
   * a flag array of the same size and an empty visible-letter list, then records the panel type.
   */
  private AllAppsDialog(Context dialogContext, int type)
  {
    super(dialogContext, R.style.AppListDialog);
    panelType = 0;
    this.selectedPackages = new ArrayList();
    // The loader relies on these positions: slot 0 ("*") is flagged for running apps and slot 1
    // ("#") is the fallback, so reordering the first two entries breaks the grouping.
    this.indexLetters = new String[] { "*", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    this.letterHasApps = new boolean[this.indexLetters.length];
    this.visibleLetters = new ArrayList();
    context = dialogContext;
    panelType = type;
  }

  public static void openDialog(Context dialogContext, int type, boolean overlayMode)
  {
    // overlayMode must be set before show(), because the first show() runs onCreate, which reads
    // it.
    AllAppsDialog dialog = new AllAppsDialog(dialogContext, type);
    dialog.overlayMode = overlayMode;
    dialog.show();
  }

  public static void openForTag(Context dialogContext, String tag)
  {
    AllAppsDialog dialog = new AllAppsDialog(dialogContext, tag);
    dialog.show();
  }

  public static void openForSelection(Context dialogContext, int gestureId)
  {
    // The byte argument only separates this constructor from the (Context, int) one; its value is
    // never read.
    AllAppsDialog dialog = new AllAppsDialog(dialogContext, gestureId, (byte)0);
    dialog.overlayMode = true;
    dialog.show();
  }

  public static void openFromPanel(Context dialogContext, String tag, QuickAction quickAction, int index)
  {
    AllAppsDialog dialog = new AllAppsDialog(dialogContext, tag, quickAction, index);
    dialog.show();
  }

  private AllAppsDialog(Context dialogContext, String tag)
  {
    this(dialogContext, 1010);
    this.filter = tag;
  }

  /**
   * dialogContext must be a GestureSelectActivity350, or the cast throws ClassCastException.
   */
  private AllAppsDialog(Context dialogContext, int gestureId, byte unused)
  {
    this(dialogContext, 1015);
    // For example, gesture id 7 becomes the filter "7".
    this.filter = new Integer(gestureId).toString();
    this.gestureActivity = ((GestureSelectActivity350)dialogContext);
  }

  private AllAppsDialog(Context dialogContext, String tag, QuickAction quickAction, int index)
  {
    // Keeps the QuickAction and panel index so that message 1014 can save the slot and the rating
    // prompt can pick its key.
    this(dialogContext, 1014);
    this.filter = tag;
    this.panelConfig = quickAction;
    this.panelIndex = index;
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().setWindowAnimations(R.style.maindialogWindowAnim);
    if (panelType == 1014)
    {   	
    	AnalyticsTracker.trackScreenView("appselect");
    }
    else
    {
    	AnalyticsTracker.trackScreenView("apps");
    }
    
    // The two branches are exclusive: outside overlay mode the window type is changed, inside it
    // only the soft-input mode is set.
    if (!overlayMode)
      getWindow().setType(2003);
    else
      getWindow().setSoftInputMode(48);

      setContentView(R.layout.all_apps_view);
      this.appListView = ((ListView)findViewById(R.id.lv_all_apps));
      this.sideIndex = ((SideCharIndex)findViewById(R.id.all_apps_sidebar));

      this.searchListView = ((ListView)findViewById(R.id.lv_all_apps_search_result));
      this.appListLayout = ((LinearLayout)findViewById(R.id.ll_app_list));
      this.searchInput = ((EditText)findViewById(R.id.ed_all_apps_search_words));
      this.clearSearchIcon = ((ImageView)findViewById(R.id.iv_all_apps_search_del_icon));
      this.notFoundLayout = ((RelativeLayout)findViewById(R.id.ll_app_not_found));

      this.cancelButton = ((Button)findViewById(R.id.search_cancel));
      this.cancelButton.setOnClickListener(this);
      // Type 1013 shows the add-app title and wires the back button and the bottom bar, whose
      // visibility is set to GONE here. Every other type shows the choose-app title.
      if (this.panelType == 1013)
      {
        findViewById(R.id.add_app_title).setVisibility(View.VISIBLE);
        findViewById(R.id.choose_app_title).setVisibility(View.GONE);
        this.bottomBar = ((LinearLayout)findViewById(R.id.bottom_bar));
        this.bottomBar.setVisibility(View.GONE);
        this.bottomBar.setOnClickListener(this);
        findViewById(R.id.BTN_bottom_back).setOnClickListener(this);
      }
      else
      {
        findViewById(R.id.add_app_title).setVisibility(View.GONE);
        findViewById(R.id.choose_app_title).setVisibility(View.VISIBLE);
      }

      this.selectAllCheckBox = ((CheckBox)findViewById(R.id.btn_all_app_select));
      this.selectAllCheckBox.setEnabled(false);
      this.confirmText = ((TextView)findViewById(R.id.all_app_select_ok));
      this.confirmText.setOnClickListener(this);

      // Checked selects every loaded package. Unchecked clears the selection unless the state is
      // 2, so that the handler can uncheck the box for a partial selection without wiping it.
      this.selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        public final void onCheckedChanged(CompoundButton button, boolean isChecked)
        {
          userChangedSelection = true;
          if (isChecked)
          {
            selectState = 0;
            selectedPackages.clear();
            // The old list object is emptied first, then the field points to a fresh list holding
            // every loaded package name.
            selectedPackages = collectPackageNames();
            AppSectionAdapter.setSelectionState(selectState);
            appAdapter.notifyDataSetChanged();
          }
          else if (selectState != 2)
          {
            selectState = 1;
            selectedPackages.clear();
            AppSectionAdapter.setSelectionState(selectState);
            appAdapter.notifyDataSetChanged();
          }
        }
      });
      findViewById(R.id.all_select_title).setOnClickListener(this);

      this.loadingLayout = ((RelativeLayout)findViewById(R.id.ll_app_load_progress));

      this.appListView.setOnScrollListener(new AbsListView.OnScrollListener()
      {
        public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        }

        public final void onScrollStateChanged(AbsListView view, int scrollState)
        {
          // State 0 is SCROLL_STATE_IDLE; refreshing the adapter when scrolling stops redraws the
          // rows after the flag changes.
          if (scrollState == 0)
          {
            isScrollIdle = true;
            AppSectionAdapter adapter = (AppSectionAdapter)appListView.getAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
          else
          {
            isScrollIdle = false;
          }
        }
      });
      this.searchInput.addTextChangedListener(this);
      this.searchListView.setOnItemClickListener(this);
      this.clearSearchIcon.setOnClickListener(this);
      // Returning false from onCreateActionMode stops the text-selection action mode, so the
      // search box shows no copy and paste bar.
      if (Build.VERSION.SDK_INT > 15)
      {
        this.searchInput.setCustomSelectionActionModeCallback(new ActionMode.Callback()
        {
          public final boolean onActionItemClicked(ActionMode mode, MenuItem item)
          {
            return false;
          }

          public final boolean onCreateActionMode(ActionMode mode, Menu menu)
          {
            return false;
          }

          public final void onDestroyActionMode(ActionMode mode)
          {
          }

          public final boolean onPrepareActionMode(ActionMode mode, Menu menu)
          {
            return false;
          }
        });
      }
      // loads the apps off the UI thread and groups them by first letter
      new Thread(new Runnable()
      {
        public final void run()
        {
          // The icon cache is given an eighth of the maximum heap, in KB as IconCache counts it.
          // For example, 268435456 bytes gives 32768.
          IconCache.initCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
          PackageManager packageManager = context.getPackageManager();

          // The saved list can be null, which the check below allows for; in that case selectState
          // keeps its current value.
          selectedPackages = NotificationHelper.getNotifyApps(context);
          if (allApps == null)
            allApps = new ArrayList();
          // The listed types query the package manager for launcher activities. Any other type
          // copies the service's bubble items when they exist.
          if ((panelType == 1013) || (panelType == 1010) || (panelType == 1014) || (panelType == 1012) || (panelType == 1015))
            allApps = loadLauncherApps(context, panelType);
          else if (EasyTouchService.bubbleItems != null)
              allApps.addAll(EasyTouchService.bubbleItems);

          // For example, an empty saved list gives state 1, all loaded packages give 0, and 2 of
          // 10 gives 2. The size check runs first because allSelected would also be true for an
          // empty list when no apps are loaded.
          if (selectedPackages != null)
          {
            if (selectedPackages.size() == 0)
            {
              selectState = 1;
            }
            else if (allSelected(selectedPackages, allApps))
            {
              selectState = 0;
            }
            else
            {
                selectState = 2;
            }
          }

          if (panelType == 1013)
            systemApps = null;
          else
            systemApps = loadRunningApps(panelType);

          for (String letter : indexLetters)
          {
            visibleLetters.add(letter);
          }

          String firstLetter;
          for (AppInfo appInfo : allApps)
          {
            String normalized = TextConverter.toSimplified(appInfo.pinyin);
            String pingyin = PinyinConverter.getFirstNonBlankChar(context, normalized);
            if (PinyinConverter.isChineseChar(pingyin))
              PinyinConverter.getFirstNonBlankChar(context, PinyinConverter.toPinyin(pingyin));

            // Non-breaking spaces are removed and the first character is upper-cased; for example,
            // pinyin "weixin" gives "W". Null or blank pinyin gives "", which is not in the list.
            if ((appInfo.pinyin == null) || (appInfo.pinyin.replace("\u00a0", "").length() <= 0))
                firstLetter = "";
            else
                firstLetter = String.valueOf(appInfo.pinyin.replace("\u00a0", "").charAt(0)).toUpperCase();

            int index;
            // A first character that is not a listed letter, such as a digit, is filed under "#"
            // in slot 1.
            if (visibleLetters.contains(firstLetter))
            {
              index = visibleLetters.indexOf(firstLetter);
              letterHasApps[index] = true;
            }
            else
            {
                index = 1;
                firstLetter = "#";
                letterHasApps[index] = true;
            }

            ArrayList<AppInfo> letterApps = (ArrayList<AppInfo>)appsByLetter.get(firstLetter);
            if (letterApps == null)
            {
              ArrayList<AppInfo> newLetterApps = new ArrayList<AppInfo>();
              newLetterApps.add(appInfo);
              appsByLetter.put(firstLetter, newLetterApps);
            }
            else
            {
                letterApps.add(appInfo);
            }

            // Each package's icon is loaded once and keyed by package name, so later apps from the
            // same package reuse the cached drawable.
            if (IconCache.getDrawable(appInfo.resolveInfo.activityInfo.packageName) == null)
            {
              if (packageManager == null)
                  packageManager = context.getPackageManager();
              Drawable icon = appInfo.resolveInfo.activityInfo.loadIcon(packageManager);
              IconCache.putDrawable(appInfo.resolveInfo.activityInfo.packageName, icon);
            }
          }

          // Running apps take over the "*" key as a whole and flag slot 0.
          if ((systemApps != null) && (systemApps.size() > 0))
          {
            appsByLetter.put("*", systemApps);
            letterHasApps[0] = true;
          }
          // Rebuilt in table order, so flags at slots 0, 2 and 24 give ["*", "A", "W"], the order
          // the side index shows.
          visibleLetters.clear();
          for (int k = 0; k < letterHasApps.length; ++k)
          {
            if (letterHasApps[k])
            {
              String letter = indexLetters[k];
              visibleLetters.add(letter);
            }
          }

          handler.sendEmptyMessage(-1);
        }
      }).start();
    
  }

  /**
   * Hides the floating button while the dialog is visible; onStop asks the service to show it
   * again.
   */
  protected void onStart()
  {
    super.onStart();
    Intent hideIntent = new Intent();
    hideIntent.setAction(EasyTouchService.ACTION_HIDE_FLOATBUTTON);
    hideIntent.putExtra("quickhide", true);
    context.sendBroadcast(hideIntent);
  }

  protected void onStop()
  {
    super.onStop();
    Intent showIntent = new Intent();
    showIntent.setAction(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
    showIntent.putExtra("force_show", 2);
    context.sendBroadcast(showIntent);
  }

  /**
   * Returns from search to the grouped list by hiding the results and not-found views.
   */
  private void showListView()
  {
    this.searchListView.setVisibility(View.GONE);
    this.appListLayout.setVisibility(View.VISIBLE);
    this.notFoundLayout.setVisibility(View.GONE);
  }

  public void afterTextChanged(Editable editable)
  {
        long startTime = System.currentTimeMillis();
        // The trimmed, lower-cased keyword is used for matching, and the scan stops after 30
        // matches.
        String keyword = editable.toString().trim().toLowerCase();
        ArrayList<AppInfo> results = new ArrayList();
        results.clear();
        if (!StringUtils.isEmpty(keyword))
        {
          // The whole raw text must consist of characters in U+4E00 to U+9FA5, so mixed input or a
          // leading space takes the pinyin path. Chinese input is matched as a substring of the
          // title.
          boolean isChinese = String.valueOf(editable).matches("[\\u4E00-\\u9FA5]+");
          int i = 0;
          for (AppInfo appInfo : allApps)
          {
        	if (i >= 30)
        		break;
            String title = appInfo.title.toString();
            if (isChinese)
            {
              if (title.contains(keyword))
              {
            	  ++i;
                results.add(appInfo);
              }
            }
            else
            {
              keyword = PinyinConverter.toPinyin(TextConverter.toSimplified(keyword)).toLowerCase();
              // Non-Chinese input matches if the converted keyword is in the app's pinyin initials
              // or its full pinyin; for example, "wx" matches initials "wx".
              if ((!appInfo.pinyinInitials.contains(keyword)) && (!appInfo.pinyin.contains(keyword)))
                continue;
              results.add(appInfo);
              ++i;
            }
          }

          if (results.size() > 0)
          {
            // A new adapter is built on each change and given the handler and panel type, like the
            // section adapter.
            searchAdapter = new SearchResultAdapter(context, results, handler, panelType, filter);
            searchListView.setAdapter(searchAdapter);
            searchListView.setVisibility(View.VISIBLE);
            appListLayout.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);
          }
          else
          {
            notFoundLayout.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
            appListLayout.setVisibility(View.GONE);
          }
          new StringBuilder("----").append(System.currentTimeMillis() - startTime);
        }
        else
        {
          showListView();
        }
  }

  public void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  public void onBackPressed()
  {
    // While search results or the not-found view are visible, back clears the search and keeps the
    // dialog open. Clearing the text also runs afterTextChanged, which restores the list.
    if ((this.searchListView.isShown()) || (this.notFoundLayout.isShown()))
    {
      this.searchInput.setText("");
      showListView();
    }
    else
    {
      // Types 1010 and 1014 reopen the panel they came from before the dialog closes; other types
      // just close.
      if (this.panelType == 1010)
      {
        Intent panelIntent = new Intent(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON);
        panelIntent.putExtra("panel_id", R.id.lay_favor);
        context.sendBroadcast(panelIntent);
      }
      else if (panelType == 1014)
      {
          Intent panelIntent = new Intent(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON);
          panelIntent.putExtra("panel_id", R.id.lay_main_custom);	
          context.sendBroadcast(panelIntent);
      }
      super.onBackPressed();
    }
  }

  public void onClick(View view)
  {
    int id = view.getId();
    switch (id)
    {
    default:
      break;
    case R.id.search_cancel:
      // Cancel closes the dialog from the grouped list, reopening the originating panel for types
      // 1010 and 1014; from search it only leaves search.
      if (appListView.isShown())
      {
        if (panelType == 1010)
        {
        	dismiss();
        	Intent panelIntent = new Intent(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON);
        	panelIntent.putExtra("panel_id", R.id.lay_favor);
        	context.sendBroadcast(panelIntent);
        }
        else if (panelType == 1014)
        {
        	dismiss();
        	Intent panelIntent = new Intent(EasyTouchService.ACTION_OPEN_PANEL_HIDE_BUTTON);
        	panelIntent.putExtra("panel_id", R.id.lay_main_custom);	
        	context.sendBroadcast(panelIntent);
        }
        else
        {
        	dismiss();
        }
      }
      else
      {
        showListView();
        searchInput.setText("");
      }
      break;

    case R.id.bottom_bar:
    case R.id.BTN_bottom_back:
      dismiss();
      break;

    case R.id.all_app_select_ok:
      // The selection is saved and broadcast only if it changed, so opening and confirming without
      // touching anything leaves the stored list as it was.
      if (userChangedSelection)
      {
        new NotificationHelper(context);
        NotificationHelper.saveNotifyApps(context, selectedPackages);
        NotificationUtils.broadcastAppChanged(context);
        Intent showAppIntent = new Intent("com.calbevex.easytouch.pink.ACTION_SHOW_APP");
        context.sendBroadcast(showAppIntent);
      }		
      dismiss();
      break;

    case R.id.all_select_title:
      // Ignored until loading has created the adapter. setChecked also fires the check listener,
      // which runs the same selection steps that follow.
      if (appAdapter == null)
        break;
      userChangedSelection = true;
      if (!selectAllCheckBox.isChecked())
      {
        selectAllCheckBox.setChecked(true);
        selectState = 0;
        selectedPackages.clear();
        selectedPackages = collectPackageNames();
        AppSectionAdapter.setSelectionState(selectState);
        appAdapter.notifyDataSetChanged();
      }
      else
      {
        selectAllCheckBox.setChecked(false);
        selectState = 1;
        selectedPackages.clear();                
        AppSectionAdapter.setSelectionState(selectState);
        appAdapter.notifyDataSetChanged();
      }
      break;
    }
  }

  public void dismiss()
  {
    super.dismiss();
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // The end bound is one past the last visible row; for example, first row 10 with 8 rows
    // visible gives (10, 18).
    sideIndex.setVisibleRange(firstVisibleItem, firstVisibleItem + visibleItemCount);
  }

  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
  }

  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
  }

  // recent tasks before Lollipop, running processes afterwards; at most 8 entries
  private ArrayList<AppInfo> loadRunningApps(int type)
  {
    // The list holds at most 8 apps. Before API 21, 12 recent tasks are scanned and launcher,
    // own-package and non-launchable entries are skipped; entries whose activity lookup fails are
    // logged and left out.
    ArrayList<AppInfo> result = new ArrayList<AppInfo>();
    ActivityManager activityManager = (ActivityManager)this.context.getSystemService("activity");
    HashMap<String, ActivityManager.RunningAppProcessInfo> processMap = new HashMap<String, ActivityManager.RunningAppProcessInfo>();
    List<ActivityManager.RunningAppProcessInfo> allProcesses = activityManager.getRunningAppProcesses();
    if (allProcesses != null)
    for (ActivityManager.RunningAppProcessInfo processInfo : allProcesses)
    {
      processMap.put(processInfo.processName, processInfo);
    }

    if (Build.VERSION.SDK_INT < 21)
    {
      ArrayList<ActivityManager.RecentTaskInfo> recentTasks = new ArrayList<ActivityManager.RecentTaskInfo>();
      for (ActivityManager.RecentTaskInfo taskInfo : activityManager.getRecentTasks(12, 2))
      {
        Intent baseIntent = taskInfo.baseIntent;
        if (baseIntent == null || SystemIntents.isLauncherIntent(this.context, baseIntent))
          continue;
        ComponentName component = baseIntent.getComponent();
        if (component == null || component.getPackageName().equals(this.context.getApplicationContext().getPackageName()) || !SystemIntents.isLaunchableActivity(this.context, component))
          continue;
        if (recentTasks.size() >= 8)
          break;
        recentTasks.add(taskInfo);
      }
      if (recentTasks.size() > 0)
      {
        PackageManager packageManager = this.context.getApplicationContext().getPackageManager();
        for (ActivityManager.RecentTaskInfo taskInfo : recentTasks)
        {
          if (taskInfo != null)
          {
            ActivityInfo activityInfo;
            try
            {
              activityInfo = packageManager.getActivityInfo(taskInfo.baseIntent.getComponent(), 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
              Logger.error(logTag, e);
              e.printStackTrace();
              activityInfo = null;
            }
            if (activityInfo != null)
            {
              AppInfo appInfo = new AppInfo();
              ResolveInfo resolveInfo = new ResolveInfo();
              resolveInfo.activityInfo = activityInfo;
              resolveInfo.icon = activityInfo.icon;
              appInfo.resolveInfo = resolveInfo;
              appInfo.title = activityInfo.loadLabel(packageManager).toString();
              appInfo.selected = false;
              appInfo.pinyin = PinyinConverter.toPinyin(TextConverter.toSimplified(appInfo.title)).toLowerCase();
              appInfo.pinyinInitials = PinyinConverter.toInitials(TextConverter.toSimplified(appInfo.title)).toLowerCase();
              result.add(appInfo);
            }
          }
        }
      }
      return result;
    }

    // From API 21, each running process name is used as a package name; processes without a launch
    // intent are skipped. This app's own package is always skipped, and for type 1013 the listed
    // contact and dialer packages are skipped when com.android.mms is installed.
    ArrayList<Intent> launchIntents = new ArrayList<Intent>();
    List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
    if (runningProcesses != null && runningProcesses.size() > 0)
    {
      for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses)
      {
        String processName = processInfo.processName;
        if ((type == 1013) && "com.android.contacts,com.android.dialer,com.lewa.PIM".contains(processName + ",")
            && NotificationUtils.isPackageInstalled(this.context.getApplicationContext(), "com.android.mms")
            || processName.equals(this.context.getApplicationContext().getPackageName()))
          continue;
        Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(processName);
        if (launchIntent == null)
          continue;
        if (launchIntents.size() >= 8)
          break;
        launchIntents.add(launchIntent);
      }
    }

    if (launchIntents.size() > 0)
    {
      for (Intent launchIntent : launchIntents)
      {
        if (launchIntent != null)
        {
          ComponentName component = launchIntent.getComponent();
          if (component != null)
          {
            AppInfo appInfo = new AppInfo();
            try
            {
              ActivityInfo activityInfo = this.context.getPackageManager().getActivityInfo(component, 0);
              ResolveInfo resolveInfo = new ResolveInfo();
              resolveInfo.activityInfo = activityInfo;
              resolveInfo.icon = activityInfo.icon;
              appInfo.resolveInfo = resolveInfo;
              appInfo.title = activityInfo.loadLabel(this.context.getPackageManager()).toString();
              appInfo.selected = false;
              appInfo.pinyin = PinyinConverter.toPinyin(TextConverter.toSimplified(appInfo.title)).toLowerCase();
              appInfo.pinyinInitials = PinyinConverter.toInitials(TextConverter.toSimplified(appInfo.title)).toLowerCase();
            }
            catch (PackageManager.NameNotFoundException e)
            {
              Logger.error(logTag, e);
              e.printStackTrace();
            }
            result.add(appInfo);
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Returns the package names of allApps in list order. If allApps is empty it is first filled
   * from the service's bubble items, so this call can change allApps.
   */
  final ArrayList<String> collectPackageNames()
  {
    ArrayList<String> list = new ArrayList();
    list.clear();
    if (allApps == null)
      allApps = new ArrayList();
    if ((allApps != null) && (allApps.size() == 0) && (EasyTouchService.bubbleItems != null))
      allApps.addAll(EasyTouchService.bubbleItems);
    for (AppInfo appInfo : allApps)
    {
      list.add(appInfo.resolveInfo.activityInfo.packageName);
    }
    new StringBuilder("list is ").append(list.toString());
    return list;
  }
  
  /**
   * Queries MAIN/LAUNCHER activities and keeps only the first activity seen for each package,
   * checking each result against those already kept. For type 1013 it skips this app's own package
   * and, when com.android.mms is installed, the listed contact and dialer packages. Titles are
   * trimmed and pinyin and initials are stored in lower case for search.
   */
  private ArrayList<AppInfo> loadLauncherApps(Context sourceContext, int pannelType)
  {
    ArrayList<AppInfo> launcherApps = new ArrayList<AppInfo>();
    Intent launcherIntent = new Intent("android.intent.action.MAIN", null);
    launcherIntent.addCategory("android.intent.category.LAUNCHER");
    PackageManager packageManager = sourceContext.getPackageManager();
    List<ResolveInfo> apps = packageManager.queryIntentActivities(launcherIntent, 0);
    int size = apps.size();
    for (int i = 0; i < size; i++)
    {
      ResolveInfo resolveInfo = (ResolveInfo)apps.get(i);
      String pkgName = resolveInfo.activityInfo.packageName;

      if (((pannelType == 1013) && ("com.android.contacts,com.android.dialer,com.lewa.PIM".contains(pkgName + ",")) && (NotificationUtils.isPackageInstalled(this.context.getApplicationContext(), "com.android.mms"))) || ((pannelType == 1013) && (pkgName.equals(sourceContext.getPackageName()))))
        continue;

      boolean alreadyAdded = false;
      for (AppInfo added : launcherApps)
      {
        if (!added.resolveInfo.activityInfo.packageName.equals(pkgName))
          continue;
    	  alreadyAdded = true;
    	  break;
      }

      if (alreadyAdded)
        continue;

      AppInfo appInfo = new AppInfo();
      appInfo.resolveInfo = resolveInfo;
      String appTitle = resolveInfo.loadLabel(packageManager).toString().trim();
      appInfo.title = appTitle;
      appInfo.pinyin = PinyinConverter.toPinyin(TextConverter.toSimplified(appTitle)).toLowerCase();
      appInfo.pinyinInitials = PinyinConverter.toInitials(TextConverter.toSimplified(appTitle)).toLowerCase();
      launcherApps.add(appInfo);
    }

    return launcherApps;
  }

  /**
   * True when every app's package is in the list; extra names are ignored, so apps {a, b} with
   * list {a, b, c} give true. An empty app list gives true.
   */
  private static boolean allSelected(ArrayList<String> packages, ArrayList<AppInfo> apps)
  {
    for (AppInfo appInfo : apps)
    {
      if (!packages.contains(appInfo.resolveInfo.activityInfo.packageName))
        return false;
    }
    return true;
  }
}
