package com.vellelor.app.main;

import android.view.View;

final class CategoryBackClickListener implements android.view.View.OnClickListener{

	private final ActivityCategory activity;
	
	CategoryBackClickListener(ActivityCategory activity){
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
