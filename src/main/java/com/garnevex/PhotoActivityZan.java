/*
 * Shows up to five of the most-liked photos from the server and lets a logged-in user like one of
 * them. onCreate reads the "cmd" extra and, when it is "zan", fetches a JSON array on a background
 * thread, then on the UI thread parses it into zanHotList and fills, for each entry, a like-count
 * view, a category view and an image slot. Each like-count view's id is replaced by the photo ID,
 * and its click handler passes that ID to photoDoZan with an odd position code (1, 3, 5, 7, 9)
 * that maps back to the list index. photoDoZan sends the like request and writes the returned
 * count into the matching view. onDestroy releases the static bitmap that getPhoto writes.
 */
package com.garnevex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.LocalHttpClient;
import com.tools.Constants;
import com.tools.Util;
import com.garnevex.bean.ZanHot;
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

public class PhotoActivityZan extends Activity {
	public TextView toptxt1;
	public TextView toptxt2;
	public TextView toptxt3;
	public TextView toptxt4;
	public TextView toptxt5;
	public TextView toptxt6;
	public TextView toptxt7;
	public TextView toptxt8;
	public TextView toptxt9;
	public TextView toptxt10;
	public ImageView iv1;
	public ImageView iv2;
	public ImageView iv3;
	public ImageView iv4;
	public ImageView iv5;
	
	LinearLayout photoLayout;
	/**
	 * Filled once by the UI callback in onCreate; photoDoZan indexes it by position, so a clicked
	 * slot always has its entry here.
	 */
	ArrayList<ZanHot> zanHotList = new ArrayList<ZanHot>();
	
	/**
	 * Compared with equals on both threads, so the extra must be present; only the value "zan"
	 * leads to a request and a display.
	 */
	String cmd = null;
	
	/**
	 * Static, so shared by every instance of the activity; holds the last bitmap decoded by
	 * getPhoto until recycle clears it.
	 */
	static Bitmap bitmap; 
	
	private AsyncImageLoader3 asyncImageLoader3 = new AsyncImageLoader3();
	
	@Override
	protected void onDestroy() {
		// Clears the parsed entries and recycles the shared bitmap before the framework tears the
		// activity down.
		zanHotList.clear();
		recycle();
		System.gc();
		super.onDestroy();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly; the method returns false for every key, reporting
		// the event as not handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
		}
		return false;
	}
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// 设置全屏显示，设置在setContentView()前
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photoview);
		
		
		Intent intent = getIntent();
		cmd = intent.getStringExtra("cmd");
		
		// 网络请求在后台线程，界面回到主线程
		new Thread() {
			public void run() {
		// For any cmd other than "zan" the result stays empty, which JSONArray rejects with a
		// JSONException, so nothing is parsed or shown.
		String result = new String();
		
		if (cmd.equals("zan")) {
			
			result = LocalHttpClient.httpGet(Constants.SERVER_ADDRESS +"/tom/servlet/yitu?cmd=zans", null);
		}
		// Copied into a final local so the UI-thread Runnable can capture it.
		final String fetched = result;
		// Views may only be touched on the UI thread, so parsing and display run here rather than
		// on the network thread.
		runOnUiThread(new Runnable() {
			public void run() {
		String result = fetched;
		try {
			// A null result means the request failed; the user gets a toast and no view is filled.
			if (result == null) {
				Toast.makeText(PhotoActivityZan.this, "连接服务器失败，请稍候再试。",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				JSONArray jsonArray = new JSONArray(result);
				
				if (cmd.equals("zan")) {
					// Every element needs all six keys; a missing one throws, the catch below
					// stops parsing, and the entries added before it are still displayed.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						ZanHot yzhone = new ZanHot();
						yzhone.id = jo.getInt("id");
						yzhone.count = jo.getInt("count");
						yzhone.photoID = jo.getInt("photoID");
						yzhone.time = jo.getString("time");
						yzhone.photoPath = jo.getString("photoPath");
						yzhone.style = jo.getString("style");
						
						zanHotList.add(yzhone);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		String style = new String();
		
		if (cmd.equals("zan")) {
			// 不足五张时只显示已有的
			if (zanHotList.size() < 1) return;
			toptxt1 = (TextView) findViewById(R.id.toptxt1);
			toptxt1.setText("赞     |     " + zanHotList.get(0).count);
			// The layout id is overwritten with the photo ID, so the click listener can read it
			// back through v.getId(); later lookups by R.id.toptxt1 no longer find this view.
			toptxt1.setId(zanHotList.get(0).photoID);
			// Unmatched style codes leave style unchanged, so the label keeps the previous entry's
			// text, or the empty string for the first entry.
			if (zanHotList.get(0).style.equals("img2")) {
				style = "男生";
			} else if (zanHotList.get(0).style.equals("img3")) {
				style = "女生";
			} else if (zanHotList.get(0).style.equals("food")) {
				style = "美食";
			} else if (zanHotList.get(0).style.equals("country")) {
				style = "国家地理";
			}
			// Every filled entry writes the same "style" setting, so after display it holds the
			// style of the last entry shown.
			Util.setSettingsparamsByString(PhotoActivityZan.this, "style", zanHotList.get(0).style);
			toptxt1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Position code 1 matches toptxt1 and list index 0; photoDoZan uses it both to
					// pick the style and to choose the view to update.
					photoDoZan(v.getId(), 1);
					
				}
			});
			
			
			
			toptxt2 = (TextView) findViewById(R.id.toptxt2);
			toptxt2.setText("类别     |     " + style);
			loadImage4(zanHotList.get(0).photoPath, R.id.topimg1);
			
			if (zanHotList.size() < 2) return;
			toptxt3 = (TextView) findViewById(R.id.toptxt3);
			toptxt3.setId(zanHotList.get(1).photoID);
			toptxt3.setText("赞     |     " + zanHotList.get(1).count);
			if (zanHotList.get(1).style.equals("img2")) {
				style = "男生";
			} else if (zanHotList.get(1).style.equals("img3")) {
				style = "女生";
			} else if (zanHotList.get(1).style.equals("food")) {
				style = "美食";
			} else if (zanHotList.get(1).style.equals("country")) {
				style = "国家地理";
			}
			Util.setSettingsparamsByString(PhotoActivityZan.this, "style", zanHotList.get(1).style);
			toptxt3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					photoDoZan(v.getId(), 3);
					
				}
			});
			
			toptxt4 = (TextView) findViewById(R.id.toptxt4);
			toptxt4.setText("类别     |     " + style);
			loadImage4(zanHotList.get(1).photoPath, R.id.topimg2);
			
			if (zanHotList.size() < 3) return;
			toptxt5 = (TextView) findViewById(R.id.toptxt5);
			toptxt5.setId(zanHotList.get(2).photoID);
			toptxt5.setText("赞     |     " + zanHotList.get(2).count);
			if (zanHotList.get(2).style.equals("img2")) {
				style = "男生";
			} else if (zanHotList.get(2).style.equals("img3")) {
				style = "女生";
			} else if (zanHotList.get(2).style.equals("food")) {
				style = "美食";
			} else if (zanHotList.get(2).style.equals("country")) {
				style = "国家地理";
			}
			Util.setSettingsparamsByString(PhotoActivityZan.this, "style", zanHotList.get(2).style);
			toptxt5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					photoDoZan(v.getId(), 5);
					
				}
			});
			
			toptxt6 = (TextView) findViewById(R.id.toptxt6);
			toptxt6.setText("类别     |     " + style);
			loadImage4(zanHotList.get(2).photoPath, R.id.topimg3);
			
			if (zanHotList.size() < 4) return;
			toptxt7 = (TextView) findViewById(R.id.toptxt7);
			toptxt7.setId(zanHotList.get(3).photoID);
			toptxt7.setText("赞     |     " + zanHotList.get(3).count);
			if (zanHotList.get(3).style.equals("img2")) {
				style = "男生";
			} else if (zanHotList.get(3).style.equals("img3")) {
				style = "女生";
			} else if (zanHotList.get(3).style.equals("food")) {
				style = "美食";
			} else if (zanHotList.get(3).style.equals("country")) {
				style = "国家地理";
			}
			Util.setSettingsparamsByString(PhotoActivityZan.this, "style", zanHotList.get(3).style);
			toptxt7.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					photoDoZan(v.getId(), 7);
					
				}
			});
			
			toptxt8 = (TextView) findViewById(R.id.toptxt8);
			toptxt8.setText("类别     |     " + style);
			loadImage4(zanHotList.get(3).photoPath, R.id.topimg4);
			
			
			if (zanHotList.size() < 5) return;
			toptxt9 = (TextView) findViewById(R.id.toptxt9);
			toptxt9.setId(zanHotList.get(4).photoID);
			toptxt9.setText("赞     |     " + zanHotList.get(4).count);
			if (zanHotList.get(4).style.equals("img2")) {
				style = "男生";
			} else if (zanHotList.get(4).style.equals("img3")) {
				style = "女生";
			} else if (zanHotList.get(4).style.equals("food")) {
				style = "美食";
			} else if (zanHotList.get(4).style.equals("country")) {
				style = "国家地理";
			}
			Util.setSettingsparamsByString(PhotoActivityZan.this, "style", zanHotList.get(4).style);
			toptxt9.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					photoDoZan(v.getId(), 9);
					
				}
			});
			
			toptxt10 = (TextView) findViewById(R.id.toptxt10);
			toptxt10.setText("类别     |     " + style);
			loadImage4(zanHotList.get(4).photoPath, R.id.topimg5);
			
			
		}
		
		// Reached only when no early return fired, so with fewer than five entries, or a failed
		// request, photoLayout stays null.
		photoLayout = (LinearLayout) findViewById(R.id.photoL);
			}
		});
			}
		}.start();
		
	}
	
	/**
	 * Sends a like for photoID and shows the new count in the like view for pos; pos must be one
	 * of the odd codes set by the click handlers.
	 */
	public void photoDoZan(int photoID, int pos) {
		
		String userName = Util.getSettingsparamsByString(this, "userName");
		
		// Without a stored user name, the login screen is opened and no request is sent.
		if (userName==null||userName.equals("")) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return;
		}
		
		String style = new String();
		// The position code maps to list index (pos - 1) / 2; for example pos 5 gives index 2. Any
		// other value leaves style empty.
		if (pos ==1) {
			style = zanHotList.get(0).style;
		} else if (pos ==3) {
			style = zanHotList.get(1).style;
		} else if (pos ==5) {
			style = zanHotList.get(2).style;
		} else if (pos ==7) {
			style = zanHotList.get(3).style;
		} else if (pos ==9) {
			style = zanHotList.get(4).style;
		}
		
		// Values are concatenated into the query string as they are, without URL encoding.
		final String url = Constants.SERVER_ADDRESS +"tom/servlet/yitu?userName=" 
				+ userName + "&style=" + style + "&photoId=" + photoID + "&cmd=zan";
		// 网络请求在后台线程，结果回到主线程
		new Thread() {
			public void run() {
		// Final so the UI-thread Runnable can read it; the request blocks only this background
		// thread.
		final String result = LocalHttpClient.httpGet(url, null);
		runOnUiThread(new Runnable() {
			public void run() {
		try {
			if (result == null) {
				Toast.makeText(PhotoActivityZan.this, "连接服务器失败，请稍候再试。",
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject j = new JSONObject(result);
				// Expects an object holding a "pi" object with an integer "zan"; that count is
				// saved to the "zan" setting and shown in the clicked slot.
				j = j.getJSONObject("pi");
				
				int zan = j.getInt("zan");
				Util.setSettingsparamsByInt(PhotoActivityZan.this, "zan", zan);
				if (pos ==1) {
					toptxt1.setText("赞     |     " + zan);
				} else if (pos ==3) {
					toptxt3.setText("赞     |     " + zan);
				} else if (pos ==5) {
					toptxt5.setText("赞     |     " + zan);
				} else if (pos ==7) {
					toptxt7.setText("赞     |     " + zan);
				} else if (pos ==9) {
					toptxt9.setText("赞     |     " + zan);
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

	/**
	 * Downloads and decodes an image synchronously, so it must not run on the UI thread; returns
	 * null for a malformed URL or an I/O error, and stores a successful result in the shared
	 * static bitmap.
	 */
	public Bitmap getPhoto(String fileUrl){   
		
		 URL myFileUrl = null;   
		 HttpURLConnection conn = null;
		 
		 try {   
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
	         bitmap = BitmapFactory.decodeStream(is);   
	         return bitmap;   
	     } catch (IOException e) {   
	    	 e.printStackTrace();   
	     }  finally{
	    	 if (conn != null) {
	    		 conn.disconnect();
	    	 }
	     }
	     return null;   
	 
	}
	
	/**
	 * Frees the shared bitmap's pixels once and nulls it, so repeated calls do nothing.
	 */
	public static void recycle() {  
		if (bitmap != null && !bitmap.isRecycled()) {  
         bitmap.recycle();  
         bitmap = null;  
         System.gc();  
		}  
    }  
	
	
	
	/**
	 * Loads the image for url into the ImageView with the given id. A non-null return from the
	 * loader is set at once; otherwise the callback sets the drawable when the loader delivers it.
	 */
	private void loadImage4(final String url, final int id) {
		
		Drawable cachedImage3 = asyncImageLoader3.loadDrawable(url, new AsyncImageLoader3.ImageCallback() {
	        	@Override
	        	public void imageLoaded(Drawable imageDrawable) {
		        		ImageView iv = (ImageView)findViewById(id);
		        		iv.setImageDrawable(imageDrawable);
	        	}
	        });
	        if (cachedImage3 != null) {
	        	ImageView iv = (ImageView)findViewById(id);
	        	iv.setImageDrawable(cachedImage3);
	        }
	}
	

}
