/*
 * Tests of the trophy section: health progress, cigarette trophies, own goals and new-trophy
 * notices. A fake calendar provider records the events and reminders the app inserts. Each test
 * sets quit data, launches the app and opens the trophy card. It moves through pages with page,
 * bottom menus with pick and dialogs with dialog, then checks the shown percentages, the own-goal
 * rows in the app database and the preferences. find walks the visible view tree depth-first, and
 * name, showing, pick and the screen waits are built on it.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.GeneratorList;
import org.lanririx.breathe.layout.Health;
import org.lanririx.breathe.layout.NewTrophys;
import org.lanririx.breathe.layout.Trophy;
import org.lanririx.breathe.layout.TrophyContainer;
import org.lanririx.breathe.layout.TrophyGenerator;
import org.lanririx.breathe.layout.WriteMessage;
import org.lanririx.breathe.setup.FlippableView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.selrador.breathe.TrophyService;

/** Trophies and health, own goal, wish-list import, new trophies. */
public class TrophiesTest extends AppTest {

	/**
	 * Milliseconds in a day: 86,400,000.
	 */
	static final long DAY = 24L * 3600 * 1000;

	/** The device's calendar provider: one calendar; it keeps the events and reminders it gets. */
	public static class Calendars extends ContentProvider {
		/**
		 * Static so the tests can read what the provider instance received; onCreate empties both
		 * lists whenever a provider is set up.
		 */
		static final List<ContentValues> events = new ArrayList<>(), reminders = new ArrayList<>();

		public boolean onCreate() {
			events.clear();
			reminders.clear();
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Every query returns the same single row, id 3 named "Personal", whatever the URI or
			// filter.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "name" });
			c.addRow(new Object[] { 3, "Personal" });
			return c;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Inserts whose path is /events are kept as events; every other insert counts as a
			// reminder.
			List<ContentValues> to = uri.getPath().equals("/events") ? events : reminders;
			to.add(values);
			// The returned id is the list size after the add, so the first event gets id 1, which
			// its reminder's event_id must carry.
			return ContentUris.withAppendedId(uri, to.size());
		}

		public String getType(Uri uri) { return null; }

		public int delete(Uri uri, String where, String[] args) { return 0; }

		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void trophiesAndHealthWithRowMenu() throws Exception {
		// Registered under the calendar authority so the app's calendar calls reach this provider.
		Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
		quitSince(40 * DAY, 20, 6.0);
		MainActivity main = launch().get();
		TrophyContainer trophies = openTrophies(main);

		// Health page: 72 hours (in seconds) are long past
		View health = page(trophies, 0, Health.class);
		View row = row(health, "Breathing is easier");
		assertEquals("100.00%", text(row, R.id.setupItemText));
		assertEquals(app.getString(R.string.adapterdone), text(row, R.id.setupItemRemaining));

		// Trophy page: 800 of 1000 cigarettes, so 80 %, all 1000 fifty days after quitting
		View trophy = page(trophies, 1, Trophy.class);
		row = row(trophy, "1000 cigarretes not smoked");
		assertEquals("80.00%", text(row, R.id.setupItemText));
		// The wirdfrei text minus its "_date_" placeholder is removed from the shown text, leaving
		// only the date for Evaluator.df() to parse.
		String due = text(row, R.id.setupItemRemaining).replace(app.getString(R.string.wirdfrei).replace("_date_", ""), "");
		long quit = DataModule.getInstance().getCigData().getDate().getTime();
		// The tolerance is one minute (60,000 ms).
		assertEquals(quit + 50 * DAY, Evaluator.df().parse(due).getTime(), 60000.0);

		// row menu: a reminder in the device calendar at the expected time
		row.performClick();
		pick(main, app.getString(R.string.kalendar));
		// Item 0 of the calendar choice is the provider's one calendar, id 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, Calendars.events.size());
		ContentValues event = Calendars.events.get(0);
		assertEquals("3", event.getAsString("calendar_id"));
		assertEquals("1000 cigarretes not smoked", event.getAsString("title"));
		// The event start may differ by up to ten minutes (600,000 ms).
		assertEquals(quit + 50 * DAY, event.getAsLong("dtstart"), 600000.0);
		assertEquals(1L, (long) Calendars.reminders.get(0).getAsLong("event_id"));

		// share: the chooser with the trophy text
		row(trophy, "1000 cigarretes").performClick();
		pick(main, app.getString(R.string.andere));
		// An info dialog comes before the chooser; its first button leads on.
		dialog(R.string.facebookinfotitle).getButton1().performClick();
		// The chooser intent wraps the real send intent in EXTRA_INTENT.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("1000 cigarretes not smoked"));

		// share to the community: the writing page with the trophy text
		row(trophy, "1000 cigarretes").performClick();
		pick(main, app.getString(R.string.community));
		waitFor("write page", () -> main.getCurrentView() instanceof WriteMessage);
		assertNotNull(showing((View) main.getCurrentView(), "1000 cigarretes not smoked"));
	}

	@Test
	public void ownGoalWithPictureEditedAndDeleted() throws Exception {
		quitSince(10 * DAY, 20, 6.0);
		MainActivity main = launch().get();
		TrophyContainer trophies = openTrophies(main);
		page(trophies, 2, GeneratorList.class);
		// On the own-goals page, the floating button opens the goal editor.
		trophies.findViewById(R.id.fab).performClick();
		TrophyGenerator gen = generator(main);
		gen.eTitle.setText("New bike");
		gen.ePrice.setText("120");

		// a picture from the gallery, turned once
		gen.findViewById(R.id.header).performClick();
		pick(main, app.getString(R.string.trophygenitemphoto));
		ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File photo = File.createTempFile("photo", ".png");
		photo.deleteOnExit();
		Files.write(photo.toPath(), png());
		// The picked file comes back as the gallery result, and the editor loads it into
		// imageBytes.
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		byte[] picked = gen.imageBytes;
		assertNotNull(picked);
		gen.findViewById(R.id.abrotate).performClick();
		// Rotating replaces the image bytes; the turned bytes are what saving must store.
		assertFalse(Arrays.equals(picked, gen.imageBytes));
		byte[] turned = gen.imageBytes;

		// saved as an own goal that counts from now
		gen.findViewById(R.id.absave).performClick();
		// Saving returns to a rebuilt trophy screen, so the container and its pages are looked up
		// again.
		trophies = (TrophyContainer) waitForScreen(main, TrophyContainer.class);
		View own = page(trophies, 2, GeneratorList.class);
		waitFor("own goal row", () -> name(own, "New bike") != null);
		// 0% because a new goal counts only from the moment it is saved.
		assertEquals("0.00%", text(row(own, "New bike"), R.id.setupItemText));
		Cursor goal = ownGoals();
		assertEquals(1, goal.getCount());
		// The target is stored as a condition text on the money saved.
		assertEquals("MONEYSAVED >= 120", goal.getString(goal.getColumnIndex("msval")));
		assertArrayEquals(turned, goal.getBlob(goal.getColumnIndex("msimg")));

		// edit: the same goal with a new target
		row(own, "New bike").performClick();
		pick(main, app.getString(R.string.editcustomedit));
		gen = generator(main);
		assertEquals("New bike", gen.eTitle.getText().toString());
		gen.ePrice.setText("90");
		gen.findViewById(R.id.absave).performClick();
		trophies = (TrophyContainer) waitForScreen(main, TrophyContainer.class);
		goal = ownGoals();
		// Editing changes the same row rather than adding a second one.
		assertEquals(1, goal.getCount());
		assertEquals("MONEYSAVED >= 90", goal.getString(goal.getColumnIndex("msval")));

		// delete
		View own2 = page(trophies, 2, GeneratorList.class);
		waitFor("own goal row", () -> name(own2, "New bike") != null);
		assertEquals("0.00%", text(row(own2, "New bike"), R.id.setupItemText)); // still counts from its save
		row(own2, "New bike").performClick();
		pick(main, app.getString(R.string.editcustomdelete));
		assertEquals(0, ownGoals().getCount());
		// Waits until no visible row name is left on the page.
		waitFor("row gone", () -> find(own2, v -> v.getId() == R.id.setupItemName) == null);
	}

	@Test
	public void wishListImportedAsOwnGoal() throws Exception {
		quitSince(10 * DAY, 20, 6.0);
		byte[] image = png();
		server.addWishlistItem("wisher@mail.example", "Headphones", 49.99, image);
		// The mail address is preset in the preferences, so the load dialog shows it already
		// filled in.
		prefs().edit().putString("amazonmail", "wisher@mail.example").commit();
		MainActivity main = launch().get();
		TrophyContainer trophies = openTrophies(main);
		View own = page(trophies, 2, GeneratorList.class);
		trophies.findViewById(R.id.abamazon).performClick();
		// The first dialog with this title is confirmed; dialog() then returns the second, later
		// one that has the same title.
		dialog(R.string.title_wunschzettelladen).getButton1().performClick();
		CDDialog load = dialog(R.string.title_wunschzettelladen);
		assertNotNull(showing(load.getWindow().getDecorView(), "wisher@mail.example"));
		load.getButton1().performClick();

		waitFor("wish row", () -> name(own, "Headphones") != null);
		Cursor goal = ownGoals();
		assertEquals(1, goal.getCount());
		assertEquals("MONEYSAVED >= 49.99", goal.getString(goal.getColumnIndex("msval")));
		// The wish-list image is stored as received, byte for byte.
		assertArrayEquals(image, goal.getBlob(goal.getColumnIndex("msimg")));
	}

	@Test
	public void newTrophiesFromTheCheckShownOnce() throws Exception {
		quitSince(3 * DAY, 20, 6.0);
		MainActivity main = launch().get();
		// Three days at 20 a day gives 60 cigarettes, hence the figures checked below.
		waitFor("home screen", () -> main.findViewById(R.id.trophheader) != null);
		trophyCheck(app);
		View show = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.snackbar_action);
		assertEquals(app.getString(R.string.bt_gotodetail), ((TextView) show).getText().toString());
		show.performClick();

		// 60 cigarettes: the 50 reached, half of the 100
		View list = (View) waitForScreen(main, NewTrophys.class);
		waitFor("new trophy rows", () -> name(list, "50 cigarretes") != null);
		assertEquals("100.00%", text(row(list, "50 cigarretes"), R.id.setupItemText));
		assertEquals("50.00%", text(row(list, "100 cigarretes"), R.id.setupItemText));
		assertNull(name(list, "1000 cigarretes"));
		// The check records each trophy it has announced under a preference key; both keys must be
		// set.
		assertTrue(prefs().getBoolean("trophy_notified_29_100", false));
		assertTrue(prefs().getBoolean("trophy_notified_30_50", false));

		// the next check finds nothing new
		TrophyCalculator again = new TrophyCalculator(main);
		again.run();
		// A new calculator reads the same preferences and finds nothing unannounced, so each
		// trophy is announced once.
		assertEquals(0, again.getNotifications().size());
	}

	// ---------------------------------------------------------------- the user's steps

	/** The trophy card of the home screen. */
	static TrophyContainer openTrophies(MainActivity main) {
		waitFor("home screen", () -> main.findViewById(R.id.trophheader) != null);
		// The header's tap goes to the nearest ancestor that has a click listener.
		clickable(main.findViewById(R.id.trophheader)).performClick();
		return (TrophyContainer) waitForScreen(main, TrophyContainer.class);
	}

	/** The tab's page, shown. */
	static View page(TrophyContainer trophies, int page, Class<?> type) {
		// Changing pages without a smooth scroll, followed by idle, leaves the page laid out.
		trophies.getPager().setCurrentItem(page, false);
		idle();
		// Neighbouring pages can stay attached to the pager, so the page is told apart by its
		// type.
		return find(trophies.getPager(), type::isInstance);
	}

	/** The section's view that the activity shows. */
	static FlippableView screen(MainActivity main) {
		// The active fragment is cast to GatewayFragment; a different fragment type would throw
		// ClassCastException.
		return ((GatewayFragment) main.getActiveFragment()).getMyView();
	}

	static FlippableView waitForScreen(MainActivity main, Class<?> type) {
		waitFor(type.getSimpleName(), () -> type.isInstance(screen(main)));
		return screen(main);
	}

	static TrophyGenerator generator(MainActivity main) {
		return (TrophyGenerator) waitForScreen(main, TrophyGenerator.class);
	}

	/** The name of a trophy row, and the row that takes the tap. */
	static View name(View list, String name) {
		// Matching on the start of the text lets callers pass a prefix such as "1000 cigarretes".
		return find(list, v -> v.getId() == R.id.setupItemName && ((TextView) v).getText().toString().startsWith(name));
	}

	static View row(View list, String name) {
		// Fails with the name as message when no such row is visible.
		assertNotNull(name, name(list, name));
		return clickable(name(list, name));
	}

	/** Taps the entry of the open bottom menu (DialogPlus) with this label. */
	static void pick(Activity act, String label) {
		idle();
		// The bottom menu's list is recognised as a visible, non-empty ListView whose last item is
		// a SelectionData.
		ListView list = (ListView) find(act.getWindow().getDecorView(), v -> v instanceof ListView && ((ListView) v).getCount() > 0
				&& ((ListView) v).getItemAtPosition(((ListView) v).getCount() - 1) instanceof SelectionData);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof SelectionData && ((SelectionData) list.getItemAtPosition(i)).getDistance().equals(label)) {
				// getChildAt(i) stands for position i, so the entries must be laid out from
				// position 0.
				list.performItemClick(list.getChildAt(i), i, i);
				idle();
				return;
			}
		throw new AssertionError("no menu entry " + label);
	}

	/** The app's own dialog with this title that was shown last. */
	static CDDialog dialog(int title) {
		String t = RuntimeEnvironment.getApplication().getString(title);
		CDDialog last = null;
		// All shown dialogs are searched and the last match is kept, so a later dialog with the
		// same title replaces an earlier one.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof CDDialog && d.findViewById(R.id.title) != null && t.equals(text(d.getWindow().getDecorView(), R.id.title)))
				last = (CDDialog) d;
		assertNotNull(t, last);
		return last;
	}

	/** A message of the app (its snackbar) with this text. */
	static boolean shown(Activity act, String text) {
		return find(act.getWindow().getDecorView(), v -> v.getId() == R.id.snackbar_text && ((TextView) v).getText().toString().equals(text)) != null;
	}

	/**
	 * The repeating alarm that the launcher's schedule receiver set fires as the system fires it
	 * (with the alarm count extra), and the service it starts runs.
	 */
	static void trophyCheck(Application app) throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		// Of all scheduled alarms, the last one whose intent targets TrophyStartServiceReceiver is
		// kept; if none does, alarm stays null and the next line fails.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(TrophyStartServiceReceiver.class.getName()))
				alarm = a;
		// The repeat interval must be 30,000 ms.
		assertEquals(30000, alarm.getIntervalMs());
		// The alarm count extra is filled in as the system does it when an alarm fires.
		alarm.operation.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(TrophyService.class.getName(), service.getComponent().getClassName());
		// The started service runs one full cycle, create, one start command with id 1, then
		// destroy, on the test thread.
		Robolectric.buildService(TrophyService.class, service).create().startCommand(0, 1).destroy();
		idle();
	}

	/** The own goals as stored, first row current. */
	static Cursor ownGoals() {
		// Own goals are the rows of table ms whose mstype is 4.
		Cursor c = DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName()).getDb()
				.rawQuery("select * from ms where mstype = 4", null);
		// On an empty result the cursor has no current row, so callers check getCount before
		// reading any column.
		c.moveToFirst();
		return c;
	}

	static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 40 by 20 PNG; PNG ignores the quality value and is lossless, so stored bytes can
		// be compared exactly.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static View showing(View root, String text) {
		return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
	}

	static View clickable(View v) {
		// Climbs up the parents until it reaches a view with a click listener.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		return v;
	}

	static View find(View v, Predicate<View> p) {
		// Pre-order, depth-first, first match wins; a view that is not VISIBLE never matches
		// itself, but its children are still searched.
		if (v.getVisibility() == View.VISIBLE && p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null)
				return f;
		}
		return null;
	}
}
