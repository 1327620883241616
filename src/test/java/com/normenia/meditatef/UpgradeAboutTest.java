/*
 * Checks two screens reached from several places: Upgrade, opened by the time row in plan mode,
 * shows the full-version message and finishes on back, and About opens from the button labelled ?
 * on History, Plans, Settings and Stats.
 */
package com.normenia.meditatef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.junit.Test;

public class UpgradeAboutTest extends AppTest {

	@Test
	public void upgradeTellsOfTheFullVersionAndBackReturns() {
		Meditate m = launch();
		m.findViewById(R.id.bPlanMode).performClick();
		Upgrade upgrade = click(m, R.id.lTime, Upgrade.class);
		assertTrue(texts(upgrade.getWindow().getDecorView()).contains("This feature is in the full version of Meditate."));
		upgrade.onBackPressed();
		assertTrue(upgrade.isFinishing());
	}

	@Test
	public void everyAboutButtonOpensAbout() {
		Meditate m = launch();
		// screens and types are parallel: the button at each index opens the activity type at the
		// same index.
		int[] screens = { R.id.bHistory, R.id.bPlans, R.id.bSettings, R.id.bStats };
		Class<?>[] types = { History.class, Plans.class, Settings.class, Stats.class };
		for (int i = 0; i < screens.length; i++) {
			Activity screen = click(m, screens[i], types[i].asSubclass(Activity.class));
			for (View v : screen.getWindow().getDecorView().getTouchables()) {
				if (v instanceof Button && "?".equals(((Button) v).getText().toString())) {
					v.performClick();
				}
			}
			About about = opened(screen, About.class);
			assertEquals("Meditate", texts(about.getWindow().getDecorView()).get(0));
		}
	}
}
