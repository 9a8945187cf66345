/*
 * Fills a grid with theme names for one tab and applies or deletes them on tap. reload rebuilds
 * the themes list from ThemeManager and keeps only those whose custom state matches this tab;
 * updateSelection then marks the applied theme's position and redraws. A tap outside edit mode
 * hands the theme to ThemeManager.applyTheme, whose result returns through the handler, which
 * switches the theme, re-marks this tab and asks MyThemeActivity to reset the other tab. The tab
 * flag travels in the fragment's arguments and is read in onCreateView.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.ImageLoaderHolder;
import com.calbevex.easytouch.ui350.MyThemeActivity;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * One tab of My themes: the installed shop themes with the default theme first, or the custom
 * themes of the editor. A tap applies a theme; a long press starts edit mode, in which a tap
 * deletes a theme (not the default one, not the one in use).
 */
public class MyThemeFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private static final String KEY_CUSTOM = "custom";
    /**
     * True for the custom-theme tab; false until onCreateView reads the arguments.
     */
    private boolean custom;
    /**
     * Set by a long press and cleared only by exitEditMode.
     */
    private boolean editMode = false;
    private GridView grid;
    private ThemeAdapter adapter;
    /**
     * Theme names in grid order; grid positions index straight into this list.
     */
    private final ArrayList<String> themes = new ArrayList<String>();
    /**
     * Position of the applied theme in this tab, or -1 when it is in the other tab, since indexOf
     * returns -1.
     */
    private int selection = -1;

    /** Results of ThemeManager.applyTheme: 10005 applied (obj is the package), 10006 failed. */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The result may arrive after the fragment is detached; it is then dropped.
            Context context = getActivity();
            if (context == null) {
                return;
            }
            if (msg.what == 10005) {
                ThemeManager.changeTheme(context, (String) msg.obj);
                // With -1 the mark is recomputed from the package that was just applied.
                updateSelection(-1);
                // The other tab loses its mark.
                ((MyThemeActivity) getActivity()).resetFragmentSelection(custom);
            } else if (msg.what == 10006) {
                // A failed apply only shows a toast; the mark stays where it was.
                Toast.makeText(context, R.string.error_load_theme1, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public MyThemeFragment() {
        // The no-argument form gives the shop tab.
        this(false);
    }

    public MyThemeFragment(boolean custom) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_CUSTOM, custom);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here, not in the constructor, so the value comes from the arguments.
        custom = getArguments().getBoolean(KEY_CUSTOM);
        View root = inflater.inflate(R.layout.fragment_my_theme, container, false);
        grid = (GridView) root.findViewById(R.id.gv_my_themes);
        // The empty view shows whenever themes is empty.
        grid.setEmptyView(root.findViewById(R.id.tv_empty));
        adapter = new ThemeAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        grid.setOnItemLongClickListener(this);
        reload();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the folders again on resume picks up themes added or removed while another
        // screen was open.
        reload();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void exitEditMode() {
        editMode = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Reads the theme folders again. */
    public void reload() {
        // Before the fragment is attached there is no context for ThemeManager, so the list is
        // left as it is.
        if (getActivity() == null) {
            return;
        }
        themes.clear();
        for (String theme : ThemeManager.getInstalledThemes(getActivity(), !custom)) {
            if (ThemeManager.isCustomTheme(theme) == custom) {
                themes.add(theme);
            }
        }
        // Positions may have shifted, so the mark is found again by package name.
        updateSelection(-1);
    }

    /** local: only the mark of the applied theme moves; otherwise the folders are read again. */
    public void refresh(boolean local) {
        if (local) {
            updateSelection(-1);
        } else {
            reload();
        }
    }

    /** Marks position, or with -1 the applied theme when it is in this tab. */
    public void updateSelection(int position) {
        if (position < 0 && getActivity() != null) {
            // For example, with themes [default, a, b] and b applied, the mark goes to 2.
            position = themes.indexOf(ThemeManager.getCurrentThemePackage(getActivity()));
        }
        selection = position;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String theme = themes.get(position);
        if (editMode) {
            // The same test hides the delete icon in getView, so only cells that show it are
            // deleted.
            if (ThemeManager.isBuiltInTheme(theme) || position == selection) {
                Toast.makeText(getActivity(), R.string.toast_error_delete_theme, Toast.LENGTH_SHORT).show();
                return;
            }
            // Removes the theme folder, then its copy under the app's files folder, then its app
            // data; reload then rebuilds the list and the mark.
            ThemeManager.deleteFile(new File(ThemeManager.getThemeDir() + theme));
            ThemeManager.deleteFile(new File(getActivity().getFilesDir(), theme));
            ThemeManager.getInstance().deleteAppData(getActivity(), theme);
            reload();
        } else if (position != selection) {
            ThemeManager.getInstance().applyTheme(position, handler, getActivity(),
                    ThemeManager.getThemeType(getActivity()), theme);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        editMode = true;
        adapter.notifyDataSetChanged();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    private final class ThemeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public Object getItem(int position) {
            return themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so every view below is set on each call.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_theme, parent, false);
            }
            String theme = themes.get(position);
            ImageView cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            TextView name = (TextView) convertView.findViewById(R.id.tv_name);
            JSONObject details = ThemeManager.getThemeDetails(theme);
            File picture = new File(ThemeManager.getThemeDir() + theme + "/drawable-hdpi/bg_touch.png");
            // The placeholder goes first so a recycled row never keeps the previous theme's cover.
            cover.setImageResource(R.drawable.picture_empty96);
            if (ThemeManager.isBuiltInTheme(theme)) {
                cover.setImageResource(R.drawable.ic_theme_default_cover);
                name.setText(R.string.default_theme_name);
            } else if (details != null) {
                // Shop details give a cover URL, and the folder name stands in when details have
                // no name.
                ImageLoaderHolder.initImageLoader(getActivity()).displayImage(details.optString("cover"), cover, ImageLoaderHolder.config);
                name.setText(details.optString("name", theme));
            } else {
                if (picture.isFile()) {
                    ImageLoaderHolder.initImageLoader(getActivity()).displayImage("file://" + picture.getPath(), cover, ImageLoaderHolder.config);
                }
                // Custom themes are numbered by position plus one, so the numbers shift after a
                // delete.
                name.setText(custom ? getString(R.string.custom_theme_name, position + 1) : theme);
            }
            convertView.findViewById(R.id.selected).setVisibility(position == selection ? View.VISIBLE : View.GONE);
            boolean removable = editMode && !ThemeManager.isBuiltInTheme(theme) && position != selection;
            convertView.findViewById(R.id.iv_delete).setVisibility(removable ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
