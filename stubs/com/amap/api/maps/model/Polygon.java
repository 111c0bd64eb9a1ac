// Stand-in for AMap's 3D map SDK class Polygon: a polygon on the map.
package com.amap.api.maps.model;

import java.util.List;

public final class Polygon {

	private final PolygonOptions _options;

	public Polygon(PolygonOptions options) {
		_options = options;
	}

	public List<LatLng> getPoints() {
		return _options.getPoints();
	}

	public int getFillColor() {
		return _options.getFillColor();
	}

	public int getStrokeColor() {
		return _options.getStrokeColor();
	}

	public float getStrokeWidth() {
		return _options.getStrokeWidth();
	}
}
