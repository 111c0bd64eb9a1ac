/*
 * A single map point drawn as a filled circle, with an optional text label centred on it. Its
 * extent is a zero-size envelope at the constructor's x and y, and queryEnvelop and distance both
 * work from it. setSymbol copies colour and size from a marker symbol into this point's paint and
 * fields.
 */
package com.velverio.map.geometry;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.velverio.map.core.symbol.MarkerSymbol;
import com.velverio.map.core.symbol.Symbol;

public final class Point extends Geometry
{
	double					_x;
	double					_y;
	double					_z;
	private double			_width;
	private double			_height;
	
	public Point()
	{
		this(0, 0, 0);
	}
	
	public Point(double x, double y, double z)
	{
		_x = x;
		_y = y;
		_z = z;
		_extent = new Envelop(x, y, x, y);
	}

	public Point(double x, double y)
	{
		this(x, y, 0);
	}

	@Override
	public void queryEnvelop(Envelop env)
	{
		env.clone(_extent);
	}

	@Override
	public TYPE getType()
	{
		return TYPE.POINT;
	}
	
	@Override
	public void setSymbol(Symbol symbol)
	{
		// The symbol must be a MarkerSymbol or the cast throws ClassCastException; getWidth always
		// supplies at least 2.
		MarkerSymbol markerSymbol = (MarkerSymbol)symbol;
		_paint.setColor(markerSymbol.getColor());
		_width = markerSymbol.getWidth();
		_height = markerSymbol.getHeight();
	}

	@Override
	public boolean contains(double x, double y)
	{
		return false;
	}
	
	@Override
	public void draw(Canvas canvas, String annotation)
	{
		// The stored width serves as the circle radius in canvas units.
		canvas.drawCircle((float)_x, (float)_y, (float)_width, this._paint);
		
		if (annotation != null) {
			// Drawn with the shared static text paint, centred horizontally on x with its baseline
			// at y.
			canvas.drawText(annotation, (float)_x, (float)_y, _paintText);
		}
	}
	
	@Override
	public void draw(Canvas canvas, String annotation, Paint paint)
	{
		canvas.drawCircle((float)_x, (float)_y, (float)_width, paint);
		
		if (annotation != null) {
			canvas.drawText(annotation, (float)_x, (float)_y, _paintText);
		}
	}

	@Override
	public boolean intersect(Envelop env)
	{
		return false;
	}
	
	@Override
	public double distance(Envelop env)
	{
		return _extent.distance(env);
	}

	@Override
	public Envelop extent()
	{
		return _extent;
	}

	public double getX()
	{
		return _x;
	}
	
	public double getY()
	{
		return _y;
	}
	
	public double getZ()
	{
		return _z;
	}
	
	public void setX(double x)
	{
		_x = x;
	}
	
	public void setY(double y)
	{
		_y = y;
	}
	
	public void setZ(double z)
	{
		_z = z;
	}
}
