/*
 * Fetches a user list from the server and shows it as a grid of clickable avatars. onCreate shows
 * a waiting dialog and starts myThread, which stores the raw response in the shared field result
 * and posts resulttrue or resultisnull to myHandler. The handler is created on the main thread, so
 * parsing and view building run there. Each avatar's view id is the user's id, which both the
 * click listener and loadImage4 read back; tapping an avatar opens OtherUserDetailActivity with
 * that id as "userID".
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
import com.garnevex.bisnessdo.AsyncImageLoader3;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本能用户列表
 *
 */
public class OtherUserListActivity extends Activity {
	
	ArrayList<String> userList = new ArrayList<String>();	
	/**
	 * Written by the worker thread before it posts resulttrue, and read only by the handler after
	 * that message arrives.
	 */
	String result = new String();
    JSONArray array;
	/**
	 * Message codes for myHandler. Only loadingend, resultisnull and resulttrue are handled; other
	 * codes fall through to default.
	 */
	protected static final int loadingbegin = 0x201;
	protected static final int loadingend = 0x202;
	protected static final int resultisnull = 0x203;
	protected static final int resultfalse = 0x204;
	protected static final int resulttrue = 0x205;
	CustomDialog dialog2;
	LinearLayout otherlistmain;
	private TextView othertitle;
	
	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * handleMessage runs on the main thread and may touch views. Every handled code dismisses
	 * dialog2.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case loadingend:
				dialog2.dismiss();
				break;
			case resultisnull:
				Toast.makeText(OtherUserListActivity.this, "连接服务器失败，请稍候再试。", Toast.LENGTH_SHORT).show();
				dialog2.dismiss();
				break;
			case resulttrue:
				try {
					array = new JSONArray(result);
					LinearLayout l = null;
					// Serves as the number of entries per pass of the outer loop and as the
					// divisor of Constants.DM.getWidth() for row height and image size.
					int hang = 3;
					int count = 0;
					JSONObject jo;
					// The entry index is i*hang+j. Once the index passes the last entry, the break
					// below ends each pass before a new row is added.
					for (int i = 0; i < array.length()+1; i++) {
						for (int j = 0; j < hang; j++) {
							if (i*hang+j > array.length()-1){
								break;
							}
							// 每行三个头像，新起一行
							if (count%3==0 || count<3){
								l = new LinearLayout(OtherUserListActivity.this);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Constants.DM.getWidth()/hang);
								l.setOrientation(LinearLayout.HORIZONTAL);
								lp.setMargins(15, 10, 15, 10);
								l.setGravity(Gravity.CENTER_VERTICAL);
								l.setBackgroundColor(Color.rgb(255, 252, 251));
								otherlistmain.addView(l,lp);
							}	
							// With hang 3, i=1 and j=2 read entry 5.
							jo = array.getJSONObject(i*hang+j);
							int id = jo.getInt("id");
							String path = jo.getString("logopath");
							String favtext = Util.placeHolderfrom(jo.getString("favtext"));
							
							if (path.equals("") || path == null){
								
							} else {
								// Only entries with a non-empty logopath advance count, so entries
								// without an image don't count toward filling a row.
								count ++;
								ImageView img1 = new ImageView(OtherUserListActivity.this);
								// The user id doubles as the view id; the click listener turns it
								// back into the "userID" extra, and loadImage4 finds the view with
								// it.
								img1.setId(id);
						        LinearLayout.LayoutParams img1lp = new LinearLayout.LayoutParams(
								        Constants.DM.getWidth()/hang - 10,
								        Constants.DM.getWidth()/hang - 10);
						        
						        l.addView(img1, img1lp);
						        img1.setBackgroundColor(Color.TRANSPARENT);
						        // Called only after addView, because a cached drawable is applied
						        // at once through findViewById(id), which finds only views already
						        // in the content view.
						        loadImage4(path, id);
								img1.setOnClickListener(new View.OnClickListener() {				
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putString("userID", String.valueOf(v.getId()));
										intent.putExtras(bundle);
										intent.setClass(OtherUserListActivity.this, OtherUserDetailActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								});	  
								// count was just incremented, so only the first three images, each
								// alone in its row, get their favtext beside them.
								if (count<=3){
									TextView tf = new TextView(OtherUserListActivity.this);
									LinearLayout.LayoutParams tflp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
									tf.setGravity(Gravity.LEFT);
									tf.setTextColor(Color.BLACK);
									tf.setTextSize(18);
									tflp.setMargins(15, 0, 0, 0);
									tf.setText(favtext + "");
									l.addView(tf,tflp);
								}
							}   
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a JSONException too, so rows built before the bad entry stay on
				// screen and the dialog still closes.
				dialog2.dismiss();
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 //强制为全屏 
		getWindow()   
		.setFlags(     
		  WindowManager.LayoutParams.FLAG_FULLSCREEN,     
		  WindowManager.LayoutParams.FLAG_FULLSCREEN);     
		setContentView(R.layout.otheruserlist);
		otherlistmain = (LinearLayout) findViewById(R.id.otheruserlist);
		othertitle = (TextView) findViewById(R.id.othertitle);
		othertitle.setText("本能 TEMPTATION & ILLUSION");
		//点击后等待界面 
        dialog2 = new CustomDialog(this, 180, 180, R.layout.layout_dialog, R.style.Theme_dialog);
        dialog2.show();
        TextView message_TextView = (TextView)dialog2.findViewById(R.id.message);
        message_TextView.setText("受欢迎用户...");
        
		// The request runs off the main thread; its outcome comes back only as a message to
		// myHandler.
		new Thread(new myThread()).start();// 开线程获取所有本能用户信息
	}
	class myThread implements Runnable {// 多线程连接网络
		public void run() {
			try {
				result = LocalHttpClient.httpGet(Constants.SERVER_ADDRESS
						+ Constants.yituCmdPath
						+ "cmd=otheruserlist", null);//服务器上参数
				// On a null result the handler says so and closes the dialog.
				if (result != null) {
					Message msg1 = new Message();
					msg1.what = resulttrue;
					myHandler.sendMessage(msg1);
				} else {
					myHandler.sendEmptyMessage(resultisnull);
				}
			} catch (Exception e) {
				// An exception here sends no message, so the handler does not run for this
				// request.
				e.printStackTrace();
			}

		} 
	}
	private AsyncImageLoader3 asyncImageLoader3 = new AsyncImageLoader3();
	/**
	 * Returns nothing; the image reaches the view either at once from loadDrawable's return value
	 * or later through the callback, both by looking up the view with id.
	 */
	private void loadImage4(String url,final int id) {//异步加载图片
		Drawable cacheImage = asyncImageLoader3.loadDrawable(url,  
		    new AsyncImageLoader3.ImageCallback() {  
		        @Override  
		        public void imageLoaded(Drawable imageDrawable) {  
		        	((ImageView) OtherUserListActivity.this.findViewById(id)).setImageDrawable(imageDrawable);  
		        }
		    });  
		if (cacheImage != null) {  //已有缓存图片时直接使用
			((ImageView) findViewById(id)).setImageDrawable(cacheImage);  
		} 
	}
}
