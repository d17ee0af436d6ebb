/*
 * Tests the diary calendar. Entries are written on the server as if from another device, each
 * keyed by its Julian day. The tests then log in, open the calendar and check which days carry a
 * dot and what text a picked day shows. Sharing and saving are checked as well, and so is the
 * notice shown to a user without a login. The day and dotted helpers turn to a date's month and
 * find its visible cell by reflection, so every check on a day first goes through day.
 */
package org.lanririx.breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CalendarDetailView;
import org.lanririx.breathe.layout.CalendarFlippableView;
import org.lanririx.breathe.layout.WriteMessage;

public class DiaryTest extends ChallengeDiaryHost {

	@Test
	public void diaryCalendarFromDrawer() throws Exception {
		String u = unique();
		String pwd = account("clara" + u);
		LocalDate today = LocalDate.now();
		// Entries one and three days back leave the day between them without a dot.
		entry("clara" + u, today.minusDays(1), "good", "walked to work");
		entry("clara" + u, today.minusDays(3), "restless", "");
		MainActivity main = home("clara" + u, pwd);

		drawer(main, 4);
		CalendarFlippableView diary = (CalendarFlippableView) main.getCurrentView();
		MaterialCalendarView calendar = (MaterialCalendarView) diary.findViewById(R.id.calendarView);
		waitFor("the diary", () -> DataModule.getInstance().getDiary().size() == 2);
		idle();
		// The calendar can be turned back only as far as the quit date and forward only to today.
		assertEquals(CalendarDay.from(DataModule.getInstance().getCigData().getDate()), calendar.getMinimumDate());
		assertEquals(CalendarDay.today(), calendar.getMaximumDate());
		assertTrue(dotted(calendar, today.minusDays(1)));
		assertTrue(dotted(calendar, today.minusDays(3)));
		assertTrue(!dotted(calendar, today.minusDays(2)));

		click(day(calendar, today.minusDays(1)));
		// The day's text is put together from the feeling and the notes, each after a blank line.
		assertEquals("Dear diary,\n\nI feel: good\n\nNotes: walked to work\n\n", text(diary, R.id.thetext));
		click(diary.findViewById(R.id.abshare));
		// A notice dialog comes before the share sheet; its first button continues.
		pick(main, app.getString(R.string.andere));
		// a note on sharing comes once before the share sheet
		click(((org.lanririx.breathe.layout.CDDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton1());
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Dear diary,\n\nI feel: good\n\nNotes: walked to work"));
	}

	@Test
	public void diaryWithoutLoginAsksToLogIn() throws Exception {
		// With no user the diary still opens, but a snackbar asks for a login and no entries load.
		MainActivity main = home(null, null);
		click(card(main.getWindow().getDecorView(), R.id.usertext1));
		assertTrue(main.getCurrentView() instanceof CalendarFlippableView);
		// The snackbar is posted with a delay, so the main looper is moved on one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		View back = main.findViewById(R.id.back);
		assertEquals(app.getString(R.string.notavaliduseroshort), text(back, R.id.snackbar_text));
		assertEquals(0, DataModule.getInstance().getDiary().size());
	}

	@Test
	public void diaryEntryForASelectedDay() throws Exception {
		String u = unique();
		String pwd = account("dora" + u);
		LocalDate today = LocalDate.now();
		entry("dora" + u, today.minusDays(1), "calm", "read a book");
		MainActivity main = home("dora" + u, pwd);
		click(card(main.getWindow().getDecorView(), R.id.usertext1));
		CalendarFlippableView diary = (CalendarFlippableView) main.getCurrentView();
		MaterialCalendarView calendar = (MaterialCalendarView) diary.findViewById(R.id.calendarView);
		waitFor("the diary", () -> DataModule.getInstance().getDiary().size() == 1);
		idle();

		click(day(calendar, today.minusDays(2)));
		// A day without an entry shows empty text, and the action button opens an editor for that
		// day.
		assertEquals("", text(diary, R.id.thetext));
		click(diary.findViewById(R.id.ab));
		CalendarDetailView entry = (CalendarDetailView) main.getCurrentView();
		((EditText) entry.findViewById(R.id.cdfuehle)).setText("tired");
		((EditText) entry.findViewById(R.id.cdabout)).setText("long day");
		// Sharing to the community opens the message screen with the same composed text; back
		// returns to the unsaved editor.
		menu(main, R.id.share);
		pick(main, app.getString(R.string.community));
		WriteMessage post = (WriteMessage) main.getCurrentView();
		assertEquals("Dear diary,\n\nI feel: tired\n\nNotes: long day\n\n", text(post, R.id.sbTextfield));
		main.onBackPressed();
		idle();
		assertTrue(main.getCurrentView() == entry);

		// Saving returns to the calendar, whose diary now holds two entries.
		click(entry.findViewById(R.id.cdsave));
		waitFor("the diary again", () -> main.getCurrentView() == diary && DataModule.getInstance().getDiary().size() == 2);
		// The first line of tagefueruser's reply carries the new entry's Julian day in its fourth
		// field.
		assertEquals(julian(today.minusDays(2)) + "", call("tagefueruser", "userid", id("dora" + u)).split("\n")[0].split(";")[3]);
		assertTrue(dotted(calendar, today.minusDays(2)));
		assertTrue(dotted(calendar, today.minusDays(1)));
		click(day(calendar, today.minusDays(2)));
		assertEquals("Dear diary,\n\nI feel: tired\n\nNotes: long day\n\n", text(diary, R.id.thetext));
	}

	// ---------------------------------------------------------------- help

	/** A diary entry made on another device of that user, keyed by the day's Julian day. */
	static void entry(String name, LocalDate day, String feeling, String text) {
		call("blaaa", "userid", id(name), "day", "" + julian(day), "fuehle", feeling, "about", text);
	}

	static long julian(LocalDate day) {
		// Epoch day 0 is Julian day 2440588, so epoch day 10 maps to 2440598.
		return day.toEpochDay() + 2440588;
	}

	/** The day's cell of the calendar, after turning to its month. */
	static View day(MaterialCalendarView calendar, LocalDate date) throws Exception {
		// CalendarDay takes a zero-based month, so month 3 becomes 2.
		CalendarDay wanted = CalendarDay.from(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		calendar.setCurrentDate(wanted);
		idle();
		// A cell's date is read through its getDate method by reflection. Only a cell with the
		// wanted date that is also visible on screen counts, so a copy of that day off screen is
		// skipped.
		for (CheckedTextView cell : views(calendar, CheckedTextView.class)) {
			java.lang.reflect.Method getDate = cell.getClass().getMethod("getDate");
			getDate.setAccessible(true);
			if (wanted.equals(getDate.invoke(cell)) && cell.getGlobalVisibleRect(new Rect()))
				return cell;
		}
		throw new AssertionError("no cell for " + date);
	}

	static boolean dotted(MaterialCalendarView calendar, LocalDate date) throws Exception {
		CharSequence label = ((CheckedTextView) day(calendar, date)).getText();
		// A day is dotted when its label is a Spanned that holds at least one DotSpan.
		return label instanceof Spanned && ((Spanned) label).getSpans(0, label.length(), DotSpan.class).length > 0;
	}
}
