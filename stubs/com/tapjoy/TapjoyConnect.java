package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

/**
 * Plain stand-in for the Tapjoy offer-wall SDK, an ad service that is not rebuilt here: the
 * connection always fails, so there is never a connected instance and no offer, balance or spend.
 */
public class TapjoyConnect {

	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, String> flags, TapjoyConnectNotifier notifier) {
		notifier.connectFail();
	}

	/** Null: no connection is ever made. */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return null;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePointsFailed("offer wall not available");
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		notifier.getSpendPointsResponseFailed("offer wall not available");
	}

	public void showOffers() {
	}
}
