/*
 * Builds a challenge detail screen from a collapsing toolbar with a header image, a tab strip and
 * a ViewPager whose pages come from a ChallengePageAdapter built on the owning fragment's
 * arguments. Once Glide shows the header image, a Palette is generated from its bitmap in the
 * background. adjustColors then spreads the resulting swatches over the headers, the tab strip,
 * the toolbar, the adapter's pages and the activity's status bar, and keeps the palette for later
 * status-bar updates. initLayout registers the view as DataModule's current flippable view before
 * inflating. Tapping the header either opens login or switches the activity to another fragment.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadTipsAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.VeryNewLoginActivity;
import org.lanririx.breathe.widget.ChallengePageAdapter;

public class ChallengeDetailBasePage extends LinearLayout implements FlippableView {

    private ViewPager mPager;
    public TextView relapses;
    public ImageView reButton;
    public Button tip;
    private PPalette palette;


    public LinearLayout mainLayout;
    private ChallengePageAdapter adapter;

    /**
     * Palette delivers its result here once generation finishes. The result is wrapped by
     * PPalette.createFromPalette, with 1 as its last argument, before any colors are applied.
     */
    Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {

        public void onGenerated(Palette palette) {
            adjustColors(PPalette.createFromPalette(getContext(), palette, 1));
        }


    };
    private Fragment frag;
    private ViewPager.OnPageChangeListener opcl;


    public ChallengeDetailBasePage(Context ctx) {
        super(ctx);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    @Override
    public void deactivate() {

    }

    ;

    public ChallengeDetailBasePage(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    /**
     * Used when the page belongs to a fragment; onFinishInflate needs frag to hand the fragment's
     * arguments to the adapter.
     */
    public ChallengeDetailBasePage(FragmentActivity activity, Fragment frag) {
        super(activity);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
        this.frag = frag;
    }


    private void initLayout() {
        DataModule.getInstance().setCurrentFlippableView(this);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.challengedetailbase, this);
        Log.d("breathetest", "summary init layout");

    }

    @Override
    public void doAnim() {

    }


    /**
     * Sets the app bar's layout height to 200dp in pixels, rounded by adding 0.5 before
     * truncating: density 1.5 gives 300.5 and so 300px, and density 2.0 gives 400px. Nothing
     * happens if the layout has no appbar view.
     */
    public void setAppBarWidth() {
        View v = findViewById(R.id.appbar);
        final float scale = getContext().getResources().getDisplayMetrics().density;
        int pixels = (int) (200 * scale + 0.5f);

        if (v != null)
            v.getLayoutParams().height = pixels;


    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the 200dp height whenever the configuration changes.
        setAppBarWidth();
    }

    /**
     * Does nothing until the header holds a bitmap that is not recycled; otherwise it starts
     * asynchronous Palette generation whose result goes to paletteListener.
     */
    public void createPalette() {
        Bitmap bit = getPaletteBitmap();
        if (bit != null && !bit.isRecycled())
            Palette.from(bit).generate(paletteListener);
    }

    @Override
    public void onFinishInflate() {
        doAnim();
        final MainActivity context = (MainActivity) getContext();
        // TU gets a context before the toolbar title text is looked up below; the application
        // context is passed rather than the activity.
        TU.acc().setContext(getContext().getApplicationContext());


        findViewById(R.id.yihawblock);
        DataModule.getInstance().getUser();
        final CollapsingToolbarShadow ct = (CollapsingToolbarShadow) findViewById(R.id.collapsing_toolbar);
        // On every scroll offset change the app bar's elevation is set back to its target
        // elevation.
        ct.setOnOffsetChangeListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                ViewCompat.setElevation(appBarLayout, appBarLayout.getTargetElevation());
            }
        });
        setAppBarWidth();
        ct.setTitle(TU.acc().text(R.string.challenge));
        ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
        ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
        View v = findViewById(R.id.doubleheader);
        ImageView iv1 = (ImageView) v.findViewById(R.id.header);
        // The arrival of the header image is what triggers palette generation for the whole
        // screen.
        Glide.with(getContext()).load(R.drawable.challengesimage3).listener(new RequestListener<Integer, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Returning false lets Glide put the drawable into the view after this listener
                // returns, so the palette is taken 175 ms later, when getPaletteBitmap can find
                // the bitmap. The runnable goes through a Handler on the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createPalette();
                    }
                }, 175);
                return false;
            }
        }).animate(R.anim.myfadeinfast).into(iv1);


        // Logged-out users are sent to the login activity with request code 102 through the main
        // activity; logged-in users are switched to the activity's fragment 1.
        v.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {

                if (!DataModule.getInstance().getUser().isLoggedIn()) {
                    Intent myIntent = null;

                    myIntent = new Intent(DataModule.getInstance().getMainActivity(), VeryNewLoginActivity.class);

                DataModule.getInstance().getMainActivity().startActivityForResult(myIntent, 102);
            }else{

                DataModule.getInstance().getMainActivity().switchToFragment(1);

            }
            }
        });

        mPager = (ViewPager) findViewById(R.id.pager);

        // The adapter gets this page and the owning fragment's arguments, so frag must be set by
        // the time inflation finishes.
        adapter = new ChallengePageAdapter(getContext(),this,frag.getArguments());

        final SharedPreferences settings = getContext().getSharedPreferences(
                "WutPreferences", Context.MODE_PRIVATE);
        // The send mode is read once here and captured by the listener below, so this page does
        // not see a later change to the preference.
        final int mode = settings.getInt("sendmode", DataModule.getInstance().getDefaultSendMode());

        opcl = new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Page 0 shows the message view only when the send mode is not 0; page 1 always hides
            // it. Any other position leaves the view as it was.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        if (mode == 0) {
                            findViewById(R.id.msg).setVisibility(GONE);
                        } else {
                            findViewById(R.id.msg).setVisibility(VISIBLE);
                        }
                        break;
                    case 1:
                        findViewById(R.id.msg).setVisibility(GONE);

                        break;

                }

            }
        };

        mPager.setOnPageChangeListener(opcl);

        // Called directly before the adapter is set, so the message view already matches page 0
        // when the pager first shows.
        opcl.onPageSelected(0);

        mPager.setAdapter(adapter);
        Log.d("breathetest", "summary after onfinishinflate");
    }


    /**
     * Shows or hides a bottom-bar view, which must carry CoordinatorLayout params or the cast
     * fails. VISIBLE enables the view and anchors it to the pager. Any other value, INVISIBLE
     * included, disables it, makes it GONE and removes the anchor. The params are set back so the
     * new anchor takes effect.
     */
    public void setBottomBarVisibility(View btn, int vis) {
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) btn.getLayoutParams();

        if (vis == View.VISIBLE) {
            btn.setClickable(true);
            btn.setEnabled(true);

            p.setAnchorId(R.id.pager);

            btn.setVisibility(VISIBLE);
        } else {
            btn.setClickable(false);
            btn.setEnabled(false);
            btn.setVisibility(GONE);
            p.setAnchorId(View.NO_ID);
        }

        btn.setLayoutParams(p);
    }


    public ChallengePageAdapter getAdapter() {
        return adapter;
    }


    @Override
    public void activate() {

    }

    @Override
    public void setTitle() {

    }


    public void init() {

    }

    public Bitmap getPaletteBitmap() {
        View v = findViewById(R.id.doubleheader);

        ImageView iv1 = (ImageView) v.findViewById(R.id.header);

        // The header holds a Glide bitmap drawable once its image has loaded; before that there
        // is no bitmap.
        GlideBitmapDrawable d = (GlideBitmapDrawable) iv1.getDrawable();
        return d == null ? null : d.getBitmap();
    }

    /**
     * Applies a palette to the screen and falls back to fixed colors wherever a swatch is missing;
     * it then stores the palette and updates the status bar.
     */
    public void adjustColors(PPalette palette) {

        View blv = findViewById(R.id.testlayout);


        CollapsingToolbarLayout ct = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        PagerTabStrip h = (PagerTabStrip) findViewById(R.id.pager_header);
        h.setTextColor(Color.WHITE);
        adapter.adjustColors(palette);
        View calendar = findViewById(R.id.sideheader);
        View user = findViewById(R.id.userheader);
        View troph = findViewById(R.id.trophheader);
        View comments = findViewById(R.id.commheader);
        View challenge = findViewById(R.id.challengesheader);
        View stats = findViewById(R.id.statsheader);


        // The light muted swatch colors the calendar, trophy and challenge headers, each only if
        // it exists in the layout; without that swatch they get the blockbright color.
        PPalette.Swatch light = palette.getLightMutedSwatch();
        if (light != null) {

            if (calendar != null)
                calendar.setBackgroundDrawable(new ColorDrawable(light.getRgb()));
            if (troph != null)
                troph.setBackgroundDrawable(new ColorDrawable(light.getRgb()));
            if (challenge != null)
                challenge.setBackgroundDrawable(new ColorDrawable(light.getRgb()));


        } else {

            if (calendar != null)
                calendar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blockbright)));
            if (troph != null)
                troph.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blockbright)));
            if (challenge != null)
                challenge.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blockbright)));
        }




        // The tab indicator takes the vibrant swatch through ColorUtils.darker with 1.15, or the
        // app's dark color with 1.2 when there is no vibrant swatch.
        PPalette.Swatch swatch2 = palette.getVibrantSwatch();
        if (swatch2 != null)
            h.setTabIndicatorColor(ColorUtils.darker(swatch2.getRgb(), 1.15f));
        else
            h.setTabIndicatorColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 1.2f));

        PPalette.Swatch swatch3 = palette.getMutedSwatch();
        // The muted swatch sets both the toolbar background and its scrim; the fallback replaces
        // only the background with the block color, so the scrim stays as onFinishInflate set it.
        if (swatch3 != null) {

            ct.setBackgroundColor(swatch3.getRgb());
            ct.setContentScrimColor(swatch3.getRgb());

        } else {
            ct.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.block)));
            ct.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.block)));
        }



        // The tab strip background uses the dark muted swatch, or the block color when that swatch
        // is missing.
        PPalette.Swatch swatch4 = palette.getDarkMutedSwatch();
        if (swatch4 != null) {

            h.setBackgroundDrawable(new ColorDrawable(swatch4.getRgb()));

        } else {
            h.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.block)));
        }
        // Stored only after every view is colored, so updateStatusBar and getPalette see the new
        // palette.
        this.palette = palette;
        updateStatusBar();
    }

    /**
     * Chooses the status bar color by trying the muted swatch first and then the light muted one,
     * each passed through ColorUtils.darker with .85. With neither swatch, or no palette yet, the
     * activity's no-argument setStatusBarColor is used.
     */
    public void updateStatusBar() {

        if (palette != null) {

                PPalette.Swatch sw = palette.getMutedSwatch();
                PPalette.Swatch sw2 = palette.getLightMutedSwatch();
                if (sw != null)
                    DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(sw.getRgb(), .85f));
                else
                    if (sw2 != null)
                    DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(sw2.getRgb(), .85f));
                else
                    DataModule.getInstance().getMainActivity().setStatusBarColor();

        } else
            DataModule.getInstance().getMainActivity().setStatusBarColor();
    }

    @Override
    public void asyncCallback(AsyncTask task) {
        // An ImageLoaded task runs the same palette generation as createPalette; a LoadTipsAT
        // needs no action here.
        if (task instanceof ImageLoaded) {
            Bitmap bit = getPaletteBitmap();
            if (bit != null && !bit.isRecycled())
                Palette.from(bit).generate(paletteListener);
        } else if (task instanceof LoadTipsAT) {

        }
    }

    public PPalette getPalette() {
        return palette;
    }

    public void updateInfoViews() {

        adapter.updateInfoView();

    }

    /**
     * Refreshes the participants list when the adapter's page at index 1 is a
     * ChallengeParticipants. Any exception, such as that page not existing yet or being another
     * view, is dropped and the call then has no effect.
     */
    public void onChallengeDetailLoaded() {

        try {
            ChallengeParticipants fragment = (ChallengeParticipants) adapter.getCurrentView(1);

            fragment.refresh();
        } catch (Exception e) {

        }

    }
}
