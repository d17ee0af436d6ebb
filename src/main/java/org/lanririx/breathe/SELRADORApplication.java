/*
 * The flag is static, so any class can read it without a context. It stays false until
 * activityResumed runs.
 */
package org.lanririx.breathe;

import android.app.Application;

/**
 * The application. It records whether MainActivity is in the foreground, so push messages and
 * trophies can refresh the open view instead of posting a notification.
 */
public class SELRADORApplication extends Application {

	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
