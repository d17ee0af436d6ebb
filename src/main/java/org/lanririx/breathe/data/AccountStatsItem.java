/*
 * A dashboard entry that holds an image resource, a map of string values kept sorted by key, a
 * drawable and a position. It reports item type 5 and returns the drawable it was given.
 */
package org.lanririx.breathe.data;

import android.graphics.drawable.Drawable;

import java.util.TreeMap;

public class AccountStatsItem extends BaseDashboardItem {
    public int image;
    public TreeMap<String,String> values = new TreeMap<>();
    public Drawable imageContainerDrawable;
    public int pos;

    public AccountStatsItem() {
    }

    public boolean isSection() {
        return false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        imageContainerDrawable = drawable;
    }

    @Override
    public Drawable getImageDrawable() {
        return imageContainerDrawable;
    }

    @Override
    public int getItemType() {
        return 5;
    }


}
