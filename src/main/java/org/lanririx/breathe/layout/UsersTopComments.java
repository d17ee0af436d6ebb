/*
 * Lists DataModule's top-comments data vertically through a NewUsersAdapter built with an extra
 * argument of 2, inside the shared list layout with its send bar hidden. initList, onRefresh and
 * refresh each create a LoadUsersTopCommentsAT with the LOAD_IMAGES flag and run it on the
 * thread-pool executor where the platform allows. asyncCallback redraws the list when that task
 * finishes. restoreAsyncTaskState hands DataModule's running state for that task class to
 * setRefreshing, and repaintList posts a redraw to the UI thread with at most one pending.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import org.lanririx.breathe.LoadUsersTopCommentsAT;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.at.LoadUsersOnlineAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewUsersAdapter;
import org.lanririx.breathe.setup.FlippableView;

public class UsersTopComments  extends BasicListView implements FlippableView{
	RecyclerView list;

	public UsersTopComments(Context ctx) {
		super(ctx);
	  initLayout();
	}

	public UsersTopComments(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initLayout();
	}
	

	@Override
	public void setTitle() {
	}

 	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list, this);
		installListPopupTip();
		findViewById(R.id.bbarsend).setVisibility(GONE);
		
 	}

	

	public void installListPopupTip() {
		list = (RecyclerView) findViewById(R.id.healthListView);
		list.setHasFixedSize(true);
		
	        LinearLayoutManager llm = new LinearLayoutManager(getContext());
	        llm.setOrientation(LinearLayoutManager.VERTICAL);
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
				if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
			initList();

		}

		checkForReloadTips();
	}

	
	
	public void initList() {
		// The trailing 2 is passed to NewUsersAdapter unchanged; UsersTopTips passes 1 with its
		// own data source.
		NewUsersAdapter ad = new NewUsersAdapter(DataModule.getInstance().getTopCommentsAdapter(), this, 2);
		list.setAdapter(ad );
	
		// The image flag is the constant defined on LoadUsersOnlineAT, passed to a different task
		// class.
		LoadUsersTopCommentsAT task =	new LoadUsersTopCommentsAT(getContext(), this,LoadUsersOnlineAT.LOAD_IMAGES) ;
		// executeOnExecutor exists only from API 11. THREAD_POOL_EXECUTOR lets this load run
		// alongside other AsyncTasks instead of waiting in the default serial queue, and older
		// versions fall back to plain execute.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			task.execute(new String[0]);
		}
		
	}

	
  	
	synchronized public void repaintList() {
		MainActivity act = (MainActivity) getContext();
		list = (RecyclerView) findViewById(R.id.healthListView);

		// While a posted redraw is pending, further calls are dropped; the flag is reset on the UI
		// thread after notifyDataSetChanged.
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

		// Starts a fresh task on each pull, with the same flag and executor choice as initList.
		LoadUsersTopCommentsAT task = new LoadUsersTopCommentsAT(getContext(), this,LoadUsersOnlineAT.LOAD_IMAGES) ;
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			task.execute(new String[0]);
		}

	}

	@Override
	public void asyncCallback(AsyncTask task) {
		// Only this screen's loader triggers a redraw; other tasks routed here are ignored.
		if (task instanceof LoadUsersTopCommentsAT) {
			NewUsersAdapter a = (NewUsersAdapter) list.getAdapter();
			a.notifyDataSetChanged();
		}

	}

	@Override
	public void refresh() {
		LoadUsersTopCommentsAT task = new LoadUsersTopCommentsAT(getContext(), this,LoadUsersOnlineAT.LOAD_IMAGES) ;
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			task.execute(new String[0]);
		}

	}
	@Override
	public void restoreAsyncTaskState() {
		// The running state is looked up in DataModule by task class, so no task reference has to
		// be kept in this view.
		setRefreshing(  LoadUsersTopCommentsAT.class, DataModule.getInstance().isAsyncTaskRunning(LoadUsersTopCommentsAT.class)); 

	}
	

}
