package com.garnevex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.net.LocalHttpClient;

import com.tools.Constants;
import com.tools.Util;
import com.garnevex.bean.InitYituInfo;
import com.garnevex.bean.UpPhotoInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import yituserver.YituServer;

/** Starts the stand-in server on a free loopback port and points the app at it. */
public abstract class ServerCase {
	protected YituServer server;
	protected Application app;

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

	/** The view whose text is that word, or null. */
	protected static View byText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = byText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Types the texts into the screen's input boxes, in order, and presses the word. */
	protected static void fill(Activity a, String button, String... texts) {
		ViewGroup root = (ViewGroup) a.findViewById(android.R.id.content);
		List<EditText> boxes = new ArrayList<EditText>();
		collect(root, boxes);
		for (int i = 0; i < texts.length; i++) {
			boxes.get(i).setText(texts[i]);
		}
		byText(root, button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void collect(View v, List<EditText> boxes) {
		if (v instanceof EditText) {
			boxes.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), boxes);
			}
		}
	}

	/** Asks the stand-in server directly, as the app would. */
	protected static String ask(String query) {
		return LocalHttpClient.httpGet(Constants.SERVER_ADDRESS + Constants.yituCmdPath + query, null);
	}

	/** Gives the user an avatar of that colour, as the avatar screen uploads it. */
	protected static void avatar(String name, int colour) throws Exception {
		String logo = ask("cmd=upuserlogo&userName=" + name);
		Bitmap bp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bp.eraseColor(colour);
		LocalHttpClient.httpPostFile(Constants.SERVER_ADDRESS + "tom/servlet/yitu?image=true&cmd=saveUserlogoDo&photoname=" + logo, bp);
	}

	/** Answers the screen's image picker with a solid picture of that colour. */
	protected void pick(Activity a, int colour) {
		Bitmap bp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bp.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bp.compress(Bitmap.CompressFormat.PNG, 100, out);
		Uri uri = Uri.parse("content://pictures/" + colour);
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(out.toByteArray()));
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Whether the middle of the picture is that colour, give or take JPEG's rounding. */
	protected static boolean isColour(int colour, Drawable d) {
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(p) - Color.red(colour)) < 8 && Math.abs(Color.green(p) - Color.green(colour)) < 8
				&& Math.abs(Color.blue(p) - Color.blue(colour)) < 8;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until what background threads post has arrived. */
	protected void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Takes the step while the server holds its answers back, and fails if the step waited for
	 * them: a screen asks the server from a thread of its own, never from the main thread.
	 */
	protected void busy(Step step) throws Exception {
		long begin = System.currentTimeMillis();
		synchronized (server) {
			step.run();
		}
		assertTrue("the main thread waited for the server", System.currentTimeMillis() - begin < 5000);
	}

	protected interface Step {
		void run() throws Exception;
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
