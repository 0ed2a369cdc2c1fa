/*
 * Robolectric tests of the main screen's routing. The touch submenu and the options menu must open
 * the same screens. The questions are blocked until the profile has been seen once, and the
 * analysis until the questions are done. Further tests cover the progress poll and its one-time
 * toast, error dialogs, and greyed submenu entries. Every test starts through Launch, so the
 * licence is already accepted and service calls run inline.
 */
package com.vellelor.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static String screen(Intent started) {
		// Returns the class name relative to the package, such as ".ActivityCategory", or null
		// when nothing was started.
		return started == null ? null : started.getComponent().getShortClassName();
	}

	private static String lastDialogMessage() {
		// Only the most recent dialog is read, so each call must directly follow the action that
		// shows the dialog.
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void touchMenuOpensEachScreenWithProfileFirstTime() {
		MainActivity main = Launch.start();
		// On a fresh install, the questions entry first opens the profile. Finishing the profile
		// leads to the questions screen, and later picks go straight there.
		Intent started = Launch.choose(main, 0);
		assertEquals("Main Menu", ((TextView) Launch.lastSubmenu.findViewById(R.id.SubmenuTitle)).getText());
		assertEquals(4, Launch.lastSubmenu.getListView().getCount());
		assertEquals(".ActivityDemographic", screen(started));
		assertEquals(".ActivityCategory", screen(Launch.finish(main, started)));
		assertEquals(".ActivityCategory", screen(Launch.choose(main, 0)));

		// With no answers stored, analysis starts nothing and a dialog explains why.
		assertNull(Launch.choose(main, 1));
		assertEquals("You must complete the Self Exam (Questions) first", lastDialogMessage());
		assertEquals(".ActivityDemographic", screen(Launch.choose(main, 2)));
		// Position 3 opens the website through an ACTION_VIEW intent whose data is
		// main.websiteUrl.
		Intent site = Launch.choose(main, 3);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(main.websiteUrl, site.getDataString());
	}

	@Test
	public void optionsMenuOffersTheSameChoices() {
		MainActivity main = Launch.start();
		// Options item10, item20, item40 and item50 match submenu positions 0, 1, 2 and 3.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.item10));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(".ActivityDemographic", screen(started));
		assertEquals(".ActivityCategory", screen(Launch.finish(main, started)));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.item20));
		assertEquals("You must complete the Self Exam (Questions) first", lastDialogMessage());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.item40));
		assertEquals(".ActivityDemographic", screen(shadowOf(main).getNextStartedActivity()));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.item50));
		assertEquals(main.websiteUrl, shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void pollShowsProgressAndAnalysisNoticeOnce() {
		MainActivity main = Launch.start();
		// With 99 of 100 statements answered, the poll shows 99 on a bar whose maximum is 100, and
		// no toast appears yet.
		Launch.answer(main, 501, 599, 5, 5);
		Intent category = Launch.choose(main, 2);
		returnAndPoll(main, category);
		ProgressBar bar = (ProgressBar) main.findViewById(R.id.ProgressStatusBar);
		assertEquals(100, bar.getMax());
		assertEquals(99, bar.getProgress());
		assertEquals(0, ShadowToast.shownToastCount());

		// The hundredth answer fills the bar and shows the notice once. The third poll confirms
		// the notice is not repeated.
		Launch.answer(main, 600, 600, 5, 5);
		returnAndPoll(main, category);
		assertEquals(100, bar.getProgress());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Your personality analysis is now available!", ShadowToast.getTextOfLatestToast().split("\n")[0]);
		returnAndPoll(main, category);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void errorMessageShowsInErrorDialog() {
		MainActivity main = Launch.start();
		// A leading '!' selects the error dialog and is stripped from the text shown. The dialog
		// must use the screen's window.
		main.showMessage("!Unable to access the database");
		assertEquals("Unable to access the database", lastDialogMessage());
		// On the screen's window: a dialog without its token can't be shown on a device.
		assertEquals(main.getWindow().getAttributes().token,
				ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().token);
	}

	@Test
	public void submenuGreysDisabledItems() {
		// The first item is the title, shown apart from the list. List row 0 is therefore "On" in
		// white and row 1 is "Off" in grey, with Enabled lined up against Items.
		Intent intent = new Intent().putExtra("Items", new String[] { "Title", "On", "Off" })
				.putExtra("Enabled", new boolean[] { true, true, false });
		ListView list = Robolectric.buildActivity(SelectSubmenu.class, intent).setup().get().getListView();
		assertEquals(Color.WHITE, ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor());
		assertEquals(0xFF808080, ((TextView) list.getAdapter().getView(1, null, list)).getCurrentTextColor());
	}

	/**
	 * Returning from a screen sets off main's poll, and 150 ms of looper time lets it finish
	 * before the checks.
	 */
	private static void returnAndPoll(MainActivity main, Intent started) {
		Launch.finish(main, started);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
	}
}
