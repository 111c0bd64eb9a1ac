/*
 * Tests the wish wall, SpaceWishActivity, which setUp opens for a logged-in tourist once the
 * seeded wish 愿家人身体健康 is shown. Searches, refreshes, praises and new wishes go to the store, and
 * each test checks both the stored record and the rows the wall shows. Picking a picture goes
 * through an ACTION_PICK result backed by a registered content stream. Sharing starts
 * ShareWechatActivity. The WeChat user that a test sets for sharing is cleared after every test.
 */
package com.zaldeto.karst;

import static com.zaldeto.karst.Harness.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import cn.sharesdk.framework.ShareSDK;
import stubserver.Store;
import stubserver.StubServer;

/** The wish wall: list and search, a new wish with a picture, praise, share, an empty wish. */
@RunWith(RobolectricTestRunner.class)
public class SpaceWishTest {
	private Store store;
	private JSONObject me;
	/**
	 * Built in setUp and waited on until its first load shows.
	 */
	private SpaceWishActivity wall;

	@Before
	public void setUp() {
		store = Harness.server();
		me = Harness.loggedIn(RuntimeEnvironment.getApplication());
		wall = Robolectric.buildActivity(SpaceWishActivity.class).setup().get();
		Harness.await(() -> row("愿家人身体健康") != null);
	}

	@After
	public void tearDown() {
		// Clears any WeChat user a test has set, so the next test starts without one.
		ShareSDK.setWechatUser(null, null);
	}

	@Test
	public void listsSearchesAndRefreshes() {
		// The seeded wish was written by 火山石.
		assertEquals("火山石", text(row("愿家人身体健康"), R.id.writer_name));
		store.add("wishes", StubServer.json("username", "测试", "content", "无人点赞的愿望" + me.optString("_id"),
				"praiseNum", 0, "praisers", new JSONArray(), "createdAt", "2026-11-06 08:00"));
		// Searching for 家人 shows the seeded wish with its 2 praises.
		search("家人");
		assertEquals("2", text(row("愿家人身体健康"), R.id.praise_size));
		search("无人点赞的愿望" + me.optString("_id"));
		// the row that showed 2 praises now shows the unpraised wish
		assertEquals("0", text(row("无人点赞的愿望" + me.optString("_id")), R.id.praise_size));
		// An empty search followed by a refresh must bring both wishes back.
		search("");
		((PullToRefreshListView) wall.findViewById(R.id.wish_listView)).pull(true);
		Harness.await(() -> row("无人点赞的愿望" + me.optString("_id")) != null && row("愿家人身体健康") != null);
	}

	@Test
	public void writesWishWithPicture() throws Exception {
		// A temp file holding the image bytes the store keeps for space_wish_crater.png; the
		// upload must carry exactly these bytes.
		File picture = File.createTempFile("wish", ".png");
		Files.write(picture.toPath(), store.image("space_wish_crater.png"));
		wall.findViewById(R.id.wish_pic).performClick();
		Intent pick = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery result points at this content URI, whose stream is served from the temp
		// file.
		Uri picked = Uri.parse("content://gallery/images/7");
		shadowOf(wall.getContentResolver()).registerInputStreamSupplier(picked, () -> {
			try {
				return new FileInputStream(picture);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		// Delivers the pick result as the gallery would, with the URI as the intent's data.
		shadowOf(wall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		((EditText) wall.findViewById(R.id.wish_content)).setText("看一次火山日出");
		wall.findViewById(R.id.wish_send).performClick();
		Harness.await(() -> row("看一次火山日出") != null);
		assertEquals("许愿成功", ShadowToast.getTextOfLatestToast());
		JSONObject wish = store.find("wishes", "content", "看一次火山日出");
		// The stored username is the logged-in tourist's nickname.
		assertEquals(me.optString("nickname"), wish.optString("username"));
		assertEquals(600, wish.optInt("width"));
		String picUrl = wish.optString("picUrl");
		// The stored file is found by the part of picUrl after its last slash, and its bytes must
		// equal those of the picked file.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), store.image(picUrl.substring(picUrl.lastIndexOf('/') + 1)));
		// The new row shows its picture view.
		assertEquals(View.VISIBLE, row("看一次火山日出").findViewById(R.id.picurl).getVisibility());
	}

	@Test
	public void praisesOncePerTourist() {
		JSONObject wish = store.find("wishes", "content", "希望明年再来石山看火山口");
		// The praise count stored before the tap; the row must show one more afterwards.
		int before = wish.optInt("praiseNum");
		row("希望明年再来石山看火山口").findViewById(R.id.praise_img).performClick();
		Harness.await(() -> String.valueOf(before + 1).equals(text(row("希望明年再来石山看火山口"), R.id.praise_size)));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// A second tap, this time on the layout around the image, is refused.
		row("希望明年再来石山看火山口").findViewById(R.id.praise_layout).performClick();
		Harness.await(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		// The stored count has still risen by only one.
		assertEquals(before + 1, wish.optInt("praiseNum"));
	}

	@Test
	public void praisesTwoWishesAtOnce() throws Exception {
		String first = "先赞的愿望" + me.optString("_id"), second = "后赞的愿望" + me.optString("_id");
		for (String content : new String[] { first, second }) {
			store.add("wishes", StubServer.json("username", "测试", "content", content, "praiseNum", 0, "praisers", new JSONArray(),
					"createdAt", "2026-11-06 08:00"));
		}
		((PullToRefreshListView) wall.findViewById(R.id.wish_listView)).pull(true);
		Harness.await(() -> row(first) != null && row(second) != null);
		row(first).findViewById(R.id.praise_img).performClick();
		row(second).findViewById(R.id.praise_img).performClick();
		// both replies are in before the screen handles the first
		while (store.find("wishes", "content", second).optInt("praiseNum") == 0) {
			Thread.sleep(20);
		}
		// An extra half second for both replies to arrive.
		Thread.sleep(500);
		// Each row must end at 1, its own single praise.
		Harness.await(() -> "1".equals(text(row(second), R.id.praise_size)));
		assertEquals("1", text(row(first), R.id.praise_size));
	}

	@Test
	public void sharesWishToWechat() {
		ListView list = ((PullToRefreshListView) wall.findViewById(R.id.wish_listView)).getRefreshableView();
		View row = row("愿家人身体健康");
		// A tap on the row starts the share screen for that wish.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent intent = shadowOf(wall).getNextStartedActivity();
		ShareWechatActivity share = Robolectric.buildActivity(ShareWechatActivity.class, intent).setup().get();
		share.findViewById(R.id.window_share_wechat).performClick();
		// With no WeChat user set, the WeChat button reports that the client is unavailable.
		Harness.await(() -> share.getString(R.string.wechat_client_inavailable).equals(ShadowToast.getTextOfLatestToast()));
		// Once a user is set, sharing to Moments ends with a completion toast.
		ShareSDK.setWechatUser("wx-" + me.optString("_id"), "token");
		share.findViewById(R.id.window_share_wechatmoments).performClick();
		Harness.await(() -> "WechatMoments completed at ACTION_SHARE".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void refusesEmptyWish() {
		((EditText) wall.findViewById(R.id.wish_content)).setText("   ");
		wall.findViewById(R.id.wish_send).performClick();
		// Spaces only count as empty, so the send stops at the toast.
		assertEquals("请写下您的愿望", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog()); // the upload first shows a loading dialog
	}

	/**
	 * Types the query, taps search and waits for the result; an empty query is not waited on.
	 */
	private void search(String q) {
		((EditText) wall.findViewById(R.id.wish_search)).setText(q);
		wall.findViewById(R.id.wish_search_btn).performClick();
		Harness.await(() -> {
			ListView list = ((PullToRefreshListView) wall.findViewById(R.id.wish_listView)).getRefreshableView();
			// A non-empty query is done when the adapter holds 3 items and the row found for empty
			// text contains the query in its wish text.
			return q.isEmpty() || list.getAdapter().getCount() == 3 && row("") != null && text(row(""), R.id.write_msg).contains(q);
		});
	}

	/** The shown row whose wish text holds the given text, or null. */
	private View row(String content) {
		return Harness.row(((PullToRefreshListView) wall.findViewById(R.id.wish_listView)).getRefreshableView(), R.id.write_msg, content);
	}
}
