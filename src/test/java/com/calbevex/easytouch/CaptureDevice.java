package com.calbevex.easytouch;

import android.app.ActivityOptions;
import android.compat.Compatibility;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.content.Intent;
import android.os.Bundle;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowImageReader;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;

/**
 * Test stand-in for what the device provides to a capture without root, which Robolectric does
 * not: the system's projection token that its consent dialog hands back, and the display that
 * composes what the screen shows into the capture surface. A frame's pixels reach the app
 * through the platform's own Image and Plane classes, rows padded as a device pads them. The
 * media store is Robolectric's own media provider; image files are decoded as streams.
 */
final class CaptureDevice {

	/** Pixels a device adds at the end of each row of a capture buffer. */
	static final int ROW_PADDING = 8;

	/** What the screen shows at the moment the display composes a frame. */
	static Bitmap screen;

	/** Projections the system has handed out and that are still running. */
	static int running;

	/** Change 269849258, a projection must have a callback, is enabled for apps that target Android 14 or later. */
	private static final long CALLBACK_REQUIRED = 269849258L;

	/** Sets up the platform's state for this app, which targets an older SDK than the device runs. */
	static void install() {
		screen = null;
		running = 0;
		Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(),
				Collections.singleton(CALLBACK_REQUIRED)));
	}

	static void uninstall() {
		Compatibility.clearOverrides();
	}

	/** The consent dialog's answer when the user starts the capture: it carries the token. */
	static Intent consent() {
		Bundle extras = new Bundle();
		extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Projection());
		return new Intent().putExtras(extras);
	}

	/** The display composes the screen into the reader's surface: one frame becomes available. */
	static void composeFrame(ImageReader reader, Bitmap shown) {
		screen = shown;
		Surface surface = reader.getSurface();
		Canvas canvas = surface.lockCanvas(null);
		surface.unlockCanvasAndPost(canvas);
	}

	/** The frame an acquired image holds: the screen, each row followed by padding. */
	@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
	public static class FrameImage extends ShadowImageReader.ShadowSurfaceImage {
		@RealObject Object image;

		@Implementation
		protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws Exception {
			int width = screen.getWidth();
			int height = screen.getHeight();
			// one RGBA_8888 plane in the host's byte order, as the plane hands it on, each pixel
			// stored as this platform's Bitmap reads it back
			ByteBuffer buffer = ByteBuffer.allocateDirect((width + ROW_PADDING) * height * 4).order(ByteOrder.nativeOrder());
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width + ROW_PADDING; x++) {
					buffer.putInt(x < width ? screen.getPixel(x, y) : 0xFF00FF00);
				}
			}
			buffer.rewind();
			Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
			Constructor<?> constructor = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class,
					ByteBuffer.class);
			constructor.setAccessible(true);
			Object planes = Array.newInstance(planeClass, 1);
			Array.set(planes, 0, constructor.newInstance(image, (width + ROW_PADDING) * 4, 4, buffer));
			return planes;
		}
	}

	/** Decodes image files, which Robolectric's legacy decoder reads only as streams on this SDK. */
	@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
	public static class FileDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
				ImageDecoder.Source source) throws IOException {
			return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, source);
		}
	}

	/** The system's side of one projection: valid from start until stopped. */
	static final class Projection extends Binder implements IMediaProjection {
		private boolean started;

		Projection() {
			attachInterface(this, IMediaProjection.Stub.DESCRIPTOR);
		}

		@Override public void start(IMediaProjectionCallback callback) {
			started = true;
			running++;
		}

		@Override public void stop() {
			if (started) {
				started = false;
				running--;
			}
		}

		@Override public boolean isValid() {
			return started;
		}

		@Override public boolean canProjectAudio() {
			return false;
		}

		@Override public boolean canProjectVideo() {
			return true;
		}

		@Override public boolean canProjectSecureVideo() {
			return false;
		}

		@Override public int applyVirtualDisplayFlags(int flags) {
			return flags;
		}

		@Override public void registerCallback(IMediaProjectionCallback callback) {
		}

		@Override public void unregisterCallback(IMediaProjectionCallback callback) {
		}

		@Override public ActivityOptions.LaunchCookie getLaunchCookie() {
			return null;
		}

		@Override public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
		}

		@Override public int getTaskId() {
			return -1;
		}

		@Override public void setTaskId(int taskId) {
		}

		@Override public void notifyVirtualDisplayCreated(int displayId) {
		}

		@Override public Binder asBinder() {
			return this;
		}
	}
}
