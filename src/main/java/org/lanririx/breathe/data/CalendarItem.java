/*
 * A type-0 dashboard entry with image, text and position fields; the setter stores the drawable,
 * while the getter returns null.
 */
package org.lanririx.breathe.data;

import android.graphics.drawable.Drawable;

public class CalendarItem extends BaseDashboardItem {

    public Drawable imageContainerDrawable;
    public int image;
    public String text;
    public int pos;
    @Override
    public void setImageDrawable(Drawable drawable) {
        imageContainerDrawable=drawable;
    }

    @Override
    public Drawable getImageDrawable() {
        return null;
    }

    @Override
    public int getItemType() {
        return 0;
    }

}
