/*
 * Describes one binding of a gesture to an event: type holds a gesture code (TAP, DOUBLE_TAP,
 * LONG_TAP), action holds an event code, and getActionLabel turns the event code into a localized
 * label from the context's string resources.
 */
package com.calbevex.assistivetouch.bean;

import android.content.Context;

import com.calbevex.easytouch.pink.R;

/**
 * 手势交互对应的事件
 *
 */
public class Action {
	// 对应的手势
	public static final int	TYPE_TAP					= 0x01;		// 单击
	public static final int	TYPE_DOUBLE_TAP				= 0x02;		// 双击
	public static final int	TYPE_LONG_TAP				= 0x03;		// 长按

	// 持有的事件
	public static final int	ACTION_OPEN_TOUCH			= 0x01;		// 打开菜单
	public static final int	ACTION_HIDE_TO_NOTIFICATION_BAR
														= 0x02;		// 隐藏到通知栏
	public static final int	ACTION_RECENT_TASK			= 0x03;		// 打开最近任务
	public static final int	ACTION_SYSTEM_RECENT_TASK	= 0x04;		// 打开系统最近任务
	public static final int	ACTION_LOCK_SCREEN			= 0x05;		// 锁定屏幕
	public static final int	ACTION_APPS					= 0x06;		// 打开应用列表

	/**
	 * Gesture codes and event codes overlap because both start at 0x01, so 0x01 means TAP when
	 * stored in type but OPEN_TOUCH when stored in action.
	 */
	public int				type;								// 手势类型
	public int				action;								// 持有事件类型

	/**
	 * 获取Action名称
	 * 
	 * @param context
	 * @return
	 */
	public String getActionLabel(Context context){
		// Any action code outside the six constants falls to default and returns this empty string
		// rather than null.
		String label = "";
		switch (action) {
			case ACTION_OPEN_TOUCH:
				label = context.getString(R.string.custom_action_open_easy_touch);
				break;

			case ACTION_HIDE_TO_NOTIFICATION_BAR:
				label = context.getString(R.string.custom_action_hide_to_notification_bar);
				break;

			case ACTION_RECENT_TASK:
				label = context.getString(R.string.custom_action_open_recent_task);
				break;

			case ACTION_SYSTEM_RECENT_TASK:
				label = context.getString(R.string.custom_action_open_system_recent_task);
				break;

			case ACTION_LOCK_SCREEN:
				label = context.getString(R.string.custom_action_lock_screen);
				break;
				
			case ACTION_APPS:
				label = context.getString(R.string.custom_action_open_apps);
				break;

			default:
				break;
		}

		return label;
	}
}
