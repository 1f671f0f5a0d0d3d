/*
 * Checks the four ranking screens: like, dislike, download and wallpaper. Opening one lists photos
 * from the server; tapping an entry raises that photo's count on the server and performs the
 * screen's action. Each test starts with ann registered and the start screen opened, and each
 * screen gets its kind through the cmd extra. answering() puts a server with one fixed reply in
 * front, so short or malformed lists can be opened.
 */
package com.garnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tools.Constants;
import com.tools.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RankingTest extends ServerCase {
	/**
	 * Set by tap so a test can check what the last screen started.
	 */
	private Activity ranking;

	@Before
	public void startApp() {
		ask("cmd=reg&userName=ann&ps=pw1&email=a@b.c");
		start();
	}

	/** Opens the ranking as the hot list does and taps the entry of that photo. */
	private TextView tap(Class<? extends Activity> type, String cmd, int photo) throws Exception {
		// Setup and the tap both run while the server is held, so the screen must fetch and send
		// from its own threads. The entry is found by using the photo number as its view id.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, new Intent().putExtra("cmd", cmd));
		busy(() -> c.setup());
		settle();
		ranking = c.get();
		TextView top = (TextView) ranking.findViewById(photo);
		busy(() -> top.performClick());
		settle();
		return top;
	}

	/** Points the app at a server that answers every request with that text. */
	private static HttpServer answering(String reply) throws Exception {
		// Port 0 takes a free loopback port, and every path gets status 200 with the reply's UTF-8
		// bytes. The new SERVER_ADDRESS lasts until the next test's setup sets it again.
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", ex -> {
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		Constants.SERVER_ADDRESS = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
		return s;
	}

	@Test
	public void likeCountsOne() throws Exception {
		logIn("ann", "pw1");
		// The entry reads the word, five spaces, a bar, five spaces and the count.
		assertEquals("赞     |     1", tap(PhotoActivityZan.class, "zan", 10001).getText().toString());
		assertTrue(ask("cmd=zans").startsWith("[{\"id\":10001,\"count\":1,"));
	}

	@Test
	public void dislikeCountsOne() throws Exception {
		logIn("ann", "pw1");
		assertEquals("踩     |     1", tap(PhotoActivityCai.class, "cai", 10001).getText().toString());
		assertTrue(ask("cmd=cais").startsWith("[{\"id\":10001,\"count\":1,"));
	}

	@Test
	public void downloadCountsOneAndSavesThePicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn("ann", "pw1");
		// Downloading needs yidou, and 10 covers this one download.
		Util.setSettingsparamsByInt(app, "yidou", 10);
		assertEquals("下载     |     1", tap(PhotoActivityDown.class, "down", 10002).getText().toString());
		assertEquals("图片已保存在sdcard/yitu/文件夹下", toast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "yitu").listFiles();
		assertEquals(1, saved.length);
		// One file is saved under sdcard/yitu, and it decodes to the photo's cyan.
		assertTrue(isColour(Color.CYAN, new BitmapDrawable(BitmapFactory.decodeFile(saved[0].getPath()))));
		assertTrue(ask("cmd=downs").startsWith("[{\"id\":10002,\"count\":1,"));
	}

	@Test
	@Config(shadows = WallpaperShadow.class)
	public void wallpaperCountsOneAndSetsIt() throws Exception {
		logIn("ann", "pw1");
		assertEquals("壁纸     |     1", tap(PhotoActivityBizhi.class, "bizhi", 10001).getText().toString());
		assertEquals("设置桌面壁纸成功", toast());
		// The bitmap held by WallpaperShadow must be photo 10001's blue.
		assertTrue(isColour(Color.BLUE, new BitmapDrawable(WallpaperShadow.wallpaper)));
		assertTrue(ask("cmd=bizhis").startsWith("[{\"id\":10001,\"count\":1,"));
	}

	@Test
	public void aTapSendsNothingLoggedOutOrWithoutBeans() throws Exception {
		String[][] screens = {{"zan", "zans"}, {"cai", "cais"}, {"down", "downs"}, {"bizhi", "bizhis"}};
		Class<?>[] types = {PhotoActivityZan.class, PhotoActivityCai.class, PhotoActivityDown.class,
				PhotoActivityBizhi.class};
		for (int i = 0; i < types.length; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) types[i];
			tap(type, screens[i][0], 10001);
			// Logged out, each tap opens login and the server count stays 0.
			assertEquals(LoginActivity.class.getName(), next(ranking).getComponent().getClassName());
			assertTrue(ask("cmd=" + screens[i][1]).startsWith("[{\"id\":10001,\"count\":0,"));
		}
		logIn("ann", "pw1");
		tap(PhotoActivityDown.class, "down", 10001);
		// Logged in but with no yidou saved, a download tap opens nothing and sends nothing.
		assertEquals(null, next(ranking));
		assertTrue(ask("cmd=downs").startsWith("[{\"id\":10001,\"count\":0,"));
	}

	@Test
	@Config(shadows = WallpaperShadow.class)
	public void aShortOrBrokenListShowsWhatThereIs() throws Exception {
		String[] cmds = {"zan", "cai", "down", "bizhi"};
		String[] words = {"赞", "踩", "下载", "壁纸"};
		Class<?>[] types = {PhotoActivityZan.class, PhotoActivityCai.class, PhotoActivityDown.class,
				PhotoActivityBizhi.class};
		// One entry for photo 7 with count 3. "<html>" is not JSON at all, yet every screen must
		// still open.
		String one = "[{\"id\":1,\"count\":3,\"photoID\":7,\"time\":\"t\",\"photoPath\":\"\",\"style\":\"food\"}]";
		for (String reply : new String[] {one, "<html>"}) {
			HttpServer s = answering(reply);
			for (int i = 0; i < types.length; i++) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) types[i];
				Activity a = open(type, new Intent().putExtra("cmd", cmds[i]));
				settle();
				// Comparing references works because reply comes from the same array that holds
				// one.
				if (reply == one) {
					assertEquals(words[i] + "     |     3", ((TextView) a.findViewById(7)).getText().toString());
				}
			}
			// Stops at once so the next reply gets a server of its own.
			s.stop(0);
		}
	}
}
