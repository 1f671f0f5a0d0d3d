/*
 * Shows one picture full screen. The picture is either the upload draft's bitmap or one fetched by
 * number from the server.
 */
package com.garnevex;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.tools.Constants;
import com.garnevex.bisnessdo.AsyncImageLoader3;

/**
 * 显示一张图片：cmd为"1"且有待上传图片时显示它，否则按图片编号从服务器载入
 */
public class SinglePhotoShowActivity extends Activity {
	private AsyncImageLoader3 asyncImageLoader3 = new AsyncImageLoader3();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.singlephotoshow);
		final ImageView img = (ImageView) findViewById(R.id.singlephotoshowimg);
		String cmd = getIntent().getStringExtra("cmd");
		// cmd "1" with a draft bitmap shows the draft. Any other cmd, or "1" with no draft, is
		// sent as the photo name, so "10005" requests photoname=10005.
		if ("1".equals(cmd) && Constants.upphotoinfo.bp != null) {
			img.setImageBitmap(Constants.upphotoinfo.bp);
		} else {
			// The return value is ignored; the image is set only in the callback, which runs on
			// the main thread.
			asyncImageLoader3.loadDrawable(Constants.SERVER_ADDRESS + Constants.yituCmdPath
					+ "cmd=singlephoto&photoname=" + cmd, new AsyncImageLoader3.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable) {
					img.setImageDrawable(imageDrawable);
				}
			});
		}
	}
}
