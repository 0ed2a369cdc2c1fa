/*
 * Runnable that redraws the activity's analysis progress bar, using the app's default limit as the
 * maximum and the current score as the position, and then shows a notice when the user data
 * reports the analysis ready but the app reports user data not ready.
 */
package com.vellelor.app.main;

import android.widget.ProgressBar;

/**
 * Handles tracking of analysis progress
 */
final class AnalysisProgressTask implements Runnable {

  final MainActivity activity;

  /** 
   * 
   * @param act parent activity
   */
  AnalysisProgressTask(final MainActivity act) {
    activity = act;
  }

  @Override
  public final void run() {
    activity.app.getUserData().updateProgress();
    // The bar is looked up again on each run and stored on the activity; it is null when the
    // current layout has no such view.
    activity.progressBar = (ProgressBar) activity.findViewById(R.id.ProgressStatusBar);
    if (activity.progressBar != null) {
      activity.progressBar.setMax(activity.app.getDefaultLimit());
      activity.progressBar.setProgress(activity.app.getCurrentScore());
      // postInvalidate queues a redraw of the whole view tree and works from any thread.
      activity.progressBar.getRootView().postInvalidate();
    }
    
    if (activity.app.getUserData() != null &&
        activity.app.isUserDataReady() == false && activity.app.getUserData().isAnalysisReady()) {
      activity.app.getUserData().markAnalysisShown();
      activity.showMessage("Your personality analysis is now available!\n" +
                           "Use the menu option 'Analysis' to access it");
    }
  }
}
