/*
 * Shows a start and an end point, passed as Intent extras, on a map, joined by a straight blue
 * line, and prints the straight-line distance between them. The MapView needs the activity's
 * lifecycle forwarded to it, which onCreate, onResume, onPause and onDestroy do.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

/**
 * 导航: 地图上显示起点到终点的路线和距离
 */
public class MapGPSNaviActivity extends Activity {

	private MapView _mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_navi);
		Intent intent = getIntent();
		// A missing extra becomes 0, putting the point at latitude 0, longitude 0.
		LatLng start = new LatLng(intent.getDoubleExtra("StartLat", 0), intent.getDoubleExtra("StartLng", 0));
		LatLng end = new LatLng(intent.getDoubleExtra("EndLat", 0), intent.getDoubleExtra("EndLng", 0));

		((TextView) findViewById(R.id.spinner_nav)).setText(R.string.main_meun_naviga_string);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}
		});

		_mapView = (MapView) findViewById(R.id.map);
		// Called before getMap so the map exists; the saved state restores the map view.
		_mapView.onCreate(savedInstanceState);
		AMap aMap = _mapView.getMap();
		aMap.addMarker(new MarkerOptions().position(start).title("起点")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_marker_blue)));
		aMap.addMarker(new MarkerOptions().position(end).title("终点")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_marker_red)));
		// One straight segment from start to end, not a route along roads.
		aMap.addPolyline(new PolylineOptions().add(start, end).color(Color.BLUE).width(10));
		// Fits both points in view with 50 pixels of padding.
		aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
				LatLngBounds.builder().include(start).include(end).build(), 50));

		// Metres; 2345 shows as 2.3 km and 800 as 800.0 m.
		double dist = AMapUtils.calculateLineDistance(start, end);
		((TextView) findViewById(R.id.lable_distance)).setText(
				dist > 1000 ? String.format("%.01f千米", dist / 1000) : String.format("%.01f米", dist));
	}

	@Override
	protected void onResume() {
		super.onResume();
		_mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		_mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_mapView.onDestroy();
	}
}
