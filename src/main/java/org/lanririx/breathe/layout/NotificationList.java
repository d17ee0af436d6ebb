/*
 * Shows notifications in a RecyclerView inside a DialogPlus dialog, choosing between two data sets
 * held by the DataModule singleton. The constructor inflates the list layout, binds the
 * RecyclerView and picks a layout manager. activate builds the adapter through initList on first
 * use, and onRefresh reloads the same data set and tells that adapter to redraw. A non-empty
 * filter selects the new-notification data and lets the dialog's pagerback view show when there
 * are entries. An empty filter selects all notifications and hides pagerback.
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

import com.orhanobut.dialogplus.DialogPlus;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NotificationsAdapter;
import org.lanririx.breathe.setup.FlippableView;

public class NotificationList extends BasicListView implements FlippableView
{

    /**
     * Bound in installListPopupTip from the inflated layout; every later method relies on it being
     * set there.
     */
    RecyclerView list;
    BottomBarSendControl ctrl;
    DialogPlus dialog;
    public String filter;

    /**
     * The dialog must already contain a view with id pagerback, since initList and onRefresh
     * toggle it; filter decides which data set is loaded.
     */
    public NotificationList(Context ctx, DialogPlus dialog, String filter)
    {
        super(ctx);
        this.dialog = dialog;
        // initLayout does not read filter, so assigning filter after it works; filter must be set
        // before activate or onRefresh runs.
        initLayout();
        this.filter = filter;

    }

    public NotificationList(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        initLayout();
    }

    @Override
    public void setTitle()
    {
    }

    @Override
    public void installListPopupTip()
    {
        list = (RecyclerView) findViewById(R.id.healthListView);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip
        // re-measuring itself when the adapter content changes.
        list.setHasFixedSize(true);
        updateLayoutManager();
    }

    /**
     * Uses a two-column grid on tablets and a vertical list otherwise.
     */
    public void updateLayoutManager()
    {
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);

        if (tabletSize)
        {
            StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

            list.setLayoutManager(llm);
        } else
        {
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            list.setLayoutManager(llm);
        }
    }

    private void initLayout()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children here, which is why
        // findViewById finds healthListView right afterwards.
        inflater.inflate(R.layout.list, this);
        this.installListPopupTip();

        ((BottomBarSendControl) findViewById(R.id.bbarsend)).setVisibility(View.GONE);

    }


    @Override
    public void onFinishInflate()
    {
        doAnim();
    }

    @Override
    public void doAnim()
    {
        super.doAnim();
    }

    @Override
    public void init()
    {
        super.init();
    }


    @Override
    public void activate()
    {
        // Builds the adapter only when none is set or it holds no items, so activating an already
        // filled list keeps the current adapter.
        if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0)
        {
            this.initList();
        }

    }

    @Override
    public void reload()
    {

    }


    public void setRecyclerViewLayoutManager(RecyclerView recyclerView)
    {
    }

    @Override
    public void refresh()
    {

    }

    @Override
    public void asyncCallback(AsyncTask task)
    {

    }

    public void setRefreshing(final boolean refreshing)
    {
        // Posting to the inherited swipe layout queues the change on the UI thread's message queue
        // instead of applying it directly from the calling thread.
        getSwipeLayout().post(new Runnable()
        {
            @Override
            public void run()
            {
                getSwipeLayout().setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void updateDataset()
    {
    }

    @Override
    public synchronized void repaintList()
    {
    }

    public void initList()
    {
        NotificationsAdapter adapter;
        // Example: with filter "x", new notifications are loaded and pagerback becomes VISIBLE if
        // two are found, GONE if none are. With filter "", all notifications are loaded and
        // pagerback is always hidden.
        if (filter.length() > 0)
        {
            DataModule.getInstance().loadNotificationDataNew();
            dialog.findViewById(R.id.pagerback).setVisibility(DataModule.getInstance().getNotificationData().size() > 0 ?
                    View.VISIBLE : View.GONE);

            adapter = new NotificationsAdapter
                    (
                            DataModule.getInstance().getNotificationData(), list, getContext(), filter, dialog
                    );
        } else
        {
            DataModule.getInstance().loadNotificationDataAll();
            adapter = new NotificationsAdapter
                    (
                            DataModule.getInstance().getNotificationDataAll(), list, getContext(), filter, dialog
                    );
            dialog.findViewById(R.id.pagerback).setVisibility(View.GONE);
        }
        list.setAdapter(adapter);
    }

    @Override
    public void updateList()
    {
    }

    @Override
    public void onRefresh()
    {
        if (filter.length() > 0)
        {
            DataModule.getInstance().loadNotificationDataNew();
            dialog.findViewById(R.id.pagerback).setVisibility(DataModule.getInstance().getNotificationData().size() > 0 ?
                    View.VISIBLE : View.GONE);
        } else
        {
            DataModule.getInstance().loadNotificationDataAll();
            dialog.findViewById(R.id.pagerback).setVisibility(View.GONE);
        }

        // The adapter set by initList is reused here, so initList must have run before a refresh.
        final NotificationsAdapter adapter = (NotificationsAdapter) list.getAdapter();

        MainActivity act = (MainActivity) getContext();

        // notifyDataSetChanged has to run on the UI thread; the context is cast to MainActivity to
        // reach runOnUiThread.
        act.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                adapter.notifyDataSetChanged();
            }
        });

        // Stops the spinner that the swipe gesture started.
        this.setRefreshing(false);
    }
}
