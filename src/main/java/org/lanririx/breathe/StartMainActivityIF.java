/*
 * Callback contract for objects that can start the main activity.
 */
package org.lanririx.breathe;

public abstract interface StartMainActivityIF {
	// -------------------------------------------------------------------------
	//
	// methods

	void startMainActivity();
}
