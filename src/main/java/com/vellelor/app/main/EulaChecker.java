package com.vellelor.app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Checks for, and displays if needed, the licence agreement. The dialog shows
 * the EULA text with an accept and a refuse option. Refusing or cancelling
 * finishes the hosting activity.
 */
final class EulaChecker {

  /**
   * Closes an input stream or any other Closeable object and swallows
   * exceptions
   * 
   * @param closeable input stream (or sub-class)
   */
  private static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException ignored) {
        // Ignore all exceptions
      }
    }
  }

  /**
   * Helper method for EULA check.
   * 
   * @param activity parent activity
   * @return true if the EULA was already accepted, else false (the dialog
   *         to accept/reject the EULA is shown)
   */
  static boolean checkEula(final Activity activity) {
    // Acceptance lives under "eula.accepted" in the "eula" preferences file. EulaAcceptListener
    // writes the same key, so the two must stay in step.
    final SharedPreferences preferences = activity.getSharedPreferences("eula",
                                                                        Context.MODE_PRIVATE);
    final boolean eulaAccepted = preferences.getBoolean("eula.accepted", false);

    if (!eulaAccepted) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(R.string.eula_title);
      // Cancelable, so the back key triggers EulaCancelListener, which finishes the activity.
      builder.setCancelable(true);
      builder.setPositiveButton(R.string.eula_accept, new EulaAcceptListener(
          preferences));
      builder.setNegativeButton(R.string.eula_refuse, new EulaRefuseListener(
          activity));
      builder.setOnCancelListener(new EulaCancelListener(activity));

      // If the asset cannot be read, the dialog still shows, with an empty message.
      builder.setMessage(readEulaText(activity));
      final AlertDialog dlg = builder.create();
      dlg.show();
    }

    // Returns the value read before the dialog appears. The dialog does not block, so false is
    // returned even if the user then accepts.
    return eulaAccepted;
  }

  /**
   * Read EULA text from assets
   * 
   * @param activity parent activity
   * @return EULA text, or an empty string if it could not be read
   */
  private static CharSequence readEulaText(final Activity activity) {
    BufferedReader buffin = null;
    try {
      buffin = new BufferedReader(new InputStreamReader(activity.getAssets()
                                                         .open("EULA.txt")));
      final StringBuilder eula = new StringBuilder();
      String line;
      while ((line = buffin.readLine()) != null) {
        // readLine drops line ends, so a newline is added back after every line, including the
        // last.
        eula.append(line).append('\n');
      }
      return eula;
    } catch (IOException unused) {
      return "";
    } finally {
      closeQuietly(buffin);
    }
  }
}
