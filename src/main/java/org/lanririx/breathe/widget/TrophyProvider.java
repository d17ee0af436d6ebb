/*
 * Drives a home screen widget that shows the latest trophy. onUpdate schedules a repeating
 * broadcast with the TROPHY_UPDATE action, and onDisabled cancels it with a matching pending
 * intent. On each broadcast onReceive builds the layout and makes the background open
 * MainActivity. Evaluator then fills in the trophy, and the view is pushed to every instance of
 * this provider.
 */
package org.lanririx.breathe.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.DecimalFormat;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.R;

public class TrophyProvider extends AppWidgetProvider {
	DecimalFormat decimalFormat = new DecimalFormat("#0");
	private AlarmManager mAlarmManager;
	private Intent mIntent;
	private PendingIntent mPendingIntent;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// The alarm uses wall-clock type 1 with start time 0, which is already past, so it fires
		// at once and then every 900000 ms.
		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			mIntent = new Intent();
			mIntent.setAction("org.lanririx.breathe.TROPHY_UPDATE");
			mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
			// repeat every 15 minutes
			mAlarmManager.setRepeating(1, 0, 60 * 15 * 1000, mPendingIntent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		RemoteViews rview;

		PendingIntent pending;
		Intent launchIntentForum;
		try {
			RemoteViews comm = new RemoteViews(context.getPackageName(),
					R.layout.trophlayoutwidget);

			launchIntentForum = new Intent(context, Class.forName(context
					.getPackageName() + ".MainActivity"));

			Bundle cip = new Bundle();
			cip.putString("type", "trophyprovider");

			pending = PendingIntent.getActivity(context, 0, launchIntentForum,
					PendingIntent.FLAG_UPDATE_CURRENT);
			comm.setOnClickPendingIntent(R.id.trophyBackground, pending);
			// Evaluator writes the trophy content into the same RemoteViews, so the push below
			// must come after this call.
			Evaluator.getEvaluator().updateLatestTrophyRemoteView(comm, context);
			rview = comm;

			// Failures in the push are logged here. Failures before it, such as a missing
			// MainActivity class or an Evaluator error, reach the outer catch and leave the widget
			// as it was.
			try {
				AppWidgetManager manager = AppWidgetManager
						.getInstance(context);
				ComponentName provider = new ComponentName(context,
						TrophyProvider.class);
				manager.updateAppWidget(provider, rview);

			} catch (Exception e) {
				Log.e("BFTipWidgetUpdateAppWidget->onReceive", "" + e);
			}
		} catch (Exception e) {

			Log.e("BFTipWidgetUpdateAppWidget->onReceive", "" + e);
		}

	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The intent has the same action and request code 0 as in onUpdate, so cancel matches the
		// scheduled alarm.
		mIntent = new Intent();
		mIntent.setAction("org.lanririx.breathe.TROPHY_UPDATE");
		mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
		alarmManager.cancel(mPendingIntent);
	}
}
