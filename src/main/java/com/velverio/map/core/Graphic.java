/*
 * Wraps a geometry with attributes and a numeric id. The constructor applies the symbol to the
 * geometry and caches its envelope once, so getExtent returns the bounds as they were at
 * construction. Drawing and hit-testing delegate to the geometry.
 */
package com.velverio.map.core;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.velverio.map.core.attribute.Attributes;
import com.velverio.map.core.symbol.Symbol;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Geometry;

/**
 * 
 * <p>一个<code>Graphic</code>对象就是一个具有属性和样式的Geometry对象。</p>
 * @see Geometry
 */
public class Graphic
{
	private Geometry _geometry;
	private Attributes _attributes;
	private Envelop _env;
	private long _uid;

	public Graphic(Geometry geometry, Symbol symbol, Attributes attributes)
	{
		// The id defaults to 0 when none is given.
		this(geometry, symbol, attributes, 0);
	}

	public Graphic(Geometry geometry, Symbol symbol, Attributes attributes,
			long uid)
	{
		_geometry = geometry;
		_attributes = attributes;
		_uid = uid;
		// The geometry must be non-null, because the next lines dereference it.
		_env = new Envelop();
		_geometry.setSymbol(symbol);
		_geometry.queryEnvelop(_env);
	}

	public Envelop getExtent()
	{
		return _env;
	}

	public void draw(Canvas canvas, Envelop extent, boolean drawAnnotation)
	{
		// Annotation text is read from the attributes only in this branch, so attributes may be
		// null when drawAnnotation is false.
		if (drawAnnotation)
		{
			_geometry.draw(canvas, _attributes.getAnnotation());
		}
		else
		{
			_geometry.draw(canvas, null);
		}
	}

	public void draw(Canvas canvas, String drawing, Paint drawingPaint)
	{
		_geometry.draw(canvas, drawing, drawingPaint);
	}

	public Geometry getGeometry()
	{
		return _geometry;
	}

	public Attributes getAttributes()
	{
		return _attributes;
	}

	public long getUID()
	{
		return _uid;
	}

	public boolean contains(double x, double y)
	{
		return _geometry.contains(x, y);
	}
}
