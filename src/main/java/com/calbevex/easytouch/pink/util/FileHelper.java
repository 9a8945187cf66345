/*
 * Downloads push images and a URL's file to app storage, saves rounded app and shortcut icons as
 * PNG files, and offers small file read/write helpers. A push download runs in this order:
 * openUrlStream fetches a URL and records the response's declared length in a static field chosen
 * by type, then writeStreamToFile copies the stream to disk and compares the file size with that
 * length. When all three files succeed, the path of each is stored in preferences and a broadcast
 * is sent. The static length fields are shared state across calls.
 */
package com.calbevex.easytouch.pink.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.umeng.analytics.MobclickAgent;
import com.calbevex.easytouch.Application;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.ThemeManager;
import com.calbevex.simpletools.common.log.Logger;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class FileHelper {
	private static final String TAG = "FileHelp";
	/**
	 * Declared content lengths for type 0 (png), 1 (start gif) and any other type (end gif). Each
	 * starts at 0 and is set only by openUrlStream, so it holds the value from the latest download
	 * of that type in this process.
	 */
	private static long pngLength = 0;
	private static long startGifLength = 0;
	private static long endGifLength = 0;

	/**
	 * Returns true when the file already exists with the recorded length, or when it downloads
	 * with a matching length. Right after process start the recorded length is 0, so an existing
	 * 5000-byte file fails the check, is deleted and is fetched again.
	 */
	static Boolean downloadPushFile(String pushPath, Context context, String url,
			String name, int type) {
		Boolean ok = false;
		boolean isexists = false;
		String pushDir = getDownloadSubDirectory(context, "push");
		File file = new File(pushDir, name);
		// Rejects names that resolve outside either directory, e.g. "../x.png", before any file is
		// touched.
		if (!isInsideDirectory(pushDir, file)
				|| !isInsideDirectory(pushPath, new File(pushPath + "/" + name))) {
			return false;
		}
		if (file.exists()) {
			if(getLength(type) == file.length()){
				new StringBuilder().append("type ").append(type).append("与文件长度相等");
				isexists = true;
				// Re-stores the path so preferences point at the file even though nothing is
				// downloaded.
				PreferenceHelper
						.putString(getPathKey(type), file.getAbsolutePath());
				
			}else{
				file.delete();
				new StringBuilder().append("type ").append(type).append("delete file");
			}
		}
		
		if (isexists) {
			ok = true;
		}else{
			InputStream inStream = openUrlStream(context, url, type);
			// A null stream means the request failed or the entity was not streaming;
			// writeStreamToFile closes the stream it gets.
			ok = inStream == null ? false : writeStreamToFile(context, inStream, pushPath,
					name, type);

		}
		return ok;
	}

	/**
	 * Flags a pending push message with a gif play count of 3 and asks the service, by broadcast,
	 * to show the mascot notification.
	 */
	static void notifyPushReady(Context context) {
		PreferenceHelper.putBoolean("HavePushMsg", true);
		PreferenceHelper.putInt("PlayGifTime", 3);
		Intent intent = new Intent();
		intent.setAction(EasyTouchService.ACTION_ADD_MASCOT_NOTIFICATION);
		context.sendBroadcast(intent);
	}

	/**
	 * True if external storage is mounted or the theme base path exists, even when storage is not
	 * mounted.
	 */
	public static boolean isExternalStorageAvailable() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)
				|| new File(ThemeManager.getBasePath()).exists();
	}

	/**
	 * Picks external storage when available, else the app cache dir, creates the folder and adds
	 * an empty .nomedia file so media scanners skip it. Failing to create .nomedia is only logged.
	 */
	private static String getDownloadsDirectory(Context context) {
		String path = null;
		if (isExternalStorageAvailable()) {
			path = Environment.getExternalStorageDirectory() + File.separator
					+ "easytouch" + File.separator + "downloads";
		} else {
			path = context.getCacheDir().getAbsolutePath() + File.separator
					+ "easytouch" + File.separator + "downloads";
		}

		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File noMediaFile = new File(path + "/.nomedia");
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logError(TAG, e);
			}
		}

		return path;
	}

	/**
	 * Unlike getDownloadsDirectory, always uses internal files storage; the returned path has no
	 * trailing separator.
	 */
	public static String getDownloadSubDirectory(Context context, String name) {
		String path = null;
		path = context.getFilesDir() + File.separator + "easytouch"
				+ File.separator + "downloads" + File.separator + name;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File noMediaFile = new File(path + "/.nomedia");
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logError(TAG, e);
			}
		}
		return path;
	}

	public static void saveDrawableIcon(Context context, Drawable icon,
			String name) {
		InputStream in = null;
		FileOutputStream out = null;
		ByteArrayOutputStream os = null;
		Bitmap bmp = null;
		Bitmap roundBitmap = null;
		boolean scaled = false;
		try {
			// Icons wider than 144 pixels are drawn into a fresh 144x144 bitmap; the scaled flag
			// records that this bitmap belongs to this method.
			if (icon.getIntrinsicWidth() > 144) {
				bmp = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bmp);
				icon.setBounds(0, 0, 144, 144);
				icon.draw(c);
				scaled = true;
			} else {
				bmp = BitmapUtils.drawableToBitmap(icon);
			}
			roundBitmap = BitmapUtils.getRoundedBitmap(context, bmp);
			File fileFile = new File(context.getFilesDir() + File.separator
					+ "mailpanelapp");
			if (!fileFile.exists()) {
				fileFile.mkdirs();
			}
			os = new ByteArrayOutputStream();
			// The quality value is ignored for PNG, which is lossless.
			roundBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

			byte[] b = os.toByteArray();
			in = new ByteArrayInputStream(b);
			out = new FileOutputStream(context.getFilesDir() + File.separator
					+ "mailpanelapp" + File.separator + name + ".png");
			byte[] buf = new byte[8192];
			int len = 0;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError(TAG, e);
		} finally {
			try {
				if (os != null)
					os.close();
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.logError(TAG, e);
			}
			// Only the bitmap made here for scaling is recycled; the one from drawableToBitmap is
			// left as is.
			if (scaled && bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			if (roundBitmap != null && !roundBitmap.isRecycled()) {
				roundBitmap.recycle();
			}
		}
	}

	public static void saveShortcutIcon(Context context, Bitmap icon,
			String name) {
		InputStream in = null;
		FileOutputStream out = null;
		ByteArrayOutputStream os = null;
		Bitmap roundBitmap = null;
		try {
			BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_background);
			// The caller's icon is not recycled; only the rounded copy made here is.
			roundBitmap = BitmapUtils.getRoundedBitmap(context, icon);
			File fileFile = new File(context.getFilesDir() + File.separator
					+ "mailpanelshortcut");
			if (!fileFile.exists()) {
				fileFile.mkdirs();
			}
			os = new ByteArrayOutputStream();
			roundBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

			byte[] b = os.toByteArray();
			in = new ByteArrayInputStream(b);
			out = new FileOutputStream(context.getFilesDir() + File.separator
					+ "mailpanelshortcut" + File.separator + name + ".png");
			byte[] buf = new byte[8192];
			int len = 0;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError(TAG, e);
		} finally {
			try {
				if (os != null)
					os.close();
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.logError(TAG, e);
			}
			if (roundBitmap != null && !roundBitmap.isRecycled())
				roundBitmap.recycle();
		}
	}

	/**
	 * The directory and name are joined with no separator, so the directory must end with one, as
	 * writeStringToFile passes. mkdir creates only the last folder level. Returns the File even
	 * when creation failed.
	 */
	private static File createFileInDirectory(String directory, String fileName) {
		try {
			File dir = new File(directory);
			if (!dir.exists())
				dir.mkdir();
		} catch (Exception e) {
			new StringBuilder().append(e);
			Logger.logError(TAG, e);
		}

		File newFile = null;
		try {
			newFile = new File(directory + fileName);
			if (!newFile.exists()) {
				newFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError(TAG, e);
		}
		return newFile;
	}

	/**
	 * Returns an open content stream on HTTP 200 with a streaming entity, else null. The entity's
	 * declared length is stored by type first, so getLength can check the file later; an unknown
	 * length is negative and never matches a file size.
	 */
	private static InputStream openUrlStream(Context context, String url,
			int type) {
		HttpGet get = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		InputStream instream = null;
		try {
			HttpResponse response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (type == 0) {
					pngLength = entity.getContentLength();
				} else if (type == 1) {
					startGifLength = entity.getContentLength();
				} else {
					endGifLength = entity.getContentLength();
				}
				if (Boolean.valueOf(entity.isStreaming()).booleanValue())
					try {
						instream = entity.getContent();
					} catch (IllegalStateException e) {
						MobclickAgent.reportError(context, e);
						e.printStackTrace();
						Logger.logError(TAG, e);
					} catch (IOException e) {
						Logger.logError(TAG, e);
						MobclickAgent.reportError(context, e);
						e.printStackTrace();
					}
			}
		} catch (ClientProtocolException e) {
			Logger.logError(TAG, e);
			e.printStackTrace();
		} catch (Exception e) {
			Logger.logError(TAG, e);
			e.printStackTrace();
		}
		// The connection is shut down only when no stream is returned; otherwise it stays open
		// while the caller reads the stream.
		if (instream == null) {
			httpClient.getConnectionManager().shutdown();
		}
		return instream;
	}

	/**
	 * Runs on a new thread, so it returns at once. Nothing is done if any URL is null; names are
	 * not checked.
	 */
	public static void downloadPushImages(final Context context,
			final String startGifUrl, final String startGifName,
			final String endGifUrl, final String endGifName, final String pngUrl,
			final String pngName) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String downloadPushImgsDir = FileHelper.getDownloadSubDirectory(
						context, "push");
				if (pngUrl == null || startGifUrl == null || endGifUrl == null)
					return;
				// All three downloads run even if an earlier one fails, since each result is held
				// separately.
				boolean pngOK = downloadPushFile(downloadPushImgsDir, context,
						pngUrl, pngName, 0);
				boolean startGifOK = downloadPushFile(downloadPushImgsDir,
						context, startGifUrl, startGifName, 1);
				boolean endGifOK = downloadPushFile(downloadPushImgsDir,
						context, endGifUrl, endGifName, 2);
				// Only when all three succeed is the push flagged and the retry alarm cancelled.
				if (pngOK && startGifOK && endGifOK) {
					notifyPushReady(context);
					cancelPushAlarm(context);
				}
			}
		}.start();
	}

	/**
	 * AlarmManager.cancel matches a PendingIntent with the same action and request code 0, so
	 * these must match the ones used to schedule the alarm.
	 */
	public static void cancelPushAlarm(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(EasyTouchService.ACTION_DOWNLOAD_PUSH_FILE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}

	/**
	 * Overwrites directory/fileName and returns true only if no IO error occurs and the written
	 * size equals the length recorded for the type. On a size mismatch the file stays on disk but
	 * its path is not stored.
	 */
	private static boolean writeStreamToFile(Context context,
			InputStream instream, String directory, String fileName, int type) {
		boolean successful = true;
		OutputStream out = null;
		File newFile = null;
		try {
			newFile = new File(directory + "/" + fileName);
			out = new FileOutputStream(newFile);
			byte buf[] = new byte[8192];
			int len;
			// Copies in 8 KB chunks until end of stream (-1).
			while ((len = instream.read(buf)) != -1)
				out.write(buf, 0, len);
			out.flush();
			new StringBuilder().append("createFile() 写文件 file.length()  ").append(newFile.length());
			if(getLength(type) == newFile.length()){
				new StringBuilder().append("createFile() file.getAbsolutePath() ").append(newFile.getAbsolutePath());
				PreferenceHelper.putString(getPathKey(type), newFile.getAbsolutePath());			
			}else{
				successful = false;				
			}

		} catch (FileNotFoundException e) {
			Logger.logError(TAG, e);
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
			successful = false;
		} catch (IOException e) {
			Logger.logError(TAG, e);
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
			successful = false;
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					Logger.logError(TAG, e);
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.logError(TAG, e);
					e.printStackTrace();
				}
			}
		}
		return successful;

	}
	

	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first. The separator is appended
	 * so "/data/push2/a" is not taken as inside "/data/push", and the directory itself does not
	 * count as inside.
	 */
	public static boolean isInsideDirectory(String directory, File file) {
		try {
			String base = new File(directory).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			Logger.logError(TAG, e);
			return false;
		}
	}

	/**
	 * Preference keys for the stored file paths; any type other than 0 or 1 maps to the end gif.
	 */
	private static String getPathKey(int type){
		String key;
		if (type == 0) {
			key = "pngPath";
		} else if(type == 1){
			key = "startGifPath";
		}else{
			key = "endGifPath";
		}
		return key;
	}
	
	private static long getLength(int type){
		long length;
		if (type == 0) {
			length = pngLength;
		} else if(type == 1){
			length = startGifLength;
		}else{
			length = endGifLength;
		}
		return length;
	}

	/**
	 * Removes an icon written by saveDrawableIcon, using the same folder and ".png" suffix.
	 */
	public static void deleteDrawableIcon(String name) {
		File file = new File(Application.getInstance().getFilesDir() + File.separator
				+ "mailpanelapp" + File.separator + name + ".png");
		if (file.exists()) {
			file.delete();
		}
	}

	public static String getDownloadFilePath(Context context, String url) {
		String filePath = null;
		try {
			filePath = getDownloadsDirectory(context) + File.separator
					+ url.substring(url.lastIndexOf("/") + 1);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError(TAG, e);
		}
		return filePath;
	}

	/**
	 * Reads the file line by line and strips all whitespace, so "a b\n c" yields "abc". A missing
	 * file or a directory yields "".
	 */
	public static String readFileStripped(String fileName) {
		String content = "";
		File file = new File(fileName);
		if (!file.isDirectory()) {
			try {
				InputStream instream = new FileInputStream(file);
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";
				while ((line = buffreader.readLine()) != null) {
					content += line + "\n";
				}
				instream.close();
			} catch (FileNotFoundException e) {
				Logger.logError(TAG, e);
			} catch (IOException e) {
				e.getMessage();
				Logger.logError(TAG, e);
			}
		}
		if (content != null) {
			// "\\s*" already covers tabs and newlines; it also matches empty strings, which
			// replaceAll removes as nothing.
			Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
			Matcher matcher = pattern.matcher(content);
			String dest = matcher.replaceAll("");
			return dest;
		} else {
			return "";
		}
	}

	public static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Replaces any existing file and returns its absolute path, or "" if an IO error occurs.
	 */
	public static String saveBitmapToFile(Bitmap btp, String fileName,
			String fileDir) {
		String saveFilePath = "";
		BufferedOutputStream bos = null;
		try {
			File file = new File(fileDir + File.separator + fileName);
			File tempFile = new File(fileDir);
			if (!tempFile.exists()) {
				tempFile.mkdirs();
			}
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			bos = new BufferedOutputStream(new FileOutputStream(file));
			btp.compress(Bitmap.CompressFormat.PNG, 100, bos);
			saveFilePath = file.getAbsolutePath();
		} catch (IOException ex) {
			ex.printStackTrace();
			Logger.logError(TAG, ex);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					Logger.logError(TAG, e);
				}
			}
		}
		return saveFilePath;
	}

	public static void writeStringToFile(String content, String fileName,
			String filePath) {
		// The created file is then reopened by full path; if it is still missing, the parent
		// folders are made with mkdirs.
		createFileInDirectory(filePath + File.separator, fileName);
		String fullPath = filePath + File.separator + fileName;
		File f = null;
		try {
			f = new File(fullPath);
			if (!f.exists()) {
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
			// "rwd" writes content through to the device. The file is truncated before writing,
			// so writing "ab" over "xyz" leaves "ab". getBytes uses the platform default charset.
			RandomAccessFile raf = new RandomAccessFile(f, "rwd");
			raf.setLength(0);
			raf.seek(0);
			raf.write(content.getBytes());
			raf.close();
		} catch (Exception e) {
			new StringBuilder().append("Error on write File:").append(e);
			Logger.logError(TAG, e);
		}
	}

	public static Bitmap loadShortcutIcon(Context context, String fileName) {
		// Returns null when the file is missing or unreadable.
		Bitmap bitmap = null;
		// Same folder and ".png" suffix that saveShortcutIcon writes to.
		String path = context.getFilesDir() + File.separator
				+ "mailpanelshortcut" + File.separator + fileName + ".png";
		File file = new File(path);
		if (file.exists() && file.canRead()) {
			bitmap = BitmapFactory.decodeFile(path);
		}
		return bitmap;
	}
}
