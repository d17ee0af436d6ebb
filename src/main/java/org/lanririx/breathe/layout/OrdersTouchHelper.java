/*
 * ItemTouchHelper callback that allows dragging in all four directions and no swiping. It passes
 * each move step to the adapter as a pair of adapter positions. A drag across several cards gives
 * a series of onItemMove calls, one per swap.
 */
package org.lanririx.breathe.layout;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets the dashboard cards be dragged into a new order (in list and grid layout). Swiping does
 * nothing.
 */
public class OrdersTouchHelper extends ItemTouchHelper.Callback {

	/**
	 * Receives each step of a drag.
	 */
	public interface DashboardTouchHelperAdapter {
		void onItemMove(int fromPosition, int toPosition);
	}

	private final DashboardTouchHelperAdapter adapter;

	public OrdersTouchHelper(DashboardTouchHelperAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		return makeMovementFlags(dragFlags, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// Returning true tells ItemTouchHelper the move happened, so onItemMove must reorder the
		// adapter's data and notify the RecyclerView.
		adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}
}
