/*
 * Part of the stand-in for the app's servers (see StubServer): the paths of the group screens. A group
 * ("groups": {_id, code, name, descripton, ownerId, members, createdAt}) is created, joined by its code
 * (typed, or read from its QR code), shown with its members, left by a member, dissolved by its owner,
 * who may also remove members.
 */
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.now;
import static stubserver.StubServer.ok;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class GroupRoutes {

	static void register(StubServer server) {
		Store store = server.store;

		server.on("POST", "/app/groups", r -> {
			JSONObject tourist = r.tourist();
			if (r.param("name") == null || r.param("name").trim().isEmpty()) {
				throw new StubServer.Fail(1, "群名称不能为空");
			}
			int code = 100000;
			for (int i = 0; i < store.list("groups").length(); i++) {
				code = Math.max(code, store.list("groups").optJSONObject(i).optInt("code") + 1);
			}
			JSONObject group = store.add("groups", json("code", String.valueOf(code), "name", r.param("name"),
					"descripton", r.param("descripton"), "ownerId", tourist.optString("_id"),
					"members", new JSONArray().put(tourist.optString("_id")),
					"createdAt", now()));
			return json("status", 0, "data", group, "msg", "创建成功,群号" + code);
		});

		server.on("POST", "/app/groups/*/joining", r -> {
			String me = r.tourist().optString("_id");
			JSONObject group = group(store, r.segment(0));
			if (members(group).contains(me)) {
				throw new StubServer.Fail(1, "您已在该群中");
			}
			group.optJSONArray("members").put(me);
			return json("status", 0, "msg", "加群成功");
		});

		server.on("GET", "/app/groups/*", r -> {
			r.tourist();
			JSONObject group = group(store, r.segment(0));
			return ok(json("code", group.optString("code"), "name", group.optString("name"),
					"userNum", String.valueOf(members(group).size()), "createdAt", group.optString("createdAt"),
					"descripton", group.optString("descripton"), "createUserId", group.optString("ownerId")));
		});

		server.on("GET", "/app/groups/*/members", r -> {
			JSONObject me = r.tourist();
			JSONObject group = group(store, r.segment(0));
			// a member's last position is the one kept in tracks (the space screens keep it there too)
			double lng = Double.parseDouble(r.param("longitude"));
			double lat = Double.parseDouble(r.param("latitude"));
			SpaceRoutes.track(store, me.optString("_id"), lat, lng);
			JSONArray list = new JSONArray();
			for (String id : members(group)) {
				JSONObject t = store.find("tourists", "_id", id);
				JSONObject at = store.find("tracks", "touristId", id);
				if (t != null) {
					list.put(json("userId", id, "nickname", t.optString("nickname"), "gender", t.optString("gender"),
							"avatar", t.optString("avatar"), "distance", at != null ? String.valueOf(Math.round(
									Store.distance(lat, lng, at.optDouble("lat"), at.optDouble("lng")))) : "?"));
				}
			}
			return json("status", 0, "data", list, "createUserId", group.optString("ownerId"), "msg", "成功");
		});

		server.on("POST", "/app/groups/*/withdrawal", r -> {
			String me = r.tourist().optString("_id");
			JSONObject group = group(store, r.segment(0));
			if (me.equals(group.optString("ownerId"))) {
				store.remove("groups", "code", group.optString("code"));
				store.remove("chats", "groupCode", group.optString("code"));
				return json("status", 0, "msg", "群已解散");
			}
			if (!remove(group, me)) {
				throw new StubServer.Fail(1, "您不在该群中");
			}
			return json("status", 0, "msg", "已退出该群");
		});

		server.on("POST", "/app/groups/*/delete", r -> {
			String me = r.tourist().optString("_id");
			JSONObject group = group(store, r.segment(0));
			if (!me.equals(group.optString("ownerId"))) {
				throw new StubServer.Fail(1, "只有群主可以删除成员");
			}
			int removed = 0;
			for (String id : r.param("touristIds").replaceAll("[{}\\s]", "").split(",")) {
				removed += !id.equals(me) && remove(group, id) ? 1 : 0;
			}
			return json("status", 0, "msg", "已删除" + removed + "位成员");
		});

		// the group's QR code: its code, which the scan screen reads to join
		server.on("GET", "/app/groups/*/cashQr", r -> {
			r.tourist();
			BitMatrix matrix = new QRCodeWriter().encode(group(store, r.segment(0)).optString("code"), BarcodeFormat.QR_CODE, 300, 300);
			BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		});
	}

	private static JSONObject group(Store store, String code) {
		JSONObject group = store.find("groups", "code", code);
		if (group == null) {
			throw new StubServer.Fail(1, "该群不存在");
		}
		return group;
	}

	/** The tourist ids of the group's members. */
	static List<String> members(JSONObject group) {
		List<String> ids = new ArrayList<>();
		JSONArray members = group.optJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			ids.add(members.optString(i));
		}
		return ids;
	}

	private static boolean remove(JSONObject group, String id) {
		int i = members(group).indexOf(id);
		if (i >= 0) {
			group.optJSONArray("members").remove(i);
		}
		return i >= 0;
	}
}
