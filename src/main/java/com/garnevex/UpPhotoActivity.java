/*
 * Lets the user pick a JPEG, choose one of four categories and attach a description and a
 * location, then uploads everything in two server calls. All draft data lives in the shared
 * Constants.upphotoinfo object. UpFeelingActivity and UpPositionActivity write into it, and
 * onResume reads it back to refresh the labels. The draft is cleared on back, on destroy and after
 * a successful upload. Picking an image goes through the system picker and onActivityResult, which
 * stores a downscaled bitmap in the shared object. The upload runs in myThread, which reports its
 * outcome to myHandler as a result code; the handler toasts and dismisses the progress dialog.
 */
package com.garnevex;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.net.LocalHttpClient;
import com.tools.Constants;
import com.tools.LocalMethod;
import com.tools.Util;

import java.io.InputStream;

public class UpPhotoActivity extends Activity {
	public static final String KEY_FILE_URL = "url";
	public static final String KEY_FILE_TYPE = "type";
	public static final String KEY_FILE_OVERWRITE = "overwrite";
	public static final String KEY_FILE_BITS = "bits";
	public static final String KEY_FILE_NAME = "name";
	public static final String MIME_TYPE_IMAGE_JPEG = "image/jpeg";
	/**
	 * Request code passed to startActivityForResult by the picker and checked again in
	 * onActivityResult.
	 */
	public static final int ACTIVITY_GET_IMAGE = 0;
	private ImageView choosenPhoto;
	public TextView choosenPhotojia;
	public TextView upcancel;
	public TextView upok;
	public TextView myphotoAdd;
	private TextView myphotofeelingjia;
	private TextView myphotofeelingadd;
	private TextView style1;
	private TextView style2;
	private TextView style3;
	private TextView style4;
	private TextView upStylejia;
	private TextView upStyleadd;
	private TextView upPosadd;
	private TextView upPosjia;
	Message message = new Message();
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may touch views. Every case except loadingbegin dismisses dialog2. The upok
	 * listener creates and shows dialog2 before it starts the worker thread, so the dialog exists
	 * when a result arrives.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case loadingbegin:
				break;
			case loadingend:
				dialog2.dismiss();
				break;
			case resultisnull:
				Toast.makeText(UpPhotoActivity.this, "服务器忙，请稍候再试。",
						Toast.LENGTH_SHORT).show();
				dialog2.dismiss();
				break;
			case resultfalse:
				Toast.makeText(UpPhotoActivity.this, "上传图片失败。",
						Toast.LENGTH_SHORT).show();
				dialog2.dismiss();
				break;
			case resulttrue:
				Toast.makeText(UpPhotoActivity.this, "上传图片成功，经过我们审核后，会加入图片库!",
						Toast.LENGTH_LONG).show();
				// Clearing the shared draft before finish() means the next visit starts with no
				// bitmap, style, feeling or position.
				Constants.upphotoinfo.clean();
				dialog2.dismiss();
				finish();
			}
			// 此处可以更新UI
			super.handleMessage(msg);
		}
	};
	LocalMethod lm = new LocalMethod();
	/**
	 * Result codes sent as msg.what from myThread and matched in myHandler; each value is
	 * distinct.
	 */
	protected static final int loadingbegin = 0x101;
	protected static final int loadingend = 0x102;
	protected static final int resultisnull = 0x103;
	protected static final int resultfalse = 0x104;
	protected static final int resulttrue = 0x105;
	CustomDialog dialog2;
	/**
	 * Back clears the shared draft and finishes. The method returns false for every key, including
	 * back, so no key event is reported as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Constants.upphotoinfo.clean();
			this.finish();
		}
		return false;
	}
	/**
	 * Also covers leaving through upcancel or any other path, so a draft never outlives this
	 * screen.
	 */
	protected void onDestroy() {
		Constants.upphotoinfo.clean();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		if (Constants.upphotoinfo.feeling != null
				&& !"".equals(Constants.upphotoinfo.feeling)) {
			myphotofeelingjia.setText("OK");
			myphotofeelingadd.setText("重写");
		} else {
			myphotofeelingjia.setText("+");
			myphotofeelingadd.setText("介绍");
		}
		
		if (Constants.upphotoinfo.position != null
				&& !"".equals(Constants.upphotoinfo.position)) {
			upPosadd.setText("重写");
			upPosjia.setText("OK");
		} else {
			upPosadd.setText("地点");
			upPosjia.setText("+");
		}
		super.onResume();
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// requestWindowFeature has to come before setContentView, or the window feature request
		// fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.upphoto);
		// 判断SDCARD是否存在
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(UpPhotoActivity.this,
					"请插入sdcard再试 Please insert into the sdcard",
					Toast.LENGTH_LONG).show();
			finish();
		}
		
		this.myphotoAdd = (TextView) findViewById(R.id.myphotoadd);
		this.choosenPhoto = (ImageView) findViewById(R.id.choosenphoto);
		this.choosenPhotojia = (TextView) findViewById(R.id.choosenphotojia);
		this.upok = (TextView) findViewById(R.id.upok);
		this.upcancel = (TextView) findViewById(R.id.upcancel);
		this.myphotofeelingadd=(TextView) findViewById(R.id.myphotofeelingadd);
		this.myphotofeelingjia=(TextView) findViewById(R.id.myphotofeelingjia);
		this.upStyleadd=(TextView) findViewById(R.id.upStyleadd);
		this.upStylejia=(TextView) findViewById(R.id.upStylejia);
		this.style1=(TextView) findViewById(R.id.style1);
		this.style2=(TextView) findViewById(R.id.style2);
		this.style3=(TextView) findViewById(R.id.style3);
		this.style4=(TextView) findViewById(R.id.style4);
		this.upPosadd=(TextView) findViewById(R.id.upposadd);
		this.upPosjia=(TextView) findViewById(R.id.upposjia);
		// The position label and its "+" marker both open the same position editor.
		this.upPosadd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UpPhotoActivity.this, UpPositionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UpPhotoActivity.this.startActivity(intent);
			}
		});
		this.upPosjia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UpPhotoActivity.this, UpPositionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UpPhotoActivity.this.startActivity(intent);
			}
		});
		// Each of the four category buttons writes its own code into the shared style and shows
		// its label. upok refuses to upload while style is "".
		this.style1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.upphotoinfo.style="img2";
				UpPhotoActivity.this.upStylejia.setText("OK");
				UpPhotoActivity.this.upStyleadd.setText("男生");
			}
		});
		this.style2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.upphotoinfo.style="img3";
				UpPhotoActivity.this.upStylejia.setText("OK");
				UpPhotoActivity.this.upStyleadd.setText("女生");
			}
		});
		this.style3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.upphotoinfo.style="food";
				UpPhotoActivity.this.upStylejia.setText("OK");
				UpPhotoActivity.this.upStyleadd.setText("美食");
			}
		});
		this.style4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.upphotoinfo.style="country";
				UpPhotoActivity.this.upStylejia.setText("OK");
				UpPhotoActivity.this.upStyleadd.setText("国家地理");
			}
		});
		// Opens the description editor, which writes the shared feeling; onResume then updates the
		// labels.
		this.myphotofeelingadd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UpPhotoActivity.this, UpFeelingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UpPhotoActivity.this.startActivity(intent);
			}
		});
		// Asks the system for an openable piece of JPEG content; the choice comes back in
		// onActivityResult under ACTIVITY_GET_IMAGE.
		this.myphotoAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType(MIME_TYPE_IMAGE_JPEG);
				startActivityForResult(getImage, ACTIVITY_GET_IMAGE);
			}
		});
		// Checks come in order: first a bitmap must exist, then a non-empty category. Only then is
		// the dialog shown and the upload thread started.
		this.upok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.upphotoinfo.bp == null) {
					Toast.makeText(UpPhotoActivity.this, "请选择图片",
							Toast.LENGTH_SHORT).show();
				} else {
					if(Constants.upphotoinfo.style.equals("")){
						Toast.makeText(UpPhotoActivity.this, "请选择图片分类",
								Toast.LENGTH_SHORT).show();
					}else{
						dialog2 = new CustomDialog(UpPhotoActivity.this, 180, 180,R.layout.layout_dialog, R.style.Theme_dialog);
						dialog2.show();
						TextView tv = (TextView) dialog2.findViewById(R.id.message);
						tv.setText("上传中...");
						
						new Thread(new myThread()).start();
					}
				}
			}
		});
		this.upcancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UpPhotoActivity.this.finish();
			}
		});
		// Opens a full-screen view of the chosen photo, passing cmd "1" in the extras.
		this.choosenPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent newIntentIn = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("cmd", "1");
				newIntentIn.putExtras(bundle);
				newIntentIn.setClass(UpPhotoActivity.this,
						SinglePhotoShowActivity.class);
				newIntentIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UpPhotoActivity.this.startActivity(newIntentIn);
			}
		});
	}

	/**
	 * On RESULT_OK the previous bitmap is released before the request code is even checked. The
	 * new image is then decoded through getBytesFromInputStream. If decoding fails, bp stays null,
	 * and upok will prompt for an image again.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		Util.logd("enter into onActivityResult of AlbumActivity.");
		if (resultCode == RESULT_OK) {
			try {
				// Free up old memory
				if (Constants.upphotoinfo.bp != null && !Constants.upphotoinfo.bp.isRecycled()){
					// The ImageView is detached first so it never tries to draw a bitmap that has
					// just been recycled.
					choosenPhoto.setImageBitmap(null);
					Constants.upphotoinfo.bp.recycle();
					Constants.upphotoinfo.bp = null;
				}
			} catch (Exception e) {
				// Don't care for it
			}
			// Read the chosen image through the content resolver
			ContentResolver cr = getContentResolver();
			if (requestCode == ACTIVITY_GET_IMAGE) {
				try {
					final Uri originalUri = data.getData();
					InputStream is = cr.openInputStream(Uri.parse(originalUri
							.toString()));
					Constants.upphotoinfo.bp = getBytesFromInputStream(is);
					is.close();
					// The preview update goes through child, which hands the work back to the UI
					// thread.
					child cd = new child();
					cd.start();
				} catch (Exception e) {
					Util.logd("IOException in onActivityResult of AlbumActivity: "
							+ e.getMessage());
				}
			}
		}
	}
	/**
	 * Does nothing but post a Runnable with runOnUiThread, because views may only be changed on
	 * the main thread.
	 */
	public class child extends Thread {
		@Override
		public void run() {
			super.run();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UpPhotoActivity.this.choosenPhoto
							.setImageBitmap(Constants.upphotoinfo.bp);
					UpPhotoActivity.this.choosenPhotojia.setText("OK");
					UpPhotoActivity.this.myphotoAdd.setText("重选");
				}
			});
		}

	}
	/**
	 * Decodes at half resolution (inSampleSize 2). If the result is still wider than 480 px, it is
	 * scaled uniformly to width 480. Example: a 2000x1500 image decodes to 1000x750, the factor is
	 * 480/1000 = 0.48, and the result is 480x360. An image that decodes to 480 px wide or less is
	 * returned as is. A stream that cannot be decoded makes btp null; the resulting exception is
	 * caught, and the method returns null.
	 */
	public Bitmap getBytesFromInputStream(InputStream is) {
		Bitmap result = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 如果为true，decode方法将会返回null。但是出于优化的考虑，它还是会把图片的长宽放在outWidth,outHeight里。
			options.inJustDecodeBounds = false;
			options.inSampleSize = 2;
			Bitmap btp = BitmapFactory.decodeStream(is, null, options);
			int srcWidth = btp.getWidth();
			int srcHeight = btp.getHeight();
			int tarWidth=480;
			//压缩
			if (tarWidth < srcWidth){
				// The same factor is used on both axes, so the aspect ratio is kept.
				float scaleWidth = ((float) tarWidth) / srcWidth;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleWidth);
				try{
					result= Bitmap.createBitmap(btp, 0, 0, srcWidth, srcHeight,
							matrix, true);
				}catch(IllegalArgumentException e){
					result=null;
				}finally{
					// The half-size intermediate is recycled once the scaled copy exists, or after
					// a failed attempt, so only one bitmap stays in memory.
					if(btp!=null){
						btp.recycle();
					}
				}
			}else{
				result=btp;
			}
		} catch (Exception e) {
			result=null;
		} finally {
			System.gc();
		}

		return result;
	}
	/**
	 * Decodes the stream at full size with no sampling or scaling. Any exception gives null.
	 */
	public Bitmap getBytesFromInputStreamNopress(InputStream is) {
		Bitmap result = null;
		try {
			//不压缩
			result = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			result=null;
		}  finally {
			System.gc();
		}

		return result;
	}

	/**
	 * Step one is a GET that carries the metadata. feeling, position and userName are URL-encoded,
	 * while style is appended as stored. A null or "false" reply ends the upload with resultfalse.
	 * Any other reply is taken as the photo name and becomes part of the POST URL that sends the
	 * bitmap. The POST reply maps to the codes as follows: null gives resultisnull, "false" gives
	 * resultfalse, and anything else gives resulttrue. Any exception is reported as resultisnull.
	 */
	class myThread implements Runnable {
		@Override
		public void run() {
			String url;
			Constants.upphotoinfo.username=Util.getSettingsparamsByString(UpPhotoActivity.this,"userName");
			String param="&feeling="+Uri.encode(Constants.upphotoinfo.feeling)+"&style="+Constants.upphotoinfo.style+"&pos="+Uri.encode(Constants.upphotoinfo.position)+"&userName="+Uri.encode(Constants.upphotoinfo.username);
			try {
				url = Constants.SERVER_ADDRESS
						+ "tom/servlet/yitu?cmd=upphoto"+param;
				String result = LocalHttpClient.httpGet(url, null);
						if (result != null && !result.equals("false")) {
							Constants.upphotoinfo.photoname = result;
							result = LocalHttpClient
									.httpPostFile(
											Constants.SERVER_ADDRESS
													+ "tom/servlet/yitu?image=true&cmd=saveUserImageDo&photoname="
													+ Constants.upphotoinfo.photoname,
											Constants.upphotoinfo.bp);
							if (result == null) {
								Message message = new Message();
								message.what = resultisnull;
								myHandler.sendMessage(message);
							} else if (result.equals("false")) {
									Message message = new Message();
									message.what = resultfalse;
									myHandler.sendMessage(message);
							} else {
								Message message = new Message();
								message.what = resulttrue;
								myHandler.sendMessage(message);
							}
						} else {
							Message message = new Message();
							message.what = resultfalse;
							myHandler.sendMessage(message);
						}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(resultisnull);
			}
		}
	}
}
