/*
 * Stand-in for Google Mobile Ads' AdView (an ad service, not rebuilt here). It serves no ad: each
 * loadAd tells the listener that no ad was filled, so the app keeps its banner hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/** The ad service's code for a request that found no ad to show. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The stand-in loads nothing, so it needs no unit id. */
	public void setAdUnitId(String adUnitId) {
	}

	/** The stand-in shows nothing, so it needs no size. */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Answers later, as a network request would, so a listener set after this call hears it. */
	public void loadAd(AdRequest adRequest) {
		// Neither setAdSize nor setAdUnitId is needed first in this stub; the library's loadAd
		// throws IllegalStateException when either is missing.
		post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		});
	}
}
