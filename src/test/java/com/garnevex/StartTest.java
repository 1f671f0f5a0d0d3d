package com.garnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.tools.Constants;
import com.tools.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerCase {
	@Test
	public void startLoadsInfoAndShowsPhotos() {
		Util.setSettingsparamsByString(app, "style", "food");
		yitu a = start();
		assertEquals("food", Constants.iyitui.imgStyle);
		assertEquals(2, Constants.iyitui.foodtotal);
		assertEquals(Constants.huancuntupian, Constants.bmImg.size());
		ImageView v = (ImageView) a.findViewById(R.id.view_bg1);
		Bitmap first = Constants.bmImg.get(0);
		assertSame(first, ((BitmapDrawable) v.getDrawable()).getBitmap());
		System.out.println("pixel " + Integer.toHexString(first.getPixel(1, 1)) + " " + first.getWidth());
	}
}
