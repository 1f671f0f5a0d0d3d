package com.garnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.Constants;
import com.tools.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerCase {
	static final int FOOD = Color.rgb(255, 200, 0), FOOD2 = Color.RED;

	private static void swipe(yitu a) {
		ImageView v = (ImageView) a.findViewById(R.id.view_bg1);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	private static boolean shows(yitu a, int colour) {
		return isColour(colour, ((ImageView) a.findViewById(R.id.view_bg1)).getDrawable());
	}

	@Test
	public void startLoadsInfoAndShowsPhotosOfTheStoredStyle() {
		Util.setSettingsparamsByString(app, "style", "food");
		yitu a = start();
		assertEquals(app, yitu.getApp());
		assertEquals("food", Constants.iyitui.imgStyle);
		assertEquals(2, Constants.iyitui.foodtotal);
		assertEquals(2, Constants.iyitui.mantotal);
		assertEquals(Constants.huancuntupian, Constants.bmImg.size());
		assertTrue(shows(a, FOOD));
		swipe(a);
		assertTrue(shows(a, FOOD2));
		assertEquals(Constants.huancuntupian, Constants.bmImg.size());
	}

	@Test
	public void buttonsOpenTheirScreens() {
		yitu a = start();
		click(a, R.id.lookaround);
		assertEquals(OtherUserListActivity.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.hotList);
		assertEquals(HotListActivity.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.wodezhuye);
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		logIn("ann", "pw1");
		click(a, R.id.wodezhuye);
		assertEquals(MyhomeActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void startWithoutServerSaysSoAndKeepsRunning() {
		server.stop();
		yitu a = start();
		assertEquals("连接服务器失败，请稍候再试。", toast());
		assertTrue(Constants.bmImg.isEmpty());
		swipe(a);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void newerVersionOpensUpdateThatDownloads() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.setVersion(2);
		start();
		Intent update = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		UpdateActivity u = open(UpdateActivity.class, update);
		assertEquals("当前版本:1\n最新版本:2", ((TextView) u.findViewById(R.id.updateversion)).getText().toString());
		assertEquals("伊图 2 版\n\n", ((TextView) u.findViewById(R.id.updatemessage)).getText().toString());
		click(u, R.id.updatebegin);
		settle();
		assertEquals("文件下载完成", ((TextView) u.findViewById(R.id.jindu)).getText().toString());
		File apk = new File(Environment.getExternalStorageDirectory(), "yitu.apk");
		assertTrue(apk.length() > 1000);
		assertEquals("file://" + apk.getAbsolutePath(), next(u).getData().toString());
		assertTrue(u.isFinishing());

		Constants.iyitui.downloadPath = Constants.SERVER_ADDRESS + "download/none";
		u = open(UpdateActivity.class, update);
		click(u, R.id.updatebegin);
		settle();
		assertTrue(toast().contains("download/none"));

		u = open(UpdateActivity.class, update);
		click(u, R.id.updatecancel);
		assertTrue(u.isFinishing());
	}

	@Test
	public void hotListShowsCountsAndAChosenCategoryShowsAfterSwipes() throws Exception {
		yitu a = start();
		ask("cmd=zan&userName=ann&style=food&photoId=10005");
		ActivityController<HotListActivity> c = Robolectric.buildActivity(HotListActivity.class);
		busy(() -> {
			c.setup();
			settle();
		});
		settle();
		HotListActivity h = c.get();
		assertEquals("1", ((TextView) h.findViewById(R.id.zanCount)).getText().toString());
		assertEquals("2", ((TextView) h.findViewById(R.id.foodCount)).getText().toString());
		click(h, R.id.zanHotBtn);
		Intent ranking = next(h);
		assertEquals(PhotoActivityZan.class.getName(), ranking.getComponent().getClassName());
		assertEquals("zan", ranking.getStringExtra("cmd"));

		click(h, R.id.foodStyle);
		Intent back = next(h);
		assertEquals(yitu.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(h.isFinishing());
		assertEquals("food", Util.getSettingsparamsByString(app, "style"));
		for (int i = 0; i < Constants.huancuntupian; i++) {
			assertTrue(!shows(a, FOOD));
			swipe(a);
		}
		assertTrue(shows(a, FOOD));
	}
}
