/*
 * Dashboard view for the user's smoke-free statistics. Construction calls initLayout, which
 * inflates a portrait or landscape layout. onFinishInflate then looks up views, colors the
 * toolbar, wires the header, the statistics pager and the share button, and starts a detail-data
 * load. When an ImageLoaded task reports back through asyncCallback, a Palette is generated from
 * the header bitmap; adjustColors recolors everything and a one-time tutorial is shown. The
 * palette field is shared by adjustColors, showTutorial and getPalette. onMyConfigurationChanged
 * replays the whole build after removing all children.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.ArrayList;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadDetailDataForUser;
import org.lanririx.breathe.at.LoadTipsAT;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewDialogListAdapter;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Utils;
import org.lanririx.breathe.setup.VeryNewLoginActivity;
import org.lanririx.breathe.widget.SummaryPageAdapteer;

public class Summary extends LinearLayout implements FlippableView {
    /**
     * Of these public fields, doAnim and onFinishInflate assign money, timeSaved, cigsNotSmoked,
     * date and time. The rest are never assigned in this class.
     */
    public TextView date, money, timeSaved, cigsNotSmoked, time, relapses;
    public Button tip, notfall;
    public CigData cd;

    public Summary(Context ctx) {
        super(ctx);
        // Every constructor turns off the drawing and animation caches.
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        this.initLayout();
    }

    public Summary(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        this.initLayout();

    }

    /**
     * Created in onFinishInflate. updateInfoViews and adjustColors use it without a null check;
     * only resume checks for null.
     */
    private SummaryPageAdapteer adapter;

    private ViewPager mPager;

    private PPalette palette;

    /**
     * This constructor does not call initLayout, so nothing is inflated; it only stores the
     * fragment.
     */
    public Summary(FragmentActivity activity, Fragment frag) {
        super(activity);
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        this.frag = frag;

    }

    private Fragment frag;

    /**
     * Orientation snapshot taken in initLayout and replaced in onConfigurationChanged.
     */
    Configuration configuration;

    public void initLayout() {
        this.configuration = this.getContext().getResources().getConfiguration();
        // Registers this view as DataModule's current flippable view each time the layout is
        // built.
        DataModule.getInstance().setCurrentFlippableView(this);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Portrait uses newnewmoneyinfo. Every other orientation value, including undefined, gets
        // the landscape layout.
        if (this.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            inflater.inflate(R.layout.newnewmoneyinfo, this);
        } else {
            inflater.inflate(R.layout.newnewmoneyinfoland, this);
        }
        Log.d("breathetest", "summary init layout");
    }

    @Override
    public void doAnim() {
        money = ((TextView) this.findViewById(R.id.moneyEditText));
        timeSaved = (TextView) this.findViewById(R.id.timeSaved);
        cigsNotSmoked = (TextView) this.findViewById(R.id.cigsNotSmoked);
    }

    /**
     * Sets the app bar height, not its width, by converting the dp value from getAppBarHeight to
     * pixels. Example: phone in portrait, 220 dp at density 2.0 gives 220 × 2 + 0.5 = 440.5, which
     * truncates to 440 px. Nothing happens unless both the app bar and the collapsing toolbar
     * exist.
     */
    public void setAppBarWidth() {

        View v = findViewById(R.id.appbar);
        CollapsingToolbarShadow ct = ((CollapsingToolbarShadow) findViewById(R.id.collapsing_toolbar));

        if (v != null && ct != null) {
            boolean tablet = this.getResources().getBoolean(R.bool.isTablet);

            int pix = 0;

            pix = this.getAppBarHeight();

            float scale = this.getContext().getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to the nearest pixel instead of always
            // rounding down.
            int pixels = (int) (pix * scale + 0.5f);

            if (v != null)
                (v.getLayoutParams()).height = pixels;

        }
    }

    /**
     * App bar height in dp, chosen from device class and orientation: tablet portrait 275, tablet
     * landscape 125, phone portrait 220, phone landscape 75. Any other orientation value, such as
     * undefined, gets 155.
     */
    public int getAppBarHeight() {
        int pix = 0;

        int ori = this.getContext().getResources().getConfiguration().orientation;
        boolean tabletSize = this.getResources().getBoolean(R.bool.isTablet);
        // Check if we are on tablet, then we have other bar height

        if (tabletSize && (ori == Configuration.ORIENTATION_PORTRAIT)) {
            pix = 275;
        } else if (tabletSize && (ori == Configuration.ORIENTATION_LANDSCAPE)) {
            pix = 125;
        } else if ((!tabletSize) && (ori == Configuration.ORIENTATION_PORTRAIT)) {
            pix = 220;
        } else if ((!tabletSize) && (ori == Configuration.ORIENTATION_LANDSCAPE)) {
            pix = 75;
        } else {

            pix = 155;
        }
        return pix;
    }

    /**
     * Stores the new configuration and resizes the app bar only. The layout is not reinflated
     * here; onMyConfigurationChanged does that.
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.configuration = newConfig;

        this.setAppBarWidth();

    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();

    }

    /**
     * Runs after inflation and again from onMyConfigurationChanged, so every listener and adapter
     * here is rebuilt on each call. The cast below requires the context to be MainActivity.
     */
    @Override
    public void onFinishInflate() {

        this.doAnim();
        MainActivity context = ((MainActivity) this.getContext());
        // TU gets the application context before any TU.acc().text lookup below.
        org.lanririx.breathe.TU.acc().setContext(this.getContext().getApplicationContext());

        // Only some layouts have a date view, hence the check. The time view is looked up without
        // one.
        if (findViewById(R.id.smokeFreeDate) != null) {
            date = (TextView) findViewById(R.id.smokeFreeDate);
        }

        time = (TextView) findViewById(R.id.smokeFreeTime);
        findViewById(R.id.yihawblock);

        UserData d = DataModule.getInstance().getUser();

        CollapsingToolbarShadow ct = ((CollapsingToolbarShadow) findViewById(R.id.collapsing_toolbar));
        if (ct != null) {
            // On every scroll offset change the app bar's elevation is reset to its target
            // elevation, which keeps the shadow while it collapses.
            ct.setOnOffsetChangeListener(new AppBarLayout.OnOffsetChangedListener() {

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    ViewCompat.setElevation(appBarLayout, appBarLayout.getTargetElevation());
                }

            });
        }
        this.setAppBarWidth();
        // With a collapsing toolbar the title goes into it. Otherwise the activity's title is used
        // and the status bar is recolored.
        if (ct != null) {

            ct.setTitle(TU.acc().text(R.string.statistic));
        } else {
            ((MainActivity) getContext()).setMyTitle(TU.acc().text(R.string.statistic));
            DataModule.getInstance().getMainActivity().setStatusBarColor();
        }

        if (ct != null) {

            ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
            ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));

        } else {
            // Without a collapsing toolbar, the layout must contain R.id.toolbar, or this line
            // throws.
            Toolbar toolbar = ((Toolbar) this.findViewById(R.id.toolbar));
            toolbar.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
        }

        View v = findViewById(R.id.doubleheader);
        if (v != null) {
            ImageView iv1 = ((ImageView) v.findViewById(R.id.header));

            // Loads the current user's picture into the header at 200 by 200, with nousergross as
            // the placeholder drawable. This view is passed along with the request.
            DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this, d, 200, 200, iv1, R.drawable.nousergross);
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A logged-out user gets the login activity, started from MainActivity with
                    // request code 102, so the result returns to that activity. A logged-in user
                    // switches to fragment index 1.
                    if (!DataModule.getInstance().getUser().isLoggedIn()) {

                        Intent myIntent = new Intent(DataModule.getInstance().getMainActivity(), VeryNewLoginActivity.class);

                        DataModule.getInstance().getMainActivity().startActivityForResult(myIntent, 102);
                    } else {
                        DataModule.getInstance().getMainActivity().switchToFragment(1);
                    }
                }
            });

        }

        Evaluator.getEvaluator().setSmallInfo(this);

        org.lanririx.breathe.setup.Utils.showNoCigDataDlg(this.getContext(), this);

        // On API 11 and later, the thread-pool executor lets this load run in parallel with other
        // AsyncTasks instead of queuing behind them.
        LoadDetailDataForUser task = new LoadDetailDataForUser(this.getContext(), null, DataModule.getInstance()
                .getUser(), 2);
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

        } else {
            task.execute((Void) null);
        }

        mPager = (ViewPager) findViewById(R.id.pager);

        adapter = new SummaryPageAdapteer(getContext(), this);

        // The share button below asks this adapter for the page currently shown.
        mPager.setAdapter(adapter);

        opcl = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }

        };
        // All listener callbacks are empty, so the manual onPageSelected(0) for the first page
        // currently does nothing.
        this.mPager.setOnPageChangeListener(opcl);
        opcl.onPageSelected(0);

        FloatingActionButton ab = (FloatingActionButton) findViewById(R.id.abshareyears);

        ab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // Calls showShare on the current page according to its concrete type. A null page,
                // or any other type, does nothing.
                FlippableView fv = adapter.getCurrentView(mPager.getCurrentItem());
                if (fv != null) {
                    if (fv instanceof Costs) {
                        ((Costs) fv).showShare();
                    } else if (fv instanceof Poisons) {
                        ((Poisons) fv).showShare();
                    } else if (fv instanceof Years) {
                        ((Years) fv).showShare();
                    } else if (fv instanceof Deaths) {
                        ((Deaths) fv).showShare();
                    } else if (fv instanceof SummaryEmbeddedNew) {
                        ((SummaryEmbeddedNew) fv).showShare();
                    }

                }

            }

        });

        Log.d("breathetest", "summary after onfinishinflate");

        PagerTabStrip h = (PagerTabStrip) findViewById(R.id.pager_header);
        // Darkens the theme's dark color by a factor of 1.2 for the tab indicator; a palette
        // replaces it later.
        h.setTabIndicatorColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 1.2f));

        // If PPalette.load returns a palette, colors are applied at once. Otherwise they keep the
        // theme defaults until asyncCallback produces one.
        this.palette = PPalette.load(getContext());
        if (this.palette != null)
            this.adjustColors(palette);
    }

    private ViewPager.OnPageChangeListener opcl;

    /**
     * Shows the dashboard tutorial at most once. The flag in WutPreferences is committed before
     * the tutorial is built, so a failure or cancel never repeats it. The tutorial starts 1500 ms
     * later.
     */
    private void showTutorial() {
        final SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0);

        boolean shown = settings.getBoolean("dashboardTutorialShown", false);

        if (!shown) {
            settings.edit().putBoolean("dashboardTutorialShown", true).commit();

            new android.os.Handler().postDelayed(new Runnable() {

                public void run() {
                    MainActivity act = DataModule.getInstance().getMainActivity();
                    try {
                        final int textColor = (ContextCompat.getColor(getContext(), R.color.white));
                        final int textColorText = (ContextCompat.getColor(getContext(),
                                R.color.white_less));
                        int bgColor = (ContextCompat.getColor(getContext(), R.color.blockbright));
                        int circleColor = (ColorUtils.darker(
                                ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 1.2f));
                        // Colors default to the theme. A palette's dark muted swatch replaces the
                        // outer circle color, and its vibrant swatch replaces the target circle
                        // color.
                        if (palette != null) {
                            PPalette.Swatch mutedSwatch = palette.getMutedSwatch();
                            PPalette.Swatch lightMutedSwatch = palette.getLightMutedSwatch();
                            PPalette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                            PPalette.Swatch dark = palette.getDarkMutedSwatch();
                            if (dark != null) {
                                bgColor = dark.getRgb();
                            }
                            if (vibrantSwatch != null) {
                                circleColor = vibrantSwatch.getRgb();
                            }
                        }

                        // The three targets are the navigation icon, the myhomeyo menu item and
                        // the overflow menu of act.latestToolbar, shown in that order. All three
                        // use the same colors and text sizes.
                        TapTarget naviBar = TapTarget

                                .forToolbarNavigationIcon(act.latestToolbar,
                                        TU.acc().text(R.string.target_navibar_title),
                                        TU.acc().text(R.string.target_navibar_text))
                                .outerCircleColorInt(bgColor).outerCircleAlpha(0.95f)
                                .targetCircleColorInt(circleColor).titleTextSize(30).titleTextColorInt(textColor)
                                .descriptionTextSize(15).descriptionTextColorInt(textColorText)
                                .textColorInt(textColorText).textTypeface(Typeface.SANS_SERIF).drawShadow(true)
                                .cancelable(true).tintTarget(true)
                                .icon(ContextCompat.getDrawable(act, R.drawable.hamburger)).transparentTarget(false)
                                .targetRadius(60);

                        TapTarget addMenu = TapTarget
                                .forToolbarMenuItem(act.latestToolbar, R.id.myhomeyo,
                                        TU.acc().text(R.string.target_home_title),
                                        TU.acc().text(R.string.target_home_text))
                                .outerCircleColorInt(bgColor).outerCircleAlpha(0.95f)
                                .targetCircleColorInt(circleColor).titleTextSize(30).titleTextColorInt(textColor)
                                .descriptionTextSize(15).descriptionTextColorInt(textColorText)
                                .textColorInt(textColorText).textTypeface(Typeface.SANS_SERIF).drawShadow(true)
                                .cancelable(true).tintTarget(true).transparentTarget(false).targetRadius(60);

                        TapTarget addOverFlow = TapTarget
                                .forToolbarOverflow(act.latestToolbar,
                                        TU.acc().text(R.string.target_overflow_title),
                                        TU.acc().text(R.string.target_overflow_text))
                                .outerCircleColorInt(bgColor).outerCircleAlpha(0.95f)
                                .targetCircleColorInt(circleColor).titleTextSize(30).titleTextColorInt(textColor)
                                .descriptionTextSize(15).descriptionTextColorInt(textColorText)
                                .textColorInt(textColorText).textTypeface(Typeface.SANS_SERIF).drawShadow(true)
                                .cancelable(true).tintTarget(true).transparentTarget(false).targetRadius(60);

                        TapTargetSequence sequence = new TapTargetSequence(act).targets(naviBar, addMenu, addOverFlow)
                                .listener(new TapTargetSequence.Listener() {

                                    @Override
                                    public void onSequenceFinish() {

                                    }

                                    @Override
                                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                                    }

                                    @Override
                                    public void onSequenceCanceled(TapTarget lastTarget) {

                                    }
                                });

                        // Any exception while building or starting the sequence is swallowed. The
                        // tutorial is then skipped, and the flag is already set.
                        sequence.start();

                    } catch (Exception e) {

                    }

                }

            }, 1500);
        }
    }

    /**
     * Offers two choices, community and other apps, in a non-expanded dialog anchored at the top.
     * Its header text is set after create and before show.
     */
    public void showShare() {

        ArrayList<Item> items = new ArrayList<Item>();

        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

        if (sdkVersion >= 7) {
        }

        final MainActivity context = ((MainActivity) this.getContext());

        items.add(new SelectionData(TU.acc().text(R.string.community), R.drawable.abtip));

        items.add(new SelectionData(TU.acc().text(R.string.andere), R.drawable.share));

        NewDialogListAdapter adapter = new NewDialogListAdapter(getContext(), items);

        DialogPlus dialog = DialogPlus.newDialog(this.getContext())

                .setHeader(R.layout.dialogheaderitem)

                .setGravity(Gravity.TOP)

                .setAdapter(adapter)

                .setPadding(50, 25, 50, 25).setContentHeight(600).setContentBackgroundResource(R.drawable.appbackground)

                .setExpanded(false)
                .setOnItemClickListener(new com.orhanobut.dialogplus.OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // Each choice does what the share button does for the page shown.
                        FlippableView fv = Summary.this.adapter.getCurrentView(mPager.getCurrentItem());
                        // Only Costs, Poisons, Years and Deaths pages supply a share text. Any
                        // other page, including SummaryEmbeddedNew, gives null.
                        String share = fv instanceof Costs ? ((Costs) fv).getShareString() : fv instanceof Poisons ? ((Poisons) fv).getShareString()
                                : fv instanceof Years ? ((Years) fv).getShareString() : fv instanceof Deaths ? ((Deaths) fv).getShareString() : null;
                        // Choices are matched by translated label, and anything other than the
                        // "other apps" label goes to community. With no page text, "other apps"
                        // falls back to the generic status string and community uses its plain
                        // form.
                        if (((SelectionData) item).getDistance().equals(TU.acc().text(R.string.andere))) {
                            Utils.showShareOtherButFacebookInfoBefore(share != null ? share : Utils.createStatusString(context), context);
                        } else if (share != null) {
                            Utils.showShareCommunity(context, share);
                        } else {
                            Utils.showShareCommunity(context);
                        }
                        dialog.dismiss();
                    }
                })
                .create();
        TextView title = (TextView) dialog.getHeaderView().findViewById(R.id.text);
        title.setText(TU.acc().text(R.string.status_teilen));
        dialog.show();
    }

    @Override
    public void activate() {
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void init() {

    }

    /**
     * Returns the header image's bitmap, or null when it has no drawable. The layout must contain
     * doubleheader, and the drawable must be a BitmapDrawable.
     */
    public Bitmap getPaletteBitmap() {
        View v = findViewById(R.id.doubleheader);
        ImageView iv1 = ((ImageView) v.findViewById(R.id.header));

        Drawable d = iv1.getDrawable();
        if (d == null)
            return null;

        Bitmap orgBit = ((BitmapDrawable) iv1.getDrawable()).getBitmap();

        return orgBit;
    }

    /**
     * Applies a palette to the tab strip, the pager pages (through the adapter), the collapsing
     * toolbar and the status bar. It then stores the palette for showTutorial and getPalette.
     */
    public void adjustColors(PPalette palette) {
        findViewById(R.id.testlayout);

        CollapsingToolbarLayout ct = ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar));

        PagerTabStrip h = (PagerTabStrip) this.findViewById(R.id.pager_header);
        h.setTextColor(Color.WHITE);
        this.adapter.adjustColors(palette);

        Utils.updateCollapsingToolbarBackground(this, palette, ct);

        PPalette.Swatch dark = palette.getDarkMutedSwatch();
        // The dark muted swatch sets both the strip background and its title text color, replacing
        // the white set above. Without it, the strip falls back to the block color.
        if (dark != null) {
            h.setBackgroundColor(dark.getRgb());
            h.setTextColor(dark.getTitleTextColor());
        } else {
            h.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.block)));
        }

        PPalette.Swatch swatch2 = palette.getVibrantSwatch();

        // The indicator is the vibrant swatch darkened by 1.15. Without that swatch it falls back
        // to the theme color darkened by 1.2.
        if (swatch2 != null) {
            h.setTabIndicatorColor(ColorUtils.darker(swatch2.getRgb(), 1.15f));
        } else {
            h.setTabIndicatorColor(ColorUtils.darker(
                    ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 1.2f));
        }

        this.palette = palette;

        Utils.updateStatusbarBackground(this, palette);

    }

    public void updateStatusBar() {

    }

    /**
     * Only an ImageLoaded task triggers work; LoadTipsAT and anything else are ignored.
     */
    @Override
    public void asyncCallback(AsyncTask task) {

        if (task instanceof org.lanririx.breathe.at.ImageLoaded) {

            Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {

                @Override
                public void onGenerated(Palette palette) {
                    // Generation runs asynchronously. If the view is no longer shown when it ends,
                    // neither the colors nor the tutorial are applied, so the tutorial waits for a
                    // later image.
                    if (Summary.this.isShown()) {
                        adjustColors(PPalette.createFromPalette(getContext(), palette, 0));
                        Summary.this.showTutorial();
                    }
                }
            };

            Bitmap bit = getPaletteBitmap();
            // Returns early when there is no bitmap or it has been recycled, since Palette cannot
            // read either.
            if (bit == null || bit.isRecycled())
                return;

            Palette.from(bit).generate(paletteListener);
        } else if (task instanceof org.lanririx.breathe.at.LoadTipsAT) {
        }
    }

    public PPalette getPalette() {
        return palette;
    }

    public void updateInfoViews() {
        // Throws if called before onFinishInflate has created the adapter.
        this.adapter.updateInfoView();
    }

    public void resume() {
        if (this.adapter != null) {
            this.adapter.restore();
        }
    }

    /**
     * Rebuilds in order: remove all children, reinflate for the current orientation, rewire
     * everything in onFinishInflate (which starts a new data load), and finally refresh
     * MainActivity's toolbar for this view.
     */
    public void onMyConfigurationChanged() {
        this.removeAllViews();
        this.initLayout();
        this.init();
        this.onFinishInflate();
        this.activate();
        DataModule.getInstance().getMainActivity().updateToolbar(this);
    }

    public LinearLayout mainLayout;
    public ImageView reButton;
}
