/*
 * Checks challenge and diary rules directly on the app's data objects while the app runs logged
 * out on the home screen. They cover week-to-date computation and expiry against a fixed Joda
 * clock, countdown texts, the parsing of server lines for challenges, comments, participants and
 * diary days, result buttons and icons in the challenge list, and the Julian-day keys of diary
 * entries across time zones. Helpers at the end build challenges by week or by time span and build
 * getchallenges lines. The @After hook restores Joda's system clock, because clock() fixes it for
 * every later test otherwise.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lanririx.breathe.at.SaveCalendarEntryAT;
import org.lanririx.breathe.at.UpdateChallengeTimeFromInternetAT;
import org.lanririx.breathe.data.CalendarConfiguration;
import org.lanririx.breathe.data.Challenge;
import org.lanririx.breathe.data.ChallengesAdapter;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.DayData;
import org.lanririx.breathe.data.UserData;

public class ChallengeDiaryRulesTest extends ChallengeDiaryHost {

	static final long HOUR = 3600 * 1000, MINUTE = 60 * 1000;

	MainActivity main;

	@Before
	public void started() throws Exception {
		// Null credentials: these tests run without a login.
		main = home(null, null);
	}

	@After
	public void realClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	@Test
	public void weekAndRemainingTime() {
		clock(2025, 6, 11, 12, 0); // Wednesday of week 24
		Challenge c = week(2025, 24);
		// Week 24 runs from Monday 8:00, 9 June, to Sunday 20:00, 15 June.
		assertEquals(new DateTime(2025, 6, 9, 8, 0), c.dts);
		assertEquals(new DateTime(2025, 6, 15, 20, 0), c.dte);
		assertFalse(c.expired || c.future);
		assertTrue(week(2025, 23).expired);
		assertTrue(week(2025, 25).future);
		// One minute past the end the week is expired, and one minute before its start it is
		// future.
		clock(2025, 6, 15, 20, 1);
		assertTrue(week(2025, 24).expired);
		clock(2025, 6, 9, 7, 59);
		assertTrue(week(2025, 24).future);
		clock(2027, 1, 1, 12, 0); // in week 53 of 2026
		assertEquals(new DateTime(2026, 12, 28, 8, 0), week(2026, 53).dts);

		long now = System.currentTimeMillis();
		// The extra 30 seconds absorbs the time before the task runs, so the countdown still reads
		// 4 minutes.
		Challenge running = between(now - DAY, now + 2 * DAY + 3 * HOUR + 4 * MINUTE + 30000);
		Challenge coming = between(now + DAY + 2 * HOUR + 5 * MINUTE + 30000, now + 7 * DAY);
		// between() only sets expired, so future is set by hand.
		coming.future = true;
		Challenge over = between(now - 7 * DAY, now - 1000);
		// A finished challenge keeps an empty countdown and ends up expired.
		over.finishesIn = "";
		DataModule.getInstance().getChallengesAdapter().clear();
		DataModule.getInstance().getChallengesAdapter().addAll(Arrays.asList(running, coming, over));
		UpdateChallengeTimeFromInternetAT task = new UpdateChallengeTimeFromInternetAT(main, null, null);
		task.execute();
		// The countdown is computed in a background task, so the test waits for it to finish
		// before reading.
		waitFor("the countdown", () -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("Ends in 2 d 3 h 4 m ", running.finishesIn);
		assertEquals("Starts in 1 d 2 h 5 m ", coming.finishesIn);
		assertTrue(over.expired);
		assertEquals("", over.finishesIn);
	}

	@Test
	public void challengeCommentAndParticipantLines() {
		DataModule dm = DataModule.getInstance();
		LocalDate today = LocalDate.now();
		// Four lines go in: this week, a broken line, two weeks ahead and one week back. Only 7
		// and 9 are listed: the broken line and the future week are left out. The requester's
		// fields "1;1;1700000000000;" mean participating, status 1, a start date and no end date.
		dm.loadChallenges(line(7, today, "1;1;1700000000000;") + "\nbroken;line\n" + line(8, today.plusWeeks(2), "0;0;;")
				+ "\n" + line(9, today.minusWeeks(1), "0;0;;") + "\n", null);
		List<Challenge> list = dm.getChallengesAdapter();
		assertEquals(2, list.size());
		Challenge c = list.get(0);
		// The plus and percent encoding is decoded, so "No+coffee" becomes "No coffee" and
		// "Tea+instead%21" becomes "Tea instead!".
		assertEquals("7 No coffee: Tea instead! 3 5", c.id + " " + c.title + ": " + c.text + " " + c.commentCount + " " + c.participantCount);
		assertTrue(c.doIParticipate);
		assertEquals(1, c.participateStatus);
		assertEquals(1700000000000L, c.participateStartDate.getTime());
		assertNull(c.participateEndDate);
		assertEquals("9", list.get(1).id);
		assertTrue(list.get(1).expired && !list.get(1).doIParticipate);
		// The future week does load on its own. With an end date given, it reports status 3 and
		// that end date.
		Challenge single = dm.loadSingleChallenge(line(8, today.plusWeeks(2), "1;3;1700000000000;1700000500000") + "\n");
		assertEquals(3, single.participateStatus);
		assertEquals(1700000500000L, single.participateEndDate.getTime());
		assertTrue(single.future);

		dm.getUser().setName("me");
		prefs().edit().putBoolean("showguests", false).commit();
		// Mallory, id 14, is ignored, and guests are hidden by the showguests preference above.
		dm.createIgnoreList("14;mallory;x;30;M;;en;0\n");
		Bundle data = new Bundle();
		data.putString("challengeid", "7");
		data.putString("challengetitle", "No coffee");
		data.putInt("challengeyear", 2025);
		data.putInt("challengeweek", 24);
		String lines = "1;ben;Go+on%21;1;1700000000000;;;12;1;;;;;;pro\n"
				+ "2;ben;I+am+in;2;1700000001000;;;12;1;1700000009000;participating;1;1700000001000;;free\n"
				+ "3;guest#1;hi;3;1700000002000;;;13;2;;;;;;free\n"
				+ "4;mallory;spam;4;1700000003000;;;14;1;;;;;;free\nbroken\n";
		// Three entries remain: a header carrying the challenge title, Ben's plain comment and
		// Ben's status comment. The guest, the ignored user and the broken line are dropped.
		dm.loadChallengeCommentsList(lines, data);
		List<Challenge> comments = dm.getListedChallengesCommentsAdapter();
		assertEquals(3, comments.size());
		assertEquals("No coffee", comments.get(0).title);
		assertFalse(comments.get(0).isComment);
		Challenge plain = comments.get(1), status = comments.get(2);
		assertEquals("ben Go on! 1 12", plain.commentUsername + " " + plain.commentText + " " + plain.commentPos + " " + plain.commentUserid);
		assertTrue(plain.commentIsPro && !status.commentIsPro);
		assertEquals("", plain.commentMetadata);
		assertEquals("participating", status.commentMetadata);
		assertEquals(1, status.participateStatus);
		assertEquals(1700000009000L, status.commentEditDate.getTime());
		// status messages can be hidden per challenge
		prefs().edit().putBoolean("challenge_statusmeldungen_7", false).commit();
		dm.loadChallengeCommentsList(lines, data);
		assertEquals(2, comments.size());
		assertEquals("Go on!", comments.get(1).commentText);

		dm.getUser().setId("5");
		// Mallory is dropped from both the list and the map. The user's own row, id 5, goes only
		// into the map, so the list holds Ben alone.
		dm.loadChallengeParticipants("12;ben;30;M;Hi+there;en;1700000000000;pro\n5;me;40;F;;en;0;free\n"
				+ "14;mallory;50;M;;en;0;free\nbroken\n", null);
		List<UserData> people = dm.getChallengeParticipantsAdapter();
		assertEquals(1, people.size());
		assertEquals("ben Hi there 30", people.get(0).getName() + " " + people.get(0).getAboutText() + " " + people.get(0).getAge());
		assertTrue(people.get(0).isPro());
		assertEquals(new TreeSet<>(Arrays.asList("12", "5")), dm.getChallengeParticipantsMap().keySet());
	}

	@Test
	public void resultButtonsOnlyForAnOpenParticipationAfterTheEnd() {
		long now = System.currentTimeMillis();
		List<Challenge> list = new ArrayList<>();
		// Four participations that ended yesterday (statuses 1, 2, 3, 0) and two still running (1,
		// 3).
		for (int status : new int[] { 1, 2, 3, 0 })
			list.add(participation(between(now - 7 * DAY, now - DAY), status));
		for (int status : new int[] { 1, 3 })
			list.add(participation(between(now - DAY, now + DAY), status));
		RecyclerView parent = new RecyclerView(main);
		parent.setLayoutManager(new LinearLayoutManager(main));
		// The parent RecyclerView needs a layout manager so that view holders can be created and
		// bound by hand, without a layout pass.
		ChallengesAdapter adapter = new ChallengesAdapter(list, parent);
		int[] buttons = new int[list.size()], icons = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ChallengesAdapter.ChallengeViewHolder holder = adapter.onCreateViewHolder(parent, 0);
			adapter.onBindViewHolder(holder, i);
			buttons[i] = holder.itemView.findViewById(R.id.buttonlayout).getVisibility();
			icons[i] = shadowOf(((ImageView) holder.itemView.findViewById(R.id.detailicon)).getDrawable()).getCreatedFromResId();
		}
		// The result buttons show only for the ended participation with status 1.
		assertEquals(Arrays.toString(new int[] { View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE }), Arrays.toString(buttons));
		assertEquals(Arrays.toString(new int[] { R.drawable.target_inactive, R.drawable.target_done, R.drawable.target_failed,
				R.drawable.target_inactive, R.drawable.target, R.drawable.target_active_failed }), Arrays.toString(icons));
	}

	@Test
	public void diaryLinesAndJulianDays() throws Exception {
		DataModule dm = DataModule.getInstance();
		// The broken line is skipped. The about text is URL-decoded, and an empty one stays "".
		// The last field keys the day.
		dm.createDiary("5;good;walked+to+work;2460311\nbroken\n5;ok;;2460312\n");
		assertEquals(2, dm.getDiary().size());
		DayData d = dm.getDiary().get(2460311L);
		assertEquals("good walked to work", d.fuehle + " " + d.about);
		assertEquals("", dm.getDiary().get(2460312L).about);

		// an entry is keyed by the Julian day of its local date, whatever the time zone and its
		// daylight saving
		String name = "eva" + unique();
		account(name);
		TimeZone old = TimeZone.getDefault();
		String[] zones = { "Pacific/Kiritimati", "Europe/Berlin", "America/Los_Angeles" };
		// New Year at UTC+14, and the days clocks change in Berlin (spring) and Los Angeles
		// (autumn).
		LocalDate[] days = { LocalDate.of(2024, 1, 1), LocalDate.of(2024, 3, 31), LocalDate.of(2024, 11, 3) };
		try {
			for (int i = 0; i < zones.length; i++) {
				TimeZone.setDefault(TimeZone.getTimeZone(zones[i]));
				CalendarConfiguration cfg = new CalendarConfiguration();
				// CalendarDay counts months from zero, hence the minus one.
				cfg.day = CalendarDay.from(days[i].getYear(), days[i].getMonthValue() - 1, days[i].getDayOfMonth());
				cfg.fuehle = "fine";
				cfg.about = zones[i];
				SaveCalendarEntryAT task = new SaveCalendarEntryAT(main, null, id(name), cfg);
				task.execute();
				waitFor("the saved entry", () -> task.getStatus() == AsyncTask.Status.FINISHED);
			}
		} finally {
			// The default zone is restored even when a save fails.
			TimeZone.setDefault(old);
		}
		// The entries are read back as another device would fetch them, then keyed by their Julian
		// day.
		dm.createDiary(call("tagefueruser", "userid", id(name)));
		for (int i = 0; i < zones.length; i++)
			assertEquals(zones[i], dm.getDiary().get(DiaryTest.julian(days[i])).about);
	}

	// ---------------------------------------------------------------- help

	static void clock(int year, int month, int day, int hour, int minute) {
		// Fixes Joda's clock at that local time. System.currentTimeMillis is not affected.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(year, month, day, hour, minute).getMillis());
	}

	static Challenge week(int year, int week) {
		Challenge c = new Challenge();
		c.year = year;
		c.week = week;
		// Fills dts, dte, expired and future from the year and week, as weekAndRemainingTime
		// checks.
		c.calcDates();
		return c;
	}

	static Challenge between(long start, long end) {
		Challenge c = new Challenge();
		c.title = c.text = c.id = "c";
		c.dts = new DateTime(start);
		c.dte = new DateTime(end);
		// Only expired is derived from the current time; future stays false.
		c.expired = end < System.currentTimeMillis();
		return c;
	}

	static Challenge participation(Challenge c, int status) {
		// Status 0 counts as not participating.
		c.doIParticipate = status > 0;
		c.participateStatus = status;
		return c;
	}

	/** A getchallenges line: id, ISO week of that day, texts, 3 comments, 5 participants, then the requester's fields. */
	static String line(int id, LocalDate day, String mine) {
		// Uses the week-based year, so late-December days of week 1 carry the next year. For
		// example, line(7, 2025-06-11, "0;0;;") gives
		// "7;2025;24;No+coffee;Tea+instead%21;3;5;0;0;;".
		return id + ";" + day.get(IsoFields.WEEK_BASED_YEAR) + ";" + day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
				+ ";No+coffee;Tea+instead%21;3;5;" + mine;
	}
}
