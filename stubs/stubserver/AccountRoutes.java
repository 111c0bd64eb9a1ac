/*
 * Part of the stand-in for the app's servers (see StubServer): log in (phone or WeChat), register with a
 * code the server sends, password recovery and change, profile read and update (JSON or multipart avatar).
 */
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

final class AccountRoutes {

	static void register(StubServer server) {
		Store store = server.store;
		// the phones that passed /verify: registration needs one
		Set<String> verified = new HashSet<>();

		server.on("POST", "/app/auth/token", r -> {
			JSONObject tourist = store.find("tourists", "phone", r.param("username"));
			if (tourist == null || !tourist.optString("password").equals(r.param("password"))) {
				throw new StubServer.Fail(1, "用户名或密码错误");
			}
			return login(store, tourist);
		});

		server.on("POST", "/app/auth/token/wechat", r -> {
			String openId = r.param("open_id");
			JSONObject tourist = openId == null ? null : store.find("tourists", "openId", openId);
			if (tourist == null && r.param("phone") != null) {
				checkCode(store, r.param("phone"), r.param("code"));
				tourist = store.find("tourists", "phone", r.param("phone"));
				if (tourist == null) {
					if (r.param("password") == null) {
						throw new StubServer.Fail(1, "请设置密码");
					}
					tourist = newTourist(store, r.param("phone"), r.param("password"));
				}
				Store.put(tourist, "openId", openId);
			}
			if (tourist == null) {
				throw new StubServer.Fail(2, "尚未绑定手机");
			}
			return login(store, tourist);
		});

		server.on("POST", "/app/tourists/verificationCode", r -> {
			checkType(store, r.param("phone"), r.param("type"));
			store.newCode(r.param("phone"));
			return json("status", 0, "msg", "验证码已发送");
		});

		server.on("POST", "/app/tourists/verify", r -> {
			checkType(store, r.param("phone"), r.param("type"));
			checkCode(store, r.param("phone"), r.param("code"));
			verified.add(r.param("phone"));
			return json("status", 0, "msg", "验证成功");
		});

		server.on("POST", "/app/tourists", r -> {
			String phone = r.param("phone");
			if (!verified.contains(phone)) {
				throw new StubServer.Fail(1, "请先验证手机号");
			}
			if (store.find("tourists", "phone", phone) != null) {
				throw new StubServer.Fail(1, "该手机号已注册");
			}
			newTourist(store, phone, r.param("password"));
			return json("status", 0, "msg", "注册成功");
		});

		server.on("POST", "/app/tourists/password-recovery", r -> {
			String phone = r.param("phone");
			checkCode(store, phone, r.param("verificationCode"));
			JSONObject tourist = store.find("tourists", "phone", phone);
			if (tourist == null) {
				throw new StubServer.Fail(1, "用户不存在");
			}
			Store.put(tourist, "password", r.param("newPassword"));
			return json("status", 0, "msg", "密码已重置");
		});

		server.on("POST", "/app/tourists/updatePwd", r -> {
			JSONObject tourist = r.tourist();
			if (!tourist.optString("password").equals(r.param("oldPassword"))) {
				throw new StubServer.Fail(1, "原密码错误");
			}
			Store.put(tourist, "password", r.param("password"));
			return json("status", 0, "msg", "密码已修改");
		});

		server.on("POST", "/app/tourists/update", r -> {
			JSONObject tourist = r.tourist();
			for (String key : new String[] { "nickname", "gender", "age", "hometown" }) {
				if (r.param(key) != null) {
					Store.put(tourist, key, r.param(key));
				}
			}
			if (r.files.containsKey("avatar")) {
				Store.put(tourist, "avatar", store.saveImage(r.files.get("avatar")));
			}
			return json("status", 0, "data", profile(tourist), "msg", "修改成功");
		});

		server.on("GET", "/app/auth/profile", r -> ok(profile(r.tourist())));
	}

	/** The tourist as the app reads a profile: without password and WeChat id. */
	static JSONObject profile(JSONObject tourist) throws Exception {
		JSONObject profile = new JSONObject(tourist.toString());
		profile.remove("password");
		profile.remove("openId");
		return profile;
	}

	private static JSONObject login(Store store, JSONObject tourist) {
		return json("status", 0, "data", store.login(tourist), "avatar", tourist.optString("avatar"),
				"userId", tourist.optString("_id"), "msg", "登录成功");
	}

	/** What a code's type asks of the phone: "register" a new one, "forget" a known one, "bind" either to WeChat. */
	private static void checkType(Store store, String phone, String type) {
		boolean known = store.find("tourists", "phone", phone) != null;
		if ("register".equals(type) && known) {
			throw new StubServer.Fail(1, "该手机号已注册");
		}
		if ("forget".equals(type) && !known) {
			throw new StubServer.Fail(1, "用户不存在");
		}
		if (!"register".equals(type) && !"forget".equals(type) && !"bind".equals(type)) {
			throw new StubServer.Fail(1, "验证类型错误");
		}
	}

	private static void checkCode(Store store, String phone, String code) {
		if (code == null || !code.equals(store.code(phone))) {
			throw new StubServer.Fail(1, "验证码错误");
		}
	}

	private static JSONObject newTourist(Store store, String phone, String password) {
		return store.add("tourists", json("phone", phone, "password", password, "nickname", "无名氏",
				"gender", "", "age", "", "hometown", "", "avatar", Store.IMAGES + "avatar_default.png"));
	}
}
