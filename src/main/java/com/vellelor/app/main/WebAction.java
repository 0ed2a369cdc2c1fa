package com.vellelor.app.main;

/**
 * The PersonalityMD service URI enumerator.
 */

public enum WebAction{
	/** The Web login service. */
	WebLogin,
	
	/** The Web data location service. */
	WebLocate,
	
	/** The Web data update service. */
	WebUpdate,
	
	/** The Web settings service. */
	WebSettings,
	
	/** The reset service. */
	WebReset,
	
	/** The data retrieval service. */
	WebAll
}
