package com.garnevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tools.Constants;
import com.tools.Util;
import com.garnevex.bean.InitYituInfo;
import com.garnevex.bean.UpPhotoInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import yituserver.YituServer;

/** Starts the stand-in server on a free loopback port and points the app at it. */
public abstract class ServerCase {
	protected YituServer server;
	protected Context app;

	@Before
	public void startServer() throws Exception {
		server = new YituServer(0, 1);
		Constants.SERVER_ADDRESS = "http://127.0.0.1:" + server.getPort() + "/";
		Constants.iyitui = new InitYituInfo();
		Constants.upphotoinfo = new UpPhotoInfo();
		Constants.bmImg.clear();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected yitu start() {
		return Robolectric.buildActivity(yitu.class).setup().get();
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected void logIn(String name, String ps) {
		Util.setSettingsparamsByString(app, "userName", name);
		Util.setSettingsparamsByString(app, "ps", ps);
	}

	/** Runs the main looper until what background threads post has arrived. */
	protected void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}
}
