/*
 * Base for map shapes. Each instance owns a Paint for its own fill, while one static text Paint,
 * set up once when the class loads, is shared by every geometry for drawing annotations.
 * Subclasses supply the extent, hit, overlap and distance tests and the drawing.
 */
package com.velverio.map.geometry;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.velverio.map.core.symbol.Symbol;

public abstract class Geometry
{
    public enum TYPE {
    	ENVELOPE,	/* Envelop is derived from Geometry */
    	LINE,
    	POINT,
    	POLYGON,
    	POLYLINE,
    	COMPLEX,
    	UNKNOWN;
    }

	protected Envelop					_extent;
	protected Paint						_paint;
    /**
     * Shared by all geometries, so setTextSize changes the annotation size everywhere at once.
     */
    protected static Paint				_paintText		= new Paint();
    
    static {
    	_paintText.setAntiAlias(true);
    	_paintText.setColor(0xff143b2a);
    	_paintText.setTextSize(30);
    	_paintText.setTextAlign(Paint.Align.CENTER);
    }
    
    public Geometry() {
    	_paint = new Paint();
    }
    
	public abstract TYPE getType();

	public abstract Envelop extent();
	
	public abstract void setSymbol(Symbol symbol);
	
	public abstract void queryEnvelop(Envelop envelop);
	
	public abstract boolean contains(double x, double y);
	public abstract void draw(Canvas canvas, String annotation);
	public abstract void draw(Canvas canvas, String annotation, Paint paint);
	/**
	 * test intersect with another envelope.
	 */
	public abstract boolean intersect(Envelop env);
	public abstract double distance(Envelop env);
	
    public static void setTextSize(float size) {
    	_paintText.setTextSize(size);
    }
}
