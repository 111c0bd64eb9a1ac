/*
 * Shows a map with a rotating marker for the user's position, and loads points of interest from a
 * web service by category or by free-text search. The category popup and the search field each
 * build a query URL and run GetAsyncTask. That task clears the old POI markers, parses the JSON
 * reply into _poiWraps in the background, then either draws markers and fits the camera to them or
 * shows errormsg. Location broadcasts move the position marker and update latitude/longitude, and
 * the orientation sensor rotates it. Tapping a POI's info window starts navigation from that
 * stored position to the POI.
 */
package com.zaldeto.karst;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zaldeto.karst.data.PoiWrap;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location source, map click, marker, info window and sensor listener, all wired
 * in _setUpMap. activate and deactivate are empty, so the position marker moves only through
 * LocationReceiver.
 */
public class MapBrowseActivity extends Activity implements LocationSource ,AMap.OnMapLongClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener ,SensorEventListener ,AMap.InfoWindowAdapter ,AMap.OnInfoWindowClickListener{
	/**
	 * Minimum gap in milliseconds between applied orientation updates, compared against _lastTime
	 * in onSensorChanged.
	 */
	private final static int TIME_SENSOR = 100; 
	private SensorManager _sensorManager; 
	private Sensor _sensor; 
	private long _lastTime = 0;
	
	private MapView _mapView;
	private AMap _aMap;
	private Marker _locMarker;
	private IntentFilter _intentFilterLocation;
	/**
	 * POI markers currently on the map. GetAsyncTask removes and clears all of them before each
	 * query and _addMarker refills it; _locMarker is never added, so it survives each new search.
	 */
	private List<Marker> markerList;
	
	private RelativeLayout map_title_layout;
	private RelativeLayout back_layout;
	private LinearLayout map_search_layout;
	private ImageView btn_ctg;
	private ImageView action_search;
	private EditText map_search_edittext;
	private TextView map_search_canle;
	private ImageView btn_my_location;
	
	/**
	 * Last applied heading in degrees, kept within -180 to 180 by onSensorChanged and applied
	 * negated to _locMarker.
	 */
	private float _angle;
	/**
	 * The category popup while it is open; closeWindpw dismisses it and sets this back to null.
	 */
	private PopupWindow window;
	
	private BroadcastReceiver _receiver;
	
	private LoadingDialog dialog;
	/**
	 * Written by doInBackground and shown by onPostExecute when a query yields no markers. It
	 * keeps its last value across queries, starting with the connection-failure text.
	 */
	private String errormsg = "连接失败!";
	/**
	 * Cleared on the UI thread in onPreExecute, filled on the background thread, then read by
	 * _addMarker from onPostExecute.
	 */
	private List<PoiWrap> _poiWraps = new ArrayList<PoiWrap>();
	
	/**
	 * Last tapped marker, remembered by onMarkerClick so onMapClick can hide its info window.
	 */
	private Marker currentMarker;
	//默认经纬度
	private double latitude = 19.935703;
	/**
	 * These start as the default centre and are overwritten by every location broadcast. The
	 * my-location button and the navigation start point both read them at click time.
	 */
	private double longitude = 110.209742;
	
	/**
	 * back_layout and btn_ctg both open the category popup, anchored under back_layout. The search
	 * icon and the cancel text swap the title bar and the search bar.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
			case R.id.btn_ctg:
				MapBrowseActivity.this.showWindow(back_layout);
				break;
			case R.id.btn_my_location:
				MapBrowseActivity.this.mapCenterTo(latitude, longitude);
				break;
			case R.id.action_search:
				map_title_layout.setVisibility(View.GONE);
				map_search_layout.setVisibility(View.VISIBLE);
				break;
			case R.id.map_search_canle:
				map_title_layout.setVisibility(View.VISIBLE);
				map_search_layout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * Reacts to the IME send action or an Enter key event. Empty or blank input shows a prompt
	 * toast; otherwise the field is cleared and a search runs with an empty category. Returns
	 * false, so the editor's default handling still runs.
	 */
	private TextView.OnEditorActionListener editorActionListener=new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                String str=v.getText().toString().trim();
                if(TextUtils.isEmpty(str)){
                    Toast.makeText(MapBrowseActivity.this,"请输入!",Toast.LENGTH_SHORT).show();
                }else{
                	v.setText("");
                	 //搜索地址
                    String url = String.format("http://poi.example/app/pois?category=%s&q=%s", "",Uri.encode(str));
                    GetAsyncTask tark = new GetAsyncTask();
                    tark.execute(new String[]{url});
                }
            }
            return false;
        }
    };
	
    /**
     * Each menu row closes the popup first, then runs a query for one fixed category with empty
     * query text.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.map_menu_spot_layout:
				MapBrowseActivity.this.closeWindpw();
				
				// For this row the query becomes category=tour&q=, so results are chosen by
				// category alone.
				String url = String.format("http://poi.example/app/pois?category=%s&q=%s", "tour","");
				GetAsyncTask tark = new GetAsyncTask();
				tark.execute(new String[]{url});
				break;
			case R.id.map_menu_hotle_layout:
				MapBrowseActivity.this.closeWindpw();
				
				String url1 = String.format("http://poi.example/app/pois?category=%s&q=%s", "hotel","");
				GetAsyncTask tark1 = new GetAsyncTask();
				tark1.execute(new String[]{url1});
				break;
			case R.id.map_menu_food_layout:
				MapBrowseActivity.this.closeWindpw();
				
				String url2 = String.format("http://poi.example/app/pois?category=%s&q=%s", "food","");
				GetAsyncTask tark2 = new GetAsyncTask();
				tark2.execute(new String[]{url2});
				
				break;
			case R.id.map_menu_facilties_layout:
				MapBrowseActivity.this.closeWindpw();
				
				String url3 = String.format("http://poi.example/app/pois?category=%s&q=%s", "infrastructure","");
				GetAsyncTask tark3 = new GetAsyncTask();
				tark3.execute(new String[]{url3});
				break;
				
			case R.id.map_menu_disport_layout:
				MapBrowseActivity.this.closeWindpw();
				
				String url4 = String.format("http://poi.example/app/pois?category=%s&q=%s", "pleasure","");
				GetAsyncTask tark4 = new GetAsyncTask();
				tark4.execute(new String[]{url4});
				break;
				
			case R.id.map_menu_station_layout:
				MapBrowseActivity.this.closeWindpw();
				
				String url5 = String.format("http://poi.example/app/pois?category=%s&q=%s", "station","");
				GetAsyncTask tark5 = new GetAsyncTask();
				tark5.execute(new String[]{url5});
				break;
				
			case R.id.map_menu_wc_layout:
				MapBrowseActivity.this.closeWindpw();
				
				String url6 = String.format("http://poi.example/app/pois?category=%s&q=%s", "toilet","");
				GetAsyncTask tark6 = new GetAsyncTask();
				tark6.execute(new String[]{url6});
				break;
				
			case R.id.map_menu_shop_layout:
				MapBrowseActivity.this.closeWindpw();
				
				String url7 = String.format("http://poi.example/app/pois?category=%s&q=%s", "shopping","");
				GetAsyncTask tark7 = new GetAsyncTask();
				tark7.execute(new String[]{url7});
				break;
				
			case R.id.map_menu_other_layout:
				MapBrowseActivity.this.closeWindpw();
				
				String url9 = String.format("http://poi.example/app/pois?category=%s&q=%s", "other","");
				GetAsyncTask tark9 = new GetAsyncTask();
				tark9.execute(new String[]{url9});
				break;
			default:
				break;
			}
			
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_browse);
		_initAMap(savedInstanceState);
		markerList = new ArrayList<Marker>();
		_receiver = new LocationReceiver();
		_intentFilterLocation = new IntentFilter(IMap.ACTION_UPDATE_LOCATION);
		
		map_title_layout = (RelativeLayout) findViewById(R.id.map_title_layout);
		map_search_layout = (LinearLayout) findViewById(R.id.map_search_layout);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		btn_ctg = (ImageView) findViewById(R.id.btn_ctg);
		action_search = (ImageView) findViewById(R.id.action_search);
		map_search_edittext = (EditText) findViewById(R.id.map_search_edittext);
		map_search_canle = (TextView) findViewById(R.id.map_search_canle);
		btn_my_location = (ImageView) findViewById(R.id.btn_my_location);
		
		back_layout.setOnClickListener(clickListener);
		btn_ctg.setOnClickListener(clickListener);
		action_search.setOnClickListener(clickListener);

		map_search_edittext.setOnEditorActionListener(editorActionListener);
		map_search_canle.setOnClickListener(clickListener);
		btn_my_location.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		_mapView.onResume();
		// Registered here and unregistered in onPause, so position updates and sensor events
		// arrive only while the activity is in front; the two calls must stay paired.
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
		// deactivate runs before the map view is destroyed, though it currently does nothing.
		deactivate();
		_mapView.onDestroy();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// An event is used only if at least 100 ms have passed since the last applied update.
		if ((System.currentTimeMillis() - _lastTime) >= TIME_SENSOR) {  
            switch (event.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:  
                float x = event.values[0];
                // Adds the display rotation so the heading is measured against the screen. For
                // example, a reading of 350 at ROTATION_90 gives 440, which becomes 80 after the
                // modulo.
                x += _getScreenRotationOnPhone();
                x %= 360.0F;  
                // Maps the value into -180 to 180: a sum of 270 becomes -90, and a negative sum
                // such as -60 (from the -90 of ROTATION_270) stays unchanged.
                if (x > 180.0F) 
                    x -= 360.0F;  
                else if (x < -180.0F)   
                    x += 360.0F;  
                // Skips the update when the angle is within 3 degrees of the last applied one,
                // so small jitter does not redraw the marker. The timestamp is
                // not refreshed on a skip, so the next event is checked at once.
                if (Math.abs(_angle - x) < 3.0f) {  
                    break;  
                }  
  
                _angle = x;  
                if (_locMarker != null)
                	_locMarker.setRotateAngle(-_angle);  
                _lastTime = System.currentTimeMillis();  
            default:  
                break;  
            }  
        }  
	}
	
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		
	}

	@Override
	public void deactivate() {
		
	}

	@Override
	public void onMapLongClick(LatLng loc) {
		
	}

	@Override
	public void onMapClick(LatLng loc) {
		if(currentMarker != null && currentMarker.isInfoWindowShown())
			currentMarker.hideInfoWindow();
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		currentMarker = marker;
		// Returning false lets the map run its default marker-click handling, which shows the
		// window built by getInfoWindow.
		return false;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here leaves the window layout entirely to getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		
		final View infoWindow = getLayoutInflater().inflate(R.layout.activity_map_infowindow, null);  
        
		final RelativeLayout map_info_layout = (RelativeLayout) infoWindow.findViewById(R.id.map_info_layout);
        final TextView name = (TextView) infoWindow.findViewById(R.id.map_info_name);  
        
        // Only POI markers carry a PoiWrap object. _locMarker has none and gets the default window.
        PoiWrap pw = (PoiWrap) marker.getObject();
        if (pw == null)
        	return null;
		name.setText(pw.name);
		// Final copy so the anonymous click listener can capture the POI.
		final PoiWrap pw1 = pw;
		map_info_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Read when the window is tapped, not when it is built, so the start point
				// reflects the latest location broadcast.
				intent.putExtra("StartLat", latitude);
				intent.putExtra("StartLng", longitude);
				intent.putExtra("EndLat", pw1.lat);
				intent.putExtra("EndLng", pw1.lng);
				intent.setClass(MapBrowseActivity.this, MapGPSNaviActivity.class);
				MapBrowseActivity.this.startActivity(intent);
			}
		});
        return infoWindow;  
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {

	}
	
	private void _initAMap(Bundle savedInstanceState) {
		_mapView = (MapView) findViewById(R.id.map);
		// The map view must receive onCreate with the saved state before getMap is called; the
		// null check makes the listener setup run only once.
		_mapView.onCreate(savedInstanceState);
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
		_aMap.setInfoWindowAdapter(this);
		_aMap.setOnInfoWindowClickListener(this);
		// The position marker is anchored at its centre, so rotation turns it about its middle
		// rather than its bottom edge.
		_locMarker = _aMap.addMarker(new MarkerOptions().icon(
                BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.img_loc_marker)))
                        .anchor(0.5f, 0.5f));
		_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);  
        _sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION); 
        
        UiSettings uiSetting = _aMap.getUiSettings();
        uiSetting.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        uiSetting.setZoomControlsEnabled(false);
        uiSetting.setMyLocationButtonEnabled(false);
        // Opens at the default coordinates at zoom 17, before any location broadcast has arrived.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), 17);
		_aMap.animateCamera(update);
        
	}
	
	private void _registerSensorListener() {
		_sensorManager.registerListener(this, _sensor, SensorManager.SENSOR_DELAY_NORMAL); 
	}
	
	private void _unRegisterSensorListener() {
		_sensorManager.unregisterListener(this, _sensor);  
	}
	
	/**
	 * Converts the display rotation constant to degrees. ROTATION_270 yields -90 rather than 270;
	 * the two give the same result after the wrap in onSensorChanged.
	 */
	private int _getScreenRotationOnPhone() {
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = 0;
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
        }
        return rotation;
    }
	
	/**
	 * Builds a new popup on each call, sized to the whole display and shown below the anchor view.
	 * The background drawable, focusability and outside touch let a tap outside close it. Each
	 * call replaces window, so closeWindpw can only dismiss the latest popup.
	 */
	private void showWindow(View view) {
		View windowview = LayoutInflater.from(this).inflate(R.layout.pop_map_menu,
				null);
		window = new PopupWindow(this);
		window.setWidth(this.getWindowManager().getDefaultDisplay().getWidth());
		window.setHeight(this.getWindowManager().getDefaultDisplay().getHeight());
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(windowview);
		window.setAnimationStyle(android.R.style.Animation_InputMethod);
		window.showAsDropDown(view);
		
		View pop_close_layout = windowview.findViewById(R.id.pop_close_layout);
		pop_close_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MapBrowseActivity.this.closeWindpw();
			}
		});

		LinearLayout map_menu_spot_layout = (LinearLayout) windowview.findViewById(R.id.map_menu_spot_layout);
		LinearLayout map_menu_hotle_layout = (LinearLayout) windowview.findViewById(R.id.map_menu_hotle_layout);
		LinearLayout map_menu_food_layout = (LinearLayout) windowview.findViewById(R.id.map_menu_food_layout);
		LinearLayout map_menu_facilties_layout = (LinearLayout) windowview.findViewById(R.id.map_menu_facilties_layout);
		LinearLayout map_menu_disport_layout = (LinearLayout) windowview.findViewById(R.id.map_menu_disport_layout);
		LinearLayout map_menu_station_layout = (LinearLayout) windowview.findViewById(R.id.map_menu_station_layout);
		LinearLayout map_menu_wc_layout = (LinearLayout) windowview.findViewById(R.id.map_menu_wc_layout);
		LinearLayout map_menu_shop_layout = (LinearLayout) windowview.findViewById(R.id.map_menu_shop_layout);
		LinearLayout map_menu_other_layout = (LinearLayout) windowview.findViewById(R.id.map_menu_other_layout);
		
		map_menu_spot_layout.setOnClickListener(menuClickListener);
		map_menu_hotle_layout.setOnClickListener(menuClickListener);
		map_menu_food_layout.setOnClickListener(menuClickListener);
		map_menu_facilties_layout.setOnClickListener(menuClickListener);
		map_menu_disport_layout.setOnClickListener(menuClickListener);
		map_menu_station_layout.setOnClickListener(menuClickListener);
		map_menu_wc_layout.setOnClickListener(menuClickListener);
		map_menu_shop_layout.setOnClickListener(menuClickListener);
		map_menu_other_layout.setOnClickListener(menuClickListener);
	}
	
	private void closeWindpw()  {
		// Only a popup that is showing is dismissed and forgotten; calling this with no popup does
		// nothing.
		if (window != null && window.isShowing()) {
			window.dismiss();
			window = null;
		}
	}
	
	private void _addMarker(List<PoiWrap> _poiList) {
		// Each POI gets a red marker, and the POI and its marker are linked both ways so
		// getInfoWindow can read the PoiWrap back. The only shown caller passes a non-empty list,
		// so the bounds builder always has a point.
		if( _poiList == null ) 
			return;

		LatLngBounds.Builder llbb = LatLngBounds.builder();
		
		for (PoiWrap pw : _poiList) {
			MarkerOptions mo = new MarkerOptions();
			LatLng ll = new LatLng(pw.lat, pw.lng);
			llbb.include(ll);
			mo.position(ll);
			mo.title(pw.name);
			mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_marker_red));
			Marker marker = mapAddMarker(mo); 
			pw.marker = marker;
			pw.marker.setObject(pw);
			this.markerList.add(marker);
		}
		// Fits the camera to all result points with zero padding, so markers can sit on the screen
		// edge.
		CameraUpdate update = CameraUpdateFactory.newLatLngBounds(llbb.build(), 0);
		_aMap.animateCamera(update);
		// Turns off the map's own my-location layer once results are shown; _locMarker is a plain
		// marker and stays visible.
		_aMap.setMyLocationEnabled(false);
	}
	
	public Marker mapAddMarker(MarkerOptions mo) {
		return this._aMap.addMarker(mo); 
    }

    public void mapCenterTo(double lat, double lng) {
    	// Centres at zoom 16, one step wider than the initial zoom of 17.
    	CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16);
		_aMap.animateCamera(update);
    }
	
	/**
	 * Runs one POI query per instance. onPreExecute runs on the UI thread and clears old results
	 * and markers. doInBackground fetches params[0], and onPostExecute draws the markers or shows
	 * errormsg.
	 */
	class GetAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			dialog=new LoadingDialog(MapBrowseActivity.this,"正在加载");
			dialog.show();
			_poiWraps.clear();
			for (int i = 0; i < MapBrowseActivity.this.markerList.size(); i++) {
				Marker marker=markerList.get(i);
				if(marker != null && marker.isInfoWindowShown())
					marker.hideInfoWindow();
				marker.remove();
			}
			MapBrowseActivity.this.markerList.clear();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Stays false unless the reply has status 0 and at least one POI is parsed.
			Boolean result = false;
			
			try {
				String str = HttpUtils.getByHttpClient(MapBrowseActivity.this, params[0], null, null);
				System.out.println("搜索结果：" + str);
				
				// A null reply skips parsing, so the task reports failure with whatever errormsg
				// already holds.
				if (str != null) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						
						int code = jsonObject.getInt("status");
						
						// Status 0 means success; any other status copies the reply's msg field
						// into errormsg for the toast.
						if (code == 0){
							// 返回数据
							String data=jsonObject.getString("data");
							if (data != null	|| data == "") {
								JSONArray jsonArray=new JSONArray(data);
								for (int i = 0; i < jsonArray.length(); i++) {
									String name="";
									String info="";
									double lng=0.00d;
									double lat=0.00d;
									String img="";
									JSONObject jObject=jsonArray.getJSONObject(i);
									// optString turns a missing name or info into an empty string,
									// and optDouble turns missing coordinates into NaN.
									name= jObject.optString("name");
									info= jObject.optString("info");
									lng=jObject.optDouble("longitude");
									lat= jObject.optDouble("latitude");
									JSONArray images=jObject.optJSONArray("images");
									// optJSONArray gives null when "images" is missing or not an
									// array; such a POI keeps the empty image.
									if (images != null)
										img=images.optString(0);
									// The image stays empty unless the images array has a first
									// entry.
									PoiWrap poiWrap=new PoiWrap(name,lat,lng);
									poiWrap.description=info;
									poiWrap.img=img;
									_poiWraps.add(poiWrap);
								}
								
								if (_poiWraps.size()>0) {
									result=true;
								}else {
									errormsg="没有获取到相关信息!";
								}
							}
						}else {
							errormsg= jsonObject.getString("msg");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The loading dialog is closed on both outcomes, before markers are drawn or the toast
			// is shown.
			dialog.dismiss();
			if(result){
				_addMarker(_poiWraps);
			}
			else {
				Toast.makeText(MapBrowseActivity.this, errormsg, Toast.LENGTH_SHORT).show();
			}
			
			super.onPostExecute(result);
		}

	}

	
	//更新本人位置标记
	class LocationReceiver extends BroadcastReceiver {


		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if( IMap.ACTION_UPDATE_LOCATION.equals(action)) {
				double lat = intent.getDoubleExtra(IMap.KEY_LAT, 0D);
				double lng = intent.getDoubleExtra(IMap.KEY_LNG, 0D);
				
				latitude = lat;
				longitude = lng;
				Location gLocation = new  Location("gg");
				gLocation.setLatitude(lat);
				gLocation.setLongitude(lng);
				AMapLocation aLocation = new AMapLocation(gLocation);
				_locMarker.setPosition(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
			} 
		}
		
	}
	
	
}
