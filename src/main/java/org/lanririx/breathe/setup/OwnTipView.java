/*
 * Contract for a view that exposes its trophy list and a refresh method.
 */
package org.lanririx.breathe.setup;

import android.support.v7.widget.RecyclerView;

public interface OwnTipView {
	RecyclerView getTrophyList();

	void updateView();
}
