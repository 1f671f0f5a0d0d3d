package com.garnevex.bean;

import android.graphics.Bitmap;

public class ZanHot {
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
