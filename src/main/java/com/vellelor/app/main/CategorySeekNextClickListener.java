/*
 * Click handler that jumps forward to the next unanswered statement and redraws. At the last
 * position it stays put, and a null view is ignored.
 */
package com.vellelor.app.main;

import android.view.View;

final class CategorySeekNextClickListener implements View.OnClickListener{

	private final ActivityCategory activity;
	
	CategorySeekNextClickListener(ActivityCategory activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View src){
		if (src != null){
			ActivityCategory.seekNextUnanswered(activity);
			activity.refresh();
		}
	}
}
