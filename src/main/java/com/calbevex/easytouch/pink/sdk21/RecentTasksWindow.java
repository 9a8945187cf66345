/*
 * Builds a full-screen overlay window, attached in the constructor, with two horizontal lists: up
 * to eight launchable running processes and the recent contacts. show3 centers the dialog, hides
 * the floating button and reveals the content with a circular animation, starting either from the
 * caller's quick action or from the floating button. Tapping a task checks root access on a
 * background thread, runs a root shell command for that package, drops it from the list and may
 * close the window back into the panel. dismiss shrinks the dialog into the floating button,
 * removes the window and recreates the button. The animating flag stops two closes from
 * overlapping, and a null windowView marks a dismissed window.
 */
package com.calbevex.easytouch.pink.sdk21;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.root.shell.RootChecker;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.material.design.anim.CircularAnimator;
import com.calbevex.easytouch.material.design.anim.RevealAnimator;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.assistive.ContactsHelper;
import com.calbevex.easytouch.pink.assistive.RootShell;
import com.calbevex.easytouch.pink.bean.ContactInfo;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.sdk21.adapter.RecentContactAdapter;
import com.calbevex.easytouch.pink.sdk21.adapter.RecentTaskAdapter;
import com.calbevex.easytouch.pink.ui.WindowView;
import com.calbevex.easytouch.pink.util.AnalyticsTracker;
import com.calbevex.easytouch.pink.util.DisplayUtils;
import com.calbevex.easytouch.pink.util.ViewPositionUtils;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RecentTasksWindow {

    /**
     * Tag passed to Logger for each error this window records.
     */
    public static final String logTag = "RecentTasksWindow";

    /**
     * Stops a second close while one is running. The animation listeners flip it to true on start
     * and back to false on end. The immediate-close paths set it before closing.
     */
    boolean animating = false;
    /**
     * Animation setting, read once at construction. When false, show3 shows the content at once
     * and dismiss removes the window without a shrink.
     */
    boolean animateEnabled;
    /**
     * Set by the scroll listeners when a list scrolls with a positive dx. show3's floating-button
     * reveal returns early if either flag is set.
     */
    private boolean taskScrolled = false;
    private boolean contactScrolled = false;
    /**
     * Root overlay view, added to the window manager in the constructor. dismiss sets it to null
     * after removing it, and getVisibility then reports -1.
     */
    WindowView windowView;
    public EasyTouchService service;
    /**
     * View id from the caller. It is handed to service.showPanel when a task kill closes this
     * window.
     */
    int triggerId;
    /**
     * Caller's button. show3 casts its tag to QuickAction to place the reveal origin; a null
     * anchor falls back to the floating-button reveal.
     */
    private View anchorView;
    /**
     * Content container. It starts INVISIBLE and only show3 makes it visible, with or without a
     * reveal.
     */
    private LinearLayout animLayout;
    View dialogView;
    private RecentTaskAdapter taskAdapter;
    /**
     * Public flag read by show3. Like the scroll flags and edit mode, it stops the floating-button
     * reveal.
     */
    public boolean refreshPending = false;
    public RecyclerView taskList;
    private RecyclerView contactList;

    /**
     * Static, so the list outlives this window and is passed back to the loader by the next
     * instance.
     */
    static ArrayList<ContactInfo> recentContacts;

    public RecentTasksWindow(final EasyTouchService service, final int viewId, final View buttonAnchor) {

        this.service = service;
        triggerId = viewId;
        anchorView = buttonAnchor;

        // getInstance is called before the static setting is read, and its result is not kept. The
        // same pattern repeats before isShowWhenScreenOff.
        AssistiveTouchLogic.getInstance();
        animateEnabled = AssistiveTouchLogic.isAnimOpen();

        windowView = (WindowView) LayoutInflater.from(this.service).inflate(R.layout.layout_winodw_recent_task, null);
        dialogView = windowView.findViewById(R.id.lay_dialog_window);
        animLayout = (LinearLayout) windowView.findViewById(R.id.lay_dialog_window_anim);
        animLayout.setVisibility(View.INVISIBLE);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //prevent dialog dismiss.
            }
        });

        // Full-screen translucent overlay with no window animations. TYPE_SYSTEM_ERROR is chosen
        // when the show-when-screen-off setting is on, TYPE_SYSTEM_ALERT otherwise.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        AssistiveTouchLogic.getInstance();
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

        // flags is assigned, not OR-ed, so hardware acceleration is the only flag set. Below
        // Honeycomb, flags keeps its default.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            }
        } catch (Exception e) {
            Logger.error(logTag, e);
            e.printStackTrace();
        }

        windowView.setLayoutParams(params);
        // Only KEYCODE_BACK is consumed, closing through dismiss. Every other key returns false
        // and goes on to normal handling.
        windowView.setOnWindowKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handle = false;

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {

                        dismiss();

                        handle = true;
                        break;
                    }
                }

                return handle;
            }
        });

        // The window is attached here, before show3 runs. Its content stays hidden because
        // animLayout is INVISIBLE.
        this.service.windowManager.addView(windowView, params);

        taskList = (RecyclerView) windowView.findViewById(R.id.gv_recent_task);
        contactList = (RecyclerView) windowView.findViewById(R.id.gv_recent_contact);

        taskList.setLongClickable(true);

        // Taps on the overlay outside the dialog close it. Taps inside are consumed by
        // dialogView's own listener and never reach this one.
        windowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });

        AnalyticsTracker.trackScreenView("history");

        // The previous static list is handed to the loader and replaced by its result, so the
        // adapter below and the permission check later both see the new list.
        recentContacts = ContactsHelper.loadRecentContacts(service, recentContacts);

        final RecentContactAdapter contactAdapter = new RecentContactAdapter(this, recentContacts);

        ActivityManager activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);

        // Candidates come from running processes, with each process name used as a package name.
        // This app's own process and names without a launch intent are skipped. The cap check
        // comes after those filters, so skipped processes never count: with ten launchable
        // processes, the ninth one hits the size-8 check and ends the loop.
        final ArrayList<Intent> tasks = new ArrayList<Intent>();

        List<ActivityManager.RunningAppProcessInfo> allProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; the task list then stays empty and the adapter
        // starts with no items.
        if (allProcesses != null)
        for (ActivityManager.RunningAppProcessInfo processInfo : allProcesses) {

            String packageName = processInfo.processName;
            String localPackageName = service.getApplicationContext().getPackageName();

            if (packageName.equals(localPackageName)) {
                continue;
            }

            Intent intent = service.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                continue;
            }

            //最多仅显示8个进程.
            if (tasks.size() >= 8) {
                break;
            }

            tasks.add(intent);
        }

        taskAdapter = new RecentTaskAdapter(this, tasks);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.service);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        taskList.setLayoutManager(layoutManager);

        taskList.setAdapter(taskAdapter);

        // Handles a tap on a task tile: restarts the delayed message, checks root off the handler
        // thread, then kills the package and updates the list on the handler.
        taskAdapter.positionListener = new RecentTaskAdapter.OnPositionClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Removes any queued message 16 and queues a new one 30 seconds out. Each tap
                // therefore restarts the same delay that show3 arms, and only one such message is
                // pending.
                service.handler.removeMessages(16);
                service.handler.sendEmptyMessageDelayed(16, 30 * 1000);

                // The toast only warns. The tap still goes on, and the kill itself waits for
                // RootChecker's answer below.
                if (!RootShell.isRooted()) {
                    Toast.makeText(RecentTasksWindow.this.service, R.string.error_operation_need_root, Toast.LENGTH_LONG).show();
                }

                // The adapter is read back from the RecyclerView and its live list is used, so
                // positions match what is shown after earlier removals.
                final RecentTaskAdapter adapter = (RecentTaskAdapter) taskList.getAdapter();
                int size = adapter.tasks.size();

                // An empty list, or a position past the current end, closes the window instead of
                // killing anything.
                if (size > 0 && position < size) {
                    final Intent intent = adapter.tasks.get(position);
                    final String packageName = intent.getComponent().getPackageName();

                    final RootChecker rootChecker = RootChecker.getInstance();
                    // isAccessGranted runs on a new thread. Its result is posted back to the
                    // service handler, and only there are the list and views changed.
                    Thread rootCheckerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean rooted = rootChecker.isAccessGranted();

                            service.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (rooted) {

                                        // The package name is appended to a fixed service call
                                        // command run through the root shell. Afterwards the
                                        // intent is removed from the adapter's list by equality
                                        // and the list is redrawn.
                                        String cmdOutput = RootShell.concat("service call activity 79 s16 ", packageName);
                                        rootChecker.execCommand(cmdOutput);

                                        adapter.tasks.remove(intent);
                                        adapter.notifyDataSetChanged();

                                        // Everything below runs only when triggerRootPrompt
                                        // returns true: closing the window, broadcasting
                                        // ACTION_TASK_REMOVED and logging the event.
                                        if (service.packageReceiverHelper.triggerRootPrompt("root_recentapp")) {

                                            final RecentTasksWindow window = RecentTasksWindow.this;
                                            final WindowView windowView = window.windowView;

                                            // With animation on and a floating button present, the
                                            // dialog shrinks into the button and ends by hiding
                                            // the window and showing the panel. Unlike dismiss,
                                            // this close hides the window rather than removing it.
                                            // If animating is already true, no close happens at
                                            // all.
                                            if (!window.animating && window.animateEnabled && window.service.floatButton != null) {

                                                if (windowView != null) {
                                                    if (window.dialogView != null) {
                                                        window.dialogView.setVisibility(View.VISIBLE);
                                                    }

                                                    final WindowManager.LayoutParams floatButtonParams = (WindowManager.LayoutParams) window.service.floatButton.getLayoutParams();

                                                    int floatButtonX = floatButtonParams.x;
                                                    int floatButtonY = floatButtonParams.y;

                                                    AbsoluteLayout.LayoutParams absoluteLayoutParams = (AbsoluteLayout.LayoutParams) window.dialogView.getLayoutParams();

                                                    // Same floating-button center as dismiss, in dialog
                                                    // coordinates and clamped to the dialog's layout
                                                    // size. The worked numbers are given there.
                                                    int centerX = floatButtonX - absoluteLayoutParams.x + (floatButtonParams.width / 2);
                                                    centerX = (centerX < 0) ? 0 : centerX;
                                                    centerX = (centerX > absoluteLayoutParams.width) ? absoluteLayoutParams.width : centerX;

                                                    int centerY = floatButtonY - absoluteLayoutParams.y + (floatButtonParams.height / 2);
                                                    centerY = (centerY < 0) ? 0 : centerY;
                                                    centerY = (centerY > absoluteLayoutParams.height) ? absoluteLayoutParams.height : centerY;

                                                    // For each axis, the larger distance from the center
                                                    // to either dialog edge. Together they give the
                                                    // farthest corner, so the circle starts fully
                                                    // covering the dialog.
                                                    int dx = Math.max(Math.abs(window.dialogView.getWidth() - centerX), centerX);
                                                    int dy = Math.max(Math.abs(window.dialogView.getHeight() - centerY), centerY);

                                                    float finalRadius = (float) Math.hypot(dx, dy);

                                                    // Shrink the dialog back into the floating button.
                                                    final Animator circularAnimator = ViewAnimationUtils.createCircularReveal
                                                            (window.dialogView, centerX, centerY, finalRadius, (float) Math.hypot(floatButtonParams.width / 2,
                                                                    floatButtonParams.height / 2));

                                                    // Errors as well as Exceptions are caught. Both fall
                                                    // back to hiding the window and showing the panel at
                                                    // once, so the close still happens if the animator
                                                    // cannot be built or started.
                                                    try {
                                                        circularAnimator.addListener(new Animator.AnimatorListener() {
                                                            @Override
                                                            public void onAnimationStart(Animator animation) {
                                                                window.animating = !window.animating;
                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                window.animating = !window.animating;

                                                                try {
                                                                    window.windowView.setVisibility(View.GONE);
                                                                    window.service.showPanel(window.triggerId);
                                                                } catch (Exception e) {
                                                                    Logger.error(logTag, e);
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animator animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationCancel(Animator animation) {

                                                            }
                                                        });
                                                        circularAnimator.setInterpolator(new AccelerateInterpolator(2));
                                                        circularAnimator.setDuration(230);
                                                        circularAnimator.start();
                                                    } catch (Exception e1) {
                                                        Logger.error(logTag, e1);

                                                        try {
                                                            windowView.setVisibility(View.GONE);
                                                            window.service.showPanel(window.triggerId);
                                                        } catch (Exception e2) {
                                                            Logger.error(logTag, e2);
                                                            e2.printStackTrace();
                                                        }

                                                        e1.printStackTrace();
                                                    } catch (Throwable throwable) {
                                                        Logger.error(logTag, throwable);

                                                        try {
                                                            windowView.setVisibility(View.GONE);
                                                            window.service.showPanel(window.triggerId);
                                                        } catch (Exception e) {
                                                            Logger.error(logTag, e);
                                                            e.printStackTrace();
                                                        }

                                                        throwable.printStackTrace();
                                                    }
                                                }
                                            } else if (!window.animating) {
                                                // The flag is held only while this close runs and
                                                // is cleared afterwards.
                                                window.animating = !window.animating;

                                                try {
                                                    window.windowView.setVisibility(View.GONE);
                                                    window.service.showPanel(window.triggerId);
                                                } catch (Exception e) {
                                                    Logger.error(logTag, e);
                                                    e.printStackTrace();
                                                }

                                                window.animating = false;
                                            }

                                            // Sent only after a successful kill that passed the
                                            // prompt check.
                                            Intent intent = new Intent();
                                            intent.setAction(EasyTouchService.ACTION_TASK_REMOVED);
                                            service.getApplicationContext().sendBroadcast(intent);

                                            HashMap<String, String> property = new HashMap<String, String>();
                                            property.put("type", "rootrecently");

                                            // Analytics event tagged with type rootrecently.
                                            MobclickAgent.onEvent(service.getApplicationContext(), "pop_praisebox", property);
                                        }
                                    }
                                }
                            });

                        }
                    });
                    rootCheckerThread.start();

                } else {
                    dismiss();
                }
            }
        };

        // With fewer than four tasks, both arrows are hidden from the start. The scroll listener
        // only changes them once the list scrolls.
        if (taskAdapter.getItemCount() < 4) {
            windowView.findViewById(R.id.iv_task_right).setVisibility(View.INVISIBLE);
            windowView.findViewById(R.id.iv_task_left).setVisibility(View.INVISIBLE);
        }

        // Recomputes the task arrows on every scroll: both are shown, then the left one is hidden
        // at the start and the right one at the end.
        taskList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (layoutManager != null) {
                    if (windowView == null) {
                        return;
                    }

                    // These are the first and last items at least partly visible, not only fully
                    // visible ones.
                    int firstCompletePos = layoutManager.findFirstVisibleItemPosition();
                    int lastCompletePos = layoutManager.findLastVisibleItemPosition();

                    windowView.findViewById(R.id.iv_task_left).setVisibility(View.VISIBLE);
                    windowView.findViewById(R.id.iv_task_right).setVisibility(View.VISIBLE);
                    if (firstCompletePos == 0) {
                        windowView.findViewById(R.id.iv_task_left).setVisibility(View.INVISIBLE);
                    }

                    // The right arrow is hidden when the last item is visible or there are four or
                    // fewer items. The threshold is four here but under four in the initial check,
                    // so with exactly four items that check shows the arrows and the first scroll
                    // hides the right one.
                    if (lastCompletePos == taskAdapter.getItemCount() - 1 ||
                            taskAdapter.getItemCount() <= 4) {
                        windowView.findViewById(R.id.iv_task_right).setVisibility(View.INVISIBLE);
                    }

                    // Only a positive dx counts as a user scroll for show3.
                    if (dx > 0) {
                        taskScrolled = true;
                    }
                }
            }
        });

        // The contact list is set up only with contacts permission and at least one contact.
        // Otherwise an underlined hint replaces it.
        boolean contactListPermission = ContactsHelper.hasContactsPermission(service);
        if (contactListPermission && recentContacts.size() > 0) {
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(service);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            contactList.setLayoutManager(linearLayoutManager);
            contactList.setAdapter(contactAdapter);

            // Same arrow rules as the task list, using the contact arrows and contactScrolled.
            contactList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (linearLayoutManager != null) {
                        if (windowView == null) {
                            return;
                        }

                        int firstCompletePos = linearLayoutManager.findFirstVisibleItemPosition();
                        int lastCompletePos = linearLayoutManager.findLastVisibleItemPosition();

                        windowView.findViewById(R.id.iv_contact_left).setVisibility(View.VISIBLE);
                        windowView.findViewById(R.id.iv_contact_right).setVisibility(View.VISIBLE);
                        if (firstCompletePos == 0) {
                            windowView.findViewById(R.id.iv_contact_left).setVisibility(View.INVISIBLE);
                        }

                        if (lastCompletePos == contactAdapter.getItemCount() - 1 ||
                                contactAdapter.getItemCount() <= 4) {
                            windowView.findViewById(R.id.iv_contact_right).setVisibility(View.INVISIBLE);
                        }

                        if (dx > 0) {
                            contactScrolled = true;
                        }
                    }
                }
            });
        } else {
            // Shows the hint text in place of the list. A tap only shows a toast, and both contact
            // arrows stay hidden.
            contactList.setVisibility(View.GONE);
            TextView contactSummary = (TextView) windowView.findViewById(R.id.tv_no_contact);
            contactSummary.setVisibility(View.VISIBLE);
            contactSummary.setText(R.string.str_show_recent_contact);
            contactSummary.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            contactSummary.getPaint().setAntiAlias(true);
            contactSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EasyTouchService.showToast(service, R.string.str_show_toast_recetn_contact);
                }
            });

            windowView.findViewById(R.id.iv_contact_left).setVisibility(View.INVISIBLE);
            windowView.findViewById(R.id.iv_contact_right).setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Centers the dialog on the screen, hides the floating button and shows the window. It then
     * reveals the content from the quick-action anchor, from the floating button, or at once when
     * animation is off. It ends by arming the 30-second delayed message.
     */
    @TargetApi(21)
    public void show3() {

        final int[] dimension = DisplayUtils.getScreenSize(service);

        Resources resources = service.getResources();

        final int dialogWidth = resources.getDimensionPixelSize(R.dimen.width_recent_dialog);
        final int dialogHeight = resources.getDimensionPixelSize(R.dimen.height_recent_dialog);
        // Screen size minus dialog size, halved per axis. For example, on a 1080x1920 screen a
        // 900x600 dialog gets left 90 and top 660; these are also the origin that later reveal
        // math subtracts.
        final int left = (dimension[0] - dialogWidth) / 2;
        final int top = (dimension[1] - dialogHeight) / 2;
        final AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) dialogView.getLayoutParams();
        params.x = left;
        params.y = top;
        dialogView.setLayoutParams(params);
        service.hideFloatButton();
        windowView.setVisibility(View.VISIBLE);

        if (anchorView != null && animateEnabled) {
            // The reveal waits for the next global layout so animLayout has real width and height.
            // The listener removes itself first, so it runs only once.
            animLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    animLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    try {
                        animLayout.setVisibility(View.VISIBLE);

                        // The anchor's tag must be a QuickAction. A wrong or null tag throws
                        // inside the try, is logged, and the reveal is skipped after the layout
                        // was already made visible.
                        QuickAction quickAction = (QuickAction) anchorView.getTag();
                        int[] anchorPointPosition = ViewPositionUtils.getAnchorPosition(animLayout, quickAction.type);
                        int centerX = anchorPointPosition[0];
                        int centerY = anchorPointPosition[1];
                        // Integer math, so a 600x480 layout gives hypot(500, 400), about 640, as
                        // the end radius from a starting radius of 0.
                        float finalRadius = (float) Math.hypot(animLayout.getWidth() * 5 / 6, animLayout.getHeight() * 5 / 6);

                        RevealAnimator animator = CircularAnimator.createCircularReveal(animLayout, centerX, centerY, 0.0F, finalRadius);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.prepare();
                        animator.start();
                    } catch (Exception e) {
                        Logger.error(logTag, e);
                        e.printStackTrace();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
        } else {
            // No anchor: the reveal grows from the floating button's circle to the dialog's
            // farthest corner.
            if (animateEnabled) {

                animLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        animLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        // Skip the reveal once the user has interacted with the lists.
                        if (taskScrolled || contactScrolled || (taskAdapter != null && taskAdapter.editMode) || refreshPending) {
                            return;
                        }

                        // Without a floating button there is no origin, so the content is shown
                        // without animation.
                        if (service.floatButton == null) {
                            animLayout.setVisibility(View.VISIBLE);
                            return;
                        }

                        final WindowManager.LayoutParams floatButtonParams = (WindowManager.LayoutParams) service.floatButton.getLayoutParams();

                        int floatButtonX = floatButtonParams.x;
                        int floatButtonY = floatButtonParams.y;

                        // The floating button's center is moved into dialog coordinates using the
                        // left and top just set, then clamped to the dialog's layout size, as in
                        // dismiss.
                        int centerX = floatButtonX - left + (floatButtonParams.width / 2);
                        centerX = (centerX < 0) ? 0 : centerX;
                        centerX = (centerX > params.width) ? params.width : centerX;

                        int centerY = floatButtonY - top + (floatButtonParams.height / 2);
                        centerY = (centerY < 0) ? 0 : centerY;
                        centerY = (centerY > params.height) ? params.height : centerY;

                        int dx = Math.max(Math.abs(animLayout.getWidth() - centerX), centerX);
                        int dy = Math.max(Math.abs(animLayout.getHeight() - centerY), centerY);

                        float finalRadius = (float) Math.hypot(dx, dy);

                        animLayout.setVisibility(View.VISIBLE);

                        try {
                            // Starts at the button's half-diagonal, for example about 85 for a
                            // 120x120 button, and grows to the farthest-corner radius over 400 ms.
                            Animator circularAnimator = ViewAnimationUtils.createCircularReveal
                                    (animLayout, centerX, centerY, (float) Math.hypot(floatButtonParams.width / 2,
                                            floatButtonParams.height / 2), finalRadius);

                            circularAnimator.setInterpolator(new DecelerateInterpolator(4));
                            circularAnimator.setDuration(400);
                            circularAnimator.start();

                        } catch (Exception e) {
                            Logger.error(logTag, e);
                            e.printStackTrace();
                        } catch (Throwable throwable) {
                            Logger.error(logTag, throwable);
                            throwable.printStackTrace();
                        }
                    }
                });
            } else {
                animLayout.setVisibility(View.VISIBLE);
            }
        }

        // Restarts the same delayed message that task taps restart. Any earlier queued message 16
        // is removed first.
        service.handler.removeMessages(16);
        service.handler.sendEmptyMessageDelayed(16, 30 * 1000);
    }


    /**
     * Returns a View visibility constant, or -1 once dismiss has cleared windowView.
     */
    public int getVisibility() {
        return windowView != null ? windowView.getVisibility() : -1;
    }

    /**
     * Closes the window. With animation on, it shrinks the dialog into the floating button and
     * then removes the window and recreates the button. Otherwise it removes the window at once.
     * Nothing happens while animating is true.
     */
    public void dismiss() {

        if (!animating && animateEnabled) {
            if (windowView != null) {
                if (dialogView != null) {
                    dialogView.setVisibility(View.VISIBLE);
                }

                // With no floating button to shrink into, the window is removed at once. animating
                // is left true and windowView null, so any later dismiss call falls through both
                // branches.
                if (service.floatButton == null) {
                    animating = !animating;

                    try {
                        service.windowManager.removeView(windowView);
                        windowView.setVisibility(View.GONE);
                        service.createFloatButton();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    windowView = null;
                    return;
                }

                // Floating-button position and size in screen coordinates, taken from its
                // WindowManager params.
                final WindowManager.LayoutParams floatButtonParams = (WindowManager.LayoutParams) service.floatButton.getLayoutParams();

                int floatButtonX = floatButtonParams.x;
                int floatButtonY = floatButtonParams.y;

                AbsoluteLayout.LayoutParams absoluteLayoutParams = (AbsoluteLayout.LayoutParams) dialogView.getLayoutParams();

                // Example: a button at x 900 with width 120 and a dialog at x 100 with width 600
                // gives 900 - 100 + 60 = 860, clamped to 600. A button at y 300 with height 120
                // and a dialog at y 400 gives -40, clamped to 0.
                int centerX = floatButtonX - absoluteLayoutParams.x + (floatButtonParams.width / 2);
                centerX = (centerX < 0) ? 0 : centerX;
                centerX = (centerX > absoluteLayoutParams.width) ? absoluteLayoutParams.width : centerX;

                int centerY = floatButtonY - absoluteLayoutParams.y + (floatButtonParams.height / 2);
                centerY = (centerY < 0) ? 0 : centerY;
                centerY = (centerY > absoluteLayoutParams.height) ? absoluteLayoutParams.height : centerY;

                // Continuing the example, with a 600x500 dialog: dx = max(|600 - 600|, 600) = 600
                // and dy = max(|500 - 0|, 0) = 500. The start radius is then hypot(600, 500),
                // about 781, the distance to the farthest corner.
                int dx = Math.max(Math.abs(dialogView.getWidth() - centerX), centerX);
                int dy = Math.max(Math.abs(dialogView.getHeight() - centerY), centerY);

                float finalRadius = (float) Math.hypot(dx, dy);

                // Runs from the full radius down to the button's half-diagonal over 230 ms.
                // Removal and button recreation wait for onAnimationEnd.
                try {
                    // Shrink the dialog back into the floating button, then remove the window.
                    final Animator circularAnimator = ViewAnimationUtils.createCircularReveal
                            (dialogView, centerX, centerY, finalRadius, (float) Math.hypot(floatButtonParams.width / 2,
                                    floatButtonParams.height / 2));

                    circularAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            animating = !animating;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = !animating;

                            try {
                                service.windowManager.removeView(windowView);
                                windowView.setVisibility(View.GONE);
                                service.createFloatButton();
                            } catch (Exception e) {
                                Logger.error(logTag, e);
                                e.printStackTrace();
                            }

                            windowView = null;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                    circularAnimator.setInterpolator(new AccelerateInterpolator(2));
                    circularAnimator.setDuration(230);
                    circularAnimator.start();
                } catch (Exception e) {
                    // If the animator fails, the window is removed and the button recreated at
                    // once, so the close still completes. The Throwable branch below does the same
                    // for Errors.
                    Logger.error(logTag, e);

                    try {
                        service.windowManager.removeView(windowView);
                        windowView.setVisibility(View.GONE);
                        service.createFloatButton();
                    } catch (Exception e2) {
                        Logger.error(logTag, e2);
                        e2.printStackTrace();
                    }

                    windowView = null;

                    e.printStackTrace();
                } catch (Throwable throwable) {
                    Logger.error(logTag, throwable);

                    try {
                        service.windowManager.removeView(windowView);
                        windowView.setVisibility(View.GONE);
                        service.createFloatButton();
                    } catch (Exception e2) {
                        Logger.error(logTag, e2);
                        e2.printStackTrace();
                    }

                    windowView = null;

                    throwable.printStackTrace();
                }
            }
        } else if (!animating) {
            // Immediate close used when animation is off. The flag is set first, so a repeated
            // call does nothing.
            animating = !animating;

            try {
                service.windowManager.removeView(windowView);
                windowView.setVisibility(View.GONE);
                service.createFloatButton();
            } catch (Exception e) {
                Logger.error(logTag, e);
                e.printStackTrace();
            }

            windowView = null;
        }
    }
}
