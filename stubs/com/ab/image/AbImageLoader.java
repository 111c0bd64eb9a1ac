// Stand-in for AndBase's image loader: fetches the URL on a background thread and shows the picture
// in the ImageView (the loading image meanwhile, the error image if it fails, the empty image for no URL).
package com.ab.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;

public class AbImageLoader {

	private int loadingImage;
	private int errorImage;
	private int emptyImage;
	private int maxWidth;
	private int maxHeight;
	/** The URL each view waits for, so a recycled view does not show an older picture. */
	private final WeakHashMap<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public static AbImageLoader newInstance(Context context) {
		return new AbImageLoader();
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setErrorImage(int resId) {
		errorImage = resId;
	}

	public void setEmptyImage(int resId) {
		emptyImage = resId;
	}

	/** 0: no limit. */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/** 0: no limit. */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void display(final ImageView view, final String url) {
		if (TextUtils.isEmpty(url)) {
			wanted.remove(view);
			show(view, emptyImage);
			return;
		}
		wanted.put(view, url);
		show(view, loadingImage);
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = scale(load(url));
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (!url.equals(wanted.get(view))) {
							return;
						}
						wanted.remove(view);
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						} else {
							show(view, errorImage);
						}
					}
				});
			}
		}).start();
	}

	private static void show(ImageView view, int resId) {
		if (resId != 0) {
			view.setImageResource(resId);
		}
	}

	private static Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Bitmap scale(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		float f = 1;
		if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
			f = (float) maxWidth / bitmap.getWidth();
		}
		if (maxHeight > 0 && bitmap.getHeight() * f > maxHeight) {
			f = (float) maxHeight / bitmap.getHeight();
		}
		if (f == 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * f)),
				Math.max(1, (int) (bitmap.getHeight() * f)), true);
	}
}
