/*
 * Drives a home screen widget that shows one community tip fetched from the server. onUpdate
 * schedules a repeating broadcast with the FORUM_UPDATE action and onDisabled cancels it. On each
 * broadcast onReceive builds the layout with a click that opens MainActivity and pushes it to the
 * widget at once. It then starts a background task whose result fills in the author and text and
 * pushes the same view again.
 */
package org.lanririx.breathe.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.UUID;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;

public class TipProvider extends AppWidgetProvider {
	DecimalFormat decimalFormat = new DecimalFormat("#0");
	private AlarmManager mAlarmManager;
	private Intent mIntent;
	private PendingIntent mPendingIntent;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			mIntent = new Intent();
			mIntent.setAction("org.lanririx.breathe.FORUM_UPDATE");
			mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
			// repeat every 15 minutes
			mAlarmManager.setRepeating(1, 0, 60 * 15 * 1000, mPendingIntent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		RemoteViews rview;
		final Context mContext = (Context) context;

		// fetches one random tip from the server and shows it in the widget
		AsyncTask<RemoteViews, Void, TipData> createCommunityTipViewTask=new AsyncTask<RemoteViews, Void, TipData>() {
			// Holds the view handed to the task; it is set at the start of doInBackground and read
			// in onPostExecute, which runs after it on the main thread.
			RemoteViews theView;

			@Override
			protected TipData doInBackground(RemoteViews... params) {
				TipData tdata = null;

				try {
					theView = params[0];
					// Asks the server for a single random entry in the current language; the uid
					// parameter is a fresh random UUID on each request.
					RestClient tipDataclient = new RestClient(DataModule
							.getInstance().getServerUrl(mContext));
					tipDataclient.AddParam("randombewertung", "randombewertung");
					tipDataclient.AddParam("uid", UUID.randomUUID().toString());
					tipDataclient.AddParam("lang", DataModule.getInstance().getCurrentLang(mContext));
					tipDataclient.AddParam("limit", "1");
					tipDataclient.Execute(RequestMethod.GET,mContext);
					String respo = tipDataclient.getResponse();
					tdata = DataModule.getInstance().loadUserSingle(respo);
					if (tdata != null)
						return tdata;
				} catch (Exception e) {
					// Any failure in the request or parsing is only logged, and null is returned
					// so onPostExecute leaves the layout's texts unchanged.
					Log.e("BFTipWidget->onReceive", "2");
				}

				return tdata;
			}

			@Override
			protected void onPostExecute(TipData tdata) {
				super.onPostExecute(tdata);
				if (tdata != null) {
					theView.setTextViewText(R.id.comname,
							tdata.userName);

					// Text of 150 characters or more is cut to its first 150 and gets "(...)"
					// appended, so a 200-character tip is shown as 155 characters.
					if (tdata.content.length() >= 150) {
						String text = tdata.content.substring(0, 150);
						tdata.content = text + "(...)";
					}
					theView.setTextViewText(R.id.commtext, tdata.content);
				}

				// The view is pushed even when no tip arrived.
				try {
					AppWidgetManager manager = AppWidgetManager
							.getInstance(mContext);
					ComponentName provider = new ComponentName(mContext, TipProvider.class);
					manager.updateAppWidget(provider, theView);
				} catch (Exception e) {
					Log.e("BFTipWidgetUpdateAppWidget->onReceive", e + "");
				}

			}
		};
		RemoteViews comm = new RemoteViews(context.getPackageName(),
				R.layout.commlayoutwidget);

		PendingIntent pending;
		Intent launchIntentForum;
		// A failed class lookup is swallowed here, and the view is then sent without a click
		// action.
		try {
			launchIntentForum = new Intent(context, Class.forName(context
					.getPackageName() + ".MainActivity"));

			Bundle cip = new Bundle();
			cip.putString("type", "community");

			pending = PendingIntent.getActivity(context, 0, launchIntentForum,
					PendingIntent.FLAG_UPDATE_CURRENT);
			comm.setOnClickPendingIntent(R.id.moneyInfoMainBlock, pending);
		} catch (Exception e) {

		}
		rview = comm;
		// From SDK 11 on, the task runs on the shared thread pool rather than the default
		// executor, so it does not wait behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= 11)
			createCommunityTipViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,rview);
		else
			createCommunityTipViewTask.execute(rview);

		// This push runs before the tip is fetched, so the widget first shows the plain layout and
		// click action and gets the tip text in a second update.
		try {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			ComponentName provider = new ComponentName(context,
					TipProvider.class);
			manager.updateAppWidget(provider, rview);

		} catch (Exception e) {
			Log.e("BFTipWidgetUpdateAppWidget->onReceive", "" + e);
		}

	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		mIntent = new Intent();
		mIntent.setAction("org.lanririx.breathe.FORUM_UPDATE");
		mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
		alarmManager.cancel(mPendingIntent);
	}
}
