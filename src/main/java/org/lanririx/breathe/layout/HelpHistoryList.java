/*
 * Shows help history entries from DataModule in a RecyclerView. On tablets, as flagged by a
 * boolean resource, the list is a two-column staggered grid; otherwise it is a single vertical
 * list. Construction inflates the shared list layout, configures the list at once and hides the
 * send bar. activate loads the history and attaches a HelpAdapter only when the list has no
 * adapter or is empty. refresh starts a LoadTipsAT with this view as its target. Pull-to-refresh
 * only clears the spinner.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import org.lanririx.breathe.R;
import org.lanririx.breathe.at.LoadTipsAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.HelpAdapter;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.HelpActivity;

public class HelpHistoryList extends BasicListView implements FlippableView {

	BottomBarSendControl ctrl;
	RecyclerView list;

	public HelpHistoryList(Context ctx) {
		super(ctx);
		initLayout();
	}

	public HelpHistoryList(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initLayout();
	}

	@Override
	public void setTitle() {
		// do nothing
	}

	@Override
	public void installListPopupTip() {
		list = (RecyclerView) findViewById(R.id.healthListView);
		list.setHasFixedSize(true);
		// list must already be assigned on the line above, because updateLayoutManager
		// dereferences it.
		updateLayoutManager();
	}

	
	public void updateLayoutManager(){
		// The value comes from R.bool.isTablet, so it can differ per resource qualifier. true
		// gives 2 staggered columns and false gives one vertical column.
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize) {
			StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
			list.setLayoutManager(llm);
		}else{
			LinearLayoutManager llm = new LinearLayoutManager(getContext());
			llm.setOrientation(LinearLayoutManager.VERTICAL);
			list.setLayoutManager(llm);
		}
	}
	
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list, this);
		// Called straight after inflation so that list is non-null by the time activate or
		// initList use it.
		installListPopupTip();
		((BottomBarSendControl)findViewById(R.id.bbarsend)).setVisibility(View.GONE);
	}

	@Override
	public void onFinishInflate() {
		// main view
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
		// Reuses an existing non-empty adapter. Only a missing adapter or a count of 0 triggers a
		// reload.
		if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0)
			 initList();
	}

	public void initList() {
		// Loading must come before getHelpHistory so the adapter is built over fresh data.
		DataModule.getInstance().loadHelpHistoryData();
		HelpAdapter adapter = new HelpAdapter(DataModule.getInstance()
				.getHelpHistory(), list, (HelpActivity) getContext());
		list.setAdapter(adapter);
		
	}

	@Override
	public void onRefresh() {
		// Posting queues the change on the swipe layout's message queue, so it is applied on the
		// UI thread after the current pass.
		getSwipeLayout().post(new Runnable() {
			@Override
			public void run() {

				getSwipeLayout().setRefreshing(false);
			}
		});
	}

	@Override
	public void asyncCallback(AsyncTask task) {

	}

	@Override
	public void refresh() {
		// The task gets a single empty-string argument and this view as its owner.
		new LoadTipsAT(getContext(), this).execute("");
	}

	@Override
	public void updateDataset() {

	}

	@Override
	public synchronized void repaintList() {
	
	}

	@Override
	public void updateList() {
		
	}

	public void setRecyclerViewLayoutManager(RecyclerView recyclerView) {
		
	}

	@Override
	public void reload() {
		
	}

	public void setRefreshing(boolean b) {
		
	}

}
