/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics crash reporting, not served by any
 * registry; the service is not rebuilt): records nothing.
 */
package com.crashlytics.android;

public class Crashlytics {

	/**
	 * Crashlytics ties this identifier to later crash reports; here it is dropped.
	 */
	public static void setUserIdentifier(String identifier) {
	}

	public static void setUserEmail(String email) {
	}

	public static void setUserName(String name) {
	}
}
