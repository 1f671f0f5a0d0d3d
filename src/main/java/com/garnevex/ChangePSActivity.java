/*
 * Builds, in code, a change-password form: an old-password box and two new-password boxes are
 * added to the changepsmain layout, above a submit bar. On submit, all whitespace is removed from
 * each value, and the value is rejected if any character takes more than one byte. All three must
 * then be non-empty and the two new ones equal. A background thread then posts to the server, and
 * the UI thread shows the result; on success it stores the reply under ps and opens
 * MyhomeActivity.
 */
package com.garnevex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.LocalHttpClient;
import com.tools.Constants;
import com.tools.Util;
import com.garnevex.controlview.diyEdit;

public class ChangePSActivity extends Activity{
	
	/**
	 * These values are fields rather than locals because the anonymous Thread reads psold and
	 * psone when it runs, and the locals they were reassigned from could not be captured.
	 */
	public String psold="";
	 public String psone="";
	 public String pstwo="";
	 LinearLayout loginmain;
	 private EditText psoldBox;
	 private EditText psoneBox;
	 private EditText pstwoBox;
	 /**
	  * Read once in onCreate under the key userName; it is URL-encoded into the query string at
	  * submit time.
	  */
	 private String userName;
     /**
      * Runs after onCreate, so the three boxes already exist. Clearing them here means typed
      * passwords are gone whenever the screen comes back to the foreground.
      */
     protected void onResume() {
		  
				psold="";
				psone="";
				pstwo="";	
				
				
				psoldBox.setText("");
				psoneBox.setText("");
				pstwoBox.setText("");
			
			super.onResume();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
			    requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏 
			     getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			     getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			 		             WindowManager.LayoutParams.FLAG_FULLSCREEN);//显示在全屏
			    setContentView(R.layout.changeps); 
			    loginmain =(LinearLayout) findViewById(R.id.changepsmain); 
			     View v = findViewById(R.id.changepstop) ;
				  // A fully transparent background for the top view; this relies on that view
				  // having a background, or getBackground() returns null.
				  v.getBackground().setAlpha(0) ;
			    
			    final TextView tvuser = new TextView(ChangePSActivity.this);
				LinearLayout.LayoutParams tvuserlp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
				tvuser.setText("旧密码");
				tvuserlp.setMargins(20, 20, 20, 0);  //left, top, right, bottom
				psoldBox = new diyEdit(ChangePSActivity.this);
				psoldBox.setBackgroundColor(Color.TRANSPARENT); //颜色
				LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);  
				nameLp.topMargin = 5;
				nameLp.gravity = Gravity.CENTER;
				nameLp.setMargins(20, 20, 20, 20);
				psoldBox.setLayoutParams(nameLp);//设置输入框，宽度，高度
				psoldBox.setHint("");
				
				
				final TextView tvps = new TextView(ChangePSActivity.this);
				LinearLayout.LayoutParams tvpslp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
				tvps.setText("新密码第一次");
				tvpslp.setMargins(20, 0, 20, 0);  //left, top, right, bottom
				psoneBox = new diyEdit(ChangePSActivity.this);
				psoneBox.setBackgroundColor(Color.TRANSPARENT); //颜色
				LinearLayout.LayoutParams psLp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);  
				psLp.topMargin = 5;
				psLp.gravity = Gravity.CENTER;
				psLp.setMargins(20, 20, 20, 20);
				psoneBox.setLayoutParams(psLp);//设置输入框，宽度，高度
				psoneBox.setHint("");
				
				final TextView tvemail = new TextView(ChangePSActivity.this);
				LinearLayout.LayoutParams tvemaillp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
				tvemail.setText("新密码第二次");
				tvemaillp.setMargins(20, 0, 20, 0);  //left, top, right, bottom
				pstwoBox = new diyEdit(ChangePSActivity.this);
				pstwoBox.setBackgroundColor(Color.TRANSPARENT); //颜色
				LinearLayout.LayoutParams emailLp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);  
				emailLp.topMargin = 5;
				emailLp.gravity = Gravity.CENTER;
				emailLp.setMargins(20, 20, 20, 20);
				pstwoBox.setLayoutParams(emailLp);//设置输入框，宽度，高度
				pstwoBox.setHint("");
				
				
				// An empty view with weight 1 that takes the space left in loginmain, pushing the
				// submit bar toward the end.
				TextView va = new TextView(ChangePSActivity.this);
				 LinearLayout.LayoutParams valp = new LinearLayout.LayoutParams(
						 LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1); 
				    LinearLayout pi = new LinearLayout(ChangePSActivity.this);
					LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,158);
					pi.setOrientation(LinearLayout.HORIZONTAL); // 横向排列
				    pi.setGravity(Gravity.CENTER_VERTICAL); //垂直居中
				    pi.setBackgroundColor(Color.rgb(225, 95, 34));
				     TextView loginafter = new TextView(ChangePSActivity.this);
					 LinearLayout.LayoutParams lpit1 = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1);   
					 // The left half of the bar stays blank; only the right half carries the
					 // submit label and listener, and weight 1 on both gives each half the width.
					 loginafter.setText("");
			         loginafter.setTextColor(Color.WHITE);
			         loginafter.setBackgroundColor(Color.TRANSPARENT);
			         loginafter.setGravity(Gravity.CENTER);
				     TextView regafter = new TextView(ChangePSActivity.this);
						 LinearLayout.LayoutParams lpit2 = new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1);   
						 regafter.setText("提交修改");
				         regafter.setTextColor(Color.WHITE);
				         regafter.setBackgroundColor(Color.TRANSPARENT);
				         regafter.setGravity(Gravity.CENTER);
				     pi.addView(loginafter, lpit1);
				     pi.addView(regafter, lpit2);	 
				 
				 loginmain.addView(tvuser,tvuserlp);
				 loginmain.addView(psoldBox);
				 
				 loginmain.addView(tvps,tvpslp);
				 loginmain.addView(psoneBox);
				 
				 loginmain.addView(tvemail,tvemaillp);
				 loginmain.addView(pstwoBox);
				 loginmain.addView(va, valp);
				 loginmain.addView(pi,lpi);
				userName = Util.getSettingsparamsByString(ChangePSActivity.this, "userName");
				 
				 regafter.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							psold = psoldBox.getText().toString();
							// The pattern "\\s*" removes every whitespace run, so " ab c\n"
							// becomes "abc"; spaces inside a password are silently dropped.
							psold =psold.replaceAll("\\s*", "");
				    	    // On Android the default charset is UTF-8, so "abc" gives 3 bytes for
				    	    // 3 chars and passes, while "密a" gives 4 bytes for 2 chars and is
				    	    // rejected. The boxes are checked in order, and the first failure
				    	    // stops the submit.
				    	    if((psold.getBytes().length)!=(psold.length())){
				    	    	Toast.makeText(ChangePSActivity.this, "只支持英文和数字", Toast.LENGTH_SHORT).show();
				    	    }
				    	    else {
				    	    	
				    	    	psone = psoneBox.getText().toString();
				    	    	psone =psone.replaceAll("\\s*", "");
				    	    if((psone.getBytes().length)!=(psone.length())){
				    	    	Toast.makeText(ChangePSActivity.this, "只支持英文和数字", Toast.LENGTH_SHORT).show();
				    	    }
				    	    else {
				    	    	pstwo = pstwoBox.getText().toString();
				    	    	pstwo =pstwo.replaceAll("\\s*", "");
				    	    if((pstwo.getBytes().length)!=(pstwo.length())){
				    	    	Toast.makeText(ChangePSActivity.this, "只支持英文和数字", Toast.LENGTH_SHORT).show();
				    	    }
				    	    else {
				    	    	// An empty value, or new passwords that differ (for example "abc"
				    	    	// and "abd"), falls through to the incomplete-data toast at the
				    	    	// end.
				    	    	if (psold != null && !psold.trim().equals("") &&
										psone != null && !psone.trim().equals("") &&
										pstwo != null && !pstwo.trim().equals("") &&
										psone.equals(pstwo)) {
							
						    //修改密码 cmd=changeps&userName=，psold和psnew放在表单里；网络请求在后台线程，结果回到主线程
								new Thread() {
									public void run() {
								// httpPost blocks, so it runs on this worker thread; a null result
								// means no usable reply, "-1" means the old password was wrong,
								// and any other string counts as success.
								final String result =	LocalHttpClient.httpPost(Constants.SERVER_ADDRESS+ Constants.yituCmdPath
												+ "cmd=changeps&userName=" + Uri.encode(userName),
												"psold", psold, "psnew", psone);
								// Toasts and startActivity must run on the main thread, so the
								// result is handed back through runOnUiThread.
								runOnUiThread(new Runnable() {
									public void run() {
									try {
										if (result == null) {
											Toast.makeText(ChangePSActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
										} else {
											if (result.equals("-1")){
												Toast.makeText(ChangePSActivity.this, "旧密码不正确", Toast.LENGTH_SHORT).show();
											}
											else {
												    Toast.makeText(ChangePSActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
												    // The server's reply, not the typed new password, is
												    // stored under the key ps.
												    Util.setSettingsparamsByString(ChangePSActivity.this,"ps",result);
												    Intent intent = new Intent();
													intent.setClass(ChangePSActivity.this,MyhomeActivity.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													ChangePSActivity.this.startActivity(intent);
													// finish() removes this screen, so going back from
													// MyhomeActivity does not return to the form.
													finish();
											
	                                           }
										}
									} catch (Exception e) {
										// Any exception while showing the result is only printed,
										// and the screen stays open.
										e.printStackTrace();
									}
									}
								});
									}
								}.start();
				    	        }
				    	    else {
				    	    	Toast.makeText(ChangePSActivity.this, "请填写完整资料", Toast.LENGTH_SHORT).show();
				    	    }
				    	      }
				    	      }
						 }
						}
					});
				 
		  }

}
