/*
 * Drives the app's main activity under Robolectric from a logged-in statistics home, reading the
 * figures each screen shows and checking what its menus, settings and incoming links lead to.
 * Every test first calls home(), which seeds the quit data and a fresh account, launches, waits
 * for the Summary view and runs one timer tick so the dashboard is filled. menu() and next() use
 * the main and controller fields that home() sets, so home() must run first. Two things are read
 * directly rather than through the UI: the dashboard order from the database and the tips from the
 * test server's tip.php.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.lanririx.breathe.ChallengeDiaryHost.pick;
import static org.lanririx.breathe.ChallengeDiaryHost.views;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.Costs;
import org.lanririx.breathe.layout.Deaths;
import org.lanririx.breathe.layout.Poisons;
import org.lanririx.breathe.layout.Summary;
import org.lanririx.breathe.layout.SummaryEmbeddedNew;
import org.lanririx.breathe.layout.WriteMessage;
import org.lanririx.breathe.layout.Years;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.NewPreferences;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The statistics home and what the user reaches from it: sharing, relapse, emergency, the
 * settings with colour theme, content language, home screen and deep links.
 */
public class StatisticsTest extends AppTest {

	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Static and pre-incremented by both home() and tip(), so every account name ("stats1",
	 * "writer2", ...) is unique across all tests of the run.
	 */
	private static int accounts;
	/**
	 * Set by home(); chosenHomeScreenOpensAfterLogin and deepLinksOpenTheTipOrTheSettings replace
	 * it after a relaunch.
	 */
	private org.selrador.breathe.MainActivity main;
	/**
	 * Kept so deep-link tests can hand a new intent to the activity that is already running.
	 */
	private org.robolectric.android.controller.ActivityController<org.selrador.breathe.MainActivity> controller;

	/** Quit three days ago, 20 a day at 6.00 a pack of 20, logged in: the statistics home. */
	private SummaryEmbeddedNew home() throws Exception {
		// These inputs give the asserted figures: 6.00 / 20 = 0.30 a cigarette, and 3 days × 20 =
		// 60 cigarettes, which cost 18.00.
		quitSince(3 * DAY, 20, 6.0);
		String name = "stats" + ++accounts;
		loggedInAs(name, account(name));
		controller = launch();
		main = controller.get();
		// Both conditions are required because the dashboard's values are only read after this
		// wait.
		waitFor("statistics home", () -> main.getCurrentView() instanceof Summary
				&& DataModule.getInstance().getUser().isLoggedIn());
		// Lets the periodic refresh run once so the text views hold computed values instead of
		// their initial ones.
		tick();
		return Evaluator.getEvaluator().getMoneyInfo();
	}

	/** One run of the dashboard timer (every 2 s). */
	private static void tick() {
		// 2100 ms is just past one 2-second period and below two, so exactly one scheduled run
		// fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static double number(View root, int id) {
		// Everything except digits and dots is stripped: "18.00 €" becomes 18.0. A thousands comma
		// is dropped too ("1,095" gives 1095), and so is a minus sign.
		return Double.parseDouble(text(root, id).replaceAll("[^0-9.]", ""));
	}

	/** The options menu item as the toolbar shows it; fails when the screen hides it. */
	private void menu(int id) {
		// Rebuilding the menu for the current screen before checking visibility makes the test
		// fail on a hidden item instead of triggering an action the user could not reach.
		main.supportInvalidateOptionsMenu();
		idle();
		MenuItem item = main.getMyMenu().findItem(id);
		assertTrue(item.getTitle() + " shown", item.isVisible());
		main.onOptionsItemSelected(item);
		idle();
	}

	private static String str(int id) {
		return TU.acc().text(id);
	}

	/** Starts the activity the app asked for, as the system would. */
	private <A extends Activity> A next(Activity from, Class<A> type) {
		// Each call consumes the next queued start from the shadow, so consecutive calls see
		// consecutive starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("an activity was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Builds the activity from the exact intent the app sent, so its extras reach the new
		// screen.
		return start(Robolectric.buildActivity(type, intent)).get();
	}

	/** The preferences the settings screen shows. */
	private static PreferenceFragment preferences(Activity act) {
		return (PreferenceFragment) act.getFragmentManager().findFragmentById(android.R.id.content);
	}

	static void clickPreference(Activity act, String key) {
		PreferenceFragment prefs = preferences(act);
		Preference pref = prefs.findPreference(key);
		// The root adapter lists rows in display order; the loop finds the row index by identity
		// and taps it through the ListView as a user would. If the key is not a row of the root
		// screen, nothing is clicked and the following assertion fails instead.
		ListAdapter rows = prefs.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) == pref)
				((ListView) prefs.getView().findViewById(android.R.id.list)).performItemClick(null, i, i);
		idle();
	}

	/** Taps an entry of the list a ListPreference shows. */
	private static void choose(Activity act, String key, int entry) {
		// Works only after clickPreference has opened this preference's dialog; the entry index is
		// the position in its list.
		ListView list = ((android.app.AlertDialog) ((DialogPreference) preferences(act).findPreference(key)).getDialog()).getListView();
		list.performItemClick(null, entry, entry);
		idle();
	}

	private static String dashboardOrder() {
		StringBuilder sb = new StringBuilder();
		Cursor cur = DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName())
				.get("select itemname from dashboardorder order by pos");
		while (!cur.isAfterLast()) {
			// Drops everything up to the last dot, so a qualified class name becomes a simple name
			// such as "SmokeItem".
			sb.append(cur.getString(0).replaceAll(".*\\.", "")).append(' ');
			cur.moveToNext();
		}
		cur.close();
		// Trim removes the trailing space; an empty table gives "".
		return sb.toString().trim();
	}

	@Test
	public void statisticsHomeShowsTheQuitFiguresAndKeepsTheDraggedOrder() throws Exception {
		SummaryEmbeddedNew dash = home();
		assertTrue(text(dash, R.id.txtSince).startsWith(str(R.string.evaluator_seitdem)));
		assertTrue(text(dash, R.id.txtSummary).startsWith("3d 00h"));
		// 3 days of 20 a day, 0.30 each, 5 minutes each
		assertEquals(60.0, number(dash, R.id.cigsNotSmoked), 0.05);
		assertEquals(18.0, number(dash, R.id.moneyEditText), 0.02);
		assertTrue(text(dash, R.id.moneyEditText).endsWith(" €"));
		// 60 cigarettes × 5 minutes = 300 minutes, shown as 5h 00m.
		assertEquals("5h 00m", text(dash, R.id.timeSaved));
		// These two counters start at zero; the relapse and emergency tests raise them to 3 and 1.
		assertEquals("0", text(dash, R.id.gggghhhh));
		assertEquals("0", text(dash, R.id.btnNotfallButtonBetaetigungen));
		assertTrue(text(dash, R.id.btnAchievementsUnlocked).matches("\\d+ / \\d+"));
		assertTrue(text(dash, R.id.usertext1).contains("day 3 of your new life"));
		assertTrue(text(dash, R.id.setupItemName).length() > 0);

		// drag the "smoke-free since" card below the diary card
		assertEquals("SmokeItem NotificationData CalendarItem StatsItem TrophyItem AccountStatsItem TipData Challenge",
				dashboardOrder());
		RecyclerView list = (RecyclerView) dash.findViewById(R.id.healthListView);
		// ItemTouchHelper attaches itself as an item decoration, so it is found among the
		// decorations; if there are several, the last one wins.
		ItemTouchHelper helper = null;
		for (int i = 0; i < list.getItemDecorationCount(); i++)
			if (list.getItemDecorationAt(i) instanceof ItemTouchHelper)
				helper = (ItemTouchHelper) list.getItemDecorationAt(i);
		// The callback is a private support-library field; reaching it by reflection lets the test
		// call onMove directly instead of simulating a drag gesture.
		Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
		callback.setAccessible(true);
		((ItemTouchHelper.Callback) callback.get(helper)).onMove(list, list.findViewHolderForAdapterPosition(0),
				list.findViewHolderForAdapterPosition(2));
		// Moving position 0 to 2 puts SmokeItem third and shifts the next two up, and the stored
		// order changes at once.
		assertEquals("NotificationData CalendarItem SmokeItem StatsItem TrophyItem AccountStatsItem TipData Challenge",
				dashboardOrder());

		// back home: the new dashboard is built in the kept order
		menu(R.id.myhomeyo);
		// Waits for a different dashboard instance, so the check below reads a freshly built list
		// rather than the dragged one.
		waitFor("new dashboard", () -> Evaluator.getEvaluator().getMoneyInfo() != dash);
		RecyclerView list2 = (RecyclerView) Evaluator.getEvaluator().getMoneyInfo().findViewById(R.id.healthListView);
		// Idling lets the RecyclerView bind its holders; findViewHolderForAdapterPosition returns
		// null for positions that are not laid out.
		idle();
		// The NotificationData card now comes first, and the SmokeItem card with txtSince is
		// third.
		assertNotNull(list2.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notifytext));
		assertNotNull(list2.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txtSince));
	}

	@Test
	public void statisticsPagesComputeFromTheQuitData() throws Exception {
		home();
		Summary summary = (Summary) main.getCurrentView();
		ViewPager pager = (ViewPager) summary.findViewById(R.id.pager);
		// Page indices are 1 Poisons, 2 Deaths, 3 Years and 4 Costs; views() finds each page among
		// the pager's children.
		pager.setCurrentItem(1);
		tick();
		Poisons poisons = views(pager, Poisons.class).get(0);
		double cigs = number(poisons, R.id.textView8);
		assertEquals(60.0, cigs, 0.05);
		// The page's values scale linearly with the cigarette count: 6 and 0.1 per cigarette.
		assertEquals(6 * cigs, number(poisons, R.id.teer), 0.01);
		assertEquals(0.1 * cigs, number(poisons, R.id.acrolein), 0.01);
		pager.setCurrentItem(2);
		tick();
		Deaths deaths = views(pager, Deaths.class).get(0);
		// 0.19 deaths and 183,917 cigarettes a second worldwide since the quit date
		long seconds = (System.currentTimeMillis() - DataModule.getInstance().getCigData().getDate().getTime()) / 1000;
		// The text is stripped to digits. Over 3 days (259,200 s) the expected figure is about
		// 49,291, and the tolerance of 2 covers roughly 10 s between rendering and this read.
		assertEquals(seconds * 0.19016666666666668, Double.parseDouble(deaths.deaths.getText().toString().replaceAll("\\D", "")), 2);

		pager.setCurrentItem(3);
		idle();
		Years years = views(pager, Years.class).get(0);
		assertTrue(text(years, R.id.textView8).contains("5"));
		// Setting the seek bar to progress 9 is treated as 10 years below: 6 × 7 × 4.34524 =
		// 182.50008 a month, × 12 = 2190.00096, × 10 = 21900.0096, shown as 21900.01.
		assertEquals("20", text(years, R.id.yearsZigsDay));
		((SeekBar) years.findViewById(R.id.seekBar)).setProgress(9);
		// 6.00 a day, 4.34524 weeks a month, 12 months, 10 years
		assertEquals("21900.01 €", text(years, R.id.years));

		pager.setCurrentItem(4);
		idle();
		Costs costs = views(pager, Costs.class).get(0);
		// the page opens at the user's own 20 a day
		assertTrue(text(costs, R.id.textView8), text(costs, R.id.textView8).contains("20"));
		assertEquals("6 €", text(costs, R.id.yearsKostenTag));
		((SeekBar) costs.findViewById(R.id.seekBar2)).setProgress(9);
		// Progress 9 halves the daily cost to 3 €, and 3 × 365 gives the 1095 € a year checked
		// next.
		assertEquals("3 €", text(costs, R.id.yearsKostenTag));
		assertEquals("1095 €", text(costs, R.id.yearsZigsYears));
	}

	@Test
	public void shareStatusToTheCommunityOrTheShareSheet() throws Exception {
		home();
		Summary summary = (Summary) main.getCurrentView();
		summary.findViewById(R.id.abshareyears).performClick();
		idle();
		// The "andere" option leads to the one-time note and the system share sheet, not the
		// community.
		pick(main, str(R.string.andere));
		// a one-time note first, then the Android share sheet with the status on the clipboard too
		((org.lanririx.breathe.layout.CDDialog) ShadowDialog.getLatestDialog()).getButton1().performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String status = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(status, status.contains("€") && status.contains(main.getPackageName()));
		// Once the note has been confirmed, the ifb preference is true.
		assertTrue(prefs().getBoolean("ifb", false));

		summary.findViewById(R.id.abshareyears).performClick();
		idle();
		pick(main, str(R.string.community));
		waitFor("message page", () -> main.getCurrentView() instanceof WriteMessage);
		WriteMessage write = (WriteMessage) main.getCurrentView();
		String text = ((EditText) write.findViewById(R.id.sbTextfield)).getText().toString();
		// The prefilled message carries the same saved-money text the widget uses.
		assertTrue(text, text.contains(DataModule.getInstance().getCigData().calcSavedMoneyWidget(main)));
		write.findViewById(R.id.ab).performClick();
		// Polls the server until the posted status shows up among the latest English tips.
		waitFor("the status as a tip on the server", () -> latestTips("en").contains("smoke-free"));

		// the toolbar's Share does the same for the page shown, here the Years page
		menu(R.id.myhomeyo);
		waitFor("statistics", () -> main.getCurrentView() instanceof Summary);
		((ViewPager) ((Summary) main.getCurrentView()).findViewById(R.id.pager)).setCurrentItem(3);
		menu(R.id.share);
		pick(main, str(R.string.andere));
		String years = ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// 6.00 a day × 365 × 5 = 10950.
		assertEquals("In 5 years I will save 10950€ by not smoking!", years);
		menu(R.id.share);
		pick(main, str(R.string.community));
		// The community route prefills the same text the share sheet received.
		assertEquals(years, text((WriteMessage) main.getCurrentView(), R.id.sbTextfield));
	}

	private static String latestTips(String lang) {
		// Asks the test server's tip.php for up to 10 tips in the given language; the raw answer
		// is semicolon-separated lines.
		RestClient client = new RestClient(server.getBaseUrl() + "php/tip.php");
		client.AddParam("randombewertungfavs", "randombewertungfavs");
		client.AddParam("uid", "x");
		client.AddParam("userid", "");
		client.AddParam("lang", lang);
		client.AddParam("limit", "10");
		try {
			client.Execute(RequestMethod.GET);
		} catch (Exception e) {
			// The checked exception is wrapped so callers inside waitFor lambdas can use this
			// method.
			throw new RuntimeException(e);
		}
		return client.getResponse();
	}

	@Test
	public void relapseLowersTheStatistics() throws Exception {
		SummaryEmbeddedNew dash = home();
		menu(R.id.rueckfall);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.numbercomp)).setCurrent(3);
		((org.lanririx.breathe.layout.CDDialog) dialog).getButton1().performClick();
		// The three relapses picked in the dialog are stored in preferences, with the relapse time
		// next to them.
		assertEquals(3, prefs().getInt("relapses", 0));
		assertTrue(Math.abs(prefs().getLong("relapsedate", 0) - System.currentTimeMillis()) < 60000);
		tick();
		assertEquals("3", text(dash, R.id.gggghhhh));
		// The relapses are subtracted: 60 − 3 = 57 cigarettes, 57 × 0.30 = 17.10, and 57 × 5 = 285
		// minutes = 4h 45m.
		assertEquals(57.0, number(dash, R.id.cigsNotSmoked), 0.05);
		assertEquals(17.1, number(dash, R.id.moneyEditText), 0.02);
		assertEquals("4h 45m", text(dash, R.id.timeSaved));
	}

	@Test
	public void emergencyShowsAPageOfTheListAndCountsIt() throws Exception {
		SummaryEmbeddedNew dash = home();
		menu(R.id.notfall);
		// The dialog may first appear without its web view, so the wait is on the web view itself.
		waitFor("emergency page", () -> ShadowDialog.getLatestDialog().findViewById(R.id.wv) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.url)).getText().toString().contains(server.getBaseUrl() + "pages/"));
		assertTrue(shadowOf((android.webkit.WebView) dialog.findViewById(R.id.wv)).getLastLoadedUrl().startsWith(server.getBaseUrl()));
		// Opening the page once increments NOTFALLCOUNT, which the dashboard shows after the next
		// tick.
		assertEquals(1, prefs().getInt("NOTFALLCOUNT", 0));
		tick();
		assertEquals("1", text(dash, R.id.btnNotfallButtonBetaetigungen));
	}

	@Test
	public void settingsChangeWhatTheirUsersRead() throws Exception {
		home();
		((ViewGroup) main.findViewById(R.id.bottomlayout)).getChildAt(0).performClick();
		NewPreferences settings = next(main, NewPreferences.class);

		clickPreference(settings, "sendmode");
		// Each getInt default differs from the expected value, so the assertion cannot pass when
		// the key was never written.
		assertEquals(0, prefs().getInt("sendmode", 1));
		clickPreference(settings, "imageDesign2");
		assertEquals(1, prefs().getInt("imageDesign2", 0));
		clickPreference(settings, "wlan");
		assertEquals(1, prefs().getInt("wlan", 0));
		clickPreference(settings, "erfolgnotify");
		assertEquals(false, prefs().getBoolean("erfolgnotify", true));
		// automail is toggled here and checked only after the quit data is reloaded below.
		clickPreference(settings, "automail");
		clickPreference(settings, "tipcount");
		choose(settings, "tipcount", 0);
		// The first entry of tipcount sets a tip limit of "25".
		assertEquals("25", DataModule.getInstance().getTipLimit());
		clickPreference(settings, "amazonwebsite");
		choose(settings, "amazonwebsite", 2);
		// The stored value keeps its leading space, as does the default.
		assertEquals(" COM", prefs().getString("amazonwebsite", " DE"));
		clickPreference(settings, "amazonmail");
		EditTextPreference mail = (EditTextPreference) preferences(settings).findPreference("amazonmail");
		mail.getEditText().setText("wish@mail.example");
		android.app.AlertDialog mailDialog = (android.app.AlertDialog) mail.getDialog();
		// The positive button is pressed as a user would, which is the step that writes the typed
		// address.
		mailDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("wish@mail.example", prefs().getString("amazonmail", ""));

		// the users: automail when the quit data is read, sendmode when sharing to the community
		DataModule.getInstance().loadCigData(main);
		// Reloading the quit data reads automail from the settings changed above.
		assertEquals(false, DataModule.getInstance().getCigData().automail);
		org.lanririx.breathe.setup.Utils.showShareCommunity(main);
		// Tag "40" is the community fragment; with sendmode 0, sharing goes there instead of the
		// message page.
		waitFor("community instead of the message page", () -> "40".equals(main.getActiveFragment().getTag()));
	}

	@Test
	public void colourThemeFromTheSettings() throws Exception {
		home();
		main.onSettings(null);
		NewPreferences settings = next(main, NewPreferences.class);
		clickPreference(settings, "colors");
		pick(settings, str(R.string.str_color_green));
		assertEquals("GREEN", prefs().getString("COLOR_STYLE", ""));
		// Choosing green changes the colour ColorUtils returns.
		assertEquals(main.getResources().getColor(R.color.green_BASE), ColorUtils.getColorDark(main));

		clickPreference(settings, "colors");
		pick(settings, str(R.string.str_color_own));
		Dialog own = ShadowDialog.getLatestDialog();
		GradientView hue = (GradientView) own.findViewById(R.id.top);
		GradientView brightness = (GradientView) own.findViewById(R.id.bottom);
		// The sizes are set so the touches select the expected colour: x 240 across a 360-wide hue
		// view gives hue 240, and the midpoint of the 100 × 50 view gives brightness 0.5.
		hue.layout(0, 0, 360, 100);
		brightness.layout(0, 0, 100, 50);
		long t = SystemClock.uptimeMillis();
		hue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 0, 0));
		brightness.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 25, 0));
		((org.lanririx.breathe.layout.CDDialog) own).getButton1().performClick();
		assertEquals("OWN", prefs().getString("COLOR_STYLE", ""));
		// Full saturation, hue 240 and value 0.5.
		int blueHalf = android.graphics.Color.HSVToColor(new float[] { 240f, 1f, 0.5f });
		assertEquals(blueHalf, prefs().getInt("owncolor", 0));
		assertEquals(blueHalf, ColorUtils.getColorDark(main));
	}

	@Test
	public void contentLanguageIsSentWithTheTipRequests() throws Exception {
		home();
		// The French tip is written first so it exists on the server before the language switch
		// asks for it.
		tip("fr", "Bonjour, tenez bon");
		main.onCommClicked(null);
		waitFor("community", () -> "40".equals(main.getActiveFragment().getTag()));
		menu(R.id.sprachewaehlen);
		pick(main, str(R.string.fr));
		assertEquals("fr", prefs().getString("tiplang", ""));
		// Passes only once a tip list fetched with lang "fr" shows the French text somewhere in
		// the window.
		waitFor("the French tip", () -> views(main.getWindow().getDecorView(), TextView.class).stream()
				.anyMatch(v -> v.getText().toString().contains("tenez bon")));
	}

	/** A tip of a new account in that language, written as the app's tip request does. */
	private static void tip(String lang, String text) throws Exception {
		// Each tip gets its own new account, sharing the counter with home().
		String name = "writer" + ++accounts;
		account(name);
		RestClient client = new RestClient(server.getBaseUrl() + "php/tip.php");
		client.AddParam("schreibetipp", "schreibetipp");
		client.AddParam("username", name);
		// The id and token come from the test server's record of that account.
		client.AddParam("userid", "" + server.user(name).id);
		client.AddParam("token", server.user(name).token);
		client.AddParam("metadata", "");
		client.AddParam("usermessage", text);
		client.AddParam("lang", lang);
		client.Execute(RequestMethod.GET);
	}

	@Test
	public void chosenHomeScreenOpensAfterLogin() throws Exception {
		home();
		// the trophies (80), then the community (40)
		for (String screen : new String[] { "80", "40" }) {
			if (screen.equals("80"))
				main.onTrophyClicked(null);
			else
				main.onCommClicked(null);
			waitFor(screen, () -> screen.equals(main.getActiveFragment().getTag()));
			// startseite stores the current fragment's tag as the homescreen preference.
			menu(R.id.startseite);
			assertEquals(Integer.parseInt(screen), prefs().getInt("homescreen", -1));
			// The relaunch replaces main; its fragment starts out null, hence the null check in
			// the wait.
			main = launch().get();
			waitFor(screen + " after login", () -> main.getActiveFragment() != null && screen.equals(main.getActiveFragment().getTag()));
		}
	}

	@Test
	public void deepLinksOpenTheTipOrTheSettings() throws Exception {
		tip("en", "Drink water when the craving comes");
		// Field 7 of the first answer line is the tip id, in the list format TipRulesTest builds.
		String tipid = latestTips("en").split(";")[7];
		home();
		// a link tapped in the browser while the app runs (the browser names itself in an extra)
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://server-a.example/?tipp=" + tipid))
				.putExtra("com.android.browser.application_id", "com.android.browser"));
		// Tag "171" is the tip detail; the wait also requires login to be finished.
		waitFor("tip detail", () -> "171".equals(main.getActiveFragment().getTag()) && !DataModule.getInstance().isLoggingIn());
		waitFor("tip text", () -> views(main.getWindow().getDecorView(), TextView.class).stream()
				.anyMatch(v -> v.getText().toString().contains("Drink water when the craving comes")));

		// a link from elsewhere, without the browser's extra
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://server-a.example/?settings=1")));
		// Without the browser extra, the settings link starts the settings screen instead of a
		// fragment.
		next(main, NewPreferences.class);

		// a link that starts the app
		main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://server-a.example/?settings=1"))
				.setClassName(app, org.selrador.breathe.MainActivity.class.getName())).get();
		// A cold start with the same link also ends on the settings screen.
		next(main, NewPreferences.class);
	}
}
