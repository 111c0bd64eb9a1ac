/*
 * Drives the map screen of an AMap view as a hierarchical state machine with four states: normal
 * browsing, a POI list with markers, a proximity detail panel and a treasure panel. Callers use
 * the IMap methods, which mostly become messages; each state's processMessage picks the
 * transition, and enter and exit hooks show or hide views and fragments. View, fragment and marker
 * changes are posted to a Handler on the main looper, so they run on the UI thread. The
 * constructor's _initSM must finish before start(), because start may hand the POI list to the bar
 * fragment that _initSM creates.
 */
package com.zaldeto.karst.statemachine;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.zaldeto.karst.ActivityARAli;
import com.zaldeto.karst.IMap;
import com.zaldeto.karst.MapActivity;
import com.zaldeto.karst.R;
import com.zaldeto.karst.data.JCAliPOIDataSource;
import com.zaldeto.karst.data.PoiWrap;
import com.zaldeto.karst.data.ScenicData;
import com.zaldeto.karst.data.TraceData;
import com.zaldeto.karst.fragment.FragmentBarPOI;
import com.zaldeto.karst.fragment.FragmentProxiDetail;
import com.zaldeto.karst.fragment.TreasureFragment;
import com.velverio.map.utils.LogManager;
import com.velverio.map.utils.State;
import com.velverio.map.utils.StateMachine;

import java.util.List;

public class MapStateMachine extends StateMachine implements IMap
																, ScenicData.OnProximityListener {
	
	/**
	 * Message codes; each state's processMessage switches on these and returns NOT_HANDLED for any
	 * code it does not list.
	 */
	private final static int CMD_BACK_STACK  = 1;

	private final static int CMD_NORMAL  	 = 2;
	private final static int CMD_POIDISPLAY  = 3;
	private final static int CMD_POI_LOAD    = 4;
	private final static int CMD_TREASURE    = 5;
	private final static int CMD_PROXI_DETAIL= 6;
	
	private final static int CMD_SCENIC_DETAIL = 8; 
	
	/**
	 * One instance per state, registered in the constructor; backStack compares the current state
	 * against these instances.
	 */
	private final MapNormal _staMapNormal    = new MapNormal();
	
	private final Treasure _staTreasure      = new Treasure();
	private final POIDisplay _staPOIDisplay  = new POIDisplay();
	private final Proxi _staProxi   	     = new Proxi();
	
	/**
	 * Created on the main looper in _initSM; state code posts every view, fragment and camera
	 * change through it.
	 */
	private Handler _handlerMain;

	/**
	 * Last location given to updateLocation; read by the my-location button, mapARTo and the proxi
	 * detail fragment.
	 */
	private LatLng _currentLoc;
	/**
	 * Set inside posted runnables when a panel is shown, and cleared again by the matching _clean
	 * method.
	 */
	private TreasureFragment _fragmentTreasure;
	private FragmentBarPOI _fragmentBarPOI;
	private FragmentProxiDetail _fragmentProxi;
	
	private FragmentManager _fragmentManager;
	
	private Activity _activity;
	private AMap _aMap;
	
	private TraceData _traceData;
	private ScenicData _scenicData;

	private View _btnMyLocation;
	private View _actionBar;
	private RelativeLayout _lableProxi;
	private RelativeLayout fragment_indoor_approach_layout;
	
	public MapStateMachine(Activity activity, FragmentManager frgmentManager, AMap aMap) {
		super("Map State Machine");
		_activity = activity;
		_fragmentManager = frgmentManager;
		_aMap = aMap;
		// Must run before start, because it creates _handlerMain, which enter hooks post to, and
		// the POI bar fragment that setPoiList writes to.
		_initSM();
		
		// The second argument places a state under another: POIDisplay and Treasure sit under
		// MapNormal, and Proxi sits under POIDisplay.
		addState(_staMapNormal);
		addState(_staPOIDisplay, _staMapNormal);
		addState(_staProxi, _staPOIDisplay);
		addState(_staTreasure, _staMapNormal);
		
		setInitialState(_staMapNormal);
	}
	
	@Override
	public void start() {
		super.start();
		// The activity's static flags pick the first screen. For POI display, the list is stored
		// before CMD_POIDISPLAY is sent so that the deferred load finds it. Otherwise treasure
		// mode is entered if flagged, or the machine stays in MapNormal.
		if(MapActivity.isPOIDisplay()) {
			_staPOIDisplay.setPoiList(MapActivity.getPoiTitle(), MapActivity.getPoiList());
			sendMessage(CMD_POIDISPLAY);
		}
		else if(MapActivity.isTreature()){
			sendMessage(CMD_TREASURE);
		}
	}

	class MapNormal extends State {
		@Override
		public void enter() {
			LogManager.amLog("MapNormal enter");
			mapMyLocation(true);
			// Shows the my-location button and the proximity label; Proxi hides the button while
			// its panel is open.
			mapProxi(true);
		}

		@Override
		public void exit() {
			LogManager.amLog("MapNormal exit");
		}

		@Override
		public boolean processMessage(Message message) {
			log("MapNormal processMessage what=" + message.what);
			boolean retVal;
			switch(message.what) {
			case CMD_BACK_STACK:
				transitionTo(_staMapNormal);
				retVal = HANDLED;
				break;
			case CMD_POIDISPLAY:
				// The load is deferred rather than handled here, so it reaches POIDisplay, the
				// only state with a CMD_POI_LOAD case, after the transition. Trace: start() sends
				// CMD_POIDISPLAY, MapNormal defers the load and moves to POIDisplay, and
				// POIDisplay then adds the markers.
				deferMessage(obtainMessage(CMD_POI_LOAD));
				transitionTo(_staPOIDisplay);
				retVal = HANDLED;
				break;		
			case CMD_NORMAL:
				transitionTo(_staPOIDisplay);
				retVal = HANDLED;
				break;
				
			case CMD_PROXI_DETAIL:
				// The detail fragment is posted before the transition, so on the main queue it is
				// created ahead of anything Proxi's enter hook posts.
				_showProxiDetail(message.obj);
				transitionTo(_staProxi);
				retVal = HANDLED;
				break;					
			
			case CMD_TREASURE:
				transitionTo(_staTreasure);
				retVal = HANDLED;
				break;		
			default:
				retVal = NOT_HANDLED;
			}
			
			return retVal;
		}
	}

	class Proxi extends State {
		@Override
		public void enter() {
			LogManager.amLog("Proxi enter");
			mapMyLocation(false);
		}

		@Override
		public void exit() {
			LogManager.amLog("Proxi exit");
			// Leaving Proxi removes the detail fragment, whichever state comes next.
			_cleanProxi();
		}

		@Override
		public boolean processMessage(Message message) {
			log("Proxi processMessage what=" + message.what);
			boolean retVal;
			switch(message.what) {
			case CMD_BACK_STACK:
				// Back from the detail panel returns to the POI list; no CMD_POI_LOAD is sent, so
				// markers are not added again.
				transitionTo(_staPOIDisplay);
				retVal = HANDLED;
				break;
			
			default:
				retVal = NOT_HANDLED;
			}
			
			return retVal;
		}
	}
	
	class POIDisplay extends State {
		
		/**
		 * Set by setPoiList before CMD_POIDISPLAY, and read on the main thread when markers are
		 * added.
		 */
		private List<PoiWrap> _poiList;
		
		public void setPoiList(String title, List<PoiWrap> poiList) {
			// _fragmentBarPOI exists only after _initSM, so this must not be called before the
			// constructor finishes.
			_fragmentBarPOI.setTitle(title);
			this._poiList = poiList;
		}
		
		/**
		 * Must run on the main looper because it adds markers and moves the camera; a null or empty
		 * list adds nothing and leaves the camera alone.
		 */
		private void _addMarker() {
			if(_poiList != null && !_poiList.isEmpty()) {
				LatLngBounds.Builder llbb = new LatLngBounds.Builder();
				for(PoiWrap pw:_poiList) {
					MarkerOptions mo = new MarkerOptions();
					LatLng ll= new LatLng(pw.lat, pw.lng);
					
					llbb.include(ll);
					
					mo.position(ll);
					mo.title(pw.name);
					mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_marker_blue));
					// Each marker carries its PoiWrap as its object, and the PoiWrap keeps its
					// marker, so each can be reached from the other.
					pw.marker = mapAddMarker(mo);
					pw.marker.setObject(pw);
				}
				// Padding 0 fits the bounds of all markers exactly to the map edges.
				CameraUpdate update = CameraUpdateFactory.newLatLngBounds(llbb.build(), 0);
				_aMap.animateCamera(update);
				_aMap.setMyLocationEnabled(false);
			}
		}	
		
		private void _addMarkerSafe() {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					_addMarker();
				}
			});
		}
		
		@Override
		public void enter() {
			LogManager.amLog("POIDisplay enter");
		}

		@Override
		public void exit() {
			LogManager.amLog("POIDisplay exit");
		}

		@Override
		public boolean processMessage(Message message) {
			boolean retVal;
			switch(message.what) {
			case CMD_POI_LOAD:
				_addMarkerSafe();
				retVal = HANDLED;
				break;
			case CMD_PROXI_DETAIL:
				_showProxiDetail(message.obj);
				transitionTo(_staProxi);
				retVal = HANDLED;
				break;
			default:
				retVal = NOT_HANDLED;
			}
			return retVal;
		}
	}
	
	class Treasure extends State {

		@Override
		public void enter() {
			LogManager.amLog("Treasure enter");
			// The action bar is hidden while the treasure fragment fills the list area; exit
			// undoes both steps.
			_hideActionBar();
			_showTreasure();
		}

		@Override
		public void exit() {
			LogManager.amLog("Treasure exit");
			_cleanTreasure();
			_showActionBar();
		}

		@Override
		public boolean processMessage(Message message) {
			log("Treasure processMessage what=" + message.what);
			boolean retVal;
			switch(message.what) {
			case CMD_NORMAL:
				// Going back to MapNormal runs its enter hook, which shows the location button and
				// proximity label again.
				transitionTo(_staMapNormal);
				retVal = HANDLED;
				break;
			default:
				retVal = NOT_HANDLED;
			}
			
			return retVal;
		}
	}
	
	@Override
	public void mapMyLocation(final boolean show) {
		_handlerMain.post(new Runnable() {
			@Override
			public void run() {
				if(show) {
					_btnMyLocation.setVisibility(View.VISIBLE);
				} else {
					_btnMyLocation.setVisibility(View.GONE);
				}				
			}});

	}
	
	@Override
	public void mapProxi(final boolean show) {
		_handlerMain.post(new Runnable() {
			@Override
			public void run() {
				if(show) {
					_lableProxi.setVisibility(View.VISIBLE);
				} else {
					_lableProxi.setVisibility(View.GONE);
				}				
			}});
	}

	@Override
	public void mapDisplayPoi(List<PoiWrap> poiList) {
		
	}

	@Override
	public void mapScenicDetail(PoiWrap pw) {
		sendMessage(MapStateMachine.CMD_SCENIC_DETAIL, pw);
	}

	@Override
	public void mapProxiDetail(PoiWrap pw) {
		// The PoiWrap travels as message.obj; MapNormal and POIDisplay both show its detail and
		// enter Proxi.
		sendMessage(MapStateMachine.CMD_PROXI_DETAIL, pw);
	}
	
	@Override
	public void mapGoBack() {
		// The boolean from backStack, which tells whether the machine took the back press, is
		// dropped here.
		backStack();
	}

	@Override
	public void mapExit() {
		((MapActivity)_activity).goExit();
	}
	
	@Override
	public void mapGoPoiDisplay() {
		sendMessage(MapStateMachine.CMD_NORMAL);
	}

	@Override
	public void mapInvalidate() {

	}
	
	@Override
	public void mapARTo(PoiWrap pw) {
		// Builds an AR data source from the last known location and the target POI, then starts
		// the AR activity with it.
		JCAliPOIDataSource jclocalData = new JCAliPOIDataSource(_activity, 
				_currentLoc, pw);
		ActivityARAli.startWithDataSource(_activity, jclocalData);
	}

	@Override
	public void mapGoTreasure() {
		sendMessage(MapStateMachine.CMD_TREASURE);
	}
	
	@Override
	public void mapCenterTo(double lat, double lng) {
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), 16);
		_aMap.animateCamera(update);
	}

	@Override
	public Polygon mapAddPolygon(double[] geoData, int strokeWidth, int strokeColor, int fillColor) {
		PolygonOptions po = new PolygonOptions();
		
		// geoData holds alternating latitude and longitude values, so its length must be even. For
		// {lat0, lng0, lat1, lng1, lat2, lng2}, i takes the values 0, 2 and 4 and adds three
		// vertices.
		for(int i=0, size=geoData.length; i<size; i+=2) {
			po.add(new LatLng(geoData[i], geoData[i+1]));
		}		

		po.fillColor(fillColor).
			strokeColor(strokeColor).
			strokeWidth(strokeWidth);
			
		return _aMap.addPolygon(po);
	}

	@Override
	public GroundOverlay mapAddGroundOverlay(int resid, double... geoData) {
		// Only geoData[0] and geoData[1] are read, as the position; 32 and 70 are the overlay's
		// width and height, and it is drawn half transparent.
		GroundOverlay go = _aMap.addGroundOverlay(new GroundOverlayOptions()
		  .position(new LatLng(geoData[0], geoData[1]), 32, 70)
		  .transparency(0.5f)
		  .image(BitmapDescriptorFactory.fromResource(resid)));
		return go;
	}

	@Override
	public void mapRouteTo(PoiWrap pw, boolean bWalk) {

	}

	@Override
	public Marker mapAddMarker(MarkerOptions mo) {
		return _aMap.addMarker(mo);
	}

	@Override
	public void onApproachSomething(PoiWrap poi) {
		// The approach banner appears, and the label's tag holds the POI so that the banner's
		// click handler in _initSM can open its detail.
		fragment_indoor_approach_layout.setVisibility(View.VISIBLE);
 		
		_lableProxi.setTag(poi);
	}

	@Override
	public void onApproachNothing() {
		fragment_indoor_approach_layout.setVisibility(View.INVISIBLE);
		// Clearing the tag makes a later banner click do nothing.
		_lableProxi.setTag(null);
	}

	public void updateLocation(LatLng loc) {
		_currentLoc = loc;
		// Both data objects get the same location; _scenicData has this object registered as its
		// proximity listener.
		_traceData.updateLocation(_currentLoc);
		_scenicData.updateLocation(_currentLoc);
	}

	public boolean backStack() {
		boolean bRet = true;
		// In MapNormal, POIDisplay or Treasure there is no further state to go back to, so false is
		// returned and the caller handles the back press itself; in any other state CMD_BACK_STACK
		// is queued and true returned.
		if(this._staMapNormal.equals(getCurrentState())
				|| this._staPOIDisplay.equals(getCurrentState()) 
				|| this._staTreasure.equals(getCurrentState())) {
			bRet = false;
		}
		else {
			sendMessage(CMD_BACK_STACK);
		}
		return bRet;
	}
	
	private void _initSM() {
		_handlerMain = new Handler(Looper.getMainLooper());
		_traceData = new TraceData(_activity, this);
		_scenicData = ScenicData.getInstance(_activity);
		_scenicData.setOnProximityListener(this);
		
		_actionBar = _activity.findViewById(R.id.field_action_bar);
		_btnMyLocation = _activity.findViewById(R.id.btn_my_location);
		// Centres on _currentLoc, which updateLocation sets at the end of this method.
		_btnMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapCenterTo(_currentLoc.latitude, _currentLoc.longitude);
			}});
		_lableProxi = (RelativeLayout)_activity.findViewById(R.id.lable_proxi);
		fragment_indoor_approach_layout = (RelativeLayout)_activity.findViewById(R.id.fragment_indoor_approach_layout);
		fragment_indoor_approach_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null tag means onApproachNothing ran last, or nothing was approached, so the
				// click is ignored.
				Object obj = _lableProxi.getTag();
				if(obj != null) {
					PoiWrap pw = (PoiWrap)obj;
					mapProxiDetail(pw);
				}
			}
		});
	
		// Puts the POI bar into the action bar container; setPoiList later writes its title.
		FragmentTransaction ft = _fragmentManager.beginTransaction();
		_fragmentBarPOI = new FragmentBarPOI(this);
		ft.add(R.id.field_action_bar, _fragmentBarPOI);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();

		// Initial map position
		LatLng loc = new LatLng(19.935703, 110.209742);
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(loc, 17);
		_aMap.animateCamera(update);
		// Seeds _currentLoc and both data objects with the start position before any other
		// location is passed in.
		updateLocation(loc);
	}

	@Override
	public void animateCamera(CameraUpdate update) {
		_aMap.animateCamera(update);
	}
	
	private void _cleanTreasure() {
		if(_fragmentTreasure != null) {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					_fragmentTreasure.closeClean();
					// Clearing the reference lets the next exit find null and post nothing.
					_fragmentTreasure = null;
				}});
		}
	}	
	
	private void _cleanProxi() {
		if(_fragmentProxi != null) {
			_handlerMain.post(new Runnable() {
				@Override
				public void run() {
					_fragmentProxi.closeClean();
					_fragmentProxi = null;
				}});
		}
	}
	
	private void _showTreasure() {
		_handlerMain.post(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction ft = _fragmentManager.beginTransaction();
				// Each entry into Treasure creates a new fragment, which replaces whatever
				// occupies the list area.
				_fragmentTreasure = new TreasureFragment(MapStateMachine.this);
				ft.replace(R.id.field_poi_list, _fragmentTreasure);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();			
			}});
	}
	
	private void _showProxiDetail(final Object obj) {
		_handlerMain.post(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction ft = _fragmentManager.beginTransaction();
				PoiWrap pw = (PoiWrap)obj;
				
				// The location passed is the one current when this runnable runs, not when the
				// message was sent.
				_fragmentProxi = new FragmentProxiDetail(MapStateMachine.this, _scenicData, pw, _currentLoc);
				ft.replace(R.id.field_poi_list, _fragmentProxi);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();		
			}});
	}	
	
	private void _showActionBar() {
		_handlerMain.post(new Runnable() {
			@Override
			public void run() {
				_actionBar.setVisibility(View.VISIBLE);
			}});
	}
	
	private void _hideActionBar() {
		_handlerMain.post(new Runnable() {
			@Override
			public void run() {
				_actionBar.setVisibility(View.GONE);
			}});
	}
}
