/*
 * A minimal Activity base that only forwards onCreate and offers an empty onClick(View) for
 * subclasses to fill.
 */
package com.garnevex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    public void onClick(View v) {

    }
}
