/*
 * Holds one challenge or one comment on a challenge, as flagged by isComment, for display in the
 * dashboard list. calcDates turns year and week into the Monday 08:00 start and Sunday 20:00 end,
 * then sets the expired and future flags from the current time.
 */
package org.lanririx.breathe.data;

import android.graphics.drawable.Drawable;

import java.util.Date;

import org.lanririx.breathe.setup.Item;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class Challenge extends BaseDashboardItem implements Item {
	public String id;
	public String title;
	public String text;
	public int participantCount;
	public String finishesIn;
	public int commentCount;
	public int year;
	/**
	 * ISO week-based year and week number that calcDates reads; set them before calling it, or dts
	 * and dte stay null.
	 */
	public int week;
	public DateTime dts;
	public DateTime dte;
	public int pos;
	public boolean future;
	public boolean expired = false;
	public boolean doIParticipate = false;
	public boolean isComment = false;
	public Drawable challengeContainerDrawable;
	/**
	 * The adapter picks icons for values 1, 2 and 3, and offers outcome buttons after expiry only
	 * for 1.
	 */
	public int participateStatus;
	public Date participateStartDate;
	public Date participateEndDate;
	public int challengeImage;
	/**
	 * The comment fields apply only when isComment is true; then this object is drawn as a comment
	 * row under a challenge.
	 */
	public String commentUsername = "";
	public String commentText = "";
	public Date commentDate;
	public Date commentEditDate;
	public int commentUsertype;
	public int commentUserid;
	public String commentMetadata = "";
	public boolean commentIsPro = false;
	public int commentPos;

	// Challenge runs from Monday 08:00 to Sunday 20:00 of its week
	public void calcDates() {
		// Each bound is built from the current instant, so only the hour and minute are
		// overwritten and the seconds and milliseconds of now remain.
		dts = new DateTime();
		dts = dts.withWeekyear(this.year);
		dts = dts.withWeekOfWeekyear(this.week);
		dts = dts.withHourOfDay(8);
		dts = dts.withMinuteOfHour(0);
		dts = dts.withDayOfWeek(DateTimeConstants.MONDAY);
		dte = new DateTime();
		dte = dte.withWeekyear(this.year);
		dte = dte.withWeekOfWeekyear(this.week);
		dte = dte.withHourOfDay(20);
		dte = dte.withMinuteOfHour(0);
		dte = dte.withDayOfWeek(DateTimeConstants.SUNDAY);
		// Expiry is checked first; a time between start and end leaves both flags false, which
		// marks a running challenge.
		if (new DateTime().isAfter(dte)) {
			this.expired = true;
			this.future = false;
		} else if (new DateTime().isBefore(this.dts)) {
			this.future = true;
			this.expired = false;
		} else {
			this.expired = false;
			this.future = false;
		}
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public void setImageDrawable(Drawable d) {
		this.challengeContainerDrawable = d;
	}

	@Override
	public Drawable getImageDrawable() {
		return this.challengeContainerDrawable;
	}

	@Override
	public int getItemType() {

		return 3;
	}
}
