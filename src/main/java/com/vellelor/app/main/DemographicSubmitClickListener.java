/*
 * Chooses between a command path and a normal save. If the first nine characters of the uppercased
 * name match a freshly generated IdGenerator id, the city field is read as RESEND, RELOAD or
 * RESET. On an error the path shows the message and restores the fields; otherwise it closes the
 * activity. In all other cases the form fields and sliders are copied into the profile, which is
 * saved, synced and then the activity closes.
 */
package com.vellelor.app.main;

import android.view.View;

import com.vellelor.util.IdGenerator;

final class DemographicSubmitClickListener implements View.OnClickListener{

	private final ActivityDemographic demographic;
	
	DemographicSubmitClickListener(ActivityDemographic demographic){
		this.demographic = demographic;
	}
	
	@Override
	public final void onClick(View src){
		boolean fixCode;
		String myCode = demographic.nameEdit.getText().toString().trim();
		String myCity = demographic.cityEdit.getText().toString().trim();
		String newCode = myCode.toUpperCase();
		
		fixCode = false;
		// Codes shorter than nine characters can never match, and this check also keeps
		// substring(0, 9) within range.
		if (newCode.length() >= 9){
			String testCode = IdGenerator.generateId().trim().toUpperCase();
			fixCode = newCode.substring(0, 9).equals(testCode.substring(0, 9));
		}
		if (fixCode){	// Entered code matches the generated ID: handle special commands
			// This placeholder remains only on failure paths that do not restore the name; on
			// success the activity closes.
			demographic.nameEdit.setText("Working ...");
			if (myCity.toUpperCase().equals("RESEND")){
				demographic.profile.syncAll();
				if (demographic.profile.hasError()){
					ActivityDemographic.showMessage(demographic, demographic.profile.getErrorMessage());
					demographic.profile.clearError();
					demographic.nameEdit.setText(demographic.profile.getUserName());
					demographic.cityEdit.setText(demographic.profile.getUserCity());
				}
				else{
					demographic.finish();
				}
			}
			else if (myCity.toUpperCase().equals("RELOAD") | myCity.toUpperCase().equals("RESET")){
				if (myCity.toUpperCase().equals("RESET")) {demographic.profile.reset();}
				else {demographic.profile.reload(myCity);}
				if (demographic.profile.hasError()){
					ActivityDemographic.showMessage(demographic, demographic.profile.getErrorMessage());
					demographic.profile.clearError();
					demographic.nameEdit.setText(demographic.profile.getUserName());
				}
				else{
					demographic.finish();
				}
			}
		}
		else{			// Normal Save command
			// Command words typed without a matching code do nothing, and the screen stays open.
			if (!(myCity.toUpperCase().equals("RESET") | myCity.toUpperCase().equals("RESEND") | myCity.toUpperCase().equals("RELOAD"))){
				demographic.profile.setOption(demographic.profile.optionEmail, demographic.emailCheckBox.isChecked());
				demographic.profile.setUserName(myCode);
				demographic.profile.setUserCity(demographic.cityEdit.getText().toString().trim());
				demographic.profile.setUserState(demographic.stateEdit.getText().toString().trim());
				demographic.profile.setUserCountry(demographic.countryEdit.getText().toString().trim());
				demographic.profile.setGender(demographic.genderSlider.getProgress());
				demographic.profile.setAge(demographic.ageSlider.getProgress());
				// Data is saved locally before syncAll pushes it to the server.
				demographic.profile.saveUserData();
				
				demographic.profile.syncAll();
				demographic.finish();
			}
		}
	}
}
