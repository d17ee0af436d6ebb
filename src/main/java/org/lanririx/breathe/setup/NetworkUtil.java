/*
 * One static check on the active network reported by ConnectivityManager.
 */
package org.lanririx.breathe.setup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class NetworkUtil {

	/**
	 * True when the active network is a connected Wi-Fi.
	 */
	public static boolean isWLANConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and so false; a connected mobile network is false too.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
