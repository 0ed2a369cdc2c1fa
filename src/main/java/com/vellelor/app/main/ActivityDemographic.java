/*
 * Edits the stored user profile: name, city, state, country, the email option, and gender and age
 * sliders. onCreate copies the profile values into the widgets and registers this activity as a
 * TextWatcher on all four text fields. Each text change recomputes hasChanges, which compares
 * every widget with the profile and enables the save button only when something differs. The
 * checkbox, sliders, name field and save button hand their clicks to separate listener objects.
 */
package com.vellelor.app.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.vellelor.util.HorizontalSlider;
import com.vellelor.util.ProgressListener;

public class ActivityDemographic extends Activity implements TextWatcher {
	UserSession profile;
	int nameClicks = 0;

	EditText nameEdit;
	EditText cityEdit;
	EditText stateEdit;
	EditText countryEdit;
	CheckBox emailCheckBox;
	HorizontalSlider genderSlider;
	HorizontalSlider ageSlider;
	Button saveButton;

	private AppMain app;

	private ProgressListener genderListener = new DemographicSliderListener(
			this);

	private ProgressListener ageListener = new DemographicSliderListener(
			this);

	// A message starting with '!' is shown as an error
	static void showMessage(ActivityDemographic demographic, String message) {
		ProgressDialog dialog = new ProgressDialog(demographic);
		// The message needs more than one character, so a lone "!" or a one-character text shows
		// nothing. For "!Bad input" the title is Error and the shown text is "Bad input". The
		// dialog is indeterminate and can be cancelled.
		if (message.length() > 1) {
			if (message.substring(0, 1).equals("!")) {
				dialog.setTitle("Error");
				message = message.substring(1);
			} else {
				dialog.setTitle("Notice");
			}
			dialog.setMessage(message);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.app = (AppMain) getApplicationContext();
		this.app.initSettings(this);

		this.profile = this.app.getUserData();

		this.setTheme(R.style.Theme_Translucent);

		this.setContentView(R.layout.activity_demographics);
		emailCheckBox = (CheckBox) findViewById(R.id.cbEmailAddr);
		nameEdit = (EditText) findViewById(R.id.txName);
		cityEdit = (EditText) findViewById(R.id.txCity);
		stateEdit = (EditText) findViewById(R.id.txState);
		countryEdit = (EditText) findViewById(R.id.txCountry);

		// The checkbox mirrors optionEmail in the profile.
		emailCheckBox.setChecked(this.profile
				.hasOption(this.profile.optionEmail));
		emailCheckBox
				.setOnClickListener(new DemographicValidateClickListener(this));

		nameEdit.setText(this.profile.getUserName());
		nameEdit.addTextChangedListener(this);
		nameEdit.setOnClickListener(new DemographicCodeRefreshClickListener(
				this));
		cityEdit.setText(this.profile.getUserCity());
		cityEdit.addTextChangedListener(this);
		stateEdit.setText(this.profile.getUserState());
		stateEdit.addTextChangedListener(this);
		countryEdit.setText(this.profile.getUserCountry());
		countryEdit.addTextChangedListener(this);

		genderSlider = (HorizontalSlider) this.findViewById(R.id.hsGender);
		genderSlider.setListener(this.genderListener);
		// Both sliders use a 0 to 100 range. The maximum is set before the stored value is
		// applied.
		genderSlider.setMax(100);
		genderSlider.setProgress(this.profile.getGender());

		ageSlider = (HorizontalSlider) this.findViewById(R.id.hsAge);
		ageSlider.setListener(this.ageListener);
		ageSlider.setMax(100);
		ageSlider.setProgress(this.profile.getAge());

		saveButton = (Button) findViewById(R.id.btSaveDemo);
		saveButton.setOnClickListener(new DemographicSubmitClickListener(this));
		nameEdit.requestFocus();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// Runs for edits in any of the four text fields.
		saveButton.setEnabled(this.hasChanges());
	}

	/**
	 * True when any widget differs from the profile. Strings must match exactly, so an added
	 * trailing space counts as a change. A gender of 50 in the profile against a slider at 60 also
	 * returns true.
	 */
	final boolean hasChanges() {
		return !((nameEdit.getText().toString().equals(this.profile
				.getUserName()))
				&& (cityEdit.getText().toString()
						.equals(this.profile.getUserCity()))
				&& (stateEdit.getText().toString()
						.equals(this.profile.getUserState()))
				&& (countryEdit.getText().toString()
						.equals(this.profile.getUserCountry()))
				&& (this.genderSlider.getProgress() == this.profile.getGender())
				&& (this.ageSlider.getProgress() == this.profile.getAge()) && ((emailCheckBox
				.isChecked() == this.profile
				.hasOption(this.profile.optionEmail))));
	}

}
