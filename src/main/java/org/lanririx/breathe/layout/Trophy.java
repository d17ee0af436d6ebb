/*
 * A list page that shows entries from DataModule in a vertical RecyclerView. Building it registers
 * the view with DataModule, inflates the list layout and starts a LoadDetailDataForUser task for
 * the current user. activate() registers the view with Evaluator and DataModule, builds the
 * adapter if the list has none or it is empty, and then asks Evaluator to refresh trophy data.
 * updateList() redraws the existing adapter after that data changes.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.LoadDetailDataForUser;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewEntryAdapter;
import org.lanririx.breathe.setup.FlippableView;

public class Trophy extends BasicListView implements FlippableView {
	public Trophy(final Context ctx) {
		super(ctx);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	public Trophy(final Context ctx, final AttributeSet attrs) {
		super(ctx, attrs);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	private void initLayout() {
		// The view is recorded as DataModule's current flippable view before anything is inflated.
		DataModule.getInstance().setCurrentFlippableView(this);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list, this);
		// The list layout's bottom bar is hidden because this page does not use it.
		findViewById(R.id.bbarsend).setVisibility(View.GONE);
		// The listener stops the spinner at once, so a pull gesture shows no lasting refresh and
		// reloads nothing here.
		getSwipeLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			public void onRefresh() {
				getSwipeLayout().setRefreshing(false);
			}
		});
		// The task receives a null second argument and a mode value of 2, both passed as they
		// stand.
		LoadDetailDataForUser task = new LoadDetailDataForUser(getContext(), null, DataModule.getInstance().getUser(), 2);
		// executeOnExecutor only exists from API 11 on, and the thread pool lets this task run
		// alongside other AsyncTasks instead of waiting in the serial queue.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		} else {
			task.execute((Void) null);
		}
	}

	@Override
	public void setTitle() {
		((MainActivity) getContext()).setMyTitle(TU.acc().text(R.string.erfolgor));
	}

	@Override
	public void onFinishInflate() {
		this.doAnim();
		this.installListPopupTip();
	}

	@Override
	public void doAnim() {
		super.doAnim();
	}

	RecyclerView list;

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void installListPopupTip() {
		// The list is set to a fixed size with a vertical LinearLayoutManager; the adapter is
		// attached later in initList.
		list = ((RecyclerView) (this.findViewById(R.id.healthListView)));
		list.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(llm);
	}

	@Override
	public void activate() {
		Evaluator.getEvaluator().setTrophyInfo(this);
		DataModule.getInstance().trophyInfo = this;
		list = (RecyclerView) this.findViewById(R.id.healthListView);
		// The list is rebuilt only when it has no adapter or an empty one, so activating again
		// keeps a filled adapter and its scroll state.
		if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
			initList();
		}
		Evaluator.getEvaluator().updateTrophyData();
	}

	public void initList() {
		NewEntryAdapter adapter = new NewEntryAdapter(DataModule.getInstance().getListedMsData(), list, this);
		list.setAdapter(adapter);
	}

	@Override
	public void asyncCallback(AsyncTask task) {
	}

	/**
	 * The list is looked up again, and the method relies on initList having already set a
	 * NewEntryAdapter.
	 */
	public void updateList() {
		list = (RecyclerView) this.findViewById(R.id.healthListView);
		NewEntryAdapter a = (NewEntryAdapter) list.getAdapter();
		a.notifyDataSetChanged();
	}

	public RecyclerView getTrophyList() {
		return (RecyclerView) this.findViewById(R.id.healthListView);
	}

}
