// Stand-in for the ad service's banner view (ads are not rebuilt): a plain empty view that the
// layouts hold; loadAd keeps the request and serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	AdRequest lastRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stores the request but loads no banner, unlike the real view.
	 */
	public void loadAd(AdRequest request) {
		lastRequest = request;
	}
}
