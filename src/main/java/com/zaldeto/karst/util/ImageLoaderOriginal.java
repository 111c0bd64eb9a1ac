/*
 * Overrides ImageLoader's decode step so image bytes become a Bitmap at the size stored in the
 * data, with no downsampling options passed.
 */
package com.zaldeto.karst.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 与ImageLoader相同，但按原图大小解码（二维码、商家图片等）
 */
public class ImageLoaderOriginal extends ImageLoader {

	public ImageLoaderOriginal(Context context) {
		super(context);
	}

	@Override
	protected Bitmap decode(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
