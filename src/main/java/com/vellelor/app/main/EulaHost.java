package com.vellelor.app.main;

/**
 * Marker interface for activities hosting the EULA dialog.
 */
interface EulaHost {
}
