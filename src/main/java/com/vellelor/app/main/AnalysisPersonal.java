/*
 * Builds and shows a Big Five personality report from the saved responses. onCreate reads an
 * optional email address from the intent extras, shows a waiting message, and posts updateRunnable
 * 200 ms later. buildReport sums the Likely ratings of statements 501 to 600 for each factor code,
 * scales them, and pairs each result with a fixed average. getPhrasePrefix supplies lead-in
 * wording for report sections, keyed by section name, factor code and item index.
 */
package com.vellelor.app.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellelor.util.IdGenerator;

import java.util.Locale;

public class AnalysisPersonal extends Activity {

	AppMain app;

	Context context;
	private Handler handler = new Handler();

	/**
	 * Email address passed in the extras, or empty when no extras were supplied.
	 */
	String emailAddress = "";

	private Runnable updateRunnable = new AnalysisTextRunnable(this);

	/**
	 * For each c5 code, the score is the sum of Likely divided by 1.80 and rounded to one decimal,
	 * so a sum of 90 gives 50.0. Codes are mapped to factor names with a fixed average string. Any
	 * SQLiteException leaves the result empty.
	 */
	final String buildReport() {
		String result = "";
		try {
			Cursor cur = this.app.getDatabase().rawQuery(
					"select "
							+ "            case when c5='E' then 'Extraversion' "
							+ "            when c5 = 'A' then 'Agreeableness' "
							+ "            when  c5 = 'O' then 'Openness' "
							+ "            when  c5 = 'C' then 'Conscientiousness' "
							+ "            when  c5 = 'N' then 'Neuroticism' end as 'Factor', "
							+ "            cast(Likely as Text) as 'You',  "
							+ "            case when c5='E' then '54.0' "
							+ "            when c5 = 'A' then '42.0' "
							+ "            when  c5 = 'O' then '57.0' "
							+ "            when  c5 = 'C' then '49.0' "
							+ "            when  c5 = 'N' then '48.0' end as 'Avg %' "
							+ "            from "
							+ "            (  "
							+ "            select t2.c5 as 'c5', round(cast(sum(t1.Likely) as float)/1.80,1)  as 'Likely'  "
							+ "            from BainResponse t1  "
							+ "            join   "
							+ "            (select distinct StatementID, c5 from BainScoring where StatementID >= 501 and StatementID <= 600)  "
							+ "                     t2  "
							+ "            where t2.StatementID = t1.StatementID  "
							+ "            group by t2.c5  "
							+ "            )  ", null);

			try {
				result = "";
				if (cur != null) {
					// The header is added only when there is a first row with a factor name. Each
					// line is the factor, ": ", the padded score, then the average in parentheses.
					if (cur.moveToFirst() && cur.getString(0) != null) {
						result += "Big 5 Personality Factor: Score (Avg)\n";
						do {
							String factor = cur.getString(0).trim();
							String you = cur.getString(1);
							String average = cur.getString(2);
							result += factor + ": "
									+ (IdGenerator.padRight(you)) + "(" + average
									+ ")\n";

						} while (cur.moveToNext());
					}
				}
			} finally {
				// Closing in finally releases the cursor even when reading a row throws.
				cur.close();
			}

		} catch (SQLiteException ex) {

		}

		return result;
	}

	// Returns the lead-in phrase for a report section and Big 5 factor
	static String getPhrasePrefix(String factor, String section, int index) {
		// Both keys are normalised with Locale.US, so matching ignores case and the device locale.
		// In the keyed sections, any factor code other than A, C, E or N takes the final branch.
		// An unknown section returns an empty string.
		String factorCode = factor.toUpperCase(Locale.US);
		String sectionName = section.toLowerCase(Locale.US);
		if (sectionName.equals("characteristic")) {
			if (factorCode.equals("A")) {
				return "You are ";
			} else if (factorCode.equals("C")) {
				return "At work, you are ";
			} else if (factorCode.equals("E")) {
				return "You are ";
			} else if (factorCode.equals("N")) {
				return "Generally, you are ";
			} else {
				return "Intellectually, you are ";
			}
		} else if (sectionName.equals("features")) {
			// List sections return their heading only for index 1 and a ", " separator after that.
			// Index 1 starts the list, and index 2 adds ", " before the next item.
			return index == 1 ? "Your strongest features include having:" : ", ";
		} else if (sectionName.equals("preferences")) {
			if (factorCode.equals("A")) {
				return "Your preferences include ";
			} else if (factorCode.equals("C")) {
				return "You like ";
			} else if (factorCode.equals("E")) {
				return "You prefer ";
			} else if (factorCode.equals("N")) {
				return "Characteristically, you favor ";
			} else {
				return "You like ";
			}
		} else if (sectionName.equals("preferences-")) {
			return index == 1 ? "You would like " : ", ";
		} else if (sectionName.equals("provisional")) {
			if (factorCode.equals("A")) {
				return "You can be ";
			} else if (factorCode.equals("C")) {
				return "You might be ";
			} else if (factorCode.equals("E")) {
				return "You can be ";
			} else if (factorCode.equals("N")) {
				return "You may be ";
			} else {
				return "You might be ";
			}
		} else if (sectionName.equals("provisional-")) {
			return index == 1 ? "You may be: " : ", ";
		} else if (sectionName.equals("tendencies")) {
			return index == 1 ? "Your tendencies include being: " : ", ";
		} else if (sectionName.equals("criticism")) {
			return index == 1 ? "Some people might consider you to be: " : ", ";
		} else if (sectionName.equals("ending statement")) {
			return index == 1 ? "Also: " : ", ";
		}
		return "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.app = (AppMain) getApplicationContext();
		this.app.initSettings(this);

		this.setTheme(R.style.Theme_Translucent);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.emailAddress = bundle.getString("EmailAddr").trim();
		} else {
			this.emailAddress = "";
		}

		this.setContentView(R.layout.analysis_personal);

		TextView tv = (TextView) findViewById(R.id.lbStatement);
		// The auto-link mask is cleared, then web links are added once with Linkify.
		tv.setAutoLinkMask(0);
		Linkify.addLinks(tv, Linkify.WEB_URLS);
		tv.setText("Calculating, Please wait...");
		tv.setVisibility(View.VISIBLE);
		this.context = this;

		Button sendButton = (Button) findViewById(R.id.btSendEmail);
		sendButton.setOnClickListener(new AnalysisShareClickListener(this));
		// Removing first keeps at most one update queued. The 200 ms delay lets the waiting text
		// appear before the update runs.
		this.handler.removeCallbacks(this.updateRunnable);
		this.handler.postDelayed(this.updateRunnable, 200);

	}

}
