/*
 * Lays out a two-page ViewPager with a tab strip, with page 0 holding the calendar and page 1 the
 * diary entries, both as CalendarPageFragment instances. The constructors inflate the layout.
 * onFinishInflate then installs the page-change listener and the adapter and fires the page-0
 * selection once. On each selection the listener activates the page's CalendarDetailView, if it
 * has one, and reports a section number to the main activity. activate later moves the pager to
 * the requested initial page.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.TreeMap;

import org.lanririx.breathe.CalendarPageFragment;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.MyPagerAdapter;
import org.lanririx.breathe.MyViewFragment;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableContainer;
import org.lanririx.breathe.setup.FlippableView;

/**
 * Container that pages between the calendar and the diary entries
 */
public class CalendarContainer extends LinearLayout
        implements FlippableView, FlippableContainer {


    /**
     * Fixed page count, where position 0 is the calendar and position 1 the diary entries.
     */
    private static final int NUM_PAGES = 2;
    private CalendarPageFragment currentFragment;
    private ViewPager mPager;
    private int initialPage;


    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements MyPagerAdapter {

        /**
         * Caches each page fragment by position so the page-change listener can reach it; entries
         * are created on demand and never removed.
         */
        public TreeMap<Integer, Fragment> leItems = new TreeMap<Integer, Fragment>();

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(final int position) {
            // A missing or null entry gets a new CalendarPageFragment, so repeated calls for the
            // same position return the same instance.
            if (!leItems.containsKey(position) || leItems.get(position) == null) {
                leItems.put(position, CalendarPageFragment.newInstance(position));
            }
            return leItems.get(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        /**
         * Neither destroyItem override calls super, so a page scrolled away keeps its fragment,
         * which also stays in leItems.
         */
        @Override
        public void destroyItem(View container, int position, Object view) {

            System.out.println("test");
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            System.out.println("test");

        }

        @Override
        public CharSequence getPageTitle(int position) {

            if (position == 0)
                return TU.acc().text(R.string.tagebuch_calendar);

            if (position == 1)
                return TU.acc().text(R.string.tagebuch_eintrage);

            return "";

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed after notifyDataSetChanged
            // and rebuild it through getItem.
            return POSITION_NONE;
        }

        public Fragment getItemFromMap(int position) {
            return leItems.get(position);
        }

    }

    public ViewPager getPager() {
        return mPager;
    }

    private PagerAdapter mPagerAdapter;

    private Fragment fragment;

    public CalendarPageFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(CalendarPageFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    /**
     * Constructor that needs context, the hosting fragment and the page to show first
     *
     * @param ctx         The Context
     * @param fragment    The hosting Fragment
     * @param initialPage The page to show on activation
     */
    public CalendarContainer(Context ctx, Fragment fragment, int initialPage) {
        super(ctx);
        this.fragment = fragment;

        this.initialPage = initialPage;

        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);

        initLayout();

    }

    /**
     * Constructor that needs context and attributes
     *
     * @param ctx   The Context
     * @param attrs The Attributes
     */
    public CalendarContainer(Context ctx, AttributeSet attrs) {
        // Here fragment stays null and initialPage stays 0.
        super(ctx, attrs);

        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);

        initLayout();

    }


    private void initLayout() {


        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates the pager layout with this view as parent, so its views become children of the
        // container.
        inflater.inflate(R.layout.screen_slide, this);


    }

    public void doAnim() {


    }

    @Override
    public void onFinishInflate() {
        doAnim();


        // The cast requires the container to be created with a MainActivity context.
        MainActivity context = ((MainActivity) getContext());
        mPager = (ViewPager) findViewById(R.id.pager);
        opcl = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ScreenSlidePagerAdapter ad = (ScreenSlidePagerAdapter) mPagerAdapter;
                // The entry may be null when the adapter has not yet created that page; in that
                // case only the section report below runs.
                MyViewFragment frag = (MyViewFragment) ad.leItems.get(position);

                if (frag != null && frag.getMyView() instanceof CalendarDetailView) {

                    CalendarDetailView cd = (CalendarDetailView) frag.getMyView();
                    cd.activate();
                }

                // Maps the page to a section number for the main activity: page 0 reports 31, page
                // 1 reports 32, and any other position reports 0.
                int section = 0;

                switch (position) {
                    case 0:
                        section = 31;
                        break;
                    case 1:
                        section = 32;
                        break;
                }
                DataModule.getInstance().getMainActivity().onSectionAttached(section);

            }
        };
        mPager.setOnPageChangeListener(opcl);

        // The pager adapter, which provides the pages to the view pager widget.
        mPagerAdapter = new ScreenSlidePagerAdapter(fragment.getChildFragmentManager());
        // The adapter is built from the hosting fragment's child fragment manager, so a hosting
        // fragment must have been supplied.
        mPager.setAdapter(mPagerAdapter);

        // Runs the selection handling for page 0 directly after the adapter is set, activating its
        // detail view if that page already exists.
        opcl.onPageSelected(0);

        DataModule.getInstance().getMainActivity().onSectionAttached(31);

        PagerTabStrip heder = (PagerTabStrip) findViewById(R.id.pager_header);
        // The tab strip takes the theme's dark colour, with white titles.
        heder.setBackgroundDrawable(new ColorDrawable(ColorUtils.getColorDark(getContext())));
        heder.setTextColor(Color.WHITE);
    }

    /**
     * Kept as a field so other code can obtain the same handler through getOnPageChangeListener
     * and replay a selection.
     */
    ViewPager.OnPageChangeListener opcl;

    /**
     * Shows the initial page, or the first one if none was given
     */
    public void activate() {

        // -1 means no page was chosen and falls back to page 0; activate only switches the page,
        // and any detail-view activation happens in the listener once the pager reports the
        // selection.
        if (initialPage == -1)
            initialPage = 0;
        mPager.setCurrentItem(initialPage);
    }


    public void setTitle() {

    }


    public void loadBackground() {

    }

    public void init() {

    }

    public void asyncCallback(AsyncTask task) {

    }

    public void setImageData(byte[] imageData) {

    }


    /**
     * Does nothing, so the pager keeps its current page.
     */
    public void deactivate() {


    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return opcl;
    }


}
