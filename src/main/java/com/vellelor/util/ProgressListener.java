package com.vellelor.util;

/**
 * HorizontalSlider calls this with each progress value set by touch.
 */
public  interface ProgressListener {

	/**
	 * Invoked when the user reports a new progress value.
	 */
	public void onProgressChanged(int value);
	
}
