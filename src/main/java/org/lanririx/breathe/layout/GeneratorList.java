/*
 * Lists the custom entries held by DataModule in a vertical RecyclerView, reusing the list layout
 * with its send bar hidden. The custom data is loaded before inflation, and the adapter is built
 * lazily in activate. Later WishlistAsyncTask completions and updateList or updateView calls only
 * notify the existing adapter of changes.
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
import org.lanririx.breathe.WishlistAsyncTask;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewEntryAdapter;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.OwnTipView;

 public class GeneratorList extends BasicListView implements FlippableView, OwnTipView
{
	
	
	public GeneratorList(Context ctx)
	{
		super(ctx);
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}

	public GeneratorList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}
	
	@Override
	public RecyclerView getTrophyList()
	{
		return (RecyclerView) findViewById(R.id.healthListView);
	}

	/**
	 * Loads the custom data first, so it is in DataModule before activate builds the adapter from
	 * it.
	 */
	private void initLayout()
	{

		DataModule.getInstance().loadCustomData();

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list, this);
		
		findViewById(R.id.bbarsend).setVisibility(View.GONE);
		
		// Pull-to-refresh reloads nothing; the listener just stops the spinner at once.
		getSwipeLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh()
			{
				getSwipeLayout().setRefreshing(false);
			}
			
		});
	}

	@Override
	public void setTitle() {
		((MainActivity) getContext()).setMyTitle(TU.acc().text(R.string.erfolgor));		
	}

	@Override
	public void onFinishInflate() 
	{
		doAnim();
		
		installListPopupTip();
	}


	@Override
	public void installListPopup() 
	{
		
		
		list = (RecyclerView) findViewById(R.id.healthListView);
		
		
	
	}
	
	@Override
	public void doAnim()
	{
		super.doAnim();
		
	}

	
	@Override
	public void init() {
		
		super.init();
		
	
	}

	RecyclerView list;
	
	/**
	 * Gives the list a vertical LinearLayoutManager; setHasFixedSize tells RecyclerView that
	 * adapter changes don't alter the list's own size.
	 */
	@Override
	public void installListPopupTip() 
	{
		list = (RecyclerView) findViewById(R.id.healthListView);
		list.setHasFixedSize(true);
	    LinearLayoutManager llm = new LinearLayoutManager(getContext());
	    llm.setOrientation(LinearLayoutManager.VERTICAL);
	    list.setLayoutManager(llm);
		
	}
	
	/**
	 * Registers this view with the Evaluator, then builds an adapter only when none exists or it
	 * is empty, so repeated activations keep the same adapter. It then updates the trophy data.
	 * The no-entries hook fires when exactly one custom entry is listed, not zero.
	 */
	@Override
	public void activate()
	{
	
		Evaluator.getEvaluator().setCustomInfo(this);
		
		list = (RecyclerView) findViewById(R.id.healthListView);
		if(list.getAdapter()==null || list.getAdapter().getItemCount()==0)
		{
			initList();
		}
		
		Evaluator.getEvaluator().updateTrophyData();
		
		if(DataModule.getInstance().getListedCustom().size()==1)
		{
			showNoEntriesMessage();
			
		}
		
    }
	
	public void initList()
	{
		NewEntryAdapter adapter = new NewEntryAdapter(DataModule.getInstance().getListedCustom(), list,this);
		list.setAdapter(adapter);
		
	}

	@Override
	public void asyncCallback(AsyncTask task)
	{
		
		// Only WishlistAsyncTask completions refresh the list; other tasks are ignored.
		if(task instanceof WishlistAsyncTask)
		{
			NewEntryAdapter adapter = (NewEntryAdapter)list.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Needs an adapter already set by initList, because it only notifies that adapter and never
	 * creates one.
	 */
	@Override
	public void updateList()
	{
		list = (RecyclerView) findViewById(R.id.healthListView);
		
		NewEntryAdapter adapter = (NewEntryAdapter)list.getAdapter();
		adapter.notifyDataSetChanged();
	}

	public void showNoEntriesMessage()
	{
		
	}

	@Override
	public void updateView()
	{
		updateList();
		
	}

}
