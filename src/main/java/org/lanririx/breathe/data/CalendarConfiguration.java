/*
 * Holds two strings, both empty by default, and a calendar day.
 */
package org.lanririx.breathe.data;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public class CalendarConfiguration {

    public String fuehle = "";
    public String about = "";
    public CalendarDay day;
}
