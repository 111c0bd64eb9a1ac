/*
 * Checks the category screen's search. A name with a match opens MapActivity, with the matching
 * POIs and the title placed in MapActivity's static fields. A name without a match shows a toast.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zaldeto.karst.data.PoiWrap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationCategoryActivityTest {

	@Before
	public void setUp() {
		Harness.server();
	}

	@Test
	public void searchOpensMapWithMatches() {
		NavigationCategoryActivity activity = Robolectric.buildActivity(NavigationCategoryActivity.class).setup().get();
		EditText edit = (EditText) activity.findViewById(R.id.category_edit);
		edit.setText("石屋餐厅");
		activity.findViewById(R.id.category_search).performClick();
		// The search is answered asynchronously, so the test waits until an activity has been
		// started.
		Harness.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// MapActivity's POIs and title are static state set before it starts, so they can be
		// checked without building the map.
		List<PoiWrap> found = MapActivity.getPoiList();
		assertEquals(1, found.size());
		assertEquals("石屋餐厅", found.get(0).name);
		assertEquals(19.9321, found.get(0).lat, 1e-9);
		assertEquals(110.2142, found.get(0).lng, 1e-9);
		assertEquals("石屋餐厅", MapActivity.getPoiTitle());

		edit.setText("温泉");
		activity.findViewById(R.id.category_search).performClick();
		// For a name with no match, the test waits for the toast rather than for a started
		// activity.
		Harness.await(() -> "没有查询到相关信息!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
