/*
 * Drives the challenge screens under Robolectric against the shared test server. Each test creates
 * accounts, challenges, participations and comments through server calls, logs in with home, then
 * clicks through the list, the detail pages, the message screen and the dialogs. It checks both
 * the views and what the server reports back. The @Before hook gives every test its own challenge
 * language and may move the Joda clock; the @After hook resets it, so dates for challenges are
 * taken from challengeDay and not from LocalDate.now.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.ChallengeDetailBasePage;
import org.lanririx.breathe.layout.Challenges;
import org.lanririx.breathe.layout.WriteMessage;

public class ChallengesTest extends ChallengeDiaryHost {

	/**
	 * Anna joined only last week's challenge and ben only the current one, so the current row
	 * shows one participant and the old row shows "Expired" together with the buttons for anna's
	 * verdict.
	 */
	@Test
	public void challengeListFromDrawer() throws Exception {
		String u = unique();
		String pwd = account("anna" + u);
		account("ben" + u);
		LocalDate today = challengeDay();
		int current = challenge(today, "No coffee");
		int last = challenge(today.minusWeeks(1), "Walk daily");
		// Participation is set up on the server before login, so the first load of the list
		// already sees it.
		call("challteilnahme", "userid", id("anna" + u), "challengeid", "" + last);
		call("challteilnahme", "userid", id("ben" + u), "challengeid", "" + current);
		MainActivity main = home("anna" + u, pwd);

		drawer(main, 2);
		Challenges list = (Challenges) main.getCurrentView();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.healthListView);
		// The row count is polled first, then the looper is idled so the rows are bound before
		// their texts are read.
		waitFor("the challenges", () -> rows.getAdapter().getItemCount() == 2);
		idle();
		assertEquals("No coffee", text(row(rows, 0), R.id.setupItemName));
		assertEquals("1 participants", text(row(rows, 0), R.id.participants));
		assertEquals("Walk daily", text(row(rows, 1), R.id.setupItemName));
		assertEquals("Expired", text(row(rows, 1), R.id.dateremaining));

		// the Evaluator's first tick comes a second after the list registered
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor("the countdown", () -> text(row(rows, 0), R.id.dateremaining).length() > 0);
		// The current challenge ends on Sunday at 20:00 of this ISO week; nextOrSame keeps today
		// when today is already Sunday.
		ZonedDateTime end = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).atTime(20, 0).atZone(ZoneId.systemDefault());
		String shown = text(row(rows, 0), R.id.dateremaining);
		// Each of the days, hours and minutes parts is optional and ends with a space, so "Ends in
		// 3 h 5 m " gives groups null, 3 and 5.
		Matcher left = Pattern.compile("Ends in (?:(\\d+) d )?(?:(\\d+) h )?(?:(\\d+) m )?").matcher(shown);
		assertTrue(shown, left.matches());
		long minutes = 0;
		// The parts fold into minutes: the days are multiplied by 24 and the hours added, then
		// that is multiplied by 60 and the minutes added. "1 d 2 h 3 m " gives (1·24+2)·60+3 =
		// 1563, and a missing part counts as 0.
		for (int i = 1; i <= 3; i++)
			minutes = minutes * (i == 2 ? 24 : 60) + (left.group(i) == null ? 0 : Long.parseLong(left.group(i)));
		// The two-minute tolerance covers the time spent since the text was drawn and the cut to
		// whole minutes.
		assertEquals(Duration.between(ZonedDateTime.now(), end).toMinutes(), minutes, 2);

		click(list.findViewById(R.id.ab));
		assertEquals(app.getString(R.string.challengesinfotxt), dialogText());
		dialogButton(AlertDialog.BUTTON_POSITIVE);

		// the last week's challenge is over: the participant says whether it was fulfilled
		assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.buttonlayout).getVisibility());
		// The fulfilled button asks for confirmation before anything is sent.
		click(row(rows, 1).findViewById(R.id.btnBestanden));
		assertEquals(app.getString(R.string.challengefulfilled), dialogText());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		// Field 8 of singlechall's semicolon-separated reply is the user's status for that
		// challenge; 2 is the value set by "fulfilled".
		waitFor("the status", () -> call("singlechall", "id", "" + last, "userid", id("anna" + u)).split(";")[8].equals("2"));
		// After the status change the list reloads, and the old row hides its buttons.
		waitFor("the reloaded list", () -> rows.getAdapter().getItemCount() == 2
				&& row(rows, 1).findViewById(R.id.buttonlayout).getVisibility() == View.GONE);
		// Setting the status also writes a comment into the challenge's list with the word and the
		// status code.
		assertTrue(call("listchall", "id", "" + last).contains(";fulfilled;2;"));
	}

	@Test
	public void takingPartFromTheDashboard() throws Exception {
		String u = unique();
		String pwd = account("anna" + u);
		account("ben" + u);
		// Ben's participation and comment give the detail page a header row plus one comment, and
		// the participants page one row.
		int id = challenge(challengeDay(), "No sweets");
		call("challteilnahme", "userid", id("ben" + u), "challengeid", "" + id);
		call("writechallcomment", "userid", id("ben" + u), "token", server.user("ben" + u).token, "username", "ben" + u,
				"challengeid", "" + id, "usermessage", "Day one done", "metadata", "", "lang", prefs().getString("tiplang", ""));
		MainActivity main = home("anna" + u, pwd);

		click(card(main.getWindow().getDecorView(), R.id.challengetitle));
		Challenges list = (Challenges) main.getCurrentView();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.healthListView);
		waitFor("the challenges", () -> rows.getAdapter().getItemCount() == 1);
		idle();
		click(row(rows, 0));
		ChallengeDetailBasePage page = (ChallengeDetailBasePage) main.getCurrentView();
		// Page 0 of the detail pager holds the challenge and its comments, and page 1 holds the
		// participants.
		RecyclerView detail = (RecyclerView) ((View) page.getAdapter().getCurrentView(0)).findViewById(R.id.healthListView);
		RecyclerView people = (RecyclerView) ((View) page.getAdapter().getCurrentView(1)).findViewById(R.id.healthListView);
		waitFor("the comments and participants", () -> detail.getAdapter().getItemCount() == 2 && people.getAdapter().getItemCount() == 1);
		idle();
		assertEquals("No sweets", text(row(detail, 0), R.id.setupItemName));
		assertEquals("Day one done", text(row(detail, 1), R.id.text));
		assertEquals("ben" + u, text(row(people, 0), R.id.anzeigeName));

		// join: the participation and its automatic comment
		assertEquals(View.GONE, page.findViewById(R.id.btnremovechall).getVisibility());
		// Joining is confirmed in a dialog; it then shows the leave button and adds an automatic
		// comment, which makes three detail rows.
		click(page.findViewById(R.id.btnfav));
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		waitFor("the participation", () -> page.findViewById(R.id.btnremovechall).getVisibility() == View.VISIBLE
				&& detail.getAdapter().getItemCount() == 3);
		assertTrue(call("challusers", "challengeid", "" + id).contains(";anna" + u + ";"));
		assertEquals(View.GONE, page.findViewById(R.id.btnfav).getVisibility());

		// a comment written in the message screen's challenge mode
		click(page.findViewById(R.id.msg));
		WriteMessage write = (WriteMessage) main.getCurrentView();
		((EditText) write.findViewById(R.id.sbTextfield)).setText("Still going");
		click(write.findViewById(R.id.ab));
		waitFor("the comment", () -> main.getCurrentView() == page && detail.getAdapter().getItemCount() == 4);
		// The server lists the comment with its space sent as '+'.
		assertTrue(call("listchall", "id", "" + id).contains(";Still+going;"));

		// give up: status 3 and its comment
		click(page.findViewById(R.id.btnremovechall));
		// In this dialog the negative button is the one that gives up, which sets status 3 and
		// writes a "failed" comment.
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		waitFor("giving up", () -> call("singlechall", "id", "" + id, "userid", id("anna" + u)).split(";")[8].equals("3")
				&& page.findViewById(R.id.btnremovechall).getVisibility() == View.GONE);
		assertTrue(call("listchall", "id", "" + id).contains(";failed;3;"));

		// pushes on this challenge's comments reach the user only after the switch
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "challengecomment")
				.putExtra("challengeid", "" + id).putExtra("title", "ben" + u).putExtra("message", "Go+on");
		app.sendBroadcast(push);
		idle();
		// With the challenge setting off, the push stores no notification row.
		assertEquals(0, notifications(id));
		// The filter button opens the settings, where the challenge checkbox is switched on and
		// saved before the same push is sent again.
		click(((View) page.getAdapter().getCurrentView(0)).findViewById(R.id.filter));
		((CheckBox) main.findViewById(R.id.cbNotifyChallenge)).setChecked(true);
		click(main.findViewById(R.id.save));
		app.sendBroadcast(push);
		idle();
		assertEquals(1, notifications(id));
	}

	// ---------------------------------------------------------------- help

	/**
	 * Each test has its own challenge language, so it sees only its own challenges on the shared
	 * server. A challenge runs from Monday 08:00 to Sunday 20:00: between those the app's date
	 * library is set 12 hours ahead, so that a challenge is always running.
	 */
	@Before
	public void ownChallenges() {
		prefs().edit().putString("tiplang", "t" + unique()).commit();
		ZonedDateTime now = ZonedDateTime.now();
		// && binds tighter than ||, so the shift happens only from Sunday 20:00 to Monday 08:00;
		// for example Sunday 21:00 becomes Monday 09:00, which is inside a running week.
		if (now.getDayOfWeek() == DayOfWeek.SUNDAY && now.getHour() >= 20 || now.getDayOfWeek() == DayOfWeek.MONDAY && now.getHour() < 8)
			DateTimeUtils.setCurrentMillisOffset(12 * 3600 * 1000);
	}

	@After
	public void realClock() {
		// The offset is global to Joda, so it is reset after every test.
		DateTimeUtils.setCurrentMillisSystem();
	}

	static LocalDate challengeDay() {
		// Reads Joda's clock, so the 12-hour shift from the @Before hook is included.
		return Instant.ofEpochMilli(DateTimeUtils.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** A challenge for the ISO week of that day, in the app's language; gives its id. */
	int challenge(LocalDate day, String title) {
		// The week-based year goes with the ISO week number, because early January days can belong
		// to the last week of the year before.
		return server.addChallenge(day.get(IsoFields.WEEK_BASED_YEAR), day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), prefs().getString("tiplang", ""),
				title, title + " for a week");
	}

	/**
	 * Counts this challenge's rows in the app's local notifications table; the cursor is closed
	 * before the count is returned.
	 */
	int notifications(int challenge) {
		Cursor c = DatabaseConnector.getInstance(app, DataModule.getInstance().getDbName()).getDb()
				.rawQuery("select * from notifications where challengeid = ?", new String[] { "" + challenge });
		int n = c.getCount();
		c.close();
		return n;
	}
}
