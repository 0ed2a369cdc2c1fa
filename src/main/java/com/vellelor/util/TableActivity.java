/*
 * Base activity that fades its root view out on the back key and runs the default back handling
 * only when KeyAnimationListener sees the fade end. It also drops pendingResults entries when a
 * started activity returns.
 */
package com.vellelor.util;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.HashMap;

public class TableActivity extends Activity {
	
	protected HashMap pendingResults = new HashMap();
	protected View rootView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		try {
			switch(resultCode) {
				case Activity.RESULT_CANCELED:
					// The request code is boxed as the key; result codes other than canceled or OK
					// leave the entry in place.
					pendingResults.remove(requestCode);
					break;
				case Activity.RESULT_OK:
					pendingResults.remove(requestCode);
					break;
			}
		} catch (Exception ex) {
		}
		
	}

	/**
	 * Lets KeyAnimationListener reach the default Activity key handling that onKeyDown overrides.
	 */
	boolean superOnKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			if (rootView != null) {
				// fade the root view out before handling the key
				Animation animation = AnimationUtils.loadAnimation(this,android.R.anim.fade_out);
				rootView.startAnimation(animation);
				// Back is reported as handled at once, and the real action waits for the animation
				// to end; other keys return false.
				animation.setAnimationListener(new KeyAnimationListener(this, keyCode, event));
			} else {
				super.onKeyDown(keyCode, event);
			}
		}
	   return handled;
	}
	
}
