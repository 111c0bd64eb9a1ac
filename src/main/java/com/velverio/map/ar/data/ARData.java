/*
 * Holds the AR view's shared state in static fields: the viewer's location, the visible radius in
 * kilometres, the camera azimuth, the screen-plane gravity angle and the marker list. The AR
 * activity's sensor and location code writes these values and each Marker.update reads them
 * through plain setters and getters.
 */
package com.velverio.map.ar.data;

import android.location.Location;

import com.velverio.map.ar.ui.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * AR 全局状态: 当前位置、可见半径、标注组与设备朝向
 */
public class ARData {
    /**
     * getMarkers returns this same list, so changes through it alter the shared state; clean
     * empties it but keeps every other value.
     */
    private static final List<Marker> _markers = new ArrayList<Marker>();
    /**
     * Latitude, longitude and altitude are 0 until setCurrentLocation is called.
     */
    private static Location _currentLocation = new Location("ar");
    // 可见半径, 千米
    private static float _radius;
    // 相机视线的方位角, 度, 北为 0, 顺时针
    private static float _azimuth;
    // 屏幕平面内重力的方向, 度; 竖屏正持时为 -90
    private static float _deviceOrientationAngle = -90;

    public static void clean() {
        _markers.clear();
    }

    public static void setCurrentLocation(Location location) {
        _currentLocation = location;
    }

    public static Location getCurrentLocation() {
        return _currentLocation;
    }

    public static void setRadius(float radius) {
        _radius = radius;
    }

    public static float getRadius() {
        return _radius;
    }

    public static void addMarkers(Collection<Marker> markers) {
        _markers.addAll(markers);
    }

    public static List<Marker> getMarkers() {
        return _markers;
    }

    public static void setAzimuth(float azimuth) {
        _azimuth = azimuth;
    }

    public static float getAzimuth() {
        return _azimuth;
    }

    public static void setDeviceOrientationAngle(float angle) {
        _deviceOrientationAngle = angle;
    }

    public static float getDeviceOrientationAngle() {
        return _deviceOrientationAngle;
    }
}
