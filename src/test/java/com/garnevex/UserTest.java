package com.garnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserTest extends ServerCase {

	@Before
	public void twoUsersWithAvatars() throws Exception {
		ask("cmd=reg&userName=ann&ps=pw1&email=a@b.c");
		ask("cmd=reg&userName=bob&ps=pw2&email=b@b.c");
		avatar("ann", Color.GREEN);
		avatar("bob", Color.BLUE);
		start();
	}

	@Test
	public void popularUsersShowAvatarsThreeARowWithMottos() throws Exception {
		ask("cmd=zanguest&userName=ann&guestuserID=2");
		ask("cmd=upfavtext&userName=bob&favtext=hi");
		OtherUserListActivity a = open(OtherUserListActivity.class, new Intent());
		settle();
		LinearLayout list = (LinearLayout) a.findViewById(R.id.otheruserlist);
		assertEquals(2, list.getChildCount());
		LinearLayout firstRow = (LinearLayout) list.getChildAt(0);
		assertEquals(2, firstRow.getChildAt(0).getId());
		assertTrue(isColour(Color.BLUE, ((ImageView) a.findViewById(2)).getDrawable()));
		assertTrue(isColour(Color.GREEN, ((ImageView) a.findViewById(1)).getDrawable()));
		assertNotNull(byText(firstRow, "hi"));
		a.findViewById(2).performClick();
		assertEquals("2", next(a).getStringExtra("userID"));
	}

	@Test
	public void oneUserShowsPhotosAndTheHeartLikesThatUser() throws Exception {
		String photo = ask("cmd=upphoto&feeling=f&style=food&pos=p&userName=ann").substring(4);
		ask("cmd=saveUserImageDo&image=true&photoname=yitu" + photo);
		OtherUserDetailActivity a = open(OtherUserDetailActivity.class, new Intent().putExtra("userID", "1"));
		settle();
		LinearLayout main = (LinearLayout) a.findViewById(R.id.otheruserdetail);
		assertEquals(2, main.getChildCount());
		assertNotNull(byText(main, "ann"));
		assertNotNull(byText(main, "0"));
		assertTrue(isColour(Color.GREEN, ((ImageView) a.findViewById(1)).getDrawable()));
		a.findViewById(Integer.parseInt(photo)).performClick();
		assertEquals(photo, next(a).getStringExtra("cmd"));

		a.findViewById(2).performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(ask("cmd=otheruserDetail&guestuserID=1").contains("\"userzan\":0"));

		logIn("bob", "pw2");
		busy(() -> a.findViewById(2).performClick());
		settle();
		assertNotNull(byText(main, "1"));
		assertTrue(ask("cmd=otheruserDetail&guestuserID=1").contains("\"userzan\":1"));
		assertTrue(ask("cmd=otheruserDetail&guestuserID=2").contains("\"userzan\":0"));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void popularUsersAndOneUserSayWhenTheServerIsDown() throws Exception {
		server.stop();
		open(OtherUserListActivity.class, new Intent());
		settle();
		assertEquals("连接服务器失败，请稍候再试。", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		open(OtherUserDetailActivity.class, new Intent().putExtra("userID", "1"));
		settle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void storyListOpens() {
		StoryListActivity a = open(StoryListActivity.class, new Intent());
		assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
	}
}
