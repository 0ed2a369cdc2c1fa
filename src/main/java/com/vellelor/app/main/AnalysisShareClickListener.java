/*
 * Emails the current analysis text. On a click it reads lbStatement from the AnalysisPersonal
 * screen and builds an ACTION_SEND intent addressed to analysis.emailAddress with a fixed subject.
 * It launches that intent through a chooser from analysis.context, so the user picks the mail app.
 */
package com.vellelor.app.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

final class AnalysisShareClickListener implements View.OnClickListener{

	private final AnalysisPersonal analysis;
	
	AnalysisShareClickListener(AnalysisPersonal analysis){
		this.analysis = analysis;
	}
	
	@Override
	public final void onClick(View src) {
		// The text is read at click time, so the mail carries whatever AnalysisTextRunnable last
		// displayed.
		TextView lbStatement = (TextView) analysis.findViewById(R.id.lbStatement);
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { analysis.emailAddress });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Personality MD Analysis");
		emailIntent.putExtra(Intent.EXTRA_TEXT, lbStatement.getText());
		analysis.context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
}
