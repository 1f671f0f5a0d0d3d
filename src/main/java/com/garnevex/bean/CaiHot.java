/*
 * Public-field record with the same photo id, style, time, count, bitmap and path fields as
 * BizhiHot.
 */
package com.garnevex.bean;

import android.graphics.Bitmap;

public class CaiHot {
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
