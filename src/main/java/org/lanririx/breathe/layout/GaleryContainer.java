/*
 * A LinearLayout that shows one user's gallery as a ViewPager of GaleryPageFragment pages, driven
 * by a NavigationTabBar inside a collapsing toolbar, with one page and one tab per image counted
 * by DataModule.getGalerySize. The constructor inflates the layout, hooks the rotate, save and
 * share buttons and shows them only when the host fragment's "userid" argument matches the
 * signed-in user. onFinishInflate builds the pager, tab bar and titles and starts loading the
 * header image. When an ImageLoaded task reports back through asyncCallback, a Palette is built
 * from the header bitmap, and adjustColors recolours the toolbar, status bar and tabs. Both
 * initLayout and the adapter read the host fragment's arguments, so the container needs a fragment
 * whose arguments carry "userid".
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;
import java.util.TreeMap;

import org.lanririx.breathe.CommunityPageFragment;
import org.lanririx.breathe.GaleryPageFragment;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.MyPagerAdapter;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.ZoomOutPageTransformer;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.SaveGaleryFromContainerAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableContainer;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class GaleryContainer extends LinearLayout implements FlippableView, FlippableContainer {

    private static final int NUM_PAGES = 3;
    /**
     * The pager widget, which allows swiping horizontally between the gallery images.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    private SubtitleCollapsingToolbarLayout ct;
    private NavigationTabBar navigationTabBar;
    private Toolbar toolbar;
    /**
     * Set by getUserData during initLayout and decides whether the action buttons are shown.
     */
    private boolean isOwnUser = false;
    protected Fragment fragment;
    /**
     * Only stored and returned through the getter and setter below.
     */
    private CommunityPageFragment currentFragment;
    ViewPager.OnPageChangeListener opcl;
    private int initialPage;
    /**
     * The last palette passed to adjustColors; it stays null until a header bitmap has been
     * analysed.
     */
    private PPalette palette;
    private FloatingActionButton rotate;
    private FloatingActionButton save;
    private FloatingActionButton share;


    public GaleryContainer(Context ctx, Fragment fragment, int initialPage) {
        super(ctx);
        this.fragment = fragment;
        this.initialPage = initialPage;

        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    public GaleryContainer(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return opcl;
    }


    /**
     * Tints the status bar from the header palette once one exists; before that, the main
     * activity's default status bar colour is restored.
     */
    public void updateStatusBar() {
        if (palette != null) {
            Utils.updateStatusbarBackground(this,palette);
        } else {
            DataModule.getInstance().getMainActivity().setStatusBarColor();
        }
    }


    /**
     * Builds one tab per gallery image, all with the photo icon and the theme's dark colour
     * darkened by 0.88. The badges are numbered from 1, so a gallery of 3 images gets badges "…
     * 1", "… 2" and "… 3".
     */
    public ArrayList<NavigationTabBar.Model> createTabModels() {
        ArrayList<NavigationTabBar.Model> models = new ArrayList<>();

        int color = ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),0.88f);


        for (int i=0;i<DataModule.getInstance().getGalerySize();i++) {

            models.add(
                    new NavigationTabBar.Model.Builder(

                            getResources().getDrawable(R.drawable.photo_w),
                                    color
                            )
                            .badgeTitle(TU.acc().text(R.string.galeryImage)+" "+(i+1))
                            .build()
            );
        }


        return models;
    }

    /**
     * Returns the bitmap shown in the header ImageView, or null while no drawable is set; the cast
     * assumes the loaded drawable is a BitmapDrawable.
     */
    public Bitmap getPaletteBitmap() {
        View v = findViewById(R.id.doubleheader);
        ImageView iv1 = (ImageView) v.findViewById(R.id.header);
        Drawable d = iv1.getDrawable();
        if (d!=null) {
            BitmapDrawable drawable = (BitmapDrawable) iv1.getDrawable();
            Bitmap bitMap = drawable.getBitmap();

            return bitMap;
        }

        return null;
    }

    /**
     * Returns the app bar height in dp, chosen by device class and orientation, e.g. tablet
     * portrait 275, phone landscape 75. 155 is used when the orientation is neither portrait nor
     * landscape.
     */
    public int getAppBarHeight() {


        int theOrientation = getContext().getResources().getConfiguration().orientation;
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        int pix=0;
        if (tabletSize && theOrientation == Configuration.ORIENTATION_PORTRAIT) {
            pix = 275;
        } else if (tabletSize && theOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            pix = 125;
        } else if (!tabletSize && theOrientation == Configuration.ORIENTATION_PORTRAIT) {
            pix = 200;
        } else if (!tabletSize &&  theOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            pix = 75;
        } else {
            pix = 155;
        }

        return pix;


    }

    /**
     * Sets the app bar's height, not its width, and only when both the app bar and the collapsing
     * toolbar are in the inflated layout.
     */
    public void setAppBarWidth() {

        View v = findViewById(R.id.appBarLayout);
        SubtitleCollapsingToolbarLayout ct = (SubtitleCollapsingToolbarLayout) findViewById(R.id.ct);
        if (v != null && ct != null) {
            boolean tabletSize = getResources().getBoolean(R.bool.isTablet);

            int pix = getAppBarHeight();
            float scale = getContext().getResources().getDisplayMetrics().density;
            // Converts dp to pixels and rounds to the nearest pixel, e.g. 75 dp at density 1.5
            // gives 112.5 + 0.5 = 113 px.
            int pixels = (int) (pix * scale + 0.5f);
            if (v != null)
                v.getLayoutParams().height = pixels;

        }

    }

    /**
     * Only ImageLoaded tasks are handled; other tasks are ignored.
     */
    public void asyncCallback(AsyncTask task) {

        if (task instanceof ImageLoaded) {


            Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {

                    // Palette generation runs asynchronously, so colours are applied only if the
                    // container is still on screen when the result arrives.
                    if (GaleryContainer.this.isShown()) {

                        adjustColors(PPalette.createFromPalette(getContext(), palette, 0));
                    }
                }

            };

            Bitmap bit = getPaletteBitmap();

            // A recycled bitmap cannot be read, so palette generation is skipped for it and for a
            // missing header image.
            if (bit != null && !bit.isRecycled()) {
                Palette.from(bit).generate(paletteListener);
            }
        }
    }

    /**
     * Stores the palette for later updateStatusBar calls before recolouring the collapsing
     * toolbar, the status bar, the tab models and the tab bar background.
     */
    private void adjustColors(PPalette palette) {
        this.palette = palette;
        if (palette != null) {

            Utils.updateCollapsingToolbarBackground(this, palette,ct);


            int statusBarColor = Utils.updateStatusbarBackground(this, palette);
            // Every tab takes the status bar colour that Utils returns, so tabs and status bar
            // match.
            for (NavigationTabBar.Model model : navigationTabBar.getModels()) {
                model.setColor(statusBarColor);
            }
            PPalette.Swatch vibrantSwatch = palette.getVibrantSwatch();
            PPalette.Swatch dMute = palette.getDarkMutedSwatch();

            // Without a dark muted swatch, the tab bar keeps the same R.color.block background
            // that onFinishInflate set.
            if (dMute != null) {
                navigationTabBar.setBgColor(dMute.getRgb());
            } else {
                navigationTabBar.setBgColor(ContextCompat.getColor(getContext(), R.color.block));
            }
            PPalette.Swatch muted = palette.getLightMutedSwatch();
        }
    }

    public int getGalerySize() {
        return DataModule.getInstance().getGalerySize();
    }

    /**
     * Goes through the adapter's getItem, which returns the cached fragment or creates and caches
     * a new one. The result is null when the page is not a GaleryPageFragment, and the cast
     * assumes its view is a GaleryView.
     */
    public GaleryView getCurrentGaleryView(int pos) {
        GaleryView gv = null;
        Fragment currentFragm =  ((ScreenSlidePagerAdapter)mPagerAdapter).getItem(pos);
        if (currentFragm instanceof GaleryPageFragment) {
            GaleryPageFragment gpf = (GaleryPageFragment) currentFragm;
            FlippableView frag = gpf.getMyView();
            gv = (GaleryView) frag;

        }

        return gv;

    }

    /**
     * Same lookup as above for the pager's current item.
     */
    public GaleryView getCurrentGaleryView() {
        GaleryView gv = null;
        Fragment currentFragm =  ((ScreenSlidePagerAdapter)mPagerAdapter).getItem(mPager.getCurrentItem());
        if (currentFragm instanceof GaleryPageFragment) {

            GaleryPageFragment gpf = (GaleryPageFragment) currentFragm;
            FlippableView frag = gpf.getMyView();
            gv = (GaleryView) frag;

        }

        return gv;

    }


    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.activity_horizontal_coordinator_ntb, this);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        View fab = findViewById(R.id.fab);
        // The layout's generic floating button is not used here and is always hidden.
        fab.setVisibility(View.GONE);

        share = (FloatingActionButton) findViewById(R.id.abshare);
        // Share and rotate act on the GaleryView of the page visible at click time.
        share.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                GaleryView view = getCurrentGaleryView(mPager.getCurrentItem());
                view.showShare();
            }
        });

        share.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.onlinegreen)));

        share.setVisibility(View.GONE);


        save = (FloatingActionButton) findViewById(R.id.absave);
        save.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
              // Saves the gallery of the signed-in user. From Honeycomb on, execute() runs tasks
              // one at a time, so the thread pool executor is used to let the save run in parallel
              // with other tasks.
              SaveGaleryFromContainerAT savegal= new SaveGaleryFromContainerAT(getContext(),DataModule.getInstance().getUser().getId(),GaleryContainer.this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    savegal.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                else
                    savegal.execute((Void) null);
            }
        });
        save.setVisibility(View.GONE);

        rotate = (FloatingActionButton) findViewById(R.id.abrotate);
        rotate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                GaleryView view = getCurrentGaleryView(mPager.getCurrentItem());
                view.rotate();
            }
        });
        rotate.setVisibility(View.GONE);


        // Called mainly for its effect on isOwnUser. All three buttons start hidden and are shown
        // only for the user's own gallery.
        UserData user = getUserData();

        if (isOwnUser) {
            rotate.setVisibility(View.VISIBLE);
            save.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Compares the signed-in user's id with the host fragment's "userid" argument. A match, or any
     * case without a signed-in user, decides isOwnUser, and a non-own user is fetched through
     * DataModule's user helper.
     */
    private UserData getUserData() {
        UserData user=null;
        if (DataModule.getInstance().getUser() != null) {

            if (DataModule.getInstance().getUser().getId().equals(fragment.getArguments().getString("userid"))) {


				/*
				 * Own data
				 */
                isOwnUser = true;
                user = DataModule.getInstance().getUser();
            } else {

                isOwnUser = false;
                user = DataModule.getInstance().getUserHelperUser(getContext(), fragment.getArguments().getString("userid"));

            }

        } else {
            isOwnUser = false;

            user = DataModule.getInstance().getUserHelperUser(getContext(), fragment.getArguments().getString("userid"));
        }
        return user;
    }

    @Override
    public void doAnim() {

    }

    @Override
    public void onFinishInflate() {
        doAnim();

        // Instantiate a ViewPager and a PagerAdapter.
        MainActivity context = (MainActivity) getContext();
        // Both the initial title and subtitle are set here. The subtitle uses a separate
        // galeryImage1 string until the tab bar reports a page.
        ct = (SubtitleCollapsingToolbarLayout) findViewById(R.id.ct);

        ct.setTitle(TU.acc().text(R.string.personalGalery));
        ct.setSubtitle(TU.acc().text(R.string.galeryImage1));


        mPager = (ViewPager) findViewById(R.id.vp_horizontal_ntb);

        // Needs the inflated app bar views, so it runs right after the pager is looked up and
        // before the adapter is attached.
        setAppBarWidth();

        opcl = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int side, float v, int i2) {

            }

            @Override
            public void onPageSelected(int side) {

                // Page selection is handled by the tab bar's listener below; this listener is kept
                // so getOnPageChangeListener has one to return.
                switch (side) {
                    default:
                        break;

                }


            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        mPager.setOnPageChangeListener(opcl);

        // Pages are owned by the host fragment's child manager; the fragment is also passed so
        // each page can copy its "userid" argument.
        mPagerAdapter = new ScreenSlidePagerAdapter(fragment.getChildFragmentManager(),fragment);
        mPager.setAdapter(mPagerAdapter);

        // Animates page swipes with ZoomOutPageTransformer, drawing pages in reverse order.
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());

        navigationTabBar = (NavigationTabBar) findViewById(R.id.ntb_horizontal);

        navigationTabBar.setBgColor(ContextCompat.getColor(getContext(), R.color.block));
        navigationTabBar.setInactiveColor(ContextCompat.getColor(getContext(), R.color.white_less));
        navigationTabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
            @Override
            public void onStartTabSelected(final NavigationTabBar.Model model, final int index) {

            }

            @Override
            public void onEndTabSelected(final NavigationTabBar.Model model, final int index) {

                // Hides the badge of a tab once its selection has finished.
                model.hideBadge();
            }
        });


        navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(final int index) {


                ct.setTitle(TU.acc().text(R.string.personalGalery));
                // Subtitle numbering is 1-based, e.g. tab index 2 shows "… 3".
                ct.setSubtitle(TU.acc().text(R.string.galeryImage)+" "+(index+1));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // One model per gallery image, the same count that the adapter's getCount returns.
        navigationTabBar.setModels(createTabModels());

        // Links the tab bar to the pager starting at index 1; activate later moves the pager to
        // initialPage.
        navigationTabBar.setViewPager(mPager, 1);
        navigationTabBar.setBehaviorEnabled(true);

        // The header image is loaded for the signed-in user at 200×200, with placeholder2 shown
        // until it arrives.
        UserData userData = DataModule.getInstance().getUser();

        // Without a collapsing toolbar in the layout, the plain toolbar gets the theme's dark
        // colour instead.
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

            DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this, userData, 200, 200, iv1, R.drawable.placeholder2);
        }
    }

    @Override
    public void activate() {

        // Moves the pager to the page chosen at construction.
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


    public void setImageData(byte[] data) {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public ViewPager getPager() {
        return mPager;
    }


    public CommunityPageFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(CommunityPageFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements MyPagerAdapter {

        TreeMap<Integer,Fragment> leItems = new TreeMap<Integer,Fragment>();

        private Fragment fragment;


        public ScreenSlidePagerAdapter(FragmentManager fm,Fragment fragment) {
            super(fm);
            this.fragment=fragment;
        }

        @Override
        public Fragment getItem(int position) {


             // Fragments are cached per position; a new one is built only for an absent or null
             // entry. It gets the page index, the host's "userid" and the "large" flag, e.g.
             // position 0 gets index 0.
             if (!leItems.containsKey(position) || (leItems.containsKey(position) && leItems.get(position)==null)) {

                 Bundle data = new Bundle();
                 data.putInt("index", position);
                 data.putString("userid", fragment.getArguments().getString("userid"));
                 data.putBoolean("large", true);
                 leItems.put(position,GaleryPageFragment.newInstance(data,null));
             }

            return leItems.get(position);
        }

        @Override
        public int getCount() {
            // Must match the number of tab models from createTabModels, since both read the same
            // gallery size.
            return DataModule.getInstance().getGalerySize();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles are 1-based, e.g. position 0 gives "1. " followed by the picture string.
            return (position+1) + ". "+TU.acc().text(R.string.bild);

        }


    }




}
