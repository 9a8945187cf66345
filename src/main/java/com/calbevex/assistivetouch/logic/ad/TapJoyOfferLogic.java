/*
 * Connects the Tapjoy SDK with an app id and secret key picked from the running package name, then
 * relays point balance and spend results to a caller's Handler as Messages. Results use what codes
 * 10 and 11 for success, carrying "currency_name" and "points", and -10 and -11 for failure,
 * carrying "error". init must run first: it stores the context and, once connected, registers this
 * object for earned-point callbacks and fetches the balance. The other methods look up the shared
 * connect instance and either do nothing or report "Connect fail" when it is absent.
 */
package com.calbevex.assistivetouch.logic.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calbevex.easytouch.pink.R;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.Hashtable;

public class TapJoyOfferLogic implements OfferLogic.IOfferLogic, TapjoyEarnedPointsNotifier {

	/**
	 * Set in init and read by earnedTapPoints and the connect callback, so it stays null until
	 * init runs.
	 */
	private Context context;
	@Override
	public void init(Context context,final Handler handler) {
		this.context = context;
		TapjoyLog.enableLogging(true);
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("enable_logging", "true");
		String tapjoyAppID = null;
		String tapjoySecretKey = null;
		// Both plain package names and any unmatched name use the DEFAULT pair; the .holo and
		// .pink variants each get their own pair.
		if(context.getPackageName().equals("com.calbevex.assistivetouch") || context.getPackageName().equals("com.calbevex.easytouch")){
			tapjoyAppID = "YOUR_TAPJOY_APP_ID_DEFAULT";
			tapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY_DEFAULT";
		} else if(context.getPackageName().equals("com.calbevex.assistivetouch.holo") || context.getPackageName().equals("com.calbevex.easytouch.holo")){
			tapjoyAppID = "YOUR_TAPJOY_APP_ID_HOLO";
			tapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY_HOLO";
		} else if(context.getPackageName().equals("com.calbevex.assistivetouch.pink") || context.getPackageName().equals("com.calbevex.easytouch.pink")){
			tapjoyAppID = "YOUR_TAPJOY_APP_ID_PINK";
			tapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY_PINK";
		}else{
			tapjoyAppID = "YOUR_TAPJOY_APP_ID_DEFAULT";
			tapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY_DEFAULT";
		}
		// Connecting is asynchronous; on success the balance is fetched at once, so the handler
		// passed to init receives a 10 or -10 message without a separate getPoints call.
		TapjoyConnect.requestTapjoyConnect(context, tapjoyAppID, tapjoySecretKey, param,
				new TapjoyConnectNotifier() {
					@Override
					public void connectSuccess() {
						TapjoyConnect tapJoyConnect = TapjoyConnect.getTapjoyConnectInstance();
						tapJoyConnect.setEarnedPointsNotifier(TapJoyOfferLogic.this);
						getPoints(TapJoyOfferLogic.this.context, handler);
					}

					@Override
					public void connectFail() {

					}
				});
	}

	@Override
	public void getPoints(Context context,final Handler handler) {
		// Returns at once; the balance reaches the handler later from the SDK callback.
		TapjoyConnect tapJoyConnect = TapjoyConnect.getTapjoyConnectInstance();
		if (tapJoyConnect != null) {
			tapJoyConnect.getTapPoints(new TapjoyNotifier() {
				
				@Override
				public void getUpdatePoints(String currencyName, int pointTotal) {
					Message msg = handler.obtainMessage();
					msg.what = 10;
					Bundle bundle = new Bundle();
					bundle.putString("currency_name", currencyName);
					bundle.putInt("points", pointTotal);
					msg.setData(bundle);
					msg.sendToTarget();
				}
				
				@Override
				public void getUpdatePointsFailed(String error) {
					Message msg = handler.obtainMessage();
					msg.what = -10;
					Bundle bundle = new Bundle();
					bundle.putString("error", error);
					msg.setData(bundle);
					msg.sendToTarget();
				}
			});
		}else {
			// When the SDK has no connect instance, failure is reported with the same -10 code and
			// "error" key as a failed balance request.
			Message msg = handler.obtainMessage();
			msg.what = -10;
			Bundle bundle = new Bundle();
			bundle.putString("error", "Connect fail");
			msg.setData(bundle);
			msg.sendToTarget();
		}		
	}

	@Override
	public void spendPoints(int pointsAmount,Context context,final Handler handler) {
		TapjoyConnect tapJoyConnect = TapjoyConnect.getTapjoyConnectInstance();
		if (tapJoyConnect != null) {
			// Spend results use 11 and -11, so the handler can tell them apart from balance
			// results.
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointsAmount, new TapjoySpendPointsNotifier() {
				
				@Override
				public void getSpendPointsResponseFailed(String error) {
					Message msg = handler.obtainMessage();
					msg.what = -11;
					Bundle bundle = new Bundle();
					bundle.putString("error", error);
					msg.setData(bundle);
					msg.sendToTarget();
				}
				
				@Override
				public void getSpendPointsResponse(String currencyName, int pointTotal) {
					Message msg = handler.obtainMessage();
					msg.what = 11;
					Bundle bundle = new Bundle();
					bundle.putString("currency_name", currencyName);
					bundle.putInt("points", pointTotal);
					msg.setData(bundle);
					msg.sendToTarget();
				}
			});
		}else {
			Message msg = handler.obtainMessage();
			msg.what = -10;
			Bundle bundle = new Bundle();
			bundle.putString("error", "Connect fail");
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	@Override
	public void awardPoints(int pointsAmount,Context context,Handler handler) {
	}

	@Override
	public void showOffer(Context context,Handler handler) {
		// Without a connect instance the offer wall is not shown and nothing is reported.
		TapjoyConnect tapJoyConnect = TapjoyConnect.getTapjoyConnectInstance();
		if (tapJoyConnect != null) {
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
		}
		
	}

	@Override
	public void earnedTapPoints(int pointsEarned) 
	{
		// Formats the earned count into the toast_earned_coins string, using the context stored by
		// init.
		Toast.makeText(context, context.getString(R.string.toast_earned_coins, String.valueOf(pointsEarned)), Toast.LENGTH_LONG).show();
	}


}
