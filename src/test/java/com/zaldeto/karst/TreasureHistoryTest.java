/*
 * Checks that TreasureHistoryActivity, with a logged-in user, lists the seeded past games once its
 * list has loaded.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TreasureHistoryTest {

	@Test
	public void listsPastGames() {
		Harness.server();
		Harness.loggedIn(RuntimeEnvironment.getApplication());
		TreasureHistoryActivity activity = Robolectric.buildActivity(TreasureHistoryActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		// The adapter fills asynchronously, so the test waits for a first row before it checks the
		// count.
		Harness.await(() -> list.getAdapter().getCount() > 0);
		// the one seeded game that is over; the current one is not listed
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("火山口初探", Harness.text(list.getAdapter().getView(0, null, list), R.id.history_item_name));
	}
}
