/*
 * Holds the size, offset and rotation of a marker symbol in plain float fields that are set and
 * read one at a time. Width reads are clamped to a floor of 2, and getSize truncates the stored
 * width.
 */
package com.velverio.map.core.symbol;

public class MarkerSymbol extends Symbol
{
	private float							_width;
	private float							_height;
	private float							_offsetX;
	private float							_offsetY;
	private float							_angle;
	
	@Override
	public TYPE getType()
	{
		return TYPE.MARKER;
	}

	// never smaller than 2
	public float getWidth()
	{
		// A width of exactly 2, any value below it, or NaN falls to the else branch, so 1.5 or 0
		// both read back as 2.
		if (this._width > 2) {
			return this._width;
		} else {
			return 2;
		}
	}

	public float getHeight()
	{
		return _height;
	}

	public float getOffsetX()
	{
		return _offsetX;
	}

	public float getOffsetY()
	{
		return _offsetY;
	}

	public float getAngle()
	{
		return _angle;
	}

	public void	setWidth(float width)
	{
		_width = width;
	}
	
	public void	setHeight(float height)
	{
		_height = height;
	}
	
	public void	setOffsetX(float offsetX)
	{
		_offsetX = offsetX;
	}
	
	public void	setOffsetY(float offsetY)
	{
		_offsetY = offsetY;
	}
	
	public void	setAngle(float angle)
	{
		_angle = angle;
	}

	@Override
	public Object ggetStyle()
	{
		return null;
	}

	@Override
	public int getSize() {
		// Casts the stored width, not the clamped one, toward zero: 3.7 gives 3 and 1.5 gives 1.
		return (int) _width;
	}
}
