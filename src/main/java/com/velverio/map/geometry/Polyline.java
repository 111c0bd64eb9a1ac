/*
 * Builds an open path one point at a time for drawing and extent queries. Each addPoint appends to
 * the point list and extends the Android Path, first with a move and then with lines. addEnd must
 * run once the points are complete, since it alone computes the bounds, the Region and the extent
 * that the query methods read.
 */
package com.velverio.map.geometry;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.velverio.map.core.symbol.LineSymbol;
import com.velverio.map.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Geometry {

    /**
     * This stays true until the first point arrives, which tells _addToPath to move instead of
     * draw.
     */
    private boolean _first = true;
    private RectF _bounds = new RectF();

    protected Path _path = new Path();
    protected List<Point> _points = new ArrayList<Point>();
    protected Region _region = new Region();

    /**
     * Returns the live list, not a copy; changing it does not update _path.
     */
    public List<Point> getPoints() {
        return _points;
    }

    public void addPoint(Point pt) {
        _points.add(pt);

        _addToPath(pt.getX(), pt.getY());
    }

    public void addPoint(double x, double y) {
        _points.add(new Point(x, y));

        _addToPath(x, y);
    }

    public void addEnd() {
        // The bounds are truncated to int for the clip Region, so a left of 0.6 becomes 0, while
        // the Envelop keeps the float values.
        _path.computeBounds(_bounds, true);
        _region.setPath(_path, new Region((int) _bounds.left, (int) _bounds.top, (int) _bounds.right, (int) _bounds.bottom));
        _extent = new Envelop(_bounds.left, _bounds.top, _bounds.right, _bounds.bottom);
    }

    @Override
    public TYPE getType() {
        return TYPE.POLYLINE;
    }

    @Override
    public void setSymbol(Symbol sym) {
        LineSymbol symbol = (LineSymbol) sym;
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(symbol.getWidth());
        _paint.setAntiAlias(symbol.isAntiAlias());
        _paint.setColor(symbol.getColor());
    }

    @Override
    public boolean contains(double x, double y) {
        return false;
    }

    @Override
    public void queryEnvelop(Envelop env) {
        env.clone(_extent);
    }

    @Override
    public boolean intersect(Envelop env) {
        return _extent.intersect(env);
    }

    @Override
    public double distance(Envelop env) {
        return _extent.distance(env);
    }

    @Override
    public Envelop extent() {
        return _extent;
    }

    @Override
    public void draw(Canvas canvas, String label) {
        // Polylines ignore the label.
        canvas.drawPath(_path, _paint);
    }

    @Override
    public void draw(Canvas canvas, String label, Paint paint) {
        // The caller's paint is used in place of the one setSymbol configured.
        canvas.drawPath(_path, paint);
    }

    private void _addToPath(double x, double y) {
        if (_first) {
            _path.moveTo((float) x, (float) y);
            _first = false;
        } else
            _path.lineTo((float) x, (float) y);
    }
}
