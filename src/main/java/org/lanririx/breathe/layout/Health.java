/*
 * Shows the health items held by the shared DataModule in a vertical RecyclerView. Construction
 * registers the view as DataModule's current flippable view, inflates the shared list layout and
 * hides its send bar. Pull-to-refresh only stops the spinner and reloads nothing. The list's
 * layout manager is set up in onFinishInflate. On activation the view registers with Evaluator,
 * fills the list if needed, and asks Evaluator to update trophy data.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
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
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewEntryAdapter;
import org.lanririx.breathe.setup.FlippableView;

public class Health extends BasicListView implements FlippableView {

	RecyclerView list;

	public Health(Context ctx) {
		super(ctx);
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}

	public Health(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}

	@Override
	public void setTitle() {
		((MainActivity) this.getContext()).setMyTitle(TU.acc().text(
				R.string.erfolgor));
	}

	private void initLayout() {
		// This runs before inflation, so DataModule already points at this view while its children
		// are still being created.
		DataModule.getInstance().setCurrentFlippableView(this);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list, this);

		// The shared list layout includes a send bar that this screen does not use.
		findViewById(R.id.bbarsend).setVisibility(View.GONE);

		getSwipeLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Nothing is reloaded here; the spinner is turned off straight away, so a pull
				// gesture has no visible effect.
				getSwipeLayout().setRefreshing(false);
			}
		});

	}

	@Override
	public void onFinishInflate() {
		// main view
		doAnim();
		installListPopupTip();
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
	public void installListPopupTip() {
		// Despite the name, this only sets up the RecyclerView. It caches the list in the field
		// and gives it a vertical LinearLayoutManager.
		list = (RecyclerView) findViewById(R.id.healthListView);
		list.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(llm);

	}

	@Override
	public void activate() {
		Evaluator.getEvaluator().setHealthInfo(this);

		// The lookup is repeated here, so list is set even if onFinishInflate never ran; initList
		// below depends on it.
		list = (RecyclerView) findViewById(R.id.healthListView);
		// The adapter is built only when there is none or it reports zero items. A second
		// activation with, for example, 5 items keeps the existing adapter and its scroll state.
		if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0)
			initList();
		Evaluator.getEvaluator().updateTrophyData();

	}

	public void initList() {
		NewEntryAdapter adapter = new NewEntryAdapter(DataModule.getInstance()
				.getHeDataItem(), list, this);
		list.setAdapter(adapter);

	}

	@Override
	public void asyncCallback(AsyncTask task) {

	}

	/**
	 * Reads the view by id on each call rather than using the cached field.
	 */
	public RecyclerView getTrophyList() {
		return (RecyclerView) findViewById(R.id.healthListView);
	}

}
