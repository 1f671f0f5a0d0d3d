/*
 * Text field that, after its normal drawing, strokes a gray line along each of its four edges.
 */
package com.garnevex.controlview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;

public class diyEdit extends EditText {

	/**
	 * getPaint() is the view's own text paint, so the STROKE style and gray color set below also
	 * change how its text is drawn.
	 */
	private Paint paint = getPaint();

	public diyEdit(Context context) {
		super(context);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		canvas.drawLine(0, h, w, h, paint);
		canvas.drawLine(w, 0, w, h, paint);
		canvas.drawLine(0, 0, 0, h, paint);
		canvas.drawLine(0, 0, w, 0, paint);
	}
}
