package com.garnevex.bisnessdo;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载图片，载入后在主线程回调
 */
public class AsyncImageLoader3 {
	private HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageCache.containsKey(imageUrl)) {
			return imageCache.get(imageUrl);
		}
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(imageUrl).openStream();
					final Drawable drawable = Drawable.createFromStream(is, "src");
					is.close();
					handler.post(new Runnable() {
						public void run() {
							imageCache.put(imageUrl, drawable);
							callback.imageLoaded(drawable);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
}
