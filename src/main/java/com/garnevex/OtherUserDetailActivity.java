/*
 * Shows another user's profile: details fetched by userID, a header row (name, avatar, like
 * button, like count) and a grid of photo thumbnails, five per row, added to the main layout.
 * myThread stores the server reply in the shared result field, then signals myHandler, which
 * parses the JSON on the main thread and dismisses the loading dialog. Tapping the heart sends a
 * like request; on success it updates the count and sets runZan, which lets the timer task started
 * with the header animate the button. The timer is cancelled on Back and in onDestroy.
 */
package com.garnevex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.LocalHttpClient;
import com.tools.Constants;
import com.tools.Util;
import com.garnevex.bean.OtherListUserInfo;
import com.garnevex.bisnessdo.AsyncImageLoader3;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherUserDetailActivity extends Activity {
	LinearLayout main;
	/**
	 * Written by myThread before it sends resulttrue, and read by myHandler when that message
	 * arrives.
	 */
	String result = new String();
	public String id;
	/**
	 * Message codes for myHandler. myThread sends only resultisnull and resulttrue.
	 */
	protected static final int loadingbegin = 0x201;
	protected static final int loadingend = 0x202;
	protected static final int resultisnull = 0x203;
	protected static final int resultfalse = 0x204;
	protected static final int resulttrue = 0x205;
	CustomDialog dialog2;
	@Override
	protected void onResume() {
		super.onResume();
	}
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case loadingend:
				dialog2.dismiss();
				break;
			case resultisnull:
				Toast.makeText(OtherUserDetailActivity.this, "连接服务器失败，请稍候再试。", Toast.LENGTH_SHORT).show();
				dialog2.dismiss();
				break;

			case resulttrue:
				try {
					// The reply is an object holding "ui" (id, logopath, userzan, optional name)
					// and a "pi" array whose entries carry photoname and path.
					JSONObject jomain = new JSONObject(result);
					JSONObject jo = jomain.getJSONObject("ui");
					// Thumbnails per grid row. Row height and thumbnail size are both the screen
					// width divided by this.
					int hangb = 5;
					LinearLayout l = new LinearLayout(
							OtherUserDetailActivity.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, 158);
					l.setOrientation(LinearLayout.HORIZONTAL);
					
					
					lp.setMargins(0, 0, 0, 10);
					l.setGravity(Gravity.CENTER_VERTICAL);
					l.setBackgroundColor(Color.rgb(255, 255, 255));

					OtherListUserInfo ui = new OtherListUserInfo();
					ui.id = jo.getInt("id");
					ui.logopath = jo.getString("logopath");
					ui.userzan = jo.getInt("userzan");

					// 标签
					TextView guestName = new TextView(
							OtherUserDetailActivity.this);
					LinearLayout.LayoutParams guestlp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// A missing name makes getString throw; that is caught here and the label
					// stays blank.
					try{
					if(jo.getString("name")!=null)
						guestName.setText(jo.getString("name")+"");
					}catch(Exception e){
						
					}
					guestName.setTextSize(14);
					guestlp.setMargins(10, 0, 10, 0);
					guestName.setTextColor(Color.BLACK);
					l.addView(guestName, guestlp);

					ImageView img1 = new ImageView(OtherUserDetailActivity.this);
					LinearLayout.LayoutParams img1lp = new LinearLayout.LayoutParams(
							70, 70);
					img1lp.setMargins(10, 0, 10, 0);
					// The avatar view's id is the user id, so loadImage4 can find it again through
					// findViewById.
					img1.setId(ui.id);
					l.addView(img1, img1lp);
					
					if (ui.logopath.equals("")) {
						img1.setBackgroundResource(R.drawable.usernopic);
					} else {
						img1.setBackgroundColor(Color.TRANSPARENT);
						loadImage4(ui.logopath, ui.id);
					}

					
					JSONArray array = jomain.getJSONArray("pi");

					// 标签
					TextView guestHeartCount = new TextView(
							OtherUserDetailActivity.this);
					LinearLayout.LayoutParams guestHeartCountlp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
					guestHeartCount.setText(ui.userzan + "");
					guestHeartCount.setTextSize(12);
					guestHeartCountlp
							.setMargins(20, 0, 20,0);
					guestHeartCount.setTextColor(Color.BLACK);
					

					
						heartBtnZan = new Button(OtherUserDetailActivity.this);
						// Doubling the user id keeps the button's id apart from the avatar's for
						// any nonzero id.
						heartBtnZan.setId(ui.id*2);
						heartBtnZan.setBackgroundResource(R.drawable.heart);
					
						heartBtnZan.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Liking needs a stored user name; without one the login screen
								// opens instead.
								String nName1 = Util.getSettingsparamsByString(OtherUserDetailActivity.this, "userName");
								if(!nName1.equals("")&&nName1!=null){
									String urlStr = Constants.SERVER_ADDRESS
										+ "tom/servlet/yitu?userName="+ nName1+"&guestuserID=" + ui.id+"&cmd=zanguest";
									// 网络请求在后台线程，结果回到主线程
									new Thread() {
										public void run() {
									final String resultStr = LocalHttpClient.httpGet(urlStr, null);
									runOnUiThread(new Runnable() {
										public void run() {
									if (resultStr == null) {
										Toast.makeText(OtherUserDetailActivity.this,
												"连接服务器失败，请稍候再试。", Toast.LENGTH_SHORT)
												.show();
									} else {
										// The server's reply is shown as the new like count.
										guestHeartCount.setText(resultStr + "");
										runZan = true;
									}
										}
									});
										}
									}.start();
								}else{
									Intent intent = new Intent();
									intent.setClass(OtherUserDetailActivity.this,LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							}
						});
						
						
						heartBtnZan.setGravity(Gravity.CENTER);
						LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
								90, 90);
						
						l.addView(heartBtnZan, lp0);
						
						// Fires every 1 ms from the start. Each tick posts to the UI thread but
						// changes nothing until runZan becomes true.
						heartTZan.schedule(heartTaskZan, 0, 1);

					

					
					l.addView(guestHeartCount, guestHeartCountlp);

					main.addView(l, lp);
					// Row i covers indices i*5 to i*5+4. Example: 12 photos give rows 0, 1 and 2,
					// and the inner check limits the last row to indices 10 and 11.
					for (int i = 0; i * hangb < array.length(); i++) {
						LinearLayout fl = new LinearLayout(
								OtherUserDetailActivity.this);
						LinearLayout.LayoutParams fllp = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT, Constants.DM.getWidth()/ hangb);
						fl.setOrientation(LinearLayout.HORIZONTAL);
						fl.setGravity(Gravity.CENTER_VERTICAL);
						fl.setBackgroundColor(Color.rgb(255, 255, 255));
						fllp.setMargins(0, 10, 0, 10);
						main.addView(fl, fllp);
						for (int j = 0; j < hangb; j++) {
							if (i * hangb + j <= array.length() - 1) {
								String ppath = new String();
								JSONObject joj = array.getJSONObject(i * hangb
										+ j);
								// Drops the first four characters of photoname and parses the rest
								// as an int. A non-numeric value throws and stops the remaining
								// thumbnails, but the dialog is still dismissed below.
								int photoname = Integer.valueOf(joj.getString("photoname")
										.substring(4));
								ppath = joj.getString("path");
								if ((ppath != null) && (!ppath.equals(""))) {
									ImageView img2 = new ImageView(
											OtherUserDetailActivity.this);
									LinearLayout.LayoutParams img2lp = new LinearLayout.LayoutParams(
											Constants.DM.getWidth() / hangb,
											Constants.DM.getWidth() / hangb);
									img2.setId(photoname);
									img2lp.setMargins(0, 0, 0, 0);
									fl.addView(img2, img2lp);
									if (ppath.equals("")) {
										img2.setBackgroundResource(R.drawable.usernopic);
									} else {
										img2.setBackgroundColor(Color.TRANSPARENT);
										loadImage4(ppath, photoname);
									}

									img2.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											Bundle bundle = new Bundle();  
											// The thumbnail's id, the photo number, is passed to
											// SinglePhotoShowActivity as "cmd".
											bundle.putString("cmd",v.getId() + "");
											intent.putExtras(bundle);  
											intent.setClass(OtherUserDetailActivity.this,SinglePhotoShowActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										}
									});
								}
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after parsing whether it succeeded or threw.
				dialog2.dismiss();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	Button heartBtnZan;
	/**
	 * Tick counter for the heart animation. It wraps after heartSpearZan (500) back to
	 * heartBeatZan (1).
	 */
	int heartCountZan =1;
	int heartSpearZan = 500;
	int heartBeatZan = 1;
	
	Timer heartTZan = new Timer();
	heartTimerZan heartTaskZan = new heartTimerZan();
	// Cycles the heart button through its animation frames while runZan is set
	public class heartTimerZan extends TimerTask {
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (runZan) {
						// Frames change at ticks 50, 100, 150, 300 and 350. Between 150 and 300,
						// and after 350, the last frame stays until the count passes 500 and
						// restarts at 1.
						if (heartCountZan > heartSpearZan) {
							heartCountZan = 1 * heartBeatZan;
						}
						switch (heartCountZan) {
						case 50:
							heartBtnZan
									.setBackgroundResource(R.drawable.heart1);
							break;
						case 100:
							heartBtnZan
									.setBackgroundResource(R.drawable.heart2);
							break;
						case 150:
							heartBtnZan
									.setBackgroundResource(R.drawable.heart3);
							break;
						case 300:
							heartBtnZan
									.setBackgroundResource(R.drawable.heart4);
							break;
						case 350:
							heartBtnZan
									.setBackgroundResource(R.drawable.heart5);
							break;
						}
						heartCountZan += 1;
					}

				}
			});

		}
	}
	/**
	 * Set on the UI thread after a successful like and read in the timer's UI runnable, so both
	 * accesses happen on the main thread.
	 */
	public boolean runZan = false;
	private AsyncImageLoader3 asyncImageLoader3 = new AsyncImageLoader3();
	 @Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 { 
	  // Back stops the animation and the timer before finishing. The method returns false for
	  // every key.
	  if (keyCode == KeyEvent.KEYCODE_BACK)
	  { 
		  runZan = false;
		   heartTZan.cancel();
		   this.finish(); 
	  }
	  return false; 
	 } 
	@Override
	protected void onDestroy() {
		// Cancelling stops the timer thread from posting UI work after the activity is gone.
		heartTZan.cancel();
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.otheruserdetail);
		main = (LinearLayout) this.findViewById(R.id.otheruserdetail);
		// The passed user id is used directly as guestuserID in the detail request.
		id = this.getIntent().getStringExtra("userID");
		Util.logd("other id:"+id);
		dialog2 = new CustomDialog(OtherUserDetailActivity.this, 180, 180,
				R.layout.layout_dialog, R.style.Theme_dialog);
		dialog2.show();
		TextView mess = (TextView) dialog2
				.findViewById(R.id.message);
		mess.setText("加载用户信息...");
		Thread t = new Thread(new myThread());
		t.start();
		
	}

	class myThread implements Runnable {

		@Override
		public void run() {
			Message msg;
			try {
				// The reply goes into the shared field first, so myHandler reads it only after the
				// message is sent.
				result = LocalHttpClient
						.httpGet(Constants.SERVER_ADDRESS
						+ "tom/servlet/yitu?cmd=otheruserDetail" + "&"
						+ "guestuserID=" + id, null);
				if(result!=null)
				{
					msg = new Message();
					msg.what = resulttrue;
					myHandler.sendMessage(msg);
				}
				else
				{
					myHandler.sendEmptyMessage(resultisnull);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * A cached drawable is set at once. Otherwise the callback sets it when loading finishes,
	 * looking up the view by the id it was given.
	 */
	private void loadImage4(final String url, final int id) {
		Drawable cacheImage = asyncImageLoader3.loadDrawable(url,
				new AsyncImageLoader3.ImageCallback() {

					public void imageLoaded(Drawable imageDrawable) {
						ImageView imageViewByTag = (ImageView) findViewById(id);
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				});
		if (cacheImage != null)
			((ImageView) findViewById(id)).setImageDrawable(cacheImage);
	}

}
