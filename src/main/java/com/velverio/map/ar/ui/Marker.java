/*
 * Places one geographic point on the screen. update compares it with ARData's location, radius and
 * azimuth and, when it is within range and the horizontal field of view, writes pixel coordinates
 * into one reused Position; otherwise it returns false and the previous position stays.
 */
package com.velverio.map.ar.ui;

import android.location.Location;

import com.velverio.map.ar.data.ARData;

/**
 * AR 标注: 一个有经纬度和高度的点, 按当前位置与设备朝向算出它在屏幕上的位置
 */
public class Marker {
	private final String _name;
	private final Location _location = new Location("ar");
	private final Position _screenPosition = new Position();

	// 由 LayoutMarker 置为 true: 标注用自己的视图显示
	protected boolean _layoutMarker;
	// 屏幕位置 x, y
	protected float[] locationArray = new float[2];

	/**
	 * @param color 文字颜色; 视图标注由其布局决定颜色
	 */
	public Marker(String name, double lat, double lon, double alt, int color) {
		_name = name;
		_location.setLatitude(lat);
		_location.setLongitude(lon);
		_location.setAltitude(alt);
	}

	public String getName() {
		return _name;
	}

	public Position getScreenPosition() {
		return _screenPosition;
	}

	/**
	 * 以 ARData 的位置和方位角为视点, 视图宽 width 对应 fov 度视角, 算出屏幕位置。
	 * 超出半径或不在视角内时返回 false。
	 */
	public boolean update(float width, float height, float fov) {
		Location here = ARData.getCurrentLocation();
		float distance = here.distanceTo(_location);
		// Radius is in kilometres and distanceTo in metres: with radius 2, a point 2500 m away is
		// rejected.
		if (distance > ARData.getRadius() * 1000) {
			return false;
		}
		// 与视线的夹角, -180..180, 右为正
		float offset = ((here.bearingTo(_location) - ARData.getAzimuth()) % 360 + 540) % 360 - 180;
		// Example: bearing 10, azimuth 350 gives (-340 + 540) % 360 - 180 = 20 degrees right; with
		// fov 45 the limit is 22.5, so it stays visible.
		if (Math.abs(offset) > fov / 2) {
			return false;
		}
		// Elevation angle from height difference over ground distance; y uses the same pixels per
		// degree as x.
		double elevation = Math.toDegrees(Math.atan2(_location.getAltitude() - here.getAltitude(), distance));
		float pixelsPerDegree = width / fov;
		// Example: width 1080 and fov 45 give 24 px per degree, so offset 20 lands at 540 + 480 =
		// 1020.
		_screenPosition.x = width / 2 + offset * pixelsPerDegree;
		_screenPosition.y = (float) (height / 2 - elevation * pixelsPerDegree);
		return true;
	}

	/**
	 * 不在屏幕内时调用
	 */
	public void notVisible() {
	}

	/**
	 * getScreenPosition returns this same instance, which each successful update overwrites.
	 */
	public static class Position {
		public float x;
		public float y;

		public void get(float[] array) {
			array[0] = x;
			array[1] = y;
		}
	}
}
