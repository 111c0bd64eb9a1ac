/*
 * Part of the stand-in for the app's servers (see StubServer): the tourist's own prizes ("myprizes") and
 * found petals ("found"), and feedback.
 */
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

final class PersonRoutes {

	static void register(StubServer server) {
		Store store = server.store;
		server.on("GET", "/app/prizes", r -> ok(mine(store, "myprizes", r.tourist())));
		server.on("GET", "/app/treasures", r -> ok(mine(store, "found", r.tourist())));
		server.on("POST", "/app/feedbacks", r -> {
			if (r.param("detail") == null || r.param("detail").isEmpty()) {
				throw new StubServer.Fail(1, "请输入你的意见");
			}
			store.add("feedbacks", json("touristId", r.tourist().optString("_id"), "categoryId", r.param("categoryId"),
					"detail", r.param("detail"), "contact", r.param("contact")));
			return json("status", 0, "msg", "感谢您的反馈");
		});
	}

	/** The elements of the collection that belong to the tourist. */
	static JSONArray mine(Store store, String name, JSONObject tourist) {
		JSONArray list = store.list(name);
		JSONArray result = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			if (tourist.optString("_id").equals(list.optJSONObject(i).optString("touristId"))) {
				result.put(list.optJSONObject(i));
			}
		}
		return result;
	}
}
