package com.garnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.TextView;

import com.tools.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RankingTest extends ServerCase {
	private Activity ranking;

	@Before
	public void startApp() {
		ask("cmd=reg&userName=ann&ps=pw1&email=a@b.c");
		start();
	}

	/** Opens the ranking as the hot list does and taps the first of the five. */
	private TextView tapFirst(Class<? extends Activity> type, String cmd) {
		ranking = open(type, new Intent().putExtra("cmd", cmd));
		TextView top = (TextView) ranking.findViewById(10001);
		top.performClick();
		return top;
	}

	@Test
	public void likeCountsOne() {
		logIn("ann", "pw1");
		assertEquals("赞     |     1", tapFirst(PhotoActivityZan.class, "zan").getText().toString());
		assertTrue(ask("cmd=zans").startsWith("[{\"id\":10001,\"count\":1,"));
	}

	@Test
	public void dislikeCountsOne() {
		logIn("ann", "pw1");
		assertEquals("踩     |     1", tapFirst(PhotoActivityCai.class, "cai").getText().toString());
		assertTrue(ask("cmd=cais").startsWith("[{\"id\":10001,\"count\":1,"));
	}

	@Test
	public void downloadCountsOneAndSavesThePicture() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn("ann", "pw1");
		Util.setSettingsparamsByInt(app, "yidou", 10);
		assertEquals("下载     |     1", tapFirst(PhotoActivityDown.class, "down").getText().toString());
		assertEquals("图片已保存在sdcard/yitu/文件夹下", toast());
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "yitu").list().length);
		assertTrue(ask("cmd=downs").startsWith("[{\"id\":10001,\"count\":1,"));
	}

	@Test
	@Config(shadows = WallpaperShadow.class)
	public void wallpaperCountsOneAndSetsIt() {
		logIn("ann", "pw1");
		assertEquals("壁纸     |     1", tapFirst(PhotoActivityBizhi.class, "bizhi").getText().toString());
		assertEquals("设置桌面壁纸成功", toast());
		assertTrue(isColour(Color.BLUE, new BitmapDrawable(WallpaperShadow.wallpaper)));
		assertTrue(ask("cmd=bizhis").startsWith("[{\"id\":10001,\"count\":1,"));
	}

	@Test
	public void aTapSendsNothingLoggedOutOrWithoutBeans() {
		String[][] screens = {{"zan", "zans"}, {"cai", "cais"}, {"down", "downs"}, {"bizhi", "bizhis"}};
		Class<?>[] types = {PhotoActivityZan.class, PhotoActivityCai.class, PhotoActivityDown.class,
				PhotoActivityBizhi.class};
		for (int i = 0; i < types.length; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) types[i];
			tapFirst(type, screens[i][0]);
			assertEquals(LoginActivity.class.getName(), next(ranking).getComponent().getClassName());
			assertTrue(ask("cmd=" + screens[i][1]).startsWith("[{\"id\":10001,\"count\":0,"));
		}
		logIn("ann", "pw1");
		tapFirst(PhotoActivityDown.class, "down");
		assertEquals(null, next(ranking));
		assertTrue(ask("cmd=downs").startsWith("[{\"id\":10001,\"count\":0,"));
	}
}
