/*
 * Binds RecentTaskInfo entries from its host window to icon cells, resolving each task's label and
 * icon from the activity in its base intent. A normal tap relaunches the task and hides the host.
 * editMode is switched through setEditMode, which rebinds every cell; in edit mode taps do nothing
 * and each task shows a close button. Removal is not done here: the close button only reports a
 * position to onTaskRemoveListener, and a long press starts a RootCheckRunnable thread given both
 * the host and this adapter.
 */
package com.calbevex.easytouch.pink.adapter;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevex.easytouch.RecentTasksWindow;
import com.calbevex.easytouch.RootCheckRunnable;
import com.calbevex.easytouch.pink.R;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;

/**
 * Row of recent tasks in the recent-task window before Lollipop. A tap reopens the task and closes
 * the window. A long press checks root and toggles edit mode, in which each task shows a close
 * button that hands its position to onTaskRemoveListener.
 */
public class RecentTaskAdapter extends RecyclerView.Adapter {

    private static final String TAG = "RecentTaskAdapter";
    public RecentTasksWindow host;
    public ArrayList<ActivityManager.RecentTaskInfo> tasks;
    public OnTaskRemoveListener onTaskRemoveListener;
    public boolean editMode = false;
    private final LayoutInflater inflater;

    public RecentTaskAdapter(RecentTasksWindow host, ArrayList<ActivityManager.RecentTaskInfo> tasks) {
        this.host = host;
        this.tasks = tasks;
        this.inflater = LayoutInflater.from(host.service);
    }

    public final void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
        final ActivityManager.RecentTaskInfo task = tasks.get(position);
        PackageManager pm = host.service.getPackageManager();
        ActivityInfo activityInfo = null;
        try {
            // An unknown component throws NameNotFoundException, which is logged and leads to a
            // blank name and the default icon.
            activityInfo = pm.getActivityInfo(task.baseIntent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, e);
        }
        if (activityInfo != null) {
            taskViewHolder.name.setText(activityInfo.loadLabel(pm));
            // The icon is set as the view's background, the same way the default resource is set
            // in the else branch.
            taskViewHolder.icon.setBackgroundDrawable(activityInfo.loadIcon(pm));
        } else {
            taskViewHolder.name.setText("");
            taskViewHolder.icon.setBackgroundResource(R.drawable.ic_launcher_default);
        }
        // One touch listener object, shared with the Lollipop adapter, handles touches on every
        // icon.
        taskViewHolder.icon.setOnTouchListener(com.calbevex.easytouch.pink.sdk21.adapter.RecentTaskAdapter.DARKEN_TOUCH_LISTENER);
        taskViewHolder.icon.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Removing before sending keeps only one pending message 16, so each long press
                // restarts its 30-second delay.
                host.service.handler.removeMessages(16);
                host.service.handler.sendEmptyMessageDelayed(16, 30000L);
                // The tip is shown only when the check for the key kill_task reports a first time.
                if (ConnectionChecker.isFirstTime("kill_task")) {
                    Toast.makeText(host.service, R.string.tips_first_kill_task, Toast.LENGTH_LONG).show();
                }
                // The root check runs on its own thread and receives the host and this adapter.
                new Thread(new RootCheckRunnable(host, RecentTaskAdapter.this)).start();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        taskViewHolder.icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In edit mode a tap neither relaunches the task nor hides the window.
                if (editMode) {
                    return;
                }
                try {
                    // A copy is used, so setComponent and addFlags leave the task's own baseIntent
                    // unchanged.
                    Intent intent = new Intent(task.baseIntent);
                    if (task.origActivity != null) {
                        intent.setComponent(task.origActivity);
                    }
                    // NEW_TASK is required when starting an activity from a service context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    host.service.startActivity(intent);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    Toast.makeText(host.service.getApplicationContext(), R.string.error_security_exception, Toast.LENGTH_LONG).show();
                }
                // The window is hidden whether the launch worked or failed.
                host.hide();
            }
        });
        if (editMode) {
            taskViewHolder.closeButton.setVisibility(View.VISIBLE);
            taskViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (onTaskRemoveListener != null) {
                        // The position is the one captured at bind time, so after a task is
                        // removed the cells must be rebound for later taps to report the right
                        // index.
                        onTaskRemoveListener.onTaskRemove(position);
                    }
                }
            });
        } else {
            taskViewHolder.closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskViewHolder(inflater.inflate(R.layout.item_recent_task, null));
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
        return tasks == null ? 0 : tasks.size();
    }

    public interface OnTaskRemoveListener {
        /** Receives the position whose close button was tapped in edit mode. */
        void onTaskRemove(int position);
    }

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
}
