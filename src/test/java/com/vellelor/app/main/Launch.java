/*
 * Test helper that drives the app through its real screens and is shared by the other test
 * classes. start must run first: it makes async tasks run inline and gets past the licence dialog.
 * choose, finish and answer then act on the MainActivity that start returns. Each choose call
 * leaves the submenu it built in lastSubmenu, where tests can check its title and entries.
 */
package com.vellelor.app.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as a user does: MainActivity through AppMain, the licence accepted in its dialog.
 */
final class Launch {
	/**
	 * Replaced by every choose call, so it always holds the most recent submenu.
	 */
	static SelectSubmenu lastSubmenu;

	static MainActivity start() {
		// Service calls run one at a time on the calling thread; their replies still come through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// On later starts the dialog may be missing or already closed, hence both checks.
		if (eula != null && eula.isShowing()) {
			eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		return main;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Touches the main screen, picks the submenu entry at the position (0 is Questions) and hands
	 * its result back; returns the activity that the main screen starts then, or null.
	 */
	static Intent choose(MainActivity main, int position) {
		View screen = main.getWindow().getDecorView();
		// A single ACTION_DOWN at the centre of the window is what makes the main screen start its
		// submenu.
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screen.getWidth() / 2, screen.getHeight() / 2, 0));
		Intent submenuIntent = shadowOf(main).getNextStartedActivity();
		lastSubmenu = Robolectric.buildActivity(SelectSubmenu.class, submenuIntent).setup().get();
		ListView list = lastSubmenu.getListView();
		// The row's own view is passed so the click matches a real tap. The submenu's result is
		// then delivered to main by hand, because the two activities were built separately.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(main).receiveResult(submenuIntent, shadowOf(lastSubmenu).getResultCode(),
				shadowOf(lastSubmenu).getResultIntent());
		idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Stores answers for the statements first to last, still to be sent; Likely by factor where
	 * several are given, in the order the statements take turns: E, A, O, C, N.
	 */
	static void answer(MainActivity main, int first, int last, int good, int... likely) {
		for (int id = first; id <= last; id++) {
			ContentValues cv = new ContentValues();
			cv.put("StatementID", id);
			// The Likely index is (id - 501) modulo the number of values, so ids must be 501 or
			// higher. With likely {8, 1}, id 503 gets 8.
			cv.put("Likely", likely[(id - 501) % likely.length]);
			cv.put("Good", good);
			// Status 1 marks a row as not yet sent. ServiceTest expects it to be 0 after a
			// successful save.
			cv.put("Status", 1);
			main.app.getDatabase().insert("BainResponse", null, cv);
		}
	}

	/** Hands a result back from a screen that the main screen started. */
	static Intent finish(MainActivity main, Intent started) {
		// Always reports RESULT_OK with an empty intent, then returns whatever main starts next,
		// or null.
		shadowOf(main).receiveResult(started, android.app.Activity.RESULT_OK, new Intent());
		idle();
		return shadowOf(main).getNextStartedActivity();
	}
}
