/*
 * Shows a download ranking screen. On creation a background thread fetches the ranking list from
 * the server, turns each entry into a DownHot in ydh and downloads bitmaps for the first five; the
 * UI thread then fills up to five label and image pairs. Clicking a count label passes that
 * photo's ID and an odd slot number (1 to 9) to photoDoDown, which checks the stored login and
 * yidou settings, sends a download request on another thread, updates the count and saves the
 * slot's bitmap to external storage. ydh is shared by the loading thread, the UI callbacks and
 * photoDoDown, and photoDoDown relies on it having been filled first. The class also gives its
 * base activity follower account names and a send-status callback.
 */
package com.garnevex;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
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
import com.tools.WBSender_CallActivity;
import com.garnevex.bean.DownHot;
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

public class PhotoActivityDown extends WBSender_CallActivity {
	/**
	 * Holds only the most recently decoded bitmap from getPhoto, since each call overwrites it;
	 * recycle releases just this one.
	 */
	static Bitmap bitmap;
	LinearLayout pl;
	// 上部菜单
	public TextView toptxt1;
	public TextView toptxt2;
	public TextView toptxt3;
	public TextView toptxt4;
	public TextView toptxt5;
	public TextView toptxt6;
	public TextView toptxt7;
	public TextView toptxt8;
	public TextView toptxt9;
	public TextView toptxt10;
	public ImageView iv1;
	public ImageView iv2;
	public ImageView iv3;
	public ImageView iv4;
	public ImageView iv5;

	/**
	 * Ranking entries in server order. Index 0 to 4 map to the five on-screen slots, and bp is
	 * filled only for those five.
	 */
	ArrayList<DownHot> ydh = new ArrayList<DownHot>(); // 下载表定义
	/**
	 * Request mode read from the launching intent; only "down" triggers the ranking request and
	 * the slot filling.
	 */
	String cmd = null;
	private AsyncImageLoader3 asyncImageLoader3 = new AsyncImageLoader3();

	/**
	 * Empties the ranking list before releasing the static bitmap so the entries no longer
	 * reference it.
	 */
	@Override
	protected void onDestroy() {
		ydh.clear();
		recycle();
		super.onDestroy();
	}

	/**
	 * Returns false for every key, so this method never marks a key event as consumed, even after
	 * finishing on Back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// 无TITLE
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photoview);

		// When cmd is anything other than "down", result stays an empty string, parsing it throws
		// a JSONException that is only logged, and the UI block skips every slot.
		cmd = getIntent().getStringExtra("cmd");
		// 网络请求和图片下载在后台线程，界面回到主线程
		new Thread() {
			public void run() {
		String result = new String();
		// 排行榜接口
		if (cmd.equals("down"))
			result = LocalHttpClient.httpGet(Constants.SERVER_ADDRESS
					+ "/tom/servlet/yitu?cmd=downs", null);

		// 判断是否连接服务器成功
		try {
			if (result == null) {
				runOnUiThread(new Runnable() {
					public void run() {
				Toast.makeText(PhotoActivityDown.this, "连接服务器失败，请稍候再试。", Toast.LENGTH_SHORT)
						.show();
					}
				});
				return;
			}
			// Each array element must carry id, count, photoID, time, photoPath and style; a
			// missing key throws, which stops parsing, so only entries before the bad one are
			// kept.
			JSONArray array = new JSONArray(result);
			if (cmd.equals("down")) {
				for (int i = 0; i < (array.length()); i++) {
					JSONObject jo = array.getJSONObject(i);
					DownHot ydhone = new DownHot();
					ydhone.id = jo.getInt("id");
					ydhone.count = jo.getInt("count");
					ydhone.photoID = jo.getInt("photoID");
					ydhone.time = jo.getString("time");
					ydhone.photoPath = jo.getString("photoPath");
					ydhone.style = jo.getString("style");
					ydh.add(ydhone);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 下载前五张图片
		for (int i = 0; i < ydh.size() && i < 5; i++) {
			// Runs on the background thread before the UI post, so every bp for the first five
			// entries is set (or null on failure) before any ImageView reads it.
			ydh.get(i).bp = getPhoto(ydh.get(i).photoPath);
		}
		runOnUiThread(new Runnable() {
			public void run() {
		String style = new String();
		if (cmd.equals("down")) {
			// 不足五张时只显示已有的
			if (ydh.size() < 1) return;
			// 最高标题
			toptxt1 = (TextView) findViewById(R.id.toptxt1);
			// Replaces the label's view ID with the photo ID; the click listener reads it back
			// through v.getId() to know which photo to request.
			toptxt1.setId(ydh.get(0).photoID);
			toptxt1.setText("下载     |     " + ydh.get(0).count);
			// Maps the style code to a display label. An unknown code leaves style unchanged, so a
			// slot can show the previous slot's label.
			if (ydh.get(0).style.equals("img2"))
				style = "男生";
			else if (ydh.get(0).style.equals("img3"))
				style = "女生";
			else if (ydh.get(0).style.equals("food"))
				style = "美食";
			else if (ydh.get(0).style.equals("country"))
				style = "国家地理";
			// Each filled slot overwrites the same "style" setting, so after three entries it
			// holds the style of entry 2.
			Util.setSettingsparamsByString(PhotoActivityDown.this, "style",
					ydh.get(0).style);
			toptxt1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoDoDown(v.getId(), 1);
				}
			});

			toptxt2 = (TextView) findViewById(R.id.toptxt2);
			// 照片说明标题
			toptxt2.setText("类别     |     " + style);
			iv1 = (ImageView) findViewById(R.id.topimg1);
			iv1.setImageBitmap(ydh.get(0).bp);
			// Stops as soon as the list runs out, so with 2 entries only slots one and two are
			// filled and later labels keep their layout defaults.
			if (ydh.size() < 2) return;
			// 最高标题
			toptxt3 = (TextView) findViewById(R.id.toptxt3);
			toptxt3.setId(ydh.get(1).photoID);
			toptxt3.setText("下载     |     " + ydh.get(1).count);
			if (ydh.get(1).style.equals("img2"))
				style = "男生";
			else if (ydh.get(1).style.equals("img3"))
				style = "女生";
			else if (ydh.get(1).style.equals("food"))
				style = "美食";
			else if (ydh.get(1).style.equals("country"))
				style = "国家地理";
			Util.setSettingsparamsByString(PhotoActivityDown.this, "style",
					ydh.get(1).style);
			toptxt3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoDoDown(v.getId(), 3);
				}
			});
			toptxt4 = (TextView) findViewById(R.id.toptxt4);
			// 照片说明标题
			toptxt4.setText("类别     |     " + style);
			iv2 = (ImageView) findViewById(R.id.topimg2);
			iv2.setImageBitmap(ydh.get(1).bp);
			if (ydh.size() < 3) return;
			// 最高标题
			toptxt5 = (TextView) findViewById(R.id.toptxt5);
			toptxt5.setId(ydh.get(2).photoID);
			toptxt5.setText("下载     |     " + ydh.get(2).count);
			if (ydh.get(2).style.equals("img2"))
				style = "男生";
			else if (ydh.get(2).style.equals("img3"))
				style = "女生";
			else if (ydh.get(2).style.equals("food"))
				style = "美食";
			else if (ydh.get(2).style.equals("country"))
				style = "国家地理";
			Util.setSettingsparamsByString(PhotoActivityDown.this, "style",
					ydh.get(2).style);
			toptxt5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoDoDown(v.getId(), 5);
				}
			});
			toptxt6 = (TextView) findViewById(R.id.toptxt6);
			// 照片说明标题
			toptxt6.setText("类别     |     " + style);
			iv3 = (ImageView) findViewById(R.id.topimg3);
			iv3.setImageBitmap(ydh.get(2).bp);
			if (ydh.size() < 4) return;
			// 最高标题
			toptxt7 = (TextView) findViewById(R.id.toptxt7);
			toptxt7.setId(ydh.get(3).photoID);
			toptxt7.setText("下载     |     " + ydh.get(3).count);
			if (ydh.get(3).style.equals("img2"))
				style = "男生";
			else if (ydh.get(3).style.equals("img3"))
				style = "女生";
			else if (ydh.get(3).style.equals("food"))
				style = "美食";
			else if (ydh.get(3).style.equals("country"))
				style = "国家地理";
			Util.setSettingsparamsByString(PhotoActivityDown.this, "style",
					ydh.get(3).style);
			toptxt7.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoDoDown(v.getId(), 7);
				}
			});
			toptxt8 = (TextView) findViewById(R.id.toptxt8);
			// 照片说明标题
			toptxt8.setText("类别     |     " + style);
			iv4 = (ImageView) findViewById(R.id.topimg4);
			iv4.setImageBitmap(ydh.get(3).bp);
			if (ydh.size() < 5) return;
			// 最高标题
			toptxt9 = (TextView) findViewById(R.id.toptxt9);
			toptxt9.setId(ydh.get(4).photoID);
			toptxt9.setText("下载    |     " + ydh.get(4).count);
			if (ydh.get(4).style.equals("img2"))
				style = "男生";
			else if (ydh.get(4).style.equals("img3"))
				style = "女生";
			else if (ydh.get(4).style.equals("food"))
				style = "美食";
			else if (ydh.get(4).style.equals("country"))
				style = "国家地理";
			Util.setSettingsparamsByString(PhotoActivityDown.this, "style", ydh
					.get(4).style);
			toptxt9.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoDoDown(v.getId(), 9);
				}
			});
			toptxt10 = (TextView) findViewById(R.id.toptxt10);
			// 照片说明标题
			toptxt10.setText("类别     |     " + style);
			iv5 = (ImageView) findViewById(R.id.topimg5);
			iv5.setImageBitmap(ydh.get(4).bp);

		}
		// Set after the ranking block runs, but skipped when an early return fires for fewer than
		// five entries.
		pl = (LinearLayout) findViewById(R.id.photoL);
			}
		});
			}
		}.start();
	}

	/**
	 * pos is the odd slot number from the click listener. With no stored user name it opens
	 * LoginActivity; when the stored yidou value is 0 it returns without any request or message.
	 */
	public void photoDoDown(int photoID, int pos) {
		String userName = Util.getSettingsparamsByString(this, "userName");// 读取保存的用户名
		int yidou = Util.getSettingsparamsByInt(this, "yidou");
		// 判断是否登陆
		if (userName.equals("") || userName == null) {
			Intent intent = new Intent();
			intent.setClass(PhotoActivityDown.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PhotoActivityDown.this.startActivity(intent);// 执行Intent对象
		} else {
			// 判断易豆是否够用
			if (yidou != 0) {
				// 如果以上条件都成立则开始进行付费下载
				String style = new String();
				// Converts the slot number to a list index: pos 1, 3, 5, 7 and 9 read entries 0 to
				// 4. Any other pos leaves style empty.
				if (pos == 1) {
					style = ydh.get(0).style;
				} else if (pos == 3) {
					style = ydh.get(1).style;
				} else if (pos == 5) {
					style = ydh.get(2).style;
				} else if (pos == 7) {
					style = ydh.get(3).style;
				} else if (pos == 9) {
					style = ydh.get(4).style;
				}
				// The user name, style and photo ID are concatenated without encoding, so values
				// must already be valid in a query string.
				final String url = Constants.SERVER_ADDRESS + "tom/servlet/yitu?userName="
								+ userName + "&style=" + style + "&photoId="
								+ photoID + "&cmd=down";
				// 网络请求在后台线程，结果回到主线程
				new Thread() {
					public void run() {
				// Runs off the UI thread; the result is handed to runOnUiThread because the Toasts
				// and labels that follow must be touched on the main thread.
				final String result = LocalHttpClient.httpGet(url, null);
				runOnUiThread(new Runnable() {
					public void run() {
				// 判断是否连接服务器成功
				try {
					if (result == null) {
						Toast
								.makeText(PhotoActivityDown.this, "连接服务器失败，请稍候再试。",
										Toast.LENGTH_SHORT).show();
						return;
					} else {
						JSONObject jo = new JSONObject(result);
						// Expects a "pi" object whose "down" field is the new download count; it
						// is stored in settings and shown on the clicked slot's label.
						int down = jo.getJSONObject("pi").getInt("down");
						Util.setSettingsparamsByInt(PhotoActivityDown.this, "down", down);
						// 更新下载次数显示
						if (pos == 1) {
							toptxt1.setText("下载     |     " + down);
						} else if (pos == 3) {
							toptxt3.setText("下载     |     " + down);
						} else if (pos == 5) {
							toptxt5.setText("下载     |     " + down);
						} else if (pos == 7) {
							toptxt7.setText("下载     |     " + down);
						} else if (pos == 9) {
							toptxt9.setText("下载     |     " + down);
						}
						String status = Environment.getExternalStorageState();
						// 判断手机是否含有SD卡
						if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有外部存储设备sdcard
							// The slot's bitmap comes from (pos - 1) / 2, e.g. pos 7 gives index
							// 3. Any exception from saving is swallowed, so no message is shown
							// for it.
							try {
								// 保存所点的图片
								boolean rlt = Util
										.SaveFileSD(ydh.get((pos - 1) / 2).bp);
								if (rlt) {
									Toast
											.makeText(PhotoActivityDown.this, "图片已保存在sdcard/yitu/文件夹下", Toast.LENGTH_LONG)
											.show();
								} else {
									Toast.makeText(PhotoActivityDown.this, "图片保存失败",
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
							}
						} else {
							Toast.makeText(PhotoActivityDown.this,
									"请检查sd卡已插入 sdcard please insert into sdcard",
									Toast.LENGTH_LONG).show();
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

	}

	// 从网络地址加载图片
	public Bitmap getPhoto(String fileUrl) {
		// Returns null when the URL is malformed or the connection or read throws an IOException.
		URL myFileUrl = null;
		HttpURLConnection conn = null;
		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		try {
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// BitmapFactory.decodeStream returns null when the stream is not a decodable image,
			// and that null is returned too.
			bitmap = BitmapFactory.decodeStream(is);
			return bitmap;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on both the success and the IOException path, so the connection is closed
			// whether or not decoding worked.
			conn.disconnect();
			System.gc();
		}

		return null;
	}

	// 释放图像
	public static void recycle() {
		// The null and isRecycled checks let this run more than once, and clearing the field makes
		// the next call do nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}

	/**
	 * Supplies the Sina and QQ account names that the base activity follows.
	 */
	@Override
	protected void AddFollower() {
		AddFollowerSina("示例账号甲");
		AddFollowerSina("示例账号乙");
		AddFollowerSina("示例账号丙");
		AddFollowerSina("示例账号丁");
		AddFollowerQQ("sample_account_a");
		AddFollowerQQ("sample_account_b");
		AddFollowerQQ("sample_account_c");
		AddFollowerQQ("sample_account_d");
	}

	// 发送结果回调，转换状态码后交给处理器
	@Override
	protected void OnSendCallBack(int iReturnStatus) {
		// Remaps status 2 to -3 and 3 to -4 and passes the rest through, e.g. 1 stays 1. A 2
		// becomes -3, so the second check never applies to it.
		if (iReturnStatus == 2) {
			iReturnStatus = -3;
		}

		if (iReturnStatus == 3) {
			iReturnStatus = -4;
		}

		m_CallBackHandle.sendEmptyMessage(iReturnStatus);
	}

	/**
	 * Shows a drawable in the ImageView whose ID is passed, either at once from the loader's cache
	 * or later through the callback.
	 */
	private void loadImage4(String url, final int id) {
		// 异步加载图片，有缓存时直接显示
		Drawable cacheImage = asyncImageLoader3.loadDrawable(url,
				new AsyncImageLoader3.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {
						ImageView ima = (ImageView) findViewById(id);
						ima.setImageDrawable(imageDrawable);
					}
				});
		// A non-null return means the image was already cached, so it is set here and not through
		// imageLoaded.
		if (cacheImage != null) {
			ImageView ima = (ImageView) findViewById(id);
			ima.setImageDrawable(cacheImage);
		}

	}
}
