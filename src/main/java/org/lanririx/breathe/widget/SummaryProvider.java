/*
 * Drives a home screen widget that shows money saved, time saved, cigarettes not smoked and a
 * relapse count. onUpdate schedules a repeating broadcast with the SUMMARY_UPDATE action,
 * onReceive rebuilds the whole widget view from the database on each broadcast it gets, and
 * onDisabled cancels the alarm. When the connector has no open handle yet, initDatabase creates
 * and opens the database, then DataModule loads the cig data that feeds the text fields.
 */
package org.lanririx.breathe.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;
import java.text.DecimalFormat;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;

public class SummaryProvider extends AppWidgetProvider {
	DecimalFormat decimalFormat = new DecimalFormat("#0");
	private AlarmManager mAlarmManager;
	private Intent mIntent;
	private PendingIntent mPendingIntent;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// This guard only stops rescheduling within the same receiver instance. The alarm uses
		// type 1, the wall-clock RTC type, with trigger time 0, which is already past, so the
		// first broadcast goes out at once and then every 900000 ms.
		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			mIntent = new Intent();
			mIntent.setAction("org.lanririx.breathe.SUMMARY_UPDATE");
			mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
			// repeat every 15 minutes
			mAlarmManager.setRepeating(1, 0, 60 * 15 * 1000, mPendingIntent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		PendingIntent pending;

		try {
			final Context mContext = context;

			// The RemoteViews is rebuilt on each call and pushed to every instance of this
			// provider through its ComponentName, so no earlier state carries over.
			RemoteViews comm = new RemoteViews(context.getPackageName(),
					R.layout.earnlayoutwidget);
			Intent launchIntentBudget = null;

			// MainActivity is looked up by name under the package; a ClassNotFoundException here
			// lands in the outer catch and nothing is pushed to the widget.
			launchIntentBudget = new Intent(context, Class.forName(context
					.getPackageName() + ".MainActivity"));

			Bundle cip = new Bundle();
			cip.putString("type", "summary");

			pending = PendingIntent.getActivity(context, 0, launchIntentBudget,
					PendingIntent.FLAG_UPDATE_CURRENT);
			comm.setOnClickPendingIntent(R.id.moneyInfoMainBlock, pending);
			String currentDbName = DataModule.getInstance().getDbName(context);
			Log.e("MyWidgetProvider", "DB Name is : " + currentDbName);
			// Both branches load the cig data; only when the connector has no db yet is the
			// database created and opened first.
			if (DatabaseConnector.getInstance(mContext, currentDbName).db == null) {
				initDatabase(mContext, currentDbName);
				DataModule.getInstance().loadCigData(mContext, currentDbName);

			} else
				DataModule.getInstance().loadCigData(mContext, currentDbName);
			TU.acc().setContext(mContext);
			Log.e("MyWidgetProvider", "connected to db");

			CigData cd = DataModule.getInstance().getCigData();
			comm.setTextViewText(R.id.moneyEditText,
					cd.calcSavedMoneyWidget(context) + " " + cd.waehrung);

			comm.setTextViewText(R.id.timeSaved,
					cd.calcSavedTimeWidget(context) + " ");

			comm.setTextViewText(R.id.cigsNotSmoked,
					cd.calcCigsNotWidget(context) + " ");

			if(cd.getDate()!=null)
			{
				Evaluator.df().format(cd.getDate());

			}

			// The relapse count is read from the WutPreferences file and shows 0 when no value is
			// stored.
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
			int ineed2 = sharedPreferences.getInt("relapses", 0);
			comm.setTextViewText(R.id.gggghhhh, ineed2 +"");

			try {
				AppWidgetManager manager = AppWidgetManager
						.getInstance(context);
				ComponentName provider = new ComponentName(context, SummaryProvider.class);
				manager.updateAppWidget(provider, comm);
			} catch (Exception e) {
				Log.e("BFTipWidgetUpdateAppWidget->onReceive", e + "");
			}
		} catch (Exception e) {
			Log.e("BFTipWidgetUpdateAppWidget->onReceive", e + "");
		}

	}

	private void initDatabase(Context context, String dbname) {

		DatabaseConnector myDbHelper = DatabaseConnector.getInstance(context,
				dbname);

		try {

			myDbHelper.createDataBase();

		} catch (IOException ioe) {

			// RuntimeException is unchecked, so the catch in onReceive logs it.
			throw new RuntimeException("Unable to create database", ioe);

		}

		try {

			// Open and checkUpdate run only after creation succeeded; an SQLException from either
			// is rethrown unchanged to onReceive.
			myDbHelper.openDataBase();
			myDbHelper.checkUpdate();

		} catch (SQLException sqle) {

			throw sqle;

		}

	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Rebuilds an intent with the same action and request code 0 as in onUpdate, so cancel
		// matches and stops the repeating alarm.
		mIntent = new Intent();
		mIntent.setAction("org.lanririx.breathe.SUMMARY_UPDATE");
		mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
		alarmManager.cancel(mPendingIntent);
	}
}
