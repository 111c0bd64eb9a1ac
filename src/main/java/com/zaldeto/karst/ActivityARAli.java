/*
 * Shows the camera preview with POI markers placed over it. startWithDataSource hands a static
 * data source in before launch, since the Intent carries no data; onCreate registers the activity
 * with it and adds one view per marker held in ARData. Rotation-vector events set ARData's azimuth
 * and gravity angle, location broadcasts feed the data source, and both paths end in _refresh,
 * which repositions every marker and turns the arrow toward the target. The camera follows the
 * preview surface's lifetime; the sensor listener and receiver follow onResume and onPause.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.zaldeto.karst.data.JCAliPOIDataSource;
import com.zaldeto.karst.data.PoiWrap;
import com.velverio.map.ar.data.ARData;
import com.velverio.map.ar.ui.LayoutMarker;
import com.velverio.map.ar.ui.Marker;

import java.io.IOException;

/**
 * AR 实景: 相机画面上按设备朝向和当前位置显示数据源的 POI 标注
 */
public class ActivityARAli extends Activity implements SensorEventListener, SurfaceHolder.Callback {

	/**
	 * Static so it can be set before the activity exists; onDestroy clears it, so each launch has
	 * to go through startWithDataSource.
	 */
	private static JCAliPOIDataSource _dataSource;
	// 数据源按估计的位置建立时为 true: 收到第一个位置后重建标注
	private static boolean _reinit;

	private FrameLayout _markerField;
	private ImageView _arrow;
	private TextView _lableTarget;

	private SensorManager _sensorManager;
	private Sensor _sensor;
	private final float[] _rotation = new float[9];
	private final float[] _remap = new float[9];
	private final float[] _orientation = new float[3];

	private Camera _camera;
	// 屏幕宽度对应的相机视角, 度; 相机打开后取其实际值
	private float _viewAngle = 45;

	private BroadcastReceiver _receiver;

	public static void startWithDataSource(Activity activity, JCAliPOIDataSource dataSource) {
		startWithDataSource(activity, dataSource, false);
	}

	public static void startWithDataSource(Activity activity, JCAliPOIDataSource dataSource, boolean reinit) {
		_dataSource = dataSource;
		_reinit = reinit;
		activity.startActivity(new Intent(activity, ActivityARAli.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fixed to portrait because the azimuth remap and the 90-degree preview rotation assume
		// it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_ar_ali);
		((SurfaceView) findViewById(R.id.ar_camera)).getHolder().addCallback(this);
		_markerField = (FrameLayout) findViewById(R.id.field_markers);
		_arrow = (ImageView) findViewById(R.id.img_arrow);
		_lableTarget = (TextView) findViewById(R.id.lable_target);

		// The data source calls back through onClickMarker; it is detached in onDestroy.
		_dataSource.setARActivity(this);
		// Adds views only for markers already in ARData; after a reinit they are rebuilt in the
		// receiver.
		_addMarkerViews();
		_showTarget();

		_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		_sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		_receiver = new LocationReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed, so no location or sensor update touches the views in the
		// background.
		registerReceiver(_receiver, new IntentFilter(IMap.ACTION_UPDATE_LOCATION));
		_sensorManager.registerListener(this, _sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(_receiver);
		_sensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the activity and drops the static reference.
		_dataSource.setARActivity(null);
		_dataSource = null;
	}

	/**
	 * 点击标注: 数据源已把它设为目标
	 */
	public void onClickMarker(PoiWrap pw) {
		_showTarget();
		_refresh();
	}

	//---------------------------------------------------------------------------------------
	// SensorEventListener

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Turns the rotation vector into a 3x3 matrix from device axes to world axes.
		SensorManager.getRotationMatrixFromVector(_rotation, event.values);
		// 相机沿设备背面看出去: 以竖屏的视线求方位角
		SensorManager.remapCoordinateSystem(_rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, _remap);
		// Gives azimuth, pitch and roll in radians; index 0 becomes ARData's azimuth in degrees,
		// -180 to 180, which Marker.update's modulo arithmetic accepts.
		SensorManager.getOrientation(_remap, _orientation);
		ARData.setAzimuth((float) Math.toDegrees(_orientation[0]));
		// 屏幕平面内重力的方向, 标注文字据此保持水平
		ARData.setDeviceOrientationAngle((float) Math.toDegrees(Math.atan2(-_rotation[7], -_rotation[6])));
		// Every sensor event repositions all markers, at the SENSOR_DELAY_GAME rate.
		_refresh();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	//---------------------------------------------------------------------------------------
	// SurfaceHolder.Callback: 相机预览

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If opening fails the exception is only printed, the AR view runs without a preview
			// and keeps the 45-degree default.
			_camera = Camera.open();
			// Rotates the landscape camera image for the portrait screen.
			_camera.setDisplayOrientation(90);
			_camera.setPreviewDisplay(holder);
			// 竖屏时屏幕宽度对应相机的纵向视角
			_viewAngle = _camera.getParameters().getVerticalViewAngle();
			_camera.startPreview();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Null when opening failed, so nothing is released.
		if (_camera != null) {
			_camera.stopPreview();
			_camera.release();
			_camera = null;
		}
	}

	//---------------------------------------------------------------------------------------
	// Private method

	private void _addMarkerViews() {
		// Cleared first so rebuilding after a reinit does not duplicate views.
		_markerField.removeAllViews();
		for (Marker m : ARData.getMarkers()) {
			// Each marker in ARData is expected to be a LayoutMarker; its layout view is what
			// moves on screen.
			_markerField.addView(((LayoutMarker) m).getLayout(), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 按当前位置和朝向摆放标注, 并把箭头转向目标
	 */
	private void _refresh() {
		for (Marker m : ARData.getMarkers()) {
			// Before the field is laid out its size is 0, so visible markers are placed at the
			// origin.
			if (m.update(_markerField.getWidth(), _markerField.getHeight(), _viewAngle)) {
				// 视图标注只摆放自己的视图, 不在画布上画
				((LayoutMarker) m).draw(null);
			} else {
				m.notVisible();
			}
		}
		if (_dataSource.hasArrow()) {
			// Target bearing minus camera azimuth: a target at 90 with the camera facing 60 turns
			// the arrow 30 degrees clockwise.
			_arrow.setRotation(_dataSource.getLocTargetAngle() - ARData.getAzimuth());
		}
	}

	private void _showTarget() {
		// Without a target only the arrow is hidden; the label keeps its last text.
		if (!_dataSource.hasArrow()) {
			_arrow.setVisibility(View.INVISIBLE);
			return;
		}
		double dist = _dataSource.getTargetDistance();
		// Above 1000 m the distance shows in kilometres with one decimal, e.g. 1530 gives 1.5 km;
		// otherwise in metres, e.g. 820.0 m.
		_lableTarget.setText(_dataSource.getTargetName() + "  "
				+ (dist > 1000 ? String.format("%.01f千米", dist / 1000) : String.format("%.01f米", dist)));
		_arrow.setVisibility(View.VISIBLE);
	}

	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0.
			LatLng loc = new LatLng(intent.getDoubleExtra(IMap.KEY_LAT, 0), intent.getDoubleExtra(IMap.KEY_LNG, 0));
			// The flag is static and cleared on first use, so only the first fix after a launch
			// with reinit true rebuilds the markers.
			if (_reinit) {
				_reinit = false;
				_dataSource.reinit(loc);
				_addMarkerViews();
			}
			// Runs after any reinit so the new markers see the new location.
			_dataSource.updateLocation(loc);
			_showTarget();
			_refresh();
		}
	}
}
