/*
 * Acts as a hidden trigger. Every fifth click fills nameEdit with a new IdGenerator id, puts a
 * prompt into cityEdit and restarts the count kept on the activity.
 */
package com.vellelor.app.main;

import android.view.View;

import com.vellelor.util.IdGenerator;

final class DemographicCodeRefreshClickListener implements View.OnClickListener{

	private final ActivityDemographic demographic;
	
	DemographicCodeRefreshClickListener(ActivityDemographic demographic){
		this.demographic = demographic;
	}
	
	@Override
	public final void onClick(View src){
		demographic.nameClicks++;
		if (demographic.nameClicks > 4){
			demographic.nameEdit.setText(IdGenerator.generateId());
			demographic.cityEdit.setText("Enter UserID here");
			demographic.nameClicks = 0;
		}
	}
}
