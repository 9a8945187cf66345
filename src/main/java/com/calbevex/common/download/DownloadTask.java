/*
 * Downloads one URL to a local file on its own thread, writing first to the target path plus
 * ".tmp" and renaming only when the byte count matches the server's declared length. Progress,
 * completion and the handled failures are reported to the DownloadTaskListener from the download
 * thread. run performs blocking network and file I/O, so the task is meant to be started with
 * Thread.start.
 */
package com.calbevex.common.download;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calbevex.common.download.exception.NetworkException;
import com.calbevex.common.download.exception.ServerException;
import com.calbevex.simpletools.common.log.ConnectionChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadTask extends Thread{
	
	/**
	 * 30 000 ms, used for the connection-pool wait, the connect timeout and the socket read
	 * timeout.
	 */
	private static final int TIMEOUT = 1000 * 30;
	/**
	 * 102 400-byte read buffer; each read returns at most this much before progress is reported.
	 */
	private static final int BUFF_LENGTH = 1024 * 100;
	private Context context;
	private String url;
	private String filePath;
	private String tempFilePath;
	private Bundle data;
	private boolean stop = false;
	private DownloadTaskListener downloadTaskListener;
	/** The last percentage reported, 0 until the first chunk arrives. */
	public int progress;
	
	public DownloadTask(Context context,String url,String filePath,Bundle bundle,DownloadTaskListener downloadTaskListener){
		this.context = context;
		this.url = url;
		this.filePath = filePath;
		this.data = bundle;
		this.downloadTaskListener = downloadTaskListener;
		// For filePath "/sdcard/a.apk" the data goes to "/sdcard/a.apk.tmp" first and is only
		// renamed to the target after the size check passes.
		this.tempFilePath = filePath + ".tmp";
	}
	
	@Override
	public void run() {
		File tempFile = null;
		InputStream webInputStream = null;
		FileOutputStream fileOutputStream = null;
		HttpClient client = null;
		try {
			HttpGet getReq = new HttpGet(url);
			client = getHttpClient();
			HttpResponse response = client.execute(getReq);
			int responseCode = 0;
			StatusLine statusLine = response.getStatusLine();
			if(statusLine != null){
				// A missing status line leaves the code at 0, which passes the error check below.
				responseCode = statusLine.getStatusCode();
			}
			Log.i("common-download","response code="+responseCode);
			// Every 4xx and 5xx status is reported with the same message.
			if (responseCode >= 400) {
				downloadTaskListener.onError(this, new ServerException("400"));
				return;
			}
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				downloadTaskListener.onError(this, new ServerException("entity is null"));
				return;
			}
			long length = entity.getContentLength();
			Log.i("common-download","file length:"+length);
			// getContentLength is -1 when the server sends no length, so such responses are
			// rejected here along with empty ones; the progress and completion checks both need a
			// known length.
			if (length <= 0) {
				downloadTaskListener.onError(this, new ServerException("file length = 0"));
				return;
			}
			tempFile = new File(tempFilePath);
			File parent = tempFile.getParentFile();
			// Creates missing parent directories so FileOutputStream can open the temp file.
			if(!parent.exists()){
				parent.mkdirs();
			}
			if(parent.exists()){
				parent.isDirectory();
			}
			webInputStream = entity.getContent();
			byte[] buff = new byte[BUFF_LENGTH];
			int totalRead = 0;
			fileOutputStream = new FileOutputStream(tempFile);
			do {
				int buffLen = webInputStream.read(buff);
				if (buffLen > 0) {
					fileOutputStream.write(buff, 0, buffLen);
					totalRead += buffLen;
					// Float math avoids int overflow in totalRead*100; for example, 102400 of
					// 250000 bytes gives 40.96, truncated to 40.
					progress = (int) (((float)totalRead/(float)length)*100);
					downloadTaskListener.onProgress(this, progress);
					Log.i("common-download","progress:"+progress);
				} else {
					// A non-positive read marks the end of the stream; the file's size must then
					// equal the declared length, otherwise the partial temp file is left and an
					// error is reported.
					fileOutputStream.flush();
					if(tempFile.length() == length){
						String targetFilePath = filePath;
						File targetFile = new File(targetFilePath);
						tempFile.renameTo(targetFile);
						Log.i("common-download","finish:"+targetFilePath);
				    	downloadTaskListener.onFinished(this);
					}else{
						downloadTaskListener.onError(this, new ServerException("file not completion:tmp="+tempFile.length()+" file="+length));
					}
					break;
				}
				// Checked after each chunk, so a lost connection stops the loop with a
				// NetworkException and leaves the temp file in place.
				if (!ConnectionChecker.isNetworkAvailable(context)) {
					downloadTaskListener.onError(this, new NetworkException("network interrupt"));
					break;
				}
			} while (true);
		} catch (ClientProtocolException e) {
			// Each caught exception is printed and passed to onError; the temp file is kept.
			e.printStackTrace();
			downloadTaskListener.onError(this, e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			downloadTaskListener.onError(this, e);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			downloadTaskListener.onError(this, e);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			downloadTaskListener.onError(this, e);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			downloadTaskListener.onError(this, e);
		} catch (IOException e) {
			e.printStackTrace();
			downloadTaskListener.onError(this, e);
		} finally{
			// Streams are closed and the client's connection manager is shut down whatever the
			// outcome, including the early returns above.
			if(webInputStream != null){
				try {
					webInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fileOutputStream != null){
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(client != null){
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Builds a fresh client for each run, with all three timeouts set to TIMEOUT and Nagle's
	 * algorithm disabled.
	 */
	private HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * tempFilePath was fixed from the constructor's filePath and does not follow this setter,
	 * though the rename target does.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Caller-supplied Bundle carried with the task; run never reads it.
	 */
	public Bundle getData() {
		return data;
	}

	public void setData(Bundle data) {
		this.data = data;
	}

	public DownloadTaskListener getDownloadTaskListener() {
		return downloadTaskListener;
	}

	public void setDownloadTaskListener(
			DownloadTaskListener downloadTaskListener) {
		this.downloadTaskListener = downloadTaskListener;
	}

	@Override
	public String toString() {
		return "DownloadTask [url=" + url + ", filePath=" + filePath
				+ ", data=" + data + ", downloadTaskListener="
				+ downloadTaskListener + "]";
	}
	
}
