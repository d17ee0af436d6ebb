package org.selrador.breathe;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import org.lanririx.breathe.TrophyStartServiceReceiver;

/** 
 * 
 * This sets up a repeating alarm that triggers the receiver which starts the trophy service.
 *
 */
public class TrophyScheduleReceiver extends BroadcastReceiver {

	// Repeat every 30 seconds
	private static final long REPEAT_TIME = 1000 * 30;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("bfboot", "TrophyScheduleReceiver on receive");
		AlarmManager service = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, TrophyStartServiceReceiver.class);
		// FLAG_CANCEL_CURRENT with request code 0 replaces the earlier pending intent, so repeated
		// broadcasts reschedule one alarm rather than stacking several.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar cal = Calendar.getInstance();

		// Start 5 seconds from now
		cal.add(Calendar.SECOND, 5);

		// Fetch every 30 seconds
		// InexactRepeating allows Android to optimize the energy consumption
		service.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				cal.getTimeInMillis(), REPEAT_TIME, pending);
	}
}
