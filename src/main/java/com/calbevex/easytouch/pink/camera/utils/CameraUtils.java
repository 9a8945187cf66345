/*
 * Static helpers for camera and UI work: rotating a Bitmap, closing a stream while ignoring
 * errors, asserting a condition, turning the display's rotation constant into degrees, and
 * checking running tasks for an activity class name. setCameraDisplayOrientation feeds
 * getDisplayRotation's degrees into the Camera's preview orientation. The two task checks run the
 * same ActivityManager query with different list sizes.
 */
package com.calbevex.easytouch.pink.camera.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.calbevex.simpletools.common.log.Logger;

import java.io.Closeable;
import java.util.List;

public final class CameraUtils
{
    /**
     * Returns source unchanged when rotation is 0 or source is null. Otherwise it rotates the
     * bitmap about its center with filtering. If a new bitmap comes back, the old one is recycled,
     * so callers must use only the returned bitmap. On OutOfMemoryError the error is logged and
     * the unrotated source is returned.
     */
    public static Bitmap rotateBitmap(Bitmap source, int rotation)
    {
        if(rotation != 0 && source != null)
        {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, (float)source.getWidth() / 2.0F, (float)source.getHeight() / 2.0F);
            try
            {
                Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                if(source != bitmap)
                {
                    source.recycle();
                    source = bitmap;
                }
            }
            catch(OutOfMemoryError e)
            {
                Logger.error("Util", e);
            }
        }
        return source;
    }

    /**
     * Every Throwable from close() is swallowed, Errors included, and a null argument does
     * nothing.
     */
    public static void closeQuietly(Closeable closeable)
    {
        if(closeable != null)
        {
            try
            {
                closeable.close();
                return;
            }
            catch(Throwable throwable)
            {
                return;
            }
        }
    }

    public static void ensure(boolean flag)
    {
        if(!flag)
        {
            throw new AssertionError();
        } else
        {
            return;
        }
    }

    /**
     * Maps the platform rotation constant 0..3 to degrees, so rotation 1 becomes 90, and any other
     * value returns 0. API levels below 8 use the older getOrientation().
     */
    public static int getDisplayRotation(Context context)
    {
        Display display = ((WindowManager)context.getApplicationContext().getSystemService("window")).getDefaultDisplay();
        int j = Build.VERSION.SDK_INT >= 8 ? display.getRotation() : display.getOrientation();
        switch(j)
        {
        default:
            return 0;

        case 0:
            j = 0;
            break;

        case 1:
            j = 90;
            break;

        case 2:
            j = 180;
            break;

        case 3:
            j = 270;
            break;
        }
        return j;
    }

    @SuppressLint("NewApi")
    public static void setCameraDisplayOrientation(Context context, int i, Camera camera)
    {
        if(camera != null)
        {
            Camera.CameraInfo camerainfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, camerainfo);
            int j = getDisplayRotation(context);
            int k;
            // front-facing preview is mirrored, so the rotation is compensated
            if(camerainfo.facing == 1)
            {
                // Front camera: orientation 270 with display rotation 90 gives j = (270 + 90) %
                // 360 = 0 and k = 0. With display rotation 0 it gives j = 270 and k = 90.
                j = (camerainfo.orientation + j) % 360;
                k = (360 - j) % 360;
            } else
            {
                // Back camera: orientation 90 with display rotation 90 gives (90 - 90 + 360) % 360
                // = 0. Adding 360 before the modulo keeps the result non-negative.
                k = (camerainfo.orientation - j + 360) % 360;
            }
            camera.setDisplayOrientation(k);
            return;
        } else
        {
            return;
        }
    }

    public static boolean isActivityRunning(Context context, String s)
    {
        // Scans at most 100 tasks and compares each task's top activity class name with s, which
        // must be non-null. Since API 21 getRunningTasks may list only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> list = ((ActivityManager)context.getSystemService("activity")).getRunningTasks(100);
        for(int i = 0; i < list.size(); i++)
        {
            if(s.equals(list.get(i).topActivity.getClassName()))
            {
                return true;
            }
        }

        return false;
    }

    public static boolean isTopActivity(Context context, String s)
    {
        // Only the first entry, the most recent task, is compared, and an empty list gives false.
        List<ActivityManager.RunningTaskInfo> list = ((ActivityManager)context.getSystemService("activity")).getRunningTasks(10);
        if(list.size() == 0)
        {
            return false;
        } else
        {
            return s.equals(list.get(0).topActivity.getClassName());
        }
    }
}
