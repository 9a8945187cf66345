/*
 * Checks with Robolectric that the receiver ends the current process only for the kill-myself
 * action and leaves it running for any other action.
 */
package com.calbevex.easytouch.pink.broadcastreceiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class KillSelfBroadcastReceiverTest {

	@Test
	public void killMyselfEndsTheReceivingProcessOnly() {
		Context context = RuntimeEnvironment.getApplication();
		KillSelfBroadcastReceiver receiver = new KillSelfBroadcastReceiver();

		// An unrelated action comes first, so the later assertTrue shows that the kill comes from
		// the matching action and not from receiving any intent at all.
		receiver.onReceive(context, new Intent("com.calbevex.intent.action.OTHER"));
		// Robolectric's ShadowProcess records kills instead of ending the test JVM, so the test
		// can query them for its own pid.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		receiver.onReceive(context, new Intent("com.calbevex.intent.action.KILL_MYSELF"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
