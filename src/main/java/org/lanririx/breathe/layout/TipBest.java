/*
 * Shows DataModule's best-tip data as a vertical list of tips inside the shared list layout, with
 * the send bar hidden. The constructors inflate the layout and configure the RecyclerView.
 * onFinishInflate and activate attach a NewTipAdapter when the list has none or an empty one, and
 * activate starts a LoadTipsAT only when no best tips are cached. Loaded tips arrive through
 * addItems, which rewrites DataModule's list on the UI thread. asyncCallback reloads after a tip
 * is created and redraws after image tasks. onFinishInflate stores this instance in
 * DataModule.bestTipInfo.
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
import org.lanririx.breathe.at.LoadThumbnailImageForUser;
import org.lanririx.breathe.at.LoadTipsAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewTipAdapter;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;

public class TipBest extends BasicListView implements
        FlippableView {

    /**
     * Holds the RecyclerView found under healthListView. Several methods look it up again before
     * use, and the Runnables posted to the UI thread read this field when they run, not when they
     * are posted.
     */
    RecyclerView list;


    /**
     * Constructor
     *
     * @param ctx
     */
    public TipBest(Context ctx) {
        super(ctx);
        // Both constructors build the hierarchy right away, so the RecyclerView exists before
        // onFinishInflate or activate looks it up.
        initLayout();
    }

    /**
     * Constructor
     *
     * @param ctx
     * @param attrs
     */
    public TipBest(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initLayout();
    }


    @Override
    public void setTitle() {
        ((MainActivity) getContext()).setMyTitle(TU.acc().text(R.string.community));
    }
    /**
     * Inits the layout of the view
     */
    private void initLayout() {

        //inflate view
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);


        // Attaches the list layout to this view as its parent, so the findViewById calls that
        // follow can find the send bar and the RecyclerView among this view's children.
        inflater.inflate(R.layout.list, this);


        findViewById(R.id.bbarsend).setVisibility(GONE);


        // Must come after the inflate call, because installListPopupTip looks up healthListView
        // and would get null before it.
        installListPopupTip();

    }





    @Override
    public void installListPopupTip() {

        list = (RecyclerView) findViewById(R.id.healthListView);


        // Declares that adapter changes never resize the RecyclerView itself, so it can skip
        // re-measuring itself when items change.
        list.setHasFixedSize(true);
        // A vertical LinearLayoutManager stacks the tips one per row in adapter order.
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(llm);



    }






    /**
     * The framework calls this only when the view is inflated from XML. It animates, makes sure an
     * adapter is attached and publishes this instance through DataModule.
     */
    @Override
    public void onFinishInflate() {

        // start animation
        this.doAnim();
        list = (RecyclerView) findViewById(R.id.healthListView);


        // Attaches an adapter only if none is set or the set one has zero items, so a populated
        // adapter survives a second pass.
        if (list.getAdapter() == null ||
                list.getAdapter().getItemCount() == 0) {

            this.initList();


        }

        //register this instance as the best tip view
        DataModule.getInstance().bestTipInfo = this;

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
     * Repeats the adapter check from onFinishInflate, so a view built in code without XML
     * inflation still gets an adapter before any load is started.
     */
    @Override
    public void activate() {
        DataModule.getInstance().setCurrentTipTab(8);



        getContext().getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);



        if (getContext() instanceof MainActivity) {
            final MainActivity context = (MainActivity) getContext();

        }


        list = (RecyclerView) findViewById(R.id.healthListView);


        if (list.getAdapter() == null ||
                list.getAdapter().getItemCount() == 0) {
            this.initList();

        }

        // Loads only when the best-tip data is empty. For example, with 20 cached tips no task
        // starts here on a second activation; reload and onRefresh load unconditionally.
        if (DataModule.getInstance().getBestTipDataAdapter().size() == 0) {

            LoadTipsAT task = new LoadTipsAT(getContext(), this);


            // executeOnExecutor exists from API 11. There the load runs on AsyncTask's thread pool
            // instead of the default serial executor, so it does not queue behind other tasks;
            // older versions fall back to plain execute.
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
     * Wraps DataModule's best-tip adapter data in a new NewTipAdapter and links the adapter back
     * to this view through setFlippableView. Installing it replaces any previous adapter. It needs
     * list to be set, which installListPopupTip does during construction.
     */
    public void initList(){



        NewTipAdapter adapter = new  NewTipAdapter(
                DataModule.getInstance().getBestTipDataAdapter(),
                null, 0,list );
        adapter.setFlippableView(this);

        list.setAdapter(adapter);

    }


    public void addItems(final ArrayList<Item> items) {



        // The cast requires this view's context to be a MainActivity. runOnUiThread runs the
        // Runnable at once when already on the UI thread and queues it otherwise.
        MainActivity act = (MainActivity) getContext();

        act.runOnUiThread(new Runnable() {
            public void run() {

                /*
                 * items is the result of the background call, getBestTipData() backs the shown feed.
                 */

                DataModule.getInstance().getBestTipData().clear();

                // DataModule's list is cleared and refilled in place rather than replaced, so
                // every holder of that list object sees the new tips. An empty items list leaves
                // it empty; a null one throws inside the Runnable.
                for (Item i : items) {

                    DataModule.getInstance().getBestTipData().add(i);
                }

                NewTipAdapter adapter = (NewTipAdapter) list.getAdapter();
                adapter.notifyDataSetChanged();
            }

        });

    }




    /**
     * Unlike activate, starts a load without checking whether tips are already cached.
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
     * Starts the same unconditional load as reload.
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
     * Two separate checks dispatch on the finished task's type. A CreateTipAT starts a new load
     * and, matching none of the later branches, also reaches refreshArrays. A
     * LoadThumbnailImageForUser only redraws the list, and ImageLoaded does nothing. Any other
     * task, a finished LoadTipsAT included, calls refreshArrays.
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

        if (task instanceof LoadThumbnailImageForUser) {
            //force the adapter to reread its data
            NewTipAdapter adapter = (NewTipAdapter) list
                    .getAdapter();
            adapter.notifyDataSetChanged();
        } else if (task instanceof ImageLoaded) {

        } else {
            super.refreshArrays();
        }


    }


    /**
     * Lets callers on worker threads request a full redraw: list is looked up on the calling
     * thread, and the notify is posted to the UI thread.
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
     * Coalesces repaint requests. synchronized makes the check-and-set of repainting atomic
     * between callers, and the flag stays true until the posted Runnable has notified the adapter.
     * For example, three calls from a worker before the UI thread runs produce one
     * notifyDataSetChanged; a call made after that Runnable finishes posts a new one.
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
     * Notifies on the calling thread, unlike updateDataset and repaintList, so callers must
     * already be on the UI thread.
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
