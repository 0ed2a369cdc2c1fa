/*
 * When run, removes the ad view from the layout if one exists, and asks the grid to redraw into
 * the freed space.
 */
package com.vellelor.app.main;

import android.view.View;

final class HideViewRunnable implements Runnable{

	private final ActivityCategory activity;
	
	HideViewRunnable(ActivityCategory activity){
		this.activity = activity;
	}
	
	@Override
	public final void run(){
		if (activity.adView != null){
			activity.adView.setVisibility(View.GONE);
			activity.grid.postInvalidate();
		}
	}
}
