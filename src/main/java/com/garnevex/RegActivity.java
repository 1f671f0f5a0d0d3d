/*
 * Shows a registration form (user name, password, email) built in code, checks the input when
 * submit is tapped, and registers the account with the server. The tap handler strips whitespace
 * and rejects any field that has a non-ASCII character or is left empty. It then posts on a
 * background thread and goes back to the UI thread to read the reply. A JSON reply is stored in
 * the app settings through Util and opens MyhomeActivity. onResume empties both the fields and the
 * boxes, so it relies on onCreate having built the boxes first.
 */
package com.garnevex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class RegActivity extends Activity {
	private EditText nameBox;
	private EditText psBox;
	private EditText emailBox;
	LinearLayout loginmain;//注册主布局
	public String userName="";//用户名
	public String ps="";//密码
	public String email="";//email
	Message msg=new Message();//发送消息对象
	private Handler handler=new Handler(){
		public void handlerMessage(Message msg){
			switch(msg.what){
			case 350:
				if(userName!=null&&ps!=null&&email!=null){
					LocalHttpClient.httpGet(Constants.SERVER_ADDRESS+"/tom/servlet/yitu"+"?userName="+Uri.encode(userName)+"&ps="+Uri.encode(ps)+"&email="+Uri.encode(email), null);
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// onResume runs after onCreate and again on every return to this screen, so the form
		// always comes back blank and the boxes it clears already exist.
		userName="";//清空用户名
		ps="";//清空密码
		email="";
		nameBox.setText("");
		psBox.setText("");
		emailBox.setText("");
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these calls stay ahead of
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.reg);
		loginmain=(LinearLayout) this.findViewById(R.id.regmain);
		

		//顶部阴影模块
		View v=this.findViewById(R.id.regtop);
		//顶部阴影模块全透明
		v.getBackground().setAlpha(0);
		
		//用户名
		TextView tvuser=new TextView(this);
	  	LinearLayout.LayoutParams tvuserlp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	  	tvuser.setText("用户名");
	  	tvuserlp.setMargins(20, 20, 20, 0);		
		nameBox=new diyEdit(this);
		nameBox.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams nameLp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		nameLp.topMargin=5;
		nameLp.gravity=Gravity.CENTER;
		nameLp.setMargins(20, 20, 20, 20);
		nameBox.setLayoutParams(nameLp);
	  	nameBox.setHint("");
	  	loginmain.addView(tvuser,tvuserlp);
	  	loginmain.addView(nameBox);
	  	
	  	//密码
	  	TextView tvps=new TextView(this);
	  	LinearLayout.LayoutParams tvpslp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	  	tvps.setText("密码");
	  	tvpslp.setMargins(20, 0, 20, 0);	
	  	psBox=new diyEdit(this);
	  	psBox.setBackgroundColor(Color.TRANSPARENT);
	  	LayoutParams psLp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	  	psLp.topMargin=5;
		psLp.gravity=Gravity.CENTER;
		psLp.setMargins(20, 20, 20, 20);
		psBox.setLayoutParams(psLp);
		psBox.setHint("");
		loginmain.addView(tvps,tvpslp);
	  	loginmain.addView(psBox);
		
		//email
	  	TextView tvemail=new TextView(this);
	  	LinearLayout.LayoutParams tvemaillp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	  	tvemail.setText("电子邮箱");
	  	tvemaillp.setMargins(20, 0, 20, 0);	
	  	emailBox=new diyEdit(this);
	  	emailBox.setBackgroundColor(Color.TRANSPARENT);
	  	LayoutParams emailLp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	  	emailLp.topMargin=5;
		emailLp.gravity=Gravity.CENTER;
		emailLp.setMargins(20, 20, 20, 20);
		emailBox.setLayoutParams(emailLp);
		emailBox.setHint("");
		loginmain.addView(tvemail,tvemaillp);
	  	loginmain.addView(emailBox);
		
		//添加弹簧，向上对齐
	  	TextView va=new TextView(this);
	  	// Weight 1 lets this empty text view take all spare height, which pushes the button bar
	  	// added after it to the bottom of the screen.
	  	LinearLayout.LayoutParams valp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);

		//底部按钮布局
	  	LinearLayout pi=new LinearLayout(this);
	  	// The bar is 158 pixels tall, and its two children each take weight 1, so they split the
	  	// width in half.
	  	LinearLayout.LayoutParams lpi=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 158);
	  	pi.setOrientation(LinearLayout.HORIZONTAL);		
	  	pi.setGravity(Gravity.CENTER_VERTICAL);
	  	pi.setBackgroundColor(Color.rgb(225, 95, 34));
		
	  	//左侧空白按钮
	  	TextView loginafter=new TextView(this);
	  	LinearLayout.LayoutParams lpit1=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);	  	
	  	loginafter.setText("");
	  	loginafter.setTextColor(Color.WHITE);
	  	loginafter.setBackgroundColor(Color.TRANSPARENT);
	  	loginafter.setGravity(Gravity.CENTER);
		
	  	//提交注册按钮
	  	TextView regafter=new TextView(this);
	  	LinearLayout.LayoutParams lpit2=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
	  	regafter.setText("提交注册");
	  	regafter.setTextColor(Color.WHITE);
	  	regafter.setBackgroundColor(Color.TRANSPARENT);
	  	regafter.setGravity(Gravity.CENTER);
	  	
	  	
	  	//添加底部按钮
	  	pi.addView(loginafter,lpit1);
	  	pi.addView(regafter,lpit2);

	  	//添加弹簧并向上对齐手机界面
	  	loginmain.addView(va,valp);
	  	//添加底部按钮布局
	  	loginmain.addView(pi,lpi);

	  	//提交注册监听
	  	regafter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//获取用户输入的用户名
		  		userName=nameBox.getText().toString();
		  		// The pattern removes every whitespace character anywhere, not just at the ends,
		  		// e.g. " ab c " becomes "abc".
		  		userName=userName.replaceAll("\\s*", "");//去掉所有空白字符
		  		// Under the platform's UTF-8 default charset, any non-ASCII character encodes to
		  		// more than one byte, so the byte count and char count differ: "张a" is 2 chars but
		  		// 4 bytes and is rejected. Punctuation is ASCII and still passes.
		  		if(userName.getBytes().length!=userName.length()){
		  			Toast.makeText(RegActivity.this,"只支持英文和数字", Toast.LENGTH_SHORT).show();
		  			return;
		  		}
		  		
		  		
		  		//获取用户输入的密码
		  		ps=psBox.getText().toString();
		  		ps=ps.replaceAll("\\s*", "");//去掉所有空白字符
		  		if(ps.getBytes().length!=ps.length()){
		  			Toast.makeText(RegActivity.this,"只支持英文和数字", Toast.LENGTH_SHORT).show();
		  			return;
		  		}
		  		
		  		

		  		//获取用户输入的email
		  		email=emailBox.getText().toString();
		  		email=email.replaceAll("\\s*", "");//去掉所有空白字符
		  		if(email.getBytes().length!=email.length()){
		  			Toast.makeText(RegActivity.this,"只支持英文和数字", Toast.LENGTH_SHORT).show();
		  			return;
		  		}
				
		  		
		  		// This runs after the byte checks, so an empty field passes them (0 bytes equals 0
		  		// chars) and is caught here with the fill-in-everything message.
		  		if(userName==null||userName.trim().isEmpty()||ps==null||ps.trim().isEmpty()||email==null||email.trim().isEmpty()){
		  			Toast.makeText(RegActivity.this, "请填写完整资料", Toast.LENGTH_SHORT).show();
		  			return;
		  		}
		  		
		  		// 密码放在表单里；网络请求在后台线程，结果回到主线程
		  		new Thread(){
		  			public void run(){
		  		// The password goes as the form field ps, while name and email travel in the query
		  		// string, each Uri-encoded. The call blocks, which is why it runs off the UI
		  		// thread.
		  		final String result = LocalHttpClient.httpPost(Constants.SERVER_ADDRESS+"/tom/servlet/yitu"+"?cmd=reg&userName="+Uri.encode(userName)+"&email="+Uri.encode(email), "ps", ps);//服务器返回结果
		  		// Toasts, starting an activity and finishing must happen on the UI thread, so the
		  		// reply is handled there.
		  		runOnUiThread(new Runnable(){
		  			public void run(){

		  		//服务器返回值验证
				try {
					// A null result means no reply came back, and the literal text "null" means
					// the server refused the name as taken. Anything else is parsed as the user
					// JSON.
					if(result==null){
						Toast.makeText(RegActivity.this, "连接服务器失败，请稍候再试。", Toast.LENGTH_SHORT).show();
					}else if(result.equals("null")){
						Toast.makeText(RegActivity.this, "用户名已存在", Toast.LENGTH_SHORT).show();
					}else{
						JSONObject jo =new JSONObject(result);
						int yidou=jo.getInt("yidou");
						String name=jo.getString("name");
						// This local shadows the ps field, so the password saved below is the one
						// the server returns, not the one typed.
						String ps=jo.getString("ps");
						String email=jo.getString("email");
						String time=jo.getString("time");
						String logopath=jo.getString("logopath");//头像路径
						
						Toast.makeText(RegActivity.this, "注册成功", Toast.LENGTH_SHORT).show();	
						
						// Saves the server's copy of the account under these setting keys, with
						// yidou kept as an int.
						Util.setSettingsparamsByString(RegActivity.this, "userName", name);
						Util.setSettingsparamsByString(RegActivity.this, "ps", ps);
						Util.setSettingsparamsByString(RegActivity.this, "email", email);
						Util.setSettingsparamsByString(RegActivity.this, "userRegtime", time);
						Util.setSettingsparamsByString(RegActivity.this, "logopath", logopath);
						Util.setSettingsparamsByInt(RegActivity.this, "yidou", yidou);
					
						Intent intent=new Intent();
						intent.setClass(RegActivity.this, MyhomeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						
						// Finishing removes the form, so Back from MyhomeActivity does not return
						// to it.
						RegActivity.this.finish();

					}
				} catch (JSONException e) {
					// A reply that is not valid JSON, or lacks any of the six keys, lands here
					// with only a stack trace: no toast is shown and the screen stays open.
					e.printStackTrace();
				}
		  			}
		  		});
		  			}
		  		}.start();
			}
		});
	  	
	}
}
