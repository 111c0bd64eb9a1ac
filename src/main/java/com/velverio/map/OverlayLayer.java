/*
 * Map layer base that draws only while _visible is set, leaving the drawing itself to drawOverlay.
 */
package com.velverio.map;

import android.graphics.Canvas;

import com.velverio.map.geometry.Envelop;

public abstract class OverlayLayer extends MapLayer {

	@Override
	public void draw(Canvas canvas, Envelop extent) {
		if (_visible) {
			drawOverlay(canvas, extent);
		}
	}

	protected abstract void drawOverlay(Canvas canvas, Envelop extent);
}
