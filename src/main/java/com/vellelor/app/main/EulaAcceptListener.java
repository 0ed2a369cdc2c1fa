package com.vellelor.app.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * EULA accept button listener
 */
final class EulaAcceptListener implements DialogInterface.OnClickListener {
  private final SharedPreferences preferences;
  private final Activity activity;

  /**
   * @param preferences preferences storing the acceptance
   * @param activity parent activity
   */
  EulaAcceptListener(final SharedPreferences preferences, final Activity activity) {
    this.preferences = preferences;
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialogInterface, final int i) {
    // commit() writes synchronously, so the flag is stored before a later checkEula reads it.
    preferences.edit().putBoolean("eula.accepted", true).commit();
  }
}
