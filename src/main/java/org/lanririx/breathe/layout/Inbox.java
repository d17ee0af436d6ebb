/*
 * An inbox screen that inflates the inboxoutbox layout and lists message conversations in a
 * RecyclerView inside a SwipeRefreshLayout. Each activation shows a dialog if no user is logged
 * in. It then builds a fresh vertical layout manager and a NewChatsAdapter over DataModule's inbox
 * data, and starts a LoadMessagesAT with "showinbox". When a task completes, asyncCallback
 * refreshes the adapter after a load or starts a new load after a message or chat deletion.
 * Pull-to-refresh goes through the same updateList path.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.DeleteChatAT;
import org.lanririx.breathe.at.DeleteMessageAT;
import org.lanririx.breathe.at.LoadMessagesAT;
import org.lanririx.breathe.at.MyRefreshableView;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewChatsAdapter;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

/**
 * Inbox Layout
 */
public class Inbox extends LinearLayout implements FlippableView,
		SwipeRefreshLayout.OnRefreshListener, MyRefreshableView {

	public Inbox(Context ctx) {
		super(ctx);
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}

	public Inbox(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}

	/**
	 * Assigned in initLayout and replaceable through setSwipeLayout. getSwipeLayout and
	 * setRefreshing always act on the current value.
	 */
	private SwipeRefreshLayout swipeLayout;

	RecyclerView list;

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.inboxoutbox, this);

		// In this layout the id scrollView1 belongs to the SwipeRefreshLayout.
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.scrollView1);
		swipeLayout.setOnRefreshListener(this);
		// The four colors cycle in the refresh spinner, in this order.
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// Progressbar is coloring according to app theme
		try {
			// Tints the spinner with the theme's dark color. Any exception, for example a missing
			// view, is ignored so construction still finishes.
			ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
			pb.getIndeterminateDrawable().setColorFilter(
					ColorUtils.getColorDark(this.getContext()),
					PorterDuff.Mode.SRC_ATOP);
			pb.setVisibility(View.VISIBLE);

		} catch (Exception e) {
		}

		try {
			// The shadow gets the dark theme color but is then hidden with GONE.
			View v = findViewById(R.id.shadow);
			v.setBackgroundDrawable(new ColorDrawable(ColorUtils
					.getColorDark(this.getContext())));
			v.setVisibility(GONE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onFinishInflate() {
		// main view
		getContext().getSharedPreferences("WutPreferences", 0);

		// init is empty, so this call currently has no effect.
		this.init();
	}

	@Override
	public void doAnim() {

	}

	@Override
	public void activate() {
		getContext().getSharedPreferences("WutPreferences", 0);
		if (getContext() instanceof MainActivity) {
			MainActivity context = (MainActivity) getContext();
		}

		// The dialog does not stop activation; the list is still built and loaded below.
		if (!DataModule.getInstance().getUser().isLoggedIn()) {
			Utils.showNoValidUserDlg(getContext());
		}
		// This local variable hides the list field, and a new layout manager and adapter replace
		// the old ones on every activation.
		RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(layoutManager);
		// The adapter wraps DataModule's inbox message data directly. It is notified of changes
		// later in asyncCallback, not here.
		NewChatsAdapter adapter = new NewChatsAdapter(DataModule.getInstance()
				.getInboxDataMessage(), list, 0, this);
		list.setAdapter(adapter);
		updateList();

	}

	@Override
	public void setTitle() {
		String text = TU.acc().text(R.string.nachrichten);
		((MainActivity) getContext()).setMyTitle(text);
	}

	@Override
	public void init() {

	}

	@Override
	public void deactivate() {

	}

	public void updateList() {
		// The "showinbox" argument and this view as callback target tie the loaded result back to
		// asyncCallback.
		LoadMessagesAT task = new LoadMessagesAT(getContext(), "showinbox",
				this);
		// run in parallel where the thread pool executor is available
		if (Build.VERSION.SDK_INT >= 11) {
			// From API 11 the default execute runs tasks one after another. The thread pool
			// executor lets this load run alongside other tasks.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			task.execute(new String[0]);
		}
	}

	@Override
	public void asyncCallback(AsyncTask task) {
		if (task instanceof LoadMessagesAT) {
			RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
			// Assumes activate has already attached a NewChatsAdapter. Only a notify is needed
			// because the adapter shares DataModule's inbox data.
			NewChatsAdapter ad = (NewChatsAdapter) list.getAdapter();
			ad.notifyDataSetChanged();
		}
		// After a delete, a fresh load is started rather than removing items locally. The adapter
		// is then notified when that load finishes.
		if (task instanceof DeleteMessageAT || task instanceof DeleteChatAT) {

			updateList();
		}
	}

	// .-------------------- swipe layout methods

	@Override
	public SwipeRefreshLayout getSwipeLayout() {
		return swipeLayout;
	}

	public void setRefreshing(final boolean b) {
		// View.post queues the call so the spinner state changes on the UI thread, whatever thread
		// calls this.
		getSwipeLayout().post(new Runnable() {
			@Override
			public void run() {
				getSwipeLayout().setRefreshing(b);
			}
		});

	}

	@Override
	public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {
		// The refresh listener is not registered on the new layout. Only the target of
		// getSwipeLayout and setRefreshing changes.
		this.swipeLayout = swipeLayout;
	}

	@Override
	public void onRefresh() {
		// A pull gesture starts the same inbox load as activation.
		updateList();

	}

}
