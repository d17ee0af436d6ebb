/*
 * Shows a vertical RecyclerView whose adapter wraps DataModule's ignore-list data, inside the
 * shared list layout with its send bar hidden. Activation attaches the adapter when none is set or
 * it is empty, and starts a LoadFriendIgnoreListAT only when DataModule holds no friends. That
 * task reports back through asyncCallback, which redraws the list. repaintList and addItems post
 * their adapter work to the UI thread by casting the context to MainActivity, so this view must
 * live in a MainActivity.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import java.util.ArrayList;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.at.LoadFriendIgnoreListAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewUsersAdapter;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;

public class UsersIgnoreList extends BasicListView implements FlippableView {
	RecyclerView list;

	public UsersIgnoreList(Context ctx) {
		super(ctx);
		initLayout();
	}

	public UsersIgnoreList(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initLayout();
	}

	@Override
	public void setTitle() {
	}

	@Override
	public void installListPopupTip() {
		// Must run after inflation, because the RecyclerView only exists once R.layout.list has
		// been inflated into this view.
		list = (RecyclerView) findViewById(R.id.healthListView);
		list.setHasFixedSize(true);

		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(llm);
	}

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list, this);
		findViewById(R.id.bbarsend).setVisibility(GONE);
		installListPopupTip();

	}

	@Override
	public void onFinishInflate() {
		doAnim();
	}

	public void doAnim() {
		super.doAnim();
	}

	@Override
	public void init() {

		super.init();
	}

	@Override
	public void activate() {
		getContext().getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
		list = (RecyclerView) findViewById(R.id.healthListView);

		// An existing non-empty adapter is kept, so repeated activations do not rebuild the list.
		if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
			initList();

		}

		// The ignore list is reloaded only while DataModule's friends list is empty; otherwise
		// activation reuses the loaded data.
		if (DataModule.getInstance().getFriends().size() == 0) {
			refresh();
		}
		checkForReloadTips();
	}

	public void initList() {
		NewUsersAdapter adapter = new NewUsersAdapter(DataModule.getInstance().getIgnoresAdapter(), this);

		list.setAdapter(adapter);
	}

	public void addItems(final ArrayList<Item> items) {

		MainActivity act = (MainActivity) getContext();
		act.runOnUiThread(new Runnable() {
			public void run() {

				// Clear, refill and notify run in one UI-thread task, so no layout pass falls
				// between emptying DataModule's new-tip list and announcing the change.
				DataModule.getInstance().getNewTipData().clear();

				for (Item i : items) {
					DataModule.getInstance().getNewTipData().add(i);
				}
				NewUsersAdapter a = (NewUsersAdapter) list.getAdapter();
				a.notifyDataSetChanged();

			}
		});
	}

	synchronized public void repaintList() {
		MainActivity act = (MainActivity) getContext();
		list = (RecyclerView) findViewById(R.id.healthListView);
		// The flag stays true until the posted task runs, so calls in between are dropped; for
		// example, three calls before the UI thread gets to it give one notifyDataSetChanged.
		if (!repainting) {// protect from doing multiple repaints at once
			repainting = true;
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Requires initList to have attached an adapter first; otherwise getAdapter
					// returns null here.
					NewUsersAdapter a = (NewUsersAdapter) list.getAdapter();
					a.notifyDataSetChanged();
					repainting = false;
				}

			});
		}
	}

	@Override
	public void onRefresh() {

		refresh();

	}

	@Override
	public void asyncCallback(AsyncTask task) {
		// Completions of other task types do not redraw this list.
		if (task instanceof LoadFriendIgnoreListAT) {
			NewUsersAdapter a = (NewUsersAdapter) list.getAdapter();
			a.notifyDataSetChanged();
		}

	}

	@Override
	public void refresh() {
		LoadFriendIgnoreListAT dm = new LoadFriendIgnoreListAT(this, getContext(), false);
		dm.execute("", "");

	}

}
