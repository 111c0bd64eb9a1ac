/*
 * An axis-aligned rectangle in which top is the smaller y and bottom the larger, so height is
 * bottom minus top. It answers containment, overlap and gap-distance tests for other geometries,
 * and its drawing and symbol methods do nothing. Its extent is itself, and queryEnvelop copies its
 * four edges into an envelope the caller supplies.
 */
package com.velverio.map.geometry;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.velverio.map.core.symbol.Symbol;

public final class Envelop extends Geometry
{
	double					_left;
	double					_top;
	double					_right;
	double					_bottom;
	
	public Envelop()
	{
		super();
	}
	
	public Envelop(double left, double top, double right, double bottom)
	{
		super();
		_left = left;
		_top = top;
		_right = right;
		_bottom = bottom;
		// Only this constructor points the inherited extent at the envelope itself; the
		// no-argument constructor leaves it unset.
		_extent = this;
	}

	@Override
	public void queryEnvelop(Envelop env)
	{
		env.clone(this);
	}

	@Override
	public TYPE getType()
	{
		return TYPE.ENVELOPE;
	}
	
	/**
	 * do nothing for an envelope.
	 */
	@Override
	public void setSymbol(Symbol symbol)
	{
		return;
	}
	
	/**
	 * do nothing for an envelope.
	 */
	@Override
	public void draw(Canvas canvas, String annotation)
	{
		return;
	}
	
	/**
	 * do nothing for an envelope.
	 */
	@Override
	public void draw(Canvas canvas, String annotation, Paint paint)
	{
		return;
	}

	@Override
	public boolean contains(double x, double y)
	{
		// Edges count as inside: for (0,0,10,10) the point (10,5) is contained.
		return (x >= _left && x <= _right) && (y >= _top && y <= _bottom);
	}
	
	public boolean contains(Point p)
	{
		return contains(p.getX(), p.getY());
	}
	
	public boolean contains(Envelop env)
	{
		return (env._left >= _left && env._top >= _top) && (env._right <= _right && env._bottom <= _bottom);
	}
	
	@Override
	public boolean intersect(Envelop env)
	{
		return intersect(env._left, env._top, env._right, env._bottom);
	}
	
	/**
	 * Returns TRUE if two rectangles overlap.
	 */
	public boolean intersect(double left, double top, double right, double bottom)
	{
		boolean	ret;

	    // Rejects only when one box lies wholly beyond an edge of the other, so boxes that just
	    // share an edge, such as (0,0,10,10) and (10,0,20,10), still intersect.
	    if ( (left > this._right) || (right < this._left) || (top > this._bottom) || (bottom < this._top) ) {
	    	ret = false;
	    } else {
	    	ret = true;
	    }

	    return ret;
	}
	
	@Override
	public double distance(Envelop box)
	{
		double ret = 0.0f;

		if (!intersect(box)) {
			Envelop minE = getLeft() < box.getLeft() ? this : box;
			Envelop maxE = getLeft() > box.getLeft() ? this : box;
			// Horizontal gap from the right edge of the box that starts further left to the left
			// edge of the other; equal lefts select the same box twice and give 0.
			double x = Math.max(0.0f, (minE.getLeft() == maxE.getLeft()) ? 0 : maxE.getLeft() - minE.getRight());
			
			minE = getTop() < box.getTop() ? this : box;
			maxE = getTop() > box.getTop() ? this : box;
			double y = Math.max(0.0f, (minE.getTop() == maxE.getTop()) ? 0 : maxE.getTop() - minE.getBottom());
			
			// Example: (0,0,10,10) against (15,0,20,10) gives x = 15 - 10 = 5, and y = 0 because
			// the tops match, so the distance is 5; overlapping boxes return 0.
			ret = Math.sqrt(x * x + y * y);
		}
		
		return ret;
	}

	@Override
	public Envelop extent()
	{
		return this;
	}

	public double getHeight()
	{
		return _bottom - _top;
	}
	
	public double getWidth()
	{
		return _right - _left;
	}
	
	public double getLeft() {
		return _left;
	}
	
	public double getTop() {
		return _top;
	}
	
	public double getRight() {
		return _right;
	}
	
	public double getBottom() {
		return _bottom;
	}
	
	public double getCenterX() {
		return (this._left + this._right) / 2;
	}
	
	public double getCenterY() {
		return (this._top + this._bottom) / 2;
	}
	
	public void frame(double left, double top, double right, double bottom)
	{
		_left = left;
		_top = top;
		_right = right;
		_bottom = bottom;
	}
	
	public void clone(Envelop env)
	{
		// Copies from env into this envelope, the opposite direction from Object.clone.
		_left = env._left;
		_top = env._top;
		_right = env._right;
		_bottom = env._bottom;
	}
}
