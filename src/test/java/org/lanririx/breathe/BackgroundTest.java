/*
 * Checks what the app does outside the foreground. A background trophy check posts a notification,
 * push registration sends the token to the server, incoming pushes are filtered, stored and
 * notified, and the notification centre lists them and marks them seen. MainActivity runs under an
 * ActivityController that is paused and stopped to put it in the background. Pushes arrive as
 * broadcasts. Results are read from Robolectric's notification manager shadow and from the app's
 * SQLite notifications table. Tapping a notification replays its saved intent on the same
 * controller, so the running activity comes back instead of a new one.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.lanririx.breathe.TrophiesTest.DAY;
import static org.lanririx.breathe.TrophiesTest.clickable;
import static org.lanririx.breathe.TrophiesTest.find;
import static org.lanririx.breathe.TrophiesTest.name;
import static org.lanririx.breathe.TrophiesTest.screen;
import static org.lanririx.breathe.TrophiesTest.showing;
import static org.lanririx.breathe.TrophiesTest.trophyCheck;
import static org.lanririx.breathe.TrophiesTest.waitForScreen;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.ChallengeDetailBasePage;
import org.lanririx.breathe.layout.Inbox;
import org.lanririx.breathe.layout.NewTrophys;
import org.lanririx.breathe.widget.NotificationPageAdapter;
import org.robolectric.android.controller.ActivityController;
import org.selrador.breathe.MainActivity;

/** Background trophy check, push registration, push receive, notification centre. */
public class BackgroundTest extends AppTest {

	@Test
	public void backgroundCheckNotifiesAndItsTapOpensTheNewTrophies() throws Exception {
		// Every test starts from the same quit state, three days back.
		quitSince(3 * DAY, 20, 6.0);
		ActivityController<MainActivity> app1 = launch();
		waitFor("home screen", () -> app1.get().findViewById(R.id.trophheader) != null);
		// Stopping the activity first means the trophy check reports through a system
		// notification.
		app1.pause().stop();

		trophyCheck(app);
		Notification n = single(notifications());
		assertEquals(app.getString(R.string.summaryErfolgeFreigeschaltet), n.extras.getString(Notification.EXTRA_TITLE));
		// Only the wording is fixed; the number of new achievements may vary.
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().matches("Yay, \\d+ new achievements!"));

		tap(app1, n);
		View list = (View) waitForScreen(app1.get(), NewTrophys.class);
		waitFor("new trophy rows", () -> name(list, "50 cigarretes") != null);
	}

	@Test
	public void pushRegistrationReachesTheServer() throws Exception {
		quitSince(3 * DAY, 20, 6.0);
		loggedInAs("gcmuser", account("gcmuser"));
		launch();
		// The non-empty check keeps an empty token on both sides from passing.
		waitFor("push registration", () -> prefs().getString("authentication", "").length() > 0
				&& prefs().getString("authentication", "").equals(server.user("gcmuser").pushToken));
	}

	@Test
	public void pushMessagesAreStoredNotifiedAndOpened() throws Exception {
		quitSince(3 * DAY, 20, 6.0);
		loggedInAs("receiver", account("receiver"));
		account("sender");
		account("ignored");
		// The receiver ignores the user named "ignored", so that user's pushes must be dropped.
		AccountTest.relate("toignore", "receiver", "ignored");
		int sender = server.user("sender").id;
		int challenge = server.addChallenge(2026, 1, "en", "Dry January", "No smoking");
		ActivityController<MainActivity> app1 = launch();
		// Pushes below are handled only after the login has completed.
		waitFor("login", () -> DataModule.getInstance().getUser().isLoggedIn() && !DataModule.getInstance().isLoggingIn());
		waitFor("home screen", () -> app1.get().findViewById(R.id.trophheader) != null);

		// a private message while the app is in the background: none from an ignored user; the system notification
		// opens the inbox
		app1.pause().stop();
		// A message from an ignored user raises no notification.
		push("msg", "userid", "" + server.user("ignored").id);
		assertEquals(0, notifications().size());
		push("msg", "userid", "" + sender);
		// The "message" extra is URL-encoded, and the notification shows it decoded.
		assertEquals("Hello you", single(notifications()).extras.getString(Notification.EXTRA_TEXT));
		tap(app1, single(notifications()));
		waitFor("inbox", () -> app1.get().getCurrentView() instanceof Inbox);

		// a tip comment while the app is visible: stored, no system notification; none on a tip by an ignored user
		notificationManager().cancelAll();
		push("comment", "tipid", "18", "tipuser", "ignored");
		push("comment", "tipid", "17", "tipuser", "receiver");
		// The app is in the foreground, so neither comment raises a system notification.
		assertEquals(0, notifications().size());

		// a challenge comment only when that challenge's notifications are on; its tap opens the challenge
		app1.pause().stop();
		// The challenge's notification preference is still off, so nothing is posted.
		push("challengecomment", "challengeid", "" + challenge);
		assertEquals(0, notifications().size());
		prefs().edit().putBoolean("challenge_notify_" + challenge, true).commit();
		push("challengecomment", "challengeid", "" + challenge, "challengename", "Dry January");
		tap(app1, single(notifications()));
		waitForScreen(app1.get(), ChallengeDetailBasePage.class);

		// Three rows in arrival order. Pushes from or about the ignored user, and the challenge
		// comment sent while the preference was off, are not stored.
		Cursor rows = db().rawQuery("select type from notifications order by notificationid", null);
		assertEquals(3, rows.getCount());
		for (String type : new String[] { "msg", "comment", "challengecomment" }) {
			rows.moveToNext();
			assertEquals(type, rows.getString(0));
		}
	}

	@Test
	public void notificationCentreListsMarksAndOpens() throws Exception {
		quitSince(3 * DAY, 20, 6.0);
		loggedInAs("reader", account("reader"));
		account("writer");
		int writer = server.user("writer").id;
		int challenge = server.addChallenge(2026, 2, "en", "Walk more", "Walk daily");
		// The preference is set before launch so the challenge comment below is notified and
		// stored.
		prefs().edit().putBoolean("challenge_notify_" + challenge, true).commit();
		ActivityController<MainActivity> app1 = launch();
		org.lanririx.breathe.MainActivity main = app1.get();
		waitFor("login", () -> DataModule.getInstance().getUser().isLoggedIn());
		waitFor("home screen", () -> main.findViewById(R.id.notifytext) != null);
		push("msg", "userid", "" + writer);
		push("challengecomment", "challengeid", "" + challenge, "challengename", "Walk more");
		push("comment", "tipid", "5", "tipuser", "reader");

		// the card opens the centre: three new, the comment named by the tip's author, the message and the
		// challenge comment also under all
		ViewPager pager = openCentre(main);
		assertEquals(3, list(pager, 0).getAdapter().getItemCount());
		// The comment line is built from the push's "name" extra ("sender") and its "tipuser"
		// extra.
		assertTrue(showing(list(pager, 0), "sender commented on the tip by reader.") != null);
		assertTrue(showing(list(pager, 1), "sender") != null);
		assertTrue(showing(list(pager, 1), "New comment") != null);

		// tapping the new challenge comment marks it seen and opens the challenge
		clickable(showing(list(pager, 0), "New comment")).performClick();
		// Advancing the looper by a second lets the delayed screen switch happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitForScreen(main, ChallengeDetailBasePage.class);
		// Only the tapped entry is marked seen, which leaves two.
		waitFor("seen", () -> unseen() == 2);

		// acknowledging all leaves nothing new
		main.onBackPressed();
		waitFor("home screen", () -> screen(main) != null && main.findViewById(R.id.notifytext) != null);
		pager = openCentre(main);
		assertEquals(2, list(pager, 0).getAdapter().getItemCount());
		// The quit button acknowledges every entry at once.
		main.findViewById(R.id.quitbutton).performClick();
		// pager is reassigned above, so the lambda captures this final copy instead.
		ViewPager centre = pager;
		waitFor("all seen", () -> unseen() == 0 && list(centre, 0).getAdapter().getItemCount() == 0);
	}

	// ---------------------------------------------------------------- the system's side

	/** A push message as the push service delivers it to the app. */
	private void push(String type, String... extras) {
		// The push-service receive action, with the package as category, reaches the app's
		// receiver. Every push carries the same URL-encoded message and the sender name. The title
		// reads "New message" for "msg" and "New comment" for anything else.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("type", type).putExtra("title", "New " + (type.equals("msg") ? "message" : "comment"))
				.putExtra("message", "Hello%20you").putExtra("name", "sender");
		// Extras come as key, value pairs, e.g. ("tipid", "17", "tipuser", "receiver"). A key
		// repeated from above replaces the default value.
		for (int i = 0; i < extras.length; i += 2)
			push.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(push);
		// Idling runs the receiver's work before the caller asserts on it.
		idle();
	}

	/** The user taps the notification: the launcher, already running, gets its intent and comes back. */
	private static void tap(ActivityController<MainActivity> controller, Notification n) {
		// The intent stored in the notification's PendingIntent is checked to target the launcher
		// activity.
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The intent is delivered to the stopped activity, which is then restarted and resumed, as
		// happens when a user taps a notification.
		controller.newIntent(intent).restart().resume();
		idle();
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private List<Notification> notifications() {
		return shadowOf(notificationManager()).getAllNotifications();
	}

	/**
	 * Fails unless exactly one notification is posted.
	 */
	private static Notification single(List<Notification> all) {
		assertEquals(1, all.size());
		return all.get(0);
	}

	private static ViewPager openCentre(org.lanririx.breathe.MainActivity main) {
		clickable(main.findViewById(R.id.notifytext)).performClick();
		idle();
		// Searches the whole window for the pager whose adapter is a NotificationPageAdapter.
		return (ViewPager) find(main.getWindow().getDecorView(), v -> v instanceof ViewPager && ((ViewPager) v).getAdapter() instanceof NotificationPageAdapter);
	}

	private static android.support.v7.widget.RecyclerView list(ViewPager pager, int page) {
		// Each page's root view holds its entries in healthListView.
		View p = (View) ((NotificationPageAdapter) pager.getAdapter()).getCurrentView(page);
		return p.findViewById(R.id.healthListView);
	}

	private static android.database.sqlite.SQLiteDatabase db() {
		// Uses the data module's database name, so the tests read the same notifications table the
		// app writes.
		return DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName()).getDb();
	}

	private static int unseen() {
		// Counts the entries still unseen, where seen = 0.
		Cursor c = db().rawQuery("select count(*) from notifications where seen = 0", null);
		c.moveToFirst();
		return c.getInt(0);
	}
}
