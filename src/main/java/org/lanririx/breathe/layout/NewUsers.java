/*
 * Displays a two-column staggered grid of new users through a NewUsersAdapter over DataModule data
 * that LoadNewUsersAT tasks refresh. Construction inflates the shared list layout, sets up the
 * grid and hides the send bar. activate() builds the adapter and starts an image-loading task only
 * while the list is empty; refresh, onRefresh and the task callback later rerun the load or notify
 * the adapter. repaintList merges repeated redraw requests into one UI-thread notification.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.at.LoadNewUsersAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewUsersAdapter;
import org.lanririx.breathe.setup.FlippableView;

public class NewUsers extends BasicListView implements FlippableView {
	RecyclerView list;
	/**
	 * Null after the one-argument or AttributeSet constructor, in which case setSubtitle does
	 * nothing.
	 */
	private UsersContainer usersContainer;
	@Override
	public void setTitle() {
	}
	public void setSubtitle(String text) {
		// Forwards only while the container's pager is at position 1.
		if (this.usersContainer!=null&&this.usersContainer.getCurrentPagerPos()==1) {
			this.usersContainer.setSubTitle(text);
		}
	}
	public NewUsers(Context ctx) {
		super(ctx);
		initLayout();
	}
	public NewUsers(Context ctx, UsersContainer userContainer) {
		super(ctx);
		this.usersContainer = userContainer;
		initLayout();
	}
	public NewUsers(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initLayout();
	}
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list, this);
		installListPopupTip();
		View viewSend = findViewById(R.id.bbarsend);
		// Hides the send bar that the shared list layout contains.
		viewSend.setVisibility(View.GONE);
	}
	@Override
	public void installListPopupTip() {
		list = (RecyclerView) findViewById(R.id.healthListView);
		list.setHasFixedSize(true);
		StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
		list.setLayoutManager(llm);
	}

	@Override
	public void onFinishInflate() {

		doAnim();

	}
	@Override
	public void doAnim() {
		super.doAnim();
	}
	@Override
	public void init() {
		super.init();
	}
	@Override
	public void activate() {
		getContext().getSharedPreferences(
				"WutPreferences", Context.MODE_PRIVATE);
		list = (RecyclerView) findViewById(R.id.healthListView);

		// Same rule as elsewhere: a populated adapter is kept, an empty one is rebuilt and
		// reloaded on each activation.
		if (list.getAdapter()==null||list.getAdapter().getItemCount()==0) {
			initList();
		}
		checkForReloadTips();
	}

	public void initList() {
		NewUsersAdapter ad = new NewUsersAdapter(DataModule.getInstance().getNewUsersAdapter(), this);
		list.setAdapter(ad);
		// Starts a LOAD_IMAGES load right after the adapter is set, so the grid first shows
		// whatever the DataModule already holds.
		new LoadNewUsersAT(getContext(),this,LoadNewUsersAT.LOAD_IMAGES).execute("");
	}

	@Override
	synchronized public void repaintList() {


		final MainActivity act = ((MainActivity) getContext());
		list = (RecyclerView) findViewById(R.id.healthListView);
		// repainting is an inherited flag; while a posted notification is pending, further calls
		// are dropped, and only the UI-thread runnable clears it.
		if (!repainting) {
			repainting = true;
			act.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NewUsersAdapter a = (NewUsersAdapter) list.getAdapter();
					a.notifyDataSetChanged();
					repainting = false;
				}
			});

		}

	}
	@Override
	public void onRefresh() {
	new LoadNewUsersAT(getContext(),this,LoadNewUsersAT.LOAD_IMAGES).execute("");
	}
	@Override
	public void asyncCallback(AsyncTask task) {
		// Only LoadNewUsersAT callbacks redraw; the cast requires the adapter initList created.
		if (task instanceof LoadNewUsersAT) {
			NewUsersAdapter a = (NewUsersAdapter) list.getAdapter();
			a.notifyDataSetChanged();
		}
	}
	@Override
	public void refresh() {
		new LoadNewUsersAT(getContext(),this,LoadNewUsersAT.LOAD_IMAGES).execute("");
	}

	public UsersContainer getUserContainer() {
		return usersContainer;
	}

	public void setUserContainer(UsersContainer userContainer) {
		this.usersContainer = userContainer;
	}
}
