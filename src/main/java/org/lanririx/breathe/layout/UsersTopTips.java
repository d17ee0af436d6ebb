/*
 * Lists DataModule's top-tips data vertically through a NewUsersAdapter built with an extra
 * argument of 1, inside the shared list layout with its send bar hidden. initList attaches the
 * adapter and starts a LoadUsersTopTipsAT with LOAD_IMAGES, while refresh and onRefresh start the
 * same task with DONT_LOAD_IMAGES. Each load runs on the thread-pool executor from API 11 on.
 * asyncCallback redraws the list when that task finishes, and restoreAsyncTaskState hands
 * DataModule's running state for the task class to setRefreshing.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.at.LoadUsersOnlineAT;
import org.lanririx.breathe.at.LoadUsersTopTipsAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewUsersAdapter;
import org.lanririx.breathe.setup.FlippableView;

public class UsersTopTips extends BasicListView implements FlippableView {
	RecyclerView list;

	public UsersTopTips(Context ctx) {
		super(ctx);
		initLayout();

	}

	public UsersTopTips(Context ctx, AttributeSet attrs) {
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

	public void activate() {
		getContext().getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
		list = (RecyclerView) findViewById(R.id.healthListView);
		// Only a missing or empty adapter leads to initList, so the image-loading fetch runs on
		// first activation or after the data came back empty.
		if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
			initList();

		}

		checkForReloadTips();
	}

	public void initList() {
		// The trailing 1 is passed to NewUsersAdapter unchanged; UsersTopComments passes 2.
		NewUsersAdapter ad = new NewUsersAdapter(DataModule.getInstance().getTopTipAdapter(), this, 1);
		list.setAdapter(ad);

		LoadUsersTopTipsAT task = new LoadUsersTopTipsAT(getContext(), this,LoadUsersOnlineAT.LOAD_IMAGES) ;
		// executeOnExecutor exists only from API 11; the thread pool keeps this load from queuing
		// behind other AsyncTasks, and older versions use execute.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			task.execute(new String[0]);
		}

	}

	synchronized public void repaintList() {
		MainActivity act = (MainActivity) getContext();
		list = (RecyclerView) findViewById(R.id.healthListView);

		// Calls made while a redraw is still posted are dropped; the UI-thread task clears the
		// flag after notifying.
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

		// Refreshes pass DONT_LOAD_IMAGES, unlike the first load in initList, which passes
		// LOAD_IMAGES.
		LoadUsersTopTipsAT task = new LoadUsersTopTipsAT(getContext(), this, LoadUsersOnlineAT.DONT_LOAD_IMAGES);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			task.execute(new String[0]);
		}

	}

	@Override
	public void asyncCallback(AsyncTask task) {
		// Completions of other task types leave the list untouched.
		if (task instanceof LoadUsersTopTipsAT) {
			NewUsersAdapter a = (NewUsersAdapter) list.getAdapter();
			a.notifyDataSetChanged();
		}

	}

	@Override
	public void refresh() {
		LoadUsersTopTipsAT task = new LoadUsersTopTipsAT(getContext(), this,LoadUsersOnlineAT.DONT_LOAD_IMAGES) ;
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			task.execute(new String[0]);
		}

	}
	@Override
	public void restoreAsyncTaskState() {
		// The running state is looked up in DataModule by task class, so this works without
		// holding the task object.
		setRefreshing(  LoadUsersTopTipsAT.class, DataModule.getInstance().isAsyncTaskRunning(LoadUsersTopTipsAT.class)); 

	}

}
