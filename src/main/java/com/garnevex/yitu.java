/*
 * Runs the start screen. It reads server counts and update data into Constants.iyitui and keeps a
 * queue of pictures of the saved category in Constants.bmImg. It shows the front picture and
 * replaces it on each horizontal swipe. The requests here run inside onCreate and the touch
 * handler themselves.
 */
package com.garnevex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.net.LocalHttpClient;
import com.tools.Constants;
import com.tools.LocalMethod;
import com.tools.Util;
import com.garnevex.bisnessdo.CheckUpdateDo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面：按所选分类一张张显示图片，划动换下一张
 */
public class yitu extends BaseActivity {
	private static Context app;
	private ImageView photo;
	private float downX;

	public static Context getApp() {
		return app;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = getApplicationContext();
		Constants.DM = getWindowManager().getDefaultDisplay();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		String style = Util.getSettingsparamsByString(this, "style");
		// The settings getter gives "" for an unsaved key, so the existing category stays unless
		// one was saved.
		if (!style.equals("")) {
			Constants.iyitui.imgStyle = style;
		}
		String result = LocalHttpClient.httpGet(Constants.SERVER_ADDRESS + Constants.yituCmdPath + "cmd=init", null);
		// A null reply means the request failed, so nothing is preloaded and show() finds an empty
		// queue.
		if (result == null) {
			Toast.makeText(this, "连接服务器失败，请稍候再试。", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// A malformed reply keeps whatever fields were read before the error, and
				// preloading still runs.
				JSONObject jo = new JSONObject(result);
				Constants.iyitui.version = jo.getInt("version");
				Constants.iyitui.downloadPath = jo.getString("downloadPath");
				Constants.iyitui.downloadMessage = jo.getString("downloadMessage");
				Constants.iyitui.mantotal = jo.getInt("mantotal");
				Constants.iyitui.womantotal = jo.getInt("womantotal");
				Constants.iyitui.foodtotal = jo.getInt("foodtotal");
				Constants.iyitui.countrytotal = jo.getInt("countrytotal");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CheckUpdateDo.checkUpdateDo();
			Constants.bmImg.clear();
			// Each loadNext adds at most one picture, so up to huancuntupian (3) are queued;
			// failures leave fewer.
			for (int i = 0; i < Constants.huancuntupian; i++) {
				loadNext();
			}
		}
		photo = (ImageView) findViewById(R.id.view_bg1);
		show();
		photo.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A release more than 50 pixels from the press counts as a swipe: pressing at
				// x=100 and releasing at 160 gives 60. The front picture is then dropped, one more
				// is fetched to the back, and the new front is shown.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						&& Math.abs(event.getX() - downX) > 50 && !Constants.bmImg.isEmpty()) {
					Constants.bmImg.remove(0);
					loadNext();
					show();
				}
				// Returning true claims the gesture so the release event follows the press.
				return true;
			}
		});
	}

	/**
	 * 载入当前分类的下一张图片
	 */
	private void loadNext() {
		String result = LocalHttpClient.httpGet(Constants.SERVER_ADDRESS + Constants.yituCmdPath
				+ "cmd=stylephoto&style=" + Constants.iyitui.imgStyle, null);
		try {
			// No reply, or a picture that fails to load, adds nothing to the queue.
			if (result != null) {
				Bitmap bp = LocalMethod.getPhoto(new JSONObject(result).getString("photoPath"));
				if (bp != null) {
					Constants.bmImg.add(bp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void show() {
		if (!Constants.bmImg.isEmpty()) {
			photo.setImageBitmap(Constants.bmImg.get(0));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == R.id.lookaround) {
			intent.setClass(this, OtherUserListActivity.class);
		} else if (v.getId() == R.id.hotList) {
			intent.setClass(this, HotListActivity.class);
		} else if (Util.getSettingsparamsByString(this, "userName").equals("")) {
			intent.setClass(this, LoginActivity.class);
		} else {
			intent.setClass(this, MyhomeActivity.class);
		}
		startActivity(intent);
	}
}
