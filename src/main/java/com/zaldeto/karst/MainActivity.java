/*
 * Home screen of the app: on creation it binds the location service, checks GPS and Bluetooth, and
 * registers the push notification style. Each time the activity resumes, it starts three
 * background tasks. One fetches the user profile when a token exists, one fetches sensor readings
 * for two weather panels, and one fetches POIs into the shared ScenicData. Six tiles route through
 * one click listener, and tiles that need a login send a user without a token to LoginActivity for
 * a result. onActivityResult starts the BLE scanner service once Bluetooth is enabled, and
 * onDestroy unbinds the service and stops the scanner.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PersonProfileBean;
import com.zaldeto.karst.bean.SensorsEntity;
import com.zaldeto.karst.bean.SensorsEntity.DataEntityX.DataEntity;
import com.zaldeto.karst.data.JCAliPOIDataSource;
import com.zaldeto.karst.data.PoiWrap;
import com.zaldeto.karst.data.ScenicData;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.popwin.DialogPopupWindow;
import com.zaldeto.karst.service.BleScannerService;
import com.zaldeto.karst.service.LocationService;
import com.zaldeto.karst.widget.CustomDialog.Builder;
import com.velverio.map.solution.SolutionConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private JCApplication jcApplication;
	private ScenicData _scenicData;
	/**
	 * Written by GetProfileAsyncTask on a background thread and read by the encounter tile; it
	 * stays null until a profile loads, and a failed load leaves the previous value.
	 */
	private PersonProfileBean personProfileBean;
	private LinearLayout main_naviga_layout, main_spot_layout,
			main_treasure_layout, main_wish_layout, main_tour_layout,
			main_encounter_layout;
	private TextView name_one, temper_text_one, humidity_text_one, name_two,
			temper_text_two, humidity_text_two;
	private ImageView temper_icon_one, humidity_icon_one, temper_icon_two,
			humidity_icon_two;
	/**
	 * Filled in doInBackground of GetSensorsAsyncTask and read in its onPostExecute only when that
	 * returned true.
	 */
	private SensorsEntity sensorsEntity;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The same instance must be passed to bindService in initControl and to unbindService in
	 * onDestroy.
	 */
	private ServiceConn _serviceConn = new ServiceConn();
	/**
	 * Tells login results apart from the Bluetooth enable request (1000) and the GPS settings
	 * screen (0) in onActivityResult.
	 */
	private static final int requestCodeLogin = 0x53B;
	/**
	 * Buffer refilled by each GetAsyncTask run; it is created in onCreate before onResume can
	 * start that task.
	 */
	private List<PoiWrap> poiWraps;
	/**
	 * Keeps isOpenGps from stacking a second GPS dialog; either dialog button resets it.
	 */
	private boolean isShowDialog = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initControl();
		isOpenGps();
		bluetoothOpen();
		// Holds the login token that onResume and the tile clicks check; it is assigned here,
		// before onResume first runs.
		jcApplication = (JCApplication) getApplication();
		poiWraps = new ArrayList<PoiWrap>();
		_scenicData = ScenicData.getInstance(MainActivity.this);
		setStyleBasic();

	}

	private void initControl() {
		Intent intent = new Intent(this, LocationService.class);
		// BIND_AUTO_CREATE creates LocationService if needed; ServiceConn ignores both callbacks,
		// so the binding only keeps the service running while this activity is bound.
		bindService(intent, _serviceConn, Context.BIND_AUTO_CREATE);
		main_naviga_layout = (LinearLayout) this
				.findViewById(R.id.main_naviga_layout);
		main_spot_layout = (LinearLayout) this
				.findViewById(R.id.main_spot_layout);
		main_treasure_layout = (LinearLayout) this
				.findViewById(R.id.main_treasure_layout);
		main_wish_layout = (LinearLayout) this
				.findViewById(R.id.main_wish_layout);
		main_tour_layout = (LinearLayout) this
				.findViewById(R.id.main_tour_layout);
		main_encounter_layout = (LinearLayout) this
				.findViewById(R.id.main_encounter_layout);
		main_naviga_layout.setOnClickListener(clickListener);
		main_spot_layout.setOnClickListener(clickListener);
		main_treasure_layout.setOnClickListener(clickListener);
		main_wish_layout.setOnClickListener(clickListener);
		main_tour_layout.setOnClickListener(clickListener);
		main_encounter_layout.setOnClickListener(clickListener);

		name_one = (TextView) this.findViewById(R.id.name_one);
		temper_text_one = (TextView) this.findViewById(R.id.temper_text_one);
		humidity_text_one = (TextView) this
				.findViewById(R.id.humidity_text_one);
		temper_icon_one = (ImageView) this.findViewById(R.id.temper_icon_one);
		humidity_icon_one = (ImageView) this
				.findViewById(R.id.humidity_icon_one);

		name_two = (TextView) this.findViewById(R.id.name_two);
		temper_text_two = (TextView) this.findViewById(R.id.temper_text_two);
		humidity_text_two = (TextView) this
				.findViewById(R.id.humidity_text_two);
		temper_icon_two = (ImageView) this.findViewById(R.id.temper_icon_two);
		humidity_icon_two = (ImageView) this
				.findViewById(R.id.humidity_icon_two);
	}

	@Override
	public void onResume() {
		// The profile is requested only with a token; because onResume also runs after returning
		// from LoginActivity, a fresh login gets its profile loaded here.
		if (jcApplication.getToken() != null) {
			new GetProfileAsyncTask().execute();
		}
		new GetSensorsAsyncTask().execute();
		new GetAsyncTask()
				.execute("http://api.tourapp.example/app/pois?category=tour&ar=ar");

		super.onResume();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.main_naviga_layout:
				// Switches HomeActivity's tab host to the map tab through its static fields and
				// checks the map radio button so the two stay in step.
				HomeActivity.tabHost.setCurrentTabByTag(HomeActivity.TAB_MAP);
				HomeActivity.mapRadio.setChecked(true);
				break;
			case R.id.main_spot_layout:
				intent.setClass(MainActivity.this, ScenicListActivity.class);
				MainActivity.this.startActivity(intent);
				MainActivity.this
						.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
				break;
			case R.id.main_treasure_layout:
				// The treasure, wish and encounter tiles all need a token; without one they open
				// LoginActivity for a result under requestCodeLogin.
				if (jcApplication.getToken() == null) {
					intent.setClass(MainActivity.this, LoginActivity.class);
					MainActivity.this.startActivityForResult(intent,
							requestCodeLogin);
					MainActivity.this.overridePendingTransition(
							R.anim.push_up_in, R.anim.push_zreo_out);
				} else {
					MapActivity.startWithTreasure(MainActivity.this);
				}
				break;
			case R.id.main_wish_layout:

				if (jcApplication.getToken() == null) {
					intent.setClass(MainActivity.this, LoginActivity.class);
					MainActivity.this.startActivityForResult(intent,
							requestCodeLogin);
					MainActivity.this.overridePendingTransition(
							R.anim.push_up_in, R.anim.push_zreo_out);
				} else {
					intent.setClass(MainActivity.this,
							SpaceWishActivity.class);
					MainActivity.this.startActivity(intent);
					MainActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case R.id.main_tour_layout:
				// Uses whatever POIs ScenicData holds at click time, centred on the SolutionConfig
				// coordinates, as the AR data source.
				List<PoiWrap> pois = _scenicData.getPoiWraps();
				JCAliPOIDataSource jclocalData = new JCAliPOIDataSource(
						MainActivity.this, new LatLng(SolutionConfig.getLat(),
								SolutionConfig.getLon()), pois);
				ActivityARAli.startWithDataSource(MainActivity.this, jclocalData, true);
				break;
			case R.id.main_encounter_layout:
				if (jcApplication.getToken() == null) {
					intent.setClass(MainActivity.this, LoginActivity.class);
					MainActivity.this.startActivityForResult(intent,
							requestCodeLogin);
					MainActivity.this.overridePendingTransition(
							R.anim.push_up_in, R.anim.push_zreo_out);
				} else if (personProfileBean == null) {
					Toast.makeText(MainActivity.this, "网络正在加载中，请稍后再试",
							Toast.LENGTH_SHORT).show();
				} else {
					String nickName = personProfileBean.getNickname();
					String homeTown = personProfileBean.getHometown();

					// A nickname equal to the fixed placeholder string, or a missing or empty
					// hometown, shows the profile popup anchored to the tapped tile instead of
					// SpaceFindActivity.
					if ("无名氏".equals(nickName) || homeTown == null
							|| homeTown.isEmpty()) {
						DialogPopupWindow dialogPopupWindow = new DialogPopupWindow(
								MainActivity.this, v, personProfileBean);
						dialogPopupWindow.showWindow();
					} else {
						intent.setClass(MainActivity.this,
								SpaceFindActivity.class);
						// SpaceFindActivity receives type 2 and the loaded profile bean as extras.
						intent.putExtra("type", 2);
						intent.putExtra("bean", personProfileBean);
						MainActivity.this.startActivity(intent);
						MainActivity.this.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				}

				break;

			default:
				break;
			}
		}
	};

	private class ServiceConn implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	}

	private void isOpenGps() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts; network location being on does not stop the dialog.
		boolean isOpen = alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		if (!isOpen && !isShowDialog) {
			isShowDialog = true;
			Builder builder = new Builder(this);

			builder.setTitle("温馨提示");

			builder.setMessage("须打开GPS才能使用");

			// The positive button only dismisses; the negative one opens the location source
			// settings with request code 0, which onActivityResult does not act on.
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					isShowDialog = false;
				}
			});

			builder.setNegativeButton("去打开", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					isShowDialog = false;
					Intent callGPSSettingIntent = new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					MainActivity.this.startActivityForResult(
							callGPSSettingIntent, 0);
				}
			});

			Dialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * Scanning starts here when Bluetooth is already on; otherwise it starts in onActivityResult
	 * once the enable request returns RESULT_OK under code 1000.
	 */
	private void bluetoothOpen() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) { // 判断当前设备是否支持BLE
			Toast.makeText(this, "该设备不支持蓝牙.", Toast.LENGTH_SHORT).show();
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) { // 提醒打开蓝牙
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1000);
			} else {
				startScannerBle();
			}
		} else {
			Toast.makeText(this, "该设备不支持蓝牙.", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestCodeLogin) {
			String token = jcApplication.getToken();
			// Only shows a notice; the profile itself is fetched by the onResume that follows this
			// result.
			if (token == null) {
				Toast.makeText(MainActivity.this, "您尚未登录,请登录后再试!",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				startScannerBle();
			} else {
				Toast.makeText(MainActivity.this, "设备蓝牙未打开",
						Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void startScannerBle() {
		Intent intent = new Intent();
		intent.setClass(this, BleScannerService.class);
		// Repeated startService calls reach the already running service rather than creating a
		// second instance.
		startService(intent);
	}

	@Override
	protected void onDestroy() {
		// Unbinds the connection made in initControl and stops the scanner so it does not outlive
		// this screen.
		unbindService(_serviceConn);
		Intent intent = new Intent();
		intent.setClass(this, BleScannerService.class);
		stopService(intent);
		super.onDestroy();
	}

	class GetAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Public request: no parameters and no token.
				String result = HttpUtils.getByHttpClient(MainActivity.this,
						params[0], null, null);
				// Cleared before parsing so repeated resumes do not append duplicate POIs.
				poiWraps.clear();
				if (result != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						// Status 0 marks success; "data" is read as a string and parsed again as a
						// JSON array.
						int code = jsonObject.getInt("status");
						if (code == 0) {
							String data = jsonObject.getString("data");
							if (data != null || data == "") {
								JSONArray jsonArray = new JSONArray(data);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jObject = jsonArray
											.getJSONObject(i);
									String name = jObject.optString("name");
									String info = jObject.optString("info");
									// optDouble yields NaN for a missing coordinate, and the POI
									// is still added.
									double lng = jObject.optDouble("longitude");
									double lat = jObject.optDouble("latitude");
									JSONArray images = jObject
											.optJSONArray("images");
									// Only the first image of each POI is kept; a POI without
									// "images" keeps an empty image, as an empty array gives.
									String img = images == null ? "" : images.optString(0);
									PoiWrap poiWrap = new PoiWrap(name, lat,
											lng);
									poiWrap.description = info;
									poiWrap.img = img;
									poiWraps.add(poiWrap);
								}
								// ScenicData gets the list and the current SolutionConfig position
								// only when at least one POI parsed, so an empty reply leaves its
								// earlier POIs in place.
								if (poiWraps.size() > 0) {
									_scenicData.setPoiWraps(poiWraps);
									_scenicData.updateLocation(new LatLng(
											SolutionConfig.getLat(),
											SolutionConfig.getLon()));
									return true;
								} else {
									return false;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Failures, non-zero status and empty lists all end as false; the result is unused
			// because onPostExecute is not overridden.
			return false;
		}

	}

	class GetProfileAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String result = HttpUtils.getByHttpClient(MainActivity.this,
						"https://api.tourapp.example/app/auth/profile", null,
						jcApplication.getToken());
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						personProfileBean = PersonProfileBean.parse(data);
						if (personProfileBean != null) {
							return true;
						}
					} else {
						// A non-zero status whose message contains either of the two phrases
						// clears the token, so later tile clicks go to login and the next resume
						// skips this request.
						String msg = jsonObject.getString("msg");
						if (msg.contains("尚未登录") || msg.contains("用户不存在")) {
							jcApplication.setToken(null);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

	}

	class GetSensorsAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			String result;
			try {
				result = HttpUtils.getByHttpClient(MainActivity.this,
						"http://api.tourapp.example/app/sensors", null, null);
				if (result != null) {
					// fastjson maps the whole reply onto SensorsEntity, and status 0 marks
					// success.
					sensorsEntity = JSON.parseObject(result,
							SensorsEntity.class);
					if (sensorsEntity != null && sensorsEntity.getStatus() == 0) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {

				// Runs on the UI thread, with each reading matched against two fixed device ids;
				// the first id fills the second panel, the second id fills the first, and other
				// ids are ignored.
				List<DataEntity> list = sensorsEntity.getData().getData();
				for (DataEntity dataEntity : list) {
					if (dataEntity.getDevId().equals("401000000000011")) {
						name_two.setText("石斛种植基地");
						temper_icon_two.setVisibility(View.VISIBLE);
						humidity_icon_two.setVisibility(View.VISIBLE);
						// The reading is shown with a unit suffix, e.g. a temperature of 21
						// becomes "21°" and a humidity of 60 becomes "60%"; the icons appear only
						// once a matching reading arrives.
						temper_text_two.setText(dataEntity.getTemperature()
								+ "°");
						humidity_text_two.setText(dataEntity.getHumidity()
								+ "%");
					} else if (dataEntity.getDevId().equals("401000000000012")) {
						name_one.setText("火山口公园");
						temper_icon_one.setVisibility(View.VISIBLE);
						humidity_icon_one.setVisibility(View.VISIBLE);
						temper_text_one.setText(dataEntity.getTemperature()
								+ "°");
						humidity_text_one.setText(dataEntity.getHumidity()
								+ "%");
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	private void setStyleBasic() {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				this);
		builder.notificationDefaults = Notification.DEFAULT_SOUND;
		// Registers the builder under id 1, with only the default sound enabled among the
		// notification defaults, for pushes that request that builder id.
		JPushInterface.setPushNotificationBuilder(1, builder);
	}
}
