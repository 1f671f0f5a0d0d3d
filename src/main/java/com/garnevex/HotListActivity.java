/*
 * Shows a full-screen hot list that links to image rankings and image styles, and fills in its
 * counters from the server. onCreate finds sixteen labels and wires them in pairs, so a title
 * label and its count label always do the same thing. The four style pairs store an image style
 * and return to yitu. The four ranking pairs open a ranking screen with a "cmd" extra. Once the
 * listeners are set, onCreate starts the child thread, which downloads the ranking counts and
 * copies them, with the local style totals, into the count labels on the UI thread.
 */
package com.garnevex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.net.LocalHttpClient;
import com.tools.Constants;
import com.tools.Util;

import org.json.JSONObject;

public class HotListActivity extends Activity{
	/**
	 * Ranking pairs: each ...HotBtn label and its ...Count label open the same ranking screen, and
	 * the Count labels get the server totals once child finishes.
	 */
	public TextView zanHotBtn,caiHotBtn,downHotBtn,bizhiHotBtn;
	public TextView zanCount,caiCount,downCount,bizhiCount;
	/**
	 * Style pairs: the counters here show totals held in Constants.iyitui, not values from the
	 * server.
	 */
	private TextView foodStyle,countryStyle,manStyle,womanStyle;
	private TextView foodCount,countryCount,manCount,womanCount;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws because the
		// content has already been added.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.hotlist);
		// Every findViewById depends on setContentView having inflated R.layout.hotlist; before
		// that the lookups would return null.
		zanHotBtn = (TextView) this.findViewById(R.id.zanHotBtn);
		caiHotBtn = (TextView) this.findViewById(R.id.caiHotBtn);
		downHotBtn = (TextView) this.findViewById(R.id.downHotBtn);
		bizhiHotBtn = (TextView) this.findViewById(R.id.bizhiHotBtn);

		zanCount = (TextView) this.findViewById(R.id.zanCount);
		caiCount = (TextView) this.findViewById(R.id.caiCount);
		downCount = (TextView) this.findViewById(R.id.downCount);
		bizhiCount = (TextView) this.findViewById(R.id.bizhiCount);
		foodCount = (TextView) this.findViewById(R.id.foodCount);
		countryCount = (TextView) this.findViewById(R.id.countryCount);
		manCount = (TextView) this.findViewById(R.id.manCount);
		womanCount = (TextView) this.findViewById(R.id.womanCount);
		
		womanStyle = (TextView) this.findViewById(R.id.womanstyle);
		manStyle = (TextView) this.findViewById(R.id.manstyle);
		foodStyle = (TextView) this.findViewById(R.id.foodStyle);
		countryStyle = (TextView) this.findViewById(R.id.countryStyle);
		// Setting the static imgStyle changes the style for the running app, and saving it under
		// "style" keeps the choice in the settings Util writes. The toast tells the user how many
		// more images (Constants.huancuntupian) to swipe before the new style shows.
		foodStyle.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Constants.iyitui.imgStyle = "food";
				Util.setSettingsparamsByString(HotListActivity.this, "style", Constants.iyitui.imgStyle);
				Toast.makeText(HotListActivity.this, "继续划动"+Constants.huancuntupian+"张图片出现美食图片", Toast.LENGTH_LONG).show();
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, yitu.class);
				// REORDER_TO_FRONT brings an existing yitu instance forward instead of stacking a
				// new one, and finish removes this screen so Back does not return to it.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				HotListActivity.this.finish();
			}
			
		});
		// Same body as the foodStyle listener; a change to one pair member has to be made in the
		// other as well.
		foodCount.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Constants.iyitui.imgStyle = "food";
				Util.setSettingsparamsByString(HotListActivity.this, "style", Constants.iyitui.imgStyle);				
				Toast.makeText(HotListActivity.this, "继续划动"+Constants.huancuntupian+"张图片出现美食图片", Toast.LENGTH_LONG).show();
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, yitu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				HotListActivity.this.finish();
			}
			
		});
		countryStyle.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Constants.iyitui.imgStyle = "country";
				Util.setSettingsparamsByString(HotListActivity.this, "style", Constants.iyitui.imgStyle);
				Toast.makeText(HotListActivity.this, "继续划动"+Constants.huancuntupian+"张图片切换到国家地理", Toast.LENGTH_LONG).show();
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, yitu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				HotListActivity.this.finish();
			}
			
		});
		countryCount.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Constants.iyitui.imgStyle = "country";
				Util.setSettingsparamsByString(HotListActivity.this, "style", Constants.iyitui.imgStyle);
				Toast.makeText(HotListActivity.this, "继续划动"+Constants.huancuntupian+"张图片切换到国家地理", Toast.LENGTH_LONG).show();
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, yitu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				HotListActivity.this.finish();
			}
			
		});
		// The woman pair stores the literal "img3" and the man pair stores "img2"; code that reads
		// the "style" setting must match these exact strings.
		womanStyle.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Constants.iyitui.imgStyle = "img3";
				Util.setSettingsparamsByString(HotListActivity.this, "style", Constants.iyitui.imgStyle);
				Toast.makeText(HotListActivity.this, "继续划动"+Constants.huancuntupian+"张图片出现美女图片", Toast.LENGTH_LONG).show();
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, yitu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				HotListActivity.this.finish();
			}
			
		});
		womanCount.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Constants.iyitui.imgStyle = "img3";
				Util.setSettingsparamsByString(HotListActivity.this, "style", Constants.iyitui.imgStyle);
				Toast.makeText(HotListActivity.this, "继续划动"+Constants.huancuntupian+"张图片出现美女图片", Toast.LENGTH_LONG).show();
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, yitu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				HotListActivity.this.finish();
			}
			
		});
		manStyle.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Constants.iyitui.imgStyle = "img2";
				Util.setSettingsparamsByString(HotListActivity.this, "style", Constants.iyitui.imgStyle);
				Toast.makeText(HotListActivity.this, "继续划动"+Constants.huancuntupian+"张图片出现美男图片", Toast.LENGTH_LONG).show();
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, yitu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				HotListActivity.this.finish();
			}
			
		});
		manCount.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Constants.iyitui.imgStyle = "img2";
				Util.setSettingsparamsByString(HotListActivity.this, "style", Constants.iyitui.imgStyle);
				Toast.makeText(HotListActivity.this, "继续划动"+Constants.huancuntupian+"张图片出现美男图片", Toast.LENGTH_LONG).show();
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, yitu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				HotListActivity.this.finish();
			}
			
		});
		
		// Each ranking pair passes its own "cmd" value (zan, cai, down or bizhi) to its own
		// activity class. These listeners do not call finish, so Back comes back to this list.
		zanHotBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, PhotoActivityZan.class);
				Bundle bundle = new Bundle();
				bundle.putString("cmd","zan");
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
		});
		zanCount.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, PhotoActivityZan.class);
				Bundle bundle = new Bundle();
				bundle.putString("cmd","zan");
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
		});
		caiHotBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, PhotoActivityCai.class);
				Bundle bundle = new Bundle();
				bundle.putString("cmd","cai");
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
		});
		caiCount.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, PhotoActivityCai.class);
				Bundle bundle = new Bundle();
				bundle.putString("cmd","cai");
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
		});
		downHotBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, PhotoActivityDown.class);
				Bundle bundle = new Bundle();
				bundle.putString("cmd","down");
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
		});
		downCount.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, PhotoActivityDown.class);
				Bundle bundle = new Bundle();
				bundle.putString("cmd","down");
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
		});
		
		bizhiHotBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, PhotoActivityBizhi.class);
				Bundle bundle = new Bundle();
				bundle.putString("cmd","bizhi");
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
		});
		bizhiCount.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(HotListActivity.this, PhotoActivityBizhi.class);
				Bundle bundle = new Bundle();
				bundle.putString("cmd","bizhi");
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
		});
		// The thread starts only after every listener and label field is set, because its UI
		// callback writes into those fields.
		child cd=new child();
		cd.start();
		System.gc();
	}
	
	// Fetches the hot list counters from the server on this thread and shows them, with the local
	// style totals, on the UI thread.
	public class child extends Thread{
		public void run(){
			super.run();
			String url = Constants.SERVER_ADDRESS + 
					"tom/servlet/yitu?cmd=hotList";
			// httpGet blocks, which is why it runs on this worker thread. A null result is treated
			// as a failed connection, and all view updates are posted to the UI thread because
			// views may only be touched there.
			final String jsonInfo = LocalHttpClient.httpGet(url, null);
			HotListActivity.this.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					try
					{
						if(jsonInfo==null){
							Toast.makeText(HotListActivity.this, 
									"连接服务器失败，请稍候再试。", Toast.LENGTH_SHORT).show();
						}else{
							// getInt throws if a key is missing or not a number, and the catch
							// then stops the remaining updates. For example, if "downCount" is
							// absent, zanCount and caiCount show new values while downCount,
							// bizhiCount and the four style counters keep their earlier text.
							JSONObject jo = new JSONObject(jsonInfo);
							zanCount.setText(String.valueOf(jo.getInt("zanCount")));
							caiCount.setText(String.valueOf(jo.getInt("caiCount")));
							downCount.setText(String.valueOf(jo.getInt("downCount")));
							bizhiCount.setText(String.valueOf(jo.getInt("bizhiCount")));
							// The local style totals are only copied when the server replied, so a
							// failed request leaves these counters untouched too.
							foodCount.setText(String.valueOf(Constants.iyitui.foodtotal));
							countryCount.setText(String.valueOf(Constants.iyitui.countrytotal));
							manCount.setText(String.valueOf(Constants.iyitui.mantotal));
							womanCount.setText(String.valueOf(Constants.iyitui.womantotal));
						}
					}
					catch(Exception ex){}
				}
			});
		}
	}
	
}
