/*
 * Builds, in code, an editing screen for the shared value Constants.upphotoinfo.favtext. It adds a
 * label, an edit box filled with the current value, and an orange two-button bar to the abm
 * layout. Confirm copies the box text into favtext, passes it to Util under the key favtext, sets
 * the int key changefav to 1, and closes the screen. Cancel empties favtext and closes.
 */
package com.garnevex;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.Constants;
import com.tools.Util;
import com.garnevex.controlview.diyEdit;

public class AboutmeActivity extends Activity {
	
	private LinearLayout upp;
	private EditText posBox;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	     // requestWindowFeature has to run before setContentView; Android throws if a window
	     // feature is requested after content has been added.
	     requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏 
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//显示在全屏
		 setContentView(R.layout.aboutme);  
		 upp = (LinearLayout) findViewById(R.id.abm);
		 final TextView tvuser = new TextView(this);
		 	LinearLayout.LayoutParams tvuserlp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
			tvuser.setText("关于自己");
		     tvuserlp.setMargins(20, 20, 20, 0);  //left, top, right, bottom
		     // Kept as a field so the confirm listener can read the box text when it is clicked,
		     // long after onCreate has returned.
		     posBox = new diyEdit(this);
				posBox.setBackgroundColor(Color.TRANSPARENT); //颜色
				// Weight 1 with wrap-content height lets the box take whatever space upp has left
				// along its orientation, so the button bar ends up after it.
				LinearLayout.LayoutParams feelinglp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1);  
				feelinglp.topMargin = 5;
				feelinglp.setMargins(20, 20, 20, 20);
				posBox.setGravity(Gravity.NO_GRAVITY);
				posBox.setLayoutParams(feelinglp);//设置输入框，宽度，高度
				 // Without this null check the box would be handed a null value on first use; when
				 // favtext is null the box simply starts empty.
				 if (Constants.upphotoinfo.favtext != null)
					 posBox.setText(Constants.upphotoinfo.favtext);
		     
		     LinearLayout pi = new LinearLayout(this);
				// The bar is 158 pixels tall, and both children use FILL_PARENT with weight 1, so
				// they split its width equally.
				LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,158);
				pi.setOrientation(LinearLayout.HORIZONTAL); // 横向排列
			    pi.setGravity(Gravity.CENTER_VERTICAL); //垂直居中
			    pi.setBackgroundColor(Color.rgb(225, 95, 34));
			     TextView loginafter = new TextView(this);
				 LinearLayout.LayoutParams lpit1 = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1);   
				 loginafter.setText("确定");
		         loginafter.setTextColor(Color.WHITE);
		         loginafter.setBackgroundColor(Color.TRANSPARENT);
		         loginafter.setGravity(Gravity.CENTER);
			     TextView regafter = new TextView(this);
					 LinearLayout.LayoutParams lpit2 = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1);   
					 regafter.setText("取消");
			         regafter.setTextColor(Color.WHITE);
			         regafter.setBackgroundColor(Color.TRANSPARENT);
			         regafter.setGravity(Gravity.CENTER);
			     pi.addView(loginafter, lpit1);
			     pi.addView(regafter, lpit2);
			     upp.addView(tvuser,tvuserlp);
			     upp.addView(posBox);
			     upp.addView(pi,lpi);
			     
			     regafter.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Cancel discards the value by setting favtext to an empty string
							// rather than restoring the previous one, and it passes nothing to
							// Util.
							Constants.upphotoinfo.favtext = "";
							finish();
						}
				 });
			   //提交修改
				loginafter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// favtext is updated first, so the value handed to Util matches the shared
						// in-memory value; the changefav flag is set only after the text has been
						// stored.
						Constants.upphotoinfo.favtext = posBox.getText().toString();
						Util.setSettingsparamsByString(AboutmeActivity.this,"favtext",Constants.upphotoinfo.favtext);
						Util.setSettingsparamsByInt(AboutmeActivity.this,"changefav",1); //更改属性
						finish();
						
					}
				});
	
	}
}
