/*
 * Builds a login form in code and sends the credentials to the server. onCreate adds two diyEdit
 * boxes and a button bar with Login and Register below the inflated layout. Login strips
 * whitespace, rejects empty input, and sends the request on a new thread. The reply is handled on
 * the UI thread: on success the user record is saved through Util and MyhomeActivity opens.
 * onResume clears both boxes each time the screen comes back.
 */
package com.garnevex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.net.LocalHttpClient;
import com.tools.Constants;
import com.tools.Util;
import com.garnevex.controlview.diyEdit;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity extends Activity{
	/**
	 * Hold the cleaned input of the latest login attempt; onResume resets both.
	 */
	public String userName="",ps="";
	private EditText nameBox,psBox;
	LinearLayout loginmain;
	/**
	 * onResume always runs after onCreate, so both boxes exist here.
	 */
	protected void onResume(){
		userName="";
		ps="";
		nameBox.setText(userName);
		psBox.setText(ps);
		super.onResume();
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login);
		// v's background alpha is set to 0, which makes it fully transparent.
		loginmain = (LinearLayout) findViewById(R.id.loginmain);
		View v=findViewById(R.id.logintop);
		v.getBackground().setAlpha(0);
		TextView tvuser=new TextView(this);
		LinearLayout.LayoutParams tvuserlp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvuser.setText("用户名");
		tvuserlp.setMargins(20, 20, 20, 0);
		nameBox = new diyEdit(this);
		nameBox.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams nameLp=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		nameLp.topMargin=5;
		nameLp.gravity=Gravity.CENTER;
		nameLp.setMargins(20, 20, 20, 20);
		nameBox.setLayoutParams(nameLp);
		nameBox.setHint("");
		loginmain.addView(tvuser,tvuserlp);
		loginmain.addView(nameBox);
		TextView tvps=new TextView(this);
		LinearLayout.LayoutParams tvpslp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvps.setText("密码");
		tvpslp.setMargins(20, 0, 20, 0);
		psBox = new diyEdit(this);
		psBox.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams psLp=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		psLp.topMargin=5;
		psLp.gravity=Gravity.CENTER;
		psLp.setMargins(20, 20, 20, 20);
		psBox.setLayoutParams(psLp);
		psBox.setHint("");
		loginmain.addView(tvps,tvpslp);
		loginmain.addView(psBox);
		
		// The empty va label has weight 1, so it takes loginmain's spare space ahead of the
		// 158-pixel button bar.
		TextView va=new TextView(this);
		LinearLayout.LayoutParams valp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		valp.weight=1;
		LinearLayout pi=new LinearLayout(this);
		LinearLayout.LayoutParams lpi=new LayoutParams(LayoutParams.FILL_PARENT, 158);
		pi.setOrientation(LinearLayout.HORIZONTAL);
		pi.setGravity(Gravity.CENTER_VERTICAL);
		pi.setBackgroundColor(Color.rgb(225, 95, 34));
		TextView loginafter=new TextView(this);
		// Login and Register both have weight 1, so they split the orange bar equally.
		LinearLayout.LayoutParams lpit1=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lpit1.weight=1;
		loginafter.setText("登录");
		loginafter.setTextColor(Color.WHITE);
		loginafter.setBackgroundColor(Color.TRANSPARENT);
		loginafter.setGravity(Gravity.CENTER);
		pi.addView(loginafter,lpit1);
		TextView regafter=new TextView(this);
		LinearLayout.LayoutParams lpit2=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lpit2.weight=1;
		regafter.setText("注册");
		regafter.setTextColor(Color.WHITE);
		regafter.setBackgroundColor(Color.TRANSPARENT);
		regafter.setGravity(Gravity.CENTER);
		pi.addView(regafter,lpit2);
		loginmain.addView(va,valp);
		loginmain.addView(pi,lpi);
		
		loginafter.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The pattern "\\s*" removes whitespace anywhere, not only at the ends, so " a b "
				// becomes "ab" before the emptiness check.
				userName = nameBox.getText().toString();
				userName = userName.replaceAll("\\s*", "");
				ps = psBox.getText().toString();
				ps = ps.replaceAll("\\s*", "");
				if (userName == null || userName.trim().equals("") 
						|| ps == null || ps.trim().equals(""))
				{
					Toast.makeText(LoginActivity.this, "请填写完整资料", 
							Toast.LENGTH_SHORT).show();
					return;
				}
				String url;
				try
				{
					// Only the user name goes into the URL, encoded as UTF-8. Java requires UTF-8
					// support, so the catch should not run in practice.
					url = Constants.SERVER_ADDRESS + 
						"/tom/servlet/yitu?cmd=login&userName="+URLEncoder.encode(userName, "UTF-8");
				}catch(UnsupportedEncodingException ex){
					ex.printStackTrace();
					return;
				}
				// 密码放在表单里；网络请求在后台线程，结果回到主线程
				new Thread(){
					public void run(){
				final String jsonInfo = LocalHttpClient.httpPost(url, "ps", ps);
				runOnUiThread(new Runnable(){
					public void run(){
				try
				{
					if(jsonInfo==null){
						Toast.makeText(LoginActivity.this, 
							"连接服务器失败，请稍候再试。", Toast.LENGTH_SHORT).show();
					}else{
						JSONObject jo = new JSONObject(jsonInfo);
						// An id of 0 means the user was not found. Any missing field makes
						// getString throw, which the JSONException catch logs, and nothing is
						// saved.
						int id=jo.getInt("id");
						if(id==0){
							Toast.makeText(LoginActivity.this, 
								"未找到该用户", Toast.LENGTH_SHORT).show();
						}else{
							String name=jo.getString("name");
							// This local ps hides the field, so the stored password is the
							// server's value, not the typed one.
							String ps=jo.getString("ps");
							String email=jo.getString("email");
							String time=jo.getString("time");
							String logopath=jo.getString("logopath");
							if(name!=null){
								Toast.makeText(LoginActivity.this, 
									"登录成功", Toast.LENGTH_SHORT).show();
								// All six settings are written before MyhomeActivity starts, so
								// they are in place by the time it opens.
								Util.setSettingsparamsByString(LoginActivity.this,"userName",name);
								Util.setSettingsparamsByString(LoginActivity.this,"ps",ps);
								Util.setSettingsparamsByString(LoginActivity.this,"email",email);
								Util.setSettingsparamsByString(LoginActivity.this,"userRegtime",time);
								Util.setSettingsparamsByInt(LoginActivity.this,"id",id);
								Util.setSettingsparamsByString(LoginActivity.this,"logopath",logopath);
								Intent intent=new Intent();
								intent.setClass(LoginActivity.this, MyhomeActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								LoginActivity.this.finish();
							}
						}
					}
				}catch(JSONException ex){
					ex.printStackTrace();
				}
					}
				});
					}
				}.start();
			}
			
		});
		// Register opens RegActivity and closes this screen, so Back from registration does not
		// return to the login form.
		regafter.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(LoginActivity.this, RegActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				LoginActivity.this.finish();
			}
			
		});
		
	}
}
