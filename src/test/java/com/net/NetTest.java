package com.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.garnevex.ServerCase;
import com.tools.Constants;
import com.tools.LocalMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NetTest extends ServerCase {

	@Test
	public void helpersCheckTheNetworkGetPostAndUpload() {
		start();
		assertTrue(LocalHttpClient.isNetworkAvailable());

		ask("cmd=reg&userName=ann&ps=pw1&email=a@b.c");
		assertEquals("ok", LocalHttpClient.httpPost(Constants.SERVER_ADDRESS + "tom/servlet/yitu?cmd=upfavtext&userName=ann",
				"favtext", "你好 world"));
		assertTrue(Constants.ISNETOK);
		assertTrue(ask("cmd=otheruserlist").contains("\"favtext\":\"你好 world\""));

		String name = ask("cmd=upphoto&feeling=f&style=country&pos=p&userName=ann");
		Constants.upphotoinfo.bp = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		Constants.upphotoinfo.bp.eraseColor(Color.MAGENTA);
		assertEquals("ok", LocalHttpClient.httpPostMultiMedia(Constants.SERVER_ADDRESS
				+ "tom/servlet/yitu?image=true&cmd=saveUserImageDo&photoname=" + name));
		Bitmap back = LocalMethod.getPhoto(Constants.SERVER_ADDRESS + "pic/" + name);
		assertTrue(isColour(Color.MAGENTA, new BitmapDrawable(back)));

		assertNull(LocalHttpClient.httpGet(Constants.SERVER_ADDRESS + "nothing", null));
		assertFalse(Constants.ISNETOK);
	}

	@Test
	public void localPicturesBadAddressesAndLongCommandOutput() throws Exception {
		LocalMethod lm = new LocalMethod();
		lm.savePicFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
				new File(Environment.getExternalStorageDirectory(), "yitu/a.jpg").getPath());
		assertEquals(4, lm.readPicFile("a.jpg").getWidth());

		assertNull(LocalMethod.getPhoto("no address"));

		String[] out = new String[1];
		Thread t = new Thread(() -> out[0] = LocalMethod.execCommand("head -c 100000 /dev/zero"));
		t.setDaemon(true);
		t.start();
		t.join(10000);
		assertEquals(100000, out[0].length());
	}

	@Test
	public void uploadRefusesATargetThatIsNotHttpAndAnEmptyEntity() {
		MutilPartEntity one = new MutilPartEntity();
		one.addBody(new BytesBody("image", new byte[] {1, 2, 3}));
		try {
			new FileUpload().doUpload("ftp://127.0.0.1/x", one);
			fail();
		} catch (FileUploadException e) {
			assertTrue(e.getMessage().contains("targetURL invalid"));
		}
		try {
			new FileUpload().doUpload(Constants.SERVER_ADDRESS, new MutilPartEntity());
			fail();
		} catch (FileUploadException e) {
			assertTrue(e.getMessage().contains("bodyList is empty"));
		}
	}
}
