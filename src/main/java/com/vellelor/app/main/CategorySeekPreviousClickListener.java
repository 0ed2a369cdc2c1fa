/*
 * Click handler that jumps back to the nearest earlier unanswered statement and redraws. If every
 * earlier statement is answered, the position does not change. A null view is ignored.
 */
package com.vellelor.app.main;

import android.view.View;

final class CategorySeekPreviousClickListener implements View.OnClickListener{

	private final ActivityCategory activity;
	
	CategorySeekPreviousClickListener(ActivityCategory activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View src){
		if (src != null){
			ActivityCategory.seekPreviousUnanswered(activity);
			activity.refresh();
		}
	}
}
