// Stand-in for the ad service's interstitial: it only keeps the ad unit id it is given and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	/**
	 * A second call here overwrites the id, whereas the library's InterstitialAd throws
	 * IllegalStateException once an id is set.
	 */
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}
}
