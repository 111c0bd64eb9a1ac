// Stand-in for AMap's 3D map SDK class GroundOverlayOptions: an image laid on the ground at a
// point, with a size in metres.
package com.amap.api.maps.model;

public final class GroundOverlayOptions {

	private LatLng _location;
	private float _width, _height;
	private float _transparency;
	private BitmapDescriptor _image;

	public GroundOverlayOptions position(LatLng location, float width, float height) {
		_location = location;
		_width = width;
		_height = height;
		return this;
	}

	public GroundOverlayOptions transparency(float transparency) {
		_transparency = transparency;
		return this;
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		_image = image;
		return this;
	}

	public LatLng getLocation() {
		return _location;
	}

	public float getWidth() {
		return _width;
	}

	public float getHeight() {
		return _height;
	}

	public float getTransparency() {
		return _transparency;
	}

	public BitmapDescriptor getImage() {
		return _image;
	}
}
