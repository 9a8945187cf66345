/*
 * Fills the usage-stats recent-task window with one row per UsageStats entry, in the order the
 * caller's list holds them. Each row's label and icon are looked up by package name through the
 * host's service PackageManager. A tap on the icon launches that package's entry activity in a new
 * task and then closes the host window. The list is kept as passed in, and the adapter reads it
 * only when rows are counted or bound.
 */
package com.calbevex.easytouch.pink.sdkthan21.adapter;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.sdkthan21.RecentTaskWindow;
import com.calbevex.simpletools.common.log.Logger;

import java.util.List;

/**
 * Row of the apps used in the last day (newest first) in the usage-stats recent-task window. A
 * tap opens the app and closes the window.
 */
@TargetApi(21)
public class RecentTaskAdapter extends RecyclerView.Adapter {

    private static final String TAG = "RecentTaskAdapter";
    private final RecentTaskWindow host;
    private final List<UsageStats> stats;
    private final LayoutInflater inflater;

    /**
     * host.service is the context for inflating rows, for package lookups and for starting the
     * chosen app.
     */
    public RecentTaskAdapter(RecentTaskWindow host, List<UsageStats> stats) {
        this.host = host;
        this.stats = stats;
        this.inflater = LayoutInflater.from(host.service);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
        final String packageName = stats.get(position).getPackageName();
        PackageManager pm = host.service.getPackageManager();
        // The shared row layout has a close button, and this window always hides it.
        taskViewHolder.closeButton.setVisibility(View.GONE);
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            taskViewHolder.name.setText(appInfo.loadLabel(pm));
            taskViewHolder.icon.setBackgroundDrawable(appInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            taskViewHolder.name.setText("");
            taskViewHolder.icon.setBackgroundResource(R.drawable.ic_launcher_default);
        }
        // The icon reuses the touch listener held by the API 21 adapter of the same name.
        taskViewHolder.icon.setOnTouchListener(com.calbevex.easytouch.pink.sdk21.adapter.RecentTaskAdapter.DARKEN_TOUCH_LISTENER);
        taskViewHolder.icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // getLaunchIntentForPackage gives null for a package with no launch entry.
                    // That failure lands in the catch below, like a refused start, and is logged
                    // and shown as a toast.
                    Intent intent = host.service.getPackageManager().getLaunchIntentForPackage(packageName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    host.service.startActivity(intent);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    Toast.makeText(host.service.getApplicationContext(), R.string.error_security_exception, Toast.LENGTH_LONG).show();
                }
                // The window closes whether or not the launch worked.
                host.close();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the RecyclerView gives the row layout params when it attaches
        // it.
        return new TaskViewHolder(inflater.inflate(R.layout.item_recent_task, null));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return stats == null ? 0 : stats.size();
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
