/*
 * Clamps slider values to 0–100 (for example, -5 becomes 0), stores the result in the activity,
 * and enables saving only when hasChanges reports edits.
 */
package com.vellelor.app.main;

final class DemographicSliderListener implements com.vellelor.util.ProgressListener{

	private final ActivityDemographic demographic;
	
	DemographicSliderListener(ActivityDemographic demographic){
		this.demographic = demographic;
	}
	
	@Override
	public final void onProgressChanged(int value){
		if (value < 0) {value = 0;}
		if (value > 100) {value = 100;}
		demographic.setProgress(value);
		demographic.saveButton.setEnabled(demographic.hasChanges());
	}
}
