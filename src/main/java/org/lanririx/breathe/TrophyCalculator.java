/*
 * Evaluates progress on achievement and health milestones and collects the ones that should be
 * announced. run opens the app database through DatabaseConnector and loads the quit data into cd
 * along with both milestone lists. It then calls calc on every item and only afterwards check on
 * every item, because check reads the percentage that calc stores. check queues a MsNotification
 * for the 50% or 100% stage unless a stored flag shows that stage was already announced.
 * sendNotifications reads that queue afterwards to show an in-app dialog or a system notification,
 * so run must be called first.
 */
package org.lanririx.breathe;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MsData;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class TrophyCalculator {
	/**
	 * Keeps the neededms that the last CIGSNOTSMOKED item had before calc overwrote it.
	 */
	private long				oldneededms	= 0;
	/**
	 * Replaced with a fresh vector on each run, so it holds only the milestones found by the
	 * latest run. It is null before the first run.
	 */
	private Vector<MsNotification>	notifications;
	private CigData				cd;
	private Context				ctx;

	public TrophyCalculator(final Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Database setup failures end the run. An IOException from createDataBase becomes an Error,
	 * and an SQLException from opening or checkUpdate is rethrown unchanged.
	 */
	public void run() {

		// init everything*******************

		Log.d("trophyserice", "before dbhelper");
		final DatabaseConnector myDbHelper = DatabaseConnector.getInstance(this.ctx, this.getDbName(this.ctx));
		Log.d("trophyserice", "after dbhelper");

		try {
			// try to create database
			Log.d("trophyserice", "before database");
			myDbHelper.createDataBase();
			Log.d("trophyserice", "after database");
		}
		catch (final IOException ioe) {
			throw new Error("Unable to create database");
		}

		try {
			// try to open created database
			Log.d("trophyserice", "before open and checkdatabase");
			myDbHelper.openDataBase();
			myDbHelper.checkUpdate();
			Log.d("trophyserice", "after open and checkdatabase");
		}
		catch (final SQLException sqle) {
			throw sqle;
		}

		Log.d("trophyserice", "load cigdata");
		// cd must be loaded before any calc call, because every calc call reads its quit date.
		this.cd = DataModule.getInstance().loadCigData(this.ctx, myDbHelper);
		this.cd.setContext(this.ctx);
		Log.d("trophyserice", "check trophys loaded");
		final Vector<MsData> trophys = DataModule.getInstance().loadMsData(this.ctx, myDbHelper);
		Log.d("trophyserice", "check health trophys loaded");
		final Vector<MsData> health = DataModule.getInstance().loadHealthData(this.ctx, myDbHelper);
		MsData ms;
		this.notifications = new Vector<MsNotification>();

		// end *******************************

		Log.d("trophyserice", "ready to evaluate");

		// calc actual states
		Iterator<MsData> iter = trophys.iterator();
		while (iter.hasNext()) {
			ms = iter.next();
			this.calc(ms);
		}

		iter = health.iterator();
		while (iter.hasNext()) {
			ms = iter.next();
			this.calc(ms);
		}

		// now check
		iter = trophys.iterator();
		while (iter.hasNext()) {
			ms = iter.next();
			this.check(ms);
		}

		iter = health.iterator();
		while (iter.hasNext()) {
			ms = iter.next();
			this.check(ms);
		}
	}

	public Vector<MsNotification> getNotifications() {
		return this.notifications;
	}

	/**
	 * Does nothing when the erfolgnotify preference is false; it defaults to true. While the
	 * activity is visible, any pending milestone shows one dialog over the main activity's current
	 * view. Otherwise, one milestone gives a generic notification, and several give the yayerfolge
	 * text with _count_ replaced by the count, e.g. 3 milestones put "3" in its place. An empty
	 * queue shows nothing in either case.
	 */
	public void sendNotifications() {
		final SharedPreferences settings = this.ctx.getSharedPreferences("WutPreferences", 0);
		final boolean notify = settings.getBoolean("erfolgnotify", true);
		if (notify)
		{

			if (SELRADORApplication.isActivityVisible())
			{
				if (this.notifications.size() > 0) {
					final FlippableView v = DataModule.getInstance().getMainActivity().getCurrentView();
					final String text = this.ctx.getText(R.string.newerfolgetext).toString();
					final String title = this.ctx.getText(R.string.newerfolge).toString();
					Utils.showNewTrophyDlg(text, title, v, this.ctx.getResources().getColor(R.color.onlinegreen));
				}
			}
			else
			{
				if (this.notifications.size() == 1)
				{
					final String text = this.ctx.getText(R.string.newerfolgetext).toString();
					Utils.createNotification(this.ctx, text, this.ctx.getResources().getString(R.string.summaryErfolgeFreigeschaltet), "trophy");
				}
				else if (this.notifications.size() > 1)
				{
					String yay = this.ctx.getResources().getString(R.string.yayerfolge);
					yay = yay.replace("_count_", this.notifications.size() + "");
					Utils.createNotification(this.ctx, yay, this.ctx.getResources().getString(R.string.summaryErfolgeFreigeschaltet), "trophy");
				}
			}
		}
	}

	/**
	 * A percentage from 50 up to, but not including, 100 queues the 50 stage; exactly 100 queues
	 * the 100 stage; below 50 queues nothing. The flag key joins the id and the stage, e.g. id 7
	 * at 73.5% reads trophy_notified_7_50. This method only reads these flags and never writes
	 * them.
	 */
	private void check(final MsData ms) {
		final double cperc = ms.getPerc();
		final SharedPreferences settings = this.ctx.getSharedPreferences("WutPreferences", 0);

		if ((cperc >= 50) && (cperc < 100)) {
			final boolean notified = settings.getBoolean("trophy_notified_" + ms.getId() + "_50", false);
			if (notified == false) {
				final MsNotification not = new MsNotification();
				not.name = ms.getName();
				not.id = ms.getId();
				not.perc = 50;
				this.notifications.add(not);
			}
		}
		else if (cperc == 100) {
			final boolean notified = settings.getBoolean("trophy_notified_" + ms.getId() + "_100", false);
			if (notified == false) {
				final MsNotification not = new MsNotification();
				not.name = ms.getName();
				not.perc = 100;
				not.id = ms.getId();
				this.notifications.add(not);
			}
		}
	}

	private void print(final MsData ms) {
		Log.d("trophyserice", "trophy: " + ms.getName() + " -> " + ms.getPerc());
	}

	/**
	 * Parses the target from the text after the last '=' in ms.getVal(). It sets ms.perc to
	 * achieved/target*100, clamped to 0..100, and then ms.neededms, the projected completion time
	 * in epoch milliseconds. The branch depends on which keyword the value string contains, tested
	 * in the order CIGSNOTSMOKED, MONEYSAVED, TIMESAVED. A string with none of them leaves ms
	 * untouched.
	 */
	private void calc(final MsData ms) {
		final String str = ms.getVal();
		final Calendar cal = Calendar.getInstance();
		final SharedPreferences settings = this.ctx.getSharedPreferences("WutPreferences", 0);
		// The relapse count and relapse date come from shared preferences and affect only the
		// TIMESAVED projection.
		final int relapses = settings.getInt("relapses", 0);
		final long relapsedate = settings.getLong("relapsedate", 0);

		// cal starts at the quit date when one exists, otherwise at the current time. The
		// TIMESAVED branch adds its target to this base.
		if (this.cd.date != null) {
			cal.setTime(this.cd.date);
		}

		if (str.contains("CIGSNOTSMOKED")) {

			final int val = Integer.parseInt(str.substring(str.lastIndexOf("=") + 1).trim());
			final double ns = this.cd.calcCigsNotSmokedDP();
			// Example: a target of 200 with calcCigsNotSmokedDP returning 50 gives (100.0 / 200) *
			// 50 = 25%.
			double perc = (100.0 / val) * ns;
			if (perc >= 100) {
				perc = 100;
			}
			if (perc <= 0) {
				perc = 0;
			}
			ms.setPerc(perc);

			// Projects completion by assuming the pace so far continues: elapsed time divided by
			// the percentage reached, times 100, added to the start. Example: 10 days elapsed at
			// 25% projects 40 days after the start. At 0% the projection is skipped to avoid
			// dividing by zero, which leaves the previous neededms in place.
			if ((this.cd.date != null) && (ms.getPerc() > 0)) {
				long startDate;
				if (ms.start != null) {
					startDate = ms.start.getTime();
				}
				else {
					startDate = this.cd.getDate().getTime();
				}
				final long smokeFreeMs = new Date().getTime() - startDate;
				final double hundretperc = (smokeFreeMs / ms.getPerc()) * 100.0;

				final long hundretpercms = new Double(hundretperc).longValue();
				this.oldneededms = ms.neededms;
				if ((this.oldneededms - (startDate + hundretpercms)) != 0) {

				}
				ms.neededms = startDate + hundretpercms;
			}


		}
		else if (str.contains("MONEYSAVED")) {
			if (ms.getName().equals("Tedt")) {
				System.out.println("debug");
			}
			final double val = Evaluator.parseDouble(str.substring(str.lastIndexOf("=") + 1).trim());
			double ns;
			// A milestone with its own start date counts savings from that date through ms;
			// otherwise the CigData totals are used.
			if (ms.start != null) {
				ns = ms.calcSavedMoneyDP();
			}
			else {
				ns = this.cd.calcSavedMoneyDP();
			}
			double perc = (100.0 / val) * ns;
			if (perc >= 100) {
				perc = 100;
			}
			if (perc <= 0) {
				perc = 0;
			}
			ms.setPerc(perc);

			if ((this.cd.date != null) && (ms.getPerc() > 0)) {
				long time;
				if (ms.start != null) {
					time = ms.start.getTime();
				}
				else {
					time = this.cd.getDate().getTime();
				}
				final long smokeFreeMs = new Date().getTime() - time;
				final double hundretperc = (smokeFreeMs / ms.getPerc()) * 100.0;

				final long hundretpercms = new Double(hundretperc).longValue();

				ms.neededms = time + hundretpercms;
			}
		}
		else if (str.contains("TIMESAVED")) {
			// val stays an int because it is later added to a Calendar field.
			int val = Integer.parseInt(str.substring(str.lastIndexOf("=") + 1).trim());

			if (ms.getName().contains("Frei durchatmen seit einem Monat")) {
				System.out.println("debugee");
			}
			double ns;
			// Type 3 items use the health variant of the saved-time total; all other items use the
			// plain one.
			if (ms.type != 3) {
				ns = this.cd.calcSavedTimeForTimeAchievements();
			}
			else {
				ns = this.cd.calcSavedTimeForHealthAchivements();
			}
			// For minute-based items the saved time is divided by 60, so it is in the same unit as
			// the target.
			if (Evaluator.isMinute(ms)) {
				ns = ns / 60.0;
			}

			double perc = (100.0 / val) * ns;



			if (perc >= 100) {
				perc = 100;
			}
			if (perc <= 0) {
				perc = 0;
			}
			ms.setPerc(perc);

			// The projection is the base date plus the target in minutes or seconds. val has
			// already been used for the percentage above, so the relapse adjustments below change
			// only neededms.
			if (this.cd.date != null) {

				int t;
				if (Evaluator.isMinute(ms)) {
					t = Calendar.MINUTE;
				}
				else {
					t = Calendar.SECOND;
				}
				// Health items extend the target by timepercig per relapse, multiplied by 60 when
				// counting in seconds. Example: minute-based, target 20, timepercig 11 and 2
				// relapses gives 42 minutes. Other items restart from the stored relapse date when
				// at least one relapse is recorded.
				if (ms.type == 3)// health
				{
					if (Evaluator.isMinute(ms)) {
						val += this.cd.timepercig * relapses;
					}
					else {
						val += (this.cd.timepercig * relapses) * 60;
					}
				}
				else {
					if (relapses != 0) {
						try {
							final Date date = new Date(relapsedate);
							cal.setTime(date);
						}
						catch (final Exception e) {

						}
					}
				}

				cal.add(t, val);
				ms.neededms = cal.getTimeInMillis();
			}
		}
	}

	/**
	 * On SDK level 7 or higher, returns the directory /data/data/<package>/databases/. It prefers
	 * the main activity's application package and falls back to the given context if that lookup
	 * throws. Older levels get the plain name smoke.
	 */
	public String getDbName(final Context context) {
		String dbname = "";

		if (Integer.parseInt(Build.VERSION.SDK) >= 7) {
			try {
				dbname = "/data/data/" + DataModule.getInstance().getMainActivity().getApplicationContext().getPackageName() + "/databases/";
			}
			catch (final Exception e) {
				dbname = "/data/data/" + context.getPackageName() + "/databases/";
			}
		}
		else {
			dbname = "smoke";
		}

		return dbname;
	}
}
