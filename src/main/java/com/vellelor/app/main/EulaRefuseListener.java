package com.vellelor.app.main;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * EULA refuse button listener
 */
final class EulaRefuseListener implements DialogInterface.OnClickListener {
  private final Activity activity;

  /**
   * @param activity parent activity
   */
  EulaRefuseListener(final Activity activity) {
    this.activity = activity;
  }

  /**
   * Refusing leaves "eula.accepted" unset, so the dialog appears again the next time checkEula
   * runs.
   */
  @Override
  public final void onClick(final DialogInterface dialogInterface, final int i) {
    /*
     * The EULA has been declined, so close the hosting activity.
     */
    activity.finish();
  }
}
