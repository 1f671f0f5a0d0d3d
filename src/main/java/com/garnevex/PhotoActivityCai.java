/*
 * Shows a ranked list of up to five photos, each with its "cai" count, category label and image,
 * and lets the user send a "cai" for one of them. onCreate reads the "cmd" extra and fetches a
 * JSON array on a background thread. It then parses that array on the UI thread into caiHotList,
 * whose order decides which text and image slots each entry fills. Clicking a counter calls
 * photoDoCai with the photo ID stored as that view's id; photoDoCai sends a request and writes the
 * returned count back into the same counter. getPhoto and recycle share the static bitmap field.
 */
package com.garnevex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.LocalHttpClient;
import com.tools.Constants;
import com.tools.Util;
import com.garnevex.bean.CaiHot;
import com.garnevex.bisnessdo.AsyncImageLoader3;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivityCai extends Activity {

	/**
	 * Static, so it is shared by every instance; it holds the last bitmap decoded by getPhoto
	 * until recycle() frees it.
	 */
	static Bitmap bitmap;
	LinearLayout photoLayout;
	/**
	 * Entries are kept in server order; the entry at index i fills text block i+1 and image slot
	 * topimg(i+1).
	 */
	ArrayList<CaiHot> caiHotList = new ArrayList<CaiHot>();
	public ImageView iv1, iv2, iv3, iv4, iv5;
	public TextView toptxt1, toptxt2, toptxt3, toptxt4, toptxt5, toptxt6,
			toptxt7, toptxt8, toptxt9, toptxt10;
	/**
	 * Only the value "cai" triggers the request and the rendering. Any other value leaves result
	 * as an empty string, so new JSONArray("") throws a JSONException, which is printed, and
	 * nothing is shown.
	 */
	String cmd = null;
	private AsyncImageLoader3 asyncImageLoader3 = new AsyncImageLoader3();

	/**
	 * Returns false for every key, so the event also continues to normal handling; Back
	 * additionally finishes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// recycle() acts on the static field, so it frees whatever bitmap the latest getPhoto call
		// decoded, whichever instance made that call.
		this.caiHotList.clear();
		recycle();
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		System.gc();
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		// Window features must be requested before setContentView, otherwise the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.photoview);

		cmd = getIntent().getStringExtra("cmd");

		// 网络请求在后台线程，界面回到主线程
		new Thread() {
			public void run() {
		String result = new String();
		// 踩最多
		if (cmd.equals("cai")) {
			String url = Constants.SERVER_ADDRESS + "/tom/servlet/yitu?cmd="
					+ "cais";
			result = LocalHttpClient.httpGet(url, null);
		}
		// A final copy is needed because the anonymous Runnable can only capture final or
		// effectively final locals.
		final String fetched = result;
		runOnUiThread(new Runnable() {
			public void run() {
		String result = fetched;
		try {
			// A null from httpGet is treated as a connection failure: a toast is shown and no
			// block is filled.
			if (result == null) {
				Toast.makeText(PhotoActivityCai.this,
						"连接服务器失败，请稍候再试。", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Each object needs the keys id, count, photoID, time, photoPath and style. A
				// missing key throws and ends the loop, but the entries added before it are still
				// rendered below.
				JSONArray ja = new JSONArray(result);
				if (cmd.equals("cai")) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						CaiHot ychone = new CaiHot();
						ychone.id = jo.getInt("id");
						ychone.count = jo.getInt("count");
						ychone.photoID = jo.getInt("photoID");
						ychone.time = jo.getString("time");
						ychone.photoPath = jo.getString("photoPath");
						ychone.style = jo.getString("style");
						caiHotList.add(ychone);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The label is not reset between blocks, so an unknown style keeps the previous block's
		// label. For example, if block 2's style is "x" it shows block 1's label; an unknown style
		// in block 1 shows an empty label.
		String style = new String();
		if (cmd.equals("cai")) {
			// Each block shows one entry; with fewer than five entries the rest are left out.
			if (caiHotList.size() < 1) return;
			toptxt1 = (TextView) findViewById(R.id.toptxt1);
			// The counter view's id is replaced with the photo's ID so the click handler can read
			// it back through getId(). After this, findViewById(R.id.toptxt1) no longer finds this
			// view.
			toptxt1.setId(caiHotList.get(0).photoID);
			toptxt1.setText("踩     |     " + caiHotList.get(0).count);
			if (caiHotList.get(0).style.equals("img2")) {
				style = "男生";
			} else if (caiHotList.get(0).style.equals("img3")) {
				style = "女生";
			} else if (caiHotList.get(0).style.equals("food")) {
				style = "美食";
			} else if (caiHotList.get(0).style.equals("country")) {
				style = "国家地理";
			}
			// Each block overwrites this setting, so after onCreate it holds the last shown
			// entry's style.
			Util.setSettingsparamsByString(PhotoActivityCai.this, "style",
					caiHotList.get(0).style);
			toptxt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// pos is the odd number of the counter view: 1, 3, 5, 7 or 9. photoDoCai maps
					// it to list index (pos-1)/2, so pos 5 means caiHotList.get(2) and toptxt5.
					photoDoCai(arg0.getId(), 1);
				}
			});
			toptxt2 = (TextView) findViewById(R.id.toptxt2);
			toptxt2.setText("类别     |     " + style);
			// The image goes to the slot with the same position as the entry, here topimg1.
			loadImage4(caiHotList.get(0).photoPath, R.id.topimg1);
			if (caiHotList.size() < 2) return;
			toptxt3 = (TextView) findViewById(R.id.toptxt3);
			toptxt3.setId(caiHotList.get(1).photoID);
			toptxt3.setText("踩     |     " + caiHotList.get(1).count);
			if (caiHotList.get(1).style.equals("img2")) {
				style = "男生";
			} else if (caiHotList.get(1).style.equals("img3")) {
				style = "女生";
			} else if (caiHotList.get(1).style.equals("food")) {
				style = "美食";
			} else if (caiHotList.get(1).style.equals("country")) {
				style = "国家地理";
			}
			Util.setSettingsparamsByString(PhotoActivityCai.this, "style",
					caiHotList.get(1).style);
			toptxt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					photoDoCai(arg0.getId(), 3);
				}
			});
			toptxt4 = (TextView) findViewById(R.id.toptxt4);
			toptxt4.setText("类别     |     " + style);
			loadImage4(caiHotList.get(1).photoPath, R.id.topimg2);
			if (caiHotList.size() < 3) return;
			toptxt5 = (TextView) findViewById(R.id.toptxt5);
			toptxt5.setId(caiHotList.get(2).photoID);
			toptxt5.setText("踩     |     " + caiHotList.get(2).count);
			if (caiHotList.get(2).style.equals("img2")) {
				style = "男生";
			} else if (caiHotList.get(2).style.equals("img3")) {
				style = "女生";
			} else if (caiHotList.get(2).style.equals("food")) {
				style = "美食";
			} else if (caiHotList.get(2).style.equals("country")) {
				style = "国家地理";
			}
			Util.setSettingsparamsByString(PhotoActivityCai.this, "style",
					caiHotList.get(2).style);
			toptxt5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					photoDoCai(arg0.getId(), 5);
				}
			});
			toptxt6 = (TextView) findViewById(R.id.toptxt6);
			toptxt6.setText("类别     |     " + style);
			loadImage4(caiHotList.get(2).photoPath, R.id.topimg3);
			if (caiHotList.size() < 4) return;
			toptxt7 = (TextView) findViewById(R.id.toptxt7);
			toptxt7.setId(caiHotList.get(3).photoID);
			toptxt7.setText("踩     |     " + caiHotList.get(3).count);
			if (caiHotList.get(3).style.equals("img2")) {
				style = "男生";
			} else if (caiHotList.get(3).style.equals("img3")) {
				style = "女生";
			} else if (caiHotList.get(3).style.equals("food")) {
				style = "美食";
			} else if (caiHotList.get(3).style.equals("country")) {
				style = "国家地理";
			}
			Util.setSettingsparamsByString(PhotoActivityCai.this, "style",
					caiHotList.get(3).style);
			toptxt7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					photoDoCai(arg0.getId(), 7);
				}
			});
			toptxt8 = (TextView) findViewById(R.id.toptxt8);
			toptxt8.setText("类别     |     " + style);
			loadImage4(caiHotList.get(3).photoPath, R.id.topimg4);
			if (caiHotList.size() < 5) return;
			toptxt9 = (TextView) findViewById(R.id.toptxt9);
			toptxt9.setId(caiHotList.get(4).photoID);
			toptxt9.setText("踩     |     " + caiHotList.get(4).count);
			if (caiHotList.get(4).style.equals("img2")) {
				style = "男生";
			} else if (caiHotList.get(4).style.equals("img3")) {
				style = "女生";
			} else if (caiHotList.get(4).style.equals("food")) {
				style = "美食";
			} else if (caiHotList.get(4).style.equals("country")) {
				style = "国家地理";
			}
			Util.setSettingsparamsByString(PhotoActivityCai.this, "style",
					caiHotList.get(4).style);
			toptxt9.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					photoDoCai(arg0.getId(), 9);
				}
			});
			toptxt10 = (TextView) findViewById(R.id.toptxt10);
			toptxt10.setText("类别     |     " + style);
			loadImage4(caiHotList.get(4).photoPath, R.id.topimg5);
		}
		// Reached only when cmd is not "cai" or all five blocks were filled, because each early
		// return above skips it.
		photoLayout = (LinearLayout) findViewById(R.id.photoL);
			}
		});
			}
		}.start();
	}

	/**
	 * 踩指定图片，未登录时跳转到登录页
	 */
	public void photoDoCai(int photoID, int pos) {
		// A null or empty stored userName counts as logged out and opens the login screen instead
		// of sending the request.
		String userName = Util.getSettingsparamsByString(this,
				"userName");
		if (userName == null || userName.equals("")) {
			Intent i = new Intent();
			i.setClass(PhotoActivityCai.this, LoginActivity.class);
			// Adds the new-task flag to the intent.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} else {
			String style = new String();
			// Picks the clicked entry's style from its position; a pos outside 1, 3, 5, 7, 9
			// leaves style empty.
			if (pos == 1) {
				style = caiHotList.get(0).style;
			} else if (pos == 3) {
				style = caiHotList.get(1).style;
			} else if (pos == 5) {
				style = caiHotList.get(2).style;
			} else if (pos == 7) {
				style = caiHotList.get(3).style;
			} else if (pos == 9) {
				style = caiHotList.get(4).style;
			}
			// userName, style and photoID are joined into the query string as they are.
			String url = Constants.SERVER_ADDRESS
					+ "tom/servlet/yitu?userName=" + userName + "&style="
					+ style + "&photoId=" + photoID + "&cmd=" + "cai";
			// 网络请求在后台线程，结果回到主线程
			new Thread() {
				public void run() {
			final String result = LocalHttpClient.httpGet(url, null);
			runOnUiThread(new Runnable() {
				public void run() {
			try {
				if (result == null) {
					Toast.makeText(PhotoActivityCai.this, "连接服务器失败，请稍候再试。", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The response must be an object whose "pi" object holds an int "cai". That
					// value is saved to settings under "cai" and shown on the counter that was
					// clicked.
					JSONObject jo = new JSONObject(result).getJSONObject("pi");
					int cai = jo.getInt("cai");
					Util.setSettingsparamsByInt(PhotoActivityCai.this, "cai", cai);
					// The same pos that chose the entry also chooses which TextView is updated, so
					// the new count lands on the view that was clicked.
					if (pos == 1) {
						toptxt1.setText("踩     |     " + cai);
					} else if (pos == 3) {
						toptxt3.setText("踩     |     " + cai);
					} else if (pos == 5) {
						toptxt5.setText("踩     |     " + cai);
					} else if (pos == 7) {
						toptxt7.setText("踩     |     " + cai);
					} else if (pos == 9) {
						toptxt9.setText("踩    |     " + cai);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
				}
			});
				}
			}.start();
		}
	}

	/**
	 * Opens an HTTP connection to str and decodes the response body into the static bitmap, which
	 * it also returns. A malformed URL or an IOException gives null, and BitmapFactory also
	 * returns null for data it cannot decode. The finally block always disconnects.
	 */
	public Bitmap getPhoto(String str) {
		URL fileUrl = null;
		HttpURLConnection conn = null;
		try {
			fileUrl = new URL(str);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			conn = (HttpURLConnection) fileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			conn.disconnect();
			System.gc();
		}
		return null;
	}

	/**
	 * The isRecycled check avoids recycling twice. Setting the field to null makes later calls
	 * skip the block until getPhoto stores a new bitmap.
	 */
	public static void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}

	/**
	 * 异步加载图片，并显示
	 * */
	private void loadImage4(String url, final int id) {
		// Both paths look up the ImageView by id each time. A non-null drawable returned here is
		// shown at once, and the callback sets the same view with whatever drawable it receives.
		Drawable cacheImage = asyncImageLoader3.loadDrawable(url,
				new AsyncImageLoader3.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						ImageView imageView = (ImageView) findViewById(id);
						imageView.setImageDrawable(imageDrawable);
					}
				});
		if (cacheImage != null) {
			ImageView imageView = (ImageView) findViewById(id);
			imageView.setImageDrawable(cacheImage);
		}
	}
}
