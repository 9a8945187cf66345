/*
 * Parses a JSON description with optional open and close parts, each giving a src and an md5. A
 * static helper schedules a repeating wake-up alarm that broadcasts
 * EasyTouchService.ACTION_DOWNLOAD_PUSH_FILE with the download URLs and file names as extras.
 * randomDelay supplies both the first-fire delay and the repeat period.
 */
package com.calbevex.easytouch.pink.bean;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.simpletools.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushGifBean {
	private static final String TAG = PushGifBean.class.getSimpleName();
	String openSrc;
    String openMd5;
    String closeSrc;
    String closeMd5;
    String gifName;
    String gifExtra;
    
    /**
     * When open or close is present, both src and md5 must exist; a missing key throws, and fields
     * assigned before the failure keep their values while the rest stay null.
     */
    public PushGifBean(String jsonString){
    	try {
			JSONObject object = new JSONObject(jsonString);
			if (object.has("open")) {
				JSONObject openObj = object.getJSONObject("open");
				openSrc = openObj.getString("src");
				openMd5 = openObj.getString("md5");
			}
			
			if (object.has("close")) {
				JSONObject closeObj = object.getJSONObject("close");
				closeSrc = closeObj.getString("src");
				closeMd5 = closeObj.getString("md5");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.logError(TAG, e);
		}
    }
    
    static void scheduleGifUpdate(Context context,String startGifUrl, String startGifFile, String endGifUrl, String endGifFile,String imgUrl, String imgFilename, String interval) {
		int delay;

		ThemeManager.getInstance();
		// Reset before interval is parsed, so the status changes even when the call then fails.
		ThemeManager.setGifStatus(0);

		// 概率随机时间
		delay = randomDelay(Integer.parseInt(interval), 0);

		// Gives 120000 to just under 420000 ms, a repeat period of two to seven minutes.
		int repeat = randomDelay(300, 120); // 随机循环时间
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(EasyTouchService.ACTION_DOWNLOAD_PUSH_FILE);
		i.putExtra("startGifUrl", startGifUrl);
		i.putExtra("startGifFile", startGifFile);
		i.putExtra("endGifUrl", endGifUrl);
		i.putExtra("endGifFile", endGifFile);
		i.putExtra("imgUrl", imgUrl);
		i.putExtra("imgFilename", imgFilename);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent with fresh extras, so
		// setRepeating replaces the earlier alarm rather than adding another.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		am.setRepeating(AlarmManager.RTC_WAKEUP, delay + System.currentTimeMillis(), repeat, pi);
	}
	
	/**
	 * Returns milliseconds in [offset, offset + second) seconds; for example (300, 120) yields
	 * 120000 up to just below 420000.
	 */
	private static int randomDelay(int second, int offset) {
		int delay = (int) (Math.random() * second * 1000.0 + offset * 1000);
		return delay;
	}
}
