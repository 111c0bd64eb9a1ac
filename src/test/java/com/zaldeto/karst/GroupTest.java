/*
 * Covers the group screens against the stub server: creating from the hub, joining by typed number
 * or by a scanned QR code, viewing info and members, leaving, removing a member and dissolving.
 * Group records are written straight into the shared store with codes from a static counter. The
 * screens are driven by clicks and Robolectric's activity results. Which tourist the app acts as
 * depends on who logged in last, or on logIn, which rewrites the "user" preferences. Membership
 * checks read the group object returned by store.add, so they pass only if the server updates that
 * object in place.
 */
package com.zaldeto.karst;

import static com.zaldeto.karst.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** Groups: create, join by number and by QR code, info and members, leave, remove a member, dissolve. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
	/**
	 * Shared by group() and the broken group, so codes run 5001, 5002, … without repeats in the
	 * shared store.
	 */
	private static int groups;
	private Store store;

	@Before
	public void setUp() {
		store = Harness.server();
	}

	@Test
	public void createsGroupFromHub() {
		JSONObject me = Harness.loggedIn(RuntimeEnvironment.getApplication());
		GroupActivity hub = Robolectric.buildActivity(GroupActivity.class).setup().get();
		hub.findViewById(R.id.tvCreate).performClick();
		// The hub only records the intent it started; the create screen is built from that intent.
		Intent started = shadowOf(hub).getNextStartedActivity();
		GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class, started).setup().get();
		create.findViewById(R.id.submit).performClick();
		// Submitting with an empty name must be rejected with a toast before anything is stored.
		assertEquals("群名称不能为空", ShadowToast.getTextOfLatestToast());
		type(create, R.id.groupName, "火山口一日游");
		type(create, R.id.groupDesc, "周六上午集合");
		create.findViewById(R.id.submit).performClick();
		Harness.await(create::isFinishing);
		JSONObject group = store.find("groups", "name", "火山口一日游");
		assertEquals(me.optString("_id"), group.optString("ownerId"));
		// The server stores the description under the key "descripton", spelled that way.
		assertEquals("周六上午集合", group.optString("descripton"));
		assertEquals(1, shadowOf(create).getResultCode());
		// Returning result 1 to the hub must make it finish as well.
		shadowOf(hub).receiveResult(started, 1, new Intent());
		assertTrue(hub.isFinishing());
	}

	@Test
	public void joinsByNumberOnce() {
		// The owner logs in first and "me" second, so the app joins as "me".
		JSONObject group = group(Harness.loggedIn(RuntimeEnvironment.getApplication()));
		JSONObject me = Harness.loggedIn(RuntimeEnvironment.getApplication());
		GroupAddActivity add = join(group.optString("code"));
		Harness.await(add::isFinishing);
		// A successful join finishes the screen with result code 2.
		assertEquals(2, shadowOf(add).getResultCode());
		assertTrue(group.optJSONArray("members").toString().contains(me.optString("_id")));

		// A second join of the same group must show a toast and leave the screen open.
		GroupAddActivity again = join(group.optString("code"));
		Harness.await(() -> "您已在该群中".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		// "1" is below every generated code, so no such group exists.
		join("1");
		Harness.await(() -> "该群不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void joinsByScanningTheGroupsQrCode() throws Exception {
		JSONObject owner = Harness.loggedIn(RuntimeEnvironment.getApplication());
		JSONObject group = group(owner);
		GroupQcoderActivity shown = Robolectric.buildActivity(GroupQcoderActivity.class, withGroup(group)).setup().get();
		ImageView image = shown.findViewById(R.id.tvCreate);
		// The placeholder image is replaced once the QR bitmap is ready, which is the sign to read
		// it.
		Harness.await(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.default_head);
		// the picture it shows
		Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
		JSONObject me = Harness.loggedIn(RuntimeEnvironment.getApplication());
		GroupAddActivity add = Robolectric.buildActivity(GroupAddActivity.class).setup().get();
		add.findViewById(R.id.scan).performClick();
		Intent started = shadowOf(add).getNextStartedActivity();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
		// the camera's preview frame (NV21: luminance, then chroma) shows the QR code
		Camera.Parameters parameters = capture.camera.getParameters();
		// The preview size must match the bitmap so the decoder reads the frame with the same
		// width and height.
		parameters.setPreviewSize(qr.getWidth(), qr.getHeight());
		capture.camera.setParameters(parameters);
		// NV21 takes width times height luminance bytes plus half as many for chroma, so a 200×200
		// image needs 60000 bytes. The chroma bytes stay zero.
		byte[] frame = new byte[qr.getWidth() * qr.getHeight() * 3 / 2];
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				// The low byte of an ARGB pixel is blue; in a black-and-white image it equals the
				// brightness, 0 for black and 255 for white.
				frame[y * qr.getWidth() + x] = (byte) (qr.getPixel(x, y) & 0xFF);
			}
		}
		shadowOf(capture.camera).invokePreviewCallback(frame);
		Harness.await(capture::isFinishing);
		assertEquals(2, shadowOf(capture).getResultCode());
		assertTrue(group.optJSONArray("members").toString().contains(me.optString("_id")));
		// Passing result 2 back to the add screen must finish it too.
		shadowOf(add).receiveResult(started, 2, new Intent());
		assertTrue(add.isFinishing());
	}

	@Test
	public void showsInfoAndMembersToOwner() {
		JSONObject member = Harness.loggedIn(RuntimeEnvironment.getApplication());
		// The owner logs in last, so the app views the group as its owner.
		JSONObject owner = Harness.loggedIn(RuntimeEnvironment.getApplication());
		JSONObject group = group(owner, member);
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, withGroup(group)).setup().get();
		Harness.await(() -> text(info, R.id.info_label_text).equals(group.optString("code")));
		// Two members: the owner and one member.
		assertEquals("2", text(info, R.id.member_label_text));
		assertEquals("周末同游", text(info, R.id.desc_label_text));
		// The owner is offered to dissolve the group rather than leave it.
		assertEquals("解散群", text(info, R.id.dis_label_text));

		GroupUserActivity users = Robolectric.buildActivity(GroupUserActivity.class, withGroup(group)).setup().get();
		ListView list = users.findViewById(R.id.online_gridView);
		Harness.await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(member.optString("nickname"), text(row, R.id.user_title));
		// The remove button is visible on the row for the owner.
		assertEquals(View.VISIBLE, row.findViewById(R.id.edit).getVisibility());
		// a member's row shows the distance; handed on to the owner's own row, it keeps none
		View other = list.getAdapter().getView(1, null, list);
		assertTrue(text(other, R.id.distancer_title).endsWith("米以内"));
		assertEquals("", text(list.getAdapter().getView(0, other, list), R.id.distancer_title));
	}

	@Test
	public void failedMemberListSaysSo() {
		Harness.loggedIn(RuntimeEnvironment.getApplication());
		// a group the server cannot list (no member list kept): it answers with an error status
		JSONObject broken = store.add("groups", StubServer.json("code", String.valueOf(5000 + ++groups), "name", "石山游伴"));
		Robolectric.buildActivity(GroupUserActivity.class, withGroup(broken)).setup();
		Harness.await(() -> "网络正在加载中，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void memberLeavesOwnerRemovesThenDissolves() {
		JSONObject leaver = Harness.loggedIn(RuntimeEnvironment.getApplication());
		JSONObject removed = Harness.loggedIn(RuntimeEnvironment.getApplication());
		// The owner logs in last, but logIn switches the app's identity before each screen.
		JSONObject owner = Harness.loggedIn(RuntimeEnvironment.getApplication());
		JSONObject group = group(owner, leaver, removed);
		String code = group.optString("code");

		logIn(leaver);
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, withGroup(group)).setup().get();
		// A non-owner is offered to leave the group.
		Harness.await(() -> text(info, R.id.dis_label_text).equals("退群"));
		info.findViewById(R.id.dis_label_text).performClick();
		Harness.await(info::isFinishing);
		assertEquals(1, shadowOf(info).getResultCode());
		// After leaving, the members are the owner and the remaining member, in their original
		// order.
		assertEquals(new JSONArray().put(owner.optString("_id")).put(removed.optString("_id")).toString(),
				group.optJSONArray("members").toString());

		logIn(owner);
		GroupUserActivity users = Robolectric.buildActivity(GroupUserActivity.class, withGroup(group)).setup().get();
		ListView list = users.findViewById(R.id.online_gridView);
		Harness.await(() -> list.getAdapter() != null);
		// The owner's list shows the remaining member at position 1; clicking its remove button
		// deletes that member.
		list.getAdapter().getView(1, null, list).findViewById(R.id.edit).performClick();
		Harness.await(() -> "已删除1位成员".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(new JSONArray().put(owner.optString("_id")).toString(), group.optJSONArray("members").toString());

		GroupInfoActivity dissolve = Robolectric.buildActivity(GroupInfoActivity.class, withGroup(group)).setup().get();
		Harness.await(() -> text(dissolve, R.id.dis_label_text).equals("解散群"));
		dissolve.findViewById(R.id.dis_label_text).performClick();
		Harness.await(dissolve::isFinishing);
		// A dissolved group is removed from the store entirely.
		assertNull(store.find("groups", "code", code));
	}

	/** A group of the owner and members in the store, with a code no created group takes. */
	private JSONObject group(JSONObject owner, JSONObject... members) {
		// The owner's id comes first in the member list.
		JSONArray ids = new JSONArray().put(owner.optString("_id"));
		for (JSONObject m : members) {
			ids.put(m.optString("_id"));
		}
		return store.add("groups", StubServer.json("code", String.valueOf(5000 + ++groups), "name", "石山游伴",
				"descripton", "周末同游", "ownerId", owner.optString("_id"), "members", ids, "createdAt", "2026-11-01 09:00"));
	}

	private static GroupAddActivity join(String code) {
		GroupAddActivity add = Robolectric.buildActivity(GroupAddActivity.class).setup().get();
		// The join screen reads the group number from the field with the id groupName.
		type(add, R.id.groupName, code);
		add.findViewById(R.id.ok).performClick();
		return add;
	}

	/** The app as that tourist, logged in again. */
	private void logIn(JSONObject tourist) {
		// Only the stored preferences change here, and commit writes them before the next screen
		// reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("token", store.login(tourist))
				.putString("userId", tourist.optString("_id")).commit();
	}

	private static Intent withGroup(JSONObject group) {
		// The "groupId" extra carries the group's code, not its "_id".
		return new Intent().putExtra("groupId", group.optString("code"));
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
