// Stand-in for AMap's 3D map SDK class PolygonOptions: the points and colours of a polygon.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

	private final List<LatLng> _points = new ArrayList<LatLng>();
	private int _fillColor;
	private int _strokeColor;
	private float _strokeWidth;

	public PolygonOptions add(LatLng point) {
		_points.add(point);
		return this;
	}

	public PolygonOptions fillColor(int color) {
		_fillColor = color;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		_strokeColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		_strokeWidth = width;
		return this;
	}

	public List<LatLng> getPoints() {
		return _points;
	}

	public int getFillColor() {
		return _fillColor;
	}

	public int getStrokeColor() {
		return _strokeColor;
	}

	public float getStrokeWidth() {
		return _strokeWidth;
	}
}
