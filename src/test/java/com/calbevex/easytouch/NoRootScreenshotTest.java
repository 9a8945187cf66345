/*
 * Drives the no-root screenshot path. A panel action or a double-tap on the floating button leads
 * to the MediaProjection consent screen, and CaptureDevice feeds a composed frame into
 * ScreenshotNoRootLogic's image reader. The tests then check the saved file, the media store row,
 * the scan broadcast, the shutter sound, and the notification with its share, delete and dismiss
 * intents. The failure paths cover a refused consent and a refused storage permission. setUp
 * resets shared state, because the logic lives in a static singleton field and the sound play
 * counts are static.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaActionSound;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.ScreenshotNoRootLogic;
import com.calbevex.easytouch.pink.permission.PermissionMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Screenshots without root: from the panel or a gesture, through MediaProjection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CaptureDevice.FrameImage.class, CaptureDevice.FileDecoder.class})
public class NoRootScreenshotTest {

	@Before
	public void setUp() {
		// each test starts a new app process, without the capture logic of an earlier one
		ReflectionHelpers.setStaticField(ScreenshotNoRootLogic.class, "instance", null);
		CaptureDevice.install();
		// Play counts are static, so they are zeroed here for the single-shutter assertion.
		ShadowMediaActionSound.reset();
	}

	@After
	public void tearDown() {
		// Runs after every test, pass or fail, as the counterpart of install in setUp.
		CaptureDevice.uninstall();
	}

	@Test
	public void panelScreenshotIsSavedAddedToTheMediaStoreAndNotified() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		EasyTouchService service = ScreenshotSteps.startService();

		ScreenshotSteps.tap(AppSteps.floatingButtonWindow());
		ScreenshotSteps.tap(ScreenshotSteps.findAction(service.panelRoot, 17));
		ScreenshotSteps.allowStorage();
		ScreenshotSteps.answerConsent(true);
		ScreenshotNoRootLogic logic = ScreenshotNoRootLogic.getInstance(app);
		// The frame is built at the image reader's own width and height, so the saved picture can
		// be compared with it size for size.
		Bitmap screen = ScreenshotSteps.screen(logic.imageReader.getWidth(), logic.imageReader.getHeight());
		CaptureDevice.composeFrame(logic.imageReader, screen);
		Notification notification = ScreenshotSteps.waitForNotification();
		assertNotNull("the saved screenshot is notified", notification);

		// The notification text holds the saved file's path, and every check below is made against
		// that path.
		String path = notification.extras.getString(Notification.EXTRA_TEXT);
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		assertEquals(new File(dcim, "Screenshots"), new File(path).getParentFile());
		// the preview has ended with its message
		assertEquals("Saved to: " + path, ShadowToast.getTextOfLatestToast());
		// Width, height and the top-left and bottom-right pixels are compared, so a crop, a scale
		// or a shift of the frame shows up as a mismatch.
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(screen.getWidth(), saved.getWidth());
		assertEquals(screen.getHeight(), saved.getHeight());
		assertEquals(screen.getPixel(0, 0), saved.getPixel(0, 0));
		assertEquals(screen.getPixel(screen.getWidth() - 1, screen.getHeight() - 1),
				saved.getPixel(screen.getWidth() - 1, screen.getHeight() - 1));
		// One shutter sound per screenshot, and no projection is left running once the picture is
		// saved.
		assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
		assertEquals("the projection is stopped", 0, CaptureDevice.running);
		// The display name is the file's name with .jpg appended. IS_PENDING 0 means the row is
		// published rather than still being written.
		Cursor stored = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.IS_PENDING}, null, null, null);
		assertTrue("the picture is in the media store", stored.moveToFirst());
		assertEquals(new File(path).getName() + ".jpg", stored.getString(0));
		assertEquals(0, stored.getInt(1));
		// The loop ORs over every broadcast, so the position of the scan request among them does
		// not matter.
		boolean scanned = false;
		for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())
					&& Uri.fromFile(new File(path)).equals(sent.getData());
		}
		assertTrue("the media scanner is asked to index the file", scanned);
		assertEquals("Share", notification.actions[0].title.toString());
		assertEquals("Delete", notification.actions[1].title.toString());

		// share, then delete the picture from the notification
		notification.actions[0].actionIntent.send();
		ShadowLooper.idleMainLooper();
		Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// The delete action removes the file and leaves no notification under id 823.
		notification.actions[1].actionIntent.send();
		ShadowLooper.idleMainLooper();
		assertFalse("the picture is deleted", new File(path).exists());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(Shadows.shadowOf(notifications).getNotification(823));
	}

	@Test
	public void gestureScreenshotHidesTheButtonUntilItIsSaved() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		EasyTouchService service = ScreenshotSteps.startService();
		ScreenshotSteps.setDoubleTapAction(15);
		final View button = AppSteps.floatingButtonWindow();
		ScreenshotSteps.doubleTap(button);
		// The button is hidden as soon as the double-tap is handled, before consent is given, and
		// stays hidden until the picture is saved.
		assertEquals(View.GONE, button.getVisibility());

		ScreenshotSteps.answerConsent(true);
		ScreenshotNoRootLogic logic = ScreenshotNoRootLogic.getInstance(app);
		CaptureDevice.composeFrame(logic.imageReader,
				ScreenshotSteps.screen(logic.imageReader.getWidth(), logic.imageReader.getHeight()));
		Notification notification = ScreenshotSteps.waitForNotification();
		assertNotNull(notification);
		assertTrue("the button comes back", ScreenshotSteps.waitFor(2, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return button.getVisibility() == View.VISIBLE;
			}
		}));

		// the user swipes the notification away: its picture is freed, the file stays
		Bitmap picture = service.screenBitmap;
		notification.deleteIntent.send();
		ShadowLooper.idleMainLooper();
		assertTrue(picture.isRecycled());
		assertNull(service.screenBitmap);
		assertTrue(new File(notification.extras.getString(Notification.EXTRA_TEXT)).exists());
	}

	@Test
	public void refusingTheCaptureShowsTheErrorAndSavesNothing() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ScreenshotSteps.startService();
		ScreenshotSteps.setDoubleTapAction(15);
		final View button = AppSteps.floatingButtonWindow();
		ScreenshotSteps.doubleTap(button);

		// Refusing consent must finish the consent activity, bring the button back within the
		// wait, show the failure toast, post no notification and leave no capture running.
		ScreenShotBlankActivity capture = ScreenshotSteps.answerConsent(false);
		assertTrue(capture.isFinishing());
		assertTrue("the button comes back", ScreenshotSteps.waitFor(2, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return button.getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals("The screenshot failed.", ShadowToast.getTextOfLatestToast());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(Shadows.shadowOf(notifications).getNotification(823));
		assertEquals(0, CaptureDevice.running);
	}

	@Test
	public void denyingStorageTakesNoScreenshotAndBringsTheButtonBack() throws Exception {
		// Unlike the gesture tests above, no storage permission is granted here, so the double-tap
		// leads to PermissionMainActivity instead of consent.
		ScreenshotSteps.startService();
		ScreenshotSteps.setDoubleTapAction(15);
		View button = AppSteps.floatingButtonWindow();
		ScreenshotSteps.doubleTap(button);
		assertEquals(View.GONE, button.getVisibility());

		// the permission screen explains why; the user cancels
		Intent ask = AppSteps.nextStartedActivity(PermissionMainActivity.class);
		// Built by hand from the queued intent. The looper is idled so the explanation dialog is
		// showing before its cancel button is clicked.
		Robolectric.buildActivity(PermissionMainActivity.class, ask).setup();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, button.getVisibility());
		// No consent activity is queued after cancelling, so no capture was started.
		assertNull(AppSteps.nextStartedActivity(ScreenShotBlankActivity.class));
	}
}
