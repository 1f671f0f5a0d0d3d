/*
 * Loads a picture from a URL on a new thread for each call and hands it to a callback on the main
 * thread. It also keeps the result in a cache keyed by URL.
 */
package com.garnevex.bisnessdo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.tools.LocalMethod;

import java.util.HashMap;

/**
 * 异步加载图片，载入后在主线程回调
 */
public class AsyncImageLoader3 {
	private HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		// A cached URL returns its drawable at once, and the callback is not called.
		if (imageCache.containsKey(imageUrl)) {
			return imageCache.get(imageUrl);
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = LocalMethod.getPhoto(imageUrl);
				// A failed download (null bitmap) ends the thread with no callback.
				if (bitmap != null) {
					final Drawable drawable = new BitmapDrawable(bitmap);
					handler.post(new Runnable() {
						public void run() {
							imageCache.put(imageUrl, drawable);
							callback.imageLoaded(drawable);
						}
					});
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
}
