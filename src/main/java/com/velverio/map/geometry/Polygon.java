/*
 * Makes the inherited point path a closed filled shape with an outline and an optional label at
 * the extent centre. addEnd closes the points and the path before the parent builds bounds, region
 * and extent; contains tests that region, and draw paints the fill, then the outline, then the
 * label.
 */
package com.velverio.map.geometry;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.velverio.map.core.symbol.FillSymbol;
import com.velverio.map.core.symbol.LineSymbol;
import com.velverio.map.core.symbol.Symbol;

public final class Polygon extends Polyline {

    private Paint _outlinePaint = null;

    @Override
    public void setSymbol(Symbol sym) {
        FillSymbol symbol = (FillSymbol) sym;
        LineSymbol outline = symbol.getOutline();

        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(symbol.getColor());

        // The outline paint is rebuilt on each call; the default colour and width stay unless the
        // symbol has an outline.
        _outlinePaint = new Paint();
        _outlinePaint.setStyle(Paint.Style.STROKE);
        _outlinePaint.setAntiAlias(true);
        _outlinePaint.setColor(0xee000000);
        _outlinePaint.setStrokeWidth(1.f);

        if (outline != null) {
            _outlinePaint.setColor(outline.getColor());
            _outlinePaint.setStrokeWidth(outline.getWidth());
        }
    }

    @Override
    public boolean contains(double x, double y) {
        // Coordinates are truncated to int, so (10.7, 3.2) is tested as (10, 3).
        return _region.contains((int) x, (int) y);
    }

    @Override
    public void addEnd() {
        // Requires at least one point, or get(0) throws; closing comes before super.addEnd so the
        // bounds and region use the closed path.
        _points.add(_points.get(0));
        _path.close();
        super.addEnd();
    }

    @Override
    public TYPE getType() {
        return TYPE.POLYGON;
    }

    @Override
    public void draw(Canvas canvas, String label) {
        canvas.drawPath(_path, _paint);
        if (_outlinePaint != null)
            canvas.drawPath(_path, _outlinePaint);
        if (label != null)
            canvas.drawText(label, (float) _extent.getCenterX(), (float) _extent.getCenterY(), _paintText);
    }

    @Override
    public void draw(Canvas canvas, String label, Paint paint) {
        canvas.drawPath(_path, paint);
        if (_outlinePaint != null)
            canvas.drawPath(_path, _outlinePaint);
        if (label != null)
            canvas.drawText(label, (float) _extent.getCenterX(), (float) _extent.getCenterY(), _paintText);
    }
}
