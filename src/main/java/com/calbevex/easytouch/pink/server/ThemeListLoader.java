/*
 * Fetches pages of themes, pages of icon packs and keyword search results from the theme server,
 * and turns the JSON replies into PushTheme or IconInfo lists. Each method sends the same base
 * parameters (channel, package name, version code, language, begin) plus its own sort, limit or
 * search text through a LibraryStub request. It parses the reply only when the reply's status is
 * 200. Asset addresses are built by joining the reply's baseurl with a folder, the package name
 * and an extension. fetchThemes also saves the server's tab list through ThemeManager, and both
 * theme methods store the last item's weight in SharedState.integerOverrides.
 */
package com.calbevex.easytouch.pink.server;

import android.content.Context;
import com.loopj.android.http.RequestParams;
import android.text.TextUtils;

import com.calbevex.easytouch.pink.bean.IconInfo;
import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.util.LibraryStub;
import com.calbevex.easytouch.pink.util.SharedState;
import com.calbevex.easytouch.pink.ui.ThemeShopFragment;
import com.calbevex.easytouch.ui350.ThemeShopActivity;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负责加载网络数据
 *
 *
 */
public final class ThemeListLoader
{

    /**
     * Log tag passed to Logger when parsing fails.
     */
    private static final String TAG = "ThemeServer";

    /**
     * 从服务器获取 Theme列表
     *
     * @param context    应用上下文，不允许为null
     * @param begin      从第几项开始获取
     * @param sortBy     排序方式（Tab的sortId），以一个int值标识
     *
     * @return Theme信息列表，请求失败时返回null
     */
    public static ArrayList<PushTheme> fetchThemes(Context context, int begin, int sortBy)
    {
        // Stays null unless a status-200 reply is parsed, so null covers no reply, a blank reply,
        // a non-200 status and any parse error.
        ArrayList<PushTheme> filteredThemes = null;

        LibraryStub support = new LibraryStub();

        RequestParams paramDto = new RequestParams();
        // prepare is called on the stub before the request is sent.
        support.prepare();
        paramDto.put("channel", ThemeManager.getChannel(context));
        paramDto.put("package_name", context.getPackageName());
        ThemeManager.getInstance();
        paramDto.put("version_code", "" + ThemeManager.getVersionCode(context));
        ThemeManager.getInstance();
        paramDto.put("language", ThemeManager.getLanguage());
        // sort and begin are sent as decimal strings; for example, begin 30 becomes "30".
        paramDto.put("sort", new Integer(sortBy).toString());
        paramDto.put("begin", new Integer(begin).toString());

        // If the reply is null, empty, whitespace-only or the literal text null, parsing is
        // skipped and null is returned.
        String result = support.request("http://theme.vendor.example:8080/data/zip/page/querylanguagethemes", paramDto);

        /* Construct Network Theme Info */
        if (result != null && !result.trim().equals("")	&& !result.trim().equals("null"))        {
            try
            {
                JSONObject json = new JSONObject(result);
                // A missing status key throws and is caught below; any status other than 200
                // leaves the result null.
                int statusCode = json.getInt("status");
                if (statusCode == 200)
                {
                    // These three top-level strings are required; if any is missing, the whole
                    // call returns null.
                    String baseURL = json.getString("baseurl");
                    String officialThemeName = json.getString("official");
                    String officialThemeApp = json.getString("offihome");

                    // Tabs are parsed and saved before the theme data, so a reply whose data array
                    // is malformed still updates the saved tabs.
                    JSONArray tabs = json.getJSONArray("sorts");
                    if (tabs != null)
                    {
                        int len = tabs.length();
                        ArrayList<ThemeShopActivity.TabInfo> networkTabs = new ArrayList<ThemeShopActivity.TabInfo>();
                        for (int i = 0; i < len; i++)
                        {
                            JSONObject temp = tabs.getJSONObject(i);

                            int sortId = temp.getInt("sortId");
                            String name = temp.getString("sortName");

                            // Each tab keeps the server's sortId and takes its position in the
                            // array as its order, and every tab uses ThemeShopFragment. Example:
                            // the second entry gets position 1.
                            networkTabs.add(new ThemeShopActivity.TabInfo(sortId, i, name, ThemeShopFragment.class));
                        }
                        ThemeManager.getInstance();
                        ThemeManager.saveThemeTabs(context, networkTabs);
                    }

                    /* Construct Network Theme Info */
                    filteredThemes = new ArrayList<PushTheme>();
                    // getJSONArray throws if data is missing, and the catch then turns the result
                    // into null rather than an empty list.
                    JSONArray themes = json.getJSONArray("data");
                    if (themes != null)
                    {
                        int len = themes.length();

                        PushTheme temp;
                        for (int i = 0; i < len; i++)
                        {
                            JSONObject json2 = themes.getJSONObject(i);

                            int themeId = json2.getInt("id");
                            String packageName = json2.getString("package_name");
                            String themeName = json2.getString("name");
                            String downloadCount = json2.getString("content");
                            int versionCode = json2.getInt("version_code");

                            /* Fetch the sorting value */
                            int weight = json2.getInt("weight");
                            // Only the final item writes its weight, keyed by this sortBy, so the
                            // map ends up holding the weight of the last item of the most recent
                            // page for that sort; an empty page writes nothing.
                            if (i == len - 1)
                            {
                                /* Record weight for each tab */
                                SharedState.integerOverrides.put(sortBy, weight);
                            }

                            // Every field read here must be present with the right type; one bad
                            // item makes the whole page fail.
                            int star = json2.getInt("star");
                            int coin = json2.getInt("coin");
                            int discount = json2.getInt("discount");

                            String changelog = json2.getString("download");
                            String coverKey = json2.getString("cover_url");

                            String angle = json2.getString("angle");

                            // Example: with package name p, icon becomes baseurl + icon/p.png and
                            // zip becomes baseurl + zip/p.zip; with cover key k, cover becomes
                            // baseurl + cover/k/p.png.
                            String icon = baseURL + "icon/" + packageName + ".png";
                            String zip = baseURL + "zip/" + packageName + ".zip";
                            String cover = baseURL + "cover/" + coverKey + "/"
                                    + packageName + ".png";
                            // An empty angle stays empty; otherwise the key is expanded to baseurl
                            // + angle/key.png.
                            if (!angle.equals(""))
                            {
                                angle = baseURL + "angle/" + angle + ".png";
                            }

                            String diff = json2.getString("diff");

                            String author = json2.getString("author");
                            String authorApp = json2.getString("auhome");

                            // The panel image uses only the package name, while the search image
                            // is keyed by the cover key, as the cover is.
                            String panelImg = baseURL + "panel/" + packageName + ".png";
                            String searchImg = baseURL + "search/" + coverKey + "/" + packageName + ".png";

                            // The value 0 is passed as the thirteenth argument; every other
                            // argument comes from the item or from the top-level reply.
                            temp = new PushTheme(themeId, packageName, versionCode, themeName, downloadCount,
                                    icon, zip, cover, weight, star, coin, discount, 0, angle, diff,
                                    baseURL, changelog, author, authorApp, officialThemeName, officialThemeApp, panelImg, searchImg);
                            filteredThemes.add(temp);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
                e.printStackTrace();
                // Any exception discards items already collected, so callers see either a complete
                // page or null.
                filteredThemes = null;
            }
        }
        return filteredThemes;
    }

    /**
     * 从服务器获取 Icon列表
     *
     * @param context    应用上下文，不允许为null
     * @param begin      从第几项开始获取，为-1时每次获取14项，否则15项
     * @param sortBy     排序方式，以一个int值标识
     *
     * @return Icon信息列表，请求失败时返回null
     */
    public static ArrayList<IconInfo> fetchIcons(Context context, int begin, int sortBy)
    {
        ArrayList<IconInfo> filteredIcons = null;

        LibraryStub support = new LibraryStub();

        RequestParams paramDto = new RequestParams();
        support.prepare();
        paramDto.put("channel", ThemeManager.getChannel(context));
        paramDto.put("package_name", context.getPackageName());
        ThemeManager.getInstance();
        paramDto.put("version_code", "" + ThemeManager.getVersionCode(context));
        ThemeManager.getInstance();
        paramDto.put("language", ThemeManager.getLanguage());
        paramDto.put("sort", new Integer(sortBy).toString());
        paramDto.put("begin", new Integer(begin).toString());
        if (begin != -1)
        {
            // Example: begin 0 sends limit 15, while begin -1 sends limit 14.
            paramDto.put("limit", "15");
        }
        else {
            paramDto.put("limit", "14");
        }

        String result = support.request("http://theme.vendor.example:8080/data/zip/page/querylanguageicons", paramDto);

        /* Construct Network Theme Info */
        if (result != null && !result.trim().equals("")	&& !result.trim().equals("null"))        {
            try
            {
                JSONObject json = new JSONObject(result);
                int statusCode = json.getInt("status");
                if (statusCode == 200)
                {
                    String baseURL = json.getString("baseurl");
                    String officialIconName = json.getString("official");
                    String officialIconApp = json.getString("offihome");

                    /* Construct Network Icon Info */
                    filteredIcons = new ArrayList<IconInfo>();
                    JSONArray icons = json.getJSONArray("data");
                    if (icons != null)
                    {
                        int len = icons.length();

                        IconInfo temp;
                        for (int i = 0; i < len; i++)
                        {
                            JSONObject json2 = icons.getJSONObject(i);

                            int iconId = json2.getInt("id");
                            String packageName = json2.getString("package_name");
                            int versionCode = json2.getInt("version_code");
                            /* Fetch the sorting value */
                            int weight = json2.getInt("weight");
                            // Icon packs use the icon1 and zip1 folders instead of icon and zip;
                            // for example, package p gives baseurl + icon1/p.png.
                            String icon = baseURL + "icon1/" + packageName + ".png";
                            String zip = baseURL + "zip1/" + packageName + ".zip";

                            // Only the id, package name, version code, weight, the two URLs,
                            // baseurl and the official name and home are filled; the remaining
                            // text arguments are empty strings.
                            temp = new IconInfo(iconId, packageName, versionCode,
                                    "", "", icon, zip, "", weight, "", "", baseURL,
                                    "", "", "", officialIconName, officialIconApp, "");
                            filteredIcons.add(temp);
                        }
                    }

                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
                e.printStackTrace();
                // As in fetchThemes, any failure returns null instead of a partial list.
                filteredIcons = null;
            }
        }
        return filteredIcons;
    }

    /**
     * 通过网络，查询关键词
     *
     * @param context     应用上下文
     * @param begin       当前搜索到第几项了
     * @param searchKeys  关键词
     *
     * @return themeBeans 获得的theme信息
     */
    public static ArrayList<PushTheme> searchThemes(Context context, int begin, String searchKeys)
    {
        ArrayList<PushTheme> filteredThemes = null;

        LibraryStub support = new LibraryStub();

        RequestParams paramDto = new RequestParams();
        support.prepare();
        paramDto.put("channel", ThemeManager.getChannel(context));
        paramDto.put("package_name", context.getPackageName());
        ThemeManager.getInstance();
        paramDto.put("version_code", "" + ThemeManager.getVersionCode(context));
        ThemeManager.getInstance();
        paramDto.put("language", ThemeManager.getLanguage());
        paramDto.put("text", searchKeys);
        paramDto.put("begin", new Integer(begin).toString());

        String result = support.request("http://theme.vendor.example:8080/data/zip/page/querylanguagethemes", paramDto);
        // Unlike the other two methods, only null or empty replies are skipped here. Whitespace or
        // the text null goes on to the JSON parser, which throws before the list exists, so null
        // is returned.
        if (!TextUtils.isEmpty(result))        {
            try
            {
                JSONObject json = new JSONObject(result);
                int statusCode = json.getInt("status");
                if (statusCode == 200)
                {
                    String baseURL = json.getString("baseurl");
                    String officialThemeName = json.getString("official");
                    String officialThemeApp = json.getString("offihome");

                    /* Construct Network Theme Info */
                    filteredThemes = new ArrayList<PushTheme>();
                    JSONArray themes = json.getJSONArray("data");
                    if (themes != null)
                    {
                        int len = themes.length();

                        PushTheme temp;
                        for (int i = 0; i < len; i++)
                        {
                            JSONObject json2 = themes.getJSONObject(i);

                            int themeId = json2.getInt("id");
                            String packageName = json2.getString("package_name");
                            String themeName = json2.getString("name");
                            String downloadCount = json2.getString("content");
                            int versionCode = json2.getInt("version_code");

                            /* Fetch the sorting value */
                            int weight = json2.getInt("weight");

                            // Search results record their last weight under key 0 rather than
                            // under a sort id.
                            if (i == len - 1)
                            {
                                /* Record weight for each tab */
                                SharedState.integerOverrides.put(0, weight);
                            }

                            int star = json2.getInt("star");
                            int discount = json2.getInt("discount");

                            String changelog = json2.getString("download");
                            String coverKey = json2.getString("cover_url");
                            String angle = json2.getString("angle");

                            String icon = baseURL + "icon/" + packageName + ".png";
                            String zip = baseURL + "zip/" + packageName + ".zip";
                            String cover = baseURL + "cover/" + coverKey + "/" + packageName + ".png";
                            if (!angle.equals(""))
                            {
                                angle = baseURL + "angle/" + angle + ".png";
                            }
                            String diff = json2.getString("diff");
                            String author = json2.getString("author");
                            String authorApp = json2.getString("auhome");
                            String panelImg = baseURL + "panel/" + packageName + ".png";
                            String searchImg = baseURL + "search/" + coverKey + "/" + packageName + ".png";

                            // Coin is passed as 0 here, whereas fetchThemes passes the item's coin
                            // value; the thirteenth argument is 0 in both.
                            temp = new PushTheme(themeId, packageName, versionCode, themeName,
                                    downloadCount, icon, zip, cover, weight, star, 0, discount,
                                    0, angle, diff, baseURL, changelog, author, authorApp,
                                    officialThemeName, officialThemeApp, panelImg, searchImg);
                            filteredThemes.add(temp);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure before the list is created leaves the result null.
                Logger.logException(TAG, e);
                e.printStackTrace();
            }
        }
        return filteredThemes;
    }
}
