/*
 * Runs when the fade-out started by TableActivity ends. A key code of 0 with no event finishes the
 * activity; otherwise the saved key goes to the default handling.
 */
package com.vellelor.util;

import android.view.KeyEvent;
import android.view.animation.Animation;

final class KeyAnimationListener implements Animation.AnimationListener {

	private final int keyCode;
	private final KeyEvent event;
	final TableActivity activity;

	KeyAnimationListener (TableActivity activity, int keyCode, KeyEvent event) {
		this.activity = activity;
		this.keyCode = keyCode;
		this.event = event;
	}
	
	public final void onAnimationEnd(Animation anim) {
		if (keyCode == 0 && event == null) {
			activity.finish();
		} else {
			activity.superOnKeyDown(keyCode, event);
		}
	}
	public final void onAnimationRepeat(Animation anim) {
	}
	public final void onAnimationStart(Animation anim) {
	}
	
}
