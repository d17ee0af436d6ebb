/*
 * Shows DataModule's own-tip data as a vertical list of tips inside the shared list layout.
 * Construction inflates the layout and sets up the RecyclerView. onFinishInflate attaches a
 * NewTipAdapter when needed and stores this instance in DataModule.ownTipInfo, while activate only
 * starts a LoadTipsAT when the own-tip data is empty. addItems swaps in loaded tips on the UI
 * thread, and asyncCallback reloads after a tip is created or refreshes the arrays after other
 * tasks.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import java.util.ArrayList;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.CreateTipAT;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadTipsAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewTipAdapter;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;

/**
 * View containing the user's own tips
 */

public class TipFavs extends BasicListView implements
        FlippableView {

    /**
     * The RecyclerView under healthListView, reassigned by most methods before use and read later
     * by the UI-thread Runnables.
     */
    RecyclerView list;



    /**
     * Constructor
     *
     * @param ctx
     */
    public TipFavs(Context ctx) {
        super(ctx);
        initLayout();
    }

    /**
     * Constructor
     *
     * @param ctx
     * @param attrs
     */
    public TipFavs(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initLayout();


    }








    @Override
    public void setTitle() {
       ((MainActivity)getContext()).setMyTitle(TU.acc().text(R.string.community));
    }
    /**
     * Inits the layout of the view
     */
    private void initLayout() {

        //inflate view
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);


        findViewById(R.id.bbarsend).setVisibility(GONE);


        // Inflates the list layout and attaches it to this view, which creates the RecyclerView
        // that installListPopupTip then finds.
        inflater.inflate(R.layout.list,
                this);


        // Must run after inflation, because installListPopupTip dereferences the RecyclerView
        // lookup.
        this.installListPopupTip();

    }





    @Override
    public void installListPopupTip() {


        list = (RecyclerView) findViewById(R.id.healthListView);


        // The list's own size does not depend on its items, so RecyclerView can skip a full
        // re-measure on each data change.
        list.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(llm);



    }







    /**
     * Runs only for XML inflation. It is the sole place in this class where an adapter is
     * attached.
     */
    @Override
    public void onFinishInflate() {

        // start animation
        this.doAnim();
        list = (RecyclerView) findViewById(R.id.healthListView);



        // Leaves an adapter that already has items in place; a missing or empty one is replaced
        // through initList.
        if (list.getAdapter() == null ||
                list.getAdapter().getItemCount() == 0) {

            this.initList();

        }

        //register this instance as the own tip view
        DataModule.getInstance().ownTipInfo = this;

    }

    @Override
    public void doAnim() {

        super.doAnim();


    }


    @Override
    public void init() {
        super.init();
    }


    /**
     * activate tip listview
     */
    @Override
    public void activate() {


        DataModule.getInstance().setCurrentTipTab(8);


        getContext().getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);



        if (getContext() instanceof MainActivity) {
            final MainActivity context = (MainActivity) getContext();

        }






        // Unlike the best-tip view, activate does not check the adapter here, so the list has one
        // only if onFinishInflate ran. The load itself starts only when the own-tip data holds
        // zero items.
        if (DataModule.getInstance().getOwnTipDataAdapter().size() == 0) {

            LoadTipsAT task = new LoadTipsAT(getContext(), this);


            // On API 11 and later the task runs on AsyncTask's thread pool instead of the serial
            // default executor; earlier versions have only execute.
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
     * Starts a load unconditionally, even when own tips are already cached.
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
     * Builds a NewTipAdapter over DataModule's own-tip adapter data, links it back to this view
     * through setFlippableView and installs it, replacing any adapter already set.
     */
    public void initList(){



        NewTipAdapter adapter = new  NewTipAdapter(
                DataModule.getInstance().getOwnTipDataAdapter(),
                null, 0,list );
        adapter.setFlippableView(this);

        list.setAdapter(adapter);

    }






    /**
     * Identical to reload: starts an unconditional load on the thread pool where the API allows
     * it.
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
     * Applies the loaded tips on the UI thread, so the list data and the redraw change on the same
     * thread that draws the RecyclerView.
     */
    public void addItems(final ArrayList<Item> items) {



        // Requires a MainActivity context; the cast throws otherwise.
        MainActivity act = (MainActivity) getContext();

        act.runOnUiThread(new Runnable() {
            public void run() {

                /*
                 * items is the result of the background call, getOwnTipData() backs the shown feed.
                 */

                DataModule.getInstance().getOwnTipData().clear();

                // Copies the items into DataModule's existing list object after clearing it, so
                // holders of that list see the same instance. A null items argument throws inside
                // the Runnable.
                for (Item i : items) {

                    DataModule.getInstance().getOwnTipData().add(i);
                }

                NewTipAdapter adapter = (NewTipAdapter) list.getAdapter();
                adapter.notifyDataSetChanged();
            }

        });

    }




    /**
     * A CreateTipAT starts a fresh load and, being in the same chain, skips refreshArrays.
     * ImageLoaded is ignored, and every other task calls refreshArrays.
     */
    @Override
    public void asyncCallback(AsyncTask task) {

        if (task instanceof CreateTipAT) {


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

    /**
     * Callable off the UI thread: the RecyclerView is looked up immediately and the adapter notify
     * is posted to the UI thread.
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
     * The repainting flag, tested and set under this object's lock, keeps at most one notify
     * Runnable pending. Calls made while one is queued are dropped, because the Runnable's notify
     * also covers them.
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


    /**
     * Calls notifyDataSetChanged directly, without posting, so it must be called from the UI
     * thread.
     */
    @Override
    public void updateList() {

        //        updates the element in the list

        list =              (RecyclerView) findViewById(R.id.healthListView);




        NewTipAdapter adapter = (NewTipAdapter) list
                .getAdapter();
        adapter.notifyDataSetChanged();



    }





}
