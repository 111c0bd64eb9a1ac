/*
 * Inflates a layout resource into a view group for a marker, then on each draw moves and rotates
 * that view to the marker's screen position rather than painting on the canvas. notVisible hides
 * the view again.
 */
package com.velverio.map.ar.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velverio.map.ar.data.ARData;

public class LayoutMarker extends Marker  {
	protected Context _context;
	protected LayoutInflater _inflater;
	protected ViewGroup _layout;
	protected double _adjHeight;
	protected double _distance;

	public LayoutMarker(String title, double lat, double lon, double alt, double adjHeight, double distance, int referenceId, Context ctx,
			int layoutResID) {
		super(title, lat, lon, alt, referenceId);
		this._context = ctx;
		this._inflater = LayoutInflater.from(_context);
		this._layout = (ViewGroup) this._inflater.inflate(layoutResID, null, false);
		this._layoutMarker = true;
		this._adjHeight=adjHeight;
		this._distance=distance;
		// Runs last in the constructor, so overrides see _layout and the stored heights, but a
		// subclass's own field initializers have not run yet.
		_initWork();
	}

	/**
	 * child that extends LayoutMarker can override this method to do their work
	 */
	protected void _initWork() {

	}

	public ViewGroup getLayout() {
		return _layout;
	}

	public void draw(Canvas canvas) {
		_layout.setVisibility(View.VISIBLE);
		getScreenPosition().get(locationArray);
		final float currentAngle = ARData.getDeviceOrientationAngle() + 90;
		float x = locationArray[0];
		float y = locationArray[1];
		_layout.setX(x);
		// The vertical offset adds the view's current height and the adjustment truncated to int;
		// e.g. y 100, height 40 and adjHeight 12.7 give 152.
		_layout.setY(_layout.getHeight() + y + (int) _adjHeight);
		// With an orientation of 0 the angle is 90, so the view is rotated by 270 degrees.
		_layout.setRotation(360.0F-currentAngle);
	}

	@Override
	public void notVisible() {
		_layout.setVisibility(View.INVISIBLE);
	}

}
