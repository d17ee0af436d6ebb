/*
 * Stand-in for com.google.firebase.FirebaseApp (Firebase, not served by any registry): the default
 * app, made from the application context alone (no google-services configuration needed); the
 * FirebaseStorage stand-in keeps its files under it.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

	private static FirebaseApp defaultApp;

	private final Context context;

	private FirebaseApp(Context context) {
		this.context = context;
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (defaultApp == null) defaultApp = new FirebaseApp(context.getApplicationContext());
		return defaultApp;
	}

	public static synchronized FirebaseApp getInstance() {
		if (defaultApp == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
		return defaultApp;
	}

	public Context getApplicationContext() {
		return context;
	}
}
