/*
 * Adapts a list of task launch Intents to a RecyclerView of app icons in the recent-tasks window,
 * with one extra trailing entry that closes the window through RootActionController. Each task
 * item resolves its label and icon from PackageManager, launches its Intent on tap and, on long
 * press, starts EditModeToggle on a new thread. The public editMode flag, read at bind time and on
 * each tap, switches items between launching and showing a close button whose taps go to
 * positionListener. The static touch listeners tint an icon's background while it is pressed.
 */
package com.calbevex.easytouch.pink.sdk21.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.easytouch.pink.sdk21.EditModeToggle;
import com.calbevex.easytouch.pink.sdk21.RecentTasksWindow;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;

public class RecentTaskAdapter extends RecyclerView.Adapter {


    private static final String TAG = RecentTaskAdapter.class.getSimpleName();
    public RecentTasksWindow host;
    /**
     * The Intents are shown in list order and the list is only read here. Its size decides where
     * the trailing apps entry goes.
     */
    public ArrayList<Intent> tasks;
    /**
     * Receives close-button taps. It must be set before editMode turns on, since bound close
     * buttons call it without a null check.
     */
    public OnPositionClickListener positionListener;

    /**
     * When true, taps on task icons do nothing and each task shows its close button. Items must be
     * rebound after flipping it, because visibility is set only in onBindViewHolder.
     */
    public boolean editMode = false;

    private LayoutInflater inflater;
    Context context;
    public RecentTaskAdapter(RecentTasksWindow recentTaskLoader, ArrayList<Intent> paramArrayList) {
        host = recentTaskLoader;
        tasks = paramArrayList;


        context = recentTaskLoader.service;

        inflater = LayoutInflater.from(recentTaskLoader.service);
    }

    /**
     * Ids equal the adapter position, so an item's id shifts when an item before it is removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
        // Position tasks.size() is the trailing apps entry. It clears the long-press listener and
        // close button that a recycled task view may still carry.
        if (position == tasks.size()) {
            taskViewHolder.closeButton.setVisibility(View.GONE);
            taskViewHolder.name.setText(R.string.apps);
            taskViewHolder.icon.setOnLongClickListener(null);
            taskViewHolder.icon.setBackgroundResource(R.drawable.selector_ic_apps);
            taskViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {


                    RootActionController.getInstance().hideWithAnimation(context);

                    host.dismiss();
                }
            });
            return;
        }
        final Intent localIntent = (Intent) this.tasks.get(position);
        final Intent localIntentFinal = localIntent;
        PackageManager pm = context.getPackageManager();
        ActivityInfo activityInfo = null;
        // getActivityInfo throws when the component no longer exists. The exception is only
        // logged, and the item falls back to an empty name and the default icon below.
        try {
            activityInfo = pm.getActivityInfo(localIntent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
            Logger.error(RecentTaskAdapter.TAG, localNameNotFoundException);
            localNameNotFoundException.printStackTrace();
        }
        if (activityInfo != null) {
            CharSequence label = activityInfo.loadLabel(pm);
            if (label != null) {
                taskViewHolder.name.setText(label.toString());
            }
            Drawable icon = activityInfo.loadIcon(pm);
            if (icon != null) {
                taskViewHolder.icon.setBackgroundDrawable(icon);
            } else {
                taskViewHolder.icon.setBackgroundResource(R.drawable.ic_launcher_default);
            }
        } else {
            taskViewHolder.name.setText("");
            taskViewHolder.icon.setBackgroundResource(R.drawable.ic_launcher_default);
        }
        // Darkens the icon while pressed. The listener needs a background, which every branch
        // above sets.
        taskViewHolder.icon.setOnTouchListener(this.DARKEN_TOUCH_LISTENER);
        if (!((tasks.size() == position)) || !(position == 8)) {
            taskViewHolder.icon.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View paramView) {
                    RecentTasksWindow recentTaskLoader = host;
                    // Restarts the delay for handler message 16: any pending one is dropped and a
                    // new one is posted 30 seconds from now.
                    recentTaskLoader.service.handler.removeMessages(16);
                    recentTaskLoader.service.handler.sendEmptyMessageDelayed(16, 30000L);
                    // Uses the adapter currently on host.taskList rather than this instance, and
                    // hands it with the window to EditModeToggle on a background thread.
                    RecentTaskAdapter localTaskAdapter = (RecentTaskAdapter)recentTaskLoader.taskList.getAdapter();
                    if (localTaskAdapter.getItemCount() > 0) {
                        // isFirstTime keyed by "kill_task" gates a one-time hint toast.
                        boolean isFirst = ConnectionChecker.isFirstTime("kill_task");
                        if (isFirst) {
                            Toast.makeText(recentTaskLoader.service, R.string.tips_first_kill_task, Toast.LENGTH_LONG).show();
                        }
                        Thread t = new Thread(new EditModeToggle(recentTaskLoader, localTaskAdapter));

                        t.start();
                    }
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire for it.
                    return true;
                }
            });
        }
        taskViewHolder.icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View localView) {
                // In edit mode, taps are ignored and the window stays open.
                if (!editMode) {
                    RecentTasksWindow localRecentTaskLoader = host;
                    try {
                        Intent localIntent = localIntentFinal;
                        // The flag is added to the Intent held in tasks itself, so it stays on
                        // that Intent. NEW_TASK is needed because the launch goes through
                        // host.service.
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        localRecentTaskLoader.service.startActivity(localIntentFinal);
                    } catch (SecurityException localSecurityException1) {
                        Logger.error(RecentTasksWindow.logTag, localSecurityException1);
                        localSecurityException1.printStackTrace();
                        try {
                            PackageManager localPackageManager = host.service.getPackageManager();
                            Intent localObject = localIntentFinal;
                            ResolveInfo resolveInfo = localPackageManager.resolveActivity(localObject, 0);
                            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                                // getLaunchIntentForPackage returns null for a package without a
                                // launcher entry. The resulting exception lands in the catch
                                // below, which shows the error toast.
                                Intent intent = localPackageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                RecentTasksWindow recentTasksWindow = host;
                                recentTasksWindow.service.startActivity(intent);
                            }
                        } catch (Exception localException) {
                            Exception exception = localException;
                            exception.printStackTrace();
                            RecentTasksWindow recentTasksWindow1 = host;
                            Toast.makeText(recentTasksWindow1.service.getApplicationContext(), host.service.getString(R.string.error_security_exception), Toast.LENGTH_LONG).show();
                            RecentTasksWindow recentTasksWindow2 = host;
                            Logger.error(recentTasksWindow2.logTag, exception);
                        }
                    } catch (Exception localException) {
                        Exception exception = localException;
                        exception.printStackTrace();
                        RecentTasksWindow recentTasksWindow1 = host;
                        Toast.makeText(recentTasksWindow1.service.getApplicationContext(), host.service.getString(R.string.error_security_exception), Toast.LENGTH_LONG).show();
                        RecentTasksWindow recentTasksWindow2 = host;
                        Logger.error(recentTasksWindow2.logTag, exception);
                    }
                    // Closes the window after every non-edit-mode tap, whether or not the launch
                    // succeeded.
                    host.dismiss();
                }
            }
        });
        // The close button shows only for task items in edit mode. Its listener reports the
        // position captured at this bind, so items must be rebound after the list changes.
        if ((!this.editMode) || (this.tasks.size() == position)) {
            taskViewHolder.closeButton.setVisibility(View.GONE);
        } else {
            taskViewHolder.closeButton.setVisibility(View.VISIBLE);
            taskViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = inflater.inflate(R.layout.item_recent_task, null);
        RecyclerView.ViewHolder holder = new TaskViewHolder(itemLayout);
        return holder;
    }

    @Override
    public int getItemCount() {
        // One slot per task plus the trailing apps entry; with no list there is still one item.
        if (tasks != null) {
            return tasks.size() + 1;
        }
        return 1;
    }

    /**
     * Shared, stateless listeners that recolour the touched view's background through a
     * ColorMatrix. They return false so the view's click and long-press handling still receives
     * the events.
     */
    public static final View.OnTouchListener DARKEN_TOUCH_LISTENER;
    public static final View.OnTouchListener BRIGHTEN_TOUCH_LISTENER;
    static {
        DARKEN_TOUCH_LISTENER = new View.OnTouchListener() {
            // Subtracts 50 from red, green and blue and keeps alpha: a channel of 200 becomes 150,
            // and one of 30 clamps to 0.
            public final float[] darkenMatrix =
                    new float[]{
                            1, 0, 0, 0, -50,
                            0, 1, 0, 0, -50,
                            0, 0, 1, 0, -50,
                            0, 0, 0, 1, 0
                    };


            // Leaves every channel unchanged, restoring the undimmed look.
            public final float[] identityMatrix =
                    new float[]{
                            1, 0, 0, 0, 0,
                            0, 1, 0, 0, 0,
                            0, 0, 1, 0, 0,
                            0, 0, 0, 1, 0
                    };

            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                // Action 0 is ACTION_DOWN. Action 2, ACTION_MOVE, leaves the tint in place, and
                // any other action, such as ACTION_UP or ACTION_CANCEL, restores the identity
                // filter.
                if (paramMotionEvent.getAction() == 0) {
                    paramView.getBackground().setColorFilter(new ColorMatrixColorFilter(darkenMatrix));
                    paramView.setBackgroundDrawable(paramView.getBackground());
                } else {
                    if (paramMotionEvent.getAction() == 2) {
                        return false;
                    }
                    paramView.getBackground().setColorFilter(new ColorMatrixColorFilter(identityMatrix));
                    paramView.setBackgroundDrawable(paramView.getBackground());
                }

                return false;
            }
        };
        BRIGHTEN_TOUCH_LISTENER = new View.OnTouchListener() {
            public final float[] identityMatrix =
                    new float[]{
                            1, 0, 0, 0, 0,
                            0, 1, 0, 0, 0,
                            0, 0, 1, 0, 0,
                            0, 0, 0, 1, 0
                    };
            // Adds 50 to each colour channel, clamped at 255: 100 becomes 150, and 220 becomes
            // 255.
            public final float[] lightenMatrix =
                    new float[]{
                            1, 0, 0, 0, 50,
                            0, 1, 0, 0, 50,
                            0, 0, 1, 0, 50,
                            0, 0, 0, 1, 0
                    };

            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                // Lightens on ACTION_DOWN (0) and restores only on ACTION_UP (1). Other actions
                // leave the current filter as it is.
                if (paramMotionEvent.getAction() == 0) {
                    paramView.getBackground().setColorFilter(new ColorMatrixColorFilter(lightenMatrix));
                    paramView.setBackgroundDrawable(paramView.getBackground());
                } else if (paramMotionEvent.getAction() == 1) {
                    paramView.getBackground().setColorFilter(new ColorMatrixColorFilter(identityMatrix));
                    paramView.setBackgroundDrawable(paramView.getBackground());
                }
                return false;
            }
        };
    }

    /**
     * Caches the icon, label and close-button views of item_recent_task so that binding skips
     * repeated lookups.
     */
    static final class TaskViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;
        public View closeButton;

        public TaskViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_icon);
            name = (TextView) v.findViewById(R.id.tv_name);
            closeButton = v.findViewById(R.id.btn_app_close);
        }
    }

    /**
     * Callback for close-button taps. The argument is the adapter position of the tapped task as
     * of its last bind.
     */
    public interface OnPositionClickListener
    {
        public abstract void onItemClick(int i);
    }
}
