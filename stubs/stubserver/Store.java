/*
 * Part of the stand-in for the app's servers (see StubServer): the in-memory store, seeded from
 * stubs/data.json (one array per collection) and the images of stubs/images; tokens, codes and
 * uploaded images live here too.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class Store {
	/** Base of the image URLs that the data names and that uploads get. */
	public static final String IMAGES = "https://api.app.example/app/images/";

	private final JSONObject data;
	private final File imageDir;
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	Store(File dataFile, File imageDir) throws Exception {
		this.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
		this.imageDir = imageDir;
	}

	/** The collection of that name (created empty when the data has none). */
	public synchronized JSONArray list(String name) {
		JSONArray list = data.optJSONArray(name);
		if (list == null) {
			list = new JSONArray();
			put(data, name, list);
		}
		return list;
	}

	/** The first element of the collection whose key has that value, or null. */
	public synchronized JSONObject find(String name, String key, Object value) {
		JSONArray list = list(name);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o != null && String.valueOf(value).equals(o.optString(key, null))) {
				return o;
			}
		}
		return null;
	}

	/** Adds the object to the collection, giving it an _id when it has none. */
	public synchronized JSONObject add(String name, JSONObject o) {
		if (!o.has("_id")) {
			put(o, "_id", newId());
		}
		list(name).put(o);
		return o;
	}

	/** Removes the elements of the collection whose key has that value; returns how many. */
	public synchronized int remove(String name, String key, Object value) {
		JSONArray list = list(name);
		int removed = 0;
		for (int i = list.length() - 1; i >= 0; i--) {
			JSONObject o = list.optJSONObject(i);
			if (o != null && String.valueOf(value).equals(o.optString(key, null))) {
				list.remove(i);
				removed++;
			}
		}
		return removed;
	}

	/** A new 24-digit hex id, like the ids of the data. */
	public synchronized String newId() {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 24; i++) {
			id.append(Integer.toHexString(random.nextInt(16)));
		}
		return id.toString();
	}

	/** Makes a token for the tourist. */
	public synchronized String login(JSONObject tourist) {
		String token = newId() + newId();
		tokens.put(token, tourist.optString("_id"));
		return token;
	}

	/** The tourist of a token made by login, or null. */
	public synchronized JSONObject touristByToken(String token) {
		String id = tokens.get(token);
		return id == null ? null : find("tourists", "_id", id);
	}

	/** Makes and keeps a new six-digit code for the phone, as the text message would carry it. */
	public synchronized void newCode(String phone) {
		codes.put(phone, String.format("%06d", random.nextInt(1000000)));
	}

	/** The code last sent to the phone, or null: what the phone's owner reads in the message. */
	public synchronized String code(String phone) {
		return codes.get(phone);
	}

	/** The bytes of an image of the data or an upload, or null. */
	public synchronized byte[] image(String name) throws Exception {
		if (uploads.containsKey(name)) {
			return uploads.get(name);
		}
		File file = new File(imageDir, name);
		return name.contains("/") || !file.isFile() ? null : Files.readAllBytes(file.toPath());
	}

	/** Keeps uploaded image bytes and returns their URL. */
	public synchronized String saveImage(byte[] bytes) {
		String name = newId() + ".png";
		uploads.put(name, bytes);
		return IMAGES + name;
	}

	/** Distance in metres between two points (haversine). */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** JSONObject.put without the checked exception. */
	public static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
