/*
 * Builds the community screen: a collapsing toolbar with a header image, a floating action button
 * and a three-page ViewPager of CommunityPageFragment instances, linked to a NavigationTabBar.
 * Construction inflates the layout and sets up the button, and onFinishInflate wires the pager,
 * its adapter (backed by the given fragment's child fragment manager), the tab bar and the header
 * image load. When an ImageLoaded task reports back through asyncCallback, a Palette is taken from
 * the header bitmap and adjustColors recolors the toolbar, status bar, tabs, button and tab bar.
 * The palette is kept in a field so updateStatusBar can reuse it later.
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
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.SubtitleCollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;
import java.util.TreeMap;

import org.lanririx.breathe.CommunityPageFragment;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.MyPagerAdapter;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.ZoomOutPageTransformer;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableContainer;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class VeryNewComContainer extends LinearLayout implements FlippableView, FlippableContainer {

    /**
     * Must match the three tab models built in createTabModels and the three cases in the page
     * listeners, since positions 0 to 2 index all of them.
     */
    private static final int NUM_PAGES = 3;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private NavigationTabBar navigationTabBar;
    private CommunityPageFragment currentFragment;

    /**
     * Created in onFinishInflate and exposed through getOnPageChangeListener; it is null until
     * that has run.
     */
    ViewPager.OnPageChangeListener opcl;
    /**
     * Null until the first palette has been generated from the header image; updateStatusBar falls
     * back to the activity's default color while it is null.
     */
    private PPalette palette;
    FloatingActionButton ab;
    private SubtitleCollapsingToolbarLayout ct;
    private Fragment fragment; // its child fragment manager backs the pager adapter
    private Toolbar toolbar;
    /**
     * Page that activate jumps to; stays 0 when the AttributeSet constructor is used.
     */
    private int initialPage;


    @Override
    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return opcl;
    }

    /**
     * Uses the header-derived palette once adjustColors has stored one, otherwise asks the main
     * activity to apply its own status bar color.
     */
    public void updateStatusBar() {

        if (palette != null) {
            Utils.updateStatusbarBackground(this, palette);
        } else {
            DataModule.getInstance().getMainActivity().setStatusBarColor();
        }
    }

    /**
     * The fragment is stored before initLayout so that onFinishInflate can later take its child
     * fragment manager for the pager adapter.
     */
    public VeryNewComContainer(Context ctx, Fragment fragment, int initialPage) {
        super(ctx);

        this.fragment = fragment;
        this.initialPage = initialPage;
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);

        initLayout();
    }

    /**
     * Leaves fragment null and initialPage 0; onFinishInflate reads
     * fragment.getChildFragmentManager(), so that path needs fragment assigned first.
     */
    public VeryNewComContainer(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    /**
     * Expects the doubleheader view to exist and the header drawable to be a BitmapDrawable;
     * returns null while no drawable is set.
     */
    public Bitmap getPaletteBitmap() {
        View doubleHeader = findViewById(R.id.doubleheader);

        ImageView headerImage = (ImageView) doubleHeader.findViewById(R.id.header);
        Drawable drawable = headerImage.getDrawable();
        return drawable == null ? null : ((BitmapDrawable) headerImage.getDrawable()).getBitmap();

    }

    /**
     * Only ImageLoaded tasks trigger recoloring; other task types are ignored.
     */
    @Override
    public void asyncCallback(AsyncTask task) {
        if (task instanceof ImageLoaded) {
            Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    // Palette generation is asynchronous, so the view may have been hidden
                    // meanwhile; recoloring is skipped then and the stored palette is left
                    // unchanged.
                    if (!isShown())
                        return;
                    PPalette mod = PPalette.createFromPalette(getContext(), palette, 0);
                    adjustColors(mod);
                }
            };

            // A null or recycled bitmap cannot be sampled, so no palette is generated and the
            // current colors remain.
            Bitmap bitmap = getPaletteBitmap();
            if (bitmap != null && !bitmap.isRecycled())
                Palette.from(bitmap).generate(paletteListener);


        }
    }

    /**
     * Stores the palette first so updateStatusBar can reuse it; a null palette also clears the
     * stored one and leaves every color as it was.
     */
    private void adjustColors(PPalette palette1) {

        palette = palette1;
        if (palette == null)
            return;
        Utils.updateCollapsingToolbarBackground(this, palette, ct);

        Utils.updateStatusbarBackground(this, palette);
        Utils.colorizeTabs(getContext(), palette1, navigationTabBar.getModels());
        PPalette.Swatch vibrantSwatch = palette1.getVibrantSwatch();
        if (vibrantSwatch != null) {
            // The button takes the vibrant color when the image has one, else the same darkened
            // theme color that initLayout applies at start.
            ab.setBackgroundTintList(ColorStateList.valueOf(vibrantSwatch.getRgb()));
        } else {
            ab.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 0.88f)));
        }
        final PPalette.Swatch darkMutedSwatch = palette1.getDarkMutedSwatch();
        if (darkMutedSwatch != null) {
            // The tab bar background uses the dark muted swatch, else the block color that
            // onFinishInflate sets initially.
            navigationTabBar.setBgColor(darkMutedSwatch.getRgb());
        } else {
            navigationTabBar.setBgColor(ContextCompat.getColor(getContext(), R.color.block));

        }

    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0);

        // Inflates the child views into this container; every findViewById below depends on that.
        inflater.inflate(R.layout.activity_horizontal_coordinator_ntb, this);


        // The button is optional in the layout, so its setup is guarded against null here and in
        // the page listener.
        ab = (FloatingActionButton) findViewById(R.id.fab);

        if (ab != null) {
            ab.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 1);
                    // Opens the message screen in mode 1, handing over the view of the page
                    // currently shown; see getCurrentFlippableView for when that lookup succeeds.
                    DataModule.getInstance().getMainActivity().switchToFragmentMessage(bundle, getCurrentFlippableView());


                }
            });
            ab.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 0.88f)));

        }
        // Stored here, but onFinishInflate looks the toolbar up again when it needs it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

    }

    @Override
    public void doAnim() {
    }

    // app bar height in dp, by device type and orientation
    public int getAppBarHeight() {

        int orientation = getContext().getResources().getConfiguration().orientation;
        boolean isTab = getResources().getBoolean(R.bool.isTablet);

        // Tablet portrait gives 275, tablet landscape 125, phone portrait 200, phone landscape 75;
        // any other orientation value, such as undefined, gives 155.
        int appBarHeight = isTab && orientation == Configuration.ORIENTATION_PORTRAIT
                ? 275 : isTab && orientation == Configuration.ORIENTATION_LANDSCAPE
                ? 125 :

                !isTab && orientation == Configuration.ORIENTATION_PORTRAIT
                        ? 200 : !isTab && orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? 75 :

                        155;


        return appBarHeight;


    }

    /**
     * Despite the name it sets the app bar's height, and only when both the app bar and the
     * collapsing toolbar are present.
     */
    public void setAppBarWidth() {
        View appBar = findViewById(R.id.appBarLayout);
        SubtitleCollapsingToolbarLayout ct = (SubtitleCollapsingToolbarLayout) findViewById(R.id.ct);

        if (appBar != null && ct != null) {
            boolean isTab = getResources().getBoolean(R.bool.isTablet);
            int appBarHeight = getAppBarHeight();

            float density = getContext().getResources().getDisplayMetrics().density;

            // Converts dp to pixels rounding to nearest: a phone in portrait at density 2.0 gives
            // 200 * 2.0 + 0.5 = 400.5, cast to 400 px.
            appBarHeight = (int) (appBarHeight * density + 0.5f);

            if (appBar != null) {
                appBar.getLayoutParams().height = appBarHeight;

            }


        }
    }


    /**
     * Order matters here: the pager must exist before the listener and adapter are attached, and
     * the tab bar is bound to the pager only after both.
     */
    @Override
    public void onFinishInflate() {
        doAnim();
        final MainActivity context = (MainActivity) getContext();

        // Read by the page listener each time page 0 is selected, so a changed send mode takes
        // effect on the next visit.
        final SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0);
        ct = (SubtitleCollapsingToolbarLayout) findViewById(R.id.ct);

        mPager = (ViewPager) findViewById(R.id.vp_horizontal_ntb);
        setAppBarWidth();

        opcl = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pages 0, 1 and 2 report sections 41, 42 and 43 to the main activity; any other
                // index leaves section at 0.
                int section = 0;

                int mode;

                switch ((int) i) {
                    case 0:
                        section = 41;
                        // Falls back to DataModule's default when the preference has never been
                        // written; a mode of 0 hides the button on this page.
                        mode = settings.getInt("sendmode", DataModule.getInstance().getDefaultSendMode()); // could be first time

                        if (mode == 0) {
                            if (ab != null) {
                                ab.setVisibility(View.GONE);
                            }
                        } else {
                            if (ab != null) {
                                ab.setVisibility(View.VISIBLE);

                            }

                        }
                        break;
                    case 1:
                        section = 42;
                        // The button is only offered on the first page; the other two pages always
                        // hide it.
                        if (ab != null) {
                            ab.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        section = 43;
                        if (ab != null) {
                            ab.setVisibility(View.GONE);
                        }
                        break;
                }
                DataModule.getInstance().getMainActivity().onSectionAttached(section);


            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        mPager.setOnPageChangeListener(opcl);




        // The adapter uses the host fragment's child fragment manager, so the page fragments
        // belong to that fragment.
        mPagerAdapter = new ScreenSlidePagerAdapter(fragment.getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Called by hand after setting the adapter so the button visibility and the section for
        // page 0 are applied at start.
        opcl.onPageSelected(0);


        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        navigationTabBar = (NavigationTabBar) findViewById(R.id.ntb_horizontal);
        // Default colors, used until a palette replaces the background in adjustColors.
        navigationTabBar.setBgColor(ContextCompat.getColor(getContext(), R.color.block));
        navigationTabBar.setInactiveColor(ContextCompat.getColor(getContext(), R.color.white_less));
        navigationTabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
                                                              @Override
                                                              public void onStartTabSelected(NavigationTabBar.Model model, int index) {


                                                              }

                                                              @Override
                                                              public void onEndTabSelected(NavigationTabBar.Model model, int index) {

                                                                  // Selecting a tab clears its badge once the
                                                                  // selection animation ends.
                                                                  model.hideBadge();

                                                              }
                                                          }
        );
        navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int page) {

                // Maps the page to the same string used for the tab title; an index outside 0 to 2
                // sets an empty subtitle.
                String name = "";
                if (page == 0) name = TU.acc().text(R.string.newest);
                if (page == 1) name = TU.acc().text(R.string.best);
                if (page == 2) name = TU.acc().text(R.string.favvs);

                final String nname = name;

                ct.setSubtitle(nname);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        ArrayList<NavigationTabBar.Model> models = createTabModels();
        navigationTabBar.setModels(models);
        // Bound only after setModels so the tab bar has one model per pager page.
        navigationTabBar.setViewPager(mPager, 1);
        navigationTabBar.setBehaviorEnabled(true);
        UserData user = DataModule.getInstance().getUser();

        // Without a collapsing toolbar in the layout the plain toolbar gets the dark theme color
        // instead.
        if (ct != null) {
            ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
            ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
        } else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));


        }


        View doubleHeader = findViewById(R.id.doubleheader);
        if (doubleHeader != null) {
            ImageView headerImage = (ImageView) doubleHeader.findViewById(R.id.header);

            // Loads the user's image at 200 by 200 into the header, with nousergross as the
            // fallback resource; this container is passed along, and asyncCallback reacts to
            // ImageLoaded tasks to derive the palette.
            DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this, user, 200, 200, headerImage, R.drawable.nousergross);

        }
         // Uses the palette field as it stands now, which is null unless adjustColors has already
         // stored one.
         Utils.colorizeTabs(getContext(),palette,navigationTabBar.getModels());


    }

    /**
     * Model order must follow pager positions: newest, best, favourites, with icon colors from
     * Utils.COLORS indices 1 to 3.
     */
    public ArrayList<NavigationTabBar.Model> createTabModels() {
        ArrayList<NavigationTabBar.Model> models = new ArrayList<>();


        final int color = ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 0.88f);
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_fiber_new_white_24dp),
                        ContextCompat.getColor(getContext(), Utils.COLORS[1]))


                        .title(TU.acc().text(R.string.newest))
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_thumb_up_white_24dp),
                        ContextCompat.getColor(getContext(), Utils.COLORS[2]))
                        .title(TU.acc().text(R.string.best))
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_grade_white_24dp),
                        ContextCompat.getColor(getContext(), Utils.COLORS[3]))
                        .title(TU.acc().text(R.string.favvs))
                        .build()
        );

        return models;


    }

    public FlippableView getCurrentFlippableView() {
        // Only works for a page this adapter has instantiated, including restored pages. Otherwise
        // the lookup finds no fragment.
        return ((ScreenSlidePagerAdapter) mPagerAdapter).getCommunityPageItem(mPager.getCurrentItem()).getMyView();
    }


    @Override
    public void activate() {
        // Moves the pager to the page given at construction; onPageSelected and the tab bar then
        // react to the change.
        mPager.setCurrentItem(initialPage);
    }

    @Override
    public void setTitle() {
    }

    public void loadBackground() {
    }

    @Override
    public void init() {
    }

    public void setImageData(byte[] imageData) {
    }

    @Override
    public void deactivate() {
    }

    @Override
    public ViewPager getPager() {
        return mPager;
    }

    /**
     * Only changed through setCurrentFragment; this class never assigns it itself.
     */
    public CommunityPageFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(CommunityPageFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    /**
     * Keeps its own map from position to fragment beside the state adapter's bookkeeping so the
     * container can reach a page's fragment by index.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements MyPagerAdapter {
        /**
         * Entries are added in getItem and instantiateItem and never removed here, so a position
         * keeps its last fragment reference.
         */
        TreeMap<Integer, Fragment> leItems = new TreeMap<>();


        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public CommunityPageFragment getCommunityPageItem(int i) {
            return (CommunityPageFragment) leItems.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records whatever the base adapter returns, which may be a fragment restored from
            // saved state rather than one built in getItem, keeping the map in step with the live
            // pages.
            Fragment item = (Fragment) super.instantiateItem(container, position);
            leItems.put(position, item);
            return item;
        }


        @Override
        public Fragment getItem(int position) {
            // Creates a page only once per position; a later call for the same position returns
            // the cached instance instead of a new one.
            if (!leItems.containsKey(position) || leItems.get(position) == null) {
                leItems.put(position, CommunityPageFragment.newInstance(position));

            }

            return leItems.get(position);

        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Same mapping as the subtitle listener: 0 newest, 1 best, 2 favourites, and an empty
            // title for any other position.
            CharSequence title = position == 0 ? TU.acc().text(R.string.newest)
                    : position == 1 ? TU.acc().text(R.string.best)
                    :
                    position == 2 ? TU.acc().text(R.string.favvs)
                            :


                            "";

            return title;
        }
    }


}
