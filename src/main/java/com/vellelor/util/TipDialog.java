/*
 * Shows a single tip dialog at most once per instance, and only while the user.showtips preference
 * is true. The OK button's TipDialogClickListener closes it through the dialog and tipShowing
 * fields this class shares with it.
 */
package com.vellelor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellelor.app.main.R;

public final class TipDialog {
	
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Package-visible so TipDialogClickListener can dismiss it and set it to null.
	 */
	AlertDialog dialog;
	boolean tipShowing = false;
	private boolean showTips = true;
	private int state = 0;

	public TipDialog (Context c) {
		this.context = c;
		prefs = context.getSharedPreferences("personalitymd.preferences", Context.MODE_PRIVATE);
	}

	public final void showTipIfNeeded() {
		if (1 == state) { return; } 		// show the tip at most once per instance
		// The preference is read on each call, so a change takes effect until the first call
		// finishes.
		this.showTips = prefs.getBoolean("user.showtips",true);
		if (showTips) {
			tipShowing = true;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.tip, null);
			TextView titleTextView = (TextView) layout.findViewById(R.id.tiptitle);
			// The title reads as the tip title string followed by " #1".
			titleTextView.setText(context.getText(R.string.tiptitle)+" #"+Integer.toString(1));
			TextView textTextView = (TextView) layout.findViewById(R.id.tiptext);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(layout);

			dialog = builder.create();
			Button okButton = (Button) layout.findViewById(R.id.tipokbutton); 
			okButton.setOnClickListener(new TipDialogClickListener(this));

			textTextView.setText(context.getText(R.string.tip1));
			dialog.show();
		}
		// state becomes 1 even when tips are off, so later calls on this instance show nothing.
		state = 1;
	}

}
