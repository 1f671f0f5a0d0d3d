/*
 * Checks the photo upload screen, the single-picture screen and the user's own photo list under
 * Robolectric against the ServerCase server. Before each test, external storage is mounted, ann is
 * registered and marked logged in, and the start screen is opened. upload() puts pictures on the
 * server directly, so list tests know their numbers and colours. Those numbers also serve as the
 * image view ids in the list.
 */
package com.garnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.LocalHttpClient;
import com.tools.Constants;
import com.tools.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends ServerCase {

	@Before
	public void logInAnn() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ask("cmd=reg&userName=ann&ps=pw1&email=a@b.c");
		logIn("ann", "pw1");
		start();
	}

	/** Uploads a solid picture as ann's, the way the upload screen does; gives its number. */
	private int upload(int colour) throws Exception {
		// The server names the photo "yitu" plus a number, so a name such as "yitu10006" gives
		// 10006. The 20×20 bitmap is then posted under that name.
		String name = ask("cmd=upphoto&feeling=f&style=img2&pos=p&userName=ann");
		Bitmap bp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bp.eraseColor(colour);
		LocalHttpClient.httpPostFile(Constants.SERVER_ADDRESS + "tom/servlet/yitu?image=true&cmd=saveUserImageDo&photoname=" + name, bp);
		return Integer.parseInt(name.substring(4));
	}

	@Test
	public void uploadSendsPictureTextPlaceAndCategory() throws Exception {
		ActivityController<UpPhotoActivity> c = Robolectric.buildActivity(UpPhotoActivity.class).setup();
		UpPhotoActivity up = c.get();
		// Pressing upload with no picture only shows a toast.
		click(up, R.id.upok);
		assertEquals("请选择图片", toast());
		click(up, R.id.myphotoadd);
		pick(up, Color.BLUE);
		settle();
		click(up, R.id.myphotoadd);
		// A picker result with no data leaves the preview with no bitmap.
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertNull(((BitmapDrawable) ((ImageView) up.findViewById(R.id.choosenphoto)).getDrawable()).getBitmap());
		click(up, R.id.myphotoadd);
		pick(up, Color.BLUE);
		settle();
		click(up, R.id.upok);
		assertEquals("请选择图片分类", toast());

		click(up, R.id.myphotofeelingadd);
		assertEquals(UpFeelingActivity.class.getName(), next(up).getComponent().getClassName());
		// The feeling text carries & and %, which must survive the query string unchanged.
		fill(open(UpFeelingActivity.class, new Intent()), "确定", "好吃的面&100%");
		click(up, R.id.upposadd);
		assertEquals(UpPositionActivity.class.getName(), next(up).getComponent().getClassName());
		fill(open(UpPositionActivity.class, new Intent()), "确定", "北京");
		// Pausing and resuming marks the filled feeling and place with "OK".
		c.pause().resume();
		assertEquals("OK", ((TextView) up.findViewById(R.id.myphotofeelingjia)).getText().toString());
		assertEquals("OK", ((TextView) up.findViewById(R.id.upposjia)).getText().toString());
		// The third category button shows 美食 on screen and is sent as "food".
		click(up, R.id.style3);
		assertEquals("美食", ((TextView) up.findViewById(R.id.upStyleadd)).getText().toString());

		click(up, R.id.upok);
		settle();
		assertTrue(up.isFinishing());
		String mine = ask("cmd=getUserPhotoInfo&userName=ann");
		assertTrue(mine, mine.contains("\"style\":\"food\",\"feeling\":\"好吃的面&100%\""));
		assertTrue(mine.contains("\"pos\":\"北京\""));
		// The server's food count reads 3 after this upload.
		assertTrue(ask("cmd=init").contains("\"foodtotal\":3"));
	}

	@Test
	public void onePhotoShowsTheNumberedPhotoOrTheDraft() throws Exception {
		SinglePhotoShowActivity one = open(SinglePhotoShowActivity.class, new Intent().putExtra("cmd", "10005"));
		settle();
		ImageView img = (ImageView) one.findViewById(R.id.singlephotoshowimg);
		// Photo 10005 arrives from the server as a solid colour close to rgb(255, 200, 0).
		assertTrue(isColour(Color.rgb(255, 200, 0), img.getDrawable()));

		UpPhotoActivity up = open(UpPhotoActivity.class, new Intent());
		click(up, R.id.myphotoadd);
		pick(up, Color.GREEN);
		settle();
		// Tapping the preview opens the single view with cmd "1", which shows the very same draft
		// bitmap object.
		click(up, R.id.choosenphoto);
		Intent show = next(up);
		assertEquals("1", show.getStringExtra("cmd"));
		img = (ImageView) open(SinglePhotoShowActivity.class, show).findViewById(R.id.singlephotoshowimg);
		assertSame(Constants.upphotoinfo.bp, ((BitmapDrawable) img.getDrawable()).getBitmap());
	}

	@Test
	public void myPhotosListOpenDeleteAndShowANewUpload() throws Exception {
		int first = upload(Color.RED);
		int second = upload(Color.BLUE);
		ActivityController<MyPhotoActivity> c = Robolectric.buildActivity(MyPhotoActivity.class).setup();
		MyPhotoActivity a = c.get();
		// A progress dialog with this message is open while the list loads.
		assertEquals("读取旅行数据...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		settle();
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.myhomephotolinearLayout);
		assertEquals(2, rows.getChildCount());
		// Loading the list also stores the photo count as lxcount.
		assertEquals(2, Util.getSettingsparamsByInt(app, "lxcount"));
		assertTrue(isColour(Color.RED, ((ImageView) a.findViewById(first)).getDrawable()));
		assertTrue(isColour(Color.BLUE, ((ImageView) a.findViewById(second)).getDrawable()));

		// Tapping a picture opens the single view with its number as cmd.
		a.findViewById(second).performClick();
		assertEquals(String.valueOf(second), next(a).getStringExtra("cmd"));

		View row = (View) a.findViewById(first).getParent();
		// A long press on a row asks to delete. Confirming runs while the server is held;
		// afterwards the row is hidden and the server no longer lists that photo.
		row.performLongClick();
		busy(() -> {
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		});
		settle();
		assertEquals(View.GONE, row.getVisibility());
		String mine = ask("cmd=getUserPhotoInfo&userName=ann");
		assertFalse(mine.contains("yitu" + first));
		assertTrue(mine.contains("yitu" + second));

		int third = upload(Color.GREEN);
		// Resuming the list reloads it, so the third upload appears as a third row.
		busy(() -> c.pause().resume());
		settle();
		assertEquals(3, rows.getChildCount());
		assertTrue(isColour(Color.GREEN, ((ImageView) a.findViewById(third)).getDrawable()));
	}
}
