/*
 * Both constructors only pass their arguments on, so the view can be created in code or inflated
 * from XML. The palette field starts out null.
 */
package org.lanririx.breathe.cal;

import android.content.Context;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Host view of CalendarAdapter, which takes the colours of today and the selection from its
 * palette. Nothing creates this view or sets a palette.
 */
public class ExtendedCalendarView extends LinearLayout {

	private Palette palette;

	public ExtendedCalendarView(Context context) {
		super(context);
	}

	public ExtendedCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Palette getPalette() {
		return palette;
	}
}
