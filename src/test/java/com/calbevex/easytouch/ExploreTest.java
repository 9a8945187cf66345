package com.calbevex.easytouch;

import android.content.Intent;
import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExploreTest {
	@Test
	public void explore() throws Exception {
		AppSteps.afterFirstStart();
		AssistiveTouchLogic.setAssistiveTouchEnabled(true);
		System.out.println("X receivers " + Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size() + " " + RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0));
		System.out.println("X running " + EasyTouchService.isServiceRunning(RuntimeEnvironment.getApplication(), EasyTouchService.class.getName()) + " guide " + AssistiveTouchLogic.isGuideShown(RuntimeEnvironment.getApplication()));
		new com.calbevex.easytouch.pink.broadcastreceiver.EasyTouchBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		System.out.println("X started " + Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
