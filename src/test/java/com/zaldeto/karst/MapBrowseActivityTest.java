/*
 * Tests the browse map: choosing a category from the popup menu puts its POIs on the map, and
 * tapping a POI marker fills its info window. Tapping that window opens GPS navigation toward the
 * POI. A search by name also shows a POI stored without images.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapBrowseActivityTest {

	@Before
	public void setUp() {
		Harness.server();
	}

	@Test
	public void categoryShowsMarkersAndWindowOpensNavigation() {
		MapBrowseActivity activity = Robolectric.buildActivity(MapBrowseActivity.class).setup().get();
		AMap map = Harness.map(activity);
		// Tapping back_layout shows a popup menu; its food entry loads the food POIs.
		activity.findViewById(R.id.back_layout).performClick();
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.map_menu_food_layout).performClick();
		Harness.await(() -> map.getMapScreenMarkers().size() == 2);

		// Index 0 is the own-location marker and index 1 is the one food POI.
		Marker own = map.getMapScreenMarkers().get(0);
		Marker food = map.getMapScreenMarkers().get(1);
		assertEquals("火山石屋餐厅", food.getTitle());
		map.clickMarker(own); // no POI on the own-location marker: the default window
		map.clickMarker(food);
		View window = food.getInfoWindowView();
		assertEquals("火山石屋餐厅", ((TextView) window.findViewById(R.id.map_info_name)).getText().toString());
		window.findViewById(R.id.map_info_layout).performClick();
		Intent navi = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapGPSNaviActivity.class.getName(), navi.getComponent().getClassName());
		// The navigation target is the POI's own coordinates, passed as EndLat and EndLng.
		assertEquals(19.9321, navi.getDoubleExtra("EndLat", 0), 1e-9);
		assertEquals(110.2142, navi.getDoubleExtra("EndLng", 0), 1e-9);
	}

	@Test
	public void poiWithoutImagesIsShown() {
		// The POI is stored with no image fields; the search below is started by sending
		// IME_ACTION_SEND to the edit field.
		Harness.server().add("pois", StubServer.json("name", "无图凉亭", "category", "other", "latitude", 19.931, "longitude", 110.213));
		MapBrowseActivity activity = Robolectric.buildActivity(MapBrowseActivity.class).setup().get();
		AMap map = Harness.map(activity);
		EditText search = activity.findViewById(R.id.map_search_edittext);
		search.setText("无图凉亭");
		search.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Harness.await(() -> map.getMapScreenMarkers().size() == 2);
		assertEquals("无图凉亭", map.getMapScreenMarkers().get(1).getTitle());
	}
}
