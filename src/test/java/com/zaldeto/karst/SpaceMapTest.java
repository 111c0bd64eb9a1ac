/*
 * Tests three screens: SpaceFriendsActivity puts nearby tourists on an AMap, and
 * SpaceFellowActivity puts hometown tourists there using the profile bean in its intent.
 * SpaceNewsActivity lists friends in a pull-to-refresh list. Markers are found by title through
 * marker(). A marker's snippet shows whether that tourist was already greeted, and a tap on its
 * info window either greets or shows a toast. One test holds the loads until both map screens
 * exist, to check that markers are added on the main thread.
 */
package com.zaldeto.karst;

import static com.zaldeto.karst.Harness.map;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PersonProfileBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

/** The screens that nothing starts but the manifest offers: the map versions of the tabs and the friend messages. */
@RunWith(RobolectricTestRunner.class)
public class SpaceMapTest {
	private JSONObject me;

	@Before
	public void setUp() {
		Harness.server();
		me = Harness.loggedIn(RuntimeEnvironment.getApplication());
	}

	@Test
	public void nearbyMapSaysHelloFromInfoWindow() {
		AMap map = map(Robolectric.buildActivity(SpaceFriendsActivity.class).setup().get());
		Harness.await(() -> marker(map, "椰子树") != null);
		// The tourist has not been greeted yet, so the snippet offers a greeting.
		assertEquals("打招呼", marker(map, "椰子树").getSnippet());
		map.clickInfoWindow(marker(map, "椰子树"));
		Harness.await(() -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()));
		// The greeting is stored as a chat to the tourist behind the 椰子树 marker.
		assertEquals("5a1b2c3d4e5f607182937002", Harness.server().find("chats", "senderId", me.optString("_id")).optString("receiverId"));
	}

	@Test
	public void fellowMapShowsHometownTourists() {
		// With this friends record in place before loading, the 远方客 marker reads 已打招呼 and its info
		// window only shows a toast.
		Harness.server().add("friends", StubServer.json("touristId", me.optString("_id"), "friendId", "5a1b2c3d4e5f607182937003"));
		Intent intent = new Intent().putExtra("bean", PersonProfileBean.parse(me.toString()));
		AMap map = map(Robolectric.buildActivity(SpaceFellowActivity.class, intent).setup().get());
		Harness.await(() -> marker(map, "远方客") != null);
		assertEquals("已打招呼", marker(map, "远方客").getSnippet());
		map.clickInfoWindow(marker(map, "远方客"));
		assertEquals("您已打过招呼了！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void markersArePutOnTheMapByTheMainThread() throws InterruptedException {
		// the loads (AsyncTasks; they run one after another) wait until both screens are up
		CountDownLatch hold = Harness.holdTasks();
		AMap friends = map(Robolectric.buildActivity(SpaceFriendsActivity.class).setup().get());
		Intent intent = new Intent().putExtra("bean", PersonProfileBean.parse(me.toString()));
		AMap fellows = map(Robolectric.buildActivity(SpaceFellowActivity.class, intent).setup().get());
		hold.countDown();
		// Waits for the held tasks to finish; the main looper is not idled before the counts below
		// are taken.
		Harness.awaitTasks();
		// both loads have ended and the main looper has not run since: only the own-location markers
		assertEquals(1, friends.getMapScreenMarkers().size());
		assertEquals(1, fellows.getMapScreenMarkers().size());
		// The tourists' markers are expected only after this further wait.
		Harness.await(() -> marker(friends, "椰子树") != null && marker(fellows, "远方客") != null);
	}

	@Test
	public void failedRefreshClosesHeaderAndSaysSo() {
		((JCApplication) RuntimeEnvironment.getApplication()).setToken("stale");
		SpaceNewsActivity news = Robolectric.buildActivity(SpaceNewsActivity.class).setup().get();
		PullToRefreshListView list = news.findViewById(R.id.friends_listView);
		list.pull(true);
		// The header must close even though the refresh failed, and the failure toast follows.
		Harness.await(() -> !list.isHeaderShown());
		assertEquals("网络不通,请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsScreenListsFriends() {
		Harness.server().add("friends", StubServer.json("touristId", me.optString("_id"), "friendId", "5a1b2c3d4e5f607182937001"));
		SpaceNewsActivity news = Robolectric.buildActivity(SpaceNewsActivity.class).setup().get();
		PullToRefreshListView list = news.findViewById(R.id.friends_listView);
		Harness.await(() -> Harness.row(list.getRefreshableView(), R.id.text_name, "火山石") != null);
	}

	/**
	 * Linear search by marker title; returns null when no marker on screen has that title.
	 */
	private static Marker marker(AMap map, String title) {
		for (Marker marker : map.getMapScreenMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		return null;
	}
}
