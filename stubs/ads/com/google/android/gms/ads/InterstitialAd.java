// Stand-in for the ad service's full-screen ad (ads are not rebuilt): a load counts as loaded and
// show() serves nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		// Counts as loaded at once, unlike the real asynchronous load.
		loaded = adUnitId != null && request != null;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
	}
}
