/*
 * Decodes, downsamples, rotates, re-encodes and rounds the corners of bitmaps as static helpers
 * that share no state. decodeSampledBitmap is the main entry point. It reads a file's bounds, then
 * picks a sample factor and an EXIF rotation. If the path cannot be read, it decodes the stream at
 * one eighth size and passes the result to compressToSize. rotateImageFile chains
 * decodeBitmapSafely, a 180 degree turn and saveBitmapToFile to rewrite an image in place.
 * roundCornersByConfig gets its corner radius from the current theme through ThemeManager, then
 * masks the bitmap the same way getRoundedCornerBitmap does.
 */
package com.calbevex.easytouch.pink.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.simpletools.common.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BitmapUtils {
    private static final String logTag = "BitmapUtil";

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Only the three pure rotations give 90,
     * 180 or 270. Normal, mirrored or missing tags give 0, and so does an unreadable file, after
     * the error is logged.
     */
    private static int getExifRotation(final String file) {
        int cameraRotateAngle = 0;
        try {
            ExifInterface exif = new ExifInterface(file);
            switch (exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    cameraRotateAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    cameraRotateAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    cameraRotateAngle = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            Logger.logException(logTag, e);
            e.printStackTrace();
        }
        return cameraRotateAngle;
    }

    public static Bitmap decodeSampledBitmap(final InputStream inputStream,
            final String path, final float dstWidth, final float dstHeight,
            final boolean fromGallery) {
        Bitmap dstBitmap = null;
        Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[100 * 1024];
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // A zero outWidth means the bounds pass could not read the path. The image is then decoded
        // from inputStream at one eighth of each side and re-encoded under the dstHeight limit;
        // dstWidth and the EXIF angle play no part in this branch.
        if (0 == options.outWidth) {
            options.inSampleSize = 8;
            Bitmap srcBitmap = BitmapFactory.decodeStream(inputStream, null,
                    options);
            dstBitmap = compressToSize(srcBitmap, dstHeight, fromGallery);
        } else {
            float baseSize = 0;
            baseSize = dstWidth > 0 ? dstWidth : baseSize;
            // The sample factor is the truncated ratio of source width to dstWidth. A 4000 px wide
            // image gives 2 with dstWidth 1500 and 4 with dstWidth 1000; a source no wider than
            // dstWidth gets 1. BitmapFactory rounds factors that are not powers of two down, so 3
            // decodes like 2.
            int sampleSize = options.outWidth > (int) baseSize ? (int) (options.outWidth / baseSize)
                    : 1;
            sampleSize = sampleSize > 0 ? sampleSize : 1;
            options.inSampleSize = sampleSize;
            int cameraRotateAngle = getExifRotation(path);
            Bitmap cameraCapturedBitmap = BitmapFactory.decodeFile(path,
                    options);
            Matrix matrix = new Matrix();
            matrix.postRotate(cameraRotateAngle);
            System.out.println("angle=" + cameraRotateAngle);
            // The rotation is baked into a new bitmap with filtering on. An angle of 90 or 270
            // swaps the width and height of the result.
            dstBitmap = Bitmap.createBitmap(cameraCapturedBitmap, 0, 0,
                    cameraCapturedBitmap.getWidth(),
                    cameraCapturedBitmap.getHeight(), matrix, true);
        }
        return dstBitmap;
    }

    /**
     * dstHeight is used as a cap in kilobytes on the encoded bytes, not as a pixel height; a value
     * of zero or less skips the shrinking loop. The passed bitmap is recycled once the re-decode
     * succeeds, so callers should use only the returned one.
     */
    private static Bitmap compressToSize(final Bitmap origin,
            final float dstHeight, final boolean fromGallery) {
        if (null == origin) {
            return null;
        }
        Bitmap dstBitmap = origin;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        origin.compress(fromGallery ? Bitmap.CompressFormat.JPEG
                : Bitmap.CompressFormat.PNG, 100, baos);
        int quality = 100;
        // Each pass re-encodes at the current quality and then lowers it by 10. The first pass
        // repeats quality 100, then 90, 80 and so on. The loop ends once the bytes fit or after
        // the quality 0 pass. PNG ignores the quality value, so only the JPEG path can get
        // smaller.
        while (0 < dstHeight && quality >= 0 && baos.toByteArray().length / 1024 > dstHeight) {
            baos.reset();
            origin.compress(fromGallery ? Bitmap.CompressFormat.JPEG
                    : Bitmap.CompressFormat.PNG, quality, baos);
            quality -= 10;
        }
        Bitmap compressedBitmap = BitmapFactory.decodeStream(
                new ByteArrayInputStream(baos.toByteArray()), null, null);
        if (null != compressedBitmap) {
            recycleBitmap(origin);
            dstBitmap = compressedBitmap;
        }
        return dstBitmap;
    }

    /**
     * Masks the bitmap to a rounded rectangle whose radius is pixels on both axes. The source is
     * left untouched, and a new ARGB_8888 bitmap is returned.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, (float) pixels, (float) pixels, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was painted, so the corners
        // stay transparent. The paint colour matters only through its full alpha.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundBitmap;
    }

    /**
     * Accepts null and already recycled bitmaps, so it can be called more than once on the same
     * reference.
     */
    public static void recycleBitmap(final Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Turns the image at path by 180 degrees and overwrites the file in its own format. Returns
     * false when the file cannot be decoded or written. The decoded bitmap is recycled before
     * returning, and so is the rotated one when it was created.
     */
    public static boolean rotateImageFile(final String path) {
        boolean writeSuccess = false;
        Bitmap srcBtm = decodeBitmapSafely(path);
        if (null != srcBtm) {
            Bitmap dstBitmap = null;
            if (null != srcBtm && !srcBtm.isRecycled() && null != srcBtm) {
                int x = srcBtm.getWidth();
                int y = srcBtm.getHeight();
                Matrix matrix = new Matrix();
                int angle = 180;
                matrix.postRotate(angle);
                dstBitmap = Bitmap.createBitmap(srcBtm, 0, 0, x, y, matrix,
                        true);
            }
            if (null != dstBitmap) {
                writeSuccess = saveBitmapToFile(dstBitmap, path);
                dstBitmap.recycle();
                srcBtm.recycle();
            } else {
                srcBtm.recycle();
            }
        }
        return writeSuccess;
    }

    /**
     * The output format follows the existing file's header: PNG when its MIME type contains png,
     * and JPEG for everything else, including a file that cannot be read. The file is truncated
     * and rewritten, and deleted if compress reports failure. A recycled bitmap leaves the file
     * untouched and returns false.
     */
    private static boolean saveBitmapToFile(final Bitmap bitmap,
            final String filePath) {
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        Bitmap.CompressFormat compressFMT = Bitmap.CompressFormat.JPEG;
        if (null != opts.outMimeType && opts.outMimeType.contains("png")) {
            compressFMT = Bitmap.CompressFormat.PNG;
        }
        File file = new File(filePath);
        boolean rtnCode = false;
        if (bitmap.isRecycled()) {
        } else {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file, false);
                rtnCode = bitmap.compress(compressFMT, 100, out);
                if (!rtnCode) {
                    file.delete();
                }
            } catch (Exception e) {
                Logger.logException(logTag, e);
                new StringBuilder("saveOriBitmapToFile Exception , ").append(e.toString());
            } finally {
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Logger.logException(logTag, e);
                    }
                }
            }
        }
        return rtnCode;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Only a BitmapDrawable works here; any other Drawable throws ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    public static Bitmap getRoundedBitmap(Context context, Bitmap bitmap) {
        return roundCornersByConfig(context, bitmap);
    }

    /**
     * Any exception, such as a radius value that is not an integer, is logged and the input bitmap
     * is returned as is, so callers may get back the same instance they passed.
     */
    private static Bitmap roundCornersByConfig(Context context, Bitmap bitmap) {
        try {
            int mainpanle_app_corner = 0;
            ThemeManager.getInstance();
            // The radius comes from the first source that applies. If the current theme is the app
            // itself, the app's own resource is used. Otherwise values/integers.xml is read from
            // the theme's folder under the app files directory, or from the same path under
            // ThemeManager.getThemeDir() if that folder is missing. A null or empty value in
            // either file falls back to the app's resource.
            if (context.getPackageName().equals(ThemeManager.getCurrentThemePackage(context))) {
                mainpanle_app_corner = context.getResources().getInteger(R.integer.mainpanle_app_corner);
            } else {
                File themeDir = new File(context.getFilesDir().toString() + File.separator + ThemeManager.getCurrentThemePackage(context));
                if (themeDir.exists() && themeDir.isDirectory()) {
                    String mainpanle_app_cornerTag = "mainpanle_app_corner";
                    StringBuilder configFilePahtBuilder = new StringBuilder(context.getFilesDir().toString());
                    configFilePahtBuilder.append(File.separator);
                    configFilePahtBuilder.append(ThemeManager.getCurrentThemePackage(context));
                    configFilePahtBuilder.append(File.separator);
                    configFilePahtBuilder.append("values");
                    configFilePahtBuilder.append(File.separator);
                    configFilePahtBuilder.append("integers.xml");
                    String configFilePaht = configFilePahtBuilder.toString();
                    String value = ThemeManager.readXmlValue(configFilePaht, mainpanle_app_cornerTag);
                    if (value == null || value.isEmpty()) {
                        mainpanle_app_corner = context.getResources().getInteger(R.integer.mainpanle_app_corner);
                    } else {
                        mainpanle_app_corner = Integer.parseInt(value);
                    }
                } else {
                    String configFilePaht2 = ThemeManager.getThemeDir();
                    // No separator is added after the root path, so getThemeDir must end with
                    // one.
                    StringBuilder configFilePahtBuilder = new StringBuilder(configFilePaht2);
                    configFilePahtBuilder.append(ThemeManager.getCurrentThemePackage(context));
                    configFilePahtBuilder.append("/");
                    configFilePahtBuilder.append("values");
                    configFilePahtBuilder.append("/");
                    configFilePahtBuilder.append("integers.xml");
                    String configFilePaht3 = configFilePahtBuilder.toString();
                    String mainpanle_app_cornerTag = "mainpanle_app_corner";
                    String value = ThemeManager.readXmlValue(configFilePaht3,
                            mainpanle_app_cornerTag);
                    if (value == null || value.isEmpty()) {
                        mainpanle_app_corner = context.getResources().getInteger(R.integer.mainpanle_app_corner);
                    } else {
                        mainpanle_app_corner = Integer.parseInt(value);
                    }
                }
            }
            Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(roundBitmap);
            int color = 0xff000000;
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // Uses the same SRC_IN mask as getRoundedCornerBitmap; a radius of 0 gives a copy with
            // square corners.
            canvas.drawRoundRect(rectF, mainpanle_app_corner, mainpanle_app_corner, paint);
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, rect, paint);
            return roundBitmap;
        } catch (Exception e) {
            Logger.logException(logTag, e);
            return bitmap;
        }
    }

    /**
     * Decodes the file at full size with no sampling. Returns null if the file cannot be decoded
     * or if decoding runs out of memory, which is caught rather than thrown.
     */
    public static Bitmap decodeBitmapSafely(final String path) {
        Options opt = new Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inJustDecodeBounds = false;
        Bitmap srcBitmap = null;
        try {
            srcBitmap = BitmapFactory.decodeFile(path, opt);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return srcBitmap;
    }
}
