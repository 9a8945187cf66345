package com.tapjoy;

/** Stand-in for the Tapjoy SDK (see TapjoyConnect): told whether the connection succeeded. */
public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
