/*
 * Steps through the statements of the chosen category one at a time and shows how each was rated.
 * onCreate loads every statement id and its answered flag into two parallel arrays, picks the
 * first unanswered statement and calls refresh. The static move and seek helpers change only
 * position, so refresh must follow each move to redraw the statement, options, counter, progress
 * bar and grid. refresh also sometimes shows the tip dialog, an interstitial ad or the banner ad.
 */
package com.vellelor.app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class ActivityCategory extends Activity 
{		
	/**
	 * Statement ids in the query's Seq order, where index equals position. answered holds the
	 * matching flag at the same index.
	 */
	private int[] recordIds;
	boolean[] answered;
	/**
	 * Row count from the query. It stays 0 until onCreate reads rows.
	 */
	int recordCount = 0; 	
	/**
	 * Index of the shown statement. The move helpers keep it between 0 and recordCount - 1.
	 */
	int position = 0;
	int answeredCount = 0;
	int shownCount = 0;
	
	Handler handler = new Handler();
	private Random random = new Random();
	private boolean adShowing = false;
	
	AppMain app;
	StatementResponse statement;
		
	SelectGridView grid;
	AdView adView;
	ProgressBar progressBar;
	
	Runnable refreshRunnable = new CategoryTicker(this);
	private Runnable hideAdRunnable = new HideViewRunnable(this);
	
	private ImageButton firstButton;
	private ImageButton seekPrevButton;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private ImageButton seekNextButton;
	private ImageButton lastButton;
	
	private AdRequest adRequest;
	private InterstitialAd interstitial;

	/**
	 * A message that starts with "!" opens an error dialog showing the rest of the text, so
	 * "!Failed" shows "Failed". Any other message becomes a long toast, and an empty message shows
	 * nothing.
	 */
	static void showMessage(ActivityCategory category, String message)
	{
		Context context = category.getApplicationContext();
		if (message.length() > 0)
		{
			if (message.substring(0, 1).equals("!"))
			{
				String text = message.substring(1);
				AlertDialog.Builder builder = new AlertDialog.Builder(category);
				builder.setTitle("Error");
				builder.setMessage(text);
				builder.show();
			}else
			{
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Advances one and clamps to the last index. With 5 records, position 4 becomes 5 and is reset
	 * to 4.
	 */
	static void moveNext(ActivityCategory category)
	{
		category.position++;
		if (category.position >= category.recordCount - 1)
		{
			category.position = category.recordCount - 1;
		}
	}

	static void moveFirst(ActivityCategory category)
	{
		category.position = 0;
	}

	// Moves back to the nearest unanswered statement
	static void seekPreviousUnanswered(ActivityCategory category)
	{
		// Position is left unchanged when every statement is answered or when no unanswered one
		// lies before it.
		if (!category.allAnswered())
		{
			for(int x = category.position - 1;x>=0;x--)
			{
				if (!category.answered[x])
				{
					category.position = x;
					return;
				}
			}
		}
	}

	/**
	 * Steps back one and clamps at 0.
	 */
	static void movePrevious(ActivityCategory category)
	{
		category.position--;
		if (category.position < 0)
		{
			category.position = 0;
		}
	}

	// Moves forward to the nearest unanswered statement
	static void seekNextUnanswered(ActivityCategory category)
	{
		// Searches strictly after position up to the last index. Position stays put if none is
		// found.
		if (!category.allAnswered())
		{
			for(int x = category.position + 1;x<=category.recordCount - 1;x++)
			{
				if (!category.answered[x])
				{
					category.position = x;
					return;
				}
			}
		}
	}

	static void moveLast(ActivityCategory category)
	{
		category.position = category.recordCount - 1;
	}
    
	/**
	 * Compares the counts filled in onCreate. With zero records this is true.
	 */
	public final boolean allAnswered()
	{
		return this.answeredCount == this.recordCount;		
	}
	
	/**
	 * Rebuilds StatementResponse for the current id, then fills the four option labels, the
	 * statement text, the counter and the grid's selected column and row from its Good and Likely
	 * values.
	 */
	final void refresh()
	{
		this.adShowing = false;
		int statementId = this.recordIds[this.position];
		this.statement = new StatementResponse(this.app.getDatabase(), statementId);
	
		TextView statementLabel = (TextView) this.findViewById(R.id.lbStatement);
		TextView ratioLabel = (TextView) this.findViewById(R.id.lbRecordNo);
		
		for(int x = 0;x<=3;x++)
		{
			this.grid.setLabel(x, this.statement.getOption(x));
		}
		
		statementLabel.setText(this.statement.getStatement());
		
		// Shows a 1-based counter, so position 2 of 10 records reads "3/10".
		ratioLabel.setText(Integer.toString(this.position+1)+"/"+Integer.toString(this.recordCount));
		this.progressBar.setProgress(this.answeredCount);
		
		this.grid.setSelectedColumn(this.statement.getGood());
		this.grid.setSelectedRow(this.statement.getLikely());
		
		// The non-short-circuit & evaluates both sides. For this category and statement pair, the
		// tip dialog replaces any ad while shownCount is at most 1.
		if ((this.app.getCategoryId() == 40) & (this.statement.getStatementId() == 502))
		{
			if (shownCount <= 1)
			{
				this.app.getTipDialog().showTipIfNeeded();
			}
			
		}else if(this.position>1)
		{
			// About 1 draw in 10 picks the interstitial. If it is not loaded yet, loading starts
			// so a later pick can show it. Otherwise a second draw toggles the banner about half
			// the time, which is roughly 45% overall.
			if (random.nextInt(10)==1)
			{
				this.adShowing = true;
				if (interstitial.isLoaded())
				{
					interstitial.show();
				}else
				{
					interstitial.loadAd(adRequest);                            	
				}
			}else if (random.nextInt(2)==1)
			{
				if (! adShowing)
				{
					this.toggleAd();		
				}
			}			
		}
		
		// Schedules a grid redraw so the new labels and selection appear.
		this.grid.postInvalidate();
										    
	}
	
	/**
	 * Defaults to 0 and stays there when everything is answered.
	 */
	private void selectFirstUnanswered()
	{
		this.position = 0;
		if (!this.allAnswered())
		{
			
			for(int x = 0;x<this.recordCount;x++)
			{
				if (!this.answered[x])
				{
					this.position = x;
					return;
				}
			}
			
		}
		
	}	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (AppMain) getApplicationContext();
        this.app.initSettings(this);
	    
        this.setTheme(R.style.Theme_Translucent);   
	    
	    this.setContentView(R.layout.activity_category);

	    this.firstButton = (ImageButton) findViewById(R.id.btFirst);
        this.seekPrevButton = (ImageButton) findViewById(R.id.btSeekprev);
        this.prevButton = (ImageButton) findViewById(R.id.btPrev);
        this.nextButton = (ImageButton) findViewById(R.id.btNext);
        this.seekNextButton = (ImageButton) findViewById(R.id.btSeeknext);
        this.lastButton = (ImageButton) findViewById(R.id.btLast);

        this.firstButton.setOnClickListener(new CategoryFirstClickListener(this));
        this.seekPrevButton.setOnClickListener(new CategorySeekPreviousClickListener(this));
        this.prevButton.setOnClickListener(new CategoryPreviousClickListener(this));
        this.nextButton.setOnClickListener(new CategoryNextClickListener(this));
        this.seekNextButton.setOnClickListener(new CategorySeekNextClickListener(this));
        this.lastButton.setOnClickListener(new CategoryLastClickListener(this));
		
	    // A category id of 0 or less cancels the activity.
	    if (this.app.getCategoryId() > 0)
	    {
	    		    	
		  // Returns one row per statement in the category. The left join gives unanswered
		  // statements a Response of 0, and the column is 1 only when both Good and Likely are
		  // set.
		  String query = "select t1._id, (Good is not null and Likely is not null) as 'Response' from BainStatement t1 left join BainResponse t2 on t1._ID = t2.StatementID where t1.CategoryID = "+Integer.toString(this.app.getCategoryId())+" order by Seq";
		   
		  boolean noRows = true;
		  
	    Cursor cur = this.app.getDatabase().rawQuery(query, null);
	    
	    
	    try
	    {
    		if (cur != null)
    		{
    		    
    			this.recordCount = cur.getCount();
    			if (this.recordCount > 0)
        		{
        		    this.recordIds = new int[this.recordCount];
        		    this.answered = new boolean[this.recordCount];
        		    // Arrays are sized by getCount and filled in cursor order, so an index means
        		    // the same statement in both.
        		    if (cur.moveToFirst())
        		    {
        		    	int index = 0;
        				do 
        				{
        					this.recordIds[index] = cur.getInt(0);
        					this.answered[index] = (cur.getInt(1) != 0);
        					
        					if (this.answered[index])
        					{
        						this.answeredCount += 1;
        					}
        					index+=1;
        					
        				} while (cur.moveToNext());
            		    // Cleared only after at least one row was read. An empty result therefore
            		    // cancels.
            		    noRows=false;
        		    }	
        		}			    	
    		}
    	} 
    	finally 
    	{
    		cur.close();
    	}
	    
		if (noRows) 
		{
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
		else
		{
			
	
		    this.grid = (SelectGridView) this.findViewById(R.id.sgvGrid);
		    this.grid.setOnClickListener(new CategoryGridClickListener(this));
		    
		    this.progressBar = (ProgressBar) findViewById(R.id.ProgBar);
		    // Progress runs from 0 to recordCount. refresh sets it to answeredCount.
		    this.progressBar.setMax(this.recordCount);
		    this.progressBar.setProgress(0);
		    
		    this.interstitial = new InterstitialAd(this);
		    this.interstitial.setAdUnitId("YOUR_AD_UNIT_ID"); 	    
		    
		    this.adView = (AdView) this.findViewById(R.id.CatAdView);
	    	
		    
		    // Request for Ads  
		    this.adRequest = new AdRequest.Builder()  
		                       .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)  
				               .addTestDevice("YOUR_TEST_DEVICE_ID")  
				               .build();  
		              
			
		    this.adView.loadAd(this.adRequest);
		    this.interstitial.loadAd(adRequest);                    
		    
		    // Must run before refresh so that the first screen shows the first unanswered
		    // statement.
		    this.selectFirstUnanswered();
		    
			this.refresh();  
		}
	    } else
	    {
			this.setResult(RESULT_CANCELED);
			this.finish();
	    }
	    
	    // On the cancel paths adView was never assigned, so this call does nothing there.
	    this.toggleAd();
    }

	/**
	 * Hides a visible banner. Otherwise it shows the banner and schedules hideAdRunnable 5000 ms
	 * later, removing any pending copy first so only one is queued.
	 */
	private void toggleAd() 
	{
		if (this.adView != null)
		{
			
			
			if (this.adView.isShown())
			{		    	
	            this.adView.setVisibility(View.GONE);
	            
	                      
			}else
			{	            
	           
	            this.adView.setVisibility(View.VISIBLE);
	    	    this.handler.removeCallbacks(this.hideAdRunnable);
				this.handler.postDelayed(this.hideAdRunnable, 5000);
			}					
		}
	}

}
