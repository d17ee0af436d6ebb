/*
 * Holds one notification as a dashboard item, with public fields that callers fill in, and sorts
 * newest first by time. The metadata string is parsed into a sorted key-value map the first time
 * getProperty is called, and later lookups reuse that map.
 */
package org.lanririx.breathe.data;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import java.util.Date;
import java.util.TreeMap;

public class NotificationData extends BaseDashboardItem implements Comparable<NotificationData> {

    public long notid;
    public String type;

    public long count;
    public long challengeid;
    public long anotid;
    public String title;
    public String username;
    public long authorid;
    public String content;
    public Date time;
    public long tipid;
    public String tipuser;
    public int seen;

    public String metadata;

    private TreeMap<String, String> metaDataMap;
    public String challengename;
    public int pos;
    public int notifyImage;
    public Drawable imageContainerDrawable;
    public long friendid;

    /**
     * Returns -1 when this item is newer, so an ascending sort puts the latest notification first.
     * Both time fields must be non-null.
     */
    private int dateCompare(NotificationData ed) {
        return this.time.getTime() > ed.time.getTime() ? -1 : this.time.getTime() < ed.time.getTime() ? 1 : 0;
    }

    public String getProperty(String key) {
        String ret = null;
        if (metaDataMap == null) {
            try {
                metaDataMap = new TreeMap<>();

                // Metadata is a list of key=value pieces joined by underscores, so "a=1_b=2" maps
                // a to 1 and b to 2. A piece with several equals signs maps every adjacent pair,
                // so "a=b=c" gives a to b and b to c.
                String[] items = this.metadata.split("_");
                for (String s : items) {
                    String[] splitted = s.split("=");

                    for (int i = 0; i < splitted.length - 1; i++) {
                        metaDataMap.put(splitted[i], splitted[i + 1]);
                    }
                }
            } catch (Exception ex) {
                // If parsing throws, for example when metadata is null, this call returns null.
                // The empty map stays assigned, so later calls skip parsing and return null for
                // every key.
                return ret;
            }
        }
        return metaDataMap.get(key);
    }

    @Override
    public void setImageDrawable(Drawable d) {
        imageContainerDrawable = d;
    }

    @Override
    public Drawable getImageDrawable() {
        return imageContainerDrawable;
    }

    @Override
    public int getItemType() {
        // Type code reported to the dashboard for notifications; the other items in this package
        // report 6 and 1.
        return 7;
    }

    @Override
    public int compareTo(@NonNull NotificationData ed) {
        return this.dateCompare(ed);
    }
}
