package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A member row that the list hands on from another member keeps no distance for the tourist's own row. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberRowTest {

	@Test
	public void ownRowShowsNoDistanceOfRecycledRow() {
		String other = "5a1b2c3d4e5f607182937001";
		JSONObject me = Harness.loggedIn(RuntimeEnvironment.getApplication());
		String code = "8" + me.optString("_id").substring(0, 5);
		Harness.server().add("groups", StubServer.json("code", code, "name", "同行", "ownerId", other,
				"members", new JSONArray().put(me.optString("_id")).put(other), "createdAt", "2026-11-06 08:00"));
		Intent intent = new Intent().putExtra("groupId", code);
		ListView list = Robolectric.buildActivity(GroupUserActivity.class, intent).setup().get().findViewById(R.id.online_gridView);
		Harness.await(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) row.findViewById(R.id.distancer_title)).getText().toString().endsWith("米以内"));
		row = list.getAdapter().getView(0, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.distancer_title)).getText().toString());
	}
}
