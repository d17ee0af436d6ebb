/*
 * Static helpers that split a millisecond duration into days, hours, minutes and seconds by
 * integer division and render the result as text. The forms are a long English phrase, a compact
 * form with fixed letters, a whole-day count, and a compact form whose unit labels come from
 * string resources through TU.acc(). The methods are independent and share only the constants, and
 * any remainder below one second is dropped.
 */
package org.lanririx.breathe.setup;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;

/**
 * TimeUtils class : used to convert milliseconds to Day Hour Minute Second formats
 */
public class TimeUtils
{
    private TimeUtils() {}
    public static final long ONE_SECOND = 1000;
    /**
     * SECONDS, MINUTES and HOURS are unit counts, not millisecond spans; the short formats use
     * MINUTES (60) for both the seconds-to-minutes and the minutes-to-hours step.
     */
    public static final long SECONDS = 60;

    public static final long ONE_MINUTE = ONE_SECOND * 60;
    public static final long MINUTES = 60;

    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long HOURS = 24;

    public static final long ONE_DAY = ONE_HOUR * 24;

    /**
     * converts time (in milliseconds) to human-readable format
     *  "<w> days, <x> hours, <y> minutes and (z) seconds"
     */
    public static String millisToLongDHMS(long duration) {
        // Durations under one second, negative ones included, return this text unchanged.
        String res="0 second";
        if (duration >= ONE_SECOND) {
            StringBuffer     res2 = new StringBuffer();
            long temp = 0;
            if (duration >= ONE_DAY) {
                temp = duration / ONE_DAY;
                if (temp > 0) {
                    duration -= temp * ONE_DAY;
                    // A separator follows a unit only when at least a minute remains, so
                    // 86,405,000 ms gives "1 day" and then " and 5 seconds".
                    res2.append(temp).append(" day").append(temp > 1 ? "s" : "")
                            .append(duration >= ONE_MINUTE ? ", " : "");
                }
            }

            temp = 0;
            if (duration >= ONE_HOUR) {
                temp = duration / ONE_HOUR;
                if (temp > 0) {
                    duration -= temp * ONE_HOUR;
                    res2.append(temp).append(" hour").append(temp > 1 ? "s" : "")
                            .append(duration >= ONE_MINUTE ? ", " : "");
                }
            }

            temp = 0;
            if (duration >= ONE_MINUTE) {
                temp = duration / ONE_MINUTE;
                if (temp > 0) {
                    duration -= temp * ONE_MINUTE;
                    res2.append(temp).append(" minute").append(temp > 1 ? "s" : "");
                }
            }

            // Worked example: 90,061,000 ms gives "1 day, 1 hour, 1 minute and 1 second"; "and" is
            // added only when something precedes the seconds, so 5,000 ms gives just "5 seconds".
            if (!res2.toString().equals("") && duration >= ONE_SECOND) {
                res2.append(" and ");
            }

            temp = 0;
            if (duration >= ONE_SECOND) {
                temp = duration / ONE_SECOND;
                if (temp > 0) {
                    res2.append(temp).append(" second").append(temp > 1 ? "s" : "");
                }
            }
            res= res2.toString();
        }
        return res;
    }

    /**
     * converts time (in milliseconds) to the short format
     *  "<x>h <y>m" or "<w>d <x>h <y>m"
     */
    public static String millisToShortDHMS(long duration) {
        String res = "";
       long days, hours, minutes, seconds;

       // 3,900,000 ms gives "1h 05m" and 90,000,000 ms gives "1d 01h 00m"; seconds are computed
       // but not shown.
       seconds = duration / 1000;
        minutes = seconds / MINUTES;
        seconds = seconds % MINUTES;

        hours = minutes / MINUTES;
        minutes = minutes % MINUTES;

        days = hours / 24;
        hours = hours % 24;


        if (days == 0)
        {
            if (hours < 10)
                res = String.format("%dh %02dm", hours,  minutes);
            else
                res = String.format("%02dh %02dm", hours,  minutes);

        }
        else
            res = String.format("%dd %02dh %02dm", days, hours,minutes);




        return res;
    }

    /**
     * converts time (in milliseconds) to the number of whole days
     */
    public static String millisToShortTage(long duration) {
        String res = "";
        long days, hours, minutes, seconds;

        seconds = duration / 1000;
        minutes = seconds / MINUTES;
        seconds = seconds % MINUTES;

        hours = minutes / MINUTES;
        minutes = minutes % MINUTES;

        days = hours / 24;
        hours = hours % 24;


        // Whole days: 172,800,000 ms gives "2".
        res = String.format("%d", days);

        return res;
    }
    /**
     * Same split as millisToShortDHMS, but the resource labels timeh, timem and timed are joined
     * into the format pattern itself, so a percent sign in their text would be read as a format
     * specifier; hours are always two digits here.
     */
    public static String millisToShortDHMS2(long duration) {
        String res = "";
        long days, hours, minutes, seconds;

        seconds = duration / 1000;
        minutes = seconds / MINUTES;
        seconds = seconds % MINUTES;

        hours = minutes / MINUTES;
        minutes = minutes % MINUTES;

        days = hours / 24;
        hours = hours % 24;


        if (days == 0)
            res = String.format("%02d "+ TU.acc().text(R.string.timeh)+"%02d"+ TU.acc().text(R.string.timem), hours , minutes);
        else
            res = String.format("%d"+ TU.acc().text(R.string.timed)+"%02d "+ TU.acc().text(R.string.timeh)+"%02d"+ TU.acc().text(R.string.timem), days, hours , minutes);


        return res;
    }


}
