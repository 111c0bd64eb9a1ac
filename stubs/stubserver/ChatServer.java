/*
 * Stand-in for the chat server (Constants.CHAT_SERVER_URL, http://chat.socket.io): a socket.io server
 * (netty-socketio) on the address the hosts setting gives that name. A connection authenticates with the
 * token of the app's server ("tourist authenticate"), then reads and sends the messages of a group it is
 * a member of ("latest / history message for group", "to group", passed on as "from group") or of a talk
 * with one tourist (the same events "... for tourist", "to tourist", "from tourist"), kept in the store's
 * chats.
 */
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatServer {
	private static final String TOURIST = "touristId";

	private final Store store;
	private final SocketIOServer server;

	ChatServer(Store store) throws Exception {
		this.store = store;
		Configuration config = new Configuration();
		config.setHostname(InetAddress.getByName("chat.socket.io").getHostAddress());
		config.setPort(80);
		// a start right after another run finds that run's connections still closing on the port
		config.getSocketConfig().setReuseAddress(true);
		server = new SocketIOServer(config);
		server.addEventListener("tourist authenticate", Map.class, (client, data, ack) -> {
			JSONObject tourist = store.touristByToken(String.valueOf(data.get("bearer")));
			if (tourist != null) {
				client.set(TOURIST, tourist.optString("_id"));
			}
			client.sendEvent("tourist authenticate", reply(tourist == null ? "1" : "0", tourist == null ? "尚未登录" : "成功"));
		});
		for (String with : new String[] { "group", "tourist" }) {
			server.addEventListener("latest message for " + with, Map.class, (client, data, ack) -> page(client, "latest message for " + with, data));
			server.addEventListener("history message for " + with, Map.class, (client, data, ack) -> page(client, "history message for " + with, data));
			server.addEventListener("to " + with, Map.class, (client, data, ack) -> send(client, "from " + with, data));
		}
		server.start();
	}

	/** One page (count messages, page 0 the newest) of the talk, newest first. */
	private void page(SocketIOClient client, String event, Map<?, ?> data) {
		String me = client.get(TOURIST);
		if (me == null) {
			return;
		}
		int count = Integer.parseInt(String.valueOf(data.get("count")));
		int page = data.get("page") == null ? 0 : Integer.parseInt(String.valueOf(data.get("page")));
		List<Map<String, Object>> msgs = new ArrayList<>();
		synchronized (store) {
			Object groupId = data.get("groupId");
			List<JSONObject> talk = groupId != null && group(me, groupId) == null ? new ArrayList<>()
					: talk(store, me, groupId == null ? null : groupId.toString(), String.valueOf(data.get("touristId")));
			for (int i = talk.size() - 1 - page * count; i >= 0 && msgs.size() < count; i--) {
				msgs.add(message(talk.get(i)));
			}
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("page", page);
		reply.put("msgs", msgs);
		client.sendEvent(event, reply);
	}

	/** Keeps the message and passes it on to the other connections of the group's members or of the tourist. */
	private void send(SocketIOClient client, String event, Map<?, ?> data) {
		String me = client.get(TOURIST);
		Object groupId = data.get("groupId");
		List<String> receivers = new ArrayList<>();
		Map<String, Object> message;
		synchronized (store) {
			JSONObject chat = StubServer.json("senderId", me, "content", String.valueOf(data.get("msg")), "createdAt", time());
			if (groupId != null) {
				JSONObject group = group(me, groupId);
				if (group == null) {
					return;
				}
				Store.put(chat, "groupCode", groupId);
				receivers.addAll(GroupRoutes.members(group));
			} else {
				String other = String.valueOf(data.get("touristId"));
				if (me == null || store.find("tourists", "_id", other) == null) {
					return;
				}
				Store.put(chat, "receiverId", other);
				receivers.add(other);
			}
			message = message(store.add("chats", chat));
		}
		for (SocketIOClient c : server.getAllClients()) {
			if (c != client && receivers.contains(c.get(TOURIST))) {
				c.sendEvent(event, message);
			}
		}
	}

	/** The messages of the group of that code (when not null) or of the talk between me and other, oldest first. */
	static List<JSONObject> talk(Store store, String me, String groupCode, String other) {
		List<JSONObject> talk = new ArrayList<>();
		JSONArray chats = store.list("chats");
		for (int i = 0; i < chats.length(); i++) {
			JSONObject c = chats.optJSONObject(i);
			String sender = c.optString("senderId");
			String receiver = c.optString("receiverId");
			if (groupCode != null ? groupCode.equals(c.optString("groupCode"))
					: sender.equals(me) && receiver.equals(other) || sender.equals(other) && receiver.equals(me)) {
				talk.add(c);
			}
		}
		return talk;
	}

	/** A chat message's time, as the chat screens show it. */
	static String time() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	/** The group of that code when me is one of its members, else null. */
	private JSONObject group(String me, Object code) {
		JSONObject group = store.find("groups", "code", code);
		return group != null && GroupRoutes.members(group).contains(me) ? group : null;
	}

	/** A message as the chat screens read it, with its sender's nickname and avatar. */
	private Map<String, Object> message(JSONObject chat) {
		JSONObject sender = store.find("tourists", "_id", chat.optString("senderId"));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("content", chat.optString("content"));
		m.put("createdAt", chat.optString("createdAt"));
		m.put("senderId", chat.optString("senderId"));
		m.put("nickname", sender == null ? "" : sender.optString("nickname"));
		m.put("avatar", sender == null ? "" : sender.optString("avatar"));
		return m;
	}

	private static Map<String, Object> reply(String status, String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("msg", msg);
		return m;
	}
}
