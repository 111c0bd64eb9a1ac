package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class TreasureHistoryTest {

	@Test
	public void listsPastGames() {
		Store store = Harness.server();
		Harness.loggedIn(RuntimeEnvironment.getApplication());
		TreasureHistoryActivity activity = Robolectric.buildActivity(TreasureHistoryActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		Harness.await(() -> list.getAdapter().getCount() > 0);

		JSONArray games = store.list("treasures");
		int past = 0;
		for (int i = 0; i < games.length(); i++) {
			past += games.optJSONObject(i).optBoolean("offswitch") ? 1 : 0;
		}
		assertEquals(past, list.getAdapter().getCount());
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.history_item_name);
		assertEquals("火山口初探", name.getText().toString());
	}
}
