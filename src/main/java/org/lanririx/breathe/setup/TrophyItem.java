/*
 * Holds the state of one trophy row: the name and text shown, the views bound to the row, a
 * progress bar, a runnable and a flag for whether its layout has been inflated. Its fixed answers
 * for isSection, getItemType and the image drawable give a list adapter a constant, image-less
 * item type.
 */
package org.lanririx.breathe.setup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.lanririx.breathe.data.BaseDashboardItem;
import org.lanririx.breathe.data.MsData;

public class TrophyItem extends BaseDashboardItem implements Item {

	public TrophyItem() {
	}

	public TrophyItem(String name, String text) {
		this.name = name;
		this.text = text;
	}

	/**
	 * Requires a non-null MsData; the name and displayed text are copied from it once, so later
	 * changes to the data are not reflected in them.
	 */
	public TrophyItem(MsData data) {
		this.data = data;
		this.name = data.getName();
		this.text = data.getVal();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setView(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public void setBar(ProgressBar bar) {
		this.bar = bar;
	}

	public ProgressBar getBar() {
		return bar;
	}

	public void setBackground(LinearLayout lay) {
		this.background = lay;
	}

	public LinearLayout getBackground() {
		return background;
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	public Runnable getRunnable() {
		return runnable;
	}

	public void setLayoutInflated(boolean layoutInflated) {
		this.layoutInflated = layoutInflated;
	}

	public boolean isLayoutInflated() {
		return layoutInflated;
	}

	public MsData getData() {
		return data;
	}

	public void setData(MsData data) {
		this.data = data;
	}

	private String name = "";
	private String text = "";
	private TextView titleView;
	private TextView textView;
	private View view;
	private ProgressBar bar;
	private LinearLayout background;
	private Runnable runnable;
	/**
	 * Public and never assigned in this class; its value is whatever callers set.
	 */
	public int pos;
	/**
	 * Stays false until setLayoutInflated is called.
	 */
	private boolean layoutInflated = false;
	private MsData data;
	private String remaining = "";

	public String getRemaining() {
		return remaining;
	}

	public void setRemaining(String remaining) {
		this.remaining = remaining;
	}

	/**
	 * isSection is always false and getItemType always returns 2; the drawable setter ignores its
	 * argument and the getter always returns null.
	 */
	public boolean isSection() {
		return false;
	}

	public void setImageDrawable(Drawable draw) {
	}

	public Drawable getImageDrawable() {
		return null;
	}

	public int getItemType() {
		return 2;
	}

}
