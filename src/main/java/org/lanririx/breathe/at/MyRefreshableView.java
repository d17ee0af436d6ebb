/*
 * Lets a view receive and expose the SwipeRefreshLayout it uses.
 */
package org.lanririx.breathe.at;

import android.support.v4.widget.SwipeRefreshLayout;

public interface MyRefreshableView {
	public void setSwipeLayout(SwipeRefreshLayout layout);
	public SwipeRefreshLayout getSwipeLayout();
}
