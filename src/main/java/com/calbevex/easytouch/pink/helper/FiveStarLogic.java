/*
 * Decides whether to show a rating dialog, keeping all of its state in the sp_fivestar
 * preferences: the comment action, the last trigger type, the last trigger time and once-only
 * flags. Four triggers, typed 1 for themes, 2 for a generic key, 3 for root and 4 for
 * accessibility, follow the same steps. Each stops if the comment action is 2. It uses the longer
 * interval when the comment action is 1 or this type triggered last, and the shorter one
 * otherwise. It shows the dialog if that interval has passed, then records type, time and its
 * once-only flag, so every evaluation restarts the wait.
 */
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
        // commit() writes synchronously. The key spelling lastTrigerType must stay the same as in
        // getLastTriggerType.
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

    /**
     * Returns 0 when nothing is stored. Every trigger treats 2 as a stop and 1 as a reason to use
     * the longer interval.
     */
    public static int getCommentAction(Context context)
    {
        return context.getSharedPreferences("sp_fivestar", 0).getInt("commentAction", 0);
    }

    /**
     * Without a stored time and with now > 0, it stores now and returns true. Otherwise it is true
     * only once the stored time plus interval has passed. interval is in milliseconds.
     */
    private static boolean checkTriggerTime(Context context, long interval, long now)
    {
        boolean flag = true;
        SharedPreferences sharedpreferences = context.getSharedPreferences("sp_fivestar", 0);
        // The key spelling tiggerTime is shared with saveTriggerTime, and -1 marks a missing
        // value.
        long triggerTime = sharedpreferences.getLong("tiggerTime", -1L);
        if(triggerTime == -1L && now > 0L)
        {
            sharedpreferences.edit().putLong("tiggerTime", now).commit();
        } else
        if (triggerTime + interval > System.currentTimeMillis())
        {
            return false;
        }
        return flag;
    }

    private static void saveTriggerTime(Context context)
    {
        context.getSharedPreferences("sp_fivestar", 0).edit().putLong("tiggerTime", System.currentTimeMillis()).commit();
    }

    public final boolean triggerRootPrompt(String key)
    {
        // Each key is evaluated only once; after it is stored as 1, later calls return false.
        if(context.getSharedPreferences("sp_fivestar", 0).getInt(key, 0) == 0)
        {
            boolean shown = false;
            int commentAction = getCommentAction(context);
            if(commentAction == 2)
            {
                return false;
            }
            // On the very first trigger no time is stored yet, so checkTriggerTime stores one and
            // returns true, and the dialog shows at once.
            int lastTriggerType = getLastTriggerType(context);
            boolean due = false;
            if(commentAction == 1 || lastTriggerType == 3)
                due = checkTriggerTime(context, 0xf731400L, System.currentTimeMillis());
            else
            if(checkTriggerTime(context, 0x5265c00L, System.currentTimeMillis()))
            {
                due = true;
            } else
            {
                shown = false;
                due = false;
            }
            if(due)
            {
                // For the key root_return, a close-touch broadcast is sent before the dialog
                // opens.
                if(key.equals("root_return"))
                {
                    Intent intent = new Intent();
                    intent.setAction(EasyTouchService.ACTION_CLOSE_TOUCH);
                    context.sendBroadcast(intent);
                }
                FiveStarCommentDialog.showDialog(context, 3);
                shown = true;
            }
            // These writes run whether or not the dialog appeared, so a skipped prompt still
            // restarts the wait and uses up its key.
            saveLastTriggerType(context, 3);
            saveTriggerTime(context);
            context.getSharedPreferences("sp_fivestar", 0).edit().putInt(key, 1).commit();
            return shown;
        }
        return false;
    }

    /**
     * Same steps as triggerRootPrompt, with type 2 and no extra broadcast; key names the once-only
     * flag.
     */
    public final boolean triggerPrompt(String key)
    {
        if(context.getSharedPreferences("sp_fivestar", 0).getInt(key, 0) == 0)
        {
            boolean shown = false;
            int commentAction = getCommentAction(context);
            if(commentAction == 2)
            {
                return false;
            }
            int lastTriggerType = getLastTriggerType(context);
            boolean due = false;
            if(commentAction == 1 || lastTriggerType == 2)
                due = checkTriggerTime(context, 0xf731400L, System.currentTimeMillis());
            else
            if(checkTriggerTime(context, 0x5265c00L, System.currentTimeMillis()))
            {
                due = true;
            } else
            {
                shown = false;
                due = false;
            }
            if(due)
            {
                FiveStarCommentDialog.showDialog(context, 2);
                shown = true;
            }
            saveLastTriggerType(context, 2);
            saveTriggerTime(context);
            context.getSharedPreferences("sp_fivestar", 0).edit().putInt(key, 1).commit();
            return shown;
        }
        return false;
    }

    /**
     * Uses the fixed flag AccessFlag, so it is evaluated at most once per stored preferences. The
     * result equals whether the chosen interval had passed.
     */
    public final boolean triggerAccessPrompt()
    {
        boolean shown = false;
        boolean due = false;
        if(context.getSharedPreferences("sp_fivestar", 0).getInt("AccessFlag", 0) == 0)
        {
            int commentAction = getCommentAction(context);
            if(commentAction == 2)
            {
                return false;
            }
            int lastTriggerType = getLastTriggerType(context);
            if(commentAction == 1 || lastTriggerType == 4)
                due = checkTriggerTime(context, 0xf731400L, System.currentTimeMillis());
            else
            if(checkTriggerTime(context, 0x5265c00L, System.currentTimeMillis()))
                due = true;
            shown = due;
            if(due)
            {
                FiveStarCommentDialog.showDialog(context, 4);
                shown = true;
            }
            saveLastTriggerType(context, 4);
            saveTriggerTime(context);
            context.getSharedPreferences("sp_fivestar", 0).edit().putInt("AccessFlag", 1).commit();
        }
        return shown;
    }

    public final boolean triggerThemePrompt(String themeName)
    {
        // The stored value is a comma-separated list. When it is absent, "" splits to one empty
        // entry, so an empty themeName counts as already used. themeName must be non-null.
        String usedNames[] = context.getSharedPreferences("sp_fivestar", 0).getString("everUsedThemeName", "").split("\\,");
        boolean alreadyUsed = false;
        boolean shown = false;
        int i = 0;
        // A linear search over the stored names; a match returns false without touching any stored
        // state.
        for(int j = usedNames.length; i < j;)
        {
            if(themeName.equals(usedNames[i]))
            {
                alreadyUsed = true;
                break;
            }
            i++;
        }

        if(!alreadyUsed)
        {
            boolean flag3 = false;
            int commentAction = getCommentAction(context);
            if(commentAction == 2)
            {
                return false;
            }
            int lastTriggerType = getLastTriggerType(context);
            boolean due = false;
            if(commentAction == 1 || lastTriggerType == 1)
                due = checkTriggerTime(context, 0xf731400L, System.currentTimeMillis());
            else
            if(checkTriggerTime(context, 0x5265c00L, System.currentTimeMillis()))
            {
                due = true;
            } else
            {
                flag3 = false;
                due = false;
            }
            shown = flag3;
            if(due)
            {
                FiveStarCommentDialog.showDialog(context, 1);
                shown = true;
            }
            saveLastTriggerType(context, 1);
            saveTriggerTime(context);
            SharedPreferences sharedpreferences = context.getSharedPreferences("sp_fivestar", 0);
            // On the first write the list starts from the package name, so for theme Blue the
            // stored value becomes "pkg,Blue". An empty themeName is not appended, although type
            // and time were already saved.
            String usedList = sharedpreferences.getString("everUsedThemeName", context.getPackageName());
            if(!TextUtils.isEmpty(themeName))
            {
                sharedpreferences.edit().putString("everUsedThemeName", (new StringBuilder()).append(usedList).append(",").append(themeName).toString()).commit();
                return shown;
            }
        }
        return shown;
    }

    static
    {
        TAG = "FiveStarLogic";
    }
}
