/*
 * Dashboard item of type 1 holding an image id, a drawable and a sorted map of string values;
 * isSection always returns false.
 */
package org.lanririx.breathe.data;

import android.graphics.drawable.Drawable;

import java.util.TreeMap;

public class StatsItem extends BaseDashboardItem {

    public int pos;
    public int image;
    public Drawable imageContainerDrawable;

    public TreeMap<String, String> values = new TreeMap<>();

    public boolean isSection() {
        return false;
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
        return 1;
    }
}
