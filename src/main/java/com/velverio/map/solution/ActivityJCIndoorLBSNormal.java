/*
 * Abstract Android activity that turns beacon scans into indoor positions and shows them on a map.
 * Scanned devices become location requests on a JCSession. Each successful location triggers a
 * target request and a profile check, and updates the map view. A new profile triggers a
 * base-image request, and its image id is loaded from app-private storage or downloaded first.
 * Subclasses must assign _mapView in _initUI, because onCreate uses it right after that call.
 */
package com.velverio.map.solution;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.velverio.map.MapView;
import com.velverio.map.SingleImageLayer;
import com.velverio.map.ble.ZALDETODevice;
import com.velverio.map.ble.ZALDETOFilter;
import com.velverio.map.ble.ZALDETOListener;
import com.velverio.map.ble.ZALDETOScanner;
import com.velverio.map.socket.JCSession;
import com.velverio.map.socket.JCSessionListener;
import com.velverio.map.socket.JCSessionRequest;
import com.velverio.map.socket.JCSessionResult;
import com.velverio.map.utils.DownloadTask;
import com.velverio.map.utils.LogManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ActivityJCIndoorLBSNormal extends Activity implements ZALDETOListener, DownloadTask.DownloadListener, JCSessionListener.JCBaseImgListener, JCSessionListener.JCProfileListener, JCSessionListener.JCLocationListener, JCSessionListener.JCTargetListener, JCSessionListener {
	protected MapView _mapView;
	private SingleImageLayer _sil;
	private ZALDETOScanner _scanner;
	protected JCSessionResult.JCSessionResultProfile _jcProfile;
	protected JCSessionResult.JCSessionResultLocation _jcLocation;
	protected JCSessionResult.JCSessionResultTarget _jcTargetResult;
	private JCSession _session;
	private boolean _sessionStart;
	private boolean _firstLocation;
	/**
	 * Reconnect budget: each onException spends one unit on a fresh session until it reaches 0, so
	 * the default 5 allows five new sessions.
	 */
	protected int _maxReconnect = 5;
	private Drawable _baseImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: subclasses set _mapView here, and the next lines add a layer to it.
		_initUI();
		// The scanner is created here but scans only between onResume and onPause.
		_scanner = new ZALDETOScanner(this, new ZALDETOFilter(SolutionConfig.getBeaconUUID()));
		_sil = new SingleImageLayer();
		_mapView.addLayer(_sil);
		_initOverlay();
		// The session is opened last, so any base-image response that reaches _loadMap finds _sil
		// already attached.
		_initSession();
	}
	
	protected void _initOverlay(){
	}
	
	protected void _initUI(){	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		_scanner.startScan();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		_scanner.stopScan();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDeviceFind(List<ZALDETODevice> devs) {
		// A request is sent only after the session has reported its start, at least one device was
		// seen and an account is set; empty scans are dropped.
		if(_sessionStart && devs.size() > 0 && SolutionConfig.getAccount() != null){
			if(_firstLocation){
				// While _firstLocation is set, no earlier location is passed; otherwise the last
				// accepted _jcLocation goes with the request.
				_session.requestLocationFirst(SolutionConfig.getAccount(), _makeIRA(devs));
			}else{
				_session.requestLocation(SolutionConfig.getAccount(), _makeIRA(devs), _jcLocation);
			}
		}
	}
	
	@Override
	public void onException(Exception e) {
		if(_maxReconnect > 0){
			--_maxReconnect;
			_initSession();
		}
	}
	
	@Override
	public void onSessionStart() {
		_sessionStart = true;
	}
	
	@Override
	public void onLocationResp(JCSessionResult.JCSessionResultLocation loc) {
		// Only JCResult 0 is accepted; any other result leaves _jcLocation and the map unchanged.
		if(loc.JCResult == 0){
			_jcLocation = loc;
			_session.requestTarget(loc.JCObjMask, loc.JCObjId);
			_checkLocation(loc);
			_mapView.onLocationResp(loc);
			_mapView.postInvalidate();
		}
	}
	
	@Override
	public void onTargetResp(JCSessionResult.JCSessionResultTarget targetResult) {
		_mapView.onTargetResp(targetResult);
		_mapView.postInvalidate();
	}
	
	@Override
	public void onProfileResp(JCSessionResult.JCSessionResultProfile profile) {
		if(profile.JCResult == 0){
			_jcProfile = profile;
			// The base image's response arrives in onBaseImgResp, which passes its image id to
			// _loadMap.
			_session.requestBaseImg(profile.JCObjMask, profile.JCObjId);
			_mapView.onProfileChange(profile);
		}
	}
	
	@Override
	public void onBaseImgResp(JCSessionResult.JCSessionResultBaseImg baseImg) {
		if(baseImg.JCResult == 0){
			_loadMap(baseImg.JCImage);
		}
	}
	
	@Override
	public void onDownloadFinish(String mapId) {
		Toast.makeText(this, "download finish", Toast.LENGTH_LONG).show();
		// The download wrote the file under mapId in app-private storage, so this second _loadMap
		// finds it with openFileInput.
		_loadMap(mapId);
	}
	
	@Override
	public void onDownloadException(IOException e) {
		String msg = "download exception:" + e.toString();
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	protected void _onMapLoaded(){}
	
	private void _initSession(){
		// A new session starts over with requestLocationFirst, and the old _session reference is
		// replaced.
		_firstLocation = true;
		_session = new JCSession("JCStaff", SolutionConfig.getHost(), SolutionConfig.getPort(),
				this, true);
		_session.setProfileListener(this);
		_session.setLocationListener(this);
		_session.setTargetListener(this);
		_session.setBaseImgListener(this);
		_session.start();
	}
	
	private List<JCSessionRequest.IRA> _makeIRA(Collection<ZALDETODevice> devs){
		List<JCSessionRequest.IRA> ret = new ArrayList<JCSessionRequest.IRA>();
		for (ZALDETODevice dev : devs) {
			// One IRA per device, in iteration order, with major, minor, RSSI and a fixed 0.0.
			ret.add(new JCSessionRequest.IRA(dev.getMajor(), dev.getMinor(), dev.getRssi(), 0.0));
		}	
		return ret;
	}
	
	/**
	 * Requests a profile when none is held yet, or when the location's mask or id differs from
	 * the current profile's.
	 */
	private void _checkLocation(JCSessionResult.JCSessionResultLocation loc){
		if(_jcProfile == null){
			_session.requestProfile(loc.JCObjMask, loc.JCObjId);
		}else{
			if(loc.JCObjMask != _jcProfile.JCObjMask
			 || loc.JCObjId != _jcProfile.JCObjId ){
				_session.requestProfile(loc.JCObjMask, loc.JCObjId);
			}
		}
	}
	
	private void _loadMap(String mapId){
		LogManager.amLog("load map:" + mapId);
		try {
			// A missing local file throws FileNotFoundException, which sends control to the
			// download branch below.
			InputStream is = this.openFileInput(mapId);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			_baseImg = new BitmapDrawable(getResources(), bmp);
			_sil.setDrawable(_baseImg);
			_mapView.centerFitWidth(_baseImg.getIntrinsicWidth(), _baseImg.getIntrinsicHeight());
			_onMapLoaded();
			try {
				is.close();
			} catch (IOException e1) {
			}
		} catch (FileNotFoundException e) {
			// map not cached locally yet, fetch it
			LogManager.amLog("start download task");
			// With no folder given, the task writes through openFileOutput(mapId), the same place
			// openFileInput reads; onDownloadFinish then loads it.
			DownloadTask task = new DownloadTask(this, mapId, SolutionConfig.getAjax(), this);
			task.execute();
		}
	}
	
}
