package com.calbevex.easytouch.pink.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.Application;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.pink.bean.LaunchItem;
import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.pink.server.UserThemeSync;
import com.calbevex.easytouch.pink.ui.AdjustArLanSeekBar;
import com.calbevex.easytouch.pink.ui.AppSelectDialog;
import com.calbevex.easytouch.pink.ui.ThemeShopFragment;
import com.calbevex.easytouch.pink.util.BitmapCache;
import com.calbevex.easytouch.pink.util.BitmapUtils;
import com.calbevex.easytouch.pink.util.DensityUtils;
import com.calbevex.easytouch.pink.util.LibraryStub;
import com.calbevex.easytouch.pink.util.ZipExtractor;
import com.calbevex.easytouch.ui350.ThemeShopActivity;
import com.calbevex.simpletools.common.log.ConnectionChecker;
import com.calbevex.simpletools.common.log.DeviceInfo;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;
import com.device.id.util.DeviceIdProvider;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The theme hub: which theme is applied, where themes live, and the drawables and colours of the
 * applied theme. The app's own package is the default theme, whose resources are the app's own.
 * Any other theme is a folder named after its package under getThemeDir() (an unpacked shop zip or
 * a custom theme of the editor), copied to the files directory when applied. A theme folder holds
 * plain resource files: drawable-hdpi/NAME.png (".9" names keep it, as in NAME.9.png),
 * drawable/NAME.xml selectors whose items name "@drawable/x" images, color/NAME.xml colour
 * selectors whose items give "#rrggbb" or "@color/x", values/FILE.xml with
 * {@code <color name="x">} entries and values/integers.xml with {@code <integer
 * name="theme_version">}. A file the theme lacks falls back to the app's resource of that name.
 * Icon packs of the editor are the same format, downloaded as zips into getDownloadDir() and
 * unpacked on first use.
 */
public final class ThemeManager {
    public static final String TAG = "ThemeManager";
    /** Package names of the custom themes the theme editor saves start with this. */
    public static final String CUSTOM_THEME_PREFIX = "custom_theme_";
    private static final String KEY_THEME = "theme_package";
    private static final String REPORT_URL = "http://push.example:8899/user/gcm/report";
    private static final String TOKEN_URL = "http://push.example:8899/user/gcm/upload";
    private static final String[] LAUNCH_TAGS = {"calculator", "calendar", "alarmclock"};
    private static final int STATE_NONE = 0;

    public static ThemeManager instance;
    private static Context appContext;
    private static String language;
    private static String country;

    /** Icons of the panel items, under package name + activity name (plus the saved key for shortcuts). */
    public BitmapCache bitmapCache = new BitmapCache();
    private final Map<String, Drawable.ConstantState> drawables = new HashMap<String, Drawable.ConstantState>();
    private final Map<String, ColorStateList> colors = new HashMap<String, ColorStateList>();
    private Drawable result;

    /** Told once a background has been set on the UI thread. */
    public interface FileOperationCallback {
        void onComplete();
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /** Reads the locale again and makes sure the theme folders exist. */
    public static void init() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage().toLowerCase(Locale.US);
        // The theme server names Chinese "cn" and Khmer "kh".
        if (lang.equals("zh")) {
            lang = "cn";
        } else if (lang.equals("km")) {
            lang = "kh";
        }
        language = lang;
        country = locale.getCountry();
        new File(getThemeDir()).mkdirs();
        new File(getDownloadDir()).mkdirs();
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        init();
    }

    private static Context context() {
        if (appContext == null) {
            appContext = Application.getInstance();
        }
        return appContext;
    }

    /** Drops every cached drawable, colour and icon, so the next load reads the theme files. */
    public void release() {
        synchronized (drawables) {
            drawables.clear();
            colors.clear();
        }
        bitmapCache.bitmaps.evictAll();
        result = null;
    }

    /** The drawable of the last applyBackground call. */
    public Drawable getResult() {
        return result;
    }

    // ---------------------------------------------------------------- theme selection

    /** The package of the applied theme; the app's own package when none was chosen. */
    public static String getCurrentThemePackage(Context context) {
        String theme = PreferenceHelper.getString(KEY_THEME, "");
        return TextUtils.isEmpty(theme) ? context.getPackageName() : theme;
    }

    public static void setThemeName(String packageName) {
        PreferenceHelper.putString(KEY_THEME, packageName);
    }

    /** True once a theme has been chosen. */
    public static boolean isInitialized() {
        return !TextUtils.isEmpty(PreferenceHelper.getString(KEY_THEME, ""));
    }

    /** The default theme, or a theme whose folder is present. */
    public static boolean isValidTheme(String packageName) {
        return isBuiltInTheme(packageName) || themeFolder(context(), packageName) != null;
    }

    /** Makes the next loads read the applied theme. */
    public static void applyTheme() {
        getInstance().release();
    }

    /** Applies packageName, or the default theme when that theme is not present. */
    public static void applyTheme(String packageName) {
        setThemeName(isValidTheme(packageName) ? packageName : context().getPackageName());
        applyTheme();
    }

    /**
     * Copies the installed theme packageName into the files directory and drops the copy of the
     * theme in use; handler then gets 10005 with the package, or 10006 on failure.
     */
    public void applyTheme(int position, Handler handler, Activity activity, String themeType, String packageName) {
        new AppCopyThread(this, packageName, activity, getCurrentThemePackage(activity), handler).start();
    }

    /** Switches to packageName: the choice is stored and the running service is told. */
    public static void changeTheme(Context context, String packageName) {
        setThemeName(packageName);
        if (AssistiveTouchLogic.getInstance().isAssistiveTouchEnabled()) {
            Intent intent = new Intent(EasyTouchService.ACTION_CHANGE_THEME);
            intent.setPackage(context.getPackageName());
            intent.putExtra("changetype", 0);
            intent.putExtra("theme", packageName);
            context.sendBroadcast(intent);
        }
    }

    /** A theme package was (re)installed: its files are read again. */
    public static void onThemeInstalled(String packageName) {
        getInstance().release();
    }

    /** "default", "custom" or "shop", for the applied theme. */
    public static String getThemeType(Context context) {
        String theme = getCurrentThemePackage(context);
        if (isBuiltInTheme(theme)) {
            return "default";
        }
        return isCustomTheme(theme) ? "custom" : "shop";
    }

    /** The theme folders under getThemeDir(), with the default theme first when asked for. */
    public static ArrayList<String> getInstalledThemes(Context context, boolean withDefault) {
        ArrayList<String> themes = new ArrayList<String>();
        if (withDefault) {
            themes.add(context.getPackageName());
        }
        File[] files = new File(getThemeDir()).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    themes.add(file.getName());
                }
            }
        }
        return themes;
    }

    // ---------------------------------------------------------------- kinds and versions

    /** values/integers.xml "theme_version" of the theme; 0 for the default theme or none. */
    public static int getThemeVersion(String packageName) {
        if (isBuiltInTheme(packageName)) {
            return 0;
        }
        File folder = themeFolder(context(), packageName);
        if (folder == null) {
            folder = iconPackFolder(packageName);
        }
        if (folder == null) {
            return 0;
        }
        String value = readXmlValue(new File(folder, "values/integers.xml").getPath(), "theme_version");
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A theme made in the theme editor: icons and panel pictures only, no search bar art. */
    public static boolean isCustomTheme(String packageName) {
        return packageName != null && packageName.startsWith(CUSTOM_THEME_PREFIX);
    }

    /** The default theme, that is the app's own package. */
    public static boolean isBuiltInTheme(String packageName) {
        return TextUtils.isEmpty(packageName) || packageName.equals(context().getPackageName());
    }

    /** The theme brings its own rocket pictures for the memory clean animation. */
    public static boolean hasCleanAnim(Context context, String packageName) {
        File folder = themeFolder(context, packageName);
        return folder != null && new File(folder, "drawable-hdpi/bg_rocket.png").exists();
    }

    // ---------------------------------------------------------------- colours

    /** The colour selector name of the applied theme; the values files resolve "@color/" items in order. */
    public static ColorStateList getThemeColor(Context context, String colorDir, String name, String valuesDir,
                                               String firstFile, String secondFile) {
        return getThemeColor(context, colorDir, name, valuesDir, firstFile, secondFile, false, "");
    }

    /** As above, from the downloaded icon pack theme when fromNetwork is set. */
    public static ColorStateList getThemeColor(Context context, String colorDir, String name, String valuesDir,
                                               String firstFile, String secondFile, boolean fromNetwork, String theme) {
        File root = resourceRoot(context, fromNetwork, theme);
        String key = root + "|" + colorDir + "|" + name;
        ThemeManager manager = getInstance();
        synchronized (manager.drawables) {
            ColorStateList cached = manager.colors.get(key);
            if (cached != null) {
                return cached;
            }
        }
        ColorStateList list = null;
        if (root != null) {
            list = parseColorSelector(context, root, new File(root, colorDir + "/" + name + ".xml"), valuesDir,
                    new String[]{firstFile, secondFile});
        }
        if (list == null) {
            Resources res = context.getResources();
            int id = res.getIdentifier(name, "color", context.getPackageName());
            list = id != 0 ? res.getColorStateList(id) : ColorStateList.valueOf(Color.WHITE);
        }
        synchronized (manager.drawables) {
            manager.colors.put(key, list);
        }
        return list;
    }

    /** colorName from values/FILE.xml of the applied theme, else the app colour defaultColor. */
    public static int getThemeColor(Context context, String valuesDir, String file, String colorName, int defaultColor) {
        File root = resourceRoot(context, false, "");
        Integer color = root == null ? null : valueColor(root, valuesDir, new String[]{file}, colorName);
        return color != null ? color : context.getResources().getColor(defaultColor);
    }

    /** As above for the editor preview, falling back to the app colour of the same name. */
    public static int getThemeColor(Context context, String valuesDir, String file, String colorName,
                                    boolean fromNetwork, String theme) {
        File root = resourceRoot(context, fromNetwork, theme);
        Integer color = root == null ? null : valueColor(root, valuesDir, new String[]{file}, colorName);
        if (color != null) {
            return color;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(colorName, "color", context.getPackageName());
        return id != 0 ? res.getColor(id) : Color.WHITE;
    }

    /**
     * The colour of the index-th item of the selector file (a name with ".xml") of the applied
     * theme, or -100 when the theme has none.
     */
    public static int findColor(Context context, String colorDir, String selectorFile, String valuesDir,
                                String firstFile, String secondFile, int index) {
        File root = resourceRoot(context, false, "");
        if (root == null) {
            return -100;
        }
        List<Integer> values = new ArrayList<Integer>();
        parseSelector(context, root, new File(root, colorDir + "/" + selectorFile), valuesDir,
                new String[]{stripXml(firstFile), stripXml(secondFile)}, null, values, null);
        return index < values.size() ? values.get(index) : -100;
    }

    // ---------------------------------------------------------------- drawables

    /** The drawable name of the applied theme, or the app's own when the theme has none. */
    public Drawable loadDrawable(Context context, String dir, String name) {
        return loadDrawable(context, dir, name, false, "");
    }

    /** The app's own drawable name, whatever the applied theme. */
    public Drawable getDefaultDrawable(Context context, String dir, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(stripNinePatch(name), "drawable", context.getPackageName());
        return id != 0 ? res.getDrawable(id) : null;
    }

    public void setBackground(View view, Drawable drawable) {
        runOnView(view, new ViewBackgroundRunnable(this, view, drawable));
    }

    /** An ImageView shows the drawable, a TextView gets it above its text, other views as background. */
    public void applyDrawable(View view, Context context, String dir, String name) {
        applyDrawable(view, context, dir, name, view instanceof ImageView ? 1 : 2);
    }

    /** mode 0 sets the background, 1 the image of an ImageView, 2 the top drawable of a TextView. */
    public void applyDrawable(View view, Context context, String dir, String name, int mode) {
        show(view, context, loadDrawable(context, dir, name), mode);
    }

    /** The editor preview: from the downloaded icon pack theme when fromNetwork is set. */
    public void applyDrawable(View view, Context context, String dir, String name, boolean fromNetwork, String theme) {
        show(view, context, loadDrawable(context, dir, name, fromNetwork, theme), view instanceof ImageView ? 1 : 2);
    }

    public void applyBackground(View view, Context context, String dir, String name) {
        result = loadDrawable(context, dir, name);
        runOnView(view, new ViewBackgroundRunnable(this, view, result));
    }

    public void applyBackground(View view, Context context, String dir, String name, FileOperationCallback callback) {
        result = loadDrawable(context, dir, name);
        runOnView(view, new DrawableBackgroundRunnable(this, view, result, callback));
    }

    /** The thumb and the track of the seek bar; the progress part is clipped to the progress. */
    public void setSeekBarDrawables(AdjustArLanSeekBar bar, Context context, String thumb, String background, String progress) {
        Drawable track = loadDrawable(context, "drawable-hdpi", background);
        Drawable done = loadDrawable(context, "drawable-hdpi", progress);
        if (track != null && done != null) {
            LayerDrawable layers = new LayerDrawable(new Drawable[]{track, new ClipDrawable(done, Gravity.LEFT, ClipDrawable.HORIZONTAL)});
            layers.setId(0, android.R.id.background);
            layers.setId(1, android.R.id.progress);
            int value = bar.getProgress();
            bar.setProgressDrawable(layers);
            bar.setProgress(value);
        }
        Drawable thumbDrawable = loadDrawable(context, "drawable-hdpi", thumb);
        if (thumbDrawable != null) {
            runOnView(bar, new ThumbUpdater(this, bar, thumbDrawable));
        }
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dip2px(context, dp);
    }

    private Drawable loadDrawable(Context context, String dir, String name, boolean fromNetwork, String theme) {
        File root = resourceRoot(context, fromNetwork, theme);
        String key = root + "|" + dir + "|" + name;
        synchronized (drawables) {
            Drawable.ConstantState state = drawables.get(key);
            if (state != null) {
                return state.newDrawable(context.getResources()).mutate();
            }
        }
        Drawable drawable = null;
        if (root != null) {
            drawable = themeDrawable(context, root, dir, name);
        }
        if (drawable == null) {
            drawable = getDefaultDrawable(context, dir, name);
        }
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        if (state == null) {
            return drawable;
        }
        synchronized (drawables) {
            drawables.put(key, state);
        }
        return state.newDrawable(context.getResources()).mutate();
    }

    private void show(View view, Context context, Drawable drawable, int mode) {
        if (drawable == null) {
            return;
        }
        if (mode == 1 && view instanceof ImageView) {
            final ImageView image = (ImageView) view;
            final Drawable shown = drawable;
            runOnView(view, new Runnable() {
                @Override
                public void run() {
                    image.setImageDrawable(shown);
                }
            });
        } else if (mode != 0 && view instanceof TextView) {
            runOnView(view, new ViewIconUpdater(this, (TextView) view, drawable, context));
        } else {
            runOnView(view, new ViewBackgroundRunnable(this, view, drawable));
        }
    }

    /** At once on the UI thread, so that callers can read the view right after; else posted. */
    private static void runOnView(View view, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            view.post(runnable);
        }
    }

    // ---------------------------------------------------------------- app icons

    /**
     * The icon of a panel item, cached under packageName + className (plus key for type 3). type 3
     * is a shortcut whose icon was saved under key; other types load the saved icon of key, or the
     * activity's icon (the application's when className is empty), rounded as the theme wants.
     */
    public Bitmap loadAppIcon(Context context, String packageName, String className, String key, int type) {
        String cacheKey = type == 3 ? packageName + className + "|" + key : packageName + className;
        Bitmap bitmap = bitmapCache.getBitmap(cacheKey);
        if (bitmap != null) {
            return bitmap;
        }
        String folder = type == 3 ? "mailpanelshortcut" : "mailpanelapp";
        File saved = new File(context.getFilesDir(), folder + File.separator + key + ".png");
        if (saved.exists()) {
            bitmap = BitmapFactory.decodeFile(saved.getPath());
        }
        if (bitmap == null && type != 3) {
            try {
                PackageManager pm = context.getPackageManager();
                Drawable icon = TextUtils.isEmpty(className) ? pm.getApplicationIcon(packageName)
                        : pm.getActivityIcon(new ComponentName(packageName, className));
                bitmap = BitmapUtils.getRoundedBitmap(context, toBitmap(icon));
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(TAG, e);
            }
        }
        if (bitmap != null) {
            bitmapCache.putBitmap(cacheKey, bitmap);
        }
        return bitmap;
    }

    /** Forgets the cached icon of the item name (package + activity) so it is loaded again. */
    public void clearIconCache(String name, String key, int type) {
        if (name != null) {
            bitmapCache.bitmaps.remove(name);
            if (type == 3) {
                bitmapCache.bitmaps.remove(name + "|" + key);
            }
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // ---------------------------------------------------------------- folders and files

    /** The app's folder on external storage (its own, so no permission is needed), else internal. */
    public static String getBasePath() {
        File dir = context().getExternalFilesDir(null);
        return (dir != null ? dir : context().getFilesDir()).getAbsolutePath() + File.separator + "easytouch";
    }

    /** Where shop themes are downloaded and unpacked, and custom themes saved; ends with a separator. */
    public static String getThemeDir() {
        return getBasePath() + File.separator + "themes" + File.separator;
    }

    /** Where the editor's icon packs are downloaded and unpacked; ends with a separator. */
    public static String getDownloadDir() {
        return getBasePath() + File.separator + "icons" + File.separator;
    }

    public static String getThemeFilePath(Context context, String packageName, String fileName) {
        File folder = themeFolder(context, packageName);
        return folder != null ? new File(folder, fileName).getPath() : getThemeDir() + packageName + File.separator + fileName;
    }

    /** The content of fileName in the theme, or "" when the theme has no such file. */
    public static String readFileContent(Context context, String packageName, String fileName) {
        File file = new File(getThemeFilePath(context, packageName, fileName));
        if (isBuiltInTheme(packageName) || !file.isFile()) {
            return "";
        }
        try {
            return new String(readBytes(file), "ISO-8859-1");
        } catch (IOException e) {
            Logger.error(TAG, e);
            return "";
        }
    }

    /** The text of the element whose name attribute is name, or null. */
    public static String readXmlValue(String path, String name) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && name.equals(attribute(parser, "name"))) {
                    return parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            close(in);
        }
        return null;
    }

    /** Copies the file or folder source to target, replacing what is there. */
    public void copyFiles(Context context, String source, String target) throws IOException {
        File from = new File(source);
        File to = new File(target);
        if (from.isDirectory()) {
            to.mkdirs();
            String[] names = from.list();
            if (names != null) {
                for (String name : names) {
                    copyFiles(context, new File(from, name).getPath(), new File(to, name).getPath());
                }
            }
        } else {
            InputStream in = new FileInputStream(from);
            OutputStream out = null;
            try {
                out = new FileOutputStream(to);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                close(in);
                close(out);
            }
        }
    }

    /** Deletes the file or the folder with all it holds. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** The applied copy in the files directory, else the folder under getThemeDir(), else null. */
    private static File themeFolder(Context context, String packageName) {
        if (isBuiltInTheme(packageName)) {
            return null;
        }
        File copy = new File(context.getFilesDir(), packageName);
        if (copy.isDirectory()) {
            return copy;
        }
        File folder = new File(getThemeDir() + packageName);
        return folder.isDirectory() ? folder : null;
    }

    /** The unpacked icon pack, unpacking a newer downloaded zip first. */
    private static File iconPackFolder(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        File folder = new File(getDownloadDir() + packageName);
        File zip = new File(getDownloadDir() + packageName + ".zip");
        if (zip.isFile() && (!folder.isDirectory() || zip.lastModified() > folder.lastModified())) {
            try {
                deleteFile(folder);
                ZipExtractor.unzip(zip, getDownloadDir());
                folder.setLastModified(System.currentTimeMillis());
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
        return folder.isDirectory() ? folder : null;
    }

    private static File resourceRoot(Context context, boolean fromNetwork, String theme) {
        if (fromNetwork && !TextUtils.isEmpty(theme)) {
            File pack = iconPackFolder(theme);
            if (pack != null) {
                return pack;
            }
        }
        return themeFolder(context, getCurrentThemePackage(context));
    }

    // ---------------------------------------------------------------- theme file parsing

    private static Drawable themeDrawable(Context context, File root, String dir, String name) {
        File selector = new File(root, dir + "/" + name + ".xml");
        if (selector.isFile()) {
            List<int[]> states = new ArrayList<int[]>();
            List<Drawable> items = new ArrayList<Drawable>();
            parseSelector(context, root, selector, null, null, states, null, items);
            if (items.isEmpty()) {
                return null;
            }
            StateListDrawable list = new StateListDrawable();
            for (int i = 0; i < items.size(); i++) {
                list.addState(states.get(i), items.get(i));
            }
            return list;
        }
        File image = imageFile(root, dir, name);
        return image == null ? null : decodeImage(context, image);
    }

    private static File imageFile(File root, String dir, String name) {
        for (String folder : new String[]{dir, "drawable-hdpi", "drawable"}) {
            for (String ext : new String[]{".png", ".jpg"}) {
                File file = new File(root, folder + "/" + name + ext);
                if (file.isFile()) {
                    return file;
                }
            }
        }
        return null;
    }

    /** Theme pictures are hdpi pictures, scaled to the screen. */
    private static Drawable decodeImage(Context context, File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_HIGH;
        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    private static ColorStateList parseColorSelector(Context context, File root, File file, String valuesDir, String[] valueFiles) {
        List<int[]> states = new ArrayList<int[]>();
        List<Integer> values = new ArrayList<Integer>();
        parseSelector(context, root, file, valuesDir, valueFiles, states, values, null);
        if (values.isEmpty()) {
            return null;
        }
        int[] colorArray = new int[values.size()];
        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i] = values.get(i);
        }
        return new ColorStateList(states.toArray(new int[states.size()][]), colorArray);
    }

    /**
     * Reads the items of a selector file: their states and either their colour (resolved through
     * the values files, then the app) or their drawable (from the theme, then the app).
     */
    private static void parseSelector(Context context, File root, File file, String valuesDir, String[] valueFiles,
                                      List<int[]> states, List<Integer> colorValues, List<Drawable> drawableValues) {
        if (!file.isFile()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
                    continue;
                }
                List<Integer> itemStates = new ArrayList<Integer>();
                String color = null;
                String drawable = null;
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String attr = parser.getAttributeName(i);
                    attr = attr.substring(attr.indexOf(':') + 1);
                    String value = parser.getAttributeValue(i);
                    if (attr.equals("color")) {
                        color = value;
                    } else if (attr.equals("drawable")) {
                        drawable = value;
                    } else {
                        int state = stateAttribute(attr);
                        if (state != STATE_NONE) {
                            itemStates.add("false".equals(value) ? -state : state);
                        }
                    }
                }
                int[] stateArray = new int[itemStates.size()];
                for (int i = 0; i < stateArray.length; i++) {
                    stateArray[i] = itemStates.get(i);
                }
                if (colorValues != null && color != null) {
                    Integer resolved = resolveColor(context, root, valuesDir, valueFiles, color);
                    if (resolved != null) {
                        colorValues.add(resolved);
                        if (states != null) {
                            states.add(stateArray);
                        }
                    }
                } else if (drawableValues != null && drawable != null) {
                    String name = drawable.substring(drawable.indexOf('/') + 1);
                    File image = imageFile(root, "drawable-hdpi", name);
                    Drawable item = image != null ? decodeImage(context, image) : getInstance().getDefaultDrawable(context, "drawable", name);
                    if (item != null) {
                        drawableValues.add(item);
                        states.add(stateArray);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            close(in);
        }
    }

    private static int stateAttribute(String name) {
        if (name.equals("state_pressed")) return android.R.attr.state_pressed;
        if (name.equals("state_selected")) return android.R.attr.state_selected;
        if (name.equals("state_checked")) return android.R.attr.state_checked;
        if (name.equals("state_focused")) return android.R.attr.state_focused;
        if (name.equals("state_enabled")) return android.R.attr.state_enabled;
        if (name.equals("state_activated")) return android.R.attr.state_activated;
        return STATE_NONE;
    }

    private static Integer resolveColor(Context context, File root, String valuesDir, String[] valueFiles, String value) {
        if (value.startsWith("#")) {
            return parseColor(value);
        }
        String name = value.substring(value.indexOf('/') + 1);
        Integer color = valuesDir == null ? null : valueColor(root, valuesDir, valueFiles, name);
        if (color == null) {
            int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
            color = id != 0 ? context.getResources().getColor(id) : null;
        }
        return color;
    }

    private static Integer valueColor(File root, String valuesDir, String[] files, String name) {
        for (String file : files) {
            if (file == null) {
                continue;
            }
            String value = readXmlValue(new File(root, valuesDir + "/" + file + ".xml").getPath(), name);
            if (value != null) {
                Integer color = value.startsWith("#") ? parseColor(value) : null;
                if (color != null) {
                    return color;
                }
            }
        }
        return null;
    }

    /** "#rgb", "#argb", "#rrggbb" or "#aarrggbb"; null when it is none of these. */
    private static Integer parseColor(String value) {
        String hex = value.trim();
        if (hex.length() == 4 || hex.length() == 5) {
            StringBuilder longForm = new StringBuilder("#");
            for (int i = 1; i < hex.length(); i++) {
                longForm.append(hex.charAt(i)).append(hex.charAt(i));
            }
            hex = longForm.toString();
        }
        try {
            return Color.parseColor(hex);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String attribute(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attr = parser.getAttributeName(i);
            if (name.equals(attr.substring(attr.indexOf(':') + 1))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    private static String stripXml(String name) {
        return name.endsWith(".xml") ? name.substring(0, name.length() - 4) : name;
    }

    private static String stripNinePatch(String name) {
        return name.endsWith(".9") ? name.substring(0, name.length() - 2) : name;
    }

    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return bytes;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.error(TAG, e);
            }
        }
    }

    // ---------------------------------------------------------------- theme shop

    /** The tabs the theme server sent last; empty before the first answer. */
    public static ArrayList<ThemeShopActivity.TabInfo> loadTabs(Context context) {
        ArrayList<ThemeShopActivity.TabInfo> tabs = new ArrayList<ThemeShopActivity.TabInfo>();
        try {
            JSONArray array = new JSONArray(PreferenceHelper.getString("theme_tabs", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject tab = array.getJSONObject(i);
                tabs.add(new ThemeShopActivity.TabInfo(tab.getInt("sortId"), i, tab.getString("title"), ThemeShopFragment.class));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return tabs;
    }

    public static void saveThemeTabs(Context context, ArrayList<ThemeShopActivity.TabInfo> tabs) {
        JSONArray array = new JSONArray();
        try {
            for (ThemeShopActivity.TabInfo tab : tabs) {
                array.put(new JSONObject().put("sortId", tab.sortId).put("title", tab.title));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            return;
        }
        PreferenceHelper.putString("theme_tabs", array.toString());
    }

    /** Keeps name, pictures and version of each shop theme for the My themes screen. */
    public void updateThemeDetails(Context context, ArrayList<PushTheme> themes) {
        for (PushTheme theme : themes) {
            try {
                JSONObject detail = new JSONObject();
                detail.put("name", theme.name);
                detail.put("icon", theme.iconUrl);
                detail.put("cover", theme.coverUrl);
                detail.put("version", theme.versionCode);
                PreferenceHelper.putString("theme_detail_" + theme.packageName, detail.toString());
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    /** The stored details of a shop theme (name, icon, cover, version), or null. */
    public static JSONObject getThemeDetails(String packageName) {
        try {
            String detail = PreferenceHelper.getString("theme_detail_" + packageName, "");
            return TextUtils.isEmpty(detail) ? null : new JSONObject(detail);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isPurchased(Context context, PushTheme theme) {
        return PreferenceHelper.getBoolean("theme_purchased_" + theme.packageName, false);
    }

    /** Purchases are local: there is no payment. */
    public static void savePurchase(Context context, PushTheme theme) {
        PreferenceHelper.putBoolean("theme_purchased_" + theme.packageName, true);
    }

    /** Records the purchase and unpacks the downloaded zip when the theme folder is not there yet. */
    public void installThemeFiles(Context context, PushTheme theme) {
        savePurchase(context, theme);
        File zip = new File(getThemeDir() + theme.packageName + ".zip");
        if (zip.isFile() && !new File(getThemeDir() + theme.packageName).isDirectory()) {
            try {
                ZipExtractor.unzip(zip, getThemeDir());
            } catch (Exception e) {
                Logger.error(TAG, e);
                deleteFile(new File(getThemeDir() + theme.packageName));
            }
        }
    }

    // ---------------------------------------------------------------- server requests

    public static String getChannel(Context context) {
        return DeviceInfo.getChannel(context);
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The language as the servers name it, for example "cn" or "en". */
    public static String getLanguage() {
        if (language == null) {
            init();
        }
        return language;
    }

    public String getNativeLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountryCode() {
        if (country == null) {
            init();
        }
        return country;
    }

    /** Sends the push registration token, as the main screen does on its first start. */
    public static void sendToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject body = new JSONObject();
            body.put("uuid", DeviceIdProvider.getDeviceId(context));
            body.put("regid", token);
            body.put("packagename", context.getPackageName());
            body.put("versioncode", info.versionCode);
            body.put("versionname", info.versionName);
            body.put("countrycode", getCountryCode());
            body.put("nativelang", getInstance().getNativeLanguage());
            RequestParams params = new RequestParams();
            params.put("content", body.toString());
            new LibraryStub().post(TOKEN_URL, params);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public static String getReportUrl() {
        return REPORT_URL;
    }

    /** Reports what the user did with the push message messageId ("click", "download", ...). */
    public static void reportPushMessage(Context context, String messageId, String action) {
        RequestParams params = new RequestParams();
        params.put("uuid", DeviceIdProvider.getDeviceId(context));
        params.put("packagename", context.getPackageName());
        params.put("channel", getChannel(context));
        params.put("msgid", messageId == null ? "" : messageId);
        params.put("action", action);
        new LibraryStub().post(REPORT_URL, params);
    }

    /** Reports a click on the promotion of the current mascot message to url. */
    public static void postClickEvent(Context context, String url, String action) {
        RequestParams params = new RequestParams();
        params.put("uuid", DeviceIdProvider.getDeviceId(context));
        params.put("packagename", context.getPackageName());
        params.put("msgid", getMascotId());
        params.put("action", action);
        new LibraryStub().post(url, params);
    }

    // ---------------------------------------------------------------- themes of this device kept on the server

    public boolean isInitialized(Context context) {
        return PreferenceHelper.getBoolean("theme_backup_init", false);
    }

    public void setInitialized(Context context) {
        PreferenceHelper.putBoolean("theme_backup_init", true);
    }

    /** The themes every device starts with, comma separated. */
    public String getDefaultAppList() {
        return context().getPackageName();
    }

    public void addApp(Context context, String packageName, boolean upload) {
        addApps(context, new String[]{packageName}, upload);
    }

    /** Adds the themes to the list of this device; upload sends the whole list to the server. */
    public void addApps(Context context, String[] packages, boolean upload) {
        LinkedHashSet<String> themes = backupList();
        for (String name : packages) {
            if (!TextUtils.isEmpty(name)) {
                themes.add(name.trim());
            }
        }
        saveBackupList(context, themes, upload);
    }

    public void removeApp(Context context, String packageName, boolean upload) {
        LinkedHashSet<String> themes = backupList();
        themes.remove(packageName);
        saveBackupList(context, themes, upload);
    }

    /** Forgets what was stored about the theme. */
    public void deleteAppData(Context context, String packageName) {
        PreferenceHelper.putString("theme_detail_" + packageName, "");
        PreferenceHelper.putBoolean("theme_purchased_" + packageName, false);
    }

    public String getSavedAppList(Context context) {
        return TextUtils.join(",", backupList());
    }

    /** Fetches the themes the server keeps for this device. */
    public void prepareApps(Context context) {
        ArrayList<String> themes = UserThemeSync.fetchUserThemes(context);
        if (themes != null) {
            PreferenceHelper.putString("theme_backup_server", TextUtils.join(",", themes));
        }
    }

    /** The themes the server keeps for this device that are not in its own list yet. */
    public String[] getSavedPackages(Context context) {
        LinkedHashSet<String> known = backupList();
        ArrayList<String> missing = new ArrayList<String>();
        for (String name : PreferenceHelper.getString("theme_backup_server", "").split(",")) {
            if (!name.equals("") && !known.contains(name)) {
                missing.add(name);
            }
        }
        return missing.toArray(new String[missing.size()]);
    }

    public boolean hasSavedApps(Context context) {
        return PreferenceHelper.getBoolean("theme_backup_synced", false);
    }

    public void markSavedApps(Context context) {
        PreferenceHelper.putBoolean("theme_backup_synced", true);
    }

    public boolean isOfflineMode(Context context) {
        return !ConnectionChecker.isNetworkAvailable(context);
    }

    private static LinkedHashSet<String> backupList() {
        LinkedHashSet<String> themes = new LinkedHashSet<String>();
        for (String name : PreferenceHelper.getString("theme_backup", "").split(",")) {
            if (!name.equals("")) {
                themes.add(name);
            }
        }
        return themes;
    }

    private static void saveBackupList(Context context, LinkedHashSet<String> themes, boolean upload) {
        PreferenceHelper.putString("theme_backup", TextUtils.join(",", themes));
        if (upload) {
            UserThemeSync.uploadUserThemes(context, themes.toArray(new String[themes.size()]));
        }
    }

    // ---------------------------------------------------------------- badges, push and mascot state

    /** The "new themes" badge, set by a pushed theme and cleared when the shop is opened. */
    public static void setThemeNotice(Context context, boolean notice) {
        PreferenceHelper.putBoolean("theme_notice", notice);
    }

    public static boolean hasNewThemes(Context context) {
        return PreferenceHelper.getBoolean("theme_notice", false);
    }

    public static String getMascotId() {
        return PreferenceHelper.getString("mascot_msgid", "");
    }

    public static void setMascotId(String messageId) {
        PreferenceHelper.putString("mascot_msgid", messageId);
    }

    public void saveMascotData(String json) {
        PreferenceHelper.putString("mascot_json", json);
    }

    public static void setGifStatus(int status) {
        PreferenceHelper.putInt("gif_status", status);
    }

    public static int getGifErrorCount() {
        return PreferenceHelper.getInt("gif_error_count", 0);
    }

    public static void setGifErrorCount(int count) {
        PreferenceHelper.putInt("gif_error_count", count);
    }

    /** True when there is no store app to rate in, so the share page is opened instead. */
    public boolean shouldOpenShareUrl(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage("com.android.vending") == null;
    }

    // ---------------------------------------------------------------- calculator, calendar, alarm clock

    public static void setDefaultApp(String tag, String packageName) {
        PreferenceHelper.putString("default_app_" + tag, packageName);
    }

    /**
     * Opens the calculator (0), the calendar (1) or the alarm clock (2): the app chosen as default,
     * the only one there is, or the user picks one.
     */
    public static void launch(Context context, int type) {
        String tag = LAUNCH_TAGS[type];
        Intent query;
        if (type == 2) {
            query = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        } else {
            query = new Intent(Intent.ACTION_MAIN);
            query.addCategory(type == 0 ? Intent.CATEGORY_APP_CALCULATOR : Intent.CATEGORY_APP_CALENDAR);
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(query, 0);
        ArrayList<LaunchItem> apps = new ArrayList<LaunchItem>();
        String chosen = PreferenceHelper.getString("default_app_" + tag, "");
        for (ResolveInfo info : infos) {
            LaunchItem item = new LaunchItem();
            item.title = info.loadLabel(pm).toString();
            item.subtitle = info.activityInfo.packageName;
            item.icon = info.loadIcon(pm);
            item.intent = new Intent(query);
            item.intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            item.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (item.subtitle.equals(chosen)) {
                context.startActivity(item.intent);
                return;
            }
            apps.add(item);
        }
        if (apps.size() == 1) {
            context.startActivity(apps.get(0).intent);
        } else if (apps.size() > 1) {
            AppSelectDialog dialog = new AppSelectDialog(context, tag, apps);
            if (!(context instanceof Activity)) {
                dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
            }
            dialog.show();
        }
    }
}
