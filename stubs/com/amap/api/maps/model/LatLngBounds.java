// Stand-in for AMap's 3D map SDK class LatLngBounds: the box around a set of points.
package com.amap.api.maps.model;

public final class LatLngBounds {

	/** Both null when built from no points. */
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {

		private double _south = Double.POSITIVE_INFINITY, _west = Double.POSITIVE_INFINITY;
		private double _north = Double.NEGATIVE_INFINITY, _east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			_south = Math.min(_south, point.latitude);
			_north = Math.max(_north, point.latitude);
			_west = Math.min(_west, point.longitude);
			_east = Math.max(_east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (_south > _north) {
				return new LatLngBounds(null, null);
			}
			return new LatLngBounds(new LatLng(_south, _west), new LatLng(_north, _east));
		}
	}
}
