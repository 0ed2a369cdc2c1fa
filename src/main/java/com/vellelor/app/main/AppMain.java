/*
 * Holds the state that the app's activities share: the opened SQLite database, one reusable query
 * cursor, settings read from shared preferences, the user session and the layout values taken from
 * the screen. initDatabase must run before initSettings, because initSettings reads the
 * preferences object that initDatabase fetches. setUserData must run before getCurrentScore or
 * isUserDataReady, which call the stored session directly. runQuery and closeCursor share one
 * cursor field, so each new query closes the result of the previous one.
 */
package com.vellelor.app.main;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.vellelor.util.TipDialog;

import java.io.IOException;

/**
 * This is the Android Application object for the app.
 * It enables initializing specific application-wide functions after construction.
 * These include the database and related data objects. 
 * 
 * Note that user preferences are stored in the shared preferences.
 *
 */
public class AppMain extends Application
{
	final String TAG 						= "pckg.AppMain";
	private Context appContext 				= null;
	private Context baseContext				= null;
	private SharedPreferences prefs 		= null;
	private TipDialog tipDialog             = null;
	private SQLiteDatabase database 		= null;
	/**
	 * Most recent result of runQuery; it is closed by the next runQuery, by closeCursor or by
	 * finalize.
	 */
	private Cursor cursor 				    = null;
	private UserSession userData            = null;
	DatabaseHelper dbHelper 		        = null;
    /**
     * Starts from the "database.created" preference and becomes true after a successful copy in
     * initDatabase; MainActivity finishes when it is still false.
     */
    private boolean dbCreated               = false;
	/**
	 * Replaced in MainActivity.onCreate by a size chosen from the screen width, and read by
	 * SelectGridView as its cell size.
	 */
	private int tileSize				    = 40;
	private float scale                     = 1.0f;
	private boolean autoAdvance	    		= true;
	private boolean showTips	    		= true;
	private boolean firstTime			    = true;
    private int categoryIndex               = 1;
    /**
     * Starts at 40, the same value resetCategoryId restores.
     */
    private int categoryId                  = 40;
    private boolean userDataReady           = false;

	public static int getDefaultLimit()
	{
		return 100;
	}    
	public final Cursor runQuery(String sql)
	{
		try {
			// A caller still holding the previous cursor from runQuery finds it closed after this
			// call.
			if (cursor != null && ! cursor.isClosed()) {
		        cursor.close();
		    }
		} catch (Exception ex) { // ignore error
		}
		cursor = database.rawQuery(sql, null);
		return cursor;
	}
	public final SQLiteDatabase getDatabase()
	{
		return database;
	}
	public final void setScale(float val)
	{	
		scale = val;
	}
	final void setCategoryIndex(int val)
	{	
		categoryIndex = val;
	}
	public final void initDatabase(Context context)
	{
		appContext = context;
		prefs 		= getSharedPreferences("vellelor.preferences", Context.MODE_PRIVATE);
		// The flag is read and then set to false at once, so firstTime is true only on the first
		// launch; commit writes synchronously.
		firstTime  = prefs.getBoolean("first.time", true);
		prefs.edit().putBoolean("first.time", false).commit();
        dbHelper 	= new DatabaseHelper(this);
        dbCreated = prefs.getBoolean("database.created", false);

        /**
         * Copy the database if it has not been created yet, then open it
         * via the Database Helper.
         */
        if (!dbCreated) {
        	// If the copy throws IOException, dbCreated stays false and only a log line records
        	// it.
        	try {
        		dbHelper.copyDatabase();
                dbCreated = true;
        	} catch (IOException e) {
        		Log.d(TAG, "IO Error: " + e.toString());
        	}
        }
        try {
        	// On SQLException the error is only logged and database keeps its previous value, null
        	// on the first call.
        	database = dbHelper.getDatabase();
        } catch (SQLException e) {
        	Log.d(TAG, "SQL Error: " + e.toString());
        }
	}
	public final void setUserData(UserSession data)
	{
		userData = data;
        // The readiness is cached when the session is stored; data must not be null or this line
        // throws.
        userDataReady = userData.hasEnoughResponses();
	}
    public final void closeCursor()
    {
        try {
            if (cursor != null && ! cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ex) { // ignore error
        }
    }    
	public final void setTileSize(int val)
	{
		tileSize = val;
	}
	public final void initSettings(Context context)
	{
		baseContext	   = context;
		tipDialog      = new TipDialog(baseContext);
		// Both settings default to true when their keys are absent.
		showTips 	   = prefs.getBoolean("user.showtips", true);
		autoAdvance	   = prefs.getBoolean("user.autoadvance", true);
	}
    public final UserSession getUserData()
    {
        return userData;
    }
	public final TipDialog getTipDialog()
	{
		return tipDialog;
	}
    public final int getCurrentScore()
    {
    	return(userData.countBainResponses());
    }
	
	/**
	 * Called when the AppMain singleton state is no longer required.
	 */
	protected void finalize()
	{
		// Cleanup runs only if initDatabase created the helper; the cursor is closed first, then
		// the database, then the helper, and each close failure is ignored so the later closes
		// still run.
		if (dbHelper != null) {
	        try {
	            if (cursor != null && ! cursor.isClosed()) {
	                cursor.close();
	            }
	        } catch (Exception ex) { // ignore error
	        }
	        try {
		        if (database != null && database.isOpen()) {
		        	database.close();
		        }
	        } catch (Exception ex) { // ignore error
	        }
			dbHelper.close();
		}
	}
    public final int getCategoryId()
    {
        return categoryId;
    }    
    final void resetCategoryId()
    {	
        categoryId = 40;
    }
    public final boolean isDatabaseCreated()
    {
        return dbCreated;
    }
    public final boolean isAutoAdvance() 
    {
        return autoAdvance;
    }    
    public final int getTileSize() 
    {
        return tileSize;
    }
    public final float getScale() 
    {
        return scale;
    }
    /**
     * Returns the readiness known before this call and refreshes it
     * when the user data was not ready yet.
     */
    public final boolean isUserDataReady() 
    {
        // Example: if the cached value is false, this call returns false even when the refresh now
        // finds enough responses; the next call then returns true.
        boolean ready = userDataReady;
        if (!ready) {
            userDataReady = userData.hasEnoughResponses();
        }
    	return ready;
    }
    public final boolean isNetworkConnected() 
    {
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        if (network == null) {
            return false;
        }
        return(network.isConnected());
    }    
}
