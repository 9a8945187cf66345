/*
 * Builds and shows a full-screen overlay window that lists recently used apps and recent contacts
 * in two horizontal lists, and tears it down again. The constructor adds the window to the
 * service's WindowManager and pulls the last day of usage stats. It sorts them newest first and
 * keeps one entry per installed, non-launcher package; when either list cannot be shown, a
 * tappable hint takes its place. animView starts invisible, and the reveal listeners in this
 * package make it visible, reading anchorView and the scroll flags set here. close() removes the
 * window, either at once or after a shrinking circular reveal toward the float button. It then
 * calls service.createFloatButton() unless skipHomeOnClose is set, and nulls windowView, after
 * which getVisibility() returns -1.
 */
package com.calbevex.easytouch.pink.sdkthan21;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.ContactsHelper;
import com.calbevex.easytouch.pink.bean.ContactInfo;
import com.calbevex.easytouch.pink.permission.PermissionActivity;
import com.calbevex.easytouch.pink.permission.PermissionChecker;
import com.calbevex.easytouch.pink.adapter.RecentContactAdapter;
import com.calbevex.easytouch.pink.sdkthan21.adapter.RecentTaskAdapter;
import com.calbevex.easytouch.pink.ui.GuideBlankActivity;
import com.calbevex.easytouch.pink.ui.WindowView;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.SystemIntents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class RecentTaskWindow {
   /**
    * animating keeps close() from running twice. The two scrolled flags are set once a list
    * scrolls with dx > 0, and they make CircularRevealListener skip its reveal. skipHomeOnClose
    * stops close() from recreating the float button.
    */
   boolean animating = false, contactScrolled = false, taskScrolled = false, skipHomeOnClose = false;
   private int anchorType;
   public EasyTouchService service;
   public boolean enabled;
   public View anchorView, dialogLayer;
   public LinearLayout animView;
   public WindowView windowView;
   private RecyclerView taskList, contactList;

   /**
    * Static, so every window instance shares the last loaded recent contacts, and that list is
    * handed back to the loader on the next open.
    */
   static ArrayList<ContactInfo> recentItems;

   public RecentTaskWindow(EasyTouchService service, int anchorType, View anchorView) {
      this.service = service;
      this.anchorType = anchorType;
      this.anchorView = anchorView;
      AssistiveTouchLogic.getInstance();
      // Read once here; when false, close() removes the window without the shrinking animation.
      this.enabled = AssistiveTouchLogic.isAnimOpen();
      LayoutInflater lif = LayoutInflater.from(this.service);
      this.windowView = (WindowView) lif.inflate(R.layout.layout_winodw_recent_task, null);
      this.dialogLayer = this.windowView.findViewById(R.id.lay_dialog_window);
      this.animView = (LinearLayout) this.windowView.findViewById(R.id.lay_dialog_window_anim);
      // Stays invisible until one of the reveal listeners in this package shows it.
      this.animView.setVisibility(View.INVISIBLE);
      // Setting a click listener makes dialogLayer clickable, so taps inside the panel are
      // consumed and never reach windowView's listener, which closes the window.
      this.dialogLayer.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View p1) {
         }
      });
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      AssistiveTouchLogic.getInstance();
      // The window type follows the show-when-screen-off setting: a system error window when the
      // setting is on, a system alert window otherwise.
      if(AssistiveTouchLogic.isShowWhenScreenOff()) {
         params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
      }
      else {
         params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
      }
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      params.windowAnimations = 0;
      params.dimAmount = 1f;
      params.format = PixelFormat.TRANSLUCENT;
      try {
         if(Build.VERSION.SDK_INT >= 11) {
            // Assigns rather than ORs, so hardware acceleration is the only flag set on this
            // window.
            params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.windowView.setLayoutParams(params);
      // Back closes the window and consumes the key; all other keys pass through.
      this.windowView.setOnWindowKeyListener(new View.OnKeyListener() {
         @Override
         public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean done = false;
            if (KeyEvent.KEYCODE_BACK == keyCode) {
               RecentTaskWindow.this.close();
               done = true;
            }
            return done;
         }
      });
      // The window is on screen from here on, and the lists below are filled into it afterwards.
      this.service.windowManager.addView(this.windowView, params);
      taskList = (RecyclerView) windowView.findViewById(R.id.gv_recent_task);
      contactList = (RecyclerView) windowView.findViewById(R.id.gv_recent_contact);
      taskList.setLongClickable(true);
      // Taps on the area outside the panel close the window.
      windowView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            close();
         }
      });

      AnalyticsTracker.trackScreenView("history");

      // The previous list goes in, and the loader's result replaces the static field.
      recentItems = ContactsHelper.loadRecentContacts(service, recentItems);
      final RecentContactAdapter contactAdapter = new RecentContactAdapter(this, recentItems);
      final long startTime = System.currentTimeMillis();
      UsageStatsManager usageStatsManager = (UsageStatsManager) service.getSystemService(Context.USAGE_STATS_SERVICE);
      Calendar calendar = Calendar.getInstance();
      long endTime = calendar.getTimeInMillis();
      calendar.add(Calendar.DATE, -1);
      // Daily-interval usage stats for the last 24 hours, from one calendar day before now up to
      // now.
      List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, calendar.getTimeInMillis(), endTime);
      // Newest first, so the loop below keeps each package's most recent entry.
      Collections.sort(stats, new LastUsedComparator());
      // Drop older entries of a package already listed, launchers and packages that are no longer
      // installed
      HashSet<String> listedPackages = new HashSet<String>();
      for (Iterator<UsageStats> iter = stats.iterator(); iter.hasNext(); ) {
         UsageStats usageStats = iter.next();
         // add returns false for a package already in the set, so later, older duplicates are
         // removed: [A 10:05, B 10:00, A 09:00] keeps A 10:05 and B. Launcher and missing packages
         // are added to the set as well, so every one of their entries is dropped.
         if (!listedPackages.add(usageStats.getPackageName()) || SystemIntents.getHomeLauncherPackages(service).contains(usageStats.getPackageName()) || SystemIntents.isPackageMissing(service, usageStats.getPackageName())) {
            iter.remove();
         }
      }
      final long endStartTime = System.currentTimeMillis();
      new StringBuilder().append(endStartTime - startTime).append("XXXXXX");

      // When nothing is left, the task row and its arrows are hidden and an underlined hint takes
      // their place.
      if (stats.isEmpty()) {
         taskList.setVisibility(View.GONE);
         final TextView tv = (TextView) windowView.findViewById(R.id.tv_no_recent);
         tv.setVisibility(View.VISIBLE);
         tv.setText(R.string.str_show_recent_task);
         tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
         tv.getPaint().setAntiAlias(true);
         windowView.findViewById(R.id.iv_task_left).setVisibility(View.GONE);
         windowView.findViewById(R.id.iv_task_right).setVisibility(View.GONE);
         tv.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View view) {
               try {
                  // The launch is guarded, so the window still closes if it fails.
                  GuideBlankActivity.launch(RecentTaskWindow.this.service, 33);
               }catch (Exception e){
                  e.printStackTrace();
               }
               close();
            }
         });
      } else {
         final RecentTaskAdapter aapter = new RecentTaskAdapter(this, stats);
         final LinearLayoutManager layoutManager = new LinearLayoutManager(service);
         layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
         taskList.setLayoutManager(layoutManager);
         taskList.setAdapter(aapter);
         // Sets the arrows from the visible positions. The left arrow hides while item 0 is
         // visible; the right arrow hides while the last item is visible or there are four or
         // fewer items. With 6 items and items 2 to 5 visible, only the left arrow shows.
         taskList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
               super.onScrolled(recyclerView, dx, dy);
               if (layoutManager != null && windowView != null) {
                  int firstVi = layoutManager.findFirstVisibleItemPosition();
                  int lastVi = layoutManager.findLastVisibleItemPosition();
                  windowView.findViewById(R.id.iv_task_left).setVisibility(View.VISIBLE);
                  windowView.findViewById(R.id.iv_task_right).setVisibility(View.VISIBLE);
                  if (firstVi == 0) {
                     windowView.findViewById(R.id.iv_task_left).setVisibility(View.INVISIBLE);
                  }

                  if (lastVi == aapter.getItemCount() - 1 || aapter.getItemCount() <= 4) {
                     windowView.findViewById(R.id.iv_task_right).setVisibility(View.INVISIBLE);
                  }

                  // Only scrolling with dx > 0 counts, and this class never clears the flag.
                  if (dx > 0) {
                     taskScrolled = true;
                  }
               }

            }
         });
      }

      // The contacts row needs the contacts permission and at least one recent contact; any other
      // case shows the hint below.
      if(ContactsHelper.hasContactsPermission(service) && recentItems.size() > 0) {
         final LinearLayoutManager layoutManager = new LinearLayoutManager(this.service);
         layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
         this.contactList.setLayoutManager(layoutManager);
         this.contactList.setAdapter(contactAdapter);
         this.contactList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
               super.onScrolled(recyclerView, dx, dy);
               if(layoutManager != null && windowView != null) {
                  int firstVi = layoutManager.findFirstVisibleItemPosition();
                  int lastVi = layoutManager.findLastVisibleItemPosition();
                  windowView.findViewById(R.id.iv_contact_left).setVisibility(View.VISIBLE);
                  windowView.findViewById(R.id.iv_contact_right).setVisibility(View.VISIBLE);
                  if(firstVi == 0) {
                     windowView.findViewById(R.id.iv_contact_left).setVisibility(View.INVISIBLE);
                  }

                  if(lastVi == contactAdapter.getItemCount() - 1 || contactAdapter.getItemCount() <= 4) {
                     windowView.findViewById(R.id.iv_contact_right).setVisibility(View.INVISIBLE);
                  }

                  if(dx > 0) {
                     contactScrolled = true;
                  }
               }

            }
         });
      }
      else {
         this.contactList.setVisibility(View.GONE);
         final TextView tv = (TextView) this.windowView.findViewById(R.id.tv_no_contact);
         tv.setVisibility(View.VISIBLE);
         // Checks both the call log and contacts permissions, which a tap on the hint requests
         // together.
         final boolean hasPermission = PermissionChecker.hasPermissions(this.service, new String[]{android.Manifest.permission.READ_CALL_LOG, android.Manifest.permission.READ_CONTACTS});
         final boolean hasContacts = ContactsHelper.hasContacts(this.service);
         // With both permission and contacts in place, the list is simply empty and a plain
         // message is shown; otherwise an underlined hint invites a tap.
         if(hasPermission && hasContacts) {
            tv.setText(R.string.contacts_empty);
         } else {
            tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv.getPaint().setAntiAlias(true);
            tv.setText(R.string.str_show_recent_contact);
         }

         tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Runtime permission requests exist from Android M on. skipHomeOnClose is set
               // before close(), so close() does not recreate the float button before the
               // permission screen opens. The callback cancels the service's timer task whether
               // access is granted or denied.
               if(!hasPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  RecentTaskWindow.this.skipHomeOnClose = true;
                  RecentTaskWindow.this.close();
                  RecentTaskWindow window = RecentTaskWindow.this;
                  ContactPermissionCallback callback = new ContactPermissionCallback(window);
                  PermissionActivity.launchWithDefaults(window.service, callback, new String[]{"android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG"});
               }
               else if (!hasContacts) {
                  EasyTouchService.showToast(RecentTaskWindow.this.service, R.string.str_show_toast_recetn_contact );
               }
            }
         });
         // With no list to scroll, both contact arrows stay hidden.
         this.windowView.findViewById(R.id.iv_contact_left).setVisibility(View.INVISIBLE);
         this.windowView.findViewById(R.id.iv_contact_right).setVisibility(View.INVISIBLE);
      }

   }

   public final int getVisibility() {
      // Returns -1 once close() has nulled windowView.
      return windowView == null?-1:windowView.getVisibility();
   }

   public final void close() {
      // A close that is already animating is ignored. With animations off, the window is removed
      // at once.
      if(this.animating || !this.enabled) {
         if(this.animating) {
            return;
         }

         // animating is false here, so this sets it true. It is never set back on this path, so
         // any later close() returns early.
         this.animating = this.animating?false:true;

         try {
            try {
               service.windowManager.removeView(this.windowView);
               this.windowView.setVisibility(View.GONE);
               if(!skipHomeOnClose) {
                  service.createFloatButton();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.windowView = null;
            return;
         } finally {
            // Even if something other than an Exception escapes, windowView is still nulled.
            this.windowView = null;
         }
      }

      // A null windowView means the window is already gone, so nothing happens.
      if(this.windowView != null) {
         if(this.dialogLayer != null) {
            this.dialogLayer.setVisibility(View.VISIBLE);
         }

         // No float button to shrink toward: remove the window right away
         if(service.floatButton == null) {
            // Flips animating from false to true. It is not flipped back, so later calls return
            // early.
            this.animating = this.animating ? false : true;

            try {
                  service.windowManager.removeView(this.windowView);
                  this.windowView.setVisibility(View.GONE);
                  if(!skipHomeOnClose) {
                     service.createFloatButton();
                  }
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.windowView = null;
            return;
         }

         // Same centre maths as the opening reveal, but relative to dialogLayer's AbsoluteLayout
         // position. dialogLayer must have AbsoluteLayout params, and this cast sits outside the
         // try.
         final WindowManager.LayoutParams anchorW = (WindowManager.LayoutParams) service.floatButton.getLayoutParams();
         final int anchorCx = anchorW.x;
         int anchorCy = anchorW.y;
         final AbsoluteLayout.LayoutParams rootParams = (AbsoluteLayout.LayoutParams) dialogLayer.getLayoutParams();
         int cx = anchorCx - rootParams.x + anchorW.width / 2;
         if(cx < 0) {
            cx = 0;
         } else if(cx > rootParams.width) {
            cx = rootParams.width;
         }

         int cy = anchorCy - rootParams.y + anchorW.height / 2;
         if(cy < 0) {
            cy = 0;
         } else if(cy > rootParams.height) {
            cy = rootParams.height;
         }

         // The shrink starts from the circle that covers dialogLayer's farthest corner from (cx,
         // cy).
         int edgeX = Math.max(Math.abs(this.dialogLayer.getWidth() - cx), cx);
         int edgeY = Math.max(Math.abs(this.dialogLayer.getHeight() - cy), cy);
         float finalRadius = (float) Math.hypot((double) edgeX, (double) edgeY);

         try {
            // The reverse of the opening reveal: from the full radius down to the float button's
            // half-diagonal, about 85 for a 120x120 button.
            Animator anim = ViewAnimationUtils.createCircularReveal(this.dialogLayer, cx, cy, finalRadius, (float) Math.hypot((double)(anchorW.width / 2), (double)(anchorW.height / 2)));
            anim.addListener(new Animator.AnimatorListener() {
               public void onAnimationStart(Animator animation) {
                  // Flips animating to true for the run; onAnimationEnd flips it back.
                  animating = animating?false:true;
               }

               public void onAnimationRepeat(Animator animation) {
               }

               public void onAnimationEnd(Animator animation) {
                  // animating is cleared first, then the window is removed and nulled just as in
                  // the immediate paths.
                  animating = animating?false:true;

                  try {
                        service.windowManager.removeView(windowView);
                        windowView.setVisibility(View.GONE);
                        if(!skipHomeOnClose) {
                           service.createFloatButton();
                        }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  windowView = null;
               }

               public void onAnimationCancel(Animator animation) {
               }
            });
            // Accelerates into the button over 230 ms, faster than the 400 ms opening.
            anim.setInterpolator(new AccelerateInterpolator(2.0F));
            anim.setDuration(230L);
            anim.start();
         } catch (Exception e) {
            try {
               try {
                  service.windowManager.removeView(this.windowView);
                  this.windowView.setVisibility(View.GONE);
                  if(!skipHomeOnClose) {
                     service.createFloatButton();
                  }
               } catch (Exception e1) {
                  e1.printStackTrace();
               }

               this.windowView = null;
            } finally {
               this.windowView = null;
            }

            e.printStackTrace();
         } catch (Throwable e) {
            try {
               try {
                  service.windowManager.removeView(this.windowView);
                  this.windowView.setVisibility(View.GONE);
                  if(!skipHomeOnClose) {
                     service.createFloatButton();
                  }
               } catch (Exception e1) {
                  e1.printStackTrace();
               }

               this.windowView = null;
            } finally {
               this.windowView = null;
            }

            e.printStackTrace();
         }
      }

   }
}
