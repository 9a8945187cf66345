/*
 * Builds the pages of the floating main panel as a ViewPager adapter: up to three panels (main,
 * second and contact layouts), each a grid of quick-action buttons read from MainPanelLogic. The
 * constructor runs one-time preference migrations, and then refreshPanelFlags marks which panels
 * hold only empty slots. getCount, instantiateItem and resolvePanelKind all read those flags,
 * together with the page position modulo 2 or 3, to decide which layout a page shows.
 * instantiateItem fills each slot's icon, label and selected state by item type, wires gesture
 * handling that calls back into EasyTouchService, and registers the built PanelItems in the
 * service's maps. Setting editMode forces all three panels and shows delete buttons on filled
 * slots.
 */
package com.calbevex.easytouch.pink.adapter;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.android.volley.VolleyError;
import com.calbevex.easytouch.EasyTouchAccessibilityService;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.MainPanelLogic;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.assistive.RootShell;
import com.calbevex.easytouch.pink.assistive.WeatherManager;
import com.calbevex.easytouch.pink.bean.PanelItem;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.bean.WeatherInfo;
import com.calbevex.easytouch.pink.helper.BackKeyLogic;
import com.calbevex.easytouch.pink.helper.LocationLogic;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.messagenotification.guide.NotificationHelper;
import com.calbevex.easytouch.pink.ui.ViewPager;
import com.calbevex.easytouch.pink.util.ContactImageLoader;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.easytouch.pink.util.HapticUtils;
import com.calbevex.easytouch.pink.util.ImageLoaderHolder;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.easytouch.pink.util.TemperatureConverter;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class MainPanelAdapter extends PagerAdapter
{
  /**
   * Tag passed to Logger.error by the exception handlers in the listeners below.
   */
  static final String logTag = "MainPanelAdapter";
  /**
   * One view per page slot. The inflate methods replace entries 0, 1 and 2 with freshly inflated
   * layouts, so the layout at an index depends on how many panels are visible, not on a fixed
   * panel.
   */
  private View[] panelViews = new View[3];
  private RelativeLayout contactTopBar;
  private RelativeLayout mainTopBar;
  private RelativeLayout secondTopBar;
  /**
   * Display options for weather icons, built in the constructor and used when the weather callback
   * loads an icon.
   */
  private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
  private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener;
  private int dialogSize;
  /**
   * When true, every page uses the three-panel mapping regardless of empty panels, getCount
   * returns the looped count, and filled slots show their delete buttons.
   */
  public boolean editMode = false;
  /**
   * City name from the last successful weather load. It is shown at once as the weather label
   * while a new load runs, and is overwritten on the handler thread when the load finishes.
   */
  private String currentCity = "";
  EasyTouchService service;
  /**
   * Set by refreshPanelFlags: true when the panel's item list is null or empty, or when every slot
   * has type 0. Panel 0 is shown with the main layout, panel 1 with the second layout and panel 2
   * with the contact layout.
   */
  public boolean panel0Empty;
  public boolean panel1Empty;
  public boolean panel2Empty;
  private int screenWidth;
  private int screenHeight;
  public AssistiveTouchLogic systemSwitches;
  /**
   * Half the looped page count: with more than one visible panel getCount returns 800, and each
   * position is reduced modulo 2 or 3 to a panel.
   */
  public static int pageCount = 400;
  
  /**
   * Returning PagerAdapter.POSITION_NONE makes ViewPager drop and recreate every page on
   * notifyDataSetChanged. Every page therefore has to be rebuilt whenever the number or order of
   * panels changes, because slots were emptied or filled.
   */
  public int getItemPosition(Object object)
  {
    return -2;
  }
  
  public MainPanelAdapter(EasyTouchService easyTouchService)
  {
    service = easyTouchService;
    LayoutInflater inflater = LayoutInflater.from(easyTouchService);
    // The three views are inflated in the three-panel order (contact, main, second), so the
    // indexes match inflatePanelForIndex before any page is built.
    panelViews[0] = inflater.inflate(R.layout.layout_fragment_panel_contact, null);
    panelViews[1] = inflater.inflate(R.layout.layout_fragment_panel_main, null);
    panelViews[2] = inflater.inflate(R.layout.layout_fragment_panel_second, null);
    int[] screenSize = DisplayUtils.getScreenSize(easyTouchService);
    screenWidth = screenSize[0];
    screenHeight = screenSize[1];
    dialogSize = easyTouchService.getResources().getDimensionPixelSize(R.dimen.size_dialog);
    // Each of the three blocks below runs at most once per install, because it is guarded by a
    // preference flag that it sets to true after its work. They run before refreshPanelFlags, so
    // the empty-panel flags reflect the migrated data.
    if (!PreferenceHelper.getBoolean("first_login_in_panel", false))
    {
      MainPanelLogic.getInstance();
      MainPanelLogic.resetPanelDefaults();
      AssistiveTouchLogic.getInstance();
      AssistiveTouchLogic.resetSettings();
      PreferenceHelper.putBoolean("first_login_in_panel", true);
    }
    // Panel items are migrated only when RootShell.isRooted returns false. The flag is set in
    // either case, so a later change in root state does not trigger the migration.
    if (!PreferenceHelper.getBoolean("check_replace_rootbox", false))
    {
      if (!RootShell.isRooted()) {
        MainPanelLogic.getInstance();
        MainPanelLogic.migratePanelItem();
      }
      PreferenceHelper.putBoolean("check_replace_rootbox", true);
    }
    // Stores MainPanelLogic's default item type for slot 8 of panels 0 and 1. The keys use the
    // same main_panel_<panel>_<type> form that the contact-slot reset writes further down.
    if (!PreferenceHelper.getBoolean("from_2panel_to_3panel", false))
    {
      PreferenceHelper.putInt("main_panel_0_8", MainPanelLogic.getDefaultItemType(0, 8));
      PreferenceHelper.putInt("main_panel_1_8", MainPanelLogic.getDefaultItemType(1, 8));
      PreferenceHelper.putBoolean("from_2panel_to_3panel", true);
    }
    refreshPanelFlags();
    // Sends one analytics event per empty panel, tagged panelfirst, panelsecond or panelcontact
    // for panels 0, 1 and 2.
    HashMap<String, String> eventParams;
    if (panel0Empty)
    {
      eventParams = new HashMap<>();
      eventParams.put("type", "panelfirst");
      MobclickAgent.onEvent(easyTouchService.getApplicationContext(), "mainpanel_empty", eventParams);
    }
    if (panel1Empty)
    {
      eventParams = new HashMap<>();
      eventParams.put("type", "panelsecond");
      MobclickAgent.onEvent(easyTouchService.getApplicationContext(), "mainpanel_empty", eventParams);
    }
    if (panel2Empty)
    {
      eventParams = new HashMap<>();
      eventParams.put("type", "panelcontact");
      MobclickAgent.onEvent(easyTouchService.getApplicationContext(), "mainpanel_empty", eventParams);
    }
    systemSwitches = AssistiveTouchLogic.getInstance();
    bindTopBarListeners(easyTouchService);
    
    // Weather icons fall back to the unknown-weather drawable when the URI is empty or the load
    // fails. They are cached in memory and on disk and decoded as RGB_565.
    com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
    builder.showImageForEmptyUri(R.drawable.weather_unknow);
    builder.showImageOnFail(R.drawable.weather_unknow);
    builder.cacheInMemory(true);
    imageOptions = builder.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    // Clears the placeholder backgrounds once a weather icon arrives; see ImageLoadListener.
    imageListener = new ImageLoadListener();
  }
  
  /**
   * Attaches the same pair of listeners to the top bar of each inflated panel. A long press only
   * resets the service's idle timer and returns true, which consumes it so no click follows. A tap
   * collapses the main panel. instantiateItem calls this again after inflating, because the
   * inflate methods replace panelViews entries and the new bars would otherwise have no listeners.
   */
  private void bindTopBarListeners(final EasyTouchService easyTouchService)
  {
    if (panelViews[0] != null)
    {
      contactTopBar = ((RelativeLayout)panelViews[0].findViewById(R.id.top));
      contactTopBar.setOnLongClickListener(new View.OnLongClickListener()
      {
        public final boolean onLongClick(View view)
        {
          easyTouchService.resetIdleTimer();
          return true;
        }
      });
      contactTopBar.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          easyTouchService.collapseMainPanel();
        }
      });
    }
    if (panelViews[1] != null)
    {
      mainTopBar = ((RelativeLayout)panelViews[1].findViewById(R.id.top));
      mainTopBar.setOnLongClickListener(new View.OnLongClickListener()
      {
        public final boolean onLongClick(View view)
        {
          easyTouchService.resetIdleTimer();
          return true;
        }
      });
      mainTopBar.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          easyTouchService.collapseMainPanel();
        }
      });
    }
    if (panelViews[2] != null)
    {
      secondTopBar = ((RelativeLayout)panelViews[2].findViewById(R.id.top));
      secondTopBar.setOnLongClickListener(new View.OnLongClickListener()
      {
        public final boolean onLongClick(View view)
        {
          easyTouchService.resetIdleTimer();
          return true;
        }
      });
      secondTopBar.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          easyTouchService.collapseMainPanel();
        }
      });
    }
  }
  
  /**
   * Returns true for a null or empty list, or when every action's position (the item type, read as
   * itemType in instantiateItem) is 0, the empty-slot type. Returns false at the first non-zero
   * slot. For example, types [0, 0, 5] give false and [0, 0, 0] give true.
   */
  private static boolean isPanelListEmpty(ArrayList<QuickAction> actions)
  {
    if ((actions != null) && (actions.size() > 0))
    {
      Iterator<QuickAction> iterator = actions.iterator();
      while (iterator.hasNext())
      {
        QuickAction quickAction = iterator.next();
        if (quickAction.position != 0) {
          return false;
        }
      }
    }
    return true;
  }
  
  /**
   * Removes the page view that instantiateItem returned. The panelViews entry stays until the next
   * inflate replaces it.
   */
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    container.removeView((View)object);
  }
  
  /**
   * Builds one page. The position becomes a panel slot: modulo 2 with two visible panels, modulo 3
   * with three panels or in edit mode. The matching layout is inflated into panelViews and added
   * to the container, and panelType selects the MainPanelLogic list to show. Each QuickAction of
   * that list is then bound to its button, and the PanelItems are registered with the service.
   * Example: position 401 with three panels gives 401 % 3 = 2, the second layout and panel type 1.
   */
  public Object instantiateItem(View container, int position)
  {
    int k = position % 2;
    int m = position % 3;
    // Flags are refreshed on every page build because slots may have been edited since the last
    // count.
    refreshPanelFlags();
    int panelCount = countVisiblePanels();
    LayoutInflater inflater = LayoutInflater.from(service);
    int panelType;
    // Edit mode ignores the empty flags so that empty panels can be filled. panelCount is forced
    // to 3 so the id prefix below follows the three-panel mapping.
    if (editMode)
    {
      panelType = inflatePanelForIndex(inflater, m);
      ((ViewPager)container).addView(panelViews[m]);
      position = m;
      panelCount = 3;
    }
    else
    {
      if (panelCount == 0)
      {
        // every panel is empty: show a hint that leads to the panel editor
        RelativeLayout tipLayout = (RelativeLayout) View.inflate(service, R.layout.easytouch_nullpanel_tip, null);
        // The hint's button switches to edit mode. If the service has no item list registered yet
        // (this early-return branch never registers one), it rebuilds the service views and sets a
        // new adapter that is already in edit mode, keeping the current page without animation. It
        // then reads the list again and passes it to service.updateItems with true.
        tipLayout.findViewById(R.id.layout_2_panelsetting).setOnClickListener(new View.OnClickListener()
        {
          public final void onClick(View view)
          {
            ThemeManager.getInstance();
            service.panelAdapter.editMode = true;
            ArrayList<PanelItem> items = service.panelItems.get(Integer.valueOf(R.id.lay_main_custom));
            if (items == null)
            {
              service.setupViews();
              int currentItem = service.panelPager.getCurrentItem();
              service.panelAdapter = new MainPanelAdapter(service);
              service.panelAdapter.editMode = true;
              service.panelPager.setAdapter(service.panelAdapter);
              service.panelPager.setCurrentItem(currentItem, false);
              items = service.panelItems.get(Integer.valueOf(R.id.lay_main_custom));
            }
            service.updateItems(items, true);
          }
        });
        TextView hintView = (TextView)tipLayout.findViewById(R.id.proceed_to_panel_setting);
        ThemeManager.getInstance();
        hintView.setTextColor(ThemeManager.getThemeColor(service, "values", "stylecolors", "color_hint_title", R.color.color_hint_title));
        ((ViewPager)container).addView(tipLayout);
        // Returns before any item registration or top-bar binding. The tip layout is the page
        // object that isViewFromObject matches.
        return tipLayout;
      }
      // One visible panel: the page always uses slot 0, which holds whichever of panels 0, 1 and 2
      // is the first non-empty one.
      if (panelCount == 1)
      {
        panelType = inflateFirstPanel(inflater);
        ((ViewPager)container).addView(panelViews[0]);
        position = 0;
      }
      else if (panelCount == 2)
      {
        panelType = inflatePanelAt(inflater, k);
        ((ViewPager)container).addView(panelViews[k]);
        position = k;
      }
      else if (panelCount == 3)
      {
        panelType = inflatePanelForIndex(inflater, m);
        ((ViewPager)container).addView(panelViews[m]);
        position = m;
      }
      else
      {
        panelType = 2;
      }
    }
    // Read after inflation, so this is the layout that was just added to the container.
    View panelView = panelViews[position];
    ArrayList<QuickAction> quickActions = MainPanelLogic.getInstance().getPanelItems(panelType);
    ArrayList<PanelItem> panelItems = new ArrayList<>();
    Resources resources = service.getResources();
    String packageName = service.getPackageName();
    ThemeManager themeManager = ThemeManager.getInstance();
    // j is the slot index. It selects the button id in the layout (prefix plus j), the grid column
    // and row, and the key of per-slot stored data for favorites, contacts and shortcuts.
    for (int j = 0; j < quickActions.size(); j++)
    {
      final QuickAction quickAction = quickActions.get(j);
      // The id prefix follows the same panel-to-slot mapping as the inflate methods, so button ids
      // are looked up in the layout that was actually inflated. Example: two panels with panel 1
      // empty and position 1 give the main layout and prefix btn_main_panel_, so slot 3 resolves
      // the id named btn_main_panel_3.
      String idPrefix = null;
      if (panelCount == 1) {
        if (!panel0Empty) {
          idPrefix = "btn_main_panel_";
        } else if (panel1Empty) {
          idPrefix = !panel2Empty ? "btn_contact_panel_" : null;
        } else {
          idPrefix = "btn_second_panel_";
        }
      }
      else if (panelCount == 2)
      {
        if (panel0Empty) {
          idPrefix = position == 0 ? "btn_contact_panel_" : "btn_second_panel_";
        } else if (panel1Empty) {
          idPrefix = position == 0 ? "btn_contact_panel_" : "btn_main_panel_";
        } else if (panel2Empty) {
          idPrefix = position == 0 ? "btn_main_panel_" : "btn_second_panel_";
        }
      }
      else if (panelCount == 3) {
        idPrefix = position == 0 ? "btn_contact_panel_" : position == 1 ? "btn_main_panel_" : "btn_second_panel_";
      }
      // Creates the item from the button found by name in panelView and places it in the
      // lay_main_custom grid at the column and row PanelItem computes for slot j. Its position
      // field then records the panel type, not the slot.
      PanelItem panelItem = PanelItem.create(panelView, resources.getIdentifier(idPrefix + j, "id", packageName), R.id.lay_main_custom, PanelItem.gridColumn(j), PanelItem.gridRow(j));
      panelItem.position = panelType;
      final View rowView = panelItem.view;
      TextView timeView = (TextView)panelItem.view.findViewById(R.id.label_time);
      final TextView labelView = (TextView)panelItem.view.findViewById(R.id.label);
      ImageView iconView = (ImageView)panelItem.view.findViewById(R.id.icon);
      ImageView deleteButton = (ImageView)panelItem.view.findViewById(R.id.btn_delete);
      ImageView redDotView = (ImageView)panelItem.view.findViewById(R.id.iv_hongdian);
      // The red dot and the weather layout start hidden and the icon starts visible; only the type
      // branches below turn them back on.
      redDotView.setVisibility(View.GONE);
      iconView.setVisibility(View.VISIBLE);
      final LinearLayout weatherLayout = (LinearLayout)panelItem.view.findViewById(R.id.rl_weather);
      final TextView degreeView = (TextView)panelItem.view.findViewById(R.id.label_degree);
      final ImageView weatherIcon = (ImageView)panelItem.view.findViewById(R.id.iv_weather);
      weatherLayout.setVisibility(View.GONE);
      // The QuickAction's position field holds the item type. It drives the label branch, the icon
      // switch and the touch handling below, and is captured as final for the listeners.
      final int itemType = quickAction.position;
      rowView.setLongClickable(true);
      // Empty slots (type 0) never get a delete button. Filled slots show it only in edit mode,
      // where its listener hands the button's grandparent layout to service.resetPanelItem. Any
      // exception there is logged and swallowed.
      if (itemType != 0)
      {
        deleteButton.setVisibility(editMode? View.VISIBLE: View.GONE);
        if (editMode) {
          deleteButton.setOnClickListener(new View.OnClickListener()
          {
            public final void onClick(View view)
            {
              try
              {
                LinearLayout parentLayout = (LinearLayout)view.getParent().getParent();
                if (parentLayout != null) {
                  service.resetPanelItem(parentLayout);
                }
              }
              catch (Exception exception)
              {
                Logger.error(logTag, exception);
                exception.printStackTrace();
              }
            }
          });
        } else {
          deleteButton.setOnClickListener(null);
        }
      }
      // Each branch sets the label. It may be null for types whose switch case below sets the text
      // itself.
      String label;
      if (itemType == 14)
      {
        label = RootActionController.getInstance().mode + "%";
      }
      else if (itemType == 3)
      {
        // The time is formatted once, as 24-hour HH:mm, when the page is built; it is not updated
        // while the page stays shown.
        String time = new SimpleDateFormat("HH:mm").format(new Date());
        timeView.setVisibility(View.VISIBLE);
        timeView.setText(time);
        label = QuickAction.getLabel(service, itemType);
        // Third-party themes with version 11 or lower that are not this app's own package get a
        // fixed white time color. Any other theme supplies color_notify_time_color, with the app's
        // color as fallback.
        if ((!ThemeManager.isBuiltInTheme(ThemeManager.getCurrentThemePackage(service))) && (ThemeManager.getThemeVersion(ThemeManager.getCurrentThemePackage(service)) <= 11) && (!service.getPackageName().equals(ThemeManager.getCurrentThemePackage(service))))
        {
          timeView.setTextColor(service.getResources().getColor(R.color.white));
        }
        else
        {
          timeView.setTextColor(ThemeManager.getThemeColor(service, "values", "stylecolors", "color_notify_time_color", R.color.color_notify_time_color));
        }
        // The red dot shows when the service holds at least one message, or when a latest
        // notification id exists (not -1) and has not been read. Otherwise it is hidden.
        int notificationId = NotificationHelper.getLatestNotificationId(service.getApplicationContext());
        boolean notificationRead = NotificationHelper.isNotificationRead(service.getApplicationContext());
        if ((EasyTouchService.messages != null) && (EasyTouchService.messages.size() > 0))
        {
          redDotView.setVisibility(View.VISIBLE);
          redDotView.setImageResource(R.drawable.redpoint2);
        }
        else if ((notificationId != -1) && (!notificationRead))
        {
          redDotView.setVisibility(View.VISIBLE);
          redDotView.setImageResource(R.drawable.redpoint2);
        }
        else
        {
          redDotView.setVisibility(View.GONE);
        }
      }
      else if (itemType == 16)
      {
        ThemeManager.getInstance();
        // The label stays null here, and switch case 16 below sets the theme string. The dot needs
        // both new themes and an available network.
        if ((ThemeManager.hasNewThemes(service)) && (ConnectionChecker.isNetworkAvailable(service)))
        {
          redDotView.setVisibility(View.VISIBLE);
          redDotView.setImageResource(R.drawable.redpoint2);
          label = null;
        }
        else
        {
          redDotView.setVisibility(View.GONE);
          label = null;
        }
      }
      else if (itemType == 100)
      {
        label = QuickAction.getLabel(service, itemType);
        PackageManager packageManager = service.getApplicationContext().getPackageManager();
        MainPanelLogic.getInstance();
        // The saved favorite is keyed by panel type and slot, for example 0_4. It holds package,
        // activity class and icon key joined by _easytouch_. For example,
        // pkg_easytouch_pkg.Main_easytouch_k splits into [pkg, pkg.Main, k], which fill label,
        // summary and iconKey.
        String favorite = MainPanelLogic.loadFavorite(service, panelType + "_" + j);
        String iconKey = null;
        if ((favorite != null) && (favorite != ""))
        {
          String[] parts = favorite.split("_easytouch_");
          quickAction.label = parts[0];
          quickAction.summary = parts[1];
          iconKey = parts[2];
        }
        // With a package known, the activity is resolved to check that it still exists. The icon
        // is forced to 48 dp square and loaded through ThemeManager with the icon key, and the
        // label becomes the activity's own label. A failure while loading the icon is only printed
        // and does not stop the label step.
        if ((quickAction.label != null) && (quickAction.label != ""))
        {
          try
          {
            ActivityInfo activityInfo = packageManager.getActivityInfo(new ComponentName(quickAction.label, quickAction.summary), 0);
            ViewGroup.LayoutParams iconLayoutParams = iconView.getLayoutParams();
            iconLayoutParams.height = ThemeManager.dpToPx(service, 48.0F);
            iconLayoutParams.width = ThemeManager.dpToPx(service, 48.0F);
            iconView.setLayoutParams(iconLayoutParams);
            try
            {
              ThemeManager iconThemeManager = ThemeManager.getInstance();
              EasyTouchService iconContext = service;
              String iconPackage = quickAction.label;
              String iconClass = quickAction.summary;
              new StringBuilder().append(new Integer(panelType).toString()).append(new Integer(quickAction.type).toString());
              iconView.setImageBitmap(iconThemeManager.loadAppIcon(iconContext, iconPackage, iconClass, iconKey, 0));
            }
            catch (Exception exception)
            {
              exception.printStackTrace();
            }
            label = activityInfo.loadLabel(packageManager).toString();
          }
          catch (PackageManager.NameNotFoundException notFoundException)
          {
            notFoundException.printStackTrace();
            if (!EasyTouchService.isWaitingSdCard())
            {
              quickAction.position = 0;
              ThemeManager.getInstance().clearIconCache(quickAction.label + quickAction.summary, new Integer(panelType).toString() + new Integer(quickAction.type).toString(), 0);
              quickAction.label = "";
              quickAction.summary = "";
              MainPanelLogic.getInstance();
              MainPanelLogic.setFavorite(service, panelType + "_" + quickAction.type, "", "");
              MainPanelLogic.getInstance().savePanelItem(panelType, quickAction);
            }
          }
        }
        else if (!EasyTouchService.isWaitingSdCard())
        {
          quickAction.label = "";
          quickAction.summary = "";
          quickAction.position = 0;
          MainPanelLogic.getInstance();
          MainPanelLogic.setFavorite(service, panelType + "_" + quickAction.type, "", "");
          MainPanelLogic.getInstance().savePanelItem(panelType, quickAction);
        }
      }
      else if (itemType == 200)
      {
        RootActionController.getInstance();
        // Saved contacts are keyed by panel type and slot and hold the contact id and display name
        // joined by _etcontact_; for example, 12_etcontact_Ann gives id 12 and label Ann. A
        // non-negative id with a non-empty name loads the photo from the contact's URI. Otherwise
        // the slot preference main_panel_<panel>_<type> is set to 0 and an empty contact with id
        // -1 is saved.
        String contact = RootActionController.loadContactPanelItemByKey(panelType + "_" + j);
        if ((contact != null) && (contact != ""))
        {
          String[] contactParts = contact.split("_etcontact_");
          Integer contactId = Integer.valueOf(contactParts[0]);
          label = contactParts[1];
          if (contactId.intValue() >= 0 && !TextUtils.isEmpty(label))
          {
            ContactImageLoader.getInstance(service.getApplicationContext()).displayImage(ContentUris
                .withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId.intValue()).toString(), iconView, contactId.intValue());
          }
          else
          {
            PreferenceHelper.putInt("main_panel_" + panelType + "_" + quickAction.type, 0);
            RootActionController.getInstance();
            RootActionController.saveContactPanelItem(panelType, quickAction.type, -1, "", 0);
          }
        }
        else
        {
          PreferenceHelper.putInt("main_panel_" + panelType + "_" + quickAction.type, 0);
          RootActionController.getInstance();
          RootActionController.saveContactPanelItem(panelType, quickAction.type, -1, "", 0);
          label = null;
        }
      }
      else if (itemType == 19)
      {
        new StringBuilder("instantiateItem MainPanelBean.TYPE_WEATHER refresh! mCurCity=").append(currentCity);
        // The weather row replaces the icon. currentCity is shown at once and is replaced when the
        // callback delivers a location.
        weatherLayout.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        label = currentCity;
        final String locationCode = LocationLogic.getLocationNameCode();
        // On a result with status 200, the icon URL is iconPrefix plus code plus .png, loaded with
        // imageOptions so that a failure shows the unknown-weather drawable. Any other result asks
        // WeatherManager for the weather by code again with a null callback, so this page is not
        // updated by that request.
        final WeatherManager.WeatherCallback weatherCallback = new WeatherManager.WeatherCallback()
        {
          public final void onWeatherLoaded(final WeatherInfo weather)
          {
            if ((weather != null) && (weather.status.equals("200")))
            {
              new StringBuilder("instantiateItem onResponse weather.getCode() =").append(weather.code);
              String iconUrl = weather.iconPrefix + weather.code + ".png";
              ImageLoaderHolder.initImageLoader(service).displayImage(iconUrl, weatherIcon, imageOptions, imageListener);
              // Unit preference 1, the default, shows the received value with °F. Any other value
              // converts the value with TemperatureConverter and then truncates it toward zero
              // with the int cast, so 15.5 shows as 15°C.
              if (PreferenceHelper.getInt("weather_temp_unit", 1) == 1) {
                degreeView.setText(weather.temperature + "°F");
              } else {
                int celsius = (int)TemperatureConverter.fahrenheitToCelsius(Float.valueOf(weather.temperature));
                degreeView.setText(celsius + "°C");
              }
              // The unit just used is recorded in LocationLogic.currentTempUnit.
              LocationLogic.currentTempUnit = PreferenceHelper.getInt("weather_temp_unit", 1);
              new StringBuilder("instantiateItem WeatherUtils.getTempUnit() = ").append(PreferenceHelper.getInt("weather_temp_unit", 1));
              // The city label and currentCity are updated through service.handler, so the change
              // runs on that handler's thread rather than on the thread that delivered the
              // callback.
              service.handler.post(new Runnable()
              {
                public final void run()
                {
                  String cityName = weather.location.name;
                  currentCity = cityName;
                  labelView.setText(currentCity);
                  new StringBuilder("instantiateItem MainPanelBean.TYPE_WEATHER mCurCity=").append(currentCity);
                }
              });
            }
            else
            {
              WeatherManager.getInstance(service.getApplicationContext()).getWeatherByCode(locationCode, null);
            }
          }

          // Errors only build a log message; the page keeps the cached city and shows no
          // temperature.
          public final void onError(VolleyError error, WeatherInfo weatherInfo) {
            if (weatherInfo != null) {
              new StringBuilder("instantiateItem onErrorResponse weather.getCode() =").append(weatherInfo.code);
            }
          }
        };
        new StringBuilder("instantiateItem LocationLogic.isNeedAutoRefresh() =").append(LocationLogic.isWeatherStale());
        new StringBuilder("instantiateItem EasyTouchService.isFreshWeather =").append(EasyTouchService.isLeftHanded);
        // When LocationLogic.isWeatherStale is false, the request runs on the calling thread with
        // true as its last argument. When it is true, the request runs on a new thread with false,
        // so instantiateItem does not wait for it.
        if (!LocationLogic.isWeatherStale()) {
          WeatherManager.getInstance(service.getApplicationContext()).getWeatherBlocking(locationCode, weatherCallback, true);
        } else new Thread(new Runnable()
        {
          public final void run() {
            WeatherManager.getInstance(service.getApplicationContext()).getWeatherBlocking(locationCode, weatherCallback, false);
          }
        }).start();
      }
      else
      {
        label = QuickAction.getLabel(service, itemType);
      }
      // Default label and color for every type; several switch cases below overwrite the text or
      // use the switch color selector instead.
      labelView.setText(label);
      labelView.setTextColor(ThemeManager.getThemeColor(service, "color", "selector_color_icon", "values", "colors", "stylecolors"));
      // Rows get the ripple background only when the custom layout is not shown. Case 0 reverses
      // this rule, and many cases clear the background again.
      if (service.isMainCustomShown()) {
        rowView.setBackgroundDrawable(null);
      } else {
        rowView.setBackgroundDrawable(service.getResources().getDrawable(R.drawable.ripple_rectangle));
      }
      // Maps each item type to its themed icon drawable. Types without a case, including 100 and
      // 200, keep the image or photo set above. Cases that call setSelected use the row's selected
      // state for their look: for some it mirrors a setting, and others are always selected.
      switch (itemType)
      {
        default: 
          break;
        case 0:
          // An empty slot shows a placeholder icon only in edit mode, and no image otherwise.
          iconView.setBackgroundDrawable(null);
          if (service.isMainCustomShown()) {
            rowView.setBackgroundDrawable(service.getResources().getDrawable(R.drawable.ripple_rectangle));
          } else {
            rowView.setBackgroundDrawable(null);
          }
          if (editMode) {
            themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_favor_null", 1);
            break;
          }
          iconView.setImageDrawable(null);
          break;
        case 1:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_star", 1);
          rowView.setBackgroundDrawable(null);
          break;
        case 2:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_power_down", 1);
          break;
        case 3:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_notification", 1);
          break;
        case 4:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_mobilephone", 1);
          rowView.setBackgroundDrawable(null);
          break;
        case 5:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_camera", 1);
          rowView.setBackgroundDrawable(null);
          break;
        case 6:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_back_key", 1);
          break;
        case 7:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_home", 1);
          break;
        case 8:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_clean_memory", 1);
          rowView.setBackgroundDrawable(null);
          break;
        case 9:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_toolbox", 1);
          rowView.setBackgroundDrawable(null);
          break;
        case 10:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_phone", 1);
          rowView.setBackgroundDrawable(null);
          break;
        case 11:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_rootbox", 1);
          rowView.setBackgroundDrawable(null);
          break;
        case 12:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_recent_task", 1);
          break;
        case 13:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_apps", 1);
          break;
        case 14:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_battery", 1);
          break;
        case 15:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_main_program", 1);
          labelView.setText(R.string.str_main_program);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 16:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_themepanel", 1);
          labelView.setText(R.string.theme);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 17:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_screenshot", 1);
          break;
        case 18:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_power", 1);
          break;
        case 19:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_weather", 1);
          break;
        case 20:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_systemtask", 1);
          break;
        case 101:
        {
          MainPanelLogic.getInstance();
          // Shortcuts are keyed by panel type and slot and hold an icon value and a name joined by
          // _easytouch_. The name becomes the label, and both values go with the key to
          // ThemeManager.loadAppIcon with mode 3. A null or empty entry leaves the label and icon
          // as set above.
          String shortcut = MainPanelLogic.getIntentName(panelType + "_" + j);
          if ((shortcut != null) && (shortcut != ""))
          {
            String[] shortcutParts = shortcut.split("_easytouch_");
            String shortcutIcon = shortcutParts[0];
            String shortcutName = shortcutParts[1];
            labelView.setText(shortcutName);
            labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
            ThemeManager shortcutThemeManager = ThemeManager.getInstance();
            EasyTouchService shortcutContext = service;
            String shortcutKey = panelType + "_" + j;
            new StringBuilder().append(new Integer(panelType).toString()).append(new Integer(quickAction.type).toString());
            iconView.setImageBitmap(shortcutThemeManager.loadAppIcon(shortcutContext, shortcutIcon, shortcutName, shortcutKey, 3));
          }
          break;
        }
        case 401:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_contacts", 1);
          labelView.setText(R.string.str_telephone_contacts);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 402:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_dial", 1);
          labelView.setText(R.string.str_telephone_dial);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 403:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_sms", 1);
          labelView.setText(R.string.str_telephone_sms);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 404:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_calls", 1);
          labelView.setText(R.string.str_telephone_calls);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 501:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_album", 1);
          labelView.setText(R.string.str_camera_album);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 502:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_video", 1);
          labelView.setText(R.string.str_camera_video);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 503:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_selfile", 1);
          labelView.setText(R.string.str_camera_selfie);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 504:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_camera", 1);
          labelView.setText(R.string.str_camera_photograph);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 901:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_alarmclock", 1);
          labelView.setText(R.string.str_toolbox_alarmclock);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 902:
        {
          themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_flashlight");
          labelView.setText(R.string.str_toolbox_flashlight);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
          AssistiveTouchLogic flashLogic = systemSwitches;
          // The row is selected when the flash is on, or when the screen-light activity is on top
          // and the device has no flash. Example: flash off, screen light on top and no flash give
          // selected; flash off and screen light not on top give unselected.
          if (!flashLogic.isFlashOn()
              && ((!service.isScreenLightActivityTop()) || (AssistiveTouchLogic.hasFlash(service.getApplicationContext()))))
          {
            rowView.setSelected(false);
            break;
          }
          rowView.setSelected(true);
          break;
        }
        case 903:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_calendar", 1);
          labelView.setText(R.string.str_toolbox_calendar);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 904:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_calculator", 1);
          labelView.setText(R.string.str_toolbox_calculator);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 1001:
          themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_screen_lightness", 1);
          labelView.setText(R.string.screen_lightness);
          rowView.setSelected(true);
          rowView.setLongClickable(true);
          rowView.setBackgroundDrawable(null);
          break;
        case 1002:
          themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_volume_up", 1);
          labelView.setText(R.string.volume);
          rowView.setSelected(true);
          rowView.setLongClickable(true);
          rowView.setBackgroundDrawable(null);
          break;
        case 1003:
          themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_auto_orientation");
          labelView.setText(R.string.auto_orientation);
          rowView.setSelected(AssistiveTouchLogic.isAutoRotateEnabled(service.getApplicationContext()));
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
          break;
        case 1004:
          themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_bluetooth");
          labelView.setText(R.string.blue_tooth);
          rowView.setLongClickable(true);
          rowView.setSelected(AssistiveTouchLogic.isBluetoothEnabled());
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
          break;
        case 1005:
          themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_mobile_network");
          labelView.setText(R.string.moblie_network);
          rowView.setLongClickable(true);
          rowView.setSelected(AssistiveTouchLogic.isMobileDataEnabled(service.getApplicationContext()));
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
          break;
        case 1006:
          themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_wifi");
          rowView.setLongClickable(true);
          boolean wifiEnabled = AssistiveTouchLogic.isWifiEnabled2(service.getApplicationContext());
          rowView.setSelected(wifiEnabled);
          // With Wi-Fi on, the label shows the network name from AssistiveTouchLogic instead of
          // the plain Wi-Fi string.
          if (wifiEnabled) labelView.setText(AssistiveTouchLogic.getWifiName(service.getApplicationContext()));
          else {
            labelView.setText(R.string.wifi);
          }
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
          break;
        case 1007:
          // canChangeSettings picks between two GPS icon drawables, while the selected state
          // reflects whether location is on.
          if (AssistiveTouchLogic.canChangeSettings()) themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_gps_h");
          else themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_gps");
          labelView.setText(R.string.gps);
          rowView.setSelected(AssistiveTouchLogic.isLocationEnabled(service.getApplicationContext()));
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
          break;
        case 1008:
          // Ringer modes 0, 1 and 2 pick the silent, vibration and normal icon and label. Any
          // other value keeps the generic label set above and the layout's icon. The row is
          // selected in every case.
          switch (AssistiveTouchLogic.getRingerMode2(service.getApplicationContext()))
          {
            default: 
              break;
            case 0: 
              themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_ringer_silent", 1);
              labelView.setText(R.string.silent);
              break;
            case 1: 
              themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_ringer_vibration", 1);
              labelView.setText(R.string.vibration);
              break;
            case 2: 
              themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_ringer_normal", 1);
              labelView.setText(R.string.normal);
              break;
          }
          rowView.setLongClickable(true);
          rowView.setSelected(true);
          break;
        case 1009:
          themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_airplane");
          labelView.setText(R.string.airplane_mode);
          rowView.setSelected(AssistiveTouchLogic.isAirplaneModeOn(service.getApplicationContext()));
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
          break;
        case 1010:
          themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_screen_light");
          labelView.setText(R.string.screen_light);
          rowView.setSelected(service.isScreenLightActivityTop());
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
          break;
        case 1011:
          themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_sync");
          boolean syncEnabled = AssistiveTouchLogic.isMasterSyncEnabled();
          labelView.setText(R.string.auto_sync);
          rowView.setLongClickable(true);
          rowView.setSelected(syncEnabled);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
          break;
        case 1012:
          themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_volume_add");
          labelView.setText(R.string.volume_add);
          rowView.setLongClickable(true);
          rowView.setSelected(true);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
          break;
        case 1013:
          themeManager.applyDrawable(iconView, service.getApplicationContext(), "drawable", "selector_ic_volume_minus");
          labelView.setText(R.string.volume_minus);
          rowView.setLongClickable(true);
          rowView.setSelected(true);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon_switch", "values", "stylecolors", "colors"));
          break;
        case 1101:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_power", 1);
          labelView.setText(R.string.str_root_power);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 1102:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_back_key", 1);
          labelView.setText(R.string.str_root_back);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 1103:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_menu", 1);
          labelView.setText(R.string.str_root_menu);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
        case 1104:
          themeManager.applyDrawable(iconView, service, "drawable", "selector_ic_screenshot", 1);
          labelView.setText(R.string.str_root_screenshot);
          labelView.setTextColor(ThemeManager.getThemeColor(service.getApplicationContext(), "color", "selector_color_icon", "values", "colors", "stylecolors"));
          break;
      }
      // Each row routes raw touches through its own GestureDetector, so taps and long presses are
      // decided here.
      rowView.setOnTouchListener(new View.OnTouchListener()
      {
        boolean longPressed = false;
        GestureDetector gestureDetector = new GestureDetector(service, new GestureDetector.SimpleOnGestureListener()
        {
          public final boolean onDown(MotionEvent event)
          {
            // restart the panel's auto-hide timer
            service.handler.removeMessages(16);
            service.handler.sendEmptyMessageDelayed(16, 30000L);
            // Types 7 and 6 vibrate on touch down. For type 6 on two specific device models, the
            // vibration happens only if haptic feedback is off or the
            // EasyTouchAccessibilityService is not enabled.
            switch (itemType)
            {
              case 7:
                HapticUtils.vibrateIfEnabled(service.getApplicationContext());
                break;
              case 6:
                if ((Build.MODEL.equals("Lenovo S810t")) || (Build.MODEL.startsWith("vivo X3S")))
                {
                  if ((!HapticUtils.isHapticFeedbackEnabled(service)) || (!BackKeyLogic.isAccessibilityServiceOn(service, service.getPackageName(), EasyTouchAccessibilityService.class.getName()))) {
                    HapticUtils.vibrateIfEnabled(service.getApplicationContext());
                  }
                }
                else
                {
                  HapticUtils.vibrateIfEnabled(service.getApplicationContext());
                }
                break;
            }
            return super.onDown(event);
          }
          
          // Ignored, because every tap is already handled in onSingleTapUp, which fires when the
          // finger lifts without waiting for the double-tap timeout.
          public final boolean onSingleTapConfirmed(MotionEvent event)
          {
            return false;
          }
          
          // Forwards the tap to service.onClick with the row view, so the service receives the
          // view whose tag is this row's QuickAction.
          public final boolean onSingleTapUp(MotionEvent event)
          {
            service.onClick(rowView);
            return false;
          }
          
          // A long press on type 7, only when the custom layout is not shown, opens recent apps
          // through RootActionController, vibrates, logs a homelong analytics event and hides the
          // panel. On API 21 and up the row background is removed and the ripple is put back 500
          // ms later. Long presses on other types go to service.onLongClick.
          public final void onLongPress(MotionEvent event)
          {
            super.onLongPress(event);
            if (!longPressed)
            {
              if (itemType == 7)
              {
                if (true != service.isMainCustomShown())
                {
                  try
                  {
                    RootActionController.getInstance();
                    RootActionController.toggleRecentApps();
                  }
                  catch (Exception exception)
                  {
                    Logger.error(logTag, exception);
                    exception.printStackTrace();
                    // If opening the system's recent apps fails, the app's own recent-apps window
                    // opens. Vibration, logging and hiding the panel still follow.
                    service.cancelTimerTask();
                  }
                  HapticUtils.vibrateIfEnabled(service.getApplicationContext());
                  HashMap<String, String> clickParams = new HashMap<String, String>();
                  clickParams.put("type", "homelong");
                  MobclickAgent.onEvent(service.getApplicationContext(), "mainpanel_click", clickParams);
                  if (Build.VERSION.SDK_INT >= 21)
                  {
                    rowView.setBackgroundDrawable(null);
                    rowView.invalidate();
                    service.handler.postDelayed(new Runnable()
                    {
                      public final void run()
                      {
                        rowView.setBackgroundDrawable(service.getResources().getDrawable(R.drawable.ripple_rectangle));
                      }
                    }, 500L);
                  }
                  service.hidePanel(true);
                }
              }
              else
              {
                service.onLongClick(rowView);
              }
            }
          }

        });
        
        // Null events are ignored and detector exceptions are logged; both cases return true, so
        // the event counts as consumed.
        public final boolean onTouch(View view, MotionEvent event)
        {
          if (event != null)
          {
            try
            {
              return gestureDetector.onTouchEvent(event);
            }
            catch (Exception exception)
            {
              Logger.error(logTag, exception);
              exception.printStackTrace();
            }
          }
          return true;
        }
      });
      rowView.setTag(quickAction);
      
      panelItems.add(panelItem);
    }
    // Each new PanelItem replaces any item with the same id in service.itemsById.
    Iterator<PanelItem> itemIterator = panelItems.iterator();
    while (itemIterator.hasNext())
    {
      PanelItem panelItem = itemIterator.next();
      service.itemsById.remove(Integer.valueOf(panelItem.id));
      service.itemsById.put(panelItem.id, panelItem);
    }
    // The first page built stores its own list under lay_main_custom, and later pages merge into
    // that list. A new item replaces the item with the same id (and moves to the end) or is
    // appended. The inner loop breaks right after remove, so the iterator is not used after the
    // list changes.
    ArrayList<PanelItem> items = service.panelItems.get(Integer.valueOf(R.id.lay_main_custom));
    if (items == null) service.panelItems.put(R.id.lay_main_custom, panelItems);
    else {
      for (PanelItem newItem : panelItems) {
        boolean replaced = false;
        Iterator<PanelItem> existingIterator = items.iterator();
        while (existingIterator.hasNext())
        {
          PanelItem existingItem = existingIterator.next();
          if (newItem.id == existingItem.id)
          {
            items.remove(existingItem);
            items.add(newItem);
            replaced = true;
            break;
          }
        }
        if (!replaced) items.add(newItem);
      }
    }
    // Top bars are bound again because the inflate above replaced the view that holds them.
    bindTopBarListeners(service);
    View resultView = panelViews[position];
    return resultView;
  }
  
  /**
   * instantiateItem returns the page view itself, so identity is the match.
   */
  public boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }
  
  /**
   * Edit mode, or more than one visible panel, gives 800 pages, so the user can swipe many times
   * in each direction while positions repeat the panels modulo 2 or 3. One or zero visible panels
   * give a single page.
   */
  public int getCount()
  {
    if (editMode) {
      return pageCount * 2;
    }
    refreshPanelFlags();
    int visiblePanels = countVisiblePanels();
    
    return visiblePanels > 1? pageCount * 2: 1;
  }
  
  /**
   * Reloads all three item lists from MainPanelLogic and recomputes the empty flags. getCount,
   * instantiateItem and resolvePanelKind call it before counting panels.
   */
  public final void refreshPanelFlags()
  {
    ArrayList<QuickAction> mainItems = MainPanelLogic.getInstance().getPanelItems(0);
    ArrayList<QuickAction> secondItems = MainPanelLogic.getInstance().getPanelItems(1);
    ArrayList<QuickAction> contactItems = MainPanelLogic.getInstance().getPanelItems(2);
    panel0Empty = isPanelListEmpty(mainItems);
    panel1Empty = isPanelListEmpty(secondItems);
    panel2Empty = isPanelListEmpty(contactItems);
  }
  
  /**
   * Counts panels with at least one filled slot, from 0 to 3, using the flags last set by
   * refreshPanelFlags.
   */
  public final int countVisiblePanels()
  {
    int emptyCount = 0;
    if (panel0Empty) emptyCount++;
    if (panel1Empty) emptyCount++;
    if (panel2Empty) emptyCount++;
    return 3 - emptyCount;
  }
  
  /**
   * Single-panel case: inflates into slot 0 the layout of the first non-empty panel, in the order
   * 0 (main), 1 (second), 2 (contact), and returns that panel type. Returns 0 when all panels are
   * empty. With a null inflater only the type is computed.
   */
  public final int inflateFirstPanel(LayoutInflater inflater)
  {
    if (!panel0Empty)
    {
      if (inflater != null) panelViews[0] = inflater.inflate(R.layout.layout_fragment_panel_main, null);
      return 0;
    }
    if (!panel1Empty)
    {
      if (inflater != null) panelViews[0] = inflater.inflate(R.layout.layout_fragment_panel_second, null);
      return 1;
    }
    if (!panel2Empty)
    {
      if (inflater != null) panelViews[0] = inflater.inflate(R.layout.layout_fragment_panel_contact, null);
      return 2;
    }
    return 0;
  }
  
  /**
   * Two-panel case: slot 0 gets the contact panel if it is filled and the main panel otherwise;
   * slot 1 gets the other filled panel. Example: panel 1 empty and index 1 give the main layout
   * and type 0. Returns 0 without inflating when no panel is empty, and a null inflater computes
   * only the type.
   */
  public final int inflatePanelAt(LayoutInflater inflater, int index)
  {
    if (panel0Empty)
    {
      if (index == 0)
      {
        if (inflater != null) panelViews[index] = inflater.inflate(R.layout.layout_fragment_panel_contact, null);
        return 2;
      }
      if (inflater != null) panelViews[index] = inflater.inflate(R.layout.layout_fragment_panel_second, null);
      return 1;
    }
    if (panel1Empty)
    {
      if (index == 0)
      {
        if (inflater != null) panelViews[index] = inflater.inflate(R.layout.layout_fragment_panel_contact, null);
        return 2;
      }
      if (inflater != null) panelViews[index] = inflater.inflate(R.layout.layout_fragment_panel_main, null);
      return 0;
    }
    if (panel2Empty)
    {
      if (index == 0)
      {
        if (inflater != null) panelViews[index] = inflater.inflate(R.layout.layout_fragment_panel_main, null);
        return 0;
      }
      if (inflater != null) panelViews[index] = inflater.inflate(R.layout.layout_fragment_panel_second, null);
      return 1;
    }
    return 0;
  }
  
  /**
   * Three-panel and edit-mode case: index 0 is contact (type 2), index 1 is main (type 0) and any
   * other index is second (type 1).
   */
  public final int inflatePanelForIndex(LayoutInflater inflater, int index)
  {
    if (index == 0)
    {
      if (inflater != null) panelViews[index] = inflater.inflate(R.layout.layout_fragment_panel_contact, null);
      return 2;
    }
    if (index == 1)
    {
      if (inflater != null) panelViews[index] = inflater.inflate(R.layout.layout_fragment_panel_main, null);
      return 0;
    }
    if (inflater != null) panelViews[index] = inflater.inflate(R.layout.layout_fragment_panel_second, null);
    return 1;
  }
  
  /**
   * Returns the panel type of the pager's current page, using the same mapping as instantiateItem.
   * That is the three-panel mapping when a delete button is visible or in edit mode, and otherwise
   * the mapping for the visible-panel count. Example: current item 400 with three panels gives 400
   * % 3 = 1, the main panel, type 0. Zero visible panels return 0.
   */
  public final int resolvePanelKind()
  {
    int i = 0;
    int currentItem = service.panelPager.getCurrentItem();
    int k = currentItem % 2;
    int m = currentItem % 3;
    if ((service.hasVisibleDeleteButton()) || (editMode))
    {
      if (m == 0) return 2;
      if (m == 1) return 0;
      return 1;
    }
    refreshPanelFlags();
    int visiblePanels = countVisiblePanels();
    if (visiblePanels == 0) return i;
    if (visiblePanels == 1)
    {
      if (!panel0Empty) return i;
      if (panel1Empty)
      {
        if (!panel2Empty) return 2;
        return i;
      }
      return 1;
    }
    else if (visiblePanels == 2)
    {
      if (panel0Empty)
      {
        if (k == 0) return 2;
        return 1;
      }
      if (panel1Empty)
      {
        if (k == 0) return 2;
        return 0;
      }
      if (panel2Empty)
      {
        if (k == 0) return 0;
        return 1;
      }
      return i;
    }
    else if (visiblePanels == 3)
    {
      if (m == 0) return 2;
      if (m == 1) return 0;
      return 1;
    }
    else {
      return i;
    }
  }
  
  /**
   * When a weather icon loads, clears the background of the image view and of its parent so that
   * only the loaded bitmap shows. A null bitmap leaves both unchanged, and super is called in both
   * cases.
   */
  private static final class ImageLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
  {
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
    {
      if (bitmap != null)
      {
        ImageView imageView = (ImageView)view;
        ViewGroup parentGroup = (ViewGroup)imageView.getParent();
        parentGroup.setBackgroundDrawable(null);
        imageView.setBackgroundDrawable(null);
      }

      super.onLoadingComplete(imageUri, view, bitmap);
    }
  }
}
