/*
 * Shows a collapsing-toolbar screen with a user header image, an info button and a RecyclerView
 * list, and recolours itself from the header image. Every constructor inflates R.layout.smokypedia
 * and hides a tinted progress bar. onFinishInflate wires the toolbar, the button and the header,
 * then asks DataModule to load the user's bitmap into the header. When asyncCallback receives an
 * ImageLoaded task, it generates a Palette from that bitmap in the background. paletteListener
 * passes the result to adjustColors, which tints the button, toolbar and status bar and keeps the
 * palette for later updateStatusBar calls. Refresh requests, challenge-status updates and
 * checkAndUpdateList all go through updateList.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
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
import android.widget.ProgressBar;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadChallengesAT;
import org.lanririx.breathe.at.MyRefreshableView;
import org.lanririx.breathe.at.UpdateChallengeStatusAT;
import org.lanririx.breathe.data.ChallengesAdapter;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class Smokypedia extends LinearLayout implements FlippableView, SwipeRefreshLayout.OnRefreshListener, MyRefreshableView {

    static String filter;
    Fragment frag;
    private SwipeRefreshLayout swipeLayout;
    private PPalette palette;
    /**
     * Palette.generate delivers its result here on the main thread, where the platform Palette is
     * converted into a PPalette before the view is recoloured.
     */
    Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
        @Override
        public void onGenerated(Palette palette) {
            adjustColors(PPalette.createFromPalette(getContext(), palette, 0));
        }
    };
    /**
     * Held only behind the isbUpdateList and setbUpdateList accessors.
     */
    private boolean bUpdateList = false;

    public Smokypedia(Context ctx) {
        super(ctx);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    /**
     * Only this constructor sets frag; onFinishInflate tolerates it being unset.
     */
    public Smokypedia(Context ctx, Fragment f) {
        super(ctx);
        this.frag = f;
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    public Smokypedia(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    /**
     * Delegates straight to updateList, with no condition.
     */
    public void checkAndUpdateList() {
        updateList();
    }


    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.smokypedia, this);


        // The spinner's indeterminate drawable is recoloured with the dark colour. SRC_ATOP keeps
        // the drawable's own alpha shape while replacing its colour. The bar is then hidden until
        // something else shows it.
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
        pb.getIndeterminateDrawable().setColorFilter(ColorUtils.getColorDark(getContext()), PorterDuff.Mode.SRC_ATOP);

        pb.setVisibility(GONE);
    }

    public void setAppBarWidth() {
        View v = findViewById(R.id.appbar);
        if (v != null) {
            v.getLayoutParams().height = DataModule.getInstance().getDiplayHeight() / 3;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setAppBarWidth();
    }

    @Override
    public void onFinishInflate() {


        getContext().getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
        init();

        View v = findViewById(R.id.doubleheader);
        ImageView iv1 = (ImageView) v.findViewById(R.id.header);
        ImageView iv2 = (ImageView) v.findViewById(R.id.header2);


        FloatingActionButton ab = (FloatingActionButton) findViewById(R.id.ab);
        ab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showSmokypediaInfo(getContext());

            }
        });


        // The cast requires collapsing_toolbar to be a CollapsingToolbarShadow. The listener
        // reapplies the app bar's target elevation on every scroll offset change.
        final CollapsingToolbarShadow ct = (CollapsingToolbarShadow) findViewById(R.id.collapsing_toolbar);


        ct.setOnOffsetChangeListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                ViewCompat.setElevation(appBarLayout, appBarLayout.getTargetElevation());
            }
        });


        // Only the first header image stays visible.
        iv2.setVisibility(GONE);
        // Background and scrim get the same dark colour, so collapsing the toolbar brings no
        // colour jump.
        ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
        ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
        ct.setTitle(TU.acc().text(R.string.smokypedia));
        UserData d = DataModule.getInstance().getUser();
        // Requests a 200x200 image into iv1, with nousergross as the fallback resource, and passes
        // this view along. asyncCallback handles an ImageLoaded task by reading iv1's bitmap.
        DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this, d, 200, 200, iv1, R.drawable.nousergross);
        // Skipped when the view was built without a fragment.
        if (frag != null) frag.getArguments();
        iv2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {


            }
        });


        // Sizes the app bar once everything above has been wired, the same way
        // onConfigurationChanged does later.
        setAppBarWidth();

        ct.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        ct.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);


    }


    public void tintWidget(View v, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(v.getBackground());

        DrawableCompat.setTint(wrappedDrawable, color);
        v.setBackgroundDrawable(wrappedDrawable);
    }

    @Override
    public void doAnim() {


    }

    /**
     * Forces the app bar fully open. The behavior's offset is set to 0, then it is fed a nested
     * pre-scroll of dy 1 with a null target and a throwaway consumed array. If no Behavior is
     * attached, nothing happens.
     */
    public void expandToolbar() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) findViewById(R.id.appbar)
                .getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params
                .getBehavior();

        if (behavior != null) {
            behavior.setTopAndBottomOffset(0);
            behavior.onNestedPreScroll((CoordinatorLayout) findViewById(R.id.back),
                    (AppBarLayout) findViewById(R.id.appbar),
                    null, 0, 1, new int[2]);

        }
    }

    @Override
    public void activate() {
        getContext().getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);

        if (getContext() instanceof MainActivity) {
            MainActivity context = (MainActivity) getContext();
        }


        RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

        // A new vertical layout manager replaces the previous one on every activation.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);


        // The list is reloaded only while DataModule's archive adapter is empty, so repeated
        // activations with data already present skip the reload.
        if (DataModule.getInstance().getArchiveAdapter().size() == 0) {
            updateList();
        }

    }


    /**
     * Only View.VISIBLE anchors the button to the app bar and shows it. Any other value, including
     * INVISIBLE, clears the anchor with -1 and sets GONE, so the anchor no longer drives its
     * position while it is hidden.
     */
    public void setFloatingActionButtonVisibility2(FloatingActionButton btn, int v) {
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) btn.getLayoutParams();

        if (v == View.VISIBLE) {
            p.setAnchorId(R.id.appbar);
            btn.setVisibility(VISIBLE);
        } else {
            p.setAnchorId(-1);
            btn.setVisibility(GONE);
        }
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void init() {

    }

    public void updateList() {

    }

    @Override
    public void asyncCallback(AsyncTask at) {
        if (at instanceof ImageLoaded) {

            Bitmap bit = getPaletteBitmap();
            // Palette cannot read a missing or recycled bitmap, so both cases end here without
            // recolouring. generate then runs in the background and reports to paletteListener.
            if (bit == null || bit.isRecycled()) return;
            Palette.from(bit).generate(paletteListener);

        } else if (at instanceof LoadChallengesAT) {

        } else if (at instanceof UpdateChallengeStatusAT) {
            // A finished challenge-status update triggers a reload of the list.
            updateList();

        }
    }

    private void scrollMyListViewToBottom() {

    }


    @Override
    public void deactivate() {

    }


    /**
     * The swipe layout is supplied from outside through setSwipeLayout and is null until then.
     */
    @Override
    public SwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }


    @Override
    public void setSwipeLayout(SwipeRefreshLayout srl) {
        this.swipeLayout = srl;
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh takes the same reload path as every other trigger.
        updateList();

    }

    public boolean isbUpdateList() {
        return bUpdateList;
    }

    public void setbUpdateList(boolean bUpdateList) {
        this.bUpdateList = bUpdateList;
    }


    /**
     * Posting defers the refresh to the list's UI-thread queue. The cast requires the adapter to
     * be a ChallengesAdapter, and a null adapter throws inside the runnable.
     */
    public void repaintList() {


        final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
        list.post(new Runnable() {
            @Override
            public void run() {
                ChallengesAdapter ad = (ChallengesAdapter) list.getAdapter();
                ad.notifyDataSetChanged();
            }
        });


    }

    /**
     * Returns null when iv1 has no drawable yet; otherwise it assumes a BitmapDrawable.
     */
    public Bitmap getPaletteBitmap() {
        View v = findViewById(R.id.doubleheader);
        ImageView iv1 = (ImageView) v.findViewById(R.id.header);
        Drawable d = iv1.getDrawable();
        if (d == null) return null;
        Bitmap bit = ((BitmapDrawable) iv1.getDrawable()).getBitmap();
        return bit;
    }

    /**
     * The palette must not be null, because swatches are read from it directly. It is stored so
     * that updateStatusBar can reuse it later.
     */
    public void adjustColors(PPalette palette) {


        this.palette = palette;
        FloatingActionButton ab = (FloatingActionButton) findViewById(R.id.ab);
        final CollapsingToolbarLayout ct = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        PPalette.Swatch swatch2 = palette.getVibrantSwatch();

        // The vibrant swatch colours the button. Without one, the dark colour darkened by factor
        // 0.88 is used instead.
        if (swatch2 != null) {
            ab.setBackgroundTintList(ColorStateList.valueOf(swatch2.getRgb()));

        } else {
            ab.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 0.88f)));
        }
        swatch2 = palette.getLightMutedSwatch();

        this.palette = palette;


        // Colouring of the toolbar and status bar is delegated to Utils, with this view and the
        // same palette.
        Utils.updateCollapsingToolbarBackground(this, palette, ct);
        Utils.updateStatusbarBackground(this, palette);

    }


    /**
     * Prefers the muted swatch, then the light muted one, each darkened by factor 0.85. A null
     * palette or missing swatches fall through to the default setStatusBarColor(). For example, a
     * palette with only a light muted swatch gives that colour darkened.
     */
    public void updateStatusBar() {
        if (palette != null) {
            PPalette.Swatch swatch3 = palette.getLightMutedSwatch();
            PPalette.Swatch swatch4 = palette.getMutedSwatch();

            if (swatch4 != null) {
                DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(swatch4.getRgb(), 0.85f));

                return;
            }

            if (swatch3 != null) {
                DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(swatch3.getRgb(), 0.85f));
                return;
            }
        }

        DataModule.getInstance().getMainActivity().setStatusBarColor();
    }


}
