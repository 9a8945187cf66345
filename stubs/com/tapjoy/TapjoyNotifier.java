package com.tapjoy;

/** Stand-in for the Tapjoy SDK (see TapjoyConnect): gets the user's balance. */
public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
