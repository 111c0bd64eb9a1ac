/*
 * A marker symbol with a shape enum, SQUARE by default; width, height, offset and angle come from
 * MarkerSymbol, and ggetStyle returns the shape as an Object.
 */
package com.velverio.map.core.symbol;

public class SimpleMarkerSymbol extends MarkerSymbol
{
	public enum STYLE
	{
		CIRCLE,
		CROSS,
		DIAMOND,
		SQUARE,
		TRIANGLE,
		X,
	};
	private STYLE					_style;

	public SimpleMarkerSymbol(int color)
	{
    	super();
    	setColor(color);
    	_style = STYLE.SQUARE;
    }

	public SimpleMarkerSymbol(int color, STYLE style)
	{
    	super();
    	setColor(color);
		_style = style;
	}
	
	public STYLE getStyle()
	{
		return _style;
	}

	public void setStyle(STYLE style)
	{
		_style = style;
	}
	
    @Override
	public Symbol.TYPE getType()
	{
		return TYPE.SIMPLE_MARKER;
	}
    
    @Override
    public Object ggetStyle()
    {
    	return _style;
    }
}
