/*
 * Models a straight map segment between two points. Each constructor stores the endpoints and then
 * derives the bounding Envelop, which intersect, distance, queryEnvelop and extent read; setSymbol
 * styles the inherited stroke paint that draw uses unless a paint is passed in.
 */
package com.velverio.map.geometry;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.velverio.map.core.symbol.LineSymbol;
import com.velverio.map.core.symbol.Symbol;

public final class Line extends Geometry {

    /**
     * The endpoints are set only in the constructors, and _extent is computed from them there, so
     * reassigning either one later would leave the box stale.
     */
    Point _start;
    Point _end;

    public Line(Point start, Point end) {
        _start = start;
        _end = end;

        _makeExtent();
    }

    /**
     * The values become start (left, top) and end (right, bottom); _makeExtent reorders them, so a
     * right smaller than left still gives a valid box.
     */
    public Line(double left, double top, double right, double bottom) {
        _start = new Point(left, top);
        _end = new Point(right, bottom);

        _makeExtent();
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
    public TYPE getType() {
        return TYPE.LINE;
    }

    @Override
    public void draw(Canvas canvas, String label) {
        canvas.drawLine((float) _start.getX(), (float) _start.getY(), (float) _end.getX(), (float) _end.getY(), _paint);
    }

    @Override
    public void draw(Canvas canvas, String label, Paint paint) {
        canvas.drawLine((float) _start.getX(), (float) _start.getY(), (float) _end.getX(), (float) _end.getY(), paint);
    }

    private void _makeExtent() {
        // The corners are normalized whichever way the line runs: start (5, 2) and end (1, 8) give
        // left 1, top 2, right 5, bottom 8.
        double left = Math.min(_start.getX(), _end.getX());
        double right = Math.max(_start.getX(), _end.getX());
        double top = Math.min(_start.getY(), _end.getY());
        double bottom = Math.max(_start.getY(), _end.getY());
        _extent = new Envelop(left, top, right, bottom);
    }
}
