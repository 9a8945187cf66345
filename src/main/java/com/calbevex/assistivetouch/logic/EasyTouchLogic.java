/*
 * Performs system actions for the floating touch service through one lazily created shared
 * instance: opening recent apps by reflection on the status bar service, launching the app list,
 * locking the screen, injecting key presses and taking screenshots. Key injection keeps one
 * long-lived root shell in shellCommandForKeyEvent. su starts that shell and loads a helper class
 * through app_process. injectKey and the two key-combo screenshot methods reuse the shell, and
 * injectKey rebuilds it when a write fails. Other screenshots go through RootManager's screencap
 * and fall back to reading the framebuffer. release ends the held shells, so the next key call
 * opens a fresh one.
 */
package com.calbevex.assistivetouch.logic;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.chrisplus.rootmanager.RootManager;
import com.sec.android.app.screencapture.ScreenCapture;
import com.calbevex.easytouch.pink.AppLauncherActivity;
import com.calbevex.easytouch.pink.DeviceAdminAddActivity;
import com.calbevex.easytouch.pink.EasyTouchService;
import com.calbevex.easytouch.pink.LockScreenAdmin;
import com.calbevex.easytouch.pink.R;
import com.calbevex.simpletools.common.utils.LogUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 一键通用逻辑 */
public class EasyTouchLogic {

	/**
	 * Created on the first getInstance call and shared afterwards, so every caller sees the same
	 * cached shell and battery value.
	 */
	private static EasyTouchLogic instance;
	/**
	 * Holds whatever setBatteryPercent last stored; it stays 0 until the first call.
	 */
	private int batteryPercent;//电量百分比

	/**
	 * Null until su manages to build it, and set back to null by release or by a failed write in
	 * injectKey; callers test for null to know they must reopen the shell.
	 */
	private ShellCommand shellCommandForKeyEvent;// 用root执行按键用的shell命令对象
	private ShellCommand shellCommandForScreenshot;// 用root执行截屏用的shell命令对象

	public static EasyTouchLogic getInstance() {
		if (instance == null) {
			instance = new EasyTouchLogic();
		}
		return instance;
	}

	/**
	 * 查看最近应用
	 */
	public void showSystemRecentApps(Context context) throws Exception {
		// Looks up the hidden status bar interface by name, and getDeclaredClasses()[0] takes its
		// first nested class, which must expose asInterface(IBinder) and toggleRecentApps; any
		// reflection failure is thrown to the caller.
		Class<?> c = Class.forName("com.android.internal.statusbar.IStatusBarService");
		Class<?> c1 = c.getDeclaredClasses()[0];
		Method m2 = c1.getDeclaredMethod("asInterface", IBinder.class);
		Class<?> c2 = Class.forName("android.os.ServiceManager");
		Method m1 = c2.getMethod("getService", String.class);
		// The binder registered as "statusbar" is turned into an interface object by asInterface,
		// so toggleRecentApps can be invoked on it.
		Object binder = m1.invoke(null, "statusbar");
		Object statusBarService = m2.invoke(null, binder);
		Method m = c1.getMethod("toggleRecentApps");
		m.invoke(statusBarService);
	}

	/**
	 * 显示自定义应用列表界面
	 */
	public void showApps(Context context) {
		Intent intent = new Intent(context, AppLauncherActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 通过shell模拟按键操作
	 * 
	 * @param keyCodes
	 *            要输入的按键代码
	 */
	public void injectKey(Context context, String inputType, int... keyCodes) {
		//如果没root权限，则弹提示
		if (!ShellCommand.isRootAvailable()) {
			Toast.makeText(context, R.string.error_operation_need_root, Toast.LENGTH_LONG).show();
		}
		// The missing-root warning above does not return, so a shell is still attempted here; if
		// su fails the field stays null, the block below is skipped and no key is sent.
		if (shellCommandForKeyEvent == null) {
			su(context);
		}
		if (shellCommandForKeyEvent != null) {
			// Joins the codes with single spaces, so injectKey(ctx, "2", 26, 3) produces "26 3" as
			// the last part of the command.
			StringBuilder keyCodeStr = new StringBuilder();
			for (int i = 0; i < keyCodes.length; i++) {
				if (i != 0) {
					keyCodeStr.append(" ");
				}
				keyCodeStr.append(keyCodes[i]);
			}
			//输入命令
			String command = ShellCommand.bulidCommand(inputType, " ", keyCodeStr.toString());
			try {
				shellCommandForKeyEvent.writeln(command);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.error_operation_need_root, Toast.LENGTH_LONG).show();
				// A failed write drops the broken shell and opens a new one at once, but the key
				// press that failed is not sent again.
				shellCommandForKeyEvent.release();
				shellCommandForKeyEvent = null;
				su(context);
			}
		}
	}

	/**
	 * Opens a root shell and hands it to app_process running a key executor class, with admob.jar
	 * in the private files directory as CLASSPATH and that directory passed to app_process. If the
	 * ShellCommand constructor throws, the field keeps its previous value; if a later write
	 * throws, the field stays set to the new shell.
	 */
	private void su(Context context) {
		// 将提取到private目录的admob.jar路径赋给premission
		String premission = context.getFilesDir().getAbsolutePath() + "/admob.jar";
		try {
			shellCommandForKeyEvent = new ShellCommand("su");
			if (Build.VERSION.SDK_INT >= 14) {//如果是4.0以上的就要多执行一条命令
				shellCommandForKeyEvent.writeln("export LD_LIBRARY_PATH=/vendor/lib:/system/lib" + ";export CLASSPATH=" + premission);
			} else {
				shellCommandForKeyEvent.writeln("export CLASSPATH=" + premission);
			}
			// exec makes the executor take over the shell process, so later writeln calls on this
			// object feed the executor rather than the shell.
			String command = ShellCommand.bulidCommand("exec app_process ", context.getFilesDir().getAbsolutePath(), " com.calbevex.common.keyexecutor.KeyExecutor");
			shellCommandForKeyEvent.writeln(command);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 锁屏
	 */
	public void lockScreen(EasyTouchService easyTouchService) {
		// Type 1 locks through the device admin API and type 2 through a root shell; any other
		// value does nothing.
		int type = AssistiveTouchLogic.getInstance().getLockScreenTpye(easyTouchService);
		if (type == 1) {
			LogUtils.i("lock_screen_type:normal");
			DevicePolicyManager mDevicepolicymanager = (DevicePolicyManager) easyTouchService.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName mComponentname = new ComponentName(easyTouchService.getPackageName(), LockScreenAdmin.class.getName());
			// lockNow needs LockScreenAdmin to be an active admin, so otherwise the user is sent
			// to the grant screen and this tap does not lock.
			if (mDevicepolicymanager.isAdminActive(mComponentname)) {
				try {
					mDevicepolicymanager.lockNow(); // 立刻锁屏
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(easyTouchService, easyTouchService.getString(R.string.error_lock_now), Toast.LENGTH_SHORT).show();
				}
			} else {
				try {
					Intent intent = new Intent(easyTouchService, DeviceAdminAddActivity.class); // 打开设备管理器中的超级管理员授权界面
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					easyTouchService.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(easyTouchService, easyTouchService.getString(R.string.error_open_device_admin), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (type == 2) {
			if (!ShellCommand.isRootAvailable()) {
				Toast.makeText(easyTouchService, R.string.error_operation_need_root, Toast.LENGTH_LONG).show();
			}
			LogUtils.i("lock_screen_type:root");
			try {
				// Uses a separate short-lived shell with admob_p.apk on its CLASSPATH and a
				// different executor class, so the shared key shell is left untouched.
				final String premission = easyTouchService.getFilesDir().getAbsolutePath() + "/admob_p.apk";
				final ShellCommand shellCommand;
				shellCommand = new ShellCommand("su");
				// 5秒后释放shell命令的内存
				easyTouchService.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						shellCommand.release();
					}
				}, 5000);
				shellCommand.writeln("export CLASSPATH=" + premission);
				String command = ShellCommand.bulidCommand("exec app_process ", easyTouchService.getFilesDir().getAbsolutePath(), " com.calbevex.common.powerkeyexecutor.KeyExecutor");
				shellCommand.writeln(command);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 用power+home截屏
	 * 
	 * @param easyTouchService
	 */
	public void screenshotWithPowerHome(final EasyTouchService easyTouchService) {
		// Opening the shell now, before the delay, lets the delayed injectKey find it ready; if su
		// fails nothing is scheduled.
		if (shellCommandForKeyEvent == null) {
			su(easyTouchService);
		}
		if (shellCommandForKeyEvent != null) {
			easyTouchService.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 26 and 3 are Android's KeyEvent codes for power and home, sent together in
					// one command after the user-configured screenshot delay.
					EasyTouchLogic.this.injectKey(easyTouchService, "2", 26, 3);
				}
			}, AssistiveTouchLogic.getInstance().getScreenshotDelay(easyTouchService));
		}
	}

	/**
	 * 用power+volume截屏
	 * 
	 * @param easyTouchService
	 */
	public void screenshotWithPowerVolume(final EasyTouchService easyTouchService) {
		if (shellCommandForKeyEvent == null) {
			su(easyTouchService);
		}
		if (shellCommandForKeyEvent != null) {
			easyTouchService.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 26 and 25 are the KeyEvent codes for power and volume down, sent together
					// after the same configured delay.
					EasyTouchLogic.this.injectKey(easyTouchService, "2", 26, 25);
				}
			}, AssistiveTouchLogic.getInstance().getScreenshotDelay(easyTouchService));
		}
	}

	/**
	 * 新截屏，用root执行截屏命令，可能截不到，截不到时改用screenshotV1。
	 * 
	 * @param context
	 * @return code：-2没有root，-1未授予root权限，1成功，0失败；path：截屏的路径
	 */
	public Bundle screenshotV2(Context context) {
		// code -2 and -1 bundles carry no path, while a failed capture (code 0) still carries the
		// jpg path that was tried.
		Bundle bundle = new Bundle();
		RootManager rootManager = RootManager.getInstance();
		if (!rootManager.hasRooted()) {
			//没有root，不截了
			bundle.putInt("code", -2);
		} else if (!rootManager.grantPermission()) {
			//没有授予root权限，不截了
			bundle.putInt("code", -1);
		} else {
			// 有root权限才截屏
			try {
				// Blocks the calling thread for the configured delay; an interrupt only ends the
				// wait early and the capture still goes ahead.
				Thread.sleep(AssistiveTouchLogic.getInstance().getScreenshotDelay(context));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//先生成用于保存截屏的路径
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			// The png attempt and the jpg fallback share this timestamp, giving names like
			// <dir>/yyyy-MM-dd-HH-mm-ss.png and then the same stem with .jpg.
			String timestamp = format.format(date);
			StringBuilder sb = new StringBuilder();
			File screenshotDir = new File(AssistiveTouchLogic.getInstance().getScreenshotSaveDir(context));
			String screenshotImgPath = sb.append(screenshotDir.getAbsolutePath()).append("/").append(timestamp).append(".png").toString();
			//截屏执行命令
			boolean isSuccess = rootManager.screenCap(screenshotImgPath);
			File screenshotImgFile = new File(screenshotImgPath);
			//如果用png失败，则用jpg
			if (!isSuccess || !screenshotImgFile.exists()) {
				// Clears the builder so the fallback path is rebuilt from the directory rather
				// than appended to the png path.
				sb.setLength(0);
				screenshotImgPath = sb.append(screenshotDir.getAbsolutePath()).append("/").append(timestamp).append(".jpg").toString();
				isSuccess=screenshotV1(context, screenshotImgPath);
			}
			bundle.putInt("code", isSuccess ? 1 : 0);
			bundle.putString("path", screenshotImgPath);//截屏的路径
		}
		return bundle;
	}

	/**
	 * 用ScreenCapture读取/dev/graphics/fb0实现捕捉屏幕
	 * 
	 * @param context
	 * @param screenshotImgPath
	 * @return 是否截屏成功
	 */
	public boolean screenshotV1(Context context, String screenshotImgPath) {
		boolean isSuccess = false;
		File fb0 = new File("/dev/graphics/fb0");
		// Records whether the permission was widened here, so it is narrowed again only in that
		// case.
		boolean modeChanged = false;
		//判断/dev/graphics/fb0文件是否存在
		if (fb0.exists()) {
			// Root is needed only for an unreadable fb0; a readable one is captured without
			// asking.
			if (!fb0.canRead()) {
				RootManager rootManager = RootManager.getInstance();
				//如果没授予root权限，则直接返回
				if (!rootManager.grantPermission()) {
					return isSuccess;
				}
				//执行命令修改/dev/graphics/fb0文件权限
				String command = "chmod o+r /dev/graphics/fb0";
				// Lets others read the device through root, then waits 500 ms before canRead is
				// checked again.
				rootManager.runCommand(command);
				modeChanged = true;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//如果fb0文件存在且可读，则截屏
			if (fb0.canRead()) {
				File screenshotImgFile = ScreenCapture.screenshotV1(context, screenshotImgPath);
				// A null result or an empty file both count as failure.
				if (screenshotImgFile != null&&screenshotImgFile.length()>0) {
					isSuccess = true;
				}
			}
			// Runs even when the capture failed, so the widened access is removed before
			// returning; the chmod drops read, write and execute for others.
			if (modeChanged) {
				RootManager.getInstance().runCommand("chmod o-rwx /dev/graphics/fb0");
			}
		}
		return isSuccess;
	}

	public int getBatteryPercent() {
		return batteryPercent;
	}

	/**
	 * 设置电池电量百分比
	 * 
	 * @param percent
	 *            电池电量百分比
	 */
	public void setBatteryPercent(int percent) {
		this.batteryPercent = percent;
	}

	/**
	 * 释放shell命令
	 */
	public void release() {
		// Each field is set to null after release, so a later injectKey or screenshot call opens a
		// new shell instead of writing to a closed one.
		if (shellCommandForKeyEvent != null) {
			shellCommandForKeyEvent.release();
			shellCommandForKeyEvent = null;
		}
		if (shellCommandForScreenshot != null) {
			shellCommandForScreenshot.release();
			shellCommandForScreenshot = null;
		}
	}
}
