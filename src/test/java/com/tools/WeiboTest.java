package com.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.garnevex.PhotoActivityDown;
import com.garnevex.ServerCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest extends ServerCase {
	/** The download ranking, noting what the sender reports back first. */
	public static class Sharing extends PhotoActivityDown {
		Integer reported;

		@Override
		protected void OnSendCallBack(int iValue) {
			if (reported == null) {
				reported = iValue;
			}
			super.OnSendCallBack(iValue);
		}
	}

	private Sharing a;

	@Before
	public void openRanking() {
		start();
		a = Robolectric.buildActivity(Sharing.class, new Intent().putExtra("cmd", "down")).setup().get();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void choose(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shareAuthorisesPostsFollowsAndReuseTheAccount() throws Exception {
		for (int type : new int[] {CSender.__kSendTypeQQ, CSender.__kSendTypeSina}) {
			a.reported = null;
			a.SendWeibo("好图", type);
			choose(DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
			ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(WBSender_SenderActivity.class.getName(), ask.intent.getComponent().getClassName());
			assertTrue(ask.intent.getStringExtra(CSender.BUNDER_NAME_VERIFYURL).contains("oauth_token="));

			WBSender_SenderActivity web = Robolectric.buildActivity(WBSender_SenderActivity.class, ask.intent).setup().get();
			WebView view = (WebView) web.m_MainLayout.getChildAt(0);
			String page = "http://" + Uri.parse(ask.intent.getStringExtra(CSender.BUNDER_NAME_VERIFYURL)).getHost() + "/login";
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page);
			assertEquals(page, shadowOf(view).getLastLoadedUrl());
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/");
			assertNotEquals("http://elsewhere.example/", shadowOf(view).getLastLoadedUrl());
			assertTrue(web.CheckURL("http://localhost/back?oauth_verifier=123456"));
			shadowOf(a).receiveResult(ask.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
			waitFor(() -> a.reported != null);
			assertEquals(Integer.valueOf(0), a.reported);
			assertTrue(Util.getSettingsparamsByString(a, "SNSConfig").contains("<Type>" + type + "</Type>"));

			a.reported = null;
			a.SendWeibo("再来", type);
			choose(DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> a.reported != null);
			assertEquals(Integer.valueOf(0), a.reported);
			assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
		}
		assertEquals(4, a.m_pSender.m_sQQFollowList.size());
		assertEquals(4, a.m_pSender.m_sSinaFollowList.size());
	}

	@Test
	public void cancelInTheChooserReportsBack() throws Exception {
		a.SendWeibo("好图");
		choose(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> a.reported != null);
		assertEquals(Integer.valueOf(-2), a.reported);
	}
}
