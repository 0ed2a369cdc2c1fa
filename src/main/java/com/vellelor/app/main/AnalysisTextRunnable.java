/*
 * Builds the personal analysis shown in lbStatement. It starts from analysis.buildReport(), then
 * walks BainScoring rows that match the user's BainResponse answers, ordered by characteristic and
 * then c5. Each row's trait is written one step late, when a different row arrives, so that
 * repeats can raise it to "very" or "highly". Groups open with a phrase from
 * AnalysisPersonal.getPhrasePrefix, and the last pending trait is flushed after the loop.
 */
package com.vellelor.app.main;

import android.database.Cursor;
import android.text.util.Linkify;
import android.widget.Button;
import android.widget.TextView;

import com.vellelor.util.IdGenerator;

import java.util.regex.Pattern;

final class AnalysisTextRunnable implements Runnable{

	private final AnalysisPersonal analysis;
	
	AnalysisTextRunnable(AnalysisPersonal analysis){
		this.analysis = analysis;
	}

	@Override
	public final void run(){
		String text, myCharacteristic, myc5, myTrait, lastC5, lastCharacteristic;
		int intensity, characteristicCount, skipLastVerb;

		TextView lbStatement = (TextView) analysis.findViewById(R.id.lbStatement);
		Button btSendEmail = (Button) analysis.findViewById(R.id.btSendEmail);
				
		// Standard Big 5 report 
		text = analysis.buildReport() + "\n";
		
		// These are declared outside the loop because the last row's values are read again after
		// it to emit the final trait. With no rows, myTrait stays empty and that step is skipped.
		lastC5 = "";
		myc5 = "";
		myCharacteristic = "";
		lastCharacteristic = "";
		myTrait = "";
		intensity = 0;
		characteristicCount = 0;
		skipLastVerb = 0;
		
		// Bain Scoring loop
	    Cursor bainScoring = analysis.app.getDatabase().rawQuery(
	    		"select t2.Prefix, t2.Trait, t2.characteristic, t2.c5 " +
                "from BainResponse t1 join BainScoring t2 on t1.StatementID = t2.StatementID " +
                "where ((t1.Likely >= t2.Likely and t2.Likely > 0) or (t1.Likely <= abs(t2.Likely) and t2.Likely<0)) and " +
                "((t1.Good >= t2.Good and t2.Good > 0) or (t1.Good <= abs(t2.Good) and t2.Good<0) or t2.Good=0) and " +
                "t2.characteristic is not null order by t2.characteristic, t2.c5, t2.prefix, t2.trait", null);
	    // The join keeps a scoring row when the response clears its thresholds. A positive Likely
	    // or Good needs a response at least that high, a negative one needs a response at most its
	    // absolute value, and Good 0 sets no limit.
	    try{
		    if (bainScoring != null){
		    	// Rows are read only when the first row's Prefix is non-null; later rows are not
		    	// checked this way.
		    	if (bainScoring.moveToFirst() && bainScoring.getString(0) != null){
		    		String lastTrait = "";
		    		int standardVerb = 0;
		    		characteristicCount = 0;
		    		intensity = 0;
		    		do{
		    			myTrait = bainScoring.getString(1);
		    			myCharacteristic = bainScoring.getString(2);
		    			myc5 = bainScoring.getString(3);
		    			
		    			// Check for repeat Bain Code - i.e. repeat in Big c5
		    			if (lastTrait.length() > 0){
			    			// A row with the same trait, c5 and characteristic as the previous one
			    			// counts as a repeat. Three identical rows followed by a different one
			    			// leave intensity at 2, so the trait is written as "highly" plus the
			    			// trait.
			    			if (lastTrait.equals(myTrait) && myc5.equals(lastC5) & myCharacteristic.equals(lastCharacteristic)){
			    				intensity++;
			    			} 
			    			else{
			    				// Leaving a list-style group on both keys closes the list: a
			    				// trailing comma is dropped, and " and " is added when the group
			    				// held more than one item.
			    				if ((!myc5.equals(lastC5)) & (!myCharacteristic.equals(lastCharacteristic)) & skipLastVerb == 1){
			    					if (text.length() > 2){
			    						text = text.trim();
			    						if (IdGenerator.lastChars(text, 1).equals(",")){
			    							text = text.substring(0, text.length() - 1);
			    						}
			    						if (standardVerb > 1) {text = text + " and ";}
			    					}	 
			    				} 
			    				else{
				    				if ((myc5.equals(lastC5)) & (myCharacteristic.equals(lastCharacteristic))){
				    					if (characteristicCount > 0) {text = text + ", ";}
				    				} else {
				    					if (skipLastVerb == 0) {if (characteristicCount > 0) text = text + " and ";} 
				    					else {if (characteristicCount > 0) text = text + ", ";}
				    				}
				    				characteristicCount++;
			    				}
			    				if (!myCharacteristic.equals(lastCharacteristic)) {
			    					standardVerb = 1; 
			    					characteristicCount = 0;
			    					skipLastVerb = 0;
			    				} else {
			    					standardVerb++;
			    				}
			    				if (text.length() > 0) {text = text.trim() + " ";}
								// The previous row's trait is written only now, after its repeats
								// have been counted.
								switch(intensity){
									case 0: text = text + lastTrait; break;
									case 1: text = text + "very " + lastTrait; break; 
									default: text = text + "highly " + lastTrait;
								}
								
			    				if ((!myc5.equals(lastC5)) & (myCharacteristic.equals(lastCharacteristic))) {
			    					characteristicCount = 0;
			    				}
			    				// A change in either key opens a new group through
			    				// getPhrasePrefix. A prefix of "," or one ending in ":" switches
			    				// to list mode; any other prefix starts a new sentence.
			    				if ((!myc5.equals(lastC5)) | (!myCharacteristic.equals(lastCharacteristic))) {
			    					String reportVerb = AnalysisPersonal.getPhrasePrefix(myc5, myCharacteristic, standardVerb);
			    					reportVerb = reportVerb.trim();
			    					
			    					if (reportVerb.length() > 0){
			    						if ((reportVerb.equals(",")) | (IdGenerator.lastChars(reportVerb, 1).equals(":"))){
					    					skipLastVerb = 1;
					    					if (IdGenerator.lastChars(reportVerb, 1).equals(":")){
					    						// A trailing colon is replaced by a period before the verb
					    						if (text.length() > 0) {text = text + ".  ";} 
					    						reportVerb = reportVerb.substring(0, reportVerb.length() - 1);
					    					}	
					    				} else {
					    					if (text.length() > 0) {text = text + ".  ";}
					    				}
			    						text += reportVerb + " ";
			    					}
				    			} 
			    				intensity = 0;
			    			}
		    			} else {
		    				// The first row writes only its opening prefix; its trait waits for
		    				// the next row.
		    				text = text + AnalysisPersonal.getPhrasePrefix(myc5, myCharacteristic, standardVerb);
		    			}

		    			lastCharacteristic = myCharacteristic;
		    			lastC5 = myc5;
		    			lastTrait = myTrait;
		    		}while (bainScoring.moveToNext());
		    	}
		    }
	    } finally{
	    	bainScoring.close();
	    }
	    
	    text = text.trim();
		if (myTrait.length() > 0){
			// The final pending trait uses the same separator rules as inside the loop and ends
			// the text with a period.
			if (lastC5.equals(myc5) && lastCharacteristic.equals(myCharacteristic) && skipLastVerb == 1) {
				text = text.trim();
				if ((text.length() > 2) && IdGenerator.lastChars(text, 1).equals(",")){
					text = text.substring(0, text.length() - 1);
				}
				text = text + " and ";
			} 
			else if (!lastC5.equals(myc5) || !lastCharacteristic.equals(myCharacteristic)){
				if (skipLastVerb == 0) {if (characteristicCount > 0) {text = text + " and ";}} 
				else {if (characteristicCount > 0){text = text + ", ";}}
			}
		    switch (intensity){
		      case 0: text = text.trim() + " " + myTrait; break;
		      case 1: text += "very " + myTrait; break; 
		      default: text += "highly " + myTrait;
		    }
		    text = text + ".  ";
		}
	    
	    // Empty text means nothing was reported, so the user is prompted to finish the self
	    // analysis and email stays disabled.
	    if (text.length() > 0){
	    	lbStatement.setText(text);
	        Linkify.addLinks(lbStatement, Pattern.compile("^Big 5 Personality Factor"), "http://www.google.com/search?q= ");
	        btSendEmail.setEnabled(analysis.emailAddress.length() > 0);
	    }
	    else{
	    	lbStatement.setText("Please complete the Self Analysis module first");
	        btSendEmail.setEnabled(false);
	    }
	}
}
