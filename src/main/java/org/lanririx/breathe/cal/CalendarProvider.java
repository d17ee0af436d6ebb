/*
 * Holds only a parsed constant, built once when the class loads.
 */
package org.lanririx.breathe.cal;

import android.net.Uri;

/**
 * The address of the calendar events that CalendarContentProvider inserts. Nothing calls that
 * code, so no provider serves this address.
 */
public class CalendarProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://org.lanririx.breathe.calendarprovider/events");
}
