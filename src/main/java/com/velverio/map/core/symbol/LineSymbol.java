/*
 * A line style holding a stroke width and an anti-alias flag.
 */
package com.velverio.map.core.symbol;

public class LineSymbol extends Symbol
{
	private float _width;
	private boolean _antiAlias = false;

	public LineSymbol(float width, boolean antiAlias)
	{
		// Widths below 1 are raised to 1, so 0.5 becomes 1. setWidth does not clamp.
		_width = width < 1 ? 1 : width;
		_antiAlias = antiAlias;
	}

	public float getWidth()
	{
		return _width;
	}

	public boolean isAntiAlias()
	{
		return _antiAlias;
	}

	public void setAntiAlias(boolean antiAlias)
	{
		_antiAlias = antiAlias;
	}

	public void setWidth(float width)
	{
		_width = width;
	}

	@Override
	public TYPE getType()
	{
		return TYPE.LINE;
	}

	@Override
	public Object ggetStyle()
	{
		return null;
	}

	@Override
	public int getSize()
	{
		// The width is truncated toward zero, so 2.7 gives size 2.
		return (int) _width;
	}
}
