/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service, not rebuilt here): a request that
 * carries nothing, since the AdView stand-in serves no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
