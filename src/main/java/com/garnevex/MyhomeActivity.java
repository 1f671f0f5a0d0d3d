/*
 * Shows the signed-in user's home screen, filled from stored settings: name, avatar, motto and a
 * count. Taps lead to password change, motto editing, the photo list and an image picker. onCreate
 * binds the views and listeners. onResume re-reads settings each time the screen returns, reloads
 * the avatar through the asynchronous loader and, when a motto is flagged as changed, sends it to
 * the server on a background thread. A picked image is decoded into the shared bp field in
 * onActivityResult; the child thread then shows it, asks the server for a photo name, posts the
 * bitmap and stores the returned path as "logopath". Results from both network paths reach the
 * views through runOnUiThread.
 */
package com.garnevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.garnevex.bisnessdo.AsyncImageLoader3;

import java.io.InputStream;

public class MyhomeActivity extends Activity {
	
	private TextView changeUser;
	private TextView myHomeNametxt;
	private LinearLayout userpaiming;
	private ImageView userlogo;
	/**
	 * Holds the latest picked and scaled avatar. onActivityResult recycles the previous bitmap
	 * before decoding a new one, and the child thread reads this field both to display it and to
	 * upload it.
	 */
	private Bitmap bp;
	private TextView myphoto;
	private TextView lxcount;
	private TextView changeps;
	private TextView aboutme;
	private TextView aboutmeadd;
	
	public static final String KEY_FILE_NAME = "name";
	public static final String KEY_FILE_URL = "url";
	public static final String KEY_FILE_BITS = "bits";
	public static final String KEY_FILE_TYPE = "type";
	public static final String KEY_FILE_OVERWRITE = "overwrite";
	public static final String MIME_TYPE_IMAGE_JPEG = "image/jpeg";
	/**
	 * Request code that the avatar click passes to startActivityForResult; onActivityResult
	 * matches it to know the result is a picked image.
	 */
	public static final int ACTIVITY_GET_IMAGE = 0;
	int yidouMidii=0;
	 private AsyncImageLoader3 asyncImageLoader3 = new AsyncImageLoader3();
	protected void onResume() {
		super.onResume();
		System.gc();
		try {
			// An empty logopath means no avatar has been uploaded yet, so the view keeps its
			// layout default.
			String lg = Util.getSettingsparamsByString(this, "logopath");
			Util.logd(lg);
			if(!lg.equals("")){
				userlogo.setBackgroundColor(Color.TRANSPARENT);
				loadImage4(lg, R.id.userlogo);
			}
			int lxcountStr=Util.getSettingsparamsByInt(this, "lxcount");
			// Appending an empty string matters: TextView.setText(int) would treat the number as a
			// string resource id.
			lxcount .setText(lxcountStr+"");
			
			String favtext=Util.getSettingsparamsByString(this, "favtext");
			// Once any motto is stored, the "add motto" prompt is hidden.
			if(!favtext.equals("")){
				aboutmeadd.setVisibility(View.GONE);
			}
			// Upload the changed motto once, then clear the pending flag
			if((!favtext.equals(""))&&(Util.getSettingsparamsByInt(this, "changefav")==1)){
				String nName = Util.getSettingsparamsByString(this, "userName");
				String favtextParam=Util.placeHolderto(favtext);
				String urlStr=Constants.SERVER_ADDRESS+ Constants.yituCmdPath+"cmd=upfavtext"+"&"+"userName="+nName+"&"+"favtext="+favtextParam;
				// 网络请求在后台线程，结果回到主线程
				new Thread() {
					public void run() {
				// A null reply counts as a server failure and leaves changefav at 1, so the same
				// upload is tried again on the next onResume.
				final String resultStr = LocalHttpClient.httpGet(urlStr, null);
				runOnUiThread(new Runnable() {
					public void run() {
				if (resultStr == null) {
					Toast.makeText(MyhomeActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
				} else {
					// Only the exact reply "ok" counts as success. Any other non-null reply shows
					// nothing and also leaves the flag set.
					if(resultStr.equals("ok")){
						Toast.makeText(MyhomeActivity.this, "格言上传成功", Toast.LENGTH_SHORT).show();
						aboutmeadd.setVisibility(View.GONE);
						aboutme.setText(favtext);
						Util.setSettingsparamsByInt(MyhomeActivity.this, "changefav", 0);
					}
				}
					}
				});
					}
				}.start();
			}
		} catch (Exception e) {
		}

		
		
	}
	/**
	 * Progress dialog that the child thread creates while an avatar upload runs.
	 */
	CustomDialog dialog2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// requestWindowFeature has to come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.myhome);
		changeUser = (TextView) this.findViewById(R.id.changeuser);
		myHomeNametxt = (TextView) this.findViewById(R.id.myhomename);
		myphoto=(TextView) this.findViewById(R.id.myphoto);
		lxcount=(TextView) this.findViewById(R.id.lxcount);
		changeps=(TextView) this.findViewById(R.id.changeps);
		aboutme=(TextView) this.findViewById(R.id.aboutme);
		aboutmeadd=(TextView) this.findViewById(R.id.aboutmeadd);
		
		changeps.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyhomeActivity.this,ChangePSActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyhomeActivity.this.startActivity(intent);
			}
		});
		
		// The stored motto is shown at once; onResume replaces it after a pending upload succeeds.
		String str=Util.getSettingsparamsByString(this, "favtext");
		aboutme.setText(str);
		
		aboutme.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyhomeActivity.this,AboutmeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyhomeActivity.this.startActivity(intent);
			}
		});
		aboutmeadd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyhomeActivity.this,AboutmeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyhomeActivity.this.startActivity(intent);
			}
		});
		myphoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyhomeActivity.this,MyPhotoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyhomeActivity.this.startActivity(intent);
			}
		});
		
		
		userlogo = (ImageView) this.findViewById(R.id.userlogo);
		userlogo.setOnClickListener(new OnClickListener() {

			public void onClick(View v1) {
				// The picker result comes back in onActivityResult with ACTIVITY_GET_IMAGE as the
				// request code.
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType(MIME_TYPE_IMAGE_JPEG);
				startActivityForResult(getImage, ACTIVITY_GET_IMAGE);
			}
		});
		changeUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MyhomeActivity.this)
						.setTitle("伊图")
						.setMessage("确定退出帐号吗?")
						.setPositiveButton("是的",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Clear the stored login and return to the login screen
										Util.setSettingsparamsByString(
												MyhomeActivity.this, "userName",
												"");
										Util.setSettingsparamsByString(
												MyhomeActivity.this, "ps",
												"");
										// Clears the stored yidou value together with the
										// credentials.
										Util.setSettingsparamsByInt(MyhomeActivity.this, "yidou", 0);
										Intent intent = new Intent();
										intent.setClass(MyhomeActivity.this,LoginActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										MyhomeActivity.this.startActivity(intent);
										
										
										// Finishing here keeps Back on the login screen from
										// returning to this signed-out home.
										MyhomeActivity.this.finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});
		myHomeNametxt.setText(Util.getSettingsparamsByString(this, "userName"));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Util.logd("enter into onActivityResult of AlbumActivity.");
		if (resultCode == RESULT_OK) 
		{
			try{
				// The previous bitmap is released for every OK result, before the request code is
				// checked.
				if((bp != null)&&(!bp.isRecycled())){
					bp.recycle();
					bp= null;
				}
			}catch(Exception e){
				
			}
			ContentResolver cr = this.getContentResolver();
			if (requestCode == ACTIVITY_GET_IMAGE) 
			{
				try 
				{
					Uri originalUri = data.getData();
					InputStream is = cr.openInputStream(Uri.parse(originalUri.toString()));
					// Null when decoding fails; see getBytesFromInputStream.
					bp = getBytesFromInputStream(is);
					is.close();
					 // Display and upload run on a separate thread, so the network calls stay off
					 // the UI thread.
					 child cd=new child();
					 cd.start();
				}
				catch (Exception e)
				{
					Util.logd("IOException in onActivityResult of AlbumActivity: " + e.getMessage());
				}
			}
		}
	}

	
	/**
	 * Both runnables go to the main thread's queue in order. The one that creates and shows
	 * dialog2 therefore runs before the result runnable that dismisses it, even though the upload
	 * runs at the same time.
	 */
	public class child extends Thread {
		@Override
		public void run() {
			super.run();
			  runOnUiThread(new Runnable() {
				  @Override
		            public void run()
				  {
					  userlogo.setImageBitmap(bp);
					  dialog2 = new CustomDialog(
								MyhomeActivity.this,
								180, 180, R.layout.layout_dialog,
								R.style.Theme_dialog);
						dialog2.show();
						TextView mess = (TextView) dialog2
								.findViewById(R.id.message);
						mess.setText("上传中...");
			  }});
						
						try {
							String nName = Util.getSettingsparamsByString(
									MyhomeActivity.this, "userName");
							String newPhotoName = null;
							String resultStr = null;
							String urlStr =  Constants.SERVER_ADDRESS+ "tom/servlet/yitu?cmd=upuserlogo"+ "&" + "userName="+ nName;
							// The first request returns a new photo name for this user. A null
							// reply skips the file post, and the null result is reported below.
							resultStr = LocalHttpClient.httpGet(urlStr, null);
							if (resultStr != null) {
								newPhotoName = resultStr;
								urlStr = Constants.SERVER_ADDRESS+ "tom/servlet/yitu?image=true&cmd=saveUserlogoDo"+ "&" + "photoname="+ newPhotoName;
								// The bitmap is posted under that photo name, and the reply is the
								// avatar path that gets stored.
								resultStr = LocalHttpClient.httpPostFile(urlStr, bp);
							}
							// 结果回到主线程显示
							final String uploaded = resultStr;
							runOnUiThread(new Runnable() {
								public void run() {
							String resultStr = uploaded;
							if (resultStr == null) {
								Toast.makeText(MyhomeActivity.this, "服务器忙，请稍候再试。", Toast.LENGTH_SHORT).show();
								dialog2.dismiss();
							} else {
								Toast.makeText(MyhomeActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
								// Saving the path lets later onResume calls reload the avatar from
								// the server.
								Util.setSettingsparamsByString(MyhomeActivity.this,	"logopath", resultStr);
								userlogo.setBackgroundColor(Color.TRANSPARENT);
								loadImage4(resultStr, R.id.userlogo);
								dialog2.dismiss();
							}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
			  
		}
	}

	/**
	 * Decodes at half resolution (inSampleSize 2). Anything still wider than 640 px is then scaled
	 * to 480 px wide with the same aspect. Example: a 2000x1500 file decodes to 1000x750, sc =
	 * 480/1000 = 0.48, and the result is 480x360. A decoded width of exactly 640 is kept as is. A
	 * decode failure is caught and gives null, and so does a createBitmap
	 * IllegalArgumentException.
	 */
	public Bitmap getBytesFromInputStream(InputStream inputStream) {
		Bitmap bp=null;
		try {
			BitmapFactory.Options localOptions = new BitmapFactory.Options();                         
			localOptions.inJustDecodeBounds =false;
			localOptions.inSampleSize=2;
			Bitmap btp =  BitmapFactory.decodeStream(inputStream, null, localOptions);
			int width=btp.getWidth();
			int height=btp.getHeight();	
			int newWidth=480;
			// Images wider than 640 px are scaled down to 480 px width
			if(640<width){
				Bitmap newbp = null;
				// The float cast avoids integer division, which would give 0 for any width above
				// 480.
				float sc=newWidth/(float)width;
				 Matrix matrix = new Matrix();
			     matrix.postScale(sc, sc); 
			     try{
			     newbp=Bitmap.createBitmap(btp,0,0, width, height, matrix, true);
			     bp=newbp;
			     }catch(IllegalArgumentException e){
			    	 
			     }finally {
			         // The half-size decode is recycled because only the scaled copy is returned.
			         if(btp != null) {
			        	 btp.recycle();
			         }
			     }
			}else{
				bp=btp;
			}
		}catch(Exception e){
		} finally {
			System.gc();
            
          }
		return bp;
	
	}
	
	
	/**
	 * A cached drawable is applied at once. Otherwise the callback sets it later, looking the view
	 * up by id only when the image arrives.
	 */
	private void loadImage4(final String url,final int id) {
		 Drawable cacheImage = asyncImageLoader3.loadDrawable(url,
             new AsyncImageLoader3.ImageCallback() {

                 public void imageLoaded(Drawable imageDrawable) {
                	 ImageView imageViewByTag =
                		 (ImageView) findViewById(id);
                     imageViewByTag.setImageDrawable(imageDrawable);
                 }
             });
		 if(cacheImage != null) ((ImageView) findViewById(id)).setImageDrawable(cacheImage); 
}
	
}
