/*
 * Dashboard item of type 6 holding an image id, a drawable, a sorted map of string values and two
 * display texts, since and summary, which start out empty.
 */
package org.lanririx.breathe.data;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.util.TreeMap;

import org.lanririx.breathe.R;

public class SmokeItem extends BaseDashboardItem {

    public int pos;
    public int image;
    public Drawable imageContainerDrawable;

    public TreeMap<String, String> values = new TreeMap<>();

    /**
     * Built when each item is created, from the main activity's blockbright colour. DataModule's
     * main activity must therefore exist before any SmokeItem is made.
     */
    public Drawable defaultNightDrawable = new ColorDrawable(ContextCompat.getColor(DataModule.getInstance().getMainActivity(), R.color.blockbright));

    private String txtSince = "";
    private String txtSummary = "";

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
        // Type code 6, unlike 1 for stats items and 7 for notifications.
        return 6;
    }

    public String getTxtSince() {
        return txtSince;
    }

    public void setTxtSince(String txtSince) {
        this.txtSince = txtSince;
    }

    public String getTxtSummary() {
        return txtSummary;
    }

    public void setTxtSummary(String txtSummary) {
        this.txtSummary = txtSummary;
    }
}
