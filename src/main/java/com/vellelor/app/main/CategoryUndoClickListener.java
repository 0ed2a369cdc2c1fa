package com.vellelor.app.main;

import android.view.View;

final class CategoryUndoClickListener implements android.view.View.OnClickListener{

	private final ActivityCategory activity;
	
	CategoryUndoClickListener(ActivityCategory activity){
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
