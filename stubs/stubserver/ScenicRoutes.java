/*
 * Part of the stand-in for the app's servers (see StubServer): the paths of the scenic screens: a shop's
 * details (its score is the mean of its comments' scores once it has comments) and the shop's comments.
 */
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.now;
import static stubserver.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Objects;

final class ScenicRoutes {

	static void register(StubServer server) {
		Store store = server.store;
		server.on("GET", "/app/shops/*", r -> {
			JSONObject shop = shop(store, r.segment(0));
			JSONArray comments = comments(store, shop.optString("_id"));
			if (comments.length() > 0) {
				double sum = 0;
				for (int i = 0; i < comments.length(); i++) {
					sum += comments.optJSONObject(i).optDouble("score", 0);
				}
				shop = Store.put(new JSONObject(shop.toString()), "score", sum / comments.length());
			}
			return ok(shop);
		});
		server.on("GET", "/app/comments", r -> ok(comments(store, Objects.toString(r.param("shopId"), ""))));
		server.on("POST", "/app/comments", r -> {
			JSONObject tourist = r.tourist();
			String shopId = shop(store, r.param("shopId")).optString("_id");
			store.add("comments", json("shopId", shopId, "touristId", tourist.optString("_id"),
					"nickname", tourist.optString("nickname"), "avatar", tourist.optString("avatar"),
					"content", r.param("content"), "score", Double.parseDouble(Objects.toString(r.param("score"), "0")),
					"createdAt", now()));
			return json("status", 0, "msg", "评论成功");
		});
	}

	private static JSONObject shop(Store store, String id) {
		JSONObject shop = store.find("shops", "_id", id);
		if (shop == null) {
			throw new StubServer.Fail(1, "没有这家店铺");
		}
		return shop;
	}

	/** The shop's comments, newest first. */
	private static JSONArray comments(Store store, String shopId) {
		JSONArray list = store.list("comments");
		JSONArray result = new JSONArray();
		for (int i = list.length() - 1; i >= 0; i--) {
			if (shopId.equals(list.optJSONObject(i).optString("shopId"))) {
				result.put(list.optJSONObject(i));
			}
		}
		return result;
	}
}
