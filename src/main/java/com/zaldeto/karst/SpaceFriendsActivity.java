/*
 * Shows an AMap map with a rotating own-location marker and markers for nearby users fetched from
 * the server. A tap on a user's info window sends a greeting request. Location broadcasts move the
 * own marker and store _currentLoc for the my-location button, and the orientation sensor turns
 * that marker to the heading. onResume registers the receiver and sensor and starts the fetch, and
 * onPause unregisters both. The fetch task fills arrayList on a background thread and posts one
 * marker per user. The info-window listener then matches markers back to those beans by nickname.
 */
package com.zaldeto.karst;

import android.app.Activity;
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
import com.zaldeto.karst.bean.WishTownsBean;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpaceFriendsActivity extends Activity implements LocationSource,AMap.OnMapLongClickListener,AMap.OnMapClickListener,AMap.OnMarkerClickListener,SensorEventListener{

	/**
	 * Users from the latest fetch; the fetch task replaces the whole list from a background
	 * thread, and the info-window listener searches it by nickname.
	 */
	private ArrayList<WishTownsBean> arrayList;
	/**导航*/
	private RelativeLayout back_layout;
	private ImageView btn_ctg;
	private TextView spinner_nav;
	//高德地图
	private View _btnMyLocation;
	private LocationSource.OnLocationChangedListener _locListener = null;

	private AMap _aMap;
	private MapView _mapView;
	private Marker _locMarker;
	/**
	 * Set only by location broadcasts; stays null until the first one arrives, so the my-location
	 * button does nothing before then.
	 */
	private LatLng _currentLoc;
	/**
	 * Minimum gap in milliseconds between two applied marker rotations.
	 */
	private static final int TIME_SENSOR = 100;
	private long _lastTime = 0;
	private SensorManager _sensorManager;
	private Sensor _sensor;
	/**
	 * Last applied heading in degrees, kept within -180 to 180 by onSensorChanged.
	 */
	private float _angle;
	private BroadcastReceiver _receiver;
	private IntentFilter _intentFilterLocation;
	private LoadingDialog dialog;
	private JCApplication jcApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_friends);    
        jcApplication=(JCApplication) getApplication();
		arrayList=new ArrayList<WishTownsBean>();
		initControl();
        _initAMap(savedInstanceState);
        _receiver = new LocationReceiver();
        // The filter is only built here; the receiver is registered in onResume and unregistered
        // in onPause.
        _intentFilterLocation = new IntentFilter(IMap.ACTION_UPDATE_LOCATION);
	}
	
	private void initControl(){
		back_layout=(RelativeLayout) findViewById(R.id.back_layout);
		btn_ctg=(ImageView) findViewById(R.id.btn_ctg);
		back_layout.setOnClickListener(backClickListener);
		btn_ctg.setOnClickListener(backClickListener);
		
		spinner_nav=(TextView) findViewById(R.id.spinner_nav);
		spinner_nav.setText("缘分天空");
		
        _btnMyLocation = findViewById(R.id.btn_my_location);
       
        _btnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(_currentLoc != null)
            		mapCenterTo(_currentLoc.latitude,_currentLoc.longitude);
            }
        });
	}
	
	private android.view.View.OnClickListener backClickListener=new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0,R.anim.push_right_out);
		}
	};
	
    @Override
    protected void onResume() {
        super.onResume();
        _mapView.onResume();
        // Receiver and sensor are registered here and released in onPause; the pairs must stay
        // matched, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        registerReceiver(_receiver, _intentFilterLocation);
        _registerSensorListener();
        //请求缘分天空数据
        Map<String, Object> params=new HashMap<String, Object>();
		// Request coordinates come from SolutionConfig, not from _currentLoc, and the search
		// distance is fixed at 200.
		params.put("longitude", SolutionConfig.getLon());
		params.put("latitude", SolutionConfig.getLat());
		params.put("distance", 200);
		// A new request starts on every resume, so coming back to this screen fetches the users
		// again and adds their markers again.
		new WishSKYListAsc().execute(params);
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
        // MapView needs each lifecycle call forwarded, including state saving, to restore itself.
        _mapView.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the location listener before the map view is destroyed.
        deactivate();
        _mapView.onDestroy();
        _cleanStatic();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events within 100 ms of the last applied rotation are dropped; _lastTime moves only when
        // the marker actually turns, so ignored small changes do not restart the wait.
        if(System.currentTimeMillis() - _lastTime < TIME_SENSOR) {
            return;
        }
        switch(event.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
                // Adds screen rotation to the azimuth and wraps it into -180..180: 300 plus 90
                // gives 390, then 30 after the modulo; 350 plus 0 stays 350, then becomes -10.
                float x = event.values[0];
                x += _getScreenRotationOnPhone();
                x %= 360.0F;
                if(x > 180.0F)
                    x -= 360.0F;
                else if(x < -180.0F) {
                    x += 360.0F;
                }
                // Changes under 3 degrees are ignored; for example, 30 to 32 leaves the marker as
                // it is.
                if(Math.abs(_angle - x) < 3.0F) {
                    break;
                }
                _angle = x;
                if(_locMarker != null)
                    _locMarker.setRotateAngle(-_angle);
                _lastTime = System.currentTimeMillis();
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }
    
    @Override
    public void activate(OnLocationChangedListener listener) {
        _locListener = listener;
    }
    
    @Override
    public void deactivate() {
        _locListener = null;
    }

    @Override
    public void onMapLongClick(LatLng loc) {
        
    }
    
    @Override
    public void onMapClick(LatLng loc) {
        
    }
    
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
    
    /**
     * The null check means map setup runs only once for this activity instance.
     */
    private void _initAMap(Bundle savedInstanceState) {
        _mapView = (MapView) findViewById(R.id.map);
        _mapView.onCreate(savedInstanceState);
        if(_aMap == null) {
            _aMap = _mapView.getMap();
            _setUpMap();
        }
    }

    private void _setUpMap() {
        // This activity is the map's location source; the my-location layer is on, but its
        // built-in button is hidden below in favour of the custom button.
        _aMap.setLocationSource(this);//设置定位监听
        _aMap.setMyLocationEnabled(true);
        _aMap.setOnMapLongClickListener(this);
        _aMap.setOnMapClickListener(this);
        _aMap.setOnMarkerClickListener(this);
        
        // Own-location marker anchored at its centre, so it rotates about the location point.
        _locMarker = _aMap.addMarker(new MarkerOptions().
                icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), 
                        R.drawable.img_loc_marker))).anchor(0.5f, 0.5f));
        _sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // _sensorManager and _sensor are set here, and the register and unregister helpers depend
        // on them, so this setup must run in onCreate before onResume.
        _sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        
        UiSettings uiSetting = _aMap.getUiSettings();
        uiSetting.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        uiSetting.setZoomControlsEnabled(false);
        uiSetting.setMyLocationButtonEnabled(false);

        // Opening camera position at fixed coordinates and zoom 17, used until the user recentres.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(18.292890,109.351364), 17.0f);
        _aMap.animateCamera(update);
        //点击Markz监听器
        _aMap.setOnInfoWindowClickListener(infoWindowClickListener);
    }
    
    private void _registerSensorListener() {
        _sensorManager.registerListener(this, _sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void _unRegisterSensorListener() {
        _sensorManager.unregisterListener(this, _sensor);
    }

    /**
     * Converts display rotation to degrees added to the azimuth; ROTATION_270 gives -90, which
     * wraps to the same heading as 270.
     */
    private int _getScreenRotationOnPhone() {
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        switch(display.getRotation()) {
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

    class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(IMap.ACTION_UPDATE_LOCATION.equals(action)) {
                // A missing extra reads as 0.
                double lat = intent.getDoubleExtra(IMap.KEY_LAT, 0);
                double lng = intent.getDoubleExtra(IMap.KEY_LNG, 0);
                _currentLoc = new LatLng(lat, lng);
                // Wraps the coordinates in an AMapLocation and moves the own marker to them;
                // _currentLoc is updated first for the my-location button.
                Location gLocation = new Location("gg");
                gLocation.setLatitude(lat);
                gLocation.setLongitude(lng);
                AMapLocation aLocation = new AMapLocation(gLocation);
                _locMarker.setPosition(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(0,R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Shows a loading dialog on the UI thread, fetches and parses the user list in the background,
     * then always dismisses the dialog whatever the outcome.
     */
    class WishSKYListAsc extends AsyncTask<Map<String, Object>, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			dialog=new LoadingDialog(SpaceFriendsActivity.this, "正在加载");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Map<String, Object>... params) {
			try {
				String result=HttpUtils.getByHttpClient(SpaceFriendsActivity.this, "https://api.scenic.example/app/tourist-track", params[0], jcApplication.getToken());
				System.out.println(result);
				if(result!=null){
					JSONObject jsonObject=new JSONObject(result);
					// Only status 0 is handled as success; any other status, a null body or an
					// exception leads to false.
					int code=jsonObject.getInt("status");
					if(code==0){
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						// Each data element is read back as JSON text so WishTownsBean.parse can
						// take a string array.
						String[] group = new String[jsonArray.length()];
						for(int i=0; i<jsonArray.length();i++){
							group[i]=jsonArray.getString(i);
						}
						arrayList=WishTownsBean.parse(group);
                        if(arrayList!=null){
                        	for(int i=0; i<arrayList.size();i++){
                        		WishTownsBean wishSkyBean=arrayList.get(i);
                        		// Runs on the background thread; setMarkerLayout downloads each
                        		// avatar here one by one, then posts marker building to the UI
                        		// thread.
                        		setMarkerLayout(wishSkyBean);
                        	}
                        	return true;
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
			// The result flag is not used; the dialog is dismissed on success and failure alike.
			if(dialog!=null)
				dialog.dismiss();
			super.onPostExecute(result);
		}
    }
    
    /**MarkerInfoWindows点击监听器*/
    private AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick(Marker marker) {
			// Marker titles are nicknames set in drawMarkerOnMap, so beans are found by comparing
			// trimmed nicknames; every bean with that nickname is handled.
			String nickname = marker.getTitle().trim();
			for (int i = 0; i < arrayList.size(); i++) {
				WishTownsBean bean = arrayList.get(i);
				if (bean.getNickname().trim().equals(nickname)) {
					// Status "0" means not yet greeted, the same rule setMarkerLayout uses for the
					// label; the bean's status is not changed here, so it stays as fetched until
					// the next load.
					if (bean.getStatus().equals("0")) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("friendUserId", bean.getUserId().toString());
							jsonObject.put("content", "你好,很高兴认识你!");
							new SayHelloAsncTask().execute(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else
						Toast.makeText(SpaceFriendsActivity.this,"您已打过招呼了！", Toast.LENGTH_SHORT).show();

				}
			}
		}
	};
    //打招呼
    public class SayHelloAsncTask extends AsyncTask<JSONObject, Void, Boolean>{
    	@Override
    	protected Boolean doInBackground(JSONObject... params) {
    		try {
    			String result=HttpUtils.postByHttpClient(SpaceFriendsActivity.this, "https://api.scenic.example/app/friends", params[0], jcApplication.getToken());
    			System.out.println("打招呼："+result);
    			if(result!=null){
    				try {
    					JSONObject jsonObject=new JSONObject(result);
    					int status=jsonObject.getInt("status");
    					sayHelloMsg=jsonObject.getString("msg");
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
    		// Shows whatever sayHelloMsg holds, so if this request parsed no message, the previous
    		// one is shown.
    		Toast.makeText(SpaceFriendsActivity.this, sayHelloMsg, Toast.LENGTH_SHORT).show();
    	}
    }
    /**
     * Written by the greeting task in the background and read on the UI thread in onPostExecute.
     */
    private String sayHelloMsg;
    public void mapCenterTo(double lat ,double lng){	
		// Recentres at zoom 16, one level wider than the opening camera.
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), 16.0f);
     	_aMap.animateCamera(update);
	}   
    private void setMarkerLayout(final WishTownsBean wishSkyBean){
    	// The current time in milliseconds is appended after the token, so each avatar request URL
    	// differs.
    	String avatarUrl=MyOnlineGridViewAdapter.withBearer(wishSkyBean.getAvatar(), jcApplication.getToken()+"&time="+System.currentTimeMillis());
    	// Blocking network download; it must run off the UI thread, as it does when called from
    	// doInBackground.
    	final Bitmap avatarBitmap=returnBitMap(avatarUrl);
    	//头像在后台下载，视图与Marker在主线程生成
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
				View view=View.inflate(SpaceFriendsActivity.this, R.layout.map_marker_layout, null);
		    	SelectableRoundedImageView person_head_icon=(SelectableRoundedImageView)view.findViewById(R.id.person_head_icon);
		    	String sayhello="";
		    	String status=wishSkyBean.getStatus();
		    	// Status "0" gives the greet label and title-colour border; any other status gives
		    	// the greeted label and line-colour border.
		    	if(status.equals("0")){
		    		sayhello="打招呼";
		    		person_head_icon.setBorderColor(getResources().getColor(R.color.space_top_title_color));
		    	}else{
		    		sayhello="已打招呼";
		    		person_head_icon.setBorderColor(getResources().getColor(R.color.line_color));
		    	}
				// Falls back to the default head image when the download returned null.
				if(avatarBitmap!=null)
					person_head_icon.setImageBitmap(avatarBitmap);	
				else
					person_head_icon.setImageResource(R.drawable.person_head_man);
		
			    Bitmap bitmap=convertViewToBitmap(view);
			    // The nickname becomes the marker title used for lookup on info-window taps, and
			    // the greeting label becomes the snippet.
			    drawMarkerOnMap(new LatLng(wishSkyBean.getLat(), wishSkyBean.getLng()),bitmap,wishSkyBean.getNickname(), sayhello);
    		}
    	});
	}
   
    /**
     * Returns null on a malformed URL, an IO error, or data BitmapFactory cannot decode.
     */
    public Bitmap returnBitMap(String url){
		URL myFileUrl = null;
		  Bitmap bitmap = null;
		  try {
		    myFileUrl = new URL(url);
		    HttpURLConnection conn  = (HttpURLConnection) myFileUrl
		.openConnection();  
		conn.setDoInput(true);   
		    conn.connect();  
		    InputStream is  = conn.getInputStream();  
		    bitmap = BitmapFactory.decodeStream(is);      
		  } catch (MalformedURLException e) {
		    e.printStackTrace();
		  } catch (IOException e) {
		    e.printStackTrace();
		  }
		  return bitmap;	
	 }
    
    public static Bitmap convertViewToBitmap(View view){
        // Measuring with UNSPECIFIED lets the inflated view take its natural size; laying it out
        // at that size lets the drawing cache capture it.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }
   
    /** 绘制 Marker 添加到地图上 */
	private Marker drawMarkerOnMap(LatLng point,Bitmap markerIcon,String nickname,String status) {
		// Returns null without adding anything if the map or point is missing; the 0.5, 1 anchor
		// puts the icon's bottom centre on the point.
		if (_aMap != null && point != null) {
			MarkerOptions options = new MarkerOptions().anchor(0.5f, 1f).position(point).title(nickname).snippet(status).icon(BitmapDescriptorFactory.fromBitmap(markerIcon));
			Marker marker = _aMap.addMarker(options);
			return marker;
		} else {
			return null;
		}
	}  
}
