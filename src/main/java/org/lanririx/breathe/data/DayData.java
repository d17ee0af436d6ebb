/*
 * Plain record pairing a julianDay and a userId with two free-text fields.
 */
package org.lanririx.breathe.data;

public class DayData {
    public Long julianDay;
    public String userId;

    public String fuehle;
    public String about;
}
