/*
 * Encodes a bitmap as a JPEG at quality 100 and returns the bytes.
 */
package com.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Utils {
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
