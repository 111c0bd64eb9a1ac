/*
 * Shows remote images in ImageViews. A memory LRU cache answers repeat urls at once; others are
 * downloaded and down-sampled on the shared AsyncTask pool, then posted to the main thread.
 * imageViews records the url each view last asked for, and a finished download is shown only if it
 * still matches, so a reused view does not show an older image. Failed downloads are not cached,
 * so a later request for the same url tries again.
 */
package com.zaldeto.karst.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片异步加载：先显示占位图，后台下载，回到主线程时View仍对应该url才显示。
 * Bitmaps are down-sampled to about the screen width.
 */
public class ImageLoader {

	private static final int TIMEOUT = 10 * 1000;

	/** 内存缓存 */
	private final LruCache<String, Bitmap> memoryCache;
	/** 每个ImageView当前要显示的url（列表中的View会被复用） */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Target edge in pixels: the screen width, but at least 1.
	 */
	private final int requiredSize;

	public ImageLoader(Context context) {
		// The budget is one eighth of the heap limit, counted in bytes through sizeOf; a 256 MB
		// limit gives 32 MB of bitmaps.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		requiredSize = Math.max(1, context.getResources().getDisplayMetrics().widthPixels);
	}

	public void DisplayImage(final String url, final ImageView imageView, int stubId) {
		if (url == null) {
			// Removing the entry means any pending download for this view is dropped when it
			// returns.
			imageViews.remove(imageView);
			imageView.setImageResource(stubId);
			return;
		}
		// Recorded before the cache check, so a newer request for this view supersedes any earlier
		// pending one.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stubId);
		// The download runs off the main thread; LruCache is synchronized, so the worker may write
		// to it directly.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap bmp = getBitmap(url);
				if (bmp == null) {
					return;
				}
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Checked on the main thread: if the view was reused for another url or
						// cleared, the bitmap stays only in the cache.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200 gives null, and nothing is cached.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			// decode can return null for data that is not an image, which DisplayImage treats as a
			// failure.
			return decode(bos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 按屏幕宽度缩小采样，避免大图占用过多内存
	 */
	protected Bitmap decode(byte[] data) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, o);
		int scale = 1;
		// Doubles the sample while both halved sides still reach requiredSize. Take 4000x3000 on a
		// 1080-wide screen: 2000x1500 passes, 1000x750 fails, so scale is 2.
		while (o.outWidth / (scale * 2) >= requiredSize && o.outHeight / (scale * 2) >= requiredSize) {
			scale *= 2;
		}
		o = new BitmapFactory.Options();
		// The second pass decodes the pixels at 1/scale per side, giving 2000x1500 in that
		// example.
		o.inSampleSize = scale;
		return BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}
}
