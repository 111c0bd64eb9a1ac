/*
 * A fill symbol whose hatch style is an enum value, SOLID by default; ggetStyle returns that same
 * enum as an Object so callers can read the style through the Symbol base type.
 */
package com.velverio.map.core.symbol;

public class SimpleFillSymbol extends FillSymbol
{
	public enum STYLE
	{
		NULL,
		SOLID,
		HORIZONTAL,
		VERTICAL,
		FORWARD_DIAGONAL,
		BACKWARD_DIAGONAL,
		CROSS,
		DIAGONAL_CROSS,
	}
	
	private STYLE							_style;

    public SimpleFillSymbol(int color)
    {
    	super();
    	setColor(color);
    	_style = STYLE.SOLID;
    }

	public SimpleFillSymbol(int color, STYLE style)
	{
		// Chains to the one-argument constructor to set the colour, then replaces its SOLID
		// default with the given style.
		this(color);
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
		return TYPE.SIMPLE_FILL;
	}
    
    @Override
    public Object ggetStyle()
    {
    	return _style;
    }
}
