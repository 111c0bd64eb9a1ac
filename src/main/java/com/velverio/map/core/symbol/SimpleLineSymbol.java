/*
 * A line symbol that pairs a colour and width with a dash style enum, SOLID unless a style is
 * passed; ggetStyle returns that enum as an Object for code that holds only a Symbol.
 */
package com.velverio.map.core.symbol;

public class SimpleLineSymbol extends LineSymbol
{
	public enum STYLE
	{
		DASH,
		DASHDOT,
		DASHDOTDOT,
		DOT,
		NULL,
		SOLID,
	}
	
	private STYLE							_style;

    public SimpleLineSymbol(int color, float width)
    {
    	super(width, false);
    	setColor(color);
    	_style = STYLE.SOLID;
    }

	public SimpleLineSymbol(int color, float width, STYLE style)
	{
		// Sets colour and width as the first constructor does, but stores the given style instead
		// of SOLID.
		super(width, false);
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
		return TYPE.SIMPLE_LINE;
	}
    
    @Override
    public Object ggetStyle()
    {
    	return _style;
    }
}
