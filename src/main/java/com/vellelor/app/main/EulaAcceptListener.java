/*
 * Accept button listener that records licence acceptance in the given preferences.
 */
package com.vellelor.app.main;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * EULA accept button listener
 */
final class EulaAcceptListener implements DialogInterface.OnClickListener {
  private final SharedPreferences preferences;

  /**
   * @param preferences preferences storing the acceptance
   */
  EulaAcceptListener(final SharedPreferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public final void onClick(final DialogInterface dialogInterface, final int i) {
    // The EULA check reads this key, and commit writes synchronously, so the flag is stored before
    // the listener returns.
    preferences.edit().putBoolean("eula.accepted", true).commit();
  }
}
