/*
 * Shows the current and latest version numbers and the release notes held in Constants.iyitui, and
 * lets the user download the new package. A worker thread streams the file into the external
 * storage root. It updates downFileSize and fileSize and posts progress codes through sendMsg. The
 * handler turns those codes into a progress bar and percentage on the UI thread. When the download
 * completes, the handler opens the file with an install view intent and closes the screen.
 */
package com.garnevex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tools.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class UpdateActivity extends Activity {
	TextView m_TextView;
	ProgressBar m_ProgressBar;// 进度条
	int downFileSize, fileSize;// 已下载文件大小，文件总大小
	String fileName;// 文件名字
	public ProgressBar progressBar;
	private TextView updateBegin;
	private TextView updateCancel;
	TextView updateversion;
	TextView updatetitle;
	TextView updatemessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		// FEATURE_PROGRESS is requested before setContentView, which window features require.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.diyalertdialog);
		setProgressBarVisibility(false);
		this.updateBegin = (TextView) findViewById(R.id.updatebegin);
		this.updateCancel = (TextView) findViewById(R.id.updatecancel);
		// 获取相应控件
		m_ProgressBar = (ProgressBar) this.findViewById(R.id.jindutiao);
		m_TextView = (TextView) this.findViewById(R.id.jindu);
		this.updateversion = (TextView) this.findViewById(R.id.updateversion);
		this.updatetitle = (TextView) this.findViewById(R.id.updatetitle);
		this.updatemessage = (TextView) this.findViewById(R.id.updatemessage);
		updateversion.setText("当前版本:"+Constants.VERSIONCODE+"\n最新版本:"+Constants.iyitui.version);
		// Pieces are separated by "&", and the last piece is not shown. For example, "a&b&c"
		// displays a and b, each followed by a blank line.
		String[]ms=Constants.iyitui.downloadMessage.split("&");
		StringBuffer s=new StringBuffer();
		for(int i=0;i<ms.length-1;i++){
			s.append(ms[i]+"\n\n");
		}
		updatemessage .setText(s.toString());
		updateBegin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 开始下载
				setProgressBarVisibility(true);
				Thread thread = new Thread() {
					public void run() {
						try {
							// 获取SD卡路径
							String path = Environment.getExternalStorageDirectory()
									.getAbsolutePath() + File.separator;
							// An IOException, which includes the zero-length check in
							// downLoadFile, reaches the handler as code -1 with its message. A
							// ClientProtocolException is caught first and only printed.
							downLoadFile(Constants.iyitui.downloadPath,path);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							// 出错时提示
							Message msg = handler.obtainMessage(-1);
							msg.getData().putString("error", e.getMessage());
							handler.sendMessage(msg);
						}
					};
				};
				thread.start();
			}
		});
		
		this.updateCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UpdateActivity.this.finish();
			}
		});
	}
	/**
	 * Code 0 sets the bar maximum and then falls through to 1. The percentage multiplies by 100L
	 * so large sizes do not overflow int; for example, 512000 of 1024000 bytes gives 50. fileSize
	 * is always positive here, because downLoadFile throws before sending 0 or 1 when it is not.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					m_ProgressBar.setMax(fileSize);
					// 设置最大值后同样刷新进度
				case 1:
					m_ProgressBar.setProgress(downFileSize);
					int count = (int) ((downFileSize * 100L) / fileSize);
					m_TextView.setText("当前下载进度为" + count+"%");
					break;
				case 2:
					m_TextView.setText("文件下载完成");
					m_ProgressBar.setVisibility(View.GONE);
					Toast.makeText(UpdateActivity.this, "文件下载完成", Toast.LENGTH_LONG).show();
					// Uses the fileName set by downLoadFile and the same storage root the file was
					// written to, and opens it with the package-archive MIME type.
					Intent i = new Intent(Intent.ACTION_VIEW);   
					String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName;
					i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
					startActivity(i); 
					UpdateActivity.this.finish();
					break;
				case -1:
					String error = msg.getData().getString("error");
					Toast.makeText(UpdateActivity.this, error, Toast.LENGTH_LONG).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * A fresh Message is built for every call, because a Message instance cannot be queued twice.
	 */
	public void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	/**
	 * The file name is the text after the last "/" in the URL; for example, ".../app.apk" gives
	 * "app.apk". A content length of 0 or less, which includes -1 for unknown, throws before any
	 * file is created. Data is copied in 1024-byte chunks, with one progress message per chunk,
	 * and code 2 is sent once the output is closed.
	 */
	public void downLoadFile(String url, String path) throws IOException {
		// 获得文件名
		fileName = url.substring(url.lastIndexOf("/") + 1);
		URL strUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) strUrl.openConnection();
		InputStream input = conn.getInputStream();
		// 获取文件大小
		fileSize = conn.getContentLength();
		if (fileSize <= 0) {
			throw new IOException("获取文件出错");
		}
		if (input == null) {
			throw new RuntimeException("stream is null");
		}

		// Any existing file with the same name in that folder is replaced.
		final FileOutputStream out = new FileOutputStream(path + fileName);
		byte[] buffer = new byte[1024];
		int readNum = 0;
		System.out.println(path + "path........");
		downFileSize = 0;
		sendMsg(0);
		while ((readNum = input.read(buffer)) != -1) {
			out.write(buffer, 0, readNum);
			downFileSize = downFileSize + readNum;
			sendMsg(1);
		}
		out.close();
		sendMsg(2);
		try {
			input.close();
		} catch (Exception e) {
			Log.e("tag", "error是:" + e.getMessage(), e);
		}
	}
}
