/*
 * Shows the upgrade layout with no title bar; requestWindowFeature comes before setContentView,
 * since Android refuses window features once the content is set.
 */
package com.normenia.meditatef;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Opened by every feature that only the full version of Meditate has. It tells the user so and
 * unlocks nothing; Back returns to the screen that opened it.
 */
public class Upgrade extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upgrade);
	}
}
