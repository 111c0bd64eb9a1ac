/*
 * Part of the stand-in for the app's servers (see StubServer): the paths of the space screens. Tourists
 * near the sent position or from a home town (each request keeps the caller's position in `tracks`),
 * friends made by saying hello (`friends`, the greeting goes to `chats`), the tourist's groups with their
 * latest message, and the wishing wall (`wishes`) with pictures, praise and search.
 */
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.now;
import static stubserver.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class SpaceRoutes {

	static void register(StubServer server) {
		Store store = server.store;

		// nearby tourists (distance in metres), or with type=homie the tourists of a home town
		server.on("GET", "/app/tourist-track", r -> {
			String me = r.tourist().optString("_id");
			double lat = Double.parseDouble(r.param("latitude"));
			double lng = Double.parseDouble(r.param("longitude"));
			track(store, me, lat, lng);
			boolean homie = "homie".equals(r.param("type"));
			double radius = r.param("distance") == null ? Double.MAX_VALUE : Double.parseDouble(r.param("distance"));
			List<JSONObject> found = new ArrayList<>();
			JSONArray tracks = store.list("tracks");
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject t = tracks.getJSONObject(i);
				JSONObject tourist = store.find("tourists", "_id", t.optString("touristId"));
				double distance = Store.distance(lat, lng, t.optDouble("lat"), t.optDouble("lng"));
				if (tourist == null || me.equals(tourist.optString("_id"))
						|| (homie ? !tourist.optString("hometown").equals(r.param("hometown")) : distance > radius)) {
					continue;
				}
				found.add(json("userId", tourist.optString("_id"), "nickname", tourist.optString("nickname"),
						"avatar", tourist.optString("avatar"), "gender", tourist.optString("gender"),
						"status", friend(store, me, tourist.optString("_id")) ? "1" : "0", "distance", Math.round(distance),
						"lat", t.optDouble("lat"), "lng", t.optDouble("lng")));
			}
			found.sort(Comparator.comparingLong(o -> o.optLong("distance")));
			return ok(new JSONArray(found));
		});

		// say hello: both become friends and the greeting is the first one-to-one message
		server.on("POST", "/app/friends", r -> {
			String me = r.tourist().optString("_id");
			String other = r.param("friendUserId");
			if (me.equals(other) || store.find("tourists", "_id", other) == null) {
				throw new StubServer.Fail(1, "该游客不存在");
			}
			if (friend(store, me, other)) {
				throw new StubServer.Fail(1, "您已打过招呼了！");
			}
			store.add("friends", json("touristId", me, "friendId", other, "createdAt", now()));
			store.add("friends", json("touristId", other, "friendId", me, "createdAt", now()));
			store.add("chats", json("senderId", me, "receiverId", other, "content", r.param("content"), "createdAt", ChatServer.time()));
			return json("status", 0, "msg", "打招呼成功");
		});

		// the tourist's friends, each with the last one-to-one message and how many of theirs came after mine
		server.on("GET", "/app/friends", r -> {
			String me = r.tourist().optString("_id");
			JSONArray friends = store.list("friends");
			JSONArray data = new JSONArray();
			for (int i = 0; i < friends.length(); i++) {
				JSONObject f = friends.getJSONObject(i);
				JSONObject friend = store.find("tourists", "_id", f.optString("friendId"));
				if (!me.equals(f.optString("touristId")) || friend == null) {
					continue;
				}
				String id = friend.optString("_id");
				JSONObject last = null;
				int unread = 0;
				for (JSONObject c : ChatServer.talk(store, me, null, id)) {
					last = c;
					unread = me.equals(c.optString("senderId")) ? 0 : unread + 1;
				}
				data.put(json("friendId", id, "friendName", friend.optString("nickname"), "avatar", friend.optString("avatar"),
						"gender", friend.optString("gender"), "content", last == null ? "" : last.optString("content"),
						"lastMsgAt", (last == null ? f : last).optString("createdAt"), "number", unread));
			}
			return ok(data);
		});

		// the tourist's groups, each with its latest message and how many came after the tourist's own last one
		server.on("GET", "/app/groups", r -> {
			String me = r.tourist().optString("_id");
			JSONArray groups = store.list("groups");
			JSONArray data = new JSONArray();
			for (int i = 0; i < groups.length(); i++) {
				JSONObject g = groups.getJSONObject(i);
				if (!has(g.optJSONArray("members"), me)) {
					continue;
				}
				JSONObject last = null;
				int unread = 0;
				for (JSONObject c : ChatServer.talk(store, me, g.optString("code"), null)) {
					last = c;
					unread = me.equals(c.optString("senderId")) ? 0 : unread + 1;
				}
				data.put(json("code", g.optString("code"), "name", g.optString("name"),
						"content", last == null ? "" : last.optString("content"),
						"latestMsgAt", (last == null ? g : last).optString("createdAt"), "number", unread));
			}
			return ok(data);
		});

		server.on("GET", "/app/wishing_walls", r -> ok(wishes(store, "")));

		server.on("GET", "/app/wishes", r -> ok(wishes(store, r.param("q") == null ? "" : r.param("q"))));

		// a new wish (multipart): text "content", picture "pic" with its size "wide" x "long"
		server.on("POST", "/app/wishing_walls", r -> {
			JSONObject tourist = r.tourist();
			String content = r.param("content") == null ? "" : r.param("content").trim();
			if (content.isEmpty()) {
				throw new StubServer.Fail(1, "愿望不能为空");
			}
			byte[] pic = r.files.get("pic");
			JSONObject wish = store.add("wishes", json("touristId", tourist.optString("_id"),
					"username", tourist.optString("nickname"), "avatar", tourist.optString("avatar"), "content", content,
					"picUrl", pic == null ? "" : store.saveImage(pic),
					"width", pic == null ? 0 : Integer.parseInt(r.param("wide")),
					"height", pic == null ? 0 : Integer.parseInt(r.param("long")),
					"praiseNum", 0, "praisers", new JSONArray(), "createdAt", now()));
			return json("status", 0, "data", wish, "msg", "许愿成功");
		});

		// one praise per tourist and wish
		server.on("POST", "/app/wishing_walls/*/praise", r -> {
			String me = r.tourist().optString("_id");
			JSONObject wish = store.find("wishes", "_id", r.segment(0));
			if (wish == null) {
				throw new StubServer.Fail(1, "愿望不存在");
			}
			JSONArray praisers = wish.getJSONArray("praisers");
			if (has(praisers, me)) {
				throw new StubServer.Fail(1, "您已经赞过了");
			}
			praisers.put(me);
			Store.put(wish, "praiseNum", praisers.length());
			return json("status", 0, "msg", "点赞成功", "praiseNum", praisers.length());
		});
	}

	private static boolean friend(Store store, String me, String other) throws Exception {
		JSONArray friends = store.list("friends");
		for (int i = 0; i < friends.length(); i++) {
			JSONObject f = friends.getJSONObject(i);
			if (me.equals(f.optString("touristId")) && other.equals(f.optString("friendId"))) {
				return true;
			}
		}
		return false;
	}

	private static boolean has(JSONArray list, String id) {
		for (int i = 0; list != null && i < list.length(); i++) {
			if (id.equals(list.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/** The wishes whose text or writer holds q, newest first. */
	private static JSONArray wishes(Store store, String q) throws Exception {
		JSONArray all = store.list("wishes");
		JSONArray data = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject w = all.getJSONObject(i);
			if (w.optString("content").contains(q) || w.optString("username").contains(q)) {
				data.put(w);
			}
		}
		return data;
	}

	/** Keeps the tourist's last position in tracks, the one place where the server keeps positions. */
	static void track(Store store, String touristId, double lat, double lng) {
		JSONObject track = store.find("tracks", "touristId", touristId);
		if (track == null) {
			track = store.add("tracks", json("touristId", touristId));
		}
		Store.put(Store.put(Store.put(track, "lat", lat), "lng", lng), "createdAt", now());
	}
}
