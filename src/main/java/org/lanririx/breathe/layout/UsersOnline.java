/*
 * Shows users in a two-column staggered vertical grid backed by DataModule's users-online adapter,
 * inside the shared list layout with its send bar hidden. initList attaches the adapter and at
 * once starts a LoadUsersOnlineAT with image loading on. refresh and onRefresh start the same
 * task, and asyncCallback redraws the grid when it finishes. repaintList posts a redraw to the
 * MainActivity UI thread and lets at most one be pending. The UsersContainer reference is only
 * stored and returned here.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.at.LoadUsersOnlineAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewUsersAdapter;
import org.lanririx.breathe.setup.FlippableView;

//arranged in a grid

public class UsersOnline extends BasicListView implements FlippableView {
	RecyclerView list;
    /**
     * Set only by the two-argument constructor or the setter; with the other constructors it stays
     * null.
     */
    private UsersContainer userContainer;
	public UsersOnline(Context ctx) {
		super(ctx);
		initLayout();
	}
	public UsersOnline(Context ctx, UsersContainer userContainer) {
		super(ctx);
		setUserContainer(userContainer);
		initLayout();
	}
	
	public UsersOnline(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initLayout();
	}
	

	@Override
	public void setTitle() {
	}

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list, this);
		installListPopupTip();// creates list
		findViewById(R.id.bbarsend).setVisibility(GONE);
	}

	public void installListPopupTip() {
		list = (RecyclerView) findViewById(R.id.healthListView);
		list.setHasFixedSize(true);

		// Two columns filled top to bottom; items of differing heights are packed per column
		// rather than in aligned rows.
		StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		list.setLayoutManager(llm);

	}

	 public  void onFinishInflate() {
		doAnim();
	}

 	public void doAnim() {
		super.doAnim();

	}

	@Override
 	public void init() {
		
		super.init();
	}

	public void activate() {
		getContext().getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
		list = (RecyclerView) findViewById(R.id.healthListView);
				// Only a missing or empty adapter triggers initList, and each initList call also
				// starts a new load; a filled grid is left as it is.
				if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
			initList();

		}

		checkForReloadTips();
	}

	public void initList() {
		NewUsersAdapter ad = new NewUsersAdapter(DataModule.getInstance().getUsersOnlineAdapter(), this);
		list.setAdapter(ad);

 	    // Started after the adapter is attached, so the completion callback finds a non-null
 	    // adapter to notify.
 	    new  LoadUsersOnlineAT(getContext(), this,LoadUsersOnlineAT.LOAD_IMAGES).execute( new String[] { "" });

	}

	

 	synchronized public void repaintList() {
		MainActivity act = (MainActivity) getContext();
		list = (RecyclerView) findViewById(R.id.healthListView);

		// While a posted redraw is pending, further calls are dropped; the flag is cleared inside
		// the UI-thread task after notifyDataSetChanged.
		if (!repainting) {// protect from doing multiple repaints at once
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

		   new  LoadUsersOnlineAT(getContext(), this,LoadUsersOnlineAT.LOAD_IMAGES).execute( new String[] { "" });

	}

	@Override
	public void asyncCallback(AsyncTask task) {
		// Completions of other task types do not redraw the grid.
		if (task instanceof LoadUsersOnlineAT) {
			NewUsersAdapter a = (NewUsersAdapter) list.getAdapter();
			a.notifyDataSetChanged();
		}

	}

	@Override
	public void refresh() {
		   new  LoadUsersOnlineAT(getContext(), this,LoadUsersOnlineAT.LOAD_IMAGES).execute( new String[] { "" });

	}
	public UsersContainer getUserContainer() {
		return this.userContainer;
	}
	public void setUserContainer(UsersContainer userContainer) {
		this.userContainer=userContainer;
		
	}

}
