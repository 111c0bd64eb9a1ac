// Stand-in for AMap's 3D map SDK class AMap: draws nothing; keeps what is put on the map (markers,
// overlays, camera, location source) so it can be read back, and calls the listeners when a run
// drives a click through clickMarker, clickMap, longClickMap or clickInfoWindow.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final MapView _view;
	private final UiSettings _uiSettings = new UiSettings();
	private final List<Marker> _markers = new ArrayList<Marker>();
	private final List<GroundOverlay> _groundOverlays = new ArrayList<GroundOverlay>();
	private final List<Polygon> _polygons = new ArrayList<Polygon>();
	private final List<Polyline> _polylines = new ArrayList<Polyline>();
	private CameraPosition _camera = new CameraPosition(new LatLng(0, 0), 10);

	private LocationSource _locationSource;
	private boolean _myLocationEnabled;
	private Location _myLocation;
	private final LocationSource.OnLocationChangedListener _locationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			_myLocation = location;
		}
	};

	private OnMarkerClickListener _markerClickListener;
	private OnMapClickListener _mapClickListener;
	private OnMapLongClickListener _mapLongClickListener;
	private OnMapLoadedListener _mapLoadedListener;
	private InfoWindowAdapter _infoWindowAdapter;
	private OnInfoWindowClickListener _infoWindowClickListener;

	AMap(MapView view) {
		_view = view;
	}

	void mapLoaded() {
		if (_mapLoadedListener != null) {
			_mapLoadedListener.onMapLoaded();
		}
	}

	//---------------------------------------------------------------------------------------
	// Overlays

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, _markers, options);
		_markers.add(marker);
		return marker;
	}

	/**
	 * This returns every added marker wherever it lies, with no check against the camera or view;
	 * AMap's own method returns only the markers inside the visible screen area.
	 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(_markers);
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay overlay = new GroundOverlay(options);
		_groundOverlays.add(overlay);
		return overlay;
	}

	public List<GroundOverlay> getGroundOverlays() {
		return new ArrayList<GroundOverlay>(_groundOverlays);
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		_polygons.add(polygon);
		return polygon;
	}

	public List<Polygon> getPolygons() {
		return new ArrayList<Polygon>(_polygons);
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		_polylines.add(polyline);
		return polyline;
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(_polylines);
	}

	//---------------------------------------------------------------------------------------
	// Camera

	public void animateCamera(CameraUpdate update) {
		// The camera moves at once, with no animation, unlike AMap, which animates the move over
		// time.
		if (update.bounds == null) {
			_camera = new CameraPosition(update.target, update.zoom);
			return;
		}
		LatLngBounds b = update.bounds;
		if (b.southwest == null) {
			return;
		}
		LatLng centre = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
				(b.southwest.longitude + b.northeast.longitude) / 2);
		_camera = new CameraPosition(centre, _fitZoom(b, update.padding));
	}

	public CameraPosition getCameraPosition() {
		return _camera;
	}

	/** The largest zoom (3..20, 256 dp tiles, Web Mercator) that shows the bounds in the view. */
	private float _fitZoom(LatLngBounds b, int padding) {
		float density = _view.getResources().getDisplayMetrics().density;
		double w = (_view.getWidth() - 2 * padding) / density;
		double h = (_view.getHeight() - 2 * padding) / density;
		if (w <= 0 || h <= 0) {
			return _camera.zoom;
		}
		double lngSpan = (b.northeast.longitude - b.southwest.longitude) / 360;
		double latSpan = (_mercatorY(b.northeast.latitude) - _mercatorY(b.southwest.latitude)) / (2 * Math.PI);
		double zoom = Math.min(Math.log(w / 256 / lngSpan), Math.log(h / 256 / latSpan)) / Math.log(2);
		return (float) Math.max(3, Math.min(20, zoom));
	}

	private static double _mercatorY(double lat) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
	}

	//---------------------------------------------------------------------------------------
	// Settings and location layer

	public UiSettings getUiSettings() {
		return _uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		_locationSource = source;
	}

	public LocationSource getLocationSource() {
		return _locationSource;
	}

	/** The location layer activates the source while it is on and deactivates it when turned off. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == _myLocationEnabled) {
			return;
		}
		_myLocationEnabled = enabled;
		if (_locationSource == null) {
			return;
		}
		if (enabled) {
			_locationSource.activate(_locationListener);
		} else {
			_locationSource.deactivate();
		}
	}

	public boolean isMyLocationEnabled() {
		return _myLocationEnabled;
	}

	/** The last fix the location source passed to its listener, or null. */
	public Location getMyLocation() {
		return _myLocation;
	}

	//---------------------------------------------------------------------------------------
	// Listeners

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		_markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		_mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		_mapLongClickListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		_mapLoadedListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		_infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return _infoWindowAdapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		_infoWindowClickListener = listener;
	}

	//---------------------------------------------------------------------------------------
	// Driving the map in a run (a tap the real map would turn into these calls)

	/** A tap on the marker: the listener first; unless it returns true, the info window opens. */
	public void clickMarker(Marker marker) {
		if (_markerClickListener == null || !_markerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	public void clickMap(LatLng point) {
		if (_mapClickListener != null) {
			_mapClickListener.onMapClick(point);
		}
	}

	public void longClickMap(LatLng point) {
		if (_mapLongClickListener != null) {
			_mapLongClickListener.onMapLongClick(point);
		}
	}

	public void clickInfoWindow(Marker marker) {
		if (_infoWindowClickListener != null) {
			_infoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
