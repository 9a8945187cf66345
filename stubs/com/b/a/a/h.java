package com.b.a.a;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the synchronous HTTP helper that the app's LibraryStub extends (its library is not
 * served; android-async-http only has asynchronous clients). It sends the request with the
 * caller's RequestParams over HttpURLConnection and answers the response body, or null when the
 * request fails or the server does not answer 200.
 */
public class h {

	private static final int TIMEOUT_MILLIS = 15000;

	/** Nothing to set up: each request opens its own connection. */
	public void prepare() {
	}

	/** GET with the parameters in the query string. */
	public String request(String url, RequestParams params) {
		try {
			HttpURLConnection connection = open(AsyncHttpClient.getUrlWithQueryString(false, url, params));
			return read(connection);
		} catch (IOException e) {
			return null;
		}
	}

	/** POST with the parameters as a form body. */
	public String post(String url, RequestParams params) {
		try {
			HttpURLConnection connection = open(url);
			connection.setDoOutput(true);
			HttpEntity entity = params.getEntity(null);
			Header type = entity.getContentType();
			if (type != null) {
				connection.setRequestProperty("Content-Type", type.getValue());
			}
			OutputStream out = connection.getOutputStream();
			entity.writeTo(out);
			out.close();
			return read(connection);
		} catch (IOException e) {
			return null;
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		return connection;
	}

	private String read(HttpURLConnection connection) throws IOException {
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
