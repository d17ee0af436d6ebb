/*
 * Shows the detail screen for one tip: a header picture, a collapsing toolbar, a rating bar,
 * favourite and message buttons and a comment list. initLayout inflates the layout and uses the
 * stored send mode to choose between a bottom send bar and a message button. onFinishInflate then
 * reads the fragment's argument Bundle and wires the click handlers, and activate installs the
 * list adapter and calls updateTip. Every background task reports back through asyncCallback,
 * which picks the task's class and updates favourite state, rating, title, subtitle or colors, or
 * starts another refresh. The argument Bundle is shared state: the rating value and the scroll
 * mode are written into it and read back later.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.SubtitleCollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import org.lanririx.breathe.CommentAsyncTask;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.at.AddFavAT;
import org.lanririx.breathe.at.CreateCommentOldAT;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadTipDetailAT;
import org.lanririx.breathe.at.MyRefreshableView;
import org.lanririx.breathe.at.RateTipAT;
import org.lanririx.breathe.at.RemoveFavAT;
import org.lanririx.breathe.at.SendMessageAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewTipAdapter;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.SelectionAdapter;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

public class NewDetail extends LinearLayout implements FlippableView, SwipeRefreshLayout.OnRefreshListener, MyRefreshableView {
    private SwipeRefreshLayout swipeLayout;
    private FloatingActionButton btnfav;
    private boolean isFav;
    private RatingBar bar;
    /**
     * Receives the asynchronously generated Palette, wraps it with PPalette.createFromPalette and
     * passes it to adjustColors, so the colors change only after generation finishes.
     */
    Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
        public void onGenerated(Palette palette) {
            adjustColors(PPalette.createFromPalette(getContext(), palette, 0));
        }
    };
    private PPalette palette;
    /**
     * "1" when the user has already rated this tip. refreshSingleTip sets it from the third field
     * of the detail string, setHasRated sets it, and rate() checks it before it opens the dialog.
     */
    private String rated = "0";
    /**
     * Rating count taken from the detail string; the value "0" makes refreshSingleTip use 2.5
     * instead of the average.
     */
    private String cnt;
    private ImageView profilePic;
    /**
     * Scroll mode copied from the argument Bundle; it holds SCROLL_TIPP (10) or
     * SCROLL_NEUESTERBEITRAG (11).
     */
    private int scrollMode = SCROLL_TIPP;
    public final static int SCROLL_TIPP = 10;
    public final static int SCROLL_NEUESTERBEITRAG = 11;
    /**
     * View that opened this one. When it is a BasicListView, favourite and rating changes set its
     * update flag so that it reloads later.
     */
    private FlippableView prevView;

    /**
     * Deferred refresh flag; checkAndUpdateList consumes it.
     */
    private boolean bUpdateList = false;

    Fragment frag;

    /**
     * Only this constructor stores frag and prevView; the other two leave frag null, and every
     * method that reads frag.getArguments() needs a fragment set here.
     */
    public NewDetail(Context ctx, Fragment frag, FlippableView prevView) {
        super(ctx);
        this.frag = frag;
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        this.setPrevView(prevView);
        initLayout();
    }

    public NewDetail(Context ctx) {
        super(ctx);
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    public NewDetail(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    /**
     * Returns the bitmap of the header image inside the double header. The drawable is cast to
     * BitmapDrawable, so any other drawable type throws ClassCastException.
     */
    public Bitmap getPaletteBitmap() {
        View v = findViewById(R.id.doubleheader);
        ImageView iv1 = (ImageView) v.findViewById(R.id.header);
        return ((BitmapDrawable) iv1.getDrawable()).getBitmap();
    }

    /**
     * Maps palette swatches onto the widgets. The vibrant swatch tints the message button, the
     * muted swatch colors the toolbar background, its scrim and the fast-scroll thumb and popup,
     * and the light muted swatch, darkened by 0.85, tints the favourite button. Each missing
     * swatch falls back to a theme or resource color.
     */
    public void adjustColors(PPalette palette) {
        FloatingActionButton abrotate = (FloatingActionButton) findViewById(R.id.btnfav);
        FloatingActionButton abprefs = (FloatingActionButton) findViewById(R.id.msg);
        SubtitleCollapsingToolbarLayout ct = (SubtitleCollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        BottomBarSendControl bottomar = (BottomBarSendControl) findViewById(R.id.bbarsend);
        FastScrollRecyclerView recyclerView = (FastScrollRecyclerView) findViewById(R.id.healthListView);
        // The bottom bar is recolored even when it is hidden, because it stays in the layout in
        // every send mode.
        bottomar.adjustColors(palette);

        PPalette.Swatch swatch2 = palette.getVibrantSwatch();
        if (swatch2 != null) {
            abprefs.setBackgroundTintList(ColorStateList.valueOf(swatch2.getRgb()));
        } else {
            // With no vibrant swatch, the theme's dark color is darkened by a factor of 0.88.
            abprefs.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(
                    DataModule.getInstance().getMainActivity()), 0.88f)));
        }

        PPalette.Swatch swatch3 = palette.getMutedSwatch();
        if (swatch3 != null) {
            ct.setBackgroundColor(swatch3.getRgb());
            ct.setContentScrimColor(swatch3.getRgb());
            recyclerView.setThumbColor(swatch3.getRgb());
            recyclerView.setPopupBgColor(swatch3.getRgb());
        } else {
            ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
            ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
            recyclerView.setThumbColor(getResources().getColor(R.color.gray));
            recyclerView.setPopupBgColor(getResources().getColor(R.color.gray));
        }

        PPalette.Swatch swatch5 = palette.getLightMutedSwatch();
        if (swatch5 != null) {
            abrotate.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(swatch5.getRgb(), 0.85f)));
        } else {
            abrotate.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.abgreen)));
        }
        // The palette is kept so updateStatusBar can be run again later without generating a new
        // one.
        this.palette = palette;
        updateStatusBar();
    }

    /**
     * Chooses the status bar color in order of priority: muted swatch, then light muted swatch,
     * both darkened by 0.85, then the activity's default. With no palette yet, the default is
     * used.
     */
    public void updateStatusBar() {
        if (palette != null) {
            PPalette.Swatch swatch4 = palette.getMutedSwatch();
            PPalette.Swatch swatch3 = palette.getLightMutedSwatch();
            if (swatch4 != null) {
                DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(swatch4.getRgb(), 0.85f));
            } else if (swatch3 != null) {
                DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(swatch3.getRgb(), 0.85f));
            } else {
                DataModule.getInstance().getMainActivity().setStatusBarColor();
            }
        } else {
            DataModule.getInstance().getMainActivity().setStatusBarColor();
        }
    }

    public boolean isbUpdateList() {
        return bUpdateList;
    }

    public void setbUpdateList(boolean bUpdateList) {
        this.bUpdateList = bUpdateList;
    }

    /**
     * Runs updateTip at most once for each time the flag is set, then clears the flag.
     */
    public void checkAndUpdateList() {
        if (bUpdateList) {
            updateTip();
            bUpdateList = false;
        }
    }

    /**
     * Sets the app bar's height, not its width, to a third of the display height; for example,
     * 1920 gives 640. Nothing happens if the app bar is missing.
     */
    public void setAppBarWidth() {
        View v = this.findViewById(R.id.appbar);
        if (v != null) {
            v.getLayoutParams().height = (int) (DataModule.getInstance().getDiplayHeight() / 3);
        }
    }

    /**
     * Resizes the app bar against the display height reported after the configuration change, such
     * as a rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setAppBarWidth();
    }

    /**
     * Inflates the layout into this view, then reads "sendmode", falling back to the app default.
     * Mode 0 shows the bottom send bar and removes the message button; any other mode hides the
     * bottom bar and keeps the button.
     */
    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.detailnew, this);
        SharedPreferences settings = getContext().getSharedPreferences("WutPreferences", 0);
        int mode = settings.getInt("sendmode", DataModule.getInstance().getDefaultSendMode());
        if (mode == 0) {
            BottomBarSendControl ctrl = (BottomBarSendControl) findViewById(R.id.bbarsend);
            ctrl.setVisibility(View.VISIBLE);
            ctrl.configureForTipView();
            findViewById(R.id.msg).setVisibility(View.GONE);
            // The button's anchor is cleared as well as its visibility, because the support
            // FloatingActionButton behavior shows and hides anchored buttons when the app bar
            // scrolls and would otherwise bring it back.
            setFloatingActionButtonVisibility2((FloatingActionButton) findViewById(R.id.msg), View.GONE);
        } else {
            findViewById(R.id.bbarsend).setVisibility(View.GONE);
        }
    }

    /**
     * Requires frag and its arguments: "scrollMode", "singleName", "userid", "name", "id" and
     * optionally "val". Fills the title template by replacing "#_id_" with singleName, or with an
     * empty string when there are no arguments, and loads the profile picture at 200 by 200.
     */
    public void onFinishInflate() {
        getContext().getSharedPreferences("WutPreferences", 0);
        init();
        scrollMode = frag.getArguments().getInt("scrollMode");
        View v = this.findViewById(R.id.doubleheader);
        profilePic = (ImageView) v.findViewById(R.id.header);
        SubtitleCollapsingToolbarLayout ct = (SubtitleCollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
        ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
        final Bundle b = frag.getArguments();
        String text = TU.acc().text(R.string.tippansicht);
        if (b != null) {
            text = text.replace("#_id_", b.getString("singleName", ""));
        } else {
            text = text.replace("#_id_", "");
        }

        setAppBarWidth();
        ct.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        ct.setExpandedSubtitleTextAppearance(R.style.ExpandedAppBar);
        ct.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        ct.setTitle(text);
        ct.setSubtitle("");

        UserData otherUser = DataModule.getInstance().getUserHelperUser(getContext(), b.getString("userid"));
        profilePic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this, otherUser, 200, 200, profilePic);
        profilePic.setOnClickListener(new OnClickListener() {
            // Tapping the picture opens the profile of the tip's author, using userid and name.
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("userid", b.getString("userid"));
                data.putString("name", b.getString("name"));
                DataModule.getInstance().getMainActivity().switchToFragmentProfile(data);
            }
        });


        FloatingActionButton ab = (FloatingActionButton) findViewById(R.id.msg);
        ab.setOnClickListener(new OnClickListener() {
            // Opens the message screen in mode 2 and passes the tip id, so the message is tied to
            // this tip.
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putInt("mode", 2);
                data.putString("userid", b.getString("userid"));
                data.putString("name", b.getString("name"));
                data.putString("tipid", b.getString("id"));
                DataModule.getInstance().getMainActivity().switchToFragmentMessage(data, NewDetail.this);
            }
        });

        TextView view = (TextView) findViewById(R.id.editnachricht);

        btnfav = (FloatingActionButton) findViewById(R.id.btnfav);
        btnfav.setOnClickListener(new OnClickListener() {
            // Users who are not logged in get a dialog instead. Otherwise the button is disabled,
            // but left visible, until the task result reaches evaluateTipFav, which enables it
            // again; this blocks repeated taps while a request is running.
            public void onClick(View v) {
                if (!DataModule.getInstance().getUser().isLoggedIn()) {
                    Utils.showNoValidUserDlg(getContext());
                } else {
                    setFloatingActionButtonVisibility(btnfav, View.GONE);
                    if (!isFav) {
                        addToFav();
                    } else {
                        removeFav();
                    }
                }
            }
        });

        bar = (RatingBar) findViewById(R.id.ratingBar);
        // getFloat returns 0 when "val" is missing; any exception is ignored and the bar keeps its
        // current rating.
        try {
            bar.setRating(frag.getArguments().getFloat("val"));
        } catch (Exception ex) {
        }
    }

    /**
     * Really shows or hides the button. Showing anchors it to the app bar; hiding disables it and
     * removes the anchor. setLayoutParams must run last so the anchor change takes effect.
     */
    public void setFloatingActionButtonVisibility2(FloatingActionButton btn, int vis) {
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) btn.getLayoutParams();
        if (vis == View.VISIBLE) {
            btn.setClickable(true);
            btn.setEnabled(true);
            p.setAnchorId(R.id.appbar);
            btn.setVisibility(vis);
        } else {
            btn.setClickable(false);
            btn.setEnabled(false);
            btn.setVisibility(View.GONE);
            p.setAnchorId(View.NO_ID);
        }
        btn.setLayoutParams(p);
    }

    /**
     * Changes only clickable and enabled; the button's visibility stays as it is.
     */
    public void setFloatingActionButtonVisibility(FloatingActionButton btn, int vis) {
        if (vis == View.VISIBLE) {
            btn.setClickable(true);
            btn.setEnabled(true);
        } else {
            btn.setClickable(false);
            btn.setEnabled(false);
        }
    }

    public void doAnim() {
    }

    /**
     * Must run before updateList or scrollListToPosition, which cast the list's adapter to
     * NewTipAdapter. It sets a vertical layout manager and an adapter that wraps DataModule's
     * listed comments adapter, then starts loading through updateTip.
     */
    public void activate() {
        SharedPreferences settings = getContext().getSharedPreferences("WutPreferences", 0);
        MainActivity context = null;
        if (getContext() instanceof MainActivity) {
            context = (MainActivity) getContext();
        }
        RecyclerView list = (RecyclerView) this.findViewById(R.id.healthListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        NewTipAdapter adapter = new NewTipAdapter(null, DataModule.getInstance().getListedCommentsAdapter(), 1, list);
        list.setAdapter(adapter);
        adapter.setFlippableView(this);
        updateTip();
    }

    public void setTitle() {
    }

    public void init() {
    }

    /**
     * Writes to the argument Bundle, not the field; scrollListToPosition copies it into the field
     * later.
     */
    public void setScrollMode(int scrollMode) {
        frag.getArguments().putInt("scrollMode", scrollMode);
    }

    /**
     * Loads comments through CommentAsyncTask into the current adapter. From API 11 on, the thread
     * pool executor is used because plain execute() is serial there, and this task should run
     * alongside the detail task.
     */
    public void updateList() {
        RecyclerView list = (RecyclerView) this.findViewById(R.id.healthListView);
        NewTipAdapter ad = (NewTipAdapter) list.getAdapter();
        CommentAsyncTask task = new CommentAsyncTask(getContext(), this, ad, frag.getArguments());
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    /**
     * Posts to the list's queue, so the adapter refresh runs on the UI thread after the current
     * pass. The scroll mode is then read again from the Bundle.
     */
    public void scrollListToPosition() {
        final RecyclerView list = (RecyclerView) this.findViewById(R.id.healthListView);
        list.post(new Runnable() {
            @Override
            public void run() {
                NewTipAdapter ad = (NewTipAdapter) list.getAdapter();
                ad.notifyDataSetChanged();
                scrollMode = frag.getArguments().getInt("scrollMode");
                if (scrollMode == SCROLL_TIPP) {
                } else if (scrollMode == SCROLL_NEUESTERBEITRAG) {
                    if (ad.getItemCount() > 1) {
                    }
                }
            }
        });
    }

    /**
     * Single result handler for every task this view starts. The ImageLoaded check is a separate
     * if, ahead of the else-if chain that branches on the task type.
     */
    public void asyncCallback(AsyncTask task) {
        if (task instanceof ImageLoaded) {
            Bitmap bit = getPaletteBitmap();
            // A recycled bitmap cannot be read, so no palette is generated from it.
            if (bit != null && bit.isRecycled() == false)
                Palette.from(bit).generate(paletteListener);
        }
        if (task instanceof CommentAsyncTask) {
            scrollListToPosition();
        } else if (task instanceof SendMessageAT
                || task instanceof CreateCommentOldAT) {
            // After a message or comment is sent, both the tip and its comments are reloaded and
            // the bottom bar's input is reset.
            updateTip();
            BottomBarSendControl bottomar = (BottomBarSendControl) findViewById(R.id.bbarsend);
            if (bottomar != null) {
                bottomar.reset();
            }
        } else if (task instanceof LoadTipDetailAT) {
            // Any failure while the detail result is applied is swallowed, and whatever widgets
            // were already updated keep their new values.
            try {
                UserData ud = ((LoadTipDetailAT) task).getUserData();
                evaluateTipFav(ud.getIsFavStr());
                evaluteSingleTip(ud.getSingleTipStr());
                evaluateUserDetails();

                // The gold button is shown only for pro users and is removed entirely otherwise.
                FloatingActionButton ab = (FloatingActionButton) findViewById(R.id.gold);
                if (ud.isPro()) {
                    setFloatingActionButtonVisibility2(ab, View.VISIBLE);
                    Utils.setUpGoldFloatingActionButton(this, ab, getContext());
                } else {
                    setFloatingActionButtonVisibility2(ab, View.GONE);
                }

                SubtitleCollapsingToolbarLayout ct = (SubtitleCollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
                ct.setTitle(TU.acc().text(R.string.tippansicht).replace("#_id_", ud.getName()));
                FastScrollRecyclerView recyclerView = (FastScrollRecyclerView) findViewById(R.id.healthListView);
                // The subtitle count is one less than the adapter's item count, so 5 items show 4
                // and fewer than 2 items show no subtitle. It uses whatever count the adapter
                // holds when this result arrives, because the comment task runs at the same time.
                if (recyclerView.getAdapter().getItemCount() >= 2) {
                    ct.setSubtitle((recyclerView.getAdapter().getItemCount() - 1) + " " + TU.acc().text(R.string.countcommentare));
                } else {
                    ct.setSubtitle("");
                }
            } catch (Exception ex) {

            }

        } else if (task instanceof AddFavAT) {
            // Marks the list that opened this view for a reload, then shows the new favourite
            // state without another request.
            if (getPrevView() != null && getPrevView() instanceof BasicListView) {
                ((BasicListView) getPrevView()).setbUpdateList(true);
            }
            evaluateTipFav("1");
        } else if (task instanceof RemoveFavAT) {
            if (getPrevView() != null && getPrevView() instanceof BasicListView) {
                ((BasicListView) getPrevView()).setbUpdateList(true);
            }
            evaluateTipFav("0");
        } else if (task instanceof RateTipAT) {
            if (getPrevView() != null && getPrevView() instanceof BasicListView) {
                ((BasicListView) getPrevView()).setbUpdateList(true);
            }
            // Reloads the tip so the new average and the already-rated flag come from the server.
            updateTip();
        }
    }

    /**
     * Loads the profile picture again, at 150 by 150. The string concatenation turns a missing
     * userid into the text "null".
     */
    private void evaluateUserDetails() {
        UserData d = DataModule.getInstance().getUserHelperUser(getContext(),
                "" + frag.getArguments().getString("userid"));
        DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this, d, 150, 150, profilePic);
    }

    /**
     * Parses the favourite flag after removing newlines: "1\n" counts as a favourite, while "0",
     * negative numbers, an empty string and unparsable text do not. The button is then enabled
     * again and its icon updated.
     */
    private void evaluateTipFav(String result) {
        MainActivity context = (MainActivity) getContext();
        boolean bresult = false;
        if (result.length() > 0) {
            try {
                if (Integer.parseInt(result.replace("\n", "")) > 0) {
                    bresult = true;
                } else {
                    bresult = false;
                }
            } catch (Exception ex) {

            }
        }
        isFav = bresult;
        setFloatingActionButtonVisibility(btnfav, View.VISIBLE);
        if (isFav) {
            btnfav.setImageDrawable(getContext().getResources().getDrawable(R.drawable.favneu));
        } else {
            btnfav.setImageDrawable(getContext().getResources().getDrawable(R.drawable.fav_w));
        }
    }

    /**
     * Parsing errors, such as a first line with fewer than four fields, are logged instead of
     * thrown, so the rest of the detail callback still runs.
     */
    private void evaluteSingleTip(String result) {
        try {
            refreshSingleTip(result);
            MainActivity context = (MainActivity) getContext();
        } catch (Exception e) {
            Log.e("Detail->AsyncCallback ", e.toString());
        }
    }

    /**
     * Example: "3.5;4;0;7" gives average 3.5, count "4", rated "0" and comment count "7", so "val"
     * becomes 3.5. A count of "0" stores 2.5 whatever the average is. A non-numeric average throws
     * NumberFormatException.
     */
    private void refreshSingleTip(String result) {
        // first line: average rating;rating count;already rated flag;comment count
        String[] values = result.split("\n")[0].split(";");
        cnt = values[1].trim();
        String commentcount = values[3].trim();
        String avgrates = values[0].trim();
        rated = values[2].trim();

        String str = TU.acc().text(R.string.commentcount);
        str = str.replace("_count_", commentcount);
        if (cnt.equals("0")) {
            frag.getArguments().putFloat("val", 2.5f);
        } else {
            frag.getArguments().putFloat("val", (float) Double.parseDouble(avgrates));
        }

        try {
            bar = (RatingBar) findViewById(R.id.ratingBar);
            bar.setRating(frag.getArguments().getFloat("val"));
        } catch (Exception ex) {
        }
    }

    private void scrollMyListViewToBottom() {
    }

    public void deactivate() {
    }

    public SwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }

    public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        updateList();
    }

    /**
     * Starts the detail task and then the comment task, both on the thread pool from API 11 on, so
     * their callbacks can arrive in either order. The string concatenation turns a missing userid
     * into "null".
     */
    public void updateTip() {
        Bundle b = frag.getArguments();
        LoadTipDetailAT task2 = new LoadTipDetailAT(getContext(), this,
                DataModule.getInstance().getUserHelperUser(getContext(), "" + b.getString("userid"), true), b.getString("id"));
        if (Build.VERSION.SDK_INT >= 11)
            task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        else
            task2.execute((Void) null);
        updateList();
    }

    /**
     * Sends the favourite request for the tip in "id"; asyncCallback handles the result through
     * the AddFavAT branch.
     */
    public void addToFav() {
        AddFavAT task = new AddFavAT(getContext(), this, frag.getArguments().getString("id"));
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        else
            task.execute((Void) null);
    }

    /**
     * Counterpart of addToFav; its result goes through the RemoveFavAT branch and clears the
     * favourite state.
     */
    public void removeFav() {
        RemoveFavAT task = new RemoveFavAT(getContext(), this, frag.getArguments().getString("id"));
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        else
            task.execute((Void) null);
    }

    /**
     * If the tip is already rated, only a message is produced. Otherwise a TipData with the
     * current rating and tip id goes to the rating dialog, and the scroll mode is set back to
     * SCROLL_TIPP first.
     */
    public void rate() {
        if (rated.equals("1")) {
            Toast.makeText(getContext(), TU.acc().text(R.string.bereits_bewertet), 1);
        } else {
            TipData t = new TipData();
            t.strRating = "";
            t.content = "";
            t.dd = frag.getArguments().getFloat("val");
            t.index = frag.getArguments().getString("id");
            setScrollMode(SCROLL_TIPP);
            Utils.showRateTipDlg(DataModule.getInstance().getMainActivity(), t, this);
        }
    }

    /**
     * Builds the share data from the name, text, id and userid arguments; a userid that does not
     * parse leaves the TipData default. It then offers a single-choice dialog of sharing targets.
     */
    public void share() {
        ArrayList<Item> items = new ArrayList<Item>();
        final TipData t = new TipData();
        t.setUserName(frag.getArguments().getString("name"));
        t.setContent(frag.getArguments().getString("text"));

        try {
            t.index = frag.getArguments().getString("id");
            t.userid = Integer.parseInt(frag.getArguments().getString("userid"));
        } catch (Exception ex) {

        }

        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
        }
        items.add(new SelectionData(TU.acc().text(R.string.community), R.drawable.abtip));
        items.add(new SelectionData(TU.acc().text(R.string.andere), R.drawable.share));

        SelectionAdapter adapter = new SelectionAdapter(getContext(), items);
        final CDSingleChoiceDialog dia = DialogMaker.createSingleChoiceDialog(getContext(), adapter,
                TU.acc().text(R.string.status_teilen));
        dia.getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Entries are matched by comparing their text with localized strings, so each added
            // entry must use exactly the same string. The dialog closes after any tap.
            public void onItemClick(AdapterView<?> parent, View clickedView, int pos, long id) {
                SelectionData item = (SelectionData) dia.getList().getItemAtPosition(pos);
                if (item.getDistance().equals(TU.acc().text(R.string.fb_pin))) {
                    Utils.shareFacebookTipp(t, DataModule.getInstance().getMainActivity());
                } else if (item.getDistance().equals(TU.acc().text(R.string.twittertweet))) {
                    Utils.shareTwitterTipp(t, DataModule.getInstance().getMainActivity());
                } else if (item.getDistance().equals(TU.acc().text(R.string.andere))) {
                    Utils.showShareOtherButFacebookInfoBefore(Utils.createStatusString(t), DataModule.getInstance()
                            .getMainActivity());
                } else if (item.getDistance().equals(TU.acc().text(R.string.community))) {
                    Utils.shareOtherCommunityTipp(t, DataModule.getInstance().getMainActivity());
                }
                dia.close();

            }
        });
        dia.show();
        dia.setCancelable(true);
    }

    /**
     * The argument is ignored and the flag is always set to "1"; the next refreshSingleTip
     * overwrites it with the server's value.
     */
    public void setHasRated(String value) {
        rated = "1";
    }

    public FlippableView getPrevView() {
        return prevView;
    }

    public void setPrevView(FlippableView prevView) {
        this.prevView = prevView;
    }
}
