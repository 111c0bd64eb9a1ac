// Stand-in for AMap's 3D map SDK class GroundOverlay: a ground image on the map.
package com.amap.api.maps.model;

public final class GroundOverlay {

	private final GroundOverlayOptions _options;

	public GroundOverlay(GroundOverlayOptions options) {
		_options = options;
	}

	public LatLng getPosition() {
		return _options.getLocation();
	}

	public float getWidth() {
		return _options.getWidth();
	}

	public float getHeight() {
		return _options.getHeight();
	}

	public float getTransparency() {
		return _options.getTransparency();
	}

	public BitmapDescriptor getImage() {
		return _options.getImage();
	}
}
