/*
 * On any click, recomputes whether the demographic form differs from its saved state and enables
 * the save button only in that case.
 */
package com.vellelor.app.main;

import android.view.View;

final class DemographicValidateClickListener implements View.OnClickListener{

	private final ActivityDemographic demographic;
	
	DemographicValidateClickListener(ActivityDemographic demographic){
		this.demographic = demographic;
	}
	
	@Override
	public final void onClick(View src){
		demographic.saveButton.setEnabled(demographic.hasChanges());
	}
}
