/*
 * Part of the stand-in for the app's servers (see StubServer): points of interest and infrastructures of
 * the scenic area, by category and name.
 */
package stubserver;

import static stubserver.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Objects;

final class MapRoutes {

	static void register(StubServer server) {
		Store store = server.store;
		server.on("GET", "/app/pois", r -> ok(select(store.list("pois"), r)));
		server.on("GET", "/app/infrastructures", r -> ok(select(store.list("infrastructures"), r)));
	}

	/** The elements of the list matching the query's category (empty: any), name part q and ar flag. */
	private static JSONArray select(JSONArray list, Request r) {
		String category = Objects.toString(r.param("category"), "");
		String q = Objects.toString(r.param("q"), "");
		boolean ar = "ar".equals(r.param("ar"));
		JSONArray result = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if ((category.isEmpty() || category.equals(o.optString("category"))) && o.optString("name").contains(q)
					&& (!ar || o.optBoolean("ar"))) {
				result.put(o);
			}
		}
		return result;
	}
}
