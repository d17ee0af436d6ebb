/*
 * Shows a challenge's participants in a two-column RecyclerView grid and loads them with
 * LoadChallengeParticipantsAT. When activate finds no adapter or no items, it attaches a
 * NewUsersAdapter over DataModule's participant data and starts a load. refresh and onRefresh
 * start the same load again. Each load uses the id of the first entry in DataModule's listed
 * challenges, or an empty id when that list is empty. asyncCallback notifies the adapter when the
 * task reports back.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.at.LoadChallengeParticipantsAT;
import org.lanririx.breathe.data.Challenge;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewUsersAdapter;
import org.lanririx.breathe.setup.FlippableView;

public class ChallengeParticipants extends BasicListView implements FlippableView {

    public ChallengeParticipants(Context ctx) {
        super(ctx);
        initLayout();
    }

    public ChallengeParticipants(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initLayout();
    }


    RecyclerView list;


    public void setTitle() {
    }


    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.listwithoutbbar, this);


        installListPopupTip();


    }

    public void installListPopupTip() {
        list = (RecyclerView) findViewById(R.id.healthListView);

        // Tells RecyclerView that the grid's own size does not depend on its items, so it can skip
        // re-measuring itself when the data changes.
        list.setHasFixedSize(true);


        // Two spans in vertical orientation, where 1 is the VERTICAL constant.
        StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(2,1);
        list.setLayoutManager(llm);

    }

    @Override
    public void onFinishInflate() {
        doAnim();

    }


    public void doAnim() {
        super.doAnim();
    }

    @Override
    public void init() {
        super.init();
    }


    @Override
    public void activate() {

        ((BottomBarSendControl) findViewById(R.id.bbarsend)).setVisibility(GONE);

        getContext().getSharedPreferences("WutPreferences",
                Context.MODE_PRIVATE);
        list = (RecyclerView) findViewById(R.id.healthListView);

        // Builds the list only when it has no adapter or an empty one, so reactivating a filled
        // list keeps its items without reloading.
        if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0)
            initList();


    }


    /**
     * Needs list to be set, which installListPopupTip and activate both do. The adapter is
     * attached before the load starts so the task's callback finds it.
     */
    public void initList() {


        NewUsersAdapter ad = new NewUsersAdapter(DataModule.getInstance().getChallengeParticipantsAdapter(), this);

        list.setAdapter(ad);

        String id = "";
        // Falls back to an empty id when no challenge is listed; otherwise the first listed
        // entry's id is used.
        if(DataModule.getInstance().getListedChallengesCommentsAdapter().size()>0)
        id = ((Challenge) DataModule.getInstance().getListedChallengesCommentsAdapter().get(0)).id;

        new LoadChallengeParticipantsAT(getContext(), this, LoadChallengeParticipantsAT.DONT_LOAD_IMAGES,id).execute("");


    }


    /**
     * Coalesces repaints: while one posted notify is pending, further calls post nothing, and the
     * flag is cleared on the UI thread after notifyDataSetChanged. The method is synchronized so
     * two threads cannot both see the flag unset and post twice.
     */
    @Override
    public synchronized void repaintList() {
        final MainActivity act = (MainActivity) getContext();

        list = (RecyclerView) findViewById(R.id.healthListView);

        if (!repainting) {
            repainting = true;
            act.runOnUiThread(new Runnable() {

                public void run() {
                    NewUsersAdapter adapter = ((NewUsersAdapter) list.getAdapter());


                    adapter.notifyDataSetChanged();
                    repainting = false;

                }
            });
        }
    }

    @Override
    public void onRefresh() {
        String id = "";
        if(DataModule.getInstance().getListedChallengesCommentsAdapter().size()>0)
            id = ((Challenge) DataModule.getInstance().getListedChallengesCommentsAdapter().get(0)).id;
        new LoadChallengeParticipantsAT(getContext(), this, LoadChallengeParticipantsAT.DONT_LOAD_IMAGES,id).execute("");
    }

    public void asyncCallback(AsyncTask task) {
        // Other task types are ignored; this branch needs initList to have already set an adapter
        // on list.
        if (task instanceof LoadChallengeParticipantsAT) {

            NewUsersAdapter adapter = ((NewUsersAdapter) list.getAdapter());


            adapter.notifyDataSetChanged();
        }
    }


@Override
    public void refresh() {
    String id = "";
    if(DataModule.getInstance().getListedChallengesCommentsAdapter().size()>0)
        id = ((Challenge) DataModule.getInstance().getListedChallengesCommentsAdapter().get(0)).id;
        new LoadChallengeParticipantsAT(getContext(), this, LoadChallengeParticipantsAT.DONT_LOAD_IMAGES,id).execute("");
    }

}
