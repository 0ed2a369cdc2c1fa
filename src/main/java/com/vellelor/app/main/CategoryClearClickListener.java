package com.vellelor.app.main;

import android.view.View;

final class CategoryClearClickListener implements android.view.View.OnClickListener{

	private final ActivityCategory activity;
	
	CategoryClearClickListener(ActivityCategory activity){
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
