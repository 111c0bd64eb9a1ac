/*
 * Part of the stand-in for the app's servers (see StubServer): the paths of the mailbox screens, the
 * tourist's own messages ("messages": {_id, touristId, category, subject, content, createdAt}).
 */
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

final class MailboxRoutes {

	static void register(StubServer server) {
		Store store = server.store;
		server.on("GET", "/app/messages", r -> {
			JSONArray mine = PersonRoutes.mine(store, "messages", r.tourist());
			JSONArray result = new JSONArray();
			for (int i = 0; i < mine.length(); i++) {
				String category = r.param("category");
				if (category == null || category.equals(mine.optJSONObject(i).optString("category"))) {
					result.put(mine.optJSONObject(i));
				}
			}
			return ok(result);
		});
		server.on("POST", "/app/messages/delete", r -> {
			String touristId = r.tourist().optString("_id");
			JSONArray ids = r.json.optJSONArray("messageIds");
			int removed = 0;
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject message = store.find("messages", "_id", ids.optString(i));
				if (message != null && touristId.equals(message.optString("touristId"))) {
					removed += store.remove("messages", "_id", ids.optString(i));
				}
			}
			if (removed == 0) {
				throw new StubServer.Fail(1, "没有可删除的消息");
			}
			return json("status", 0, "msg", "已删除" + removed + "条消息");
		});
	}
}
