/*
 * Part of the stand-in for the app's servers (see StubServer): the paths of the treasure hunt and the
 * lucky draw. Collections: "treasures" (treasure games with their beacons; offswitch marks a game that is
 * over, the newest other one is the current game; lucky is the odds that a chest holds the petals),
 * "loots" (which tourist opened which beacon's chest: once each), "roulettes" (roulette games, the newest
 * is the current one; each class has its odds and prizeAmount, the prizes left), "prizes" (the prize
 * types a draw or an exchange gives). Petals are the tourist's "found", prizes the tourist's "myprizes".
 */
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.now;
import static stubserver.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

final class TreasureRoutes {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer server) {
		Store store = server.store;
		server.on("GET", "/app/treasure_games", r -> {
			r.tourist();
			return ok(current(store, "treasures"));
		});
		server.on("GET", "/app/treasure-games", r -> {
			r.tourist();
			JSONArray games = store.list("treasures");
			JSONArray result = new JSONArray();
			for (int i = 0; i < games.length(); i++) {
				if (games.optJSONObject(i).optBoolean("offswitch") == (r.param("historic") != null)) {
					result.put(games.optJSONObject(i));
				}
			}
			return ok(result);
		});
		server.on("POST", "/app/treasure_games/*/loot", r -> {
			String touristId = r.tourist().optString("_id");
			JSONObject game = store.find("treasures", "_id", r.segment(0));
			if (game == null || game.optBoolean("offswitch")) {
				throw new StubServer.Fail(1, "寻宝活动已结束");
			}
			JSONObject beacon = null;
			JSONArray beacons = game.optJSONArray("beacons");
			for (int i = 0; i < beacons.length(); i++) {
				JSONObject b = beacons.optJSONObject(i).optJSONObject("beacon");
				if (b.optString("uuid").equalsIgnoreCase(r.param("uuid")) && b.optString("major").equals(r.param("major"))
						&& b.optString("minor").equals(r.param("minor"))) {
					beacon = b;
				}
			}
			if (beacon == null) {
				throw new StubServer.Fail(1, "这里没有宝藏");
			}
			JSONArray loots = store.list("loots");
			for (int i = 0; i < loots.length(); i++) {
				if (touristId.equals(loots.optJSONObject(i).optString("touristId"))
						&& beacon.optString("_id").equals(loots.optJSONObject(i).optString("beaconId"))) {
					throw new StubServer.Fail(1, "这个宝藏您已经打开过了");
				}
			}
			store.add("loots", json("touristId", touristId, "treasureGameId", game.optString("_id"), "beaconId",
					beacon.optString("_id"), "createdAt", now()));
			if (RANDOM.nextDouble() >= game.optDouble("lucky", 1)) {
				throw new StubServer.Fail(1, "很遗憾,宝箱是空的");
			}
			JSONObject type = game.optJSONObject("treasureType");
			JSONObject found = store.add("found", json("touristId", touristId, "amount", game.optInt("prizeAmount"),
					"treasureGameId", game.optString("_id"), "treasureType", type, "createdAt", now()));
			return json("status", 0, "msg", "恭喜您获得" + game.optInt("prizeAmount") + "个" + type.optString("name"),
					"data", found);
		});
		server.on("GET", "/app/roulette_games", r -> {
			r.tourist();
			return ok(current(store, "roulettes"));
		});
		server.on("GET", "/app/roulette_games/raffle", r -> {
			JSONObject tourist = r.tourist();
			JSONObject game = current(store, "roulettes");
			spend(store, tourist, game.optInt("cost"));
			double draw = RANDOM.nextDouble();
			for (String type : new String[] { "first", "second", "third" }) {
				JSONObject prizeClass = game.optJSONObject(type + "Class");
				draw -= prizeClass.optDouble("odds", 0);
				if (draw < 0 && prizeClass.optInt("prizeAmount") > 0) {
					Store.put(prizeClass, "prizeAmount", prizeClass.optInt("prizeAmount") - 1);
					JSONObject prize = give(store, tourist, prizeClass.optString("prizeTypeId"));
					return json("status", 0, "msg", "恭喜中奖", "win", 1, "data", json("type", type, "prize", prize));
				} else if (draw < 0) {
					break;
				}
			}
			return json("status", 0, "msg", "谢谢参与", "win", 0);
		});
		server.on("GET", "/app/treasure-game-prizes/*/exchange", r -> {
			JSONObject tourist = r.tourist();
			JSONObject type = store.find("prizes", "_id", r.segment(0));
			if (type == null) {
				throw new StubServer.Fail(1, "奖品不存在");
			}
			spend(store, tourist, type.optInt("exchangeCost"));
			give(store, tourist, type.optString("_id"));
			return json("status", 0, "msg", "兑换成功");
		});
	}

	/** The newest game of the collection that is not switched off. */
	private static JSONObject current(Store store, String name) {
		JSONArray games = store.list(name);
		for (int i = games.length() - 1; i >= 0; i--) {
			if (!games.optJSONObject(i).optBoolean("offswitch")) {
				return games.optJSONObject(i);
			}
		}
		throw new StubServer.Fail(1, "暂无活动");
	}

	/** Takes that many petals from the tourist's found petals, oldest first; emptied finds go. */
	private static void spend(Store store, JSONObject tourist, int cost) {
		JSONArray found = PersonRoutes.mine(store, "found", tourist);
		int total = 0;
		for (int i = 0; i < found.length(); i++) {
			total += found.optJSONObject(i).optInt("amount");
		}
		if (total < cost) {
			throw new StubServer.Fail(1, "花瓣不足,需要" + cost + "个花瓣");
		}
		for (int i = 0; cost > 0; i++) {
			JSONObject petals = found.optJSONObject(i);
			int used = Math.min(cost, petals.optInt("amount"));
			Store.put(petals, "amount", petals.optInt("amount") - used);
			if (petals.optInt("amount") == 0) {
				store.remove("found", "_id", petals.optString("_id"));
			}
			cost -= used;
		}
	}

	/** Adds a prize of that type to the tourist's prizes. */
	private static JSONObject give(Store store, JSONObject tourist, String prizeTypeId) {
		JSONObject type = store.find("prizes", "_id", prizeTypeId);
		String prizeId = "P" + new SimpleDateFormat("yyyyMMdd").format(new Date())
				+ String.format("%03d", store.list("myprizes").length() + 1);
		return store.add("myprizes", json("touristId", tourist.optString("_id"), "prizeId", prizeId, "prizeTypeId",
				prizeTypeId, "name", type.optString("name"), "description", type.optString("description"), "icon",
				type.optString("icon"), "validFrom", type.optString("validFrom"), "validTo", type.optString("validTo"),
				"exchangeCost", type.optInt("exchangeCost")));
	}
}
