/*
 * Draws within the padded content box: the image first, clipped to the inscribed ellipse in oval
 * mode, then the border over it. The path, rect and paint are fields reused on every draw.
 */
package com.zaldeto.karst.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can draw its image clipped to an oval (setOval) with an optional border
 * (setBorderColor, 2dp wide; none while the colour is transparent).
 */
public class SelectableRoundedImageView extends ImageView {

	private boolean isOval = false;
	private int borderColor = Color.TRANSPARENT;
	private final Path path = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SelectableRoundedImageView(Context context) {
		super(context);
	}

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOval(boolean oval) {
		isOval = oval;
		invalidate();
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Set again on each draw because the border step below insets this shared rect.
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		if (isOval) {
			path.reset();
			path.addOval(rect, Path.Direction.CW);
			// Save and restore confine the clip to the image, so the border drawn afterwards is
			// not clipped.
			canvas.save();
			canvas.clipPath(path);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
		if (borderColor != Color.TRANSPARENT) {
			float width = 2 * getResources().getDisplayMetrics().density;
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(width);
			borderPaint.setColor(borderColor);
			// A stroke straddles its path, so insetting by half its width keeps it inside the box:
			// at density 3 the 6px stroke is inset 3px on each side.
			rect.inset(width / 2, width / 2);
			if (isOval) {
				canvas.drawOval(rect, borderPaint);
			} else {
				canvas.drawRect(rect, borderPaint);
			}
		}
	}
}
