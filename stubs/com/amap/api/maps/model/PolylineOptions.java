// Stand-in for AMap's 3D map SDK class PolylineOptions: the points, colour and width of a line.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> _points = new ArrayList<LatLng>();
	private int _color = 0xFF000000;
	private float _width = 10;

	public PolylineOptions add(LatLng... points) {
		_points.addAll(Arrays.asList(points));
		return this;
	}

	public PolylineOptions color(int color) {
		_color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		_width = width;
		return this;
	}

	public List<LatLng> getPoints() {
		return _points;
	}

	public int getColor() {
		return _color;
	}

	public float getWidth() {
		return _width;
	}
}
