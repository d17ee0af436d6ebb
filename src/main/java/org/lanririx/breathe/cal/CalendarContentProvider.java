/*
 * Inserts calendar events into CalendarProvider through the Activity's content resolver. Start and
 * end are each stored both as epoch milliseconds and as local Julian day numbers. One overload
 * builds a whole-day span from a month and day. The other takes a Date, two variants of the event
 * and description texts, a type and a location.
 */
package org.lanririx.breathe.cal;

import android.app.Activity;
import android.content.ContentValues;
import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CalendarContentProvider {

	/**
	 * 
	 * @param month 0=january
	 */
	public static void makeEntry(Activity act, String event, String description, int month, int day, int color){
	    ContentValues values = new ContentValues();
	    
	    
	   	values.put("color", color);
	   	values.put("description", description);
	   	values.put("location", "Some location");//location
	   	values.put("event", event);
		Calendar cal=Calendar.getInstance();

		int year = 2015; //nur dieses Jahr möglich
		// Setting hour and minute leaves seconds and milliseconds at the current time's values, so
		// start is 00:00 plus those and the end below is 23:59 plus the same.
		cal.set(year, month,day, 0, 0);
		TimeZone tz = TimeZone.getDefault();
		// The zone offset at that instant, daylight saving included, is converted to seconds so
		// the Julian day follows local time.
		int julianDay = Time.getJulianDay(cal.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cal.getTimeInMillis())));  		
	    values.put("start", cal.getTimeInMillis());
	    values.put("start_day",julianDay);

		tz = TimeZone.getDefault();
		cal.set(year, month,day, 23, 59);
		int julianDayEnd = Time.getJulianDay(cal.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cal.getTimeInMillis())));  		

	    values.put("end", cal.getTimeInMillis());
	    values.put("end_day",julianDayEnd);

	    act.getContentResolver().insert(CalendarProvider.CONTENT_URI, values);
	}

	public static void makeEntry(Activity act, String event, String description, String eventDe, String descriptionDe, String location, Date date, int type, int color){
	    ContentValues values = new ContentValues();
	   	values.put("color", color);
	   	values.put("description", description);
	   	values.put("descriptionDe", descriptionDe);
	   	values.put("location", location);//location
	   	values.put("event", event);
	   	values.put("eventDe", eventDe);
	   	values.put("type", type);
	   	
		Calendar cal=Calendar.getInstance();
		cal.setTime(date);
		

		TimeZone tz = TimeZone.getDefault();
		int julianDay = Time.getJulianDay(cal.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cal.getTimeInMillis())));  		
	    values.put("start", cal.getTimeInMillis());
	    values.put("start_day",julianDay);

		
		tz = TimeZone.getDefault();
		// The end comes from the same date as the start, so both timestamps and both Julian days
		// are equal.
		cal.setTime(date);
		int julianDayEnd = Time.getJulianDay(cal.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cal.getTimeInMillis())));  		

	    values.put("end", cal.getTimeInMillis());
	    values.put("end_day",julianDayEnd);

	    act.getContentResolver().insert(CalendarProvider.CONTENT_URI, values);
	}
	
}
