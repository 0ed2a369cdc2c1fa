/*
 * Button listener that closes its dialog by cancelling it.
 */
package com.vellelor.app.main;

import android.content.DialogInterface;

/**
 * Dialog CANCEL button listener
 */
final class DialogCancelListener implements DialogInterface.OnClickListener {

  final MainActivity activity;

  /** 
   * 
   * @param act parent activity
   */
  DialogCancelListener(final MainActivity act) {
    activity = act;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int whichButton) {
    // Cancel rather than dismiss, so any cancel listener set on the dialog also runs.
    dialog.cancel();
  }
}
