/*
 * Syncs the list of theme package names tied to this device's id with the user-theme server.
 * fetchUserThemes downloads the stored list and returns it filtered. uploadUserThemes sends a
 * trimmed, filtered list as one JSON body. Both treat reply code 0 as success and identify the
 * device through DeviceIdProvider together with a fixed package string.
 */
package com.calbevex.easytouch.pink.server;

import android.content.Context;
import com.loopj.android.http.RequestParams;

import com.device.id.util.DeviceIdProvider;
import com.calbevex.easytouch.pink.util.LibraryStub;
import com.calbevex.simpletools.common.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserThemeSync
{

    private static final String TAG = "ThemeBackup";

    /**
     * 通过接口，获取uuid拥有的theme列表
     *
     * @param context   应用上下文
     * @return          uuid拥有的theme列表
     */
    public static ArrayList<String> fetchUserThemes(Context context)
    {
        // Remains null for no reply, a blank or null-text reply, a non-zero code or an early parse
        // failure; an empty list means success with nothing stored.
        ArrayList<String> themeList = null;

        LibraryStub support = new LibraryStub();
        RequestParams paramDto = new RequestParams();
        paramDto.put("uuid", DeviceIdProvider.getDeviceId(context));
        // A fixed package string is sent, while the filtering below compares entries against the
        // running app's own package name.
        paramDto.put("packageName", "com.calbevex.easytouch");

        String result = support.request("http://mytheme.vendor.example:8899/user/theme/get", paramDto);

        if (result != null && !result.trim().equals("")	&& !result.trim().equals("null"))        {
            try
            {
                JSONObject json = new JSONObject(result);

                int statusCode = json.getInt("code");
                if (statusCode == 0)
                {
                    themeList = new ArrayList<>();

                    JSONArray results = json.getJSONArray("result");
                    if (results != null)
                    {
                        int length = results.length();
                        for (int i = 0; i < length; i++)
                        {
                            String themeName = results.getString(i);
                            // Empty entries and this app's own package are dropped; for example, a
                            // result holding "", the own package and "a.b" yields only "a.b".
                            if (!themeName.equals("") && !themeName.equals(context.getPackageName()))
                            {
                                themeList.add(themeName);
                            }
                        }
                    }
                }

            }
            catch (JSONException e)
            {
                // Failures are logged and never propagate to the caller.
                Logger.logException(TAG, e);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.logException(TAG, e);
                e.printStackTrace();
            }
        }
        return themeList;
    }

    /**
     * 通过接口，上传uuid拥有的数据
     *
     * @param context    应用上下文
     * @param themeArray 要上传的数据列表
     */
    public static boolean uploadUserThemes(Context context, String[] themeArray)
    {
        LibraryStub support = new LibraryStub();
        RequestParams paramDto = new RequestParams();

        try
        {
            JSONObject body = new JSONObject();
            JSONArray themes = new JSONArray();
            for (String theme : themeArray)
            {
                // Entries are trimmed before filtering, so " a.b " is uploaded as "a.b".
                theme = theme.trim();
                if (!theme.equals("") && !theme.equals(context.getPackageName()))
                {
                    JSONObject json = new JSONObject();
                    json.put("theme_package_name", theme);
                    themes.put(json);
                }
            }
            // If filtering leaves nothing, false is returned without contacting the server.
            if (themes.length() <= 0)
            {
                return false;
            }
            body.put("themes", themes);
            body.put("uuid", DeviceIdProvider.getDeviceId(context));
            body.put("packageName", "com.calbevex.easytouch");

            // The whole body is sent as a single form field named content, shaped like
            // {"themes":[{"theme_package_name":"a.b"}],"uuid":...,"packageName":...}.
            paramDto.put("content", body.toString());
        }
        catch (JSONException e)
        {
            Logger.logException(TAG, e);
            e.printStackTrace();
            return false;
        }

        String result = support.post("http://mytheme.vendor.example:8899/user/theme/upload", paramDto);

        boolean uploadStatus = false;

        if (result != null && !result.trim().equals("") && !result.trim().equals("null"))
        {
            try
            {
                JSONObject json = new JSONObject(result);
                // Only code 0 counts as success; no reply, a blank reply or a parse failure leaves
                // the result false.
                if (json.getInt("code") == 0)
                {
                    uploadStatus = true;
                }
            }
            catch (JSONException e)
            {
                Logger.logException(TAG, e);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.logException(TAG, e);
                e.printStackTrace();
            }
        }
        return uploadStatus;
    }

}
