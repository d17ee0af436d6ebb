/*
 * A chat screen between the current user and the user named by the fragment's "userid" argument.
 * It inflates the conversation layout, shows both users' pictures in the collapsing header, and
 * loads messages with a background LoadConversationAT whose result returns through asyncCallback
 * into the RecyclerView adapter. Delete and send tasks report back the same way and trigger a
 * fresh load. When the current user's picture has loaded, a palette is taken from it to recolor
 * the action button, toolbar and status bar. The send mode stored in preferences decides whether
 * messages are written in the bottom bar or through the floating button.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.DeleteMessageAT;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadConversationAT;
import org.lanririx.breathe.at.MyRefreshableView;
import org.lanririx.breathe.at.SendMessageAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MessageData;
import org.lanririx.breathe.data.NewCommunicationAdapter;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class Conversation extends LinearLayout implements FlippableView,
        SwipeRefreshLayout.OnRefreshListener, MyRefreshableView {

    Fragment frag;
    private boolean bUpdateList = false;
    private boolean mIsRefreshing = false;
    private SwipeRefreshLayout swipeLayout;



    /**
     * Turns off predictive item animations, so the RecyclerView skips the extra pre-layout pass it
     * would otherwise run to animate items moving in and out.
     */
    public static class NpaLinearLayoutManager extends LinearLayoutManager {
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        public NpaLinearLayoutManager(Context context) {
            super(context);
        }
    }

    public Conversation(Context ctx) {
        super(ctx);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    public Conversation(Context ctx, Fragment frag) {
        super(ctx);
        this.frag = frag;

        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    public Conversation(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    private PPalette palette;

    /**
     * Keeps the palette for later use and, when it is non-null, tints the floating button with the
     * vibrant swatch. If there is no vibrant swatch, it uses the main activity's dark color
     * darkened by the factor .88. The collapsing toolbar and status bar are then updated from the
     * same palette.
     */
    private void adjustColors(final PPalette palette) {
        this.palette = palette;
        if (palette != null) {

            FloatingActionButton ab = (FloatingActionButton) findViewById(R.id.msg);
            TextView view = (TextView) findViewById(R.id.btndelete);

            PPalette.Swatch vibrant = palette.getVibrantSwatch();
            if (vibrant != null) {
                ab.setBackgroundTintList(ColorStateList.valueOf(vibrant.getRgb()));
            } else
                ab.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), .88f)));

            Utils.updateCollapsingToolbarBackground(this, palette, (CollapsingToolbarShadow) findViewById(R.id.collapsing_toolbar));
            Utils.updateStatusbarBackground(this, palette);

        }
    }

    /**
     * Returns the bitmap shown in the current user's header image, or null while no drawable is
     * set; a set drawable must be a BitmapDrawable for the cast to succeed.
     */
    public Bitmap getPaletteBitmap() {
        View v = findViewById(R.id.doubleheader);
        ImageView iv1 = (ImageView) v.findViewById(R.id.header);
        Drawable d = iv1.getDrawable();

        return d == null ? null : ((BitmapDrawable) iv1.getDrawable()).getBitmap();
    }

    /**
     * Performs a reload that was requested earlier through setbUpdateList(true), then clears the
     * flag so the same request runs only once.
     */
    public void checkAndUpdateList() {
        if (bUpdateList) {
            updateList();
            bUpdateList = false;
        }
    }

    /**
     * Gives the message list a vertical layout manager. setHasFixedSize tells RecyclerView that
     * adapter changes do not alter the list's own size.
     */
    public void installListPopupTip() {
        RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
        NpaLinearLayoutManager llm = new NpaLinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(llm);
        list.setHasFixedSize(true);

    }

    /**
     * Inflates the layout into this view, so every findViewById below searches the inflated
     * children. The bottom send bar gets the fragment arguments only when a fragment exists.
     */
    private void initLayout() {

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.conversation, this);
        BottomBarSendControl bb = (BottomBarSendControl) findViewById(R.id.bbarsend);
        // initLayout reads frag's arguments when a fragment is given, so frag must be assigned
        // before it runs. That is why the Fragment constructor sets it first.
        if (frag != null)
            bb.setData(frag.getArguments());
        bb.configureForTipView();
        final SharedPreferences settings = getContext().getSharedPreferences("WutPreferences", 0);
        // Send mode 0 uses the bottom bar and hides the floating button. Any other value hides the
        // bar and leaves the button as the layout defines it. The default mode comes from
        // DataModule when nothing is stored.
        int mode = settings.getInt("sendmode", DataModule.getInstance().getDefaultSendMode());

        if (mode == 0)

        {
            findViewById(R.id.bbarsend).setVisibility(View.VISIBLE);
            findViewById(R.id.msg).setVisibility(View.GONE);
            setFloatingActionButtonVisibility2((FloatingActionButton) findViewById(R.id.msg), View.GONE);


        } else

        {
            findViewById(R.id.bbarsend).setVisibility(View.GONE);
        }

        // The layout manager must be installed before checkListAdapter(null), which starts the
        // first load through updateList.
        installListPopupTip();
        checkListAdapter(null);
    }

    /**
     * A null list starts a load instead of showing anything. A non-null list creates a new adapter
     * when none exists or the current one is empty, and otherwise hands the list to the existing
     * adapter. For example, a first result of 5 messages creates the adapter, and a later result
     * of 6 updates it in place.
     */
    public void checkListAdapter(ArrayList<MessageData> ar) {

        RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

        if (ar != null) {
            if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
                NewCommunicationAdapter adapter = new NewCommunicationAdapter(ar, list, this);
                list.setAdapter(adapter);
            } else {
                NewCommunicationAdapter adapter = (NewCommunicationAdapter) list.getAdapter();
                adapter.updateDataset(ar);
            }
        } else updateList();
    }

    /**
     * Sets the app bar's height, not its width, to a third of the display height: a 1920 pixel
     * display gives 640. It does nothing when the layout has no app bar.
     */
    public void setAppBarWidth() {
        View v = findViewById(R.id.appbar);
        if (v != null)
            v.getLayoutParams().height = DataModule.getInstance().getDiplayHeight() / 3;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs after rotation so that the header height follows the new display height.
        setAppBarWidth();

    }


    /**
     * Posts notifyDataSetChanged to the UI thread, so it can be called from a background thread.
     * The context must be a MainActivity, and an adapter must already be set on the list.
     */
    public void updateDataset() {
        MainActivity act = (MainActivity) getContext();
        final RecyclerView slist = (RecyclerView) findViewById(R.id.healthListView);
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NewCommunicationAdapter adapter = (NewCommunicationAdapter) slist.getAdapter();
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onFinishInflate() {

        final SharedPreferences settings = getContext().getSharedPreferences("WutPreferences", 0);

        init();

        View v = findViewById(R.id.doubleheader);
        ImageView iv1 = (ImageView) v.findViewById(R.id.header);
        ImageView iv2 = (ImageView) v.findViewById(R.id.header2);

        CollapsingToolbarShadow ct = (CollapsingToolbarShadow) findViewById(R.id.collapsing_toolbar);
        // Re-applies the app bar's target elevation on every scroll offset change, so the shadow
        // stays while the bar collapses.
        ct.setOnOffsetChangeListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                ViewCompat.setElevation(appBarLayout, appBarLayout.getTargetElevation());

            }
        });

        ct.setContentScrimColor(ColorUtils.getColorDark((MainActivity) DataModule.getInstance().getMainActivity()));

        ct.setTitle(TU.acc().text(R.string.privatchat));

        final UserData d = DataModule.getInstance().getUser();
        // header shows the current user and header2 shows the conversation partner. The
        // ImageLoaded callback for the current user's id is what starts palette generation.
        DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this, d, 200, 200, iv1);


        // Relies on frag being set; its "userid" and "name" arguments feed the partner's picture
        // and both click handlers below.
        final Bundle b = frag.getArguments();
        UserData otherUser = DataModule.getInstance().getUserHelperUser(getContext(), b.getString("userid"));
        iv2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this, otherUser, 200, 200, iv2);


        // Fab button
        final FloatingActionButton ab = (FloatingActionButton) findViewById(R.id.msg);
        ab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final Bundle data = new Bundle();
                // Mode 3 together with the partner's id and name opens the message fragment for
                // this conversation.
                data.putInt("mode", 3);
                data.putString("userid", b.getString("userid"));
                data.putString("name", b.getString("name"));
                DataModule.getInstance().getMainActivity().switchToFragmentMessage(data, Conversation.this);
            }
        });
        // A fixed green tint that adjustColors replaces once a palette has been generated.
        ab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.abgreen)));

        iv2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle data = new Bundle();
                data.putString("userid", b.getString("userid"));
                data.putString("name", b.getString("name"));
                DataModule.getInstance().getMainActivity().switchToFragmentProfile(data);

            }
        });

        setAppBarWidth();


    }

    @Override
    public void doAnim() {

    }


    @Override
    public void activate() {

        SharedPreferences preferences = getContext().getSharedPreferences("WutPreferences", 0);

        if (getContext() instanceof MainActivity) {
            MainActivity context = (MainActivity) getContext();
        }

        updateList();
    }

    /**
     * Without an anchor, the hidden button is no longer positioned against the app bar. A visible
     * button is anchored to the app bar again.
     */
    public void setFloatingActionButtonVisibility2(FloatingActionButton btn, int vis) {
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) btn.getLayoutParams();

        if (vis == View.VISIBLE) {
            p.setAnchorId(R.id.appbar);
            btn.setVisibility(View.VISIBLE);
        } else {
            p.setAnchorId(View.NO_ID);
            btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle() {
    }

    @Override
    public void init() {

    }

    /**
     * Does nothing without a fragment, because the task reads the fragment's arguments. From
     * Honeycomb on, the task runs on the thread pool, so it does not wait behind other AsyncTasks
     * in the serial queue.
     */
    public void updateList() {

        if (frag == null)
            return;

        // Marks a load as running. This class never clears the flag itself; it changes back only
        // through setRefreshing.
        mIsRefreshing = true;

        LoadConversationAT task = new LoadConversationAT(getContext(), this, frag.getArguments());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        else
            task.execute((Void) null);

    }

    @Override
    public void asyncCallback(AsyncTask task) {
        if (task instanceof ImageLoaded) {

            String imageKey = ((ImageLoaded) task).imageKey;
            // Only the current user's image drives the palette. The partner's image loading in
            // header2 is ignored here.
            if (imageKey.equals(DataModule.getInstance().getUser().getId())) {
                Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette swatch) {
                        // Skips recoloring when the view is no longer on screen by the time the
                        // asynchronous palette is ready.
                        if (isShown())
                            adjustColors(PPalette.createFromPalette(getContext(), swatch, 0));
                    }
                };

                Bitmap bit = getPaletteBitmap();
                // A missing or recycled bitmap cannot be read, so no palette is generated in that
                // case.
                if (bit != null && !bit.isRecycled())
                    Palette.from(bit).generate(paletteListener);
            }
        }
        if (task instanceof LoadConversationAT) {

            // The loaded messages go through checkListAdapter, which creates or updates the
            // adapter.
            checkListAdapter(((LoadConversationAT) task).getAdapter());

        } else if (task instanceof DeleteMessageAT) {

            updateList();
        }

        // Checked separately from the chain above. After a send it reloads the conversation and
        // clears the bottom bar's input state.
        if (task instanceof SendMessageAT) {
            updateList();
            View v = findViewById(R.id.bbarsend);
            if (v != null) ((BottomBarSendControl) v).reset();
        }

    }

    @Override
    public void deactivate() {

    }

    public boolean isbUpdateList() {
        return bUpdateList;
    }

    public void setbUpdateList(boolean bUpdateList) {
        this.bUpdateList = bUpdateList;
    }

    public boolean isRefreshing()

    {
        return mIsRefreshing;
    }


    public void setRefreshing(boolean mIsRefreshing)

    {
        this.mIsRefreshing = mIsRefreshing;
    }

    public SwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }

    public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {


    }

    @Override
    public void onRefresh() {
    }

}
