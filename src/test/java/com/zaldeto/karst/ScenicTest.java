/*
 * Covers the scenic spot list and detail screens against the server data prepared before each
 * test. The list test waits for four tour spots and then broadcasts a new location through
 * IMap.ACTION_UPDATE_LOCATION. It expects a re-sorted list whose top row opens
 * ScenicDetailActivity by intent. The detail tests instead seed the screen through the static
 * ScenicDetailActivity.setScenicDetail and build it without an intent. Both screens hand the
 * chosen spot to MapActivity through its static POI list, which the tests read back with
 * MapActivity.getPoiList().
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.karst.data.PoiWrap;
import com.zaldeto.karst.data.ScenicData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScenicTest {

	@Before
	public void setUp() {
		Harness.server();
	}

	/**
	 * Reads the name label of the i-th child view, so i counts rows as they are currently laid
	 * out, not adapter positions.
	 */
	private static String rowName(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.lable_name)).getText().toString();
	}

	/** The tour spots are listed nearest first; after a move the rows follow the new order, a tap opens the spot drawn there and its 位置 button shows it on the map. */
	@Test
	public void listSortedByDistanceAndTapOpensThatSpot() {
		ScenicListActivity activity = Robolectric.buildActivity(ScenicListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_poi);
		// Rows come from the server asynchronously; the order checked next is the nearest-first
		// order before any location broadcast.
		Harness.await(() -> list.getChildCount() == 4);
		assertEquals("火山口", rowName(list, 0));
		assertEquals("火山博物馆", rowName(list, 1));
		assertEquals("熔岩隧道", rowName(list, 2));
		assertEquals("石斛种植基地", rowName(list, 3));

		// From this position the list is expected to put 熔岩隧道 first.
		activity.sendBroadcast(new Intent(IMap.ACTION_UPDATE_LOCATION).putExtra(IMap.KEY_LAT, 19.9296)
				.putExtra(IMap.KEY_LNG, 110.2169));
		// Runs main-looper work due within the next second, so the broadcast is received and the
		// list redrawn before row 0 is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String drawn = rowName(list, 0);
		assertEquals("熔岩隧道", drawn);
		// The tap lands on the row as drawn after the re-sort, so the detail must show that same
		// name, not the one at the old position.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScenicDetailActivity.class.getName(), next.getComponent().getClassName());
		ScenicDetailActivity detail = Robolectric.buildActivity(ScenicDetailActivity.class, next).setup().get();
		assertEquals(drawn, ((TextView) detail.findViewById(R.id.lable_name)).getText().toString());
		// Only the unit suffix is checked, since the distance number depends on the broadcast
		// location.
		assertTrue(((TextView) detail.findViewById(R.id.lable_distance)).getText().toString().endsWith("米"));

		list.getChildAt(0).findViewById(R.id.btn_item_loc).performClick();
		assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The locate button hands MapActivity a one-item list holding the adapter's item 0, which
		// is read back through static state.
		assertEquals(java.util.Arrays.asList(((ScenicListActivity.POIAdapter) list.getAdapter()).getItem(0)), MapActivity.getPoiList());
	}

	/** The detail's route button opens the navigation from the last location to the spot, its map button the spot on the map; back closes the screen. */
	@Test
	public void detailButtons() {
		PoiWrap pw = new PoiWrap("火山口", 19.934, 110.2135);
		// The detail reads its spot from the static state set here, which is why the activity
		// below is built without an intent.
		ScenicDetailActivity.setScenicDetail(0, pw, ScenicData.getInstance(RuntimeEnvironment.getApplication()));
		ScenicDetailActivity detail = Robolectric.buildActivity(ScenicDetailActivity.class).setup().get();
		detail.sendBroadcast(new Intent(IMap.ACTION_UPDATE_LOCATION).putExtra(IMap.KEY_LAT, 19.93)
				.putExtra(IMap.KEY_LNG, 110.21));
		// Delivers the broadcast so the detail holds 19.93, 110.21 as its last location before the
		// route button is tapped.
		shadowOf(Looper.getMainLooper()).idle();

		detail.findViewById(R.id.scenic_detail_ar_layout).performClick();
		Intent navi = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapGPSNaviActivity.class.getName(), navi.getComponent().getClassName());
		// The start coordinates come from the broadcast location and the end ones from the
		// PoiWrap, each compared within 1e-9.
		assertEquals(19.93, navi.getDoubleExtra("StartLat", 0), 1e-9);
		assertEquals(110.21, navi.getDoubleExtra("StartLng", 0), 1e-9);
		assertEquals(19.934, navi.getDoubleExtra("EndLat", 0), 1e-9);
		assertEquals(110.2135, navi.getDoubleExtra("EndLng", 0), 1e-9);

		detail.findViewById(R.id.scenic_detail_naviga_layout).performClick();
		assertEquals(MapActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The map button passes exactly the spot that was given to setScenicDetail.
		assertEquals(java.util.Arrays.asList(pw), MapActivity.getPoiList());

		detail.findViewById(R.id.back_layout).performClick();
		assertTrue(detail.isFinishing());
	}

	/** A configuration change recreates the detail with the same spot. */
	@Test
	public void detailKeepsItsSpotWhenRecreated() {
		ScenicDetailActivity.setScenicDetail(0, new PoiWrap("火山口", 19.934, 110.2135), ScenicData.getInstance(RuntimeEnvironment.getApplication()));
		// recreate() destroys and rebuilds the activity; the name is checked on the rebuilt
		// instance, not on the first one.
		ScenicDetailActivity detail = Robolectric.buildActivity(ScenicDetailActivity.class).setup().recreate().get();
		assertEquals("火山口", ((TextView) detail.findViewById(R.id.lable_name)).getText().toString());
	}

	/** A spot without images is listed with the others. */
	@Test
	public void spotWithoutImagesIsListed() {
		// A fifth tour spot with no image field is added, so the list must reach five entries.
		JSONObject spot = Harness.server().add("pois", StubServer.json("name", "火山口步道", "info", "沿口缘的步道。",
				"category", "tour", "latitude", 19.9345, "longitude", 110.2138));
		try {
			ScenicListActivity activity = Robolectric.buildActivity(ScenicListActivity.class).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.list_poi);
			// The count is taken through the adapter rather than child views, so rows that are not
			// laid out are still included.
			Harness.await(() -> list.getAdapter().getCount() == 5);
		} finally {
			// Removed in finally so the extra spot does not reach later tests, whose list expects
			// four spots.
			Harness.server().remove("pois", "_id", spot.optString("_id"));
		}
	}
}
