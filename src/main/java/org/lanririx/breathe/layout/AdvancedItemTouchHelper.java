package org.lanririx.breathe.layout;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;

/**
 * Behaves like ItemTouchHelper, except that each drag start is logged.
 */
public class AdvancedItemTouchHelper extends ItemTouchHelper {
	/**
	 * Creates an ItemTouchHelper that will work with the given Callback.
	 *
	 * @param callback The Callback which controls the behavior of this touch helper.
	 */
	public AdvancedItemTouchHelper(Callback callback) {
		super(callback);
	}

	@Override
	public void startDrag(RecyclerView.ViewHolder viewHolder) {
		// Only a debug log line; dragging itself is left to the superclass.
		Log.d("touchhelper", "start dragging");
		super.startDrag(viewHolder);
	}
}
