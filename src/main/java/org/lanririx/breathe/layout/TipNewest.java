/*
 * Shows DataModule's new-tip data, using a two-column staggered grid when the isTablet resource is
 * true and a vertical list otherwise. Construction inflates the layout and chooses the layout
 * manager. All other setup happens in activate, which shows or hides the send bar from the stored
 * sendmode preference, registers the view as DataModule.newTipInfo, attaches a NewTipAdapter when
 * needed and starts a LoadTipsAT if no new tips are cached. Loaded tips come back through
 * addItems. Finished create tasks reset the send bar and trigger a reload.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import java.util.ArrayList;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.CreateTipAT;
import org.lanririx.breathe.at.CreateTipOldAT;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadTipsAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewTipAdapter;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Utils;

/**
 * View containing the newest community tips
 */

public class TipNewest extends BasicListView implements
        FlippableView {

    BottomBarSendControl ctrl;
    /**
     * The RecyclerView under healthListView, reassigned in several methods and read by the
     * UI-thread Runnables when they run.
     */
    RecyclerView list;
    /**
     * Constructor
     *
     * @param ctx
     */
    public TipNewest(Context ctx) {
        super(ctx);
        initLayout();
    }

    /**
     * Constructor
     *
     * @param ctx
     * @param attrs
     */
    public TipNewest(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initLayout();
    }





    @Override
    public void setTitle() {
       ((MainActivity)getContext()).setMyTitle(TU.acc().text(R.string.community));
    }
    @Override
    public void installListPopupTip() {

        list = (RecyclerView) findViewById(R.id.healthListView);
        list.setHasFixedSize(true);


        // The layout manager depends on a device resource, so it is chosen in updateLayoutManager
        // rather than fixed here.
        updateLayoutManager();



    }




    /**
     * Reads the isTablet boolean resource, which resource qualifiers can set per device. A second
     * call replaces the current layout manager with a new one.
     */
    public void updateLayoutManager() {


        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        Boolean isTablet = tabletSize;
        if (isTablet) {

            // two vertical columns on tablets
            StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(2,1);
            // A staggered grid packs items of different heights into whichever column is shorter
            // instead of aligning them in rows.
            list.setLayoutManager(llm);


        }
        else {
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            list.setLayoutManager(llm);
        }



    }



    /**
     * Inits the layout of the view
     */
    private void initLayout() {



        //inflate view
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.list,
                this);

        // Must follow the inflate call, since installListPopupTip finds the RecyclerView among the
        // newly attached children.
        this.installListPopupTip();

    }

    /**
     * Only animates. Adapter setup and registration in DataModule happen in activate, so before
     * activate the list has no adapter.
     */
    @Override
    public void onFinishInflate() {

        // start animation
        this.doAnim();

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



        // Preferences come from DataModule's main activity rather than this view's context. When
        // sendmode is missing, DataModule's default send mode applies.
        final SharedPreferences preferences = DataModule.getInstance().getMainActivity()
                .getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);

        final int type = preferences.getInt("sendmode",DataModule.getInstance().getDefaultSendMode());


        // A stored mode of 1 hides the send bar; any other value shows it and configures it for
        // the tip view. The check runs on every activation, so a changed preference applies the
        // next time the tab is activated.
        if(type == 1){
            findViewById(R.id.bbarsend).setVisibility(GONE);

        } else {

            BottomBarSendControl ctr = (BottomBarSendControl) findViewById(R.id.bbarsend);
            ctr.setVisibility(VISIBLE);
            ctr.configureForTipView();
        }






        DataModule.getInstance().setCurrentTipTab(6);



        Utils.showNewCommunitySystemInfo();



        // Set on activation rather than on inflation, so DataModule.newTipInfo points at the most
        // recently activated instance.
        DataModule.getInstance().newTipInfo = this;

        list = (RecyclerView) findViewById(R.id.healthListView);


        if (list.getAdapter() == null ||
                list.getAdapter().getItemCount() == 0) {
            this.initList();


        }





        // Loads only when the new-tip data is empty; cached tips are shown as they are.
        if (DataModule.getInstance().getNewTipDataAdapter().size() == 0) {

            LoadTipsAT task = new LoadTipsAT(getContext(), this);


            if (Build.VERSION.SDK_INT >= 11) {
                //run in parallel on API 11+
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                task.execute(new String[0]);
            }

        }


        checkForReloadTips();


    }




    /**
     * Loads again whether or not tips are cached, on the thread pool where API 11 and later allow
     * it.
     */
    @Override
    public void reload() {



        LoadTipsAT task = new LoadTipsAT(getContext(), this);

        if (Build.VERSION.SDK_INT >= 11) {
            //run in parallel on API 11+
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            task.execute(new String[0]);
        }



    }








    /**
     * Swaps in a fresh vertical LinearLayoutManager while keeping the position. If a manager
     * exists, its first completely visible item index is read first and scrolled to after the
     * swap, so item 7 stays at the top. The cast requires the current manager to be a
     * LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(RecyclerView recyclerView) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.scrollToPosition(scrollPosition);
    }



    /**
     * Posting to the swipe layout's message queue runs the change on the UI thread after pending
     * layout work. Worker threads and code running before the first layout can therefore toggle
     * the indicator.
     */
    public void setRefreshing(final boolean refreshing){



        getSwipeLayout().post(new Runnable() {
                                               @Override
                                               public void run() {
                                                   getSwipeLayout().setRefreshing(refreshing);
                                               }
                                           }
        );



    }




    /**
     * Installs a NewTipAdapter over DataModule's new-tip adapter data, linked back to this view
     * through setFlippableView; any previous adapter is replaced.
     */
    public void initList(){

        NewTipAdapter adapter = new  NewTipAdapter(
                DataModule.getInstance().getNewTipDataAdapter(),
                null, 0,list);
        adapter.setFlippableView(this);
        list.setAdapter(adapter);

    }




    /**
     * The Runnable clears DataModule's new-tip list and refills it from items on the UI thread,
     * then notifies the adapter, so the RecyclerView never redraws from a half-copied list.
     */
    public void addItems(final ArrayList<Item> items) {



        MainActivity act = (MainActivity) getContext();

        act.runOnUiThread(new Runnable() {
            public void run() {

                /*
                 * items is the result of the background call, getNewTipData() backs the shown feed.
                 */

                DataModule.getInstance().getNewTipData().clear();

                // Refills the existing list object instead of assigning a new one; empty items
                // leave the feed empty.
                for (Item i : items) {

                    DataModule.getInstance().getNewTipData().add(i);
                }

                NewTipAdapter adapter = (NewTipAdapter) list.getAdapter();
                adapter.notifyDataSetChanged();
            }

        });

    }

    /**
     * Same unconditional load as reload.
     */
    @Override
    public void onRefresh() {


        LoadTipsAT task = new LoadTipsAT(getContext(), this);


        if (Build.VERSION.SDK_INT >= 11) {
            //run in parallel on API 11+
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            task.execute(new String[0]);
        }

    }


    /**
     * CreateTipOldAT first resets the send bar. Both create task types then start a new load and,
     * being in the same chain, skip refreshArrays. ImageLoaded is ignored, and anything else, a
     * finished LoadTipsAT included, calls refreshArrays.
     */
    @Override
    public void asyncCallback(AsyncTask task) {

        if(task instanceof CreateTipOldAT){
            //reset send ui
            ((BottomBarSendControl) findViewById(R.id.bbarsend)).reset();
        }


        if (task instanceof CreateTipAT || task instanceof CreateTipOldAT) {


            LoadTipsAT tiptask = new LoadTipsAT(getContext(), this);

            if (Build.VERSION.SDK_INT >= 11) {
                //run in parallel on API 11+
                tiptask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                tiptask.execute(new String[0]);
            }
        }
        else if (task instanceof ImageLoaded) {

        } else {
            super.refreshArrays();
        }


    }

    @Override
    public void updateList() {


    }

    /**
     * refresh current list
     */
    @Override
    public void refresh() {

            // Uses plain execute with one empty-string argument, so on API 11 and later this load
            // runs on AsyncTask's serial executor, behind other tasks queued that way, unlike the
            // thread-pool loads elsewhere in this class.
            new LoadTipsAT(getContext(), this).execute("");

    }

    /**
     * The adapter notify is posted to the UI thread, so worker threads can call this after
     * changing the data.
     */
    @Override
    public void updateDataset() {

        MainActivity act = (MainActivity) getContext();

        // refresh the layout with the updated dataset



        list =              (RecyclerView) findViewById(R.id.healthListView);





        act.runOnUiThread(new Runnable() {
            public void run() {


                NewTipAdapter adapter = (NewTipAdapter) list
                        .getAdapter();
                adapter.notifyDataSetChanged();


            }
        });


    }


    /**
     * Coalesces repaints: while repainting is true, which the synchronized check sets, further
     * calls post nothing. The posted Runnable clears the flag after notifying the adapter, so, for
     * example, two rapid calls produce one redraw.
     */
    @Override
    public synchronized void repaintList() {



        MainActivity act = (MainActivity) getContext();


        // refresh the layout with the updated dataset

        list =              (RecyclerView) findViewById(R.id.healthListView);




        if (!repainting) {
            repainting = true;

            act.runOnUiThread(new Runnable() {
                public void run() {

                    NewTipAdapter adapter = (NewTipAdapter) list
                            .getAdapter();
                    adapter.notifyDataSetChanged();


                    repainting = false;
                }
            });
        }



    }




}
