/*
 * Runs the main menu screen. onCreate prepares the shared AppMain object, chooses the grid tile
 * size from the real screen size, creates the user session and loads an ad when online. A touch
 * opens SelectSubmenu; its 1-based Index comes back through onActivityResult, is stored in
 * nextStep and posted as a message to resultHandler, and handleSelection maps the selection
 * numbers to the category, analysis, demographic or website screens. When a child screen returns,
 * schedulePoll is called again in most cases, and pendingDemographic makes a detour through the
 * demographic screen return to the categories.
 */
package com.vellelor.app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vellelor.util.IdGenerator;

import java.lang.reflect.Method;

/**
 * This is the main activity for the whole app. It controls the main menu
 * and opens the category, analysis and demographic screens.
 * 
 * Polling is used to keep the display and reality in sync.
 *
 */
public class MainActivity extends Activity
{
	AppMain 				app			   = null;
	private Handler    pollHandler       = new Handler();
	/**
	 * Messages sent to this handler go to MessageHandlerCallback, which receives this activity.
	 */
	private Handler    resultHandler     = new Handler(new MessageHandlerCallback(this));
	private MenuItem   firstMenuItem     = null;
	ProgressBar        progressBar;
	private Runnable   pollTask          = new AnalysisProgressTask(this);
    String websiteUrl                    = "http://www.quizsite.example/app/index.html";
    /**
     * Index last chosen in a submenu; 0 means nothing to do, and handleSelection maps 1 to 4 to
     * screens.
     */
    int nextStep                         = 0;
    /**
     * Set when the categories were requested but the demographic screen had to be shown first.
     */
    private boolean pendingDemographic   = false;

	/**
	 * Set up the polling mechanism whenever the main activity is newly
	 * opened or reopened. The polling task is defined in AnalysisProgressTask.
	 */
	private void schedulePoll()
	{		
		// Removing the pending task first keeps repeated returns to this screen from queueing
		// several poll tasks.
		pollHandler.removeCallbacks(pollTask);
		// A login is attempted only with a session, a network connection and a service user.
		if (app.getUserData() != null && app.isNetworkConnected() && app.getUserData().isServiceUser()) {
		    app.getUserData().login();
		}
        // The first poll runs 100 ms later.
        pollHandler.postDelayed(pollTask, 100);
	}

	/**
	 * Act on a selection passed on by the result handler.
	 * 
	 * @param selection the handler message
	 */
	final void handleSelection(int selection)
	{
		// Selection 1 comes from the main submenu and is resolved through nextStep; cases 2 and 3
		// set nextStep back to 1 before opening their screens.
		if (selection == 1) {
			switch (nextStep) {
			case 1:
				openCategories();
				break;
			case 2:
				nextStep = 1;
				openAnalysis();
				break;
			case 3:
				nextStep = 1;
				openDemographic();
				break;
			case 4:
				Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
				startActivity(websiteIntent);
				break;
			default:
				break;
			}
		} else if (selection == 2) {
			openCategories();
		} else if (selection == 3) {
			openAnalysis();
		} else if (selection == 5) {
			openDemographic();
		}
	}

	/**
	 * Send user messages either as a standard error or as a toasted
	 * message.
	 * 
	 * @param msg the message to be sent
	 */
    final void showMessage(String msg)
    {
        Context context = getApplicationContext();
        // An empty message shows nothing.
        if (msg.length() > 0) {
            int mode = 1;
            int duration;
            // A leading "!" marks an error: it is stripped and the text is shown in a dialog
            // titled "Error", for example "!Unable to access the database"; any other text becomes
            // a long toast.
            if (msg.substring(0,1).equals("!")) {
                msg = msg.substring(1);
                mode = 2;
            }
            if (mode == 2) {
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setTitle("Error");
	            builder.setMessage(msg);
	            builder.show();
	        } else {
                duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(context, msg, duration);
                toast.show();
            }
        }        
    }
    final void openCategories()
    {
        // Until the session reports the demographic data as shown, the demographic screen opens
        // instead, and the flag makes case 9 of onActivityResult come back here.
        if (app.getUserData().isShown()) {
        	pendingDemographic = false;
            Intent categoryIntent = new Intent(MainActivity.this, ActivityCategory.class);
            startActivityForResult(categoryIntent, 3);
        } else {
        	pendingDemographic = true;
        	openDemographic();
        }
    }
    final void openAnalysis()
    {
    	// The MAC login is attempted before the response check, whatever the check then finds.
    	app.getUserData().loginWithMac();
    	if (app.getUserData().hasEnoughResponses()) {
		    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
            	// getLastKnownLocation can return null; getLatitude on null then throws, which
            	// sends control to the network provider, and if that fails too the analysis still
            	// opens without a location.
            	Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            	app.getUserData().setLatitude(loc.getLatitude());
            	app.getUserData().setLongitude(loc.getLongitude());
        	    app.getUserData().locate();
            } catch (Exception ex) {
            	try {
            		Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            		app.getUserData().setLatitude(loc.getLatitude());
            		app.getUserData().setLongitude(loc.getLongitude());
            	    app.getUserData().locate();
            	} catch (Exception ex2) {
            		// skip it
            	}
            }  
	    	Intent analysisIntent = new Intent(MainActivity.this, AnalysisPersonal.class);
	    	// The session's email address goes to the analysis screen as the "EmailAddr" extra.
	    	analysisIntent.putExtra("EmailAddr", app.getUserData().getUserEmail());
	        startActivity(analysisIntent); 
    	} else {
    		// The leading "!" selects the "Error" title below and is stripped before the text is
    		// shown.
    		String errMsg     = "!You must complete the Self Exam (Questions) first";
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		if (errMsg.length() > 1) {
                String msgType    = errMsg.substring(0, 1);
                if (msgType.equals("!")) { // error message
                	builder.setTitle("Error");
                	errMsg = errMsg.substring(1);
                } else {
                	builder.setTitle("Notice");
                }
                // The dialog cannot be cancelled by the Back key and offers only OK, handled by
                // DialogCancelListener.
                builder.setMessage(errMsg).setCancelable(false).setNegativeButton("OK",new DialogCancelListener(this));
                AlertDialog alert = builder.create();
    	        alert.show();
    		}    	
    	}
    	return;
    }
    
    /**
     * Open the demographic activity.
     */
    final void openDemographic()
    {
        Intent demographicIntent = new Intent(MainActivity.this, ActivityDemographic.class);
        // Request code 9 is matched in onActivityResult to mark the demographic data as shown.
        startActivityForResult(demographicIntent, 9);	
	    return;
    }
    
    /**
     * Process the results of the submenu and of the child activities.
     */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
    	// Request codes: 1 is the main submenu, 2 is a submenu whose index also selects the
    	// category, 3 is the category screen and 9 is the demographic screen.
    	switch (requestCode) {
    	case 1:
            if (resultCode == RESULT_OK) {
            	// A missing Index reads as 0, and 0 posts nothing.
            	nextStep = data.getIntExtra("Index", 0);
            	if (nextStep > 0) {
                    // Removing pending messages of the same kind first leaves at most one queued
                    // selection.
                    resultHandler.removeMessages(1); 
            		resultHandler.sendEmptyMessage(1);
            	}
    	    } else {
    	        // A cancelled submenu only restarts the polling.
    	        schedulePoll();
    	    }
            break;
    	case 2:
    		if (resultCode == RESULT_OK) {
    			nextStep = data.getIntExtra("Index", 0);
    			// The chosen index also becomes the app's category index, and the category ID is
    			// reset to 40.
    			app.setCategoryIndex(nextStep);
    			app.resetCategoryId();
            	if (nextStep > 0) {
            		resultHandler.removeMessages(2); 
            		resultHandler.sendEmptyMessage(2);
            	}
    	    } else {
    	        schedulePoll();
    	    }
            break;
    	case 3: // category screen
    	    schedulePoll();
    		break;
    	case 9: // demographic screen
            // The demographic screen counts as shown whatever result code it returned.
            app.getUserData().markShown();
    		if (pendingDemographic) {
    			// return to the categories
    			pendingDemographic = false;
                // openCategories checks isShown again; schedulePoll below still runs after it.
                openCategories();    
    		}
    		schedulePoll();
    		break;
    	default:
	        schedulePoll();
  	    }
    	return;
    }
	

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be an AppMain.
        app = (AppMain)getApplicationContext();
        app.initDatabase(this);
        if (!app.isDatabaseCreated()) {
            showMessage("!Unable to access the database");
            finish();
        }
        app.initSettings(this);
        
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int width         = metrics.widthPixels;
		int height        = metrics.heightPixels;

        /**
         * Get true sizes on higher OS versions
         * Check for API levels 14 to 16:
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    try {
		      Method mGetRawW = Display.class.getMethod("getRawWidth");
		      width  = (Integer) mGetRawW.invoke(display);
		      Method mGetRawH = Display.class.getMethod("getRawHeight");
		      height = (Integer) mGetRawH.invoke(display);
		    } catch (Exception ex) {
		      // Ignore it
		    }
        }
        /**
         * Check for API level 17 or higher:
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    try {
		      Point realSize = new Point();
		      Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
		      width  = realSize.x;
		      height = realSize.y;
		    } catch (Exception ex) {
		      // Ignore it
		    }
		}
        
        // Select the grid tile size from the screen size
        if (width <= 320) {
        	if (height <= 480) {
                app.setTileSize(24);
        	} else {
        		app.setTileSize(32);
        	}
        } else if (width > 480) {
        	if (width < 720) {
        		app.setTileSize(32);
        	} else if (width < 1080) {
                app.setTileSize(64);
        	} else {
                app.setTileSize(96);
        	}
        } else {
    		app.setTileSize(32);
        }         
        // The density, such as 2.0, later scales the grid text in SelectGridView to 12 times that
        // value.
        app.setScale(metrics.density);
        EulaChecker.checkEula(this);
        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        /**
         * Ensure that the app can access its user data.
         */
        String msg = "";
    	try {
            app.setUserData(new UserSession(this, app));
            // A non-empty error message from the session or a constructor exception shows an error
            // dialog and finishes the activity.
            if (app.getUserData().getErrorMessage().length() > 0) {
            	msg = "!Unable to access user db: " + app.getUserData().getErrorMessage();
            }
        } catch (Exception e) {
        	msg = "!Unable to access user data: " + e.toString();
        }
        if (msg.length() > 0) {        	
	        showMessage(msg);
            finish();
        }
        
        /**
         * Now open the main screen of the app.
         * Ads are only requested with a network connection.
         */
        setContentView(R.layout.main_activity);
        if (app.isNetworkConnected()) {
            AdView mAdView = (AdView) findViewById(R.id.MainAdView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .addTestDevice("54A0DD3B617C8E4414C6ACBAB6A72321").build();
            mAdView.loadAd(adRequest);        	
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.options_menu, menu);
		// The first item is kept so onOptionsItemSelected can match it by id.
		firstMenuItem = menu.getItem(0);
		return true;
    }

    @Override 
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        if (item.getItemId() == firstMenuItem.getItemId()) {
            openCategories();
        } else if (item.getItemId() == R.id.item20 ) {
        	openAnalysis();
        } else if (item.getItemId() == R.id.item40 ) {
        	openDemographic();
        } else if (item.getItemId() == R.id.item50) {
        	Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
        	startActivity(websiteIntent);
        	return(true);
        }
        // Only the website item reports the event as handled itself; the others also pass it to
        // the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Open the main submenu when the screen is touched.
     */
    public boolean onTouchEvent(MotionEvent v)
    {
    	// Each press opens the main submenu with request code 1; the first array entry becomes its
    	// title, and every entry is enabled.
    	if (v.getAction() == MotionEvent.ACTION_DOWN) {
    		Intent submenuIntent = new Intent(this, SelectSubmenu.class);
    		String[] items = getResources().getStringArray(R.array.main_menu);
    		submenuIntent.putExtra("Items", items);
    		boolean[] enabled = IdGenerator.createTrueArray(items);
    		submenuIntent.putExtra("Enabled", enabled);
            startActivityForResult(submenuIntent, 1);	    		
    	}
        // Returning true consumes every touch event, including the ones that do not open the
        // submenu.
        return(true);
    }
}
