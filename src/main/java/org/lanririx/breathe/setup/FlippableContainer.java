package org.lanririx.breathe.setup;

import android.support.v4.view.ViewPager;

/***
 * base interface for the main activity of a flippable.
 * 
 */
public interface FlippableContainer {

	/**
	 * The pager that pages between the flippable views.
	 */
	public ViewPager getPager();

	public ViewPager.OnPageChangeListener getOnPageChangeListener();
}
