// Stand-in for AMap's 3D map SDK class Polyline: a line on the map.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {

	private final PolylineOptions _options;

	public Polyline(PolylineOptions options) {
		_options = options;
	}

	public List<LatLng> getPoints() {
		return _options.getPoints();
	}

	public int getColor() {
		return _options.getColor();
	}

	public float getWidth() {
		return _options.getWidth();
	}
}
