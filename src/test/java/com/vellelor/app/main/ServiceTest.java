/*
 * Robolectric tests of the user session's exchange with a remote service, run against a local
 * ServiceStub. The stub's address reaches the app through the vellelor.service.url system
 * property. Before each test the stub and the app are started, and afterwards the earlier property
 * value is put back. The tests then compare the local database with the stub's per-user records.
 * Hidden commands are sent from the profile screen.
 */
package com.vellelor.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.sun.net.httpserver.HttpServer;
import com.vellelor.stubs.ServiceStub;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * The property value from before the tests. It is restored after each test and also used to
	 * point the app away from the stub.
	 */
	private static final String NO_SERVICE = System.getProperty("vellelor.service.url");
	private ServiceStub service;
	private MainActivity main;

	@Before
	public void startService() throws Exception {
		// The property must be set before Launch.start, because starting the app logs in against
		// that address.
		service = new ServiceStub(0, "CRYPTO_KEY");
		System.setProperty("vellelor.service.url", service.url());
		main = Launch.start();
	}

	@After
	public void stopService() {
		service.stop();
		System.setProperty("vellelor.service.url", NO_SERVICE);
	}

	private String query(String sql) {
		Cursor c = main.app.getDatabase().rawQuery(sql, null);
		try {
			// Returns the first column of the first row, or null when there are no rows. The
			// cursor is closed in every case.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private ServiceStub.User user() {
		// Finds the stub's record under the locally stored GUID, which is set by the login done at
		// start.
		return service.users.get(query("select UserGUID from UserData"));
	}

	/** Opens the profile screen from the main menu. */
	private ActivityDemographic profile() {
		Intent started = Launch.choose(main, 2);
		return Robolectric.buildActivity(ActivityDemographic.class, started).setup().get();
	}

	/** Five taps on the name field give the code; the command goes in the city field. */
	private ActivityDemographic command(String word) {
		ActivityDemographic profile = profile();
		for (int tap = 0; tap < 5; tap++) {
			profile.nameEdit.performClick();
		}
		profile.cityEdit.setText(word);
		// Saving while the code is active sends the city text as a command. Idling lets the reply
		// be handled before the test reads anything.
		profile.saveButton.performClick();
		Launch.idle();
		return profile;
	}

	@Test
	public void newUserLoginGetsServiceGuid() {
		String guid = query("select UserGUID from UserData");
		// The stored GUID must be 25 characters, must differ from this fixed value, and must be
		// known to the stub.
		assertEquals(25, guid.length());
		assertNotEquals("132B419B8B021570B96A01DDD", guid);
		assertTrue(service.users.containsKey(guid));
	}

	@Test
	public void saveSendsSettingsAndAnswers() {
		Launch.answer(main, 501, 501, 2, 7);
		ActivityDemographic profile = profile();
		profile.nameEdit.setText("Ann");
		profile.saveButton.performClick();
		Launch.idle();
		assertTrue(profile.isFinishing());
		// Settings are sent as tab-separated fields. Statement 501's answer is stored under key
		// "1501" as Likely, a tab, then Good. Once sent, the row's Status drops from 1 to 0.
		assertTrue(user().settings.startsWith("Ann\tN/A\tNew York\tNY\tUSA\t"));
		assertEquals("7\t2", user().answers.get("1501"));
		assertEquals("0", query("select Status from BainResponse"));
	}

	@Test
	public void resendSendsEverythingAgain() {
		Launch.answer(main, 502, 502, 4, 3);
		command("RESEND");
		assertTrue(user().settings.startsWith("Anonymous\tN/A\tNew York"));
		assertEquals("3\t4", user().answers.get("1502"));
	}

	@Test
	public void reloadReplacesLocalDataWithServiceCopy() {
		ServiceStub.User user = user();
		// The stub's copy differs from the local data, so RELOAD must replace both. Local answer
		// 504 disappears, and 503 arrives with Likely 8 and Good 1.
		user.settings = "Bea\tN/A\tOslo\tOslo\tNorway\t";
		user.answers.put("1503", "8\t1");
		Launch.answer(main, 504, 504, 2, 2);
		assertTrue(command("RELOAD").isFinishing());
		assertEquals("Bea|Oslo|Norway", query("select UserName || '|' || UserCity || '|' || UserCountry from UserData"));
		assertEquals("503|8|1", query("select group_concat(StatementID || '|' || Likely || '|' || Good) from BainResponse"));
	}

	@Test
	public void resetClearsServiceAndLocalData() {
		Launch.answer(main, 505, 505, 6, 6);
		// RESEND first gives the stub data for RESET to clear. The record is read before RESET and
		// checked afterwards.
		command("RESEND");
		ServiceStub.User user = user();
		command("RESET");
		assertEquals("", user.settings);
		assertTrue(user.answers.isEmpty());
		assertEquals("0", query("select count(*) from BainResponse"));
		assertEquals("Anonymous", query("select UserName from UserData"));
	}

	@Test
	public void analysisSendsLastKnownLocation() {
		// Analysis opens only with all 100 answers. The granted permission and a GPS fix let it
		// send a position, which the stub records as "59.9|10.7".
		Launch.answer(main, 501, 600, 5, 5);
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.9);
		here.setLongitude(10.7);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		assertEquals(".AnalysisPersonal", Launch.choose(main, 1).getComponent().getShortClassName());
		assertEquals("59.9|10.7", user().location);
	}

	@Test
	public void serviceErrorShowsInProfileDialog() {
		service.users.clear();
		// With the stub's users cleared, every RELOAD fails. The second command's progress dialog
		// is checked for the error text, and the screen must stay open.
		command("RELOAD");
		ActivityDemographic profile = command("RELOAD");
		assertEquals("Unknown user", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(!profile.isFinishing());
	}

	@Test
	public void failedLoginIsSentAgain() {
		UserSession session = main.app.getUserData();
		// The first login goes to the earlier address and fails. The second, against the stub,
		// must succeed, so the stub then holds two users: the one from start and the new one.
		System.setProperty("vellelor.service.url", NO_SERVICE);
		session.login();
		Launch.idle();
		System.setProperty("vellelor.service.url", service.url());
		session.login();
		Launch.idle();
		assertEquals(2, service.users.size());
		assertTrue(service.users.containsKey(query("select UserGUID from UserData")));
	}

	@Test
	public void serviceErrorKeepsUnsavedChanges() {
		UserSession session = main.app.getUserData();
		service.users.clear();
		// A name that has not been saved must survive a failed reset, and a later saveUserData
		// still writes "Cy".
		session.setUserName("Cy");
		session.reset();
		Launch.idle();
		assertTrue(session.hasError());
		session.saveUserData();
		assertEquals("Cy", query("select UserName from UserData"));
	}

	@Test
	public void emptyReplyIsNoError() throws Exception {
		// A bare server that answers every request with status 200 and the empty XML string
		// "<string/>".
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 9);
			exchange.getResponseBody().write("<string/>".getBytes());
			exchange.close();
		});
		empty.start();
		// Pointing the app at this server checks that an empty reply counts as success, not as an
		// error.
		System.setProperty("vellelor.service.url", "http://127.0.0.1:" + empty.getAddress().getPort());
		UserSession session = main.app.getUserData();
		// The task runs on the calling thread here, so a crash in it ends in login()'s error.
		session.login();
		Launch.idle();
		empty.stop(0);
		assertFalse(session.hasError());
	}
}
