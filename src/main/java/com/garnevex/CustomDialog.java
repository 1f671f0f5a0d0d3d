/*
 * Builds a dialog with the given theme and layout, then sizes its window through the window's
 * layout attributes.
 */
package com.garnevex;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * 指定大小、布局和样式的对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		params.height = height;
		// Edited attributes take effect only once written back to the window.
		getWindow().setAttributes(params);
	}
}
