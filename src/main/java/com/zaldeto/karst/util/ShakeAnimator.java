/*
 * tada passes three keyframe tracks through frames, which spreads any count of values evenly over
 * the animation, so scale and rotation stay in step; the animator is returned without being
 * started.
 */
package com.zaldeto.karst.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

/**
 * 抖动动画
 */
public class ShakeAnimator {

	/**
	 * "tada"：先缩小再放大，同时左右摇摆；shakeFactor 为摇摆幅度的倍数
	 */
	public static ObjectAnimator tada(View view, float shakeFactor) {
		// Rotation in degrees: factor 1 swings ±3°, factor 2 swings ±6°.
		float s = 3f * shakeFactor;
		return ObjectAnimator.ofPropertyValuesHolder(view,
				frames(View.SCALE_X, 1f, .9f, .9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f),
				frames(View.SCALE_Y, 1f, .9f, .9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f),
				frames(View.ROTATION, 0f, -s, -s, s, -s, s, -s, s, -s, s, 0f)).setDuration(1000);
	}

	/** 均匀分布的关键帧 */
	private static PropertyValuesHolder frames(Property<View, Float> property, float... values) {
		Keyframe[] keyframes = new Keyframe[values.length];
		for (int i = 0; i < values.length; i++) {
			// Fraction i/(n-1): tada's 11 values land at 0, 0.1 … 1, so they are 100 ms apart over
			// the 1000 ms duration.
			keyframes[i] = Keyframe.ofFloat((float) i / (values.length - 1), values[i]);
		}
		return PropertyValuesHolder.ofKeyframe(property, keyframes);
	}
}
