/*
 * Shows the outbox messages in a pull-to-refresh RecyclerView. activate attaches a
 * NewMessageAdapter over DataModule's outbox message list and starts LoadMessagesAT with the
 * "showoutbox" command. That task reports back through asyncCallback, which redraws the list after
 * a load and starts a new load once a DeleteMessageAT finishes. A swipe gesture runs the same load
 * through onRefresh, so every path ends with the adapter being notified.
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
import org.lanririx.breathe.at.DeleteMessageAT;
import org.lanririx.breathe.at.LoadMessagesAT;
import org.lanririx.breathe.at.MyRefreshableView;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewMessageAdapter;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;

public class Outbox extends LinearLayout implements FlippableView,
        SwipeRefreshLayout.OnRefreshListener, MyRefreshableView
{


    public Outbox(Context ctx)
    {
        super(ctx);
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    @Override
    public void setTitle()
    {
        // The title text comes from TU's string lookup and is handed to MainActivity, so this call
        // requires the view to sit inside a MainActivity.
        String text = TU.acc().text(R.string.nachrichten);
        ((MainActivity) getContext()).setMyTitle(text);
    }

    public Outbox(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    private void initLayout()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.inboxoutbox, this);

        // The SwipeRefreshLayout has id scrollView1 in the inboxoutbox layout; this view registers
        // itself as its listener so a pull gesture calls onRefresh.
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.scrollView1);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // If the progress bar is missing or has no indeterminate drawable, the exception is
        // swallowed so the rest of initLayout still runs.
        try
        {
            ProgressBar pb = (ProgressBar) this.findViewById(R.id.progressBar1);
            pb.getIndeterminateDrawable().setColorFilter(ColorUtils.getColorDark(getContext()),
                    PorterDuff.Mode.SRC_ATOP);
            pb.setVisibility(View.VISIBLE);
        } catch (Exception e)
        {
        }

        try
        {
            View v = this.findViewById(R.id.shadow);
            // The shadow view is tinted with the dark theme color but stays hidden; its own try
            // block keeps a failure here from affecting anything else.
            v.setBackgroundDrawable(new ColorDrawable(ColorUtils.getColorDark(this.getContext())));
            v.setVisibility(View.GONE);
        } catch (Exception e)
        {

        }
    }

    @Override
    public void onFinishInflate()
    {
        getContext().getSharedPreferences("WutPreferences",
                Context.MODE_PRIVATE);
        this.init();
    }

    @Override
    public void doAnim()
    {

    }

    @Override
    public void activate()
    {
        getContext().getSharedPreferences("WutPreferences",
                Context.MODE_PRIVATE);

        if (getContext() instanceof MainActivity)
        {
            MainActivity ma = (MainActivity) getContext();
        }

        RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

        // A new layout manager and a new adapter are created on every activate, so each activation
        // starts from a fresh adapter over the current outbox list before the reload begins.
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);

        // The argument 1 is passed unchanged to NewMessageAdapter, together with this view.
        list.setAdapter(new NewMessageAdapter(DataModule.getInstance().getOutboxDataMessage(),
                list, 1, this));

        this.updateList();
    }

    @Override
    public void init()
    {
    }

    @Override
    public void asyncCallback(AsyncTask task)
    {
        // A finished load only redraws; it does not start another load, which keeps load and
        // callback from looping.
        if (task instanceof LoadMessagesAT)
        {
            // The list is notified also for an empty result, so the last deleted message goes.
            RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
            NewMessageAdapter ad = (NewMessageAdapter) list.getAdapter();
            ad.notifyDataSetChanged();
        }
        // After a delete, the list is reloaded through a new LoadMessagesAT, whose completion then
        // redraws it through the branch above.
        if (task instanceof DeleteMessageAT)
        {
            this.updateList();
        }
    }

    public void updateList()
    {
        LoadMessagesAT task = new LoadMessagesAT(getContext(), "showoutbox", this);
        // executeOnExecutor exists only from API level 11. There, the thread pool executor is
        // named so this task can run alongside other AsyncTasks instead of queueing on the default
        // serial executor; earlier versions fall back to execute.
        if (Build.VERSION.SDK_INT >= 11)
        {
            // The empty array means the task receives no extra parameters.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else
        {
            task.execute(new String[0]);
        }
    }

    @Override
    public void deactivate()
    {

    }

    private SwipeRefreshLayout swipeLayout;

    /**
     * Posting defers setRefreshing to the swipe layout's UI thread queue, so this method can be
     * called from any thread.
     */
    public void setRefreshing(final boolean refreshing)
    {
        this.getSwipeLayout().post(new Runnable()
        {
            @Override
            public void run()
            {
                getSwipeLayout().setRefreshing(refreshing);
            }
        });
    }

    @Override
    public SwipeRefreshLayout getSwipeLayout()
    {
        return swipeLayout;
    }

    /**
     * Replacing the swipe layout here does not register this view as its refresh listener; only
     * initLayout does that.
     */
    @Override
    public void setSwipeLayout(SwipeRefreshLayout swipeLayout)
    {
        this.swipeLayout = swipeLayout;
    }

    @Override
    public void onRefresh()
    {
        updateList();
    }
}
