/*
 * Shows the signed-in user's uploaded photos as rows built in code, one row per photo with a
 * thumbnail, a category label with the caption, and a position text. onCreate shows a loading
 * dialog and starts myThread, which fetches the list over HTTP, fills upilist and maxid, and then
 * posts msg3 to myHandler, which builds the rows on the main thread. On later resumes, onResume
 * fetches the list again and appends the first returned entry if its id is above maxid. A long
 * press on a row asks to delete that photo on the server, and a tap on a thumbnail opens
 * SinglePhotoShowActivity for it.
 */
package com.garnevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.garnevex.bean.UpPhotoInfo;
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

public class MyPhotoActivity extends Activity {
	LinearLayout main;
	public TextView newPlace;

	/**
	 * Loop index for the row-building loop in myHandler; it is a field, so the click listeners
	 * built in that loop read view ids rather than this counter.
	 */
	int i=0;
	
	/**
	 * Message codes for myHandler: loadingbegin builds all rows, while loadingend and resultisnull
	 * only close the dialog; resultfalse and resulttrue fall to the default branch and do nothing
	 * here.
	 */
	protected final static int loadingbegin  = 0x201;
	protected final static int loadingend    = 0x202;
	protected final static int resultisnull  = 0x203;
	protected final static int resultfalse   = 0x204;
	protected final static int resulttrue    = 0x205;

	
	/**
	 * Loading dialog shown in onCreate; each handled message branch dismisses it.
	 */
	CustomDialog dialog2;
	
	/**
	 * True only until the first onResume finishes, so that the first resume does not repeat the
	 * fetch that onCreate starts.
	 */
	boolean init=true;
	/**
	 * Highest photo id seen so far; onResume appends a row only for an id above it.
	 */
	int maxid=0;

	/**
	 * Filled by myThread on its background thread and read by myHandler only after that thread
	 * posts loadingbegin.
	 */
	ArrayList<UpPhotoInfo> upilist=new ArrayList<UpPhotoInfo>();

	
	/**
	 * A single Message instance; myThread sends it exactly once per run, either as resultisnull or
	 * as loadingbegin.
	 */
	Message msg3=new Message();
	/**
	 * Runs on the main thread, so all view creation and toasts for the initial load happen here.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyPhotoActivity.loadingbegin:

				for(i=0;i<upilist.size();i++){
				//查询所有数据 
				
				final LinearLayout pi=new LinearLayout(MyPhotoActivity.this);
				// Each row is full width and 158 pixels high.
				LinearLayout.LayoutParams lpi=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,158);
				pi.setOrientation(LinearLayout.HORIZONTAL);
				pi.setGravity(Gravity.CENTER_VERTICAL);
				// Rows get the negated number after the first four characters of photoname, and
				// the thumbnail gets the positive one, so the two ids never clash; for example
				// "17" gives the row -17 and the image 17.
				pi.setId(-Integer.valueOf(upilist.get(i).photoname.substring(4)));
				pi.setBackgroundColor(Color.rgb(248, 248, 255));
				pi.setOnLongClickListener(new android.view.View.OnLongClickListener() {					
					public boolean onLongClick(View v) {
						// Negating the row id again recovers the photo number, so a row with id
						// -17 sends photoname=17 to the delete command.
						final int vid=-v.getId();
						new AlertDialog.Builder(MyPhotoActivity.this).setTitle("伊图").setMessage("确定删除此照片吗?") 
						.setPositiveButton("是的", new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int whichButton) { 
								String ps=Util.getSettingsparamsByString(MyPhotoActivity.this, "ps");
								String userName=Util.getSettingsparamsByString(MyPhotoActivity.this, "userName");
								// 密码放在表单里；网络请求在后台线程，结果回到主线程
								new Thread() {
									public void run() {
								// The password goes as the form field "ps", while the user name
								// and photo number go in the query string.
								final String result=LocalHttpClient.httpPost(Constants.SERVER_ADDRESS+"/tom/servlet/yitu?cmd=deleteUserPhotoInfo&userName="+userName+"&photoname="+vid,"ps",ps);
								runOnUiThread(new Runnable() {
									public void run() {
								// Any non-null reply counts as success: the row is only hidden
								// with GONE and stays in main and in upilist.
								if(result==null){
									Toast.makeText(MyPhotoActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
								}else{
									pi.setVisibility(View.GONE);
									Toast.makeText(MyPhotoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								}																		
									}
								});
									}
								}.start();

							} 
						}) 
						.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) { 
								
							} 
						}) 
						.show(); 	
						
						// Returning false reports the long press as not consumed.
						return false;
					}
					
				});
				
				ImageView img=new ImageView(MyPhotoActivity.this);				
				LinearLayout.LayoutParams imglp =new LinearLayout.LayoutParams(138,LinearLayout.LayoutParams.FILL_PARENT);
				img.setId(Integer.valueOf(upilist.get(i).photoname.substring(4)));		
				imglp.setMargins(5, 5, 5, 5);
				pi.addView(img,imglp);		


				// The thumbnail is found again by this same id when the drawable arrives, so it
				// must equal the id set on img above.
				loadImage4(upilist.get(i).path,( Integer.valueOf(upilist.get(i).photoname.substring(4))));

				img.setOnClickListener(new android.view.View.OnClickListener() {
					
					// Passes the thumbnail id, which is the photo number, as a string under "cmd".
					public void onClick(View v) {
							Intent intent= new Intent();
							Bundle bundle = new Bundle();  
							bundle.putString("cmd", String.valueOf(v.getId()));											
							intent.putExtras(bundle);
							intent.setClass(MyPhotoActivity.this,SinglePhotoShowActivity.class) ;
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);										
					}
					
				});
				
				TextView pit1=new TextView(MyPhotoActivity.this);
				String style=new String();
				LinearLayout.LayoutParams lpit1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1.0f);
				// Only these four style codes have labels; any other code leaves style empty, so
				// the text starts with two blank lines.
				if(upilist.get(i).style.equals("img2")){
					style="男生"; 
				}else if(upilist.get(i).style.equals("img3")){
					style="女生"; 
				}else if(upilist.get(i).style.equals("food")){
					style="美食";
				}else if(upilist.get(i).style.equals("country")){
					style="国家地理";
				}  	
				pit1.setText(style+"\n\n"+upilist.get(i).feeling);

				pit1.setTextColor(Color.BLACK);				
				pit1.setBackgroundColor(Color.TRANSPARENT);
				pit1.setGravity(Gravity.CENTER); 


				pi.addView(pit1,lpit1);
				
				TextView pit2=new TextView(MyPhotoActivity.this);
				LinearLayout.LayoutParams lpit2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1.0f);
				pit2.setText(""+upilist.get(i).position);
				pit2.setTextColor(Color.BLACK);				
				pit2.setBackgroundColor(Color.TRANSPARENT);
				pit2.setGravity(Gravity.CENTER); 

				pi.addView(pit2,lpit2);

				// The row is attached to the list only after all three children are in it.
				main.addView(pi,lpi);
				
				}		
				// The dialog closes after every row has been added, including when upilist is
				// empty and no row is built.
				dialog2.dismiss();
				break;
			case MyPhotoActivity.loadingend:
				dialog2.dismiss();
				break;
			// Reached when the GET returned null; no rows are built.
			case MyPhotoActivity.resultisnull:
				Toast.makeText(MyPhotoActivity.this, "连接服务器失败，请稍候再试。", Toast.LENGTH_SHORT).show();
				dialog2.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	

	protected void onPause() {
		super.onPause();
		
	}	
	/**
	 * Frees the shared bitmap held in b before the activity is torn down.
	 */
	protected void onDestroy() {
		recycle();
		super.onDestroy();
	}	

	
	protected void onResume(){//防止刷新  
		// Every resume after the first refetches the list in order to pick up a newly uploaded
		// photo.
		if(init==false){
		// 网络请求在后台线程，结果回到主线程
		new Thread() {
			public void run() {
		final String result=LocalHttpClient.httpGet(Constants.SERVER_ADDRESS+"/tom/servlet/yitu?cmd=getUserPhotoInfo&userName="+Util.getSettingsparamsByString(MyPhotoActivity.this, "userName"),null);
		runOnUiThread(new Runnable() {
			public void run() {
		JSONArray array;
		JSONObject jo;
		try {
		if(result==null){
			Toast.makeText(MyPhotoActivity.this, "连接服务器失败，请稍候再试。", Toast.LENGTH_SHORT).show();						
		}else{
		array=new JSONArray(result);
		// Only element 0 of the reply is read; an empty array makes getJSONObject throw, and the
		// catch below just logs it.
		jo=array.getJSONObject(0);
		UpPhotoInfo upi=new UpPhotoInfo();
		upi.id=jo.getInt("id");
		upi.time=jo.getString("time");
		upi.path=jo.getString("path");
		upi.style=jo.getString("style");
		upi.feeling=jo.getString("feeling");
		upi.photoname=jo.getString("photoname");			
		upi.position=jo.getString("pos");

	
		// Skips the entry if it is already listed; for example, with maxid 12, an entry with id 12
		// adds nothing, while id 13 adds a row and sets maxid to 13.
		if(upi.id>maxid){
			
		
		final LinearLayout pi=new LinearLayout(MyPhotoActivity.this);
		LinearLayout.LayoutParams lpi=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,158);
		pi.setOrientation(LinearLayout.HORIZONTAL);
		// Uses the same id scheme as the rows built in myHandler, so delete and open behave the
		// same for appended rows.
		pi.setId(-Integer.valueOf(upi.photoname.substring(4)));
		pi.setBackgroundColor(Color.rgb(248, 248, 255));
		pi.setOnLongClickListener(new android.view.View.OnLongClickListener() {					
			public boolean onLongClick(View v) {
				final int vid=-v.getId();
				new AlertDialog.Builder(MyPhotoActivity.this).setTitle("伊图").setMessage("确定删除此照片吗?") 
				.setPositiveButton("是的", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) { 
						String ps=Util.getSettingsparamsByString(MyPhotoActivity.this, "ps");
						String userName=Util.getSettingsparamsByString(MyPhotoActivity.this, "userName");
						// 密码放在表单里；网络请求在后台线程，结果回到主线程
						new Thread() {
							public void run() {
						final String result=LocalHttpClient.httpPost(Constants.SERVER_ADDRESS+"/tom/servlet/yitu?cmd=deleteUserPhotoInfo&userName="+userName+"&photoname="+vid,"ps",ps);
						runOnUiThread(new Runnable() {
							public void run() {
						if(result==null){
							Toast.makeText(MyPhotoActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
						}else{
							pi.setVisibility(View.GONE);
							Toast.makeText(MyPhotoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						}																		
							}
						});
							}
						}.start();

					} 
				}) 
				.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
						
					} 
				}) 
				.show(); 	
				
				return false;
			}
			
		});
		
		ImageView img=new ImageView(MyPhotoActivity.this);				
		LinearLayout.LayoutParams imglp =new LinearLayout.LayoutParams(138,LinearLayout.LayoutParams.FILL_PARENT);
		img.setId(Integer.valueOf(upi.photoname.substring(4)));
		loadImage4(upi.path,( Integer.valueOf(upi.photoname.substring(4))));			

		imglp.setMargins(5, 5, 5, 5);
		img.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
					Intent intent= new Intent();
					Bundle bundle = new Bundle();  
					bundle.putString("cmd", String.valueOf(v.getId()));											
					intent.putExtras(bundle);
					intent.setClass(MyPhotoActivity.this,SinglePhotoShowActivity.class) ;
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);										
			}
			
		});
		pi.addView(img,imglp);		
		
		TextView pit1=new TextView(MyPhotoActivity.this);
		String style=new String();
		LinearLayout.LayoutParams lpit1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1.0f);
		if(upi.style.equals("img2")){
			style="男生";	
		}else if(upi.style.equals("img3")){
			style="女生";
		}else if(upi.style.equals("food")){
			style="美食";
		}else if(upi.style.equals("country")){
			style="国家地理";
		}	

		pit1.setText(style+"\n\n"+upi.feeling);

		pit1.setTextColor(Color.BLACK);				
		pit1.setBackgroundColor(Color.TRANSPARENT);
		pit1.setGravity(Gravity.CENTER); 

		pi.addView(pit1,lpit1);
		
		TextView pit2=new TextView(MyPhotoActivity.this);
		LinearLayout.LayoutParams lpit2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1.0f);
		pit2.setText(""+upi.position);
		pit2.setTextColor(Color.BLACK);				
		pit2.setBackgroundColor(Color.TRANSPARENT);
		pit2.setGravity(Gravity.CENTER); 
		// Unlike the rows built in myHandler, the position text here also carries the record id.
		pit2.setId(upi.id);

		pi.addView(pit2,lpit2);

		main.addView(pi,lpi);
		maxid=upi.id;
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
		// Cleared after the check, so the first resume, which follows onCreate, never refetches.
		init=false;
		super.onResume();
	}	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which is why the window setup comes
		// first.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.myhomephoto);
	   
	    main=(LinearLayout)findViewById(R.id.myhomephotolinearLayout); 
	    newPlace=(TextView)findViewById(R.id.mynewphoto);
	    newPlace.setOnClickListener(new android.view.View.OnClickListener() {

			
			public void onClick(View v) {
				  	Intent intent= new Intent();
					intent.setClass(MyPhotoActivity.this,UpPhotoActivity.class) ;
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);										
			}
			
		});
	    

		
		
	    
		// The dialog is shown before the loader thread starts, so the handler always has an open
		// dialog to dismiss.
		dialog2=new CustomDialog(MyPhotoActivity.this,180,180,R.layout.layout_dialog,R.style.Theme_dialog);		
		dialog2.show();

		TextView textView = (TextView) dialog2.findViewById(R.id.message);
		textView.setText("读取旅行数据...");		
		new Thread(new myThread()).start();	 

	}	
	
	//取得图片
	private AsyncImageLoader3 asyncImageLoader3 = new AsyncImageLoader3();
	/**
	 * Asks the loader for the drawable; a cached copy is returned at once and set here, otherwise
	 * the callback sets it later by looking up the ImageView with the given id.
	 */
	private void loadImage4(final String url,final int id) {		

		Drawable cacheImage = asyncImageLoader3.loadDrawable(url,new AsyncImageLoader3.ImageCallback() {

		public void imageLoaded(Drawable imageDrawable) {
			ImageView imageViewByTag = (ImageView)findViewById(id);
			imageViewByTag.setImageDrawable(imageDrawable);
			}
		});
		if (cacheImage != null) {
			ImageView imageViewByTag = (ImageView) findViewById(id);		
			imageViewByTag.setImageDrawable(cacheImage);
		}
	}

	/**
	 * Static, so the static recycle() can reach the last bitmap that getPhoto decoded.
	 */
	public static Bitmap b = null;
	/**
	 * 
	 * @param fileUrl
	 *            网路地址
	 * @return 下载的图片，失败时为 null
	 */
	public Bitmap getPhoto(String fileUrl) {
		URL myFileUrl = null;
		HttpURLConnection conn = null;
		try {
			// A malformed address returns null before any connection is opened.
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
			// Keeps the decoded bitmap in b as well as returning it, so recycle() can free it
			// later.
			b = BitmapFactory.decodeStream(is);
			return b;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Disconnects on both the success path and the IOException path; after an IOException
			// the method returns null.
			conn.disconnect();
			System.gc();
		}
		return null;
	}
	
	/**
	 * Does nothing if no bitmap is held or if it is already recycled; otherwise it recycles b and
	 * clears the reference.
	 */
	public static void recycle() {
		if (b != null && !b.isRecycled()) {
			b.recycle();
			b = null;
			System.gc();
		}
	}
	//后台读取数据，完成后交给handler
	class myThread implements Runnable{
		/**
		 * Runs off the main thread, so it only fetches and parses, and hands all UI work to
		 * myHandler.
		 */
		public void run() {
			String result=new String();
			//查询所有的数据
			result=LocalHttpClient.httpGet(Constants.SERVER_ADDRESS+"/tom/servlet/yitu?cmd=getUserPhotoInfo&userName="+Util.getSettingsparamsByString(MyPhotoActivity.this, "userName"),null);
			JSONArray array;
			JSONObject jo;
			try {
			// On a failed request it sends resultisnull and stops, so loadingbegin is never sent
			// with an empty list.
			if(result==null){
				// 提示和关闭对话框须在主线程中进行
				msg3.what=MyPhotoActivity.resultisnull;
				myHandler.sendMessage(msg3);
				return;
			}

			array=new JSONArray(result);
			// Saves the number of photos returned under the setting "lxcount".
			Util.setSettingsparamsByInt(MyPhotoActivity.this, "lxcount", array.length());
			for(int i=0;i<array.length();i++){
			jo=array.getJSONObject(i);
			UpPhotoInfo upi=new UpPhotoInfo();
			upi.id=jo.getInt("id");
			upi.time=jo.getString("time");
			upi.path=jo.getString("path");
			upi.style=jo.getString("style");
			upi.feeling=jo.getString("feeling");
			upi.photoname=jo.getString("photoname");			
			upi.position=jo.getString("pos");
			upilist.add(upi);
			// Keeps maxid at the largest id in the list, whatever order the entries come in.
			maxid=maxid>upi.id?maxid:upi.id;
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 // Sent also after a JSON error; rows are then built for the entries parsed before the
			 // error, possibly none.
			 msg3.what=MyPhotoActivity.loadingbegin;
			 myHandler.sendMessage(msg3); 
		}	

	}		   	



}
