/*
 * A section header item holding a title and an icon resource. The icon is R.drawable.icon unless
 * the two-argument constructor supplies one. isSection always returns true, and getItemType always
 * returns 0.
 */
package org.lanririx.breathe.setup;

import org.lanririx.breathe.R;

public class SectionItem implements Item {
    private final String title;
    private int res = R.drawable.icon;

    public SectionItem(String title) {
        this.title = title;
    }

    public SectionItem(String title, int res) {
        this.title = title;
        this.res = res;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public int getItemType() {
        return 0;
    }

	public int getIcon() {
		return res;
	}
}
