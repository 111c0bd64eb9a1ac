/*
 * Draws one Drawable at its intrinsic size from the map origin, so the canvas matrix alone places
 * and scales it.
 */
package com.velverio.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.velverio.map.geometry.Envelop;

public class SingleImageLayer extends MapLayer {
	private Drawable _drawable;

	private int _drawableWidth, _drawableHeight;

	public void setDrawable(Drawable drawable) {
		_drawable = drawable;
		if (_drawable != null) {
			_drawableWidth = _drawable.getIntrinsicWidth();
			_drawableHeight = _drawable.getIntrinsicHeight();
			_drawable.setBounds(0, 0, _drawableWidth, _drawableHeight);
		}
	}

	@Override
	public void draw(Canvas canvas, Envelop extent) {
		// Nothing is drawn without a drawable or when either intrinsic side is zero.
		if (_drawable == null || _drawableWidth == 0 || _drawableHeight == 0) {
			return;
		}
		_drawable.draw(canvas);
	}

}
