/*
 * Drives the mini camera end to end under Robolectric. The panel's camera tile and its photograph
 * button start an activity through an implicit intent, and startedCamera resolves that intent to
 * FullScreenCameraActivity so the test can build the activity itself. surfaceReady plays the
 * window system's surface callbacks until the activity's controller reports a running preview. The
 * shutter is then pressed and released with touch, and the camera's callbacks are fired by hand
 * with bytes from jpeg. A second test swaps in a Camera shadow whose open throws, and checks that
 * the activity reports the failure and finishes.
 */
package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.camera.main.FullScreenCameraActivity;
import com.calbevex.easytouch.pink.camera.utils.ImageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

/** The mini camera the panel's camera action opens: preview, focus, a photo saved to storage, its thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class MiniCameraTest {

	@Test
	public void panelCameraOpensTheMiniCameraThatFocusesAndSavesAPhoto() throws Exception {
		// A single back-facing camera with id 0 and a sensor orientation of 90 degrees is
		// registered with the shadow camera, so the activity has a device to open.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		// the device's storage is mounted with room for pictures
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The photo folder is given 100000 blocks, with 50000 free and 50000 available, so a
		// free-space check made before saving sees room.
		ShadowStatFs.registerStats(ImageManager.STORAGE_DIRECTORY, 100000, 50000, 50000);
		DeviceMediaStore.install();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		PanelTaps.chooseMainPanelAction(0, QuickAction.ACTION_CAMERA);
		EasyTouchService service = PanelTaps.startService();
		PanelTaps.openPanel(service);
		PanelTaps.tap(PanelTaps.tile(service, QuickAction.ACTION_CAMERA));
		service.panelRoot.findViewById(R.id.btn_camera_photograph).performClick();
		// Advances the main looper's clock by one second, so delayed work posted by the taps runs
		// before the started intent is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		// setup() takes the activity through create, start, resume and becoming visible. It is
		// built from the resolved intent because Robolectric does not launch a started activity by
		// itself.
		FullScreenCameraActivity camera = Robolectric.buildActivity(FullScreenCameraActivity.class, startedCamera()).setup().get();
		surfaceReady(camera);
		// Reads the Camera by reflection, through the activity's private controller field and then
		// its camera field; renaming either field breaks the test here.
		Camera device = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "controller"), "camera");
		assertNotNull(device);
		assertTrue(Shadows.shadowOf(device).isPreviewing());

		// holding the shutter focuses, letting it go takes the picture
		View shutter = camera.findViewById(R.id.btn_camera_shutter);
		// Pressing alone must request autofocus. The success callback is then fired by hand with
		// true, which must switch the focus rectangle to the focused drawable.
		touch(shutter, MotionEvent.ACTION_DOWN);
		assertTrue(Shadows.shadowOf(device).hasRequestedAutoFocus());
		Shadows.shadowOf(device).invokeAutoFocusCallback(true, device);
		assertEquals("the focus shows as found", R.drawable.focus_focused,
				Shadows.shadowOf(camera.findViewById(R.id.focus_rectangle).getBackground()).getCreatedFromResId());
		touch(shutter, MotionEvent.ACTION_UP);
		// the camera delivers the frame the app asked for, then the picture
		Shadows.shadowOf(device).invokePreviewCallback(new byte[16]);
		// The Camera keeps the callbacks given to takePicture in these fields. They are fired in a
		// device's order: shutter, then raw with null data, then JPEG with real bytes.
		ReflectionHelpers.<Camera.ShutterCallback>getField(device, "mShutterCallback").onShutter();
		ReflectionHelpers.<Camera.PictureCallback>getField(device, "mRawImageCallback").onPictureTaken(null, device);
		ReflectionHelpers.<Camera.PictureCallback>getField(device, "mJpegCallback").onPictureTaken(jpeg(), device);
		// Two seconds of looper time let the save and thumbnail work posted after the JPEG finish.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		// listFiles returns null if the directory was never created, so a failed save ends here
		// with a NullPointerException rather than the count assertion.
		File[] saved = new File(ImageManager.STORAGE_DIRECTORY).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		assertNotNull(((android.widget.ImageView) camera.findViewById(R.id.riv_camera_thumbnail)).getDrawable());
		assertTrue(Shadows.shadowOf(device).isPreviewing());

		// the thumbnail opens the photo in the gallery
		camera.findViewById(R.id.riv_camera_thumbnail).performClick();
		// The row id 1 in the data string shows that the gallery was opened on the saved photo's
		// media store entry, not on a file path.
		Intent gallery = Shadows.shadowOf(camera).getNextStartedActivity();
		assertNotNull(gallery);
		assertEquals("content://media/external/images/media/1", gallery.getDataString());
	}

	@Test
	@Config(shadows = CameraOfADeviceWithoutOne.class)
	public void withoutACameraTheMiniCameraSaysSoAndCloses() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		PanelTaps.chooseMainPanelAction(0, QuickAction.ACTION_CAMERA);
		EasyTouchService service = PanelTaps.startService();
		PanelTaps.openPanel(service);
		PanelTaps.tap(PanelTaps.tile(service, QuickAction.ACTION_CAMERA));
		service.panelRoot.findViewById(R.id.btn_camera_photograph).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		// With no device, the activity must finish by itself. waitUntil polls until isFinishing
		// turns true, and the latest toast must carry the cannot-connect string.
		FullScreenCameraActivity camera = Robolectric.buildActivity(FullScreenCameraActivity.class, startedCamera()).setup().get();
		PanelTaps.waitUntil(camera::isFinishing);
		assertTrue(camera.isFinishing());
		assertEquals(camera.getString(R.string.cannot_connect_camera), ShadowToast.getTextOfLatestToast());
	}

	/** Android's camera on a device that has none: opening one fails. */
	@Implements(Camera.class)
	public static class CameraOfADeviceWithoutOne extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/** The activity the panel's camera action started, as Android resolves it. */
	private static Intent startedCamera() {
		Context app = RuntimeEnvironment.getApplication();
		Intent started;
		// Skips started intents that already name a component and stops at the first one without,
		// which is the implicit camera intent. If the queue runs out, started is null and the
		// assert below fails.
		do {
			started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (started != null && started.getComponent() != null);
		assertNotNull(started);
		// Android's resolver must pick FullScreenCameraActivity. The copy is then made explicit,
		// so buildActivity receives the same action and extras aimed at that class.
		ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
		assertEquals(FullScreenCameraActivity.class.getName(), target.activityInfo.name);
		return new Intent(started).setClassName(app, target.activityInfo.name);
	}

	/** The window system makes the preview's surface. */
	private static void surfaceReady(FullScreenCameraActivity camera) throws InterruptedException {
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.sv_camera_preview);
		// Robolectric's SurfaceView does not create a surface on its own. Each registered callback
		// therefore gets surfaceCreated and then surfaceChanged, with an opaque 720 by 1280
		// surface, in that order.
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, 720, 1280);
		}
		// Waits until the controller's previewing flag is true, then runs two seconds of posted
		// work.
		PanelTaps.waitUntil(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "controller"), "previewing"));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	private static byte[] jpeg() {
		// A 64 by 48 solid blue bitmap, compressed at quality 90, gives small, valid JPEG bytes
		// for the save path to decode.
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, at point (10, 10) with no meta state. The event
		// is recycled after dispatch, and the looper is idled so work posted by the touch handler
		// runs before the caller checks.
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		ShadowLooper.idleMainLooper();
	}
}
