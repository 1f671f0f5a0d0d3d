/*
 * Builds a location-entry screen in code inside the upp layout: a label, a text box and a bar with
 * confirm and cancel buttons. Confirm stores the typed text, with all whitespace removed, in the
 * shared Constants.upphotoinfo.position. Cancel stores "". In both cases the screen finishes, and
 * UpPhotoActivity picks up the value in its onResume.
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
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.Constants;
import com.garnevex.controlview.diyEdit;

public class UpPositionActivity extends Activity {
	private EditText posBox;
	private LinearLayout upp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.upposition);
		this.upp=(LinearLayout) findViewById(R.id.upp);
		
		TextView tvuser=new TextView(this);
		LinearLayout.LayoutParams tvuserlp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		tvuser.setText("地点");
		tvuserlp.setMargins(20, 20, 20, 0);
		// diyEdit is assigned to an EditText field, so it is used here as an EditText.
		this.posBox=new diyEdit(this);
		posBox.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams feelinglp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		feelinglp.topMargin = 5;
		// setMargins overwrites the topMargin set just above, so the effective top margin is 20.
		feelinglp.setMargins(20, 20, 20, 20);
		posBox.setGravity(Gravity.NO_GRAVITY);
		posBox.setLayoutParams(feelinglp);
		// The earlier position appears only as a hint, not as text. Confirming without typing
		// therefore stores "".
		if(Constants.upphotoinfo.position!=null){
			posBox.setHint(Constants.upphotoinfo.position);
		}
		
		
		//2个tv
		LinearLayout pi=new LinearLayout(this);
		// The bar is a fixed 158 px tall. Its two buttons each have weight 1, so they split the
		// width evenly.
		LinearLayout.LayoutParams lpi=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,158);
		pi.setOrientation(LinearLayout.HORIZONTAL);
		pi.setGravity(Gravity.CENTER_VERTICAL);
		pi.setBackgroundColor(Color.rgb(225, 95, 34));

		TextView loginafter=new TextView(this);
		LinearLayout.LayoutParams lpit1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT, 1);
		loginafter.setText("确定");
		loginafter.setTextColor(Color.WHITE);
		loginafter.setBackgroundColor(Color.TRANSPARENT);
		loginafter.setGravity(Gravity.CENTER);
		pi.addView(loginafter,lpit1);
		
		TextView regafter=new TextView(this);
		LinearLayout.LayoutParams lpit2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT, 1);
		regafter.setText("取消");
		regafter.setTextColor(Color.WHITE);
		regafter.setBackgroundColor(Color.TRANSPARENT);
		regafter.setGravity(Gravity.CENTER);
		pi.addView(regafter,lpit2);
		
		this.upp.addView(tvuser,tvuserlp);
		this.upp.addView(posBox);
		this.upp.addView(pi,lpi);
		
		regafter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting "" makes UpPhotoActivity show the position as unset again.
				Constants.upphotoinfo.position="";
				UpPositionActivity.this.finish();
			}
		});
		loginafter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.upphotoinfo.position = UpPositionActivity.this.posBox.getText().toString();
				// The pattern strips every whitespace character, including inner ones, so "New
				// York " is stored as "NewYork".
				Constants.upphotoinfo.position = Constants.upphotoinfo.position.replaceAll("\\s*", "");
				UpPositionActivity.this.finish();
			}
		});
	}
}
