// Stand-in for AMap's 3D map SDK class UiSettings: keeps the values set on it.
package com.amap.api.maps;

public class UiSettings {

	private int _logoPosition;
	private boolean _zoomControls = true;
	private boolean _myLocationButton;

	public void setLogoPosition(int position) {
		_logoPosition = position;
	}

	public int getLogoPosition() {
		return _logoPosition;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		_zoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return _zoomControls;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		_myLocationButton = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return _myLocationButton;
	}
}
