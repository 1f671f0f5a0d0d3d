/*
 * Runs the login, registration, home, motto, avatar and password screens under Robolectric against
 * the server ServerCase starts. Each test checks the toast, the saved settings, the next screen
 * opened and what the server then holds. Steps that reach the server run inside busy, so the main
 * thread must not wait on it, and settle lets background results arrive.
 */
package com.garnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerCase {

	/**
	 * Fills name and password, presses the login button and waits for the reply to be handled. The
	 * activity is returned so a test can see what it started.
	 */
	private LoginActivity login(String name, String ps) throws Exception {
		LoginActivity a = open(LoginActivity.class, new Intent());
		busy(() -> fill(a, "登录", name, ps));
		settle();
		return a;
	}

	@Test
	public void logInSavesTheUserAndOpensMyHome() throws Exception {
		// Ann is registered directly on a fresh server, and her saved id is expected to be 1.
		ask("cmd=reg&userName=ann&ps=pw1&email=a@b.c");
		LoginActivity a = login("ann", "pw1");
		assertEquals(MyhomeActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("ann", Util.getSettingsparamsByString(app, "userName"));
		assertEquals("pw1", Util.getSettingsparamsByString(app, "ps"));
		assertEquals(1, Util.getSettingsparamsByInt(app, "id"));
		assertTrue(a.isFinishing());
		MyhomeActivity home = open(MyhomeActivity.class, new Intent());
		assertEquals(255, ((ColorDrawable) home.findViewById(R.id.myphoto).getBackground()).getAlpha());
	}

	@Test
	public void logInSaysWhatIsWrong() throws Exception {
		login("ann", "");
		assertEquals("请填写完整资料", toast());
		LoginActivity a = login("nobody", "pw");
		assertEquals("未找到该用户", toast());
		// With the server stopped, the login request fails and shows the connection toast.
		server.stop();
		login("ann", "pw1");
		assertEquals("连接服务器失败，请稍候再试。", toast());
		// a is the screen that met the unknown user; it opened nothing, and no name was ever
		// saved.
		assertNull(next(a));
		assertEquals("", Util.getSettingsparamsByString(app, "userName"));
	}

	@Test
	public void registerSavesTheUserAndOpensMyHome() throws Exception {
		RegActivity a = open(RegActivity.class, new Intent());
		busy(() -> fill(a, "提交注册", "bob", "pw2", "bob@b.c"));
		settle();
		assertEquals(MyhomeActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("bob", Util.getSettingsparamsByString(app, "userName"));
		assertEquals(10, Util.getSettingsparamsByInt(app, "yidou"));
		assertTrue(ask("cmd=login&userName=bob&ps=pw2").contains("\"name\":\"bob\""));
	}

	@Test
	public void registerSaysWhatIsWrong() throws Exception {
		RegActivity a = open(RegActivity.class, new Intent());
		// A Chinese user name is refused on the screen itself; only English letters and digits
		// pass.
		fill(a, "提交注册", "鲍勃", "pw", "b@b.c");
		assertEquals("只支持英文和数字", toast());
		fill(a, "提交注册", "bob", "", "b@b.c");
		assertEquals("请填写完整资料", toast());
		// Registering bob directly makes the screen's later attempt a duplicate.
		ask("cmd=reg&userName=bob&ps=x&email=x");
		fill(a, "提交注册", "bob", "pw", "b@b.c");
		settle();
		assertEquals("用户名已存在", toast());
		server.stop();
		fill(a, "提交注册", "cat", "pw", "c@b.c");
		settle();
		assertEquals("连接服务器失败，请稍候再试。", toast());
		assertNull(next(a));
	}

	@Test
	public void myHomeShowsTheUserAndLogsOut() {
		// logIn only writes the name and password settings; nothing is sent.
		logIn("ann", "pw1");
		Util.setSettingsparamsByInt(app, "lxcount", 4);
		Util.setSettingsparamsByString(app, "favtext", "hello");
		MyhomeActivity a = open(MyhomeActivity.class, new Intent());
		assertEquals("ann", ((TextView) a.findViewById(R.id.myhomename)).getText().toString());
		assertEquals("4", ((TextView) a.findViewById(R.id.lxcount)).getText().toString());
		assertEquals("hello", ((TextView) a.findViewById(R.id.aboutme)).getText().toString());
		// Change-user asks for confirmation. Confirming clears the saved name and password and
		// opens login.
		click(a, R.id.changeuser);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("", Util.getSettingsparamsByString(app, "userName"));
		assertEquals("", Util.getSettingsparamsByString(app, "ps"));
	}

	@Test
	public void mottoIsUploadedOnceAndShownToOthers() throws Exception {
		// The motto holds spaces, &, %, #, ?, + and ~, which would break a raw query string, so it
		// tests the placeholder encoding round trip through the server.
		String motto = "我 爱 & 100% #1? a+b~";
		ask("cmd=reg&userName=ann&ps=pw1&email=a@b.c");
		avatar("ann", Color.GREEN);
		logIn("ann", "pw1");
		// The home screen is kept as a controller so pausing and resuming it can send the saved
		// motto.
		ActivityController<MyhomeActivity> home = Robolectric.buildActivity(MyhomeActivity.class).setup();
		click(home.get(), R.id.aboutmeadd);
		assertEquals(AboutmeActivity.class.getName(), next(home.get()).getComponent().getClassName());
		AboutmeActivity about = open(AboutmeActivity.class, new Intent());
		fill(about, "确定", motto);
		assertTrue(about.isFinishing());
		busy(() -> home.pause().resume());
		settle();
		assertEquals("格言上传成功", toast());
		assertEquals(motto, ((TextView) home.get().findViewById(R.id.aboutme)).getText().toString());
		assertEquals(0, Util.getSettingsparamsByInt(app, "changefav"));

		start();
		OtherUserListActivity others = open(OtherUserListActivity.class, new Intent());
		settle();
		// Another user's list shows the motto decoded back to its original text.
		assertNotNull(byText(others.findViewById(R.id.otheruserlist), motto));
	}

	@Test
	public void avatarIsUploadedAndShown() throws Exception {
		ask("cmd=reg&userName=ann&ps=pw1&email=a@b.c");
		logIn("ann", "pw1");
		MyhomeActivity a = open(MyhomeActivity.class, new Intent());
		click(a, R.id.userlogo);
		// Picking and waiting happen while the server is held, so the upload must run off the main
		// thread.
		busy(() -> {
			pick(a, 0xff00ff00);
			settle();
		});
		settle();
		assertEquals("头像上传成功", toast());
		String logopath = Util.getSettingsparamsByString(app, "logopath");
		assertTrue(ask("cmd=otheruserlist").contains(logopath));
		ImageView logo = (ImageView) a.findViewById(R.id.userlogo);
		assertTrue(isColour(0xff00ff00, logo.getDrawable()));

		// With the server stopped, a second upload shows the busy toast and closes its progress
		// dialog.
		server.stop();
		click(a, R.id.userlogo);
		pick(a, 0xff0000ff);
		settle();
		assertEquals("服务器忙，请稍候再试。", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void changePasswordSavesTheNewOne() throws Exception {
		ask("cmd=reg&userName=ann&ps=pw1&email=a@b.c");
		logIn("ann", "pw1");
		ChangePSActivity a = open(ChangePSActivity.class, new Intent());
		// New passwords that differ are refused on the screen.
		fill(a, "提交修改", "pw1", "new1", "new2");
		assertEquals("请填写完整资料", toast());
		// A wrong old password is refused by the server and the screen opens nothing.
		fill(a, "提交修改", "bad", "new1", "new1");
		settle();
		assertEquals("旧密码不正确", toast());
		assertNull(next(a));
		// On success the new password is saved locally and the server accepts it at login.
		busy(() -> fill(a, "提交修改", "pw1", "new1", "new1"));
		settle();
		assertEquals("修改成功", toast());
		assertEquals("new1", Util.getSettingsparamsByString(app, "ps"));
		assertEquals(MyhomeActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(ask("cmd=login&userName=ann&ps=new1").contains("\"name\":\"ann\""));
	}
}
