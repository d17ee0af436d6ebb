/*
 * Holds one help query string and its time, null until set.
 */
package org.lanririx.breathe.data;

import java.util.Date;

public class HelpHistoryData {
    public String query;
    public Date time = null;

}
