/*
 * A plain holder: day, year and month are fixed at construction, and the flags, start day and
 * adapter are set later by whoever builds the grid. The context argument is not stored.
 */
package org.lanririx.breathe.cal;

import android.content.Context;

/**
 * One cell of CalendarAdapter's month grid. Day 0 (with year and month 0) is a padding cell.
 * startDay is the local Julian day.
 */
public class Day {

	private final int day;
	private final int year;
	private final int month;
	/**
	 * Zero until setStartDay is called.
	 */
	private int startDay;
	private boolean visible;
	private boolean future;
	private boolean selected;
	private boolean hasEvents;
	private boolean now;
	private CalendarAdapter adapter;

	public Day(Context context, int day, int year, int month) {
		this.day = day;
		this.year = year;
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getStartDay() {
		return startDay;
	}

	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setFuture(boolean future) {
		this.future = future;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setHasEvents(boolean hasEvents) {
		this.hasEvents = hasEvents;
	}

	public void setNow(boolean now) {
		this.now = now;
	}

	public void setAdapter(CalendarAdapter adapter) {
		this.adapter = adapter;
	}
}
