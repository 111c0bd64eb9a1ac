// Stand-in for AMap's 3D map SDK class Marker: a marker on the map, keeping its values, its
// attached object and its info window (the view the map's InfoWindowAdapter gave for it).
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

import java.util.List;

public final class Marker {

	private final AMap _map;
	private final List<Marker> _owner;
	private final MarkerOptions _options;
	private Object _object;
	private float _rotateAngle;
	private boolean _infoWindowShown;
	private View _infoWindow;

	/** Made by AMap.addMarker; owner is the map's marker list. */
	public Marker(AMap map, List<Marker> owner, MarkerOptions options) {
		_map = map;
		_owner = owner;
		_options = options;
	}

	/** The options it was added with; they follow setPosition. */
	public MarkerOptions getOptions() {
		return _options;
	}

	public LatLng getPosition() {
		return _options.getPosition();
	}

	public void setPosition(LatLng position) {
		_options.position(position);
	}

	public String getTitle() {
		return _options.getTitle();
	}

	public String getSnippet() {
		return _options.getSnippet();
	}

	public Object getObject() {
		return _object;
	}

	public void setObject(Object object) {
		_object = object;
	}

	public float getRotateAngle() {
		return _rotateAngle;
	}

	public void setRotateAngle(float angle) {
		_rotateAngle = angle;
	}

	/** One info window at a time: the adapter's getInfoWindow, else its getInfoContents (null: default window). */
	public void showInfoWindow() {
		for (Marker m : _owner) {
			if (m != this) {
				m.hideInfoWindow();
			}
		}
		AMap.InfoWindowAdapter adapter = _map.getInfoWindowAdapter();
		_infoWindow = null;
		if (adapter != null) {
			_infoWindow = adapter.getInfoWindow(this);
			if (_infoWindow == null) {
				_infoWindow = adapter.getInfoContents(this);
			}
		}
		_infoWindowShown = true;
	}

	public void hideInfoWindow() {
		_infoWindowShown = false;
		_infoWindow = null;
	}

	public boolean isInfoWindowShown() {
		return _infoWindowShown;
	}

	/** The view the adapter gave for the open info window, or null. */
	public View getInfoWindowView() {
		return _infoWindow;
	}

	public void remove() {
		hideInfoWindow();
		_owner.remove(this);
	}
}
