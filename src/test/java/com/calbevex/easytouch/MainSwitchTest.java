/*
 * Covers turning the service on and off with the main screen's switch and starting it again after
 * boot. The switch writes the enabled setting and starts or stops EasyTouchService. The test
 * creates the service from the switch's own start intent, so the floating button window appears,
 * and destroying the service takes that window away. Boot is simulated by sending
 * ACTION_BOOT_COMPLETED to the manifest receivers, which must start the service only while the
 * setting is on.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.calbevex.easytouch.pink.assistive.AssistiveTouchLogic;
import com.calbevex.easytouch.ui350.ClientMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Job 1: the main switch starts and stops the service and its button; boot starts it again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainSwitchTest {

	@Test
	public void mainSwitchStartsAndStopsTheButton() throws Exception {
		AppSteps.afterFirstStart();
		// Starts from off, so the change the switch makes is the one observed.
		AssistiveTouchLogic.setAssistiveTouchEnabled(false);
		ActivityController<ClientMainActivity> screen = Robolectric.buildActivity(ClientMainActivity.class).setup();
		AppSteps.switchMain(screen.get(), true);
		Intent start = AppSteps.nextStartedService(EasyTouchService.class);
		assertNotNull("the switch starts the service", start);
		assertTrue("the setting is kept", AssistiveTouchLogic.isAssistiveTouchEnabled());

		ServiceController<EasyTouchService> service = Robolectric.buildService(EasyTouchService.class, start)
				.create().startCommand(0, 1);
		View button = AppSteps.waitForFloatingButton(null);
		assertNotNull(button);
		assertEquals(View.VISIBLE, button.getVisibility());
		Notification notification = Shadows.shadowOf(service.get()).getLastForegroundNotification();
		assertNotNull("the service runs in the foreground", notification);
		// Pins the id that the service passes with its foreground notification.
		assertEquals(10001, Shadows.shadowOf(service.get()).getLastForegroundNotificationId());

		AppSteps.switchMain(screen.get(), false);
		Intent stop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertNotNull("the switch stops the service", stop);
		assertEquals(EasyTouchService.class.getName(), stop.getComponent().getClassName());
		assertFalse(AssistiveTouchLogic.isAssistiveTouchEnabled());
		// The switch only asks for a stop; destroying the controller runs the service's teardown,
		// which must remove the button window.
		service.destroy();
		assertNull("the button window goes", AppSteps.floatingButtonWindow());
	}

	@Test
	public void bootStartsTheServiceOnlyWhenSwitchedOn() throws Exception {
		AppSteps.afterFirstStart();
		AssistiveTouchLogic.setAssistiveTouchEnabled(false);
		AppSteps.sendToManifestReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With the setting off, no start request may be queued.
		assertNull(AppSteps.nextStartedService(EasyTouchService.class));

		AssistiveTouchLogic.setAssistiveTouchEnabled(true);
		AppSteps.sendToManifestReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNotNull("boot starts the service again", AppSteps.nextStartedService(EasyTouchService.class));
	}
}
