/*
 * Describes one entry of the floating panel by slot index and function type, and offers static
 * lookups from a type code to its icon, label and description. getIconWithTheme asks the
 * ThemeManager singleton for a named drawable under a drawable-hdpi folder, while getIcon resolves
 * the same names from the app's own resources, so the two give matching icons only while both
 * switches use the same names. The label and description lookups read localized strings; types
 * with nothing to show yield an empty string, and codes outside the table yield null.
 */
package com.calbevex.assistivetouch.bean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.easytouch.pink.R;

import java.io.Serializable;

/**
 * 主面板对应bean
 */
public class MainPanelBean implements Serializable {

	/**
	 * Fixed so that serialized instances keep deserializing; changing it makes previously written
	 * objects fail with InvalidClassException.
	 */
	private static final long	serialVersionUID	= 93L;

	//面板对应的类型标志
	public static final int	TYPE_NULL			= 0;	// 无对应类型
	public static final int	TYPE_HOME			= 1;	// Home键
	public static final int	TYPE_FAOVR			= 2;	// 添加到我的最爱
	public static final int	TYPE_SETTINGS		= 3;	// 系统设置
	public static final int	TYPE_LOCK_SCREEN	= 4;	// 锁屏
	public static final int	TYPE_APPS			= 5;	// 应用列表
	public static final int	TYPE_MEMORY_CLEAN	= 6;	// 清理内存
	public static final int	TYPE_BACK			= 7;	// 返回键
	public static final int	TYPE_MENU			= 8;	// 菜单键
	public static final int	TYPE_CACHE_CLEAN	= 9;	// 清理缓存
	public static final int	TYPE_TIME			= 10;	// 时间
	public static final int	TYPE_SCREENSHOT		= 11;	// 截屏
	public static final int	TYPE_BATTERY		= 12;	// 电池
		
	/**
	 * Counts types 1 through 12 and excludes TYPE_NULL, so it equals the highest code; adding a
	 * type means raising it and adding a case to each lookup below.
	 */
	public static final int	TOTAL_TYPES			= 12;	// 类型总数

	//菜单项所在的面板
	public static final int	PANEL_MAIN			= 0;	//主面板
	public static final int	PANEL_SECOND		= 1;	//次面板
	
	/**
	 * Only index and type are instance state, so they are all that serialization carries.
	 */
	public int index; // 位置
	public int	type; // 类型，如返回、HOME等

	/**
	 * 主题生效后获取图标
	 * @param context
	 * @param type
	 * @return
	 */
	public static Drawable getIconWithTheme(Context context, int type) {
		// Stays null for TYPE_NULL and any unknown code, because the switch has no default;
		// callers must handle a null icon.
		Drawable drawable = null;
		switch (type) {
			case TYPE_HOME:
				// The first string names the drawable-hdpi folder and the second the resource name
				// without extension; for example TYPE_HOME (1) requests selector_ic_home from that
				// folder.
				drawable = ThemeManager.getInstance().loadDrawable(context, "drawable-hdpi", "selector_ic_home");
				break;

			case TYPE_FAOVR:
				drawable = ThemeManager.getInstance().loadDrawable(context, "drawable-hdpi", "selector_ic_star");
				break;

			case TYPE_SETTINGS:
				drawable = ThemeManager.getInstance().loadDrawable(context, "drawable-hdpi", "selector_ic_phone");
				break;

			case TYPE_LOCK_SCREEN:
				drawable = ThemeManager.getInstance().loadDrawable(context, "drawable-hdpi", "selector_ic_power_down");
				break;

			case TYPE_APPS:
				drawable = ThemeManager.getInstance().loadDrawable(context, "drawable-hdpi", "selector_ic_apps");
				break;

			case TYPE_MEMORY_CLEAN:
				drawable = ThemeManager.getInstance().loadDrawable(context, "drawable-hdpi", "selector_ic_clean_memory");
				break;

			case TYPE_BACK:
				drawable = ThemeManager.getInstance().loadDrawable(context, "drawable-hdpi", "selector_ic_back_key");
				break;

			case TYPE_MENU:
				drawable = ThemeManager.getInstance().loadDrawable(context, "drawable-hdpi", "selector_ic_menu");
				break;

			case TYPE_CACHE_CLEAN:
				drawable = ThemeManager.getInstance().loadDrawable(context, "drawable-hdpi", "selector_ic_cache_clean");
				break;

			case TYPE_TIME:
				drawable = ThemeManager.getInstance().loadDrawable(context, "drawable-hdpi", "selector_ic_clock");
				break;

			case TYPE_SCREENSHOT:
				drawable = ThemeManager.getInstance().loadDrawable(context, "drawable-hdpi", "selector_ic_screenshot");
				break;
				
			case TYPE_BATTERY:
				drawable = ThemeManager.getInstance().loadDrawable(context, "drawable-hdpi", "selector_ic_battery");
				break;
		}

		return drawable;
	}

	/**
	 * 不考虑主题,仅获取图标
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public static Drawable getIcon(Context context, int type) {
		Drawable drawable = null;

		// Names are looked up at runtime with getIdentifier in this app's package rather than
		// through R constants, so a renamed or removed drawable is not caught at build time.
		Resources res = context.getResources();
		switch (type) {
			case TYPE_HOME:
				// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
				// throws Resources.NotFoundException instead of returning null.
				drawable = res.getDrawable(res.getIdentifier("selector_ic_home", "drawable", context.getPackageName()));
				break;

			case TYPE_FAOVR:
				drawable = res.getDrawable(res.getIdentifier("selector_ic_star", "drawable", context.getPackageName()));
				break;

			case TYPE_SETTINGS:
				drawable = res.getDrawable(res.getIdentifier("selector_ic_phone", "drawable", context.getPackageName()));
				break;

			case TYPE_LOCK_SCREEN:
				drawable = res.getDrawable(res.getIdentifier("selector_ic_power_down", "drawable", context.getPackageName()));
				break;

			case TYPE_APPS:
				drawable = res.getDrawable(res.getIdentifier("selector_ic_apps", "drawable", context.getPackageName()));
				break;

			case TYPE_MEMORY_CLEAN:
				drawable = res.getDrawable(res.getIdentifier("selector_ic_clean_memory", "drawable", context.getPackageName()));
				break;

			case TYPE_BACK:
				drawable = res.getDrawable(res.getIdentifier("selector_ic_back_key", "drawable", context.getPackageName()));
				break;

			case TYPE_MENU:
				drawable = res.getDrawable(res.getIdentifier("selector_ic_menu", "drawable", context.getPackageName()));
				break;

			case TYPE_CACHE_CLEAN:
				drawable = res.getDrawable(res.getIdentifier("selector_ic_cache_clean", "drawable", context.getPackageName()));
				break;

			case TYPE_TIME:
				drawable = res.getDrawable(res.getIdentifier("selector_ic_clock", "drawable", context.getPackageName()));
				break;

			case TYPE_SCREENSHOT:
				drawable = res.getDrawable(res.getIdentifier("selector_ic_screenshot", "drawable", context.getPackageName()));
				break;
				
			case TYPE_BATTERY:
				drawable = res.getDrawable(res.getIdentifier("selector_ic_battery", "drawable", context.getPackageName()));
				break;
		}

		// Null for TYPE_NULL and unknown codes, as in getIconWithTheme.
		return drawable;
	}

	/**
	 * Maps a type code to its localized name; TYPE_NULL gives an empty string, while a code with
	 * no case, such as 13 or -1, leaves label null.
	 */
	public static String getLabel(Context context, int type) {
		String label = null;
		switch (type) {
			case TYPE_NULL:
				label = "";
				break;

			case TYPE_HOME:
				label = context.getString(R.string.home_screen);
				break;

			case TYPE_FAOVR:
				label = context.getString(R.string.favor);
				break;

			case TYPE_SETTINGS:
				label = context.getString(R.string.settings);
				break;

			case TYPE_LOCK_SCREEN:
				label = context.getString(R.string.lock_screen);
				break;

			case TYPE_APPS:
				label = context.getString(R.string.apps);
				break;

			case TYPE_MEMORY_CLEAN:
				label = context.getString(R.string.clean_ram);
				break;

			case TYPE_BACK:
				label = context.getString(R.string.back);
				break;

			case TYPE_MENU:
				label = context.getString(R.string.menu);
				break;

			case TYPE_CACHE_CLEAN:
				label = context.getString(R.string.clean_cache);
				break;

			case TYPE_TIME:
				label = context.getString(R.string.time);
				break;

			case TYPE_SCREENSHOT:
				label = context.getString(R.string.screenshot);
				break;
				
			case TYPE_BATTERY:
				label = context.getString(R.string.battery);
				break;
		}

		return label;
	}

	/**
	 * Only settings, back, menu and screenshot have a description string; every other known type,
	 * TYPE_NULL included, gives an empty string, and an unknown code gives null, so callers should
	 * test for both when deciding whether to show a description.
	 */
	public static String getDescription(Context context, int type) {
		String desc = null;
		switch (type) {
			case TYPE_NULL:
				desc = "";
				break;

			case TYPE_HOME:
				desc = "";
				break;

			case TYPE_FAOVR:
				desc = "";
				break;

			case TYPE_SETTINGS:
				desc = context.getString(R.string.desc_setting);
				break;

			case TYPE_LOCK_SCREEN:
				desc = "";
				break;

			case TYPE_APPS:
				desc = "";
				break;

			case TYPE_MEMORY_CLEAN:
				desc = "";
				break;

			case TYPE_BACK:
				desc = context.getString(R.string.desc_back_key);
				break;

			case TYPE_MENU:
				desc = context.getString(R.string.desc_menu_key);
				break;

			case TYPE_CACHE_CLEAN:
				desc = "";
				break;

			case TYPE_TIME:
				desc = "";
				break;

			case TYPE_SCREENSHOT:
				desc = context.getString(R.string.desc_screenshot);
				break;
				
			case TYPE_BATTERY:
				desc = "";
				break;
		}

		return desc;
	}
}
