/*
 * Click handler that steps the question screen back one statement and redraws it. At position 0 it
 * stays put, and a null view is ignored.
 */
package com.vellelor.app.main;

import android.view.View;

final class CategoryPreviousClickListener implements View.OnClickListener{

	private final ActivityCategory activity;
	
	CategoryPreviousClickListener(ActivityCategory activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View src){
		if (src != null){
			ActivityCategory.movePrevious(activity);
			activity.refresh();
		}
	}
}
