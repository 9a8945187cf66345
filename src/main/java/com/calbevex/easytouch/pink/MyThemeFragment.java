/*
 * Lists installed theme packages from ThemeLogic in a grid and marks the one whose package name
 * matches the stored theme. A tap stores the tapped package name, moves the mark and restarts
 * EasyTouchService. A long press on any theme except this app's own package starts its uninstall.
 * If that theme is the current one, the stored theme first falls back to this app's package. The
 * list is rebuilt in onStart and whenever the fragment is shown again, so themes installed or
 * removed in the meantime appear.
 */
package com.calbevex.easytouch.pink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevex.assistivetouch.logic.ThemeLogic;
import com.calbevex.simpletools.common.adapter.BaseAdatperImpl;
import com.calbevex.simpletools.common.utils.ApplicationUtils;

import java.util.ArrayList;

public class MyThemeFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private GridView gvThemes;
    private Adapter adapter;

    @Override
    protected int getContentView() {
        return R.layout.fragment_my_theme;
    }

    @Override
    protected void initUI() {
        // contentView is held by BaseFragment; the grid is looked up in it, and this fragment
        // handles both click kinds itself.
        gvThemes = (GridView) contentView.findViewById(R.id.gv_my_themes);
        gvThemes.setOnItemClickListener(this);
        gvThemes.setOnItemLongClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData needs gvThemes, which initUI has already set. onStart calls initData again
        // right after, so the first display loads the list twice.
        initData();
    }

    private void initData() {
        String themePackageName = ThemeLogic.getInstance(getApplicationContext()).getThemePackageName(
                getApplicationContext());
        ArrayList<ApplicationInfo> themes = ThemeLogic.getInstance(getApplicationContext()).getInstalledThemes(
                getApplicationContext());
        // The position stays 0 when no installed theme matches the stored package name. For
        // example, with themes [a, b, c] and stored "b", position becomes 1; with stored "d", the
        // first entry is marked.
        int position = 0;
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).packageName.equals(themePackageName)) {
                position = i;
                break;
            }
        }
        // The adapter is created and bound to the grid only once; later calls swap its list in
        // place through setList.
        if (adapter == null) {
            adapter = new Adapter(themes);
            gvThemes.setAdapter(adapter);
        } else {
            adapter.setList(themes);
        }
        // The selection is set before notifyDataSetChanged so that the redraw shows the check mark
        // on the right row.
        adapter.setSelected(position);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // NMainActivity switches fragments with hide and show, which calls this rather than
        // onStart. Reloading here keeps the list current each time the fragment becomes visible.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initData();
    }

    @Override
    protected String getFragmentTitle(Context context) {
        return context.getString(R.string.activity_topbar_title_my_theme);
    }

    /**
     * The class name is the tag NMainActivity uses to find this fragment or add it.
     */
    public static String getFragmentTag() {
        return MyThemeFragment.class.getName();
    }

    private class Adapter extends BaseAdatperImpl<ApplicationInfo> {

        /**
         * Holds a grid position, not a package name, so it must be recomputed whenever the list
         * changes; initData does this.
         */
        private int selected = 0;
        private PackageManager packageManager;

        public Adapter(ArrayList<ApplicationInfo> list) {
            super(list);
            this.packageManager = getApplicationContext().getPackageManager();
        }

        @Override
        public long getItemId(int position) {
            return 2130903071L;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ApplicationInfo applicationInfo = (ApplicationInfo) getItem(position);
            // The icon and label are loaded from PackageManager on every bind; nothing is cached
            // between rows.
            Drawable icon = applicationInfo.loadIcon(packageManager);
            String label = applicationInfo.loadLabel(packageManager).toString();
            ImageView vSelected = (ImageView) convertView.findViewById(R.id.selected);
            ImageView vIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            vIcon.setImageDrawable(icon);
            TextView vLabel = (TextView) convertView.findViewById(R.id.tv_name);
            vLabel.setText(label);
            // Only the row at the selected position shows the check mark. Both branches set
            // visibility because row views are reused.
            if (selected == position) {
                vSelected.setVisibility(View.VISIBLE);
            } else {
                vSelected.setVisibility(View.GONE);
            }
            String packageName = applicationInfo.packageName;
            // This app's own package shows in the list under the default_theme string; the app
            // label set a few lines above is overwritten for that row only.
            if (packageName.equals(getApplicationContext().getPackageName())) {
                vLabel.setText(R.string.default_theme);
            } else {
                vLabel.setText(label);
            }

            return convertView;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ApplicationInfo applicationInfo = (ApplicationInfo) parent.getItemAtPosition(position);
        String packageName = applicationInfo.packageName;
        // The package name is stored before the grid is redrawn and before
        // EasyTouchService.restart is called.
        ThemeLogic.getInstance(getApplicationContext()).setThemePackageName(getApplicationContext(), packageName);
        adapter.setSelected(position);
        adapter.notifyDataSetChanged();
        EasyTouchService.restart(getApplicationContext());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ApplicationInfo applicationInfo = (ApplicationInfo) parent.getItemAtPosition(position);
        String currentThemePackageName = ThemeLogic.getInstance(getApplicationContext()).getThemePackageName(
                getApplicationContext());
        // This app's own package cannot be uninstalled from here; pressing it only shows an error
        // toast.
        if (!applicationInfo.packageName.equals(getApplicationContext().getPackageName())) {
            // Long-pressing the active theme first resets the stored theme to this app's package,
            // marks position 0 and restarts the service, and only then opens the uninstall screen.
            if (applicationInfo.packageName.equals(currentThemePackageName)) {
                ThemeLogic.getInstance(getApplicationContext()).setThemePackageName(getApplicationContext(),
                        getApplicationContext().getPackageName());
                adapter.setSelected(0);
                adapter.notifyDataSetChanged();
                EasyTouchService.restart(getApplicationContext());
            }
            Intent intent = ApplicationUtils.getDeletePackageIntent(applicationInfo.packageName);
            // The NEW_TASK flag is set on the uninstall intent before it is started.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), R.string.toast_error_delete_theme, Toast.LENGTH_SHORT).show();
        }
        // Returns true on every path, so the long press is consumed and no item click follows it.
        return true;
    }

}
