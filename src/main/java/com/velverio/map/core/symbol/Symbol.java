/*
 * Base for all symbols: it stores one packed ARGB colour int and splits or rebuilds it with
 * Android's Color helpers, while subclasses report their kind, style object and size.
 */
package com.velverio.map.core.symbol;

import android.graphics.Color;

public abstract class Symbol
{
    public enum TYPE {
    	FILL,
    	LINE,
    	MARKER,
    	SIMPLE_FILL,
    	SIMPLE_LINE,
    	SIMPLE_MARKER,
    	UNKNOWN;
    }

    protected int _color;

    public int getColor() {
    	return _color;
    }
    
    public int getAlpha() {
    	return Color.alpha(_color);
    }
    
    public int getRed() {
    	return Color.red(_color);
    }
    
    public int getGreen() {
    	return Color.green(_color);
    }
    
    public int getBlue() {
    	return Color.blue(_color);
    }
    
    public void setArgb(int alpha, int red, int green, int blue) {
    	// Each component is expected in 0 to 255; Color.argb packs them as alpha<<24 | red<<16 |
    	// green<<8 | blue.
    	_color = Color.argb(alpha, red, green, blue);
    }
    
    public void setColor(int color) {
    	_color = color;
    }

    public abstract Object ggetStyle();
    
    public abstract int getSize();
    
	public abstract TYPE getType();
}
