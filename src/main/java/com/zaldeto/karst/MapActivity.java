/*
 * Shows an AMap map in one of two modes, POI list or treasure, chosen through static fields that
 * the static start methods set before launching the activity and that other code reads back
 * through the static getters. onCreate builds the map, the location marker and the orientation
 * sensor, then the MapStateMachine, which is started only once the map reports it has loaded.
 * While resumed, location broadcasts move the marker and are passed to the state machine, and
 * orientation events rotate the marker. Marker taps and the back key are handed to the state
 * machine.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zaldeto.karst.data.PoiWrap;
import com.zaldeto.karst.statemachine.MapStateMachine;

import java.util.List;

public class MapActivity extends Activity implements LocationSource,
		AMap.OnMarkerClickListener, AMap.OnMapLongClickListener,
		AMap.OnMapClickListener, AMap.OnMapLoadedListener,
		SensorEventListener {

	private MapView _mapView;
	private AMap _aMap;

	private OnLocationChangedListener _locListener;
	private Marker _locMarker;
	
	private static final int TIME_SENSOR = 100;
	private SensorManager _sensorManager;
	private Sensor _sensor;
	private float _angle;
	private long _lastTime = 0;
	
	private MapStateMachine _mapStateMachine;
	
	private FragmentManager _fragmentManager;
	
	private BroadcastReceiver _receiver;
	private IntentFilter _intentFilterLocation;
	
	// 地图类型
	private static final int TYPE_POI = 0;
	private static final int TYPE_TREASURE = 1;
	/**
	 * Static, so the mode outlives any one instance and defaults to treasure until startWithPOI
	 * changes it; goExit and onDestroy do not reset it.
	 */
	private static int _type = TYPE_TREASURE;

	private static List<PoiWrap> _poiList;
	private static String _title;

	/**
	 * 显示POI  type = poi
	 */
	public static void startWithPOI(Context context, List<PoiWrap> poiList, String title) {
		// The data goes in static fields rather than intent extras, so it must be set before
		// startActivity for the new instance to see it.
		_type = TYPE_POI;
		_poiList = poiList;
		_title = title;
		
		Intent intent = new Intent(context, MapActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 宝藏 type = treasure
	 */
	public static void startWithTreasure(Context context) {
		_type = TYPE_TREASURE;
		// Only the list is cleared; a title from an earlier POI launch stays readable through
		// getPoiTitle.
		_poiList = null;
		
		Intent intent = new Intent(context, MapActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 是否正在显示poi列表
	 */
	public static boolean isPOIDisplay() {
		return MapActivity._type == TYPE_POI;
	}
	
	public static boolean isTreature() {
		return MapActivity._type == TYPE_TREASURE;
	}
	
	/**
	 * 取得当前显示的poi列表
	 */
	public static List<PoiWrap> getPoiList() {
		return MapActivity._poiList;
	}
	
	/**
	 * 取得当前 poi列表标题
	 */
	public static String getPoiTitle() {
		return MapActivity._title;
	}
	
	/**
	 * 退出
	 */
	public void goExit() {
		// _cleanStatic clears just the POI list, so the mode and title persist after exit.
		_cleanStatic();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ali_map);

		// 初始化地图
		_initAMap(savedInstanceState);
		
		// 初始化状态机
		_initStateMachine();
		
		// receiver
		_receiver = new LocationReceiver();
		_intentFilterLocation = new IntentFilter(IMap.ACTION_UPDATE_LOCATION);
	}

	@Override
	protected void onResume() {
		super.onResume();
		_mapView.onResume();
		
		// Registered in onResume and unregistered in onPause, so location updates arrive only
		// while the activity is in the foreground.
		registerReceiver(_receiver, _intentFilterLocation);
		
		_registerSensorListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		_mapView.onPause();
		
		unregisterReceiver(_receiver);

		_unRegisterSensorListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		_mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Drops the map's location listener before the map view is destroyed.
		 this.deactivate();
		_mapView.onDestroy();
		_cleanStatic();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when the state machine reports it popped a step; otherwise the
		// default handling, usually finishing the activity, runs.
		if (KeyEvent.KEYCODE_BACK == keyCode &&  _mapStateMachine.backStack()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//---------------------------------------------------------------------------------------
	// SensorEventListener

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Events within TIME_SENSOR (100 ms) of the last applied rotation are dropped; _lastTime
		// moves only when a rotation is actually applied.
		if (System.currentTimeMillis() - _lastTime < TIME_SENSOR) {
			return;

		} else {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ORIENTATION:
				float x = event.values[SensorManager.DATA_X];

				// Adds the display rotation to the heading and wraps it into -180..180, e.g.
				// heading 350 at 90 gives 440 % 360 = 80, and heading 200 at 0 gives 200, then
				// -160.
				x = (x + _getScreenRotationOnPhone()) % 360;
				if (x > 180)
					x -= 360;
				else if (x < -180)
					x += 360;

				// Changes under 3 degrees are ignored, and break skips the _lastTime update, so
				// the next event is not throttled.
				if (Math.abs(_angle - x) < 3) {
					break;
				}

				_angle = x;

				if (_locMarker != null)
					_locMarker.setRotateAngle(-_angle);

				_lastTime = System.currentTimeMillis();
			}
		}
	}

	//---------------------------------------------------------------------------------------
	// LocationSource
	
	@Override
	public void activate(OnLocationChangedListener listener) {
		_locListener = listener;
	}

	@Override
	public void deactivate() {
		_locListener = null;
	}

	//-------------------------------------------------------------------------
	// 地图点击事件处理
	
	@Override
	public void onMapLongClick(LatLng loc) {
	}

	@Override
	public void onMapClick(LatLng loc) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Casts the marker's attached object to PoiWrap; returning false leaves the map's default
		// marker-click handling to run too.
		PoiWrap pw = (PoiWrap) marker.getObject();
		_mapStateMachine.mapRouteTo(pw, false);
		return false;
	}
	
	//---------------------------------------------------------------------------------------
	// Private method

	private void _initAMap(Bundle savedInstanceState) {

		_mapView = (MapView) findViewById(R.id.map);
		_mapView.onCreate(savedInstanceState);
		// The marker and sensor fields are created only along with the map, inside _setUpMap.
		if (_aMap == null) {
			_aMap = _mapView.getMap();
			_setUpMap();
		}
	}

	private void _setUpMap() {

		_aMap.setLocationSource(this);
		_aMap.setMyLocationEnabled(true);
		_aMap.setOnMapLongClickListener(this);
		_aMap.setOnMapClickListener(this);
		_aMap.setOnMarkerClickListener(this);
		_aMap.setOnMapLoadedListener(this);
		

		// Anchoring at the centre makes the icon's centre sit on the position and serve as the
		// rotation pivot.
		_locMarker = _aMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(),
								R.drawable.img_loc_marker)))
				.anchor(0.5f, 0.5f));

		_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Fetched here so _registerSensorListener in onResume, which always follows onCreate, has
		// a manager and sensor to use.
		_sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		UiSettings uiSetting = _aMap.getUiSettings();
		uiSetting.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
		uiSetting.setZoomControlsEnabled(false);
		uiSetting.setMyLocationButtonEnabled(false);
	}
	
	private void _initStateMachine() {
		
		_fragmentManager = getFragmentManager();
		
		// Must follow _initAMap, since the state machine is handed the _aMap built there.
		_mapStateMachine = new MapStateMachine(this, _fragmentManager, _aMap);
	}
	
	private void _registerSensorListener() {
		_sensorManager.registerListener(this, _sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void _unRegisterSensorListener() {
		_sensorManager.unregisterListener(this, _sensor);
	}
	
	private int _getScreenRotationOnPhone() {
		int rotation = 0;

		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// Maps the display rotation constant to degrees, with 270 given as -90 so the sum stays
		// closer to the wrap range.
		switch (display.getRotation()) {
		case Surface.ROTATION_0:
			rotation = 0;
			break;
		case Surface.ROTATION_90:
			rotation = 90;
			break;
		case Surface.ROTATION_180:
			rotation = 180;
			break;
		case Surface.ROTATION_270:
			rotation = -90;
			break;
		default:
			rotation = 0;
			break;
		}

		return rotation;
	}
	
	private void _cleanStatic() {
		_poiList = null;
	}

	//---------------------------------------------------------------------------------------
	// AMap.OnMapLoadedListener
	@Override
	public void onMapLoaded() {
		
		// Starting waits for the map-loaded callback rather than onCreate, so the state machine
		// runs against a map that has finished loading.
		_mapStateMachine.start();

	}
	
	//---------------------------------------------------------------------------------------
	// other instance
	
	/**
	 * 广播定位监听
	 */
	class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (IMap.ACTION_UPDATE_LOCATION.equals(action)) {

				// 更新 Map 中景点位置
				double latitude = intent.getDoubleExtra(
						IMap.KEY_LAT, 0.0);
				double longitude = intent.getDoubleExtra(
						IMap.KEY_LNG, 0.0);
				_mapStateMachine.updateLocation(new LatLng(latitude, longitude));

				// The raw coordinates are wrapped in a Location and then an AMapLocation, whose
				// latitude and longitude then position the location marker.
				Location gLocation = new Location("gg");
				gLocation.setLatitude(latitude);
				gLocation.setLongitude(longitude);
				
				AMapLocation aLocation = new AMapLocation(gLocation);

				_locMarker.setPosition(new LatLng(aLocation.getLatitude(),
						aLocation.getLongitude()));
			}
		}
	}
	
}
