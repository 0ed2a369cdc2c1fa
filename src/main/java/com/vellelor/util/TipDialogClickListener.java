package com.vellelor.util;

import android.view.View;

/**
 * On OK, clears tipShowing, dismisses the dialog and drops TipDialog's reference to it.
 */
final class TipDialogClickListener implements View.OnClickListener {
	final TipDialog dialog;
	
	TipDialogClickListener(TipDialog dialog) {
		this.dialog = dialog;
	}
	public final void onClick(View v) {
		dialog.tipShowing = false;
		dialog.dialog.dismiss();
		dialog.dialog = null;
	}
}
