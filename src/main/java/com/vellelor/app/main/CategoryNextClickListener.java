/*
 * Moves ActivityCategory to its next item on a click and then refreshes the screen; a null source
 * view is ignored.
 */
package com.vellelor.app.main;

import android.view.View;

final class CategoryNextClickListener implements View.OnClickListener{

	private final ActivityCategory activity;
	
	CategoryNextClickListener(ActivityCategory activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View src){
		if (src != null){
			ActivityCategory.moveNext(activity);
			activity.refresh();
		}
	}
}
