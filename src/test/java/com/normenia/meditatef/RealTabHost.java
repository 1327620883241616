package com.normenia.meditatef;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost is a fake that keeps the tabs and their content out of the view tree.
 * These shadows replace it and implement nothing, so Android's real TabHost runs, as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Robolectric's fake of the tab specs goes with it. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
