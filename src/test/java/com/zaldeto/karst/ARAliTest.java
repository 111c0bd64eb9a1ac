/*
 * Drives the AR screen end to end under Robolectric. A shadow rotation sensor supplies orientation
 * and a location broadcast supplies position, and the test checks which markers show and where
 * they sit, then the target label and arrow after a tap.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.zaldeto.karst.data.JCAliPOIDataSource;
import com.zaldeto.karst.data.PoiWrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ARAliTest {

	/** Markers show where the camera looks: the POI ahead is centred, the one aside hidden; a tapped POI east of here gets the arrow straight ahead. */
	@Test
	public void arViewPlacesPoiAheadOfTheDevice() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowSensorManager sensors = shadowOf((SensorManager) from.getSystemService(Context.SENSOR_SERVICE));
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		// Added before the AR screen is created, so the sensor is present from its start.
		sensors.addSensor(rotation);
		PoiWrap north = new PoiWrap("火山口", 19.9346, 110.215);
		PoiWrap east = new PoiWrap("石斛种植基地", 19.9326, 110.21712);
		// made at a guessed place: the markers are rebuilt at the first location
		ActivityARAli.startWithDataSource(from, new JCAliPOIDataSource(from, new LatLng(19.9, 110.2),
				new ArrayList<PoiWrap>(Arrays.asList(north, east))), true);
		// The AR activity is built from the intent that startWithDataSource issued.
		ActivityARAli ar = Robolectric.buildActivity(ActivityARAli.class, shadowOf(from).getNextStartedActivity()).setup().get();
		// This position shares north's longitude and east's latitude: north lies 0.002° of
		// latitude due north and east 0.00212° of longitude due east, each roughly 222 m away.
		ar.sendBroadcast(new Intent(IMap.ACTION_UPDATE_LOCATION).putExtra(IMap.KEY_LAT, 19.9326).putExtra(IMap.KEY_LNG, 110.215));
		// Runs the broadcast receiver and whatever it posts, so the markers are rebuilt before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		FrameLayout field = (FrameLayout) ar.findViewById(R.id.field_markers);
		// One marker view per POI.
		assertEquals(2, field.getChildCount());

		// held upright, camera facing north
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
				.setValues(new float[] {0.70710677f, 0, 0, 0.70710677f}).build());
		View northView = north.armarker.getLayout();
		View eastView = east.armarker.getLayout();
		assertEquals(View.VISIBLE, northView.getVisibility());
		assertEquals(field.getWidth() / 2f, northView.getX(), 1);
		assertEquals(View.INVISIBLE, eastView.getVisibility());

		// turned to face east
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
				.setValues(new float[] {0.5f, -0.5f, -0.5f, 0.5f}).build());
		assertEquals(View.INVISIBLE, northView.getVisibility());
		assertEquals(View.VISIBLE, eastView.getVisibility());
		assertEquals(field.getWidth() / 2f, eastView.getX(), 1);
		eastView.findViewById(R.id.lable_name).performClick();
		// About 222 m away, so the label is expected to show the name, two spaces and a 2,
		// matching that distance.
		assertTrue(((TextView) ar.findViewById(R.id.lable_target)).getText().toString().startsWith("石斛种植基地  2"));
		// Arrow rotation must be within 2 degrees of 0, since the target lies in the direction the
		// device now faces.
		assertEquals(0, ar.findViewById(R.id.img_arrow).getRotation(), 2);
	}
}
