package com.calbevex.easytouch.pink.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.ui350.FiveStarCommentDialog;

public final class FiveStarLogic
{
    private static final String TAG;
    private Context context;

    public FiveStarLogic(Context c)
    {
        context = c;
    }

    private static void saveLastTriggerType(Context context, int i)
    {
        context.getSharedPreferences("sp_fivestar", 0).edit().putInt("lastTrigerType", i).commit();
    }

    private static int getLastTriggerType(Context context)
    {
        return context.getSharedPreferences("sp_fivestar", 0).getInt("lastTrigerType", 0);
    }

    public static void setCommentAction(Context context, int i)
    {
        context.getSharedPreferences("sp_fivestar", 0).edit().putInt("commentAction", i).commit();
    }

    public static int getCommentAction(Context context)
    {
        return context.getSharedPreferences("sp_fivestar", 0).getInt("commentAction", 0);
    }

    /**
     * Without a stored time and with l1 > 0, it stores l1 and returns true. Otherwise it is true
     * only once the stored time plus l has passed. l is in milliseconds.
     */
    private static boolean checkTriggerTime(Context context, long l, long l1)
    {
        boolean flag = true;
        SharedPreferences sharedpreferences = context.getSharedPreferences("sp_fivestar", 0);
        long l2 = sharedpreferences.getLong("tiggerTime", -1L);
        if(l2 == -1L && l1 > 0L)
        {
            sharedpreferences.edit().putLong("tiggerTime", l1).commit();
        } else
        if (l2 + l > System.currentTimeMillis())
        {
            return false;
        }
        return flag;
    }

    private static void saveTriggerTime(Context context)
    {
        context.getSharedPreferences("sp_fivestar", 0).edit().putLong("tiggerTime", System.currentTimeMillis()).commit();
    }

    /**
     * Each key prompts at most once. The key is set to 1 after the first attempt, even when the
     * dialog is not shown. Trigger type 3 marks root prompts.
     */
    public final boolean triggerRootPrompt(String key)
    {
        if(context.getSharedPreferences("sp_fivestar", 0).getInt(key, 0) == 0)
        {
            boolean flag = false;
            int i = getCommentAction(context);
            // A comment action of 2 suppresses every prompt type.
            if(i == 2)
            {
                return false;
            }
            int j = getLastTriggerType(context);
            boolean flag1 = false;
            // 0xf731400 is 259,200,000 ms (72 h) and 0x5265c00 is 86,400,000 ms (24 h). The longer
            // wait applies after comment action 1 or when the last prompt had the same type.
            if(i == 1 || j == 3)
                flag1 = checkTriggerTime(context, 0xf731400L, System.currentTimeMillis());
            else
            if(checkTriggerTime(context, 0x5265c00L, System.currentTimeMillis()))
            {
                flag1 = true;
            } else
            {
                flag = false;
                flag1 = false;
            }
            if(flag1)
            {
                if(key.equals("root_return"))
                {
                    Intent intent = new Intent();
                    intent.setAction(EasyTouchService.ACTION_CLOSE_TOUCH);
                    context.sendBroadcast(intent);
                }
                FiveStarCommentDialog.showDialog(context, 3);
                flag = true;
            }
            saveLastTriggerType(context, 3);
            // The trigger time is overwritten even when no dialog was shown, so a skipped attempt
            // restarts the wait.
            saveTriggerTime(context);
            context.getSharedPreferences("sp_fivestar", 0).edit().putInt(key, 1).commit();
            return flag;
        }
        return false;
    }

    /**
     * Same rules as triggerRootPrompt, using trigger type 2 and without hiding the panel.
     */
    public final boolean triggerPrompt(String key)
    {
        if(context.getSharedPreferences("sp_fivestar", 0).getInt(key, 0) == 0)
        {
            boolean flag = false;
            int i = getCommentAction(context);
            if(i == 2)
            {
                return false;
            }
            int j = getLastTriggerType(context);
            boolean flag1 = false;
            if(i == 1 || j == 2)
                flag1 = checkTriggerTime(context, 0xf731400L, System.currentTimeMillis());
            else
            if(checkTriggerTime(context, 0x5265c00L, System.currentTimeMillis()))
            {
                flag1 = true;
            } else
            {
                flag = false;
                flag1 = false;
            }
            if(flag1)
            {
                FiveStarCommentDialog.showDialog(context, 2);
                flag = true;
            }
            saveLastTriggerType(context, 2);
            saveTriggerTime(context);
            context.getSharedPreferences("sp_fivestar", 0).edit().putInt(key, 1).commit();
            return flag;
        }
        return false;
    }

    /**
     * A single "AccessFlag" key limits this to one attempt, using trigger type 4.
     */
    public final boolean triggerAccessPrompt()
    {
        boolean flag = false;
        boolean flag2 = false;
        if(context.getSharedPreferences("sp_fivestar", 0).getInt("AccessFlag", 0) == 0)
        {
            int i = getCommentAction(context);
            if(i == 2)
            {
                return false;
            }
            int j = getLastTriggerType(context);
            if(i == 1 || j == 4)
                flag2 = checkTriggerTime(context, 0xf731400L, System.currentTimeMillis());
            else
            if(checkTriggerTime(context, 0x5265c00L, System.currentTimeMillis()))
                flag2 = true;
            flag = flag2;
            if(flag2)
            {
                FiveStarCommentDialog.showDialog(context, 4);
                flag = true;
            }
            saveLastTriggerType(context, 4);
            saveTriggerTime(context);
            context.getSharedPreferences("sp_fivestar", 0).edit().putInt("AccessFlag", 1).commit();
        }
        return flag;
    }

    public final boolean triggerThemePrompt(String s)
    {
        // The stored value is a comma-separated list. When it is absent, "" splits to one empty
        // entry, so an empty s counts as already used. s must be non-null.
        String as[] = context.getSharedPreferences("sp_fivestar", 0).getString("everUsedThemeName", "").split("\\,");
        boolean flag2 = false;
        boolean flag = false;
        String as1[] = as;
        int i = 0;
        for(int j = as1.length; i < j;)
        {
            if(s.equals(as1[i]))
            {
                flag2 = true;
                break;
            }
            i++;
        }

        if(!flag2)
        {
            boolean flag3 = false;
            int k = getCommentAction(context);
            if(k == 2)
            {
                return false;
            }
            int l = getLastTriggerType(context);
            boolean flag1 = false;
            if(k == 1 || l == 1)
                flag1 = checkTriggerTime(context, 0xf731400L, System.currentTimeMillis());
            else
            if(checkTriggerTime(context, 0x5265c00L, System.currentTimeMillis()))
            {
                flag1 = true;
            } else
            {
                flag3 = false;
                flag1 = false;
            }
            flag = flag3;
            if(flag1)
            {
                FiveStarCommentDialog.showDialog(context, 1);
                flag = true;
            }
            saveLastTriggerType(context, 1);
            saveTriggerTime(context);
            Context context1 = context;
            SharedPreferences sharedpreferences = context1.getSharedPreferences("sp_fivestar", 0);
            // The first save starts the list with the package name, for example "pkg,Theme". Names
            // containing commas would split into separate entries.
            String s1 = sharedpreferences.getString("everUsedThemeName", context1.getPackageName());
            if(!TextUtils.isEmpty(s))
            {
                sharedpreferences.edit().putString("everUsedThemeName", (new StringBuilder()).append(s1).append(",").append(s).toString()).commit();
                return flag;
            }
        }
        return flag;
    }

    static
    {
        TAG = "FiveStarLogic";
    }
}
