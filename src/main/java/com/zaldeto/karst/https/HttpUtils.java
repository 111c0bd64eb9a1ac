/*
 * Both request methods go through open, which sets timeouts, the method and an optional bearer
 * header. They then go through read, which picks the body stream by status and always disconnects.
 * GET appends URL-encoded parameters to the address; POST writes a JSON body of fixed length. An
 * IOException at any step is printed and returned as null.
 */
package com.zaldeto.karst.https;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls made from the AsyncTasks. The body text is returned for any HTTP answer
 * (4xx/5xx included, read from the error stream); null means the server could not be reached.
 */
public class HttpUtils {

	/**
	 * Used for both the connect and read timeouts, in milliseconds.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * GET请求，params不为空时拼接为查询字符串
	 */
	public static String getByHttpClient(Context context, String url, Map<String, Object> params, String token) {
		try {
			StringBuilder sb = new StringBuilder(url);
			if (params != null && !params.isEmpty()) {
				// Keeps any query already in url; /a?x=1 with {y:2} becomes /a?x=1&y=2.
				sb.append(url.contains("?") ? '&' : '?');
				boolean first = true;
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					if (!first) {
						sb.append('&');
					}
					first = false;
					// Keys and values are form-encoded in UTF-8, so a space becomes +.
					// String.valueOf turns a null value into the text null.
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
			}
			HttpURLConnection conn = open(sb.toString(), "GET", token);
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST请求，body以JSON发送（为null时发送空请求体）
	 */
	public static String postByHttpClient(Context context, String url, JSONObject body, String token) {
		try {
			HttpURLConnection conn = open(url, "POST", token);
			// Length is taken from the UTF-8 bytes, not the characters, so multibyte text gets the
			// right Content-Length.
			byte[] data = body == null ? new byte[0] : body.toString().getBytes("UTF-8");
			// Output mode and headers must be set before getOutputStream opens the connection.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// Fixed-length mode streams without buffering and expects exactly data.length bytes to
			// be written.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection open(String url, String method, String token) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(method);
		if (token != null) {
			conn.setRequestProperty("Authorization", "Bearer " + token);
		}
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			// getResponseCode sends the request if it has not been sent yet. Status 400 and above
			// reads the error stream, which may be null.
			InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (is == null) {
				// No body gives an empty string, which is distinct from the null returned when the
				// server cannot be reached.
				return "";
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			// Decodes the whole body as UTF-8, whatever charset the response declares.
			return bos.toString("UTF-8");
		} finally {
			// Runs on normal return and on exception alike.
			conn.disconnect();
		}
	}
}
