/*
 * Forwards a received broadcast to the TrophyService class of the running package, copying the
 * broadcast's extras into the start intent.
 */
package org.lanririx.breathe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TrophyStartServiceReceiver extends BroadcastReceiver {

	public TrophyStartServiceReceiver() {
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.d("obsgps", "TrophyStartServiceReceiver on receive");

		// The service class is looked up by name at runtime. Any exception there or while starting
		// the service is swallowed, and the broadcast then has no effect.
		try {
			final Intent i = new Intent(context,
					Class.forName(context.getApplicationContext().getPackageName() + ".TrophyService"));
			i.putExtras(intent.getExtras());
			context.startService(i);
		}
		catch (final Exception e) {

		}
	}
}
