// Stand-in for AndBase's HTTP helper: a real request on a background thread (GET with the params in
// the query, POST with them as form fields, the headers as given); the listener hears onStart before,
// then onSuccess (2xx) or onFailure, then onFinish, on the main thread.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class AbHttpUtil {

	private static AbHttpUtil instance;

	private int timeout = 10000;

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(String url, AbRequestParams params, AbRequestParams headers,
			AbStringHttpResponseListener listener) {
		String query = params == null ? "" : params.encode();
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		request("GET", url, null, headers, listener);
	}

	public void post(String url, AbRequestParams params, AbRequestParams headers,
			AbStringHttpResponseListener listener) {
		request("POST", url, params == null ? "" : params.encode(), headers, listener);
	}

	private void request(final String method, final String url, final String form,
			final AbRequestParams headers, final AbStringHttpResponseListener listener) {
		listener.onStart();
		final int timeout = this.timeout;
		new Thread(new Runnable() {
			public void run() {
				int status = 0;
				String content = null;
				Throwable error = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod(method);
					if (headers != null) {
						for (Map.Entry<String, String> h : headers.values.entrySet()) {
							conn.setRequestProperty(h.getKey(), h.getValue());
						}
					}
					if (form != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					status = conn.getResponseCode();
					content = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
					if (status < 200 || status >= 300) {
						error = new IOException("HTTP " + status);
					}
				} catch (IOException e) {
					error = e;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final int fStatus = status;
				final String fContent = content;
				final Throwable fError = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (fError == null) {
							listener.onSuccess(fStatus, fContent);
						} else {
							listener.onFailure(fStatus, fContent, fError);
						}
						listener.onFinish();
					}
				});
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
