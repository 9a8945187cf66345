/*
 * Shows a full-screen overlay of recent apps and recent contacts for the floating-button service,
 * then dismisses it back toward the float button. The constructor adds the overlay to the
 * service's window manager while invisible and loads contacts on a background thread, which then
 * sends message 1001 to this class's handler. That handler builds the task list from
 * ActivityManager's recent tasks filtered against running processes, binds both lists, centres the
 * dialog, hides the float button and reveals the window. hide and removeWindow take the overlay
 * down and recreate the float button, while the root-backed remove callback can close it and open
 * a panel instead. windowView and isAnimating are shared by all these paths, and windowView
 * becomes null once the overlay is gone.
 */
package com.calbevex.easytouch;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.root.shell.RootChecker;
import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.material.design.anim.CircularAnimator;
import com.calbevex.easytouch.material.design.anim.RevealAnimator;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.RecentContactAdapter;
import com.calbevex.easytouch.pink.adapter.RecentTaskAdapter;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.ContactsHelper;
import com.calbevex.easytouch.pink.assistive.AnimationHelper;
import com.calbevex.easytouch.pink.assistive.RootShell;
import com.calbevex.easytouch.pink.bean.ContactInfo;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.easytouch.pink.util.SystemIntents;
import com.calbevex.easytouch.pink.util.ViewPositionUtils;
import com.calbevex.easytouch.pink.ui.WindowView;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Recently used applictions window
 */
public final class RecentTasksWindow {
    /**
     * Static, so the list outlives each window; the loader receives the previous value and its
     * result replaces it. It can be null until the first load, and the handler turns null into an
     * empty list.
     */
    static ArrayList<ContactInfo> recentContacts = null;

    public EasyTouchService service;
    /**
     * Panel index handed to service.showPanel when a root removal closes the window.
     */
    int index;
    /**
     * Its tag is read as a QuickAction whose type picks the reveal origin; when null the dialog
     * instead slides in from the float button.
     */
    View anchorView;
    /**
     * Set to null once the overlay is removed; the scroll and layout callbacks check it before
     * touching views.
     */
    WindowView windowView;
    View dialogView;
    View dialogAnimView;
    /**
     * Read once at construction, so changing the setting later does not affect an already open
     * window.
     */
    boolean animationEnabled;

    public static final String TAG = "RecentTasksWindow";

    /**
     * hide only animates or removes the window while this is false.
     */
    boolean isAnimating = false;
    public RecyclerView taskList;
    private RecyclerView contactList;

    /**
     * Adds the overlay immediately but invisible; nothing is shown until the handler receives
     * message 1001 after contacts load.
     */
    public RecentTasksWindow(EasyTouchService service, int pIndex, View pAnchorView) {
        this.service = service;
        this.index = pIndex;
        this.anchorView = pAnchorView;
        this.animationEnabled = AssistiveTouchLogic.getInstance().isAnimOpen();
        AnalyticsTracker.trackScreenView("history");

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        new DisplayMetrics();
        DisplayMetrics dm;
        dm = this.service.getResources().getDisplayMetrics();
        @SuppressWarnings("unused") int screenWidth = dm.widthPixels;
        @SuppressWarnings("unused") int screenHeight = dm.heightPixels;
        @SuppressWarnings("unused") float density = dm.density;

        this.windowView = (WindowView) LayoutInflater.from(this.service).inflate(R.layout.layout_winodw_recent_task, null);
        this.dialogView = windowView.findViewById(R.id.lay_dialog_window);
        this.dialogAnimView = (LinearLayout) windowView.findViewById(R.id.lay_dialog_window_anim);
        // A click listener, even an empty one, makes the dialog consume taps, so taps inside it
        // never reach the dismissing click listener on windowView.
        dialogView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });

        AssistiveTouchLogic.getInstance();
        // The setting for showing while the screen is off selects the error window type, otherwise
        // the alert type; both are system overlay types.
        if (AssistiveTouchLogic.isShowWhenScreenOff()) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = 0;
        params.dimAmount = 1f;
        params.format = PixelFormat.TRANSLUCENT;

        try {
            if (Build.VERSION.SDK_INT >= 11) {
                // Assigning flags replaces them, so on API 11 and above hardware acceleration is
                // the only flag; without FLAG_NOT_FOCUSABLE the window can take key focus, which
                // the back-key listener below relies on.
                params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            e.printStackTrace();
        }

        windowView.setLayoutParams(params);
        windowView.setOnWindowKeyListener(new OnKeyListener() {
            // Only the back key is consumed, closing the window through hide; other keys return
            // false and pass on.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    hide();
                    consumed = true;
                }
                return consumed;
            }
        });
        service.windowManager.addView(windowView, params);
        taskList = (RecyclerView) windowView.findViewById(R.id.gv_recent_task);
        contactList = (RecyclerView) windowView.findViewById(R.id.gv_recent_contact);

        taskList.setLongClickable(true);
        // Returns false so scrolling and item touches proceed normally; each touch only removes
        // any pending message 16 on the service handler and queues a new one 30 seconds out,
        // pushing that deadline back.
        taskList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RecentTasksWindow.this.service.handler.removeMessages(16);
                RecentTasksWindow.this.service.handler.sendEmptyMessageDelayed(16, 30000L);
                return false;
            }
        });

        // Taps outside the dialog land here: in edit mode the tap just leaves edit mode, closing
        // only if no tasks remain; otherwise, or with no adapter bound yet, the window closes.
        windowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RecentTaskAdapter mAdapter = (RecentTaskAdapter) taskList.getAdapter();
                if (mAdapter != null) {
                    if (mAdapter.editMode) {
                        mAdapter.setEditMode(false);
                        if (mAdapter.getItemCount() <= 0)
                            hide();
                    } else
                        hide();
                } else
                    hide();

            }
        });
        dialogAnimView.setBackgroundResource(R.drawable.bg_recent_task);
        // INVISIBLE rather than GONE keeps the view laid out while data loads; the handler makes
        // it visible.
        windowView.setVisibility(View.INVISIBLE);

        // Load contacts
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the message then moves all view work onto the
                // handler's thread.
                recentContacts = ContactsHelper.loadRecentContacts(RecentTasksWindow.this.service, recentContacts);
                handler.sendEmptyMessage(1001);
            }
        }).start();

    }

    /**
     * Returns -1 once the overlay has been removed, a value distinct from the View visibility
     * constants.
     */
    public final int getVisibility() {
        return windowView != null ? windowView.getVisibility() : -1;
    }

    /**
     * With animation on and none running, the dialog shrinks toward the centre of the float button
     * and is removed when the animation ends; without a float button, or on an exception, it is
     * removed at once. With animation off it is removed directly unless an animation is in
     * progress. Example pivot: button x=600, y=300, size 100x100 and dialog left=60, top=200 give
     * destX = 600-60+50 = 590 and destY = 300-200+50 = 150, a point in the dialog's own
     * coordinates.
     */
    public final void hide() {
        if (!isAnimating && animationEnabled) {
            if (windowView != null) {
                try {
                    if (service.floatButton == null) {
                        removeWindow();
                        return;
                    }
                    WindowManager.LayoutParams btnParams = (WindowManager.LayoutParams) service.floatButton.getLayoutParams();
                    int destX = btnParams.x;
                    int destY = btnParams.y;
                    destX = destX - dialogView.getLeft() + btnParams.width / 2;
                    destY = destY - dialogView.getTop();
                    destY += btnParams.height / 2;
                    AnimationHelper.animatePivot(dialogView, destX, destY, new Animation.AnimationListener() {
                        public void onAnimationStart(Animation arg0) {
                            isAnimating = !isAnimating;
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            removeWindow();
                        }
                    });
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    e.printStackTrace();
                    removeWindow();
                }
            }
        } else {
            if (!isAnimating) {
                removeWindow();
            }
        }

    }

    /**
     * Recreates the float button even when windowView is already null, and clears windowView
     * afterwards even if removeView threw, so later calls skip the removal.
     */
    public final void removeWindow() {
        isAnimating = !isAnimating;
        try {
            if (windowView != null) {
                service.windowManager.removeView(windowView);
                windowView.setVisibility(View.GONE);
            }

            service.createFloatButton();
        } catch (Exception e) {
            Logger.error(TAG, e);
            e.printStackTrace();
        }

        windowView = null;
    }

    /**
     * A field initializer, so it exists before the constructor body starts the loader thread that
     * sends to it; created without a Looper argument, it handles messages on the thread that built
     * the window.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage (Message msg) {
            switch (msg.what) {
                case 1001:
                    if (recentContacts == null) {
                        recentContacts = new ArrayList<ContactInfo>();
                    }

                    final RecentContactAdapter contactAdapter = new RecentContactAdapter(RecentTasksWindow.this, recentContacts);
                    // Running processes keyed by process name; a task is kept only when its
                    // package name appears here, so a package whose running processes all use
                    // other names is dropped.
                    ActivityManager activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
                    HashMap<String, RunningAppProcessInfo> processes = new HashMap<String, RunningAppProcessInfo>();
                    List<RunningAppProcessInfo> allProcesses = activityManager.getRunningAppProcesses();
                    if (allProcesses != null)
                    for (RunningAppProcessInfo process : allProcesses) {
                        processes.put(process.processName, process);
                    }

                    // Up to 20 recent tasks, excluding unavailable ones, taken in the order
                    // ActivityManager returns them.
                    List<RecentTaskInfo> recentTasks = activityManager.getRecentTasks(20, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                    ArrayList<RecentTaskInfo> pkgNames = new ArrayList<RecentTaskInfo>();
                    for (RecentTaskInfo taskInfo : recentTasks) {
                        Intent intent = taskInfo.baseIntent;
                        // Skips tasks with no base intent or no component, home-screen intents, this
                        // app's own package, packages with no matching running process, and
                        // components that are not launchable.
                        if (intent == null || SystemIntents.isLauncherIntent(service, intent)) {
                            continue;
                        }

                        ComponentName cmpname = intent.getComponent();
                        if (cmpname == null) {
                            continue;
                        }
                        String pkgName = cmpname.getPackageName();
                        if (pkgName.equals(service.getApplicationContext().getPackageName())
                                || processes.get(pkgName) == null
                                || !SystemIntents.isLaunchableActivity(service, cmpname)) {
                            continue;
                        }

                        // At most 8 tasks are kept; the check follows the filters so skipped tasks
                        // do not count, and the ninth eligible task ends the loop.
                        if (pkgNames.size() >= 8) {
                            break;
                        }

                        pkgNames.add(taskInfo);
                    }

                    if (pkgNames.size() >= 0) {
                        final RecentTaskAdapter taskAdapter = new RecentTaskAdapter(RecentTasksWindow.this, pkgNames);
                        // Called with the adapter position of a task to remove; it keeps the
                        // window alive by rescheduling message 16, and shows a toast when
                        // RootShell reports no root but still goes on to the RootChecker check.
                        taskAdapter.onTaskRemoveListener = new RecentTaskAdapter.OnTaskRemoveListener() {
                            @Override
                            public void onTaskRemove(final int poistion) {
                                service.handler.removeMessages(16);
                                service.handler.sendEmptyMessageDelayed(16, 30000L);
                                if (!RootShell.isRooted()) {
                                    Toast toast = Toast.makeText(service, R.string.error_operation_need_root, Toast.LENGTH_LONG);
                                    toast.show();
                                }

                                // Reads the adapter currently attached rather than taskAdapter,
                                // and checks the position against its list so an empty list or
                                // stale position closes the window instead of indexing out of
                                // range.
                                final RecentTaskAdapter current = (RecentTaskAdapter) taskList.getAdapter();
                                int pkgSize = current.tasks.size();
                                if (pkgSize > 0 && poistion < pkgSize) {
                                    final RecentTaskInfo removedTask = current.tasks.get(poistion);
                                    final String packageName = removedTask.baseIntent.getComponent().getPackageName();
                                    final RootChecker rootChecker = RootChecker.getInstance();
                                    // The root check runs on a background thread; its result is
                                    // posted to the service handler so the command, list update
                                    // and view changes happen on that handler's thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final boolean rooted = rootChecker.isRooted();
                                            service.handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (rooted) {
                                                        // The shell command is the fixed prefix followed by
                                                        // the package name, run through the root checker
                                                        // only when the check succeeded.
                                                        String cmd = RootShell.concat("service call activity 79 s16 ", packageName);
                                                        rootChecker.execCommand(cmd);
                                                        // Removed by item rather than index because the list
                                                        // may have shifted while the root check ran.
                                                        current.tasks.remove(removedTask);

                                                        current.notifyDataSetChanged();
                                                        // When the service reports a root prompt for this
                                                        // key, the window closes and
                                                        // service.showPanel(index) opens a panel instead of
                                                        // recreating the float button, then a praise-box
                                                        // broadcast is sent and an analytics event of type
                                                        // rootrecently is logged. Closing is animated toward
                                                        // the float button under the same conditions as
                                                        // hide, or done directly when no animation is
                                                        // running.
                                                        if (service.packageReceiverHelper.triggerRootPrompt("root_recentapp")) {
                                                            if (!isAnimating && animationEnabled && service.floatButton != null) {
                                                                if (windowView != null) {
                                                                    WindowManager.LayoutParams btnParams = (WindowManager.LayoutParams) service.floatButton.getLayoutParams();
                                                                    int destX = btnParams.x;
                                                                    int destY = btnParams.y;
                                                                    destX = destX - dialogView.getLeft() + btnParams.width / 2;
                                                                    destY = destY - dialogView.getTop();
                                                                    destY += btnParams.height / 2;
                                                                    AnimationHelper.animatePivot(dialogView, destX, destY, new Animation.AnimationListener() {
                                                                        public void onAnimationStart(Animation arg0) {
                                                                            isAnimating = !isAnimating;
                                                                        }

                                                                        public void onAnimationRepeat(Animation animation) {
                                                                        }

                                                                        public void onAnimationEnd(Animation animation) {
                                                                            isAnimating = !isAnimating;

                                                                            try {
                                                                                service.windowManager.removeView(windowView);
                                                                                windowView.setVisibility(View.GONE);
                                                                                service.showPanel(index);
                                                                            } catch (Exception e) {
                                                                                Logger.error(TAG, e);
                                                                                e.printStackTrace();
                                                                            }

                                                                            windowView = null;
                                                                        }
                                                                    });
                                                                }
                                                            } else if (!isAnimating) {
                                                                isAnimating = !isAnimating;

                                                                try {
                                                                    service.windowManager.removeView(windowView);
                                                                    windowView.setVisibility(View.GONE);
                                                                    service.showPanel(index);
                                                                } catch (Exception e) {
                                                                    Logger.error(TAG, e);
                                                                    e.printStackTrace();
                                                                }

                                                                windowView = null;
                                                            }

                                                            Intent intent2 = new Intent();
                                                            intent2.setAction(EasyTouchService.ACTION_POP_PRAISE_BOX);
                                                            service.getApplicationContext().sendBroadcast(intent2);
                                                            HashMap<String, String> params = new HashMap<String, String>();
                                                            params.put("type", "rootrecently");
                                                            MobclickAgent.onEvent(service.getApplicationContext(), "pop_praisebox", params);
                                                        }

                                                    }
                                                }
                                            });
                                        }
                                    }).start();
                                } else {
                                    hide();
                                }
                            }
                        };

                        final LinearLayoutManager taskLayoutManager = new LinearLayoutManager(service);
                        taskLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        taskList.setLayoutManager(taskLayoutManager);
                        taskList.setAdapter(taskAdapter);
                        // With fewer than 4 tasks both arrows start hidden; otherwise their state
                        // is left to the layout until the first scroll.
                        if (taskAdapter.getItemCount() < 4 && windowView != null) {
                            windowView.findViewById(R.id.iv_task_right).setVisibility(View.INVISIBLE);
                            windowView.findViewById(R.id.iv_task_left).setVisibility(View.INVISIBLE);
                        }

                        taskList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                if (taskLayoutManager != null && windowView != null) {
                                    int firstPos = taskLayoutManager.findFirstVisibleItemPosition();
                                    int pos = taskLayoutManager.findLastVisibleItemPosition();
                                    windowView.findViewById(R.id.iv_task_left).setVisibility(View.VISIBLE);
                                    windowView.findViewById(R.id.iv_task_right).setVisibility(View.VISIBLE);
                                    if (firstPos == 0) {
                                        windowView.findViewById(R.id.iv_task_left).setVisibility(View.INVISIBLE);
                                    }
                                    if (pos == taskAdapter.getItemCount() - 1 || taskAdapter.getItemCount() <= 4) {
                                        windowView.findViewById(R.id.iv_task_right).setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
                    }

                    // Contacts are listed only with contacts permission and at least one loaded
                    // contact; otherwise the list is hidden and a clickable prompt text, with its
                    // arrows removed, takes its place.
                    if (ContactsHelper.hasContactsPermission(service) && recentContacts.size() > 0) {
                        final LinearLayoutManager contactLayoutManager = new LinearLayoutManager(service);
                        contactLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        contactList.setLayoutManager(contactLayoutManager);
                        contactList.setAdapter(contactAdapter);
                        contactList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                if (contactLayoutManager != null && windowView != null) {
                                    int firstPos = contactLayoutManager.findFirstVisibleItemPosition();
                                    int pos = contactLayoutManager.findLastVisibleItemPosition();
                                    windowView.findViewById(R.id.iv_contact_left).setVisibility(View.VISIBLE);
                                    windowView.findViewById(R.id.iv_contact_right).setVisibility(View.VISIBLE);
                                    if (firstPos == 0) {
                                        windowView.findViewById(R.id.iv_contact_left).setVisibility(View.INVISIBLE);
                                    }
                                    if (pos == contactAdapter.getItemCount() - 1 || contactAdapter.getItemCount() <= 4) {
                                        windowView.findViewById(R.id.iv_contact_right).setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
                    } else {
                        contactList.setVisibility(View.GONE);
                        if (windowView != null) {
                            TextView noContactView = (TextView) windowView.findViewById(R.id.tv_no_contact);
                            noContactView.setVisibility(View.VISIBLE);
                            noContactView.setText(R.string.str_show_recent_contact);
                            // setFlags replaces every paint flag, so anti-aliasing has to be
                            // switched back on afterwards.
                            noContactView.getPaint().setFlags(8);
                            noContactView.getPaint().setAntiAlias(true);
                            noContactView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EasyTouchService.showToast(service, R.string.str_show_toast_recetn_contact);
                                }
                            });
                            windowView.findViewById(R.id.iv_contact_left).setVisibility(View.GONE);
                            windowView.findViewById(R.id.iv_contact_right).setVisibility(View.GONE);
                        }
                    }

                    // Centres the dialog with integer division: a 1080x1920 screen and a 900x1000
                    // dialog give x = 90 and y = 460. dialogX and dialogY are reused below as the
                    // slide-in origin.
                    int[] screenSize = DisplayUtils.getScreenSize(service);
                    Resources resources = service.getResources();
                    int dialogWith = resources.getDimensionPixelSize(R.dimen.width_recent_dialog);
                    int dialogHeight = resources.getDimensionPixelSize(R.dimen.height_recent_dialog);
                    int dialogX = (screenSize[0] - dialogWith) / 2;
                    int dialogY = (screenSize[1] - dialogHeight) / 2;
                    if (dialogView != null) {
                        AbsoluteLayout.LayoutParams dialogParams = (AbsoluteLayout.LayoutParams) dialogView.getLayoutParams();
                        dialogParams.x = dialogX;
                        dialogParams.y = dialogY;
                        dialogView.setLayoutParams(dialogParams);
                    }

                    // The float button is hidden before the window appears.
                    service.hideFloatButton();
                    if (windowView != null) {
                        windowView.setVisibility(View.VISIBLE);
                    }

                    // Three entry modes: with an anchor and animation, a circular reveal from the
                    // anchor; with animation but no anchor, a slide from the float button; with
                    // animation off, the dialog just becomes visible.
                    if (anchorView != null && animationEnabled) {
                        if (dialogAnimView != null) {
                            // Waits for a layout pass because the reveal needs the laid-out width
                            // and height; the listener removes itself first so the reveal starts
                            // only once.
                            dialogAnimView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (dialogAnimView != null) {
                                        dialogAnimView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }

                                    try {
                                        dialogAnimView.setVisibility(View.VISIBLE);
                                        int key = ((QuickAction) anchorView.getTag()).type;
                                        // The origin comes from the anchor's QuickAction type; a
                                        // tag that is null or not a QuickAction throws and is
                                        // caught below, leaving the dialog visible without the
                                        // reveal.
                                        int[] cxy = ViewPositionUtils.getAnchorPosition(dialogAnimView, key);
                                        // The end radius is the diagonal of five sixths of each
                                        // side, using integer math first: a 600x480 view gives
                                        // hypot(500, 400), about 640.3.
                                        float radius = (float) Math.hypot(dialogAnimView.getWidth() * 5 / 6, dialogAnimView.getHeight() * 5 / 6);
                                        RevealAnimator animator = CircularAnimator.createCircularReveal(dialogAnimView, cxy[0], cxy[1], 0.0F, radius);
                                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                                        animator.prepare();
                                        animator.start();
                                    } catch (Exception e) {
                                        Logger.error(TAG, e);
                                        e.printStackTrace();
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    } else if (animationEnabled) {
                        if (dialogAnimView != null) {
                            dialogAnimView.setVisibility(View.VISIBLE);
                        }

                        if (service.floatButton == null) {
                            // Leaving the switch here skips the message 16 rescheduling at the
                            // end.
                            break;
                        }
                        WindowManager.LayoutParams btnParams = (WindowManager.LayoutParams) service.floatButton.getLayoutParams();
                        int destX = btnParams.x;
                        int destY = btnParams.y;
                        // Offset of the float button from the dialog's centred position, used as
                        // the slide's start point; a button at x=0 with dialogX=90 gives srcX=-90.
                        int srcX = destX - dialogX;
                        int srcY = destY - dialogY;
                        if (dialogView != null) {
                            AnimationHelper.animateTo(dialogView, srcX, srcY, null);
                        }
                    } else if (dialogAnimView != null) {
                        dialogAnimView.setVisibility(View.VISIBLE);
                    }

                    // Starts the 30-second message 16 timer that touches on the task list and task
                    // removals push back.
                    service.handler.removeMessages(16);
                    service.handler.sendEmptyMessageDelayed(16, 30000L);
                    break;

                default:
                    break;
            }
        }
    };

}
