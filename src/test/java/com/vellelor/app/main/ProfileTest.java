/*
 * Robolectric tests of the profile screen, opened from the main menu. They cover the default
 * values, saving and reopening, and the rule that Save is enabled only while some field differs
 * from the stored profile. slide moves a slider by sending one ACTION_DOWN at a fraction of its
 * width.
 */
package com.vellelor.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.vellelor.util.HorizontalSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private static ActivityDemographic open(MainActivity main) {
		// Submenu position 2 always opens the profile screen.
		return Robolectric.buildActivity(ActivityDemographic.class, Launch.choose(main, 2)).setup().get();
	}

	private static void slide(HorizontalSlider slider, float fraction) {
		long now = SystemClock.uptimeMillis();
		// Only a press is sent, placed just inside the top edge, at the given share of the width.
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth() * fraction, 1, 0));
	}

	@Test
	public void saveStoresProfileAndScreenShowsIt() {
		MainActivity main = Launch.start();
		ActivityDemographic profile = open(main);
		assertEquals("Anonymous", profile.nameEdit.getText().toString());
		assertEquals("New York", profile.cityEdit.getText().toString());
		// The defaults on a fresh install are gender 50 and age 35, and Save starts disabled
		// because nothing differs yet.
		assertEquals(50, profile.genderSlider.getProgress());
		assertEquals(35, profile.ageSlider.getProgress());
		assertFalse(profile.saveButton.isEnabled());

		profile.nameEdit.setText("Cleo");
		profile.cityEdit.setText("Lyon");
		profile.stateEdit.setText("ARA");
		profile.countryEdit.setText("France");
		profile.emailCheckBox.performClick();
		slide(profile.genderSlider, 0.8f);
		slide(profile.ageSlider, 0.5f);
		assertTrue(profile.saveButton.isEnabled());
		// The gender reached by the touch is read back rather than assumed, then compared after
		// reopening.
		int gender = profile.genderSlider.getProgress();
		profile.saveButton.performClick();
		assertTrue(profile.isFinishing());

		ActivityDemographic again = open(main);
		assertEquals("Cleo", again.nameEdit.getText().toString());
		assertEquals("Lyon", again.cityEdit.getText().toString());
		assertEquals("ARA", again.stateEdit.getText().toString());
		assertEquals("France", again.countryEdit.getText().toString());
		assertTrue(again.emailCheckBox.isChecked());
		assertEquals(gender, again.genderSlider.getProgress());
		// A press at half the width is expected to store age 50.
		assertEquals(50, again.ageSlider.getProgress());
		assertFalse(again.saveButton.isEnabled());
	}

	@Test
	public void saveEnabledOnlyWhileSomethingDiffers() {
		ActivityDemographic profile = open(Launch.start());
		profile.stateEdit.setText("NJ");
		assertTrue(profile.saveButton.isEnabled());
		// Typing the stored "NY" back in disables Save again, because the check compares against
		// the saved value, not against whether an edit happened.
		profile.stateEdit.setText("NY");
		assertFalse(profile.saveButton.isEnabled());
		profile.emailCheckBox.performClick();
		assertTrue(profile.saveButton.isEnabled());
		profile.emailCheckBox.performClick();
		assertFalse(profile.saveButton.isEnabled());
		slide(profile.ageSlider, 0.9f);
		assertTrue(profile.saveButton.isEnabled());
	}
}
