/*
 * A fill style whose outline line symbol stays null until setOutline. It reports type FILL, no
 * style object and size 0.
 */
package com.velverio.map.core.symbol;

public class FillSymbol extends Symbol
{
	private LineSymbol _outline = null;

	public LineSymbol getOutline()
	{
		return _outline;
	}

	public void setOutline(LineSymbol outline)
	{
		_outline = outline;
	}

	@Override
	public TYPE getType()
	{
		return TYPE.FILL;
	}

	@Override
	public Object ggetStyle()
	{
		return null;
	}

	@Override
	public int getSize()
	{
		return 0;
	}
}
