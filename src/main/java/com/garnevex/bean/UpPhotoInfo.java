/*
 * Public-field record of photo text fields, an id and a bitmap, which clean() resets to empty
 * strings and id 0.
 */
package com.garnevex.bean;

import android.graphics.Bitmap;

import com.tools.Constants;

public class UpPhotoInfo {
	public String feeling = "";
	public String position = "";
	public String username = "";
	public String style = "";
	public String photoname = "";
	public int id = 0;
	public String time = "";
	public String path = "";
	public String favtext = "";
	public Bitmap bp;

	public void clean() {
		// Acts on the shared Constants.upphotoinfo, dropping its bitmap reference only when one is
		// set and not yet recycled; this.bp is not touched.
		if (Constants.upphotoinfo.bp != null) {
			if (!Constants.upphotoinfo.bp.isRecycled()) {
				System.gc();
				Constants.upphotoinfo.bp = null;
			}
		}
		feeling = "";
		style = "";
		position = "";
		username = "";
		id = 0;
		path = "";
		time = "";
		photoname = "";
		favtext = "";
	}
}
