/*
 * Click handler for the last-statement button: it jumps to the final position (99 when there are
 * 100 statements), redraws, and ignores a null view.
 */
package com.vellelor.app.main;

import android.view.View;

final class CategoryLastClickListener implements View.OnClickListener{

	private final ActivityCategory activity;
	
	CategoryLastClickListener(ActivityCategory activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View src){
		if (src != null){
			ActivityCategory.moveLast(activity);
			activity.refresh();
		}
	}
}
