/*
 * Integer codes 0 through 7 that name item kinds; SectionItem.getItemType returns 0, the same
 * value as CALENDAR.
 */
package org.lanririx.breathe.setup;

/**
 * @brief Defines possible ItemTypes
 */
public class ItemTypes {
    public static final int CALENDAR = 0;
    public static final int STATS = 1;
    public static final int TROPHY = 2;
    public static final int CHALLENGE = 3;
    public static final int TIP = 4;
    public static final int ACCSTATS = 5;
    public static final int SMOKEFREETIME = 6;
    public static final int NOTIFICATIONS = 7;
}
