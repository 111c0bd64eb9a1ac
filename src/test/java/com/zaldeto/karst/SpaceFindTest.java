/*
 * Exercises SpaceFindActivity, whose type extra picks the tab: 1 for friend messages, 2 for nearby
 * tourists, 3 for fellows from the same hometown. Each test logs a tourist in first and starts the
 * screen through start(), which passes the type and that tourist's profile as a PersonProfileBean.
 * Rows are then found by their name text in the pull-to-refresh list. New records are added
 * straight to the store and show up either after list(find).pull(true) or after a pause and
 * resume, depending on what each reload covers. Names suffixed with the tourist's id tell the
 * added rows apart.
 */
package com.zaldeto.karst;

import static com.zaldeto.karst.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PersonProfileBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** The three tabs of the find screen (friend messages, nearby tourists, fellows) and the city filter. */
@RunWith(RobolectricTestRunner.class)
public class SpaceFindTest {
	/**
	 * The Store that the screen's requests read, set fresh in setUp before each test.
	 */
	private Store store;
	/**
	 * The logged-in tourist's record; it supplies the id used in added records and the profile
	 * passed to the screen.
	 */
	private JSONObject me;

	@Before
	public void setUp() {
		store = Harness.server();
		me = Harness.loggedIn(RuntimeEnvironment.getApplication());
	}

	@Test
	public void listsNearbyTouristsAndRefreshes() {
		SpaceFindActivity find = start(2).get();
		Harness.await(() -> row(find, R.id.sky_name, "椰子树") != null);
		// A nearby row shows digits followed by 米以内, such as 300米以内; 远方客 must not be among the
		// nearby rows.
		assertTrue(text(row(find, R.id.sky_name, "火山石"), R.id.sky_msg).matches("\\d+米以内"));
		assertNull(row(find, R.id.sky_name, "远方客"));
		// The new tourist gets a track close to the others, so the refresh counts it as nearby.
		JSONObject near = store.add("tourists", StubServer.json("nickname", "新来的" + me.optString("_id"), "gender", "male"));
		store.add("tracks", StubServer.json("touristId", near.optString("_id"), "lat", 19.9327, "lng", 110.2151));
		// pull(true) starts a refresh as if the user had pulled the list.
		list(find).pull(true);
		Harness.await(() -> row(find, R.id.sky_name, "新来的" + me.optString("_id")) != null);
	}

	@Test
	public void saysHelloOnce() {
		SpaceFindActivity find = start(2).get();
		Harness.await(() -> row(find, R.id.sky_name, "火山石") != null);
		// The greeting is stored as a chat from the logged-in tourist, and the button then
		// switches to the has_say_hello drawable.
		row(find, R.id.sky_name, "火山石").findViewById(R.id.say_hello).performClick();
		Harness.await(() -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()));
		ImageView hello = row(find, R.id.sky_name, "火山石").findViewById(R.id.say_hello);
		assertEquals(R.drawable.has_say_hello, shadowOf(hello.getDrawable()).getCreatedFromResId());
		JSONObject chat = store.find("chats", "senderId", me.optString("_id"));
		assertEquals("5a1b2c3d4e5f607182937001", chat.optString("receiverId"));
		// The second tap comes after a refresh has ended, so the already-greeted state must hold
		// for the reloaded rows too.
		list(find).pull(true);
		Harness.await(() -> !list(find).isHeaderShown());
		row(find, R.id.sky_name, "火山石").findViewById(R.id.say_hello).performClick();
		assertEquals("您已打过招呼了！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void filtersFellowsByCity() {
		SpaceFindActivity find = start(2).get();
		// The city filter bar is hidden on the nearby tab and only shows once the fellow tab is
		// chosen.
		assertEquals(View.GONE, find.findViewById(R.id.top_screening_layout).getVisibility());
		find.findViewById(R.id.space_menu_fellow_text).performClick();
		assertEquals(View.VISIBLE, find.findViewById(R.id.top_screening_layout).getVisibility());
		Harness.await(() -> row(find, R.id.sky_name, "远方客") != null);
		// The fellow list is filtered by hometown city; 椰子树 appears only after 广东 is picked below.
		assertNull(row(find, R.id.sky_name, "椰子树"));
		// a new fellow (far away, so no nearby list shows it) appears on a refresh
		JSONObject fellow = store.add("tourists", StubServer.json("nickname", "同乡" + me.optString("_id"), "gender", "male", "hometown", "海南"));
		store.add("tracks", StubServer.json("touristId", fellow.optString("_id"), "lat", 39.9, "lng", 116.4));
		list(find).pull(true);
		Harness.await(() -> row(find, R.id.sky_name, "同乡" + me.optString("_id")) != null);
		// a fellow greeted once is not greeted again
		row(find, R.id.sky_name, "同乡" + me.optString("_id")).findViewById(R.id.say_hello).performClick();
		row(find, R.id.sky_name, "同乡" + me.optString("_id")).findViewById(R.id.say_hello).performClick();
		assertEquals("您已打过招呼了！", ShadowToast.getTextOfLatestToast());
		find.findViewById(R.id.top_screening_text).performClick();
		Harness.await(() -> find.findViewById(R.id.activity_city_listview) != null);
		((ListView) find.findViewById(R.id.activity_city_listview)).performItemClick(null, 18, 0); // 广东
		Harness.await(() -> row(find, R.id.sky_name, "椰子树") != null);
		// The chosen city replaces the filter bar's text.
		assertEquals("广东", text(find, R.id.top_screening_text));
		assertNull(row(find, R.id.sky_name, "远方客"));
		find.findViewById(R.id.top_screening_layout).performClick();
		Harness.await(() -> find.findViewById(R.id.activity_city_listview) != null);
		((ListView) find.findViewById(R.id.activity_city_listview)).performItemClick(null, 25, 0); // 西藏
		// When no fellow comes from the chosen city, the status layout shows instead of rows.
		Harness.await(() -> find.findViewById(R.id.statu_layout).getVisibility() == View.VISIBLE);
		assertEquals("没有发现老乡", text(find, R.id.statu_text));
	}

	@Test
	public void listsFriendMessagesAndGroup() {
		// The group code below is 7 plus the first five characters of this id, so an id beginning
		// 5a1b2 gives 75a1b2.
		String id = me.optString("_id"), friend = "5a1b2c3d4e5f607182937002";
		store.add("friends", StubServer.json("touristId", id, "friendId", friend, "createdAt", "2026-11-06 09:00"));
		store.add("chats", StubServer.json("senderId", friend, "receiverId", id, "content", "一起去火山口吗", "createdAt", "2026-11-06 09:01"));
		ActivityController<SpaceFindActivity> controller = start(1);
		SpaceFindActivity find = controller.get();
		Harness.await(() -> row(find, R.id.text_name, "椰子树") != null);
		// A friend row shows that friend's latest chat.
		assertEquals("一起去火山口吗", text(row(find, R.id.text_name, "椰子树"), R.id.text_msg));
		// The group entry's layout becomes visible once the friends have loaded.
		Harness.await(() -> find.findViewById(R.id.friend_add_group).getVisibility() == View.VISIBLE);
		store.add("chats", StubServer.json("senderId", friend, "receiverId", id, "content", "在门口等你", "createdAt", "2026-11-06 09:03"));
		list(find).pull(true);
		// After the second chat, the friend's row shows a count of 2 together with the newer
		// content.
		Harness.await(() -> "2".equals(text(row(find, R.id.text_name, "椰子树"), R.id.msg_num)));
		assertEquals("在门口等你", text(row(find, R.id.text_name, "椰子树"), R.id.text_msg));
		// the group entry is reloaded when the screen shows again (a refresh reloads the friends only)
		store.add("groups", StubServer.json("code", "7" + id.substring(0, 5), "name", "石山一日游", "ownerId", friend,
				"members", new JSONArray().put(friend).put(id), "createdAt", "2026-11-06 08:00"));
		store.add("chats", StubServer.json("senderId", friend, "groupCode", "7" + id.substring(0, 5), "content", "集合啦", "createdAt", "2026-11-06 09:02"));
		controller.pause().resume();
		// The group's name row appears, with 集合啦 as its latest chat.
		Harness.await(() -> find.findViewById(R.id.friend_group_name).getVisibility() == View.VISIBLE);
		assertEquals("集合啦", text(find, R.id.group_msg));
		find.findViewById(R.id.friend_group_name).performClick();
		// A tap on the group passes its code as the groupId extra.
		assertEquals("7" + id.substring(0, 5), shadowOf(find).getNextStartedActivity().getStringExtra("groupId"));
		ListView rows = list(find).getRefreshableView();
		View row = row(find, R.id.text_name, "椰子树");
		// The item click needs the row's adapter position, which is taken from getPositionForView.
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		Intent chat = shadowOf(find).getNextStartedActivity();
		assertEquals(SingleTalkingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend, chat.getStringExtra("friendId"));
	}

	@Test
	public void showsAvatarsOfAnotherHost() {
		// the stand-in refuses a token sent over http, so such an avatar shows only when no token goes with it
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a reply that is no image gives no bitmap
		JSONObject other = store.add("tourists", StubServer.json("nickname", "外站" + me.optString("_id"), "gender", "male",
				"hometown", "海南", "avatar", "http://panorama.example/app/images/avatar_default.png"));
		store.add("tracks", StubServer.json("touristId", other.optString("_id"), "lat", 19.9327, "lng", 110.2151));
		store.add("friends", StubServer.json("touristId", me.optString("_id"), "friendId", other.optString("_id"), "createdAt", "2026-11-06 09:00"));
		for (int type = 1; type <= 3; type++) { // friends, nearby, fellows
			SpaceFindActivity find = start(type).get();
			// Friend rows hold names in text_name; the other two tabs use sky_name.
			int name = type == 1 ? R.id.text_name : R.id.sky_name;
			Harness.await(() -> row(find, name, "外站" + me.optString("_id")) != null);
			ImageView avatar = row(find, name, "外站" + me.optString("_id")).findViewById(R.id.Qr_code);
			// -1 means the shown drawable was not made from a resource, so a loaded bitmap has
			// replaced any resource placeholder.
			Harness.await(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
		}
	}

	@Test
	public void endsRefreshWhenFriendsFail() {
		SpaceFindActivity find = start(1).get();
		Harness.await(() -> find.findViewById(R.id.friend_add_group).getVisibility() == View.VISIBLE);
		((JCApplication) RuntimeEnvironment.getApplication()).setToken("expired");
		list(find).pull(true);
		Harness.await(() -> !list(find).isHeaderShown());
	}

	@Test
	public void keepsFellowsAndCityListOnRecreate() {
		// Type 3 opens the fellow tab directly.
		ActivityController<SpaceFindActivity> controller = start(3);
		controller.get().findViewById(R.id.top_screening_text).performClick();
		Harness.await(() -> controller.get().findViewById(R.id.activity_city_listview) != null);
		// The screen is recreated while the city list is open; the rebuilt screen must still load
		// fellows and offer the city list.
		SpaceFindActivity find = controller.recreate().get();
		Harness.await(() -> row(find, R.id.sky_name, "远方客") != null);
		((ListView) find.findViewById(R.id.activity_city_listview)).performItemClick(null, 18, 0); // 广东
		Harness.await(() -> row(find, R.id.sky_name, "椰子树") != null);
		// Picking a city closes the city list.
		assertNull(find.findViewById(R.id.activity_city_listview));
	}

	/**
	 * Builds the intent for the given tab type with the logged-in tourist's profile parsed from
	 * its JSON; setup() then takes the activity through create, start and resume.
	 */
	private ActivityController<SpaceFindActivity> start(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpaceFindActivity.class)
				.putExtra("type", type).putExtra("bean", PersonProfileBean.parse(me.toString()));
		return Robolectric.buildActivity(SpaceFindActivity.class, intent).setup();
	}

	/**
	 * The pull-to-refresh list that all three tabs use.
	 */
	private static PullToRefreshListView list(SpaceFindActivity find) {
		return find.findViewById(R.id.friends_listView);
	}

	/**
	 * A row of the list matched by the text in the given view id; the tests treat null as not
	 * shown.
	 */
	private static View row(SpaceFindActivity find, int id, String text) {
		return Harness.row(list(find).getRefreshableView(), id, text);
	}
}
