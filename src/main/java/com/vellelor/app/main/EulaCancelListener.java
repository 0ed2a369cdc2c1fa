package com.vellelor.app.main;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * EULA dialog cancel listener
 */
final class EulaCancelListener implements DialogInterface.OnCancelListener {
  private final Activity activity;

  /**
   * @param activity parent activity
   */
  EulaCancelListener(final Activity activity) {
    this.activity = activity;
  }

  /**
   * Cancelling, for example with the back key, is handled like refusing, and acceptance stays
   * unset.
   */
  @Override
  public final void onCancel(final DialogInterface dialogInterface) {
    /*
     * The dialog has been cancelled, so close the hosting activity.
     */
    activity.finish();
  }
}
