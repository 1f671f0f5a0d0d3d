package com.garnevex;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps the wallpaper that is set. Robolectric's own shadow of WallpaperManager names a class
 * that SDK 35 lacks, so it can't load there.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
	static Bitmap wallpaper;

	@Implementation
	protected void setBitmap(Bitmap bitmap) {
		wallpaper = bitmap;
	}
}
