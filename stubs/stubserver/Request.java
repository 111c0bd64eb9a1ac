/*
 * Part of the stand-in for the app's servers (see StubServer): one parsed request with its JSON, form or
 * multipart body, its query and its token.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Request {
	public final String method;
	public final String path;
	public final Map<String, String> query = new HashMap<>();
	/** Text fields of a form or multipart body. */
	public final Map<String, String> form = new HashMap<>();
	/** File parts of a multipart body, by part name. */
	public final Map<String, byte[]> files = new HashMap<>();
	public final JSONObject json;
	public final String token;
	List<String> segments;
	private final Store store;

	Request(HttpExchange exchange, Store store) throws Exception {
		this.store = store;
		method = exchange.getRequestMethod();
		path = exchange.getRequestURI().getPath();
		parseForm(exchange.getRequestURI().getRawQuery(), query);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, StandardCharsets.UTF_8);
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(text, form);
		}
		json = type.startsWith("application/json") && text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : query.get("bearer");
		// the server takes a token only over https: one sent in clear is refused as no login
		if (token != null && !(exchange instanceof HttpsExchange)) {
			throw new StubServer.Fail(401, "token sent without https");
		}
	}

	/** The value of a field from the JSON body, the form or the query; null when absent. */
	public String param(String name) {
		if (json.has(name) && !json.isNull(name)) {
			return json.optString(name);
		}
		return form.containsKey(name) ? form.get(name) : query.get(name);
	}

	/** The i-th path segment matched by a "*" of the route's pattern. */
	public String segment(int i) {
		return segments.get(i);
	}

	/** The tourist of the request's token; a request without one is refused. */
	public JSONObject tourist() {
		JSONObject tourist = token == null ? null : store.touristByToken(token);
		if (tourist == null) {
			throw new StubServer.Fail(1, "尚未登录");
		}
		return tourist;
	}

	private static void parseForm(String text, Map<String, String> into) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		// ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the body
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		for (int start = all.indexOf(delimiter); start >= 0;) {
			int headerStart = start + delimiter.length() + 2;
			int next = all.indexOf("\r\n" + delimiter, headerStart);
			if (next < 0) {
				break;
			}
			int headerEnd = all.indexOf("\r\n\r\n", headerStart);
			if (headerEnd > 0 && headerEnd < next) {
				String headers = all.substring(headerStart, headerEnd);
				String name = attribute(headers, "name");
				byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
				if (attribute(headers, "filename") != null) {
					files.put(name, data);
				} else {
					form.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			start = next + 2;
		}
	}

	private static String attribute(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}
}
