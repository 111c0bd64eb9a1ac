/*
 * Checks that a GPS fix from the location service moves the map screen's marker and decides the
 * order of the scenic list. A map screen is built, the service is created, and a fix is fed
 * through the shadow LocationManager. The marker must sit exactly at the fix, and the nearest
 * place must be listed first.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.zaldeto.karst.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	@Test
	public void locationUpdateReachesTheScreens() {
		Harness.server();
		MapBrowseActivity map = Robolectric.buildActivity(MapBrowseActivity.class).setup().get();
		// The map screen already exists when the service starts, so it can receive the fix.
		Robolectric.buildService(LocationService.class).create();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(19.9331);
		location.setLongitude(110.2119);
		// Robolectric's LocationManager shadow hands the fix to the registered listeners.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
		// Listeners post to the main looper, so it is idled before the marker is read.
		shadowOf(Looper.getMainLooper()).idle();
		LatLng marker = Harness.map(map).getMapScreenMarkers().get(0).getPosition();
		assertEquals(19.9331, marker.latitude, 1e-9);
		assertEquals(110.2119, marker.longitude, 1e-9);

		// The fix is the museum's spot: the scenic list's first sort starts from it, not from the config's centre.
		ListView list = Robolectric.buildActivity(ScenicListActivity.class).setup().get().findViewById(R.id.list_poi);
		// Four rows means the list has been loaded and sorted.
		Harness.await(() -> list.getChildCount() == 4);
		assertEquals("火山博物馆", Harness.text(list.getChildAt(0), R.id.lable_name));
	}
}
