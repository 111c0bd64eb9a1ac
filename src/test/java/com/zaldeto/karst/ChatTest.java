/*
 * Runs tourist-to-tourist and group chat through the stub server, with the app's chat screens on
 * one side and a socket.io client owned by the test on the other. Setup logs in two tourists and
 * authenticates the test's socket with the first one's token, so that socket speaks as "other"
 * while the app speaks as "me". Every event the socket hears is recorded in order, and the talk
 * helper drives the full exchange for both kinds of chat. Two more tests cover loading older group
 * messages by pulling down and re-enabling the send button after a reconnect.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldeto.karst.util.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.Store;
import stubserver.StubServer;

/** Two tourists talk through the chat server: one on the app's chat screen, the other on a socket of its own. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Static, so group codes keep increasing across tests in this class (6001, 6002, …) and never
	 * collide in the shared store.
	 */
	private static int groups;
	private Store store;
	private JSONObject other;
	private JSONObject me;
	private Socket socket;
	/**
	 * Socket listeners run on the client's own threads while the test thread reads, hence a
	 * thread-safe list.
	 */
	private final List<Object[]> heard = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		store = Harness.server();
		other = Harness.loggedIn(RuntimeEnvironment.getApplication());
		// The token has to be read before the second login, because that login overwrites the
		// "user" preferences.
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("token", null);
		// "me" logs in last, so the app's screens act as "me".
		me = Harness.loggedIn(RuntimeEnvironment.getApplication());
		IO.Options own = new IO.Options();
		// With forceNew the test's socket gets its own connection instead of sharing one with the
		// app's socket for the same host.
		own.forceNew = true;
		socket = IO.socket(Global.HOST, own);
		// Each entry holds the event name and its first argument only.
		for (String event : new String[] { "tourist authenticate", "from group", "from tourist" }) {
			socket.on(event, args -> heard.add(new Object[] { event, args[0] }));
		}
		socket.on(Socket.EVENT_CONNECT, args -> socket.emit("tourist authenticate", StubServer.json("bearer", token)));
		socket.connect();
		// The first entry is the answer to authentication, so later checks expect the relayed
		// message at index 1.
		Harness.await(() -> heard.size() == 1);
	}

	@After
	public void tearDown() {
		socket.disconnect();
	}

	@Test
	public void groupMembersTalk() {
		// The message list holds two rows besides the messages, so one message gives a count of 3
		// with the message at position 1.
		String code = group("早上好");
		talk(Robolectric.buildActivity(GroupTalkingActivity.class, new Intent().putExtra("groupId", code)).setup(), "from group", StubServer.json("groupId", code));
	}

	@Test
	public void twoTouristsTalk() {
		store.add("chats", StubServer.json("senderId", other.optString("_id"), "receiverId", me.optString("_id"), "content", "早上好", "createdAt", "2026/11/01 09:00:00"));
		talk(Robolectric.buildActivity(SingleTalkingActivity.class, new Intent().putExtra("friendId", other.optString("_id"))).setup(), "from tourist", StubServer.json("touristId", me.optString("_id")));
	}

	@Test
	public void pullingDownShowsOlderGroupMessages() {
		// Seven messages give an initial count of 7, so 5 are shown; "3" at position 1 means the
		// newest five, "3" to "7", were loaded.
		String code = group("1", "2", "3", "4", "5", "6", "7");
		ActivityController<GroupTalkingActivity> screen = Robolectric.buildActivity(GroupTalkingActivity.class,
				new Intent().putExtra("groupId", code)).setup();
		PullToRefreshListView pull = screen.get().findViewById(R.id.online_gridView);
		ListView list = pull.getRefreshableView();
		Harness.await(() -> list.getAdapter().getCount() == 7);
		assertEquals("3", row(list, 1, R.id.sub_title));
		// The pull-down loads the remaining two older messages, bringing the count to 9 with "1"
		// first and "3" two rows later.
		pull.pull(true);
		// Advancing the looper clock by two seconds lets delayed refresh work run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Harness.await(() -> list.getAdapter().getCount() == 9);
		assertEquals("1", row(list, 1, R.id.sub_title));
		assertEquals("3", row(list, 3, R.id.sub_title));
		screen.destroy();
	}

	@Test
	public void sendingWorksAgainAfterReconnecting() {
		ActivityController<GroupTalkingActivity> screen = Robolectric.buildActivity(GroupTalkingActivity.class,
				new Intent().putExtra("groupId", group("早上好"))).setup();
		View send = screen.get().findViewById(R.id.send_button);
		Harness.await(() -> ((PullToRefreshListView) screen.get().findViewById(R.id.online_gridView)).getRefreshableView().getAdapter().getCount() == 3);
		// the connection fails for a while, then the socket connects again
		Socket chat = ReflectionHelpers.getField(screen.get(), "mSocket");
		// On this client, emitting a reserved event such as connect_error runs the socket's own
		// listeners instead of sending it, which imitates the failure locally.
		chat.emit(Socket.EVENT_CONNECT_ERROR, new Exception("timeout"));
		Harness.await(() -> !send.isEnabled());
		chat.emit(Socket.EVENT_CONNECT);
		Harness.await(send::isEnabled);
		screen.destroy();
	}

	/** A group of me and the other with the other's messages; returns its code. */
	private String group(String... messages) {
		// The pre-increment makes the first code 6001.
		String code = String.valueOf(6000 + ++groups);
		store.add("groups", StubServer.json("code", code, "name", "聊天群", "ownerId", me.optString("_id"), "members",
				new JSONArray().put(me.optString("_id")).put(other.optString("_id"))));
		for (String m : messages) {
			store.add("chats", StubServer.json("senderId", other.optString("_id"), "groupCode", code, "content", m, "createdAt", "2026/11/01 09:00:00"));
		}
		return code;
	}

	/** The screen shows the latest message, sends one to the other socket and shows the other's answer. */
	private void talk(ActivityController<? extends Activity> screen, String from, JSONObject to) {
		Activity chat = screen.get();
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.online_gridView)).getRefreshableView();
		// Three rows means the stored message has been loaded.
		Harness.await(() -> list.getAdapter().getCount() == 3);
		assertEquals("早上好", row(list, 1, R.id.sub_title));
		((TextView) chat.findViewById(R.id.message_input)).setText("你好");
		chat.findViewById(R.id.send_button).performClick();
		// A second heard entry means the server relayed the sent text to the other tourist's
		// socket.
		Harness.await(() -> heard.size() == 2);
		assertEquals(from, heard.get(1)[0]);
		assertEquals("你好", ((JSONObject) heard.get(1)[1]).optString("content"));
		assertEquals(me.optString("_id"), ((JSONObject) heard.get(1)[1]).optString("senderId"));

		// The reply goes out on the matching "to" event, for example "from group" becomes "to
		// group".
		socket.emit(from.replace("from", "to"), Store.put(to, "msg", "欢迎"));
		// Five rows means the sent message and the reply are now listed, with the reply at
		// position 3.
		Harness.await(() -> list.getAdapter().getCount() == 5);
		assertEquals("欢迎", row(list, 3, R.id.sub_title));
		assertEquals(other.optString("nickname"), row(list, 3, R.id.user_title));
		JSONArray chats = store.list("chats");
		// The store must hold the sent message second to last and the reply last.
		assertEquals("你好", chats.optJSONObject(chats.length() - 2).optString("content"));
		assertEquals(other.optString("_id"), chats.optJSONObject(chats.length() - 1).optString("senderId"));
		screen.destroy();
	}

	private static String row(ListView list, int position, int id) {
		// Passing no convert view makes the adapter build a fresh row.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
