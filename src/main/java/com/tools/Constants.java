/*
 * Holds the server address and paths, plus static state shared between screens. That state is the
 * init data, the upload draft, the start screen's picture queue and the display.
 */
package com.tools;

import android.graphics.Bitmap;
import android.view.Display;

import com.garnevex.bean.InitYituInfo;
import com.garnevex.bean.UpPhotoInfo;

import java.util.ArrayList;

public class Constants {
	/**
	 * 服务器地址，以"/"结尾
	 */
	public static String SERVER_ADDRESS = "http://localhost:8080/";
	/**
	 * Ends with "?" so a query follows directly: SERVER_ADDRESS + yituCmdPath + "cmd=init".
	 */
	public static final String yituCmdPath = "tom/servlet/yitu?";
	/**
	 * 版本号，与AndroidManifest的versionCode一致
	 */
	public static final String VERSIONCODE = "1";
	/**
	 * 首页预先载入的图片张数
	 */
	public static final int huancuntupian = 3;

	public static InitYituInfo iyitui = new InitYituInfo();
	public static UpPhotoInfo upphotoinfo = new UpPhotoInfo();
	public static ArrayList<Bitmap> bmImg = new ArrayList<Bitmap>();
	public static Display DM;

	public static String netState;
	public static boolean ISNETOK = false;
}
