/*
 * Checks the app's four home-screen widget providers under Robolectric. Each widget is created in
 * a shadow widget host, and its RemoteViews texts are read. The repeating alarms the providers
 * schedule are found and fired to see the texts change. The WidgetHost shadow routes provider-wide
 * updates to each widget id of that provider, so getViewFor returns what the provider last sent.
 * Preferences written before a fire, such as the relapse count, feed the next update. The tip
 * widget reads a tip that a fresh account first writes on the stub server.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.lanririx.breathe.TrophiesTest.DAY;
import static org.lanririx.breathe.TrophiesTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import org.junit.Test;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.widget.MyWidgetProvider;
import org.lanririx.breathe.widget.SummaryProvider;
import org.lanririx.breathe.widget.TipProvider;
import org.lanririx.breathe.widget.TrophyProvider;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Home-screen widgets. */
@Config(shadows = WidgetsTest.WidgetHost.class)
public class WidgetsTest extends AppTest {

	/** The home screen's widget service: an update for a provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// The update is re-sent per id over all ids the host lists for the provider, so an
			// update sent by ComponentName reaches each widget that createWidget made for it.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	public void widgetsShowTheDataAndTheirAlarmsUpdateThem() throws Exception {
		quitSince(40 * DAY, 20, 6.0);
		// the only tip in the reader's tip language
		prefs().edit().putString("tiplang", "nl").commit();
		// The reader's tip language is set to nl above, so the widget's tip is expected to come
		// from widgettipper.
		tip("widgettipper", "nl", "Drink water when the craving comes");
		// Shadow.extract returns this test's WidgetHost shadow because of the @Config on the
		// class.
		WidgetHost home = Shadow.extract(AppWidgetManager.getInstance(app));

		int simple = home.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		assertEquals("240.00 €", text(home.getViewFor(simple), R.id.moneyEditTextWidget));
		assertEquals("800 cigarettes not smoked", text(home.getViewFor(simple), R.id.notSmokedWidget));

		int summary = home.createWidget(SummaryProvider.class, R.layout.earnlayoutwidget);
		assertEquals("240.00 €", text(home.getViewFor(summary), R.id.moneyEditText));
		assertEquals("4000 ", text(home.getViewFor(summary), R.id.timeSaved));
		assertEquals("800 ", text(home.getViewFor(summary), R.id.cigsNotSmoked));
		assertEquals("0", text(home.getViewFor(summary), R.id.gggghhhh));
		// After the relapse count is stored as 1 and the summary alarm fires, the widget must show
		// one relapse, one cigarette fewer (799) and 0.30 € less (239.70).
		prefs().edit().putInt("relapses", 1).commit();
		fire("org.lanririx.breathe.SUMMARY_UPDATE");
		assertEquals("1", text(home.getViewFor(summary), R.id.gggghhhh));
		assertEquals("799 ", text(home.getViewFor(summary), R.id.cigsNotSmoked));
		assertEquals("239.70 €", text(home.getViewFor(summary), R.id.moneyEditText));

		int tip = home.createWidget(TipProvider.class, R.layout.commlayoutwidget);
		// The tip is fetched from the server, so its author's name is waited for before the text
		// is checked.
		waitFor("tip", () -> text(home.getViewFor(tip), R.id.comname).equals("widgettipper"));
		assertEquals("Drink water when the craving comes", text(home.getViewFor(tip), R.id.commtext));
		// Creating the tip widget must have scheduled its forum alarm.
		assertAlarm("org.lanririx.breathe.FORUM_UPDATE");

		int trophy = home.createWidget(TrophyProvider.class, R.layout.trophlayoutwidget);
		assertEquals("1000 cigarretes not smoked", text(home.getViewFor(trophy), R.id.setupItemName));
		// With one relapse stored, 799 of the 1000 cigarettes shows as 79.90%; after a second
		// relapse and a trophy update, 798 shows as 79.80%.
		assertEquals("79.90%", text(home.getViewFor(trophy), R.id.setupItemText));
		assertTrue(text(home.getViewFor(trophy), R.id.setupItemRemaining).startsWith("Will be unlocked on "));
		assertAlarm("org.lanririx.breathe.TROPHY_UPDATE");
		prefs().edit().putInt("relapses", 2).commit();
		fire("org.lanririx.breathe.TROPHY_UPDATE");
		assertEquals("79.80%", text(home.getViewFor(trophy), R.id.setupItemText));
	}

	/** The provider's repeating alarm, every 15 minutes. */
	private ShadowAlarmManager.ScheduledAlarm assertAlarm(String action) {
		// The first scheduled alarm whose PendingIntent carries the action is taken, and it must
		// repeat every 900000 ms; if none matches, the test fails.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				assertEquals(15 * 60 * 1000, a.getIntervalMs());
				return a;
			}
		throw new AssertionError("no alarm " + action);
	}

	/** The system fires the alarm. */
	private void fire(String action) throws PendingIntent.CanceledException {
		// Sending the alarm's PendingIntent delivers its broadcast; idle runs the provider's
		// update before the views are read.
		assertAlarm(action).operation.send();
		idle();
	}

	/** A tip written on the server by a new account. */
	private static void tip(String user, String lang, String text) throws Exception {
		String password = account(user);
		RestClient login = new RestClient(server.getBaseUrl() + "php/tip.php");
		login.AddParam("loginuser", "loginuser");
		login.AddParam("username", user);
		login.AddParam("password", password);
		login.Execute(RequestMethod.GET);
		// The login reply is trimmed and split on ";". Field 0 is sent as the user id and field 3
		// as the token.
		String[] account = login.getResponse().trim().split(";");
		RestClient write = new RestClient(server.getBaseUrl() + "php/tip.php");
		write.AddParam("schreibetipp", "schreibetipp");
		write.AddParam("userid", account[0]);
		write.AddParam("token", account[3]);
		write.AddParam("lang", lang);
		write.AddParam("usermessage", text);
		// The write's reply is not read; the test waits for the tip to appear in the widget
		// instead.
		write.Execute(RequestMethod.GET);
	}
}
