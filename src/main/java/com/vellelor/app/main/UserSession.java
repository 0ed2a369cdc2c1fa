/*
 * Keeps the device user's profile, option bits and sign-in identifier in one UserData row plus
 * shared preferences, and exchanges them with a web service. Construction loads that row, creating
 * a default one if none exists, and starts a login when the identifier is empty or still the
 * default. Each outbound method encrypts every parameter with the AES helper and starts its own
 * WebServiceTask, while onServerResponse applies replies by WebAction to the database and fields.
 * Setters raise a dirty flag that saveUserData consumes, and failures are kept as a message plus
 * flag rather than thrown.
 */
package com.vellelor.app.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.wifi.WifiManager;
import android.util.Patterns;

import com.vellelor.util.AesCrypto;
import com.vellelor.util.IdGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class UserSession {
	private final Context context;
	private AppMain appMain;
	private WebServiceTask serviceTask;
	/**
	 * userGuid starts empty so the length checks in the constructor and ensureLoaded can tell that
	 * nothing has been loaded yet; pendingValue holds the reload payload until the WebAll reply
	 * arrives.
	 */
	private String userGuid = "", macAddress, userName,	userCity, userState, userCountry, pendingValue, errorMessage;
	private Date logonDate;
	private Calendar calendar;
	/**
	 * Bit flags for userOptions: optionOne is 1 (2^0) and optionEmail is 32 (2^5).
	 */
	public final int optionOne = (int)Math.pow(2, 0);	// Default option flags
	public final int optionEmail = (int)Math.pow(2, 5);
	private int gender, age, userOptions;
	private SharedPreferences prefs;
	private String userStatus;
	private static String defaultUserGuid = "132B419B8B021570B96A01DDD";
	/**
	 * dirty gates saveUserData, and insertPending makes the next save insert a row instead of
	 * updating one; loginPending stops login() from starting a second request before a reply
	 * clears it.
	 */
	private boolean dirty, insertPending, noUserData, userShown, hasError, loginPending;
	private AesCrypto cipher;
	private Double latitude, longitude;

	public UserSession(Context context, AppMain appMain) {
		macAddress = "";
		userName = "Anonymous";
		userCity = "New York";
		userState = "NY";
		userCountry = "";
		gender = 50;
		age = 35;
		userOptions = optionOne;
		calendar = GregorianCalendar.getInstance();
		userStatus = "";
		dirty = false;
		insertPending = false;
		noUserData = false;
		userShown = false;
		hasError = false;
		errorMessage = "";
		cipher = new AesCrypto("CRYPTO_KEY");
		latitude = 0.0;
		longitude = 0.0;
		loginPending = false;

		// The fixed calendar value serves as the initial logonDate until a row is loaded or a
		// reply sets a real time.
		calendar.set(1999, Calendar.DECEMBER, 31);
		logonDate = calendar.getTime();
		this.context = context;
		this.appMain = appMain;
		prefs = this.context.getSharedPreferences("personalitymd.data", Context.MODE_PRIVATE);
		pendingValue = "";

		try {
			loadUserData();
			// A new install gets the default identifier from resetToDefaults, so this check also
			// covers first runs and starts a login.
			if (userGuid.length() == 0 || userGuid.equalsIgnoreCase(defaultUserGuid)) {
				login();
			}
		} catch (SQLiteException se) {
			this.setError("!Error accessing database");
		}
	}

	public final int getGender() { return gender; }

	public final int getAge() { return age; }

	/**
	 * Sets or clears the given bits and marks the session dirty only if the value changed, e.g.
	 * userOptions 1 with setOption(32, true) becomes 33.
	 */
	public final void setOption(int flagValue, boolean set) {
		int newOptions;
		if (set == true) {
			newOptions = userOptions | flagValue;
		} else {
			newOptions = userOptions & ~flagValue;
		}
		if (newOptions != userOptions) {
			userOptions = newOptions;
			dirty = true;
		}
	}

	public final void clearDirty() { dirty = false; }

	public final boolean isShown() { return userShown; }

	public final void markShown() {
		userShown = true;
		// commit() writes synchronously, so the flag is stored before the method returns.
		prefs.edit().putBoolean("user.shown", userShown).commit();
	}

	/**
	 * True once the analysis is available and its notice has not been given yet.
	 */
	public final boolean isAnalysisReady() { return hasEnoughResponses() && !prefs.getBoolean("analysis.shown", false); }

	public final void markAnalysisShown() { prefs.edit().putBoolean("analysis.shown", true).commit(); }

	/**
	 * Sends the answers given so far to the service.
	 */
	public final void updateProgress() { pushBainResponses(); }

	public final boolean hasError() { return hasError; }

	public final String getErrorMessage() { return errorMessage; }

	private void startTask(WebAction action, List<NameValuePair> parms) {
		serviceTask = new WebServiceTask(action, parms, this);
		serviceTask.execute("");
	}

	/**
	 * An empty message clears the error flag, so setError("") behaves like clearError.
	 */
	private void setError(String message) {
		errorMessage = message;
		if (errorMessage.length() > 0) {
			hasError = true;
		} else {
			hasError = false;
		}
	}

	public final void clearError() {
		hasError = false;
		errorMessage = "";
	}

	public final void ensureLoaded() { if (userGuid.length() == 0) loadUserData(); }

	/**
	 * The request runs asynchronously, so the returned flag only reports errors raised while
	 * building or starting it. The identifier is forced to the default first because the WebLogin
	 * reply handler only adopts a new identifier while the default is in place.
	 */
	public final boolean login() {
		try {
			if (loginPending == false) {
				loginPending = true;
				userGuid = defaultUserGuid;
				String authID = IdGenerator.generateId();
				List<NameValuePair> parms = new ArrayList<NameValuePair>(1);
				parms.add(new BasicNameValuePair("sUserID", cipher.encrypt(userGuid)));
				parms.add(new BasicNameValuePair("sAuth", cipher.encrypt(authID)));
				parms.add(new BasicNameValuePair("sMAC", ""));
				this.startTask(WebAction.WebLogin, parms);
			}
		} catch (Exception e) {
			loginPending = false;
			this.setError("!Error calling service, please try again later");
		}
		return hasError;
	}

	/**
	 * Unlike login(), this sends the current identifier and encrypted MAC address and ignores
	 * loginPending, so repeated calls each start a request.
	 */
	public final boolean loginWithMac() {
		try {
			String authID = IdGenerator.generateId();
			List<NameValuePair> parms = new ArrayList<NameValuePair>(1);
			parms.add(new BasicNameValuePair("sUserID", cipher.encrypt(userGuid)));
			parms.add(new BasicNameValuePair("sAuth", cipher.encrypt(authID)));
			parms.add(new BasicNameValuePair("sMAC", cipher.encrypt(macAddress)));
			this.startTask(WebAction.WebLogin, parms);
		} catch (Exception e) {
			this.setError("!Error calling Login.  Carrier/WiFi cannot connect to service.  Please try again later");
		}
		return hasError;
	}

	public final void syncAll() { 
		sendSettings();
		// pushBainResponses returns false on every path, so this sends a single batch of at most
		// 100 responses.
		while (pushBainResponses()) {}
	}

	private boolean sendSettings() {
		hasError = false;
		// With the default identifier a login is started first, and settings are sent only if that
		// did not set an error.
		if (userGuid.equals(defaultUserGuid)) hasError = login();
		if (!hasError) {
			try {
				int male = 0;
				int female = 0;
				// The 0–100 gender slider is split into two 0–100 values around 50: gender 30
				// gives male 40 and female 0, gender 80 gives male 0 and female 60, and 50 gives 0
				// for both.
				if (gender < 50) {
					male = (50 - gender) * 2;
				} else if (gender > 50) {
					female = (gender - 50) * 2;
				}
				String authID = IdGenerator.generateId();
				List<NameValuePair> parms = new ArrayList<NameValuePair>(1);
				parms.add(new BasicNameValuePair("sUserID", cipher.encrypt(userGuid)));
				parms.add(new BasicNameValuePair("sAuth", cipher.encrypt(authID)));
				// Tab-separated fields in this order: name, "N/A", city, state, country, email,
				// options, an empty field from the doubled tab, male, female, age.
				String tmp = userName + "\t" + "N/A" + "\t" + userCity +
						"\t" + userState + "\t" + userCountry + "\t" + getUserEmail() +
						"\t" + Integer.toString(userOptions) + "\t" +
						"\t" + Integer.toString(male) + "\t" + Integer.toString(female) +
						"\t" + Integer.toString(age);
				parms.add(new BasicNameValuePair("sValue", cipher.encrypt(tmp)));
				this.startTask(WebAction.WebSettings, parms);
			} catch (Exception e) {
				this.setError("!Error calling server/settings, please try again later");
			}
		}
		return hasError;
	}

	public final boolean locate() {
		// Nothing is sent while either coordinate is still 0, and the value goes out as
		// "latitude|longitude".
		if (latitude != 0 && longitude != 0) { 
			try {
				String authID = IdGenerator.generateId();
				String tmp = latitude.toString() + "|" + longitude.toString();
				List<NameValuePair> parms = new ArrayList<NameValuePair>(1);
				parms.add(new BasicNameValuePair("sUserID", cipher.encrypt(userGuid)));
				parms.add(new BasicNameValuePair("sAuth", cipher.encrypt(authID)));
				parms.add(new BasicNameValuePair("sValue", cipher.encrypt(tmp)));
				this.startTask(WebAction.WebLocate, parms);
			} catch (Exception e) {
				this.setError("!Error calling Locate, please try again later");
			}
		}
		return hasError;
	}

	private boolean pushBainResponses() {
		String records = "";
		// Joins each response to its cross-reference id for BainStatement, at most 100 rows per
		// call.
		Cursor c = appMain.runQuery("select t0._id as 'ID', t1.cbrid as 'BainStatementID', " +
				"t0.Likely, t0.Good from BainResponse t0 " +
				"join cbrxref t1 on t0.Statementid = t1.ishrinkid " +
				"where t1.tablename = 'BainStatement' limit 100");
		try {
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						String rowID, statementID;
						int likely, good;
						rowID = c.getString(0);
						statementID = c.getString(1);
						// A null Likely or Good is sent as 0.
						if (!c.isNull(2)) likely = c.getInt(2); else likely = 0;
						if (!c.isNull(3)) good = c.getInt(3); else good = 0;
						// Builds rows of "id TAB statementId TAB likely TAB good" separated by
						// carriage returns; a WebUpdate reply later lists the ids that the service
						// accepted.
						if (records.length() == 0) {
							records = rowID + "\t" + statementID + "\t" + Integer.toString(likely) +
									"\t" + Integer.toString(good);
						} else {
							records += "\r" + rowID + "\t" + statementID + "\t" + Integer.toString(likely) +
									"\t" + Integer.toString(good);
						}
					} while (c.moveToNext());
				}
			}
		}
		finally {
			appMain.closeCursor();
		}
		if (records.length() > 0) {
			try {
				String authID = IdGenerator.generateId();
				List<NameValuePair> parms = new ArrayList<NameValuePair>(1);
				parms.add(new BasicNameValuePair("sUserID", cipher.encrypt(userGuid)));
				parms.add(new BasicNameValuePair("sAuth", cipher.encrypt(authID)));
				parms.add(new BasicNameValuePair("sValue", cipher.encrypt(records)));
				this.startTask(WebAction.WebUpdate, parms);
			} catch (Exception e) {
				this.setError("!Error calling Update, please try again later");
			}
		}
		return false;
	}

	/**
	 * Fills every field with local defaults and sets dirty and insertPending, so the following
	 * saveUserData inserts a fresh row. A null Wi-Fi MAC becomes an empty string.
	 */
	private void resetToDefaults() {
		calendar.set(1999, Calendar.DECEMBER, 31);
		userGuid = defaultUserGuid;
		WifiManager wifiInfo = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		macAddress = wifiInfo.getConnectionInfo().getMacAddress();
		if (macAddress == null) macAddress = "";
		userName = "Anonymous";
		userCity = "New York";
		userState = "NY";
		userCountry = "USA";
		userOptions = optionOne;
		logonDate = calendar.getTime();
		userStatus = "Local";
		gender = 50;
		age = 35;
		dirty = true;
		insertPending = true;
		noUserData = true;
	}

	private void loadUserData() {
		try {
			Cursor c = appMain.runQuery("select UserGUID, UserMAC, UserName, " +
				"UserStreet, UserCity, UserStateProv, UserCountry, UserEmail, UserEmailValidDT, " +
				"UserOptions, UserLogonDT, UserStatus, CyberevID, CyberevLoginName, CyberevPwd, " +
				"UserPercent, UserCount, UserFB from UserData limit 1");
			try {
				// A missing cursor and a cursor with no rows are handled alike: a default row is
				// written, and the save reloads it through this method.
				if (c == null) {
					resetToDefaults();
					saveUserData();
					noUserData = true;
					userShown = false;
				} else if (c.isAfterLast()) {
					resetToDefaults();
					saveUserData();
					noUserData = true;
					userShown = false;
				} else {
					// Only some columns are read back; gender, age and the shown flag live in
					// shared preferences, not in the row.
					c.moveToFirst();
					userGuid = c.getString(0);
					macAddress = c.getString(1);
					userName = c.getString(2);
					userCity = c.getString(4);
					userState = c.getString(5);
					userCountry = c.getString(6);
					userOptions = c.getInt(9);
					logonDate = new Date(c.getLong(10));
					userStatus = c.getString(11);
					gender = prefs.getInt("user.gender", 50);
					age = prefs.getInt("user.age", 35);
					userShown = prefs.getBoolean("user.shown", false);
					noUserData = false;
				}
			}
			finally {
				appMain.closeCursor();
			}
		} catch (SQLiteException se) {
			this.setError("!Error retrieving user data.  Please verify you have enough available memory on your device. " + 
					"You may need to uninstall and reinstall this app but you will lose any data already entered. ");
		}
	}

	/**
	 * Only a dirty session is written. Without insertPending the update has no where clause, so
	 * every UserData row gets these values, and zero rows changed returns false.
	 */
	public final boolean saveUserData() {
		boolean valid = true;
		if (dirty) {
			ContentValues cv = new ContentValues();
			cv.put("UserGUID", userGuid);
			cv.put("UserMAC", macAddress);
			cv.put("UserName", userName);
			cv.put("UserStreet", "N/A");
			cv.put("UserCity", userCity);
			cv.put("UserStateProv", userState);
			cv.put("UserCountry", userCountry);
			cv.put("UserEmail", getUserEmail());
			cv.put("UserEmailValidDT", calendar.getTime().toString());
			cv.put("UserOptions", userOptions);
			cv.put("UserLogonDT", Long.valueOf(logonDate.getTime()));
			cv.put("UserStatus", userStatus);
			cv.put("CyberevID", "");
			cv.put("CyberevLoginName", "");
			cv.put("CyberevPwd", "");
			cv.put("UserPercent", 0);
			cv.put("UserCount", 0);
			cv.put("UserFB", "");
			if (!insertPending) {
				if (appMain.getDatabase().update("UserData", cv, null, null) <= 0) {
					valid = false;
				}
			} else {
				if (appMain.getDatabase().insertOrThrow("UserData", null, cv) == 0L) {
					valid = false;
				}
			}
			// Preferences are committed before the reload because loadUserData reads gender, age
			// and the shown flag back from them.
			prefs.edit().putInt("user.gender", gender).commit();
			prefs.edit().putInt("user.age", age).commit();
			prefs.edit().putBoolean("user.shown", userShown).commit();
			insertPending = false;
			dirty = false;
			// Reloading refreshes the fields from the stored row; dirty is already false, so a
			// save from that path writes nothing.
			loadUserData();
		}
		return valid;
	}

	public final void setUserCountry(String s) {
		if (!s.equals(userCountry)) {
			userCountry = s;
			dirty = true;
		}
	}

	public final String getUserCountry() { return userCountry; }

	public final void setUserName(String s) {
		if (!s.equals(userName)) {
			userName = s;
			dirty = true;
		}
	}

	public final String getUserName() { return userName; }

	public final void setUserState(String s) {
		if (!s.equals(userState)) {
			userState = s;
			dirty = true;
		}
	}

	public final String getUserState() { return userState; }

	public final void setUserCity(String s) {
		if (!s.equals(userCity)) {
			userCity = s;
			dirty = true;
		}
	}

	public final String getUserCity() { return userCity; }

	/**
	 * Unlike the other setters, these mark the session dirty even when the value is unchanged.
	 */
	public final void setLatitude(Double x) { latitude = x; dirty = true; }

	public final void setLongitude(Double x) { longitude = x; dirty = true; }

	public final void setGender(int x) { if (gender != x) { gender = x; dirty = true; } }

	public final void setAge(int x) { if (age != x) { age = x; dirty = true; } }

	/**
	 * Returns the first device account name that matches Android's email pattern, or the fixed
	 * placeholder when none does.
	 */
	public final String getUserEmail() {
		String rv = "email@provider.com";
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				rv = account.name;
				break;
			}
		}
		return rv;
	}

	public final boolean hasOption(int flagValue) {
		// True when any bit of flagValue is set, e.g. options 33 with flag 32 gives 32, which is
		// above 0.
		if ((userOptions & flagValue) > 0) {
			return true;
		} else {
			return false;
		}
	}

	public final int countBainResponses() { 
		int rv = 0;
		try {
			Cursor c = appMain.runQuery("select count('*') as 'Ct' from BainResponse");
			try {
				if (c != null) {
					// The count query yields one row, so the loop keeps that single value; a
					// database error reports 0.
					if (!c.isAfterLast() && c.moveToFirst()) {
						do {
							rv = c.getInt(0);
						} while (c.moveToNext());
					}
				}
			}
			finally {
				appMain.closeCursor();
			}
		} catch (SQLiteException se) {
			rv = 0;
		}
		return rv; 
	}

	/**
	 * True when at least 100 responses belong to statements whose category has ModuleID 1; a null
	 * count or a database error gives false.
	 */
	public final boolean hasEnoughResponses() { 
		boolean rv = false;
		try {
			Cursor c = appMain.runQuery("select count('*') as 'Ct' from BainResponse t0 " +
				"join BainStatement t1 on t0.StatementID = t1._id " +
				"join BainCategory t2 on t1.CategoryID = t2._id where ModuleID = 1 ");
			try {
				if (c != null) {
					if (c.moveToFirst()) {
						if (!c.isNull(0)) {
							if (c.getInt(0) >= 100) {
								rv = true;
							} else {
								rv = false;
							}
						}
					}
				}
			}
			finally {
				appMain.closeCursor();
			}
		} catch (SQLiteException se) {
			appMain.closeCursor();
		}
		return rv; 
	}

	public final void onServerResponse(WebAction act, String result, Boolean failed) {
		String[] records;
		// Replies that are empty or start with "!" count as failures, and their text becomes the
		// error message.
		if (!failed && !(result.length() == 0) && !result.startsWith("!")) {
			logonDate = new Date();
			switch (act) {
			case WebAll:
				// The first line holds user fields and each later line is a response: rv[0] is
				// passed to StatementResponse to look up the statement, rv[1] is Likely and rv[2]
				// is Good.
				records = result.split("[\r]");
				if (records.length > 0) {
					appMain.getDatabase().beginTransaction();
					try {
						appMain.getDatabase().delete("UserData", null, null);
						appMain.getDatabase().delete("UserLocation", null, null);
						appMain.getDatabase().delete("BainResponse", null, null);
						appMain.getDatabase().delete("UserLog", null, null);
						// Lines whose statement lookup returns an id of 0 or less are skipped.
						for (int x = 1; x < records.length; x++) {
							String[] rv = records[x].split("[\t]");
							StatementResponse sr = new StatementResponse(appMain.getDatabase(), rv[0]);
							if (sr.getStatementId() > 0) {
								sr.setLikely(Integer.parseInt(rv[1]));
								sr.setGood(Integer.parseInt(rv[2]));
								sr.resetStatus();
								sr.save();
							}
						}
						calendar.set(1999, Calendar.DECEMBER, 31);
						// The new identifier comes from the string that reload() stored, not from
						// the reply.
						userGuid = pendingValue;
						String[] user = records[0].split("[\t]");
						// User line columns 0, 1, 3, 4 and 5 give MAC, name, city, state and
						// country; column 2 is not read.
						macAddress = user[0];
						userName = user[1];
						userCity = user[3];
						userState = user[4];
						userCountry = user[5];
						userOptions = optionOne;
						logonDate = calendar.getTime();
						userStatus = "Active";
						appMain.getDatabase().setTransactionSuccessful();
						// The transaction is ended before saving, and insertPending makes that
						// save insert the row that was just deleted.
						appMain.getDatabase().endTransaction();
						insertPending = true;
						dirty = true;
						saveUserData();
						insertPending = false;
					} catch (Exception e) {
						setError("!Reload failed");
						if (appMain.getDatabase().inTransaction()) appMain.getDatabase().endTransaction();
					}
				}
				break;
			case WebLogin:
			case WebLocate:
				// A 50-character reply is accepted only while the default identifier is set: the
				// first 25 characters become the identifier and the remaining 25 the MAC value.
				if (userGuid.equalsIgnoreCase(defaultUserGuid) && result.length() == 50) {
					userGuid = result.substring(0, 25);
					macAddress = result.substring(25);
					userStatus = "Active";
					dirty = true;
					logonDate = new Date();
					if (!saveUserData()) {
						this.setError("!Error recording service user data");
					}
				}
				// Clearing this lets login() send again; a failed login clears it below.
				loginPending = false;
				break;
			case WebUpdate:
				records = result.split("[\r]");
				// Each reply line is a BainResponse _id whose Status is set to 0.
				for (int x = 0; x < records.length; x++) {
					ContentValues cv = new ContentValues();
					cv.put("Status", 0);
					appMain.getDatabase().update("BainResponse", cv, "_id = ?", new String[] { records[x] });
				}
				break;
			case WebReset:
				// The tables are cleared inside a transaction, and the load that follows finds no
				// row, so it writes and loads a default profile.
				appMain.getDatabase().beginTransaction();
				try {
					appMain.getDatabase().delete("UserData", null, null);
					appMain.getDatabase().delete("UserLocation", null, null);
					appMain.getDatabase().delete("BainResponse", null, null);
					appMain.getDatabase().delete("UserLog", null, null);
					appMain.getDatabase().setTransactionSuccessful();
					insertPending = false;
					dirty = false;
					loadUserData();
				} finally {
					appMain.getDatabase().endTransaction();
				}
				break;
			default:
				break;
			}
		} else {
			// Clearing the flag on a failed login lets a later login() send again.
			if (act == WebAction.WebLogin) loginPending = false;
			setError(result);
		}
	}

	/**
	 * The payload is kept in pendingValue because the WebAll handler uses it as the new user
	 * identifier.
	 */
	public final boolean reload(String records) {
		try {
			pendingValue = records;
			String authID = IdGenerator.generateId();
			List<NameValuePair> parms = new ArrayList<NameValuePair>(1);
			parms.add(new BasicNameValuePair("sUserID", cipher.encrypt(userGuid)));
			parms.add(new BasicNameValuePair("sAuth", cipher.encrypt(authID)));
			parms.add(new BasicNameValuePair("sValue", cipher.encrypt(records)));
			this.startTask(WebAction.WebAll, parms);
		} catch (Exception e) {
			this.setError("!Error calling Reload, please try again later");
		}
		return hasError;
	}

	public final boolean reset() {
		try {
			String authID = IdGenerator.generateId();
			List<NameValuePair> parms = new ArrayList<NameValuePair>(1);
			parms.add(new BasicNameValuePair("sUserID", cipher.encrypt(userGuid)));
			parms.add(new BasicNameValuePair("sAuth", cipher.encrypt(authID)));
			this.startTask(WebAction.WebReset, parms);
		} catch (Exception e) {
			this.setError("!Error calling Reset, please try again later");
		}
		return hasError;
	}

	/**
	 * True while the identifier still equals the default, that is, before a login reply or a
	 * reload has assigned one.
	 */
	public final boolean isServiceUser() { return userGuid.equalsIgnoreCase(defaultUserGuid); }
}
