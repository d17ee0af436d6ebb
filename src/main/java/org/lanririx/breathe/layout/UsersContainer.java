/*
 * Hosts six swipeable user lists under a collapsing toolbar whose header shows the current user's
 * picture, with a NavigationTabBar bound to the pager as the tab row. onFinishInflate builds the
 * pager, its adapter of UsersPageFragment pages, a listener that reports section codes to the main
 * activity, the tab models and a second listener that rewrites the toolbar subtitle. It then
 * starts loading the header image, passing this view along. When an ImageLoaded task arrives,
 * asyncCallback extracts a Palette from the header bitmap. adjustColors then recolors the toolbar,
 * status bar, tabs and tab-bar background, and keeps the palette for later status-bar updates.
 */
package org.lanririx.breathe.layout;

import android.app.Service;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.design.widget.SubtitleCollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import org.lanririx.breathe.UsersPageFragment;
import org.lanririx.breathe.ZoomOutPageTransformer;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableContainer;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class UsersContainer extends LinearLayout implements FlippableView, FlippableContainer {

    @Override
    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        // Returns the listener from onFinishInflate, or null until that has run.
        return opcl;
    }


    /**
     * Must match the six tab models from createTabModels and the six titled positions in
     * getPageTitle, since the tab bar and the pager index the same pages.
     */
    private static final int NUM_PAGES = 6;
    private NavigationTabBar navigationTabBar;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    /**
     * Reapplies the status bar color, using the palette from the header image once one exists and
     * otherwise the main activity's own color.
     */
    public void updateStatusBar() {
        if (palette != null) {
            Utils.updateStatusbarBackground(UsersContainer.this, palette);
        } else {
            DataModule.getInstance().getMainActivity().setStatusBarColor();
        }
    }


    /**
     * Builds one tab per page in pager order (online, new users, top tips, top comments, friends,
     * banned). All tabs share one color: the activity's dark color passed through
     * ColorUtils.darker with factor 0.88.
     */
    public ArrayList<NavigationTabBar.Model> createTabModels() {
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        int color = ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 0.88f);

        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_public_white_24dp),

                        color
                )
                        .title(TU.acc().text(R.string.online))
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_fiber_new_white_24dp),

                        color
                )
                        .title(TU.acc().text(R.string.newusers))
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_whatshot_white_24dp),

                        color
                )
                        .title(TU.acc().text(R.string.toptips))
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_format_list_numbered_48pt_2x),

                        color
                )
                        .title(TU.acc().text(R.string.topcomments))
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_sentiment_very_satisfied_white_24dp),

                        color
                )
                        .title(TU.acc().text(R.string.friendlist))
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_block_white_24dp),

                        color
                )
                        .title(TU.acc().text(R.string.listbann))
                        .build()
        );


        return models;
    }

    /**
     * Returns the bitmap behind the header image, or null when the image has no drawable yet; a
     * present drawable is cast to BitmapDrawable.
     */
    public Bitmap getPaletteBitmap() {
        View v = findViewById(R.id.doubleheader);
        ImageView iv1 = (ImageView) v.findViewById(R.id.header);

        Drawable d = iv1.getDrawable();
        return d == null ? null : ((BitmapDrawable) iv1.getDrawable()).getBitmap();
    }

    /**
     * Chooses the app bar height in dp from device class and orientation: tablets get 275 in
     * portrait and 125 in landscape, phones 200 and 75, and 155 covers any other orientation
     * value, such as undefined.
     */
    public int getAppBarHeight() {
        int ori = getContext().getResources().getConfiguration().orientation;
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        int pixels = tabletSize && ori == Configuration.ORIENTATION_PORTRAIT ? 275 :
                tabletSize && ori == Configuration.ORIENTATION_LANDSCAPE ? 125 :

                        !tabletSize && ori == Configuration.ORIENTATION_PORTRAIT ? 200 :
                                !tabletSize && ori == Configuration.ORIENTATION_LANDSCAPE ? 75 : 155;


        return pixels;
    }

    /**
     * Sets the app bar layout's height (not its width) to getAppBarHeight converted to pixels;
     * does nothing if the app bar or the collapsing toolbar is missing from the layout.
     */
    public void setAppBarWidth() {
        View v = findViewById(R.id.appBarLayout);
        SubtitleCollapsingToolbarLayout ct = (SubtitleCollapsingToolbarLayout) findViewById(R.id.ct);
        if (v != null && ct != null) {
            boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
            int pix = getAppBarHeight();

            float scale = getContext().getResources().getDisplayMetrics().density;

            // Converts dp to pixels with rounding: a phone in portrait at density 2.0 gives 200 *
            // 2.0 + 0.5 = 400.5, cast to 400.
            int pixels = (int) (pix * scale + 0.5f);
            if (v != null)
                v.getLayoutParams().height = pixels;


        }

    }


    @Override
    public void asyncCallback(AsyncTask task) {
        // Only image-load completions matter here; other tasks are ignored.
        if (task instanceof ImageLoaded) {

            Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
                public void onGenerated(Palette palette) {

                    // Palette generation is asynchronous, so the view may have left the screen by
                    // the time it finishes; colors are applied only while it is still shown.
                    if (UsersContainer.this.isShown()) {
                        adjustColors(PPalette.createFromPalette(getContext(),
                                palette, 0));

                    }
                }
            };
            Bitmap bit = getPaletteBitmap();
            // Skips palette generation when there is no bitmap or it has been recycled.
            if (bit != null && !(bit.isRecycled())) {
                Palette.from(bit).generate(paletteListener);
            }
        }
    }

    /**
     * Last palette passed to adjustColors, read by updateStatusBar and onFinishInflate; null until
     * the header image has been processed.
     */
    private PPalette palette;

    /**
     * Stores the palette even when it is null. A non-null palette recolors the collapsing toolbar,
     * status bar and tab models. It also sets the tab-bar background to the dark muted swatch,
     * falling back to the block color used at startup when the palette has no such swatch.
     */
    private void adjustColors(PPalette palette) {
        this.palette = palette;
        if (palette != null) {
            Utils.updateCollapsingToolbarBackground(this, palette, ct);
            Utils.updateStatusbarBackground(this, palette);
            Utils.colorizeTabs(getContext(), palette, navigationTabBar.getModels());
            PPalette.Swatch darkMutedSwatch = palette.getDarkMutedSwatch();
            if (darkMutedSwatch != null) {
                navigationTabBar.setBgColor(darkMutedSwatch.getRgb());
            } else {
                navigationTabBar.setBgColor(ContextCompat.getColor(getContext(), R.color.block));
            }
        }
    }

    ViewPager.OnPageChangeListener opcl;

    /**
     * Resolves the shown page's view through the adapter's cache, so it reaches the fragment
     * instance created for the current position; every page is cast to UsersPageFragment.
     */
    public FlippableView getCurrentFlippableView() {
        return	((UsersPageFragment) ((ScreenSlidePagerAdapter) mPagerAdapter).getItem(mPager.getCurrentItem())).getMyView();
    }

    public int getCurrentPagerPos(){
        return	   mPager.getCurrentItem();
    }

    /**
     * The child fragment manager of fragment will own the pages; initialPage is where activate
     * moves the pager.
     */
    public UsersContainer(Context ctx, Fragment fragment, int initialPage) {
        super(ctx);
        this.fragment = fragment;
        this.initialPage = initialPage;
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    /**
     * Leaves fragment null and initialPage at 0.
     */
    public UsersContainer(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_horizontal_coordinator_ntb, this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout's floating action button is kept hidden on this screen.
        findViewById(R.id.fab).setVisibility(View.GONE);

    }

    public void doAnim() {
    }

    private SubtitleCollapsingToolbarLayout ct;
    private Toolbar toolbar;
    private Fragment fragment;
    private int initialPage;

    @Override
    public void onFinishInflate() {
        doAnim();

        final MainActivity context = (MainActivity) getContext();

        ct = (SubtitleCollapsingToolbarLayout) findViewById(R.id.ct);
        ct.setTitle(TU.acc().text(R.string.users));
        ct.setSubtitle(TU.acc().text(R.string.online));

        // Pager indices 0 to 5 line up with the tab models, titles and section codes below.
        mPager = (ViewPager) findViewById(R.id.vp_horizontal_ntb);
        setAppBarWidth();

        opcl = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Section codes by page: 0 gives 101, 1 and 2 give 104, 3 gives 105, 4 gives 102
                // and 5 gives 103; any other position sends 0.
                int section = 0;
                switch (position) {
                    case 0:
                        section = 101;
                        break;
                    case 1:
                        section = 104;
                        break;
                    case 2:
                        section = 104;
                        break;
                    case 3:
                        section = 105;
                        break;
                    case 4:
                        section = 102;
                        break;
                    case 5:
                        section = 103;
                        break;

                }
                DataModule.getInstance().getMainActivity().onSectionAttached(section);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mPager.setOnPageChangeListener(opcl);


        mPagerAdapter = new ScreenSlidePagerAdapter(fragment.getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Setting the adapter does not fire onPageSelected for the first page, so its section is
        // reported directly.
        opcl.onPageSelected(0);
        // ZoomOutPageTransformer animates pages while swiping; true asks the pager to draw pages
        // in reverse order.
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        PagerTabStrip strip = (PagerTabStrip) findViewById(R.id.pager_header);
        navigationTabBar = (NavigationTabBar) findViewById(R.id.ntb_horizontal);


        // Initial tab-bar colors, which stay until adjustColors applies the header palette.
        navigationTabBar.setBgColor(ContextCompat.getColor(getContext(),R.color.block ));
        navigationTabBar.setInactiveColor(ContextCompat.getColor(getContext(),R.color.white_less ));
        navigationTabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
            @Override
            public void onStartTabSelected(NavigationTabBar.Model model, int index) {

            }

            @Override
            public void onEndTabSelected(NavigationTabBar.Model model, int index) {
                // Clears a tab's badge once its selection has finished.
                model.hideBadge();
            }
        });
        navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Builds the subtitle for the selected page. Position 0 gets the online label plus
                // the online count, for example " (12)" when the online users adapter holds 12.
                // Position 1 gets the new-users label and its own count. Positions 2 to 5 replace
                // the name with a plain label, dropping the count appended after the position 0
                // check.
                String name = "";
                if (position == 0)
                    name = TU.acc().text(R.string.online);
                if (DataModule.getInstance().getUsersOnlineAdapter() != null)
                    name += " (" + DataModule.getInstance().getUsersOnlineAdapter().size() + ")";
                if (position == 1) {
                    name = TU.acc().text(R.string.newusers);
                    if (DataModule.getInstance().getNewUsersAdapter() != null)
                        name += " (" + DataModule.getInstance().getNewUsersAdapter().size() + ")";
                }
                if (position == 2)
                    name = TU.acc().text(R.string.toptips);

                if (position == 3)
                    name = TU.acc().text(R.string.topcomments);

                if (position == 4)
                    name = TU.acc().text(R.string.friendlist);
                if (position == 5)
                    name = TU.acc().text(R.string.listbann);

                final String nname = name;

                ct.setSubtitle(nname);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Models are set before binding the pager so each page has its tab; setViewPager is given
        // 1 as the starting index.
        navigationTabBar.setModels(createTabModels());
        navigationTabBar.setViewPager(mPager, 1);
        navigationTabBar.setBehaviorEnabled(true);


        // Current user's data, whose picture fills the header.
        UserData d = DataModule.getInstance().getUser();

        if (ct != null) {
            ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
            ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
        } else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
        }
        View v = findViewById(R.id.doubleheader);
        if (v != null) {
            ImageView iv1 = (ImageView) v.findViewById(R.id.header);
            // Loads the user's image into the header at 300 by 300 with the nousergross drawable
            // as fallback. This container is passed along; its asyncCallback reacts to ImageLoaded
            // tasks.
            DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this, d, 300, 300, iv1, R.drawable.nousergross);
        }


        // Uses the stored palette, which is still null here unless adjustColors has already run.
        Utils.colorizeTabs(getContext(), palette, navigationTabBar.getModels());
    }


    public void setSubTitle(String subtitle) {
        this.ct.setSubtitle(subtitle);
    }


    @Override
    public void activate() {
        // Switches immediately, without posting to the pager's queue.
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

    public void setImageData(byte[] b) {
    }

    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements MyPagerAdapter {
        /**
         * Position-keyed fragment cache; getCurrentFlippableView relies on it returning the same
         * instance for a position.
         */
        TreeMap<Integer, Fragment> leItems = new TreeMap<Integer, Fragment>();

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A missing or null entry creates a UsersPageFragment that is handed this container.
            if (!leItems.containsKey(position) || leItems.get(position) == null) {
                leItems.put(position, UsersPageFragment.newInstance(UsersContainer.this, position));
            }
            return leItems.get(position);
        }


        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 and 1 append live counts from DataModule; with three new users, position
            // 1 reads the new-users label followed by " (3)". Positions 2 to 5 use plain labels,
            // and any other position gets an empty title.
            return position == 0 ? TU.acc().text(R.string.online) + " (" + DataModule.getInstance().getUsersOnline().size() + ")" :
                    position == 1 ? TU.acc().text(R.string.newusers) + " (" + DataModule.getInstance().getNewUsersAdapter().size() + ")" :
                            position == 2 ? TU.acc().text(R.string.toptips) :
                                    position == 3 ? TU.acc().text(R.string.topcomments) :
                                            position == 4 ? TU.acc().text(R.string.friendlist) :
                                                    position == 5 ? TU.acc().text(R.string.listbann)
                                                            : "";

        }

    }

    public void deactivate() {
    }

    @Override
    public ViewPager getPager() {

        return mPager;
    }

    /**
     * Returns whichever CommunityPageFragment a caller last set; this class only stores and
     * returns it.
     */
    public CommunityPageFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(CommunityPageFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    private CommunityPageFragment currentFragment;





}
