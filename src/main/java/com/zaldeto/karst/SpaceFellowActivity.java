/*
 * Shows a map with the user's own location marker, rotated by the device orientation sensor, and
 * plots people from a chosen hometown as avatar markers that can be greeted. onCreate reads the
 * starting hometown from the profile passed in the intent, builds the map and creates a broadcast
 * receiver. onResume registers that receiver and the sensor, clears old markers and starts a
 * background fetch. For each returned entry, the fetch downloads the avatar on the worker thread
 * and then posts marker creation to the UI thread. Tapping a marker's info window sends a greeting
 * through a second background task. Broadcasts either move the own marker or switch the hometown
 * and reload.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zaldeto.karst.adapter.MyOnlineGridViewAdapter;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PersonProfileBean;
import com.zaldeto.karst.bean.WishTownsBean;
import com.zaldeto.karst.fragment.ScreeningFragment;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.widget.LoadingDialog;
import com.zaldeto.karst.widget.SelectableRoundedImageView;
import com.velverio.map.solution.SolutionConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpaceFellowActivity extends Activity implements LocationSource, AMap.OnMapClickListener, AMap.OnMarkerClickListener, SensorEventListener {
	/**
	 * Minimum milliseconds between applied orientation updates; onSensorChanged drops readings
	 * that arrive sooner than this after the last applied rotation.
	 */
	private static final int TIME_SENSOR = 100;
	private LoadingDialog dialog;
	private PersonProfileBean personProfileBean;
	private TextView spinner_nav,top_screening_text;
	private RelativeLayout back_layout, top_screening_layout;
	private ImageView btn_ctg;
	private ScreeningFragment screeningFragment;

	private BroadcastReceiver	_receiver;
	private IntentFilter		_intentFilterLocation;

	/**
	 * Time of the last applied rotation; starting at 0 lets the first reading pass the time check.
	 */
	private long		_lastTime	= 0;
	private View		_btnMyLocation;
	private MapView		_mapView;
	private AMap		_aMap;

	private Marker		_locMarker;

	private SensorManager				_sensorManager;
	private Sensor						_sensor;

	/**
	 * Last applied heading, kept in the range -180 to 180 by onSensorChanged.
	 */
	private float		_angle;
	/**
	 * Stays null until the first location broadcast arrives, so the my-location button does
	 * nothing before then.
	 */
	private LatLng		_currentLoc;
	private OnLocationChangedListener	_locListener;
	private String hometown;
	  private JCApplication jcApplication;
	  /**
	   * Replaced by each successful fetch on the worker thread; the info-window handler searches
	   * it by nickname.
	   */
	  private ArrayList<WishTownsBean> list;
	  private String sayHelloMsg;
	  /**
	   * Markers are added on the UI thread by setMarkerLayout and removed from the map before each
	   * reload.
	   */
	  private List<Marker> makrerList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_fellow);
		jcApplication = (JCApplication) getApplication();
		list = new ArrayList<WishTownsBean>();
		makrerList = new ArrayList<Marker>();
		// The caller must pass the profile under the "bean" extra; its hometown is the first
		// filter used for the fetch.
		personProfileBean = (PersonProfileBean) getIntent().getSerializableExtra("bean");
		hometown = personProfileBean.getHometown();
		initControl();

		_initAMap(savedInstanceState);

		_receiver = new LocationReceiver();
		// The receiver listens for both a location action and a city action, and is registered
		// only between onResume and onPause.
		_intentFilterLocation = new IntentFilter(IMap.ACTION_UPDATE_LOCATION);
		_intentFilterLocation.addAction("com.velverio.jcsr.update.city");

	}

	private void initControl() {
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		btn_ctg = (ImageView) findViewById(R.id.btn_ctg);
		back_layout.setOnClickListener(clickListener);
		btn_ctg.setOnClickListener(clickListener);
		spinner_nav = (TextView) findViewById(R.id.spinner_nav);
		spinner_nav.setText("呼唤老乡");

		top_screening_layout = (RelativeLayout) findViewById(R.id.top_screening_layout);
		top_screening_layout.setVisibility(View.VISIBLE);
		top_screening_text = (TextView) findViewById(R.id.top_screening_text);
		top_screening_layout.setOnClickListener(clickListener);
		top_screening_text.setOnClickListener(clickListener);
		top_screening_text.setText(personProfileBean.getHometown());
		
		_btnMyLocation = findViewById(R.id.btn_my_location);
		_btnMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard covers the time before any location broadcast has set the current
				// position.
				if (_currentLoc != null) {
					mapCenterTo(_currentLoc.latitude, _currentLoc.longitude);
				}
			}
		});
	}


	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ctg:
			case R.id.back_layout:
				finish();
				// Uses the same exit animation as the back key in onKeyDown.
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.top_screening_layout:
			case R.id.top_screening_text:
				FragmentTransaction ft = SpaceFellowActivity.this.getFragmentManager().beginTransaction();

				// The fragment is created once and reused; isShow decides whether the transaction
				// adds or removes it, so the same control toggles the panel.
				if (screeningFragment == null) {
					screeningFragment = new ScreeningFragment(SpaceFellowActivity.this.getFragmentManager());
				}
				if (screeningFragment.isShow()) {
					ft.remove(screeningFragment);
				} else {
					ft.add(R.id.fragment, screeningFragment);
				}
				// commitAllowingStateLoss lets the transaction go through even after the activity
				// state has been saved.
				ft.commitAllowingStateLoss();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity lifecycle forwarded to it, here and in onPause,
		// onSaveInstanceState and onDestroy.
		_mapView.onResume();
		registerReceiver(_receiver, _intentFilterLocation);
		_registerSensorListener();
		
		
		// Clears the previous markers so a reload on every resume does not stack duplicates on the
		// map.
		for(Marker marker:makrerList){
			marker.remove();
		}
	      Map<String, Object> params  = new HashMap<String, Object>();
	    params.put("type", "homie");
	    // The query uses the position held by SolutionConfig together with the current hometown,
	    // which the city broadcast can change.
	    params.put("longitude", SolutionConfig.getLon());
	    params.put("latitude", SolutionConfig.getLat());
	    params.put("hometown", hometown);
	    new TownsManListAsc().execute(params);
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
		deactivate();
		_mapView.onDestroy();

		_cleanStatic();
	}

	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (IMap.ACTION_UPDATE_LOCATION.equals(action)) {
				// Missing extras default to 0 for both coordinates.
				double lat = intent.getDoubleExtra(IMap.KEY_LAT, 0);
				double lng = intent.getDoubleExtra(IMap.KEY_LNG, 0);

				_currentLoc = new LatLng(lat, lng);

				Location gLocation = new Location("gg");
				gLocation.setLatitude(lat);
				gLocation.setLongitude(lng);
				// The marker is moved to the coordinates read back from the AMapLocation built
				// around this Location.
				AMapLocation aLocation = new AMapLocation(gLocation);

				_locMarker.setPosition(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
			} else if (intent.getAction().equals("com.velverio.jcsr.update.city")) {
				hometown = intent.getStringExtra("city");
				top_screening_text.setText(hometown);
				for(Marker marker:makrerList){
					marker.remove();
				}
			      Map<String, Object> params  = new HashMap<String, Object>();
			    params.put("type", "homie");
			    params.put("longitude", SolutionConfig.getLon());
			    params.put("latitude", SolutionConfig.getLat());
			    params.put("hometown", hometown);
			    new TownsManListAsc().execute(params);
			}
		}
	};

	@Override
	public void onMapClick(LatLng loc) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Returning false leaves the map's default marker handling in place.
		return false;
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map hands over its listener when the location layer is enabled; deactivate, also
		// called from onDestroy, drops it.
		_locListener = listener;
	}

	@Override
	public void deactivate() {
		_locListener = null;
	}

	private void _initAMap(Bundle savedInstanceState) {
		_mapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before getMap is called.
		_mapView.onCreate(savedInstanceState); // 此方法必须重写

		// The null check makes map setup run only once.
		if (_aMap == null) {
			_aMap = _mapView.getMap();
			_setUpMap();
		}
	}

	private void _setUpMap() {
		_aMap.setLocationSource(this);// 设置定位监听
		_aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		_aMap.setOnMapClickListener(this);
		_aMap.setOnMarkerClickListener(this);

		// A centered anchor keeps the own marker rotating about its middle as the heading changes.
		_locMarker = _aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_loc_marker))).anchor(0.5f, 0.5f));

		_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is only looked up here; it is registered in onResume and
		// unregistered in onPause.
		_sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		UiSettings uiSetting = _aMap.getUiSettings();
		uiSetting.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);// logo放在底部右边
		uiSetting.setZoomControlsEnabled(false);
		uiSetting.setMyLocationButtonEnabled(false);
		// The camera starts at a fixed point at zoom 17 until the user taps the my-location
		// button, which uses zoom 16.
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(18.292890, 109.351364), 17f);
		_aMap.animateCamera(update);

		 _aMap.setOnInfoWindowClickListener(infoWindowClickListener);
	}
	
	
	private AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick(Marker marked) {
			// The marker title is the nickname set in setMarkerLayout, so entries are matched by
			// trimmed nickname and every matching entry is handled.
			String markTitle = marked.getTitle().trim();
			for(WishTownsBean bean : list){
				if(bean.getNickname().trim().equals(markTitle)){
					// Status "0" is the same value setMarkerLayout draws as not yet greeted; any
					// other status only shows a toast.
					if(bean.getStatus().equals("0")){
						  JSONObject params = new JSONObject();
						    try {
								params.put("friendUserId", bean.getUserId().toString());
							    params.put("content", "你好,很高兴认识你!");
							    new SayHelloAsncTask().execute(params);
							} catch (JSONException e) {
								
								e.printStackTrace();
							}
					}else{
						Toast.makeText(SpaceFellowActivity.this, "您已打过招呼了！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		}
	};

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings inside the 100 ms window after the last applied rotation are skipped entirely.
		if (System.currentTimeMillis() - _lastTime >= TIME_SENSOR) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ORIENTATION:
				float angle = event.values[0];
				// Screen rotation is added and the sum folded into -180..180; for example, a
				// reading of 300 with rotation 90 gives 390 % 360 = 30, and a reading of 200 with
				// rotation 0 becomes 200 - 360 = -160.
				angle = (angle + _getScreenRotationOnPhone()) % 360;
				if (angle > 180)
					angle -= 360;
				if (angle < -180)
					angle += 360;

				// Changes under 3 degrees are ignored, and because _lastTime is only updated when
				// a change is applied, small jitter does not restart the throttle.
				if (Math.abs(_angle - angle) < 3) { // 3度误差不刷新
				} else {
					_angle = angle;
					if (_locMarker != null) {
						_locMarker.setRotateAngle(-_angle);
					}
					_lastTime = System.currentTimeMillis();
				}

				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	private void _registerSensorListener() {
		_sensorManager.registerListener(this, _sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void _unRegisterSensorListener() {
		_sensorManager.unregisterListener(this, _sensor);
	}

	private int _getScreenRotationOnPhone() {
		final Display display;
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// Rotation 270 maps to -90, which equals 270 modulo 360; an unlisted value gives 0.
		switch (display.getRotation()) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return -90;
		}
		return 0;
	}

	private void _cleanStatic() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		}
		// After finishing, the key is still passed to the superclass.
		return super.onKeyDown(keyCode, event);
	}
	
	
	  public void mapCenterTo( double latitude,double longitude) {
	        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
	        _aMap.animateCamera(update);
	    }
	 /**
	  * Shows a loading dialog, fetches the list in the background and dismisses the dialog
	  * afterwards; doInBackground returns true only when status is 0 and parsing yields a list.
	  */
	 class TownsManListAsc extends AsyncTask<Map<String, Object>, Void, Boolean>{
	    	protected void onPreExecute() {
	    		dialog = new LoadingDialog(SpaceFellowActivity.this, "正在加载");
				dialog.show();
	    		super.onPreExecute();
	    	}

			@Override
			protected Boolean doInBackground(Map<String, Object>... args) {
			    try {
					String result =HttpUtils.getByHttpClient(SpaceFellowActivity.this,"https://service.example/app/tourist-track",args[0],jcApplication.getToken());
					System.out.println(result);
					if(result!=null){
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("status");
							if(code==0){
								JSONArray jsonArray = jsonObject.getJSONArray("data");
									// Each array element is copied out as a string, because
									// WishTownsBean.parse takes a string array.
									String[] group = new String[jsonArray.length()];
									for(int k = 0 ; k < jsonArray.length() ;k++){
										group[k]= jsonArray.getString(k);
									}
									   list = WishTownsBean.parse(group);
									     if(list!=null){
									    	 for(int i = 0 ; i<list.size();i++){
									    		  		WishTownsBean bean = list.get(i);
									    		  		// This runs on the worker thread and blocks on each
									    		  		// avatar download, so the markers appear one at a
									    		  		// time.
									    		  		setMarkerLayout(bean);
									    	 }
									    	 return  true;
									     }
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}			
			return  false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(dialog!=null){
					dialog.dismiss();
				}
				super.onPostExecute(result);
			}
			  
	  }
	
	private void setMarkerLayout(final WishTownsBean bean){
		// The current time is appended after the token, so every avatar request URL differs.
		String avatarUrl = MyOnlineGridViewAdapter.withBearer(bean.getAvatar(), jcApplication.getToken()+"&time="+System.currentTimeMillis());
		// This is a network call, so it has to stay on the calling worker thread; only the view
		// and marker work is posted to the UI thread.
		final Bitmap avatarBitmap =returnBitMap(avatarUrl);
		// 头像在后台下载，视图与地标在主线程生成
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view  = View.inflate(SpaceFellowActivity.this, R.layout.map_marker_layout, null);
				SelectableRoundedImageView person_head_icon = (SelectableRoundedImageView) view.findViewById(R.id.person_head_icon);
				String sayhello ="";
				String status = bean.getStatus();
				// Status "0" gives the highlight border and the greeting snippet; any other status
				// gives the line-colored border and the already-greeted snippet.
				if(status.equals("0")){
					person_head_icon.setBorderColor(getResources().getColor(R.color.space_top_title_color));
					sayhello = "打招呼"; 
				}else{
					person_head_icon.setBorderColor(getResources().getColor(R.color.line_color));
					sayhello = "已打招呼"; 
				}
				if(avatarBitmap!=null){
					person_head_icon.setImageBitmap(avatarBitmap);
				}else{
					person_head_icon.setImageResource(R.drawable.person_head_man);
				}
		          // The inflated view is rendered to a bitmap because the marker icon must be an
		          // image.
		          Bitmap bitmap  =	convertViewToBitmap(view);
		     	Marker  marker =   drawMarkerOnMap(new LatLng(bean.getLat(),bean.getLng()),bitmap,bean.getNickname(),sayhello);
			       makrerList.add(marker);  
			}
		});
	}
	
	  /**
	   * Measuring with UNSPECIFIED specs lets the view take its natural size; it is then laid out
	   * at that size, and the drawing cache bitmap is returned.
	   */
	  public static Bitmap convertViewToBitmap(View view){
		  view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
                  View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
          view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
          view.buildDrawingCache();  
          Bitmap bitmap = view.getDrawingCache(); 
        return bitmap;
	  }
	  
	  // 在地图上生成地标
	    private Marker drawMarkerOnMap(LatLng point, Bitmap markerIcon,String title,String snippet) {
	        // Returns null when the map is not yet set up or the point is null.
	        if (_aMap != null && point != null) {
	            // Anchoring at (0.5, 1) puts the bottom center of the avatar icon on the person's
	            // coordinates.
	            return _aMap.addMarker(new MarkerOptions()
	                    .anchor(0.5f, 1)
	                    .position(point)
	                    .title(title)
	                    .snippet(snippet)
	                    .icon(BitmapDescriptorFactory
	                            .fromBitmap(markerIcon)));
	        }
	        return null;
	    }
	    
	    
	    /**
	     * Downloads and decodes an image in a blocking call; returns null on a malformed URL, an
	     * I/O failure, or data that BitmapFactory cannot decode.
	     */
	    public Bitmap returnBitMap(String url){ 
	        Bitmap bitmap = null; 
	          
	        try { 
	            URL myFileUrl = new URL(url); 
	            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection(); 
	            conn.setDoInput(true); 
	            conn.connect(); 
	            InputStream is = conn.getInputStream(); 
	            bitmap = BitmapFactory.decodeStream(is); 
	              
	        } catch (MalformedURLException e) { 
	            e.printStackTrace(); 
	        } catch (IOException e) { 
	            e.printStackTrace(); 
	        } 
	        return bitmap; 
	    } 
	    
	    
		 /**
		  * Posts the greeting JSON and stores the response's msg in the shared sayHelloMsg field,
		  * which onPostExecute shows as a toast.
		  */
		 public class SayHelloAsncTask extends AsyncTask<JSONObject, Void , Boolean>{
			   protected Boolean doInBackground(JSONObject... args) {	
			    try {
					String result = HttpUtils.postByHttpClient(SpaceFellowActivity.this, "https://service.example/app/friends", args[0], jcApplication.getToken());
					System.out.println("打招呼："+result);
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							  // getInt throws when status is missing, which skips reading msg and
							  // leaves the earlier sayHelloMsg in place.
							  jsonObject.getInt("status");
							  sayHelloMsg =  jsonObject.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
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
			    Toast.makeText(SpaceFellowActivity.this, sayHelloMsg, Toast.LENGTH_SHORT).show();
			   }
			 } 

}
