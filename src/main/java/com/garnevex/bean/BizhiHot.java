/*
 * Public-field record pairing a photo id with style, time, count, bitmap and path.
 */
package com.garnevex.bean;

import android.graphics.Bitmap;

public class BizhiHot {
	public int id;
	public int photoID;
	/**
	 * 风格
	 */
	public String style;
	public String time;
	public int count;
	public Bitmap bp;

	public String photoPath;
}
