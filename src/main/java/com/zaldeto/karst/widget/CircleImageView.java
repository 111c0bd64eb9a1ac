/*
 * Image view that comes up round: each constructor switches the parent's oval clipping on after
 * super, so code-built and inflated instances alike start oval.
 */
package com.zaldeto.karst.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像
 */
public class CircleImageView extends SelectableRoundedImageView {

	public CircleImageView(Context context) {
		super(context);
		setOval(true);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOval(true);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOval(true);
	}
}
