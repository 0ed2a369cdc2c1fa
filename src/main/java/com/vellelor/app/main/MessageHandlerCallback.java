/*
 * Handler callback that maps message codes 1 to 5 to the same-numbered selection on the activity.
 */
package com.vellelor.app.main;

import android.os.Handler;
import android.os.Message;

/**
 * Message Handler
 *
 */
final class MessageHandlerCallback implements Handler.Callback {

  final MainActivity activity;

  /**
   * 
   * @param act parent activity
   */
  MessageHandlerCallback(final MainActivity act) {
    activity = act;
  }

  @Override
  public final boolean handleMessage(final Message msg) {
    // message codes 1-5 are passed on to handleSelection
    if (msg.what == 1) {
      activity.handleSelection(1);
    } else if (msg.what == 2) {
      activity.handleSelection(2);
    } else if (msg.what == 3) {
      activity.handleSelection(3);
    }
    else if (msg.what == 4) {
      activity.handleSelection(4);
    }
    else if (msg.what == 5) {
      activity.handleSelection(5);
    }

    // Returns true for every message, including codes outside 1 to 5, which are ignored, so the
    // Handler's own handleMessage never runs.
    return true;
  }
}
