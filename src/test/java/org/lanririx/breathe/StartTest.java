/*
 * Drives the main activity and the setup activities from launch with Robolectric, checking the
 * drawer navigation, the first run, quit data entry, remote config notices, the rate prompt and
 * the ad counter against the stub server and the shared prefs. Time is moved on by hand with
 * later, which runs the main looper's due work, so delayed snackbars and dialogs appear when the
 * test asks for them. The static helpers at the end are also used by QuitDataRulesTest: they find
 * the first visible view that matches, gather the text on screen, step through the quit data
 * screen and start the activity another one asked for.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.function.Predicate;

import org.junit.Test;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.Archive;
import org.lanririx.breathe.layout.CalendarFlippableView;
import org.lanririx.breathe.layout.Challenges;
import org.lanririx.breathe.layout.Summary;
import org.lanririx.breathe.layout.TrophyContainer;
import org.lanririx.breathe.layout.UsersContainer;
import org.lanririx.breathe.layout.VeryNewComContainer;
import org.lanririx.breathe.setup.ConsumeActivity;
import org.lanririx.breathe.setup.CustomizeActivity;
import org.lanririx.breathe.setup.WelcomeActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.CommunityServer;

/** The program from its launcher: the main shell, the first run, the quit data and the start-up notices. */
public class StartTest extends AppTest {

	/**
	 * One day in milliseconds.
	 */
	static final long DAY = 86400000L;

	/** Splash, then home; the drawer's header and rows reach their sections; back leaves them in turn. */
	@Test
	public void drawerRowsReachTheirSections() throws Exception {
		// Two days of quit data and a logged-in account, so launch reaches home and the header can
		// show the account.
		quitSince(2 * DAY, 20, 6.0);
		loggedInAs("shelly", account("shelly"));
		MainActivity main = launch().get();
		waitFor("the home screen", () -> "-1".equals(tag(main)));
		// The first back stack entry carries the name "0", and the home view is a Summary.
		assertEquals("0", main.getSupportFragmentManager().getBackStackEntryAt(0).getName());
		assertTrue(main.getCurrentView() instanceof Summary);
		assertEquals(main.getString(R.string.statistic), main.getSupportActionBar().getTitle().toString());
		// Row 0 of the drawer list is the header, and rows 1 to 6 are the sections checked below.
		RecyclerView list = main.getmNavigationDrawerFragment().getmDrawerListView();
		main.openDrawerRight();
		idle();
		View header = list.findViewHolderForLayoutPosition(0).itemView;
		waitFor("the account in the header", () -> texts(header).contains("shelly"));
		// The expected fragment tag and view class for drawer rows 1 to 6, in the same order.
		String[] sections = { "124621", "327", "500", "181", "100", "80" };
		Class<?>[] views = { VeryNewComContainer.class, Challenges.class, Archive.class, CalendarFlippableView.class,
				UsersContainer.class, TrophyContainer.class };
		for (int row = 1; row <= 6; row++) {
			main.openDrawerRight();
			idle();
			// Rows are looked up by layout position, so the drawer is opened and laid out again
			// before each click.
			list.findViewHolderForLayoutPosition(row).itemView.performClick();
			// 300 ms of looper time let the drawer close and the fragment switch run.
			later(300);
			assertEquals(sections[row - 1], tag(main));
			// The active fragment is a GatewayFragment, and getMyView gives the section's view.
			assertTrue(views[row - 1].isInstance(((GatewayFragment) main.getActiveFragment()).getMyView()));
			assertFalse(main.getmNavigationDrawerFragment().isDrawerOpen());
		}
		main.openDrawerRight();
		idle();
		// The header's abrate button leads to the screen tagged "11".
		list.findViewHolderForLayoutPosition(0).itemView.findViewById(R.id.abrate).performClick();
		idle();
		assertEquals("11", tag(main));
		// The first back returns to the last section, tagged "80", and the loop then presses back
		// entries - 1 more times; only the press past the first entry finishes the activity.
		int entries = main.getSupportFragmentManager().getBackStackEntryCount();
		main.onBackPressed();
		idle();
		assertEquals("80", tag(main));
		for (int i = 1; i < entries; i++) {
			assertFalse(main.isFinishing());
			main.onBackPressed();
			idle();
		}
		assertTrue(main.isFinishing());
	}

	/** With no quit date the launcher hands on to the welcome pages, the avatar, the quit data, and back. */
	@Test
	public void firstRunLeadsThroughSetupBackToMain() {
		// Without quit data the main activity finishes at once and starts WelcomeActivity.
		MainActivity first = launch().get();
		assertTrue(first.isFinishing());
		WelcomeActivity welcome = next(first, WelcomeActivity.class);
		ViewPager pages = welcome.findViewById(R.id.pager);
		// Each indicator click moves the pager on by one page, from 1 to 5.
		for (int page = 1; page < 6; page++) {
			welcome.findViewById(R.id.indicator).performClick();
			assertEquals(page, pages.getCurrentItem());
		}
		welcome.findViewById(R.id.email_sign_in_button).performClick();
		assertTrue(welcome.isFinishing());
		CustomizeActivity customize = next(welcome, CustomizeActivity.class);
		// The avatar choice is shown in a dialog whose pager holds the avatar images.
		ViewPager avatars = ShadowDialog.getLatestDialog().findViewById(R.id.avatarpager);
		avatars.getChildAt(0).findViewById(R.id.img).performClick();
		customize.findViewById(R.id.customizenext).performClick();
		// The quit data screen starts only some time after the avatar step, so the test polls for
		// the start.
		waitFor("the quit data screen", () -> shadowOf(customize).peekNextStartedActivity() != null);
		ConsumeActivity consume = next(customize, ConsumeActivity.class);
		Button later = consume.findViewById(R.id.email_sign_in_button);
		// In first setup this button shows the "later" string, and pressing it skips the quit
		// data.
		assertEquals(consume.getString(R.string.spaeaeter2), later.getText().toString());
		later.performClick();
		MainActivity main = next(consume, org.selrador.breathe.MainActivity.class);
		waitFor("the home screen", () -> "-1".equals(tag(main)));
		// The skip is remembered, and home starts no other activity afterwards.
		assertTrue(prefs().getBoolean("consumeActivitySkipped", false));
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	/** The home screen asks for the quit data; the steps are entered, saved, sent and shown. */
	@Test
	public void quitDataEnteredFromHomeReachStatistics() throws Exception {
		loggedInAs("quinn", account("quinn"));
		// With the skip already recorded, home offers the quit data through a snackbar instead of
		// starting setup.
		prefs().edit().putBoolean("consumeActivitySkipped", true).commit();
		MainActivity main = launch().get();
		waitFor("the home screen", () -> "-1".equals(tag(main)));
		// The snackbar shows after about two seconds of looper time.
		later(2100);
		main.findViewById(R.id.snackbar_action).performClick();
		ConsumeActivity consume = next(main, ConsumeActivity.class);
		// Price with a decimal comma, cigarettes per pack, cigarettes per day and minutes per
		// cigarette, in the screen's step order.
		enter(consume, "6,00");
		enter(consume, "20");
		enter(consume, "20");
		enter(consume, "7");
		Calendar quit = Calendar.getInstance();
		quit.add(Calendar.DAY_OF_MONTH, -2);
		pickDate(consume, quit);
		// Three presses pass the steps that remain; after the last one the screen finishes.
		proceed(consume);
		proceed(consume);
		proceed(consume);
		assertTrue(consume.isFinishing());

		// The row keyed "app" in table cigp holds the values entered, and timepercig is stored as
		// text.
		Cursor row = DatabaseConnector.getInstance(app, DataModule.getInstance().getDbName()).getDb()
				.rawQuery("select price, cigcount, cigperday, timepercig, pricecreate from cigp where cigid = ?", new String[] { "app" });
		row.moveToFirst();
		assertEquals(6.0, row.getDouble(0), 0.001);
		assertEquals(20, row.getInt(1));
		assertEquals(20, row.getInt(2));
		assertEquals("7", row.getString(3));
		Date date = DataModule.getInstance().stringToDate(row.getString(4));
		row.close();
		// The day picked two days back is stored as the quit date, within two minutes.
		assertEquals(2 * DAY, System.currentTimeMillis() - date.getTime(), 120000);
		assertEquals(6.0f, prefs().getFloat("pricePerSchachtel", 0), 0.001);
		assertTrue(prefs().getLong("quitset", 0) > 0);

		// The app sends the data to the server after saving, so the test polls until they arrive.
		waitFor("the quit data on the server", () -> server.user("quinn").cigDate != null);
		CommunityServer.User user = server.user("quinn");
		assertEquals(date.getTime(), user.cigDate.longValue());
		assertEquals(20, user.cigsPerPack);
		assertEquals(20, user.cigsPerDay);
		assertEquals(6.0f, user.pricePerPack, 0.001);
		assertEquals(7, user.minutesPerCig);

		later(2100);
		String shown = texts(main.getWindow().getDecorView());
		// Two days at 20 a day is 40 cigarettes: 40 * 0.30 = 12.0 saved, and 40 * 7 = 280 minutes,
		// shown as 4h 40m.
		assertTrue(shown, shown.contains("Money saved:\n12.0"));
		assertTrue(shown, shown.contains("Time saved:\n4h 40m\n"));
	}

	/** A newer version in bf.properties is announced once; its other values reach the prefs. */
	@Test
	public void remoteConfigAnnouncesANewVersionOnce() throws Exception {
		// The server config is shared by all tests, so a copy is taken here and put back in
		// finally.
		Properties old = (Properties) server.config.clone();
		server.config.setProperty("version", "2.0");
		server.config.setProperty("ad", "1");
		server.config.setProperty("adcount", "3");
		server.config.setProperty("imagequality", "60");
		server.config.setProperty("accountverify", "1");
		server.config.setProperty("internettime", "1");
		try {
			quitSince(DAY, 20, 6.0);
			MainActivity main = launch().get();
			// Polls until the config values reach the prefs, with ad turning 1 as the sign.
			waitFor("the config", () -> prefs().getInt("ad", 0) == 1);
			assertEquals(60, prefs().getInt("imagequality", 0));
			assertEquals(1, prefs().getInt("accountverify", 0));
			assertEquals(1, prefs().getInt("internettime", 0));
			assertEquals(3, DataModule.getInstance().getAdShowCount());
			later(2100);
			// The notice for version 2.0 is marked as shown, so the second launch below does not
			// repeat it.
			assertTrue(prefs().getBoolean("2.0_shown", false));
			assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.updateavshort)));
			main.findViewById(R.id.snackbar_action).performClick();
			// The snackbar's action opens the store page of this package.
			assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

			// ad is reset so that the wait below can see the config arrive again.
			prefs().edit().putInt("ad", 0).commit();
			MainActivity again = launch().get();
			waitFor("the config", () -> prefs().getInt("ad", 0) == 1);
			later(2100);
			assertFalse(texts(again.getWindow().getDecorView()).contains(main.getString(R.string.updateavshort)));
		} finally {
			server.config.clear();
			server.config.putAll(old);
		}
	}

	/** A message of the day is offered 15 s after the start, once per index. */
	@Test
	public void messageOfTheDayShownOncePerIndex() throws Exception {
		// The default locale applies to the whole process, so it is saved here and restored in
		// finally.
		Locale locale = Locale.getDefault();
		// a language of its own, so that the other tests' starts get no message
		Locale.setDefault(Locale.KOREAN);
		try {
			server.setMessageOfDay("ko", "Drink a glass of water & breathe");
			quitSince(DAY, 20, 6.0);
			MainActivity main = launch().get();
			waitFor("the message of the day", () -> DataModule.getInstance().isBackgroundTasksExecuted());
			// The notice is due 15 s after the start, and 15100 ms of looper time pass that point.
			later(15100);
			assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.msgofdayshort)));
			main.findViewById(R.id.snackbar_action).performClick();
			idle();
			assertNotNull(dialogSaying("Drink a glass of water & breathe"));

			// Cleared so that the second launch runs its start-up tasks again; the same index is
			// still not offered a second time.
			DataModule.getInstance().setBackgroundTasksExecuted(false);
			MainActivity again = launch().get();
			waitFor("the message of the day", () -> DataModule.getInstance().isBackgroundTasksExecuted());
			later(15100);
			assertFalse(texts(again.getWindow().getDecorView()).contains(main.getString(R.string.msgofdayshort)));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** Twelve hours after the first start the rate prompt comes; each of its buttons sets its prefs. */
	@Test
	public void ratePromptButtonsSetTheirPrefs() throws Exception {
		quitSince(DAY, 20, 6.0);
		// Each button is tried from the same state: a first start 13 hours ago and an app not yet
		// rated.
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		for (int button : buttons) {
			long started = System.currentTimeMillis() - 13 * 3600000L;
			prefs().edit().putLong("startcounter", started).putBoolean("apprated", false).commit();
			MainActivity main = launch().get();
			later(250);
			AlertDialog prompt = (AlertDialog) dialogSaying(main.getString(R.string.plsrateapp));
			prompt.getButton(button).performClick();
			idle();
			assertFalse(prompt.isShowing());
			// Positive and negative mark the app as rated, neutral leaves it unrated but moves
			// startcounter forward, and only positive opens the store page.
			assertEquals(button != DialogInterface.BUTTON_NEUTRAL, prefs().getBoolean("apprated", false));
			assertEquals(button == DialogInterface.BUTTON_NEUTRAL, prefs().getLong("startcounter", 0) > started);
			Intent market = shadowOf(main).getNextStartedActivity();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, market != null
					&& ("market://details?id=" + main.getPackageName()).equals(market.getDataString()));
		}
		// The loop ended with neutral, which moved startcounter to now, so twelve hours have not
		// passed and no prompt comes.
		MainActivity main = launch().get();
		later(250);
		assertNull(dialogSaying(main.getString(R.string.plsrateapp)));
	}

	/** Each start of the free app advances its ad counter by one. */
	@Test
	public void eachStartAdvancesTheAdCounter() throws Exception {
		quitSince(DAY, 20, 6.0);
		launch();
		// adcount is read with a default of 1; the first start makes it 2 and the second 3.
		waitFor("the first start counted", () -> prefs().getLong("adcount", 1) == 2);
		launch();
		waitFor("the second start counted", () -> prefs().getLong("adcount", 1) == 3);
	}

	static String tag(MainActivity main) {
		// Gives null while no fragment is active yet, so waits on the tag can start polling at
		// once.
		return main.getActiveFragment() == null ? null : main.getActiveFragment().getTag();
	}

	/** Runs what is due on the main looper within the next millis. */
	static void later(long millis) {
		// Moves the main looper's clock forward and runs the tasks posted with delays that fall
		// due up to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts, as the system does, the activity that from asked for last. */
	static <A extends android.app.Activity> A next(android.app.Activity from, Class<A> type) {
		// Takes the started intent off the shadow's queue, and its target must be the given type.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(Robolectric.buildActivity(type, intent)).get();
	}

	/** Types into the open step of the quit data screen and moves on. */
	static void enter(ConsumeActivity consume, String value) {
		((EditText) visible(consume.getWindow().getDecorView(), v -> v instanceof EditText)).setText(value);
		proceed(consume);
	}

	/** The open step's button (Continue, or Confirm after the last step). */
	static void proceed(ConsumeActivity consume) {
		// The button is matched by its English label, so the test expects the default English
		// strings.
		visible(consume.getWindow().getDecorView(), v -> v instanceof Button
				&& ((Button) v).getText().toString().matches("Continue|Confirm")).performClick();
		idle();
	}

	/** Picks a day in the open date step's date picker. */
	static void pickDate(ConsumeActivity consume, Calendar day) {
		visible(consume.getWindow().getDecorView(), v -> v.getId() == R.id.time).performClick();
		idle();
		// A click on the date view shows a DatePickerDialog, which is then read as the latest
		// dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as is the month argument of updateDate.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The shown dialog with that text, or null. */
	static Dialog dialogSaying(String text) {
		// getShownDialogs also lists dialogs that have since been dismissed, so isShowing filters
		// them out.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text))
				return dialog;
		return null;
	}

	/** The first shown view under root that matches. */
	static View visible(View root, Predicate<View> match) {
		// A view that is not VISIBLE hides its whole subtree, so the search does not go into it.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (match.test(root))
			return root;
		// The search is depth-first in child order, so the first match in layout order wins.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = visible(((ViewGroup) root).getChildAt(i), match);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The texts the user sees under a view, one per line. */
	static String texts(View view) {
		// Hidden or gone subtrees add nothing, in line with what the user sees.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder sb = new StringBuilder();
		// Subclasses such as Button count too, and each text ends with a newline, so "Money
		// saved:\n12.0" matches a label followed by its value view.
		if (view instanceof TextView)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
