/*
 * Robolectric tests of the first start, run without Launch's help. The database is created with
 * one user row and the licence dialog appears. Accepting stores eula.accepted, so a second start
 * shows no dialog. Refusing finishes the activity.
 */
package com.vellelor.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void firstStartCopiesDatabaseStoresUserAndAcceptsLicence() {
		MainActivity main = start();
		AppMain app = main.app;
		assertTrue(app.isDatabaseCreated());
		Cursor c = app.getDatabase().rawQuery("select count(*) from UserData", null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();

		AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		assertTrue(shadowOf(eula).getMessage().toString()
				.startsWith("Licence Agreement"));
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.idle();
		assertTrue(main.getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
		assertFalse(main.isFinishing());

		// Clears the recorded dialogs so that the null check sees only what the second start
		// shows.
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refusingLicenceClosesApp() {
		MainActivity main = start();
		AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The negative button refuses the licence, and once the looper has idled the activity must
		// be finishing.
		eula.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Launch.idle();
		assertTrue(main.isFinishing());
	}
}
