/*
 * Refreshes the app's home screen widgets with savings figures read from the local database. For
 * each widget id it makes sure the database connection is open and loads the smoking data into the
 * shared data module. It then fills a remote layout with saved money, saved time, cigarettes not
 * smoked and a date, and makes a tap open the main activity. A failure for one widget is logged
 * and the loop goes on with the next.
 */
package org.lanririx.breathe.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;

public class MyWidgetProvider extends AppWidgetProvider
{
	/**
	 * Creates the database, then opens it and checks for updates; an IOException on creation
	 * becomes an Error, and an SQLException from opening is rethrown unchanged.
	 */
	private void initDatabase(Context ctx, final String dbname)
	{
		DatabaseConnector myDbHelper;
		myDbHelper = DatabaseConnector.getInstance(ctx, dbname);


		try
		{

			myDbHelper.createDataBase();

		}
		catch (IOException ioe)
		{
			throw new Error("Unable to create database");
		}

		try
		{

			myDbHelper.openDataBase();
			myDbHelper.checkUpdate();
		}
		catch (SQLException sqle)
		{
			throw sqle;
		}
	}

	@Override
	public void onUpdate(Context ctx, AppWidgetManager appWidgetMgr, int[] appWidgetId)
	{
		for (int i = 0; i < appWidgetId.length; i++)
		{
			try
			{

				int widgetId = appWidgetId[i];
				
				
				final String dbName = DataModule.getInstance().getDbName(ctx);
				
				Log.e("MyWidgetProvider", "DB Name is : " + dbName );
				

				// The database is set up only when the connector has no open handle; the cigarette
				// data is loaded in both branches.
				if (DatabaseConnector.getInstance(ctx, dbName).db == null)
				{
					this.initDatabase(ctx, dbName);
					DataModule.getInstance().loadCigData(ctx, dbName);
				}
				else
				{
					DataModule.getInstance().loadCigData(ctx, dbName);
				}

				// TU needs the context before its text lookups for the unit labels below.
				TU.acc().setContext(ctx);
				Log.e("MyWidgetProvider", "connected to db");

				CigData cd = DataModule.getInstance().getCigData();

				RemoteViews view = null;
				view = new RemoteViews(ctx.getPackageName(), R.layout.widget_layout);

				view.setTextViewText(R.id.moneyEditTextWidget, cd.calcSavedMoneyWidget(ctx) + " " + cd.waehrung);
				view.setTextViewText(R.id.timeSavedWidget, cd.calcSavedTimeWidget(ctx) + " " + TU.acc().text(R.string.widget_min));
				view.setTextViewText(R.id.notSmokedWidget, cd.calcCigsNotWidget(ctx) + " " + TU.acc().text(R.string.widget_zng));

				String s = "";
				final java.util.Date date = cd.getDate();

				// Without a stored date, the date field is set to an empty string.
				if (date != null)
				{
					s = Evaluator.df().format(date);
				}
				view.setTextViewText(R.id.dateWidget, s);

				// The activity class is looked up by name built from the package name, so a
				// missing class throws ClassNotFoundException, which the catch below logs.
				final Intent intent = new Intent(ctx, Class.forName(ctx.getPackageName() + ".MainActivity"));
				final PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
				view.setOnClickPendingIntent(R.id.WidgetLinearLayout, pendingIntent);

				appWidgetMgr.updateAppWidget(widgetId, view);

				Log.e("MyWidgetProvider", "update performed");
			}
			catch (final Exception ex)
			{
				// Logs the message, the exception text and each stack frame; an Error thrown by
				// initDatabase is not an Exception and is not caught here.
				if (ex != null)
				{
					if (ex.getMessage() != null)
					{
						Log.e("WidgetUpdater", ex.getMessage());
					}

					if (ex != null)
					{
						Log.e("WidgetUpdater", ex.toString());
					}
				}

				Log.e("WidgetProvider", "Unknown Error");

				if (ex != null)
				{
					for (final StackTraceElement s : ex.getStackTrace())
					{
						if (s != null)
						{
							Log.e("WidgetPRoviderST", s.toString());
						}
					}
				}
			}
		}

	}

	@Override
	public void onEnabled(Context ctx)
	{
		Log.e("WidgetProvider", "CREATED");
	}
}
