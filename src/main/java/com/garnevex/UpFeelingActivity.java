/*
 * Lets the user edit a text description for a photo upload and passes it on only through the
 * shared Constants.upphotoinfo.feeling field, with no activity result set. The earlier value
 * appears only as the hint, so the box always starts empty. Confirm stores the typed text with all
 * whitespace removed and closes the screen. Cancel resets the field to an empty string and closes
 * it.
 */
package com.garnevex;

import android.app.Activity;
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

import com.tools.Constants;
import com.garnevex.controlview.diyEdit;

public class UpFeelingActivity extends Activity {
	private LinearLayout upf;
	private EditText feelingBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.upfeeling);

		upf=(LinearLayout) this.findViewById(R.id.upf);
		

		//介绍
		TextView tvuser=new TextView(this);
	  	LinearLayout.LayoutParams tvuserlp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	  	tvuser.setText("介绍");
	  	tvuserlp.setMargins(20, 20, 20, 0);		
	  	feelingBox=new diyEdit(this);
	  	feelingBox.setBackgroundColor(Color.TRANSPARENT);
	  	// Weight 1 makes the edit box fill the spare height above the 158-pixel button bar, so the
	  	// bar sits at the bottom.
	  	LayoutParams feelinglp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1);
	  	feelinglp.topMargin=5;
		feelinglp.setMargins(20, 20, 20, 20);
	  	feelingBox.setGravity(Gravity.NO_GRAVITY);//设置编辑内容左顶对齐
		feelingBox.setLayoutParams(feelinglp);
		//上次输入的介绍
		if(Constants.upphotoinfo.feeling!=null)
	  		feelingBox.setHint(Constants.upphotoinfo.feeling);
		
		//底部确定、取消布局
	  	LinearLayout pi=new LinearLayout(this);
	  	LinearLayout.LayoutParams lpi=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 158);
	  	pi.setOrientation(LinearLayout.HORIZONTAL);		
	  	pi.setGravity(Gravity.CENTER_VERTICAL);
	  	pi.setBackgroundColor(Color.rgb(225, 95, 34));
		
	  	//确定
	  	TextView loginafter=new TextView(this);
	  	// The two bar cells take weight 1 each, so confirm fills the left half and cancel the
	  	// right.
	  	LinearLayout.LayoutParams lpit1=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);	  	
	  	loginafter.setText("确定");
	  	loginafter.setTextColor(Color.WHITE);
	  	loginafter.setBackgroundColor(Color.TRANSPARENT);
	  	loginafter.setGravity(Gravity.CENTER);
	  	pi.addView(loginafter,lpit1);
	  	//取消
	  	TextView regafter=new TextView(this);
	  	LinearLayout.LayoutParams lpit2=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
	  	regafter.setText("取消");
	  	regafter.setTextColor(Color.WHITE);
	  	regafter.setBackgroundColor(Color.TRANSPARENT);
	  	regafter.setGravity(Gravity.CENTER);
	  	pi.addView(regafter,lpit2);

	  	upf.addView(tvuser,tvuserlp);
	  	upf.addView(feelingBox);
	  	upf.addView(pi,lpi);
	  	
	  	
	  	//点击取消退出
	  	regafter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling clears the shared value rather than leaving it untouched, so any
				// earlier description is dropped as well.
				Constants.upphotoinfo.feeling="";//如果放弃本次介绍的编辑
				finish();
			}
		});
	  	
	  	//防空格验证
	  	loginafter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Constants.upphotoinfo.feeling=feelingBox.getText().toString();
				// Every whitespace character is removed, not only the ends: "sunny day" is stored
				// as "sunnyday", and a box left empty stores an empty string.
				Constants.upphotoinfo.feeling=Constants.upphotoinfo.feeling.replaceAll("\\s*", "");//去掉所有空白字符
				
				finish();
			}
		});
	}

}
