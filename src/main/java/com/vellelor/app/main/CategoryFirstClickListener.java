/*
 * Click handler for the first-statement button: it jumps the question screen to position 0 and
 * redraws it, and ignores a null view.
 */
package com.vellelor.app.main;

import android.view.View;

final class CategoryFirstClickListener implements View.OnClickListener{

	private final ActivityCategory activity;
	
	CategoryFirstClickListener(ActivityCategory activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View src){
		if (src != null){
			ActivityCategory.moveFirst(activity);
			activity.refresh();
		}
	}
}
