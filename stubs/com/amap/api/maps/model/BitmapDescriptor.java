// Stand-in for AMap's 3D map SDK class BitmapDescriptor: an icon, given as a bitmap or a drawable
// resource id.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final Bitmap _bitmap;
	private final int _resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		_bitmap = bitmap;
		_resourceId = resourceId;
	}

	/** Null when made from a resource. */
	public Bitmap getBitmap() {
		return _bitmap;
	}

	/** 0 when made from a bitmap. */
	public int getResourceId() {
		return _resourceId;
	}
}
