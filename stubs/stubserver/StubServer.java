/*
 * Stand-in for the app's servers (every host under .example, http and https): one small server on this
 * machine that answers every /app/... path whatever the host, doing the work on an in-memory Store seeded
 * from stubs/data.json. The JVM reaches it by the build's settings: jdk.net.hosts.file maps the code's host
 * names to this machine and javax.net.ssl.trustStore trusts the certificate made for them (see pom.xml).
 * Each area's paths are in its own *Routes class.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	/** A path's handler: returns a whole JSON reply, image bytes, or throws Fail. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** A reply with a non-zero status and a message. */
	public static class Fail extends RuntimeException {
		final int status;

		public Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	private static StubServer instance;

	public final Store store;
	private final List<String[]> patterns = new ArrayList<>();
	private final List<Handler> handlers = new ArrayList<>();

	/** Starts the server once and returns it. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer();
			} catch (Exception e) {
				throw new IllegalStateException("stub server did not start", e);
			}
		}
		return instance;
	}

	private StubServer() throws Exception {
		File dir = new File(System.getProperty("stub.dir", "stubs"));
		store = new Store(new File(dir, "data.json"), new File(dir, "images"));
		on("GET", "/app/images/*", request -> {
			byte[] image = store.image(request.segment(0));
			if (image == null) {
				throw new Fail(404, "no such image");
			}
			return image;
		});
		AccountRoutes.register(this);
		PersonRoutes.register(this);
		HomeRoutes.register(this);
		ScenicRoutes.register(this);
		MapRoutes.register(this);
		TreasureRoutes.register(this);
		MailboxRoutes.register(this);
		SpaceRoutes.register(this);
		GroupRoutes.register(this);

		InetAddress address = InetAddress.getByName("api.app.example");
		HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", this::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		new ChatServer(store);
	}

	/** Registers a handler; "*" in the pattern matches one path segment, read back with Request.segment(i). */
	public void on(String method, String pattern, Handler handler) {
		patterns.add(new String[] { method, pattern });
		handlers.add(handler);
	}

	private void serve(HttpExchange exchange) {
		Object reply;
		int code = 200;
		try {
			Request request = new Request(exchange, store);
			reply = dispatch(request);
		} catch (Fail f) {
			reply = json("status", f.status, "msg", f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			reply = json("status", 500, "msg", String.valueOf(e));
		}
		try (OutputStream out = exchange.getResponseBody()) {
			byte[] body;
			if (reply instanceof byte[]) {
				body = (byte[]) reply;
				exchange.getResponseHeaders().set("Content-Type", "image/png");
			} else {
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
			exchange.sendResponseHeaders(code, body.length);
			out.write(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Object dispatch(Request request) throws Exception {
		// a request that sends a token must send a live one
		if (request.token != null && store.touristByToken(request.token) == null) {
			throw new Fail(1, "尚未登录");
		}
		String[] path = request.path.split("/");
		for (int i = 0; i < patterns.size(); i++) {
			String[] p = patterns.get(i);
			String[] pattern = p[1].split("/");
			if (!p[0].equals(request.method) || pattern.length != path.length) {
				continue;
			}
			List<String> segments = new ArrayList<>();
			boolean match = true;
			for (int k = 0; k < pattern.length && match; k++) {
				if (pattern[k].equals("*")) {
					segments.add(path[k]);
				} else {
					match = pattern[k].equals(path[k]);
				}
			}
			if (match) {
				request.segments = segments;
				// the reply is written out while the lock is held: handlers may return live objects of the store
				synchronized (store) {
					Object reply = handlers.get(i).handle(request);
					return reply instanceof byte[] ? reply : reply.toString();
				}
			}
		}
		throw new Fail(404, "no such path: " + request.method + " " + request.path);
	}

	/** The usual success reply {status:0, data, msg}. */
	public static JSONObject ok(Object data) {
		return json("status", 0, "data", data == null ? JSONObject.NULL : data, "msg", "成功");
	}

	/** A JSON object of the given keys and values. */
	public static JSONObject json(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Store.put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	/** The present time as the data's createdAt values give it. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
