/*
 * Shows the user's friends in a vertical RecyclerView inside a BasicListView. Construction
 * inflates the list layout and sets up the layout manager. activate attaches a NewUsersAdapter
 * over the friends data held by DataModule, and starts a LoadFriendIgnoreListAT load when no
 * friends are held. That task reports back through asyncCallback, which refreshes the adapter,
 * while repaintList lets other code request a redraw on the UI thread.
 */
package org.lanririx.breathe.layout;

import android.app.Service;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.at.LoadFriendIgnoreListAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewUsersAdapter;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;

public class UsersFriendlist extends BasicListView implements FlippableView {

    /**
     * RecyclerView with id healthListView; several methods look it up again before use.
     */
    RecyclerView list;

    public UsersFriendlist(Context ctx) {
        super(ctx);
        initLayout();
    }

    public UsersFriendlist(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initLayout();
    }

    @Override
    public void setTitle() {
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.list, this);

        // The layout's bbarsend view is hidden for this list.
        findViewById(R.id.bbarsend).setVisibility(View.GONE);
        installListPopupTip();
    }

    @Override
    public void onFinishInflate() {

        doAnim();
    }

    public void doAnim() {

        super.doAnim();

    }

    public void init() {

        super.init();

    }

    @Override
    public void installListPopupTip() {

        UsersFriendlist.this.list = (RecyclerView) findViewById(R.id.healthListView);
        // A fixed size lets the RecyclerView skip re-measuring itself when items change; the
        // vertical linear layout shows one row per entry.
        list.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(llm);

    }


    @Override
    public void activate() {
        getContext().getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);


        UsersFriendlist.this.list = (RecyclerView) findViewById(R.id.healthListView);
        // Attaches a new adapter when there is none or it holds no items, so an empty list gets a
        // new adapter on each activation.
        if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
            initList();
        }


        // An empty friends collection in DataModule triggers a reload.
        if (DataModule.getInstance().getFriends().size() == 0)
            refresh();
        checkForReloadTips();
    }

    public void initList() {


            // The adapter wraps the friends collection from DataModule, so changes to that
            // collection show up after notifyDataSetChanged.
            NewUsersAdapter adapter = new NewUsersAdapter(DataModule.getInstance().getFriendsAdapter(), this);

            list.setAdapter(adapter);


    }


    public void addItems(final ArrayList<Item> o) {
        final MainActivity act = (MainActivity) getContext();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On the UI thread, replaces DataModule's new-tip data with the items of o in
                // order, then tells the list's adapter to redraw.
                DataModule.getInstance().getNewTipData().clear();
                Iterator<Item> ee = o.iterator();
                while (ee.hasNext()) {
                    Item i = ee.next();
                    DataModule.getInstance().getNewTipData().add(i);

                }
                NewUsersAdapter a = (NewUsersAdapter) list.getAdapter();
                a.notifyDataSetChanged();
            }
        });
    }

    @Override
    public synchronized void repaintList() {
        final MainActivity act = (MainActivity) getContext();
        this.list = (RecyclerView) findViewById(R.id.healthListView);

        // The flag allows only one posted repaint at a time. Calls made while one is pending
        // return without posting, and the UI-thread runnable clears the flag after notifying the
        // adapter.
        if (!repainting) {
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
        refresh();
    }

    @Override
    public void asyncCallback(AsyncTask task) {
        // Only the friend and ignore list load triggers a redraw here.
        if (task instanceof LoadFriendIgnoreListAT) {
            NewUsersAdapter a = (NewUsersAdapter) list.getAdapter();
            a.notifyDataSetChanged();
        }
    }


    @Override

    public void refresh() {

        // Starts the load with this view as its owner, passing two empty strings as task
        // arguments.
        new LoadFriendIgnoreListAT(this, getContext(), true).execute("", "");
    }


}
