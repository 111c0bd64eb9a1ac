/*
 * Checks MapActivity as the category screen opens it: a category's POI markers, the approach
 * detail panel and its AR link, the back key leaving nested states, treasure mode, and how
 * location broadcasts and orientation events move the own marker. open() taps a tile on
 * NavigationCategoryActivity, waits for the map intent it starts, and builds the map from that
 * intent. moveTo() sends the location broadcast and drains the main looper, so the change has
 * happened when it returns. In these tests marker index 0 is the own-location marker and later
 * indexes are POIs.
 */
package com.zaldeto.karst;

import static com.zaldeto.karst.Harness.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.zaldeto.karst.data.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Harness.server();
	}

	/** The map as the category screen's tile opens it. */
	private MapActivity open(int tile) {
		// The tile starts MapActivity only after its request answers, so the intent is peeked in a
		// wait and only then taken.
		NavigationCategoryActivity nav = Robolectric.buildActivity(NavigationCategoryActivity.class).setup().get();
		nav.findViewById(tile).performClick();
		Harness.await(() -> shadowOf(nav).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MapActivity.class, shadowOf(nav).getNextStartedActivity()).setup().get();
	}

	/**
	 * Sends both halves of a press, as a device would, so the activity sees a complete back key
	 * press.
	 */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private void moveTo(double lat, double lng) {
		app.sendBroadcast(new Intent(IMap.ACTION_UPDATE_LOCATION).putExtra(IMap.KEY_LAT, lat).putExtra(IMap.KEY_LNG, lng));
		// Runs everything queued on the main looper, so the receiver's marker and trace updates
		// are done when moveTo returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void statesAndBackKey() {
		MapActivity activity = open(R.id.category_item_toilet_layout);
		// Two markers: the own marker plus the one toilet POI, whose title is checked at index 1.
		Harness.await(() -> map(activity).getMapScreenMarkers().size() == 2);
		assertEquals("景区厕所", map(activity).getMapScreenMarkers().get(1).getTitle());
		assertEquals("卫生间", ((TextView) activity.findViewById(R.id.bar_poi_title)).getText().toString());

		// The position is sent before the approach tap, so the panel is built for it.
		moveTo(19.9341, 110.2135);
		activity.findViewById(R.id.fragment_indoor_approach_layout).performClick();
		// The panel's views exist only while it is open, so their presence or absence shows its
		// state.
		Harness.await(() -> activity.findViewById(R.id.proxi_detail_name) != null);
		assertEquals("火山口", ((TextView) activity.findViewById(R.id.proxi_detail_name)).getText().toString());
		activity.findViewById(R.id.proxi_detail_ar).performClick();
		assertEquals(ActivityARAli.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The first back closes the panel but keeps the activity; the second back finishes it.
		back(activity);
		Harness.await(() -> activity.findViewById(R.id.proxi_detail_name) == null);
		assertFalse(activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());

		// startWithTreasure starts MapActivity in treasure mode from the given activity; in that
		// mode the action bar is hidden and a single back finishes it.
		MapActivity.startWithTreasure(activity);
		MapActivity treasure = Robolectric.buildActivity(MapActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		Harness.await(() -> treasure.findViewById(R.id.field_action_bar).getVisibility() == View.GONE);
		back(treasure);
		assertTrue(treasure.isFinishing());
	}

	@Test
	public void backLeavesNormalMap() {
		// A plain Activity as host shows that the treasure launch needs no particular caller.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MapActivity.startWithTreasure(host);
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		Harness.await(() -> activity.findViewById(R.id.field_action_bar).getVisibility() == View.GONE);
		// the treasure hunt goes back to the plain map
		((IMap) ReflectionHelpers.getField(activity, "_mapStateMachine")).mapGoPoiDisplay();
		Harness.await(() -> activity.findViewById(R.id.field_action_bar).getVisibility() == View.VISIBLE);
		// Back from this state finishes the activity at once rather than returning to treasure
		// mode.
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void locationAndHeadingMoveOwnMarker() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is registered before the activity is built, so the screen can
		// find and listen to it.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		// With trace display on, each location update extends the walked line drawn on the map.
		AppPreference.setShowTrace(app, true);
		MapActivity activity = open(R.id.category_item_map_img);
		Marker own = map(activity).getMapScreenMarkers().get(0);

		moveTo(19.9301, 110.2151);
		assertEquals(new LatLng(19.9301, 110.2151), own.getPosition());
		List<Polygon> trace = map(activity).getPolygons();
		// The newest polygon is the trace. It runs from the point held before this broadcast
		// (19.935703, 110.209742) to the broadcast point, with an 8-pixel stroke and no fill, so
		// it shows as a line.
		Polygon walked = trace.get(trace.size() - 1);
		assertEquals(Arrays.asList(new LatLng(19.935703, 110.209742), new LatLng(19.9301, 110.2151)), walked.getPoints());
		assertEquals(8f, walked.getStrokeWidth(), 0);
		assertEquals(0, walked.getFillColor());

		// An azimuth of 89 in values[0] turns the marker to -89, so the rotation is the negated
		// heading.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 89, 0, 0 }).build());
		assertEquals(-89f, own.getRotateAngle(), 0);
	}
}
