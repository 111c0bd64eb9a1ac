/*
 * Builds the GPS navigation screen from start and end coordinates in the intent and checks the two
 * end markers, the line between them and the distance label.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MapGPSNaviTest {

	/** The way from start to end: both ends marked, a line between them, and its length. */
	@Test
	public void showsRouteFromStartToEnd() {
		Intent intent = new Intent().putExtra("StartLat", 19.93).putExtra("StartLng", 110.21)
				.putExtra("EndLat", 19.94).putExtra("EndLng", 110.21);
		MapGPSNaviActivity navi = Robolectric.buildActivity(MapGPSNaviActivity.class, intent).setup().get();
		AMap map = Harness.map(navi);
		assertEquals(2, map.getMapScreenMarkers().size());
		// Index 1 is the end marker.
		assertEquals(19.94, map.getMapScreenMarkers().get(1).getPosition().latitude, 1e-9);
		assertEquals(Arrays.asList(new LatLng(19.93, 110.21), new LatLng(19.94, 110.21)),
				map.getPolylines().get(0).getPoints());
		// 0.01 degree of latitude is about 1.112 km, which is shown with one decimal as 1.1
		// followed by the kilometre unit.
		assertEquals("1.1千米", ((TextView) navi.findViewById(R.id.lable_distance)).getText().toString());
	}
}
