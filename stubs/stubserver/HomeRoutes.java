/*
 * Part of the stand-in for the app's servers (see StubServer): the paths of the home screens: the scenic
 * area's sensor readings and the pushes bound to its beacons.
 */
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

final class HomeRoutes {

	static void register(StubServer server) {
		Store store = server.store;

		server.on("GET", "/app/sensors", r -> ok(json("data", store.list("sensors"))));

		// Each push names its point of interest by id; the reply carries the point itself.
		server.on("GET", "/app/beacon-pushes", r -> {
			JSONArray pushes = store.list("pushes");
			JSONArray result = new JSONArray();
			for (int i = 0; i < pushes.length(); i++) {
				JSONObject push = new JSONObject(pushes.getJSONObject(i).toString());
				result.put(push.put("poi", store.find("pois", "_id", push.remove("poiId"))));
			}
			return ok(result);
		});
	}
}
