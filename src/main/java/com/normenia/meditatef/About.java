/*
 * Shows the about layout with no title bar; requestWindowFeature is called before setContentView
 * because Android refuses window features once content is set.
 */
package com.normenia.meditatef;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Opened by the about button of History, Plans, Settings and Stats: the app's name and what it is.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
	}
}
